package com.velmelix.webview;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.database.DatabaseManager;
import app.local.ScoredFragment;
import app.scoring.SignatureDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.koushikdutta.ion.Ion;
import com.tormeza.model.CheckInfoModle;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import camera.CameraManager;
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
    /** The upload services a test runs (runUploadService); they end with the test. */
    protected final List<ServiceController<UploadService2>> services = new ArrayList<>();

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
        // The device is on Wi-Fi: the splash goes on to login only then.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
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
        for (ServiceController<UploadService2> s : services) s.destroy();
        System.clearProperty(CameraManager.FRAME_PROPERTY);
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

    protected GlobalSetting global() {
        return (GlobalSetting) app;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views of this class in the tree below root, root included. */
    protected static <T extends View> List<T> find(View root, Class<T> cls) {
        List<T> out = new ArrayList<>();
        if (cls.isInstance(root)) out.add(cls.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(find(((ViewGroup) root).getChildAt(i), cls));
        }
        return out;
    }

    /** Runs the UploadService2 the app started, listed as running as the system would (Ion sends nothing for a service it does not see running). */
    protected UploadService2 runUploadService() {
        Intent found = null, started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (UploadService2.class.getName().equals(started.getComponent().getClassName())) found = started;
        }
        assertNotNull("UploadService2 was not started", found);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = found.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        ServiceController<UploadService2> c = Robolectric.buildService(UploadService2.class, found).create().startCommand(0, 1);
        services.add(c);
        return c.get();
    }

    /** Runs the upload service and waits until it has set the server's clock. */
    protected void runUploads() {
        runUploadService();
        waitFor(() -> global().getLatestTime() != null);
    }

    /** Posts the form (name, value, ...) to the server and returns its JSON answer. */
    protected JsonObject post(String path, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Draws a stroke on a signature pad. */
    protected static void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
    }

    /** Draws a stroke on the signature pad and presses its submit button. */
    protected static void sign(Dialog dialog) {
        SignatureDialog sign = (SignatureDialog) dialog;
        sign(sign.signatureView);
        sign.findViewById(R.id.writeok).performClick();
        idle();
    }

    /** A front camera the app may use; its beep (a wav resource) only needs a length. */
    protected void cameraReady() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** The camera's preview frames show this image (CameraManager reads them from a file). */
    protected void cameraSees(BufferedImage image) {
        cameraReady();
        try {
            File frame = File.createTempFile("camera-frame", ".png");
            frame.deleteOnExit();
            ImageIO.write(image, "png", frame);
            System.setProperty(CameraManager.FRAME_PROPERTY, frame.getPath());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static BufferedImage qrCode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
            return image;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
