package com.pelbelor.bu.report.model

import android.net.Uri

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RekeningModel {
    /**
     * "0" means no bank is chosen.
     */
    @Expose
    @SerializedName("kode_bank")
    var kodeBank: String? = null

    @Expose
    @SerializedName("atas_nama")
    var atasNama: String? = null

    @Expose
    @SerializedName("no_rekening")
    var noRekening: String? = null

    @Expose
    @SerializedName("file_bukti_fc_rekening")
    var rekFile: String? = null

    var buktiFcRekeningFile: Uri? = null
    /**
     * exist defaults false until the app marks a stored proof as present.
     */
    var exist: Boolean? = false
}
