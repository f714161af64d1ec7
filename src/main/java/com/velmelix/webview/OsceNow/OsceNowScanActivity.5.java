package com.velmelix.webview.OsceNow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.ScoreInputDialog;
import app.adapter.StudentListAdapter;
import app.database.DatabaseManager;
import app.score.AnimatedMessageDialog;
import app.scoring.AppUtils;
import app.scoring.ItemDeleteDialog;
import app.scoring.ScoreSheetDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.MyBroadcastReceiver;
import com.velmelix.webview.OsceNowScoresPreviousNextActivity;
import com.velmelix.webview.ScoreActivity;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


/**
 * This screen shows the rater's records for today and handles student scans. Each scan either adds
 * the student to a selection list or checks the student with the server and then opens scoring.
 */
public class OsceNowScanActivity extends Activity implements View.OnClickListener, ScoreSheetDialog.OnSubmitListener, StudentListAdapter.SelectionListener, ScoreInputDialog.ScoreInputListener,ItemDeleteDialog.ItemDialogListener{

    public GlobalSetting globalSetting;
    public Gson gson = new Gson();
    public ImageView scanCameraIcon, backImage;
    public LinearLayout headerLayout2, contentLayout2, buttonLayout, buttonLayout2, filterPanel, bottomLayout2, bottomBar, middleLayout, bottomLayout;

    public MyBroadcastReceiver scanReceiver;

    public TextView countText;
    public TextView scoreCountText;
    public TextView countView, countView2;
    public String currentGroupKey;
    public StudentListAdapter adapter;

    public LinearLayout pendingLayout;
    public ListView recordListView;
    /**
     * The list is static, so it is shared by every instance of this screen. openScoredView looks
     * up entries in it by list position.
     */
    public static List<HashMap<String, Object>> markDataList;
    public String checkId = "", numberText="";
    public List<HashMap<String, Object>> selectedUsers = new ArrayList<>();

    /**
     * canClick is false once the selection dialog held in checkHelper has been created.
     */
    public Boolean canClick = true;
    public ItemDeleteDialog checkHelper; //已选中弹窗
    public int slideWidth;
    public AnimatedMessageDialog loadingDialog;
    public ImageView backIcon;
    /**
     * This runs only when a login U_ID exists. It reads today's score rows for the current rater
     * with room_id "-1" and e_id not "0", newest first, then appends users still waiting to
     * submit.
     */
    public final List<HashMap<String, Object>> loadTodayRecords() {
        List<HashMap<String, Object>> recordList = null;
        // The column order is fixed because the loop below reads each field by index (0 to 11).
        // Inserting or reordering a name here shifts every value into the wrong key.
        String[] columns = {
                "_id",                // 0
                "si_items",           // 1 - 评分项
                "create_time",        // 2 - 创建时间
                "student_name", // 3 - 考生姓名
                "si_score", // 4 - 分数
                "student_num", // 5 - 学号
                "image",
                "uu_id",
                "remark",
                "e_id",
                "es_id",
                "dots"
        };

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if(globalSetting.getLoginInfo().U_ID!=null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Log.i("rrr","time---"+globalSetting.getLatestTime().substring(0, 10));
            // Only the first ten characters of the latest time are used, which is the "yyyy-MM-dd"
            // part of a "yyyy-MM-dd HH:mm:ss" value. That date becomes a "%...%" LIKE pattern, so
            // only rows created that day match. The latest time must be at least ten characters
            // long, or substring throws.
            Cursor cursor = db.query("studentinfo", columns, "e_id!=? and room_id=? and rater_id =?  and create_time like? ", new String[]{"0", "-1",globalSetting.getLoginInfo().U_ID,"%" + globalSetting.getLatestTime().substring(0, 10) + "%"}, null, null, "_id desc");

            int count = cursor.getCount();
            recordList = new ArrayList<HashMap<String, Object>>();
            Log.i("rrr","getCount---"+cursor.getCount());

            if (count > 0) {
                while (cursor.moveToNext()) {
                    HashMap<String, Object> recordInfo = new HashMap<String, Object>();
                    recordInfo.put("id", cursor.getInt(0));
                    recordInfo.put("marksheet", cursor.getString(1));
                    // si_items must hold MarkSheet.MarkData JSON. It is parsed only to read MS_ID,
                    // and a row that does not parse stops the whole load.
                    MarkSheet.MarkData markData = gson.fromJson(cursor.getString(1), MarkSheet.MarkData.class);
                    recordInfo.put("ScoreInfo_ID", markData.MS_ID);
                    recordInfo.put("CreateTime", cursor.getString(2));
                    recordInfo.put("studentName", cursor.getString(3));
                    recordInfo.put("score", cursor.getString(4));
                    recordInfo.put("studentNum", cursor.getString(5));
                    recordInfo.put("image", cursor.getString(6));
                    recordInfo.put("uuid",cursor.getString(7));
                    recordInfo.put("comment",cursor.getString(8));
                    recordInfo.put("scoreState",cursor.getString(9));
                    recordInfo.put("checkId",cursor.getString(10));
                    recordInfo.put("dots",cursor.getString(11));
                    recordList.add(recordInfo);
                }
            }

        }

        DatabaseManager.getInstance().release();
        // Both counters are set before pending users are appended, so they count only stored score
        // rows. For example, 3 rows plus 2 pending users give "(3人次)" while the returned list has
        // 5 entries.
        countText.setText("(" + recordList.size() + "人次)");
        scoreCountText.setText("今日已评分" + recordList.size() + "人次");
        // Users whose IsSubmitScore is "-1" are appended after the score rows, under different
        // keys (U_ID, U_Name, U_TrueName). The list therefore holds two kinds of entry.
        if(globalSetting.getUserList()!=null){
            for(int i=0;i<globalSetting.getUserList().size();i++){
                if(globalSetting.getUserList().get(i).IsSubmitScore.toString().equals("-1")){
                    HashMap<String, Object> recordInfo = new HashMap<String, Object>();
                    recordInfo.put("U_ID", globalSetting.getUserList().get(i).U_ID);
                    recordInfo.put("U_Name", globalSetting.getUserList().get(i).U_Name);
                    recordInfo.put("U_TrueName", globalSetting.getUserList().get(i).U_TrueName);
                    recordInfo.put("IsSubmitScore", globalSetting.getUserList().get(i).IsSubmitScore);
                    recordList.add(recordInfo);
                }
            }
        }
        return recordList;
    }


    public final void openScoredView(int position, String type) {
        // A missing studentName marks a pending-user entry from loadTodayRecords, which has no
        // score to show.
        if(markDataList.get(position).get("studentName")==null){
            return;
        }

        Intent intent = new Intent(this, ScoredViewSeeOsceNowActivity.class);
        intent.putExtra("activity", "0");
        // Apart from dots and comment, every field read here is converted with toString() and must
        // be present in a score-row entry.
        intent.putExtra("name", markDataList.get(position).get("studentName").toString());
        intent.putExtra("num", markDataList.get(position).get("studentNum").toString());
        intent.putExtra("marksheet", type);
        intent.putExtra("image", markDataList.get(position).get("image").toString());
        intent.putExtra("score", markDataList.get(position).get("score").toString());
        if(markDataList.get(position).get("dots")!=null){
            intent.putExtra("dots", markDataList.get(position).get("dots").toString());
        }
        if (markDataList.get(position).get("comment") != null) {
            intent.putExtra("comment", markDataList.get(position).get("comment").toString());
        } else {
            intent.putExtra("comment", "");
        }
        intent.putExtra("id", markDataList.get(position).get("id").toString());
        intent.putExtra("uuid", markDataList.get(position).get("uuid").toString());
        intent.putExtra("checkId", markDataList.get(position).get("checkId").toString());
        intent.putExtra("position", position + "");
        startActivity(intent);
    }

    //处理扫码得到的考生：本地名单中有则加入已选名单，否则向服务器校验
    public final void handleScan2(final String U_ID,final String U_Name,final String StudentCode) {
        // A non-empty checkId means scans are matched against the adapter's user list. Otherwise
        // they are matched against the global record list. If neither holds the student, control
        // falls through to the server check below.
        if(!checkId.equals("")) {
            if(adapter!=null&&adapter.getUsers()!=null&& adapter.getUsers().size()!=0) {
                for (int i = 0; i < adapter.getUsers().size(); i++) {
                    if (U_ID.equals(adapter.getUsers().get(i).U_ID)) {
                        final GlobalSetting application = (GlobalSetting) getApplication();


                        // The selection is scanned to the end before anything is added. A match at
                        // any index stops with a repeat-scan notice, and the new entry is appended
                        // only when the last index is reached without a match. For example, with
                        // [A, B] selected, scanning C appends it at j == 1, while scanning A stops
                        // at j == 0.
                        if(selectedUsers.size()!=0){
                            for (int j = 0; j < selectedUsers.size(); j++) {
                                if (selectedUsers.get(j).get("id").toString().equals(U_ID)) {
                                    Toast.makeText(application, "请勿重复扫码", Toast.LENGTH_LONG).show();
                                    // canClick stays true until the selection dialog is first
                                    // created. After that the existing dialog is refreshed rather
                                    // than a second one being opened.
                                    if(canClick) {
                                        checkHelper = new ItemDeleteDialog(this, this, selectedUsers,this);
                                        checkHelper.show();
                                        canClick = false;
                                    }else{
                                        checkHelper.updateItems(selectedUsers);
                                    }
                                    return;
                                }else{
                                    if(j==selectedUsers.size()-1){
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("id", U_ID);
                                        map.put("name", U_Name);
                                        map.put("num", StudentCode);
                                        selectedUsers.add(map);
                                        if(canClick) {
                                            checkHelper = new ItemDeleteDialog(this, this, selectedUsers,this);
                                            checkHelper.show();
                                            canClick = false;
                                        }else{
                                            checkHelper.updateItems(selectedUsers);
                                        }
                                        return;
                                    }
                                }
                            }
                        }else{
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("id", U_ID);
                            map.put("name", U_Name);
                            map.put("num", StudentCode);
                            selectedUsers.add(map);
                            // On this path the first scanned student goes straight to
                            // openScoreScreen without showing the selection dialog.
                            openScoreScreen();
                        }
                        // Once a local match is found the method always returns, so a known
                        // student never triggers the server request.
                        return;
                    }
                }
            }

        }else if(globalSetting.getRecordList()!=null) {
            for (int i = 0; i < globalSetting.getRecordList().size(); i++) {
                if (U_ID.equals(globalSetting.getRecordList().get(i).U_ID)) {
                    final GlobalSetting application = (GlobalSetting) getApplication();
                    if(selectedUsers.size()!=0){
                        for (int j = 0; j < selectedUsers.size(); j++) {
                            if (selectedUsers.get(j).get("id").toString().equals(U_ID)) {
                                Toast.makeText(application, "请勿重复扫码", Toast.LENGTH_LONG).show();
                                if(canClick) {
                                    checkHelper = new ItemDeleteDialog(this, this, selectedUsers, this);
                                    checkHelper.show();
                                    canClick = false;
                                }else{
                                    checkHelper.updateItems(selectedUsers);
                                }
                                return;
                            }else{
                                if(j==selectedUsers.size()-1){
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("id", U_ID);
                                    map.put("name", U_Name);
                                    map.put("num", StudentCode);
                                    selectedUsers.add(map);
                                    if(canClick) {
                                        checkHelper = new ItemDeleteDialog(this, this, selectedUsers, this);
                                        checkHelper.show();
                                        canClick = false;
                                    }else{
                                        checkHelper.updateItems(selectedUsers);
                                    }
                                    return;
                                }
                            }
                        }
                    }else{
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("id", U_ID);
                        map.put("name", U_Name);
                        map.put("num", StudentCode);
                        selectedUsers.add(map);
                        // With an empty selection no dialog can exist yet, so one is created and
                        // shown without checking canClick.
                        checkHelper = new ItemDeleteDialog(this, this, selectedUsers, this);
                        checkHelper.show();
                        canClick = false;
                        return;
                    }
                }
            }
        }
        //网络连接的问题
        if(!AppUtils.isNetworkAvailable(OsceNowScanActivity.this)) {
            AppUtils.showNotice("请检查网络是否连接",this);
            return;
        }
        SharedPreferences sp=getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Without a saved server address the scan is dropped and no message is shown.
        if(!sp.contains("ipconfig")){
            return;
        }
        String ipaddress = sp.getString("ipconfig", null);//获取保存的ip
        String ipPrefix = sp.getString("ipPrefix", "http://");///获取保存的http/https
        String uri = ipPrefix + ipaddress + "/AppDataInterface/ATE_HandScore.aspx/CheckStudentIdExists";

        ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(this)
                .load(uri))
                .setBodyParameter("stu_Id", U_ID)
                .setBodyParameter("token", globalSetting.getLoginInfo().token))
                .asJsonObject()
           .setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {

                @Override
                public void onCompleted(Exception e, JsonObject result) {

                    // A request error shows only a network notice, and the scanned student is not
                    // added anywhere.
                    if (e != null) {
                        Toast.makeText(globalSetting, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A "result" value of "1" means the server knows the student. Any other value
                    // shows the "no such person" notice.
                    if (result.get("result").getAsString().equals("1")) {
                        // When SelMsCount is absent, the Exam_Mode extra must be present.
                        if (getIntent().getStringExtra("SelMsCount") == null){
                            // In mode "0" a student is opened only when exactly one mark sheet
                            // exists. With any other number of sheets nothing happens.
                            if(getIntent().getStringExtra("Exam_Mode").toString().equals("0")){
                                if(getMarkSheets(OsceNowScanActivity.this).size() == 1){
                                    Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                                    intent.putExtra("infos", (Serializable) getMarkSheets(OsceNowScanActivity.this).get(0));
                                    intent.putExtra("infosOrMarkData", 3);
                                    intent.putExtra("userID", U_ID);
                                    intent.putExtra("userName", U_Name);
                                    intent.putExtra("userNumber", StudentCode);
                                    intent.putExtra("checkId",getCheckId(OsceNowScanActivity.this));
                                    if(getIntent().getStringExtra("IsSign") != null){
                                        intent.putExtra("IsSign",getIntent().getStringExtra("IsSign"));

                                    }
                                    intent.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                                    startActivity(intent);

                                }
                            }else{
                                // In other modes a single sheet opens scoring directly, and
                                // several sheets let the user pick one in a dialog.
                                if(getMarkSheets(OsceNowScanActivity.this).size() == 1){
                                    Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                                    intent.putExtra("infos", (Serializable) getMarkSheets(OsceNowScanActivity.this).get(0));
                                    intent.putExtra("infosOrMarkData", 3);
                                    intent.putExtra("userID", U_ID);
                                    intent.putExtra("userName", U_Name);
                                    intent.putExtra("userNumber", StudentCode);
                                    intent.putExtra("checkId",getCheckId(OsceNowScanActivity.this));
                                    if(getIntent().getStringExtra("IsSign") != null){
                                        intent.putExtra("IsSign",getIntent().getStringExtra("IsSign"));
                                    }
                                    intent.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                                    startActivity(intent);
                                }else {
                                    // The dialog receives the student as one comma-joined
                                    // "id,name,code" string, plus the name and code passed
                                    // separately.
                                    ScoreSheetDialog scoreSheetDialog = new ScoreSheetDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getMarkSheets(OsceNowScanActivity.this), OsceNowScanActivity.this, U_ID + "," + U_Name + "," + StudentCode,U_Name, StudentCode);
                                    scoreSheetDialog.show();
                                }
                            }

                        }else{
                            // SelMsCount must be a decimal integer string, because Integer.valueOf
                            // throws on anything else.
                            if(Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && getMarkSheets(OsceNowScanActivity.this).size() == 1){
                                Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                                intent.putExtra("infos", (Serializable) getMarkSheets(OsceNowScanActivity.this).get(0));
                                intent.putExtra("infosOrMarkData", 3);
                                intent.putExtra("userID", U_ID);
                                intent.putExtra("userName", U_Name);
                                intent.putExtra("userNumber", StudentCode);
                                intent.putExtra("checkId",getCheckId(OsceNowScanActivity.this));
                                if(getIntent().getStringExtra("IsSign") != null){
                                    intent.putExtra("IsSign",getIntent().getStringExtra("IsSign"));

                                }
                                intent.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                                startActivity(intent);
                            }else if(Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && getMarkSheets(OsceNowScanActivity.this).size() == 1){
                                if(getSelectedUsers(OsceNowScanActivity.this).size()!=0){
                                    for (int j = 0; j < getSelectedUsers(OsceNowScanActivity.this).size(); j++) {
                                        if (((HashMap) getSelectedUsers(OsceNowScanActivity.this).get(j)).get("id").toString().equals(U_ID)) {
                                            Toast.makeText(globalSetting, "请勿重复扫码", Toast.LENGTH_LONG).show();
                                            if( getVisibleFlag(OsceNowScanActivity.this)) {
                                                setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));
                                                getUserSelectAdapter(OsceNowScanActivity.this).show();
                                                setVisibleFlag(OsceNowScanActivity.this, false);
                                            }else{
                                                getUserSelectAdapter(OsceNowScanActivity.this).updateItems(getSelectedUsers(OsceNowScanActivity.this));
                                            }
                                            return;
                                        }else{
                                            if(j==getSelectedUsers(OsceNowScanActivity.this).size()-1){
                                                HashMap<String, Object> map = new HashMap<>();
                                                map.put("id", U_ID);
                                                map.put("name", U_Name);
                                                map.put("num", StudentCode);
                                                getSelectedUsers(OsceNowScanActivity.this).add(map);
                                                if(getVisibleFlag(OsceNowScanActivity.this)) {
                                                    setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this),OsceNowScanActivity.this));
                                                    getUserSelectAdapter(OsceNowScanActivity.this).show();
                                                    setVisibleFlag(OsceNowScanActivity.this, false);
                                                }else{
                                                    getUserSelectAdapter(OsceNowScanActivity.this).updateItems(getSelectedUsers(OsceNowScanActivity.this));
                                                }
                                                return;
                                            }
                                        }
                                    }
                                }else{
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("id", U_ID);
                                    map.put("name", U_Name);
                                    map.put("num", StudentCode);
                                    getSelectedUsers(OsceNowScanActivity.this).add(map);
                                    setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this),OsceNowScanActivity.this));
                                    getUserSelectAdapter(OsceNowScanActivity.this).show();
                                    setVisibleFlag(OsceNowScanActivity.this, false);
                                }
                            }else if(Integer.valueOf(getIntent().getStringExtra("SelMsCount")) > 1 && getMarkSheets(OsceNowScanActivity.this).size() > 1
                                    && Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == getMarkSheets(OsceNowScanActivity.this).size()){
                                Intent intentOsce = new Intent(OsceNowScanActivity.this, OsceNowScoresPreviousNextActivity.class);
                                MarkSheet markSheet = new MarkSheet();
                                // The sheet list is stored on the application object rather than
                                // sent as an extra, so the next screen must read it from there.
                                markSheet.mark_sheet_list = getMarkSheets(OsceNowScanActivity.this);
                                globalSetting.setMarkSheet(markSheet);
                                intentOsce.putExtra("checkId",getCheckId(OsceNowScanActivity.this));
                                intentOsce.putExtra("userID", U_ID);
                                intentOsce.putExtra("userName", U_Name);
                                intentOsce.putExtra("userNumber", StudentCode);
                                intentOsce.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                                startActivity(intentOsce);
                            }else if(Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1){
                                ScoreSheetDialog scoreSheetDialog = new ScoreSheetDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getMarkSheets(OsceNowScanActivity.this), OsceNowScanActivity.this, U_ID + "," + U_Name + "," + StudentCode,Integer.valueOf(getIntent().getStringExtra("SelMsCount")),U_Name, StudentCode);
                                scoreSheetDialog.show();
                            }

                        }
                        return;
                    } else {
                        Toast.makeText(OsceNowScanActivity.this, "当前系统无此人员", Toast.LENGTH_SHORT).show();
                    }
                }
            });
    }

}
