/*
 * Provides the form for submitting a thesis report: a description plus one PDF file. On creation
 * it loads any existing report from the server and fills in the description and file name. Tapping
 * the file button opens PdfPickerActivity for a result, and onActivityResult stores the chosen
 * file's Uri and shows its name. The save button checks the inputs, uploads the file and
 * description through mApiNetwork, and closes the screen on success. All of these steps share
 * skripsiModel: exist marks a report loaded from the server, file_skripsi holds its stored file
 * reference, and skripsiUri holds the locally picked file.
 */
package com.pelbelor.bu.report.fragment.skripsi

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.widget.Toast
import com.androidnetworking.error.ANError
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.model.Image
import com.google.gson.Gson
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.base.BaseActivity
import com.pelbelor.bu.report.filepicker.PdfConstant
import com.pelbelor.bu.report.filepicker.PdfPickerActivity
import com.pelbelor.bu.report.helper.Helpers
import com.pelbelor.bu.report.helper.Utils
import com.pelbelor.bu.report.model.PdfFilePickerModel
import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.model.SkripsiModel
import com.pelbelor.bu.report.network.NetworkCallback
import kotlinx.android.synthetic.main.fragment_form_skripsi.*

class FormSkripsiActivity: BaseActivity(){
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.fragment_form_skripsi)
    initToolbar()
    onCreateForm()
  }
  private fun initToolbar() {
    setSupportActionBar(toolbar_form_skripsi)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.title = "Laporan Skripsi"
  }
  // Written by the load callback and onActivityResult, and read by the save listener, where exist
  // decides which set of checks runs.
  val skripsiModel: SkripsiModel =
    SkripsiModel()

  private var utils: Utils? = null

  @SuppressLint("ClickableViewAccessibility")
  private fun onCreateForm() {
    utils = Utils(this)
    // While the description field has focus, the parent is told not to intercept touches, so the
    // field scrolls its own text inside the scrolling layout. Returning false still lets the field
    // handle the event, while ACTION_SCROLL hands control back to the parent and consumes the
    // event.
    txt_deskripsi?.setOnTouchListener(OnTouchListener { view, motionEvent ->
      if (txt_deskripsi?.hasFocus()!!) {
        view.parent.requestDisallowInterceptTouchEvent(true);
        when (motionEvent.action and MotionEvent.ACTION_MASK) {
          MotionEvent.ACTION_SCROLL -> {
            view.parent.requestDisallowInterceptTouchEvent(false);
            return@OnTouchListener true;
          }
        }
      }
      return@OnTouchListener false;
    })

    // The progress indicator stays visible until one of the two callbacks hides it.
    showProgress(true)
    mApiNetwork.doGetLaporanSkripsiRequest(object : NetworkCallback.BaseResponseCallback<ResultModel<SkripsiModel>?> {
      override fun onSuccess(data: ResultModel<SkripsiModel>?) {
        // A non-null result means a report already exists, so exist becomes true and its file
        // reference is kept; a null result leaves the form empty and exist false.
        if (data?.result != null) {
          skripsiModel.exist = true
          skripsiModel.file_skripsi = data.result?.file_skripsi
          txt_deskripsi?.setText(data.result?.deskripsi)
          data.result?.file_skripsi?.let { text_file?.text = Utils.getFileName(data.result?.file_skripsi) }
        }
        showProgress(false)
      }

      override fun onError(err: ANError?) {
        // An IllegalArgumentException from showing the alert is caught so that the progress
        // indicator below is still hidden.
        try {
          Helpers.showErrorAlert(this@FormSkripsiActivity)
        } catch (e: IllegalArgumentException) {
          e.printStackTrace()
        }
        err?.printStackTrace()
        showProgress(false)
      }
    })

    btn_file?.setOnClickListener(onClickAddFile)
    btn_simpan_skripsi?.setOnClickListener(onClickSaveLaporan)
  }

  private val onClickAddFile = View.OnClickListener {
    // The picker's answer comes back through onActivityResult under REQUEST_CHOOSER.
    startActivityForResult(Intent(this@FormSkripsiActivity, PdfPickerActivity::class.java)
      .putExtra(PdfConstant.SIZE_FILE, 20971520)
      .putExtra(PdfConstant.TITLE, "Skripsi/Thesis/Disertai"), REQUEST_CHOOSER)
  }

  private val onClickSaveLaporan = View.OnClickListener {
    // An existing report needs a description and a non-null file_skripsi, which is either the
    // server's value or "" set after picking a new file.
    if (skripsiModel.exist) {
      if (txt_deskripsi?.text.toString().isNotEmpty()) {
        if (skripsiModel.file_skripsi != null) {
          showProgress(true)
          mApiNetwork.doSaveSkripsiRequest(Utils.getFile(this@FormSkripsiActivity, skripsiModel.skripsiUri),
            txt_deskripsi?.text.toString(),
            object : NetworkCallback.BaseResponseCallback<ResultModel<SkripsiModel>?> {
              // Shows the server's message when there is one, then leaves the screen.
              override fun onSuccess(data: ResultModel<SkripsiModel>?) {
                showProgress(false)
                data?.message?.let { Toast.makeText(this@FormSkripsiActivity, it, Toast.LENGTH_LONG).show() }
                onBackPressed()
              }

              override fun onError(err: ANError?) {
                err?.printStackTrace()
                Helpers.showErrorAlert(this@FormSkripsiActivity)
                showProgress(false)
              }
            })
        } else {
          Toast.makeText(this@FormSkripsiActivity, "Silahkan Sertakan File Skripsi Terlebih Dahulu", Toast.LENGTH_SHORT).show()
        }
      } else {
        Toast.makeText(this@FormSkripsiActivity, R.string.data_kosong, Toast.LENGTH_SHORT).show()
      }
    } else {
      // A new report needs a locally picked file before the description is checked, and either one
      // missing shows the same data_kosong toast.
      if (skripsiModel.skripsiUri != null){
        if (txt_deskripsi?.text.toString().isNotEmpty()) {
          showProgress(true)
          mApiNetwork.doSaveSkripsiRequest(Utils.getFile(this@FormSkripsiActivity, skripsiModel.skripsiUri),
            txt_deskripsi?.text.toString(),
            object : NetworkCallback.BaseResponseCallback<ResultModel<SkripsiModel>?> {
              override fun onSuccess(data: ResultModel<SkripsiModel>?) {
                showProgress(false)
                data?.message?.let { Toast.makeText(this@FormSkripsiActivity, it, Toast.LENGTH_LONG).show() }
                onBackPressed()
              }

              override fun onError(err: ANError?) {
                err?.printStackTrace()
                Helpers.showErrorAlert(this@FormSkripsiActivity)
                showProgress(false)
              }
            })
        } else {
          Toast.makeText(this@FormSkripsiActivity, R.string.data_kosong, Toast.LENGTH_SHORT).show()
        }
      }else {
        Toast.makeText(this@FormSkripsiActivity, R.string.data_kosong, Toast.LENGTH_SHORT).show()
      }
    }
  }

  companion object {
    private var REQUEST_CHOOSER = 1234
  }
  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    // A cancelled picker or a result without a model changes nothing.
    if (requestCode == REQUEST_CHOOSER) {
      if (resultCode == Activity.RESULT_OK) {
        // Get the Uri of the selected file
        val model = data?.getParcelableExtra(PdfConstant.TYPE_PDF) as PdfFilePickerModel?
        if (model != null) {
          val uri = Uri.parse(model.uri)
          skripsiModel.skripsiUri = uri
          text_file?.text = model.name
          // If the server returned a report with file_skripsi null, picking a.pdf sets
          // file_skripsi to "" and skripsiUri to its Uri, so the save listener's non-null check
          // passes.
          if (skripsiModel.exist) {
            if (skripsiModel.file_skripsi == null) {
              skripsiModel.file_skripsi = ""
            }
          }
        }
      }
    }else if (requestCode == 1002 && resultCode == RESULT_OK){
      // Images returned under request code 1002 are only logged as JSON and not stored.
      val images = ImagePicker.getImages(data) as List<Image>
      Log.d("iniimagesbraySkripsi", Gson().toJson(images).toString())
    }
    super.onActivityResult(requestCode, resultCode, data)
  }

  // The toolbar's up arrow behaves like the back button.
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        onBackPressed()
        false
      }
      else -> super.onOptionsItemSelected(item)
    }
  }
}
