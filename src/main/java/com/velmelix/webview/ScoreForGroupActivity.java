/*
 * Lets one rater score a group of students, each holding a private copy of the mark sheet, and
 * then hands the scores in either to a web service through Ion or to a local SQLite table. A
 * student list and a search box choose the row of filteredData whose sheet the expandable item
 * list shows. The shared groupIndex field carries that choice into ScoreExpandableAdapter, whose
 * getGroupCount copies it into selectedGroupIndex before the other getters read it. Score edits
 * flow from SegmentSeekBarView callbacks into the selected student's item objects, and
 * computeScoreForGroup sums them back into the total view. Countdown Timer threads post numbered
 * messages to uiHandler, which updates the views, speaks prompts and runs the hand-in step,
 * message 10.
 */
package com.velmelix.webview;

import com.koushikdutta.async.future.FutureCallback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.common.LogTags;

import app.score.AnimatedMessageDialog;
import app.score.AttendanceAdapter;

import app.database.ScoreDbHelper;

import app.scoring.AppUtils;
import app.scoring.SignatureCallback;
import app.scoring.SignatureDialog;
import app.scoring.ViewUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.PublicPara;
import com.tormeza.model.SocketSendModel;

import com.koushikdutta.ion.Ion;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All scoring state lives in public fields that the inner adapter, the listeners and the timer
 * tasks read and write directly. Group mode (IsGroup "1", or AllocateCount above 1) gives every
 * row of dataList its own MarkData under the key "markSheet". Outside group mode, scores come from
 * the shared markSheet at markSheetPos.
 */
public class ScoreForGroupActivity extends Activity {

    public TextView titleView;
    /**
     * A deep copy of the application's mark sheet made in onCreate, so edits here stay local until
     * the preview button hands it back with setMarkSheet. It is null if the copy failed, which is
     * why the adapter and the score methods test it before use.
     */
    public MarkSheet markSheet;
    /**
     * Index into markSheet.mark_sheet_list of the sheet used for the single-sheet title, the full
     * score, the preview and computeScore. onCreate sets it to the entry whose MS_ID equals the
     * application's getUserName() value, and keeps 0 when nothing matches or there is only one
     * sheet.
     */
    public int markSheetPos = 0;
    /**
     * One map per student, taken from the "data" extra. It is read through keys such as "U_ID",
     * "itemName", "itemXuehao", "itemZhuangtai" (status), "itemBanJi" and "MS_ID". In group mode
     * onCreate adds "markSheet" with that student's own copy.
     */
    public List<HashMap<String, Object>> dataList;
    /**
     * Created only in group mode; it shows the items of filteredData.get(selectedGroupIndex),
     * where selectedGroupIndex is refreshed from groupIndex on every getGroupCount call.
     */
    public ScoreExpandableAdapter expandableAdapter;
    public TextView selectedNameView, nameView, numberView;
    public TextView groupNumberView;
    public TextView settingButton, previewButton;
    public TextView fullScoreView;
    public TextView totalScoreView;
    public LoginInfoType loginInfo;
    /**
     * Both flags are overwritten as scoring goes on: zeroScoreFlag by selectStudent, and
     * hasToggleSelected by every computeScore and computeScoreForGroup call. So hasToggleSelected
     * reflects whichever student or sheet was summed last.
     */
    public boolean zeroScoreFlag, hasToggleSelected; // MarkSheetNumber2 为 "0" 的标志；判断项取了首档分值的标志
    public Chronometer chronometer;
    public ImageView logoImage;
    public ExpandableListView groupListView;
    public TextView submitButton;
    public TextView timeLimitView;
    public TextView timerLayout;
    public TextView statusView;
    public ListView studentListView;
    public LinearLayout backLayout;
    public AttendanceAdapter studentAdapter;
    /**
     * Starts as the very same list object as dataList, so the indexes of both agree until a search
     * replaces it with a new list. The list click handlers, the adapter's selectedGroupIndex and
     * groupIndex all index this list.
     */
    public List<HashMap<String, Object>> filteredData; // 过滤后的数据
    public EditText searchInput; // 搜索框

    public static String[] chineseDigits = new String[]{"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"}; // 保存中文数字（0~9）
    public static String[] chineseUnits = new String[]{"", "十", "百", "千"};// 保存中文数字单位
    public static String[] chineseBigUnits = new String[]{"", "万", "亿"};// 保存中文数字超万单位

    /**
     * Builds the Chinese reading of a non-negative int four digits at a time, from the lowest
     * section up, adding 万 or 亿 after each non-zero section. For example, 10010 splits into
     * sections 10 and 1 and becomes "一万零一十". A negative number never enters the loop and yields
     * "". The largest int has three four-digit sections, so unitPos stays within the three entries
     * of chineseBigUnits.
     */
    public static String toChineseNumber(int number) {
        if (number == 0) // 为0时直接返回中文数字 零
            return chineseDigits[0];
        String result = "";
        int unitPos = 0; // 整数每隔四位需要添加万、亿单位
        boolean needZero = false; // 处理整数中遇到0的情况
        while (number > 0) {
            int section = number % 10000; // 取最后四位
            //处理需要在开头补零的情况
            if (needZero) {
                // A 零 goes in front of the lower part when that lower section had fewer than four
                // digits but was not zero. In 10010 the low section 10 gives "一十", and the 零 is
                // added before "一万" is put in front.
                result = chineseDigits[0] + result;
            }
            String sectionToChinese = toChineseDigits(section);
            // A section of 0 makes toChineseDigits return "" and gets no big unit. So 100000
            // yields nothing for its low section and "一十万" from the high one.
            sectionToChinese += (section != 0) ? chineseBigUnits[unitPos] : "";
            result = sectionToChinese + result;
            Log.d("TAG", "");

            // 某个区间段的数不足四位且不为0时，前面需要补零
            needZero = (section < 1000 && section > 0);
            number /= 10000; // 去掉刚处理的四位数
            unitPos++;
        }
        // Two- and three-character results that contain "一十" read better without the leading 一.
        // For example "一十" becomes "十", "一十五" becomes "十五", and "一十万" becomes "十万".
        if ((result.length()==2||result.length()==3)&&result.contains("一十")){
            result = result.substring(1,result.length());
        }
        //以一十开头的改为十
        if (result.indexOf("一十") == 0) {
            // Longer numbers starting with 一十 are handled here instead. For example, 150000 is
            // built as "一十五万", which has four characters, so only this step applies and it gives
            // "十五万".
            result = result.replaceFirst("一十", "十");
        }
        return result;
    }

    // 处理（0,9999）范围内的数转换为汉字
    public static String toChineseDigits(int number) {
        StringBuilder sb = new StringBuilder(); // 保存结果，使用StringBuilder方便插入数据
        int unitPos = 0; // 数字单位位置，0表示个位，1表示十位，2表示百位，以此类推
        boolean needZero = true; // 处理0的需求，避免中间有多个0的情况

        // Digits are taken from the lowest up, and each is inserted at the front together with its
        // unit. Because needZero starts true, trailing zeros are dropped, and a run of inner zeros
        // adds only one 零. Trace for 1050: digit 0 is skipped, 5 gives "五十", the 0 hundreds add
        // "零", and 1 gives "一千零五十". An input of 0 returns "".
        while (number > 0) {
            int section = number % 10;
            if (section == 0) { // 处理0
                if (!needZero) {// 避免重复拼接0
                    sb.insert(0, chineseDigits[0]);
                    needZero = true;
                }
            } else { // 处理非0
                sb.insert(0, chineseUnits[unitPos]); // 先插入位数单位(十、百、千)
                sb.insert(0, chineseDigits[section]); // 再插入汉字
                needZero = false; // 标记下需要补零
            }
            unitPos++; // 对应的位数加1
            number /= 10; // 去掉个位，例如n=1234，执行后n=123，实现定位前面的位数
        }
        return sb.toString();
    }



    /**
     * Caches a group row's views in its tag, so getGroupView can skip findViewById when the list
     * hands back a recycled row.
     */
    public class GroupViewHolder {
        public TextView titleView;
        public LinearLayout layout;
    }

    /**
     * Same caching for a child row: the item title, its maximum score and the SegmentSeekBarView
     * that takes the rater's input.
     */
    public class ChildViewHolder {
        public TextView titleView;
        public TextView scoreView;
        public SegmentSeekBarView segmentView;
    }

    /**
     * Points the header and the item list at the student with this U_ID. In single-sheet mode it
     * shows the shared sheet's title, its zero-score flag and its full score. In group mode it
     * shows that student's own sheet title and refreshes the expandable list. The list itself
     * draws whatever groupIndex selects, so callers set groupIndex before calling this.
     */
    public final void selectStudent(String user_id) {
        int dataIndex = 0;

        // 找到当前学生在 dataList 中的索引
        for (int i = 0; i < dataList.size(); i++) {
            // An ID not found in dataList leaves dataIndex at 0, so the first student's sheet
            // supplies the group-mode title and flag.
            if (dataList.get(i).get("U_ID").equals(user_id)) {
                dataIndex = i;
                break;
            }
        }

        // 非分组且分配人数不超过1时显示整份评分表
        GlobalSetting myApp = (GlobalSetting) getApplication();
        // This is the negation of the group-mode test used in onCreate: not grouped, and
        // AllocateCount missing, empty or at most 1.
        if (!myApp.getLoginInfo().IsGroup.equals("1") &&
            (myApp.getLoginInfo().AllocateCount == null || myApp.getLoginInfo().AllocateCount.equals("") || Integer.valueOf(myApp.getLoginInfo().AllocateCount) <= 1)) {

            // 设置标题
            try {
                titleView.setText(URLDecoder.decode(markSheet.mark_sheet_list.get(markSheetPos).MS_Name, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // MarkSheetNumber2 equal to "0" means computeScore and computeScoreForGroup keep the
            // summed score even when a yes/no item sits on its first level.
            zeroScoreFlag = markSheet.mark_sheet_list.get(markSheetPos).MarkSheetNumber2.equals("0");

            // 显示评分表总分
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // computeScore(0) returns the sum of every child's MSI_Score. For example, items of 10
            // and 15.5 show "25.50".
            fullScoreView.setText(decimalFormat.format(computeScore(0)));

        } else { // 处理分组逻辑
            MarkSheet.MarkData markSheetData = (MarkSheet.MarkData) dataList.get(dataIndex).get("markSheet");

            // 设置标题
            try {
                // When the caller passed a Qu_Code, the title reads "<Qu_Code>:<sheet name>"; the
                // sheet name is stored URL-encoded, hence the decode.
                if (getIntent().getStringExtra("Qu_Code") != null && !getIntent().getStringExtra("Qu_Code").equals("")) {
                    titleView.setText(getIntent().getStringExtra("Qu_Code") + ":" + URLDecoder.decode(markSheetData.MS_Name, "UTF-8"));
                } else {
                    titleView.setText(URLDecoder.decode(markSheetData.MS_Name, "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            zeroScoreFlag = markSheetData.MarkSheetNumber2.equals("0");

            // 刷新分组数据显示
            expandableAdapter.notifyDataSetChanged();
            // Each group is expanded here because the group click listener in onCreate consumes
            // clicks, so the user cannot open or close groups.
            for (int i = 0; i < expandableAdapter.getGroupCount(); i++) {
                groupListView.expandGroup(i);
            }

            DecimalFormat decimalFormat = new DecimalFormat("0.00");
        }
    }


    /**
     * Read only as the item index of a startup log line in onCreate, and never changed from 0.
     */
    public int itemIndex;


    /**
     * The student's phase as sent in the bundle (Before, In or Out). onExamTick sets it to Out
     * when the scoring time runs out.
     */
    public RangePosition timeState;
    /**
     * The one-second Timer that drives onExamTick or, in the per-exam minute plan, onScoreTick.
     * onDestroy and the end-of-time branches cancel it.
     */
    public Timer examTimer;
    /**
     * A 200 ms Timer that makes the countdown blink during its last minute, in whichever phase is
     * running. It is cancelled when a phase ends and in onDestroy.
     */
    public Timer scoreTimer;
    /**
     * Milliseconds left in the exam phase, counted down by 1000 per tick. At 0, onExamTick moves
     * on to scoreRemainMillis.
     */
    public long examRemainMillis = 0;
    /**
     * Set while a blink timer runs, so later ticks under one minute do not start a second one.
     * Cleared when the exam phase hands over to scoring.
     */
    public boolean blinking;
    public long scoreRemainMillis;
    /**
     * Counts blink ticks; its parity alternates between showing the time and blanking the view, so
     * each state lasts one 200 ms tick.
     */
    public long tickCount;
    public TextView countdownView;

    public TextView backButton;
    /**
     * "0" means an item still at "-1" (unscored) is filled with its full MSI_Score. "1" leaves it
     * unscored, and submit and preview then treat such items as missing or zero. The default is
     * "0".
     */
    public String modelValue;
    public GlobalSetting myApp;
    /**
     * The slider step as a decimal string, for example "0.5". It is read from preferences with a
     * default of "1".
     */
    public String progressStep;
    /**
     * Joins the names with commas and no spaces; for example ["A","B"] gives "A,B". A null list
     * gives null, and an empty list gives "".
     */
    public static String joinNames(List<String> names) {
        if (names == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (String name : names) {
            if (first) {
                first = false;
            } else {
                result.append(",");
            }
            result.append(name);
        }
        return result.toString();
    }

    /**
     * Sends every student of dataList to the AddScoreInfo endpoint, one request each, with the
     * serialized sheet, the computed score and the signature file. Every reply bumps
     * uploadedCount. When the count equals the number of comma-separated IDs in myApp.token,
     * finishStudent reports the whole group as finished.
     */
    public final void uploadScores() {
        // Reset here because the callbacks compare it against the group size to decide when all
        // replies have arrived.
        uploadedCount =0;
        for (int n = 0; n < dataList.size(); n++) {
            final GlobalSetting myApp = (GlobalSetting) this.getApplication();
            loginInfo = myApp.loginInfo;
            // One loading dialog per student, closed by that student's own callback. loadingDialog
            // only keeps a reference to the last one.
            final AnimatedMessageDialog studentDialog = AnimatedMessageDialog.showLoading(ScoreForGroupActivity.this, "正在上传成绩", true, true, null);
            loadingDialog = studentDialog;
            final Gson gson = new Gson();

            MarkSheet.MarkData markSheet = (MarkSheet.MarkData) this.dataList.get(n).get("markSheet");
            // For every item scored by picking a level (Score_Type other than "0"), record the
            // MSIRD_ID of the detail level whose MSIRD_Score string equals Item_Score. For
            // example, Item_Score "8" picks the level with MSIRD_Score "8". Equality is by string,
            // so "8" and "8.00" do not match.
            for (int i = 0; i < markSheet.item_list.size(); i++) {
                if (markSheet.item_list.get(i).children_item_list.size() >= 1) {
                    for (int j = 0; j < markSheet.item_list.get(i).children_item_list.size(); j++) {
                        MarkSheet.children_item item = markSheet.item_list.get(i).children_item_list.get(j);
                        if (!"0".equals(item.Score_Type) && item.item_detail_list != null) {
                            for (int k = 0; k < item.item_detail_list.size(); k++) {
                                MarkSheet.detail_item detailItem = item.item_detail_list.get(k);
                                if (item.Item_Score.equals(detailItem.MSIRD_Score)) {
                                    item.MSIRD_ID = detailItem.MSIRD_ID;
                                    break;
                                }
                            }
                        }
                    }

                }
            }
            // The whole sheet, including the MSIRD_IDs just filled in, goes out as the SI_Items
            // JSON.
            String marksheet = gson.toJson(markSheet);

            SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
            String ipconfig = null;
            // Without a configured server address nothing is sent.
            if (!settings.contains("ipconfig")) {
                return;
            }

            ipconfig = settings.getString("ipconfig", ipconfig);
            String ipPrefix = settings.getString("ipPrefix", "http://");

            String url = ipPrefix + ipconfig + "/AppDataInterface/HandScore.aspx/AddScoreInfo";
            // Multipart form: the login IDs, the student's U_ID, the score computed from dataList
            // and the signature PNG at signaturePath. That means signaturePath must point at a
            // saved file before this runs.
            Ion.with(ScoreForGroupActivity.this).load(url)
                    .setMultipartParameter("E_ID", loginInfo.E_ID)
                    .setMultipartParameter("ES_ID", loginInfo.ES_ID)
                    .setMultipartParameter("Room_ID", loginInfo.Room_ID)
                    .setMultipartParameter("Student_ID", dataList.get(n).get("U_ID").toString())
                    .setMultipartParameter("Rater_ID", loginInfo.U_ID)
                    .setMultipartParameter("SI_Score", String.valueOf(computeScoreForGroup(1, dataList, n)))
                    .setMultipartParameter("SI_Item", markSheet.MS_Name)
                    .setMultipartParameter("MS_ID", markSheet.MS_ID)
                    .setMultipartParameter("EU_ID", loginInfo.EU_ID)
                    .setMultipartParameter("SI_Items", marksheet)
                    .setMultipartParameter("token", myApp.getLoginInfo().token)
                    .setMultipartFile("image", new File(signaturePath))
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject resp) {
                    // The dialog is closed before the error check, so it goes away on failure too.
                    // A failed request returns without counting.
                    studentDialog.dismiss();
                    if (e != null) {
                        return;
                    }
                    try {
                        // Counted for every reply that arrives, whatever its result code, so "-99"
                        // replies count toward the group total as well.
                        uploadedCount++;
                        String result1 = new JSONObject(resp.toString()).getString("result");
                        PublicPara.bflag=false;
                        if (result1.equals("1")) {
                            // myApp.token holds the group's IDs separated by commas; for example
                            // "a,b,c" splits into 3 parts. So finishStudent runs once, after the
                            // third reply.
                            if(uploadedCount== myApp.token.split(",").length){
                                finishStudent(myApp.token);
                            }

                            // The broadcast text is "StudentFinish " followed by JSON:
                            // {"Student_ID":"<exam no>"}, or {} when getExamNo() is null.
                            HashMap<String, String> stateMap2 = new HashMap<String, String>();
                            if (myApp.getExamNo() != null) {
                                stateMap2.put("Student_ID", myApp.getExamNo());
                            }
                            String finishJson = "StudentFinish "+gson.toJson(stateMap2);
                            Intent intent = new Intent();
                            intent.setAction("com.upload.BroadcastReceiver");
                            intent.putExtra("sendContent", finishJson);
                            sendBroadcast(intent);
                            // Marks the rowList entry whose U_ID equals the whole token string as
                            // 已考 (examined), scored with computeScore(1), which sums the shared
                            // sheet.
                            for (HashMap<String, Object> map : myApp.rowList) {
                                String uId = (String) map.get("U_ID");
                                String name = (String) map.get("itemName");
                                Log.i("zzz111", "myApp.gStudentId:" + myApp.token + "-----sUid" + uId);
                                if (uId.equals(myApp.token)) {
                                    map.put("itemZhuangtai", "已考");
                                    map.put("itemFenshu", String.valueOf(computeScore(1)));
                                    Log.i("zzz123", "sUid " + uId + "--itemZhuangtai" + map.get("itemZhuangtai") + "--name" + name);
                                    break;
                                }
                            }
                            // Rewrites the same entry's score with two decimals; for example 87.5
                            // becomes "87.50".
                            for (HashMap<String, Object> hashMap : myApp.rowList) {
                                if (hashMap.get("U_ID").equals(myApp.token)) {
                                    hashMap.put("itemFenshu", String.format("%.2f", computeScore(1)));
                                    break;
                                }
                            }
                        } else if (result1.equals("-99")) {
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(ScoreForGroupActivity.this , AlertDialog.THEME_HOLO_LIGHT);
                            builder1.setMessage("用户登录已过期，请重新登录");
                            builder1.setCancelable(false);
                            builder1.setTitle("错误");
                            builder1.setPositiveButton("确认",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            Intent intent = new Intent(ScoreForGroupActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                            builder1.create().show();
                        } else {
                            if(uploadedCount== myApp.token.split(",").length){
                                finishStudent(myApp.token);
                            }
                            HashMap<String, String> stateMap2 = new HashMap<String, String>();
                            if (myApp.getExamNo() != null) {
                                stateMap2.put("Student_ID", myApp.getExamNo());
                            }
                            String finishJson = "StudentFinish "+gson.toJson(stateMap2);
                            Intent intent = new Intent();
                            intent.setAction("com.upload.BroadcastReceiver");
                            intent.putExtra("sendContent", finishJson);
                            sendBroadcast(intent);
                        }
                    } catch (Exception e1) {
                        System.out.println(e1);
                    }

                }
            });

        }
    }

    /**
     * Created in onCreate with a Chinese locale, used by messages 6 and 9, and shut down in
     * onDestroy.
     */
    public TextToSpeech speech;

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, which is the
     * main thread. So the Timer threads post here whenever they need a view changed or speech
     * started.
     */
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object params;
            // Codes 1 and 2 show the exam and scoring time left, 3 blanks the countdown for
            // blinking, and 4 sets its color. Code 5 marks the time over, 6 speaks, and 9 ends the
            // minute plan. Code 10 hands scores in, and 11 broadcasts that the student finished.
            switch (msg.what) {
                case 1:// exam countdown
                    countdownView.setText(formatTime(examRemainMillis));
                    break;
                case 2:// score countdown
                    countdownView.setText(formatTime(scoreRemainMillis));
                    // Message 2 may carry a label for the status view; it is set once when scoring
                    // time begins, and later ticks send none.
                    params = msg.obj;
                    if (params != null) {
                        String point = (String) params;
                        statusView.setText(point);
                    }

                    break;
                case 3:// timer blink
                    countdownView.setText("");
                    break;
                case 4:// timer color
                    // The color arrives boxed as an Integer in obj, for example Color.RED from the
                    // tick methods.
                    int color = (Integer) msg.obj;
                    countdownView.setTextColor(color);
                    break;
                // Sent when scoring time reaches zero in onExamTick; the countdown is hidden from
                // then on.
                case 5:
                    statusView.setText("考试时间已过");
                    countdownView.setVisibility(View.GONE);
                    break;
                // QUEUE_FLUSH drops anything still being spoken, so a new prompt always replaces
                // the previous one.
                case 6:
                    String s = (String) msg.obj;
                    if (speech != null) {
                        Log.i("语音播报", s);
                        speech.speak(s, TextToSpeech.QUEUE_FLUSH, null);
                    }
                    break;
                // The end of the minute countdown started by startMinuteCountdown. The prompt is
                // spoken only under timePlan "2", the plan that starts that countdown.
                case 9:

                    statusView.setText("考试时间已到");
                    countdownView.setVisibility(View.GONE);
                    String s1 = (String) msg.obj;
                    if (speech != null && timePlan.equals("2")) {
                        Log.i("语音播报", s1);
                        speech.speak(s1, TextToSpeech.QUEUE_FLUSH, null);
                    }
                    break;
                // The hand-in step: E_Type "1" stores scores locally, and any other non-null
                // E_Type uploads them.
                case 10:
                    // A userID extra of "-1" marks a demonstration run: nothing is saved or sent,
                    // and the dialog closes the screen.
                    if (getIntent().getStringExtra("userID") != null && getIntent().getStringExtra("userID").equals("-1")) {
                        showMessage("演示完成");
                        return;
                    }
                    GlobalSetting myApp = (GlobalSetting) getApplication();
                    if (myApp.getLoginInfo().E_Type != null && myApp.getLoginInfo().E_Type.equals("1")) {
                        for (int i = 0; i < dataList.size(); i++) {
                            // Students marked 缺考 (absent) keep their status. Every other student
                            // of the group is marked 未上传 (not uploaded) in the shared rowList,
                            // because their scores only reach the local database.
                            if(!dataList.get(i).get("itemZhuangtai").equals("缺考")) {
                                for (int j = 0; j < myApp.rowList.size(); j++) {
                                    if (dataList.get(i).get("U_ID").toString().equals(myApp.rowList.get(j).get("U_ID"))) {
                                        myApp.rowList.get(j).put("itemZhuangtai", "未上传");
                                    }
                                }
                            }
                        }

                        saveScoresAndNavigate();

                    } else if (myApp.getLoginInfo().E_Type != null && !myApp.getLoginInfo().E_Type.equals("1")) {
                        uploadScores();
                    }
                    Log.i("zzz", "addScoreInfo");
                    break;
                // Broadcasts the same "StudentFinish" text as the upload callback, from a
                // short-lived background thread.
                case 11:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            GlobalSetting myApp = (GlobalSetting) getApplication();
                            Gson gson = new Gson();
                            HashMap<String, String> stateMap = new HashMap<String, String>();
                            if (myApp.getExamNo() != null) {
                                stateMap.put("Student_ID", myApp.getExamNo());
                            }
                            String jsonString = "StudentFinish " + gson.toJson(stateMap);

                            Intent jsonIntent = new Intent();
                            jsonIntent.setAction("com.upload.BroadcastReceiver");
                            jsonIntent.putExtra("sendContent", jsonString);
                            sendBroadcast(jsonIntent);
                        }
                    }).start();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Queues the local save of every student and starts the next screen right away. Absent
     * students are reported to the server, and all others become one row each in the "studentinfo"
     * table with score_status "0".
     */
    public final void saveScoresAndNavigate() {
        // The new Handler belongs to the calling main thread, so the posted loop runs on a later
        // pass of the main loop, after startActivity below has been called.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int n = 0; n < dataList.size(); n++) { // 缺考的上报缺考，其余存入本地数据库
                    if (dataList.get(n).get("itemZhuangtai").equals("缺考")){
                        reportMissingStudent(dataList.get(n).get("U_ID").toString());
                    } else{
                        Gson gson = new Gson();
                        // Same MSIRD_ID fill as in uploadScores, so the stored JSON carries the
                        // chosen level IDs.
                        MarkSheet.MarkData markSheet = (MarkSheet.MarkData)dataList.get(n).get("markSheet");

                        for (int i=0; i < markSheet.item_list.size(); i++) {
                            if (markSheet.item_list.get(i).children_item_list.size() >= 1) {
                                for (int j=0; j < markSheet.item_list.get(i).children_item_list.size(); j++) {
                                    MarkSheet.children_item item = markSheet.item_list.get(i).children_item_list.get(j);
                                    if (!"0".equals(item.Score_Type) && item.item_detail_list != null) {
                                        for (int k=0; k < item.item_detail_list.size(); k++) {
                                            MarkSheet.detail_item detailItem = item.item_detail_list.get(k);
                                            if (item.Item_Score.equals(detailItem.MSIRD_Score)) {
                                                item.MSIRD_ID = detailItem.MSIRD_ID;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        String marksheetJson = gson.toJson(markSheet);

                        GlobalSetting globalSetting = (GlobalSetting)getApplication();
                        loginInfo = globalSetting.loginInfo;
                        // A new helper and writable database for each student, closed right after
                        // the single insert.
                        ScoreDbHelper dbHelper = new ScoreDbHelper(ScoreForGroupActivity.this);
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("e_id", loginInfo.E_ID); // 考试
                        values.put("es_id", loginInfo.ES_ID); // 考站
                        values.put("room_id", loginInfo.Room_ID); // 考场
                        values.put("student_id", dataList.get(n).get("U_ID").toString());
                        values.put("rater_id", loginInfo.U_ID); // 当前用户(评委UID)
                        // Scored from dataList with the row index n, so an active search cannot
                        // shift which student is summed.
                        values.put("si_score", String.valueOf(computeScoreForGroup(1, dataList, n)));
                        values.put("si_item", markSheet.MS_Name);
                        values.put("ms_id", markSheet.MS_ID);
                        values.put("eu_id", loginInfo.EU_ID); // 当前期数(期数ID)
                        values.put("si_items", marksheetJson);
                        // Only the path of the signature PNG is stored, so the file must stay in
                        // place until the row is uploaded.
                        values.put("image", signaturePath);
                        values.put("create_time", globalSetting.getLatestTime());
                        values.put("student_name", dataList.get(n).get("itemName").toString());
                        values.put("student_num", dataList.get(n).get("itemXuehao").toString());
                        // Each stored row gets a fresh identifier from AppUtils.generateUuid().
                        values.put("uu_id", AppUtils.generateUuid());
                        values.put("remark", "");
                        values.put("score_status", "0");
                        if (getIntent().getStringExtra("Qu_ID") != null) {
                            values.put("qu_id", getIntent().getStringExtra("Qu_ID")); // 大题编码
                        } else {
                            values.put("qu_id", "");
                        }
                        // UTF-8 is always supported by Java, so this catch does not fire in
                        // practice; the names are stored decoded.
                        try {
                            values.put("exam_name", URLDecoder.decode(globalSetting.getLoginInfo().E_Name, "UTF-8"));
                            values.put("station_name", URLDecoder.decode(globalSetting.getLoginInfo().ES_Name, "UTF-8"));
                            values.put("class_name", dataList.get(n).get("itemBanJi").toString());
                            values.put("room_names", URLDecoder.decode(globalSetting.getLoginInfo().Room_Name, "UTF-8"));
                            values.put("judges_name", URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8"));
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }

                        // With an empty nullColumnHack and non-empty values, insert writes the row
                        // as given; a failed insert returns -1, which is not checked.
                        db.insert("studentinfo", "", values);
                        db.close();
                    }
                }
            }
        });

        Intent intent = new Intent();
        SharedPreferences setting = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Log.i("ContentValues", "addScoreInfo: " + setting.getString("putExtra", null));
        // The stored "putExtra" preference picks the next screen: "0" opens ScanScoreActivity and
        // "1" opens MainActivity.
        if (setting.getString("putExtra", null) != null && setting.getString("putExtra", null).equals("0")) {
            intent.setClass(ScoreForGroupActivity.this, ScanScoreActivity.class);
        } else if (setting.getString("putExtra", null) != null && setting.getString("putExtra", null).equals("1")) {
            intent.setClass(ScoreForGroupActivity.this, MainActivity.class);
        }

        // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing instance of the target, so
        // returning does not stack another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PublicPara.bflag=false;
        startActivity(intent);
    }

    /**
     * The "bundle" extra with examElapseTime, scoreElapseTime and studentTimeState. When it is
     * absent, initCountdown and startMinuteCountdown start no timer.
     */
    public Bundle timeBundle;
    public LinearLayout launcherLayout;

    /**
     * Copies an object graph by writing it with Java serialization and reading it back, so every
     * object in it must be Serializable. Any IOException, including NotSerializableException, or
     * ClassNotFoundException is printed, and null is returned.
     */
    public Object deepCopy(Object object) {
        Object cloneable = null;
        try {
            // 写入字节流
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = null;
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);

            objectOutputStream.writeObject(object);

            // 从字节流读出新对象
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            // 返回生成的新对象
            cloneable = objectInputStream.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return cloneable;
    }

    /**
     * Set by the signature callback to a copy scaled to 568 by 300 pixels, then written out by
     * saveSignatureToFile.
     */
    public Bitmap signatureBitmap;
    /**
     * Absolute path of the saved PNG. It stays null until a signature is made, and both the upload
     * and the local save use it.
     */
    public String signaturePath;

    /**
     * Loads the mark sheets and students, reads the timing and speech settings, wires every button
     * and list, and starts the countdown. Everything after the search listener runs inside one try
     * block, so the first exception there skips the rest of the setup and is only printed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (GlobalSetting) getApplication();
        Log.i(LogTags.TAG, "onCreate: ");
        // Keeps the display on for the whole scoring session.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.group_score_main2689);
        logoImage = (ImageView) findViewById(R.id.imageView_score_log2689);
        logoImage.setVisibility(View.GONE);
        // 试卷内容
        Intent intent = getIntent();
        timeBundle = intent.getBundleExtra("bundle");
        final GlobalSetting globalSetting = (GlobalSetting) getApplication();
        // Working on a copy keeps the application's sheet unchanged until the preview hands this
        // copy back.
        markSheet = (MarkSheet) deepCopy(globalSetting.getMarkSheet());
        launcherLayout = (LinearLayout) findViewById(R.id.launcher_layout25);
        ViewUtils.adaptLayout(launcherLayout, true);

        dataList = (List<HashMap<String, Object>>) intent.getSerializableExtra("data");
        filteredData = dataList;
        // Group mode: each student needs a sheet object of their own, so scoring one student never
        // changes another.
        if (globalSetting.getLoginInfo().IsGroup.equals("1") || (globalSetting.getLoginInfo().AllocateCount != null && !globalSetting.getLoginInfo().AllocateCount.equals("") && Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) > 1)) {
            // A non-zero "position" extra also turns on the group header built further down.
            groupPosition = intent.getIntExtra("position", 0);

            int studentCount = dataList.size();
            List<String> marksheetIDs = new ArrayList<>();
            // "0" as the first row's MS_ID means every student uses the same sheet, taken from
            // index markSheetPos.
            if (dataList.get(0).get("MS_ID").equals("0")) {
                for (int l = 0; l < studentCount; l++) {
                    Gson gson = new Gson();
                    // A JSON round trip through Gson gives each student an independent MarkData
                    // object.
                    String json = gson.toJson(markSheet.mark_sheet_list.get(markSheetPos));
                    MarkSheet.MarkData markSheet2 = new MarkSheet.MarkData();
                    markSheet2 = gson.fromJson(json, new TypeToken<MarkSheet.MarkData>() {
                    }.getType());
                    dataList.get(l).put("markSheet", markSheet2);
                }
            } else {
                for (int tempNum = 0; tempNum < studentCount; tempNum++) {
                    String MS_ID = null;
                    // Unless the switch state is "2", which picks a sheet per student, every
                    // student gets the sheet whose MS_ID equals getUserName(). A null switch state
                    // also uses the row's MS_ID.
                    if (globalSetting.getSwitchState() != null) {
                        if (globalSetting.getSwitchState().equals("2")) { // 区分多卷切换
                            MS_ID = dataList.get(tempNum).get("MS_ID").toString();
                        } else {
                            MS_ID = globalSetting.getUserName();
                        }
                    } else {
                        MS_ID = dataList.get(tempNum).get("MS_ID").toString();
                    }
                    // A row whose MS_ID matches no sheet gets no "markSheet" entry, unless exactly
                    // one sheet exists; then that single sheet is used.
                    for (int index = 0; index < markSheet.mark_sheet_list.size(); index++) {
                        if (MS_ID.equals(markSheet.mark_sheet_list.get(index).MS_ID.toString())) {
                            Gson gson = new Gson();
                            String json = gson.toJson(markSheet.mark_sheet_list.get(index));
                            MarkSheet.MarkData markSheet2 = new MarkSheet.MarkData();
                            markSheet2 = gson.fromJson(json, new TypeToken<MarkSheet.MarkData>() {
                            }.getType());
                            dataList.get(tempNum).put("markSheet", markSheet2);
                            try {
                                Log.i("stundentData333", URLDecoder.decode(markSheet2.MS_Name, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                Log.i(LogTags.TAG, "" + e);
                                e.printStackTrace();
                            }
                        } else if (index == markSheet.mark_sheet_list.size() - 1 && markSheet.mark_sheet_list.size() == 1) {
                            Gson gson = new Gson();
                            String json = gson.toJson(markSheet.mark_sheet_list.get(0));
                            MarkSheet.MarkData markSheet2 = new MarkSheet.MarkData();
                            markSheet2 = gson.fromJson(json, new TypeToken<MarkSheet.MarkData>() {
                            }.getType());
                            dataList.get(tempNum).put("markSheet", markSheet2);
                            Log.i("stundentData444", markSheet2.toString());
                        }
                    }
                }
            }

            timeLimitView = (TextView) findViewById(R.id.textView_timerlimit26);

            SharedPreferences aSetting = getSharedPreferences("user_info", Context.MODE_PRIVATE);
            // Any stored value other than "0" turns the matching prompt on. The prompts are: 1
            // when the exam time ends, 2 when the scoring time ends, and 3 and 4 at the
            // configurable thresholds.
            if (aSetting.getString("timeSpeakSwitch1", "0").equals("0")) {
                speakSwitch1 = false;
            } else {
                speakSwitch1 = true;
            }
            if (aSetting.getString("timeSpeakSwitch2", "0").equals("0")) {
                speakSwitch2 = false;
            } else {
                speakSwitch2 = true;
            }
            if (aSetting.getString("timeSpeakSwitch3", "0").equals("0")) {
                speakSwitch3 = false;
            } else {
                speakSwitch3 = true;
            }
            if (aSetting.getString("timeSpeakSwitch4", "0").equals("0")) {
                speakSwitch4 = false;
            } else {
                speakSwitch4 = true;
            }
            // Minutes to milliseconds; for example the defaults "1" and "5" give 60000 and 300000,
            // and "0.25" gives 15000.
            speakThreshold3 = (long) (Float.valueOf(aSetting.getString("speakTime3", "1")) * 60 * 1000);
            speakThreshold4 = (long) (Float.valueOf(aSetting.getString("speakTime4", "5")) * 60 * 1000);

            if (aSetting.contains("progressStep")) {
                progressStep = aSetting.getString("progressStep", null);
            } else {
                progressStep = "1";
            }

            if (aSetting.contains("modelValue")) {
                modelValue = aSetting.getString("modelValue", null);
            } else {
                modelValue = "0";
            }


            // 实例化数据源
            filteredData = dataList;
            // With modelValue "0" this pass writes the full MSI_Score into every unscored item of
            // each student's sheet; the returned totals are discarded.
            for (int n = 0; n<dataList.size(); n++){
                Log.i("stundentData", dataList.toString()+"");
                computeScoreForGroup(1,n);
            }
        }

        timerLayout = (TextView) findViewById(R.id.timerLayout74123);
        // The count comes from the application's sheet, while the search for the matching MS_ID
        // runs over the local copy; both hold the same list of sheets.
        int MarkSheet_Count = globalSetting.getMarkSheet().mark_sheet_list.size();
        if (MarkSheet_Count > 0) {
            if (MarkSheet_Count ==1){
                markSheetPos =0;
            } else if(MarkSheet_Count > 1){
                markSheetPos =0;
                for(int k=0;k < markSheet.mark_sheet_list.size();k++){
                    String MS_Id =markSheet.mark_sheet_list.get(k).MS_ID;
                    Log.i(LogTags.TAG, "myApp.getMarkSheet_positon()--"+globalSetting.getUserName()+"--MS_ID--"+MS_Id);
                    if (MS_Id.equals(globalSetting.getUserName())){
                        markSheetPos = k;
                        Log.i("marksheet_position", String.valueOf(k));
                        Log.i(LogTags.TAG, "myApp.getMarkSheet_positon()--"+globalSetting.getUserName()+"--MS_ID--"+MS_Id+"--marksheet_position--"+markSheetPos);
                        break;
                    }
                }
            }
        }

        LinearLayout NumberLayout = findViewById(R.id.linearLayout_numberForall24);

        searchInput = findViewById(R.id.programNumberEdit2689);


        // On an editor action, keeps the students whose name (showNameMode 0) or number contains
        // the trimmed text; an empty text keeps everyone. The first match is then selected, and
        // with no match the score area is hidden.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // 清空之前的筛选结果
                filteredData = new ArrayList<>();

                // 根据输入的姓名或编号筛选
                for (int dataIndex = 0; dataIndex < dataList.size(); dataIndex++) {
                    if (showNameMode == 0){
                        if (dataList.get(dataIndex).get("itemName").toString().contains(textView.getText().toString().trim())) {
                            filteredData.add(dataList.get(dataIndex));
                        }
                    }else {
                        if (dataList.get(dataIndex).get("itemXuehao").toString().contains(textView.getText().toString().trim())) {
                            filteredData.add(dataList.get(dataIndex));
                        }
                    }
                }

                    // The adapter is rebuilt on the full list and then narrowed with setItems, so
                    // list positions from now on refer to filteredData.
                    studentAdapter = new AttendanceAdapter(getApplicationContext(), dataList ,"");
                    studentListView.setAdapter(studentAdapter);

                    // 只更新过滤数据
                    studentAdapter.setItems(filteredData);

                    if(filteredData.size()!=0){
                        selectedNameView.setText("分");
                        if (showNameMode == 0) {
                            nameView.setVisibility(View.VISIBLE);
                        }
                        numberView.setVisibility(View.VISIBLE);
                        groupListView.setVisibility(View.VISIBLE);
                        // groupIndex becomes 0 whenever the first match is in dataList, so the
                        // item list shows filteredData.get(0), the student selected below.
                        for(int m=0;m< dataList.size(); m++){
                            if (dataList.get(m).get("U_ID").equals(filteredData.get(0).get("U_ID"))) {
                                groupIndex = 0;
                                break;
                            }
                        }
                        expandableAdapter.notifyDataSetChanged();
                        nameView.setText(filteredData.get(0).get("itemName").toString());
                        if (showNameMode == 1) {
                            numberView.setText(filteredData.get(0).get("itemXuehao").toString());
                        } else {
                            numberView.setText("(" + filteredData.get(0).get("itemXuehao").toString() + ")");
                        }
                        selectStudent(filteredData.get(0).get("U_ID").toString());

                    }else{
                        // With nothing matched, the list, name, number and total are cleared, and
                        // the adapter's selection goes back to 0.
                        studentAdapter.selectedPosition  = 0;
                        groupListView.setVisibility(View.GONE);
                        nameView.setVisibility(View.GONE);
                        numberView.setVisibility(View.GONE);
                        totalScoreView.setText("");
                        selectedNameView.setText("");
                    }

                return true;
            }
        });

        try {

            // Both flags start false, and selectStudent and the score methods set them again for
            // the shown student.
            zeroScoreFlag = false;
            hasToggleSelected = false;

            blinking = false;

            fullScoreView = (TextView) findViewById(2131230842);
            totalScoreView = (TextView) findViewById(R.id.total_textView97);
            selectedNameView = (TextView) findViewById(R.id.selectedStudent_textView2689);

            //返回
            backLayout = (LinearLayout) findViewById(R.id.back_layout12);
            // After confirmation, the students of filteredData go back to 未考 (not examined) in the
            // shared rowList before the screen closes, so the list screen does not show them as in
            // progress.
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScoreForGroupActivity.this , AlertDialog.THEME_HOLO_LIGHT);
                    builder.setMessage("请确认是否返回主界面，如果确定则当前评分记录会丢失。");
                    builder.setTitle("确认返回主界面");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for (int i = 0; i < filteredData.size(); i++) {
                                for (HashMap<String, Object> map : globalSetting.rowList) {
                                    if (filteredData.get(i).get("U_ID").equals(map.get("U_ID"))) {
                                        map.put("itemZhuangtai", "未考");
                                    }
                                }
                            }

                            finish();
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
            Log.i(LogTags.TAG, "onCreate: " + markSheet.mark_sheet_list.get(markSheetPos).item_list.get(itemIndex).MSI_Score);


            // init countdown
            statusView = (TextView) findViewById(2131230827);
            countdownView = findViewById(R.id.textView_timerdown26);
            // The engine reports asynchronously; a failed start or missing Chinese voice data only
            // shows a toast, and speak calls are still made later.
            speech = new TextToSpeech(ScoreForGroupActivity.this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        int result = speech.setLanguage(Locale.CHINA);
                        if (result == TextToSpeech.LANG_MISSING_DATA || result ==
                                TextToSpeech.LANG_NOT_SUPPORTED) {
                            Toast.makeText(ScoreForGroupActivity.this, "请到设置页面配置（文字转语音TTS）", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ScoreForGroupActivity.this, "请到设置页面配置（文字转语音TTS）", Toast.LENGTH_LONG).show();
                    }
                }
            });
            SharedPreferences setting = getSharedPreferences("user_info", Context.MODE_PRIVATE);
            // The stored time plan defaults to "1". Plan "2" takes per-exam settings saved under
            // the exam's E_ID; any other plan counts down from the bundle.
            timePlan = setting.getString("timePlan", "1");//获取考试时间方案
            if (timePlan != null && timePlan.equals("2")) {//判断考试时间方案是否为方案2
                String rA = setting.getString(myApp.getLoginInfo().E_ID, "0");//获取该考试的方案设置

                // The per-exam value must exist and contain the E_ID. Otherwise the exam is
                // treated as having no plan: the timer area is hidden and the status stays 考试进行中
                // (in progress).
                if (setting.contains(myApp.getLoginInfo().E_ID) && rA.contains(myApp.getLoginInfo().E_ID)) {//判断该考试是否有设置
                    timerLayout.setVisibility(View.VISIBLE);
                    // Spaces are removed and the value is split on commas. For example, with E_ID
                    // "12", the value "12, 1, 30" gives ["12","1","30"]: index 1 "1" starts a
                    // 30-minute countdown, and "0" only shows the limit.
                    List<String> planValues = Arrays.asList(rA.replace(" ", "").split(","));//方案值去掉空格然后用逗号分割
                    if (planValues.get(1).equals("1")) {
                        timeLimitView.setText(planValues.get(2) + "分钟");
                        startMinuteCountdown(planValues.get(2));
                    } else if (planValues.get(1).equals("0")) {
                        initCountdown();
                        timeLimitView.setText(planValues.get(2) + "分钟");
                        statusView.setText("考试进行中");
                        countdownView.setVisibility(View.GONE);

                    }
                } else {//该考试未设置方案
                    timerLayout.setVisibility(View.GONE);
                    initCountdown();
                    statusView.setText("考试进行中");
                    countdownView.setVisibility(View.GONE);

                }
            } else if (!timePlan.equals("2")) {
                timerLayout.setVisibility(View.VISIBLE);
                timeLimitView.setText(myApp.getLoginInfo().Exam_Time_Num + "分钟");
                initCountdown();
            }

            // Checks every student before asking for a signature. In modelValue "0" it lists those
            // at full marks, and in "1" those at zero; absent students are skipped either way.
            submitButton = (TextView) findViewById(R.id.textView_submit133);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filteredData.size() == 0) {  // 提交时有可能正在搜索并且搜索内容无匹配项
                        Toast.makeText(globalSetting, "当前无匹配的考生", Toast.LENGTH_LONG).show();
                    } else {
                        String Allscore = null;
                        List<String> names = new ArrayList<>();
                        // All of dataList is checked, not just the search result, so nobody is
                        // missed when a search is active.
                        for (int n = 0; n < dataList.size(); n++) {
                            MarkSheet.MarkData markSheet = (MarkSheet.MarkData) dataList.get(n).get("markSheet");
                            // Allscore ends up holding the last student's MS_Sum; only the
                            // single-sheet title uses it, where all students share that sum.
                            Allscore = markSheet.MS_Sum;
                            if (modelValue.equals("0")) { // 未标注不全满
                                // Full marks means the parsed MS_Sum equals the computed total
                                // exactly; for example "100" against 100.0.
                                if (Double.parseDouble(markSheet.MS_Sum) == computeScoreForGroup(1, dataList, n) && !dataList.get(n).get("itemZhuangtai").toString().equals("缺考")) {
                                    names.add(dataList.get(n).get("itemName").toString());
                                }
                            } else { // 标注不全满
                                if (computeScoreForGroup(1, dataList, n) == 0 && !dataList.get(n).get("itemZhuangtai").toString().equals("缺考")) {
                                    names.add(dataList.get(n).get("itemName").toString());
                                }
                                // In this mode an unscored child is turned into "0.00", so the
                                // sheet handed in carries an explicit zero instead of "-1".
                                for (int i = 0; i < markSheet.item_list.size(); i++) {
                                    for (int j = 0; j < markSheet.item_list.get(i).children_item_list.size(); j++) {
                                        MarkSheet.children_item children_item = markSheet.item_list.get(i).children_item_list.get(j);
                                        if (children_item.Item_Score.equals("-1") && modelValue.equals("1")) {
                                            children_item.Item_Score = "0.00";
                                        }

                                    }
                                }
                            }


                        }
                        if (names.size() != 0) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ScoreForGroupActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                            String title;
                            // With several sheets the full score differs between students, so the
                            // title leaves the number out.
                            if (ScoreForGroupActivity.this.markSheet.mark_sheet_list.size() > 1) { // 多卷
                                if (modelValue.equals("0")) {
                                    title = "以下学生成绩为满分";
                                } else {
                                    title = "以下学生成绩为零分";
                                }
                            } else { // 单卷
                                if (modelValue.equals("0")) {
                                    title = "以下学生成绩为满分" + Allscore + "分";
                                } else {
                                    title = "以下学生成绩为零分";
                                }
                            }
                            dialogBuilder.setTitle(title);
                            dialogBuilder.setMessage(joinNames(names));
                            dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PublicPara.bflag=false;
                                    // Confirming the list opens the signature pad. The resulting
                                    // path is kept for the later upload or local save.
                                    final SignatureDialog dialog1 = new SignatureDialog(ScoreForGroupActivity.this, new SignatureCallback() {
                                        @Override
                                        public void onSignature(Object bmp) {
                                            // The drawn bitmap is scaled to a fixed size before it
                                            // is written to a PNG file.
                                            signatureBitmap = resizeBitmap((Bitmap) bmp);
                                            signaturePath = saveSignatureToFile();

                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inSampleSize = 15;//缩放比例
                                            options.inTempStorage = new byte[5 * 1024];//5KB的临时储存空间
                                            BitmapFactory.decodeFile(signaturePath,options);
                                        }
                                    }, uiHandler);
                                    dialog1.show();
                                }
                            });
                            dialogBuilder.setNegativeButton("不确定，我要调整", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialogBuilder.create().show();

                        } else {
                            PublicPara.bflag=false;
                            final SignatureDialog dialog = new SignatureDialog(ScoreForGroupActivity.this, new SignatureCallback() {
                                @Override
                                public void onSignature(Object bmp) {
                                    signatureBitmap = resizeBitmap((Bitmap) bmp);
                                    signaturePath = saveSignatureToFile();

                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 15;//缩放比例
                                    options.inTempStorage = new byte[5 * 1024];//5KB的临时储存空间
                                    BitmapFactory.decodeFile(signaturePath,options);
                                }
                            }, uiHandler);
                            dialog.show();
                        }
                    }
                }
            });
            titleView = (TextView) findViewById(R.id.title_textView45);
            final LoginInfoType currentLoginInfo = globalSetting.loginInfo;

            // The student list starts on dataList and, after a search, is narrowed to filteredData
            // through setItems.
            studentListView = (ListView) findViewById(R.id.listView_student243);
            studentAdapter = new AttendanceAdapter(getApplicationContext(), dataList ,"");
            studentListView.setAdapter(studentAdapter);

            // long click
            studentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    // A long press switches a student between 缺考 (absent) and 未考 (not examined),
                    // after confirmation, in both the row and the shared rowList.
                    if (id != -1) {
                        studentAdapter.selectedPosition = position;
                        boolean flag=true;
                        String flagInfo;
                        if (filteredData.get(position).get("itemZhuangtai").equals("缺考")){
                            flag=false;
                            flagInfo="确定取消当前学生缺考吗？";
                        } else {
                            flag=true;
                            flagInfo="确定当前学生为缺考吗？";
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScoreForGroupActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setMessage(flagInfo);
                        builder.setTitle("提示");
                        final boolean finalFlag = flag;
                        builder.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(finalFlag==true) {
                                            filteredData.get(position).put("itemZhuangtai", "缺考");
                                            for (HashMap<String, Object> map : globalSetting.rowList) {
                                                if (filteredData.get(position).get("U_ID").equals(map.get("U_ID"))) {
                                                    map.put("itemZhuangtai", "缺考");
                                                }
                                                studentAdapter.setItems(filteredData);
                                            }
                                        }else{
                                            filteredData.get(position).put("itemZhuangtai", "未考");
                                            for (HashMap<String, Object> map : globalSetting.rowList) {
                                                if (filteredData.get(position).get("U_ID").equals(map.get("U_ID"))) {
                                                    map.put("itemZhuangtai", "未考");
                                                }
                                            }
                                            studentAdapter.setItems(filteredData);
                                        }
                                    }
                                });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.create().show();
                    }
                    return true;
                }
            });

            studentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // groupIndex must be set before notifyDataSetChanged below, because the
                    // adapter copies it in getGroupCount.
                    groupIndex = position;
                    studentAdapter.selectedPosition = position;
                    studentAdapter.notifyDataSetChanged();

                    selectedNameView.setText("分");
                    if (showNameMode == 0) {
                        nameView.setVisibility(View.VISIBLE);
                    }
                    numberView.setVisibility(View.VISIBLE);
                    nameView.setText(filteredData.get(position).get("itemName").toString());
                    if (showNameMode == 1) {
                        numberView.setText(filteredData.get(position).get("itemXuehao").toString());
                    } else {
                        numberView.setText("(" + filteredData.get(position).get("itemXuehao").toString() + ")");
                    }
                    // 在 filteredData 中查找当前学生的位置
                    for (int k = 0; k < filteredData.size(); k++) {
                        if (filteredData.get(k).get("U_ID").equals(filteredData.get(position).get("U_ID"))) {
                            groupIndex = k; // groupIndex 基于 filteredData
                            break;
                        }
                    }
                    expandableAdapter.notifyDataSetChanged();
                    // The adapter's items and filteredData hold the same rows after a search, so
                    // this U_ID belongs to the student clicked.
                    selectStudent(studentAdapter.getItems().get(position).get("U_ID").toString());

                    // 初始化总分显示
                    DecimalFormat df = new DecimalFormat("0.00");
                    Log.i("lll", "onItemClick1" + df.format(computeScoreForGroup(1,position)));
                    // The total shown is computed from filteredData at the clicked position, the
                    // same row the item list shows.
                    totalScoreView.setText(df.format(computeScoreForGroup(1,position)));
                    MarkSheet.MarkData markSheet = (MarkSheet.MarkData) filteredData.get(position).get("markSheet");
                    for (int i = 0; i < markSheet.item_list.size(); i++) {
                        if (markSheet.item_list.get(i).children_item_list.size() >= 1) {
                            for (int j = 0; j < markSheet.item_list.get(i).children_item_list.size(); j++) {
                                MarkSheet.children_item item = markSheet.item_list.get(i).children_item_list.get(j);
                                if (item.Score_Type != "0" && item.item_detail_list != null) {
                                    for (int k = 0; k < item.item_detail_list.size(); k++) {
                                        MarkSheet.detail_item detailItem = item.item_detail_list.get(k);
                                        if (detailItem.MSIRD_Score == item.Item_Score) {
                                            item.MSIRD_ID = detailItem.MSIRD_ID;
                                            break;
                                        }

                                    }
                                }
                            }
                        }
                    }

                }

            });
            groupListView = (ExpandableListView) findViewById(R.id.exp_listview97);
            groupListView.setGroupIndicator(null);
            // Returning true consumes group clicks, so the groups that selectStudent expanded can
            // never be collapsed.
            groupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });

            if (globalSetting.getLoginInfo().IsGroup.equals("1")|| (globalSetting.getLoginInfo().AllocateCount != null && !globalSetting.getLoginInfo().AllocateCount.equals("") && Integer.valueOf( globalSetting.getLoginInfo().AllocateCount) > 1)) {
                // The adapter opens on the first student of the list; outside group mode no
                // adapter is created.
                expandableAdapter = new ScoreExpandableAdapter(this, filteredData.get(0).get("U_ID").toString());
                groupListView.setAdapter(expandableAdapter);
            }

            // Fills the title, the flags and the item list for the first student.
            selectStudent(filteredData.get(0).get("U_ID").toString());

            // Unlike the back layout and the back key, this button closes the screen without
            // resetting any status in rowList.
            backButton = (TextView) findViewById(R.id.textView_BackButton6914);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScoreForGroupActivity.this);
                    builder.setMessage("请确认是否返回主界面，如果确定则当前评分记录会丢失。");
                    builder.setTitle("确认返回主界面");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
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

            groupNumberView = (TextView) findViewById(R.id.textView_NumberForGroup895);
            // The header reads "第<group>组共<count>人正在考试中", with the group number in Chinese digits.
            // For group 12 and 5 students the red spans cover characters 0 to 4 ("第十二组") and 5 to
            // 6 ("5").
            if (groupPosition != 0) {
                String group = toChineseNumber(Integer.valueOf(dataList.get(0).get("group").toString()));
                String total = dataList.size() + "";
                SpannableStringBuilder builder = new SpannableStringBuilder("第" + group + "组"+"共"+total+"人"+"正在考试中");
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
                builder.setSpan(redSpan, 0, ("第" + group + "组").length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ForegroundColorSpan redSpan1 = new ForegroundColorSpan(Color.parseColor("#FF0000"));
                builder.setSpan(redSpan1, ("第" + group + "组"+"共").length(), ("第" + group + "组"+"共"+total).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                groupNumberView.setText(builder);
            }

            // The slot length is derived from two times in "MM-dd HH:mm:ss" form and only printed.
            // For example, 08:00:00 to 09:30:00 on the same day gives 5400000 ms, which is 0 days,
            // 1 hour and 30 minutes. A parse failure is logged.
            DateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");
            try {
                Date end = df.parse(dataList.get(0).get("itemEndTime").toString());
                Date start = df.parse(dataList.get(0).get("itemTime").toString());
                long diff = end.getTime() - start.getTime();
                long days = diff / (1000 * 60 * 60 * 24);
                long hours = (diff - (days * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60);
                long minutes = (diff - (days * (1000 * 60 * 60 * 24)) - (hours * (1000 * 60 * 60))) / (1000 * 60);
                System.out.println(days + "天" + hours + "小时" + minutes + "分");
            } catch (Exception e) {
                Log.i(LogTags.TAG, "" + e);

            }
            nameView = (TextView) findViewById(R.id.studentName_textView245);
            numberView = (TextView) findViewById(R.id.textView_number289);
            // showName "1" shows only the number, without brackets, and hides the name; any other
            // value shows the name and the number in brackets.
            if (setting.contains("showName")) {
                showNameMode= Integer.parseInt(setting.getString("showName", null));
                if (showNameMode == 1) {
                    nameView.setVisibility(View.GONE);
                }
            }
            // Taken from dataList, while the number comes from filteredData; both are the same
            // list object at this point.
            nameView.setText(dataList.get(0).get("itemName").toString());

            if (showNameMode==1){
                numberView.setText(filteredData.get(0).get("itemXuehao").toString());
            }else{
                numberView.setText("(" + filteredData.get(0).get("itemXuehao").toString() + ")");
            }

            settingButton = (TextView) findViewById(R.id.setting_textView270);
            settingButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(ScoreForGroupActivity.this, SettingActivity.class);
                    ScoreForGroupActivity.this.startActivity(intent);
                }
            });

            // Before opening the preview, finds unscored items on the shared sheet at
            // markSheetPos. In modelValue "0" each one is filled with its full score; in "1" they
            // are counted, and the list jumps to the first one.
            previewButton = (TextView) findViewById(R.id.textView_preview148);
            previewButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.d("OK ", String.valueOf(currentLoginInfo));
                    int selectedIndex = -1;
                    int selectedChild = -1;
                    int incompleteCount = 0;
                    boolean hasNodScored = false;
                    if (markSheet != null && ((GlobalSetting) getApplication()).getMarkSheet().mark_sheet_list.size() > 0) {
                        // selectedIndex and selectedChild stop advancing once the first unscored
                        // item is found. For example, if group 0 is complete and group 1's first
                        // child is "-1", they end at 1 and 0.
                        for (int i = 0; i < markSheet.mark_sheet_list.get(markSheetPos).item_list.size(); i++) {
                            if (!hasNodScored) {
                                ++selectedIndex;
                                selectedChild = -1;
                            }
                            for (int j = 0; j < markSheet.mark_sheet_list.get(markSheetPos).item_list.get(i).children_item_list.size(); j++) {
                                MarkSheet.children_item item = markSheet.mark_sheet_list.get(markSheetPos).item_list.get(i).children_item_list.get(j);
                                if (!hasNodScored) {
                                    ++selectedChild;
                                }
                                if ("-1".equals(item.Item_Score)) {
                                    if (modelValue.equals("1")) { // 标注不全满
                                        ++incompleteCount;
                                        hasNodScored = true;
                                    } else { // 标注全满
                                        item.Item_Score = item.MSI_Score;
                                    }
                                }
                            }
                        }
                    }

                    // Without the zero-score flag, the preview is blocked only when items are
                    // unscored and no yes/no item sits on its first level. With the flag, any
                    // unscored item blocks it.
                    if (!zeroScoreFlag) {
                        if (!hasToggleSelected && hasNodScored) {
                            groupListView.setSelectedChild(selectedIndex, selectedChild, true);

                            String str = String.format("还有%d项未打分，请完成打分再预览", incompleteCount);
                            new AlertDialog.Builder(ScoreForGroupActivity.this)
                                    .setTitle("提示")
                                    .setMessage(str)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                            return;
                        }
                    } else if (hasNodScored) {
                        groupListView.setSelectedChild(selectedIndex, selectedChild, true);
                        String str = String.format("还有%d项未打分，请完成打分再预览", incompleteCount);

                        new AlertDialog.Builder(ScoreForGroupActivity.this)
                                .setTitle("提示")
                                .setMessage(str)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                        return;
                    }
                    // The edited local copy becomes the application's sheet, and the preview
                    // receives the score of the shared sheet from computeScore(1).
                    GlobalSetting myApp = (GlobalSetting) getApplication();
                    myApp.setMarkSheet(markSheet);

                    Intent intent = new Intent(ScoreForGroupActivity.this, ScoreViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putFloat("ActualScore", computeScore(1));
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            });

            // 计时开始
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * The Timer threads would otherwise keep ticking and posting messages after the screen is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (speech != null) {
            speech.shutdown();
        }
        if (examTimer != null) { // 取消定时器
            examTimer.cancel();
            examTimer = null;
        }
        if (scoreTimer != null) {
            scoreTimer.cancel();
            scoreTimer = null;
        }

    }

    /**
     * The "position" extra in group mode; zero leaves the group header empty.
     */
    public int groupPosition;
    /**
     * 0 shows the name and "(number)", and search matches names; 1 shows only the number, and
     * search matches numbers.
     */
    public int showNameMode = 0;
    /**
     * Index into filteredData of the student whose items the expandable list shows; the adapter
     * copies it in getGroupCount.
     */
    public int groupIndex = 0;

    /**
     * Shows the items of one student's own sheet: groups are the sheet's top items, and children
     * are their scoring rows. Every getter reads filteredData.get(selectedGroupIndex), so the
     * index must stay within filteredData.
     */
    public class ScoreExpandableAdapter extends BaseExpandableListAdapter {
        public Context context;
        /**
         * Index into filteredData of the student being drawn. It is set by the constructor, then
         * reset from groupIndex whenever getGroupCount runs.
         */
        public int selectedGroupIndex;

        /**
         * Looks up the given U_ID in filteredData; without a match, or with a null ID,
         * selectedGroupIndex stays 0.
         */
        public ScoreExpandableAdapter(Context context, String uID) {
            super();
            this.context = context;
            if (uID != null) {
                for (int i = 0; i < filteredData.size(); i++) {
                    if (filteredData.get(i).get("U_ID").equals(uID)) {
                        selectedGroupIndex = i;
                        return;
                    }
                }
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object result = null;
            if (markSheet != null) {
                MarkSheet.MarkData markSheet2 = (MarkSheet.MarkData) filteredData.get(selectedGroupIndex).get("markSheet");
                if (markSheet2.item_list.get(groupPosition).children_item_list == null) {
                    result = markSheet2.item_list.get(groupPosition);
                } else {
                    result = markSheet2.item_list.get(groupPosition).children_item_list.get(childPosition);
                }
            }
            return result;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final SharedPreferences sharedPref1 = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
            final DecimalFormat df = new DecimalFormat("0.00");
            ChildViewHolder vh2 = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.score_child_list_item2689, null);
                vh2 = new ChildViewHolder();
                vh2.titleView = (TextView) convertView.findViewById(R.id.title_textView209);
                // The "sampleFontSize" preference, in dp, overrides the layout's title size.
                if (sharedPref1.contains("sampleFontSize")) {
                    int sampleSize = Integer.parseInt(sharedPref1.getString("sampleFontSize", null));
                    vh2.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sampleSize);
                }
                vh2.scoreView = (TextView) convertView.findViewById(R.id.score_textView6976);
                // The score label is scaled from its inflated pixel size by the screen and font
                // factors. The extra factor is 0.75 on large screens and 0.95 on others.
                float textSize = vh2.scoreView.getTextSize();
                if (AppUtils.isLargeScreen(ScoreForGroupActivity.this)) {
                    vh2.scoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize * ViewUtils.screenScale * ViewUtils.fontScale * 0.75));
                } else {
                    vh2.scoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize * ViewUtils.screenScale * ViewUtils.fontScale * 0.95));
                }
                vh2.segmentView = (SegmentSeekBarView) convertView.findViewById(R.id.segmentSeekBarView2689);
                convertView.setTag(vh2);
            } else {
                vh2 = (ChildViewHolder) convertView.getTag();
            }
            try {
                if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
                    MarkSheet.MarkData markSheet2 = (MarkSheet.MarkData) filteredData.get(selectedGroupIndex).get("markSheet");
                    if (groupPosition < markSheet2.item_list.size()) {
                        Log.i("sss", selectedGroupIndex + "");

                        MarkSheet.children_item item = markSheet2.item_list.get(groupPosition).children_item_list.get(childPosition);
                        vh2.titleView.setText(URLDecoder.decode(item.MSI_Item, "UTF-8"));
                        // The label shows the item's maximum score, not what has been given.
                        vh2.scoreView.setText(item.MSI_Score);

                        // The positions travel with the widget, so its callback can report which
                        // item was touched.
                        vh2.segmentView.setGroupId(groupPosition);
                        vh2.segmentView.setChildId(childPosition);
                        vh2.segmentView.setScore(zeroScoreFlag);
                        vh2.segmentView.setOnSegmentViewClickListener(new SegmentSeekBarView.OnSegmentClickListener() {
                            @Override
                            public void onSegmentClick(int groupPosition, int childPosition, final View view, HashMap<String, Object> map) {
                                // The sheet is fetched again when the callback fires, not when the
                                // row was bound, so a recycled row updates the student shown now.
                                MarkSheet.MarkData markSheet2 = (MarkSheet.MarkData) filteredData.get(selectedGroupIndex).get("markSheet");
                                MarkSheet.children_item item = markSheet2.item_list.get(groupPosition).children_item_list.get(childPosition);
                                String totalScore = (String) map.get("totalScore");
                                if (map.containsKey("rating")) {
                                    item.rating = (String) map.get("rating");
                                }
                                if (map.containsKey("detailContent")) {
                                    item.detail = (String) map.get("detailContent");
                                }
                                if (map.containsKey("yesorno")) {
                                    item.yesorno = (String) map.get("yesorno");
                                }
                                // An empty total puts the item back to "-1", which the score
                                // methods treat as unscored.
                                if (totalScore.equals("")) {
                                    item.Item_Score = "-1";
                                } else {
                                    item.Item_Score = totalScore;
                                }

                                // Every change redraws the total of the current student, clamped
                                // at 0.
                                totalScoreView.setText(df.format(computeScoreForGroup(1,selectedGroupIndex)));
                                Log.i("lll", "onItemClick10");
                            }
                        });

                        // Slider items get their step, their maximum and their given score before
                        // the bar's range is set below.
                        if (item.Score_Type.equals("0")) { //滚动条
                            vh2.segmentView.setFlag(0);
                            vh2.segmentView.buildContent();
                            vh2.segmentView.setProgressStep(progressStep);
                            vh2.segmentView.setMaxScore(item.MSI_Score);
                            vh2.segmentView.setMSI_RealScore(item.Item_Score);

                            SeekBar seekBar = vh2.segmentView.getSb();

                            // 使用 BigDecimal 进行精确除法和取整操作，计算最大进度值
                            BigDecimal progressStepDecimal = BigDecimal.valueOf(Double.parseDouble(progressStep));
                            BigDecimal maxScoreDecimal = BigDecimal.valueOf(Double.parseDouble(item.MSI_Score));
                            BigDecimal[] bigDecimals = maxScoreDecimal.divideAndRemainder(progressStepDecimal);
                            System.out.println(bigDecimals[1]);
                            if (bigDecimals[1].doubleValue() == 0.0) {
                                seekBar.setMax(maxScoreDecimal.divide(new BigDecimal(progressStep), 2, BigDecimal.ROUND_HALF_UP).intValue());
                            } else {
                                seekBar.setMax(maxScoreDecimal.divide(new BigDecimal(progressStep), 2, BigDecimal.ROUND_HALF_UP).intValue() + 1);
                            }

                            TextView scoreTextView = vh2.segmentView.getTextValue();
                            // 设置初始进度
                            if (item.Item_Score.equals("-1")) {
                                if (modelValue.equals("1")) {
                                    scoreTextView.setText("");
                                    seekBar.setProgress(0);
                                } else {
                                    seekBar.setProgress(seekBar.getMax());
                                    item.Item_Score = String.valueOf(item.MSI_Score);
                                    scoreTextView.setText(item.Item_Score);
                                }
                                Log.i("lll", df.format(computeScoreForGroup(1, selectedGroupIndex)) + "--11");
                                totalScoreView.setText(df.format(computeScoreForGroup(1,selectedGroupIndex)));
                            } else {
                                // 将当前分数转换为进度
                                int progress = (int) (Float.parseFloat(item.Item_Score) % Float.parseFloat(progressStep) == 0 ? Float.parseFloat(item.Item_Score) / Float.parseFloat(progressStep) : Float.parseFloat(item.Item_Score) / Float.parseFloat(progressStep) + 1);
                                seekBar.setProgress(progress);
                                scoreTextView.setText(item.Item_Score);
                            }
                        } else if (item.Score_Type.equals("1")) {//评星
                            vh2.segmentView.setFlag(1);
                            vh2.segmentView.setChildrenItem(item);
                            vh2.segmentView.buildContent();
                            TextView scoreTextView = vh2.segmentView.getTextValue();
                            vh2.segmentView.getRateBar();

                            if (item.rating.equals("-1")) {
                                if (modelValue.equals("0")) {
                                    item.Item_Score = String.valueOf(item.MSI_Score);
                                }

                                Log.i("lll", "onItemClick12");
                                totalScoreView.setText(df.format(computeScoreForGroup(1,selectedGroupIndex)));

                                scoreTextView.setText(item.Item_Score);
                            } else {
                                scoreTextView.setText(item.Item_Score);
                            }

                        } else if (item.Score_Type.equals("2")) {
                            vh2.segmentView.setFlag(2);
                            vh2.segmentView.setChildrenItem(item);
                            vh2.segmentView.buildContent();

                            TextView scoreTextView = vh2.segmentView.getTextValue();
                            if(!item.Item_Score.equals("-1")){
                                scoreTextView.setText(item.Item_Score);
                            }

                            ToggleButton toggleButton = vh2.segmentView.getYesOrNo();

                            if (item.yesorno.equals("-1")) {
                                if (modelValue.equals("0")) {
                                    item.Item_Score = String.valueOf(item.MSI_Score);
                                    toggleButton.setChecked(true);
                                }

                                Log.i("lll", "onItemClick13");
                                totalScoreView.setText(df.format(computeScoreForGroup(1,selectedGroupIndex)));
                            } else {
                                if (item.yesorno.equals("0")) {
                                    toggleButton.setChecked(false);
                                } else {
                                    toggleButton.setChecked(true);
                                }
                            }

                            // Shows the detail text stored from the widget's earlier
                            // "detailContent".
                            TextView detailTextView = vh2.segmentView.getDetailValue();
                            detailTextView.setText(item.detail);
                        }
                    }


                }
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int result = 0;
            Log.d("getChildrenCount ", String.valueOf(markSheet));
            if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
                MarkSheet.MarkData markSheet2 = (MarkSheet.MarkData) filteredData.get(selectedGroupIndex).get("markSheet");
                if (markSheet2.item_list.get(groupPosition).children_item_list == null) {
                    DecimalFormat df = new DecimalFormat("0.00");
                    // For such a group the total shows the shared sheet's MS_Sum.
                    String score3 = df.format(new BigDecimal(markSheet.mark_sheet_list.get(markSheetPos).MS_Sum));
                    Log.i("lll", "onItemClick8");
                    totalScoreView.setText(score3);
                    List<MarkSheet.children_item> children_item_list = new ArrayList<MarkSheet.children_item>();
                    MarkSheet.Items items = markSheet2.item_list.get(groupPosition);
                    MarkSheet.children_item children_item = new MarkSheet.children_item();
                    children_item.MSI_ID = items.MSI_ID;
                    children_item.MSI_Item = items.MSI_Item;
                    children_item.MSI_Score = items.MSI_Score;
                    // The synthesized child starts at "-1", so the score methods fill it or skip
                    // it like any unscored item.
                    children_item.Item_Score = "-1";

                    try {
                        children_item_list.add(children_item);
                        markSheet2.item_list.get(groupPosition).children_item_list = children_item_list;             // 拿到每组的子项

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // From now on the group has a children list, so later calls take the other
                    // branch.
                    result = 1;

                } else {
                    DecimalFormat df = new DecimalFormat("0.00");
                    String score3 = df.format(new BigDecimal(markSheet2.MS_Sum));
                    Log.i("lll", score3 + "分--9");
                    DecimalFormat df1 = new DecimalFormat("0.00");
                    // Each count refreshes the total from the current student's items; for
                    // example, scores 8 and 6.5 show "14.50".
                    totalScoreView.setText(df1.format(computeScoreForGroup(1,selectedGroupIndex)));
                    result = markSheet2.item_list.get(groupPosition).children_item_list.size();
                }
            }

            return result;
        }

        @Override
        public Object getGroup(int groupPosition) {
            Object result = null;
            Log.d("getGroup ", String.valueOf(markSheet));
            if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
                MarkSheet.MarkData markSheet2 = (MarkSheet.MarkData) filteredData.get(selectedGroupIndex).get("markSheet");
                result = markSheet2.item_list.get(groupPosition);
            }
            return result;
        }

        @Override
        public int getGroupCount() {
            selectedGroupIndex = groupIndex;
            int result = 0;
            if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
                MarkSheet.MarkData markSheet2 = (MarkSheet.MarkData) filteredData.get(selectedGroupIndex).get("markSheet");
                result = markSheet2.item_list.size();
            }
            return result;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder vh = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.score_group_list_item2689, null);
                vh = new GroupViewHolder();
                vh.layout = (LinearLayout) convertView.findViewById(R.id.score_group_layout);
                if (vh.layout != null) {
                    ViewUtils.adaptLayout(vh.layout, true);
                }
                vh.titleView = (TextView) convertView.findViewById(R.id.title_textView78);
                vh.titleView.setTextColor(getResources().getColor(R.color.titleTextColor));
                convertView.setTag(vh);
            } else {
                vh = (GroupViewHolder) convertView.getTag();
            }


            try {
                if (markSheet != null) {
                    MarkSheet.MarkData markSheetData = (MarkSheet.MarkData) filteredData.get(selectedGroupIndex).get("markSheet");
                    if (markSheetData.item_list.size() > groupPosition) { // 切换时滑动可能越界
                        Log.i(LogTags.TAG, "getGroupView: " + markSheet.mark_sheet_list.size());
                        Log.i(LogTags.TAG, "getGroupView1: " + markSheetData.item_list.get(groupPosition).MSI_Item);
                        vh.titleView.setText(URLDecoder.decode(markSheetData.item_list.get(groupPosition).MSI_Item, "UTF-8"));

                    }
                }

            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    public String timePlan;

    /**
     * 返回键：确认后将本组学生状态重置为未考并关闭当前页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The confirm dialog resets filteredData's students to 未考 (not examined) in rowList before
        // closing, the same as the back layout.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ScoreForGroupActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage("请确认是否返回主界面，如果确定则当前评分记录会丢失。");
            builder.setTitle("确认返回主界面");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    for (int i = 0; i < filteredData.size(); i++) {
                        for (HashMap<String, Object> map : myApp.rowList) {
                            if (filteredData.get(i).get("U_ID").equals(map.get("U_ID"))) {
                                map.put("itemZhuangtai", "未考");
                            }
                        }
                    }
                    finish();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            // Returning true consumes the key, so the default back handling, which would close the
            // screen without asking, does not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * The most recent upload dialog; each dialog is also closed by its own callback.
     */
    public AnimatedMessageDialog loadingDialog;
    /**
     * Tells the server that these students have finished. E_Type "2" uses the single-response
     * endpoint, and "3" or "4" the multi-response one. The reply decides the status update, the
     * broadcast and the next screen.
     */
    public final void finishStudent(final String gStudentId) {
        // One decimal place; for example 87.46 gives "87.5".
        final DecimalFormat df = new DecimalFormat("0.0");

        Log.i("state123", gStudentId);
        SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String ipconfig = settings.getString("ipconfig", null);
        String url = settings.getString("ipPrefix", "http://");

        if (myApp.getLoginInfo().E_Type.equals("2")) {
            url = url + ipconfig + "/AppDataInterface/HandScore.aspx/SingleResponseStudentFinish";
        } else if (myApp.getLoginInfo().E_Type.equals("3") || myApp.getLoginInfo().E_Type.equals("4")) {
            url = url + ipconfig + "/AppDataInterface/HandScore.aspx/MultiResponseStudentFinish";
        }
        new TypeToken<SocketSendModel>() {
        }.getType();

        // A 5-second timeout; the error path offers a retry that calls this method again with the
        // same ID string.
        Ion.with(getApplicationContext()).load(url)
                .setTimeout(5 * 1000)
                .setMultipartParameter("E_ID", myApp.getLoginInfo().E_ID)
                .setMultipartParameter("ES_ID", myApp.getLoginInfo().ES_ID)
                .setMultipartParameter("Student_ID", gStudentId)
                .setMultipartParameter("token", myApp.getLoginInfo().token)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, final JsonObject resultObject) {
                        Toast.makeText(myApp, resultObject + "", Toast.LENGTH_LONG).show();
                        if (e != null) {
                            // A reply with an exception asks the user before the same request is
                            // sent again.
                            new AlertDialog.Builder(ScoreForGroupActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                                    .setTitle("提示").setMessage("上报考生完成失败，请检查网络")
                                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finishStudent(gStudentId);
                                        }
                                    }).show();
                            return;
                        }
                        Log.i("state123", resultObject + "");
                        // getAsString throws if "result" is missing; nothing in this callback
                        // catches it.
                        String result_json = resultObject.get("result").getAsString();

                        // Success with every score in (IsScoreAll "1"): broadcast the plain ID
                        // string, mark the token's row 已考 (examined) with its score, and move on.
                        if (result_json != null && result_json.equals("1") && resultObject.get("IsScoreAll").getAsString().equals("1")) {
                            //发送学生完成广播
                            Intent intent = new Intent();
                            intent.setAction("com.upload.BroadcastReceiver");
                            intent.putExtra("sendContent", gStudentId);
                            sendBroadcast(intent);

                            GlobalSetting myApp = (GlobalSetting) getApplication();
                            for (HashMap<String, Object> map : myApp.rowList) {
                                String uId = (String) map.get("U_ID");
                                String name = (String) map.get("itemName");
                                Log.i("zzz111", "myApp.gStudentId:" + myApp.token + "-----sUid" + uId);
                                if (uId.equals(myApp.token)) {
                                    map.put("itemZhuangtai", "已考");
                                    String score = df.format(computeScore(1));
                                    map.put("itemFenshu", score);
                                    map.put("itemFenshu", score);
                                    Log.i("zzz123", "sUid " + uId + "--itemZhuangtai" + map.get("itemZhuangtai") + "--name" + name);
                                    break;
                                }
                            }
                            //分数显示
                            for (HashMap<String, Object> map : myApp.rowList) {
                                if (map.get("U_ID").equals(myApp.token)) {
                                    map.put("itemFenshu", df.format(computeScore(1)));
                                    break;
                                }
                            }
                            // Outside E_Type "3" and "4", the row is also given SE_Status "3", and
                            // the next screen opens at once. For "3" and "4", the server's msg is
                            // shown first in a dialog that cannot be cancelled.
                            if (!myApp.getLoginInfo().E_Type.equals("3") && !myApp.getLoginInfo().E_Type.equals("4")) {
                                for (HashMap<String, Object> map : myApp.rowList) {
                                    if (map.get("U_ID").equals(myApp.token)) {
                                        map.put("itemFenshu", df.format(computeScore(1)));
                                        map.put("SE_Status", "3");
                                        break;
                                    }
                                }

                                Intent intent3 = new Intent();
                                SharedPreferences setting3 = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                                Log.i("ContentValues", "addScoreInfo: " + setting3.getString("putExtra", null));
                                // "putExtra" picks the next screen: "0" and "2" open
                                // ResponseActivity, and "1" opens MainActivity.
                                if (setting3.getString("putExtra", null) != null && setting3.getString("putExtra", null).equals("0")) {
                                    intent3.setClass(ScoreForGroupActivity.this, ResponseActivity.class);
                                } else if (setting3.getString("putExtra", null) != null && setting3.getString("putExtra", null).equals("1")) {
                                    intent3.setClass(ScoreForGroupActivity.this, MainActivity.class);
                                } else if (setting3.getString("putExtra", null) != null && setting3.getString("putExtra", null).equals("2")) {
                                    intent3.setClass(ScoreForGroupActivity.this, ResponseActivity.class);
                                }
                                startActivity(intent3);
                                finish();
                                return;
                            }
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(ScoreForGroupActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                            builder1.setTitle("提示").setMessage(resultObject.get("msg").getAsString())
                                    .setCancelable(false);
                            builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    SharedPreferences setting = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                                    Log.i("ContentValues", "addScoreInfo: " + setting.getString("putExtra", null));
                                    if (setting.getString("putExtra", null) != null && setting.getString("putExtra", null).equals("0")) {
                                        intent.setClass(ScoreForGroupActivity.this, ResponseActivity.class);
                                    } else if (setting.getString("putExtra", null) != null && setting.getString("putExtra", null).equals("1")) {
                                        intent.setClass(ScoreForGroupActivity.this, MainActivity.class);
                                    } else if (setting.getString("putExtra", null) != null && setting.getString("putExtra", null).equals("2")) {
                                        intent.setClass(ScoreForGroupActivity.this, ResponseActivity.class);
                                    }
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            builder1.show();
                            return;
                        }
                        // "3" with every score in means the server already closed this student;
                        // after the dialog, "0" leads to ScanScoreActivity instead.
                        if (result_json != null && result_json.equals("3") && resultObject.get("IsScoreAll").getAsString().equals("1")) {
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(ScoreForGroupActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                            builder1.setTitle("提示").setMessage("当前考生考试结束").setCancelable(false);
                            builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    SharedPreferences setting = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                                    Log.i("ContentValues", "addScoreInfo: " + setting.getString("putExtra", null));
                                    if (setting.getString("putExtra", null) != null && setting.getString("putExtra", null).equals("0")) {
                                        intent.setClass(ScoreForGroupActivity.this, ScanScoreActivity.class);
                                    } else if (setting.getString("putExtra", null) != null && setting.getString("putExtra", null).equals("1")) {
                                        intent.setClass(ScoreForGroupActivity.this, MainActivity.class);
                                    } else if (setting.getString("putExtra", null) != null && setting.getString("putExtra", null).equals("2")) {
                                        intent.setClass(ScoreForGroupActivity.this, ResponseActivity.class);
                                    }
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            builder1.show();

                        } else if (result_json != null && result_json.equals("-99")) {
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(ScoreForGroupActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                            builder1.setMessage("用户登录已过期，请重新登录");
                            builder1.setCancelable(false);
                            builder1.setTitle("错误");
                            builder1.setPositiveButton("确认",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Intent intent = new Intent(ScoreForGroupActivity.this,
                                                    LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                            builder1.create().show();
                        } else {
                            Intent intent = new Intent();
                            SharedPreferences setting = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                            Log.i("ContentValues", "addScoreInfo: " + setting.getString("putExtra", null));
                            if (setting.getString("putExtra", null) != null && setting.getString("putExtra", null).equals("0")) {
                                intent.setClass(ScoreForGroupActivity.this, ScanScoreActivity.class);
                            } else if (setting.getString("putExtra", null) != null && setting.getString("putExtra", null).equals("1")) {
                                intent.setClass(ScoreForGroupActivity.this, MainActivity.class);
                            } else if (setting.getString("putExtra", null) != null && setting.getString("putExtra", null).equals("2")) {
                                intent.setClass(ScoreForGroupActivity.this, ResponseActivity.class);
                            }

                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    /**
     * A notice whose only button closes this screen; message 10 uses it to end a demonstration
     * run.
     */
    public final void showMessage(String message) {
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示").setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    // mode 为 0 时返回评分表总分，否则返回实得分
    public final float computeScore(int mode) {
        // Sums the shared sheet at markSheetPos, not any student's copy. An unscored item adds
        // nothing in this pass; in modelValue "0" it is given its full MSI_Score, so later calls
        // count it.
        float actualScore = 0;
        float allScore = 0;

        // Cleared first, so it is true only if some yes/no item of this sheet sits on its first
        // detail level.
        hasToggleSelected = false;
        if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
            for (int i = 0; i < markSheet.mark_sheet_list.get(markSheetPos).item_list.size(); i++) {
                for (int j = 0; j < markSheet.mark_sheet_list.get(markSheetPos).item_list.get(i).children_item_list.size(); j++) {
                    MarkSheet.children_item item = markSheet.mark_sheet_list.get(markSheetPos).item_list.get(i).children_item_list.get(j);
                    allScore += Float.parseFloat(item.MSI_Score);

                    if (item.Item_Score.equals("-1")) { // 未打分
                        if (modelValue.equals("0")) {
                            item.Item_Score = String.valueOf(item.MSI_Score);
                        }
                    } else {
                        // A type "2" item scored at the MSIRD_Score of its first detail level sets
                        // the flag. Without zeroScoreFlag this turns the actual score into 0.
                        if (item.Score_Type.equals("2") && item.Item_Score.equals(item.item_detail_list.get(0).MSIRD_Score)) {
                            hasToggleSelected = true;
                        }
                        actualScore += Float.parseFloat(item.Item_Score);
                    }
                }
            }
        }

        // For example, items scored 8 and 6 return 14 for mode 1 and the MSI_Score sum for mode 0.
        // If a yes/no item sits on its first level and zeroScoreFlag is false, mode 1 returns 0.
        return mode != 0 ? (zeroScoreFlag || !hasToggleSelected ? actualScore : 0) : allScore;
    }

    // 计算 filteredData 中指定学生的分数，mode 为 0 时返回总分，否则返回实得分（负分按0计）
    public final Double computeScoreForGroup(int mode, int positon) {
        return computeScoreForGroup(mode, filteredData, positon);
    }

    // The same for the student at positon in rows, e.g. dataList, which a search does not narrow.
    private Double computeScoreForGroup(int mode, List<HashMap<String, Object>> rows, int positon) {
        Double actualScore = 0.0;
        Double allScore = 0.0;

        hasToggleSelected = false;
        if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
            // Reads the row's own sheet, so rows never given a "markSheet" entry cannot be summed
            // here.
            MarkSheet.MarkData markSheetpos = (MarkSheet.MarkData) rows.get(positon).get("markSheet");
            for (int i = 0; i < markSheetpos.item_list.size(); i++) {
                for (int j = 0; j < markSheetpos.item_list.get(i).children_item_list.size(); j++) {
                    MarkSheet.children_item item = markSheetpos.item_list.get(i).children_item_list.get(j);
                    allScore += Double.valueOf(item.MSI_Score);

                    if (item.Item_Score.equals("-1")) { // 未打分
                        if (modelValue.equals("0")) {
                            item.Item_Score = String.valueOf(item.MSI_Score);
                        }
                    } else {
                        if (item.Score_Type.equals("2") && item.Item_Score.equals(item.item_detail_list.get(0).MSIRD_Score)) {
                            hasToggleSelected = true;
                        }
                        actualScore += Double.valueOf(item.Item_Score);
                    }
                }
            }
        }


        // Same selection as computeScore, plus a floor at 0; for example, deductions totalling
        // -2.5 return 0.
        return mode != 0 ? (zeroScoreFlag || !hasToggleSelected ? (actualScore<0  ? 0 : actualScore) : 0) : allScore;
    }


    /**
     * Scales any bitmap to exactly 568 by 300 pixels, stretching it if the aspect differs. For
     * example, a 1136 by 600 bitmap gets factors 0.5 and 0.5.
     */
    public final Bitmap resizeBitmap(Bitmap origin) {

        int width = origin.getWidth();
        int height = origin.getHeight();

        Matrix matrix = new Matrix();
        float scaleWidht = ((float) 568 / width);
        float scaleHeight = ((float) 300 / height);
        matrix.postScale(scaleWidht, scaleHeight);

        // The filter flag smooths the scaled pixels.
        Bitmap newBitmap = Bitmap.createBitmap(origin, 0, 0, width, height,
                matrix, true);

        Log.i("resizedBitmap.width", "" + newBitmap.getWidth());
        Log.i("resizedBitmap.height", "" + newBitmap.getHeight());
        return newBitmap;
    }

    public final String saveSignatureToFile() {

        String fileName = null;
        ByteArrayOutputStream baos = null;
        try {
            String cacheDir = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
            // The name is the current time in milliseconds plus ".png", inside the app's private
            // files directory.
            fileName = cacheDir + System.currentTimeMillis() + ".png";
            baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] photoBytes = baos.toByteArray();
            if (photoBytes != null) {
                FileOutputStream fileOutputStream = new FileOutputStream(new File(fileName));
                try {
                    fileOutputStream.write(photoBytes);
                } finally {
                    // Closed in finally, so the file handle is released even when write throws.
                    fileOutputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The path is set before writing, so it is returned even when compress or write throws an
        // IOException; it is null only if building the path itself fails.
        return fileName;
    }

    /**
     * Formats a duration as HH:mm:ss. The GMT+0 zone makes the milliseconds count from midnight
     * with no offset; for example 90000 gives "00:01:30". Values of 24 hours or more wrap around.
     */
    public final String formatTime(long milli) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        String time_1 = format.format(new Date(milli));
        return time_1;
    }

    /**
     * Each 200 ms tick flips between message 1, which shows the exam time, and message 3, which
     * blanks it.
     */
    public final void toggleExamBlink() {
        tickCount++;
        if (tickCount % 2 == 0) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 1;
            msg.sendToTarget();
        } else {
            Message msg = uiHandler.obtainMessage();
            msg.what = 3;
            msg.sendToTarget();
        }
    }

    /**
     * The same flip for the scoring phase, using message 2.
     */
    public final void toggleScoreBlink() {
        tickCount++;
        if (tickCount % 2 == 0) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 2;
            msg.sendToTarget();
        } else {
            Message msg = uiHandler.obtainMessage();
            msg.what = 3;
            msg.sendToTarget();
        }
    }

    /**
     * Starts the bundle-driven countdown. Before and Out only set the status text; In shows the
     * time left and starts the one-second onExamTick timer, except under timePlan "2", which shows
     * 考试进行中 (in progress) with no countdown.
     */
    public final void initCountdown() {
        if (timeBundle != null) {
            examRemainMillis = timeBundle.getLong("examElapseTime");
            scoreRemainMillis = timeBundle.getLong("scoreElapseTime");
            // The stored int is used as an index into RangePosition.values(), so it must be a
            // valid position; any other value throws ArrayIndexOutOfBoundsException.
            timeState = RangePosition.values()[timeBundle.getInt("studentTimeState")];
            switch (timeState) {
                case Before:
                    if (timePlan != null && timePlan.equals("2")) {
                        statusView.setText("考试进行中");
                        countdownView.setVisibility(View.GONE);
                    } else {
                        statusView.setText("考试时间未到");
                        countdownView.setVisibility(View.GONE);
                    }
                    break;
                case In:
                    if (timePlan != null && timePlan.equals("2")) {
                        statusView.setText("考试进行中");
                        countdownView.setVisibility(View.GONE);
                    } else {
                        //实时时间显示
                        countdownView.setVisibility(View.VISIBLE);
                        if (examRemainMillis > 0) {
                            statusView.setText("倒计时：");
                            countdownView.setText(formatTime(examRemainMillis));
                        } else {
                            statusView.setText("倒计时：");
                            countdownView.setText(formatTime(scoreRemainMillis));
                        }
                        // && binds tighter than ||, so the text turns red when the exam phase is
                        // in its last minute, or when the scoring time is under a minute.
                        if (examRemainMillis > 0 && examRemainMillis < 60000 || scoreRemainMillis < 60000) {
                            countdownView.setTextColor(Color.RED);
                        }
                        // The first run is immediate, so the first tick subtracts a second right
                        // away.
                        examTimer = new Timer();
                        examTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                onExamTick();
                            }
                        }, 0, 1000);
                    }
                    break;
                case Out:
                    if (timePlan != null && timePlan.equals("2")) {
                        statusView.setText("考试进行中");
                        countdownView.setVisibility(View.GONE);
                    } else {
                        statusView.setText("考试时间已过");
                        countdownView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs a single countdown of the given number of minutes for timePlan "2", using onScoreTick.
     * Like initCountdown, it does nothing without the time bundle.
     */
    public final void startMinuteCountdown(String s) {//s:分钟数
        if (timeBundle != null) {
            // For example, "30" gives 1800000 and "1.5" gives 90000.
            examRemainMillis = (long) (Double.parseDouble(s) * 60 * 1000);
            countdownView.setVisibility(View.VISIBLE);
            if (examRemainMillis > 0) {
                statusView.setText("倒计时：");
                countdownView.setText(formatTime(examRemainMillis));
            }
            if (examRemainMillis > 0 && examRemainMillis < 60000) {
                countdownView.setTextColor(Color.RED);
            }
            // Kept in examTimer, so onDestroy and the end of onScoreTick can cancel it.
            examTimer = new Timer();
            examTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onScoreTick();
                }
            }, 0, 1000);
        }
    }
    /**
     * Runs once a second on the Timer thread. It counts the exam phase down first, then the
     * scoring phase. It starts blinking in the last minute of each, speaks the configured prompts,
     * and posts every view change to uiHandler.
     */
    public final void onExamTick() {
        if (examRemainMillis > 0) {
            examRemainMillis -= 1000;
            if (examRemainMillis > 0) {
                // Under one minute the blink timer takes over the display; before that each tick
                // posts message 1. For example, 61000 drops to 60000 and posts 1, and the next
                // tick at 59000 starts blinking.
                if (examRemainMillis < 60000) {
                    if (!blinking) {
                        blinking = true;
                        scoreTimer = new Timer();
                        scoreTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                toggleExamBlink();
                            }
                        }, 0, 200);
                        Message msg = uiHandler.obtainMessage();
                        msg.what = 4;
                        msg.obj = Color.RED;
                        msg.sendToTarget();
                    }
                } else {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 1;
                    msg.sendToTarget();
                }

                // Compared exactly, so a prompt fires only when the starting time minus the
                // threshold is a multiple of 1000; for example 360000 reaches 300000 after 60
                // ticks.
                if (examRemainMillis == speakThreshold3) {
                    String s;
                    SharedPreferences aSetting = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    // A stored prompt text replaces the default resource string, unless it is
                    // empty.
                    if (aSetting.contains("speakSting3")) {
                        s = aSetting.getString("speakSting3", null);
                        if (TextUtils.isEmpty(s)) {
                            s = getResources().getString(R.string.lack15mins);

                        }
                    } else {
                        s = getResources().getString(R.string.lack15mins);
                    }
                    if (speakSwitch3) {
                        Message msg = uiHandler.obtainMessage();
                        Log.i(LogTags.TAG, "timedown: 1");
                        msg.what = 6;
                        msg.obj = s;
                        msg.sendToTarget();
                    }
                }

                if (examRemainMillis == speakThreshold4) {
                    String s;
                    SharedPreferences aSetting = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    if (aSetting.contains("speakSting4")) {
                        s = aSetting.getString("speakSting4", null);
                        if (TextUtils.isEmpty(s)) {
                            s = getResources().getString(R.string.lack5mins);

                        }
                    } else {
                        s = getResources().getString(R.string.lack5mins);
                    }
                    if (speakSwitch4) {
                        Message msg = uiHandler.obtainMessage();
                        Log.i(LogTags.TAG, "timedown: 1");
                        msg.what = 6;
                        msg.obj = s;
                        msg.sendToTarget();
                    }
                }
            } else {

                // Cleared when the exam phase ends, so the scoring phase can start a blink timer
                // of its own.
                blinking = false;

                Message msg = uiHandler.obtainMessage();
                msg.what = 2;
                msg.obj = "评分剩余时间：";
                msg.sendToTarget();

                // The scoring countdown starts red if less than a minute is left; otherwise it
                // goes back to a color from resources.
                if (scoreRemainMillis < 60000) {
                    Message msg2 = uiHandler.obtainMessage();
                    msg2.what = 4;
                    msg2.obj = Color.RED;
                    msg2.sendToTarget();
                } else {
                    Message msg2 = uiHandler.obtainMessage();
                    msg2.what = 4;
                    msg2.obj = getResources().getColor(2131034263);
                    msg2.sendToTarget();
                }
                // The exam phase's blink timer stops here, leaving the display to message 2.
                if (scoreTimer != null) {
                    scoreTimer.cancel();
                    scoreTimer = null;
                }

                String s;
                SharedPreferences aSetting = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                if (aSetting.contains("studentHint")) {
                    s = aSetting.getString("studentHint", null);
                    if (TextUtils.isEmpty(s)) {
                        s = getResources().getString(R.string.pleaseFinishSeoring);

                    }
                } else {
                    s = getResources().getString(R.string.pleaseFinishSeoring);
                }

                if (speakSwitch1) {
                    Message msg3 = uiHandler.obtainMessage();
                    msg3.what = 6;
                    msg3.obj = s;
                    msg3.sendToTarget();
                }
            }
        } else {
            scoreRemainMillis -= 1000;
            if (scoreRemainMillis > 0) {
                if (scoreRemainMillis < 60000) {
                    if (!blinking) {
                        blinking = true;
                        scoreTimer = new Timer();
                        scoreTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                toggleScoreBlink();
                            }
                        }, 0, 200);

                        Message msg2 = uiHandler.obtainMessage();
                        msg2.what = 4;
                        msg2.obj = Color.RED;
                        msg2.sendToTarget();
                    }
                } else {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 2;
                    msg.sendToTarget();
                }
            } else {
                if (examTimer != null) {
                    examTimer.cancel();
                    examTimer = null;
                }
                timeState = RangePosition.Out;
                Message msg = uiHandler.obtainMessage();
                msg.what = 5;
                msg.sendToTarget();

                if (scoreTimer != null) {
                    scoreTimer.cancel();
                    scoreTimer = null;
                }
                String s;
                SharedPreferences aSetting = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                if (aSetting.contains("teacherHint")) {
                    s = aSetting.getString("teacherHint", null);
                    if (TextUtils.isEmpty(s)) {
                        s = getResources().getString(R.string.pleaseQuitExamSite);

                    }
                } else {
                    s = getResources().getString(R.string.pleaseQuitExamSite);
                }

                if (speakSwitch2) {
                    Message msg3 = uiHandler.obtainMessage();
                    msg3.what = 6;
                    msg3.obj = s;
                    msg3.sendToTarget();
                }

            }
        }
    }

    /**
     * The exam-phase moments, in milliseconds, at which prompts 3 and 4 are spoken; they are read
     * from speakTime3 and speakTime4 in group mode.
     */
    public long speakThreshold3;
    public long speakThreshold4;

    /**
     * The per-exam minute countdown: it counts examRemainMillis down once a second, blinks during
     * the last minute, and on reaching exactly 0 posts message 9 and stops both timers.
     */
    public final void onScoreTick() {
        examRemainMillis -= 1000;
        Log.i(LogTags.TAG, "timedownNo: " + examRemainMillis + (examRemainMillis == 0));
        if (examRemainMillis > 0) {
            if (examRemainMillis < 60000) {
                if (!blinking) {
                    blinking = true;
                    scoreTimer = new Timer();
                    scoreTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            toggleExamBlink();
                        }
                    }, 0, 200);

                    Message msg2 = uiHandler.obtainMessage();
                    msg2.what = 4;
                    msg2.obj = Color.RED;
                    msg2.sendToTarget();
                }
            } else {
                Message msg = uiHandler.obtainMessage();
                msg.what = 1;
                msg.sendToTarget();
            }
        } else if (examRemainMillis == 0) {
            String s;
            SharedPreferences aSetting = getSharedPreferences("user_info", Context.MODE_PRIVATE);
            if (aSetting.contains("studentHint")) {
                s = aSetting.getString("studentHint", null);
                if (TextUtils.isEmpty(s)) {
                    s = getResources().getString(R.string.pleaseFinishSeoring);
                }
            } else {
                s = getResources().getString(R.string.pleaseFinishSeoring);
            }

            Message msg3 = uiHandler.obtainMessage();
            msg3.what = 9;
            msg3.obj = s;
            msg3.sendToTarget();

            blinking = false;
            if (scoreTimer != null) {
                scoreTimer.cancel();
                scoreTimer = null;
            }
            if (examTimer != null) {
                examTimer.cancel();
                examTimer = null;
            }

        }
    }

    /**
     * Counts upload replies, reset by uploadScores, and compared with the number of IDs in
     * myApp.token.
     */
    public int uploadedCount;
    /**
     * Prompts 1 and 2 are on by default, and 3 and 4 off; group mode reads all four from
     * preferences in onCreate.
     */
    public Boolean speakSwitch1 = true, speakSwitch2 = true, speakSwitch3 = false, speakSwitch4 = false;

    /**
     * 反馈缺考
     *
     * @param studentID
     */
    public final void reportMissingStudent(String studentID) {

        // Without a configured server address, the absence is not reported.
        SharedPreferences setting = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String ipconfig;
        if (setting.contains("ipconfig")) {
            ipconfig = setting.getString("ipconfig", null);

        } else {
            return;
        }

        GlobalSetting globalSetting = (GlobalSetting) getApplication();
        LoginInfoType loginInfo = globalSetting.getLoginInfo();

        String ipPrefix = setting.getString("ipPrefix", "http://");
        String url = ipPrefix + ipconfig + "/AppDataInterface/HandScore.aspx/AddScoreInfoWithMiss";
        // setBodyParameter sends the fields form-encoded, unlike the multipart upload. The rater's
        // U_ID and the absent student's ID travel separately.
        Ion.with(this).load(url)
                .setBodyParameter("E_ID", loginInfo.E_ID).setBodyParameter("ES_ID", loginInfo.ES_ID)
                .setBodyParameter("Room_ID", loginInfo.Room_ID).setBodyParameter("U_ID", loginInfo.U_ID)
                .setBodyParameter("Student_U_ID", studentID)
                .setBodyParameter("EU_ID", loginInfo.EU_ID).setBodyParameter("token", globalSetting.getLoginInfo().token)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {

            @Override
            public void onCompleted(Exception e, JsonObject object) {
                // A failed request is dropped silently, and the student is not reported.
                if (e != null) {
                    return;
                }
                try {
                    if (object.has("result")) {
                        object.get("result").getAsString();
                        // Only "-99" gets an answer: the login has expired, so the dialog leads
                        // back to LoginActivity.
                        if (object.get("result") != null && object.get("result").getAsString().equals("-99")) {
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(ScoreForGroupActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                            builder1.setMessage("用户登录已过期，请重新登录");
                            builder1.setCancelable(false);
                            builder1.setTitle("错误");
                            builder1.setPositiveButton("确认",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Intent intent = new Intent(
                                                    ScoreForGroupActivity.this,
                                                    LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                            builder1.create().show();
                        }
                    }
                } catch (Exception ex) {
                    // 忽略返回结果解析异常
                }

            }
        });
    }

}
