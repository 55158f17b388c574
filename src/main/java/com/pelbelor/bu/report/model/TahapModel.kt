package com.pelbelor.bu.report.model

/**
 * The dashboard: the payment stages, the report notes and the contract.
 */
class TahapModel {
    var data_kontrak: KontrakModel? = null
    var data_tahapan: List<TahapanModel>? = null
    var catatan_report: CatatanReport? = null
}
