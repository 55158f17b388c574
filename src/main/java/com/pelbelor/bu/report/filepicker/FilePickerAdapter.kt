/*
 * A RecyclerView adapter that lists PDF file models for PdfPickerActivity, showing each file's
 * name and formatted size. Tapping a row checks the file against a byte limit given at
 * construction. A file within the limit opens a dialog that either returns the model to the
 * activity's caller or views the file in an external PDF app. A file over the limit shows a
 * snackbar giving the limit in readable units. The list can be swapped later through replaceItems,
 * and a null list counts as empty.
 */
package com.pelbelor.bu.report.filepicker

import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.irozon.alertview.AlertActionStyle
import com.irozon.alertview.AlertStyle
import com.irozon.alertview.objects.AlertAction
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.custom.AlertViewExt
import com.pelbelor.bu.report.model.PdfFilePickerModel
import java.io.File
import java.text.DecimalFormat
import kotlin.math.log10
import kotlin.math.pow

/**
 * size is the maximum accepted file size in bytes, and mContext is the picker activity that
 * receives the result.
 */
class FilePickerAdapter (
    private var listData: List<PdfFilePickerModel>?,
    val mContext: PdfPickerActivity,
    val size: Long
) :
    RecyclerView.Adapter<FilePickerAdapter.FileHolder>() {
    inner class FileHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtName: TextView = itemView.findViewById(R.id.text_file)
        var txtSize: TextView = itemView.findViewById(R.id.text_size)

        fun bind(data: PdfFilePickerModel) {
            txtName.text = data.name
            // Uses the platform's locale-aware short format here, while the over-limit message
            // uses getFileSize below.
            txtSize.text = Formatter.formatShortFileSize(
                mContext,
                data.size.toLong()
            )
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The comparison is inclusive, so a file exactly at the limit is accepted.
                    if (data.size.toLong() <= size) {
                        AlertViewExt(data.name,"",AlertStyle.DIALOG)
                            .addAction(
                                AlertAction(
                                    "Pilih",
                                    AlertActionStyle.POSITIVE
                                ) {
                                    // Hands the chosen model back to whoever started the picker,
                                    // under the PdfConstant.TYPE_PDF key with RESULT_OK, then
                                    // closes the picker.
                                    val intent = Intent()
                                    intent.putExtra(PdfConstant.TYPE_PDF, data)
                                    mContext.setResult(RESULT_OK, intent)
                                    mContext.finish()
                                })
                            .addAction(
                                AlertAction(
                                    "Lihat",
                                    AlertActionStyle.NEGATIVE
                                ) {
                                    // Installs a VM policy built from an empty builder, which
                                    // replaces whatever VM policy was active before.
                                    val builder = StrictMode.VmPolicy.Builder()
                                    StrictMode.setVmPolicy(builder.build())

                                    if ((Build.VERSION.SDK_INT
                                                >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                                    ) {
                                        builder.detectFileUriExposure()
                                    }

                                    // The model's uri string is treated as a file URI, and only
                                    // its path part is used to build a File.
                                    val uri = Uri.parse(data.uri)
                                    val path = uri.getPath()
                                    val file = File(path)
                                    val target = Intent(Intent.ACTION_VIEW)

                                    // The authority must match a FileProvider declared as
                                    // packageName + ".share", and the file must lie under that
                                    // provider's configured paths. Otherwise getUriForFile throws
                                    // IllegalArgumentException.
                                    val fOpenUrl: Uri = FileProvider.getUriForFile(
                                        mContext,
                                        mContext.packageName.toString() + ".share",
                                        file
                                    )

                                    target.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    target.setDataAndType(fOpenUrl, "application/pdf")
                                    // Grants the viewing app temporary read access to the content
                                    // URI; without this flag the viewer could not open the file.
                                    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                                    // When no installed app handles application/pdf, the tap does
                                    // nothing rather than crashing with ActivityNotFoundException.
                                    if (target.resolveActivity(mContext.packageManager) != null) {
                                        mContext.startActivity(target)
                                    }
                                }).show(mContext,true)
                    } else {
                        // The limit is shown in readable units, for example a 5242880-byte limit
                        // appears as "5 MB".
                        Snackbar.make(itemView, "Ukuran file tidak boleh melebihi ${getFileSize(size)}", Snackbar.LENGTH_SHORT).show()
                    }

                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileHolder {
        val mView =
            LayoutInflater.from(mContext)
                .inflate(R.layout.list_item_picker, parent, false)
        return FileHolder(mView)
    }

    override fun onBindViewHolder(holder: FileHolder, position: Int) {
        // getItemCount reports 0 for a null list, so rows are only bound while a list is present
        // and the !! is reached only then.
        holder.bind(listData!![holder.adapterPosition])
    }

    override fun getItemCount(): Int {
        // A null list is treated as empty.
        return listData?.size ?: 0
    }

    @SuppressLint("NotifyDataSetChanged")
    fun replaceItems(data: List<PdfFilePickerModel>?){
        this.listData = data
        notifyDataSetChanged()
    }

    // Formats a byte count with 1024-based units (B up to TB)
    @SuppressLint("DefaultLocale")
    fun getFileSize(size: Long): String {
        // Zero and negative sizes return "0" without a unit, which also keeps log10 away from
        // non-positive input.
        if (size <= 0) return "0"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // This is the base-1024 logarithm truncated, which gives the unit index. For example,
        // 1572864 gives log1024 ≈ 2.06, so the index is 2 (MB).
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
        // Continuing the example, 1572864 / 1024² = 1.5, so the result is "1.5 MB". Sizes below
        // 1024 stay in bytes, so 1000 gives "1,000 B".
        return DecimalFormat("#,##0.#").format(size / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
    }
}
