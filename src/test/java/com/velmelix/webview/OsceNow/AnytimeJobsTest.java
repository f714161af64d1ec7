/*
 * End-to-end tests of the anytime-assessment examiner, run from the login screen against the stub
 * exam server. They cover home tabs and the welcome tip, sheet search, favourites and deletion,
 * picking students by number, QR code or organisation tree, judging tasks, and viewing,
 * commenting, re-signing, deleting and re-scoring records. The private helpers read state in three
 * ways: rows an adapter renders, rows in the app's SQLite database through ScoreDbHelper, and the
 * server's own lists through post. scanCtl carries the scan screen from openScan to toScan and
 * backToScan, so a test must open the scan screen before it can send it intents.
 */
package com.velmelix.webview.OsceNow;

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
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.webview.AppTestBase;
import com.velmelix.webview.CaptureActivity;
import com.velmelix.webview.LoginActivity;
import com.velmelix.webview.PreviewOsceActivity;
import com.velmelix.webview.R;
import com.velmelix.webview.ScoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.local.LocalFragment;
import app.local.MyMarkSheetFragment;
import app.local.ScoredFragment2;
import app.database.ScoreDbHelper;
import app.scoring.SignatureDialog;

/**
 * The anytime-assessment examiner (ate1, login result 2) from the app's start, against
 * the replacement server.
 */
public class AnytimeJobsTest extends AppTestBase {
    /**
     * Set only by openScan, and read by toScan and backToScan. It is not added to started, so
     * destroyStarted never ends the scan screen.
     */
    private ActivityController<OsceNowScanActivity> scanCtl;

    // ---- helpers ----

    private HandOsceMainActivity home(String user) {
        // Every examiner here uses the same password. The cast fails if login opens any screen
        // other than home.
        return (HandOsceMainActivity) login(startToLogin(), user, "123456");
    }

    /** The texts of each row an adapter makes, joined with "|". */
    static List<String> rows(Adapter adapter, ViewGroup parent) {
        // Each row view is built fresh with a null convertView, so no recycled view leaks texts
        // from another row. A row whose title and button are visible gives "title|button".
        List<String> l = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            StringBuilder b = new StringBuilder();
            texts(adapter.getView(i, null, parent), b);
            l.add(b.toString());
        }
        return l;
    }

    static List<String> firstTexts(List<String> rows) {
        List<String> l = new ArrayList<>();
        // Keeps a row's first visible text; a row with no texts gives an empty string.
        for (String r : rows) l.add(r.split("\\|")[0]);
        return l;
    }

    static void texts(View v, StringBuilder b) {
        // A hidden or gone view drops its whole subtree, so texts the app hides never reach a row
        // string.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        // Empty TextViews add nothing, so separators never double up.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(b.length() == 0 ? "" : "|").append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }

    private List<String> query(String sql, String... args) {
        List<String> l = new ArrayList<>();
        // A new helper and database are opened and closed for each call, so each query sees what
        // the app has committed so far. Columns are joined with "|", and a SQL null becomes the
        // text "null".
        try (SQLiteDatabase db = new ScoreDbHelper(app).getReadableDatabase(); Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder b = new StringBuilder();
                for (int k = 0; k < c.getColumnCount(); k++) b.append(k == 0 ? "" : "|").append(c.getString(k));
                l.add(b.toString());
            }
        }
        return l;
    }

    /** The examiner's records for a task as the server lists them. */
    private String taskRecords(String task) {
        // Asks the server directly as judge A1 with the app's current token. The tests pass an
        // empty TaskID to find the anytime scores made outside any task. Callers search the JSON
        // array text with contains.
        return post("/AppDataInterface/ATE_ExamTask.aspx/SearchJudgeScoreRecordList", "TaskID", task, "JudgeID", "A1", "pageIndex", "1", "pageSize", "10",
                "token", global().getLoginInfo().token).getAsJsonArray("recordlist").toString();
    }

    /** Waits for an alert whose message starts with the text, and returns it. */
    private static AlertDialog alert(String startOfMessage) {
        // Polls, because such alerts appear only after a server answer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message(ShadowAlertDialog.getLatestAlertDialog()).startsWith(startOfMessage));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog alert() {
        // Runs only what is already queued on the main looper, with no network wait, so it suits
        // alerts shown straight from a tap.
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Submits the score screen as it stands: the confirmation of the total, then the signature. */
    private void submit(ScoreActivity score) {
        // Queued work settles before the tap. The total confirmation shows only in some cases, so
        // it is pressed only if it is the latest dialog; the dialog after it must then be the
        // signature dialog, or the cast fails.
        ShadowLooper.idleMainLooper();
        score.buttonLayout2.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog) {
            press((AlertDialog) d, DialogInterface.BUTTON_POSITIVE);
            d = ShadowDialog.getLatestDialog();
        }
        sign((SignatureDialog) d);
    }

    /** Home (tasks loaded, favourites stored), then the downloaded sheets tab. */
    private LocalFragment localTab(HandOsceMainActivity home) {
        // Waiting for the task tab and a stored sheet means home's start-up loading is over before
        // tab2 is shown, so the list is not read half filled.
        waitFor(() -> home.tab4Fragment != null && home.tab4Fragment.isAdded());
        waitFor(() -> !query("select _id from marksheet").isEmpty());
        click(home, R.id.tab2);
        return home.tab2Fragment;
    }

    /** The scan screen of the first downloaded sheet, from its "开始评分" button on the downloaded tab. */
    private OsceNowScanActivity scanScreen(HandOsceMainActivity home) {
        LocalFragment local = localTab(home);
        // Row 0 is the first downloaded sheet. Its view is built fresh, and the tap goes to its
        // start button's listener.
        local.adapter.getView(0, null, local.listView).findViewById(R.id.markitem_scan).performClick();
        return openScan(home);
    }

    private OsceNowScanActivity openScan(Activity from) {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Built here instead of through start so that the controller stays in scanCtl for later
        // new intents and resumes.
        scanCtl = Robolectric.buildActivity(OsceNowScanActivity.class, found[0]).setup().visible();
        return scanCtl.get();
    }

    /** The scan screen is singleTask: a start from another screen reaches the open one as a new intent. */
    private void toScan(Activity from) {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(OsceNowScanActivity.class.getName(), found[0].getComponent().getClassName());
        try {
            // The manifest's launch mode is checked because handing the intent to the open screen
            // is right only for a singleTask activity; any other mode would start a second screen.
            assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(found[0].getComponent(), 0).launchMode);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        // Pause, new intent, resume: the order an open activity goes through when it is brought to
        // the front with an intent.
        scanCtl.pause().newIntent(found[0]).resume();
        ShadowLooper.idleMainLooper();
    }

    /** The scan screen comes back to the front (the screen it opened closed). */
    private void backToScan() {
        // No intent is delivered, only pause and resume. Callers read the scan screen's lists
        // after this, so they see what it shows on coming back.
        scanCtl.pause().resume();
        ShadowLooper.idleMainLooper();
    }

    /** Types a student number into the scan screen and leaves the field, as the examiner does. */
    private static void typeNumber(OsceNowScanActivity s, String number) {
        s.keywordInput.requestFocus();
        s.keywordInput.setText(number);
        // Moving focus to the filter field takes it off the number field, as leaving the field by
        // hand would. Callers then wait for the screen's answer.
        s.filterInput.requestFocus();
    }

    /** The scan button, then the capture screen's answer for the code. */
    private void scan(OsceNowScanActivity s, String code) {
        click(s, 2131231610);
        // The capture screen is never run. Its start request is checked, and then a result holding
        // the code under SCAN_RESULT is handed back, as if the code had been decoded.
        ShadowActivity.IntentForResult capture = shadowOf(s).getNextStartedActivityForResult();
        assertNotNull("the scanner was not opened", capture);
        assertEquals(CaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
        shadowOf(s).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        ShadowLooper.idleMainLooper();
    }

    // ---- anytime-assessment home ----

    @Test
    public void homeShowsPlanAvatarFavouritesAndSwitchesTabs() {
        // Taken before login so the time in the tip can be derived from it.
        long t0 = System.currentTimeMillis();
        HandOsceMainActivity home = home("ate1");
        waitFor(() -> home.welcomeDialog != null);
        // The plan starts 30 min after the server started, with 15 min to prepare: the tip names 15 min after.
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        String message = home.welcomeDialog.messageView.getText().toString();
        assertEquals("吴老师，您好", home.welcomeDialog.headerView.getText().toString());
        // t0 is rounded down to the minute and 15 min added. 14 min is also accepted because the
        // server starts slightly before t0. For example, a server start at 10:00:59.9 puts the
        // plan at 10:30:59.9 and the tip at 10:15, while t0 at 10:01:00.1 rounds to 10:01, so the
        // tip is 14 min after it.
        assertTrue(message, message.equals("今天" + hm.format(new Date(t0 / 60000 * 60000 + 15 * 60000)) + "，您有一场计划考试【下午技能考核】")
                || message.equals("今天" + hm.format(new Date(t0 / 60000 * 60000 + 14 * 60000)) + "，您有一场计划考试【下午技能考核】"));
        assertTrue(home.welcomeDialog.isShowing());
        // The avatar is the examiner's photo, saved for Glide.
        waitFor(() -> new File(app.getFilesDir(), "userImage.png").exists());
        // The favourite sheet is stored for this examiner.
        waitFor(() -> !query("select _id from marksheet").isEmpty());
        assertEquals(List.of("心肺复苏操作评分表|A1"), query("select marksheet_name, osce_user_name from marksheet"));
        // With judging tasks the home opens on the task tab; the tabs then switch.
        waitFor(() -> home.tab4Fragment != null && home.tab4Fragment.isVisible());
        // Each tap shows the tab picked and hides the one shown before, checked once around all
        // four tabs.
        click(home, R.id.tab1);
        assertTrue(home.tab1Fragment.isVisible());
        assertTrue(home.tab4Fragment.isHidden());
        click(home, R.id.tab2);
        assertTrue(home.tab2Fragment.isVisible());
        assertTrue(home.tab1Fragment.isHidden());
        click(home, R.id.tab3);
        assertTrue(home.tab3Fragment.isVisible());
        assertTrue(home.tab2Fragment.isHidden());
        click(home, R.id.tab4);
        assertTrue(home.tab4Fragment.isVisible());
        assertTrue(home.tab3Fragment.isHidden());
    }

    @Test
    public void homeWithoutTasksPlanOrPhotoOpensOnSheetsTab() {
        // ate2 has no tasks, no plan and no photo, as the assertions below show.
        HandOsceMainActivity home = home("ate2");
        waitFor(() -> home.tab1Fragment != null && home.tab1Fragment.isVisible());
        // Waiting for a drawable and for the loading dialog to close makes the checks below see
        // the end state, not one from before the answers.
        waitFor(() -> home.avatar.getDrawable() != null && !home.loadingDialog.isShowing());
        assertNull(home.welcomeDialog);
        assertFalse(new File(app.getFilesDir(), "userImage.png").exists());
        assertTrue(query("select _id from marksheet").isEmpty());
    }

    @Test
    public void expiredSessionOnHomeGoesBackToLogin() {
        LoginActivity login = startToLogin();
        ((TextView) login.findViewById(R.id.et_account)).setText("ate1");
        ((TextView) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.edit_login).performClick();
        // Login is done by hand here so that the token can be spoiled between login and the start
        // of home. Home's first request then carries the expired token.
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(login).getNextStartedActivity()) != null);
        global().getLoginInfo().token = "expired";
        HandOsceMainActivity home = start(found[0]);
        AlertDialog d = alert("用户登录");
        assertEquals("用户登录已过期，请重新登录", message(d));
        press(d, DialogInterface.BUTTON_POSITIVE);
        // Confirming the alert starts login and finishes home.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    // ---- find, preview and favourite mark sheets ----

    private MyMarkSheetFragment sheetsTab(HandOsceMainActivity home) {
        // Same settling as localTab before switching to tab1, then a wait for the online sheet
        // list.
        waitFor(() -> home.tab4Fragment != null && home.tab4Fragment.isAdded());
        waitFor(() -> !query("select _id from marksheet").isEmpty());
        click(home, R.id.tab1);
        MyMarkSheetFragment f = home.tab1Fragment;
        waitFor(() -> f.adapter.getCount() > 0);
        return f;
    }

    private List<String> favourites() {
        List<String> l = new ArrayList<>();
        post("/AppDataInterface/ATE_Common.aspx/SearchMarkSheetFavoriteList", "user_Id", "A1", "pageIndex", "1", "pageSize", "100", "token", global().getLoginInfo().token)
                .getAsJsonArray("mark_sheet_list").forEach(e -> l.add(e.getAsJsonObject().get("MS_ID").getAsString()));
        return l;
    }

    @Test
    public void searchesFavouritesAndPreviewsSheets() {
        HandOsceMainActivity home = home("ate1");
        MyMarkSheetFragment f = sheetsTab(home);
        // The sheets set for the app, newest first; the favourite shows as downloaded.
        assertEquals(List.of("静脉穿刺评分表|下载|2024-03-02 08:00", "心肺复苏操作评分表|已下载|2024-03-01 08:00"), rows(f.adapter, f.listView));
        f.searchView.setText("静脉");
        // Sending the search action runs the search as the keyboard's search key would.
        f.searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> f.adapter.getCount() == 1);
        assertEquals(List.of("静脉穿刺评分表|下载|2024-03-02 08:00"), rows(f.adapter, f.listView));
        // Favouriting downloads the sheet and shows the downloaded tab.
        f.adapter.getView(0, null, f.listView).findViewById(R.id.markitem_status).performClick();
        // The download answer is handled on the main looper before the toast and the stored sheet
        // are checked.
        ShadowLooper.idleMainLooper();
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("MS1", "MS2"), favourites());
        assertTrue(query("select marksheet_name from marksheet").contains("静脉穿刺评分表"));
        assertEquals("静脉穿刺评分表|已下载|2024-03-02 08:00", rows(f.adapter, f.listView).get(0));
        assertTrue(home.tab2Fragment.isVisible());
        // The preview of a downloaded sheet: no download button, no start from the online list; speech in Chinese.
        f.listView.performItemClick(null, 1, 0);
        PreviewOsceActivity preview = next(home);
        assertEquals("静脉穿刺评分表", ((TextView) preview.findViewById(R.id.score_title_tv)).getText().toString());
        assertEquals("6.00", ((TextView) preview.findViewById(R.id.sum)).getText().toString());
        assertEquals(View.GONE, preview.findViewById(R.id.downed).getVisibility());
        assertFalse(preview.findViewById(R.id.osce_info_btn).isShown());
        // The speech engine does not start in the test, so its init callback is fired by hand
        // before the language is read.
        shadowOf(preview.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(java.util.Locale.CHINA, shadowOf(preview.tts).getCurrentLanguage());
    }

    @Test
    public void previewFavouritesListUnfavouritesAndExpiredSearchGoesToLogin() {
        HandOsceMainActivity home = home("ate1");
        MyMarkSheetFragment f = sheetsTab(home);
        f.listView.performItemClick(null, 1, 0);
        PreviewOsceActivity preview = next(home);
        // This second sheet is not yet downloaded, so the preview shows its download button.
        View download = preview.findViewById(R.id.downed);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        // Downloading from the preview closes it.
        assertTrue(preview.isFinishing());
        assertEquals(List.of("MS1", "MS2"), favourites());
        assertTrue(query("select marksheet_name from marksheet").contains("静脉穿刺评分表"));
        // Tapping a downloaded sheet's label in the list takes it off the server's favourites.
        f.adapter.getView(1, null, f.listView).findViewById(R.id.markitem_status).performClick();
        // Row 1 is the older sheet, MS1, so only MS2 stays a favourite.
        assertEquals(List.of("MS2"), favourites());
        // A search after the session expired asks for a new login.
        global().getLoginInfo().token = "expired";
        f.searchView.setText("病史");
        // The search request carries the expired token, and the server's refusal brings up the
        // login alert.
        f.searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AlertDialog d = alert("用户登录");
        assertEquals("用户登录已过期，请重新登录", message(d));
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- manage downloaded mark sheets ----

    @Test
    public void downloadedSheetsPreviewStartAndDelete() {
        HandOsceMainActivity home = home("ate1");
        LocalFragment local = localTab(home);
        List<String> rows = rows(local.adapter, local.listView);
        assertEquals(1, rows.size());
        // The row starts with the preview text, the name and the start text; later texts are not
        // fixed here.
        assertTrue(rows.get(0), rows.get(0).startsWith("预览|心肺复苏操作评分表|开始评分|"));
        // The row opens the preview, whose start button opens the scan screen for the sheet.
        local.listView.performItemClick(null, 1, 0);
        PreviewOsceActivity preview = next(home);
        assertEquals("心肺复苏操作评分表", ((TextView) preview.findViewById(R.id.score_title_tv)).getText().toString());
        assertEquals(View.GONE, preview.findViewById(R.id.downed).getVisibility());
        click(preview, R.id.osce_info_btn);
        Intent toScan = shadowOf(preview).getNextStartedActivity();
        assertEquals(OsceNowScanActivity.class.getName(), toScan.getComponent().getClassName());
        // The sheet travels to the scan screen as a serialized MarkData under infos.
        assertEquals("MS1", ((com.tormeza.model.MarkSheet.MarkData) toScan.getSerializableExtra("infos")).MS_ID);
        // Long press, confirm: the server drops the favourite, the local copy goes.
        local.listView.getOnItemLongClickListener().onItemLongClick(local.listView, null, 1, 0);
        AlertDialog d = alert();
        assertEquals("确定删除?", message(d));
        press(d, DialogInterface.BUTTON_POSITIVE);
        // The local list empties only after the server answers, hence the wait.
        waitFor(() -> local.data.isEmpty());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(favourites().isEmpty());
        assertTrue(query("select _id from marksheet").isEmpty());
        // With no sheets left, the list's footer shows the empty hint.
        assertEquals("~~暂无评分表~~", local.listView.footerView.hintView.getText().toString());
    }

    @Test
    public void deleteWithExpiredSessionKeepsSheetAndGoesToLogin() {
        HandOsceMainActivity home = home("ate1");
        LocalFragment local = localTab(home);
        global().getLoginInfo().token = "expired";
        // With the token expired the server refuses the delete, so the single local sheet must
        // stay while the examiner is sent to login.
        local.listView.getOnItemLongClickListener().onItemLongClick(local.listView, null, 1, 0);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog d = alert("用户登录");
        assertEquals("用户登录已过期，请重新登录", message(d));
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals(1, query("select _id from marksheet").size());
    }

    @Test
    public void deleteRemovesTheConfirmedSheetEvenIfTheListChangesBeforeTheAnswer() {
        HandOsceMainActivity home = home("ate1");
        LocalFragment local = localTab(home);
        local.listView.getOnItemLongClickListener().onItemLongClick(local.listView, null, 1, 0);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm only, which logs the server's address: the server's answer is not run yet.
        while (ShadowLog.getLogsForTag("LocalFragment").stream().noneMatch(l -> l.msg.startsWith("ip "))) {
            ShadowLooper.runMainLooperOneTask();
        }
        // Before the answer, another row comes first in the list.
        HashMap<String, Object> other = new HashMap<>(local.data.get(0));
        other.put("id", -1);
        local.data.add(0, other);
        waitFor(() -> local.data.size() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, local.data.get(0).get("id"));
        assertTrue(query("select _id from marksheet").isEmpty());
    }

    // ---- pick students and score them any time ----

    @Test
    public void scoresStudentFoundByNumberAndDeletesTodaysRecord() {
        HandOsceMainActivity home = home("ate1");
        // Scores reach the server only through the upload service; runUploads also waits until it
        // has set the server clock.
        runUploads();
        OsceNowScanActivity s = scanScreen(home);
        typeNumber(s, "9999999");
        waitFor(() -> s.countView.getText().length() > 0);
        // An unknown number gives the not-found message and no student.
        assertEquals("此用户不存在\n请修改用户名或录入姓名创建新用户", s.countView.getText().toString());
        typeNumber(s, "2021001");
        waitFor(() -> s.countView.getText().length() > 0);
        assertEquals("匹配成功", s.countView.getText().toString());
        assertEquals("李明", s.statusView.getText().toString());
        click(s, 2131231916);
        ScoreActivity score = next(s);
        // S1 is the server's id for number 2021001.
        assertEquals("S1", score.getIntent().getStringExtra("userID"));
        submit(score);
        toScan(score);
        // Scored with e_id -1: uploaded as an anytime score outside any task.
        waitFor(() -> taskRecords("").contains("\"Student_ID\":\"S1\""));
        // The default sheet's full marks, 10.00, are uploaded when no item is changed.
        assertTrue(taskRecords(""), taskRecords("").contains("\"Score\":\"10.00\""));
        backToScan();
        // Today's list is the dialog adapter rendered into groupListView. Each row ends with
        // sheet, score, name and number.
        List<String> today = rows(s.scoreInputDialog, s.groupListView);
        assertEquals(1, today.size());
        assertTrue(today.get(0), today.get(0).endsWith("|心肺复苏操作评分表|10.00|李明|(2021001)"));
        assertEquals("今日已评分1人次", s.studentCountText.getText().toString());
        // Long press, confirm: deleted on the server and here.
        s.groupListView.getOnItemLongClickListener().onItemLongClick(s.groupListView, null, 0, 0);
        AlertDialog d = alert();
        assertEquals("确定删除？", message(d));
        press(d, DialogInterface.BUTTON_POSITIVE);
        // submittedMaps is static on the scan screen and empties once the delete has finished.
        waitFor(() -> OsceNowScanActivity.submittedMaps.isEmpty());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("今日已评分0人次", s.studentCountText.getText().toString());
        // Both copies are gone: the server lists an empty array, and studentinfo has no rows.
        assertEquals("[]", taskRecords(""));
        assertTrue(query("select _id from studentinfo").isEmpty());
    }

    @Test
    public void scanPicksStudentAndRefusesUnknownOrForeignCodes() throws InterruptedException {
        // Camera setup as in cameraReady, without the media info for the beep.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        HandOsceMainActivity home = home("ate1");
        runUploads();
        OsceNowScanActivity s = scanScreen(home);
        // Fields are joined by ^^, and the last one is the unit. With UNIT the student is looked
        // up; the same code with another unit is refused below.
        scan(s, "S2^^2021002^^陈静^^2^^" + UNIT);
        waitFor(() -> s.checkHelper != null && s.checkHelper.isShowing());
        // A scanned student is offered in a check dialog before scoring, not opened at once.
        assertEquals(List.of("陈静(2021002)"), rows(s.checkHelper.adapter, s.checkHelper.listView));
        s.checkHelper.findViewById(2131231916).performClick();
        ScoreActivity score = next(s);
        assertEquals("S2", score.getIntent().getStringExtra("userID"));
        assertEquals("陈静", score.getIntent().getStringExtra("userName"));
        Thread.sleep(1100); // the scan button ignores a second press within a second
        scan(s, "S9^^2029999^^无名^^2^^" + UNIT);
        // The unknown student is reported only after the server answers, hence the wait for the
        // toast.
        waitFor(() -> "当前系统无此人员".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(1100);
        scan(s, "S2^^2021002^^陈静^^2^^other");
        // The foreign unit is refused without waiting for the network; only queued main-looper
        // work has run since the scan.
        assertEquals("此二维码无效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void organisationTreeAddsStudentsToScore() {
        HandOsceMainActivity home = home("ate1");
        runUploads();
        OsceNowScanActivity s = scanScreen(home);
        click(s, 2131230906);
        AddStundentsActivity add = next(s);
        waitFor(() -> add.firstLevelModel != null);
        // First-level rows start with the faculty and its head count; firstTexts drops the texts
        // after that.
        assertEquals(List.of("临床医学院(5人)", "护理学院(1人)"), firstTexts(rows(add.firstLevelAdapter, add.firstLevelList)));
        add.firstLevelList.performItemClick(null, 0, 0);
        waitFor(() -> add.secondLevelModel != null);
        assertEquals(List.of("2021级临床1班(3人)", "2021级临床2班(2人)"), firstTexts(rows(add.secondLevelAdapter, add.secondLevelList)));
        add.secondLevelList.performItemClick(null, 0, 0);
        // Tapping a class selects it, and the label shows the class with its count.
        assertEquals("已选择：2021级临床1班(3人)", add.selectedLabel.getText().toString());
        click(add, R.id.confirm);
        // Confirm brings the open scan screen back with a new intent, and the grid then holds the
        // class's three students.
        toScan(add);
        List<String> students = rows(s.userListAdapter, s.gridView);
        assertEquals(3, students.size());
        assertTrue(students.toString(), students.get(1).contains("2021002|陈静"));
        // Tap the second student to score.
        s.gridView.performItemClick(null, 1, 1);
        ScoreActivity score = next(s);
        assertEquals("S2", score.getIntent().getStringExtra("userID"));
        assertEquals("2021002", score.getIntent().getStringExtra("userNumber"));
        // The score screen gets the sheet chosen on the downloaded tab, MS1.
        assertEquals("MS1", ((com.tormeza.model.MarkSheet.MarkData) score.getIntent().getSerializableExtra("infos")).MS_ID);
    }

    // ---- judging tasks ----

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGM4UREARwzEcQCR0hkB/rK5kAAAAABJRU5ErkJggg==";

    /** A score the same examiner gave on another tablet, sent as the app's upload sends it (multipart, with the signature). */
    private void scoredOnAnotherTablet(String task, String student, String number, String name, String score, String time) {
        try {
            // The boundary comes from nanoTime, so it does not appear in any field value.
            String boundary = "----anytime" + System.nanoTime();
            StringBuilder b = new StringBuilder();
            // si_Id gets an other- prefix so it cannot match a record the app made. MS2, judge A1
            // and taskSrc 2 describe where the score comes from.
            String[] kv = {"si_Id", "other-" + student, "ms_Id", "MS2", "user_Id", "A1", "stu_Id", student, "stu_No", number, "stu_Name", name,
                    "si_Score", score, "SI_Items", "[]", "SI_CreateTime", time, "Remark", "", "TaskId", task, "taskSrc", "2",
                    "UnitCode", UNIT, "token", global().getLoginInfo().token};
            for (int i = 0; i < kv.length; i += 2) {
                // Each field is one part: boundary line, header naming the field, blank line,
                // value, CRLF.
                b.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(kv[i]).append("\"\r\n\r\n").append(kv[i + 1]).append("\r\n");
            }
            // The file part's header goes out as text, then the raw PNG bytes, then the closing
            // boundary ending in --.
            b.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"image\"; filename=\"sign.png\"\r\nContent-Type: image/png\r\n\r\n");
            java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
            body.write(b.toString().getBytes(StandardCharsets.UTF_8));
            body.write(java.util.Base64.getDecoder().decode(PNG));
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/AppDataInterface/ATE_HandScore.aspx/PushStudentScoreInfo").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            c.getOutputStream().write(body.toByteArray());
            // The server answers with result 1 when it stores the score; any other answer fails
            // the test.
            assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"result\":\"1\""));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> names(List<String> rows) {
        List<String> l = new ArrayList<>();
        // Index 3 of a record row is the student's name.
        for (String r : rows) l.add(r.split("\\|")[3]);
        return l;
    }

    @Test
    public void scoresJudgingTaskAndListsItsRecordsWithImages() throws Exception {
        HandOsceMainActivity home = home("ate1");
        runUploads();
        waitFor(() -> home.tab4Fragment != null && home.tab4Fragment.isVisible());
        ListView list = home.tab4Fragment.getView().findViewById(R.id.listView);
        // The list wraps its adapter with header support, so the inner adapter is read to get task
        // rows without headers.
        android.widget.BaseAdapter tasks = (android.widget.BaseAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> tasks.getCount() == 3);
        // Each task row shows the name, the start label, the scored count and the student count.
        assertEquals(List.of("内科技能随堂考核|开始评分|0人|3人", "外科技能考核|开始评分|0人|1人", "小组心肺复苏考核|开始评分|0人|2人"), rows(tasks, list));
        // "开始评分" on the task opens the scan screen with the task's unscored students.
        tasks.getView(1, null, list).findViewById(R.id.checkitem_scan).performClick();
        OsceNowScanActivity s = openScan(home);
        // Only the task's one unscored student is offered.
        assertEquals(List.of("选择|1|2021003|刘洋"), rows(s.userListAdapter, s.gridView));
        s.gridView.performItemClick(null, 0, 0);
        ScoreActivity score = next(s);
        // checkId carries the task id, T2, to the score screen.
        assertEquals("T2", score.getIntent().getStringExtra("checkId"));
        submit(score);
        toScan(score);
        waitFor(() -> taskRecords("T2").contains("\"Student_ID\":\"S3\""));
        // The scored student leaves the grid.
        assertTrue(rows(s.userListAdapter, s.gridView).isEmpty());
        // The task now counts one of one scored and offers the view-scores label.
        assertEquals("外科技能考核|开始评分|1人|1人|查看成绩", rows(tasks, list).get(1));
        // Another record of the task, made on another tablet, comes from the server with its signature.
        scoredOnAnotherTablet("T2", "S1", "2021001", "李明", "3.50", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3600000)));
        tasks.getView(1, null, list).findViewById(R.id.scoreSee).performClick();
        CheckScoreSeeActivity see = next(home);
        waitFor(() -> see.adapter.getCount() == 2);
        ShadowLooper.idleMainLooper();
        assertEquals("姓名（2人次）", see.countView.getText().toString());
        assertEquals(List.of("刘洋", "李明"), names(rows(see.adapter, see.listView)));
        // records is the static list AppTestBase clears. The second record's image path is where
        // the app saves the downloaded signature.
        File image = new File(CheckScoreSeeActivity.records.get(1).get("image").toString());
        waitFor(image::exists);
        // The saved file must hold exactly the PNG that was sent.
        assertEquals(PNG, java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(image.toPath())));
        // The server's record is also stored locally, with e_id -2 and es_id set to the task.
        assertEquals(List.of("3.50|-2|T2|S1"), query("select si_score, e_id, es_id, student_id from studentinfo where student_id='S1'"));
        // Sorting: by score (lowest first, then highest first), by time (oldest first).
        click(see, R.id.layout_record_score);
        assertEquals(List.of("李明", "刘洋"), names(rows(see.adapter, see.listView)));
        click(see, R.id.layout_record_score);
        assertEquals(List.of("刘洋", "李明"), names(rows(see.adapter, see.listView)));
        click(see, R.id.layout_record_time);
        // The third sort, by time, puts the score from an hour ago first.
        assertEquals(List.of("李明", "刘洋"), names(rows(see.adapter, see.listView)));
        // A record opens for viewing; this task does not allow score changes, so no re-score button.
        see.listView.performItemClick(null, 1, 0);
        ScoredViewSeeOsceNowActivity record = next(see);
        assertEquals("李明(2021001)", record.studentView.getText().toString());
        // The re-score button is hidden only after the record has loaded, hence the wait.
        waitFor(() -> record.checkLayout.getVisibility() == View.GONE);
    }

    // ---- view, comment, re-sign, delete or re-score anytime records ----

    /** Scores 李明 (found by number) on the first downloaded sheet, back on the scan screen. */
    private OsceNowScanActivity scoreLiMing(HandOsceMainActivity home) {
        OsceNowScanActivity s = scanScreen(home);
        typeNumber(s, "2021001");
        waitFor(() -> "匹配成功".equals(s.countView.getText().toString()));
        // Same start as the number test: a match, then the score screen with full marks.
        click(s, 2131231916);
        ScoreActivity score = next(s);
        submit(score);
        toScan(score);
        return s;
    }

    /** Writes a comment on the comment screen the view opened, and hands it back. */
    private void comment(ScoredViewSeeOsceNowActivity view, String text) {
        ((View) view.addCommentText.getParent()).performClick();
        // The comment screen is started for a result. The test runs it itself and hands its result
        // code and intent back to the view, as the system would.
        ShadowActivity.IntentForResult toComment = shadowOf(view).getNextStartedActivityForResult();
        com.velmelix.webview.CommentActivity comment = start(toComment.intent);
        comment.commentInput.setText(text);
        comment.confirmButton.performClick();
        shadowOf(view).receiveResult(toComment.intent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        // The comment shows only once the view has handled the result.
        waitFor(() -> view.commentView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void unsentScoreIsListedViewedCommentedAndDeleted() {
        HandOsceMainActivity home = home("ate1");
        runUploads();
        // Removing it from services keeps stopServer from destroying it a second time.
        services.remove(0).destroy(); // the upload service stops: scores stay unsent
        scoreLiMing(home);
        click(home, R.id.tab3);
        ScoredFragment2 unsent = home.tab3Fragment;
        waitFor(() -> unsent.adapter != null && unsent.adapter.getCount() == 1);
        ShadowLooper.idleMainLooper();
        assertEquals("姓名(1人次)", unsent.studentName.getText().toString());
        // The sheet name is followed by two spaces, as the row shows it.
        assertTrue(rows(unsent.adapter, unsent.spListView).toString(), rows(unsent.adapter, unsent.spListView).get(0).startsWith("心肺复苏操作评分表  |李明(2021001)|10.00|"));
        unsent.spListView.performItemClick(null, 1, 0);
        ScoredViewSeeOsceNowActivity view = next(home);
        assertEquals("李明(2021001)", view.studentView.getText().toString());
        assertEquals("10.00/", view.scoreView.getText().toString());
        assertEquals("心肺复苏操作评分表", view.titleView.getText().toString());
        comment(view, "人文关怀不足");
        // The comment is written both to the local remark column and to the static list behind the
        // unsent tab.
        assertEquals(List.of("人文关怀不足"), query("select remark from studentinfo"));
        assertEquals("人文关怀不足", ScoredFragment2.adMess.get(0).get("comment"));
        // Long press, confirm: the server has nothing to delete yet; the local score goes.
        unsent.spListView.getOnItemLongClickListener().onItemLongClick(unsent.spListView, null, 1, 0);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ScoredFragment2.adMess.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The count in the tab's header goes down to zero.
        assertEquals("姓名(0人次)", unsent.studentName.getText().toString());
        assertTrue(query("select _id from studentinfo").isEmpty());
    }

    @Test
    public void sentScoreIsCommentedResignedAndRescored() throws Exception {
        HandOsceMainActivity home = home("ate1");
        runUploads();
        OsceNowScanActivity s = scoreLiMing(home);
        waitFor(() -> taskRecords("").contains("\"Student_ID\":\"S1\""));
        backToScan();
        s.groupListView.performItemClick(null, 0, 0);
        ScoredViewSeeOsceNowActivity view = next(s);
        // uuid is the record's server id, used below to fetch its signature image.
        String uuid = view.getIntent().getStringExtra("uuid");
        // Comment: stored on the server and in the local record.
        comment(view, "操作规范，动作熟练");
        waitFor(() -> taskRecords("").contains("\"Remark\":\"操作规范，动作熟练\""));
        assertEquals(List.of("操作规范，动作熟练"), query("select remark from studentinfo"));
        // Re-sign: a long press on the signature; the server gets the new one.
        view.signView.performLongClick();
        ShadowLooper.idleMainLooper();
        sign((SignatureDialog) ShadowDialog.getLatestDialog());
        // The new image path must be both the view's and the one in today's first submitted map
        // before the server is checked.
        waitFor(() -> view.mImagePath != null && view.mImagePath.equals(OsceNowScanActivity.submittedMaps.get(0).get("image")));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/AppDataInterface/ATE_HandScore.aspx/SearchScoreInfoImage?SI_ID=" + uuid).openConnection();
        // The file on disk and the server's image for the record must be byte for byte the same.
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new File(view.mImagePath).toPath()), c.getInputStream().readAllBytes()));
        assertEquals(List.of(view.mImagePath), query("select image from studentinfo"));
        // Re-score with a reason: the first item loses half a point.
        assertEquals(View.VISIBLE, view.checkLayout.getVisibility());
        view.checkLayout.performClick();
        ScoreActivity edit = next(view);
        ShadowLooper.idleMainLooper();
        List<com.velmelix.webview.SegmentSeekBarView> bars = new ArrayList<>();
        collect(edit.findViewById(R.id.expandablelistview), com.velmelix.webview.SegmentSeekBarView.class, bars);
        // The items are SegmentSeekBarViews inside the expandable list. Minus on the first one
        // takes half a point off, so the 10.00 total becomes 9.50.
        bars.get(0).minusView.performClick();
        edit.buttonLayout2.performClick();
        ShadowLooper.idleMainLooper();
        // A changed score asks for a reason in a dialog before the signature.
        Dialog reason = ShadowDialog.getLatestDialog();
        ((TextView) reason.findViewById(R.id.sign_et)).setText("按压部位判断有误");
        reason.findViewById(R.id.submission_layout_ok).performClick();
        ShadowLooper.idleMainLooper();
        sign((SignatureDialog) ShadowDialog.getLatestDialog());
        // The server's record of the same score now holds 9.50.
        waitFor(() -> taskRecords("").contains("\"Score\":\"9.50\""));
    }

    static <T extends View> void collect(View v, Class<T> cls, List<T> out) {
        // Same walk as find in AppTestBase, but it adds to the caller's list, in tree order with
        // each parent before its children.
        if (cls.isInstance(v)) out.add(cls.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), cls, out);
    }
}
