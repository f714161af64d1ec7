package com.velmelix.webview;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.database.DatabaseManager;
import app.local.ScoredFragment;
import app.scoring.AppUtils;
import app.scoring.ViewUtils;
import app.common.LogTags;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.OrganizeStundentListModle;
import com.velmelix.webview.tools.GroupView.HorizonScrollView;
import com.velmelix.webview.tools.GroupView.MListView;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * 打分
 */
public class ScoreForGroupNewActivity extends Activity implements ExpandAdapter.ScoreChangeListener {
    public String _id;
    /**
     * 评分人员的集合
     */
    public List<HashMap<String, Object>> studentList;
    public GlobalSetting app;
    public LinearLayout ll_back;
    public TextView tv_title;
    public TextView tv_plane_tips;
    public TextView tv_list_left;
    public LinearLayout ll_header;
    public TextView tv_score;
    public TextView tv_checkName;
    public MListView mListView;
    public List<HashMap<String, Object>> data;
    /**
     * 当前老师的信息
     */
    public LoginInfoType loginInfo;
    public ExpandAdapter expandableListViewAdapter;
    public String itemType;
    public HorizonScrollView hl_first;
    /**
     * 评分准则
     */
    public MarkSheet markSheet;
    public HorizonScrollView hScroll;
    public boolean summation;//是否累加
    public boolean allowSubmmitUnfill;
    public TextView tv_timer;
    public TextView tv_shengyv;
    public TextView tv_kaoshiName;
    public LinearLayout ll_timing;
    public GroupScoreHelper groupScoreHelper;
    public SharedPreferences preference;
    public int currentMarkSheetIndex = 0;
    public int rowWidth = 0;
    /**
     * An empty value means no review. It is stored and queried as es_id "-1".
     */
    public String review_id = "";
    public Boolean countdown_canuse;
    public Boolean once_jiaoming;
    public Boolean listTextFlag;
    public Boolean isScoringSuc;
    public List<String> remarkData;
    public Gson gson;
    public Boolean once_scoreFlag;
    public Boolean hasScored;
    public List<TextView> listT;
    public List<TextView> listT1;
    public Boolean isSubmitted;
    public Boolean isTimerStarted;
    /**
     * This is true until the first load without stored rows has given every student a copy of the
     * mark sheet.
     */
    public boolean firstRun;

    public final void loadScores() {
        // A userID of "-1" skips loading entirely, before the database is opened.
        if (getIntent().getStringExtra("userID") != null) {
            if (getIntent().getStringExtra("userID").equals("-1")) {
                return;
            }
        }

        SQLiteDatabase db;
        Cursor mCursor;
        db = DatabaseManager.getInstance().openDatabase();
        GlobalSetting application = (GlobalSetting) getApplication();

        loginInfo = app.loginInfo;
        String[] columns = new String[]{"eu_id",//列名定义
                "e_id",
                "student_id",
                "si_items",
                "si_score", "remark",
                "qu_code", "ms_id"};

        String[] selectionArgs;
        String arg;
        String arg2;
        arg = application.getLoginInfo().U_ID + "";

        String eid = review_id;
        // An empty review_id is queried as "-1", the same es_id written for new rows further down,
        // so those rows are found on the next load.
        if (review_id.equals("")) {
            eid = "-1";
        }
        arg2 = eid;
        arg += "," + arg2 + "," + 0;
        arg += "," + markSheet.mark_sheet_list.get(0).MS_ID;

        String bit = " IN ";
        // Builds one placeholder per student. One student gives " IN (?) ", two give " IN (?,?) "
        // and three give " IN (?,?,?) ". studentList must hold at least one entry, or the clause
        // ends in a bare " IN ".
        for (int i = 0; i < studentList.size(); i++) {
            String idd = studentList.get(i).get("U_ID").toString();
            arg += "," + idd;
            if (i == 0) {
                bit += studentList.size() == 1 ? "(?) " : "(?,";
            } else if (i == studentList.size() - 1) {
                bit += "?) ";
            } else {
                bit += "?,";
            }
        }
        String selection = "rater_id =?  and es_id =?  and e_id =?  and ms_id =?  and student_id" + bit;
        // The argument list is joined with commas and split again, so its order must match the
        // placeholders: rater_id, es_id, e_id (always 0), ms_id, then one student ID per "?". No
        // value may contain a comma, or it would split into extra arguments.
        selectionArgs = arg.split(",");
        // Rows come back in _id order, so when a student has several rows the last one decides
        // that student's markSheet and remark.
        mCursor = db.query("studentinfo", columns, selection, selectionArgs, null, null, "_id asc", null);//获取游标
        List<HashMap<String, Object>> list1 = new ArrayList<>();

        //当数据库有数据的情况
        if (mCursor != null && mCursor.getCount() > 0) {
            while (mCursor.moveToNext()) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("U_ID", mCursor.getString(2));//当前评分的学生的详细信息放入Map
                map.put("marksheet", mCursor.getString(3));
                for (int i = 0; i < studentList.size(); i++) {
                    if (studentList.get(i).get("U_ID").equals(mCursor.getString(2))) {
                        String content = mCursor.getString(3);
                        MarkSheet.MarkData markSheet1 = new MarkSheet.MarkData();
                        Type type = new TypeToken<MarkSheet.MarkData>() {
                        }.getType();
                        markSheet1 = gson.fromJson(content, type);
                        markSheet1 = mergeMarkData(markSheet1);
                        studentList.get(i).put("markSheet", markSheet1);
                        // remarkData is indexed by student position and must be at least as long
                        // as studentList.
                        remarkData.set(i, mCursor.getString(5));
                        break;
                    }
                }
                list1.add(map);//当前评分的所有学生的详细信息返回给list1
            }
            if (expandableListViewAdapter != null) {//当学生小组的适配器不为空时
                expandableListViewAdapter.setDataList(studentList);
                try {
                    upDateRemarkData(remarkData);//更新评论
                    DecimalFormat df = new DecimalFormat("0.00");
                    for (int j = 0; j < studentList.size(); j++) {//遍历学生小组获得每个学生的得分数据
                        double score = computeScore(1, j);
                        listT.get(j).setText(df.format(score));
                        Log.i(LogTags.TAG, "listT2: " + listT.get(j).getText());
                    }
                } catch (Exception e) {
                    Log.i(LogTags.TAG, "upDateRemarkData: " + e);
                }
            }
            if (hasScored) {
                AppUtils.showRatingDialog(this);
                hasScored = false;
            }
        } else {

            // Each student gets a copy of the first mark sheet, so scoring one student does not
            // change the items of another.
            if (firstRun) {
                DecimalFormat df = new DecimalFormat("0.00");
                for (int i = 0; i < studentList.size(); i++) {
                    MarkSheet.MarkData markData = new MarkSheet.MarkData();
                    markData = (MarkSheet.MarkData) copyMarkSheet(markSheet.mark_sheet_list.get(0));
                    studentList.get(i).put("markSheet", markData);//得到当前老师的评分准则内容
                }
                tv_score.setText("满分：" + markSheet.mark_sheet_list.get(currentMarkSheetIndex).MS_Sum);
                firstRun = false;
            }
            // The first load that finds no stored rows returns here, after seeding the mark sheets
            // and before any records are cleared. Later loads without rows go on to
            // clearScoreRecords.
            if (!once_scoreFlag) {
                once_scoreFlag = true;
                return;
            }
            clearScoreRecords(db);
        }
        // Rows are added only when some students already have a row and others do not. A student
        // gets a row when the inner loop reaches the last scored entry without a match.
        if (list1.size() < studentList.size()) {//当评分不全
            if (list1.size() != 0) {//当有评分
                for (int s = 0; s < studentList.size(); s++) {//遍历所有学生
                    for (int e = 0; e < list1.size(); e++) {//遍历已评分学生
                        if (studentList.get(s).get("U_ID").toString().equals(list1.get(e).get("U_ID"))) {//当前学生是否是已评分学生
                            break;
                        } else if (e == list1.size() - 1) {
                            Gson gson = new Gson();
                            MarkSheet.MarkData markSheet1 = (MarkSheet.MarkData) studentList.get(s).get("markSheet");//将当前学生的评分表放入
                            ContentValues values = new ContentValues();
                            // New rows are written only when the login has no E_ID.
                            if (loginInfo.E_ID == null) {
                                String json = gson.toJson(markSheet1);

                                values.put("e_id", "0");

                                if (review_id.equals("")) {
                                    values.put("es_id", "-1");
                                } else {
                                    if (ScoredFragment.checkInfo != null) {
                                        // Scored_Count is kept as a string, so it is parsed,
                                        // incremented and stored back. For example, "3" becomes
                                        // "4".
                                        ScoredFragment.checkInfo.recordlist.get(application.getCurrentIndex()).Scored_Count = String.valueOf(Integer.valueOf(ScoredFragment.checkInfo.recordlist.get(application.getCurrentIndex()).Scored_Count) + 1);
                                    }
                                    values.put("es_id", (String) review_id);

                                }

                                values.put("room_id", "-1");

                                //学生ID
                                values.put("student_id", (String) studentList.get(s).get("U_ID").toString());

                                //评分人的ID
                                values.put("rater_id", loginInfo.U_ID);

                                //分数
                                values.put("si_score", String.format("%.2f", computeScore(1, s)));
                                //设置评分标准的名称
                                values.put("si_item", markSheet1.MS_Name);
                                //设置评分标准的ID
                                values.put("ms_id", markSheet1.MS_ID);
                                values.put("eu_id", "-1");
                                //当前评分细则的分数
                                values.put("si_items", json);
                                values.put("image", "");
                                values.put("remark", "");
                                values.put("student_name", studentList.get(s).get("itemName").toString());
                                values.put("student_num", studentList.get(s).get("U_Name").toString());
                                // The latest time from the application is used when it is present
                                // and not empty. Otherwise the current time is formatted as
                                // yyyy-MM-dd HH:mm:ss.
                                if (application.getLatestTime() != null) {
                                    if (application.getLatestTime() != null) {
                                        if (!application.getLatestTime().equals("")) {
                                            values.put("create_time", application.getLatestTime());
                                        } else {
                                            values.put("create_time", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                                        }
                                    }
                                } else {
                                    values.put("create_time", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                                }

                                String uuid = AppUtils.generateUuid();
                                values.put("uu_id", uuid);

                                values.put("score_status", "0");
                                try {
                                    values.put("judges_name", URLDecoder.decode(application.getLoginInfo().U_TrueName, "UTF-8"));//裁判名
                                } catch (UnsupportedEncodingException e1) {
                                    e1.printStackTrace();
                                }

                                values.put("unit_code", preference.getString("companyName", "examunit"));//公司名
                                values.put("url", preference.getString("ipconfig", "www.exam-server.example:7777"));//ip地址
                                db.insert("studentinfo", "", values);
                            }
                        }
                    }
                }
            }
        }
        DatabaseManager.getInstance().release();
    }

    /**
     * 把学生列表转换为 Map 的集合
     *
     * @param studentData 学生列表
     */
    public List<HashMap<String, Object>> initData(List<OrganizeStundentListModle.recordList> studentData) {


        // The keys U_ID, itemName and U_Name are the ones loadScores reads for student_id,
        // student_name and student_num.
        List<HashMap<String, Object>> studentList = new ArrayList<>();
        for (int i = 0; i < studentData.size(); i++) {
            Map<String, Object> studentMap = new HashMap<>();
            studentMap.put("U_ID", studentData.get(i).U_ID);
            studentMap.put("itemName", studentData.get(i).U_TrueName);
            studentMap.put("U_Name", studentData.get(i).U_Name);
            studentList.add((HashMap<String, Object>) studentMap);
        }
        return studentList;

    }

    /**
     * flag 为 0 时返回所有的满分之和，否则返回得分
     */
    public final float getItemWeight(int flag) {

        // This pass changes the mark sheet. With itemType "0", an unscored item ("-1") is set to
        // its full mark but is not added to this call's total. For example, MSI 5 and 3 with Item
        // "-1" and "2" returns 8 for flag 0 and 2 otherwise. The first item becomes "5".
        float sum = 0;
        float count = 0;
        allowSubmmitUnfill = false;

        if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
            int itemCount = this.markSheet.mark_sheet_list.get(currentMarkSheetIndex).item_list.size();
            for (int i = 0; i < itemCount; i++) {
                int size = markSheet.mark_sheet_list.get(currentMarkSheetIndex).item_list.get(i).children_item_list.size();
                for (int j = 0; j < size; j++) {
                    MarkSheet.children_item children = (MarkSheet.children_item) markSheet.mark_sheet_list.get(currentMarkSheetIndex).item_list.get(i).children_item_list.get(j);
                    sum = sum + Float.parseFloat(children.MSI_Score);
                    //此等级是未評分
                    if (children.Item_Score.equals("-1")) {
                        if (itemType.equals("0")) {
                            children.Item_Score = String.valueOf(children.MSI_Score);
                        }
                    } else {
                        // For Score_Type "2", choosing the first detail's score sets
                        // allowSubmmitUnfill. The result is then 0 unless summation is on.
                        if (children.Score_Type.equals("2"))
                        {
                            if (children.Item_Score.equals(children.item_detail_list.get(0).MSIRD_Score)) {
                                allowSubmmitUnfill = true;
                            }

                        }
                        count += Float.parseFloat(children.Item_Score);
                    }
                }
            }
        }
        if (flag == 0) {
            return sum;
        } else {
            if (summation || !allowSubmmitUnfill) {
                return count;
            } else {
                return 0;
            }

        }
    }

    /**
     * 当前评分的评分值
     *
     * @param flag        0 返回满分之和，其他返回得分
     * @param topPosition 学生在列表中的下标
     */
    public final Double computeScore(int flag, int topPosition) {
        Double sum = 0d;
        Double count = 0d;
        allowSubmmitUnfill = false;
        if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {

            int itemCount;
            //取出当前评分的等级或准则
            MarkSheet.MarkData markSheetData = (MarkSheet.MarkData) data.get(topPosition).get("markSheet");
            itemCount = markSheetData.item_list.size();
            for (int i = 0; i < itemCount; i++) {

                int size = markSheetData.item_list.get(i).children_item_list.size();
                for (int j = 0; j < size; j++) {

                    MarkSheet.children_item children = markSheetData.item_list.get(i).children_item_list.get(j);
                    // A negative full mark adds nothing to the maximum. An unscored negative item
                    // is filled with "0.00".
                    if (children.MSI_Score.contains("-"))//标准题目的分数为负数
                    {
                        sum = sum + Double.valueOf("0.00");
                    } else {
                        //标准题的分数
                        sum = sum + Double.valueOf(children.MSI_Score);
                    }
                    if (children.Item_Score.equals("-1"))//老师没评分
                    {
                        //评为0分或者评负数的情况
                        if (itemType.equals("0")) {
                            children.Item_Score = String.valueOf(children.MSI_Score).contains("-") ? "0.00" : String.valueOf(children.MSI_Score);

                        }
                    } else {
                        if (children.Score_Type.equals("2"))
                        {
                            if (children.Item_Score.equals(children.item_detail_list.get(0).MSIRD_Score)) {
                                allowSubmmitUnfill = true;
                            }
                        }
                        // Items still showing "请评分" are left out of the total.
                        if (!children.Item_Score.equals("请评分"))//评分不是请评分
                        {
                            count += Float.parseFloat(children.Item_Score);//累加老师评分的分数
                        }
                    }

                }
            }
        }
        if (flag == 0) {//满分之和
            return sum;
        } else {
            if (summation || !allowSubmmitUnfill) {//累加或不允许提交
                // A negative total is reported as 0. For example, Item scores "-1" and "-2" under
                // MSI "10" and "-2" with itemType "0" give -2, which returns 0.
                if (count < 0) {//分数过低
                    return 0d;
                }

                return count;
            } else {
                return 0d;
            }

        }

    }

    public final Double computeScore2(int flag, int topPosition) {
        Double sum = 0d;
        Double count = 0d;
        allowSubmmitUnfill = false;
        if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {

            int itemCount;
            //取出当前评分的等级或准则
            MarkSheet.MarkData markSheetData = (MarkSheet.MarkData) copyMarkSheet(data.get(topPosition).get("markSheet"));
            itemCount = markSheetData.item_list.size();
            for (int i = 0; i < itemCount; i++) {

                int size = markSheetData.item_list.get(i).children_item_list.size();
                for (int j = 0; j < size; j++) {

                    MarkSheet.children_item children = markSheetData.item_list.get(i).children_item_list.get(j);

                    if (children.MSI_Score.contains("-"))//标准题目的分数为负数
                    {
                        sum = sum + Double.valueOf("0.00");
                    } else {

                        // Here the maximum adds the given score for scored items and the full mark
                        // for unscored ones. Unscored items are counted as full marks when
                        // itemType is "0", and as 0 otherwise. For example, MSI "5" and "3" with
                        // Item "-1" and "2" and itemType "1" give 7 for flag 0 and 2 otherwise.
                        if (children.Item_Score.equals("-1")) {

                            //标准题的分数
                            sum = sum + Double.valueOf(children.MSI_Score);
                        } else {

                            if (!children.Item_Score.equals("请评分"))
                            {
                                sum = sum + Double.valueOf(children.Item_Score);
                            }

                        }


                    }
                    if (children.Item_Score.equals("-1"))//老师没评分
                    {
                        //评为0分或者评负数的情况
                        if (itemType.equals("0")) {
                            children.Item_Score = String.valueOf(children.MSI_Score).contains("-") ? "0.00" : String.valueOf(children.MSI_Score);
                        } else {
                            children.Item_Score = "0.00";
                        }
                        count += Float.parseFloat(children.Item_Score);//累加老师评分的分数

                    } else {
                        if (children.Score_Type.equals("2"))
                        {
                            if (children.Item_Score.equals(children.item_detail_list.get(0).MSIRD_Score)) {
                                allowSubmmitUnfill = true;
                            }
                        }
                        if (!children.Item_Score.equals("请评分"))//评分不是请评分
                        {
                            count += Float.parseFloat(children.Item_Score);//累加老师评分的分数
                        }
                    }

                }
            }
        }
        if (flag == 0) {//显示满分
            return sum;
        } else {
            if (summation || !allowSubmmitUnfill) {//累加或不允许提交
                if (count < 0) {//分数过低
                    return 0d;
                }

                return count;
            } else {
                return 0d;
            }

        }

    }

    /**
     * 初使化控件的函数
     */
    public final void initViews() {
        // Columns share half the screen width. On a large screen with 1600 px, four or more
        // students give (800-3)/4 = 199 px, and two students give (800-2-1)/2 = 398 px. Fewer than
        // four students divide by the student count, so it must not be zero.
        rowWidth = getWindowManager().getDefaultDisplay().getWidth() / 2;//屏幕宽度的一半
        //若是大屏幕的情况,列的宽度的计算
        if (AppUtils.isLargeScreen(this)) {
            if (studentList.size() >= 4) {//当学生列表不少于4时
                rowWidth = (rowWidth - 3) / 4;
            } else {
                rowWidth = (rowWidth - studentList.size() - 1) / studentList.size();
            }
        } else {//否则-小的屏幕
            if (studentList != null && studentList.size() == 1) {//当只有一位学生时
                rowWidth = rowWidth - 1;
            } else {//当学生列表有多个时
                // On small screens two columns fit in the half width, with 1 px taken for the
                // divider.
                rowWidth = (rowWidth - 1) / 2;
            }
        }

        ll_header = (LinearLayout) findViewById(R.id.ll_header);
        tv_plane_tips = (TextView) findViewById(R.id.tv_plane_tips);
        tv_list_left = (TextView) findViewById(R.id.tv_list_left);
        tv_plane_tips.setTextSize(12);
        tv_list_left.setTextSize(12);
        ll_header.setPadding(0, 20, 0, 20);//设置边距
        ViewUtils.adaptLayout(ll_header, true);


        // Heights are measured after the list has been laid out. measure(0, 0) asks each row for
        // its natural height.
        mListView.post(new Runnable() {

            @Override
            public void run() {
                JsonObject obj = new JsonObject();
                JsonArray highList = new JsonArray();
                for (int i = 0; i < markSheetExpandableAdapter.getGroupCount(); i++) {
                    int GroupHigh = tv_header.getHeight();
                    JsonObject obj2 = new JsonObject();
                    View GroupView = markSheetExpandableAdapter.getGroupView(i, false, null, mListView);
                    GroupView.measure(0, 0);
                    obj2.addProperty("groupId", i);
                    obj2.addProperty("groupHigh", GroupView.getMeasuredHeight());
                    // A group without children is added at once. A group with children is added
                    // after its last child, so every group appears once.
                    if (markSheetExpandableAdapter.getChildrenCount(i) == 0) {
                        highList.add(obj2);
                    }

                    JsonArray childList = new JsonArray();
                    for (int j = 0; j < markSheetExpandableAdapter.getChildrenCount(i); j++) {
                        JsonObject obj3 = new JsonObject();
                        View childView = markSheetExpandableAdapter.getChildView(i, j, false, null, mListView);
                        childView.measure(0, 0);
                        obj3.addProperty("childId", j);
                        obj3.addProperty("childHigh", childView.getMeasuredHeight());

                        Log.i("childHigh", childView.getMeasuredHeight() + "" + childView.getHeight());
                        childList.add(obj3);
                        if (j == markSheetExpandableAdapter.getChildrenCount(i) - 1) {
                            obj2.add("children_item_list", childList);
                            highList.add(obj2);
                        }
                    }
                    // highList is attached only at the last group, so an adapter with no groups
                    // sends an empty object.
                    if (i == markSheetExpandableAdapter.getGroupCount() - 1) {
                        obj.add("highList", highList);
                    }

                }
                // The data is reloaded before the measured heights are handed on.
                reloadData();
                handleMessage2(obj);
            }
        });


        hl_first = (HorizonScrollView) findViewById(R.id.hl_first);
        hScroll = (HorizonScrollView) findViewById(R.id.hScroll);
        // Each scroll view mirrors the other, so the header and body columns stay aligned.
        hScroll.setSyncView(hl_first);
        hl_first.setSyncView(hScroll);
        tv_timer = (TextView) findViewById(R.id.tv_timer);
        tv_shengyv = (TextView) findViewById(R.id.tv_shengyv);
        tv_kaoshiName = (TextView) findViewById(R.id.tv_kaoshiName);
        ll_timing = (LinearLayout) findViewById(R.id.ll_timing);
        // The pause hint and the toggle below apply only when E_Type is not "1".
        if (app.getLoginInfo().E_Type != null && !app.getLoginInfo().E_Type.equals("1")) {
            Toast.makeText(app, "点击倒计时可暂停", Toast.LENGTH_LONG).show();
        }
        ll_timing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (app.getLoginInfo().E_Type != null && !app.getLoginInfo().E_Type.equals("1")) {
                    if (refreshTimer != null) {
                        Toast.makeText(app, "计时暂停", Toast.LENGTH_LONG).show();
                        refreshTimer.cancel();
                        // Clearing the reference lets the next tap start a new timer, since a
                        // cancelled Timer cannot be rescheduled.
                        refreshTimer = null;
                    } else {
                        refreshTimer = new Timer();
                        refreshTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // countdown runs every 1000 ms on the Timer's own thread, not the
                                // UI thread, starting immediately.
                                countdown();
                            }
                        }, 0, 1000);
                        Toast.makeText(app, "计时恢复", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
    }
}
