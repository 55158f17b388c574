/*
 * Holds server paths for the ijazah and transkrip files and their thumbnails, alongside local Uris
 * and an exist flag. Only the @Expose fields carry JSON key names.
 */
package com.pelbelor.bu.report.model

import android.net.Uri

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class IjazahModel {
    @Expose
    @SerializedName("file_ijazah_skl")
    var ijazah_file: String? = null

    @Expose
    @SerializedName("file_ijazah_skl_thumb")
    var ijazah_thumb: String? = null

    @Expose
    @SerializedName("file_transkrip")
    var transkrip_file: String? = null

    @Expose
    @SerializedName("file_transkrip_thumb")
    var transkrip_thumb: String? = null

    @Expose
    @SerializedName("deskripsi")
    var deskripsi: String? = null

    @Expose
    @SerializedName("created_at")
    var createdAt: String? = null
        /**
         * The private setter blocks writes from outside this class, but Gson still fills createdAt
         * by reflection on the backing field.
         */
        private set

    var ijazahUri : Uri? = null
    var transkripUri : Uri? = null
    var exist : Boolean = false
}
