// Stand-in for the SuperBottomSheet library (not served here): only what this app uses.
package com.andrefrsousa.superbottomsheet;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** A material bottom sheet dialog fragment; subclasses supply their view in onCreateView. */
public class SuperBottomSheetFragment extends BottomSheetDialogFragment {
}
