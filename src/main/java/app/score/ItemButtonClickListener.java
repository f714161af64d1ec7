/*
 * Handles a tap on a scoring-list row's button and decides what opens next: a view of the
 * candidate's finished sheet, scoring at once, a question-selection dialog, or a confirmation or
 * refusal dialog. The choice rests on the row's status text, the "timePlan" value in the
 * "user_info" preferences, GlobalSetting's switch state and station count, and, when timePlan is
 * not "2" and the switch state is "3", on where the latest time falls against the row's slot and
 * scoring window. Before a choice is made, the row's U_ID is stored in GlobalSetting.token and any
 * swiped-open row is closed. The shared last step compares the row's comma-separated Qu_Code with
 * timeSwitchFlag: a count mismatch or an empty code opens ScoreTableDialog or ScoreSelectDialog,
 * and otherwise gridAdapter.startScoring runs. The three inner listeners repeat that step after a
 * dialog is confirmed, reading item, position and gridAdapter from the enclosing instance.
 */
package app.score;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import cn.king.swipelibrary.SwipeLayout;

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
import app.scoring.ScoreTableDialog;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Each instance is bound to one row: item, status and position are fixed at construction, and the
 * inner dialog listeners read them later, when the user confirms.
 */
public class ItemButtonClickListener implements View.OnClickListener {
    /**
     * Supplies the context, the row list, the mark sheet, the timer and the two dialog callbacks,
     * and receives startScoring calls and the examElapseTime and scoreElapseTime values worked out
     * below.
     */
    public final ScoreListAdapter gridAdapter;
    /**
     * Only written here: the "putExtra" flag is set to "1" on every tap, whatever path follows.
     */
    public final SharedPreferences preferences;
    /**
     * The row's data map; the keys read are U_ID, MS_ID, Qu_Code, Qu_ID, itemZhuangtai, itemTime
     * and itemEndTime.
     */
    public final HashMap item;
    /**
     * Compared with 已考, 未上传 and 已提交; any other text, null excepted, counts as a candidate still to
     * be scored.
     */
    public final String status;
    /**
     * Passed unchanged to ScoreTableDialog and ScoreSelectDialog.
     */
    public final int position;

    public ItemButtonClickListener(ScoreListAdapter gridAdapter, SharedPreferences preferences, HashMap item, String status, int position) {
        this.gridAdapter = gridAdapter;
        this.preferences = preferences;
        this.item = item;
        this.status = status;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // commit writes synchronously, so the flag is stored before anything this tap opens can
        // read it.
        preferences.edit().putString("putExtra", "1").commit();
        // toString throws NullPointerException if the row has no U_ID, before any dialog or screen
        // appears.
        String selectCode = item.get("U_ID").toString();
        String firstCode = "";
        // Every pass reads row 0, so after the loop firstCode is the first row's U_ID when the
        // list has rows and stays "" when it is empty.
        for (int j = 0; j < ScoreListAdapter.getItems(gridAdapter).size(); j++) {
            firstCode = ((HashMap) ScoreListAdapter.getItems(gridAdapter).get(0)).get("U_ID").toString();
        }
        // A missing "timePlan" reads as "1", which takes the time-window path below.
        SharedPreferences sharedPreferences = ScoreListAdapter.getContext(gridAdapter).getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        String timePlan = sharedPreferences.getString("timePlan", "1");
        // With timePlan "2" no slot times are checked at all; only the position of the row in the
        // list matters.
        if (timePlan != null && timePlan.equals("2")) {
            // For example, with rows whose U_IDs are "A" then "B", tapping B asks for confirmation
            // first and tapping A goes straight on.
            if (!firstCode.equals(selectCode)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ScoreListAdapter.getContext(gridAdapter), AlertDialog.THEME_HOLO_LIGHT);
                builder.setMessage("请确认考生信息，确定对其进行考评？");
                builder.setTitle("提示");
                // Confirming runs NewSelectClickListener, which sets the token itself; cancelling
                // only dismisses, so token keeps its previous value.
                builder.setPositiveButton("确认", new NewSelectClickListener(selectCode));
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                // The adapter's context must be a MainActivity whose application is a
                // GlobalSetting, or these casts throw ClassCastException.
                MainActivity h5Activity = ((MainActivity) ScoreListAdapter.getContext(gridAdapter));
                GlobalSetting globalSetting = (GlobalSetting) h5Activity.getApplication();
                // The token carries the selected U_ID to whatever screen or dialog opens next.
                globalSetting.token = selectCode;
                // Closes whichever row is currently swiped open, before anything is shown.
                SwipeLayout currentSwipe = ScoreListAdapter.currentSwipe;
                if (currentSwipe != null) {
                    currentSwipe.close();
                }
                // These three texts mean the sheet is finished or waiting, so it is opened for
                // viewing instead of scoring.
                if (!status.equals("已考") && !status.equals("未上传") && !status.equals("已提交")) {
                    // Only switch state "3" runs the Qu_Code check; any other state starts scoring
                    // directly.
                    if (globalSetting.getSwitchState().equals("3")) {
                        // A saved row already holds codes in Qu_Code, so those codes are checked;
                        // an unsaved row is judged by the question list size instead.
                        if (item.get("itemZhuangtai") != null && item.get("itemZhuangtai").equals("已保存")){
                            String getQuCode = item.get("Qu_Code").toString();
                            // split drops trailing empty strings: "A1,B2," gives two codes,
                            // "A1,,B2" gives three with an empty middle, and "" gives one empty
                            // string.
                            String ucode_[] = getQuCode.split(",");
                            boolean addStation = false;
                            // timeSwitchFlag is parsed as an int; for example flag "3" with
                            // Qu_Code "A1,B2" gives 2 != 3, so a dialog opens.
                            if (ucode_.length != Integer.valueOf(globalSetting.getTimeSwitchFlag())) {
                                addStation = true;
                            }
                            //查看是否有题号为空的
                            for (int l = 0; l < ucode_.length; l++) {
                                // For example, flag "3" with "A1,,B2" passes the count test but
                                // the empty middle code still opens a dialog.
                                if (ucode_[l].equals("")) {
                                    addStation = true;
                                }
                            }
                            if (addStation) {
                                // A null package list or a list of exactly one goes to the
                                // single-select dialog with callback. Any other size, zero
                                // included, goes to the table dialog with multiListener.
                                if (globalSetting.getEsPackageList() != null && globalSetting.getEsPackageList().size() != 1) {
                                    new ScoreTableDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                            gridAdapter.multiListener, position,globalSetting.getEsPackageList()).show();
                                }else {
                                    new ScoreSelectDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                            gridAdapter.callback, position).show();
                                }
                            }else {
                                // Every station has a code, so scoring begins without a dialog.
                                gridAdapter.startScoring(item);
                            }
                        }else {
                            // The Integer from valueOf is unboxed for the == against size(), so
                            // the values are compared; equal counts start scoring, and otherwise a
                            // dialog opens, chosen by package-list size as above.
                            if (Integer.valueOf(globalSetting.getTimeSwitchFlag()) == globalSetting.getQuestionList().size()) {
                                gridAdapter.startScoring(item);
                            }else {
                                if (globalSetting.getEsPackageList() != null && globalSetting.getEsPackageList().size() != 1) {
                                    new ScoreTableDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                            gridAdapter.multiListener, position,globalSetting.getEsPackageList()).show();
                                }else {
                                    new ScoreSelectDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                            gridAdapter.callback, position).show();
                                }
                            }
                        }
                    } else {
                        gridAdapter.startScoring(item);
                    }
                } else {
                    // Opens the view screen; the "unUpload" extra is added only for 未上传.
                    Intent intent = new Intent(ScoreListAdapter.getContext(gridAdapter), ScoreViewSeeNew2Activity.class);
                    if (status.equals("未上传")) {
                        intent.putExtra("unUpload", "0");
                    }
                    ScoreListAdapter.getContext(gridAdapter).startActivity(intent);
                }
            }
        } else {
            // For any timePlan other than "2" every row is treated alike, with no first-row
            // confirmation; the token and swipe steps match the path above.
            MainActivity h5Activity = ((MainActivity) ScoreListAdapter.getContext(gridAdapter));
            GlobalSetting globalSetting = (GlobalSetting) h5Activity.getApplication();
            globalSetting.token = selectCode;
            SwipeLayout currentSwipe = ScoreListAdapter.currentSwipe;
            if (currentSwipe != null) {
                currentSwipe.close();
            }
            if (!status.equals("已考") && !status.equals("未上传") && !status.equals("已提交")) {
                // Switch state "3" adds the time-window checks below; any other state starts
                // scoring at once.
                if (globalSetting.getSwitchState().equals("3")) {
                    // The timer is created on the first call only, as in ScoreClickListener.
                    if (gridAdapter.firstLoad) {
                        gridAdapter.startTimer();
                        gridAdapter.firstLoad = false;
                    }
                    try {
                        // userName is set to the row's MS_ID before any parsing, so it stays set
                        // even if a later step throws.
                        globalSetting.setUserName(item.get("MS_ID").toString());
                        Date date = new Date();//现在时间
                        Date eStartDate = new Date();//开始时间
                        Date eEndDate = new Date();//结束时间
                        // Both formats use one pattern, so the latest time and the two slot
                        // strings must all be full "yyyy-MM-dd HH:mm:ss" text once prefixed.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The latest time is read once here but read again for each prefix below.
                        String currentTime = globalSetting.getLatestTime();
                        // The first five characters of the latest time are the "yyyy-" prefix, so
                        // itemTime and itemEndTime must be in "MM-dd HH:mm:ss" form for the parse
                        // below to succeed. A time string shorter than five characters throws and
                        // is reported by the outer catch.
                        String smartTimeStart = globalSetting.getLatestTime().substring(0, 5)
                                + item.get("itemTime");
                        String smartTimeEnd = globalSetting.getLatestTime().substring(0, 5)
                                + item.get("itemEndTime");
                        // The adapter's mark sheet is filled from GlobalSetting's second mark
                        // sheet on the first tap that needs it; later taps reuse it.
                        if (ScoreListAdapter.getMarkSheet(gridAdapter) == null) {
                            ScoreListAdapter.assignMarkSheet(gridAdapter, globalSetting.getSecondMarkSheet());
                        }
                        // Only ParseException is caught here; number-format and null errors pass
                        // to the outer catch, which shows an alert.
                        try {
                            // Both values are strings from the login info; only Score_Time_Num
                            // feeds the arithmetic below.
                            String date1 = globalSetting.getLoginInfo().Exam_Time_Num;//考试时间
                            String date2 = globalSetting.getLoginInfo().Score_Time_Num;//评分时间
                            Float.valueOf(date1);
                            // Score_Time_Num is read as minutes, possibly fractional. For example,
                            // "2.5" gives 2.5 * 60 * 1000 = 150000 ms. A non-numeric value throws,
                            // and the outer catch reports it.
                            long date2L = (long) (Float.valueOf(date2) * 60 * 1000);
                            // If any of the three strings does not match the pattern,
                            // ParseException goes to the inner catch, which only logs it, and the
                            // tap then opens nothing.
                            date = format.parse(currentTime);
                            eStartDate = format1.parse(smartTimeStart);
                            eEndDate = format1.parse(smartTimeEnd);
                            // startDate is how far now is past the slot start minus the window,
                            // and endDate is how far now is before the slot end minus the window,
                            // both in milliseconds.
                            long startDate = date.getTime() - eStartDate.getTime() + date2L;
                            long endDate = eEndDate.getTime() - date.getTime() - date2L;
                            // A negative startDate means the slot has not started yet. For
                            // example, with now 9:50, start 10:00, end 10:20 and a 5-minute
                            // window, startDate = -5 min, endDate = 25 min, examElapseTime = 20
                            // min and scoreElapseTime = 5 min.
                            if (startDate < 0) {
                                gridAdapter.examElapseTime = endDate - date2L;
                                gridAdapter.scoreElapseTime = date2L;
                            } else if (startDate >= 0 && endDate >= 0) {
                                if (endDate > date2L) {
                                    gridAdapter.examElapseTime = endDate - date2L;
                                    gridAdapter.scoreElapseTime = date2L;
                                } else {
                                    // The slot has ended its exam part, so only the remaining
                                    // endDate, at most one window, is left for scoring.
                                    gridAdapter.examElapseTime = 0;
                                    gridAdapter.scoreElapseTime = endDate;
                                }
                            }
                            // When endDate is negative neither elapse field is changed above, and
                            // they keep whatever values they held.
                            Intent intent = null;
                            // Group scoring opens its own screen and skips the mark-sheet
                            // filtering below.
                            if (globalSetting.getLoginInfo().IsGroup.equals("1")) {//判断是否开启分组评分
                                intent = new Intent(ScoreListAdapter.getContext(gridAdapter), ScoreForGroupActivity.class);
                            } else if (Integer.valueOf(globalSetting.getSwitchState()) > 1 && Integer.valueOf(globalSetting.getTimeSwitchFlag()) > 1) {
                                //分站考评
                                //统计多站考评的分数
                                MarkSheet markSheet_onTime = new MarkSheet();
                                markSheet_onTime.mark_sheet_list = new ArrayList<>();
                                String msIds[] = item.get("MS_ID").toString().split(",");
                                for (int q = 0; q < msIds.length; q++) {
                                    for (int s = 0; s < ScoreListAdapter.getMarkSheet(gridAdapter).mark_sheet_list.size(); s++) {
                                        if (msIds[q].equals(ScoreListAdapter.getMarkSheet(gridAdapter).mark_sheet_list.get(s).MS_ID)) {
                                            markSheet_onTime.mark_sheet_list.add(ScoreListAdapter.getMarkSheet(gridAdapter).mark_sheet_list.get(s));
                                        }
                                    }
                                }
                                Log.i("scores123", "" + markSheet_onTime.mark_sheet_list);
                                // GlobalSetting's mark sheet is replaced by the filtered list, so
                                // later reads of it see only this candidate's stations.
                                globalSetting.setMarkSheet(markSheet_onTime);
                                intent = new Intent(ScoreListAdapter.getContext(gridAdapter), OsceNowScoresPreviousNextActivity.class);
                            } else {
                                intent = new Intent(ScoreListAdapter.getContext(gridAdapter), ScoreActivity.class);
                            }
                            // Qu_ID's presence decides both extras, so a row with Qu_ID but no
                            // Qu_Code throws at the next line and reaches the outer alert.
                            if(item.get("Qu_ID") != null){
                                intent.putExtra("Qu_ID",item.get("Qu_ID").toString());//电子题号分类ID
                                intent.putExtra("Qu_Code",item.get("Qu_Code").toString());//电子题号分类编号
                            }
                            // Only for IsAppStore "1", E_Type "1" and IsGroup "0"; the adapter's
                            // savedRecords is replaced by GlobalSetting's record maps in that
                            // case.
                            if (globalSetting.getLoginInfo().IsAppStore != null && globalSetting.getLoginInfo().IsAppStore.equals("1") && globalSetting.getLoginInfo().E_Type.equals("1") && globalSetting.getLoginInfo().IsGroup.equals("0")) {
                                gridAdapter.savedRecords = globalSetting.getRecordMaps();
                                for (int i = 0; i < gridAdapter.savedRecords.size(); i++) {
                                    // Compared with the raw U_ID object, so a match needs U_ID to
                                    // be a String with the same text as Student_ID.
                                    if (gridAdapter.savedRecords.get(i).get("Student_ID").toString().equals(item.get("U_ID"))) {
                                        Gson gson = new Gson();
                                        Type markdata = new TypeToken<MarkSheet.MarkData>() {
                                        }.getType();
                                        MarkSheet.MarkData markdata1 = gson.fromJson(gridAdapter.savedRecords.get(i).get("marksheet").toString(), markdata);
                                        String remark = gridAdapter.savedRecords.get(i).get("remark").toString();
                                        break;
                                    }
                                }
                            }
                            // Inside the window (both values zero or more) the tap needs no prompt
                            // and goes to the same Qu_Code check as the timePlan "2" path.
                            if (startDate >= 0 && endDate >= 0) {
                                if (item.get("itemZhuangtai") != null && item.get("itemZhuangtai").equals("已保存")){
                                    String getQuCode = item.get("Qu_Code").toString();
                                    String ucode_[] = getQuCode.split(",");
                                    boolean addStation = false;
                                    if (ucode_.length != Integer.valueOf(globalSetting.getTimeSwitchFlag())) {
                                        addStation = true;
                                    }
                                    //查看是否有题号为空的
                                    for (int l = 0; l < ucode_.length; l++) {
                                        if (ucode_[l].equals("")) {
                                            addStation = true;
                                        }
                                    }
                                    if (addStation) {
                                        if (globalSetting.getEsPackageList() != null && globalSetting.getEsPackageList().size() != 1) {
                                            new ScoreTableDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                                    gridAdapter.multiListener, position,globalSetting.getEsPackageList()).show();
                                        }else {
                                            new ScoreSelectDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                                    gridAdapter.callback, position).show();
                                        }
                                    }else {
                                        gridAdapter.startScoring(item);
                                    }
                                }else {
                                    if (Integer.valueOf(globalSetting.getTimeSwitchFlag()) == globalSetting.getQuestionList().size()) {
                                        gridAdapter.startScoring(item);
                                    }else {
                                        if (globalSetting.getEsPackageList() != null && globalSetting.getEsPackageList().size() != 1) {
                                            new ScoreTableDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                                    gridAdapter.multiListener, position,globalSetting.getEsPackageList()).show();
                                        }else {
                                            new ScoreSelectDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                                    gridAdapter.callback, position).show();
                                        }
                                    }
                                }
                            } else if (startDate < 0) {
                                if (timePlan != null && timePlan.equals("2")) {
                                    if (item.get("itemZhuangtai") != null && item.get("itemZhuangtai").equals("已保存")){
                                        String getQuCode = item.get("Qu_Code").toString();
                                        String ucode_[] = getQuCode.split(",");
                                        boolean addStation = false;
                                        if (ucode_.length != Integer.valueOf(globalSetting.getTimeSwitchFlag())) {
                                            addStation = true;
                                        }
                                        //查看是否有题号为空的
                                        for (int l = 0; l < ucode_.length; l++) {
                                            if (ucode_[l].equals("")) {
                                                addStation = true;
                                            }
                                        }
                                        if (addStation) {
                                            if (globalSetting.getEsPackageList() != null && globalSetting.getEsPackageList().size() != 1) {
                                                new ScoreTableDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                                        gridAdapter.multiListener, position,globalSetting.getEsPackageList()).show();
                                            }else {
                                                new ScoreSelectDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                                        gridAdapter.callback, position).show();
                                            }
                                        }else {
                                            gridAdapter.startScoring(item);
                                        }
                                    }else {
                                        if (Integer.valueOf(globalSetting.getTimeSwitchFlag()) == globalSetting.getQuestionList().size()) {
                                            gridAdapter.startScoring(item);
                                        }else {
                                            if (globalSetting.getEsPackageList() != null && globalSetting.getEsPackageList().size() != 1) {
                                                new ScoreTableDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                                        gridAdapter.multiListener, position,globalSetting.getEsPackageList()).show();
                                            }else {
                                                new ScoreSelectDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                                        gridAdapter.callback, position).show();
                                            }
                                        }
                                    }
                                } else if ((timePlan == null) || (timePlan.equals("1")) || ( timePlan.equals("0") && startDate - date2L > (-1 * date2L))) {
                                    if (timePlan.equals("0") && startDate > (-1 * date2L)) {
                                        if (item.get("itemZhuangtai") != null && item.get("itemZhuangtai").equals("已保存")){
                                            String getQuCode = item.get("Qu_Code").toString();
                                            String ucode_[] = getQuCode.split(",");
                                            boolean addStation = false;
                                            if (ucode_.length != Integer.valueOf(globalSetting.getTimeSwitchFlag())) {
                                                addStation = true;
                                            }
                                            //查看是否有题号为空的
                                            for (int l = 0; l < ucode_.length; l++) {
                                                if (ucode_[l].equals("")) {
                                                    addStation = true;
                                                }
                                            }
                                            if (addStation) {
                                                if (globalSetting.getEsPackageList() != null && globalSetting.getEsPackageList().size() != 1) {
                                                    new ScoreTableDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                                            gridAdapter.multiListener, position,globalSetting.getEsPackageList()).show();
                                                }else {
                                                    new ScoreSelectDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                                            gridAdapter.callback, position).show();
                                                }
                                            }else {
                                                gridAdapter.startScoring(item);
                                            }
                                        }else {
                                            if (Integer.valueOf(globalSetting.getTimeSwitchFlag()) == globalSetting.getQuestionList().size()) {
                                                gridAdapter.startScoring(item);
                                            }else {
                                                if (globalSetting.getEsPackageList() != null && globalSetting.getEsPackageList().size() != 1) {
                                                    new ScoreTableDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                                            gridAdapter.multiListener, position,globalSetting.getEsPackageList()).show();
                                                }else {
                                                    new ScoreSelectDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                                            gridAdapter.callback, position).show();
                                                }
                                            }
                                        }
                                    } else {
                                        // Reached with timePlan "1", or "0" with startDate not
                                        // above -date2L: asks before scoring a candidate whose
                                        // slot has not begun.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ScoreListAdapter.getContext(gridAdapter), AlertDialog.THEME_HOLO_LIGHT);
                                        builder.setMessage("当前学生还没有开始考试，请确认是否继续评分？");
                                        builder.setTitle("提示");

                                        // Confirming runs the Qu_Code check in
                                        // DialogConfirmClickListener; cancelling leaves the token
                                        // already set above.
                                        builder.setPositiveButton("确认", new DialogConfirmClickListener(globalSetting, h5Activity));

                                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.create().show();
                                    }
                                } else if (timePlan.equals("0")) {
                                    // Reached with timePlan "0" when the test above fails: early
                                    // scoring is refused with only an OK button; any other
                                    // timePlan value matches neither branch and the tap ends
                                    // without a dialog.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ScoreListAdapter.getContext(gridAdapter), AlertDialog.THEME_HOLO_LIGHT);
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

                            } else if (endDate < 0) {
                                if (timePlan != null && timePlan.equals("2")) {
                                    if (item.get("itemZhuangtai") != null && item.get("itemZhuangtai").equals("已保存")){
                                        String getQuCode = item.get("Qu_Code").toString();
                                        String ucode_[] = getQuCode.split(",");
                                        boolean addStation = false;
                                        if (ucode_.length != Integer.valueOf(globalSetting.getTimeSwitchFlag())) {
                                            addStation = true;
                                        }
                                        //查看是否有题号为空的
                                        for (int l = 0; l < ucode_.length; l++) {
                                            if (ucode_[l].equals("")) {
                                                addStation = true;
                                            }
                                        }
                                        if (addStation) {
                                            if (globalSetting.getEsPackageList() != null && globalSetting.getEsPackageList().size() != 1) {
                                                new ScoreTableDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                                        gridAdapter.multiListener, position,globalSetting.getEsPackageList()).show();
                                            }else {
                                                new ScoreSelectDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                                        gridAdapter.callback, position).show();
                                            }
                                        }else {
                                            gridAdapter.startScoring(item);
                                        }
                                    }else {
                                        if (Integer.valueOf(globalSetting.getTimeSwitchFlag()) == globalSetting.getQuestionList().size()) {
                                            gridAdapter.startScoring(item);
                                        }else {
                                            if (globalSetting.getEsPackageList() != null && globalSetting.getEsPackageList().size() != 1) {
                                                new ScoreTableDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                                        gridAdapter.multiListener, position,globalSetting.getEsPackageList()).show();
                                            }else {
                                                new ScoreSelectDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                                        gridAdapter.callback, position).show();
                                            }
                                        }
                                    }
                                } else {
                                    // Asks before scoring a candidate whose slot time has passed.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ScoreListAdapter.getContext(gridAdapter), AlertDialog.THEME_HOLO_LIGHT);
                                    builder.setMessage("当前学生考试时间已过,请确认是否继续评分？");
                                    builder.setTitle("提示");

                                    // Confirming runs DialogConfirmAltClickListener, which
                                    // performs the same Qu_Code check.
                                    builder.setPositiveButton("确认", new DialogConfirmAltClickListener(globalSetting, h5Activity));

                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            }
                        } catch (ParseException parseException) {
                            parseException.printStackTrace();
                        }
                    } catch (Exception e) {
                        AppUtils.showAlert("无法打开评分页面", ScoreListAdapter.getContext(gridAdapter));
                    }
                } else {
                    // Without switch state "3" no times are checked and scoring starts directly.
                    gridAdapter.startScoring(item);
                }
            } else {
                // Same view path as under timePlan "2": finished rows open the view screen, with
                // "unUpload" set only for 未上传.
                Intent intent = new Intent(ScoreListAdapter.getContext(gridAdapter), ScoreViewSeeNew2Activity.class);
                if (status.equals("未上传")) {
                    intent.putExtra("unUpload", "0");
                }
                ScoreListAdapter.getContext(gridAdapter).startActivity(intent);
            }
        }
    }

    //重写点击事件的弹框
    private class NewSelectClickListener implements DialogInterface.OnClickListener {
        /**
         * The U_ID captured when the dialog was built; onClick stores it as the token only after
         * confirmation.
         */
        private String selectCode;

        public NewSelectClickListener(String selectCode) {
            this.selectCode = selectCode;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The token changes only here, on confirmation, so cancelling keeps the previous
            // candidate selected.
            MainActivity h5Activity = ((MainActivity) ScoreListAdapter.getContext(gridAdapter));
            GlobalSetting globalSetting = (GlobalSetting) h5Activity.getApplication();
            globalSetting.token = selectCode;
            // The status check comes after the confirmation, and no swiped row is closed on this
            // path.
            if (status.equals("已考") || status.equals("未上传") || status.equals("已提交")) {
                Intent intent = new Intent(ScoreListAdapter.getContext(gridAdapter), ScoreViewSeeNew2Activity.class);
                if (status.equals("未上传")) {
                    intent.putExtra("unUpload", "0");
                }
                ScoreListAdapter.getContext(gridAdapter).startActivity(intent);
            } else {
                // The timer and time-window checks of the other path are not applied here; only
                // switch state "3" decides whether the Qu_Code check runs.
                if (globalSetting.getSwitchState().equals("3")) {
                    if (item.get("itemZhuangtai") != null && item.get("itemZhuangtai").equals("已保存")){
                        String getQuCode = item.get("Qu_Code").toString();
                        String ucode_[] = getQuCode.split(",");
                        boolean addStation = false;
                        // An empty Qu_Code splits to a single empty string, so a saved row without
                        // codes always gets a dialog.
                        if (ucode_.length == 1 && ucode_[0].equals("")) {
                            addStation = true;
                        }
                        // For example, flag "2" with Qu_Code "A1" gives 1 != 2, so a dialog opens.
                        if (ucode_.length != Integer.valueOf(globalSetting.getTimeSwitchFlag())) {
                            addStation = true;
                        }
                        //查看是否有题号为空的
                        for (int j = 0; j < ucode_.length; j++) {
                            if (ucode_[j].equals("")) {
                                addStation = true;
                            }
                        }
                        if (addStation) {
                            if (globalSetting.getEsPackageList() != null && globalSetting.getEsPackageList().size() != 1) {
                                new ScoreTableDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                        gridAdapter.multiListener, position,globalSetting.getEsPackageList()).show();
                            }else {
                                new ScoreSelectDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                        gridAdapter.callback, position).show();
                            }
                        }else {
                            // All stations have codes, so scoring starts without a dialog.
                            gridAdapter.startScoring(item);
                        }
                    }else {
                        // As on the direct path, an unsaved row starts scoring only when
                        // timeSwitchFlag equals the question list size.
                        if (Integer.valueOf(globalSetting.getTimeSwitchFlag()) == globalSetting.getQuestionList().size()) {
                            gridAdapter.startScoring(item);
                        }else {
                            if (globalSetting.getEsPackageList() != null && globalSetting.getEsPackageList().size() != 1) {
                                new ScoreTableDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                        gridAdapter.multiListener, position,globalSetting.getEsPackageList()).show();
                            }else {
                                new ScoreSelectDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                        gridAdapter.callback, position).show();
                            }
                        }
                    }
                } else {
                    // Other switch states skip the code check entirely.
                    gridAdapter.startScoring(item);
                }
            }
        }
    }

    //重写点击事件的弹框
    private class DialogConfirmClickListener implements DialogInterface.OnClickListener {
        /**
         * Both are captured when the not-started dialog is built; item, position and gridAdapter
         * come from the enclosing listener when the button is pressed.
         */
        private GlobalSetting globalSetting;
        private MainActivity h5Activity;

        public DialogConfirmClickListener(GlobalSetting globalSetting, MainActivity h5Activity) {
            this.globalSetting = globalSetting;
            this.h5Activity = h5Activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Runs after the user confirms scoring before the slot start; no time values are
            // rechecked here.
            if(item.get("itemZhuangtai") != null && item.get("itemZhuangtai").equals("已保存")){
                String getQuCode = item.get("Qu_Code").toString();
                String ucode_[] = getQuCode.split(",");
                boolean addStation = false;
                // An empty Qu_Code yields one empty code, which forces a dialog.
                if (ucode_.length == 1 && ucode_[0].equals("")) {
                    addStation = true;
                }

                // A count different from timeSwitchFlag also forces a dialog; for example "A1,B2"
                // with flag "3".
                if (ucode_.length != Integer.valueOf(globalSetting.getTimeSwitchFlag())) {
                    addStation = true;
                }
                //查看是否有题号为空的
                for (int j = 0; j < ucode_.length; j++) {
                    if (ucode_[j].equals("")) {
                        addStation = true;
                    }
                }

                if (addStation) {
                    if (globalSetting.getEsPackageList() != null && globalSetting.getEsPackageList().size() != 1) {
                        new ScoreTableDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                gridAdapter.multiListener, position,globalSetting.getEsPackageList()).show();
                    }else {
                        new ScoreSelectDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                gridAdapter.callback, position).show();
                    }
                }else {
                    // Every station has a non-empty code, so scoring begins at once.
                    gridAdapter.startScoring(item);
                }
            }else {
                // An unsaved row starts directly only when the station count equals the question
                // list size.
                if (Integer.valueOf(globalSetting.getTimeSwitchFlag()) == globalSetting.getQuestionList().size()) {
                    gridAdapter.startScoring(item);
                } else {
                    if (globalSetting.getEsPackageList() != null && globalSetting.getEsPackageList().size() != 1) {
                        new ScoreTableDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                gridAdapter.multiListener, position,globalSetting.getEsPackageList()).show();
                    }else {
                        new ScoreSelectDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                gridAdapter.callback, position).show();
                    }
                }
            }
        }
    }

    //重写点击事件的弹框
    private class DialogConfirmAltClickListener implements DialogInterface.OnClickListener {
        /**
         * Captured when the past-time dialog is built; the rest of the state comes from the
         * enclosing listener.
         */
        private GlobalSetting globalSetting;
        private MainActivity h5Activity;

        public DialogConfirmAltClickListener(GlobalSetting globalSetting, MainActivity h5Activity) {
            this.globalSetting = globalSetting;
            this.h5Activity = h5Activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Runs after the user confirms scoring past the slot end; the check is the same as in
            // DialogConfirmClickListener.
            if (item.get("itemZhuangtai") != null && item.get("itemZhuangtai").equals("已保存")){
                String getQuCode = item.get("Qu_Code").toString();
                String ucode_[] = getQuCode.split(",");
                boolean addStation = false;
                // An empty Qu_Code yields one empty code, so a dialog opens.
                if (ucode_.length == 1 && ucode_[0].equals("")) {
                    addStation = true;
                }

                // For example, flag "2" with "A1,B2,C3" gives 3 != 2, so a dialog opens.
                if (ucode_.length != Integer.valueOf(globalSetting.getTimeSwitchFlag())) {
                    addStation = true;
                }
                //查看是否有题号为空的
                for (int j = 0; j < ucode_.length; j++) {
                    if (ucode_[j].equals("")) {
                        addStation = true;
                    }
                }

                if (addStation) {
                    if (globalSetting.getEsPackageList() != null  && globalSetting.getEsPackageList().size() != 1) {
                        new ScoreTableDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                gridAdapter.multiListener, position,globalSetting.getEsPackageList()).show();
                    }else {
                        new ScoreSelectDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                gridAdapter.callback, position).show();
                    }
                }else {
                    // With all codes present the row goes straight to scoring.
                    gridAdapter.startScoring(item);
                }
            }else {
                // Equal counts start scoring; otherwise the package-list size picks the table or
                // the single-select dialog.
                if (Integer.valueOf(globalSetting.getTimeSwitchFlag()) == globalSetting.getQuestionList().size()) {
                    gridAdapter.startScoring(item);
                } else {
                    if (globalSetting.getEsPackageList() != null && globalSetting.getEsPackageList().size() != 1) {
                        new ScoreTableDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                gridAdapter.multiListener, position,globalSetting.getEsPackageList()).show();
                    }else {
                        new ScoreSelectDialog(ScoreListAdapter.getContext(gridAdapter), h5Activity, globalSetting.getQuestionList(), item,
                                gridAdapter.callback, position).show();
                    }
                }
            }
        }
    }

}
