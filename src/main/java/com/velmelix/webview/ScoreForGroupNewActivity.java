package com.velmelix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import helper.DataHelper;

import com.google.gson.Gson;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.tools.GroupView.HorizonScrollView;
import com.velmelix.webview.tools.GroupView.MListView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Activity that scores a group of students and receives score changes as a
 * ScoreHelper.ScoreChangeListener. Its timer display, labels, speech and saving are driven by
 * message codes 1 to 11 on a single handler.
 */
public class ScoreForGroupNewActivity extends Activity implements ScoreHelper.ScoreChangeListener {
	public boolean started;
	public long startTime;
	public Bitmap bitmap;
	public String imageString;
	public List<HashMap<String, Object>> studentList;
	public TextView titleView;
	public TextToSpeech textToSpeech;
	public GlobalSetting globalSetting;
	public ExpandableListView expandableListView;
	public LinearLayout mainLayout;
	public TextView nameView;
	public long examEndTime;
	public long lastTickTime;
	public TextView examNoView;
	public TextView subjectView;
	public LinearLayout commentLayout;
	public LinearLayout.LayoutParams layoutParams;
	public TextView messageView;
	public TextView alertView;
	public TextView scoreView;
	public TextView totalView;
	public TextView countView;
	public RelativeLayout rootLayout;
	public TextView gradeView;
	public MListView listView;
	public List<HashMap<String, Object>> scoreList;
	public LoginInfoType loginInfo;
	public DataHelper dataHelper;
	public String examCode;
	public ScoreListAdapter listAdapter;
	public Bundle savedState;
	public ScoreHelper scoreHelper;
	public LinearLayout firstColumnLayout;
	public String groupName;
	public LinearLayout bodyLayout;
	public TextView classView;
	public HorizonScrollView firstScrollView;
	public MarkSheet markSheet;
	public HorizonScrollView bodyScrollView;
	public boolean hideZeroScore;
	public boolean allowPartialSubmit;
	public TextView examTimeView;
	public TextView labelView;
	public TextView timeLabelView;
	public TextView emptyView;
	public TextView hintView;
	public long remainingMillis;
	public LinearLayout timeLayout;
	public long elapsedMillis;
	public RelativeLayout headerBar;
	public long waitingMillis;
	public LinearLayout commitLayout;
	public ScoreTask scoreTask;
	public String userId;
	public Timer refreshTimer;
	public SharedPreferences preferences;
	public Timer autoWarningTimer;
	public TextView startTimeView;
	public Timer beforeExamTimer;
	public TextView endTimeView;
	public int count = 0;
	public int selectedIndex = 0;
	/**
	 * timeFlag starts as "" rather than null, and the handler treats only "0" specially.
	 */
	public String timeFlag = "";
	public Boolean showTime;
	public Boolean countdown;
	public Boolean firstWarning;
	public Boolean secondWarning;
	public List<String> remarks;
	public List<ImageView> imageViews;
	public List<TextView> commentTextViews;
	public List<TextView> commentCountViews;
	public Boolean isTeacher;
	public Gson gson;
	public Boolean autoScoreFlag;
	public Boolean isForceToSave;
	@SuppressLint("HandlerLeak")
	public Handler handler;
	public int columnWidth;
	public List<TextView> averageTextViews;
	public int retryCount;
	public List<TextView> scoreViews;
	public Boolean countdownHint;
	public Boolean isExamOngoing;
	public boolean isFirstLoad;

	/**
	 * Defaults are set here, so they already hold before any lifecycle callback runs. The handler
	 * is built here as well, on the thread that creates the activity.
	 */
	public ScoreForGroupNewActivity() {
		Boolean trueValue = Boolean.TRUE;
		showTime = trueValue;
		countdown = trueValue;
		Boolean falseValue = Boolean.FALSE;
		firstWarning = falseValue;
		secondWarning = falseValue;
		remarks = new ArrayList<>();
		imageViews = new ArrayList<>();
		commentTextViews = new ArrayList<>();
		commentCountViews = new ArrayList<>();
		isTeacher = trueValue;
		gson = new Gson();
		autoScoreFlag = falseValue;
		isForceToSave = falseValue;
		// The no-argument Handler binds to the Looper of the thread running this constructor, so
		// messages sent from other threads are handled there and may touch views. Each case casts
		// message.obj on its own. Senders must attach a String for what 6 and 9, may attach a
		// String or nothing for 2 and 7, and must attach an Integer for 4.
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				switch (message.what) {
				case 1:
					{
						// 倒计时显示，剩余不足一分钟时换色
						ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this).setVisibility(0);
						ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this).setVisibility(0);
						ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this).setVisibility(0);
						// With an E_ID the color follows a one-minute (60000 ms) threshold on
						// remaining time. Without one, a timeFlag of "0" forces color 2131034482
						// whatever the time, and otherwise the same threshold applies.
						if (ScoreForGroupNewActivity.this.globalSetting.getLoginInfo() != null
								&& ScoreForGroupNewActivity.this.globalSetting.getLoginInfo().E_ID != null) {
							if (ScoreForGroupNewActivity.getRemainingTime(ScoreForGroupNewActivity.this) < 60000L) {
								ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this)
										.setTextColor(ScoreForGroupNewActivity.this.getResources()
										.getColor(2131034389));
								ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this)
										.setTextColor(ScoreForGroupNewActivity.this.getResources()
										.getColor(2131034389));
								ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this)
										.setTextColor(ScoreForGroupNewActivity.this.getResources()
										.getColor(2131034389));
							} else {
								ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this)
										.setTextColor(ScoreForGroupNewActivity.this.getResources()
										.getColor(2131034482));
								ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this)
										.setTextColor(ScoreForGroupNewActivity.this.getResources()
										.getColor(2131034482));
								ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this)
										.setTextColor(ScoreForGroupNewActivity.this.getResources()
										.getColor(2131034482));
							}
						} else if (ScoreForGroupNewActivity.getTimeFlag(ScoreForGroupNewActivity.this) != null
								&& ScoreForGroupNewActivity.getTimeFlag(ScoreForGroupNewActivity.this).equals("0")) {
							ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this)
									.setTextColor(ScoreForGroupNewActivity.this.getResources().getColor(2131034482));
							ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this)
									.setTextColor(ScoreForGroupNewActivity.this.getResources().getColor(2131034482));
							ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this)
									.setTextColor(ScoreForGroupNewActivity.this.getResources().getColor(2131034482));
						} else if (ScoreForGroupNewActivity.getRemainingTime(ScoreForGroupNewActivity.this) < 60000L) {
							ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this)
									.setTextColor(ScoreForGroupNewActivity.this.getResources().getColor(2131034389));
							ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this)
									.setTextColor(ScoreForGroupNewActivity.this.getResources().getColor(2131034389));
							ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this)
									.setTextColor(ScoreForGroupNewActivity.this.getResources().getColor(2131034389));
						} else {
							ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this)
									.setTextColor(ScoreForGroupNewActivity.this.getResources().getColor(2131034482));
							ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this)
									.setTextColor(ScoreForGroupNewActivity.this.getResources().getColor(2131034482));
							ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this)
									.setTextColor(ScoreForGroupNewActivity.this.getResources().getColor(2131034482));
						}
						TextView view = ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity = ScoreForGroupNewActivity.this;
						// formatTime's result is cut at fixed offsets 0-2, 3-5 and 6-8, so it must
						// be at least eight characters long with two-digit fields in those places.
						// For "01:05:09" the three views get "01", "05" and "09". A shorter string
						// throws StringIndexOutOfBoundsException.
						view.setText(ScoreForGroupNewActivity.formatTime(activity, ScoreForGroupNewActivity.getRemainingTime(activity))
								.substring(0, 2));
						TextView view1 = ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity1 = ScoreForGroupNewActivity.this;
						view1.setText(ScoreForGroupNewActivity.formatTime(activity1, ScoreForGroupNewActivity.getRemainingTime(activity1))
								.substring(3, 5));
						TextView view2 = ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity2 = ScoreForGroupNewActivity.this;
						view2.setText(ScoreForGroupNewActivity.formatTime(activity2, ScoreForGroupNewActivity.getRemainingTime(activity2))
								.substring(6, 8));
						break;
					}
				case 2:
					{
						ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this).setVisibility(0);
						ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this).setVisibility(0);
						ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this).setVisibility(0);
						// In the elapsed view the first minute uses color 2131034389, the same
						// color as the last minute of a countdown.
						if (ScoreForGroupNewActivity.getElapsedTime(ScoreForGroupNewActivity.this) < 60000L) {
							ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this)
									.setTextColor(ScoreForGroupNewActivity.this.getResources().getColor(2131034389));
							ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this)
									.setTextColor(ScoreForGroupNewActivity.this.getResources().getColor(2131034389));
							ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this)
									.setTextColor(ScoreForGroupNewActivity.this.getResources().getColor(2131034389));
						} else {
							ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this)
									.setTextColor(ScoreForGroupNewActivity.this.getResources().getColor(2131034482));
							ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this)
									.setTextColor(ScoreForGroupNewActivity.this.getResources().getColor(2131034482));
							ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this)
									.setTextColor(ScoreForGroupNewActivity.this.getResources().getColor(2131034482));
						}
						TextView view = ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity = ScoreForGroupNewActivity.this;
						view.setText(ScoreForGroupNewActivity.formatTime(activity, ScoreForGroupNewActivity.getElapsedTime(activity))
								.substring(0, 2));
						TextView view1 = ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity1 = ScoreForGroupNewActivity.this;
						view1.setText(ScoreForGroupNewActivity.formatTime(activity1, ScoreForGroupNewActivity.getElapsedTime(activity1))
								.substring(3, 5));
						TextView view2 = ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity2 = ScoreForGroupNewActivity.this;
						view2.setText(ScoreForGroupNewActivity.formatTime(activity2, ScoreForGroupNewActivity.getElapsedTime(activity2))
								.substring(6, 8));
						Object obj = message.obj;
						if (obj != null) {
							String text = (String) obj;
							ScoreForGroupNewActivity.getMessageView(ScoreForGroupNewActivity.this).setText(text);
						}
						break;
					}
				case 3:
					ScoreForGroupNewActivity.getAlertView(ScoreForGroupNewActivity.this).setText("");
					break;
				case 4:
					{
						// Unboxing a null obj throws NullPointerException here, so every sender of
						// what 4 must attach a color int.
						int color = (Integer) message.obj;
						ScoreForGroupNewActivity.getAlertView(ScoreForGroupNewActivity.this).setTextColor(color);
						break;
					}
				case 5:
					{
						ScoreForGroupNewActivity.getMessageView(ScoreForGroupNewActivity.this)
								.setText("\u8003\u8bd5\u65f6\u95f4\u5df2\u8fc7");
						ScoreForGroupNewActivity.getAlertView(ScoreForGroupNewActivity.this).setVisibility(8);
						TextView view = ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity = ScoreForGroupNewActivity.this;
						view.setText(ScoreForGroupNewActivity.formatTime(activity, ScoreForGroupNewActivity.getRemainingTime(activity))
								.substring(0, 2));
						TextView view1 = ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity1 = ScoreForGroupNewActivity.this;
						view1.setText(ScoreForGroupNewActivity.formatTime(activity1, ScoreForGroupNewActivity.getRemainingTime(activity1))
								.substring(3, 5));
						TextView view2 = ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity2 = ScoreForGroupNewActivity.this;
						view2.setText(ScoreForGroupNewActivity.formatTime(activity2, ScoreForGroupNewActivity.getRemainingTime(activity2))
								.substring(6, 8));
						// getLoginInfo() is read here without a null check, so this message needs
						// login info to be set. The commit layout is hidden only for an E_Type of
						// "1".
						if (ScoreForGroupNewActivity.this.globalSetting.getLoginInfo().E_Type != null
								&& ScoreForGroupNewActivity.this.globalSetting.getLoginInfo().E_Type.equals("1")) {
							ScoreForGroupNewActivity.getCommitLayout(ScoreForGroupNewActivity.this).setVisibility(8);
						}
						break;
					}
				case 6:
					{
						// 语音播报
						String text = (String) message.obj;
						if (ScoreForGroupNewActivity.getTextToSpeech(ScoreForGroupNewActivity.this) != null) {
							Log.i("\u8bed\u97f3\u64ad\u62a5", text);
							// Queue mode 0 is TextToSpeech.QUEUE_FLUSH, so each announcement drops
							// whatever is still queued or speaking. With no engine the text is
							// silently dropped.
							ScoreForGroupNewActivity.getTextToSpeech(ScoreForGroupNewActivity.this).speak(text, 0, null);
						}
						break;
					}
				case 7:
					{
						ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this).setVisibility(0);
						ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this).setVisibility(0);
						ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this).setVisibility(0);
						// Waiting time always uses 2131034482, with no threshold.
						ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this)
								.setTextColor(ScoreForGroupNewActivity.this.getResources().getColor(2131034482));
						ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this)
								.setTextColor(ScoreForGroupNewActivity.this.getResources().getColor(2131034482));
						ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this)
								.setTextColor(ScoreForGroupNewActivity.this.getResources().getColor(2131034482));
						TextView view = ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity = ScoreForGroupNewActivity.this;
						view.setText(ScoreForGroupNewActivity.formatTime(activity, ScoreForGroupNewActivity.getWaitingTime(activity))
								.substring(0, 2));
						TextView view1 = ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity1 = ScoreForGroupNewActivity.this;
						view1.setText(ScoreForGroupNewActivity.formatTime(activity1, ScoreForGroupNewActivity.getWaitingTime(activity1))
								.substring(3, 5));
						TextView view2 = ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity2 = ScoreForGroupNewActivity.this;
						view2.setText(ScoreForGroupNewActivity.formatTime(activity2, ScoreForGroupNewActivity.getWaitingTime(activity2))
								.substring(6, 8));
						Object obj = message.obj;
						if (obj != null) {
							String text = (String) obj;
							ScoreForGroupNewActivity.getMessageView(ScoreForGroupNewActivity.this).setText(text);
						}
						break;
					}
				case 8:
					ScoreForGroupNewActivity.getMessageView(ScoreForGroupNewActivity.this)
							.setText("\u8003\u8bd5\u5269\u4f59\u65f6\u95f4\uff1a");
					break;
				case 9:
					{
						ScoreForGroupNewActivity.getMessageView(ScoreForGroupNewActivity.this)
								.setText("\u8003\u8bd5\u65f6\u95f4\u5df2\u5230");
						ScoreForGroupNewActivity.getAlertView(ScoreForGroupNewActivity.this).setVisibility(8);
						String talkString = (String) message.obj;
						// Speech plays only in voice mode "2", and getVoiceMode must not return
						// null because equals is called on it. The label and time are updated
						// either way.
						if (ScoreForGroupNewActivity.getTextToSpeech(ScoreForGroupNewActivity.this) != null
								&& ScoreForGroupNewActivity.getVoiceMode(ScoreForGroupNewActivity.this).equals("2")) {
							Log.i("\u8bed\u97f3\u64ad\u62a5", talkString);
							ScoreForGroupNewActivity.getTextToSpeech(ScoreForGroupNewActivity.this).speak(talkString, 0, null);
						}
						TextView view = ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity = ScoreForGroupNewActivity.this;
						view.setText(ScoreForGroupNewActivity.formatTime(activity, ScoreForGroupNewActivity.getRemainingTime(activity))
								.substring(0, 2));
						TextView view1 = ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity1 = ScoreForGroupNewActivity.this;
						view1.setText(ScoreForGroupNewActivity.formatTime(activity1, ScoreForGroupNewActivity.getRemainingTime(activity1))
								.substring(3, 5));
						TextView view2 = ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity2 = ScoreForGroupNewActivity.this;
						view2.setText(ScoreForGroupNewActivity.formatTime(activity2, ScoreForGroupNewActivity.getRemainingTime(activity2))
								.substring(6, 8));
						break;
					}
				case 10:
					{
						// 演示用户只提示，不更新成绩
						if (ScoreForGroupNewActivity.this.getIntent().getStringExtra("userID") != null
								&& ScoreForGroupNewActivity.this.getIntent().getStringExtra("userID").equals("-1")) {
							ScoreForGroupNewActivity.showMessage(ScoreForGroupNewActivity.this, "\u6f14\u793a\u5b8c\u6210");
							// This is a return, not a break, so the log line below runs only when
							// scores were actually handed on.
							return;
						}
						GlobalSetting application = (GlobalSetting) ScoreForGroupNewActivity.this.getApplication();
						if (application.getLoginInfo().E_ID != null) {
							if (application.getLoginInfo().E_Type != null && application.getLoginInfo().E_Type.equals("1")) {
								// 非缺考的考生写入分数并标为未上传
								for (int i = 0; i < ScoreForGroupNewActivity.this.studentList.size(); i++) {
									// Every student map needs a non-null "itemZhuangtai" value, or
									// equals throws here.
									if (!ScoreForGroupNewActivity.this.studentList.get(i).get("itemZhuangtai")
											.equals("\u7f3a\u8003")) {
										for (int j = 0; j < application.userList.size(); j++) {
											// Matching uses the string form of U_ID. Every
											// userList entry with that id is updated, so duplicate
											// ids all get the same score. getScore is asked for
											// the same position i in studentList, so both must
											// stay in step.
											if (ScoreForGroupNewActivity.this.studentList.get(i).get("U_ID").toString()
													.equals(application.userList.get(j).get("U_ID"))) {
												application.userList.get(j).put("itemZhuangtai", "\u672a\u4e0a\u4f20");
												application.userList.get(j)
														.put("itemFenshu",
														String.format("%.2f",
														ScoreForGroupNewActivity.getScore(ScoreForGroupNewActivity.this, 1,
														i)));
											}
										}
									}
								}
								ScoreForGroupNewActivity.addGroupScoreInfo(ScoreForGroupNewActivity.this);
							} else if (application.getLoginInfo().E_Type != null && !application.getLoginInfo().E_Type.equals("1")) {
								ScoreForGroupNewActivity.addGroupScoreInfo(ScoreForGroupNewActivity.this);
							}
						} else {
							// Without an E_ID the score goes through addScoreInfo instead of the
							// group path.
							ScoreForGroupNewActivity.addScoreInfo(ScoreForGroupNewActivity.this);
						}
						Log.i("zzz", "addScoreInfo");
						break;
					}
				case 11:
					// 广播通知考生已完成
					new Thread(new Runnable() {
						@Override
						public void run() {
							GlobalSetting application = (GlobalSetting) ScoreForGroupNewActivity.this.getApplication();
							Gson gson = new Gson();
							Map map = new HashMap<>();
							if (application.getExamNo() != null) {
								map.put("Student_ID", application.getExamNo());
							}
							String content = "StudentFinish " + gson.toJson(map);
							Intent intent = new Intent();
							intent.setAction("com.upload.BroadcastReceiver");
							intent.putExtra("sendContent", content);
							ScoreForGroupNewActivity.this.sendBroadcast(intent);
						}
					}).start();
					break;
				default:
					break;
				}
			}
		};
		columnWidth = 0;
		averageTextViews = new ArrayList<>();
		retryCount = 16;
		scoreViews = new ArrayList<>();
		countdownHint = trueValue;
		isExamOngoing = trueValue;
		isFirstLoad = true;
	}

	/**
	 * These static accessors let other classes reach members through an explicit activity
	 * reference. setImageString returns the value it stores, so it can be used inside an
	 * expression.
	 */
	public static String getImageString(ScoreForGroupNewActivity activity) {
		return activity.imageString;
	}

	public static String setImageString(ScoreForGroupNewActivity activity, String value) {
		activity.imageString = value;
		return value;
	}

	public static String contentStringOf(ScoreForGroupNewActivity activity) {
		return activity.createContentString();
	}

	public static Handler getHandler(ScoreForGroupNewActivity activity) {
		return activity.handler;
	}

	public static String convertBitmap(ScoreForGroupNewActivity activity, Bitmap bitmap) {
		return activity.bitmapToString(bitmap);
	}

	public static void callRefreshList(ScoreForGroupNewActivity activity) {
		activity.refreshList();
	}

	public static float scaledSizeOf(ScoreForGroupNewActivity activity, int value) {
		return activity.getScaledSize(value);
	}

	public static ScoreHelper getScoreHelper(ScoreForGroupNewActivity activity) {
		return activity.scoreHelper;
	}

	public static void callUpdateStatus(ScoreForGroupNewActivity activity) {
		activity.updateStatus();
	}
}
