package com.pelbelor.bu.report;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import reportserver.ReportServer;

/**
 * The start (README): the launcher against the report server stand-in. Writes the first screen to
 * first-screen.png, signs in with a seeded user and writes the dashboard it reaches to dashboard.png.
 * Left out of the plain test run; `mvn test -Dtest=FirstScreen` runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FirstScreen extends AppTest {
    @Test
    public void launcherSignsInToTheDashboard() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // Taken before any typing, so first-screen.png shows the untouched sign-in form.
        capture(login, "first-screen.png");
        ((EditText) login.findViewById(R.id.et_email)).setText(ReportServer.PEGAWAI_EMAIL);
        ((EditText) login.findViewById(R.id.et_password)).setText(ReportServer.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // Sign-in is answered asynchronously; the login screen finishing marks that it has moved
        // on.
        waitUntil(login::isFinishing);
        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Built from the started intent so MainActivity receives whatever extras the login put in
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView stages = main.findViewById(R.id.list_pembayaran);
        // Waits for the stages to arrive, else dashboard.png would show an empty list.
        waitUntil(() -> stages.getAdapter() != null && stages.getAdapter().getItemCount() > 0);
        capture(main, "dashboard.png");
    }

    private static void capture(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view fills the 360×640 dp xhdpi screen, so at 2× density this is 720×1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect; the file lands in the
            // working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
