package com.pelbelor.bu.report.custom

import android.animation.ObjectAnimator
import android.view.View
import com.daimajia.androidanimations.library.BaseViewAnimator

/**
 * Turns the accordion icon from 180 degrees (collapsed) back to 0 (expanded); the view keeps the
 * final rotation.
 */
class CustomRotateInAnimator : BaseViewAnimator() {
    override fun prepare(target: View) {
        // Animates View's "rotation" property. The view is set to 180 as soon as the animation
        // starts, whatever its rotation was.
        animatorAgent.playTogether(ObjectAnimator.ofFloat(target, "rotation", 180f, 0f))
    }
}
