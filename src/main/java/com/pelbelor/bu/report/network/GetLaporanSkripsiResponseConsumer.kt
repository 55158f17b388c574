/*
 * Passes the whole ResultModel of SkripsiModel to onSuccess; the in-projected callback type lets
 * any callback accepting a supertype of that wrapper be used.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.model.SkripsiModel

import io.reactivex.functions.Consumer

class GetLaporanSkripsiResponseConsumer(private val callback: NetworkCallback.BaseResponseCallback<in ResultModel<SkripsiModel>>) : Consumer<ResultModel<SkripsiModel>> {
    @Throws(Exception::class)
    override fun accept(model: ResultModel<SkripsiModel>) {
        callback.onSuccess(model)
    }
}
