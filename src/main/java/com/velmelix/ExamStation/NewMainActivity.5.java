package com.velmelix.ExamStation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.ExamStationInfo;
import com.tormeza.model.ExamUserInfo;
import com.velmelix.ExamStation.View.CircleTime;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;


/**
 * This is the exam station display. The response handler below fills the candidate, station and
 * timing fields and switches between the prep and exam chronometers.
 */
public class NewMainActivity extends Activity {

    /**
     * This must be assigned before a successful response is handled. The handler reads it mostly
     * without a null check, and a null there ends in the failure path.
     */
    public static ExamStationInfo stationInfo;
    public LinearLayout headerLayout;
    public LinearLayout footerLayout;
    public TextView titleText;
    public TextView subtitleText;
    public SharedPreferences prefs;
    public CircleTime circleTime;
    public Activity mainActivity;
    public String displayMode;
    public String examId;
    public LinearLayout contentLayout;
    public String stationName;
    public boolean screenShown;
    public long baseTime;
    public String serverHost;
    public long startOffset;
    public String roomName;
    public long daysPart;
    public String candidateId;
    public long hoursPart;
    public Boolean isReady;
    public long minutesPart;
    public String nextStuUid;
    public long lastTickMillis;
    public Boolean hasBegun;
    public long timeOffset;
    public RelativeLayout rootLayout2;
    public String identificationText;
    public Timer countdownTimer;
    public Timer countdownTimer2;
    public TextView curriculumText;
    public Timer clockTimer;
    public TextView candidateNameText;
    public TextView candidateNoText;
    public TextView stateText;
    public TextView timeText;
    public LinearLayout candidatePanel;
    public LinearLayout waitingPanel;
    public ExamUserInfo userInfo = new ExamUserInfo();
    public int countdownStart = 10;
    public int timeoutSeconds = 30;
    public Boolean canEnter;
    public Boolean isLoading;
    public boolean autoAdvance;
    public boolean clearOnEmpty;
    public String lastEndTime;
    public boolean alertFlag;
    public boolean refreshFlag;

    // 逐步横向滚动按组考生列表
    public class ScrollTask extends TimerTask {
        public ScrollTask() {}

        @Override
        public void run() {
            // This runs on the Timer thread, and each run scrolls the group candidate list 1 px to
            // the right.
            getCandidateList(NewMainActivity.this).smoothScrollBy(1, 0);
        }
    }

    /**
     * 获取考试平台考生信息
     */
    public final void loadUserInfo() {
        String Url = prefs.getString("ipPrefix", "http://") + serverHost + "/HandlerApi/ExamInfoShowApi.ashx";

        com.koushikdutta.ion.builder.Builders.Any.U builder = (com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(NewMainActivity.this).load(Url)).setBodyParameter("UnitCode", prefs.getString("companyName", "osve"));
        // roomName must contain "(", and the part before the last "(" is sent, so "A(1)(2)" sends
        // "A(1)". Without "(", substring throws and no request is made.
        builder = (com.koushikdutta.ion.builder.Builders.Any.U) builder.setBodyParameter("RoomName", roomName.substring(0, roomName.lastIndexOf("(")));
        builder = (com.koushikdutta.ion.builder.Builders.Any.U) builder.setBodyParameter("action", "GetUserInfoForPlanOut");

        builder.asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
            // 网络获取数据
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                Log.i("firstURI", "GetUserInfo------------" + result);
                // On a network failure, result is null. The screen goes back to the prep
                // chronometer, and canEnter is set so the next good load restarts the exam
                // chronometer.
                if (e != null) {
                    setCanEnter(NewMainActivity.this, Boolean.TRUE);
                    getExamChronometer(NewMainActivity.this).stop();
                    getPrepChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
                    getPrepChronometer(NewMainActivity.this).start();
                    return;
                }

                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ExamUserInfo>() {
                    }.getType();
                    // The server sends result "1" only when there is data. Below, an empty
                    // StuState also counts as no data, and a null result or StuState throws into
                    // the failure path.
                    userInfo = gson.fromJson(result, type);
                    // 本服务器的规范 0:没有数据  1:有数据
                    if (!userInfo.result.equals("1") || userInfo.StuState.equals("")) {
                        getTotalText(NewMainActivity.this).setText("");
                        getInfoLayout(NewMainActivity.this).setVisibility(View.INVISIBLE);
                        getLayoutRoot(NewMainActivity.this).setVisibility(View.INVISIBLE);
                        setCanEnter(NewMainActivity.this, Boolean.TRUE);
                        Log.i("qqq", "chronometer3 ");
                        getExamChronometer(NewMainActivity.this).stop();
                        getPrepChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
                        getPrepChronometer(NewMainActivity.this).start();
                        // With clearOnEmpty set, every text field is blanked so nothing from the
                        // previous candidate stays on screen.
                        if (clearOnEmpty) {
                            getRemainingText(NewMainActivity.this).setText("");
                            getDateText(NewMainActivity.this).setText("");
                            getStationText(NewMainActivity.this).setText("");
                            getStationCodeText(NewMainActivity.this).setText("");
                            getCandidateText(NewMainActivity.this).setText("");
                            getExamNameText(NewMainActivity.this).setText("");
                            getClockText(NewMainActivity.this).setText("");
                            getSecondsText(NewMainActivity.this).setText("");
                            getTimerText(NewMainActivity.this).setText("");
                            getNoticeText(NewMainActivity.this).setText("");
                            getHintText(NewMainActivity.this).setText("");
                            getNameText(NewMainActivity.this).setText("");
                            getScoreText(NewMainActivity.this).setText("");
                        }
                        return;
                    }

                    // 有数据：结束时间只保留时间部分
                    if (userInfo.StuEndTime != null) {
                        // Only the part after the first space is kept, so a "yyyy/MM/dd HH:mm:ss"
                        // end time becomes "HH:mm:ss". The last-candidate branch below relies on
                        // this when it puts the date in front again. A value without a space stays
                        // as it is.
                        int offset = userInfo.StuEndTime.indexOf(' ');
                        if (offset != -1) {
                            userInfo.StuEndTime = userInfo.StuEndTime.substring(offset + 1);
                        }
                    }
                    // 是否是按组考试
                    if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")) {
                        // A non-numeric AllocateCnt makes Integer.valueOf throw and ends in the
                        // failure path.
                        if (stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                            // 当前屏幕可以显示按组考试的姓名
                            int allscreenheight;      //屏幕总的高度
                            int hintlayoutheight;    //底部layout高度
                            int headlayoutheight;    //每个布局占用的高度
                            int availablescreenheight;   //剩余屏幕的高度
                            int maxnum;        //当前在屏幕中能显示的最大按组人数
                            int currentnum;       //当前考试的按组人数
                            getBottomPanel(NewMainActivity.this).measure(0, 0);
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            allscreenheight = dm.heightPixels;
                            hintlayoutheight = getBottomPanel(NewMainActivity.this).getHeight();
                            // The 20 px adds spacing per row. It also keeps the divisor at least
                            // 20 when the layout reports a height of 0.
                            headlayoutheight = getLayoutRoot(NewMainActivity.this).getHeight() + 20;
                            availablescreenheight = allscreenheight - hintlayoutheight;
                            // This is the number of rows that fit above the bottom panel, e.g.
                            // (1920 - 320) / (180 + 20) = 8.
                            maxnum = availablescreenheight / headlayoutheight;
                            // There is one row per comma-separated name. Trailing empty entries
                            // are dropped by split, and an empty string still counts as 1.
                            currentnum = userInfo.NextTrueName.split(",").length;

                            // The test is strictly greater, so a group that exactly fills the
                            // screen is shown in scroll mode (argument 1).
                            if (maxnum > currentnum) {
                                getStationHelper(NewMainActivity.this).showUserInfo(userInfo, 0);
                            } else {
                                getStationHelper(NewMainActivity.this).showUserInfo(userInfo, 1);

                                // 显示不下时开始滚动
                                if (alertFlag) {
                                    // This scrolls 1 px every 20 ms, about 50 px per second.
                                    // alertFlag is cleared next, so later loads in this state
                                    // start no further scroll timer until it is set true again.
                                    new Timer().schedule(new ScrollTask(), 20L, 20L);
                                    alertFlag = false;
                                }
                            }
                        }
                    }
                    if (!userInfo.StuEndTime.equals("")) {
                        lastEndTime = userInfo.StuEndTime;
                    } else {
                        lastEndTime = userInfo.StuEndTime;
                    }
                    getLayoutRoot2(NewMainActivity.this).setVisibility(View.VISIBLE);
                    getLayoutRoot3(NewMainActivity.this).setVisibility(View.GONE);
                    getLayoutRoot4(NewMainActivity.this).setVisibility(View.GONE);
                    getLayoutRoot(NewMainActivity.this).setVisibility(View.VISIBLE);
                    getInfoLayout(NewMainActivity.this).setVisibility(View.VISIBLE);

                    if (!lastEndTime.equals("")) {
                        getLayoutRoot(NewMainActivity.this).setVisibility(View.VISIBLE);
                    }

                    // 下一位考生是否为空  不为空显示   为空不显示
                    if (userInfo.NextStuUID.equals("")) {
                        getInfoLayout(NewMainActivity.this).setVisibility(View.GONE);
                    } else {
                        getInfoLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                    }
                    Log.i("NewMainActivity", "onCompleted:123 ");

                    // 下一位考生是否为空  不为空显示   为空不显示
                    if (userInfo.NextStuUID.equals("")) {
                        getClockText(NewMainActivity.this).setVisibility(View.GONE);
                        getSecondsText(NewMainActivity.this).setVisibility(View.GONE);
                        getExamNameText(NewMainActivity.this).setVisibility(View.GONE);
                        getElapsedText(NewMainActivity.this).setVisibility(View.GONE);
                    } else {
                        getClockText(NewMainActivity.this).setVisibility(View.VISIBLE);
                        getSecondsText(NewMainActivity.this).setVisibility(View.VISIBLE);
                        getCandidateText(NewMainActivity.this).setVisibility(View.VISIBLE);
                        getExamNameText(NewMainActivity.this).setVisibility(View.VISIBLE);
                        getElapsedText(NewMainActivity.this).setVisibility(View.VISIBLE);
                    }

                    // Server times must match this pattern exactly. Any other form throws
                    // ParseException and ends in the failure path.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");// 设置日期格式
                    // This returns only when both times are empty, leaving the chronometers and
                    // station texts as they were. If just one is empty, parsing below throws and
                    // the failure path runs.
                    if (userInfo.strStudentStartTime.equals("") && userInfo.strSystemTime.equals("")) {
                        return;
                    }

                    // With no next start time, the last candidate's end time is put back on the
                    // server's date: the first 11 characters of strSystemTime are "yyyy/MM/dd "
                    // with its trailing space. A system time of 10:00:00 and an end time of
                    // 10:25:00 give a baseTime of 1,500,000 ms.
                    if (userInfo.strNextstudentStartTime == null || userInfo.strNextstudentStartTime.equals("")) {
                        // 最后一人的结束时间即考试结束时间
                        Date datenew1 = df.parse(userInfo.strSystemTime.substring(0, 11) + userInfo.StuEndTime);
                        Date datenew2 = df.parse(userInfo.strSystemTime);
                        baseTime = datenew1.getTime() - datenew2.getTime();
                    } else {
                        Date date1 = df.parse(userInfo.strNextstudentStartTime);
                        Date date2 = df.parse(userInfo.strSystemTime);
                        // This is the milliseconds until the next candidate starts. It is negative
                        // once that start time has passed, and it goes into baseTime unchanged.
                        long lastTime = date1.getTime() - date2.getTime();
                        Log.i("lastTime", String.valueOf(lastTime));
                        Log.i("lastTime1", "" + result);

                        // 获取一共时间 （天 时  分  秒）
                        long day = lastTime / (1000 * 60 * 60 * 24);
                        // The difference is split into whole days, hours, minutes and seconds,
                        // e.g. 5,025,000 ms is 0 days, 1 hour, 23 minutes and 45 seconds. These
                        // parts are only printed.
                        long hour = (lastTime / (1000 * 60 * 60) - day * 24);
                        long min = ((lastTime / (60 * 1000)) - day * 24 * 60 - hour * 60);
                        long s = (lastTime / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
                        System.out.println(day + "天" + hour + "小时" + min + "分" + s + "秒");
                        baseTime = lastTime;
                        Log.i("sij", "onCompleted1");
                        // strStationExamTime is in minutes and may be fractional. "12.5" gives
                        // 750,000 ms, split into 0 days, 0 hours and 12 minutes, with 30 in
                        // lastTickMillis, which holds seconds.
                        startOffset = (long) (Double.parseDouble(userInfo.strStationExamTime) * 60 * 1000);

                        daysPart = startOffset / (1000 * 60 * 60 * 24);
                        hoursPart = (startOffset / (1000 * 60 * 60) - daysPart * 24);
                        minutesPart = ((startOffset / (60 * 1000)) - daysPart * 24 * 60 - hoursPart * 60);
                        lastTickMillis = startOffset / 1000 - daysPart * 24 * 60 * 60 - hoursPart * 60 * 60 - minutesPart * 60;

                        Log.i("firstURI", daysPart + "天" + hoursPart + "小时" + minutesPart + "分" + lastTickMillis + "秒");
                        Log.i("NewMainActivity", "hour" + hoursPart + "day" + daysPart + "min" + minutesPart + "s" + lastTickMillis);

                        // Hours are shown only for durations under a day. Seconds are padded to
                        // "00" only when the minute is exact, so 12.5 minutes shows "12分30秒" and
                        // 12 shows "12分00秒". A zero duration, or one of a day or more, leaves the
                        // text unchanged.
                        if (hoursPart != 0 && daysPart == 0) {
                            getExamNameText(NewMainActivity.this).setText(URLDecoder.decode(hoursPart + "小时" + minutesPart + "分" + lastTickMillis + "秒", "UTF-8"));
                        } else if (hoursPart == 0 && minutesPart != 0) {
                            if (lastTickMillis == 0) {
                                getExamNameText(NewMainActivity.this).setText(URLDecoder.decode(minutesPart + "分00秒", "UTF-8"));
                            } else {
                                getExamNameText(NewMainActivity.this).setText(URLDecoder.decode(minutesPart + "分" + lastTickMillis + "秒", "UTF-8"));
                            }
                        } else if (minutesPart == 0 && lastTickMillis != 0) {
                            getExamNameText(NewMainActivity.this).setText(URLDecoder.decode(lastTickMillis + "秒", "UTF-8"));
                        }
                    }

                    // 考试时间和评分时间格式错误时直接进入异常处理
                    Double.parseDouble(userInfo.strStationExamTime);
                    Double.parseDouble(userInfo.strStationScoreTime);
                    // Only an empty TrueName takes this branch and sets hasBegun. A null TrueName
                    // goes to the else branch.
                    if (userInfo.TrueName != null && userInfo.TrueName.equals("")) {

                        if (examId != null && examId.equals("0")) {
                            if (displayMode != null && displayMode.equals("0")) {
                                getStationCodeText(NewMainActivity.this).setText("(" + URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8") + ")");
                            } else if (displayMode != null && displayMode.equals("1")) {
                                getStationCodeText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextUName, "UTF-8"));
                            }
                        } else {
                            getStationCodeText(NewMainActivity.this).setText("");
                        }
                        // 当前站下一机位号
                        getNoticeText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuNextStationName, "UTF-8"));

                        // 当前机位下一考生姓名
                        getHintText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName, "UTF-8"));

                        nextStuUid = userInfo.NextStuUID;
                        hasBegun = true;
                        getCandidateText(NewMainActivity.this).setVisibility(View.VISIBLE);
                        if (displayMode != null && displayMode.equals("0")) {
                            if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")
                                    && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                // 进站按组考试   考生号
                                getRemainingText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName.toString().split(",")[0], "UTF-8") + "等" + userInfo.NextTrueName.toString().split(",").length + "人");
                                // Values are split on commas before decoding, so only literal
                                // commas separate entries. "A,B,C" shows as "A等3人".
                                getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber.toString().split(",")[0], "UTF-8") + "等" + userInfo.NextUName.toString().split(",").length + "人");
                            } else {
                                getRemainingText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName, "UTF-8"));
                                getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8"));
                            }

                            getDateText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName, "UTF-8"));

                            candidateId = URLDecoder.decode(userInfo.NextTrueName, "UTF-8");

                            if (examId != null && examId.equals("0")) {
                                // 姓名
                                getNameText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.UName, "UTF-8"));
                            } else {
                                // When examId is not "0", the name and the station number are
                                // masked.
                                getNameText(NewMainActivity.this).setText("******");
                                getStationText(NewMainActivity.this).setText("******");
                            }

                        } else if (displayMode != null && displayMode.equals("1")) {
                            getRemainingText(NewMainActivity.this).setText("******");
                            getDateText(NewMainActivity.this).setText("");

                            candidateId = URLDecoder.decode(userInfo.NextUName, "UTF-8");

                            // 此机位的考生姓名
                            getNameText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.UName, "UTF-8"));
                            if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")) {
                                // 判断  是否是按组考试
                                if (stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                    getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber.toString().split(",")[0], "UTF-8") + "等" + userInfo.NextUName.toString().split(",").length + "人");

                                } else {
                                    // 进站模式下  显示考生号
                                    getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8"));
                                }
                            } else {
                                // 进站模式下  显示考生号
                                getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8"));
                            }
                        }
                    } else {
                        hasBegun = false;

                        // 按组考试人数显示
                        if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")
                                && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                            String untritycount;
                            // A groupPersonCount sent by the server takes precedence over counting
                            // the comma-separated numbers.
                            if (userInfo.groupPersonCount == null) {
                                untritycount = String.valueOf(userInfo.NextStuExamNumber.toString().split(",").length);
                            } else {
                                untritycount = userInfo.groupPersonCount;
                            }
                            // 进站按组考试   考生号
                            getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber.toString().split(",")[0], "UTF-8") + "等" + untritycount + "人");
                        } else {
                            // 进站模式下  显示考生号
                            getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8"));
                        }
                        if (userInfo.NextUName.equals("")) {
                            getStationCodeText(NewMainActivity.this).setText("");
                        } else {
                            if (displayMode != null && displayMode.equals("1")) {

                                getStationCodeText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8"));
                            } else if (displayMode != null && displayMode.equals("0")) {
                                if (examId != null && examId.equals("0")) {
                                    getStationCodeText(NewMainActivity.this).setText("(" + URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8") + ")");
                                } else {
                                    getStationCodeText(NewMainActivity.this).setText("");
                                }
                            }
                        }

                        getNoticeText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuNextStationName, "UTF-8"));

                        nextStuUid = userInfo.NextStuUID;

                        if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")
                                && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                            // 进站按组考试
                            getRemainingText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName.toString().split(",")[0], "UTF-8") + "等" + userInfo.NextTrueName.toString().split(",").length + "人");
                        } else {
                            getRemainingText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName, "UTF-8"));
                        }

                        getDateText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName, "UTF-8"));
                        getDateText(NewMainActivity.this).setVisibility(View.VISIBLE);
                        if (displayMode != null && displayMode.equals("0")) {
                            // 手分模式
                            candidateId = URLDecoder.decode(userInfo.NextTrueName, "UTF-8");

                            if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")
                                    && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                // 进站按组考试
                                String counttrueNameSize;
                                if (userInfo.groupPersonCount == null) {
                                    counttrueNameSize = String.valueOf(userInfo.TrueName.toString().split(",").length);
                                } else {
                                    counttrueNameSize = userInfo.groupPersonCount;
                                }
                                getHintText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName.toString().split(",")[0], "UTF-8") + "等" + counttrueNameSize + "人");
                            } else {
                                getHintText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName, "UTF-8"));
                            }
                            if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")
                                    && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                // 进站按组考试
                                getRemainingText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName.toString().split(",")[0], "UTF-8") + "等" + userInfo.NextTrueName.toString().split(",").length + "人");
                            } else {
                                getRemainingText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName, "UTF-8"));
                            }
                            getDateText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName, "UTF-8"));
                            if (examId != null && examId.equals("0")) {
                                if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")) {
                                    // 判断  是否是按组考试
                                    if (stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                        // 进站按组考试
                                        getRemainingText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName.toString().split(",")[0], "UTF-8") + "等" + userInfo.NextTrueName.toString().split(",").length + "人");
                                        String counntUNameSize;
                                        if (userInfo.groupPersonCount == null) {
                                            counntUNameSize = String.valueOf(userInfo.UName.toString().split(",").length);
                                        } else {
                                            counntUNameSize = userInfo.groupPersonCount;
                                        }
                                        // 进站按组考试   考生号
                                        getNameText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.StuExamNumber.toString().split(",")[0], "UTF-8") + "等" + counntUNameSize + "人");
                                    } else {
                                        getNameText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.StuExamNumber, "UTF-8"));
                                        getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8"));
                                    }
                                } else {
                                    getNameText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.StuExamNumber, "UTF-8"));
                                    getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8"));
                                }
                            } else {
                                getNameText(NewMainActivity.this).setText("******");
                                getStationText(NewMainActivity.this).setText("******");
                            }

                        } else if (displayMode != null && displayMode.equals("1")) {
                            candidateId = URLDecoder.decode(userInfo.NextUName, "UTF-8");

                            // An empty next candidate clears both fields. Otherwise the name is
                            // masked and the date line hidden.
                            if (candidateId.equals("")) {
                                getRemainingText(NewMainActivity.this).setText("");
                                getDateText(NewMainActivity.this).setText("");
                            } else {
                                getRemainingText(NewMainActivity.this).setText("******");
                                getDateText(NewMainActivity.this).setVisibility(View.GONE);
                            }
                            // 该模式下当前考生隐藏
                            getHintText(NewMainActivity.this).setText("******");
                            if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")) {
                                // 判断  是否是按组考试
                                if (stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                    getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextUName.toString().split(",")[0], "UTF-8") + "等" + userInfo.NextUName.toString().split(",").length + "人");
                                    getNameText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.UName.toString().split(",")[0], "UTF-8") + "等" + userInfo.UName.toString().split(",").length + "人");
                                } else {
                                    getNameText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.UName, "UTF-8"));
                                    getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextUName, "UTF-8"));
                                }
                            } else {
                                getNameText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.UName, "UTF-8"));
                                getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextUName, "UTF-8"));
                            }
                        }
                    }

                    // 获取下一站机位号
                    if (userInfo.NextStuNextRoomName != null && !userInfo.NextStuNextRoomName.equals("")) {
                        // With a room name, the text reads "Station(Room)".
                        getElapsedText(NewMainActivity.this).setText(URLDecoder.decode(
                                userInfo.NextStuNextStationName + "(" + userInfo.NextStuNextRoomName + ")",
                                "UTF-8"));
                    } else if (!userInfo.NextStuNextStationName.equals("考试结束") && !userInfo.NextStuNextStationName.equals("")) {
                        // "考试结束" from the server means there is no next station, so it hides the
                        // info layout just as an empty name does.
                        getInfoLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                        getElapsedText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuNextStationName, "UTF-8"));
                    } else {
                        getInfoLayout(NewMainActivity.this).setVisibility(View.GONE);
                    }

                    // 显示考生时间分钟
                    if (userInfo.strStationExamTime == null || userInfo.strStationExamTime.equals("")
                            || userInfo.NextStuUID.equals("")) {
                        getTotalText(NewMainActivity.this).setText("");
                    } else {
                        // The total is exam time plus scoring time, printed with Double.toString.
                        // A ".0" ending is cut, so 10 + 5 shows "15" while 12.5 + 3 keeps "15.5".
                        String a = String.valueOf((Double.parseDouble(userInfo.strStationExamTime))
                                + Double.parseDouble(userInfo.strStationScoreTime));
                        String aNew = a.substring(a.lastIndexOf(".") + 1, a.length());

                        if (aNew.equals("0")) {
                            a = a.substring(0, a.lastIndexOf("."));
                        }
                        getTotalText(NewMainActivity.this).setText("共" + a + "分钟");

                        // This is negative when baseTime exceeds the whole exam-plus-scoring span,
                        // e.g. 900,000 - 1,000,000 for 15 minutes. The countdown without a label
                        // is set only on the first such load. isLoading then stays true until a
                        // load falls in the normal range.
                        if (((Double.parseDouble(a) * 60 * 1000) - baseTime) < 0) {
                            if (!getIsLoading(NewMainActivity.this)) {
                                circleTime.setCountDownData("", (long) (Double.parseDouble(a) * 60 * 1000 - baseTime), baseTime);
                            }
                            setIsLoading(NewMainActivity.this, Boolean.TRUE);
                        } else {
                            setIsLoading(NewMainActivity.this, Boolean.FALSE);
                            circleTime.setCountDownData(getTotalText(NewMainActivity.this).getText().toString(), (long) (Double.parseDouble(a) * 60 * 1000 - baseTime), baseTime);
                        }
                        // This is the full span in milliseconds, e.g. 15.5 minutes gives 930,000.
                        circleTime.setSystemTime((long) (Double.parseDouble(a) * 60 * 1000));
                        Log.i("NewMainActivity", "circleTime");
                    }

                    Log.i("longExpend", String.valueOf(baseTime));

                    // 数据全部获取后才设置基准时间
                    if (getCanEnter(NewMainActivity.this)) {
                        // Every failure and empty-data path sets canEnter to true. So the exam
                        // chronometer restarts from zero only on the first good load after one of
                        // those, and later good loads leave it running.
                        getExamChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
                        getExamChronometer(NewMainActivity.this).start();
                        setCanEnter(NewMainActivity.this, Boolean.FALSE);
                    }

                    // The prep chronometer stops on every load that gets this far.
                    getPrepChronometer(NewMainActivity.this).stop();
                    if (stationInfo != null && stationInfo.EsName != null) {
                        getTimerText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.EsName, "UTF-8"));
                        // 状态
                        getStatusText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.EsName + "  (" + stationInfo.RoomName + ")", "UTF-8"));
                        stationName = URLDecoder.decode(stationInfo.EsName, "UTF-8");

                        getScoreText(NewMainActivity.this).setText("房间号：" + URLDecoder.decode(stationInfo.RoomName, "UTF-8").trim());
                        if (stationInfo.IsRandomQues != null && stationInfo.IsRandomQues.equals("1") && userInfo.NextStuSubject != null) {
                            getCandidateText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.Curriculum, "UTF-8"));
                        } else {
                            getCandidateText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.Curriculum, "UTF-8"));
                        }
                    }

                } catch (Exception e1) {
                    // Any exception in the parsing or display steps ends here and switches back to
                    // the prep chronometer, just as a network error does. This covers null fields,
                    // bad numbers, unparsable dates and a null stationInfo. Text and visibility
                    // already set before the throw are kept.
                    setCanEnter(NewMainActivity.this, Boolean.TRUE);
                    Log.i("qqq", "chronometer4 ");
                    getExamChronometer(NewMainActivity.this).stop();
                    getPrepChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
                    getPrepChronometer(NewMainActivity.this).start();
                    System.out.println(e1);
                }
            }
        });

    }
}
