/*
 * Shows one study-assignment record loaded from the server, and lets the user create, replace or
 * delete it with a description and a file attachment. getTugasBelajar fetches the record and
 * switches between three layouts (record view, edit form, empty notice) and the first two menu
 * items. The attachment comes from a gallery image batch, a camera capture or a PDF picker, and
 * the result arrives back through onActivityResult. The save button sends the description with
 * either the picked PDF uri or the uploaded image JSONArray, then fetches again. tugasBelajarModel
 * and khsTugasBelajar are shared by the click handlers, activity results and network callbacks.
 */
package com.pelbelor.bu.report.fragment.tugasBelajar

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.error.ANError
import com.esafirm.imagepicker.features.ImagePicker
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.pelbelor.bu.report.DialogConfirmListener
import com.pelbelor.bu.report.MainActivity
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.base.BaseFragment
import com.pelbelor.bu.report.custom.UlTagHandler
import com.pelbelor.bu.report.filepicker.PdfConstant
import com.pelbelor.bu.report.filepicker.PdfPickerActivity
import com.pelbelor.bu.report.filepicker.camera.CameraPickerActivity
import com.pelbelor.bu.report.helper.CheckConnection
import com.pelbelor.bu.report.helper.Helpers
import com.pelbelor.bu.report.helper.Utils
import com.pelbelor.bu.report.model.PdfFilePickerModel
import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.model.TugasBelajarModel
import com.pelbelor.bu.report.network.NetworkCallback
import com.rengwuxian.materialedittext.MaterialEditText

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray

class TugasBelajarFragment : BaseFragment() {

    /**
     * Kept so the network callbacks can show or hide the first two menu items. It stays null until
     * onCreateOptionsMenu runs, and a response that arrives before then skips those visibility
     * changes through the safe calls.
     */
    var menuTugas: Menu? = null
    private var utils: Utils? = null
    /**
     * Local state of the record: exist marks whether the server has one, file_tugas_belajar holds
     * the server file path, and fileuri holds the PDF picked on this device.
     */
    val tugasBelajarModel: TugasBelajarModel = TugasBelajarModel()
    /**
     * Holds the result of a gallery upload or a camera capture. An empty array means no image
     * attachment. It is reset after each successful save and whenever a PDF or a new gallery batch
     * is chosen.
     */
    var khsTugasBelajar: JSONArray = JSONArray()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tugas_belajar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Without this call onCreateOptionsMenu never runs and menuTugas stays null.
        setHasOptionsMenu(true)

        // Used only for downloadData in onDownloadTugasClicked. context!! throws if the fragment
        // is not attached.
        utils = Utils(context!!)

        // Started before the listeners below are set. Its callback runs later and fills the views
        // and tugasBelajarModel.
        getTugasBelajar()

        val edit_desc = requireView().findViewById<MaterialEditText>(R.id.txt_deskripsi)
        // While the description field has focus, this listener asks the parent not to intercept
        // touches, so the multi-line field can scroll inside a scrolling parent. Returning false
        // still lets the field handle the event itself.
        edit_desc?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {

                // The field is looked up again here, and !! throws if it cannot be found.
                if (requireView().findViewById<MaterialEditText>(R.id.txt_deskripsi)?.hasFocus()!!) {
                    view.parent.requestDisallowInterceptTouchEvent(true)
                    when (motionEvent.action and MotionEvent.ACTION_MASK) {
                        MotionEvent.ACTION_SCROLL -> {
                            // On a scroll action, interception goes back to the parent and the
                            // event is consumed.
                            view.parent.requestDisallowInterceptTouchEvent(false)
                            return true
                        }
                    }
                }
                return false
            }

        })

        // Opens an empty form for a new record by hiding both the record view and the empty
        // notice.
        requireView().findViewById<MaterialButton>(R.id.btn_tambah).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                requireView().findViewById<LinearLayout>(R.id.layout_tugas_belajar)?.visibility = View.GONE
                requireView().findViewById<MaterialCardView>(R.id.layout_form)?.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.layout_tugas_kosong).visibility = View.GONE
            }
        })

        requireView().findViewById<MaterialButton>(R.id.btn_file)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {

                // 1: images from gallery, 2: camera, 3: PDF file
                Utils.showOptionFileDialog(activity as MainActivity) { type: Int ->
                    when (type) {
                        1 -> {
                            // Allows up to 30 images with no camera tile. The result comes back to
                            // onActivityResult under request code 10023.
                            ImagePicker.create(this@TugasBelajarFragment)
                                    .multi()
                                    .folderMode(true)
                                    .limit(30)
                                    .showCamera(false)
                                    .start(10023)
                        }
                        2 -> {
                            // The result is handled under 2019 in onActivityResult, which reads
                            // the "photos" extra as a JSON array string.
                            startActivityForResult(Intent(context, CameraPickerActivity::class.java), 2019)
                        }
                        3 -> {
                            val intent = Intent(context, PdfPickerActivity::class.java)
                            // 20971520 equals 20 × 1024 × 1024 and is passed as the picker's size
                            // limit.
                            intent.putExtra(PdfConstant.SIZE_FILE, 20971520)
                            intent.putExtra(PdfConstant.TITLE, "Tugas Belajar")
                            // REQUEST_CHOOSER sends the result to the PDF branch of
                            // onActivityResult.
                            startActivityForResult(intent, REQUEST_CHOOSER)
                        }
                    }
                }
            }
        })

        requireView().findViewById<MaterialButton>(R.id.btn_simpan_tugas)?.setOnClickListener( object : View.OnClickListener{
            override fun onClick(p0: View?) {

                // exist is set only by getTugasBelajar and the delete callback. It is null until
                // the first fetch completes, and the record then counts as a new one.
                if (tugasBelajarModel.exist == true){
                    // For an existing record, a non-null server path counts as an attachment, so
                    // the description alone is enough to save again. The new-record branch below
                    // instead needs a picked PDF or images. Example: no record, description "x"
                    // and nothing attached means the toast is shown.
                    if ("${requireView().findViewById<MaterialEditText>(R.id.txt_deskripsi)?.text}".isNotEmpty() && (tugasBelajarModel.file_tugas_belajar != null || khsTugasBelajar.length() > 0)){
                        showProgress(true)

                        // fileuri is null when only images or only the server file are present.
                        // Both the PDF file and the image array go in one request. On success the
                        // array is cleared and the record is fetched again, which resets exist and
                        // the layouts.
                        mApiNetwork.doSaveTugasBelajarRequest(Utils.getFile(context, tugasBelajarModel.fileuri), khsTugasBelajar, "${requireView().findViewById<MaterialEditText>(R.id.txt_deskripsi)?.text}", object : NetworkCallback.ResultCallback{
                            override fun onSuccess(data: ResultModel<*>)
                            {
                                showProgress(false)
                                khsTugasBelajar = JSONArray()
                                    getTugasBelajar()
                            }

                            override fun onError(err: ANError?) {
                                try {
                                    // A failure while showing the alert is caught, so the progress
                                    // indicator is still hidden afterwards.
                                    Helpers.showErrorAlert(activity)
                                    err?.printStackTrace()
                                }catch (e: IllegalArgumentException){
                                    e.printStackTrace()
                                }
                                showProgress(false)
                            }

                        })
                    }else{
                        Toast.makeText(context, R.string.data_kosong, Toast.LENGTH_SHORT).show()
                    }
                }else {
                    // Same request as the existing-record branch, but here a locally picked PDF
                    // (fileuri) or an image batch is required.
                    if ("${requireView().findViewById<MaterialEditText>(R.id.txt_deskripsi)?.text}".isNotEmpty() && (tugasBelajarModel.fileuri != null || khsTugasBelajar.length() > 0)) {
                        showProgress(true)

                        mApiNetwork.doSaveTugasBelajarRequest(Utils.getFile(context, tugasBelajarModel.fileuri), khsTugasBelajar, "${requireView().findViewById<MaterialEditText>(R.id.txt_deskripsi)?.text}", object : NetworkCallback.ResultCallback {
                            override fun onSuccess(data: ResultModel<*>) {
                                khsTugasBelajar = JSONArray()
                                showProgress(false)
                                    getTugasBelajar()
                            }

                            override fun onError(err: ANError?) {
                                try {
                                    Helpers.showErrorAlert(activity)
                                    err?.printStackTrace()
                                }catch (e: IllegalArgumentException){
                                    e.printStackTrace()
                                }
                                showProgress(false)
                            }

                        })
                    } else {
                        Toast.makeText(context, R.string.data_kosong, Toast.LENGTH_SHORT).show()
                    }
                }

            }
        })

        requireView().findViewById<MaterialButton>(R.id.btn_download)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
               onDownloadTugasClicked()
            }
        })

        requireView().findViewById<ImageView>(R.id.iv_tugas)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                onDownloadTugasClicked()
            }
        })

    }

    /**
     * A null path, or a path equal to the exact not-found text, only shows a toast. Any other
     * value, including an empty string, goes on to the connection check and the confirm dialog.
     */
    private fun onDownloadTugasClicked(){
        if (tugasBelajarModel.file_tugas_belajar != null) {
            if (tugasBelajarModel.file_tugas_belajar == "File tidak ditemukan") {
                Toast.makeText(context, "File tidak ditemukan", Toast.LENGTH_SHORT).show()
            } else {
                try {
                    // When CheckConnection.isMobileConnected returns false, the generic error
                    // alert is shown and no dialog opens.
                    if (CheckConnection.isMobileConnected(context!!)) {
                        Utils.showDownloadConfirmDialog((activity as AppCompatActivity?)!!, object : DialogConfirmListener {
                            override fun onPositiveClicked() {
                                // The stored path is parsed as a Uri only after the user confirms.
                                val fileUri = Uri.parse(tugasBelajarModel.file_tugas_belajar)
                                utils?.downloadData(fileUri)
                            }

                            override fun onNegativeClicked() {

                            }
                        })

                    } else {
                        Helpers.showErrorAlert(activity)
                    }
                }catch (e: IllegalArgumentException){
                    e.printStackTrace()
                    Helpers.showErrorAlert(activity)
                }
            }
        }else{
            Toast.makeText(context, "File Tidak Ditemukan", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // The same Menu object is filled by the inflate call below, so menuTugas refers to the
        // inflated items.
        menuTugas = menu

        inflater.inflate(R.menu.menu_tugas, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            // Shows the form, which getTugasBelajar has already filled with the stored
            // description.
            R.id.action_edit_tugas -> {
                requireView().findViewById<LinearLayout>(R.id.layout_tugas_belajar)?.visibility = View.GONE
                requireView().findViewById<MaterialCardView>(R.id.layout_form)?.visibility = View.VISIBLE

                return true
            }

            R.id.action_delete_tugas -> {
                // The delete request is sent only after the user confirms in the dialog.
                Utils.showDeleteConfirmDialog((activity as AppCompatActivity?)!!, "Data Tugas", object : DialogConfirmListener {
                    override fun onPositiveClicked() {
                        showProgress(true)

                        mApiNetwork.doDeleteTugasBelajarRequest(object : NetworkCallback.ResultCallback {
                            override fun onSuccess(data: ResultModel<*>) {
                                // Nothing more once the user has left the screen.
                                if (view == null) return
                                // Hides the first two menu items, matching the empty state that
                                // getTugasBelajar sets when no record comes back.
                                menuTugas?.getItem(0)?.isVisible = false
                                menuTugas?.getItem(1)?.isVisible = false
                                tugasBelajarModel.file_tugas_belajar = ""

                                Toast.makeText(context, "Data Berhasil Dihapus", Toast.LENGTH_SHORT).show()

                                tugasBelajarModel.file_tugas_belajar = ""
                                tugasBelajarModel.iniFileUpdate = ""
                                // With exist false, the next save takes the new-record branch,
                                // which needs a freshly picked PDF or images.
                                tugasBelajarModel.exist = false

                                requireView().findViewById<LinearLayout>(R.id.layout_tugas_belajar)?.visibility = View.GONE
                                requireView().findViewById<MaterialCardView>(R.id.layout_form)?.visibility = View.GONE
                                requireView().findViewById<LinearLayout>(R.id.layout_tugas_kosong).visibility = View.VISIBLE
                                // Clears the form so a later new record starts with no
                                // description.
                                requireView().findViewById<MaterialEditText>(R.id.txt_deskripsi)?.setText("")

                                showProgress(false)
                            }

                            // Logs the error and shows a toast. The layouts and tugasBelajarModel
                            // stay as they were.
                            override fun onError(err: ANError?) {
                                showProgress(false)

                                err?.printStackTrace()

                                Toast.makeText(context, "Data Gagal Dihapus", Toast.LENGTH_SHORT).show()

                            }

                        })
                    }

                    override fun onNegativeClicked() {

                    }
                })

                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }

    }

    /**
     * Sends each picker result to its branch by request code. Results that are not RESULT_OK are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == REQUEST_CHOOSER) {
            if (resultCode == Activity.RESULT_OK) {

                val pdfFile = data?.getParcelableExtra<PdfFilePickerModel>(PdfConstant.TYPE_PDF)

                if (pdfFile != null) {
                    // Choosing a PDF drops any earlier image batch, so only the PDF is sent.
                    khsTugasBelajar = JSONArray()
                    tugasBelajarModel.fileuri = Uri.parse(pdfFile.uri)
                    requireView().findViewById<TextView>(R.id.text_file)?.text = pdfFile.name

                    if (tugasBelajarModel.exist == true) {
                        // Sets the server path to an empty string. It stays non-null, so the
                        // existing-record save check still counts it as an attachment.
                        tugasBelajarModel.file_tugas_belajar = ""
                    }

                }
            }
        } else if (requestCode == 10023){
            // images picked from the gallery
            if (resultCode == Activity.RESULT_OK) {

                // Cleared before the upload, so a failed upload leaves no earlier images attached.
                khsTugasBelajar = JSONArray()

                val images = ImagePicker.getImages(data)

                showProgress(true)

                // The upload runs off the main thread. Both callbacks switch back with uiThread
                // before touching views.
                doAsync {
                    Helpers.uploadImagePDF(context, mApiNetwork, images, object : Helpers.CallbackUpload{
                        override fun onSuccess(khs: JSONArray) {
                            uiThread {
                                showProgress(false)
                                // The uploaded result becomes the attachment, and the label always
                                // shows the fixed name "imagepdf.pdf".
                                khsTugasBelajar = khs
                                requireView().findViewById<TextView>(R.id.text_file).text = "imagepdf.pdf"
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

            }
        }else if (requestCode == 2019){
            // photos taken with the camera
            if (resultCode == Activity.RESULT_OK){
                // The camera activity returns a JSON array string under "photos". It replaces any
                // earlier image batch but leaves fileuri as it is.
                khsTugasBelajar = JSONArray(data?.extras?.getString("photos"))
                requireView().findViewById<TextView>(R.id.text_file).text = "imagepdf.pdf"
            }
        }

        // super is called after the branches, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Loads the record and puts the screen into the record view or the empty state. The save
     * callbacks call it again after success to refresh.
     */
    fun getTugasBelajar() {
        showProgress(true)

        mApiNetwork.doGetTugasBelajarRequest(object : NetworkCallback.BaseResponseCallback<ResultModel<TugasBelajarModel>> {
            override fun onSuccess(data: ResultModel<TugasBelajarModel>?) {
                // Nothing to show once the user has left the screen and its view is gone.
                if (view == null) return
                // A non-null result means a record exists. The description goes into both the
                // read-only text and the edit field, so the form opens prefilled.
                if (data?.result != null) {
                    Utils.loadImage(context!!, data.result?.thumb, requireView().findViewById<ImageView>(R.id.iv_tugas))
                    requireView().findViewById<TextView>(R.id.text_deskripsi)?.text = data.result?.deskripsi
                    requireView().findViewById<MaterialEditText>(R.id.txt_deskripsi)?.setText(data.result?.deskripsi)
                    requireView().findViewById<LinearLayout>(R.id.layout_tugas_belajar)?.visibility = View.VISIBLE
                    requireView().findViewById<MaterialCardView>(R.id.layout_form)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.layout_tugas_kosong).visibility = View.GONE

                    // The server path is copied into both file_tugas_belajar and iniFileUpdate,
                    // and exist is set so the save button takes the existing-record branch.
                    tugasBelajarModel.file_tugas_belajar = data.result?.file_tugas_belajar
                    tugasBelajarModel.iniFileUpdate = data.result?.file_tugas_belajar
                    menuTugas?.getItem(0)?.isVisible = true
                    menuTugas?.getItem(1)?.isVisible = true
                    tugasBelajarModel.exist = true
                    // A missing created_at shows "-". Otherwise the timestamp is reformatted
                    // through Utils.changeDate with this pattern.
                    requireView().findViewById<TextView>(R.id.edit_text_waktu)?.text = if (data.result?.created_at == null) "-" else Utils.changeDate(data.result?.created_at, "dd MMMM yyyy HH:mm:ss")
                    if (data.result?.file_tugas_belajar != null){
                        // The label changes only when a path came back. Otherwise it keeps its
                        // earlier text.
                        requireView().findViewById<TextView>(R.id.text_file)?.text = Utils.getFileName(data.result?.file_tugas_belajar)
                    }
                } else {
                    // No record: the empty notice is shown, the menu items are hidden and the
                    // local flags are reset, as after a delete.
                    requireView().findViewById<LinearLayout>(R.id.layout_tugas_belajar)?.visibility = View.GONE
                    requireView().findViewById<MaterialCardView>(R.id.layout_form)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.layout_tugas_kosong).visibility = View.VISIBLE

                    menuTugas?.getItem(0)?.isVisible = false
                    menuTugas?.getItem(1)?.isVisible = false
                    tugasBelajarModel.file_tugas_belajar = ""
                    tugasBelajarModel.iniFileUpdate = ""
                    tugasBelajarModel.exist = false

                    if (data?.notes != null){
                        // Android N and later use the overload that takes flags. Older versions
                        // use the older overload. Both pass the same UlTagHandler.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            requireView().findViewById<TextView>(R.id.text_pemberitahuan).text = Html.fromHtml(data?.notes, Html.FROM_HTML_MODE_COMPACT, null ,UlTagHandler())
                        } else {
                            requireView().findViewById<TextView>(R.id.text_pemberitahuan).text = Html.fromHtml(data?.notes, null, UlTagHandler())
                        }
                    }
                }
                showProgress(false)
            }

            // Logs the error and hides progress only. The layouts, menu and exist flag are left
            // unchanged.
            override fun onError(err: ANError?) {
                err?.printStackTrace()
                showProgress(false)
            }
        })
    }

    companion object {
        @JvmField
        var REQUEST_CHOOSER = 1234
    }

}
