/*
 * Shows a list of PrestasiModel items in a RecyclerView, where each row has text fields, a
 * collapsible detail section, a certificate download card and a popup menu. onCreateViewHolder
 * inflates list_prestasi and builds the Utils that downloads go through. onBindViewHolder passes
 * the item at the holder's position to bind, which fills the row and attaches every click handler.
 * Edit and delete choices are not carried out here; they are passed on through the caller's
 * listener. replaceData swaps in a whole new list and redraws every row.
 */
package com.pelbelor.bu.report.fragment.prestasi

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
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
import com.pelbelor.bu.report.model.PrestasiModel
import com.pixplicity.fontview.FontAppCompatTextView

/**
 * The listener receives the item's id, an action code (0 for edit, 1 for delete) and the item
 * itself; a null list is treated as empty.
 */
class PrestasiAdapter(
    var list: List<PrestasiModel>?,
    val activity: AppCompatActivity,
    val listener: (String, Int, PrestasiModel) -> Unit,
) : RecyclerView.Adapter<PrestasiAdapter.PrestasiViewHolder>() {

    /**
     * Assigned in onCreateViewHolder, so it exists before any row's download handler can run;
     * every row shares it, and it holds the context from the most recently created holder.
     */
    private lateinit var utils: Utils
    inner class PrestasiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The data may be null, in which case every text field is set to null and the certificate
         * card only shows the not-found toast.
         */
        fun bind(
            activity: AppCompatActivity,
            data: PrestasiModel?,
            listener: (String, Int, PrestasiModel) -> Unit
        ) {
            // Every row starts collapsed, so a recycled view does not keep another item's open
            // detail.
            itemView.findViewById<View>(R.id.icon_accordion).rotation = 180f
            itemView.findViewById<RelativeLayout>(R.id.layout_detail_dashboard).visibility = View.GONE
            itemView.findViewById<View>(R.id.divider_detail_dashboard).visibility = View.GONE
            itemView.findViewById<FontAppCompatTextView>(R.id.label_detail).text = "Lihat Detail"
            itemView.findViewById<FontAppCompatTextView>(R.id.tv_title_prestasi).text = data?.nama_keg
            itemView.findViewById<FontAppCompatTextView>(R.id.tv_tingkat).text = data?.tingkat
            itemView.findViewById<FontAppCompatTextView>(R.id.tv_peringkat).text = data?.peringkat
            itemView.findViewById<FontAppCompatTextView>(R.id.tv_pengyelenggara).text = data?.penyelenggara
            itemView.findViewById<FontAppCompatTextView>(R.id.tv_tahun).text = data?.tahun
            itemView.findViewById<FontAppCompatTextView>(R.id.tv_tempat).text = data?.tempat
            // A download starts only when the item has a non-empty file string and
            // CheckConnection.isMobileConnected returns true; a null item, a null file or an empty
            // file all give the same not-found message.
            itemView.findViewById<MaterialCardView>(R.id.card_sertifikat).setOnClickListener {
                if (data != null) {
                    if (data.file != null) {
                        if (data.file.isNotEmpty()) {
                            if (CheckConnection.isMobileConnected(activity)) {
                                // Nothing is fetched until the user confirms; only the positive
                                // button parses the file string into a Uri and hands it to utils,
                                // and the negative button does nothing.
                                Utils.showDownloadConfirmDialog(activity, object : DialogConfirmListener {
                                    override fun onPositiveClicked() {
                                        val uri = Uri.parse(data.file)
                                        utils.downloadData(uri)
                                    }

                                    override fun onNegativeClicked() {}
                                })
                            } else {
                                Toast.makeText(activity, "Error: Periksa Koneksi Anda", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(activity, "File tidak ditemukan", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(activity, "File tidak ditemukan", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(activity, "File tidak ditemukan", Toast.LENGTH_SHORT).show()
                }
            }

            itemView.findViewById<View>(R.id.icon_more).setOnClickListener {
                // The popup is anchored to the same icon_more view that was tapped, and its items
                // come from menu_prestasi_list.
                val popup = PopupMenu(activity, itemView.findViewById(R.id.icon_more))
                popup.inflate(R.menu.menu_prestasi_list)
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        // Edit sends action code 0 and is skipped when there is no item.
                        R.id.edit_prestasi -> {
                            if (data != null) {
                                listener(data.id, 0, data)
                            }
                        }
                        // Delete sends action code 1, with an empty string as the id when the item
                        // has none.
                        R.id.hapus_prestasi -> {
                            listener(data?.id ?: "", 1, data!!)
                        }
                    }

                    false
                }
                popup.show()
            }

            // Toggles the detail section; the icon rotation tells whether it is collapsed
            itemView.findViewById<RelativeLayout>(R.id.layout_footer_dashboard).setOnClickListener {
                val icon = itemView.findViewById<View>(R.id.icon_accordion)

                // Bind sets the rotation to 180, so a rotation of exactly 180 means collapsed and
                // any other value is treated as expanded.
                if (icon.rotation == 180f) {
                    YoYo.with(CustomRotateInAnimator())
                        .duration(300)
                        .playOn(itemView.findViewById(R.id.icon_accordion))

                    // The section is made visible in onStart so the fade-in has something visible
                    // to animate; both animations last 300 ms, so the icon and the section finish
                    // together.
                    YoYo.with(Techniques.FadeInDown)
                        .duration(300)
                        .onStart {
                            itemView.findViewById<RelativeLayout>(R.id.layout_detail_dashboard).visibility = View.VISIBLE
                            itemView.findViewById<View>(R.id.divider_detail_dashboard).visibility = View.VISIBLE
                            itemView.findViewById<FontAppCompatTextView>(R.id.label_detail).text = "Sembunyikan Detail"
                        }.playOn(itemView.findViewById<RelativeLayout>(R.id.layout_detail_dashboard))
                } else {
                    YoYo.with(CustomRotateOutAnimator())
                        .duration(300)
                        .playOn(itemView.findViewById(R.id.icon_accordion))

                    // Hiding waits for onEnd so the fade-out can play before the section and
                    // divider become GONE.
                    YoYo.with(Techniques.FadeOutUp)
                        .duration(300)
                        .onEnd {
                            itemView.findViewById<RelativeLayout>(R.id.layout_detail_dashboard).visibility = View.GONE
                            itemView.findViewById<FontAppCompatTextView>(R.id.label_detail).text = "Lihat Detail"
                            itemView.findViewById<View>(R.id.divider_detail_dashboard).visibility = View.GONE
                        }.playOn(itemView.findViewById<RelativeLayout>(R.id.layout_detail_dashboard))
                }
            }
        }

    }


    /**
     * A new Utils is built from the parent's context each time a holder is created, replacing the
     * shared field.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrestasiViewHolder {
        utils = Utils(parent.context)
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.list_prestasi, parent, false)
        return PrestasiViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so nothing is bound.
        return list?.size ?: 0
    }

    /**
     * The item is looked up by holder.adapterPosition, and a null list passes null to bind.
     */
    override fun onBindViewHolder(holder: PrestasiViewHolder, position: Int) {
        holder.bind(
            activity,
            list?.get(holder.adapterPosition),
            listener
        )
    }

    /**
     * Only the reference is stored, so the adapter shows exactly the list object the caller passes
     * in.
     */
    fun replaceData(data: List<PrestasiModel>) {
        list = data
        // notifyDataSetChanged rebinds every row, and each bind collapses its row.
        notifyDataSetChanged()
    }

}
