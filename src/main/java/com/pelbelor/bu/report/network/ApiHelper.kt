/*
 * Declares the app's server calls as methods that return RxJava Observables, so nothing is fetched
 * until a caller subscribes. Most responses arrive wrapped in ResultModel, typed with the payload
 * model or left star-projected when no payload type is given. Report uploads take java.io.File
 * arguments, mostly nullable, alongside plain fields or org.json JSONArrays.
 */
package com.pelbelor.bu.report.network

import com.pelbelor.bu.report.model.IjazahModel
import com.pelbelor.bu.report.model.ImageUploadModel
import com.pelbelor.bu.report.model.ListSemesterModel
import com.pelbelor.bu.report.model.LoginModel
import com.pelbelor.bu.report.model.PostPrestasiModel
import com.pelbelor.bu.report.model.PrivacyPolicyModel
import com.pelbelor.bu.report.model.RekContainModel
import com.pelbelor.bu.report.model.ResponsePrestasiModel
import com.pelbelor.bu.report.model.ResponseSavePrestasiModel
import com.pelbelor.bu.report.model.ResponseUpdatePrestasiModel
import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.model.ScholarshipPerSemesterModel
import com.pelbelor.bu.report.model.SkripsiModel
import com.pelbelor.bu.report.model.StudyPerSemesterModel
import com.pelbelor.bu.report.model.TahapModel
import com.pelbelor.bu.report.model.TugasBelajarModel
import com.pelbelor.bu.report.model.UserModel

import io.reactivex.Observable

import java.io.File

import org.json.JSONArray

interface ApiHelper {
    fun loginApiCall(request: LoginModel) : Observable<LoginModel>

    /**
     * The star-projected ResultModel gives callers no typed payload, so they can only read the
     * data as an unknown type; the same holds for the other calls returning ResultModel<*>.
     */
    fun logoutApiCall() : Observable<ResultModel<*>>

    fun lupasPasswordApiCall(email: String): Observable<ResultModel<*>>

    /**
     * This and the next three report fetches return a nullable Observable, unlike the other calls,
     * so callers must check for null before subscribing.
     */
    fun laporanSkripsiApiCall(): Observable<ResultModel<SkripsiModel>>?

    fun laporanLaporanRekeningAPiCall(): Observable<ResultModel<RekContainModel>>?

    fun laporanIjazahApiCall(): Observable<ResultModel<IjazahModel>>?

    fun laporanTugasBelajarApiCall(): Observable<ResultModel<TugasBelajarModel>>?

    fun uploadImagetoPdf(image: File) : Observable<ResultModel<ImageUploadModel>>

    fun listSemesterApiCall(): Observable<ResultModel<ListSemesterModel>>

    fun studyPerSemesterApiCall(sems: Int): Observable<ResultModel<StudyPerSemesterModel>>

    fun scholarPerSemesterApiCall(sems: Int): Observable<ResultModel<ScholarshipPerSemesterModel>>

    fun dashboardApiCall(): Observable<ResultModel<TahapModel>>

    fun profileApiCall(): Observable<ResultModel<UserModel>>

    fun privacyIndonesiaApiCall(): Observable<PrivacyPolicyModel>

    fun privacyEnglishApiCall(): Observable<PrivacyPolicyModel>

    fun updatePasswordApiCall(request: UserModel): Observable<ResultModel<*>>

    /**
     * The file is nullable, so a caller may send the record without an attachment.
     */
    fun savePrestasi(prestasi: File?, data: PostPrestasiModel): Observable<ResultModel<ResponseSavePrestasiModel>>

    fun updatePrestasi(prestasi: File?, data: PostPrestasiModel, id: String): Observable<ResultModel<ResponseUpdatePrestasiModel>>

    fun getAllPrestasi(): Observable<ResultModel<ResponsePrestasiModel>>

    fun deletePrestasi(id: String): Observable<ResultModel<ResponseSavePrestasiModel>>

    fun deleteScholarApiCall(sems: Int) : Observable<ResultModel<*>>

    fun deleteStudyApiCall(sems: Int) : Observable<ResultModel<*>>

    fun saveLaporanSkripsiApiCall(skripsi: File?, deskripsi: String) : Observable<ResultModel<SkripsiModel>>

    fun deleteSkripsiApiCall() : Observable<ResultModel<*>>

    fun saveLaporanRekeningApiCall(bukti_fc_rekening: File?, rek: String, nama: String, kode_bank : String) : Observable<ResultModel<*>>

    /**
     * Each file is nullable on its own and comes with its own JSONArray, so either document can be
     * given as a file, as JSON, or as both.
     */
    fun saveLaporanIjazahApiCall(ijazah: File?, transkrip: File?, deskripsi: String, ijazahJson: JSONArray, transkripJson: JSONArray): Observable<ResultModel<IjazahModel>>

    fun deleteIjazahApiCall() : Observable<ResultModel<*>>

    fun saveLaporanTugasBelajarApiCall(file_tugas_belajar: File?, tugas: JSONArray, deskripsi: String): Observable<ResultModel<*>>

    fun deleteTugasBelajarApiCall() : Observable<ResultModel<*>>

    /**
     * Both overloads share the name and are chosen by argument types: here the KHS arrives as a
     * JSONArray before ipk and kendala, while the other overload takes a File after them.
     */
    fun saveLaporanAkademikApiCall(sems: Int, khs_foto: JSONArray, ipk: String, kendala : String) : Observable<ResultModel<StudyPerSemesterModel>>

    fun saveLaporanAkademikApiCall(sems: Int, ipk: String, kendala: String, khs: File?) : Observable<ResultModel<StudyPerSemesterModel>>

    fun saveLaporanDanaApiCall(sems: Int, dana: Long, bukti: File?, tanggal_bayar: String, catatan_bayar: String) : Observable<ResultModel<ScholarshipPerSemesterModel>>

    /**
     * Because bukti is File? in one overload and JSONArray? in this one, a bare null literal for
     * it matches both and will not compile; the caller must give it a typed value or cast.
     */
    fun saveLaporanDanaApiCall(sems: Int, dana: Long, bukti: JSONArray?, tanggal_bayar: String, catatan_bayar: String) : Observable<ResultModel<ScholarshipPerSemesterModel>>
}
