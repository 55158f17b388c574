/*
 * Unwraps each emitted ResultModel and hands only its result, a ResponsePrestasiModel, to
 * onSuccess, so the callback never sees the wrapper or anything else it carries.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.ResponsePrestasiModel
import com.pelbelor.bu.report.model.ResultModel

import io.reactivex.functions.Consumer

class GetPrestasiResponseConsumer(private val callback: NetworkCallback.BaseResponseCallback<ResponsePrestasiModel>) : Consumer<ResultModel<ResponsePrestasiModel>> {
    @Throws(Exception::class)
    override fun accept(model: ResultModel<ResponsePrestasiModel>) {
        callback.onSuccess(model.result)
    }
}
