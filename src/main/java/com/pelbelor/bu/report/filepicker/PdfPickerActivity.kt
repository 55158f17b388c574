/*
 * Lists the PDF files that the MediaStore knows on external storage, newest first, and filters
 * them by name as the user types. onCreate binds the views, then runs initToolbar,
 * initRecyclerView, initSearchView and getPdfFile in that order; initRecyclerView must come before
 * getPdfFile because it creates listPdf and the adapter that getPdfFile fills. The query runs on a
 * background thread into listPdf, and the main thread then hands the list to the adapter and calls
 * showHideData to show either the list or the empty layout. Each search keystroke filters listPdf
 * the same way, off the main thread.
 */
package com.pelbelor.bu.report.filepicker

import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.base.BaseActivity
import com.pelbelor.bu.report.filepicker.executor.DiskIOThreadExecutor
import com.pelbelor.bu.report.filepicker.executor.MainThreadExecutor
import com.pelbelor.bu.report.model.PdfFilePickerModel

import java.io.File
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.concurrent.Executor

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PdfPickerActivity : BaseActivity() {

    private var toolbar: Toolbar? = null

    private var layoutEmpty: LinearLayout? = null
    private var layoutScroll: NestedScrollView? = null
    private var appBarLayout: AppBarLayout? = null
    private var etSeach: EditText? = null

    private lateinit var diskIO: Executor
    private lateinit var mainThread: Executor

    private var adapter: FilePickerAdapter? = null
    private var recyclerView: RecyclerView? = null

    /**
     * The full, unfiltered result list: created in initRecyclerView, refilled by getPdfFile, and
     * read by every search filter, which never changes it.
     */
    private var listPdf: MutableList<PdfFilePickerModel>? = null
    /**
     * Starts empty, is set to the app name in onCreate, and may then be replaced by the TITLE
     * extra in initToolbar.
     */
    private var title: String? = ""
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes; it is passed to the adapter's constructor and can be
     * changed by the SIZE_FILE extra.
     */
    private var size: Long = 2*1024 * 1024

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_picker)

        toolbar = findViewById(R.id.toolbar)
        diskIO = DiskIOThreadExecutor()
        mainThread = MainThreadExecutor()
        layoutEmpty = findViewById(R.id.layout_empty)
        layoutScroll = findViewById(R.id.scrollview)
        appBarLayout = findViewById(R.id.appbar_main)
        etSeach = findViewById(R.id.et_search)

        title = getString(R.string.app_name)

        initToolbar()
        initRecyclerView()
        initSearchView()
        getPdfFile()
    }

    /**
     * The toolbar's up arrow acts as the back button and reports the item as not consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                false
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initRecyclerView(){
        listPdf = ArrayList()
        listPdf?.clear()

        if (intent.extras != null){
            // Bundle.getInt returns 0 for a missing key, so a bundle without SIZE_FILE, or with a
            // value of zero or less, keeps the 2 MiB default.
            if (intent.extras?.getInt(PdfConstant.SIZE_FILE)!! > 0){
                size = intent.extras?.getInt(PdfConstant.SIZE_FILE)!!.toLong()
            }
        } else {
            // No extras at all also gives 2,097,152 bytes.
            size = 2*1024 * 1024// 2mb
        }

        // The adapter starts on a list of its own; getPdfFile fills listPdf on a background thread
        // and hands it over on the main thread once it is complete.
        adapter = FilePickerAdapter(ArrayList(), this, size)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        recyclerView = findViewById(R.id.recy)
        recyclerView?.setHasFixedSize(true)
        recyclerView?.isNestedScrollingEnabled = false
        recyclerView?.addItemDecoration(DividerItemDecoration(recyclerView?.context, DividerItemDecoration.VERTICAL))
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
    }

    private fun getPdfFile(){
        // Hidden again only from the finally block below, so the progress indicator is cleared
        // even when the query fails.
        showProgress(true)

        doAsync {
            var cursor: Cursor? = null
            try{
                // Cleared first so that calling this again replaces the rows instead of appending
                // duplicates.
                listPdf?.clear()

                val builder = StrictMode.VmPolicy.Builder()
                StrictMode.setVmPolicy(builder.build())
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    builder.detectFileUriExposure()
                }

                // Queries the external Files collection for rows whose mime_type equals the type
                // that MimeTypeMap gives for "pdf", reading path, title and byte size, with the
                // newest DATE_ADDED first.
                val sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC"
                val collection = MediaStore.Files.getContentUri("external")
                val columns = arrayOf(MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.SIZE)
                val selectionArgs = arrayOf(MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"))

                cursor = applicationContext.contentResolver.query(collection, columns, "mime_type=?", selectionArgs, sortOrder)

                if (cursor != null){
                    while (cursor.moveToNext()){
                        val titleIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)
                        val data = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))
                        val sizeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)

                        val file = File(data)
                        listPdf?.add(PdfFilePickerModel(
                            cursor.getString(titleIndex) + ".pdf",
                            Uri.fromFile(file).toString(),
                            cursor.getString(sizeIndex)))
                    }
                }
            }catch (e: Exception){
                // Any failure is only printed; rows added before it stay in listPdf and are still
                // shown.
                e.printStackTrace()
            }finally {
                if (cursor != null && !cursor.isClosed) cursor.close()

                // Runs whether or not the query succeeded, so the adapter and visibility always
                // follow whatever listPdf holds.
                uiThread {
                    adapter?.replaceItems(listPdf)
                    if (listPdf != null && (listPdf?.size!! > 0)){
                        showHideData(true)
                    }else{
                        showHideData(false)
                    }

                    showProgress(false)
                }
            }
        }
    }

    private fun initSearchView(){
        etSeach?.addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke starts its own background task over the current listPdf.
                doAsync {
                    // Each change filters into a list of its own, so tasks of quick keystrokes
                    // running at once never share one.
                    val searchResult = ArrayList<PdfFilePickerModel>()
                    val query = etSeach?.text?.toString()
                    // A non-empty query filters; an empty one restores the full list below.
                    if (query?.length!! > 0){
                        searchResult.clear()
                        listPdf?.forEachIndexed { _, data ->
                            val filter = data.name?.toLowerCase()
                            // Case-insensitive substring match against the text passed to this
                            // callback; for example "Rep" matches "report.pdf".
                            if (filter!!.contains("$s".toLowerCase())){
                                searchResult.add(data)
                            }
                        }

                        uiThread {
                            adapter?.replaceItems(searchResult)
                        }
                    }else{
                        uiThread {
                            adapter?.replaceItems(listPdf)
                        }
                    }

                    // Visibility follows what the adapter was handed: searchResult for a query,
                    // listPdf for an empty one.
                    if ((if (query.isEmpty()) listPdf.orEmpty() else searchResult).size > 0){
                        uiThread {
                            showHideData(true)
                        }
                    }else{
                        uiThread {
                            showHideData(false)
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

        })
    }

    private fun initToolbar(){
        // The toolbar must be installed as the action bar before supportActionBar can be
        // configured below.
        setSupportActionBar(toolbar)

        if (supportActionBar != null){
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // A TITLE extra replaces the app-name default. If the extras exist but contain no TITLE,
        // the default stays.
        if (intent.extras != null){
            title = intent.extras?.getString(PdfConstant.TITLE, title)
        }
        // The action bar's own title is blanked so the title appears only in the custom
        // text_title_toolbar view.
        supportActionBar?.title = ""

        val textTitle = findViewById<TextView>(R.id.text_title_toolbar)
        textTitle.text = title
    }

    /**
     * true shows the list and removes the empty layout; false does the opposite, so only one of
     * the two is ever visible.
     */
    fun showHideData(show: Boolean){
        if (show){
            recyclerView?.visibility = View.VISIBLE
            layoutEmpty?.visibility = View.GONE
        }else{
            recyclerView?.visibility = View.GONE
            layoutEmpty?.visibility = View.VISIBLE
        }
    }

    /**
     * Picks a 1024-based unit from the base-1024 logarithm: 1536 gives log10(1536)/log10(1024) ≈
     * 1.06, so digitGroups is 1 and the result is 1536/1024 = "1.5 KB", while 1023 gives "1,023
     * B". Zero or negative sizes return "0", and the units array covers sizes below 1024^5.
     */
    private fun getFileSize(size: Long): String {
        if (size <= 0) return "0"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val digitGroups = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
    }
}
