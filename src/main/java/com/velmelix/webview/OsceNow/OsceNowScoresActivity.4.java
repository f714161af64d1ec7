package com.velmelix.webview.OsceNow;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.common.LogTags;
import app.database.ScoreDbHelper;
import app.local.ScoredFragment;
import app.scoring.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.PublicPara;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.MainActivity;
import com.velmelix.webview.ScanScoreActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class OsceNowScoresActivity extends Activity {
    public static long baseTimeMillis;
    public boolean hasFullScore;
    public int fontSize;
    public boolean hideName;
    public boolean isSubmitted;
    public ExpandableMarkAdapter adapter;
    public long elapsedTime;
    public Bundle savedState;
    public String studentId;
    public TextView gradeView;
    /**
     * The outer index is the mark sheet index; line 185 stores one element per sheet.
     */
    public ArrayList<ArrayList<LinkedHashMap<String, Object>>> dotsByItem;
    public Boolean isRated;
    public String scoreTitle;
    public TextView hintView;
    public String examName;
    public String lastStatus;
    public Rect clipRect;
    public LinearLayout contentLayout2;
    public AbsoluteLayout absoluteLayout;
    public GlobalSetting globalSetting;
    public ScrollView scrollView;
    public String comment = "";
    public TextView addCommentLabel;
    public DecimalFormat df = new DecimalFormat("0.00");
    public String lastSubmitTime;

    /**
     * The database work is posted to a Handler on the calling thread's looper, so it runs only
     * after this method returns. The navigation below starts the next activity before any
     * studentinfo row has been written.
     */
    public final void saveScoreInfo() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // One studentinfo row is written or updated per mark sheet. Each pass opens the
                // writable database through a new helper, and the close happens only after the
                // last sheet. An empty list writes nothing and opens nothing.
                for (int sheetIndex = 0; sheetIndex < markSheet.mark_sheet_list.size(); sheetIndex++) {
                    String[] quIds = null;
                    String[] quCodes = null;
                    // Qu_ID and Qu_Code are comma-separated lists indexed by sheet. For example,
                    // "12,15" gives sheet 0 "12" and sheet 1 "15". A value without a comma is not
                    // split and leaves quIds null.
                    if (getIntent().getStringExtra("Qu_ID") != null && getIntent().getStringExtra("Qu_ID").contains(",")) {
                        quIds = getIntent().getStringExtra("Qu_ID").split(",");
                        quCodes = getIntent().getStringExtra("Qu_Code").split(",");
                    }
                    Gson gson3 = new Gson();
                    MarkSheet.MarkData itemMarkData = markSheet.mark_sheet_list.get(sheetIndex);
                    for (int itemIndex = 0; itemIndex < itemMarkData.item_list.size(); itemIndex++) {
                        // For each child item, copy the MSIRD_ID of the first detail whose
                        // MSIRD_Score equals Item_Score. This must run before the sheet is
                        // serialized on line 107, or the stored JSON lacks the chosen ids.
                        if (itemMarkData.item_list.get(itemIndex).children_item_list.size() >= 1) {
                            for (int childIndex = 0; childIndex < itemMarkData.item_list.get(itemIndex).children_item_list.size(); childIndex++) {
                                MarkSheet.children_item childItem = itemMarkData.item_list.get(itemIndex).children_item_list.get(childIndex);
                                if (childItem.Score_Type != "0" && childItem.item_detail_list != null) {
                                    for (int detailIndex = 0; detailIndex < childItem.item_detail_list.size(); detailIndex++) {
                                        MarkSheet.detail_item detailItem = childItem.item_detail_list.get(detailIndex);
                                        if (detailItem.MSIRD_Score.equals(childItem.Item_Score)) {
                                            childItem.MSIRD_ID = detailItem.MSIRD_ID;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    String jsonMarkData = gson3.toJson(itemMarkData);
                    GlobalSetting globalSetting1 = (GlobalSetting) getApplication();
                    setLoginInfoOf(OsceNowScoresActivity.this, globalSetting1.loginInfo);
                    SQLiteDatabase sqLiteDatabase = new ScoreDbHelper(OsceNowScoresActivity.this).getWritableDatabase();
                    ContentValues contentValues = new ContentValues();
                    String eIdInfo = getLoginInfoOf(OsceNowScoresActivity.this).E_ID;
                    // With no E_ID, e_id, room_id and eu_id are stored as "-1". es_id is "-1" too
                    // when there is no station id.
                    if (eIdInfo == null) {
                        String e_ID = gson3.toJson(itemMarkData);
                        contentValues.put("e_id", "-1");
                        if (getStationId(OsceNowScoresActivity.this).equals("")) {
                            contentValues.put("es_id", "-1");
                        } else {
                            // Roster and count bookkeeping runs only on sheet 0, so a student
                            // scored on several sheets is added or counted once.
                            if (sheetIndex == 0) {
                                // A Student_Count of "0" means the roster starts empty, so the
                                // student is appended directly. The roster entry mirrors the
                                // columns below: scoreTitle as U_ID and student_id, lastSubmitTime
                                // as student_name, examName as student_num.
                                if (getIntent().getStringExtra("Student_Count") != null && getIntent().getStringExtra("Student_Count").equals("0")) {
                                    CheckInfoModle.User_List newUserList = new CheckInfoModle.User_List();
                                    newUserList.IsSubmitScore = "1";
                                    newUserList.U_ID = scoreTitle;
                                    newUserList.U_TrueName = lastSubmitTime;
                                    newUserList.U_Name = examName;
                                    List<CheckInfoModle.User_List> newUserListList = globalSetting1.getUserList();
                                    newUserListList.add(newUserList);
                                    globalSetting1.setUserList(newUserListList);
                                } else {
                                    // Mark the first entry matching by U_ID or U_Name as
                                    // submitted. If the last entry is reached without a match,
                                    // append a new one. An empty list gets no new entry here.
                                    for (int i2 = 0; i2 < globalSetting1.getUserList().size(); i2++) {
                                        if (globalSetting1.getUserList().get(i2).U_ID.equals(scoreTitle) || globalSetting1.getUserList().get(i2).U_Name.equals(lastSubmitTime)) {
                                            globalSetting1.getUserList().get(i2).IsSubmitScore = "1";
                                            break;
                                        }
                                        if (i2 == globalSetting1.getUserList().size() - 1) {
                                            CheckInfoModle.User_List newUserList = new CheckInfoModle.User_List();
                                            newUserList.IsSubmitScore = "1";
                                            newUserList.U_ID = scoreTitle;
                                            newUserList.U_TrueName = lastSubmitTime;
                                            newUserList.U_Name = examName;
                                            globalSetting1.getUserList().add(newUserList);
                                        }
                                    }
                                }
                                if (ScoredFragment.checkInfo != null) {
                                    // Scored_Count is a decimal string bumped by one, e.g. "4"
                                    // becomes "5". A non-numeric value makes Integer.valueOf
                                    // throw.
                                    if (ScoredFragment.checkInfo.recordlist.get(globalSetting1.getCurrentIndex()).User_List.size() != 0) {
                                        ScoredFragment.checkInfo.recordlist.get(globalSetting1.getCurrentIndex()).Scored_Count = String.valueOf(Integer.valueOf(ScoredFragment.checkInfo.recordlist.get(globalSetting1.getCurrentIndex()).Scored_Count).intValue() + 1);
                                    }
                                }
                            }
                            contentValues.put("es_id", getStationId(OsceNowScoresActivity.this));
                        }
                        contentValues.put("room_id", "-1");
                        contentValues.put("student_id", scoreTitle);
                        contentValues.put("rater_id", getLoginInfoOf(OsceNowScoresActivity.this).U_ID);
                        // Scores are kept as text with two decimals, e.g. 7.5 is stored as "7.50".
                        contentValues.put("si_score", df.format(calculateScore(OsceNowScoresActivity.this, 1, sheetIndex)));
                        contentValues.put("si_item", markSheet.mark_sheet_list.get(sheetIndex).MS_Name);
                        contentValues.put("ms_id", markSheet.mark_sheet_list.get(sheetIndex).MS_ID);
                        contentValues.put("eu_id", "-1");
                        contentValues.put("si_items", e_ID);
                        Log.i("signPath", getSignPath(OsceNowScoresActivity.this));
                        contentValues.put("image", getSignPath(OsceNowScoresActivity.this));
                        contentValues.put("remark", comment);
                        contentValues.put("student_name", lastSubmitTime);
                        contentValues.put("student_num", examName);
                        // Use the shared latest time when it is set and non-empty. Otherwise use
                        // the current local time, e.g. "2024-03-05 14:07:09" in yyyy-MM-dd
                        // HH:mm:ss form.
                        if (globalSetting1.getLatestTime() == null || (globalSetting1.getLatestTime() != null && globalSetting1.getLatestTime().equals(""))) {
                            Log.i("run222", "111111");
                            contentValues.put("create_time", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                        } else {
                            Log.i("run222", "222222");
                            contentValues.put("create_time", globalSetting1.getLatestTime());
                        }
                        // Every row gets a fresh uu_id, even when the same student and sheet are
                        // saved again.
                        contentValues.put("uu_id", AppUtils.generateUuid());
                        contentValues.put("score_status", "0");
                        try {
                            contentValues.put("judges_name", URLDecoder.decode(globalSetting1.getLoginInfo().U_TrueName, "UTF-8"));
                        } catch (UnsupportedEncodingException e2) {
                            e2.printStackTrace();
                        }
                        try {
                            contentValues.put("judges_name", URLDecoder.decode(globalSetting1.getLoginInfo().U_TrueName, "UTF-8"));
                        } catch (UnsupportedEncodingException e22) {
                            e22.printStackTrace();
                        }
                        // The stored value is the literal prefix "dots:" followed by the JSON of
                        // this sheet's entries. dotsByItem needs an entry for every sheet index.
                        contentValues.put("dots", "dots:" + gson3.toJson(dotsByItem.get(sheetIndex)));
                        // These default values apply when the preference keys are absent.
                        contentValues.put("unit_code", prefs.getString("companyName", "sample"));
                        contentValues.put("url", prefs.getString("ipconfig", "www.scoring-host.example:7777"));
                        sqLiteDatabase.insert("studentinfo", "", contentValues);
                        // Drop the scored student from the pending record list by U_ID.
                        if (globalSetting1.getRecordList() != null) {
                            for (int i3 = 0; i3 < globalSetting1.getRecordList().size(); i3++) {
                                if (globalSetting1.getRecordList().get(i3).U_ID.toString().equals(scoreTitle)) {
                                    globalSetting1.getRecordList().remove(i3);
                                }
                            }
                        }
                    } else {
                        String e_ID2 = gson3.toJson(itemMarkData);
                        contentValues.put("e_id", getLoginInfoOf(OsceNowScoresActivity.this).E_ID);
                        contentValues.put("es_id", getLoginInfoOf(OsceNowScoresActivity.this).ES_ID);
                        contentValues.put("room_id", getLoginInfoOf(OsceNowScoresActivity.this).Room_ID);
                        contentValues.put("student_id", scoreTitle);
                        contentValues.put("rater_id", getLoginInfoOf(OsceNowScoresActivity.this).U_ID);
                        contentValues.put("si_score", df.format(calculateScore(OsceNowScoresActivity.this, 1, sheetIndex)));
                        contentValues.put("si_item", markSheet.mark_sheet_list.get(sheetIndex).MS_Name);
                        contentValues.put("ms_id", markSheet.mark_sheet_list.get(sheetIndex).MS_ID);
                        contentValues.put("eu_id", getLoginInfoOf(OsceNowScoresActivity.this).EU_ID);
                        contentValues.put("si_items", e_ID2);
                        if (getSignPath(OsceNowScoresActivity.this) == null) {
                            contentValues.put("image", "0");
                        } else {
                            contentValues.put("image", getSignPath(OsceNowScoresActivity.this));
                        }
                        contentValues.put("remark", comment);
                        // When these fields are null, the values fall back to the text on screen.
                        // Parentheses are stripped from the number, so "(A12)" becomes "A12".
                        if (lastSubmitTime == null) {
                            contentValues.put("student_name", getNameView(OsceNowScoresActivity.this).getText().toString());
                        } else {
                            contentValues.put("student_name", lastSubmitTime);
                        }
                        if (examName == null) {
                            contentValues.put("student_num", getNumberView(OsceNowScoresActivity.this).getText().toString().replaceAll("\\(", "").replaceAll("\\)", ""));
                        } else {
                            contentValues.put("student_num", examName);
                        }
                        if (quIds != null) {
                            contentValues.put("qu_id", quIds[sheetIndex]);
                        } else {
                            contentValues.put("qu_id", "");
                        }
                        if (getIntent().getStringExtra("Qu_ID") != null) {
                            contentValues.put("qu_code", quCodes[sheetIndex]);
                        }
                        contentValues.put("url", prefs.getString("ipconfig", "www.scoring-host.example:7777"));
                        contentValues.put("unit_code", prefs.getString("companyName", "sample"));
                        if (globalSetting1.getLatestTime() == null || (globalSetting1.getLatestTime() != null && globalSetting1.getLatestTime().equals(""))) {
                            Log.i("run222", "111111");
                            contentValues.put("create_time", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                        } else {
                            contentValues.put("create_time", globalSetting1.getLatestTime());
                        }
                        contentValues.put("uu_id", AppUtils.generateUuid());
                        contentValues.put("score_status", "0");
                        // This overwrites the student_id put on line 201 with the token. The
                        // record-map match on line 263 and the update key on line 281 also use the
                        // token, so all three must stay the same.
                        contentValues.put("student_id", globalSetting1.token);
                        // All decoding shares one try block, so an exception skips every field
                        // after it. UTF-8 is a charset every Java platform must support.
                        try {
                            contentValues.put("judges_name", URLDecoder.decode(globalSetting1.getLoginInfo().U_TrueName, "UTF-8"));
                            contentValues.put("exam_name", URLDecoder.decode(globalSetting1.getLoginInfo().E_Name, "UTF-8"));
                            contentValues.put("station_name", URLDecoder.decode(globalSetting1.getLoginInfo().ES_Name, "UTF-8"));
                            // class_name comes from the rowList entry whose U_ID equals the token.
                            // If several entries match, the last one wins.
                            for (int i4 = 0; i4 < globalSetting1.rowList.size(); i4++) {
                                if (globalSetting1.rowList.get(i4).get("U_ID").equals(globalSetting1.token)) {
                                    contentValues.put("class_name", URLDecoder.decode(globalSetting1.rowList.get(i4).get("itemBanJi").toString(), "UTF-8"));
                                }
                            }
                            contentValues.put("room_names", URLDecoder.decode(globalSetting1.getLoginInfo().Room_Name, "UTF-8"));
                        } catch (UnsupportedEncodingException e3) {
                            e3.printStackTrace();
                        }
                        // Insert at once when there are no record maps. Otherwise, a map with the
                        // same Student_ID and MS_ID updates the existing row and stops. If no map
                        // matches, the insert happens only when the last map is reached.
                        if (globalSetting1.getRecordMaps() == null || globalSetting1.getRecordMaps().size() <= 0) {
                            Log.i("zzz", "run333");
                            sqLiteDatabase.insert("studentinfo", "", contentValues);
                        } else {
                            for (int i5 = 0; i5 < globalSetting1.getRecordMaps().size(); i5++) {
                                // The stored "marksheet" JSON is parsed only to compare its MS_ID
                                // with the current sheet.
                                MarkSheet.MarkData markData2 = (MarkSheet.MarkData) gson3.fromJson(globalSetting1.getRecordMaps().get(i5).get("marksheet").toString(), new TypeToken<MarkSheet.MarkData>() {
                                }.getType());
                                if (!globalSetting1.getRecordMaps().get(i5).get("Student_ID").toString().equals(globalSetting1.token) || !markData2.MS_ID.equals(markSheet.mark_sheet_list.get(sheetIndex).MS_ID)) {
                                    if (i5 == globalSetting1.getRecordMaps().size() - 1) {
                                        Log.i("zzz", "run222 ");
                                        sqLiteDatabase.insert("studentinfo", "", contentValues);
                                    }
                                } else {
                                    ContentValues contentValues2 = new ContentValues();
                                    contentValues2.put("si_items", jsonMarkData);
                                    contentValues.put("create_time", globalSetting1.getLatestTime());
                                    contentValues2.put("si_score", df.format(calculateScore(OsceNowScoresActivity.this, 1, sheetIndex)));
                                    contentValues2.put("remark", comment);
                                    if (getIntent().getStringExtra("Qu_ID") != null) {
                                        contentValues.put("qu_code", quCodes[sheetIndex]);
                                        contentValues2.put("qu_id", quIds[sheetIndex]);
                                    } else {
                                        contentValues2.put("qu_code", "");
                                        contentValues2.put("qu_id", "");
                                    }
                                    // This only updates rows whose image is "0", which line 209
                                    // stores when there is no signature path. A row saved with a
                                    // signature path is never matched here.
                                    sqLiteDatabase.update("studentinfo", contentValues2, "eu_id =?  and e_id =?  and student_id =?  and image =?  and ms_id =? ", new String[]{globalSetting1.getLoginInfo().EU_ID, globalSetting1.getLoginInfo().E_ID, globalSetting1.token, "0", markSheet.mark_sheet_list.get(sheetIndex).MS_ID});
                                    break;
                                }
                            }
                        }
                    }
                    if (sheetIndex == markSheet.mark_sheet_list.size() - 1) {
                        sqLiteDatabase.close();
                    }
                }
            }
        });
        Intent intent = new Intent();
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", 0);
        Log.i("ContentValues", "addScoreInfo: " + sharedPreferences.getString("putExtra", null));
        if (globalSetting.getLoginInfo().E_ID != null) {
            // A stored putExtra of "0" returns to ScanScoreActivity, and "1" returns to
            // MainActivity.
            if (sharedPreferences.getString("putExtra", null) != null && sharedPreferences.getString("putExtra", null).equals("0")) {
                intent.setClass(this, ScanScoreActivity.class);
            } else if (sharedPreferences.getString("putExtra", null) != null && sharedPreferences.getString("putExtra", null).equals("1")) {
                intent.setClass(this, MainActivity.class);
            }
            // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP. It brings an existing instance of the
            // target to the front and finishes the activities above it.
            intent.addFlags(67108864);
            PublicPara.bflag = false;
            startActivity(intent);
        } else {
            PublicPara.bflag = false;
            intent.setClass(this, OsceNowScanActivity.class);
            // The "activity" extra tells the scan screen whether pending records remain: 0 for
            // none, 1 otherwise.
            if (globalSetting.getRecordList() == null || globalSetting.getRecordList().size() <= 0) {
                intent.putExtra("activity", 0);
            } else {
                intent.putExtra("activity", 1);
            }
            // A non-empty checkId adds checkScore "1" to the intent.
            if (!checkId.equals("")) {
                intent.putExtra("checkScore", "1");
            }
            startActivity(intent);
        }
    }

    /**
     * This defers the upload of one sheet to a later turn of the current thread's looper instead
     * of running it inline.
     */
    public final void addScoreInfoResponse(final int sheetIndex) {
        Log.i("state123", "addScoreInfoResponse");
        new Handler().post(new ScoreUploadTask(this, sheetIndex));
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel. For example, 10 dp at density 2.75
     * gives 27.5 + 0.5, truncated to 28.
     */
    public final int dpToPx(int dpValue) {
        return (int) ((dpValue * getResources().getDisplayMetrics().density) + 0.5f);
    }

    // True when the content of the scroll view is taller than the view itself.
    public boolean isScrollable() {
        ScrollView view = scrollView;
        boolean scrollable = false;
        View childAt = view.getChildAt(0);
        if (childAt != null) {
            int height = childAt.getHeight();
            if (scrollView.getHeight() < height) {
                scrollable = true;
            }
        }
        return scrollable;
    }

    /**
     * Copies by writing the object through Java serialization and reading it back, so everything
     * reachable from it must be Serializable. If copying fails with an I/O or class error, the
     * exception is printed and null is returned.
     */
    public Object deepCopy(Object object) {
        Object newObj = null;
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(object);

            bis = new ByteArrayInputStream(bos.toByteArray());
            ois = new ObjectInputStream(bis);

            // 复制后的对象
            newObj = ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return newObj;
    }

    public LoginInfoType loginInfo;
    public MarkSheet markSheet;
    public SharedPreferences prefs;
    public String checkId;
    public Bitmap signBitmap;

    /**
     * Writes signBitmap as a PNG named after the current millisecond time and returns its full
     * path. On IOException the same path is still returned.
     */
    public final String saveBitmapToFile() {
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        String imgName = "";
        String imgPath = AppUtils.getStorageDirectory(OsceNowScoresActivity.this, "osce");
        try {
            imgName = System.currentTimeMillis() + ".png";
            File file = new File(imgPath, imgName);
            baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect.
            signBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] contentAsBytes = baos.toByteArray();
            if (null != contentAsBytes) {
                fos = new FileOutputStream(file);
                fos.write(contentAsBytes);
                Log.i(LogTags.tag, "createFile: ");
            }
        } catch (IOException e) {
            Log.i("imgBug", "" + e);
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e3) {
                Log.i("imgBug2", "" + e3);
                e3.printStackTrace();
            }
        }
        Log.i("path1", imgPath + "/" + imgName);
        return imgPath + "/" + imgName;
    }
}
