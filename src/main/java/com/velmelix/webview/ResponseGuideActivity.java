/*
 * Shows a countdown for one student's response task beside a horizontal list of rows passed in by
 * intent, and lets the user go back or end that student's exam. onCreate reads voice-alert
 * settings from the "user_info" preferences and takes the starting time in milliseconds from the
 * intent bundle. It then starts a one-second Timer whose updateCountdown lowers remainingTime and
 * posts codes to uiHandler, which redraws the hour, minute and second views and speaks alerts
 * through TextToSpeech on the main thread. In the last minute a second 200 ms timer drives the
 * redraws through blinkTick. Going back calls a server endpoint and routes by its result code,
 * while ending the exam marks the student's rows in the application's shared rowList, posts a
 * finish request that retries on network failure, and opens ResponseActivity.
 */
package com.velmelix.webview;

import com.koushikdutta.async.future.FutureCallback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.score.NameCodeAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.SocketSendModel;

import app.scoring.ViewUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import com.koushikdutta.ion.Ion;

import app.common.LogTags;

public class ResponseGuideActivity extends Activity {

    public LinearLayout headerLayout;
    /**
     * Copied from the application's loginInfo field each time returnToMultiResponse runs; the
     * other methods read login data through globalSetting.getLoginInfo() instead.
     */
    public LoginInfoType loginInfo;
    public GlobalSetting globalSetting;

    /**
     * Rows from the intent's "data" extra, handed to NameCodeAdapter as the list's backing data.
     */
    public ArrayList<HashMap<String, Object>> items;
    public LinearLayout backButton;
    public LinearLayout endExamButton;
    public TextView hourView;
    public TextView minuteView;
    public TextView secondView;
    /**
     * Created in onCreate and set to null in onDestroy; the handler checks for null before
     * speaking, so speech messages that arrive after destroy are dropped.
     */
    public TextToSpeech tts;
    public SharedPreferences prefs;
    /**
     * countdownTimer ticks once per second from onCreate, and blinkTimer is created only once less
     * than a minute is left; each runs its tasks on its own background thread and both are
     * cancelled in onDestroy.
     */
    public Timer countdownTimer;
    public Timer blinkTimer;
    /**
     * Counts blinkTimer ticks; its parity picks which message code blinkTick posts.
     */
    public int tickCount;
    /**
     * Milliseconds left, lowered by 1000 on each countdown tick and read by the handler whenever
     * it redraws the digits.
     */
    public long remainingTime;
    /**
     * Alert moments as remaining milliseconds, built from the speakTime3 and speakTime4
     * preferences, which are given in minutes.
     */
    public long speakAlertTime3;
    public long speakAlertTime4;
    /**
     * Whether each of the two alerts is spoken; set from timeSpeakSwitch3 and timeSpeakSwitch4 in
     * onCreate.
     */
    public Boolean speakSwitch3 = Boolean.FALSE;
    public Boolean speakSwitch4 = Boolean.FALSE;
    /**
     * Set on the first tick under one minute, so the blink timer is started only once.
     */
    public boolean lowTimeWarned = false;

    // 1：刷新倒计时显示；6：语音播报
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The Handler was built with the no-argument constructor while the activity was being
            // constructed, so it runs on the main thread's looper; the view updates here therefore
            // happen on the UI thread even though the Timer threads post the messages.
            switch(msg.what) {
                case 1:
                    hourView.setVisibility(View.VISIBLE);
                    minuteView.setVisibility(View.VISIBLE);
                    secondView.setVisibility(View.VISIBLE);
                    if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null) {
                        // Under 60000 ms the digits turn red, otherwise blue; for example 59000 ms
                        // left shows red and exactly 60000 ms still shows blue.
                        if (remainingTime < ((long) ((1 * 1 * 60 * 1000)))) {
                            hourView.setTextColor(getResources().getColor(R.color.colorRedDD));
                            minuteView.setTextColor(getResources().getColor(R.color.colorRedDD));
                            secondView.setTextColor(getResources().getColor(R.color.colorRedDD));
                        } else{
                            hourView.setTextColor(getResources().getColor(R.color.colorBlue));
                            minuteView.setTextColor(getResources().getColor(R.color.colorBlue));
                            secondView.setTextColor(getResources().getColor(R.color.colorBlue));
                        }
                    } else {
                        if (remainingTime < ((long) ((1 * 1 * 60 * 1000)))) {
                            hourView.setTextColor(getResources().getColor(R.color.colorRedDD));
                            minuteView.setTextColor(getResources().getColor(R.color.colorRedDD));
                            secondView.setTextColor(getResources().getColor(R.color.colorRedDD));
                        } else{
                            hourView.setTextColor(getResources().getColor(R.color.colorBlue));
                            minuteView.setTextColor(getResources().getColor(R.color.colorBlue));
                            secondView.setTextColor(getResources().getColor(R.color.colorBlue));
                        }
                    }
                    // formatTime always returns a fixed "HH:mm:ss" string, so characters 0-2, 3-5
                    // and 6-8 are hours, minutes and seconds; 3723000 ms gives "01:02:03" and
                    // shows 01, 02 and 03.
                    hourView.setText(formatTime(remainingTime).substring(0, 2));
                    minuteView.setText(formatTime(remainingTime).substring(3, 5));
                    secondView.setText(formatTime(remainingTime).substring(6, 8));
                    break;
                case 6:
                    String speakHint = (String) msg.obj;
                    if(tts != null){
                        Log.i("语音播报", speakHint);
                        // QUEUE_FLUSH drops anything still being spoken, so when two alerts are
                        // posted on the same tick only the later one is heard.
                        tts.speak(speakHint, TextToSpeech.QUEUE_FLUSH, null);
                    }
                    break;
            }
        }
    };

    /**
     * Treats the count as milliseconds after the epoch in GMT, which makes the pattern read as
     * elapsed hours, minutes and seconds; hours wrap at 24, so 90000000 ms (25 h) shows
     * "01:00:00". A new formatter per call means no formatter instance is shared between the Timer
     * and main threads.
     */
    public final String formatTime(long t) {
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        timeFormatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return timeFormatter.format(new Date(t));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response_guide);
        // The Application object is cast to GlobalSetting, which holds the login info, exam
        // number, token and shared rowList used throughout this class.
        globalSetting = (GlobalSetting) getApplication();
        // Keeps the screen on while the countdown runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Views must be bound before the countdown starts, because its first tick runs at once and
        // the handler then writes to hourView, minuteView and secondView.
        setupViews();
        // The engine initializes asynchronously and reports through onInit; a failed start or
        // missing or unsupported Chinese voice data only shows a toast asking the user to
        // configure text-to-speech, and tts stays non-null either way.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.CHINA);
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(ResponseGuideActivity.this, "请到设置页面配置（文字转语音TTS）", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ResponseGuideActivity.this, "请到设置页面配置（文字转语音TTS）", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The same "user_info" preferences also supply the server address, prefix and alert texts
        // read by the other methods.
        prefs = getSharedPreferences("user_info", MODE_PRIVATE);
        prefs.getString("timeSpeakSwitch1", "0").equals("0");
        prefs.getString("timeSpeakSwitch2", "0").equals("0");
        String timeSpeakSwitch3 = prefs.getString("timeSpeakSwitch3", "0");
        // Only the exact string "0" turns an alert off; any other stored value, an empty one
        // included, turns it on.
        if (timeSpeakSwitch3.equals("0")) {
            speakSwitch3 = false;
        } else {
            speakSwitch3 = true;
        }
        String timeSpeakSwitch4 = prefs.getString("timeSpeakSwitch4", "0");
        if (timeSpeakSwitch4.equals("0")) {
            speakSwitch4 = false;
        } else {
            speakSwitch4 = true;
        }
        String speakTime3= prefs.getString("speakTime3","1");
        // Minutes are parsed as a float and turned into milliseconds: the default "1" gives 60000
        // and "0.5" gives 30000, while a non-numeric value makes Float.valueOf throw. Because
        // updateCountdown compares with ==, an alert fires only if its time is a whole number of
        // seconds below the start time.
        speakAlertTime3 = (long) ((Float.valueOf(speakTime3)*60*1000));
        String speakTime4= prefs.getString("speakTime4","5");
        speakAlertTime4 = (long) ((Float.valueOf(speakTime4)*60*1000));
        countdownTimer = new Timer();
        Intent intent = getIntent();
        // The start comes from the "examElapseTime" long inside the "bundle" extra; getLong yields
        // 0 when the key is absent, and with 0 the countdown never runs.
        Bundle bundle = intent.getBundleExtra("bundle");
        remainingTime = bundle.getLong("examElapseTime");
        // Delay 0 with a 1000 ms period: the first tick runs immediately, so a start of 300000
        // first shows 00:04:59.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateCountdown();
            }
        },0, 1000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, though a message already posted can still reach
        // uiHandler; with tts set to null the handler skips any speech from then on.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }

    public final void setupViews() {
        headerLayout = (LinearLayout) findViewById(R.id.title_layout);
        ViewUtils.adaptLayout(headerLayout, true);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The row list scrolls horizontally.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The "data" extra is cast without a type check to the list of row maps that the adapter
        // shows.
        items = (ArrayList) getIntent().getSerializableExtra("data");
        NameCodeAdapter adapter = new NameCodeAdapter(this, items);
        recyclerView.setAdapter(adapter);
        backButton = (LinearLayout) findViewById(R.id.ll_back);
        // A confirmation dialog warns that coming back later restarts the timing; the screen is
        // left only when the user confirms.
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ResponseGuideActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                alertDialogBuilder.setMessage("返回后再次进入将重新计时，是否确认返回。");
                alertDialogBuilder.setTitle("提示");
                alertDialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Login info whose IsMain equals "1" goes through the server call in
                        // returnToMultiResponse; any other value, null included, just finishes
                        // this activity.
                        if(globalSetting.getLoginInfo().IsMain!=null&&globalSetting.getLoginInfo().IsMain.equals("1")){
                            returnToMultiResponse();
                        }else{
                            finish();
                        }
                    }
                });
                alertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
        endExamButton = (LinearLayout) findViewById(R.id.ll_finish);
        // Ending the exam also asks for confirmation first; finishStudentExam then does the work
        // and leaves this screen.
        endExamButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ResponseGuideActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                alertDialogBuilder.setMessage("确认结束当前考生考试");
                alertDialogBuilder.setTitle("提示");
                alertDialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        finishStudentExam();
                    }
                });
                alertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
        hourView = (TextView) findViewById(R.id.tv_hour);
        minuteView = (TextView) findViewById(R.id.tv_minute);
        secondView = (TextView) findViewById(R.id.tv_second);
    }

    /**
     * Tells the server the student is going back, then routes by its reply. The request is sent
     * only when the "ipconfig" preference exists and the login info and its E_ID are non-null;
     * otherwise nothing happens and the user stays on this screen.
     */
    public final void returnToMultiResponse() {
        loginInfo = globalSetting.loginInfo;
        SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
        if (!sp.contains("ipconfig")) { //ipconfig是提前存储在sp中的值
            return;
        }
        String ip = sp.getString("ipconfig", null);
        String ipPre=sp.getString("ipPrefix","http://");
        String Url = ipPre+ip+"/AppDataInterface/HandScore.aspx/MultiResponseStudentBack";

        if (loginInfo != null && loginInfo.E_ID != null) {
            // Sent as multipart form fields with a 5000 ms timeout; Student_ID here is
            // globalSetting.getToken(), and the callback runs once a reply or error arrives.
            Ion.with(this).load(Url)
                    .setTimeout(5000)
                    .setMultipartParameter("E_ID", loginInfo.E_ID)
                    .setMultipartParameter("ES_ID", loginInfo.ES_ID)
                    .setMultipartParameter("Student_ID", globalSetting.getToken())
                    .setMultipartParameter("token", globalSetting.getLoginInfo().token)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // A transport error shows a network message. The user stays on this
                            // screen and can press back again.
                            if (e != null) {
                                Toast.makeText(globalSetting, "网络连接错误", Toast.LENGTH_LONG).show();
                                return;
                            }
                                // The reply's "result" string picks the path: "1" leaves this
                                // screen, "-99" and "-2" lead to login, and any other value shows
                                // the network error toast.
                                if (result.get("result").getAsString().equals("1")) {
                                    // An AllocateCount above 1 means several students are
                                    // assigned; then the exam number is cleared and this activity
                                    // only finishes. Integer.valueOf throws if the count is not
                                    // numeric.
                                    if (globalSetting.getLoginInfo().AllocateCount != null && !globalSetting.getLoginInfo().AllocateCount.equals("")
                                            && Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) > (1)) {
                                        globalSetting.setExamNo("");
                                        finish();
                                    } else {
                                        // With switch state "3", the rows whose U_ID matches the
                                        // current token lose their MS_ID, Qu_Code and Qu_ID before
                                        // the response list opens.
                                        if (globalSetting.getSwitchState().equals("3")) {
                                            for (HashMap<String, Object> temp : globalSetting.rowList) {
                                                if (temp.get("U_ID").toString().equals(globalSetting.token)) {
                                                    temp.put("MS_ID", "");
                                                    temp.put("Qu_Code", "");
                                                    temp.put("Qu_ID", "");
                                                }
                                            }
                                        }
                                        Intent intent = new Intent(ResponseGuideActivity.this, ResponseActivity.class);
                                        // The exam number is put into the intent before
                                        // setExamNo("") clears it; swapping these two lines would
                                        // pass an empty SocketUID.
                                        intent.putExtra("SocketUID", globalSetting.getExamNo());
                                        globalSetting.setExamNo("");
                                        startActivity(intent);
                                        finish();
                                    }
                                } else if (result.get("result").getAsString().equals("-99")) {
                                    // The dialog cannot be dismissed by back or outside taps, so
                                    // the user must press the button, which opens LoginActivity
                                    // and finishes this one.
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ResponseGuideActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                    dialogBuilder.setMessage("用户登录已过期，请重新登录");
                                    dialogBuilder.setCancelable(false);//使之不可点击返回键
                                    dialogBuilder.setTitle("错误");
                                    dialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            Intent intent = new Intent(ResponseGuideActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                    dialogBuilder.create().show();
                                }else if(result.get("result").getAsString().equals("-2")){
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ResponseGuideActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                    dialogBuilder.setMessage("当前考试已失效，请点击确定重新登录");
                                    dialogBuilder.setCancelable(false);//使之不可点击返回键
                                    dialogBuilder.setTitle("错误");
                                    dialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            Intent intent = new Intent(ResponseGuideActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                    dialogBuilder.create().show();
                                }else {
                                    Toast.makeText(globalSetting, "网络连接错误", Toast.LENGTH_LONG).show();
                                }
                        }
                    });
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing the hardware back key leaves the on-screen back button, with its
        // confirmation, as the only way out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;//禁止用户手动点击返回操作
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Marks the current student as examined locally and sends the finish request without waiting
     * for its reply: postResponseFinish only starts the network call, so the rows are updated and
     * ResponseActivity opens right away.
     */
    public final void finishStudentExam() {//学生手动结束操作

        Map<String, String> dataMap = new HashMap<>();
        // A null exam number leaves the map empty and the message becomes "StudentFinish {}";
        // otherwise an exam number "A01" gives "StudentFinish {"Student_ID":"A01"}".
        if (globalSetting.getExamNo()!= null) {
            dataMap.put("Student_ID", globalSetting.getExamNo());
        }
        postResponseFinish("StudentFinish " + new Gson().toJson(dataMap), "1");
        // 更新本地数据 及全局变量里的学生
        if (globalSetting.getLoginInfo().AllocateCount != null && !globalSetting.getLoginInfo().AllocateCount.equals("")) {
            // With more than one assigned student the exam number is a comma-separated list, and
            // every row whose U_ID equals any entry is marked; for example "S1,S2" marks the rows
            // for S1 and S2. The list is split again for each row.
            if (Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) > (1)) {
                for (HashMap<String, Object> temp : globalSetting.rowList) {
                    String sUid = (String) temp.get("U_ID");
                    String[] mutilExamNo = globalSetting.getExamNo() == null ? new String[0] : globalSetting.getExamNo().split(",");
                    for (int i = 0; i < mutilExamNo.length; i++) {
                        String sExamName = mutilExamNo[i];
                        if(sExamName.equals(sUid)){
                            // With the "againScores" extra present, only blank entries of the
                            // comma-separated itemFenshu get the examined marker and existing
                            // scores stay: "8, ,5" becomes "8,已考评,5". String.split drops trailing
                            // empty strings, so "8,5," comes back as "8,5". Without the extra the
                            // whole field becomes the marker.
                            if(getIntent().getStringExtra("againScores")!=null) {
                                // 获取分数列表
                                String smallScoreItem = temp.get("itemFenshu").toString();
                                // 分割成数组
                                String[] smallScores = smallScoreItem.split(",");
                                for (int m = 0; m < smallScores.length; m++) {
                                    String score = smallScores[m];
                                    if (score.trim().isEmpty()) {
                                        smallScores[m] = "已考评";
                                    }
                                }
                                StringBuilder newScoreItem = new StringBuilder();
                                for (int m = 0; m < smallScores.length; m++) {
                                    newScoreItem.append(smallScores[m]);
                                    if (m < smallScores.length - 1) {
                                        newScoreItem.append(",");
                                    }
                                }
                                temp.put("itemFenshu", newScoreItem.toString());
                            } else {
                                temp.put("itemFenshu", "已考评");
                            }
                            // Each matched row also gets the examined status text and SE_Status
                            // "3", whichever scoring branch ran.
                            temp.put("itemZhuangtai", "已考");
                            temp.put("SE_Status", "3");
                        }
                    }
                }
            } else {
                // With one assigned student, the exam number must equal the row's U_ID exactly.
                for (HashMap<String, Object> temp : globalSetting.rowList) {
                    String sUid = (String) temp.get("U_ID");
                    if (globalSetting.getExamNo() != null && globalSetting.getExamNo().equals(sUid)) {
                        if (getIntent().getStringExtra("againScores") != null) {
                            String smallScoreItem = temp.get("itemFenshu").toString();
                            // 分割成数组
                            String[] smallScores = smallScoreItem.split(",");
                            for (int m = 0; m < smallScores.length; m++) {
                                String score = smallScores[m];
                                if (score.trim().isEmpty()) {
                                    smallScores[m] = "已考评";
                                }
                            }
                            StringBuilder newScoreItem = new StringBuilder();
                            for (int m = 0; m < smallScores.length; m++) {
                                newScoreItem.append(smallScores[m]);
                                if (m < smallScores.length - 1) {
                                    newScoreItem.append(",");
                                }
                            }
                            temp.put("itemFenshu", newScoreItem.toString());
                        } else {
                            temp.put("itemFenshu", "已考评");
                        }
                        temp.put("itemZhuangtai", "已考");
                        temp.put("SE_Status", "3");
                    }
                }
            }
        }
        else {
            // An empty or missing AllocateCount is handled the same way as a single assignment.
            for (HashMap<String, Object> temp : globalSetting.rowList) {
                String sUid = (String) temp.get("U_ID");
                if (globalSetting.getExamNo() != null && globalSetting.getExamNo().equals(sUid)) {
                    if (getIntent().getStringExtra("againScores") != null) {
                        // 获取分数列表
                        String smallScoreItem = temp.get("itemFenshu").toString();
                        // 分割成数组
                        String[] smallScores = smallScoreItem.split(",");
                        for (int m = 0; m < smallScores.length; m++) {
                            String score = smallScores[m];
                            if (score.trim().isEmpty()) {
                                smallScores[m] = "已考评";
                            }
                        }
                        StringBuilder newScoreItem = new StringBuilder();
                        for (int m = 0; m < smallScores.length; m++) {
                            newScoreItem.append(smallScores[m]);
                            if (m < smallScores.length - 1) {
                                newScoreItem.append(",");
                            }
                        }
                        temp.put("itemFenshu", newScoreItem.toString());
                    } else {
                        temp.put("itemFenshu", "已考评");
                    }
                    temp.put("itemZhuangtai", "已考");
                    temp.put("SE_Status", "3");
                }
            }
        }
        Intent intent = new Intent();
        SharedPreferences addUseSp = getSharedPreferences("user_info", MODE_PRIVATE);
        // The "putExtra" preference is read only for this log line.
        String putExtra = addUseSp.getString("putExtra", null);
        Log.i("ContentValues", "addScoreInfo: "+putExtra);
        // ResponseActivity opens with no extras and this activity finishes, whatever the server
        // later answers.
        intent.setClass(this, ResponseActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Posts the finish for the current student to the endpoint chosen by E_Type and, on a full
     * success, broadcasts the message and marks the matching row in rowList. The message and flag
     * are carried unchanged into every retry.
     */
    public final void postResponseFinish(String message, String flag) {
        Log.i("state123", message);
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        Gson gson = new Gson();
        String ip = preferences.getString("ipconfig", null);
        String ipPre = preferences.getString("ipPrefix", "http://");
        String urlStr = ipPre;
        //E_Type=2单项分配
        if (globalSetting.getLoginInfo().E_Type.equals("2")) {
            urlStr = ipPre + ip + "/AppDataInterface/HandScore.aspx/SingleResponseStudentFinish";
        } else if (globalSetting.getLoginInfo().E_Type.equals("3") || globalSetting.getLoginInfo().E_Type.equals("4")) {
            //E_Type=3、4多项分配
            urlStr = ipPre + ip + "/AppDataInterface/HandScore.aspx/MultiResponseStudentFinish";
        }
        Type type = new TypeToken<SocketSendModel>() {
        }.getType();

        // Only the text from the first "{" on is parsed as JSON, which strips the "StudentFinish "
        // prefix that finishStudentExam adds.
        String start = message.substring(message.indexOf("{"));
        SocketSendModel scM = gson.fromJson(start, type);
        // Uses the application context, so the request is not tied to this activity, which may
        // already be finished when the reply arrives. Fields go as a form body, and Student_ID
        // here is globalSetting.token.
        Ion.with(getApplicationContext()).load(urlStr)
                .setTimeout(5000)
                .setBodyParameter("E_ID", globalSetting.getLoginInfo().E_ID)
                .setBodyParameter("ES_ID", globalSetting.getLoginInfo().ES_ID)
                .setBodyParameter("Student_ID", globalSetting.token)
                .setBodyParameter("token", globalSetting.getLoginInfo().token)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            // Any transport failure sends the same request again with the same
                            // message and flag, 5000 ms later, as a refused connection or a bad
                            // address fails at once. Only a received response ends the chain.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    postResponseFinish(message, flag);
                                }
                            }, 5000);
                            return;
                        }
                        Log.i("state123", result + "");
                        // Local data changes only when result is "1" and IsScoreAll is also "1";
                        // every other combination leaves rowList untouched.
                        String re = result.get("result").getAsString();
                        if (re!=null&&re.equals("1")&&result.get("IsScoreAll").getAsString().equals("1")) {
                                Intent intent = new Intent();
                                // The broadcast carries the whole message, prefix included, under
                                // "sendContent" for any receiver registered for this action.
                                intent.setAction("com.upload.BroadcastReceiver");
                                intent.putExtra("sendContent", message);
                                sendBroadcast(intent);//发送广播
                                GlobalSetting mMyApp = (GlobalSetting) getApplication();
                                // Only the first row whose U_ID equals the token is updated
                                // because of the break; with againScores present its blank score
                                // entries are filled the same way as in finishStudentExam.
                                for (HashMap<String, Object> temp : mMyApp.rowList) {
                                    String sUid = (String) temp.get("U_ID");
                                    String name = (String) temp.get("itemName");
                                    Log.i("zzz111", "myApp.gStudentId:" + mMyApp.token + "-----sUid" + sUid);
                                    if (sUid.equals(mMyApp.token)) {
                                        temp.put("itemZhuangtai", "已考");
                                        temp.put("SE_Status", "3");

                                        if(getIntent().getStringExtra("againScores")==null) {
                                            temp.put("itemFenshu", "已考评");
                                        } else {
                                            // 再次评分，没原有分数只显示已考评
                                            String smallScoreItem2 = temp.get("itemFenshu").toString();
                                            // 分割成数组
                                            String[] smallScores2 = smallScoreItem2.split(",");

                                            for (int k = 0; k < smallScores2.length; k++) {
                                                String score = smallScores2[k];
                                                if (score.trim().isEmpty()) {
                                                    smallScores2[k] = "已考评";
                                                }
                                            }

                                            // 拼接成新的值
                                            StringBuilder newScoreItem2 = new StringBuilder();

                                            for (int k = 0; k < smallScores2.length; k++) {
                                                newScoreItem2.append(smallScores2[k]);
                                                if (k < smallScores2.length - 1) {
                                                    newScoreItem2.append(",");
                                                }
                                            }
                                            temp.put("itemFenshu", newScoreItem2.toString());
                                        }
                                        Log.i("zzz123", "sUid " + sUid + "--itemZhuangtai" + temp.get("itemZhuangtai") + "--name" + name);
                                        break;
                                    }
                                }
                                // This pass reaches the same first matching row; filling blanks
                                // again leaves an already filled list as it was, for example
                                // "8,已考评" stays "8,已考评", so the outcome matches the first pass.
                                for (HashMap<String, Object> temp : mMyApp.rowList) {
                                    if (temp.get("U_ID").equals(mMyApp.token)) {
                                        if(getIntent().getStringExtra("againScores")==null) {
                                            temp.put("itemFenshu", "已考评");
                                        } else {
                                            // 再次评分小题目记录的也是已考评
                                            String smallScoreItem2 = temp.get("itemFenshu").toString();
                                            // 分割成数组
                                            String[] smallScores2 = smallScoreItem2.split(",");
                                            for (int k = 0; k < smallScores2.length; k++) {
                                                String score = smallScores2[k];
                                                if (score.trim().isEmpty()) {
                                                    smallScores2[k] = "已考评";
                                                }
                                            }
                                            // 拼接成新的值
                                            StringBuilder newScoreItem2 = new StringBuilder();
                                            for (int k = 0; k < smallScores2.length; k++) {
                                                newScoreItem2.append(smallScores2[k]);
                                                if (k < smallScores2.length - 1) {
                                                    newScoreItem2.append(",");
                                                }
                                            }
                                            temp.put("itemFenshu", newScoreItem2.toString());
                                        }
                                        temp.put("SE_Status", "3");
                                        break;
                                    }
                                }
                                if (mMyApp.getLoginInfo().E_Type.equals("3") || mMyApp.getLoginInfo().E_Type.equals("4")) {
                                    if (flag.equals("1")) {
                                        // 多项分配提交后留在当前界面
                                    }
                                }
                        }else if (re!=null&&re.equals("3")&&result.get("IsScoreAll").getAsString().equals("1")){
                                    if (flag.equals("1")) {
                                        // 留在当前界面
                                    }
                        }
                    }
                });
    }

    // 最后一分钟的闪烁计时，偶数次刷新倒计时显示
    public final void blinkTick() {
        // tickCount is incremented before the test, so tick 1 posts code 3 and tick 2 posts code
        // 1; at 200 ms per tick the digits are redrawn every 400 ms.
        if (++tickCount % 2 == 0) {
            Message message = uiHandler.obtainMessage();
            message.what = 1;
            message.sendToTarget();
        } else {
            Message message = uiHandler.obtainMessage();
            message.what = 3;
            message.sendToTarget();
        }
    }

    /**
     * Runs once a second on the countdown Timer thread and stops acting once remainingTime is 0 or
     * below. Each tick lowers it by 1000, posts a redraw while a minute or more is left, starts
     * the blink timer on the first tick below one minute, posts the two voice alerts on exact
     * matches, and speaks the end hint when the time lands on 0.
     */
    public final void updateCountdown() {
        long current = remainingTime;
        if (current > 0L) {
            long left = current - 1000L;
            remainingTime = left;
            if (left > 0L) {
                // From here on the redraws come from blinkTick rather than from this method; at
                // 59000 ms left this tick posts no code 1.
                if (left < 60000L) {
                    if (!lowTimeWarned) {
                        lowTimeWarned = true;
                        blinkTimer = new Timer();
                        blinkTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                blinkTick();
                            }
                        }, 0L, 200L);
                        Message message = uiHandler.obtainMessage();
                        message.what = 4;
                        message.obj = -65536;
                        message.sendToTarget();
                    }
                } else {
                    Message message = uiHandler.obtainMessage();
                    message.what = 1;
                    message.sendToTarget();
                }
                // The match must be exact: with a start of 600000 and speakAlertTime3 of 60000,
                // the alert fires on the 540th tick.
                if (remainingTime == speakAlertTime3) {
                    SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
                    String speakText;
                    // A stored but empty speakSting3 falls back to the same built-in string
                    // resource as a missing key; the text is looked up even when the switch is
                    // off.
                    if (sp.contains("speakSting3")) {
                        speakText = sp.getString("speakSting3", null);
                        if (TextUtils.isEmpty(speakText)) {
                            speakText = getResources().getString(2131755061);
                        }
                    } else {
                        speakText = getResources().getString(2131755061);
                    }
                    if (speakSwitch3) {
                        Message message = uiHandler.obtainMessage();
                        Log.i(LogTags.TAG, "timedown: 1");
                        message.what = 6;
                        message.obj = speakText;
                        message.sendToTarget();
                    }
                }
                // Checked separately from the first alert, so equal alert times post two messages
                // and the later one flushes the earlier.
                if (remainingTime == speakAlertTime4) {
                    SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
                    String speakText;
                    if (sp.contains("speakSting4")) {
                        speakText = sp.getString("speakSting4", null);
                        if (TextUtils.isEmpty(speakText)) {
                            speakText = getResources().getString(2131755062);
                        }
                    } else {
                        speakText = getResources().getString(2131755062);
                    }
                    if (speakSwitch4) {
                        Message message = uiHandler.obtainMessage();
                        Log.i(LogTags.TAG, "timedown: 1");
                        message.what = 6;
                        message.obj = speakText;
                        message.sendToTarget();
                    }
                }
            }
            // Reached on the tick that takes the time from 1000 to 0; this hint is spoken with no
            // switch check, and the next tick stops at the current > 0 test. A start that is not a
            // multiple of 1000 steps past 0 and never gets here.
            if (remainingTime == 0L) {
                String speakText;
                // Uses the prefs field read in onCreate, with the same empty-or-missing fallback
                // to a string resource as the alerts above.
                if (prefs.contains("studentHint")) {
                    speakText = prefs.getString("studentHint", null);
                    if (TextUtils.isEmpty(speakText)) {
                        speakText = getResources().getString(2131755063);
                    }
                } else {
                    speakText = getResources().getString(2131755063);
                }
                Message message = uiHandler.obtainMessage();
                Log.i(LogTags.TAG, "timedown: 3");
                message.what = 6;
                message.obj = speakText;
                message.sendToTarget();
            }
        }
    }
}
