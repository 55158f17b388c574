/*
 * Shows each TahapanModel as a stage card in a RecyclerView, with an expandable detail section and
 * a card that starts a file download. onCreateViewHolder inflates list_dashboard and builds a
 * Utils from the parent's context into a shared field, so it is set before any bind uses it.
 * Binding fills the texts, resets the status icon and color, attaches the accordion and download
 * listeners, then applies styling for each status. replaceItems swaps the backing list and rebinds
 * every row.
 */
package com.pelbelor.bu.report.fragment.dashboard

import android.animation.Animator
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.card.MaterialCardView
import com.pelbelor.bu.report.DialogConfirmListener
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.custom.CustomRotateInAnimator
import com.pelbelor.bu.report.custom.CustomRotateOutAnimator
import com.pelbelor.bu.report.helper.CheckConnection
import com.pelbelor.bu.report.helper.Utils
import com.pelbelor.bu.report.model.TahapanModel

/**
 * The list is read by index both during binding and later inside click listeners, so a click looks
 * up whatever list is current when it fires.
 */
class DashboardAdapter(private var list: List<TahapanModel>) :
    RecyclerView.Adapter<DashboardAdapter.ViewHolder>() {

    /**
     * Lateinit: it is assigned only in onCreateViewHolder, and RecyclerView creates a holder
     * before binding it, so bind never reads it uninitialized.
     */
    private lateinit var utils: Utils

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_dashboard, parent, false)
        // Each new holder replaces this instance, so all holders share the Utils built by the most
        // recent creation.
        utils = Utils(parent.context)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The holder's adapterPosition is passed in place of the position argument; bind uses it
        // as the index into list and for the stage number.
        holder.bind(holder.adapterPosition)
    }

    override fun getItemCount(): Int = list.size

    /**
     * Inner so that bind can read the adapter's list and utils directly.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // The layout's status color, put back on every bind
        private val statusColors = itemView.findViewById<TextView>(R.id.tv_status).textColors

        /**
         * The views are looked up again on every bind. setOnClickListener replaces any listener
         * left from an earlier item on a recycled view. The status when-block runs after the color
         * and icon reset so that it can override them.
         */
        fun bind(position: Int) {
            with(itemView) {
                val context = itemView.context
                val layoutDetail = findViewById<RelativeLayout>(R.id.layout_detail)
                val labelDetail = findViewById<TextView>(R.id.label_detail)
                val divider = findViewById<View>(R.id.divider)
                val iconAccordion = findViewById<View>(R.id.accordion)
                val tvNominal = findViewById<TextView>(R.id.tv_nominal)
                val tvTahap = findViewById<TextView>(R.id.tv_tahap)
                val tvStatus = findViewById<TextView>(R.id.tv_status)
                val tvThnPencairan = findViewById<TextView>(R.id.thn_pencairan)
                val circleDot = findViewById<FrameLayout>(R.id.circle_status)
                val iconStatus = findViewById<View>(R.id.icon_status)
                val cardSp2d = findViewById<MaterialCardView>(R.id.card_sp2d)
                val tvListSyarat = findViewById<TextView>(R.id.list_syarat)
                val rlAccordion = findViewById<RelativeLayout>(R.id.rl_accordion)

                // The nominal is formatted by Utils and prefixed with "Rp. ".
                tvNominal.text = "Rp. ${utils.getDecimalFormattedString(list[position].nominal)}"
                // Stage numbers are one-based: position 0 shows "Tahap ke-1".
                tvTahap.text = "Tahap ke-${position + 1}"
                tvStatus.text = list[position].status
                // A null year shows "-".
                tvThnPencairan.text = list[position].tahun_pencairan?.toString() ?: "-"
                // For example, ["KTP", "NPWP"] becomes "-KTP\n-NPWP". A null list shows the
                // placeholder message, and an empty list shows just "-".
                val texts  = list[position].syarat_pencairan?.joinToString (separator = "\n-", prefix = "-")
                    ?: "Syarat Pencairan masih dalam proses"
                tvListSyarat.text = texts

                // Set to the check icon and the layout's color on every bind so a recycled view
                // that earlier showed the close icon and red text from "Sedang Diproses" is reset.
                iconStatus.background =
                    ContextCompat.getDrawable(context, R.drawable.ic_check_black_24dp)
                tvStatus.setTextColor(statusColors)

                // Expanded or collapsed state is read only from the icon's rotation, not from the
                // model, so a recycled view keeps whatever rotation and visibility it last had.
                rlAccordion.setOnClickListener {
                    // A rotation of 180 means the detail section is currently collapsed
                    if (iconAccordion.rotation == 180f) {
                        YoYo.with(CustomRotateInAnimator())
                            .duration(300)
                            .playOn(iconAccordion)

                        // Visibility is switched on in onStart so the fade-in is seen; the
                        // collapse branch hides the section in onEnd so the fade-out plays first.
                        YoYo.with(Techniques.FadeInDown)
                            .duration(300)
                            .onStart(object : YoYo.AnimatorCallback {
                                override fun call(animator: Animator?) {
                                    layoutDetail.visibility = View.VISIBLE
                                    divider.visibility = View.VISIBLE
                                    labelDetail.text = "Sembunyikan Detail"
                                }
                            })
                            .playOn(layoutDetail)
                    } else {
                        YoYo.with(CustomRotateOutAnimator())
                            .duration(300)
                            .playOn(iconAccordion)

                        YoYo.with(Techniques.FadeOutUp)
                            .duration(300)
                            .onEnd(object : YoYo.AnimatorCallback {
                                override fun call(animator: Animator?) {
                                    layoutDetail.visibility = View.GONE
                                    labelDetail.text = "Lihat Detail"
                                    divider.visibility = View.GONE
                                }
                            })
                            .playOn(layoutDetail)
                    }
                }

                // Only the "Sudah Cair" status can start a download. Every other status, and a
                // missing file value, shows the same "File tidak ditemukan" toast.
                cardSp2d.setOnClickListener {
                    if (list[position].status == "Sudah Cair") {
                        try {
                            if (list[position].file_sppd == null) {
                                Toast.makeText(context, "File tidak ditemukan", Toast.LENGTH_SHORT)
                                    .show()
                            } else {
                                // The literal text "File tidak ditemukan" and an empty string are
                                // both treated as no file; the !! follows the null check in the
                                // enclosing branch.
                                if (list[position].file_sppd == "File tidak ditemukan" || list[position].file_sppd!!.isEmpty()) {
                                    Toast.makeText(
                                        context,
                                        "File tidak ditemukan",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    try {

                                        // The confirm dialog is shown only when
                                        // CheckConnection.isMobileConnected returns true;
                                        // otherwise a connection error toast is shown.
                                        if (CheckConnection.isMobileConnected(context)) {
                                            // The cast requires the item view's context to be an
                                            // AppCompatActivity.
                                            Utils.showDownloadConfirmDialog(
                                                context as AppCompatActivity,
                                                object : DialogConfirmListener {
                                                    override fun onPositiveClicked() {
                                                        // The URI is parsed only after the user confirms,
                                                        // from the list entry at this position at that
                                                        // moment.
                                                        val uri = Uri.parse(list[position].file_sppd)
                                                        utils.downloadData(
                                                            data = uri
                                                        )
                                                    }

                                                    override fun onNegativeClicked() {}
                                                }
                                            )
                                        } else {
                                            Toast.makeText(
                                                context,
                                                "Error: Periksa Koneksi Anda",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    } catch (e: IllegalArgumentException) {
                                        // An IllegalArgumentException from this block is reported
                                        // with the same connection error toast.
                                        e.printStackTrace()
                                        Toast.makeText(
                                            context,
                                            "Error: Periksa Koneksi Anda",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }
                        } catch (e: NullPointerException) {
                            // A NullPointerException anywhere in the download path falls back to
                            // the "not found" toast.
                            e.printStackTrace()
                            Toast.makeText(context, "File tidak ditemukan", Toast.LENGTH_SHORT)
                                .show()
                        }
                    } else {
                        Toast.makeText(context, "File tidak ditemukan", Toast.LENGTH_SHORT).show()
                    }
                }

                // Statuses other than these four leave circleDot's background as it was, possibly
                // from a previously bound item in a recycled view.
                when (list[position].status) {
                    "Pengajuan Berkas ke Kemenkeu" -> {
                        circleDot.background =
                            ContextCompat.getDrawable(context, R.drawable.circle_pengajuan)
                        // This status text is rewritten with a line break, replacing the raw value
                        // set earlier.
                        tvStatus.text = "Pengajuan Berkas \nke Kemenkeu"
                    }
                    "Sedang Diproses" -> {
                        // This is the only status that changes the icon and text color; the reset
                        // at the top of bind undoes both on the next bind.
                        circleDot.background =
                            ContextCompat.getDrawable(context, R.drawable.circle_uncompleted)
                        iconStatus.background =
                            ContextCompat.getDrawable(context, R.drawable.ic_close_24dp)
                        tvStatus.setTextColor(ContextCompat.getColor(context, R.color.colorDanger))
                    }
                    "Verifikasi" -> {
                        circleDot.background =
                            ContextCompat.getDrawable(context, R.drawable.circle_verifikasi)
                    }
                    "Sudah Cair" -> {
                        circleDot.background =
                            ContextCompat.getDrawable(context, R.drawable.circle_completed)
                    }
                }
            }
        }
    }

    /**
     * The new list reference replaces the old one, and notifyDataSetChanged rebinds every visible
     * row, with no diffing of old and new items.
     */
    fun replaceItems(dataList: List<TahapanModel>) {
        list = dataList
        notifyDataSetChanged()
    }
}
