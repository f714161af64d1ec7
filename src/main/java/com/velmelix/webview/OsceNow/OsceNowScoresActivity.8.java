package com.velmelix.webview.OsceNow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import app.common.LogTags;

import app.score.AnimatedMessageDialog;
import app.score.WeakImageSpan;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.CommentActivity;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.R;
import com.velmelix.webview.RangePosition;
import com.velmelix.webview.SettingActivity;
import com.velmelix.webview.tools.GroupView.MListView;

import app.scoring.AppUtils;
import app.scoring.DragTouchListener;
import app.scoring.SignatureCallback;
import app.scoring.SignatureDialog;
import app.scoring.ViewUtils;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Scoring screen for one student. One expandable list is built per mark sheet, and a
 * login-dependent footer offers either a comment or a signed submission.
 */
public class OsceNowScoresActivity extends Activity {
    public static long time2;
    public AbsoluteLayout.LayoutParams paramsAbsolute;
    public String lastStatus;
    public AbsoluteLayout absoluteLayout;
    public String examMode;
    public DragTouchListener scoreLoader;
    public SharedPreferences prefs;
    public String lastSubmitTime;
    public int counter;
    public String examId2;
    public TextView timeText;
    public String studentId;
    public Bitmap bitmap;
    public TextView questionNumberView;
    public String header;
    public String examId;
    public ScrollView scrollView;
    public TextToSpeech tts;
    public LinearLayout.LayoutParams paramsLinear;
    public ImageView clockIcon;
    public TextView addCommentLabel;
    public TextView commentView;
    public TextView remarkLabel;
    public TextView tipLabel;
    public GlobalSetting app;
    public ImageView ipIcon;
    public LinearLayout headerLayout;
    public LinearLayout bottomLayout;
    public TextView hint;
    public LinearLayout contentLayout;
    public LinearLayout contentLayout2;
    public TextView settingsButton;
    public TextView titleView2;
    public RelativeLayout mainLayadmin;
    public List<MListView> listView;
    public LoginInfoType loginInfo;
    public TextView examNameView;
    public AnimatedMessageDialog loadingDialog;
    public TextView countdownView;
    public ExpandableMarkAdapter scoreAdapter;
    public String progressStep;
    public String modelValue;
    public MarkSheet markSheet;
    public LinearLayout bottomLayout2;
    public boolean isLoaded;
    public LinearLayout infoBar;
    public boolean hasFullScore;
    public Button submitButton;
    public TextView labelText;
    public TextView statusLabel;
    public long startTime;
    public long timerStart;
    public RangePosition cusRangePosition;
    public Bundle bundle;
    public Timer examTimer;
    public TextView textViewOne;
    public Timer alertTimer;
    public TextView textViewTwo;
    public boolean alertRunning;
    public TextView textViewThree;
    public long timerTotal;
    public TextView gradeView;
    public LinearLayout bottomLayout3;
    public TextView headingView;
    public RelativeLayout relativeLayout_st_content;
    public String comment = "";
    public DecimalFormat df = new DecimalFormat("0.00");
    public ArrayList<List<TextView>> list = new ArrayList<>();
    public boolean hideName;
    public String checkId;
    public ArrayList<ArrayList<LinkedHashMap<String, Object>>> itemList;
    public List<TextView> headClickList;
    public Boolean deductMode;
    public int fontSize;
    public Boolean isRated;

    /**
     * Setup order matters: preferences and login state decide timer behaviour, header styling and
     * which footer is built. The lists are built off the UI thread behind a loading dialog.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取全局变量登陆信息
        app = (GlobalSetting) getApplication();
        loginInfo = app.getLoginInfo();
        prefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (prefs.contains("sampleFontSize")) {
            // Both branches read the same key with the same default, so fontSize is 16 when
            // nothing is stored. A stored value that is not an integer makes parseInt throw here.
            fontSize = Integer.parseInt(prefs.getString("sampleFontSize", "16"));
        } else {
            fontSize = Integer.parseInt(prefs.getString("sampleFontSize", "16"));
        }

        loadSpeakSettings();
        // Only logins without E_ID read SegmentSetTime. Spaces are removed and the first
        // comma-separated field becomes examMode, so " 1, 15" gives "1".
        if (app.getLoginInfo() != null && app.getLoginInfo().E_ID == null) {
            String st = prefs.getString("SegmentSetTime", "0,10");
            st = st.replace(" ", "");
            List<String> stList = Arrays.asList(st.split(","));
            examMode = stList.get(0).toString();
        }

        new ArrayList<>();
        // The screen is kept on so it does not lock during timed scoring.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_new_osce_now_scores);

        contentLayout = findViewById(R.id.contentLayout);
        Intent intents = getIntent();
        // checkId stays null unless a non-empty extra is passed.
        if (intents.getStringExtra("checkId") != null && !intents.getStringExtra("checkId").toString().equals("")) {
            checkId = intents.getStringExtra("checkId").toString();
        }
        questionNumberView = (TextView) findViewById(R.id.questionNumberView);
        intents.getIntExtra("infosOrMarkData", 0);

        bundle = intents.getBundleExtra("bundle");

        ImageView ipInfo = (ImageView) findViewById(R.id.ip_info);

        bottomLayout2 = (LinearLayout) findViewById(R.id.bottom_layout2);

        infoBar = (LinearLayout) findViewById(R.id.top_layout);

        ImageView titleIcon = (ImageView) findViewById(2131231249);

        contentLayout2 = (LinearLayout) findViewById(2131230810);

        headerLayout = (LinearLayout) findViewById(2131230811);

        LinearLayout top_layout3 = (LinearLayout) findViewById(2131231431);

        gradeView = findViewById(R.id.stdCode);

        headingView = findViewById(R.id.stdName);

        ipIcon = (ImageView) findViewById(R.id.ipIcon);
        ipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ipIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showIpDialog();

                return false;
            }
        });
        bottomLayout = findViewById(R.id.bottom_layout);
        // 点击切换计时的暂停与恢复
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling is ignored when E_Type is null or "1".
                if (app.getLoginInfo().E_Type != null) {
                    if (!app.getLoginInfo().E_Type.equals("1")) {
                        if (getExamTimer(OsceNowScoresActivity.this) != null) {
                            Toast.makeText(app, "计时暂停", Toast.LENGTH_LONG).show();
                            getExamTimer(OsceNowScoresActivity.this).cancel();
                            setExamTimer(OsceNowScoresActivity.this, null);
                        } else {
                            setExamTimer(OsceNowScoresActivity.this, new Timer());
                            getExamTimer(OsceNowScoresActivity.this).schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    tickExamClock(OsceNowScoresActivity.this);
                                }
                            }, 0, 1000);
                            Toast.makeText(app, "计时恢复", 1).show();
                        }
                    }
                }
            }
        });


        examNameView = (TextView) findViewById(R.id.examNameView);
        countdownView = (TextView) findViewById(R.id.countdownView);

        examNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(OsceNowScoresActivity.this, 0);
            }
        });
        countdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(OsceNowScoresActivity.this, 1);
            }
        });

        // The userName extra is shown as the heading and the userNumber extra is shown in
        // parentheses. Both are overwritten later if a matching student row is found.
        if (intents.getStringExtra("userID") != null) {
            studentId = intents.getStringExtra("userID");
            examId2 = intents.getStringExtra("userNumber");
            lastSubmitTime = intents.getStringExtra("userName");
            intents.getIntExtra("deletePosition", 0);

            headingView.setText(lastSubmitTime);
            gradeView.setText("(" + examId2 + ")");

        }


        hint = findViewById(R.id.textView2);
        textViewOne = findViewById(R.id.textView1);

        textViewTwo = findViewById(R.id.textView8);
        textViewThree = findViewById(R.id.textView3);


        /**
         * 隐藏姓名或者学号部分的代码
         */
        if (prefs.contains("numCheck")) {
            if (prefs.getString("numCheck", null).equals("true")) {
                gradeView.setVisibility(View.VISIBLE);
            } else {
                gradeView.setVisibility(View.GONE);
            }
        } else {
            gradeView.setVisibility(View.VISIBLE);
        }

        // hideName always mirrors the name view's visibility. It is read later to decide how the
        // number is formatted.
        if (prefs.contains("nameCheck")) {
            if (prefs.getString("nameCheck", null).equals("true")) {
                headingView.setVisibility(View.VISIBLE);
                hideName = false;
            } else {
                hideName = true;
                headingView.setVisibility(View.GONE);
            }
        } else {
            hideName = false;
            headingView.setVisibility(View.VISIBLE);
        }


        // huliCheck "true" switches the column label to deduction mode. Missing or any other value
        // means score mode.
        if (prefs.contains("huliCheck")) {
            if (prefs.getString("huliCheck", null).equals("true")) {
                deductMode = Boolean.valueOf(true);
                hint.setText("扣分");
            } else {
                deductMode = Boolean.valueOf(false);
                hint.setText("得分");
            }
        } else {
            deductMode = Boolean.valueOf(false);
            hint.setText("得分");
        }


        bottomLayout3 = findViewById(R.id.correct_number);

        bottomLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        initTopButton(ipInfo);

        // timePlan defaults to "1". The value "2" selects the saved-timer branch below, and "0"
        // changes the submit button's state.
        examId = prefs.getString("timePlan", "1");

        mainLayadmin = findViewById(R.id.mainLayadmin);
        // All views under the root are scaled to the screen before content is added.
        ViewUtils.adaptLayout(mainLayadmin, true);

        // Scores entered on this screen go into markSheet, which is what submission reads. The
        // cancel path further down reads app.getMarkSheet() instead.
        markSheet = (MarkSheet) deepCopy(app.getMarkSheet());


        try {
            isLoaded = false;

            hasFullScore = false;
            alertRunning = false;

            TextView room = findViewById(R.id.roomAddress);
            titleView2 = (TextView) findViewById(R.id.title);
            labelText = (TextView) findViewById(R.id.label_text);

            // Logins without E_ID use the white info bar and contentLayout2 as the back control.
            // Other logins use the primary colour and headerLayout. Only one of the two back
            // controls is visible.
            if (app.getLoginInfo() != null && app.getLoginInfo().E_ID == null) {
                labelText.setVisibility(View.GONE);
                infoBar.setBackgroundColor(getResources().getColor(R.color.white));
                headingView.setTextColor(getResources().getColor(R.color.black));
                gradeView.setTextColor(getResources().getColor(R.color.black));
                textViewOne.setBackgroundColor(getResources().getColor(2131034258));
                textViewTwo.setBackgroundColor(getResources().getColor(2131034258));
                textViewThree.setBackgroundColor(getResources().getColor(2131034258));
                contentLayout2.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.GONE);
            } else {
                labelText.setVisibility(View.VISIBLE);
                infoBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                headingView.setTextColor(getResources().getColor(R.color.white));
                gradeView.setTextColor(getResources().getColor(R.color.white));
                textViewOne.setBackgroundColor(getResources().getColor(R.color.white));
                textViewTwo.setBackgroundColor(getResources().getColor(R.color.white));
                textViewThree.setBackgroundColor(getResources().getColor(R.color.white));
                contentLayout2.setVisibility(View.GONE);
                headerLayout.setVisibility(View.VISIBLE);
            }
            statusLabel = (TextView) findViewById(R.id.status_label);
            //语音朗读的
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        int result = getTts(OsceNowScoresActivity.this).setLanguage(Locale.CHINA);
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Toast.makeText(OsceNowScoresActivity.this, "请到设置页面配置（文字转语音TTS）", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(OsceNowScoresActivity.this, "请到设置页面配置（文字转语音TTS）", Toast.LENGTH_LONG).show();
                    }
                }
            });


            // When E_ID is set and timePlan is "2", the saved entry stored under the key E_ID must
            // itself contain E_ID to be reused. Spaces are stripped and it is split on commas. For
            // example, "E7, 12, 30" gives startExamTimer("30").
            if (app.getLoginInfo() != null && app.getLoginInfo().E_ID != null) {
                if (examId != null && examId.equals("2")) {
                    String st = prefs.getString(app.getLoginInfo().E_ID, "0");
                    if (prefs.contains(app.getLoginInfo().E_ID) && st.contains(app.getLoginInfo().E_ID)) {
                        List<String> tsList = Arrays.asList(st.replace(" ", "").split(","));

                        Log.i("list+1", "" + tsList);

                        // timerSwitch "1" restarts from the third saved field, and "0" restores
                        // the previous timer state. Any other value starts no timer.
                        if (prefs.getString("timerSwitch", "0").equals("1")) {
                            startExamTimer(tsList.get(2));
                        } else if (prefs.getString("timerSwitch", "0").equals("0")) {
                            restoreTimerState();
                            labelText.setText("考试进行中");
                            statusLabel.setVisibility(View.GONE);
                        }
                    } else {
                        restoreTimerState();
                        labelText.setText("考试进行中");
                        statusLabel.setVisibility(View.GONE);
                    }
                } else if (!examId.equals("2")) {
                    restoreTimerState();
                }
            } else {
                // Without E_ID, the second field of SegmentSetTime sets the timer. The default
                // "0,10" passes "10".
                String st = prefs.getString("SegmentSetTime", "0,10");
                st = st.replace(" ", "");
                List<String> stList = Arrays.asList(st.split(","));
                stList.get(0).toString();
                stList.get(1).toString();
                startExamTimer(stList.get(1));
            }

            TextView layoutSelect = (TextView) findViewById(2131230769);

            // Defaults when nothing is stored: progressStep "0.5" and modelValue "0".
            if (prefs.contains("progressStep")) {
                progressStep = prefs.getString("progressStep", null);
            } else {
                progressStep = "0.5";
            }
            if (prefs.contains("modelValue")) {
                modelValue = prefs.getString("modelValue", null);
            } else {
                modelValue = "0";
            }

            LoginInfoType currentLogin = app.loginInfo;

            try {
                TextView userNameText = (TextView) findViewById(R.id.UserNameText);
                if (currentLogin != null) {
                    userNameText.setText(URLDecoder.decode(currentLogin.ES_Name, "UTF-8"));
                }
                // With no student rows, placeholder names are shown. Otherwise the row whose U_ID
                // equals currentStudentId fills in the name, number and question code, unless
                // userID is "-1".
                if (app.studentRows == null) {
                    headingView.setText("OSVE考生");
                    gradeView.setText("(OSVE考生)");
                    userNameText.setText("OSVE考站");
                } else {
                    if (getIntent().getStringExtra("userID") == null || (getIntent().getStringExtra("userID") != null && !getIntent().getStringExtra("userID").equals("-1"))) {
                        for (HashMap<String, Object> map : app.studentRows) {
                            Log.i("myapp", String.valueOf(app.studentRows));
                            Log.i("studentid", app.currentStudentId);
                            if (((String) map.get("U_ID")).equals(app.currentStudentId)) {
                                // When the name is hidden, the number is shown without
                                // parentheses, because it stands alone in the header.
                                if (hideName) {
                                    gradeView.setText(URLDecoder.decode((String) map.get("itemXuehao"), "UTF-8"));
                                } else {
                                    gradeView.setText("(" + URLDecoder.decode((String) map.get("itemXuehao"), "UTF-8") + ")");
                                }

                                headingView.setText(URLDecoder.decode((String) map.get("itemName"), "UTF-8"));

                                // The question number view is made visible only for a non-empty
                                // Qu_Code.
                                if (map.get("Qu_Code") != null && !map.get("Qu_Code").equals("")) {
                                    questionNumberView.setText("题号：" + map.get("Qu_Code").toString());
                                    questionNumberView.setVisibility(View.VISIBLE);
                                }

                                break;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Log.i(LogTags.TAG, e + "");
            }

            scrollView = (ScrollView) findViewById(com.velmelix.webview.R.id.scrollView);
            // The first list whose area is visible becomes the selected sheet. The header index,
            // name, sum and subtitle are rewritten only when that selection changes, and the index
            // is shown 1-based.
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {

                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    Rect rect = new Rect();
                    // 找到第一个在可视范围内的列表，并更新与其序号相关的显示
                    getScrollView(OsceNowScoresActivity.this).getHitRect(rect);
                    for (int i = 0; i < getListViews(OsceNowScoresActivity.this).size(); i++) {
                        if (getListViews(OsceNowScoresActivity.this).get(i).getLocalVisibleRect(rect)) {
                            if (getSelectedIndex(OsceNowScoresActivity.this) != i) {
                                getIndexView(OsceNowScoresActivity.this).setText("" + (i + 1));
                                getNameDisplayView(OsceNowScoresActivity.this).setText(getNameViews(OsceNowScoresActivity.this).get(i).getText());
                                getScoreDisplayView(OsceNowScoresActivity.this).setText(markSheet.mark_sheet_list.get(i).MS_Sum);
                                getSubTitleView(OsceNowScoresActivity.this).setText(getSubTitleViews(OsceNowScoresActivity.this).get(i).getText());
                            }
                            setSelectedIndex(OsceNowScoresActivity.this, i);
                            break;
                        }

                    }
                    if (getListViews(OsceNowScoresActivity.this).get(0).getLocalVisibleRect(rect)) {
                        Log.i("dev", "onScrollChange: 子控件至少有一个像素在可视范围内");

                    } else {
                        Log.i("dev", "onScrollChange: 子控件完全不在可视范围内");

                    }
                    getScrollView(OsceNowScoresActivity.this).getScrollY();
                    View childAt = getScrollView(OsceNowScoresActivity.this).getChildAt(0);
                    // 滚动到底部且按钮可见时
                    if (childAt != null) {
                        int measuredHeight = childAt.getMeasuredHeight();
                        int h = getScrollView(OsceNowScoresActivity.this).getScrollY() + getScrollView(OsceNowScoresActivity.this).getHeight();
                        // The content is scrolled exactly to the bottom when scrollY plus the
                        // viewport height equals the child's measured height. For example, 1600 +
                        // 800 == 2400.
                        if (measuredHeight == h) {
                            if (ipInfo.getVisibility() == View.VISIBLE) {
                                showTopButton(OsceNowScoresActivity.this, ipInfo);
                            }
                        }
                    }

                }
            });

            // Lists are collected in this detached container on the worker thread. Only the UI
            // thread adds it to the scroll view.
            LinearLayout tempView = new LinearLayout(this);
            tempView.setBackgroundResource(2131034270);
            tempView.setOrientation(LinearLayout.VERTICAL);

            // The loading dialog is shown before the worker thread starts, so it covers the whole
            // list build.
            loadingDialog = AnimatedMessageDialog.showLoading(this, "加载中", true, false, null);

            new Thread(new Runnable() {
                @Override
                public void run() {


                    //初始化列表view
                    for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
                        // One null slot per mark sheet, so that index i exists in list for every
                        // sheet before anything refers to it by position.
                        list.add(i, null);
                    }

                    for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
                        ArrayList<LinkedHashMap<String, Object>> timeHolder = new ArrayList<>();
                        // itemList gets one entry per sheet, at the same index as the sheet in
                        // mark_sheet_list.
                        itemList.add(timeHolder);
                        ExpandableListView expandableListView = buildExpandableList(OsceNowScoresActivity.this, markSheet.mark_sheet_list.get(i), i);
                        // Every list except the first gets a 20 px top margin to separate
                        // consecutive mark sheets.
                        if (i != 0) {
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(0, 20, 0, 0);
                            expandableListView.setLayoutParams(lp);
                        }
                        tempView.addView(expandableListView);
                        // The finished content is attached only on the last iteration, so tempView
                        // is added to the scroll view once, holding every list. If mark_sheet_list
                        // is empty, nothing is posted and the loading dialog stays open.
                        if (i == markSheet.mark_sheet_list.size() - 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    getScrollView(OsceNowScoresActivity.this).addView(tempView);
                                    isContentScrollable();

                                    // The loading dialog is dismissed once the last list takes
                                    // part in a layout pass. The listener is never removed, so
                                    // dismiss is called again on later passes; only the null check
                                    // guards it.
                                    expandableListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            if (getLoadingDialog(OsceNowScoresActivity.this) != null) {
                                                getLoadingDialog(OsceNowScoresActivity.this).dismiss();
                                            }
                                        }
                                    });

                                }
                            });
                        }
                    }
                }
            }).start();


            contentLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OsceNowScoresActivity.this, 3);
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

            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OsceNowScoresActivity.this, 3);
                    builder.setMessage("请确认是否返回主界面，如果确定则当前评分记录会丢失。");
                    builder.setTitle("确认返回主界面");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A userID extra of "-1" means no real student is being scored, so the
                            // screen just closes without touching shared rows.
                            if (getIntent().getStringExtra("userID") != null && getIntent().getStringExtra("userID").equals("-1")) {
                                finish();

                            } else {

                                // Only main logins (IsMain "1") with E_Type other than "1" go back
                                // through returnToMainPage. Every other login finishes here, after
                                // the cleanup that applies when IsAppStore is "1" and switch state
                                // is "3".
                                if (app.getLoginInfo().E_Type != null && !app.getLoginInfo().E_Type.equals("1")
                                        && app.getLoginInfo().IsMain != null && app.getLoginInfo().IsMain.equals("1")) {
                                    returnToMainPage(OsceNowScoresActivity.this);
                                } else {
                                    if (app.getLoginInfo().IsAppStore.equals("1") && app.getSwitchState().equals("3")) {
                                        List<HashMap<String, Object>> students = new ArrayList<>();
                                        // Collect this student's cached score records. Whether any
                                        // exist decides which cleanup branch runs before
                                        // finishing.
                                        for (int i = 0; i < app.getRecordMaps().size(); i++) {
                                            if (app.getRecordMaps().get(i).get("Student_ID").toString().equals(app.currentStudentId)) {
                                                students.add(app.getRecordMaps().get(i));
                                            }
                                        }
                                        //如果当前学生无缓存数据
                                        if (students.size() == 0) {
                                            for (int i = 0; i < app.getRowList().size(); i++) {
                                                if (app.getRowList().get(i).get("U_ID").equals(app.currentStudentId)) {
                                                    if (app.getQuestionList().size() > 0) {
                                                        app.getRowList().get(i).put("MS_ID", "");
                                                        app.getRowList().get(i).put("Qu_Code", "");
                                                        app.getRowList().get(i).put("Qu_ID", "");
                                                    }
                                                    break;
                                                }
                                            }
                                        } else {
                                            // 去掉没有缓存记录的评分表及其题目
                                            for (int i = 0; i < app.getMarkSheet().mark_sheet_list.size(); i++) {
                                                for (int j = 0; j < students.size(); j++) {
                                                    if (app.getMarkSheet().mark_sheet_list.get(i).MS_ID.equals(students.get(j).get("MS_ID").toString())) {
                                                        break;
                                                    }
                                                    if (j == students.size() - 1) {
                                                        for (int k = 0; k < app.getRowList().size(); k++) {
                                                            if (app.getRowList().get(k).get("U_ID").equals(app.currentStudentId)) {
                                                                // replaceAll treats the ID as a regular expression
                                                                // and removes every occurrence, leaving separators
                                                                // in place. For example, MS_ID "12,15" with "15"
                                                                // removed becomes "12,".
                                                                app.getRowList().get(k).put("MS_ID", app.getRowList().get(k).get("MS_ID").toString().replaceAll(app.getMarkSheet().mark_sheet_list.get(i).MS_ID, ""));
                                                                for (int y = 0; y < app.getQuestionList().size(); y++) {
                                                                    if (app.getQuestionList().get(y).MS_ID.equals(app.getMarkSheet().mark_sheet_list.get(i).MS_ID)) {
                                                                        app.getRowList().get(k).put("Qu_Code", app.getRowList().get(k).get("Qu_Code").toString().replaceAll(app.getQuestionList().get(y).Qu_Code, ""));
                                                                        app.getRowList().get(k).put("Qu_ID", app.getRowList().get(k).get("Qu_ID").toString().replaceAll(app.getQuestionList().get(y).Qu_ID, ""));
                                                                        break;
                                                                    }
                                                                }
                                                                break;
                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                        }


                                    }
                                    finish();
                                }
                            }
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

            //设置按钮
            settingsButton = (TextView) findViewById(R.id.settingsButton);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OsceNowScoresActivity.this, SettingActivity.class);
                    startActivity(intent);
                }
            });

        } catch (Exception e) {

            e.printStackTrace();
        }

        // isStudent requires a login with E_ID and an E_Type other than "1" (null allowed). These
        // logins get the comment footer, and all others get the submit button.
        boolean isStudent = false;
        if (app.getLoginInfo() != null && (app.getLoginInfo().E_Type == null || !app.getLoginInfo().E_Type.equals("1")) && app.getLoginInfo().E_ID != null) {
            isStudent = true;
        }

        if (isStudent) {
            // The comment row is added only for E_Type "2", "3" or "4", and only when listView
            // exists. It goes under the last list.
            if (app.getLoginInfo() == null || (app.getLoginInfo().E_Type != null && (app.getLoginInfo().E_Type.equals("2") || app.getLoginInfo().E_Type.equals("3") || app.getLoginInfo().E_Type.equals("4")))) {
                //底部添加备注按钮布局
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setBackgroundColor(0x00000000);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                footerParams.gravity = Gravity.CENTER;
                footerParams.setMargins(500, 20, 500, 20);

                LinearLayout commentRow = buildCommentRow();
                linearLayout.addView(commentRow);
                commentRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent1 = new Intent(OsceNowScoresActivity.this, CommentActivity.class);
                        // An existing comment is passed so it can be edited. Request code 1
                        // identifies the result from CommentActivity.
                        if (!comment.equals("")) {
                            intent1.putExtra("text", comment);
                        }
                        startActivityForResult(intent1, 1);
                    }
                });
                if (listView != null) {
                    listView.get(listView.size() - 1).addFooterView(linearLayout);

                }
            }
        } else {
            //底部提交成绩按钮布局
            LinearLayout linearLayout2 = new LinearLayout(this);
            linearLayout2.setBackgroundColor(0x00000000);
            linearLayout2.setOrientation(LinearLayout.VERTICAL);
            submitButton = new Button(this);
            submitButton.setTextSize(14);
            if (app.getLoginInfo() != null && app.getLoginInfo().E_ID != null) {
                if (app.getLoginInfo() != null && app.getLoginInfo().IsAppStore != null && app.getLoginInfo().IsAppStore.equals("1")) {
                    submitButton.setText("保存成绩");
                } else {
                    submitButton.setText("签名提交成绩");
                }
                submitButton.setPadding(50, 10, 50, 10);
            } else {
                if (prefs.getString("writeDialg", "0").equals("0")) {
                    submitButton.setText("签名提交成绩");
                } else {
                    if (app.getLoginInfo() != null && app.getLoginInfo().E_ID != null) {
                        submitButton.setText("签名提交成绩");

                    } else {
                        submitButton.setText("去签名");
                    }
                }
                submitButton.setPadding(50, 15, 50, 15);
            }


            // The button's pixel size is rescaled by both screen ratios. For example, 28 px × 1.0
            // × 1.0 × 0.95 gives 26.6 px on a normal screen, or 21 px with the 0.75 factor used on
            // large screens.
            float tempSize = submitButton.getTextSize();
            //根据屏幕大小进行缩放
            if (!AppUtils.isLargeScreen(this)) {
                submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tempSize * ViewUtils.widthRatio * ViewUtils.heightRatio * 0.95));
            } else {
                submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tempSize * ViewUtils.widthRatio * ViewUtils.heightRatio * 0.75));
            }
            submitButton.setGravity(Gravity.CENTER);

            // With timePlan "0" and an E_ID, a positive startTime greys the button and sets
            // isRated to false. Otherwise the button uses the normal colours and isRated is true.
            if (prefs.getString("timePlan", "1").equals("0") && app.getLoginInfo().E_ID != null) {
                if (startTime > 0) {
                    submitButton.setTextColor(getResources().getColor(R.color.holder_text_bg));
                    submitButton.setBackgroundResource(R.color.holder_bg);
                    isRated = false;
                } else {
                    submitButton.setTextColor(getResources().getColor(R.color.white));
                    submitButton.setBackgroundResource(R.color.Dialog_btn_color);
                    isRated = true;
                }
            } else {
                submitButton.setTextColor(getResources().getColor(R.color.white));
                submitButton.setGravity(Gravity.CENTER);
                submitButton.setBackgroundResource(R.color.Dialog_btn_color);
            }


            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Submission stops early when submission is blocked, or when the time plan is
                    // "0" and not yet ready.
                    if (isSubmitBlocked()) {
                        return;
                    }

                    if (prefs.getString("timePlan", "1").equals("0")) {
                        if (!isTimePlanReady(OsceNowScoresActivity.this)) {
                            return;
                        }
                    }

                    // Item_Score "-1" marks an unscored child item. This first pass counts
                    // unscored items, and it has to run before the second pass below. That pass
                    // turns "-1" into "0.00", so counting afterwards would always give zero.
                    int zero = 0;//未打分的项数
                    for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
                        if (markSheet != null && ((GlobalSetting) getApplication()).getMarkSheet().mark_sheet_list.size() > 0) {
                            for (int j = 0; j < markSheet.mark_sheet_list.get(i).item_list.size(); j++) {
                                for (int k = 0; k < markSheet.mark_sheet_list.get(i).item_list.get(j).children_item_list.size(); k++) {
                                    MarkSheet.children_item child = markSheet.mark_sheet_list.get(i).item_list.get(j).children_item_list.get(k);

                                    if (child.Item_Score.equals("-1")) {
                                        // In score mode "1", an unscored item counts as missing
                                        // unless it has Score_Type "0" and MSI_Score "0.00". In
                                        // any other mode, an unscored item silently takes its
                                        // MSI_Score value instead of being counted.
                                        if (getScoreMode(OsceNowScoresActivity.this).equals("1")) {
                                            if (child.Score_Type.equals("0") && child.MSI_Score.equals("0.00")) {

                                            } else {
                                                zero++;
                                            }
                                        } else {
                                            child.Item_Score = child.MSI_Score;
                                        }
                                    }
                                }
                            }
                        }

                        // Second pass, run per sheet after counting. In score mode "1", unscored
                        // items become "0.00", and a Score_Type "1" item left at "0.00" is flagged
                        // with rating "1".
                        for (int j = 0; j < markSheet.mark_sheet_list.get(i).item_list.size(); j++) {
                            for (int k = 0; k < markSheet.mark_sheet_list.get(i).item_list.get(j).children_item_list.size(); k++) {
                                MarkSheet.children_item child = markSheet.mark_sheet_list.get(i).item_list.get(j).children_item_list.get(k);
                                if (child.Item_Score.equals("-1")) {
                                    if (getScoreMode(OsceNowScoresActivity.this).equals("1")) {
                                        child.Item_Score = "0.00";
                                    }
                                }

                                if (child.Score_Type.equals("1")) {
                                    if (child.Item_Score.equals("0.00") && getScoreMode(OsceNowScoresActivity.this).equals("1")) {
                                        child.rating = "1";
                                    }
                                }
                            }
                        }
                    }


                    // The passes above have already rewritten the "-1" scores before this check
                    // can return. So a second press of submit right after this warning finds
                    // nothing unscored in score mode "1".
                    if (!isVerificationMode(OsceNowScoresActivity.this)) {
                        if (isAllowSubmitWithBlank(OsceNowScoresActivity.this) || (zero == 0)) {

                        } else {
                            String s = String.format("还有%d项未打分，请完成打分再提交", zero);
                            new AlertDialog.Builder(OsceNowScoresActivity.this, 3)
                                    .setTitle("提示")
                                    .setMessage(s)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                            return;
                        }
                    } else {
                        // In verification mode, blank items block submission only when the
                        // "verification_score" preference parses to 1. Any other number lets it
                        // through.
                        int score_type = Integer.parseInt(prefs.getString("verification_score", "0"));
                        if (score_type == 1) {
                            if (zero != 0) {
                                String s = String.format("还有%d项未打分，请完成打分再提交", zero);

                                new AlertDialog.Builder(OsceNowScoresActivity.this, 3)
                                        .setTitle("提示")
                                        .setMessage(s)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();

                                return;
                            }
                        }
                    }


                    // This branch runs only for a logged-in user without E_ID. E_ID logins and the
                    // no-login case use the plain signature dialog below.
                    if (!(app.getLoginInfo() == null || app.getLoginInfo().E_ID != null)) {

                        // writeDialg "0" means no stored signature, so one is drawn now. If
                        // app.isEnabled(), it is saved as "1,<path>" for reuse.
                        if (prefs.getString("writeDialg", "0").equals("0")) {
                            new SignatureDialog(OsceNowScoresActivity.this, new SignatureCallback() {

                                @Override
                                public void onSignature(Object sign) {
                                    setEncodedImage(OsceNowScoresActivity.this, encodeSignature(OsceNowScoresActivity.this, (Bitmap) sign));
                                    setSignaturePath(OsceNowScoresActivity.this, buildSignatureName(OsceNowScoresActivity.this));
                                    if (app.getLoginInfo().E_ID == null) {
                                        if (app.isEnabled()) {
                                            prefs.edit().putString("writeDialg", "1," + getSignaturePath(OsceNowScoresActivity.this)).commit();
                                        } else {
                                            prefs.edit().putString("writeDialg", "0").commit();
                                        }
                                    }

                                    // inSampleSize is rounded down to a power of two by the
                                    // decoder, so 15 reads the file at 1/8 of each dimension. A 5
                                    // KB scratch buffer is used.
                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    opts.inSampleSize = 15;
                                    opts.inTempStorage = new byte[5 * 1024];
                                    BitmapFactory.decodeFile(getSignaturePath(OsceNowScoresActivity.this), opts);
                                }
                            }, getSignatureMode(OsceNowScoresActivity.this), lastSubmitTime, examId2, df.format(computeSum(OsceNowScoresActivity.this, 1, 0))).show();
                        } else {
                            String sign1 = prefs.getString("writeDialg", "0");

                            if (!sign1.equals("0")) {
                                // 已保存的签名：第二项为签名路径
                                List<String> sign = Arrays.asList(sign1.replace(" ", "").split(","));
                                setSignaturePath(OsceNowScoresActivity.this, sign.get(1));
                            } else {
                                Toast.makeText(app, "当前无保存的签名", Toast.LENGTH_SHORT).show();
                                new SignatureDialog(OsceNowScoresActivity.this, new SignatureCallback() {
                                    @Override
                                    public void onSignature(Object sign) {
                                        setEncodedImage(OsceNowScoresActivity.this, encodeSignature(OsceNowScoresActivity.this, (Bitmap) sign));
                                        setSignaturePath(OsceNowScoresActivity.this, buildSignatureName(OsceNowScoresActivity.this));
                                        if (app.getLoginInfo().E_ID == null) {
                                            prefs.edit().putString("writeDialg", "1," + getSignaturePath(OsceNowScoresActivity.this)).commit();
                                        }
                                        BitmapFactory.Options opts = new BitmapFactory.Options();
                                        opts.inSampleSize = 15;
                                        opts.inTempStorage = new byte[5 * 1024];
                                        BitmapFactory.decodeFile(getSignaturePath(OsceNowScoresActivity.this), opts);
                                    }
                                }, getSignatureMode(OsceNowScoresActivity.this), lastSubmitTime, examId2, df.format(computeSum(OsceNowScoresActivity.this, 1, 0))).show();
                            }
                            refreshSignView(OsceNowScoresActivity.this);
                        }

                    } else {
                        // Here the signature is encoded and named but never written to writeDialg,
                        // so it is drawn fresh every time.
                        new SignatureDialog(OsceNowScoresActivity.this, new SignatureCallback() {

                            @Override
                            public void onSignature(Object sign) {
                                setEncodedImage(OsceNowScoresActivity.this, encodeSignature(OsceNowScoresActivity.this, (Bitmap) sign));
                                setSignaturePath(OsceNowScoresActivity.this, buildSignatureName(OsceNowScoresActivity.this));

                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                opts.inSampleSize = 15;
                                opts.inTempStorage = new byte[5 * 1024];
                                BitmapFactory.decodeFile(getSignaturePath(OsceNowScoresActivity.this), opts);
                            }
                        }, getSignatureMode(OsceNowScoresActivity.this)).show();
                    }
                }
            });

            LinearLayout.LayoutParams paramsLinearSubmit = new
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // E_ID logins centre the button. Local logins align it right with a 20 px right
            // margin.
            if (app.getLoginInfo() != null && app.getLoginInfo().E_ID != null) {
                paramsLinearSubmit.gravity = Gravity.CENTER;
                paramsLinearSubmit.setMargins(0, 20, 0, 20);
            } else {
                paramsLinearSubmit.gravity = Gravity.RIGHT;
                paramsLinearSubmit.setMargins(0, 20, 20, 20);
            }
            linearLayout2.addView(submitButton, paramsLinearSubmit);


            // An empty lastStatus shows the add-comment prompt. Non-empty text is shown as the
            // comment, followed by an edit icon.
            if (listView != null && listView.size() != 0 && lastStatus != null) {
                if (lastStatus.equals("")) {
                    clockIcon.setVisibility(View.VISIBLE);
                    addCommentLabel.setVisibility(View.VISIBLE);
                    commentView.setVisibility(View.GONE);
                } else {
                    comment = lastStatus;
                    clockIcon.setVisibility(View.GONE);
                    addCommentLabel.setVisibility(View.GONE);
                    commentView.setVisibility(View.VISIBLE);

                    // 在备注文字后面用图标替换 "icon"
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(lastStatus + "  icon");
                    stringBuilder.setSpan(new WeakImageSpan(this, R.drawable.edtor, 1)
                            , lastStatus.length() + 2, lastStatus.length() + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    commentView.setText(stringBuilder);
                    commentView.setTextColor(getResources().getColor(R.color.black));
                }
            }
        }

        // Footer views and the layout listener exist only for E_Type "2", "3" or "4".
        if (app.getLoginInfo() != null && app.getLoginInfo().E_Type != null && (app.getLoginInfo().E_Type.equals("2") || app.getLoginInfo().E_Type.equals("3") || app.getLoginInfo().E_Type.equals("4"))) {
            initFooterViews();
            setupLayoutListener();
        }
    }


}
