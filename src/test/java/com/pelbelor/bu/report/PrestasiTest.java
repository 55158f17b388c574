/*
 * Checks the achievement list and its add, edit and delete form against ReportServer, reading each
 * result back from both the screen and the server's /prestasi records. Each test signs in, drives
 * MainActivity or PrestasiFormActivity through Robolectric, and replays any started activity by
 * hand with the intent MainActivity produced. Shared helpers open the drawer list and wait for its
 * rows, and fill the form with one fixed set of values. They also answer the certificate source
 * dialog with a faked picker result, and treat a save as refused when no ProgressBar appears and
 * the form stays open. The seeded account holds two achievements, p1 and p2, so lists are awaited
 * at two rows and an add expects three.
 */
package com.pelbelor.bu.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.pelbelor.bu.report.filepicker.PdfConstant;
import com.pelbelor.bu.report.fragment.prestasi.PrestasiFormActivity;
import com.pelbelor.bu.report.model.PdfFilePickerModel;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import reportserver.ReportServer;

/** Job 19: the achievements (Prestasi) of the drawer against the report server stand-in. */
public class PrestasiTest extends AppTest {
    /**
     * The index i ties each field to the value at i in fill and to the error message at i in the
     * validation test, so all three orders must change together.
     */
    private static final int[] FIELDS = {R.id.txt_tingkat, R.id.txt_nama_prestasi, R.id.txt_peringkat, R.id.txt_tempat, R.id.txt_tahun};

    /**
     * The first seeded row expands and collapses on its footer, and its certificate card queues a
     * download after confirmation. The second row's card only shows a toast.
     */
    @Test
    public void listShowsEachAchievementWithExpandableDetailAndItsCertificate() throws Exception {
        signInAs(ReportServer.PEGAWAI_EMAIL);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Two rows, because the signed-in employee has the two seeded achievements.
        RecyclerView list = openList(main, 2);
        View row = list.getChildAt(0);
        assertEquals("Lomba Karya Tulis Ilmiah", text(row, R.id.tv_title_prestasi));
        // details reads tingkat, peringkat, penyelenggara, tahun and tempat in that order, which
        // is why the year comes before the place here.
        assertEquals("Nasional|Juara 2|Pemerintah|2023|Jakarta", details(row));
        View detail = row.findViewById(R.id.layout_detail_dashboard);
        assertEquals(View.GONE, detail.getVisibility());
        row.findViewById(R.id.layout_footer_dashboard).performClick();
        // The detail only reaches its final visibility once the expand animation's posted steps
        // have run on the main looper.
        animate();
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Sembunyikan Detail", text(row, R.id.label_detail));

        row.findViewById(R.id.card_sertifikat).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's handler posts its work, so the looper is idled before the
        // DownloadManager's queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The last queued request is read (count minus one), so requests queued earlier in the
        // same run cannot make this pass or fail.
        assertEquals(server.baseUrl() + "/files/sertifikat_lkti.pdf",
                shadowOf(shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1)).getUri().toString());

        row.findViewById(R.id.layout_footer_dashboard).performClick();
        animate();
        assertEquals(View.GONE, detail.getVisibility());
        assertEquals("Lihat Detail", text(row, R.id.label_detail));
        // The toast text is the only thing that tells this row apart, since nothing is queued for
        // it.
        list.getChildAt(1).findViewById(R.id.card_sertifikat).performClick();
        assertEquals("File tidak ditemukan", ShadowToast.getTextOfLatestToast());

        // Opened again, the list is bound anew and an open row starts collapsed.
        row.findViewById(R.id.layout_footer_dashboard).performClick();
        animate();
        // Stopping and restarting the activity makes the list bind its rows again, while row 0 was
        // left expanded by the click just before.
        controller.pause().stop().restart().resume();
        // The rows are read again only once the content view holds a single child.
        waitUntil(() -> ((ViewGroup) main.findViewById(android.R.id.content)).getChildCount() == 1);
        // Row 0 was expanded before the restart, so a collapsed detail here shows that rebinding
        // resets it.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.layout_detail_dashboard).getVisibility());
        assertEquals("Lihat Detail", text(list.getChildAt(0), R.id.label_detail));
    }

    /**
     * Adds an achievement with a PDF certificate, then checks the stored fields, the stored file's
     * bytes and the refreshed list.
     */
    @Test
    public void addSendsTheTypedFieldsWithAPdfAndTheListShowsTheNewAchievement() throws Exception {
        signInAs(ReportServer.PEGAWAI_EMAIL);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = openList(main.get(), 2);
        Toolbar toolbar = main.get().findViewById(R.id.toolbar);
        // performIdentifierAction returns true only if the toolbar menu has the item and handles
        // it, so this also proves the add action exists.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_add_prestasi, 0));
        // Robolectric does not launch started activities, so the intent is taken here and replayed
        // into a form built by hand, with MainActivity stopped as if the form covered it.
        Intent intent = nextStarted(main.get());
        main.pause().stop();
        PrestasiFormActivity form = Robolectric.buildActivity(PrestasiFormActivity.class, intent).setup().get();
        fill(form);
        // The exact bytes are kept so the file the server serves back can be compared with them
        // one by one.
        byte[] pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        File file = new File(form.getCacheDir(), "piagam.pdf");
        Files.write(file.toPath(), pdf);
        // Option 2 is the PDF entry; the picker model carries the file name, its file URI and its
        // byte count as a string.
        pick(form, 2, new Intent().putExtra(PdfConstant.INSTANCE.getTYPE_PDF(),
                new PdfFilePickerModel("piagam.pdf", Uri.fromFile(file).toString(), String.valueOf(pdf.length))));
        assertEquals("piagam.pdf", text(form.findViewById(android.R.id.content), R.id.textview_filename));
        form.findViewById(R.id.btn_prestasi).performClick();
        // The form finishes only after a successful save, so this wait is also the wait for the
        // server's reply.
        waitUntil(form::isFinishing);

        JSONArray stored = serverGet("/prestasi").getJSONObject("result").getJSONArray("data");
        // Three means the two seeded records plus the new one, which is appended at index 2.
        assertEquals(3, stored.length());
        JSONObject added = stored.getJSONObject(2);
        // The join order matches formValues, so the same literal is reused in the failed-save
        // test. Spinner position 2 gives Non Akademik and Perguruan Tinggi.
        assertEquals("Non Akademik|Internasional|Lomba Debat|Juara 3|Perguruan Tinggi|Surabaya|2024",
                String.join("|", added.getString("jenis"), added.getString("tingkat"), added.getString("nama"),
                        added.getString("peringkat"), added.getString("penyelenggara"), added.getString("tempat"), added.getString("tahun")));
        // The stored file URL is downloaded and must equal the written PDF byte for byte.
        assertArrayEquals(pdf, fetch(added.getString("file")));

        // Resuming MainActivity reloads the list, which must then show a third row with the typed
        // title and rank.
        main.restart().resume();
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals("Lomba Debat", text(list.getChildAt(2), R.id.tv_title_prestasi));
        assertEquals("Juara 3", text(list.getChildAt(2), R.id.tv_peringkat));
    }

    /**
     * Editing p1 from the row popup pre-fills the form, and camera photos replace its certificate
     * on the server.
     */
    @Test
    public void editFromThePopupFillsTheFormAndUpdatesTheServerWithPhotos() throws Exception {
        signInAs(ReportServer.PEGAWAI_EMAIL);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = openList(main.get(), 2);
        // popup opens the row's more icon and fires the given item on the latest PopupMenu.
        popup(list.getChildAt(0), R.id.edit_prestasi);
        Intent intent = nextStarted(main.get());
        main.pause().stop();
        PrestasiFormActivity form = Robolectric.buildActivity(PrestasiFormActivity.class, intent).setup().get();
        // The pre-filled form must show every stored field of p1 in the formValues order.
        assertEquals("Akademik|Nasional|Lomba Karya Tulis Ilmiah|Juara 2|Pemerintah|Jakarta|2023", formValues(form));
        assertEquals("sertifikat_lkti.pdf", text(form.findViewById(android.R.id.content), R.id.textview_filename));

        ((EditText) form.findViewById(R.id.txt_peringkat)).setText("Juara 1");
        ((EditText) form.findViewById(R.id.txt_tahun)).setText("2024");
        // The photo is uploaded directly, so the camera picker's result can be faked with the
        // server's stored name.
        String photo = upload();
        // Option 1 is Kamera, whose result carries the stored photo names as a JSON array string
        // under "photos".
        pick(form, 1, new Intent().putExtra("photos", new JSONArray().put(photo).toString()));
        // After photos are chosen, the form names its certificate imagepdf.pdf rather than a
        // photo's name.
        assertEquals("imagepdf.pdf", text(form.findViewById(android.R.id.content), R.id.textview_filename));
        form.findViewById(R.id.btn_prestasi).performClick();
        waitUntil(form::isFinishing);

        JSONArray stored = serverGet("/prestasi").getJSONObject("result").getJSONArray("data");
        // An edit must update p1 in place, so the count stays at the seeded two.
        assertEquals(2, stored.length());
        JSONObject p1 = stored.getJSONObject(0);
        assertEquals("p1|Lomba Karya Tulis Ilmiah|Juara 1|2024",
                String.join("|", p1.getString("id"), p1.getString("nama"), p1.getString("peringkat"), p1.getString("tahun")));
        // The certificate must now be a newly stored sertifikat_<digits>.pdf; the actual value is
        // the failure message.
        assertTrue(p1.getString("file"), p1.getString("file").matches(".*/files/sertifikat_\\d+\\.pdf"));

        main.restart().resume();
        // The row is rebound in place, so the wait is on its changed rank rather than on a child
        // count.
        waitUntil(() -> text(list.getChildAt(0), R.id.tv_peringkat).equals("Juara 1"));
        assertEquals("2024", text(list.getChildAt(0), R.id.tv_tahun));
    }

    /**
     * Deleting p1 from the popup asks first, then leaves only p2 on screen and on the server.
     */
    @Test
    public void deleteFromThePopupAsksThenRemovesTheAchievement() throws Exception {
        signInAs(ReportServer.PEGAWAI_EMAIL);
        MainActivity main = start(MainActivity.class);
        RecyclerView list = openList(main, 2);
        popup(list.getChildAt(0), R.id.hapus_prestasi);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once the list shrinks to one row, the remaining row must be the second seeded
        // achievement.
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Kejuaraan Bulu Tangkis", text(list.getChildAt(0), R.id.tv_title_prestasi));
        assertEquals("Prestasi berhasil dihapus", snackbar(main));

        JSONArray stored = serverGet("/prestasi").getJSONObject("result").getJSONArray("data");
        assertEquals(1, stored.length());
        assertEquals("p2", stored.getJSONObject(0).getString("id"));
    }

    /** Each text field left empty and each spinner left on its first entry stops the save on its own. */
    @Test
    public void eachEmptyFieldAndUnchosenSpinnerIsRefusedWithoutSending() throws Exception {
        signInAs(ReportServer.PEGAWAI_EMAIL);
        String[] errors = {"Tingkat Prestasi Tidak Boleh Kosong", "Nama Prestasi Tidak Boleh Kosong", "Peringkat Tidak Boleh Kosong",
                "Tempat Tidak Boleh Kosong", "Tahun Tidak Boleh Kosong"};
        // Each pass builds a fresh form, fills every field and clears only field i, so exactly one
        // error can fire. String.valueOf turns a missing error into "null" instead of throwing.
        for (int i = 0; i < FIELDS.length; i++) {
            PrestasiFormActivity form = Robolectric.buildActivity(PrestasiFormActivity.class).setup().get();
            fill(form);
            EditText field = form.findViewById(FIELDS[i]);
            field.setText("");
            form.findViewById(R.id.btn_prestasi).performClick();
            assertEquals(errors[i], String.valueOf(field.getError()));
            assertRefused(form);
        }
        int[] spinners = {R.id.sp_jenis, R.id.sp_penyelenggara};
        String[] messages = {"Silahkan Pilih Jenis Prestasi Terlebih Dahulu", "Silahkan Pilih Penyelenggara Prestasi Terlebih Dahulu"};
        // Position 0 is the unchosen entry of each spinner, and its refusal shows as a snackbar
        // rather than a field error.
        for (int i = 0; i < spinners.length; i++) {
            PrestasiFormActivity form = Robolectric.buildActivity(PrestasiFormActivity.class).setup().get();
            fill(form);
            ((Spinner) form.findViewById(spinners[i])).setSelection(0);
            form.findViewById(R.id.btn_prestasi).performClick();
            assertEquals(messages[i], snackbar(form));
            assertRefused(form);
        }
        // Still two records, so none of the seven refused saves reached the server.
        assertEquals(2, serverGet("/prestasi").getJSONObject("result").getJSONArray("data").length());
    }

    /**
     * With the server stopped, a save shows the connection error and the form keeps every typed
     * value.
     */
    @Test
    public void failedSaveShowsTheErrorAndKeepsTheForm() throws Exception {
        signInAs(ReportServer.PEGAWAI_EMAIL);
        PrestasiFormActivity form = Robolectric.buildActivity(PrestasiFormActivity.class).setup().get();
        fill(form);
        server.stop();
        form.findViewById(R.id.btn_prestasi).performClick();
        waitUntil(() -> "Error : Periksa Koneksi Anda".equals(snackbar(form)));
        assertRefused(form);
        assertEquals("Non Akademik|Internasional|Lomba Debat|Juara 3|Perguruan Tinggi|Surabaya|2024", formValues(form));
    }

    /**
     * The drawer item is handed straight to onNavigationItemSelected instead of being tapped. The
     * wait needs both the RecyclerView to exist and its child count to reach rows, because the
     * fragment and its data arrive separately.
     */
    private static RecyclerView openList(MainActivity main, int rows) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_prestasi));
        waitUntil(() -> main.findViewById(R.id.recy_prestasi) != null
                && ((RecyclerView) main.findViewById(R.id.recy_prestasi)).getChildCount() == rows);
        return main.findViewById(R.id.recy_prestasi);
    }

    private static void animate() {
        // Idles 400 ms of the main looper's clock so the posted steps of the expand or collapse
        // animation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static String details(View row) {
        // Five text views joined with "|" in a fixed order, for a single assertion on a row's
        // detail.
        return String.join("|", text(row, R.id.tv_tingkat), text(row, R.id.tv_peringkat), text(row, R.id.tv_pengyelenggara),
                text(row, R.id.tv_tahun), text(row, R.id.tv_tempat));
    }

    private static void popup(View row, int item) {
        // The more icon builds a fresh PopupMenu; the latest one is taken and its item is
        // performed without a tap.
        row.findViewById(R.id.icon_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(item, 0);
    }

    private static void fill(PrestasiFormActivity form) {
        ((Spinner) form.findViewById(R.id.sp_jenis)).setSelection(2);
        ((Spinner) form.findViewById(R.id.sp_penyelenggara)).setSelection(2);
        String[] values = {"Internasional", "Lomba Debat", "Juara 3", "Surabaya", "2024"};
        // The values follow the FIELDS order: tingkat, nama, peringkat, tempat, tahun.
        for (int i = 0; i < FIELDS.length; i++) ((EditText) form.findViewById(FIELDS[i])).setText(values[i]);
    }

    private static String formValues(PrestasiFormActivity form) {
        View root = form.findViewById(android.R.id.content);
        // Spinner texts come from their selected items and field texts come from the content view,
        // in the same order the server record is joined in the add test.
        return String.join("|", ((Spinner) form.findViewById(R.id.sp_jenis)).getSelectedItem().toString(),
                text(root, R.id.txt_tingkat), text(root, R.id.txt_nama_prestasi), text(root, R.id.txt_peringkat),
                ((Spinner) form.findViewById(R.id.sp_penyelenggara)).getSelectedItem().toString(),
                text(root, R.id.txt_tempat), text(root, R.id.txt_tahun));
    }

    /** Chooses Galeri (0), Kamera (1) or PDF (2) in the certificate dialog and returns the picker's result. */
    private static void pick(Activity form, int option, Intent result) {
        // The certificate button opens the source dialog, which is taken as the latest dialog.
        form.findViewById(R.id.btn_sertifikat).performClick();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list item is clicked with a null view and the position used as its id.
        choices.getListView().performItemClick(null, option, option);
        // The choice starts a picker whose intent is taken and answered with RESULT_OK and the
        // given result, reaching the form's onActivityResult.
        shadowOf(form).receiveResult(nextStarted(form), Activity.RESULT_OK, result);
    }

    /** Nothing is being sent (no progress shown) and the form stays open. */
    private static void assertRefused(Activity form) {
        // The whole decor view is searched, so a progress bar in any overlay or dialog window
        // content also counts.
        assertFalse(hasProgress(form.getWindow().getDecorView()));
        assertFalse(form.isFinishing());
    }

    private static boolean hasProgress(View view) {
        // Depth-first search that returns true at the first ProgressBar found.
        if (view instanceof ProgressBar) return true;
        // The instanceof check sits in the loop condition, so a plain view skips the loop and
        // yields false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasProgress(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    private static String snackbar(Activity activity) {
        // The looper is idled first so a snackbar whose showing was posted is on screen before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView view = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no snackbar text view exists, which lets waitUntil callers compare with equals
        // without a null check.
        return view == null ? null : view.getText().toString();
    }

    /** Uploads a photo as the camera picker does and returns the stored name. */
    private String upload() throws Exception {
        // A multipart form with one "file" part named foto.jpg of type image/jpeg holding four
        // bytes.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "foto.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9})).build();
        // Authorised with the signed-in token stored under "token"; an empty string is sent if it
        // is missing.
        Request request = new Request.Builder().url(server.baseUrl() + "/upload").post(body)
                .header("Authorization", "Bearer " + prefs().getString("token", "")).build();
        try (Response response = http.newCall(request).execute()) {
            // The stored name is read from result.filename of the JSON reply, and
            // try-with-resources closes the response.
            return new JSONObject(response.body().string()).getJSONObject("result").getString("filename");
        }
    }

    private byte[] fetch(String url) throws Exception {
        // The response is closed once the whole body has been read into bytes.
        try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }
}
