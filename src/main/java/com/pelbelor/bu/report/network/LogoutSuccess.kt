/*
 * Signals a completed logout to the callback.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.ResultModel

import io.reactivex.functions.Consumer

internal class LogoutSuccess(private val callback: NetworkCallback.LogoutCallback) : Consumer<ResultModel<*>> {

    override fun accept(model: ResultModel<*>) {
        // The response body is ignored, because onSuccess takes no arguments.
        callback.onSuccess()
    }
}
