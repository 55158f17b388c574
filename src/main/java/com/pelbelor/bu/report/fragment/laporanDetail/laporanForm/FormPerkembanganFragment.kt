/*
 * Edits one semester's study progress report: it loads any saved report for the semester given in
 * the arguments, lets the user attach a KHS and saves the form through mApiNetwork. A KHS can be
 * gallery images uploaded at once into khsJson, camera photos returned as a JSON string, or a PDF
 * whose Uri is kept in studyPerSemesterModel.khsUri. onActivityResult writes khsJson and
 * studyPerSemesterModel, the load callback sets exist and khs, and the save click reads all of
 * them to choose a branch. The save call passes false when khsJson has entries and true when it
 * has none. After a successful save the form pops itself off the back stack.
 */
package com.pelbelor.bu.report.fragment.laporanDetail.laporanForm

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.androidnetworking.error.ANError
import com.esafirm.imagepicker.features.ImagePicker
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.base.BaseFragment
import com.pelbelor.bu.report.filepicker.PdfConstant
import com.pelbelor.bu.report.filepicker.PdfPickerActivity
import com.pelbelor.bu.report.filepicker.camera.CameraPickerActivity
import com.pelbelor.bu.report.fragment.HostFragment
import com.pelbelor.bu.report.fragment.laporanDetail.LaporanDetailActivity
import com.pelbelor.bu.report.helper.Helpers
import com.pelbelor.bu.report.helper.Utils
import com.pelbelor.bu.report.model.PdfFilePickerModel
import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.model.StudyPerSemesterModel
import com.pelbelor.bu.report.network.NetworkCallback
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray

class FormPerkembanganFragment : BaseFragment() {
    private lateinit var etIP: EditText
    private lateinit var etKendala: EditText
    private lateinit var btnKhs: Button
    private lateinit var tvTitle: TextView
    private lateinit var btnSimpan: Button
    private lateinit var tvFile: TextView
    private lateinit var utils: Utils
    /**
     * Uploaded image entries for the KHS. A non-empty array picks the save call with flag false.
     * It is reset to empty on every PDF pick and at the start of every image upload.
     */
    var khsJson: JSONArray = JSONArray()

    /**
     * Shared between the load callback, the pickers and the save click. exist chooses between the
     * new-report and existing-report checks, khs holds the server's value and khsUri holds a
     * picked PDF.
     */
    val studyPerSemesterModel = StudyPerSemesterModel()

    companion object {
        // onActivityResult tests this code before ImagePicker.shouldHandle and the camera code
        // 2001. It must stay distinct from both, or their results would be read as a PDF pick.
        var REQUEST_CHOOSER = 1234
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (parentFragment as HostFragment).setId_fragment(0, 0)
        // Asks the activity to rebuild its options menu for this screen.
        activity?.invalidateOptionsMenu()

        return inflater.inflate(R.layout.form_perkembangan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The progress indicator is cleared by either load callback below.
        showProgress(true)

        // context!! throws if the fragment is not attached when the view is created.
        utils = Utils(context!!)
        etIP = view.findViewById(R.id.edit_text_index)
        etKendala = view.findViewById(R.id.edit_text_kendala)
        btnKhs = view.findViewById(R.id.btn_khs)
        tvTitle = view.findViewById(R.id.textview_title)
        btnSimpan = view.findViewById(R.id.btn_simpan)
        tvFile = view.findViewById(R.id.textview_filename)

        // Bundle.getInt returns 0 for a missing key, so semester is null only when there are no
        // arguments at all.
        val semester = arguments?.getInt("semester")

        // "%1s" prints the value as text, so semester 3 gives "Laporan Perkembangan Studi Semester
        // 3", and null prints "null".
        tvTitle.setText(String.format("Laporan Perkembangan Studi Semester %1s", semester))


        // While focused, the kendala field keeps touch events from the scrolling parent
        etKendala.setOnTouchListener (
            fun(v: View, event: MotionEvent): Boolean {
                if (etKendala.hasFocus()) {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    when (event.action and MotionEvent.ACTION_MASK) {
                        // A scroll action hands interception back to the parent, so it can scroll
                        // again while the field keeps focus.
                        MotionEvent.ACTION_SCROLL -> {
                            v.parent.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch itself, for cursor
                // placement and selection.
                return false
            }
        )

        if (semester != null) {
            mApiNetwork.doGetStudyPerSemesterRequest(
                semester,
                object :
                    NetworkCallback.BaseResponseCallback<ResultModel<StudyPerSemesterModel>> {
                    override fun onSuccess(data: ResultModel<StudyPerSemesterModel>?) {
                        etIP.setText(data?.result?.ipk)
                        etKendala.setText(data?.result?.kendala)

                        // Any successful load marks the report as existing, even when result is
                        // null. The save click then uses the existing-report check, where the
                        // server khs counts as an attachment.
                        studyPerSemesterModel.exist = true
                        studyPerSemesterModel.khs = data?.result?.khs

                        if (studyPerSemesterModel.khs != null)
                            // The label shows the file name taken from the stored khs value, so
                            // the user sees what is already attached.
                            tvFile.setText(Utils.getFileName(studyPerSemesterModel.khs.toString()))

                        showProgress(false)
                    }

                    override fun onError(err: ANError?) {
                        err?.printStackTrace()

                        showProgress(false)
                        // The alert needs an attached activity, so it is skipped if the fragment
                        // has already been removed.
                        if (isAdded) Helpers.showErrorAlert(activity)
                    }
                })
        }

        btnKhs.setOnClickListener {

            Utils.showOptionFileDialog(
                activity as LaporanDetailActivity,
                fun (index) {
                    // Option 1 opens a multi-select gallery capped at 10 images, 2 opens the
                    // camera picker and 3 opens the PDF picker. Any other index does nothing.
                    when (index) {
                        1 -> {
                            // This result returns through ImagePicker.shouldHandle in
                            // onActivityResult, which uploads the images before khsJson is filled.
                            ImagePicker.create(this).multi().folderMode(true)
                                .limit(10).showCamera(false).start()
                        }
                        2 -> {
                            // 2001 is matched in the last branch of onActivityResult, which parses
                            // the "photos" extra.
                            startActivityForResult(Intent(context, CameraPickerActivity::class.java), 2001)
                        }
                        3 -> {
                            val intent = Intent(context, PdfPickerActivity::class.java)

                            intent.putExtra(PdfConstant.TITLE, "KHS")
                            startActivityForResult(
                                intent,
                                REQUEST_CHOOSER
                            )
                        }
                    }
                }
            )
        }

        btnSimpan.setOnClickListener {
            // Both text fields must be filled; otherwise the generic empty-data alert at the
            // bottom is shown.
            if (etIP.text.toString().isNotEmpty() && etKendala.text.toString().isNotEmpty()) {
                // The IPK field must parse as a number. 4 is allowed, so 4.0 passes and 4.01 is
                // rejected, and so is text that is no number, such as "3,5".
                if ((etIP.text.toString().toDoubleOrNull() ?: Double.NaN) <= 4) {
                    // A new report must carry a KHS: uploaded image entries or a khsUri from the PDF
                    // picker. Without either only a generic error is shown.
                    if (!studyPerSemesterModel.exist) {
                        if (khsJson.length() > 0 || (studyPerSemesterModel.khsUri != null && studyPerSemesterModel.khsUri.toString().isNotEmpty())) {
                            showProgress(true)
                            // Images take precedence over a PDF. With entries in khsJson the call
                            // carries the array and flag false, and still passes whatever
                            // Utils.getFile makes of khsUri.
                            if(khsJson.length()>0){
                                // semester!! throws if the fragment was started without arguments,
                                // because semester is then null.
                                mApiNetwork.doSaveLaporanAkademikRequest(
                                    semester!!,
                                    khsJson,
                                    etIP.text.toString(),
                                    etKendala.text.toString(),
                                    Utils.getFile(
                                        context,
                                        studyPerSemesterModel.khsUri
                                    ),
                                    false,
                                    object :
                                        NetworkCallback.BaseResponseCallback<ResultModel<StudyPerSemesterModel>> {
                                        override fun onSuccess(data: ResultModel<StudyPerSemesterModel>?) {
                                            // Nothing is left to show once the user has left the form.
                                            if (!isAdded) return
                                            Toast.makeText(
                                                context,
                                                data?.message ?: "Success",
                                                Toast.LENGTH_LONG
                                            ).show()
                                            try {
                                                // The pop only happens when a back stack entry
                                                // exists. It is queued with runOnCommit on an empty
                                                // transaction, so it runs after that commit
                                                // executes.
                                                if (fragmentManager?.backStackEntryCount!! > 0) {
                                                    fragmentManager?.beginTransaction()
                                                        ?.runOnCommit {
                                                            fragmentManager?.popBackStack()
                                                        }
                                                        ?.commit()
                                                }
                                            } catch (ex: IllegalStateException) {
                                                // An IllegalStateException from the commit is only
                                                // logged. The progress indicator is still cleared
                                                // below and the form stays open.
                                                ex.printStackTrace()
                                            }
                                            showProgress(false)
                                        }

                                        override fun onError(err: ANError?) {
                                            if (isAdded) Helpers.showErrorAlert(activity)
                                            showProgress(false)
                                        }
                                    })

                            }else{
                                // Reached only when a PDF Uri is set and khsJson is empty. The
                                // file is asserted non-null here, so a null result from
                                // Utils.getFile throws before the request is sent.
                                mApiNetwork.doSaveLaporanAkademikRequest(
                                    semester!!,
                                    khsJson,
                                    etIP.text.toString(),
                                    etKendala.text.toString(),
                                    Utils.getFile(
                                        context,
                                        studyPerSemesterModel.khsUri
                                    )!!,
                                    true,
                                    object :
                                        NetworkCallback.BaseResponseCallback<ResultModel<StudyPerSemesterModel>> {
                                        override fun onSuccess(data: ResultModel<StudyPerSemesterModel>?) {
                                            if (!isAdded) return
                                            Toast.makeText(
                                                context,
                                                data?.message ?: "Success",
                                                Toast.LENGTH_LONG
                                            ).show()
                                            try {
                                                if (fragmentManager?.backStackEntryCount!! > 0) {
                                                    fragmentManager?.beginTransaction()
                                                        ?.runOnCommit {
                                                            fragmentManager?.popBackStack()
                                                        }
                                                        ?.commit()
                                                }
                                            } catch (ex: IllegalStateException) {
                                                ex.printStackTrace()
                                            }
                                            showProgress(false)
                                        }

                                        override fun onError(err: ANError?) {
                                            if (isAdded) Helpers.showErrorAlert(activity)
                                            showProgress(false)
                                        }
                                    })
                            }

                        } else {
                            // Without an image or a PDF a new report is not sent, and only the
                            // generic error alert is shown.
                            Helpers.showErrorAlert(activity)
                        }
                    } else {
                        // khsUri is not checked here. A PDF pick still passes, because
                        // onActivityResult sets khs to "" for an existing report. For example,
                        // exist true, khs null, then a PDF is picked: khs becomes "", so the save
                        // proceeds.
                        if (studyPerSemesterModel.khs == null && khsJson.length() <= 0) {
                            Helpers.showErrorAlertCustom(
                                activity,
                                "Silahkan Sertakan File KHS Terlebih Dahulu"
                            )
                        } else {
                            showProgress(true)
                            // The same split as for a new report: new image entries go with flag
                            // false, otherwise flag true.
                            if(khsJson.length()>0){
                                mApiNetwork.doSaveLaporanAkademikRequest(
                                    semester!!,
                                    khsJson,
                                    etIP.text.toString(),
                                    etKendala.text.toString(),
                                    Utils.getFile(
                                        context,
                                        studyPerSemesterModel.khsUri
                                    ),
                                    false,
                                    object :
                                        NetworkCallback.BaseResponseCallback<ResultModel<StudyPerSemesterModel>> {
                                        override fun onSuccess(data: ResultModel<StudyPerSemesterModel>?) {
                                            if (!isAdded) return
                                            // Log.wtf only logs the server message. The toast
                                            // below may get a null message, since there is no
                                            // "Success" fallback on this path.
                                            Log.wtf("STUDY", data?.message)
                                            Toast.makeText(context, data?.message, Toast.LENGTH_LONG)
                                                .show()
                                            try {
                                                if (fragmentManager?.backStackEntryCount!! > 0) {
                                                    fragmentManager?.beginTransaction()
                                                        ?.runOnCommit {
                                                            fragmentManager?.popBackStack()
                                                        }
                                                        ?.commit()
                                                }
                                            } catch (ex: IllegalStateException) {
                                                ex.printStackTrace()
                                            }
                                            showProgress(false)
                                        }

                                        override fun onError(err: ANError?) {
                                            err?.printStackTrace()
                                            Log.e("errorUpload", err?.errorBody.toString())

                                            if (isAdded) Helpers.showErrorAlert(activity)
                                            showProgress(false)
                                        }
                                    })
                            }else{
                                // The existing server khs alone can reach this branch with no PDF
                                // picked and khsUri still null. For that reason the file is passed
                                // without a non-null assertion.
                                mApiNetwork.doSaveLaporanAkademikRequest(
                                    semester!!,
                                    khsJson,
                                    etIP.text.toString(),
                                    etKendala.text.toString(),
                                    Utils.getFile(
                                        context,
                                        studyPerSemesterModel.khsUri
                                    ),
                                    true,
                                    object :
                                        NetworkCallback.BaseResponseCallback<ResultModel<StudyPerSemesterModel>> {
                                        override fun onSuccess(data: ResultModel<StudyPerSemesterModel>?) {
                                            if (!isAdded) return
                                            Log.wtf("STUDY", data?.message)
                                            Toast.makeText(context, data?.message, Toast.LENGTH_LONG)
                                                .show()
                                            try {
                                                if (fragmentManager?.backStackEntryCount!! > 0) {
                                                    fragmentManager?.beginTransaction()
                                                        ?.runOnCommit {
                                                            fragmentManager?.popBackStack()
                                                        }
                                                        ?.commit()
                                                }
                                            } catch (ex: IllegalStateException) {
                                                ex.printStackTrace()
                                            }
                                            showProgress(false)
                                        }

                                        override fun onError(err: ANError?) {
                                            err?.printStackTrace()

                                            if (isAdded) Helpers.showErrorAlert(activity)
                                            showProgress(false)
                                        }
                                    })
                            }
                        }
                    }
                } else {
                    // Text that does not parse becomes NaN, which fails the <= 4 test, so it gets
                    // this same over-4 alert.
                    Helpers.showErrorAlertCustom(activity, "IPK tidak boleh lebih besar dari 4")
                }
            } else {
                // Shown when either the IPK field or the kendala field is empty.
                Helpers.showErrorAlertCustom(activity, getString(R.string.data_kosong))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The three pickers are told apart in a fixed order: the PDF code, then ImagePicker, then
        // the camera code 2001 with RESULT_OK.
        if (requestCode == REQUEST_CHOOSER) {
            if (resultCode == Activity.RESULT_OK) {
                // Any confirmed PDF result drops the earlier image entries, even when no PDF model
                // comes back. The next save then takes a flag-true branch.
                khsJson = JSONArray()
                val pdf: PdfFilePickerModel? =
                    data?.getParcelableExtra<PdfFilePickerModel>(PdfConstant.TYPE_PDF)
                if (pdf != null) {
                    // The picker returns the Uri as a string, and it is parsed back into a Uri
                    // here.
                    studyPerSemesterModel.khsUri = Uri.parse(pdf.getUri())
                    // For an existing report with no server file, the empty string turns khs
                    // non-null. This lets the existing-report check in the save click accept the
                    // PDF.
                    if (studyPerSemesterModel.exist && studyPerSemesterModel.khs == null)
                        studyPerSemesterModel.khs = ""
                    tvFile.text = pdf.getName()
                }
            }
        } else if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // The progress indicator stays up until the upload reports success or failure.
            showProgress(true)
            val images = ImagePicker.getImages(data)
            // Cleared before the upload, so after a failure khsJson stays empty while khsUri keeps
            // any earlier PDF.
            khsJson = JSONArray()
            // doAsync runs the upload off the main thread. Each callback uses uiThread so that
            // views are touched only on the main thread.
            doAsync {
                Helpers.uploadImagePDF(context, mApiNetwork, images, object: Helpers.CallbackUpload {
                    override fun onSuccess(khs: JSONArray) {
                        uiThread {
                            showProgress(false)
                            // The uploaded entries become the attachment, and the label shows a
                            // fixed name rather than one from the picked images.
                            khsJson = khs
                            tvFile.text = "imagepdf.pdf"
                        }
                    }

                    override fun onFailed() {
                        uiThread {
                            showProgress(false)
                            Toast.makeText(context, "Terjadi kesalahan, silahkan coba kembali", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        } else if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            // The camera picker hands back its photos as a JSON string, which is parsed straight
            // into khsJson. It replaces any earlier images, but khsUri is left as it was.
            khsJson = JSONArray(data?.extras?.getString("photos"))
            Log.d("iniimagesbray1",data?.extras?.getString("photos"));
            tvFile.text = "imagepdf.pdf"
        }
        // super is called after every branch, so results meant for other code still reach the base
        // fragment.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
