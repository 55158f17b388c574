/*
 * Unwraps each emitted ResultModel and gives only its result, a RekContainModel, to onSuccess,
 * which matches the callback's unwrapped type parameter.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.RekContainModel
import com.pelbelor.bu.report.model.ResultModel

import io.reactivex.functions.Consumer

class GetLaporanRekeningResponseConsumer(private val callback: NetworkCallback.BaseResponseCallback<RekContainModel>) : Consumer<ResultModel<RekContainModel>> {
    @Throws(Exception::class)
    override fun accept(model: ResultModel<RekContainModel>) {
        callback.onSuccess(model.result)
    }
}
