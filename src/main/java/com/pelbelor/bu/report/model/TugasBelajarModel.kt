/*
 * The tugas belajar report: file and thumbnail URLs, description and creation time from the
 * server. iniFileUpdate, fileuri and exist carry no Gson annotations and hold screen-side state.
 * exist takes three states: null, false and true.
 */
package com.pelbelor.bu.report.model

import android.net.Uri

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TugasBelajarModel {
    @Expose
    @SerializedName("file_tugas_belajar")
    var file_tugas_belajar: String? = null

    @Expose
    @SerializedName("file_tugas_belajar_thumb")
    var thumb: String? = null

    @Expose
    @SerializedName("deskripsi")
    var deskripsi: String? = null

    @Expose
    @SerializedName("created_at")
    var created_at: String? = null

    var iniFileUpdate: String? = null
    var fileuri: Uri? = null
    /**
     * exist stays null until the first fetch decides it.
     */
    var exist: Boolean? = null
}
