/*
 * Forwards a failed LupasPassword request's error to the callback's onError.
 */
package com.pelbelor.bu.report.network

import com.androidnetworking.error.ANError

import io.reactivex.functions.Consumer

internal class LupasPasswordError(private val callback: NetworkCallback.ResultCallback) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        // The error must be an ANError, or this cast throws.
        callback.onError(e as ANError)
    }
}
