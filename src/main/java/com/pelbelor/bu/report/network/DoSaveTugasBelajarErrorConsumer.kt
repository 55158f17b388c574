/*
 * Passes any error from an RxJava stream to the result callback's onError, cast to ANError.
 */
package com.pelbelor.bu.report.network

import com.androidnetworking.error.ANError

import io.reactivex.functions.Consumer

class DoSaveTugasBelajarErrorConsumer(private val callback: NetworkCallback.ResultCallback): Consumer<Throwable> {
    override fun accept(e: Throwable) {
        callback.onError(e as ANError)
    }
}
