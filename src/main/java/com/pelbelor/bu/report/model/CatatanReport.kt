/*
 * Holds immutable, non-null notes text with its updated_at string, and is Serializable for Java
 * serialization.
 */
package com.pelbelor.bu.report.model

import java.io.Serializable

data class CatatanReport(val notes : String, val updated_at: String): Serializable {
}
