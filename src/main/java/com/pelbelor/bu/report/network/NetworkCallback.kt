package com.pelbelor.bu.report.network

import com.androidnetworking.error.ANError
import com.pelbelor.bu.report.model.LoginModel
import com.pelbelor.bu.report.model.ResultModel

import java.text.ParseException

interface NetworkCallback {
    interface BaseResponseCallback<T> {
        /**
         * Lets implementations throw ParseException from onSuccess; callers must declare or handle
         * it.
         */
        @Throws(ParseException::class)
        fun onSuccess(data: T)
        fun onError(err: ANError)
    }

    interface ResultCallback {
        /**
         * Receives the full ResultModel with an unknown payload type, unlike BaseResponseCallback,
         * which gets the unwrapped value.
         */
        fun onSuccess(data: ResultModel<*>)
        fun onError(err: ANError)
    }

    interface LoginCallback {
        fun onSuccess(data: LoginModel)
        fun onError(msg: ANError)
    }

    interface LogoutCallback {
        fun onSuccess()
        fun onError(err: ANError)
    }
}
