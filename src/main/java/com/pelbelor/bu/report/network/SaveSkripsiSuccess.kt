/*
 * Forwards the SkripsiModel response of a successful save to the callback's onSuccess.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.model.SkripsiModel

import io.reactivex.functions.Consumer

internal class SaveSkripsiSuccess(private val callback: NetworkCallback.BaseResponseCallback<in ResultModel<SkripsiModel>>) : Consumer<ResultModel<SkripsiModel>> {

    override fun accept(model: ResultModel<SkripsiModel>) {
        // The whole ResultModel is passed; the in-projection lets callbacks typed to any supertype
        // receive it.
        callback.onSuccess(model)
    }
}
