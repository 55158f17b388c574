/*
 * Inflates a layout with one button that asks for both storage permissions and the camera in a
 * single request with code 1001. The result comes back to this fragment's
 * onRequestPermissionsResult, which dismisses the sheet when at least one of the three is granted.
 * When all are denied the sheet stays open and the button can be pressed again.
 */
package com.pelbelor.bu.report.custom

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.button.MaterialButton
import com.pelbelor.bu.report.R

/**
 * Asks for the storage and camera permissions. MainActivity shows it, not cancelable, when all of
 * them are denied; it closes as soon as one of them is granted.
 */
class PermissionBottomSheet : RoundedBottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_permission, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MaterialButton>(R.id.btn_permission).setOnClickListener {
            // Requesting through the fragment routes the result to this fragment's callback rather
            // than only to the activity.
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ),
                REQUEST_PERMISSION
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, as when the request is interrupted, matches nothing, so the sheet
        // stays open.
        if (requestCode == REQUEST_PERMISSION &&
            grantResults.any { it == PackageManager.PERMISSION_GRANTED }
        ) {
            dismiss()
        }
    }

    companion object {
        /**
         * Used only to tell this sheet's own permission result from others.
         */
        private const val REQUEST_PERMISSION = 1001
    }
}
