/*
 * Builds a two-tab privacy policy screen. onViewCreated finds the tab strip and the pager, then
 * setupViewPager creates two PrivacyFragment pages with arguments 0 and 1. The adapter wraps each
 * page with HostFragment.newInstance and stores its title. setupWithViewPager then links the tabs,
 * so the tab labels come from getPageTitle.
 */
package com.pelbelor.bu.report.fragment.privacy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.fragment.HostFragment

class PrivacyAndPolicyFragment : Fragment() {
    /**
     * Both are null until onViewCreated assigns them.
     */
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.privacy_policy_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tabLayout = view.findViewById(R.id.tabs_privacy)
        viewPager = view.findViewById(R.id.privacy_viewpager)
        // The layout must contain privacy_viewpager, or the !! throws. The adapter is set before
        // the tabs are linked, so the tabs can be filled from its titles straight away.
        setupViewPager(viewPager!!)
        tabLayout?.setupWithViewPager(viewPager)
    }

    private fun setupViewPager(viewPager: ViewPager) {
        // The argument picks the language: 0 is Indonesian and 1 is English. The order of the
        // addFragment calls sets the tab order, so position 0 is Indonesia and position 1 is
        // English.
        val indonesiaFragment = PrivacyFragment.newInstance(0)
        val englishFragment = PrivacyFragment.newInstance(1)

        // The pages belong to this fragment's own child manager, so they go away with it and a
        // new visit builds them again.
        val adapter = ViewPagerAdapter(childFragmentManager)

        adapter.addFragment(indonesiaFragment, "Indonesia")
        adapter.addFragment(englishFragment, "English")

        viewPager.adapter = adapter
    }

    inner class ViewPagerAdapter(manager: FragmentManager) :
        FragmentStatePagerAdapter(manager) {
        /**
         * The two lists stay in step by index because addFragment is the only method that adds to
         * them. Index n in both lists refers to the same page.
         */
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(
            fragment: Fragment, title: String
        ) {
            // The pager holds the HostFragment wrapper, not the fragment that was passed in.
            mFragmentList.add(
                HostFragment.newInstance(
                    fragment
                )
            )
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // A position at or past getCount throws, so it relies on the pager asking only within
            // that range.
            return mFragmentTitleList[position]
        }
    }
}
