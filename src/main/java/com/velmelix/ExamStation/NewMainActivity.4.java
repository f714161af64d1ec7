package com.velmelix.ExamStation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.ExamStationInfo;
import com.tormeza.model.ExamUserInfo;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import socket.ExpandAdapter;

/**
 * Station display screen. stationInfo, socketWriter, socketHost and socketPort are static, so
 * every instance of this class shares them.
 */
public class NewMainActivity extends Activity {
    public static ExamStationInfo stationInfo;
    public static ExpandAdapter socketWriter;
    public static String socketHost;
    public static int socketPort;
    public Chronometer examChronometer;
    public Chronometer prepChronometer;
    public long lastTickMillis;
    public TextToSpeech textToSpeech;
    public String lastDisplay;
    public SharedPreferences prefs;
    public TextView numberText;
    public TextView nameText;
    public TextView stateText;
    public TextView hintText;
    public TextView scoreText;
    public Activity hostActivity;
    public ImageView photoImageView;
    public ImageView leftIcon;
    public ImageView cameraIcon;
    public String nextStuName;
    public String nextStuUid;
    public String stationName;
    public String currentImageKey;
    public boolean hasPhoto;
    public LinearLayout bottomLayout;
    public LinearLayout contentLayout;
    public String serverHost;
    public String roomName;
    public long daysPart;
    public long hoursPart;
    public String examId;
    public long examStartMillis;
    public RelativeLayout mainLayout;
    public long elapsedOffset;
    public RelativeLayout rootLayout;
    public TextView detailText;
    public String nextExamId;
    public TextView dateText;
    public TextView curriculumText;
    public TextView examNameText;
    public Timer reloadTimer;
    public TextView totalText;
    public Handler handler;
    public ExamUserInfo userInfo = new ExamUserInfo();
    public int countdownStart = 10;
    public int timeoutSeconds = 30;
    public Boolean examStartedFlag;
    public Boolean canEnter;
    public Boolean isPrepared;
    public Boolean isFinished;
    public Boolean examinationFlag;
    public Boolean finishedFlag;
    public boolean autoAdvance;
    public boolean resetFlag;
    public boolean clearOnEmpty;
    public String lastResult;

    // Polls the station info every 5 seconds; started only once.
    public final void startReloadTimer() {
        // The null check keeps repeated calls from stacking timers. The first reload runs at once,
        // then every 5000 ms on the Timer's own thread.
        if (reloadTimer == null) {
            reloadTimer = new Timer();
            reloadTimer.schedule(new TimerTask() {
                public void run() {
                    reloadExamInfo(NewMainActivity.this);
                }
            }, 0, 5000);
        }
    }

    public final void fetchStationInfo() {
        String ip = prefs.getString("ipPrefix", "http://");
        String url = ip + serverHost + "/HandlerApi/ExamInfoShowApi.ashx";
        ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(this)
                .load(url)).setTimeout(3000)
                .setBodyParameter("UnitCode", prefs.getString("companyName", "osve")))
                .setBodyParameter("RoomName", roomName.substring(0, roomName.lastIndexOf("("))))
                .setBodyParameter("action", "GetStationInfo"))
                .asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {

            @Override
            public void onCompleted(Exception e, JsonObject json) {

                if (e!=null) {
                    // A timeout is detected by matching the exception text. Only then does the
                    // stage advance; every error still returns at the check below.
                    if(e.toString().contains("java.util.concurrent.TimeoutException")){

                        NewMainActivity.advanceStage(NewMainActivity.this);
                    }
                }
                // json is null when the request failed; it is logged before the error return.
                Log.i("firstURI","GetStationInfoUTF8------------"+json);
                Log.i("UTF8","" + json);
                if (e != null) {

                    return;
                }
                try {

                    Gson gson = new Gson();
                    stationInfo = (ExamStationInfo) gson.fromJson(json, new TypeToken<ExamStationInfo>() {
                    }.getType());
                    // "没有考试" or "0" means no exam. stationInfo is replaced before this test, so
                    // other readers see the no-exam reply too.
                    if (stationInfo.result.equals("没有考试")||stationInfo.result.equals("0")) {

                        // Marks the socket as needing a fresh connect, which the type 2/3 branch
                        // below acts on once an exam appears.
                        if (socketWriter!=null){
                            refreshPanels(NewMainActivity.this);
                            isPrepared = true ;
                        }
                        // The socket is restarted only when an exam id is already stored, the
                        // incoming id differs, and the type is not "1".
                        if (socketWriter!=null&&!getLastResult(NewMainActivity.this).equals("")) {
                            if (!getLastResult(NewMainActivity.this).equals(stationInfo.ExamId)) {
                                if (!stationInfo.ExamType.equals("1")) {
                                    refreshPanels(NewMainActivity.this);
                                    startSocket();
                                }
                            }
                        }
                        // examVersion "0", also the default, selects the exam/footer layouts; any
                        // other value selects the main/bottom pair.
                        if (getPrefs(NewMainActivity.this).getString("examVersion", "0").equals("0")) {
                            if (roomName != null && !roomName.equals("")) {
                                // Only null and empty are guarded; a name without "(" throws.
                                getExamTypeText(NewMainActivity.this).setText(roomName.substring(0, roomName.indexOf("(")));
                            }
                            getExamLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                            getFooterLayout(NewMainActivity.this).setVisibility(View.GONE);
                            getProgressText(NewMainActivity.this).setText("");
                            getExamineeText(NewMainActivity.this).setText("");
                            getElapsedText(NewMainActivity.this).setText("");
                            getStateIcon(NewMainActivity.this).setImageResource(2131165318);

                            getDurationText(NewMainActivity.this).setVisibility(View.VISIBLE);
                            currentImageKey = "";
                        } else {
                            if (roomName != null && !roomName.equals("")) {
                                getStationNameText(NewMainActivity.this).setText(roomName.substring(0, roomName.indexOf("(")));
                            }
                            getMainLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                            getBottomLayout(NewMainActivity.this).setVisibility(View.GONE);

                        }
                        getMessageText(NewMainActivity.this).setText("无考试");
                        // clearOnEmpty stays false while idle and is set true once an exam is
                        // shown.
                        clearOnEmpty = false;
                        getCandidateText(NewMainActivity.this).setText("");
                        getTimerText(NewMainActivity.this).setText("");
                        getExamNameText(NewMainActivity.this).setText("");
                        getExamNumberText(NewMainActivity.this).setText("");
                        getTimerText(NewMainActivity.this).setText("");
                        getStatusText(NewMainActivity.this).setText("");
                        getScoreText4(NewMainActivity.this).setText("");
                        setCanEnter(NewMainActivity.this, true);

                        // The exam clock stops and the prep clock restarts from zero. The non-"1"
                        // branch and the catch repeat this so every exit leaves the same clocks.
                        getExamChronometer(NewMainActivity.this).stop();
                        getPrepChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
                        getPrepChronometer(NewMainActivity.this).start();

                        return;
                    }
                    if (stationInfo.IsFinish!=null){

                        // The dialog cannot be cancelled. Disabling right after showing it stops
                        // the next 5-second poll from stacking another one. Pressing OK
                        // re-enables, so a later poll that still reports "1" shows it again.
                        if (stationInfo.IsFinish.equals("1")&&isEnabled(NewMainActivity.this)) {

                            //展示已结束
                            AlertDialog dialog1 = new AlertDialog
                                    .Builder(NewMainActivity.this,  AlertDialog.THEME_HOLO_LIGHT)
                                    .setCancelable(false)
                                    .setTitle("提示")
                                    .setMessage("本考站考试已结束")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            setEnabled(NewMainActivity.this, true);


                                        }
                                    })
                                    .show();
                            setEnabled(NewMainActivity.this, false);

                        }else {
                            if (stationInfo.IsFinish.equals("0")) {
                                setEnabled(NewMainActivity.this, true);

                            }
                        }
                    }

                    // The first exam id seen is stored before the comparison, so it does not count
                    // as a change and does not restart the socket.
                    if (getLastResult(NewMainActivity.this).equals("")&&!stationInfo.ExamId.equals("")) {

                        setLastResult(NewMainActivity.this,stationInfo.ExamId) ;
                    }
                        if (socketWriter!=null&&!getLastResult(NewMainActivity.this).equals("")) {
                            if (!getLastResult(NewMainActivity.this).equals(stationInfo.ExamId)) {
                                if (!stationInfo.ExamType.equals("1")) {
                                    Log.i("NewMainActivity","socket重新初始化");
                                    refreshPanels(NewMainActivity.this);
                                    startSocket();
                                }
                            }
                        }
                      // The latest id is always stored after the comparison, so each change
                      // triggers at most one restart.
                      setLastResult(NewMainActivity.this,stationInfo.ExamId);
                    // A null id is turned into "" so the equals calls on getLastResult in later
                    // polls do not fail.
                    if (getLastResult(NewMainActivity.this)==null) {
                        setLastResult(NewMainActivity.this,"") ;
                    }

                    clearOnEmpty = true;
                    getMainLayout(NewMainActivity.this).setVisibility(View.GONE);
                    getBottomLayout(NewMainActivity.this).setVisibility(View.VISIBLE);

                    getExamLayout(NewMainActivity.this).setVisibility(View.GONE);
                    getFooterLayout(NewMainActivity.this).setVisibility(View.VISIBLE);

                    // autoAdvance is one-shot. It runs the start step for types 1, 2 and 3, then
                    // is cleared even when the type matches none of them.
                    if (autoAdvance) {
                        if ((stationInfo.ExamType!=null)&&(stationInfo.ExamType.equals("1"))) {
                            restartCountdown(NewMainActivity.this);
                        }else if((stationInfo.ExamType!=null)&&(stationInfo.ExamType.equals("2"))){
                            getJudgeCallText(NewMainActivity.this).setTextColor(getResources().getColor(R.color.bg));
                            getJudgeCallText(NewMainActivity.this).setText("等待评委呼叫");
                            runStageG(NewMainActivity.this);
                            prepareStage(NewMainActivity.this);
                        }else if ((stationInfo.ExamType!=null)&&(stationInfo.ExamType.equals("3"))){

                            getStatusImage(NewMainActivity.this).setBackgroundResource(R.mipmap.tu_03);
                            runStageF(NewMainActivity.this);
                            prepareStage(NewMainActivity.this);
                        }
                        autoAdvance = false;

                    }
                    if (json!=null&&json.equals("无考试")){
                        if (getExamTimer(NewMainActivity.this)!=null) {
                            getExamTimer(NewMainActivity.this).cancel();
                            setExamTimer(NewMainActivity.this,null);
                        }
                        getClockText(NewMainActivity.this).setText("");
                        getSecondsText(NewMainActivity.this).setText("");
                    }
                    if (stationInfo.result.equals("1")) {
                        // A missing ExamType is treated as "1" for the rest of this reply.
                        if (stationInfo.ExamType == null) {
                            stationInfo.ExamType = "1";
                        }
                        NewMainActivity.this.lastDisplay = stationInfo.ExamType ;

                        if ((lastDisplay.equals("2"))||(stationInfo.ExamType.equals("3"))) {
                            Log.i("ghj", "Response3");


                            // isPrepared is set true by a no-exam reply while a socket exists and
                            // cleared below, so a type 2 or 3 exam reconnects once per such
                            // transition rather than on every 5-second poll.
                            if (isPrepared) {
                                Log.i("NewMainActivity","socketRestart");
                                // SocketIP arrives URL-encoded as host:port, e.g. "h%3A9000"
                                // decodes to "h:9000", giving host "h" and port 9000. A value
                                // without ":" or with a non-numeric port throws, and the catch at
                                // the end only resets the chronometers.
                                String newResult = URLDecoder.decode(stationInfo.SocketIP, "utf-8");
                                String[] hostPort = newResult.split(":");
                                socketHost = hostPort[0];
                                socketPort = Integer.parseInt(hostPort[1]);
                                showResults(NewMainActivity.this);
                                // startSocket does network work, so it runs on its own thread
                                // instead of the callback thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startSocket();

                                    }
                                }).start();

                                // Identify this station to the socket server once the connection has had time to open
                                Handler handler = new Handler();
                                // The identity line goes out 1000 ms after the connect thread
                                // starts and is dropped if socketWriter is still null then. The
                                // key order of the JSON follows HashMap and is not fixed, and the
                                // line must end with "\r\n".
                                handler.postDelayed(new Runnable() {
                                    public void run() {

                                        Gson gson = new Gson();

                                        Map<String, Object> identityMap = new HashMap<String, Object>();
                                        identityMap.put("ExamId",stationInfo.ExamId);
                                        identityMap.put("ExamStationId", stationInfo.StationId);
                                        identityMap.put("ClientType", "2");
                                        String d = "Identity " + gson.toJson(identityMap);

                                        final String identity = d;

                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (socketWriter != null) {
                                                    socketWriter.send(identity + "\r\n");
                                                }
                                            }
                                        }).start();
                                    }
                                }, 1000);
                                isPrepared = false;
                            }


                            // For types 2 and 3 any AllocateCnt other than "1" selects the
                            // multi-student layout, and null selects the single one.
                            if (stationInfo.AllocateCnt != null && !stationInfo.AllocateCnt.equals("1")) {
                                getSingleStudentLayout(NewMainActivity.this).setVisibility(View.GONE);
                                getMultiStudentLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                                getOverlayLayout(NewMainActivity.this).setVisibility(View.GONE);
                            } else {
                                getSingleStudentLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                                getMultiStudentLayout(NewMainActivity.this).setVisibility(View.GONE);
                                getOverlayLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                            }
                        } else if (stationInfo.ExamType.equals("1")) {
                            // Type 1 compares AllocateCnt as a number, so "01" gives the single
                            // layout here, while types 2 and 3 would show the multi layout for it.
                            // A non-numeric value throws into the catch.
                            if ((lastDisplay.equals("1"))&&( stationInfo.AllocateCnt !=null && Integer.valueOf(stationInfo.AllocateCnt).intValue() > 1)) {
                                getOverlayLayout(NewMainActivity.this).setVisibility(View.GONE);
                                getSingleStudentLayout(NewMainActivity.this).setVisibility(View.GONE);
                                getMultiStudentLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                            } else {
                                getOverlayLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                                getSingleStudentLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                                getMultiStudentLayout(NewMainActivity.this).setVisibility(View.GONE);
                            }
                        }
                        if (examStartedFlag.booleanValue()) {
                            examStartedFlag = false;
                        }
                        if (!stationInfo.ExamType.equals("1")) {
                            if (stationInfo.IsRandomQues!=null&&stationInfo.IsRandomQues.equals("1")){
                                if (userInfo.NextStuSubject != null){
                                    getCandidateText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.Curriculum, "UTF-8"));
                                }else {
                                    getCandidateText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.Curriculum, "UTF-8"));
                                }
                            }else{
                                getCandidateText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.Curriculum, "UTF-8"));
                            }

                            getTimerText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.EsName, "UTF-8"));
                            getStatusText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.EsName +  "  (" + stationInfo.RoomName + ")", "UTF-8"));
                            stationName = URLDecoder.decode(stationInfo.EsName, "UTF-8");

                            // The decoded room name is trimmed so surrounding spaces do not follow
                            // the "房间号：" prefix.
                            getScoreText4(NewMainActivity.this).setText("房间号：" + URLDecoder.decode(stationInfo.RoomName, "UTF-8").trim());
                        } else {
                            getTimerText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.EsName, "UTF-8"));
                            getStatusText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.EsName +  "  (" + stationInfo.RoomName + ")", "UTF-8"));
                            getScoreText4(NewMainActivity.this).setText("房间号：" + URLDecoder.decode(stationInfo.RoomName, "UTF-8").trim());
                        }
                    } else {

                        // Any result other than the no-exam values and "1" only resets the entry
                        // flag and clocks; the texts keep what they showed.
                        setCanEnter(NewMainActivity.this, true);

                        getExamChronometer(NewMainActivity.this).stop();
                        getPrepChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
                        getPrepChronometer(NewMainActivity.this).start();
                    }

                } catch (Exception e2) {

                    setCanEnter(NewMainActivity.this, true);

                    getExamChronometer(NewMainActivity.this).stop();
                    getPrepChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
                    getPrepChronometer(NewMainActivity.this).start();
                    System.out.println(e2);
                }
            }
        });
    }
}
