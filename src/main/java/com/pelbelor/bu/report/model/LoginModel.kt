package com.pelbelor.bu.report.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Both the login request and its response. Only non-null fields are sent, so a model with just
 * email and password set sends only those two; the response fills token, jenis and message.
 */
class LoginModel(
    @Expose
    @SerializedName("email")
    var email: String? = null,

    @Expose
    @SerializedName("password")
    var password: String? = null
) {
    /**
     * The constructor takes only the request fields. Gson sets token, jenis and message from the
     * response.
     */
    @Expose
    @SerializedName("token")
    var token: String? = null

    @Expose
    @SerializedName("jenis")
    var jenis: String? = null

    @Expose
    @SerializedName("message")
    var message: String? = null
}
