/*
 * Holds a bank record read from JSON. @SerializedName maps the snake_case keys kode_bank and
 * updated_at to camelCase properties. @Expose keeps all three fields included even when Gson is
 * built to exclude fields that lack it.
 */
package com.pelbelor.bu.report.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class BankModel : Serializable {
    @Expose
    @SerializedName("bank")
    var bank: String? = null
    @Expose
    @SerializedName("kode_bank")
    var kodeBank: String? = null
    @Expose
    @SerializedName("updated_at")
    var updatedAt: String? = null

}
