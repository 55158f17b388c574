/*
 * Wraps each ApiHelper call in one RxJava pattern so that screens get their answers through
 * NetworkCallback objects. Each public method asks apiHelper for an Observable and picks the
 * consumer pair written for that call. It hands both to the private execute extension, which
 * subscribes and files the Disposable in the shared disposables. The akademik and dana saves
 * switch between two helper overloads on isFile. The ijazah, tugas belajar and prestasi saves pass
 * their file and JSON or model data to a single call.
 */
package com.pelbelor.bu.report.network

import android.app.Application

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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.json.JSONArray

import java.io.File

/**
 * What the screens call. Each request runs on the io scheduler, and its success or error consumer
 * hands the answer to the callback on the main thread.
 */
class ApiNetwork(application: Application) {
    /**
     * Each ApiNetwork creates its own AppApiHelper from the Application it receives; the rest of
     * the class sees it only through the ApiHelper interface.
     */
    private val apiHelper: ApiHelper = AppApiHelper(application)
    /**
     * Holds the Disposable of every subscription made through execute, giving one handle to
     * dispose of them all together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Extension on a nullable Observable: the safe calls mean that if apiHelper returns null,
     * nothing is subscribed and neither consumer runs, so the callback never hears back. Giving
     * subscribe an onError consumer keeps a failed request from reaching RxJava's global error
     * handler as an unhandled error.
     */
    private fun <T> Observable<T>?.execute(onSuccess: Consumer<in T>, onError: Consumer<in Throwable>) {
        // subscribeOn may sit anywhere in the chain, but everything after observeOn runs on the
        // main thread, so consumers placed there may touch views.
        this?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(onSuccess, onError)
            ?.let { disposables.add(it) }
    }

    fun doLoginRequest(request: LoginModel, callback: NetworkCallback.LoginCallback) {
        apiHelper.loginApiCall(request).execute(LoginSuccess(callback), LoginError(callback))
    }

    fun doLupaPasswordRequest(email: String, callback: NetworkCallback.ResultCallback) {
        apiHelper.lupasPasswordApiCall(email).execute(LupasPasswordSuccess(callback), LupasPasswordError(callback))
    }

    fun doUploadImageToPdf(file: File, callback: NetworkCallback.BaseResponseCallback<ImageUploadModel>) {
        apiHelper.uploadImagetoPdf(file)
            .execute(DoUploadImageToPdfSuccessConsumer(callback), DoUploadImageToPdfErrorConsumer(callback))
    }

    fun doLogoutRequest(callback: NetworkCallback.LogoutCallback) {
        apiHelper.logoutApiCall().execute(LogoutSuccess(callback), LogoutError(callback))
    }

    fun doProfileRequest(callback: NetworkCallback.BaseResponseCallback<UserModel>) {
        apiHelper.profileApiCall().execute(ProfileSuccess(callback), ProfileError(callback))
    }

    /**
     * Reuses ResultCallback, so success yields a ResultModel whose payload type the caller does
     * not know.
     */
    fun doUpdatePasswordRequest(request: UserModel, callback: NetworkCallback.ResultCallback) {
        apiHelper.updatePasswordApiCall(request)
            .execute(DoUpdatePasswordSuccessConsumer(callback), DoUpdatePasswordErrorConsumer(callback))
    }

    fun doDashboardRequest(callback: NetworkCallback.BaseResponseCallback<TahapModel>) {
        apiHelper.dashboardApiCall().execute(DashboardResponseConsumer(callback), DashboardErrorConsumer(callback))
    }

    /**
     * The in-projection lets a callback declared for a supertype of ListSemesterModel, for example
     * BaseResponseCallback<Any>, be passed here.
     */
    fun doListSemesterRequest(callback: NetworkCallback.BaseResponseCallback<in ListSemesterModel>) {
        apiHelper.listSemesterApiCall().execute(ListSemesterSuccess(callback), ListSemesterError(callback))
    }

    fun doGetLaporanRekeningRequest(callback: NetworkCallback.BaseResponseCallback<RekContainModel>) {
        apiHelper.laporanLaporanRekeningAPiCall()
            .execute(GetLaporanRekeningResponseConsumer(callback), GetLaporanRekeningErrorConsumer(callback))
    }

    /**
     * file may be null; the three text fields are always passed on, and how a null file is sent is
     * up to saveLaporanRekeningApiCall.
     */
    fun doSaveLaporanRekeningRequest(
        file: File?,
        rek: String,
        nama: String,
        kodeBank: String,
        callback: NetworkCallback.ResultCallback
    ) {
        apiHelper.saveLaporanRekeningApiCall(file, rek, nama, kodeBank)
            .execute(SaveLaporanRekeningSuccess(callback), SaveLaporanRekeningError(callback))
    }

    /**
     * semester is passed through unchanged; a ResultModel whose result is null means that semester
     * has no study report yet.
     */
    fun doGetStudyPerSemesterRequest(
        semester: Int,
        callback: NetworkCallback.BaseResponseCallback<ResultModel<StudyPerSemesterModel>>
    ) {
        apiHelper.studyPerSemesterApiCall(semester)
            .execute(StudyPerSemesterResponseConsumer(callback), StudyPerSemesterErrorConsumer(callback))
    }

    /**
     * isFile true sends the KHS file as multipart; false sends the uploaded photos in khsJson.
     */
    fun doSaveLaporanAkademikRequest(
        semester: Int,
        khsJson: JSONArray,
        ipk: String,
        kendala: String,
        khs: File?,
        isFile: Boolean,
        callback: NetworkCallback.BaseResponseCallback<ResultModel<StudyPerSemesterModel>>
    ) {
        // Exactly one helper overload runs. With isFile true, khsJson is ignored; with false, khs
        // is ignored even if it is set. Each branch has its own consumer pair.
        if (isFile) {
            apiHelper.saveLaporanAkademikApiCall(semester, ipk, kendala, khs)
                .execute(SaveLaporanAkademikSuccess(callback), SaveLaporanAkademikError(callback))
        } else {
            // The JSONArray argument selects this overload; its order, with khsJson before ipk,
            // differs from the file overload, where the file comes last.
            apiHelper.saveLaporanAkademikApiCall(semester, khsJson, ipk, kendala)
                .execute(SaveLaporanAkademikJsonSuccess(callback), SaveLaporanAkademikJsonError(callback))
        }
    }

    fun doDeleteStudyRequest(semester: Int, callback: NetworkCallback.ResultCallback) {
        apiHelper.deleteStudyApiCall(semester)
            .execute(DeleteStudyResponseConsumer(callback), DeleteStudyErrorConsumer(callback))
    }

    fun doGetScholarPerSemesterRequest(
        semester: Int,
        callback: NetworkCallback.BaseResponseCallback<ResultModel<ScholarshipPerSemesterModel>>
    ) {
        apiHelper.scholarPerSemesterApiCall(semester)
            .execute(ScholarPerSemesterResponseConsumer(callback), ScholarPerSemesterErrorConsumer(callback))
    }

    /**
     * isFile true sends the proof file as multipart; false sends the uploaded photos in buktiJson.
     */
    fun doSaveLaporanDanaRequest(
        semester: Int,
        dana: Long,
        bukti: File?,
        buktiJson: JSONArray,
        isFile: Boolean,
        tanggal: String,
        catatan: String,
        callback: NetworkCallback.BaseResponseCallback<ResultModel<ScholarshipPerSemesterModel>>
    ) {
        // dana is a Long here while ScholarshipPerSemesterModel keeps it as digit text, so callers
        // convert it first, e.g. "2500000" becomes 2500000L. isFile picks the overload as in the
        // akademik save.
        if (isFile) {
            apiHelper.saveLaporanDanaApiCall(semester, dana, bukti, tanggal, catatan)
                .execute(SaveLaporanDanaSuccess(callback), SaveLaporanDanaError(callback))
        } else {
            // The JSON overload puts buktiJson where the file would go; tanggal and catatan keep
            // the same positions in both overloads.
            apiHelper.saveLaporanDanaApiCall(semester, dana, buktiJson, tanggal, catatan)
                .execute(SaveLaporanDanaJsonSuccess(callback), SaveLaporanDanaJsonError(callback))
        }
    }

    fun doDeleteScholarshipRequest(semester: Int, callback: NetworkCallback.ResultCallback) {
        apiHelper.deleteScholarApiCall(semester)
            .execute(DeleteScholarshipResponseConsumer(callback), DeleteScholarshipErrorConsumer(callback))
    }

    /**
     * doSaveSkripsiRequest has the same in-projection, so one callback typed for a supertype of
     * ResultModel<SkripsiModel> can serve both the fetch and the save.
     */
    fun doGetLaporanSkripsiRequest(callback: NetworkCallback.BaseResponseCallback<in ResultModel<SkripsiModel>>) {
        apiHelper.laporanSkripsiApiCall()
            .execute(GetLaporanSkripsiResponseConsumer(callback), GetLaporanSkripsiErrorConsumer(callback))
    }

    fun doSaveSkripsiRequest(
        file: File?,
        deskripsi: String,
        callback: NetworkCallback.BaseResponseCallback<in ResultModel<SkripsiModel>>
    ) {
        apiHelper.saveLaporanSkripsiApiCall(file, deskripsi).execute(SaveSkripsiSuccess(callback), SaveSkripsiError(callback))
    }

    fun doDeleteSkripsiRequest(callback: NetworkCallback.ResultCallback) {
        apiHelper.deleteSkripsiApiCall()
            .execute(DeleteSkripsiResponseConsumer(callback), DeleteSkripsiErrorConsumer(callback))
    }

    fun doGetLaporanIjazahRequest(callback: NetworkCallback.BaseResponseCallback<ResultModel<IjazahModel>>) {
        apiHelper.laporanIjazahApiCall()
            .execute(GetLaporanIjazahResponseConsumer(callback), GetLaporanIjazahErrorConsumer(callback))
    }

    fun doSaveLaporanIjazahRequest(
        ijazah: File?,
        transkrip: File?,
        deskripsi: String,
        ijazahJson: JSONArray,
        transkripJson: JSONArray,
        callback: NetworkCallback.BaseResponseCallback<ResultModel<IjazahModel>>
    ) {
        // There is no isFile switch here: both files, either of which may be null, and both JSON
        // arrays go to one helper call, which decides what to send.
        apiHelper.saveLaporanIjazahApiCall(ijazah, transkrip, deskripsi, ijazahJson, transkripJson)
            .execute(SaveLaporanIjazahSuccess(callback), SaveLaporanIjazahError(callback))
    }

    fun doDeleteIjazahRequest(callback: NetworkCallback.ResultCallback) {
        apiHelper.deleteIjazahApiCall()
            .execute(DeleteIjazahResponseConsumer(callback), DeleteIjazahErrorConsumer(callback))
    }

    fun doGetTugasBelajarRequest(callback: NetworkCallback.BaseResponseCallback<ResultModel<TugasBelajarModel>>) {
        apiHelper.laporanTugasBelajarApiCall().execute(GetTugasBelajarSuccess(callback), GetTugasBelajarError(callback))
    }

    fun doSaveTugasBelajarRequest(
        file: File?,
        tugasJson: JSONArray,
        deskripsi: String,
        callback: NetworkCallback.ResultCallback
    ) {
        apiHelper.saveLaporanTugasBelajarApiCall(file, tugasJson, deskripsi)
            .execute(SaveTugasBelajarSuccess(callback), DoSaveTugasBelajarErrorConsumer(callback))
    }

    fun doDeleteTugasBelajarRequest(callback: NetworkCallback.ResultCallback) {
        apiHelper.deleteTugasBelajarApiCall()
            .execute(DeleteTugasBelajarResponseConsumer(callback), DeleteTugasBelajarErrorConsumer(callback))
    }

    fun doGetPrestasi(callback: NetworkCallback.BaseResponseCallback<ResponsePrestasiModel>) {
        apiHelper.getAllPrestasi().execute(GetPrestasiResponseConsumer(callback), GetPrestasiErrorConsumer(callback))
    }

    fun doDeletePrestasi(id: String, callback: NetworkCallback.BaseResponseCallback<ResponseSavePrestasiModel>) {
        // The delete reply reuses ResponseSavePrestasiModel, so its message is its only content.
        apiHelper.deletePrestasi(id)
            .execute(DeletePrestasiResponseConsumer(callback), DeletePrestasiErrorConsumer(callback))
    }

    fun doSavePrestasi(
        file: File?,
        data: PostPrestasiModel,
        callback: NetworkCallback.BaseResponseCallback<ResponseSavePrestasiModel>
    ) {
        // file may be null; per PostPrestasiModel, a non-empty sertifikat_foto carries the
        // certificate instead of a file.
        apiHelper.savePrestasi(file, data).execute(SavePrestasiSuccess(callback), SavePrestasiError(callback))
    }

    fun doUpdatePrestasi(
        file: File?,
        data: PostPrestasiModel,
        id: String,
        callback: NetworkCallback.BaseResponseCallback<ResponseUpdatePrestasiModel>
    ) {
        apiHelper.updatePrestasi(file, data, id)
            .execute(DoUpdatePrestasiSuccessConsumer(callback), DoUpdatePrestasiErrorConsumer(callback))
    }

    fun doGetPrivacyIndonesiaRequest(callback: NetworkCallback.BaseResponseCallback<PrivacyPolicyModel>) {
        // The Indonesian and English policies are fetched by separate calls with separate
        // consumers, so one page can fail while the other loads.
        apiHelper.privacyIndonesiaApiCall()
            .execute(PrivacyIndonesiaResponseConsumer(callback), PrivacyIndonesiaErrorConsumer(callback))
    }

    fun doGetPrivacyEnglishRequest(callback: NetworkCallback.BaseResponseCallback<PrivacyPolicyModel>) {
        apiHelper.privacyEnglishApiCall()
            .execute(PrivacyEnglishResponseConsumer(callback), PrivacyEnglishErrorConsumer(callback))
    }
}
