/*
 * Shows a form for adding or editing one achievement record and sends it to the server through
 * mApiNetwork. In edit mode the fields are filled from the PrestasiModel passed in the intent, and
 * the record id comes from the ID_DATA extra. The certificate button offers three ways to attach a
 * file, and the picked result lands in onActivityResult, which stores it in prestasiUri or
 * prestasiJson. The submit button checks every field, then builds a PostPrestasiModel that carries
 * prestasiJson and calls the save or the update endpoint depending on isEdit. Each successful
 * request closes the screen through onBackPressed.
 */
package com.pelbelor.bu.report.fragment.prestasi

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Spinner
import android.widget.Toast
import com.androidnetworking.error.ANError
import com.esafirm.imagepicker.features.ImagePicker
import com.google.android.material.snackbar.Snackbar
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.base.BaseActivity
import com.pelbelor.bu.report.filepicker.PdfConstant
import com.pelbelor.bu.report.filepicker.PdfPickerActivity
import com.pelbelor.bu.report.filepicker.camera.CameraPickerActivity
import com.pelbelor.bu.report.helper.Helpers
import com.pelbelor.bu.report.helper.Utils
import com.pelbelor.bu.report.model.PdfFilePickerModel
import com.pelbelor.bu.report.model.PostPrestasiModel
import com.pelbelor.bu.report.model.PrestasiModel
import com.pelbelor.bu.report.model.ResponseSavePrestasiModel
import com.pelbelor.bu.report.model.ResponseUpdatePrestasiModel
import com.pelbelor.bu.report.network.NetworkCallback
import java.io.File
import kotlinx.android.synthetic.main.activity_prestasi_form.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray

class PrestasiFormActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra keys: EDIT holds a boolean mode flag, DATA_EDIT holds a serialized
         * PrestasiModel and ID_DATA holds the record id string.
         */
        val DATA_EDIT = "DATA_EDIT"
        val EDIT = "EDIT"
        /**
         * Request code for the PDF picker, used both when launching it and when matching its
         * result in onActivityResult.
         */
        @JvmField var REQUEST_CHOOSER2 = 20119
        val ID_DATA = "ID_DATA"
    }

    /**
     * Chooses between doUpdatePrestasi (true) and doSavePrestasi (false) when the form is
     * submitted.
     */
    var isEdit: Boolean = false
    private var mPrestasiModel : PrestasiModel?= null
    /**
     * Set only when a PDF comes back from the PDF picker, and read as the file to upload on
     * submit.
     */
    var prestasiUri: Uri? = null
    /**
     * Sent inside every PostPrestasiModel. It is emptied when a PDF is picked and replaced by the
     * camera result or by the uploaded gallery images.
     */
    var prestasiJson = JSONArray()
    /**
     * Record id for updates. If it stays empty in edit mode, submitting shows an error and closes
     * the form without a request.
     */
    var idData = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prestasi_form)
        setSupportActionBar(toolbar_form_prestasi)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()?.setTitle("Prestasi")
        val bundle = intent.extras
        // A missing bundle or a missing flag both give false, so the screen opens in add mode.
        isEdit = bundle?.getBoolean(EDIT, false) ?: false
        // The nullable cast gives null when the extra is absent, and the let block below then
        // fills nothing.
        mPrestasiModel = bundle?.getSerializable(DATA_EDIT) as PrestasiModel?
        idData = bundle?.getString(ID_DATA, "") ?: ""

        if (isEdit){
            mPrestasiModel?.let {
                // A null file path becomes an empty string. The substring keeps only the part
                // after the last slash, so "a/b/c.pdf" shows as "c.pdf". With no slash,
                // lastIndexOf gives -1, the start index becomes 0 and the whole path is shown.
                val filePath = it.file ?: ""
                txt_nama_prestasi.setText(it.nama_keg)
                txt_peringkat.setText(it.peringkat)
                txt_tempat.setText(it.tempat)
                txt_tahun.setText(it.tahun)
                textview_filename.setText(filePath.substring(filePath.lastIndexOf("/")+1))
                // Selects the item that matches the stored value, ignoring case. getIndex falls
                // back to position 0 when nothing matches.
                sp_jenis.setSelection(getIndex(sp_jenis, it.jenis ?: ""))
                txt_tingkat.setText(it.tingkat)
                sp_penyelenggara.setSelection(getIndex(sp_penyelenggara, it.penyelenggara ?: ""))
            }

        }

        btn_sertifikat.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 1: gallery, 2: camera, 3: PDF file
                Utils.showOptionFileDialog(this@PrestasiFormActivity) {
                    when(it){
                        1 ->{
                            // Gallery picking allows up to 10 images, hides the camera tile and
                            // groups images by folder. Code 2001 routes the result to the upload
                            // branch.
                            ImagePicker.create(this@PrestasiFormActivity)
                                    .multi()
                                    .showCamera(false)
                                    .folderMode(true)
                                    .limit(10)
                                    .start(2001)

                        }
                        2 -> {
                            // Code 2019 routes the result to the branch that reads a "photos" JSON
                            // string.
                            var intent = Intent(this@PrestasiFormActivity, CameraPickerActivity::class.java)
                            startActivityForResult(intent, 2019)
                        }
                        3 ->{
                            val intent = Intent(this@PrestasiFormActivity, PdfPickerActivity::class.java).putExtra(PdfConstant.TITLE,"Sertifikat")
                            startActivityForResult(intent, REQUEST_CHOOSER2)
                        }
                    }
                }
            }

        })

        btn_prestasi.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Every check runs even after one fails, so all empty text fields get their error
                // marks in a single tap.
                var isValid = true;
                // The placeholder text is compared case-sensitively. Only that exact item counts
                // as "nothing chosen".
                if (sp_jenis.selectedItem.toString().equals("-- Pilih Jenis Prestasi --", false)) {
                    Snackbar.make(prestasi_parent, "Silahkan Pilih Jenis Prestasi Terlebih Dahulu", Snackbar.LENGTH_LONG).show()
                    isValid = false
                }

                if (sp_penyelenggara.selectedItem.toString().equals("-- Pilih Penyelenggara --", false)) {
                    Snackbar.make(prestasi_parent, "Silahkan Pilih Penyelenggara Prestasi Terlebih Dahulu", Snackbar.LENGTH_LONG).show()
                    isValid = false
                }

                // Only an empty field fails this check, so text made of spaces is accepted.
                if (txt_tingkat.text.toString().isEmpty()) {
                    txt_tingkat.setError("Tingkat Prestasi Tidak Boleh Kosong")
                    isValid = false
                }

                if (txt_nama_prestasi.text.toString().isEmpty()) {
                    txt_nama_prestasi.setError("Nama Prestasi Tidak Boleh Kosong")
                    isValid = false
                }

                if (txt_peringkat.text.toString().isEmpty()) {
                    txt_peringkat.setError("Peringkat Tidak Boleh Kosong")
                    isValid = false
                }
                if (txt_tempat.text.toString().isEmpty()) {
                    txt_tempat.setError("Tempat Tidak Boleh Kosong")
                    isValid = false
                }
                if (txt_tahun.text.toString().isEmpty()) {
                    txt_tahun.setError("Tahun Tidak Boleh Kosong")
                    isValid = false
                }

                if (isValid){
                    // The progress indicator is switched off again in every success and error
                    // callback below.
                    showProgress(true)
                    val jenis = sp_jenis.selectedItem.toString()
                    val tingkat = txt_tingkat.text.toString()
                    val nama_prestasi = txt_nama_prestasi.text.toString()
                    val namaOrganisasi = sp_penyelenggara.selectedItem.toString()
                    val tempat = txt_tempat.text.toString()
                    val tahun = txt_tahun.text.toString()

                    // The rank typed in txt_peringkat goes in as peringkat, right after the name.
                    val postPrestasi = PostPrestasiModel(jenis, tingkat, nama_prestasi, txt_peringkat.text.toString(), namaOrganisasi, tempat, tahun,prestasiJson)

                    if (!isEdit){
                        // New records send the file built from prestasiUri together with the form,
                        // whose prestasiJson carries any camera or gallery attachment.
                        mApiNetwork.doSavePrestasi(Utils.getFile(this@PrestasiFormActivity,prestasiUri), postPrestasi, object : NetworkCallback.BaseResponseCallback<ResponseSavePrestasiModel>{
                            override fun onSuccess(data: ResponseSavePrestasiModel?) {
                                showProgress(false)
                                Snackbar.make(prestasi_parent, data?.message ?: "Prestasi telah ditambahkan", Snackbar.LENGTH_LONG).show()
                                // Leaves the form after the server accepts the record. A missing
                                // message falls back to the fixed text.
                                onBackPressed()
                            }

                            override fun onError(err: ANError?) {
                                showProgress(false)
                                // Any IllegalArgumentException thrown while showing the alert is
                                // printed instead of ending the app.
                                try {
                                    Helpers.showErrorAlert(this@PrestasiFormActivity)
                                }catch (e : IllegalArgumentException){
                                    e.printStackTrace()
                                }
                            }
                        })
                    }else{
                        // An update is sent only when a record id arrived in the intent.
                        if (idData.length > 0){
                            showProgress(true)
                            // file stays null unless a new PDF was picked, so the update is sent
                            // without a file in that case.
                            var file : File? = null
                            prestasiUri?.let {
                                file = Utils.getFile(this@PrestasiFormActivity,it)
                            }
                            mApiNetwork.doUpdatePrestasi(file , postPrestasi, idData, object : NetworkCallback.BaseResponseCallback<ResponseUpdatePrestasiModel>{
                                override fun onSuccess(data: ResponseUpdatePrestasiModel?) {
                                    showProgress(false)
                                    Snackbar.make(prestasi_parent, data?.message ?: "Prestasi telah diupdate", Snackbar.LENGTH_LONG).show()
                                    onBackPressed()
                                }

                                override fun onError(err: ANError?) {
                                    showProgress(false)
                                    try {
                                        err?.printStackTrace()
                                        Helpers.showErrorAlert(this@PrestasiFormActivity)
                                    }catch (e : IllegalArgumentException){
                                        e.printStackTrace()
                                    }
                                }
                            })
                        }else{
                            Snackbar.make(prestasi_parent, "Terjadi Kesalahan Silahkan Coba Kemabali", Snackbar.LENGTH_LONG).show()
                            onBackPressed()
                        }
                    }
                }

            }
        })
    }

    /**
     * Returns the first position whose item text equals myString, ignoring case. Returns 0 when
     * there is no match or the spinner is empty.
     */
    private fun getIndex(spinner: Spinner, myString: String) : Int {
        for(i in 0 until spinner.count){
            if (spinner.getItemAtPosition(i).toString().equals(myString, true)) return i

        }
        return 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Dispatches on the three request codes started from the certificate dialog. Any other
        // code only reaches super.
        if (requestCode == REQUEST_CHOOSER2) {
            if (resultCode == Activity.RESULT_OK) {
                // Picking a PDF clears prestasiJson. The camera and gallery branches replace
                // prestasiJson but leave prestasiUri as it was.
                prestasiJson = JSONArray()
                val pdfFile: PdfFilePickerModel? = data?.getParcelableExtra(PdfConstant.TYPE_PDF)

                // If the picker returns no PdfFilePickerModel, the URI and the label stay
                // unchanged, although prestasiJson has already been cleared.
                if (pdfFile != null) {
                    prestasiUri = Uri.parse(pdfFile.uri)
                    textview_filename.setText(pdfFile.name)
                }
            }
        }else if(requestCode == 2019){
            if (resultCode == Activity.RESULT_OK) {
                val photos = data?.extras?.getString("photos")
                prestasiJson = JSONArray(photos)
                // A fixed label is shown because the attachment lives in prestasiJson, not in a
                // single named file.
                textview_filename.setText("imagepdf.pdf")
            }
        }else if(requestCode == 2001){
            if (resultCode == Activity.RESULT_OK) {
                var images= ImagePicker.getImages(data)

                showProgress(true)
                // The upload runs off the main thread. Each callback goes back through uiThread
                // before it touches views or the progress indicator.
                doAsync {
                    Helpers.uploadImagePDF(this@PrestasiFormActivity, mApiNetwork,images, object: Helpers.CallbackUpload{
                        override fun onSuccess(khs: JSONArray) {
                            uiThread {
                                showProgress(false)
                                // The JSON returned by the upload becomes the attachment sent on
                                // the next submit.
                                prestasiJson = khs
                                textview_filename.setText("imagepdf.pdf")
                            }
                        }

                        override fun onFailed() {
                            uiThread {
                                showProgress(false)
                                Toast.makeText(this@PrestasiFormActivity, "Terjadi kesalahan, silahkan coba kembali", Toast.LENGTH_SHORT).show()
                            }
                        }

                    })
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                false
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
