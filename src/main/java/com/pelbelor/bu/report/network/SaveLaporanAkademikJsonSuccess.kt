/*
 * Forwards the StudyPerSemesterModel response of a successful JSON save to the callback's
 * onSuccess.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.model.StudyPerSemesterModel

import io.reactivex.functions.Consumer

internal class SaveLaporanAkademikJsonSuccess(private val callback: NetworkCallback.BaseResponseCallback<ResultModel<StudyPerSemesterModel>>) :
    Consumer<ResultModel<StudyPerSemesterModel>> {

    override fun accept(model: ResultModel<StudyPerSemesterModel>) {
        // The full ResultModel is passed, so the callback reads result from it itself.
        callback.onSuccess(model)
    }
}
