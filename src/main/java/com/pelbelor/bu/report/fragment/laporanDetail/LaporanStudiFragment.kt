/*
 * Shows one semester's study report. It reads the semester number from the arguments, requests
 * that semester's record from the network layer, and fills the labels and thumbnail or shows an
 * HTML notice. onViewCreated wires the views and buttons, then calls getApi, whose callback
 * switches between layoutStudi and layoutKosong, reports to the parent HostFragment through
 * setId_fragment whether a record exists, and rebuilds the options menu. studyPerSemesterModel
 * keeps the khs value that onDownloadClicked reads, so a download can only start after a response
 * with a result. changeState repeats the request and shows the empty layout until the answer
 * arrives.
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
import com.pelbelor.bu.report.fragment.laporanDetail.laporanForm.FormPerkembanganFragment
import com.pelbelor.bu.report.helper.CheckConnection
import com.pelbelor.bu.report.helper.Helpers
import com.pelbelor.bu.report.helper.Utils
import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.model.StudyPerSemesterModel
import com.pelbelor.bu.report.network.NetworkCallback
import com.pixplicity.fontview.FontTextView

class LaporanStudiFragment : BaseFragment() {

    private var tvIP: TextView? = null
    private var tvKendala: TextView? = null
    private var tvTanggal: TextView? = null
    private var tvSemester: TextView? = null
    private var ivKhs: ImageView? = null
    private var btnDownload: Button? = null
    private var btnTambah: Button? = null
    private var utils: Utils? = null
    /**
     * Holds only khs and exist, copied from the latest response that had a result; khs stays null
     * until then, which onDownloadClicked treats as no file available.
     */
    private var studyPerSemesterModel: StudyPerSemesterModel = StudyPerSemesterModel()
    private var layoutStudi: LinearLayout? = null
    private var layoutKosong: LinearLayout? = null
    /**
     * Semester number from the "semester" argument, or 0 when the key is missing; it keys the
     * request and is passed on to the form.
     */
    private var sem = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_laporan_studi, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // The progress indicator is shown before the request, and both callback paths hide it
            // again.
            showProgress(true)
        utils = Utils(context!!)
        tvIP = view.findViewById(R.id.tv_ip)
        tvKendala = view.findViewById(R.id.tv_kendala)
        tvTanggal = view.findViewById(R.id.tv_tanggal)
        tvSemester = view.findViewById(R.id.tv_semester)
        ivKhs = view.findViewById(R.id.iv_khs)

        btnDownload = view.findViewById(R.id.btn_download)
        btnTambah = view.findViewById(R.id.btn_tambah)

        layoutStudi = view.findViewById(R.id.layout_laporan_studi)
        layoutKosong = view.findViewById(R.id.layout_laporan_kosong)

        // The fragment must be created with arguments, otherwise the !! throws here.
        sem = this.arguments!!.getInt("semester",0)

            // Formats the number into the heading, for example 3 becomes "Semester 3".
            tvSemester?.text = String.format("Semester %1s",sem)
        this.getApi(view)

        this.btnDownload?.setOnClickListener {
            this.onDownloadClicked()
        }
        this.ivKhs?.setOnClickListener {
            this.onDownloadClicked()
        }

        // Opens the form for the same semester; the cast requires the host activity to be a
        // LaporanDetailActivity.
        btnTambah?.setOnClickListener{
            val fragment = FormPerkembanganFragment()
            val bundle = Bundle()
            bundle.putInt("semester",sem)
            fragment.arguments = bundle

            (this.activity as LaporanDetailActivity).openNewContentFragment(fragment)

        }


    }

    private fun getApi(view: View?) {
        // The response is wrapped in ResultModel; a null result selects the notice branch instead
        // of the report.
        this.mApiNetwork.doGetStudyPerSemesterRequest(this.sem, object : NetworkCallback.BaseResponseCallback<ResultModel<StudyPerSemesterModel>> {

            // Runs even if the fragment has been detached; both branches check isAdded before they
            // go through views, parentFragment and the activity.
            override fun onSuccess(data: ResultModel<StudyPerSemesterModel>?) {
                if (data?.result != null) {
                    if (isAdded) {
                        // ipk is converted to Double before display, so a whole value such as 3 is
                        // shown as "3.0".
                        tvIP?.text = data?.result?.ipk?.toDouble().toString()
                        tvKendala?.text = data?.result?.kendala
                        // createdAt is reformatted by Utils.changeDate with the given pattern
                        // before being put into the upload label.
                        tvTanggal?.text = String.format("Diunggah pada %1s", Utils.changeDate(data?.result?.createdAt, "dd MMMM yyyy HH:mm:ss"))

                        studyPerSemesterModel.khs = data?.result?.khs
                        studyPerSemesterModel.exist = true


                        // The thumbnail is loaded only when the response has one, and context!!
                        // relies on the isAdded check above.
                        if(data?.result?.khsThumb!=null) {
                            Utils.loadImage(context!!, data?.result?.khsThumb, ivKhs)
                        }
                        // A record exists, so the report layout is shown and the empty layout
                        // hidden, the reverse of changeState.
                        layoutStudi?.visibility = View.VISIBLE
                        layoutKosong?.visibility = View.GONE

                        (parentFragment as HostFragment).setId_fragment(0,1)

                        // Rebuilds the options menu after the state passed to HostFragment
                        // changes.
                        if (activity != null) {
                            activity?.invalidateOptionsMenu()
                        }
                    }
                } else if (isAdded) {
                    // notes are rendered as HTML with UlTagHandler; the notice text is left
                    // unchanged when notes is null.
                    if (data?.notes != null){
                        // API 24 and above use the overload with a mode flag; older versions use
                        // the overload without one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            this@LaporanStudiFragment.view!!.findViewById<FontTextView>(R.id.text_pemberitahuan_studi).text = Html.fromHtml(data?.notes, Html.FROM_HTML_MODE_COMPACT, null, UlTagHandler())
                        } else {
                            this@LaporanStudiFragment.view!!.findViewById<FontTextView>(R.id.text_pemberitahuan_studi).text = Html.fromHtml(data?.notes,null, UlTagHandler())
                        }
                    }
                    (parentFragment as HostFragment).setId_fragment(0,0)

                    if (activity != null) {
                        activity?.invalidateOptionsMenu()
                    }
                }
                // Runs whether or not the fragment is still added, so the indicator is hidden in
                // every success case.
                showProgress(false)

            }

            override fun onError(err: ANError?) {
                // An IllegalArgumentException raised while showing the alert is caught and logged,
                // and the progress is still hidden afterwards.
                try {
                    err?.printStackTrace()
                    Helpers.showErrorAlert(this@LaporanStudiFragment.activity)

                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }

                showProgress(false)

            }

        })
    }

    private fun onDownloadClicked() {
        // Three outcomes: null khs gives the "not available" toast, the literal "File tidak
        // ditemukan" gives the "not found" toast, and any other value starts the download flow.
        if (this.studyPerSemesterModel?.khs!=null) {
            if (this.studyPerSemesterModel?.khs!! == "File tidak ditemukan") {
                Toast.makeText(context, "File tidak ditemukan", Toast.LENGTH_SHORT).show()
            } else {
                try {
                    // The confirm dialog opens only when CheckConnection.isMobileConnected returns
                    // true; otherwise an error alert is shown.
                    if (CheckConnection.isMobileConnected(context!!)) {
                        Utils.showDownloadConfirmDialog(this.activity as AppCompatActivity, object : DialogConfirmListener {
                            override fun onPositiveClicked() {
                                // The stored khs string is parsed as a URI and passed to
                                // utils.downloadData only after the user confirms.
                                val uri = Uri.parse(this@LaporanStudiFragment.studyPerSemesterModel?.khs)
                                this@LaporanStudiFragment.utils?.downloadData(uri)
                            }

                            override fun onNegativeClicked() {}

                        })

                    } else {
                        Helpers.showErrorAlert(this.activity)
                    }

                } catch (ex: IllegalArgumentException) {
                    ex.printStackTrace()
                    Helpers.showErrorAlert(this.activity)
                }

            }
        } else {
                Toast.makeText(context, "File Laporan Studi Tidak Tersedia", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Public entry point for reloading: the empty layout shows at once, and the response switches
     * back to the report layout if a record exists.
     */
    fun changeState(){
        getApi(view)
        layoutStudi?.visibility = View.GONE
        layoutKosong?.visibility = View.VISIBLE
    }

}
