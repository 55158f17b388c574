/*
 * Pairs an optional File with an optional path string, plus an isWillDelete flag that defaults to
 * false.
 */
package com.pelbelor.bu.report.model

import java.io.File
import java.io.Serializable

data class ImageOutputModel(
        val file: File?,
        val currentPath: String?,
        val isWillDelete: Boolean = false
): Serializable
