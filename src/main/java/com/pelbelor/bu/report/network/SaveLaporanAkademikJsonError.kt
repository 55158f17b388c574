/*
 * Forwards a failed SaveLaporanAkademikJson request's error to the callback.
 */
package com.pelbelor.bu.report.network

import com.androidnetworking.error.ANError

import io.reactivex.functions.Consumer

internal class SaveLaporanAkademikJsonError(private val callback: NetworkCallback.BaseResponseCallback<*>) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        // A non-ANError Throwable makes this cast throw ClassCastException.
        callback.onError(e as ANError)
    }
}
