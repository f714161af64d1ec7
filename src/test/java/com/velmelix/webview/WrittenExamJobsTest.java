/*
 * Drives the written-exam grading screens end to end under Robolectric, against the local exam
 * server. Each test logs in as a grader through openStudentList and opens one student with
 * openStudent. It then scores the answers, reviews the scores or filters the list. The helpers
 * chain screens with next, hand activity results back with returnResult, press keypad keys and
 * sign the signature dialog. The checks read the app's local SQLite score rows through localRows,
 * or ask the server's written-exam handler through eq.
 */
package com.velmelix.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.database.ScoreDbHelper;

public class WrittenExamJobsTest extends AppTestBase {

    @Test
    public void graderMarksWrittenExam() {
        DocumentWriteStudentActivity students = openStudentList();
        assertEquals("总人数：3人", students.totalCountView.getText().toString());

        DocumentWriteScore score = openStudent(students, 0);
        // The answer and the mark sheet load asynchronously, and the views checked below are
        // filled only after both have arrived.
        waitFor(() -> score.studentAnswer != null && score.markSheet != null);
        assertEquals("李明(2021001)", score.tv_student_name.getText().toString());
        assertTrue(score.tv_pen_content.getText().toString().contains("胸痛"));
        assertTrue(score.tv_student_answer.getText().toString().contains("询问胸痛部位"));
        // 5.00 is the total before any change; lowering one item by one step later gives 4.50, so
        // a step here is 0.50.
        assertEquals("5.00", score.totalScore_tv.getText().toString());

        // Attachments: the picture opens in the image pager, the video in the player.
        ViewGroup attachments = score.gv_enclosure.container;
        attachments.getChildAt(0).performClick();
        ImagePagerActivity pager = next(score);
        assertArrayEquals(new String[]{"/upload/eques/ecg.png"}, pager.getIntent().getStringArrayExtra("image_urls"));
        assertEquals(1, pager.viewPager.getAdapter().getCount());
        // As on a device, a player prepared without a source throws IllegalStateException.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        attachments.getChildAt(1).performClick();
        DocumentWriteVideo video = next(score);
        // The attachment's relative path is resolved against the local server's port.
        assertEquals("http://127.0.0.1:" + server.port() + "/upload/eques/cpr.mp4", video.getIntent().getStringExtra("url"));

        // First question: one item of the mark sheet lowered by a step.
        SegmentSeekBarView item = find(score.ll_stand_list, SegmentSeekBarView.class).get(0);
        item.minusView.performClick();
        assertEquals("4.50", score.totalScore_tv.getText().toString());

        // Second question: no mark sheet, scored on the keypad out of 5.
        score.tv_score_next.performClick();
        // idle lets the page switch run before tv_page is read.
        idle();
        assertEquals("2/2", score.tv_page.getText().toString());
        score.score_input.performClick();
        // Each key is pressed in turn and then confirmed; the field shows the result with two
        // decimals.
        keys(score, "3", ".", "5", "确定");
        assertEquals("3.50", score.score_input.getText().toString());

        score.tv_add_comment.performClick();
        CommentActivity comment = next(score);
        comment.commentInput.setText("要点基本齐全");
        comment.confirmButton.performClick();
        // Robolectric does not deliver the comment screen's result by itself, so it is handed back
        // to the scoring screen here.
        returnResult(score, comment);
        assertEquals("要点基本齐全", score.et_comment.getText().toString());

        score.finish_ll.performClick();
        sign();
        waitFor(score::isFinishing);
        idle();

        // One signed row per question, queued for the upload service (e_id -3); the list shows 未上传.
        assertEquals(List.of("EQU1|AS1|MS3|4.50||signed", "EQU2|AS1|0|3.50|要点基本齐全|signed"), localRows("S1"));
        View row = students.studentAdapter.getView(0, null, students.studentListView);
        assertEquals("未上传", ((TextView) row.findViewById(2131231741)).getText().toString());
    }

    @Test
    public void graderReviewsCorrectsAndResendsScores() {
        DocumentWriteStudentActivity students = openStudentList();
        // A quick marking of 陈静: every item at full marks, signed.
        DocumentWriteScore score = openStudent(students, 1);
        waitFor(() -> score.markSheet != null);
        // Moving on without touching the sheet leaves every item at full marks, so no keypad entry
        // is needed before finishing.
        score.tv_score_next.performClick();
        idle();
        score.finish_ll.performClick();
        sign();
        waitFor(score::isFinishing);
        idle();

        // Not uploaded yet: the review shows the local scores and can resend them.
        DocumentWriteScoreSee local = openStudent(students, 1);
        waitFor(() -> local.studentScores != null && local.currentMarkSheet != null);
        assertEquals("1/2", local.pageIndicator.getText().toString());
        assertEquals("5.00", local.scoreText.getText().toString());
        assertTrue(local.answerText.getText().toString().contains("询问疼痛部位"));
        local.remarkLayout.performClick();
        CommentActivity comment = next(local);
        comment.commentInput.setText("问诊不全");
        comment.confirmButton.performClick();
        returnResult(local, comment);
        assertEquals("问诊不全", local.remarkText.getText().toString());
        local.reloadButton.performClick();
        waitFor(local::isFinishing);
        // After the resend finishes, the student's local queued rows are gone, which the empty
        // list confirms.
        assertEquals(List.of(), localRows("S2"));

        // Uploaded: the list reloads (upload broadcast) and the review reads the server's scores.
        waitFor(() -> students.studentAdapter.getStudents().get(1).ScoreCount.equals("2"));
        DocumentWriteScoreSee online = openStudent(students, 1);
        waitFor(() -> online.markSheetModel != null && online.currentMarkSheet != null);
        assertEquals("5.00", online.scoreText.getText().toString());
        assertEquals("/5.0", online.maxScoreText.getText().toString());
        // The remark set before the upload travelled with the rows and is now read back from the
        // server.
        assertEquals("问诊不全", online.remarkText.getText().toString());
        online.remarkLayout.performClick();
        comment = next(online);
        comment.commentInput.setText("问诊基本完整");
        comment.confirmButton.performClick();
        returnResult(online, comment);
        waitFor(() -> "问诊基本完整".equals(online.remarkText.getText().toString()));
        assertEquals("修改评语成功", ShadowToast.getTextOfLatestToast());
        // Scores of answer sheet AS2 by judge G1 come back in the exam's question order, so index
        // 0 is the first question and index 1 the second.
        JsonObject stored = eq("action=GetStudentScore&Score_ID=AS2&Judge_ID=G1");
        assertEquals("问诊基本完整", stored.getAsJsonArray("ScoreList").get(0).getAsJsonObject().get("Remark").getAsString());
        // The second question keeps its full 5, because only the remark of the first was changed.
        assertEquals("5", stored.getAsJsonArray("ScoreList").get(1).getAsJsonObject().get("Score").getAsString());
    }

    @Test
    public void studentListRangeSearchAndMissingAnswers() {
        DocumentWriteStudentActivity students = openStudentList();
        // A range given backwards drops its start: the list runs from the first student to the end.
        students.startIndexInput.setText("3");
        students.endIndexInput.setText("2");
        students.toggleLayout.performClick();
        assertEquals("", students.startIndexInput.getText().toString());
        assertEquals(2, students.studentAdapter.getCount());
        // A name search within the whole list.
        students.btClear.performClick();
        students.nameSearchInput.setText("陈静");
        students.toggleLayout.performClick();
        assertEquals(1, students.studentAdapter.getCount());
        assertEquals("S2", students.studentAdapter.getStudents().get(0).StudentId);
        students.btClear.performClick();
        // Clearing the filter brings back all three students.
        assertEquals(3, students.studentAdapter.getCount());
        // 刘洋 handed in no answer sheet: nothing opens.
        ListView list = students.studentListView;
        list.performItemClick(null, 2, 0);
        assertEquals("当前考生暂未提交答案", ShadowToast.getTextOfLatestToast());
        // The toast plus the absence of any started activity show that the click was refused.
        assertEquals(null, shadowOf(students).getNextStartedActivity());
    }

    @Test
    public void keypadRefusesScoresAboveTheQuestionsMaximum() {
        DocumentWriteScore score = openStudent(openStudentList(), 0);
        waitFor(() -> score.markSheet != null);
        score.tv_score_next.performClick();
        idle();
        // The question without a mark sheet starts at its full 5 points.
        assertEquals("5", score.score_input.getText().toString());
        score.tv_plus.performClick();
        // Plus does nothing at the maximum.
        assertEquals("5", score.score_input.getText().toString());
        score.score_input.performClick();
        // 7 alone and 48 are above the 5 points of the question; 4 is kept.
        keys(score, "7", "4", "8", "确定");
        assertEquals("4.00", score.score_input.getText().toString());
        // The confirmed keypad value is also written into the second entry of the mark sheet list.
        assertEquals("4.00", score.markSheet.mark_sheet_list.get(1).MS_Sum);
    }

    // ---- helpers ----

    DocumentWriteStudentActivity openStudentList() {
        LoginActivity login = startToLogin();
        DocumentWrite exams = (DocumentWrite) login(login, "grader1", "123456");
        waitFor(() -> exams.examList.examList != null && exams.listView.findViewById(2131231916) != null);
        assertEquals("内科学笔试", ((TextView) exams.listView.findViewById(2131231426)).getText().toString());
        assertEquals("0/3", ((TextView) exams.listView.findViewById(2131230787)).getText().toString());
        exams.listView.findViewById(2131231916).performClick();
        DocumentWriteStudentActivity students = next(exams);
        waitFor(() -> students.studentListView.getAdapter().getCount() == 3 && students.globalSetting.getMarkSheet() != null);
        return students;
    }

    <T extends Activity> T openStudent(DocumentWriteStudentActivity students, int position) {
        // Drops what was started before (the signature dialog's permission request).
        while (shadowOf(students).getNextStartedActivity() != null) ;
        ListView list = students.studentListView;
        // A fresh row view is built for the click, since the list under test may not have laid out
        // its children.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return next(students);
    }

    /** Asks the exam server's written-exam handler directly (to see what it stored). */
    JsonObject eq(String query) {
        // An IOException becomes an AssertionError, so a failed request fails the test without
        // throws clauses.
        try {
            URL url = new URL("http://127.0.0.1:" + server.port() + "/HandlerApi/EQues/EQuesExamApp.ashx?" + query);
            try (InputStream in = url.openStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses the keypad keys with these labels. */
    static void keys(DocumentWriteScore score, String... labels) {
        for (String label : labels) {
            TextView key = null;
            for (TextView t : find(score.scoreInputWindow.getContentView(), TextView.class)) {
                // If several keys share a label, the last one wins; assertNotNull reports the
                // missing label by name.
                if (t.getText().toString().equals(label)) key = t;
            }
            assertNotNull(label, key);
            key.performClick();
        }
        // A single idle after all presses processes the effects of the final key, usually the
        // confirm.
        idle();
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    static void returnResult(Activity caller, Activity finished) {
        // The finished screen must already have called finish. receiveResult delivers its request
        // intent, result code and data to the caller's onActivityResult.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Draws a stroke in the open signature dialog and submits it, confirming if asked. */
    static void sign() {
        idle();
        sign(ShadowDialog.getLatestDialog());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm alert is optional; a null latest alert, or one no longer showing, means none
        // was asked.
        if (confirm != null && confirm.isShowing()) {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    /** The local score rows (e_id -3) of a student: question|answer sheet|sheet|score|remark|signature. */
    List<String> localRows(String student) {
        List<String> rows = new ArrayList<>();
        // Ordering by _id returns rows in the order they were inserted, which is why the first
        // test expects them in question order.
        try (SQLiteDatabase db = new ScoreDbHelper(app).getReadableDatabase(); Cursor c = db.rawQuery(
                "select eu_id, es_id, ms_id, si_score, remark, image from studentinfo where e_id = '-3' and student_id = ? order by _id", new String[]{student})) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4)
                        + "|" + (new File(c.getString(5)).isFile() ? "signed" : "unsigned"));
            }
        }
        return rows;
    }
}
