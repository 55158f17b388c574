/*
 * Drives the sign-in screen through its own views: each test fills the email and password fields,
 * clicks a button, then checks the toast text, the next started intent and the stored preferences.
 * Replies arrive asynchronously, so tests wait on a condition before asserting. A good sign-in is
 * expected to finish the screen, open MainActivity and store "jenis" and a usable token. A failed
 * one must leave the screen open and store no token.
 */
package com.pelbelor.bu.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import reportserver.ReportServer;

/** Jobs 1 and 2: sign in (LoginActivity, the launcher) and forgot password, against the server stand-in. */
public class SignInTest extends AppTest {

    /**
     * Both fields are set on every call, so a later call replaces earlier text; an empty string
     * means a blank field.
     */
    private static void type(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
    }

    private static String mainName() {
        return MainActivity.class.getName();
    }

    @Test
    public void signInStoresTokenAndJenisAndOpensMain() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, ReportServer.PEGAWAI_EMAIL, ReportServer.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // The sign-in reply arrives later, so the test waits for finishing before it reads the
        // started intent.
        waitUntil(login::isFinishing);

        assertEquals(mainName(), nextStarted(login).getComponent().getClassName());
        assertEquals("Pegawai Pelbelor", prefs().getString("jenis", null));
        // The stored token is one the server accepts.
        assertEquals("BU-2019-0001", serverGet("/user/profile").getJSONObject("result").getString("no_register"));
    }

    @Test
    public void emptyFieldOrWrongPasswordShowsMessageAndStoresNothing() {
        LoginActivity login = start(LoginActivity.class);
        type(login, "", ReportServer.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // This is asserted straight after the click, so the empty-field message must appear
        // without a server round trip.
        assertEquals("Email dan password harus diisi", ShadowToast.getTextOfLatestToast());

        type(login, ReportServer.MAHASISWA_EMAIL, "salah");
        login.findViewById(R.id.btn_login).performClick();
        // The test waits for the wrong-password message first; only after it does the still-open,
        // nothing-stored check mean anything.
        waitUntil(() -> "Email atau password salah".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(nextStarted(login));
        assertNull(prefs().getString("token", null));
    }

    @Test
    public void storedTokenOpensMainAtOnce() throws Exception {
        // The token is stored before the screen starts, so it should finish during start with no
        // click.
        signInAs(ReportServer.MAHASISWA_EMAIL);
        LoginActivity login = start(LoginActivity.class);
        assertEquals(true, login.isFinishing());
        Intent next = nextStarted(login);
        assertEquals(mainName(), next.getComponent().getClassName());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() {
        LoginActivity login = start(LoginActivity.class);
        // Forgot password reads only the email field; the password stays empty.
        type(login, ReportServer.MAHASISWA_EMAIL, "");
        login.findViewById(R.id.text_lupa_password).performClick();
        waitUntil(() -> "Link reset password telah dikirim ke email Anda".equals(ShadowToast.getTextOfLatestToast()));

        // This address is not among ReportServer's accounts, so the server answers that it is not
        // registered.
        type(login, "orang@lain.example", "");
        login.findViewById(R.id.text_lupa_password).performClick();
        waitUntil(() -> "Email tidak terdaftar".equals(ShadowToast.getTextOfLatestToast()));
    }
}
