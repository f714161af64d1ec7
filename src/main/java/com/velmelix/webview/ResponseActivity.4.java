package com.velmelix.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.score.UserInfoAdapter;
import app.scoring.ScoreSelectDialog;
import app.scoring.ScoreSheetDialog;
import app.scoring.ScoreTableDialog;
import com.google.gson.JsonObject;
import com.tormeza.model.MarkSheet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Student list screen for one exam station. It sends the chosen student, or a chosen question set,
 * to the guide screen or to one of the scoring screens. The target depends on allocatedFlag,
 * IsMain, the switch state and the time switch flag.
 */
public class ResponseActivity extends Activity implements StudentListAdapter.PositionListener, ScoreSheetDialog.OnSubmitListener, ScoreSelectDialog.SingleScoreListener, StudentListAdapter.StudentSelectListener, ScoreTableDialog.ScoreSubmitListener {
    public TextView timeView;
    public TextView nameView;
    public TextView numberView;
    public TextView classText2;
    public TextView examNumberText;
    public LinearLayout rootLayout;
    public LinearLayout contentLayout2;
    public LinearLayout bottomLayout2;
    public String currentExamNo2;
    public String questionCode;
    public ImageView statusIcon;
    public StudentListAdapter presenter;
    public String currentUserId;
    public String currentName;
    public String currentStudentNo;
    public LinearLayout bottomLayout4;
    public LinearLayout bottomLayout5;
    public ImageView photoImage;
    public ImageView backImage;
    public CountDownTimer countDownTimer;
    public String classTitle;
    public UserInfoAdapter dataManager;
    public GlobalSetting globalSetting;
    public ArrayList<HashMap<String, Object>> allStudents = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>> backupList = new ArrayList<HashMap<String, Object>>();
    /**
     * startCallCountdown treats 0 as "every student here is already scored" and refuses to call
     * anyone.
     */
    public int pageIndex = 0;
    public boolean autoCall = true;
    public String markSheetId;//试卷ID
    public String questionId;//题目ID
    /**
     * This is a boxed Boolean that is tested directly, so it must be set before openScoreByItem or
     * resetStartButton runs, or unboxing throws.
     */
    public Boolean allocatedFlag;
    /**
     * Full list of mark sheets. Every per-student or per-question set is picked from this list by
     * MS_ID.
     */
    public MarkSheet markSheet;
    /**
     * This is boxed and must be set before onSelectSingle, for the same unboxing reason as
     * allocatedFlag.
     */
    public Boolean cachedMarkSheet;

    /**
     * The row must hold itemName, itemXuehao, itemKaohao and U_ID, because each is read with
     * toString. Routing: allocatedFlag goes to the guide screen. A switch state and time switch
     * flag both above 1 go to OsceNowScoresPreviousNextActivity. Anything else goes to
     * ScoreActivity.
     */
    public final void openScoreByItem(HashMap<String, Object> item) {
        final String name = item.get("itemName").toString();
        final String sno = item.get("itemXuehao").toString();
        final String eno = item.get("itemKaohao").toString();
        final String uid = item.get("U_ID").toString();
        if (globalSetting.getLoginInfo().IsMain.equals("1")) {
            getSharedPreferences("user_info", Context.MODE_PRIVATE);
            // The main scorer only keeps a question picked in onSelectSingle when the switch state
            // is "3". In every other state the picked ids are cleared.
            if (!globalSetting.getSwitchState().equals("3")) {
                questionId = "";
                markSheetId = "";
            }
            // The next screen finds the student through globalSetting, so the exam number and
            // token are both set to U_ID before any launch.
            globalSetting.setExamNo(uid);
            globalSetting.token = uid;
            if (allocatedFlag) {
                Intent intent = new Intent(this, ResponseGuideActivity.class);
                ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                HashMap<String, Object> itemStudent = new HashMap<String, Object>();
                itemStudent.put("itemKaohao", eno);
                itemStudent.put("itemName", name);
                itemStudent.put("itemXuehao", sno);
                list.add(itemStudent);
                Bundle bundle = new Bundle();
                // Minutes are turned into milliseconds, e.g. Exam_Time_Num "1.5" gives 1.5 * 60 *
                // 1000 = 90000. A non-numeric value throws NumberFormatException.
                bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                intent.putExtra("bundle", bundle);
                intent.putExtra("data", list);
                intent.putExtra("justScore", "1");
                startActivity(intent);
            } else {
                // Both settings are parsed as integers, so each must be a numeric string.
                if (Integer.valueOf(globalSetting.getSwitchState()) > 1 && Integer.valueOf(globalSetting.getTimeSwitchFlag()) > 1) {
                    if (Integer.valueOf(globalSetting.getSwitchState()) == 2) {
                        Intent intent = new Intent(this, OsceNowScoresPreviousNextActivity.class);
                        // Only the row whose U_ID matches is used. Qu_ID and Qu_Code are forwarded
                        // only when Qu_ID is present, and Qu_Code is then expected to be present
                        // too.
                        for (HashMap<String, Object> stringObjectHashMap : globalSetting.rowList) {
                            if (stringObjectHashMap.get("U_ID").toString().equals(uid)) {
                                if (stringObjectHashMap.get("Qu_ID") != null) {
                                    intent.putExtra("Qu_ID", stringObjectHashMap.get("Qu_ID").toString());
                                    intent.putExtra("Qu_Code", stringObjectHashMap.get("Qu_Code").toString());

                                }
                                MarkSheet markSheets = new MarkSheet();
                                markSheets.mark_sheet_list = new ArrayList<>();
                                String sheetId = stringObjectHashMap.get("MS_ID").toString();
                                // MS_ID may hold several ids joined by commas. The subset keeps
                                // that order, e.g. "12,7" gives sheet 12 then sheet 7. The first
                                // id with no match in mark_sheet_list shows the error dialog and
                                // returns before any screen starts. If mark_sheet_list is empty,
                                // no id is checked and the subset stays empty.
                                String[] abc = sheetId.split(",");
                                for (int i = 0; i < abc.length; i++) {
                                    for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                                        if (abc[i].equals(markSheet.mark_sheet_list.get(j).MS_ID)) {
                                            markSheets.mark_sheet_list.add(markSheet.mark_sheet_list.get(j));
                                            break;
                                        } else {
                                            if (j == markSheet.mark_sheet_list.size() - 1) {
                                                showErrorDialog();
                                                return;
                                            }
                                        }
                                    }
                                }
                                globalSetting.setMarkSheet(markSheets);
                            }
                        }
                        Bundle bundle = new Bundle();
                        SimpleDateFormat sd = new SimpleDateFormat("MM-dd HH:mm:ss");
                        bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                        bundle.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                        intent.putExtra("bundle", bundle);
                        intent.putExtra("justScore", "1");
                        startActivity(intent);
                    } else {
                        // For switch states above 2, the question chosen in onSelectSingle is
                        // used. It is also written back into the student's row, so later reads of
                        // rowList see it.
                        Intent intent = new Intent(this, OsceNowScoresPreviousNextActivity.class);
                        if (questionId != null) {
                            intent.putExtra("Qu_ID", questionId);
                            intent.putExtra("Qu_Code", questionCode);
                        }
                        for (HashMap<String, Object> stringObjectHashMap : globalSetting.rowList) {
                            // The cast needs U_ID stored as a String here, or it throws
                            // ClassCastException.
                            if (((String) stringObjectHashMap.get("U_ID")).equals(uid)) {
                                stringObjectHashMap.put("Qu_ID", questionId);
                                stringObjectHashMap.put("Qu_Code", questionCode);
                            }
                        }
                        Bundle bundle = new Bundle();
                        bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                        bundle.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                        intent.putExtra("bundle", bundle);
                        intent.putExtra("justScore", "1");
                        startActivity(intent);
                    }

                } else {
                    Intent intent = new Intent(this, ScoreActivity.class);
                    // State "3" with flag "1": the main scorer records the chosen question in the
                    // student's row.
                    if (globalSetting.getSwitchState().equals("3") && globalSetting.getTimeSwitchFlag().equals("1")) {
                        intent.putExtra("Qu_ID", questionId);
                        for (HashMap<String, Object> stringObjectHashMap : globalSetting.rowList) {
                            if (((String) stringObjectHashMap.get("U_ID")).equals(uid)) {
                                if (globalSetting.getLoginInfo().IsMain.equals("1")) {
                                    stringObjectHashMap.put("Qu_ID", questionId);
                                    stringObjectHashMap.put("Qu_Code", questionCode);
                                }
                                if (!globalSetting.getLoginInfo().IsMain.equals("1") && !globalSetting.getSwitchState().equals("1")) {
                                    questionId = stringObjectHashMap.get("Qu_ID").toString();
                                }
                            }
                        }
                    } else {
                        // State "2" with flag "1": the question comes from the student's row
                        // instead. If several rows match, the last one wins, and Qu_ID must be
                        // present.
                        if (globalSetting.getSwitchState().equals("2") && globalSetting.getTimeSwitchFlag().equals("1")) {
                            for (HashMap<String, Object> stringObjectHashMap : globalSetting.rowList) {
                                if (((String) stringObjectHashMap.get("U_ID")).equals(uid)) {
                                    questionId = stringObjectHashMap.get("Qu_ID").toString();
                                }
                            }
                            intent.putExtra("Qu_ID", questionId);
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                    bundle.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                    intent.putExtra("bundle", bundle);
                    // globalSetting's user name carries a mark sheet id. It is the student's MS_ID
                    // from the first matching row, except in state "3", where the id chosen in
                    // onSelectSingle is used.
                    if (!globalSetting.getSwitchState().equals("3")) {
                        for (int i = 0; i < allStudents.size(); i++) {
                            if (allStudents.get(i).get("U_ID").toString().equals(uid)) {
                                globalSetting.setUserName(allStudents.get(i).get("MS_ID").toString());
                                break;
                            }
                        }
                    } else {
                        globalSetting.setUserName(markSheetId);
                    }
                    intent.putExtra("justScore", "1");
                    startActivity(intent);
                }
                // The selection is cleared after launching, so another student must be picked
                // before the next action.
                currentUserId = "";
            }
        } else {
            // The non-main scorer does not clear questionId or markSheetId. The user name takes
            // the MS_ID of the last matching student, since the loop has no break.
            globalSetting.setExamNo(uid);
            globalSetting.token = uid;
            for (int i = 0; i < allStudents.size(); i++) {
                if (allStudents.get(i).get("U_ID").toString().equals(uid)) {
                    globalSetting.setUserName(allStudents.get(i).get("MS_ID").toString());
                }
            }
            if (allocatedFlag) {
                Intent intent = new Intent(this, ResponseGuideActivity.class);
                ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                HashMap<String, Object> itemStudent = new HashMap<String, Object>();
                itemStudent.put("itemKaohao", eno);
                itemStudent.put("itemName", name);
                itemStudent.put("itemXuehao", sno);
                list.add(itemStudent);
                Bundle bundle = new Bundle();
                bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                intent.putExtra("bundle", bundle);
                intent.putExtra("data", list);
                intent.putExtra("justScore", "1");
                startActivity(intent);
            } else {
                // Same mark sheet subset rules as the main scorer's branch: a missing id shows the
                // error dialog and stops.
                if (Integer.valueOf(globalSetting.getSwitchState()) > 1 && Integer.valueOf(globalSetting.getTimeSwitchFlag()) > 1) {
                    Intent intent = new Intent(this, OsceNowScoresPreviousNextActivity.class);
                    for (HashMap<String, Object> stringObjectHashMap : globalSetting.rowList) {
                        if (stringObjectHashMap.get("U_ID").toString().equals(uid)) {
                            if (stringObjectHashMap.get("Qu_ID") != null) {
                                intent.putExtra("Qu_ID", stringObjectHashMap.get("Qu_ID").toString());
                                intent.putExtra("Qu_Code", stringObjectHashMap.get("Qu_Code").toString());

                            }
                            MarkSheet markSheets = new MarkSheet();
                            markSheets.mark_sheet_list = new ArrayList<>();
                            String sheetId = stringObjectHashMap.get("MS_ID").toString();
                            String[] abc = sheetId.split(",");
                            for (int i = 0; i < abc.length; i++) {
                                for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                                    if (abc[i].equals(markSheet.mark_sheet_list.get(j).MS_ID)) {
                                        markSheets.mark_sheet_list.add(markSheet.mark_sheet_list.get(j));
                                        break;
                                    } else {
                                        if (j == markSheet.mark_sheet_list.size() - 1) {
                                            showErrorDialog();
                                            return;
                                        }
                                    }
                                }
                            }
                            globalSetting.setMarkSheet(markSheets);
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                    bundle.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("justScore", "1");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ScoreActivity.class);
                    if (globalSetting.getSwitchState().equals("3") && globalSetting.getTimeSwitchFlag().equals("1")) {
                        intent.putExtra("Qu_ID", questionId);
                        for (HashMap<String, Object> stringObjectHashMap : globalSetting.rowList) {
                            if (((String) stringObjectHashMap.get("U_ID")).equals(uid)) {
                                if (globalSetting.getLoginInfo().IsMain.equals("1")) {
                                    stringObjectHashMap.put("Qu_ID", questionId);
                                    stringObjectHashMap.put("Qu_Code", questionCode);
                                }
                                if (!globalSetting.getLoginInfo().IsMain.equals("1") && !globalSetting.getSwitchState().equals("1")) {
                                    questionId = stringObjectHashMap.get("Qu_ID").toString();
                                }
                            }
                        }
                        // This put runs after the loop, so it replaces the earlier Qu_ID with any
                        // value read from the row.
                        intent.putExtra("Qu_ID", questionId);
                    } else {
                        if (globalSetting.getSwitchState().equals("2") && globalSetting.getTimeSwitchFlag().equals("1")) {
                            for (HashMap<String, Object> stringObjectHashMap : globalSetting.rowList) {
                                if (((String) stringObjectHashMap.get("U_ID")).equals(uid)) {
                                    questionId = stringObjectHashMap.get("Qu_ID").toString();
                                }
                            }
                            intent.putExtra("Qu_ID", questionId);
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                    bundle.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("justScore", "1");
                    startActivity(intent);
                }
            }
            // The photo views are reset to the default image only on this non-main path.
            backImage.setScaleType(ImageView.ScaleType.FIT_XY);
            photoImage.setScaleType(ImageView.ScaleType.FIT_XY);
            backImage.setImageDrawable(getResources().getDrawable(2131165669));
            photoImage.setImageDrawable(getResources().getDrawable(2131165669));
            currentUserId = "";
        }
    }

    /**
     * A non-main scorer on an allocated exam gets the start button layout hidden. A null IsMain
     * leaves it visible. The label, colour and icons are then reset either way.
     */
    public final void resetStartButton() {
        if (allocatedFlag) {
            if (globalSetting.getLoginInfo().IsMain != null && !globalSetting.getLoginInfo().IsMain.equals("1")) {
                bottomLayout5.setVisibility(View.GONE);
            }
        }
        examNumberText.setText("开始考试");
        examNumberText.setTextColor(getResources().getColor(2131034482));
        statusIcon.setBackgroundResource(2131165325);
        bottomLayout5.setBackgroundResource(2131165632);
    }

    public final void startCallCountdown() {
        for (int i = 0; i < presenter.getItems().size(); i++) {
            // SE_Status "4" blocks the call until the student is marked as arrived. The value must
            // be stored as a String for equals to match.
            if (presenter.getItems().get(i).get("U_ID").toString().equals(currentUserId) && presenter.getItems().get(i).get("SE_Status").equals("4")) {
                Toast.makeText(globalSetting, "请将考生设置为已到", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (pageIndex == 0) {
            Toast.makeText(this, "当前考试所有考生已评分完毕", Toast.LENGTH_SHORT).show();
        } else {
            bottomLayout4.setClickable(false);
            // 10-second countdown that ticks every 10 ms. The label shows whole seconds, e.g. 9990
            // ms left shows "9秒". On finish the label is restored and the name layout becomes
            // clickable again.
            countDownTimer = new CountDownTimer(10000, 10) {
                @Override
                public void onTick(long millisUntilFinished) {
                    ResponseActivity.getNameLayout(ResponseActivity.this).setBackgroundResource(2131165353);
                    ResponseActivity.getNameLabel(ResponseActivity.this).setText(millisUntilFinished / 1000 + "秒");

                }

                @Override
                public void onFinish() {
                    ResponseActivity.getNameLayout(ResponseActivity.this).setBackgroundResource(2131165353);
                    ResponseActivity.getNameLabel(ResponseActivity.this).setText("呼叫考生");
                    ResponseActivity.getNameLayout(ResponseActivity.this).setClickable(true);

                }
            };
            countDownTimer.start();
            // The call request goes out right after the countdown starts. The countdown does not
            // wait for the response.
            sendCallWrite();
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // Caches the selected row's fields, so the row must hold U_ID, itemName, itemKaohao,
        // itemXuehao and SE_Status. SE_Status is kept in classTitle.
        currentUserId = presenter.getItems().get(position).get("U_ID").toString();
        currentName = presenter.getItems().get(position).get("itemName").toString();
        currentExamNo2 = presenter.getItems().get(position).get("itemKaohao").toString();
        currentStudentNo = presenter.getItems().get(position).get("itemXuehao").toString();
        classTitle = presenter.getItems().get(position).get("SE_Status").toString();
        loadPhotoFromUserPhoto();
        loadStudentPhoto();
        showStudentInfo(
                presenter.getItems().get(position).get("itemName").toString(),
                presenter.getItems().get(position).get("itemXuehao").toString(),
                presenter.getItems().get(position).get("itemKaohao").toString());
    }

    public final void sendCallWrite() {
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // No request is sent until a server address has been saved under "ipconfig".
        if (sharedPreferences.contains("ipconfig")) {

            String ipconfig = sharedPreferences.getString("ipconfig", null);
            String ipPrefix = sharedPreferences.getString("ipPrefix", "http://");
            String path = "/AppDataInterface/ExamInfoShow.aspx/CallWrite";
            String url = ipPrefix + ipconfig + path;
            com.koushikdutta.ion.builder.Builders.Any.U builder =
                    (com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(getApplicationContext()).load(url))
                            .setTimeout(5 * 1000)
                            .setBodyParameter("E_ID", globalSetting.getLoginInfo().E_ID)
                            .setBodyParameter("ES_ID", globalSetting.getLoginInfo().ES_ID)
                            .setBodyParameter("UnitCode", sharedPreferences.getString("companyName", "osve"));
            builder.asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    if (e != null) {
                        Toast.makeText(ResponseActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String str = result.get("result").getAsString();
                    // A result of "1" means the call was accepted and nothing is shown. Otherwise
                    // the server's msg text is shown.
                    if (str != null && str.equals("1")) {
                        return;
                    } else {
                        if (result.get("result") != null) {
                            Toast.makeText(ResponseActivity.this, result.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ResponseActivity.this, "呼叫失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            return;
        }
    }

    /**
     * 选择的哪道题
     */
    @Override
    public void onSelectSingle(String qu_code) {
        // qu_code holds one index, or several comma-separated indices, into the pending question
        // list. All three ids are cleared first, so they are rebuilt from scratch on each
        // selection.
        markSheetId = "";
        questionCode = "";
        questionId = "";
        // Ids are joined with commas in qu_code order, e.g. "0,2" gives MS_ID of item 0, a comma,
        // then MS_ID of item 2. An index past the list end matches no j and is skipped here.
        if (qu_code.contains(",")) {//评多题
            String[] test = qu_code.split(",");
            for (int i = 0; i < test.length; i++) {
                for (int j = 0; j < globalSetting.getPendingQuestionList().size(); j++) {
                    // The Integer is unboxed when compared with int j, so this compares values.
                    if (Integer.valueOf(qu_code.split(",")[i]) == j) {
                        if (markSheetId.equals("")) {
                            markSheetId = globalSetting.getPendingQuestionList().get(j).MS_ID;
                        } else {
                            markSheetId += "," + globalSetting.getPendingQuestionList().get(j).MS_ID;
                        }
                        if (questionCode.equals("")) {
                            questionCode = globalSetting.getPendingQuestionList().get(j).Qu_Code;
                        } else {
                            questionCode += "," + globalSetting.getPendingQuestionList().get(j).Qu_Code;
                        }
                        if (questionId.equals("")) {
                            questionId = globalSetting.getPendingQuestionList().get(j).Qu_ID;
                        } else {
                            questionId += "," + globalSetting.getPendingQuestionList().get(j).Qu_ID;
                        }
                    }
                }
            }
        } else {//评一道题
            // A single index must be within the list, or get throws IndexOutOfBoundsException.
            questionId = globalSetting.getPendingQuestionList().get(Integer.parseInt(qu_code)).Qu_ID;
            questionCode = globalSetting.getPendingQuestionList().get(Integer.parseInt(qu_code)).Qu_Code;
            markSheetId = globalSetting.getPendingQuestionList().get(Integer.parseInt(qu_code)).MS_ID;
        }
        // With time switch flag 1, markSheetId must equal the MS_ID of some entry in
        // mark_sheet_list. If none matches, the error dialog is shown and nothing launches.
        if (Integer.valueOf(globalSetting.getTimeSwitchFlag()) == 1) {
            for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                if (markSheet.mark_sheet_list.get(j).MS_ID.equals(markSheetId)) {
                    break;
                } else {
                    if (j == markSheet.mark_sheet_list.size() - 1) {
                        if (!markSheet.mark_sheet_list.get(j).MS_ID.equals(markSheetId)) {
                            showErrorDialog();
                            return;
                        }
                    }
                }
            }
        } else {
            // For any other flag, the chosen sheets are collected in selection order and stored. A
            // missing id aborts, as in openScoreByItem.
            MarkSheet markSheets = new MarkSheet();
            markSheets.mark_sheet_list = new ArrayList<>();
            String[] abc = markSheetId.split(",");
            for (int i = 0; i < abc.length; i++) {
                for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                    if (abc[i].equals(markSheet.mark_sheet_list.get(j).MS_ID)) {
                        markSheets.mark_sheet_list.add(markSheet.mark_sheet_list.get(j));
                        break;
                    } else {
                        if (j == markSheet.mark_sheet_list.size() - 1) {
                            showErrorDialog();
                            return;
                        }
                    }
                }
            }
            globalSetting.setMarkSheet(markSheets);
        }
        // A cached mark sheet launches scoring at once for a placeholder student with userID "-1".
        // Otherwise startScoring takes over.
        if (cachedMarkSheet) {
            if (globalSetting.getTimeSwitchFlag().equals("1")) {
                // AllocateCount "1" scores one placeholder in ScoreActivity. Any other count goes
                // to the group screen.
                if (globalSetting.getLoginInfo().AllocateCount.equals("1")) {//需要直接跳转到评分页面
                    Intent intent = new Intent(this, ScoreActivity.class);
                    intent.putExtra("Qu_ID", questionId);//要评的试卷套卷ID
                    intent.putExtra("Qu_Code", questionCode);
                    intent.putExtra("userName", "张三");
                    intent.putExtra("userNumber", "zhangsan");
                    intent.putExtra("userID", "-1");
                    Bundle bundle = new Bundle();
                    bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                    bundle.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                    intent.putExtra("bundle", bundle);
                    globalSetting.setUserName(markSheetId);//设置的是MarkSheetID
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ScoreForGroupNewActivity.class);
                    intent.putExtra("position", 0);
                    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                    // One placeholder row is built per allocated slot, with U_ID -1, -2, and so
                    // on. For example, AllocateCount "3" gives -1, -2, -3. Qu_ID and Qu_Code are
                    // added only on the first pass, so a count of 0 sends none.
                    for (int i = 0; i < Integer.valueOf(globalSetting.getLoginInfo().AllocateCount); i++) {
                        if (i == 0) {
                            intent.putExtra("Qu_ID", questionId);//要评的试卷套卷ID
                            intent.putExtra("Qu_Code", questionCode);
                        }
                        HashMap<String, Object> item = new HashMap<String, Object>();
                        item.put("itemName", "张三" + (i + 1));
                        item.put("itemXuehao", "zhangsan" + (i + 1));
                        item.put("MS_ID", markSheetId);//要评的考生评分单ID（试卷ID）
                        item.put("U_ID", -(i + 1));//要评的考生账号ID
                        item.put("itemZhuangtai", "未考");
                        list.add(item);
                    }
                    intent.putExtra("userID", "-1");
                    intent.putExtra("data", list);
                    Bundle bundle = new Bundle();
                    bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                    bundle.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            } else {
                //找到这道题设置MarkSheet　集合
                MarkSheet markSheets = new MarkSheet();
                // Same subset rules as above, applied before opening
                // OsceNowScoresPreviousNextActivity.
                markSheets.mark_sheet_list = new ArrayList<>();
                String[] abc = markSheetId.split(",");
                for (int i = 0; i < abc.length; i++) {
                    for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                        if (abc[i].equals(markSheet.mark_sheet_list.get(j).MS_ID)) {
                            markSheets.mark_sheet_list.add(markSheet.mark_sheet_list.get(j));
                            break;
                        } else {
                            if (j == markSheet.mark_sheet_list.size() - 1) {
                                showErrorDialog();
                                return;
                            }
                        }
                    }
                }
                globalSetting.setMarkSheet(markSheets);
                Intent intent = new Intent(this, OsceNowScoresPreviousNextActivity.class);
                Bundle bundle = new Bundle();
                SimpleDateFormat sd = new SimpleDateFormat("MM-dd HH:mm:ss");
                bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                bundle.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                intent.putExtra("bundle", bundle);
                intent.putExtra("Qu_ID", questionId);//要评的试卷套卷ID
                intent.putExtra("userName", "张三");
                intent.putExtra("userNumber", "zhangsan");
                intent.putExtra("userID", "-1");
                intent.putExtra("Qu_Code", questionCode);
                startActivity(intent);
            }
        } else {
            startScoring();
        }
    }

    /**
     * Returns true when any item's Qu_Code differs from the first item's. An empty list returns
     * false. Every item must hold Qu_Code.
     */
    public final boolean hasMixedQuestionCodes() {
        boolean anotherInt = false;
        for (int i = 0; i < dataManager.getItems().size(); i++) {
            String s = dataManager.getItems().get(0).get("Qu_Code").toString();
            if (!dataManager.getItems().get(i).get("Qu_Code").toString().equals(s)) {
                anotherInt = true;
            }
        }
        return anotherInt;
    }
}
