package com.velmelix.webview;


import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.score.UserInfoAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.StudentInfo;
import app.scoring.AppUtils;
import app.scoring.ScoreSelectDialog;
import app.scoring.ScoreSheetDialog;
import app.scoring.ScoreTableDialog;
import app.scoring.ViewUtils;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;


public class ResponseActivity extends Activity implements
        StudentListAdapter.StudentSelectListener, ScoreSheetDialog.OnSubmitListener,
        ScoreSelectDialog.SingleScoreListener, StudentListAdapter.PositionListener,
        ScoreTableDialog.ScoreSubmitListener {

    public Boolean allocatedFlag;
    public Boolean finishedFlag;
    public final String[] statusLabels = new String[]{"未定义", "缺考", "已考", "未考"};
    public ArrayList<HashMap<String, Object>> allStudents = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> answeredStudents = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> backupList = new ArrayList<>();
    public SharedPreferences preferences;
    public GlobalSetting globalSetting;
    public MyBroadcastReceiver broadcastReceiver;
    public StudentListAdapter presenter;
    public String currentName;
    public String currentExamNo;
    public String currentStudentNo;
    public String currentUserId;
    public String imagePath;
    public String currentExamNo2;
    public LinearLayout headerLayout;
    public LinearLayout bottomLayout;
    public String currentStatus;
    public Handler uiHandler;
    public TextView hintTextE;
    public TextView countText2;
    public TextView hintText;
    public TextView hintTextD;
    public TextView countText;
    public TextView classText;
    public LinearLayout bottomPanel;
    public int pageIndex = 0;
    public ArrayList<HashMap<String, Object>> pendingList = new ArrayList<>();
    public String currentItem;
    public String markSheetId;
    public LinearLayout contentLayout;
    public String questionCode;
    public Timer pollTimer;
    public LoginInfoType loginInfo;
    public String currentIsVirtual;
    public LinearLayout footerLayout;
    public Bitmap photoBitmap;
    public TextView infoText;
    public TextView detailText;
    public TextView tipText;
    public TextView noteText;
    public TextView summaryText;
    public TextView labelText;
    public UserInfoAdapter userInfoAdapter;
    public LinearLayout studentLayout;
    public LinearLayout topLayout;
    public LinearLayout buttonLayout;


    /**
     * Picks n distinct indices that are not already in nums and returns those elements; nums is
     * also an output, since each picked index is appended to it. Example: a list of 5, nums = [0]
     * and n = 2 may give indices 3 and 1, leaving nums = [0, 3, 1].
     */
    public List pickRandomItems(@NonNull List list, List<Integer> nums, int n) {
        //先判断数量是否足够
        if (list.size() < n) {
            // Returns the same list object, not a copy, when it holds fewer than n elements.
            return list;
        }
        Random rand = new Random();
        List newList = new ArrayList();
        for (int i = 0; i < n; i++) {
            int index = rand.nextInt(list.size());
            if (!nums.contains(index)) {
                nums.add(index);
                newList.add(list.get(index));
                if (newList.size() == n) {
                    return newList;
                }
            } else {
                // A repeated index does not count; the same slot is retried with a new random
                // index.
                i--;
            }
        }
        return newList;
    }

    /**
     * Runs on the Timer's own thread, not the UI thread, each time the poll timer fires.
     */
    public class RefreshTask extends TimerTask {
        public RefreshTask() {
        }

        @Override
        public void run() {
            resetViews(ResponseActivity.this);
        }
    }

    /**
     * Does nothing until a server address is saved under "ipconfig"; a network error only shows a
     * toast, and a reply is only logged.
     */
    public final void sendHeartbeat() {
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        if (!sharedPreferences.contains("ipconfig")) {
            return;
        }
        if (loginInfo == null) {
            // loginInfo is taken from the application object the first time it is needed.
            loginInfo = globalSetting.loginInfo;
        }
        String ipconfig = sharedPreferences.getString("ipconfig", null);
        String ipPrefix = sharedPreferences.getString("ipPrefix", "http://");
        String url = ipPrefix + ipconfig + "/AppDataInterface/HandScore.aspx/ResponseHeartbeat";
        com.koushikdutta.ion.Ion.with(this)
                .load(url)
                .setBodyParameter("ES_ID", loginInfo.ES_ID)
                .setBodyParameter("token", globalSetting.getLoginInfo().token)
                .asJsonObject()
                .setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject o) {
                        if (e != null) {
                            Toast.makeText(ResponseActivity.getGlobalSetting(ResponseActivity.this),
                                    "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (o != null) {
                            Log.i("Heartbeat", o + "");
                        }
                    }
                });
    }


    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        String[] split;
        // Request 110 returns a scanned code: result -1 (RESULT_OK) carries it in "SCAN_RESULT",
        // result 300 carries it in "result".
        if (i == 110) {
            String str2 = null;
            if (i2 == -1) {
                String stringExtra = intent.getStringExtra("SCAN_RESULT");
                // Codes without "^^" go through AppUtils.splitEncodedParts instead of being split
                // on the literal separator.
                if (!stringExtra.contains("^^")) {
                    split = AppUtils.splitEncodedParts(stringExtra);
                } else {
                    split = stringExtra.split("\\^\\^");
                }
                // A valid code has exactly four fields with "6" in the last; only then is the
                // first field used to bind the student.
                if (split.length == 4) {
                    if (split[3].equals("6")) {
                        str2 = split[0];
                        String str3 = split[2];
                        String str4 = split[1];
                    } else {
                        Toast.makeText(ResponseActivity.this.getApplicationContext(), "当前用户角色不是考生", 1).show();
                    }
                } else {
                    Toast.makeText(ResponseActivity.this.getApplicationContext(), "此二维码无效", 1).show();
                }
            } else if (i2 == 300) {
                String stringExtra2 = intent.getStringExtra("result");
                if (!stringExtra2.contains("^^")) {
                    split = AppUtils.splitEncodedParts(stringExtra2);
                } else {
                    split = stringExtra2.split("\\^\\^");
                }
                if (split.length == 4) {
                    if (split[3].equals("6")) {
                        str2 = split[0];
                        String str5 = split[2];
                        String str6 = split[1];
                    } else {
                        Toast.makeText(ResponseActivity.this.getApplicationContext(), "当前用户角色不是考生", 1).show();
                    }
                } else {
                    Toast.makeText(ResponseActivity.this.getApplicationContext(), "此二维码无效", 1).show();
                }
            }
            if (str2 != null) {
                bindStudent(str2);
            }
        }
    }

    /**
     * The endpoint depends on E_Type: "2" uses the single-response URL, "3" and "4" the
     * multi-response URL. The request has a 5000 ms timeout, and network errors are ignored
     * silently.
     */
    public final void notifyStudentFinished(String studentId) {
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        String string = sharedPreferences.getString("ipconfig", null);
        String str = sharedPreferences.getString("ipPrefix", "http://");
        if (globalSetting.getLoginInfo().E_Type.equals("2")) {
            str = str + string + "/AppDataInterface/HandScore.aspx/SingleResponseStudentFinish";
        } else if (globalSetting.getLoginInfo().E_Type.equals("3") ||
                globalSetting.getLoginInfo().E_Type.equals("4")) {
            str = str + string + "/AppDataInterface/HandScore.aspx/MultiResponseStudentFinish";
        }
        com.koushikdutta.ion.builder.Builders.Any.M singleResponseStudentFinishRequest = (com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(getApplicationContext()).load(str)).setTimeout(5000)
                .setMultipartParameter("E_ID", globalSetting.getLoginInfo().E_ID))
                .setMultipartParameter("ES_ID", globalSetting.getLoginInfo().ES_ID)
                .setMultipartParameter("Student_ID", studentId);
        singleResponseStudentFinishRequest.setMultipartParameter("token", globalSetting.getLoginInfo().token);
        singleResponseStudentFinishRequest.asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
            public void onCompleted(Exception e, JsonObject asyncHttpResponse) {
                if (e != null) {
                    return;
                }
                // JsonElement.toString() gives the JSON form, so only a numeric -99 matches; a
                // string value "-99" prints with its quotes and does not match.
                if (asyncHttpResponse != null && asyncHttpResponse.get("result") != null && asyncHttpResponse.get("result").toString().equals("-99")) {
                    AlertDialog.Builder localBuilder1 = new AlertDialog.Builder(ResponseActivity.this, 3);
                    localBuilder1.setMessage("用户登录已过期，请重新登录");
                    localBuilder1.setCancelable(false);
                    localBuilder1.setTitle("错误");
                    // The dialog cannot be cancelled, so its only way out leads to LoginActivity
                    // and finishes this activity.
                    localBuilder1.setPositiveButton(
                            "确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent localIntent1 = new Intent(ResponseActivity.this, LoginActivity.class);
                                    ResponseActivity.this.startActivity(localIntent1);
                                    ResponseActivity.this.finish();
                                }
                            }
                    );
                    AlertDialog localAlertDialog1 = localBuilder1.create();
                    localAlertDialog1.show();
                }
            }

        });
    }

    /**
     * With filterType 1 this keeps: for E_Type "2", students with SE_Status "3" or a non-empty
     * score; for other types without allocation, students labelled "已考" or "未上传"; with allocation,
     * students with SE_Status "3".
     */
    public final ArrayList<HashMap<String, Object>> filterStudentsByStatus(int filterType) {
        if (filterType != 1) {
            // backupList becomes the same list object as allStudents, not a copy.
            backupList = allStudents;
        } else {
            backupList.clear();
            for (int i = 0; i < allStudents.size(); i++) {
                HashMap<String, Object> item = allStudents.get(i);
                String status = (String) item.get("itemZhuangtai");
                String status2 = (String) item.get("SE_Status");
                String score = (String) item.get("itemFenshu");
                if (((GlobalSetting) getApplication()).getLoginInfo().E_Type.equals("2")) {
                    if (status2.equals("3")) {
                        backupList.add(item);
                        // countText2 shows answeredStudents.size() over allStudents.size(), and
                        // every branch below sets it the same way.
                        countText2.setText("(" + String.valueOf(answeredStudents.size()) + "/" + allStudents.size() + ")");
                    } else if (!score.equals("")) {
                        backupList.add(item);
                        countText2.setText("(" + String.valueOf(answeredStudents.size()) + "/" + allStudents.size() + ")");
                    }
                } else if (!allocatedFlag) {
                    // This compares references, not text: it matches only when the map holds the
                    // same String instance as statusLabels[2] or the "未上传" literal.
                    if (status != statusLabels[2] && status != "未上传") {
                        countText2.setText("(" + String.valueOf(answeredStudents.size()) + "/" + allStudents.size() + ")");
                    } else {
                        backupList.add(item);
                        countText2.setText("(" + String.valueOf(answeredStudents.size()) + "/" + allStudents.size() + ")");
                    }
                } else {
                    if (status2.equals("3")) {
                        backupList.add(item);
                        countText2.setText("(" + String.valueOf(answeredStudents.size()) + "/" + allStudents.size() + ")");
                    } else {
                        countText2.setText("(" + String.valueOf(answeredStudents.size()) + "/" + allStudents.size() + ")");
                    }
                }
                String qItem = (String) item.get("itemName");
            }
        }
        return backupList;
    }

    public final void loadStudentList() {
        GlobalSetting globalSetting = (GlobalSetting) getApplication();
        if (globalSetting.rowList != null) {
            allStudents.addAll(globalSetting.rowList);
            // answeredStudents becomes the backupList object itself, so both fields refer to one
            // list.
            answeredStudents = filterStudentsByStatus(1);
            presenter.updateItems(globalSetting.rowList);
            // AllocateCount missing or equal to 1 means one student at a time; values above 1 are
            // passed to allocateStudents(0) further down.
            if (globalSetting.getLoginInfo().AllocateCount == null || (globalSetting.getLoginInfo().AllocateCount != null
                    && !globalSetting.getLoginInfo().AllocateCount.equals("")
                    && Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) == 1)) {
                // Saves as exam number the U_ID of the student just before the first SE_Status "2"
                // entry. The scan stops without saving if the first entry is "0" or "1", or at any
                // "0". Example: statuses "3", "3", "2" store the U_ID at index 1.
                for (int i = 0; i < presenter.getItems().size(); i++) {
                    if ((((HashMap) presenter.getItems().get(i)).get("SE_Status").equals("0")
                            || ((HashMap) presenter.getItems().get(i)).get("SE_Status").equals("1")) && i == 0) {
                        break;
                    }
                    if (((HashMap) presenter.getItems().get(i)).get("SE_Status").equals("2")) {
                        if (i != 0) {
                            globalSetting.setExamNo(((HashMap) presenter.getItems().get(i - 1)).get("U_ID").
                                    toString());
                            Log.i("ResponseActivity", "getStudentInfo: " + ((HashMap) presenter.getItems().get(i - 1)).get("itemName").
                                    toString());
                            break;
                        }
                    } else if (((HashMap) presenter.getItems().get(i)).get("SE_Status").equals("0")) {
                        if (i != 0)
                            Log.i("ResponseActivity", "getStudentInfo: " + ((HashMap) presenter.getItems().get(i - 1)).get("itemName").
                                    toString());
                        break;
                    }
                }
            }
            if (answeredStudents != null) {
                countText2.setText("(" + String.valueOf(answeredStudents.size()) + "/" + allStudents.size() + ")");
            }
            if (globalSetting.getLoginInfo().AllocateCount == null || (globalSetting.getLoginInfo().AllocateCount != null
                    && !globalSetting.getLoginInfo().AllocateCount.equals("")
                    && Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) == 1)) {
                // pageIndex is not reset here, so it grows across calls. Without allocation it
                // counts entries with SE_Status "0" or "1" or labelled "未考"; with allocation it
                // counts only "0" entries, up to and including the first "0".
                for (int i = 0; i < allStudents.size(); i++) {
                    if (!allocatedFlag && (allStudents.get(i).get("SE_Status").equals("0")
                            || allStudents.get(i).get("SE_Status").equals("1")
                            || allStudents.get(i).get("itemZhuangtai").equals("未考"))) {
                        pageIndex++;
                    } else if (allocatedFlag && allStudents.get(i).get("SE_Status").equals("0")) {
                        pageIndex++;
                    }
                    // The first student with SE_Status "0" becomes the current one; if there is
                    // none, the last student's details are shown instead.
                    if (allStudents.get(i).get("SE_Status").equals("0")) {
                        currentName = (String) allStudents.get(i).get("itemName");
                        currentExamNo2 = (String) allStudents.get(i).get("itemKaohao");
                        currentStudentNo = (String) allStudents.get(i).get("itemXuehao");
                        currentUserId = (String) allStudents.get(i).get("U_ID");
                        String currentName2 = (String) allStudents.get(i).get("itemName");
                        String currentKaohao2 = (String) allStudents.get(i).get("itemXuehao");
                        currentItem = (String) allStudents.get(i).get("U_ID");
                        currentIsVirtual = (String) allStudents.get(i).get("IsVirtual");
                        showStudentInfo(currentName, currentStudentNo, currentExamNo2);
                        if (!globalSetting.getLoginInfo().IsMain.equals("1")) {
                            if (allStudents.get(i).get("SE_Status").equals("1")) {
                                resetStartButton();
                                break;
                            }
                            showWaitingState();
                        } else if (allStudents.get(i).get("IsVirtual").toString().equals("1")) {
                            updateLayoutByRole();
                        } else {
                            showMainView();
                        }
                        break;
                    }
                    if (allStudents.size() - 1 == i) {
                        currentName = (String) allStudents.get(i).get("itemName");
                        currentExamNo2 = (String) allStudents.get(i).get("itemKaohao");
                        currentStudentNo = (String) allStudents.get(i).get("itemXuehao");
                        currentUserId = (String) allStudents.get(i).get("U_ID");
                        showStudentInfo(currentName, currentStudentNo, currentExamNo2);
                    }
                }
            }
            // Any row still at SE_Status "0" or "1" keeps the header visible; only when none is
            // left does the last row decide whether the finish panel and count appear.
            for (int i = 0; i < globalSetting.rowList.size(); i++) {
                if ((!allocatedFlag && (globalSetting.rowList.get(i).get("SE_Status").equals("0") || globalSetting.rowList.get(i).get("SE_Status").equals("1")))
                        || (allocatedFlag && (globalSetting.rowList.get(i).get("SE_Status").equals("0") || globalSetting.rowList.get(i).get("SE_Status").equals("1")))) {
                    headerLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    break;
                } else {
                    if (globalSetting.rowList.size() - 1 == i) {
                        if ((!allocatedFlag && (!globalSetting.rowList.get(i).get("itemZhuangtai").equals("未考") || (globalSetting.rowList.get(i).get("itemZhuangtai").equals("未考") && globalSetting.rowList.get(i).get("SE_Status").equals("2"))
                                || globalSetting.rowList.get(i).get("SE_Status").equals("4")))
                                || allocatedFlag && globalSetting.rowList.get(i).get("SE_Status").equals("3")) {
                            bottomLayout.setVisibility(View.VISIBLE);
                            headerLayout.setVisibility(View.GONE);
                            if (globalSetting.getLoginInfo().E_Type.equals("2")) {
                                countText.setText("感谢您完成本场考核，共考评" + answeredStudents.size() + "人，您辛苦了！");
                            } else {
                                countText.setText("本考站已考评" + answeredStudents.size() + "人。");
                            }
                        }
                    }
                }
            }
            if (globalSetting.getLoginInfo().E_Type != null) {
                if (!globalSetting.getLoginInfo().E_Type.equals("2")) {
                    if (globalSetting.getLoginInfo().AllocateCount != null && !globalSetting.getLoginInfo().AllocateCount.equals("")
                            && Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) > 1) {
                        allocateStudents(0);
                    }
                }
            }
        } else {
            if (globalSetting.loginInfo == null) {
                return;
            }
            SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
            if (!sharedPreferences.contains("ipconfig")) {
                return;
            }
            String ipconfig = sharedPreferences.getString("ipconfig", null);
            String ipPrefix = sharedPreferences.getString("ipPrefix", "http://");
            String url = ipPrefix + ipconfig + "/AppDataInterface/HandScore.aspx/SearchStudentInfo";
            // Asks for page 1 with page_size 1000 and an empty keyword, so one request returns the
            // whole list up to 1000 students.
            com.koushikdutta.ion.Ion.with(this)
                    .load(url)
                    .setBodyParameter("E_ID", globalSetting.loginInfo.E_ID)
                    .setBodyParameter("ES_ID", globalSetting.loginInfo.ES_ID)
                    .setBodyParameter("Room_ID", globalSetting.loginInfo.Room_ID)
                    .setBodyParameter("U_ID", globalSetting.loginInfo.U_ID)
                    .setBodyParameter("search_type", "1")
                    .setBodyParameter("search_keyword", "")
                    .setBodyParameter("page_index", "1")
                    .setBodyParameter("page_size", "1000")
                    .setBodyParameter("token", globalSetting.getLoginInfo().token)
                    .asJsonObject()
                    .setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e != null) {
                                return;
                            }
                            DecimalFormat df = new DecimalFormat("0.0");
                            try {
                                // The shared list is emptied before parsing, and any later
                                // exception is swallowed by the empty catch, so a bad reply leaves
                                // that list empty or partly filled.
                                getStudentMaps(ResponseActivity.this).clear();
                                Gson gson = new Gson();
                                StudentInfo studentInfo = (StudentInfo) gson.fromJson(result, new TypeToken<StudentInfo>() {
                                }.getType());
                                // The login-expired dialog does not stop processing; the rest of
                                // the reply is still parsed below.
                                if (studentInfo.result.equals("-99")) {
                                    AlertDialog.Builder localBuilder1 = new AlertDialog.Builder(ResponseActivity.this, 3);
                                    localBuilder1.setMessage("用户登录已过期，请重新登录");
                                    localBuilder1.setCancelable(false);
                                    localBuilder1.setTitle("错误");
                                    localBuilder1.setPositiveButton(
                                            "确认", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent localIntent1 = new Intent(ResponseActivity.this, LoginActivity.class);
                                                    ResponseActivity.this.startActivity(localIntent1);
                                                    ResponseActivity.this.finish();
                                                }
                                            }
                                    );
                                    AlertDialog localAlertDialog1 = localBuilder1.create();
                                    localAlertDialog1.show();
                                }
                                ((GlobalSetting) getApplication()).studentInfo = studentInfo;
                                if (studentInfo.UseQuesType != null && !studentInfo.UseQuesType.equals("")) {
                                    ((GlobalSetting) getApplication()).setSwitchState(studentInfo.UseQuesType);
                                    ((GlobalSetting) getApplication()).setTimeSwitchFlag(studentInfo.SelQuCount);
                                    showQuestions(ResponseActivity.this, studentInfo.ques_list);
                                    ((GlobalSetting) getApplication()).setEsPackageList(studentInfo.ESPackageList);
                                }
                                Log.i("gStudents", "onCompleted2");
                                for (StudentInfo.Student temp : studentInfo.student_list) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("itemImage", R.mipmap.iv_kaosheng_head);
                                    map.put("itemName", URLDecoder.decode(temp.U_TrueName, "UTF-8"));
                                    map.put("itemTime", temp.Exam_StartTime);
                                    map.put("itemKaohao", URLDecoder.decode(temp.EStu_ExamNumber, "UTF-8"));
                                    map.put("itemXuehao", URLDecoder.decode(temp.U_Name, "UTF-8"));
                                    map.put("itemBanJi", URLDecoder.decode(temp.O_Name, "UTF-8"));
                                    // student_state is parsed and used as an index into the label
                                    // array; a value that is not a number or not a valid index
                                    // throws and ends the whole loop through the catch below.
                                    map.put("itemZhuangtai", getStatusLabels(ResponseActivity.this)[Integer.parseInt(temp.student_state)]);
                                    map.put("itemFenshu", temp.student_score);
                                    map.put("U_ID", temp.U_ID);
                                    map.put("itemEndTime", temp.Exam_EndTime);
                                    map.put("IsVirtual", temp.IsVirtual);
                                    map.put("MS_ID", temp.MS_ID);
                                    map.put("SE_Status", temp.SE_Status);
                                    map.put("SI_ID", temp.SI_ID);
                                    // "sore" copies student_state, except that state "2" becomes
                                    // "0"; when SE_Status is "2", state "3" becomes "1". Example:
                                    // state "3" gives "1" with SE_Status "2" and "3" with
                                    // SE_Status "1".
                                    if (temp.student_state.equals("2")) {
                                        map.put("sore", "0");
                                    } else {
                                        map.put("sore", temp.student_state);
                                    }
                                    if (temp.SE_Status.equals("2")) {
                                        if (temp.student_state.equals("2")) {
                                            map.put("sore", "0");
                                        } else if (temp.student_state.equals("3")) {
                                            map.put("sore", "1");
                                        }

                                    }

                                    if (temp.Qu_Code != null) {
                                        String questionCode = temp.Qu_Code;
                                        map.put("Qu_Code", questionCode);
                                    }
                                    if (temp.Qu_ID != null) {
                                        String questionDesc = temp.Qu_ID;
                                        map.put("Qu_ID", questionDesc);
                                    }
                                    ResponseActivity.getStudentMaps(ResponseActivity.this).add(map);
                                }
                                Message msg = new Message();
                                getUiHandler(ResponseActivity.this).sendMessage(msg);
                                msg.what = 0;
                                String isVirtual;
                                // StudentId becomes "1" as soon as one student is virtual and "0"
                                // if none is; an empty list leaves it unchanged.
                                for (int j = 0; j < getStudentMaps(ResponseActivity.this).size(); j++) {
                                    isVirtual = (String) ((HashMap) getStudentMaps(ResponseActivity.this).get(j)).get("IsVirtual");
                                    if (isVirtual.equals("1")) {
                                        ((GlobalSetting) getApplication()).setStudentId("1");
                                        break;
                                    } else {
                                        ((GlobalSetting) getApplication()).setStudentId("0");
                                    }
                                }
                                setTempList(ResponseActivity.this, queryResultsByIndex(ResponseActivity.this, 1));
                                ((GlobalSetting) getApplication()).setRowList(getStudentMaps(ResponseActivity.this));
                                getPresenter(ResponseActivity.this).updateItems(((GlobalSetting) getApplication()).rowList);
                                getStatusText(ResponseActivity.this).setText("(" + String.valueOf(ResponseActivity.getTempList(ResponseActivity.this).size())
                                        + "/" + ResponseActivity.getStudentMaps(ResponseActivity.this).size() + ")");
                            } catch (Exception e2) {
                            }
                        }
                    });
        }
        // The request above completes asynchronously, so this check does not wait for its reply.
        // With an empty list it falls through to requestMultiAllocate for E_Type "3", or for "4"
        // with IsFirstSkill "1".
        if (allStudents == null || allStudents.size() != 0) {
            if (allStudents != null) {
                int i = 0;
                // Returns at the first student with SE_Status "0"; asks for a new allocation only
                // after every student has been checked and the last one has SE_Status "3".
                while (i < allStudents.size()) {
                    if (allStudents.get(i).get("SE_Status").equals("0")) {
                        return;
                    }
                    if ((globalSetting.getLoginInfo().E_Type.equals("3")
                            || (globalSetting.getLoginInfo().E_Type.equals("4")
                            && globalSetting.getLoginInfo().IsFirstSkill.equals("1")))
                            && i == allStudents.size() - 1
                            && allStudents.get(i).get("SE_Status").equals("3")) {
                        requestMultiAllocate();
                        return;
                    }
                    i++;
                }
                return;
            }
            return;
        }
        if (globalSetting.getLoginInfo().E_Type.equals("3")
                || (globalSetting.getLoginInfo().E_Type.equals("4")
                && globalSetting.getLoginInfo().IsFirstSkill.equals("1"))) {
            requestMultiAllocate();
        }
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ResponseActivity", "onCreate: ");
        preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        setContentView(R.layout.activity_main_resposne);
        globalSetting = (GlobalSetting) getApplication();
        // allocatedFlag is set only here, and only to true.
        if (globalSetting.getLoginInfo().IsGuideAuto != null && globalSetting.getLoginInfo().IsGuideAuto.equals("1")) {
            allocatedFlag = true;
        }
        // The saved exam number is cleared each time the activity is created.
        globalSetting.setExamNo("");
        if (globalSetting.getLoginInfo().E_Type != null && (globalSetting.getLoginInfo().E_Type.equals("2")
                || globalSetting.getLoginInfo().E_Type.equals("3") ||
                globalSetting.getLoginInfo().E_Type.equals("4"))) {
            Intent intent = new Intent();
            intent.setAction("com.upload.BroadcastReceiver");
            sendBroadcast(intent);
        }
        loadSimulateStudents();
        // commit() writes synchronously, so the value is stored before the code below runs.
        preferences.edit().putString("putExtra", "2").commit();
        // Created on the main thread without a Looper argument, so messages are handled on the UI
        // thread; only what 1, 5 and 10 do anything.
        uiHandler = new Handler() {   //处理子线程发来的消息

            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        updateLabels(ResponseActivity.this);
                        clearState(ResponseActivity.this);
                        break;
                    case 5: //试卷预览
                        Intent intent = new Intent(ResponseActivity.this, PreviewNewActivity.class);
                        startActivity(intent);
                        break;
                    case 10:
                        doLoad(ResponseActivity.this);
                        break;
                }
            }
        };
        initViews();
        if (globalSetting.getLoginInfo().IsMain.equals("0")) {
            hintTextE.setVisibility(View.GONE);
            hintTextD.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            classText.setVisibility(View.GONE);
        } else {
            // Polling starts only when IsMain is not "0"; the null check keeps a second timer from
            // being started on the same instance.
            if (pollTimer == null) {
                // 创建定时器
                pollTimer = new Timer();
                // 延时0毫秒执行首次请求，之后每隔20秒执行一次
                pollTimer.schedule(new ResponseActivity.RefreshTask(), 0, 20 * 1000);
            }
            if (currentIsVirtual != null && currentIsVirtual.equals("1")) {
                updateLayoutByRole();
            } else {
                showMainView();
            }
            hintTextE.setVisibility(View.VISIBLE);
        }
        ViewUtils.adaptLayout(contentLayout, true);
        loadMarkSheetIfNotGuide();
    }
}
