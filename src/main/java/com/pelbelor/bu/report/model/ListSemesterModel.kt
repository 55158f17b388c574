/*
 * Describes a semester range: start, count, and the per-semester items read from the JSON key
 * data.
 */
package com.pelbelor.bu.report.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
data class ListSemesterModel(var mulai_semester: Int = 0 , var jumlah_semester: Int =0, @SerializedName("data")var data: List<DataListSemester>? = null)
