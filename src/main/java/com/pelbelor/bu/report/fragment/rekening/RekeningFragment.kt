/*
 * Shows one bank account record loaded from the network, lets the user download its file, and
 * opens an edit form from the action bar. onViewCreated sends the request and wires the button.
 * The response callback fills the text views and stores rekFile in rekeningModel. The button reads
 * rekFile at click time, so a click before the response arrives sees null and only shows a toast.
 */
package com.pelbelor.bu.report.fragment.rekening

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.error.ANError
import com.pelbelor.bu.report.DialogConfirmListener
import com.pelbelor.bu.report.MainActivity
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.base.BaseFragment
import com.pelbelor.bu.report.helper.CheckConnection
import com.pelbelor.bu.report.helper.Helpers
import com.pelbelor.bu.report.helper.Utils
import com.pelbelor.bu.report.model.RekContainModel
import com.pelbelor.bu.report.model.RekeningModel
import com.pelbelor.bu.report.network.NetworkCallback

class RekeningFragment : BaseFragment() {
    /**
     * Filled in step from the response so that the same index in list_bank and kode_bank refers to
     * one bank. They are never cleared, so a second onViewCreated on the same instance appends the
     * entries again. indexOf still returns the first match.
     */
    private val list_bank : MutableList<String> = mutableListOf()
    private val kode_bank : MutableList<String> = mutableListOf()
    /**
     * Only rekFile is used. It carries the response value across to the click handler.
     */
    private var rekeningModel: RekeningModel? = null
    private var tvNorek: TextView? = null
    private var tvNama: TextView? = null
    private var tvBank: TextView? = null
    private var btnScan: Button? = null
    private var utils:Utils? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rekening,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        showProgress(true)
        rekeningModel = RekeningModel()
        // Kept so that the confirm dialog's positive branch can call downloadData later.
        utils = Utils(context!!)
        tvNorek = view.findViewById(R.id.tv_norek)
        tvNama = view.findViewById(R.id.tv_nama)
        tvBank = view.findViewById(R.id.tv_bank)
        btnScan = view.findViewById(R.id.btn_scan)

        // The request is asynchronous. The progress shown on the line above is hidden on both the
        // success path and the error path.
        mApiNetwork.doGetLaporanRekeningRequest(object : NetworkCallback.BaseResponseCallback<RekContainModel> {
            override fun onSuccess(data: RekContainModel?) {
                if (data!=null) {
                    // Each entry adds at most one item to each list. A null bank or kodeBank is
                    // skipped only in its own list.
                    for (dt in data.bank!!) {
                        dt.bank?.let { itBank ->
                            list_bank.add(itBank)
                        }
                        dt.kodeBank?.let { itKode ->
                            kode_bank.add(itKode)
                        }
                    }

                    // Both a null code and the code "0" show "-".
                    if (data.dataRekening?.kodeBank!=null && data.dataRekening?.kodeBank!="0") {
                        // The bank name is found by position: list_bank and kode_bank are filled
                        // in step, so index i of one matches index i of the other. That holds only
                        // if every entry has both bank and kodeBank; an entry with one of them
                        // null shifts the pairing. A code not in kode_bank gives indexOf -1, shown
                        // as "-".
                        tvBank?.text = list_bank.getOrNull(kode_bank.indexOf(
                            data.dataRekening?.kodeBank!!
                        )) ?: "-"
                    }else{
                        tvBank?.text = "-"
                    }

                    tvNama?.text = data.dataRekening?.atasNama
                    tvNorek?.text = data.dataRekening?.noRekening
                    // Until this line runs, rekFile stays null and the button only shows the
                    // toast.
                    rekeningModel?.rekFile = data.dataRekening?.rekFile
                }
                showProgress(false)
            }

            // Progress is hidden before the alert. Any IllegalArgumentException from showing the
            // alert is only logged.
            override fun onError(err: ANError?) {
                showProgress(false)
                err?.printStackTrace()
                try {
                    Helpers.showErrorAlert(activity)
                }catch (e: IllegalArgumentException){
                    e.printStackTrace()
                }
            }
        })
        btnScan?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // There are three outcomes. A null or empty rekFile shows a toast. Exactly the
                // string "File tidak ditemukan" shows a toast. Any other value goes to the
                // download confirmation.
                if (rekeningModel?.rekFile.isNullOrEmpty()) {
                    Toast.makeText(
                        context,
                        "File Tidak Ditemukan",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    if (rekeningModel?.rekFile == "File tidak ditemukan") {
                        Toast.makeText(
                            context,
                            "File tidak ditemukan",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        try {
                            // The dialog is offered only when CheckConnection.isMobileConnected
                            // returns true. Otherwise the error alert is shown.
                            if (CheckConnection.isMobileConnected(context!!)) {
                                Utils.showDownloadConfirmDialog(
                                    (activity as AppCompatActivity?)!!,
                                    object : DialogConfirmListener {
                                        override fun onPositiveClicked() {
                                            // rekFile is parsed only after the user confirms, so
                                            // the value used is the one held at that moment.
                                            val fileUri =
                                                Uri.parse(rekeningModel?.rekFile)
                                            utils?.downloadData(fileUri)
                                        }

                                        override fun onNegativeClicked() {
                                            //do nothing
                                        }

                                    }
                                )
                            } else {
                                Helpers.showErrorAlert(activity)
                            }
                        }catch (e: IllegalArgumentException){
                            e.printStackTrace()
                            Helpers.showErrorAlert(activity)
                        }
                    }
                }
            }
        })

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true)
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.action_bar,menu)
        // The shared action_bar menu is trimmed so that this screen offers edit but not delete.
        menu.removeItem(R.id.action_delete)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_edit -> {
                // replace with addToBackStack(null) lets Back return to this fragment, which then
                // runs onViewCreated and the request again. The cast requires the host context to
                // be MainActivity.
                val formRek = FormRekeningFragment()
                (context as MainActivity).supportFragmentManager.beginTransaction().addToBackStack(null).replace(
                    R.id.fragment,
                    formRek
                ).commit()
                true
            }
            else -> {
                // Items other than edit fall through to the default handling.
                super.onOptionsItemSelected(item)
            }
        }
    }
}
