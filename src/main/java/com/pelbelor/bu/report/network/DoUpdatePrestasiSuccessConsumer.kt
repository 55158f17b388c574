/*
 * Takes each successful ResultModel from an RxJava stream and hands only its inner result to the
 * callback's onSuccess.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.ResponseUpdatePrestasiModel
import com.pelbelor.bu.report.model.ResultModel

import io.reactivex.functions.Consumer

import java.text.ParseException

class DoUpdatePrestasiSuccessConsumer(private val callback: NetworkCallback.BaseResponseCallback<ResponseUpdatePrestasiModel>): Consumer<ResultModel<ResponseUpdatePrestasiModel>> {
    @Throws(ParseException::class)
    override fun accept(model: ResultModel<ResponseUpdatePrestasiModel>) {
        // The callback is typed on ResponseUpdatePrestasiModel, so it gets the result field and
        // not the ResultModel wrapper.
        callback.onSuccess(model.result)
    }
}
