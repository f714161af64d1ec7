/*
 * Lists score records stored locally in the studentinfo table and lets the user switch between two
 * filters, sort by creation time, open a record, delete one or all records, and upload them one at
 * a time. getRecords queries the table for the current filterMode, builds one map per row, and
 * stores that list in pendingRecords before returning it, so offlineRecords, pendingRecords and
 * the list handed to the adapter are one list object. Sorting, deletion and upload all change that
 * shared list in place, so records upload in the order currently shown. Uploads chain through
 * uploadNextScore: each accepted server reply removes the head record and calls it again, until an
 * empty list brings up the final dialog that closes the activity.
 */
package com.velmelix.webview;

import com.koushikdutta.async.future.FutureCallback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tormeza.model.MarkSheet;

import app.adapter.ScoreRecordAdapter;

import app.scoring.ViewUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import com.koushikdutta.ion.Ion;

import app.database.DatabaseManager;
import app.database.ScoreDbHelper;

/**
 * The activity is its own click listener for the back container and the top bar, through onClick
 * below.
 */
public class offlineResults extends Activity implements View.OnClickListener {
    public LinearLayout topBar, backButton;
    public ListView resultList;
    public ScoreRecordAdapter resultAdapter;
    public TextView headerText, firstTab, secondTab, deleteAllButton, uploadAllButton;
    public ProgressDialog uploadProgress;
    /**
     * Static, so the list outlives this activity instance and every instance shares it; it is only
     * ever assigned from getRecords, which makes it the same object as pendingRecords.
     */
    public static ArrayList<HashMap<String, Object>> offlineRecords;
    public SharedPreferences userPrefs;
    /**
     * The head of this list is the next record uploadNextScore sends. Each accepted upload removes
     * index 0, which also shrinks offlineRecords, since both fields name one list.
     */
    public ArrayList<HashMap<String, Object>> pendingRecords;
    /**
     * Record count taken when an upload starts; the progress shown is totalCount minus the records
     * remaining, e.g. 5 records with 2 left shows 3.
     */
    public int totalCount;
    /**
     * Tells what the next sort click does, not the current order: it starts true while the list
     * opens sorted newest first, so the first click switches to ascending and sets it false.
     */
    public Boolean ascending = true;
    public ImageView sortButton;
    /**
     * 0 selects rows whose e_id is none of -1, -2 and -3 and whose score_status is not 0; 1
     * selects rows with e_id -3 and score_status not 0. getRecords and delete-all both read it.
     */
    public int filterMode = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the ipPrefix setting that uploadNextScore puts in front of each record's url.
        userPrefs = this.getSharedPreferences("user_info", MODE_PRIVATE);
        setContentView(R.layout.activity_offline_results);
        // Must follow setContentView, because initViews looks up views and its getRecords call
        // writes the row count into headerText.
        initViews();
        ViewUtils.adaptLayout(topBar, true);
        // On each broadcast the list is queried again with the current filterMode and passed to
        // the adapter; the fresh rows arrive in _id descending order rather than the time order
        // last chosen.
        receiver = new MyBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                String home_currentExamName = intent.getStringExtra("completed");
                String home_examType = intent.getStringExtra("undone");
                offlineRecords = getRecords();
                resultAdapter.setData(offlineRecords);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("offlineScoreCounts");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered here and removed in onDestroy, so broadcasts refresh the list only while this
        // activity exists.
        localBroadcastManager.registerReceiver(receiver, intentFilter);

    }

    public MyBroadcastReceiver receiver;

    public LocalBroadcastManager localBroadcastManager;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // localBroadcastManager is assigned only in onCreate; the check skips unregistering when
        // that assignment never happened.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }

    }

    public final void initViews() {
        // headerText has to be assigned before getRecords runs further down, since getRecords
        // writes the count into it.
        headerText = findViewById(R.id.mine_header);

        topBar = findViewById(R.id.activityOfflineResultBar);
        topBar.setOnClickListener(this);
        backButton = findViewById(R.id.backBtnContainer);
        backButton.setOnClickListener(this);
        resultList = findViewById(R.id.offlineResultListView);
        firstTab = findViewById(R.id.firstButton);
        secondTab = findViewById(R.id.secondButton);
        // Selecting the first tab recolors both tabs but queries again only when the mode actually
        // changes from 1 to 0, so repeated taps do no database work.
        firstTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstTab.setTextColor(offlineResults.this.getResources().getColor(R.color.colorWhite));
                firstTab.setBackgroundColor(offlineResults.this.getResources().getColor(R.color.colorPrimary));

                secondTab.setBackgroundColor(offlineResults.this.getResources().getColor(R.color.colorWhite));
                secondTab.setTextColor(offlineResults.this.getResources().getColor(R.color.colorPrimary));
                if (filterMode == 1) {
                    filterMode = 0;
                    offlineRecords = getRecords();
                    resultAdapter.setData(offlineRecords);
                }
            }
        });

        // Mirror of the first tab: it switches to filterMode 1 only when leaving mode 0.
        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secondTab.setBackgroundColor(offlineResults.this.getResources().getColor(R.color.colorPrimary));
                secondTab.setTextColor(offlineResults.this.getResources().getColor(R.color.colorWhite));

                firstTab.setBackgroundColor(offlineResults.this.getResources().getColor(R.color.colorWhite));
                firstTab.setTextColor(offlineResults.this.getResources().getColor(R.color.colorPrimary));
                if (filterMode == 0) {
                    filterMode = 1;
                    offlineRecords = getRecords();
                    resultAdapter.setData(offlineRecords);
                }
            }
        });

        // Initial load: the query returns rows by _id descending, then the in-place sort reorders
        // that same list so the newest CreateTime comes first before the adapter receives it.
        offlineRecords = getRecords();
        resultAdapter = new ScoreRecordAdapter(this, sortByCreateTimeDesc(offlineRecords));
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // position is used directly as an index into offlineRecords, so the right row is
                // deleted only while the adapter shows that list in the same order.
                AlertDialog.Builder builder = new AlertDialog.Builder(offlineResults.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setCancelable(false);
                builder.setMessage("确定要删除评分记录？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row's database key comes from the map's id entry, and the
                        // DatabaseManager open/release pair surrounds this single delete.
                        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                        db.delete("studentinfo", "_id = ?", new String[]{
                                offlineRecords.get(position).get("id") + ""});

                        DatabaseManager.getInstance().release();
                        // Removing the item from the in-memory list after the database delete
                        // keeps the two in step without a new query; pendingRecords loses it too,
                        // as it is the same list.
                        offlineRecords.remove(position);
                        resultAdapter.setData(offlineRecords);
                        headerText.setText("(" + offlineRecords.size() + "人次)");

                        Toast.makeText(offlineResults.this, "删除成功", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                // Returning true consumes the long press, so the ordinary item click does not also
                // open the record.
                return true;
            }
        });

        // Copies the tapped record's fields from the adapter's data into extras for
        // ScoreViewSeeActivity. name, num, marksheet, image, score and id call toString directly
        // and so must be present; the optional fields are added only when non-null, except
        // class_name, which falls back to an empty string.
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent seeOfflineResultIntent = new Intent(offlineResults.this, ScoreViewSeeActivity.class);
                seeOfflineResultIntent.putExtra("offLineScore", "0");
                seeOfflineResultIntent.putExtra("name", resultAdapter.getData().get(i).get("studentName").toString());
                seeOfflineResultIntent.putExtra("num", resultAdapter.getData().get(i).get("studentNum").toString());
                seeOfflineResultIntent.putExtra("marksheet", resultAdapter.getData().get(i).get("marksheet").toString());
                seeOfflineResultIntent.putExtra("image", resultAdapter.getData().get(i).get("image").toString());
                seeOfflineResultIntent.putExtra("score", resultAdapter.getData().get(i).get("score").toString());
                if (resultAdapter.getData().get(i).get("comment") != null)
                    seeOfflineResultIntent.putExtra("comment", resultAdapter.getData().get(i).get("comment").toString());
                seeOfflineResultIntent.putExtra("id", resultAdapter.getData().get(i).get("id").toString());
                if (resultAdapter.getData().get(i).get("exam_name") != null)
                    seeOfflineResultIntent.putExtra("exam_name", resultAdapter.getData().get(i).get("exam_name").toString());
                if (resultAdapter.getData().get(i).get("station_name") != null)
                    seeOfflineResultIntent.putExtra("station_name", resultAdapter.getData().get(i).get("station_name").toString());
                if (resultAdapter.getData().get(i).get("class_name") == null)
                    seeOfflineResultIntent.putExtra("class_name", "");
                else
                    seeOfflineResultIntent.putExtra("class_name", resultAdapter.getData().get(i).get("class_name").toString());
                if (resultAdapter.getData().get(i).get("room_names") != null)
                    seeOfflineResultIntent.putExtra("room_names", resultAdapter.getData().get(i).get("room_names").toString());
                // The position travels as a string, like every other extra here.
                seeOfflineResultIntent.putExtra("position", i + "");
                offlineResults.this.startActivity(seeOfflineResultIntent);

            }
        });

        deleteAllButton = findViewById(R.id.deleteAllButton);
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is nothing to confirm when the list is empty or was never loaded.
                if (offlineRecords == null || offlineRecords.size() == 0)
                    return;
                AlertDialog.Builder builder = new AlertDialog.Builder(offlineResults.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setCancelable(false);
                builder.setMessage("确定要删除全部评分记录？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                        // Each where clause matches the one getRecords uses for the same
                        // filterMode, so delete-all removes exactly the rows the current tab
                        // lists, not every row in the table.
                        if (filterMode == 0)
                            db.delete("studentinfo", "e_id!=? and e_id !=?  and e_id !=?  and score_status !=? ", new String[]{
                                    "-1", "-2", "-3", "0"});
                        else
                            db.delete("studentinfo", "e_id=? and score_status !=? ", new String[]{
                                    "-3", "0"});
                        DatabaseManager.getInstance().release();
                        // Clearing the list in place also empties pendingRecords, so a later
                        // upload-all finds nothing to send.
                        offlineRecords.clear();
                        resultAdapter.setData(offlineRecords);
                        headerText.setText("(" + offlineRecords.size() + "人次)");
                        Toast.makeText(offlineResults.this, "删除成功", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        uploadAllButton = findViewById(R.id.uploadAllButton);
        uploadAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pendingRecords holds what the last getRecords call returned, minus anything
                // deleted or uploaded since; zero means there is nothing to send.
                totalCount = pendingRecords.size();
                if (totalCount <= 0)
                    return;
                AlertDialog.Builder builder = new AlertDialog.Builder(offlineResults.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setCancelable(false);
                builder.setMessage("确定要上传所有评分记录？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A non-cancelable horizontal bar sized to totalCount; uploadNextScore
                        // advances it and dismisses it on failure or on completion.
                        uploadProgress = new ProgressDialog(offlineResults.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                        uploadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        uploadProgress.setCancelable(false);
                        uploadProgress.setMessage("成绩上传中");
                        uploadProgress.setMax(totalCount);
                        uploadProgress.show();
                        uploadNextScore();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        sortButton = findViewById(R.id.sortImageButton);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both sorts reorder offlineRecords in place and return it, so the adapter gets
                // the same list object and the upload order follows the chosen sort.
                if (ascending) {
                    ascending = false;
                    resultAdapter.setData(sortByCreateTimeAsc(offlineRecords));
                    sortButton.setBackgroundResource(R.mipmap.upsequence);
                } else {
                    ascending = true;
                    resultAdapter.setData(sortByCreateTimeDesc(offlineRecords));
                    sortButton.setBackgroundResource(R.mipmap.downsequence);
                }
            }
        });

    }

    /**
     * Sends the first pending record and leaves it to the response callback to call this method
     * again, so records go out one at a time in list order. The request is asynchronous: when a
     * record is sent the list is still non-empty at the size check further down, so the completion
     * dialog appears on the call made after the last record has been removed.
     */
    public final void uploadNextScore() {
        if (pendingRecords.size() > 0) {
            String uploadScoreUrl = pendingRecords.get(0).get("url").toString();
            uploadScoreUrl = userPrefs.getString("ipPrefix", "http://") + uploadScoreUrl + "/AppDataInterface/UserLogin.aspx/PushStudentRecycleScoreInfo";
            Gson gson = new Gson();
            String items = "";
            // An empty marksheet sends SI_Items as an empty string; otherwise only item_list from
            // the parsed MarkData is serialized again and sent.
            if (!pendingRecords.get(0).get("marksheet").toString().equals("")) {
                MarkSheet.MarkData markData = gson.fromJson(pendingRecords.get(0).get("marksheet").toString(), MarkSheet.MarkData.class);
                items = gson.toJson(markData.item_list);
            }
            // Multipart request with a 3000 ms timeout: the image path from the record is attached
            // as a file, every other field is sent as text, and the comment defaults to an empty
            // string.
            Ion.with(offlineResults.this)
                    .load(uploadScoreUrl)
                    .setTimeout(3000)
                    .setMultipartParameter("si_Id", pendingRecords.get(0).get("UUId").toString())
                    .setMultipartParameter("ms_Id", pendingRecords.get(0).get("MS_ID").toString())
                    .setMultipartParameter("user_Id", pendingRecords.get(0).get("Rater_ID").toString())
                    .setMultipartParameter("stu_Id", pendingRecords.get(0).get("Student_ID").toString())
                    .setMultipartParameter("stu_No", pendingRecords.get(0).get("studentNum").toString())
                    .setMultipartParameter("stu_Name", pendingRecords.get(0).get("studentName").toString())
                    .setMultipartParameter("si_Score", pendingRecords.get(0).get("score").toString())
                    .setMultipartFile("image", new File(pendingRecords.get(0).get("image").toString()))
                    .setMultipartParameter("SI_Items", items)
                    .setMultipartParameter("Remark", pendingRecords.get(0).get("comment") == null ? "" : pendingRecords.get(0).get("comment").toString())
                    .setMultipartParameter("SI_CreateTime", pendingRecords.get(0).get("CreateTime").toString())
                    .setMultipartParameter("reason", pendingRecords.get(0).get("reason").toString())
                    .setMultipartParameter("UnitCode", pendingRecords.get(0).get("UnitCode").toString())
                    .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    // On a network or parse error the record stays at the head of the list and the
                    // chain stops; pressing upload-all again starts over from that record.
                    if (e != null) {
                        Toast.makeText(offlineResults.this, "网络连接异常", Toast.LENGTH_LONG).show();
                        uploadProgress.dismiss();
                        return;
                    }
                    // Replies 1 and 2 are handled the same way: the local row is deleted by id,
                    // the head is removed, the header and list are refreshed, and progress is set.
                    // Example: totalCount 4 with 1 left after the removal sets progress to 3.
                    if (result.get("result").getAsString().equals("1")) {
                        removeRecordById(pendingRecords.get(0).get("id").toString());
                        pendingRecords.remove(0);
                        headerText.setText("(" + pendingRecords.size() + "人次)");
                        resultAdapter.setData(pendingRecords);
                        uploadProgress.setProgress(totalCount - pendingRecords.size());
                        uploadNextScore();
                    } else if (result.get("result").getAsString().equals("2")) {
                        removeRecordById(pendingRecords.get(0).get("id").toString());
                        pendingRecords.remove(0);
                        headerText.setText("(" + pendingRecords.size() + "人次)");
                        resultAdapter.setData(pendingRecords);
                        uploadProgress.setProgress(totalCount - pendingRecords.size());
                        uploadNextScore();
                    }else{
                        // Any other result stops the chain and keeps the record, showing the
                        // server's msg, or a generic message when msg is missing or empty.
                        if(result.get("msg")==null || result.get("msg").getAsString().equals("")){
                            Toast.makeText(offlineResults.this, "数据异常", Toast.LENGTH_LONG).show();
                        }else Toast.makeText(offlineResults.this, result.get("msg").getAsString().toString(), Toast.LENGTH_LONG).show();
                        uploadProgress.dismiss();

                    }
                }
            });
        }
        // The completion path runs whenever this call finds the list empty; after a started
        // upload, that is the call made from the last accepted reply.
        if (pendingRecords.size() == 0) {
            headerText.setText("(" + pendingRecords.size() + "人次)");
            // After a 2000 ms delay it shows a confirmation whose button closes the activity, and
            // it dismisses the progress dialog at the same moment.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(offlineResults.this, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setCancelable(false);
                    builder.setMessage("成绩提交成功！");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            offlineResults.this.finish();
                        }
                    });
                    builder.create().show();
                    uploadProgress.dismiss();
                }
            }, 2000);

        }
    }

    /**
     * Deletes one studentinfo row through its own ScoreDbHelper, which it closes afterward, rather
     * than through the DatabaseManager open/release pair the dialogs use.
     */
    public final void removeRecordById(String id) {
        ScoreDbHelper db = new ScoreDbHelper(this);
        SQLiteDatabase dbw = db.getReadableDatabase();
        dbw.delete("studentinfo", "_id =? ", new String[]{id});
        db.close();
    }

    /**
     * The top bar is registered with this listener too but matches no case, so only the back
     * container reacts.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtnContainer:
                this.finish();
                break;
        }

    }

    /**
     * Reads the rows for the current filterMode into maps under the keys that the click, upload
     * and sort code use, shows the count in headerText, and stores the result as pendingRecords
     * before returning it; every caller assigns it to offlineRecords, so both fields end up as one
     * list.
     */
    public final ArrayList<HashMap<String, Object>> getRecords() {
        Gson gson = new Gson();
        // The cursor indices further down are positions in this array, so inserting a column
        // shifts every later getString index; uu_id appears at both 7 and 23 and fills the uuid
        // and UUId keys.
        String[] columns = {"_id", "si_items", "create_time", "student_name", "si_score", "student_num", "image", "uu_id", "remark", "exam_name", "station_name", "class_name", "room_names", "judges_name", "score_status", "e_id", "es_id", "room_id", "student_id", "rater_id", "si_item", "ms_id", "eu_id", "uu_id", "url", "unit_code"};
        ArrayList<HashMap<String, Object>> records = new ArrayList<HashMap<String, Object>>();
        ScoreDbHelper scoreDbHelper = new ScoreDbHelper(this);
        SQLiteDatabase db = scoreDbHelper.getReadableDatabase();
        // ## 0:所有评分记录 1：异常评分记录
        Cursor cursor = null;
        // Rows come back with the newest _id first; no time sort happens here.
        if (filterMode == 0)
            cursor = db.query("studentinfo", columns, "e_id!=? and e_id !=?  and e_id !=?  and score_status !=? ", new String[]{"-1", "-2", "-3", "0"}, null, null, "_id desc");
        else
            cursor = db.query("studentinfo", columns, "e_id=? and score_status !=? ", new String[]{"-3", "0"}, null, null, "_id desc");
        HashMap<String, Object> record;
        // The header shows the row count of this query before any row is read.
        headerText.setText("姓名(" + cursor.getCount() + "人次)");
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                record = new HashMap<>();
                // ## 查询记录表中的id
                record.put("id", cursor.getInt(0));
                // ## 查询记录表中的si_items，非空时转成MarkData取出MS_ID
                if (cursor.getString(1).equals("")) {
                    record.put("marksheet", "");
                    record.put("ScoreInfo_ID", "");
                } else {
                    record.put("marksheet", cursor.getString(1));
                    MarkSheet.MarkData markData = gson.fromJson(cursor.getString(1), MarkSheet.MarkData.class);
                    record.put("ScoreInfo_ID", markData.MS_ID);
                }
                // ## 查询记录表中的create_time
                record.put("CreateTime", cursor.getString(2));
                // ## 查询记录表中的student_name
                record.put("studentName", cursor.getString(3));
                // ## 查询记录表中的si_score
                record.put("score", cursor.getString(4));
                // ## 查询记录表中的student_num
                record.put("studentNum", cursor.getString(5));
                // ## 查询记录表中的image
                record.put("image", cursor.getString(6));
                // ## 查询记录表中的uuid
                record.put("uuid", cursor.getString(7));
                // ## 查询记录表中的remark
                record.put("comment", cursor.getString(8));

                record.put("exam_name", cursor.getString(9));
                record.put("station_name", cursor.getString(10));
                record.put("class_name", cursor.getString(11));
                record.put("room_names", cursor.getString(12));
                record.put("judges_name", cursor.getString(13));
                record.put("Score_Status", cursor.getString(14));
                record.put("E_ID", cursor.getString(15));
                record.put("ES_ID", cursor.getString(16));
                record.put("Room_ID", cursor.getString(17));
                record.put("Student_ID", cursor.getString(18));
                record.put("Rater_ID", cursor.getString(19));
                record.put("SI_Item", cursor.getString(20));
                record.put("MS_ID", cursor.getString(21));
                record.put("EU_ID", cursor.getString(22));
                record.put("UUId", cursor.getString(23));
                record.put("url", cursor.getString(24));
                record.put("UnitCode", cursor.getString(25));
                // A score_status of 2 sets reason to duplicate submission and any other value sets
                // it to abnormal score; the upload sends this text as the reason field.
                if (cursor.getString(14).equals("2"))
                    record.put("reason", "重复提交");
                else record.put("reason", "异常成绩");
                records.add(record);
                Log.i("getOfflineScore", "getOfflineScore: ");
            }
        }
        cursor.close();
        scoreDbHelper.close();
        // This assignment is what makes pendingRecords and the caller's offlineRecords the same
        // list.
        pendingRecords = records;
        return pendingRecords;
    }

    // ## 按时间排序：选降序
    public ArrayList sortByCreateTimeDesc(ArrayList<HashMap<String, Object>> list) {
        // The one-element array lets the anonymous comparator store its result from inside the try
        // block; one array serves every comparison in the sort.
        final int[] comparer = new int[1];
        // Sorts in place by CreateTime, later times first, by comparing o2 with o1: a record
        // created at 10:15:00 lands before one created at 09:30:00 on the same day.
        Collections.sort(list, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
                // CreateTime must match yyyy-MM-dd HH:mm:ss; a new formatter is created for each
                // comparison.
                DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date o1Date = null;
                try {
                    o1Date = simpleDateFormat.parse(o1.get("CreateTime").toString());

                    Date o2Date = simpleDateFormat.parse(o2.get("CreateTime").toString());
                    comparer[0] = Long.compare(o2Date.getTime(), o1Date.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                return comparer[0];
            }
        });

        // Returns the argument itself after sorting, not a copy, so callers holding offlineRecords
        // see the new order.
        return list;
    }

    // ## 按时间排序：选升序
    public ArrayList<HashMap<String, Object>> sortByCreateTimeAsc(ArrayList<HashMap<String, Object>> list) {
        final int[] comparer = new int[1];
        // Same as the descending sort with the operands swapped, so earlier CreateTime values come
        // first.
        Collections.sort(list, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
                DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date o1Date = null;
                try {
                    o1Date = simpleDateFormat.parse(o1.get("CreateTime").toString());

                    Date o2Date = simpleDateFormat.parse(o2.get("CreateTime").toString());
                    comparer[0] = Long.compare(o1Date.getTime(), o2Date.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                return comparer[0];
            }
        });
        // Returns the same list it was given, now in ascending order.
        return list;
    }
}
