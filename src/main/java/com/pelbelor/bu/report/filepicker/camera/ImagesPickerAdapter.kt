/*
 * Shows picked images in a RecyclerView and lets the user mark or unmark each one with an overlay
 * view. Each row loads its image with Glide from currentPath. A long press shows the overlay and
 * sends (position, true) to listener, and a click on a marked row hides it and sends (position,
 * false). The mark lives only in the overlay's visibility, and bind resets it, so the caller must
 * track which positions are marked. replaceItems swaps the whole list and rebinds every row.
 */
package com.pelbelor.bu.report.filepicker.camera

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.helper.GlideApp
import com.pelbelor.bu.report.model.ImageOutputModel

class ImagesPickerAdapter(
    var listData: List<ImageOutputModel>,
    val listener: (Int, Boolean) -> Unit
) : RecyclerView.Adapter<ImagesPickerAdapter.ImagePickerHolder>() {

    inner class ImagePickerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(data: ImageOutputModel, position: Int) {
            // Rows are recycled, so the overlay is hidden on every bind; otherwise a reused row
            // would keep the mark from its earlier item.
            itemView.findViewById<FrameLayout>(R.id.isDelete)
                .visibility = View.GONE
            GlideApp.with(itemView.context)
                .load(data.currentPath)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(itemView.findViewById<ImageView>(R.id.images_picker_list))
            // Long press marks the item for deletion, a plain click unmarks it
            itemView.findViewById<ImageView>(R.id.images_picker_list)
                .setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View?): Boolean {
                        // Only reports when the row was unmarked, so a second long press sends
                        // nothing. Returning true consumes the press.
                        if (itemView.findViewById<FrameLayout>(R.id.isDelete).visibility == View.GONE) {
                            itemView.findViewById<FrameLayout>(R.id.isDelete).visibility =
                                View.VISIBLE
                            listener.invoke(position, true)
                        }
                        return true
                    }
                })
            itemView.findViewById<ImageView>(R.id.images_picker_list)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // A click on an unmarked row does nothing.
                        if (itemView.findViewById<FrameLayout>(R.id.isDelete).visibility == View.VISIBLE) {
                            itemView.findViewById<FrameLayout>(R.id.isDelete).visibility =
                                View.GONE
                            listener.invoke(position, false)

                        }
                    }

                })
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImagePickerHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_images_picker, parent, false)
        return ImagePickerHolder(view)
    }

    override fun getItemCount(): Int = listData.size

    override fun onBindViewHolder(holder: ImagePickerHolder, position: Int) {
        holder.bind(
            listData[holder.adapterPosition],
            holder.adapterPosition
        )
    }

    fun replaceItems(data: List<ImageOutputModel>) {
        this.listData = data
        notifyDataSetChanged()
    }
}
