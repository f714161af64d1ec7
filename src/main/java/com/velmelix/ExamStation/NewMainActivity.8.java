package com.velmelix.ExamStation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.tormeza.model.ExamStationInfo;
import com.tormeza.model.ExamUserInfo;
import com.velmelix.ExamStation.View.CircleTime;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.tools.SwitchDialog;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class NewMainActivity extends Activity {

    /**
     * Static, so it is shared by every instance. The tick handlers dereference it, often without a
     * null check.
     */
    public static ExamStationInfo stationInfo;
    public LinearLayout footerLayout;
    public LinearLayout examLayout;
    public Chronometer elapsedChronometer;
    public LinearLayout infoLayout;
    public Chronometer chronometer;
    public long examStartMillis;
    public TextView examTypeText;
    public TextToSpeech speech;//当前Activity全局播报
    public TextView candidateNameText2;
    public String weekDayText;
    public TextView secondStatusText;
    public TextView curriculumText;
    public SharedPreferences prefs;
    public TextView examineeText;
    public TextView whiteboardText;
    public GlobalSetting globalSetting;        // 全局参数
    public TextView countText;
    public CircleTime circleTime;
    public TextView scoreText;
    public LinearLayout contentLayout;
    public LinearLayout sideLayout;
    public TextView stationCodeText;
    public TextView noticeText;
    public ImageView cameraIcon;
    public String displayMode;
    public String examId;
    public LinearLayout headerLayout;
    public String currentImageKey;
    public boolean alertFlag;
    /**
     * Countdown still to run, in ms. It drops by 1000 per tick of elapsedChronometer and stops at
     * 0 or below.
     */
    public long baseTime;
    public LinearLayout waitingLayout;
    public LinearLayout candidatePanel;
    public LinearLayout bottomLayout2;
    public String serverHost;    // 服务器地址
    public String roomName;    // 房间名
    public TextView nextStuText;
    public String candidateId;					// 准考证、学号、工号
    public Boolean chronoNeedsReset;
    public String lastResult;
    public Boolean examStartedFlag;
    public RelativeLayout mainLayout2;
    public long elapsedOffset;
    public String countdownText2;
    public Timer clockTimer;
    public Timer countdownTimer;
    public TextView candidateText;
    public Timer refreshTimer;
    public Handler handler;
    public Handler clockHandler;
    public ExamUserInfo userInfo = new ExamUserInfo();
    /**
     * Ticks left before the next reload. The first cycle is longer than the later ones.
     */
    public int countdownStart = 10;
    /**
     * Ticks left before the next forced advanceStage.
     */
    public int timeoutSeconds = 30;
    public SimpleDateFormat dateFormat;
    public Boolean isPrepared;
    public Boolean beginFlag;
    public Boolean finishFlag;
    public Boolean isFinished;
    public Boolean examinationFlag;
    public Boolean finishedFlag;
    public Boolean idle;
    public Boolean isPaused;
    public boolean autoAdvance;
    public boolean resetFlag;
    public String lastEndTime;//上一个人结束时间
    @SuppressLint("HandlerLeak")
    public Handler timerHandler;
    public boolean dataLoaded;
    public String nextStuUid;
    public boolean pendingRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startClockTicker();
        globalSetting = (GlobalSetting) getApplication();
        prefs = getSharedPreferences("user_info", Activity.MODE_PRIVATE);

        Log.i("NewMainActivity", "onCreate: ");
        // 保持屏幕亮度
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout must be set before any findViewById. initViews runs after it, and cameraIcon
        // below relies on initViews.
        setContentView(2131427515);
        mainLayout2 = (RelativeLayout) findViewById(2131231451);
        bottomLayout2 = (LinearLayout) findViewById(2131231647);
        circleTime = (CircleTime) findViewById(2131230729);

        initViews();

        // Both keys must be present. Otherwise serverHost and roomName stay null and the toast
        // below is shown.
        if(prefs.getString("ipconfig",null) != null && prefs.getString("roomname",null) != null){
            serverHost = prefs.getString("ipconfig", "");        // 主动给个默认值
            roomName = prefs.getString("roomname", "");

            // Any examVersion other than "0" switches to the second layout set (mainLayout2 and
            // bottomLayout2).
            if(prefs.getString("examVersion","0").equals("0")){
                //去除没有考试字段
                if(roomName != null && roomName.contains("(没有考试)") ){//没有考试
                    // The contains check guarantees a "(" exists, so indexOf is never -1.
                    // "A(没有考试)" becomes "A".
                    if(roomName != null && !roomName.equals("")){
                        //去掉括号及后面的字符
                        examTypeText.setText(roomName.substring(0,roomName.indexOf("(")));
                    }
                    examLayout.setVisibility(View.VISIBLE);
                    footerLayout.setVisibility(View.GONE);

                }else{//有考试
                    examLayout.setVisibility(View.GONE);
                    footerLayout.setVisibility(View.VISIBLE);

                }
            }else{
                if(roomName != null && roomName.contains("(没有考试)") ){//没有考试
                    if(roomName != null && !roomName.equals("")){
                        //去掉括号及后面的字符
                        candidateNameText2.setText(roomName.substring(0,roomName.indexOf("(")));
                    }
                    mainLayout2.setVisibility(View.VISIBLE);
                    bottomLayout2.setVisibility(View.GONE);
                }else{//有考试

                    mainLayout2.setVisibility(View.GONE);
                    bottomLayout2.setVisibility(View.VISIBLE);

                }
            }
        }

        // 显示考试房间信息
        if (serverHost != null && roomName != null) {
            showRoomInfo();
        } else {
            Toast.makeText(getApplicationContext(), "请先设置服务器IP和房间", Toast.LENGTH_LONG).show();
        }

        // The engine starts asynchronously, and its result arrives later in onInit.
        speech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override

            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {

                    int result = getSpeech(NewMainActivity.this).setLanguage(Locale.CHINA);
                    // Missing voice data or an unsupported Chinese locale gives the same message
                    // as a failed engine start.
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(NewMainActivity.this, "请到设置页面配置（文字转语音TTS）", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(NewMainActivity.this, "请到设置页面配置（文字转语音TTS）", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Built in onCreate, so it uses the main looper and its callback runs on the UI thread.
        // what 1 is the one-minute warning and what 2 is the prompt to enter. The handler is
        // local, so only the countdown tick in this method sends to it.
        final Handler msgHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String speechStr;
                String candidateIdentity = candidateId;
                String displayModeType = displayMode;
                switch (msg.what){
                    case 1://倒数1分钟提示
                        if(displayModeType !=null && displayModeType.equals("0")){
                            // Group stations (type "1" with more than one allocated) speak no
                            // identity. AllocateCnt must be numeric, or Integer.valueOf throws
                            // NumberFormatException. stationInfo must already be set when a
                            // message arrives.
                            if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1") && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                speechStr = "距离考试开始还有1分钟。";
                            }else{
                                speechStr = candidateIdentity + "，距离考试开始还有1分钟。";
                            }
                            // candidateId must be non-null. An empty one means nothing is spoken
                            // and the colours stay.
                            if (getSpeech(NewMainActivity.this) != null && !candidateIdentity.equals("")) {
                                // QUEUE_FLUSH drops any announcement still playing, so this prompt
                                // replaces it.
                                getSpeech(NewMainActivity.this).speak(speechStr, TextToSpeech.QUEUE_FLUSH, null);
                                getClockText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034389));
                                getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034389));
                            }
                        }else if(displayModeType !=null &&displayModeType.equals("1")){
                            if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1") && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                speechStr = "距离考试开始还有1分钟。";
                            }else{
                                speechStr = "学号或工号为" + candidateIdentity + "，距离考试开始还有1分钟。";
                            }
                            if (getSpeech(NewMainActivity.this) != null && !candidateIdentity.equals("")) {
                                getSpeech(NewMainActivity.this).speak(speechStr, TextToSpeech.QUEUE_FLUSH, null);
                                getClockText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034389));
                                getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034389));
                            }
                        }
                        if(stationInfo.ExamType != null && stationInfo.ExamType.equals("2")){
                            if(displayModeType !=null && displayModeType.equals("0")){
                                speechStr = candidateIdentity+"，距离考试开始预计还有1分钟。";
                                if(getSpeech(NewMainActivity.this) != null && !candidateIdentity.equals("")){
                                    getSpeech(NewMainActivity.this).speak(speechStr, TextToSpeech.QUEUE_FLUSH, null);
                                    getClockText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034389));
                                    getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034389));
                                }
                            }else if(displayModeType !=null &&displayModeType.equals("1")){
                                speechStr = "学号或工号为" + candidateIdentity + "，距离考试开始预计还有1分钟。";
                                if(getSpeech(NewMainActivity.this) != null && !candidateIdentity.equals("")){
                                    getSpeech(NewMainActivity.this).speak(speechStr, TextToSpeech.QUEUE_FLUSH, null);
                                    getClockText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034389));
                                    getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034389));
                                }
                            }
                        }
                        break;
                    case 2://进站提示
                        Log.i("zzz","speek");
                        if(displayModeType !=null && displayModeType.equals("0")){
                            if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1") && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                speechStr = "请进入考站。";
                            }else{
                                speechStr = candidateIdentity +"，请进入考站。";
                            }
                            if(getSpeech(NewMainActivity.this) != null && !candidateIdentity.equals("")){
                                getSpeech(NewMainActivity.this).speak(speechStr, TextToSpeech.QUEUE_FLUSH, null);
                                // 恢复为正常颜色
                                getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034160));
                                // Set only when the prompt was actually spoken.
                                chronoNeedsReset = true;
                            }
                        }else if(displayModeType !=null &&displayModeType.equals("1")){
                            if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1") && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                speechStr = "请进入考站。";
                            }else{
                                speechStr = "学号或工号为"+candidateIdentity +"，请进入考站。";
                            }
                            if(getSpeech(NewMainActivity.this) != null && !candidateIdentity.equals("")){
                                getSpeech(NewMainActivity.this).speak(speechStr, TextToSpeech.QUEUE_FLUSH, null);
                                // 恢复为正常颜色
                                getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034160));
                                chronoNeedsReset = true;
                            }
                        }
                        break;
                    default:break;
                }
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });

        //点击候考区域，切换房间
        candidatePanel = (LinearLayout) findViewById(2131230954);
        // The screen is blanked first, so data for the old room is not left visible while the
        // switch dialog is open.
        candidatePanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 先清除Main页面的显示内容
                getCandidateText(NewMainActivity.this).setText("");
                getRemainingText(NewMainActivity.this).setText("");
                getDateText(NewMainActivity.this).setText("");
                getStationText(NewMainActivity.this).setText("");
                getStationCodeText(NewMainActivity.this).setText("");
                getExamNameText(NewMainActivity.this).setText("");
                getClockText(NewMainActivity.this).setText("");
                getSecondsText(NewMainActivity.this).setText("");
                getTimerText(NewMainActivity.this).setText("");
                getNoticeText(NewMainActivity.this).setText("");
                getHintText(NewMainActivity.this).setText("");
                getNameText(NewMainActivity.this).setText("");
                getScoreText(NewMainActivity.this).setText("");

                Intent intent = new Intent(NewMainActivity.this, SwitchDialog.class);
                intent.putExtra("model", "1");
                startActivity(intent);
            }
        });

        // Same action as tapping the waiting panel.
        cameraIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 先清除Main页面的显示内容
                getCandidateText(NewMainActivity.this).setText("");
                getRemainingText(NewMainActivity.this).setText("");
                getDateText(NewMainActivity.this).setText("");
                getStationText(NewMainActivity.this).setText("");
                getStationCodeText(NewMainActivity.this).setText("");
                getExamNameText(NewMainActivity.this).setText("");
                getClockText(NewMainActivity.this).setText("");
                getSecondsText(NewMainActivity.this).setText("");
                getTimerText(NewMainActivity.this).setText("");
                getNoticeText(NewMainActivity.this).setText("");
                getHintText(NewMainActivity.this).setText("");
                getNameText(NewMainActivity.this).setText("");
                getScoreText(NewMainActivity.this).setText("");

                Intent intent = new Intent(NewMainActivity.this, SwitchDialog.class);
                intent.putExtra("model", "1");
                startActivity(intent);
            }
        });


        // Ticks about once a second while started. Each tick drives baseTime and the phase text.
        elapsedChronometer = (Chronometer) findViewById(com.velmelix.webview.R.id.chronometer);
        // 每秒更新考试状态与倒计时
        elapsedChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {

                if (globalSetting.getLatestTime() != null) {

                    // For a value laid out as yyyy-MM-dd HH:mm:ss, characters 10 to 15 are the
                    // space plus HH:mm. A string shorter than 16 characters throws
                    // StringIndexOutOfBoundsException.
                    getTimeoutText(NewMainActivity.this).setText(globalSetting.getLatestTime().substring(10, 16));
                    //计算圆环状态
                    double userExamMinutes = Double.parseDouble(userInfo.strStationExamTime);
                    double userScoreMinutes = Double.parseDouble(userInfo.strStationScoreTime);
                    String str = String.valueOf(userExamMinutes + userScoreMinutes);
                    String s = str.substring(str.lastIndexOf(".") + 1, str.length());
                    if(s.equals("0")) str = str.substring(0 , str.lastIndexOf("."));

                    if(getIsLoading( NewMainActivity.this)){
                        // The slot length in ms minus the time still to run is the time already
                        // used. Example: 10 minutes is 600000, and with baseTime 450000 that gives
                        // 150000. If it is negative, the ring gets an empty label and loading
                        // stays on, so it is retried next tick. Otherwise loading is cleared, so
                        // the labelled call happens once.
                        if(Double.parseDouble(str) * 60 * 1000 - baseTime < 0){
                            circleTime.setCountDownData("", (long) (Double.parseDouble(str) * 60 * 1000 - baseTime), baseTime);
                        }else{
                            circleTime.setCountDownData(getTotalText( NewMainActivity.this).getText().toString(), (long) (Double.parseDouble(str) * 60 * 1000 - baseTime), baseTime);
                            setIsLoading( NewMainActivity.this, false);
                        }

                        circleTime.setSystemTime((long) (Double.parseDouble(str) * 60 * 1000));
                    }

                }

                // Only UnsupportedEncodingException is caught, and Java always supports "UTF-8",
                // so this catch does not fire for that name. An IllegalArgumentException from a
                // malformed "%" sequence in a decoded name, or a NumberFormatException from
                // parseDouble, propagates out of the tick.
                try {
                    if(userInfo != null){
                        if(userInfo != null && !userInfo.strStationScoreTime.equals("") &&
                                stationInfo.ExamType != null && stationInfo.ExamType.equals("1")){
                            // The phase is picked from the remaining time against the candidate's
                            // minutes. With exam 8 and score 2: above 600000 ms is the previous
                            // slot or a rest. From 120001 to 600000 the candidate is in the exam.
                            // At 120000 or less the judges are scoring. The tests are strictly
                            // greater-than, so exactly 600000 counts as exam time.
                            if(baseTime > (Double.parseDouble(userInfo.strStationScoreTime) + Double.parseDouble(userInfo.strStationExamTime)) * 60 * 1000){

                                // Both clock values go through parseClockMillis before lastEndTime
                                // is compared with "". The previous candidate's slot counts as
                                // still running while its end time is at or after the current
                                // time.
                                if( parseClockMillis(lastEndTime) >= parseClockMillis(formatTime(globalSetting.getLatestTime().replaceAll("-", "/"))) && !lastEndTime.equals("") ){
                                    // Past the previous candidate's score start, the judges are
                                    // scoring. Before it, that candidate is still in the exam.
                                    if(parseClockMillis(formatTime(globalSetting.getLatestTime().replaceAll("-", "/"))) > getScoreTimeMillis(lastEndTime)){
                                        getProgressText(NewMainActivity.this).setText("评委评分中");
                                        if(!userInfo.StuStartTime.equals("") && !userInfo.StuEndTime.equals("")){
                                            getExamineeText(NewMainActivity.this).setText("评分时间：" + getEndTime(userInfo.StuStartTime).substring(0, getEndTime(userInfo.StuStartTime).lastIndexOf(":")) + "～" + userInfo.StuEndTime.substring(0, userInfo.StuEndTime.lastIndexOf(":")));//评分时间：
                                        }
                                    }else{
                                        if(displayMode !=null && displayMode.equals("0")) {
                                            if(examId != null && examId.equals("0")){
                                                if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1") && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1){
                                                    String groupPersonCount2 = userInfo.groupPersonCount;
                                                    // Without a count from the server, the group size is
                                                    // the number of comma-separated UName entries, so
                                                    // "a,b,c" gives "3".
                                                    if(groupPersonCount2 == null){
                                                        groupPersonCount2 = userInfo.UName.toString().split(",").length+"";
                                                    }
                                                    // URLDecoder turns every "+" into a space, including
                                                    // the literal "+" written before "等" here, so the
                                                    // shown text has a space there.
                                                    getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName.toString().split(",")[0]+"("+userInfo.StuExamNumber.toString().split(",")[0]+") +等"+groupPersonCount2+"人正在考试中","UTF-8"));

                                                }else{
                                                    getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName + "("+  userInfo.UName +") 正在考试中","UTF-8"));
                                                }

                                            }else if(examId != null && examId.equals("1")){
                                                if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1")&& stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                                    String groupPersonCount2 = userInfo.groupPersonCount;
                                                    if(groupPersonCount2 == null){
                                                        groupPersonCount2 = userInfo.UName.toString().split(",").length+"";
                                                    }
                                                    getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName.toString().split(",")[0]+"等"+groupPersonCount2+"人正在考试中","UTF-8"));
                                                }else{
                                                    getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName + " 正在考试中","UTF-8"));

                                                }


                                            }


                                        }else if(displayMode !=null &&displayMode.equals("1")){
                                            if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1")&& stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                                String groupPersonCount2 = userInfo.groupPersonCount;
                                                if(groupPersonCount2 == null){
                                                    groupPersonCount2 = userInfo.UName.toString().split(",").length+"";
                                                }
                                                getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.UName.toString().split(",")[0]+"等"+groupPersonCount2+"人正在考试中" ,"UTF-8"));
                                            }else{
                                                getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.UName + " 正在考试中" ,"UTF-8"));
                                            }


                                        }
                                        if(!userInfo.StuStartTime.equals("") && !userInfo.StuEndTime.equals("")){
                                            // Kept on every exam-phase tick, so when the next rest
                                            // phase begins its start time is already known.
                                            lastEndTime = userInfo.StuEndTime;//上一个人的结束时间
                                            getExamineeText(NewMainActivity.this).setText("考试时间：" + userInfo.StuStartTime.substring(0, userInfo.StuStartTime.lastIndexOf(":")) + "～" + getScoreStartTime(userInfo.StuEndTime).substring(0, getScoreStartTime(userInfo.StuEndTime).lastIndexOf(":")));//考试时间：
                                        }
                                    }

                                }else{
                                    //休息
                                    if(userInfo.strNextstudentStartTime != null && !userInfo.strNextstudentStartTime.equals("")) {
                                        getProgressText(NewMainActivity.this).setText("休息中  休息至：" + formatTime(userInfo.strNextstudentStartTime));//休息中  休息至:
                                    }
                                    getExamineeText(NewMainActivity.this).setText("");
                                    getProgressText(NewMainActivity.this).setVisibility(View.VISIBLE);
                                    // Cutting at the last ":" drops the seconds, turning HH:mm:ss
                                    // into HH:mm. A time with no ":" makes lastIndexOf return -1,
                                    // and substring then throws.
                                    if(!lastEndTime.equals("") && !userInfo.strNextstudentStartTime.equals("") ){
                                        getExamineeText(NewMainActivity.this).setText("休息时间：" + lastEndTime.substring(0, lastEndTime.lastIndexOf(":")) + "～" + formatTime(userInfo.strNextstudentStartTime).substring(0, formatTime(userInfo.strNextstudentStartTime).lastIndexOf(":")));//休息时间：
                                    }
                                }
                            }else if(baseTime > Double.parseDouble(userInfo.strStationScoreTime) * 60 * 1000){
                                if(!userInfo.TrueName.equals("")){

                                    if(displayMode !=null && displayMode.equals("0")) {
                                        if(examId != null && examId.equals("0")){
                                            if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1") && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1){
                                                String groupPersonCount2 = userInfo.groupPersonCount;
                                                if(groupPersonCount2 == null){
                                                    groupPersonCount2 = userInfo.UName.toString().split(",").length+"";
                                                }
                                                getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName.toString().split(",")[0]+"("+userInfo.StuExamNumber.toString().split(",")[0]+") +等"+groupPersonCount2+"人正在考试中","UTF-8"));

                                            }else{
                                                getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName + "("+  userInfo.StuExamNumber +") 正在考试中","UTF-8"));
                                            }

                                        }else if(examId != null && examId.equals("1")){
                                            if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1")&& stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                                String groupPersonCount2 = userInfo.groupPersonCount;
                                                if(groupPersonCount2 == null){
                                                    // In this branch the fallback count comes from
                                                    // StuExamNumber entries, not UName.
                                                    groupPersonCount2 = userInfo.StuExamNumber.toString().split(",").length+"";
                                                }
                                                getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName.toString().split(",")[0]+"等"+groupPersonCount2+"人正在考试中","UTF-8"));
                                            }else{
                                                getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName + " 正在考试中","UTF-8"));

                                            }


                                        }


                                    }else if(displayMode !=null &&displayMode.equals("1")){
                                        if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1")&& stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                            String groupPersonCount2 = userInfo.groupPersonCount;
                                            if(groupPersonCount2 == null){
                                                groupPersonCount2 = userInfo.StuExamNumber.toString().split(",").length+"";
                                            }
                                            getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.StuExamNumber.toString().split(",")[0]+"等"+groupPersonCount2+"人正在考试中" ,"UTF-8"));
                                        }else{
                                            getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.StuExamNumber + " 正在考试中" ,"UTF-8"));
                                        }


                                    }
                                    if(!userInfo.StuStartTime.equals("") && !userInfo.StuEndTime.equals("")){
                                        lastEndTime = userInfo.StuEndTime;//上一个人的结束时间
                                        getExamineeText(NewMainActivity.this).setText("考试时间：" + userInfo.StuStartTime.substring(0, userInfo.StuStartTime.lastIndexOf(":")) + "～" + getScoreStartTime(userInfo.StuEndTime).substring(0, getScoreStartTime(userInfo.StuEndTime).lastIndexOf(":")));//考试时间：
                                    }
                                }else{
                                    getProgressText(NewMainActivity.this).setText( "休息中  休息至：" +userInfo.strNextstudentStartTime);
                                    getExamineeText(NewMainActivity.this).setText("");
                                }

                            }else{
                                //评分中
                                if(!userInfo.TrueName.equals("")) {

                                    getProgressText(NewMainActivity.this).setText("评委评分中" );
                                    if(!userInfo.StuStartTime.equals("") && !userInfo.StuEndTime.equals("")){
                                        lastEndTime = userInfo.StuEndTime;//上一个人的结束时间
                                        getExamineeText(NewMainActivity.this).setText("评分时间：" + getEndTime(userInfo.StuStartTime).substring(0, getEndTime(userInfo.StuStartTime).lastIndexOf(":")) + "～" + userInfo.StuEndTime.substring(0, userInfo.StuEndTime.lastIndexOf(":")));//评分时间：
                                    }
                                }else{
                                    getExamineeText(NewMainActivity.this).setText("");
                                    getProgressText(NewMainActivity.this).setText( "休息中  休息至：" +userInfo.strNextstudentStartTime);
                                }
                            }
                        }else{
                            if(userInfo.UName != null && !userInfo.UName.equals("")){
                                //正在考试中
                                if(displayMode !=null && displayMode.equals("0")) {

                                    if(examId != null && examId.equals("0")){
                                        //判断是否有多人
                                        if(stationInfo != null && stationInfo.AllocateCnt != null && !stationInfo.AllocateCnt.equals("1")){
                                            getCountText(NewMainActivity.this).setText("站内考生：" + userInfo.TrueName + "(" + userInfo.StuExamNumber + ")等" + stationInfo.AllocateCnt + "人已进行" + readValue(NewMainActivity.this));//已进行
                                        }else{
                                            getCountText(NewMainActivity.this).setText("站内考生：" + userInfo.TrueName + "(" + userInfo.StuExamNumber + ")已进行" + readValue(NewMainActivity.this));//已进行
                                        }

                                    }else if(examId != null && examId.equals("1")){
                                        //判断是否有多人
                                        if(stationInfo != null && stationInfo.AllocateCnt != null && !stationInfo.AllocateCnt.equals("1")){
                                            getCountText(NewMainActivity.this).setText("站内考生：" + userInfo.TrueName + ")等" + stationInfo.AllocateCnt + "人已进行" + readValue(NewMainActivity.this));//已进行
                                        }else{
                                            getCountText(NewMainActivity.this).setText("站内考生：" + userInfo.TrueName + "已进行 " + readValue(NewMainActivity.this));//已进行
                                        }
                                    }

                                }else if(displayMode !=null &&displayMode.equals("1")){
                                    //判断是否有多人
                                    if(stationInfo != null && stationInfo.AllocateCnt != null && !stationInfo.AllocateCnt.equals("1")){
                                        getCountText(NewMainActivity.this).setText("站内考生：" + userInfo.StuExamNumber  + "等" + stationInfo.AllocateCnt + "人已进行" + readValue(NewMainActivity.this));//已进行
                                    }else{
                                        getCountText(NewMainActivity.this).setText("站内考生：" + userInfo.StuExamNumber + "已进行" + readValue(NewMainActivity.this));//已进行
                                    }

                                }
                            }
                        }
                    }else{
                        getProgressText(NewMainActivity.this).setText("休息中" );
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                // Starting at 30, the counter passes -1 after 31 ticks and resets to 30, so
                // advanceStage runs about every 31 s. autoAdvance is set before the call.
                --timeoutSeconds;
                if (timeoutSeconds < 0 ) {
                    timeoutSeconds = 30;
                    autoAdvance = true;
                    advanceStage(NewMainActivity.this);
                }
                Log.i("IntervalDate", baseTime + "");
                // A countdown at or below zero skips all the countdown work. The branch under 1000
                // is therefore reached only for 1 to 999 ms.
                if (baseTime <= 0) {
                    return;
                }
                // baseTime drops by exactly 1000 each tick, so the checks for 60000, 10000 and 0
                // below fire only when baseTime is a whole number of seconds. A start of 60500
                // runs 60500, 59500, … and never equals 60000. It ends at 500, which goes to the
                // under-1000 branch instead of the zero handling.
                if(baseTime >= 1000){
                    baseTime -= 1000;

                    // ExamType must be non-null here. The one-minute message is sent only for
                    // types other than "2", and only on the tick that lands exactly on 60000.
                    if (baseTime == 60000 && !stationInfo.ExamType.equals("2")) {
                        Message message = msgHandler.obtainMessage();
                        message.what = 1;
                        message.sendToTarget();
                        Log.i("NewMainActivity", "speek:1");
                    }

                    // At exactly 60000 neither branch runs, so that tick keeps the colours it
                    // already had.
                    if (baseTime > 60000) {
                        // 取消计时器
                        if (getExamTimer(NewMainActivity.this) != null) {
                            getExamTimer(NewMainActivity.this).cancel();
                            setExamTimer(NewMainActivity.this, null);
                        }
                        getClockText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034387));
                        getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034160));
                    } else if (baseTime < 60000 && resetFlag) {
                        // Cleared at once so only the first tick under one minute starts the
                        // refresh timer. Later ticks only recolour.
                        resetFlag = false;
                        // 每200毫秒刷新一次界面
                        if (getExamTimer(NewMainActivity.this) == null) {
                            setExamTimer(NewMainActivity.this,new Timer());
                            // TimerTask.run executes on the Timer's own background thread every
                            // 200 ms, not on the UI thread. The first run is immediate.
                            getExamTimer(NewMainActivity.this).schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    refreshScreen(NewMainActivity.this);
                                }
                            },0,200);
                        }

                        getClockText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034389));
                        getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034389));
                    }

                    // 邀请下一个考生
                    if (baseTime == 10000) {
                        if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")) {
                            // 通过Handler发送提示消息
                            Message message = msgHandler.obtainMessage();
                            message.what = 2;
                            message.sendToTarget();
                        }
                    }

                    // 倒计时结束
                    if (baseTime == 0) {
                        resetFlag = true;
                        Log.i("IntervalDate", baseTime + "");

                        if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")) {
                            Log.i("NewMainActivity", "speek:2");

                            restartCountdown(NewMainActivity.this);

                            if (getPrefs(NewMainActivity.this).getString("examVersion", "0").equals("0")) {
                                getStateIcon(NewMainActivity.this).setImageResource(2131165318);

                                getDurationText(NewMainActivity.this).setVisibility(View.VISIBLE);
                                currentImageKey = "";
                            } else {
                                getLeftIcon(NewMainActivity.this).setImageResource(2131165674);

                                getInstructionText(NewMainActivity.this).setVisibility(View.VISIBLE);
                            }
                        }
                        Log.i("NewMainActivity", "time0 ");

                        // 停止考试计时器
                        if (getExamTimer(NewMainActivity.this) != null) {
                            getExamTimer(NewMainActivity.this).cancel();
                            setExamTimer(NewMainActivity.this,null);
                        }

                        // 清空倒计时显示
                        getClockText(NewMainActivity.this).setText("");
                        getSecondsText(NewMainActivity.this).setText("");
                    }

                    // 将毫秒转换为时、分、秒
                    long totalSeconds = baseTime / 1000;
                    long hours = totalSeconds / 3600;
                    long remainingSeconds = totalSeconds % 3600;
                    long minutes = remainingSeconds / 60;
                    long seconds = remainingSeconds % 60;
                    // 补零处理
                    String formattedHours = String.valueOf(hours).length() == 1 ? "0" + String.valueOf(hours) : String.valueOf(hours);
                    String formattedMinutes = String.valueOf(minutes).length() == 1 ? "0" + String.valueOf(minutes) : String.valueOf(minutes);
                    countdownText2 = String.valueOf(seconds).length() == 1 ? "0" + String.valueOf(seconds) : String.valueOf(seconds);
                    Log.i("sij", "onCompleted22--"+formattedHours+"小时"+formattedMinutes+"分"+countdownText2+"秒");
                    // 显示时间，将毫秒值转换成时分秒展示
                    if(!formattedHours.equals("00")){
                        getClockText(NewMainActivity.this).setText(formattedHours+"小时"+formattedMinutes+"分"+countdownText2+"秒");
                        getSecondsText(NewMainActivity.this).setText(formattedHours+":"+formattedMinutes+":"+countdownText2);
                    }else{
                        if(!formattedMinutes.equals("00")){
                            getClockText(NewMainActivity.this).setText(formattedMinutes+"分"+countdownText2+"秒");
                            getSecondsText(NewMainActivity.this).setText(formattedMinutes+":"+countdownText2);
                            Log.i("sij", "on222222--: "+formattedMinutes+"分"+countdownText2+"秒");
                        }
                    }


                    if(baseTime == 0){

                        // Type "2" shows "准备进站" after the zero blanking and stays at 0. Later
                        // ticks then stop at the baseTime check above.
                        if(stationInfo.ExamType != null && stationInfo.ExamType.equals("2")){

                            getClockText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034387));
                            getClockText(NewMainActivity.this).setText("准备进站");
                            getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034387));
                            getSecondsText(NewMainActivity.this).setText("准备进站");

                            baseTime = 0;
                        }
                    }

                    if(stationInfo != null && stationInfo.ExamType.equals("2")){
                        if(baseTime > 0 && baseTime % 60000 == 0){
                            if(baseTime/60000 <= 5){
                                if(displayMode !=null && displayMode.equals("0")){
                                    String candidate = candidateId;
                                    getSpeech(NewMainActivity.this);
                                }else if(displayMode !=null &&displayMode.equals("1")){
                                    String candidate = candidateId;
                                    getSpeech(NewMainActivity.this);
                                }
                            }
                        }
                    }
                }else if(baseTime < 1000){
                    advanceStage(NewMainActivity.this);
                    if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1")){
                        restartCountdown(NewMainActivity.this);
                    }else if(stationInfo.ExamType != null && stationInfo.ExamType.equals("2")){
                        Log.i("ghj", "Response1");
                    }
                }
            }
        });

        // A second chronometer drives the time labels and the periodic reload.
        chronometer = (Chronometer) findViewById(2131231023);

        // 每秒刷新时间显示，定期重新加载数据
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                Log.i("znke", "无数据重新加载数据");
                //时间显示
                if(globalSetting.getLatestTime() != null){
                    // One time string goes to three views, so all of them show the same HH:mm.
                    getTimeoutText(NewMainActivity.this).setText(globalSetting.getLatestTime().substring(10, 16));
                    getCandidateNameText(NewMainActivity.this).setText(globalSetting.getLatestTime().substring(10, 16));
                    getTimeLabelText(NewMainActivity.this).setText(globalSetting.getLatestTime().substring(10, 16));
                }

                // countdownStart starts at 10, so the first reload comes after 11 ticks. After
                // that it resets to 5, giving a reload every 6 ticks.
                --countdownStart;
                if (countdownStart < 0) {
                    countdownStart = 5;
                    advanceStage(NewMainActivity.this);
                    // With stationInfo null, or a type other than "1", "2" or "3", only
                    // advanceStage runs.
                    if (stationInfo != null && stationInfo.ExamType != null && stationInfo.ExamType.equals("1")) {
                        restartCountdown(NewMainActivity.this);
                    }else if(stationInfo != null && stationInfo.ExamType != null && stationInfo.ExamType.equals("2")){
                        Log.i("ghj", "Response2");
                        runStageG(NewMainActivity.this);
                    }else if(stationInfo != null && stationInfo.ExamType != null && stationInfo.ExamType.equals("3")){
                        Log.i("znke", "无数据重新加载数据1111");
                        runStageF(NewMainActivity.this);
                    }
                }
            }
        });
    }
}
