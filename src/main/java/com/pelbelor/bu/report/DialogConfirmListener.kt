package com.pelbelor.bu.report

/**
 * The two answers of a confirm dialog.
 */
interface DialogConfirmListener {
    /**
     * Called when the user taps "Ya".
     */
    fun onPositiveClicked()
    /**
     * Called when the user taps "Tidak".
     */
    fun onNegativeClicked()
}
