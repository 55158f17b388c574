package com.pelbelor.bu.report;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import io.reactivex.plugins.RxJavaPlugins;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import reportserver.ReportServer;

/** Each test gets its own report server stand-in on a free port; the app is pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ReportServer server;
    protected final OkHttpClient http = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build();

    /** Errors that RxJava hands to the thread's uncaught-exception handler, which ends the app on a device. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() {
        // Port 0 lets the server take any free port, so each test gets a fresh server.
        server = ReportServer.start(0);
        // This must be set before any activity is built, because the app reads its base URL from
        // this property.
        System.setProperty("bu.report.server", server.baseUrl());
        // RxJava errors are collected here instead of reaching the uncaught-exception handler.
        // stopServer then turns them into a test failure.
        RxJavaPlugins.setErrorHandler(crashes::add);
    }

    @After
    public void stopServer() {
        server.stop();
        // The handler is reset before the throw, so the next test starts with RxJava's default
        // handler.
        RxJavaPlugins.reset();
        if (!crashes.isEmpty()) throw new AssertionError("the app crashed", crashes.get(0));
    }

    /** Runs the main looper until the condition holds: answers come from the network threads. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is 15 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first delivers callbacks the network threads posted, so the condition sees
            // their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // The 20 ms pause lets background threads progress between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs steps while the server stand-in holds every API answer back (it answers under its own lock), then runs the
     * main looper while the answers arrive: as when the user moves on before an answer comes.
     */
    protected void whileAnswersWait(Runnable steps) {
        // The server answers under this same lock, so every request the steps send blocks until
        // the block ends.
        synchronized (server) {
            steps.run();
        }
        long end = System.currentTimeMillis() + 2000;
        // The looper runs for a fixed 2 seconds whatever happens, so late answers reach a screen
        // that has moved on.
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** A private field of the server stand-in's state, for a case that its calls cannot set up. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the runtime class itself, not its
        // superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    public static SharedPreferences prefs() {
        // The file name and mode must match what the app reads, or the stored token is not seen.
        return RuntimeEnvironment.getApplication().getSharedPreferences("bu-report-mobile", Context.MODE_PRIVATE);
    }

    /** Signs in on the server and stores what LoginActivity stores. */
    protected String signInAs(String email) throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + "/auth/login")
                .post(new FormBody.Builder().add("email", email).add("password", ReportServer.PASSWORD).build()).build();
        try (Response response = http.newCall(request).execute()) {
            // A refused sign-in has no token, so getString throws JSONException here.
            JSONObject body = new JSONObject(response.body().string());
            // commit finishes the write before returning, so an activity started next reads these
            // values.
            prefs().edit().putString("token", body.getString("token")).putString("jenis", body.getString("jenis")).commit();
            return body.getString("token");
        }
    }

    /** The server's JSON answer to an authenticated GET, to check what a job stored. */
    protected JSONObject serverGet(String path) throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + path)
                .header("Authorization", "Bearer " + prefs().getString("token", "no_user")).build();
        try (Response response = http.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    protected static <T extends Activity> T start(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        return controller.get();
    }

    /** The activity that the given one started last. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
