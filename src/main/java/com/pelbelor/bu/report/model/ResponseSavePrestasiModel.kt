/*
 * The reply to saving or deleting a prestasi, carrying only its message.
 */
package com.pelbelor.bu.report.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResponseSavePrestasiModel {
    @Expose
    @SerializedName("message")
    var message: String? = null
}
