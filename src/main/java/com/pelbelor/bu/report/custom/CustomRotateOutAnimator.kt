package com.pelbelor.bu.report.custom

import android.animation.ObjectAnimator
import android.view.View
import com.daimajia.androidanimations.library.BaseViewAnimator

/**
 * Turns the accordion icon from 0 degrees (expanded) to 180 (collapsed); the view keeps the final
 * rotation, which the adapters read to tell the section is collapsed.
 */
class CustomRotateOutAnimator : BaseViewAnimator() {
    override fun prepare(target: View) {
        // Starts from 0 whatever the current rotation is, so the icon jumps to 0 first when it was
        // already turned.
        animatorAgent.playTogether(ObjectAnimator.ofFloat(target, "rotation", 0f, 180f))
    }
}
