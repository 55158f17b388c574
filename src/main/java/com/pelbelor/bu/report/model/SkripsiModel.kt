/*
 * The skripsi report as returned: file URL, thumbnail, description and creation time. skripsiUri
 * and exist carry no Gson annotations. They hold a locally picked file and whether a skripsi is
 * stored.
 */
package com.pelbelor.bu.report.model

import android.net.Uri

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SkripsiModel {
    @Expose
    @SerializedName("file_skripsi")
    var file_skripsi: String? = null

    @Expose
    @SerializedName("file_skripsi_thumb")
    var thumb: String? = null

    @Expose
    @SerializedName("deskripsi")
    var deskripsi: String? = null

    @Expose
    @SerializedName("created_at")
    var createdAt: String? = null

    var skripsiUri: Uri? = null
    /**
     * exist defaults false until the app marks the skripsi as present.
     */
    var exist: Boolean = false
}
