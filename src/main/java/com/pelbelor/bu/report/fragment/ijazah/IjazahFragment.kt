/*
 * Shows the user's uploaded diploma and transcript, fetched again from the API every time the
 * fragment starts. getApi fills the screen on success (thumbnails, description, upload time),
 * copies both file URLs into ijazahModel for the download handlers to read later, and switches
 * between the filled layout and the empty layout. It also shows or hides the delete and edit menu
 * items through menuIjazah, but only once onPrepareOptionsMenu has stored that menu. Downloads
 * pass a connection check and a confirm dialog before Utils.downloadData runs. Deleting sends the
 * delete request, then calls getApi again to redraw the screen.
 */
package com.pelbelor.bu.report.fragment.ijazah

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
import com.pelbelor.bu.report.model.IjazahModel
import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.network.NetworkCallback

class IjazahFragment : BaseFragment() {

    /**
     * Stays null until onPrepareOptionsMenu runs, so a response that arrives before then leaves
     * the delete and edit items as the menu XML defines them.
     */
    var menuIjazah: Menu? = null
    private var utils: Utils? = null
    /**
     * Only the two file URLs are copied here, from the last response with a result; before that
     * both are null and the click handlers show their "not available" toast.
     */
    val ijazahModel = IjazahModel()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.activity_ijazah, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Cleared by whichever getApi callback runs, since both the success branches and onError
        // call showProgress(false).
        showProgress(true)

        // Created once per view so the download dialog callbacks can reach downloadData.
        utils = Utils(context!!)

        requireView().findViewById<MaterialButton>(R.id.btn_ijazah).setOnClickListener {
            onDownloadIjazahClicked()
        }

        // The thumbnail lookups use a safe call, so if the layout has no such ImageView the
        // listener is skipped instead of crashing; the buttons use plain calls.
        requireView().findViewById<ImageView>(R.id.iv_ijazah)?.setOnClickListener {
            onDownloadIjazahClicked()
        }

        requireView().findViewById<MaterialButton>(R.id.btn_transkip).setOnClickListener {
            onDownloadTranskripClicked()
        }

        requireView().findViewById<ImageView>(R.id.iv_transkrip)?.setOnClickListener {
            onDownloadTranskripClicked()
        }

        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // called, and menuIjazah stays null.
        setHasOptionsMenu(true)

    }

    override fun onStart() {
        super.onStart()
        // Reloading here, not in onViewCreated, also refreshes the screen when the user comes back
        // from FormIjazahActivity after adding or editing.
        getApi()

    }

    internal fun getApi() {

        //mendapatkan Laporan Ijazah
        mApiNetwork.doGetLaporanIjazahRequest(object : NetworkCallback.BaseResponseCallback<ResultModel<IjazahModel>> {
            override fun onSuccess(data: ResultModel<IjazahModel>?) {
                // Nothing to show once the user has left the screen and its view is gone.
                if (view == null) return

                // A null response and a response with no result both fall to the empty state
                // below. Each thumbnail replaces its placeholder text only when its URL is
                // present.
                if (data?.result != null) {
                    if (data.result?.ijazah_thumb != null) {
                        requireView().findViewById<TextView>(R.id.file_ijazah).visibility = View.GONE
                        Utils.loadImage(context!!, data.result?.ijazah_thumb, requireView().findViewById(R.id.iv_ijazah))
                    }

                    if (data.result?.transkrip_thumb != null) {
                        requireView().findViewById<TextView>(R.id.file_transkrip).visibility = View.GONE
                        Utils.loadImage(context!!, data.result?.transkrip_thumb, requireView().findViewById(R.id.iv_transkrip))
                    }
                    requireView().findViewById<TextView>(R.id.txt_deskripsi).text = data.result?.deskripsi
                    // createdAt is reformatted with the given pattern and placed into the diunggah
                    // string resource.
                    requireView().findViewById<TextView>(R.id.edit_text_waktu).text =
                            getString(R.string.diunggah, Utils.changeDate(data.result?.createdAt, "dd MMMM yyyy HH:mm:ss"))

                    // Kept for the download handlers, which read these fields when the user taps,
                    // not when the response arrives.
                    ijazahModel.ijazah_file = data.result?.ijazah_file
                    ijazahModel.transkrip_file = data.result?.transkrip_file

                    requireView().findViewById<LinearLayout>(R.id.layout_ijazah_kosong).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.layout_ijazah).visibility = View.VISIBLE

                    if (menuIjazah != null) {
                        menuIjazah?.findItem(R.id.action_delete_ijazah)?.isVisible = true
                        menuIjazah?.findItem(R.id.action_edit_ijazah)?.isVisible = true
                    }

                    showProgress(false)
                } else {
                    requireView().findViewById<LinearLayout>(R.id.layout_ijazah_kosong).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.layout_ijazah).visibility = View.GONE
                    if (data?.notes != null) {

                        // The flags overload of Html.fromHtml exists only from API 24; older
                        // devices use the overload without flags. Both pass UlTagHandler to handle
                        // custom tags.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            requireView().findViewById<TextView>(R.id.text_pemberitahuan).text =
                                    Html.fromHtml(data.notes,
                                            Html.FROM_HTML_MODE_COMPACT,
                                            null, UlTagHandler())
                        } else {
                            requireView().findViewById<TextView>(R.id.text_pemberitahuan).text =
                                    Html.fromHtml(data.notes, null, UlTagHandler())
                        }

                    }
                    if (menuIjazah != null) {
                        menuIjazah?.findItem(R.id.action_delete_ijazah)?.isVisible = false
                        menuIjazah?.findItem(R.id.action_edit_ijazah)?.isVisible = false
                    }

                    showProgress(false)
                }

                // This listener is attached only after a successful response, so before that, or
                // after an error, the add button has no click handler from this code.
                requireView().findViewById<MaterialButton>(R.id.btn_tambah).setOnClickListener {
                    startActivity(Intent(activity, FormIjazahActivity::class.java))
                }

            }

            override fun onError(err: ANError?) {
                // An IllegalArgumentException thrown while reporting the error is caught and
                // printed, so the menu items and progress indicator below are still reset.
                try {
                    err?.printStackTrace()
                    Helpers.showErrorAlert(activity)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }

                if (menuIjazah != null) {
                    menuIjazah?.findItem(R.id.action_delete_ijazah)?.isVisible = false
                    menuIjazah?.findItem(R.id.action_edit_ijazah)?.isVisible = false
                }
                showProgress(false)
            }
        })
    }

    private fun onDownloadIjazahClicked() {
        if (ijazahModel.ijazah_file != null) {
            // A file value equal to this exact text is treated as a missing file and only shows a
            // toast; any other non-null value is parsed as a download URI.
            if(ijazahModel.ijazah_file == "File tidak ditemukan"){
                Toast.makeText(context, "File tidak ditemukan", Toast.LENGTH_SHORT).show()
            } else {
                try {
                    // If the connection check returns false, an error alert is shown instead of
                    // the dialog; an IllegalArgumentException from the check or the dialog leads
                    // to the same alert.
                    if (CheckConnection.isMobileConnected(context!!)) {

                        Utils.showDownloadConfirmDialog((activity as AppCompatActivity?)!!, object : DialogConfirmListener {
                            override fun onPositiveClicked() {
                                // The URL is read when the positive button is pressed, so it uses
                                // whatever the most recent load stored.
                                val uri = Uri.parse(ijazahModel.ijazah_file)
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
        }
        else{
            Toast.makeText(context, "File Ijazah Tidak Tersedia", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same flow as onDownloadIjazahClicked, applied to transkrip_file and its own toast text.
     */
    private fun onDownloadTranskripClicked() {
        if (ijazahModel.transkrip_file != null) {
            if(ijazahModel.transkrip_file == "File tidak ditemukan"){
                Toast.makeText(context, "File tidak ditemukan", Toast.LENGTH_SHORT).show()
            } else {
                try {
                    if (CheckConnection.isMobileConnected(context!!)) {

                        Utils.showDownloadConfirmDialog((activity as AppCompatActivity?)!!, object : DialogConfirmListener {
                            override fun onPositiveClicked() {
                                val uri = Uri.parse(ijazahModel.transkrip_file)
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
        }
        else{
            Toast.makeText(context, "File Transkrip Tidak Tersedia", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_ijazah, menu)
    }

    /**
     * The menu reference is refreshed each time the menu is prepared, and the getApi callbacks
     * toggle item visibility through it.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menuIjazah = menu
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            R.id.action_delete_ijazah -> {
                // Nothing is sent until the user confirms; the negative button does nothing.
                Utils.showDeleteConfirmDialog((activity as AppCompatActivity?)!!, "Data Ijazah dan Transkrip", object : DialogConfirmListener {
                    override fun onPositiveClicked() {
                        //delete
                        showProgress(true)
                        activity?.findViewById<View>(android.R.id.content)
                        mApiNetwork.doDeleteIjazahRequest(object : NetworkCallback.ResultCallback {
                            override fun onSuccess(data: ResultModel<*>?) {
                                // On success the progress indicator stays visible, because getApi
                                // reloads and hides it itself.
                                if (view == null) return
                                Toast.makeText(context, data?.message, Toast.LENGTH_LONG).show()
                                getApi()
                            }

                            override fun onError(err: ANError?) {
                                // No reload follows an error, so progress is cleared here; the
                                // alert is skipped when the fragment is no longer attached.
                                showProgress(false)
                                if (isAdded) Helpers.showErrorAlert(activity)
                                err?.printStackTrace()
                            }
                        })
                    }

                    override fun onNegativeClicked() {
                    }
                })
            }

            R.id.action_edit_ijazah -> {
                do_edit()
            }
        }

        // Both handled items still fall through to super, and its result is what this returns.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Opens the same form activity as the add button; the onStart reload shows the result when the
     * user returns.
     */
    fun do_edit() {
        startActivity(Intent(activity, FormIjazahActivity::class.java))
    }

}
