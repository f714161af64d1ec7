package com.velmelix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeza.model.ExamStudentInfo;
import com.velmelix.ExamStation.ListExamActivity;
import com.velmelix.ExamStation.NewMainActivity;
import com.velmelix.ExamStation.PictureActivity;
import com.velmelix.ExamStation.SignInActivity;
import com.velmelix.webview.tools.SwitchDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import app.scoring.MessageDialog;
import stubs.server.ExamServer;

/**
 * From the app's start: the tablet switched to a station display, the door display, the sign-in
 * terminal, settings and log out, an expired session.
 */
public class StationSettingsJobsTest extends AppTestBase {
    @After
    public void forgetStation() {
        // stationInfo is static and outlives the activity. Without clearing it, a later test that
        // waits for it to become non-null, as job28_roomWithoutExamShowsNoExam does, could pass on
        // the previous test's value.
        NewMainActivity.stationInfo = null;
    }

    // ---- the tablet becomes a station display ----

    @Test
    public void job27_switchDialogStoresTheRoomAndEachStartOpensTheDisplay() {
        LoginActivity login = startToLogin();
        click(login, R.id.click_layout);
        SwitchDialog dialog = next(login);
        // The room names come from the server, so the test waits for all seven before checking
        // entries by index.
        waitFor(() -> dialog.roomNames.size() == 7);
        assertEquals("第三考室(有考试)", dialog.roomNames.get(2));
        assertEquals("示教室(没有考试)", dialog.roomNames.get(5));
        // Refresh queries the unit code again; refreshEnabled comes back once the answer is in,
        // and the button's background then tells success (re_success) from failure (re_error).
        click(dialog, R.id.iv_refreshbtn);
        waitFor(() -> dialog.refreshEnabled);
        assertEquals(R.drawable.re_success, shadowOf(dialog.refreshButton.getBackground()).getCreatedFromResId());

        // Index 2 is the room whose id, R3, is stored below; idle lets the selection be handled
        // before the button reads it.
        dialog.roomSpinner.setSelection(2);
        idle();
        click(dialog, R.id.btn_normalexam);
        assertEquals(NewMainActivity.class, next(dialog).getClass());
        SharedPreferences prefs = userInfo();
        assertEquals("第三考室(有考试)", prefs.getString("roomname", ""));
        assertEquals("R3", prefs.getString("roomId", ""));
        assertEquals(UNIT, prefs.getString("companyName", ""));
        // A "1" in scoreOrExamStation makes the next start open the station display instead of the
        // login form; the exit icon sets it back to "0", as the last assertion checks.
        assertEquals("1", prefs.getString("scoreOrExamStation", ""));

        // The next start of the app opens the display again; its exit goes back to the login.
        NewMainActivity display = next(startToLogin());
        click(display, R.id.home_flash_icon);
        assertEquals(LoginActivity.class, next(display).getClass());
        assertEquals("0", prefs.getString("scoreOrExamStation", ""));
    }

    @Test
    public void job27_unknownUnitCodeIsRefused() {
        LoginActivity login = startToLogin();
        click(login, R.id.click_layout);
        SwitchDialog dialog = next(login);
        waitFor(() -> dialog.roomNames.size() == 7);
        // A unit code the stub does not know replaces the filled-in one before refresh, so the
        // same button now ends on re_error with the server's alert.
        dialog.companyNameInput.setText("unit99");
        click(dialog, R.id.iv_refreshbtn);
        waitFor(() -> dialog.refreshEnabled);
        assertEquals(R.drawable.re_error, shadowOf(dialog.refreshButton.getBackground()).getCreatedFromResId());
        assertEquals("单位编码不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // ---- the door display ----

    @Test
    public void job28_responseStationShowsTheNextCandidateAndAnnouncesTheCall() throws Exception {
        // openDisplay with examVersion "0" yields a NewMainActivity; openList stores "2" and
        // yields the list terminal instead.
        NewMainActivity display = openDisplay("第三考室(有考试)", "0");
        waitFor(() -> "李明".equals(text(display, R.id.candidate_text)));
        assertEquals("单站心肺复苏  (第三考室)", text(display, R.id.second_status_text));
        assertEquals("房间号：第三考室", text(display, R.id.score_text4));
        assertEquals("急救医学", text(display, R.id.curriculum_text));

        // The judge presses "call" (CallWrite); the display's poll (CallRead) sees it.
        assertEquals("1", post("/AppDataInterface/ExamInfoShow.aspx/CallWrite", "E_ID=E3&ES_ID=ES3&UnitCode=" + UNIT));
        waitFor(() -> "请进入考站".equals(text(display, R.id.alert_text)));
        // Speech is checked through the shadow's spoken-text list, where the call appears as one
        // utterance repeating the sentence twice.
        waitFor(() -> shadowOf(display.speech).getSpokenTextList().contains("李明考生请进入考站。李明考生请进入考站。"));
    }

    @Test
    public void job28_displayJoinsTheStationSocketAndFollowsTheJudge() throws Exception {
        NewMainActivity display = openDisplay("第三考室(有考试)", "0");
        // Both the static connection and its writer must exist before the judge connects, or the
        // display could not yet receive relayed commands.
        waitFor(() -> NewMainActivity.examConnection != null && NewMainActivity.examConnection.writer != null);
        // The display names itself ("Identity", ClientType 2) one second after connecting.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        try (Socket judge = new Socket("127.0.0.1", server.socketPort())) {
            OutputStream out = judge.getOutputStream();
            // The judge identifies with the same ExamId and ExamStationId as the display but
            // ClientType "1", so the server treats it as the other end of that station.
            out.write("Identity {\"ExamId\":\"E3\",\"ExamStationId\":\"ES3\",\"ClientType\":\"1\"}\r\n".getBytes(StandardCharsets.UTF_8));
            // The server relays the judge's command to the display of the same station as "Refresh".
            long deadline = System.currentTimeMillis() + 10000;
            while (!shadowOf(display.speech).getSpokenTextList().contains("李明考生请进入考站。李明考生请进入考站。")) {
                assertTrue("no Refresh reached the display", System.currentTimeMillis() < deadline);
                out.write("Examination\r\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
                for (int i = 0; i < 10; i++) {
                    Thread.sleep(50);
                    idle();
                }
            }
        }
    }

    @Test
    public void job28_plannedStationCountsDownAndSendsTheCandidatePhoto() throws Exception {
        NewMainActivity display = openDisplay("第一考室(有考试)", "0");
        // The ring first has to reach state 2; running the main looper for its alarmMillis then
        // brings it to 0.
        waitFor(() -> display.circleTime.state == 2);
        assertEquals("共12分钟", display.circleTime.subtitle);
        assertEquals("陈静", text(display, R.id.candidate_text));
        // baseTime holds the milliseconds left; it is positive and at most ten minutes while the
        // subtitle shows the 12-minute total.
        assertTrue(display.baseTime > 0 && display.baseTime <= 10 * 60000);
        // The ring counts the time left down on its own and stops at zero.
        ShadowLooper.idleMainLooper(display.circleTime.alarmMillis, TimeUnit.MILLISECONDS);
        assertEquals(0, display.circleTime.state);
        // On a device the window is shown and the chronometers tick; Robolectric leaves it hidden.
        display.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        long left = display.baseTime;
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Example: with 300000 ms left, three seconds later baseTime is 297000 and the clock reads
        // 04分57秒, since 297000/60000 = 4 and 297000/1000 % 60 = 57.
        assertEquals(left - 3000, display.baseTime);
        assertEquals(String.format("%02d分%02d秒", (left - 3000) / 60000, (left - 3000) / 1000 % 60), text(display, R.id.clock_text));

        // A photo of the next candidate: the camera screen, then the upload.
        cameraSees(whiteFrame());
        click(display, R.id.photo_image_view2);
        // Robolectric only records the started activity. The test starts PictureActivity itself
        // from that intent and feeds its result back with receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(display).getNextStartedActivityForResult();
        assertEquals(PictureActivity.class.getName(), request.intent.getComponent().getClassName());
        PictureActivity camera = start(request.intent);
        click(camera, R.id.take_photo);
        shadowOf(display).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // get returns 0 on any error or empty body, so this waits until the stub serves a
        // non-empty photo for S2, the same id as in the QR code of 陈静 in job29.
        waitFor(() -> get("/AppDataInterface/HandScore.aspx/SearchStudentPhotoFromUserPhoto?U_ID=S2") > 0);
    }

    @Test
    public void job28_roomWithoutExamShowsNoExam() {
        NewMainActivity display = openDisplay("示教室(没有考试)", "0");
        waitFor(() -> NewMainActivity.stationInfo != null);
        // For a room without an exam the station info arrives with result "0", and the display
        // shows the no-exam text and the room name.
        assertEquals("0", NewMainActivity.stationInfo.result);
        assertEquals("无考试", text(display, R.id.message_text));
        assertEquals("示教室", text(display, R.id.exam_type_text));
    }

    // ---- the sign-in terminal ----

    @Test
    public void job29_listTerminalSignsInScannedAndTypedCandidates() throws Exception {
        ListExamActivity list = openList("第一考室(有考试)", "R1");
        ListView students = list.findViewById(R.id.student_list_view);
        // Both the three rows and the title are awaited in one condition, so neither assertion
        // below runs before its data has loaded.
        waitFor(() -> students.getAdapter().getCount() == 3 && "心肺复苏站  (第一考室)".equals(text(list, R.id.exam_title_view)));
        assertEquals("0", student(students, 0).hasSign);

        // The QR payload is five fields joined by ^^, starting with the student id, the exam
        // number and the name and ending with the unit code.
        cameraSees(qrCode("S1^^2021001^^李明^^1^^" + UNIT));
        click(list, R.id.scan_entry_layout);
        scan(list);
        assertEquals("李明", text(list, R.id.name_text_view));
        // Confirming the scanned candidate sends the sign-in; on success the toast appears, row 0
        // turns to "1" and the name field returns to its placeholder.
        click(list, R.id.sign_error_text);
        waitFor(() -> "核对成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "1".equals(student(students, 0).hasSign));
        assertEquals("考生姓名", text(list, R.id.name_text_view));

        click(list, R.id.class_text_view);
        // The typed-number path opens ScanError. After it finishes, its result is handed back to
        // the list by hand, because Robolectric does not deliver results between activities
        // itself.
        ScanError typed = next(list);
        ((TextView) typed.findViewById(R.id.codeid)).setText("2021002");
        click(typed, R.id.ok_id_button);
        waitFor(typed::isFinishing);
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(typed).getResultCode(),
                shadowOf(typed).getResultIntent());
        assertEquals("陈静", text(list, R.id.name_text_view));
        click(list, R.id.sign_error_text);
        // Row 1 is 陈静, whose number 2021002 was typed above.
        waitFor(() -> "1".equals(student(students, 1).hasSign));
    }

    @Test
    public void job29_unknownCandidatesGetTheServersMessage() throws Exception {
        ListExamActivity list = openList("第一考室(有考试)", "R1");
        waitFor(() -> "心肺复苏站  (第一考室)".equals(text(list, R.id.exam_title_view)));
        // Typed: a number the system does not know.
        click(list, R.id.class_text_view);
        ScanError typed = next(list);
        ((TextView) typed.findViewById(R.id.codeid)).setText("2021009");
        click(typed, R.id.ok_id_button);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // alertText uses String.valueOf on the shadow's message, so a dialog without a message
        // compares as "null" instead of throwing.
        assertEquals("当前系统无此考生", alertText(ShadowAlertDialog.getLatestAlertDialog()));
        // Scanned: a student of another room.
        cameraSees(qrCode("S6^^2022201^^林小雨^^1^^" + UNIT));
        click(list, R.id.scan_entry_layout);
        scan(list);
        click(list, R.id.sign_error_text);
        // The message is part of the wait condition because the latest alert may still be the
        // earlier one until the server's reply arrives.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "该考生不在本考场考试".equals(alertText(ShadowAlertDialog.getLatestAlertDialog())));
    }

    @Test
    public void job29_signInScreenScansOrTypesTheCandidate() throws Exception {
        NewMainActivity display = openDisplay("第一考室(有考试)", "0");
        waitFor(() -> "陈静".equals(text(display, R.id.candidate_text)));
        // roomId is set to R1 only after the display is open and before the sign-in screen starts,
        // so that screen sees the room the display shows.
        userInfo().edit().putString("roomId", "R1").commit();
        click(display, R.id.sign_error_text);
        SignInActivity signIn = next(display);
        assertEquals("心肺复苏站  (第一考室)", text(signIn, R.id.room_name));

        // The scan round trip: the capture screen decodes the camera's QR code, the sign-in follows.
        cameraSees(qrCode("S2^^2021002^^陈静^^1^^" + UNIT));
        click(signIn, R.id.btn_scan);
        scan(signIn);
        // A successful scan opens a MessageDialog with the candidate's name as title and the exam
        // number as content.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        MessageDialog signed = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("陈静", signed.title);
        assertEquals("2021002", signed.content);

        // Typed: an unknown number gets the server's message.
        click(signIn, R.id.tv_error);
        ScanError typed = next(signIn);
        ((TextView) typed.findViewById(R.id.codeid)).setText("2022201");
        click(typed, R.id.ok_id_button);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("该考生不在本考场考试", alertText(ShadowAlertDialog.getLatestAlertDialog()));
    }

    // ---- settings and log out ----

    @Test
    public void job30_settingsAreStoredAndTheScoringListReadsThem() {
        Activity main = login(startToLogin(), "judge1", "123456");
        click(main, R.id.main_settings);
        SettingActivity settings = next(main);

        click(settings, R.id.two_string_set_1);
        // The button speaks the current hint text: first the default, then whatever was typed into
        // student_hint_input.
        assertEquals("考试时间到，请考生停止操作", shadowOf(settings.textToSpeech).getLastSpokenText());
        ((TextView) settings.findViewById(R.id.student_hint_input)).setText("请考生停止操作并离开考站");
        click(settings, R.id.two_string_set_1);
        assertEquals("请考生停止操作并离开考站", shadowOf(settings.textToSpeech).getLastSpokenText());
        ((TextView) settings.findViewById(R.id.progress_step_input)).setText("1");
        // Clicking the name-check row switches the option that is stored as "false" below.
        click(settings, R.id.name_check_layout);
        // A cleared voice time is refused; the screen stays.
        ((TextView) settings.findViewById(R.id.time_remaining_input)).setText("");
        click(settings, R.id.save_button_layout);
        assertEquals("倒计时不能为空。", alertText(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(settings.isFinishing());
        click(settings, R.id.confirm_button);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确认修改参数？", alertText(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        SharedPreferences prefs = userInfo();
        assertEquals("请考生停止操作并离开考站", prefs.getString("studentHint", ""));
        // The typed "1" is stored as "1.0", so the value is turned into a number before it is
        // saved as a string.
        assertEquals("1.0", prefs.getString("progressStep", ""));
        assertEquals("false", prefs.getString("nameCheck", ""));
        // The list the settings return to hides the names.
        Activity list = next(settings);
        assertEquals(MainActivity.class, list.getClass());
        ListView rows = list.findViewById(R.id.main_student_list);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        // getView with a null convertView builds a fresh row, so its visibility reflects the
        // stored nameCheck of "false".
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(View.GONE, row.findViewById(R.id.item_name).getVisibility());
    }

    @Test
    public void job30_aboutCancellationAndLogout() {
        Activity main = login(startToLogin(), "judge1", "123456");
        click(main, R.id.main_settings);
        SettingActivity settings = next(main);
        click(settings, R.id.about_layout);
        Activity about = next(settings);
        assertEquals(AboutActivity.class, about.getClass());
        click(about, R.id.btn_topclose);
        assertTrue(about.isFinishing());
        click(settings, R.id.cancellation_layout);
        Activity cancellation = next(settings);
        assertEquals(CancellationActivity.class, cancellation.getClass());

        click(settings, R.id.logout_layout);
        Intent toLogin = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK makes the login screen start in a cleared task with
        // nothing behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, toLogin.getFlags());
        // The local "stopSocket" broadcast closes the scoring list.
        assertTrue(main.isFinishing());
    }

    @Test
    public void job30_logoutOfAResponseExamStopsTheSocket() {
        Activity response = login(startToLogin(), "resp1", "123456");
        assertEquals(ResponseActivity.class, response.getClass());
        click(response, R.id.settings_panel);
        SettingActivity settings = next(response);
        click(settings, R.id.logout_layout);
        boolean stopSocket = false;
        // Every broadcast the application sent is scanned; |= keeps the flag true once a matching
        // action with the stopSocket extra is found.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            stopSocket |= "com.upload.BroadcastReceiver".equals(sent.getAction()) && "stopSocket".equals(sent.getStringExtra("stopSocket"));
        }
        assertTrue("no stopSocket broadcast", stopSocket);
    }

    // ---- session expiry ----

    @Test
    public void job31_tokenTheServerNoLongerKnowsReturnsToLogin() throws Exception {
        Activity main = login(startToLogin(), "judge1", "123456");
        // The server restarts: the token of this login is gone.
        server.stop();
        server = ExamServer.start(0, Paths.get("stubs/server/seed.json"));
        userInfo().edit().putString("ipconfig", "127.0.0.1:" + server.port()).commit();
        click(main, R.id.main_settings);
        SettingActivity settings = next(main);
        ((TextView) settings.findViewById(R.id.progress_step_input)).setText("1");
        click(settings, R.id.confirm_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity list = next(settings);
        // The scoring list's first request with the old token gets the expiry alert, and its
        // positive button leads back to the login screen.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "用户登录已过期，请重新登录".equals(alertText(ShadowAlertDialog.getLatestAlertDialog())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class, next(list).getClass());
    }

    // ---- helpers ----

    private SharedPreferences userInfo() {
        // These are the same preferences the app reads, so tests can seed modes before a start and
        // check what screens stored.
        return app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView; any other view makes the cast throw.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String alertText(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static ExamStudentInfo.Stu student(ListView list, int position) {
        // The list adapters here hold ExamStudentInfo.Stu items, whose hasSign field shows the
        // sign-in state.
        return (ExamStudentInfo.Stu) list.getAdapter().getItem(position);
    }

    /** The display as the app opens it at start while the room chosen in SwitchDialog is stored. */
    private NewMainActivity openDisplay(String room, String examVersion) {
        // commit finishes the write before the app is started and reads these keys.
        userInfo().edit().putString("roomname", room).putString("scoreOrExamStation", "1").putString("examVersion", examVersion).commit();
        return next(startToLogin());
    }

    private ListExamActivity openList(String room, String roomId) {
        // examVersion "2" with a roomId makes the start open ListExamActivity, which loads that
        // room's candidates.
        userInfo().edit().putString("roomname", room).putString("roomId", roomId).putString("scoreOrExamStation", "1")
                .putString("examVersion", "2").commit();
        return next(startToLogin());
    }

    /** A request as another device (the judge's tablet) sends it; the "result" it answers. */
    private String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        // Writing a body with setDoOutput(true) makes HttpURLConnection send a POST; the form is
        // URL-encoded text.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            // The reply must be a JSON object with a "result" member; anything else makes the
            // parse throw and fails the test.
            return com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("result").getAsString();
        }
    }

    /** The length of what the server serves at the path (0 when nothing). */
    private int get(String path) {
        try {
            // Any failure, including an error status raised by getInputStream, is turned into 0,
            // which waitFor simply polls again.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes().length;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    private static BufferedImage whiteFrame() {
        // TYPE_INT_RGB with 0xFFFFFF on every pixel gives a uniformly white image.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        return image;
    }

    /** The capture screen the activity started for a result: the preview starts, the code is decoded and returned. */
    private void scan(Activity from) {
        // The capture screen is run by the test itself from the intent the caller started for a
        // result.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no scan started", request);
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        CaptureActivity capture = start(request.intent);
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        // The fake surface holder does not call its callbacks on its own, so surfaceCreated is
        // called here to start the preview and decoding.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        waitFor(capture::isFinishing);
        // A started media player shows the decode was confirmed with its beep before the screen
        // finished.
        assertEquals("beep", ShadowMediaPlayer.State.STARTED, shadowOf(capture.mediaPlayer).getState());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The decoded result goes back to the caller, and idle runs its handling before the test
        // continues.
        shadowOf(from).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idle();
    }
}
