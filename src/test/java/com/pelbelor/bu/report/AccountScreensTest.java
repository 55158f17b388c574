/*
 * Robolectric tests that drive MainActivity against a local ReportServer and check the dashboard,
 * profile, password and privacy screens end to end. Each test signs in, or plants an unknown
 * token, then starts the activity or opens a drawer item. It then polls with waitUntil until the
 * reply from the background request has reached the views. Dialogs are confirmed by pressing their
 * positive button and idling the main looper, and downloads are read back from the shadow
 * DownloadManager. Password changes are checked by posting the login form straight to the server
 * over HTTP.
 */
package com.pelbelor.bu.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.pelbelor.bu.report.fragment.HostFragment;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import reportserver.ReportServer;

/** Jobs 8-11: dashboard, profile, change password and privacy policy, reached from MainActivity's drawer. */
public class AccountScreensTest extends AppTest {

    @Test
    public void dashboardShowsStagesNotesAndDownloadsSp2dAndContract() throws Exception {
        signInAs(ReportServer.PEGAWAI_EMAIL);
        MainActivity main = start(MainActivity.class);
        RecyclerView stages = main.findViewById(R.id.list_pembayaran);
        // The server returns four stages for this user; polling on the row count, rather than
        // sleeping, waits exactly until the reply is bound.
        waitUntil(() -> stages.getChildCount() == 4);

        assertEquals("Laporan dana semester 2 belum diunggah.", text(main, R.id.tv_catatan));
        assertEquals("2024-03-01 09:00:00", text(main, R.id.tv_update_catatan));
        View cair = stages.getChildAt(0);
        assertEquals("Tahap ke-1", text(cair, R.id.tv_tahap));
        // nominal arrives as digits, so this checks the "Rp. " prefix and dot grouping by
        // thousands, e.g. 12500000 becomes "Rp. 12.500.000".
        assertEquals("Rp. 12.500.000", text(cair, R.id.tv_nominal));
        assertEquals("Sudah Cair", text(cair, R.id.tv_status));
        assertEquals("2023", text(cair, R.id.thn_pencairan));
        // status circle and icon per status
        int[] circles = {R.drawable.circle_completed, R.drawable.circle_verifikasi, R.drawable.circle_uncompleted,
            R.drawable.circle_pengajuan};
        // Row i must show circles[i] and icons[i]; the third row is the only one given the close
        // icon.
        int[] icons = {R.drawable.ic_check_black_24dp, R.drawable.ic_check_black_24dp, R.drawable.ic_close_24dp,
            R.drawable.ic_check_black_24dp};
        for (int i = 0; i < 4; i++) {
            View row = stages.getChildAt(i);
            // getCreatedFromResId compares the resource the drawable came from, not its pixels, so
            // a different drawable that looks the same still fails.
            assertEquals(circles[i], resId(row.findViewById(R.id.circle_status).getBackground()));
            assertEquals(icons[i], resId(row.findViewById(R.id.icon_status).getBackground()));
        }
        // The longest status is shown with a line break inserted after "Berkas ", so it differs
        // from the raw status string.
        assertEquals("Pengajuan Berkas \nke Kemenkeu", text(stages.getChildAt(3), R.id.tv_status));
        // For the third stage, the year falls back to "-" and the conditions list to a fixed
        // sentence.
        assertEquals("-", text(stages.getChildAt(2), R.id.thn_pencairan));
        assertEquals("Syarat Pencairan masih dalam proses", text(stages.getChildAt(2), R.id.list_syarat));

        // the expandable details, with their conditions
        View detail = cair.findViewById(R.id.layout_detail);
        // Details start collapsed; after the click the looper is advanced 400 ms so that any
        // delayed work the click posted has run.
        assertEquals(View.GONE, detail.getVisibility());
        cair.findViewById(R.id.rl_accordion).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Sembunyikan Detail", text(cair, R.id.label_detail));
        // Expanded, each condition gets a leading "-" and conditions are joined by newlines, e.g.
        // two items give "-a\n-b".
        assertEquals("-Laporan studi semester 1\n-Laporan dana semester 1", text(cair, R.id.list_syarat));

        // SP2D of "Sudah Cair" and the contract: confirm -> DownloadManager gets the file's URL
        cair.findViewById(R.id.card_sp2d).performClick();
        // The download is queued only once the dialog's positive button is pressed.
        confirm();
        main.findViewById(R.id.btn_kontrak).performClick();
        confirm();
        // URLs are collected by request id from 0 upward, so the SP2D request queued first is at
        // index 0.
        List<String> urls = downloadedUrls(main);
        assertEquals(2, urls.size());
        assertEquals(server.baseUrl() + "/files/sp2d_tahap1.pdf", urls.get(0));
        assertEquals(server.baseUrl() + "/files/kontrak_pegawai.pdf", urls.get(1));

        // no SP2D for a stage that is not "Sudah Cair"
        stages.getChildAt(1).findViewById(R.id.card_sp2d).performClick();
        // The second stage is not "Sudah Cair", so the tap only shows a toast and queues nothing;
        // the count stays at 2.
        assertEquals("File tidak ditemukan", ShadowToast.getTextOfLatestToast());
        assertEquals(2, downloadedUrls(main).size());
    }

    @Test
    public void dashboardErrorLayoutRefreshesOnceTheServerAnswers() throws Exception {
        // An unknown token makes the dashboard request fail, which the screen shows as the error
        // layout plus a snackbar.
        prefs().edit().putString("token", "unknown-token").commit();
        MainActivity main = start(MainActivity.class);
        View error = main.findViewById(R.id.layout_error_dashboard1);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.linear_data).getVisibility());
        assertEquals("Error : Periksa Koneksi Anda", snackbarText(main));

        // Signing in replaces the stored token, so the refresh button's new request succeeds
        // without restarting the activity.
        signInAs(ReportServer.PEGAWAI_EMAIL);
        main.findViewById(R.id.refresh_dashboard).performClick();
        RecyclerView stages = main.findViewById(R.id.list_pembayaran);
        waitUntil(() -> stages.getChildCount() == 4);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_data).getVisibility());
    }

    @Test
    public void profileShowsEveryFieldAndThePhoto() throws Exception {
        signInAs(ReportServer.PEGAWAI_EMAIL);
        MainActivity main = open(R.id.nav_profile);
        // The name is the readiness signal; the other fields are read without waiting, which
        // relies on them being filled from the same reply.
        waitUntil(() -> text(main, R.id.tv_nama).equals("Budi santoso"));
        assertEquals("BU-2019-0001", text(main, R.id.tv_noreg));
        // tgl_lahir in dd/MM/yyyy is shown after the birthplace and a comma, with the month as a
        // word, e.g. 17/08/1990 becomes "17 Agustus 1990".
        assertEquals("Bandung, 17 Agustus 1990", text(main, R.id.tv_ttl));
        // The stored gender code is shown as a word: "Laki - Laki" here, and "Perempuan" for the
        // other user in the next test.
        assertEquals("Laki - Laki", text(main, R.id.tv_jk));
        assertEquals("Menikah", text(main, R.id.tv_status));
        assertEquals("Islam", text(main, R.id.tv_agama));
        assertEquals("Jl. Merdeka No. 10", text(main, R.id.tv_alamat));
        assertEquals("Jawa Barat", text(main, R.id.tv_prov));
        assertEquals("Bandung", text(main, R.id.tv_kota));
        assertEquals(ReportServer.PEGAWAI_EMAIL, text(main, R.id.tv_email));
        assertEquals("081234567890", text(main, R.id.tv_nohp));
        ImageView foto = main.findViewById(R.id.iv_foto);
        // The photo may arrive after the text, so it gets its own wait.
        waitUntil(() -> foto.getDrawable() != null);
    }

    @Test
    public void profileErrorLayoutRefreshesOnceTheServerAnswers() throws Exception {
        prefs().edit().putString("token", "unknown-token").commit();
        MainActivity main = open(R.id.nav_profile);
        View error = main.findViewById(R.id.layout_error_profile);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.layout_main).getVisibility());

        // Signing in as a different user before refreshing shows that the refreshed screen carries
        // new data, not the earlier profile.
        signInAs(ReportServer.MAHASISWA_EMAIL);
        main.findViewById(R.id.refresh_profile).performClick();
        waitUntil(() -> text(main, R.id.tv_nama).equals("Siti rahmawati"));
        assertEquals("Perempuan", text(main, R.id.tv_jk));
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_main).getVisibility());
    }

    @Test
    public void changedPasswordIsUsedByTheNextSignIn() throws Exception {
        signInAs(ReportServer.PEGAWAI_EMAIL);
        MainActivity main = open(R.id.nav_setting);
        EditText pass = main.findViewById(R.id.et_pass);
        EditText confirmation = main.findViewById(R.id.et_confirm);
        // Matching values longer than four characters pass every check the next test exercises, so
        // the confirmation dialog opens.
        pass.setText("baru1234");
        confirmation.setText("baru1234");
        main.findViewById(R.id.btn_simpan).performClick();
        confirm();
        waitUntil(() -> "Password berhasil diubah".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", pass.getText().toString());
        assertEquals("", confirmation.getText().toString());
        // Signing in directly, without the app, shows that the server stored the change: 401 with
        // the old password, 200 with the new one.
        assertEquals(401, signInCode(ReportServer.PASSWORD));
        assertEquals(200, signInCode("baru1234"));
    }

    @Test
    public void emptyMismatchedAndShortPasswordsAreRefused() throws Exception {
        signInAs(ReportServer.PEGAWAI_EMAIL);
        MainActivity main = open(R.id.nav_setting);
        EditText pass = main.findViewById(R.id.et_pass);
        EditText confirmation = main.findViewById(R.id.et_confirm);
        View save = main.findViewById(R.id.btn_simpan);
        pass.setText("baru1234");
        // Checks run in order: empty confirmation, then mismatch, then length; each refusal is
        // just a toast.
        save.performClick();
        assertEquals("Tidak Boleh Kosong!", ShadowToast.getTextOfLatestToast());
        confirmation.setText("baru1235");
        save.performClick();
        assertEquals("Konfirmasi password harus sama dengan password baru anda", ShadowToast.getTextOfLatestToast());
        pass.setText("abc");
        confirmation.setText("abc");
        // Three characters fail the length check even though both fields match.
        save.performClick();
        assertEquals("Panjang password anda harus memasukkan setidaknya lebih dari 4 digit!!",
            ShadowToast.getTextOfLatestToast());
        // None of the attempts opened the confirmation dialog, and the original password still
        // signs in with 200, so nothing reached the server.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(200, signInCode(ReportServer.PASSWORD));
    }

    @Test
    public void privacyTabsShowTheServersIndonesianAndEnglishPolicy() throws Exception {
        signInAs(ReportServer.PEGAWAI_EMAIL);
        MainActivity main = open(R.id.nav_privacy);
        TabLayout tabs = main.findViewById(R.id.tabs_privacy);
        assertEquals("Indonesia", tabs.getTabAt(0).getText().toString());
        assertEquals("English", tabs.getTabAt(1).getText().toString());
        // The WebView stays hidden until the policy arrives, so its visibility marks readiness;
        // the HTML is read from the shadow's last loadData call.
        WebView indonesian = page(main, 0).findViewById(R.id.webview);
        waitUntil(() -> indonesian.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(indonesian).getLastLoadData().data.contains("<h3>Kebijakan Privasi</h3>"));
        assertEquals(View.GONE, page(main, 0).findViewById(R.id.progress_privacy).getVisibility());

        // The English page is checked only after its tab has been selected.
        tabs.getTabAt(1).select();
        WebView english = page(main, 1).findViewById(R.id.webview);
        waitUntil(() -> english.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(english).getLastLoadData().data.contains("<h3>Privacy Policy</h3>"));
    }

    @Test
    public void privacyPagesLeaveWithTheScreen() throws Exception {
        signInAs(ReportServer.PEGAWAI_EMAIL);
        MainActivity main = open(R.id.nav_privacy);
        waitUntil(() -> page(main, 0).findViewById(R.id.webview).getVisibility() == View.VISIBLE);
        // Switching the drawer to the dashboard must remove every HostFragment, so no privacy page
        // outlives the screen.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_dashboard));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(main.getSupportFragmentManager().getFragments().stream().anyMatch(HostFragment.class::isInstance));
    }

    @Test
    public void privacyShowsItsErrorViewWhenTheRequestFails() throws Exception {
        signInAs(ReportServer.PEGAWAI_EMAIL);
        // With the server stopped, both privacy requests fail, and each page must show the
        // connection error text in its own language.
        server.stop();
        MainActivity main = open(R.id.nav_privacy);
        View indonesian = page(main, 0);
        waitUntil(() -> indonesian.findViewById(R.id.layout_error_connection).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.error_connection_id), text(indonesian, R.id.text_error_connection));
        assertEquals(View.GONE, indonesian.findViewById(R.id.progress_privacy).getVisibility());
        assertEquals(View.GONE, indonesian.findViewById(R.id.webview).getVisibility());
        View english = page(main, 1);
        waitUntil(() -> english.findViewById(R.id.layout_error_connection).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.error_connection_en), text(english, R.id.text_error_connection));
    }

    // ------------------------------------------------------------------------------------------ helpers

    /** MainActivity with the given drawer item chosen. */
    private static MainActivity open(int item) {
        MainActivity main = start(MainActivity.class);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the drawer listener directly instead of tapping the menu; idling the looper then
        // commits the resulting fragment transaction.
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /** The view of the privacy pager's page at index: the PrivacyFragment its HostFragment holds. */
    private static View page(MainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.privacy_viewpager);
        HostFragment host = (HostFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
        return host.getFragment().requireView();
    }

    /** Taps "Ya" on the latest confirmation dialog. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static List<String> downloadedUrls(Context context) {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        List<String> urls = new ArrayList<>();
        // Shadow request ids are probed from 0 until as many requests as were enqueued have been
        // found; the cap of 100 ends the loop if the ids are not contiguous.
        for (long id = 0; urls.size() < downloads.getRequestCount() && id < 100; id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request != null) urls.add(shadowOf(request).getUri().toString());
        }
        return urls;
    }

    private static String text(MainActivity main, int id) {
        // Searches only inside the fragment container, so a view with the same id elsewhere in the
        // activity is not matched.
        return text(main.findViewById(R.id.fragment), id);
    }

    private static String snackbarText(MainActivity main) {
        View text = main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        // Returns null when no snackbar is showing, so the assertion fails with a mismatch rather
        // than a NullPointerException.
        return text == null ? null : ((android.widget.TextView) text).getText().toString();
    }

    private int signInCode(String password) throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + "/auth/login").post(new FormBody.Builder()
            .add("email", ReportServer.PEGAWAI_EMAIL).add("password", password).build()).build();
        // try-with-resources closes the response, releasing its connection after each sign-in.
        try (Response response = http.newCall(request).execute()) {
            return response.code();
        }
    }
}
