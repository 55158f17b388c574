/*
 * One semester's scholarship fund report: amount, payment date and note, plus the server's proof
 * file and thumbnail URLs. buktiUri and exist carry no Gson annotations. They hold app-side state:
 * a picked proof file and whether a report is present.
 */
package com.pelbelor.bu.report.model

import android.net.Uri

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ScholarshipPerSemesterModel {
    /**
     * Digits only, e.g. "2500000".
     */
    @Expose
    @SerializedName("dana")
    var dana: String? = null

    /**
     * dd-MM-yyyy
     */
    @Expose
    @SerializedName("tanggal_bayar")
    var tanggal_bayar: String? = null

    @Expose
    @SerializedName("catatan_bayar")
    var catatan_bayar: String? = null

    @Expose
    @SerializedName("file_bukti")
    var bukti: String? = null

    @Expose
    @SerializedName("file_bukti_thumb")
    var buktiThumb: String? = null

    @Expose
    @SerializedName("created_at")
    var createdAt: String? = null

    var buktiUri: Uri? = null
    /**
     * exist defaults false until the app marks the report as present.
     */
    var exist: Boolean? = false
}
