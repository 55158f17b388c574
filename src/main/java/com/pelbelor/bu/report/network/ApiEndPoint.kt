package com.pelbelor.bu.report.network

/**
 * Every URL here is a compile-time constant, so it can't be switched per build or at runtime; a
 * different host means editing these strings.
 */
object ApiEndPoint {
    private const val MAIN_URL = "https://api.beasiswaunggulan.pelbelor.go.id"

    const val ENDPOINT_LOGIN = "$MAIN_URL/auth/login"
    const val ENDPOINT_LOGOUT ="$MAIN_URL/auth/logout"
    /**
     * This one uses a different host than MAIN_URL, so changing MAIN_URL leaves the
     * forgot-password call where it is.
     */
    const val ENDPOINT_FORGOT_PASS ="https://buonline.beasiswaunggulan.pelbelor.go.id/api/lupapassword"
    const val ENDPOINT_LAPORAN_SKRIPSI = "$MAIN_URL/laporan_skripsi"
    const val ENDPOINT_LAPORAN_IJAZAH ="$MAIN_URL/laporan_ijazah"
    const val ENDPOINT_LAPORAN_REKENING = "$MAIN_URL/user/rekening"
    const val ENDPOINT_UPLOAD_IMAGE_PDF = "$MAIN_URL/upload"
    const val ENDPOINT_TUGAS_BELAJAR = "$MAIN_URL/tugas_belajar"
    const val ENDPOINT_LIST_SEMESTER = "$MAIN_URL/list_semester"
    /**
     * The "{semester}" placeholder has to be filled in before the request is sent; left as it is,
     * the literal braces go into the path.
     */
    const val ENDPOINT_SCHOLARSHIP_PER_SEMESTER = "$MAIN_URL/scholarship/{semester}"
    const val ENDPOINT_STUDY_PER_SEMESTER = "$MAIN_URL/study/{semester}"
    const val ENDPOINT_DASHBOARD = "$MAIN_URL/dashboard"
    const val ENDPOINT_PROFILE = "$MAIN_URL/user/profile"
    /**
     * Both privacy URLs use plain http and a hard-coded host instead of MAIN_URL.
     */
    const val ENDPOINT_PRIVACY_ID = "http://api.beasiswaunggulan.pelbelor.go.id/privacy-policy/id"
    const val ENDPOINT_PRIVACY_EN = "http://api.beasiswaunggulan.pelbelor.go.id/privacy-policy/en"
    const val ENDPOINT_UPDATE_PASS = "$MAIN_URL/user/password"
    const val ENDPOINT_PRESTASI = "$MAIN_URL/prestasi"
    const val ENDPOINT_DELETE_PRESTASI = "$MAIN_URL/prestasi/{id}"
    /**
     * This is the same path as ENDPOINT_SCHOLARSHIP_PER_SEMESTER, so only the HTTP method tells
     * reading from deleting apart.
     */
    const val ENDPOINT_DELETE_SCHOLARSHIP = "$MAIN_URL/scholarship/{semester}"
    const val ENDPOINT_DELETE_STUDY = "$MAIN_URL/study/{semester}"
    /**
     * The store and delete constants for skripsi, ijazah, rekening and tugas belajar repeat the
     * paths of their read endpoints; the request method decides the action.
     */
    const val ENDPOINT_STORE_SKRIPSI = "$MAIN_URL/laporan_skripsi"
    const val ENDPOINT_DELETE_SKRIPSI = "$MAIN_URL/laporan_skripsi"
    const val ENDPOINT_STORE_REKENING = "$MAIN_URL/user/rekening"
    const val ENDPOINT_STORE_IJAZAH = "$MAIN_URL/laporan_ijazah"
    const val ENDPOINT_DELETE_IJAZAH = "$MAIN_URL/laporan_ijazah"
    const val ENDPOINT_STORE_SCHOLARSHIP = "$MAIN_URL/scholarship"
    const val ENDPOINT_STORE_STUDY = "$MAIN_URL/study"
    const val ENDPOINT_STORE_TUGAS_BELAJAR = "$MAIN_URL/tugas_belajar"
    const val ENDPOINT_DELETE_TUGAS_BELAJAR = "$MAIN_URL/tugas_belajar"


}
