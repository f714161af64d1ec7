/*
 * Shows one scored OSCE mark sheet as an expandable list, with a footer for the examiner's comment
 * and signature, and lets the user change the comment, re-sign, or open the score editor. In
 * onCreate, the step and fill-mode preferences are read and initViews builds everything from the
 * launching intent; markData is the shared model, read live by ScoreListAdapter and by
 * openScoreEditor. onResume reloads that row from the local studentinfo table. A comment returned
 * by CommentActivity is posted to the server by uploadComment, and a new signature comes from
 * SignatureDialog through mhandler to uploadSignature. Each successful upload updates both the
 * local table and the static list of whichever caller the "activity" extra names.
 */
package com.velmelix.webview.OsceNow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.koushikdutta.async.future.FutureCallback;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tormeza.model.DeleteMarksheet;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.CommentActivity;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.R;
import com.velmelix.webview.ScoreActivity;
import com.velmelix.webview.SegmentSeekBarView;

import app.database.DatabaseManager;

import com.koushikdutta.ion.Ion;

import app.local.ScoredFragment2;

import app.common.LogTags;

import app.score.AnimatedMessageDialog;
import app.score.WeakImageSpan;

import app.scoring.AppUtils;
import app.scoring.ExpandableTextScaler;
import app.scoring.SignatureCallback;
import app.scoring.SignatureDialog;
import app.scoring.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state is held in public fields that the listeners, the async Ion callbacks and the inner
 * adapter all read, and most behaviour is driven by string extras on the launching intent:
 * marksheet, comment, dots, name, num, score, image, id, uuid, checkId, position and activity.
 */
public class ScoredViewSeeOsceNowActivity extends Activity {

    public ExpandableListView listView;
    /**
     * The parsed mark sheet. initViews first builds it from the "marksheet" extra, and seekDots
     * replaces it with the stored copy. The adapter, openScoreEditor and the segment listener all
     * mutate this object in place.
     */
    public MarkSheet.MarkData markData;
    public ScoreListAdapter adapter;
    public ImageView scoreImageView;
    public ImageView signView;
    /**
     * Assigned in createCommentRow and holds the comment row's margins.
     */
    public LinearLayout.LayoutParams params;
    public GlobalSetting settings;

    public TextView titleView, scoreView, studentView, totalView;
    public AnimatedMessageDialog loadingDialog;
    public LinearLayout backButton;
    public Context context;
    /**
     * Created in onCreate on the UI thread. Message 1 rebuilds the text scaler over tvList, and
     * message 10 starts uploadSignature; the handler is handed to SignatureDialog in
     * showSignDialog.
     */
    public Handler mhandler;
    public ImageView addCommentIcon;
    public TextView addCommentText, commentView;
    /**
     * Set by the signature callback to the drawing already scaled to 568x300, and read by
     * saveSignImage.
     */
    public Bitmap mSignBitmap;
    /**
     * Path returned by saveSignImage, which uploadSignature sends and then stores as the new image
     * path.
     */
    public String mImagePath;
    /**
     * Seek-bar step as a decimal string from the "progressStep" preference, "0.5" when the key is
     * absent. It divides each item's maximum score in getChildView.
     */
    public String progressStep;
    /**
     * Fill mode from the "modelValue" preference, "0" when absent. With "0", unscored items are
     * filled with full marks when bound; with "1", score-bar items stay blank at progress 0.
     */
    public String modelValue;
    /**
     * Collects each child title view at the moment it is inflated, so recycled views are not added
     * twice. It is passed to ExpandableTextScaler on handler message 1.
     */
    public List<TextView> tvList = new ArrayList<>();
    /**
     * Passed to setScore on each segment view. Nothing in this class assigns it, so it keeps its
     * default of false unless set elsewhere.
     */
    public boolean isScorePermit;
    /**
     * The decoded remark. An empty string means no comment, and it selects the "add comment"
     * prompt instead of commentView.
     */
    public String comment = "";
    public LinearLayout checkLayout;
    public Gson gson = new Gson();
    /**
     * Highlight ranges parsed from the "dots" extra. Each map is expected to carry MSIR_ID,
     * StartPos and EndPos, which applyHighlight reads.
     */
    public ArrayList<LinkedHashMap<String, Object>> dots = new ArrayList<>();
    /**
     * Whether the header shows the student name and number. initViews overwrites both from the
     * "nameCheck" and "numCheck" preferences.
     */
    public boolean isShowName = true, isShowNumber = true;

    //上传失败提示
    public static void showUploadError(Context context) {
        // Static helper used when the comment upload fails. It shows a light-theme alert whose
        // only button just closes it.
        AlertDialog.Builder ab = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        ab.setMessage("上传失败，请检查网络");
        ab.setTitle("提示");
        ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        ab.create().show();
    }

    /**
     * Copies the top-level keys of a JSON object string into a LinkedHashMap, keeping the key
     * order. Nested objects and arrays stay as JSONObject and JSONArray values, and numbers stay
     * numbers. A parse error is printed and null is returned.
     */
    public LinkedHashMap<String, Object> getMap(String jsonString) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);

            Iterator<String> keyIter = jsonObject.keys();
            String key;
            Object value;
            LinkedHashMap<String, Object> valueMap = new LinkedHashMap<String, Object>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = jsonObject.get(key);
                valueMap.put(key, value);
            }
            return valueMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //查询是否允许改分
    public final void initImg(){
        // Decides whether the "change score" row is offered. With no checkId, or checkId "-1", it
        // is shown without asking. Otherwise the task ID and token are posted to GetTaskInfo, and
        // the row is shown only when both "result" and "IsScoreModi" are "1". A reply with any
        // other "result" leaves the visibility as set by the layout.
        if (getIntent().getStringExtra("checkId") == null || getIntent().getStringExtra("checkId").equals("-1")) {
            checkLayout.setVisibility(View.VISIBLE);

        }else{
            // Kept in the field so onStop can dismiss the dialog if the activity stops before the
            // reply arrives.
            loadingDialog = AnimatedMessageDialog.showLoading(context,"请稍后",true,true,null);
            SharedPreferences sp = context.getSharedPreferences("user_info",
                    Context.MODE_PRIVATE);
            String ipPrefix = sp.getString("ipPrefix","http://");
            String ip = sp.getString("ipconfig","203.0.113.10:8006");
            String postUrl = ipPrefix+ip+"/AppDataInterface/ATE_ExamTask.aspx/GetTaskInfo";
            Ion.with(context).load(postUrl)
                    .setBodyParameter("taskID",getIntent().getStringExtra("checkId"))
                    .setBodyParameter("token",settings.getLoginInfo().token)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        // Runs on the UI thread once Ion finishes. The dialog is dismissed first,
                        // so it closes whether the call failed or succeeded.
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            if (e == null){
                                // For example, {"result":"1","IsScoreModi":"0"} hides the row,
                                // while a transport exception only shows the "network failed"
                                // alert.
                                if (result.get("result").getAsString().equals("1")){
                                    if (result.get("IsScoreModi").getAsString().equals("1")){
                                        checkLayout.setVisibility(View.VISIBLE);
                                    }else{
                                        checkLayout.setVisibility(View.GONE);
                                    }
                                }
                            }else{
                                AppUtils.showAlert("网络连接失败",ScoredViewSeeOsceNowActivity.this);
                            }
                        }
                    });
        }

    }


    //查询改分情况
    public final void seekDots(){
        //查询数据
        String[] columns = {"_id", "si_items", "create_time", "student_name", "si_score", "student_num", "image",
                "uu_id", "remark", "e_id", "es_id", "dots"};
        // Refreshes the screen from the local studentinfo row whose _id equals the "id" extra,
        // limited to the logged-in rater with room_id "-1" and e_id other than "0". Every matching
        // row overwrites markData, the score text and the signature, so with several rows the last
        // one read wins. The stored sheet replaces the intent copy as it was saved, without going
        // through resetItemStates.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(); // 获取数据库对象
        // The query runs only when a user ID is logged in, but the database handle is released in
        // both cases.
        if (settings.getLoginInfo().U_ID != null) {
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Log.i("rrr","time---"+settings.getLatestTime().substring(0, 10));
            Cursor cursor = db.query("studentinfo", columns,
                    "e_id!=? and room_id=? and rater_id =?  and _id =? ",
                    new String[]{"0","-1", settings.getLoginInfo().U_ID, getIntent().getStringExtra("id")}, null, null,
                    "_id desc");
            Log.i("rrr", "getCount---"+cursor.getCount());
            if (cursor.getCount() > 0) {
                // Columns are read by position, so the order of the columns array above must stay
                // in step with these indexes: 1 is si_items, 4 is si_score, 6 is image.
                while (cursor.moveToNext()) {

                    HashMap<String,Object> map = new HashMap<>();
                    map.put("id",cursor.getInt(0));
                    map.put("marksheet",cursor.getString(1));
                    MarkSheet.MarkData mark = gson.fromJson(cursor.getString(1),MarkSheet.MarkData.class);
                    map.put("ScoreInfo_ID",mark.MS_ID);
                    map.put("CreateTime",cursor.getString(2));
                    map.put("studentName",cursor.getString(3));
                    map.put("score",cursor.getString(4));
                    map.put("studentNum",cursor.getString(5));
                    map.put("image",cursor.getString(6));
                    map.put("uuid",cursor.getString(7));
                    map.put("comment",cursor.getString(8));
                    map.put("scoreState",cursor.getString(9));
                    map.put("checkId",cursor.getString(10));
                    map.put("dots",cursor.getString(11));
                    markData = gson.fromJson(cursor.getString(1),MarkSheet.MarkData.class);
                    scoreView.setText(cursor.getString(4) + "/");
                    totalView.setText(markData.MS_Sum);
                    // The adapter reads markData on every call, so notifying it is enough to
                    // redraw the list from the replaced object.
                    adapter.notifyDataSetChanged();
                    // decodeFile gives null for a missing or unreadable file, which clears the
                    // image drawn over the signature background.
                    signView.setImageBitmap(BitmapFactory.decodeFile(cursor.getString(6)));
                }
            }
            cursor.close();

        }
        DatabaseManager.getInstance().release();
    }

    //解析json为list
    public ArrayList<LinkedHashMap<String, Object>> getList(String jsonString) {
        // Parses a JSON array whose elements must be objects, turning each into a map through
        // getMap. A string that is not an array returns null. A bad element, such as a number,
        // stops the loop, and the maps already added are returned; for example, [{"a":1},5] yields
        // a one-element list.
        ArrayList<LinkedHashMap<String, Object>> arrayList = null;
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            arrayList = new ArrayList<LinkedHashMap<String, Object>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                arrayList.add(getMap(jsonObject.toString()));
            }
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    public final void initViews() {
        // The steps run in an order the code depends on. checkLayout is found before initImg,
        // markData is parsed before it is reset and the title is set, the adapter is created after
        // markData, and createCommentRow runs before the block that toggles the comment views.
        Intent intent = getIntent();
        try {
            // The "comment" extra must be present, because only an encoding error is caught here.
            // Decoding also turns '+' into a space and %XX escapes into characters.
            comment = URLDecoder.decode(intent.getStringExtra("comment"), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        intent.getIntExtra("position", 0);
        checkLayout = findViewById(R.id.checkLayout);
        initImg();
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ScoreActivity with the current markData. The row's visibility comes from
                // initImg.
                openScoreEditor();
            }
        });
        backButton = (LinearLayout) findViewById(R.id.scoreinfo_back_btn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.scoreinfo_title);
        // Gson builds the sheet from the "marksheet" extra. The reset on the next line then clears
        // the per-item selection state before anything is shown.
        markData = gson.fromJson(intent.getStringExtra("marksheet"), MarkSheet.MarkData.class);
        resetItemStates();
        try {
            // Names may arrive URL-encoded. A malformed escape such as "a%zz" throws
            // IllegalArgumentException, and then the raw name is shown.
            titleView.setText(java.net.URLDecoder.decode(markData.MS_Name,
                    "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (IllegalArgumentException e){
            titleView.setText(markData.MS_Name);
        }
        //查询是否有选点信息
        intent.getStringExtra("dots");
        if(intent.getStringExtra("dots")!=null) {
            // The extra may carry a "dots:" prefix, which is stripped before parsing. A value that
            // is not a JSON array leaves dots null, and applyHighlight then uses its no-dots
            // branch.
            dots = getList(intent.getStringExtra("dots").replace("dots:",""));
        }
        studentView = (TextView) findViewById(R.id.scoreinfo_studentname);
        SharedPreferences sp =getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        // Both display flags are stored as strings. Only the exact value "true" turns one on, any
        // other stored value turns it off, and a missing key counts as on.
        if (sp.contains("nameCheck")) {
            if (sp.getString("nameCheck",null).equals("true")){
                isShowName = true;
            }else{
                isShowName = false;
            }
        } else{
            isShowName = true;
        }
        if (sp.contains("numCheck")) {
            if (sp.getString("numCheck",null).equals("true")){
                isShowNumber = true;
            }else{
                isShowNumber = false;
            }
        } else{
            isShowNumber = true;
        }

        // If both name and number are turned off, the number is still shown. For example, name
        // "Li" and number "07" give "Li(07)" with both on, "Li" with only the name on, and "07"
        // otherwise.
        if (isShowNumber && isShowName){
            studentView.setText(intent.getStringExtra("name") + "(" + intent.getStringExtra("num")+")");
        }else if (isShowName){
            studentView.setText(intent.getStringExtra("name"));
        }else{
            studentView.setText(intent.getStringExtra("num"));
        }
        scoreView = (TextView) findViewById(R.id.scoreinfo_score);
        totalView = (TextView) findViewById(R.id.scoreinfo_totalscore);
        scoreView.setText(intent.getStringExtra("score") + "/");
        totalView.setText(markData.MS_Sum);
        listView = (ExpandableListView) findViewById(R.id.scorepinfo_listview);
        listView.setGroupIndicator(null);
        // Returning true consumes the group click, so the groups expanded in the loop below can
        // never be collapsed.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // 消费点击，分组不折叠
                return true;
            }
        });
        scoreImageView = (ImageView) findViewById(R.id.details_score_image);
        // The "image" extra is a file path that is decoded into the large score image. The same
        // path is reused below as the signature background.
        Bitmap bmp = BitmapFactory.decodeFile(intent.getStringExtra("image"));
        scoreImageView.setImageBitmap(bmp);
        adapter = new ScoreListAdapter(ScoredViewSeeOsceNowActivity.this);
        listView.setAdapter(adapter);
        // getGroupCount returns 0 when markData is null, so this loop then expands nothing.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        LinearLayout footer = new LinearLayout(ScoredViewSeeOsceNowActivity.this);
        footer.setBackgroundColor(Color.TRANSPARENT);
        footer.setOrientation(LinearLayout.VERTICAL);
        footer.setGravity(Gravity.LEFT);

        LinearLayout commentLayout = createCommentRow();
        footer.addView(commentLayout);

        signView = new ImageView(ScoredViewSeeOsceNowActivity.this);
        // Fixed 568x300 pixels, the same size scaleBitmap produces, so a re-drawn signature fills
        // the frame exactly.
        signView.setLayoutParams(new LinearLayout.LayoutParams(568, 300));
        // The file from the intent becomes the view's background. seekDots and uploadSignature
        // later set the foreground bitmap on top of it.
        Drawable drawable = new BitmapDrawable(intent.getStringExtra("image"));
        signView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press starts re-signing. Returning true keeps the long press from also
                // being delivered as a click.
                showSignDialog();
                return true;
            }
        });
        signView.setScaleType(ImageView.ScaleType.FIT_XY);
        signView.setBackground(drawable);
        LinearLayout container = new LinearLayout(ScoredViewSeeOsceNowActivity.this);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        container.setGravity(Gravity.CENTER);
        container.addView(signView);
        footer.addView(container);
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent commentIntent = new Intent(ScoredViewSeeOsceNowActivity.this, CommentActivity.class);
                // The existing remark is passed only when it is non-empty, so CommentActivity
                // opens blank otherwise. The reply arrives in onActivityResult under request code
                // 1.
                if(!comment.equals("")){
                    commentIntent.putExtra("text",comment);
                }
                startActivityForResult(commentIntent, 1);
            }
        });

        // 为footer视图应用内边距
        ViewUtils.adaptLayout(footer,true);

        listView.addFooterView(footer);

        // Either the "add comment" prompt or the comment text is shown, never both. uploadComment
        // applies the same rule after each change.
        if (comment.equals("")) {
            addCommentIcon.setVisibility(View.VISIBLE);
            addCommentText.setVisibility(View.VISIBLE);
            commentView.setVisibility(View.GONE);
        } else {
            addCommentIcon.setVisibility(View.GONE);
            addCommentText.setVisibility(View.GONE);
            commentView.setVisibility(View.VISIBLE);
            String afterTransComment = comment;       //得到的评语
            // The text is the comment, two spaces, then the four letters "icon", which the image
            // span replaces with the revise icon. For "Good" (4 letters), the text is "Good  icon"
            // and the span covers 6 to 10.
            Spannable span = new SpannableStringBuilder(
                    afterTransComment + "  " + "icon");
            span.setSpan(new WeakImageSpan(context, R.drawable.revise, 1),
                    afterTransComment.length() + 2, afterTransComment.length() + 6,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            commentView.setText(span);
            commentView.setTextColor(getResources().getColor(R.color.title));
        }
    }

    //消除评分项的选择状态
    public final void resetItemStates() {

        // For every child item, a Score_Type of "1" gets rating "-2". A Score_Type of "2" gets
        // yesorno "0" when its Item_Score equals the first detail's MSIRD_Score, and "1"
        // otherwise. The first exception, such as a null list or an empty detail list, ends the
        // loop, and items already handled keep their new values.
        try {
            for (int i = 0; i < markData.item_list.size(); i++) {

                for (int j = 0; j < markData.item_list.get(i).children_item_list.size(); j++) {
                    if (markData.item_list.get(i).children_item_list.get(j).Score_Type.equals("1")) {
                        markData.item_list.get(i).children_item_list.get(j).rating = "-2";
                    }
                    if (markData.item_list.get(i).children_item_list.get(j).Score_Type.equals("2")) {
                        if (markData.item_list.get(i).children_item_list.get(j).Item_Score.equals(markData.item_list.get(i).children_item_list.get(j).item_detail_list.get(0).MSIRD_Score)) {
                            markData.item_list.get(i).children_item_list.get(j).yesorno = "0";
                        } else {
                            markData.item_list.get(i).children_item_list.get(j).yesorno = "1";
                        }
                    }
                    markData.item_list.get(i).children_item_list.get(j).Item_Score = markData.item_list.get(i).children_item_list.get(j).Item_Score;
                }
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Only request code 1 with the custom result code 1 is handled. Any other code, including
     * RESULT_OK, is ignored. The returned comment is trimmed and then uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 1) {
                comment = data.getStringExtra("comment").trim();
                uploadComment(comment);
            }
        }
    }


    /**
     * mhandler is created before initViews, because the adapter posts message 1 while binding
     * children and showSignDialog passes the handler to the dialog.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scorelist_details_osce_new);

        // 为根布局应用内边距
        LinearLayout rootLayout = findViewById(R.id.root_layout);
        // Applies the shared padding to the root view, as is done for the footer and for each list
        // row.
        ViewUtils.adaptLayout(rootLayout,true);

        // The application object is cast to GlobalSetting and supplies the login token, the user
        // ID and the latest time.
        settings = (GlobalSetting) getApplicationContext();
        context = this;
        mhandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Sent after every child bind, so a new scaler is built over tvList each
                        // time a child view is filled.
                        new ExpandableTextScaler(listView, 1.0f, tvList);
                        break;
                    case 10:
                        uploadSignature();
                        break;

                }
            }
        };
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Both values stay strings. progressStep is later parsed as a float, and modelValue is
        // compared with "0" and "1".
        if (sp.contains("progressStep")) {
            progressStep = sp.getString("progressStep",null);
        }else{
            progressStep = "0.5";
        }
        if (sp.contains("modelValue")) {
            modelValue = sp.getString("modelValue",null);
        }else{
            modelValue = "0";
        }
        initViews();
    }
    /**
     * Reloads the stored row every time the activity returns to the foreground, for example after
     * ScoreActivity closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        seekDots();
    }

    /**
     * Dismissing and clearing the dialog here means a late Ion callback finds it null and skips
     * the dismissal.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    // 创建“添加评语”按钮行
    public final LinearLayout createCommentRow() {
        // Builds the footer row with an icon, an "add comment" label and a hidden commentView, and
        // stores the three views in fields. initViews and uploadComment toggle them later, so this
        // must run before either uses them. Margins are raw pixels, while the label padding goes
        // through dpToPx.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 10, 0, 10);

        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        // This local params shadows the field of the same name and is used only for the icon.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        addCommentIcon = new ImageView(this);
        addCommentText = new TextView(this);
        commentView = new TextView(this);
        addCommentIcon.setLayoutParams(params);
        addCommentText.setLayoutParams(layoutParams);
        addCommentIcon.setBackgroundResource(R.drawable.addcomment);
        addCommentText.setText("添加评语");
        addCommentText.setTextColor(getResources().getColor(R.color.title));
        addCommentText.setPadding(dpToPx(10), 0, 0, 0);
        layout.addView(addCommentIcon);
        layout.addView(addCommentText);
        layout.addView(commentView);

        commentView.setVisibility(View.GONE);

        return layout;
    }

    // dp转px的辅助方法
    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * 把签名保存为图片，并返回图片路径。
     */
    public final String saveSignImage() {
        // Writes mSignBitmap as a PNG named by the current time in milliseconds, inside the "osce"
        // storage directory from AppUtils. An IOException is logged and swallowed, and the path is
        // built and returned anyway, so callers get a path whether or not the file was written.
        String imagePath = null;
        File dirFile = null;
        String sdCardDir = null;
        String filename = "";
        ByteArrayOutputStream baos = null;
        try {
            sdCardDir = AppUtils.getStorageDirectory(this, "osce");
            // 根据当前时间计算图片名称
            filename = System.currentTimeMillis() + ".png";
            // 下面开始建立图片文件
            dirFile = new File(sdCardDir, filename);
            baos = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value of 100 for this format.
            mSignBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] datas = baos.toByteArray();
            FileOutputStream fos = null;
            // 将数据写入文件
            if (datas != null) {
                fos = new FileOutputStream(dirFile);
                fos.write(datas);
                fos.close();
                Log.i(LogTags.TAG, "createFile: ");
            }

        } catch (IOException e) {
            Log.i("imgBug", "" + e);
            e.printStackTrace();
        } finally {
            try {
                if (baos != null)
                    baos.close();
            } catch (IOException e) {
                Log.i("imgBug2", "" + e);
                e.printStackTrace();
            }

        }
        imagePath = sdCardDir + "/" + filename;
        Log.i("path1", sdCardDir + "/" + filename);
        return imagePath;
    }

    //上传评语并更新本地记录
    public void uploadComment(String comment) {
        // Posts the remark with the record UUID, the user ID and the token, with a 15-second
        // timeout. A transport exception shows the upload error and changes nothing locally. Any
        // response that arrives without an exception updates the studentinfo row, the footer and
        // the caller's cached list.
        loadingDialog = AnimatedMessageDialog.showLoading(context,"正在上传评语",true,true,null);
        SharedPreferences sp = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        String ipPrefix = sp.getString("ipPrefix","http://");
        String ip = sp.getString("ipconfig","203.0.113.10:8006");
        String postUrl = ipPrefix+ip+"/AppDataInterface/ATE_HandScore.aspx/PushStudentScoreComment";
        Ion.with(context).load(postUrl).setTimeout(15000)
                .setBodyParameter("si_Id", getIntent().getStringExtra("uuid"))
                .setBodyParameter("user_Id", settings.getLoginInfo().U_ID)
                .setBodyParameter("remark", comment)
                .setBodyParameter("token",settings.getLoginInfo().token)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (e != null) {
                            ScoredViewSeeOsceNowActivity.showUploadError(ScoredViewSeeOsceNowActivity.this);
                            return;
                        }
                        DeleteMarksheet dm = new Gson().fromJson(result.toString(),DeleteMarksheet.class);
                        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(); // 获取数据库对象
                        // Prefixing with "" turns a missing "uuid" extra into the literal string
                        // "null", which becomes the uu_id value matched by the update.
                        String uuId = ""+getIntent().getStringExtra("uuid");
                        ContentValues values = new ContentValues();
                        // Only the remark column changes; every studentinfo row whose uu_id
                        // matches is updated.
                        values.put("remark",comment);	//修改评语
                        // 执行修改
                        db.update("studentinfo", values, "uu_id = ?", new String[]{uuId });
                        DatabaseManager.getInstance().release();
                        // An empty comment restores the "add comment" prompt. The caller's list
                        // entry is still updated, so it also ends up with an empty comment.
                        if(comment.equals("")){
                            addCommentIcon.setVisibility(View.VISIBLE);
                            addCommentText.setVisibility(View.VISIBLE);
                            commentView.setVisibility(View.GONE);
                            // The "activity" extra picks which caller's in-memory list to update:
                            // "1" for ScoredFragment2.adMess, "0" for
                            // OsceNowScanActivity.submittedMaps, anything else for
                            // CheckScoreSeeActivity.records. "position" must be an integer string
                            // that indexes that list.
                            if(getIntent().getStringExtra("activity")!=null&&getIntent().getStringExtra("activity").equals("1")) {
                                ScoredFragment2.adMess.get(Integer.valueOf(getIntent().getStringExtra("position"))).put("comment", comment);
                            }else {
                                if(getIntent().getStringExtra("activity")!=null&&getIntent().getStringExtra("activity").equals("0")){
                                    OsceNowScanActivity.submittedMaps.get(Integer.valueOf(getIntent().getStringExtra("position"))).put("comment", comment);
                                }else {
                                    CheckScoreSeeActivity.records.get(Integer.valueOf(getIntent().getStringExtra("position"))).put("comment", comment);
                                }
                            }
                        }else{
                            String afterTransComment = comment;       //得到的评语
                            // Same "comment, two spaces, icon" layout as in initViews, with the
                            // image span covering the last four characters.
                            Spannable span = new SpannableStringBuilder(afterTransComment+ "  " + "icon");
                            span.setSpan(	new WeakImageSpan(context, R.drawable.revise, 1),
                                    afterTransComment.length() + 2,
                                    afterTransComment.length() + 6,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            commentView.setText(span);
                            commentView.setTextColor(getResources().getColor(R.color.title));
                            addCommentIcon.setVisibility(View.GONE);
                            addCommentText.setVisibility(View.GONE);
                            commentView.setVisibility(View.VISIBLE);
                            // Same caller-list dispatch as in the empty-comment branch, keyed on
                            // the "activity" and "position" extras.
                            if(getIntent().getStringExtra("activity")!=null&&getIntent().getStringExtra("activity").equals("1")) {
                                ScoredFragment2.adMess.get(Integer.valueOf(getIntent().getStringExtra("position"))).put("comment", comment);
                            }else {
                                if(getIntent().getStringExtra("activity")!=null&&getIntent().getStringExtra("activity").equals("0")){
                                    OsceNowScanActivity.submittedMaps.get(Integer.valueOf(getIntent().getStringExtra("position"))).put("comment", comment);
                                }else {
                                    CheckScoreSeeActivity.records.get(Integer.valueOf(getIntent().getStringExtra("position"))).put("comment", comment);
                                }
                            }
                        }
                    }

                });
    }

    /**
     * 显示签名对话框
     */
    public final void showSignDialog() {
        // The callback scales the drawing and saves it to a file, setting mImagePath. The handler
        // is passed in so the dialog can trigger message 10, which starts uploadSignature with
        // that path.
        SignatureDialog dialog = new SignatureDialog(this, new SignatureCallback() {
            @Override
            public void onSignature(Object result) {
                mSignBitmap = scaleBitmap((Bitmap) result);
                mImagePath = saveSignImage();
            }
        }, this.mhandler, "请重新签名");
        dialog.show();
    }
    //图片缩放
    public final Bitmap  scaleBitmap(Bitmap bitmap){
        // Stretches the bitmap to exactly 568x300 without keeping its aspect ratio. For example,
        // 1136x600 scales by 0.5 on both axes, while 800x800 scales by 0.71 across and 0.375 down.
        // The last argument to createBitmap turns on filtering.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = 568;
        int newHeight = 300;
        float scaleWidth = ((float)newWidth)/width;
        float scaleHeight = ((float)newHeight)/height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        Log.i("resizedBitmap.width",""+resizedBitmap.getWidth());
        Log.i("resizedBitmap.height",""+resizedBitmap.getHeight());
        return  resizedBitmap;
    }

    //上传重新签名的图片
    public final void  uploadSignature(){
        // Sends the saved signature file as multipart data with the token and the record UUID,
        // with a 10-second timeout. If no "ipconfig" preference is stored, the dialog closes and
        // nothing is sent, with no message. On result "1", the new image is shown and its path is
        // written to the caller's list and to the studentinfo image column. Otherwise a server
        // "msg" is shown as a toast.
        loadingDialog = AnimatedMessageDialog.showLoading(ScoredViewSeeOsceNowActivity.this, "上传中", true,true,null);
        SharedPreferences sp = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        if (!sp.contains("ipconfig")) {
            loadingDialog.dismiss();
            return;
        }
        String ip = sp.getString("ipconfig",null);
        String ipPrefix = sp.getString("ipPrefix","http://");
        String postUrl = ipPrefix+ip+"/AppDataInterface/ATE_HandScore.aspx/PwRepeatSign";
        Ion.with(this).load(postUrl).setTimeout(10000)
                .setMultipartParameter("token", settings.getLoginInfo().token)
                .setMultipartParameter("SI_ID",getIntent().getStringExtra("uuid"))
                .setMultipartFile("image",new File(mImagePath))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (e != null){
                            // A transport failure only shows this alert; the view, the caller list
                            // and the database keep the previous image.
                            AlertDialog.Builder ab = new AlertDialog.Builder(ScoredViewSeeOsceNowActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                            ab.setMessage("请检查网络连接");
                            ab.setTitle("错误");
                            ab.setPositiveButton("确认",    new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                }
                            });
                            ab.create().show();
                        }else {
                            // The reply must contain a "result" field; its value "1" is the only
                            // one treated as success.
                            if (result.get("result").getAsString().equals("1")){
                                signView.setImageBitmap(BitmapFactory.decodeFile(mImagePath));
                                if(getIntent().getStringExtra("activity")!=null&&getIntent().getStringExtra("activity").equals("1")) {
                                    ScoredFragment2.adMess.get(Integer.valueOf(getIntent().getStringExtra("position"))).put("image",mImagePath);
                                }else {
                                    if(getIntent().getStringExtra("activity")!=null&&getIntent().getStringExtra("activity").equals("0")){
                                        OsceNowScanActivity.submittedMaps.get(Integer.valueOf(getIntent().getStringExtra("position"))).put("image",mImagePath);
                                    }else{
                                        CheckScoreSeeActivity.records.get(Integer.valueOf(getIntent().getStringExtra("position"))).put("image", mImagePath);
                                    }
                                }
                                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(); // 获取数据库对象
                                String uuId = ""+getIntent().getStringExtra("uuid");
                                ContentValues values = new ContentValues();
                                values.put("image",mImagePath);
                                db.update("studentinfo", values, "uu_id = ?", new String[]{uuId});
                                DatabaseManager.getInstance().release();
                            }else if(result.get("msg") != null){
                                // The toast uses the application context, so it does not depend on
                                // this activity's window.
                                Toast.makeText(settings, result.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    //打开改分界面
    public final void openScoreEditor(){
        // Resets selection state much as resetItemStates does, then opens ScoreActivity for
        // editing. For Score_Type "2", only items whose Item_Score equals the first detail's score
        // are changed, and they get yesorno "0"; other type-2 items keep their value. Any
        // exception, such as a null list or a missing detail entry, is printed, and the editor
        // does not open.
        try{
            for (int i = 0;i<markData.item_list.size();i++){

                for (int j = 0;j<markData.item_list.get(i).children_item_list.size();j++){
                    if (markData.item_list.get(i).children_item_list.get(j).Score_Type.equals("1")){
                        markData.item_list.get(i).children_item_list.get(j).rating = "-2";
                    }
                    if (markData.item_list.get(i).children_item_list.get(j).Score_Type.equals("2")
                            && markData.item_list.get(i).children_item_list.get(j).Item_Score.equals(markData.item_list.get(i).children_item_list.get(j).item_detail_list.get(0).MSIRD_Score)) {
                        if (markData.item_list.get(i).children_item_list.get(j).Item_Score.equals(markData.item_list.get(i).children_item_list.get(j).item_detail_list.get(0).MSIRD_Score)) {
                            markData.item_list.get(i).children_item_list.get(j).yesorno = "0";
                        } else {
                            markData.item_list.get(i).children_item_list.get(j).yesorno = "1";
                        }
                    }
                    markData.item_list.get(i).children_item_list.get(j).Item_Score = markData.item_list.get(i).children_item_list.get(j).Item_Score;
                }
            }

            Intent intent = new Intent(ScoredViewSeeOsceNowActivity.this, ScoreActivity.class);
            // checkId is passed on only when it is a real task ID; a null, empty or "-1" value is
            // left out.
            if (getIntent().getStringExtra("checkId")!= null && !getIntent().getStringExtra("checkId").equals("") && !getIntent().getStringExtra("checkId").equals("-1")) {
                intent.putExtra("checkId", getIntent().getStringExtra("checkId"));
            }

            intent.putExtra("userID", getIntent().getStringExtra("id"));
            intent.putExtra("userName", getIntent().getStringExtra("name"));
            intent.putExtra("userNumber", getIntent().getStringExtra("num"));
            intent.putExtra("uuid", getIntent().getStringExtra("uuid"));
            // The whole in-memory sheet is passed, including changes the adapter made while
            // binding, such as full marks filled in or synthesized children.
            intent.putExtra("infos", markData);
            intent.putExtra("remark",comment);
            intent.putExtra("editScore","1");
            intent.putExtra("infosOrMarkData",4);
            // Any non-null "source_activity" is forwarded as the fixed value
            // "checkScoreSeeActivity", not as the value received.
            if(getIntent().getStringExtra("source_activity")!=null) {
                intent.putExtra("source_activity","checkScoreSeeActivity");
            }
            startActivity(intent);
        }catch (Exception e){
            System.out.println(e);
        }
    }

    //按选点信息高亮评分项文字
    public final void applyHighlight(String MSI_ID,TextView textView) {
        // Colours ranges of an item's title text. Each dot whose MSIR_ID equals the item's MSI_ID
        // gets white text on a highlight background from StartPos up to, but not including,
        // EndPos; for "Check airway" with 6 and 12, "airway" is marked. The match succeeds only if
        // MSIR_ID was a JSON string, because a JSON number is stored as a number and String.equals
        // then returns false. Positions must lie within the text, or setSpan throws.
        SpannableStringBuilder ssb = new SpannableStringBuilder(
                textView.getText().toString());

        if (dots != null&&dots.size()!=0) {
            for (int i = 0; i < dots.size(); i++) {
                if (MSI_ID.equals(dots.get(i).get("MSIR_ID"))) {      //添加选点
                    ForegroundColorSpan fcs = new ForegroundColorSpan(
                            Color.WHITE);
                    ssb.setSpan(fcs,Integer.valueOf(dots.get(i).get("StartPos").toString()),Integer.valueOf(dots.get(i).get("EndPos").toString()),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    BackgroundColorSpan bcs = new BackgroundColorSpan(getResources().getColor(R.color.textbackgrounddandard));
                    ssb.setSpan(bcs,Integer.valueOf(dots.get(i).get("StartPos").toString()),Integer.valueOf(dots.get(i).get("EndPos").toString()),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }
            textView.setText(ssb);
        } else if(dots == null || dots.size() ==0){
            // With no dots at all, the whole view gets black text on the table-line colour instead
            // of per-range spans.
            textView.setTextColor(Color.BLACK);
            textView.setBackgroundColor(getResources().getColor(R.color.tablelinecolor));
            textView.setText(ssb);
        }
    }

    /**
     * Cached in each inflated child view's tag, so recycled rows skip the findViewById lookups.
     */
    public class ChildViewHolder {
        public TextView titleView;
        public TextView scoreView;
        public SegmentSeekBarView segmentView;
        public LinearLayout itemLayout;
    }

    /**
     * Cached in each group view's tag in the same way. divider separates a group from the one
     * above it.
     */
    public class GroupViewHolder {
        public TextView titleView;
        public LinearLayout layout;
        public View divider;
    }

    /**
     * Maps markData onto the list: each entry in item_list is a group, and its children_item_list
     * holds the rows. Every call reads the outer activity's current markData, so replacing that
     * field and calling notifyDataSetChanged is enough to refresh.
     */
    public class ScoreListAdapter extends BaseExpandableListAdapter {

        public Context mContext;

        /**
         * mContext is used to inflate the row layouts and to read the font-size preference.
         */
        public ScoreListAdapter(Context context) {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    notifyDataSetChanged();
                    super.handleMessage(msg);
                }
            };
            mContext = context;
        }

        /**
         * Stable IDs here are just the positions from getGroupId and getChildId. They stay valid
         * only while the sheet's structure is unchanged.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Returns 0 until markData is set, which also keeps the expand loop in initViews from
         * running on an empty sheet.
         */
        @Override
        public int getGroupCount() {
            if (ScoredViewSeeOsceNowActivity.this.markData != null) {
                if (ScoredViewSeeOsceNowActivity.this.markData == null)
                    return 0;
            } else
                return 0;
            return ScoredViewSeeOsceNowActivity.this.markData.item_list.size();
        }

        /**
         * A group with a null child list gets one synthesized child copied from the group, with
         * MSI_ID, MSI_Item, MSI_Score and Item_Score "-1". That child is stored back into
         * markData, so later getChild and getChildView calls find it, and its null Score_Type
         * skips the score-widget setup. MS_Sum must be a decimal string here, because BigDecimal
         * throws on any other value, null included.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (ScoredViewSeeOsceNowActivity.this.markData != null) {
                if (ScoredViewSeeOsceNowActivity.this.markData == null)
                    return 0;
                if (ScoredViewSeeOsceNowActivity.this.markData.item_list
                        .get(groupPosition).children_item_list == null) {
                    new DecimalFormat("0.0").format(new BigDecimal(
                            ScoredViewSeeOsceNowActivity.this.markData.MS_Sum));

                    List<MarkSheet.children_item> children_item_listTests = new ArrayList<MarkSheet.children_item>();
                    MarkSheet.Items test = ScoredViewSeeOsceNowActivity.this.markData.item_list
                            .get(groupPosition);
                    MarkSheet.children_item children_item_list1Test = new MarkSheet.children_item();
                    children_item_list1Test.MSI_ID = test.MSI_ID;
                    children_item_list1Test.MSI_Item = test.MSI_Item;
                    children_item_list1Test.MSI_Score = test.MSI_Score;
                    children_item_list1Test.Item_Score = "-1";
                    try {
                        children_item_listTests.add(children_item_list1Test);
                        ScoredViewSeeOsceNowActivity.this.markData.item_list
                                .get(groupPosition).children_item_list = children_item_listTests;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } // 此处写法对数据结构产生影响
                    return 1;
                } else {
                    new DecimalFormat("0.0").format(new BigDecimal(
                            ScoredViewSeeOsceNowActivity.this.markData.MS_Sum));
                    return ScoredViewSeeOsceNowActivity.this.markData.item_list
                            .get(groupPosition).children_item_list.size();
                }
            }else{
                return 0;
            }
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (ScoredViewSeeOsceNowActivity.this.markData != null) {
                if (ScoredViewSeeOsceNowActivity.this.markData == null)
                    return null;
            } else
                return null;

            return ScoredViewSeeOsceNowActivity.this.markData.item_list
                    .get(groupPosition);
        }

        /**
         * If a group's child list is still null, the group object itself is returned in place of a
         * child. Normally getChildrenCount has already filled the list by then.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (ScoredViewSeeOsceNowActivity.this.markData == null)
                return null;
            List<MarkSheet.children_item> children_item_list = ScoredViewSeeOsceNowActivity.this.markData.item_list
                    .get(groupPosition).children_item_list;
            if (children_item_list == null) {
                MarkSheet.Items test = ScoredViewSeeOsceNowActivity.this.markData.item_list
                        .get(groupPosition);
                return test;
            }
            return ScoredViewSeeOsceNowActivity.this.markData.item_list
                    .get(groupPosition).children_item_list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * The group row is inflated once and reused through its holder. The divider is hidden only
         * above the first group, and the title is the URL-decoded MSI_Item. A position past the
         * end of item_list leaves the previous title.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            MarkSheet.Items item_detail;
            GroupViewHolder groupViewHolder;
            if (convertView == null) {
                ScoredViewSeeOsceNowActivity.this.getLayoutInflater();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.scorelist_details_group_osce_new, null);
                groupViewHolder = new GroupViewHolder();
                groupViewHolder.layout = (LinearLayout) convertView.findViewById(R.id.scoretitle);
                // 为视图应用内边距
                if (groupViewHolder.layout != null) {
                    ViewUtils.adaptLayout(groupViewHolder.layout,true);
                }
                groupViewHolder.titleView = (TextView) convertView
                        .findViewById(R.id.scorelist_item_title);
                groupViewHolder.titleView.setTextColor(getResources().getColor(2131034161));
                groupViewHolder.divider = (View)convertView.findViewById(R.id.line_divide);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            if(groupPosition != 0) {
                groupViewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                groupViewHolder.divider.setVisibility(View.GONE);
            }
            try {
                if (ScoredViewSeeOsceNowActivity.this.markData != null) {
                    if (ScoredViewSeeOsceNowActivity.this.markData.item_list.size() > groupPosition) {
                        item_detail = ScoredViewSeeOsceNowActivity.this.markData.item_list
                                .get(groupPosition);
                        groupViewHolder.titleView.setText(java.net.URLDecoder
                                .decode(item_detail.MSI_Item, "UTF-8"));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Fills one item row: decoded title, highlights, "score/max" text, and the segment view
         * chosen by Score_Type. The segment view is hidden on this screen but still configured,
         * and with modelValue "0" its setup writes full marks into unscored items of markData.
         * Only NumberFormatException and UnsupportedEncodingException are caught, so a bad number
         * stops this row's setup, but the view is still returned and message 1 is still sent.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder childViewHolder;
            SharedPreferences sp = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
            MarkSheet.children_item item;
            new DecimalFormat("0.0");
            if (convertView == null) {
                ScoredViewSeeOsceNowActivity.this.getLayoutInflater();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.scorelist_details_children_osce_new, null);
                childViewHolder = new ChildViewHolder();
                childViewHolder.itemLayout = (LinearLayout)convertView.findViewById(R.id.childRootLayout);
                // 为视图应用内边距
                if (childViewHolder.itemLayout != null) {
                    ViewUtils.adaptLayout(childViewHolder.itemLayout,true);
                }
                childViewHolder.titleView = (TextView) convertView.findViewById(R.id.scorelist_item_details_title);
                tvList.add(childViewHolder.titleView);
                // The "sampleFontSize" preference must be an integer string in dp. It applies only
                // when a row is inflated, so recycled rows keep the size they were created with.
                if (sp.contains("sampleFontSize")) {
                int index = Integer.parseInt(sp.getString("sampleFontSize",null));
                childViewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,index);
                }
                childViewHolder.scoreView = (TextView) convertView
                        .findViewById(R.id.scorelist_item_details_score);
                childViewHolder.segmentView = (SegmentSeekBarView) convertView
                        .findViewById(R.id.scorelist_item_rb_score);
                // Hidden once at inflation; nothing below makes it visible again.
                childViewHolder.segmentView.setVisibility(View.GONE);
                convertView.setTag(childViewHolder);

            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            try {
                if (ScoredViewSeeOsceNowActivity.this.markData != null) {
                    if (ScoredViewSeeOsceNowActivity.this.markData == null)
                        return null;
                    if (groupPosition < ScoredViewSeeOsceNowActivity.this.markData.item_list.size()) {
                        item = ScoredViewSeeOsceNowActivity.this.markData.item_list.get(groupPosition).children_item_list
                                .get(childPosition);
                        // The MSI_ID tag is read straight back to choose this item's dot ranges in
                        // applyHighlight.
                        childViewHolder.titleView.setTag(item.MSI_ID);
                        childViewHolder.titleView.setText(java.net.URLDecoder.decode(item.MSI_Item, "UTF-8"));
                        if(childViewHolder.titleView.getTag()!=null){
                            ScoredViewSeeOsceNowActivity.this.applyHighlight(childViewHolder.titleView.getTag().toString(),childViewHolder.titleView);
                        }
                        // A maximum containing "-" is shown as "/0.00". Otherwise the text reads,
                        // for example, "3.5/5"; an unscored item reads "-1/5".
                        if (item.MSI_Score.contains("-")) {
                            childViewHolder.scoreView.setText(item.Item_Score
                                    + "/0.00");
                        } else {
                            childViewHolder.scoreView.setText(item.Item_Score + "/"
                                    + item.MSI_Score);
                        }
                        childViewHolder.segmentView.setGroupId(groupPosition);
                        childViewHolder.segmentView.setChildId(childPosition);
                        childViewHolder.segmentView.setScore(isScorePermit);
                        childViewHolder.segmentView
                                .setOnSegmentViewClickListener(new SegmentSeekBarView.OnSegmentClickListener() {
                                    @Override
                                    public void onSegmentClick(int groupId, int childId, View view, HashMap<String, Object> obj) {
                                        MarkSheet.children_item item = ScoredViewSeeOsceNowActivity.this.markData.item_list
                                                .get(groupId).children_item_list
                                                .get(childId);
                                        String score = (String) obj.get("totalScore");
                                        if(obj.containsKey("rating")){
                                            item.rating = (String) obj.get("rating");
                                        }
                                        if(obj.containsKey("detailContent")){
                                            item.detail = (String) obj.get("detailContent");
                                        }
                                        if(obj.containsKey("yesorno")){
                                            item.yesorno = (String) obj.get("yesorno");
                                        }
                                        if(score.equals("")){
                                            item.Item_Score = "-1";
                                        }else{
                                            item.Item_Score = score;
                                        }
                                    }
                                });
                        // A null Score_Type, as on synthesized children, skips all widget setup.
                        // Unknown types also fall through, leaving only the title and the score
                        // text.
                        if (item.Score_Type != null) {
                            switch (item.Score_Type) {
                                case "0":
                                    childViewHolder.segmentView.setFlag(0);
                                    childViewHolder.segmentView.buildContent();
                                    childViewHolder.segmentView.setProgressStep(progressStep);
                                    childViewHolder.segmentView.setMaxScore(item.MSI_Score);
                                    childViewHolder.segmentView.setMSI_RealScore(item.Item_Score);

                                    SeekBar seekBar = childViewHolder.segmentView.getSb();
                                    // The bar has one step per progressStep, rounded up. A maximum
                                    // of 5 with step 0.5 gives 10, and 2.2 gives 4.4 + 1,
                                    // truncated to 5.
                                    seekBar.setMax((int)(Float.parseFloat(item.MSI_Score)%(Float.parseFloat(progressStep))==0?
                                            Float.parseFloat(item.MSI_Score)/(Float.parseFloat(progressStep)):
                                            Float.parseFloat(item.MSI_Score)/(Float.parseFloat(progressStep))+1));
                                    TextView scoreText = childViewHolder.segmentView.getTextValue();
                                    // An unscored item, Item_Score "-1", is left blank at 0 in
                                    // mode "1". In any other mode it is set to full marks, and
                                    // that value is written into the model.
                                    if (item.Item_Score.equals("-1")){
                                       if (modelValue.equals("1")){
                                           scoreText.setText("");
                                           seekBar.setProgress(0);
                                       }else{
                                           seekBar.setProgress(seekBar.getMax());
                                           item.Item_Score = String.valueOf(item.MSI_Score);
                                           scoreText.setText(item.Item_Score);
                                       }
                                    }else {
                                        // Uses the same round-up rule as the bar's maximum: 3.5
                                        // with step 0.5 gives 7, and 3.2 gives 6.4 + 1, truncated
                                        // to 7.
                                        seekBar.setProgress((int) (Float.parseFloat(item.Item_Score) % (Float.parseFloat(progressStep)) == 0 ?
                                                Float.parseFloat(item.Item_Score) / (Float.parseFloat(progressStep)) :
                                                Float.parseFloat(item.Item_Score) / (Float.parseFloat(progressStep)) + 1));
                                        scoreText.setText(item.Item_Score);
                                    }
                                    break;
                                case "1":
                                    childViewHolder.segmentView.setFlag(1);
                                    childViewHolder.segmentView.setChildrenItem(item);
                                    childViewHolder.segmentView.buildContent();
                                    TextView valueText = childViewHolder.segmentView.getTextValue();
                                    // For rating-type items, an unset rating "-1" in mode "0" gets
                                    // full marks in the model, but the text is not updated. Any
                                    // other rating shows the stored score.
                                    if(item.rating.equals("-1")){
                                        if (modelValue.equals("0")) {
                                            item.Item_Score = String.valueOf(item.MSI_Score);
                                        }
                                    }else{
                                        valueText.setText(item.Item_Score);
                                    }
                                    break;
                                case "2":
                                    childViewHolder.segmentView.setFlag(2);
                                    childViewHolder.segmentView.setChildrenItem(item);
                                    childViewHolder.segmentView.buildContent();
                                    TextView valueText2 = childViewHolder.segmentView.getTextValue();
                                    if(!item.Item_Score.equals("-1")){
                                        valueText2.setText(item.Item_Score);
                                    }
                                    ToggleButton toggleButton = childViewHolder.segmentView.getYesOrNo();
                                    // An unset yesorno "-1" in mode "0" means full marks and a
                                    // checked toggle. Otherwise "0" unchecks the toggle and any
                                    // other value checks it.
                                    if(item.yesorno.equals("-1")){
                                        if (modelValue.equals("0")) {
                                            item.Item_Score = String.valueOf(item.MSI_Score);
                                            toggleButton.setChecked(true);
                                        }
                                    }else{
                                        if(item.yesorno.equals("0"))
                                            toggleButton.setChecked(false);
                                        else
                                            toggleButton.setChecked(true);
                                    }
                                    childViewHolder.segmentView.getDetailValue().setText(item.detail);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Posted for every child bind, so the text scaler is rebuilt after each row is filled.
            Message message = new Message();
            message.what = 1;
            mhandler.sendMessage(message);
            return convertView;

        }

    }
}
