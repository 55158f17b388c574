package com.pelbelor.bu.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.pelbelor.bu.report.fragment.laporanDetail.LaporanDetailActivity;
import org.junit.Test;
import reportserver.ReportServer;

/** Jobs 12-14: the semester list, the study report and the fund report against the report server stand-in. */
public class SemesterReportTest extends AppTest {

    @Test
    public void semesterListMarksCompleteSemestersAndOpensTheDetail() throws Exception {
        signInAs(ReportServer.PEGAWAI_EMAIL);
        MainActivity main = start(MainActivity.class);
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_laporan));
        RecyclerView list = main.findViewById(R.id.recy_laporan);
        waitUntil(() -> list != null && list.getChildCount() == 4);
        assertEquals("Semester 1", text(list.getChildAt(0), R.id.text_laporan_semester));
        assertEquals(R.drawable.circle_completed, indicator(list.getChildAt(0)));
        assertEquals("Semester 2", text(list.getChildAt(1), R.id.text_laporan_semester));
        assertEquals(R.drawable.circle_uncompleted, indicator(list.getChildAt(1)));

        list.getChildAt(1).performClick();
        Intent detail = nextStarted(main);
        assertEquals(LaporanDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("semester", 0));
    }

    private static int indicator(View row) {
        return shadowOf(row.findViewById(R.id.ic_indicator).getBackground()).getCreatedFromResId();
    }
}
