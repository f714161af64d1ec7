/*
 * Shows one student's scored mark sheets as stacked expandable lists inside a scroll view, with a
 * comment row and score images in a footer under the last sheet. The intent extra "unUpload" picks
 * the data source. When it is "0", rows saved in the local studentinfo table for this exam, rater
 * and student are parsed and shown, together with an upload button. Otherwise a server request
 * fills sheetData. Either path ends in buildScoreViews, which makes one list per sheet through
 * createScoreView, each backed by a ScoreAdapter that reads the shared sheetData field. Comment
 * edits come back through onActivityResult and are either posted per sheet through updateRemark or
 * written into the local rows, while uploadAllPending posts every local row and finishes the
 * activity once all replies are in.
 */
package com.velmelix.webview;

import com.koushikdutta.async.future.FutureCallback;

import android.app.Activity;
import android.app.AlertDialog.Builder;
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
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.score.AnimatedMessageDialog;
import app.score.WeakImageSpan;
import app.database.ScoreDbHelper;
import app.scoring.AppUtils;
import app.scoring.ViewUtils;

import app.common.LogTags;

import com.velmelix.webview.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.MarkSheetScoreSee;
import com.tormeza.model.MarkSheetScoreSeeNewS;
import com.tormeza.model.UpdateScoreRemark;
import com.velmelix.webview.tools.GroupView.MListView;

import com.koushikdutta.ion.Ion;

import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * All state lives in fields shared by the view builders, the network callbacks and the adapter, so
 * sheetData has to be filled before buildScoreViews runs.
 */
public class ScoreViewSeeNewActivity extends Activity {
    public GlobalSetting app;
    /**
     * Set from the alternate row list in onCreate, or reused as a temporary per local row during
     * the offline load; the views are drawn from sheetData, not from this field.
     */
    public MarkSheetScoreSee markSheet;
    /**
     * Comment currently shown; a non-empty value is passed to the comment editor as its starting
     * text, and onActivityResult replaces it with the trimmed edit.
     */
    public String comment = "";
    public RelativeLayout rootLayout;
    /**
     * Loading dialog shown while scores load or a comment uploads; every callback checks it for
     * null before dismissing.
     */
    public AnimatedMessageDialog progressDialog;
    /**
     * Sheets on screen, one entry per mark sheet; each ScoreAdapter indexes into it by groupIndex,
     * and buildScoreViews may replace it with a filtered, reordered copy.
     */
    public MarkSheetScoreSeeNewS sheetData;
    /**
     * Replaced on each createScoreView call, so after the build it refers to the adapter of the
     * last sheet.
     */
    public ScoreAdapter scoreAdapter;
    public LinearLayout numLayout, nameLayout, classLayout;
    public LinearLayout.LayoutParams commentLayoutParams;
    public TextView nameText, numText;
    /**
     * Assigned in createCommentHeader; the icon and prompt pair and commentText are shown
     * alternately, depending on whether a comment exists.
     */
    public TextView commentAddText, commentText;
    private DecimalFormat df = new DecimalFormat("0.00");
    public ImageView commentIcon;
    /**
     * Score text view of each sheet, appended in the order the sheets are built.
     */
    public List<TextView> scoreViews = new ArrayList<>();

    /**
     * Comment read for the footer, taken from the newest local row offline or from the first
     * sheet's Remark online.
     */
    public String remark = "";
    /**
     * SI_ID sent by updateRemark; set to the first sheet's id after loading and to each sheet's id
     * just before that sheet's update request is built.
     */
    public String scoreInfoId ="";
    public ScrollView scrollView;

    public LinearLayout backLayout;
    /**
     * Time in milliseconds of the previous upload tap, read and overwritten by isFastClick.
     */
    public long lastClickTime;
    public TextView statusText;
    public TextView submitText;
    /**
     * Made visible only on the offline path, together with the status text.
     */
    public LinearLayout uploadStatusLayout;

    /**
     * Builds the tappable comment row: an icon and an add-comment prompt, plus a hidden text view
     * that later displays the comment. The three views are stored in fields so that
     * addCommentFooter, updateRemark and onActivityResult can switch between them, and calling
     * this again would repoint those fields at the new row. The margins are raw pixel values and
     * do not go through dpToPx.
     */
    public final LinearLayout createCommentHeader() {
        commentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        commentLayoutParams.setMargins(
                20, 30,
                20, 30);

        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(commentLayoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);


        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imgParams.gravity = Gravity.CENTER_VERTICAL;
        textParams.gravity = Gravity.CENTER_VERTICAL;

        //初始化
        commentIcon = new ImageView(this);
        commentAddText = new TextView(this);
        commentText = new TextView(this);
        commentIcon.setLayoutParams(imgParams);
        commentAddText.setLayoutParams(textParams);
        commentIcon.setBackgroundResource(2131165544);
        commentAddText.setText("添加评语");
        commentAddText.setTextColor(getResources().getColor(2131034160));
        // Only the left padding is converted with dpToPx, so the prompt keeps a 10 dp gap from the
        // icon at any screen density.
        commentAddText.setPadding(dpToPx(10), 0, 0, 0);
        layout.addView(commentIcon);
        layout.addView(commentAddText);
        layout.addView(commentText);
        // commentText starts hidden and appears only once a non-empty comment is set.
        commentText.setVisibility(View.GONE);
        return layout;

    }

    /**
     * Appends the footer under the last sheet's list: a separator, the comment row, then either
     * the locally saved image or the images fetched from the server. It reads the first entry of
     * the local rows or of sheetData, so an empty source list throws here.
     */
    public final void addCommentFooter(ExpandableListView listView) {
        //添加尾部评语栏
        LinearLayout footerLayoutParent = new LinearLayout(this);
        View sep2p=new View(this);
        sep2p.setBackground(getResources().getDrawable(2131034270));
        sep2p.setMinimumHeight(15);
        LinearLayout.LayoutParams layoutParams0=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        sep2p.setLayoutParams(layoutParams0);

        // The separator comes first, so it sits between the last list and the comment row.
        footerLayoutParent.addView(sep2p);
        footerLayoutParent.setPadding(0, 15, 0, 0);
        footerLayoutParent.setBackgroundColor(Color.TRANSPARENT);
        footerLayoutParent.setOrientation(LinearLayout.VERTICAL);
        footerLayoutParent.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams footerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        footerLayoutParams.gravity = Gravity.CENTER;

        LinearLayout commentLayout = createCommentHeader();
        footerLayoutParent.addView(commentLayout);
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor opens only when not in offline mode; with unUpload equal to "0" a tap
                // does nothing.
                if(getIntent().getStringExtra("unUpload")==null||!getIntent().getStringExtra("unUpload").equals("0")){

                    Intent intent = new Intent(ScoreViewSeeNewActivity.this, CommentActivity.class);
                    if (!comment.equals("")) {
                        intent.putExtra("text", comment);
                    }
                    // Request code 1 is the one onActivityResult checks before it reads the
                    // result.
                    startActivityForResult(intent, 1);
                }
            }
        });
        // Offline, the remark comes from rows.get(0), which is the newest saved row because
        // queryLocalScores sorts by _id descending.
        if(getIntent().getStringExtra("unUpload") != null&&getIntent().getStringExtra("unUpload").equals("0")){

            ArrayList<HashMap<String, Object>> rows=queryLocalScores();
            remark=rows.get(0).get("comment").toString();
        }else {
            // Online, the first sheet's Remark stands for the comment of all sheets.
            remark = sheetData.StudentScoreList.get(0).Remark;
        }
        // A null remark leaves the row as createCommentHeader built it, which already shows the
        // icon and the add prompt.
        if (remark != null ) {
            if (remark.equals("")) {
                commentIcon.setVisibility(View.VISIBLE);
                commentAddText.setVisibility(View.VISIBLE);
                commentText.setVisibility(View.GONE);
            } else {
                comment = remark;
                commentIcon.setVisibility(View.GONE);
                commentAddText.setVisibility(View.GONE);
                commentText.setVisibility(View.VISIBLE);

                Spannable span;
                // Two spaces and four placeholder letters are appended so that an image span can
                // cover the letters. For remark "Good" (length 4) the text is "Good  icon", and
                // the span runs from 6 to 10, exactly over "icon".
                span = new SpannableStringBuilder(remark+"  icon");

                span.setSpan(new WeakImageSpan(this, 2131165406, 1), remark.length()+2, remark.length()+6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                commentText.setText(span);
                commentText.setTextColor(getResources().getColor(2131034160));
            }
        }

        //底部添加图片
        LinearLayout imageLayout = new LinearLayout(this);
        imageLayout.setOrientation(LinearLayout.VERTICAL);
        // Offline shows the image file saved with the newest local row; online fetches the first
        // image and, when SI_IsHasSign2 is "1", a second one, both asynchronously.
        if(getIntent().getStringExtra("unUpload") != null&&getIntent().getStringExtra("unUpload").equals("0")) {

            ArrayList<HashMap<String, Object>> rows=queryLocalScores();
            ImageView img = new ImageView(this);
            img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // The stored column holds a file path; if decoding fails the bitmap is null and the
            // image view stays empty.
            Bitmap bitmap= BitmapFactory.decodeFile((rows.get(0)).get("image").toString());
            img.setImageBitmap(bitmap);

            LinearLayout sep2 = new LinearLayout(this);
            sep2.setMinimumHeight(60);
            View sep2p0=new View(this);
            sep2p0.setBackground(getResources().getDrawable(2131034270));
            sep2p0.setMinimumHeight(15);
            LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            sep2p0.setLayoutParams(layoutParams1);
            footerLayoutParent.addView(sep2p0);
            footerLayoutParent.addView(img);
            footerLayoutParent.addView(sep2);
        }else {


            // The fetched images are appended when their requests finish, after adaptLayout and
            // addFooterView below have already run, and their relative order follows the order of
            // the replies.
            addScoreImage(sheetData.StudentScoreList.get(0).SI_ID, footerLayoutParent);
            if (sheetData.StudentScoreList.get(0).SI_IsHasSign2!=null&&sheetData.StudentScoreList.get(0).SI_IsHasSign2.equals("1")){
                addSecondScoreImage(sheetData.StudentScoreList.get(0).SI_ID, footerLayoutParent);
            }
        }
        ViewUtils.adaptLayout(footerLayoutParent,true);
        // The footer is added before createScoreView calls setAdapter, the order that older
        // ListView implementations require.
        listView.addFooterView(footerLayoutParent);
    }

    /**
     * Converts dp to pixels, rounding to the nearest integer. At density 2.0, dp 10 gives
     * 10*2.0+0.5 = 20.5, which truncates to 20. At density 1.5, dp 5 gives 7.5+0.5 = 8.0, which
     * gives 8.
     */
    public final int dpToPx(int dp) {
        // 获取屏幕密度
        float density = getResources().getDisplayMetrics().density;
        // 根据密度计算出px
        return (int) (dp * density + 0.5f);
    }


    /**
     * Builds one sheet's expandable list with a header showing its position, title and score over
     * total, and returns it for buildScoreViews to stack. groupIndex is the sheet's position in
     * sheetData: it numbers the header, selects the data inside ScoreAdapter, and decides whether
     * this list gets the comment footer.
     */
    public final ExpandableListView createScoreView(MarkSheetScoreSee score, int groupIndex) {
        LinearLayout scoreHeaderLayout = new LinearLayout(this);
        scoreHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
        scoreHeaderLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout scoreTitleLayout = new LinearLayout(this);
        scoreTitleLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView index = new TextView(this);
        // Numbers appear only when several sheets are shown; a single sheet gets an empty index
        // view.
        if (sheetData.StudentScoreList.size() > 1) {
            index.setText((groupIndex + 1) + "");
            index.setTextColor(getResources().getColor(2131034482));
            index.setTextSize((float) 16);
        }
        LinearLayout.LayoutParams paramsIndex = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsIndex.setMargins(30, 0, 0, 0);
        index.setLayoutParams(paramsIndex);
        TextView scoreTitle = new TextView(this);
        // With login info present and no exam id, the title is just the decoded sheet name.
        // Otherwise a code prefix is looked up in the current student's row of app.rowList, and a
        // null login info also takes that branch.
        if (app.getLoginInfo() != null && app.getLoginInfo().E_ID == null) {

            try {
                scoreTitle.setText(URLDecoder.decode(score.MS_Name, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // The current student's row is the first one whose U_ID equals app.token; the loop
            // breaks there, and if no row matches the title stays empty.
            for (HashMap<String, Object> row : app.rowList
            ) {
                String sUid = (String) row.get("U_ID");
                String type = (String) row.get("itemName");
                Log.i("zzz111", "myApp.gStudentId:" + app.token + "-----sUid" + sUid);
                if (sUid.equals(app.token)) {
                    // A single Qu_Code applies to every sheet: code "B" with sheet name "Skills"
                    // gives "B:Skills", while an empty code gives just "Skills".
                    if(row.get("Qu_Code")!=null&&!row.get("Qu_Code").toString().contains(",")){
                        try {

                            if (row.get("Qu_Code") != null && !row.get("Qu_Code").toString().equals("")) {
                                scoreTitle.setText(row.get("Qu_Code").toString() + ":" + URLDecoder.decode(score.MS_Name, "UTF-8"));
                            } else {

                                scoreTitle.setText(URLDecoder.decode(score.MS_Name, "UTF-8"));
                            }
                            scoreTitle.setPadding(15, 0, 0, 0);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }else if(row.get("Qu_Code")!=null&&row.get("Qu_Code").toString().contains(",")){

                        String[] Qu_Code=((String)row.get("Qu_Code")).split(",");
                        String[] MS_ID=((String)row.get("MS_ID")).split(",");
                        for(int i=0;i<MS_ID.length;i++){
                            if(MS_ID[i].equals(score.MS_ID)){
                                try {
                                    Log.i("Qu_Code[i]",Qu_Code[i]);
                                    scoreTitle.setText(Qu_Code[i] + ":" + URLDecoder.decode(score.MS_Name, "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }

        scoreTitle.setTextColor(getResources().getColor(2131034482));
        scoreTitle.setTextSize((float) 16);
        LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsTitle.setMargins(80, 0, 0, 0);
        scoreTitle.setLayoutParams(paramsTitle);
        scoreTitleLayout.addView(index);
        scoreTitleLayout.addView(scoreTitle);
        // Weights 107 and 20 split the header, so the title takes 107/127 of the width and the
        // score block takes the remaining 20/127.
        scoreTitleLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 107));
        //添加评分
        LinearLayout scorePer = new LinearLayout(this);
        scorePer.setOrientation(LinearLayout.HORIZONTAL);
        scorePer.setGravity(Gravity.CENTER);
        scorePer.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 20));
        //总分
        TextView totalScore = new TextView(this);
        // The header score reads as the sheet's SI_Score, then "/" and MS_Sum, for example
        // "42/50".
        totalScore.setText("/" + score.MS_Sum);
        totalScore.setTextColor(getResources().getColor(2131034160));
        totalScore.setTextSize((float) 12);
        totalScore.setGravity(Gravity.CENTER);
        totalScore.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        //自己的分
        TextView myScore = new TextView(this);
        myScore.setTextSize((float) 12);
        myScore.setGravity(Gravity.CENTER);
        myScore.setTextColor(getResources().getColor(2131034389));
        myScore.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        myScore.setText(score.SI_Score);
        scoreViews.add(myScore);
        scoreHeaderLayout.setMinimumHeight(30);
        scoreHeaderLayout.setBackgroundResource(2131165472);
        scorePer.addView(myScore);
        scorePer.addView(totalScore);
        scoreHeaderLayout.addView(scoreTitleLayout);
        scoreHeaderLayout.addView(scorePer);

        ViewUtils.adaptLayout(scoreHeaderLayout,true);

        ExpandableListView listView = new MListView(this);

        listView.setDivider(getResources().getDrawable(2131034267));
        listView.setChildDivider(getResources().getDrawable(2131034267));
        listView.setDividerHeight(1);
        listView.setBackground(getResources().getDrawable(2131165598));
        listView.setSelector(getResources().getDrawable(2131034474));
        // The score header is added before setAdapter below, as is the footer.
        listView.addHeaderView(scoreHeaderLayout);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                return false;
            }
        });
        listView.setGroupIndicator(null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setFastScrollEnabled(false);
        // Returning true consumes group taps, so groups stay expanded after the loop at the end
        // expands them all.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView listView, View v, int groupPosition, long id) {
                return true;
            }
        });

        // The adapter reads sheetData at groupIndex rather than the score argument, so sheetData
        // must already hold this sheet at that index.
        scoreAdapter = new ScoreAdapter(this, score, groupIndex);
        // Only the last sheet's list gets the comment footer, so the comment and images appear
        // once, below everything.
        if (groupIndex == sheetData.StudentScoreList.size() - 1){
            addCommentFooter(listView);
        }
        listView.setAdapter(scoreAdapter);

        // Expanding every group up front shows all items at once; getGroupCount returns 0 while
        // sheetData is null.
        for (int i = 0; i < scoreAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        return listView;
    }

    /**
     * Creates one list per sheet in sheetData, after optionally filtering and reordering the
     * sheets by the current student's MS_ID list, and puts all the lists into one vertical
     * container inside scrollView. A ScrollView takes a single direct child, so the container is
     * added once, after the last list.
     */
    public final void buildScoreViews() {

        LinearLayout totalView = new LinearLayout(this);
        totalView.setBackgroundResource(2131034270);
        totalView.setOrientation(LinearLayout.VERTICAL);

        // With several sheets and a comma-separated MS_ID in the student's row, sheetData is
        // rebuilt to hold only the listed sheets, in the listed order. For example, MS_ID "7,3"
        // over sheets 3, 7 and 9 yields 7 then 3, and 9 is dropped. A single MS_ID or no matching
        // row leaves sheetData unchanged.
        if (sheetData.StudentScoreList.size() > 1){
            for (HashMap<String, Object> row : app.rowList
            ) {
                String sUid = (String) row.get("U_ID");
                String type = (String) row.get("itemName");
                if (sUid.equals(app.token)) {
                    if(row.get("MS_ID")!=null) {
                        if(row.get("MS_ID").toString().contains(",")) {
                            String[] MS_ID = ((String) row.get("MS_ID")).split(",");
                            MarkSheetScoreSeeNewS sheetDataNew= new MarkSheetScoreSeeNewS();
                            for (int j = 0; j < MS_ID.length; j++) {
                                for (int i = 0; i < sheetData.StudentScoreList.size(); i++) {
                                    if (MS_ID[j].equals(sheetData.StudentScoreList.get(i).MS_ID)) {
                                        sheetDataNew.StudentScoreList.add(sheetData.StudentScoreList.get(i));
                                    }
                                }
                                // The swap happens only after the final id is processed, so the
                                // inner loop always scans the original list.
                                if (j == MS_ID.length - 1) {
                                    sheetData = sheetDataNew;
                                }
                            }
                        }
                    }
                    break;
                }
            }

        }

        // The filtering above has to finish first, because createScoreView reads sheetData's size
        // to number headers and to choose which list gets the footer. An empty list adds nothing
        // to scrollView.
        for (int j = 0; j < sheetData.StudentScoreList.size(); j++) {

            ExpandableListView scoreView = createScoreView(sheetData.StudentScoreList.get(j), j);
            // Every list after the first gets a 20-pixel top margin to separate it from the one
            // above.
            if (j != 0){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 20, 0, 0);
                scoreView.setLayoutParams(params);
            }
            totalView.addView(scoreView);
            if (j == sheetData.StudentScoreList.size() - 1) {
                scrollView.addView(totalView);
            }
        }
    }

    /**
     * Posts one sheet's comment to the server with the current scoreInfoId and, on a "1" reply,
     * shows the comment in the footer; i is the sheet's index. scoreInfoId is read while the
     * request is built, so the caller can change it before the next call. A "-99" reply opens a
     * non-cancelable dialog whose button starts LoginActivity and finishes this one.
     */
    public final void updateRemark(String remark, int i) {
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);

        String url = "";
        // The fallback host is used only when no ipconfig preference is saved; unlike the load
        // methods, this method does not return early in that case.
        String ipconfig = preferences.getString("ipconfig", "203.0.113.10:8006");
        String ipPrefix = preferences.getString("ipPrefix", "http://");
        String path = "/AppDataInterface/HandScore.aspx/UpdateScoreRemark";
        url = ipPrefix + ipconfig + path;

        // The 15000 ms timeout is 15 seconds; after it, the callback receives an exception and the
        // network error dialog is shown.
        Ion.with(this).load(url)
                .setTimeout(15000)
                .setBodyParameter("SI_ID",scoreInfoId )
                .setBodyParameter("Remark",remark)
                .setBodyParameter("token",app.getLoginInfo().token)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(@Nullable Exception e, @Nullable JsonObject result) {
                // The loading dialog closes when the reply for the last index arrives, whatever
                // order the replies come in.
                if (i == sheetData.StudentScoreList.size() - 1 && progressDialog != null ) {
                    progressDialog.dismiss();
                }

                if (e != null) {
                    showUploadError(ScoreViewSeeNewActivity.this);
                } else {
                    Gson gson = new Gson();
                    // The reply is mapped to UpdateScoreRemark and only its result code is read;
                    // codes other than "1" and "-99" change nothing.
                    UpdateScoreRemark remarkEntiy = gson.fromJson(result.toString(), UpdateScoreRemark.class);
                    if (remarkEntiy.result.equals("1")) {
                        // An empty comment restores the add prompt; the sheet's stored Remark is
                        // overwritten only for a non-empty comment.
                        if (remark.equals("")) {
                            commentIcon.setVisibility(View.VISIBLE);
                            commentAddText.setVisibility(View.VISIBLE);
                            commentText.setVisibility(View.GONE);
                        } else {
                            Spannable span;
                            // Same placeholder layout as in addCommentFooter, with the image span
                            // covering the last four characters.
                            span = new SpannableStringBuilder(remark+"  icon");

                            span.setSpan(new WeakImageSpan(ScoreViewSeeNewActivity.this, 2131165406, 1), remark.length()+2, remark.length()+6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            commentText.setText(span);
                            commentText.setTextColor(getResources().getColor(2131034160));
                            commentIcon.setVisibility(View.GONE);
                            commentAddText.setVisibility(View.GONE);
                            commentText.setVisibility(View.VISIBLE);
                            sheetData.StudentScoreList.get(i).Remark = remark;
                        }
                    } else if (remarkEntiy.result.equals("-99")){

                        Builder builder = new Builder(ScoreViewSeeNewActivity.this, 3);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                Intent intent = new Intent(ScoreViewSeeNewActivity.this, LoginActivity.class);
                                startActivity(intent);
                                ScoreViewSeeNewActivity.this.finish();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        });
    }

    /**
     * Static so that any Context can show the network failure notice; its only button does nothing
     * beyond the dialog's default dismissal.
     */
    public static void showUploadError(Context context) {
        Builder builder = new Builder(context, 3);
        builder.setMessage("上传失败，请检查网络");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create().show();
    }



    /**
     * Fetches all of the current student's scores from the server and, on success, fills
     * sheetData, scoreInfoId and the number and name texts, then builds the views. Without a saved
     * ipconfig it returns before any request is made.
     */
    public final void loadStudentScores() {
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (!preferences.contains("ipconfig")) {
            return;
        }

        LoginInfoType loginInfoType = app.loginInfo;
        String url = "";
        String ipconfig = preferences.getString("ipconfig", null);
        String ipPrefix = preferences.getString("ipPrefix", "http://");
        String path = "/AppDataInterface/HandScore.aspx/SearchStudentMultiScore";
        url = ipPrefix + ipconfig + path;

        // The login info's exam, station, room and rater ids identify the context, and
        // app.getToken() is sent as the student id.
        Ion.with(this).load(url)
                .setBodyParameter("E_ID", loginInfoType.E_ID)
                .setBodyParameter("ES_ID", loginInfoType.ES_ID)
                .setBodyParameter("Room_ID", loginInfoType.Room_ID)
                .setBodyParameter("U_ID", loginInfoType.U_ID)
                .setBodyParameter("Student_U_ID", app.getToken())
                .setBodyParameter("token", app.getLoginInfo().token)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception error, JsonObject result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Short-circuiting keeps result from being read when error is set; a failure or a
                // "0" reply shows a dialog whose button finishes the activity.
                if (error != null || result.get("result").getAsString().equals("0")) {
                    Builder builder = new Builder(ScoreViewSeeNewActivity.this, 3);
                    builder.setMessage("请检查网络连接");
                    builder.setTitle("错误");

                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ScoreViewSeeNewActivity.this.finish();
                        }
                    });
                    builder.create().show();
                } else {
                    // After the expired-session dialog nothing is parsed. Any exception while
                    // parsing other replies is caught and reported, so buildScoreViews is skipped.
                    if (result.get("result").getAsString().equals("-99")){
                        Builder builder = new Builder(ScoreViewSeeNewActivity.this, 3);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                Intent intent = new Intent(ScoreViewSeeNewActivity.this, LoginActivity.class);
                                startActivity(intent);
                                ScoreViewSeeNewActivity.this.finish();
                            }
                        });
                        builder.create().show();
                        return;
                    }

                    try {
                        Gson gson = new Gson();

                        Type type = new TypeToken<MarkSheetScoreSeeNewS>() {
                        }.getType();
                        // Gson maps the whole reply onto MarkSheetScoreSeeNewS; the first sheet
                        // supplies the SI_ID and the student's number and name.
                        sheetData = gson.fromJson(result, type);
                        scoreInfoId=sheetData.StudentScoreList.get(0).SI_ID;
                        // With both number and name shown, the number text wraps U_Name in
                        // parentheses, for example "(1024)". A missing numCheck preference makes
                        // the number text visible without setting it here.
                        if (preferences.contains("numCheck")){
                            if (preferences.getString("numCheck",null).equals("true")){
                                if (preferences.getString("nameCheck",null).equals("true")) {
                                    numText.setText("(" + URLDecoder.decode(sheetData.StudentScoreList.get(0).U_Name, "UTF-8") + ")");
                                }else {
                                    numText.setText(URLDecoder.decode(sheetData.StudentScoreList.get(0).U_Name, "UTF-8"));
                                }
                                numText.setVisibility(View.VISIBLE);
                            }else {
                                numText.setVisibility(View.GONE);
                            }
                        }else {
                            numText.setVisibility(View.VISIBLE);
                        }

                        // A missing nameCheck preference keeps the name text visible with whatever
                        // it held; only a stored "true" sets it from U_TrueName.
                        if (preferences.contains("nameCheck")){
                            if (preferences.getString("nameCheck",null).equals("true")) {
                                nameText.setVisibility(View.VISIBLE);
                                nameText.setText(URLDecoder.decode(sheetData.StudentScoreList.get(0).U_TrueName, "UTF-8"));
                            }else {
                                nameText.setVisibility(View.GONE);
                            }
                        }else {
                            nameText.setVisibility(View.VISIBLE);
                        }

                        // buildScoreViews runs inside the try, so a failure while building also
                        // ends in the load-failed toast.
                        buildScoreViews();
                    } catch (Exception e) {
                        System.out.println(e);
                        Toast.makeText(ScoreViewSeeNewActivity.this, "成绩数据加载失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Fetches the first score image for the given SI_ID and appends a separator and the bitmap to
     * layout when the reply arrives. On failure result is null, so an empty image view is still
     * appended.
     */
    public final void addScoreImage(String id, final LinearLayout layout) {
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (!preferences.contains("ipconfig")) {
            return;
        }
        String url = "";
        String ipconfig = preferences.getString("ipconfig", null);
        String ipPrefix = preferences.getString("ipPrefix", "http://");
        String path = "/AppDataInterface/HandScore.aspx/SearchScoreInfoImage?SI_ID=";
        url = ipPrefix + ipconfig + path + id;
        if (url != null && !url.equals("")) {
            Ion.with(this).load(url)
                    .setBodyParameter("token", app.getLoginInfo().token)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(@Nullable Exception e, @Nullable Bitmap result) {
                            ImageView img = new ImageView(ScoreViewSeeNewActivity.this);
                            img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            img.setImageBitmap(result);
                            View   sep2p0=new View(ScoreViewSeeNewActivity.this);
                            sep2p0.setBackground(getResources().getDrawable(2131034270));
                            sep2p0.setMinimumHeight(15);
                            LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                            sep2p0.setLayoutParams(layoutParams1);
                            layout.addView(sep2p0);
                            layout.addView(img);
                        }
                    });
        }
    }

    /**
     * Handles the comment editor's result (request 1, result 1): the text is trimmed, then either
     * posted for each sheet or saved to the matching local rows. Other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 1) {
                comment = data.getStringExtra("comment").trim();
                if(getIntent().getStringExtra("unUpload") == null||!getIntent().getStringExtra("unUpload").equals("0")){
                    // The loading dialog is shown only online, and updateRemark dismisses it.
                    progressDialog = AnimatedMessageDialog.showLoading(ScoreViewSeeNewActivity.this, "正在上传评语", true, true, null);

                }
                // These rows and this db connection are separate from queryLocalScores' own
                // connection, which that method closes before returning.
                ArrayList<HashMap<String, Object>> rows=queryLocalScores();
                ScoreDbHelper dbHelper = new ScoreDbHelper(this);
                SQLiteDatabase db = dbHelper.getReadableDatabase();


                for (int i = 0; i < sheetData.StudentScoreList.size(); i++) {
                    // A sheet goes to the server when online or when no local rows exist;
                    // otherwise the comment is written to local row i. The local branch relies on
                    // sheet i having been built from row i, as onCreate does.
                    if(getIntent().getStringExtra("unUpload") == null||!getIntent().getStringExtra("unUpload").equals("0")||(rows.size() == 0)) {
                        // scoreInfoId is set right before each updateRemark call because that
                        // method reads it while building its request.
                        scoreInfoId = sheetData.StudentScoreList.get(i).SI_ID;
                        updateRemark(comment, i);
                        if (i == sheetData.StudentScoreList.size() - 1) {
                            db.close();
                        }
                    }else if(getIntent().getStringExtra("unUpload") != null&&getIntent().getStringExtra("unUpload").equals("0")){

                            String id=""+rows.get(i).get("id");
                            ContentValues cv=new ContentValues();
                            cv.put("remark",comment);
                            String whereClaus="_id = ?";
                            String args[]=new String[]{id};
                            // Updates only the table row whose _id matches, and the in-memory row
                            // gets the same comment.
                            db.update("studentinfo",cv,whereClaus,args);

                            (rows.get(i)).put("comment",comment);
                        // After the last sheet, the db is closed and the footer is refreshed here,
                        // because no server reply will do it on this path.
                        if (i == sheetData.StudentScoreList.size() - 1) {
                            db.close();
                            if (comment.equals("")) {
                                commentIcon.setVisibility(View.VISIBLE);
                                commentAddText.setVisibility(View.VISIBLE);
                                commentText.setVisibility(View.GONE);
                            } else {
                                Spannable span;
                                span = new SpannableStringBuilder(comment+"  icon");

                                span.setSpan(new WeakImageSpan(ScoreViewSeeNewActivity.this, 2131165406, 1), comment.length()+2, comment.length()+6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                commentText.setText(span);
                                commentText.setTextColor(getResources().getColor(2131034160));
                                commentIcon.setVisibility(View.GONE);
                                commentAddText.setVisibility(View.GONE);
                                commentText.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                }

            }

        }
    }

    /**
     * Sets the header texts and their visibility from saved preferences and wires the upload and
     * back buttons. It then picks the data source: a cached alternate row, the local table when
     * unUpload is "0", or a server load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427386);


        app = (GlobalSetting) getApplication();
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        ViewUtils.adaptLayout(rootLayout,true);
        nameText = findViewById(R.id.name_item);
        numText = findViewById(R.id.title_num);
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String basic = "";
        if (preferences.contains("modelValue")) {
            basic = preferences.getString("modelValue", null);
        }

        classLayout = (LinearLayout) findViewById(R.id.layout_class);
        numLayout = (LinearLayout) findViewById(R.id.layout_num);
        nameLayout = (LinearLayout) findViewById(R.id.layout_student);
        TextView examName = (TextView) findViewById(R.id.exam_name);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        // classCheck defaults to hidden when the preference is missing, while numCheck and
        // nameCheck default to shown; a stored value shows its layout only when it is the string
        // "true".
        if (preferences.contains("classCheck")) {
            if (preferences.getString("classCheck", null).equals("true")) {
                classLayout.setVisibility(View.VISIBLE);
            } else {
                classLayout.setVisibility(View.GONE);
            }
        }else {
            classLayout.setVisibility(View.GONE);
        }
        if (preferences.contains("numCheck")){
            if (preferences.getString("numCheck",null).equals("true")){
                numLayout.setVisibility(View.VISIBLE);
            }else {
                numLayout.setVisibility(View.GONE);
            }
        }else {
            numLayout.setVisibility(View.VISIBLE);
        }
        if (preferences.contains("nameCheck")){
            if (preferences.getString("nameCheck",null).equals("true")) {
                nameLayout.setVisibility(View.VISIBLE);
            }else {
                nameLayout.setVisibility(View.GONE);
            }
        }else {
            nameLayout.setVisibility(View.VISIBLE);
        }

        ImageView backIcon = (ImageView) findViewById(R.id.back_icon);
        ImageView settingIcon = findViewById(R.id.right_icon);
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        statusText = findViewById(R.id.status_text);
        uploadStatusLayout = findViewById(R.id.upload_status_layout);
        submitText = findViewById(R.id.upload_btn);
        // Uploads need a network, and isFastClick drops a second tap within one second so a double
        // tap does not post the pending rows twice.
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(ScoreViewSeeNewActivity.this)) {
                    if (isFastClick()) return;

                    uploadAllPending();
                } else {
                    AppUtils.showNotice("请检查网络是否连接", ScoreViewSeeNewActivity.this);
                }
            }
        });
        GlobalSetting app = (GlobalSetting) this.getApplication();
        LoginInfoType loginInfoType = app.loginInfo;
        // Any exception while decoding the names is swallowed, leaving those texts as the layout
        // set them.
        try {
            if (loginInfoType != null) {
                examName.setText(URLDecoder.decode(loginInfoType.ES_Name, "UTF-8"));
                TextView roomName = (TextView) findViewById(R.id.class_name);
                roomName.setText(URLDecoder.decode(loginInfoType.Room_Name, "UTF-8"));

                TextView timeNow = (TextView) findViewById(R.id.Time_Now);
            }

            TextView StudentRoom = (TextView) findViewById(R.id.StudentRoom);
            TextView Station_Name = (TextView) findViewById(R.id.Station_Name);
            TextView Paper_Name = (TextView) findViewById(R.id.Paper_Name);
            TextView Judge_Name = (TextView) findViewById(R.id.Judge_Name);
            TextView Assistant = (TextView) findViewById(R.id.Assistant);
            TextView Station_U_TrueNames = (TextView) findViewById(R.id.Station_U_TrueNames);

        } catch (Exception e) {
        }
        MarkSheetScoreSee sheet = null;
        boolean gStudentScoreDataIsExist = false;
        // If an alternate row's id is the same object as app.token (compared with ==), its
        // marksheet is kept in markSheet and neither loading path below runs.
        if (app.getAltRowList() != null) {
            for (HashMap<String, Object> row : app.getAltRowList()
            ) {
                String id = (String) row.get("id");
                if (id == app.token) {
                    gStudentScoreDataIsExist = true;

                    sheet = (MarkSheetScoreSee) row.get("marksheet");

                    markSheet = (MarkSheetScoreSee) sheet;
                    break;
                }
            }

        }
        TextView testName = (TextView) findViewById(R.id.Game_name);

        if (!gStudentScoreDataIsExist) {
            // Offline path: the status line reads as not uploaded, and each local row becomes one
            // sheet.
            if(getIntent().getStringExtra("unUpload") != null&&getIntent().getStringExtra("unUpload").equals("0")){

                uploadStatusLayout.setVisibility(View.VISIBLE);
                statusText.setText("状态：未上传");

                ArrayList<HashMap<String, Object>> rows = queryLocalScores();
                MarkSheetScoreSeeNewS sheetDataNew= new MarkSheetScoreSeeNewS();
                for (int i = 0; i < rows.size(); i++) {
                    Gson gson2 = new Gson();
                    Type type2 = new TypeToken<MarkSheetScoreSee>() {}.getType();
                    // The stored JSON uses other list keys, so they are renamed before parsing.
                    // The two replaces run in order: "item_list" becomes "item_score_list", which
                    // also turns "children_item_list" into "children_item_score_list", and the
                    // second replace turns that back into "children_item_list".
                    markSheet = (MarkSheetScoreSee) gson2.fromJson((rows.get(i)).get("marksheet").toString().replace("item_list","item_score_list").replace("children_item_score_list","children_item_list"), type2);
                    Log.i(LogTags.TAG,""+markSheet);
                    // The score column overrides whatever SI_Score the stored JSON held.
                    markSheet.SI_Score= rows.get(i).get("score").toString();
                    sheetDataNew.StudentScoreList.add(markSheet);

                    // sheetData and scoreInfoId are reassigned on every pass, but each time they
                    // point at the same new list and its first sheet's id.
                    sheetData=sheetDataNew;
                    scoreInfoId=sheetDataNew.StudentScoreList.get(0).SI_ID;

                    // The first row, the newest by _id, fills the number and name texts.
                    if (i==0){
                        if (preferences.contains("numCheck")){
                            if (preferences.getString("numCheck",null).equals("true")){
                                if (preferences.getString("nameCheck",null).equals("true")) {
                                    numText.setText("(" + (rows.get(i)).get("studentNum").toString()+ ")");
                                }else {
                                    numText.setText((rows.get(i)).get("studentNum").toString());
                                }
                                numText.setVisibility(View.VISIBLE);
                            }else {
                                numText.setVisibility(View.GONE);
                            }

                        }else {
                            numText.setVisibility(View.VISIBLE);
                        }

                        if (preferences.contains("nameCheck")){
                            if (preferences.getString("nameCheck",null).equals("true")) {
                                nameText.setVisibility(View.VISIBLE);
                                nameText.setText((rows.get(i)).get("studentName").toString());
                            }else {
                                nameText.setVisibility(View.GONE);
                            }
                        }else {
                            nameText.setVisibility(View.VISIBLE);
                        }
                    }

                    // Views are built once, after the last row is added; with no rows nothing is
                    // built.
                    if (i== rows.size()-1){
                        buildScoreViews();
                    }
                }

            }else {
                // Online path: the dialog shown here is dismissed in loadStudentScores' callback.
                progressDialog = AnimatedMessageDialog.showLoading(ScoreViewSeeNewActivity.this, "正在查询成绩", true, true, null);
                loadStudentScores();

            }
        }
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScoreViewSeeNewActivity.this.finish();
            }
        });
    }

    /**
     * Inflates the menu resource, and returning true lets it be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(2131492866, menu);
        return true;
    }

    /**
     * Same as addScoreImage but for the second image endpoint; addCommentFooter calls it only when
     * SI_IsHasSign2 is "1".
     */
    public final void addSecondScoreImage(String id, final LinearLayout layout) {
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (!preferences.contains("ipconfig")) {
            return;
        }
        String url = "";
        String ipconfig = preferences.getString("ipconfig", null);
        String ipPrefix = preferences.getString("ipPrefix", "http://");
        String path = "/AppDataInterface/HandScore.aspx/SearchScoreInfoSecondImage?SI_ID=";
        url = ipPrefix + ipconfig + path + id;

        if (url != null && !url.equals("")) {
            Ion.with(this).load(url)
                    .setBodyParameter("token", app.getLoginInfo().token)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(@Nullable Exception e, @Nullable Bitmap result) {
                            ImageView img = new ImageView(ScoreViewSeeNewActivity.this);
                            img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            img.setImageBitmap(result);
                            View   sep2p0=new View(ScoreViewSeeNewActivity.this);
                            sep2p0.setBackground(getResources().getDrawable(2131034270));
                            sep2p0.setMinimumHeight(15);
                            LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                            sep2p0.setLayoutParams(layoutParams1);
                            layout.addView(sep2p0);
                            layout.addView(img);
                        }
                    });
        }
    }


    /**
     * Adapter for one sheet: the groups are the items of the sheet at groupIndex in sheetData, and
     * the children are each item's sub-items. It always reads the shared sheetData field, so
     * replacing that field changes what every adapter shows.
     */
    public class ScoreAdapter extends BaseExpandableListAdapter {

        public Context context;
        public int groupIndex;

        public ScoreAdapter(Context context, MarkSheetScoreSee markSheet, int groupIndex) {
            this.context = context;
            this.groupIndex = groupIndex;
        }

        /**
         * Zero groups while sheetData is null, so the expandGroup loop in createScoreView does
         * nothing then.
         */
        @Override
        public int getGroupCount() {
            if (sheetData == null){
                return 0;
            }

            return sheetData.StudentScoreList.get(groupIndex).item_score_list.size();
        }

        /**
         * An item with no sub-items is given a one-element list holding a copy of its own name,
         * maximum and score, and that list is stored on the item. From then on the item counts as
         * one child, and getGroupView and getChildView read children_item_list without a null
         * check.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            int childrenCount = 0;
            if (sheetData == null){
                childrenCount = 0;
            }
            else {
                if (sheetData.StudentScoreList.get(groupIndex).item_score_list.get(groupPosition).children_item_list != null){
                    childrenCount = sheetData.StudentScoreList.get(groupIndex).item_score_list.get(groupPosition).children_item_list.size();
                }else {
                    List<MarkSheetScoreSee.children_item> itemList = new ArrayList<>();
                    MarkSheetScoreSee.item_score score = sheetData.StudentScoreList.get(groupIndex).item_score_list.get(groupPosition);

                    MarkSheetScoreSee.children_item item = new MarkSheetScoreSee.children_item();
                    item.MSI_Item = score.MSI_Item;
                    item.MSI_Score = score.MSI_Score;
                    item.Item_Score = score.Item_Score;
                    try {
                        itemList.add(item);
                        sheetData.StudentScoreList.get(groupIndex).item_score_list.get(groupPosition).children_item_list = itemList;
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                    childrenCount = 1;

                }

            }
            return childrenCount;
        }

        @Override
        public Object getGroup(int groupPosition) {
            Object group = null;
            if (sheetData.StudentScoreList.get(groupIndex) != null) {
                group = sheetData.StudentScoreList.get(groupIndex).item_score_list.get(groupPosition);
            }
            return group;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object child = null;
            if (sheetData.StudentScoreList.get(groupIndex) != null) {

                if (sheetData.StudentScoreList.get(groupIndex).item_score_list.get(groupPosition).children_item_list == null){
                    child = sheetData.StudentScoreList.get(groupIndex).item_score_list.get(groupPosition);
                }else {
                    child = sheetData.StudentScoreList.get(groupIndex).item_score_list.get(groupPosition).children_item_list.get(childPosition);
                }

            }

            return child;
        }

        /**
         * Ids are plain positions; with hasStableIds returning true they are treated as stable
         * while the data stays in place.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Renders an item's title and, when its maximum scores are not all zero, its earned sum
         * and maximum sum with two decimals.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            // New views are inflated and their text views cached in a GroupHolder tag; recycled
            // views reuse that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(2131427396, null);
                holder = new GroupHolder();
                holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.score_group_layout);
                if (holder.headerLayout != null){
                    ViewUtils.adaptLayout(holder.headerLayout,true);
                }

                holder = new GroupHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.score_group_name);
                holder.scoreText = (TextView) convertView.findViewById(R.id.score_item_sum);
                holder.totalText = (TextView) convertView.findViewById(R.id.score_group_sum);
                holder.titleText.setTextColor(getResources().getColor(2131034161));
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            try {
                if (sheetData.StudentScoreList.get(groupIndex) != null) {
                    if (sheetData.StudentScoreList.get(groupIndex).item_score_list.size() > 0) {
                        holder.titleText.setText(URLDecoder.decode(sheetData.StudentScoreList.get(groupIndex).item_score_list.get(groupPosition).MSI_Item, "UTF-8"));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (sheetData.StudentScoreList.get(groupIndex).item_score_list.size() > groupPosition){
                Double sum = 0.0;
                Double totalSum = 0.0;
                try {
                    holder.titleText.setText(URLDecoder.decode(sheetData.StudentScoreList.get(groupIndex).item_score_list.get(groupPosition).MSI_Item, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Item_Score values equal to "-1" and MSI_Score values containing "-" are left out
                // of the sums. With children scored "3" and "-1" out of "5" and "2", sum is 3 and
                // totalSum is 7.
                for (int index = 0; index < sheetData.StudentScoreList.get(groupIndex).item_score_list.get(groupPosition).children_item_list.size(); index++) {
                    if (!sheetData.StudentScoreList.get(groupIndex).item_score_list.get(groupPosition).children_item_list.get(index).Item_Score.equals("-1")){
                        sum = sum + Double.valueOf(sheetData.StudentScoreList.get(groupIndex).item_score_list.get(groupPosition).children_item_list.get(index).Item_Score);
                    }
                    if (!sheetData.StudentScoreList.get(groupIndex).item_score_list.get(groupPosition).children_item_list.get(index).MSI_Score.contains("-")){
                        totalSum = totalSum + Double.valueOf(sheetData.StudentScoreList.get(groupIndex).item_score_list.get(groupPosition).children_item_list.get(index).MSI_Score);
                    }

                }
                if (sheetData.StudentScoreList.get(groupIndex).item_score_list.get(groupPosition).children_item_list != null) {

                    if (sheetData.StudentScoreList.get(groupIndex).item_score_list.get(groupPosition).children_item_list.size() > 0) {
                        // checkSum adds every MSI_Score, and the score texts are hidden when it is
                        // 0. In the example above checkSum is 7, so "3.00" and "7.00" are shown.
                        Double checkSum = 0.0;
                        for (int i = 0; i < sheetData.StudentScoreList.get(groupIndex).item_score_list.get(groupPosition).children_item_list.size(); i++) {
                            checkSum = checkSum + Double.valueOf(sheetData.StudentScoreList.get(groupIndex).item_score_list.get(groupPosition).children_item_list.get(i).MSI_Score);
                            if (i == sheetData.StudentScoreList.get(groupIndex).item_score_list.get(groupPosition).children_item_list.size() - 1) {
                                if (checkSum == 0) {
                                    holder.scoreText.setVisibility(View.GONE);
                                    holder.totalText.setVisibility(View.GONE);
                                }else {
                                    DecimalFormat df = new DecimalFormat("0.00");
                                    holder.scoreText.setText(df.format(sum));
                                    holder.totalText.setText(df.format(totalSum));
                                    holder.scoreText.setVisibility(View.VISIBLE);
                                    holder.totalText.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }else {
                        holder.scoreText.setVisibility(View.GONE);
                        holder.totalText.setVisibility(View.GONE);
                    }

                }else {

                    holder.scoreText.setVisibility(View.GONE);
                    holder.totalText.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Renders one sub-item as its decoded name and "score/max", for example "3/5".
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ChildHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(2131427392, null);
                holder = new ChildHolder();
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.score_item_layout);
                if (holder.itemLayout != null ){
                    ViewUtils.adaptLayout(holder.itemLayout,true);
                }
                holder.nameText = (TextView) convertView.findViewById(R.id.score_item_name);
                holder.scoreText = (TextView) convertView.findViewById(R.id.score_item_per);

                // A saved sampleFontSize, parsed as an integer, sets the name text size in dp; it
                // is applied only when a view is first inflated, not when one is recycled.
                SharedPreferences preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                if (preferences.contains("sampleFontSize")){
                    int sampleFontSize = Integer.parseInt(preferences.getString("sampleFontSize",null));
                    holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,sampleFontSize);
                }
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            try {
                if (sheetData.StudentScoreList.get(groupIndex) != null) {

                    // The position check skips a group index beyond this sheet's item count.
                    if (sheetData.StudentScoreList.get(groupIndex).item_score_list.size() > 0 && groupPosition < sheetData.StudentScoreList.get(groupIndex).item_score_list.size()) {

                        MarkSheetScoreSee.children_item currentItem = sheetData.StudentScoreList.get(groupIndex).item_score_list.get(groupPosition).children_item_list.get(childPosition);
                        holder.nameText.setText(URLDecoder.decode(currentItem.MSI_Item, "UTF-8"));
                        holder.scoreText.setText(currentItem.Item_Score + "/" + currentItem.MSI_Score);

                    }
                }


            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }


    /**
     * View holders kept as the row view's tag, so recycled rows skip the findViewById lookups.
     */
    public class GroupHolder {
        private LinearLayout headerLayout;
        public TextView titleText;
        public TextView scoreText;
        public TextView totalText;
    }

    /**
     * Holder for a sub-item row, filled once in getChildView when the row is first inflated.
     */
    public class ChildHolder {
        public LinearLayout itemLayout;
        public TextView nameText;
        public TextView scoreText;
    }

    /**
     * Returns true when less than 1000 ms have passed since the previous call, and always records
     * this call's time. Taps at 0, 600 and 1700 ms return false, true, false, because the third
     * tap is 1100 ms after the second.
     */
    public boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean flag = time - lastClickTime < 1000;
        lastClickTime = time;
        return flag;
    }

    /**
     * Posts every local row for this student as a multipart request with its image file, then
     * deletes, marks or leaves each row depending on its reply code. Each request completes on its
     * own, and the shared counter in done lets the last callback close the db and finish the
     * activity. With no local rows no request is sent, so the db stays open and the activity
     * stays.
     */
    public final void uploadAllPending() {

        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        ScoreDbHelper dbHelper = new ScoreDbHelper(this);
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        // A one-element array lets the anonymous callbacks increment a shared counter.
        final int[] done = new int[1];

        ArrayList<HashMap<String, Object>> rows=queryLocalScores();
        for (int i = 0; i < rows.size(); i++) {
            final int index=i;
            StringBuilder urlBuilder = new StringBuilder();
            // Each row stores its own host in the url column, so rows may go to different servers.
            urlBuilder.append(preferences.getString("ipPrefix", "http://"));
            urlBuilder.append((rows.get(i)).get("url").toString());
            urlBuilder.append("/AppDataInterface/HandScore.aspx/AddScoreInfo");

            // Timeout is 3000 ms; a failed or timed-out request only counts toward done and leaves
            // its row in place.
            Ion.with(this).load(urlBuilder.toString())
                    .setTimeout(3000)
                    .setMultipartParameter("E_ID", (rows.get(i)).get("E_ID").toString()).setMultipartParameter("ES_ID", (rows.get(i)).get("ES_ID").toString()).setMultipartParameter("Room_ID", (rows.get(i)).get("Room_ID").toString())
                    .setMultipartParameter("Student_ID", (rows.get(i)).get("Student_ID").toString()).setMultipartParameter("Rater_ID", (rows.get(i)).get("Rater_ID").toString()).setMultipartParameter("SI_Score", (rows.get(i)).get("score").toString())
                    .setMultipartParameter("SI_Item", (rows.get(i)).get("SI_Item").toString()).setMultipartParameter("MS_ID", (rows.get(i)).get("MS_ID").toString()).setMultipartParameter("EU_ID", (rows.get(i)).get("EU_ID").toString())
                    .setMultipartParameter("SI_Items", (rows.get(i)).get("marksheet").toString()).setMultipartParameter("Remark", (rows.get(i)).get("comment").toString())
                    .setMultipartParameter("QU_ID", (rows.get(i)).get("QU_ID").toString())
                    .setMultipartParameter("token", app.getLoginInfo().token).setMultipartParameter("UnitCode", (rows.get(i)).get("UnitCode").toString())
                    .setMultipartFile("image", new File((rows.get(i)).get("image").toString())).asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e == null) {
                                try {
                                    // The reply is reparsed with org.json to read result; a
                                    // missing result key throws and is caught below, and the
                                    // callback still counts toward done.
                                    JSONObject json = new JSONObject(result.toString());
                                    String name = json.getString("result");

                                    Log.i(LogTags.TAG, "onCompleted: "+name+name.equals("1"));

                                    // Reply "1": the uploaded row is deleted, and the student's
                                    // entry in the shared list for this EU_ID is marked as taken.
                                    if (name.equals("1")) {
                                        // The delete matches on the row's EU_ID, E_ID, Student_ID
                                        // and MS_ID plus an image other than "0", not on _id.
                                        db.delete("studentinfo", "eu_id =? " + " and e_id =? " + " and image !=? "+" and student_id =? "+" and ms_id =? ", new String[]{rows.get(index).get("EU_ID").toString(), rows.get(index).get("E_ID").toString(),"0",rows.get(index).get("Student_ID").toString(),rows.get(index).get("MS_ID").toString()});

                                        GlobalSetting myApp = (GlobalSetting) getApplication();
                                        for (HashMap<String, Object> row : myApp.rowList
                                        ) {
                                            String sUid = (String) row.get("U_ID");
                                            if (rows.get(index).get("Student_ID").toString().equals(sUid)&&
                                                    (rows.get(index).get("EU_ID").toString()).equals(myApp.getLoginInfo().EU_ID)) {


                                                // The status is written into the shared row list,
                                                // and the broadcast below lets listening screens
                                                // refresh from it.
                                                row.put("itemZhuangtai", "已考");
                                            }
                                        }
                                        //发送广播，更新页面

                                        Intent mainLayoutIntent = new Intent("com.tellyes.osce.MainLayoutUpload");
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mainLayoutIntent);

                                    } else if(name.equals("-1")){
                                        // The toast uses the application object as its context, so
                                        // it can still show after this activity finishes.
                                        Toast.makeText(app, "考试成绩重复提交，请联系考务。", Toast.LENGTH_LONG).show();

                                        GlobalSetting myApp = (GlobalSetting) getApplication();
                                        if (myApp.rowList != null) {
                                            for (HashMap<String, Object> row : myApp.rowList
                                            ) {
                                                String sUid = (String) row.get("U_ID");
                                                if ((rows.get(index).get("Student_ID").toString()).equals(sUid)&&
                                                        (rows.get(index).get("E_ID").toString()).equals(myApp.getLoginInfo().E_ID)) {
                                                    row.put("itemZhuangtai", "已考");
                                                    row.put("itemFenshu",rows.get(index).get("score").toString());
                                                }
                                            }
                                        }
                                        ContentValues cv=new ContentValues();
                                        cv.put("score_status","2");
                                        String whereClaus="_id =? ";
                                        String args[]=new String[]{rows.get(index).get("id").toString()};
                                        db.update("studentinfo",cv,whereClaus,args);
                                    } else if(!(name.equals("0"))&& !(name.equals("-99"))){
                                        if(name.equals("-2")){
                                            ContentValues cv=new ContentValues();
                                            cv.put("score_status","1");
                                            String whereClaus="_id =? ";
                                            String args[]=new String[]{rows.get(index).get("id").toString()};
                                            db.update("studentinfo",cv,whereClaus,args);

                                        }
                                    }
                                    else {
                                        ContentValues cv=new ContentValues();
                                        cv.put("score_status","1");
                                        String whereClaus="_id =? ";
                                        String args[]=new String[]{rows.get(index).get("id").toString()};
                                        db.update("studentinfo",cv,whereClaus,args);
                                    }
                                    // Every parsed reply triggers this broadcast, so a "1" reply
                                    // sends it twice.
                                    Intent mainLayoutIntent = new Intent("com.tellyes.osce.MainLayoutUpload");
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mainLayoutIntent);
                                }catch (Exception ex)
                                {
                                    System.out.println(ex);
                                }
                            }
                            // The db is closed and the activity finished once every row's
                            // callback has arrived. Requests may complete in any order.
                            if(++done[0]==rows.size()){
                                db.close();
                                ScoreViewSeeNewActivity.this.finish();
                            }
                        }
                    });
        }

    }

    /**
     * Reads this rater's saved rows for the current exam and student from studentinfo, newest
     * first by _id, into maps keyed by the names the rest of the activity uses. It opens and
     * closes its own connection and returns an empty list when nothing matches.
     */
    public final ArrayList<HashMap<String, Object>> queryLocalScores() {
        Gson gson = new Gson();

        ScoreDbHelper dbHelper = new ScoreDbHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // uu_id appears twice, at positions 7 and 23, so uuid and UUId below hold the same value.
        final String[] columns = new String[]{"_id", "si_items", "create_time"
                , "student_name", "si_score", "student_num"
                , "image", "uu_id", "remark"
                , "exam_name", "station_name", "class_name"
                , "room_names", "judges_name", "score_status"
                , "e_id", "es_id", "room_id"
                , "student_id", "rater_id", "si_item"
                , "ms_id", "eu_id", "uu_id"
                , "url", "unit_code", "qu_id"};
        Cursor cursor = db.query("studentinfo", columns, "e_id=?" + " and rater_id =? " + " and student_id =? ", new String[]{app.getLoginInfo().E_ID,app.getLoginInfo().U_ID,app.getToken()}, null, null, "_id" + " desc");
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                HashMap<String, Object> item = new HashMap<>();
                item.put("id", cursor.getInt(0));
                item.put("marksheet", cursor.getString(1));
                // The si_items JSON is parsed here only to copy its MS_ID into ScoreInfo_ID.
                MarkSheet.MarkData markData = gson.fromJson(cursor.getString(1), MarkSheet.MarkData.class);
                item.put("ScoreInfo_ID", markData.MS_ID);
                item.put("CreateTime", cursor.getString(2));
                item.put("studentName", cursor.getString(3));
                item.put("score", cursor.getString(4));
                item.put("studentNum", cursor.getString(5));
                item.put("image", cursor.getString(6));
                item.put("uuid", cursor.getString(7));
                item.put("comment", cursor.getString(8));
                item.put("exam_name", cursor.getString(9));
                item.put("station_name", cursor.getString(10));
                item.put("class_name", cursor.getString(11));
                item.put("room_names", cursor.getString(12));
                item.put("judges_name", cursor.getString(13));
                item.put("Score_Status", cursor.getString(14));
                item.put("E_ID", cursor.getString(15));
                item.put("ES_ID", cursor.getString(16));
                item.put("Room_ID", cursor.getString(17));
                item.put("Student_ID", cursor.getString(18));
                item.put("Rater_ID", cursor.getString(19));
                item.put("SI_Item", cursor.getString(20));
                item.put("MS_ID", cursor.getString(21));
                item.put("EU_ID", cursor.getString(22));
                item.put("UUId", cursor.getString(23));
                item.put("url", cursor.getString(24));
                item.put("UnitCode", cursor.getString(25));
                item.put("QU_ID", cursor.getString(26));
                rows.add(item);
            }
        }
        // Cursor and db are closed before returning, so callers get plain maps that stay usable
        // after the connection is gone.
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return rows;
    }

}
