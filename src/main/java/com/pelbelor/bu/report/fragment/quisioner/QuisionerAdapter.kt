/*
 * Shows questionnaire entries in a RecyclerView. Each row holds the title, a start to end schedule
 * range, and an indicator drawable that shows whether the entry was answered. onBindViewHolder
 * passes the model at the holder's adapter position to ListViewHolder.bindView. Tapping a row
 * starts PertanyaanQuisionerActivity with the entry's id and title as extras. replaceItems swaps
 * in a whole new list.
 */
package com.pelbelor.bu.report.fragment.quisioner

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.helper.Utils
import com.pelbelor.bu.report.model.QuisionerModelNew

class QuisionerAdapter(
    var context: Context,
    var quisionerAllModels: List<QuisionerModelNew>
) : RecyclerView.Adapter<QuisionerAdapter.ListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_quisioner, parent,false)
        return ListViewHolder(view)
    }

    /**
     * Replaces the list reference rather than merging into it, and notifyDataSetChanged rebinds
     * every visible row because no per-item diff is computed.
     */
    fun replaceItems(model: List<QuisionerModelNew>) {
        quisionerAllModels = model
        notifyDataSetChanged()
    }

    inner class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val textJudul: TextView = itemView.findViewById(R.id.text_judul)
        private val textDate: TextView = itemView.findViewById(R.id.text_waktu)
        private val indicator: View = itemView.findViewById(R.id.ic_indicator)
        fun bindView(position: Int, model: QuisionerModelNew) {
            textJudul.text = model.judul
            // Both schedule values go through Utils.changeDate and are joined with " - ". A null
            // jadwal_mulai or jadwal_selesai throws at the !! after the title is already set.
            textDate.text = Utils.changeDate(model.jadwal_mulai!!) + " - " + Utils.changeDate(model.jadwal_selesai!!)

            // The activity is started with the adapter's context, not itemView's, and the extras
            // go under the keys IniQuestion and IniJudul.
            itemView.setOnClickListener {
                context.startActivity(Intent(context, PertanyaanQuisionerActivity::class.java)
                    .putExtra("IniQuestion", model.id)
                    .putExtra("IniJudul", model.judul))
            }

            // Both branches assign a background, so a recycled row never keeps the previous item's
            // indicator. A null answered throws.
            if (model.answered!!) {
                indicator.background = ContextCompat.getDrawable(itemView.context, R.drawable.circle_completed)
            } else {
                indicator.background = ContextCompat.getDrawable(itemView.context, R.drawable.circle_uncompleted)
            }
        }
    }

    override fun getItemCount(): Int {
        return quisionerAllModels.size
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        holder.bindView(position, quisionerAllModels[holder.adapterPosition])
    }

}
