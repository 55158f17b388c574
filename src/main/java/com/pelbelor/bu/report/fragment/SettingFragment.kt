/*
 * Changes the user's password after a two-field check and a confirmation dialog. A click on the
 * save button validates the fields. If they pass, the password goes into userModel and a Yes/No
 * dialog appears. Only the positive action calls mApiNetwork.doUpdatePasswordRequest, whose
 * callbacks report the outcome and clear the progress indicator. userModel is kept across clicks,
 * and only its password is written here.
 */
package com.pelbelor.bu.report.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.error.ANError
import com.irozon.alertview.AlertActionStyle
import com.irozon.alertview.AlertStyle
import com.irozon.alertview.objects.AlertAction
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.base.BaseFragment
import com.pelbelor.bu.report.custom.AlertViewExt
import com.pelbelor.bu.report.helper.Helpers
import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.model.UserModel
import com.pelbelor.bu.report.network.NetworkCallback

class SettingFragment : BaseFragment() {
    private var etPass: EditText? = null
    private var etConfirm: EditText? = null
    private var btnSimpan: Button? = null
    /**
     * Reused for every submit; fields other than password keep whatever UserModel() starts with.
     */
    private val userModel = UserModel()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        etPass = view.findViewById(R.id.et_pass)
        etConfirm = view.findViewById(R.id.et_confirm)
        btnSimpan = view.findViewById(R.id.btn_simpan)

        // Checks run in order: both fields non-empty, then identical, then at least 4 characters
        // long; the first failure shows its toast and stops.
        btnSimpan?.setOnClickListener {
            // The elvis branches throw only when an EditText reference is null.
            if ((etPass?.text?.length
                    ?: throw NullPointerException()) > 0 && (etConfirm?.text?.length
                    ?: throw NullPointerException()) > 0
            ) {
                if (etPass?.text.toString() == etConfirm?.text.toString()) {
                    // A length of 3 such as "abc" is rejected, while "abcd" (length 4) moves on to
                    // the confirmation dialog.
                    if ((etPass?.text?.length
                            ?: throw NullPointerException()) < 4
                    ) {
                        Toast.makeText(
                            context,
                            "Panjang password anda harus memasukkan setidaknya lebih dari 4 digit!!",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // Stored before the dialog, so choosing No leaves it on the model without
                        // sending anything; the next valid submit overwrites it.
                        userModel.password = etPass?.text.toString()

                        val alert = AlertViewExt(
                            "Peringatan", "Apakah Anda Yakin?", AlertStyle.DIALOG
                        )
                        // The progress indicator starts here and is cleared in both callbacks
                        // below.
                        alert.addAction(AlertAction("Ya", AlertActionStyle.POSITIVE) {
                            showProgress(true)
                            mApiNetwork.doUpdatePasswordRequest(
                                userModel,
                                object :
                                    NetworkCallback.ResultCallback {
                                    override fun onSuccess(data: ResultModel<*>?) {
                                        // The server's message is preferred, with a generic
                                        // success text when it is null.
                                        if (data?.message != null) {
                                            Toast.makeText(
                                                context,
                                                data.message,
                                                Toast.LENGTH_LONG
                                            ).show()
                                        } else {
                                            Toast.makeText(
                                                context,
                                                "Berhasil",
                                                Toast.LENGTH_LONG
                                            ).show()
                                        }
                                        // Clearing both fields means a repeated tap hits the
                                        // emptiness check until the user types again.
                                        etPass?.setText("")
                                        etConfirm?.setText("")
                                        showProgress(false)
                                    }

                                    override fun onError(err: ANError) {
                                        Helpers.showErrorAlert(activity)
                                        showProgress(false)
                                    }
                                })

                        })
                        // The body is empty, so this choice sends no request.
                        alert.addAction(AlertAction("Tidak", AlertActionStyle.NEGATIVE) {

                        })
                        // Needs a host AppCompatActivity and throws NullPointerException when the
                        // fragment has no activity.
                        alert.show(activity as AppCompatActivity? ?: throw NullPointerException())
                    }
                } else {
                    Toast.makeText(
                        context,
                        "Konfirmasi password harus sama dengan password baru anda",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                Toast.makeText(context, "Tidak Boleh Kosong!", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
