package com.pelbelor.bu.report.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The wrapper of most responses: the payload under "result" (null when there is no record), a
 * message to show, and optional HTML notes.
 */
class ResultModel<T> {
    @Expose
    @SerializedName("message")
    val message: String? = null

    /**
     * Parsing needs the full generic type, such as ResultModel<SkripsiModel>. With a raw type,
     * Gson fills result with a LinkedTreeMap.
     */
    @Expose
    @SerializedName("result")
    val result: T? = null

    @Expose
    @SerializedName("notes")
    val notes: String? = null
}
