package com.pelbelor.bu.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import reportserver.ReportServer;

/** Job 20: the questionnaires of the drawer against the report server stand-in. */
public class QuisionerTest extends AppTest {

    @Test
    public void answersEveryQuestionTypeSubmitsAndTheListMarksItAnswered() throws Exception {
        signInAs(ReportServer.MAHASISWA_EMAIL);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = openList(main.get());
        View row = list.getChildAt(0);
        assertEquals("Kepuasan Layanan Beasiswa", text(row, R.id.text_judul));
        assertEquals(R.drawable.circle_uncompleted, drawableOf(row));

        row.performClick();
        Intent intent = nextStarted(main.get());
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
        assertEquals("[\"Lebih cepat\",\"Cepat\",[\"Jadwal pencairan\",\"Lowongan kerja\"],\"4\"]", answers(stored));

        main.restart().start().resume();
        waitUntil(() -> drawableOf(list.getChildAt(0)) == R.drawable.circle_completed);
    }

    private static RecyclerView openList(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_quisioner));
        RecyclerView list = main.findViewById(R.id.recy_quisioner);
        waitUntil(() -> list != null && list.getChildCount() == 3);
        return list;
    }

    private static PertanyaanQuisionerActivity openQuestions(Intent intent) {
        PertanyaanQuisionerActivity quis = Robolectric.buildActivity(PertanyaanQuisionerActivity.class, intent).setup().get();
        FrameLayout frame = quis.findViewById(R.id.container_quisioner);
        waitUntil(() -> frame.getChildCount() > 0);
        return quis;
    }

    private static void next(PertanyaanQuisionerActivity quis) {
        quis.findViewById(R.id.btn_next).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The radio button or checkbox of the question on screen labelled with the given text. */
    private static CompoundButton option(PertanyaanQuisionerActivity quis, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        quis.findViewById(R.id.container_quisioner).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v instanceof CompoundButton && ((CompoundButton) v).getText().toString().equals(label)) return (CompoundButton) v;
        throw new AssertionError("no option " + label);
    }

    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static int drawableOf(View row) {
        return shadowOf(row.findViewById(R.id.ic_indicator).getBackground()).getCreatedFromResId();
    }

    private static String answers(JSONObject stored) throws Exception {
        org.json.JSONArray out = new org.json.JSONArray();
        org.json.JSONArray questions = stored.getJSONArray("quisioner");
        for (int i = 0; i < questions.length(); i++) out.put(questions.getJSONObject(i).get("answer"));
        return out.toString();
    }
}
