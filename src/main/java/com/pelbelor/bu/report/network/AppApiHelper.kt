/*
 * Implements ApiHelper by building one Rx2AndroidNetworking request for each remote operation and
 * returning the parsed response as an RxJava Observable. Each method picks the HTTP verb and the
 * body form (url-encoded fields, multipart parts with files, or path parameters). It then attaches
 * an OkHttp client from one of two private builders and parses the response through an anonymous
 * TypeToken, so the generic ResultModel payload type is kept. Both builders add a bearer
 * Authorization header read from the "token" key of the "bu-report-mobile" preferences each time a
 * request is sent, so a token has to be saved there before the authenticated calls or the fallback
 * value goes out. Several save methods send either an already stored photo list as JSON text or a
 * fresh file, chosen by whether the JSON array is empty, while the password-reset, privacy and
 * login calls set no client and so carry no bearer header.
 */
package com.pelbelor.bu.report.network

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.androidnetworking.common.Priority
import com.google.gson.reflect.TypeToken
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
import com.rx2androidnetworking.Rx2AndroidNetworking
import io.reactivex.Observable
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The Application is used only to reach SharedPreferences; a null context leaves sharedPreferences
 * null, and the interceptors then fall back to the "no_user" token instead of throwing.
 */
class AppApiHelper(val context: Application?) : ApiHelper {
    /**
     * Opened once at construction, in private mode, from the application context; the interceptors
     * read "token" from it on each request, so a token saved after this helper was created is
     * still used.
     */
    private var sharedPreferences: SharedPreferences? =
        context?.applicationContext?.getSharedPreferences("bu-report-mobile", Context.MODE_PRIVATE)

    /**
     * Sends an edit of one prestasi record to ENDPOINT_DELETE_PRESTASI, with id filling the "id"
     * path parameter. The branches are tested in order, so sertifikat_foto wins over a new file:
     * with two stored photo entries and a non-null prestasi, the first branch runs and the file is
     * not sent.
     */
    override fun updatePrestasi(
        prestasi: File?,
        data: PostPrestasiModel,
        id: String
    ) : Observable<ResultModel<ResponseUpdatePrestasiModel>>{
        // Already uploaded certificate photos, a new certificate file, or no certificate at all
        val res = when {
            // The stored photo list goes as its JSON text in the url-encoded field
            // "sertifikat_foto", next to the seven text fields.
            data.sertifikat_foto.length() > 0 -> {
                Rx2AndroidNetworking.post(ApiEndPoint.ENDPOINT_DELETE_PRESTASI)
                    .setOkHttpClient(clientBuilder())
                    .addPathParameter("id", id)
                    .addBodyParameter("jenis", data.jenis)
                    .addBodyParameter("tingkat", data.tingkat)
                    .addBodyParameter("nama", data.nama)
                    .addBodyParameter("peringkat", data.peringkat)
                    .addBodyParameter("penyelenggara", data.penyelenggara)
                    .addBodyParameter("tempat", data.tempat)
                    .addBodyParameter("tahun", data.tahun)
                    .addBodyParameter("sertifikat_foto", data.sertifikat_foto.toString())
                    .setPriority(Priority.HIGH)
                    .build()
            }
            // Reached only with an empty photo list; the new file goes as the multipart part
            // "sertifikat", so the text fields must become multipart parameters too, since a
            // url-encoded body cannot carry a file.
            prestasi != null -> {
                Rx2AndroidNetworking.upload(ApiEndPoint.ENDPOINT_DELETE_PRESTASI)
                    .setOkHttpClient(clientBuilder())
                    .addPathParameter("id", id)
                    .addMultipartParameter("jenis", data.jenis)
                    .addMultipartParameter("tingkat", data.tingkat)
                    .addMultipartParameter("nama", data.nama)
                    .addMultipartParameter("peringkat", data.peringkat)
                    .addMultipartParameter("penyelenggara", data.penyelenggara)
                    .addMultipartParameter("tempat", data.tempat)
                    .addMultipartParameter("tahun", data.tahun)
                    .addMultipartFile("sertifikat", prestasi)
                    .setPriority(Priority.HIGH)
                    .build()
            }
            else -> {
                // No stored photos and no file: only the seven text fields are posted, and at
                // MEDIUM priority, unlike the two HIGH certificate branches.
                Rx2AndroidNetworking.post(ApiEndPoint.ENDPOINT_DELETE_PRESTASI)
                    .setOkHttpClient(clientBuilder())
                    .addPathParameter("id", id)
                    .addBodyParameter("jenis", data.jenis)
                    .addBodyParameter("tingkat", data.tingkat)
                    .addBodyParameter("nama", data.nama)
                    .addBodyParameter("peringkat", data.peringkat)
                    .addBodyParameter("penyelenggara", data.penyelenggara)
                    .addBodyParameter("tempat", data.tempat)
                    .addBodyParameter("tahun", data.tahun)
                    .setPriority(Priority.MEDIUM)
                    .build()
            }
        }
        // Every branch yields a built request, so parsing is set up once here; the anonymous
        // TypeToken subclass keeps the generic argument that a plain class literal would lose.
        return res.getParseObservable(object : TypeToken<ResultModel<ResponseUpdatePrestasiModel>>() {})
    }

    /**
     * An HTTP DELETE with no body, on the same endpoint updatePrestasi posts to; only the "id"
     * path parameter picks the record.
     */
    override fun deletePrestasi(id: String): Observable<ResultModel<ResponseSavePrestasiModel>> {
        return Rx2AndroidNetworking.delete(ApiEndPoint.ENDPOINT_DELETE_PRESTASI)
            .setOkHttpClient(clientBuilder())
            .addPathParameter("id", id)
            .setPriority(Priority.MEDIUM)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<ResponseSavePrestasiModel>>() {})
    }

    /**
     * Creates a prestasi record on ENDPOINT_PRESTASI with the same seven text fields as
     * updatePrestasi, but with no id and only two branches.
     */
    override fun savePrestasi(
        prestasi: File?,
        data: PostPrestasiModel
    ): Observable<ResultModel<ResponseSavePrestasiModel>> {
        val res = when {
            // A non-empty photo list travels as JSON text in a url-encoded post, and prestasi is
            // ignored even when it is not null.
            data.sertifikat_foto.length() > 0 -> {
                Rx2AndroidNetworking.post(ApiEndPoint.ENDPOINT_PRESTASI)
                    .setOkHttpClient(clientBuilder())
                    .addBodyParameter("jenis", data.jenis)
                    .addBodyParameter("tingkat", data.tingkat)
                    .addBodyParameter("nama", data.nama)
                    .addBodyParameter("peringkat", data.peringkat)
                    .addBodyParameter("penyelenggara", data.penyelenggara)
                    .addBodyParameter("tempat", data.tempat)
                    .addBodyParameter("tahun", data.tahun)
                    .addBodyParameter("sertifikat_foto", data.sertifikat_foto.toString())
                    .setPriority(Priority.HIGH)
                    .build()
            }
            else -> {
                // Taken whenever sertifikat_foto is empty, whatever prestasi holds; the file goes
                // as the part "sertifikat".
                Rx2AndroidNetworking.upload(ApiEndPoint.ENDPOINT_PRESTASI)
                    .setOkHttpClient(clientBuilder())
                    .addMultipartParameter("jenis", data.jenis)
                    .addMultipartParameter("tingkat", data.tingkat)
                    .addMultipartParameter("nama", data.nama)
                    .addMultipartParameter("peringkat", data.peringkat)
                    .addMultipartParameter("penyelenggara", data.penyelenggara)
                    .addMultipartParameter("tempat", data.tempat)
                    .addMultipartParameter("tahun", data.tahun)
                    .addMultipartFile("sertifikat", prestasi)
                    .setPriority(Priority.HIGH)
                    .build()
            }
        }

        return res.getParseObservable(object : TypeToken<ResultModel<ResponseSavePrestasiModel>>() {})
    }

    /**
     * Fetches every prestasi record as ResponsePrestasiModel; the Content-Type header is set
     * explicitly even though a GET carries no body.
     */
    override fun getAllPrestasi(): Observable<ResultModel<ResponsePrestasiModel>> {
        // This call and the academic save and delete calls use loggingClientBuilder, which logs full
        // bodies. The other authenticated calls use clientBuilder.
        return Rx2AndroidNetworking.get(ApiEndPoint.ENDPOINT_PRESTASI)
            .setOkHttpClient(loggingClientBuilder())
            .addHeaders("Content-Type", "application/json")
            .setPriority(Priority.HIGH)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<ResponsePrestasiModel>>() {})
    }

    /**
     * Uploads one image as the multipart part "file", with Accept asking for a JSON reply that is
     * parsed as ImageUploadModel.
     */
    override fun uploadImagetoPdf(image: File): Observable<ResultModel<ImageUploadModel>> {
        return Rx2AndroidNetworking.upload(ApiEndPoint.ENDPOINT_UPLOAD_IMAGE_PDF)
            .setOkHttpClient(clientBuilder())
            .addMultipartFile("file", image)
            .addHeaders("Accept", "application/json")
            .setPriority(Priority.HIGH)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<ImageUploadModel>>() {})
    }

    /**
     * Posts the email as a form field to the forgot-password endpoint. No OkHttp client is set, so
     * the library's default client sends it without a bearer header, and the payload type is left
     * as a wildcard.
     */
    override fun lupasPasswordApiCall(email: String) : Observable<ResultModel<*>> {
        return Rx2AndroidNetworking.post(ApiEndPoint.ENDPOINT_FORGOT_PASS)
            .addBodyParameter("email", email)
            .addHeaders("Accept", "application/json")
            .build()
            .getParseObservable(object : TypeToken<ResultModel<*>>() {})
    }

    /**
     * Uses the default client, so no Authorization header is sent; the body parses straight into
     * PrivacyPolicyModel, not wrapped in ResultModel.
     */
    override fun privacyIndonesiaApiCall(): Observable<PrivacyPolicyModel> {
        return Rx2AndroidNetworking.get(ApiEndPoint.ENDPOINT_PRIVACY_ID)
            .setPriority(Priority.MEDIUM)
            .build()
            .getParseObservable(object : TypeToken<PrivacyPolicyModel>() {})
    }

    /**
     * Same as privacyIndonesiaApiCall, but for ENDPOINT_PRIVACY_EN.
     */
    override fun privacyEnglishApiCall(): Observable<PrivacyPolicyModel> {
        return Rx2AndroidNetworking.get(ApiEndPoint.ENDPOINT_PRIVACY_EN)
            .setPriority(Priority.MEDIUM)
            .build()
            .getParseObservable(object : TypeToken<PrivacyPolicyModel>() {})
    }

    /**
     * addBodyParameter(request) turns the UserModel's fields into form fields; clientBuilder adds
     * the bearer header.
     */
    override fun updatePasswordApiCall(request: UserModel) : Observable<ResultModel<*>> {
        return Rx2AndroidNetworking.post(ApiEndPoint.ENDPOINT_UPDATE_PASS)
            .addBodyParameter(request)
            .setOkHttpClient(clientBuilder())
            .addHeaders("Content-Type", "application/json")
            .build()
            .getParseObservable(object : TypeToken<ResultModel<*>>() {})
    }

    /**
     * Uploads bukti_fc_rekening as a part of the same name, with rek, nama and kode_bank as the
     * multipart parameters no_rekening, atas_nama and kode_bank; changing a part name changes what
     * the server receives.
     */
    override fun saveLaporanRekeningApiCall(
        bukti_fc_rekening: File?,
        rek: String,
        nama: String,
        kode_bank: String
    ): Observable<ResultModel<*>> {
        return Rx2AndroidNetworking.upload(ApiEndPoint.ENDPOINT_STORE_REKENING)
            .setOkHttpClient(clientBuilder())
            .addMultipartFile("bukti_fc_rekening", bukti_fc_rekening)
            .addMultipartParameter("no_rekening", rek)
            .addMultipartParameter("atas_nama", nama)
            .addMultipartParameter("kode_bank", kode_bank)
            .setPriority(Priority.HIGH)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<*>>() {})

    }

    /**
     * Reads the stored rekening data, parsed as RekContainModel.
     */
    override fun laporanLaporanRekeningAPiCall(): Observable<ResultModel<RekContainModel>> {
        return Rx2AndroidNetworking.get(ApiEndPoint.ENDPOINT_LAPORAN_REKENING)
            .setOkHttpClient(clientBuilder())
            .setPriority(Priority.MEDIUM)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<RekContainModel>>() {})
    }

    /**
     * A DELETE with no id, path parameter or body: the request carries nothing but the bearer
     * header, so it names no particular record.
     */
    override fun deleteTugasBelajarApiCall(): Observable<ResultModel<*>> {
        return Rx2AndroidNetworking.delete(ApiEndPoint.ENDPOINT_DELETE_TUGAS_BELAJAR)
            .setOkHttpClient(clientBuilder())
            .setPriority(Priority.MEDIUM)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<*>>() {})
    }

    /**
     * Reads the stored tugas belajar data, parsed as TugasBelajarModel.
     */
    override fun laporanTugasBelajarApiCall(): Observable<ResultModel<TugasBelajarModel>> {
        return Rx2AndroidNetworking.get(ApiEndPoint.ENDPOINT_TUGAS_BELAJAR)
            .setOkHttpClient(clientBuilder())
            .setPriority(Priority.MEDIUM)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<TugasBelajarModel>>() {})
    }

    /**
     * Saves the tugas belajar data, choosing the body by whether tugas has entries.
     */
    override fun saveLaporanTugasBelajarApiCall(
        file_tugas_belajar: File?,
        tugas: JSONArray,
        deskripsi: String
    ): Observable<ResultModel<*>> {
        val res = when{
            // One or more entries in tugas go as JSON text in the url-encoded field
            // "tugas_belajar_foto", and file_tugas_belajar is ignored even if it is not null.
            tugas.length() > 0 -> {
                Rx2AndroidNetworking.post(ApiEndPoint.ENDPOINT_STORE_TUGAS_BELAJAR)
                    .setOkHttpClient(clientBuilder())
                    .addBodyParameter("tugas_belajar_foto", tugas.toString())
                    .addBodyParameter("deskripsi", deskripsi)
                    .setPriority(Priority.HIGH)
                    .build()
            }
            else -> {
                // An empty tugas array sends file_tugas_belajar as a multipart part of the same
                // name, together with the deskripsi.
                Rx2AndroidNetworking.upload(ApiEndPoint.ENDPOINT_STORE_TUGAS_BELAJAR)
                    .setOkHttpClient(clientBuilder())
                    .addMultipartFile("file_tugas_belajar", file_tugas_belajar)
                    .addMultipartParameter("deskripsi", deskripsi)
                    .setPriority(Priority.HIGH)
                    .build()
            }
        }
        return res.getParseObservable(object : TypeToken<ResultModel<*>>() {})
    }

    /**
     * A single path with no branching: the skripsi file goes as the part "skripsi" plus deskripsi,
     * and the reply is parsed as SkripsiModel.
     */
    override fun saveLaporanSkripsiApiCall(
        skripsi: File?,
        deskripsi: String
    ): Observable<ResultModel<SkripsiModel>> {
        return Rx2AndroidNetworking.upload(ApiEndPoint.ENDPOINT_STORE_SKRIPSI)
            .setOkHttpClient(clientBuilder())
            .addMultipartFile("skripsi", skripsi)
            .addMultipartParameter("deskripsi", deskripsi)
            .setPriority(Priority.HIGH)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<SkripsiModel>>() {})
    }

    /**
     * Like deleteTugasBelajarApiCall, a DELETE with no body that carries only the bearer header.
     */
    override fun deleteSkripsiApiCall(): Observable<ResultModel<*>> {
        return Rx2AndroidNetworking.delete(ApiEndPoint.ENDPOINT_DELETE_SKRIPSI)
            .setOkHttpClient(clientBuilder())
            .setPriority(Priority.MEDIUM)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<*>>() {})

    }

    /**
     * Reads the stored skripsi data, parsed as SkripsiModel.
     */
    override fun laporanSkripsiApiCall(): Observable<ResultModel<SkripsiModel>> {
        return Rx2AndroidNetworking.get(ApiEndPoint.ENDPOINT_LAPORAN_SKRIPSI)
            .setOkHttpClient(clientBuilder())
            .setPriority(Priority.MEDIUM)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<SkripsiModel>>() {})
    }

    /**
     * Each of the two documents is sent either as its JSON photo list or as a file, giving four
     * combinations, and every branch is multipart even when no file is attached.
     * JSONArray.length() is never negative, so the "<= 0" tests mean an empty array.
     */
    override fun saveLaporanIjazahApiCall(
        ijazah: File?,
        transkrip: File?,
        deskripsi: String,
        ijazahJson: JSONArray,
        transkripJson: JSONArray
    ): Observable<ResultModel<IjazahModel>> {
        // Documents already uploaded as photos are sent as JSON, the rest as files
        val res = when {
            // Both lists are filled, so only the "ijazah_foto" and "transkrip_foto" JSON strings
            // go, and both File arguments are ignored.
            ijazahJson.length() > 0 && transkripJson.length() > 0 -> {
                Rx2AndroidNetworking.upload(ApiEndPoint.ENDPOINT_STORE_IJAZAH)
                    .setOkHttpClient(clientBuilder())
                    .addMultipartParameter("ijazah_foto", ijazahJson.toString())
                    .addMultipartParameter("transkrip_foto", transkripJson.toString())
                    .addMultipartParameter("deskripsi", deskripsi)
                    .setPriority(Priority.HIGH)
                    .build()
            }
            // ijazahJson is filled and transkripJson is empty, so transkrip is uploaded as the
            // part "transkrip".
            ijazahJson.length() > 0 && transkripJson.length() <= 0 -> {
                Rx2AndroidNetworking.upload(ApiEndPoint.ENDPOINT_STORE_IJAZAH)
                    .setOkHttpClient(clientBuilder())
                    .addMultipartFile("transkrip", transkrip)
                    .addMultipartParameter("ijazah_foto", ijazahJson.toString())
                    .addMultipartParameter("deskripsi", deskripsi)
                    .setPriority(Priority.HIGH)
                    .build()
            }
            // Only transkripJson is filled; the ijazah file goes under the part name "ijazah_skl",
            // not "ijazah".
            ijazahJson.length() <= 0 && transkripJson.length() > 0 -> {
                Rx2AndroidNetworking.upload(ApiEndPoint.ENDPOINT_STORE_IJAZAH)
                    .setOkHttpClient(clientBuilder())
                    .addMultipartFile("ijazah_skl", ijazah)
                    .addMultipartParameter("transkrip_foto", transkripJson.toString())
                    .addMultipartParameter("deskripsi", deskripsi)
                    .setPriority(Priority.HIGH)
                    .build()
            }
            else -> {
                // Both arrays are empty: for lengths 0 and 0 all three earlier tests fail, and
                // both files are uploaded.
                Rx2AndroidNetworking.upload(ApiEndPoint.ENDPOINT_STORE_IJAZAH)
                    .setOkHttpClient(clientBuilder())
                    .addMultipartFile("transkrip", transkrip)
                    .addMultipartFile("ijazah_skl", ijazah)
                    .addMultipartParameter("deskripsi", deskripsi)
                    .setPriority(Priority.HIGH)
                    .build()
            }
        }

        return res.getParseObservable(object : TypeToken<ResultModel<IjazahModel>>() {})
    }

    override fun deleteIjazahApiCall(): Observable<ResultModel<*>> {
        return Rx2AndroidNetworking.delete(ApiEndPoint.ENDPOINT_DELETE_IJAZAH)
            .setOkHttpClient(clientBuilder())
            .setPriority(Priority.MEDIUM)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<*>>() {})

    }

    override fun laporanIjazahApiCall(): Observable<ResultModel<IjazahModel>> {
        return Rx2AndroidNetworking.get(ApiEndPoint.ENDPOINT_LAPORAN_IJAZAH)
            .setOkHttpClient(clientBuilder())
            .setPriority(Priority.MEDIUM)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<IjazahModel>>() {})
    }

    /**
     * The File overload sends bukti as the multipart part "bukti". sems and dana are sent as
     * decimal text: sems 3 and dana 2500000 become "3" and "2500000". dana is a Long, so values
     * above Int.MAX_VALUE pass through intact.
     */
    override fun saveLaporanDanaApiCall(
        sems: Int,
        dana: Long,
        bukti: File?,
        tanggal_bayar: String,
        catatan_bayar: String
    ): Observable<ResultModel<ScholarshipPerSemesterModel>> {
        return  Rx2AndroidNetworking.upload(ApiEndPoint.ENDPOINT_STORE_SCHOLARSHIP)
            .addHeaders(mutableMapOf("Content-Type" to "application/json"))
            .setOkHttpClient(clientBuilder())
            .addMultipartFile("bukti", bukti)
            .addMultipartParameter("semester", sems.toString())
            .addMultipartParameter("dana", dana.toString())
            .addMultipartParameter("tanggal_bayar", tanggal_bayar)
            .addMultipartParameter("catatan_bayar", catatan_bayar)
            .setPriority(Priority.HIGH)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<ScholarshipPerSemesterModel>>() {})

    }

    /**
     * The JSONArray overload sends the same fields url-encoded, with the list as JSON text in
     * "bukti_foto". Kotlin's toString on a null reference gives the text "null", and that text is
     * what goes out when bukti is null. A bare null argument is ambiguous between the two
     * overloads, so callers must pass a typed value.
     */
    override fun saveLaporanDanaApiCall(
        sems: Int,
        dana: Long,
        bukti: JSONArray?,
        tanggal_bayar: String,
        catatan_bayar: String
    ): Observable<ResultModel<ScholarshipPerSemesterModel>> {
        return  Rx2AndroidNetworking.post(ApiEndPoint.ENDPOINT_STORE_SCHOLARSHIP)
            .addHeaders(mutableMapOf("Content-Type" to "application/json"))
            .setOkHttpClient(clientBuilder())
            .addBodyParameter("bukti_foto", bukti.toString())
            .addBodyParameter("semester", sems.toString())
            .addBodyParameter("dana", dana.toString())
            .addBodyParameter("tanggal_bayar", tanggal_bayar)
            .addBodyParameter("catatan_bayar", catatan_bayar)
            .setPriority(Priority.HIGH)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<ScholarshipPerSemesterModel>>() {})

    }

    /**
     * Reads one semester's scholarship data; sems fills the "semester" path parameter as decimal
     * text.
     */
    override fun scholarPerSemesterApiCall(sems: Int): Observable<ResultModel<ScholarshipPerSemesterModel>> {
        return Rx2AndroidNetworking.get(ApiEndPoint.ENDPOINT_SCHOLARSHIP_PER_SEMESTER)
            .setOkHttpClient(clientBuilder())
            .addPathParameter("semester", sems.toString())
            .setPriority(Priority.MEDIUM)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<ScholarshipPerSemesterModel>>() {})

    }

    /**
     * The overload for photos that are already stored: khs_foto goes as JSON text together with
     * semester, ipk and kendala, all url-encoded, through loggingClientBuilder.
     */
    override fun saveLaporanAkademikApiCall(
        sems: Int,
        khs_foto: JSONArray,
        ipk: String,
        kendala: String
    ): Observable<ResultModel<StudyPerSemesterModel>> {
        return  Rx2AndroidNetworking.post(ApiEndPoint.ENDPOINT_STORE_STUDY)
            .setOkHttpClient(loggingClientBuilder())
            .addBodyParameter("khs_foto", khs_foto.toString())
            .addBodyParameter("semester", sems.toString())
            .addBodyParameter("ipk", ipk)
            .addBodyParameter("kendala", kendala)
            .setPriority(Priority.HIGH)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<StudyPerSemesterModel>>() {})

    }

    /**
     * The File overload uploads khs as the part "khs" with the same three text fields, and uses
     * clientBuilder rather than the logging client.
     */
    override fun saveLaporanAkademikApiCall(
        sems: Int,
        ipk: String,
        kendala: String,
        khs: File?
    ): Observable<ResultModel<StudyPerSemesterModel>> {
        return Rx2AndroidNetworking.upload(ApiEndPoint.ENDPOINT_STORE_STUDY)
            .setOkHttpClient(clientBuilder())
            .addMultipartFile("khs", khs)
            .addMultipartParameter("semester", sems.toString())
            .addMultipartParameter("ipk", ipk)
            .addMultipartParameter("kendala", kendala)
            .setPriority(Priority.HIGH)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<StudyPerSemesterModel>>() {})

    }

    /**
     * Reads one semester's study data, with sems filling the "semester" path parameter.
     */
    override fun studyPerSemesterApiCall(sems: Int): Observable<ResultModel<StudyPerSemesterModel>> {
        return Rx2AndroidNetworking.get(ApiEndPoint.ENDPOINT_STUDY_PER_SEMESTER)
            .setOkHttpClient(clientBuilder())
            .addPathParameter("semester", sems.toString())
            .setPriority(Priority.MEDIUM)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<StudyPerSemesterModel>>() {})
    }

    /**
     * A DELETE of one semester's scholarship entry, selected only by the "semester" path
     * parameter.
     */
    override fun deleteScholarApiCall(sems: Int): Observable<ResultModel<*>> {
        return Rx2AndroidNetworking.delete(ApiEndPoint.ENDPOINT_DELETE_SCHOLARSHIP)
            .setOkHttpClient(clientBuilder())
            .addPathParameter("semester", sems.toString())
            .setPriority(Priority.MEDIUM)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<*>>() {})

    }

    /**
     * A DELETE of one semester's study entry, selected by the "semester" path parameter.
     */
    override fun deleteStudyApiCall(sems: Int): Observable<ResultModel<*>> {
        return Rx2AndroidNetworking.delete(ApiEndPoint.ENDPOINT_DELETE_STUDY)
            .setOkHttpClient(loggingClientBuilder())
            .addPathParameter("semester", sems.toString())
            .setPriority(Priority.MEDIUM)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<*>>() {})

    }

    /**
     * Reads the semester list, parsed as ListSemesterModel.
     */
    override fun listSemesterApiCall(): Observable<ResultModel<ListSemesterModel>> {
        return Rx2AndroidNetworking.get(ApiEndPoint.ENDPOINT_LIST_SEMESTER)
            .setOkHttpClient(clientBuilder())
            .setPriority(Priority.MEDIUM)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<ListSemesterModel>>() {})

    }

    /**
     * No user id is passed; the only thing that goes with this GET is the bearer header.
     */
    override fun profileApiCall(): Observable<ResultModel<UserModel>> {
        return Rx2AndroidNetworking.get(ApiEndPoint.ENDPOINT_PROFILE)
            .setOkHttpClient(clientBuilder())
            .setPriority(Priority.MEDIUM)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<UserModel>>() {})

    }

    /**
     * Reads dashboard data, parsed as TahapModel.
     */
    override fun dashboardApiCall(): Observable<ResultModel<TahapModel>> {
        return Rx2AndroidNetworking.get(ApiEndPoint.ENDPOINT_DASHBOARD)
            .setOkHttpClient(clientBuilder())
            .setPriority(Priority.MEDIUM)
            .build()
            .getParseObservable(object : TypeToken<ResultModel<TahapModel>>() {})
    }

    /**
     * Unlike the other calls, this one parses with getObjectObservable and the raw ResultModel
     * class, so no payload type is given to the parser.
     */
    override fun logoutApiCall(): Observable<ResultModel<*>> {
        return Rx2AndroidNetworking.get(ApiEndPoint.ENDPOINT_LOGOUT)
            .addHeaders(mutableMapOf("Content-Type" to "application/json"))
            .setOkHttpClient(clientBuilder())
            .setPriority(Priority.MEDIUM)
            .build()
            .getObjectObservable(ResultModel::class.java)
    }

    /**
     * Posts the LoginModel's fields as form fields and parses the reply into a LoginModel too. The
     * default client is used, so no bearer header from the stored preferences is attached.
     */
    override fun loginApiCall(request: LoginModel): Observable<LoginModel> {
        return Rx2AndroidNetworking.post(ApiEndPoint.ENDPOINT_LOGIN)
            .addBodyParameter(request)
            .build()
            .getObjectObservable(LoginModel::class.java)
    }

    // Adds the stored bearer token to every request
    private fun clientBuilder() : OkHttpClient{
        // Builds a new OkHttpClient on every call, with a 30 second write timeout; the connect and
        // read timeouts keep OkHttp's defaults.
        return OkHttpClient.Builder()
            .addInterceptor(object : Interceptor {
                // Runs for each request the client sends, so the token is read at send time, not
                // when the client is built.
                override fun intercept(chain: Interceptor.Chain): Response {
                    val original = chain.request()
                    // When no token is stored, or there are no preferences to read it from, the
                    // header becomes "Bearer no_user". The server then rejects the call instead of
                    // the request going out with no header at all.
                    val request = original.newBuilder()
                        .addHeader("Authorization", "Bearer " + (sharedPreferences?.getString("token", "no_user") ?: "no_user"))
                        .build()
                    // proceed forwards the rebuilt request that carries the header; passing
                    // original instead would drop it.
                    return chain.proceed(request)
                }
            })
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Adds the same bearer header as clientBuilder, plus full logging; it sets no write timeout,
     * so OkHttp's default applies.
     */
    private fun loggingClientBuilder() : OkHttpClient{
        val loggingInterceptor = HttpLoggingInterceptor()
        // BODY logs headers and whole bodies, form fields and multipart contents included.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        // The logging interceptor is added first, so it sees each request before the Authorization
        // header is added, and its request log omits that header.
        return OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .addInterceptor(object : Interceptor {
                // As in clientBuilder, the token is read each time a request goes through the
                // chain.
                override fun intercept(chain: Interceptor.Chain): Response {
                    val original = chain.request()
                    // addHeader appends rather than replaces, so a request that already had an
                    // Authorization header would carry two.
                    val request = original.newBuilder()
                        .addHeader("Authorization", "Bearer " + (sharedPreferences?.getString("token", "no_user") ?: "no_user"))
                        .build()
                    // Hands the request with the added header on down the chain.
                    return chain.proceed(request)
                }
            })
            .build()
    }
}
