/*
 * Handles a row's action button. From the timePlan preference, the row's status, getSwitchState()
 * and the student's time window, it decides whether to open ScoreViewSeeNew2Activity, start
 * scoring at once, ask for questions first, or ask for confirmation. Every scoring path ends in
 * ScoreListAdapter.startScoring, which recomputes the times and opens the screen. The confirmation
 * dialogs hand off to SelectStudentListener, ConfirmEarlyScoringListener or
 * ConfirmLateScoringListener, and each of these reruns the same checks. Under switch state "3" the
 * early and late confirmations happen here, because startScoring itself opens without asking in
 * that state.
 */
package app.score;

import static app.score.ScoreListAdapter.assignMarkSheet;
import static app.score.ScoreListAdapter.getContext;
import static app.score.ScoreListAdapter.getItems;
import static app.score.ScoreListAdapter.getMarkSheet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.MainActivity;
import com.velmelix.webview.OsceNowScoresPreviousNextActivity;
import com.velmelix.webview.ScoreActivity;
import com.velmelix.webview.ScoreForGroupActivity;
import com.velmelix.webview.ScoreViewSeeNew2Activity;

import app.scoring.AppUtils;
import app.scoring.ScoreSelectDialog;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ScoreClickListener implements View.OnClickListener {
    public final ScoreListAdapter adapter;
    public final SharedPreferences preferences;
    /**
     * This is the row map held in the adapter's items, not a copy. Keys that onSelectObject or
     * submit write into it are therefore seen on this listener's next click.
     */
    public final HashMap stu;
    /**
     * This is the status captured when the row was bound. The checks below also read the map's
     * current itemZhuangtai, which markAbsent can change afterwards.
     */
    public final String itemzhuangtai;
    /**
     * The row index, passed on unchanged to every ScoreSelectDialog opened from this listener.
     */
    public final int position;
    public ScoreClickListener(ScoreListAdapter adapter, SharedPreferences preferences, HashMap stu, String itemzhuangtai, int position) {
        this.adapter = adapter;
        this.preferences = preferences;
        this.stu = stu;
        this.itemzhuangtai = itemzhuangtai;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // commit writes synchronously, so the value is stored before any screen below opens. The
        // sign button in ScoreListAdapter writes the same key the same way.
        preferences.edit().putString("putExtra", "1").commit();
        // A row without U_ID throws NullPointerException here, before any dialog or screen.
        String currentStudent_U_ID=stu.get("U_ID").toString();
        String currentFirstFirst_U_ID="";
        // Each pass reads item 0, so the variable ends as the U_ID of the first row in the
        // adapter's list.
        for (int i = 0; i< getItems(adapter).size(); i++){
             currentFirstFirst_U_ID=getItems(adapter).get(0).get("U_ID").toString();
        }

        //读取评分模式
        SharedPreferences preferences1 = getContext(adapter).getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Under timePlan "2", only the first row of the list scores without a prompt. Any other
        // row first needs confirmation, and SelectStudentListener then repeats the direct path of
        // the else branch.
        String saveTimePlanStr = preferences1.getString("timePlan", "1");
        if (saveTimePlanStr != null && saveTimePlanStr.equals("2")) {
            if (!currentFirstFirst_U_ID.equals(currentStudent_U_ID)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(adapter),
                        AlertDialog.THEME_HOLO_LIGHT);
                builder.setMessage("请确认考生信息，确定对其进行考评？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new SelectStudentListener(this, currentStudent_U_ID));
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                // All further work is left to SelectStudentListener. Cancelling only dismisses, so
                // the application's token stays unchanged.
                return;
            } else {
                // The adapter's context must be a MainActivity; any other context throws
                // ClassCastException here.
                MainActivity activity=(MainActivity) getContext(adapter);
                GlobalSetting application = (GlobalSetting) activity.getApplication();
                // The token is set to the student's U_ID before anything opens, including for the
                // view-only statuses.
                application.token=currentStudent_U_ID;
                // Rows with status "已考", "未上传" or "已提交" are not scored again from here; they open
                // ScoreViewSeeNew2Activity instead.
                if (!itemzhuangtai.equals("已考") && !itemzhuangtai.equals("未上传") && !itemzhuangtai.equals("已提交")) {
                    // Only switch state "3" checks the question selection. Every other state goes
                    // straight to startScoring with the MS_ID, Qu_ID and Qu_Code already on the
                    // row.
                    if (application.getSwitchState().equals("3")) {
                        if (stu.get("itemZhuangtai")!=null&&stu.get("itemZhuangtai").equals("已保存")) {
                            // With flag "2": "A,B" starts scoring, "A" opens ScoreSelectDialog
                            // because the count differs, and ",B" opens it because the first piece
                            // is empty.
                            String[] splitIdArray=stu.get("Qu_Code").toString().split(",");
                            boolean isContain = false;
                            if(splitIdArray.length!=Integer.valueOf(application.getTimeSwitchFlag())){
                                isContain = true;
                            }
                            for (int i=0;i<splitIdArray.length;i++){
                                if(splitIdArray[i].equals("")){
                                    isContain = true;
                                }
                            }
                            if (isContain) {
                                // adapter.callback is the adapter itself, so the picked indices
                                // arrive in onSelectObject. That method rewrites MS_ID, Qu_Code
                                // and Qu_ID on this same map and then calls startScoring.
                                new ScoreSelectDialog(getContext(adapter), (MainActivity) activity,
                                        application.getQuestionList(), stu, adapter.callback,position)
                                        .show();
                            } else {
                                // Under timePlan "2", startScoring opens the screen before, during
                                // and after the time window without asking again.
                                adapter.startScoring(stu);
                            }
                        }else{
                            // An unsaved row skips the question dialog only when the flag equals
                            // the size of the question list, for example flag "3" with three
                            // questions.
                            if(Integer.valueOf(application.getTimeSwitchFlag())==application.getQuestionList().size()){
                                adapter.startScoring(stu);
                            }else{
                                new ScoreSelectDialog(getContext(adapter), (MainActivity) activity,
                                        application.getQuestionList(), stu, adapter.callback,position)
                                        .show();
                            }
                        }

                    } else {
                        adapter.startScoring(stu);

                    }

                } else {
                    // The intent carries no student field. Its only possible extra is unUpload "0"
                    // for a "未上传" row, and the token already holds the student's U_ID.
                    Intent intent = new Intent(getContext(adapter), ScoreViewSeeNew2Activity.class);
                    if (itemzhuangtai.equals("未上传")) {
                        intent.putExtra("unUpload", "0");

                    }
                    getContext(adapter).startActivity(intent);
                }
            }
        } else {
            // Same token assignment and status checks as under timePlan "2". Here, switch state
            // "3" also looks at the student's time window before scoring.
            MainActivity activity=(MainActivity) getContext(adapter);
            GlobalSetting application = (GlobalSetting) activity.getApplication();
            application.token = currentStudent_U_ID;

            if (!itemzhuangtai.equals("已考") && !itemzhuangtai.equals("未上传") && !itemzhuangtai.equals("已提交")) {
                if (application.getSwitchState().equals("3")) {
                    // The shared timer is created on this adapter's first scoring click only.
                    // Clearing firstLoad here keeps startScoring from creating it again.
                    if (adapter.firstLoad) {
                        adapter.startTimer();
                        adapter.firstLoad = false;
                    }
                    // Any exception in this block other than ParseException lands in the outer
                    // catch, which shows "无法打开评分页面" and skips the remaining steps. Examples are a
                    // missing row key, null login info, or a non-numeric setting.
                    try {
                        // The row's MS_ID may be a comma-joined list. startScoring passes it to
                        // setUserName again.
                        application.setUserName(stu.get("MS_ID").toString());

                        Date date1 = new Date();
                        Date date2 = new Date();
                        Date date3 = new Date();
                        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // getLatestTime() is parsed with yyyy-MM-dd HH:mm:ss, so its first five
                        // characters are the year and dash. itemTime and itemEndTime must supply
                        // the MM-dd HH:mm:ss part, or parse throws ParseException. A latest-time
                        // string shorter than five characters throws from substring into the outer
                        // catch instead.
                        String startTime = application.getLatestTime().substring(0, 5) + stu.get("itemTime");
                        String endTime = application.getLatestTime().substring(0, 5) + stu.get("itemEndTime");
                        // The adapter's full sheet is loaded on first need and then kept for later
                        // clicks and for startScoring.
                        if (getMarkSheet(adapter) == null) {
                            assignMarkSheet(adapter, application.getSecondMarkSheet()); //二站评分卡
                        }
                        // 设置评分页面显示的时间
                        try {
                            // A non-numeric Exam_Time_Num throws here, and the outer catch then
                            // ends the click with a message and nothing opened.
                            Float.valueOf(application.getLoginInfo().Exam_Time_Num).floatValue();
                            // 评分时间，单位毫秒
                            long scoreTime = (long) (Float.valueOf(application.getLoginInfo().Score_Time_Num) * 60 * 1000);
                            // 当前时间
                            date3 = simpleDateFormat1.parse(application.getLatestTime());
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
                                // With Score_Time_Num "5", scoreTime is 5 × 60 × 1000 = 300000 ms.
                                // Before the start, with 25 minutes left until the end (1500000
                                // ms), examElapseTime becomes 1200000.
                                adapter.examElapseTime = dis2 - scoreTime;
                                adapter.scoreElapseTime = scoreTime;
                            }
                            //在考试时间中
                            if (dis1 >= 0 && dis2 >= 0) {
                                //还有评分时间
                                if (dis2 > scoreTime) {
                                    // With 20 minutes left (dis2 = 1200000) and scoreTime 300000,
                                    // examElapseTime is 900000 and scoreElapseTime 300000. With 2
                                    // minutes left (120000), the else branch gives 0 and 120000.
                                    adapter.examElapseTime = dis2 - scoreTime;
                                    adapter.scoreElapseTime = scoreTime;
                                }
                                //已经不具备评分时间
                                else {
                                    // These fields are only a pre-check: startScoring recomputes
                                    // them from its own reading of getLatestTime(). After the end
                                    // time neither block runs, so the fields keep the values an
                                    // earlier call left.
                                    adapter.examElapseTime = 0;
                                    adapter.scoreElapseTime = dis2;
                                }
                            }


                            //是否是分组教学
                            Class<?> cls1 = null;
                            // Group logins (IsGroup "1") skip the sheet filtering that follows.
                            if (application.getLoginInfo().IsGroup.equals("1")) {
                                cls1 = ScoreForGroupActivity.class;
                            } else {
                                // With more than one question per student, the application's mark
                                // sheet is replaced by the adapter's sheet entries whose MS_ID
                                // occurs in the row's MS_ID, in the row's order. If the adapter
                                // has no sheet, this throws into the outer catch and the alert
                                // shows.
                                if (Integer.valueOf(application.getSwitchState()) > 1 && Integer.valueOf(application.getTimeSwitchFlag()) > 1) {
                                    //给评分页面传评分卡信息
                                    MarkSheet markSheet = new MarkSheet();
                                    markSheet.mark_sheet_list = new ArrayList<>();
                                    String stuMSID = stu.get("MS_ID").toString();
                                    String[] temp = stuMSID.split(",");
                                    for (int i = 0; i < temp.length; i++) {
                                        for (int j = 0; j < getMarkSheet(adapter).mark_sheet_list.size(); j++) {
                                            if (temp[i].equals(getMarkSheet(adapter).mark_sheet_list.get(j).MS_ID)) {
                                                markSheet.mark_sheet_list.add(getMarkSheet(adapter).mark_sheet_list.get(j));
                                            }

                                        }

                                    }
                                    Log.i("scores123","" + markSheet.mark_sheet_list);
                                    application.setMarkSheet(markSheet);
                                    cls1 = OsceNowScoresPreviousNextActivity.class;
                                } else {
                                    cls1 = ScoreActivity.class;
                                }

                            }
                            Intent it = new Intent(getContext(adapter), cls1);
                            if (stu.get("Qu_ID") != null) {
                                it.putExtra("Qu_ID", stu.get("Qu_ID").toString());
                                it.putExtra("Qu_Code", stu.get("Qu_Code").toString());
                            }
                            if (application.getLoginInfo().IsAppStore != null && application.getLoginInfo().IsAppStore.equals("1") && application.getLoginInfo().E_Type.equals("1") && application.getLoginInfo().IsGroup.equals("0")) {
                                adapter.savedRecords = application.getRecordMaps();
                                for (int i = 0; i < adapter.savedRecords.size(); i++) {
                                    if (adapter.savedRecords.get(i).get("Student_ID").toString().equals(stu.get("U_ID"))) {
                                        Gson gson1 = new Gson();
                                        Type type1 = new TypeToken<MarkSheet.MarkData>() {
                                        }.getType();
                                        MarkSheet.MarkData markData = gson1.fromJson(adapter.savedRecords.get(i).get("marksheet").toString(), type1);
                                        adapter.savedRecords.get(i).get("remark").toString();
                                        break;
                                    }
                                }
                            }

                            // Inside the exam window nothing asks for confirmation; the question
                            // check alone decides between ScoreSelectDialog and startScoring.
                            if (dis1 >= 0 && dis2 >= 0) {
                                if (stu.get("itemZhuangtai") != null && stu.get("itemZhuangtai").equals("已保存")) {
                                    String[] splitIdArray=stu.get("Qu_Code").toString().split(",");
                                    boolean isContain = false;
                                    if(splitIdArray.length!=Integer.valueOf(application.getTimeSwitchFlag())){
                                        isContain = true;
                                    }
                                    for (int i=0;i<splitIdArray.length;i++){
                                        if(splitIdArray[i].equals("")){
                                            isContain = true;
                                        }
                                    }
                                    if (isContain) {
                                        new ScoreSelectDialog(getContext(adapter), (MainActivity) activity,
                                                application.getQuestionList(), stu, adapter.callback, position)
                                                .show();
                                        return;
                                    } else {
                                        adapter.startScoring(stu);
                                    }
                                } else {
                                    if(Integer.valueOf(application.getTimeSwitchFlag())==application.getQuestionList().size()){
                                        adapter.startScoring(stu);
                                    }else{
                                        new ScoreSelectDialog(getContext(adapter), (MainActivity) activity,
                                                application.getQuestionList(), stu, adapter.callback, position)
                                                .show();
                                        return;
                                    }
                                }
                            } else if (dis1 < 0) {
                                //评分切换，实时评分
                                if (saveTimePlanStr != null && saveTimePlanStr.equals("2")) {
                                    if (stu.get("itemZhuangtai") != null && stu.get("itemZhuangtai").equals("已保存")) {
                                        String[] splitIdArray=stu.get("Qu_Code").toString().split(",");
                                        boolean isContain = false;
                                        if(splitIdArray.length!=Integer.valueOf(application.getTimeSwitchFlag())){
                                            isContain = true;
                                        }
                                        for (int i=0;i<splitIdArray.length;i++){
                                            if(splitIdArray[i].equals("")){
                                                isContain = true;
                                            }
                                        }
                                        if (isContain) {
                                            new ScoreSelectDialog(getContext(adapter), (MainActivity) activity,
                                                    application.getQuestionList(), stu, adapter.callback, position)
                                                    .show();
                                            return;
                                        } else {
                                            adapter.startScoring(stu);
                                            return;
                                        }
                                    } else {
                                        if(Integer.valueOf(application.getTimeSwitchFlag())==application.getQuestionList().size()){
                                            adapter.startScoring(stu);
                                        }else{
                                            new ScoreSelectDialog(getContext(adapter), (MainActivity) activity,
                                                    application.getQuestionList(), stu, adapter.callback, position)
                                                    .show();
                                        }
                                        return;
                                    }


                                }
                                //评分切换，按照时间开始评分也可以实时评分
                                if (saveTimePlanStr != null && saveTimePlanStr.equals("1") || (saveTimePlanStr.equals("0") && dis1 > -30000)) {
                                    // timePlan "0" within that margin scores without asking;
                                    // timePlan "1" gets the confirmation dialog.
                                    if (saveTimePlanStr.equals("0") && dis1 > -30000) {
                                        if (stu.get("itemZhuangtai") != null && stu.get("itemZhuangtai").equals("已保存")) {
                                            String[] splitIdArray=stu.get("Qu_Code").toString().split(",");
                                            boolean isContain = false;
                                            if(splitIdArray.length!=Integer.valueOf(application.getTimeSwitchFlag())){
                                                isContain = true;
                                            }
                                            for (int i=0;i<splitIdArray.length;i++){
                                                if(splitIdArray[i].equals("")){
                                                    isContain = true;
                                                }
                                            }
                                            if (isContain) {
                                                new ScoreSelectDialog(getContext(adapter), (MainActivity) activity,
                                                        application.getQuestionList(), stu, adapter.callback, position)
                                                        .show();
                                            } else {
                                                adapter.startScoring(stu);
                                            }
                                        } else {
                                            if(Integer.valueOf(application.getTimeSwitchFlag())==application.getQuestionList().size()){
                                                adapter.startScoring(stu);
                                            }else{
                                                new ScoreSelectDialog(getContext(adapter), (MainActivity) activity,
                                                        application.getQuestionList(), stu, adapter.callback, position)
                                                        .show();
                                            }
                                        }

                                    } else {
                                        //弹出框
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(adapter), AlertDialog.THEME_HOLO_LIGHT);
                                        builder.setMessage("当前学生还没有开始考试，请确认是否继续评分？");
                                        builder.setTitle("提示");
                                        // On confirm, ConfirmEarlyScoringListener reruns the
                                        // question check. Because the switch state is "3",
                                        // startScoring then opens the screen in its before-start
                                        // state without a second prompt.
                                        builder.setPositiveButton("确认", new ConfirmEarlyScoringListener(this, application, activity));
                                        builder.setNegativeButton("取消",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        builder.create().show();
                                    }

                                } else {
                                    // timePlan "0" more than 30 seconds early is refused outright.
                                    // Any timePlan value other than "0" and "1" reaching this
                                    // point shows nothing.
                                    if (saveTimePlanStr.equals("0")) {
                                        //弹出框
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(adapter), AlertDialog.THEME_HOLO_LIGHT);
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


                                }


                            } else if (dis2 < 0) {
                                //评分切换，实时评分
                                if (saveTimePlanStr != null && saveTimePlanStr.equals("2")) {
                                    if (stu.get("itemZhuangtai") != null && stu.get("itemZhuangtai").equals("已保存")) {
                                        String[] splitIdArray=stu.get("Qu_Code").toString().split(",");
                                        boolean isContain = false;
                                        if(splitIdArray.length!=Integer.valueOf(application.getTimeSwitchFlag())){
                                            isContain = true;
                                        }
                                        for (int i=0;i<splitIdArray.length;i++){
                                            if(splitIdArray[i].equals("")){
                                                isContain = true;
                                            }
                                        }
                                        if (isContain) {
                                            new ScoreSelectDialog(getContext(adapter), (MainActivity) activity,
                                                    application.getQuestionList(), stu, adapter.callback, position)
                                                    .show();
                                        } else {
                                            adapter.startScoring(stu);
                                        }
                                    } else {
                                        if(Integer.valueOf(application.getTimeSwitchFlag())==application.getQuestionList().size()){
                                            adapter.startScoring(stu);
                                        }else{
                                            new ScoreSelectDialog(getContext(adapter), (MainActivity) activity,
                                                    application.getQuestionList(), stu, adapter.callback, position)
                                                    .show();
                                        }

                                    }


                                } else {
                                    //弹出框
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(adapter), AlertDialog.THEME_HOLO_LIGHT);
                                    // Past the end, ConfirmLateScoringListener reruns the question
                                    // check on confirm. Under switch state "3", startScoring then
                                    // opens the screen in its after-end state without asking
                                    // again.
                                    builder.setMessage("当前学生考试时间已过,请确认是否继续评分？");
                                    builder.setTitle("提示");
                                    builder.setPositiveButton("确认", new ConfirmLateScoringListener(this, application, activity));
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

                        } catch (ParseException e) {
                            // The parse failure is only printed; the click ends with no dialog and
                            // no screen.
                            e.printStackTrace();
                        }
                    } catch (Exception e2) {
                        // Also reached by NumberFormatException from a non-numeric setting and by
                        // NullPointerException from a missing row key or an absent sheet.
                        AppUtils.showAlert("无法打开评分页面", getContext(adapter));
                    }

                } else {
                    // Switch states other than "3" skip both the time check and the question check
                    // here; startScoring applies its own time rules.
                    adapter.startScoring(stu);
                }

            } else {
                // Same view-only path as under timePlan "2". The token already holds this
                // student's U_ID.
                Intent intent = new Intent(getContext(adapter), ScoreViewSeeNew2Activity.class);
                if (itemzhuangtai.equals("未上传")) {
                    intent.putExtra("unUpload", "0");

                }
                getContext(adapter).startActivity(intent);
            }
        }
    }

}
