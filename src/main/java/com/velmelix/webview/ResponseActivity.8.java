package com.velmelix.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.ScoreTableAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.StudentInfo;
import app.scoring.ScoreSheetDialog;
import app.scoring.ScoreSelectDialog;
import app.scoring.ScoreTableDialog;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;


/**
 * 评卷响应式主页面。
 */
public class ResponseActivity extends Activity implements StudentListAdapter.PositionListener, ScoreSheetDialog.OnSubmitListener, ScoreSelectDialog.SingleScoreListener, StudentListAdapter.StudentSelectListener, ScoreTableDialog.ScoreSubmitListener {
    private static final String TAG = "ResponseActivity";
    private static final String PREF_USER_INFO = "user_info";
    private static final String KEY_IP_CONFIG = "ipconfig";
    private static final String KEY_IP_PREFIX = "ipPrefix";
    private static final String QUERY_STUDENT_INFO_PATH = "/AppDataInterface/HandScore.aspx/SearchStudentInfo";
    private static final String DEFAULT_IP_PREFIX = "http://";

    public ImageView logoImage;
    public LinearLayout topLayout;
    public Timer pollTimer;
    public LinearLayout bottomLayout;
    public TextView titleText;
    public long elapsedMillis;
    public TextView nameText;
    public TextView examNumberText;
    public TextView studentNumberText;
    public TextView classText;
    public String currentExamNo;
    public String currentItem;
    public String currentUserId;
    public String currentStatus;
    public MarkSheet markSheet;
    public LinearLayout leftLayout;
    public LinearLayout rightLayout;
    public LinearLayout mainLayout;
    public LinearLayout rootLayout;
    public TextView stateText;
    public TextView scoreText;
    public TextView timeText;
    public String currentStudentNo;
    public TextView roomText;
    public TextView stationText;
    public TextView countText;
    public TextView tipText;
    public TextView questionText;
    public GlobalSetting globalSetting;
    public StudentListAdapter presenter;
    public ScoreTableAdapter dataManager;
    public MyBroadcastReceiver broadcastReceiver;
    public LinearLayout infoLayout;
    public SharedPreferences preferences;
    public LinearLayout listLayout;
    public Boolean cachedMarkSheet;
    public CountDownTimer countDownTimer;
    public LinearLayout scoreLayout;
    public TextView statusText;
    public ArrayList<HashMap<String, Object>> backupList = new ArrayList<>();
    /** 学生列表状态文案，下标对应后端的 student_state。 */
    public final String[] statusLabels = new String[]{"未定义", "缺考", "已考", "未考"};
    public int currentIndex = 0;
    public boolean isSubmitted = false;
    public ArrayList<HashMap<String, Object>> pendingList = new ArrayList<>();
    public Boolean allocatedFlag;
    public String markSheetId;
    public String questionCode;
    public String questionId;
    public Boolean finishedFlag;
    public Boolean autoAllocate;

    /**
     * 拉取当前考场的学生、题号和状态。
     *
     * mode = 1 时定位到第一个待评学生。
     */
    public final void loadStudentInfo(int mode) {
        SharedPreferences sp = getSharedPreferences(PREF_USER_INFO, MODE_PRIVATE);
        // 没有 ip 配置时不发请求。
        if (!sp.contains(KEY_IP_CONFIG)) {
            return;
        }
        String urlPre = sp.getString(KEY_IP_PREFIX, DEFAULT_IP_PREFIX);
        String ipConfig = sp.getString(KEY_IP_CONFIG, null);
        String urlPart2 = QUERY_STUDENT_INFO_PATH;
        String url = urlPre + ipConfig + urlPart2;
        com.koushikdutta.ion.builder.Builders.Any.B get = (com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(this).load(url);

        com.koushikdutta.ion.builder.Builders.Any.U params = (com.koushikdutta.ion.builder.Builders.Any.U) get.setBodyParameter("E_ID", globalSetting.loginInfo.E_ID)
                .setBodyParameter("ES_ID", globalSetting.loginInfo.ES_ID)
                .setBodyParameter("Room_ID", globalSetting.loginInfo.Room_ID)
                .setBodyParameter("U_ID", globalSetting.loginInfo.U_ID);
        params = (com.koushikdutta.ion.builder.Builders.Any.U) params.setBodyParameter("search_type", "1");
        params = (com.koushikdutta.ion.builder.Builders.Any.U) params.setBodyParameter("search_keyword", "");
        params = (com.koushikdutta.ion.builder.Builders.Any.U) params.setBodyParameter("page_index", "1");
        // A single request covers page 1 with up to 1000 students. Rows beyond that are not
        // fetched.
        params = (com.koushikdutta.ion.builder.Builders.Any.U) params.setBodyParameter("page_size", "1000");
        params = (com.koushikdutta.ion.builder.Builders.Any.U) params.setBodyParameter("token", globalSetting.getLoginInfo().token);

        params.asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {
                String str2 = "0.0";
                // On a request error nothing is updated, and the UI handler gets no message.
                if (e != null) {
                    return;
                }
                // The page index is reset to 0 before the loops below call nextPageIndex.
                setPageIndex(ResponseActivity.this, 0);
                DecimalFormat df = new DecimalFormat(str2);
                try {
                    // The record list is cleared before parsing. If parsing or row building fails,
                    // the list stays empty or partly filled.
                    getRecordList(ResponseActivity.this).clear();
                    Gson gson = new Gson();
                    Type objectType = new TypeToken<StudentInfo>() {
                    }.getType();

                    StudentInfo studentInfo = (StudentInfo) gson.fromJson(jsonObject, objectType);

                    // The display is refreshed only when exactly one mark sheet is loaded and the
                    // server sends a non-empty MS_ID that differs from it.
                    if (studentInfo.MS_ID != null && !studentInfo.MS_ID.equals("") && getMarkSheet(ResponseActivity.this) != null && getMarkSheet(ResponseActivity.this).mark_sheet_list.size() == 1 && !studentInfo.MS_ID.equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(0).MS_ID)) {   //获取到的mark_sheet为新的评卷模板时，更新；

                        refreshDisplay(ResponseActivity.this);
                    }

                    // The session-expired dialog cannot be dismissed except by its button, which
                    // goes back to login. Processing of this response still continues after
                    // show().
                    if (studentInfo.result.equals("-99")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, 3);
                        String str3 = "错误";
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle(str3);

                        builder.setPositiveButton("确认",
                                new DialogInterface.OnClickListener() { // 添加普通按钮
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Intent intent = new Intent(ResponseActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });

                        builder.create().show(); // 创建窗体并显示出来
                    }

                    GlobalSetting globalVars = (GlobalSetting) getApplication();
                    globalVars.studentInfo = studentInfo;

                    // The question lists are replaced only when UseQuesType is non-empty and
                    // ques_list has entries. Otherwise the previous global lists stay as they
                    // were.
                    if (studentInfo.UseQuesType != null && !studentInfo.UseQuesType.equals("")) {
                        globalVars.setSwitchState(studentInfo.UseQuesType);
                        globalVars.setTimeSwitchFlag(studentInfo.SelQuCount);

                        if (studentInfo.ques_list.size() != 0) {
                            showQuestions(ResponseActivity.this, studentInfo.ques_list);
                            globalVars.setPendingQuestionList(studentInfo.ques_list);
                            globalVars.setEsPackageList(studentInfo.ESPackageList);
                        }
                    }
                    Log.i("gStudents", "onCompleted2");

                    HashMap<String, Object> map;

                    for (StudentInfo.Student student : studentInfo.student_list) {
                        map = new HashMap<>();
                        map.put("itemImage", R.drawable.logo_wl);
                        map.put("itemName", URLDecoder.decode(student.U_TrueName, "UTF-8"));
                        map.put("itemTime", student.Exam_StartTime);
                        map.put("itemKaohao", URLDecoder.decode(student.EStu_ExamNumber, "UTF-8"));
                        map.put("itemXuehao", URLDecoder.decode(student.U_Name, "UTF-8"));
                        map.put("itemBanJi", URLDecoder.decode(student.O_Name, "UTF-8"));
                        // student_state must be a numeric index from 0 to 3 into statusLabels.
                        // Anything else throws, and the catch below ends the update with only the
                        // rows added so far, because the record list was already cleared.
                        map.put("itemZhuangtai", getStatusLabels(ResponseActivity.this)[Integer.parseInt(student.student_state)]);
                        map.put("itemFenshu", student.student_score);

                        map.put("U_ID", student.U_ID);
                        map.put("itemEndTime", student.Exam_EndTime);

                        map.put("IsVirtual", student.IsVirtual);
                        map.put("MS_ID", student.MS_ID);
                        map.put("SE_Status", student.SE_Status);
                        map.put("SI_ID", student.SI_ID);//学生交卷信息ID
                        // "sore" is derived from student_state, with SE_Status "2" able to
                        // override it. State "2" (已考) always gives "0", and any other state is
                        // copied as is. For example, state "3" with SE_Status "0" gives "3".
                        if (student.student_state.equals("2")) {
                            map.put("sore", "0");
                        } else {
                            map.put("sore", student.student_state);
                        }
                        // When SE_Status is "2", state "3" (未考) becomes "1". For example, state
                        // "3" with SE_Status "2" gives "1", while state "2" stays "0".
                        if (student.SE_Status.equals("2")) {
                            if (student.student_state.equals("2")) {
                                map.put("sore", "0");
                            } else if (student.student_state.equals("3")) {
                                map.put("sore", "1");
                            }
                        }
                        if (student.Qu_Code != null) {
                            map.put("Qu_Code", student.Qu_Code);
                        }
                        if (student.Qu_ID != null) {
                            map.put("Qu_ID", student.Qu_ID);
                        }
                        getRecordList(ResponseActivity.this).add(map);
                    }

                    // Before line 306 replaces it, globalVars.rowList still holds the rows from
                    // the previous refresh. For any student whose old row had SE_Status "3", that
                    // "3" is copied over the value the server just sent, so it survives a reload.
                    for (int index = 0; index < getRecordList(ResponseActivity.this).size(); index++) {
                        if (!globalVars.getLoginInfo().IsMain.equals("1") && globalVars.getLoginInfo().E_Type.equals("2")) {
                            if (((HashMap) getRecordList(ResponseActivity.this).get(index)).get("U_ID").equals(ResponseActivity.this.getExamName(ResponseActivity.this))) {
                                ResponseActivity.this.setClassTitle(ResponseActivity.this, (((HashMap) ResponseActivity.this.getRecordList(ResponseActivity.this).get(index)).get("SE_Status")).toString());
                                if (ResponseActivity.this.getClassTitle(ResponseActivity.this).equals("1")) {
                                    ResponseActivity.this.prepareNext(ResponseActivity.this);
                                } else {
                                    ResponseActivity.this.showWaiting(ResponseActivity.this);
                                }
                            }
                        }
                        for (int number = 0; number < globalVars.getRowList().size(); number++) {
                            if (((HashMap) getRecordList(ResponseActivity.this).get(index)).get("U_ID").equals(((HashMap) globalVars.getRowList().get(number)).get("U_ID"))) {
                                if (((HashMap) globalVars.getRowList().get(number)).get("SE_Status").equals("3")) {
                                    ((HashMap) getRecordList(ResponseActivity.this).get(index)).put("SE_Status", "3");
                                }
                            }
                        }
                    }

                    if (!globalVars.getLoginInfo().IsMain.equals("1") && !globalVars.getLoginInfo().E_Type.equals("2")) {

                        for (int si = 0; si < getQueryList(ResponseActivity.this).size(); si++) {
                            if (getExamName(ResponseActivity.this) != null) {

                                // This path is taken when AllocateCount is "" or parses to a
                                // number other than 1. A non-numeric value throws and is caught by
                                // the outer catch.
                                if (globalVars.getLoginInfo().AllocateCount != null && (globalVars.getLoginInfo().AllocateCount.equals("") || Integer.valueOf(globalVars.getLoginInfo().AllocateCount) != 1)) {

                                    if (((HashMap) ResponseActivity.this.getQueryList(ResponseActivity.this).get(si)).get("SE_Status") != null && ((HashMap) ResponseActivity.this.getQueryList(ResponseActivity.this).get(si)).get("SE_Status").equals("1")) {

                                        ResponseActivity.this.prepareNext(ResponseActivity.this);
                                    } else {

                                        ResponseActivity.this.showWaiting(ResponseActivity.this);
                                    }
                                } else {
                                    for (int i22 = 0; i22 < getRecordList(ResponseActivity.this).size(); i22++) {

                                        if (((HashMap) getRecordList(ResponseActivity.this).get(i22)).get("U_ID").equals(ResponseActivity.this.getExamName(ResponseActivity.this))) {
                                            ResponseActivity.this.setClassTitle(ResponseActivity.this, (((HashMap) getRecordList(ResponseActivity.this).get(i22)).get("SE_Status")).toString());
                                            // A row continues to the next step when its SE_Status
                                            // is "1", or when it is "3" and the row is marked 未考
                                            // (statusLabels[3]).
                                            if (ResponseActivity.this.getClassTitle(ResponseActivity.this).equals("1") || ResponseActivity.this.getClassTitle(ResponseActivity.this).equals("3") && ((HashMap) getRecordList(ResponseActivity.this).get(i22)).get("itemZhuangtai").equals(ResponseActivity.this.getStatusLabels(ResponseActivity.this)[3])) {
                                                ResponseActivity.this.prepareNext(ResponseActivity.this);
                                            } else {

                                                ResponseActivity.this.showWaiting(ResponseActivity.this);
                                            }
                                            break;
                                        }
                                    }
                                }
                            } else {

                                if (((HashMap) ResponseActivity.this.getQueryList(ResponseActivity.this).get(si)).get("SE_Status") != null && (((HashMap) ResponseActivity.this.getQueryList(ResponseActivity.this).get(si)).get("SE_Status").equals("1") || ((HashMap) ResponseActivity.this.getQueryList(ResponseActivity.this).get(si)).get("SE_Status").equals("3") && ((HashMap) ResponseActivity.this.getQueryList(ResponseActivity.this).get(si)).get("itemZhuangtai").equals(ResponseActivity.this.getStatusLabels(ResponseActivity.this)[3]))) {

                                    ResponseActivity.this.prepareNext(ResponseActivity.this);
                                } else {

                                    ResponseActivity.this.showWaiting(ResponseActivity.this);
                                }
                            }
                        }

                        // This path runs when AllocateCount is null or parses to exactly 1, which
                        // is the complement of the test above except for "".
                        if (globalVars.getLoginInfo().AllocateCount == null || globalVars.getLoginInfo().AllocateCount != null && !globalVars.getLoginInfo().AllocateCount.equals("") && Integer.valueOf(globalVars.getLoginInfo().AllocateCount) == 1) {
                            for (int index = 0; index < getRecordList(ResponseActivity.this).size(); index++) {
                                if (((HashMap) getRecordList(ResponseActivity.this).get(index)).get("U_ID").equals(ResponseActivity.this.getExamName(ResponseActivity.this))) {
                                    ResponseActivity.this.setClassTitle(ResponseActivity.this, (((HashMap) getRecordList(ResponseActivity.this).get(index)).get("SE_Status")).toString());
                                    if (ResponseActivity.this.getClassTitle(ResponseActivity.this).equals("1") || ResponseActivity.this.getClassTitle(ResponseActivity.this).equals("3") && ((HashMap) getRecordList(ResponseActivity.this).get(index)).get("itemZhuangtai").equals(ResponseActivity.this.getStatusLabels(ResponseActivity.this)[3])) {
                                        ResponseActivity.this.prepareNext(ResponseActivity.this);
                                    } else {

                                        ResponseActivity.this.showWaiting(ResponseActivity.this);
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    // The size of the temp list becomes the first number in the status text and in
                    // the finished messages.
                    ResponseActivity.this.setTempList(ResponseActivity.this, ResponseActivity.this.queryResultsByIndex(ResponseActivity.this, 1));

                    // The list is cleared and refilled instead of reassigned, so the same list
                    // object is the one handed to the presenter below.
                    globalVars.rowList.clear();
                    globalVars.rowList.addAll(getRecordList(ResponseActivity.this));//更新全局列表
                    Log.i("beginExam111", globalVars.rowList.toString());

                    ResponseActivity.this.getPresenter(ResponseActivity.this).updateItems(globalVars.rowList);           //更新列表里的学生

                    // 当前选中的学生已缺考或 mode 为 1 时，定位到第一个待评学生
                    if (getPresenter(ResponseActivity.this).getSelectedPosition() != -1 && getPresenter(ResponseActivity.this).getItems().size() > 0 && (((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("SE_Status").toString().equals("4") || ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemZhuangtai").equals("缺考")) || mode == 1) {
                        for (int index = 0; index < getPresenter(ResponseActivity.this).getItems().size(); index++) {

                            if (((HashMap) getPresenter(ResponseActivity.this).getItems().get(index)).get("SE_Status").equals("0")) {
                                getPresenter(ResponseActivity.this).setSelectedStudent(index, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(index)).get("U_ID").toString());
                                getPresenter(ResponseActivity.this).notifyDataSetChanged();
                                break;
                            }
                        }
                    }

                    if (isInExam(ResponseActivity.this)) {
                        for (int zIndex = 0; zIndex < getPresenter(ResponseActivity.this).getItems().size(); zIndex++) {//第几个学生，从0开始计数
                            if (globalVars.getExamNo() != null && !globalVars.getExamNo().equals("") && globalVars.getExamNo().equals(((HashMap) getPresenter(ResponseActivity.this).getItems().get(zIndex)).get("U_ID"))) {
                                // 结果未使用
                                ((HashMap) getPresenter(ResponseActivity.this).getItems().get(zIndex)).get("itemFenshu").equals("");
                            }
                        }
                    }

                    // This reads as "(done/total)", where done is the temp list size and total is
                    // the record count. For example, 3 of 10 gives "(3/10)".
                    getStatusText(ResponseActivity.this).setText("(" + String.valueOf(getTempList(ResponseActivity.this).size()) + "/" + getRecordList(ResponseActivity.this).size() + ")");//更新状态栏

                    // The loop stops at the first item after which a selection exists (see the
                    // break below). Per-item setters therefore keep the values of the last
                    // matching item seen before that point.
                    for (HashMap<String, Object> item : (ArrayList<HashMap<String, Object>>) getRecordList(ResponseActivity.this)) {      //更新考场

                        if (!getIsMain(ResponseActivity.this) && (item.get("SE_Status").equals("0") || item.get("SE_Status").equals("1") || item.get("itemZhuangtai").equals("未考"))
                                || getIsMain(ResponseActivity.this) && (item.get("SE_Status").equals("0") || item.get("SE_Status").equals("1"))) {

                            nextPageIndex(ResponseActivity.this);

                            setCodeName(ResponseActivity.this, (String) item.get("itemName"));
                            setStuNum(ResponseActivity.this, (String) item.get("itemXuehao"));
                            setStudentName(ResponseActivity.this, (String) item.get("U_ID"));
                            setPageCode(ResponseActivity.this, (String) item.get("IsVirtual"));     //存储IsVirtual值

                            if (globalVars.getLoginInfo().E_Type.equals("3") || globalVars.getLoginInfo().E_Type.equals("4")) {
                                setExamName(ResponseActivity.this, (String) item.get("U_ID"));

                                setSubject(ResponseActivity.this, (String) item.get("itemName"));
                                setSchool(ResponseActivity.this, (String) item.get("itemKaohao"));
                                setGrade(ResponseActivity.this, (String) item.get("itemXuehao"));
                                showStudentInfo(ResponseActivity.this, getSubject(ResponseActivity.this), getGrade(ResponseActivity.this), getSchool(ResponseActivity.this));
                            }
                        }
                        // A selected row whose score is non-empty, even after stripping commas, is
                        // deselected so that a row without a score gets picked next. A score of
                        // "," alone counts as empty.
                        if (getPresenter(ResponseActivity.this).getItems() != null && getPresenter(ResponseActivity.this).getSelectedPosition() != -1 && !((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemFenshu").toString().equals("") && !((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemFenshu").toString().replaceAll(",", "").equals("")) {
                            getPresenter(ResponseActivity.this).setSelectedStudent(-1, "-1");
                        }

                        if (getPresenter(ResponseActivity.this).getSelectedPosition() == -1) {

                            for (int number = 0; number < getPresenter(ResponseActivity.this).getItems().size(); number++) {

                                // This uses the same index into both the presenter items and
                                // globalVars.rowList. That only holds because both were set from
                                // the same list just above.
                                if (!getIsMain(ResponseActivity.this) && ((HashMap) getPresenter(ResponseActivity.this).getItems().get(number)).get("U_ID").equals((String) item.get("U_ID")) && globalVars.rowList.get(number).get("SE_Status").equals("0") && !((HashMap) getPresenter(ResponseActivity.this).getItems().get(number)).get("itemZhuangtai").equals("已考") && !((HashMap) getPresenter(ResponseActivity.this).getItems().get(number)).get("itemZhuangtai").equals("缺考")
                                        || getIsMain(ResponseActivity.this) && ((HashMap) getPresenter(ResponseActivity.this).getItems().get(number)).get("U_ID").equals((String) item.get("U_ID")) && (globalVars.rowList.get(number).get("SE_Status").equals("0") || globalVars.rowList.get(number).get("SE_Status").equals("1"))) {
                                    getPresenter(ResponseActivity.this).setSelectedStudent(number, (String) item.get("U_ID"));
                                    break;
                                }
                            }
                        }

                        if (getPresenter(ResponseActivity.this).getSelectedPosition() != -1) {                //未评学生定位。

                            for (int index = 0; index < globalVars.rowList.size(); index++) {
                                if (globalVars.rowList.get(index).get("SE_Status").equals("0")) {
                                    ResponseActivity.this.setStudentName(ResponseActivity.this, globalVars.rowList.get(index).get("U_ID").toString());

                                    break;
                                }
                            }
                            // The exam name follows the selected row only when AllocateCount is
                            // null or equals 1. An empty string fails this test without parsing.
                            if (globalVars.getLoginInfo().AllocateCount == null || !globalVars.getLoginInfo().AllocateCount.equals("") && Integer.valueOf(globalVars.getLoginInfo().AllocateCount) == 1) {

                                Log.i("adapter_index()", getPresenter(ResponseActivity.this).getSelectedPosition() + "");
                                ResponseActivity.this.setExamName(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("U_ID").toString());
                            }

                            if (globalVars.getLoginInfo().IsMain.equals("1")) {
                                // The upper layout is hidden when the student name differs from
                                // the exam name and either allocation is off (null, E_Type "2", or
                                // a count of at most 1) or E_Type is null.
                                if (!getStudentName(ResponseActivity.this).equals(getExamName(ResponseActivity.this)) && (globalVars.getLoginInfo().AllocateCount == null || globalVars.getLoginInfo().E_Type == null || globalVars.getLoginInfo().E_Type.equals("2") || Integer.valueOf(globalVars.getLoginInfo().AllocateCount) <= 1)) {
                                    getUpperLayout(ResponseActivity.this).setVisibility(View.GONE);
                                } else {
                                    getUpperLayout(ResponseActivity.this).setVisibility(View.VISIBLE);
                                }
                            }

                            setSubject(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemName").toString());
                            setSchool(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemKaohao").toString());
                            setGrade(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemXuehao").toString());
                            showStudentInfo(ResponseActivity.this, getSubject(ResponseActivity.this), getGrade(ResponseActivity.this), getSchool(ResponseActivity.this));
                            // With E_Type "2", the view depends on the selected row's IsVirtual
                            // value, where "0" shows the main view.
                            if (globalVars.getLoginInfo().E_Type.equals("2")) {
                                if (((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("IsVirtual").equals("0")) {
                                    showMainView();
                                } else {
                                    updateLayoutByRole();
                                }

                                showStudentInfo(ResponseActivity.this, getSubject(ResponseActivity.this), getGrade(ResponseActivity.this), getSchool(ResponseActivity.this));
                            }
                            break;
                        }
                    }
                    // nextPageIndex is called again for every row with SE_Status "0" or "1" or
                    // marked 未考, on top of the calls made in the loop above.
                    for (HashMap<String, Object> v_items : (ArrayList<HashMap<String, Object>>) getRecordList(ResponseActivity.this)) {
                        if (v_items.get("SE_Status").equals("0") || v_items.get("SE_Status").equals("1") || v_items.get("itemZhuangtai").equals("未考")) {

                            nextPageIndex(ResponseActivity.this);
                        }
                    }

                    // The header is shown at the first row still pending, and the loop stops
                    // there. The finished message appears only when the loop reaches the last row,
                    // which means no earlier row matched the pending test.
                    for (int number = 0; number < globalVars.rowList.size(); number++) {
                        if (!getIsMain(ResponseActivity.this) && (globalVars.rowList.get(number).get("SE_Status").equals("0") || globalVars.rowList.get(number).get("SE_Status").equals("1")) || (getIsMain(ResponseActivity.this) && globalVars.rowList.get(number).get("SE_Status").equals("0"))) {

                            getHeaderLayout(ResponseActivity.this).setVisibility(View.VISIBLE);
                            getContentLayout(ResponseActivity.this).setVisibility(View.GONE);
                            break;
                        } else if (globalVars.rowList.size() - 1 == number && ((!globalVars.rowList.get(number).get("itemZhuangtai").equals("未考")) || (globalVars.rowList.get(number).get("itemZhuangtai").equals("未考") && globalVars.rowList.get(number).get("SE_Status").equals("2")) || globalVars.rowList.get(number).get("SE_Status").equals("4"))) {

                            getContentLayout(ResponseActivity.this).setVisibility(View.VISIBLE);
                            getHeaderLayout(ResponseActivity.this).setVisibility(View.GONE);

                            if (globalVars.getLoginInfo().E_Type.equals("2")) {
                                getScoreView(ResponseActivity.this).setText("感谢您完成本场考核，共考评" + getTempList(ResponseActivity.this).size() + "人，您辛苦了！");

                            } else {
                                getScoreView(ResponseActivity.this).setText("本考站已考评" + getTempList(ResponseActivity.this).size() + "人。");
                            }
                        }
                    }

                    // An empty student list skips the loop above, so the finished view is set here
                    // directly.
                    if (globalVars.rowList.size() == 0) {

                        getScoreView(ResponseActivity.this).setText("本考站已考评" + getTempList(ResponseActivity.this).size() + "人。");

                        getContentLayout(ResponseActivity.this).setVisibility(View.VISIBLE);
                        getHeaderLayout(ResponseActivity.this).setVisibility(View.GONE);
                    }

                } catch (Exception eJson) {
                    Log.i("eJson", eJson + "");
                }

                // Page 1 is shown only when E_Type is set and is not "2", and AllocateCount parses
                // to more than 1.
                if (!(getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type == null || getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("2") || getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount == null || getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount.equals("") || Integer.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount) <= 1)) {
                    showPage(ResponseActivity.this, 1);
                }
                Message msg = new Message();

                // Message 1 is sent for every response that arrived without a request error, even
                // if parsing failed.
                msg.what = 1;
                getUiHandler(ResponseActivity.this).sendMessage(msg);

                // This runs once. The flag is cleared before the scroll, so a non-numeric
                // AllocateCount that throws below does not retry. For example, a selection of 4
                // with AllocateCount 3 scrolls to position 6.
                if (!(getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount == null || getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount.equals("")) && getFirstLaunch(ResponseActivity.this) && ResponseActivity.this.getPresenter(ResponseActivity.this).getSelectedPosition() != -1) {

                    setFirstLaunch(ResponseActivity.this, false);
                    try {

                        ResponseActivity.this.getQuestionList(ResponseActivity.this).setSelection(getPresenter(ResponseActivity.this).getSelectedPosition() + Integer.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount) - 1);
                    } catch (Exception e1) {
                        Log.i(TAG, "onCompleted: " + e1);
                    }
                }

                // The list scrolls to the selection only when it has just moved onto the last
                // item. The stored position below is what the next refresh compares against.
                if (getSelectedPosition(ResponseActivity.this) != getPresenter(ResponseActivity.this).getSelectedPosition() && getPresenter(ResponseActivity.this).getSelectedPosition() == getPresenter(ResponseActivity.this).getItems().size() - 1) {

                    getQuestionList(ResponseActivity.this).setSelection(getPresenter(ResponseActivity.this).getSelectedPosition());
                }
                setSelectedPosition(ResponseActivity.this, getPresenter(ResponseActivity.this).getSelectedPosition());
            }
        });
    }

}
