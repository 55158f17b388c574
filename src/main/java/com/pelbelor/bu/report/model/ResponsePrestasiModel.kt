/*
 * The prestasi records under "data", or null when the key is absent.
 */
package com.pelbelor.bu.report.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResponsePrestasiModel {
    @Expose
    @SerializedName("data")
    val data: List<PrestasiModel>? = null
}
