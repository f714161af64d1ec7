package com.velmelix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.OsceNow.CheckScoreSeeActivity;
import com.velmelix.webview.OsceNow.HandOsceMainActivity;
import com.velmelix.webview.OsceNow.OsceNowScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.database.ScoreDbHelper;
import app.scoring.AppUtils;
import app.scoring.SignatureDialog;

/**
 * Scoring a student on a mark sheet, signing and submitting, on ScoreActivity, OsceNowScoresPreviousNextActivity
 * and ScoreForGroupNewActivity, and editing a submitted score with a reason, each reached from the
 * login the way the app gets there. A tall screen keeps every row of a sheet laid out.
 */
@Config(qualifiers = "w1280dp-h2400dp")
public class ScoringJobsTest extends AppTestBase {
    /** UploadService2 sends one pending score per 5 s tick. */
    static final long UPLOAD = 20000;

    @Before
    public void grantStorage() {
        // Storage granted, so the screens ask for no permission on the way.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Logs in a judge of a roll-call exam and presses the score button of the list's first row. */
    <T extends Activity> T scoreFirstRow(String judge) {
        MainActivity main = (MainActivity) login(startToLogin(), judge, "123456");
        runUploads();
        return scoreFirstRow(main);
    }

    <T extends Activity> T scoreFirstRow(MainActivity main) {
        ListView list = main.findViewById(R.id.main_student_list);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.action_button).performClick();
        T screen = next(main);
        idle();
        return screen;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Scrolls a list to its footer and clicks the view showing the text. */
    static void clickText(ListView list, String text) {
        list.setSelection(list.getCount() - 1);
        idle();
        for (TextView t : find(list, TextView.class)) {
            if (text.contentEquals(t.getText())) {
                t.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** Taps the rating bar at the given number of stars (SimpleRatingBar stars are 24dp + 4dp apart). */
    static void rate(View bar, float stars) {
        float x = stars * 28 * bar.getResources().getDisplayMetrics().density;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        idle();
    }

    /** Opens CommentActivity from the screen's remark row, picks the stock remark at the position, confirms and hands the result back. */
    static String remark(Activity screen, View remarkRow, int position) {
        remarkRow.performClick();
        Intent toComment = shadowOf(screen).getNextStartedActivityForResult().intent;
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, toComment).setup().get();
        waitFor(() -> comment.commentGrid.getAdapter() != null);
        comment.commentGrid.performItemClick(null, position, position);
        comment.confirmButton.performClick();
        shadowOf(screen).receiveResult(toComment, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        idle();
        return shadowOf(comment).getResultIntent().getStringExtra("comment");
    }

    static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    static void confirm(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The studentinfo rows (columns as named) in insert order. */
    List<String> rows(String columns) {
        List<String> l = new ArrayList<>();
        try (SQLiteDatabase db = new ScoreDbHelper(app).getReadableDatabase();
             Cursor c = db.rawQuery("select " + columns + " from studentinfo order by _id", null)) {
            while (c.moveToNext()) {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) b.append(i == 0 ? "" : "|").append(c.getString(i));
                l.add(b.toString());
            }
        }
        return l;
    }

    static String log(Context context) throws Exception {
        File[] logs = new File(AppUtils.getStorageDirectory(context, "ScoreLog")).listFiles();
        StringBuilder all = new StringBuilder();
        for (File f : logs) all.append(f.getName()).append('\n').append(new String(Files.readAllBytes(f.toPath()))).append('\n');
        return all.toString();
    }

    /** The judge's scores of a student at a station, as SearchStudentMultiScore lists them. */
    JsonArray stationScores(String exam, String station, String room, String judge, String student) {
        return post("/AppDataInterface/HandScore.aspx/SearchStudentMultiScore", "E_ID", exam, "ES_ID", station, "Room_ID", room,
                "U_ID", judge, "Student_U_ID", student, "token", global().getLoginInfo().token).getAsJsonArray("StudentScoreList");
    }

    /** A list the server keeps (its store's field of that name, e.g. scores or roster). */
    @SuppressWarnings("unchecked")
    List<JsonObject> serverList(String name) throws Exception {
        Field storeField = server.getClass().getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(server);
        Field listField = store.getClass().getDeclaredField(name);
        listField.setAccessible(true);
        return (List<JsonObject>) listField.get(store);
    }

    /** The change log the server keeps for a score (no endpoint reads it back). */
    JsonArray changeLog(String scoreId) throws Exception {
        for (JsonObject score : serverList("scores")) {
            if (score.get("SI_ID").getAsString().equals(scoreId)) return score.getAsJsonArray("log");
        }
        throw new AssertionError("no score " + scoreId);
    }

    static SegmentSeekBarView bar(ScoreActivity screen, int index) {
        return find(screen.itemListView, SegmentSeekBarView.class).get(index);
    }

    // ---------------------------------------------------------------- scoring on ScoreActivity

    @Test
    public void scoreSignAndSubmitOnTheMarkSheet() throws Exception {
        ScoreActivity score = scoreFirstRow("judge1");
        // MS1: 1011 1.00, 1012 yes/no 1.00, 1013 rating 2.00, 1021 2.00, 1022 4.00, 1023 deduction -1.00.
        // Unscored items start at full marks; the "-" maximum adds nothing to the sheet's total.
        assertEquals("10.00", text(score, R.id.textView8));
        assertEquals("/10.00", text(score, R.id.averageText));
        String clock = text(score, R.id.textView7);
        bar(score, 0).minusView.performClick();              // 1.00 -> 0.50 (step 0.5)
        rate(bar(score, 2).getRateBar(), 1.5f);              // 2 of 3 stars: 良 1.50
        bar(score, 4).minusView.performClick();
        bar(score, 4).minusView.performClick();              // 4.00 -> 3.00
        bar(score, 5).minusView.performClick();              // deduction 0.00 -> -0.50
        assertEquals("7.50", text(score, R.id.textView8));
        waitFor(() -> !text(score, R.id.textView7).equals(clock));   // the exam countdown ticks

        View remarkRow = (View) score.commentView.getParent();
        assertEquals("人文关怀不足", remark(score, remarkRow, 1));
        assertEquals("人文关怀不足", score.comment);

        score.buttonLayout2.performClick();
        idle();
        SignatureDialog pad = (SignatureDialog) ShadowDialog.getLatestDialog();
        pad.findViewById(R.id.writeok).performClick();       // nothing drawn yet
        idle();
        assertEquals("请先签名再点击提交.", message(alert()));
        sign(pad);
        assertEquals(MainActivity.class, next(score).getClass());

        List<String> saved = rows("student_id, ms_id, si_score, remark, score_status, image");
        assertEquals(1, saved.size());
        assertTrue(saved.get(0), saved.get(0).startsWith("S1|MS1|7.50|人文关怀不足|0|"));
        assertTrue(new File(saved.get(0).split("\\|")[5]).length() > 0);
        String log = log(app);
        assertTrue(log, log.contains("_李明_2021001_心肺复苏操作评分表_张评委.txt") && log.contains("合计：7.50"));

        waitFor(() -> stationScores("E1", "ES1", "R1", "J1", "S1").size() == 1, UPLOAD);
        JsonObject uploaded = stationScores("E1", "ES1", "R1", "J1", "S1").get(0).getAsJsonObject();
        assertEquals("7.50", uploaded.get("SI_Score").getAsString());
        assertEquals("人文关怀不足", uploaded.get("Remark").getAsString());
        JsonArray children = uploaded.getAsJsonArray("item_score_list").get(1).getAsJsonObject().getAsJsonArray("children_item_list");
        assertEquals("-0.50", children.get(2).getAsJsonObject().get("Item_Score").getAsString());
    }

    // ------------------------------------------- scoring rules, refusals and error paths on ScoreActivity

    @Test
    public void deductionModeClampingAndBlankItems() {
        MainActivity main = (MainActivity) login(startToLogin(), "judge1", "123456");
        runUploads();
        // Deduction mode (huliCheck with modelValue "0"): a positive item shows what it lost, the total stays a score.
        app.getSharedPreferences("user_info", 0).edit().putString("huliCheck", "true").putString("modelValue", "0").commit();
        ScoreActivity score = scoreFirstRow(main);
        assertEquals("扣分", text(score, R.id.messageView));
        bar(score, 4).minusView.performClick();
        assertEquals("-0.50", bar(score, 4).getTextValue().getText().toString());
        assertEquals("9.50", text(score, R.id.textView8));
        score.finish();

        // modelValue "1": items start blank, a blank sheet with only a deduction is clamped to 0, and with
        // verification_score "1" a sheet with blank items (not the deduction item) is refused.
        app.getSharedPreferences("user_info", 0).edit().putString("huliCheck", "false").putString("modelValue", "1")
                .putString("verification_score", "1").commit();
        score = scoreFirstRow(main);
        assertEquals("0.00", text(score, R.id.textView8));
        assertEquals("", bar(score, 0).getTextValue().getText().toString());
        bar(score, 5).minusView.performClick();
        assertEquals("-0.50", bar(score, 5).getTextValue().getText().toString());
        assertEquals("0.00", text(score, R.id.textView8));
        score.buttonLayout2.performClick();
        idle();
        assertEquals("还有5项未打分，请完成打分再提交", message(alert()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof SignatureDialog);

        // The stock remarks need a live login: an expired token shows the app's message.
        global().getLoginInfo().token = "expired";
        ((View) score.commentView.getParent()).performClick();
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, shadowOf(score).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> alert() != null && "用户登录已过期，请重新登录".equals(message(alert())));
        confirm(alert());
        assertEquals(LoginActivity.class.getName(), shadowOf(comment).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rows("_id").isEmpty());
    }

    // ----------------------------------------------------------------- editing a score on ScoreActivity (HS)

    @Test
    public void editASubmittedScoreWithAReason() throws Exception {
        ScoreActivity score = scoreFirstRow("judge2");
        score.buttonLayout2.performClick();
        idle();
        assertEquals("李明(2021001)  以下成绩为满分", shadowOf(alert()).getTitle().toString());
        confirm(alert());
        sign(ShadowDialog.getLatestDialog());
        MainActivity main = next(score);
        waitFor(() -> stationScores("E1", "ES1", "R1", "J2", "S1").size() == 1, UPLOAD);
        String scoreId = stationScores("E1", "ES1", "R1", "J2", "S1").get(0).getAsJsonObject().get("SI_ID").getAsString();

        // The scored row opens the record, whose edit button (IsScoreModi "1") opens the sheet again.
        Activity record = scoreFirstRow(main);
        assertEquals(ScoreViewSeeNew2Activity.class, record.getClass());
        View edit = record.findViewById(2131231118);
        waitFor(() -> edit.getVisibility() == View.VISIBLE);
        edit.performClick();
        ScoreActivity editor = next(record);
        idle();
        assertEquals("10.00", text(editor, R.id.textView8));
        bar(editor, 3).minusView.performClick();             // 1021 2.00 -> 1.50
        assertEquals("9.50", text(editor, R.id.textView8));

        editor.buttonLayout2.performClick();
        idle();
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.submission_layout_ok).performClick();
        assertEquals("请输入修改原因", ShadowToast.getTextOfLatestToast());
        assertTrue(reason.isShowing());
        assertEquals("10.00", stationScores("E1", "ES1", "R1", "J2", "S1").get(0).getAsJsonObject().get("SI_Score").getAsString());

        ((EditText) reason.findViewById(R.id.sign_et)).setText("误判按压部位");
        reason.findViewById(R.id.submission_layout_ok).performClick();
        idle();
        sign(ShadowDialog.getLatestDialog());
        waitFor(editor::isFinishing);
        assertEquals("9.50", stationScores("E1", "ES1", "R1", "J2", "S1").get(0).getAsJsonObject().get("SI_Score").getAsString());
        assertEquals("误判按压部位", changeLog(scoreId).get(0).getAsJsonObject().get("Reason").getAsString());
        assertEquals("已考", global().getRowList().get(0).get("itemZhuangtai"));
        assertEquals("9.50", global().getRowList().get(0).get("itemFenshu"));
    }

    // --------------------------------- scoring and editing on OsceNowScoresPreviousNextActivity (two questions)

    @Test
    public void scoreTwoSheetsWithPreviousNextThenEditThem() throws Exception {
        // ques1's station lets the judge score two questions (SelQuCount 2), so the row opens one sheet at a time.
        OsceNowScoresPreviousNextActivity sheets = scoreFirstRow("ques1");
        ExpandableListView list = sheets.markList;
        assertEquals("心肺复苏操作评分表", text(sheets, 2131230769));
        assertEquals("1：", text(sheets, 2131230772));
        find(list, SegmentSeekBarView.class).get(0).minusView.performClick();
        assertEquals("9.50", text(sheets, 2131230721));
        assertEquals("操作规范，动作熟练", remark(sheets, (View) sheets.commentView.getParent(), 0));

        clickText(list, "下一题");
        assertEquals("静脉穿刺评分表", text(sheets, 2131230769));
        assertEquals("2：", text(sheets, 2131230772));
        assertEquals("/6.00", text(sheets, 2131230842));
        clickText(list, "去签名");
        assertEquals("静脉穿刺评分表  6.00", message(alert()).trim());   // the full sheet is named before signing
        confirm(alert());
        sign(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class, next(sheets).getClass());
        assertEquals(List.of("S1|MS1|Q3|1|9.50|操作规范，动作熟练", "S1|MS2|Q4|2|6.00|"),
                rows("student_id, ms_id, qu_id, qu_code, si_score, remark"));

        waitFor(() -> stationScores("E5", "ES5", "R5", "J7", "S1").size() == 2, UPLOAD);
        JsonArray uploaded = stationScores("E5", "ES5", "R5", "J7", "S1");
        JsonObject first = uploaded.get(0).getAsJsonObject(), second = uploaded.get(1).getAsJsonObject();
        assertEquals("Q3|9.50", first.get("Qu_ID").getAsString() + "|" + first.get("SI_Score").getAsString());
        assertEquals("Q4|6.00", second.get("Qu_ID").getAsString() + "|" + second.get("SI_Score").getAsString());

        // Editing a score on this screen: the record view for several sheets (ScoreForGroupSeeActivity) hands the scored
        // sheets over in GlobalSetting and opens the screen with these extras; nothing in the app starts that
        // record view yet, so its intent is sent here.
        MarkSheet scored = new MarkSheet();
        scored.mark_sheet_list = new ArrayList<>();
        for (int i = 0; i < uploaded.size(); i++) {
            JsonObject entry = uploaded.get(i).getAsJsonObject().deepCopy();
            entry.add("item_list", entry.remove("item_score_list"));
            entry.addProperty("MarkSheetNumber2", "0");
            scored.mark_sheet_list.add(new Gson().fromJson(entry, MarkSheet.MarkData.class));
        }
        global().setMarkSheet(scored);
        Intent editIntent = new Intent(app, OsceNowScoresPreviousNextActivity.class)
                .putExtra("editScore", "1").putExtra("Qu_ID", "Q3,Q4").putExtra("Qu_Code", "1,2")
                .putExtra("SI_ID", first.get("SI_ID").getAsString() + "," + second.get("SI_ID").getAsString())
                .putExtra("Remark", "操作规范，动作熟练,");
        OsceNowScoresPreviousNextActivity editor = start(editIntent);
        clickText(editor.markList, "下一题");
        find(editor.markList, SegmentSeekBarView.class).get(1).minusView.performClick();   // 2012 1.00 -> 0.50
        assertEquals("5.50", text(editor, 2131230721));
        clickText(editor.markList, "确认修改");
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.ll_comit).performClick();
        assertEquals("请输入修改原因", ShadowToast.getTextOfLatestToast());
        assertTrue(reason.isShowing());
        ((EditText) reason.findViewById(R.id.ed_comment)).setText("补充评分");
        reason.findViewById(R.id.ll_comit).performClick();
        idle();
        sign(ShadowDialog.getLatestDialog());
        waitFor(editor::isFinishing);
        assertEquals("5.50", stationScores("E5", "ES5", "R5", "J7", "S1").get(1).getAsJsonObject().get("SI_Score").getAsString());
        assertEquals("补充评分", changeLog(first.get("SI_ID").getAsString()).get(0).getAsJsonObject().get("Reason").getAsString());
        assertEquals("补充评分", changeLog(second.get("SI_ID").getAsString()).get(0).getAsJsonObject().get("Reason").getAsString());
    }

    @Test
    public void scoreTheOneQuestionListedAtATwoQuestionStation() throws Exception {
        // The server lists one drawn question (Q3, sheet MS1) for 李明 at ques1's two-question station,
        // so the row still opens OsceNowScoresPreviousNextActivity, now with a single sheet.
        for (JsonObject row : serverList("roster")) {
            if (row.get("E_ID").getAsString().equals("E5") && row.get("U_ID").getAsString().equals("S1")) {
                row.addProperty("Qu_ID", "Q3");
                row.addProperty("Qu_Code", "1");
                row.addProperty("MS_ID", "MS1");
            }
        }
        OsceNowScoresPreviousNextActivity sheet = scoreFirstRow("ques1");
        assertEquals("心肺复苏操作评分表", text(sheet, 2131230769));
        // 1012 (yes/no) answered No: 去签名 then reloads the saved scores, for one sheet with ms_id IN (?).
        find(sheet.markList, SegmentSeekBarView.class).get(1).getYesOrNo().performClick();
        idle();
        assertEquals("9.00", text(sheet, 2131230721));
        clickText(sheet.markList, "去签名");
        sign(ShadowDialog.getLatestDialog());
        // A Qu_ID without a comma is not split into per-sheet ids: the score is saved without them.
        assertEquals(MainActivity.class, next(sheet).getClass());
        assertEquals(List.of("S1|MS1||null|9.00"), rows("student_id, ms_id, qu_id, qu_code, si_score"));
    }

    // ------------------ scoring on ScoreForGroupNewActivity (an anytime task's group), editing through AHS

    HandOsceMainActivity home;
    ActivityController<OsceNowScanActivity> scanController;

    /** Logs in ate1 and opens the first group of two on the scan screen of the group task. */
    ScoreForGroupNewActivity scoreFirstGroup() {
        home = (HandOsceMainActivity) login(startToLogin(), "ate1", "123456");
        runUploads();
        waitFor(() -> home.tab4Fragment != null && home.tab4Fragment.isAdded());
        click(home, R.id.tab4);
        View task = taskRow(home, "小组心肺复苏考核");
        task.findViewById(R.id.checkitem_scan).performClick();
        Intent[] toScan = new Intent[1];
        waitFor(() -> (toScan[0] = shadowOf(home).getNextStartedActivity()) != null);
        scanController = Robolectric.buildActivity(OsceNowScanActivity.class, toScan[0]).setup().visible();
        OsceNowScanActivity scan = scanController.get();
        // Groups of two: the size box is read when the screen comes back to the front.
        scan.groupSizeEdit.setText("2");
        scanController.pause().resume();
        View page = scan.userListAdapter.getView(0, null, scan.gridView);
        for (View v : find(page, View.class)) {
            if (v.getTag(R.id.gridPosition1) != null) {
                v.performClick();
                break;
            }
        }
        ScoreForGroupNewActivity group = next(scan);
        idle();
        return group;
    }

    @Test
    public void scoreAGroupThenEditOneScore() throws Exception {
        // A three-second exam countdown for anytime assessment; its end is spoken.
        app.getSharedPreferences("user_info", 0).edit().putString("SegmentSetTime", "1,0.05").commit();
        ScoreForGroupNewActivity group = scoreFirstGroup();
        OsceNowScanActivity scan = scanController.get();
        List<SegmentSeekBarViewForNewGroup> bars = find(group.getWindow().getDecorView(), SegmentSeekBarViewForNewGroup.class);
        bars.removeIf(b -> b.getClass() != SegmentSeekBarViewForNewGroup.class);
        assertEquals(0, bars.get(0).getTag());
        bars.get(0).minusView.performClick();                // 黄磊: 1011 1.00 -> 0.00 (step 1)
        idle();
        assertEquals("9.00", group.scoreViews.get(0).getText().toString());
        assertEquals("10.00", group.scoreViews.get(1).getText().toString());
        waitFor(() -> "考试时间到，请考生停止操作".equals(shadowOf(ScoreForGroupNewActivity.getTextToSpeech(group)).getLastSpokenText()));
        // The submit button lists the full-score student too; adjusting goes back to the sheet.
        group.findViewById(R.id.ScoreLayout).performClick();
        idle();
        assertEquals("杨帆", message(alert()));
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        group.findViewById(R.id.content).performClick();
        idle();
        assertEquals("以下学生成绩为满分10.00分", shadowOf(alert()).getTitle().toString());
        assertEquals("杨帆", message(alert()));
        confirm(alert());
        sign(ShadowDialog.getLatestDialog());
        Intent[] back = new Intent[1];
        waitFor(() -> (back[0] = shadowOf(group).getNextStartedActivity()) != null);
        scanController.newIntent(back[0]);                   // singleTask: the task's scan screen comes back
        assertEquals("待评分0人", scan.pendingCountText.getText().toString());
        List<String> saved = rows("student_id, ms_id, es_id, e_id, si_score");
        assertEquals(List.of("S4|MS1|T3|-1|9.00", "S5|MS1|T3|-1|10.00"), saved);

        String token = global().getLoginInfo().token;
        waitFor(() -> post("/AppDataInterface/ATE_ExamTask.aspx/SearchJudgeScoreRecordList", "TaskId", "T3", "JudgeID", "A1",
                "pageIndex", "1", "pageSize", "10", "token", token).getAsJsonArray("recordlist").size() == 2, UPLOAD);

        // Editing a score through AHS: the task's scored records, one record, its re-score button.
        taskRow(home, "小组心肺复苏考核").findViewById(R.id.scoreSee).performClick();
        CheckScoreSeeActivity records = next(home);
        waitFor(() -> CheckScoreSeeActivity.records.size() == 2);
        int row = CheckScoreSeeActivity.records.get(0).get("studentNum").toString().equals("2021101") ? 1 : 2;
        records.listView.performItemClick(null, row, row);
        Activity seen = next(records);
        seen.findViewById(R.id.checkLayout).performClick();
        ScoreActivity editor = next(seen);
        idle();
        assertEquals("9.00", text(editor, R.id.textView8));
        bar(editor, 3).minusView.performClick();             // 1021 2.00 -> 1.50
        editor.buttonLayout2.performClick();
        idle();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.sign_et)).setText("复核扣分");
        reason.findViewById(R.id.submission_layout_ok).performClick();
        idle();
        sign(ShadowDialog.getLatestDialog());
        waitFor(editor::isFinishing);
        JsonArray recordList = post("/AppDataInterface/ATE_ExamTask.aspx/SearchJudgeScoreRecordList", "TaskId", "T3", "JudgeID", "A1",
                "pageIndex", "1", "pageSize", "10", "token", token).getAsJsonArray("recordlist");
        String edited = null;
        for (int i = 0; i < recordList.size(); i++) {
            JsonObject r = recordList.get(i).getAsJsonObject();
            if (r.get("Student_ID").getAsString().equals("S4")) edited = r.get("Score").getAsString() + "|" + r.get("SI_ID").getAsString();
        }
        assertEquals("8.50", edited.split("\\|")[0]);
        assertEquals("复核扣分", changeLog(edited.split("\\|")[1]).get(0).getAsJsonObject().get("Reason").getAsString());
        assertEquals(CheckScoreSeeActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dragEndInDeductionModeKeepsTheGroupScoreAsTheButtonsDo() {
        // Deduction mode (huliCheck with modelValue "0"): an item shows what it lost, the student's total stays a score.
        app.getSharedPreferences("user_info", 0).edit().putString("huliCheck", "true").putString("modelValue", "0").commit();
        ScoreForGroupNewActivity group = scoreFirstGroup();
        List<SegmentSeekBarViewForNewGroup> bars = find(group.getWindow().getDecorView(), SegmentSeekBarViewForNewGroup.class);
        bars.removeIf(b -> b.getClass() != SegmentSeekBarViewForNewGroup.class);
        SegmentSeekBarViewForNewGroup bar = bars.get(0);     // 黄磊: 1011 1.00 (step 1)
        bar.minusView.performClick();
        idle();
        assertEquals("-1.00", bar.scoreView.getText().toString());
        assertEquals("9.00", group.scoreViews.get(0).getText().toString());
        bar.plusView.performClick();
        idle();
        assertEquals("10.00", group.scoreViews.get(0).getText().toString());

        // The same scores by dragging the seekbar: down to 0, then back up to full marks.
        bar.seekBar.setProgress(0);
        shadowOf(bar.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(bar.seekBar);
        idle();
        assertEquals("-1.00", bar.scoreView.getText().toString());
        assertEquals("9.00", group.scoreViews.get(0).getText().toString());
        bar.seekBar.setProgress(bar.seekBar.getMax());
        shadowOf(bar.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(bar.seekBar);
        idle();
        assertEquals("10.00", group.scoreViews.get(0).getText().toString());
        assertEquals("10.00", group.scoreViews.get(1).getText().toString());
    }

    /** The task list row (ScoredFragment's CheckInfoAdapter) whose name contains the text. */
    static View taskRow(HandOsceMainActivity home, String name) {
        ListView tasks = home.tab4Fragment.getView().findViewById(R.id.listView);
        View[] row = new View[1];
        waitFor(() -> {
            for (int i = 0; i < tasks.getAdapter().getCount(); i++) {
                View v = tasks.getAdapter().getView(i, null, tasks);
                View n = v == null ? null : v.findViewById(R.id.checkitem_name);
                if (n != null && ((TextView) n).getText().toString().contains(name)) {
                    row[0] = v;
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }
}
