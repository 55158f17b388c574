/*
 * Loads a project dashboard from the network and shows it as a list of stages, a report note with
 * its update time, and a button that downloads a contract file. When the view is created, the list
 * starts with an empty adapter, the progress indicator is shown and callApi runs; the refresh
 * button repeats that sequence. Each successful response is stored in mTahapModel, which the
 * contract button reads when it is clicked. A failed request shows an alert and swaps the data
 * area for an error layout through showErrorLayout.
 */
package com.pelbelor.bu.report.fragment.dashboard

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pelbelor.bu.report.DialogConfirmListener
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.base.BaseFragment
import com.pelbelor.bu.report.helper.CheckConnection
import com.pelbelor.bu.report.helper.Helpers
import com.pelbelor.bu.report.helper.Utils
import com.pelbelor.bu.report.model.TahapModel
import com.pelbelor.bu.report.model.TahapanModel
import com.pelbelor.bu.report.network.NetworkCallback
import com.pixplicity.fontview.FontAppCompatTextView

class DashboardFragment : BaseFragment() {

    private lateinit var perkembanganAdapter: DashboardAdapter

    private lateinit var utils: Utils

    /**
     * Written by onViewCreated and by every successful response, and read by the contract button
     * at click time, so the button always sees the most recent response.
     */
    var mTahapModel: TahapModel? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dashboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Starts as an empty model so that a click before the first response finds no contract
        // data and shows the "not available" toast.
        mTahapModel = TahapModel()

        utils = Utils(context!!)

        showProgress(true)
        // The adapter is created with an empty list; callApi fills it later through replaceItems.
        val dataList = ArrayList<TahapanModel>()
        perkembanganAdapter = DashboardAdapter(dataList)
        requireView().findViewById<RecyclerView>(R.id.list_pembayaran)?.adapter =
            perkembanganAdapter
        requireView().findViewById<RecyclerView>(R.id.list_pembayaran)?.apply {
            isNestedScrollingEnabled = false
            // Nested scrolling is disabled so the list scrolls with its parent container instead
            // of on its own.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
        // The progress indicator turned on above is turned off only in onSuccess or onError.
        callApi()

        requireView().findViewById<FloatingActionButton>(R.id.refresh_dashboard)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Each tap starts a new request; if two responses overlap, the one that arrives
                // last overwrites mTahapModel.
                showProgress(true)
                callApi()
            }
        })

        requireView().findViewById<MaterialButton>(R.id.btn_kontrak).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {

                // The checks run in order: contract data present, file value present, file value
                // not equal to the sentinel text. Any failing check shows a toast and nothing is
                // downloaded.
                try {
                    if (mTahapModel?.data_kontrak != null) {
                        if (mTahapModel?.data_kontrak?.file_kontrak != null) {

                            // A file value equal to this text shows that same text as a toast and
                            // returns before the connection check.
                            if (mTahapModel?.data_kontrak?.file_kontrak == "File tidak ditemukan") {
                                Toast.makeText(
                                    context,
                                    "File tidak ditemukan",
                                    Toast.LENGTH_SHORT
                                ).show()

                                return
                            }

                            try {
                                // The download dialog is offered only when isMobileConnected
                                // returns true; otherwise the error alert is shown.
                                if (CheckConnection.isMobileConnected(context!!)) {
                                    Utils.showDownloadConfirmDialog(
                                        activity!! as AppCompatActivity,
                                        object : DialogConfirmListener {
                                            override fun onPositiveClicked() {
                                                // The file value is read again from mTahapModel when
                                                // the user confirms, so a refresh that finishes
                                                // while the dialog is open changes the URI that is
                                                // downloaded.
                                                utils.downloadData(
                                                    Uri.parse(mTahapModel?.data_kontrak?.file_kontrak)
                                                )
                                            }

                                            override fun onNegativeClicked() {
                                            }
                                        })
                                } else {
                                    Helpers.showErrorAlert(activity)
                                }
                            } catch (illegalArgumentException: IllegalArgumentException) {
                                illegalArgumentException.printStackTrace()
                                Helpers.showErrorAlert(activity)
                            }

                        } else {
                            Toast.makeText(context, "File Kontrak Tidak Tersedia", Toast.LENGTH_SHORT)
                                .show()
                        }
                    } else {
                        Toast.makeText(context, "File Kontrak Tidak Tersedia", Toast.LENGTH_SHORT).show()
                    }
                } catch (nullPointerException: NullPointerException) {
                    nullPointerException.printStackTrace()
                    Toast.makeText(context, "File Kontrak Tidak Tersedia", Toast.LENGTH_SHORT).show()
                }

            }
        })
    }

    /**
     * Sends the dashboard request, then updates the list, the notes and the layout visibility from
     * the callback.
     */
    private fun callApi() {
        mApiNetwork.doDashboardRequest(object :
            NetworkCallback.BaseResponseCallback<TahapModel> {
            override fun onSuccess(data: TahapModel) {
                mTahapModel = data

                // A null stage list becomes an empty list, so the adapter is cleared rather than
                // left holding the previous data.
                perkembanganAdapter.replaceItems(mTahapModel?.data_tahapan ?: ArrayList())
                // The notes are skipped when the callback arrives after the view is destroyed.
                view?.findViewById<FontAppCompatTextView>(R.id.tv_catatan)?.text =
                    mTahapModel?.catatan_report?.notes ?: "-"
                // A missing note or timestamp is shown as "-".
                view?.findViewById<FontAppCompatTextView>(R.id.tv_update_catatan)?.text =
                    mTahapModel?.catatan_report?.updated_at ?: "-"
                showProgress(false)
                showErrorLayout(false)
            }

            override fun onError(err: ANError) {
                showProgress(false)
                // An IllegalArgumentException from the alert is caught so that the error layout
                // below is still shown.
                try {
                    Helpers.showErrorAlert(activity)
                } catch (illegalArgumentException: IllegalArgumentException) {
                    illegalArgumentException.printStackTrace()
                }
                showErrorLayout(true)
            }
        })
    }

    /**
     * requireView throws an IllegalStateException once the view is gone; the catch swallows this
     * and any other exception, so a late callback leaves the visibility unchanged.
     */
    private fun showErrorLayout(isError: Boolean) {
        try {
            if (isError) {

                requireView().findViewById<LinearLayout>(R.id.layout_error_dashboard1).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.linear_data).visibility =
                    View.GONE
            } else {

                requireView().findViewById<LinearLayout>(R.id.layout_error_dashboard1).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.linear_data).visibility =
                    View.VISIBLE
            }
        } catch (ignored: Exception) {

        }
    }
}
