package com.pelbelor.bu.report.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The bank list to choose from, together with the stored account.
 */
class RekContainModel {
    @Expose
    @SerializedName("bank")
    var bank: List<BankModel>? = null

    /**
     * Null when data_rekening is missing or JSON null.
     */
    @Expose
    @SerializedName("data_rekening")
    var dataRekening: RekeningModel? = null
}
