package com.velmelix.webview;

import app.common.LogTags;


import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.PublicPara;
import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreActivity extends Activity{

	public Timer countDownTimer ;	// 剩余时间不足一分钟时的闪烁Timer
	public MarkSheet.MarkData markData ;
	public boolean flag ;
	public long blinkCount ;
	public SharedPreferences preferences;
	public String imagePath;
	public String examMode ;
	public TextToSpeech tts;
	public GlobalSetting setting;
	public Timer beforeStart ;	// 距考试开始倒计时Timer
	public long endTimeMillis ;
	public LinearLayout rootLayout ;
	public long secondWarnTime ;
	public TextView codeNameHint;
	public TextView textScore;
	public TextView txtBatch;
	public RelativeLayout headLayout;
	public TextView fullScore;
	public ExpandableListView extItem;
	public LoginInfoType loginInfo ;
	public String studentName;
	public String studentCode;
	public Bundle savedInstanceState ;
	public TextView numberText;
	public boolean isSubmitted;
	public TextView stationText;
	public Button submit ;
	public TextView roomText;
	public TextView txtStatus;
	public TextView batchText;
	public TextView minScoreText ;
	public TextView nameText;
	public long examRemainTime ;
	public long countdownMillis ;
	public long beforeStartTime ;
	public RangePosition time ; //题本是否在有效的答题时间内
	public Timer autoSaveTimer ;
	public Timer countDownTimer2 ;	// 剩余时间倒计时Timer
	public boolean isMaskShow = true;
	public String remark = "";
	public DecimalFormat df = new DecimalFormat("0.00");
	public Boolean isEdit;
	/**
	 * Both flags start TRUE. isPause and isStop start null.
	 */
	public Boolean canEdit = isEdit = Boolean.TRUE;
	public Boolean isPause;
	public Boolean isStop;
	@SuppressLint("HandlerLeak")
	public Handler handler;
	public boolean hasScoreTime ;
	public Gson gson;

	/**
	 * Runs on the Timer thread, not the UI thread.
	 */
	public class RemindTask extends TimerTask {
		public RemindTask() {
		}

		@Override
		public void run() {
         Log.i("RemindTask3","RemindTask3");
			reloadScores(ScoreActivity.this);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Timer threads outlive the activity, so pending tasks are stopped here.
		if (tts!=null){
			tts.shutdown();
		}

		if(countDownTimer2!=null){
			countDownTimer2.cancel();
			countDownTimer2 = null ;
		}

		if(null != autoSaveTimer){
			autoSaveTimer.cancel();
			autoSaveTimer = null ;
		}

		if(beforeStart!=null){
			beforeStart.cancel();
			beforeStart = null ;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default back handling never finishes the
		// activity.
		if(keyCode==event.KEYCODE_BACK)    // 按了返回键
		{
			return true ;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();

		// The refresh timer runs only while the activity is in the foreground.
		if(null != autoSaveTimer){
			autoSaveTimer.cancel();
			autoSaveTimer = null ;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		GlobalSetting settings = (GlobalSetting) getApplication();
		String studentID = settings.getStudentId();
		if(studentID!=null&&studentID.equals("1")){
			// 每5秒刷新一次成绩
			autoSaveTimer = new Timer();
			// The first refresh runs at once, then every 5000 ms, and only when the student id is
			// "1". Each resume creates a new timer, which onPause cancels.
			autoSaveTimer.schedule(new RemindTask(), 0L, 5000L);
		}
	}

	public final void sendBlinkMessage(){
		blinkCount++ ;

		// 计数为双数时更改游标闪烁颜色
		if(blinkCount % 2 == 0){
			Message msg = handler.obtainMessage() ;
			msg.what = 2 ;
			msg.sendToTarget();
		}else{
			Message msg = handler.obtainMessage() ;
			msg.what = 3 ;
			msg.sendToTarget();
		}
	}

	// 渐隐后隐藏视图
	public final void hideView(View view) {
		if (view == null) {
			return;
		}
		view.clearAnimation();
		Animation animation = new AlphaAnimation(1.0F, 0.0F);
		animation.setFillAfter(true);
		animation.setRepeatCount(0);
		animation.setDuration(2000L);
		view.startAnimation(animation);
		// The view is set GONE right after the fade starts, and fillAfter holds the final alpha of
		// 0.
		view.setVisibility(View.GONE);
		isMaskShow = false;
	}

	/**
	 * 上传成绩
	 */
	public final void submitScore(String reason) {
		MarkSheet.MarkData data = markData;
		String itemsJson = gson.toJson(data.item_list);
		GlobalSetting application = (GlobalSetting) getApplication();
		loginInfo = application.loginInfo;
		String ipConfig = preferences.getString("ipconfig", null);
		String url = preferences.getString("ipPrefix", "http://") + ipConfig + "/AppDataInterface/HandScore.aspx/UpdateScoreInfo";
		com.koushikdutta.ion.Ion.with(this)
				.load(url)
				.setMultipartParameter("examTableID", loginInfo.E_ID)
				.setMultipartParameter("token", application.getLoginInfo().token)
				.setMultipartParameter("examStationID", loginInfo.ES_ID)
				.setMultipartParameter("roomID", loginInfo.Room_ID)
				.setMultipartParameter("studentUserInfoID", application.studentUserInfoId)
				.setMultipartParameter("rater_ID", loginInfo.U_ID)
				.setMultipartParameter("SI_Score", df.format(getTotalScore(1)))
				.setMultipartParameter("SI_ID", getIntent().getStringExtra("SI_ID"))
				.setMultipartParameter("MS_ID", markData.MS_ID)
				.setMultipartParameter("Reason", reason)
				.setMultipartParameter("Qu_ID", getIntent().getStringExtra("Qu_ID"))
				.setMultipartParameter("SI_Items", itemsJson)
				.setMultipartParameter("LogType", "1")
				.setMultipartParameter("Remark", remark)
				.setMultipartFile("image", new File(imagePath))
				.asJsonObject()
				.setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						Log.i("result", "" + result);
						if (e != null) {
							// On a transport error the activity stays open so the score can be
							// submitted again.
							showMessage(ScoreActivity.this, "成绩提交失败，请检查您的网络状况，重新提交成绩");
							if (getProgressDialog(ScoreActivity.this) != null) {
								getProgressDialog(ScoreActivity.this).dismiss();
							}
							return;
						}
						try {
							if (getProgressDialog(ScoreActivity.this) != null) {
								getProgressDialog(ScoreActivity.this).dismiss();
							}
							String resultCode = new JSONObject(result.toString()).getString("result");
							// bflag is cleared for any parseable response, before the result code
							// is checked. A code other than "1" leaves the activity open without a
							// message.
							PublicPara.bflag = false;
							if (!resultCode.equals("1")) {
								return;
							}
							// 更新列表中当前考生的成绩和状态
							for (HashMap<String, Object> map : application.studentList) {
								String userId = (String) map.get("U_ID");
								if (!application.studentUserInfoId.equals(userId)) {
									continue;
								}
								// A Qu_ID without a comma gets a single score. For a comma list,
								// only the score at the matching position changes. For example,
								// Qu_ID "a,b,c", itemFenshu "1.00,2.00,3.00", this Qu_ID "b" and a
								// total of 5 give "1.00,5.00,3.00".
								if (map.get("Qu_ID") == null || !map.get("Qu_ID").toString().contains(",")) {
									map.put("itemFenshu", df.format(totalScore(ScoreActivity.this, 1)));
								} else {
									try {
										String[] quIds = map.get("Qu_ID").toString().split(",");
										if (quIds != null) {
											for (int index = 0; index < quIds.length; index++) {
												if (quIds[index].equals(getIntent().getStringExtra("Qu_ID"))) {
													String[] scores = map.get("itemFenshu").toString().split(",");
													scores[index] = df.format(totalScore(ScoreActivity.this, 1));
													map.put("itemFenshu", String.join(",", scores));
													break;
												}
											}
										}
									} catch (Exception ex) {
										Log.i(LogTags.TAG, "exception");
									}
								}
								map.put("itemZhuangtai", "已考");
								// Only the first list entry for this student is updated.
								break;
							}
							// The activity finishes only after the server reports "1" and the list
							// entry is updated.
							finish();
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
				});
	}

	public final void submitStudentScore(String reason) {
		MarkSheet.MarkData data = markData;
		String itemsJson = gson.toJson(data.item_list);
		GlobalSetting application = (GlobalSetting) getApplication();
		loginInfo = application.loginInfo;
		String ipConfig = preferences.getString("ipconfig", null);
		String url = preferences.getString("ipPrefix", "http://") + ipConfig
				+ "/AppDataInterface/ATE_HandScore.aspx/UpdateStudentScoreInfo";
		com.koushikdutta.ion.Ion.with(this)
				.load(url)
				.setMultipartParameter("token", application.getLoginInfo().token)
				.setMultipartParameter("SI_Score", df.format(getTotalScore(1)))
				.setMultipartParameter("SI_ID", getIntent().getStringExtra("uuid"))
				.setMultipartParameter("logType", "1")
				.setMultipartParameter("SI_Items", itemsJson)
				.setMultipartParameter("Remark", remark)
				.setMultipartFile("image", new File(imagePath))
				.setMultipartParameter("Reason", reason)
				.asJsonObject()
				.setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						Log.i("result", "" + result);
						if (e != null) {
							showMessage(ScoreActivity.this, "成绩提交失败，请检查您的网络状况，重新提交成绩");
							if (getProgressDialog(ScoreActivity.this) != null) {
								getProgressDialog(ScoreActivity.this).dismiss();
							}
							return;
						}
						try {
							if (getProgressDialog(ScoreActivity.this) != null) {
								getProgressDialog(ScoreActivity.this).dismiss();
							}
							String resultCode = new JSONObject(result.toString()).getString("result");
							PublicPara.bflag = false;
							if (resultCode.equals("1")) {
								onStudentScoreSubmitted(ScoreActivity.this);
							}
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
				});
	}

	// 根据保存的状态恢复倒计时
	public final void restoreCountDown() {
		Bundle state = savedInstanceState;
		if (state != null) {
			examRemainTime = state.getLong("examElapseTime");
			countdownMillis = savedInstanceState.getLong("scoreElapseTime");
			beforeStartTime = savedInstanceState.getLong("beforeStartTime");
			if (countdownMillis == 0L) {
				hasScoreTime = false;
			}
			// The saved value is an enum ordinal, so reordering the RangePosition constants would
			// restore the wrong state.
			RangePosition position = time = RangePosition.values()[savedInstanceState.getInt("studentTimeState")];
			switch (position) {
				case Before: {
					String mode = examMode;
					// In exam mode "2" no countdown timer is started and the time text is hidden.
					// In the In state this also requires E_Type "1".
					if (mode != null && mode.equals("2")) {
						txtStatus.setText("考试进行中");
						minScoreText.setVisibility(View.GONE);
						break;
					}
					txtStatus.setText("距考试开始：");
					minScoreText.setVisibility(View.VISIBLE);
					beforeStart = new Timer();
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = new Date();
					try {
						date = sf.parse(setting.getLatestTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// If the latest time cannot be parsed, the current time is subtracted instead.
					beforeStartTime -= date.getTime();
					beforeStart.schedule(new TimerTask() {
						@Override
						public void run() {
							onBeforeStartTick(ScoreActivity.this);
						}
					}, 0L, 1000L);
					break;
				}
				case In: {
					String mode = examMode;
					if (mode != null && mode.equals("2") && setting.getLoginInfo().E_Type != null
							&& setting.getLoginInfo().E_Type.equals("1")) {
						txtStatus.setText("考试进行中");
						minScoreText.setVisibility(View.GONE);
						break;
					}
					minScoreText.setVisibility(View.VISIBLE);
					if (examRemainTime > 0L) {
						txtStatus.setText("考试剩余时间：");
						minScoreText.setText(formatElapsedTime(examRemainTime));
					} else {
						txtStatus.setText("评分剩余时间：");
						minScoreText.setText(formatElapsedTime(countdownMillis));
					}
					long remain = examRemainTime;
					// && binds tighter than ||, so a scoring countdown under 60000 ms turns the
					// text red even while exam time remains.
					if (remain > 0L && remain < 60000L || countdownMillis < 60000L) {
						minScoreText.setTextColor(0xffff0000);
					}
					countDownTimer2 = new Timer();
					countDownTimer2.schedule(new TimerTask() {
						@Override
						public void run() {
							onExamTick(ScoreActivity.this);
						}
					}, 0L, 1000L);
					break;
				}
				case Out: {
					String mode = examMode;
					if (mode != null && mode.equals("2")) {
						txtStatus.setText("考试进行中");
						minScoreText.setVisibility(View.GONE);
						break;
					}
					txtStatus.setText("考试时间已过");
					minScoreText.setVisibility(View.GONE);
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * 按题本时间（分钟）开始考试倒计时
	 */
	public final void startExamCountDown(String minutes) {
		if (savedInstanceState != null) {
			// Minutes may be fractional: "1.5" gives 90000 ms. A non-numeric string throws
			// NumberFormatException.
			examRemainTime = (long) (Float.valueOf(minutes) * 60.0F * 1000.0F);
			minScoreText.setVisibility(View.VISIBLE);
			if (examRemainTime > 0L) {
				txtStatus.setText("考试剩余时间：");
				minScoreText.setText(formatElapsedTime(examRemainTime));
			}
			long remain = examRemainTime;
			if (remain > 0L && remain < 60000L) {
				minScoreText.setTextColor(0xffff0000);
			}
			countDownTimer2 = new Timer();
			countDownTimer2.schedule(new TimerTask() {
				@Override
				public void run() {
					onSegmentTick(ScoreActivity.this);
				}
			}, 0L, 1000L);
		} else {
			SharedPreferences sharedPreferences = getSharedPreferences("user_info", 0);
			if (setting.getLoginInfo().E_ID == null) {
				// The preference defaults to "0,10" with spaces removed. A first value of "0"
				// means no exam countdown, so ticking goes straight to the scoring countdown. This
				// is applied only when E_ID is null; otherwise examRemainTime keeps its current
				// value.
				String segmentSetTime = sharedPreferences.getString("SegmentSetTime", "0,10").replace(" ", "");
				if (Arrays.asList(segmentSetTime.split(",")).get(0).toString().equals("0")) {
					examRemainTime = 0L;
				} else {
					examRemainTime = (long) (Float.valueOf(minutes) * 60.0F * 1000.0F);
				}
			}
			minScoreText.setVisibility(View.VISIBLE);
			if (examRemainTime > 0L) {
				txtStatus.setText("考试剩余时间：");
				minScoreText.setText(formatElapsedTime(examRemainTime));
			}
			long remain = examRemainTime;
			if (remain > 0L && remain < 60000L) {
				minScoreText.setTextColor(0xffff0000);
			}
			countDownTimer2 = new Timer();
			countDownTimer2.schedule(new TimerTask() {
				@Override
				public void run() {
					onSegmentTick(ScoreActivity.this);
				}
			}, 0L, 1000L);
		}
	}

	/**
	 * This runs on a Timer thread once per second, so view changes go through handler messages or
	 * runOnUiThread. Exam time counts down first, and only when it is not positive does the
	 * scoring countdown (countdownMillis) run.
	 */
	public final void tickExamTime(){
		long remain = examRemainTime;
		Integer red = 0xffff0000;
		// 考试剩余时间
		if(remain > 0L){
			long next = remain - 1000L;
			examRemainTime = next;

			if(next > 0L){
				// 考试时间剩余1分钟
				if(next < 60000L){
					// 只执行一次
					if(!flag){
						flag=true;
						countDownTimer = new Timer();
						countDownTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								onExamBlink(ScoreActivity.this);
							}
						},0L,200L);

						Message msg = handler.obtainMessage();
						msg.what = 4 ;
						msg.obj = red ;
						msg.sendToTarget();

					}
				}else{
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.sendToTarget();
				}
				// This is an exact equality check, and the countdown only moves in 1000 ms steps.
				// The warning fires only if endTimeMillis lies on that grid: from 600000, a value
				// of 300000 is hit on tick 300, but 300500 never is.
				if(examRemainTime==endTimeMillis){
					SharedPreferences sharedPreferences = getSharedPreferences("user_info",0);
					String examTimeLatest;
					// A stored non-empty text overrides the resource default, and an empty stored
					// value falls back to it.
					if (sharedPreferences.contains("speakSting3")){
						examTimeLatest = sharedPreferences.getString("speakSting3",null);
						if (TextUtils.isEmpty(examTimeLatest)){
							examTimeLatest = getResources().getString(R.string.speak_sting3);
						}
					}else{
						examTimeLatest = getResources().getString(R.string.speak_sting3);
					}

					// isPause is unboxed here and isStop below, so both must be assigned before
					// the countdown reaches a warning point.
					if(isPause){
						Message msgMsg = handler.obtainMessage();
						Log.i(LogTags.TAG,"timedown: 1");
						msgMsg.what = 6 ;
						msgMsg.obj = examTimeLatest;
						msgMsg.sendToTarget();
					}
				}
				//二次告警
				if(examRemainTime==secondWarnTime){
					SharedPreferences sharedPreferences = getSharedPreferences("user_info",0);
					String examTimeLatest;
					if (sharedPreferences.contains("speakSting4")){
						examTimeLatest = sharedPreferences.getString("speakSting4",null);
						if (TextUtils.isEmpty(examTimeLatest)){
							examTimeLatest = getResources().getString(R.string.speak_sting4);
						}
					}else{
						examTimeLatest = getResources().getString(R.string.speak_sting4);
					}

					if(isStop){
						Message msgMsg = handler.obtainMessage();
						Log.i(LogTags.TAG,"timedown: 1");
						msgMsg.what= 6 ;
						msgMsg.obj = examTimeLatest;
						msgMsg.sendToTarget();
					}
				}
			}else{
				flag=false;
				Message msg = handler.obtainMessage() ;
				msg.what = 2 ;
				msg.obj = "评分剩余时间：";
				msg.sendToTarget();

				if(countdownMillis<60000L){
					Message msg1 = handler.obtainMessage();
					msg1.what = 4 ;
					msg1.obj = red;
					msg1.sendToTarget();
				}else{
					Message msg1 = handler.obtainMessage();
					msg1.what = 4 ;
					msg1.obj =getResources().getColor(R.color.black);
					msg1.sendToTarget();
				}

				if(countDownTimer != null){
					countDownTimer.cancel();
					countDownTimer = null ;
				}

				SharedPreferences sharedPreferences = getSharedPreferences("user_info",0);
				String studentHint;
				if (sharedPreferences.contains("studentHint")){
					studentHint = sharedPreferences.getString("studentHint",null);
					if (TextUtils.isEmpty(studentHint)){
						studentHint = getResources().getString(R.string.student_hint);
					}
				}else{
					studentHint = getResources().getString(R.string.student_hint);
				}
				if(isEdit){
					Message msgMsg = handler.obtainMessage();
					Log.i(LogTags.TAG,"timedown: 1");
					msgMsg.what = 6 ;
					msgMsg.obj = studentHint;
					msgMsg.sendToTarget();
				}
			}
		}else{
			// Once exam time is used up, every tick posts the submit button styling again.
			if(submit!=null){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						submit.setTextColor(getResources().getColor(R.color.white));
						submit.setBackgroundResource(2131034151);
					}
				});

			}

			// When the scoring countdown reaches zero or below, this task cancels its own timer
			// and marks the state Out. The current run still completes.
			long next = countdownMillis - 1000L;
			countdownMillis = next;
			if(next > 0L){
				if(next<60000L){
					// 只执行一次
					if(!flag){
						flag=true;
						countDownTimer = new Timer();
						countDownTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								onScoreBlink(ScoreActivity.this);
							}
						},0L,200L);
						Message msg = handler.obtainMessage();
						msg.what = 4 ;
						msg.obj = red;
						msg.sendToTarget();
					}

				}else{
					Message msg = handler.obtainMessage() ;
					msg.what = 2 ;
					msg.sendToTarget();
				}
			}else{
				// 结束刷新时间
				if(countDownTimer2 != null){
					countDownTimer2.cancel();
					countDownTimer2 = null ;
				}

				time = RangePosition.Out ;

				Message msg = handler.obtainMessage() ;
				msg.what = 5 ;
				msg.sendToTarget();

				if(countDownTimer != null){
					countDownTimer.cancel();
					countDownTimer = null ;
				}

				SharedPreferences sharedPreferences = getSharedPreferences("user_info",0);
				String teacherHint;
				if (sharedPreferences.contains("teacherHint")){
					teacherHint = sharedPreferences.getString("teacherHint",null);
					if (TextUtils.isEmpty(teacherHint)){
						teacherHint = getResources().getString(R.string.teacher_hint);
					}
				}else{
					teacherHint = getResources().getString(R.string.teacher_hint);
				}
				// The teacher hint is spoken only when scoring time exists and editing is allowed.
				// hasScoreTime is cleared when a restored scoring time is 0.
				if(hasScoreTime&&canEdit){
					Message msgMsg = handler.obtainMessage();
					msgMsg.what = 6 ;
					Log.i(LogTags.TAG,"timedown: 2");
					msgMsg.obj = teacherHint;
					msgMsg.sendToTarget();
				}
			}
		}
	}

	//题本开始倒计时
	public final void tickBeforeStart(){
		long remain = beforeStartTime;
		if(remain > 0L){
			// The count goes 3500, 2500, 1500, 500, -500, and the tick after that reaches the else
			// branch. That branch ends this timer and starts the exam tick timer.
			beforeStartTime = remain - 1000L ;
			//更新考试时间
			Message msg = handler.obtainMessage() ;
			msg.what = 7 ;
			msg.sendToTarget();
		}else{
			if(beforeStart != null){
				beforeStart.cancel();
				beforeStart = null ;
			}
			//更新考试时间
			Message msg = handler.obtainMessage() ;
			msg.what = 8 ;
			msg.sendToTarget();

			countDownTimer2 = new Timer();
			countDownTimer2.schedule(new TimerTask() {
				@Override
				public void run() {
					onExamTick(ScoreActivity.this);
				}
			},0L,1000L);
		}
	}
}
