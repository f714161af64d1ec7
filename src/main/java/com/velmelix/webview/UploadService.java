/*
 * Resends exam scores stored in the local studentinfo table, keeps a running copy of the server's
 * clock and, for exams of E_Type "2", relays scoring events over a socket connection.
 * onStartCommand registers three receivers and starts a five-second timer. That timer starts a new
 * scan once every upload callback of the previous scan has answered, and it asks the server for
 * its time until one valid answer arrives; a one-second clock then advances that time locally.
 * Each scanned row is posted with its image file, and the server's answer decides whether the row
 * is deleted, flagged so later scans skip it, or moved to e_id "-2". The counters, the open scan
 * cursor and database, and GlobalSetting's rowList are shared by the timer thread, the scan and
 * the callbacks, and changes to rowList are announced with broadcasts. A "beginUpload" broadcast
 * writes a signature path into rows whose image is still "0", so a later scan can pick them up.
 */
package com.velmelix.webview;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.future.ResponseFuture;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.database.DatabaseManager;
import app.database.ScoreDbHelper;
import app.scoring.SocketClientThread;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.SocketResult;
import com.tormeza.model.SocketSendModel;
import com.tormeza.model.StudentInfo;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import com.koushikdutta.ion.Ion;

import org.json.JSONObject;

/**
 * All state lives in instance fields except socketThread and serverTime, which are static and so
 * are shared by every instance of the service.
 */
public class UploadService extends Service {
    /**
     * The five-second scan and time-sync timer; onStartCommand cancels any earlier one before
     * creating a new one, so only the most recent timer keeps ticking.
     */
    public Timer timer = null;
    /**
     * Acquired the first time onStart runs and released in onDestroy; the null check in onStart
     * stops a second acquire on later starts.
     */
    public PowerManager.WakeLock mWakeLock = null;
    public PowerManager powerManager;
    /**
     * The intent that started the service, reused to carry the "undone" and "completed" flags of
     * the upload broadcasts. Each scan blanks both extras first, so a receiver only sees flags set
     * by the current scan.
     */
    public Intent uploadIntent;
    public MyBroadcastReceiver uploadReceiver;
    /**
     * Static, so the one socket connection outlives any single service instance; startSocket
     * assigns it and closeSocket sets it back to null.
     */
    public static SocketClientThread socketThread = null;
    /**
     * resultHandler and sendHandler are built by createHandlers and handed to SocketClientThread
     * by startSocket. createHandlers runs inside a receiver's onReceive, so both handlers are
     * bound to the main looper.
     */
    public Handler resultHandler;
    public Handler sendHandler;
    /**
     * Rebuilt on every upload broadcast. When it gets a message with a non-null obj, it sends the
     * bundle's "time" string plus CRLF over the socket on a new thread, which keeps the network
     * write off the looper thread.
     */
    public Handler writeHandler;
    public Thread thread;
    /**
     * Stays true until fetchServerTime gets a string that passes isValidDateTime; while it is
     * true, every timer tick with a stored address repeats the time request.
     */
    public boolean needTimeSync = true;
    public Timer clock;
    /**
     * Latest server time as "yyyy-MM-dd HH:mm:ss" text, written by fetchServerTime and then by
     * each clock tick.
     */
    public static String serverTime;
    /**
     * True when the next upload broadcast must start the socket and send the Identity message. It
     * is cleared as soon as that is scheduled and set again by a stopSocket request.
     */
    public Boolean needIdentity = true;
    public String identityMessage;
    public LoginInfoType loginInfo;
    /**
     * Row maps built by fetchStudentList; each refresh clears and refills this same list before
     * passing it to setRowList.
     */
    public ArrayList<HashMap<String, Object>> mylist = new ArrayList<>();
    /**
     * Indexed by a student's SE_Status parsed as an int, so only "0" to "3" map to a label. Any
     * other value throws inside fetchStudentList's try, which ends that refresh early.
     */
    public final String[] STATUS = {"未考", "已考", "缺考", "结束考试"};
    public MyBroadcastReceiver myBroadcastReceiver;
    /**
     * Set from the "beginUpload" broadcast's extra just before attachSignaturePaths writes it into
     * the image column.
     */
    public String signPath = null;
    public Gson gson = new Gson();

    /**
     * 判断指定字符串是否为符合条件的合法时间格式
     *
     * @param time 指定字符串时间
     * @return 是否合法
     */
    public static boolean isValidDateTime(String time) {
        boolean convertSuccess = true;
        // A new formatter per call, because SimpleDateFormat keeps parse state and is not meant to
        // be shared between threads; fetchServerTime's callback and the clock thread both parse
        // dates.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // Strict mode rejects out-of-range fields, such as month 13 or minute 61, instead of
            // rolling them into the next unit. DateFormat.parse(String) only needs the start of
            // the text to match, so characters after a complete timestamp still pass.
            format.setLenient(false);
            format.parse(time);
        } catch (ParseException e) {
            convertSuccess = false;
        }

        return convertSuccess;
    }

    @Override
    public void onCreate() {
        Log.i("UploadService", "onCreate: ");
        super.onCreate();
    }

    /**
     * Cleared when a scan starts and set again by the timer only after finishedCount catches up
     * with totalCount, so a new scan waits for the previous scan's callbacks.
     */
    public Boolean readyForScan = true;
    /**
     * The cursor and database of the last scan that found rows. They stay open while its callbacks
     * may still query, update or delete through them.
     */
    private Cursor scanCursor;
    private SQLiteDatabase scanDataBase;

    /**
     * Clears both fields first, so the next scan can store its own pair, then closes the old pair.
     * uploadPendingScores always sets the two fields together, so a non-null cursor means the
     * database is set too.
     */
    private void closeFinishedScan() {
        final Cursor cursor = scanCursor;
        final SQLiteDatabase db = scanDataBase;
        scanCursor = null;
        scanDataBase = null;
        if (cursor != null) {
            // Posting puts the close in the main thread's message queue, so it runs after whatever
            // that thread is currently executing, not in the middle of it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cursor.close();
                    db.close();
                }
            });
        }
    }

    // 找出以前未提交成功的成绩并重传
    public final void uploadPendingScores() {
        // Stops the timer from starting another scan until it sees every callback of this one come
        // back.
        readyForScan = false;
        Log.i("doubleScore", "----------------------------------------------------------------------------------------------------------------------------");
        String[] from = {"_id", "e_id", "es_id", "room_id", "student_id", "rater_id", "si_score", "si_item", "ms_id", "eu_id", "si_items", "image", "remark", "student_name", "student_num", "create_time", "uu_id", "remark"};

        // Each scan opens its own helper and handle. The handle is closed at once when the query
        // finds nothing; otherwise closeFinishedScan closes it later, because the callbacks still
        // write through it.
        SQLiteDatabase dataBase = new ScoreDbHelper(UploadService.this).getReadableDatabase();

        // Blanks the flags left by the previous scan before any new broadcast uses this intent.
        if (uploadIntent != null) {
            uploadIntent.putExtra("undone", "");
            uploadIntent.putExtra("completed", "");
        }

        // Picks rows that have an image path (not "0"), are not yet at e_id "-2" and are not
        // flagged score_status "1". The answer handlers take rows out of this set, either by
        // deleting them or by setting one of those two columns.
        Cursor mCursor = dataBase.query("studentinfo",//from
                from,//选中的栏目
                "image!=? and e_id!=? and score_status!=?",//where
                new String[]{"0", "-2", "1"},//where中对应？的值
                null,//having
                null,//groupby
                null);//orderby
        // When rows exist, the application's initialized flag is cleared and an "undone" broadcast
        // goes out before any request is sent.
        if (mCursor != null && mCursor.getCount() > 0) {
            GlobalSetting sss = (GlobalSetting) getApplication();
            sss.initialized = false;
            Log.i("uploadScan1", sss.initialized + "");

            // Sent through LocalBroadcastManager, which only reaches receivers registered with it,
            // so uploadReceiver, registered on the context for the same action, does not receive
            // it.
            uploadIntent.setAction("com.upload.BroadcastReceiver");
            uploadIntent.putExtra("undone", "undone");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(uploadIntent);

            // totalCount fixes how many callbacks the timer will wait for; processedCount and
            // finishedCount were set to zero by the timer just before it allowed this scan.
            completedCount = 0;
            totalCount = mCursor.getCount();
            // Kept for closeFinishedScan; the callbacks below also read mCursor after this method
            // has returned.
            scanCursor = mCursor;
            scanDataBase = dataBase;

            // Runs on the timer's thread. Requests are asynchronous, so every row is sent without
            // waiting for earlier answers.
            while (mCursor.moveToNext()) {//循环游标,读取总条数的信息
                processedCount = processedCount + 1;
                Log.i("doubleScore", "doubleScore" + processedCount);
                // The query already leaves out e_id "-2", so this branch takes ordinary exam rows
                // and the else-if below takes only rows whose e_id is "-1".
                if (!mCursor.getString(mCursor.getColumnIndex("e_id")).equals("-1") && !mCursor.getString(mCursor.getColumnIndex("e_id")).equals("-2")) {
                    String studentId = mCursor.getString(mCursor.getColumnIndex("student_id"));//获取学生考号
                    Log.d("findAllScore", studentId);
                    SharedPreferences sharedPreferences = UploadService.this.getSharedPreferences(
                            "user_info", Context.MODE_PRIVATE);
                    // With no stored server address nothing more is sent. totalCount becomes the
                    // number of rows already sent so the timer can still see the scan as finished:
                    // stopping at the third row gives processedCount 3 and totalCount 2, which
                    // matches after two callbacks. The cursor stays in scanCursor for
                    // closeFinishedScan.
                    if (!sharedPreferences.contains("ipconfig")) {//如果连接的ip地址为空则直接返回
                        totalCount = processedCount - 1;
                        return;
                    }
                    String _id = mCursor.getString(mCursor.getColumnIndex("_id"));
                    String e_id = mCursor.getString(mCursor.getColumnIndex("e_id"));
                    String eu_id = mCursor.getString(mCursor.getColumnIndex("eu_id"));
                    Log.i("E_ID", e_id + "");
                    Log.i("doubleScore", _id + "---id---");
                    ArrayList<HashMap<String, Object>> rowListmm = sss.rowList;
                    // Shows the row's student as not yet uploaded, with the stored score, but only
                    // when the logged-in user's EU_ID equals the row's eu_id. A refresh broadcast
                    // goes out for each such match.
                    if (rowListmm != null) {//将未上传的成绩考生状态修改为未上传
                        for (HashMap<String, Object> map : rowListmm) {
                            String stId = (String) map.get("U_ID");
                            if (studentId.equals(stId) && eu_id.equals(sss.getLoginInfo().EU_ID)) {
                                map.put("itemZhuangtai", "未上传");
                                map.put("itemFenshu", mCursor.getString(mCursor.getColumnIndex("si_score")));
                                Intent intent1 = new Intent("com.tellyes.osce.MainLayoutUpload");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                            }
                        }
                    }
                    String ip = sharedPreferences.getString("ipconfig", null);
                    String url;
                    String http = sharedPreferences.getString("ipPrefix", "http://");
                    url = http + ip + "/AppDataInterface/HandScore.aspx/AddScoreInfo";
                    // Uses a three-second timeout and sends the stored image path as a file part
                    // named "image" along with the row's columns. A request that fails, for
                    // example because of a timeout, comes back to the callback as a non-null
                    // exception.
                    ResponseFuture<com.google.gson.JsonObject> builder = Ion.with(UploadService.this)
                            .load(url)
                            .setTimeout(3000)
                            .setMultipartParameter("E_ID", mCursor.getString(mCursor.getColumnIndex("e_id")))
                            .setMultipartParameter("ES_ID", mCursor.getString(mCursor.getColumnIndex("es_id")))
                            .setMultipartParameter("Room_ID", mCursor.getString(mCursor.getColumnIndex("room_id")))
                            .setMultipartParameter("Student_ID", mCursor.getString(mCursor.getColumnIndex("student_id")))
                            .setMultipartParameter("Rater_ID", mCursor.getString(mCursor.getColumnIndex("rater_id")))
                            .setMultipartParameter("SI_Score", mCursor.getString(mCursor.getColumnIndex("si_score")))
                            .setMultipartParameter("SI_Item", mCursor.getString(mCursor.getColumnIndex("si_item")))
                            .setMultipartParameter("MS_ID", mCursor.getString(mCursor.getColumnIndex("ms_id")))
                            .setMultipartParameter("EU_ID", eu_id)
                            .setMultipartParameter("SI_Items", mCursor.getString(mCursor.getColumnIndex("si_items")))
                            .setMultipartParameter("Remark", mCursor.getString(mCursor.getColumnIndex("remark")))

                            .setMultipartFile("image", new File(mCursor.getString(mCursor.getColumnIndex("image"))))
                            .asJsonObject();

                    // _id is copied while mCursor is still on this row, because by the time the
                    // answer arrives the loop has moved the cursor on. The "0" and "-2" updates
                    // therefore hit the row that was sent.
                    String id = _id;

                    builder.setCallback(new FutureCallback<JsonObject>() {

                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // Counted before any check, so failed requests also let the timer
                            // finish the scan. A failure leaves the row unchanged, so the next
                            // scan sends it again.
                            finishedCount = finishedCount + 1;
                            Log.i("doubleScore", finishedCount + "网络返回成绩" + result);
                            if (e != null) {
                                return;
                            }

                            // res stays null if the body cannot be read or has no "result" string;
                            // the code after the try then returns without touching the counters or
                            // sending the count broadcasts.
                            String res = null;
                            Cursor mCursor1 = null;
                            try {
                                Log.i("bingfa", result + "");
                                JSONObject object = new JSONObject(result.toString());
                                res = object.getString("result");
                                Log.i("UploadService", "onCompleted: " + res + (res.equals("1")));
                                // 判断上传成功后删除数据库中数据,同时修改考生状态为已考

                                mCursor1 = dataBase.query("studentinfo",//from
                                        from,//选中的栏目
                                        "student_id = ? and e_id =? ",//where
                                        new String[]{studentId, e_id},//where中对应？的值
                                        null,//having
                                        null,//groupby
                                        null);//orderby
                                mCursor1.moveToFirst();

                                // "1": the server accepted the score, so the local copy is deleted
                                // and the student is shown as examined.
                                if (res.equals("1")) {
                                    Log.d("delete", studentId);
                                    String si_score1 = mCursor1.getString(mCursor1.getColumnIndex("si_score"));

                                    mCursor1.close();
                                    // Deletes every row of this student with the same eu_id and
                                    // exam that has an image, which can include more rows than the
                                    // one just sent.
                                    dataBase.delete("studentinfo",//表名
                                            "eu_id =?  and e_id =?  and image !=?  and student_id =? "//删除位置
                                            , new String[]{eu_id, e_id, "0", studentId});//删除的条件
                                    GlobalSetting sss = (GlobalSetting) getApplication();
                                    // Uses the score read before the delete, because the row is
                                    // gone afterwards.
                                    for (HashMap<String, Object> map : sss.rowList) {
                                        String stId = (String) map.get("U_ID");
                                        if (studentId.equals(stId) && eu_id.equals(sss.getLoginInfo().EU_ID)) {
                                            map.put("itemZhuangtai", "已考");
                                            map.put("itemFenshu", si_score1);
                                        }
                                    }
                                    Intent intent1 = new Intent("com.tellyes.osce.MainLayoutUpload");
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                                } else if (res.equals("-1")) {
                                    Log.i("doubleScore", "重复的成绩");
                                    String si_score1 = mCursor1.getString(mCursor1.getColumnIndex("si_score"));
                                    mCursor1.close();
                                    GlobalSetting sss = (GlobalSetting) getApplication();
                                    ArrayList<HashMap<String, Object>> rowListm = sss.rowList;

                                    if (rowListm != null) {
                                        for (HashMap<String, Object> map : rowListm) {
                                            String stId = (String) map.get("U_ID");
                                            if (studentId.equals(stId) && e_id.equals(sss.getLoginInfo().E_ID)) {
                                                map.put("itemZhuangtai", "已考");
                                                map.put("itemFenshu", si_score1);
                                            }
                                        }
                                    }
                                    dataBase.delete("studentinfo",//表名
                                            "eu_id =?  and e_id =?  and image !=?  and student_id =? "//删除位置
                                            , new String[]{eu_id, e_id, "0", studentId});//删除的条件
                                    // This broadcast goes through the context, not
                                    // LocalBroadcastManager, and is sent only while MainActivity1
                                    // is the top activity.
                                    if (getTopActivityClassName().equals("com.velmelix.webview.MainActivity1")) {
                                        Intent intent = new Intent();
                                        intent.setAction("com.tormeza.MainActivity1");
                                        sendBroadcast(intent);
                                    } else if (getTopActivityClassName().equals("com.velmelix.webview.MainActivity1")) {
                                    }

                                } else if (res.equals("0")) {
                                    // Rows answered "0" or "-2" stay in the table, but
                                    // score_status "1" keeps them out of every later scan.
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("score_status", "1");
                                    dataBase.update("studentinfo", contentValues, "_id =? ", new String[]{id});
                                } else if (res.equals("-2")) {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("score_status", "1");
                                    dataBase.update("studentinfo", contentValues, "_id =? ", new String[]{id});
                                }
                                // Sent after any answer that parsed, including codes not handled
                                // above.
                                Intent intent2 = new Intent("com.tellyes.osce.MainLayoutUpload");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent2);

                            } catch (Exception ee) {
                                // Exceptions, such as an empty re-query, are only logged. res
                                // keeps the value it had when the exception was thrown, so the
                                // counter steps below still run if res was already set.
                                System.out.println(ee);
                                Log.i("delete321", ee + "");
                            } finally {
                                if (mCursor1 != null) {
                                    mCursor1.close();
                                }
                            }
                            if (res == null) {
                                return;
                            }
                            // Only "1" adds to completedCount; "-1", "0" and "-2" do not.
                            if (res.equals("1")) {
                                completedCount = completedCount + 1;
                            }
                            // "completed" goes out when the number of "1" answers equals the
                            // scan's row count. With 3 rows all answered "1", the count reaches 3
                            // and the broadcast is sent. If one answers "-1", the count stops at 2
                            // and it is not sent.
                            if (mCursor.getCount() == completedCount && !res.equals("0")) {
                                uploadIntent.setAction("com.upload.BroadcastReceiver");
                                uploadIntent.putExtra("completed", "completed");
                                Log.i("UploadService", "findAllScore: completed");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(uploadIntent);
                            }
                            // "offlineScoreCounts" goes out for every parsed answer except "0".
                            if (!res.equals("0")) {
                                Intent intent1 = new Intent();
                                intent1.setAction("offlineScoreCounts");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                            }
                        }

                    });//上传图片等成绩

                } else if (!mCursor.getString(mCursor.getColumnIndex("e_id")).equals("-2")) {
                    // kaoHao and studentId below both hold student_id; the updates in the callback
                    // use kaoHao together with the captured _id.
                    String kaoHao = mCursor.getString(mCursor.getColumnIndex("student_id"));
                    Log.i("suishi", mCursor.getString(mCursor.getColumnIndex("e_id")) + "");
                    SharedPreferences sharedPreferences = UploadService.this.getSharedPreferences(
                            "user_info", Context.MODE_PRIVATE);
                    // Same early stop as the other branch: totalCount drops to the number of
                    // requests already sent.
                    if (!sharedPreferences.contains("ipconfig")) {
                        totalCount = processedCount - 1;
                        return;
                    }

                    String ip = sharedPreferences.getString("ipconfig", null);
                    String url;
                    String http = sharedPreferences.getString("ipPrefix", "http://");
                    // Rows at e_id "-1" go to a different endpoint, with a five-second timeout and
                    // their own field names.
                    url = http + ip + "/AppDataInterface/ATE_HandScore.aspx/PushStudentScoreInfo";

                    String studentId = mCursor.getString(mCursor.getColumnIndex("student_id"));
                    String id = mCursor.getString(mCursor.getColumnIndex("_id"));

                    // si_items holds a MarkSheet.MarkData JSON document; only its item_list is
                    // serialized again and sent as SI_Items.
                    MarkSheet.MarkData stuItems = gson.fromJson(mCursor.getString(mCursor.getColumnIndex("si_items")), MarkSheet.MarkData.class);
                    String items = gson.toJson(stuItems.item_list);
                    // uu_id is sent as si_Id and create_time as SI_CreateTime, and si_Pictur is
                    // sent empty next to the image file part.
                    ResponseFuture<com.google.gson.JsonObject> request = Ion.with(UploadService.this)
                            .load(url)
                            .setTimeout(5000)
                            .setMultipartParameter("ms_Id", mCursor.getString(mCursor.getColumnIndex("ms_id")))
                            .setMultipartParameter("user_Id", mCursor.getString(mCursor.getColumnIndex("rater_id")))
                            .setMultipartParameter("stu_Id", studentId)
                            .setMultipartParameter("stu_No", mCursor.getString(mCursor.getColumnIndex("student_num")))
                            .setMultipartParameter("stu_Name", mCursor.getString(mCursor.getColumnIndex("student_name")))
                            .setMultipartParameter("si_Score", mCursor.getString(mCursor.getColumnIndex("si_score")))
                            .setMultipartFile("image", new File(mCursor.getString(mCursor.getColumnIndex("image"))))
                            .setMultipartParameter("si_Pictur", "")
                            .setMultipartParameter("SI_Items", items)
                            .setMultipartParameter("SI_CreateTime", mCursor.getString(mCursor.getColumnIndex("create_time")))
                            .setMultipartParameter("si_Id", mCursor.getString(mCursor.getColumnIndex("uu_id")))
                            .setMultipartParameter("Remark", mCursor.getString(mCursor.getColumnIndex("remark")))
                            .asJsonObject();

                    // This is the same scan cursor; the callback reads whatever row it points at
                    // when the answer arrives.
                    Cursor finalMCursor = mCursor;
                    request.setCallback(new FutureCallback<JsonObject>() {

                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // Counted before any check, as in the other branch, so failures also
                            // count toward totalCount.
                            finishedCount = finishedCount + 1;
                            if (e != null) {
                                return;
                            }
                            String res = null;
                            try {
                                JSONObject object = new JSONObject(result.toString());
                                res = object.getString("result");
                                Log.i("UploadService", "onCompleted: " + res + (res.equals("1")));
                                // "1": e_id "-2" and score_status "1" each keep the row out of
                                // later scans while the row stays in the table. The update is
                                // keyed by the captured student and _id.
                                if (res.equals("1")) {
                                    Log.d("delete", studentId);
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("e_id", "-2");
                                    contentValues.put("score_status", "1");

                                    dataBase.update("studentinfo", contentValues, "student_id =?  and _id =? ", new String[]{kaoHao, id});
                                    Log.i("suishi1", "e_id---" + finalMCursor.getString(finalMCursor.getColumnIndex("e_id")) + "-------stuName----" + finalMCursor.getString(finalMCursor.getColumnIndex("student_name")));
                                } else if (res.equals("2")) {
                                    // This moves the shared scan cursor to its first row. The
                                    // update below uses this callback's student_id and _id, and
                                    // only a row still at e_id "-1" is changed to "-2".
                                    finalMCursor.moveToFirst();

                                    Log.i("hhehehehe", finalMCursor.getString(finalMCursor.getColumnIndex("eu_id")) + "------" + finalMCursor.getString(finalMCursor.getColumnIndex("e_id")) + "-----------" + studentId);
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("e_id", "-2");

                                    dataBase.update("studentinfo", contentValues, "e_id =?  and student_id =?  and _id =? ", new String[]{"-1", kaoHao, id});


                                    Log.i("suishi2", finalMCursor.getString(finalMCursor.getColumnIndex("e_id")) + "");
                                    if (getTopActivityClassName().equals("com.velmelix.webview.MainActivity1")) {
                                        Intent intent = new Intent();
                                        intent.setAction("com.tormeza.MainActivity1");
                                        sendBroadcast(intent);
                                    } else if (getTopActivityClassName().equals("com.velmelix.webview.MainActivity1")) {
                                    }
                                }


                            } catch (Exception ee) {
                                System.out.println(ee);
                            }
                            // An unreadable answer leaves the counters and broadcasts alone.
                            if (res == null) {
                                return;
                            }
                            // Shares completedCount with the other branch, so the "completed"
                            // check counts "1" answers from both endpoints. A "2" answer does not
                            // add to it.
                            if (res.equals("1")) {
                                completedCount = completedCount + 1;
                            }
                            // The same rule as the other branch: "completed" is sent once the "1"
                            // answers equal the scan's row count.
                            if (finalMCursor.getCount() == completedCount && !res.equals("0")) {
                                uploadIntent.setAction("com.upload.BroadcastReceiver");
                                uploadIntent.putExtra("completed", "completed");
                                Log.i("UploadService", "findAllScore: completed");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(uploadIntent);
                            }
                        }
                    });
                }
                // At the last row, processedCount reaches totalCount and the loop stops here, at
                // the same point where moveToNext would end it.
                if (totalCount == processedCount) {
                    Log.i("doubleScore", processedCount + "跳出");
                    break;
                }
            }
        } else {
            // Nothing to send: initialized goes back to true and totalCount to 0. Since
            // finishedCount is also 0, the next tick scans again.
            GlobalSetting sss = (GlobalSetting) getApplication();
            sss.initialized = true;
            totalCount = 0;
            // Closed here only when nothing was found. When rows exist, the database and cursor stay
            // open because the upload callbacks still query, delete and update through them after
            // this method returns; the timer closes them once every callback is back.
            mCursor.close();
            dataBase.close();
        }
    }

    /**
     * Writes signPath into the image column of the logged-in rater's rows for the current exam
     * that still hold image "0", so a later uploadPendingScores scan can pick them up. It runs on
     * the thread that delivers the "beginUpload" broadcast and uses the shared DatabaseManager
     * handle, which it releases on each of its three return paths.
     */
    public final void attachSignaturePaths() {
        GlobalSetting sss = (GlobalSetting) getApplication();
        String[] from = {"_id", "e_id", "es_id", "room_id", "student_id", "rater_id", "si_score", "si_item", "ms_id", "eu_id", "si_items", "image", "remark"};
        // Must be paired with DatabaseManager.getInstance().release(), as each return path below
        // does.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (uploadIntent != null) {
            uploadIntent.putExtra("undone", "");
            uploadIntent.putExtra("completed", "");
        }
        // Matches rater_id to the login's U_ID and e_id to the login's E_ID.
        Cursor mCursor = db.query("studentinfo",//from
                from,//选中的栏目
                "rater_id =?  and e_id =?  and image =? ",//where
                new String[]{sss.getLoginInfo().U_ID, sss.getLoginInfo().E_ID, "0"},//where中对应？的值
                null,//having
                null,//groupby
                null);//orderby
        if (mCursor != null && mCursor.getCount() > 0) {
            sss.initialized = false;
            Log.i("uploadScan1", sss.initialized + "");
            uploadIntent.setAction("com.upload.BroadcastReceiver");
            uploadIntent.putExtra("undone", "undone");
            Log.i("UploadService", "findAllScore: undone");

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(uploadIntent);
            // Resets the counter that uploadPendingScores' callbacks also add to.
            completedCount = 0;
            while (mCursor.moveToNext()) {
                String stuName = mCursor.getString(mCursor.getColumnIndex("student_id"));
                String t_id = mCursor.getString(mCursor.getColumnIndex("eu_id"));
                String id = mCursor.getString(mCursor.getColumnIndex("_id"));
                SharedPreferences sharedPreferences = UploadService.this.getSharedPreferences(
                        "user_info", Context.MODE_PRIVATE);
                // Without a stored address it stops before the remaining rows; rows already
                // updated in this loop keep their new image value.
                if (!sharedPreferences.contains("ipconfig")) {
                    mCursor.close();
                    DatabaseManager.getInstance().release();
                    return;
                }
                ArrayList<HashMap<String, Object>> rowListmm = sss.rowList;

                // The refresh broadcast is sent for every matching student, but the map only
                // changes when the row's eu_id equals the login's EU_ID.
                if (rowListmm != null) {
                    for (HashMap<String, Object> map : rowListmm) {
                        String stId = (String) map.get("U_ID");
                        if (stuName.equals(stId)) {
                            if (t_id.equals(sss.getLoginInfo().EU_ID)) {
                                map.put("itemZhuangtai", "未上传");
                                map.put("itemFenshu", mCursor.getString(mCursor.getColumnIndex("si_score")));
                            }
                            Intent intent1 = new Intent("com.tellyes.osce.MainLayoutUpload");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                        }
                    }
                }

                ContentValues contentValues = new ContentValues();

                // A null signPath stores SQL NULL, and NULL never satisfies the scan's image!=?
                // test, so such a row would not be picked up.
                contentValues.put("image", signPath);
                db.update("studentinfo", contentValues, "_id =? ", new String[]{id});
            }
            mCursor.close();
            DatabaseManager.getInstance().release();
        } else {
            sss.initialized = true;
            if (mCursor != null) {
                mCursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Returns the class name of the top activity in the first task from getRunningTasks. Since
     * Android 5.0 that call lists only the caller's own tasks, so this reports this app's
     * foreground activity.
     */
    public final String getTopActivityClassName() {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
        return taskInfo.get(0).topActivity.getClassName();
    }

    /**
     * Undoes what onStartCommand and onStart set up: both timers, the wake lock, the receivers and
     * the socket.
     */
    @Override
    public void onDestroy() {
        if (clock != null)
            clock.cancel();
        clock = null;
        timer.cancel();
        super.onDestroy();
        Log.i("UploadService", "onDestroy: ");
        // Releases the single acquire made in onStart.
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        // Each receiver is unregistered the way it was registered: uploadReceiver on the context,
        // myBroadcastReceiver through LocalBroadcastManager.
        if (uploadReceiver != null) {
            unregisterReceiver(uploadReceiver);
        }
        if (myBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(myBroadcastReceiver);
        }
        if (socketThread != null) {
            closeSocket();
        }
        // The flag records whether timeSwitchReceiver is registered; clearing it lets a later
        // onStartCommand register it again.
        if (timeSwitchService) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(timeSwitchReceiver);
            timeSwitchService = false;
        }
    }


    /**
     * Service's default onStartCommand calls this deprecated method, so it runs from the super
     * call in onStartCommand on every start.
     */
    @SuppressLint("Wakelock")
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        uploadIntent = intent;
        Log.i("UploadService", "onStart: ");

        //如果按下power按钮，CPU不停止运行
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (mWakeLock == null) {
            // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off, so both timers keep
            // firing. acquire() without a timeout holds the lock until onDestroy releases it.
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CPUKeepRunning");
            mWakeLock.acquire();
        }
    }

    /**
     * Runs on each start. It replaces the upload and beginUpload receivers, registers the
     * time-switch receiver once, restarts the five-second timer and the one-second clock, and asks
     * the system to redeliver the intent if the process is killed.
     */
    @SuppressLint("Wakelock")
    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(final Intent intentm, int flags, int startId) {
        // The superclass call runs onStart. Its return value is ignored, and
        // START_REDELIVER_INTENT is returned below instead.
        super.onStartCommand(intentm, flags, startId);
        // Unregistering the previous receivers first means repeated starts keep a single
        // registration of each instead of adding more.
        if (uploadReceiver != null) {
            unregisterReceiver(uploadReceiver);
        }
        if (myBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(myBroadcastReceiver);
        }
        // Handles socket control and relay requests arriving as "com.upload.BroadcastReceiver"
        // broadcasts. Inside onReceive, the parameter named uploadIntent is the received broadcast
        // and hides the field of the same name.
        uploadReceiver = new MyBroadcastReceiver() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onReceive(Context context, Intent uploadIntent) {
                super.onReceive(context, uploadIntent);
                // A no-argument Handler binds to the looper of the thread running onReceive, which
                // is the main thread for a receiver registered on the context.
                writeHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.obj != null) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Bundle bundle = msg.getData();
                                    socketThread.send(bundle.getString("time") + "\r\n");
                                }
                            }).start();
                        }
                    }
                };
                final GlobalSetting application = (GlobalSetting) getApplication();
                // A "stopSocket" extra closes the connection and sets needIdentity, so the next
                // broadcast opens a new socket and identifies again.
                String stopSocket = uploadIntent.getStringExtra("stopSocket");
                if (stopSocket != null) {//如果stopSocket请求 ,则切断连接
                    if (stopSocket.equals("stopSocket")) {
                        closeSocket();
                        Log.i("stopSocket", "stopSocket");
                        needIdentity = true;
                        return;
                    }

                }
                // Broadcasts do nothing while no one is logged in or when the exam type is not
                // "2".
                if (application.getLoginInfo() == null) {
                } else if (application.getLoginInfo().E_Type.equals("2")) {

                    // The first broadcast after start, or after a stop, builds the handlers and
                    // starts the socket thread instead of relaying anything.
                    if (needIdentity) {
                        createHandlers();
                        startSocket();
                        Log.i("startSocket123", "startSocket");
                        // The Identity message waits one second so the socket thread has started
                        // before it is sent. The login is checked again because it may have
                        // changed in that second.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (application.getLoginInfo() == null) {
                                } else if (application.getLoginInfo().E_Type != null && application.getLoginInfo().E_Type.equals("2")) {
                                    Log.i("UploadService", "E_Type: ");
                                    //认证客户端
                                    Gson gson = new Gson();
                                    Map<String, String> obj = new HashMap<>();
                                    obj.put("ExamId", application.getLoginInfo().E_ID);
                                    obj.put("ExamStationId", application.getLoginInfo().ES_ID);
                                    obj.put("ClientType", "1");
                                    // The message is the word "Identity", a space and a JSON
                                    // object holding ExamId, ExamStationId and ClientType "1",
                                    // sent with a CRLF ending.
                                    identityMessage = "Identity" + " " + gson.toJson(obj);
                                    socketThread.send(identityMessage + "\r\n");
                                }
                            }
                        }, 1000);
                        // Cleared at once, not when the delayed message runs, so any broadcast in
                        // that second already takes the relay path.
                        needIdentity = false;
                    } else {
                        // Broadcasts without "sendContent" are ignored on the relay path.
                        String sendContent = uploadIntent.getStringExtra("sendContent");
                        if (sendContent != null) {
                            // A new thread keeps the request setup and the direct socket writes
                            // off the main thread.
                            new Thread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            //发送信息
                                            if (socketThread != null) {
                                                // "StudentBeginReplace" also contains
                                                // "StudentBegin", so it is excluded here and goes to
                                                // the next branch; the order of these contains tests
                                                // decides where each message goes.
                                                if (sendContent.contains("StudentBegin") && !sendContent.contains("StudentBeginReplace")) {
                                                    final SharedPreferences sharedPreferences = UploadService.this.getSharedPreferences(
                                                            "user_info", Context.MODE_PRIVATE);
                                                    Gson gson = new Gson();
                                                    String ip = sharedPreferences.getString("ipconfig", null);
                                                    String url;
                                                    String http = sharedPreferences.getString("ipPrefix", "http://");
                                                    url = http + ip + "/AppDataInterface/HandScore.aspx/SingleResponseStudentBegin";
                                                    Type type = new TypeToken<SocketSendModel>() {
                                                    }.getType();
                                                    // The JSON payload is taken from the first "{"
                                                    // onward, which skips the command word in front of
                                                    // it; a message without any "{" makes substring(-1)
                                                    // throw.
                                                    SocketSendModel obj = gson.fromJson(sendContent.substring(sendContent.indexOf("{")), type);

                                                    // The server is asked to confirm first, and the
                                                    // original line is forwarded over the socket only if
                                                    // the answer's result is "1". A failed request
                                                    // forwards nothing.
                                                    Ion.with(getApplicationContext())
                                                            .load(url)
                                                            .setTimeout(5000)
                                                            .setMultipartParameter("E_ID", application.getLoginInfo().E_ID)
                                                            .setMultipartParameter("ES_ID", application.getLoginInfo().ES_ID)
                                                            .setMultipartParameter("Student_ID", obj.Student_ID)
                                                            .asJsonObject()
                                                            .setCallback(new FutureCallback<JsonObject>() {
                                                                @Override
                                                                public void onCompleted(Exception e, JsonObject result) {
                                                                    if (e != null) {
                                                                        return;
                                                                    }
                                                                    String res = result.get("result").getAsString();
                                                                    if (res != null && res.equals("1")) {
                                                                        socketThread.send(sendContent + "\r\n");
                                                                    }
                                                                }
                                                            });
                                                } else if (sendContent.contains("StudentBeginReplace")) {
                                                    // A replacement sends both the old and the new
                                                    // student id to its endpoint and forwards the line
                                                    // only after a "1" answer.
                                                    final SharedPreferences sharedPreferences = UploadService.this.getSharedPreferences(
                                                            "user_info", Context.MODE_PRIVATE);
                                                    Gson gson = new Gson();
                                                    String ip = sharedPreferences.getString("ipconfig", null);
                                                    String url;
                                                    String http = sharedPreferences.getString("ipPrefix", "http://");
                                                    url = http + ip + "/AppDataInterface/HandScore.aspx/SingleResponseStudentBeginReplace";
                                                    Type type = new TypeToken<SocketSendModel>() {
                                                    }.getType();
                                                    SocketSendModel obj = gson.fromJson(sendContent.substring(sendContent.indexOf("{")), type);
                                                    Ion.with(getApplicationContext())
                                                            .load(url)
                                                            .setTimeout(5000)
                                                            .setMultipartParameter("E_ID", application.getLoginInfo().E_ID)
                                                            .setMultipartParameter("ES_ID", application.getLoginInfo().ES_ID)
                                                            .setMultipartParameter("OldStudent_ID", obj.OldStudent_ID)
                                                            .setMultipartParameter("NewStudent_ID", obj.NewStudent_ID)
                                                            .asJsonObject()
                                                            .setCallback(new FutureCallback<JsonObject>() {
                                                                @Override
                                                                public void onCompleted(Exception e, JsonObject result) {
                                                                    if (e != null) {
                                                                        return;
                                                                    }
                                                                    String res = result.get("result").getAsString();
                                                                    if (res != null && res.equals("1")) {
                                                                        socketThread.send(sendContent + "\r\n");
                                                                    }
                                                                }
                                                            });
                                                } else if (sendContent.contains("StudentMiss")) {
                                                    // A missed student follows the same
                                                    // confirm-then-forward pattern with its own
                                                    // endpoint.
                                                    final SharedPreferences sharedPreferences = UploadService.this.getSharedPreferences(
                                                            "user_info", Context.MODE_PRIVATE);
                                                    Gson gson = new Gson();
                                                    String ip = sharedPreferences.getString("ipconfig", null);
                                                    String url;
                                                    String http = sharedPreferences.getString("ipPrefix", "http://");
                                                    url = http + ip + "/AppDataInterface/HandScore.aspx/SingleResponseStudentMiss";
                                                    Type type = new TypeToken<SocketSendModel>() {
                                                    }.getType();
                                                    SocketSendModel obj = gson.fromJson(sendContent.substring(sendContent.indexOf("{")), type);
                                                    Ion.with(getApplicationContext())
                                                            .load(url)
                                                            .setTimeout(5000)
                                                            .setMultipartParameter("E_ID", application.getLoginInfo().E_ID)
                                                            .setMultipartParameter("ES_ID", application.getLoginInfo().ES_ID)
                                                            .setMultipartParameter("Student_ID", obj.Student_ID)
                                                            .asJsonObject()
                                                            .setCallback(new FutureCallback<JsonObject>() {
                                                                @Override
                                                                public void onCompleted(Exception e, JsonObject result) {
                                                                    if (e != null) {
                                                                        return;
                                                                    }
                                                                    String res = result.get("result").getAsString();
                                                                    if (res != null && res.equals("1")) {
                                                                        socketThread.send(sendContent + "\r\n");
                                                                    }
                                                                }
                                                            });
                                                } else if (sendContent.contains("StudentJump")) {
                                                    // A skipped student follows the same
                                                    // confirm-then-forward pattern with its own
                                                    // endpoint.
                                                    final SharedPreferences sharedPreferences = UploadService.this.getSharedPreferences(
                                                            "user_info", Context.MODE_PRIVATE);
                                                    Gson gson = new Gson();
                                                    String ip = sharedPreferences.getString("ipconfig", null);
                                                    String url;
                                                    String http = sharedPreferences.getString("ipPrefix", "http://");
                                                    url = http + ip + "/AppDataInterface/HandScore.aspx/SingleResponseStudentJump";
                                                    Type type = new TypeToken<SocketSendModel>() {
                                                    }.getType();
                                                    SocketSendModel obj = gson.fromJson(sendContent.substring(sendContent.indexOf("{")), type);
                                                    Ion.with(getApplicationContext())
                                                            .load(url)
                                                            .setTimeout(5000)
                                                            .setMultipartParameter("E_ID", application.getLoginInfo().E_ID)
                                                            .setMultipartParameter("ES_ID", application.getLoginInfo().ES_ID)
                                                            .setMultipartParameter("Student_ID", obj.Student_ID)
                                                            .asJsonObject()
                                                            .setCallback(new FutureCallback<JsonObject>() {
                                                                @Override
                                                                public void onCompleted(Exception e, JsonObject result) {
                                                                    if (e != null) {
                                                                        return;
                                                                    }
                                                                    String res = result.get("result").getAsString();
                                                                    if (res != null && res.equals("1")) {
                                                                        socketThread.send(sendContent + "\r\n");
                                                                    }
                                                                }
                                                            });
                                                } else if (sendContent.contains("StudentFinish")) {
                                                    // "StudentFinish" and "Examination" lines are
                                                    // forwarded directly, with no server check; any
                                                    // other content is dropped.
                                                    socketThread.send(sendContent + "\r\n");
                                                } else if (sendContent.contains("Examination")) {
                                                    socketThread.send(sendContent + "\r\n");
                                                }
                                            }
                                        }
                                    }
                            ).start();
                        }

                    }
                }
            }

        };
        // Only the upload action is registered; this receiver gets broadcasts sent through the
        // context, not through LocalBroadcastManager.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.upload.BroadcastReceiver");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out: from Android 13 as the export
        // flag, before it through the app's own DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION.
        ContextCompat.registerReceiver(this, uploadReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // 广播接收器，控制计时器的开关
        if (!timeSwitchService) {
            // Registered once per instance; onDestroy unregisters it and clears the flag.
            timeSwitchService = true;
            timeSwitchReceiver = new MyBroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    super.onReceive(context, intent);
                    String _switch = intent.getStringExtra("switch");
                    // "0" stops the clock. Any other value starts it only if none is running, so
                    // repeated start requests do not reset it. The "switch" extra must be present,
                    // since it is used without a null check.
                    if (_switch.equals("0")) {
                        Log.i("UploadService", "关闭计时器");
                        if (clock != null) {
                            clock.cancel();
                            clock = null;
                        }
                    } else if (clock == null) {
                        startClock();
                    }
                }

            };
            IntentFilter intent = new IntentFilter();
            intent.addAction("com.tellyes.osce.ReceiverTimeSwitch");
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .registerReceiver(timeSwitchReceiver, intent);
        }
        // Each "beginUpload" broadcast reads the signature path and runs attachSignaturePaths
        // right away, on the thread that delivers the broadcast.
        myBroadcastReceiver = new MyBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                Log.i("UploadService", "upload");
                signPath = intent.getStringExtra("signPath");
                attachSignaturePaths();
            }
        };
        IntentFilter intent0 = new IntentFilter();
        intent0.addAction("beginUpload");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(myBroadcastReceiver, intent0);

        Log.i("UploadService", "onStartCommand: ");
        uploadIntent = intentm;//获取上传的意图
        // Cancelling first leaves a single scan timer after repeated starts.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The task runs on the Timer's own background thread, so uploadPendingScores and its loop
        // run there. The first run is immediate, and later runs follow about five seconds after
        // the previous one started, with fixed-delay timing.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Once every callback of the last scan is back, its cursor and database are closed
                // and a new scan is allowed. A 4-row scan sets totalCount to 4, and ticks wait
                // until finishedCount reaches 4, failures included. With no rows both stay 0, so
                // every tick scans.
                if (totalCount == finishedCount) {
                    closeFinishedScan();
                    readyForScan = true;
                    processedCount = 0;
                    finishedCount = 0;
                }
                if (readyForScan) {
                    uploadPendingScores();
                }

                // Time sync needs a non-empty stored address; without one the rest of the tick is
                // skipped.
                SharedPreferences user_info = UploadService.this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                String ipconfig = user_info.getString("ipconfig", null);
                if (ipconfig == null || ipconfig.equals("")) {
                    return;
                }
                if (needTimeSync) {
                    fetchServerTime();
                }
            }
        }, 0, 5000);
        // Starts the one-second clock, which does nothing until a server time has been stored.
        startClock();
        // If the process is killed after this returns, the system restarts the service and
        // delivers the last start intent again.
        return START_REDELIVER_INTENT;
    }

    /**
     * completedCount counts "1" answers in the current scan. totalCount is the row count of the
     * last scan, processedCount counts rows sent, and finishedCount counts callbacks,
     * failures included.
     */
    public int completedCount = 0;
    /**
     * Set to processedCount - 1 when the address is missing in the middle of a scan, so the
     * timer's equality test counts only requests that were actually sent.
     */
    public int totalCount = 0;
    public int processedCount = 0;
    public int finishedCount = 0;

    /**
     * Returning null means the service offers no binding interface; it is only driven by start
     * requests and broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stops the scan timer when a client unbinds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("UploadService", "onUnbind: ");
        timer.cancel();
        return super.onUnbind(intent);
    }

    /**
     * Registered at most once, guarded by timeSwitchService, and unregistered in onDestroy.
     */
    public MyBroadcastReceiver timeSwitchReceiver;
    public boolean timeSwitchService = false;

    /**
     * Context.stopService stops the service named by the given intent; this override only logs
     * before delegating.
     */
    @Override
    public boolean stopService(Intent name) {
        Log.i("UploadService", "stopService: ");
        return super.stopService(name);
    }

    /**
     * 连接服务器并启动监听服务
     */
    public void startSocket() {

        // Needs createHandlers to have run first, because the handler references are passed in as
        // they are at this moment.
        socketThread = new SocketClientThread(resultHandler, sendHandler, this);
        // 启动线程
        socketThread.start();
    }

    /**
     * 获取服务器时间
     */
    public final void fetchServerTime() {
        // time1 is taken before the request so the callback can measure the round trip.
        long time1 = System.currentTimeMillis();
        Log.i("getSystemTime: ", time1 + "");
        SharedPreferences sharedPreferences = UploadService.this.getSharedPreferences(
                "user_info", Context.MODE_PRIVATE);
        // No stored address means no request; needTimeSync stays true, so a later tick tries
        // again.
        if (!sharedPreferences.contains("ipconfig")) {
            return;
        }
        String ip = sharedPreferences.getString("ipconfig", null);
        String url;
        String http = sharedPreferences.getString("ipPrefix", "http://");
        url = http + ip
                + "/AppDataInterface/HandScore.aspx/SearchCurrentSystemDatetime";

        // A plain GET read as a string, with Ion's default timeout.
        Ion.with(this)
                .load(url)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Only a string that passes the strict check is accepted. Anything else,
                        // including a failed request, leaves needTimeSync true so the next tick
                        // retries.
                        if (result != null && UploadService.isValidDateTime(result)) {
                            serverTime = result;
                            long time2 = System.currentTimeMillis();
                            Log.i("time2", time2 - time1 + "");
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date systemTime1 = null;
                            try {
                                // This parse of the same string succeeds because the strict check
                                // above has already passed.
                                systemTime1 = simpleDateFormat.parse(serverTime);
                            } catch (ParseException e1) {
                                e.printStackTrace();
                            }
                            // Adds the round trip to the server's time; 400 ms elapsed gives a
                            // time 400 ms after the server's value. The result is only logged, and
                            // the raw server string is what gets stored.
                            Date sysTime2 = new Date(systemTime1.getTime() + time2 - time1);
                            String result1 = simpleDateFormat.format(sysTime2);
                            Log.i("systemTime", "------result------" + result1);
                            Log.i("UploadService", "systemTime: " + serverTime);
                            ((GlobalSetting) getApplication()).setLatestTime(serverTime);
                            // Cleared only here, so after one valid answer the timer stops asking,
                            // and the clock advances the stored time from then on.
                            needTimeSync = false;
                        }
                    }
                });
    }

    /**
     * 进行数据的处理
     */
    @SuppressLint("HandlerLeak")
    public final void createHandlers() {
        // Parses each non-blank socket reply as a SocketResult. Only "Refresh" triggers work, a
        // new student-list request; the other command types are only logged. Any exception,
        // including a switch on a null CommandType, is caught and logged.
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    Log.i("UploadService", "mhandler接收到msg=" + msg.toString());
                    Object obj = msg.obj;
                    if (obj != null) {
                        String objString = obj.toString();
                        Log.i("UploadService", "返回值" + objString);
                        // Whitespace-only replies are ignored.
                        if (objString.trim().length() > 0) {
                            SocketResult result = gson.fromJson(objString, new TypeToken<SocketResult>() {
                            }.getType());
                            switch (result.CommandType) {
                                case "Received":
                                    if (result.CommandBody.equals("Examination ")) {
                                    }
                                    break;
                                // The server asks for a fresh student list, which is requested
                                // over HTTP rather than read from the reply.
                                case "Refresh":
                                    //从服务器获取学生信息
                                    fetchStudentList();
                                    break;
                                case "ExecuteWebException":
                                    Log.i("UploadService", "服务端调用web接口出现异常");
                                    break;
                                case "ExecuteWebFailed":
                                    Log.i("UploadService", "web接口执行返回错误");
                                    break;

                            }
                            Log.i("UploadService", "mhandler接收到obj=" + objString);
                            Log.i("UploadService", "开始更新UI");

                            Log.i("UploadService", "handleMessage: " + objString);

                            Log.i("UploadService", "更新UI完毕");
                        } else {
                            Log.i("UploadService", "没有数据返回不更新");
                        }

                    }

                } catch (Exception e) {
                    Log.i("UploadService", "加载过程出现异常");
                    e.printStackTrace();
                }
            }
        };

        // msg.what 1 is logged as a successful send and anything else as a failure. A null obj
        // throws at toString and falls into the catch.
        sendHandler = new Handler() {
            private Thread sendThread = null;

            @Override
            public void handleMessage(Message msg) {
                try {
                    Log.i("UploadService", "mhandlerSend接收到msg.what=" + msg.what);
                    Object obj = msg.obj;
                    String objString = obj.toString();

                    if (msg.what == 1) {
                        if (sendThread != null) {
                            sendThread.interrupt();
                        }
                        Log.i("UploadService", "handleMessage: 成功");

                    } else {
                        Log.i("UploadService", "handleMessage: 发送失败");
                    }

                } catch (Exception e) {
                    Log.i("UploadService", "加载过程出现异常");
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 刷新数据
     */
    public final void fetchStudentList() {
        // Fetches the student list for the current login and turns each student into a row map for
        // GlobalSetting. The finished list goes to setRowList, then a context broadcast
        // "com.upload.refresh" tells the screens to refresh.
        Gson gson = new Gson();

        // Copies the current login into the field; its E_ID, ES_ID, Room_ID and U_ID are posted as
        // form fields.
        loginInfo = ((GlobalSetting) getApplication()).loginInfo;
        SharedPreferences sharedPreferences = this.getSharedPreferences(
                "user_info", Context.MODE_PRIVATE);
        // Without a stored address nothing is requested and the current list stays as it is.
        if (!sharedPreferences.contains("ipconfig")) {
            return;
        }
        String ip = sharedPreferences.getString("ipconfig", null);
        String url;
        String http = sharedPreferences.getString("ipPrefix", "http://");
        url = http + ip + "/AppDataInterface/HandScore.aspx/SearchStudentInfo";

        // Asks for page 1 with a page size of 1000 and an empty search keyword.
        Ion.with(UploadService.this)
                .load(url)
                .setBodyParameter("E_ID", loginInfo.E_ID)
                .setBodyParameter("ES_ID", loginInfo.ES_ID)
                .setBodyParameter("Room_ID", loginInfo.Room_ID)
                .setBodyParameter("U_ID", loginInfo.U_ID)
                .setBodyParameter("search_type", "1")
                .setBodyParameter("search_keyword", "")
                .setBodyParameter("page_index", "1")
                .setBodyParameter("page_size", "1000")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {

                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A failed request leaves mylist and GlobalSetting as they were.
                        if (e != null) {
                            return;
                        }
                        final DecimalFormat decimalFormat = new DecimalFormat("0.0");
                        try {
                            // Cleared before parsing, so a failure later in the try leaves the
                            // list empty or partly refilled and skips setRowList.
                            mylist.clear();
                            Type token = new TypeToken<StudentInfo>() {
                            }.getType();
                            StudentInfo info = gson.fromJson(
                                    result, token);
                            GlobalSetting sss = (GlobalSetting) getApplication();
                            //保存学生信息
                            sss.studentInfo = info;

                            // Names, exam numbers, student numbers and class names arrive
                            // URL-encoded and are decoded as UTF-8.
                            for (StudentInfo.Student model : info.student_list) {
                                // 在数组中存放数据
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("itemImage", 2131165706);
                                map.put("itemName", URLDecoder.decode(
                                        model.U_TrueName, "UTF-8"));
                                map.put("itemTime", model.Exam_StartTime);
                                map.put("itemKaohao", URLDecoder.decode(
                                        model.EStu_ExamNumber, "UTF-8"));
                                map.put("itemXuehao", URLDecoder.decode(
                                        model.U_Name, "UTF-8"));
                                map.put("itemBanJi", URLDecoder.decode(model.O_Name, "UTF-8"));
                                // SE_Status picks the label by position; "2", for example, maps to
                                // STATUS[2].
                                map.put("itemZhuangtai", STATUS[Integer
                                        .parseInt(model.SE_Status)]);
                                map.put("itemFenshu", model.student_score);
                                map.put("U_ID", model.U_ID);
                                map.put("itemEndTime", model.Exam_EndTime);
                                map.put("IsVirtual", model.IsVirtual);
                                map.put("MS_ID", model.MS_ID);
                                map.put("SE_Status", model.SE_Status);
                                mylist.add(map);
                            }
                            // studentId becomes "1" as soon as any student has IsVirtual "1",
                            // otherwise "0". With flags 0, 1, 0 it sets "0" and then "1" and
                            // stops. An empty list never calls setStudentId.
                            for (int i = 0; i < mylist.size(); i++) {
                                String isVirtual = (String) mylist.get(i).get("IsVirtual");
                                if (isVirtual.equals("1")) {
                                    sss.setStudentId("1");
                                    break;
                                } else {
                                    sss.setStudentId("0");
                                }
                            }
                            // Publishes the refilled list and announces it with a context
                            // broadcast, not a local one.
                            sss.setRowList(mylist);
                            Intent intent = new Intent();
                            intent.setAction("com.upload.refresh");
                            sendBroadcast(intent);
                        } catch (Exception e1) {

                        }
                    }
                });

    }

    /**
     * Adds one second every second to the stored server time, so the app keeps a running clock
     * after the single server sync. Each call cancels any earlier clock first, so only one clock
     * runs.
     */
    public final void startClock() {
        if (clock != null) {
            clock.cancel();
        }
        clock = new Timer();//创建定时器
        clock.schedule(new TimerTask() {
            @Override
            public void run() {
                final GlobalSetting globalSetting = (GlobalSetting) getApplication();//获取服务器的时间
                // Until fetchServerTime has stored a time, there is nothing to advance.
                if (globalSetting.getLatestTime() != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//定义时间的模板
                    java.util.Date date = null;
                    try {
                        date = sdf.parse(globalSetting.getLatestTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Calendar carries the overflow into the larger fields, so 09:59:59 becomes
                    // 10:00:00. With fixed-delay scheduling, a late tick pushes back every later
                    // one rather than catching up.
                    calendar.add(Calendar.SECOND, 1);
                    serverTime = sdf.format(calendar.getTime());
                    Log.e("zzzzzzzzzzzz", serverTime);
                    globalSetting.setLatestTime(serverTime);
                }
            }
        }, 0, 1000);
    }

    /**
     * 释放Socket 释放各种通道
     */
    public final void closeSocket() {
        // Calling this with no open socket does nothing, so it is harmless to call twice.
        if (socketThread == null) {
            return;
        }
        // Clears the thread's running flag before closing it.
        socketThread.running = false;
        socketThread.close();
        // Setting the static reference to null lets the next identity broadcast start a new
        // connection through startSocket.
        socketThread = null;

        Log.i("UploadService", "Socket已终止");
    }


}
