/*
 * Forwards the ScholarshipPerSemesterModel response of a successful save to the callback's
 * onSuccess.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.model.ScholarshipPerSemesterModel

import io.reactivex.functions.Consumer

internal class SaveLaporanDanaSuccess(private val callback: NetworkCallback.BaseResponseCallback<ResultModel<ScholarshipPerSemesterModel>>) :
    Consumer<ResultModel<ScholarshipPerSemesterModel>> {

    override fun accept(model: ResultModel<ScholarshipPerSemesterModel>) {
        // The callback gets the whole ResultModel, not just its result, and unwraps it itself.
        callback.onSuccess(model)
    }
}
