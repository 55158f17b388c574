/*
 * Forwards a failed SaveLaporanDanaJson request's error to the callback.
 */
package com.pelbelor.bu.report.network

import com.androidnetworking.error.ANError

import io.reactivex.functions.Consumer

internal class SaveLaporanDanaJsonError(private val callback: NetworkCallback.BaseResponseCallback<*>) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        // The error must be an ANError, or this cast throws.
        callback.onError(e as ANError)
    }
}
