/*
 * Hands each successful ResultModel from an RxJava stream, as it is, to the result callback's
 * onSuccess.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.ResultModel

import io.reactivex.functions.Consumer

class DoUpdatePasswordSuccessConsumer(private val callback: NetworkCallback.ResultCallback): Consumer<ResultModel<*>> {
    override fun accept(model: ResultModel<*>) {
        callback.onSuccess(model)
    }
}
