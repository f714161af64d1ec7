package com.velmelix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.OsceNow.HandOsceMainActivity;
import com.velmelix.webview.tools.IpDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.ExamServer;

/** Start, agreement, server address, device IP, login (typed, scanned, demo, web), update check. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAndLoginJobsTest extends AppTestBase {


    // ---- helpers ----

    SharedPreferences userInfo() {
        return app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    /** Waits for the app's message box (title 提示) and returns its text. */
    static String alertMessage() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "提示".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Clicks the login button and returns the screen login starts, without starting it. */
    Intent loginIntent(LoginActivity login, String user, String password) {
        ((TextView) login.findViewById(R.id.et_account)).setText(user);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.edit_login).performClick();
        return waitForStarted(login);
    }

    static Intent waitForStarted(Activity from) {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        return found[0];
    }

    /** The capture screen the activity started for a result sees a QR code of text; its result goes back. */
    void scan(Activity from, String text) throws Exception {
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (req[0] = shadowOf(from).getNextStartedActivityForResult()) != null
                && req[0].intent.getComponent().getClassName().equals(CaptureActivity.class.getName()));
        shadowOf(from).getNextStartedActivity();
        cameraSees(qrCode(text));
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, req[0].intent).setup();
        CaptureActivity capture = controller.get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(holder);
        waitFor(capture::isFinishing);
        controller.pause().stop().destroy();
        shadowOf(from).receiveResult(req[0].intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /** Restarts the server with the seed's appVersion answering this Android_Version. */
    void serveAppVersion(String version) throws Exception {
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonObject("appVersion").addProperty("Android_Version", version);
        Path copy = Files.createTempFile("seed", ".json");
        copy.toFile().deleteOnExit();
        Files.writeString(copy, seed.toString(), StandardCharsets.UTF_8);
        server.stop();
        server = ExamServer.start(0, copy);
        userInfo().edit().putString("ipconfig", "127.0.0.1:" + server.port()).commit();
    }

    // ---- start ----

    @Test
    public void startOpensLoginWhenWifiIsUp() {
        Activity splash = launch();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadService2.class.getName(), started.getComponent().getClassName());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        LoginActivity login = next(splash);
        for (int field : new int[] {R.id.et_account, R.id.et_password, R.id.edit_login}) {
            assertTrue(login.findViewById(field).isShown());
        }
    }

    @Test
    public void startWithoutWifiShowsNoNetworkAndFinishes() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        Activity splash = launch();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("没有网络可用", ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
        assertFalse(dialog.findViewById(R.id.button_cancel).isShown());
        dialog.findViewById(R.id.button_ok).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    // ---- agreement ----

    @Test
    public void firstStartAgreementAcceptedIsStored() {
        app.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity login = startToLogin();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(content);
        assertEquals(UserAgreementActivity.class, next(login).getClass());
        links[1].onClick(content);
        assertEquals(PrivacyPolicyActivity.class, next(login).getClass());
        dialog.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(login.isFinishing());
        SharedPreferences shared = app.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        assertTrue(shared.getBoolean("sp_privacy", false));
        assertEquals(login.versionCode, shared.getLong("sp_version_code", 0));
        assertEquals(MainActivity.class, login(login, "judge1", "123456").getClass());
    }

    @Test
    public void agreementAskedAgainOnNewVersionAndDeclineFinishes() {
        app.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit().putLong("sp_version_code", 0).commit();
        LoginActivity login = startToLogin();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertFalse(app.getSharedPreferences("share_data", Context.MODE_PRIVATE).getBoolean("sp_privacy", true));
    }

    // ---- server address and unit code ----

    @Test
    public void serverAddressTypedAndScanned() throws Exception {
        userInfo().edit().clear().commit();
        LoginActivity login = startToLogin();
        assertEquals("www.demo.example:7777", userInfo().getString("ipconfig", null));
        click(login, R.id.tv_bottom);
        IpDialog ip = next(login);
        ((EditText) ip.findViewById(R.id.address_edit)).setText("127.0.0.1:" + server.port());
        ((EditText) ip.findViewById(R.id.company_edit)).setText(UNIT);
        ip.findViewById(R.id.confirm).performClick();
        waitFor(ip::isFinishing);
        assertEquals("127.0.0.1:" + server.port(), userInfo().getString("ipconfig", null));
        assertEquals(UNIT, userInfo().getString("companyName", null));
        assertEquals("http://", userInfo().getString("ipPrefix", null));
        assertEquals(MainActivity.class, login(login, "judge1", "123456").getClass());

        // Again, this time by scanning the server's QR code.
        userInfo().edit().putString("ipconfig", "10.0.0.9:1").putString("companyName", "demo").commit();
        cameraReady();
        click(login, R.id.tv_bottom);
        IpDialog again = next(login);
        again.findViewById(R.id.scan_code).performClick();
        scan(again, "http://127.0.0.1:" + server.port() + "/login?unitcode=" + UNIT);
        assertEquals("127.0.0.1:" + server.port(), ((EditText) again.findViewById(R.id.address_edit)).getText().toString());
        assertEquals(UNIT, ((EditText) again.findViewById(R.id.company_edit)).getText().toString());
        again.findViewById(R.id.confirm).performClick();
        waitFor(again::isFinishing);
        assertEquals("127.0.0.1:" + server.port(), userInfo().getString("ipconfig", null));
        assertEquals(UNIT, userInfo().getString("companyName", null));
    }

    @Test
    public void addressDialogRefusesUnknownUnitAndEmptyAddress() {
        LoginActivity login = startToLogin();
        click(login, R.id.tv_bottom);
        IpDialog ip = next(login);
        ((EditText) ip.findViewById(R.id.company_edit)).setText("nosuchunit");
        ip.findViewById(R.id.confirm).performClick();
        assertEquals("单位编码不存在", alertMessage());
        assertFalse(ip.isFinishing());
        assertEquals(UNIT, userInfo().getString("companyName", null));

        ((EditText) ip.findViewById(R.id.address_edit)).setText("  ");
        ip.findViewById(R.id.confirm).performClick();
        assertEquals("请填写访问地址", alertMessage());
        assertFalse(ip.isFinishing());
        assertEquals("127.0.0.1:" + server.port(), userInfo().getString("ipconfig", null));
        // https chosen, then closed without confirming: the stored scheme stays with the address.
        ((Spinner) ip.findViewById(R.id.prefix_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        click(ip, R.id.close);
        assertTrue(ip.isFinishing());
        assertEquals("http://", userInfo().getString("ipPrefix", null));
    }

    @Test
    public void quickAddressDialogFromLoginMenu() {
        LoginActivity login = startToLogin();
        shadowOf(login).clickMenuItem(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) shadowOf(dialog).getView();
        assertEquals("127.0.0.1:" + server.port(), field.getText().toString());
        field.setText("127.0.0.1：" + server.port());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("127.0.0.1:" + server.port(), userInfo().getString("ipconfig", null));
        assertEquals(MainActivity.class, login(login, "judge1", "123456").getClass());
    }

    // ---- training device ----

    @Test
    public void deviceScoresFetchedForTheIpSetOnLoginScreen() throws InterruptedException {
        LoginActivity login = startToLogin();
        MainActivity main = (MainActivity) login(login, "judge1", "123456");
        runUploads();
        ListView list = main.findViewById(R.id.main_student_list);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.action_button).performClick();
        ScoreActivity score = next(main);
        TextView total = score.findViewById(R.id.textView8);
        assertEquals("10.00", total.getText().toString());
        // The sheet's 5 s timer asks from its own thread; the answer shows on the main thread.
        Thread tick = new Thread(score.new RemindTask());
        tick.start();
        tick.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请去登录页面设置设备IP", ShadowToast.getTextOfLatestToast());

        // The login screen (still below) sets the device's IP.
        click(login, R.id.tv_deviceId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("192.168.1.50");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("192.168.1.50", userInfo().getString("deviceIp", null));

        score.findViewById(R.id.backButton).performClick();
        List<MarkSheet.children_item> compressions = score.markData.item_list.get(1).children_item_list;
        waitFor(() -> "1.50".equals(compressions.get(0).Item_Score));
        assertEquals("4.00", compressions.get(1).Item_Score); // the device sent -1: not scored there
        assertEquals("9.50", total.getText().toString());
    }

    // ---- login with account and password ----

    @Test
    public void judgeOfRollCallExamOpensTheList() {
        LoginActivity login = startToLogin();
        Activity next = login(login, "judge1", "123456");
        assertEquals(MainActivity.class, next.getClass());
        SharedPreferences prefs = userInfo();
        assertEquals("judge1", prefs.getString("username", null));
        assertEquals("0", prefs.getString("modelValueStr_Scan", null));
        assertEquals("127.0.0.1:" + server.socketPort(), prefs.getString("socketIp", null));
        assertTrue(prefs.getString("E1", "").startsWith("E1,0,"));
        assertEquals("J1", ((GlobalSetting) app).getLoginInfo().U_ID);
    }

    @Test
    public void loginResultsRouteToTheirScreens() {
        LoginActivity login = startToLogin();
        assertEquals(ScanScoreActivity.class.getName(), loginIntent(login, "scan1", "123456").getComponent().getClassName());
        assertEquals(ResponseActivity.class.getName(), loginIntent(login, "resp1", "123456").getComponent().getClassName());
        assertEquals(HandOsceMainActivity.class.getName(), loginIntent(login, "ate1", "123456").getComponent().getClassName());
        assertEquals(DocumentWrite.class.getName(), loginIntent(login, "grader1", "123456").getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyAccountIsRefused() {
        LoginActivity login = startToLogin();
        ((TextView) login.findViewById(R.id.et_account)).setText("judge1");
        ((TextView) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.edit_login).performClick();
        assertEquals("用户名或密码错误", alertMessage());
        assertNull(shadowOf(login).getNextStartedActivity());

        ShadowAlertDialog.reset();
        ((TextView) login.findViewById(R.id.et_account)).setText("");
        ((TextView) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.edit_login).performClick();
        assertEquals("请输入用户名", alertMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ---- QR login ----

    @Test
    public void examinerQrCodeLogsIn() throws Exception {
        cameraReady();
        LoginActivity login = startToLogin();
        login.findViewById(R.id.linear_scan).performClick();
        scan(login, "J1^^judge1^^张评委");
        assertEquals(MainActivity.class, next(login).getClass());
        assertEquals("judge1", ((TextView) login.findViewById(R.id.et_account)).getText().toString());
        assertEquals("J1", ((GlobalSetting) app).getLoginInfo().U_ID);
    }

    @Test
    public void legacyQrFormAndUidExtraLogIn() throws Exception {
        cameraReady();
        LoginActivity login = startToLogin();
        login.findViewById(R.id.linear_scan).performClick();
        scan(login, "J1^^judge1");
        waitFor(() -> "请扫描正确二维码".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        login.lastClickTime -= 1000; // the next tap comes a second later
        login.findViewById(R.id.linear_scan).performClick();
        scan(login, "J1\u0001judge1\u0001张评委");
        assertEquals(MainActivity.class, next(login).getClass());

        // As the anytime home screen opens it when an exam begins.
        LoginActivity fromExamBegin = start(new Intent(app, LoginActivity.class).putExtra("U_ID", "A1"));
        assertEquals(HandOsceMainActivity.class.getName(),
                waitForStarted(fromExamBegin).getComponent().getClassName());
    }

    // ---- demo ----

    @Test
    public void demoOpensBuiltInSheetWithoutServer() {
        LoginActivity login = startToLogin();
        server.stop();
        Activity next = login(login, "DEMO", "");
        assertEquals(ScoreActivity.class, next.getClass());
        assertEquals("急救-CRP评分标准", ((TextView) next.findViewById(R.id.textView3)).getText().toString());
        assertEquals(8, ((ExpandableListView) next.findViewById(R.id.expandablelistview)).getExpandableListAdapter().getGroupCount());
        assertEquals("暂存", ((TextView) next.findViewById(R.id.savebutton)).getText().toString());
    }

    // ---- web login ----

    @Test
    public void webLoginOpensBrowser() {
        LoginActivity login = startToLogin();
        click(login, R.id.webLoginView);
        Intent browse = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        String url = browse.getData().toString();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port() + "/zzbk/index.html#/pages/login/login?unitCode=" + UNIT + "&rand="));
        assertTrue(url, url.endsWith("&isMobile=1"));
    }

    // ---- update check ----

    static AlertDialog awaitDialog(String title) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void olderVersionIsForcedToUpdateFromServer() throws Exception {
        serveAppVersion("2.0-2.1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = startToLogin();
        ((TextView) login.findViewById(R.id.et_account)).setText("judge1");
        ((TextView) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.edit_login).performClick();
        AlertDialog dialog = awaitDialog("版本升级");
        assertEquals("发现新版本！请及时更新", String.valueOf(shadowOf(dialog).getMessage()));
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's file is downloaded, then refused: it is not signed like the installed app.
        waitFor(() -> "更新失败，下载链接错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(login.downloadedApk);
        assertFalse(login.downloadedApk.exists());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void currentOrOptionalVersionLetsLoginGoOn() throws Exception {
        LoginActivity login = startToLogin();
        click(login, R.id.tv_bottom_right);
        waitFor(() -> "请检查网络是否连接".equals(ShadowToast.getTextOfLatestToast()));

        serveAppVersion("1.0-1.0");
        click(login, R.id.tv_bottom_right);
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), loginIntent(login, "judge1", "123456").getComponent().getClassName());

        serveAppVersion("1.0-1.1");
        click(login, R.id.tv_bottom_right);
        assertTrue(shadowOf(awaitDialog("版本升级")).isCancelable());
        assertEquals(MainActivity.class.getName(), loginIntent(login, "judge1", "123456").getComponent().getClassName());
    }
}
