/*
 * Receives each ResultModel emitted by an RxJava stream, unwraps its result field and hands that
 * TahapModel, not the wrapper, to onSuccess.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.model.TahapModel

import io.reactivex.functions.Consumer

class DashboardResponseConsumer(private val callback: NetworkCallback.BaseResponseCallback<TahapModel>) : Consumer<ResultModel<TahapModel>> {
    @Throws(Exception::class)
    override fun accept(model: ResultModel<TahapModel>) {
        callback.onSuccess(model.result)
    }
}
