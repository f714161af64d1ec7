package com.velmelix.webview.OsceNow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.LogTags;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.R;
import com.velmelix.webview.RangePosition;
import com.velmelix.webview.SegmentSeekBarView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer tasks run on background threads. Every visible change they cause is posted to uiHandler as
 * a message, and the what codes are defined below.
 */
public class OsceNowScoresActivity extends Activity {
	protected static final int TIME_SET = 1;
	protected static final int GOAN_AN_MIN = 2;
	protected static final int COLOR_SET = 4;//设置字体颜色
	protected static final int MARKED_OVER = 5;
	protected static final int HITN = 6;//语音提示
	protected static final int TIME_COME = 7;//倒计时
	protected static final int TIME_GO = 8;
	private static final int TEACHER_HITN = 9;
	public Boolean speakSwitchOne;
	public Boolean autoSubmit;
	public Boolean isScoreLocked;
	public Boolean isFinished;
	
	public Button submitButton; //提交按钮
	public boolean hasFullScore;
	//页面元素相关
	public LinearLayout contentLayout2;
	public LinearLayout bottomLayout;

	public LinearLayout bottomLayout2;
	public TextView countdownView;
	public TextView titleView2;
	public TextView statusLabel;
	public TextView labelText;
	public TextView settingsButton;

	public AbsoluteLayout absoluteLayout;//绝对布局

	//用于时间滚动显示字体闪烁
	public long blinkCounter = 0L;
	public Timer alertTimer;//滚动提示
	public boolean alertRunning;
	public Timer examTimer;
	public Timer beforeTimer;//距开始考试时间
	
	public RelativeLayout rootLayout; //整个布局

	public String examId;
	public Bundle savedState;

	public TextToSpeech tts;//语音

	// 学生端状态
	public RangePosition examSession;
	public long startTime; //考试倒计时
	public long elapsedTime;//评分倒计时
	public long beforeStartMillis;//开始计时
	public Boolean isRated;
	//存储提示线位的时间
	public long firstAlertTime; //提示线第一条
	public long endTime; //提示线第二条

	public String studentId;
	public GlobalSetting globalSetting;

	public MarkSheet markSheet;
	/**
	 * UI updates from the Timer threads arrive here as messages. The numeric what values above are
	 * the contract between the tick methods and this handler.
	 */
	@SuppressLint("HandlerLeak")
	public Handler uiHandler;
	public class ExpandableMarkAdapter extends BaseExpandableListAdapter {
		public Context context;
		public MarkSheet.MarkData markData;
		public int groupIndex;
		public List<TextView> groupViews = new ArrayList<TextView>();

		public ExpandableMarkAdapter(Context context, MarkSheet.MarkData markData, int groupIndex) {
			this.context = context;
			this.markData = markData;
			this.groupIndex = groupIndex;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			if (markSheet == null && markData == null)
				return null;
			// A group without a children list returns the group item itself for every
			// childPosition.
			if (markData.item_list.get(groupPosition).children_item_list == null) {
				return markData.item_list.get(groupPosition);
			}
			return markData.item_list.get(groupPosition).children_item_list.get(childPosition);
		}
		
	}
	public class GroupItemHolder {
		public TextView nameView;
		public  TextView firstScoreView;
		public TextView countView;
		public LinearLayout detailLayout;
		public LinearLayout detailLayout2;
		public View dividerView;

	}
	public class ChildViewHolder {
		public TextView titleView;
		public TextView scoreView;
		public LinearLayout iconLayout;
		public SegmentSeekBarView scoreSeekBar;
		public LinearLayout detailLayout;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	//资源释放
	@Override
	public void onDestroy(){
		super.onDestroy();
		if (tts != null) {
			tts.shutdown();//关闭，释放资源
		}
		// Timers are cancelled and nulled so that no tick can post to a destroyed activity through
		// uiHandler.
		if (examTimer != null) {
			examTimer.cancel();
			examTimer = null;
		}
		if (beforeTimer != null) {
			beforeTimer.cancel();
			beforeTimer = null;
		}
	}
	//屏蔽返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so the screen cannot be left while a countdown is running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	// 切换闪烁状态
	public final void toggleBlink() {

		// Even counts send code 2, odd counts send code 3. Code 2 is the same value as
		// GOAN_AN_MIN.
		blinkCounter += 1;
		if (blinkCounter % 2 == 0) {
			Message m = uiHandler.obtainMessage();
			m.what=2;
			m.sendToTarget();
		} else {
			Message m = uiHandler.obtainMessage();
			m.what=3;
			m.sendToTarget();
		}
	}

	//页面显示的延时消失
	public final void fadeOut(View view) {
		if (view == null) {
			return;
		}
		view.clearAnimation();
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f); // 从完全不透明到完全透明
		// FillAfter keeps the view fully transparent once the 2 s fade ends, rather than snapping
		// back to opaque.
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setRepeatCount(0);
		alphaAnimation.setDuration(2000);
		view.startAnimation(alphaAnimation);
		view.setVisibility(android.view.View.GONE);
	}

	// 页面反馈时状态恢复
	public final void restoreTimerState() {
		// 恢复考试状态，并且切换正确页面
		if (savedState != null) {
			startTime = savedState.getLong("examElapseTime");//考试时间
			elapsedTime = savedState.getLong("scoreElapseTime");//评分时间
			beforeStartMillis = savedState.getLong("beforeStartTime");
			int index = savedState.getInt("studentTimeState");
			// The stored int must be a valid ordinal of RangePosition, or the array index throws.
			// A missing key reads as 0, which gives the first constant.
			examSession = RangePosition.values()[index];//时间的位置
			// 根据考试状态进行切换
			switch (examSession) {
				case Before:
					// For examId "2" no countdown is shown and no timer is started, whatever the
					// session state.
					if (examId != null && examId.equals("2")) {
						labelText.setText("考试进行中");
						statusLabel.setVisibility(View.GONE);
					} else {
						labelText.setText("距考试开始：");//当前时间距考试开始的时间
						statusLabel.setVisibility(View.VISIBLE);
						beforeTimer = new Timer();
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = new Date(System.currentTimeMillis());
						try {
							date = formatter.parse(globalSetting.getLatestTime());
						} catch (ParseException e) {
							e.printStackTrace();
						};
						// Turns the stored absolute start time into milliseconds still to wait,
						// measured against getLatestTime(). For example, a start at 10:05:00
						// against 10:00:00 gives 300000. If parsing fails, the device's current
						// time is used instead.
						beforeStartMillis = beforeStartMillis - date.getTime();
						beforeTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								OsceNowScoresActivity.onBeforeStartTick(OsceNowScoresActivity.this);
							}
						}, 0, 1000);
					}
					break;
				//考试进行中
				case In:
					if (examId != null && examId.equals("2")) {
						labelText.setText("考试进行中");
						statusLabel.setVisibility(View.GONE);
					} else {
						statusLabel.setVisibility(View.VISIBLE);
						if (startTime > 0) {
							labelText.setText("考试剩余时间：");
							statusLabel.setText(formatTime(startTime));
						}
						else {
							labelText.setText("评分剩余时间：");
							statusLabel.setText(formatTime(elapsedTime));
						}
						//红色显示
						if((startTime>0)&&(startTime < 60*1000) || (elapsedTime < 60*1000)) {
							statusLabel.setTextColor(Color.RED);
						}
						examTimer = new Timer();
						examTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								OsceNowScoresActivity.onExamTimerTick(OsceNowScoresActivity.this);
							}
						}, 0, 1000);
					}
					break;
				case Out:
					if (examId != null && examId.equals("2")) {
						labelText.setText("考试进行中");
						statusLabel.setVisibility(View.GONE);
					} else {
						labelText.setText("考试时间已过");
						statusLabel.setVisibility(View.GONE);
					}
					break;
				default:
					break;
			}
		}
	}
	//启动时间
	public final void startExamTimer(String time) {
		if (savedState != null) {
			// Minutes may be fractional here. For example, "1.5" gives 90000 ms.
			startTime = (long) (60 * Double.parseDouble(time) * 1000);//分钟转换为毫秒
			statusLabel.setVisibility(View.VISIBLE);
			if (startTime > 0) {
				labelText.setText("考试剩余时间：");
				statusLabel.setText(formatTime(startTime));
			}
			//不足一分钟时变为红色
			if ((startTime > 0) && (startTime < 60 * 1000)) {
				statusLabel.setTextColor(Color.RED);
			}
			examTimer = new Timer();
			examTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					OsceNowScoresActivity.onCountdownTick(OsceNowScoresActivity.this);
				}
			}, 0, 1000);
		} else {
			// Mode 0 is Context.MODE_PRIVATE. The same "user_info" file holds both the segment
			// setting and the spoken hint texts.
			SharedPreferences settings = getSharedPreferences("user_info", 0);
			if (globalSetting.getLoginInfo().E_ID == null) {
				String str = settings.getString("SegmentSetTime", "0,10");
				str = str.replace(" ", "");
				// Spaces are stripped before splitting, so "0, 10" still reads its first entry as
				// "0". When that entry is "0" the exam time starts at 0, and tickExamTimer then
				// counts it up instead of down.
				List myList = Arrays.asList(str.split(","));
				if (myList.get(0).toString().equals("0")) {
					startTime = 0;
				}else {
					// Unlike the saved-state path above, this parse accepts only whole minutes. A
					// value such as "1.5" throws NumberFormatException.
					startTime = Long.parseLong(time) * 60 * 1000;
				}
				statusLabel.setVisibility(View.VISIBLE);
				if (startTime > 0) {
					labelText.setText("考试剩余时间：");
					statusLabel.setText(formatTime(startTime));
				}
				if ((startTime > 0) && (startTime < 60 * 1000)) {
					statusLabel.setTextColor(Color.RED);
				}
				examTimer = new Timer();
				examTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						OsceNowScoresActivity.onCountdownTick(OsceNowScoresActivity.this);
					}
				}, 0, 1000);
			}else {				
				statusLabel.setVisibility(View.VISIBLE);
				if (startTime > 0) {
					labelText.setText("考试剩余时间：");
					statusLabel.setText(formatTime(startTime));
				}
				if ((startTime > 0) && (startTime < 60 * 1000)) {
					statusLabel.setTextColor(Color.RED);
				}
				examTimer = new Timer();
				examTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						OsceNowScoresActivity.onCountdownTick(OsceNowScoresActivity.this);
					}
				}, 0, 1000);
			}
		}
	}
	//倒计时开始
	public final void tickCountdown() {
		if(startTime > 0) {
			startTime -= 1000;
			if(startTime > 0)
			{
				if(startTime < 60*1000)
				{	
					// The guard keeps a single blink timer per phase, even though this branch is
					// reached on every tick during the last minute.
					if(!alertRunning) {
						alertRunning = true;
						alertTimer = new Timer();
						alertTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								OsceNowScoresActivity.onExamBlinkTick(OsceNowScoresActivity.this);
							}
						}, 0, 200);
						Message m = uiHandler.obtainMessage();
						m.what = COLOR_SET;
						m.obj = Color.RED;
						m.sendToTarget();
					}
				}
				else
				{
					Message m = uiHandler.obtainMessage();
					m.what=TIME_SET;
					m.sendToTarget();
				}
				// This is an exact equality test, so a prompt fires only if firstAlertTime is
				// reached by 1000 ms steps. For example, with startTime 300000, a firstAlertTime
				// of 120000 is hit, but 120500 never is.
				if(startTime  == firstAlertTime) {
					// 如果有就调用SharedPreferences的getString方法，
					// 第一个参数依然是存储的key，第二个参数是找不到指定key时取的默认值
					SharedPreferences settings = getSharedPreferences("user_info", 0);
					String hint;
					// A stored empty string is treated like a missing key and falls back to the
					// resource text. The other hint lookups follow the same rule.
					if (settings.contains("speakSting3")) {
						hint = settings.getString("speakSting3", null);
						if (TextUtils.isEmpty(hint)) {
							hint = getResources().getString(R.string.action_speak3);
						}
					} else {
						hint = getResources().getString(R.string.action_speak3);
					}
					//到达特定时间提示
					if(autoSubmit) {
						Message msg = uiHandler.obtainMessage();
						Log.i(LogTags.TAG, "timedown: 1");
						msg.what =HITN;
						msg.obj = hint;
						msg.sendToTarget();
					}
				}
				if(startTime  == endTime) {
					SharedPreferences settings = getSharedPreferences("user_info", 0);
					String hint;
					if (settings.contains("speakSting4")) {
						hint = settings.getString("speakSting4", null);
						if (TextUtils.isEmpty(hint)) {
							hint = getResources().getString(R.string.action_speak4);
						}
					} else {
						hint = getResources().getString(R.string.action_speak4);
					}
					//到达特定时间提示
					if(isScoreLocked) {
						Message msg = uiHandler.obtainMessage();
						Log.i(LogTags.TAG, "timedown: 1");
						msg.what =HITN;
						msg.obj = hint;
						msg.sendToTarget();
					}
				}
			}
			else
			{
				// Cleared so that the scoring phase can start its own blink timer. The old one is
				// cancelled below.
				alertRunning = false;
				Message m = uiHandler.obtainMessage();
				m.what=GOAN_AN_MIN;
				m.obj="评分剩余时间：";
				m.sendToTarget();
				//设置文本颜色
				if(elapsedTime < 60*1000)
				{
					Message mc = uiHandler.obtainMessage();
					mc.what = COLOR_SET;
					mc.obj = Color.RED;
					mc.sendToTarget();
				}
				else
				{
					Message mc = uiHandler.obtainMessage();
					mc.what = COLOR_SET;
					mc.obj = getResources().getColor(R.color.limit_elect_bg);
					mc.sendToTarget();
				}
				if(alertTimer != null)
				{
					alertTimer.cancel();
					alertTimer = null;
				}
				SharedPreferences settings = getSharedPreferences("user_info", 0);
				String hint;
				if (settings.contains("studentHint")) {
					hint = settings.getString("studentHint", null);
					if (TextUtils.isEmpty(hint)) {
						hint = getResources().getString(R.string.action_speak5);
					}
				} else {
					hint = getResources().getString(R.string.action_speak5);
				}
				//提示信息
				if(speakSwitchOne) {
					Message msg = uiHandler.obtainMessage();
					Log.i(LogTags.TAG, "timedown: 1");
					msg.what =HITN;
					msg.obj = hint;
					msg.sendToTarget();
				}
			}
		}
		else
		{
			// While in the scoring phase, the submit button is restyled and isRated is set on
			// every tick, not only on the first one.
			if(submitButton != null) {
				//改变提交按钮文字颜色
				submitButton.setTextColor(getResources().getColor(R.color.color_white));
				//改变提交按钮背景
				submitButton.setBackgroundResource(R.color.button_agree);
			}
			isRated = true;
			elapsedTime -= 1000;
			if(elapsedTime > 0)
			{
				if(elapsedTime < 60*1000)
				{
					if(!alertRunning) {
						alertRunning = true;
						alertTimer = new Timer();
						alertTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								OsceNowScoresActivity.onScoreBlinkTick(OsceNowScoresActivity.this);
							}
						}, 0, 200);
						Message mc = uiHandler.obtainMessage();
						mc.what = COLOR_SET;
						mc.obj = Color.RED;
						mc.sendToTarget();
					}
				}
				else
				{
					Message m = uiHandler.obtainMessage();
					m.what=GOAN_AN_MIN;
					m.sendToTarget();
				}
			}
			else
			{
				//取消倒计时
				if(examTimer != null)
				{
					examTimer.cancel();
					examTimer = null;
				}
				// After the scoring time runs out, the session is marked Out, so a later
				// restoreTimerState shows the exam as over.
				examSession = RangePosition.Out;
				Message m = uiHandler.obtainMessage();
				m.what=MARKED_OVER;
				m.sendToTarget();
				if(alertTimer != null)
				{
					alertTimer.cancel();
					alertTimer = null;
				}
				SharedPreferences settings = getSharedPreferences("user_info", 0);
				String hint;
				if (settings.contains("teacherHint")) {
					hint = settings.getString("teacherHint", null);
					if (TextUtils.isEmpty(hint)) {
						hint = getResources().getString(R.string.action_speak6);
					}
				} else {
					hint = getResources().getString(R.string.action_speak6);
				}
				if(isFinished) {
					Message msg = uiHandler.obtainMessage();
					msg.what =HITN;
					Log.i(LogTags.TAG, "timedown: 2");
					msg.obj = hint;
					msg.sendToTarget();
				}
			}
		}
	}
	public final void tickBeforeStart() {
		// Each tick only shortens the wait while it is positive. Once it is not, this timer
		// cancels itself and hands over to the exam timer, so the start-time tick runs at most one
		// extra time.
		if (beforeStartMillis > 0) {
			beforeStartMillis -= 1000;
			Message m = uiHandler.obtainMessage();
			m.what = TIME_COME;
			m.sendToTarget();
			return;
		}
		if (beforeTimer != null) {
			beforeTimer.cancel();//停止倒计时
			beforeTimer = null;//清空对象
		}
		Message m = uiHandler.obtainMessage();
		m.what = TIME_GO;//倒计时结束
		m.sendToTarget();
		examTimer = new Timer();
		examTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				OsceNowScoresActivity.onExamTimerTick(OsceNowScoresActivity.this);
			}
		}, 0, 1000);
	}
	public final void tickExamTimer() {
		SharedPreferences settings = getSharedPreferences("user_info", 0);
		// Segment handling applies only when login info exists and E_ID is null. A null login info
		// falls through to the plain countdown below.
		if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID == null) {
			String str = settings.getString("SegmentSetTime", "0,10");
			str = str.replace(" ", "");
			List myList = Arrays.asList(str.split(","));
			// Count-up mode has no upper limit. It stops only when examTimer is cancelled
			// elsewhere.
			if (globalSetting.getLoginInfo() != null && myList.get(0).toString().equals("0")) {
				startTime = startTime + 1000;
				Message m = uiHandler.obtainMessage();
				m.what = TIME_SET;
				m.sendToTarget();
			} else {
				if (startTime > 0) {
					startTime = startTime - 1000;
					Message m = uiHandler.obtainMessage();
					m.what = TIME_SET;
					m.sendToTarget();
					if (startTime == firstAlertTime) {
						String hint;
						if (settings.contains("speakSting3")) {
							hint = settings.getString("speakSting3", null);
							if (TextUtils.isEmpty(hint)) {
								hint = getResources().getString(R.string.action_speak3);
							}
						} else {
							hint = getResources().getString(R.string.action_speak3);
						}
						//到达特定时间提示
						if (autoSubmit) {
							Message msg = uiHandler.obtainMessage();
							Log.i(LogTags.TAG, "timedown: 1");
							msg.what = HITN;
							msg.obj = hint;
							msg.sendToTarget();
						}
					}
					if (startTime == endTime) {
						String hint;
						if (settings.contains("speakSting4")) {
							hint = settings.getString("speakSting4", null);
							if (TextUtils.isEmpty(hint)) {
								hint = getResources().getString(R.string.action_speak4);
							}
						} else {
							hint = getResources().getString(R.string.action_speak4);
						}
						//到达特定时间提示
						if (isScoreLocked) {
							Message msg = uiHandler.obtainMessage();
							Log.i(LogTags.TAG, "timedown: 1");
							msg.what = HITN;
							msg.obj = hint;
							msg.sendToTarget();
						}
					}
				} else {
					// The student prompt is spoken only when the countdown lands exactly on 0. Any
					// other non-positive value just cancels the timer.
					if (startTime == 0) {
						String hint;
						if (settings.contains("studentHint")) {
							hint = settings.getString("studentHint", null);
							if (TextUtils.isEmpty(hint)) {
								hint = getResources().getString(R.string.action_speak5);
							}
						} else {
							hint = getResources().getString(R.string.action_speak5);
						}
						Message msg = uiHandler.obtainMessage();
						Log.i(LogTags.TAG, "timedown: 3");
						msg.what = HITN;
						msg.obj = hint;
						msg.sendToTarget();
					}
					if (examTimer != null)
						examTimer.cancel();
				}
			}
		} else {
			// This path decrements unconditionally, and the timers are cancelled only when
			// startTime equals 0 exactly. startTime must therefore start as a positive multiple of
			// 1000.
			startTime = startTime - 1000;
			Log.i(LogTags.TAG, "timedownNo: " + startTime + (startTime == 0));
			if (startTime > 0) {
				if (startTime < 60 * 1000) {
					if (!alertRunning) {
						alertRunning = true;
						alertTimer = new Timer();
						alertTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								OsceNowScoresActivity.onExamBlinkTick(OsceNowScoresActivity.this);
							}
						}, 0, 200);
						Message m = uiHandler.obtainMessage();
						m.what = COLOR_SET;
						m.obj = Color.RED;
						m.sendToTarget();
					}
				} else {
					Message m = uiHandler.obtainMessage();
					m.what = TIME_SET;
					m.sendToTarget();
				}
			} else if (startTime == 0) {
				String hint;
				if (settings.contains("studentHint")) {
					hint = settings.getString("studentHint", null);
					if (TextUtils.isEmpty(hint)) {
						hint = getResources().getString(R.string.action_speak5);
					}
				} else {
					hint = getResources().getString(R.string.action_speak5);
				}
				Message m = uiHandler.obtainMessage();
				// Unlike the other end-of-exam prompts, this one is sent as TEACHER_HITN and does
				// not depend on speakSwitchOne.
				m.what = TEACHER_HITN;
				m.obj = hint;
				m.sendToTarget();
				alertRunning = false;
				if (alertTimer != null) {
					alertTimer.cancel();
					alertTimer = null;
				}
				if (examTimer != null) {
					examTimer.cancel();
					examTimer = null;
				}
			}
		}
	}
	public final void slideUp(View v) {
		v.clearAnimation();
		// Moves the view 50 px up and repeats without end until clearAnimation is called on it.
		TranslateAnimation alphaAnimation = new TranslateAnimation(0, 0, 0, -50);
		alphaAnimation.setDuration(1500);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		v.startAnimation(alphaAnimation);
	}
    public final void resetLayout(int layoutIndex) {
    }
}
