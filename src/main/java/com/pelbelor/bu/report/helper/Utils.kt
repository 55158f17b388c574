package com.pelbelor.bu.report.helper

import android.Manifest
import android.app.DownloadManager
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.pelbelor.bu.report.DialogConfirmListener
import java.io.File
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class Utils(private val context: Context) {

    /**
     * Downloads the file at data with the system DownloadManager, which shows a notification.
     * The file goes to the public Downloads folder where the app may write there.
     */
    fun downloadData(data: Uri) {
        // A URI with no path segment is saved as "file".
        val fileName = data.lastPathSegment ?: "file"
        val request = DownloadManager.Request(data)
            .setTitle(fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // Before Android 10 writing to the public folder needs the storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED
        ) {
            // When this is skipped, no destination is set and DownloadManager keeps the file in
            // its own default location.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        }
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // enqueue returns at once; the system service carries out the download.
        downloadManager.enqueue(request)
    }

    /**
     * Groups the thousands of a digits-only amount with ".", e.g. "2500000" -> "2.500.000", as
     * RupiahEditText does.
     */
    fun getDecimalFormattedString(value: String?): String {
        // Both null and "" give "0".
        if (value.isNullOrEmpty()) return "0"
        // The dots are stripped first, so an already formatted value formats again the same way:
        // "2.500.000" -> "2.500.000". toLong throws NumberFormatException on any other non-digit
        // and on values beyond Long's range.
        return NumberFormat.getNumberInstance(Locale.GERMANY).format(value.replace(".", "").toLong())
    }

    companion object {

        /**
         * Formats a server timestamp ("yyyy-MM-dd HH:mm:ss") with format in Indonesian, e.g.
         * "12 Maret 2021 10:00:00". Text that is not such a timestamp is returned as it is.
         */
        @JvmStatic
        fun changeDate(date: String?, format: String = "dd MMMM yyyy HH:mm:ss"): String {
            // Null becomes "", not null.
            if (date == null) return ""
            return try {
                // A new parser on each call, since SimpleDateFormat is not thread-safe. Locale.US
                // keeps parsing independent of the device's locale.
                val parsed = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date)
                // Locale "id" gives the Indonesian month names, e.g. "Maret".
                SimpleDateFormat(format, Locale("id")).format(parsed!!)
            } catch (e: ParseException) {
                date
            }
        }

        /**
         * The local file behind uri: a file: URI gives its path, a content: URI is copied into the
         * cache folder first. A null uri gives null.
         */
        @JvmStatic
        fun getFile(context: Context?, uri: Uri?): File? {
            if (uri == null) return null
            if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                // The context is needed only for content: URIs; a null context throws here. Two
                // URIs with the same last segment share one cache file, and the later copy
                // replaces the earlier.
                val file = File(context!!.cacheDir, getFileName(uri.lastPathSegment).ifEmpty { "file" })
                context.contentResolver.openInputStream(uri)!!.use { input ->
                    file.outputStream().use { input.copyTo(it) }
                }
                return file
            }
            // Any other scheme is read as a plain file path.
            return File(uri.path!!)
        }

        /**
         * The last segment of a path or URL, e.g. "http://host/files/khs.pdf" -> "khs.pdf"; "" for
         * null.
         */
        @JvmStatic
        fun getFileName(path: String?): String {
            // A path with no "/" is returned whole.
            return path?.substringAfterLast('/') ?: ""
        }

        @JvmStatic
        fun loadImage(context: Context, url: String?, view: ImageView?) {
            // A null view loads nothing.
            view?.let { GlideApp.with(context).load(url).into(it) }
        }

        @JvmStatic
        fun showDownloadConfirmDialog(activity: AppCompatActivity, listener: DialogConfirmListener) {
            // Dismissing by back or an outside tap calls neither listener method.
            AlertDialog.Builder(activity)
                .setTitle("Unduh File")
                .setMessage("Apakah Anda yakin ingin mengunduh file ini?")
                .setPositiveButton("Ya") { _, _ -> listener.onPositiveClicked() }
                .setNegativeButton("Tidak") { _, _ -> listener.onNegativeClicked() }
                .show()
        }

        @JvmStatic
        fun showDeleteConfirmDialog(
            activity: AppCompatActivity,
            itemName: String,
            listener: DialogConfirmListener
        ) {
            AlertDialog.Builder(activity)
                .setTitle("Hapus Data")
                .setMessage("Apakah Anda yakin ingin menghapus $itemName?")
                .setPositiveButton("Ya") { _, _ -> listener.onPositiveClicked() }
                .setNegativeButton("Tidak") { _, _ -> listener.onNegativeClicked() }
                .show()
        }

        /**
         * Lets the user choose where a file comes from; onPick gets 1 for the gallery, 2 for the
         * camera and 3 for a PDF.
         */
        @JvmStatic
        fun showOptionFileDialog(activity: AppCompatActivity, onPick: (Int) -> Unit) {
            AlertDialog.Builder(activity)
                .setTitle("Pilih File")
                .setItems(arrayOf("Galeri", "Kamera", "PDF")) { _, which -> onPick(which + 1) }
                .show()
        }
    }
}
