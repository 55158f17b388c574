/*
 * Turns a ListSemesterModel into one row per semester, numbered from the model's starting
 * semester. replaceItems swaps in a new model and redraws every row. Each row shows a completed or
 * uncompleted marker, taken from the entry in data at the same index, and a tap opens
 * LaporanDetailActivity with that semester number.
 */
package com.pelbelor.bu.report.fragment.laporan

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.fragment.laporanDetail.LaporanDetailActivity
import com.pelbelor.bu.report.model.ListSemesterModel

class LaporanSemesterAdapter(private var listSemester: ListSemesterModel?) :
    RecyclerView.Adapter<LaporanSemesterAdapter.LaporanHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LaporanHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_semester_laporan, parent, false)
        return LaporanHolder(view)
    }

    override fun onBindViewHolder(holder: LaporanHolder, position: Int) {
        // Binds by the holder's adapter position, which is also the index into data.
        holder.bind(holder.adapterPosition)
    }

    // One row per semester, from mulai_semester up to jumlah_semester inclusive
    override fun getItemCount(): Int {
        return listSemester.let {
            if (listSemester != null && listSemester?.data != null) {
                val mulai_semester = listSemester?.mulai_semester
                // For example, mulai_semester 3 and jumlah_semester 8 give 8 + 1 - 3 = 6 rows,
                // labelled Semester 3 to Semester 8.
                return listSemester?.jumlah_semester?.plus(1)?.minus(mulai_semester!!) ?: 0
            } else {
                return 0
            }
        }
    }

    fun replaceItems(data: ListSemesterModel) {
        listSemester = data
        notifyDataSetChanged()
    }

    inner class LaporanHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val txtSemester : TextView
        private val indicator: View
        /**
         * Semester number of the bound row, read by the click listener at tap time.
         */
        var semester = 0

        init {
            txtSemester = itemView.findViewById(R.id.text_laporan_semester)
            indicator = itemView.findViewById(R.id.ic_indicator)
        }

        fun bind(position: Int) {
            val lengkap = listSemester?.data?.get(position)?.lengkap
            Log.d("inidata", lengkap.toString())

            // Position 0 maps to mulai_semester, so position 2 with mulai_semester 3 is semester
            // 5.
            semester = listSemester?.mulai_semester?.plus(position)!!
            txtSemester.text = String.format("Semester %1\$s", listSemester?.mulai_semester?.plus(position))
            // The listener reads semester when tapped, so a rebound holder opens its current
            // semester.
            itemView.setOnClickListener{
                val context = itemView.context
                context.startActivity(Intent(context, LaporanDetailActivity::class.java).putExtra("semester", semester))
            }
            // Markers are set only when data exists; otherwise the holder keeps whatever
            // background it had.
            if(listSemester?.data!=null){
                val lengkap = listSemester?.data?.get(position)?.lengkap
                if (lengkap!!) {
                    indicator.background = ContextCompat.getDrawable(itemView.context, R.drawable.circle_completed)
                } else{
                    indicator.background = ContextCompat.getDrawable(itemView.context, R.drawable.circle_uncompleted)
                }
            }

        }

    }
}
