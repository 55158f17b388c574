/*
 * Mutable, Serializable contract record whose four fields are all nullable strings defaulting to
 * null, including mulai_semester.
 */
package com.pelbelor.bu.report.model

import java.io.Serializable

class KontrakModel : Serializable {
    var nomor_kontrak : String ? = null
    var _id           : String ? = null
    var file_kontrak  : String ? = null
    var mulai_semester : String ? = null
}
