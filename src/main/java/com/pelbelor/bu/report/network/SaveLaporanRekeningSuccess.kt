/*
 * Forwards the ResultModel of a successful SaveLaporanRekening request to the callback.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.ResultModel

import io.reactivex.functions.Consumer

internal class SaveLaporanRekeningSuccess(private val callback: NetworkCallback.ResultCallback) : Consumer<ResultModel<*>> {

    override fun accept(model: ResultModel<*>) {
        // The wrapper is passed as is, whatever its result type.
        callback.onSuccess(model)
    }
}
