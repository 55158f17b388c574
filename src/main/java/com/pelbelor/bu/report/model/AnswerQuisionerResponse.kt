/*
 * Carries one answer tied to no_register and id_pertanyaan; every field is nullable and defaults
 * to null.
 */
package com.pelbelor.bu.report.model

data class AnswerQuisionerResponse(
    val no_register : String? = null,
    val id_pertanyaan : String? = null,
    val answer : String ? = null,
    val _id : String ?= null
)
