package com.velmelix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;
import com.velmelix.ExamStation.SignInActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import camera.CameraManager;

/**
 * The sign-in terminal's scan button opens CaptureActivity; the stand-in camera shows a QR code
 * image (system property camera.frame), the decode loop reads it with zxing core, and the text
 * goes back to SignInActivity, which sends the sign-in to the server.
 * GlobalSetting is not used as the Application here: it does not compile yet.
 */
@RunWith(RobolectricTestRunner.class)

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty(CameraManager.FRAME_PROPERTY);
        if (server != null) server.stop(0);
    }

    @Test
    public void signInScanReturnsCodeToCaller() throws Exception {
        AtomicReference<String> request = new AtomicReference<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/AppDataInterface/ExamInfoShow.aspx/ExamStudentRoomSign", exchange -> {
            request.set(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            byte[] reply = "{\"result\":\"-1\",\"msg\":\"该考生不在本考场\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();

        android.app.Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putString("ipPrefix", "http://")
                .putString("ipconfig", "127.0.0.1:" + server.getAddress().getPort())
                .putString("companyName", "UNIT7")
                .putString("roomId", "R3")
                .commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // The beep is a wav resource; the host's media player only needs to know its length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));

        // The camera's "view": a QR code for a candidate, made with zxing core.
        String code = "10086^^zhangsan^^张三^^2^^UNIT7";
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File frame = File.createTempFile("camera-frame", ".png");
        frame.deleteOnExit();
        ImageIO.write(image, "png", frame);
        System.setProperty(CameraManager.FRAME_PROPERTY, frame.getPath());

        // The user taps the scan button on the sign-in screen.
        Intent start = new Intent(app, SignInActivity.class).putExtra("EID", "E5").putExtra("roomName", "第一考场");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, start).setup().get();
        signIn.findViewById(R.id.btn_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(signIn).getNextStartedActivityForResult();
        assertNotNull("no activity started for a result", scan);
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup();
        CaptureActivity capture = controller.get();
        // The host creates the preview surface; CaptureActivity then opens the camera.
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idleUntil(capture::isFinishing);

        ShadowActivity shadowCapture = shadowOf(capture);
        assertEquals(Activity.RESULT_OK, shadowCapture.getResultCode());
        Intent result = shadowCapture.getResultIntent();
        assertEquals(code, result.getStringExtra("SCAN_RESULT"));
        assertEquals("beep", ShadowMediaPlayer.State.STARTED, shadowOf(capture.mediaPlayer).getState());
        controller.pause().stop().destroy();

        // The result goes back to the sign-in screen, which signs the candidate in.
        shadowOf(signIn).receiveResult(scan.intent, shadowCapture.getResultCode(), result);
        idleUntil(() -> request.get() != null && ShadowDialog.getLatestDialog() != null);
        String body = request.get();
        assertNotNull("no sign-in request", body);
        assertTrue(body, body.contains("UName=zhangsan"));
        assertTrue(body, body.contains("EID=E5"));
        assertTrue(body, body.contains("RoomID=R3"));
        assertTrue(body, body.contains("UnitCode=UNIT7"));
        assertTrue("no error dialog", ShadowDialog.getLatestDialog().isShowing());
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
