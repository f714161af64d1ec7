package com.velmelix.ExamStation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.ExamStationInfo;
import com.tormeza.model.ExamUserInfo;
import com.tormeza.model.SocketResult;
import com.velmelix.webview.GlobalSetting;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewMainActivity extends Activity {

    /**
     * Static, so it is shared by every instance. It must be set before any Refresh message
     * arrives.
     */
    public static ExamStationInfo stationInfo;

    public Chronometer chronometer;

    public long baseTime;

    public TextToSpeech speech;

    public TextView statusTextLeft;
    public TextView countdownTextLeft;
    public TextView examNumberText;

    public GlobalSetting globalSetting;

    public TextView examNameText;

    public LinearLayout bottomPanelA;
    public TextView instrText;
    public LinearLayout bottomPanelB;
    public LinearLayout bottomPanelC;

    public TextView candidateText;
    public TextView hintText;
    public TextView alertText;

    public LinearLayout headerPanel;

    public ListView examListView;

    public String currentImageKey;

    public boolean examTypeThree;

    //倒计时传入的参数
    public long examStartMillis;

    public String roomName;
    public String serverHost;

    public long chronoSubtractMillis;

    /**
     * This field and the other Boolean flags are null until assigned. Unboxing one in a condition
     * before then throws NullPointerException.
     */
    public Boolean chronoNeedsReset;

    public long defaultStartMillis;

    public Handler clockHandler;

    public Handler handler;

    public ExamUserInfo userInfo = new ExamUserInfo();

    public SimpleDateFormat dateFormat;

    public Boolean beginFlag;
    public Boolean isFinished;
    public Boolean examinationFlag;
    public Boolean finishedFlag;
    public Boolean finishFlag;

    public RotateAnimation shakeAnimation;

    public Boolean cameraRequested;

    public Boolean isCameraSupported;

    public boolean alertFlag;

    public boolean isPaused;


    /**
     * Formats the time between globalSetting's latest time and the student's start time. For
     * example, 3,725,000 ms gives days 0, hours 1, min 2, sec 5, which becomes "1小时2分5秒". Whole
     * days are never printed. A zero total or a parse failure gives "0秒". dateFormat must be set
     * before this is called.
     */
    public final String getElapsedTime() {
        Long dtFormat = 0l;long dtHour = 0l;long dtMin = 0l;long dtSec = 0l;long dtDays = 0l;
        String strDefault = "0秒";
        String strResult="";
        try {
            // Dashes become slashes so a dash-separated timestamp parses with the same dateFormat
            // as the start time.
            Date latest = dateFormat.parse(globalSetting.getLatestTime().replace("-","/"));
            Date startTime=dateFormat.parse(userInfo.strStudentStartTime);
            dtFormat= ((latest.getTime() - startTime.getTime() ));
            dtDays = dtFormat / (24 * 60 * 60 * 1000);
            dtHour = (dtFormat / (60 * 60 * 1000) - dtDays * 24);
            dtMin = (dtFormat /(60 * 1000) - dtDays * 24 * 60 - dtHour * 60);
            dtSec = dtFormat / 1000 - dtDays * 24 * 60 * 60 - dtHour * 60 * 60 - dtMin * 60;
            System.out.println(dtDays + "天" + dtHour + "小时" + dtMin + "分" + dtSec + "秒");

            if(dtHour!=0 && dtDays==0)
            {
                // A zero seconds value is written as "00秒", so the output reads "1小时2分00秒" rather
                // than "1小时2分0秒".
                if(dtSec==0)
                {
                    strResult = dtHour + "小时" + dtMin + "分00秒";
                }
                else {
                    strResult = dtHour + "小时" + dtMin + "分" + dtSec + "秒";
                }
            }
            else if(dtHour==0 && dtMin !=0)
            {
                if(dtSec==0)
                {
                    strResult = dtMin + "分00秒";
                }
                else{
                    strResult = dtMin + "分" + dtSec + "秒";
                }
            }
            else if(dtMin==0 && dtSec !=0)
            {
                strResult = dtSec + "秒";
            }
            else
            {
                strResult=strDefault;
            }
        }
        catch (ParseException e) {
            strResult=strDefault;
            e.printStackTrace();
        }
        return strResult;
    }

    /**
     * Adds strStationExamTime minutes to an HH:mm:ss time and returns HH:mm:ss. For example,
     * "09:30:00" with "15" gives "09:45:00". Only the time of day is kept, so "23:50:00" plus 15
     * wraps to "00:05:00".
     */
    public String getEndTime(String cutstartime)
    {
        double starttime = 0;
        long endtime = 0;
        Date date= null;
        String start = "HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(start);
        try {
            starttime = sdf.parse(cutstartime).getTime();
            // Double.valueOf accepts fractional minutes, so "1.5" adds 90 s. Non-numeric text
            // throws NumberFormatException to the caller.
            endtime = (long) (starttime + Double.valueOf(userInfo.strStationExamTime) * 60 * 1000);

            date = new Date(endtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdf.format(date);
    }

    /**
     * Subtracts strStationScoreTime minutes and answers in the same layout as the input. For
     * example, "10:00:00" with "5" gives "09:55:00". Input matching neither pattern is still
     * parsed as HH:mm:ss.
     */
    public String getScoreStartTime(String cutstartime)
    {
        double starttime = 0;
        long endtime = 0;
        Date date= null;
        String judge="^\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}$";
        String judge2="^\\d{2}:\\d{2}:\\d{2}$";
        String formatStr = "HH:mm:ss";

        Pattern pattern_judge = Pattern.compile( judge );
        Pattern pattern_judge2 = Pattern.compile( judge2 );

        Matcher matcher = pattern_judge.matcher( cutstartime );
        Matcher matcher2 = pattern_judge2.matcher( cutstartime );

        if (matcher.matches())
        {
            formatStr = "yyyy/MM/dd HH:mm:ss";
        }
        else if(matcher2.matches()){
            formatStr = "HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        try {
            starttime = sdf.parse(cutstartime).getTime();
            endtime = (long) (starttime - Double.valueOf(userInfo.strStationScoreTime) * 60 * 1000);
            date = new Date(endtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdf.format(date);
    }

    /**
     * Returns milliseconds rather than text. The result is only comparable with values made by
     * parsing HH:mm:ss in the same way.
     */
    public Long getScoreTimeMillis(String inputTime) {
        double starttime = 0;
        long dtResult= 0;
        Date date= null;
        String formatStr = "HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        try {
            date = sdf.parse(inputTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The parsed value is the time of day on 1970-01-01 in the default zone, not today. In
        // UTC, "00:10:00" with a score time of "5" returns 300000.
        starttime = date.getTime();
        dtResult = (long) (starttime - Double.valueOf(userInfo.strStationScoreTime) * 60 * 1000);
        return dtResult;
    }

    /**
     * The Handlers use the no-argument constructor, which binds them to the calling thread's
     * Looper. initHandlers must therefore run on a thread that has one.
     */
    @SuppressLint("HandlerLeak")
    public final void initHandlers(){
        // Receives socket replies as JSON text in msg.obj. A null or blank obj is ignored.
        clockHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                //得到发送到主线程的数据，并更新UI
                try {
                    Log.i("NewMainActivity", "111111mhandler接收到msg=" + msg.toString());
                    Object obj = msg.obj;
                // Any exception here, such as bad JSON or a null stationInfo, is only logged and
                // the message is dropped.
                if (obj!= null)
                {
                    String jsonStr=obj.toString();
                    Log.i("NewMainActivity", "返回值" + jsonStr);
                    if (jsonStr.trim().length() > 0) {
                        SocketResult results = new Gson().fromJson(jsonStr, new TypeToken<SocketResult>() {
                        }.getType());
                        // Dispatches first on CommandType, then on CommandName for "Refresh".
                        switch (results.CommandType) {
                            case "Received":
                                results.CommandBody.equals("Examination ");
                                break;
                            case "Refresh":
                                switch (results.CommandName) {
                                    case "StudentMiss"://暂离

                                        // StudentMiss and StudentJump both restore examStartMillis
                                        // to defaultStartMillis and request a chronometer reset.
                                        // StudentFinish instead sets it to 0.
                                        finishedFlag = true;
                                        Log.i("NewMainActivity", "StudentMiss: ");
                                        examStartMillis=defaultStartMillis;
                                        {
                                            Log.i("sij", "onCompleted6");
                                            // A missing examVersion preference counts as version
                                            // "0" and shows the state icon layout. Any other value
                                            // shows the progress layout.
                                            if (getPrefs(NewMainActivity.this).getString("examVersion", "0").equals("0"))
                                            {
                                                getStateIcon(NewMainActivity.this).setImageResource(R.drawable.zhuangtai);
                                                getDurationText(NewMainActivity.this).setVisibility(View.VISIBLE);
                                                currentImageKey = "";
                                            } else {
                                                getLeftStatusImage(NewMainActivity.this).setImageResource(R.drawable.progress);
                                                getInstrText(NewMainActivity.this).setVisibility(View.VISIBLE);
                                            }
                                            chronoNeedsReset = true;
                                        }

                                        break;
                                    case "StudentBegin": //考试开始
                                        beginFlag = true;
                                        Log.i("begin", "StudentBegin: ");
                                        if( getExamChronometer(NewMainActivity.this) != null )
                                        {
                                            getExamChronometer(NewMainActivity.this).start();
                                        }
                                        if( getPrefs(NewMainActivity.this).getString("examVersion", "0").equals("0"))
                                        {
                                            getStateIcon(NewMainActivity.this).setImageResource(R.drawable.zhuangtai);
                                            getDurationText(NewMainActivity.this).setVisibility(View.VISIBLE);
                                            currentImageKey = "";
                                        } else {
                                            getLeftStatusImage(NewMainActivity.this).setImageResource(R.drawable.progress);
                                            getInstrText(NewMainActivity.this).setVisibility(View.VISIBLE);
                                        }
                                        chronoNeedsReset = true;
                                        getStatusImage(NewMainActivity.this).setBackgroundResource(R.drawable.admitted);
                                        getStatusText(NewMainActivity.this).setTextColor(getResources().getColor(R.color.myLight));
                                        // A null AllocateCnt takes the else branch. For ExamType
                                        // "3" or null, the status text is left unchanged.
                                        if(stationInfo.AllocateCnt!=null&&!(stationInfo.AllocateCnt).equals("1")){
                                            if(stationInfo.ExamType!=null&&!(stationInfo.ExamType).equals("3")){
                                                getStatusText(NewMainActivity.this).setText("等待分配考生");
                                            }
                                        } else {
                                            if(stationInfo.ExamType!=null&&!(stationInfo.ExamType).equals("3")){
                                                getStatusText(NewMainActivity.this).setText("等待评委呼叫");
                                            }
                                        }
                                        break;
                                    case "StudentFinish":  //考试结束
                                        finishFlag = true;
                                        Log.i("NewMainActivity", "StudentFinish: ");
                                        if( getExamChronometer(NewMainActivity.this) != null ) {
                                            getExamChronometer(NewMainActivity.this).stop();
                                        }
                                        // This check reads the remaining examStartMillis before it
                                        // is zeroed further down, so the zeroing must stay after
                                        // it.
                                        if(examStartMillis < 60000 ) {

                                            if( getTimer(NewMainActivity.this) != null ) {
                                                getTimer(NewMainActivity.this).cancel();
                                                setTimer(NewMainActivity.this, null);
                                            }
                                        }

                                        getClockText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(R.color.myCenterTint));
                                        getClockText(NewMainActivity.this).setText("准备进站");
                                        getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(R.color.myCenterTint));
                                        getSecondsText(NewMainActivity.this).setText("准备进站");
                                        examStartMillis=0l;
                                        getStatusImage(NewMainActivity.this).setBackgroundResource(R.drawable.admitted);
                                        getStatusText(NewMainActivity.this).setTextColor(getResources().getColor(R.color.myLight));
                                        if(!((stationInfo.ExamType) ==null)&&!(stationInfo.ExamType).equals("3")) {
                                            getStatusText(NewMainActivity.this).setText("等待评委呼叫");
                                        }
                                        break;
                                    case "Examination":
                                        examinationFlag = true;
                                        Log.i("NewMainActivity", "Examination");
                                        getStatusImage(NewMainActivity.this).setBackgroundResource(R.drawable.handsless);
                                        // The interpolator, repeats and duration are set before
                                        // start so they apply to this run. Repeat count 10 plays
                                        // 11 cycles of 500 ms, about 5.5 s.
                                        shakeAnimation.setInterpolator(new CycleInterpolator(1.0f));
                                        shakeAnimation.setRepeatCount(10);
                                        shakeAnimation.setDuration(500);
                                        getStatusImage(NewMainActivity.this).setAnimation(shakeAnimation);
                                        shakeAnimation.start();
                                        getStatusText(NewMainActivity.this).setTextColor(getResources().getColor(R.color.red));
                                        getStatusText(NewMainActivity.this).setText("请进入考站");
                                        break;
                                    case "StudentJump"://跳考
                                        isFinished = true;
                                        Log.i("NewMainActivity", "StudentJump: ");

                                        examStartMillis=defaultStartMillis;
                                        {
                                            Log.i("sij", "onCompleted5");
                                            if( getPrefs(NewMainActivity.this).getString("examVersion", "0").equals("0"))
                                            {
                                                getStateIcon(NewMainActivity.this).setImageResource(R.drawable.zhuangtai);
                                                getDurationText(NewMainActivity.this).setVisibility(View.VISIBLE);
                                                currentImageKey = "";
                                            } else {
                                                getLeftStatusImage(NewMainActivity.this).setImageResource(R.drawable.progress);
                                                getInstrText(NewMainActivity.this).setVisibility(View.VISIBLE);
                                            }
                                            chronoNeedsReset = true;
                                        }

                                        break;
                                    default:
                                        break;
                                }
                                // This runs after every Refresh command, including unknown names,
                                // so type 2 and type 3 stations are always updated.
                                Log.i("ghj", "Response6");
                                if(stationInfo.ExamType!=null&&stationInfo.ExamType.equals("2")) {
                                    Log.i("ghj", "Response4");
                                    handleExamTypeTwo(NewMainActivity.this);
                                } else if(stationInfo.ExamType!=null&&stationInfo.ExamType.equals("3")) {
                                    examTypeThree = true;
                                    handleExamTypeThree(NewMainActivity.this);
                                }
                                break;
                            case "ExecuteWebException":
                                Log.i("NewMainActivity", "服务端调用web接口出现异常");
                                break;
                            case "ExecuteWebFailed":
                                Log.i("NewMainActivity", "web接口执行返回错误");
                                break;
                        }
                        Log.i("NewMainActivity", "mhandler接收到obj=" + jsonStr);

                        Log.i("NewMainActivity","开始更新UI");
                        Log.i("NewMainActivity", "handleMessage: "+obj);

                        Log.i("NewMainActivity","更新UI完毕");


                    }
                    else {
                        Log.i("NewMainActivity", "没有数据返回不更新");
                }
                }
                }catch (Exception e)
                {
                    Log.i("NewMainActivity", "加载过程出现异常");
                    e.printStackTrace();
                }

            }

        };

        // msg.what == 1 marks a successful send. A null msg.obj throws on toString and ends in the
        // catch.
        handler = new Handler() {

            private Thread worker = null;

            @Override
            public void handleMessage(Message msg) {
                try{
                Log.i("NewMainActivity", "mhandlerSend接收到msg.what=" + msg.what);
                msg.obj.toString();
                if (msg.what == 1)
                {
                    if(worker!= null)
                    {
                        worker.interrupt();
                    }
                    Log.i("NewMainActivity", "handleMessage: "+"成功");
                }
                else
                {
                    Log.i("NewMainActivity", "handleMessage: "+"发送失败");
                }

            }catch (Exception e) {
                    Log.i("NewMainActivity", "加载过程出现异常");
                    e.printStackTrace();
                }
            }
        };

    }

    public boolean isStateZero(){
        return hasCameraFacing(0);
    }

    /**
     * Short-circuits, so isStateOne is not evaluated when isStateZero is true.
     */
    public boolean isStateZeroOrOne(){
        return isStateZero() || isStateOne();
    }

    public boolean isStateOne(){
        return hasCameraFacing(1);
    }
}
