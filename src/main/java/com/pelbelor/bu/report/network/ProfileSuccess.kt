/*
 * Delivers the UserModel from a successful profile response to the callback.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.model.UserModel

import io.reactivex.functions.Consumer

internal class ProfileSuccess(private val callback: NetworkCallback.BaseResponseCallback<UserModel>) : Consumer<ResultModel<UserModel>> {

    override fun accept(model: ResultModel<UserModel>) {
        // Only the result field is passed, so the callback never sees the ResultModel wrapper.
        callback.onSuccess(model.result)
    }
}
