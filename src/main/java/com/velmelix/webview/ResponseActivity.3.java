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
import app.scoring.ScoreSelectDialog;
import app.scoring.ScoreSheetDialog;
import app.scoring.ScoreTableDialog;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.SocketSendModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * Examinee list screen. It receives list, sheet and score callbacks through the implemented
 * listener interfaces and starts scoring from scoreStudent.
 */
public class ResponseActivity extends Activity implements StudentListAdapter.PositionListener, ScoreSheetDialog.OnSubmitListener, ScoreSelectDialog.SingleScoreListener, StudentListAdapter.StudentSelectListener, ScoreTableDialog.ScoreSubmitListener
{
    public LinearLayout emptyPanel;
    /**
     * This is compared with the selected U_ID to choose which confirmation flow runs.
     */
    public String currentItem; // 当前正在操作的考生ID
    public String selectedId;
    public ImageView backImage;
    public MarkSheet markSheet; // 评分表
    public LinearLayout rootLayout;
    public Bitmap photoBitmap;
    public TextView timeView;
    public TextView hintText;
    public TextView numberView;
    public TextView nameView;
    public TextView classText;
    public GlobalSetting globalSetting; // 全局变量，用于获取、存取各种信息
    public StudentListAdapter presenter; // 列表适配器
    public UserInfoAdapter dialogAdapter;
    public SharedPreferences preferences;
    public LinearLayout bottomLayout;
    public Timer refreshTimer;
    public CountDownTimer countDownTimer;
    public TextView countText;
    /**
     * Each row holds at least U_ID and an MS_ID string that may list several sheet IDs.
     */
    public ArrayList<HashMap<String, Object>> allStudents = new ArrayList<>(); // 所有人的评分列表
    public ArrayList<HashMap<String, Object>> backupList = new ArrayList<>();
    public int pageIndex = 0;
    public String classTitle = "";
    public int currentIndex = -1;
    /**
     * Cleared whenever scoring is started by hand.
     */
    public boolean autoCall = true;
    /**
     * May hold several comma-separated sheet IDs, and is written back into rowList as MS_ID.
     */
    public String markSheetId; // 所有评分表ID
    public String questionCode; // 考题编号
    public String questionId; // 考题ID
    public Boolean cachedMarkSheet;

    /**
     * Opens scoring for one examinee after a series of checks and a confirmation dialog.
     * historyItem must hold non-null itemName, itemXuehao, itemKaohao and U_ID, because each is
     * read with toString().
     */
    public final void scoreStudent(final HashMap<String, Object> historyItem) {
        String itemName = historyItem.get("itemName").toString();
        String itemXuehao = historyItem.get("itemXuehao").toString();
        String itemKaohao = historyItem.get("itemKaohao").toString();

        final String U_ID=historyItem.get("U_ID").toString();
        // Rows with an empty MS_ID are skipped. For the first row with this U_ID, at least one
        // loaded sheet ID must appear in its MS_ID, or the error dialog ends the call.
        for (int i = 0; i < allStudents.size(); ++i) {
            if(allStudents.get(i).get("MS_ID").equals("")){
                continue;
            }
            if (allStudents.get(i).get("U_ID").toString().equals(U_ID)) {

                // 所有评分表ID
                for (int j = 0; j < markSheet.mark_sheet_list.size(); ++j) {
                    String markSheetID = markSheet.mark_sheet_list.get(j).MS_ID;
                    // This is a substring test on the student's MS_ID string, not an exact ID
                    // match. For example, "12,15" contains "5" and "1".
                    if (!allStudents.get(i).get("MS_ID").toString().contains(markSheetID)) {
                        // The error shows only after the last sheet in the list has failed to
                        // match, and the first match breaks out. An empty mark_sheet_list skips
                        // this loop, so no error is shown.
                        if (j == markSheet.mark_sheet_list.size() - 1) {
                            showErrorDialog();
                            return;
                        }
                    } else {
                        break;
                    }
                }
                // Only the first row with a matching U_ID is checked.
                break;
            }
        }


        // autoCall is cleared before the checks below, so it stays off even when one of them
        // returns early.
        autoCall = false;

        Log.i("studentNoScore", pageIndex + "");
        // pageIndex 0 is taken to mean no examinee is left to score.
        if (pageIndex == 0) {
            Toast.makeText(ResponseActivity.this, "当前考试所有考生已评分完毕", Toast.LENGTH_SHORT).show();
            return;
        }

        // The sheet must be loaded before any lookup below walks mark_sheet_list.
        if (markSheet == null) {
            Toast.makeText(ResponseActivity.this, "评分表正在加载中,请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        // A row with this U_ID and SE_Status "4" blocks scoring until the status is changed.
        for (int j = 0; j < presenter.getItems().size(); j++) {
            if (((HashMap) presenter.getItems().get(j)).get("U_ID").toString().equals(U_ID) && ((HashMap) presenter.getItems().get(j)).get("SE_Status").equals("4")) {
                Toast.makeText(globalSetting, "请将考生设置为已到", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Because && binds tighter than ||, this runs when AllocateCount is null, or when it is
        // non-empty and U_ID is non-empty. An empty AllocateCount skips the whole block and no
        // dialog appears. A null AllocateCount lets an empty U_ID through.
        if (globalSetting.getLoginInfo().AllocateCount == null || globalSetting.getLoginInfo().AllocateCount != null && !globalSetting.getLoginInfo().AllocateCount.equals("") && !U_ID.equals(""))
        {
            // A different examinee than currentItem goes through the inline flow below. The same
            // examinee goes to ConfirmClickListener instead.
            if (!U_ID.equals(currentItem)) {
                // In switch state "3" the previous questionId and markSheetId are kept when no
                // rowList entry matches. Other states start from empty strings.
                if (globalSetting.getSwitchState().equals("3")) {

                } else {
                    questionId = "";
                    markSheetId = "";
                }
                // 获取随机分配列表中该考生的题库和评分表ID
                for (int j = 0; j < globalSetting.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                    if(globalSetting.rowList.get(j).get("U_ID").equals(U_ID))
                    {
                        questionId = globalSetting.rowList.get(j).get("Qu_ID").toString();
                        questionCode = globalSetting.rowList.get(j).get("Qu_Code").toString();
                        markSheetId = globalSetting.rowList.get(j).get("MS_ID").toString();
                        break;
                    }
                }
                if (preferences.contains("nameCheck")) {
                    String nameCheck = preferences.getString("nameCheck", null);
                    String numCheck = preferences.getString("numCheck", null);
                    if (nameCheck.equals("true")) {

                    } else if (numCheck.equals("true")) {

                    }

                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                dialog.setMessage("该考生状态已置为完成，是否去评分？");
                dialog.setTitle("提示");
                dialog.setPositiveButton("去评分", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With IsMain "1", the server is told about the start first and navigation
                        // waits for its reply. Otherwise navigation happens at once with no
                        // request.
                        if (getGlobalSetting(ResponseActivity.this).getLoginInfo().IsMain.equals("1"))
                        {
                            // The loading dialog is stored through setDataAdapter, so the callback
                            // can fetch and dismiss it.
                            setDataAdapter(ResponseActivity.this, AnimatedMessageDialog.showLoading(ResponseActivity.this, "正在加载数据", true, false, null));
                            SharedPreferences userInfo = getSharedPreferences("user_info", 0);
                            String Uri = userInfo.getString("ipconfig", null);
                            String Ip = userInfo.getString("ipPrefix", "http://");

                            // E_Type "2" uses the single-student path, and "3" or "4" use the
                            // multi-student path. Any other type leaves Ip as the bare prefix with
                            // no host or path.
                            if (getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("2")) {
                                Ip += Uri + "/AppDataInterface/HandScore.aspx/SingleResponseStudentBegin";
                            } else if (getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("3") || getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("4")) {
                                Ip += Uri + "/AppDataInterface/HandScore.aspx/MultiResponseStudentBegin";
                            }

                            new TypeToken<SocketSendModel>() {
                            }.getType();
                            // Outside switch state "3" the IDs found in rowList above are cleared
                            // again, so this request sends empty Qu_ID and MS_ID. Only state "3"
                            // sends the looked-up values.
                            if (!getGlobalSetting(ResponseActivity.this).getSwitchState().equals("3")) {
                                questionId = "";
                                markSheetId = "";
                            }


                            // The request times out after 5000 ms. All parameters are sent as form
                            // fields, and U_ID goes out as Student_ID.
                            com.koushikdutta.ion.Ion.with(getApplicationContext())

                                    .load(Ip).setTimeout(5000)
                                    .setBodyParameter("E_ID", getGlobalSetting(ResponseActivity.this).getLoginInfo().E_ID)
                                    .setBodyParameter("ES_ID", getGlobalSetting(ResponseActivity.this).getLoginInfo().ES_ID)
                                    .setBodyParameter("Student_ID", U_ID)
                                    .setBodyParameter("Qu_ID", questionId)
                                    .setBodyParameter("MS_ID", markSheetId)
                                    .setBodyParameter("token", getGlobalSetting(ResponseActivity.this).getLoginInfo().token)

                                    .asJsonObject()
                                    .setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                                        @Override
                                        public void onCompleted(Exception e, JsonObject JO_Result) {
                                            // The loading dialog is dismissed first, on every
                                            // outcome, including network failure.
                                            getDataAdapter(ResponseActivity.this).dismiss();
                                            if (e == null) {
                                                // Only "1" navigates, and only "-99" forces a new
                                                // login. Any other result closes the loading dialog
                                                // and does nothing more.
                                                String s_result = JO_Result.get("result").getAsString();
                                                if (s_result != null && s_result.equals("1")) {
                                                    final GlobalSetting GT0 = (GlobalSetting) getApplication();
                                                    if (getIsMain(ResponseActivity.this))
                                                    {
                                                        Intent intent = new Intent(ResponseActivity.this, ResponseGuideActivity.class);
                                                        ArrayList list = new ArrayList();
                                                        HashMap map = new HashMap<>();
                                                        map.put("itemKaohao", itemKaohao);
                                                        map.put("itemName", itemName);
                                                        map.put("itemXuehao", itemXuehao);
                                                        list.add(map);

                                                        // Exam_Time_Num is minutes as text, converted to
                                                        // milliseconds. For example, "1.5" gives 90000. Text
                                                        // that is not a number makes Float.valueOf throw.
                                                        long examElapseTime = (long) (Float.valueOf(GT0.getLoginInfo().Exam_Time_Num) * 60 * 1000);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putLong("examElapseTime", examElapseTime);
                                                        intent.putExtra("bundle", bundle);
                                                        intent.putExtra("data", list);
                                                        intent.putExtra("justScore", "1");



                                                        startActivity(intent);
                                                    } else {
                                                        Intent scoreIntent;
                                                        // Switch state "1" always opens ScoreActivity and
                                                        // skips all question and sheet lookups below.
                                                        if (GT0.getSwitchState().equals("1")) {
                                                            scoreIntent = new Intent(ResponseActivity.this, ScoreActivity.class);
                                                        } else {
                                                            // The flag is parsed as an integer, so a non-numeric
                                                            // value throws here. Any flag above 1 opens the
                                                            // previous/next scoring screen.
                                                            if (Integer.valueOf(GT0.getTimeSwitchFlag()) > 1) {
                                                                scoreIntent = new Intent(ResponseActivity.this, OsceNowScoresPreviousNextActivity.class);
                                                            } else {
                                                                scoreIntent = new Intent(ResponseActivity.this, ScoreActivity.class);
                                                            }
                                                            if (GT0.getSwitchState().equals("2")) {
                                                                // This loop has no break, so when several rows share
                                                                // the U_ID the last one wins. The lookup at the top
                                                                // of the method keeps the first match instead.
                                                                if (GT0.getTimeSwitchFlag().equals("1")) {

                                                                    for (int j = 0; j < GT0.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                                                                        if(GT0.rowList.get(j).get("U_ID").equals(U_ID))
                                                                        {
                                                                            questionId = GT0.rowList.get(j).get("Qu_ID").toString();
                                                                        }
                                                                    }
                                                                    scoreIntent.putExtra("Qu_ID", questionId);
                                                                    // 查询覆盖评分表
                                                                    for (int i = 0; i < getStudentRows(ResponseActivity.this).size(); i++) {
                                                                        if (((HashMap) getStudentRows(ResponseActivity.this).get(i)).get("U_ID").toString().equals(U_ID)) {
                                                                            // setUserName receives the student's raw MS_ID
                                                                            // string, which can be comma-separated. The last
                                                                            // matching student row wins.
                                                                            GT0.setUserName(((HashMap) getStudentRows(ResponseActivity.this).get(i)).get("MS_ID").toString());
                                                                        }
                                                                    }

                                                                } else {
                                                                    // Rebuilds a MarkSheet holding only the sheets
                                                                    // listed in this row's comma-separated MS_ID, in
                                                                    // that order. For example, "7,9" picks sheets 7 and
                                                                    // 9 from the loaded list. The split does not trim,
                                                                    // so " 9" would not match "9".
                                                                    for (int j = 0; j < GT0.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                                                                        if (GT0.rowList.get(j).get("U_ID").toString().equals(U_ID)) {
                                                                            if (GT0.rowList.get(j).get("Qu_ID") != null) {
                                                                                scoreIntent.putExtra("Qu_ID", GT0.rowList.get(j).get("Qu_ID").toString());
                                                                                scoreIntent.putExtra("Qu_Code", GT0.rowList.get(j).get("Qu_Code").toString());
                                                                            }
                                                                            MarkSheet markSheetJO = new MarkSheet();
                                                                            markSheetJO.mark_sheet_list = new ArrayList();
                                                                            String[] ids = GT0.rowList.get(j).get("MS_ID").toString().split(",");
                                                                            for (int s = 0; s < ids.length; s++) {
                                                                                for (int k = 0; k < getMarkSheet(ResponseActivity.this).mark_sheet_list.size(); k++) { // 判断当前点击的评分表被撤回了吗？
                                                                                    if (ids[s].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(k).MS_ID)) {
                                                                                        markSheetJO.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(k)); // 查询覆盖的评分表list
                                                                                        break;
                                                                                    } else {
                                                                                        // An ID that matches no loaded sheet ends the flow
                                                                                        // with updateUi and starts no activity. If the
                                                                                        // loaded list is empty, the inner loop never runs,
                                                                                        // so no return happens and an empty MarkSheet is
                                                                                        // stored.
                                                                                        if (k == getMarkSheet(ResponseActivity.this).mark_sheet_list.size() - 1) { // 说明评分表被撤回了
                                                                                            // 查找评分表
                                                                                            updateUi(ResponseActivity.this);
                                                                                            return;
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                            GT0.setMarkSheet(markSheetJO);
                                                                        }
                                                                    }
                                                                }
                                                            } else if (GT0.getSwitchState().equals("3")) {
                                                                if (GT0.getTimeSwitchFlag().equals("1")) {

                                                                    // Qu_ID is put here and put again at the end of this
                                                                    // branch, after the lookup. The later value replaces
                                                                    // this one in the intent.
                                                                    scoreIntent.putExtra("Qu_ID", questionId);
                                                                    // 记录当前操作的题库ID
                                                                    for (int j = 0; j < GT0.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                                                                        if(GT0.rowList.get(j).get("U_ID").equals(U_ID))
                                                                        {
                                                                            // A main user writes the chosen question into the
                                                                            // shared row. A non-main user reads question, sheet
                                                                            // and code back from the row.
                                                                            if(GT0.getLoginInfo().IsMain.equals("1")){
                                                                                GT0.rowList.get(j).put("Qu_ID",questionId);
                                                                                GT0.rowList.get(j).put("Qu_Code",questionCode);
                                                                            }
                                                                            if (!GT0.getLoginInfo().IsMain.equals("1") && !GT0.getSwitchState().equals("1")) {
                                                                                questionId = GT0.rowList.get(j).get("Qu_ID").toString();
                                                                                markSheetId = GT0.rowList.get(j).get("MS_ID").toString();
                                                                                questionCode = GT0.rowList.get(j).get("Qu_Code").toString();
                                                                            }
                                                                        }
                                                                    }
                                                                    // 查询覆盖评分表
                                                                    GT0.setUserName(markSheetId);
                                                                    scoreIntent.putExtra("Qu_ID", questionId);
                                                                    scoreIntent.putExtra("Qu_Code", questionCode);
                                                                } else {
                                                                    for (int j = 0; j < GT0.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                                                                        if(GT0.rowList.get(j).get("U_ID").equals(U_ID) && !GT0.getLoginInfo().IsMain.equals("1") && !GT0.getSwitchState().equals("1"))
                                                                        {
                                                                            questionId = GT0.rowList.get(j).get("Qu_ID").toString();
                                                                            markSheetId = GT0.rowList.get(j).get("MS_ID").toString();
                                                                            questionCode = GT0.rowList.get(j).get("Qu_Code").toString();
                                                                        }
                                                                    }
                                                                    if (questionId != null) {
                                                                        scoreIntent.putExtra("Qu_ID", questionId);
                                                                        scoreIntent.putExtra("Qu_Code", questionCode);
                                                                    }
                                                                    // 记录当前操作的题库ID
                                                                    for (int j = 0; j < GT0.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                                                                        if(GT0.rowList.get(j).get("U_ID").equals(U_ID))
                                                                        {
                                                                            GT0.rowList.get(j).put("Qu_ID",questionId);
                                                                            GT0.rowList.get(j).put("Qu_Code", questionCode);
                                                                            GT0.rowList.get(j).put("MS_ID",markSheetId);
                                                                            MarkSheet markSheetJO=new MarkSheet();
                                                                            markSheetJO.mark_sheet_list=new ArrayList();
                                                                            String[] ids=GT0.rowList.get(j).get("MS_ID").toString().split(",");
                                                                            for(int s=0;s<ids.length;s++)
                                                                            {
                                                                                for(int k=0;k<getMarkSheet(ResponseActivity.this).mark_sheet_list.size();k++)
                                                                                { // 判断当前点击的评分表被撤回了吗？
                                                                                    if(ids[s].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(k).MS_ID))
                                                                                    {
                                                                                        markSheetJO.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(k));// 查询覆盖的评分表list
                                                                                        break;
                                                                                    }
                                                                                    else
                                                                                    {
                                                                                        if(k==getMarkSheet(ResponseActivity.this).mark_sheet_list.size()-1)
                                                                                        {// 说明评分表被撤回了
                                                                                            // 查找评分表
                                                                                            updateUi(ResponseActivity.this);
                                                                                            return;
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                            GT0.setMarkSheet(markSheetJO);
                                                                        }
                                                                    }

                                                                }
                                                            }
                                                        }
                                                        long examElapseTime = (long) (Float.valueOf(GT0.getLoginInfo().Exam_Time_Num) * 60 * 1000);
                                                        // Score_Time_Num is converted the same way. For
                                                        // example, "2" gives 120000.
                                                        long scoreElapseTime = (long) (Float.valueOf(GT0.getLoginInfo().Score_Time_Num) * 60 * 1000);

                                                        Bundle bundle = new Bundle();
                                                        bundle.putLong("examElapseTime", examElapseTime);
                                                        bundle.putLong("scoreElapseTime", scoreElapseTime);
                                                        scoreIntent.putExtra("bundle", bundle);
                                                        scoreIntent.putExtra("justScore", "1");


                                                        startActivity(scoreIntent);
                                                        // These are set right after launch. GT0.token is
                                                        // overwritten with the examinee ID, not a login
                                                        // token.
                                                        GT0.setExamNo(U_ID);
                                                        GT0.token=U_ID;

                                                    }
                                                    // The photos and exam name are reset to the
                                                    // placeholder, so this screen shows no examinee when
                                                    // the user comes back.
                                                    getBackImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                                                    getFrontImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                                                    getBackImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.image_holder_logo));
                                                    getFrontImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.image_holder_logo));
                                                    setExamName(ResponseActivity.this, "");
                                                } else if (s_result != null && s_result.equals("-99")) {
                                                    AlertDialog.Builder dialog = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                                    dialog.setMessage("用户登录已过期，请重新登录");
                                                    dialog.setCancelable(false);
                                                    dialog.setTitle("错误");
                                                    dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent intent = new Intent(ResponseActivity.this, LoginActivity.class);
                                                            startActivity(intent);
                                                            // finish() removes this screen, so back from the
                                                            // login screen does not return to an expired
                                                            // session.
                                                            finish();
                                                        }
                                                    });
                                                    dialog.create().show();
                                                }

                                            } else {
                                                Toast.makeText(getGlobalSetting(ResponseActivity.this), "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                            // The confirmation dialog closes as soon as the request is queued,
                            // without waiting for the response. Only the loading dialog waits for
                            // it.
                            dialog.dismiss();
                        } else {

                            // For a non-main user in state "3", an empty questionId means the
                            // lookup found no question. The screen is refreshed and nothing is
                            // opened. A null questionId is let through.
                            if (!getGlobalSetting(ResponseActivity.this).getLoginInfo().IsMain.equals("1") && getGlobalSetting(ResponseActivity.this).getSwitchState().equals("3")) {

                                    if (questionId!=null && questionId.equals("")) {
                                        updateUi(ResponseActivity.this);
                                        return;
                                    }

                            }
                            // This is the same navigation as the success path of the request
                            // above, run without a server call.
                            final GlobalSetting GT0 = (GlobalSetting) getApplication();
                            if (getIsMain(ResponseActivity.this))
                            {
                                Intent intent = new Intent(ResponseActivity.this, ResponseGuideActivity.class);
                                ArrayList list = new ArrayList();
                                HashMap map = new HashMap<>();
                                map.put("itemKaohao", itemKaohao);
                                map.put("itemName", itemName);
                                map.put("itemXuehao", itemXuehao);
                                list.add(map);

                                long examElapseTime = (long) (Float.valueOf(GT0.getLoginInfo().Exam_Time_Num) * 60 * 1000);
                                Bundle bundle = new Bundle();
                                bundle.putLong("examElapseTime", examElapseTime);
                                intent.putExtra("bundle", bundle);
                                intent.putExtra("data", list);
                                intent.putExtra("justScore", "1");



                                startActivity(intent);
                            } else {
                                Intent scoreIntent;
                                if (GT0.getSwitchState().equals("1")) {
                                    scoreIntent = new Intent(ResponseActivity.this, ScoreActivity.class);
                                } else {
                                    if (Integer.valueOf(GT0.getTimeSwitchFlag()) > 1) {
                                        scoreIntent = new Intent(ResponseActivity.this, OsceNowScoresPreviousNextActivity.class);
                                    } else {
                                        scoreIntent = new Intent(ResponseActivity.this, ScoreActivity.class);
                                    }
                                    // Switch state "2" resolves the question and sheets from
                                    // rowList. Flag "1" sets the user name, and other flags
                                    // rebuild the MarkSheet.
                                    if (GT0.getSwitchState().equals("2")) {
                                        if (GT0.getTimeSwitchFlag().equals("1")) {

                                            for (int j = 0; j < GT0.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                                                if(GT0.rowList.get(j).get("U_ID").equals(U_ID))
                                                {
                                                    questionId = GT0.rowList.get(j).get("Qu_ID").toString();
                                                }
                                            }
                                            scoreIntent.putExtra("Qu_ID", questionId);
                                            // 查询覆盖评分表
                                            for (int i = 0; i < getStudentRows(ResponseActivity.this).size(); i++) {
                                                if (((HashMap) getStudentRows(ResponseActivity.this).get(i)).get("U_ID").toString().equals(U_ID)) {
                                                    GT0.setUserName(((HashMap) getStudentRows(ResponseActivity.this).get(i)).get("MS_ID").toString());
                                                }
                                            }

                                        } else {
                                            for (int j = 0; j < GT0.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                                                if (GT0.rowList.get(j).get("U_ID").toString().equals(U_ID)) {
                                                    if (GT0.rowList.get(j).get("Qu_ID") != null) {
                                                        scoreIntent.putExtra("Qu_ID", GT0.rowList.get(j).get("Qu_ID").toString());
                                                        scoreIntent.putExtra("Qu_Code", GT0.rowList.get(j).get("Qu_Code").toString());
                                                    }
                                                    MarkSheet markSheetJO = new MarkSheet();
                                                    markSheetJO.mark_sheet_list = new ArrayList();
                                                    String[] ids = GT0.rowList.get(j).get("MS_ID").toString().split(",");
                                                    for (int s = 0; s < ids.length; s++) {
                                                        for (int k = 0; k < getMarkSheet(ResponseActivity.this).mark_sheet_list.size(); k++) { // 判断当前点击的评分表被撤回了吗？
                                                            if (ids[s].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(k).MS_ID)) {
                                                                markSheetJO.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(k)); // 查询覆盖的评分表list
                                                                break;
                                                            } else {
                                                                if (k == getMarkSheet(ResponseActivity.this).mark_sheet_list.size() - 1) { // 说明评分表被撤回了
                                                                    // 查找评分表
                                                                    updateUi(ResponseActivity.this);
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    GT0.setMarkSheet(markSheetJO);
                                                }
                                            }
                                        }
                                    } else if (GT0.getSwitchState().equals("3")) {
                                        if (GT0.getTimeSwitchFlag().equals("1")) {

                                            scoreIntent.putExtra("Qu_ID", questionId);
                                            // 记录当前操作的题库ID
                                            for (int j = 0; j < GT0.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                                                if(GT0.rowList.get(j).get("U_ID").equals(U_ID))
                                                {
                                                    if(GT0.getLoginInfo().IsMain.equals("1")){
                                                        GT0.rowList.get(j).put("Qu_ID",questionId);
                                                        GT0.rowList.get(j).put("Qu_Code",questionCode);
                                                    }
                                                    if (!GT0.getLoginInfo().IsMain.equals("1") && !GT0.getSwitchState().equals("1")) {
                                                        questionId = GT0.rowList.get(j).get("Qu_ID").toString();
                                                        markSheetId = GT0.rowList.get(j).get("MS_ID").toString();
                                                        questionCode = GT0.rowList.get(j).get("Qu_Code").toString();
                                                    }
                                                }
                                            }
                                            // 查询覆盖评分表
                                            GT0.setUserName(markSheetId);
                                            scoreIntent.putExtra("Qu_ID", questionId);
                                            scoreIntent.putExtra("Qu_Code", questionCode);
                                        } else {
                                            for (int j = 0; j < GT0.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                                                if(GT0.rowList.get(j).get("U_ID").equals(U_ID) && !GT0.getLoginInfo().IsMain.equals("1") && !GT0.getSwitchState().equals("1"))
                                                {
                                                    questionId = GT0.rowList.get(j).get("Qu_ID").toString();
                                                    markSheetId = GT0.rowList.get(j).get("MS_ID").toString();
                                                    questionCode = GT0.rowList.get(j).get("Qu_Code").toString();
                                                }
                                            }
                                            // questionId is null only if it was never assigned.
                                            // Qu_ID and Qu_Code are then left out of the intent.
                                            if (questionId != null) {
                                                scoreIntent.putExtra("Qu_ID", questionId);
                                                scoreIntent.putExtra("Qu_Code", questionCode);
                                            }
                                            // 记录当前操作的题库ID
                                            for (int j = 0; j < GT0.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                                                if(GT0.rowList.get(j).get("U_ID").equals(U_ID))
                                                {
                                                    GT0.rowList.get(j).put("Qu_ID",questionId);
                                                    GT0.rowList.get(j).put("Qu_Code", questionCode);
                                                    GT0.rowList.get(j).put("MS_ID",markSheetId);
                                                    MarkSheet markSheetJO=new MarkSheet();
                                                    markSheetJO.mark_sheet_list=new ArrayList();
                                                    String[] ids=GT0.rowList.get(j).get("MS_ID").toString().split(",");
                                                    for(int s=0;s<ids.length;s++)
                                                    {
                                                        for(int k=0;k<getMarkSheet(ResponseActivity.this).mark_sheet_list.size();k++)
                                                        { // 判断当前点击的评分表被撤回了吗？
                                                            if(ids[s].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(k).MS_ID))
                                                            {
                                                                markSheetJO.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(k));// 查询覆盖的评分表list
                                                                break;
                                                            }
                                                            else
                                                            {
                                                                if(k==getMarkSheet(ResponseActivity.this).mark_sheet_list.size()-1)
                                                                {// 说明评分表被撤回了
                                                                    // 查找评分表
                                                                    updateUi(ResponseActivity.this);
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    GT0.setMarkSheet(markSheetJO);
                                                }
                                            }

                                        }
                                    }
                                }
                                // These are minutes converted to milliseconds, as in the request
                                // path. For example, "0.5" gives 30000.
                                long examElapseTime = (long) (Float.valueOf(GT0.getLoginInfo().Exam_Time_Num) * 60 * 1000);
                                long scoreElapseTime = (long) (Float.valueOf(GT0.getLoginInfo().Score_Time_Num) * 60 * 1000);

                                Bundle bundle = new Bundle();
                                bundle.putLong("examElapseTime", examElapseTime);
                                bundle.putLong("scoreElapseTime", scoreElapseTime);
                                scoreIntent.putExtra("bundle", bundle);
                                scoreIntent.putExtra("justScore", "1");


                                startActivity(scoreIntent);
                                GT0.setExamNo(U_ID);
                                GT0.token=U_ID;

                            }
                            getBackImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                            getFrontImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                            getBackImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.image_holder_logo));
                            getFrontImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.image_holder_logo));
                            setExamName(ResponseActivity.this, "");
                        }

                    }
                });

                // "No" only closes the dialog and leaves all fields as they are.
                dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.create().show();
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                dialog.setMessage("该考生状态已置为完成，是否去评分？");
                dialog.setTitle("提示");
                // A repeat selection of the current examinee passes the same U_ID and row to
                // ConfirmClickListener.
                dialog.setPositiveButton("去评分", new ConfirmClickListener(ResponseActivity.this,U_ID,historyItem));
                dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.create().show();
            }
        }
    }

}
