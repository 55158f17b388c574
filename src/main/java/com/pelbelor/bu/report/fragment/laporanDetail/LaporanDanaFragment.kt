/*
 * Shows one semester's fund report. It reads the semester from the arguments, requests that
 * semester's scholarship record, and then either fills in the amount, upload date and receipt
 * thumbnail, or writes the response notes into the notice text. Only the receipt link from a
 * successful response is copied into scholarshipPerSemesterModel, which the download button and
 * the thumbnail read later. The add button opens a form fragment for the same semester through
 * LaporanDetailActivity. After each response the parent HostFragment gets setId_fragment and the
 * options menu is rebuilt.
 */
package com.pelbelor.bu.report.fragment.laporanDetail

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.error.ANError
import com.pelbelor.bu.report.DialogConfirmListener
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.base.BaseFragment
import com.pelbelor.bu.report.custom.UlTagHandler
import com.pelbelor.bu.report.fragment.HostFragment
import com.pelbelor.bu.report.fragment.laporanDetail.laporanForm.FormPertanggungJawabanFragment
import com.pelbelor.bu.report.helper.CheckConnection
import com.pelbelor.bu.report.helper.Helpers
import com.pelbelor.bu.report.helper.Utils
import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.model.ScholarshipPerSemesterModel
import com.pelbelor.bu.report.network.NetworkCallback

class LaporanDanaFragment : BaseFragment() {

    private var tvNominal: TextView? = null
    private var tvTanggal: TextView? = null
    /**
     * Semester number taken from the arguments, or 0 when the key is absent. It is used for the
     * request, the header text and the form's arguments.
     */
    private var sem: Int = 0
    /**
     * onDownloadClicked reads bukti from this object. Within this class, bukti is set only when a
     * response carries a result.
     */
    private var scholarshipPerSemesterModel: ScholarshipPerSemesterModel = ScholarshipPerSemesterModel()
    private var utils: Utils? = null
    private var tvSemester: TextView? = null
    private var ivFaktur: ImageView? = null
    private var btnDownload: Button? = null
    private var layoutDana: LinearLayout? = null
    private var layoutKosong: LinearLayout? = null
    private var btnTambah: Button? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_laporan_dana, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The progress indicator stays visible until onSuccess or onError hides it.
        showProgress(true)
        utils = Utils(context!!)
        tvNominal = view.findViewById(R.id.tv_nominal)
        tvTanggal = view.findViewById(R.id.tv_tanggal)
        tvSemester = view.findViewById(R.id.tv_semester)
        ivFaktur = view.findViewById(R.id.iv_faktur)
        btnDownload = view.findViewById(R.id.btn_download_faktur)
        btnTambah = view.findViewById(R.id.btn_tambah)
        layoutDana = view.findViewById(R.id.layout_laporan_dana)
        layoutKosong = view.findViewById(R.id.layout_laporan_kosong)
        // getInt returns 0 when the key is missing, so !! throws only when there is no arguments
        // bundle at all.
        sem = arguments?.getInt("semester", 0)!!

        tvSemester?.apply {
            // "%1s" only sets a minimum width of one, so semester 3 shows as "Semester 3".
            this.text = String.format("Semester %1s", sem.toString())
        }

        // The request is sent before the click listeners below are attached. Until a result
        // arrives, bukti stays unset and a download tap only shows a toast.
        getApi(view)

        btnDownload?.apply {
            this.setOnClickListener {
                onDownloadClicked()
            }
        }

        // Tapping the receipt thumbnail behaves the same as the download button.
        ivFaktur?.apply {
            this.setOnClickListener {
                onDownloadClicked()
            }
        }

        btnTambah?.apply { 
            this.setOnClickListener { 
                // The form gets the same "semester" key, so it works on the period shown here.
                val fragment = FormPertanggungJawabanFragment()
                val args = Bundle()
                args.putInt("semester", sem)
                fragment.arguments = args

                (activity as LaporanDetailActivity).openNewContentFragment(fragment)
            }
        }
    }
    /**
     * Sends the request for sem. A response with a result fills the report views and reports (1,
     * 1) to the host. A response without a result reports (1, 0) and shows the notes. Errors show
     * an alert.
     */
    private fun getApi(view: View?){
        mApiNetwork.doGetScholarPerSemesterRequest(sem, object :
            NetworkCallback.BaseResponseCallback<ResultModel<ScholarshipPerSemesterModel>> {

            override fun onSuccess(data: ResultModel<ScholarshipPerSemesterModel>?) {
                // A null data or a null result both mean there is no report for this semester, so
                // both go to the else branch.
                if (data?.result !=null){
                    // The response can arrive after the fragment is detached; touching views,
                    // context!! or getString then would throw, so this branch, like the one for
                    // no result, is skipped in that case.
                    if (activity != null && isAdded) {

                        tvNominal?.apply {
                            // dana is turned into a string before formatting, and the result gets
                            // the "Rp. " prefix.
                            this.text =
                                String.format(
                                    "Rp. %1s",
                                    utils?.getDecimalFormattedString(data.result?.dana.toString())
                                )
                        }

                        tvTanggal?.apply {
                            // createdAt is reformatted with the pattern "dd MMMM yyyy HH:mm:ss"
                            // and put into the diunggah string. "-" is shown when it is missing.
                            this.text = if (data.result?.createdAt != null) {
                                getString(
                                    R.string.diunggah, Utils.changeDate(
                                        data.result?.createdAt.toString(),
                                        "dd MMMM yyyy HH:mm:ss"
                                    )
                                )
                            } else {
                                "-"
                            }
                        }
                        // The link is stored even when it is null or the "File tidak ditemukan"
                        // marker; onDownloadClicked checks both cases.
                        scholarshipPerSemesterModel.bukti = data.result?.bukti
                        if (data.result?.buktiThumb != null){
                            // The server can send this marker text instead of an image URL. In
                            // that case no image is loaded and ivFaktur keeps its current content.
                            if (data.result?.buktiThumb != "File tidak ditemukan") {
                                Utils.loadImage(
                                    context!!,
                                    data.result?.buktiThumb,
                                    ivFaktur
                                )
                            }
                        }

                        layoutDana?.apply {
                            visibility = View.VISIBLE
                        }

                        layoutKosong?.apply {
                            visibility = View.GONE
                        }

                        (parentFragment as HostFragment).setId_fragment(1, 1)

                        // The menu is rebuilt after setId_fragment, so any menu logic that depends
                        // on the host state sees the new values.
                        if (activity != null) activity?.invalidateOptionsMenu()

                    }
                } else if (isAdded) {
                    (parentFragment as HostFragment).setId_fragment(1, 0)
                    if (activity != null) activity?.invalidateOptionsMenu()

                    // The notes are rendered as HTML, and UlTagHandler handles the list tags.
                    // FROM_HTML_MODE_COMPACT needs API 24 (N), so older devices use the
                    // three-argument form. view!! throws if the view has already been destroyed.
                    if (data?.notes != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            this@LaporanDanaFragment.view!!.findViewById<TextView>(R.id.text_pemberitahuan_dana).text =
                                Html.fromHtml(
                                    data.notes,
                                    Html.FROM_HTML_MODE_COMPACT,
                                    null,
                                    UlTagHandler()
                                )
                        } else {
                            this@LaporanDanaFragment.view!!.findViewById<TextView>(R.id.text_pemberitahuan_dana).text =
                                Html.fromHtml(
                                    data.notes,
                                    null,
                                    UlTagHandler()
                                )

                            //deprecated in API 24
                        }

                    }
                }

                // This runs for every success outcome, including a response that is ignored
                // because the fragment was detached.
                showProgress(false)
            }

            override fun onError(err: ANError?) {
                // An IllegalArgumentException from showing the alert is caught so that the
                // progress indicator below is still hidden.
                try {
                    Helpers.showErrorAlert(activity)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }

                showProgress(false)
            }

        })
    }

    /**
     * Has three outcomes. No link shows a "not available" toast. The marker string shows a "not
     * found" toast. Any other link asks for confirmation before downloading, but only when
     * isMobileConnected is true; otherwise an error alert is shown.
     */
    private fun onDownloadClicked(){
        if (scholarshipPerSemesterModel.bukti != null){
            if (scholarshipPerSemesterModel.bukti == "File tidak ditemukan"){
                Toast.makeText(context,"File tidak ditemukan", Toast.LENGTH_SHORT).show()
            } else {
                try {
                    if (CheckConnection.isMobileConnected(context!!)) {
                        
                        Utils.showDownloadConfirmDialog((activity as AppCompatActivity?)!!, object : DialogConfirmListener {
                            override fun onPositiveClicked() {
                                // The stored link is parsed when the user confirms, not when the
                                // dialog opens.
                                val uri = Uri.parse(scholarshipPerSemesterModel.bukti)
                                utils?.downloadData(uri)
                            }

                            override fun onNegativeClicked() {}
                        })
                    } else {
                        Helpers.showErrorAlert(activity)

                    }
                } catch (e: IllegalArgumentException) {
                    // An IllegalArgumentException from the connection check or the dialog gets the
                    // same error alert as having no connection.
                    e.printStackTrace()
                    Helpers.showErrorAlert(activity)

                }
            }
        } else{
            Toast.makeText(context,"File Laporan Dana Tidak Tersedia", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * getApi only starts the request, so the empty layout is shown at once. A later response with
     * a result makes layoutDana visible again. Unlike onViewCreated, this does not show the
     * progress indicator.
     */
    fun changeState(){
        getApi(view)
        layoutDana?.apply {
            visibility = View.GONE
        }
        layoutKosong?.apply {
            visibility = View.VISIBLE
        }
    }
}
