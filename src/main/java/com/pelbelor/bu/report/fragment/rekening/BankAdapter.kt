/*
 * Lists bank names in a RecyclerView and reports row taps through the listener lambda. A null
 * backing list gives zero rows, and replaceItems swaps in a new list and redraws everything.
 */
package com.pelbelor.bu.report.fragment.rekening

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.model.BankModel

class BankAdapter(
    var list_bank: List<BankModel>?,
    val listener: (BankModel?) -> Unit) : RecyclerView.Adapter<BankAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BankAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_bank_name, parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list_bank?.size ?: 0
    }

    override fun onBindViewHolder(holder: BankAdapter.ViewHolder, position: Int) {
        // A null list or a null bank field binds null text instead of failing.
        val bankName = list_bank?.get(holder.adapterPosition)?.bank
        holder.bind(bankName, holder.adapterPosition)
    }

    fun replaceItems(data: List<BankModel>) {
        list_bank = data
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(data: String?, position: Int) {
            itemView.findViewById<TextView>(R.id.text_bank_name).text = data
            // The tapped item is read from list_bank only at click time, using the position
            // captured at bind. After replaceItems, it therefore comes from whichever list is
            // current.
            itemView.setOnClickListener { listener(list_bank?.get(position)) }
        }
    }
}
