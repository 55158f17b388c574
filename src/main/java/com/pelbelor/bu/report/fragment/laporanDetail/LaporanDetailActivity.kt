/*
 * Shows a semester's study report and funds report as two tabs in a ViewPager, with each report
 * wrapped in a HostFragment so other fragments can be swapped in inside a tab. The semester comes
 * from the launching intent and is passed to every child fragment and to the delete requests. The
 * options menu is rebuilt from the selected tab and from the value the tab's HostFragment returns
 * for getId_fragment. Edit actions replace the current tab's content with a form, and delete
 * actions confirm, call the API and then reset that tab's state and menu.
 */
package com.pelbelor.bu.report.fragment.laporanDetail

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import android.widget.Toast
import com.androidnetworking.error.ANError
import com.pelbelor.bu.report.DialogConfirmListener
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.base.BaseActivity
import com.pelbelor.bu.report.fragment.BackStackFragment
import com.pelbelor.bu.report.fragment.HostFragment
import com.pelbelor.bu.report.fragment.laporanDetail.laporanForm.FormPerkembanganFragment
import com.pelbelor.bu.report.fragment.laporanDetail.laporanForm.FormPertanggungJawabanFragment
import com.pelbelor.bu.report.helper.Helpers
import com.pelbelor.bu.report.helper.Utils
import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.network.NetworkCallback
import com.ogaclejapan.smarttablayout.SmartTabLayout

class LaporanDetailActivity : BaseActivity() {

    /**
     * Semester number read from the "semester" extra in onCreate, defaulting to 1 when the extra
     * is absent.
     */
    var sem: Int = 0
    private var coordinatorLayout: CoordinatorLayout? = null
    private var viewPager: ViewPager? = null
    private var tabLayout: SmartTabLayout? = null
    /**
     * Arguments handed to the form fragments opened from the menu; the same Bundle instance is
     * given to every form created.
     */
    private var bundle: Bundle? = null
    /**
     * Index of the selected page, written by onPageSelected and read by onCreateOptionsMenu; it
     * starts at 0 to match the first page shown.
     */
    private var positionTabLayout: Int = 0
    private var myMenu: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_laporan_detail)

        sem = intent.getIntExtra("semester", 1)
        bundle = Bundle()
        bundle?.putInt("semester", sem)

        coordinatorLayout = findViewById(R.id.coordinator_layout)
        viewPager = findViewById(R.id.laporan_viewpager)
        tabLayout = findViewById(R.id.tabs)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        this.setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The %1s specifier formats the Int as text, so a semester of 2 gives the title "Semester
        // 2".
        supportActionBar?.title =
            String.format("Semester %1s", sem)

        // The adapter must be set before tabLayout.setViewPager so the tab strip has pages and
        // titles to show; the !! throws if the layout has no laporan_viewpager view.
        setupViewPager(viewPager!!)

        tabLayout?.setViewPager(viewPager)
        tabLayout?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Storing the position and then calling invalidateOptionsMenu makes
            // onCreateOptionsMenu run again for the newly selected tab.
            override fun onPageSelected(position: Int) {
                positionTabLayout = position
                invalidateOptionsMenu()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * The order of addFragment calls fixes the positions: 0 is the study report and 1 is the funds
     * report, and the delete handlers depend on these indexes. Both report fragments share one
     * arguments Bundle.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        val bundle = Bundle()
        bundle.putInt("semester", sem)
        val laporanStudiFragment = LaporanStudiFragment()
        laporanStudiFragment.arguments = bundle
        val laporanDanaFragment = LaporanDanaFragment()
        laporanDanaFragment.arguments = bundle

        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(laporanStudiFragment, "Laporan Studi")
        adapter.addFragment(laporanDanaFragment, "Laporan Dana")

        viewPager.adapter = adapter
    }

    /**
     * getItem returns the HostFragment wrapper, not the report itself. If getId_fragment does not
     * return 1, nothing is inflated, and returning true still shows the now empty menu. Otherwise
     * position 0 inflates the perkembangan menu and any other position inflates the pertanggung
     * jawaban menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val adapter = viewPager?.adapter as ViewPagerAdapter
        val viewPagerItem = adapter.getItem(positionTabLayout) as HostFragment
        if(viewPagerItem.getId_fragment(positionTabLayout) == 1){
            if(positionTabLayout == 0) menuInflater.inflate(R.menu.menu_perkembangan, menu)
            else menuInflater.inflate(R.menu.menu_pertanggung_jawaban, menu)
            myMenu = menu
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            // Calls super.onBackPressed directly, skipping the override below, so the home button
            // bypasses BackStackFragment.handleBackPressed even when a form is open inside a tab.
            item.itemId == android.R.id.home -> {
                super.onBackPressed()
                return true
            }

            // The form is opened inside whichever tab is currently displayed and receives the
            // semester through bundle.
            item.itemId == R.id.action_edit_perkembangan -> {
                val laporanForm = FormPerkembanganFragment()
                laporanForm.arguments = bundle
                openNewContentFragment(laporanForm)
                return true
            }

            item.itemId == R.id.action_edit_pertanggung -> {
                val laporanForm = FormPertanggungJawabanFragment()
                laporanForm.arguments = bundle
                openNewContentFragment(laporanForm)
                return true
            }

            // Flow: a confirmation dialog appears, a positive click shows progress and sends the
            // delete request, and the callback then updates the tab. A negative click does
            // nothing.
            item.itemId == R.id.action_delete_perkembangan -> {
                Utils.showDeleteConfirmDialog(
                    this, "perkembangan studi", object :
                        DialogConfirmListener {
                        override fun onPositiveClicked() {
                            showProgress(true)
                            mApiNetwork.doDeleteStudyRequest(sem, object :
                                NetworkCallback.ResultCallback {
                                override fun onSuccess(data: ResultModel<*>?) {
                                    Toast.makeText(
                                        this@LaporanDetailActivity,
                                        data?.message,
                                        Toast.LENGTH_LONG
                                    ).show()

                                    val adapter = viewPager?.adapter as ViewPagerAdapter
                                    // Position 0 holds the study report, so its wrapped fragment
                                    // is cast to LaporanStudiFragment; this cast depends on the
                                    // order used in setupViewPager.
                                    val viewPagerItem = adapter.getItem(0) as HostFragment
                                    (viewPagerItem.fragment as LaporanStudiFragment).changeState()

                                    val adapterChange = viewPager?.adapter as ViewPagerAdapter
                                    val item = adapterChange.getItem(0) as HostFragment
                                    // The value for position 0 is set to 0 before
                                    // invalidateOptionsMenu, so the rebuilt menu is chosen from
                                    // the updated value.
                                    item.setId_fragment(0, 0)
                                    invalidateOptionsMenu()
                                    showProgress(false)
                                }

                                // The error object is not inspected; every failure hides progress
                                // and shows the same generic alert.
                                override fun onError(err: ANError?) {
                                    showProgress(false)
                                    Helpers.showErrorAlert(this@LaporanDetailActivity)
                                }

                            })
                        }

                        override fun onNegativeClicked() {}
                    }
                )
                return true
            }

            // Mirrors the study delete but works on position 1, the funds report, and uses the
            // scholarship delete request.
            item.itemId == R.id.action_delete_pertanggung -> {
                Utils.showDeleteConfirmDialog(
                    this,
                    "pertanggungjawaban dana",
                    object : DialogConfirmListener {
                        override fun onPositiveClicked() {
                            showProgress(true)
                            mApiNetwork.doDeleteScholarshipRequest(sem, object : NetworkCallback.ResultCallback {
                                    override fun onSuccess(data: ResultModel<*>?) {
                                    Toast.makeText(
                                        this@LaporanDetailActivity,
                                        data?.message,
                                        Toast.LENGTH_LONG
                                    ).show()

                                    val adapter = viewPager?.adapter as ViewPagerAdapter
                                    val viewPagerItem = adapter.getItem(1) as HostFragment
                                    (viewPagerItem.fragment as LaporanDanaFragment).changeState()

                                    val adapterChange = viewPager?.adapter as ViewPagerAdapter
                                    (adapterChange.getItem(1) as HostFragment).setId_fragment(1,0)
                                    invalidateOptionsMenu()
                                    showProgress(false)
                                }

                                override fun onError(err: ANError?) {
                                    // An IllegalArgumentException thrown while showing the alert
                                    // is printed and swallowed, so progress is still hidden
                                    // afterwards.
                                    try {
                                        Helpers.showErrorAlert(this@LaporanDetailActivity)
                                    } catch (e: IllegalArgumentException) {
                                        e.printStackTrace()
                                    }
                                    showProgress(false)
                                }
                            })

                        }

                        override fun onNegativeClicked() {}
            }
                )
                return true
                }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * handleBackPressed is asked first; only when it returns false does the default back behaviour
     * run.
     */
    override fun onBackPressed() {
        val fm = supportFragmentManager
        if (!BackStackFragment.handleBackPressed(fm)) {
            super.onBackPressed()
        }
    }

    /**
     * Only the HostFragment of the currently displayed page has its content replaced; the other
     * tab keeps its content.
     */
    fun openNewContentFragment(fragment: Fragment){
        val adapter = viewPager?.adapter as ViewPagerAdapter
        val viewPagerItem = adapter.getItem(viewPager!!.currentItem) as HostFragment
        viewPagerItem.replaceFragment(fragment, true)
    }

    /**
     * Each page is a HostFragment wrapper. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the
     * visible page is moved to the resumed state.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) :
        FragmentStatePagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * This list and mFragmentTitleList are parallel: index i in both describes the same page.
         */
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        /**
         * Returns the stored instance rather than creating a new one, which lets the activity cast
         * it to HostFragment and reach the live wrapper. An index outside the list throws.
         */
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        /**
         * The caller's fragment is wrapped with HostFragment.newInstance before storage, so
         * getItem never returns the fragment that was passed in.
         */
        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(HostFragment.newInstance(fragment))
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }
    }
}
