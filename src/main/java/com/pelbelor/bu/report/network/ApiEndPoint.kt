package com.pelbelor.bu.report.network

/**
 * Every URL here is built at each use. The JVM system property "bu.report.server" (a base URL such
 * as http://127.0.0.1:8080, no trailing slash) replaces every host below when it is set; otherwise
 * the hosts named here are used.
 */
object ApiEndPoint {
    private fun server(defaultHost: String): String = System.getProperty("bu.report.server") ?: defaultHost

    val MAIN_URL get() = server("https://api.beasiswaunggulan.pelbelor.go.id")

    val ENDPOINT_LOGIN get() = "$MAIN_URL/auth/login"
    val ENDPOINT_LOGOUT get() = "$MAIN_URL/auth/logout"
    /**
     * Unless bu.report.server is set, this one uses a different host than MAIN_URL, so changing
     * MAIN_URL's default leaves the forgot-password call where it is.
     */
    val ENDPOINT_FORGOT_PASS get() = server("https://buonline.beasiswaunggulan.pelbelor.go.id") + "/api/lupapassword"
    val ENDPOINT_LAPORAN_SKRIPSI get() = "$MAIN_URL/laporan_skripsi"
    val ENDPOINT_LAPORAN_IJAZAH get() = "$MAIN_URL/laporan_ijazah"
    val ENDPOINT_LAPORAN_REKENING get() = "$MAIN_URL/user/rekening"
    val ENDPOINT_UPLOAD_IMAGE_PDF get() = "$MAIN_URL/upload"
    val ENDPOINT_TUGAS_BELAJAR get() = "$MAIN_URL/tugas_belajar"
    val ENDPOINT_LIST_SEMESTER get() = "$MAIN_URL/list_semester"
    /**
     * The "{semester}" placeholder has to be filled in before the request is sent; left as it is,
     * the literal braces go into the path.
     */
    val ENDPOINT_SCHOLARSHIP_PER_SEMESTER get() = "$MAIN_URL/scholarship/{semester}"
    val ENDPOINT_STUDY_PER_SEMESTER get() = "$MAIN_URL/study/{semester}"
    val ENDPOINT_DASHBOARD get() = "$MAIN_URL/dashboard"
    val ENDPOINT_PROFILE get() = "$MAIN_URL/user/profile"
    /**
     * Unless bu.report.server is set, both privacy URLs use plain http and their own default host
     * instead of MAIN_URL.
     */
    val ENDPOINT_PRIVACY_ID get() = server("http://api.beasiswaunggulan.pelbelor.go.id") + "/privacy-policy/id"
    val ENDPOINT_PRIVACY_EN get() = server("http://api.beasiswaunggulan.pelbelor.go.id") + "/privacy-policy/en"
    val ENDPOINT_UPDATE_PASS get() = "$MAIN_URL/user/password"
    val ENDPOINT_PRESTASI get() = "$MAIN_URL/prestasi"
    val ENDPOINT_DELETE_PRESTASI get() = "$MAIN_URL/prestasi/{id}"
    /**
     * This is the same path as ENDPOINT_SCHOLARSHIP_PER_SEMESTER, so only the HTTP method tells
     * reading from deleting apart.
     */
    val ENDPOINT_DELETE_SCHOLARSHIP get() = "$MAIN_URL/scholarship/{semester}"
    val ENDPOINT_DELETE_STUDY get() = "$MAIN_URL/study/{semester}"
    /**
     * The store and delete constants for skripsi, ijazah, rekening and tugas belajar repeat the
     * paths of their read endpoints; the request method decides the action.
     */
    val ENDPOINT_STORE_SKRIPSI get() = "$MAIN_URL/laporan_skripsi"
    val ENDPOINT_DELETE_SKRIPSI get() = "$MAIN_URL/laporan_skripsi"
    val ENDPOINT_STORE_REKENING get() = "$MAIN_URL/user/rekening"
    val ENDPOINT_STORE_IJAZAH get() = "$MAIN_URL/laporan_ijazah"
    val ENDPOINT_DELETE_IJAZAH get() = "$MAIN_URL/laporan_ijazah"
    val ENDPOINT_STORE_SCHOLARSHIP get() = "$MAIN_URL/scholarship"
    val ENDPOINT_STORE_STUDY get() = "$MAIN_URL/study"
    val ENDPOINT_STORE_TUGAS_BELAJAR get() = "$MAIN_URL/tugas_belajar"
    val ENDPOINT_DELETE_TUGAS_BELAJAR get() = "$MAIN_URL/tugas_belajar"


}
