/*
 * Forwards the IjazahModel response of a successful save to the callback's onSuccess.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.IjazahModel
import com.pelbelor.bu.report.model.ResultModel

import io.reactivex.functions.Consumer

internal class SaveLaporanIjazahSuccess(private val callback: NetworkCallback.BaseResponseCallback<ResultModel<IjazahModel>>) :
    Consumer<ResultModel<IjazahModel>> {

    override fun accept(model: ResultModel<IjazahModel>) {
        // Passes the ResultModel wrapper unchanged rather than its result field.
        callback.onSuccess(model)
    }
}
