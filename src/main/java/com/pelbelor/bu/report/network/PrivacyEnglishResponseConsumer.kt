/*
 * Forwards each PrivacyPolicyModel emitted by the stream directly to onSuccess; no ResultModel
 * wrapper is involved, so nothing is unwrapped.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.PrivacyPolicyModel

import io.reactivex.functions.Consumer

class PrivacyEnglishResponseConsumer(private val callback: NetworkCallback.BaseResponseCallback<PrivacyPolicyModel>) : Consumer<PrivacyPolicyModel> {
    @Throws(Exception::class)
    override fun accept(model: PrivacyPolicyModel) {
        callback.onSuccess(model)
    }
}
