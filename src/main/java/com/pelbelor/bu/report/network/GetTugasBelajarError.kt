/*
 * Forwards an RxJava stream's error to the callback's onError.
 */
package com.pelbelor.bu.report.network

import com.androidnetworking.error.ANError

import io.reactivex.functions.Consumer

internal class GetTugasBelajarError(private val callback: NetworkCallback.BaseResponseCallback<*>) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        // Any Throwable other than an ANError makes this cast throw ClassCastException.
        callback.onError(e as ANError)
    }
}
