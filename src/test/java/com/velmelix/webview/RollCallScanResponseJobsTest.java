package com.velmelix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tormeza.model.MarkSheet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.scoring.ScoreSelectDialog;
import app.scoring.SignatureDialog;
import camera.CameraManager;

/**
 * From the login: the roll-call list (judge1, E1), scan to score (scan1, E2 with a
 * question per student; resp1 in scan mode for the photo check and the queue buttons) and the
 * response stations (resp1 single E3, multi1 multi E4 with questions, guide1 multi E6 with the
 * guide screen). The upload service the app starts is run here, so the server clock and the
 * station socket are up; a plain socket client of the test stands at the station as a second
 * client. The capture screen decodes a QR code image through the stand-in camera.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RollCallScanResponseJobsTest extends AppTestBase {

    // ---- the roll-call list ----

    @Test
    public void rollCallListScoresMarksAbsentAndShowsTheStatus() {
        MainActivity main = (MainActivity) login(startToLogin(), "judge1", "123456");
        runUploadService();
        waitFor(() -> global().getLatestTime() != null);
        ListView list = main.findViewById(R.id.main_student_list);
        assertEquals("李明", text(row(list, 0), R.id.item_name));
        assertEquals("未考", text(row(list, 0), R.id.item_status));
        assertEquals("共3人，未评分3人", ((TextView) main.findViewById(R.id.main_student_count)).getText().toString());

        // S1's exam is running: 评分 opens the scoring screen for S1 at once.
        row(list, 0).findViewById(R.id.action_button).performClick();
        Intent scoring = shadowOf(main).getNextStartedActivity();
        assertEquals(ScoreActivity.class.getName(), scoring.getComponent().getClassName());
        assertEquals(RangePosition.In.ordinal(), scoring.getBundleExtra("bundle").getInt("studentTimeState"));
        ScoreActivity score = start(scoring);
        assertEquals("李明", text(score, R.id.textView5));
        assertEquals("(2021001)", text(score, R.id.numberText));
        score.finish();

        // S2 marked absent: the server records it and the row says 缺考.
        row(list, 1).findViewById(R.id.view_button).performClick();
        waitFor(() -> "缺考".equals(text(row(list, 1), R.id.item_status)));
        assertEquals("0", post("/AppDataInterface/HandScore.aspx/SearchStudentScore", "E_ID", "E1", "ES_ID", "ES1", "Room_ID", "R1",
                "U_ID", "J1", "Student_U_ID", "S2", "token", token()).get("result").getAsString());

        // A score for S1 reaches the server; back on the list (as the scoring screen returns) the row shows it.
        assertEquals("1", post("/AppDataInterface/HandScore.aspx/AddScoreInfo", "E_ID", "E1", "ES_ID", "ES1", "Room_ID", "R1",
                "Student_ID", "S1", "Rater_ID", "J1", "SI_Score", "8.50", "MS_ID", "MS1", "EU_ID", "EU1", "SI_Items", "[]",
                "token", token()).get("result").getAsString());
        MainActivity again = start(new Intent(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        ListView list2 = again.findViewById(R.id.main_student_list);
        waitFor(() -> "已考".equals(text(row(list2, 0), R.id.item_status)));
        assertEquals("8.50", text(row(list2, 0), R.id.item_score));
        assertEquals("查看", text(row(list2, 0), R.id.action_button));
        assertEquals("缺考", text(row(list2, 1), R.id.item_status));
        assertEquals("共3人，未评分1人", ((TextView) again.findViewById(R.id.main_student_count)).getText().toString());
        // A scored row opens the record view instead of the scoring screen.
        row(list2, 0).findViewById(R.id.action_button).performClick();
        assertEquals(ScoreViewSeeNew2Activity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rollCallKeepsToTheTimePlanBeforeAStudentsStart() {
        MainActivity main = (MainActivity) login(startToLogin(), "judge1", "123456");
        runUploadService();
        waitFor(() -> global().getLatestTime() != null);
        ListView list = main.findViewById(R.id.main_student_list);
        SharedPreferences prefs = app.getSharedPreferences("user_info", Context.MODE_PRIVATE);

        // Plan "0" (strict): S3 starts in 20 minutes, so neither scoring nor absence is allowed.
        prefs.edit().putString("timePlan", "0").commit();
        row(list, 2).findViewById(R.id.action_button).performClick();
        assertEquals("该考生考试时间未到，不能提前评分", dialogMessage());
        row(list, 2).findViewById(R.id.view_button).performClick();
        assertEquals("该考生考试时间未到，不能缺考", dialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Plan "1" (default): the judge is asked, and on 确认 the screen opens in the "before" state.
        prefs.edit().putString("timePlan", "1").commit();
        row(list, 2).findViewById(R.id.action_button).performClick();
        assertEquals("当前学生还没有开始考试，请确认是否继续评分？", dialogMessage());
        confirmDialog();
        Intent scoring = shadowOf(main).getNextStartedActivity();
        assertEquals(ScoreActivity.class.getName(), scoring.getComponent().getClassName());
        assertEquals(RangePosition.Before.ordinal(), scoring.getBundleExtra("bundle").getInt("studentTimeState"));
        assertEquals("S3", global().token);
        assertEquals("3", post("/AppDataInterface/HandScore.aspx/SearchStudentInfo", "E_ID", "E1", "ES_ID", "ES1", "U_ID", "J1",
                "token", token()).getAsJsonArray("student_list").get(2).getAsJsonObject().get("student_state").getAsString());
    }

    @Test
    public void absentAfterTheLoginExpiredSendsTheJudgeToLogin() {
        MainActivity main = (MainActivity) login(startToLogin(), "judge1", "123456");
        ListView list = main.findViewById(R.id.main_student_list);
        global().getLoginInfo().token = "expired";
        row(list, 1).findViewById(R.id.view_button).performClick();
        waitForDialog("用户登录已过期，请重新登录");
        assertEquals("未考", text(row(list, 1), R.id.item_status));
        confirmDialog();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    // ---- scan to score ----

    @Test
    public void scannedStudentIsBoundGetsAQuestionAndIsScored() {
        ScanScoreActivity scan = (ScanScoreActivity) login(startToLogin(), "scan1", "123456");
        runUploadService();
        waitFor(() -> scan.unscoredCount == 2);
        assertEquals("第 1 位考生", text(scan, 2131230803));

        cameraSees(qrCode("S1^^2021001^^李明^^6"));
        scan.scanImage.performClick();
        scanQr(scan);
        // Bound on the server in the first virtual slot; the station's questions are offered.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ScoreSelectDialog);
        assertEquals("S1", roster("E2", "ES2", "J3").get(0).getAsJsonObject().get("U_ID").getAsString());
        ScoreSelectDialog questions = (ScoreSelectDialog) ShadowDialog.getLatestDialog();
        assertEquals("李明(2021001)等2人", questions.titleText.getText().toString());
        questions.scoreGrid.performItemClick(null, 1, 1);
        questions.confirmButton.performClick();
        Intent scoring = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScoreActivity.class.getName(), scoring.getComponent().getClassName());
        assertEquals("Q6", scoring.getStringExtra("Qu_ID"));
        assertEquals("2", scoring.getStringExtra("Qu_Code"));
        assertEquals("MS3", global().getUserName());
        assertEquals("S1", global().token);
        MarkSheet sheets = (MarkSheet) scoring.getSerializableExtra("infos");
        assertEquals(2, sheets.mark_sheet_list.size());
    }

    @Test
    public void typedStudentNumbersAndWrongCodesGetTheAppsAnswer() {
        ScanScoreActivity scan = (ScanScoreActivity) login(startToLogin(), "scan1", "123456");
        runUploadService();
        waitFor(() -> scan.unscoredCount == 2);
        // A QR code of someone who is not a student is refused before any request.
        cameraSees(qrCode("J1^^judge1^^张评委^^2"));
        scan.scanImage.performClick();
        scanQr(scan);
        assertEquals("当前用户角色不是考生", ShadowToast.getTextOfLatestToast());
        assertEquals("V1", roster("E2", "ES2", "J3").get(0).getAsJsonObject().get("U_ID").getAsString());

        // Typing by hand: 扫码异常 opens the entry screen.
        scan.findViewById(R.id.errorView).performClick();
        ScanError entry = start(shadowOf(scan).getNextStartedActivity());
        waitFor(() -> ScanError.currentMarkSheet != null);
        entry.codeInput.setText("S9");
        entry.confirmButton.performClick();
        waitFor(() -> "这是一个无效的考试码".equals(ShadowToast.getTextOfLatestToast()));

        entry.codeInput.setText("S2");
        entry.confirmButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ScoreSelectDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("S2", roster("E2", "ES2", "J3").get(0).getAsJsonObject().get("U_ID").getAsString());
        ScoreSelectDialog questions = (ScoreSelectDialog) ShadowDialog.getLatestDialog();
        questions.scoreGrid.performItemClick(null, 0, 0);
        questions.confirmButton.performClick();
        Intent scoring = shadowOf(entry).getNextStartedActivity();
        assertEquals(ScoreActivity.class.getName(), scoring.getComponent().getClassName());
        assertEquals("Q5", scoring.getStringExtra("Qu_ID"));
        assertEquals("S2", global().token);
    }

    @Test
    public void fractionalScoringMinutesOpenTheScoringScreenOfAScannedStudent() {
        // The scan-mode response station (ER1, E_Type 3) has a virtual queue: a scanned student is scored at once.
        ScanScoreActivity scan = (ScanScoreActivity) login(startToLogin(), "scanresp1", "123456");
        // The server may give the scoring time in fractional minutes (1.5 = 90 s); the scoring screen takes it.
        global().getLoginInfo().Score_Time_Num = "1.5";
        runUploadService();
        waitFor(() -> scan.unscoredCount == 2 && ScanScoreActivity.currentMarkSheet != null);
        cameraSees(qrCode("S4^^2021101^^黄磊^^6"));
        scan.scanImage.performClick();
        scanQr(scan);
        Intent scoring = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScoreActivity.class.getName(), scoring.getComponent().getClassName());
        // The 15-minute slot less the 1.5 scoring minutes, then the scoring minutes.
        assertEquals(810000, scoring.getBundleExtra("bundle").getLong("examElapseTime"));
        assertEquals(90000, scoring.getBundleExtra("bundle").getLong("scoreElapseTime"));
    }

    @Test
    public void eachScannedStudentAtAnAllQuestionsStationGetsTheQuestionsOnce() {
        // The judge chose scan mode; ques1's station (E_Type 1, UseQuesType 3) gives each student both questions.
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("modelValueStr_Scan", "1").commit();
        ScanScoreActivity scan = (ScanScoreActivity) login(startToLogin(), "ques1", "123456");
        runUploadService();
        waitFor(() -> scan.unscoredCount == 2 && global().getLatestTime() != null && ScanScoreActivity.currentMarkSheet != null);
        cameraSees(qrCode("S1^^2021001^^李明^^6"));
        scan.scanImage.performClick();
        scanQr(scan);
        Intent first = nextIntent(scan);
        assertEquals(OsceNowScoresPreviousNextActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("1,2", first.getStringExtra("Qu_Code"));
        assertEquals("Q3,Q4", first.getStringExtra("Qu_ID"));

        // The next student (S2's slot starts 10 minutes later, so the judge confirms): the same two questions again.
        cameraSees(qrCode("S2^^2021002^^陈静^^6"));
        scan.scanImage.performClick();
        scanQr(scan);
        waitForDialog("当前学生还没有开始考试，请确认是否继续评分？");
        confirmDialog();
        Intent second = nextIntent(scan);
        assertEquals("S2", global().token);
        assertEquals("1,2", second.getStringExtra("Qu_Code"));
        assertEquals("Q3,Q4", second.getStringExtra("Qu_ID"));
    }

    @Test
    public void aLoginWithoutIsMainOpensTheScanScreen() {
        login(startToLogin(), "resp1", "123456");
        // The login info may come without IsMain.
        global().getLoginInfo().IsMain = null;
        runUploadService();
        // The settings screen's confirm in scan mode opens the scan screen with this intent.
        ScanScoreActivity scan = start(new Intent(app, ScanScoreActivity.class));
        waitFor(() -> scan.unscoredCount == 3);
        assertFalse(scan.isFinishing());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.upload_main).getVisibility());
    }

    @Test
    public void photoCompareReplacesThePlannedStudentAndSkipAndAbsentReachTheStation() throws Exception {
        login(startToLogin(), "resp1", "123456");
        // The server may give the scoring time in fractional minutes (1.5 = 90 s); the scoring screen takes it.
        global().getLoginInfo().Score_Time_Num = "1.5";
        runUploadService();
        Peer peer = new Peer(server.socketPort(), "E3", "ES3");
        socketUp();
        // The settings screen's confirm in scan mode opens the scan screen with this intent.
        ScanScoreActivity scan = start(new Intent(app, ScanScoreActivity.class));
        waitFor(() -> scan.unscoredCount == 3 && "S1".equals(scan.studentId));

        // S2 turns up instead of the planned S1: both are shown side by side with their photos.
        cameraSees(qrCode("S2^^2021002^^陈静^^6"));
        scan.scanImage.performClick();
        scanQr(scan);
        scanToCompare compare = start(shadowOf(scan).getNextStartedActivity());
        // The scoring window the scan screen passes on: the 8-minute slot less the 1.5 scoring minutes.
        assertEquals(390000, compare.getIntent().getLongExtra("examTime", 0));
        assertEquals("李明", text(compare, R.id.tv_studentName));
        assertEquals("陈静", text(compare, R.id.tv_scan_studentName));
        compare.findViewById(R.id.bt_start).performClick();
        waitForDialog("当前考生非计划考生，是否使用当前考生替换待考考生？");
        confirmDialog();
        assertEquals(ScoreActivity.class.getName(), shadowOf(compare).getNextStartedActivity().getComponent().getClassName());
        peer.await("Refresh", "StudentBeginReplace", "{\"OldStudent_ID\":\"S1\",\"NewStudent_ID\":\"S2\"}");

        // Skip and absent go to the server through the upload service, then to the station's other clients.
        scan.skipButton.performClick();
        waitForDialog("是否跳过当前考生的考试，其排考顺序将放到队尾");
        confirmDialog();
        peer.await("Refresh", "StudentJump", "{\"Student_ID\":\"S1\"}");
        assertEquals("S1", roster("E3", "ES3", "J4").get(2).getAsJsonObject().get("U_ID").getAsString());
        scan.missButton.performClick();
        waitForDialog("注意，您即将设置当前考生为缺考");
        confirmDialog();
        peer.await("Refresh", "StudentMiss", "{\"Student_ID\":\"S1\"}");
        assertEquals("2", roster("E3", "ES3", "J4").get(2).getAsJsonObject().get("SE_Status").getAsString());
        peer.close();
    }

    // ---- the response station ----

    @Test
    public void responseStationCallsBeginsAndRelaysToTheStation() throws Exception {
        ResponseActivity station = (ResponseActivity) login(startToLogin(), "resp1", "123456");
        // The 20 s heartbeat task runs at once.
        waitFor(() -> ShadowLog.getLogsForTag("Heartbeat").stream().anyMatch(l -> l.msg.contains("\"result\":\"1\"")));
        runUploadService();
        Peer peer = new Peer(server.socketPort(), "E3", "ES3");
        socketUp();
        // The app's socket named itself and the server acknowledged it.
        waitFor(() -> ShadowLog.getLogsForTag("UploadService").stream()
                .anyMatch(l -> l.msg.contains("\"CommandType\":\"Received\",\"CommandName\":\"Identity\"")));
        waitFor(() -> "S1".equals(station.currentUserId));

        // 呼叫考生: the room display's call is written on the server.
        station.findViewById(2131230994).performClick();
        waitFor(() -> !post("/AppDataInterface/ExamInfoShow.aspx/CallRead", "E_ID", "E3", "ES_ID", "ES3").get("val").getAsString().isEmpty());

        // 开始考试: S1 begins on the server, the station's other clients hear of it, scoring opens for S1.
        station.findViewById(2131230943).performClick();
        assertEquals(ScoreActivity.class.getName(), nextIntent(station).getComponent().getClassName());
        assertEquals("S1", global().token);
        assertEquals("1", roster("E3", "ES3", "J4").get(0).getAsJsonObject().get("SE_Status").getAsString());
        peer.await("Refresh", "StudentBegin", "{\"Student_ID\":\"S1\"}");
        peer.close();
    }

    @Test
    public void guideStationAllocatesGoesBackAndFinishes() throws Exception {
        ResponseActivity station = (ResponseActivity) login(startToLogin(), "guide1", "123456");
        runUploadService();
        Peer peer = new Peer(server.socketPort(), "E6", "ES6");
        socketUp();
        // The station asks for its next student: one (AllocateCount 1) is allocated.
        waitFor(() -> "S1".equals(station.currentUserId));
        assertEquals(1, roster("E6", "ES6", "J8").size());

        // A guide station with a mark sheet assigned lists it on the student (the seed's has none);
        // guide-auto never downloads the sheets, so the begin must not check it against them.
        station.allStudents.get(0).put("MS_ID", "MS1");
        station.findViewById(2131230943).performClick();
        ResponseGuideActivity guide = next(station);
        assertEquals("1", roster("E6", "ES6", "J8").get(0).getAsJsonObject().get("SE_Status").getAsString());
        // 返回: the begin is undone on the server and the station list comes back.
        guide.findViewById(R.id.ll_back).performClick();
        waitForDialog("返回后再次进入将重新计时，是否确认返回。");
        confirmDialog();
        Intent back = nextIntent(guide);
        assertEquals("S1", back.getStringExtra("SocketUID"));
        assertEquals("0", roster("E6", "ES6", "J8").get(0).getAsJsonObject().get("SE_Status").getAsString());

        ResponseActivity again = start(back);
        waitFor(() -> "S1".equals(again.currentUserId));
        again.findViewById(2131230943).performClick();
        ResponseGuideActivity guide2 = next(again);
        // 结束考试: finished on the server, then relayed.
        guide2.findViewById(R.id.ll_finish).performClick();
        waitForDialog("确认结束当前考生考试");
        confirmDialog();
        assertEquals(ResponseActivity.class.getName(), nextIntent(guide2).getComponent().getClassName());
        waitFor(() -> "3".equals(roster("E6", "ES6", "J8").get(0).getAsJsonObject().get("SE_Status").getAsString()));
        peer.await("Refresh", "StudentFinish", "{\"Student_ID\":\"S1\"}");
        peer.close();
    }

    @Test
    public void aStudentSetNotArrivedIsNeitherCalledNorBegun() {
        ResponseActivity station = (ResponseActivity) login(startToLogin(), "guide1", "123456");
        waitFor(() -> "S1".equals(station.currentUserId));
        row(station.listViewStudents, 0).findViewById(R.id.layoutArrive).performClick();
        waitForDialog("是否要将考生李明设为未到？");
        confirmDialog();
        waitFor(() -> "4".equals(station.presenter.getItems().get(0).get("SE_Status")));
        String calls = post("/AppDataInterface/ExamInfoShow.aspx/CallRead", "E_ID", "E6", "ES_ID", "ES6").get("val").getAsString();

        station.findViewById(2131230994).performClick();
        assertEquals("请将考生设置为已到", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        station.findViewById(2131230943).performClick();
        assertEquals("请将考生设置为已到", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(station).getNextStartedActivity());
        assertEquals(calls, post("/AppDataInterface/ExamInfoShow.aspx/CallRead", "E_ID", "E6", "ES_ID", "ES6").get("val").getAsString());
        assertEquals("4", roster("E6", "ES6", "J8").get(0).getAsJsonObject().get("SE_Status").getAsString());
    }

    @Test
    public void aStudentTappedBeforeTheMarkSheetArrivesGetsTheLoadingToast() throws Exception {
        // The station opens while the server is out of reach, so its mark sheet download fails;
        // the student list then loads once the server is back.
        LoginActivity login = startToLogin();
        ((TextView) login.findViewById(R.id.et_account)).setText("resp1");
        ((TextView) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.edit_login).performClick();
        Intent open = nextIntent(login);
        SharedPreferences prefs = app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String ip = prefs.getString("ipconfig", null);
        prefs.edit().putString("ipconfig", "127.0.0.1:" + closedPort()).commit();
        ResponseActivity station = start(open);
        prefs.edit().putString("ipconfig", ip).commit();
        waitFor(() -> sheetReplies() == 1);
        waitFor(() -> "S1".equals(station.currentUserId));
        assertNull(station.markSheet);
        // S1 as a single scoring that ended leaves the row (SE_Status 3) while the server has no score yet (未考).
        station.presenter.getItems().get(0).put("SE_Status", "3");
        station.listViewStudents.performItemClick(row(station.listViewStudents, 0), 0, 0);
        assertEquals("评分表正在加载中,请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedMarkSheetReloadKeepsTheLoadedSheet() throws Exception {
        ResponseActivity station = (ResponseActivity) login(startToLogin(), "resp1", "123456");
        waitFor(() -> station.markSheet != null && "S1".equals(station.currentUserId));
        MarkSheet loaded = station.markSheet, loadedInApp = global().getMarkSheet();
        assertNotNull(loadedInApp);
        // The student's sheet no longer matches the loaded one, so 开始考试 asks for the sheet again,
        // and the server is out of reach.
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("ipconfig", "127.0.0.1:" + closedPort()).commit();
        station.allStudents.get(0).put("MS_ID", "MS9");
        station.findViewById(2131230943).performClick();
        assertEquals("评分表可能已经更换，请重新获取评分表。", dialogMessage());
        waitFor(() -> sheetReplies() == 2);
        assertSame(loaded, station.markSheet);
        assertSame(loadedInApp, global().getMarkSheet());
    }

    @Test
    public void aDestroyedStationStopsItsAllocateTimerAndItsDataReceiver() {
        ResponseActivity station = (ResponseActivity) login(startToLogin(), "resp1", "123456");
        waitFor(() -> "S1".equals(station.currentUserId));
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        assertTrue(broadcasts.sendBroadcast(new Intent("getNewStudentData")));
        Timer allocate = station.timer;
        started.get(started.size() - 1).pause().stop().destroy();
        assertFalse("the data receiver is still registered", broadcasts.sendBroadcast(new Intent("getNewStudentData")));
        assertThrows(IllegalStateException.class, () -> allocate.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000));
    }

    @Test
    public void beginAfterTheLoginExpiredSendsTheJudgeToLogin() {
        ResponseActivity station = (ResponseActivity) login(startToLogin(), "resp1", "123456");
        waitFor(() -> "S1".equals(station.currentUserId));
        String token = token();
        global().getLoginInfo().token = "expired";
        station.findViewById(2131230943).performClick();
        waitForDialog("用户登录已过期，请重新登录");
        confirmDialog();
        assertEquals(LoginActivity.class.getName(), nextIntent(station).getComponent().getClassName());
        global().getLoginInfo().token = token;
        assertEquals("0", roster("E3", "ES3", "J4").get(0).getAsJsonObject().get("SE_Status").getAsString());
    }

    @Test
    public void multiStationSetsArrivalsAndDrawsAQuestion() throws Exception {
        ResponseActivity station = (ResponseActivity) login(startToLogin(), "multi1", "123456");
        runUploadService();
        Peer peer = new Peer(server.socketPort(), "E4", "ES4");
        socketUp();
        waitFor(() -> station.dataManager.getItems().size() == 2);
        assertEquals(2, roster("E4", "ES4", "J6").size());

        // 设为未到 on S5, then 设为已到 again.
        row(station.listViewStudents, 1).findViewById(R.id.layoutArrive).performClick();
        waitForDialog("是否要将考生杨帆设为未到？");
        confirmDialog();
        waitFor(() -> "4".equals(roster("E4", "ES4", "J6").get(1).getAsJsonObject().get("SE_Status").getAsString()));
        waitFor(() -> "设为已到".equals(text(row(station.listViewStudents, 1), R.id.arrive)));
        row(station.listViewStudents, 1).findViewById(R.id.layoutArrive).performClick();
        waitForDialog("是否要将考生杨帆设为已到？");
        confirmDialog();
        waitFor(() -> "0".equals(roster("E4", "ES4", "J6").get(1).getAsJsonObject().get("SE_Status").getAsString()));

        // 开始考试: the judge draws the question first. (The 5 s list refresh may narrow the
        // allocated pair to its first student while the dialog is open, so only S4 is certain.)
        station.findViewById(2131230943).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ScoreSelectDialog);
        ScoreSelectDialog questions = (ScoreSelectDialog) ShadowDialog.getLatestDialog();
        assertEquals("黄磊(2021101)等2人", questions.titleText.getText().toString());
        questions.scoreGrid.performItemClick(null, 1, 1);
        questions.confirmButton.performClick();
        Intent scoring = nextIntent(station);
        assertEquals(ScoreForGroupNewActivity.class.getName(), scoring.getComponent().getClassName());
        assertEquals("Q2", scoring.getStringExtra("Qu_ID"));
        JsonObject s4 = roster("E4", "ES4", "J6").get(0).getAsJsonObject();
        assertEquals("1", s4.get("SE_Status").getAsString());
        assertEquals("Q2", s4.get("Qu_ID").getAsString());
        peer.await("Refresh", "StudentBegin", "S4");
        peer.close();
    }

    @Test
    public void simulationWhereEveryQuestionIsMustScoreStillOpensScoring() throws Exception {
        ResponseActivity station = (ResponseActivity) login(startToLogin(), "multi1", "123456");
        waitFor(() -> global().getMarkSheet() != null && !station.resultList.isEmpty());
        // A station drawing one question per mark sheet (UseQuesType 2, SelQuCount 1) whose two
        // questions are both must-score (Is_Must 1), as the student info may send.
        global().setSwitchState("2");
        global().getPendingQuestionList().forEach(q -> q.Is_Must = "1");
        // 模拟评分 on a thread of its own, so a draw that never ends fails instead of hanging the test.
        Thread simulate = new Thread(() -> station.findViewById(2131231543).performClick());
        simulate.setDaemon(true);
        simulate.start();
        simulate.join(10000);
        assertFalse("模拟评分 never returned", simulate.isAlive());
        Intent scoring = nextIntent(station);
        assertEquals(ScoreForGroupNewActivity.class.getName(), scoring.getComponent().getClassName());
        assertEquals("Q1,Q2", scoring.getStringExtra("Qu_ID"));
    }

    @Test
    public void doubleSignatureGoesOnTheScoredStudents() throws Exception {
        ResponseActivity station = (ResponseActivity) login(startToLogin(), "multi1", "123456");
        runUploadService();
        waitFor(() -> station.dataManager.getItems().size() == 2);
        // Before any score there is nothing to sign.
        station.findViewById(2131232021).performClick();
        assertEquals("还没有已评分的考生。", ShadowToast.getTextOfLatestToast());

        // S4's score reaches the server (as the upload service sends it); the station's 5 s refresh shows it.
        String si = post("/AppDataInterface/HandScore.aspx/AddScoreInfo", "E_ID", "E4", "ES_ID", "ES4", "Room_ID", "R4",
                "Student_ID", "S4", "Rater_ID", "J6", "SI_Score", "5.00", "MS_ID", "MS2", "EU_ID", "EU6", "SI_Items", "[]",
                "token", token()).get("SI_ID").getAsString();
        waitFor(() -> global().getRowList().stream().anyMatch(r -> si.equals(r.get("SI_ID"))));
        station.findViewById(2131232021).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SignatureDialog);
        sign((SignatureDialog) ShadowDialog.getLatestDialog());
        waitFor(() -> "1".equals(post("/AppDataInterface/HandScore.aspx/SearchStudentMultiScore", "E_ID", "E4", "ES_ID", "ES4", "Room_ID", "R4",
                "U_ID", "J6", "Student_U_ID", "S4", "token", token()).getAsJsonArray("StudentScoreList").get(0).getAsJsonObject()
                .get("SI_IsHasSign2").getAsString()));
    }

    // ---- helpers ----

    /** The mark sheet answers (or failures) the station's requests have had so far. */
    static long sheetReplies() {
        return ShadowLog.getLogsForTag("ResponseActivity").stream().filter(l -> l.msg.startsWith("getMarkSheetInfo2")).count();
    }

    /** A local port nothing listens on. */
    static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    String token() {
        return global().getLoginInfo().token;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Waits for an alert dialog with this message. */
    static void waitForDialog(String message) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    /** The latest alert dialog's positive button. */
    static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The station's roster as the server answers SearchStudentInfo for this judge. */
    JsonArray roster(String exam, String station, String judge) {
        return post("/AppDataInterface/HandScore.aspx/SearchStudentInfo", "E_ID", exam, "ES_ID", station, "U_ID", judge, "token", token())
                .getAsJsonArray("student_list");
    }

    /** The broadcasts GlobalSetting delays by 1 s start the service's socket, which names itself 1 s later. */
    void socketUp() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> UploadService2.socketClient != null && UploadService2.socketClient.writer != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The next activity the screen starts (waiting for the network). */
    static Intent nextIntent(Activity from) {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        return found[0];
    }

    static View row(ListView list, int i) {
        list.measure(1000, 3000);
        list.layout(0, 0, 1000, 3000);
        return list.getChildAt(i);
    }

    /** A second client of the station socket: names itself, then collects the lines the server sends. */
    static final class Peer {
        final Socket socket;
        final List<String> lines = new CopyOnWriteArrayList<>();

        Peer(int port, String exam, String station) throws Exception {
            socket = new Socket("127.0.0.1", port);
            socket.getOutputStream().write(("Identity {\"ExamId\":\"" + exam + "\",\"ExamStationId\":\"" + station + "\",\"ClientType\":\"2\"}\r\n").getBytes(StandardCharsets.UTF_8));
            Thread t = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) lines.add(line);
                } catch (Exception ignored) {
                }
            });
            t.setDaemon(true);
            t.start();
        }

        /** Waits (real time, the socket's threads) for a line with this type and command whose body holds the text. */
        void await(String type, String command, String body) {
            long deadline = System.currentTimeMillis() + 10000;
            while (lines.stream().map(l -> JsonParser.parseString(l).getAsJsonObject()).noneMatch(l -> l.get("CommandType").getAsString().equals(type)
                    && l.get("CommandName").getAsString().equals(command) && l.get("CommandBody").getAsString().contains(body))) {
                assertTrue("no " + type + " " + command + " " + body + " in " + lines, System.currentTimeMillis() < deadline);
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }

        void close() throws Exception {
            socket.close();
        }
    }

    /** The capture screen the scan button opened decodes the camera's frame; its result goes back. */
    void scanQr(Activity from) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("the scanner was not opened", request);
        shadowOf(from).getNextStartedActivity();
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup();
        CaptureActivity capture = controller.get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        waitFor(capture::isFinishing);
        Intent result = shadowOf(capture).getResultIntent();
        controller.pause().stop().destroy();
        System.clearProperty(CameraManager.FRAME_PROPERTY);
        shadowOf(from).receiveResult(request.intent, shadowOf(capture).getResultCode(), result);
    }

}
