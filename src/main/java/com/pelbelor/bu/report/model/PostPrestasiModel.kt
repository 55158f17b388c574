package com.pelbelor.bu.report.model

import org.json.JSONArray

/**
 * The prestasi form as sent. sertifikat_foto lists the uploaded certificate photos; when it is
 * empty the certificate goes as a file instead.
 */
class PostPrestasiModel(
    val jenis: String,
    val tingkat: String,
    val nama: String,
    val peringkat: String,
    val penyelenggara: String,
    val tempat: String,
    val tahun: String,
    val sertifikat_foto: JSONArray
)
