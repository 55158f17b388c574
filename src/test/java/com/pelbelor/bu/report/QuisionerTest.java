/*
 * Checks the questionnaire list in MainActivity and PertanyaanQuisionerActivity, which shows one
 * question at a time in container_quisioner and moves on with btn_next. Answers stored at
 * /quisioner/<id> are then read back. Helpers build the question screen's intent, wait for its
 * first question, press next and idle, and find a radio button or checkbox by its exact label. Two
 * tests reach into the server's private "quis" map through AppTest.field to shape data that no
 * endpoint changes. Both signed-in accounts see three questionnaires.
 */
package com.pelbelor.bu.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.pelbelor.bu.report.fragment.quisioner.PertanyaanQuisionerActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import reportserver.ReportServer;

/** Job 20: the questionnaires of the drawer against the report server stand-in. */
public class QuisionerTest extends AppTest {

    /**
     * A student answers one question of each kind (text, radio, checkboxes, scale), submits after
     * confirming, and the list indicator turns completed.
     */
    @Test
    public void answersEveryQuestionTypeSubmitsAndTheListMarksItAnswered() throws Exception {
        signInAs(ReportServer.MAHASISWA_EMAIL);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = openList(main.get());
        View row = list.getChildAt(0);
        assertEquals("Kepuasan Layanan Beasiswa", text(row, R.id.text_judul));
        // circle_uncompleted marks a questionnaire that has not yet been answered.
        assertEquals(R.drawable.circle_uncompleted, drawableOf(row));

        row.performClick();
        Intent intent = nextStarted(main.get());
        // MainActivity is stopped as if covered by the question screen, so its later resume
        // reloads the list.
        main.pause().stop();
        PertanyaanQuisionerActivity quis = openQuestions(intent);
        assertEquals("Kepuasan Layanan Beasiswa", quis.getSupportActionBar().getTitle().toString());
        assertEquals("Pertanyaan 1/4", text(quis, R.id.jumlah_pertanyaan));
        ((EditText) quis.findViewById(R.id.jawaban)).setText("Lebih cepat");
        next(quis);
        option(quis, "Cepat").setChecked(true);
        next(quis);
        option(quis, "Jadwal pencairan").setChecked(true);
        option(quis, "Lowongan kerja").setChecked(true);
        next(quis);
        // The scale question shows its low label, and its next button turns into Submit because it
        // is the last of four.
        assertEquals("Tidak Puas", text(quis, R.id.txt_low));
        assertEquals("Submit", ((TextView) quis.findViewById(R.id.btn_next)).getText().toString());
        option(quis, "4").setChecked(true);
        next(quis);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(quis::isFinishing);
        assertEquals("Quisioner Telah Dikirim", ShadowToast.getTextOfLatestToast());

        JSONObject stored = serverGet("/quisioner/q1").getJSONObject("result");
        assertTrue(stored.getBoolean("answered"));
        // Answers are listed in question order: the text, the chosen radio label, the checked
        // boxes as a nested array, and the scale value as the string "4".
        assertEquals("[\"Lebih cepat\",\"Cepat\",[\"Jadwal pencairan\",\"Lowongan kerja\"],\"4\"]", answers(stored));

        main.restart().resume();
        // The wait is on the indicator's resource, since the row count does not change.
        waitUntil(() -> drawableOf(list.getChildAt(0)) == R.drawable.circle_completed);
    }

    /**
     * The employee's first questionnaire is already answered, so it reopens with the stored
     * answers checked and every input disabled.
     */
    @Test
    public void anAnsweredQuestionnaireOpensReadOnly() throws Exception {
        signInAs(ReportServer.PEGAWAI_EMAIL);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openList(main);
        assertEquals(R.drawable.circle_completed, drawableOf(list.getChildAt(0)));
        assertEquals(R.drawable.circle_uncompleted, drawableOf(list.getChildAt(1)));
        list.getChildAt(0).performClick();
        PertanyaanQuisionerActivity quis = openQuestions(nextStarted(main));

        EditText saran = quis.findViewById(R.id.jawaban);
        assertEquals("Proses pencairan lebih cepat", saran.getText().toString());
        assertFalse(saran.isEnabled());
        next(quis);
        assertTrue(option(quis, "Cepat").isChecked());
        // An option that was not chosen is disabled too, not just the checked one.
        assertFalse(option(quis, "Lambat").isEnabled());
        next(quis);
        assertTrue(option(quis, "Syarat pelaporan").isChecked());
        assertFalse(option(quis, "Syarat pelaporan").isEnabled());
        assertFalse(option(quis, "Lowongan kerja").isChecked() || option(quis, "Lowongan kerja").isEnabled());
        next(quis);
        assertTrue(option(quis, "4").isChecked());
        assertFalse(option(quis, "5").isEnabled());
        next(quis);
        // instanceof is false for null as well, so this holds whether no dialog or some other
        // dialog was shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The read-only last question stays on screen, still showing 4/4.
        assertEquals("Pertanyaan 4/4", text(quis, R.id.jumlah_pertanyaan_scale));
    }

    /**
     * Blank text, no radio choice, an empty checkbox list and an unanswered scale each hold the
     * screen on its question.
     */
    @Test
    public void blankAnswersAndAnEmptyCheckboxListAreRefused() throws Exception {
        signInAs(ReportServer.MAHASISWA_EMAIL);
        // Next before the questions arrive does nothing.
        whileAnswersWait(() -> next(Robolectric.buildActivity(PertanyaanQuisionerActivity.class, questionsOf("q3")).setup().get()));
        // A second question screen for q3 is opened fresh and waited on until its first question
        // is shown.
        PertanyaanQuisionerActivity quis = openQuestions(questionsOf("q3"));
        next(quis);
        // A blank text answer is refused with this snackbar, and the counter stays at question 1.
        assertTrue(snackbarShown(quis));
        assertEquals("Pertanyaan 1/4", text(quis, R.id.jumlah_pertanyaan));
        ((EditText) quis.findViewById(R.id.jawaban)).setText("Bekerja");
        next(quis);
        next(quis);
        assertEquals("Pertanyaan 2/4", text(quis, R.id.jumlah_pertanyaan_radio));
        option(quis, "Swasta").setChecked(true);
        next(quis);
        next(quis);
        assertEquals("Pertanyaan 3/4", text(quis, R.id.jumlah_pertanyaan_cb));
        option(quis, "Teknologi").setChecked(true);
        // Checking and then unchecking leaves the list empty, so the counter must stay at 3/4.
        option(quis, "Teknologi").setChecked(false);
        next(quis);
        assertEquals("Pertanyaan 3/4", text(quis, R.id.jumlah_pertanyaan_cb));
        option(quis, "Kesehatan").setChecked(true);
        next(quis);
        next(quis);
        // An unanswered last question shows this toast instead of the submit dialog.
        assertEquals("Semua Quisioner Harus Diisi!!", ShadowToast.getTextOfLatestToast());
        // Null means no dialog has been shown in this test at all so far.
        assertEquals(null, ShadowDialog.getLatestDialog());
        // Answered after the refusal, the last question submits at once.
        option(quis, "5").setChecked(true);
        next(quis);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    /**
     * With q2's scale lowered to start at 0, every value from 0 up is shown and 0 counts as an
     * answer.
     */
    @Test
    public void aScaleFromZeroShowsEachValue() throws Exception {
        signInAs(ReportServer.MAHASISWA_EMAIL);
        // The stand-in's scales start at 1: q2's is made to start at 0 here.
        Object q2 = AppTest.<Map<?, ?>>field(server, "quis").get("q2");
        // Index 1 is q2's second question, its scale, whose "low" entry is set before the screen
        // loads it.
        AppTest.<List<Map<String, Object>>>field(q2, "questions").get(1).put("low", 0);
        PertanyaanQuisionerActivity quis = openQuestions(questionsOf("q2"));
        option(quis, "Ringan").setChecked(true);
        next(quis);
        // Six buttons, one per value from 0 to 5 inclusive.
        assertEquals(6, ((ViewGroup) quis.findViewById(R.id.radioScale)).getChildCount());
        option(quis, "0").setChecked(true);
        next(quis);
        // Reaching question 3 proves the answer 0 was accepted and not taken as blank.
        assertEquals("Pertanyaan 3/4", text(quis, R.id.jumlah_pertanyaan_cb));
    }

    /**
     * A submit sent with a bad token shows the connection error, keeps the screen open and leaves
     * q2 unanswered.
     */
    @Test
    public void aFailedSubmitKeepsTheQuestionnaireOpenAndUnanswered() throws Exception {
        String token = signInAs(ReportServer.MAHASISWA_EMAIL);
        PertanyaanQuisionerActivity quis = openQuestions(questionsOf("q2"));
        option(quis, "Ringan").setChecked(true);
        next(quis);
        option(quis, "3").setChecked(true);
        next(quis);
        option(quis, "Magang").setChecked(true);
        next(quis);
        ((EditText) quis.findViewById(R.id.jawaban)).setText("Tidak ada");
        next(quis);
        // The token is spoiled only after all four answers are given, so only the submit request
        // fails.
        prefs().edit().putString("token", "expired").commit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Error : Periksa Koneksi Anda".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(quis.isFinishing());
        // The real token is put back so serverGet can read q2's state.
        prefs().edit().putString("token", token).commit();
        assertFalse(serverGet("/quisioner/q2").getJSONObject("result").getBoolean("answered"));
    }

    /**
     * With no questionnaires, the empty notice shows and the list is hidden.
     */
    @Test
    public void noQuestionnairesShowTheEmptyState() throws Exception {
        signInAs(ReportServer.MAHASISWA_EMAIL);
        // The stand-in has no call that removes questionnaires: its seeded ones are dropped here.
        AppTest.<Map<?, ?>>field(server, "quis").clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_quisioner));
        waitUntil(() -> main.findViewById(R.id.viewgroup_quisioner) != null
                && main.findViewById(R.id.viewgroup_quisioner).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.recy_quisioner).getVisibility());
        assertEquals("Belum ada kuesioner", text(main.getWindow().getDecorView(), R.id.text_quisioner_kosong));
    }

    private static Intent questionsOf(String id) {
        // The same id goes into both extras, so the screen's title is the id itself.
        return new Intent(RuntimeEnvironment.getApplication(), PertanyaanQuisionerActivity.class)
                .putExtra("IniQuestion", id).putExtra("IniJudul", id);
    }

    private static boolean snackbarShown(PertanyaanQuisionerActivity quis) {
        ArrayList<View> found = new ArrayList<>();
        // The whole decor view is searched, so a snackbar attached anywhere in the window is
        // found.
        quis.getWindow().getDecorView().findViewsWithText(found, "Error : Periksa Koneksi Anda", View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static RecyclerView openList(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_quisioner));
        // Three rows are expected for either signed-in account, since both see the same seeded
        // questionnaires.
        waitUntil(() -> main.findViewById(R.id.recy_quisioner) != null
                && ((RecyclerView) main.findViewById(R.id.recy_quisioner)).getChildCount() == 3);
        return main.findViewById(R.id.recy_quisioner);
    }

    private static PertanyaanQuisionerActivity openQuestions(Intent intent) {
        PertanyaanQuisionerActivity quis = Robolectric.buildActivity(PertanyaanQuisionerActivity.class, intent).setup().get();
        FrameLayout frame = quis.findViewById(R.id.container_quisioner);
        // The container gains its first child only once the questions have loaded and the first
        // one is shown.
        waitUntil(() -> frame.getChildCount() > 0);
        return quis;
    }

    private static void next(PertanyaanQuisionerActivity quis) {
        quis.findViewById(R.id.btn_next).performClick();
        // Idling lets the posted work of the click, such as swapping the question view, finish
        // before the next read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The radio button or checkbox of the question on screen labelled with the given text. */
    private static CompoundButton option(PertanyaanQuisionerActivity quis, String label) {
        ArrayList<View> found = new ArrayList<>();
        // A text search can also find labels and other views that merely contain the label, for
        // example "4" inside "Pertanyaan 1/4". The loop therefore keeps only a CompoundButton
        // whose text equals the label exactly.
        quis.findViewById(R.id.container_quisioner).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v instanceof CompoundButton && ((CompoundButton) v).getText().toString().equals(label)) return (CompoundButton) v;
        // Fails with the missing label named, rather than returning null to the caller.
        throw new AssertionError("no option " + label);
    }

    private static String text(Activity activity, int id) {
        // Looks the id up from the decor view, so views in any part of the window are reachable.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static int drawableOf(View row) {
        // The resource id the indicator's background was created from, compared against R.drawable
        // constants.
        return shadowOf(row.findViewById(R.id.ic_indicator).getBackground()).getCreatedFromResId();
    }

    private static String answers(JSONObject stored) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray questions = stored.getJSONArray("quisioner");
        // Each question's "answer" is put as it is, so nested arrays stay arrays in the compact
        // JSON text.
        for (int i = 0; i < questions.length(); i++) out.put(questions.getJSONObject(i).get("answer"));
        return out.toString();
    }
}
