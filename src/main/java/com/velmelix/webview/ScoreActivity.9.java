package com.velmelix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.LogTags;
import app.score.ScoreHelper;
import app.score.WeakImageSpan;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.StudentInfo;
import app.scoring.DeviceUtil;
import app.scoring.ViewUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Scoring screen for one examinee. It shows a mark sheet as an expandable list with a comment row
 * and a submit footer, plus a countdown that can be paused by tapping it.
 */
public class ScoreActivity extends Activity {
    public Timer countdownTimer2;
    public MarkSheet.MarkData markData;   //当前评分表
    public boolean flag;
    public String pendingScore;   //评语
    public long examRemainTime;
    public String examStatus;
    public SharedPreferences prefs;
    public LinearLayout blankLayout;
    public String studentName;
    public Bitmap bitmap;
    public String scoreText;   //考生学号
    public String studentId;
    public String examMode;
    public TextView examineeNameView;
    public TextToSpeech tts;    //文字转语音
    public LinearLayout.LayoutParams layoutParams;
    public ImageView signImageView;
    public TextView addCommentText;
    public LinearLayout head_ll;
    public TextView commentView;
    public TextView nameView;
    public TextView remarkView;
    public LinearLayout bottomBar;
    public TextView messageView;
    public GlobalSetting globalSetting;
    public TextView decrement;
    public ImageView backButton;
    public TextView incrementButton;
    public LinearLayout contentLayout;
    public LinearLayout contentLayout2;
    public long endTimeMillis;
    public LinearLayout contentLayout3;
    public long secondWarnTime;
    public TextView headerView;
    public TextView savebutton;
    public TextView examTitleView;
    public TextView scoreView;
    public TextView averageText;
    public RelativeLayout relativeLayout;
    public LinearLayout buttonLayout;
    public TextView gradeView;
    public TextView batchView;
    public ExpandableListView itemListView;
    public ScoreHelper helper;
    public ScoreListAdapter adapter2;
    public String px;
    public String truetotal;
    public Bundle savedState;
    public MarkSheet markSheet;
    public TextView hintText;
    public boolean ignoreUnscored;
    public TextView codeLabel;
    public boolean hasSpecialScore;
    public TextView fullScreenText;
    public Button submitButton;
    public TextView numberText;
    public LinearLayout buttonLayout2;
    public TextView maxScoreText;
    public TextView statusText;
    public TextView timeText;
    public TextView minScoreText;
    public TextView codeNameHint;
    public long beforeStartTime;
    public long countdownMillis;
    public long openTime;
    public ScoreTimer scoreTimer;
    public Timer countdownTimer;
    public ArrayList<HashMap<String, Object>> ets;
    public int markSheetIndex = 0;
    public boolean canDisplay = true;
    public String comment = "";
    /**
     * Always two decimals, e.g. 7.5 becomes "7.50".
     */
    public DecimalFormat df = new DecimalFormat("0.00");
    public Boolean enabled;
    /**
     * The chained assignment sets both enabled and canEdit to TRUE at construction.
     */
    public Boolean canEdit = enabled = Boolean.TRUE;
    public Boolean isPaused;
    public Boolean isStopped;
    public boolean allowScroll;
    public boolean isRefreshing;
    public boolean hideCodeName;
    public String checkId;
    public Boolean deductMode;
    public int columnCount;  //字体大小
    public boolean awaitingRecord;


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        globalSetting = (GlobalSetting) getApplication();
        prefs = getSharedPreferences("user_info", MODE_PRIVATE);

        // Each switch is stored as a string. Only "0" or an absent key means off; any other value
        // means on. These assignments replace the field initialisers.
        if(prefs.getString("timeSpeakSwitch1", "0").equals("0")){
            enabled = false;
        }else {
            enabled = true;
        }

        if(prefs.getString("timeSpeakSwitch2", "0").equals("0")){
            canEdit = false;
        }else {
            canEdit = true;
        }

        if(prefs.getString("timeSpeakSwitch3", "0").equals("0")){
            isPaused = false;
        }else {
            isPaused = true;
        }

        if(prefs.getString("timeSpeakSwitch4", "0").equals("0")){
            isStopped = false;
        }else {
            isStopped = true;
        }

        // onInit runs later, so speech may not be ready when onCreate returns.
        tts = new TextToSpeech(ScoreActivity.this,new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // 设置使用中文语音朗读
                    int result = ScoreActivity.getTts(ScoreActivity.this).setLanguage(Locale.CHINA);

                    // 如果中文数据丢失或不支持，则提示去设置
                    if ((result == TextToSpeech.LANG_MISSING_DATA)|| (result == TextToSpeech.LANG_NOT_SUPPORTED)) {
                        Toast.makeText(ScoreActivity.this,"请到设置页面配置（文字转语音TTS）",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ScoreActivity.this,"请到设置页面配置（文字转语音TTS）",Toast.LENGTH_LONG).show();
                }
            }

        });

        // The stored value must be a whole number such as "16"; a value like "16.5" throws
        // NumberFormatException here.
        this.columnCount = Integer.parseInt(prefs.getString("sampleFontSize", "16"));
        //预警时间（分钟转毫秒）
        endTimeMillis = (long) (Float.valueOf(prefs.getString("speakTime3","1")) * 60.0F * 1000.0F);
        secondWarnTime = (long) (Float.valueOf(prefs.getString("speakTime4","5")) * 60.0F * 1000.0F);

        if(globalSetting.getLoginInfo() != null){
            if(globalSetting.getLoginInfo().E_ID == null){
                // Spaces are removed before splitting, so "0, 10" and "0,10" both give a first
                // field of "0".
                String result = prefs.getString("SegmentSetTime", "0,10").replace(" ", "");
                List<String> setTime = Arrays.asList(result.split(","));
                examStatus = setTime.get(0).toString();
            }
        }

        if(globalSetting.getLoginInfo() != null){
            if(globalSetting.getLoginInfo().E_Type != null){
                if(!globalSetting.getLoginInfo().E_Type.equals("1")) {
                    // The pause hint is shown only outside score editing, and only when E_Type is
                    // present and not "1".
                    if (getIntent().getStringExtra("editScore") == null) {
                        Toast.makeText(globalSetting, "点击倒计时可暂停", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        ets = new ArrayList<HashMap<String,Object>>();
        // Keeps the screen on for the whole scoring session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_score2);

        //获取传过来的参数
        Intent intent = getIntent();
        // An empty checkId is ignored here and the field keeps its value; mode 4 below sets it
        // even when empty.
        if(intent.getStringExtra("checkId") != null){
            if(!intent.getStringExtra("checkId").toString().equals("")){
                checkId = intent.getStringExtra("checkId").toString();
            }
        }

        head_ll = (LinearLayout)findViewById(R.id.head_ll);
        nameView = (TextView)findViewById(R.id.nameView);
        examineeNameView = (TextView) findViewById(R.id.examineeNameView);

        final int remarkstart = intent.getIntExtra("infosOrMarkData", 0);
        savedState = intent.getBundleExtra("bundle");

        ImageView shake = (ImageView)findViewById(R.id.shake);
        buttonLayout = (LinearLayout)findViewById(R.id.buttonLayout);
        LinearLayout buttonLayoutScore = (LinearLayout)findViewById(R.id.buttonLayoutScore);
        bottomBar = (LinearLayout)findViewById(R.id.bottomBar);
        numberText = (TextView)findViewById(R.id.numberText);
        maxScoreText = (TextView)findViewById(R.id.textView5);
        timeText = (TextView)findViewById(R.id.timeText);
        codeNameHint = (TextView)findViewById(R.id.codeNameHint);
        backButton = (ImageView) findViewById(R.id.backButton);

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ScoreActivity.refreshScoreViews(ScoreActivity.this);
            }
        });
        // Returning false leaves the long press unconsumed, so lifting the finger also fires the
        // click listener above and runs refreshScoreViews.
        backButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showIpDialog();
                return false;
            }
        });

        contentLayout2 = (LinearLayout)findViewById(R.id.contentLayout2);
        // Editing or re-scoring hides contentLayout2.
        if ((getIntent().getStringExtra("editScore")!=null&&getIntent().getStringExtra("editScore").equals("1"))
                ||getIntent().getStringExtra("againScores")!=null) {
            contentLayout2.setVisibility(View.GONE);
        }
        contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        contentLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            // This handler reads getLoginInfo() without a null check, so login info must be
            // present whenever the area is tapped.
            if(globalSetting.getLoginInfo().E_Type != null){
                if(!globalSetting.getLoginInfo().E_Type.equals("1")) {
                    //手动暂停计时
                    if (ScoreActivity.getCountdownTimer(ScoreActivity.this) != null) {
                        Toast.makeText(globalSetting, "计时暂停", Toast.LENGTH_LONG).show();
                        ScoreActivity.getCountdownTimer(ScoreActivity.this).cancel();
                        ScoreActivity.setCountdownTimer(ScoreActivity.this, null);
                    } else {
                        //手动恢复计时
                        ScoreActivity.setCountdownTimer(ScoreActivity.this, new Timer());
                        // With delay 0 and period 1000 ms, the summary refreshes at once on resume
                        // and then every second. The task runs on the Timer's own thread, not the
                        // UI thread.
                        ScoreActivity.getCountdownTimer(ScoreActivity.this).schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ScoreActivity.refreshSummary(ScoreActivity.this);
                            }
                        }, 0L, 1000L);
                        Toast.makeText(globalSetting, "计时恢复", Toast.LENGTH_LONG).show();
                    }
                }
            }

            }
        });
        hintText = (TextView)findViewById(R.id.hintText);
        codeLabel = (TextView)findViewById(2131231388);
        fullScreenText = (TextView)findViewById(2131231734);
        messageView = (TextView) findViewById(R.id.messageView);
        // An absent nameCheck shows the name; "true" shows it too and leaves allowScroll false.
        if(prefs.contains("nameCheck")){
            if(prefs.getString("nameCheck", null).equals("true")){
                maxScoreText.setVisibility(View.VISIBLE);
                allowScroll = false;
            }else {
                allowScroll = true;
                maxScoreText.setVisibility(View.GONE);
            }
        } else{
            allowScroll = false;
            maxScoreText.setVisibility(View.VISIBLE);
        }
        // Same pattern: an absent numCheck or "true" shows the number with isRefreshing false.
        if(prefs.contains("numCheck")){
            if(prefs.getString("numCheck", null).equals("true")){
                isRefreshing = false;
                numberText.setVisibility(View.VISIBLE);
            }else {
                isRefreshing = true;
                numberText.setVisibility(View.GONE);
            }

        } else{
            isRefreshing = false;
            numberText.setVisibility(View.VISIBLE);
        }

        // The code name is shown only when codeNameCheck is "true". It then goes in codeNameHint
        // if the name or number is hidden, and in timeText otherwise.
        if(prefs.contains("codeNameCheck")){
            if(prefs.getString("codeNameCheck", null).equals("true")){
                hideCodeName = false;
                if(isRefreshing || allowScroll){
                    timeText.setVisibility(View.GONE);
                    codeNameHint.setVisibility(View.VISIBLE);
                }else {
                    timeText.setVisibility(View.VISIBLE);
                    codeNameHint.setVisibility(View.GONE);
                }
            }else {
                hideCodeName = true;
                timeText.setVisibility(View.GONE);
                codeNameHint.setVisibility(View.GONE);
            }

        } else{
            hideCodeName = true;
            timeText.setVisibility(View.GONE);
            codeNameHint.setVisibility(View.GONE);
        }
        if(intent.getStringExtra("userID") != null)
        {
            studentId =  intent.getStringExtra("userID");
            scoreText =  intent.getStringExtra("userNumber");
            studentName =  intent.getStringExtra("userName");
            intent.getIntExtra("deletePosition", 0);
            maxScoreText.setText(studentName);
            // With allowScroll true the number is shown bare; otherwise it is in parentheses, e.g.
            // "(1001)".
            if(allowScroll){
                numberText.setText(scoreText);
            }else {
                numberText.setText("("+scoreText+")");
            }

            try {
                // The code name arrives URL-encoded and is decoded as UTF-8. An absent or empty
                // value hides both code name views.
                if(intent.getStringExtra("userNameCode") != null && !intent.getStringExtra("userNameCode").equals("")){
                    timeText.setText(URLDecoder.decode(intent.getStringExtra("userNameCode"), "UTF-8"));
                    codeNameHint.setText(URLDecoder.decode(intent.getStringExtra("userNameCode"), "UTF-8"));
                }else {
                    timeText.setVisibility(View.GONE);
                    codeNameHint.setVisibility(View.GONE);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if(prefs.contains("huliCheck")){

            // Deduction mode needs both huliCheck "true" and modelValue "0". Anything else,
            // including a missing modelValue, counts up as a score.
            if(prefs.getString("huliCheck", null).equals("true") &&
                    prefs.getString("modelValue",null) != null && prefs.getString("modelValue",null).equals("0"))
            {
                deductMode = true;
                messageView.setText("扣分");

            }else {
                deductMode = false;
                messageView.setText("得分");
            }

        } else{
            deductMode = false;
            messageView.setText("得分");
        }
        blankLayout = (LinearLayout)findViewById(R.id.blankLayout);
        // An empty listener still makes the layout clickable, so taps on the blank area are
        // consumed instead of reaching views underneath.
        blankLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        startShake(shake);

        examMode = prefs.getString("timePlan", "1");   // 考试模式
        ViewUtils.adaptLayout(relativeLayout = (RelativeLayout)findViewById(R.id.content), true);
        // remarkstart picks the source of markData. 0 uses the global sheet; 1 and 4 use the
        // "infos" extra with its remark; 3 reloads the extra. Any other value leaves markData
        // null.
        if (remarkstart == 0) {
            // Scoring edits go to markSheet. The global sheet receives it back only when the
            // header click handler submits.
            markSheet = (MarkSheet) getDeepCopy(globalSetting.getMarkSheet());
            int length=0;
            if(globalSetting.getMarkSheet()!=null&&globalSetting.getMarkSheet().mark_sheet_list!=null){
                length=globalSetting.getMarkSheet().mark_sheet_list.size();
            }
            if (length>0) {
                // With several sheets, an explicit MarkSheet_position wins. Otherwise the first
                // sheet whose MS_ID equals the user name is used, and 0 if none does.
                if(length==1){
                    markSheetIndex=0;
                }else {
                    if(getIntent().getStringExtra("MarkSheet_position")!=null){
                        // MarkSheet_position must be a decimal integer; this runs outside the try
                        // below.
                        markSheetIndex=Integer.valueOf(getIntent().getStringExtra("MarkSheet_position"));
                    }else {
                        markSheetIndex=0;
                        for (int i=0;i<markSheet.mark_sheet_list.size();i++){
                            String str=markSheet.mark_sheet_list.get(i).MS_ID;
                            Log.i(LogTags.TAG, "myApp.getMarkSheet_positon()--"+globalSetting.getUserName()+"--MS_ID--"+str);
                            if (str.equals(globalSetting.getUserName())){
                                markSheetIndex=i;
                                Log.i("marksheet_position", String.valueOf(i));
                                Log.i(LogTags.TAG, "myApp.getMarkSheet_positon()--"+globalSetting.getUserName()+"--MS_ID--"+str+"--marksheet_position--"+markSheetIndex);
                                break;
                            }
                        }
                    }
                }

            }
            // markSheet must hold at least one entry. When the global sheet is null or empty,
            // length stays 0 and index 0 is still read here.
            markData = markSheet.mark_sheet_list.get(markSheetIndex);
        }  else if (remarkstart == 1) {
            markData = (MarkSheet.MarkData) getIntent().getSerializableExtra("infos");
            pendingScore = getIntent().getStringExtra("remark");
        } else if (remarkstart == 3) {
            markData = (MarkSheet.MarkData) getIntent().getSerializableExtra("infos");
            reloadMarkData(markData);
        }else if (remarkstart==4){
            markData= (MarkSheet.MarkData) getIntent().getSerializableExtra("infos");
            pendingScore = getIntent().getStringExtra("remark");
            comment=pendingScore;
            // In mode 4 the remark also becomes the comment. checkId and the reload apply only
            // when there is no E_ID.
            if (globalSetting.getLoginInfo().E_ID == null) {

                if(intent.getStringExtra("checkId") != null){
                    checkId = intent.getStringExtra("checkId").toString();
                }
                reloadMarkData(markData);
            }

        }

        // An exception anywhere in this block skips the rest of its setup; the code after the
        // catch still runs.
        try {

            ignoreUnscored = false;
            hasSpecialScore = false;
            flag = false;
            scoreView = (TextView)findViewById(R.id.textView8);
            averageText = (TextView)findViewById(R.id.averageText);
            statusText = (TextView)findViewById(R.id.statusText);
            if(globalSetting.getLoginInfo() != null){
                if(globalSetting.getLoginInfo().E_ID == null){
                    statusText.setVisibility(View.GONE);
                }
            }
            minScoreText = (TextView)findViewById(R.id.textView7);
            // While a score is being edited, no timer is set up at all.
            if ((getIntent().getStringExtra("editScore") != null)&&(getIntent().getStringExtra("editScore").equals("1"))) {

            }else {
                if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null) {
                    if(globalSetting.getLoginInfo().E_Type != null && !globalSetting.getLoginInfo().E_Type.equals("1")) {
                        initTimeState();

                    }else {
                        if (examMode != null && examMode.equals("2")) {
                            // The per-exam entry is a comma list, used only when it exists and
                            // contains the E_ID. With timerSwitch "1" its third field sets the
                            // limit; with "0" the timer starts fresh. Any other value does
                            // neither.
                            String result = prefs.getString(globalSetting.getLoginInfo().E_ID, "0");

                            if(prefs.contains(globalSetting.getLoginInfo().E_ID)&&result.contains(globalSetting.getLoginInfo().E_ID))//有结果的时候
                            {
                                result = result.replace(" ", "");
                                List<String> list = Arrays.asList(result.split(","));
                                Log.i("list+1", list+"");
                                if(prefs.getString("timerSwitch", "0").equals("1")){
                                    // list.get(2) needs at least three comma-separated fields.
                                    setTimeLimit(list.get(2));
                                }else if (prefs.getString("timerSwitch", "0").equals("0")) {
                                    initTimeState();
                                    statusText.setText("考试进行中");
                                    minScoreText.setVisibility(View.GONE);
                                }
                            }else {
                                initTimeState();
                                statusText.setText("考试进行中");
                                minScoreText.setVisibility(View.GONE);
                            }
                        }else if (!examMode.equals("2")) {
                            initTimeState();
                        }

                    }

                }else {
                    /**
                     * 获取时间设置，按设置显示可暂停与恢复计时的区域
                     */
                    String result = prefs.getString("SegmentSetTime", "0,10").replace(" ", "");
                    List<String> setTime = Arrays.asList(result.split(","));
                    // Without an E_ID, a first field of "2" hides the pause area. Otherwise the
                    // second field is the time limit, so the default "0,10" calls
                    // setTimeLimit("10").
                    if(!setTime.get(0).toString().equals("2")){
                        setTimeLimit(setTime.get(1));
                        contentLayout.setVisibility(View.VISIBLE);
                    }else {
                        contentLayout.setVisibility(View.GONE);
                    }
                }
            }

            gradeView = (TextView)findViewById(R.id.textView3);
            batchView = (TextView)findViewById(R.id.batchView);
            // Both branches read the same keys with the same defaults, so px is "0.5" and
            // truetotal "0" unless stored.
            if ((globalSetting.rowList==null)&&(globalSetting.getCacheMaps()==null)) {
                if (prefs.contains("progressStep")) {
                    px = prefs.getString("progressStep", null);
                } else {
                    px = "0.5";
                }
                if(prefs.contains("modelValue")){
                    truetotal = prefs.getString("modelValue", null);
                }else {
                    truetotal ="0";
                }
            }else {
                if (prefs.contains("progressStep")) {
                    px = prefs.getString("progressStep", null);
                } else {
                    px = "0.5";
                }
                if(prefs.contains("modelValue")){
                    truetotal = prefs.getString("modelValue", null);
                }else {
                    truetotal ="0";
                }
            }
            remarkView = (TextView) findViewById(R.id.remarkView);
            decrement = (TextView) findViewById(R.id.decrement);
            incrementButton = (TextView) findViewById(R.id.incrementButton);
            decrement.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 0 decrements and 1 increments.
                    ScoreActivity.onClickButton(ScoreActivity.this, 0);
                }
            });
            incrementButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScoreActivity.onClickButton(ScoreActivity.this, 1);
                }
            });

            final LoginInfoType loginInfo = globalSetting.loginInfo;

            TextView paper_desc = (TextView) findViewById(R.id.paper_desc);
            try {
                if (loginInfo != null) {
                    paper_desc.setText(URLDecoder.decode(loginInfo.ES_Name, "UTF-8"));
                }
                // A null rowList skips the roster lookup, and so does a scoreText equal to that
                // literal.
                if (globalSetting.rowList!=null&&!(scoreText!=null&&scoreText.equals("zhangsan"))){
                    HashMap<String, Object> data;
                    for (int i = 0; i < globalSetting.rowList.size(); i++) {
                        data = globalSetting.rowList.get(i);
                        //判断是否是该考生
                        if(((String) data.get("U_ID")).equals(globalSetting.token)) {
                            scoreText = URLDecoder.decode((String)data.get("itemXuehao"), "UTF-8");
                            studentName =  URLDecoder.decode((String)data.get("itemName"), "UTF-8");
                            // Intent extras take priority over roster values for the number and
                            // the name. Without allowScroll the number always has parentheses;
                            // with it, parentheses appear only when the code name is shown.
                            if (!allowScroll) {
                                if (getIntent().getStringExtra("userNumber")!=null) {
                                    numberText.setText("("+getIntent().getStringExtra("userNumber")+")");
                                }else {
                                    numberText.setText("("+URLDecoder.decode((String) data.get("itemXuehao"), "UTF-8")+")");
                                }
                            } else {
                                if (getIntent().getStringExtra("userNumber")!=null) {
                                    if(hideCodeName){
                                        numberText.setText(getIntent().getStringExtra("userNumber"));
                                    }else {
                                        numberText.setText("("+getIntent().getStringExtra("userNumber")+")");
                                    }
                                }else {
                                    if(hideCodeName){
                                        numberText.setText(URLDecoder.decode((String) data.get("itemXuehao"), "UTF-8"));
                                    }else {
                                        numberText.setText("("+URLDecoder.decode((String) data.get("itemXuehao"), "UTF-8")+")");
                                    }
                                }
                            }
                            // The seat label gets the "号" suffix only when E_Type is present and
                            // not "1".
                            if(globalSetting.getLoginInfo().E_Type != null){
                                if(!globalSetting.getLoginInfo().E_Type.equals("1")) {
                                    timeText.setText(URLDecoder.decode((String) data.get("itemKaohao"), "UTF-8")+"号");
                                    codeNameHint.setText(URLDecoder.decode((String) data.get("itemKaohao"), "UTF-8")+"号");
                                }
                            }

                            if (getIntent().getStringExtra("userName")!=null) {
                                maxScoreText.setText(getIntent().getStringExtra("userName"));
                            }else {
                                maxScoreText.setText(URLDecoder.decode((String)data.get("itemName"), "UTF-8"));
                            }
                            // A Qu_Code from the intent takes priority over the roster's. The
                            // prefix appears only when the roster row has a non-empty Qu_Code.
                            if(data.get("Qu_Code") != null && !data.get("Qu_Code").equals("")){

                                if (getIntent().getStringExtra("editScore")!=null&&getIntent().getStringExtra("editScore").equals("1")&&getIntent().getStringExtra("Qu_Code")!=null) {
                                    examineeNameView.setText(getIntent().getStringExtra("Qu_Code")+ ": ");
                                    examineeNameView.setVisibility(View.VISIBLE);
                                } else {
                                    if(getIntent().getStringExtra("Qu_Code")!=null) {
                                        examineeNameView.setText(getIntent().getStringExtra("Qu_Code") + ": ");
                                    }else {
                                        examineeNameView.setText(data.get("Qu_Code").toString() + ": ");
                                    }
                                    examineeNameView.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        }
                    }

                } else{
                    // Placeholder labels apply only when there is no roster. When the literal
                    // scoreText skipped the lookup, the labels stay as set earlier.
                    if(globalSetting.rowList==null){
                        maxScoreText.setText("OSVE考生");
                        numberText.setText("(OSVE考生)");
                        paper_desc.setText("OSVE考站");
                    }
                }
            } catch (Exception e) {

            }

            // userID "-1" with a Qu_Code sets the labels from the intent alone. It runs after the
            // roster lookup, so it overrides it.
            if(getIntent().getStringExtra("Qu_Code") != null){
                if(getIntent().getStringExtra("userID")!=null && getIntent().getStringExtra("userID").equals("-1")){
                    examineeNameView.setText(getIntent().getStringExtra("Qu_Code")+ ": ");
                    examineeNameView.setVisibility(View.VISIBLE);
                    maxScoreText.setText(getIntent().getStringExtra("userName"));
                    numberText.setText("("+getIntent().getStringExtra("userNumber")+")");
                }
            }

            itemListView = (ExpandableListView)findViewById(R.id.expandablelistview);

            // Posted so it runs after layout, when getHeight returns the measured height; read
            // directly in onCreate it would still be 0. The spacer header then matches that
            // height, and tapping it finishes the activity.
            buttonLayout.post(new Runnable() {
                @Override
                public void run() {
                    int bottomBarHeight = ScoreActivity.getScoreListLayout(ScoreActivity.this).getHeight();
                    View headerView = new View(ScoreActivity.this);
                    headerView.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            bottomBarHeight));
                    // 点击留白头部时结束当前 Activity
                    headerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });

                    // 将留白View作为头部添加到列表中
                    ScoreActivity.getScoreList(ScoreActivity.this).addHeaderView(headerView);
                    ScoreActivity.getScoreList(ScoreActivity.this).setHeaderDividersEnabled(false);
                }
            });

            buttonLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consuming every touch keeps taps on the button area from reaching views
                    // below it.
                    return true;
                }
            });

            itemListView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 记录按下时的坐标
                            ScoreActivity.setTouchStartX(ScoreActivity.this, event.getY());
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // 记录移动后的坐标
                            ScoreActivity.setTouchStartY(ScoreActivity.this, event.getY());
                            // Screen Y grows downward, so start minus current is positive when the
                            // finger moved up. A press at 500 and a move to 380 give 120; the
                            // position becomes 0 only when that exceeds getPageIndex.
                            if (ScoreActivity.getTouchStartX(ScoreActivity.this) - ScoreActivity.getTouchStartY(ScoreActivity.this)
                                    > ScoreActivity.getPageIndex(ScoreActivity.this)) {
                                ScoreActivity.setCurrentPosition(ScoreActivity.this, 0);
                            } else {
                                ScoreActivity.setCurrentPosition(ScoreActivity.this, 1);
                            }
                            if (ScoreActivity.getCurrentPosition(ScoreActivity.this) == 1) {
                                if (ScoreActivity.isEditable(ScoreActivity.this) && ScoreActivity.isLoaded(ScoreActivity.this)) {
                                    Log.i("bbb", "onTouch1");
                                    ScoreActivity.setLoaded(ScoreActivity.this, false);
                                    ScoreActivity.setOffline(ScoreActivity.this, false);
                                }

                            } else {
                                if (ScoreActivity.isSaving(ScoreActivity.this) && !ScoreActivity.isLoaded(ScoreActivity.this)) {
                                    Log.i(LogTags.TAG, "hanerView1" + ScoreActivity.isSaving(ScoreActivity.this));

                                    ScoreActivity.selectItem(ScoreActivity.this, 0);

                                    ScoreActivity.setLoaded(ScoreActivity.this, true);
                                    ScoreActivity.setSaving(ScoreActivity.this, false);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the event to the list, so it still scrolls. This
                    // listener only tracks the position and the flags.
                    return false;
                }
            });
            itemListView.setOnChildClickListener(new OnChildClickListener() {

                @Override
                public boolean onChildClick(
                        ExpandableListView arg0, View arg1,
                        int arg2, int arg3, long arg4) {
                    return false;
                }

            });
            itemListView.setGroupIndicator(null);
            itemListView.setVerticalScrollBarEnabled(false);
            itemListView.setFastScrollEnabled(false);
            itemListView.setOnGroupClickListener(new OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    // Returning true swallows group clicks, so tapping never collapses or expands
                    // a group.
                    return true;
                }
            });

            adapter2 = new ScoreListAdapter(this);
            savebutton = (TextView) findViewById(R.id.savebutton);
            // The button reads "暂存" only when there is no E_ID and no score is being edited;
            // otherwise it reads "返回".
            if (globalSetting.getLoginInfo().E_ID == null && ((getIntent().getStringExtra("editScore") == null)
                    || !getIntent().getStringExtra("editScore").equals("1"))) {
                    savebutton.setText("暂存");
            } else {
                savebutton.setText("返回");
            }

            contentLayout3 = (LinearLayout) findViewById(R.id.contentLayout3);

            contentLayout3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final GlobalSetting myApp = (GlobalSetting) getApplication();
                    final EditText passWord = new EditText(ScoreActivity.this);

                    // With foregroundInit true, leaving requires typing the code from the message.
                    // Otherwise leaving may ask for confirmation, since the current record would
                    // be lost.
                    if(myApp.foregroundInit == true){
                        AlertDialog.Builder alter = new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                                .setPositiveButton("确定", null)
                                .setNegativeButton("取消", null)
                                .setMessage("请输入“0000”返回")
                                .setTitle("确认返回主界面").setView(passWord);
                        final AlertDialog alertDialog = alter.create();
                        // The positive button's listener is replaced after show, because a
                        // listener given to the builder would always dismiss the dialog. This way
                        // a wrong entry keeps the dialog open and shows an error message.
                        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                Button button1 = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                Button button2 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                button1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Input is trimmed before the comparison, so surrounding
                                        // spaces are accepted.
                                        if(passWord.getText().toString().trim().equals("0000")){
                                            alertDialog.dismiss();
                                            finish();
                                        }else {
                                            alertDialog.setMessage("您输入的数字不正确");
                                            Toast.makeText(ScoreActivity.this,"您输入的数字不正确", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                                button2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });
                            }
                        });
                        alertDialog.show();
                    } else{
                        // With neither roster nor student, or with login info lacking ES_ID, there
                        // is nothing to lose and the activity closes directly.
                        if (myApp.rowList == null && studentId == null) {
                            //直接返回
                            finish();
                        } else {
                            if (myApp.getLoginInfo()!=null&&myApp.getLoginInfo().ES_ID == null) {
                                finish();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setMessage("请确认是否返回主界面，如果确定则当前评分记录会丢失。");
                                builder.setTitle("确认返回主界面");
                                builder.setPositiveButton("确认",
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {

                                                // A single entry (userID "-1") and re-scoring close
                                                // without touching the roster.
                                                if ((getIntent().getStringExtra("userID") != null)&&getIntent().getStringExtra("userID").equals("-1")) {
                                                    finish();
                                                    return;
                                                } else if (getIntent().getStringExtra("againScores") != null) {
                                                    finish();
                                                    return;
                                                }

                                                if (myApp.getLoginInfo().E_Type != null && !myApp.getLoginInfo().E_Type.equals("1")
                                                        && myApp.getLoginInfo().IsMain != null && myApp.getLoginInfo().IsMain.equals("1")) {
                                                    if ((getIntent().getStringExtra("editScore") != null) && (getIntent().getStringExtra("editScore").equals("1"))) {
                                                        finish();
                                                    } else if ((getIntent().getStringExtra("justScore") != null) && (getIntent().getStringExtra("justScore").equals("1"))) {
                                                        // examNo is copied into the extra before it is
                                                        // cleared.
                                                        Intent intent = new Intent(ScoreActivity.this, ResponseActivity.class);
                                                        intent.putExtra("SocketUID", myApp.getExamNo());
                                                        intent.putExtra("justScore", "1");
                                                        myApp.setExamNo("");
                                                        startActivity(intent);
                                                        finish();
                                                    } else {
                                                        // This path refreshes scores and keeps the activity
                                                        // open.
                                                        ScoreActivity.refreshScores(ScoreActivity.this);
                                                    }
                                                } else {
                                                    if (myApp.getLoginInfo().IsAppStore != null && myApp.getLoginInfo().IsAppStore.equals("1")
                                                            && myApp.getSwitchState().equals("3")) {
                                                        if (getIntent().getStringExtra("againScores") != null) {
                                                            return;
                                                        }
                                                        // Collect this student's records by matching
                                                        // Student_ID against the token.
                                                        ArrayList<HashMap> recordList = new ArrayList<HashMap>();
                                                        for (int i = 0; i < myApp.getRecordMaps().size(); i++) {
                                                            if (((HashMap) myApp.getRecordMaps().get(i)).get("Student_ID").toString().equals(myApp.token)) {
                                                                recordList.add((HashMap) myApp.getRecordMaps().get(i));
                                                            }
                                                        }
                                                        // With no records at all, the row's sheet and
                                                        // question fields are blanked, but only when a
                                                        // question list exists.
                                                        if (recordList.size() == 0) {//如果没有记录，把答题卡去掉
                                                            for (int k = 0; k < myApp.getRowList().size(); k++) {
                                                                if (((HashMap) myApp.getRowList().get(k)).get("U_ID").equals(myApp.token)) {
                                                                    if (myApp.getQuestionList().size() > 0) {
                                                                        ((HashMap) myApp.getRowList().get(k)).put("MS_ID", "");
                                                                        ((HashMap) myApp.getRowList().get(k)).put("Qu_Code", "");
                                                                        ((HashMap) myApp.getRowList().get(k)).put("Qu_ID", "");
                                                                    }
                                                                    break;
                                                                }
                                                            }
                                                        } else {
                                                            // 去掉没有评分记录的评分表
                                                            for (int j = 0; j < myApp.getMarkSheet().mark_sheet_list.size(); j++) {
                                                                // The inner loop stops at the first record whose
                                                                // MS_ID matches this sheet. Reaching jj == size-1
                                                                // inside the body therefore means no record matched,
                                                                // so the sheet has no score. With sheets A and B and
                                                                // records only for B, A is stripped from the row and
                                                                // B is kept.
                                                                for (int jj = 0; jj < recordList.size()
                                                                        && !myApp.getMarkSheet().mark_sheet_list.get(j).MS_ID
                                                                        .equals(recordList.get(jj).get("MS_ID").toString()); jj++) {
                                                                    if (jj == recordList.size() - 1) {
                                                                        // replaceAll treats the id as a regular expression
                                                                        // and removes every occurrence from the row's MS_ID
                                                                        // text. The first question belonging to the sheet
                                                                        // then has its Qu_Code and Qu_ID removed the same
                                                                        // way.
                                                                        for (int k = 0; k < myApp.getRowList().size(); k++) {
                                                                            if (((HashMap) myApp.getRowList().get(k)).get("U_ID").equals(myApp.token)) {
                                                                                ((HashMap) myApp.getRowList().get(k)).put("MS_ID",
                                                                                        ((HashMap) myApp.getRowList().get(k)).get("MS_ID").toString()
                                                                                        .replaceAll(myApp.getMarkSheet().mark_sheet_list.get(j).MS_ID, ""));
                                                                                for (int jjj = 0; jjj < myApp.getQuestionList().size(); jjj++) {
                                                                                    if (((StudentInfo.ques_list) myApp.getQuestionList().get(jjj)).MS_ID
                                                                                            .equals(myApp.getMarkSheet().mark_sheet_list.get(j).MS_ID)) {
                                                                                        ((HashMap) myApp.getRowList().get(k)).put("Qu_Code",
                                                                                                ((HashMap) myApp.getRowList().get(k)).get("Qu_Code").toString()
                                                                                                .replaceAll(((StudentInfo.ques_list) myApp.getQuestionList().get(jjj)).Qu_Code, ""));
                                                                                        ((HashMap) myApp.getRowList().get(k)).put("Qu_ID",
                                                                                                ((HashMap) myApp.getRowList().get(k)).get("Qu_ID").toString()
                                                                                                .replaceAll(((StudentInfo.ques_list) myApp.getQuestionList().get(jjj)).Qu_ID, ""));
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
                                );
                                builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        }
                                );
                                final AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        }

                    }
                }
            });


            // A MarkSheet_position extra means preview: the back area and the title show, and the
            // bottom bar hides.
            if (getIntent().getStringExtra("MarkSheet_position")!=null) {
                contentLayout3.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);
                nameView.setVisibility(View.VISIBLE);
                nameView.setText("预览评分表");
            }else {
                bottomBar.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.GONE);
            }
            examTitleView = (TextView)findViewById(R.id.examTitleView);
            examTitleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ScoreActivity.this,SettingActivity.class);
                    startActivity(intent);
                }
            });
            headerView = (TextView)findViewById(R.id.headerView);
            headerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("OK ", String.valueOf(loginInfo));

                    //遍历所有题，判断每一题是否都有分数
                    boolean needTab = false;
                    int index_1 = -1;
                    int index_2 = -1;
                    int unscored = 0;
                    if (markSheet != null && ((GlobalSetting) getApplication()).getMarkSheet().mark_sheet_list.size() > 0) {
                        // index_1 and index_2 stop advancing once needTab is set, so they end on
                        // the first missed child while unscored keeps counting every miss. With
                        // groups of 2 and 3 children and the first miss at the second child of the
                        // second group, the result is (1, 1).
                        for (int j = 0; j < markData.item_list.size(); j++) {//第1级题
                            if (needTab == false) {
                                index_1++;
                                index_2 = -1;
                            }
                            for (int i = 0; i < markData.item_list.get(j).children_item_list.size(); i++) {//第2级小题
                                MarkSheet.children_item children_item = markData.item_list.get(j).children_item_list.get(i);
                                if (needTab == false) {
                                    index_2++;
                                }
                                if (children_item.Item_Score == "-1") {
                                    if (ScoreActivity.getPaperId(ScoreActivity.this).equals("1")) {
                                        unscored++;
                                        needTab = true;
                                    } else {
                                        children_item.Item_Score = children_item.MSI_Score;
                                    }
                                }
                            }

                        }
                    }

                    // Once isTimeUp is true, missed items always block submission. Before that
                    // they block only when isPending is false.
                    if(ScoreActivity.isTimeUp(ScoreActivity.this)) {
                        if (needTab) { //存在漏评的情况
                            ScoreActivity.getScoreList(ScoreActivity.this).setSelectedChild(index_1, index_2, true);
                            String str = String.format("还有%d项未打分，请完成打分再提交", unscored);
                            new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT)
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
                    } else {
                        if(!ScoreActivity.isPending(ScoreActivity.this) && needTab) { //存在漏评的情况
                            ScoreActivity.getScoreList(ScoreActivity.this).setSelectedChild(index_1, index_2, true);
                            String str = String.format("还有%d项未打分，请完成打分再提交", unscored);
                            new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT)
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
                    }

                    ((GlobalSetting) getApplication()).setMarkSheet(markSheet);
                    Intent intent = new Intent(ScoreActivity.this, ScoreViewActivity.class);
                    Bundle proBundle = new Bundle();
                    Double paperScore = ScoreActivity.getActualScore(ScoreActivity.this, 1);
                    proBundle.putDouble("ActualScore", paperScore);
                    intent.putExtra("bundle", proBundle);
                    startActivity(intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This branch builds a footer only for E_Type 2, 3 or 4 with an E_ID present. With E_Type
        // null or any other value, no footer is added and submitButton stays unassigned.
        if (globalSetting.getLoginInfo() != null
                && (globalSetting.getLoginInfo().E_Type == null || !globalSetting.getLoginInfo().E_Type.equals("1"))
                && globalSetting.getLoginInfo().E_ID != null) {
            if (globalSetting.getLoginInfo() == null || globalSetting.getLoginInfo().E_Type != null &&
                    (globalSetting.getLoginInfo().E_Type.equals("2")
                            || globalSetting.getLoginInfo().E_Type.equals("3")
                            || globalSetting.getLoginInfo().E_Type.equals("4"))) {
                LinearLayout item = new LinearLayout(this);
                item.setBackgroundColor(Color.TRANSPARENT);
                item.setOrientation(LinearLayout.VERTICAL);
                submitButton = new Button(this);
                submitButton.setDuplicateParentStateEnabled(true);
                submitButton.setClickable(false);
                submitButton.setTextSize(14);
                if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null) {
                    if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore != null
                            && globalSetting.getLoginInfo().IsAppStore.equals("1")) {
                        if (getIntent().getStringExtra("againScores") != null) {
                            submitButton.setText("去签名");
                        } else {
                            submitButton.setText("保存成绩");
                        }
                    } else if ((getIntent().getStringExtra("editScore") != null) && getIntent().getStringExtra("editScore").equals("1")) {
                        submitButton.setText("确认修改");
                    } else {
                        submitButton.setText("去签名");
                    }
                } else if (prefs.getString("writeDialg", "0").equals("0")) {
                    submitButton.setText("去签名");
                } else {
                    submitButton.setText("去签名");
                }
                //获取字符的大小
                float txSize = submitButton.getTextSize();
                if(DeviceUtil.isLargeScreen(this)){
                    // getTextSize returns pixels after setTextSize(14) in sp, and the result is
                    // scaled by ratio and density again. For 28 px with ratio 1 and density 2,
                    // this gives 42 px on large screens and 53.2 px otherwise.
                    submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)((txSize * ViewUtils.screenRatio) * ViewUtils.density * .75));
                }else{
                    submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)((txSize * ViewUtils.screenRatio) * ViewUtils.density * .95));
                }
                submitButton.setGravity(Gravity.CENTER);
                submitButton.setTextColor(getResources().getColor(R.color.white));
                submitButton.setBackgroundResource(2131034151);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.setMargins(0, 20, 20, 20);

                // The remark block below reads signImageView, addCommentText and commentView, and
                // onCreate assigns none of them before this call. Keep that block after
                // buildCommentRow.
                final LinearLayout checkLyt1 = buildCommentRow();

                // In this branch the existing remark is shown only while a score is being edited.
                if ((getIntent().getStringExtra("editScore") != null) && getIntent().getStringExtra("editScore").equals("1")) {
                    if(pendingScore != null){
                        if(pendingScore.equals("")){
                            signImageView.setVisibility(View.VISIBLE);
                            addCommentText.setVisibility(View.VISIBLE);
                            commentView.setVisibility(View.GONE);
                        }else {
                            comment = pendingScore;
                            signImageView.setVisibility(View.GONE);
                            addCommentText.setVisibility(View.GONE);
                            commentView.setVisibility(View.VISIBLE);
                            // The text ends with two spaces and the four characters "icon". The
                            // span from length+2 to length+6 covers exactly those four, so the
                            // image replaces them. For a one-character remark the text is 7
                            // characters long and the span runs from 3 to 7.
                            Spannable spannable = new SpannableStringBuilder(pendingScore + "  icon"); // 留两个空位置放图标
                            spannable.setSpan(new WeakImageSpan(this, 2131165406, 1),
                                    pendingScore.length() + 2, pendingScore.length() + 6,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            commentView.setText(spannable);
                            commentView.setTextColor(getResources().getColor(R.color.Students_Listtitle));
                        }
                    }
                }
                View line1=new View(this);
                LinearLayout.LayoutParams lineParams=new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 20);
                line1.setBackgroundColor(getResources().getColor(R.color.table_line));
                line1.setLayoutParams(lineParams);
                item.addView(line1);
                item.addView(checkLyt1);
                //分割线
                View line=new View(this);
                LinearLayout.LayoutParams lineParams2=new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 20);
                line.setBackgroundColor(getResources().getColor(R.color.table_line));
                line.setLayoutParams(lineParams2);
                item.addView(line);

                checkLyt1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ScoreActivity.this, CommentActivity.class);

                        // An empty comment sends no text extra; the result comes back under
                        // request code 1.
                        if(!comment.equals("")){
                            intent.putExtra("text", comment);
                        }
                        startActivityForResult(intent, 1);
                    }

                });
                ViewUtils.adaptLayout(buttonLayout2 = new LinearLayout(this), true);
                LinearLayout.LayoutParams submitParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                buttonLayout2.setGravity(Gravity.CENTER);
                buttonLayout2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_submit_layout));
                buttonLayout2.setLayoutParams(submitParams);
                // Orientation 0 is horizontal, so the icon and the label sit side by side.
                buttonLayout2.setOrientation(0);
                buttonLayout2.setPadding(80, 10, 80, 10);

                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(50, 50));
                imageView.setBackgroundDrawable(getResources().getDrawable(2131165407));
                buttonLayout2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // While editing, the button confirms through initViews; otherwise the
                        // scores are submitted.
                        if ((getIntent().getStringExtra("editScore")!=null&&getIntent().getStringExtra("editScore").equals("1"))) {
                            ScoreActivity.initViews(ScoreActivity.this);
                        }else {
                            ScoreActivity.submitExamScores(ScoreActivity.this);
                        }
                    }
                });
                buttonLayout2.addView(imageView);
                buttonLayout2.addView(submitButton);
                item.addView(buttonLayout2, layoutParams);
                itemListView.addFooterView(item);
            }
        }else {
            LinearLayout item = new LinearLayout(this);
            item.setBackgroundColor(Color.TRANSPARENT);
            item.setOrientation(LinearLayout.VERTICAL);
            submitButton = new Button(this);
            submitButton.setDuplicateParentStateEnabled(true);
            submitButton.setClickable(false);
            submitButton.setTextSize(14);
            if(globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null){
                if(globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore != null
                        && globalSetting.getLoginInfo().IsAppStore.equals("1")) {
                    if ((getIntent().getStringExtra("editScore") != null)&&getIntent().getStringExtra("editScore").equals("1")) {
                        submitButton.setText("确认修改");
                    }else {
                        if (getIntent().getStringExtra("againScores")!=null) {
                            submitButton.setText("去签名");
                        }else {
                            submitButton.setText("保存成绩");
                        }
                    }
                } else if ((getIntent().getStringExtra("editScore") != null)&&getIntent().getStringExtra("editScore").equals("1")) {
                    submitButton.setText("确认修改");
                } else {
                    submitButton.setText("去签名");
                }
            }else {
                if(prefs.getString("writeDialg", "0").equals("0")){
                    if ((getIntent().getStringExtra("editScore") != null)&&getIntent().getStringExtra("editScore").equals("1")) {
                        submitButton.setText("确认修改");
                    }else {
                        submitButton.setText("去签名");
                    }
                }else{
                    submitButton.setText("去签名");

                }
            }


            //获取字符的大小
            float txSize = submitButton.getTextSize();
            if(DeviceUtil.isLargeScreen(this)){
                submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)((txSize * ViewUtils.screenRatio) * ViewUtils.density * .75));
            }else{
                submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)((txSize * ViewUtils.screenRatio) * ViewUtils.density * .95));
            }
            //设置button的gravity属性，作用是居中
            submitButton.setGravity(Gravity.CENTER);
            if(prefs.getString("timePlan", "1").equals("0") && globalSetting.getLoginInfo().E_ID  != null){
                //设置button控件的字体颜色
                submitButton.setTextColor(getResources().getColor(R.color.white));
                //设置button控件的背景
                submitButton.setBackgroundResource(2131034151);
            }else{
                //设置button控件的字体颜色
                submitButton.setTextColor(getResources().getColor(R.color.white));
                submitButton.setGravity(Gravity.CENTER);
                //设置button控件的背景
                submitButton.setBackgroundResource(2131034151);
            }
            //定义button的layoutParams对象
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null){
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.setMargins(0, 20, 20, 20);
            }else {
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.setMargins(0, 20, 20, 20);
            }

            final LinearLayout checkLyt1 = buildCommentRow();
            LinearLayout.LayoutParams lineParams=new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 20);
            View line1=new View(this);
            line1.setBackgroundColor(getResources().getColor(R.color.table_line));
            line1.setLayoutParams(lineParams);
            item.addView(line1);
            // With IsSign present, the comment row is left out and the full-score confirmation
            // below is skipped.
            if(getIntent().getStringExtra("IsSign") == null){
                item.addView(checkLyt1);
            }
            //分割线
            View line=new View(this);
            LinearLayout.LayoutParams lineParams2=new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 20);
            line.setBackgroundColor(getResources().getColor(R.color.table_line));
            line.setLayoutParams(lineParams2);
            item.addView(line);

            checkLyt1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ScoreActivity.this, CommentActivity.class);

                    if(!comment.equals("")){
                        intent.putExtra("text", comment);
                    }
                    startActivityForResult(intent, 1);
                }

            });
            ViewUtils.adaptLayout(buttonLayout2 = new LinearLayout(this), true);
            LinearLayout.LayoutParams submitParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonLayout2.setGravity(Gravity.CENTER);
            buttonLayout2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_submit_layout));
            buttonLayout2.setLayoutParams(submitParams);
            buttonLayout2.setOrientation(0);
            buttonLayout2.setPadding(80, 10, 80, 10);

            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(50, 50));
            imageView.setBackgroundDrawable(getResources().getDrawable(2131165407));
            //添加图标和文字
            buttonLayout2.addView(imageView);
            buttonLayout2.addView(submitButton);

            buttonLayout2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 满分时先确认再提交
                    if (ScoreActivity.getPaperId(ScoreActivity.this) != null && ScoreActivity.getPaperId(ScoreActivity.this).equals("0")
                            && Float.parseFloat(markData.MS_Sum) == ScoreActivity.getActualScore(ScoreActivity.this, 1).doubleValue()
                            && getIntent().getStringExtra("IsSign") == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        String title;
                        // The title lists only what the header shows: the name, the number, or
                        // "name(number)".
                        if (ScoreActivity.getMaxScoreText(ScoreActivity.this).getVisibility() == View.VISIBLE) {
                            title = studentName;
                        } else {
                            title = "";
                        }
                        if (ScoreActivity.getNumberText(ScoreActivity.this).getVisibility() == View.VISIBLE) {
                            if (title.equals("")) {
                                title = scoreText;
                            } else {
                                title = title + "(" + scoreText + ")";
                            }
                        }
                        builder.setTitle(title + "  以下成绩为满分");
                        try {
                            builder.setMessage(URLDecoder.decode(markData.MS_Name, "UTF-8") + "  " + markData.MS_Sum);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            builder.setMessage(markData.MS_Name + "  " + markData.MS_Sum);
                        }
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if ((getIntent().getStringExtra("editScore")!=null&&getIntent().getStringExtra("editScore").equals("1"))) {
                                    ScoreActivity.initViews(ScoreActivity.this);
                                }else {
                                    ScoreActivity.saveScores(ScoreActivity.this);
                                }
                            }
                        });
                        builder.setNegativeButton("不确定，我要调整", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else if ((getIntent().getStringExtra("editScore")!=null&&getIntent().getStringExtra("editScore").equals("1"))) {
                        ScoreActivity.initViews(ScoreActivity.this);
                    }else {
                        ScoreActivity.saveScores(ScoreActivity.this);
                    }
                }
            });
            item.addView(buttonLayout2, layoutParams);
            itemListView.addFooterView(item);
            // Here the remark state is restored whenever pendingScore is set, not only while
            // editing. Null keeps the row's default; an empty string shows the add prompt.
            if(pendingScore != null){
                if(pendingScore.equals("")){
                    signImageView.setVisibility(View.VISIBLE);
                    addCommentText.setVisibility(View.VISIBLE);
                    commentView.setVisibility(View.GONE);
                }else {
                    comment = pendingScore;
                    signImageView.setVisibility(View.GONE);
                    addCommentText.setVisibility(View.GONE);
                    commentView.setVisibility(View.VISIBLE);
                    Spannable spannable = new SpannableStringBuilder(pendingScore + "  icon"); // 留两个空位置放图标
                    spannable.setSpan(new WeakImageSpan(this, 2131165406, 1),
                            pendingScore.length() + 2, pendingScore.length() + 6,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    commentView.setText(spannable);
                    commentView.setTextColor(getResources().getColor(R.color.Students_Listtitle));
                }
            }

        }
        // browse "0" hides the submit button; this needs submitButton to have been assigned above.
        if (intent.getStringExtra("browse") != null) {
            if (intent.getStringExtra("browse").equals("0")) {
                submitButton.setVisibility(View.GONE);
            }
        }

        itemListView.setAdapter(adapter2);
        itemListView.setOnScrollListener(new ScrollListener(ScoreActivity.this, shake));
        bindHeader();
    }
}
