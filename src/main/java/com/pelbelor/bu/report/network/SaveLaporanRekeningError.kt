/*
 * Forwards a failed SaveLaporanRekening request's error to the result callback.
 */
package com.pelbelor.bu.report.network

import com.androidnetworking.error.ANError

import io.reactivex.functions.Consumer

internal class SaveLaporanRekeningError(private val callback: NetworkCallback.ResultCallback) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        // The error must be an ANError, or this cast throws ClassCastException.
        callback.onError(e as ANError)
    }
}
