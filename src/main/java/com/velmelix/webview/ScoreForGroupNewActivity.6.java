package com.velmelix.webview;


import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.tools.GroupView.HorizonScrollView;
import com.velmelix.webview.tools.GroupView.MListView;
import app.scoring.ViewUtils;
import app.scoring.AppUtils;
import app.database.DatabaseManager;
import app.score.WeakImageSpan;
import app.common.LogTags;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;


/**
 * Group scoring screen with a timer-driven countdown and local studentinfo writes. The timer
 * callbacks here post Messages to handler instead of touching views from the timer thread.
 */
public class ScoreForGroupNewActivity extends Activity implements MarkSheetExpandableAdapter.ScoreChangeListener {
    public HorizonScrollView bodyScrollView;

    public LinearLayout headerLayout;

    public LinearLayout countdownLayout;

    public TextView countView;

    public TextView scoreView;

    public TextView totalView;

    public MListView groupListView;

    public ExamCallbackManager mExamCallbackManager;

    public long countdownMillis;

    public Timer refreshTimer;

    public Timer autoSaveTimer;

    public Timer beforeExamTimer;

    public long examEndTime;

    public long endTime;

    /**
     * Milliseconds before the exam starts, reduced by 1000 per tickCountdown call.
     */
    public long beforeStartMs;

    public Gson gson;

    public String scoreMode;

    public String esId = "";

    public GlobalSetting globalSetting;

    public LoginInfoType loginInfo;

    public List<HashMap<String, Object>> groupData;

    public List<HashMap<String, Object>> studentList;
    public List<String> remarks;

    public MarkSheet markSheet;

    public TextToSpeech textToSpeech;
    public String currentText;

    public List<TextView> scoreViews;

    public Boolean autoScoreFlag;
    public List<ImageView> emptyIcons;
    public List<TextView> addCommentViews;
    public List<TextView> commentViews;

    public Boolean firstWarningEnabled;
    public Boolean endWarningEnabled;

    public LinearLayout.LayoutParams itemLayoutParams;


    public boolean allowPartialSubmit;


    public boolean isExamActive = false;

    public List<TextView> averageTextViews;

    public int columnWidth=0;

    public Boolean hasUnscored;

    @SuppressLint("HandlerLeak")
    public Handler handler;

    public boolean isSubmitted;

    /**
     * Called once a second by beforeExamTimer. While beforeStartMs is positive it drops by 1000
     * and what=7 is sent. Once it is not, the pre-start timer is cancelled, what=8 is sent and
     * refreshTimer starts with no delay. For example, 3000 gives three what=7 ticks and the fourth
     * switches over.
     */
    public final void tickCountdown() {
        if (beforeStartMs > 0L) {
            beforeStartMs -= 1000L;
            Message msg = handler.obtainMessage();
            msg.what = 7;
            msg.sendToTarget();
        } else {
            if (beforeExamTimer != null) {
                beforeExamTimer.cancel();
                beforeExamTimer = null;
            }
            Message msg = handler.obtainMessage();
            msg.what = 8;
            msg.sendToTarget();
            // Each call that reaches this point creates a new refreshTimer; the cancel above stops
            // further calls from beforeExamTimer.
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask() {
                public void run() {
                    onCountdownTick(ScoreForGroupNewActivity.this);
                }
            },0, 1000L);
        }
    }

    public final void updateTimers() {
        SharedPreferences pref = getSharedPreferences("user_info", 0);
        // This branch runs when logged in with no E_ID. Every other case uses the countdown with
        // last-minute handling in the outer else.
        if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID == null) {
            String setTime = pref.getString("SegmentSetTime", "0,10");
            // "SegmentSetTime" defaults to "0,10". Spaces are stripped and only the first
            // comma-separated field is read. A first field of "0" selects the count-up branch
            // below.
            List<String> timeSegments = Arrays.asList(setTime.replace(" ", "").split(","));
            if (globalSetting.getLoginInfo() == null || !timeSegments.get(0).toString().equals("0")) {
                // Counting down: warnings are checked against the current value, then 1000 ms is
                // subtracted and what=1 is sent.
                if (countdownMillis > 0L) {
                    if (countdownMillis == examEndTime) {
                        String text = "";
                        // A stored but empty "speakSting3" falls back to the resource string, the
                        // same as a missing key.
                        if (pref.contains("speakSting3")) {
                            text = pref.getString("speakSting3", null);
                            if (TextUtils.isEmpty(text))
                                text = getResources().getString(R.string.examEndRemind);
                        } else {
                            text = getResources().getString(R.string.examEndRemind);
                        }
                        if (firstWarningEnabled.booleanValue()) {
                            Message message = handler.obtainMessage();
                            Log.i(LogTags.TAG, "timedown: 1");
                            message.what = 6;
                            message.obj = text;
                            message.sendToTarget();
                        }
                    }
                    if (countdownMillis == endTime) {
                        String text = "";
                        if (pref.contains("speakSting4")) {
                            text = pref.getString("speakSting4", null);
                            if (TextUtils.isEmpty(text))
                                text = getResources().getString(R.string.mandatorySubmit);
                        } else {
                            text = getResources().getString(R.string.mandatorySubmit);
                        }
                        if (endWarningEnabled.booleanValue()) {
                            Message message = handler.obtainMessage();
                            Log.i(LogTags.TAG, "timedown: 1");
                            message.what = 6;
                            message.obj = text;
                            message.sendToTarget();
                        }
                    }
                    countdownMillis -= 1000L;
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.sendToTarget();
                } else {
                    // Only exactly zero sends the time-up text. Any non-positive value stops
                    // refreshTimer, but the field is not nulled here.
                    if (countdownMillis == 0L) {
                        String text = "";
                        if (pref.contains("studentHint")) {
                            text = pref.getString("studentHint", null);
                            if (TextUtils.isEmpty(text))
                                text = getResources().getString(R.string.examLimitedTime);
                        } else {
                            text = getResources().getString(R.string.examLimitedTime);
                        }
                        Message message = handler.obtainMessage();
                        Log.i(LogTags.TAG, "timedown: 3");
                        message.what = 6;
                        message.obj = text;
                        message.sendToTarget();
                    }
                    if (refreshTimer != null)
                        refreshTimer.cancel();
                }
            } else {
                // Count-up mode: elapsed time grows by 1000 per tick with no warnings and no end.
                countdownMillis += 1000L;
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.sendToTarget();
            }
        } else {
            if (countdownMillis == examEndTime) {
                String text = "";
                if (pref.contains("speakSting3")) {
                    text = pref.getString("speakSting3", null);
                    if (TextUtils.isEmpty(text))
                        text = getResources().getString(R.string.examEndRemind);
                } else {
                    text = getResources().getString(R.string.examEndRemind);
                }
                if (firstWarningEnabled.booleanValue()) {
                    Message message = handler.obtainMessage();
                    Log.i(LogTags.TAG, "timedown: 1");
                    message.what = 6;
                    message.obj = text;
                    message.sendToTarget();
                }
            }
            if (countdownMillis == endTime) {
                String text = "";
                if (pref.contains("speakSting4")) {
                    text = pref.getString("speakSting4", null);
                    if (TextUtils.isEmpty(text))
                        text = getResources().getString(R.string.mandatorySubmit);
                } else {
                    text = getResources().getString(R.string.mandatorySubmit);
                }
                if (endWarningEnabled.booleanValue()) {
                    Message message = handler.obtainMessage();
                    Log.i(LogTags.TAG, "timedown: 1");
                    message.what = 6;
                    message.obj = text;
                    message.sendToTarget();
                }
            }
            // Both warnings above compare before this decrement. So examEndTime and endTime must
            // be values countdownMillis actually passes through, and it must start on a multiple
            // of 1000 for the zero branch below to be reached.
            countdownMillis -= 1000L;
            Log.i(LogTags.TAG, "timedownNo: " + countdownMillis + (countdownMillis == 0L));
            if (countdownMillis > 0L) {
                // Inside the last minute no per-second what=1 message is sent from here. Only the
                // first tick under 60 000 ms does anything: it starts autoSaveTimer calling
                // checkStatus every 200 ms and sends what=4.
                if (countdownMillis < 60000L) {
                    // isExamActive makes the last-minute setup run once. It is cleared again at
                    // zero.
                    if (!isExamActive) {
                        isExamActive = true;
                        autoSaveTimer = new Timer();
                        autoSaveTimer.schedule(new TimerTask() {
                            public void run() {
                                checkStatus(ScoreForGroupNewActivity.this);
                            }
                        },0, 200L);
                        Message msg = handler.obtainMessage();
                        msg.what = 4;
                        // -65536 is 0xFFFF0000, opaque red as an Android color int.
                        msg.obj = Integer.valueOf(-65536);
                        msg.sendToTarget();
                    }
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.sendToTarget();
                }
            } else if (countdownMillis == 0L) {
                String text = "";
                if (pref.contains("studentHint")) {
                    text = pref.getString("studentHint", null);
                    if (TextUtils.isEmpty(text))
                        text = getResources().getString(R.string.examLimitedTime);
                } else {
                    text = getResources().getString(R.string.examLimitedTime);
                }
                Message msg = handler.obtainMessage();
                msg.what = 9;
                msg.obj = text;
                msg.sendToTarget();
                isExamActive = false;
                // Both timers are cancelled and nulled so nothing keeps ticking after time is up.
                if (autoSaveTimer != null) {
                    autoSaveTimer.cancel();
                    autoSaveTimer = null;
                }
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
            }
        }
    }

    public final void setEllipsizedText(final TextView textView, final String text) {
        if (text == null)
            return;
        // The width is read inside a layout callback because getWidth() is 0 before layout. The
        // result replaces any text set earlier, such as the span built by the caller.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int paddingLeft = textView.getPaddingLeft();
                int paddingRight = textView.getPaddingRight();
                TextPaint paint = textView.getPaint();
                // Despite the name this is three times the text size. At size 20 with width 300
                // and 10 px padding on each side, the budget below is 280 * 2 - 60 = 500 px.
                float oneCharWidth = textView.getTextSize() * 3.0F;
                // Room for two lines, minus space for the trailing icon
                float availableWidth = (textView.getWidth() - paddingLeft - paddingRight) * 2 - oneCharWidth;
                // The appended "." is only a placeholder; the ImageSpan below covers that last
                // character so the arrow drawable is drawn in its place.
                String displayText = TextUtils.ellipsize(text, paint, availableWidth, TextUtils.TruncateAt.END) + ".";
                SpannableStringBuilder sb = new SpannableStringBuilder(displayText);
                Drawable drawable = ScoreForGroupNewActivity.this.getResources().getDrawable(R.drawable.arrow_comment);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(drawable, 1);
                // Flag 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE. The span covers exactly the final
                // character.
                sb.setSpan(imageSpan, displayText.length() - 1, displayText.length(), 17);
                textView.setText(sb);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                // The listener removes itself after the first pass, so a later width change does
                // not re-ellipsize. removeOnGlobalLayoutListener exists only from API 16; the
                // older name is used below that.
                if (Build.VERSION.SDK_INT >= 16) {
                    textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    public final void refreshView() {
        // Posted so it runs after groupListView has been laid out. Rows are built fresh with no
        // convertView and measured with an unspecified spec (0, 0), so the heights are wrapped
        // sizes, not on-screen ones.
        groupListView.post((new Runnable() {
            public void run() {
                // Measure every group and child row and pass the heights on as JSON
                JsonObject jo = new JsonObject();
                JsonArray groups_item_list = new JsonArray();
                for (int i = 0; i < getGroupAdapter(ScoreForGroupNewActivity.this).getGroupCount(); i++) {
                    getHeaderView(ScoreForGroupNewActivity.this).getHeight();
                    JsonObject groups_item = new JsonObject();
                    View viewGroup = getGroupAdapter(ScoreForGroupNewActivity.this).getGroupView(i, false, null, getGroupListView(ScoreForGroupNewActivity.this));
                    viewGroup.measure(0, 0);
                    groups_item.addProperty("groupId", Integer.valueOf(i));
                    groups_item.addProperty("groupHigh", Integer.valueOf(viewGroup.getMeasuredHeight()));
                    // A group with no children is added at once, without a "children_item_list"
                    // key. Groups with children are added after their last child. Shape:
                    // {"highList":[{"groupId":0,"groupHigh":h,"children_item_list":[{"childId":0,"childHigh":h}]}]}.
                    if (getGroupAdapter(ScoreForGroupNewActivity.this).getChildrenCount(i) == 0)
                        groups_item_list.add(groups_item);
                    JsonArray children_item_list = new JsonArray();
                    for (int j = 0; j < getGroupAdapter(ScoreForGroupNewActivity.this).getChildrenCount(i); j++) {
                        JsonObject children_item = new JsonObject();
                        View view = getGroupAdapter(ScoreForGroupNewActivity.this).getChildView(i, j, false, null, getGroupListView(ScoreForGroupNewActivity.this));
                        view.measure(0, 0);
                        children_item.addProperty("childId", Integer.valueOf(j));
                        children_item.addProperty("childHigh", Integer.valueOf(view.getMeasuredHeight()));
                        Log.i("childHigh", view.getMeasuredHeight() + "" + view.getHeight());
                        children_item_list.add(children_item);
                        if (j == getGroupAdapter(ScoreForGroupNewActivity.this).getChildrenCount(i) - 1) {
                            groups_item.add("children_item_list", children_item_list);
                            groups_item_list.add(groups_item);
                        }
                    }
                    // "highList" is set only on the last group, so with no groups an empty object
                    // is passed on.
                    if (i == getGroupAdapter(ScoreForGroupNewActivity.this).getGroupCount() - 1)
                        jo.add("highList", groups_item_list);
                }
                getExamCallbacks(ScoreForGroupNewActivity.this).setHeightList(jo);
            }
        }));
    }

    /**
     * Every index below array.size() must also be valid in remarks, emptyIcons, addCommentViews
     * and commentViews. An empty remark shows the add-comment prompt; otherwise the comment text
     * is shown with its arrow.
     */
    public void applyRemarks(List<String> array) {
        if(array.size()>0){
            for (int i = 0; i < array.size(); i++) {
                if (remarks.get(i).equals("")) {
                    ((ImageView) emptyIcons.get(i)).setVisibility(View.VISIBLE);
                    ((TextView) addCommentViews.get(i)).setVisibility(View.VISIBLE);
                    ((TextView) commentViews.get(i)).setVisibility(View.GONE);
                }else{
                    // The span sits on the four characters of "icon" after two spaces. For
                    // example, "abc" becomes "abc  icon" with the span on 5..9. setEllipsizedText
                    // later replaces this once the view is laid out.
                    SpannableStringBuilder builder = new SpannableStringBuilder((String) remarks.get(i) + "" + "" + "" + "  icon");
                    WeakImageSpan imageSpan2 = new WeakImageSpan(this, R.drawable.arrow_comment, 1);
                    builder.setSpan(imageSpan2, ((String) array.get(i)).length() + 2, ((String) array.get(i)).length() + 6, 17);
                    ((TextView) commentViews.get(i)).setText((CharSequence) builder);
                    ((TextView) commentViews.get(i)).setTextColor(getResources().getColor(R.color.font_color));
                    setEllipsizedText((TextView) commentViews.get(i), remarks.get(i));
                    ((ImageView) emptyIcons.get(i)).setVisibility(View.GONE);
                    ((TextView) addCommentViews.get(i)).setVisibility(View.GONE);
                    ((TextView) commentViews.get(i)).setVisibility(View.VISIBLE);
                }

            }

        }

    }

    /**
     * Nothing is written when the launching intent's "userID" is "-1". Only an existing
     * studentinfo row for this rater and student is updated; e_id is always "0" and an empty esId
     * is matched as "-1".
     */
    public final void saveRemark(final int position) {
        if (getIntent().getStringExtra("userID") != null && getIntent().getStringExtra("userID").equals("-1"))
            return;
        // openDatabase and release are paired around each write.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("remark",remarks.get(position));
        if (!esId.equals(""))
        {
            db.update("studentinfo", values, "rater_id =?  and student_id =?  and e_id =?  and ms_id =?  and es_id =? ",new String[]{
                    globalSetting.getLoginInfo().U_ID, ((String)((HashMap)studentList.get(position)).get("U_ID").toString()), "0", markSheet.mark_sheet_list.get(0).MS_ID, esId });
        }
        else{
            db.update("studentinfo", values, "rater_id =?  and student_id =?  and e_id =?  and ms_id =?  and es_id =? ",new String[]{
                    globalSetting.getLoginInfo().U_ID, ((String)((HashMap)studentList.get(position)).get("U_ID").toString()), "0", markSheet.mark_sheet_list.get(0).MS_ID, "-1" });
        }
        DatabaseManager.getInstance().release();
    }

    @Override
    public void onItemScoreChanged(List<HashMap<String, Object>> groupData, int position) {
        // This runs before groupData is replaced and the score recomputed.
        if (autoScoreFlag.booleanValue()) {
            Log.i(LogTags.TAG, "dbNoScoreBoo");
            loadScores();
        }
        this.groupData = groupData;
        // For example, 7.5 is shown as "7.50".
        DecimalFormat df = new DecimalFormat("0.00");
        ((TextView) scoreViews.get(position)).setText(df.format(computeScore(1, position)));
        // The score is persisted only when there is no E_ID, the same condition as the count-up
        // timer mode.
        if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID == null)
            saveScoreToDb(groupData, position);
    }

    public final void saveScoreToDb(List<HashMap<String, Object>> groupData, int position) {
        if (getIntent().getStringExtra("userID") != null && getIntent().getStringExtra("userID").equals("-1"))
            return;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("si_score",String.format("%.2f", new Object[] { computeScore(1, position) }));
        // Unlike saveRemark, ms_id comes from this row's own mark data. That mark data is also
        // stored whole as JSON in si_items, with the score and remark.
        MarkSheet.MarkData itemList = (MarkSheet.MarkData)((HashMap)groupData.get(position)).get("markSheet");
        values.put("si_items",gson.toJson(itemList));
        values.put("remark",remarks.get(position));
        if (!esId.equals(""))
        {
            db.update("studentinfo", values, "rater_id =?  and student_id =?  and e_id =?  and ms_id =?  and es_id =? ",new String[]{
                    globalSetting.getLoginInfo().U_ID, ((String)((HashMap)studentList.get(position)).get("U_ID").toString()), "0", itemList.MS_ID, esId });
        }
        else{
            db.update("studentinfo", values, "rater_id =?  and student_id =?  and e_id =?  and ms_id =?  and es_id =? ",new String[]{
                    globalSetting.getLoginInfo().U_ID, ((String)((HashMap)studentList.get(position)).get("U_ID").toString()), "0", itemList.MS_ID, "-1" });
        }
        DatabaseManager.getInstance().release();
    }

    /**
     * Theme 3 is AlertDialog.THEME_HOLO_LIGHT. Only the positive button finishes the activity; the
     * dialog is cancelable, so Back just dismisses it.
     */
    public final void showMessageDialog(String msg) {
        (new AlertDialog.Builder(this, 3)).setTitle("提示").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ScoreForGroupNewActivity.this.finish();
            }
        }).show();
    }

    /**
     * Does nothing when "ipconfig" is not stored. Network errors are dropped, and any exception
     * while reading the reply, such as a null result, is swallowed.
     */
    public final void sendAddScoreRequest(String studentUserId) {
        SharedPreferences pref = getSharedPreferences("user_info", 0);
        if (!pref.contains("ipconfig"))
            return;
        String ipAddress = pref.getString("ipconfig", null);
        GlobalSetting ctx = (GlobalSetting)getApplication();
        LoginInfoType loginInfo = ctx.getLoginInfo();
        String url = pref.getString("ipPrefix", "http://") + ipAddress + "/AppDataInterface/HandScore.aspx/AddScoreInfoWithMiss";
        com.koushikdutta.ion.Ion.with(this).load(url).setBodyParameter("E_ID", loginInfo.E_ID).setBodyParameter("ES_ID", loginInfo.ES_ID).setBodyParameter("Room_ID", loginInfo.Room_ID).setBodyParameter("U_ID", loginInfo.U_ID).setBodyParameter("Student_U_ID", studentUserId).setBodyParameter("EU_ID", loginInfo.EU_ID).asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null)
                    return;
                try {
                    // "-99" means the login session has expired
                    if (result.has("result") &&
                            result.get("result") != null && result.get("result").getAsString().equals("-99")) {
                        // Not cancelable, so the only way out leads to LoginActivity and finishes
                        // this screen.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ScoreForGroupNewActivity.this, 3);
                        dialogBuilder.setMessage("用户登录已过期，请重新登录");
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setTitle("错误");
                        dialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(ScoreForGroupNewActivity.this, LoginActivity.class);
                                ScoreForGroupNewActivity.this.startActivity(intent);
                                ScoreForGroupNewActivity.this.finish();
                            }
                        });
                        AlertDialog dialog = dialogBuilder.create();
                        dialog.show();
                    }
                    if (result.has("result") &&
                            result.get("result") != null) {
                        result.get("result").getAsString();
                        return;
                    }
                } catch (Exception exception) {}
            }
        });
    }

    /**
     * Builds one comment cell, columnWidth wide and 200 px high. The three views are inserted at
     * index position, so cells must be built in order, with position never above the current list
     * sizes, and remarks must already hold an entry there.
     */
    public final LinearLayout createCommentItem(final int position) {
        this.itemLayoutParams = new LinearLayout.LayoutParams(columnWidth, 200);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(-2, -2);
        LinearLayout.LayoutParams textParams1 = new LinearLayout.LayoutParams(-2, -2);
        LinearLayout.LayoutParams textParams2 = new LinearLayout.LayoutParams(-2, -2);
        LinearLayout linearLayout = new LinearLayout(this);
        // 17 is Gravity.CENTER and 16 is Gravity.CENTER_VERTICAL; -2 is WRAP_CONTENT.
        linearLayout.setGravity(17);
        linearLayout.setLayoutParams(this.itemLayoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        imageParams.gravity = 16;
        textParams1.gravity = 16;
        ImageView imageView = new ImageView(this);
        TextView textView1 = new TextView(this);
        TextView textView2 = new TextView(this);
        imageView.setLayoutParams(imageParams);
        textView1.setLayoutParams(textParams1);
        textView2.setLayoutParams(textParams2);
        textView2.setMaxLines(2);
        textView2.setEllipsize(TextUtils.TruncateAt.END);
        imageView.setBackgroundResource(R.drawable.comment_lay);
        linearLayout.setTag(Integer.valueOf(position));
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ScoreForGroupNewActivity.this, CommentActivity.class);
                // The existing text is passed only when non-empty. The result returns under
                // request code 1, with the tag sent as "position".
                if (!((String)getIdList(ScoreForGroupNewActivity.this).get(((Integer)v.getTag()).intValue())).equals(""))
                    intent.putExtra("text", ((String)getIdList(ScoreForGroupNewActivity.this).get(((Integer)v.getTag()).intValue())).toString());
                intent.putExtra("position", (Integer)v.getTag());
                ScoreForGroupNewActivity.this.startActivityForResult(intent, 1);
            }
        });
        textView2.setTag(Integer.valueOf(position));
        textView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ScoreForGroupNewActivity.this, CommentActivity.class);
                if (!((String)getIdList(ScoreForGroupNewActivity.this).get(((Integer)v.getTag()).intValue())).equals(""))
                    intent.putExtra("text", ((String)getIdList(ScoreForGroupNewActivity.this).get(((Integer)v.getTag()).intValue())).toString());
                intent.putExtra("position", (Integer)v.getTag());
                ScoreForGroupNewActivity.this.startActivityForResult(intent, 1);
            }
        });
        textView1.setText("添加评语");
        textView1.setTextSize(12.0F);
        // getTextSize() returns pixels, so 12 sp at density 2 gives 24. With both ViewUtils
        // factors at 1, that becomes 18 px on large screens and 22.8 px otherwise, set with unit 0
        // (COMPLEX_UNIT_PX).
        float fontSize = textView1.getTextSize();
        if (AppUtils.isLargeScreen(this)) {
            textView1.setTextSize(0, (float)((fontSize * ViewUtils.fontScale * ViewUtils.densityScale) * 0.75D));
            textView2.setTextSize(0, (float)((fontSize * ViewUtils.fontScale * ViewUtils.densityScale) * 0.75D));
        } else {
            textView1.setTextSize(0, (float)((fontSize * ViewUtils.fontScale * ViewUtils.densityScale) * 0.95D));
            textView2.setTextSize(0, (float)((fontSize * ViewUtils.fontScale * ViewUtils.densityScale) * 0.95D));
        }
        textView1.setTextColor(getResources().getColor(R.color.font_color));
        textView1.setPadding(dpToPx(10), 0, 0, 0);
        linearLayout.addView((View)imageView);
        linearLayout.addView((View)textView1);
        linearLayout.addView((View)textView2);
        // The comment view stays hidden until a remark exists; the check below switches the cell
        // to comment mode.
        textView2.setVisibility(View.GONE);
        textView2.setPadding(0, 10, 0, 10);
        this.emptyIcons.add(position, imageView);
        this.addCommentViews.add(position, textView1);
        this.commentViews.add(position, textView2);
        if (this.remarks.get(position) != null && !((String)this.remarks.get(position)).equals("")) {
            SpannableStringBuilder builder = new SpannableStringBuilder((String)this.remarks.get(position) + "" + "" + "" + "  icon");
            WeakImageSpan imageSpan2 = new WeakImageSpan(this, R.drawable.arrow_comment, 1);
            builder.setSpan(imageSpan2, ((String)this.remarks.get(position)).length() + 2, ((String)this.remarks.get(position)).length() + 6, 17);
            ((TextView)this.commentViews.get(position)).setText((CharSequence)builder);
            ((TextView)this.commentViews.get(position)).setTextColor(getResources().getColor(R.color.font_color));
            setEllipsizedText(this.commentViews.get(position), this.remarks.get(position));
            ((ImageView)this.emptyIcons.get(position)).setVisibility(View.GONE);
            ((TextView)this.addCommentViews.get(position)).setVisibility(View.GONE);
            ((TextView)this.commentViews.get(position)).setVisibility(View.VISIBLE);
        }
        return linearLayout;
    }
}
