/*
 * Delivers the ResponseSavePrestasiModel from a successful save to the callback.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.ResponseSavePrestasiModel
import com.pelbelor.bu.report.model.ResultModel

import io.reactivex.functions.Consumer

internal class SavePrestasiSuccess(private val callback: NetworkCallback.BaseResponseCallback<ResponseSavePrestasiModel>) :
    Consumer<ResultModel<ResponseSavePrestasiModel>> {

    override fun accept(model: ResultModel<ResponseSavePrestasiModel>) {
        // Unwraps the ResultModel and passes only result, matching the callback's
        // ResponseSavePrestasiModel type.
        callback.onSuccess(model.result)
    }
}
