package com.pelbelor.bu.report.model

/**
 * One payment stage. nominal holds digits only; status is one of "Pengajuan Berkas ke Kemenkeu",
 * "Sedang Diproses", "Verifikasi" and "Sudah Cair".
 */
class TahapanModel {
    var nominal: String? = null
    var status: String? = null
    var tahun_pencairan: String? = null
    /**
     * Null when the key is missing, rather than an empty list.
     */
    var syarat_pencairan: List<String>? = null
    var file_sppd: String? = null
}
