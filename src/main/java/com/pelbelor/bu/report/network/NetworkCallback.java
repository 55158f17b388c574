/*
 * The callback shapes ApiNetwork reports to: a typed payload, a ResultModel of any payload, the
 * login model, or nothing for logout. Each shape is paired with onError taking the ANError. Only
 * BaseResponseCallback.onSuccess may throw ParseException.
 */
package com.pelbelor.bu.report.network;

import com.androidnetworking.error.ANError;
import com.pelbelor.bu.report.model.LoginModel;
import com.pelbelor.bu.report.model.ResultModel;

import java.text.ParseException;

public interface NetworkCallback {
    interface BaseResponseCallback<T> {
        void onSuccess(T data) throws ParseException;
        void onError(ANError err);
    }

    interface ResultCallback {
        void onSuccess(ResultModel<?> data);
        void onError(ANError err);
    }

    interface LoginCallback {
        void onSuccess(LoginModel data);
        void onError(ANError err);
    }

    interface LogoutCallback {
        void onSuccess();
        void onError(ANError err);
    }
}
