/*
 * Runs in the background to push locally stored exam scores to the server and keep the app's
 * shared clock and exam plan current. onStartCommand registers three receivers and starts two
 * timers. A five-second poll uploads one pending row of the SQLite "studentinfo" table per pass,
 * re-syncs the server time, sends a one-time "ExamBegin" broadcast once the preparation window
 * opens, and refetches the day's plan. A one-second clock advances the latest time held by the
 * GlobalSetting application object. The receivers open, feed and close a socket client, toggle the
 * clock, and write a text log for unsigned scores before tagging them with a signature path so
 * later passes upload them. The parts share uploadIdle, retryCount, the pass counters and the
 * reused broadcastIntent.
 */
package com.velmelix.webview;

import com.koushikdutta.async.future.FutureCallback;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.PlanExamModel;
import com.tormeza.model.SocketResult;
import com.tormeza.model.SocketSendModel;
import com.tormeza.model.StudentInfo;

import app.scoring.AppUtils;
import app.scoring.SocketClientThread;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import com.koushikdutta.ion.Ion;

import com.koushikdutta.ion.builder.Builders;

import org.json.JSONException;
import org.json.JSONObject;

import app.database.DatabaseManager;
import app.database.ScoreDbHelper;

public class UploadService2 extends Service {

    /**
     * Cancelled and recreated on every onStartCommand, so only one five-second poll runs per
     * service instance; onUnbind and onDestroy also cancel it.
     */
    public Timer pollTimer;                        //轮询定时器
    /**
     * Holds a partial wake lock so the CPU, and with it both Timer threads, keeps running while
     * the screen is off; onDestroy releases whichever lock this field refers to at that time.
     */
    public PowerManager.WakeLock wakeLock;         //运行锁
    public PowerManager powerManager;              //电源管理
    /**
     * Action set on broadcastIntent for the per-row result broadcast of the e_id "-1" upload path,
     * which carries the row's UUId and a decoded studentName.
     */
    public String uploadAction = "com.upload.osceNowScore";
    /**
     * Counts rows the server accepted with result "1" during the current pass; a callback compares
     * it with the pass cursor's row count to decide when to broadcast "completed". It is reset to
     * 0 each time a pass starts and in writeScoreLogs.
     */
    public int finishedCount = 0;
    /**
     * Number of pending rows found when the current pass started; when it is above 1, a successful
     * callback starts the next pass at once instead of waiting for the next poll tick.
     */
    public int totalCount = 0;
    /**
     * Static, in yyyy-MM-dd HH:mm:ss form; both the one-second clock and syncSystemTime write it,
     * each time alongside the application's latest time.
     */
    public static String currentDateTime;          //系统时间
    public Timer clockTimer;                       //时间走动定时器
    public LoginInfoType loginInfo;
    public GlobalSetting globalSetting;             //Application文件
    /**
     * Stays true until a server time passes isValidDateTime; while true the poll syncs on every
     * tick, and after that only when tickCount is 3.
     */
    public boolean needSync = true;                //需要同步服务器时间
    public Handler sendHandler;                    //发送消息handler
    /**
     * Static, so it outlives the service instance that created it; stopSocket sets it to null, and
     * that null is what the receiver and onDestroy test.
     */
    public static SocketClientThread socketClient; //socket实例
    public Handler resultHandler;                  //接收socket消息handler
    public Handler sendStatusHandler;              //发送socket消息handler
    /**
     * Starts true. The receiver opens a socket only while this is true and sets it false right
     * after; the stop request and onDestroy set it back to true.
     */
    public Boolean socketStopped = true;           //关闭socket标记
    /**
     * The intent the service was started with, reused as the payload of the status broadcasts; its
     * action and its "undone", "completed", "UUId" and "studentName" extras are overwritten on
     * each use.
     */
    public Intent broadcastIntent;                 //广播sender
    public Thread workerThread;
    public MyBroadcastReceiver uploadReceiver;     //自定义广播receiver
    /**
     * Set in the delayed runnable to "Identity " followed by a JSON map of ExamId, ExamStationId
     * and ClientType "1"; it is then written to the socket with a CRLF terminator.
     */
    public String identityMessage;                 //身份消息
    /**
     * Indexed by SE_Status parsed as an int in loadStudentList; a status outside 0..3 throws
     * there, and that response is discarded through the catch.
     */
    public final String[] statusLabels = {"未考", "已考", "缺考", "结束考试"};
    /**
     * Rebuilt from scratch on each loadStudentList response and then handed to the application as
     * rowList.
     */
    public ArrayList<HashMap<String, Object>> studentList = new ArrayList<HashMap<String, Object>>();//学员列表
    public MyBroadcastReceiver timeSwitchReceiver;
    /**
     * Ensures the time-switch receiver is registered once per instance, even though onStartCommand
     * may run many times; onDestroy clears it after unregistering.
     */
    public boolean timeSwitchRegistered = false;
    public MyBroadcastReceiver beginUploadReceiver;
    /**
     * Taken from the "beginUpload" broadcast and written into the image column of each unsigned
     * row by writeScoreLogs.
     */
    public String signPath = null;
    public Gson gson = new Gson();
    /**
     * Gate for the poll timer. A pass clears it before sending its single request, and each
     * callback sets it again when no follow-up pass is started, so two passes do not upload in
     * parallel from the poll.
     */
    public Boolean uploadIdle = true;
    /**
     * Cycles through 1, 2, 3 on the five-second poll; syncSystemTime also runs when it is 3, which
     * is about every 15 seconds.
     */
    public int tickCount = 0;
    /**
     * Counts poll ticks. fetchPlanExam runs when the value is 0 or 60, so on the first tick and
     * then once every 60 ticks (300 seconds).
     */
    public int minuteCount = 0;
    /**
     * One-shot flag: the "ExamBegin" broadcast is sent at most once per service instance.
     */
    public Boolean examBeginPending = true;
    /**
     * Incremented by upload callbacks on network errors and reset to 0 when any server response
     * parses. At 3 or more the poll stops starting passes and counts it up each tick until it
     * reaches 14 and resets, which pauses uploads for about 55 seconds.
     */
    public int retryCount = 0;
    /**
     * Created lazily by the first upload pass and reused by later ones.
     */
    private ScoreDbHelper scoreDbHelper;

    /**
     * 判断是否为有效时间格式
     */
    public static boolean isValidDateTime(String dateStr) {
        boolean convertSuccess = true;
        // 日期格式为yyyy-MM-dd HH:mm:ss，区分大小写
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // With lenient parsing off, out-of-range fields such as hour 25 or a day past the
            // month's end throw instead of rolling over. parse(String) stops after the last
            // pattern field, so trailing text after the seconds still passes. A null argument is
            // not handled here; syncSystemTime tests for null before calling.
            format.setLenient(false);
            format.parse(dateStr);
        } catch (ParseException e) {
            // 解析失败说明格式不对
            convertSuccess = false;
        }
        return convertSuccess;
    }

    /**
     * 开启Socket连接
     */
    public void startSocket() {
        // Needs initHandlers to have run first, because the thread gets resultHandler for replies
        // and sendStatusHandler for send outcomes; the receiver always calls the two in that
        // order. The static reference is replaced, so the receiver only calls this while
        // socketStopped is true.
        socketClient = new SocketClientThread(resultHandler, sendStatusHandler, this);
        socketClient.start();
    }

    /**
     * 启动系统时间
     */
    public final void startClock() {
        // Fires at once and then every 1000 ms on the Timer's own thread. The period is
        // fixed-delay, so a late tick is not made up, and drift is only corrected when
        // syncSystemTime overwrites the time.
        clockTimer = new Timer();
        clockTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Reads the time back from the application on every tick rather than keeping a
                // local copy, so a value written by syncSystemTime between ticks becomes the base
                // for the next second.
                GlobalSetting globalSetting = (GlobalSetting) getApplication();
                //让系统时间自增
                if (globalSetting.getLatestTime() != null) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date;
                    try {
                        date = format.parse(globalSetting.getLatestTime());
                    } catch (ParseException e) {
                        date = null;
                        e.printStackTrace();
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Adds exactly one second per tick, so a time part of 10:15:59 becomes
                    // 10:16:00, with minute, hour and day carries handled by Calendar; the result
                    // is written back so the next tick builds on it.
                    calendar.add(Calendar.SECOND, 1);
                    currentDateTime = format.format(calendar.getTime());
                    Log.e("zzzzzzzzzzzz", currentDateTime);
                    globalSetting.setLatestTime(currentDateTime);
                }
            }
        }, 0, 1000);
    }

    /**
     * 停止Socket
     */
    public final void stopSocket() {
        // Callers check that socketClient is non-null first. The running flag is cleared before
        // close, and the static reference is dropped so the next startSocket creates a new client.
        socketClient.running = false;
        socketClient.close();
        socketClient = null;
        Log.i("UploadService", "Socket已终止");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i("UploadService", "onCreate: ");
        super.onCreate();
        // The application object is cast to GlobalSetting; the poll, the exam-begin check and
        // fetchPlanExam read login, plan and time from it through this field.
        globalSetting = (GlobalSetting) getApplication();
        PowerManager p = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = p.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, UploadService2.class
                .getName());
        // Acquired with no timeout, so the lock stays held until onDestroy releases it.
        wakeLock.acquire();

    }

    @Override
    public void onDestroy() {
        // Both timers are cancelled first so no tick touches the database, the socket or the
        // application state while the rest of the teardown runs.
        if (clockTimer != null) {
            clockTimer.cancel();
        }
        clockTimer = null;
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        super.onDestroy();
        Log.i("UploadService", "onDestroy: ");
        if (wakeLock != null) {
            wakeLock.release();
        }
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
        // uploadReceiver is registered on the service context and must be removed with
        // unregisterReceiver, which throws IllegalArgumentException for an unknown receiver; the
        // other two receivers go through LocalBroadcastManager and are removed there.
        if (uploadReceiver != null) {
            unregisterReceiver(uploadReceiver);
        }
        if (beginUploadReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(beginUploadReceiver);
        }
        // Closes a socket that is still open and resets the flag, because the static client would
        // otherwise outlive this instance.
        if (socketClient != null) {
            stopSocket();
            socketStopped = true;
        }
        if (timeSwitchRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(timeSwitchReceiver);
            timeSwitchRegistered = false;
        }

    }

    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Keeps the start intent so status broadcasts have an object to reuse; onStartCommand
        // stores it again.
        broadcastIntent = intent;
        Log.i("UploadService", "onStart: ");
        // Acquires a second partial wake lock under a separate tag and puts it in the wakeLock
        // field in place of the one from onCreate.
        powerManager = (PowerManager) getSystemService(this.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CPUKeepRunning");
        wakeLock.acquire();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command builds a new receiver; removing the previous one first keeps a single
        // registration, so one broadcast is not handled twice.
        if (uploadReceiver != null) {
            unregisterReceiver(uploadReceiver);
        }
        uploadReceiver = new MyBroadcastReceiver() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // Built on each broadcast on the main thread, where receiver callbacks run, so it
                // is bound to the main looper. For a message with a non-null obj it writes the
                // "time" string from the message's Bundle, plus CRLF, on a new thread, because
                // Android forbids network I/O on the main thread.
                sendHandler = new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.obj != null) {
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    socketClient.send(msg.getData().getString("time") + "\r\n");
                                }
                            });
                            thread.start();
                        }
                    }
                };
                GlobalSetting application = (GlobalSetting) getApplication();
                // A stop request carries extra "stopSocket" with the same value. It closes an open
                // socket and sets socketStopped, so the next broadcast for exam type 2 to 4 opens
                // a new connection; nothing else in this broadcast is processed.
                if (intent.getStringExtra("stopSocket") != null && intent.getStringExtra("stopSocket").equals("stopSocket")) {
                    if (socketClient != null) {
                        stopSocket();
                    }
                    Log.i("stopSocket", "stopSocket");
                    socketStopped = true;
                    return;
                }
                // Broadcasts are ignored until a login exists, and only exam types "2", "3" and
                // "4" use the socket.
                if (application.getLoginInfo() == null) {
                } else {
                    if (application.getLoginInfo().E_Type.equals("2") || application.getLoginInfo().E_Type.equals("3") || application.getLoginInfo()
                            .E_Type.equals("4")) {
                        // The first broadcast after a stop only opens the socket and schedules the
                        // identity message. Any sendContent in that same broadcast is not
                        // forwarded, because content is read only in the else branch.
                        if (socketStopped) {
                            initHandlers();
                            startSocket();
                            //socket 延迟1秒向服务端发送身份信息

                            Log.i("startSocket123", "startSocket");
                            // new Handler() here binds to the main looper. The 1000 ms delay gives
                            // the socket thread time to connect before the identity is written.
                            // The login is checked again inside because it may be cleared during
                            // that second.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (application.getLoginInfo() == null || application.getLoginInfo().E_Type == null) {
                                    } else {
                                        if (application.getLoginInfo().E_Type.equals("2") || application.getLoginInfo().E_Type.equals("3") || application.getLoginInfo().E_Type.equals("4")) {
                                            Log.i("UploadService", "E_Type: ");
                                            Gson gson = new Gson();
                                            Map<String, String> map = new HashMap();
                                            map.put("ExamId", application.getLoginInfo().E_ID);
                                            map.put("ExamStationId", application.getLoginInfo().ES_ID);
                                            map.put("ClientType", "1");

                                            // The server learns which exam and station this client
                                            // scores for from this line, before any command is
                                            // sent; the map is serialized by Gson, so key order
                                            // follows HashMap iteration.
                                            identityMessage = "Identity" + " " + gson.toJson(map);
                                            Log.i("Identity", identityMessage);
                                            socketClient.send(identityMessage + "\r\n");
                                        }
                                    }
                                }
                            }, 1000);
                            // Cleared right away rather than after the identity is sent, so a
                            // second broadcast within that second takes the forwarding branch.
                            socketStopped = false;
                        } else {
                            // Commands are recognised by substring and forwarded with CRLF from a
                            // new thread. socketClient is checked again on that thread because a
                            // stop request can clear it in the meantime.
                            String sendContent = intent.getStringExtra("sendContent");
                            if (sendContent != null) {
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (socketClient != null) {
                                            // Checks run in order. "StudentBeginReplace" also
                                            // contains "StudentBegin", so a replace command
                                            // without NewStudent_ID is taken here; both branches
                                            // send it unchanged. A begin command that has
                                            // NewStudent_ID but lacks "Replace" goes on to the
                                            // later checks.
                                            if (sendContent.contains("StudentBegin") && !sendContent.contains("NewStudent_ID")) {
                                                socketClient.send(sendContent + "\r\n");
                                            } else if (sendContent.contains("StudentBeginReplace")) {
                                                socketClient.send(sendContent + "\r\n");
                                            } else if (sendContent.contains("StudentMiss")) {
                                                // An absence is first reported over HTTP; the socket
                                                // command is forwarded only when the JSON reply's
                                                // "result" is "1". A network error or any other
                                                // result drops the command without notice. The
                                                // endpoint is SingleResponseStudentMiss for exam
                                                // type 2 and MultiResponseStudentMiss for types 3
                                                // and 4.
                                                SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
                                                Gson gson = new Gson();
                                                String ipconfig = sharedPreferences.getString("ipconfig", null);
                                                String ipPrefix = sharedPreferences.getString("ipPrefix", "http://");
                                                String urlStuAbsent;
                                                if (application.getLoginInfo().E_Type.equals("2")) {
                                                    urlStuAbsent = ipPrefix + ipconfig + "/AppDataInterface/HandScore.aspx/SingleResponseStudentMiss";
                                                } else if (application.getLoginInfo().E_Type.equals("3") || application.getLoginInfo().E_Type.equals("4")) {
                                                    urlStuAbsent = ipPrefix + ipconfig + "/AppDataInterface/HandScore.aspx/MultiResponseStudentMiss";
                                                } else {
                                                    urlStuAbsent = ipPrefix;
                                                }
                                                Type type = new TypeToken<SocketSendModel>() {
                                                }.getType();
                                                // The JSON body runs from the first "{" to the end,
                                                // so for "StudentMiss {...}" the prefix is skipped;
                                                // only Student_ID is read. Content without "{" gives
                                                // indexOf -1, and substring throws on the sending
                                                // thread.
                                                SocketSendModel socketSendModel = gson.fromJson(sendContent.substring(sendContent.indexOf("{")), type);
                                                // Five-second timeout. The form carries E_ID, ES_ID
                                                // and token from the current login plus the parsed
                                                // Student_ID.
                                                Builders.Any.B formRequestBuilder = Ion.with(getApplicationContext()).load(urlStuAbsent).setTimeout(5000);
                                                formRequestBuilder.setMultipartParameter("E_ID", application.getLoginInfo().E_ID).setMultipartParameter("ES_ID", application.getLoginInfo().ES_ID).setMultipartParameter("Student_ID", socketSendModel.Student_ID)
                                                        .setMultipartParameter(
                                                                "token",
                                                                application.getLoginInfo().
                                                                        token).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                                                    @Override
                                                    public void onCompleted(Exception e, JsonObject responseBody) {
                                                        if (e != null) {
                                                            return;
                                                        }
                                                        // Reads "result" as a string; a reply without that
                                                        // key makes get return null, and getAsString then
                                                        // throws inside the callback.
                                                        String msg = responseBody.get("result").getAsString(); //注意键名
                                                        if (msg != null) {
                                                            if (msg.equals("1")) {
                                                                socketClient.send(sendContent + "\r\n");
                                                            }
                                                        }
                                                    }
                                                });
                                            } else if (sendContent.contains("StudentJump")) {
                                                // Same HTTP-then-socket pattern as StudentMiss, but
                                                // always the SingleResponseStudentJump endpoint,
                                                // whatever the exam type.
                                                SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
                                                Gson gson = new Gson();
                                                String ipconfig = sharedPreferences.getString("ipconfig", null);
                                                String ipPrefix = sharedPreferences.getString("ipPrefix", "http://");
                                                String urlStartPoint = ipPrefix + ipconfig + "/AppDataInterface/HandScore.aspx/SingleResponseStudentJump";
                                                Type type = new TypeToken<SocketSendModel>() {
                                                }.getType();
                                                SocketSendModel socketSendModel = gson.fromJson(sendContent.substring(sendContent.indexOf("{")), type);
                                                Builders.Any.B formRequestBuilder = Ion.with(getApplicationContext()).load(urlStartPoint).setTimeout(5000);
                                                formRequestBuilder.setMultipartParameter("E_ID", application.getLoginInfo().E_ID).setMultipartParameter("ES_ID", application.getLoginInfo().ES_ID).setMultipartParameter("Student_ID", socketSendModel.Student_ID)
                                                        .setMultipartParameter(
                                                                "token",
                                                                application.getLoginInfo().
                                                                        token).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                                                    @Override
                                                    public void onCompleted(Exception e, JsonObject responseBody) {
                                                        if (e != null) {
                                                            return;
                                                        }
                                                        String msg = responseBody.get("result").getAsString(); //注意键名
                                                        if (msg != null) {
                                                            if (msg.equals("1")) {
                                                                socketClient.send(sendContent + "\r\n");
                                                            }
                                                        }
                                                    }
                                                });
                                            } else if (sendContent.contains("StudentFinish")) {
                                                // Finish and Examination commands go straight to the
                                                // socket. Content that matches none of the command
                                                // names is dropped.
                                                socketClient.send(sendContent + "\r\n");
                                            } else if (sendContent.contains("Examination")) {
                                                socketClient.send(sendContent + "\r\n");
                                            }
                                        }
                                    }
                                });
                                thread.start();
                            }
                        }
                    }
                }
            }
        };

        // The action is delivered as a global broadcast. RECEIVER_NOT_EXPORTED limits senders to
        // this app and satisfies the rule, on recent Android versions, that context-registered
        // receivers declare their export state.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.upload.BroadcastReceiver");
        ContextCompat.registerReceiver(this, uploadReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        if (!timeSwitchRegistered) {
            timeSwitchRegistered = true;
            // Value "0" of the "switch" extra stops the clock and nulls it; any other value starts
            // it only if it is not running, so repeated "on" broadcasts never stack timers. While
            // stopped, the shared latest time stays frozen unless syncSystemTime writes it.
            timeSwitchReceiver = new MyBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    super.onReceive(context, intent);
                    if (intent.getStringExtra("switch").equals("0")) {
                        Log.i("UploadService", "关闭计时器");
                        if (clockTimer != null) {
                            clockTimer.cancel();
                            clockTimer = null;
                        }
                    } else {
                        if (clockTimer == null) {
                            startClock();
                        }
                    }
                }
            };
            IntentFilter filter1 = new IntentFilter();
            filter1.addAction("com.tellyes.osce.ReceiverTimeSwitch");
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(timeSwitchReceiver, filter1);
        }

        // Replaced on every start command, like uploadReceiver, but registered and removed through
        // LocalBroadcastManager.
        if (beginUploadReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(beginUploadReceiver);
        }
        beginUploadReceiver = new MyBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                Log.i("UploadService", "upload");
                // LocalBroadcastManager delivers on the main thread, so writeScoreLogs, with its
                // database and file writes, runs there. signPath must be set before the call
                // because every row the method handles gets this value in its image column.
                signPath = intent.getStringExtra("signPath");
                writeScoreLogs();
            }
        };

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("beginUpload");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(beginUploadReceiver, filter1);
        Log.i("UploadService", "onStartCommand: ");
        // Stored again so the broadcasts from uploadPendingScores reuse the latest start intent.
        broadcastIntent = intent;
        // Cancels the previous poll so a repeated start command leaves one five-second loop.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @SuppressLint("SimpleDateFormat")
            public void run() {
                // A pass starts only when no upload is in flight and fewer than three consecutive
                // network failures have happened.
                if (uploadIdle && retryCount < 3) {
                    Log.i("20220712", "20220712findAllScore");
                    Log.i("20220712", "" + retryCount);
                    uploadPendingScores();
                }
                SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
                String ipconfig = sharedPreferences.getString("ipconfig", null);
                Log.i("timeCounts", "" + tickCount);
                // Time sync needs a configured server address. Trace: the first tick has tickCount
                // 0 and needSync true, so it syncs; once a sync succeeds, later syncs happen only
                // on ticks where tickCount is 3, i.e. every third tick.
                if (ipconfig != null && !ipconfig.equals("")) {
                    if (needSync || tickCount == 3) {
                        syncSystemTime();
                    }
                }
                // Resets before the increment, so the values seen at the check cycle 0, 1, 2, 3,
                // then 1, 2, 3, and so on.
                if (tickCount == 3) {
                    tickCount = 0;
                }
                tickCount++;
                // The exam-begin check needs a login, a running time and a fetched plan, and runs
                // only while the login's E_Name is null; only the first exam in ExamList counts.
                if (globalSetting.getLoginInfo() != null && globalSetting.getLatestTime() != null && globalSetting.getPlanExam() != null) {
                    if (globalSetting.getLoginInfo().E_Name == null) {
                        //初始化完成以后才开始监听并发起考试准备事件
                        if (globalSetting.getPlanExam() != null && globalSetting.getPlanExam().ExamList != null && globalSetting.getPlanExam()
                                .ExamList.size() != 0) {
                            // The plan's start time uses slashes while the shared time uses
                            // dashes, so each string is parsed with its own format.
                            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date eStartTime = simpleDateFormat1.parse(globalSetting.getPlanExam().ExamList.get(0).E_StartTime);
                                Date latestTime = simpleDateFormat2.parse(globalSetting.getLatestTime());
                                // Start of preparation = start time minus E_PrepareMinutes
                                // minutes. With start 09:00:00 and 15 minutes, that is 08:45:00,
                                // and the broadcast fires on the first tick whose shared time is
                                // later than that. A non-numeric E_PrepareMinutes throws
                                // NumberFormatException, which the ParseException catch does not
                                // handle.
                                long examBeginTime = eStartTime.getTime() - (Long.valueOf(globalSetting.getPlanExam().ExamList.get(0)
                                        .E_PrepareMinutes) * 60 * 1000);
                                if (examBeginTime < latestTime.getTime() && examBeginPending) {
                                    // Cleared before sending so later ticks past the threshold do
                                    // not repeat the broadcast.
                                    examBeginPending = false;
                                    Intent intent = new Intent();
                                    intent.setAction("ExamBegin");
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Trace: the first tick sees 0 and fetches. Values 1 to 59 skip. At 60 the counter
                // resets and fetches, then becomes 1 again. So the plan is refreshed on ticks 0,
                // 60, 120 and so on, every five minutes.
                if (minuteCount == 60) {
                    minuteCount = 0;
                    fetchPlanExam();
                } else if (minuteCount == 0){
                    fetchPlanExam();
                }
                minuteCount++;
                // Backoff: once failures push retryCount to 3, each tick adds one. When it reaches
                // 14 it resets to 0, so ticks starting with values 3 to 13 (eleven ticks, about 55
                // seconds) skip uploading.
                if (retryCount > 2){
                    retryCount ++;
                }
                if (retryCount == 14){
                    retryCount = 0;
                }
            }
        }, 0, 5 * 1000);
        // Restarts the one-second clock so exactly one runs after each start command.
        if (clockTimer != null) {
            clockTimer.cancel();
        }
        startClock();
        // If the process is killed, Android restarts the service and delivers the last start
        // intent again, which rebuilds receivers and timers through this method.
        return START_REDELIVER_INTENT;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("UploadService", "onUnbind: ");
        // Stops the five-second poll; the clock and receivers stay active until onDestroy.
        pollTimer.cancel();
        return super.onUnbind(intent);
    }

    /**
     * 上传本地数据库中的分数
     */
    @SuppressLint("Range")
    public final void uploadPendingScores() {
        Log.i("doubleScore", "----------------------------------------------------------------------------------------------------------------------------");
        // Column list shared by every query in this method and by the queries inside its
        // callbacks; "remark" appears twice, and getColumnIndex returns one of the two.
        String[] items = {"_id", "e_id", "es_id", "room_id", "student_id", "rater_id", "si_score", "si_item", "ms_id", "eu_id", "si_items", "image",
                "remark",
                "student_name", "student_num", "create_time", "uu_id", "remark", "dots", "qu_id", "url","unit_code"};


        if (scoreDbHelper == null) {
            scoreDbHelper = new ScoreDbHelper(UploadService2.this);
        }
        // The handle stays open while request callbacks run, because they use db and the captured
        // cursor after this method returns; only the branch with no pending rows closes it.
        SQLiteDatabase db = scoreDbHelper.getReadableDatabase();

        // Clears both status extras first so a value from an earlier pass is not sent again in
        // this pass's broadcasts.
        if (broadcastIntent != null) {
            broadcastIntent.putExtra("undone", "");
            broadcastIntent.putExtra("completed", "");
        }

        // Finds signed rows (image not "0") outside the excluded e_id values whose score_status is
        // non-zero, which the callbacks set to "1" on failure or "2" on a duplicate. If any exist,
        // "undone" is broadcast so the screen can show that scores remain unsent.
        Cursor cursorUndoneScore = db.query("studentinfo", items, "image!=? and e_id!=? and e_id!=? and score_status!=?", new String[]{"0", "-2",
                "0", "0"}, null, null, null);
        if (cursorUndoneScore.getCount() > 0) {
            broadcastIntent.setAction("com.upload.BroadcastReceiver");
            broadcastIntent.putExtra("undone", "undone");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
            cursorUndoneScore.close();

        } else {
            cursorUndoneScore.close();
        }
        // Uploads need a login with a token; without one the method does nothing further and
        // leaves uploadIdle as it was.
        if (globalSetting.getLoginInfo() != null) {
            if (globalSetting.getLoginInfo() == null) {
            } else {
                if (globalSetting.getLoginInfo().token == null) {
                } else {
                    // Pending rows are signed rows with score_status "0"; rows marked "1" or "2"
                    // and rows whose e_id is "-2" or "0" are never picked again.
                    Cursor cursor = db.query("studentinfo", items, "image!=? and e_id!=? and e_id!=? and score_status=?", new String[]{"0", "-2",
                            "0", "0"}, null, null, null);

                    if (cursor != null && cursor.getCount() > 0) {
                        Log.i("UploadService", "findAllScore: 11111111111111111");
                        // Cleared before the request is built so the next poll tick does not start
                        // a parallel pass while this request is in flight.
                        uploadIdle = false;
                        GlobalSetting application = (GlobalSetting) getApplication();
                        application.initialized = false;
                        Log.i("uploadScan1", "" + application.initialized);
                        broadcastIntent.setAction("com.upload.BroadcastReceiver");
                        broadcastIntent.putExtra("undone", "undone");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
                        // Counters restart for each pass; totalCount is the number of pending rows
                        // when the pass began, and a success callback uses it to decide whether to
                        // chain another pass.
                        finishedCount = 0;
                        totalCount = cursor.getCount();

                        // Only the first pending row is sent per pass. The rest are handled by the
                        // chained call on success or by later ticks, each of which queries the
                        // table again.
                        cursor.moveToNext();
                        Log.i("timeOut", "timeOut1");

                        // Dispatch by e_id. "-3" rows go to an EQuesExamApp handler, "-1" rows to
                        // PushStudentScoreInfo, and any other e_id to AddScoreInfo. "-2" never
                        // reaches this point because the query excludes it.
                        if (cursor.getString(cursor.getColumnIndex("e_id")).equals("-1") || cursor.getString(cursor.getColumnIndex("e_id")).equals
                                ("-2") || cursor.getString(cursor.getColumnIndex("e_id")).equals("-3")) {
                            if (cursor.getString(cursor.getColumnIndex("e_id")).equals("-3")) {
                                String scoreId = cursor.getString(cursor.getColumnIndex("_id"));
                                String studentId = cursor.getString(cursor.getColumnIndex("student_id"));
                                String scoreStationId = cursor.getString(cursor.getColumnIndex("es_id"));
                                String euId = cursor.getString(cursor.getColumnIndex("eu_id"));
                                // The row's url column holds the host the score belongs to, so
                                // each row is sent to the server it was recorded against; only the
                                // scheme prefix comes from preferences.
                                String inst = cursor.getString(cursor.getColumnIndex("url"));

                                SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
                                String ipPrefix = sharedPreferences.getString("ipPrefix", "http://");

                                String addScoreToStation = ipPrefix + inst + "/HandlerApi/EQues/EQuesExamApp.ashx";

                                Builders.Any.B formRequestBuilder = Ion.with(this).load(addScoreToStation).setTimeout(15 * 1000);
                                formRequestBuilder.setMultipartParameter("token", application.getLoginInfo().token);

                                formRequestBuilder.setMultipartParameter("action", "AddScoreInfo");
                                // Score_ID and EQu_ID are filled from the es_id and eu_id columns;
                                // the signature file named in the image column is attached as a
                                // multipart file.
                                formRequestBuilder.setMultipartParameter("Score_ID", cursor.getString(cursor.getColumnIndex("es_id")));
                                formRequestBuilder.setMultipartParameter("EQu_ID", cursor.getString(cursor.getColumnIndex("eu_id")));
                                formRequestBuilder.setMultipartParameter("Judge_ID", cursor.getString(cursor.getColumnIndex("rater_id")));
                                formRequestBuilder.setMultipartParameter("StudentId", cursor.getString(cursor.getColumnIndex("student_id")));
                                formRequestBuilder.setMultipartParameter("Score", cursor.getString(cursor.getColumnIndex("si_score")));
                                formRequestBuilder.setMultipartParameter("ESM_Items", cursor.getString(cursor.getColumnIndex("si_items")));
                                formRequestBuilder.setMultipartParameter("MS_ID", cursor.getString(cursor.getColumnIndex("ms_id")));
                                formRequestBuilder.setMultipartParameter("Remark", cursor.getString(cursor.getColumnIndex("remark")));
                                formRequestBuilder.setMultipartFile("image", new File(cursor.getString(cursor.getColumnIndex("image"))));


                                formRequestBuilder.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject responseBody) {
                                        if (e != null) {
                                            retryCount++;
                                            uploadIdle = true;
                                        } else {
                                            Log.i("UploadService", "onCompleted: " + responseBody);
                                            try {
                                                retryCount = 0;
                                                String result = new JSONObject(responseBody.toString()).getString("result");
                                                Log.i("UploadService", "onCompleted: " + result + result.equals("1"));
                                                // Accepted: the row is deleted. If the student has
                                                // no other rows left for this station, the student's
                                                // ScoreCount in the application list becomes "1" and
                                                // a refresh broadcast is sent. A chained pass
                                                // follows when the pass began with more than one
                                                // row.
                                                if (result.equals("1")) {
                                                    db.delete("studentinfo", "_id =?  and image !=?  and student_id =? ", new String[]{scoreId,
                                                            "0",
                                                            studentId});
                                                    Cursor cursorUploadOver = db.query("studentinfo", items, "student_id = ? and es_id =? ", new String[]{studentId, scoreStationId}, null, null,
                                                            null);
                                                    Log.i("cursorUploadOver", "" + cursorUploadOver.getCount());
                                                    if (cursorUploadOver.getCount() == 0) {
                                                        GlobalSetting application = (GlobalSetting) getApplication();
                                                        if (application.getStudentList() != null) {
                                                            for (int i = 0; i < application.getStudentList().size(); i++) {
                                                                if (application.getStudentList().get(i).StudentId.equals(studentId)) {
                                                                    application.getStudentList().get(i).ScoreCount = "1";
                                                                    Intent intent = new Intent("com.tellyes.osce.DwUpload");
                                                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                                                    cursorUploadOver.close();
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    cursorUploadOver.close();
                                                    if (totalCount > 1) {
                                                        uploadPendingScores();
                                                        uploadIdle = false;
                                                    } else {
                                                        uploadIdle = true;
                                                    }
                                                } else if (result.equals("-1")) {
                                                    ContentValues values = new ContentValues();
                                                    values.put("score_status", "2");
                                                    db.update("studentinfo", values, "_id =? ", new String[]{scoreId});
                                                    uploadIdle = true;
                                                } else {
                                                    // 其他错误，修改上传状态为上传失败
                                                    ContentValues values = new ContentValues();
                                                    values.put("score_status", "1");
                                                    db.update("studentinfo", values, "_id =? ", new String[]{scoreId});
                                                    uploadIdle = true;
                                                }
                                            } catch (JSONException e1) {
                                                uploadIdle = true;
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            } else if (!cursor.getString(cursor.getColumnIndex("e_id")).equals("-2")) {
                                // Rows with e_id "-1" are pushed to PushStudentScoreInfo with
                                // their student number, name and rater.
                                Log.i("suishi", "" + cursor.getString(cursor.getColumnIndex("e_id")));
                                //取第一次获得的成绩id
                                final String student_id = cursor.getString(cursor.getColumnIndex("student_id"));
                                SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
                                if (sharedPreferences.contains("ipconfig")) {
                                    String inst = cursor.getString(cursor.getColumnIndex("url"));
                                    String ipPrefix = sharedPreferences.getString("ipPrefix", "http://");
                                    String url = ipPrefix + inst + "/AppDataInterface/ATE_HandScore.aspx/PushStudentScoreInfo";

                                    Builders.Any.B formRequestBuilder = Ion.with(this).load(url).setTimeout(15 * 1000);
                                    formRequestBuilder.setMultipartParameter("ms_Id", cursor.getString(cursor.getColumnIndex("ms_id")));
                                    formRequestBuilder.setMultipartParameter("user_Id", cursor.getString(cursor.getColumnIndex("rater_id")));
                                    formRequestBuilder.setMultipartParameter("stu_Id", cursor.getString(cursor.getColumnIndex("student_id")));
                                    formRequestBuilder.setMultipartParameter("stu_No", cursor.getString(cursor.getColumnIndex("student_num")));
                                    formRequestBuilder.setMultipartParameter("stu_Name", cursor.getString(cursor.getColumnIndex("student_name")));
                                    formRequestBuilder.setMultipartParameter("si_Score", cursor.getString(cursor.getColumnIndex("si_score")));
                                    formRequestBuilder.setMultipartFile("image", new File(cursor.getString(cursor.getColumnIndex("image"))));
                                    formRequestBuilder.setMultipartParameter("si_Pictur", "");
                                    //SI_Items需要单独拿出来转化一下

                                    String item_list_str = cursor.getString(cursor.getColumnIndex("si_items"));
                                    // si_items holds a whole MarkData JSON; only its item_list is
                                    // re-serialized and sent as SI_Items. MS_ModifyDate is sent as
                                    // an empty string when absent.
                                    MarkSheet.MarkData item_list = gson.fromJson(item_list_str, MarkSheet.MarkData.class);
                                    String itemListJson = gson.toJson(item_list.item_list);
                                    formRequestBuilder.setMultipartParameter("SI_Items", itemListJson);
                                    formRequestBuilder.setMultipartParameter("SI_CreateTime", cursor.getString(cursor.getColumnIndex("create_time")));
                                    formRequestBuilder.setMultipartParameter("si_Id", cursor.getString(cursor.getColumnIndex("uu_id")));
                                    formRequestBuilder.setMultipartParameter("Remark", cursor.getString(cursor.getColumnIndex("remark")));
                                    formRequestBuilder.setMultipartParameter("dots", cursor.getString(cursor.getColumnIndex("dots")));
                                    formRequestBuilder.setMultipartParameter("token", application.getLoginInfo().token);
                                    formRequestBuilder.setMultipartParameter("UnitCode", cursor.getString(cursor.getColumnIndex("unit_code")));
                                    String modifyDate;
                                    if (item_list.MS_ModifyDate == null){
                                        modifyDate = "";
                                    }else{
                                        modifyDate = item_list.MS_ModifyDate;
                                    }
                                    formRequestBuilder.setMultipartParameter("MS_ModifyDate", modifyDate);

                                    // es_id "-1" means no task: taskSrc "0" is sent without
                                    // TaskId; any other es_id is sent as TaskId with taskSrc "2".
                                    if (!cursor.getString(cursor.getColumnIndex("es_id")).equals("-1")) {
                                        formRequestBuilder.setMultipartParameter("TaskId", cursor.getString(cursor.getColumnIndex("es_id")));
                                        formRequestBuilder.setMultipartParameter("taskSrc", "2");
                                    } else {
                                        formRequestBuilder.setMultipartParameter("taskSrc", "0");
                                    }

                                    formRequestBuilder.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                                        @Override
                                        public void onCompleted(Exception e, JsonObject responseBody) {
                                            Log.i("suishilian", "" + responseBody);
                                            if (e != null) {
                                                uploadIdle = true;
                                                retryCount++;
                                            } else {
                                                JSONObject jsonObject = null;
                                                String result = null;
                                                try {
                                                    jsonObject = new JSONObject(responseBody.toString());
                                                    result = jsonObject.getString("result");
                                                    Log.i("UploadService", "onCompleted: " + result + result.equals("1"));
                                                    retryCount = 0;
                                                    // Accepted: e_id becomes "-2" and status "1", so the
                                                    // row leaves the pending query but stays in the
                                                    // table. Its student_name is replaced by the
                                                    // URL-decoded trueName from the reply when present.
                                                    // The id is sent in a "scoredFragment" broadcast,
                                                    // and a further pass is chained when the pass began
                                                    // with more than one row.
                                                    if (result.equals("1")) {
                                                        ContentValues values = new ContentValues();
                                                        values.put("e_id", "-2");
                                                        values.put("score_status", "1");
                                                        try {
                                                            if (jsonObject.getString("trueName") != null) {
                                                                values.put("student_name", URLDecoder.decode(jsonObject.getString("trueName"),
                                                                        "UTF-8"));
                                                            }
                                                        } catch (Exception e1) {
                                                        }
                                                        db.update("studentinfo", values, "student_id =?  and _id =? ", new String[]{student_id,
                                                                cursor.getString(cursor.getColumnIndex("_id"))});
                                                        Log.i("suishi1", "e_id---" + cursor.getString(cursor.getColumnIndex("e_id")) + "-------stuName----" + cursor.getString(cursor.getColumnIndex("student_name")));
                                                        Intent intent = new Intent();
                                                        intent.putExtra("id", cursor.getString(cursor.getColumnIndex("_id")));
                                                        intent.setAction("scoredFragment");
                                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                                        if (totalCount > 1) {
                                                            uploadPendingScores();
                                                            uploadIdle = false;
                                                        } else {
                                                            uploadIdle = true;
                                                        }
                                                    } else if (result.equals("2")) {
                                                        uploadIdle = true;
                                                        Log.i("hhehehehe", "" + cursor.getString(cursor.getColumnIndex("eu_id")) + "------" +
                                                                cursor.getString(cursor.getColumnIndex("e_id")) + "-----------" + student_id);
                                                        ContentValues values = new ContentValues();
                                                        values.put("e_id", "-2");
                                                        try {
                                                            if (jsonObject.getString("trueName") != null) {
                                                                values.put("student_name", URLDecoder.decode(jsonObject.getString("trueName"),
                                                                        "UTF-8"));
                                                            }
                                                        } catch (Exception e1) {
                                                        }
                                                        db.update("studentinfo", values, "e_id =?  and student_id =?  and _id =? ", new String[]{"-1",
                                                                cursor.getString(cursor.getColumnIndex("student_id")), cursor.getString(cursor.getColumnIndex("_id"))});
                                                        Log.i("suishi2", "" + cursor.getString(cursor.getColumnIndex("e_id")));
                                                        if (getTopActivityClassName().equals("com.velmelix.webview.MainActivity1")) {
                                                            Intent intent = new Intent();
                                                            intent.setAction("com.tormeza.MainActivity1");
                                                            sendBroadcast(intent);
                                                        } else {
                                                            getTopActivityClassName().equals("com.velmelix.webview.MainActivity1");
                                                        }
                                                    } else if (result.equals("0") || result.equals("-99")) {
                                                        // 其他错误，修改上传状态为上传失败
                                                        uploadIdle = true;
                                                        ContentValues values = new ContentValues();
                                                        values.put("score_status", "1");
                                                        try {
                                                            if (jsonObject.getString("trueName") != null) {
                                                                values.put("student_name", URLDecoder.decode(jsonObject.getString("trueName"),
                                                                        "UTF-8"));
                                                            }
                                                        } catch (Exception e1) {
                                                        }
                                                        db.update("studentinfo", values, "_id =? ", new String[]{cursor.getString(cursor.getColumnIndex("_id"))});
                                                    }
                                                } catch (Exception e1) {
                                                    uploadIdle = true;
                                                    System.out.println(e1);
                                                }
                                                // A reply that could not be parsed leaves result
                                                // null and skips the counting and broadcasts;
                                                // uploadIdle was already set in the catch.
                                                if (result == null) {
                                                    return;
                                                }

                                                if (result.equals("1")) {
                                                    finishedCount = finishedCount + 1;
                                                }

                                                // cursor here is the pass cursor, so its count
                                                // equals totalCount. "completed" is sent once the
                                                // accepted count reaches it, for example on the
                                                // first success when a single row was pending.
                                                if (cursor.getCount() == finishedCount) {
                                                    if (!result.equals("0")) {
                                                        broadcastIntent.setAction("com.upload.BroadcastReceiver");
                                                        broadcastIntent.putExtra("completed", "completed");
                                                        Log.i("UploadService", "findAllScore: completed");
                                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
                                                    }
                                                }

                                                // For every parsed result other than "0",
                                                // broadcastIntent is sent again under uploadAction
                                                // with this row's uu_id and, when the reply has one,
                                                // the decoded trueName.
                                                if (!result.equals("0")) {
                                                    broadcastIntent.setAction(uploadAction);
                                                    broadcastIntent.putExtra("UUId", cursor.getString(cursor.getColumnIndex("uu_id")));
                                                    try {
                                                        JSONObject jsonObject1 = new JSONObject(responseBody.toString());
                                                        if (jsonObject1.getString("trueName") != null) {
                                                            broadcastIntent.putExtra("studentName", URLDecoder.decode(jsonObject1.getString
                                                                    ("trueName"), "UTF-8"));
                                                        }
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            // Regular exam rows: id, student_id and ms_id are captured now because
                            // the callback runs after this method has returned.
                            final String id = cursor.getString(cursor.getColumnIndex("_id"));
                            final String student_id = cursor.getString(cursor.getColumnIndex("student_id"));
                            final String ms_id = cursor.getString(cursor.getColumnIndex("ms_id"));
                            Log.d("findAllScore", student_id);

                            SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
                            String inst = cursor.getString(cursor.getColumnIndex("url"));
                            if (sharedPreferences.contains("ipconfig")) {
                                String ipPrefix = sharedPreferences.getString("ipPrefix", "http://");

                                final String eid = cursor.getString(cursor.getColumnIndex("e_id"));
                                final String euid = cursor.getString(cursor.getColumnIndex("eu_id"));
                                Log.i("E_ID", "" + cursor.getString(cursor.getColumnIndex("e_id")));
                                Log.i("doubleScore", id + "---id---");
                                // Before sending, each matching entry in the application's student
                                // rows for the logged-in unit gets a pending label in
                                // itemZhuangtai, followed by a refresh broadcast.
                                ArrayList<HashMap<String, Object>> list = application.rowList;
                                if (list != null) {
                                    for (HashMap<String, Object> mList :
                                            list) {
                                        if (student_id.equals(mList.get("U_ID"))) {
                                            if (euid.equals(application.getLoginInfo().EU_ID)) {
                                                mList.put("itemZhuangtai", "未上传");
                                                Intent intent = new Intent("com.tellyes.osce.MainLayoutUpload");
                                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                            }
                                        }
                                    }
                                }
                                String url = ipPrefix + inst + "/AppDataInterface/HandScore.aspx/AddScoreInfo";

                                //取第一次获得的成绩
                                Builders.Any.B formRequestBuilder = Ion.with(this).load(url).setTimeout(15 * 1000);
                                formRequestBuilder.setMultipartParameter("E_ID", cursor.getString(cursor.getColumnIndex("e_id")));
                                formRequestBuilder.setMultipartParameter("ES_ID", cursor.getString(cursor.getColumnIndex("es_id")));
                                formRequestBuilder.setMultipartParameter("Room_ID", cursor.getString(cursor.getColumnIndex("room_id")));
                                formRequestBuilder.setMultipartParameter("Student_ID", cursor.getString(cursor.getColumnIndex("student_id")));
                                formRequestBuilder.setMultipartParameter("Rater_ID", cursor.getString(cursor.getColumnIndex("rater_id")));
                                formRequestBuilder.setMultipartParameter("SI_Score", cursor.getString(cursor.getColumnIndex("si_score")));
                                formRequestBuilder.setMultipartParameter("SI_Item", cursor.getString(cursor.getColumnIndex("si_item")));
                                formRequestBuilder.setMultipartParameter("MS_ID", cursor.getString(cursor.getColumnIndex("ms_id")));
                                formRequestBuilder.setMultipartParameter("EU_ID", euid);
                                formRequestBuilder.setMultipartParameter("SI_Items", cursor.getString(cursor.getColumnIndex("si_items")));
                                formRequestBuilder.setMultipartParameter("Remark", cursor.getString(cursor.getColumnIndex("remark")));
                                formRequestBuilder.setMultipartParameter("QU_ID", cursor.getString(cursor.getColumnIndex("qu_id")));
                                formRequestBuilder.setMultipartParameter("token", application.getLoginInfo().token);
                                formRequestBuilder.setMultipartParameter("UnitCode", cursor.getString(cursor.getColumnIndex("unit_code")));
                                formRequestBuilder.setMultipartFile("image", new File(cursor.getString(cursor.getColumnIndex("image"))));
                                // The fields mirror the row columns, with EU_ID taken from the
                                // captured euid and the image file attached as multipart.
                                formRequestBuilder.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject responseBody) {
                                        if (e != null) {
                                            Log.i("timeOut", "timeOut2");
                                            uploadIdle = true;
                                            retryCount++;
                                        } else {
                                            Log.i("bingfa", "" + responseBody);
                                            String result = null;
                                            try {
                                                JSONObject jsonObject = new JSONObject(responseBody.toString());
                                                result = jsonObject.getString("result");
                                                Log.i("UploadService", "onCompleted: " + result + result.equals("1"));

                                                // Queries again by student and exam inside the
                                                // callback. The row sent may already be gone, and
                                                // moveToFirst on an empty cursor makes getString
                                                // throw, which the catch below logs.
                                                Cursor cursor = db.query("studentinfo", items, "student_id = ? and e_id =? ", new String[]{student_id,
                                                        eid}, null, null,
                                                        null);
                                                cursor.moveToFirst();
                                                retryCount = 0;
                                                // Accepted: all signed rows for this unit, exam,
                                                // student and mark sheet are deleted, so several
                                                // local rows for one sheet leave together. The
                                                // chained pass starts before the row labels are
                                                // updated.
                                                if (result.equals("1")) {
                                                    Log.d("delete", student_id);

                                                    String si_socre = cursor.getString(cursor.getColumnIndex("si_score"));
                                                    cursor.close();
                                                    db.delete("studentinfo", "eu_id =?  and e_id =?  and image !=?  and student_id =?  and ms_id =? ", new String[]{euid,
                                                            eid, "0",
                                                            student_id, ms_id});
                                                    if (totalCount > 1) {
                                                        uploadPendingScores();
                                                        uploadIdle = false;
                                                    } else {
                                                        uploadIdle = true;
                                                    }
                                                    GlobalSetting application = (GlobalSetting) getApplication();
                                                    ArrayList<HashMap<String, Object>> list = application.rowList;
                                                    for (HashMap<String, Object> mList : list) {
                                                        String U_ID = (String) mList.get("U_ID");
                                                        if (student_id.equals(U_ID)) {
                                                            if (euid.equals(application.getLoginInfo().EU_ID)) {
                                                                mList.put("itemZhuangtai", "已考");
                                                            }
                                                        }
                                                    }
                                                    Intent intent = new Intent("com.tellyes.osce.MainLayoutUpload");
                                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                                                } else if (result.equals("-1")) {
                                                    Log.i("doubleScore", "重复的成绩");

                                                    String si_socre = cursor.getString(cursor.getColumnIndex("si_score"));
                                                    cursor.close();
                                                    GlobalSetting application = (GlobalSetting) getApplication();
                                                    ArrayList<HashMap<String, Object>> list = application.rowList;
                                                    if (list != null) {
                                                        for (HashMap<String, Object> mList : list) {
                                                            String U_ID = (String) mList.get("U_ID");
                                                            if (student_id.equals(U_ID)) {
                                                                if (eid.equals(application.getLoginInfo().E_ID)) {
                                                                    mList.put("itemZhuangtai", "已考");
                                                                }
                                                            }
                                                        }
                                                    }
                                                    ContentValues values = new ContentValues();
                                                    values.put("score_status", "2");
                                                    db.update("studentinfo", values, "_id =? ", new String[]{id});
                                                    uploadIdle = true;
                                                    if (getTopActivityClassName().equals("com.velmelix.webview.MainActivity1")) {
                                                        Intent intent = new Intent();
                                                        intent.setAction("com.tormeza.MainActivity1");
                                                        sendBroadcast(intent);
                                                    } else {
                                                        getTopActivityClassName().equals("com.velmelix.webview.MainActivity1");
                                                    }

                                                } else if (result.equals("0") || result.equals("-99")) {
                                                    // 其他错误，修改上传状态为上传失败
                                                    uploadIdle = true;
                                                    ContentValues values = new ContentValues();
                                                    values.put("score_status", "1");
                                                    db.update("studentinfo", values, "_id =? ", new String[]{id});
                                                } else if (result.equals("-2")) {
                                                    uploadIdle = true;
                                                    ContentValues values = new ContentValues();
                                                    values.put("score_status", "1");
                                                    db.update("studentinfo", values, "_id =? ", new String[]{id});
                                                }

                                                // Sent after every parsed reply so the row list on
                                                // screen reflects label changes made above.
                                                Intent intent = new Intent("com.tellyes.osce.MainLayoutUpload");
                                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                            } catch (Exception e2) {
                                                System.out.println(e2);
                                                Log.i("delete321", "" + e2);
                                            }
                                            // Here cursor again means the pass cursor, since the
                                            // one declared inside the try is out of scope. A null
                                            // result means parsing failed, so the gate is freed
                                            // and nothing is counted.
                                            if (result == null) {
                                                uploadIdle = true;
                                                return;
                                            }


                                            if (result.equals("1")) {
                                                finishedCount = finishedCount + 1;
                                            }

                                            if (cursor.getCount() == finishedCount) {
                                                if (!result.equals("0")) {
                                                    broadcastIntent.setAction("com.upload.BroadcastReceiver");
                                                    broadcastIntent.putExtra("completed", "completed");
                                                    Log.i("UploadService", "findAllScore: completed");
                                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
                                                }
                                            }
                                            // "offlineScoreCounts" is sent for every parsed result
                                            // except "0", so listeners can recount what remains
                                            // unsent.
                                            if (!result.equals("0")) {
                                                Intent intent1 = new Intent();
                                                intent1.setAction("offlineScoreCounts");
                                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                                            }
                                        }
                                    }
                                });

                            }
                        }
                    } else {
                        // Nothing pending: the gate opens, the application is flagged as
                        // initialized, and both cursor and database are closed, since no callback
                        // will use them.
                        Log.i("UploadService", "findAllScore: 2222222222222");
                        uploadIdle = true;
                        GlobalSetting application = (GlobalSetting) getApplication();
                        application.initialized = true;
                        cursor.close();
                        db.close();
                    }
                }
            }
        }
    }

    @Override
    public boolean stopService(Intent name) {
        Log.i("UploadService", "stopService: ");
        return super.stopService(name);
    }

    @SuppressLint("Range")
    public final void writeScoreLogs() {
        GlobalSetting application = (GlobalSetting) getApplication();
        // judges_name is read only here; the upload passes do not query it.
        String[] items = {"_id", "e_id", "es_id", "room_id", "student_id", "rater_id", "si_score", "si_item", "ms_id", "eu_id", "si_items", "image",
                "remark", "student_name", "student_num", "judges_name"};

        DatabaseManager databaseManager = DatabaseManager.getInstance();
        // Uses the shared DatabaseManager. Every return path, including the early ones inside the
        // loop, calls release after closing the cursor.
        SQLiteDatabase db = databaseManager.openDatabase();

        if (broadcastIntent != null) {
            broadcastIntent.putExtra("undone", "");
            broadcastIntent.putExtra("completed", "");
        }

        // Selects this rater's rows for the current exam whose image is still "0", meaning scored
        // but not yet signed; the upload queries skip these.
        Cursor cursorUndoneScore = db.query("studentinfo", items, "rater_id =?  and e_id =?  and image =? ", new String[]{application.getLoginInfo().U_ID,
                application.getLoginInfo().E_ID, "0"}, null, null, null);
        if (cursorUndoneScore != null && cursorUndoneScore.getCount() > 0) {
            // Marks the application as not initialized, broadcasts "undone" and resets
            // finishedCount before the rows are processed.
            application.initialized = false;
            Log.i("uploadScan1", "" + application.initialized);
            broadcastIntent.setAction("com.upload.BroadcastReceiver");
            broadcastIntent.putExtra("undone", "undone");
            Log.i("UploadService", "findAllScore: undone");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
            finishedCount = 0;
            while (cursorUndoneScore.moveToNext()) {
                // Login, token and server address are checked per row. If any is missing the
                // method stops, and rows not yet reached keep image "0" for a later call.
                if (application.getLoginInfo() == null) {
                    cursorUndoneScore.close();
                    databaseManager.release();
                    return;
                } else {
                    if (application.getLoginInfo() != null && application.getLoginInfo().token == null) {
                        cursorUndoneScore.close();
                        databaseManager.release();
                        return;
                    }
                    final String student_id = cursorUndoneScore.getString(cursorUndoneScore.getColumnIndex("student_id"));
                    final String euid = cursorUndoneScore.getString(cursorUndoneScore.getColumnIndex("eu_id"));
                    final String id = cursorUndoneScore.getString(cursorUndoneScore.getColumnIndex("_id"));
                    SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
                    if (!sharedPreferences.contains("ipconfig")) {
                        cursorUndoneScore.close();
                        databaseManager.release();
                        return;
                    }
                    // Labels the matching entries in the application's student rows and sends a
                    // refresh broadcast for each matching student.
                    ArrayList<HashMap<String, Object>> list = application.rowList;
                    if (list != null) {
                        for (HashMap<String, Object> mList :
                                list) {
                            String U_ID = (String) mList.get("U_ID");
                            if (student_id.equals(U_ID)) {
                                if (euid.equals(application.getLoginInfo().EU_ID)) {
                                    mList.put("itemZhuangtai", "未上传");
                                }
                                Intent intent = new Intent("com.tellyes.osce.MainLayoutUpload");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }
                        }
                    }
                    // The new image value is signPath. Writing it moves the row out of this query
                    // and, when it is not "0", into the pending set that uploadPendingScores
                    // sends.
                    ContentValues values = new ContentValues();
                    values.put("image", signPath);
                    String filePath;
                    String s;
                    String studentName = cursorUndoneScore.getString(cursorUndoneScore.getColumnIndex("student_name"));
                    String stuNum = cursorUndoneScore.getString(cursorUndoneScore.getColumnIndex("student_num"));
                    Gson gson = new Gson();
                    Type type = new TypeToken<MarkSheet.MarkData>() {
                    }.getType();
                    String item_list_str = cursorUndoneScore.getString(cursorUndoneScore.getColumnIndex("si_items"));
                    // Parsed with a TypeToken into MarkData; the sheet name MS_Name and the judge
                    // name are stored URL-encoded and decoded for the file name and the header.
                    MarkSheet.MarkData item_list = gson.fromJson(item_list_str, type);

                    String directory = AppUtils.getStorageDirectory(this, "ScoreLog");
                    try {
                        // File name: timestamp, student name, student number, decoded sheet name
                        // and decoded judge name joined by underscores, with a .txt suffix, inside
                        // the ScoreLog storage directory. If decoding fails the path becomes an
                        // empty string.
                        filePath = directory + "/" + AppUtils.getTimestamp() + "_" + studentName + "_" + stuNum + "_" + URLDecoder.decode
                                (item_list.MS_Name,"UTF-8") + "_" + URLDecoder.decode(cursorUndoneScore.getString(cursorUndoneScore.getColumnIndex("judges_name")),
                                "UTF-8")
                                + ".txt";
                    } catch (UnsupportedEncodingException e) {
                        filePath = "";
                        e.printStackTrace();
                    }

                    try {
                        // Header lines give student number, student name, judge, submission time
                        // from the shared clock and sheet name, each ending in CRLF; if decoding
                        // fails the header is empty and only the scores are written.
                        s = "学工号:" + stuNum + "\r\n" +
                                "考生姓名:" + studentName + "\r\n" +
                                "评委姓名:" + URLDecoder.decode(cursorUndoneScore.getString(cursorUndoneScore.getColumnIndex("judges_name"))
                                , "UTF-8") + "\r\n" +
                                "提交时间:" + application.getLatestTime() + "\r\n" +
                                "评分表:" + URLDecoder.decode(item_list.MS_Name,"UTF-8") + "\r\n";
                    } catch (UnsupportedEncodingException e) {
                        s = "";
                        e.printStackTrace();
                    }
                    // Only second-level items contribute, one Item_Score per line in sheet order;
                    // top-level items without children are skipped. The stored si_score total goes
                    // last, with no trailing line break.
                    for (int i = 0; i < item_list.item_list.size(); i++) {
                        if (item_list.item_list.get(i).children_item_list.size() < 1) {
                        } else {
                            for (int j = 0; j < item_list.item_list.get(i).children_item_list.size(); j++) {
                                s = s + item_list.item_list.get(i).children_item_list.get(j).Item_Score + "\r\n";
                            }
                        }
                    }
                    s = s + "合计：" + cursorUndoneScore.getString(cursorUndoneScore.getColumnIndex("si_score"));
                    //生成文件夹之后，再生成文件，写入打分评价内容
                    try {
                        File file = new File(filePath);

                        if (!file.exists()) {
                            Log.d("TestFile", "Create the file:" + filePath);
                            // Parent directories are created before the file, because
                            // createNewFile fails when the folder is missing.
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        }
                        // "rwd" mode writes the content synchronously to storage, and seeking to
                        // the current length appends, so a file that already exists is extended
                        // rather than overwritten. s.getBytes uses the platform default charset.
                        RandomAccessFile raf = new RandomAccessFile(file, "rwd");
                        raf.seek(file.length());
                        raf.write(s.getBytes());

                        raf.close();
                    } catch (Exception e) {
                        // A file error is only logged; the database update below still runs, so
                        // the row is uploaded even without its log file.
                        Log.e("TestFile", "Error on write File:" + e);
                    }

                    db.update("studentinfo", values, "_id =? ", new String[]{id});
                }
            }
            cursorUndoneScore.close();
            databaseManager.release();

        } else {
            application.initialized = true;
            if (cursorUndoneScore != null) {
                cursorUndoneScore.close();
            }
            databaseManager.release();
        }
    }

    public final void fetchPlanExam(){
        Log.i("UploadService","getPlanExam: ");
        // Needs a login with a U_ID; otherwise nothing is requested and the stored plan stays as
        // it was.
        if (globalSetting.getLoginInfo() == null){

        }else if (globalSetting.getLoginInfo().U_ID == null)
        {
        }else{
            SharedPreferences shared = getSharedPreferences("user_info", MODE_PRIVATE);
            // A default host is used when no server address is stored, unlike the other requests,
            // which return early without one.
            String urlStr = shared.getString("ipPrefix", "http://") + shared.getString("ipconfig", "www.exam-server.example:7777") + "/AppDataInterface/UserLogin.aspx/GetPwTodayExam";
            final GlobalSetting application = (GlobalSetting) getApplication();
            Builders.Any.U requestBuilder2 = Ion.with(this).load(urlStr)
                    .setBodyParameter("U_ID", application.getLoginInfo().U_ID)
                    .setBodyParameter("token", application.getLoginInfo().token);
            // On success the reply replaces the application's plan, which the poll's exam-begin
            // check reads; a network error keeps the previous plan.
            requestBuilder2.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject responseBody) {
                    if (e != null) return;
                    Gson gson = new Gson();
                    PlanExamModel planExam = gson.fromJson(responseBody, new TypeToken<PlanExamModel>() {
                    }.getType());
                    application.setPlanExam(planExam);
                }
            });
        }
    }

    public final String getTopActivityClassName(){
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the most recent task and returns its top activity's class name. Since
        // Android 5.0 this list holds only the caller's own tasks, and an empty list makes get(0)
        // throw.
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo cinfo = runningTasks.get(0);
        String className = cinfo.topActivity.getClassName();
        return className;
    }

    /**
     * 获取学员列表
     */
    public final void loadStudentList() {
        // Captures the login into the loginInfo field, whose exam, station, room and user ids are
        // sent as the search filters below.
        GlobalSetting application = (GlobalSetting) getApplication();
        loginInfo = application.loginInfo;
        SharedPreferences shared = getSharedPreferences("user_info", MODE_PRIVATE);
        if (!shared.contains("ipconfig")) {
            return;
        }
        String ipconfig = shared.getString("ipconfig", null);
        String ipPrefix = shared.getString("ipPrefix", "http://");
        String urlStr = ipPrefix + ipconfig + "/AppDataInterface/HandScore.aspx/SearchStudentInfo";
        // Requests the first page with page_size 1000 using search_type "1" and an empty keyword,
        // so one request is meant to cover a station's whole list.
        Builders.Any.U requestBuilder2 = Ion.with(this).load(urlStr).setBodyParameter("E_ID", loginInfo.E_ID).setBodyParameter("ES_ID", loginInfo.ES_ID).setBodyParameter("Room_ID", loginInfo.Room_ID).setBodyParameter("U_ID", loginInfo.U_ID).setBodyParameter("search_type", "1").setBodyParameter("search_keyword", "").setBodyParameter("page_index", "1").setBodyParameter("page_size", "1000").setBodyParameter("token", application.getLoginInfo().token);
        requestBuilder2.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject responseBody) {
                if (e != null) {
                    return;
                }
                DecimalFormat df = new DecimalFormat("0.0");
                try {
                    // A new list is filled during parsing. A failure partway through lands in the
                    // catch, so rowList and the refresh broadcast are skipped for that response.
                    studentList = new ArrayList<HashMap<String, Object>>();
                    StudentInfo stuInfo;
                    Gson gson = new Gson();
                    Type type = new TypeToken<StudentInfo>() {
                    }.getType();
                    // The reply is parsed into StudentInfo and kept whole on the application,
                    // while each student also becomes one display map.
                    stuInfo = gson.fromJson(responseBody, type);
                    GlobalSetting application = (GlobalSetting) getApplication();
                    application.studentInfo = stuInfo;
                    for (StudentInfo.Student student : stuInfo.student_list) {
                        HashMap<String, Object> stuList = new HashMap<String, Object>();
                        stuList.put("itemImage", R.drawable.icon_head);
                        // Name, exam number, student number and class arrive URL-encoded and are
                        // decoded with UTF-8 before display.
                        stuList.put("itemName", URLDecoder.decode(student.U_TrueName, "UTF-8"));
                        stuList.put("itemTime", student.Exam_StartTime);
                        stuList.put("itemKaohao", URLDecoder.decode(student.EStu_ExamNumber, "UTF-8"));
                        stuList.put("itemXuehao", URLDecoder.decode(student.U_Name, "UTF-8"));
                        stuList.put("itemBanJi", URLDecoder.decode(student.O_Name, "UTF-8"));
                        stuList.put("itemZhuangtai", statusLabels[Integer.parseInt(student.SE_Status)]);
                        stuList.put("itemFenshu", student.student_score);
                        stuList.put("U_ID", student.U_ID);
                        stuList.put("itemEndTime", student.Exam_EndTime);
                        stuList.put("IsVirtual", student.IsVirtual);
                        stuList.put("MS_ID", student.MS_ID);
                        stuList.put("SE_Status", student.SE_Status);
                        // "sore" is student_state, with "2" shown as "0". When SE_Status is "2",
                        // state "2" gives "0" and state "3" gives "1". For example, SE_Status "2"
                        // with state "3" first stores "3" and then overwrites it with "1".
                        if (student.student_state.equals("2")) {
                            stuList.put("sore", "0");
                        } else {
                            stuList.put("sore", student.student_state);
                        }
                        if (student.SE_Status.equals("2")) {
                            if (student.student_state.equals("2")) {
                                stuList.put("sore", "0");
                            }else if (student.student_state.equals("3")){
                                stuList.put("sore", "1");
                            }
                        }
                        studentList.add(stuList);
                    }
                    // The student id flag becomes "1" as soon as any student is virtual, and "0"
                    // for each non-virtual one before that. An empty list leaves the flag
                    // unchanged.
                    for (int i = 0; i < studentList.size(); i++) {
                        if (studentList.get(i).get("IsVirtual").equals("1")) {
                            application.setStudentId("1");
                            break;
                        } else {
                            application.setStudentId("0");
                        }
                    }
                    // The new list replaces rowList, which upload callbacks relabel and the screen
                    // reads after the "refresh" broadcast.
                    application.setRowList(studentList);
                    Intent intent = new Intent();
                    intent.setAction("com.upload.refresh");
                    sendBroadcast(intent);
                } catch (Exception e1) {
                    ;
                }
            }
        });
    }

    /**
     * 同步系统时间
     */
    public final void syncSystemTime() {
        // The start time is taken before the request, so the round trip can be measured when the
        // reply arrives.
        long start = System.currentTimeMillis();
        Log.i("getSystemTime: ", String.valueOf(start));
        SharedPreferences shared = getSharedPreferences("user_info", MODE_PRIVATE);
        // Returns without a stored server address, matching the poll's own check.
        if (!shared.contains("ipconfig")) {
            return;
        }
        String ipconfig = shared.getString("ipconfig", null);
        String ipPrefix = shared.getString("ipPrefix", "http://");
        String urlStr = ipPrefix + ipconfig + "/AppDataInterface/ExamInfoShow.aspx/SearchCurrentSystemDatetime";
        // The unit code comes from preferences, with a default when none is stored.
        Builders.Any.M formRequestBuilder = Ion.with(this).load(urlStr)
                .setMultipartParameter("UnitCode", shared.getString("companyName", "sampleunit"));
        formRequestBuilder.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception exception, String result) {
                // A null reply (network error) or a string that fails isValidDateTime leaves the
                // time and needSync unchanged, so the next poll tick tries again.
                if (result == null) return;
                if (!isValidDateTime(result)) return;
                currentDateTime = result;
                long time2 = System.currentTimeMillis() - start;
                Log.i("time2", String.valueOf(time2));
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date latestTime;
                try {
                    latestTime = format.parse(currentDateTime);
                } catch (ParseException e) {
                    latestTime = null;
                    exception.printStackTrace();
                }
                // res is the server time plus the round-trip duration and is only logged; the
                // application receives the server string exactly as returned.
                Date date = new Date(latestTime.getTime() + time2);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String res = simpleDateFormat.format(date);
                Log.i("systemTime", "------result------" + res);
                Log.i("UploadService", "systemTime: " + currentDateTime);
                GlobalSetting globalSetting = (GlobalSetting) getApplication();
                globalSetting.setLatestTime(currentDateTime);
                // After the first valid reply, syncs happen only on every third poll tick.
                needSync = false;
            }
        });
    }

    @SuppressLint("HandlerLeak")
    public final void initHandlers() {
        //so socket 消息接收
        resultHandler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    Log.i("UploadService", "mhandler接收到msg=" + msg.toString());
                    if (msg.obj != null) {
                        String result = msg.obj.toString();
                        Log.i("UploadService", "返回值" + result);
                        if (result.trim().length() > 0) {
                            SocketResult socketResult;
                            Gson gson = new Gson();
                            Type type = new TypeToken<SocketResult>() {
                            }.getType();
                            // Each reply is a JSON SocketResult dispatched on CommandType. A
                            // string that is not JSON, or has no CommandType, throws into the
                            // catch below and is only logged.
                            socketResult = gson.fromJson(result, type);
                            switch (socketResult.CommandType) {
                                case "Received":
                                    socketResult.CommandBody.equals("Examination ");
                                    break;
                                // A "Refresh" command reloads the student list only for exam type
                                // "2" logins whose IsVirtual is "1"; other clients ignore it.
                                case "Refresh":
                                    if (globalSetting.getLoginInfo().E_Type.equals("2") && globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo()
                                            .IsVirtual.equals("1")) {
                                        loadStudentList();
                                    }
                                    break;
                                case "ExecuteWebException":
                                    Log.i("UploadService", "服务端调用web接口出现异常");
                                    break;
                                case "ExecuteWebFailed":
                                    Log.i("UploadService", "web接口执行返回错误");
                                    break;
                            }
                            Log.i("UploadService", "mhandler接收到obj=" + result);
                            Log.i("UploadService", "开始更新UI");
                            Log.i("UploadService", "handleMessage: " + result);
                            Log.i("UploadService", "更新UI完毕");
                        } else {
                            Log.i("UploadService", "没有数据返回不更新");
                        }
                    }
                } catch (Exception e) {
                    Log.i("UploadService", "加载过程出现异常");
                    e.printStackTrace();
                }
            }
        };

        //so socket 消息发送
        sendStatusHandler = new Handler() {
            Thread t1 = null;

            // message.what 1 reports a successful send and any other value a failure; both cases
            // are only logged, and nothing is resent.
            public void handleMessage(Message message) {
                try {
                    Log.i("UploadService", "mhandlerSend接收到msg.what=" + message.what);
                    String result = message.obj.toString();
                    if (message.what == 1) {
                        if (t1 != null) {
                            t1.interrupt();
                        }
                        Log.i("UploadService", "handleMessage: 成功");
                    } else {
                        Log.i("UploadService", "handleMessage: 发送失败");
                    }
                } catch (Exception e) {
                    Log.i("UploadService", "加载过程出现异常");
                    e.printStackTrace();
                }
            }
        };
    }
}
