/*
 * Hands the LoginModel from a successful login to the callback.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.LoginModel

import io.reactivex.functions.Consumer

internal class LoginSuccess(private val callback: NetworkCallback.LoginCallback) : Consumer<LoginModel> {

    override fun accept(model: LoginModel) {
        // The model is passed as received, with no ResultModel to unwrap.
        callback.onSuccess(model)
    }
}
