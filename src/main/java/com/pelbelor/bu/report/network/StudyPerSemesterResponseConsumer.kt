/*
 * Forwards each emitted ResultModel of StudyPerSemesterModel intact to onSuccess, because the
 * callback is parameterised on the wrapper rather than on its result field.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.model.StudyPerSemesterModel

import io.reactivex.functions.Consumer

class StudyPerSemesterResponseConsumer(private val callback: NetworkCallback.BaseResponseCallback<ResultModel<StudyPerSemesterModel>>) : Consumer<ResultModel<StudyPerSemesterModel>> {
    @Throws(Exception::class)
    override fun accept(model: ResultModel<StudyPerSemesterModel>) {
        callback.onSuccess(model)
    }
}
