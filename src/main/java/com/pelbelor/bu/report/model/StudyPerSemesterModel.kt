package com.pelbelor.bu.report.model

import android.net.Uri

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StudyPerSemesterModel {
    /**
     * Kept as the text posted, e.g. "3.75"; readers call toDouble() on it.
     */
    @Expose
    @SerializedName("ipk")
    var ipk: String? = null

    @Expose
    @SerializedName("kendala")
    var kendala: String? = null

    @Expose
    @SerializedName("file_khs")
    var khs: String? = null

    @Expose
    @SerializedName("file_khs_thumb")
    var khsThumb: String? = null

    @Expose
    @SerializedName("created_at")
    var createdAt: String? = null

    var khsUri: Uri? = null
    /**
     * exist defaults false until the app marks the report as present.
     */
    var exist: Boolean = false
}
