/*
 * Requests a user profile through mApiNetwork.doProfileRequest and fills a read-only card of text
 * views and a photo with the result. onViewCreated binds the views, shows progress and starts the
 * request, and the refresh button repeats that same sequence. On success the fields are formatted
 * and the card replaces the error layout. On failure the error layout replaces the card and an
 * alert is raised. Binding has to finish before any callback runs, because the text views are
 * lateinit.
 */
package com.pelbelor.bu.report.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.androidnetworking.error.ANError
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.base.BaseFragment
import com.pelbelor.bu.report.helper.GlideApp
import com.pelbelor.bu.report.helper.Helpers
import com.pelbelor.bu.report.model.UserModel
import com.pelbelor.bu.report.network.NetworkCallback
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class ProfileFragment : BaseFragment() {
    /**
     * sdf parses the birth date in the form the response delivers it, and df renders it with the
     * full Indonesian month name, e.g. "17/08/1990" becomes "17 Agustus 1990".
     */
    private val sdf = SimpleDateFormat("dd/MM/yyyy", Locale("id", "ID"))
    private val df = SimpleDateFormat("dd MMMM yyyy", Locale("id", "ID"))
    private val tz = TimeZone.getTimeZone("Asia/Jakarta")

    private lateinit var tvNama: TextView
    private lateinit var tvTTL: TextView
    private lateinit var tvNoreg: TextView
    private lateinit var tvJK: TextView
    private lateinit var tvStatus: TextView
    private lateinit var tvAgama: TextView
    private lateinit var tvAlamat: TextView
    private lateinit var tvProv: TextView
    private lateinit var tvKota: TextView
    private lateinit var tvEmail: TextView
    private lateinit var tvNoHP: TextView
    private lateinit var tvCatatan: TextView
    private lateinit var ivFoto: ImageView
    /**
     * These are nullable and used only through ?., so a null lookup turns the visibility toggle or
     * refresh into a no-op instead of throwing.
     */
    private var errorLayout: ViewGroup? = null
    private var mainLayout: MaterialCardView? = null
    private var btnRefresh: FloatingActionButton? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run before callApi: the callbacks write to the lateinit views, and touching them
        // unbound would throw UninitializedPropertyAccessException.
        initComponent(view)
        showProgress(true)
        callApi()
        // Progress is turned off only inside the callbacks, so it stays shown until the new
        // request answers.
        btnRefresh?.setOnClickListener {
            showProgress(true)
            callApi()
        }
    }

    private fun callApi() {
        mApiNetwork.doProfileRequest(object : NetworkCallback.BaseResponseCallback<UserModel> {
            override fun onSuccess(data: UserModel?) {
                // capitalize upper-cases only the first character ("budi santoso" becomes "Budi
                // santoso"), and toString on a null field yields the text "null".
                tvNama.text = data?.namaLengkap.toString().capitalize()
                try {
                    // A null tglLahir makes parse throw NullPointerException, and a string not in
                    // dd/MM/yyyy throws ParseException; both end in the catches below, which show
                    // "-".
                    val date = sdf.parse(data?.tglLahir)
                    tvTTL.text = String.format(
                        "%s, %s",
                        data?.tempatLahir.toString().capitalize(),
                        df.format(date)
                    )
                } catch (e: ParseException) {
                    e.printStackTrace()
                    tvTTL.text = "-"
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                    tvTTL.text = "-"
                }
                tvNoreg.text = data?.noRegister
                // Only the exact code "L" selects the male label; any other value, null included,
                // shows the female label.
                tvJK.text = if (data?.jenisKel == "L") "Laki - Laki" else "Perempuan"
                tvStatus.text = data?.status.toString().capitalize()
                tvAgama.text = data?.agama.toString().capitalize()
                tvAlamat.text = data?.alamat
                tvProv.text = data?.propinsi.toString().capitalize()
                tvKota.text = data?.kota.toString().capitalize()
                tvEmail.text = data?.email
                tvNoHP.text = data?.noHp

                // Skipped when the response lands after the fragment is detached and has no context.
                context?.let {
                    GlideApp.with(it)
                        .load(data?.fotoFile)
                        .into(ivFoto)
                }
                // These run after every field is set, so the card becomes visible already holding
                // the new values.
                showProgress(false)
                showErrorLayout(false)
            }

            override fun onError(err: ANError) {
                showProgress(false)
                showErrorLayout(true)
                // An IllegalArgumentException from the alert is printed and swallowed, so the
                // error layout set above stays in place.
                try {
                    Helpers.showErrorAlert(activity)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Keeps the error view and the profile card mutually exclusive: true shows the error and hides
     * the card, false does the reverse.
     */
    private fun showErrorLayout(isError: Boolean) {
        if (isError) {
            errorLayout?.visibility = View.VISIBLE
            mainLayout?.visibility = View.GONE
        } else {
            errorLayout?.visibility = View.GONE
            mainLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Resolves every view from the inflated fragment_profile layout and is called once per view
     * creation.
     */
    private fun initComponent(view: View) {
        tvNama = view.findViewById(R.id.tv_nama)
        tvTTL = view.findViewById(R.id.tv_ttl)
        tvNoreg = view.findViewById(R.id.tv_noreg)
        tvJK = view.findViewById(R.id.tv_jk)
        tvStatus = view.findViewById(R.id.tv_status)
        tvAgama = view.findViewById(R.id.tv_agama)
        tvAlamat = view.findViewById(R.id.tv_alamat)
        tvProv = view.findViewById(R.id.tv_prov)
        tvKota = view.findViewById(R.id.tv_kota)
        tvEmail = view.findViewById(R.id.tv_email)
        tvNoHP = view.findViewById(R.id.tv_nohp)
        tvCatatan = view.findViewById(R.id.tv_catatan)
        ivFoto = view.findViewById(R.id.iv_foto)
        errorLayout = view.findViewById(R.id.layout_error_profile)
        mainLayout = view.findViewById(R.id.layout_main)
        btnRefresh = view.findViewById(R.id.refresh_profile)
    }
}
