/*
 * Serializable wrapper holding a single, non-null filename string.
 */
package com.pelbelor.bu.report.model

import java.io.Serializable

data class ImageUploadModel (
        val filename : String
): Serializable
