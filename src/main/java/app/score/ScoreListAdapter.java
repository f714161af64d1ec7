/*
 * Binds the student list rows, opens scoring screens and posts absences. getView fills each row
 * from items, reading display switches from the user_info preferences, and attaches a
 * ScoreClickListener to the action button. That listener and the three confirmation listeners end
 * in startScoring. startScoring turns getLatestTime(), the row's itemTime and itemEndTime, and the
 * login settings into an Intent for ScoreActivity, OsceNowScoresPreviousNextActivity or
 * ScoreForGroupActivity. Question choices come back from both dialogs as comma-joined MS_ID,
 * Qu_Code and Qu_ID on the row map. markAbsent posts one student to the server and, on success,
 * marks that row "缺考" and redraws the list.
 */
package app.score;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.king.swipelibrary.SwipeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.StudentInfo;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.LoginActivity;
import com.velmelix.webview.MainActivity;
import com.velmelix.webview.OsceNowScoresPreviousNextActivity;
import com.velmelix.webview.R;
import com.velmelix.webview.RangePosition;
import com.velmelix.webview.ScanError;
import com.velmelix.webview.ScoreActivity;
import com.velmelix.webview.ScoreForGroupActivity;

import app.scoring.AppUtils;
import app.scoring.ScoreSelectDialog;
import app.scoring.ScoreTableDialog;
import app.scoring.ViewUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Timer;

/**
 * Adapter for the student list. Each row in items is a HashMap keyed by strings such as U_ID,
 * MS_ID, Qu_Code, Qu_ID, IsVirtual and itemZhuangtai. When IsGroup is "1" and groups is set, count
 * and items come from groups instead. The context must be a MainActivity, because getCount,
 * getItem, getView and markAbsent all cast it. The adapter is also its own ScoreSelectDialog
 * listener, so questions picked in that dialog come back through onSelectObject and go straight
 * into startScoring.
 */
public class ScoreListAdapter extends BaseAdapter implements ScoreSelectDialog.ObjectScoreListener, ScoreTableDialog.ObjectScoreSubmitter {
    /**
     * Never assigned in this class; a caller must set it before getView runs.
     */
    public LayoutInflater inflater;

    // 存放数据的容器
    public ArrayList<HashMap<String, Object>> items;
    // 分组存放的数组
    public List<List<HashMap<String, Object>>> groups;

    /**
     * The station's full sheet. startScoring and ScoreClickListener load it from
     * getSecondMarkSheet() while it is null, and the multi-question path filters it per student.
     */
    public MarkSheet markSheet;

    public Context context;
    public Activity activity;
    /**
     * Static, so all instances share one Timer; each adapter's first scoring call replaces it
     * through startTimer.
     */
    public static Timer timer;
    // 第一次进入
    public boolean firstLoad = true;
    // 时间
    public long examElapseTime;// 单位毫秒
    /**
     * Together with examElapseTime, this is written by startScoring and by ScoreClickListener's
     * pre-check, then copied into the screen's bundle. After the end time neither field is
     * recomputed, so each keeps what an earlier call left.
     */
    public long scoreElapseTime;// 单位毫秒

    //存放保存的记录
    public List<HashMap<String, Object>> savedRecords = new ArrayList<HashMap<String, Object>>();
    /**
     * Set to this adapter. ScoreClickListener and the confirmation listeners pass it to
     * ScoreSelectDialog.
     */
    public ScoreSelectDialog.ObjectScoreListener callback;
    /**
     * Always this adapter. It is handed to every ScoreTableDialog (stations with several question
     * packages) so the chosen sets return to submit.
     */
    public ScoreTableDialog.ObjectScoreSubmitter multiListener;
    /**
     * A row left open by a swipe; ItemButtonClickListener closes it before opening a screen. The
     * rows of this list are not swipe rows, so nothing sets it here.
     */
    public static SwipeLayout currentSwipe;

    /**
     * groups and inflater stay null here. markSheet stays null until setMarkSheet, assignMarkSheet
     * or the first scoring call.
     */
    public ScoreListAdapter(Context context1, ArrayList<HashMap<String, Object>> items, Activity activity) {
        this.items = items;
        this.context = context1;
        this.activity = activity;
        callback = this;
        multiListener = this;
    }

    /**
     * Static accessors used by the listener classes of this package; they return the live fields
     * themselves.
     */
    public static Context getContext(ScoreListAdapter adapter) {
        return adapter.context;
    }

    public static ArrayList<HashMap<String, Object>> getItems(ScoreListAdapter adapter) {
        return adapter.items;
    }

    public static MarkSheet getMarkSheet(ScoreListAdapter adapter) {
        return adapter.markSheet;
    }

    /**
     * Returns the sheet it stored, so a caller can assign and use it in one expression.
     */
    public static MarkSheet assignMarkSheet(ScoreListAdapter adapter, MarkSheet sheet) {
        adapter.markSheet = sheet;
        return sheet;
    }

    @Override
    public void onSelectObject(String indexs, HashMap<String, Object> stu, int position) {
        // The three keys are cleared first, so a new choice replaces an earlier one instead of
        // extending it. indexs holds zero-based positions in getQuestionList(), joined by commas.
        // With "2,0", question 2's values come first, then question 0's. An index outside the list
        // matches no j and is skipped, and a repeated index is added twice. A non-numeric piece
        // throws NumberFormatException, which is not caught here.
        stu.put("MS_ID", "");
        stu.put("Qu_Code", "");
        stu.put("Qu_ID", "");
        GlobalSetting application = (GlobalSetting) activity.getApplication();
        String[] indexStrings = indexs.split(",");

        for (int i = 0; i < indexStrings.length; i++) {
            for (int j = 0; j < application.getQuestionList().size(); j++) {
                if (Integer.valueOf(indexStrings[i]).intValue()==j) {
                    // Each key is tested for "" on its own: the first match sets the value and
                    // later matches append "," plus the value.
                    if (stu.get("MS_ID").equals("")) {
                        stu.put("MS_ID", ((StudentInfo.ques_list) application.getQuestionList().get(j)).MS_ID);
                    } else {
                        stu.put("MS_ID", stu.get("MS_ID") + "," + ((StudentInfo.ques_list) application.getQuestionList().get(j)).MS_ID);
                    }
                    if (stu.get("Qu_Code").equals("")) {
                        stu.put("Qu_Code", ((StudentInfo.ques_list) application.getQuestionList().get(j)).Qu_Code);

                    } else {
                        stu.put("Qu_Code", stu.get("Qu_Code") + "," + ((StudentInfo.ques_list) application.getQuestionList().get(j)).Qu_Code);
                    }
                    if (stu.get("Qu_ID").equals("")) {
                        stu.put("Qu_ID", ((StudentInfo.ques_list) application.getQuestionList().get(j)).Qu_ID);

                    } else {
                        stu.put("Qu_ID", stu.get("Qu_ID") + "," + ((StudentInfo.ques_list) application.getQuestionList().get(j)).Qu_ID);
                    }
                }
            }

        }
        // The map is the same object the row's ScoreClickListener holds, so its next click also
        // sees the new values.
        startScoring(stu);
    }

    /**
     * Receives one set of MS_IDs per package from ScoreTableDialog. As in
     * ScanScoreActivity.submit, the questions are taken package by package, and the chosen ones
     * become the row's comma-joined MS_ID, Qu_Code and Qu_ID before scoring starts.
     */
    @Override
    public void submit(List<LinkedHashSet<String>> selectionSets, HashMap<String, Object> stu, int type) {
        // The result follows the order of getEsPackageList() and then the question list, not the
        // order of selectionSets. For example, with packages P1 then P2, question x in P2 and
        // question y in P1, and one set holding both, MS_ID becomes "y,x". A question is added
        // once per set containing its MS_ID. A question whose PaId matches no package is never
        // added.
        stu.put("MS_ID", "");
        stu.put("Qu_Code", "");
        stu.put("Qu_ID", "");
        GlobalSetting application = (GlobalSetting) activity.getApplication();
        for (StudentInfo.ESPackageList esPackage : application.getEsPackageList()) {
            for (StudentInfo.ques_list question : application.getQuestionList()) {
                if (!question.PaId.equals(esPackage.PaId)) {
                    continue;
                }
                for (LinkedHashSet<String> msIds : selectionSets) {
                    if (msIds.contains(question.MS_ID)) {
                        stu.put("MS_ID", stu.get("MS_ID").equals("") ? question.MS_ID : stu.get("MS_ID") + "," + question.MS_ID);
                        stu.put("Qu_Code", stu.get("Qu_Code").equals("") ? question.Qu_Code : stu.get("Qu_Code") + "," + question.Qu_Code);
                        stu.put("Qu_ID", stu.get("Qu_ID").equals("") ? question.Qu_ID : stu.get("Qu_ID") + "," + question.Qu_ID);
                    }
                }
            }
        }
        startScoring(stu);
    }

    //start scoring
    public void startScoring(HashMap<String, Object> stu) {
        // Opens the scoring screen for one student, according to the timePlan preference (default
        // "1") and where getLatestTime() falls against the student's start and end. The time comes
        // from getLatestTime(), not from the device clock. Any exception other than
        // ParseException, such as a null field, a non-numeric setting or a short time string, is
        // reported by the outer catch, and then nothing opens.
        SharedPreferences preferences = context.getSharedPreferences("user_info", context.MODE_PRIVATE);
        // Read once per call, so a changed timePlan applies from the next call.
        String saveTimePlan = preferences.getString("timePlan", "1");
        // Creates the shared Timer on this adapter's first scoring call, unless ScoreClickListener
        // already did and cleared firstLoad.
        if (firstLoad) {
            startTimer();
            firstLoad = false;
        }
        try {
            GlobalSetting application4 = (GlobalSetting) context.getApplicationContext();
            // A row without MS_ID throws here into the outer catch.
            application4.setUserName(stu.get("MS_ID").toString());

            Date date1 = new Date();
            Date date2 = new Date();
            Date date3 = new Date();
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The five-character prefix is the year and dash of getLatestTime(), so itemTime and
            // itemEndTime must hold MM-dd HH:mm:ss to parse.
            String startTime = application4.getLatestTime().substring(0, 5) + stu.get("itemTime");
            String endTime = application4.getLatestTime().substring(0, 5) + stu.get("itemEndTime");
            // After the first load the sheet is only changed by setMarkSheet or assignMarkSheet.
            if (markSheet == null) {
                markSheet = application4.getSecondMarkSheet(); //二站评分卡
            }
            // 设置评分页面显示的时间
            try {
                // The parsed value is not kept; a non-numeric Exam_Time_Num throws
                // NumberFormatException here into the outer catch.
                Float.valueOf(application4.getLoginInfo().Exam_Time_Num).floatValue();
                // 评分时间，单位毫秒
                long scoreTime = (long) (Float.valueOf(application4.getLoginInfo().Score_Time_Num) * 60 * 1000);
                // 当前时间
                date3 = simpleDateFormat1.parse(application4.getLatestTime());
                //item考试开始时间
                date1 = simpleDateFormat.parse(startTime);
                //item考试结束时间
                date2 = simpleDateFormat.parse(endTime);
                //界面距离考试开始时间
                long dis1 = date3.getTime() - date1.getTime();
                //界面距离考试结束时间
                long dis2 = date2.getTime() - date3.getTime();
                //还没考
                if (dis1 < 0) {
                    // Before the start, dis2 spans now to the end. With 25 minutes left (1500000
                    // ms) and scoreTime 300000, examElapseTime is 1200000 and scoreElapseTime
                    // 300000.
                    examElapseTime = dis2 - scoreTime;
                    scoreElapseTime = scoreTime;
                }
                //在考试时间中
                if (dis1 >= 0 && dis2 >= 0) {
                    //还有评分时间
                    if (dis2 > scoreTime) {
                        // With 20 minutes left, the result is 900000 and 300000. With only 2
                        // minutes left (120000 ms), the else branch gives 0 and 120000.
                        examElapseTime = dis2 - scoreTime;
                        scoreElapseTime = scoreTime;
                    }
                    //已经不具备评分时间
                    else {
                        examElapseTime = 0;
                        scoreElapseTime = dis2;
                    }
                }

                //是否是分组教学
                Date beforeStartTime = date1;
                Class<?> cls = null;
                String scoreRemark = "";
                MarkSheet.MarkData markData = null;
                // Group logins get no saved marks, so their intent carries infosOrMarkData 0.
                if (application4.getLoginInfo().IsGroup.equals("1")) {
                    cls = ScoreForGroupActivity.class;
                } else {
                    // This is the multi-question path. The local markSheet shadows the field, and
                    // this.markSheet is the full sheet. Entries are added in the order of the
                    // student's MS_ID list, and a sheet entry whose MS_ID appears twice is added
                    // twice. If this.markSheet is still null, the outer catch reports the failure
                    // and nothing opens.
                    if (Integer.valueOf(application4.getSwitchState()) > 1 && Integer.valueOf(application4.getTimeSwitchFlag()) > 1) {
                        // The saved records are refreshed from getRecordMaps() on every
                        // multi-question call and kept on the adapter.
                        savedRecords = application4.getRecordMaps();
                        //给评分页面传评分卡信息
                        MarkSheet markSheet = new MarkSheet();
                        markSheet.mark_sheet_list = new ArrayList<>();
                        String stuMSID = stu.get("MS_ID").toString();
                        String[] temp = stuMSID.split(",");
                        for (int i = 0; i < temp.length; i++) {
                            for (int j = 0; j < this.markSheet.mark_sheet_list.size(); j++) {
                                if (temp[i].equals(this.markSheet.mark_sheet_list.get(j).MS_ID)) {
                                    markSheet.mark_sheet_list.add(this.markSheet.mark_sheet_list.get(j));
                                }
                            }
                        }
                        Log.i("scores123",markSheet.mark_sheet_list+"");
                        ((GlobalSetting) (context.getApplicationContext())).setMarkSheet(markSheet);
                        if (application4.getLoginInfo().IsAppStore != null && application4.getLoginInfo().IsAppStore.equals("1") && application4.getLoginInfo().E_Type.equals("1") && application4.getLoginInfo().IsGroup.equals("0")) {
                            // For app-store, E_Type "1", non-group logins, markSheet1 collects the
                            // MarkData parsed from the "marksheet" JSON of this student's saved
                            // records.
                            MarkSheet markSheet1 = new MarkSheet();
                            markSheet1.mark_sheet_list = new ArrayList<>();
                            for (int i = 0; i < savedRecords.size(); i++) {
                                if (savedRecords.get(i).get("Student_ID").toString().equals(stu.get("U_ID"))) {
                                    for (int j = 0; j < this.markSheet.mark_sheet_list.size(); j++) {
                                        // The saved MS_ID must be one of the single IDs in the
                                        // joined MS_ID string. markData and scoreRemark end as the last
                                        // matching record.
                                        if (savedRecords.get(i).get("MS_ID").toString().equals(this.markSheet.mark_sheet_list.get(j).MS_ID) && ("," + stu.get("MS_ID").toString() + ",").contains("," + savedRecords.get(i).get("MS_ID").toString() + ",")) {
                                            Gson gson1 = new Gson();
                                            Type type1 = new TypeToken<MarkSheet.MarkData>() {
                                            }.getType();
                                            markData = gson1.fromJson(savedRecords.get(i).get("marksheet").toString(), type1);
                                            markSheet1.mark_sheet_list.add(markData);
                                            scoreRemark = savedRecords.get(i).get("remark").toString();
                                        }
                                    }
                                }

                            }
                            // If fewer saved entries than getTimeSwitchFlag() were found, each row
                            // MS_ID missing from markSheet1 is appended from the full sheet.
                            // Example: row "a,b,c", flag 3, a saved record only for b. markSheet1
                            // starts as [b], "a" is appended to give [b,a], then "c" gives
                            // [b,a,c]. With no saved match markSheet1 is empty, the inner loop
                            // never runs and nothing is added.
                            if (markSheet1.mark_sheet_list.size() != Integer.valueOf(application4.getTimeSwitchFlag())) {
                                String stuMSID1 = stu.get("MS_ID").toString();
                                String[] temp1 = stuMSID1.split(",");
                                for (int i = 0; i < temp1.length; i++) {
                                    //判断是否已有选中题目
                                    for (int j = 0; j < markSheet1.mark_sheet_list.size(); j++) {
                                        if (temp1[i].equals(markSheet1.mark_sheet_list.get(j).MS_ID)) {
                                            // Setting j to the size ends the scan once the MS_ID
                                            // is found. The else-if appends only after the last
                                            // entry was compared without a match.
                                            j = markSheet1.mark_sheet_list.size();
                                        } else if (j == markSheet1.mark_sheet_list.size() - 1) {
                                            for (int k = 0; k < this.markSheet.mark_sheet_list.size(); k++) {
                                                if (temp1[i].equals(this.markSheet.mark_sheet_list.get(k).MS_ID)) {
                                                    markSheet1.mark_sheet_list.add(this.markSheet.mark_sheet_list.get(k));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // markSheet2 restores the row's MS_ID order, so [b,a,c] from the
                            // example becomes [a,b,c]. It replaces the plain filtered sheet only
                            // when at least one saved record matched.
                            MarkSheet markSheet2 = new MarkSheet();
                            markSheet2.mark_sheet_list = new ArrayList<>();
                            String stuMSID2 = stu.get("MS_ID").toString();
                            String[] temp2 = stuMSID2.split(",");
                            for (int i = 0; i < temp2.length; i++) {
                                //判断是否有已保存的题目
                                for (int j = 0; j < markSheet1.mark_sheet_list.size(); j++) {
                                    if (temp2[i].equals(markSheet1.mark_sheet_list.get(j).MS_ID)) {
                                        markSheet2.mark_sheet_list.add(markSheet1.mark_sheet_list.get(j));
                                    }
                                }
                            }
                            if (markSheet1.mark_sheet_list.size() != 0) {
                                ((GlobalSetting) (context.getApplicationContext())).setMarkSheet(markSheet2);
                            }
                        }
                        cls = OsceNowScoresPreviousNextActivity.class;
                    } else {
                        // Single-question path: a saved record counts only when its Student_ID and
                        // its whole MS_ID string both equal the row's values, and the first such
                        // record is used.
                        cls = ScoreActivity.class;
                        if (application4.getLoginInfo().IsAppStore != null && application4.getLoginInfo().IsAppStore.equals("1") && application4.getLoginInfo().E_Type.equals("1") && application4.getLoginInfo().IsGroup.equals("0")) {
                            savedRecords = application4.getRecordMaps();
                            for (int i = 0; i < savedRecords.size(); i++) {
                                if (savedRecords.get(i).get("Student_ID").toString().equals(stu.get("U_ID")) && savedRecords.get(i).get("MS_ID").toString().equals(stu.get("MS_ID"))) {
                                    Gson gson1 = new Gson();
                                    Type type1 = new TypeToken<MarkSheet.MarkData>() {
                                    }.getType();
                                    markData = gson1.fromJson(savedRecords.get(i).get("marksheet").toString(), type1);
                                    scoreRemark = savedRecords.get(i).get("remark").toString();
                                    break;
                                }
                            }
                        }
                    }
                }
                // Qu_ID and Qu_Code are added only when the row has a Qu_ID; a null Qu_Code beside
                // a non-null Qu_ID throws into the outer catch.
                Intent it = new Intent(context, cls);
                if (stu.get("Qu_ID") != null) {
                    it.putExtra("Qu_ID", stu.get("Qu_ID").toString());
                    it.putExtra("Qu_Code", stu.get("Qu_Code").toString());
                }
                // In the window the screen opens at once with state In. Before the start, timePlan
                // "2" opens with state Before. timePlan "1" opens at once under switch state "3"
                // and otherwise asks first. timePlan "0" opens when the start is under 30 seconds
                // away and is refused earlier. Any other value does nothing. After the end, "2" or
                // switch state "3" opens with state Out; otherwise the method asks first. dis1 < 0
                // is tested before dis2 < 0, so an end earlier than the start takes the
                // before-start rules.
                if (dis1 >= 0 && dis2 >= 0) {
                    //考试滑动条的bundle
                    Bundle bundle = new Bundle();
                    bundle.putLong("examElapseTime", examElapseTime);
                    bundle.putLong("scoreElapseTime", scoreElapseTime);
                    //item处于评分界面
                    bundle.putInt("studentTimeState", RangePosition.In.ordinal());
                    // infosOrMarkData 1 means infos and remark carry the saved MarkData and its
                    // remark; 0 means neither extra is set.
                    if (markData != null) {
                        it.putExtra("infos", markData);
                        it.putExtra("remark", scoreRemark);
                        it.putExtra("infosOrMarkData", 1);
                    } else {
                        it.putExtra("infosOrMarkData", 0);
                    }
                    it.putExtra("bundle", bundle);
                    context.startActivity(it);
                    return;
                } else if (dis1 < 0) {
                    //评分切换，实时评分
                    if (saveTimePlan != null && saveTimePlan.equals("2")) {
                        //考试滑动条的bundle
                        Bundle bundle = new Bundle();
                        bundle.putLong("examElapseTime", examElapseTime);
                        bundle.putLong("scoreElapseTime", scoreElapseTime);
                        // Only the before-start states add beforeStartTime, the student's parsed
                        // start in epoch milliseconds.
                        bundle.putLong("beforeStartTime", beforeStartTime.getTime());
                        //item处于评分界面之前
                        bundle.putInt("studentTimeState", RangePosition.Before.ordinal());
                        if (markData != null) {
                            it.putExtra("infos", markData);
                            it.putExtra("remark", scoreRemark);
                            it.putExtra("infosOrMarkData", 1);
                        } else {
                            it.putExtra("infosOrMarkData", 0);
                        }
                        it.putExtra("bundle", bundle);
                        context.startActivity(it);
                    } else if (saveTimePlan != null && saveTimePlan.equals("1") || (saveTimePlan.equals("0") && dis1 > -30000)) {
                        //是三站切换
                        if (application4.getSwitchState().equals("3")) {
                            //考试滑动条的bundle
                            Bundle bundle = new Bundle();
                            bundle.putLong("examElapseTime", examElapseTime);
                            bundle.putLong("scoreElapseTime", scoreElapseTime);
                            bundle.putLong("beforeStartTime", beforeStartTime.getTime());
                            //item处于评分界面之前
                            bundle.putInt("studentTimeState", RangePosition.Before.ordinal());
                            if (markData != null) {
                                it.putExtra("infos", markData);
                                it.putExtra("remark", scoreRemark);
                                it.putExtra("infosOrMarkData", 1);
                            } else {
                                it.putExtra("infosOrMarkData", 0);
                            }
                            it.putExtra("bundle", bundle);
                            context.startActivity(it);
                        } else {
                            // Reached in switch states other than "3". timePlan "0" within 30
                            // seconds opens directly here, so only timePlan "1" gets the dialog.
                            if (saveTimePlan.equals("0") && dis1 > -30000) {
                                //考试滑动条的bundle
                                Bundle bundle = new Bundle();
                                bundle.putLong("examElapseTime", examElapseTime);
                                bundle.putLong("scoreElapseTime", scoreElapseTime);
                                bundle.putLong("beforeStartTime", beforeStartTime.getTime());
                                //item处于评分界面之前
                                bundle.putInt("studentTimeState", RangePosition.Before.ordinal());
                                if (markData != null) {
                                    it.putExtra("infos", markData);
                                    it.putExtra("remark", scoreRemark);
                                    it.putExtra("infosOrMarkData", 1);
                                } else {
                                    it.putExtra("infosOrMarkData", 0);
                                }
                                it.putExtra("bundle", bundle);
                                context.startActivity(it);
                            } else {
                                //弹出框
                                AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setMessage("当前学生还没有开始考试，请确认是否继续评分？");
                                builder.setTitle("提示");
                                // markData and scoreRemark are fixed now. examElapseTime and
                                // scoreElapseTime are read from the fields when the button is
                                // tapped, so another scoring call in between changes the times
                                // sent.
                                final MarkSheet.MarkData savedMarkData = markData;
                                final String savedRemark = scoreRemark;
                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //考试滑动条的bundle
                                        Bundle bundle = new Bundle();
                                        bundle.putLong("examElapseTime", examElapseTime);
                                        bundle.putLong("scoreElapseTime", scoreElapseTime);
                                        bundle.putLong("beforeStartTime", beforeStartTime.getTime());
                                        //item处于评分界面之前
                                        bundle.putInt("studentTimeState", RangePosition.Before.ordinal());
                                        if (savedMarkData != null) {
                                            it.putExtra("infos", savedMarkData);
                                            it.putExtra("remark", savedRemark);
                                            it.putExtra("infosOrMarkData", 1);
                                        } else {
                                            it.putExtra("infosOrMarkData", 0);
                                        }
                                        it.putExtra("bundle", bundle);
                                        // getContext returns the context field, the same object
                                        // the direct paths start from.
                                        getContext(ScoreListAdapter.this).startActivity(it);
                                    }
                                });
                                builder.setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();
                            }
                        }
                    } else if (saveTimePlan.equals("0")) {
                        //弹出框
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                        // timePlan "0" more than 30 seconds before the start is refused. Values
                        // other than "0", "1" and "2" match no branch, and nothing happens.
                        builder.setMessage("该考生考试时间未到，不能提前评分");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                } else if (dis2 < 0) {
                    //评分切换，实时评分
                    if (saveTimePlan != null && saveTimePlan.equals("2")) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("examElapseTime", examElapseTime);
                        bundle.putLong("scoreElapseTime", scoreElapseTime);
                        //已经过了评分界面
                        bundle.putInt("studentTimeState", RangePosition.Out.ordinal());
                        if (markData != null) {
                            it.putExtra("infos", markData);
                            it.putExtra("remark", scoreRemark);
                            it.putExtra("infosOrMarkData", 1);
                        } else {
                            it.putExtra("infosOrMarkData", 0);
                        }
                        //该item完全超出评分界面的bundle
                        it.putExtra("bundle", bundle);
                        context.startActivity(it);
                    } else {
                        // After the end, only switch states other than "3" ask here. Under "3",
                        // ScoreClickListener already shows its own late confirmation for timePlan
                        // values other than "2".
                        if (!application4.getSwitchState().equals("3")) {
                            //弹出框
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                            builder.setMessage("当前学生考试时间已过,请确认是否继续评分？");
                            builder.setTitle("提示");
                            final MarkSheet.MarkData savedMarkData = markData;
                            final String savedRemark = scoreRemark;
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("examElapseTime", examElapseTime);
                                    bundle.putLong("scoreElapseTime", scoreElapseTime);
                                    //已经过了评分界面
                                    bundle.putInt("studentTimeState", RangePosition.Out.ordinal());
                                    if (savedMarkData != null) {
                                        it.putExtra("infos", savedMarkData);
                                        it.putExtra("remark", savedRemark);
                                        it.putExtra("infosOrMarkData", 1);
                                    } else {
                                        it.putExtra("infosOrMarkData", 0);
                                    }
                                    //该item完全超出评分界面的bundle
                                    it.putExtra("bundle", bundle);
                                    getContext(ScoreListAdapter.this).startActivity(it);
                                }
                            });
                            builder.setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putLong("examElapseTime", examElapseTime);
                            bundle.putLong("scoreElapseTime", scoreElapseTime);
                            //已经过了评分界面
                            bundle.putInt("studentTimeState", RangePosition.Out.ordinal());
                            if (markData != null) {
                                it.putExtra("infos", markData);
                                it.putExtra("remark", scoreRemark);
                                it.putExtra("infosOrMarkData", 1);
                            } else {
                                it.putExtra("infosOrMarkData", 0);
                            }
                            //该item完全超出评分界面的bundle
                            it.putExtra("bundle", bundle);
                            context.startActivity(it);
                        }
                    }
                }
            } catch (ParseException e) {
                // The failed parse is only printed; no screen or dialog appears.
                e.printStackTrace();
            }
        } catch (Exception e) {
            AppUtils.showAlert("无法打开评分页面", context);
        }
    }

    @Override
    public int getCount() {
        // Requires context to be a MainActivity and login info to be set. Group mode counts groups
        // only once groups is assigned; otherwise the size of items is used, with 0 for a null
        // list.
        GlobalSetting application = (GlobalSetting) ((MainActivity) context).getApplication();
        if (groups != null&&application.getLoginInfo().IsGroup.equals("1")) {
            return groups.size();
        } else {
            return items != null ? items.size() : 0;
        }
    }


    @Override
    public Object getItem(int position) {
        //判断当前是否分组排序
        GlobalSetting application = (GlobalSetting) ((MainActivity) context).getApplication();
        // In group mode a position stands for a whole group and returns its first member. Without
        // items the result is the Integer 0 rather than null.
        if (groups != null&&application.getLoginInfo().IsGroup.equals("1")) {
            return groups.get(position).get(0);
        } else {
            return items != null ? items.get(position) : 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items change.
        return position;
    }

    /**
     * Views of one row, stored in the row's tag so that a recycled row skips the lookups.
     */
    public class ViewHolder {
        public LinearLayout checkLayout;

        public TextView scoreText;// 分数
        public TextView statusText;// 状态
        public TextView timeText;// 考试时间
        public TextView examNoText;// 考试号
        public TextView numberText;// 学生编号学号
        public TextView nameText;//姓名
        public TextView classText;// 班级
        public TextView codeText;// 题目编号

        public TextView actionButton;
        public TextView viewButton;
        public TextView signButton;
        public LinearLayout questionLayout;
    }

    /**
     * Reassigned on every getView call, so it refers to the row bound last. The row listeners
     * capture stu and itemzhuangtai instead.
     */
    public ViewHolder holder;

    /**
     * 实例化Item界面
     */
    @Override
    public View getView(final int position, final View convertView,
                        ViewGroup parent) {
        View vi = convertView;

        // A new row is inflated and its views are looked up once; a recycled row takes the holder
        // from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the layout's root parameters are not applied against the list.
            vi = inflater.inflate(R.layout.layout_scoreitem_listitem, null);
            //题目编号所在父布局
            holder.questionLayout = (LinearLayout) vi.findViewById(R.id.questionScoreLayout);
            holder.checkLayout = (LinearLayout) vi.findViewById(R.id.layout_check);
            ViewUtils.adaptLayout(holder.checkLayout, true);
            vi.setTag(holder);

            holder.actionButton = vi.findViewById(R.id.action_button);
            holder.signButton = vi.findViewById(R.id.sign_button);
            holder.viewButton = vi.findViewById(R.id.view_button);
            holder.timeText = vi.findViewById(R.id.item_time);
            holder.examNoText = vi.findViewById(R.id.item_exam_no);
            holder.numberText = vi.findViewById(R.id.item_number);
            holder.classText = vi.findViewById(R.id.item_class);
            holder.codeText = vi.findViewById(R.id.item_code);
            holder.statusText = vi.findViewById(R.id.item_status);
            holder.scoreText = vi.findViewById(R.id.item_score);
            holder.nameText = vi.findViewById(R.id.item_name);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        // Rows are filled only when login info exists and IsGroup is "0". Otherwise the view is
        // returned as inflated or recycled, with no data bound.
        GlobalSetting application = (GlobalSetting) (((MainActivity) context).getApplication());
        //判断个人、分组项与visible值
        if (application.getLoginInfo()!= null) {
            //判断是否分组
            if (application.getLoginInfo().IsGroup != null && application.getLoginInfo().IsGroup.equals("0")) {
                //个人评分
                //时间的可显示与隐藏
                SharedPreferences preferences = context.getSharedPreferences("user_info", context.MODE_PRIVATE);
                // timeText is only ever hidden here and never made visible again, so a recycled
                // row keeps an earlier GONE.
                String saveTimePlan = preferences.getString("timePlan", "1");
                if (saveTimePlan.equals("2")) {
                    holder.timeText.setVisibility(View.GONE);
                }
                //班级
                if (preferences.contains("classCheck")) {
                    String classCheck = preferences.getString("classCheck", null);
                    if (classCheck.equals("true")) {
                        holder.classText.setVisibility(View.VISIBLE);
                    } else {
                        holder.classText.setVisibility(View.GONE);
                    }
                } else {
                    holder.classText.setVisibility(View.GONE);
                }
                //编号
                if (preferences.contains("numCheck")) {
                    String numCheck = preferences.getString("numCheck", null);
                    if (numCheck.equals("true")) {
                        holder.numberText.setVisibility(View.VISIBLE);
                    } else {
                        holder.numberText.setVisibility(View.GONE);
                    }
                } else {
                    holder.numberText.setVisibility(View.VISIBLE);
                }
                //姓名
                if (preferences.contains("nameCheck")) {
                    String nameCheck = preferences.getString("nameCheck", null);
                    if (nameCheck.equals("true")) {
                        holder.nameText.setVisibility(View.VISIBLE);
                    } else {
                        holder.nameText.setVisibility(View.GONE);
                    }
                } else {
                    holder.nameText.setVisibility(View.VISIBLE);
                }
                // Positions past the end of items get a view with no data bound.
                if (position < items.size()) {
                    vi.setBackgroundColor(context.getResources().getColor(R.color.layout_background));
                    final HashMap<String, Object> stu =
                            items.get(position);

                    // 考生U_ID
                    final Object itemUID = stu.get("U_ID");
                    // 判断是否是导入的虚拟考生
                    boolean isSign = (boolean) stu.get("IsVirtual").equals("1");
                    // IsVirtual "1" rows show only the sign button; a row without IsVirtual throws
                    // NullPointerException here.
                    if (isSign) {
                        holder.actionButton.setVisibility(View.GONE);
                        holder.viewButton.setVisibility(View.GONE);
                        holder.signButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.viewButton.setVisibility(View.VISIBLE);
                        holder.signButton.setVisibility(View.GONE);
                    }
                    holder.nameText.setText((String) stu.get("itemName"));
                    holder.timeText.setText((String) stu.get("itemTime"));
                    holder.examNoText.setText((String) stu.get("itemKaohao"));
                    holder.numberText.setText((String) stu.get("itemXuehao"));
                    holder.classText.setText((String) stu.get("itemBanJi"));
                    // For app-store, E_Type "1", non-group logins only the shown text changes:
                    // "未考" reads "未评分" and "已考" reads "已提交". The stored itemZhuangtai, which the
                    // click logic reads, keeps its value.
                    if (application.getLoginInfo().IsAppStore != null && application.getLoginInfo().IsAppStore.equals("1") && application.getLoginInfo().E_Type.equals("1") && application.getLoginInfo().IsGroup.equals("0")) {
                        if (stu.get("itemZhuangtai").toString().equals("未考")) {
                            holder.statusText.setText("未评分");
                        } else if (stu.get("itemZhuangtai").toString().equals("已考")) {
                            holder.statusText.setText("已提交");
                        } else {
                            holder.statusText.setText((String) stu.get("itemZhuangtai"));
                        }
                    } else {
                        holder.statusText.setText((String) stu.get("itemZhuangtai"));
                    }
                    // Captured at bind time for ScoreClickListener, which also checks the map's
                    // current value.
                    final String itemzhuangtai = stu.get("itemZhuangtai").toString();

                    // Styling runs in order. The separate checks for "未上传", "已保存" and "已提交" come
                    // after this chain and override its colours, button text or viewButton
                    // visibility.
                    if (stu.get("itemZhuangtai").equals("已考")) {
                        // 字体修改为绿色
                        holder.statusText.setTextColor(Color.parseColor("#55c439"));
                        holder.viewButton.setVisibility(View.GONE);
                        holder.actionButton.setText("查看");
                        // 已考为深灰色，未考为黑色
                        holder.timeText.setTextColor(context.getResources().getColor(R.color.dargray));
                        holder.examNoText.setTextColor(context.getResources().getColor(R.color.dargray));
                        holder.numberText.setTextColor(context.getResources().getColor(R.color.dargray));
                        holder.nameText.setTextColor(context.getResources().getColor(R.color.dargray));
                        holder.classText.setTextColor(context.getResources().getColor(R.color.dargray));
                        holder.statusText.setTextColor(context.getResources().getColor(R.color.dargray));
                        holder.scoreText.setTextColor(context.getResources().getColor(R.color.dargray));
                        holder.codeText.setTextColor(context.getResources().getColor(R.color.dargray));
                    } else if (stu.get("itemZhuangtai").equals("缺考")) {
                        // 字体修改为红色
                        holder.statusText.setTextColor(Color.parseColor("#f5321e"));
                        holder.viewButton.setVisibility(View.GONE);
                        holder.actionButton.setText("评分");
                        // 已考为深灰色，未考为黑色
                        holder.timeText.setTextColor(context.getResources().getColor(R.color.dargray));
                        holder.examNoText.setTextColor(context.getResources().getColor(R.color.dargray));
                        holder.numberText.setTextColor(context.getResources().getColor(R.color.dargray));
                        holder.nameText.setTextColor(context.getResources().getColor(R.color.dargray));
                        holder.classText.setTextColor(context.getResources().getColor(R.color.dargray));
                        holder.statusText.setTextColor(context.getResources().getColor(R.color.dargray));
                        holder.scoreText.setTextColor(context.getResources().getColor(R.color.dargray));
                        holder.codeText.setTextColor(context.getResources().getColor(R.color.dargray));
                    } else {
                        holder.statusText.setTextColor(Color.BLACK);
                        // A recycled view may still have viewButton GONE from another status; only
                        // non-virtual rows get it back.
                        if(stu.get("IsVirtual").equals("0")){
                            holder.viewButton.setVisibility(View.VISIBLE);
                        }
                        holder.actionButton.setText("评分");
                        // Under timePlan "0" or "1", the row whose U_ID matches the stored U_ID
                        // preference gets the mintcream background and black text, and every other
                        // row gets dark grey text. With no stored U_ID neither applies, and a
                        // recycled row keeps its earlier text colours except statusText.
                        if (preferences.contains("U_ID") ) {
                            String U_ID = preferences.getString("U_ID", null);
                            if (U_ID.equals(itemUID.toString() ) ) {

                                String currentTimePlan = preferences.getString("timePlan", "1");
                                if (currentTimePlan != null && (currentTimePlan.equals("0") || currentTimePlan.equals("1"))) {
                                    //底色
                                    vi.setBackgroundColor(context.getResources().getColor(R.color.mintcream));
                                    //字体颜色
                                    holder.timeText.setTextColor(context.getResources().getColor(R.color.black));
                                    holder.examNoText.setTextColor(context.getResources().getColor(R.color.black));
                                    holder.numberText.setTextColor(context.getResources().getColor(R.color.black));
                                    holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
                                    holder.classText.setTextColor(context.getResources().getColor(R.color.black));
                                    holder.statusText.setTextColor(context.getResources().getColor(R.color.black));
                                    holder.scoreText.setTextColor(context.getResources().getColor(R.color.black));
                                    holder.codeText.setTextColor(context.getResources().getColor(R.color.black));
                                }
                            } else {
                                // 已考为深灰色，未考为黑色
                                holder.timeText.setTextColor(context.getResources().getColor(R.color.dargray));
                                holder.examNoText.setTextColor(context.getResources().getColor(R.color.dargray));
                                holder.numberText.setTextColor(context.getResources().getColor(R.color.dargray));
                                holder.nameText.setTextColor(context.getResources().getColor(R.color.dargray));
                                holder.classText.setTextColor(context.getResources().getColor(R.color.dargray));
                                holder.statusText.setTextColor(context.getResources().getColor(R.color.dargray));
                                holder.scoreText.setTextColor(context.getResources().getColor(R.color.dargray));
                                holder.codeText.setTextColor(context.getResources().getColor(R.color.dargray));
                            }
                        }
                    }
                    //未上传
                    if (stu.get("itemZhuangtai").equals("未上传")) {
                        holder.statusText.setTextColor(Color.parseColor("#F51212"));
                        holder.viewButton.setVisibility(View.GONE);
                        holder.actionButton.setText("查看");
                    }
                    //已保存
                    if (stu.get("itemZhuangtai").equals("已保存")) {
                        holder.viewButton.setVisibility(View.GONE);
                        holder.statusText.setTextColor(Color.parseColor("#f5321e"));
                    }

                    //已提交
                    if (stu.get("itemZhuangtai").equals("已提交")) {
                        holder.statusText.setTextColor(Color.parseColor("#55C439"));
                        holder.viewButton.setVisibility(View.GONE);
                        holder.actionButton.setText("查看");
                    }
                    //分数字符串
                    String itemFenshu = (String) stu.get("itemFenshu");
                    //添加分数
                    Log.i("fengshu",itemFenshu);
                    if (itemFenshu.equals("")) {
                        holder.scoreText.setText(itemFenshu);
                    } else {
                        if (!itemFenshu.equals("")) {
                            //多次评分
                            if (itemFenshu.contains(",")) {
                                String[] strs = itemFenshu.split(",");
                                String tempStr = "";
                                //逗号间距去除。
                                for (int i = 0; i < strs.length; i++) {
                                    if (strs[i] != null && !strs[i].equals("")) {
                                        if (i == 0) {
                                            tempStr = strs[i];
                                        } else {
                                            tempStr = tempStr + "," + strs[i];
                                        }
                                    }
                                    if (i == strs.length - 1) {
                                        String[] tempString = tempStr.split(",");
                                        if (tempString.length == Integer.valueOf(application.getTimeSwitchFlag()))
                                            itemFenshu = tempStr;
                                    }
                                }
                                //换行
                                itemFenshu = itemFenshu.replaceAll(",", "\n");
                            }
                            holder.scoreText.setText(itemFenshu);
                        } else {
                            holder.scoreText.setText(String.format("%.2f", Float.valueOf(itemFenshu)));
                        }
                    }
                    //评分
                    holder.actionButton.setOnClickListener(new ScoreClickListener(this,preferences, stu, itemzhuangtai, position));
                    //缺考
                    holder.viewButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Under timePlan "0", marking absent is refused while getLatestTime()
                            // is before the row's itemTime. A failed parse leaves that Date at the
                            // device time taken by new Date(). Other plans post without a time
                            // check.
                            String uID=stu.get("U_ID").toString();
                            String saveTimePlan = preferences.getString("timePlan", "1");
                            if (saveTimePlan.equals("0")) {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String itemTime = application.getLatestTime().substring(0, 5) + stu.get("itemTime");
                                Date nowDate = new Date();
                                Date itemDate = new Date();
                                try {
                                    itemDate = simpleDateFormat1.parse(itemTime);
                                    nowDate = simpleDateFormat.parse(application.getLatestTime());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // With the threshold 0, marking absent is allowed from the start
                                // time on. One millisecond before itemTime gives −1, and the
                                // refusal shows.
                                long hightSlotMillis = 0;

                                long itemHightSlot = nowDate.getTime() - itemDate.getTime();
                                if (itemHightSlot < hightSlotMillis) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ScoreListAdapter.this.context, AlertDialog.THEME_HOLO_LIGHT);
                                    builder.setMessage("该考生考试时间未到，不能缺考");
                                    builder.setTitle("提示");
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                } else {
                                    markAbsent(uID );
                                }
                            } else {
                                markAbsent(uID );
                            }

                        }
                    });

                    //首页上的签到
                    holder.signButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With IsQuesSign "1" only a wait message appears. Otherwise putExtra
                            // is committed, as in ScoreClickListener, before ScanError opens with
                            // the row's U_ID as VirtualUserId.
                            if (application.getLoginInfo().IsQuesSign != null && application.getLoginInfo().IsQuesSign.equals("1")) {
                                AppUtils.showAlert("考生还未完成签到抽题，请等待", context);
                            } else {
                                Intent intent = new Intent(context, ScanError.class);
                                preferences.edit().putString("putExtra", "1").commit();
                                intent.putExtra("VirtualUserId", stu.get("U_ID").toString());
                                context.startActivity(intent);
                            }

                        }
                    });

                    //考题编号显示
                    if (application.getSwitchState().equals("2")) {
                        if (stu.get("IsVirtual")!=null&&stu.get("IsVirtual").equals("0")) {
                            String MS_TI = (String) stu.get("Qu_Code");
                            if (stu.get("Qu_Code") != null && stu.get("Qu_Code").toString().contains(",")) {
                                MS_TI = MS_TI.replaceAll(",", "\n");
                            }
                            holder.codeText.setText(MS_TI);
                            holder.codeText.setVisibility(View.VISIBLE);
                        } else {
                            holder.codeText.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holder.codeText.setVisibility(View.GONE);
                    }


                }
            }
        }
        return vi;
    }

    /**
     * Only swaps the list; notifyDataSetChanged is needed for the view to update.
     */
    public void setItems(ArrayList<HashMap<String, Object>> items1) {
        this.items = items1;
    }

    /**
     * Replaces the full sheet used by startScoring's filter. Passing null makes the next scoring
     * call reload it from getSecondMarkSheet().
     */
    public void setMarkSheet(MarkSheet sheet) {
        this.markSheet = sheet;
        Log.i("setSheet1", markSheet + "");
    }


    /**
     * Stores a new Timer in the static field that all adapters share. firstLoad limits this to one
     * call per adapter.
     */
    public void startTimer() {
        timer = new Timer();
    }

    /**
     * 向服务器提交考生缺考
     *
     * @param student_U_ID 缺考考生的U_ID
     */
    public final void markAbsent(final String student_U_ID ) {
        SharedPreferences configPrefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Without an ipconfig preference the method returns silently and posts nothing.
        if (!configPrefs.contains("ipconfig")) return;
        String ipConfig = configPrefs.getString("ipconfig", null);

        final MainActivity activity = (MainActivity) context;
        final GlobalSetting application = (GlobalSetting) activity.getApplication();
        final LoginInfoType logintype = application.getLoginInfo();
        String url = configPrefs.getString("ipPrefix", "http://") + ipConfig + "/AppDataInterface/HandScore.aspx/AddScoreInfoWithMiss";
        ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.B) Ion.with(context).load(url))
                .setBodyParameter("E_ID", logintype.E_ID)
                .setBodyParameter("ES_ID", logintype.ES_ID)
                .setBodyParameter("Room_ID", logintype.Room_ID)
                .setBodyParameter("U_ID", logintype.U_ID))
                .setBodyParameter("Student_U_ID",student_U_ID))//有缺考学生U_ID
                .setBodyParameter("EU_ID", logintype.EU_ID))
                .setBodyParameter("token", application.getLoginInfo().token))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject u) {
                        // A network or parsing error ends the callback with no message and no
                        // change to the list.
                        if (e != null)
                            return;
                        try {
                            // Result "1" (compared ignoring case) marks the first row with this
                            // U_ID as "缺考", sends a local broadcast and redraws. A response
                            // without result, or with a value other than "1" and "-99", changes
                            // nothing.
                            if (u.has("result")) {
                                String result = u.get("result").getAsString();
                                if (result.equalsIgnoreCase("1")) {
                                    // 修改考生列表的状态为缺考
                                    for (HashMap<String, Object> student : getItems(ScoreListAdapter.this)) {
                                        String U_ID = (String) student.get("U_ID");
                                        if (student_U_ID.equals(U_ID)) {
                                            student.put("itemZhuangtai", "缺考");
                                            Intent intent = new Intent("com.tellyes.osce.MainLayoutUpload");
                                            LocalBroadcastManager.getInstance(getContext(ScoreListAdapter.this)).sendBroadcast(intent);
                                            ScoreListAdapter.this.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                } else if (result.equals("-99")) {
                                    // Result "-99" shows a dialog that cannot be cancelled.
                                    // Confirming opens LoginActivity and finishes the
                                    // MainActivity.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(ScoreListAdapter.this), AlertDialog.THEME_HOLO_LIGHT);
                                    builder.setMessage("用户登录已过期，请重新登录");
                                    builder.setCancelable(false);
                                    builder.setTitle("错误");
                                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent it = new Intent(getContext(ScoreListAdapter.this), LoginActivity.class);
                                            getContext(ScoreListAdapter.this).startActivity(it);
                                            activity.finish();
                                        }
                                    });
                                    builder.create().show();
                                }
                            }
                        } catch (Exception e2) {
                        }
                    }

                });
    }
}
