/*
 * Hosts one child fragment at a time in the hosted_fragment container and swaps it through the
 * child fragment manager. newInstance stores the first child, and onCreateView shows it without a
 * back stack entry, so it is shown again each time the view is recreated. replaceFragment swaps in
 * later children and can add a back stack entry; if the transaction throws, the activity's back
 * press runs instead. A two-slot int array holds values that callers read and write by index.
 */
package com.pelbelor.bu.report.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.pelbelor.bu.report.R

class HostFragment : BackStackFragment() {
    /**
     * Only indexes 0 and 1 are valid, and any other index throws ArrayIndexOutOfBoundsException.
     */
    private val id_fragment = intArrayOf(0, 0)
    var fragment: Fragment? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.host_fragment, container, false)
        if (fragment != null) replaceFragment(fragment!!, false)
        return view
    }

    fun replaceFragment(fragment: Fragment, addToBackstack: Boolean) {
        // If the transaction fails, fall back to navigating back
        try {
            if (addToBackstack) childFragmentManager.beginTransaction()
                .replace(R.id.hosted_fragment, fragment).addToBackStack(null).commit()
            else childFragmentManager.beginTransaction().replace(R.id.hosted_fragment, fragment)
                .commit()
        } catch (e: Exception) {
            e.printStackTrace()
            activity?.onBackPressed()
        }
    }

    fun getId_fragment(index: Int): Int {
        return id_fragment[index]
    }

    fun setId_fragment(index: Int, value: Int) {
        this.id_fragment[index] = value
    }

    override fun onDetach() {
        try {
            super.onDetach()
            val childFragmentManager =
                Fragment::class.java.getDeclaredField("mChildFragmentManager")
            childFragmentManager.isAccessible = true
            childFragmentManager[this] = 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        fun newInstance(fragment: Fragment): HostFragment {
            val fragmentHost =  HostFragment()
            fragmentHost.fragment = fragment
            return fragmentHost
        }
    }
}
