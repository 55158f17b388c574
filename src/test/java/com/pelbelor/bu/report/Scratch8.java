package com.pelbelor.bu.report;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.app.Activity;
import android.view.View;
import android.widget.*;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import com.google.android.material.navigation.NavigationView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import reportserver.ReportServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Scratch8 extends AppTest {
    @Test
    public void rekening() throws Exception {
        signInAs(ReportServer.PEGAWAI_EMAIL);
        MainActivity main = start(MainActivity.class);
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_rekening));
        waitUntil(() -> main.findViewById(R.id.tv_bank) != null && text(main.findViewById(R.id.fragment), R.id.tv_bank).equals("BANK BRI"));
        capture(main, "/tmp/s8/rek1.png");
        Toolbar tb = main.findViewById(R.id.toolbar);
        System.out.println("menu size " + tb.getMenu().size());
        tb.getMenu().performIdentifierAction(R.id.action_edit, 0);
        waitUntil(() -> main.findViewById(R.id.cb_bank) != null && ((Spinner) main.findViewById(R.id.cb_bank)).getAdapter() != null);
        Spinner sp = main.findViewById(R.id.cb_bank);
        System.out.println("sel " + sp.getSelectedItemPosition() + " " + sp.getSelectedItem());
        capture(main, "/tmp/s8/rek2.png");
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
    }

    static void capture(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
