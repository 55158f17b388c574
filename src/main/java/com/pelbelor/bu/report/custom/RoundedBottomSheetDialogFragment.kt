package com.pelbelor.bu.report.custom

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Base class for the app's bottom sheets.
 */
open class RoundedBottomSheetDialogFragment : BottomSheetDialogFragment()
