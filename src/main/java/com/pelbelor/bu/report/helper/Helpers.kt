package com.pelbelor.bu.report.helper

import android.app.Activity
import android.content.Context
import android.view.View
import com.androidnetworking.error.ANError
import com.esafirm.imagepicker.model.Image
import com.google.android.material.snackbar.Snackbar
import com.pelbelor.bu.report.model.ImageUploadModel
import com.pelbelor.bu.report.network.ApiNetwork
import com.pelbelor.bu.report.network.NetworkCallback
import org.json.JSONArray
import java.io.File

/**
 * Stateless helpers, shared app-wide.
 */
object Helpers {

    /**
     * Shows the generic connection/server error at the bottom of the activity. Throws
     * IllegalArgumentException when there is no activity view to show it on.
     */
    fun showErrorAlert(activity: Activity?) {
        showErrorAlertCustom(activity, "Error : Periksa Koneksi Anda")
    }

    /**
     * Shows message at the bottom of the activity. Throws IllegalArgumentException when there is no
     * activity view to show it on.
     */
    fun showErrorAlertCustom(activity: Activity?, message: String) {
        // A null activity ends in the throw.
        val view = activity?.findViewById<View>(android.R.id.content)
            ?: throw IllegalArgumentException("No activity view to show the alert on")
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
    }

    interface CallbackUpload {
        /**
         * khs holds the server's file names, in the same order as the images.
         */
        fun onSuccess(khs: JSONArray)
        fun onFailed()
    }

    /**
     * Uploads the images one after another and hands the server's file names, in the images'
     * order, to callback.onSuccess; the first failed upload stops the rest and calls onFailed.
     * Callbacks arrive on the main thread.
     */
    fun uploadImagePDF(@Suppress("UNUSED_PARAMETER") context: Context?, api: ApiNetwork, images: List<Image>, callback: CallbackUpload) {
        // Starts at the first image with no names. An empty list calls onSuccess at once with an
        // empty array.
        uploadNext(api, images, 0, JSONArray(), callback)
    }

    private fun uploadNext(
        api: ApiNetwork,
        images: List<Image>,
        index: Int,
        result: JSONArray,
        callback: CallbackUpload
    ) {
        // Reached only after every upload succeeded.
        if (index == images.size) {
            callback.onSuccess(result)
            return
        }
        api.doUploadImageToPdf(
            File(images[index].path),
            object : NetworkCallback.BaseResponseCallback<ImageUploadModel> {
                override fun onSuccess(data: ImageUploadModel?) {
                    // One entry per image, so a name keeps the index of its image.
                    result.put(data?.filename)
                    uploadNext(api, images, index + 1, result, callback)
                }

                override fun onError(err: ANError?) {
                    // The images after the failed one are not sent, and the names collected so far
                    // are dropped.
                    callback.onFailed()
                }
            })
    }
}
