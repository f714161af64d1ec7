/*
 * Lets an examiner enter or scan a student code, matches it against a cached or freshly loaded
 * room student list, and opens the matching scoring, comparison or sign-in result screen. onCreate
 * starts a five-second timer that keeps the "source" student fields current. initViews then loads
 * the student list and mark sheet, and routes each confirm tap to one of the lookup methods
 * according to the intent extras. Server calls go through Ion as form posts to a host read from
 * the "user_info" preferences; the binding callbacks reload the list through loadStudentInfo,
 * whose handler message 2 runs handleLocalStudent again. The application object GlobalSetting
 * holds the shared state: its rowList, token, mark sheets and question lists are read and
 * rewritten here, and the selection callbacks build the comma-joined markSheetIds, quCodes and
 * quIds fields before openScorePage uses them.
 */
package com.velmelix.webview;

import com.koushikdutta.async.future.FutureCallback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.score.AnimatedMessageDialog;

import app.scoring.AppUtils;
import app.scoring.ScoreSelectDialog;
import app.scoring.ScoreSheetDialog;
import app.scoring.ScoreTableDialog;
import app.scoring.ViewUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.OrganizeStundentListModle;
import com.tormeza.model.StudentInfo;

import java.io.Serializable;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import com.koushikdutta.ion.Ion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three listener interfaces are met by onSubmit, onSelectSingle and submit. The
 * ScoreSheetDialog, ScoreSelectDialog and ScoreTableDialog instances built below receive this
 * activity as their listener, so a choice made in a dialog comes back through those methods.
 */
public class ScanError extends Activity implements ScoreSheetDialog.OnSubmitListener, ScoreSelectDialog.SingleScoreListener, ScoreTableDialog.ScoreSubmitListener {
    // UI Components
    public LinearLayout backLayout;
    /**
     * Its label becomes 核对 when either sign-in extra is present; its single click handler, set in
     * initViews, is where every lookup path starts.
     */
    public Button confirmButton;
    /**
     * Some server callbacks read this field again instead of capturing its text when the request
     * is sent, so signInStudent returns as UID whatever the field holds when the reply arrives.
     */
    public EditText codeInput;
    /**
     * One field is shared by bindVirtualStudent, bindStudentFromServer, checkUserName and
     * signInStudent; each call replaces it, and each of their callbacks dismisses whichever dialog
     * the field holds at that moment.
     */
    public AnimatedMessageDialog loadingDialog;

    // Data
    public ArrayList<HashMap<String, Object>> studentList;
    /**
     * Copied from GlobalSetting.loginInfo by the loader methods before they read E_ID, ES_ID,
     * Room_ID, U_ID or EU_ID for the request body.
     */
    public LoginInfoType loginInfo;
    /**
     * Set once in initViews and read for E_Type by the timer pass and handleLocalStudent; "1"
     * selects the timed-exam path, other values the duration and comparison path.
     */
    public LoginInfoType currentLogin;
    /**
     * Static, so the value outlives this activity instance. initViews clears it, then
     * loadMarkSheet or the stored second mark sheet fills it; while it is null the confirm button
     * refuses to look a code up.
     */
    public static MarkSheet currentMarkSheet;
    /**
     * Filled in onCreate only when the login has no E_ID; the index strings passed to onSubmit and
     * the SelMsCount checks all index into this list.
     */
    public List<MarkSheet.MarkData> markDataList;
    /**
     * Holds the typed code in the local lookup path, or the stu_Id returned by checkUserName; both
     * binding methods return before sending anything while it is null.
     */
    public String scannedUserId;
    /**
     * onCreate overwrites this with the raw "VirtualUserId" extra, so it is null when the extra is
     * absent and the "" default no longer applies; the click handler takes the virtual-student
     * path whenever it is non-null.
     */
    public String virtualUserId = "";
    /**
     * Stays "" unless the intent carries "checkId". The empty value sends openScoreForStudent and
     * checkStudentIdExists to the cached mark sheet lookup; any other value sends them to the
     * SelMsCount handling.
     */
    public String checkId = "";

    // Exam timing
    public Date currentTime = new Date();
    /**
     * Together with currentTime these are parsed again by openScorePage and handleTimedExam on
     * every call; the initial new Date() values only matter if parsing fails first.
     */
    public Date examStartDate = new Date();
    public Date examEndDate = new Date();
    /**
     * Written by the window computation and passed as "examElapseTime" in the scoring bundle.
     * After the window has closed neither value is recomputed, and the after-end bundles carry
     * only the state.
     */
    public long examElapseTime;
    public long scoreElapseTime;

    // Selected mark sheet ids, question codes and question ids
    public String markSheetIds = "";
    /**
     * markSheetIds, quCodes and quIds are comma-joined lists built from question entries in the
     * same order, so position k in each refers to the same question. onSelectSingle and submit
     * reset them to "" first; handleTimedExam appends to whatever they already hold.
     */
    public String quCodes = "";
    public String quIds = "";

    // Examination state
    public GlobalSetting globalSetting;
    /**
     * Counted again from zero on every timer pass as the number of rows whose status is 未考.
     */
    public int noScoreCount = 0;
    /**
     * Assigned at the end of onCreate. Case 2 runs handleLocalStudent after loadStudentInfo has
     * rebuilt the list; case 3 points studentList back at the cached global list.
     */
    public Handler messageHandler;
    public SharedPreferences userPrefs;
    /**
     * Holds the status name from statusNames for the matched row. openScorePage and
     * handleTimedExam compare it by text, for example 未考 against 已考.
     */
    public String studentStatus;
    /**
     * examStartTime and examEndTime hold full "yyyy-MM-dd HH:mm:ss" strings built by
     * handleLocalStudent. examStartTime is set to null before each lookup, and a null afterwards
     * means no row matched.
     */
    public String examStartTime;
    public String examEndTime;
    /**
     * Exam length minus the scoring time, in milliseconds. handleLocalStudent fills it and passes
     * it both in the scoring bundle and as "examTime" to the comparison screen.
     */
    public Long examElapsedMillis;
    /**
     * sourceUserId, sourceName and sourceNumber describe the student the timer pass currently
     * treats as due; they are written from the timer thread and read when the comparison screen is
     * opened.
     */
    public String sourceUserId;
    public String sourceName;
    public String sourceNumber;
    /**
     * Set to true by bindStudentFromServer on result 3 before the list is reloaded, so the
     * following handleLocalStudent pass can tell it runs after that reply; it is cleared when a
     * row matches or a toast is shown.
     */
    public Boolean isVirtualScan = false;
    /**
     * Cleared when a sign-in request starts and set again as soon as its callback runs, so taps in
     * between do not send a second request.
     */
    public boolean canSubmit = true;
    /**
     * Set to this activity in initViews and used for the "already scored" toast.
     */
    public Context toastContext;
    /**
     * Created in onCreate and cancelled in onDestroy; the task it runs holds a reference to this
     * activity.
     */
    public Timer timer;

    // Status names array
    public final String[] statusNames = {
            "未定义",   // Undefined
            "缺考",     // Absent
            "已考",     // Examined
            "未考"      // Not examined
    };

    /**
     * Background timer task to check current student status
     */
    public class ScanTimerTask extends TimerTask {
        public ScanTimerTask() {}

        @Override
        public void run() {
            // Runs on the Timer's own thread, not the UI thread: first right after scheduling,
            // then every 5000 ms.
            checkCurrentStudent();
        }
    }

    /**
     * Uses the cached student list, or loads it from the server.
     */
    public final void loadStudentList() {
        // A row list already held by the application is reused and no request is sent; otherwise,
        // given a login and a stored server address, the list is fetched. Unlike loadStudentInfo,
        // the rows built here carry no SE_Status, Qu_Code, Qu_ID or BatchNo keys and no message 2
        // is posted, so loading this way does not start handleLocalStudent.
        GlobalSetting globalSetting = (GlobalSetting) getApplication();

        if (globalSetting.rowList != null) {
            // From here on studentList and globalSetting.rowList are the same list object, so a
            // later studentList.clear() in a loader also empties the global list until setRowList
            // runs.
            studentList = globalSetting.rowList;
            return;
        }

        LoginInfoType login = globalSetting.loginInfo;
        if (login == null) return;

        loginInfo = login;

        SharedPreferences sharedPref = getSharedPreferences("user_info", MODE_PRIVATE);
        // Without a stored "ipconfig" nothing is fetched, and studentList stays as onCreate
        // created it: empty.
        if (!sharedPref.contains("ipconfig")) return;

        String ipAddress = sharedPref.getString("ipconfig", null);
        String url = sharedPref.getString("ipPrefix", "http://") + ipAddress + "/AppDataInterface/HandScore.aspx/SearchStudentInfo";

        // Sent as form fields. Page 1 with page_size 1000 and an empty keyword asks for the room's
        // whole list in one reply, so rows beyond the first 1000 are not requested.
        Ion.with(this).load(url)
                .setBodyParameter("E_ID", loginInfo.E_ID)
                .setBodyParameter("ES_ID", loginInfo.ES_ID)
                .setBodyParameter("Room_ID", loginInfo.Room_ID)
                .setBodyParameter("U_ID", loginInfo.U_ID)
                .setBodyParameter("search_type", "1")
                .setBodyParameter("search_keyword", "")
                .setBodyParameter("page_index", "1")
                .setBodyParameter("page_size", "1000")
                .setBodyParameter("token", globalSetting.getLoginInfo().token).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception ex, JsonObject nameArray) {
                // Handle network exception
                if (ex != null) {
                    Message msg = new Message();
                    messageHandler.sendMessage(msg);
                    msg.what = 3;
                    return;
                }

                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                try {
                    // Clearing first makes a reload replace the rows instead of adding to them;
                    // when studentList is the shared global list, this also empties the global
                    // copy.
                    studentList.clear();

                    // Convert JSON response to student info object
                    Gson gson = new Gson();
                    // The whole reply is stored on the application as studentInfo;
                    // handleLocalStudent later reads student_list at the same index as the row it
                    // matched.
                    StudentInfo studentInfo1 = gson.fromJson(nameArray, new TypeToken<StudentInfo>() {}.getType());
                    GlobalSetting globalSetting1 = (GlobalSetting) getApplication();
                    globalSetting1.studentInfo = studentInfo1;

                    // Build student list from response data
                    for (Iterator<StudentInfo.Student> students = studentInfo1.student_list.iterator(); students.hasNext(); ) {
                        StudentInfo.Student student = students.next();
                        // URLDecoder.decode throws for a null field or a malformed percent escape,
                        // so such a student also lands in the catch and is dropped; a "+" in a
                        // field decodes to a space.
                        try {
                            HashMap<String, Object> item = new HashMap<>();
                            item.put("itemImage", R.drawable.osvemedical_logo);
                            item.put("itemName", URLDecoder.decode(student.U_TrueName, "UTF-8"));
                            // itemTime and itemEndTime are kept undecoded. Later code puts the
                            // first five characters of the latest time in front of them, so they
                            // must read "MM-dd HH:mm:ss" to form "yyyy-MM-dd HH:mm:ss".
                            item.put("itemTime", student.Exam_StartTime);
                            item.put("itemKaohao", URLDecoder.decode(student.EStu_ExamNumber, "UTF-8"));
                            item.put("itemXuehao", URLDecoder.decode(student.U_Name, "UTF-8"));
                            item.put("itemBanJi", URLDecoder.decode(student.O_Name, "UTF-8"));
                            // student_state must be "0" to "3" to index statusNames. Any other
                            // value throws, and that row, like any row that fails to decode, is
                            // left out of both lists, so row indexes still match student_list.
                            item.put("itemZhuangtai", statusNames[Integer.parseInt(student.student_state)]);
                            item.put("itemFenshu", student.student_score);
                            item.put("U_ID", student.U_ID);
                            item.put("itemEndTime", student.Exam_EndTime);
                            item.put("IsVirtual", student.IsVirtual);
                            item.put("group", student.GroupNumber);
                            item.put("MS_ID", student.MS_ID);
                            studentList.add(item);
                        } catch (Exception e) {
                            // Removing through the iterator keeps student_list and the row list
                            // the same length and order, which handleLocalStudent's index lookup
                            // depends on.
                            students.remove();
                        }
                    }

                    // Flag whether the list holds any virtual student
                    for (int i = 0; i < studentList.size(); i++) {
                        // The flag is written once per row until the first virtual row. Rows with
                        // IsVirtual "0", "0", "1" write "0", "0", then "1" and stop. An empty list
                        // writes nothing, so the previous flag value stays.
                        if (((String) studentList.get(i).get("IsVirtual")).equals("1")) {
                            globalSetting1.setStudentId("1");
                            break;
                        }
                        globalSetting1.setStudentId("0");
                    }
                    // Publishing the rows lets the timer pass, handleLocalStudent and the
                    // selection callbacks read them through getRowList or rowList.
                    globalSetting1.setRowList(studentList);

                    // Handle expired session
                    if (studentInfo1.result.equals("-99")) {
                        // The list is stored before this check, so an expired-session reply still
                        // replaces the rows. The dialog cannot be cancelled, and its button opens
                        // LoginActivity and finishes this screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScanError.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ScanError.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.create().show();
                    }
                } catch (Exception e) {
                    // Silent exception handling
                }
            }
        });
    }

    /**
     * Loads the student list from the server and reports back through the handler.
     */
    public final void loadStudentInfo() {
        // Unlike loadStudentList, this ignores any cached list and requests again, keeps the extra
        // per-row keys, and posts message 2 so handleLocalStudent runs against the new rows. The
        // binding callbacks call it after setting globalSetting.token to the scanned id, which is
        // the key that lookup uses. Any exception while building rows shows a load-failure alert.
        GlobalSetting globalSetting = (GlobalSetting) getApplication();
        loginInfo = globalSetting.loginInfo;

        SharedPreferences sharedPref = getSharedPreferences("user_info", MODE_PRIVATE);
        if (!sharedPref.contains("ipconfig")) return;

        String ipAddress = sharedPref.getString("ipconfig", null);
        String url = sharedPref.getString("ipPrefix", "http://") + ipAddress + "/AppDataInterface/HandScore.aspx/SearchStudentInfo";

        Ion.with(this).load(url)
                .setBodyParameter("E_ID", loginInfo.E_ID)
                .setBodyParameter("ES_ID", loginInfo.ES_ID)
                .setBodyParameter("Room_ID", loginInfo.Room_ID)
                .setBodyParameter("U_ID", loginInfo.U_ID)
                .setBodyParameter("search_type", "1")
                .setBodyParameter("search_keyword", "")
                .setBodyParameter("page_index", "1")
                .setBodyParameter("page_size", "1000")
                .setBodyParameter("token", globalSetting.getLoginInfo().token).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception ex, JsonObject nameArray) {
                // Handle network exception
                if (ex != null) {
                    Message msg = new Message();
                    messageHandler.sendMessage(msg);
                    msg.what = 3;
                    return;
                }

                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                try {
                    studentList.clear();

                    // Convert JSON response to student info object
                    Gson gson = new Gson();
                    StudentInfo studentInfo1 = gson.fromJson(nameArray, new TypeToken<StudentInfo>() {}.getType());
                    GlobalSetting globalSetting1 = (GlobalSetting) getApplication();
                    globalSetting1.studentInfo = studentInfo1;

                    // Build student list from response data
                    for (StudentInfo.Student student : studentInfo1.student_list) {
                        // There is no per-row catch here. The first row that fails to decode or
                        // parse ends the loop, skips setRowList and the message, and shows the
                        // alert, leaving the rows added before it in studentList.
                        HashMap<String, Object> item = new HashMap<>();
                        item.put("itemImage", R.drawable.osvemedical_logo);
                        item.put("itemName", URLDecoder.decode(student.U_TrueName, "UTF-8"));
                        item.put("itemTime", student.Exam_StartTime);
                        item.put("itemKaohao", URLDecoder.decode(student.EStu_ExamNumber, "UTF-8"));
                        item.put("itemXuehao", URLDecoder.decode(student.U_Name, "UTF-8"));
                        item.put("itemBanJi", URLDecoder.decode(student.O_Name, "UTF-8"));
                        item.put("itemZhuangtai", statusNames[Integer.parseInt(student.student_state)]);
                        item.put("itemFenshu", student.student_score);
                        item.put("U_ID", student.U_ID);
                        item.put("itemEndTime", student.Exam_EndTime);
                        item.put("IsVirtual", student.IsVirtual);
                        item.put("group", student.GroupNumber);
                        item.put("MS_ID", student.MS_ID);
                        // SE_Status "1" marks a student whose exam the main examiner has started;
                        // handleLocalStudent and its real-student branch both read it.
                        item.put("SE_Status", student.SE_Status);

                        if (item.get("MS_ID") != null) {
                            // After the loop this holds the MS_ID of the last row that had one,
                            // not necessarily the scanned student's; handleLocalStudent overwrites
                            // it with the matched row's value.
                            markSheetIds = (String) item.get("MS_ID");
                        }

                        // Handle optional fields
                        if (student.Qu_Code != null) {
                            // The optional keys are left out instead of being stored as null;
                            // openScorePage tests item.get("Qu_ID") != null to decide whether to
                            // pass question extras.
                            item.put("Qu_Code", student.Qu_Code);
                        }
                        if (student.Qu_ID != null) {
                            item.put("Qu_ID", student.Qu_ID);
                        }
                        if (student.BatchNo != null) {
                            item.put("BatchNo", student.BatchNo);
                        }
                        studentList.add(item);
                    }
                    globalSetting1.setRowList(studentList);

                    // Notify UI to update
                    Message m = new Message();
                    // The handler's case 2 is the step that runs handleLocalStudent on these rows.
                    messageHandler.sendMessage(m);
                    m.what = 2;

                    // Handle expired session
                    if (studentInfo1.result.equals("-99")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScanError.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ScanError.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.create().show();
                    }
                } catch (Exception e) {
                    // Report the failure
                    showAlert("考生列表加载失败");
                }
            }
        });
    }

    /**
     * Opens the scoring page for the student based on their exam phase.
     */
    public final void openScorePage() {
        // Opens the scoring screen for the row matched by handleLocalStudent, whose examStartTime,
        // examEndTime and studentStatus it needs. It moves the exam window earlier by the scoring
        // time and picks ScoreActivity or the paged OsceNowScoresPreviousNextActivity. It then
        // uses the student's phase and the "timePlan" preference to open directly, ask first or
        // refuse. Any ParseException is printed and nothing opens.
        SharedPreferences sharedPref = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // As the branches below read it, "2" opens in any phase without asking. Before the window,
        // "1" asks unless the switch state is "3", "0" refuses unless the window opens within 30
        // seconds, and other values do nothing. After the window, every value except "2" behaves
        // like "1".
        String timePlan = sharedPref.getString("timePlan", "1");

        GlobalSetting globalSetting = (GlobalSetting) getApplication();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        try {
            // Parse exam times
            currentTime = formatter.parse(globalSetting.getLatestTime());
            String examBeginDateStr = examStartTime;
            String examEndDateStr = examEndTime;
            examStartDate = formatter.parse(examBeginDateStr);
            examEndDate = formatter.parse(examEndDateStr);
            Float examTime = Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num);
            long examDuration = examTime.longValue();
            // Score_Time_Num is in minutes and may be fractional: "5" becomes 5 * 60 * 1000 =
            // 300000 ms, and "1.5" becomes 90000 ms.
            Float scorePrep = Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num);

            // Convert score time to milliseconds
            long scoreDuration = Float.valueOf((scorePrep * 60) * 1000L).longValue();

            // Calculate remaining exam and scoring time
            long startTimeDiff = (currentTime.getTime() - examStartDate.getTime()) + scoreDuration;
            // Both differences move the window earlier by the scoring time. Example with start
            // 09:00:00, end 09:20:00, now 08:58:00 and 5 minutes: startTimeDiff = -120000 + 300000
            // = 180000 and endTimeDiff = 1320000 - 300000 = 1020000. Both are non-negative, so the
            // student counts as inside the window two minutes before the stated start.
            long endTimeDiff = (examEndDate.getTime() - currentTime.getTime()) - scoreDuration;

            if (startTimeDiff < 0) {
                // Before the window, the exam time handed on is the end minus now minus twice the
                // scoring time, and the scoring time is handed on whole.
                this.examElapseTime = endTimeDiff - scoreDuration;
                this.scoreElapseTime = scoreDuration;
            } else if (startTimeDiff >= 0 && endTimeDiff >= 0) {
                // Continuing the example, 1020000 > 300000, so examElapseTime = 720000 and
                // scoreElapseTime = 300000. With an endTimeDiff of 200000 the exam share would be
                // 0, and only 200000 ms of scoring time would remain.
                if (endTimeDiff > scoreDuration) {
                    this.examElapseTime = endTimeDiff - scoreDuration;
                    this.scoreElapseTime = scoreDuration;
                } else {
                    this.examElapseTime = 0;
                    this.scoreElapseTime = endTimeDiff;
                }
            }

            // Determine which activity to launch (with or without ViewPager)
            Class<?> destinationActivity = ScoreActivity.class;
            // The paged screen is used when both the switch state and the time switch flag are
            // above 1; the global mark sheet is then replaced by a sheet holding only the selected
            // MS_IDs.
            if (Integer.valueOf(globalSetting.getSwitchState()) > 1 && Integer.valueOf(globalSetting.getTimeSwitchFlag()) > 1) {
                destinationActivity = OsceNowScoresPreviousNextActivity.class;
                MarkSheet markSheet = new MarkSheet();
                markSheet.mark_sheet_list = new ArrayList<>();

                // Entries are taken in the order of markSheetIds, not the order of the downloaded
                // sheet: ids "12,15" against a sheet listing 15 then 12 yield 12 then 15. A single
                // id without a comma leaves the new list empty.
                if (markSheetIds.contains(",")) {
                    String[] markSheetIdArray = markSheetIds.split(",");
                    for (int j = 0; j < markSheetIdArray.length; j++) {
                        for (int m = 0; m < currentMarkSheet.mark_sheet_list.size(); m++) {
                            if (markSheetIdArray[j].equals(currentMarkSheet.mark_sheet_list.get(m).MS_ID)) {
                                markSheet.mark_sheet_list.add(currentMarkSheet.mark_sheet_list.get(m));
                            }
                        }
                    }
                }
                // Only the main mark sheet is replaced; the second mark sheet, which initViews
                // reuses, is not touched here.
                globalSetting.setMarkSheet(markSheet);
            }

            Intent intent = new Intent(this, destinationActivity);

            // Pass question data to intent
            for (HashMap<String, Object> item : globalSetting.getRowList()) {
                // The row whose U_ID equals globalSetting.token supplies the question extras, and
                // only when it has a Qu_ID. Its MS_ID also goes to setUserName, which
                // checkStudentIdExists and openScoreForStudent compare with each cache entry's
                // ScoreInfo_ID.
                if (((String) item.get("U_ID")).equals(globalSetting.token) && item.get("Qu_ID") != null) {
                    intent.putExtra("Qu_ID", item.get("Qu_ID").toString());
                    intent.putExtra("Qu_Code", item.get("Qu_Code").toString());
                    globalSetting.setUserName(item.get("MS_ID").toString());
                }
            }

            // Open scoring page based on exam phase
            if (startTimeDiff >= 0 && endTimeDiff >= 0 && studentStatus.equals("未考")) {
                // Currently in exam window
                Bundle bundle = new Bundle();
                // Inside the window with status 未考, the screen opens at once with the In state and
                // both computed times.
                bundle.putLong("examElapseTime", examElapseTime);
                bundle.putLong("scoreElapseTime", scoreElapseTime);
                bundle.putInt("studentTimeState", RangePosition.In.ordinal());
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            } else if (startTimeDiff < 0 && studentStatus.equals("未考")) {
                // Before exam starts
                if (timePlan == null || !timePlan.equals("2")) {
                    // With "0", the shifted start must be less than 30 seconds away. With 5
                    // minutes of scoring time and a 09:00:00 start, now 08:54:40 gives -320000 +
                    // 300000 = -20000, which is allowed, while 08:54:00 gives -60000 and is
                    // refused.
                    if (timePlan != null && (timePlan.equals("1") || (timePlan.equals("0") && startTimeDiff > -30000))) {
                        // Switch state "3" opens without the confirmation dialog; in that state
                        // this method is reached through handleTimedExam, which has already asked
                        // at this phase.
                        if (globalSetting.getSwitchState().equals("3")) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("examElapseTime", examElapseTime);
                            bundle.putLong("scoreElapseTime", scoreElapseTime);
                            // beforeStartTime carries the stated start as epoch milliseconds for
                            // the before-start state.
                            bundle.putLong("beforeStartTime", examStartDate.getTime());
                            bundle.putInt("studentTimeState", RangePosition.Before.ordinal());
                            intent.putExtra("bundle", bundle);
                            Log.i("toScore: ", "ssssssssssssssssssssss2");
                            startActivity(intent);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ScanError.this, AlertDialog.THEME_HOLO_LIGHT);
                            builder.setCancelable(false);
                            builder.setMessage("当前学生还没有开始考试，请确认是否继续评分？");
                            builder.setTitle("提示");
                            // The listener captures intent, and the bundle is attached only when
                            // the examiner confirms; cancelling leaves this screen open.
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("examElapseTime", examElapseTime);
                                    bundle.putLong("scoreElapseTime", scoreElapseTime);
                                    bundle.putLong("beforeStartTime", examStartDate.getTime());
                                    bundle.putInt("studentTimeState", RangePosition.Before.ordinal());
                                    intent.putExtra("bundle", bundle);
                                    Log.i("toScore: ", "ssssssssssssssssssssss2");
                                    startActivity(intent);
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    } else if (timePlan != null && timePlan.equals("0")) {
                        // The refusal dialog's button also finishes this screen, returning the
                        // examiner to the previous one.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScanError.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setCancelable(false);
                        builder.setMessage("该考生考试时间未到，不能提前评分");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.create().show();
                    }
                } else {
                    // Time plan is 2
                    Bundle bundle = new Bundle();
                    // With "2", no dialog is shown before the window.
                    bundle.putLong("examElapseTime", examElapseTime);
                    bundle.putLong("scoreElapseTime", scoreElapseTime);
                    bundle.putLong("beforeStartTime", examStartDate.getTime());
                    bundle.putInt("studentTimeState", RangePosition.Before.ordinal());
                    intent.putExtra("bundle", bundle);
                    Log.i("toScore: ", "ssssssssssssssssssssss2");
                    startActivity(intent);
                }
            } else if (endTimeDiff < 0 && studentStatus.equals("未考")) {
                // After exam ends
                if (timePlan == null || !timePlan.equals("2")) {
                    if (timePlan != null && !timePlan.equals("2")) {
                        // After the window the bundle carries only the Out state; the elapse times
                        // from the last computation are not passed.
                        if (globalSetting.getSwitchState().equals("3")) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("studentTimeState", RangePosition.Out.ordinal());
                            intent.putExtra("bundle", bundle);
                            Log.i("toScore: ", "ssssssssssssssssssssss3");
                            startActivity(intent);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ScanError.this, AlertDialog.THEME_HOLO_LIGHT);
                            builder.setCancelable(false);
                            builder.setMessage("当前学生考试时间已过,请确认是否继续评分？");
                            builder.setTitle("提示");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("studentTimeState", RangePosition.Out.ordinal());
                                    intent.putExtra("bundle", bundle);
                                    Log.i("toScore: ", "ssssssssssssssssssssss3");
                                    startActivity(intent);
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                } else {
                    // Time plan is 2
                    Bundle bundle = new Bundle();
                    bundle.putInt("studentTimeState", RangePosition.Out.ordinal());
                    intent.putExtra("bundle", bundle);
                    Log.i("toScore: ", "ssssssssssssssssssssss3");
                    startActivity(intent);
                }
            } else if (studentStatus.equals("已考")) {
                // A student already marked 已考 only gets a toast; other statuses such as 缺考 or 未定义
                // open nothing.
                Toast.makeText(toastContext, "该考生已评分", Toast.LENGTH_SHORT).show();
            }
        } catch (ParseException e1) {
            // Only ParseException is caught here.
            e1.printStackTrace();
        }
    }

    /**
     * Opens the question selection for the student, or the scoring page when all questions apply.
     */
    public final void handleTimedExam() {
        // Used instead of openScorePage when the switch state is "3", and runs the same window
        // arithmetic. It then either joins every question's codes and ids and calls openScorePage,
        // or opens a question dialog whose callback (onSelectSingle or submit) builds the
        // selection and calls openScorePage. "All questions apply" means the time switch flag
        // equals the question list size. Outside the window, the same timePlan gate as in
        // openScorePage decides whether to ask, refuse or go on.
        SharedPreferences sharedPref = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String timePlan = sharedPref.getString("timePlan", "1");
        GlobalSetting globalSetting = (GlobalSetting) getApplication();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        try {
            // Parse exam times
            currentTime = formatter.parse(globalSetting.getLatestTime());
            examStartDate = formatter.parse(examStartTime);
            examEndDate = formatter.parse(examEndTime);
            Float examTime = Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num);
            long examDuration = examTime.longValue();
            Float scorePrep = Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num);
            long scoreDuration = Float.valueOf((scorePrep * 60) * 1000L).longValue();
            long startTimeDiff = (currentTime.getTime() - examStartDate.getTime()) + scoreDuration;
            long endTimeDiff = (examEndDate.getTime() - currentTime.getTime()) - scoreDuration;

            if (startTimeDiff < 0) {
                this.examElapseTime = endTimeDiff - scoreDuration;
                this.scoreElapseTime = scoreDuration;
            } else if (startTimeDiff >= 0 && endTimeDiff >= 0) {
                if (endTimeDiff > scoreDuration) {
                    this.examElapseTime = endTimeDiff - scoreDuration;
                    this.scoreElapseTime = scoreDuration;
                } else {
                    this.examElapseTime = 0;
                    this.scoreElapseTime = endTimeDiff;
                }
            }

            // Student is examining
            if (startTimeDiff >= 0 && endTimeDiff >= 0 && studentStatus.equals("未考")) {
                // All questions apply: no selection needed
                if (Integer.valueOf(globalSetting.getTimeSwitchFlag()).intValue() == globalSetting.getQuestionList().size()) {
                    // Appends to the current quCodes and quIds: with both empty and questions A
                    // and B, quCodes ends as "A,B", with the ids joined the same way. markSheetIds
                    // is left as handleLocalStudent set it.
                    for (int m = 0; m < globalSetting.getQuestionList().size(); m++) {
                        if (quCodes.equals("")) {
                            quCodes = globalSetting.getQuestionList().get(m).Qu_Code;
                        } else {
                            quCodes = quCodes + "," + globalSetting.getQuestionList().get(m).Qu_Code;
                        }

                        if (quIds.equals("")) {
                            quIds = globalSetting.getQuestionList().get(m).Qu_ID;
                        } else {
                            quIds = quIds + "," + globalSetting.getQuestionList().get(m).Qu_ID;
                        }
                    }
                    openScorePage();
                } else {
                    // Open question selection dialog
                    String studentName = "";
                    String studentId = "";
                    // The dialog header uses the name and number from the row matching
                    // globalSetting.token; with no match, both stay "".
                    for (HashMap<String, Object> item : globalSetting.rowList) {
                        if (((String) item.get("U_ID")).equals(globalSetting.token)) {
                            studentName = item.get("itemName").toString();
                            studentId = item.get("itemXuehao").toString();
                            break;
                        }
                    }

                    // A package list with zero entries or more than one gets the table dialog,
                    // whose callback is submit; a null list or exactly one package gets the
                    // single-choice dialog, whose callback is onSelectSingle.
                    if (globalSetting.getEsPackageList() != null && globalSetting.getEsPackageList().size() != 1) {
                        new ScoreTableDialog(ScanError.this, ScanError.this, globalSetting.getQuestionList(), ScanError.this, studentName, studentId, globalSetting.getEsPackageList()).show();
                    } else {
                        new ScoreSelectDialog(ScanError.this, ScanError.this, globalSetting.getQuestionList(), ScanError.this, studentName, studentId).show();
                    }
                }
            } else if (startTimeDiff < 0 && studentStatus.equals("未考")) {
                // Before exam starts
                if (timePlan == null || !timePlan.equals("2")) {
                    if (timePlan != null && (timePlan.equals("1") || (timePlan.equals("0") && startTimeDiff > -30000))) {
                        // Before the window, plan "1", and plan "0" within 30 seconds, ask here
                        // first; openScorePage then skips its own question because the switch
                        // state is "3".
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScanError.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setCancelable(false);
                        builder.setMessage("当前学生还没有开始考试，请确认是否继续评分？");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Integer.valueOf(globalSetting.getTimeSwitchFlag()).intValue() == globalSetting.getQuestionList().size()) {
                                    for (int i = 0; i < globalSetting.getQuestionList().size(); i++) {
                                        if (quCodes.equals("")) {
                                            quCodes = globalSetting.getQuestionList().get(i).Qu_Code;
                                        } else {
                                            quCodes = quCodes + "," + globalSetting.getQuestionList().get(i).Qu_Code;
                                        }

                                        if (quIds.equals("")) {
                                            quIds = globalSetting.getQuestionList().get(i).Qu_ID;
                                        } else {
                                            quIds = quIds + "," + globalSetting.getQuestionList().get(i).Qu_ID;
                                        }
                                    }
                                    openScorePage();
                                } else {
                                    String studentName = "";
                                    String studentId = "";
                                    for (HashMap<String, Object> item : globalSetting.rowList) {
                                        if (((String) item.get("U_ID")).equals(globalSetting.token)) {
                                            studentName = item.get("itemName").toString();
                                            studentId = item.get("itemXuehao").toString();
                                            break;
                                        }
                                    }

                                    if (globalSetting.getEsPackageList() != null && globalSetting.getEsPackageList().size() != 1) {
                                        new ScoreTableDialog(ScanError.this, ScanError.this, globalSetting.getQuestionList(), ScanError.this, studentName, studentId, globalSetting.getEsPackageList()).show();
                                    } else {
                                        new ScoreSelectDialog(ScanError.this, ScanError.this, globalSetting.getQuestionList(), ScanError.this, studentName, studentId).show();
                                    }
                                }
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else if (timePlan != null && timePlan.equals("0")) {
                        // Same refusal as in openScorePage: the button finishes this screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScanError.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setCancelable(false);
                        builder.setMessage("该考生考试时间未到，不能提前评分");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.create().show();
                    }
                } else {
                    // Time plan is 2
                    if (Integer.valueOf(globalSetting.getTimeSwitchFlag()).intValue() == globalSetting.getQuestionList().size()) {
                        // Plan "2" goes straight to the question choice before the window.
                        for (int n = 0; n < globalSetting.getQuestionList().size(); n++) {
                            if (quCodes.equals("")) {
                                quCodes = globalSetting.getQuestionList().get(n).Qu_Code;
                            } else {
                                quCodes = quCodes + "," + globalSetting.getQuestionList().get(n).Qu_Code;
                            }

                            if (quIds.equals("")) {
                                quIds = globalSetting.getQuestionList().get(n).Qu_ID;
                            } else {
                                quIds = quIds + "," + globalSetting.getQuestionList().get(n).Qu_ID;
                            }
                        }
                        openScorePage();
                    } else {
                        String studentName = "";
                        String studentId = "";
                        for (HashMap<String, Object> item : globalSetting.rowList) {
                            if (((String) item.get("U_ID")).equals(globalSetting.token)) {
                                studentName = item.get("itemName").toString();
                                studentId = item.get("itemXuehao").toString();
                                break;
                            }
                        }

                        if (globalSetting.getEsPackageList() != null && globalSetting.getEsPackageList().size() != 1) {
                            new ScoreTableDialog(ScanError.this, ScanError.this, globalSetting.getQuestionList(), ScanError.this, studentName, studentId, globalSetting.getEsPackageList()).show();
                        } else {
                            new ScoreSelectDialog(ScanError.this, ScanError.this, globalSetting.getQuestionList(), ScanError.this, studentName, studentId).show();
                        }
                    }
                }
            } else if (endTimeDiff < 0 && studentStatus.equals("未考")) {
                // After exam ends
                if (timePlan == null || !timePlan.equals("2")) {
                    // After the window, every plan except "2" asks first; "2" skips the dialog and
                    // goes straight to the choice below.
                    if (timePlan != null && !timePlan.equals("2")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScanError.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setCancelable(false);
                        builder.setMessage("当前学生考试时间已过,请确认是否继续评分？");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Integer.valueOf(globalSetting.getTimeSwitchFlag()).intValue() == globalSetting.getQuestionList().size()) {
                                    for (int i = 0; i < globalSetting.getQuestionList().size(); i++) {
                                        if (quCodes.equals("")) {
                                            quCodes = globalSetting.getQuestionList().get(i).Qu_Code;
                                        } else {
                                            quCodes = quCodes + "," + globalSetting.getQuestionList().get(i).Qu_Code;
                                        }

                                        if (quIds.equals("")) {
                                            quIds = globalSetting.getQuestionList().get(i).Qu_ID;
                                        } else {
                                            quIds = quIds + "," + globalSetting.getQuestionList().get(i).Qu_ID;
                                        }
                                    }
                                    openScorePage();
                                } else {
                                    String studentName = "";
                                    String studentId = "";
                                    for (HashMap<String, Object> item : globalSetting.rowList) {
                                        if (((String) item.get("U_ID")).equals(globalSetting.token)) {
                                            studentName = item.get("itemName").toString();
                                            studentId = item.get("itemXuehao").toString();
                                            break;
                                        }
                                    }

                                    if (globalSetting.getEsPackageList() != null && globalSetting.getEsPackageList().size() != 1) {
                                        new ScoreTableDialog(ScanError.this, ScanError.this, globalSetting.getQuestionList(), ScanError.this, studentName, studentId, globalSetting.getEsPackageList()).show();
                                    } else {
                                        new ScoreSelectDialog(ScanError.this, ScanError.this, globalSetting.getQuestionList(), ScanError.this, studentName, studentId).show();
                                    }
                                }
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                } else {
                    // Time plan is 2
                    if (Integer.valueOf(globalSetting.getTimeSwitchFlag()).intValue() == globalSetting.getQuestionList().size()) {
                        for (int k = 0; k < globalSetting.getQuestionList().size(); k++) {
                            if (quCodes.equals("")) {
                                quCodes = globalSetting.getQuestionList().get(k).Qu_Code;
                            } else {
                                quCodes = quCodes + "," + globalSetting.getQuestionList().get(k).Qu_Code;
                            }

                            if (quIds.equals("")) {
                                quIds = globalSetting.getQuestionList().get(k).Qu_ID;
                            } else {
                                quIds = quIds + "," + globalSetting.getQuestionList().get(k).Qu_ID;
                            }
                        }
                        openScorePage();
                    } else {
                        String studentName = "";
                        String studentId = "";
                        for (HashMap<String, Object> item : globalSetting.rowList) {
                            if (((String) item.get("U_ID")).equals(globalSetting.token)) {
                                studentName = item.get("itemName").toString();
                                studentId = item.get("itemXuehao").toString();
                                break;
                            }
                        }

                        if (globalSetting.getEsPackageList() != null && globalSetting.getEsPackageList().size() != 1) {
                            new ScoreTableDialog(ScanError.this, ScanError.this, globalSetting.getQuestionList(), ScanError.this, studentName, studentId, globalSetting.getEsPackageList()).show();
                        } else {
                            new ScoreSelectDialog(ScanError.this, ScanError.this, globalSetting.getQuestionList(), ScanError.this, studentName, studentId).show();
                        }
                    }
                }
            } else if (studentStatus.equals("已考")) {
                Toast.makeText(toastContext, "该考生已评分", Toast.LENGTH_SHORT).show();
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Finds the current student and counts the students not yet examined.
     */
    public void checkCurrentStudent() {
        // Runs on the Timer thread, first immediately and then every 5 s, and rewrites the shared
        // source fields on each pass.
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Picks the student considered due and counts unscored rows. For E_Type "1", the source is
        // the first row if its start is still ahead, otherwise the first row whose start and end
        // bracket the latest time; if none does, the fields keep their earlier values. For other
        // types, the source is the first row with status 未考, or the last row when none has it. Any
        // exception ends the pass with a log line, and the next pass runs five seconds later.
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            GlobalSetting globalSetting = (GlobalSetting) getApplication();
            // Reset at the start of the pass, so a pass that fails midway leaves a partial count.
            noScoreCount = 0;

            // Find the current student
            int studentIndex = 0;
            for (HashMap<String, Object> rowData : globalSetting.rowList) {
                // Each row's full times are the latest time's "yyyy-" prefix followed by the row's
                // "MM-dd HH:mm:ss" value.
                String examStartDateStr = globalSetting.getLatestTime().substring(0, 5) + rowData.get("itemTime");
                String examEndDateStr = globalSetting.getLatestTime().substring(0, 5) + rowData.get("itemEndTime");
                Date currentTime = formatter.parse(globalSetting.getLatestTime());
                Date examStartDate = formatter.parse(examStartDateStr);
                Date examEndDate = formatter.parse(examEndDateStr);

                long currentLong = currentTime.getTime();
                long beginLong = examStartDate.getTime();
                long endLong = examEndDate.getTime();
                long currentLong1 = currentTime.getTime();

                if (currentLogin != null && currentLogin.E_Type != null) {
                    if (currentLogin.E_Type.equals("1")) {
                        // Only row 0 can be reported as not yet started; a later row whose start
                        // is still ahead is skipped.
                        if (currentTime.getTime() < examStartDate.getTime() && studentIndex == 0) {
                            // Exam not started yet
                            sourceName = (String) rowData.get("itemName");
                            sourceNumber = (String) rowData.get("itemXuehao");
                            String time_str = globalSetting.getLatestTime().substring(0, 5) + rowData.get("itemTime");

                            Message msg = new Message();
                            msg.what = 5;
                            Bundle data = new Bundle();
                            data.putString("examStation", "未开始");
                            msg.setData(data);
                            messageHandler.sendMessage(msg);
                            break;
                        } else if (examEndDate.getTime() > currentTime.getTime() && currentTime.getTime() > examStartDate.getTime()) {
                            // Currently in exam window
                            sourceName = (String) rowData.get("itemName");
                            sourceNumber = (String) rowData.get("itemXuehao");
                            String time_str = globalSetting.getLatestTime().substring(0, 5) + rowData.get("itemTime");

                            Message msg = new Message();
                            msg.what = 5;
                            String student_state = (String) rowData.get("itemZhuangtai");
                            Bundle data = new Bundle();

                            if (student_state.equals("已考")) {
                                data.putString("examStation", "已结束");
                            } else {
                                data.putString("examStation", "已开始");
                            }
                            msg.setData(data);
                            messageHandler.sendMessage(msg);
                            break;
                        }
                    } else {
                        // Stop at the first student not yet examined
                        sourceName = (String) rowData.get("itemName");
                        sourceNumber = (String) rowData.get("itemXuehao");
                        // sourceUserId is written only on this path, for exam types other than
                        // "1".
                        sourceUserId = (String) rowData.get("U_ID");

                        if (rowData.get("itemZhuangtai").equals("未考")) {
                            break;
                        }
                    }
                }
                studentIndex++;
            }

            // Count students not examined
            Log.i("studentNoScore4", "" + noScoreCount);
            // Counts only for E_Type "1" or "2": rows with statuses 未考, 已考, 未考 end at 2, and other
            // types leave the count at 0.
            for (HashMap<String, Object> rowData : globalSetting.rowList) {
                if (currentLogin.E_Type.equals("2") && rowData.get("itemZhuangtai").equals("未考")) {
                    noScoreCount++;
                    Log.i("studentNoScore2", "" + noScoreCount);
                } else if (currentLogin.E_Type.equals("1") && rowData.get("itemZhuangtai").equals("未考")) {
                    noScoreCount++;
                    Log.i("studentNoScore3", "" + noScoreCount);
                }
            }
            Log.i("studentNoScore", "" + noScoreCount);
        } catch (Exception ex) {
            Log.i("ScanScoreActivity", "checkCurrentStudent: " + ex.toString());
        }
    }

    /**
     * Displays a message dialog.
     */
    public void showMessage(String msg) {
        // Unlike the session dialogs this one can be cancelled, and its button only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(ScanError.this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Handles local student lookup and display logic.
     */
    public void handleLocalStudent() {
        // Runs after a code is confirmed, and again through message 2 after a reload. It matches
        // the row whose U_ID equals globalSetting.token. Without a match it asks the server to
        // bind the student. With a match it refuses students already recorded, makes sure a mark
        // sheet is loaded, and opens the scoring or comparison screen according to the exam type.
        // The click handler sets examStartTime to null first, because null here means no row
        // matched.
        GlobalSetting globalSetting = (GlobalSetting) getApplication();

        // Find matching student in local data
        int studentIndex = -1;
        // studentIndex starts at -1 and is incremented before the test, so on a match it equals
        // the row's position; that position indexes studentInfo.student_list below.
        for (HashMap<String, Object> item : globalSetting.getRowList()) {
            studentIndex++;
            String studentId = (String) item.get("U_ID");
            Log.i("ScanScoreActivity", "getLocalstundentinfo: " + studentId + "--" + globalSetting.token);

            if (!studentId.equals(globalSetting.token)) {
                continue;
            }

            // Cleared on a match, ending any pending result-3 retry.
            isVirtualScan = false;
            // A latest time starting "yyyy-" and an itemTime "MM-dd 09:00:00" give "yyyy-MM-dd
            // 09:00:00", the format that openScorePage and handleTimedExam parse.
            String timeStart = globalSetting.getLatestTime().substring(0, 5) + item.get("itemTime");
            String timeEnd = globalSetting.getLatestTime().substring(0, 5) + item.get("itemEndTime");
            examStartTime = timeStart;
            examEndTime = timeEnd;
            studentStatus = (String) item.get("itemZhuangtai");
            String stateSe = (String) item.get("SE_Status");

            if (item.get("MS_ID") != null) {
                markSheetIds = (String) item.get("MS_ID");
            }
            // setUserName receives the row's MS_ID even when it is null.
            globalSetting.setUserName((String) item.get("MS_ID"));

            Log.i("toScore:", studentStatus);
            Log.i("ScanScoreActivity", "getLocalstundentinfo-1" + timeStart);
            Log.i("hhh", "myApp.getLoginItem().IsMain " + globalSetting.getLoginInfo().IsMain + "state_SE" + stateSe);

            // A non-main examiner waits until the main examiner has started the exam
            if (stateSe != null && globalSetting.getLoginInfo().IsMain != null) {
                // A non-main examiner in an E_Type "2" exam stops here until SE_Status is "1".
                // Rows built by loadStudentList have no SE_Status, so this wait applies only to
                // lists loaded by loadStudentInfo.
                if (!globalSetting.getLoginInfo().IsMain.equals("1") && !stateSe.equals("1") && globalSetting.getLoginInfo().E_Type.equals("2")) {
                    showMessage("请等待主评委开始考试");
                    return;
                }
            }
            // Only the first matching row is used.
            break;
        }

        // Check if student was found
        if (examStartTime == null) {
            // With flag "0" (no virtual rows), a miss asks the server to bind the student. With
            // flag "1", a first miss also binds, in the else branch below. A bind reply of 3 then
            // reloads the list with isVirtualScan set, and if the student is still missing on that
            // pass, the duplicate-scan toast is shown and the flag cleared.
            if (globalSetting.getStudentId().equals("0")) {
                bindStudentFromServer();
            }

            if (isVirtualScan) {
                if (globalSetting.getStudentId().equals("1")) {
                    Toast.makeText(this, "其他评委已对此考生进行了扫码，请勿重复扫码", Toast.LENGTH_LONG).show();
                    isVirtualScan = false;
                } else {
                    if (globalSetting.getStudentId().equals("0")) {
                        Toast.makeText(this, "请考生确认考试时间是否是今天", Toast.LENGTH_LONG).show();
                        isVirtualScan = false;
                    }
                }
            } else {
                if (globalSetting.getStudentId().equals("1")) {
                    bindStudentFromServer();
                }
            }
        } else {
            Log.i("state", studentStatus);

            // Check if student already has exam record
            if (studentStatus.equals("已考") || studentStatus.equals("未上传") || studentStatus.equals("结束考试")) {
                // Students with status 已考, 未上传 or 结束考试 are not opened again.
                showMessage("该实际考生在该场考试已经绑定");
                return;
            } else {
                if (currentMarkSheet != null && currentMarkSheet.mark_sheet_list != null) {
                    if (currentLogin != null) {
                        String examTypeStr = currentLogin.E_Type;
                        if (examTypeStr != null) {
                            // E_Type "1" opens through handleTimedExam when the switch state is
                            // "3" and through openScorePage otherwise; other types compute the
                            // exam length here.
                            if (examTypeStr.equals("1")) {
                                // Regular exam
                                Log.i("ScanScoreActivity", "getLocalstundentinfo: " + currentLogin.E_Type);
                                if (globalSetting.getSwitchState().equals("3")) {
                                    handleTimedExam();
                                } else {
                                    openScorePage();
                                }
                                isVirtualScan = false;
                            } else {
                                if (globalSetting.getLoginInfo() != null) {
                                    // The pattern has no year, so both times parse with the same
                                    // default year; only their difference in milliseconds is used.
                                    SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");

                                    // Flag "1" (the list holds virtual rows) opens scoring at once
                                    // in the In state, without the comparison screen.
                                    if (globalSetting.getStudentId().equals("1")) {
                                        // Virtual student
                                        try {
                                            // Exam_StartTime and Exam_EndTime must be "MM-dd
                                            // HH:mm:ss". Score_Time_Num may be fractional, as
                                            // Float.valueOf below also accepts. Example: 09:00:00 to
                                            // 09:20:00 with "5" gives 1200000 - 300000 = 900000
                                            // ms. On a ParseException examElapsedMillis keeps its
                                            // earlier value; if that is still null, unboxing it in
                                            // putLong throws.
                                            Date endTime = formatter.parse(globalSetting.studentInfo.student_list.get(studentIndex).Exam_EndTime);
                                            Date startTime = formatter.parse(globalSetting.studentInfo.student_list.get(studentIndex).Exam_StartTime);
                                            examElapsedMillis = Long.valueOf(endTime.getTime() - startTime.getTime() - Float.valueOf((Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60) * 1000L).longValue());
                                        } catch (ParseException e1) {
                                            e1.printStackTrace();
                                        }

                                        Float scoreMinutes = Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num);
                                        long scorePrepMillis = Float.valueOf((scoreMinutes * 60) * 1000L).longValue();

                                        // The "putExtra" preference is set to "0" and written
                                        // synchronously with commit before the scoring screen
                                        // starts.
                                        getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("putExtra", "0").commit();

                                        Intent i = new Intent(this, ScoreActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putLong("examElapseTime", examElapsedMillis);
                                        bundle.putLong("scoreElapseTime", scorePrepMillis);
                                        bundle.putInt("studentTimeState", RangePosition.In.ordinal());
                                        i.putExtra("bundle", bundle);
                                        startActivity(i);

                                        if (globalSetting.getLoginInfo().IsMain != null) {
                                            // Only the main examiner announces the start. A
                                            // broadcast to the upload receiver carries
                                            // "StudentBegin " followed by the JSON {"Student_ID":
                                            // id}, and the id is stored as the exam number.
                                            if (globalSetting.getLoginInfo().IsMain.equals("1")) {
                                                Gson gson = new Gson();
                                                Map<String, String> params = new HashMap<>();
                                                params.put("Student_ID", scannedUserId);
                                                String paramStr = gson.toJson(params);
                                                String str = "StudentBegin " + paramStr;

                                                Intent stuBeginIntent = new Intent();
                                                stuBeginIntent.setAction("com.upload.BroadcastReceiver");
                                                stuBeginIntent.putExtra("sendContent", str);
                                                this.sendBroadcast(stuBeginIntent);
                                                globalSetting.setExamNo(scannedUserId);
                                            }
                                        }
                                    } else {
                                        // Real student
                                        try {
                                            Date endTime = formatter.parse(globalSetting.studentInfo.student_list.get(studentIndex).Exam_EndTime);
                                            Date startTime = formatter.parse(globalSetting.studentInfo.student_list.get(studentIndex).Exam_StartTime);
                                            examElapsedMillis = Long.valueOf(endTime.getTime() - startTime.getTime() - Float.valueOf((Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60) * 1000L).longValue());
                                        } catch (ParseException e2) {
                                            e2.printStackTrace();
                                        }

                                        // For real students the duration is computed the same way;
                                        // which screen opens depends on the matching row's
                                        // SE_Status.
                                        Float scoreMinutes = Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num);
                                        long scorePrepMillis = Float.valueOf((scoreMinutes * 60) * 1000L).longValue();

                                        getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("putExtra", "0").commit();

                                        for (int i = 0; i < studentList.size(); i++) {
                                            if (studentList.get(i).get("U_ID").equals(scannedUserId)) {
                                                // SE_Status "1" means the exam has already begun, so
                                                // scoring opens directly.
                                                if (studentList.get(i).get("SE_Status").equals("1")) {
                                                    // Exam already started for this student
                                                    Intent i2 = new Intent(this, ScoreActivity.class);
                                                    Bundle bundle2 = new Bundle();
                                                    bundle2.putLong("examElapseTime", examElapsedMillis);
                                                    bundle2.putLong("scoreElapseTime", scorePrepMillis);
                                                    bundle2.putInt("studentTimeState", RangePosition.In.ordinal());
                                                    i2.putExtra("bundle", bundle2);
                                                    startActivity(i2);
                                                    globalSetting.setExamNo(scannedUserId);
                                                } else {
                                                    // Compare the scanned student with the expected one
                                                    Intent intent4vc = new Intent(this, scanToCompare.class);
                                                    // Otherwise the comparison screen gets the timer's
                                                    // source student and the scanned one side by side.
                                                    // The timer writes sourceUserId only for exam types
                                                    // other than "1", which is also the only way into
                                                    // this branch.
                                                    intent4vc.putExtra("sUID", sourceUserId);
                                                    intent4vc.putExtra("scanUID", scannedUserId);
                                                    intent4vc.putExtra("sName", sourceName);
                                                    intent4vc.putExtra("sNumber", sourceNumber);
                                                    intent4vc.putExtra("scanName", studentList.get(i).get("itemName").toString());
                                                    intent4vc.putExtra("scanNumber", studentList.get(i).get("itemXuehao").toString());
                                                    intent4vc.putExtra("examTime", examElapsedMillis);
                                                    startActivity(intent4vc);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Without a mark sheet the download starts again and the examiner is told to
                    // wait; the code must then be confirmed again.
                    loadMarkSheet();
                    showAlert("评分表未下载成功，请稍候");
                }
                Log.i("ScanScoreActivity", "getLocalstundentinfo1" + examStartTime);
            }
        }
    }

    /**
     * Loads the mark sheet from the server.
     */
    public final void loadMarkSheet() {
        // Posts EU_ID and the token to the mark sheet service. The reply becomes currentMarkSheet,
        // the global mark sheet, and the second mark sheet (the result of AppUtils.deepCopy),
        // which initViews reuses on later starts. Without a login or a stored server address
        // nothing is sent and currentMarkSheet stays null, so the confirm button keeps asking the
        // examiner to wait.
        GlobalSetting globalSetting = (GlobalSetting) getApplication();
        LoginInfoType login = globalSetting.loginInfo;

        if (login == null) return;

        loginInfo = login;

        SharedPreferences sharedPref = getSharedPreferences("user_info", MODE_PRIVATE);
        if (!sharedPref.contains("ipconfig")) return;

        String ipAddress = sharedPref.getString("ipconfig", null);
        String url = sharedPref.getString("ipPrefix", "http://") + ipAddress + "/AppDataInterface/HandScore.aspx/SearchMarkSheet";

        Ion.with(this).load(url).setBodyParameter("EU_ID", loginInfo.EU_ID).setBodyParameter("token", globalSetting.getLoginInfo().token).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception ex, JsonObject nameArray) {
                // ex is not checked, so any failure, including a failed request, ends in the catch
                // and is printed and reported to the examiner.
                try {
                    Gson gson = new Gson();
                    currentMarkSheet = gson.fromJson(nameArray, new TypeToken<MarkSheet>() {}.getType());
                    globalSetting.setMarkSheet(currentMarkSheet);
                    globalSetting.setSecondMarkSheet((MarkSheet) AppUtils.deepCopy(globalSetting.getMarkSheet()));

                    // Handle expired session
                    if (currentMarkSheet.result.equals("-99")) {
                        // The sheets are stored before the result check, so an expired-session
                        // reply still replaces them before the login dialog appears.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScanError.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ScanError.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.create().show();
                    }
                } catch (Exception ex1) {
                    System.out.println(ex1);
                    showAlert("评分表下载失败，请重新进入");
                }
            }
        });
    }

    /**
     * Initializes all UI components and event listeners.
     */
    public final void initViews() {
        // The field is static, so it is cleared here; a sheet held by an earlier instance counts
        // again only once one of the next steps assigns it.
        currentMarkSheet = null;
        toastContext = this;
        GlobalSetting globalSetting = (GlobalSetting) getApplication();

        // currentLogin is fixed here for the life of the screen.
        currentLogin = globalSetting.loginInfo;

        // Load data
        loadStudentList();

        // Load mark sheet
        if (globalSetting.getSecondMarkSheet() == null) {
            // A second mark sheet stored earlier is reused without a request; the sheet is
            // downloaded only when none exists.
            loadMarkSheet();
        } else {
            currentMarkSheet = globalSetting.getSecondMarkSheet();
        }

        // Initialize UI components
        backLayout = (LinearLayout) findViewById(R.id.top_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        codeInput = (EditText) findViewById(R.id.codeid);
        confirmButton = (Button) findViewById(R.id.ok_id_button);

        // Set button text based on mode
        if (getIntent().getStringExtra("signIn") != null || getIntent().getStringExtra("signInList") != null) {
            confirmButton.setText("核对");
        }

        // Routing by intent extras: "signInList" leads to checkStudentExistsByName, and "signIn"
        // to signInStudent, guarded by canSubmit. Otherwise, a non-null virtualUserId leads to
        // checkUserName, a login with an E_ID to the local lookup through handleLocalStudent, and
        // anything else to checkInputStudent.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign in list mode
                if (getIntent().getStringExtra("signInList") != null) {
                    checkStudentExistsByName();
                } else {
                    // Regular exam mode
                    if (getIntent().getStringExtra("signIn") == null) {
                        if (virtualUserId != null) {
                            // Virtual student mode
                            if (codeInput.getText().toString().equals("")) {
                                showAlert("请输入学/工号");
                            } else if (currentMarkSheet == null) {
                                Toast.makeText(ScanError.this, "正在下载评分表请稍后", Toast.LENGTH_SHORT).show();
                            } else {
                                // examStartTime is reset so that handleLocalStudent's null test
                                // reflects only this lookup.
                                examStartTime = null;
                                checkUserName();
                            }
                        } else {
                            if (globalSetting.getLoginInfo().E_ID != null) {
                                // Check local list
                                if (codeInput.getText().toString().equals("")) {
                                    showAlert("请输入考试码");
                                } else if (currentMarkSheet == null) {
                                    Toast.makeText(ScanError.this, "正在下载评分表请稍后", Toast.LENGTH_SHORT).show();
                                } else {
                                    scannedUserId = codeInput.getText().toString();
                                    // The typed code becomes globalSetting.token, the key that
                                    // every later row lookup and binding reply uses.
                                    globalSetting.token = scannedUserId;
                                    examStartTime = null;
                                    handleLocalStudent();
                                }
                            } else {
                                if (codeInput.getText().toString().equals("")) {
                                    showAlert("请输入考试码");
                                } else {
                                    // Without an E_ID the code is checked against the intent's or
                                    // the cached student data instead of the room list, and no
                                    // mark sheet is required.
                                    checkInputStudent();
                                }
                            }
                        }
                    } else {
                        // Sign in mode
                        if (codeInput.getText().toString().equals("")) {
                            showAlert("请输入考试码");
                        } else if (canSubmit) {
                            signInStudent();
                        }
                    }
                }
            }
        });
    }

    /**
     * Looks the entered user name up on the server and returns the student as the result.
     */
    public final void checkStudentExistsByName() {
        // Looks the typed user name up within the stored unit code ("demo_unit" when none is
        // stored). On result 1 it hands the student back to the caller as result code 2, with UID,
        // U_TrueName and U_Name, and closes. -99 leads to login; any other result shows a
        // not-found alert.
        SharedPreferences sharedPref = getSharedPreferences("user_info", MODE_PRIVATE);
        if (!sharedPref.contains("ipconfig")) return;

        String ipAddress = sharedPref.getString("ipconfig", null);
        String url = sharedPref.getString("ipPrefix", "http://") + ipAddress + "/AppDataInterface/ExamInfoShow.aspx/CheckStudentExistsByUNameAndUnitCode";

        Ion.with(this).load(url)
                .setBodyParameter("UName", codeInput.getText().toString())
                .setBodyParameter("UnitCode", sharedPref.getString("companyName", "demo_unit")).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception ex, JsonObject nameArray) {
                // Handle network exception
                if (ex != null) {
                    Toast.makeText(ScanError.this, "网络异常", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Handle success
                if (nameArray.get("result").getAsString().equals("1")) {
                    Intent i = new Intent();
                    i.putExtra("UID", nameArray.get("stu_Id").getAsString());
                    i.putExtra("U_TrueName", nameArray.get("stu_Name").getAsString());
                    i.putExtra("U_Name", nameArray.get("stu_No").getAsString());
                    // Result code 2 is also the code signInStudent returns on success.
                    setResult(2, i);
                    finish();
                } else if (nameArray.get("result").getAsString().equals("-99")) {
                    // Handle expired session
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScanError.this, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setMessage("用户登录已过期，请重新登录");
                    builder.setCancelable(false);
                    builder.setTitle("错误");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ScanError.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.create().show();
                } else {
                    showAlert("当前系统无此考生");
                }
            }
        });
    }

    /**
     * Validates student by checking if user ID exists.
     */
    public final void checkStudentIdExists() {
        // Server fallback for checkInputStudent. It routes like openScoreForStudent, but takes the
        // id, name and number from the reply's stu_Id, stu_Name and stu_No.
        SharedPreferences sharedPref = getSharedPreferences("user_info", MODE_PRIVATE);
        if (!sharedPref.contains("ipconfig")) return;

        String ipAddress = sharedPref.getString("ipconfig", null);
        String url = sharedPref.getString("ipPrefix", "http://") + ipAddress + "/AppDataInterface/ATE_HandScore.aspx/CheckStudentIdExists";

        Ion.with(this).load(url)
                .setBodyParameter("stu_Id", codeInput.getText().toString())
                .setBodyParameter("token", globalSetting.getLoginInfo().token).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception ex, JsonObject nameArray) {
                // Handle network exception
                if (ex != null) {
                    Toast.makeText(ScanError.this, "网络异常", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Handle success
                if (nameArray.get("result").getAsString().equals("1")) {
                    // With no checkId, the cached entry whose ScoreInfo_ID equals getUserName
                    // supplies the sheet. The last match wins, and with none infos stays unset.
                    if (checkId.equals("")) {
                        // No check ID
                        Intent i = new Intent(ScanError.this, ScoreActivity.class);
                        for (int j = 0; j < globalSetting.getCacheMaps().size(); j++) {
                            if (((HashMap) globalSetting.getCacheMaps().get(j)).get("ScoreInfo_ID").toString().equals(globalSetting.getUserName())) {
                                i.putExtra("infos", (MarkSheet.MarkData) ((HashMap) globalSetting.getCacheMaps().get(j)).get("marksheet"));
                            }
                        }
                        i.putExtra("infosOrMarkData", 3);
                        i.putExtra("userID", nameArray.get("stu_Id").getAsString());
                        i.putExtra("userName", nameArray.get("stu_Name").getAsString());
                        i.putExtra("userNumber", nameArray.get("stu_No").getAsString());
                        startActivity(i);
                    } else {
                        // Handle different exam selection modes
                        if (getIntent().getStringExtra("SelMsCount") != null) {
                            // With a SelMsCount of 1 and one sheet, scoring opens directly. With a
                            // count above 1 equal to the number of sheets, the paged screen gets
                            // all of them. Other combinations, such as a count of 2 with 3 sheets,
                            // open the sheet dialog so the examiner picks, and the choice returns
                            // through onSubmit. Without the SelMsCount extra nothing happens.
                            if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && markDataList.size() == 1) {
                                // Single exam selection
                                Intent i = new Intent(ScanError.this, ScoreActivity.class);
                                i.putExtra("infos", (Serializable) markDataList.get(0));
                                i.putExtra("infosOrMarkData", 3);
                                i.putExtra("userID", nameArray.get("stu_Id").getAsString());
                                i.putExtra("userName", nameArray.get("stu_Name").getAsString());
                                i.putExtra("userNumber", nameArray.get("stu_No").getAsString());
                                i.putExtra("checkId", checkId);

                                if (getIntent().getStringExtra("IsSign") != null) {
                                    i.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                                }
                                i.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                                startActivity(i);
                            } else if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && markDataList.size() == 1) {
                                ScoreSheetDialog dialog = new ScoreSheetDialog(ScanError.this, ScanError.this, markDataList, ScanError.this, nameArray.get("stu_Id").getAsString() + "," + nameArray.get("stu_Name").getAsString() + "," + nameArray.get("stu_No").getAsString(), Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue(), nameArray.get("stu_Name").getAsString(), nameArray.get("stu_No").getAsString());
                                dialog.show();
                            } else if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) > 1 && markDataList.size() > 1 && Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == markDataList.size()) {
                                // Multiple exams - all selected
                                Intent i = new Intent(ScanError.this, OsceNowScoresPreviousNextActivity.class);
                                MarkSheet ms = new MarkSheet();
                                // The global mark sheet is replaced by these sheets for the paged
                                // screen to read.
                                ms.mark_sheet_list = markDataList;
                                globalSetting.setMarkSheet(ms);
                                i.putExtra("checkId", checkId);
                                i.putExtra("userID", nameArray.get("stu_Id").getAsString());
                                i.putExtra("userName", nameArray.get("stu_Name").getAsString());
                                i.putExtra("userNumber", nameArray.get("stu_No").getAsString());
                                i.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                                startActivity(i);
                            } else {
                                // Let the examiner pick the mark sheets
                                ScoreSheetDialog dialog = new ScoreSheetDialog(ScanError.this, ScanError.this, markDataList, ScanError.this, nameArray.get("stu_Id").getAsString() + "," + nameArray.get("stu_Name").getAsString() + "," + nameArray.get("stu_No").getAsString(), Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue(), nameArray.get("stu_Name").getAsString(), nameArray.get("stu_No").getAsString());
                                dialog.show();
                            }
                        }
                    }
                } else if (nameArray.get("result").getAsString().equals("-99")) {
                    // Handle expired session
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScanError.this, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setMessage("用户登录已过期，请重新登录");
                    builder.setCancelable(false);
                    builder.setTitle("错误");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ScanError.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.create().show();
                } else {
                    showAlert("当前系统无此考生");
                }
            }
        });
    }

    /**
     * Opens the scoring page for a student found in the local list.
     */
    public final void openScoreForStudent(String userName, String userNumber, String studentId) {
        // Opens scoring for a student found in local data. With no checkId, the sheet comes from
        // the cache entry whose ScoreInfo_ID equals getUserName (the last such entry wins), and
        // the screen gets infosOrMarkData 3 with the student's id, name and number. With a
        // checkId, the SelMsCount rules choose a direct, paged or dialog-driven opening.
        if (checkId.equals("")) {
            // No check ID
            Intent i = new Intent(ScanError.this, ScoreActivity.class);
            for (int j = 0; j < globalSetting.getCacheMaps().size(); j++) {
                if (((HashMap) globalSetting.getCacheMaps().get(j)).get("ScoreInfo_ID").toString().equals(globalSetting.getUserName())) {
                    i.putExtra("infos", (MarkSheet.MarkData) ((HashMap) globalSetting.getCacheMaps().get(j)).get("marksheet"));
                }
            }
            i.putExtra("infosOrMarkData", 3);
            i.putExtra("userID", studentId);
            i.putExtra("userName", userName);
            i.putExtra("userNumber", userNumber);
            startActivity(i);
        } else {
            // Handle different exam selection modes
            if (getIntent().getStringExtra("SelMsCount") != null) {
                if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && markDataList.size() == 1) {
                    // Single exam selection
                    Intent i = new Intent(ScanError.this, ScoreActivity.class);
                    i.putExtra("infos", (Serializable) markDataList.get(0));
                    i.putExtra("infosOrMarkData", 3);
                    i.putExtra("userID", studentId);
                    i.putExtra("userName", userName);
                    i.putExtra("userNumber", userNumber);
                    i.putExtra("checkId", checkId);

                    if (getIntent().getStringExtra("IsSign") != null) {
                        i.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                    }
                    i.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                    startActivity(i);
                } else if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && markDataList.size() == 1) {
                    ScoreSheetDialog dialog = new ScoreSheetDialog(this, this, markDataList, ScanError.this, studentId + "," + userName + "," + userNumber, Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue(), userName, userNumber);
                    dialog.show();
                } else if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) > 1 && markDataList.size() > 1 && Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == markDataList.size()) {
                    // Multiple exams - all selected
                    Intent i = new Intent(ScanError.this, OsceNowScoresPreviousNextActivity.class);
                    MarkSheet ms = new MarkSheet();
                    ms.mark_sheet_list = markDataList;
                    globalSetting.setMarkSheet(ms);
                    i.putExtra("checkId", checkId);
                    i.putExtra("userID", studentId);
                    i.putExtra("userName", userName);
                    i.putExtra("userNumber", userNumber);
                    i.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                    startActivity(i);
                } else {
                    // Let the examiner pick the mark sheets
                    ScoreSheetDialog dialog = new ScoreSheetDialog(this, this, markDataList, ScanError.this, studentId + "," + userName + "," + userNumber, Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue(), userName, userNumber);
                    // The dialog's student string is "id,name,number", which onSubmit splits back
                    // apart on commas.
                    dialog.show();
                }
            }
        }
    }

    /**
     * Looks the entered student ID up locally, else asks the server.
     */
    public final void checkInputStudent() {
        // Without a checkId the typed id is looked for in the cached record list; with one, in the
        // "studentData" list from the intent. The first match opens scoring and returns; otherwise
        // the server check runs if the network is up.
        if (checkId.equals("")) {
            // Check local record list
            if (globalSetting.getRecordList() != null && globalSetting.getRecordList().size() != 0) {
                for (int j = 0; j < globalSetting.getRecordList().size(); j++) {
                    if (codeInput.getText().toString().equals(((OrganizeStundentListModle.recordList) globalSetting.getRecordList().get(j)).U_ID)) {
                        openScoreForStudent(((OrganizeStundentListModle.recordList) globalSetting.getRecordList().get(j)).U_TrueName, ((OrganizeStundentListModle.recordList) globalSetting.getRecordList().get(j)).U_Name, ((OrganizeStundentListModle.recordList) globalSetting.getRecordList().get(j)).U_ID);
                        return;
                    }
                }
            }
        } else {
            // Check local student list
            List<CheckInfoModle.User_List> userList = (List<CheckInfoModle.User_List>) getIntent().getSerializableExtra("studentData");
            for (int k = 0; k < userList.size(); k++) {
                if (codeInput.getText().toString().equals(userList.get(k).U_ID)) {
                    openScoreForStudent(userList.get(k).U_TrueName, userList.get(k).U_Name, userList.get(k).U_ID);
                    return;
                }
            }
        }

        // Check network and server
        if (AppUtils.isNetworkAvailable(this)) {
            checkStudentIdExists();
        } else {
            // Without a network only an alert appears; nothing is retried later.
            AppUtils.showAlert("请检查网络是否连接", ScanError.this);
        }
    }

    /**
     * Binds the given user to the virtual student and reloads the student list.
     */
    public final void bindVirtualStudent(final String userId) {
        // Asks the server to bind the real user userId to this screen's virtual user in the
        // current exam and room. Result 1 sets globalSetting.token to scannedUserId and reloads
        // through loadStudentInfo, whose message 2 runs handleLocalStudent. Results 2 and 3 show
        // the server's msg text, 0 reports an invalid code, and -99 leads to login.
        loadingDialog = AnimatedMessageDialog.showLoading(this, "请稍后", true, true, null);

        SharedPreferences sharedPref = getSharedPreferences("user_info", MODE_PRIVATE);
        // checkUserName sets scannedUserId just before calling this.
        if (!sharedPref.contains("ipconfig") || scannedUserId == null) {
            return;
        }

        GlobalSetting globalSetting = (GlobalSetting) getApplication();
        Log.i("zzz1", globalSetting.getStudentId());
        LoginInfoType loginInfo = globalSetting.loginInfo;
        String ipAddress = sharedPref.getString("ipconfig", null);
        String url = sharedPref.getString("ipPrefix", "http://") + ipAddress + "/AppDataInterface/HandScore.aspx/Bindstudent";

        Ion.with(this).load(url)
                .setBodyParameter("tempExamTableId", loginInfo.E_ID)
                .setBodyParameter("VirtualUserId", virtualUserId)
                .setBodyParameter("UserID", userId)
                .setBodyParameter("Room_ID", loginInfo.Room_ID)
                .setBodyParameter("token", globalSetting.getLoginInfo().token).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception ex, JsonObject nameArray) {
                String myc = "";
                // The loading dialog is dismissed first, before any result handling.
                loadingDialog.dismiss();

                // Handle network exception
                if (ex != null) {
                    // A failed request shows the same invalid-code toast as result 0.
                    Toast.makeText(getApplicationContext(), "这是一个无效的考试码", Toast.LENGTH_LONG).show();
                    return;
                }

                Log.i("result", String.valueOf(nameArray));
                Log.i("UserID", scannedUserId);

                String inputJson = nameArray.toString();
                String getVirtualStudentCode = "";
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(inputJson);
                    getVirtualStudentCode = jsonObject.get("result").toString();
                    myc = jsonObject.get("msg").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                GlobalSetting globalSetting = (GlobalSetting) getApplication();
                // The "result" value drives the switch; codes other than 1, 2, 3, 0 and -99 do
                // nothing beyond closing the loading dialog.
                int resultCode = Integer.parseInt(getVirtualStudentCode);

                switch (resultCode) {
                    case 1:
                        // Bound - reload the student list
                        globalSetting.token = scannedUserId;
                        loadStudentInfo();
                        break;
                    case 2:
                    case 3:
                        // Show error message
                        Toast.makeText(getApplicationContext(), myc, Toast.LENGTH_LONG).show();
                        break;
                    case 0:
                        Toast.makeText(getApplicationContext(), "这是一个无效的考试码", Toast.LENGTH_LONG).show();
                        break;
                    case -99:
                        // Invalid session
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScanError.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ScanError.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.create().show();
                        break;
                }
            }
        });
    }

    /**
     * Binds the scanned student to the current exam room.
     */
    public final void bindStudentFromServer() {
        // Binds the scanned id to the exam and room without a virtual user. Result 1 reloads the
        // list for that id, and 2 shows a toast chosen by the virtual flag. Result 3 with flag "0"
        // reports that the student is not in this room; with flag "1" it sets the token and
        // isVirtualScan and reloads, giving handleLocalStudent a second pass. 0 reports an invalid
        // code, and -99 leads to login.
        loadingDialog = AnimatedMessageDialog.showLoading(this, "请稍后", true, true, null);

        SharedPreferences sharedPref = getSharedPreferences("user_info", MODE_PRIVATE);
        if (!sharedPref.contains("ipconfig") || scannedUserId == null) {
            return;
        }

        GlobalSetting globalSetting = (GlobalSetting) getApplication();
        Log.i("zzz1", globalSetting.getStudentId());
        LoginInfoType loginInfo = globalSetting.loginInfo;
        String ipAddress = sharedPref.getString("ipconfig", null);
        String url = sharedPref.getString("ipPrefix", "http://") + ipAddress + "/AppDataInterface/HandScore.aspx/Bindstudent";

        Ion.with(this).load(url)
                .setBodyParameter("tempExamTableId", loginInfo.E_ID)
                .setBodyParameter("UserID", scannedUserId)
                .setBodyParameter("Room_ID", loginInfo.Room_ID)
                .setBodyParameter("token", globalSetting.getLoginInfo().token).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception ex, JsonObject nameArray) {
                loadingDialog.dismiss();

                // Handle network exception
                if (ex != null) {
                    Toast.makeText(getApplicationContext(), "这是一个无效的考试码", Toast.LENGTH_LONG).show();
                    return;
                }

                Log.i("result", String.valueOf(nameArray));
                Log.i("UserID", scannedUserId);

                String inputJson = nameArray.toString();
                String getVirtualStudentCode = "";
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(inputJson);
                    getVirtualStudentCode = jsonObject.get("result").toString();
                    Log.i("getVirtualInfo", getVirtualStudentCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                GlobalSetting globalSetting = (GlobalSetting) getApplication();
                int resultCode = Integer.parseInt(getVirtualStudentCode);

                switch (resultCode) {
                    case 1:
                        // Bound - reload the student list
                        globalSetting.token = scannedUserId;
                        loadStudentInfo();
                        break;
                    case 2:
                        Log.i("zzz", globalSetting.getStudentId());
                        // Flag "0" shows 当前考生无考试 and flag "1" a different message; any other flag
                        // value shows nothing.
                        if (globalSetting.getStudentId().equals("0")) {
                            Toast.makeText(getApplicationContext(), "当前考生无考试", Toast.LENGTH_SHORT).show();
                        } else {
                            if (globalSetting.getStudentId().equals("1")) {
                                Toast.makeText(getApplicationContext(), "当前队列中所有考生都是实体考生", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case 3:
                        // Not in this room
                        if (globalSetting.getStudentId().equals("0")) {
                            Toast.makeText(getApplicationContext(), "此考生不在当前房间考试。", Toast.LENGTH_SHORT).show();
                        } else {
                            globalSetting.token = scannedUserId;
                            isVirtualScan = true;
                            loadStudentInfo();
                        }
                        break;
                    case 0:
                        Toast.makeText(getApplicationContext(), "这是一个无效的考试码", Toast.LENGTH_LONG).show();
                        break;
                    case -99:
                        // Invalid session
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScanError.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ScanError.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.create().show();
                        break;
                }
            }
        });
    }

    /**
     * Shows a dialog with the given message.
     */
    public final void showAlert(String message) {
        // Shown directly with show(); as in showMessage, its button only closes it.
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Called with the indexes picked in the question selection dialog.
     */
    @Override
    public void onSelectSingle(String indexs) {
        // Called by ScoreSelectDialog with the picked question indexes, such as "0,2". The three
        // lists are rebuilt from those questions in the order the indexes are given and stored on
        // the row matching globalSetting.token; openScorePage then uses markSheetIds to filter the
        // sheets.
        markSheetIds = "";
        quCodes = "";
        quIds = "";
        GlobalSetting globalSetting = (GlobalSetting) getApplication();

        String[] idsArr = indexs.split(",");
        for (int m = 0; m < idsArr.length; m++) {
            for (int n = 0; n < globalSetting.getQuestionList().size(); n++) {
                // An index outside the question list matches no n and adds nothing: "5" with three
                // questions leaves all three lists empty.
                if (Integer.valueOf(idsArr[m]).intValue() == n) {
                    if (markSheetIds.equals("")) {
                        markSheetIds = globalSetting.getQuestionList().get(n).MS_ID;
                    } else {
                        markSheetIds = markSheetIds + "," + globalSetting.getQuestionList().get(n).MS_ID;
                    }
                    if (quCodes.equals("")) {
                        quCodes = globalSetting.getQuestionList().get(n).Qu_Code;
                    } else {
                        quCodes = quCodes + "," + globalSetting.getQuestionList().get(n).Qu_Code;
                    }
                    if (quIds.equals("")) {
                        quIds = globalSetting.getQuestionList().get(n).Qu_ID;
                    } else {
                        quIds = quIds + "," + globalSetting.getQuestionList().get(n).Qu_ID;
                    }
                }
            }
        }

        for (HashMap<String, Object> item : globalSetting.rowList) {
            // Rewriting the row makes later lookups, including openScorePage's Qu_ID check, see
            // the new selection.
            if (((String) item.get("U_ID")).equals(globalSetting.token)) {
                item.put("MS_ID", markSheetIds);
                item.put("Qu_Code", quCodes);
                item.put("Qu_ID", quIds);
            }
        }
        openScorePage();
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkId and markDataList are set after initViews, but they are read only by the click
        // handler and server callbacks, which run later.
        userPrefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_scanerror);
        ViewUtils.adaptLayout((LinearLayout) this.findViewById(R.id.top_back_layout), true);

        // Initialize student list
        studentList = new ArrayList<HashMap<String, Object>>();

        // Start timer to check students every 5 seconds
        timer = new Timer();
        // First run at once, then every 5000 ms, on the Timer thread.
        timer.schedule(new ScanTimerTask(), 0, 5000);

        // Get virtual user ID from intent
        virtualUserId = getIntent().getStringExtra("VirtualUserId");
        // The field is set before initViews; its click handler, and the methods that do not fetch
        // their own GlobalSetting, read it.
        globalSetting = (GlobalSetting) getApplication();

        // Initialize views
        initViews();

        // Get check ID from intent
        if (getIntent().getStringExtra("checkId") != null) {
            checkId = getIntent().getStringExtra("checkId");
        }

        // Get mark data list from intent
        if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID == null) {
            // markDataList is filled only for logins without an E_ID, the same case in which the
            // click handler goes to checkInputStudent.
            markDataList = (List<MarkSheet.MarkData>) getIntent().getSerializableExtra("infos");
        }

        new ArrayList<HashMap<String, Object>>();
        new ArrayList<HashMap<String, Object>>();
        GlobalSetting globalSetting = (GlobalSetting) getApplication();

        // Send broadcast if exam type is 2
        if (globalSetting.getLoginInfo() != null) {
            if (globalSetting.getLoginInfo().E_Type != null) {
                if (globalSetting.getLoginInfo().E_Type.equals("2")) {
                    Intent intent = new Intent();
                    intent.setAction("com.upload.BroadcastReceiver");
                    // For E_Type "2", opening the screen sends the upload receiver a broadcast
                    // without extras.
                    sendBroadcast(intent);
                }
            }
        }

        // Initialize Handler
        messageHandler = new Handler() {
            // The handler's own globalSetting field shadows the activity's field of the same name.
            public GlobalSetting globalSetting = (GlobalSetting) getApplication();

            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 2:
                        Log.i("ScanScoreActivity", "handleMessage2: ");
                        // Handle local student data
                        handleLocalStudent();
                        break;
                    case 3:
                        Log.i("ScanScoreActivity", "handleMessage3: ");
                        if (globalSetting.getRowList() != null) {
                            // Case 3 points studentList back at the cached global rows.
                            studentList = globalSetting.rowList;
                            Log.i("ScanScoreActivity", "filterStudentArray:" + studentList);
                        }
                        break;
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further timer passes once the screen is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Handles exam question selection for multi-mode exam.
     */
    @Override
    public void submit(List<LinkedHashSet<String>> arraySet) {
        // Called by ScoreTableDialog with one set of chosen MS_IDs per package. Questions are
        // first gathered package by package, and a question is added once for every set that
        // contains its MS_ID. The three lists follow that gathered order, not the order of the
        // sets; the row matching the token gets the result, and openScorePage follows.
        markSheetIds = "";
        quCodes = "";
        quIds = "";
        GlobalSetting globalSetting = (GlobalSetting) getApplication();

        List<StudentInfo.ques_list> filterArray = new ArrayList<>();
        List<StudentInfo.ESPackageList> esPackageList = globalSetting.getEsPackageList();
        List<StudentInfo.ques_list> quesList = globalSetting.getQuestionList();

        for (int m = 0; m < esPackageList.size(); m++) {
            for (int n = 0; n < quesList.size(); n++) {
                // Packages P1 then P2, with question q1 in P2 and q2 in P1, give [q2, q1]; a
                // package listed twice adds its questions twice.
                if (quesList.get(n).PaId.equals(esPackageList.get(m).PaId)) {
                    filterArray.add(quesList.get(n));
                }
            }
        }

        for (int x = 0; x < filterArray.size(); x++) {
            for (int y = 0; y < arraySet.size(); y++) {
                // The set is copied into a list so its entries can be read by position.
                List<String> newList = new ArrayList<>(arraySet.get(y));
                for (int z = 0; z < arraySet.get(y).size(); z++) {
                    // An MS_ID present in two sets is appended twice.
                    if (newList.get(z).equals(filterArray.get(x).MS_ID)) {
                        if (markSheetIds.equals("")) {
                            markSheetIds = filterArray.get(x).MS_ID;
                        } else {
                            markSheetIds = markSheetIds + "," + filterArray.get(x).MS_ID;
                        }

                        if (quCodes.equals("")) {
                            quCodes = filterArray.get(x).Qu_Code;
                        } else {
                            quCodes = quCodes + "," + filterArray.get(x).Qu_Code;
                        }

                        if (quIds.equals("")) {
                            quIds = filterArray.get(x).Qu_ID;
                        } else {
                            quIds = quIds + "," + filterArray.get(x).Qu_ID;
                        }
                    }
                }
            }
        }

        for (HashMap<String, Object> item : globalSetting.rowList) {
            if (((String) item.get("U_ID")).equals(globalSetting.token)) {
                item.put("MS_ID", markSheetIds);
                item.put("Qu_Code", quCodes);
                item.put("Qu_ID", quIds);
            }
        }
        openScorePage();
    }

    /**
     * Opens score page for selected exam and student.
     */
    @Override
    public void onSubmit(String indexs, String stuInfo) {
        // stuInfo must be "id,name,number", so a name holding a comma shifts the fields; without
        // any comma nothing opens. A single index such as "2" opens ScoreActivity with
        // markDataList entry 2. Several, such as "0,2", put those entries, in that order, into a
        // new global mark sheet for the paged screen.
        if (stuInfo.contains(",")) {
            if (!indexs.contains(",")) {
                // Single exam selected
                Intent i = new Intent(ScanError.this, ScoreActivity.class);
                String[] infoArray = stuInfo.split(",");
                i.putExtra("infos", markDataList.get(Integer.valueOf(indexs)));
                i.putExtra("infosOrMarkData", 3);
                i.putExtra("userID", infoArray[0]);
                i.putExtra("userName", infoArray[1]);
                i.putExtra("userNumber", infoArray[2]);
                i.putExtra("checkId", checkId);

                if (getIntent().getStringExtra("IsSign") != null) {
                    i.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                }
                i.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                startActivity(i);
            } else {
                // Multiple exams selected
                Intent i = new Intent(ScanError.this, OsceNowScoresPreviousNextActivity.class);
                MarkSheet ms = new MarkSheet();
                ms.mark_sheet_list = new ArrayList<MarkSheet.MarkData>();
                String[] numArray = indexs.split(",");
                for (int j = 0; j < numArray.length; j++) {
                    ms.mark_sheet_list.add(markDataList.get(Integer.valueOf(numArray[j])));
                }
                globalSetting.setMarkSheet(ms);
                String[] infoArray = stuInfo.split(",");
                i.putExtra("checkId", checkId);
                i.putExtra("userID", infoArray[0]);
                i.putExtra("userName", infoArray[1]);
                i.putExtra("userNumber", infoArray[2]);
                i.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                startActivity(i);
            }
        }
    }

    /**
     * Checks if user name exists and binds student.
     */
    public final void checkUserName() {
        // Resolves the typed user name to a student id; when the user exists, the id becomes
        // scannedUserId and bindVirtualStudent binds it. A failed request only closes the loading
        // dialog, and results other than 1 show nothing.
        if (AppUtils.isNetworkAvailable(this)) {
            loadingDialog = AnimatedMessageDialog.showLoading(this, "加载中", true, false, null);

            SharedPreferences sharedPref = getSharedPreferences("user_info", MODE_PRIVATE);
            // A built-in host is used when no "ipconfig" is stored, whereas the other requests
            // return early in that case.
            String ipAddress = sharedPref.getString("ipconfig", "203.0.113.10:8006");
            String protocol = sharedPref.getString("ipPrefix", "http://");
            String url = protocol + ipAddress + "/AppDataInterface/ATE_HandScore.aspx/CheckUserNameExists";

            Ion.with(this).load(url)
                    .setBodyParameter("UserName", codeInput.getText().toString().trim())
                    .setBodyParameter("token", globalSetting.getLoginInfo().token).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception ex, JsonObject nameArray) {
                    loadingDialog.dismiss();
                    if (ex != null) {
                        return;
                    }
                    if (nameArray.get("result").getAsString().equals("1")) {
                        if (nameArray.get("IsExist").getAsString().equals("true")) {
                            scannedUserId = nameArray.get("stu_Id").getAsString();
                            // bindVirtualStudent opens its own loading dialog after this one has
                            // been closed.
                            bindVirtualStudent(nameArray.get("stu_Id").getAsString());
                        } else {
                            Toast.makeText(ScanError.this, "这是一个无效的学/工号", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Signs in student for attendance.
     */
    public final void signInStudent() {
        // Records the typed user name as signed in for exam EID in the stored room, with a
        // 5-second timeout. Result 1 returns UID (the typed text), the names and Sign_Time as
        // result code 2 and closes; -1 shows the server's msg, and -99 leads to login.
        canSubmit = false;
        loadingDialog = AnimatedMessageDialog.showLoading(this, "请稍后", true, false, null);

        String ipAddress = userPrefs.getString("ipconfig", null);
        String protocol = userPrefs.getString("ipPrefix", "http://");
        String url = protocol + ipAddress + "/AppDataInterface/ExamInfoShow.aspx/ExamStudentRoomSign";

        Ion.with(this).load(url).setTimeout(5000)
                .setBodyParameter("EID", getIntent().getStringExtra("EID").toString())
                .setBodyParameter("UName", codeInput.getText().toString())
                .setBodyParameter("RoomID", userPrefs.getString("roomId", null))
                .setBodyParameter("UnitCode", userPrefs.getString("companyName", "demo_unit")).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception ex, JsonObject nameArray) {
                // canSubmit is restored before anything else in the callback, including on
                // failure, so the examiner can retry.
                canSubmit = true;
                loadingDialog.dismiss();

                if (ex != null) {
                    Toast.makeText(ScanError.this, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (nameArray.get("result").getAsString().equals("1")) {
                    Intent i = new Intent();
                    i.putExtra("UID", codeInput.getText().toString());
                    i.putExtra("U_TrueName", nameArray.get("U_TrueName").getAsString());
                    i.putExtra("U_Name", nameArray.get("U_Name").getAsString());
                    i.putExtra("Sign_Time", nameArray.get("Sign_Time").getAsString());
                    setResult(2, i);
                    finish();
                } else if (nameArray.get("result").getAsString().equals("-1")) {
                    AppUtils.showAlert(nameArray.get("msg").getAsString(), ScanError.this);
                } else if (nameArray.get("result").getAsString().equals("-99")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScanError.this, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setMessage("用户登录已过期，请重新登录");
                    builder.setCancelable(false);
                    builder.setTitle("错误");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ScanError.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }
}
