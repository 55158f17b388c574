/*
 * Holds the picker's string keys, including TYPE_PDF, which names the result extra, along with
 * file-type labels and an enumeration of file kinds.
 */
package com.pelbelor.bu.report.filepicker

object PdfConstant {
    val TYPE_PDF = "_pdf"
    val SIZE_FILE = "_size"
    val TITLE = "_title"

    val PDF = "PDF"
    val PPT = "PPT"
    val DOC = "DOC"
    val XLS = "XLS"
    val TXT = "TXT"

    enum class FILE_TYPE {
        PDF, WORD, EXCEL, PPT, TXT, UNKNOWN
    }
}
