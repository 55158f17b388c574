// Stand-in for the esafirm ImagePicker library (not served here): only the members this app calls.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images through the system picker (ACTION_GET_CONTENT, "image/*"). showCamera and
 * folderMode are accepted for the callers' sake but have no effect there; the system picker
 * cannot cap the count either, so getImages keeps at most the last started limit.
 */
public abstract class ImagePicker {

    /** Request code used by start(). */
    public static final int RC_IMAGE_PICKER = 553;

    private static Context appContext;
    private static int pendingLimit = Integer.MAX_VALUE;

    private boolean multi;
    private int limit = Integer.MAX_VALUE;

    public static ImagePicker create(final Activity activity) {
        appContext = activity.getApplicationContext();
        return new ImagePicker() {
            @Override
            void startActivityForResult(Intent intent, int requestCode) {
                activity.startActivityForResult(intent, requestCode);
            }
        };
    }

    public static ImagePicker create(final Fragment fragment) {
        appContext = fragment.requireContext().getApplicationContext();
        return new ImagePicker() {
            @Override
            void startActivityForResult(Intent intent, int requestCode) {
                fragment.startActivityForResult(intent, requestCode);
            }
        };
    }

    abstract void startActivityForResult(Intent intent, int requestCode);

    public ImagePicker multi() {
        multi = true;
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    public ImagePicker limit(int count) {
        limit = count;
        return this;
    }

    public void start() {
        start(RC_IMAGE_PICKER);
    }

    public void start(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi);
        pendingLimit = multi ? limit : 1;
        startActivityForResult(intent, requestCode);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK && requestCode == RC_IMAGE_PICKER && data != null;
    }

    /**
     * The images of a picker result (its ClipData, else its data Uri), or null without a result.
     * A file: Uri gives its own path; a content: Uri is copied to a file in the cache dir.
     */
    public static List<Image> getImages(Intent data) {
        if (data == null) {
            return null;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<Image> images = new ArrayList<>();
        File dir = null;
        for (int i = 0; i < uris.size(); i++) {
            Uri uri = uris.get(i);
            if (images.size() >= pendingLimit) {
                break;
            }
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                // The id is the position in this result, unlike the library, whose Image id comes
                // from the media store.
                images.add(new Image(images.size(), file.getName(), file.getPath()));
                continue;
            }
            if (dir == null) {
                dir = new File(appContext.getCacheDir(), "imagepicker/" + System.nanoTime());
            }
            // one folder per image, so equal display names do not overwrite each other
            File folder = new File(dir, String.valueOf(i));
            folder.mkdirs();
            File file = new File(folder, displayName(uri));
            try (InputStream in = appContext.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException | RuntimeException e) {
                // An unreadable image is only logged and skipped, so the list can be shorter than
                // the selection.
                Log.w("ImagePicker", "cannot read " + uri, e);
                continue;
            }
            images.add(new Image(images.size(), file.getName(), file.getPath()));
        }
        return images;
    }

    private static String displayName(Uri uri) {
        try (Cursor cursor = appContext.getContentResolver()
                .query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        }
        return uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "image";
    }
}
