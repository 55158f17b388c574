/*
 * Forwards each emitted ResultModel of ScholarshipPerSemesterModel intact to onSuccess, because
 * the callback is parameterised on the wrapper itself rather than on its result field.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.model.ScholarshipPerSemesterModel

import io.reactivex.functions.Consumer

class ScholarPerSemesterResponseConsumer(private val callback: NetworkCallback.BaseResponseCallback<ResultModel<ScholarshipPerSemesterModel>>) : Consumer<ResultModel<ScholarshipPerSemesterModel>> {
    @Throws(Exception::class)
    override fun accept(model: ResultModel<ScholarshipPerSemesterModel>) {
        callback.onSuccess(model)
    }
}
