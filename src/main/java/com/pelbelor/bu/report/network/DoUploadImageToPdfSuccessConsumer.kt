/*
 * Takes each successful ResultModel from an RxJava stream and hands only its inner result to the
 * callback's onSuccess.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.ImageUploadModel
import com.pelbelor.bu.report.model.ResultModel

import io.reactivex.functions.Consumer

import java.text.ParseException

class DoUploadImageToPdfSuccessConsumer(private val callback: NetworkCallback.BaseResponseCallback<ImageUploadModel>): Consumer<ResultModel<ImageUploadModel>> {
    @Throws(ParseException::class)
    override fun accept(model: ResultModel<ImageUploadModel>) {
        // The callback is typed on ImageUploadModel, so it gets the result field and not the
        // wrapper.
        callback.onSuccess(model.result)
    }
}
