package com.velmelix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.score.AnimatedMessageDialog;
import app.score.WeakImageSpan;
import app.database.DatabaseManager;
import app.common.LogTags;

import com.google.gson.Gson;
import com.tormeza.model.MarkSheet;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Per-station scoring screen with three timed phases: before the exam, during the exam then
 * scoring, and out of time. Timer ticks update it through handler message codes.
 */
public class OsceNowScoresPreviousNextActivity extends Activity {
	public GlobalSetting globalSetting;
	public boolean commentPending;
	/**
	 * Scores are always written with two decimals.
	 */
	public DecimalFormat scoreFormat = new DecimalFormat("0.00");
	public Bundle bundleExtras;
	public TextView hintView;
	public RangePosition controller;
	public Timer autoSaveTimer;
	public long beforeStartRemaining;
	public String studentId;
	public Boolean isActive,answeredFlag;
	public String examSessionId;
	public String candidateId;
	public long examRemaining;
	public TextView previousLabelView;
	public Timer countdownTimer;
	public long endTime;
	public long elapsedTime;
	public Timer autoSaveTimer2;
	public long lastSyncTime;
	public boolean blinking;
	public Boolean editedFlag;
	public Boolean hasNextStation;
	public TextView addCommentText;
	@SuppressLint("HandlerLeak")
	public Handler handler;
	public List<String> remarks;  		//每条数据的备注
	public List<TextView> textViews;
	public List<Boolean> answeredFlags;
	public ExpandableListView markList;
	public AnimatedMessageDialog scoreAdapter;

	public MarkSheet markSheet;

	public ImageView addIcon;
	public TextView commentView;
	public LinearLayout contentLayout;
	public TextView examTimeText;
	public Button signButton;

	public Gson gson;
	public int currentIndex = 0;
	public TextView checklistCountView;
	public String currentId;

	public final void restoreState() {
		if (bundleExtras != null) {
			examRemaining = bundleExtras.getLong("examElapseTime");
			endTime = bundleExtras.getLong("scoreElapseTime");
			beforeStartRemaining = bundleExtras.getLong("beforeStartTime");
		
			int stateMarker=bundleExtras.getInt("studentTimeState");
		
			// The stored int is used as an ordinal of RangePosition, so the enum order must match
			// what was saved. A missing key gives 0, the first constant, and an out-of-range value
			// throws.
			controller=RangePosition.values()[stateMarker];
		
			
			switch (controller) {
				case Before:
					// Candidate "2" only shows an in-progress label. No countdown timer is started
					// for it.
					if (candidateId != null && candidateId.equals("2")) {
						previousLabelView.setText("考试进行中");
						hintView.setVisibility(View.GONE);
					} else {
						previousLabelView.setText("距考试开始：");
						hintView.setVisibility(View.VISIBLE);

						autoSaveTimer = new Timer();
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = new Date();
						try {
							date=sdf.parse(globalSetting.getLatestTime());
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// Converts an absolute end time into milliseconds left. If the latest time
						// fails to parse, the current device clock is used instead.
						beforeStartRemaining =beforeStartRemaining-date.getTime();
						autoSaveTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								OsceNowScoresPreviousNextActivity.onBeforeStartTick(OsceNowScoresPreviousNextActivity.this);
							}
						}, 0, 1000);
					}
					break;

				case In:
					if (candidateId != null && candidateId.equals("2")) {
						previousLabelView.setText("考试进行中");
						hintView.setVisibility(View.GONE);
					} else {
						hintView.setVisibility(View.VISIBLE);
						if (examRemaining>0){
							previousLabelView.setText("考试剩余时间：");
							String time = formatTime(examRemaining);
							hintView.setText(time);
						}else {
							previousLabelView.setText("评分剩余时间：");
							String time = formatTime(endTime);
							hintView.setText(time);
						}
						// 3000*20 is 60000 ms. The countdown turns red inside its last minute.
						if((examRemaining>0&&examRemaining<3000*20)||(endTime<3000*20)){
							hintView.setTextColor(Color.RED);//设置字体颜色为红色
						}
						countdownTimer = new Timer();
						countdownTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								OsceNowScoresPreviousNextActivity.onExamTick(OsceNowScoresPreviousNextActivity.this);
							}
						}, 0, 1000);
					}
					break;
				case Out:
					if (candidateId != null && candidateId.equals("2")) {
						previousLabelView.setText("考试进行中");
						hintView.setVisibility(View.GONE);
					} else {
						previousLabelView.setText("考试时间已过");
						hintView.setVisibility(View.GONE);
					}
					break;

				default:
					break;
			}
		}
	}
	public final void startCountdown(String testTime) {
		if (bundleExtras != null) {
			// testTime is in minutes, for example "1.5" becomes 90000 ms. A non-numeric string
			// throws NumberFormatException.
			examRemaining = (long) (Double.parseDouble(testTime)*60*1000);
		} else {
			SharedPreferences sp4 = getSharedPreferences("user_info", MODE_PRIVATE);
			if(globalSetting.getLoginInfo().E_ID==null){
				// The default "0,10" makes the first segment "0", which sets examRemaining to 0 so
				// no countdown text is shown.
				String segmentTime = sp4.getString("SegmentSetTime", "0,10").replace(" ", "");
				List<String> times = Arrays.asList(segmentTime.split(","));
				String ss= times.get(0);
				if (ss.toString().equals("0")) {
					examRemaining = 0;
				} else {
					examRemaining = (long) (Double.parseDouble(testTime)*60*1000);//1分钟=60秒
				}
			}
		}
			hintView.setVisibility(View.VISIBLE);
			if (examRemaining>0){
				previousLabelView.setText("考试剩余时间：");
				String time = formatTime(examRemaining);
				hintView.setText(time);
			}
			if((examRemaining>0&&examRemaining<3000*20)){
				hintView.setTextColor(Color.RED);//设置字体颜色为红色
			}
		// Scheduled ticks run on the Timer's background thread, not the main thread. The first one
		// fires immediately.
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				OsceNowScoresPreviousNextActivity.onCountdownTick(OsceNowScoresPreviousNextActivity.this);
			}
		}, 0, 1000);
		
	}
	public final void tickCountdown()
	{
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		if (examRemaining>0){
		// These hints fire only on exact equality, checked before the 1000 ms decrement.
		// elapsedTime and lastSyncTime must be on the same 1000 ms grid as examRemaining, or they
		// are stepped over silently.
		if(examRemaining==elapsedTime){
			String speakString3;
			String timeHintText1;
			if (sp.contains("speakSting3")) {
			 speakString3 = sp.getString("speakSting3", null);
			if (TextUtils.isEmpty(speakString3)) {
				timeHintText1 = getResources().getString(R.string.timeHintText1);
			} else {
				timeHintText1 = speakString3;
			}
			}else {
				timeHintText1 = getResources().getString(R.string.timeHintText1);
			}
			// hasNextStation, editedFlag, isActive and answeredFlag are Boolean objects. Each must
			// be set before the timer runs, since unboxing null throws.
			if(hasNextStation){
				Message msg = handler.obtainMessage();
				Log.i(LogTags.TAG, "timedown: 1");
				msg.what=6;
				msg.obj=timeHintText1;
				msg.sendToTarget();

			}

		}
		if(examRemaining==lastSyncTime){
			String speakString4;
			String timeHintText2;
			if (sp.contains("speakSting4")) {
			 speakString4 = sp.getString("speakSting4", null);

			if (TextUtils.isEmpty(speakString4)) {
				timeHintText2 = getResources().getString(R.string.timeHintText2);
			} else {
				timeHintText2 = speakString4;
			}
		}else {
				timeHintText2 = getResources().getString(R.string.timeHintText2);
			}
			if (editedFlag){
				Message msg = handler.obtainMessage();
				Log.i(LogTags.TAG, "timedown: 1");
				msg.what=6;
				msg.obj=timeHintText2;
				msg.sendToTarget();
			}
		}
	

			examRemaining-=1000;
			if (examRemaining> 0) {
				if (examRemaining < 60000) {
					if (!blinking) {
						blinking = true;
						// The blinking flag keeps repeated ticks under one minute from stacking
						// extra 200 ms timers.
						autoSaveTimer2 = new Timer();
						autoSaveTimer2.schedule(new TimerTask() {
							@Override
							public void run() {
								OsceNowScoresPreviousNextActivity.runWarnCountdownTick(OsceNowScoresPreviousNextActivity.this);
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
			} else {
				// Clearing blinking lets the scoring phase start its own 200 ms blink timer once
				// endTime drops under one minute.
				blinking = false;
				Message message = handler.obtainMessage();
				message.what = 2;
				message.obj = "评分剩余时间：";
				message.sendToTarget();

				if (endTime < 60000) {
					Message msg2 = handler.obtainMessage();
					msg2.what = 4;
					msg2.obj = Color.RED;
					msg2.sendToTarget();
				} else {
					Message msg2 = handler.obtainMessage();
					msg2.what = 4;
					msg2.obj = getResources().getColor(R.color.light_green);
					msg2.sendToTarget();
				}
				if (autoSaveTimer2 != null) {
					autoSaveTimer2.cancel();
					autoSaveTimer2 = null;
				}
				String timeHintText;
				if (sp.contains("studentHint")) {
					timeHintText = sp.getString("studentHint", null);
					if (TextUtils.isEmpty(timeHintText)) {
						timeHintText = getResources().getString(R.string.timeHintText3);
					}
				}else {
					timeHintText = getResources().getString(R.string.timeHintText3);
				}
				if (isActive){
					Message msg = handler.obtainMessage();
					Log.i(LogTags.TAG, "timedown: 1");
					msg.what=6;
					msg.obj=timeHintText;
					msg.sendToTarget();
				}

			}
		} else {
			// Repeated on every scoring tick. This is harmless because it sets the same colours.
			if(signButton!=null) {
				signButton.setTextColor(getResources().getColor(R.color.grey));
				signButton.setBackgroundResource(R.color.sign_background);
			}
			endTime-=1000;
			if (endTime > 0) {
				if (endTime < 60000) {
					if (!blinking) {
						blinking = true;
						autoSaveTimer2 = new Timer();
						autoSaveTimer2.schedule(new TimerTask() {
							@Override
							public void run() {
								OsceNowScoresPreviousNextActivity.runWarnScoreTick(OsceNowScoresPreviousNextActivity.this);
							}
						}, 0, 200);
						Message message = handler.obtainMessage();
						message.what = 4;
						message.obj = Color.RED;
						message.sendToTarget();
					}
				} else {
					Message message = handler.obtainMessage();
					message.what = 2;
					message.sendToTarget();
				}
			} else {
				// Once scoring time runs out, the per-second ticker stops and the state becomes
				// Out. Later restores then take the Out case.
				if (countdownTimer != null) {
					countdownTimer.cancel();
					countdownTimer = null;
				}
				controller=RangePosition.Out;
				Message message = handler.obtainMessage();
				message.what = 5;
				message.sendToTarget();
					if (autoSaveTimer2 != null) {
						autoSaveTimer2.cancel();
						autoSaveTimer2 = null;
					}
					String timeHint;
					if (sp.contains("teacherHint")) {
						timeHint = sp.getString("teacherHint", null);
						if (TextUtils.isEmpty(timeHint)) {
							timeHint = getResources().getString(R.string.timeHintText4);
						}
					}else{
						timeHint = getResources().getString(R.string.timeHintText4);
					}
				if (answeredFlag){
					Message msg = handler.obtainMessage();
					msg.what=6;
					Log.i(LogTags.TAG, "timedown: 2");
					msg.obj=timeHint;
					msg.sendToTarget();
				}

				}
			}
		}

	public final void tickBeforeStart() {
		// The last message 7 follows a decrement, so it can carry 0. The next tick hands over to
		// the exam ticker.
		if (beforeStartRemaining > 0) {
			beforeStartRemaining -= 1000;
			Message message = handler.obtainMessage();
			message.what = 7;
			message.sendToTarget();
		} else {
			if (autoSaveTimer != null) {
				autoSaveTimer.cancel();
				autoSaveTimer = null;
			}
			Message message = handler.obtainMessage();
			message.what = 8;
			message.sendToTarget();

			// The exam ticker starts only after the pre-start timer is cancelled, so the two never
			// run together.
			countdownTimer = new Timer();
			countdownTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					OsceNowScoresPreviousNextActivity.onExamTick(OsceNowScoresPreviousNextActivity.this);
				}
			}, 0, 1000);
		}
	}

	

		
	public final void tickExamTimer() {
		SharedPreferences sp2 = getSharedPreferences("user_info", MODE_PRIVATE);
		if(globalSetting.getLoginInfo()!=null&&globalSetting.getLoginInfo().E_ID==null){
			String segmentTime = sp2.getString("SegmentSetTime", "0,10").replace(" ", "");
			List<String> times = Arrays.asList(segmentTime.split(","));
			// A first segment of "0" switches this ticker to counting up from examRemaining. It
			// never stops on its own in that mode.
			if (globalSetting.getLoginInfo()!=null&&times.get(0).toString().equals("0")) {
				examRemaining += 1000;
				Message message = handler.obtainMessage();
				message.what = 1;
				message.sendToTarget();
			} else {
				if (examRemaining>0){
					if(examRemaining==elapsedTime){
						String speakString3;
						String timeHintText1;
						if (sp2.contains("speakSting3")) {
							 speakString3 = sp2.getString("speakSting3", null);
							if (TextUtils.isEmpty(speakString3)) {
								timeHintText1 = getResources().getString(R.string.timeHintText1);
							} else {
								timeHintText1 = speakString3;
							}
						}else {
							timeHintText1 = getResources().getString(R.string.timeHintText1);
						}
						if(hasNextStation){
							Message msg = handler.obtainMessage();
							Log.i(LogTags.TAG, "timedown: 1");
							msg.what=6;
							msg.obj=timeHintText1;
							msg.sendToTarget();

						}

					}
					if(examRemaining==lastSyncTime){
						String speakString4;
						String timeHintText2;
						if (sp2.contains("speakSting4")) {
							 speakString4 = sp2.getString("speakSting4", null);
							if (TextUtils.isEmpty(speakString4)) {
								timeHintText2 = getResources().getString(R.string.timeHintText2);
							} else {
								timeHintText2 = speakString4;
							}
						}else {
							timeHintText2 = getResources().getString(R.string.timeHintText2);
						}
						if (editedFlag){
							Message msg = handler.obtainMessage();
							Log.i(LogTags.TAG, "timedown: 1");
							msg.what=6;
							msg.obj=timeHintText2;
							msg.sendToTarget();
						}

					}
					examRemaining -= 1000;
					Message message = handler.obtainMessage();
					message.what = 1;
					message.sendToTarget();

				} else {
					if (examRemaining==0) {
						String timeHintText3;
						if (sp2.contains("studentHint")) {
							timeHintText3 = sp2.getString("studentHint", null);
							if (TextUtils.isEmpty(timeHintText3)) {
								timeHintText3 = getResources().getString(R.string.timeHintText3);
							}
						}else {
							timeHintText3 = getResources().getString(R.string.timeHintText3);
						}
						Message msg = handler.obtainMessage();
						Log.i(LogTags.TAG, "timedown: 3");
						msg.what=6;
						msg.obj=timeHintText3;
						msg.sendToTarget();
					}
					// The timer is cancelled but the field is not cleared, unlike the other
					// branch.
					if (countdownTimer != null) {
						countdownTimer.cancel();
					}
				}
			}
		} else {
			if(examRemaining==elapsedTime){
				String speakString3;
				String timeHintText1;
				if (sp2.contains("speakSting3")) {
					 speakString3 = sp2.getString("speakSting3", null);
					if (TextUtils.isEmpty(speakString3)) {
						timeHintText1 = getResources().getString(R.string.timeHintText1);
					} else {
						timeHintText1 = speakString3;
					}
				}else {
					timeHintText1 = getResources().getString(R.string.timeHintText1);
				}
				if(hasNextStation){
					Message msg = handler.obtainMessage();
					Log.i(LogTags.TAG, "timedown: 1");
					msg.what=6;
					msg.obj=timeHintText1;
					msg.sendToTarget();

				}

			}
			if(examRemaining==lastSyncTime){
				String speakString4;
				String timeHintText2;
				if (sp2.contains("speakSting4")) {
					 speakString4 = sp2.getString("speakSting4", null);
					if (TextUtils.isEmpty(speakString4)) {
						timeHintText2 = getResources().getString(R.string.timeHintText2);
					} else {
						timeHintText2 = speakString4;
					}
				}else {
					timeHintText2 = getResources().getString(R.string.timeHintText2);
				}
				if (editedFlag){
					Message msg = handler.obtainMessage();
					Log.i(LogTags.TAG, "timedown: 1");
					msg.what=6;
					msg.obj=timeHintText2;
					msg.sendToTarget();
				}

			}

			examRemaining-=1000;

			Log.i(LogTags.TAG, "timedownNo: "+examRemaining+((examRemaining)==0));

			if(examRemaining>0){
				if (examRemaining<60000){

					if (!blinking){
						blinking=true;
						autoSaveTimer2 = new Timer();
						autoSaveTimer2.schedule(new TimerTask() {
							@Override
							public void run() {
								OsceNowScoresPreviousNextActivity.runWarnCountdownTick(OsceNowScoresPreviousNextActivity.this);
							}
						},0, 200);

						Message message = handler.obtainMessage();
						message.what = 4;
						message.obj = Color.RED;
						message.sendToTarget();
					}
				}else{
					Message message = handler.obtainMessage();
					message.what = 1;
					message.sendToTarget();

				}
			}else{

				// Only an exact zero stops both timers here. A start value that is not a multiple
				// of 1000 would go negative and keep ticking.
				if (examRemaining==0){
					String timeHintText3;
					if (sp2.contains("studentHint")) {
						timeHintText3 = sp2.getString("studentHint", null);
						if (TextUtils.isEmpty(timeHintText3)) {
							timeHintText3 = getResources().getString(R.string.timeHintText3);
						}
					}else {
						timeHintText3 = getResources().getString(R.string.timeHintText3);
					}

					Message msg = handler.obtainMessage();
					msg.what=9;
					msg.obj=timeHintText3;
					msg.sendToTarget();

					blinking=false;
					if (autoSaveTimer2!=null){
						autoSaveTimer2.cancel();
						autoSaveTimer2=null;
					}
					if (countdownTimer!=null){
						countdownTimer.cancel();
						countdownTimer = null;
					}
				}
			}
		}

	}

	public final void startBlinking(View v) {
		// Clearing first stops repeated calls from leaving an older animation on the view.
		v.clearAnimation();
		// Moves the view 50 px up over 1.5 s. A repeat count of -1 repeats forever.
		TranslateAnimation animation = new TranslateAnimation(0,0
				,0,-50);
		animation.setDuration(1500);
		animation.setRepeatCount(-1);
		v.startAnimation(animation);
	}
	public final void saveScore(int index) {

		// Student "0" and intent user "-1" never write to the local table.
		if (studentId!=null&&studentId.equals("0")) return;
		String intentId = getIntent().getStringExtra("userID");
		if (intentId != null && getIntent().getStringExtra("userID").equals("-1")) return;
		//本地存储展示
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		// Two-decimal text, for example a score of 7.5 is stored as "7.50".
		values.put("si_score", scoreFormat.format(calcScore(1, index)));
		values.put("si_items", gson.toJson(markSheet.mark_sheet_list.get(index)));
		values.put("remark", remarks.get(index));
		// An empty session id is matched as "-1". examSessionId must be non-null, or equals
		// throws.
		String examSessionValue = "-1";
		if (!examSessionId.equals("")) {
			examSessionValue = examSessionId;
		}
		// e_id is always "0" here. The row must already exist, since update inserts nothing.
		db.update("studentinfo", values, "rater_id =?  and student_id =? " +
						" and e_id =? " +
						" and ms_id =? " +
						" and es_id =? ",
				new String[]{globalSetting.getLoginInfo().U_ID, studentId, "0", markSheet.mark_sheet_list.get(index).MS_ID, examSessionValue});
		// Each openDatabase call is paired with this release.
		DatabaseManager.getInstance().release();

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case 1:
				// 处理 CommentsActivity 返回的数据
				if (resultCode == 1) {
					// Only request 1 with result 1 is handled, and data must be non-null here.
					remarks.set(currentIndex, data.getStringExtra("comment"));
					if (remarks.get(currentIndex).equals("")){
						addIcon.setVisibility(View.VISIBLE);
						addCommentText.setVisibility(View.VISIBLE);
						commentView.setVisibility(View.GONE);
					}else{
						// Two spaces and the placeholder "icon" are appended, and the image span
						// covers those four letters. For example "ok" becomes "ok  icon" with the
						// span on 4..8.
						SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(remarks.get(currentIndex)+"  icon");
						WeakImageSpan weakImageSpan = new WeakImageSpan(OsceNowScoresPreviousNextActivity.this, R.drawable.ic_text, 1);
						spannableStringBuilder.setSpan(weakImageSpan,remarks.get(currentIndex).length()+2,remarks.get(currentIndex).length()+6,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						commentView.setText(spannableStringBuilder);
						commentView.setTextColor(getResources().getColor(R.color.blue_color));
						addIcon.setVisibility(View.GONE);
						addCommentText.setVisibility(View.GONE);
						commentView.setVisibility(View.VISIBLE);
					}

					// the first returned comment only arms saving; later ones save right away
					if (globalSetting.getLoginInfo()!=null&&globalSetting.getLoginInfo().E_ID==null){
						if (commentPending){
							saveScore(currentIndex);
						}else{
							commentPending=true;
						}
					}
				}

				break;

			default:break;
		}

	}

	}
