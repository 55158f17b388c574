/*
 * Forwards a failed logout's error to the logout callback.
 */
package com.pelbelor.bu.report.network

import com.androidnetworking.error.ANError

import io.reactivex.functions.Consumer

internal class LogoutError(private val callback: NetworkCallback.LogoutCallback) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        // A non-ANError Throwable makes this cast throw ClassCastException.
        callback.onError(e as ANError)
    }
}
