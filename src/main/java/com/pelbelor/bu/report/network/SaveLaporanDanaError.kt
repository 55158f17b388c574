/*
 * Logs a failed request's error code and body, then forwards the error to the callback.
 */
package com.pelbelor.bu.report.network

import android.util.Log

import com.androidnetworking.error.ANError

import io.reactivex.functions.Consumer

internal class SaveLaporanDanaError(private val callback: NetworkCallback.BaseResponseCallback<*>) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        // The cast throws ClassCastException before anything is logged if e is not an ANError.
        val anError: ANError = e as ANError
        Log.d("ErrorCode", anError.errorCode.toString())
        // errorBody is null when no response arrived
        Log.d("ErrorDetail", anError.errorBody ?: "null")
        // Both log lines run before the callback, so they are written even if onError throws.
        callback.onError(anError)
    }
}
