/*
 * Handles the server's reply to one mark-sheet upload started by ScoreUploadTask and decides
 * whether the per-sheet chain goes on. The reply's result code picks a branch. Success (1),
 * duplicate (-1) and error (0 or -2) replies hand the next index to the activity's
 * addScoreInfoResponse, while a network failure, an expired login, an unknown code or an exception
 * go no further. Duplicate and submit-error flags kept on the activity build up across sheets and
 * are only shown as toasts when the last sheet's reply arrives, along with the StudentFinish
 * message. Duplicate and failed submissions are also written as a row in the local studentinfo
 * table.
 */
package com.velmelix.webview.OsceNow;

import com.koushikdutta.async.future.FutureCallback;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tormeza.model.PublicPara;
import com.velmelix.webview.GlobalSetting;

import app.database.ScoreDbHelper;
import app.scoring.AppUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ScoreUploadCallback implements FutureCallback<JsonObject> {
    public final ScoreUploadTask task;
    /**
     * The application object, used as the Toast context and as the source of the student token,
     * exam number, login info and rowList.
     */
    public final GlobalSetting setting;
    public final Gson gson;
    /**
     * The exact JSON posted as SI_Items, reused so that the local row's si_items matches what the
     * server received.
     */
    public final String scoreJson;
    /**
     * Question ids split from the Qu_ID extra, indexed by task.index in the same way as the
     * uploaded Qu_Id parameter.
     */
    public final String[] questionIds;

    public ScoreUploadCallback(ScoreUploadTask task, GlobalSetting setting, Gson gson, String scoreJson, String[] questionIds) {
        this.task = task;
        this.setting = setting;
        this.gson = gson;
        this.scoreJson = scoreJson;
        this.questionIds = questionIds;
    }

    @Override
    public void onCompleted(Exception error, JsonObject result) {
        // On a network error the result is null, so the log shows the text null.
        Log.i("result", result + "");
        // A transport failure does not move to the next sheet and writes no local row; the user is
        // asked to resubmit and the progress dialog, if present, is closed.
        if (error != null) {
            this.task.activity.showMessageDialog("成绩提交失败，请检查您的网络状况，重新提交成绩");
            if (OsceNowScoresActivity.getLoadingDialog(this.task.activity) != null) {
                OsceNowScoresActivity.getLoadingDialog(this.task.activity).dismiss();
            }

        } else {
            try {
                // Gson's JsonObject is reparsed with org.json so that getString can be used; a
                // missing result key throws JSONException, which lands in the catch block.
                JSONObject result2 = new JSONObject(result.toString());
                String res = result2.getString("result");
                // Cleared for every reply that carries a result code, before any branch runs.
                PublicPara.bflag = false;
                // "1": saved; "-1": duplicate submission; "0" / "-2": submission error; "-99": login expired
                if (res.equals("1")) {
                    // Only sheets before the last request the next one: with three sheets, indices
                    // 0 and 1 call addScoreInfoResponse with 1 and 2, and index 2 falls through to
                    // the finishing steps.
                    if (this.task.index < this.task.activity.markSheet.mark_sheet_list.size() - 1) {
                        this.task.activity.addScoreInfoResponse(this.task.index + 1);
                    }

                    Map<String, String> stuMap = new HashMap<>();
                    if (this.setting.getExamNo() != null) {
                        stuMap.put("Student_ID", this.setting.getExamNo());
                    }

                    // The message is the prefix plus the Gson JSON of the map, so exam number A01
                    // gives StudentFinish {"Student_ID":"A01"} and a null exam number gives
                    // StudentFinish {}. It is built for every sheet but sent only for the last
                    // one.
                    String studentFinishInfo = "StudentFinish " + this.gson.toJson(stuMap);
                    if (this.task.index == this.task.activity.markSheet.mark_sheet_list.size() - 1) {
                        this.task.activity.sendStudentFinish(studentFinishInfo, "0");
                    }

                    // This reply set neither flag, so these toasts report earlier sheets: with
                    // three sheets where sheet 0 came back -1, the duplicate toast appears when
                    // sheet 2 returns 1.
                    if (this.task.index == this.task.activity.markSheet.mark_sheet_list.size() - 1 && OsceNowScoresActivity.isDuplicateSubmit(this.task.activity)) {
                        Toast.makeText(this.setting, "考试成绩重复提交，请联系考务。", Toast.LENGTH_LONG).show();
                    }

                    if (this.task.index == this.task.activity.markSheet.mark_sheet_list.size() - 1 && OsceNowScoresActivity.isSubmitError(this.task.activity)) {
                        Toast.makeText(this.setting, "考试成绩提交异常，请联系考务。", Toast.LENGTH_LONG).show();
                    }
                } else if (res.equals("-1")) {
                    // The flag is set before the last-sheet check below, so a duplicate on the
                    // final sheet is reported by that sheet's own reply.
                    OsceNowScoresActivity.setDuplicateSubmit(this.task.activity, true);
                    if (this.task.index < this.task.activity.markSheet.mark_sheet_list.size() - 1) {
                        this.task.activity.addScoreInfoResponse(this.task.index + 1);
                    }

                    if (this.task.index == this.task.activity.markSheet.mark_sheet_list.size() - 1 && OsceNowScoresActivity.isDuplicateSubmit(this.task.activity)) {
                        Toast.makeText(this.setting, "考试成绩重复提交，请联系考务。", Toast.LENGTH_LONG).show();
                    }

                    if (this.task.index == this.task.activity.markSheet.mark_sheet_list.size() - 1 && OsceNowScoresActivity.isSubmitError(this.task.activity)) {
                        Toast.makeText(this.setting, "考试成绩提交异常，请联系考务。", Toast.LENGTH_LONG).show();
                    }

                    Map<String, String> stuFinishMap = new HashMap<>();
                    if (this.setting.getExamNo() != null) {
                        stuFinishMap.put("Student_ID", this.setting.getExamNo());
                    }

                    String studentFinishInfo = "StudentFinish " + this.gson.toJson(stuFinishMap);
                    if (this.task.index == this.task.activity.markSheet.mark_sheet_list.size() - 1) {
                        this.task.activity.sendStudentFinish(studentFinishInfo, "0");
                    }

                    // A duplicate submission is stored locally with score_status 2. The columns
                    // mirror the parameters ScoreUploadTask posted, plus the decoded judge, exam,
                    // station, room and class names.
                    ScoreDbHelper dbHelper = new ScoreDbHelper(this.task.activity);
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("e_id", OsceNowScoresActivity.getLoginInfo(this.task.activity).E_ID);
                    cv.put("es_id", OsceNowScoresActivity.getLoginInfo(this.task.activity).ES_ID);
                    cv.put("room_id", OsceNowScoresActivity.getLoginInfo(this.task.activity).Room_ID);
                    // student_id is the same application token that was posted as Student_ID.
                    cv.put("student_id", this.setting.token);
                    cv.put("rater_id", OsceNowScoresActivity.getLoginInfo(this.task.activity).U_ID);
                    // The score is recomputed and formatted the same way as the uploaded SI_Score.
                    cv.put("si_score", this.task.activity.scoreFormat.format(this.task.activity.getSumWithCheck(1, this.task.index)));
                    cv.put("si_item", this.task.activity.markSheet.mark_sheet_list.get(this.task.index).MS_Name);
                    cv.put("ms_id", this.task.activity.markSheet.mark_sheet_list.get(this.task.index).MS_ID);
                    cv.put("eu_id", OsceNowScoresActivity.getLoginInfo(this.task.activity).EU_ID);
                    cv.put("si_items", this.scoreJson);
                    cv.put("create_time", this.setting.getLatestTime());
                    cv.put("student_name", OsceNowScoresActivity.getHeadingView(this.task.activity).getText().toString());
                    // Grade text that contains an opening parenthesis loses its first and last
                    // characters, so (2021001) is stored as 2021001; any other text is stored
                    // unchanged.
                    if (OsceNowScoresActivity.getGradeView(this.task.activity).getText().toString().contains("(")) {
                        cv.put("student_num", OsceNowScoresActivity.getGradeView(this.task.activity).getText().toString().substring(1, OsceNowScoresActivity.getGradeView(this.task.activity).getText().toString().length() - 1));
                    } else {
                        cv.put("student_num", OsceNowScoresActivity.getGradeView(this.task.activity).getText().toString());
                    }

                    cv.put("score_status", "2");
                    // Login-info names go through URLDecoder as UTF-8 before they are stored, so
                    // percent escapes are resolved and a plus sign becomes a space, for example
                    // Room+1 becomes Room 1.
                    cv.put("judges_name", URLDecoder.decode(this.setting.getLoginInfo().U_TrueName, "UTF-8"));
                    cv.put("exam_name", URLDecoder.decode(this.setting.getLoginInfo().E_Name, "UTF-8"));
                    cv.put("station_name", URLDecoder.decode(this.setting.getLoginInfo().ES_Name, "UTF-8"));
                    // The question columns are filled only when the activity was started with a
                    // Qu_ID extra; colons are removed from the code label, so Q3: becomes Q3.
                    if (this.task.activity.getIntent().getStringExtra("Qu_ID") != null) {
                        cv.put("qu_code", OsceNowScoresActivity.getQuestionNumberView(this.task.activity).getText().toString().replaceAll(":", ""));
                        cv.put("qu_id", this.questionIds[this.task.index]);
                    } else {
                        cv.put("qu_code", "");
                        cv.put("qu_id", "");
                    }

                    // Every row is scanned without stopping, so if several rows carry the
                    // student's token the last one sets class_name; with no match the column stays
                    // unset.
                    for (int i = 0; i < this.setting.rowList.size(); ++i) {
                        if ((this.setting.rowList.get(i)).get("U_ID").equals(this.setting.token)) {
                            cv.put("class_name", URLDecoder.decode((this.setting.rowList.get(i)).get("itemBanJi").toString(), "UTF-8"));
                        }
                    }

                    cv.put("room_names", URLDecoder.decode(this.setting.getLoginInfo().Room_Name, "UTF-8"));
                    // With no signature path, the image column holds 0 instead of a file path.
                    if (OsceNowScoresActivity.getSignaturePath(this.task.activity) == null) {
                        cv.put("image", "0");
                    } else {
                        cv.put("image", OsceNowScoresActivity.getSignaturePath(this.task.activity));
                    }

                    // unit_code uses the same companyName default as the upload, and url falls
                    // back to a fixed host when ipconfig is unset.
                    cv.put("unit_code", this.task.activity.prefs.getString("companyName", "examunit"));
                    cv.put("url", this.task.activity.prefs.getString("ipconfig", "www.examunit.example:7777"));
                    cv.put("uu_id", AppUtils.generateUuid());
                    cv.put("remark", this.task.activity.comment);
                    // SQLiteDatabase.insert returns -1 on a failed write instead of throwing, so a
                    // rejected row does not reach the catch block; the empty string is passed as
                    // the null-column hack.
                    db.insert("studentinfo", "", cv);
                    // The database is opened for this reply and closed after its single insert.
                    db.close();
                } else if (!res.equals("0") && !res.equals("-2")) {
                    if (res.equals("-99")) {
                        // The dialog cannot be cancelled, so its confirm button is the only way
                        // forward; LoginRedirectListener uses this callback to reach the activity
                        // that it sends to the login screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this.task.activity, 3);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new LoginRedirectListener(this));
                        builder.create().show();
                    } else {
                        this.task.activity.showMessageDialog("其他内部错误");
                    }
                } else {
                    // Error codes 0 and -2 still move on to the next sheet, so one failed sheet
                    // does not block the ones after it.
                    if (this.task.index < this.task.activity.markSheet.mark_sheet_list.size() - 1) {
                        this.task.activity.addScoreInfoResponse(this.task.index + 1);
                    }

                    // Set before the last-sheet check, so an error on the final sheet produces the
                    // error toast from its own reply.
                    OsceNowScoresActivity.setSubmitError(this.task.activity, true);
                    if (this.task.index == this.task.activity.markSheet.mark_sheet_list.size() - 1 && OsceNowScoresActivity.isDuplicateSubmit(this.task.activity)) {
                        Toast.makeText(this.setting, "考试成绩重复提交，请联系考务。", Toast.LENGTH_LONG).show();
                    }

                    if (this.task.index == this.task.activity.markSheet.mark_sheet_list.size() - 1 && OsceNowScoresActivity.isSubmitError(this.task.activity)) {
                        Toast.makeText(this.setting, "考试成绩提交异常，请联系考务。", Toast.LENGTH_LONG).show();
                    }

                    // A failed submission is kept locally with score_status 1, using the same
                    // columns as the duplicate case apart from the status.
                    ScoreDbHelper dbHelper = new ScoreDbHelper(this.task.activity);
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("e_id", OsceNowScoresActivity.getLoginInfo(this.task.activity).E_ID);
                    cv.put("es_id", OsceNowScoresActivity.getLoginInfo(this.task.activity).ES_ID);
                    cv.put("room_id", OsceNowScoresActivity.getLoginInfo(this.task.activity).Room_ID);
                    cv.put("student_id", this.setting.token);
                    cv.put("rater_id", OsceNowScoresActivity.getLoginInfo(this.task.activity).U_ID);
                    cv.put("si_score", this.task.activity.scoreFormat.format(this.task.activity.getSumWithCheck(1, this.task.index)));
                    cv.put("si_item", this.task.activity.markSheet.mark_sheet_list.get(this.task.index).MS_Name);
                    cv.put("ms_id", this.task.activity.markSheet.mark_sheet_list.get(this.task.index).MS_ID);
                    cv.put("eu_id", OsceNowScoresActivity.getLoginInfo(this.task.activity).EU_ID);
                    cv.put("si_items", this.scoreJson);
                    cv.put("create_time", this.setting.getLatestTime());
                    cv.put("student_name", OsceNowScoresActivity.getHeadingView(this.task.activity).getText().toString());
                    // Unlike the duplicate branch, empty grade text leaves student_num unset
                    // instead of storing an empty string.
                    if (!OsceNowScoresActivity.getGradeView(this.task.activity).getText().toString().equals("")) {
                        if (OsceNowScoresActivity.getGradeView(this.task.activity).getText().toString().contains("(")) {
                            cv.put("student_num", OsceNowScoresActivity.getGradeView(this.task.activity).getText().toString().substring(1, OsceNowScoresActivity.getGradeView(this.task.activity).getText().toString().length() - 1));
                        } else {
                            cv.put("student_num", OsceNowScoresActivity.getGradeView(this.task.activity).getText().toString());
                        }
                    }

                    cv.put("score_status", "1");
                    cv.put("judges_name", URLDecoder.decode(this.setting.getLoginInfo().U_TrueName, "UTF-8"));
                    cv.put("exam_name", URLDecoder.decode(this.setting.getLoginInfo().E_Name, "UTF-8"));
                    cv.put("station_name", URLDecoder.decode(this.setting.getLoginInfo().ES_Name, "UTF-8"));

                    for (int i = 0; i < this.setting.rowList.size(); ++i) {
                        if ((this.setting.rowList.get(i)).get("U_ID").equals(this.setting.token)) {
                            cv.put("class_name", URLDecoder.decode((this.setting.rowList.get(i)).get("itemBanJi").toString(), "UTF-8"));
                        }
                    }

                    cv.put("room_names", URLDecoder.decode(this.setting.getLoginInfo().Room_Name, "UTF-8"));
                    if (OsceNowScoresActivity.getSignaturePath(this.task.activity) == null) {
                        cv.put("image", "0");
                    } else {
                        cv.put("image", OsceNowScoresActivity.getSignaturePath(this.task.activity));
                    }

                    cv.put("uu_id", AppUtils.generateUuid());
                    cv.put("remark", this.task.activity.comment);
                    cv.put("unit_code", this.task.activity.prefs.getString("companyName", "examunit"));
                    cv.put("url", this.task.activity.prefs.getString("ipconfig", "www.examunit.example:7777"));
                    db.insert("studentinfo", "", cv);
                    db.close();
                    // Here StudentFinish is sent after the insert, so on the last sheet an
                    // exception while building the row skips it; the duplicate branch sends it
                    // before inserting.
                    Map<String, String> stuDoneMap = new HashMap<>();
                    if (this.setting.getExamNo() != null) {
                        stuDoneMap.put("Student_ID", this.setting.getExamNo());
                    }

                    String studentFinishInfo = "StudentFinish " + this.gson.toJson(stuDoneMap);
                    if (this.task.index == this.task.activity.markSheet.mark_sheet_list.size() - 1) {
                        this.task.activity.sendStudentFinish(studentFinishInfo, "0");
                    }
                }
            } catch (Exception e) {
                // An exception before the next sheet is submitted ends the chain. One raised
                // during the local insert loses only that row. Either way, the user is told and
                // the progress dialog is dismissed.
                System.out.println(e);
                this.task.activity.showMessageDialog("成绩提交失败，请重新提交成绩");
                if (OsceNowScoresActivity.getLoadingDialog(this.task.activity) != null) {
                    OsceNowScoresActivity.getLoadingDialog(this.task.activity).dismiss();
                }
            }
        }

    }
}
