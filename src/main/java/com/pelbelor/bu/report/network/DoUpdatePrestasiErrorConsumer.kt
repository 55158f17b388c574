/*
 * Passes any error from an RxJava stream to the base response callback's onError, cast to ANError.
 */
package com.pelbelor.bu.report.network

import com.androidnetworking.error.ANError

import io.reactivex.functions.Consumer

class DoUpdatePrestasiErrorConsumer(private val callback: NetworkCallback.BaseResponseCallback<*>): Consumer<Throwable> {
    override fun accept(e: Throwable) {
        callback.onError(e as ANError)
    }
}
