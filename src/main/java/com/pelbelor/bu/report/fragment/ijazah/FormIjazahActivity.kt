/*
 * Builds and submits a two-document report (an "ijazah" and a "transkrip") together with a
 * description, and prefills it from the server when a report already exists. onCreate loads the
 * layout and then wires the description box, the initial fetch and three buttons. Each document
 * can come from a PDF picker, from gallery images or from camera photos; picker results arrive in
 * onActivityResult and are stored either as a Uri on ijazahModel or as a JSONArray in the khsJson
 * fields. The upload button checks these values against ijazahModel.exist before doSendData sends
 * everything through mApiNetwork.
 */
package com.pelbelor.bu.report.fragment.ijazah

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.androidnetworking.error.ANError
import com.esafirm.imagepicker.features.ImagePicker
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.base.BaseActivity
import com.pelbelor.bu.report.filepicker.PdfConstant
import com.pelbelor.bu.report.filepicker.PdfPickerActivity
import com.pelbelor.bu.report.filepicker.camera.CameraPickerActivity
import com.pelbelor.bu.report.helper.Helpers
import com.pelbelor.bu.report.helper.Utils
import com.pelbelor.bu.report.model.IjazahModel
import com.pelbelor.bu.report.model.PdfFilePickerModel
import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.network.NetworkCallback

import kotlinx.android.synthetic.main.activity_form_ijazah.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray

/**
 * Keeps the chosen files in ijazahModel and the two khsJson arrays until submission; nothing here
 * persists them across recreation of the activity.
 */
class FormIjazahActivity : BaseActivity() {

    /**
     * Request codes for the PDF picker. REQUEST_CHOOSER is routed to the ijazah slot and
     * REQUEST_CHOOSER2 to the transkrip slot; the image and camera flows use the literal codes
     * 2001, 2002, 2019 and 2020 instead.
     */
    companion object {
        var REQUEST_CHOOSER:Int = 1234
        var REQUEST_CHOOSER2:Int = 5678
    }

    private var utils: Utils? = null
    /**
     * Shared form state: exist marks a report already on the server, ijazah_file and
     * transkrip_file hold the server file names, and ijazahUri and transkripUri hold PDFs picked
     * in this session.
     */
    private val ijazahModel: IjazahModel = IjazahModel()
    /**
     * Image-based results for each document, set from the image upload callback or from camera
     * photos; an empty array (length 0) means no image source was chosen for that slot.
     */
    var khsJsonTranskrip = JSONArray()
    var khsJsonIjazah = JSONArray()



    /**
     * setContentView must run first, because initToolbar and onCreateForm look up views from this
     * layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_form_ijazah)
        initToolbar()
        onCreateForm()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_form_ijazah)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Laporan Ijazah")
    }

    /**
     * Runs once per creation: it attaches listeners and starts the fetch, so the buttons are
     * usable while the request is still loading.
     */
    private fun onCreateForm(){
        utils = Utils( this)

        txt_deskripsi.movementMethod = ScrollingMovementMethod()
        // Lets the description box scroll its own text inside a scrolling parent. While the box
        // has focus the parent is told not to steal touches, and ACTION_SCROLL hands interception
        // back. Returning false leaves normal text handling in place.
        txt_deskripsi.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (txt_deskripsi.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true)
                    when (event.action and MotionEvent.ACTION_MASK) {
                        MotionEvent.ACTION_SCROLL -> {
                            v.getParent().requestDisallowInterceptTouchEvent(false)
                            return true
                        }
                    }
                }
                return false;
            }
        })

        // The progress indicator shown here is hidden by both callbacks, so it clears on success
        // and on error.
        showProgress(true)
        mApiNetwork.doGetLaporanIjazahRequest(object :

            NetworkCallback.BaseResponseCallback<ResultModel<IjazahModel>> {
            override fun onSuccess(data: ResultModel<IjazahModel>?) {
                // A non-null result means a report already exists. Setting exist switches the
                // upload button to the edit rules, and copying the server file names lets those
                // rules pass without picking new files.
                if (data?.result != null) {
                    // exist
                    ijazahModel.exist = true
                    ijazahModel.ijazah_file = data?.result?.ijazah_file
                    ijazahModel.transkrip_file = data?.result?.transkrip_file

                    txt_deskripsi.setText(data?.result?.deskripsi)
                    // Only the display name from Utils.getFileName goes into the label; the server
                    // path stays in ijazahModel.
                    if (data?.result?.ijazah_file != null) {
                        text_file_ijazah?.let {
                            it.setText(Utils.getFileName(data?.result?.ijazah_file))
                        }
                    }
                    if (data?.result?.transkrip_file != null) {
                        text_file_transkrip?.let {
                            it.setText(Utils.getFileName(data?.result?.transkrip_file))
                        }
                    }
                }
                showProgress(false)
            }

            override fun onError(err: ANError?) {
                Helpers.showErrorAlert(this@FormIjazahActivity)
                err?.printStackTrace()
                showProgress(false)
            }

        })

        // Transkrip source chooser. The dialog's action number picks the flow: 1 opens the gallery
        // picker (result 2001), 2 opens CameraPickerActivity (result 2019), and 3 opens
        // PdfPickerActivity (result REQUEST_CHOOSER2).
        btn_transkip?.let {
            it.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    Utils.showOptionFileDialog(this@FormIjazahActivity,{action ->
                        when (action) {
                            1 -> {
                                // Gallery picker for up to 10 images with the in-picker camera
                                // turned off; the chosen images are uploaded and converted in the
                                // 2001 branch of onActivityResult.
                                ImagePicker.create(this@FormIjazahActivity)
                                        .multi()
                                        .showCamera(false)
                                        .folderMode(true) // folder mode
                                        .limit(10) // max images can be selected
                                        .start(2001)

                            }
                            2 -> {
                                val intent = Intent(this@FormIjazahActivity, CameraPickerActivity::class.java)
                                startActivityForResult(intent, 2019)
                            }
                            3 -> {
                                val intent = Intent(this@FormIjazahActivity, PdfPickerActivity::class.java)
                                intent.putExtra(PdfConstant.TITLE, "Transkrip")
                                startActivityForResult(intent, REQUEST_CHOOSER2)
                            }
                        }
                    })
                }
            })
        }

        // Ijazah source chooser. It has the same three actions but routes them to 2002, 2020 and
        // REQUEST_CHOOSER, and its gallery picker leaves the camera setting at the library
        // default.
        btn_ijazah?.let {
            it.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    Utils.showOptionFileDialog(this@FormIjazahActivity,{action ->
                        when (action) {
                            1 -> {
                                ImagePicker.create(this@FormIjazahActivity)
                                        .multi()
                                        .folderMode(true) // folder mode
                                        .limit(10) // max images can be selected
                                        .start(2002)
                            }
                            2 -> {
                                val intent = Intent(this@FormIjazahActivity, CameraPickerActivity::class.java)
                                startActivityForResult(intent, 2020)
                            }
                            3 -> {
                                val intent = Intent(this@FormIjazahActivity, PdfPickerActivity::class.java)
                                intent.putExtra(PdfConstant.TITLE, "Ijazah/SKL")
                                startActivityForResult(intent, REQUEST_CHOOSER)
                            }
                        }
                    })
                }
            })
        }

        // Checks the form before calling doSendData and shows a toast when the check fails.
        btn_upload_ijazah?.let {
            it.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    // New report: both PDFs, both image arrays, or one of each are accepted. For
                    // example, an ijazah from images (khsJsonIjazah length 3) plus a transkrip PDF
                    // (transkripUri set) takes the third branch and sends. The description is
                    // checked only when both slots are PDFs.
                    if (!ijazahModel.exist) {
                        if (ijazahModel.transkripUri != null && ijazahModel.ijazahUri != null) {
                            if (txt_deskripsi.text.toString().isNotEmpty()) {
                                doSendData()
                            } else {
                                Toast.makeText(this@FormIjazahActivity, R.string.data_kosong, Toast.LENGTH_SHORT).show()
                            }
                        } else if (khsJsonIjazah.length() > 0 && khsJsonTranskrip.length() > 0)
                        {
                            doSendData()
                        }
                        else if (khsJsonIjazah.length() > 0 && khsJsonTranskrip.length() <= 0)
                        {
                            if (ijazahModel.transkripUri != null) {
                                doSendData()
                            } else {
                                Toast.makeText(this@FormIjazahActivity, R.string.data_kosong, Toast.LENGTH_SHORT).show()
                            }
                        }
                        else if (khsJsonIjazah.length() <= 0 && khsJsonTranskrip.length() > 0)
                        {
                            if (ijazahModel.ijazahUri != null) {
                                doSendData()
                            } else {
                                Toast.makeText(this@FormIjazahActivity, R.string.data_kosong, Toast.LENGTH_SHORT).show()
                            }
                        }
                        else {
                            Toast.makeText(this@FormIjazahActivity, R.string.data_kosong, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // Existing report: the description must be non-empty and both file names
                        // non-null. Each name is non-null when it came from the fetch or was set
                        // to "" by a new PDF pick.
                        if (txt_deskripsi.text.toString().isNotEmpty()) {
                            if (ijazahModel?.ijazah_file != null && ijazahModel?.transkrip_file != null) {
                                doSendData()
                            } else {
                                Toast.makeText(this@FormIjazahActivity, "Silahkan Sertakan File Ijazah atau File Transkrip Terlebih Dahulu", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(this@FormIjazahActivity, R.string.data_kosong, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
        }


    }

    /**
     * Sends both Uris after passing them through Utils.getFile, along with the description and
     * both JSON arrays. The server therefore receives whichever source each slot has, and the
     * other values are sent empty or null.
     */
    private fun doSendData() {
        showProgress(true)
        mApiNetwork.doSaveLaporanIjazahRequest(Utils.getFile(this, ijazahModel.ijazahUri),
                Utils.getFile(this, ijazahModel.transkripUri),
                txt_deskripsi.text.toString(),khsJsonIjazah,khsJsonTranskrip, object : NetworkCallback.BaseResponseCallback<ResultModel<IjazahModel>> {
            // On success the server message is shown and the screen is left, so progress is not
            // hidden on this path.
            override fun onSuccess(data: ResultModel<IjazahModel>?) {
                Toast.makeText(baseContext, data?.message, Toast.LENGTH_LONG).show()
                onBackPressed()
            }

            override fun onError(err: ANError?) {
                err?.printStackTrace()
                // Catching IllegalArgumentException from the alert ensures that
                // showProgress(false) still runs and the form stays usable.
                try {
                    Helpers.showErrorAlert(this@FormIjazahActivity)
                } catch (ex: IllegalArgumentException) {
                    ex.printStackTrace()
                }
                showProgress(false)
            }

        })

    }


    /**
     * Routes each picker result to its document slot by request code; results that are not
     * RESULT_OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CHOOSER) {
            if (resultCode == Activity.RESULT_OK) {
                // Clears the ijazah image array before the PDF is read, so that an earlier image
                // choice is not sent next to the new PDF.
                khsJsonIjazah = JSONArray()
                val pdfFilePickerModel: PdfFilePickerModel? = data!!.getParcelableExtra(PdfConstant.TYPE_PDF)
                if (pdfFilePickerModel != null) {
                    ijazahModel.ijazahUri = Uri.parse(pdfFilePickerModel.uri)
					// For an existing report with no server file, the empty string makes the edit
					// check's non-null test pass now that a local PDF exists.
					if (ijazahModel.exist && ijazahModel.ijazah_file == null) {
						ijazahModel.ijazah_file = ""
					}
                    text_file_ijazah?.let {
                        it.setText(pdfFilePickerModel.name)
                    }
                }

            }
        } else if (requestCode == REQUEST_CHOOSER2) {
            if (resultCode == Activity.RESULT_OK) {
                // Mirrors the ijazah branch for the transkrip slot: it clears the image array,
                // stores the Uri and fills the name that the edit check needs.
                khsJsonTranskrip = JSONArray()
                val pdfFilePickerModel: PdfFilePickerModel? = data!!.getParcelableExtra(PdfConstant.TYPE_PDF)
                if (pdfFilePickerModel != null) {
                    ijazahModel.transkripUri = Uri.parse(pdfFilePickerModel.uri)
					if (ijazahModel.exist && ijazahModel.transkrip_file == null) {
						ijazahModel.transkrip_file = ""
					}
                    text_file_transkrip?.let {
                        it.setText(pdfFilePickerModel.name)
                    }
                }

            }
        }
        else if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_OK) {
                // The images are uploaded off the main thread through Helpers.uploadImagePDF. The
                // resulting array and the label are applied in uiThread because views may only
                // change on the main thread.
                val images = ImagePicker.getImages(data)
                showProgress(true)
                doAsync {
                    Helpers.uploadImagePDF(this@FormIjazahActivity,mApiNetwork, images, object: Helpers.CallbackUpload {
                        override fun onSuccess(khs: JSONArray) {
                            uiThread {
                                showProgress(false)
                                khsJsonTranskrip = khs
                                text_file_transkrip.setText("imagepdf.pdf")
                            }
                        }

                        // On failure the previous khsJsonTranskrip value is kept and only a toast
                        // is shown.
                        override fun onFailed() {
                            uiThread {
                                showProgress(false)
                                val toast = Toast.makeText(this@FormIjazahActivity,"Terjadi kesalahan, silahkan coba kembali",Toast.LENGTH_SHORT)
                                toast.show()
                            }
                        }

                    })
                }
            }
        }
        else if (requestCode == 2002) {
            if (resultCode == Activity.RESULT_OK) {
                // Same flow as 2001, but the result goes into khsJsonIjazah and the ijazah label.
                val images = ImagePicker.getImages(data)
                showProgress(true)
                doAsync {
                    Helpers.uploadImagePDF(this@FormIjazahActivity,mApiNetwork, images, object: Helpers.CallbackUpload {
                        override fun onSuccess(khs: JSONArray) {
                            uiThread {
                                showProgress(false)
                                khsJsonIjazah = khs
                                text_file_ijazah.setText("imagepdf.pdf")
                            }
                        }

                        override fun onFailed() {
                            uiThread {
                                showProgress(false)
                                val toast = Toast.makeText(this@FormIjazahActivity,"Terjadi kesalahan, silahkan coba kembali",Toast.LENGTH_SHORT)
                                toast.show()
                            }
                        }

                    })
                }
            }
        }

        else if (requestCode == 2019) {
            if (resultCode == RESULT_OK) {
                // The camera picker returns its photos as a JSON array string in the "photos"
                // extra, which is parsed directly into the transkrip array.
                var photos = data?.extras?.getString("photos")
                khsJsonTranskrip = JSONArray(photos)
                text_file_transkrip.setText("imagepdf.pdf")
            }
        }
        else if (requestCode == 2020) {
            if (resultCode == RESULT_OK) {
                // Camera result for the ijazah slot, parsed the same way as in 2019.
                var photos = data?.extras?.getString("photos")
                khsJsonIjazah = JSONArray(photos)
                text_file_ijazah.setText("imagepdf.pdf")
                Log.d("inikhs", khsJsonIjazah.toString())
            }
        }
        // Super runs after the local handling, so other result codes still reach the base class.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The toolbar up arrow behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.getItemId()) {
            android.R.id.home -> {
                onBackPressed()
                return false
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
