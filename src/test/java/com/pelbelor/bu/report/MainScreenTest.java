/*
 * Drives MainActivity under Robolectric against the report server: each test signs in a seeded
 * user, builds the activity and then acts through the drawer menu, alert dialogs, back presses and
 * bottom sheets, checking fragments, stored preferences, toasts and the intents the activity
 * starts. Server answers and fragment transactions arrive later than the triggering call, so tests
 * either poll with waitUntil or idle the main looper before asserting. Two update tests replace
 * the Play update factory through a shadow whose static field must be set before the activity is
 * built; every other test gets the real library.
 */
package com.pelbelor.bu.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.InstallException;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallErrorCode;
import com.pelbelor.bu.report.custom.PermissionBottomSheet;
import com.pelbelor.bu.report.custom.UpdateApplicationBottomSheet;
import com.pelbelor.bu.report.fragment.ProfileFragment;
import com.pelbelor.bu.report.fragment.SettingFragment;
import com.pelbelor.bu.report.fragment.dashboard.DashboardFragment;
import com.pelbelor.bu.report.fragment.ijazah.IjazahFragment;
import com.pelbelor.bu.report.fragment.laporan.LaporanFragment;
import com.pelbelor.bu.report.fragment.prestasi.PrestasiFragment;
import com.pelbelor.bu.report.fragment.privacy.PrivacyAndPolicyFragment;
import com.pelbelor.bu.report.fragment.quisioner.QuisionerFragment;
import com.pelbelor.bu.report.fragment.rekening.RekeningFragment;
import com.pelbelor.bu.report.fragment.skripsi.SkripsiFragment;
import com.pelbelor.bu.report.fragment.tugasBelajar.TugasBelajarFragment;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import reportserver.ReportServer;

/** Jobs 3 to 7: drawer, sign out, leaving, permissions sheet and in-app update of MainActivity. */
public class MainScreenTest extends AppTest {

    /** Lets a test hand MainActivity the Play library's fake manager; the app still calls the real factory. */
    @Implements(AppUpdateManagerFactory.class)
    public static class ShadowAppUpdateManagerFactory {
        /**
         * Static so the shadow's static create can read it; it must be assigned before
         * MainActivity asks the factory for a manager, or create hands the app null.
         */
        static FakeAppUpdateManager fake;

        /**
         * Replaces AppUpdateManagerFactory.create only in tests run with this shadow, so whatever
         * Context the app passes, it receives this one fake manager.
         */
        @Implementation
        protected static AppUpdateManager create(Context context) {
            return fake;
        }
    }

    /**
     * Sign-in has to come first, because setup() runs create, start and resume at once and the
     * activity would otherwise start without that user.
     */
    private MainActivity open(String email) throws Exception {
        signInAs(email);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Tests trigger items through performIdentifierAction on this menu, which dispatches the item
     * to the view's selection handling without opening the drawer.
     */
    private static Menu menu(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Takes the most recently shown dialog and asserts it is still showing with exactly the given
     * message; the cast fails if the latest dialog is not an AlertDialog.
     */
    private static AlertDialog alert(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /**
     * Idling after the click lets the button's handler and anything it posts run before the caller
     * asserts.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the screen as a display would for a second (Robolectric draws nothing), so a drawer slide ends. */
    private static void drawFrames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // One full-size bitmap is drawn into for every frame; only the drawing work matters, not
        // the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Ten steps of 100 ms make one second of simulated time: each idleFor advances the main
        // looper's clock and runs due callbacks, and each draw runs the per-frame view work the
        // slide animation depends on.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.draw(canvas);
        }
    }

    @Test
    public void drawerHeaderShowsTheProfile() throws Exception {
        MainActivity main = open(ReportServer.PEGAWAI_EMAIL);
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // The name appears after setup returns, so it is polled; the registration text is asserted
        // directly once the name has shown.
        waitUntil(() -> text(header, R.id.text_nama).equals("Budi santoso"));
        assertEquals("BU-2019-0001", text(header, R.id.text_regis));
        ImageView foto = header.findViewById(R.id.img_foto);
        // The photo gets its own wait, as it can arrive after the text.
        waitUntil(() -> foto.getDrawable() != null);
    }

    @Test
    public void everyDrawerItemOpensItsScreen() throws Exception {
        MainActivity main = open(ReportServer.PEGAWAI_EMAIL);
        // items and screens are parallel arrays: index i of screens is the fragment class item i
        // must open, so the two change together, e.g. index 3 pairs nav_rekening with
        // RekeningFragment.
        int[] items = {R.id.nav_dashboard, R.id.nav_profile, R.id.nav_laporan, R.id.nav_rekening, R.id.nav_skripsi,
                R.id.nav_ijazah, R.id.nav_tugas_belajar, R.id.nav_prestasi, R.id.nav_quisioner, R.id.nav_setting,
                R.id.nav_privacy};
        Class<?>[] screens = {DashboardFragment.class, ProfileFragment.class, LaporanFragment.class, RekeningFragment.class,
                SkripsiFragment.class, IjazahFragment.class, TugasBelajarFragment.class, PrestasiFragment.class,
                QuisionerFragment.class, SettingFragment.class, PrivacyAndPolicyFragment.class};
        // A screen is left only once its answer has come (the progress overlay is gone), as a person would.
        ViewGroup content = main.findViewById(android.R.id.content);
        // Before any item is pressed, the first screen's content frame must be down to its single
        // child.
        waitUntil(() -> content.getChildCount() == 1);
        for (int i = 0; i < items.length; i++) {
            // Remembered so the wait below demands a new fragment instance; even nav_dashboard,
            // pressed first, must replace the dashboard shown at start with a fresh one.
            Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.fragment);
            menu(main).performIdentifierAction(items[i], 0);
            Class<?> screen = screens[i];
            waitUntil(() -> {
                Fragment now = main.getSupportFragmentManager().findFragmentById(R.id.fragment);
                // All parts are needed: a different instance of the expected class, resumed, with
                // its view on screen, and the content frame back to one child before the next item
                // is pressed.
                return now != before && screen.isInstance(now) && now.isResumed() && now.getView().isShown()
                        && content.getChildCount() == 1;
            });
        }
    }

    @Test
    public void screensLeftBeforeTheirAnswerComesIgnoreIt() throws Exception {
        MainActivity main = open(ReportServer.PEGAWAI_EMAIL);
        int[] items = {R.id.nav_dashboard, R.id.nav_profile, R.id.nav_ijazah, R.id.nav_skripsi, R.id.nav_tugas_belajar,
                R.id.nav_prestasi, R.id.nav_setting};
        // The items are pressed inside whileAnswersWait, so each screen is left before its answer
        // comes; idling after each press commits that fragment switch before the next one.
        whileAnswersWait(() -> {
            for (int item : items) {
                menu(main).performIdentifierAction(item, 0);
                shadowOf(Looper.getMainLooper()).idle();
            }
        });
        // After the block, the last item's SettingFragment must still be shown, so no late answer
        // brought its own screen back or replaced this one.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof SettingFragment);
    }

    @Test
    public void tugasBelajarItemShowsOnlyForPegawaiPelbelor() throws Exception {
        // Each open signs in a different seeded user and builds a new MainActivity, so the item's
        // visibility must follow which user is signed in.
        assertTrue(menu(open(ReportServer.PEGAWAI_EMAIL)).findItem(R.id.nav_tugas_belajar).isVisible());
        assertFalse(menu(open(ReportServer.MAHASISWA_EMAIL)).findItem(R.id.nav_tugas_belajar).isVisible());
    }

    @Test
    public void signOutAsksThenLogsOutOnTheServerAndReturnsToSignIn() throws Exception {
        MainActivity main = open(ReportServer.MAHASISWA_EMAIL);
        // Kept so it can be written back after sign-out to test it against the server.
        String token = prefs().getString("token", null);
        menu(main).performIdentifierAction(R.id.nav_logout, 0);
        // Sign-out must first ask for confirmation; the positive button goes on with it.
        press(alert("Apakah Anda Yakin?"), DialogInterface.BUTTON_POSITIVE);
        waitUntil(main::isFinishing);

        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Masking checks both flags are set regardless of any others; together they clear the task
        // so back cannot return to MainActivity.
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clear, next.getFlags() & clear);
        assertFalse(prefs().contains("token"));
        // The old token is stored again so the following profile request carries it; the refusal
        // message shows the logout took effect on the server and not only in the app's
        // preferences.
        prefs().edit().putString("token", token).commit();
        assertEquals("Token tidak valid, silakan login kembali", serverGet("/user/profile").getString("message"));
    }

    @Test
    public void failedSignOutKeepsTheTokenAndShowsAToast() throws Exception {
        MainActivity main = open(ReportServer.MAHASISWA_EMAIL);
        String token = prefs().getString("token", null);
        // Stopping the server before confirming makes the logout request fail; the activity must
        // then stay open and keep the stored token.
        server.stop();
        menu(main).performIdentifierAction(R.id.nav_logout, 0);
        press(alert("Apakah Anda Yakin?"), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> ShadowToast.showedToast("Terjadi Kesalahan Periksa Koneksi Anda Atau Silahkan Hubungi Admin"));
        assertFalse(main.isFinishing());
        assertEquals(token, prefs().getString("token", null));
    }

    @Test
    public void backClosesTheDrawerElseAsksBeforeLeaving() throws Exception {
        MainActivity main = open(ReportServer.MAHASISWA_EMAIL);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer is fully open at once; the close caused by back
        // does animate, hence drawFrames before checking.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        drawFrames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // While the drawer is open, back only closes it and no exit dialog may appear.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // With the drawer closed, back asks before leaving: the negative button keeps the
        // activity, and a second back answered with the positive button finishes it.
        main.onBackPressed();
        press(alert("Apakah Anda Ingin Keluar Dari Aplikasi Ini?"), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        press(alert("Apakah Anda Ingin Keluar Dari Aplikasi Ini?"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void permissionSheetShowsWhenAllAreDeniedAndAsksForThem() throws Exception {
        MainActivity main = open(ReportServer.MAHASISWA_EMAIL);
        // Looked up by the tag the activity adds it under; with all permissions denied it must
        // exist, refuse cancelling and be showing.
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("bottomPermission");
        assertTrue(sheet instanceof PermissionBottomSheet);
        assertFalse(sheet.isCancelable());
        assertTrue(sheet.getDialog().isShowing());

        sheet.requireView().findViewById(R.id.btn_permission).performClick();
        // assertArrayEquals compares element by element, so the click must request all three
        // permissions in exactly this order.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        String[] all = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        assertArrayEquals(all, asked.requestedPermissions);
        // Granting in the shadow and then reporting three results of 0, which is
        // PERMISSION_GRANTED, mimics the user allowing all; the sheet must then be removed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(all);
        main.onRequestPermissionsResult(asked.requestCode, all, new int[] {0, 0, 0});
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("bottomPermission") == null);

        // One granted permission is enough for no sheet.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(all[0], all[1]);
        // CAMERA is still granted from above, so this fresh activity must not add the sheet.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("bottomPermission"));
    }

    @Test
    public void withoutAStoreTheRealLibraryFindsNoUpdate() throws Exception {
        MainActivity main = open(ReportServer.MAHASISWA_EMAIL);
        // Without the shadow the manager comes from the real factory.
        assertFalse(main.appUpdateManager instanceof FakeAppUpdateManager);
        Task<AppUpdateInfo> info = main.appUpdateManager.getAppUpdateInfo();
        waitUntil(info::isComplete);
        // Under Robolectric no Play Store exists, so the info task completes with an
        // InstallException carrying ERROR_PLAY_STORE_NOT_FOUND instead of an AppUpdateInfo.
        assertEquals(InstallErrorCode.ERROR_PLAY_STORE_NOT_FOUND, ((InstallException) info.getException()).getErrorCode());
        // Idling lets the activity's own handling of that failure run; it must not add the update
        // sheet.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("updateInAppFragment"));
    }

    @Test
    @Config(shadows = ShadowAppUpdateManagerFactory.class)
    public void availableImmediateUpdateShowsTheSheetThatUpdatesAndInstalls() throws Exception {
        // Created and marked as having an update before open, so the manager the activity gets
        // from the shadowed factory already reports it.
        FakeAppUpdateManager fake = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
        fake.setUpdateAvailable(2);
        ShadowAppUpdateManagerFactory.fake = fake;
        MainActivity main = open(ReportServer.MAHASISWA_EMAIL);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("updateInAppFragment") != null);
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("updateInAppFragment");
        assertTrue(sheet instanceof UpdateApplicationBottomSheet);
        assertFalse(sheet.isCancelable());

        TextView button = sheet.requireView().findViewById(R.id.btn_update_app);
        // The sheet's button must start an immediate flow on the fake.
        button.performClick();
        assertTrue(fake.isImmediateFlowVisible());
        // The fake tells listeners of a finished download only in a flexible flow (an immediate one installs at
        // once), so the store's side runs one on the app's manager.
        fake.startUpdateFlowForResult(fake.getAppUpdateInfo().getResult(), AppUpdateType.FLEXIBLE, main, 0);
        // Drives the fake through acceptance, download start and completion; the app's listener
        // must then relabel the button.
        fake.userAcceptsUpdate();
        fake.downloadStarts();
        fake.downloadCompletes();
        waitUntil(() -> button.getText().toString().equals("Install Update"));
        // A second click must complete the update, which the fake reports as its install splash
        // screen.
        button.performClick();
        assertTrue(fake.isInstallSplashScreenVisible());
    }

    @Test
    @Config(shadows = ShadowAppUpdateManagerFactory.class)
    public void recreatedMainKeepsOneScreenAndOneOfEachSheet() throws Exception {
        FakeAppUpdateManager fake = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
        fake.setUpdateAvailable(2);
        ShadowAppUpdateManagerFactory.fake = fake;
        signInAs(ReportServer.MAHASISWA_EMAIL);
        // Kept as a controller so recreate() can tear down and rebuild the activity with its saved
        // state, as a configuration change would.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("updateInAppFragment") != null);
        controller.recreate();
        // Idling lets the recreated activity restore and commit its fragments before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = controller.get();
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // Exactly one of each is required; a count of 2 would mean the recreated activity added a
        // fragment again beside the restored one.
        for (Class<?> type : new Class<?>[] {DashboardFragment.class, PermissionBottomSheet.class, UpdateApplicationBottomSheet.class}) {
            assertEquals(type.getSimpleName(), 1, fragments.stream().filter(type::isInstance).count());
        }
        Fragment sheet = main.getSupportFragmentManager().findFragmentByTag("updateInAppFragment");
        // The restored sheet's button must still start the immediate flow after recreation.
        sheet.requireView().findViewById(R.id.btn_update_app).performClick();
        assertTrue(fake.isImmediateFlowVisible());
    }
}
