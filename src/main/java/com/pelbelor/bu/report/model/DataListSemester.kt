/*
 * Holds one semester number with its lengkap flag, used as the items of ListSemesterModel.data.
 */
package com.pelbelor.bu.report.model

import java.io.Serializable

data class DataListSemester(var semester: Int,var lengkap: Boolean) : Serializable
