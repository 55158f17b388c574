/*
 * Adapts an RxJava error signal to the callback by casting the Throwable to ANError and passing it
 * to onError.
 */
package com.pelbelor.bu.report.network

import com.androidnetworking.error.ANError

import io.reactivex.functions.Consumer

class PrivacyEnglishErrorConsumer(private val callback: NetworkCallback.BaseResponseCallback<*>) : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        callback.onError(throwable as ANError)
    }
}
