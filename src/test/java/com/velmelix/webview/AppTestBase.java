package com.velmelix.webview;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.database.DatabaseManager;
import app.local.ScoredFragment;

import com.koushikdutta.ion.Ion;
import com.tormeza.model.CheckInfoModle;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.ExamServer;

/**
 * Jobs run from the app's start: the launcher activity, with the prefs user_info pointed at the
 * replacement exam server (stubs/server) on 127.0.0.1 and a free port.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    public static final String UNIT = "unit01";
    protected ExamServer server;
    protected Application app;
    protected final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Each test is a fresh install, but the app's static state outlives a test in Robolectric:
        // the database handle, and the last submit taps that a tap within 2 s counts as a double tap.
        DatabaseManager.instance = null;
        DatabaseManager.helper = null;
        ScoreActivity.lastClickTime = 0;
        OsceNowScoresPreviousNextActivity.lastClickTime = 0;
        com.velmelix.webview.OsceNow.CheckScoreSeeActivity.records.clear();
        ScoredFragment.checkInfo = new CheckInfoModle();
        server = ExamServer.start(0, Paths.get("stubs/server/seed.json"));
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putString("ipPrefix", "http://")
                .putString("ipconfig", "127.0.0.1:" + server.port())
                .putString("companyName", UNIT)
                .commit();
        // The user agreement was accepted on an earlier start (the agreement tests cover the first start).
        app.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit()
                .putBoolean("sp_privacy", true)
                .putLong("sp_version_code", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode())
                .commit();
    }

    /** The screens run timers and requests: they end with the test, before its server. */
    @After
    public void stopServer() {
        destroyStarted();
        Ion.getDefault(app).cancelAll();
        server.stop();
    }

    protected void destroyStarted() {
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the app
            }
        }
    }

    /** The launcher activity, as the launcher starts it. */
    protected Activity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launch);
    }

    /** The launcher, then the 2 s splash, then the screen it opens (the login screen). */
    protected LoginActivity startToLogin() {
        Activity splash = launch();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        return (LoginActivity) next(splash);
    }

    /** Logs in as user/password from the login screen and returns the screen login opens. */
    protected Activity login(LoginActivity login, String user, String password) {
        ((TextView) login.findViewById(R.id.et_account)).setText(user);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.edit_login).performClick();
        return next(login);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().visible();
            started.add(controller);
            return (T) controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits (the network and the main looper running) for the next activity the screen starts, and starts it. */
    protected <T extends Activity> T next(Activity from) {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(found[0]);
    }

    /** Runs the main looper, with short sleeps for network answers, until the condition holds (20 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 20000);
    }

    /** The same with another limit, e.g. for UploadService2, which sends one pending score per 5 s tick. */
    protected static void waitFor(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
