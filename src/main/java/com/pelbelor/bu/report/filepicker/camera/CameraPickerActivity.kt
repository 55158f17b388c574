/*
 * One list, images, is shared by the picker result, the adapter's mark callback, the delete button
 * and the upload chain. Picked images are appended in onActivityResult; a mark replaces an entry
 * with a flagged copy; delete drops the flagged entries and refreshes the adapter. Upload walks
 * the list by index through the network callbacks, appending each returned filename, so the array
 * order matches the list. A failure stops the chain and keeps the activity open; pressing upload
 * again starts over from the first image.
 */
package com.pelbelor.bu.report.filepicker.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.esafirm.imagepicker.features.ImagePicker
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.base.BaseActivity
import com.pelbelor.bu.report.model.ImageOutputModel
import com.pelbelor.bu.report.model.ImageUploadModel
import com.pelbelor.bu.report.network.NetworkCallback

import java.io.File

import org.json.JSONArray

/**
 * Picks photos (ImagePicker, with its camera), lets the user drop the ones marked by a long press,
 * uploads the rest one by one and returns their stored filenames as a JSON array string in the
 * "photos" extra.
 */
class CameraPickerActivity : BaseActivity() {

    /**
     * Positions reported by the adapter's callback are indexes into this list.
     */
    private val images = ArrayList<ImageOutputModel>()
    private lateinit var adapter: ImagesPickerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_picker)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_camera_picker))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Ambil Foto"

        // The entry is replaced with a data-class copy carrying the new flag; its other fields
        // stay as they were.
        adapter = ImagesPickerAdapter(images) { position, willDelete ->
            images[position] = images[position].copy(isWillDelete = willDelete)
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_images_picker)
        // Three images per row.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = adapter

        findViewById<View>(R.id.btn_take_photo).setOnClickListener {
            // The chosen images come back through onActivityResult.
            ImagePicker.create(this).multi().showCamera(true).start()
        }
        findViewById<View>(R.id.btn_delete_photo).setOnClickListener {
            // Only flagged entries go; unflagged ones keep their order.
            images.removeAll { it.isWillDelete }
            adapter.replaceItems(images)
        }
        findViewById<View>(R.id.btn_upload_photo).setOnClickListener {
            if (images.isEmpty()) {
                Toast.makeText(this, "Belum ada foto", Toast.LENGTH_SHORT).show()
            } else {
                showProgress(true)
                // The chain starts at the first image with an empty array; each success appends
                // one name.
                upload(0, JSONArray())
            }
        }
    }

    /**
     * Uploads images[index] and then the next one; after the last it returns the collected names.
     */
    private fun upload(index: Int, photos: JSONArray) {
        // With two images the calls run upload(0), upload(1), then upload(2), which ends here with
        // both names.
        if (index == images.size) {
            showProgress(false)
            setResult(Activity.RESULT_OK, Intent().putExtra("photos", photos.toString()))
            finish()
            return
        }
        // Entries added in onActivityResult always carry a File, so the non-null assertion holds
        // for them.
        mApiNetwork.doUploadImageToPdf(images[index].file!!, object : NetworkCallback.BaseResponseCallback<ImageUploadModel> {
            override fun onSuccess(data: ImageUploadModel) {
                photos.put(data.filename)
                upload(index + 1, photos)
            }

            // No result is set and names already collected are dropped, so the caller gets nothing
            // for this attempt.
            override fun onError(err: ANError) {
                showProgress(false)
                Toast.makeText(this@CameraPickerActivity, "Terjadi kesalahan, silahkan coba kembali", Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // Each pick appends, so picking again adds to earlier images, and the same path can
            // appear twice.
            ImagePicker.getImages(data).forEach { images.add(ImageOutputModel(File(it.path), it.path)) }
            adapter.replaceItems(images)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow acts as back and finishes without a result, so the caller gets
            // RESULT_CANCELED.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
