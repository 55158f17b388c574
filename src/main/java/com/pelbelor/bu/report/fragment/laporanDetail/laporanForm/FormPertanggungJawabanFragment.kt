/*
 * Shows and submits a per-semester fund accountability form made of an amount, a payment date, a
 * note and a proof file. On view creation it loads the stored record for the semester given in the
 * arguments, fills the fields and remembers whether a record exists and which proof path it holds.
 * A proof can come from the gallery picker (uploaded at once, leaving a JSON array in khsJson),
 * from the camera activity (which returns that array directly) or from the PDF picker (leaving a
 * Uri in the model). The save button chooses a create or update path from these shared fields and
 * sends the request. On success it may pop the back stack, but only while the fragment is resumed.
 */
package com.pelbelor.bu.report.fragment.laporanDetail.laporanForm

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.androidnetworking.error.ANError
import com.esafirm.imagepicker.features.ImagePicker
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.base.BaseFragment
import com.pelbelor.bu.report.custom.RupiahEditText
import com.pelbelor.bu.report.filepicker.PdfConstant
import com.pelbelor.bu.report.filepicker.PdfPickerActivity
import com.pelbelor.bu.report.filepicker.camera.CameraPickerActivity
import com.pelbelor.bu.report.fragment.HostFragment
import com.pelbelor.bu.report.fragment.laporanDetail.LaporanDetailActivity
import com.pelbelor.bu.report.helper.Helpers
import com.pelbelor.bu.report.helper.Utils
import com.pelbelor.bu.report.model.PdfFilePickerModel
import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.model.ScholarshipPerSemesterModel
import com.pelbelor.bu.report.network.NetworkCallback
import com.pixplicity.fontview.FontAppCompatTextView
import com.rengwuxian.materialedittext.MaterialEditText
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray

/**
 * Also serves as the date picker's listener, so onDateSet receives the chosen day; the fields
 * below carry the form's state between the load, the pickers and the save.
 */
class FormPertanggungJawabanFragment : BaseFragment(), DatePickerDialog.OnDateSetListener {

    /**
     * Created fresh in onViewCreated; its exist, bukti and buktiUri fields carry the loaded record
     * and the picked PDF through to the save handler.
     */
    var scholarshipPerSemesterModel: ScholarshipPerSemesterModel? = null

    private var utils: Utils? = null
    /**
     * Set in onResume and cleared in onPause; the save callbacks only touch the fragment manager
     * while it is true, so a response that arrives in the background leaves the back stack alone.
     */
    var mIsResumed = false
    /**
     * Date shown in the picker; it is seeded from the loaded payment date and updated by
     * onDateSet, so reopening the picker starts at the last chosen day.
     */
    private var now = Calendar.getInstance()
    /**
     * Result of an image upload or a camera capture. A non-empty array means new images were
     * provided, and each picker result resets it, so only the latest choice is sent.
     */
    var khsJson = JSONArray()
    /**
     * Payment date in the short dd-MM-yyyy pattern that is sent with the save request, while the
     * field itself shows the long dd MMMM yyyy form; it stays empty until a date is loaded or
     * picked.
     */
    var dateWording = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.form_pertanggung_jawaban, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (parentFragment as HostFragment).setId_fragment(1, 0)
        activity?.invalidateOptionsMenu()

        // The spinner stays up until the load request reports either success or error.
        showProgress(true)
        utils = Utils(context!!)

        scholarshipPerSemesterModel = ScholarshipPerSemesterModel()

        // The semester number comes from the arguments; the load call force-unwraps it, so the
        // fragment must be created with arguments set.
        val semester = arguments?.getInt("semester")

        requireView().findViewById<FontAppCompatTextView>(R.id.textview_title).text =
            String.format("Laporan Pertanggung Jawaban Dana Semester %1\$s", semester)

        mApiNetwork.doGetScholarPerSemesterRequest(semester = semester!!,
            callback = object : NetworkCallback.BaseResponseCallback<ResultModel<ScholarshipPerSemesterModel>>{

                override fun onSuccess(data: ResultModel<ScholarshipPerSemesterModel>?) {

                    // A null result means there is no stored record, so the fields stay empty,
                    // exist is not set here and the save takes the new-record path.
                    if (data?.result != null){

                        view.findViewById<RupiahEditText>(R.id.edit_text_dana)?.setText(data?.result?.dana)
                        view.findViewById<MaterialEditText>(R.id.edit_text_catatan)?.setText(data?.result?.catatan_bayar)

                        // Marks the record as existing and keeps the server's proof path, which
                        // lets a later save go through without a new file.
                        scholarshipPerSemesterModel?.exist = true
                        scholarshipPerSemesterModel?.bukti = data?.result?.bukti

                        // Only a non-empty date string is parsed; otherwise the date field stays
                        // blank and dateWording keeps its empty value.
                        if (data?.result?.tanggal_bayar != null) {
                            if (data?.result?.tanggal_bayar?.isNotEmpty()!!){
                                Log.wtf("ini tanggal ", data?.result?.tanggal_bayar)
                                try {
                                    // The stored date is tried first as dd-MM-yyyy; the parsed
                                    // value is reformatted to that same pattern for dateWording,
                                    // copied into now for the picker and shown in the long form.
                                    dateWording = SimpleDateFormat("dd-MM-yyyy", Locale("ID")).format(SimpleDateFormat("dd-MM-yyyy", Locale("ID")).parse(data?.result?.tanggal_bayar)!!)

                                    now.time = SimpleDateFormat("dd-MM-yyyy", Locale("ID")).parse(data?.result?.tanggal_bayar)!!
                                    view.findViewById<MaterialEditText>(R.id.edit_text_tgl_spp)?.setText(SimpleDateFormat("dd MMMM yyyy", Locale("ID")).format(SimpleDateFormat("dd-MM-yyyy", Locale("ID")).parse(data?.result?.tanggal_bayar)!!))
                                }catch (e : Exception){
                                    // Fall back to the long date format
                                    dateWording = SimpleDateFormat("dd-MM-yyyy", Locale("ID")).format(SimpleDateFormat("dd MMMM yyyy", Locale("ID")).parse(data?.result?.tanggal_bayar)!!)

                                    // In the fallback the text is read as dd MMMM yyyy with
                                    // Indonesian month names, so both paths leave dateWording, now
                                    // and the field showing the same day.
                                    now.time = SimpleDateFormat("dd MMMM yyyy", Locale("ID")).parse(data?.result?.tanggal_bayar)!!
                                    view.findViewById<MaterialEditText>(R.id.edit_text_tgl_spp)?.setText(SimpleDateFormat("dd MMMM yyyy", Locale("ID")).format(SimpleDateFormat("dd MMMM yyyy", Locale("ID")).parse(data?.result?.tanggal_bayar)!!))
                                    e.printStackTrace()
                                }
                            }
                        }

                        // Only the file name of the stored proof path is displayed, taken by
                        // Utils.getFileName.
                        if (data?.result?.bukti != null){

                            view.findViewById<FontAppCompatTextView>(R.id.textview_filename).text =
                                Utils.getFileName(data?.result?.bukti)
                        }

                    }

                    // Hides the spinner whether or not a record came back.
                    showProgress(false)
                }

                override fun onError(err: ANError?) {
                    // Snackbar.make throws IllegalArgumentException when it finds no suitable
                    // parent for the view, so that case is caught; if the view is already
                    // destroyed, nothing is shown.
                    try {
                        this@FormPertanggungJawabanFragment.view?.let { Snackbar.make(it, "Error : Terjadi kesalahan server", Snackbar.LENGTH_SHORT).show() }
                    }catch (e:IllegalArgumentException){
                        e.printStackTrace()
                    }
                    err?.printStackTrace()
                    // The spinner is also hidden after an error, so the form stays usable for
                    // manual entry.
                    showProgress(false)
                }

            })

        view.findViewById<MaterialButton>(R.id.btn_bukti).setOnClickListener {

            // The dialog reports the choice as 1, 2 or 3: several gallery images, the camera
            // activity with request code 2001, or the PDF picker with REQUEST_CHOOSER. Each result
            // comes back through onActivityResult.
            Utils.showOptionFileDialog(activity as LaporanDetailActivity, {index ->
                when(index){

                    1 -> {
                        // Up to 10 images in folder mode with the camera tile hidden;
                        // ImagePicker.shouldHandle recognises the result later.
                        ImagePicker.create(this)
                            .multi()
                            .folderMode(true)
                            .showCamera(false)
                            .limit(10)
                            .start()
                    }
                    2 -> {
                        startActivityForResult(Intent(context, CameraPickerActivity::class.java), 2001)
                    }
                    3 -> {
                        startActivityForResult(Intent(context, PdfPickerActivity::class.java)
                            .putExtra(PdfConstant.TITLE, "Bukti Faktur") , REQUEST_CHOOSER)
                    }
                }
            })

        }

        view.findViewById<MaterialButton>(R.id.btn_simpan).setOnClickListener {

            // The amount, note and date text must all be non-empty before any request is made;
            // otherwise the data_kosong message at the end is shown.
            if (view.findViewById<RupiahEditText>(R.id.edit_text_dana).text.toString().isNotEmpty() &&
                view.findViewById<MaterialEditText>(R.id.edit_text_tgl_spp).toString().isNotEmpty() &&
                view.findViewById<MaterialEditText>(R.id.edit_text_catatan).text.toString().isNotEmpty() &&
                view.findViewById<MaterialEditText>(R.id.edit_text_tgl_spp).text.toString().isNotEmpty() ) {

                when {
                    // A record that did not exist on load takes this branch, and the request then
                    // depends on which kind of proof was chosen.
                    !scholarshipPerSemesterModel?.exist!! -> {
                        when {
                            // New images take precedence and are sent with the flag false. For
                            // example, picking a PDF after images empties khsJson, so the PDF
                            // branch below runs instead.
                            khsJson.length() > 0 -> {

                                showProgress(true)
                                // The amount is read as the field's value through
                                // toString().toLong(); a value that does not print as a whole
                                // number throws NumberFormatException.
                                val dana = view.findViewById<RupiahEditText>(R.id.edit_text_dana)?.value.toString().toLong()
                                val bukti = Utils.getFile(context, scholarshipPerSemesterModel?.buktiUri)

                                // The fifth argument differs between branches: it is false when
                                // the proof is the uploaded images in khsJson and true when the
                                // proof is the file from buktiUri.
                                mApiNetwork.doSaveLaporanDanaRequest(semester, dana, bukti, khsJson, false, dateWording, view.findViewById<MaterialEditText>(R.id.edit_text_catatan).text.toString()
                                    , object: NetworkCallback.BaseResponseCallback<ResultModel<ScholarshipPerSemesterModel>>{

                                        override fun onSuccess(data: ResultModel<ScholarshipPerSemesterModel>?) {
                                            // The response is dropped if the fragment was detached
                                            // meanwhile, since the toast and the views need an
                                            // activity.
                                            if (!isAdded) return
                                            Toast.makeText(activity, data?.message, Toast.LENGTH_LONG).show()
                                            // Leaves the form by popping the back stack once an
                                            // empty transaction commits, only while resumed and
                                            // with an entry present; a commit after state saving
                                            // throws IllegalStateException, which is caught here.
                                            if (fragmentManager != null && mIsResumed) {
                                                try {
                                                    if (fragmentManager!!.backStackEntryCount > 0)
                                                        fragmentManager?.beginTransaction()?.runOnCommit {
                                                            fragmentManager?.popBackStack()
                                                        }?.commit()
                                                } catch (e: IllegalStateException) {
                                                    e.printStackTrace()
                                                }
                                            }
                                            showProgress(false)
                                        }

                                        override fun onError(err: ANError?) {
                                            err?.printStackTrace()
                                            showProgress(false)
                                            // Looks up the current view, so a response that
                                            // arrives after the view is destroyed shows nothing.
                                            this@FormPertanggungJawabanFragment.view?.let {
                                                Snackbar.make(it, "Error : Periksa Koneksi Anda", Snackbar.LENGTH_SHORT).show()
                                            }
                                        }

                                    })
                            }
                            // A new record with no images and no picked PDF has no proof, so only
                            // the empty-data message appears.
                            scholarshipPerSemesterModel?.buktiUri == null || scholarshipPerSemesterModel?.buktiUri.toString().isEmpty() -> {
                                Snackbar.make(view, getString(R.string.data_kosong), Snackbar.LENGTH_SHORT).show()
                            }
                            else -> {

                                // A new record with only a PDF is sent with the flag true and an
                                // empty khsJson.
                                showProgress(true)
                                val dana = view.findViewById<RupiahEditText>(R.id.edit_text_dana)?.value.toString().toLong()
                                val bukti = Utils.getFile(context, scholarshipPerSemesterModel?.buktiUri)

                                mApiNetwork.doSaveLaporanDanaRequest(semester, dana, bukti, khsJson, true, dateWording, view.findViewById<MaterialEditText>(R.id.edit_text_catatan).text.toString()
                                    , object: NetworkCallback.BaseResponseCallback<ResultModel<ScholarshipPerSemesterModel>>{

                                        // Same completion handling as in the images branch: skip
                                        // if detached, show the message, then pop the back stack
                                        // only while resumed.
                                        override fun onSuccess(data: ResultModel<ScholarshipPerSemesterModel>?) {
                                            if (!isAdded) return
                                            Toast.makeText(activity, data?.message, Toast.LENGTH_LONG).show()
                                            if (fragmentManager != null && mIsResumed) {
                                                try {
                                                    if (fragmentManager!!.backStackEntryCount > 0)
                                                        fragmentManager?.beginTransaction()?.runOnCommit {
                                                            fragmentManager?.popBackStack()
                                                        }?.commit()
                                                } catch (e: IllegalStateException) {
                                                    e.printStackTrace()
                                                }
                                            }
                                            showProgress(false)
                                        }

                                        override fun onError(err: ANError?) {
                                            err?.printStackTrace()
                                            showProgress(false)
                                            this@FormPertanggungJawabanFragment.view?.let {
                                                Snackbar.make(it, "Error : Periksa Koneksi Anda", Snackbar.LENGTH_SHORT).show()
                                            }
                                        }

                                    })
                            }
                        }
                    }
                    // For an existing record, bukti is not null when the server had a file or a
                    // PDF was newly picked (onActivityResult sets it to ""), so a stored proof
                    // counts as valid without a new file; so do newly uploaded images.
                    scholarshipPerSemesterModel?.bukti != null || khsJson.length() > 0 -> {

                        // The one spinner covers both inner branches below, and each callback
                        // hides it again.
                        showProgress(true)

                        // For an existing record, images again win over a PDF; otherwise the
                        // request uses the flag true together with buktiUri.
                        when {
                            khsJson.length() > 0 -> {
                                val dana = view.findViewById<RupiahEditText>(R.id.edit_text_dana)?.value.toString().toLong()
                                val bukti = Utils.getFile(context, scholarshipPerSemesterModel?.buktiUri)

                                mApiNetwork.doSaveLaporanDanaRequest(semester, dana, bukti, khsJson, false, dateWording, view.findViewById<MaterialEditText>(R.id.edit_text_catatan).text.toString()
                                    , object: NetworkCallback.BaseResponseCallback<ResultModel<ScholarshipPerSemesterModel>>{

                                        override fun onSuccess(data: ResultModel<ScholarshipPerSemesterModel>?) {
                                            if (!isAdded) return
                                            Toast.makeText(activity, data?.message, Toast.LENGTH_LONG).show()
                                            if (fragmentManager != null && mIsResumed) {
                                                try {
                                                    if (fragmentManager!!.backStackEntryCount > 0)
                                                        fragmentManager?.beginTransaction()?.runOnCommit {
                                                            fragmentManager?.popBackStack()
                                                        }?.commit()
                                                } catch (e: IllegalStateException) {
                                                    e.printStackTrace()
                                                }
                                            }
                                            showProgress(false)
                                        }

                                        override fun onError(err: ANError?) {
                                            err?.printStackTrace()
                                            showProgress(false)
                                            this@FormPertanggungJawabanFragment.view?.let {
                                                Snackbar.make(it, "Error : Periksa Koneksi Anda", Snackbar.LENGTH_SHORT).show()
                                            }
                                        }

                                    })
                            }
                            else -> {
                                // Reached with a newly picked PDF, or with only the stored server
                                // proof, in which case buktiUri was never set in this fragment.
                                val dana = view.findViewById<RupiahEditText>(R.id.edit_text_dana)?.value.toString().toLong()
                                val bukti = Utils.getFile(context, scholarshipPerSemesterModel?.buktiUri)

                                mApiNetwork.doSaveLaporanDanaRequest(semester, dana, bukti, khsJson, true, dateWording, view.findViewById<MaterialEditText>(R.id.edit_text_catatan).text.toString()
                                    , object: NetworkCallback.BaseResponseCallback<ResultModel<ScholarshipPerSemesterModel>>{

                                        override fun onSuccess(data: ResultModel<ScholarshipPerSemesterModel>?) {
                                            if (!isAdded) return
                                            Toast.makeText(activity, data?.message, Toast.LENGTH_LONG).show()
                                            if (fragmentManager != null && mIsResumed) {
                                                try {
                                                    if (fragmentManager!!.backStackEntryCount > 0)
                                                        fragmentManager?.beginTransaction()?.runOnCommit {
                                                            fragmentManager?.popBackStack()
                                                        }?.commit()
                                                } catch (e: IllegalStateException) {
                                                    e.printStackTrace()
                                                }
                                            }
                                            showProgress(false)
                                        }

                                        override fun onError(err: ANError?) {
                                            err?.printStackTrace()
                                            showProgress(false)
                                            this@FormPertanggungJawabanFragment.view?.let {
                                                Snackbar.make(it, "Error : Periksa Koneksi Anda", Snackbar.LENGTH_SHORT).show()
                                            }
                                        }

                                    })
                            }
                        }
                    }
                    else -> {
                        // This is reached only for an existing record that has no stored proof, no
                        // newly picked PDF and no new images.
                        Snackbar.make(view, "Silahkan Sertakan File Bukti / Faktur", Snackbar.LENGTH_SHORT)
                            .show()
                    }
                }

            } else {
                Snackbar.make(view, getString(R.string.data_kosong), Snackbar.LENGTH_SHORT).show()
            }
        }

        view.findViewById<MaterialEditText>(R.id.edit_text_tgl_spp).setOnClickListener(object :
            View.OnClickListener {

            override fun onClick(v: View?) {

                // Calendar months are zero-based and the picker uses the same base, so the fields
                // of now pass straight through and come back unchanged in onDateSet.
                val datePickerDialog = DatePickerDialog.newInstance(
                    this@FormPertanggungJawabanFragment,
                    now[Calendar.YEAR],
                    now[Calendar.MONTH],
                    now[Calendar.DAY_OF_MONTH]
                )
                datePickerDialog.setOkColor(Color.WHITE)
                datePickerDialog.setCancelColor(Color.WHITE)
                // The dialog is shown on the activity's fragment manager; if the activity is gone,
                // no dialog opens.
                activity?.supportFragmentManager?.let {
                    datePickerDialog.show(
                        it,
                        "Datepickerdialog"
                    )
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == REQUEST_CHOOSER){
            if (resultCode == Activity.RESULT_OK) {

                // Choosing a PDF clears any uploaded images, so the save handler switches to its
                // PDF branches.
                khsJson = JSONArray()
                val file = data?.getParcelableExtra<PdfFilePickerModel>(PdfConstant.TYPE_PDF)
                if (file != null) {

                    scholarshipPerSemesterModel?.buktiUri = Uri.parse(file.uri)
                    // For an existing record with no stored proof, bukti becomes an empty string
                    // so the save guard counts the PDF as proof; a stored path is kept unchanged.
                    if (scholarshipPerSemesterModel?.exist!!) {
                        if (scholarshipPerSemesterModel?.bukti == null)
                            scholarshipPerSemesterModel?.bukti = ""
                    }

                    requireView().findViewById<FontAppCompatTextView>(R.id.textview_filename).text =
                        file.name
                }
            }
        }else if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {

            // Gallery images are uploaded off the main thread by Helpers.uploadImagePDF; until it
            // reports back khsJson is empty, so a save made meanwhile does not use these images.
            showProgress(true)
            val images = ImagePicker.getImages(data)
            khsJson = JSONArray()

            doAsync {

                Helpers.uploadImagePDF(context, mApiNetwork, images, object: Helpers.CallbackUpload {
                    override fun onSuccess(khs: JSONArray) {
                        // Results are applied on the main thread, where the views and khsJson are
                        // also read by the save handler.
                        uiThread{
                            it.showProgress(false)
                            it.khsJson = khs
                            it.requireView().findViewById<FontAppCompatTextView>(R.id.textview_filename).text =
                                "imagepdf.pdf"
                        }
                    }

                    override fun onFailed() {
                        uiThread {
                            it.showProgress(false)
                            Toast.makeText(it.context, "Terjadi kesalahan, silahkan coba kembali", Toast.LENGTH_SHORT).show()
                        }
                    }
                })

            }
        }else if (requestCode == 2001 && resultCode == Activity.RESULT_OK){

            // The camera activity returns a ready JSON array as the string extra photos, which
            // replaces khsJson directly with no upload step in this fragment.
            khsJson = JSONArray(data?.extras?.getString("photos"))
            Log.d("iniimagesbray1", data?.extras?.getString("photos"))
            requireView().findViewById<FontAppCompatTextView>(R.id.textview_filename).text =
                "imagepdf.pdf"
        }


        // Called for every request code after the branches above have run, so the superclass
        // handling still sees each result.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        mIsResumed = true
    }

    override fun onPause() {
        // Cleared before super.onPause, so callbacks that arrive during the pause already see the
        // fragment as not resumed.
        mIsResumed = false
        super.onPause()
    }

    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {

        // now keeps the chosen day so the next dialog opens on it, and getTimeStamp refreshes
        // dateWording as a side effect.
        now.set(year, monthOfYear, dayOfMonth)
        requireView().findViewById<MaterialEditText>(R.id.edit_text_tgl_spp).setText(getTimeStamp(now.timeInMillis))

    }

    /**
     * Formats one millisecond time twice in the Indonesian locale: as dd-MM-yyyy into dateWording
     * for the request, and as dd MMMM yyyy for the returned display text; on any exception the
     * dash is returned.
     */
    private fun getTimeStamp(timeinMillies: Long): String? {

        var stringDate = "-"

        try {
            dateWording = SimpleDateFormat("dd-MM-yyyy", Locale("ID")).format(Date(timeinMillies))
            stringDate = SimpleDateFormat("dd MMMM yyyy", Locale("ID")).format(Date(timeinMillies))
        }
        catch (e: Exception) {}
        return stringDate
    }

    companion object
    {
        // Request code for the PDF picker, matched in onActivityResult; the camera uses the
        // literal 2001 and the gallery picker uses its own code, checked by shouldHandle.
        var REQUEST_CHOOSER = 1234
    }
}
