/*
 * Delivers the ListSemesterModel from a successful response to the callback.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.ListSemesterModel
import com.pelbelor.bu.report.model.ResultModel

import io.reactivex.functions.Consumer

internal class ListSemesterSuccess(private val callback: NetworkCallback.BaseResponseCallback<in ListSemesterModel>) : Consumer<ResultModel<ListSemesterModel>> {

    override fun accept(model: ResultModel<ListSemesterModel>) {
        // Only result is passed; the in-projection lets the callback take any supertype of
        // ListSemesterModel.
        callback.onSuccess(model.result)
    }
}
