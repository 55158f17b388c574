/*
 * Exercises the two pickers under Robolectric. The PDF test plants files on external storage and
 * registers MediaStoreStandIn under the MediaStore authority so the picker's query is answered
 * from those files; it then searches, picks an oversize file, opens one through a viewer intent
 * and finally returns one as the result. The photo test feeds the camera picker two generated
 * JPEGs through its activity result, deletes one and checks that the file the server stored
 * matches the kept photo byte for byte. Helpers build the PDF and JPEG files and search the view
 * tree for a snackbar.
 */
package com.pelbelor.bu.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.pelbelor.bu.report.filepicker.PdfConstant;
import com.pelbelor.bu.report.filepicker.PdfPickerActivity;
import com.pelbelor.bu.report.filepicker.camera.CameraPickerActivity;
import com.pelbelor.bu.report.model.PdfFilePickerModel;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import reportserver.ReportServer;

/** Jobs 21-22: the PDF picker (with opening a PDF through the FileProvider, job 23) and the photo picker. */
public class PickerTest extends AppTest {

    @Test
    public void pdfPickerListsSearchesRefusesOversizeOpensAndReturnsTheChoice() throws Exception {
        // Registered before the picker is built so its media query reaches this provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Modification seconds 4000, 3000, 2000 and 1000 set the order newest first; foto.jpg is
        // newest but is not a PDF and is filtered out, leaving laporan_khs, bukti_bayar,
        // scan_besar.
        File khs = file("Download/laporan_khs.pdf", 2048, 3000);
        file("bukti_bayar.pdf", 1024, 2000);
        file("Download/scan_besar.pdf", 150 * 1024, 1000);
        file("foto.jpg", 1024, 4000);

        // The size limit is in bytes: 100 * 1024 = 102400, shown as 100 KB; laporan_khs at 2048
        // bytes is under it, scan_besar at 150 * 1024 = 153600 is over.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfPickerActivity.class)
                .putExtra(PdfConstant.INSTANCE.getTITLE(), "KHS").putExtra(PdfConstant.INSTANCE.getSIZE_FILE(), 100 * 1024);
        PdfPickerActivity picker = Robolectric.buildActivity(PdfPickerActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.recy);
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("laporan_khs.pdf", "bukti_bayar.pdf", "scan_besar.pdf"), names(list));

        ((EditText) picker.findViewById(R.id.et_search)).setText("KHS");
        // "KHS" matching laporan_khs.pdf shows the search ignores case.
        waitUntil(() -> names(list).equals(Arrays.asList("laporan_khs.pdf")));
        ((EditText) picker.findViewById(R.id.et_search)).setText("tidakada");
        // A query matching nothing shows the empty layout; clearing it must bring back all three
        // rows and hide that layout again.
        waitUntil(() -> picker.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        ((EditText) picker.findViewById(R.id.et_search)).setText("");
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);
        assertEquals(View.GONE, picker.findViewById(R.id.layout_empty).getVisibility());

        // Row 2 is scan_besar.pdf, over the limit, so it is refused with a snackbar rather than
        // returned.
        list.getChildAt(2).performClick();
        assertSnackbar(picker, "Ukuran file tidak boleh melebihi 100 KB");

        // A viewer registered for ACTION_VIEW of application/pdf gives the view intent below an
        // activity to resolve to.
        ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.Viewer");
        IntentFilter pdfs = IntentFilter.create(Intent.ACTION_VIEW, "application/pdf");
        pdfs.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(picker.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(picker.getPackageManager()).addIntentFilterForActivity(viewer, pdfs);
        // Clicking a row shows a dialog: its negative button opens the file, its positive button
        // picks it.
        list.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = nextStarted(picker);
        assertEquals(Intent.ACTION_VIEW + " application/pdf", view.getAction() + " " + view.getType());
        // The data must be a content URI of the com.pelbelor.bu.report.share authority ending in
        // the file's path, not a file URI.
        assertTrue(view.getData().toString().matches("content://com\\.pelbelor\\.bu\\.report\\.share/.*/Download/laporan_khs\\.pdf"));

        list.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(picker::isFinishing);
        // The result carries a PdfFilePickerModel under the TYPE_PDF key, whose uri is the plain
        // file URI of the picked file.
        PdfFilePickerModel chosen = shadowOf(picker).getResultIntent().getParcelableExtra(PdfConstant.INSTANCE.getTYPE_PDF());
        assertEquals("laporan_khs.pdf", chosen.getName());
        assertEquals(Uri.fromFile(khs).toString(), chosen.getUri());
    }

    @Test
    public void cameraPickerRemovesAMarkedPhotoAndUploadsTheRest() throws Exception {
        // The upload needs a signed-in user, so sign-in comes before the picker starts.
        signInAs(ReportServer.MAHASISWA_EMAIL);
        CameraPickerActivity picker = start(CameraPickerActivity.class);

        // Two different colours give two different JPEGs, so the byte comparison below tells which
        // photo survived; only the second is kept for that check.
        takePhoto(picker, 0xff0000);
        File kept = takePhoto(picker, 0x00ff00);
        RecyclerView photos = picker.findViewById(R.id.recycler_images_picker);
        waitUntil(() -> photos.getChildCount() == 2);
        // A long click on the first row, the red photo, marks it so the delete button removes it.
        photos.getChildAt(0).findViewById(R.id.images_picker_list).performLongClick();
        picker.findViewById(R.id.btn_delete_photo).performClick();
        waitUntil(() -> photos.getChildCount() == 1);

        picker.findViewById(R.id.btn_upload_photo).performClick();
        waitUntil(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The photos extra is a JSON array of the names the uploads were stored under; one is left
        // after the deletion.
        JSONArray names = new JSONArray(shadowOf(picker).getResultIntent().getStringExtra("photos"));
        assertEquals(1, names.length());
        // Fetching that name from the server's files path must return exactly the kept JPEG's
        // bytes.
        try (Response stored = http.newCall(new Request.Builder().url(server.baseUrl() + "/files/" + names.getString(0)).build()).execute()) {
            assertArrayEquals(Files.readAllBytes(kept.toPath()), stored.body().bytes());
        }
    }

    /** Picks a photo: the system picker answers with a JPEG of the given colour. */
    static File takePhoto(CameraPickerActivity picker, int rgb) throws Exception {
        // The click launches the system picker; the intent taken here is the one the result is
        // routed back to.
        picker.findViewById(R.id.btn_take_photo).performClick();
        Intent pick = nextStarted(picker);
        File photo = File.createTempFile("photo", ".jpg", picker.getCacheDir());
        // A 30 by 40 image filled with the one colour.
        BufferedImage image = new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 40; y++) for (int x = 0; x < 30; x++) image.setRGB(x, y, rgb);
        ImageIO.write(image, "jpg", photo);
        // Delivers RESULT_OK with the file URI as if the launched picker had answered.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return photo;
    }

    /** A PDF of the given size on external storage, last modified at the given second. */
    static File file(String path, int size, long modified) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        String head = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[]/Count 0>>endobj\n";
        String tail = "trailer<</Root 1 0 R>>\n%%EOF\n";
        // The padding makes the total exactly size bytes: head (96), "%", the run of x, "\n" and
        // tail (29), hence the -2; size 2048 gives 1921 x, and any size below 127 makes the count
        // negative and repeat throws.
        Files.write(file.toPath(), (head + "%" + "x".repeat(size - head.length() - tail.length() - 2) + "\n" + tail).getBytes("US-ASCII"));
        // setLastModified takes milliseconds, hence seconds times 1000; the provider orders files
        // by it.
        file.setLastModified(modified * 1000);
        return file;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new java.util.ArrayList<>();
        // Reads the text_file label of each attached row in order, so only rows currently laid out
        // as children are seen.
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.text_file));
        return names;
    }

    /** Waits for a snackbar showing the given text. */
    static void assertSnackbar(Activity activity, String message) {
        // Polls the whole decor tree for a view with Material's snackbar_text id showing exactly
        // the message.
        waitUntil(() -> anyView(activity.getWindow().getDecorView(), v -> v.getId() == com.google.android.material.R.id.snackbar_text
                && message.equals(((TextView) v).getText().toString())));
    }

    /**
     * Depth-first: checks the view itself before its children and stops at the first match.
     */
    static boolean anyView(View view, Predicate<View> test) {
        if (test.test(view)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (anyView(((ViewGroup) view).getChildAt(i), test)) return true;
            }
        }
        return false;
    }

    /** The device's media index as far as the picker asks it: the files on external storage, by MIME type. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow the caller's projection; rows fill only DATA, SIZE and TITLE by name,
            // so any other projected column stays null.
            MatrixCursor cursor = new MatrixCursor(projection);
            try (Stream<Path> paths = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
                // Walks every entry under external storage, newest modification first, so the
                // picker receives the order file() set up.
                for (File f : paths.map(Path::toFile).sorted(Comparator.comparingLong(File::lastModified).reversed()).toArray(File[]::new)) {
                    String name = f.getName(), extension = name.substring(name.lastIndexOf('.') + 1);
                    // Directories, and files whose extension's MIME type differs from args[0], are
                    // skipped before the title is cut; the selection string itself is not read.
                    if (!f.isFile() || !args[0].equals(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension))) continue;
                    // The title is the name without its extension, e.g. laporan_khs for
                    // laporan_khs.pdf.
                    cursor.newRow().add(MediaStore.Files.FileColumns.DATA, f.getPath()).add(MediaStore.Files.FileColumns.SIZE, f.length())
                            .add(MediaStore.Files.FileColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
                }
            } catch (IOException e) {
                // A failed walk of the storage tree fails the test instead of returning a partial
                // cursor.
                throw new AssertionError(e);
            }
            return cursor;
        }

        /**
         * Returning true marks the provider as loaded; the type and write methods do nothing, as
         * only query is used.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
