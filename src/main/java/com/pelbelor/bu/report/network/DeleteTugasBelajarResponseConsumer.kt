/*
 * Passes each emitted ResultModel, whatever its type argument, unchanged to the ResultCallback's
 * onSuccess, so the caller gets the whole wrapper.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.ResultModel

import io.reactivex.functions.Consumer

class DeleteTugasBelajarResponseConsumer(private val callback: NetworkCallback.ResultCallback) : Consumer<ResultModel<*>> {
    @Throws(Exception::class)
    override fun accept(model: ResultModel<*>) {
        callback.onSuccess(model)
    }
}
