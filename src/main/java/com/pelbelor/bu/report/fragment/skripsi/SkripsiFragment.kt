/*
 * Shows the current user's skripsi record: every onStart fetches it from the server and switches
 * between a detail layout and an empty-state layout. A successful fetch copies the file URL into
 * skripsiModel, which the download button and the thumbnail later read. The options menu object is
 * kept from onPrepareOptionsMenu so that the network callbacks can show or hide the edit and
 * delete items. Deleting asks for confirmation, calls the delete endpoint, and on success fetches
 * again so the screen reflects the removal.
 */
package com.pelbelor.bu.report.fragment.skripsi

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.error.ANError
import com.google.android.material.button.MaterialButton
import com.pelbelor.bu.report.DialogConfirmListener
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.base.BaseFragment
import com.pelbelor.bu.report.custom.UlTagHandler
import com.pelbelor.bu.report.helper.CheckConnection
import com.pelbelor.bu.report.helper.Helpers
import com.pelbelor.bu.report.helper.Utils
import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.model.SkripsiModel
import com.pelbelor.bu.report.network.NetworkCallback

class SkripsiFragment : BaseFragment() {

    /**
     * Created in onViewCreated, so it stays null until then; the download callback uses a safe
     * call on it.
     */
    private var utils: Utils? = null
    /**
     * Written only in the success branch that has a result; onSkripsiClicked decides what to do
     * from its file_skripsi value.
     */
    val skripsiModel = SkripsiModel()
    /**
     * Stays null until onPrepareOptionsMenu runs; every toggle checks for null, so a response that
     * arrives before the menu is prepared leaves the items as the menu resource defines them.
     */
    var menuSkripsi: Menu? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_skripsi, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws if the fragment is not attached to a context.
        utils = Utils(context!!)

        // The button and the thumbnail lead to the same download flow; the thumbnail lookup uses a
        // safe call, but the button lookup does not.
        requireView().findViewById<MaterialButton>(R.id.btn_download).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onSkripsiClicked()
            }
        })
        requireView().findViewById<ImageView>(R.id.iv_faktur)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onSkripsiClicked()
            }
        })

        setHasOptionsMenu(true)

    }

    override fun onStart() {
        super.onStart()
        // Fetching here rather than once on creation reloads the data after returning from
        // FormSkripsiActivity.
        getApiSkripsi()
    }

    fun getApiSkripsi() {
        // Each callback path hides the progress again, except the early return when the view is
        // gone.
        showProgress(true)
        mApiNetwork.doGetLaporanSkripsiRequest(object :
            NetworkCallback.BaseResponseCallback<ResultModel<SkripsiModel>> {
            override fun onSuccess(data: ResultModel<SkripsiModel>?) {
                // Nothing to show once the user has left the screen and its view is gone.
                if (view == null) return
                if (data?.result != null){

                    // The "file" placeholder text is hidden only when a thumbnail URL exists, and
                    // the image is loaded into iv_faktur.
                    if (data?.result?.thumb != null) {
                        requireView().findViewById<TextView>(R.id.file).visibility = View.GONE
                        Utils.loadImage(context!!, data?.result?.thumb, requireView().findViewById<ImageView>(R.id.iv_faktur))
                    }
                    requireView().findViewById<TextView>(R.id.edit_text_deskripsi).setText(data?.result?.deskripsi)
                    // A missing createdAt shows "-"; otherwise Utils.changeDate formats it with
                    // the given day-month-year time pattern.
                    requireView().findViewById<TextView>(R.id.edit_text_waktu).setText(if (data?.result?.createdAt == null)
                        "-" else
                        Utils.changeDate(data?.result?.createdAt, "dd MMMM yyyy HH:mm:ss"))
                    skripsiModel.file_skripsi = data?.result?.file_skripsi
                    skripsiModel.exist = true

                    requireView().findViewById<LinearLayout>(R.id.layout_ijazah_kosong).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.layout_skripsi).visibility = View.VISIBLE
                    // A record exists, so editing and deleting are offered.
                    if (menuSkripsi != null){
                        menuSkripsi?.findItem(R.id.action_delete_skripsi)?.isVisible = true
                        menuSkripsi?.findItem(R.id.action_edit_skripsi)?.isVisible = true
                    }
                } else {
                    requireView().findViewById<LinearLayout>(R.id.layout_ijazah_kosong).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.layout_skripsi).visibility = View.GONE

                    // On API 24 and above the flags overload is used; both branches pass
                    // UlTagHandler, which Html calls for tags it does not handle itself.
                    if (data?.notes != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            requireView().findViewById<TextView>(R.id.text_pemberitahuan).text = Html.fromHtml(
                                data.notes, Html.FROM_HTML_MODE_COMPACT, null, UlTagHandler()
                            )
                        } else {
                            requireView().findViewById<TextView>(R.id.text_pemberitahuan).text = Html.fromHtml(
                                data.notes,
                                null,
                                UlTagHandler()
                            )
                        }
                    }

                    // The add button gets its listener only in the empty state, and it opens the
                    // same form as editing.
                    requireView().findViewById<MaterialButton>(R.id.btn_tambah).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            startActivity(Intent(activity, FormSkripsiActivity::class.java))
                        }
                    })
                    if (menuSkripsi != null){
                        menuSkripsi?.findItem(R.id.action_delete_skripsi)?.isVisible = false
                        menuSkripsi?.findItem(R.id.action_edit_skripsi)?.isVisible = false
                    }
                }

                showProgress(false)
            }

            // An IllegalArgumentException from showing the alert is logged instead of propagating,
            // so the menu reset and the progress hide still run.
            override fun onError(err: ANError?) {
                try {
                    Helpers.showErrorAlert(activity)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
                if (menuSkripsi != null){
                    menuSkripsi?.findItem(R.id.action_delete_skripsi)?.isVisible = false
                    menuSkripsi?.findItem(R.id.action_edit_skripsi)?.isVisible = false
                }
                err?.printStackTrace()
                showProgress(false)
            }
        })
    }

    /**
     * A null file gives one toast, and a file equal to the fixed "File tidak ditemukan" string
     * shows that string as a toast. Any other value must pass the mobile connection check before
     * the confirm dialog appears, and only a positive answer parses it as a Uri and downloads it.
     */
    private fun onSkripsiClicked() {

        if (skripsiModel.file_skripsi != null) {
            if (skripsiModel.file_skripsi.equals("File tidak ditemukan")) {
                Toast.makeText(context, "File tidak ditemukan", Toast.LENGTH_SHORT).show()
            } else {
                try {
                    // When this check is false, the error alert appears and no download dialog is
                    // shown.
                    if (CheckConnection.isMobileConnected(context!!)) {
                        Utils.showDownloadConfirmDialog(activity as AppCompatActivity,
                            object : DialogConfirmListener {
                                override fun onPositiveClicked() {
                                    val uri = Uri.parse(skripsiModel.file_skripsi)
                                    utils?.downloadData(uri)
                                }

                                override fun onNegativeClicked() {
                                }
                            })
                    } else {
                        Helpers.showErrorAlert(activity)
                    }
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                    Helpers.showErrorAlert(activity)
                }
            }
        } else {
            Toast.makeText(context, "File Skripsi Tidak Tersedia", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * The inflated items include the edit and delete actions that getApiSkripsi shows or hides.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_skripsi, menu)
    }

    /**
     * The menu is stored without calling super, so getApiSkripsi can reach the edit and delete
     * items later.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menuSkripsi = menu
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_delete_skripsi -> {
                // On success the server message is shown as a toast and getApiSkripsi runs again,
                // and that call hides the progress. On error the alert appears only while the
                // fragment is added.
                Utils.showDeleteConfirmDialog(activity as AppCompatActivity, "Data Skripsi", object : DialogConfirmListener{
                    override fun onPositiveClicked() {
                        showProgress(true)
                        mApiNetwork.doDeleteSkripsiRequest(object : NetworkCallback.ResultCallback {
                            override fun onSuccess(data: ResultModel<*>?) {
                                if (view == null) return
                                Toast.makeText(context, data?.message, Toast.LENGTH_LONG).show()
                                getApiSkripsi()
                            }

                            override fun onError(err: ANError?) {
                                if (isAdded) Helpers.showErrorAlert(activity)
                                showProgress(false)
                            }
                        })
                    }

                    override fun onNegativeClicked() {
                    }

                })
            }
            R.id.action_edit_skripsi -> {
                do_edit()
            }
        }
        // Both handled items still fall through to the superclass, so its return value is what the
        // caller receives.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Starts the form without extras, the same way the empty-state add button does.
     */
    fun do_edit(){
        startActivity(Intent(activity, FormSkripsiActivity::class.java))
    }
}
