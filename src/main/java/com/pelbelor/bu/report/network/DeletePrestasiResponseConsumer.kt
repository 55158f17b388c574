/*
 * Handles a successful RxJava emission by unwrapping the ResultModel and passing only its result,
 * a ResponseSavePrestasiModel, to onSuccess, so the wrapper never reaches the callback.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.ResponseSavePrestasiModel
import com.pelbelor.bu.report.model.ResultModel

import io.reactivex.functions.Consumer

class DeletePrestasiResponseConsumer(private val callback: NetworkCallback.BaseResponseCallback<ResponseSavePrestasiModel>) : Consumer<ResultModel<ResponseSavePrestasiModel>> {
    @Throws(Exception::class)
    override fun accept(result: ResultModel<ResponseSavePrestasiModel>) {
        callback.onSuccess(result.result)
    }
}
