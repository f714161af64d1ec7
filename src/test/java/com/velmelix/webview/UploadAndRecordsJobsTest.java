/*
 * Robolectric tests drive the app's background score upload, the offline record list, the score
 * log screens and the scored-record views against a local exam server reached over loopback at
 * `server.port()`. Most tests seed the studentinfo table through ScoreDbHelper with rows built by
 * score(), start the upload service or open a screen, wait with waitFor until a condition holds,
 * and then check the table, the views or what the server returns through post() and get(). An
 * unreachable host is made by binding a free loopback port and closing it at once. forward() later
 * reopens that port and relays its connections to the server, and stopServices closes those
 * listeners after each test.
 */
package com.velmelix.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tormeza.model.MarkSheet;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.InputStreamReader;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.adapter.ScoreRecordAdapter;
import app.database.ScoreDbHelper;
import app.scoring.AppUtils;
import app.scoring.SignatureDialog;

/** The background upload, the offline records, the score logs, the scored-record views. */
public class UploadAndRecordsJobsTest extends AppTestBase {
    /**
     * Image bytes that signature() writes as every row's signature file; tests compare image bytes
     * fetched from the server against this array to show the signature arrived unchanged.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGMI6DkBRwzEcQCjUhpBJfcLnwAAAABJRU5ErkJggg==");
    /**
     * Listening sockets opened by forward(); they must be closed after each test so the port is
     * released and the relay's accept loop ends.
     */
    final List<Closeable> closeables = new ArrayList<>();

    @After
    public void stopServices() {
        // Each close is tried on its own, so one failing close does not leave later listeners
        // open.
        for (Closeable c : closeables) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    // ---- the upload service ----

    @Test
    public void pendingScoreIsUploadedByTheService() throws Exception {
        // The judge1 login is expected to land on the student list screen; the cast fails the test
        // otherwise.
        MainActivity main = (MainActivity) login(startToLogin(), "judge1", "123456");
        // A pending row, status 0, for student S1 on sheet MS1, pointed at the local server
        // through its url column.
        long id = insert(score("E1", "S1", "MS1", "8.00"));
        runUploadService();
        // The service deletes a row once its upload succeeds, so a count of zero for this _id
        // marks the send as done.
        waitFor(() -> count("_id=" + id) == 0);
        // Queries with the same exam, station, room and judge ids that score() writes, so the
        // entry found is the one just sent.
        JsonObject scores = post("/AppDataInterface/HandScore.aspx/SearchStudentMultiScore", "E_ID", "E1", "ES_ID", "ES1",
                "Room_ID", "R1", "U_ID", "J1", "Student_U_ID", "S1", "token", token());
        assertEquals("8.00", scores.getAsJsonArray("StudentScoreList").get(0).getAsJsonObject().get("SI_Score").getAsString());
        String siId = scores.getAsJsonArray("StudentScoreList").get(0).getAsJsonObject().get("SI_ID").getAsString();
        // The SI_ID from the listing keys the stored image; equality with PNG shows the signature
        // file went up byte for byte.
        assertArrayEquals(PNG, get("/AppDataInterface/HandScore.aspx/SearchScoreInfoImage?SI_ID=" + siId));
        // The list screen hears of it: the student is 已考 and one fewer is left to score.
        waitFor(() -> ((TextView) main.findViewById(R.id.main_student_count)).getText().toString().equals("共3人，未评分2人"));
        // Server time and today's plan come with the same ticks.
        waitFor(() -> app().getLatestTime() != null && app().getPlanExam() != null);
        // The latest server time has to parse as a valid date-time by the service's own check.
        assertTrue(UploadService2.isValidDateTime(app().getLatestTime()));
    }

    @Test
    public void eachRowGoesToTheEndpointOfItsExamKind() throws Exception {
        login(startToLogin(), "judge1", "123456");
        // An e_id of -3 routes the row to the EQues endpoint; below, its score is looked up with
        // es_id as Score_ID and rater_id as Judge_ID.
        ContentValues eq = score("-3", "S1", "MS3", "4.00");
        eq.put("es_id", "AS1");
        eq.put("eu_id", "EQU1");
        eq.put("rater_id", "G1");
        long eqId = insert(eq);
        // An e_id of -1 routes the row to the ATE endpoint. Unlike the other two kinds, this row
        // is not deleted after sending; it is rewritten with e_id -2.
        ContentValues ate = score("-1", "S2", "MS1", "7.00");
        ate.put("es_id", "T1");
        ate.put("rater_id", "A1");
        ate.put("dots", "dots:[]");
        long ateId = insert(ate);
        // A plain exam id such as E1 goes to HandScore AddScoreInfo.
        long hsId = insert(score("E1", "S3", "MS1", "6.00"));
        runUploadService();
        // One wait covers all three kinds: the EQues and HandScore rows disappear, while the ATE
        // row stays with its e_id changed to -2.
        waitFor(() -> count("_id=" + eqId + " or _id=" + hsId) == 0 && "-2".equals(column(ateId, "e_id")));
        // EQues AddScoreInfo
        JsonObject eqScores = post("/HandlerApi/EQues/EQuesExamApp.ashx", "action", "GetStudentScore", "Score_ID", "AS1", "Judge_ID", "G1",
                "token", token());
        assertEquals("4.00", eqScores.getAsJsonArray("ScoreList").get(0).getAsJsonObject().get("Score").getAsString());
        // ATE PushStudentScoreInfo: kept as sent (e_id -2, status 1), the server's name written back
        assertEquals("1", column(ateId, "score_status"));
        assertEquals("学生S2", column(ateId, "student_name"));
        // The ATE endpoint keys the image by the row's own uu_id rather than by an id the server
        // assigns.
        assertArrayEquals(PNG, get("/AppDataInterface/ATE_HandScore.aspx/SearchScoreInfoImage?SI_ID=" + column(ateId, "uu_id")));
        // HandScore AddScoreInfo
        JsonObject hs = post("/AppDataInterface/HandScore.aspx/SearchStudentMultiScore", "E_ID", "E1", "ES_ID", "ES1",
                "Room_ID", "R1", "U_ID", "J1", "Student_U_ID", "S3", "token", token());
        assertEquals("6.00", hs.getAsJsonArray("StudentScoreList").get(0).getAsJsonObject().get("SI_Score").getAsString());
    }

    @Test
    public void rowWaitsWhileTheServerIsDownAndGoesWhenItReturns() throws Exception {
        login(startToLogin(), "judge1", "123456");
        // Binding port 0 picks a free loopback port. Closing it at once leaves a port that refuses
        // connections until forward() reopens it.
        ServerSocket reserved = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        int port = reserved.getLocalPort();
        reserved.close();
        ContentValues row = score("E1", "S1", "MS1", "8.00");
        // Each row carries its own host in url, so only this row is sent to the dead port.
        row.put("url", "127.0.0.1:" + port);
        long id = insert(row);
        UploadService2 service = runUploadService();
        // A failed attempt raises retryCount to 1. uploadIdle makes sure that attempt has finished
        // before the status is read.
        waitFor(() -> service.retryCount == 1 && service.uploadIdle);
        // A connection failure leaves the row pending, status 0, rather than marking it failed, so
        // a later tick sends it again.
        assertEquals("0", column(id, "score_status"));
        // From here on, connections to the dead port are relayed to the live server.
        forward(port);
        waitFor(() -> count("_id=" + id) == 0);
        // A successful send resets the retry counter to zero.
        assertEquals(0, service.retryCount);
    }

    @Test
    public void duplicateAnswerMarksTheRowRepeated() throws Exception {
        login(startToLogin(), "judge1", "123456");
        // The same sheet for the same student is already on the server (sent earlier).
        assertEquals("1", post("/AppDataInterface/HandScore.aspx/AddScoreInfo", "E_ID", "E1", "ES_ID", "ES1", "Student_ID", "S1",
                "Rater_ID", "J1", "MS_ID", "MS1", "SI_Score", "5.00", "token", token()).get("result").getAsString());
        // Same exam, station, student, judge and sheet as the earlier post, but a different score.
        long id = insert(score("E1", "S1", "MS1", "8.00"));
        UploadService2 service = runUploadService();
        // Status 2 marks the row as repeated; it is kept in the table instead of being deleted.
        waitFor(() -> "2".equals(column(id, "score_status")) && service.uploadIdle);
        // Kept locally and not resent; the server keeps the first score.
        JsonObject scores = post("/AppDataInterface/HandScore.aspx/SearchStudentMultiScore", "E_ID", "E1", "ES_ID", "ES1",
                "Room_ID", "R1", "U_ID", "J1", "Student_U_ID", "S1", "token", token());
        // A single entry that still reads 5.00 shows the 8.00 was never accepted.
        assertEquals(1, scores.getAsJsonArray("StudentScoreList").size());
        assertEquals("5.00", scores.getAsJsonArray("StudentScoreList").get(0).getAsJsonObject().get("SI_Score").getAsString());
    }

    @Test
    public void responseModeServiceConnectsToTheStationSocketAndIdentifies() throws Exception {
        // resp1 logs in as a response-mode judge, whose upload service also opens the station
        // socket.
        login(startToLogin(), "resp1", "123456");
        UploadService2 service = runUploadService();
        // A peer at the same station (the room display).
        Socket peer = new Socket(InetAddress.getLoopbackAddress(), server.socketPort());
        // A ten-second read timeout makes readLine fail the test instead of hanging when nothing
        // arrives.
        peer.setSoTimeout(10000);
        peer.getOutputStream().write("Identity {\"ExamId\":\"E3\",\"ExamStationId\":\"ES3\",\"ClientType\":\"2\"}\r\n"
                .getBytes(StandardCharsets.UTF_8));
        BufferedReader fromServer = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
        // The server acknowledges the identity line before anything else is read from it.
        assertTrue(fromServer.readLine().contains("Received"));
        // GlobalSetting's start broadcast (1 s after the start) connects; the identity follows 1 s later.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // socketClient is static on UploadService2; once its writer is set, the app's connection
        // is open.
        waitFor(() -> UploadService2.socketClient != null && UploadService2.socketClient.writer != null);
        // One more second on the main looper clock lets the app send its identity before the
        // broadcast below.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A broadcast with this action and a sendContent extra is what the service writes to the
        // socket.
        Intent send = new Intent("com.upload.BroadcastReceiver");
        send.putExtra("sendContent", "StudentFinish {\"Student_ID\":\"S1\"}");
        app.sendBroadcast(send);
        // Idling the main looper delivers the broadcast to the service's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        String refresh = fromServer.readLine();
        // The peer receives the content wrapped as a Refresh command. The line itself is the
        // assertion message, so a failure shows what arrived.
        assertTrue(refresh, refresh.contains("\"CommandType\":\"Refresh\"") && refresh.contains("StudentFinish"));
        // The other way: a peer's command reaches the app, whose main station judge reloads the roster.
        peer.getOutputStream().write("StudentBegin {\"Student_ID\":\"S2\"}\r\n".getBytes(StandardCharsets.UTF_8));
        // Identity, not equality: the app's rowList must become the very list object the service
        // holds, refilled with three students.
        waitFor(() -> app().rowList == service.studentList && service.studentList.size() == 3);
        peer.close();
    }

    // ---- offline records ----

    @Test
    public void offlineRecordsAreListedOpenedAndResent() throws Exception {
        // Status 1 marks a failed send and status 2 a repeated one; only these two rows are
        // listed.
        ContentValues failed = score("E1", "S1", "MS1", "8.00");
        failed.put("score_status", "1");
        failed.put("create_time", "2024-05-01 09:00:00");
        long failedId = insert(failed);
        ContentValues repeated = score("E1", "S2", "MS1", "7.50");
        repeated.put("score_status", "2");
        repeated.put("create_time", "2024-05-01 09:10:00");
        insert(repeated);
        // A pending row, status 0, which the offline list leaves out but the table keeps.
        insert(score("E1", "S3", "MS1", "6.00"));
        LoginActivity login = startToLogin();
        click(login, R.id.linear_offline);
        offlineResults list = next(login);
        // The header counts the listed rows: two, not three.
        assertEquals("姓名(2人次)", ((TextView) list.findViewById(R.id.mine_header)).getText().toString());
        // The later create_time comes first, and the repeated row's score carries the （重） suffix.
        assertEquals("学生S2(NoS2) 7.50（重）", rowText(list.resultList, 0));
        assertEquals("学生S1(NoS1) 8.00", rowText(list.resultList, 1));
        // A row opens the record.
        shadowOf(list.resultList).performItemClick(1);
        ScoreViewSeeActivity record = next(list);
        assertEquals("得分：8.00", ((TextView) record.findViewById(R.id.score_see_score)).getText().toString());
        // Resend all, after confirming.
        click(list, R.id.uploadAllButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends when no row has a non-zero status, whether the row was updated or deleted.
        waitFor(() -> count("score_status!='0'") == 0);
        // The resend stores both signatures on the ATE image path under each row's uu_id,
        // including the repeated row.
        assertArrayEquals(PNG, get("/AppDataInterface/ATE_HandScore.aspx/SearchScoreInfoImage?SI_ID=" + failed.getAsString("uu_id")));
        assertArrayEquals(PNG, get("/AppDataInterface/ATE_HandScore.aspx/SearchScoreInfoImage?SI_ID=" + repeated.getAsString("uu_id")));
        // Both resent rows are gone; only the pending row is left.
        assertEquals(1, count(null));
        // The success dialog is checked only after the main looper clock has moved on by two
        // seconds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("成绩提交成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void offlineRecordsSortByTimeAndDeleteAllOfTheTab() throws Exception {
        // The create times are inserted out of order, so neither insert order nor _id order
        // matches the sorted list.
        String[] times = {"2024-05-01 09:00:00", "2024-05-01 11:00:00", "2024-05-01 10:00:00"};
        for (int i = 0; i < times.length; i++) {
            ContentValues row = score("E1", "S" + (i + 1), "MS1", "8.00");
            row.put("score_status", "1");
            row.put("create_time", times[i]);
            insert(row);
        }
        // An e_id -3 row with status 1, which belongs under the second tab rather than the first.
        ContentValues written = score("-3", "S1", "MS3", "4.00");
        written.put("score_status", "1");
        insert(written);
        LoginActivity login = startToLogin();
        click(login, R.id.linear_offline);
        offlineResults list = next(login);
        // The list opens newest first.
        assertEquals(List.of("2024-05-01 11:00:00", "2024-05-01 10:00:00", "2024-05-01 09:00:00"), times(list));
        // Each press of the sort button flips the order: ascending after one press, descending
        // again after two.
        click(list, R.id.sortImageButton);
        assertEquals(List.of("2024-05-01 09:00:00", "2024-05-01 10:00:00", "2024-05-01 11:00:00"), times(list));
        click(list, R.id.sortImageButton);
        assertEquals(List.of("2024-05-01 11:00:00", "2024-05-01 10:00:00", "2024-05-01 09:00:00"), times(list));
        // Delete all removes what this tab lists, after confirming; the abnormal tab keeps its row.
        click(list, R.id.deleteAllButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the deletion's UI update before the adapter is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.resultList.getAdapter().getCount());
        // Only the e_id -3 row is left in the table.
        assertEquals(1, count(null));
        // Switching to the second tab shows that remaining row.
        click(list, R.id.secondButton);
        assertEquals(1, list.resultList.getAdapter().getCount());
    }

    @Test
    public void failedResendKeepsTheRowAndSaysWhy() throws Exception {
        // A free port, closed again so that connections to it are refused.
        ServerSocket reserved = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        int down = reserved.getLocalPort();
        reserved.close();
        ContentValues unreachable = score("E1", "S1", "MS1", "8.00");
        unreachable.put("score_status", "1");
        unreachable.put("url", "127.0.0.1:" + down);
        long id = insert(unreachable);
        LoginActivity login = startToLogin();
        click(login, R.id.linear_offline);
        offlineResults list = next(login);
        click(list, R.id.uploadAllButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A connection failure shows this toast and keeps the row.
        waitFor(() -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count("_id=" + id));
        // The server refuses a record whose sheet it does not know: its message is shown.
        ContentValues values = new ContentValues();
        // The row is pointed at the live server with sheet MS9, so the next failure comes from the
        // server rejecting it, not from the network.
        values.put("url", "127.0.0.1:" + server.port());
        values.put("ms_id", "MS9");
        new ScoreDbHelper(app).getWritableDatabase().update("studentinfo", values, "_id=" + id, null);
        // The list is closed and reopened so that it reloads the changed row from the table.
        list.finish();
        click(login, R.id.linear_offline);
        list = next(login);
        click(list, R.id.uploadAllButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "数据异常".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected record is also kept in the table.
        assertEquals(1, count("_id=" + id));
    }

    // ---- score logs ----

    @Test
    public void scoreLogsAreListedNewestFirstAndOneOpens() throws Exception {
        // A device's app storage is mounted: writers and the list then use the same directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Two logs as scoring writes them: ScoreLog/<time>_<student>_<number>_<sheet>_<judge>.txt
        File older = scoreLog("20240501090000000_李明_2021001_心肺复苏操作评分表_张评委.txt",
                "学工号:2021001\r\n考生姓名:李明\r\n评委姓名:张评委\r\n提交时间:2024-05-01 09:00:00\r\n评分表:心肺复苏操作评分表\r\n1.00\r\n合计：8.00");
        File newer = scoreLog("20240501091000000_陈静_2021002_心肺复苏操作评分表_张评委.txt", "学工号:2021002\r\n合计：7.50");
        // Distinct modification times, with the second file's later, fix which file counts as
        // newest, independent of when the files were written.
        older.setLastModified(1714525200000L);
        newer.setLastModified(1714525800000L);
        LoginActivity login = startToLogin();
        // A long press on the login screen's logo opens the score log list.
        login.findViewById(R.id.logo).performLongClick();
        ScoreLogActivity logs = next(login);
        ListView list = logs.findViewById(R.id.msgList);
        assertEquals(2, list.getAdapter().getCount());
        // Each list row shows the log's file name.
        assertEquals(newer.getName(), ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // Position 1 is the older log, because the newer one is listed first.
        shadowOf(list).performItemClick(1);
        ScoreLogInfoActivity log = next(logs);
        assertEquals(older.getName(), ((TextView) log.findViewById(R.id.title_name)).getText().toString());
        // The info view shows the file's lines with each CRLF turned into LF, plus a trailing LF
        // after the last line.
        assertEquals("学工号:2021001\n考生姓名:李明\n评委姓名:张评委\n提交时间:2024-05-01 09:00:00\n评分表:心肺复苏操作评分表\n1.00\n合计：8.00\n",
                ((TextView) log.findViewById(R.id.info)).getText().toString());
    }

    // ---- scored records ----

    @Test
    public void scoredStudentIsViewedRemarkedAndResigned() throws Exception {
        MainActivity main = (MainActivity) login(startToLogin(), "judge1", "123456");
        long id = insert(score("E1", "S1", "MS1", "8.00"));
        runUploadService();
        // Waits both for the row to be deleted and for the list row's status to read 已考.
        waitFor(() -> count("_id=" + id) == 0 && "已考".equals(row(main, "S1").get("itemZhuangtai")));
        // The list row of the scored student opens its record.
        actionButton(main, "S1").performClick();
        ScoreViewSeeNew2Activity see = next(main);
        // The signature image is filled in some time after the screen opens, so the test waits for
        // its drawable.
        waitFor(() -> see.signatureImage != null && see.signatureImage.getDrawable() != null);
        assertEquals("8.00", see.scoreView.getText().toString());
        assertEquals("心肺复苏操作评分表", see.markSheetNameView.getText().toString());
        // The expandable score list shows two groups for sheet MS1.
        assertEquals(2, see.scoreAdapter.getGroupCount());
        // The remark: the comment row opens the comment screen; its text goes to the server.
        ((View) see.commentIcon.getParent()).performClick();
        // The comment screen is started for a result. The test starts it itself and hands its
        // result back to the record screen through receiveResult.
        ShadowActivity.IntentForResult forResult = shadowOf(see).getNextStartedActivityForResult();
        CommentActivity comment = start(forResult.intent);
        comment.commentInput.setText("按压深度不足");
        comment.confirmButton.performClick();
        shadowOf(see).receiveResult(forResult.intent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        waitFor(() -> see.commentText.getVisibility() == View.VISIBLE);
        assertTrue(see.commentText.getText().toString().startsWith("按压深度不足"));
        // The server's Remark now holds the entered text.
        assertEquals("按压深度不足", multiScore("S1").get("Remark").getAsString());
        // Re-sign: a long press on the signature, a new signature, sent as the record's signature.
        see.signatureImage.performLongClick();
        SignatureDialog dialog = (SignatureDialog) ShadowDialog.getLatestDialog();
        // Idling lets the dialog lay out its signature view before strokes are drawn on it.
        shadowOf(Looper.getMainLooper()).idle();
        sign(dialog.signatureView);
        dialog.findViewById(R.id.writeok).performClick();
        // The loading dialog closing marks the end of the signature upload.
        waitFor(() -> !see.loadingDialog.isShowing());
        // The server's image has to equal the file at signaturePath, which is the new signature
        // rather than the PNG from score().
        assertArrayEquals(Files.readAllBytes(new File(see.signaturePath).toPath()),
                get("/AppDataInterface/HandScore.aspx/SearchScoreInfoImage?SI_ID=" + multiScore("S1").get("SI_ID").getAsString()));
    }

    @Test
    public void unsentRecordIsShownFromTheDeviceAndResent() throws Exception {
        MainActivity main = (MainActivity) login(startToLogin(), "judge1", "123456");
        // A free port, closed at once so that the service's attempt fails.
        ServerSocket reserved = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        int port = reserved.getLocalPort();
        reserved.close();
        ContentValues row = score("E1", "S1", "MS1", "8.00");
        row.put("url", "127.0.0.1:" + port);
        // The remark is stored only on the device, so the record screen must read it from the row.
        row.put("remark", "操作规范");
        long id = insert(row);
        UploadService2 service = runUploadService();
        // The service could not reach the host: the student is 未上传.
        waitFor(() -> service.retryCount == 1 && "未上传".equals(row(main, "S1").get("itemZhuangtai")));
        // The service is removed and destroyed before the host comes back, so the row can reach
        // the server only through the screen's upload button.
        services.remove(0).destroy();
        actionButton(main, "S1").performClick();
        ScoreViewSeeNew2Activity see = next(main);
        // The unsent record is built from the local row: status, score and remark all come from
        // the table.
        assertEquals("状态：未上传", see.statusView.getText().toString());
        assertEquals("8.00", see.scoreView.getText().toString());
        assertTrue(see.commentText.getText().toString().startsWith("操作规范"));
        // The host is back: 重新提交 sends it and the screen closes.
        forward(port);
        see.uploadButton.performClick();
        // The screen finishes itself after a successful send.
        waitFor(() -> see.isFinishing());
        assertEquals(0, count("_id=" + id));
        // The row is deleted and the server now holds 8.00.
        assertEquals("8.00", multiScore("S1").get("SI_Score").getAsString());
    }

    @Test
    public void stationSheetsArePreviewedAndSwitched() throws Exception {
        // multi1 lands on a station screen, held here only as an Activity.
        Activity station = login(startToLogin(), "multi1", "123456");
        // The station screen's sheet-preview button loads the station's sheets and opens the preview.
        click(station, R.id.ll_bottom_two);
        Activity preview = next(station);
        assertEquals(PreviewNewActivity.class, preview.getClass());
        TextView title = preview.findViewById(R.id.title_text);
        assertEquals("静脉穿刺评分表", title.getText().toString());
        // The title lists the station's two sheets; picking the second shows it.
        preview.findViewById(R.id.title_text_container).performClick();
        // The sheet picker opens as a popup window whose first child is the list of sheets.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView sheets = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        assertEquals(2, sheets.getAdapter().getCount());
        shadowOf(sheets).performItemClick(1);
        assertEquals("病史采集评分表", title.getText().toString());
        // The sum changes to the second sheet's total.
        assertEquals("5.00", ((TextView) preview.findViewById(R.id.sum_score)).getText().toString());
    }

    @Test
    public void scannedStudentsResponseSheetsAreShownTogether() throws Exception {
        // S4 was scored on both sheets of the scan-mode response station (sent earlier).
        for (String[] sheet : new String[][]{{"MS2", "8.00"}, {"MS3", "4.50"}}) {
            // Scores are posted directly, each with its filled item list from scoredSheet, so the
            // view has item names and scores to draw.
            assertEquals("1", post("/AppDataInterface/HandScore.aspx/AddScoreInfo", "E_ID", "ER1", "ES_ID", "ESR1", "Room_ID", "R2",
                    "Student_ID", "S4", "Rater_ID", "JR1", "MS_ID", sheet[0], "SI_Score", sheet[1], "SI_Items", scoredSheet(sheet[0]),
                    "Remark", "").get("result").getAsString());
        }
        ScanScoreActivity scan = (ScanScoreActivity) login(startToLogin(), "scanresp1", "123456");
        ListView scored = scan.findViewById(R.id.studentList);
        // The scanned list is filled from the server; S4 is its only student.
        waitFor(() -> scored.getAdapter().getCount() == 1);
        shadowOf(scored).performItemClick(0);
        ScoreViewSeeNewActivity see = next(scan);
        waitFor(() -> see.scoreViews.size() == 2);
        // One block per sheet, in the station's sheet order, under the student's name.
        assertEquals("8.00", see.scoreViews.get(0).getText().toString());
        assertEquals("4.50", see.scoreViews.get(1).getText().toString());
        List<String> texts = new ArrayList<>();
        // Gathers every non-empty text in the content tree to find the student's name.
        collect(see.findViewById(android.R.id.content), texts);
        assertTrue(texts.toString(), texts.contains("黄磊"));
        // The sheets are on the screen: each one's score and an item name show.
        for (String text : new String[]{"8.00", "核对医嘱与患者", "4.50", "既往史"}) {
            ArrayList<View> found = new ArrayList<>();
            see.findViewById(android.R.id.content).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // isShown needs the view and all its ancestors visible, so the texts must be on screen
            // and not only inside hidden views.
            assertTrue(text, found.stream().anyMatch(v -> v.isShown() && ((TextView) v).getText().toString().equals(text)));
        }
    }

    // ---- helpers ----

    GlobalSetting app() {
        // The base class's application field, cast to the app's Application type.
        return (GlobalSetting) app;
    }

    String token() {
        // Reads the token from the current login info, so a login must come first.
        return app().getLoginInfo().token;
    }

    File scoreLog(String name, String text) throws Exception {
        // Writes into the directory that AppUtils.getStorageDirectory gives for ScoreLog, the same
        // one the log screens read.
        File file = new File(AppUtils.getStorageDirectory(app, "ScoreLog"), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The first score the server lists for judge J1 and the student (exam E1, station ES1). */
    JsonObject multiScore(String student) throws Exception {
        // Returns only the first element; an empty StudentScoreList throws instead.
        return post("/AppDataInterface/HandScore.aspx/SearchStudentMultiScore", "E_ID", "E1", "ES_ID", "ES1", "Room_ID", "R1",
                "U_ID", "J1", "Student_U_ID", student, "token", token()).getAsJsonArray("StudentScoreList").get(0).getAsJsonObject();
    }

    static HashMap<String, Object> row(MainActivity main, String student) {
        // Matches rows on U_ID in the adapter's items. A missing student fails the test with its
        // id as the message.
        for (HashMap<String, Object> row : main.studentAdapter.items) if (student.equals(row.get("U_ID"))) return row;
        throw new AssertionError(student);
    }

    /** The action button of the student's row in the list, as the list draws it. */
    static View actionButton(MainActivity main, String student) {
        // The row view is asked from the adapter at the row's position rather than taken from the
        // list's children, so it exists even when the row is off screen.
        ListView list = main.findViewById(R.id.main_student_list);
        int position = main.studentAdapter.items.indexOf(row(main, student));
        return list.getAdapter().getView(position, null, list).findViewById(R.id.action_button);
    }

    String signature() throws Exception {
        // nanoTime in the name gives each row its own signature file.
        File file = new File(app.getFilesDir(), "sign" + System.nanoTime() + ".png");
        Files.write(file.toPath(), PNG);
        return file.getAbsolutePath();
    }

    /** The scored sheet as ScoreActivity stores it (gson of the MarkData, every Item_Score filled). */
    String scoredSheet(String msId) throws Exception {
        // Fetches the sheet by msId from the server's sheet API.
        JsonObject sheet = post("/HandlerApi/SskApi.ashx", "action", "getSingleMS", "msId", msId);
        MarkSheet.MarkData data = new Gson().fromJson(sheet, MarkSheet.MarkData.class);
        for (MarkSheet.Items item : data.item_list) {
            // Each child item's Item_Score is copied from its MSI_Score, so no item is left
            // unscored.
            for (MarkSheet.children_item child : item.children_item_list) child.Item_Score = child.MSI_Score;
        }
        return new Gson().toJson(data);
    }

    /** A signed, pending row of studentinfo with the columns ScoreActivity writes (roll-call exam E1, judge J1). */
    ContentValues score(String eId, String student, String msId, String score) throws Exception {
        ContentValues v = new ContentValues();
        v.put("unit_code", UNIT);
        // url holds host:port with no scheme; the upload sends each row to the host named here.
        v.put("url", "127.0.0.1:" + server.port());
        v.put("e_id", eId);
        v.put("es_id", "ES1");
        v.put("room_id", "R1");
        v.put("student_id", student);
        v.put("rater_id", "J1");
        v.put("si_score", score);
        v.put("ms_id", msId);
        v.put("eu_id", "EU1");
        // si_item takes the sheet's MS_Name, and si_items the whole scored sheet as JSON.
        String sheet = scoredSheet(msId);
        v.put("si_item", new Gson().fromJson(sheet, MarkSheet.MarkData.class).MS_Name);
        v.put("si_items", sheet);
        v.put("create_time", "2024-05-01 09:00:00");
        v.put("student_name", "学生" + student);
        v.put("student_num", "No" + student);
        v.put("score_status", "0");
        v.put("judges_name", "张评委");
        // Every row gets its own copy of PNG as its signature file.
        v.put("image", signature());
        v.put("qu_code", "");
        v.put("qu_id", "");
        // A fresh uu_id per row, which keys images on the ATE path.
        v.put("uu_id", UUID.randomUUID().toString());
        v.put("remark", "");
        return v;
    }

    long insert(ContentValues row) {
        // Returns the new row's _id, which the tests use in their where clauses.
        return new ScoreDbHelper(app).getWritableDatabase().insert("studentinfo", "", row);
    }

    /** Name and score of a record row, as the list draws it. */
    static String rowText(ListView list, int position) {
        // Reads the ViewHolder stored as the row view's tag instead of searching its child views.
        ScoreRecordAdapter.ViewHolder row = (ScoreRecordAdapter.ViewHolder) list.getAdapter().getView(position, null, list).getTag();
        return row.nameView.getText() + " " + row.scoreView.getText();
    }

    static void collect(View view, List<String> texts) {
        // Depth first: a TextView with text is added, and then, if the view is also a ViewGroup,
        // each of its children in order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    static List<String> times(offlineResults list) {
        List<String> times = new ArrayList<>();
        // The CreateTime of each row in the adapter's data, in display order.
        for (HashMap<String, Object> row : list.resultAdapter.getData()) times.add(row.get("CreateTime").toString());
        return times;
    }

    int count(String where) {
        // A null selection counts every row. try-with-resources closes the cursor.
        try (Cursor c = new ScoreDbHelper(app).getReadableDatabase().query("studentinfo", null, where, null, null, null, null)) {
            return c.getCount();
        }
    }

    String column(long id, String column) {
        try (Cursor c = new ScoreDbHelper(app).getReadableDatabase().query("studentinfo", new String[]{column}, "_id=" + id, null, null, null, null)) {
            // Returns null when no row has this _id.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    byte[] get(String path) throws Exception {
        // A plain GET to the local server; an error status makes getInputStream throw and fail the
        // test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Brings the host at port up: from now on it passes every connection to the exam server. */
    void forward(int port) throws Exception {
        // Rebinds the port reserved earlier, which must still be free.
        ServerSocket host = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        closeables.add(host);
        Thread accept = new Thread(() -> {
            try {
                // Each accepted connection gets a fresh connection to the server and two pumps,
                // one for each direction.
                while (true) {
                    Socket in = host.accept(), out = new Socket(InetAddress.getLoopbackAddress(), server.port());
                    pump(in, out);
                    pump(out, in);
                }
            } catch (Exception ignored) {
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Copies until end of stream, then shuts down only the receiver's output. The other side sees
     * end of stream while the reverse pump keeps running.
     */
    static void pump(Socket from, Socket to) {
        Thread t = new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
                to.shutdownOutput();
            } catch (Exception ignored) {
            }
        });
        // Daemon threads do not keep the test JVM alive after a test ends.
        t.setDaemon(true);
        t.start();
    }

}
