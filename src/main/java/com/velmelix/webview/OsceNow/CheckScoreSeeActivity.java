/*
 * Shows one rater's submitted scores for a single task as a paged list with pull-to-refresh and
 * pull-to-load-more. Each page is read from the local studentinfo table first. When that table
 * runs short, the server's score search is queried instead, and each record it returns is inserted
 * into the table, has its image downloaded and is appended to the list. The static records list is
 * the one data set that the loaders, the sort methods, the broadcast receiver and the adapter all
 * share. Loaders change the views only by posting messages 1, 2 or 3 to the main-thread handler.
 * The sort flags decide which order is applied again after each load.
 */
package com.velmelix.webview.OsceNow;

import com.koushikdutta.async.future.FutureCallback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.adapter.RecordListAdapter;
import app.database.DatabaseManager;
import app.database.ScoreDbHelper;
import app.score.AnimatedMessageDialog;
import app.scoring.AppUtils;
import app.scoring.ViewUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.OnLineScoredInfoModel;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.LoginActivity;
import com.velmelix.webview.MyBroadcastReceiver;
import com.velmelix.webview.R;
import com.velmelix.webview.OsceNow.zzz.XListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import com.koushikdutta.ion.Ion;

import com.koushikdutta.ion.builder.Builders;

public class CheckScoreSeeActivity extends Activity implements View.OnClickListener,XListView.OnXListViewListener{

    /**
     * Item positions reported by this list are one higher than indexes into records, which is why
     * the click listener subtracts 1.
     */
    public XListView listView;
    public Intent intent;
    public LocalBroadcastManager broadcastManager;
    public MyBroadcastReceiver uploadReceiver;
    /**
     * A value of "1" means the list counts as complete once it holds studentCount rows; any other
     * value uses studentCount multiplied by markSheetCount.
     */
    public String examMode;
    /**
     * Also acts as a busy flag: onRefresh and onLoadMore return at once while it is non-null. The
     * handler or the server callback dismisses it and sets it back to null.
     */
    public AnimatedMessageDialog progressDialog;

    /**
     * Static, so it outlives a single activity instance until onDestroy or a refresh clears it.
     * Each map uses the keys id, marksheet, ScoreInfo_ID, CreateTime, studentName, score,
     * studentNum, image, uuid, comment and uploadState; rows merged from the server have no id.
     */
    public static List<HashMap<String,Object>> records=new ArrayList<>();
    public  RecordListAdapter adapter;
    /**
     * Built in onCreate on the main thread. Message 1 refreshes the list and checks whether it is
     * complete, message 2 refreshes it without that check, and message 3 turns loading back on.
     */
    public  Handler handler;
    public RelativeLayout emptyView;
    public LinearLayout backLayout;
    public LinearLayout topLayout;
    public TextView titleView;
    public TextView countView;
    /**
     * Number of rows read from the local table so far; it becomes the offset part of queryLimit.
     */
    public int pageOffset=0;
    /**
     * One-based page number sent to the server. It advances on every response that was parsed,
     * whatever its result code.
     */
    public int pageIndex=1;
    /**
     * "20" on large screens and "10" otherwise. It is kept as a string because it is used both as
     * an SQL limit and as a request body parameter.
     */
    public String pageSize;
    /**
     * The SQLite limit in the form "offset,count". For example, after two full pages of 10 it
     * reads "20,10", which skips 20 rows and returns the next 10.
     */
    public String queryLimit="";
    public String checkId;
    public Gson gson;
    public GlobalSetting globalSetting;
    public ImageView timeSortIcon;
    public ImageView scoreSortIcon;
    public LinearLayout timeSortLayout;
    public LinearLayout scoreSortLayout;
    /**
     * True when the list is currently in ascending score order; the first tap on the score header
     * sorts ascending.
     */
    public Boolean scoreSortOn=false;
    /**
     * True when the list is currently newest first, which is the order initViews applies.
     */
    public Boolean timeSortOn=true;
    /**
     * Chooses whether a reload re-applies the time order or the score order.
     */
    public Boolean sortByTime=true;
    public String studentCount;
    public String markSheetCount;
    /**
     * Set by requestScoreRecords. While it is true, loadLocalRecords ignores local rows and asks
     * the server again. Only onRefresh resets it.
     */
    public boolean forceReload=false;
    /**
     * Blocks overlapping pull-to-refresh requests. onRefresh clears it and loadLocalRecords sets
     * it again.
     */
    public boolean refreshEnabled=true;
    /**
     * The click listener passes cachedScore to the detail screen instead of the row's own score
     * only when this flag is true.
     */
    public boolean useCachedScore=false;
    public String cachedScore="";
    /**
     * Reads the next page of this rater's scores for checkId from the local table and appends the
     * result to records. It falls back to the server when the table has no rows or fewer than a
     * page. It runs on a worker thread from onLoadMore, so every view change goes
     * through handler.
     */
    public final List<HashMap<String, Object>> loadLocalRecords(){

        // Message 3 turns pull and auto loading back on, since a short or empty page from an
        // earlier load may have turned them off.
        if (records.size()==0){
            Message message=new Message();
            message.what=3;
            handler.sendMessage(message);
        }
        Log.i("limit",queryLimit);
        List<HashMap<String, Object>> list=null;

        // The getInt and getString indexes below depend on this column order: 0 is _id, 1 is
        // si_items, and so on up to 9, which is e_id.
        String[] cols = new String[]{

                "_id","si_items","create_time","student_name","si_score","student_num","image","uu_id","remark","e_id"

        };

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Keeps rows whose e_id is not "0", whose room_id is "-1" and that belong to the logged-in
        // rater and this task, newest _id first.
        Cursor cursor = database.query("studentinfo",cols,"e_id!=? and room_id=? and rater_id =?  and es_id =? ",new String[] { "0","-1",globalSetting.getLoginInfo().U_ID,checkId}, null, null, "_id desc ",queryLimit);
        list=new ArrayList<HashMap<String, Object>>();
        // Local rows are used only when some exist and the server has not been asked yet. After
        // that, every later page comes from the server.
        if (cursor!=null&&cursor.getCount() > 0&&!forceReload) {

            while (cursor.moveToNext()) {

                HashMap<String, Object> map = new HashMap<>();
                map.put("id",cursor.getInt(0));
                map.put("marksheet",cursor.getString(1));
                // si_items holds the mark sheet as MarkData JSON, and its MS_ID is exposed as
                // ScoreInfo_ID.
                MarkSheet.MarkData markData=gson.fromJson(cursor.getString(1),MarkSheet.MarkData.class);
                map.put("ScoreInfo_ID",markData.MS_ID);
                map.put("CreateTime",cursor.getString(2));
                map.put("studentName",cursor.getString(3));
                map.put("score",cursor.getString(4));
                map.put("studentNum",cursor.getString(5));
                map.put("image",cursor.getString(6));
                map.put("uuid",cursor.getString(7));
                map.put("comment",cursor.getString(8));
                // e_id is exposed as the upload state; rows merged from the server carry "-2".
                map.put("uploadState",cursor.getString(9));

                list.add(map);
                
            }
            // A short page means the local table is used up. For example, 7 rows with pageSize 10
            // triggers a server request, whose rows arrive later through its callback, not in this
            // return value.
            if (cursor.getCount()<Integer.valueOf(pageSize)){
                requestScoreRecords();
            }
        }else {
            // With no usable local rows, the server is asked and message 2 refreshes the list
            // without the completeness check.
            requestScoreRecords();
            Message message=new Message();
            message.what=2;
            handler.sendMessage(message);
        }
        
        refreshEnabled=true;
        if (cursor!=null){
            cursor.close();
        }
        // Pairs with the openDatabase call above.
        DatabaseManager.getInstance().release();
        // Message 1 refreshes the adapter and the count, stops the refresh animation and dismisses
        // the dialog.
        Message message=new Message();
        message.what=1;
        handler.sendMessage(message);
        // The offset advances only by the local rows actually read. For example, an offset of 10
        // plus 7 rows gives 17 and a limit of "17,10"; server pages leave it unchanged.
        pageOffset+=Integer.valueOf(list.size());
        queryLimit=String.valueOf(pageOffset+","+pageSize);

        records.addAll(list);

        return list;
    }
    /**
     * Sets forceReload, then posts the task, judge, page index, page size and token to the score
     * search. The callback dismisses the dialog, merges any new records into the local table and
     * into records, then posts message 1. An empty page turns loading off, and result "-99" sends
     * the user back to the login screen.
     */
    public final void requestScoreRecords(){
        forceReload=true;
        SharedPreferences appUserInfo = getSharedPreferences("user_info",MODE_PRIVATE);
        String prefix = appUserInfo.getString("ipPrefix", "http://");
        String netAddr = appUserInfo.getString("ipconfig", "203.0.113.1:8006");
        String url = prefix + netAddr + "/AppDataInterface/ATE_ExamTask.aspx/SearchJudgeScoreRecordList";
        ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.B) Ion.with(CheckScoreSeeActivity.this).load(url)).setTimeout(10*1000).setBodyParameter("TaskID", intent.getStringExtra("checkId")).setBodyParameter("JudgeID", globalSetting.getLoginInfo().U_ID).setBodyParameter("pageIndex", ""+pageIndex)).setBodyParameter("pageSize", pageSize)).setBodyParameter("token", globalSetting.getLoginInfo().token))
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                Gson gson = new Gson();
                // On a network error only the dialog is dismissed. pageIndex is unchanged, so the
                // next request asks for the same page again.
                if (e != null) {
                    if (CheckScoreSeeActivity.this.progressDialog != null) {
                        CheckScoreSeeActivity.this.progressDialog.dismiss();
                        CheckScoreSeeActivity.this.progressDialog = null;
                    }
                    return;
                }
                try {
                    if (CheckScoreSeeActivity.this.progressDialog != null) {
                        CheckScoreSeeActivity.this.progressDialog.dismiss();
                        CheckScoreSeeActivity.this.progressDialog = null;
                    }

                    // The page index advances before the body is parsed, so a response that later
                    // fails to parse has still moved it on.
                    pageIndex++;
                    OnLineScoredInfoModel isOnline = (OnLineScoredInfoModel) gson.fromJson(result, (new TypeToken<OnLineScoredInfoModel>() {
                    }).getType());
                    // "1" marks success; any other code only dismisses the dialog, and "-99" also
                    // shows the login prompt.
                    if (isOnline.result.equals("1")) {
                        if (isOnline.recordlist.size() != 0) {
                            if (records.size() != 0) {
                                int j;
                                // A page shorter than pageSize is taken as the last page, so
                                // loading more is turned off.
                                if (isOnline.recordlist.size() < Integer.valueOf(pageSize)) {
                                    listView.setPullLoadEnable(false);
                                }
                                for (int k = 0; k < isOnline.recordlist.size(); ++k) {
                                    // j scans records for a row whose uuid equals this record's
                                    // SI_ID, and the insert happens on the last index without a
                                    // match. For example, with 3 rows and no match, the insert
                                    // runs at j == 2 and records grows to 4. The scan then reaches
                                    // the new row, matches it and stops, so each record is added
                                    // once.
                                    for (j = 0; j < records.size() && !isOnline.recordlist.get(k).SI_ID.equals(records.get(j).get("uuid").toString()); ++j) {
                                        if (!isOnline.recordlist.get(k).SI_ID.equals(records.get(j).get("uuid").toString()) && j == records.size() - 1) {
                                            // A writable connection is opened for each inserted
                                            // record and closed right after its insert.
                                            SQLiteDatabase db = (new ScoreDbHelper(CheckScoreSeeActivity.this)).getWritableDatabase();
                                            ContentValues cv = new ContentValues();
                                            // The mark sheet is rebuilt from the server fields so
                                            // si_items has the same JSON shape that
                                            // loadLocalRecords parses.
                                            MarkSheet.MarkData markData = new MarkSheet.MarkData();
                                            markData.MS_ID = isOnline.recordlist.get(k).MS_ID;
                                            markData.MS_Name = isOnline.recordlist.get(k).MS_Name;
                                            markData.MS_CreateDate = isOnline.recordlist.get(k).MS_CreateDate;
                                            markData.MarkSheetNumber1 = isOnline.recordlist.get(k).MarkSheetNumber1;
                                            markData.MarkSheetNumber2 = isOnline.recordlist.get(k).MarkSheetNumber2;
                                            markData.item_list = isOnline.recordlist.get(k).item_list;
                                            markData.MS_Sum = isOnline.recordlist.get(k).MS_Sum;
                                            String markSheetStr = gson.toJson(markData);
                                            // e_id "-2" and room_id "-1" satisfy the local query's
                                            // selection, so later local reads return these rows
                                            // when the rater and task match.
                                            cv.put("e_id", "-2");
                                            cv.put("es_id", isOnline.recordlist.get(k).TaskId);
                                            cv.put("room_id", "-1");
                                            cv.put("student_id", isOnline.recordlist.get(k).Student_ID);
                                            cv.put("rater_id", isOnline.recordlist.get(k).Rater_ID);
                                            cv.put("si_score", isOnline.recordlist.get(k).Score);
                                            cv.put("si_item", isOnline.recordlist.get(k).MS_Name);
                                            cv.put("ms_id", isOnline.recordlist.get(k).MS_ID);
                                            cv.put("eu_id", "-1");
                                            cv.put("si_items", markSheetStr);
                                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                                            //---------------- 保存图片到本地 -----------------
                                            File imageFile = new File(AppUtils.getStorageDirectory(CheckScoreSeeActivity.this, "osce"), System.currentTimeMillis() + "_" + isOnline.recordlist.get(k).SI_ID + ".png");
                                            String appInterface = appUserInfo.getString("ipPrefix", "http://") + netAddr + "/AppDataInterface/ATE_HandScore.aspx/SearchScoreInfoImage?SI_ID=" + isOnline.recordlist.get(k).SI_ID;
                                            ((Builders.Any.U) ((Builders.Any.B) Ion.with(CheckScoreSeeActivity.this).load(appInterface)).setBodyParameter("token", globalSetting.getLoginInfo().token)).write(imageFile);
                                            cv.put("image", imageFile.getPath());
                                            // A null remark is stored as an empty string in the
                                            // table, but the in-memory map keeps the raw value;
                                            // the click listener turns null into "".
                                            if (isOnline.recordlist.get(k).Remark != null) {
                                                cv.put("remark", isOnline.recordlist.get(k).Remark);
                                            } else {
                                                cv.put("remark", "");
                                            }

                                            cv.put("student_name", isOnline.recordlist.get(k).Student_TrueName);
                                            cv.put("student_num", isOnline.recordlist.get(k).Student_Name);
                                            cv.put("create_time", isOnline.recordlist.get(k).Submit_time);
                                            cv.put("uu_id", isOnline.recordlist.get(k).SI_ID);
                                            cv.put("score_status", "1");
                                            // The judge name is URL-decoded as UTF-8; a decoding
                                            // exception falls to the catch below.
                                            cv.put("judges_name", URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8"));
                                            db.insert("studentinfo", "", cv);
                                            db.close();

                                            HashMap<String, Object> map = new HashMap();
                                            map.put("marksheet", markSheetStr);
                                            map.put("ScoreInfo_ID", markData.MS_ID);
                                            map.put("CreateTime", isOnline.recordlist.get(k).Submit_time);
                                            map.put("studentName", isOnline.recordlist.get(k).Student_TrueName);
                                            map.put("score", isOnline.recordlist.get(k).Score);
                                            map.put("studentNum", isOnline.recordlist.get(k).Student_Name);
                                            map.put("image", imageFile.getPath());
                                            map.put("uuid", isOnline.recordlist.get(k).SI_ID);
                                            map.put("comment", isOnline.recordlist.get(k).Remark);
                                            // "-2" matches the e_id just written, so the upload
                                            // state shown agrees with the local table.
                                            map.put("uploadState", "-2");
                                            records.add(map);
                                            Log.i("uuid",isOnline.recordlist.get(k).SI_ID);
                                        }
                                    }
                                }
                            } else {
                                // With an empty list there is nothing to match against, so every
                                // returned record is inserted and appended.
                                for (int i = 0; i < isOnline.recordlist.size(); ++i) {
                                    SQLiteDatabase db = (new ScoreDbHelper(CheckScoreSeeActivity.this)).getWritableDatabase();
                                    ContentValues cv = new ContentValues();
                                    MarkSheet.MarkData markData = new MarkSheet.MarkData();
                                    markData.MS_ID = isOnline.recordlist.get(i).MS_ID;
                                    markData.MS_Name = isOnline.recordlist.get(i).MS_Name;
                                    markData.MS_CreateDate = isOnline.recordlist.get(i).MS_CreateDate;
                                    markData.MarkSheetNumber1 = isOnline.recordlist.get(i).MarkSheetNumber1;
                                    markData.MarkSheetNumber2 = isOnline.recordlist.get(i).MarkSheetNumber2;
                                    markData.item_list = isOnline.recordlist.get(i).item_list;
                                    markData.MS_Sum = isOnline.recordlist.get(i).MS_Sum;
                                    String markSheetStr = gson.toJson(markData);
                                    cv.put("e_id", "-2");
                                    cv.put("es_id", isOnline.recordlist.get(i).TaskId);
                                    cv.put("room_id", "-1");
                                    cv.put("student_id", isOnline.recordlist.get(i).Student_ID);
                                    cv.put("rater_id", isOnline.recordlist.get(i).Rater_ID);
                                    cv.put("si_score", isOnline.recordlist.get(i).Score);
                                    cv.put("si_item", isOnline.recordlist.get(i).MS_Name);
                                    cv.put("ms_id", isOnline.recordlist.get(i).MS_ID);
                                    cv.put("eu_id", "-1");
                                    cv.put("si_items", markSheetStr);
                                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                                    //---------------- 保存图片到本地 -----------------
                                    File imageFile = new File(AppUtils.getStorageDirectory(CheckScoreSeeActivity.this, "osce"), System.currentTimeMillis() + "_" + isOnline.recordlist.get(i).SI_ID + ".png");
                                    String appInterface = appUserInfo.getString("ipPrefix", "http://") + netAddr + "/AppDataInterface/ATE_HandScore.aspx/SearchScoreInfoImage?SI_ID=" + isOnline.recordlist.get(i).SI_ID;
                                    ((Builders.Any.U) ((Builders.Any.B) Ion.with(CheckScoreSeeActivity.this).load(appInterface)).setBodyParameter("token", globalSetting.getLoginInfo().token)).write(imageFile);
                                    cv.put("image", imageFile.getPath());
                                    if (isOnline.recordlist.get(i).Remark != null) {
                                        cv.put("remark", isOnline.recordlist.get(i).Remark);
                                    } else {
                                        cv.put("remark", "");
                                    }

                                    cv.put("student_name", isOnline.recordlist.get(i).Student_TrueName);
                                    cv.put("student_num", isOnline.recordlist.get(i).Student_Name);
                                    cv.put("create_time", isOnline.recordlist.get(i).Submit_time);
                                    cv.put("uu_id", isOnline.recordlist.get(i).SI_ID);
                                    cv.put("score_status", "1");
                                    cv.put("judges_name", URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8"));
                                    db.insert("studentinfo", "", cv);
                                    db.close();
                                    HashMap<String, Object> map = new HashMap();
                                    map.put("marksheet", markSheetStr);
                                    map.put("ScoreInfo_ID", markData.MS_ID);
                                    map.put("CreateTime", isOnline.recordlist.get(i).Submit_time);
                                    map.put("studentName", isOnline.recordlist.get(i).Student_TrueName);
                                    map.put("score", isOnline.recordlist.get(i).Score);
                                    map.put("studentNum", isOnline.recordlist.get(i).Student_Name);
                                    map.put("image", imageFile.getPath());
                                    map.put("uuid", isOnline.recordlist.get(i).SI_ID);
                                    map.put("comment", isOnline.recordlist.get(i).Remark);
                                    map.put("uploadState", "-2");
                                    records.add(map);
                                }

                            }

                            // Message 1 shows the merged rows and checks whether every expected
                            // score is now present.
                            Message message = new Message();
                            message.what = 1;
                            CheckScoreSeeActivity.this.handler.sendMessage(message);
                        } else {
                            // An empty page means the server has no more records.
                            CheckScoreSeeActivity.this.listView.setPullLoadEnable(false);
                        }


                    } else {
                        if (CheckScoreSeeActivity.this.progressDialog != null) {
                            CheckScoreSeeActivity.this.progressDialog.dismiss();
                            CheckScoreSeeActivity.this.progressDialog = null;
                        }

                        if (isOnline.result.equals("-99")) {
                            // The dialog cannot be cancelled; its only button opens LoginActivity
                            // and finishes this screen.
                            AlertDialog.Builder builder = new AlertDialog.Builder(CheckScoreSeeActivity.this, 3);
                            builder.setMessage("用户登录已过期，请重新登录");
                            builder.setCancelable(false);
                            builder.setTitle("错误");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(CheckScoreSeeActivity.this, LoginActivity.class);
                                    CheckScoreSeeActivity.this.startActivity(intent);
                                    CheckScoreSeeActivity.this.finish();
                                }
                            });
                            builder.create().show();
                        }
                    }
                } catch (Exception ex) {
                    // Any failure while parsing or inserting is printed and ignored; rows already
                    // added to records and to the table stay.
                    System.out.println(ex);
                }

            }
        });

    }
    /**
     * Sets up the main-thread handler and registers the upload receiver before initViews, which
     * triggers the first load.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_score_see);
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:

                        adapter.setItems(records);
                        countView.setText("姓名（"+adapter.getCount()+"人次）");
                        finishListRefresh();
                        if (progressDialog!=null){
                            progressDialog.dismiss();
                            progressDialog=null;
                        }
                        if (  examMode.equals("1")){
                            // Loading stops when the row count reaches the expected total. For
                            // example, with 30 students it stops at 30 rows in mode "1", and with
                            // 2 mark sheets in any other mode it stops at 60.
                            if (adapter.getCount()==Integer.valueOf(studentCount)){
                                listView.setPullLoadEnable(false);
                            }
                        }else {
                            if (adapter.getCount()==Integer.valueOf(studentCount)*Integer.valueOf(markSheetCount)){
                                listView.setPullLoadEnable(false);
                            }
                        }
                        break;
                    // Same refresh as message 1 but without the completeness check; it is sent
                    // when no local rows were usable.
                    case 2:
                        adapter.setItems(records);
                        countView.setText("姓名（"+adapter.getCount()+"人次）");
                        finishListRefresh();
                        if (progressDialog!=null){
                            progressDialog.dismiss();
                            progressDialog=null;
                        }
                        break;
                    case 3:
                        // Turns loading back on before the first page of a reload.
                        listView.setPullLoadEnable(true);
                        listView.setAutoLoadEnable(true);
                        break;
                }

            }
        };
        /**
         * 注册刷新列表广播
         */
        uploadReceiver = new MyBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context,intent);
                // Every record whose uuid equals the broadcast's UUId extra is set to upload state
                // "-2", and the adapter is refreshed after each match.
                String uuid=intent.getStringExtra("UUId");
                if (records!=null&&records.size()!=0){
                    for (int j = 0; j < records.size(); j++) {

                        if (records.get(j).get("uuid").toString().equals(uuid)){
                            records.get(j).put("uploadState","-2");
                            adapter.setItems(records);
                        }
                    }
                }


            }
        };
        IntentFilter filter=new IntentFilter();
        // The sender must broadcast this exact action through LocalBroadcastManager, so only
        // broadcasts from this app's process arrive.
        filter.addAction("com.upload.osceNowScore");
        broadcastManager= LocalBroadcastManager.getInstance(CheckScoreSeeActivity.this);
        //注册广播接收
        broadcastManager.registerReceiver(uploadReceiver,filter);
        // Must run before initViews, which reads every extra from this field.
        intent=getIntent();
        initViews();
    }

    public final void initViews() {

        // GlobalSetting supplies the login ID, token and true name used in queries and requests.
        globalSetting = (GlobalSetting) getApplication();
        gson = new Gson();
        // The first limit starts at offset 0, for example "0,20" on a large screen.
        if (AppUtils.isLargeScreen(this)) {
            pageSize = "20";
            queryLimit = pageOffset + ",20";
        } else {
            pageSize = "10";
            queryLimit = pageOffset + ",10";
        }
        listView = findViewById(R.id.list_record);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                useCachedScore = false;
                // Turns the list position into an index into records.
                position = position-1;
                Intent intent = new Intent(CheckScoreSeeActivity.this, ScoredViewSeeOsceNowActivity.class);

                intent.putExtra("activity","2");
                intent.putExtra("id",records.get(position).get("uuid").toString());
                intent.putExtra("name", records.get(position).get("studentName").toString());
                intent.putExtra("num", records.get(position).get("studentNum").toString());
                intent.putExtra("marksheet",records.get(position).get("marksheet").toString());
                intent.putExtra("image",records.get(position).get("image").toString());
                if (useCachedScore){
                    intent.putExtra("score",cachedScore);
                }else {
                    intent.putExtra("score",records.get(position).get("score").toString());
                }

                // Comments stored as null in memory are sent as an empty string.
                intent.putExtra("comment",records.get(position).get("comment")==null?"":records.get(position).get("comment").toString());
                intent.putExtra("uuid",records.get(position).get("uuid").toString());
                // The index is taken at click time; a later sort can move the row, and onNewIntent
                // matches rows by uuid instead.
                intent.putExtra("position",position+"");
                intent.putExtra("checkId",getIntent().getStringExtra("checkId"));
                intent.putExtra("source_activity","checkScoreSeeActivity");

                startActivity(intent);
            }
        });
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(formatRefreshTime());
        titleView=findViewById(R.id.text_check_old_title);
        countView=findViewById(R.id.text_student_name);
        backLayout=findViewById(R.id.layout_history_check_back);
        topLayout=findViewById(R.id.layout_top);
        ViewUtils.adaptLayout(topLayout,true);
        backLayout.setOnClickListener(this);
        // checkName, checkId, Exam_Mode, Student_Count and markSheetCount must all be present;
        // calling toString on a missing extra throws.
        titleView.setText(intent.getStringExtra("checkName").toString());
        checkId=intent.getStringExtra("checkId").toString();
        examMode=intent.getStringExtra("Exam_Mode").toString();
        studentCount=intent.getStringExtra("Student_Count").toString();
        markSheetCount=intent.getStringExtra("markSheetCount").toString();
        listView=findViewById(R.id.list_record);
        emptyView=findViewById(R.id.layout_offline_empty);
        adapter = new RecordListAdapter(this, records);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        // The first page loads on the main thread and is then sorted newest first, which matches
        // timeSortOn starting as true.
        loadLocalRecords();
        sortByTimeDesc(records);
        scoreSortIcon=findViewById(R.id.img_record_score_sort);
        timeSortIcon=findViewById(R.id.img_record_time_sort);
        scoreSortLayout=findViewById(R.id.layout_record_score);
        timeSortLayout=findViewById(R.id.layout_record_time);
        scoreSortLayout.setOnClickListener(this);
        timeSortLayout.setOnClickListener(this);
    }

    @Override
    public void onNewIntent(Intent intent){
       super.onNewIntent(intent);
       for (HashMap<String,Object> record:records){
           if (record.get("uuid").equals(intent.getStringExtra("uuid"))){
               record.put("score",intent.getStringExtra("score"));
               record.put("marksheet",intent.getStringExtra("marksheet"));
               record.put("image",intent.getStringExtra("image"));
               record.put("comment",intent.getStringExtra("comment"));
               break;
           }
       }
       adapter.setItems(records);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_history_check_back:
                finish();
                break;
            case R.id.layout_record_score:
                if (scoreSortOn){
                    scoreSortOn=false;
                    sortByScoreDesc(records);
                    adapter.setItems(records);
                    scoreSortIcon.setBackgroundResource(R.drawable.sort_desc);
                }else {
                    scoreSortOn=true;
                    sortByScoreAsc(records);
                    adapter.setItems(records);
                    scoreSortIcon.setBackgroundResource(R.drawable.sort_asc);
                }
                sortByTime=false;
                break;
            case R.id.layout_record_time:
                if (timeSortOn){
                    timeSortOn=false;
                    sortByTimeAsc(records);
                    adapter.setItems(records);
                    timeSortIcon.setBackgroundResource(R.drawable.sort_asc);
                }else {
                    timeSortOn=true;
                    sortByTimeDesc(records);
                    adapter.setItems(records);
                    timeSortIcon.setBackgroundResource(R.drawable.sort_desc);
                }
                sortByTime=true;
                break;
        }
    }

    /**
     * 按提交时间排序   正序
     */

    public void sortByTimeAsc(List<HashMap<String, Object>> list) {
        final int[] result = new int[1];
        Collections.sort(list, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date d1;
                Date d2;
                try {
                    d1 = df.parse(o1.get("CreateTime").toString().replaceAll("/", "-"));
                    d2 = df.parse(o2.get("CreateTime").toString().replaceAll("/", "-"));

                    if (d1.getTime() > d2.getTime())
                        result[0] = 1;
                    else if (d1.getTime() < d2.getTime())
                        result[0] = -1;
                    else
                    if (Double.valueOf(o2.get("score").toString()) - Double.valueOf(o1.get("score").toString()) > 0d)
                        result[0] = 1;
                    else if (Double.valueOf(o2.get("score").toString()) - Double.valueOf(o1.get("score").toString()) < 0d)
                        result[0] = -1;
                    else
                        result[0] = 0;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return result[0];
            }
        });
    }

    /**
     * 按分数 正序
     */

    public void sortByScoreAsc(List<HashMap<String, Object>> list) {
        Collections.sort(list, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {

                            return Double.compare(
                                    Double.parseDouble(o1.get("score").toString()),
                                    Double.parseDouble(o2.get("score").toString())
                            );

            }
        });
    }
    /**
     * 按提交时间排序   逆序
     */
    public void sortByTimeDesc(List<HashMap<String, Object>> list) {
        final int[] result = new int[1];
        Log.i("listDesc",""+result);
        Collections.sort(list, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date d1;
                Date d2;
                try {
                    d1 = df.parse(o1.get("CreateTime").toString().replaceAll("/", "-"));
                    d2 = df.parse(o2.get("CreateTime").toString().replaceAll("/", "-"));
                    if (d2.getTime() > d1.getTime())
                        result[0] = 1;
                    else if (d2.getTime() < d1.getTime())
                        result[0] = -1;
                    else if (Double.valueOf(o2.get("score").toString())-Double.valueOf(o1.get("score").toString())>0d)
                        result[0] = 1;
                    else if (Double.valueOf(o2.get("score").toString())-Double.valueOf(o1.get("score").toString())<0d)
                        result[0] = -1;
                    else
                        result[0] = 0;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return result[0];
            }
        });
    }
    /**
     * 按分数 逆序
     */

    public void sortByScoreDesc(List<HashMap<String, Object>> list) {
        Collections.sort(list, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {

                return Double.compare(
                        Double.parseDouble(o2.get("score").toString()),
                        Double.parseDouble(o1.get("score").toString())
                );

            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        records.clear();
        broadcastManager.unregisterReceiver(uploadReceiver);
    }


    @Override
    public void onResume(){
        super.onResume();
    }
    /**
     * 更新下拉刷新
     */
    @Override
    public void onRefresh() {
        if (refreshEnabled){
            refreshEnabled=false;
            Log.i("refresh","onRefresh: ");
            {
                if (progressDialog != null) {
                    return;
                }

                progressDialog = AnimatedMessageDialog.showLoading(CheckScoreSeeActivity.this, "正在加载数据", true, false, null);

                // After 2000 ms a new thread posts the reload to the main thread through the
                // handler, which also brings its results there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                pageIndex=1;
                                records.clear();
                                pageOffset=0;
                                // For example, with a page size of 10 this gives "0,10".
                                queryLimit=String.valueOf(pageOffset+","+pageSize);
                                forceReload=false;
                                loadLocalRecords();
                                // The current header state decides the order, so the view keeps
                                // the order the user last chose.
                                if (sortByTime){
                                    if (!timeSortOn){
                                        sortByTimeAsc(records);
                                    }else {
                                        sortByTimeDesc(records);
                                    }
                                }else {
                                    if (scoreSortOn){
                                        sortByScoreAsc(records);
                                    }else {
                                        sortByScoreDesc(records);
                                    }
                                }
                                    }
                                });
                            }
                        }.start();

                    }
                }, 2000);

            }
        }

    }
    /**
     * 停止刷新
     */
    public final void finishListRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(formatRefreshTime());
    }

    /**
     * @return 格式化刷新时间
     */
    public final String formatRefreshTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * 更新上拉加载
     */
    @Override
    public void onLoadMore() {
        {
            if (progressDialog != null) {
                return;
            }
            progressDialog = AnimatedMessageDialog.showLoading(CheckScoreSeeActivity.this, "正在加载数据", true, false, null);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            Log.i("getMoreSwtich","getMoreSwtich");
                            loadLocalRecords();
                            if (sortByTime){
                                if (!timeSortOn){
                                    sortByTimeAsc(records);
                                }else {
                                    sortByTimeDesc(records);
                                }
                            }else {
                                if (scoreSortOn){
                                    sortByScoreAsc(records);
                                }else {
                                    sortByScoreDesc(records);
                                }
                            }
                        }
                    }.start();
                }
            }, 2000);

        }
    }
}
