package com.velmelix.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.score.AnimatedMessageDialog;
import app.score.UserInfoAdapter;
import app.scoring.AppUtils;
import app.scoring.ScoreSelectDialog;
import app.scoring.ScoreSheetDialog;
import app.scoring.ScoreTableDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.SocketSendModel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;

/**
 * This is the screen from which a judge starts scoring the selected student. It also receives the
 * list and score dialog callbacks through the interfaces it implements.
 */
public class ResponseActivity extends Activity
        implements StudentListAdapter.PositionListener, ScoreSheetDialog.OnSubmitListener,
        ScoreSelectDialog.SingleScoreListener, StudentListAdapter.StudentSelectListener,
        ScoreTableDialog.ScoreSubmitListener {

    /**
     * Student rows keyed by field name. startScoring reads "U_ID" and "MS_ID" as strings and
     * expects both to be present.
     */
    public ArrayList<HashMap<String, Object>> allStudents = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>> backupList = new ArrayList<HashMap<String, Object>>();
    /**
     * startScoring treats 0 as every student having been scored.
     */
    public int pageIndex = 0;
    public String selectedId = "";
    public String currentItem;
    public ImageView frontImage, backImage;
    public GlobalSetting globalSetting;
    public SharedPreferences preferences;
    public String currentName, currentStudentNo, currentExamNo2;
    public boolean autoCall = true;
    public UserInfoAdapter dataManager;
    public StudentListAdapter presenter;
    /**
     * Cleared after a group start by a non-main judge.
     */
    public ArrayList<HashMap<String, Object>> pendingList = new ArrayList<HashMap<String, Object>>();
    public AnimatedMessageDialog loadingDialog;
    public String markSheetId, questionCode, questionId;

    /**
     * Boxed Booleans. allocatedFlag is unboxed in startScoring, so a null value throws there.
     */
    public Boolean allocatedFlag, cachedMarkSheet;
    /**
     * Holds the downloaded mark sheets, whose entries are matched by MS_ID. startScoring lets this
     * be null only while allocatedFlag is true.
     */
    public MarkSheet markSheet;
    //获取详情view
    public LinearLayout rootLayout, contentLayout2, bottomLayout, bottomPanel, emptyPanel, bottomLayout5;
    public TextView classText, classText2, timeView, nameView, hintText, hintTextD, numberView, examNumberText, countText3;
    public Bitmap photoBitmap;
    public CountDownTimer countDownTimer;
    public Timer refreshTimer;

    /**
     * currentUserId is the selected student id and may be comma-separated, as in "a,b". The empty
     * string means no student is selected, and it is restored after a launch.
     */
    public String currentUserId, classTitle;

    /**
     * Starts scoring for the selected student. Guards run first: mark sheet loaded, the student's
     * sheet downloaded, students left, student present, main judge started. A group start follows
     * when AllocateCount is not 1 or no student is selected, and a single start otherwise. The
     * main judge reports to the server before launching, while other judges launch at once.
     */
    public final void startScoring() {
        // A null mark sheet passes this guard only when allocatedFlag is true. When markSheet is
        // null, allocatedFlag is unboxed here, so it must already be set.
        if (markSheet == null && allocatedFlag == false) {
            loadMarkSheetIfNotGuide();
            Toast.makeText(globalSetting, "评分表未下载成功，请稍候", Toast.LENGTH_LONG).show();
            return;
        }
        // 检查当前考生的评分表是否在已下载的评分表中
        for (int i = 0; i < allStudents.size(); i++) {
            // Both halves of this test come down to a non-empty MS_ID, so IsMain does not change
            // which rows are checked. Every row must carry MS_ID and U_ID, because the get()
            // results are dereferenced directly.
            if ((globalSetting.getLoginInfo().IsMain.equals("1") && !allStudents.get(i).get("MS_ID").equals("")) || (!globalSetting.getLoginInfo().IsMain.equals("1") && !allStudents.get(i).get("MS_ID").equals(""))) {
                if (allStudents.get(i).get("U_ID").toString().equals(currentUserId)) {
                    // Row MS_ID is tested with contains(), so a row listing several ids passes
                    // when any downloaded sheet id occurs in it. For example, row "12,15" passes
                    // when only "15" was downloaded. An empty mark_sheet_list never enters the
                    // loop, so the check passes.
                    for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                        if (allStudents.get(i).get("MS_ID").toString().contains(markSheet.mark_sheet_list.get(j).MS_ID)) {
                            break;
                        }
                        // This is reached only when the last downloaded sheet also failed to
                        // match, because a match at any earlier index hits the break above first.
                        // With a one-entry list, j == 0 is both the first and the last test.
                        if (j == markSheet.mark_sheet_list.size() - 1) {
                            showErrorDialog();
                            return;
                        }
                    }
                    // Stops at the first row for this student, so later rows are not checked.
                    break;
                }
            }
        }
        // autoCall is cleared before the remaining guards, so a start refused below still leaves
        // it false.
        autoCall = false;
        Log.i("studentNoScore", pageIndex + "");
        // pageIndex 0 is read as every student in this exam having been scored, and nothing
        // further runs.
        if (pageIndex == 0) {
            Toast.makeText(ResponseActivity.this, "当前考试所有考生已评分完毕", Toast.LENGTH_SHORT).show();
            return;
        }
        if (markSheet == null && allocatedFlag == false) {
            Toast.makeText(ResponseActivity.this, "评分表正在加载中,请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        // A selected student whose SE_Status is "4" blocks the start, and the toast asks to set
        // the student as arrived first.
        for (int i = 0; i < presenter.getItems().size(); i++) {
            if (presenter.getItems().get(i).get("U_ID").toString().equals(currentUserId)
                    && presenter.getItems().get(i).get("SE_Status").equals("4")) {
                Toast.makeText(globalSetting, "请将考生设置为已到", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Non-main judges cannot start while the exam-number label still shows the text for
        // waiting on the main judge.
        if (!globalSetting.getLoginInfo().IsMain.equals("1") && examNumberText.getText().equals("等待主评委")) {
            Toast.makeText(ResponseActivity.this, "请等待主评委开始考试", Toast.LENGTH_SHORT).show();
            return;
        }
        // 分配人数不为1或未选择考生
        if (globalSetting.getLoginInfo().AllocateCount != null && (globalSetting.getLoginInfo().AllocateCount == null || globalSetting.getLoginInfo().AllocateCount.equals("") || Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) != 1 || currentUserId.equals(""))) {
            // Reached when AllocateCount is non-null and is empty, is not 1, or no student is
            // selected. A null AllocateCount goes to the single-student branch instead. A
            // non-numeric AllocateCount throws in Integer.valueOf.
            if (dataManager.getItems() != null && dataManager.getItems().size() > 0 && dataManager.getItems().get(0).get("Qu_ID").toString() != null) {
                // All items must share one question. Otherwise the start is refused and staff are
                // asked to switch the listed students to the same question.
                if (hasMixedQuestionCodes() == true) {
                    String id = "";
                    for (int i = 0; i < dataManager.getItems().size(); i++) {
                        // Names are collected only when the "nameCheck" preference exists; without
                        // it the notice shows empty brackets. nameCheck "true" lists itemName and
                        // any other value lists itemXuehao, joined by "、", e.g. "A、B".
                        if (preferences.contains("nameCheck")) {
                            String nameCheck = preferences.getString("nameCheck", null);
                            preferences.getString("numCheck", null);
                            if (nameCheck.equals("true")) {
                                if (id.equals("")) {
                                    id = dataManager.getItems().get(i).get("itemName").toString();
                                } else {
                                    id = id + "、" + dataManager.getItems().get(i).get("itemName").toString();
                                }
                            } else {
                                if (id.equals("")) {
                                    id = dataManager.getItems().get(i).get("itemXuehao").toString();
                                } else {
                                    id = id + "、" + dataManager.getItems().get(i).get("itemXuehao").toString();
                                }
                            }
                        }
                    }
                    AppUtils.showNotice("请联系考务将【" + id + "】换成相同考题", ResponseActivity.this);
                    return;
                }
            }
            // The main judge checks the mark sheet, then asks the server to begin. Navigation
            // happens only in the callback.
            if (globalSetting.getLoginInfo().IsMain.equals("1")) {
                // SwitchState "1" skips the mark-sheet check. "2" takes ms_id from the selected
                // student's item and "3" takes it from markSheetId. Any other value leaves ms_id
                // empty, which fails the check unless a downloaded sheet has an empty MS_ID.
                if (!globalSetting.getSwitchState().equals("1")) {
                    String ms_id = "";
                    if (globalSetting.getSwitchState() != null && globalSetting.getSwitchState().equals("2")) {
                        // With no items there is nothing to look up. The start ends silently,
                        // before any loading dialog is shown.
                        if (dataManager.getItems().size() == 0) {
                            return;
                        }
                        // A multi-student selection such as "a,b" is looked up by its first id
                        // only. There is no break, so if several items share that U_ID the last
                        // one's MS_ID wins.
                        if (currentUserId.contains(",")) {
                            for (int i = 0; i < dataManager.getItems().size(); i++) {
                                if (dataManager.getItems().get(i).get("U_ID").toString().equals(currentUserId.split(",")[0])) {
                                    ms_id = dataManager.getItems().get(i).get("MS_ID").toString();
                                }
                            }
                        } else {
                            for (int i = 0; i < dataManager.getItems().size(); i++) {
                                if (dataManager.getItems().get(i).get("U_ID").toString().equals(currentUserId)) {
                                    ms_id = dataManager.getItems().get(i).get("MS_ID").toString();
                                }
                            }
                        }
                    }
                    //模块考试切换计时按题时
                    if (globalSetting.getSwitchState() != null && globalSetting.getSwitchState().equals("3")) {
                        ms_id = markSheetId;
                    }
                    // This match uses exact equals(), unlike the contains() test near the top. An
                    // ms_id holding several comma-separated ids therefore never matches a single
                    // sheet. An empty mark_sheet_list skips the check and the request is still
                    // sent.
                    for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                        if (markSheet.mark_sheet_list.get(j).MS_ID.equals(ms_id)) {
                            break;
                        }
                        if (j == markSheet.mark_sheet_list.size() - 1 && !markSheet.mark_sheet_list.get(j).MS_ID.equals(ms_id)) {
                            showErrorDialog();
                            return;
                        }
                    }
                }

                // The dialog is shown before the request. The callback dismisses a loading dialog
                // first on every outcome, success or error.
                loadingDialog = AnimatedMessageDialog.showLoading(this, "正在加载数据", true, false, null);
                // 主评委连接
                final SharedPreferences sharedPreferences = this.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
                String ip = sharedPreferences.getString("ipconfig", null);
                String url = sharedPreferences.getString("ipPrefix", "http://");
                // E_Type "2" uses the single-student endpoint and "3" and "4" the multi-student
                // one. Any other type leaves url as the bare prefix.
                if (globalSetting.getLoginInfo().E_Type.equals("2")) {
                    url = url + ip + "/AppDataInterface/HandScore.aspx/SingleResponseStudentBegin";
                } else {
                    if (globalSetting.getLoginInfo().E_Type.equals("3") || globalSetting.getLoginInfo().E_Type.equals("4")) {
                        url = url + ip + "/AppDataInterface/HandScore.aspx/MultiResponseStudentBegin";
                    }
                }
                new TypeToken<SocketSendModel>() {
                }.getType();
                // Outside SwitchState "3" the ids are cleared, so the server gets empty Qu_ID and
                // MS_ID. In "3" the currently chosen question is sent. The body parameters read
                // these fields when the request is built, so this must stay above the HttpClient
                // call.
                if (!globalSetting.getSwitchState().equals("3")) {
                    questionId = "";
                    markSheetId = "";
                }

                // The request is asynchronous with a 5000 ms timeout. startScoring returns at
                // once, and the fields used in the callback are read when the callback runs.
                com.koushikdutta.ion.Ion.with(getApplicationContext()).load(url)
                        .setTimeout(5000)
                        .setBodyParameter("E_ID", globalSetting.getLoginInfo().E_ID)
                        .setBodyParameter("ES_ID", globalSetting.getLoginInfo().ES_ID)
                        .setBodyParameter("Student_ID", currentUserId)
                        .setBodyParameter("Qu_ID", questionId)
                        .setBodyParameter("MS_ID", markSheetId)
                        .setBodyParameter("token", globalSetting.getLoginInfo().token)
                        .asJsonObject()
                        .setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject position) {
                                getLoadingDialog(ResponseActivity.this).dismiss();
                                if (e == null) {
                                    // Only "1" proceeds, and "-99" forces a new login. Any other
                                    // result ends with the dialog dismissed and nothing shown.
                                    String state = position.get("result").getAsString();
                                    if (state != null && state.equals("1")) {

                                        Gson gson2 = new Gson();
                                        Map map2 = new HashMap<>();
                                        map2.put("Student_ID", getExamName(ResponseActivity.this));
                                        // The broadcast payload is the command word, one space and
                                        // the JSON, for example StudentBegin {"Student_ID":"a"}.
                                        String sendText = "StudentBegin " + gson2.toJson(map2);
                                        Intent intent = new Intent();
                                        intent.setAction("com.upload.BroadcastReceiver");
                                        intent.putExtra("sendContent", sendText);
                                        sendBroadcast(intent);
                                        getGlobalSetting(ResponseActivity.this).setExamNo(getExamName(ResponseActivity.this));
                                        getGlobalSetting(ResponseActivity.this).token = getExamName(ResponseActivity.this);
                                        Intent intent1 = new Intent(ResponseActivity.this, ScoreForGroupNewActivity.class);
                                        // When getIsMain is true, the guide screen opens and gets
                                        // only the exam time. Otherwise the scoring screen gets
                                        // the exam and score times plus the item list.
                                        if (getIsMain(ResponseActivity.this)) {
                                            Intent intentX = new Intent(ResponseActivity.this, ResponseGuideActivity.class);
                                            intentX.putExtra("data", getScoreManager(ResponseActivity.this).getItems());
                                            Bundle bunX = new Bundle();
                                            // Exam_Time_Num is taken as minutes and may be
                                            // fractional: "1.5" gives 1.5 * 60 * 1000 = 90000 ms.
                                            // A null or non-numeric value throws before the
                                            // activity is started.
                                            bunX.putLong("examElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Exam_Time_Num) * 60 * 1000));
                                            intentX.putExtra("bundle", bunX);
                                            startActivity(intentX);
                                        } else {
                                            intent1.putExtra("position", 0);
                                            if (!getGlobalSetting(ResponseActivity.this).getSwitchState().equals("1")) {
                                                if (getGlobalSetting(ResponseActivity.this).getSwitchState() != null && getGlobalSetting(ResponseActivity.this).getSwitchState().equals("2")) {

                                                    // questionId comes from the item matching the first
                                                    // id of a comma-separated selection.
                                                    if (getExamName(ResponseActivity.this).contains(",")) {
                                                        for (int i = 0; i < getScoreManager(ResponseActivity.this).getItems().size(); i++) {
                                                            if (getScoreManager(ResponseActivity.this).getItems().get(i).get("U_ID").toString().equals(getExamName(ResponseActivity.this).split(",")[0])) {
                                                                questionId = getScoreManager(ResponseActivity.this).getItems().get(i).get("Qu_ID").toString();
                                                            }
                                                            questionCode = getScoreManager(ResponseActivity.this).getItems().get(i).get("Qu_Code").toString();
                                                            markSheetId = getScoreManager(ResponseActivity.this).getItems().get(i).get("MS_ID").toString();
                                                        }
                                                    } else {
                                                        for (int i = 0; i < getScoreManager(ResponseActivity.this).getItems().size(); i++) {
                                                            if (getScoreManager(ResponseActivity.this).getItems().get(i).get("U_ID").toString().equals(getExamName(ResponseActivity.this))) {
                                                                questionId = getScoreManager(ResponseActivity.this).getItems().get(i).get("Qu_ID").toString();
                                                            }
                                                            questionCode = getScoreManager(ResponseActivity.this).getItems().get(i).get("Qu_Code").toString();
                                                            markSheetId = getScoreManager(ResponseActivity.this).getItems().get(i).get("MS_ID").toString();
                                                        }
                                                    }
                                                }

                                                // Qu_ID, Qu_Code and MS_ID are attached only outside
                                                // SwitchState "1".
                                                intent1.putExtra("Qu_ID", questionId);
                                                intent1.putExtra("Qu_Code", questionCode);

                                                intent1.putExtra("MS_ID", markSheetId);
                                                //模块切换计时按题
                                                if (getGlobalSetting(ResponseActivity.this).getSwitchState() != null && getGlobalSetting(ResponseActivity.this).getSwitchState().equals("3")) {
                                                    for (int i = 0; i < getScoreManager(ResponseActivity.this).getItems().size(); i++) {
                                                        getScoreManager(ResponseActivity.this).getItems().get(i).put("MS_ID", markSheetId);
                                                    }
                                                }
                                            }

                                            intent1.putExtra("data", getScoreManager(ResponseActivity.this).getItems());

                                            Bundle bun = new Bundle();
                                            new SimpleDateFormat("MM-dd HH:mm:ss");
                                            bun.putLong("examElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Exam_Time_Num) * 60 * 1000));
                                            bun.putLong("scoreElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Score_Time_Num) * 60 * 1000));
                                            intent1.putExtra("bundle", bun);
                                            startActivity(intent1);

                                        }
                                        // After a successful start the photos return to the
                                        // placeholder and the selection is cleared, so the next
                                        // start needs a new pick.
                                        getFrontImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                                        getBackImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                                        getFrontImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                                        getBackImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));

                                        setExamName(ResponseActivity.this, "");
                                        getQueryList(ResponseActivity.this).clear();
                                    } else {
                                        if (state != null && state.equals("-99")) {
                                            // The dialog is not cancelable, so the only way out is
                                            // the login screen. finish() removes this activity
                                            // from the back stack.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                            builder.setMessage("用户登录已过期，请重新登录");
                                            builder.setCancelable(false);
                                            builder.setTitle("错误");
                                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    Intent intent = new Intent(ResponseActivity.this, LoginActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            });
                                            builder.create().show();
                                        }
                                    }
                                } else {
                                    // A transport error only shows a toast. currentUserId is left
                                    // as it was, so the start can be tried again.
                                    Toast.makeText(getGlobalSetting(ResponseActivity.this), "请检查网络", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            } else {
                // Non-main judges in the group path send no request and launch at once.
                showWaitingState();
                // This is the same AllocateCount test as above, without the empty-selection case.
                // So AllocateCount "1" with no student selected lands in the single-student launch
                // below.
                if (globalSetting.getLoginInfo().AllocateCount != null && (globalSetting.getLoginInfo().AllocateCount == null
                        || globalSetting.getLoginInfo().AllocateCount.equals("")
                        || Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) != 1)) {
                    // The first item stands for all of them, relying on the same-question check
                    // above.
                    if (!globalSetting.getSwitchState().equals("1") && dataManager.getItems() != null && dataManager.getItems().size() != 0) {
                        questionId = dataManager.getItems().get(0).get("Qu_ID").toString();
                        markSheetId = dataManager.getItems().get(0).get("MS_ID").toString();
                        questionCode = dataManager.getItems().get(0).get("Qu_Code").toString();
                    }
                    globalSetting.setExamNo(currentUserId);
                    globalSetting.token = currentUserId;
                    Intent intent1 = new Intent(ResponseActivity.this, ScoreForGroupNewActivity.class);

                    // allocatedFlag is unboxed here, so it must be non-null. When true, the guide
                    // screen opens instead of scoring.
                    if (allocatedFlag) {
                        Intent intentX = new Intent(ResponseActivity.this, ResponseGuideActivity.class);
                        Bundle bunX = new Bundle();
                        bunX.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                        intentX.putExtra("bundle", bunX);
                        intentX.putExtra("data", dataManager.getItems());
                        startActivity(intentX);
                    } else {
                        intent1.putExtra("position", 0);
                        intent1.putExtra("data", dataManager.getItems());
                        // Question extras are attached only outside SwitchState "1".
                        if (!globalSetting.getSwitchState().equals("1")) {
                            intent1.putExtra("Qu_ID", questionId);
                            intent1.putExtra("Qu_Code", questionCode);
                        }
                        Bundle bun = new Bundle();
                        new SimpleDateFormat("MM-dd HH:mm:ss");
                        bun.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                        bun.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                        intent1.putExtra("bundle", bun);
                        startActivity(intent1);
                    }
                    frontImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    backImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    frontImage.setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                    backImage.setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                    // The selection and the pending list are cleared after every launch from this
                    // path.
                    currentUserId = "";
                    pendingList.clear();
                } else {
                    globalSetting.setExamNo(currentUserId);
                    globalSetting.token = currentUserId;
                    Intent intent1 = new Intent(ResponseActivity.this, ScoreActivity.class);
                    // In the single-student path the guide screen gets one row built from the
                    // current student's fields. ScoreActivity gets only the two times.
                    if (allocatedFlag) {
                        Intent intent2 = new Intent(ResponseActivity.this, ResponseGuideActivity.class);
                        ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
                        HashMap<String, Object> map = new HashMap<>();

                        map.put("itemKaohao", currentExamNo2);
                        map.put("itemName", currentName);
                        map.put("itemXuehao", currentStudentNo);
                        dataList.add(map);
                        intent2.putExtra("data", dataList);
                        startActivity(intent2);
                    } else {
                        Long.parseLong(globalSetting.getLoginInfo().Score_Time_Num);

                        Bundle bun = new Bundle();
                        new SimpleDateFormat("MM-dd HH:mm:ss");
                        bun.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                        bun.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                        intent1.putExtra("bundle", bun);

                        startActivity(intent1);
                    }
                    frontImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    backImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    frontImage.setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                    backImage.setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                    currentUserId = "";
                }
            }
        } else {
            Log.i("ResponseActivity", "sUID: " + currentUserId + "--firstStuId" + currentItem);
            // Selecting the student held in currentItem starts directly. Any other student goes
            // through the replace confirmation below.
            if (currentUserId.equals(currentItem)) {
                // The main judge reports the start to the server and launches only after a result
                // of "1".
                if (globalSetting.getLoginInfo().IsMain.equals("1")) {
                    loadingDialog = AnimatedMessageDialog.showLoading(this, "正在加载数据", true, false, null);
                    final SharedPreferences sharedPreferences = this.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
                    String ip = sharedPreferences.getString("ipconfig", null);
                    String url = sharedPreferences.getString("ipPrefix", "http://");
                    if (globalSetting.getLoginInfo().E_Type.equals("2")) {
                        url = url + ip + "/AppDataInterface/HandScore.aspx/SingleResponseStudentBegin";
                    } else {
                        if (globalSetting.getLoginInfo().E_Type.equals("3") || globalSetting.getLoginInfo().E_Type.equals("4")) {
                            url = url + ip + "/AppDataInterface/HandScore.aspx/MultiResponseStudentBegin";
                        }
                    }
                    new TypeToken<SocketSendModel>() {
                    }.getType();
                    if (!globalSetting.getSwitchState().equals("3")) {
                        questionId = "";
                        markSheetId = "";
                    }

                    com.koushikdutta.ion.Ion.with(getApplicationContext()).load(url)
                            .setTimeout(5000)
                            .setBodyParameter("E_ID", globalSetting.getLoginInfo().E_ID)
                            .setBodyParameter("ES_ID", globalSetting.getLoginInfo().ES_ID)
                            .setBodyParameter("Student_ID", currentUserId)
                            .setBodyParameter("Qu_ID", questionId)
                            .setBodyParameter("MS_ID", markSheetId)
                            .setBodyParameter("token", globalSetting.getLoginInfo().token)
                            .asJsonObject()
                            .setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject position) {
                                    getLoadingDialog(ResponseActivity.this).dismiss();
                                    if (e == null) {
                                        String state = position.get("result").getAsString();
                                        if (state != null && state.equals("1")) {

                                            Gson gson2 = new Gson();
                                            Map map2 = new HashMap<>();
                                            map2.put("Student_ID", getExamName(ResponseActivity.this));
                                            String sendText = "StudentBegin " + gson2.toJson(map2);
                                            Intent intent = new Intent();
                                            intent.setAction("com.upload.BroadcastReceiver");
                                            intent.putExtra("sendContent", sendText);
                                            sendBroadcast(intent);
                                            // Both are set before the rowList loops below, which
                                            // find the student's row by comparing U_ID with
                                            // globalSetting.token.
                                            getGlobalSetting(ResponseActivity.this).setExamNo(getExamName(ResponseActivity.this));
                                            getGlobalSetting(ResponseActivity.this).token = getExamName(ResponseActivity.this);
                                            if (getIsMain(ResponseActivity.this)) {
                                                Intent intent1 = new Intent(ResponseActivity.this, ResponseGuideActivity.class);
                                                ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
                                                HashMap<String, Object> map = new HashMap<>();

                                                map.put("itemKaohao", getSchool(ResponseActivity.this));
                                                map.put("itemName", getSubject(ResponseActivity.this));
                                                map.put("itemXuehao", getGrade(ResponseActivity.this));
                                                dataList.add(map);
                                                Bundle bunX = new Bundle();
                                                bunX.putLong("examElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Exam_Time_Num) * 60 * 1000));
                                                intent1.putExtra("bundle", bunX);
                                                intent1.putExtra("data", dataList);
                                                startActivity(intent1);
                                            } else {
                                                Intent intent1;
                                                // SwitchState and TimeSwitchFlag are both parsed as
                                                // integers, and a non-numeric value throws. When
                                                // both are above 1 the student goes to
                                                // OsceNowScoresPreviousNextActivity.
                                                if (Integer.valueOf(getGlobalSetting(ResponseActivity.this).getSwitchState()) > 1 && Integer.valueOf(getGlobalSetting(ResponseActivity.this).getTimeSwitchFlag()) > 1) {
                                                    // SwitchState "2" builds a per-student mark sheet
                                                    // from the row. Higher states pass the current
                                                    // question instead.
                                                    if (Integer.valueOf(getGlobalSetting(ResponseActivity.this).getSwitchState()) == 2) {
                                                        intent1 = new Intent(ResponseActivity.this, OsceNowScoresPreviousNextActivity.class);
                                                        for (HashMap map1 : getGlobalSetting(ResponseActivity.this).rowList) {
                                                            if (map1.get("U_ID").toString().equals(getGlobalSetting(ResponseActivity.this).token)) {
                                                                if (map1.get("Qu_ID") != null) {
                                                                    intent1.putExtra("Qu_ID", map1.get("Qu_ID").toString());
                                                                    intent1.putExtra("Qu_Code", map1.get("Qu_Code").toString());
                                                                }
                                                                // Builds a MarkSheet holding only the sheets named
                                                                // in the row's MS_ID, in the row's order. For
                                                                // example, "15,12" gives [15, 12], taken from the
                                                                // downloaded list. An empty downloaded list never
                                                                // enters the inner loop, so the subset stays empty
                                                                // and the launch still goes ahead.
                                                                MarkSheet markSheet1 = new MarkSheet();
                                                                markSheet1.mark_sheet_list = new ArrayList<>();
                                                                String[] doubleMarks = map1.get("MS_ID").toString().split(",");
                                                                for (int i = 0; i < doubleMarks.length; i++) {
                                                                    for (int j = 0; j < getMarkSheet(ResponseActivity.this).mark_sheet_list.size(); j++) {
                                                                        if (doubleMarks[i].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j).MS_ID)) {
                                                                            markSheet1.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j));
                                                                            break;
                                                                        }
                                                                        // A listed id that is absent from the downloaded
                                                                        // list calls updateUi. The return then leaves
                                                                        // onCompleted, so no screen is started and the exam
                                                                        // name is not cleared.
                                                                        if (j == getMarkSheet(ResponseActivity.this).mark_sheet_list.size() - 1) {
                                                                            updateUi(ResponseActivity.this);
                                                                            return;
                                                                        }
                                                                    }
                                                                }
                                                                getGlobalSetting(ResponseActivity.this).setMarkSheet(markSheet1);
                                                            }
                                                        }
                                                        Bundle bun = new Bundle();
                                                        new SimpleDateFormat("MM-dd HH:mm:ss");
                                                        bun.putLong("examElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Exam_Time_Num) * 60 * 1000));
                                                        bun.putLong("scoreElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Score_Time_Num) * 60 * 1000));
                                                        intent1.putExtra("bundle", bun);
                                                        startActivity(intent1);
                                                    } else {
                                                        intent1 = new Intent(ResponseActivity.this, OsceNowScoresPreviousNextActivity.class);
                                                        // Fields start as null, so Qu_ID and Qu_Code are
                                                        // added only when questionId was assigned at some
                                                        // point.
                                                        String qidd = questionId;
                                                        if (qidd != null) {
                                                            intent1.putExtra("Qu_ID", qidd);
                                                            intent1.putExtra("Qu_Code", questionCode);
                                                        }
                                                        // Writes the question into the student's rowList row
                                                        // so that later lookups by U_ID see it. U_ID is cast
                                                        // to String, so rowList must hold Strings under that
                                                        // key.
                                                        for (HashMap item : getGlobalSetting(ResponseActivity.this).rowList) {
                                                            if (((String) item.get("U_ID")).equals(getGlobalSetting(ResponseActivity.this).token)) {
                                                                item.put("Qu_ID", questionId);
                                                                item.put("Qu_Code", questionCode);
                                                            }
                                                        }
                                                        Bundle bun = new Bundle();
                                                        new SimpleDateFormat("MM-dd HH:mm:ss");
                                                        bun.putLong("examElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Exam_Time_Num) * 60 * 1000));
                                                        bun.putLong("scoreElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Score_Time_Num) * 60 * 1000));
                                                        intent1.putExtra("bundle", bun);
                                                        startActivity(intent1);
                                                    }

                                                } else {
                                                    intent1 = new Intent(ResponseActivity.this, ScoreActivity.class);
                                                    // With SwitchState "3" and flag "1", the main judge
                                                    // stores its question in the row and a non-main
                                                    // judge reads the question back from it.
                                                    if (getGlobalSetting(ResponseActivity.this).getSwitchState().equals("3") && getGlobalSetting(ResponseActivity.this).getTimeSwitchFlag().equals("1")) {
                                                        intent1.putExtra("Qu_ID", questionId);
                                                        for (HashMap item : getGlobalSetting(ResponseActivity.this).rowList) {
                                                            if (((String) item.get("U_ID")).equals(getGlobalSetting(ResponseActivity.this).token)) {
                                                                if (getGlobalSetting(ResponseActivity.this).getLoginInfo().IsMain.equals("1")) {
                                                                    item.put("Qu_ID", questionId);
                                                                    item.put("Qu_Code", questionCode);
                                                                }
                                                                if (!getGlobalSetting(ResponseActivity.this).getLoginInfo().IsMain.equals("1") && !getGlobalSetting(ResponseActivity.this).getSwitchState().equals("1")) {
                                                                    questionId = item.get("Qu_ID").toString();
                                                                }
                                                            }
                                                        }

                                                    } else {
                                                        if (getGlobalSetting(ResponseActivity.this).getSwitchState().equals("2") && getGlobalSetting(ResponseActivity.this).getTimeSwitchFlag().equals("1")) {
                                                            for (HashMap item : getGlobalSetting(ResponseActivity.this).rowList) {
                                                                if (((String) item.get("U_ID")).equals(getGlobalSetting(ResponseActivity.this).token)) {
                                                                    questionId = item.get("Qu_ID").toString();
                                                                }
                                                            }
                                                            intent1.putExtra("Qu_ID", questionId);
                                                        }
                                                    }
                                                    Bundle bun = new Bundle();
                                                    new SimpleDateFormat("MM-dd HH:mm:ss");
                                                    bun.putLong("examElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Exam_Time_Num) * 60 * 1000));
                                                    bun.putLong("scoreElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Score_Time_Num) * 60 * 1000));
                                                    intent1.putExtra("bundle", bun);
                                                    // Outside SwitchState "3" the mark sheet id comes
                                                    // from the first record row for this student. In "3"
                                                    // the current markSheetId is used.
                                                    if (!getGlobalSetting(ResponseActivity.this).getSwitchState().equals("3")) {
                                                        for (int i = 0; i < getRecordList(ResponseActivity.this).size(); i++) {
                                                            if (getRecordList(ResponseActivity.this).get(i).get("U_ID").toString().equals(getExamName(ResponseActivity.this))) {
                                                                getGlobalSetting(ResponseActivity.this).setMarkSheetId(getRecordList(ResponseActivity.this).get(i).get("MS_ID").toString());
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        getGlobalSetting(ResponseActivity.this).setMarkSheetId(markSheetId);
                                                    }
                                                    startActivity(intent1);
                                                }
                                                setExamName(ResponseActivity.this, "");
                                            }
                                        } else {
                                            if (state != null && state.equals("-99")) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                                builder.setMessage("用户登录已过期，请重新登录");
                                                builder.setCancelable(false);
                                                builder.setTitle("错误");
                                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        Intent intent = new Intent(ResponseActivity.this, LoginActivity.class);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                                builder.create().show();
                                            }
                                        }
                                    } else {
                                        Toast.makeText(getGlobalSetting(ResponseActivity.this), "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                } else {
                    // A non-main single start sends no server request. There is no break, so the
                    // last allStudents row with this U_ID sets the mark sheet id.
                    globalSetting.setExamNo(currentUserId);
                    globalSetting.token = currentUserId;
                    for (int k = 0; k < allStudents.size(); k++) {
                        if (allStudents.get(k).get("U_ID").toString().equals(currentUserId)) {
                            globalSetting.setMarkSheetId(allStudents.get(k).get("MS_ID").toString());
                        }
                    }
                    if (allocatedFlag) {
                        Intent intent2 = new Intent(ResponseActivity.this, ResponseGuideActivity.class);
                        ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
                        HashMap<String, Object> map = new HashMap<>();

                        map.put("itemKaohao", currentExamNo2);
                        map.put("itemName", currentName);
                        map.put("itemXuehao", currentStudentNo);
                        dataList.add(map);
                        Bundle bunX = new Bundle();
                        bunX.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                        intent2.putExtra("bundle", bunX);
                        intent2.putExtra("data", dataList);
                        startActivity(intent2);
                    } else {
                        Intent intent1;
                        // This is the same routing as in the main judge's callback. Both values
                        // above 1 open OsceNowScoresPreviousNextActivity with a per-student mark
                        // sheet.
                        if (Integer.valueOf(globalSetting.getSwitchState()) > 1 && Integer.valueOf(globalSetting.getTimeSwitchFlag()) > 1) {
                            intent1 = new Intent(ResponseActivity.this, OsceNowScoresPreviousNextActivity.class);
                            for (HashMap item : globalSetting.rowList) {
                                if (item.get("U_ID").toString().equals(globalSetting.token)) {
                                    if (item.get("Qu_ID") != null) {
                                        intent1.putExtra("Qu_ID", item.get("Qu_ID").toString());
                                        intent1.putExtra("Qu_Code", item.get("Qu_Code").toString());
                                    }
                                    // Collects the sheets named in the row's MS_ID in that order,
                                    // e.g. "15,12" gives [15, 12]. globalSetting receives the
                                    // subset only after every id was found.
                                    MarkSheet markSheet1 = new MarkSheet();
                                    markSheet1.mark_sheet_list = new ArrayList<>();
                                    String[] doubleMarks = item.get("MS_ID").toString().split(",");
                                    for (int i = 0; i < doubleMarks.length; i++) {
                                        for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                                            if (doubleMarks[i].equals(markSheet.mark_sheet_list.get(j).MS_ID)) {
                                                markSheet1.mark_sheet_list.add(markSheet.mark_sheet_list.get(j));
                                                break;
                                            }
                                            // A missing sheet here shows the error dialog, where
                                            // the callback paths call updateUi. The return also
                                            // skips the photo reset and leaves currentUserId set.
                                            if (j == markSheet.mark_sheet_list.size() - 1) {
                                                showErrorDialog();
                                                return;
                                            }
                                        }
                                    }
                                    globalSetting.setMarkSheet(markSheet1);
                                }
                            }
                        } else {
                            intent1 = new Intent(ResponseActivity.this, ScoreActivity.class);
                            if (globalSetting.getSwitchState().equals("3") && globalSetting.getTimeSwitchFlag().equals("1")) {
                                intent1.putExtra("Qu_ID", questionId);
                                for (HashMap item : globalSetting.rowList) {
                                    if (((String) item.get("U_ID")).equals(globalSetting.token)) {
                                        if (globalSetting.getLoginInfo().IsMain.equals("1")) {
                                            item.put("Qu_ID", questionId);
                                            item.put("Qu_Code", questionCode);
                                        }
                                        if (!globalSetting.getLoginInfo().IsMain.equals("1") && !globalSetting.getSwitchState().equals("1")) {
                                            questionId = item.get("Qu_ID").toString();
                                        }
                                    }
                                }
                                // Qu_ID is put again after the loop because a non-main judge may
                                // have replaced questionId from the row. This later putExtra
                                // overwrites the one above.
                                intent1.putExtra("Qu_ID", questionId);

                            } else {
                                if (globalSetting.getSwitchState().equals("2") && globalSetting.getTimeSwitchFlag().equals("1")) {
                                    for (HashMap item : globalSetting.rowList) {
                                        if (((String) item.get("U_ID")).equals(globalSetting.token)) {
                                            questionId = item.get("Qu_ID").toString();
                                        }
                                    }
                                    intent1.putExtra("Qu_ID", questionId);
                                }
                            }
                        }

                        Bundle bun = new Bundle();
                        new SimpleDateFormat("MM-dd HH:mm:ss");
                        bun.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                        bun.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                        intent1.putExtra("bundle", bun);
                        startActivity(intent1);
                    }
                    // Reached only if no missing sheet ended the method above.
                    frontImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    backImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    frontImage.setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                    backImage.setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                    currentUserId = "";
                }

            } else {
                // 所选考生不是当前考生时，确认后替换考生
                if (!globalSetting.getSwitchState().equals("3")) {
                    questionId = "";
                    markSheetId = "";
                }
                if (globalSetting.getSwitchState().equals("2")) {
                    for (HashMap item : globalSetting.rowList) {
                        if (((String) item.get("U_ID")).equals(globalSetting.token)) {
                            questionId = item.get("Qu_ID").toString();
                            markSheetId = item.get("MS_ID").toString();
                        }
                    }
                }
                // Picks the label for the confirmation. nameCheck "true" shows the name. Otherwise
                // numCheck "true" shows the student number, and any other value shows the exam
                // number followed by "号". Without "nameCheck" the label is empty. When nameCheck
                // is not "true", numCheck must exist or equals() throws.
                String name = "";
                if (preferences.contains("nameCheck")) {
                    String nameCheck = preferences.getString("nameCheck", null);
                    String numCheck = preferences.getString("numCheck", null);
                    if (nameCheck.equals("true")) {
                        if (currentName != null) {
                            name = currentName;
                        }
                    } else {
                        if (!numCheck.equals("true")) {
                            if (currentExamNo2 != null) {
                                name = currentExamNo2 + "号";
                            }
                        } else {
                            if (currentStudentNo != null) {
                                name = currentStudentNo;
                            }
                        }
                    }
                }

                AlertDialog.Builder alerDialog = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                alerDialog.setMessage("是否要开始" + name + "的考试？");
                alerDialog.setTitle("提示");
                // On "是" the main judge sends a replace request with the old and new student ids.
                // Other judges launch directly and broadcast the replacement themselves.
                alerDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getGlobalSetting(ResponseActivity.this).getLoginInfo().IsMain.equals("1")) {
                            SharedPreferences sharedPreferences = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
                            new Gson();
                            final String ip = sharedPreferences.getString("ipconfig", null);
                            String url = sharedPreferences.getString("ipPrefix", "http://");
                            if (getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("2")) {
                                url = url + ip + "/AppDataInterface/HandScore.aspx/SingleResponseStudentBeginReplace";
                            } else {
                                if (getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("3") || getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("4")) {
                                    url = url + ip + "/AppDataInterface/HandScore.aspx/MultiResponseStudentBeginReplace";
                                }
                            }
                            new TypeToken<SocketSendModel>() {
                            }.getType();

                            com.koushikdutta.ion.Ion.with(getApplicationContext()).load(url)
                                    .setTimeout(5000)
                                    .setBodyParameter("E_ID", getGlobalSetting(ResponseActivity.this).getLoginInfo().E_ID)
                                    .setBodyParameter("ES_ID", getGlobalSetting(ResponseActivity.this).getLoginInfo().ES_ID)
                                    .setBodyParameter("OldStudent_ID", getStudentName(ResponseActivity.this))
                                    .setBodyParameter("NewStudent_ID", getExamName(ResponseActivity.this))
                                    .setBodyParameter("Qu_ID", questionId)
                                    .setBodyParameter("MS_ID", markSheetId)
                                    .setBodyParameter("token", getGlobalSetting(ResponseActivity.this).getLoginInfo().token)
                                    .asJsonObject()
                                    .setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                                        @Override
                                        public void onCompleted(Exception e, JsonObject position) {
                                            // No loading dialog is shown on this path, so nothing
                                            // is dismissed here.
                                            if (e == null) {
                                                String state = position.get("result").getAsString();
                                                if (state != null && state.equals("1")) {
                                                    // This local shadows the activity's globalSetting
                                                    // field for the rest of the callback.
                                                    GlobalSetting globalSetting = (GlobalSetting) getApplication();
                                                    if (getIsMain(ResponseActivity.this)) {
                                                        Intent intent = new Intent(ResponseActivity.this, ResponseGuideActivity.class);
                                                        ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
                                                        HashMap<String, Object> map = new HashMap<>();

                                                        map.put("itemKaohao", getSchool(ResponseActivity.this));
                                                        map.put("itemName", getSubject(ResponseActivity.this));
                                                        map.put("itemXuehao", getGrade(ResponseActivity.this));
                                                        dataList.add(map);
                                                        Bundle bunX = new Bundle();
                                                        bunX.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                                                        intent.putExtra("bundle", bunX);
                                                        globalSetting.setExamNo(getExamName(ResponseActivity.this));
                                                        globalSetting.token = getExamName(ResponseActivity.this);
                                                        intent.putExtra("data", dataList);
                                                        startActivity(intent);
                                                    } else {
                                                        Intent intent;
                                                        // SwitchState "1" opens ScoreActivity with no
                                                        // question extras. Otherwise a TimeSwitchFlag above
                                                        // 1 opens OsceNowScoresPreviousNextActivity and any
                                                        // other value opens ScoreActivity. A non-numeric
                                                        // flag throws.
                                                        if (globalSetting.getSwitchState().equals("1")) {
                                                            intent = new Intent(ResponseActivity.this, ScoreActivity.class);
                                                        } else {
                                                            if (Integer.valueOf(globalSetting.getTimeSwitchFlag()) > 1) {
                                                                intent = new Intent(ResponseActivity.this, OsceNowScoresPreviousNextActivity.class);
                                                            } else {
                                                                intent = new Intent(ResponseActivity.this, ScoreActivity.class);
                                                            }

                                                            if (globalSetting.getSwitchState().equals("2")) {
                                                                // With flag "1" the question comes from the new
                                                                // student's row and the mark sheet id from the
                                                                // record list. There is no break, so the last
                                                                // matching record wins.
                                                                if (globalSetting.getTimeSwitchFlag().equals("1")) {
                                                                    for (HashMap item : globalSetting.rowList) {
                                                                        if (((String) item.get("U_ID")).equals(getExamName(ResponseActivity.this))) {
                                                                            questionId = item.get("Qu_ID").toString();
                                                                        }
                                                                    }
                                                                    intent.putExtra("Qu_ID", questionId);
                                                                    for (int i = 0; i < getRecordList(ResponseActivity.this).size(); i++) {
                                                                        if (getRecordList(ResponseActivity.this).get(i).get("U_ID").toString().equals(getExamName(ResponseActivity.this))) {
                                                                            globalSetting.setMarkSheetId(getRecordList(ResponseActivity.this).get(i).get("MS_ID").toString());
                                                                        }
                                                                    }
                                                                } else {
                                                                    // For other flags a subset mark sheet is built from
                                                                    // the row's MS_ID, as in the start path. A missing
                                                                    // id calls updateUi and returns before launching or
                                                                    // broadcasting.
                                                                    for (HashMap item : globalSetting.rowList) {
                                                                        if (item.get("U_ID").toString().equals(getExamName(ResponseActivity.this))) {
                                                                            if (item.get("Qu_ID") != null) {
                                                                                intent.putExtra("Qu_ID", item.get("Qu_ID").toString());
                                                                                intent.putExtra("Qu_Code", item.get("Qu_Code").toString());
                                                                            }
                                                                            MarkSheet markSheet1 = new MarkSheet();
                                                                            markSheet1.mark_sheet_list = new ArrayList<>();
                                                                            String[] doubleMarks = item.get("MS_ID").toString().split(",");
                                                                            for (int i = 0; i < doubleMarks.length; i++) {
                                                                                for (int j = 0; j < getMarkSheet(ResponseActivity.this).mark_sheet_list.size(); j++) {
                                                                                    if (doubleMarks[i].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j).MS_ID)) {
                                                                                        markSheet1.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j));
                                                                                        break;
                                                                                    }
                                                                                    if (j == getMarkSheet(ResponseActivity.this).mark_sheet_list.size() - 1) {
                                                                                        updateUi(ResponseActivity.this);
                                                                                        return;
                                                                                    }
                                                                                }
                                                                            }
                                                                            globalSetting.setMarkSheet(markSheet1);
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                if (globalSetting.getSwitchState().equals("3")) {
                                                                    if (globalSetting.getTimeSwitchFlag().equals("1")) {
                                                                        intent.putExtra("Qu_ID", questionId);
                                                                        for (HashMap item : globalSetting.rowList) {
                                                                            if (((String) item.get("U_ID")).equals(getExamName(ResponseActivity.this))) {
                                                                                if (globalSetting.getLoginInfo().IsMain.equals("1")) {
                                                                                    item.put("Qu_ID", questionId);
                                                                                    item.put("Qu_Code", questionCode);
                                                                                }
                                                                                if (!globalSetting.getLoginInfo().IsMain.equals("1") && !globalSetting.getSwitchState().equals("1")) {
                                                                                    questionId = item.get("Qu_ID").toString();
                                                                                    markSheetId = item.get("MS_ID").toString();
                                                                                    questionCode = item.get("Qu_Code").toString();
                                                                                }
                                                                            }
                                                                        }
                                                                        // markSheetId keeps its current value for a main
                                                                        // judge, since only non-main judges overwrite it in
                                                                        // the loop above.
                                                                        globalSetting.setMarkSheetId(markSheetId);
                                                                        intent.putExtra("Qu_ID", questionId);
                                                                        intent.putExtra("Qu_Code", questionCode);
                                                                    } else {
                                                                        for (HashMap item : globalSetting.rowList) {
                                                                            // Inside the main-judge branch the IsMain test stops
                                                                            // this loop from assigning. The row written below
                                                                            // therefore gets the current field values.
                                                                            if (((String) item.get("U_ID")).equals(getExamName(ResponseActivity.this)) && !globalSetting.getLoginInfo().IsMain.equals("1") && !globalSetting.getSwitchState().equals("1")) {
                                                                                questionId = item.get("Qu_ID").toString();
                                                                                markSheetId = item.get("MS_ID").toString();
                                                                                questionCode = item.get("Qu_Code").toString();
                                                                            }
                                                                        }
                                                                        String qidd = questionId;
                                                                        if (qidd != null) {
                                                                            intent.putExtra("Qu_ID", qidd);
                                                                            intent.putExtra("Qu_Code", questionCode);
                                                                        }
                                                                        for (HashMap item : globalSetting.rowList) {
                                                                            if (((String) item.get("U_ID")).equals(getExamName(ResponseActivity.this))) {
                                                                                item.put("Qu_ID", questionId);
                                                                                item.put("Qu_Code", questionCode);
                                                                                item.put("MS_ID", markSheetId);
                                                                                MarkSheet markSheet1 = new MarkSheet();
                                                                                markSheet1.mark_sheet_list = new ArrayList<>();
                                                                                // MS_ID is read back after being overwritten just
                                                                                // above, so the subset follows markSheetId rather
                                                                                // than the row's earlier value.
                                                                                String[] doubleMarks = item.get("MS_ID").toString().split(",");
                                                                                for (int i = 0; i < doubleMarks.length; i++) {
                                                                                    for (int j = 0; j < getMarkSheet(ResponseActivity.this).mark_sheet_list.size(); j++) {
                                                                                        if (doubleMarks[i].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j).MS_ID)) {
                                                                                            markSheet1.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j));
                                                                                            break;
                                                                                        }
                                                                                        if (j == getMarkSheet(ResponseActivity.this).mark_sheet_list.size() - 1) {
                                                                                            updateUi(ResponseActivity.this);
                                                                                            return;
                                                                                        }
                                                                                    }
                                                                                }
                                                                                globalSetting.setMarkSheet(markSheet1);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        // Minutes to milliseconds: "20" gives 20 * 60 * 1000
                                                        // = 1200000.
                                                        long millisecondBegin = (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000);
                                                        long millisecondEnd = (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000);
                                                        Bundle bun = new Bundle();
                                                        bun.putLong("examElapseTime", millisecondBegin);
                                                        bun.putLong("scoreElapseTime", millisecondEnd);
                                                        intent.putExtra("bundle", bun);
                                                        startActivity(intent);

                                                        // LinkedHashMap keeps OldStudent_ID ahead of
                                                        // NewStudent_ID in the JSON, for example
                                                        // StudentBeginReplace
                                                        // {"OldStudent_ID":"a","NewStudent_ID":"b"}.
                                                        Gson gson2 = new Gson();
                                                        Map map = new LinkedHashMap<>();
                                                        map.put("OldStudent_ID", getStudentName(ResponseActivity.this));
                                                        map.put("NewStudent_ID", getExamName(ResponseActivity.this));
                                                        String sendText = "StudentBeginReplace " + gson2.toJson(map);
                                                        Intent intent2 = new Intent();
                                                        intent2.setAction("com.upload.BroadcastReceiver");
                                                        intent2.putExtra("sendContent", sendText);
                                                        sendBroadcast(intent2);
                                                        // token is updated after the row lookups above,
                                                        // which match on getExamName rather than on token.
                                                        globalSetting.setExamNo(getExamName(ResponseActivity.this));
                                                        globalSetting.token = getExamName(ResponseActivity.this);
                                                    }
                                                    getFrontImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                                                    getBackImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                                                    getFrontImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                                                    getBackImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                                                    // Runs after both the guide and the scoring
                                                    // launches. The updateUi returns above skip it.
                                                    setExamName(ResponseActivity.this, "");

                                                } else {
                                                    if (state != null && state.equals("-99")) {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                                        builder.setMessage("用户登录已过期，请重新登录");
                                                        builder.setCancelable(false);
                                                        builder.setTitle("错误");
                                                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                Intent intent = new Intent(ResponseActivity.this, LoginActivity.class);
                                                                startActivity(intent);
                                                                finish();
                                                            }
                                                        });
                                                        builder.create().show();
                                                    }
                                                }
                                            } else {
                                                Toast.makeText(getGlobalSetting(ResponseActivity.this), "请检查网络", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        } else {
                            // Non-main judges send no replace request. The replacement is
                            // announced only through the broadcast after the launch.
                            GlobalSetting globalSetting = (GlobalSetting) getApplication();
                            if (getIsMain(ResponseActivity.this)) {
                                Intent intent = new Intent(ResponseActivity.this, ResponseGuideActivity.class);
                                ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
                                HashMap<String, Object> map = new HashMap<>();

                                map.put("itemKaohao", getSchool(ResponseActivity.this));
                                map.put("itemName", getSubject(ResponseActivity.this));
                                map.put("itemXuehao", getGrade(ResponseActivity.this));
                                dataList.add(map);
                                Bundle bun = new Bundle();
                                bun.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                                intent.putExtra("bundle", bun);
                                intent.putExtra("data", dataList);
                                startActivity(intent);
                            } else {
                                Intent intent;
                                if (globalSetting.getSwitchState().equals("1")) {
                                    intent = new Intent(ResponseActivity.this, ScoreActivity.class);
                                } else {
                                    if (Integer.valueOf(globalSetting.getTimeSwitchFlag()) > 1) {
                                        intent = new Intent(ResponseActivity.this, OsceNowScoresPreviousNextActivity.class);
                                    } else {
                                        intent = new Intent(ResponseActivity.this, ScoreActivity.class);
                                    }
                                    if (globalSetting.getSwitchState().equals("2")) {
                                        if (globalSetting.getTimeSwitchFlag().equals("1")) {
                                            for (HashMap item : globalSetting.rowList) {
                                                if (((String) item.get("U_ID")).equals(getExamName(ResponseActivity.this))) {
                                                    questionId = item.get("Qu_ID").toString();
                                                }
                                            }
                                            intent.putExtra("Qu_ID", questionId);
                                            for (int i = 0; i < getRecordList(ResponseActivity.this).size(); i++) {
                                                if (getRecordList(ResponseActivity.this).get(i).get("U_ID").toString().equals(getExamName(ResponseActivity.this))) {
                                                    globalSetting.setMarkSheetId(getRecordList(ResponseActivity.this).get(i).get("MS_ID").toString());
                                                }
                                            }
                                        } else {
                                            for (HashMap item : globalSetting.rowList) {
                                                if (item.get("U_ID").toString().equals(getExamName(ResponseActivity.this))) {
                                                    if (item.get("Qu_ID") != null) {
                                                        intent.putExtra("Qu_ID", item.get("Qu_ID").toString());
                                                        intent.putExtra("Qu_Code", item.get("Qu_Code").toString());
                                                    }
                                                    MarkSheet markSheet1 = new MarkSheet();
                                                    markSheet1.mark_sheet_list = new ArrayList<>();
                                                    String[] doubleMarks = item.get("MS_ID").toString().split(",");
                                                    for (int i = 0; i < doubleMarks.length; i++) {
                                                        for (int j = 0; j < getMarkSheet(ResponseActivity.this).mark_sheet_list.size(); j++) {
                                                            if (doubleMarks[i].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j).MS_ID)) {
                                                                markSheet1.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j));
                                                                break;
                                                            }
                                                            if (j == getMarkSheet(ResponseActivity.this).mark_sheet_list.size() - 1) {
                                                                updateUi(ResponseActivity.this);
                                                                return;
                                                            }
                                                        }
                                                    }
                                                    globalSetting.setMarkSheet(markSheet1);
                                                }
                                            }
                                        }
                                    } else {
                                        if (globalSetting.getSwitchState().equals("3")) {
                                            if (globalSetting.getTimeSwitchFlag().equals("1")) {
                                                intent.putExtra("Qu_ID", questionId);
                                                for (HashMap item : globalSetting.rowList) {
                                                    if (((String) item.get("U_ID")).equals(getExamName(ResponseActivity.this))) {
                                                        if (globalSetting.getLoginInfo().IsMain.equals("1")) {
                                                            item.put("Qu_ID", questionId);
                                                            item.put("Qu_Code", questionCode);
                                                        }
                                                        if (!globalSetting.getLoginInfo().IsMain.equals("1") && !globalSetting.getSwitchState().equals("1")) {
                                                            questionId = item.get("Qu_ID").toString();
                                                            markSheetId = item.get("MS_ID").toString();
                                                            questionCode = item.get("Qu_Code").toString();
                                                        }
                                                    }
                                                }
                                                globalSetting.setMarkSheetId(markSheetId);
                                                intent.putExtra("Qu_ID", questionId);
                                                intent.putExtra("Qu_Code", questionCode);
                                            } else {
                                                for (HashMap item : globalSetting.rowList) {
                                                    if (((String) item.get("U_ID")).equals(getExamName(ResponseActivity.this)) && !globalSetting.getLoginInfo().IsMain.equals("1") && !globalSetting.getSwitchState().equals("1")) {
                                                        questionId = item.get("Qu_ID").toString();
                                                        markSheetId = item.get("MS_ID").toString();
                                                        questionCode = item.get("Qu_Code").toString();
                                                    }
                                                }
                                                String qidd = questionId;
                                                if (qidd != null) {
                                                    intent.putExtra("Qu_ID", qidd);
                                                    intent.putExtra("Qu_Code", questionCode);
                                                }
                                                for (HashMap item : globalSetting.rowList) {
                                                    if (((String) item.get("U_ID")).equals(getExamName(ResponseActivity.this))) {
                                                        item.put("Qu_ID", questionId);
                                                        item.put("Qu_Code", questionCode);
                                                        item.put("MS_ID", markSheetId);
                                                        MarkSheet markSheet1 = new MarkSheet();
                                                        markSheet1.mark_sheet_list = new ArrayList<>();
                                                        String[] doubleMarks = item.get("MS_ID").toString().split(",");
                                                        for (int i = 0; i < doubleMarks.length; i++) {
                                                            for (int j = 0; j < getMarkSheet(ResponseActivity.this).mark_sheet_list.size(); j++) {
                                                                if (doubleMarks[i].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j).MS_ID)) {
                                                                    markSheet1.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j));
                                                                    break;
                                                                }
                                                                if (j == getMarkSheet(ResponseActivity.this).mark_sheet_list.size() - 1) {
                                                                    updateUi(ResponseActivity.this);
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                        globalSetting.setMarkSheet(markSheet1);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                long millisecondBegin = (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000);
                                long millisecondEnd = (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000);
                                Bundle bun = new Bundle();
                                bun.putLong("examElapseTime", millisecondBegin);
                                bun.putLong("scoreElapseTime", millisecondEnd);
                                intent.putExtra("bundle", bun);
                                startActivity(intent);
                                // Sent after startActivity, with the same key order as the
                                // broadcast in the server path.
                                Gson gson2 = new Gson();
                                Map map = new LinkedHashMap<>();
                                map.put("OldStudent_ID", getStudentName(ResponseActivity.this));
                                map.put("NewStudent_ID", getExamName(ResponseActivity.this));
                                String sendText = "StudentBeginReplace " + gson2.toJson(map);
                                Intent intent1 = new Intent();
                                intent1.setAction("com.upload.BroadcastReceiver");
                                intent1.putExtra("sendContent", sendText);
                                sendBroadcast(intent1);
                                globalSetting.setExamNo(getExamName(ResponseActivity.this));
                                globalSetting.token = getExamName(ResponseActivity.this);
                            }
                            getFrontImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                            getBackImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                            getFrontImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                            getBackImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                            setExamName(ResponseActivity.this, "");
                        }
                    }
                });
                // Cancelling only closes the dialog. The ids cleared before it was shown stay
                // cleared.
                alerDialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // startScoring returns once the dialog is shown. All of the replacement work runs
                // in the button handler.
                alerDialog.create().show();
            }
        }
    }
}
