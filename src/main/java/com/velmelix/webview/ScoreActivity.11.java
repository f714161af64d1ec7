package com.velmelix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.common.LogTags;
import com.tormeza.model.MarkSheet;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScoreActivity extends Activity {

    public long endTimeMillis;
    public long examRemainTime;
    public Timer countdownTimer;
    public Timer countdownTimer2;
    public GlobalSetting globalSetting;

    public MarkSheet.MarkData markData;
    public MarkSheet markSheet;

    public ExpandableListView itemListView;
    public LinearLayout contentLayout;

    public TextView timeText;

    public String bundleType;

    public boolean flag;
    public long secondWarnTime;
    public Boolean isPaused;
    public Boolean isStopped;

    public LinearLayout contentLayout3;


    /**
     * Message codes used by the countdown: what=1 has no payload, 4 carries a colour int, and 6
     * and 9 carry prompt text.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler;

    /**
     * 每秒更新一次倒计时，并在提示时间点发送提示消息
     */
    public final void runCountdown() {

        SharedPreferences globalSetPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // This branch applies only when login info exists and its E_ID is null. With no login
        // info, or a set E_ID, the plain countdown in the else branch runs.
        if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID == null) {
            // 读取分段设置，首项为 "0" 时改为正计时
            List<String> segmentSet = Arrays.asList(globalSetPreferences.getString("SegmentSetTime", "0,10").replace(" ", "").split(","));
            // The first segment value "0" switches to counting up. The default "0,10" takes this
            // path, and spaces are stripped first, so " 0, 10" does too. Each call adds one second
            // and sends only what=1.
            if (globalSetting.getLoginInfo() != null && segmentSet.get(0).toString().equals("0")) {
                examRemainTime += 1000;
                Message message = handler.obtainMessage();
                message.what = 1;
                message.sendToTarget();
            } else {
                // One call is one second, and all times are in milliseconds. The equality checks
                // fire only if a threshold is the start value minus a whole number of seconds. For
                // example, starting at 300000 with secondWarnTime 60000 fires on the 241st call,
                // because checks run before the decrement.
                if (examRemainTime > 0) {
                    if (examRemainTime == endTimeMillis) {
                        // 交卷提示
                        String endTimePromptDetail = "";
                        // A stored prompt is used only when the key exists and is non-empty. An
                        // empty stored string falls back to the resource text.
                        if (globalSetPreferences.contains("speakSting3")) {
                            endTimePromptDetail = globalSetPreferences.getString("speakSting3", null);
                            if (TextUtils.isEmpty(endTimePromptDetail)) {
                                endTimePromptDetail = getResources().getString(R.string.countdown_endTime_msg);
                            }
                        } else {
                            endTimePromptDetail = getResources().getString(R.string.countdown_endTime_msg);
                        }
                        // The end-time prompt is sent only while isPaused is true. The second
                        // warning below is gated on isStopped instead.
                        if (isPaused) {
                            Message message = handler.obtainMessage();
                            Log.i(LogTags.TAG, "timedown: 1");
                            message.what = 6;
                            message.obj = endTimePromptDetail;
                            message.sendToTarget();
                        }
                    }

                    if (examRemainTime == secondWarnTime) {
                        // 第二次提示
                        String endTimePromptDetail = "";
                        if (globalSetPreferences.contains("speakSting4")) {
                            endTimePromptDetail = globalSetPreferences.getString("speakSting4", null);
                            if (TextUtils.isEmpty(endTimePromptDetail)) {
                                endTimePromptDetail = getResources().getString(R.string.countdown_endTime_msg_2);
                            }
                        } else {
                            endTimePromptDetail = getResources().getString(R.string.countdown_endTime_msg_2);
                        }
                        if (isStopped) {
                            Message message = handler.obtainMessage();
                            Log.i(LogTags.TAG, "timedown: 1");
                            message.what = 6;
                            message.obj = endTimePromptDetail;
                            message.sendToTarget();
                        }
                    }
                    examRemainTime -= 1000;
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.sendToTarget();
                } else {
                    // Here the value is not decremented, so it stays at 0 or below. The what=6
                    // prompt fires only at exactly 0, but countdownTimer2 is cancelled on every
                    // such call.
                    if (examRemainTime == 0) {
                        // 交卷提示
                        String endTimePromptDetail = "";
                        if (globalSetPreferences.contains("studentHint")) {
                            endTimePromptDetail = globalSetPreferences.getString("studentHint", null);
                            if (TextUtils.isEmpty(endTimePromptDetail)) {
                                endTimePromptDetail = getResources().getString(R.string.student_interruption_examination);
                            }
                        } else {
                            endTimePromptDetail = getResources().getString(R.string.student_interruption_examination);
                        }

                        Message message = handler.obtainMessage();
                        Log.i(LogTags.TAG, "timedown: 3");
                        message.what = 6;
                        message.obj = endTimePromptDetail;
                        message.sendToTarget();
                    }
                    if (countdownTimer2 != null) {
                        countdownTimer2.cancel();
                    }
                }
            }
        } else {
            // The same warnings are checked before the decrement. Zero is handled on the call that
            // reaches it, not one call later.
            if (examRemainTime == endTimeMillis) {
                // 交卷提示
                String endTimePromptDetail = "";
                if (globalSetPreferences.contains("speakSting3")) {
                    endTimePromptDetail = globalSetPreferences.getString("speakSting3", null);
                    if (TextUtils.isEmpty(endTimePromptDetail)) {
                        endTimePromptDetail = getResources().getString(R.string.countdown_endTime_msg);
                    }
                } else {
                    endTimePromptDetail = getResources().getString(R.string.countdown_endTime_msg);
                }
                if (isPaused) {
                    Message message = handler.obtainMessage();
                    Log.i(LogTags.TAG, "timedown: 1");
                    message.what = 6;
                    message.obj = endTimePromptDetail;
                    message.sendToTarget();
                }
            }
            if (examRemainTime == secondWarnTime) {
                // 第二次提示
                String endTimePromptDetail = "";
                if (globalSetPreferences.contains("speakSting4")) {
                    endTimePromptDetail = globalSetPreferences.getString("speakSting4", null);
                    if (TextUtils.isEmpty(endTimePromptDetail)) {
                        endTimePromptDetail = getResources().getString(R.string.countdown_endTime_msg_2);
                    }
                } else {
                    endTimePromptDetail = getResources().getString(R.string.countdown_endTime_msg_2);
                }
                if (isStopped) {
                    Message message = handler.obtainMessage();
                    Log.i(LogTags.TAG, "timedown: 1");
                    message.what = 6;
                    message.obj = endTimePromptDetail;
                    message.sendToTarget();
                }
            }
            examRemainTime -= 1000;
            Log.i(LogTags.TAG, "timedownNo: " + examRemainTime + (examRemainTime == 0));
            if (examRemainTime > 0) {
                // Below one minute, flag ensures a single 200 ms timer and a single what=4 red
                // message. No what=1 is sent from here after that. For example, 59000 after the
                // decrement starts the timer.
                if (examRemainTime < 60000) {
                    if (!flag) {
                        flag = true;
                        countdownTimer = new Timer();
                        countdownTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ScoreActivity.reloadData(ScoreActivity.this);
                            }
                        }, 0, 200);
                        Message message = handler.obtainMessage();
                        message.what = 4;
                        message.obj = Color.RED;
                        message.sendToTarget();
                    }
                } else {
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.sendToTarget();
                }
            }
            else if (examRemainTime == 0) {
                // 交卷提示
                String endTimePromptDetail = "";
                if (globalSetPreferences.contains("studentHint")) {
                    endTimePromptDetail = globalSetPreferences.getString("studentHint", null);
                    if (TextUtils.isEmpty(endTimePromptDetail)) {
                        endTimePromptDetail = getResources().getString(R.string.student_interruption_examination);
                    }
                } else {
                    endTimePromptDetail = getResources().getString(R.string.student_interruption_examination);
                }
                // Reaching zero in this branch sends what=9, where the other branch sends what=6.
                // A value that goes below zero matches no case and sends nothing.
                Message message = handler.obtainMessage();
                message.what = 9;
                message.obj = endTimePromptDetail;
                message.sendToTarget();

                // Resetting flag lets a later sub-minute countdown start the fast timer again.
                // Nulling the timers makes the null checks skip them on later calls.
                flag = false;
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                if (countdownTimer2 != null) {
                    countdownTimer2.cancel();
                    countdownTimer2 = null;
                }
            }
        }
    }

    public final void startShakeAnimation(View view) {
        // Clearing first stops any running animation, so repeated calls never stack.
        view.clearAnimation();
        // The view moves from its place to 50 px up over 1.5 s, then restarts from the original
        // spot. This repeats until clearAnimation is called.
        TranslateAnimation leftAnimation = new TranslateAnimation(0f, 0f, 0f, -50f);
        leftAnimation.setDuration(1500);
        leftAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        view.startAnimation(leftAnimation);
    }

    public class GroupViewHolder {
        public TextView titleView;
        public TextView sumView;
        public TextView noteView;
        private LinearLayout container;
        private View dividerView;
    }

    public class ChildViewHolder {
        public TextView itemText;
        public TextView scoreText;
        public SegmentSeekBarView seekBar;
        public LinearLayout childLayout;
        public LinearLayout itemLayout;
    }

    public class ScoreListAdapter extends BaseExpandableListAdapter {
        public Context context;

        public ScoreListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (markSheet != null || markData != null) {
                // A group with no children_item_list returns the group itself as its child.
                if (markData.item_list.get(groupPosition).children_item_list == null) {
                    return markData.item_list.get(groupPosition);
                } else {
                    return markData.item_list.get(groupPosition).children_item_list
                            .get(childPosition);
                }
            }
            return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public final void onSegmentSelected(int index) {
    }

}
