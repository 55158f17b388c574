/*
 * Forwards the response of a successful TugasBelajar fetch to the callback's onSuccess.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.model.TugasBelajarModel

import io.reactivex.functions.Consumer

internal class GetTugasBelajarSuccess(private val callback: NetworkCallback.BaseResponseCallback<ResultModel<TugasBelajarModel>>) :
    Consumer<ResultModel<TugasBelajarModel>> {

    override fun accept(model: ResultModel<TugasBelajarModel>) {
        // Passes the whole ResultModel wrapper, not just its result field.
        callback.onSuccess(model)
    }
}
