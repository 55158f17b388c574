/*
 * Passes each emitted ResultModel of IjazahModel whole to onSuccess, because the callback is typed
 * on the wrapper itself rather than on its result field.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.IjazahModel
import com.pelbelor.bu.report.model.ResultModel

import io.reactivex.functions.Consumer

class GetLaporanIjazahResponseConsumer(private val callback: NetworkCallback.BaseResponseCallback<ResultModel<IjazahModel>>) : Consumer<ResultModel<IjazahModel>> {
    @Throws(Exception::class)
    override fun accept(model: ResultModel<IjazahModel>) {
        callback.onSuccess(model)
    }
}
