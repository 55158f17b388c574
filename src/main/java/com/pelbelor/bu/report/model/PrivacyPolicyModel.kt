package com.pelbelor.bu.report.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Comes bare, not inside a ResultModel; data holds the policy as HTML.
 */
class PrivacyPolicyModel {
    /**
     * Null when the response has no data key.
     */
    @Expose
    @SerializedName("data")
    var data: String? = null
}
