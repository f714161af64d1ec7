package com.velmelix.ExamStation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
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
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;


public class NewMainActivity extends Activity {

    public static ExamStationInfo stationInfo;
    public LinearLayout footerLayout;
    public LinearLayout headerLayout;
    public LinearLayout contentLayout;
    public LinearLayout waitingLayout;
    public TextView titleText;
    public SharedPreferences prefs;
    public TextView stationText;
    public TextView roomText;
    public String displayMode;
    public String examId;
    public LinearLayout nextLayout;
    public String boundAddress;
    public boolean hasPhoto;
    public long baseTime;
    public LinearLayout titleLayout;
    public String serverHost;
    public String roomName;
    public long daysPart;
    public String candidateId;
    public long hoursPart;
    public String nextStuUid;
    public RelativeLayout mainLayout;
    public String stationName;
    public TextView timeText;
    public TextView nameText;
    public Handler handler;
    public TextView numberText;
    public TextView tipText;
    public LinearLayout candidateLayout;
    public LinearLayout timerLayout;
    public ExamUserInfo userInfo = new ExamUserInfo();
    public int countdownStart = 10;
    public int timeoutSeconds = 30;
    public Boolean beginFlag;
    public Boolean examinationFlag;
    public boolean isFirstLoad;
    public boolean alertFlag;

    /**
     * Requests the current and next candidate for this room and redraws the panels, chronometers
     * and spoken call from the result. Version "1" instead shows a reset alert on the first load.
     */
    public final void fetchUserInfo() {
        // A missing examVersion counts as "1". isFirstLoad is cleared first, so the alert shows
        // only once, and later calls with version "1" go on to the request.
        if (this.prefs.getString("examVersion", "1").equals("1") && isFirstLoad) {
            isFirstLoad = false;
            showResetAlert("多站响应式不支持怀旧版。");
        } else {
            String ipPrefix = this.prefs.getString("ipPrefix", "http://");
            // RoomName is sent only up to the last "(". For example, "Room 3(A)" becomes "Room 3".
            // The room name must contain "(", since lastIndexOf returns -1 without one and
            // substring(0, -1) throws.
            com.koushikdutta.ion.Ion.with(this).load(ipPrefix + this.serverHost + "/AppDataInterface/ExamInfoShow.aspx/GetUserInfoMultiResponse").setBodyParameter("UnitCode", this.prefs.getString("companyName", "exampleunit")).setBodyParameter("RoomName", this.roomName.substring(0, this.roomName.lastIndexOf("("))).asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {

                @Override
                public void onCompleted(Exception exception, JsonObject response) {
                    Log.i("NewMainActivity", "GetUserInfoResponse: " + response);
                    // Only a response without an exception is handled. On error nothing on screen
                    // changes.
                    if (exception == null) {
                        
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ExamUserInfo>() {
                            }.getType();
                            NewMainActivity.this.userInfo = (ExamUserInfo) gson.fromJson(response, type);
                            NewMainActivity.this.nextStuUid = NewMainActivity.this.userInfo.NextStuUID;
                            // Only result "1" and result "-2" change the screen. Any other result
                            // leaves every view as it was, although userInfo and nextStuUid are
                            // already replaced.
                            if (NewMainActivity.this.userInfo.result.equals("1")) {
                                if (NewMainActivity.stationInfo.AllocateCnt != null && !NewMainActivity.stationInfo.ExamType.equals("1")) {
                                    NewMainActivity.getBottomPanel(NewMainActivity.this).measure(0, 0);
                                    DisplayMetrics dm = new DisplayMetrics();
                                    NewMainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                                    int screenHeight = dm.heightPixels;
                                    // Space left for the candidate list is the screen height minus
                                    // the bottom panel height. getHeight gives the size from the
                                    // last layout pass, not from measure(0, 0).
                                    int maxHeight = screenHeight - NewMainActivity.getBottomPanel(NewMainActivity.this).getHeight();
                                    if (NewMainActivity.stationInfo != null && NewMainActivity.stationInfo.AllocateCnt != null && !NewMainActivity.stationInfo.AllocateCnt.equals("1")) {
                                        if (!NewMainActivity.getStatusText(NewMainActivity.this).getText().equals("请进入考站") && !NewMainActivity.this.userInfo.NextUName.equals("")) {
                                            NewMainActivity.getStatusText(NewMainActivity.this).setText("等待评委呼叫");
                                        }
                                        // The list height check runs on this row height plus 20 px
                                        // per entry. For example, a 1080 px screen minus a 280 px
                                        // bottom panel gives maxHeight 800; a 60 px row gives a
                                        // unit of 80, so 10 rows fit. Three comma-separated names
                                        // in NextTrueName then use mode 0, while ten or more use
                                        // mode 1, because the comparison is strict.
                                        int unitHeight = NewMainActivity.getPrepareLayout(NewMainActivity.this).getHeight() + 20;
                                        if (maxHeight / unitHeight > NewMainActivity.this.userInfo.NextTrueName.split(",").length) {
                                            NewMainActivity.getStationHelper(NewMainActivity.this).setUserInfo(NewMainActivity.this.userInfo, 0);
                                        } else {
                                            NewMainActivity.getStationHelper(NewMainActivity.this).setUserInfo(NewMainActivity.this.userInfo, 1);
                                            // alertFlag lets only the first overflowing response
                                            // start a scroll timer. Later overflows switch the
                                            // list to mode 1 but start no new Timer.
                                            if (NewMainActivity.this.alertFlag) {
                                                // The timer fires every 20 ms after a 20 ms delay,
                                                // so one pixel per tick scrolls about 50 px per
                                                // second.
                                                new Timer().schedule(new ScrollTask(), 20, 20);
                                                NewMainActivity.this.alertFlag = false;
                                            }
                                        }
                                    }
                                }
                                NewMainActivity.getRightLayout(NewMainActivity.this).setVisibility(View.GONE);
                                NewMainActivity.getCenterLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                                NewMainActivity.getLeftLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                                NewMainActivity.getPrepareLayout(NewMainActivity.this).setVisibility(View.GONE);
                                NewMainActivity.getInfoLayout(NewMainActivity.this).setVisibility(View.GONE);
                                NewMainActivity.getExamineeText(NewMainActivity.this).setText("");
                                // Both branches start the exam chronometer. Only an empty UName
                                // also shows "站内无考生".
                                if (!NewMainActivity.this.userInfo.UName.equals("")) {
                                    if (NewMainActivity.getExamChronometer(NewMainActivity.this) != null) {
                                        NewMainActivity.getExamChronometer(NewMainActivity.this).start();
                                    }
                                } else {
                                    if (NewMainActivity.getExamChronometer(NewMainActivity.this) != null) {
                                        NewMainActivity.getExamChronometer(NewMainActivity.this).start();
                                    }
                                    NewMainActivity.getCountText(NewMainActivity.this).setText("站内无考生");
                                }
                                // An empty NextStuUID together with an empty NextTrueName means no
                                // next candidate. The status turns gray and the preparation
                                // chronometer counts again from zero.
                                if (NewMainActivity.this.userInfo.NextStuUID.equals("") && NewMainActivity.this.userInfo.NextTrueName.equals("")) {
                                    NewMainActivity.getStatusImage(NewMainActivity.this).setBackgroundResource(R.drawable.round_status_gray);
                                    NewMainActivity.getStatusText(NewMainActivity.this).setTextColor(NewMainActivity.this.getResources().getColor(R.color.status_gray));
                                    if (NewMainActivity.stationInfo.AllocateCnt != null && !NewMainActivity.stationInfo.ExamType.equals("1")) {
                                        if (!NewMainActivity.this.userInfo.NextUName.equals("")) {
                                            NewMainActivity.getStatusText(NewMainActivity.this).setText("等待评委呼叫");
                                        } else if (!NewMainActivity.stationInfo.AllocateCnt.equals("1")) {
                                            if (NewMainActivity.this.userInfo.TrueName == null || NewMainActivity.this.userInfo.TrueName.equals("")) {
                                                NewMainActivity.getStatusText(NewMainActivity.this).setText("等待评委呼叫");
                                            } else {
                                                NewMainActivity.getStatusText(NewMainActivity.this).setText("等待分配考生");
                                            }
                                        } else {
                                            NewMainActivity.getStatusText(NewMainActivity.this).setText("");
                                        }
                                    } else {
                                        NewMainActivity.getStatusText(NewMainActivity.this).setText("");
                                    }
                                    NewMainActivity.getDateText(NewMainActivity.this).setText("等待分配考生");
                                    NewMainActivity.getStationCodeText(NewMainActivity.this).setText("");
                                    // Setting the base to the current elapsedRealtime makes the
                                    // chronometer read 00:00 from now.
                                    NewMainActivity.getPrepChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
                                    NewMainActivity.getPrepChronometer(NewMainActivity.this).start();
                                } else {
                                    // The status resets to gray "等待评委呼叫" only when NextStuUID
                                    // differs from the recorded step. setCurrentStep then stores
                                    // it, so repeated responses for the same candidate do not undo
                                    // a later status change.
                                    if (!NewMainActivity.getCurrentStep(NewMainActivity.this).equals(NewMainActivity.this.userInfo.NextStuUID)) {
                                        NewMainActivity.getStatusText(NewMainActivity.this).setTextColor(NewMainActivity.this.getResources().getColor(R.color.status_gray));
                                        NewMainActivity.getStatusText(NewMainActivity.this).setText("等待评委呼叫");
                                        NewMainActivity.getStatusImage(NewMainActivity.this).setBackgroundResource(R.drawable.round_status_gray);
                                    }
                                    NewMainActivity.setCurrentStep(NewMainActivity.this, NewMainActivity.this.userInfo.NextStuUID);
                                    // displayMode "0" identifies the candidate by name and "1" by
                                    // exam number. Any other value leaves the date and
                                    // station-code texts unchanged.
                                    if (NewMainActivity.this.displayMode != null && NewMainActivity.this.displayMode.equals("0")) {
                                        // Names arrive URL-encoded. URLDecoder turns %XX sequences
                                        // into UTF-8 characters and "+" into a space.
                                        NewMainActivity.getRemainingText(NewMainActivity.this).setText(URLDecoder.decode(NewMainActivity.this.userInfo.NextTrueName, "UTF-8"));
                                        NewMainActivity.getDateText(NewMainActivity.this).setText(URLDecoder.decode(NewMainActivity.this.userInfo.NextTrueName, "UTF-8"));
                                        NewMainActivity.this.candidateId = URLDecoder.decode(NewMainActivity.this.userInfo.NextTrueName, "UTF-8");
                                        // The exam number gets parentheses only when examId is
                                        // "0". The placeholder "等待分配考生" is shown bare.
                                        if (NewMainActivity.this.userInfo.NextStuExamNumber != null && NewMainActivity.this.userInfo.NextStuExamNumber.equals("等待分配考生") && NewMainActivity.this.examId != null && NewMainActivity.this.examId.equals("0")) {
                                            NewMainActivity.getStationCodeText(NewMainActivity.this).setText(URLDecoder.decode(NewMainActivity.this.userInfo.NextStuExamNumber, "UTF-8"));
                                        } else if (NewMainActivity.this.examId != null && NewMainActivity.this.examId.equals("0")) {
                                            NewMainActivity.getStationCodeText(NewMainActivity.this).setText("(" + URLDecoder.decode(NewMainActivity.this.userInfo.NextStuExamNumber, "UTF-8") + ")");
                                        } else {
                                            NewMainActivity.getStationCodeText(NewMainActivity.this).setText("");
                                        }
                                    } else if (NewMainActivity.this.displayMode != null && NewMainActivity.this.displayMode.equals("1")) {
                                        NewMainActivity.getDateText(NewMainActivity.this).setText("");
                                        NewMainActivity.getStationCodeText(NewMainActivity.this).setText(URLDecoder.decode(NewMainActivity.this.userInfo.NextStuExamNumber, "UTF-8"));
                                        NewMainActivity.this.candidateId = URLDecoder.decode(NewMainActivity.this.userInfo.NextStuExamNumber, "UTF-8");
                                    }
                                    // examinationFlag is a Boolean, so it must be non-null by the
                                    // time a response with a next candidate arrives, or the
                                    // unboxing throws into the catch block. Clearing it makes the
                                    // announcement play once until it is set again.
                                    if (NewMainActivity.this.examinationFlag.booleanValue()) {
                                        if (NewMainActivity.this.displayMode != null && NewMainActivity.this.displayMode.equals("0")) {
                                            NewMainActivity.this.candidateId = URLDecoder.decode(NewMainActivity.this.userInfo.NextTrueName, "UTF-8");
                                            String countdownText = NewMainActivity.this.candidateId + "考生请进入考站。";

                                            // When AllocateCnt is anything but "1", several
                                            // candidates are called at once, so the spoken text
                                            // leaves out the name.
                                            if (NewMainActivity.stationInfo.AllocateCnt != null && !NewMainActivity.stationInfo.AllocateCnt.equals("1")) {
                                                countdownText = "请进入考站。";
                                            }
                                            if (NewMainActivity.getSpeech(NewMainActivity.this) != null) {
                                                // The text is joined to itself so the announcement
                                                // is spoken twice.
                                                NewMainActivity.getSpeech(NewMainActivity.this).speak(countdownText + countdownText, 0, null);
                                            }
                                        } else if (NewMainActivity.this.displayMode != null && NewMainActivity.this.displayMode.equals("1")) {
                                            NewMainActivity.this.candidateId = URLDecoder.decode(NewMainActivity.this.userInfo.NextStuExamNumber, "UTF-8");
                                            String countdownText2 = "学号或工号为"+NewMainActivity.this.candidateId+"的考生请进入考站。";
                                            if (NewMainActivity.stationInfo.AllocateCnt != null && !NewMainActivity.stationInfo.AllocateCnt.equals("1")) {
                                                countdownText2 = "请进入考站。";
                                            }
                                            if (NewMainActivity.getSpeech(NewMainActivity.this) != null) {
                                                NewMainActivity.getSpeech(NewMainActivity.this).speak(countdownText2 + countdownText2, 0, null);
                                            }
                                        }
                                        NewMainActivity.this.examinationFlag = false;
                                    }
                                }
                            } else if (!NewMainActivity.this.userInfo.result.equals("-1") && NewMainActivity.this.userInfo.result.equals("-2")) {
                                // Stations with an AllocateCnt other than "1" always redraw the
                                // list in mode 0 here.
                                if (NewMainActivity.stationInfo != null && NewMainActivity.stationInfo.AllocateCnt != null && !NewMainActivity.stationInfo.AllocateCnt.equals("1")) {
                                    NewMainActivity.getStationHelper(NewMainActivity.this).setUserInfo(NewMainActivity.this.userInfo, 0);
                                }
                                if (NewMainActivity.getExamChronometer(NewMainActivity.this) != null) {
                                    NewMainActivity.getExamChronometer(NewMainActivity.this).stop();
                                }
                                NewMainActivity.getRightLayout(NewMainActivity.this).setVisibility(View.GONE);
                                NewMainActivity.getCenterLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                                NewMainActivity.getLeftLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                                NewMainActivity.getPrepareLayout(NewMainActivity.this).setVisibility(View.GONE);
                                NewMainActivity.getInfoLayout(NewMainActivity.this).setVisibility(View.GONE);
                                NewMainActivity.getCountText(NewMainActivity.this).setText("站内无考生");
                                NewMainActivity.getStatusImage(NewMainActivity.this).setBackgroundResource(R.drawable.round_status_gray);
                                NewMainActivity.getDateText(NewMainActivity.this).setText("等待分配考生");
                                NewMainActivity.getStationCodeText(NewMainActivity.this).setText("");
                                if (NewMainActivity.stationInfo.AllocateCnt != null && !NewMainActivity.stationInfo.ExamType.equals("1")) {
                                    if (!NewMainActivity.stationInfo.AllocateCnt.equals("1")) {
                                        NewMainActivity.getStatusText(NewMainActivity.this).setText("等待分配考生");
                                    } else {
                                        NewMainActivity.getStatusText(NewMainActivity.this).setText("");
                                    }
                                } else {
                                    NewMainActivity.getStatusText(NewMainActivity.this).setText("");
                                }
                                NewMainActivity.getExamineeText(NewMainActivity.this).setText("");
                                NewMainActivity.getPrepChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
                                NewMainActivity.getPrepChronometer(NewMainActivity.this).start();
                            }
                        } catch (Exception e) {
                            // Any failure while parsing or updating views sets canEnter to true,
                            // stops the exam timer and restarts the preparation timer from zero.
                            // Texts already changed in this pass stay as they are.
                            NewMainActivity.setCanEnter(NewMainActivity.this, Boolean.TRUE);
                            if (NewMainActivity.getExamChronometer(NewMainActivity.this) != null) {
                                NewMainActivity.getExamChronometer(NewMainActivity.this).stop();
                            }
                            if (NewMainActivity.getPrepChronometer(NewMainActivity.this) != null) {
                                NewMainActivity.getPrepChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
                                NewMainActivity.getPrepChronometer(NewMainActivity.this).start();
                            }
                            System.out.println(e);
                        }
                    }
                }
            });
        }
    }

    // Scrolls the candidate list by one pixel on each tick.
    public class ScrollTask extends TimerTask{
            /**
             * Runs on the Timer's own thread once per tick, moving the candidate list 1 pixel in x
             * and 0 in y.
             */
            @Override
            public void run() {
                getCandidateList(NewMainActivity.this).smoothScrollBy(1,0);
            }
        }
}
