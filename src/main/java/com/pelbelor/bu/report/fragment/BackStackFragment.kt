package com.pelbelor.bu.report.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * A fragment whose child back stack takes part in back handling: a back press first goes to the
 * innermost shown BackStackFragment that has something to pop.
 */
open class BackStackFragment : Fragment() {

    /**
     * Gives the press to shown child BackStackFragments first, then pops this fragment's own child
     * back stack. Returns true when something consumed the press.
     */
    open fun onBackPressed(): Boolean {
        val fm = childFragmentManager
        // Children are asked first, so the deepest nested stack pops before this one.
        if (handleBackPressed(fm)) return true
        // Pops one entry per press.
        if (fm.backStackEntryCount > 0) {
            fm.popBackStack()
            return true
        }
        return false
    }

    companion object {
        /**
         * Offers the press to every BackStackFragment of fm that is shown and resumed (a pager
         * resumes only its current page); false when none consumed it.
         */
        @JvmStatic
        fun handleBackPressed(fm: FragmentManager): Boolean {
            for (frag in fm.fragments) {
                // isVisible is false for hidden and detached fragments. The first fragment that
                // consumes the press wins, and the rest are not asked.
                if (frag is BackStackFragment && frag.isVisible && frag.isResumed && frag.onBackPressed()) {
                    return true
                }
            }
            return false
        }
    }
}
