/*
 * Drives the app's document screens through Robolectric against the per-test ReportServer: each
 * test signs in, opens a drawer item on MainActivity, fills forms by clicking views and answering
 * file pickers with prepared results, then checks both the screen and what the server stored
 * through authenticated GETs. The `main` controller holds the MainActivity from which the helpers
 * read views and the toolbar menu, so `open` must run before shown, screen, menu, form or
 * backToMain. Forms that the main screen starts are rebuilt from the intent it recorded, and
 * backToMain restarts the main screen once the form finishes. `uploaded` carries the server
 * filename of the latest photo upload, so stored thumb paths can be matched.
 */
package com.pelbelor.bu.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.navigation.NavigationView;
import com.pelbelor.bu.report.filepicker.PdfConstant;
import com.pelbelor.bu.report.filepicker.PdfPickerActivity;
import com.pelbelor.bu.report.filepicker.camera.CameraPickerActivity;
import com.pelbelor.bu.report.fragment.ijazah.FormIjazahActivity;
import com.pelbelor.bu.report.fragment.skripsi.FormSkripsiActivity;
import com.pelbelor.bu.report.model.PdfFilePickerModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import reportserver.ReportServer;

/** Jobs 15-18: bank account, thesis, diploma and study assignment, opened from the drawer. */
public class DocumentsTest extends AppTest {
    /**
     * pick clicks dialog position option - 1, so CAMERA selects position 1 and PDF position 2;
     * option 0 means the button opens the PDF picker directly, with no dialog.
     */
    private static final int CAMERA = 2, PDF = 3; // the options of Utils.showOptionFileDialog
    /**
     * The toast the forms show when a required description or file is missing, compared exactly
     * with the latest toast.
     */
    private static final String EMPTY = "Data tidak boleh kosong";
    /**
     * Set only by open; tests that start a form with start() leave it null, so they must not use
     * the screen helpers.
     */
    private ActivityController<MainActivity> main;
    /**
     * Overwritten by every photos() call, so a test must copy it before a second upload if it
     * needs the earlier name, as ijazahPhoto does.
     */
    private String uploaded;

    @Test
    public void bankAccountIsShownAndTheEditedAccountSaved() throws Exception {
        // This account already has a stored bank account, so the screen shows it before any edit.
        MainActivity a = open(ReportServer.PEGAWAI_EMAIL, R.id.nav_rekening);
        // The values arrive from a network thread, so the wait checks the bank text and not only
        // that the view is visible.
        waitUntil(() -> shown(R.id.tv_bank) && screen(R.id.tv_bank).equals("BANK BRI"));
        assertEquals("0123456789", screen(R.id.tv_norek));
        assertEquals("Budi Santoso", screen(R.id.tv_nama));
        // A stored proof file makes btn_scan ask for confirmation; confirm accepts it, and the
        // download request then points at the server file.
        click(a, R.id.btn_scan);
        confirm();
        assertEquals(server.baseUrl() + "/files/rekening_pegawai.pdf", lastDownload());
        assertNull(menu().findItem(R.id.action_delete));

        // The edit item switches to the form; text_view_file shows the stored filename once the
        // record has filled it.
        menu().performIdentifierAction(R.id.action_edit, 0);
        waitUntil(() -> shown(R.id.text_view_file));
        Spinner bank = a.findViewById(R.id.cb_bank);
        assertEquals("BANK BRI", bank.getSelectedItem());
        assertEquals("rekening_pegawai.pdf", screen(R.id.text_view_file));
        // Per the asserts below, position 3 shows BANK BNI and is saved as code 009; position 1 in
        // the next test gives BANK BRI and 002.
        bank.setSelection(3);
        type(a, R.id.edit_text_rekening, "5550001111");
        type(a, R.id.edit_text_nama, "Budi S.");
        pick(a, R.id.button_pilih_file, 0, pdf("tabungan.pdf"));
        click(a, R.id.button_simpan);

        waitUntil(() -> shown(R.id.tv_bank) && screen(R.id.tv_bank).equals("BANK BNI"));
        assertEquals("Data rekening berhasil disimpan", getTextOfLatestToast());
        assertEquals("5550001111", screen(R.id.tv_norek));
        assertEquals("Budi S.", screen(R.id.tv_nama));
        // result() unwraps "result"; the account sits one level deeper under data_rekening.
        JSONObject saved = result("/user/rekening").getJSONObject("data_rekening");
        assertEquals("009", saved.getString("kode_bank"));
        assertEquals("5550001111", saved.getString("no_rekening"));
        assertEquals("Budi S.", saved.getString("atas_nama"));
        // The server keeps the picked name only as a suffix after an underscore, so only the
        // suffix is compared.
        assertTrue(saved.getString("file_bukti_fc_rekening").endsWith("_tabungan.pdf"));
    }

    @Test
    public void bankAccountFormAsksForBankFieldsAndProof() throws Exception {
        // This account has no stored bank account, so the name is empty and the bank shows "-".
        MainActivity a = open(ReportServer.MAHASISWA_EMAIL, R.id.nav_rekening);
        waitUntil(() -> shown(R.id.tv_nama) && screen(R.id.tv_nama).isEmpty());
        assertEquals("-", screen(R.id.tv_bank));
        // With no proof file, btn_scan shows a toast instead of a download dialog.
        click(a, R.id.btn_scan);
        assertEquals("File tidak ditemukan", getTextOfLatestToast());

        menu().performIdentifierAction(R.id.action_edit, 0);
        // The spinner gets its adapter only after the bank list loads; setSelection before that
        // would have nothing to select.
        waitUntil(() -> shown(R.id.cb_bank) && ((Spinner) a.findViewById(R.id.cb_bank)).getAdapter() != null);
        Spinner bank = a.findViewById(R.id.cb_bank);
        assertEquals("Silahkan Pilih Nama Bank Anda", getTextOfLatestToast());
        // Saving with no bank chosen is refused before any request is sent.
        click(a, R.id.button_simpan);
        assertEquals("Silahkan Pilih Nama Bank / Data Form Terlebih Dahulu", getTextOfLatestToast());
        bank.setSelection(1);
        type(a, R.id.edit_text_rekening, "7001");
        type(a, R.id.edit_text_nama, "Siti");
        click(a, R.id.button_simpan);
        assertEquals("Silahkan Sertakan File Buku Tabungan Terlebih Dahulu", getTextOfLatestToast());
        // Code "0" shows the refused save stored nothing on the server.
        assertEquals("0", result("/user/rekening").getJSONObject("data_rekening").getString("kode_bank"));

        pick(a, R.id.button_pilih_file, 0, pdf("buku.pdf"));
        click(a, R.id.button_simpan);
        waitUntil(() -> shown(R.id.tv_bank) && screen(R.id.tv_bank).equals("BANK BRI"));
        JSONObject saved = result("/user/rekening").getJSONObject("data_rekening");
        assertEquals("002", saved.getString("kode_bank"));
        assertTrue(saved.getString("file_bukti_fc_rekening").endsWith("_buku.pdf"));
    }

    @Test
    public void thesisIsAddedShownDownloadedAndDeleted() throws Exception {
        MainActivity a = open(ReportServer.PEGAWAI_EMAIL, R.id.nav_skripsi);
        // The thesis screen uses layout_ijazah_kosong as its empty state.
        waitUntil(() -> shown(R.id.layout_ijazah_kosong));
        assertTrue(screen(R.id.text_pemberitahuan).startsWith("Belum ada laporan."));
        click(a, R.id.btn_tambah);
        // The add button starts FormSkripsiActivity with an intent; form turns that intent into a
        // running activity.
        FormSkripsiActivity form = form(FormSkripsiActivity.class);
        pick(form, R.id.btn_file, 0, pdf("skripsi.pdf"));
        assertEquals("skripsi.pdf", text(form, R.id.text_file));
        type(form, R.id.txt_deskripsi, "Analisis kebijakan fiskal");
        click(form, R.id.btn_simpan_skripsi);
        // After the form finishes, the restarted main screen reloads the new record.
        backToMain(form);
        assertEquals("Laporan skripsi berhasil disimpan", getTextOfLatestToast());
        JSONObject saved = result("/laporan_skripsi");
        assertEquals("Analisis kebijakan fiskal", saved.getString("deskripsi"));
        assertTrue(saved.getString("file_skripsi").endsWith("_skripsi.pdf"));

        // The preview image loads on its own after the layout appears, so the wait also needs a
        // drawable.
        waitUntil(() -> shown(R.id.layout_skripsi) && ((ImageView) a.findViewById(R.id.iv_faktur)).getDrawable() != null);
        assertFalse(shown(R.id.file));
        assertEquals("Analisis kebijakan fiskal", screen(R.id.edit_text_deskripsi));
        assertEquals(date(saved), screen(R.id.edit_text_waktu));
        assertTrue(menu().findItem(R.id.action_edit_skripsi).isVisible());
        click(a, R.id.btn_download);
        confirm();
        assertEquals(saved.getString("file_skripsi"), lastDownload());

        // On this screen the menu item checked as hidden after deletion is the delete item itself.
        deleteLeavesTheEmptyState(R.id.action_delete_skripsi, R.id.layout_ijazah_kosong, "Laporan skripsi berhasil dihapus",
                "/laporan_skripsi", R.id.action_delete_skripsi);
    }

    @Test
    public void thesisFormAsksForDescriptionAndFileAndAnEditKeepsTheStoredFile() throws Exception {
        MainActivity a = open(ReportServer.PEGAWAI_EMAIL, R.id.nav_skripsi);
        waitUntil(() -> shown(R.id.layout_ijazah_kosong));
        click(a, R.id.btn_tambah);
        FormSkripsiActivity form = form(FormSkripsiActivity.class);
        EditText description = form.findViewById(R.id.txt_deskripsi);
        // A description with no file is refused.
        description.setText("Draf");
        click(form, R.id.btn_simpan_skripsi);
        assertEquals(EMPTY, getTextOfLatestToast());
        pick(form, R.id.btn_file, 0, pdf("draf.pdf"));
        // A file with an empty description is refused too.
        description.setText("");
        click(form, R.id.btn_simpan_skripsi);
        assertEquals(EMPTY, getTextOfLatestToast());
        // No record exists, so neither refused save reached the server.
        assertTrue(serverGet("/laporan_skripsi").isNull("result"));
        description.setText("Draf");
        click(form, R.id.btn_simpan_skripsi);
        backToMain(form);
        // Kept to show that an edit without a new file keeps the stored one.
        String file = result("/laporan_skripsi").getString("file_skripsi");

        waitUntil(() -> shown(R.id.layout_skripsi));
        menu().performIdentifierAction(R.id.action_edit_skripsi, 0);
        FormSkripsiActivity edit = form(FormSkripsiActivity.class);
        // The edit form loads the stored record; its file label shows the server's prefixed name
        // once the load has landed.
        waitUntil(() -> text(edit, R.id.text_file).endsWith("_draf.pdf"));
        EditText stored = edit.findViewById(R.id.txt_deskripsi);
        assertEquals("Draf", stored.getText().toString());
        // An emptied description is refused in edit mode as well.
        stored.setText("");
        click(edit, R.id.btn_simpan_skripsi);
        assertEquals(EMPTY, getTextOfLatestToast());
        stored.setText("Naskah akhir");
        click(edit, R.id.btn_simpan_skripsi);
        backToMain(edit);
        assertEquals("Naskah akhir", result("/laporan_skripsi").getString("deskripsi"));
        assertEquals(file, result("/laporan_skripsi").getString("file_skripsi"));
        // The restarted main screen refreshes from the network, so the new text is awaited.
        waitUntil(() -> screen(R.id.edit_text_deskripsi).equals("Naskah akhir"));
    }

    @Test
    public void diplomaIsAddedShownDownloadedAndDeleted() throws Exception {
        MainActivity a = open(ReportServer.MAHASISWA_EMAIL, R.id.nav_ijazah);
        waitUntil(() -> shown(R.id.layout_ijazah_kosong));
        click(a, R.id.btn_tambah);
        FormIjazahActivity form = form(FormIjazahActivity.class);
        // PDF selects the second dialog position, which must start PdfPickerActivity.
        pick(form, R.id.btn_ijazah, PDF, pdf("ijazah.pdf"));
        pick(form, R.id.btn_transkip, PDF, pdf("transkrip.pdf"));
        assertEquals("ijazah.pdf transkrip.pdf", text(form, R.id.text_file_ijazah) + " " + text(form, R.id.text_file_transkrip));
        type(form, R.id.txt_deskripsi, "Lulus 2024");
        click(form, R.id.btn_upload_ijazah);
        backToMain(form);
        JSONObject saved = result("/laporan_ijazah");
        assertTrue(saved.getString("file_ijazah_skl").endsWith("_ijazah.pdf"));
        assertTrue(saved.getString("file_transkrip").endsWith("_transkrip.pdf"));
        assertEquals("Lulus 2024", saved.getString("deskripsi"));

        // Each document has its own preview, and both load asynchronously.
        waitUntil(() -> shown(R.id.layout_ijazah) && ((ImageView) a.findViewById(R.id.iv_ijazah)).getDrawable() != null
                && ((ImageView) a.findViewById(R.id.iv_transkrip)).getDrawable() != null);
        assertEquals("Lulus 2024", screen(R.id.txt_deskripsi));
        assertEquals("Diunggah pada " + date(saved), screen(R.id.edit_text_waktu));
        // lastDownload reads only the newest request, so each button's download is checked before
        // the next click.
        click(a, R.id.btn_ijazah);
        confirm();
        assertEquals(saved.getString("file_ijazah_skl"), lastDownload());
        click(a, R.id.btn_transkip);
        confirm();
        assertEquals(saved.getString("file_transkrip"), lastDownload());

        deleteLeavesTheEmptyState(R.id.action_delete_ijazah, R.id.layout_ijazah_kosong, "Laporan ijazah berhasil dihapus",
                "/laporan_ijazah", R.id.action_edit_ijazah);
    }

    /** The other three routes of saveLaporanIjazahApiCall: photos for both, or photos for one and a PDF for the other. */
    @Test
    public void diplomaFormSendsEachDocumentAsPdfOrPhotosAndAsksForMissingOnes() throws Exception {
        // The form runs without the main screen, so only helpers that take the form itself apply
        // here.
        signInAs(ReportServer.MAHASISWA_EMAIL);
        FormIjazahActivity form = start(FormIjazahActivity.class);
        // photos() uploads a PNG before the picker is answered, so uploaded already names the
        // stored photo.
        pick(form, R.id.btn_ijazah, CAMERA, photos());
        // Copied now because the transcript photo upload overwrites uploaded.
        String ijazahPhoto = uploaded;
        // With only one document chosen the save is refused.
        click(form, R.id.btn_upload_ijazah);
        assertEquals(EMPTY, getTextOfLatestToast());
        pick(form, R.id.btn_transkip, CAMERA, photos());
        // Photos for both documents save with no description typed.
        click(form, R.id.btn_upload_ijazah);
        waitUntil(form::isFinishing);
        JSONObject saved = result("/laporan_ijazah");
        // Photos are stored as thumb paths ending in the uploaded filename.
        assertTrue(saved.getString("file_ijazah_skl_thumb").endsWith("/" + ijazahPhoto));
        assertTrue(saved.getString("file_transkrip_thumb").endsWith("/" + uploaded));

        FormIjazahActivity second = start(FormIjazahActivity.class);
        // The new form loads the saved record first; waiting for it keeps that load from landing
        // after the picks below.
        waitUntil(() -> text(second, R.id.text_file_transkrip).startsWith("transkrip_"));
        pick(second, R.id.btn_ijazah, CAMERA, photos());
        pick(second, R.id.btn_transkip, PDF, pdf("nilai.pdf"));
        click(second, R.id.btn_upload_ijazah);
        // A photo plus a PDF with no description typed is refused.
        assertEquals(EMPTY, getTextOfLatestToast());
        type(second, R.id.txt_deskripsi, "Ijazah dan transkrip");
        click(second, R.id.btn_upload_ijazah);
        waitUntil(second::isFinishing);
        saved = result("/laporan_ijazah");
        assertTrue(saved.getString("file_ijazah_skl_thumb").endsWith("/" + uploaded));
        assertTrue(saved.getString("file_transkrip").endsWith("_nilai.pdf"));

        FormIjazahActivity third = start(FormIjazahActivity.class);
        waitUntil(() -> text(third, R.id.text_file_transkrip).endsWith("_nilai.pdf"));
        pick(third, R.id.btn_ijazah, PDF, pdf("skl.pdf"));
        pick(third, R.id.btn_transkip, CAMERA, photos());
        // No description is typed here, yet the stored one comes back unchanged in the saved
        // record.
        click(third, R.id.btn_upload_ijazah);
        waitUntil(third::isFinishing);
        saved = result("/laporan_ijazah");
        assertTrue(saved.getString("file_ijazah_skl").endsWith("_skl.pdf"));
        assertTrue(saved.getString("file_transkrip_thumb").endsWith("/" + uploaded));
        assertEquals("Ijazah dan transkrip", saved.getString("deskripsi"));
    }

    @Test
    public void studyAssignmentIsAddedEditedDownloadedAndDeleted() throws Exception {
        MainActivity a = open(ReportServer.PEGAWAI_EMAIL, R.id.nav_tugas_belajar);
        waitUntil(() -> shown(R.id.layout_tugas_kosong));
        click(a, R.id.btn_tambah);
        // This form opens inside the main screen, not as a new activity, so picks and clicks go to
        // `a`.
        assertTrue(shown(R.id.layout_form));
        pick(a, R.id.btn_file, PDF, pdf("tugas.pdf"));
        assertEquals("tugas.pdf", screen(R.id.text_file));
        type(a, R.id.txt_deskripsi, "Tugas belajar S2");
        click(a, R.id.btn_simpan_tugas);
        waitUntil(() -> shown(R.id.layout_tugas_belajar));
        JSONObject saved = result("/tugas_belajar");
        assertTrue(saved.getString("file_tugas_belajar").endsWith("_tugas.pdf"));
        assertEquals("Tugas belajar S2", screen(R.id.text_deskripsi));
        assertEquals(date(saved), screen(R.id.edit_text_waktu));
        assertTrue(menu().findItem(R.id.action_delete_tugas).isVisible());

        // The edit item reopens the same inline form prefilled with the stored description.
        menu().performIdentifierAction(R.id.action_edit_tugas, 0);
        assertTrue(shown(R.id.layout_form));
        assertEquals("Tugas belajar S2", screen(R.id.txt_deskripsi));
        // Replacing the PDF with a photo makes the server store a thumb path for this record.
        pick(a, R.id.btn_file, CAMERA, photos());
        type(a, R.id.txt_deskripsi, "Foto surat tugas");
        click(a, R.id.btn_simpan_tugas);
        waitUntil(() -> shown(R.id.layout_tugas_belajar) && screen(R.id.text_deskripsi).equals("Foto surat tugas"));
        saved = result("/tugas_belajar");
        assertEquals("Foto surat tugas", saved.getString("deskripsi"));
        assertTrue(saved.getString("file_tugas_belajar_thumb").endsWith("/" + uploaded));
        // The preview must load before the download button is used.
        waitUntil(() -> ((ImageView) a.findViewById(R.id.iv_tugas)).getDrawable() != null);
        click(a, R.id.btn_download);
        confirm();
        assertEquals(saved.getString("file_tugas_belajar"), lastDownload());

        deleteLeavesTheEmptyState(R.id.action_delete_tugas, R.id.layout_tugas_kosong, "Data Berhasil Dihapus",
                "/tugas_belajar", R.id.action_edit_tugas);
    }

    @Test
    public void studyAssignmentIsForPegawaiOnlyAsksForDescriptionAndFileAndReportsAFailedDelete() throws Exception {
        signInAs(ReportServer.MAHASISWA_EMAIL);
        // This activity is separate from `main`; the hidden item shows the drawer hides this job
        // from the mahasiswa account.
        NavigationView drawer = start(MainActivity.class).findViewById(R.id.nav_view);
        assertFalse(drawer.getMenu().findItem(R.id.nav_tugas_belajar).isVisible());

        // open signs in again, so the pegawai token replaces the one stored above.
        MainActivity a = open(ReportServer.PEGAWAI_EMAIL, R.id.nav_tugas_belajar);
        waitUntil(() -> shown(R.id.layout_tugas_kosong));
        click(a, R.id.btn_tambah);
        // Nothing filled in is refused.
        click(a, R.id.btn_simpan_tugas);
        assertEquals(EMPTY, getTextOfLatestToast());
        EditText description = a.findViewById(R.id.txt_deskripsi);
        description.setText("Tanpa file");
        click(a, R.id.btn_simpan_tugas);
        assertEquals(EMPTY, getTextOfLatestToast());
        // A file with an emptied description is refused.
        description.setText("");
        pick(a, R.id.btn_file, PDF, pdf("surat.pdf"));
        click(a, R.id.btn_simpan_tugas);
        assertEquals(EMPTY, getTextOfLatestToast());
        // None of the three refused saves reached the server.
        assertTrue(serverGet("/tugas_belajar").isNull("result"));

        description.setText("Surat tugas");
        click(a, R.id.btn_simpan_tugas);
        waitUntil(() -> shown(R.id.layout_tugas_belajar));
        // With the server stopped the delete request fails; the failure toast comes from a network
        // callback, so it is awaited, and the record stays on screen.
        server.stop();
        menu().performIdentifierAction(R.id.action_delete_tugas, 0);
        confirm();
        waitUntil(() -> "Data Gagal Dihapus".equals(getTextOfLatestToast()));
        assertTrue(shown(R.id.layout_tugas_belajar));

        // Opened again while the record cannot be loaded, it counts as new: save asks for a description and file.
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_tugas_belajar, 0);
        // Runs the drawer's pending fragment transaction now rather than on a later looper pass.
        a.getSupportFragmentManager().executePendingTransactions();
        // Waits until the content frame holds a single child again, so the clicks below reach the
        // reopened screen.
        waitUntil(() -> ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() == 1);
        click(a, R.id.btn_tambah);
        click(a, R.id.btn_simpan_tugas);
        assertEquals(EMPTY, getTextOfLatestToast());
    }

    // ------------------------------------------------------------------------------------------ helpers

    /** Signs in, starts the main screen and opens a drawer item, which must be visible. */
    private MainActivity open(String email, int item) throws Exception {
        // Signing in first puts the token and jenis into prefs before MainActivity is set up.
        signInAs(email);
        // The controller is kept so form and backToMain can drive the main screen's lifecycle.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        NavigationView drawer = main.get().findViewById(R.id.nav_view);
        // Fails early when the item is hidden for this account.
        assertTrue(drawer.getMenu().findItem(item).isVisible());
        drawer.getMenu().performIdentifierAction(item, 0);
        return main.get();
    }

    /** The form the main screen just started, run as the system would: the main screen stops meanwhile. */
    private <T extends Activity> T form(Class<T> type) {
        // getNextStartedActivity also removes the intent from the activity's queue, so each
        // started form is read only once.
        Intent intent = nextStarted(main.get());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Pausing and stopping mirrors the system covering the main screen; backToMain undoes it.
        main.pause().stop();
        // Built from the captured intent so any extras it carries reach the form.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The form is done: the main screen starts again. */
    private void backToMain(Activity form) {
        // restart().resume() runs onRestart, onStart and onResume, as when the form closes.
        waitUntil(form::isFinishing);
        main.restart().resume();
    }

    /** Clicks a file button, takes the option of the source dialog (0: none) and answers the picker it started. */
    private static void pick(Activity host, int button, int option, Intent answer) {
        // When option > 0 a source dialog opens first, and list position option - 1 is clicked in
        // it.
        host.findViewById(button).performClick();
        if (option > 0) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option - 1, option - 1);
        }
        // The picker is started for a result; its intent is checked, then answered.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // An answer with a "photos" extra expects the camera picker, otherwise the PDF picker,
        // which catches a wrong dialog option.
        Class<?> picker = answer.hasExtra("photos") ? CameraPickerActivity.class : PdfPickerActivity.class;
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        // Delivers the answer to the host's onActivityResult as RESULT_OK.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, answer);
    }

    /** What the PDF picker returns for a small PDF file it found. */
    private static Intent pdf(String name) throws Exception {
        // The file lives in the app cache, and Uri.fromFile gives a file: URI the app can open.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A minimal PDF header and end marker, 15 bytes in all.
        Files.write(file.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
        // The model takes name, URI text and size as text; for these bytes the size is "15".
        return new Intent().putExtra(PdfConstant.INSTANCE.getTYPE_PDF(),
                new PdfFilePickerModel(name, Uri.fromFile(file).toString(), String.valueOf(file.length())));
    }

    /** What the camera picker returns after uploading one photo to /upload. */
    private Intent photos() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 bitmap compressed to PNG bytes, enough for a real upload.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // One multipart part named "file", as /upload expects.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "foto.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray())).build();
        // Uses the stored token, so this must run after signInAs.
        Request request = new Request.Builder().url(server.baseUrl() + "/upload")
                .header("Authorization", "Bearer " + prefs().getString("token", "")).post(body).build();
        try (Response response = http.newCall(request).execute()) {
            // The server's name for the stored photo is result.filename.
            uploaded = new JSONObject(response.body().string()).getJSONObject("result").getString("filename");
        }
        // The "photos" extra is JSON array text holding the one uploaded name; pick also keys on
        // it to expect the camera picker.
        return new Intent().putExtra("photos", "[\"" + uploaded + "\"]");
    }

    /**
     * org.json's getJSONObject throws when "result" is null, so use it only when a record exists;
     * empty states are checked with isNull.
     */
    private JSONObject result(String path) throws Exception {
        return serverGet(path).getJSONObject("result");
    }

    /** The server's created_at as the screens show it. */
    private static String date(JSONObject saved) throws Exception {
        // Parses created_at as yyyy-MM-dd HH:mm:ss and reformats it with a day, the full
        // Indonesian month name and the time; both formats use the default time zone, so the time
        // is unchanged.
        return new SimpleDateFormat("dd MMMM yyyy HH:mm:ss", new Locale("id"))
                .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(saved.getString("created_at")));
    }

    private boolean shown(int id) {
        // findViewById returns null when the view is not in the current layout.
        View view = main.get().findViewById(id);
        // isShown is also false when any ancestor is hidden, as with the swapped layouts.
        return view != null && view.isShown();
    }

    private String screen(int id) {
        // Reads text from the main screen's whole window.
        return text(main.get(), id);
    }

    /** Deletes through the menu and its confirmation; the screen, the server and the menu then hold no record. */
    private void deleteLeavesTheEmptyState(int deleteItem, int emptyLayout, String toast, String path, int hiddenItem)
            throws Exception {
        // The delete item opens a confirmation, which confirm accepts.
        menu().performIdentifierAction(deleteItem, 0);
        confirm();
        // The empty layout appears only after the server answers.
        waitUntil(() -> shown(emptyLayout));
        assertEquals(toast, getTextOfLatestToast());
        assertTrue(serverGet(path).isNull("result"));
        // The given item is hidden once no record is left.
        assertFalse(menu().findItem(hiddenItem).isVisible());
    }

    private Menu menu() {
        // The action items live on the toolbar's menu, and performIdentifierAction runs their
        // handler.
        return ((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu();
    }

    private static void click(Activity activity, int id) {
        // performClick runs the listener at once; results from the network still need waitUntil.
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Looks up through the decor view, which holds every view in the window.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so work posted by the button's handler completes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastDownload() {
        // The shadow keeps every enqueued download request in order.
        ShadowDownloadManager downloads = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
        // Index count - 1 is the newest request; its URI is what the app asked to download.
        return shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri().toString();
    }
}
