/*
 * Checks the employee's semester list and LaporanDetailActivity, a ViewPager whose Studi tab (0)
 * and Dana tab (1) each hold a HostFragment. The hosted fragment shows a report, an empty notice
 * or a form. Tests reach a tab's current view through page, and form waits for a loaded form with
 * no progress overlay. They drive the toolbar menu and the file source and confirmation dialogs,
 * and feed gallery, camera and PDF picker results by hand. assertStored joins chosen fields of the
 * server's record with ";" and matches the result against a regular expression. Some tests make
 * requests fail by swapping the stored token for "expired" or stopping the server, or write
 * straight into the server's private state.
 */
package com.pelbelor.bu.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.navigation.NavigationView;
import com.pelbelor.bu.report.filepicker.PdfConstant;
import com.pelbelor.bu.report.filepicker.PdfPickerActivity;
import com.pelbelor.bu.report.filepicker.camera.CameraPickerActivity;
import com.pelbelor.bu.report.fragment.HostFragment;
import com.pelbelor.bu.report.fragment.laporanDetail.LaporanDetailActivity;
import com.pelbelor.bu.report.model.PdfFilePickerModel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import reportserver.ReportServer;

/** Jobs 12-14 (semester list, study and fund reports) and the download of job 23, against the report server stand-in. */
public class SemesterReportTest extends AppTest {

    /**
     * Four semesters are listed, semester 1 is marked complete, and tapping a row opens its detail
     * with the semester number.
     */
    @Test
    public void semesterListMarksCompleteSemestersAndOpensTheDetail() throws Exception {
        signInAs(ReportServer.PEGAWAI_EMAIL);
        MainActivity main = start(MainActivity.class);
        // The drawer item is handed straight to onNavigationItemSelected instead of being tapped.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_laporan));
        waitUntil(() -> main.findViewById(R.id.recy_laporan) != null);
        RecyclerView list = main.findViewById(R.id.recy_laporan);
        // The RecyclerView is awaited first and its rows second, since each appears separately.
        waitUntil(() -> list.getChildCount() == 4);
        assertEquals("Semester 1", text(list.getChildAt(0), R.id.text_laporan_semester));
        assertEquals(R.drawable.circle_completed, indicator(list.getChildAt(0)));
        assertEquals(R.drawable.circle_uncompleted, indicator(list.getChildAt(1)));

        list.getChildAt(1).performClick();
        Intent detail = nextStarted(main);
        assertEquals(LaporanDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Zero is the default, so a missing extra fails here rather than passing.
        assertEquals(2, detail.getIntExtra("semester", 0));
    }

    /**
     * The study report of semester 2 is shown, downloaded, edited with a gallery photo after two
     * refused IPK values, and then deleted.
     */
    @Test
    public void studyReportIsShownEditedWithGalleryPhotosAndDeleted() throws Exception {
        LaporanDetailActivity detail = openDetail(2, 0, R.id.layout_laporan_studi);
        View studi = page(detail, 0);
        // The IPK and the obstacle text are joined with a space for a single assertion.
        assertEquals("3.5 Penyesuaian jadwal kuliah", text(studi, R.id.tv_ip) + " " + text(studi, R.id.tv_kendala));
        click(studi, R.id.btn_download);
        confirm();
        // Request 0 is the first and only download queued by this activity so far.
        DownloadManager.Request download = shadowOf((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(server.baseUrl() + "/files/khs_semester2.pdf", shadowOf(download).getUri().toString());

        menu(detail, R.id.action_edit_perkembangan);
        View form = form(detail, 0);
        assertEquals("3.5", text(form, R.id.edit_text_index));
        assertEquals("khs_semester2.pdf", text(form, R.id.textview_filename));
        // 4.5 is above the limit of 4, so saving is refused.
        type(form, R.id.edit_text_index, "4.5");
        click(form, R.id.btn_simpan);
        PickerTest.assertSnackbar(detail, "IPK tidak boleh lebih besar dari 4");
        // A comma decimal is refused with the same message, so only the dot form is accepted here.
        type(form, R.id.edit_text_index, "3,9");
        click(form, R.id.btn_simpan);
        PickerTest.assertSnackbar(detail, "IPK tidak boleh lebih besar dari 4");
        type(form, R.id.edit_text_index, "3.9");
        pickGalleryPhoto(detail, form);
        // The chosen photo is turned into imagepdf.pdf off the main thread, so the file name is
        // waited for.
        waitUntil(() -> "imagepdf.pdf".equals(text(form, R.id.textview_filename)));
        click(form, R.id.btn_simpan);
        toast("Laporan studi berhasil disimpan");
        // The IPK becomes 3.9, and the server stores a new khs_<digits>.pdf along with a
        // u_<digits>.jpg thumbnail.
        assertStored("/study/2", "3.9;.*/files/khs_\\d+.pdf;.*/files/u_\\d+.jpg", "ipk", "file_khs", "file_khs_thumb");

        menu(detail, R.id.action_delete_perkembangan);
        // confirm returns the dialog's question, so the wording is checked along with the press.
        assertEquals("Apakah Anda yakin ingin menghapus perkembangan studi?", confirm());
        toast("Laporan studi semester 2 berhasil dihapus");
        // Deletion is done once the empty layout shows and the delete action has left the toolbar
        // menu.
        waitUntil(() -> page(detail, 0).findViewById(R.id.layout_laporan_kosong).isShown()
                && menuItem(detail, R.id.action_delete_perkembangan) == null);
        // The server's result is JSON null once the report is gone.
        assertTrue(serverGet("/study/2").isNull("result"));
    }

    /**
     * A new study report is refused first without an IPK, then without a KHS file, and saved once
     * a PDF is picked.
     */
    @Test
    public void newStudyReportNeedsItsFieldsAndAKhsPdf() throws Exception {
        LaporanDetailActivity detail = openDetail(3, 0, R.id.text_pemberitahuan_studi);
        click(page(detail, 0), R.id.btn_tambah);
        View form = form(detail, 0);
        type(form, R.id.edit_text_kendala, "Adaptasi kurikulum");
        click(form, R.id.btn_simpan);
        PickerTest.assertSnackbar(detail, "Data tidak boleh kosong");
        type(form, R.id.edit_text_index, "3.6");
        click(form, R.id.btn_simpan);
        // With both fields filled, the missing KHS file is the next check, so the checks run in
        // this order.
        PickerTest.assertSnackbar(detail, "Silahkan Sertakan File KHS Terlebih Dahulu");

        click(form, R.id.btn_khs);
        // Option 2 of the source dialog starts PdfPickerActivity.
        chooseFileSource(2);
        Intent picker = nextStarted(detail);
        assertEquals(PdfPickerActivity.class.getName(), picker.getComponent().getClassName());
        File pdf = PickerTest.file("khs_semester3.pdf", 1024, 1000);
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(PdfConstant.INSTANCE.getTYPE_PDF(),
                new PdfFilePickerModel(pdf.getName(), Uri.fromFile(pdf).toString(), "1024")));
        assertEquals("khs_semester3.pdf", text(form, R.id.textview_filename));
        click(form, R.id.btn_simpan);
        toast("Laporan studi berhasil disimpan");

        // The stored KHS name gets a numeric prefix and an underscore before the picked file name.
        assertStored("/study/3", "3.6;Adaptasi kurikulum;.*/files/\\d+_khs_semester3.pdf", "ipk", "kendala", "file_khs");
    }

    /**
     * With the server stopped, the gallery photo's upload fails, no file is attached, the save is
     * refused, and back returns to the empty study page.
     */
    @Test
    public void failedPhotoUploadLeavesTheKhsMissing() throws Exception {
        LaporanDetailActivity detail = openDetail(4, 0, R.id.text_pemberitahuan_studi);
        click(page(detail, 0), R.id.btn_tambah);
        View form = form(detail, 0);
        type(form, R.id.edit_text_index, "3.2");
        type(form, R.id.edit_text_kendala, "-");
        server.stop();
        pickGalleryPhoto(detail, form);
        toast("Terjadi kesalahan, silahkan coba kembali");
        // The placeholder text shows that no file was attached after the failure.
        assertEquals("Belum ada file dipilih", text(form, R.id.textview_filename));
        click(form, R.id.btn_simpan);
        PickerTest.assertSnackbar(detail, "Silahkan Sertakan File KHS Terlebih Dahulu");

        detail.onBackPressed();
        // Back leaves the form, and the page's add button shows again.
        waitUntil(() -> page(detail, 0).findViewById(R.id.btn_tambah) != null);
    }

    /**
     * Semester 1's fund report shows its formatted amount and date, is edited keeping its stored
     * proof, and is then deleted.
     */
    @Test
    public void fundReportIsShownEditedKeepingItsProofAndDeleted() throws Exception {
        LaporanDetailActivity detail = openDetail(1, 1, R.id.layout_laporan_dana);
        assertEquals("Rp. 7.500.000", text(page(detail, 1), R.id.tv_nominal));
        assertEquals("Diunggah pada 10 Februari 2023 10:05:00", text(page(detail, 1), R.id.tv_tanggal));

        menu(detail, R.id.action_edit_pertanggung);
        View form = form(detail, 1);
        // The form shows the amount with dots as thousands separators and the date as day,
        // Indonesian month name and year.
        assertEquals("7.500.000", text(form, R.id.edit_text_dana));
        assertEquals("05 Februari 2023", text(form, R.id.edit_text_tgl_spp));
        type(form, R.id.edit_text_catatan, "SPP dan praktikum");
        click(form, R.id.btn_simpan);
        toast("Laporan dana berhasil disimpan");
        // The server stores the amount without separators and the date as dd-MM-yyyy. No new proof
        // was picked, so bukti_semester1.pdf stays.
        assertStored("/scholarship/1", "7500000;05-02-2023;SPP dan praktikum;.*/files/bukti_semester1.pdf",
                "dana", "tanggal_bayar", "catatan_bayar", "file_bukti");

        menu(detail, R.id.action_delete_pertanggung);
        confirm();
        toast("Laporan dana semester 1 berhasil dihapus");
        waitUntil(() -> page(detail, 1).findViewById(R.id.layout_laporan_kosong).isShown()
                && menuItem(detail, R.id.action_delete_pertanggung) == null);
        assertTrue(serverGet("/scholarship/1").isNull("result"));
    }

    /**
     * A new fund report takes a typed amount, a date from the picker and camera photos.
     */
    @Test
    public void newFundReportTakesTheTypedAmountThePickedDateAndCameraPhotos() throws Exception {
        LaporanDetailActivity detail = openDetail(2, 1, R.id.text_pemberitahuan_dana);
        click(page(detail, 1), R.id.btn_tambah);
        View form = form(detail, 1);
        EditText amount = form.findViewById(R.id.edit_text_dana);
        // Typing 10000 and then deleting its first character leaves "0", not "0000", so the amount
        // field reformats on each change.
        amount.getText().append("10000");
        amount.getText().delete(0, 1);
        assertEquals("0", amount.getText().toString());
        for (char digit : "2500000".toCharArray()) amount.getText().append(digit);
        // Digits typed one at a time after the "0" give 2.500.000, so the leading zero is dropped
        // and dots group the thousands.
        assertEquals("2.500.000", amount.getText().toString());
        click(form, R.id.btn_simpan);
        // The amount alone is not enough; the empty date and note still block the save.
        PickerTest.assertSnackbar(detail, "Data tidak boleh kosong");

        click(form, R.id.edit_text_tgl_spp);
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) detail.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // The month is zero-based, so 1 is February, shown below as 14 Februari 2024.
        picker.onDayOfMonthSelected(2024, 1, 14);
        click(picker.getView(), com.wdullaer.materialdatetimepicker.R.id.mdtp_ok);
        assertEquals("14 Februari 2024", text(form, R.id.edit_text_tgl_spp));
        type(form, R.id.edit_text_catatan, "SPP semester 2");

        click(form, R.id.btn_bukti);
        // Option 1 of the source dialog starts CameraPickerActivity.
        chooseFileSource(1);
        Intent camera = nextStarted(detail);
        assertEquals(CameraPickerActivity.class.getName(), camera.getComponent().getClassName());
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, takeAndUploadPhoto(camera));
        assertEquals("imagepdf.pdf", text(form, R.id.textview_filename));
        click(form, R.id.btn_simpan);
        toast("Laporan dana berhasil disimpan");

        // The camera photos are stored as a new bukti_<digits>.pdf.
        assertStored("/scholarship/2", "2500000;14-02-2024;SPP semester 2;.*/files/bukti_\\d+.pdf",
                "dana", "tanggal_bayar", "catatan_bayar", "file_bukti");
    }

    /**
     * The form of semester 3 is opened while the token is spoiled, so its load fails; with the
     * token back, the save still creates a new report from gallery photos.
     */
    @Test
    public void studyFormWhoseLoadFailedSendsGalleryPhotosAsANewReport() throws Exception {
        LaporanDetailActivity detail = openDetail(3, 0, R.id.text_pemberitahuan_studi);
        String token = prefs().getString("token", null);
        prefs().edit().putString("token", "expired").commit();
        click(page(detail, 0), R.id.btn_tambah);
        View form = form(detail, 0);
        // The real token is restored only after the form has loaded, so just the form's own load
        // fails.
        prefs().edit().putString("token", token).commit();
        type(form, R.id.edit_text_index, "3.4");
        type(form, R.id.edit_text_kendala, "-");
        pickGalleryPhoto(detail, form);
        waitUntil(() -> "imagepdf.pdf".equals(text(form, R.id.textview_filename)));
        click(form, R.id.btn_simpan);
        toast("Laporan studi berhasil disimpan");
        assertStored("/study/3", "3.4;.*/files/khs_\\d+.pdf", "ipk", "file_khs");
    }

    /**
     * Semester 2 is given a fund record without file_bukti, and editing it with camera photos
     * stores a new proof.
     */
    @Test
    public void fundReportWithoutAStoredProofTakesNewPhotos() throws Exception {
        // The stand-in keeps no record without proof on its own: one is put in its state here.
        Object pegawai = AppTest.<Map<?, ?>>field(server, "users").get(ReportServer.PEGAWAI_EMAIL);
        // The record is wrapped in a HashMap so it can be changed later, which Map.of alone would
        // forbid.
        AppTest.<Map<Integer, Object>>field(pegawai, "scholarship").put(2, new HashMap<>(Map.of(
                "semester", 2, "dana", "100000", "tanggal_bayar", "01-02-2024", "catatan_bayar", "SPP")));
        LaporanDetailActivity detail = openDetail(2, 1, R.id.layout_laporan_dana);
        menu(detail, R.id.action_edit_pertanggung);
        View form = form(detail, 1);
        click(form, R.id.btn_bukti);
        chooseFileSource(1);
        Intent camera = nextStarted(detail);
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, takeAndUploadPhoto(camera));
        click(form, R.id.btn_simpan);
        toast("Laporan dana berhasil disimpan");
        assertStored("/scholarship/2", "100000;.*/files/bukti_\\d+.pdf", "dana", "file_bukti");
    }

    /**
     * Screens left before their server answer arrives must not break when it does. A save started
     * just before back still lands on the server.
     */
    @Test
    public void detailAndFormsLeftBeforeTheirAnswerComesIgnoreIt() throws Exception {
        signInAs(ReportServer.PEGAWAI_EMAIL);
        Intent empty = new Intent(RuntimeEnvironment.getApplication(), LaporanDetailActivity.class).putExtra("semester", 3);
        // The detail is built and destroyed while its first answer is held back.
        whileAnswersWait(() -> Robolectric.buildActivity(LaporanDetailActivity.class, empty).setup().pause().stop().destroy());

        LaporanDetailActivity detail = openDetail(1, 0, R.id.layout_laporan_studi);
        menu(detail, R.id.action_edit_perkembangan);
        View study = form(detail, 0);
        type(study, R.id.edit_text_kendala, "Disimpan setelah kembali");
        whileAnswersWait(() -> {
            click(study, R.id.btn_simpan);
            detail.onBackPressed();
        });
        // The study save was sent before back, so the server holds the new obstacle text.
        assertStored("/study/1", "Disimpan setelah kembali", "kendala");

        ((ViewPager) detail.findViewById(R.id.laporan_viewpager)).setCurrentItem(1);
        menu(detail, R.id.action_edit_pertanggung);
        View fund = form(detail, 1);
        // A spoiled token makes the fund save fail after its form has already been left.
        prefs().edit().putString("token", "expired").commit();
        whileAnswersWait(() -> {
            click(fund, R.id.btn_simpan);
            detail.onBackPressed();
        });

        // openDetail signs in again, so the token is valid until it is spoiled on the next line.
        LaporanDetailActivity again = openDetail(1, 1, R.id.layout_laporan_dana);
        prefs().edit().putString("token", "expired").commit();
        whileAnswersWait(() -> {
            menu(again, R.id.action_edit_pertanggung);
            shadowOf(Looper.getMainLooper()).idle();
            again.onBackPressed();
        });
        // Back taken while the edit form's load is pending leaves the detail activity open.
        assertFalse(again.isFinishing());
    }

    /** As the employee: a semester's detail on the given tab, once the view shownId shows. */
    private LaporanDetailActivity openDetail(int semester, int tab, int shownId) throws Exception {
        // Each call signs in again, so tests that spoil the token get a fresh one here.
        signInAs(ReportServer.PEGAWAI_EMAIL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaporanDetailActivity.class).putExtra("semester", semester);
        LaporanDetailActivity detail = Robolectric.buildActivity(LaporanDetailActivity.class, intent).setup().get();
        ((ViewPager) detail.findViewById(R.id.laporan_viewpager)).setCurrentItem(tab);
        // The view must be shown and, if it is a TextView, must have text, since notices get their
        // text only after loading.
        waitUntil(() -> {
            View shown = page(detail, tab).findViewById(shownId);
            return shown.isShown() && !(shown instanceof TextView && ((TextView) shown).length() == 0);
        });
        return detail;
    }

    /** The content view of a tab (0 = Studi, 1 = Dana). */
    private static View page(LaporanDetailActivity detail, int tab) {
        // The adapter's item for the tab is a HostFragment whose child in hosted_fragment holds
        // the current view. It is null until that child is created.
        ViewPager pager = detail.findViewById(R.id.laporan_viewpager);
        HostFragment host = (HostFragment) ((LaporanDetailActivity.ViewPagerAdapter) pager.getAdapter()).getItem(tab);
        return host.getChildFragmentManager().findFragmentById(R.id.hosted_fragment).getView();
    }

    /** The form in the tab, once loaded (no progress overlay). */
    private static View form(LaporanDetailActivity detail, int tab) {
        // Loaded means the page exists, has a save button and has no ProgressBar anywhere in the
        // window.
        waitUntil(() -> page(detail, tab) != null && page(detail, tab).findViewById(R.id.btn_simpan) != null
                && !PickerTest.anyView(detail.getWindow().getDecorView(), v -> v instanceof ProgressBar));
        return page(detail, tab);
    }

    private static android.view.MenuItem menuItem(LaporanDetailActivity detail, int id) {
        // Null when the toolbar menu lacks the id, which is how a removed action is detected after
        // a delete.
        return ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static void menu(LaporanDetailActivity detail, int id) {
        // The item is awaited because the menu gains its edit and delete actions only after the
        // report loads.
        waitUntil(() -> menuItem(detail, id) != null);
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    /** Picks an entry of Utils' file source dialog: 0 Galeri, 1 Kamera, 2 PDF. */
    private static void chooseFileSource(int which) {
        // Clicks the given position in the latest dialog's list through its shadow.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(which);
    }

    /** Runs CameraPickerActivity as started: one photo taken and uploaded; returns its result. */
    private static Intent takeAndUploadPhoto(Intent started) throws Exception {
        // The camera picker is built from the intent the detail started, as the system would.
        CameraPickerActivity picker = Robolectric.buildActivity(CameraPickerActivity.class, started).setup().get();
        PickerTest.takePhoto(picker, 0x3366cc);
        picker.findViewById(R.id.btn_upload_photo).performClick();
        // The picker finishes only after its upload completes; its result intent is then handed
        // back to the detail.
        waitUntil(picker::isFinishing);
        return shadowOf(picker).getResultIntent();
    }

    /** Galeri for the KHS: the system picker returns one JPEG. */
    private static void pickGalleryPhoto(LaporanDetailActivity detail, View form) throws Exception {
        click(form, R.id.btn_khs);
        chooseFileSource(0);
        Intent gallery = nextStarted(detail);
        // A blank 30 by 40 RGB image is written as a JPEG to external storage and returned as the
        // gallery's data URI.
        File photo = new File(Environment.getExternalStorageDirectory(), "khs_foto.jpg");
        ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** Presses Ya in Utils' confirmation dialog; returns its question. */
    private static String confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the button's posted handler run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    /** The server's record at path: its values of keys, joined by ";", must match the pattern. */
    private void assertStored(String path, String pattern, String... keys) throws Exception {
        // optString gives an empty string for a missing key, so an absent field adds an empty
        // segment instead of throwing.
        JSONObject record = serverGet(path).getJSONObject("result");
        String values = Arrays.stream(keys).map(record::optString).collect(Collectors.joining(";"));
        // The joined values are the failure message, showing what was actually stored.
        assertTrue(values, values.matches(pattern));
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void toast(String text) {
        // Waits until the latest toast has exactly this text.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int indicator(View row) {
        // The resource id the indicator's background was created from, compared with the circle
        // drawables.
        return shadowOf(row.findViewById(R.id.ic_indicator).getBackground()).getCreatedFromResId();
    }
}
