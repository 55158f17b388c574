/*
 * Loads the user's saved bank-account record and the list of banks from the network, fills the
 * form with them, lets the user pick a PDF of the savings book and submits the form back. The load
 * callback fills the text fields and two parallel lists that back the bank spinner. Spinner
 * selection writes the bank code into rekeningModel, and the PDF picker result writes the file Uri
 * into it. The save button then reads that shared model, whose exist flag decides whether a newly
 * picked file is required.
 */
package com.pelbelor.bu.report.fragment.rekening

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.androidnetworking.error.ANError
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.base.BaseFragment
import com.pelbelor.bu.report.filepicker.PdfConstant
import com.pelbelor.bu.report.filepicker.PdfPickerActivity
import com.pelbelor.bu.report.helper.Helpers
import com.pelbelor.bu.report.helper.Utils
import com.pelbelor.bu.report.model.BankModel
import com.pelbelor.bu.report.model.PdfFilePickerModel
import com.pelbelor.bu.report.model.RekContainModel
import com.pelbelor.bu.report.model.RekeningModel
import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.network.NetworkCallback
import com.toptoche.searchablespinnerlibrary.SearchableSpinner

class FormRekeningFragment : BaseFragment() {

    /**
     * Created in onViewCreated before the load request starts, so both callbacks and listeners
     * write into the same instance: kodeBank from the spinner, buktiFcRekeningFile from the
     * picker, exist from the server answer.
     */
    private var rekeningModel: RekeningModel? = null

    private var etNama: EditText? = null
    private var etNorek: EditText? = null
    private var tvFile: TextView? = null
    private var cbBank: SearchableSpinner? = null
    private var btnFile: Button? = null
    private var btnSimpan: Button? = null

    /**
     * Index 0 holds the "Pilih Bank" placeholder, so spinner position p shows a bank name whose
     * code is kode_bank[p - 1].
     */
    private var list_bank: MutableList<String> = ArrayList()
    private var list_bank_model: MutableList<BankModel> = ArrayList()
    private var kode_bank: MutableList<String> = ArrayList()
    /**
     * Wraps list_bank itself, so names appended in the load callback show up once the adapter is
     * set on the spinner there.
     */
    private var adapter: ArrayAdapter<*>? = null

    private var utils: Utils? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.activity_form_rekening, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The progress indicator stays up until the load request reports success or error.
        showProgress(true)
        tvFile = view.findViewById(R.id.text_view_file)
        etNama = view.findViewById(R.id.edit_text_nama)
        etNorek = view.findViewById(R.id.edit_text_rekening)
        cbBank = view.findViewById(R.id.cb_bank)
        btnFile = view.findViewById(R.id.button_pilih_file)
        btnSimpan = view.findViewById(R.id.button_simpan)
        utils = Utils(context!!)

        list_bank.add("Pilih Bank")
        adapter = ArrayAdapter(context!!, R.layout.support_simple_spinner_dropdown_item, list_bank)
        rekeningModel = RekeningModel()
        // The fields, spinner contents and the exist flag are filled only when this request
        // succeeds with non-null data; on error the form stays empty apart from the placeholder.
        mApiNetwork.doGetLaporanRekeningRequest(object : NetworkCallback.BaseResponseCallback<RekContainModel> {
            override fun onSuccess(data: RekContainModel?) {
                if (data != null) {
                    etNama?.setText(data.dataRekening?.atasNama)
                    etNorek?.setText(data.dataRekening?.noRekening)
                    // The server puts this literal text in rekFile when no file is stored, so a
                    // file name is shown only for a real stored file.
                    if (data.dataRekening?.rekFile != "File tidak ditemukan") {
                        tvFile?.text = Utils.getFileName(data.dataRekening?.rekFile)
                        tvFile?.visibility = View.VISIBLE
                    }

                    list_bank_model = data.bank as MutableList<BankModel>
                    for (bank in data.bank!!) {
                        if (bank.bank != null)
                            list_bank.add(bank.bank!!)
                        if (bank.kodeBank != null)
                            kode_bank.add(bank.kodeBank!!)
                    }
                    adapter?.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
                    cbBank?.adapter = adapter

                    // A saved code of "0" means no bank was chosen. Otherwise the code is found in
                    // kode_bank and shifted past the placeholder: with kode_bank ["002", "008"]
                    // and saved "008", indexOf gives 1 and the spinner selects 2, the second bank.
                    // An unknown code gives -1 and lands on 0, the placeholder.
                    if (data.dataRekening?.kodeBank != "0"){
                        val spinnerPosition = kode_bank.indexOf(data.dataRekening?.kodeBank)
                        cbBank?.setSelection(spinnerPosition.plus(1))
                    } else {
                        cbBank?.setSelection(0)
                    }

                    // True only for a real stored file; it lets the save button submit without
                    // picking a new PDF.
                    rekeningModel?.exist = (data.dataRekening?.rekFile != null && data.dataRekening?.rekFile != "File tidak ditemukan")
                }
                showProgress(false)
            }

            override fun onError(err: ANError?) {
                showProgress(false)
                err?.printStackTrace()
                try {
                    // The IllegalArgumentException raised while showing the alert is caught, so a
                    // failing alert does not crash the fragment.
                    Helpers.showErrorAlert(activity)
                } catch (ex: IllegalArgumentException) {
                    ex.printStackTrace()
                }
            }

        })

        // Keeps rekeningModel.kodeBank in step with the spinner, including selections made by
        // setSelection in the load callback. Position 0 resets the code to "0", which the save
        // button treats as missing, and asks the user to pick a bank.
        cbBank?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {}
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (position > 0)
                    rekeningModel?.kodeBank = kode_bank[position-1]
                else {
                    rekeningModel?.kodeBank = "0"
                    Toast.makeText(context, "Silahkan Pilih Nama Bank Anda", Toast.LENGTH_SHORT).show()
                }
            }

        }
        // The picked PDF comes back through onActivityResult under REQUEST_CHOOSER.
        btnFile?.setOnClickListener {
            startActivityForResult(Intent(context, PdfPickerActivity::class.java)
                    .putExtra(PdfConstant.TITLE, "Buku Tabungan"),
                    REQUEST_CHOOSER)
        }
        // Saving needs a chosen bank and non-empty name and account number. After that, a file
        // already stored on the server allows sending at once. Without one, a file picked in this
        // session is required.
        btnSimpan?.setOnClickListener {
            if (rekeningModel?.kodeBank != "0" && etNama?.text.toString().isNotEmpty()
                    && etNorek?.text.toString().isNotEmpty()) {
                // rekeningModel.exist is set only in the load callback. The buktiFcRekeningFile
                // passed here may still be null when the user kept the stored file.
                if (rekeningModel?.exist!!){
                    showProgress(true)
                    mApiNetwork.doSaveLaporanRekeningRequest(Utils.getFile(context, rekeningModel?.buktiFcRekeningFile),
                            etNorek?.text.toString(), etNama?.text.toString(), rekeningModel?.kodeBank!!,
                            object : NetworkCallback.ResultCallback {
                                override fun onSuccess(data: ResultModel<*>?) {
                                    if (data != null) {
                                        Log.wtf("REKENING",data.message)
                                        Toast.makeText(context, data.message, Toast.LENGTH_LONG).show()
                                        try {
                                            // Pops back to the previous screen only after this
                                            // transaction commits, and only when there is a
                                            // back-stack entry. IllegalStateException from a saved
                                            // state and NullPointerException from a detached
                                            // fragment's null fragmentManager are caught, so a
                                            // late response does not crash.
                                            if (fragmentManager!!.backStackEntryCount > 0)
                                                fragmentManager!!.beginTransaction().runOnCommit(Runnable {
                                                    fragmentManager!!.popBackStack()
                                                }).commit()
                                        } catch (e: IllegalStateException) {
                                            e.printStackTrace()
                                        } catch (e: NullPointerException) {
                                            e.printStackTrace()
                                        }
                                    }
                                    showProgress(false)
                                }

                                // A failed save leaves the form filled so the user can retry.
                                override fun onError(err: ANError?) {
                                    Log.wtf("REKENING",err?.message)
                                    Helpers.showErrorAlert(activity)
                                    showProgress(false)
                                }
                            })
                }else{
                    // No file is stored on the server, so a PDF picked in this session is the only
                    // file that can be sent.
                    if (rekeningModel?.buktiFcRekeningFile != null) {
                        showProgress(true)
                        mApiNetwork.doSaveLaporanRekeningRequest(Utils.getFile(context, rekeningModel?.buktiFcRekeningFile),
                                etNorek?.text.toString(), etNama?.text.toString(), rekeningModel?.kodeBank!!,
                                object : NetworkCallback.ResultCallback {
                                    override fun onSuccess(data: ResultModel<*>?) {
                                        if (data != null) {
                                            Log.wtf("REKENING",data.message)
                                            Toast.makeText(context, data.message, Toast.LENGTH_LONG).show()
                                            try {
                                                if (fragmentManager!!.backStackEntryCount > 0)
                                                    fragmentManager!!.beginTransaction().runOnCommit(Runnable {
                                                        fragmentManager!!.popBackStack()
                                                    }).commit()
                                            } catch (e: IllegalStateException) {
                                                e.printStackTrace()
                                            } catch (e: NullPointerException) {
                                                e.printStackTrace()
                                            }
                                        }
                                        showProgress(false)
                                    }

                                    override fun onError(err: ANError?) {
                                        Log.wtf("REKENING",err?.message)
                                        Helpers.showErrorAlert(activity)
                                        showProgress(false)
                                    }
                                })
                    }else {
                        // Nothing is sent and the progress indicator is not shown.
                        Toast.makeText(context, "Silahkan Sertakan File Buku Tabungan Terlebih Dahulu",
                                Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                // Shown when the bank code is "0" or either text field is empty.
                Toast.makeText(context, "Silahkan Pilih Nama Bank / Data Form Terlebih Dahulu", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code or a cancelled picker leaves the model and label unchanged.
        if (requestCode == REQUEST_CHOOSER && resultCode == Activity.RESULT_OK) {
            // The picker returns a PdfFilePickerModel parcelable under PdfConstant.TYPE_PDF. Its
            // uri string is parsed here and its name is shown in the label, replacing any stored
            // file name.
            val pdfModel: PdfFilePickerModel? = data!!.getParcelableExtra(PdfConstant.TYPE_PDF)
            if (pdfModel != null) {
                rekeningModel?.buktiFcRekeningFile = Uri.parse(pdfModel.uri)
                tvFile?.text = pdfModel.name
                tvFile?.visibility = View.VISIBLE
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * The request code shared by the picker launch and onActivityResult, so results from other
         * requests are ignored.
         */
        private var REQUEST_CHOOSER: Int = 1234
    }
}
