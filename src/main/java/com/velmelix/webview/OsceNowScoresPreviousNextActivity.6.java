package com.velmelix.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.score.AnimatedMessageDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import app.database.DatabaseManager;
import app.scoring.AppUtils;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OsceNowScoresPreviousNextActivity extends Activity {


    /**
     * Scores are shown and stored with two decimals. For example, 7.5 becomes "7.50".
     */
    public DecimalFormat scoreFormat = new DecimalFormat("0.00");
    public String studentId;
    public TextView studentNameView;
    public MarkSheet markSheet;
    public List<Boolean> answeredFlags;
    public boolean hasSpecialScore;
    public Gson gson;
    public String studentNumber;
    public String studentName;
    public String examSessionId;
    public AnimatedMessageDialog scoreAdapter;
    public GlobalSetting globalSetting;
    // 登陆用户信息实体
    public com.tormeza.model.LoginInfoType loginInfo;
    public SharedPreferences prefs;
    public static long lastActionTime = 0;
    public RelativeLayout rootLayout;
    public String modelValue;
    public List<String> remarks;
    public LinearLayout contentLayout, contentLayout2;
    public LinearLayout bottomLayout;
    public Boolean hasLoadedRecords;
    public TextView checklistCountView, examNameView, infoTextThree;


    public boolean isFinished;


    public boolean commentPending;
    public int currentIndex = 0;


    /**
     * Restores this student's stored scores for every mark sheet from the studentinfo table, or
     * writes default rows when none are stored.
     */
    public final void loadSavedScores() {
        // Student id "0" and an intent userID of "-1" have no stored scores to restore.
        if (studentId != null && studentId.equals("0"))
            return;

        if (getIntent().getStringExtra("userID") != null && getIntent().getStringExtra("userID").equals("-1"))
            return;
        // 获取当前登录人成绩
        loginInfo = globalSetting.loginInfo;
        String[] columns = new String[]{"eu_id", "e_id", "student_id", // 2
                "si_items", "si_score", "remark", "qu_code", "ms_id"};//7
        SQLiteDatabase dbReader = DatabaseManager.getInstance().openDatabase();
        GlobalSetting global = (GlobalSetting) getApplication();
        // An empty session id is stored as "-1" when rows are written, so the lookup must use the
        // same value.
        String sessionId = examSessionId.equals("") ? "-1" : examSessionId;
        // 询问数据库之前需要的所有参数
        String params = global.getLoginInfo().U_ID + "," + sessionId + "," + "0" + "," + studentId;
        // 得到登陆用户的当前考生的所有成绩
        String markSheetNoParams = " IN ";
        // Builds the IN list. For example, three mark sheets give " IN (?,?,?) ", with one
        // placeholder per MS_ID appended to params.
        for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
            params = params + "," + markSheet.mark_sheet_list.get(i).MS_ID;
            if (i == 0) {
                markSheetNoParams = markSheetNoParams + "(?,";
            } else if (i == markSheet.mark_sheet_list.size() - 1) {
                markSheetNoParams = markSheetNoParams + "?) ";
            } else {
                markSheetNoParams = markSheetNoParams + "?,";
            }
        }
        // Rows come back in insertion order, so a later row for the same MS_ID replaces the sheet
        // set by an earlier one. Column indexes 2, 3, 5 and 7 follow the columns array.
        Cursor infoCursor = dbReader.query("studentinfo", columns, "rater_id =? " + " and es_id =? " + " and e_id =? " + " and student_id =? " + " and ms_id" + markSheetNoParams, params.split(","), null, null, "_id asc", null);//根据查询条件取值
        List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();
        if (infoCursor != null && infoCursor.getCount() > 0) {
            hasLoadedRecords = true;
            for (int m = 0; m < markSheet.mark_sheet_list.size(); m++) {
                answeredFlags.add(m, false);
            }
            while (infoCursor.moveToNext()) {
                Map<String, Object> recordEntry = new HashMap<String, Object>();
                recordEntry.put("U_ID", infoCursor.getString(2));
                recordEntry.put("marksheet", infoCursor.getString(3));
                recordEntry.put("MS_ID", infoCursor.getString(7));
                for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
                    if (markSheet.mark_sheet_list.get(i).MS_ID.equals(infoCursor.getString(7))) {
                        String jsonData = infoCursor.getString(3);

                        MarkSheet.MarkData markData = new MarkSheet.MarkData();
                        // 解析json数据
                        Type jsonType = new TypeToken<MarkSheet.MarkData>() {
                        }.getType();

                        markData = gson.fromJson(jsonData, jsonType);
                        // Stored sheets are merged only when a session id is set.
                        if (!examSessionId.equals("")) {
                            // 恢复数据成绩为最新状态
                            markData = mergeMarkData(markData);
                        }
                        // Shows the obtained score and the "/"-prefixed full score of the sheet at
                        // currentIndex.
                        examNameView.setText(scoreFormat.format(calcScore(1, currentIndex)));
                        studentNameView.setText("/" + scoreFormat.format(calcScore(0, currentIndex)));
                        // 替换对象
                        markSheet.mark_sheet_list.set(i, markData);
                        // 考试评语信息 恢复
                        remarks.set(i, infoCursor.getString(5));
                        break;
                    }
                }
                recordList.add(recordEntry);
            }
            // Shows the rating dialog once and clears the first flag so it is not shown again on
            // reload.
            if (answeredFlags.size() > 1 && answeredFlags.get(0)) {
                AppUtils.showRatingDialog(OsceNowScoresPreviousNextActivity.this);
                answeredFlags.set(0, false);
            }
        } else {
            // With no stored rows, the first call only marks itself loaded. A later call with
            // still no rows writes default rows.
            if (!hasLoadedRecords) {
                hasLoadedRecords = true;
                return;
            }
            saveScoresToDatabase(dbReader);
        }
        // When only some sheets have stored rows, a default row is inserted for each missing one.
        // For example, with sheets A, B and C and rows for A and C, only B is inserted.
        if (recordList.size() < markSheet.mark_sheet_list.size() && recordList.size() != 0) {
            for (int k = 0; k < markSheet.mark_sheet_list.size(); k++) {
                for (int j = 0; j < recordList.size(); j++) {
                    if (markSheet.mark_sheet_list.get(k).MS_ID.equals(recordList.get(j).get("MS_ID"))) {
                        break;
                    }
                    // Reached only when no stored row matched this sheet's MS_ID.
                    if (j == recordList.size() - 1) {
                        ContentValues scoreValues = new ContentValues();
                        // 加工数据
                        String jsonData = gson.toJson(markSheet.mark_sheet_list.get(k));
                        // e_id "0" and es_id "-1" match the values the lookup above queries with,
                        // so these rows are found on the next load.
                        scoreValues.put("e_id", "0");
                        if (examSessionId.equals("")) {
                            scoreValues.put("es_id", "-1");
                        } else {
                            scoreValues.put("es_id", examSessionId);
                        }
                        scoreValues.put("room_id", "-1");
                        scoreValues.put("student_id", studentId);
                        scoreValues.put("rater_id", loginInfo.U_ID);
                        scoreValues.put("si_score", scoreFormat.format(calcScore(1, k)));
                        scoreValues.put("si_item", markSheet.mark_sheet_list.get(k).MS_Name);
                        scoreValues.put("ms_id", markSheet.mark_sheet_list.get(k).MS_ID);
                        scoreValues.put("eu_id", "-1");
                        scoreValues.put("si_items", jsonData);
                        scoreValues.put("image", "");
                        scoreValues.put("remark", "");
                        scoreValues.put("student_name", studentName);
                        scoreValues.put("student_num", studentNumber);
                        String createTime = "";
                        // Uses the application's latest time when set. Otherwise it uses the
                        // device clock formatted as "yyyy-MM-dd HH:mm:ss".
                        if (global.getLatestTime() == null || (global.getLatestTime() != null && global.getLatestTime().equals(""))) {
                            createTime = "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                        } else {
                            createTime = global.getLatestTime();
                        }
                        scoreValues.put("create_time", createTime);
                        scoreValues.put("uu_id", AppUtils.generateUuid());
                        scoreValues.put("score_status", "0");
                        try {
                            // UTF-8 is always supported, so this catch is practically unreachable.
                            // If it were hit, judges_name would simply be left out.
                            scoreValues.put("judges_name", URLDecoder.decode(global.getLoginInfo().U_TrueName, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        scoreValues.put("unit_code", prefs.getString("companyName", "examunit"));
                        scoreValues.put("url", prefs.getString("ipconfig", "www.examhost.example:7777"));
                        // 写入数据库
                        dbReader.insert("studentinfo", "", scoreValues);
                    }
                }
            }
        }
        // Pairs with the openDatabase call at the start of this method.
        DatabaseManager.getInstance().release();
    }

    /**
     * param 为 0 时返回第 kk 个评分表的满分，否则返回实得分（不小于 0）
     */
    public final Double calcScore(int param, int kk) {
        hasSpecialScore = false;
        Double returnScore = 0.0;
        Double getSum = 0.0;
        if (markSheet != null) {
            // 第一层数据计算
            for (int i = 0; i < markSheet.mark_sheet_list.get(kk).item_list.size(); i++) {
                // 第二层数据计算
                for (int j = 0; j < markSheet.mark_sheet_list.get(kk).item_list.get(i).children_item_list.size(); j++) {
                    // 获取第二层数据
                    MarkSheet.children_item chirldrenItem = (MarkSheet.children_item) markSheet.mark_sheet_list.get(kk).item_list.get(i).children_item_list.get(j);
                    // Items whose full mark contains "-" add nothing to the full score. For
                    // example, items 5, -2 and 3 give a full score of 8.
                    if (chirldrenItem.MSI_Score.contains("-")) {
                        returnScore += Double.valueOf("0.00");
                    } else {
                        returnScore += Double.valueOf(chirldrenItem.MSI_Score);
                    }
                    // Item_Score "-1" marks an unscored item and is never added to the obtained
                    // sum. With modelValue "0" it is overwritten with the item's full mark ("0.00"
                    // for negative items), so it only counts on the next call.
                    if (chirldrenItem.Item_Score.equals("-1")) {
                        // 未评分的项按满分填入
                        if (modelValue.equals("0")) {
                            chirldrenItem.Item_Score = chirldrenItem.MSI_Score.contains("-") ? "0.00" : String.valueOf(chirldrenItem.MSI_Score);
                        }
                    } else {
                        // For Score_Type "2" this needs item_detail_list to be non-empty. Picking
                        // the first detail's score sets the flag that can zero the whole obtained
                        // result below.
                        if (chirldrenItem.Score_Type.equals("2") && chirldrenItem.Item_Score.equals(chirldrenItem.item_detail_list.get(0).MSIRD_Score)) {
                            hasSpecialScore = true;
                        }
                        // commentPending changes only while visiting a scored item, so a sheet
                        // with no scored items keeps the value left by an earlier call.
                        if (markSheet.mark_sheet_list.get(kk).MarkSheetNumber2.equals("0")) {
                            commentPending = true;
                        } else if (!markSheet.mark_sheet_list.get(kk).MarkSheetNumber2.equals("0")) {
                            commentPending = false;
                        }
                        // 问题是否已评分
                        if (!chirldrenItem.Item_Score.equals("请评分")) {
                            // Any Item_Score other than "-1" or "请评分" must parse as a number, or
                            // Double.valueOf throws NumberFormatException.
                            getSum += Double.valueOf(chirldrenItem.Item_Score);
                        }
                    }
                }
            }

        }
        if (param != 0) {
            // A special score on a sheet whose MarkSheetNumber2 is not "0" makes the obtained
            // result 0.
            if (!commentPending && hasSpecialScore) {
                returnScore = 0.0;
            } else {
                // 负分判定
                returnScore = getSum < 0 ? 0 : getSum;
                Log.i("getSum", "" + returnScore);
            }
        }
        return returnScore;
    }

    /**
     * 原始分计算方法
     *
     * @param param 获取 模板满分 = 0 其它 = 实际得分
     */
    public final Double calculateRawSum(int param, int kk) {
        hasSpecialScore = false;
        Double returnScore = 0.0;
        Double getSum = 0.0;
        if (markSheet != null) {
            // 第一层数据计算
            for (int i = 0; i < markSheet.mark_sheet_list.get(kk).item_list.size(); i++) {
                // 第二层数据计算
                for (int j = 0; j < markSheet.mark_sheet_list.get(kk).item_list.get(i).children_item_list.size(); j++) {
                    // 获取第二层数据
                    MarkSheet.children_item chirldrenItem = (MarkSheet.children_item) markSheet.mark_sheet_list.get(kk).item_list.get(i).children_item_list.get(j);
                    // Unlike calcScore, negative full marks are added here. For example, 5, -2 and
                    // 3 give 6. The obtained sum below is not clamped at zero.
                    returnScore += Double.valueOf(chirldrenItem.MSI_Score);
                    if (chirldrenItem.Item_Score.equals("-1")) {
                        // 未评分的项按满分填入
                        if (modelValue.equals("0")) {
                            chirldrenItem.Item_Score = String.valueOf(chirldrenItem.MSI_Score).contains("-") ? "0.00" : String.valueOf(chirldrenItem.MSI_Score);
                        }
                    } else {
                        if (chirldrenItem.Score_Type.equals("2") && chirldrenItem.Item_Score.equals(chirldrenItem.item_detail_list.get(0).MSIRD_Score)) {
                            hasSpecialScore = true;
                        }
                        if (markSheet.mark_sheet_list.get(kk).MarkSheetNumber2.equals("0")) {
                            commentPending = true;
                        } else {
                            commentPending = false;
                        }
                        // 问题是否已评分
                        if (!chirldrenItem.Item_Score.equals("请评分")) {
                            getSum += Double.valueOf(chirldrenItem.Item_Score);
                        }
                    }
                }
            }
        }
        if (param == 0) {
            return returnScore;
        }
        if (!commentPending && hasSpecialScore) {
            return 0.0;
        }
        return getSum;
    }

    /**
     * Asks the server whether this student's session is finished or still valid, and only sends
     * the request when a server address is saved and the login has an E_ID.
     */
    public final void checkSessionStatus() {
        loginInfo = globalSetting.loginInfo;
        //读取系统配置信息
        SharedPreferences userInfo = getSharedPreferences("user_info", 0);
        if (!userInfo.contains("ipconfig"))
            return;
        String ipConfig = userInfo.getString("ipconfig", null);
        String httpUrl = userInfo.getString("ipPrefix", "http://") + ipConfig + "/AppDataInterface/HandScore.aspx/MultiResponseStudentBack";

        if (loginInfo != null && loginInfo.E_ID != null) {
            ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(this).load(httpUrl)).setTimeout(5000)
                    .setBodyParameter("E_ID", loginInfo.E_ID).setBodyParameter("ES_ID", loginInfo.ES_ID)
                    .setBodyParameter("Student_ID", globalSetting.getStudentId()))
                    .setBodyParameter("token", globalSetting.getLoginInfo().token))
                    .asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    if (e != null) {
                        Toast.makeText(globalSetting, "网络连接错误", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // "1" clears the exam number and closes this screen.
                    if (result.get("result") != null && result.get("result").getAsString().equals("1")) {
                        globalSetting.setExamNo("");
                        finish();
                    } else if (result.get("result") != null
                            && result.get("result").getAsString().equals("-99")) {

                        AlertDialog.Builder localBuilder = new AlertDialog.Builder(OsceNowScoresPreviousNextActivity.this, 3);
                        localBuilder.setMessage("用户登录已过期，请重新登录");
                        localBuilder.setCancelable(false);
                        localBuilder.setTitle("错误");
                        localBuilder.setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                        Intent intent = new Intent(OsceNowScoresPreviousNextActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });

                        localBuilder.create().show();

                    } else if (result.get("result") != null
                            && result.get("result").getAsString().equals("-2")) {

                        AlertDialog.Builder localBuilder = new AlertDialog.Builder(OsceNowScoresPreviousNextActivity.this, 3);
                        localBuilder.setMessage("当前考试已失效，请点击确定重新登录");
                        localBuilder.setCancelable(false);
                        localBuilder.setTitle("错误");
                        localBuilder.setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                        Intent intent = new Intent(OsceNowScoresPreviousNextActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        localBuilder.create().show();

                    } else {
                        Toast.makeText(globalSetting, "网络连接错误", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    public final void saveScoresToDatabase(SQLiteDatabase dbReader) {
        for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
            // 生成多模板json数据
            Gson gson = new Gson();
            MarkSheet.MarkData markData = markSheet.mark_sheet_list.get(i);

            gson.toJson(markData);
            GlobalSetting global = (GlobalSetting) getApplication();
            loginInfo = global.loginInfo;
            ContentValues scoreValues = new ContentValues();
            // Rows are written only when the login has no E_ID, one per mark sheet.
            if (loginInfo.E_ID == null) {
                // 加工数据
                String jsonDataVar = gson.toJson(markData);
                scoreValues.put("e_id", "0");
                if (examSessionId.equals("")) {
                    scoreValues.put("es_id", "-1");
                } else {
                    scoreValues.put("es_id", examSessionId);
                }
                scoreValues.put("room_id", "-1");
                scoreValues.put("student_id", studentId);
                scoreValues.put("rater_id", loginInfo.U_ID);
                scoreValues.put("si_score", scoreFormat.format(calcScore(1, i)));
                scoreValues.put("si_item", markSheet.mark_sheet_list.get(i).MS_Name);
                scoreValues.put("ms_id", markSheet.mark_sheet_list.get(i).MS_ID);
                scoreValues.put("eu_id", "-1");
                scoreValues.put("si_items", jsonDataVar);
                scoreValues.put("image", "");
                scoreValues.put("remark", "");
                scoreValues.put("student_name", studentName);
                scoreValues.put("student_num", studentNumber);
                String createTime = "";
                if (global.getLatestTime() == null || (global.getLatestTime() != null && global.getLatestTime().equals(""))) {
                    createTime = "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                } else {
                    createTime = global.getLatestTime();
                }
                scoreValues.put("create_time", createTime);
                scoreValues.put("uu_id", AppUtils.generateUuid());
                scoreValues.put("score_status", "0");
                try {
                    scoreValues.put("judges_name", URLDecoder.decode(global.getLoginInfo().U_TrueName, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                scoreValues.put("unit_code", prefs.getString("companyName", "examunit"));
                scoreValues.put("url", prefs.getString("ipconfig", "www.examhost.example:7777"));
                // 写入数据库
                dbReader.insert("studentinfo", "", scoreValues);
                // Cleared after each insert, so a later load that finds no rows returns once
                // before writing again.
                hasLoadedRecords = false;
            }
        }
    }
}
