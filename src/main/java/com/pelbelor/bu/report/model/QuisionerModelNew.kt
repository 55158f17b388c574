package com.pelbelor.bu.report.model

/**
 * One questionnaire of GET /quisioner. GET /quisioner/{id} answers with the same shape, where
 * answered and quisioner (the questions, in order) are the parts read.
 */
data class QuisionerModelNew(
    val id: String = "",
    val judul: String? = null,
    val jadwal_mulai: String? = null,
    val jadwal_selesai: String? = null,
    val answered: Boolean? = null,
    val quisioner: List<QuestionModel>? = null
)
