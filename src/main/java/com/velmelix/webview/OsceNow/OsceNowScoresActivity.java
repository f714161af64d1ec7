/*
 * Runs the scoring screen for one student. It deep-copies the global mark sheet, builds one
 * expandable list per sheet on a worker thread, and lets the examiner set item scores through
 * segment controls. Sheet totals and group subtotals live in shared TextView lists indexed by
 * sheet position. Timer threads drive the pre-start, exam and scoring countdowns and reach the UI
 * only through uiHandler messages, which also trigger spoken hints. Submission validates unscored
 * items, then saves directly or collects a signature first. saveScoreInfo queues one studentinfo
 * row per sheet and starts the next screen, and the networked paths send student-finish or
 * student-back requests whose results choose where to go. Flags such as isLoaded, hasFullScore and
 * isRated are shared fields rewritten by the score sums and read by the submit checks, so the
 * order of calls matters.
 */
package com.velmelix.webview.OsceNow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import app.score.AnimatedMessageDialog;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.RangePosition;
import com.velmelix.webview.tools.GroupView.MListView;
import app.scoring.DragTouchListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import com.velmelix.webview.R;
import app.common.LogTags;
import app.scoring.ViewUtils;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.Toast;
import app.score.WeakImageSpan;
import com.velmelix.webview.CommentActivity;
import app.scoring.SignatureDialog;
import app.scoring.SignatureCallback;
import app.scoring.AppUtils;
import java.util.Arrays;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import app.database.ScoreDbHelper;
import app.local.ScoredFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.PublicPara;
import com.velmelix.webview.MainActivity;
import com.velmelix.webview.ScanScoreActivity;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.MotionEvent;
import java.util.Locale;
import java.util.TimeZone;
import android.graphics.Matrix;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import com.google.gson.JsonObject;
import com.tormeza.model.SocketSendModel;
import com.velmelix.webview.LoginActivity;
import com.velmelix.webview.ResponseActivity;
import java.lang.reflect.Type;
import android.view.ViewTreeObserver;
import android.content.Context;
import android.os.Build;
import android.text.Spanned;
import androidx.annotation.RequiresApi;
import com.velmelix.webview.SettingActivity;
import java.util.TimerTask;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import com.velmelix.webview.SegmentSeekBarView;
import java.text.ParseException;
import android.widget.SeekBar;
import android.widget.ToggleButton;
import java.math.BigDecimal;

import com.koushikdutta.async.future.FutureCallback;

import com.koushikdutta.ion.Ion;

import com.koushikdutta.ion.builder.Builders;

/**
 * OSCE评分Activity
 *
 * This is the score-sheet screen. Its footer validates scores, collects a signature and keeps the
 * last signature path in preferences under "writeDialg".
 *
 * Activity holding a mark sheet's score views. It sends the student-finish and student-back
 * requests and picks the next screen from the server result.
 *
 * Scoring screen for one student. One expandable list is built per mark sheet, and a
 * login-dependent footer offers either a comment or a signed submission.
 */
public class OsceNowScoresActivity extends Activity {

	public static long baseTimeMillis;

	public RelativeLayout bodyLayout;
	public TextView titleView;
	public TextView examNameView;
	public RelativeLayout rootLayout; //整个布局
	/**
	 * One MListView per mark sheet, appended by createSheetListView in sheet order. The scroll
	 * listener walks it to find the first visible sheet, and the student footer is attached to its
	 * last element.
	 */
	public List<MListView> listViews = new ArrayList<>();
	/** 登陆信息**/
	public LoginInfoType loginInfo;
	/**
	 * Overwritten by every createSheetListView call, so after loading it holds the adapter of the
	 * last sheet only. Each list keeps its own adapter through setAdapter.
	 */
	public ExpandableMarkAdapter adapter;
	public String userId;
	public String studentId;
	/**计分器卡内容**/
	public MarkSheet markSheet;
	public boolean isSubmitted;
	/**
	 * Shared flag that several methods rewrite: true when the sheet evaluated last has
	 * MarkSheetNumber2 "0". getSumWithCheck, getSum, getChildView and both submit checks set it,
	 * so its value depends on which of them ran most recently.
	 */
	public boolean isLoaded;
	/** 提交按钮**/
	public Button submitButton;
	public TextView statusLabel;
	public TextView remarkLabel;
	/**
	 * Milliseconds left before the exam starts. restoreTimerState loads it from savedState,
	 * tickBeforeStart subtracts 1000 per tick, and uiHandler case 7 formats it.
	 */
	public long beforeStartMillis; //开始计时
	/**
	 * Remaining exam time in milliseconds. The tick methods step it by 1000 per second, and
	 * uiHandler case 1 splits its formatted value into hour, minute and second views. In the
	 * count-up segment mode tickExamTimer adds to it instead.
	 */
	public long startTime; //考试倒计时
	/**
	 * Second alert point, in milliseconds, set by loadSpeakSettings from the speakTime4 minutes. A
	 * tick whose startTime equals it exactly speaks the speakSting4 hint when isScoreLocked is
	 * set.
	 */
	public long endTime; //提示线第二条
	// 学生端状态
	public RangePosition examSession;
	/**
	 * Drives tickBeforeStart once a second. tickBeforeStart cancels it and starts examTimer when
	 * the pre-start countdown runs out.
	 */
	public Timer beforeTimer; //距开始考试时间
	/**
	 * Runs tickCountdown or tickExamTimer once a second. The bottom bar cancels and recreates it
	 * to pause and resume. A cancelled java.util.Timer cannot be rescheduled, which is why every
	 * restart builds a new one.
	 */
	public Timer examTimer;
	/**
	 * Ensures that only one 200 ms blink timer (alertTimer) is started in the last minute. It is
	 * cleared when a countdown phase ends, so the next phase can start its own blink.
	 */
	public boolean alertRunning;
	//用于时间滚动显示字体闪烁
	public long blinkCounter = 0L;
	public LinearLayout headerLayout;
	public RelativeLayout adView;
	/**
	 * Absolute position of the floating submit button inside absoluteLayout. setupFloatingLayout
	 * computes it and DragTouchListener receives it to move the button.
	 */
	public AbsoluteLayout.LayoutParams absoluteLayoutParams;
	public AbsoluteLayout absoluteLayout; //绝对布局
	public DragTouchListener dragTouchListener;
	public Rect frameRect;
	/**
	 * Holds two kinds of value. setupFloatingLayout and setupLayoutListener store 10dp in pixels
	 * here, which is used as the button margin and passed to DragTouchListener. The scroll
	 * listener then overwrites it with the index of the first visible sheet, and the adapters
	 * compare that index with their own sheet index.
	 */
	public int selectedIndex;
	public TextView infoBarTextView;
	public Bitmap signBitmap;
	public String examName;
	/**
	 * Holds the timePlan preference (default "1"), not an exam key. "2" switches the clock to the
	 * stored per-exam timer and changes which spoken hints play. "0" makes getSumWithCheck and
	 * getSum fill blank items with full marks.
	 */
	public String examId;
	/** 文字转语音**/
	public TextToSpeech tts; //语音
	public LinearLayout.LayoutParams layoutParams;
	public ImageView clockIcon;
	public TextView indexView;
	public TextView nameView;
	public String checkId = "";
	/**
	 * Two-decimal formatter used for the comma-joined sheet totals written into the student row in
	 * save-only mode.
	 */
	public DecimalFormat scoreFormat = new DecimalFormat("0.00");// 设置格式(只保留小数点后2位)
	/**全局变量**/
	public GlobalSetting globalSetting;
	public ImageView imageView;
	public LinearLayout infoBar;
	public LinearLayout bottomLayout;
	public List<MListView> listViews2 = new ArrayList<MListView>();
	public LinearLayout contentLayout;
	// 每个评分表对应的一组得分控件
	public ArrayList<List<TextView>> columnViews = new ArrayList<List<TextView>>();
	/**
	 * Set by getSumWithCheck and getSum when any scored yes/no item (Score_Type "2") equals the
	 * first detail's score. Each call resets it first, so it reflects the last sheet summed. When
	 * isLoaded is false it lets submission go ahead despite blanks and makes getSumWithCheck
	 * return 0.
	 */
	public boolean hasFullScore = false;
	public boolean fromHistory = false;
	/**
	 * Gate for submission when timePlan is "0": the submit listeners return early while it is
	 * false. The footer builders set it from startTime, and tickCountdown sets it true once the
	 * exam phase has ended.
	 */
	public Boolean isRated = true;
	/**
	 * Loaded from timeSpeakSwitch1. It enables the spoken studentHint when the exam countdown
	 * reaches zero, and it is also checked by the list touch listener.
	 */
	public Boolean speakSwitchOne = true;
	/**
	 * Loaded from timeSpeakSwitch4. It only enables the spoken hint at endTime in the tick
	 * methods.
	 */
	public Boolean isScoreLocked = false;
	/**
	 * True when the huliCheck preference is "true". In deduction mode with modelValue "0", child
	 * rows show the difference from the maximum instead of the raw score.
	 */
	public Boolean deductMode = false;
	//存储提示线位的时间
	public long firstAlertTime; //提示线第一条
	/**
	 * Remaining scoring time in milliseconds, counted down by tickCountdown after startTime has
	 * reached zero. uiHandler case 2 formats it, and reaching zero ends the session.
	 */
	public long elapsedTime; //评分倒计时
	public TextView gradeView;
	public TextView contentView;
	public List<TextView> scoreViews = new ArrayList<TextView>();
	/**
	 * Runs every 200 ms during the last minute, calling sendToggleMessage or toggleBlink to make
	 * the clock blink. Phase changes and the end of the session cancel it.
	 */
	public Timer alertTimer; //滚动提示

	/**
	 * Created as a field of the activity, so it binds to the looper of the thread that builds the
	 * activity, normally the main thread, and every case may touch views. The what codes run from
	 * 1 to 10; any other code is ignored.
	 * UI updates from the Timer threads arrive here as messages. The numeric what values (TIME_SET
	 * and the others) are the contract between the tick methods and this handler.
	 */
	@SuppressLint("HandlerLeak")
	public Handler uiHandler = new Handler() {

		// Runs on the handler's looper thread, so it is the only place the tick threads' updates
		// touch views. Cases 1, 2 and 7 rewrite all three clock views from the current startTime,
		// elapsedTime or beforeStartMillis, not from the message contents.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Read on every message, because the colour and speech rules depend on the current
			// login info and rowList.
			GlobalSetting myApp = (GlobalSetting) OsceNowScoresActivity.this.getApplication();
			switch (msg.what) {

			case 1:// 考试剩余时间
				getHourView(OsceNowScoresActivity.this).setVisibility(View.VISIBLE);
				getMinuteView(OsceNowScoresActivity.this).setVisibility(View.VISIBLE);
				getSecondView(OsceNowScoresActivity.this).setVisibility(View.VISIBLE);
				// The digits get one of three colour resources. With an E_ID they switch to the
				// under-a-minute colour below 60 s. When examMode is "0" (the count-up segment
				// mode) the under-a-minute check is skipped. Logins without E_ID otherwise get
				// their own colour.
				if (myApp.getLoginInfo() != null && myApp.getLoginInfo().E_ID != null) {
					if (getStartTime(OsceNowScoresActivity.this) < 1 * 60 * 1000) {
						getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034389));
						getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034389));
						getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034389));
					} else if (myApp.getLoginInfo() != null && myApp.getLoginInfo().E_ID == null) {
						getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
						getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
						getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
					} else {
						getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
						getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
						getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
					}
				} else if (examMode != null && examMode.equals("0")) {
					if (myApp.getLoginInfo() != null && myApp.getLoginInfo().E_ID == null) {
						getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
						getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
						getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
					} else {
						getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
						getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
						getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
					}
				} else if (getStartTime(OsceNowScoresActivity.this) < 1 * 60 * 1000) {
					getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034389));
					getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034389));
					getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034389));
				} else if (myApp.getLoginInfo() != null && myApp.getLoginInfo().E_ID == null) {
					getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
					getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
					getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
				} else {
					getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
					getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
					getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
				}

				// The formatted clock is cut at fixed offsets, so formatTime must return at least
				// 8 characters laid out like "01:05:09", which gives "01", "05" and "09". A
				// shorter string throws StringIndexOutOfBoundsException. Each field calls
				// formatTime again, so the three parts can come from slightly different instants.
				getHourView(OsceNowScoresActivity.this).setText(formatTime(getStartTime(OsceNowScoresActivity.this)).substring(0, 2)); // 时
				getMinuteView(OsceNowScoresActivity.this).setText(formatTime(getStartTime(OsceNowScoresActivity.this)).substring(3, 5)); // 分
				getSecondView(OsceNowScoresActivity.this).setText(formatTime(getStartTime(OsceNowScoresActivity.this)).substring(6, 8)); // 秒
				break;
			// Scoring-phase clock. It follows the same under-a-minute rule as case 1, using
			// elapsedTime. tickCountdown passes the phase label in msg.obj only on the first tick
			// of the scoring phase, so later ticks leave the label unchanged.
			case 2:// 考试时间显示
				getHourView(OsceNowScoresActivity.this).setVisibility(View.VISIBLE);
				getMinuteView(OsceNowScoresActivity.this).setVisibility(View.VISIBLE);
				getSecondView(OsceNowScoresActivity.this).setVisibility(View.VISIBLE);
				// 1 * 60 * 1000 is 60 000 ms. For example, 59 000 ms left takes the first branch,
				// while exactly 60 000 does not.
				if (getElapsedTime(OsceNowScoresActivity.this) < 1 * 60 * 1000) {
					getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034389));
					getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034389));
					getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034389));
				}else if(myApp.getLoginInfo()!= null && myApp.getLoginInfo().E_ID ==null ){
					getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
					getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
					getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
				}
					else{
					getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
					getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
					getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
				}
					getHourView(OsceNowScoresActivity.this).setText(formatTime(getElapsedTime(OsceNowScoresActivity.this)).substring(0, 2)); // 时
					getMinuteView(OsceNowScoresActivity.this).setText(formatTime(getElapsedTime(OsceNowScoresActivity.this)).substring(3, 5)); // 分
					getSecondView(OsceNowScoresActivity.this).setText(formatTime(getElapsedTime(OsceNowScoresActivity.this)).substring(6, 8)); // 秒

				// When present, the label text must be a String; any other type fails this cast
				// with ClassCastException.
				Object isStatus = msg.obj;
				if (isStatus != null) {
					String sIsStatus = (String) isStatus;
					getTimeLabel(OsceNowScoresActivity.this).setText(sIsStatus);
				}

				break;
			// Off half of the blink: sendToggleMessage and toggleBlink alternate this with a clock
			// refresh every 200 ms, so the status label flickers.
			case 3:
				getStatusLabel(OsceNowScoresActivity.this).setText("");
				break;
			// msg.obj must be an Integer colour. Color.RED and a resource colour are the values
			// tickCountdown sends.
			case 4:
				int textColor = (Integer) msg.obj;
				getStatusLabel(OsceNowScoresActivity.this).setTextColor(textColor);
				break;
			// End of the scoring time: the digits are hidden and a fixed "time is over" label is
			// shown. tickCountdown sends it after cancelling its timers.
			case 5:// 考试时间已过
				getHourView(OsceNowScoresActivity.this).setVisibility(View.GONE);
				getMinuteView(OsceNowScoresActivity.this).setVisibility(View.GONE);
				getSecondView(OsceNowScoresActivity.this).setVisibility(View.GONE);
				getTimeLabel(OsceNowScoresActivity.this).setText("考试时间已过");
				getStatusLabel(OsceNowScoresActivity.this).setVisibility(View.GONE);
				break;
			// msg.obj is the hint text to speak. QUEUE_FLUSH drops anything still queued, so a new
			// hint cuts off the previous one.
			case 6:// 语音播报提示
				String sTips1 = (String) msg.obj;
				// && binds tighter than ||: speech runs when TTS exists and either timePlan is not
				// "2" or there are no student rows.
				if (getTts(OsceNowScoresActivity.this) != null && !examId.equals("2") || getTts(OsceNowScoresActivity.this) != null && myApp.rowList == null) {
					Log.i("语音播报", sTips1);
					getTts(OsceNowScoresActivity.this).speak(sTips1, TextToSpeech.QUEUE_FLUSH, null);
				}
				break;
			// Pre-start countdown. Colours are reset to the default resource, and the digits come
			// from beforeStartMillis.
			case 7:// 考试时长显示
				getHourView(OsceNowScoresActivity.this).setVisibility(View.VISIBLE);
				getMinuteView(OsceNowScoresActivity.this).setVisibility(View.VISIBLE);
				getSecondView(OsceNowScoresActivity.this).setVisibility(View.VISIBLE);
				getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
				getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
				getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));

				// Uses the same substring cuts as case 1, so formatTime must yield "HH:mm:ss".
				getHourView(OsceNowScoresActivity.this).setText(formatTime(beforeStartMillis).substring(0, 2)); // 时
				getMinuteView(OsceNowScoresActivity.this).setText(formatTime(beforeStartMillis).substring(3, 5)); // 分
				getSecondView(OsceNowScoresActivity.this).setText(formatTime(beforeStartMillis).substring(6, 8)); // 秒
				Object isEndStatus = msg.obj;
				if (isEndStatus != null) {
					String sIsEndStatus = (String) isEndStatus;
					getTimeLabel(OsceNowScoresActivity.this).setText(sIsEndStatus);
				}
				break;
			case 8:// 考试剩余时间:
				// Sent by tickBeforeStart when the pre-start countdown ends, so the label switches
				// to remaining exam time.
				getTimeLabel(OsceNowScoresActivity.this).setText("考试剩余时间：");
				break;
			// Exam time has run out for logins with an E_ID (tickExamTimer). Unlike case 6, speech
			// here happens when timePlan is "2" or when there are no student rows.
			case 9:// 考试时间已到
				getHourView(OsceNowScoresActivity.this).setVisibility(View.GONE);
				getMinuteView(OsceNowScoresActivity.this).setVisibility(View.GONE);
				getSecondView(OsceNowScoresActivity.this).setVisibility(View.GONE);
				getTimeLabel(OsceNowScoresActivity.this).setText("考试时间已到");
				getStatusLabel(OsceNowScoresActivity.this).setVisibility(View.GONE);
				String sTips2 = (String) msg.obj;
				if (getTts(OsceNowScoresActivity.this) != null && examId.equals("2") || getTts(OsceNowScoresActivity.this) != null && myApp.rowList == null) {
					Log.i("语音播报", sTips2);
					getTts(OsceNowScoresActivity.this).speak(sTips2, TextToSpeech.QUEUE_FLUSH, null);
				}

				break;
			// End of the exam. Demo data (no rows and no scoreTitle) only shows a completion
			// dialog, and userID "-1" shows the exit dialog. E_Type "1" or a known scoreTitle
			// saves locally. Any other E_Type uploads through addScoreInfoResponse behind a
			// loading dialog.
			case 10:// 考试结束
				if ((myApp.rowList == null) && (scoreTitle == null)) {
					showMessageDialog("提交成绩演示完成");
					break;
				}
				if(getIntent().getStringExtra("userID")!=null&&getIntent().getStringExtra("userID").equals("-1")){
					showExitDialog("演示完成");
					break;
				}
				// The E_Type "1" test runs first, so scoreTitle alone is enough to save locally
				// even for other exam types.
				if (myApp.getLoginInfo().E_Type != null && myApp.getLoginInfo().E_Type.equals("1")|| scoreTitle != null) {
					if (myApp.getLoginInfo().E_ID != null) {
						// Updates the row of the current student (U_ID equal to token) so the list
						// screen shows the new scores before saving. getLoginInfo() is
						// dereferenced here without a null check.
						for (HashMap<String, Object> hashMap : myApp.rowList) {

							String sUid = (String) hashMap.get("U_ID");
							String name = (String) hashMap.get("itemName");
							Log.i("zzz111", "myApp.gStudentId:"+myApp.token + "-----sUid" + sUid  );

							// A row without a U_ID makes this equals call throw
							// NullPointerException.
							if (sUid.equals(myApp.token)) {
								// The save-only configuration (IsAppStore "1", E_Type "1", IsGroup
								// "0") leaves the row untouched here.
								if (myApp.getLoginInfo().IsAppStore != null && myApp.getLoginInfo().IsAppStore.equals("1")&&myApp.getLoginInfo().E_Type.equals("1") && myApp.getLoginInfo().IsGroup.equals("0")) {

								}else{
									// Marks the row as not yet uploaded and rebuilds its score
									// text from scratch: one line per sheet. For example, totals
									// 8.5 and 10 give "8.50\n10.00".
									hashMap.put("itemZhuangtai", "未上传");
									hashMap.put("itemFenshu", "");
									// 得到每个item的个数
									for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
										// 得到相应的mark_sheet_item的得分相加
										String allSection = String.format("%.2f", getSumWithCheck(1, i));
										// 遍历mark_sheet_item相加分数显示在列表里面
										if (hashMap.get("itemFenshu")==null || hashMap.get("itemFenshu").equals("")) {
											// String.format uses the default locale, so the
											// decimal separator follows the device locale.
											hashMap.put("itemFenshu", allSection);
										} else {
											hashMap.put("itemFenshu", hashMap.get("itemFenshu") + "\n" + allSection);
										}
									}
									Log.i("zzz123", "sUid " + sUid + "--itemZhuangtai" + hashMap.get("itemZhuangtai") +"--name"+name);
								}

								break;
							}
						}
					}
					// saveScoreInfo also starts the next screen, so nothing after this branch
					// depends on staying here.
					saveScoreInfo();
				} else if (myApp.getLoginInfo().E_Type != null && !myApp.getLoginInfo().E_Type.equals("1")) {
					// Stored through setLoadingDialog so it can be fetched later with
					// getLoadingDialog.
					AnimatedMessageDialog loading = AnimatedMessageDialog.showLoading(OsceNowScoresActivity.this, "正在上传成绩", true, false, null);
					setLoadingDialog(OsceNowScoresActivity.this, loading);
					// The upload starts with sheet 0; the index is handed to ScoreUploadTask.
					addScoreInfoResponse(0);
				}
				Log.i("zzz", "addScoreInfo");

				break;

			}

		}

	};

	//页面元素相关
	public LinearLayout contentLayout2;
	public LinearLayout bottomLayout2;
	/**
	 * Threshold in the list touch listener: a drag distance greater than this value selects group
	 * 0, anything else group 1.
	 */
	public int pageIndex;
	public float scaleX;
	public float scaleY;
	public int currentIndex;
	/**
	 * Cleared when a drag selects group 1 with speakSwitchOne and autoSubmit set, and set again
	 * when group 0 is chosen in deduction mode.
	 */
	public boolean readOnlyMode = true;
	public boolean timerStarted = false;
	public boolean alertShown = false;
	public Bundle savedState;
	public TextView columnOneView;
	public TextView columnTwoView;
	public TextView columnThreeView;
	public TextView headingView;
	public TextView examNameView2;
	public boolean isScoreSaved = false;
	public String currentSubject;
	public String examMode;
	/** 存储Sharedpreferences**/
	public SharedPreferences prefs;
	/**
	 * Comment text restored into the non-student footer. An empty string shows the add-comment
	 * prompt, and any other text becomes the current comment.
	 */
	public String lastStatus;
	/**
	 * Student number from the "userNumber" extra, shown in brackets. Sheet headers show the
	 * computed total only when it is "0"; otherwise they start at "0.00".
	 */
	public String examId2;
	/**
	 * Used as student_id and to match the user list in local saves when there is no E_ID.
	 * uiHandler case 10 also treats a non-null value as a reason to save locally.
	 */
	public String scoreTitle;
	public TextView timeLabel2;
	/** 笔记**/
	public String comment = "";
	public ScrollView scrollView;
	/**
	 * The title TextView of every inflated child row, appended only when a new row view is
	 * inflated. adjustTextSize reads the first entry and resizes all of them.
	 */
	public List<TextView> scoreViews2 = new ArrayList<TextView>();
	/**
	 * The outer index is the mark sheet index; onCreate stores one element per sheet.
	 * For each item index, a list of maps with MSIR_ID, StartPos and EndPos keys, which
	 * highlightMarkedText uses to colour ranges.
	 */
	public ArrayList<ArrayList<LinkedHashMap<String, Object>>> dotsByItem = new ArrayList<ArrayList<LinkedHashMap<String, Object>>>();
	/**
	 * Adapter-style group index kept on the activity. The adapters use their own groupIndex field.
	 */
	public int groupIndex = 0;
	public TextView timerTextView;
	public TextView timerTextView2;
	public TextView footerTextView2;
	public TextView hintView;
	public List<TextView> labelViews = new ArrayList<TextView>();
	/**
	 * Loaded from timeSpeakSwitch3. It enables the spoken hint at firstAlertTime and is also
	 * checked by the list touch listener.
	 */
	public Boolean autoSubmit = false;
	/**
	 * Child row title size in sp, read from sampleFontSize (default 16) and changed in steps of
	 * one by adjustTextSize. New rows take the current value when inflated.
	 */
	public int fontSize = 16; //字体大小
	public Boolean handTouchShowScore = true;
	public TextView addCommentLabel;
	/**
	 * Path of the signature image. It is stored in studentinfo and uploaded with the score.
	 */
	public String signaturePath;
	/**
	 * Set by ScoreUploadCallback when the server reports a duplicate submission or a submission
	 * error for any sheet, and reported once the last sheet is done.
	 */
	public boolean duplicateSubmit;
	public boolean submitError;

    /**
     * Static, so every instance and both submit paths share one two-second click window.
     */
    public static long lastClickTime;
    public DragTouchListener scoreLoader;
    public Rect clipRect;
    public TextView contentTextView;
    public TextView commentView;
    public ImageView signView;
    public TextView countdownView;
    public AnimatedMessageDialog loadingDialog;
    public TextView labelText;
    public LinearLayout bottomLayout3;
    public float lastX;
    public float lastY;
    public int scoreCount;
    public TextView titleView2;
    public boolean hideName;
    public TextView questionNumberView;
    /**
     * Kept on the activity; the shown code only initialises it to an empty string.
     */
    public String selectedDots = "";
    public boolean scoreChanged = false;
    public boolean previewShown = false;
    public Boolean isFinished;
    public boolean touchMoved;
    public boolean touchStarted;
    public boolean touchHandled;
    public boolean initialized;
    public String studentRole;
    public List<TextView> footerViews;
    public int currentGroupIndex;

    /**
     * Static get/set pairs from here on read or write one field of the given activity. Each setter
     * returns the value it stored, so it can be used inside an expression.
     */
    public static TextView getHeadingView(OsceNowScoresActivity activity) {
        return activity.headingView;
    }

    public static TextView getQuestionNumberView(OsceNowScoresActivity activity) {
        return activity.questionNumberView;
    }

    public static TextView getContentTextView(OsceNowScoresActivity activity) {
        return activity.contentTextView;
    }

    public static ExpandableListView callCreateItemListView(OsceNowScoresActivity activity, MarkSheet.MarkData data, int index) {
        return activity.createSheetListView(data, index);
    }

    public static TextView getGradeView(OsceNowScoresActivity activity) {
        return activity.gradeView;
    }

    public static long getStartTime(OsceNowScoresActivity activity) {
        return activity.startTime;
    }

    public static String getStudentRole(OsceNowScoresActivity activity) {
        return activity.studentRole;
    }

    public static AbsoluteLayout getAbsoluteLayout(OsceNowScoresActivity activity) {
        return activity.absoluteLayout;
    }

    public static Boolean getDeductMode(OsceNowScoresActivity activity) {
        return activity.deductMode;
    }

    public static Rect getClipRect(OsceNowScoresActivity activity) {
        return activity.clipRect;
    }

    public static String getStudentId(OsceNowScoresActivity activity) {
        return activity.studentId;
    }

    public static Rect setClipRect(OsceNowScoresActivity activity, Rect rect) {
        activity.clipRect = rect;
        return rect;
    }

    public static boolean isAlertRunning(OsceNowScoresActivity activity) {
        return activity.alertRunning;
    }

    public static RelativeLayout getBodyLayout(OsceNowScoresActivity activity) {
        return activity.bodyLayout;
    }

    public static boolean setAlertRunning(OsceNowScoresActivity activity, boolean running) {
        activity.alertRunning = running;
        return running;
    }

    public static RelativeLayout getRootLayout(OsceNowScoresActivity activity) {
        return activity.rootLayout;
    }

    public static boolean isReadOnlyMode(OsceNowScoresActivity activity) {
        return activity.readOnlyMode;
    }

    public static DragTouchListener getScoreLoader(OsceNowScoresActivity activity) {
        return activity.scoreLoader;
    }

    public static Bitmap setSignBitmap(OsceNowScoresActivity activity, Bitmap bitmap) {
        activity.signBitmap = bitmap;
        return bitmap;
    }

    public static DragTouchListener setScoreLoader(OsceNowScoresActivity activity, DragTouchListener listener) {
        activity.scoreLoader = listener;
        return listener;
    }

    public static Bitmap callScaleBitmap(OsceNowScoresActivity activity, Bitmap bitmap) {
        return activity.resizeBitmap(bitmap);
    }

    public static AbsoluteLayout.LayoutParams getAbsoluteLayoutParams(OsceNowScoresActivity activity) {
        return activity.absoluteLayoutParams;
    }

    public static String getComment(OsceNowScoresActivity activity) {
        return activity.comment;
    }

    public static int getSelectedIndex(OsceNowScoresActivity activity) {
        return activity.selectedIndex;
    }

    public static String setComment(OsceNowScoresActivity activity, String text) {
        activity.comment = text;
        return text;
    }

    public static long getElapsedTime(OsceNowScoresActivity activity) {
        return activity.elapsedTime;
    }

    public static TextToSpeech getTts(OsceNowScoresActivity activity) {
        return activity.tts;
    }

    public static Handler getHandler(OsceNowScoresActivity activity) {
        return activity.uiHandler;
    }

    public static String callFormatTime(OsceNowScoresActivity activity, long time) {
        return activity.formatTime(time);
    }

    public static float getLastX(OsceNowScoresActivity activity) {
        return activity.lastX;
    }

    public static float setLastX(OsceNowScoresActivity activity, float x) {
        activity.lastX = x;
        return x;
    }

    public static float getLastY(OsceNowScoresActivity activity) {
        return activity.lastY;
    }

    public static float setLastY(OsceNowScoresActivity activity, float y) {
        activity.lastY = y;
        return y;
    }

    public static int getFontSize(OsceNowScoresActivity activity) {
        return activity.fontSize;
    }

    public static int getScoreCount(OsceNowScoresActivity activity) {
        return activity.scoreCount;
    }

    public static int setScoreCount(OsceNowScoresActivity activity, int count) {
        activity.scoreCount = count;
        return count;
    }

    public static boolean isTouchHandled(OsceNowScoresActivity activity) {
        return activity.touchHandled;
    }

    public static boolean setTouchHandled(OsceNowScoresActivity activity, boolean handled) {
        activity.touchHandled = handled;
        return handled;
    }

    public static boolean isTouchMoved(OsceNowScoresActivity activity) {
        return activity.touchMoved;
    }

    public static boolean setTouchMoved(OsceNowScoresActivity activity, boolean moved) {
        activity.touchMoved = moved;
        return moved;
    }

    public static TextView getRemarkLabel(OsceNowScoresActivity activity) {
        return activity.remarkLabel;
    }

    public static boolean isTouchStarted(OsceNowScoresActivity activity) {
        return activity.touchStarted;
    }

    public static TextView getTitleView2(OsceNowScoresActivity activity) {
        return activity.titleView2;
    }

    public static boolean setTouchStarted(OsceNowScoresActivity activity, boolean started) {
        activity.touchStarted = started;
        return started;
    }

    public static void callShowError(OsceNowScoresActivity activity, String text) {
        activity.showMessageDialog(text);
    }

    public static void callShowMessage(OsceNowScoresActivity activity, String text) {
        activity.showMessageDialog(text);
    }

    public static void callUpdateCountdown(OsceNowScoresActivity activity) {
        activity.tickCountdown();
    }

    public static long getEndTime(OsceNowScoresActivity activity) {
        return activity.endTime;
    }

    /**
     * The timestamp is updated even when the click is refused. For example, clicks at 1000, 2500
     * and 4000 ms are all rapid, because each gap is 1500 ms. Only a 2000 ms pause lets the next
     * click through.
     */
    public static boolean isRapidClick() {
        long current = System.currentTimeMillis();
        boolean isRapid = current - lastClickTime < 2000L;
        lastClickTime = current;
        return isRapid;
    }

    public static AnimatedMessageDialog getLoadingDialog(OsceNowScoresActivity activity) {
        return activity.loadingDialog;
    }

    public static AnimatedMessageDialog setLoadingDialog(OsceNowScoresActivity activity, AnimatedMessageDialog dialog) {
        activity.loadingDialog = dialog;
        return dialog;
    }

    /**
     * Forwards to resetLayout, whose body is empty.
     */
    public static void callSelectGroup(OsceNowScoresActivity activity, int index) {
        activity.resetLayout(index);
    }

    public static int getPageIndex(OsceNowScoresActivity activity) {
        return activity.pageIndex;
    }

    public static Timer getBeforeTimer(OsceNowScoresActivity activity) {
        return activity.beforeTimer;
    }

    /**
     * Parameter order differs from highlightMarkedText's names: the text passed here is the item
     * id to match in dotsByItem, and the index is the sheet position.
     */
    public static void callSetScoreText(OsceNowScoresActivity activity, String text, TextView view, int index) {
        activity.highlightMarkedText(text, view, index);
    }

    public static Timer setBeforeTimer(OsceNowScoresActivity activity, Timer timer) {
        activity.beforeTimer = timer;
        return timer;
    }

    public static TextView getNameView(OsceNowScoresActivity activity) {
        return activity.nameView;
    }

    public static String getCheckId(OsceNowScoresActivity activity) {
        return activity.checkId;
    }

    public static ScrollView getScrollView(OsceNowScoresActivity activity) {
        return activity.scrollView;
    }

    public static Boolean getAutoSubmit(OsceNowScoresActivity activity) {
        return activity.autoSubmit;
    }

    public static TextView getStatusLabel(OsceNowScoresActivity activity) {
        return activity.statusLabel;
    }

    public static TextView getCountdownView(OsceNowScoresActivity activity) {
        return activity.countdownView;
    }

    public static List getListViews2(OsceNowScoresActivity activity) {
        return activity.listViews2;
    }

    public static LoginInfoType getLoginInfo(OsceNowScoresActivity activity) {
        return activity.loginInfo;
    }

    public static int getCurrentGroupIndex(OsceNowScoresActivity activity) {
        return activity.currentGroupIndex;
    }

    public static LoginInfoType setLoginInfo(OsceNowScoresActivity activity, LoginInfoType info) {
        activity.loginInfo = info;
        return info;
    }

    public static int setCurrentGroupIndex(OsceNowScoresActivity activity, int index) {
        activity.currentGroupIndex = index;
        return index;
    }

    public static TextView getColumnOneView(OsceNowScoresActivity activity) {
        return activity.columnOneView;
    }

    public static boolean isScoreChanged(OsceNowScoresActivity activity) {
        return activity.scoreChanged;
    }

    public static List getScoreViews2(OsceNowScoresActivity activity) {
        return activity.scoreViews2;
    }

    public static boolean setScoreChanged(OsceNowScoresActivity activity, boolean changed) {
        activity.scoreChanged = changed;
        return changed;
    }

    public static TextView getColumnTwoView(OsceNowScoresActivity activity) {
        return activity.columnTwoView;
    }

    public static boolean isPreviewShown(OsceNowScoresActivity activity) {
        return activity.previewShown;
    }

    public static TextView getColumnThreeView(OsceNowScoresActivity activity) {
        return activity.columnThreeView;
    }

    public static boolean setPreviewShown(OsceNowScoresActivity activity, boolean shown) {
        activity.previewShown = shown;
        return shown;
    }

    public static List getFooterViews(OsceNowScoresActivity activity) {
        return activity.footerViews;
    }

    public static TextView getHintView(OsceNowScoresActivity activity) {
        return activity.hintView;
    }

    /**
     * uiHandler shows the clock two digits per view: hours in textViewOne, minutes in textViewTwo
     * and seconds in textViewThree. labelText names the current phase.
     */
    public static TextView getHourView(OsceNowScoresActivity activity) {
        return activity.textViewOne;
    }

    public static TextView getMinuteView(OsceNowScoresActivity activity) {
        return activity.textViewTwo;
    }

    public static TextView getSecondView(OsceNowScoresActivity activity) {
        return activity.textViewThree;
    }

    public static TextView getTimeLabel(OsceNowScoresActivity activity) {
        return activity.labelText;
    }

    public static String getProgressStep(OsceNowScoresActivity activity) {
        return activity.progressStep;
    }

    /**
     * One score view per mark sheet, in sheet order, filled by createSheetListView.
     */
    public static List<TextView> getScoreViews(OsceNowScoresActivity activity) {
        return activity.scoreViews;
    }

    public static String getSignaturePath(OsceNowScoresActivity activity) {
        return activity.signaturePath;
    }

    public static String setSignaturePath(OsceNowScoresActivity activity, String path) {
        activity.signaturePath = path;
        return path;
    }

    public static boolean isDuplicateSubmit(OsceNowScoresActivity activity) {
        return activity.duplicateSubmit;
    }

    public static boolean setDuplicateSubmit(OsceNowScoresActivity activity, boolean duplicate) {
        activity.duplicateSubmit = duplicate;
        return duplicate;
    }

    public static boolean isSubmitError(OsceNowScoresActivity activity) {
        return activity.submitError;
    }

    public static boolean setSubmitError(OsceNowScoresActivity activity, boolean error) {
        activity.submitError = error;
        return error;
    }

    /**
     * Opens the signature dialog with the signature saved under "writeDialg" already drawn, so the
     * examiner can reuse it. As in addSubmitFooter, the new signature is remembered only while
     * globalSetting is enabled.
     */
    public final void refreshSignView() {
        // The dialog is preloaded with the PNG at signaturePath, so that path must be set before
        // this call; both submit paths set it from writeDialg first.
        SignatureDialog dialog = new SignatureDialog(OsceNowScoresActivity.this, new SignatureCallback() {
            @Override
            public void onSignature(Object signatureBitmap) {
                // Resizing comes first because saveBitmapToFile writes signBitmap; swapping these
                // two calls would save the previous signature.
                setSignBitmap(OsceNowScoresActivity.this, resizeBitmap((Bitmap) signatureBitmap));
                setSignaturePath(OsceNowScoresActivity.this, saveBitmapToFile());

                if (globalSetting.isEnabled()) {
                    // saveSignature writes the unscaled bitmap to one fixed file name, so each
                    // remembered signature replaces the previous one on disk.
                    prefs.edit().putString("writeDialg", "1," + saveSignature((Bitmap) signatureBitmap)).commit();
                } else {
                    prefs.edit().putString("writeDialg", "0").commit();
                }
            }

        }, getHandler(OsceNowScoresActivity.this), AppUtils.loadBitmapAsPng(getSignaturePath(OsceNowScoresActivity.this)));
        dialog.show();
    }

    /**
     * Builds an icon, an "add comment" label and a hidden comment view in one horizontal row. It
     * reassigns the clockIcon, addCommentLabel and commentView fields on every call, so
     * onActivityResult updates the row built most recently.
     */
    public final LinearLayout createAddCommentRow() {
        // The shared layoutParams field is replaced here; the row's margins are raw pixels, not
        // dp.
        layoutParams= new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 10, 0, 10);
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams clockIconParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        LinearLayout.LayoutParams addCommentLabelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        clockIconParams.gravity = Gravity.CENTER_VERTICAL;
        addCommentLabelParams.gravity = Gravity.CENTER_VERTICAL;
        // Reassigning these fields detaches any earlier row from the comment updates.
        clockIcon = new ImageView(this);
        addCommentLabel = new TextView(this);
        commentView = new TextView(this);
        clockIcon.setLayoutParams(clockIconParams);
        addCommentLabel.setLayoutParams(addCommentLabelParams);
        clockIcon.setBackgroundResource(2131165544);
        addCommentLabel.setText("添加评语");
        addCommentLabel.setTextSize(14);

        // Reads back the 14sp size already converted to pixels. With density 2.0 and font scale
        // 1.0 that is 28px. Both views are then sized from this one raw value. With both
        // ViewUtils scales at 1.0, large screens get 28 * 0.75 = 21px and other screens get 28 *
        // 0.95 = 26.6px. commentView is sized from the label's value, so changing setTextSize(14)
        // above changes both views.
        float rawTextSize = addCommentLabel.getTextSize();
        if(AppUtils.isLargeScreen(this)){
            addCommentLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (ViewUtils.widthRatio * rawTextSize * ViewUtils.densityScale* 0.75));
            commentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (rawTextSize * ViewUtils.widthRatio * ViewUtils.densityScale* 0.75));
        }else {
            addCommentLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (ViewUtils.widthRatio * rawTextSize * ViewUtils.densityScale* 0.95));
            commentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (rawTextSize * ViewUtils.widthRatio * ViewUtils.densityScale* 0.95));
        }
        addCommentLabel.setTextColor(getResources().getColor(2131034160));
        addCommentLabel.setPadding(dpToPx(10),0,0,0);

        layout.addView(clockIcon);
        layout.addView(addCommentLabel);
        layout.addView(commentView);

        // The comment view stays hidden until a remark or a returned comment exists. Those paths
        // then hide the icon and label instead.
        commentView.setVisibility(View.GONE);
        commentView.setPadding(0, 10, 0, 10);

        return layout;
    }
    /**
     * Inflates the floating submit button and places it at an absolute screen position inside a
     * new AbsoluteLayout added to rootLayout. rootLayout must already be found by onCreate.
     * setupLayoutListener depends on the fields set here.
     */
    public final void setupFloatingLayout() {

        // The inflated layout is kept in bodyLayout, which DragTouchListener later moves and which
        // gets the submit click handler.
        bodyLayout = (RelativeLayout) LayoutInflater.from(this).inflate(2131427442, null, false);
        ViewUtils.adaptLayout(bodyLayout.findViewById(R.id.button_wrap), true);
        titleView = (TextView) bodyLayout.findViewById(R.id.submit_button);
        // Any non-null MarkSheet_position extra turns the button into a two-line "end / preview"
        // label.
        if(getIntent().getStringExtra("MarkSheet_position")!=null){
            titleView.setText("结束\n预览");
        }
        // 200 of 255 makes the button background about 78 % opaque.
        titleView.getBackground().setAlpha(200);

    // 获取屏幕的宽高
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Full display size in pixels, used to place the button near the bottom edge.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        Log.i(LogTags.TAG, "screenWidth: " + screenWidth + "screenHeight" + screenHeight);
        // 测量按钮尺寸
        titleView.measure(0,0);

        // 边距
        float scale = getResources().getDisplayMetrics().density;
        // 10dp converted to pixels with rounding. At density 2.0 this is 20.5, which truncates to
        // 20.
        selectedIndex = (int) ((10.0f * scale) + 0.5);
        // On large screens the button starts at one fifteenth of the width and twice the
        // navigation bar height (plus 20 px each) above the bottom. For example, 1920 x 1200 with
        // a 48 px bar gives x 128 and y 1200 - 136 = 1064.
        if(AppUtils.isLargeScreen(this)){
            absoluteLayoutParams = new AbsoluteLayout.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    screenWidth/15,
                    screenHeight-getNavigationBarHeight(this)*2);
        }else {
            // Elsewhere the button sits one margin from the left and one margin plus its measured
            // height above the bottom. measure(0,0) above makes getMeasuredHeight valid before
            // layout.
            absoluteLayoutParams = new AbsoluteLayout.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    selectedIndex,
                    screenHeight-titleView.getMeasuredHeight()-selectedIndex);
        }


        // 按钮布局
        absoluteLayout = new AbsoluteLayout(this);
        // The AbsoluteLayout wraps its content and is added on top of the existing root children,
        // so the button floats over the lists.
        rootLayout.addView(absoluteLayout, new ViewGroup.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        // The button's coordinates come from absoluteLayoutParams; DragTouchListener changes the
        // same object when the button is dragged.
        absoluteLayout.addView(bodyLayout, absoluteLayoutParams);
    }

    public TextView nameText;
    public String bankName;
    public boolean examinerMode;
    /**  自定义BaseExpandableListAdapter类**/
    public ExpandableMarkAdapter markAdapter;
    public AnimatedMessageDialog messageDialog;
    public ImageView commentImage;
    public RelativeLayout topLayout;
    public String remark;
    public TextView submitText;
    public int sheetCount;
    public Boolean submitAllowed;
    public String stationName;
    public LinearLayout.LayoutParams signatureParams;
    public Bitmap signatureImage;
    public TextView noteTextView;

    /**
     * 添加计分表底部添加评论，提示等
     */
    public final void addSubmitFooter(ExpandableListView listView) {
        // Footer for the last sheet's list: the comment row and, for some logins, the submit
        // button. It has a transparent background, so the list background shows through.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setPadding(0, 15, 0, 15);
        linearLayout.setBackgroundColor(0x00000000);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // Button placement depends on the login. With an E_ID the button is centred with vertical
        // margins, otherwise it is right-aligned with a 20 px right margin.
        LinearLayout.LayoutParams linearParams_9 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null) {
            linearParams_9.gravity = Gravity.CENTER;
            linearParams_9.setMargins(0, 20, 0, 20);
        } else {
            linearParams_9.gravity = Gravity.RIGHT;
            linearParams_9.setMargins(0, 20, 20, 20);
        }

        // The submitButton field is replaced, so tickCountdown restyles this footer button.
        submitButton = new Button(this);
        submitButton.setLayoutParams(linearParams_9);

        submitButton.setTextSize(14);
        // Label choice. With no stored signature ("0") it reads "save scores" for IsAppStore "1"
        // and "sign and submit" otherwise. With a stored signature, E_ID logins see "sign and
        // submit" and others "go sign".
        if (prefs.getString("writeDialg", "0").equals("0")) {
            submitButton.setText("签名提交成绩");
            if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore != null && globalSetting.getLoginInfo().IsAppStore.equals("1")) {
                submitButton.setText("保存成绩");
            } else {
                submitButton.setText("签名提交成绩");
            }
        } else {
            if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null) {
                submitButton.setText("签名提交成绩");
            } else {
                submitButton.setText("去签名");
            }
        }
        submitButton.setPadding(50, 15, 50, 15);

        // getTextSize returns pixels, so the 14sp value is rescaled directly. For example, 28 px
        // with both ratios at 1.0 gives 21 px on large screens and 26.6 px elsewhere.
        float size = submitButton.getTextSize();
        if (AppUtils.isLargeScreen(this)) { // 适配大屏小字体
            submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (size * ViewUtils.screenRatio * ViewUtils.fontScale * 0.75));
        } else {
            submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (size * ViewUtils.screenRatio * ViewUtils.fontScale * 0.95));
        }

        submitButton.setGravity(Gravity.CENTER);

        // With timePlan "0" and an E_ID, the button starts greyed and disabled while startTime is
        // positive. Click-time gating is still done by isRated.
        if (prefs.getString("timePlan", "1").equals("0") && globalSetting.getLoginInfo().E_ID != null) {
            if (startTime > 0) {
                submitButton.setTextColor(getResources().getColor(R.color.inactive_text));
                submitButton.setBackgroundResource(R.color.activequiz_buttonleft);
                isRated = false;
            } else {
                submitButton.setTextColor(getResources().getColor(R.color.white));
                submitButton.setBackgroundResource(R.color.inactive_buttonleft);
                isRated = true;
            }
        } else {
            submitButton.setTextColor(getResources().getColor(R.color.white));
            submitButton.setGravity(Gravity.CENTER);
            submitButton.setBackgroundResource(R.color.inactive_buttonleft);
        }

        // Validates every sheet, then either saves directly (save-only mode) or opens a signature
        // dialog. The dialog's callback only stores the signature; it does not submit.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a second tap inside the shared two-second window, so a double tap cannot
                // open two dialogs.
                if (isRapidClick()) {
                    return;
                }
                // With timePlan "0", submission is refused until isRated allows it, whatever
                // the button's colour.
                if (prefs.getString("timePlan", "1").equals("0") && !isRated) {
                    return;
                }

                // First pass over all sheets: counts unscored children (Item_Score "-1"). With
                // modelValue "1", a value item (Score_Type "0") worth "0.00" is not counted. With
                // any other modelValue, blanks are filled with full marks instead. Example: three
                // blanks, one of them a zero-point value item, give nullCount 2.
                boolean isAllScored = true;
                int nullCount = 0;
                for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
                    // The scan runs only while the global mark sheet has sheets, although it reads
                    // the local copy.
                    if (markSheet != null && ((GlobalSetting) getApplication()).getMarkSheet().mark_sheet_list.size() > 0) {
                        for (int j = 0; j < markSheet.mark_sheet_list.get(i).item_list.size(); j++) {
                            for (int k = 0; k < markSheet.mark_sheet_list.get(i).item_list.get(j).children_item_list.size(); k++) {
                                MarkSheet.children_item children = (MarkSheet.children_item) markSheet.mark_sheet_list.get(i).item_list.get(j).children_item_list.get(k);
                                if (children.Item_Score.equals("-1")) {
                                    if (modelValue.equals("1")) {
                                        if (children.Score_Type.equals("0") && children.MSI_Score.equals("0.00")) {
                                        } else {
                                            isAllScored = false;
                                            nullCount++;
                                        }
                                    } else {
                                        // Outside modelValue "1", an unscored item silently gets
                                        // its maximum MSI_Score.
                                        children.Item_Score = children.MSI_Score;
                                    }
                                }
                            }
                        }
                    }

                    // Second pass on the same sheet, after counting, so nullCount still includes
                    // items that are zero-filled here.
                    for (int j = 0; j < markSheet.mark_sheet_list.get(i).item_list.size(); j++) {
                        for (int k = 0; k < markSheet.mark_sheet_list.get(i).item_list.get(j).children_item_list.size(); k++) {
                            MarkSheet.children_item children = (MarkSheet.children_item) markSheet.mark_sheet_list.get(i).item_list.get(j).children_item_list.get(k);

                            // 评分验证关闭,未评分为0
                            if (children.Item_Score.equals("-1") && modelValue.equals("1") && Integer.parseInt(prefs.getString("verification_score", "0")) == 0) {
                                // Only when verification_score is "0": blanks become "0.00" so the
                                // saved sheet has no "-1" values.
                                children.Item_Score = "0.00";
                            }

                            // A rating item (Score_Type "1") at 0.00 is marked with rating "1".
                            if (children.Score_Type.equals("1") && children.Item_Score.equals("0.00") && modelValue.equals("1")) {
                                children.rating = "1";
                            }
                        }
                    }
                    // Overwritten for each sheet, so after the loop isLoaded reflects the last
                    // sheet only.
                    if (markSheet.mark_sheet_list.get(i).MarkSheetNumber2.equals("0"))
                    {
                        isLoaded = true;
                    } else {
                        isLoaded = false;
                    }
                }

                // With isLoaded true, blanks block submission only when verification_score is 1.
                // The dialog reports nullCount, for example "还有2项未打分…" for two blanks.
                if (isLoaded) {
                    // Integer.parseInt throws NumberFormatException if the stored
                    // verification_score is not a whole number.
                    if (Integer.parseInt(prefs.getString("verification_score", "0")) != 1) { // 评分验证关闭，分数不验证

                    }else{
                        // Returning here keeps the signature dialog closed until every counted
                        // item has a score.
                        if (nullCount != 0) {
                            String message = String.format("还有%d项未打分，请完成打分再提交", nullCount);
                            new AlertDialog.Builder(OsceNowScoresActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                                    .setTitle("提示")
                                    .setMessage(message)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                            return;
                        }
                    }

                } else {
                    // Outside strict check, blanks block submission unless hasFullScore allows
                    // it. The count in the message is the same nullCount.
                    if (!hasFullScore) {
                        // isAllScored is false whenever nullCount is above zero, so this test
                        // matches the nullCount test.
                        if (!isAllScored) {
                            String message = String.format("还有%d项未打分，请完成打分再提交", nullCount);
                            new AlertDialog.Builder(OsceNowScoresActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示").setMessage(message)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                            return;
                        }
                    }
                }

                // Save-only mode: IsAppStore "1", E_Type "1", IsGroup "0" and studentId "0".
                // Scores are saved without a signature. The student's row is marked as saved and
                // given comma-joined totals, for example "8.50,10.00".
                if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore != null && globalSetting.getLoginInfo().IsAppStore.equals("1") &&
                        globalSetting.getLoginInfo().E_Type.equals("1") && globalSetting.getLoginInfo().IsGroup.equals("0")&&globalSetting.getStudentId().equals("0")) { // 演示模式

                    // userID "-1" is the demo entry: it shows the completion dialog and closes
                    // without saving.
                    if(getIntent().getStringExtra("userID")!=null&&getIntent().getStringExtra("userID").equals("-1")){
                        showExitDialog("演示完成");
                        return;
                    }

                    // Only the first row whose U_ID equals token is updated; a row with a null
                    // U_ID makes the equals call throw.
                    for (HashMap<String, Object> u : globalSetting.rowList) {
                        String sUid = (String) u.get("U_ID");
                        String name = (String) u.get("itemName");
                        Log.i("zzz111", "myApp.gStudentId:" + globalSetting.token + "-----sUid" + sUid);
                        if (sUid.equals(globalSetting.token)) {
                            u.put("itemZhuangtai", "已保存");
                            String minfo = "";
                            for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
                                if (minfo.equals("")) {
                                    minfo = scoreFormat.format(getSumWithCheck(1, i));
                                } else {
                                    minfo = minfo + "," + scoreFormat.format(getSumWithCheck(1, i));
                                }
                            }
                            u.put("itemFenshu", minfo);
                            break;
                        }
                    }
                    // saveScoreInfo queues the database writes and also starts the next screen.
                    saveScoreInfo();
                    return;
                }

                // The condition holds exactly when login info exists and E_ID is null: the
                // local-login signature flow.
                if (globalSetting.getLoginInfo() != null && (globalSetting.getLoginInfo() == null || globalSetting.getLoginInfo().E_ID == null)) {
                    // No stored signature: the dialog opens blank and shows examId2 and the first
                    // sheet's total.
                    if (prefs.getString("writeDialg", "0").equals("0")) {
                        // The dialog receives getHandler(this), so it can post to uiHandler.
                        SignatureDialog dialog2 = new app.scoring.SignatureDialog(OsceNowScoresActivity.this, new app.scoring.SignatureCallback() {
                            @Override
                            public void onSignature(Object signatureBitmap) {
                                // 签名完成
                                setSignBitmap(OsceNowScoresActivity.this, resizeBitmap((Bitmap) signatureBitmap));
                                setSignaturePath(OsceNowScoresActivity.this, saveBitmapToFile());

                                // For local logins, the scaled file's path is remembered as
                                // "1,<path>" only while globalSetting is enabled; otherwise the
                                // flag is reset to "0".
                                if (globalSetting.getLoginInfo().E_ID == null) {
                                    if (globalSetting.isEnabled()) {
                                        prefs.edit().putString("writeDialg", "1," + getSignaturePath(OsceNowScoresActivity.this)).commit();
                                    } else {
                                        prefs.edit().putString("writeDialg", "0").commit();
                                    }
                                }

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 15;
                                options.inTempStorage = new byte[5 * 1024];
                                BitmapFactory.decodeFile(getSignaturePath(OsceNowScoresActivity.this), options);

                            }

                        }, getHandler(OsceNowScoresActivity.this), "", examId2, scoreFormat.format(getSumWithCheck(1, 0)));
                        // Submission does not wait for the dialog; storing the signature is all
                        // the callback does.
                        dialog2.show();

                    } else { // 上次签名
                        if (prefs.getString("writeDialg", "0").equals("0")) {
                            Toast.makeText(globalSetting, "当前无保存的签名", Toast.LENGTH_SHORT).show();

                            SignatureDialog dialog2 = new app.scoring.SignatureDialog(OsceNowScoresActivity.this, new app.scoring.SignatureCallback() {
                                @Override
                                public void onSignature(Object signatureBitmap) {
                                    // 签名完成
                                    setSignBitmap(OsceNowScoresActivity.this, resizeBitmap((Bitmap) signatureBitmap));
                                    setSignaturePath(OsceNowScoresActivity.this, saveBitmapToFile());

                                    if (globalSetting.getLoginInfo().E_ID == null) {
                                        prefs.edit().putString("writeDialg", "1," + getSignaturePath(OsceNowScoresActivity.this)).commit();
                                    }
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 15;
                                    options.inTempStorage = new byte[5 * 1024];
                                    BitmapFactory.decodeFile(getSignaturePath(OsceNowScoresActivity.this), options);
                                }

                            }, getHandler(OsceNowScoresActivity.this), "", examId2, scoreFormat.format(getSumWithCheck(1, 0)));
                            dialog2.show();
                        } else {
                            // writeDialg holds "1,<path>". Spaces are removed and the path is the
                            // second comma-separated field, for example "1,/data/osce/123.png"
                            // gives "/data/osce/123.png". A path containing a comma would be cut
                            // at the comma.
                            String ss = prefs.getString("writeDialg", "0").replace(" ", "");
                            List<String> result = Arrays.asList(ss.split(","));

                            setSignaturePath(OsceNowScoresActivity.this, result.get(1));

                            // The stored signature is drawn in the dialog through loadBitmapAsPng,
                            // so the examiner can confirm or redraw it.
                            SignatureDialog dialog2 = new app.scoring.SignatureDialog(OsceNowScoresActivity.this, new app.scoring.SignatureCallback() {
                                @Override
                                public void onSignature(Object signatureBitmap) {
                                    setSignBitmap(OsceNowScoresActivity.this, resizeBitmap((Bitmap) signatureBitmap));
                                    setSignaturePath(OsceNowScoresActivity.this, saveBitmapToFile());

                                    if (globalSetting.isEnabled()) {
                                        // The remembered path is the one returned by
                                        // saveSignature for the unscaled bitmap, not the
                                        // path set just above from saveBitmapToFile.
                                        prefs.edit().putString("writeDialg", "1," + saveSignature((Bitmap) signatureBitmap)).commit();
                                    } else {
                                        prefs.edit().putString("writeDialg", "0").commit();
                                    }
                                }

                            }, getHandler(OsceNowScoresActivity.this), AppUtils.loadBitmapAsPng(getSignaturePath(OsceNowScoresActivity.this)));
                            dialog2.show();

                        }
                    }

                    return;
                }

                // Logins with an E_ID follow the same stored-or-blank choice. The blank dialog
                // here gets no student name, number or total.
                if (prefs.getString("writeDialg", "0").equals("0")) {
                    // In this callback the resized file is written before the remembered copy, so
                    // signaturePath points at the scaled image.
                    SignatureDialog dialog2 = new app.scoring.SignatureDialog(OsceNowScoresActivity.this, new app.scoring.SignatureCallback() {
                        @Override
                        public void onSignature(Object signatureBitmap) {
                            setSignBitmap(OsceNowScoresActivity.this, resizeBitmap((Bitmap) signatureBitmap));
                            setSignaturePath(OsceNowScoresActivity.this, saveBitmapToFile());

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 15;
                            options.inTempStorage = new byte[5 * 1024];
                            BitmapFactory.decodeFile(getSignaturePath(OsceNowScoresActivity.this), options);

                            if (globalSetting.isEnabled()) {
                                prefs.edit().putString("writeDialg", "1," + saveSignature((Bitmap) signatureBitmap)).commit();
                            } else {
                                prefs.edit().putString("writeDialg", "0").commit();
                            }
                        }

                    }, getHandler(OsceNowScoresActivity.this));
                    dialog2.show();

                } else {

                    String ss = prefs.getString("writeDialg", "0").replace(" ", "");
                    List<String> result = Arrays.asList(ss.split(","));

                    // The stored path is set before the dialog is built, because loadBitmapAsPng
                    // reads it as the dialog's initial image.
                    setSignaturePath(OsceNowScoresActivity.this, result.get(1));

                    // Sign
                    SignatureDialog dialog2 = new app.scoring.SignatureDialog(OsceNowScoresActivity.this, new app.scoring.SignatureCallback() {
                        @Override
                        public void onSignature(Object signatureBitmap) {
                            setSignBitmap(OsceNowScoresActivity.this, resizeBitmap((Bitmap) signatureBitmap));
                            setSignaturePath(OsceNowScoresActivity.this, saveBitmapToFile());

                            if (globalSetting.isEnabled()) {
                                prefs.edit().putString("writeDialg", "1," + saveSignature((Bitmap) signatureBitmap)).commit();
                            } else {
                                prefs.edit().putString("writeDialg", "0").commit();
                            }
                        }

                    }, getHandler(OsceNowScoresActivity.this), AppUtils.loadBitmapAsPng(getSignaturePath(OsceNowScoresActivity.this)));
                    dialog2.show();

                }

            }
        });

        // Added to the footer before the submit button, so the comment row appears above it.
        LinearLayout viewLinear2 = createAddCommentRow();
        linearLayout.addView(viewLinear2);
        // The current comment is passed as "text" so CommentActivity can edit it. An empty comment
        // sends no extra.
        viewLinear2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(OsceNowScoresActivity.this, CommentActivity.class);
                if (!comment.equals("")){
                    intent.putExtra("text", comment);
                }
                // Request code 1 is the one onActivityResult accepts.
                startActivityForResult(intent, 1);
            }
        });

        // If the extra is null, the comment row is left as createAddCommentRow built it. An empty
        // remark shows the hint, and a non-empty one shows the text and becomes the current
        // comment.
        remark = getIntent().getStringExtra("remark");
        // A null remark skips both branches, so the row stays in its built state, with the prompt
        // visible and the comment view hidden.
        if (remark != null) {
            if (remark.equals("")) {
                clockIcon.setVisibility(View.VISIBLE);
                addCommentLabel.setVisibility(View.VISIBLE);
                commentView.setVisibility(View.GONE);
            } else {
                comment = remark;
                clockIcon.setVisibility(View.GONE);
                addCommentLabel.setVisibility(View.GONE);
                commentView.setVisibility(View.VISIBLE);
                // Two spaces and the placeholder "icon" follow the remark. Characters length+2 to
                // length+6 are then covered by an image span, for example 5..9 for the remark
                // "Clear".
                SpannableStringBuilder buy = new SpannableStringBuilder(remark + "  icon");
                buy.setSpan(new WeakImageSpan(OsceNowScoresActivity.this, R.drawable.annotation_icon, 1), remark.length() + 2, remark.length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                commentView.setText(buy);
                commentView.setTextColor(getResources().getColor(R.color.blue_text));
            }
        }

        // Only E_Type "1" or logins without E_ID get a submit button in this footer; other logins
        // use the floating button from setupFloatingLayout.
        if ((globalSetting.getLoginInfo().E_Type != null && globalSetting.getLoginInfo().E_Type.equals("1"))||globalSetting.getLoginInfo().E_ID==null) {
            linearLayout.addView(submitButton);
        }
        // createSheetListView calls this before setAdapter, so the footer is in place when the
        // adapter is attached.
        listView.addFooterView(linearLayout);
    }

    /**
     * Two-decimal formatter for sheet totals written to the database and header views.
     */
    public DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Student name from the "userName" extra. It is saved as student_name, and when it is null the
     * heading text is used.
     */
    public String lastSubmitTime;

    /**
     * Writes one studentinfo row per sheet and leaves the screen. The database work is posted to a
     * Handler on the calling thread's looper, so it runs after this method returns and after
     * startActivity below.
     */
    public final void saveScoreInfo() {
        // new Handler() binds to the current thread's looper; this method is only called from UI
        // code here.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Each sheet resolves its detail ids, serialises its data, then inserts or updates
                // its own row.
                for (int sheetIndex = 0; sheetIndex < markSheet.mark_sheet_list.size(); sheetIndex++) {
                    String[] quIds = null;
                    String[] quCodes = null;
                    // Question ids and codes arrive as parallel comma lists with one entry per
                    // sheet, for example "31,32" and "A,B". A single value without a comma leaves
                    // both arrays null.
                    if (getIntent().getStringExtra("Qu_ID") != null && getIntent().getStringExtra("Qu_ID").contains(",")) {
                        quIds = getIntent().getStringExtra("Qu_ID").split(",");
                        quCodes = getIntent().getStringExtra("Qu_Code").split(",");
                    }
                    // Gson serialises the sheet data with the MSIRD_ID values resolved just below.
                    Gson gson3 = new Gson();
                    MarkSheet.MarkData itemMarkData = markSheet.mark_sheet_list.get(sheetIndex);
                    for (int itemIndex = 0; itemIndex < itemMarkData.item_list.size(); itemIndex++) {
                        if (itemMarkData.item_list.get(itemIndex).children_item_list.size() >= 1) {
                            for (int childIndex = 0; childIndex < itemMarkData.item_list.get(itemIndex).children_item_list.size(); childIndex++) {
                                MarkSheet.children_item childItem = itemMarkData.item_list.get(itemIndex).children_item_list.get(childIndex);
                                // Items with a detail list get the MSIRD_ID of the first detail
                                // whose score string equals Item_Score, for example "2.00"
                                // matching "2.00"; "2" would not match.
                                if (childItem.Score_Type != "0" && childItem.item_detail_list != null) {
                                    for (int detailIndex = 0; detailIndex < childItem.item_detail_list.size(); detailIndex++) {
                                        MarkSheet.detail_item detailItem = childItem.item_detail_list.get(detailIndex);
                                        if (detailItem.MSIRD_Score.equals(childItem.Item_Score)) {
                                            childItem.MSIRD_ID = detailItem.MSIRD_ID;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Serialised after MSIRD_ID has been set, so the row stores the resolved ids.
                    String jsonMarkData = gson3.toJson(itemMarkData);
                    GlobalSetting globalSetting1 = (GlobalSetting) getApplication();
                    setLoginInfo(OsceNowScoresActivity.this, globalSetting1.loginInfo);
                    // A new writable database is opened for every sheet; the close below runs
                    // after the last sheet.
                    SQLiteDatabase sqLiteDatabase = new ScoreDbHelper(OsceNowScoresActivity.this).getWritableDatabase();
                    ContentValues contentValues = new ContentValues();
                    String eIdInfo = getLoginInfo(OsceNowScoresActivity.this).E_ID;
                    // Local logins without an E_ID store placeholder ids ("-1") for the exam, room
                    // and student-exam link.
                    if (eIdInfo == null) {
                        String e_ID = gson3.toJson(itemMarkData);
                        contentValues.put("e_id", "-1");
                        // Without a checkId the station id is "-1" as well; otherwise the checkId
                        // is stored as es_id.
                        if (getCheckId(OsceNowScoresActivity.this).equals("")) {
                            contentValues.put("es_id", "-1");
                        } else {
                            // The user list and scored count are updated once per submission, on
                            // the first sheet only.
                            if (sheetIndex == 0) {
                                // Student_Count "0" always appends a new submitted entry.
                                // Otherwise the first entry matching by U_ID or U_Name is marked
                                // submitted, or an entry is appended when the scan reaches the
                                // last one. An empty list gets nothing.
                                if (getIntent().getStringExtra("Student_Count") != null && getIntent().getStringExtra("Student_Count").equals("0")) {
                                    CheckInfoModle.User_List newUserList = new CheckInfoModle.User_List();
                                    newUserList.IsSubmitScore = "1";
                                    newUserList.U_ID = scoreTitle;
                                    newUserList.U_TrueName = lastSubmitTime;
                                    newUserList.U_Name = examName;
                                    List<CheckInfoModle.User_List> newUserListList = globalSetting1.getUserList();
                                    newUserListList.add(newUserList);
                                    globalSetting1.setUserList(newUserListList);
                                } else {
                                    for (int i2 = 0; i2 < globalSetting1.getUserList().size(); i2++) {
                                        if (globalSetting1.getUserList().get(i2).U_ID.equals(scoreTitle) || globalSetting1.getUserList().get(i2).U_Name.equals(lastSubmitTime)) {
                                            globalSetting1.getUserList().get(i2).IsSubmitScore = "1";
                                            break;
                                        }
                                        if (i2 == globalSetting1.getUserList().size() - 1) {
                                            CheckInfoModle.User_List newUserList = new CheckInfoModle.User_List();
                                            newUserList.IsSubmitScore = "1";
                                            newUserList.U_ID = scoreTitle;
                                            newUserList.U_TrueName = lastSubmitTime;
                                            newUserList.U_Name = examName;
                                            globalSetting1.getUserList().add(newUserList);
                                        }
                                    }
                                }
                                // Adds one to Scored_Count of the current record when its user
                                // list is non-empty, for example "3" becomes "4". A non-numeric
                                // count makes Integer.valueOf throw.
                                if (ScoredFragment.checkInfo != null) {
                                    if (ScoredFragment.checkInfo.recordlist.get(globalSetting1.getCurrentIndex()).User_List.size() != 0) {
                                        ScoredFragment.checkInfo.recordlist.get(globalSetting1.getCurrentIndex()).Scored_Count = String.valueOf(Integer.valueOf(ScoredFragment.checkInfo.recordlist.get(globalSetting1.getCurrentIndex()).Scored_Count).intValue() + 1);
                                    }
                                }
                            }
                            contentValues.put("es_id", getCheckId(OsceNowScoresActivity.this));
                        }
                        contentValues.put("room_id", "-1");
                        contentValues.put("student_id", scoreTitle);
                        contentValues.put("rater_id", getLoginInfo(OsceNowScoresActivity.this).U_ID);
                        // getSumWithCheck never returns a negative total and may return 0 under
                        // the hasFullScore rule.
                        contentValues.put("si_score", df.format(getSumWithCheck(1, sheetIndex)));
                        contentValues.put("si_item", markSheet.mark_sheet_list.get(sheetIndex).MS_Name);
                        contentValues.put("ms_id", markSheet.mark_sheet_list.get(sheetIndex).MS_ID);
                        contentValues.put("eu_id", "-1");
                        contentValues.put("si_items", e_ID);
                        // Log.i throws NullPointerException for a null message, so this line
                        // requires a signature path to be set.
                        Log.i("signPath", getSignaturePath(OsceNowScoresActivity.this));
                        contentValues.put("image", getSignaturePath(OsceNowScoresActivity.this));
                        contentValues.put("remark", comment);
                        contentValues.put("student_name", lastSubmitTime);
                        contentValues.put("student_num", examName);
                        if (globalSetting1.getLatestTime() == null || (globalSetting1.getLatestTime() != null && globalSetting1.getLatestTime().equals(""))) {
                            Log.i("run222", "111111");
                            contentValues.put("create_time", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                        } else {
                            Log.i("run222", "222222");
                            contentValues.put("create_time", globalSetting1.getLatestTime());
                        }
                        contentValues.put("uu_id", AppUtils.generateUuid());
                        contentValues.put("score_status", "0");
                        try {
                            contentValues.put("judges_name", URLDecoder.decode(globalSetting1.getLoginInfo().U_TrueName, "UTF-8"));
                        } catch (UnsupportedEncodingException e2) {
                            e2.printStackTrace();
                        }
                        try {
                            contentValues.put("judges_name", URLDecoder.decode(globalSetting1.getLoginInfo().U_TrueName, "UTF-8"));
                        } catch (UnsupportedEncodingException e22) {
                            e22.printStackTrace();
                        }
                        // The "dots:" prefix precedes the JSON of this sheet's highlight ranges.
                        contentValues.put("dots", "dots:" + gson3.toJson(dotsByItem.get(sheetIndex)));
                        contentValues.put("unit_code", prefs.getString("companyName", "sample"));
                        contentValues.put("url", prefs.getString("ipconfig", "www.scoring-host.example:7777"));
                        // SQLiteDatabase.insert returns -1 on failure instead of throwing, and
                        // that value is not checked.
                        sqLiteDatabase.insert("studentinfo", "", contentValues);
                        if (globalSetting1.getRecordList() != null) {
                            for (int i3 = 0; i3 < globalSetting1.getRecordList().size(); i3++) {
                                if (globalSetting1.getRecordList().get(i3).U_ID.toString().equals(scoreTitle)) {
                                    globalSetting1.getRecordList().remove(i3);
                                }
                            }
                        }
                    } else {
                        // Logins with an E_ID store the real exam, station, room and link ids from
                        // the login info.
                        String e_ID2 = gson3.toJson(itemMarkData);
                        contentValues.put("e_id", getLoginInfo(OsceNowScoresActivity.this).E_ID);
                        contentValues.put("es_id", getLoginInfo(OsceNowScoresActivity.this).ES_ID);
                        contentValues.put("room_id", getLoginInfo(OsceNowScoresActivity.this).Room_ID);
                        contentValues.put("student_id", scoreTitle);
                        contentValues.put("rater_id", getLoginInfo(OsceNowScoresActivity.this).U_ID);
                        contentValues.put("si_score", df.format(getSumWithCheck(1, sheetIndex)));
                        contentValues.put("si_item", markSheet.mark_sheet_list.get(sheetIndex).MS_Name);
                        contentValues.put("ms_id", markSheet.mark_sheet_list.get(sheetIndex).MS_ID);
                        contentValues.put("eu_id", getLoginInfo(OsceNowScoresActivity.this).EU_ID);
                        contentValues.put("si_items", e_ID2);
                        // "0" marks a row without a signature; the update below only matches rows
                        // whose image is "0".
                        if (getSignaturePath(OsceNowScoresActivity.this) == null) {
                            contentValues.put("image", "0");
                        } else {
                            contentValues.put("image", getSignaturePath(OsceNowScoresActivity.this));
                        }
                        contentValues.put("remark", comment);
                        // Fallbacks come from the header views: the heading text for the name, and
                        // the grade text without brackets for the number, for example "(2021001)"
                        // becomes "2021001".
                        if (lastSubmitTime == null) {
                            contentValues.put("student_name", getHeadingView(OsceNowScoresActivity.this).getText().toString());
                        } else {
                            contentValues.put("student_name", lastSubmitTime);
                        }
                        if (examName == null) {
                            contentValues.put("student_num", getGradeView(OsceNowScoresActivity.this).getText().toString().replaceAll("\\(", "").replaceAll("\\)", ""));
                        } else {
                            contentValues.put("student_num", examName);
                        }
                        // Picks this sheet's question id by position, so the Qu_ID list must have
                        // at least as many entries as there are sheets.
                        if (quIds != null) {
                            contentValues.put("qu_id", quIds[sheetIndex]);
                        } else {
                            contentValues.put("qu_id", "");
                        }
                        if (getIntent().getStringExtra("Qu_ID") != null) {
                            contentValues.put("qu_code", quCodes[sheetIndex]);
                        }
                        contentValues.put("url", prefs.getString("ipconfig", "www.scoring-host.example:7777"));
                        contentValues.put("unit_code", prefs.getString("companyName", "sample"));
                        if (globalSetting1.getLatestTime() == null || (globalSetting1.getLatestTime() != null && globalSetting1.getLatestTime().equals(""))) {
                            Log.i("run222", "111111");
                            contentValues.put("create_time", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                        } else {
                            contentValues.put("create_time", globalSetting1.getLatestTime());
                        }
                        contentValues.put("uu_id", AppUtils.generateUuid());
                        contentValues.put("score_status", "0");
                        // student_id is put again here, so the token replaces the scoreTitle value
                        // set above.
                        contentValues.put("student_id", globalSetting1.token);
                        try {
                            contentValues.put("judges_name", URLDecoder.decode(globalSetting1.getLoginInfo().U_TrueName, "UTF-8"));
                            contentValues.put("exam_name", URLDecoder.decode(globalSetting1.getLoginInfo().E_Name, "UTF-8"));
                            contentValues.put("station_name", URLDecoder.decode(globalSetting1.getLoginInfo().ES_Name, "UTF-8"));
                            // class_name comes from the student row whose U_ID equals token,
                            // URL-decoded.
                            for (int i4 = 0; i4 < globalSetting1.rowList.size(); i4++) {
                                if (globalSetting1.rowList.get(i4).get("U_ID").equals(globalSetting1.token)) {
                                    contentValues.put("class_name", URLDecoder.decode(globalSetting1.rowList.get(i4).get("itemBanJi").toString(), "UTF-8"));
                                }
                            }
                            contentValues.put("room_names", URLDecoder.decode(globalSetting1.getLoginInfo().Room_Name, "UTF-8"));
                        } catch (UnsupportedEncodingException e3) {
                            e3.printStackTrace();
                        }
                        // With no cached records the row is always inserted.
                        if (globalSetting1.getRecordMaps() == null || globalSetting1.getRecordMaps().size() <= 0) {
                            Log.i("zzz", "run333");
                            sqLiteDatabase.insert("studentinfo", "", contentValues);
                        } else {
                            // Looks for a cached record of this student and sheet. The first match
                            // updates the existing unsigned row and stops. If no record matches,
                            // an insert runs when the scan reaches the last record.
                            for (int i5 = 0; i5 < globalSetting1.getRecordMaps().size(); i5++) {
                                // Each cached record keeps its sheet as JSON under "marksheet"; it
                                // is parsed only to compare MS_ID.
                                MarkSheet.MarkData markData2 = (MarkSheet.MarkData) gson3.fromJson(globalSetting1.getRecordMaps().get(i5).get("marksheet").toString(), new TypeToken<MarkSheet.MarkData>() {
                                }.getType());
                                if (!globalSetting1.getRecordMaps().get(i5).get("Student_ID").toString().equals(globalSetting1.token) || !markData2.MS_ID.equals(markSheet.mark_sheet_list.get(sheetIndex).MS_ID)) {
                                    if (i5 == globalSetting1.getRecordMaps().size() - 1) {
                                        Log.i("zzz", "run222 ");
                                        sqLiteDatabase.insert("studentinfo", "", contentValues);
                                    }
                                } else {
                                    ContentValues contentValues2 = new ContentValues();
                                    contentValues2.put("si_items", jsonMarkData);
                                    contentValues.put("create_time", globalSetting1.getLatestTime());
                                    contentValues2.put("si_score", df.format(getSumWithCheck(1, sheetIndex)));
                                    contentValues2.put("remark", comment);
                                    if (getIntent().getStringExtra("Qu_ID") != null) {
                                        contentValues.put("qu_code", quCodes[sheetIndex]);
                                        contentValues2.put("qu_id", quIds[sheetIndex]);
                                    } else {
                                        contentValues2.put("qu_code", "");
                                        contentValues2.put("qu_id", "");
                                    }
                                    // The update targets the unsigned row (image "0") for this
                                    // link, exam, student and sheet. A row saved with a signature
                                    // path is not matched.
                                    sqLiteDatabase.update("studentinfo", contentValues2, "eu_id =?  and e_id =?  and student_id =?  and image =?  and ms_id =? ", new String[]{globalSetting1.getLoginInfo().EU_ID, globalSetting1.getLoginInfo().E_ID, globalSetting1.token, "0", markSheet.mark_sheet_list.get(sheetIndex).MS_ID});
                                    break;
                                }
                            }
                        }
                    }
                    // The database is closed after the last sheet only.
                    if (sheetIndex == markSheet.mark_sheet_list.size() - 1) {
                        sqLiteDatabase.close();
                    }
                }
            }
        });
        // Navigation is decided immediately, before the posted database writes run.
        Intent intent = new Intent();
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Log.i("ContentValues", "addScoreInfo: " + sharedPreferences.getString("putExtra", null));
        // With an E_ID, the "putExtra" preference picks the target: "0" goes to ScanScoreActivity
        // and "1" to MainActivity. The intent is started with the flag given here.
        if (globalSetting.getLoginInfo().E_ID != null) {
            if (sharedPreferences.getString("putExtra", null) != null && sharedPreferences.getString("putExtra", null).equals("0")) {
                intent.setClass(this, ScanScoreActivity.class);
            } else if (sharedPreferences.getString("putExtra", null) != null && sharedPreferences.getString("putExtra", null).equals("1")) {
                intent.setClass(this, MainActivity.class);
            }
            intent.addFlags(67108864);
            PublicPara.bflag = false;
            startActivity(intent);
        } else {
            // Local logins return to OsceNowScanActivity. "activity" is 1 when record entries
            // remain, and checkScore "1" is added when a checkId was given.
            PublicPara.bflag = false;
            intent.setClass(this, OsceNowScanActivity.class);
            if (globalSetting.getRecordList() == null || globalSetting.getRecordList().size() <= 0) {
                intent.putExtra("activity", 0);
            } else {
                intent.putExtra("activity", 1);
            }
            if (!checkId.equals("")) {
                intent.putExtra("checkScore", "1");
            }
            startActivity(intent);
        }
    }

    /**
     * Starts the upload of the given sheet on the current looper; ScoreUploadTask receives the
     * activity and the index.
     */
    public final void addScoreInfoResponse(final int sheetIndex) {
        Log.i("state123", "addScoreInfoResponse");
        new Handler().post(new ScoreUploadTask(this, sheetIndex));
    }

    /**
     * Rounds to the nearest pixel; for example, 10dp at density 2.625 gives 26.25 + 0.5, which
     * truncates to 26.
     */
    public final int dpToPx(int dpValue) {
        return (int) ((dpValue * getResources().getDisplayMetrics().density) + 0.5f);
    }

    // True when the content of the scroll view is taller than the view itself.
    public boolean isScrollable() {
        ScrollView view = scrollView;
        boolean scrollable = false;
        // Compares the first child's laid-out height with the ScrollView's height, so it is only
        // meaningful after layout; before that both are 0 and the result is false.
        View childAt = view.getChildAt(0);
        if (childAt != null) {
            int height = childAt.getHeight();
            if (scrollView.getHeight() < height) {
                scrollable = true;
            }
        }
        return scrollable;
    }

    /**
     * Clones through Java serialization, so every object in the graph must be Serializable. On an
     * IOException or ClassNotFoundException the trace is printed and null is returned.
     */
    public Object deepCopy(Object object) {
        Object newObj = null;
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            // Writing and reading back in memory produces an independent copy; edits to the result
            // do not reach the original.
            oos.writeObject(object);

            bis = new ByteArrayInputStream(bos.toByteArray());
            ois = new ObjectInputStream(bis);

            // 复制后的对象
            newObj = ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Callers receive null on failure; onCreate stores the result in markSheet without a
        // check.
        return newObj;
    }

    /**
     * Writes signBitmap as a PNG named after the current time in milliseconds, so each call
     * creates a new file. signBitmap must already be set.
     */
    public final String saveBitmapToFile() {
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        String imgName = "";
        // The osce storage directory comes from AppUtils and is also used by saveSignature.
        String imgPath = AppUtils.getStorageDirectory(OsceNowScoresActivity.this, "osce");
        try {
            imgName = System.currentTimeMillis() + ".png";
            File file = new File(imgPath, imgName);
            baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            signBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] contentAsBytes = baos.toByteArray();
            if (null != contentAsBytes) {
                fos = new FileOutputStream(file);
                fos.write(contentAsBytes);
                Log.i(LogTags.tag, "createFile: ");
            }
        } catch (IOException e) {
            Log.i("imgBug", "" + e);
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e3) {
                Log.i("imgBug2", "" + e3);
                e3.printStackTrace();
            }
        }
        Log.i("path1", imgPath + "/" + imgName);
        // The path is built and returned even when writing failed, so callers cannot tell from the
        // result whether the file exists.
        return imgPath + "/" + imgName;
    }

    public LinearLayout titleLayout;
    public LinearLayout nameLayout;
    public LoginInfoType info;
    public ArrayList<List<TextView>> crb = new ArrayList<>();
    public boolean isup = false;
    public boolean isReviewMode = false;
    public Boolean dragFlag;

    /**
     * Saves the given bitmap under the fixed name osceNowSign.png, replacing any earlier file, and
     * returns the path even if writing failed.
     */
    public final String saveSignature(Bitmap bitmap) {
        String path = "";
        String path1;
        ByteArrayOutputStream outputStream = null;
        try {
            String filename = "osceNowSign.png";
            path = AppUtils.getStorageDirectory(this, "osce");
            File myCaptureFile = new File(path, filename);
            outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] result = outputStream.toByteArray();
            if (result != null) {
                FileOutputStream out = new FileOutputStream(myCaptureFile);
                out.write(result);
                out.close();
                Log.i(LogTags.TAG, "createFile: ");
            }
        } catch (IOException ex) {
            Log.i("imgBug", ex + "");
            ex.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex2) {
                Log.i("imgBug2", ex2 + "");
                ex2.printStackTrace();
            }
        }
        // The returned path is always the directory plus the fixed name, for example
        // "<dir>/osceNowSign.png".
        path1 = path + "/" + "osceNowSign.png";
        Log.i("path1", path1);

        return path1;
    }

    /**
     * Builds one sheet's list: a header row with number, name, full mark and current score, then
     * the adapter and, for the last sheet, the submit footer. It appends to labelViews, scoreViews
     * and listViews, so sheets must be built in order from 0.
     */
    public final ExpandableListView createSheetListView(MarkSheet.MarkData markData, int position) {
        // The header row is a local view, separate from the headerLayout field used as the top
        // bar.
        LinearLayout headerLayout = new LinearLayout(this);


        LinearLayout tableLayout = new LinearLayout(this);

        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout nameContainer = new LinearLayout(this);
        nameContainer.setGravity(Gravity.CENTER_VERTICAL);

        // Displays the one-based position, for example "1" for the first sheet.
        TextView numberView = new TextView(this);
        numberView.setText((position + 1) + "");
        numberView.setTextColor(getResources().getColor(2131034482));
        numberView.setTextSize(16);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(30, 0, 0, 0);
        numberView.setLayoutParams(params);

        TextView itemParam3 = new TextView(this);

        // Local logins show the URL-decoded sheet name. Text with a malformed escape
        // (IllegalArgumentException) falls back to the raw name.
        if (null != globalSetting.getLoginInfo() && null == globalSetting.getLoginInfo().E_ID) {
            try {
                itemParam3.setText(URLDecoder.decode(markData.MS_Name, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                itemParam3.setText(markData.MS_Name);
            }
        } else {
            // E_ID logins look for the student row (U_ID equal to token) to prefix the sheet name
            // with its question code, for example "B2:Name" for position 1 of "A1,B2".
            for (HashMap<String, Object> hashMap : globalSetting.rowList) {
                String sUid = (String) hashMap.get("U_ID");
                String itemName = (String) hashMap.get("itemName");
                Log.i("zzz111", "myApp.gStudentId:" + globalSetting.token + "-----sUid" + sUid);
                // A null token uses the intent's Qu_Code for every row it visits, so the first row
                // sets the text.
                if (null == globalSetting.token) {
                    String[] qu_code = getIntent().getStringExtra("Qu_Code").split(",");
                    try {
                        itemParam3.setText(qu_code[position] + ":" +   URLDecoder.decode(markData.MS_Name, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (sUid.equals(globalSetting.token)) {

                    // Save-only mode and other modes share the same rule: the intent's codes for
                    // userID "-1", otherwise the row's own codes.
                    if (null != globalSetting.getLoginInfo().IsAppStore && globalSetting.getLoginInfo().IsAppStore.equals("1") && globalSetting.getLoginInfo().E_Type.equals("1") && globalSetting.getLoginInfo().IsGroup.equals("0")) {
                        if (null != getIntent().getStringExtra("userID") && getIntent().getStringExtra("userID").equals("-1")) {
                            String[] qu_code = getIntent().getStringExtra("Qu_Code").split(",");
                            try {
                                itemParam3.setText(qu_code[position] + ":" +   URLDecoder.decode(markData.MS_Name, "UTF-8"));

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The row's codes are used only when they contain a comma; a single
                            // code such as "A1" leaves the name empty.
                            if (null != (String) hashMap.get("Qu_Code") && hashMap.get("Qu_Code").toString().contains(",")) {
                                String[] qu_code = ((String) hashMap.get("Qu_Code")).split(",");
                                try {
                                    itemParam3.setText(qu_code[position] + ":" +   URLDecoder.decode(markData.MS_Name, "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    } else {
                        if (null != getIntent().getStringExtra("userID") && getIntent().getStringExtra("userID").equals("-1")) {
                            String[] qu_code = getIntent().getStringExtra("Qu_Code").split(",");
                            try {
                                itemParam3.setText(qu_code[position] + ":" +   URLDecoder.decode(markData.MS_Name, "UTF-8"));

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (null != hashMap.get("Qu_Code") && hashMap.get("Qu_Code").toString().contains(",")) {
                                String[] qu_code = ((String) hashMap.get("Qu_Code")).split(",");

                                try {
                                    itemParam3.setText(qu_code[position] + ":" +   URLDecoder.decode(markData.MS_Name, "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                }
            }
            ArrayList<HashMap<String, Object>> rowList = globalSetting.rowList;
            // With an empty row list the intent's Qu_Code supplies the prefix. A missing extra
            // makes split throw NullPointerException.
            if (null != rowList && rowList.size() == 0) {
                String[] qu_code = getIntent().getStringExtra("Qu_Code").split(",");
                try {
                    itemParam3.setText(qu_code[position] + ":" +   URLDecoder.decode(markData.MS_Name, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }


        itemParam3.setTextColor(getResources().getColor(2131034482));
        itemParam3.setTextSize(16);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.setMargins(80, 0, 0, 0);
        itemParam3.setLayoutParams(params2);
        nameContainer.addView(numberView);
        // labelViews index i is the name view of sheet i; the scroll listener copies it into the
        // fixed header.
        labelViews.add(itemParam3);
        nameContainer.addView(itemParam3);
        // The header splits its width 80:10:10:40 between name, full mark, score and an empty
        // spacer.
        LinearLayout.LayoutParams gravityParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 80);
        nameContainer.setLayoutParams(gravityParams);


        // MS_Sum is shown as given, without reformatting.
        TextView pscTotal = new TextView(this);
        pscTotal.setText(markData.MS_Sum);
        pscTotal.setTextColor(getResources().getColor(2131034160));
        pscTotal.setTextSize(12);
        pscTotal.setGravity(Gravity.CENTER);
        pscTotal.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LinearLayout.LayoutParams psc = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
        pscTotal.setLayoutParams(psc);


        TextView tvf = new TextView(this);

        tvf.setTextSize(12);
        tvf.setGravity(Gravity.CENTER);
        tvf.setTextColor(getResources().getColor(2131034389));
        tvf.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // Only examId2 "0" shows the computed total at build time; any other number starts the
        // score view at "0.00" until an item changes.
        if (examId2.equals("0")) {
            Log.i(LogTags.TAG, "createMoreListView: " + getSumWithCheck(1, position));
            tvf.setText(df.format(getSumWithCheck(1, position)));
        } else {
            tvf.setText("0.00");
        }
        // labelViews and scoreViews have to be created before the first call. Each call appends one view,
        // so an index in them matches the sheet position only when sheets are built in order from
        // 0.
        scoreViews.add(tvf);
        // Same weight of 10 as the full-mark column, so the two numbers line up.
        LinearLayout.LayoutParams psc2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
        tvf.setLayoutParams(psc2);


        headerLayout.setMinimumHeight(30);
        headerLayout.setBackgroundResource(2131165472);

        LinearLayout nullll = new LinearLayout(this);
        nullll.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 40));

        headerLayout.addView(nameContainer);
        headerLayout.addView(pscTotal);
        headerLayout.addView(tvf);
        headerLayout.addView(nullll);

        // Sheet 0 also fills the fixed header above the scroll area with its name, full mark and
        // score; the scroll listener later swaps in the visible sheet.
        if (position == 0) {
            initSignatureAndHeader(tableLayout, position, itemParam3.getText().toString(), pscTotal.getText().toString(), tvf.getText().toString());
        }

        ViewUtils.adaptLayout(headerLayout, true);

        // MListView is the list type stored in listViews.
        ExpandableListView listView3 = new MListView(OsceNowScoresActivity.this);

        // The view id equals the sheet position.
        listView3.setId(position);
        listViews.add((MListView) listView3);

        listView3.setDivider(getResources().getDrawable(2131034267));
        listView3.setChildDivider(getResources().getDrawable(2131034267));
        listView3.setDividerHeight(1);
        listView3.setBackground(getResources().getDrawable(2131165598));
        listView3.setSelector(getResources().getDrawable(2131034474));

        listView3.addHeaderView(headerLayout);


        // contentLayout is cleared and given the fixed header once, while the first sheet is
        // built.
        if (0 == position) {
            contentLayout.removeAllViews();
            contentLayout.addView(tableLayout);
        }


        // Consumes all touches on bottomLayout2; each sheet build sets the same listener again.
        bottomLayout2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return true;
            }
        });

        // Tracks vertical drags on the list. ACTION_DOWN stores the Y position in lastX, and each
        // move compares lastX minus the current Y with pageIndex to choose group 0 or 1. Returning
        // false lets the list scroll normally.
        listView3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        OsceNowScoresActivity.setLastY(OsceNowScoresActivity.this, event.getY());
                        if (OsceNowScoresActivity.getLastX(OsceNowScoresActivity.this)
                                - OsceNowScoresActivity.getLastY(OsceNowScoresActivity.this)
                                > OsceNowScoresActivity.getPageIndex(OsceNowScoresActivity.this)) {
                            OsceNowScoresActivity.setCurrentGroupIndex(OsceNowScoresActivity.this, 0);
                        } else {
                            OsceNowScoresActivity.setCurrentGroupIndex(OsceNowScoresActivity.this, 1);
                        }
                        // Group 1 with speakSwitchOne and autoSubmit both set clears readOnlyMode
                        // and isSubmitted.
                        if (OsceNowScoresActivity.getCurrentGroupIndex(OsceNowScoresActivity.this) == 1) {
                            if (OsceNowScoresActivity.this.speakSwitchOne
                                    && OsceNowScoresActivity.this.autoSubmit) {
                                Log.i("bbb", "onTouch1");
                                OsceNowScoresActivity.this.readOnlyMode = false;
                                OsceNowScoresActivity.this.isSubmitted = false;

                            }
                        } else {
                            // Group 0 in deduction mode without autoSubmit calls
                            // callSelectGroup(0) and sets readOnlyMode.
                            if (OsceNowScoresActivity.this.deductMode
                                    && !OsceNowScoresActivity.this.autoSubmit) {
                                Log.i(LogTags.TAG, "hanerView1" + OsceNowScoresActivity.this.deductMode);
                                OsceNowScoresActivity.callSelectGroup(OsceNowScoresActivity.this, 0);
                                OsceNowScoresActivity.this.readOnlyMode = true;
                                OsceNowScoresActivity.this.fromHistory = false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        OsceNowScoresActivity.setLastX(OsceNowScoresActivity.this, event.getY());
                }

                return false;
            }
        });

        // Returning false leaves child clicks to the default handling.
        listView3.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                return false;
            }
        });
        listView3.setGroupIndicator(null);//去掉分组的原始箭头
        listView3.setVerticalScrollBarEnabled(false);
        listView3.setFastScrollEnabled(false);
        // Returning true consumes group clicks, so the groups expanded below cannot be collapsed
        // by tapping.
        listView3.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View v, int groupPosition, long id) {

                return true;
            }
        });


        // Each sheet gets its own adapter; its index ties it to scoreViews and columnViews
        // entries.
        adapter = new ExpandableMarkAdapter(OsceNowScoresActivity.this, markData, position);
        // The footer goes on the last sheet's list, before setAdapter.
        if (position == markSheet.mark_sheet_list.size() - 1) {
            addSubmitFooter(listView3);

        }

        listView3.setAdapter(adapter);


        // Every group is expanded once at build time; together with the group click handler they
        // stay open.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView3.expandGroup(i);
        }

        return listView3;
    }

    /**
     * Adds 20 px to the system navigation bar height. If the platform dimension is missing, the id
     * is 0 and getDimensionPixelSize throws Resources.NotFoundException.
     */
    public int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId) + 20;

        return height;
    }

    //确认退出。。。。
    public final void showExitDialog(String msg) {
        // The dialog finishes the activity on OK, so a demo or preview ends without saving.
        new AlertDialog.Builder(OsceNowScoresActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Maps the four timeSpeakSwitch preferences to flags ("0" is off) and converts the two alert
     * minutes into milliseconds. It must run after prefs is set.
     */
    public final void loadSpeakSettings() {
        if (prefs.getString("timeSpeakSwitch1", "0").equals("0")) {
            speakSwitchOne = false;
        } else {
            speakSwitchOne = true;
        }
        if (prefs.getString("timeSpeakSwitch2", "0").equals("0")) {
            isFinished = false;
        } else {
            isFinished = true;
        }
        if (prefs.getString("timeSpeakSwitch3", "0").equals("0")) {
            autoSubmit = false;
        } else {
            autoSubmit = true;
        }
        if (prefs.getString("timeSpeakSwitch4", "0").equals("0")) {
            isScoreLocked = false;
        } else {
            isScoreLocked = true;
        }

        // Minutes may be fractional, for example "1.5" gives 90 000 ms. The tick methods compare
        // startTime with these values exactly, in whole seconds, so "0.01" (600 ms) is never
        // reached.
        float speakTime3 = Float.valueOf(prefs.getString("speakTime3", "1"));
        firstAlertTime = (long) (speakTime3 * 60 * 1000);
        float speakTime4 = Float.valueOf(prefs.getString("speakTime4", "5"));
        // A non-numeric value makes Float.valueOf throw NumberFormatException and stops onCreate.
        endTime = (long) (speakTime4 * 60 * 1000);
    }

    /**
     * An informational dialog whose OK button only closes it.
     */
    public final void showMessageDialog(String msg) {
        new AlertDialog.Builder(OsceNowScoresActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Formats a duration as HH:mm:ss by treating it as a GMT instant. For example, 3 905 000 ms
     * gives "01:05:05".
     */
    public final String formatTime(long millis) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        // GMT+0 removes the device offset. Values of 24 hours or more wrap (90 000 000 ms gives
        // "01:00:00"), and -1000 ms gives "23:59:59".
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return formatter.format(new Date(millis));
    }

    // Builds the fixed header row for the first mark sheet into the given layout
    public final void initSignatureAndHeader(final LinearLayout linearLayout, final int position, String s, String s1, String s2) {
        // The fixed header row has a number, a name (weight 80), a full mark and a score (weight
        // 10 each), and a spacer (weight 40), matching the sheet header rows.
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout itemHeaderLayout = new LinearLayout(OsceNowScoresActivity.this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(itemHeaderLayout);
        itemHeaderLayout.setGravity(Gravity.CENTER_VERTICAL);

        // indexView, nameView, remarkLabel and contentView are fields, so the scroll listener and
        // the adapters can rewrite them later.
        indexView = new TextView(OsceNowScoresActivity.this);
        indexView.setText((position + 1) + "");//序号
        indexView.setTextColor(getResources().getColor(2131034482));
        indexView.setTextSize(16);

        LinearLayout.LayoutParams indexParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        indexParams.setMargins(30, 0, 0, 0);
        indexView.setLayoutParams(indexParams);


        nameView = new TextView(OsceNowScoresActivity.this);
        nameView.setTextColor(getResources().getColor(2131034482));
        nameView.setTextSize(16);
        nameView.setText(s);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameParams.setMargins(80, 0, 0, 0);
        nameView.setLayoutParams(nameParams);//名字

        itemHeaderLayout.addView(indexView);
        itemHeaderLayout.addView(nameView);
        LinearLayout.LayoutParams layoutParamsC = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 80);
        itemHeaderLayout.setLayoutParams(layoutParamsC);


        // remarkLabel shows the score; the adapter updates it when the sheet being scored is the
        // selected one.
        remarkLabel = new TextView(OsceNowScoresActivity.this);
        remarkLabel.setTextSize(12);
        remarkLabel.setGravity(Gravity.CENTER);
        remarkLabel.setTextColor(getResources().getColor(2131034389));
        remarkLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LinearLayout.LayoutParams layoutParamsRm = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
        remarkLabel.setLayoutParams(layoutParamsRm);
        remarkLabel.setText(s2);

        linearLayout.setMinimumHeight(30);
        linearLayout.setBackgroundResource(2131165472);


        LinearLayout nullll = new LinearLayout(OsceNowScoresActivity.this);
        nullll.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 40));

        // contentView shows the full mark of the sheet currently on screen.
        contentView = new TextView(OsceNowScoresActivity.this);
        contentView.setTextColor(getResources().getColor(2131034160));
        contentView.setTextSize(12);
        contentView.setGravity(Gravity.CENTER);
        contentView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
        contentView.setLayoutParams(layoutParams11);
        contentView.setText(s1);//总分

        linearLayout.addView(contentView);
        linearLayout.addView(remarkLabel);
        linearLayout.addView(nullll);
        // Applied last, so the scaling covers every child added above.
        ViewUtils.adaptLayout(linearLayout, true);
    }

    public float textScale;

    /**
     * Reports the student as finished. The endpoint depends on E_Type: "2" uses the
     * single-response URL, "3" and "4" the multi-response one. The reply decides between a
     * broadcast, a dialog, the login screen or the next screen.
     */
    public final void sendStudentFinish(String content, String operation) {
        Log.i("state123", content);
        // The server address, URL scheme and unit code come from the user_info preferences.
        SharedPreferences sharedPreference = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String companyIp = sharedPreference.getString("ipconfig", null);
        String url = sharedPreference.getString("ipPrefix", "http://");
        // Any other E_Type leaves the URL as just the scheme prefix.
        if (globalSetting.getLoginInfo().E_Type.equals("2")) {
            url = url + companyIp + "/AppDataInterface/HandScore.aspx/SingleResponseStudentFinish";
        } else if (globalSetting.getLoginInfo().E_Type.equals("3") || globalSetting.getLoginInfo().E_Type.equals("4")) {
            url = url + companyIp + "/AppDataInterface/HandScore.aspx/MultiResponseStudentFinish";
        }
        Type modelType = new TypeToken<SocketSendModel>() {
        }.getType();
        // content must contain a JSON object; parsing starts at its first "{". Without one,
        // indexOf returns -1 and substring throws.
        SocketSendModel socketSendModel = (SocketSendModel) gson.fromJson(content.substring(content.indexOf("{")), modelType);
        ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.B) Ion.with(getApplicationContext()).load(url)).setTimeout(5000).setBodyParameter("E_ID", globalSetting.getLoginInfo().E_ID)
                .setBodyParameter("ES_ID", globalSetting.getLoginInfo().ES_ID).setBodyParameter("Student_ID", globalSetting.token)).setBodyParameter("token", globalSetting.getLoginInfo().token))
                .setBodyParameter("UnitCode", sharedPreference.getString("companyName", "osve"))).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            // Ion calls back with either an exception or the parsed JSON reply.
            @Override
            public void onCompleted(Exception e, JsonObject json) {
                if (e != null) {
                    // A transport error sends the unchanged content and operation again, 5000 ms
                    // later. Nothing is parsed and no screen change happens here.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            OsceNowScoresActivity.this.sendStudentFinish(content, operation);
                        }
                    }, 5000);
                    return;
                }
                Log.i("state123", "" + json);
                // The reply must contain "result"; a missing field makes json.get return null and
                // getAsString throw.
                String result = json.get("result").getAsString();
                // Success means result "1" with IsScoreAll "1". The original content is broadcast
                // on the "com.upload.BroadcastReceiver" action before navigating.
                if (result != null && result.equals("1") && json.get("IsScoreAll").getAsString().equals("1")) {
                    Intent intent3 = new Intent();
                    intent3.setAction("com.upload.BroadcastReceiver");
                    intent3.putExtra("sendContent", content);
                    OsceNowScoresActivity.this.sendBroadcast(intent3);
                    GlobalSetting globalSetting = (GlobalSetting) OsceNowScoresActivity.this.getApplication();
                    // Multi-response exams ("3" or "4") navigate only after the server message is
                    // confirmed, and only for operation "1".
                    if (globalSetting.getLoginInfo().E_Type.equals("3") || globalSetting.getLoginInfo().E_Type.equals("4")) {
                        if (operation.equals("1")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(OsceNowScoresActivity.this, 3);
                            builder.setTitle("提示").setMessage(json.get("msg").getAsString()).setCancelable(false);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    SharedPreferences sharedPreference2 = OsceNowScoresActivity.this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                                    Log.i("ContentValues", "addScoreInfo: " + sharedPreference2.getString("putExtra", null));
                                    // In the success paths "putExtra" "0" and "2" both lead to
                                    // ResponseActivity and "1" to MainActivity. Any other value
                                    // starts an intent without a target class.
                                    if (sharedPreference2.getString("putExtra", null) != null && sharedPreference2.getString("putExtra", null).equals("0")) {
                                        intent.setClass(OsceNowScoresActivity.this, ResponseActivity.class);
                                    } else if (sharedPreference2.getString("putExtra", null) != null && sharedPreference2.getString("putExtra", null).equals("1")) {
                                        intent.setClass(OsceNowScoresActivity.this, MainActivity.class);
                                    } else if (sharedPreference2.getString("putExtra", null) != null && sharedPreference2.getString("putExtra", null).equals("2")) {
                                        intent.setClass(OsceNowScoresActivity.this, ResponseActivity.class);
                                    }
                                    OsceNowScoresActivity.this.startActivity(intent);
                                    OsceNowScoresActivity.this.finish();
                                }
                            });
                            builder.show();
                        }
                    } else {
                        // Single-response exams skip the dialog and move on at once.
                        Intent intent = new Intent();
                        SharedPreferences sharedPreference = OsceNowScoresActivity.this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                        Log.i("ContentValues", "addScoreInfo: " + sharedPreference.getString("putExtra", null));
                        if (sharedPreference.getString("putExtra", null) != null && sharedPreference.getString("putExtra", null).equals("0")) {
                            intent.setClass(OsceNowScoresActivity.this, ResponseActivity.class);
                        } else if (sharedPreference.getString("putExtra", null) != null && sharedPreference.getString("putExtra", null).equals("1")) {
                            intent.setClass(OsceNowScoresActivity.this, MainActivity.class);
                        } else if (sharedPreference.getString("putExtra", null) != null && sharedPreference.getString("putExtra", null).equals("2")) {
                            intent.setClass(OsceNowScoresActivity.this, ResponseActivity.class);
                        }
                        OsceNowScoresActivity.this.startActivity(intent);
                        OsceNowScoresActivity.this.finish();
                    }
                } else if (result == null || !result.equals("3") || !json.get("IsScoreAll").getAsString().equals("1")) {
                    // Reached unless the reply is result "3" with IsScoreAll "1". Here "-99" means
                    // the login expired and sends the user to LoginActivity.
                    if (result != null && result.equals("-99")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OsceNowScoresActivity.this, 3);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent2 = new Intent(OsceNowScoresActivity.this, LoginActivity.class);
                                OsceNowScoresActivity.this.startActivity(intent2);
                                OsceNowScoresActivity.this.finish();
                            }
                        });
                        builder.create().show();
                        return;
                    }
                    // Other replies move on, with "0" mapped to ScanScoreActivity in this path.
                    Intent intent2 = new Intent();
                    SharedPreferences sharedPreference2 = OsceNowScoresActivity.this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    Log.i("ContentValues", "addScoreInfo: " + sharedPreference2.getString("putExtra", null));
                    if (sharedPreference2.getString("putExtra", null) != null && sharedPreference2.getString("putExtra", null).equals("0")) {
                        intent2.setClass(OsceNowScoresActivity.this, ScanScoreActivity.class);
                    } else if (sharedPreference2.getString("putExtra", null) != null && sharedPreference2.getString("putExtra", null).equals("1")) {
                        intent2.setClass(OsceNowScoresActivity.this, MainActivity.class);
                    } else if (sharedPreference2.getString("putExtra", null) != null && sharedPreference2.getString("putExtra", null).equals("2")) {
                        intent2.setClass(OsceNowScoresActivity.this, ResponseActivity.class);
                    }
                    OsceNowScoresActivity.this.startActivity(intent2);
                    OsceNowScoresActivity.this.finish();
                } else if (operation.equals("1")) {
                    // Result "3" with IsScoreAll "1" and operation "1" shows the "exam over for
                    // this student" dialog before moving on. Other operations do nothing.
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(OsceNowScoresActivity.this, 3);
                    builder2.setTitle("提示").setMessage("当前考生考试结束").setCancelable(false);
                    builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent3 = new Intent();
                            SharedPreferences sharedPreference3 = OsceNowScoresActivity.this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                            Log.i("ContentValues", "addScoreInfo: " + sharedPreference3.getString("putExtra", null));
                            if (sharedPreference3.getString("putExtra", null) != null && sharedPreference3.getString("putExtra", null).equals("0")) {
                                intent3.setClass(OsceNowScoresActivity.this, ScanScoreActivity.class);
                            } else if (sharedPreference3.getString("putExtra", null) != null && sharedPreference3.getString("putExtra", null).equals("1")) {
                                intent3.setClass(OsceNowScoresActivity.this, MainActivity.class);
                            } else if (sharedPreference3.getString("putExtra", null) != null && sharedPreference3.getString("putExtra", null).equals("2")) {
                                intent3.setClass(OsceNowScoresActivity.this, ResponseActivity.class);
                            }
                            OsceNowScoresActivity.this.startActivity(intent3);
                            OsceNowScoresActivity.this.finish();
                        }
                    });
                    builder2.show();
                }
            }
        });
    }

    // i == 0 returns the full-mark total of the sheet, otherwise the scored total (never negative)
    public final Double getSumWithCheck(int i, int position) {
        // Walks every child of one sheet, adding each MSI_Score to the full-mark sum and each
        // scored Item_Score to the score sum. It rewrites hasFullScore, isLoaded and, when
        // timePlan is "0", blank scores along the way.
        Double tempIntegrity = 0.0;
        // Reset on every call, so after a sum only the last sheet's yes/no items decide
        // hasFullScore.
        this.hasFullScore = false;
        Double sum = tempIntegrity;
        Double scoresum = sum;
        if (this.markSheet != null) {
            // Example with maxima 5, 5 and 10 and scores "4", "-1" and "8": sum is 20.0 and
            // scoresum is 12.0.
            for (int j = 0; j < this.markSheet.mark_sheet_list.get(position).item_list.size(); j++) {
                for (int m = 0; m < this.markSheet.mark_sheet_list.get(position).item_list.get(j).children_item_list.size(); m++) {
                    MarkSheet.children_item item = (MarkSheet.children_item) this.markSheet.mark_sheet_list.get(position).item_list.get(j).children_item_list.get(m);
                    sum = sum + Double.valueOf(item.MSI_Score);
                    // A blank child adds nothing here. With timePlan "0" it is filled with its
                    // maximum for later calls, so the example above returns 12 now and 17 on the
                    // next call.
                    if (item.Item_Score.equals("-1")) {
                        if (this.examId.equals("0")) {
                            item.Item_Score = String.valueOf(item.MSI_Score);
                        }
                    } else {
                        // item_detail_list must be non-empty for yes/no items, or get(0) throws.
                        if (item.Score_Type.equals("2") && item.Item_Score.equals(item.item_detail_list.get(0).MSIRD_Score)) {
                            this.hasFullScore = true;
                        }
                        // Set only while visiting scored children, so a sheet without any score
                        // leaves isLoaded unchanged.
                        if (this.markSheet.mark_sheet_list.get(position).MarkSheetNumber2.equals("0")) {
                            this.isLoaded = true;
                        } else {
                            this.isLoaded = false;
                        }
                        // Double.valueOf throws NumberFormatException for a non-numeric score
                        // string.
                        scoresum = scoresum + Double.valueOf(item.Item_Score);
                    }
                }
            }
        }
        // i == 0 returns the full marks before any other rule applies.
        if (i == 0) {
            return sum;
        }
        // A sheet whose MarkSheetNumber2 is not "0" and that contains a yes/no item at its first
        // detail score totals zero.
        if (!this.isLoaded && this.hasFullScore) {
            return tempIntegrity;
        }
        // Negative totals, for example from deduction items summing to -3, are clamped to 0.0.
        if (!(scoresum < 0.0)) {
            tempIntegrity = scoresum;
        }
        Log.i("getSum", "" + tempIntegrity);
        return tempIntegrity;
    }

    // i == 0 returns the full-mark total of the sheet, otherwise the scored total
    public final Double getSum(int i, int position) {
        // Same walk and side effects as getSumWithCheck, but the result is not clamped: a total of
        // -3 stays -3.0. The adapters use it for the per-sheet score views.
        Double zero = 0.0;
        this.hasFullScore = false;
        Double sum = zero;
        Double scoresum = sum;
        if (this.markSheet != null) {
            for (int j = 0; j < this.markSheet.mark_sheet_list.get(position).item_list.size(); j++) {
                for (int m = 0; m < this.markSheet.mark_sheet_list.get(position).item_list.get(j).children_item_list.size(); m++) {
                    MarkSheet.children_item item = (MarkSheet.children_item) this.markSheet.mark_sheet_list.get(position).item_list.get(j).children_item_list.get(m);
                    sum = sum + Double.valueOf(item.MSI_Score);
                    if (item.Item_Score.equals("-1")) {
                        if (this.examId.equals("0")) {
                            item.Item_Score = String.valueOf(item.MSI_Score);
                        }
                    } else {
                        if (item.Score_Type.equals("2") && item.Item_Score.equals(item.item_detail_list.get(0).MSIRD_Score)) {
                            this.hasFullScore = true;
                        }
                        if (this.markSheet.mark_sheet_list.get(position).MarkSheetNumber2.equals("0")) {
                            this.isLoaded = true;
                        } else {
                            this.isLoaded = false;
                        }
                        scoresum = scoresum + Double.valueOf(item.Item_Score);
                    }
                }
            }
        }
        // Full marks for i == 0, as in getSumWithCheck.
        if (i == 0) {
            return sum;
        }
        if (!this.isLoaded && this.hasFullScore) {
            return zero;
        }
        // Returned as is, so negative totals reach the score views.
        return scoresum;
    }

    /**
     * Tells the server the student was sent back and, on result "1", clears the exam number and
     * closes the screen. It does nothing when the address preference is missing or the login has
     * no E_ID.
     */
    public final void sendStudentBack() {
        // Refreshes loginInfo from the application, since another screen may have changed it.
        this.loginInfo = this.globalSetting.loginInfo;
        SharedPreferences sharedPreference = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Without ipconfig there is no server to call, so the method returns without feedback.
        if (!sharedPreference.contains("ipconfig")) {
            return;
        }
        String companyIp = sharedPreference.getString("ipconfig", null);
        // Always the multi-response endpoint, whatever the E_Type.
        String url = sharedPreference.getString("ipPrefix", "http://") + companyIp
                + "/AppDataInterface/HandScore.aspx/MultiResponseStudentBack";
        // Parameters go as multipart fields, unlike sendStudentFinish, which uses form body
        // parameters.
        if (this.loginInfo != null && this.loginInfo.E_ID != null) {
            ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.B) Ion.with(this).load(url)).setTimeout(5000).setMultipartParameter("E_ID", this.loginInfo.E_ID).setMultipartParameter("ES_ID", this.loginInfo.ES_ID)
                    .setMultipartParameter("Student_ID", this.globalSetting.getToken())).setMultipartParameter("token", this.globalSetting.getLoginInfo().token)).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject response) {
                    // Transport errors only show a toast; unlike sendStudentFinish, nothing is
                    // retried.
                    if (e != null) {
                        Toast.makeText(OsceNowScoresActivity.this.globalSetting, "网络连接错误", Toast.LENGTH_LONG).show();
                    } else if (response.get("result") != null && response.get("result").getAsString().equals("1")) {
                        // The exam number is cleared before finishing, so the previous screen
                        // starts without one.
                        OsceNowScoresActivity.this.globalSetting.setExamNo("");
                        OsceNowScoresActivity.this.finish();
                    } else if (response.get("result") != null && response.get("result").getAsString().equals("-99")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OsceNowScoresActivity.this, 3);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(OsceNowScoresActivity.this, LoginActivity.class);
                                OsceNowScoresActivity.this.startActivity(intent);
                                OsceNowScoresActivity.this.finish();
                            }
                        });
                        builder.create().show();
                    } else if (response.get("result") != null && response.get("result").getAsString().equals("-2")) {
                        // Result "-2" means the exam is no longer valid; OK returns to
                        // LoginActivity.
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(OsceNowScoresActivity.this, 3);
                        builder2.setMessage("当前考试已失效，请点击确定重新登录");
                        builder2.setCancelable(false);
                        builder2.setTitle("错误");
                        builder2.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(OsceNowScoresActivity.this, LoginActivity.class);
                                OsceNowScoresActivity.this.startActivity(intent);
                                OsceNowScoresActivity.this.finish();
                            }
                        });
                        builder2.create().show();
                    } else {
                        // Any other result, or a reply without "result", shows the same
                        // network-error toast.
                        Toast.makeText(OsceNowScoresActivity.this.globalSetting, "网络连接错误", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Converts pixels to whole sp with rounding. For example, 42 px at scaledDensity 3.0 gives
     * 14.5, which truncates to 14.
     */
    public int pxToSp(float dpValue) {
        return (int) (dpValue / getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Scales any signature to exactly 568 x 300 px, ignoring its aspect ratio. The result is the
     * bitmap that saveBitmapToFile writes.
     */
    public final Bitmap resizeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Independent x and y factors; for example, 1136 x 600 becomes 0.5 x 0.5, while 568 x 600
        // is only squeezed vertically.
        matrix.postScale((float) 568 / width, (float) 300 / height);
        // The filter flag true smooths the scaled image.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        Log.i("resizedBitmap.width", "" + resizedBitmap.getWidth());
        Log.i("resizedBitmap.height", "" + resizedBitmap.getHeight());
        return resizedBitmap;
    }

    /**
     * Lets the user type a device IP; the one-element array lets the click listener write the
     * result.
     */
    public void showIpDialog() {
        final String[] ipAddress = new String[1];
        SharedPreferences sharedPreference = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        final EditText ipEditText = new EditText(this);
        // The field is prefilled with the saved deviceIp only when an ipconfig preference exists.
        if (sharedPreference.contains("ipconfig")) {
            ipEditText.setText(sharedPreference.getString("deviceIp", ""));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
        builder.setTitle("请输入ip地址").setIcon(android.R.drawable.ic_dialog_info).setView(ipEditText).setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(OsceNowScoresActivity.this.getApplicationContext(), "设置成功", Toast.LENGTH_LONG).show();
                ipAddress[0] = ipEditText.getText().toString().trim();
                // Full-width punctuation is converted so that an address typed with a Chinese
                // keyboard still parses.
                ipAddress[0] = AppUtils.replaceFullWidthPunctuation(ipAddress[0]);
                SharedPreferences spf = OsceNowScoresActivity.this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = spf.edit();
                // Saved with commit, which writes synchronously; the toast above is shown before
                // the value is stored.
                editor.putString("deviceIp", ipAddress[0]).commit();
            }
        });
        builder.show();
    }

    /**
     * Colours the stored ranges of one item in its title. Every dot of the sheet whose MSIR_ID
     * equals the item id gets a foreground and a background span from StartPos to EndPos.
     * Positions beyond the text make setSpan throw IndexOutOfBoundsException.
     */
    public final void highlightMarkedText(String MSIRD_ID, TextView scoreView, int itemIndex) {
        // Rebuilt from the view's plain text, so earlier spans are dropped before the ranges are
        // applied.
        SpannableStringBuilder style = new SpannableStringBuilder(scoreView.getText().toString());
        if (this.dotsByItem.get(itemIndex) != null && this.dotsByItem.get(itemIndex).size() != 0) {
            for (int k = 0; k < this.dotsByItem.get(itemIndex).size(); k++) {
                // The map holds MSIR_ID keys, compared as objects with the item id string.
                if (MSIRD_ID.equals(this.dotsByItem.get(itemIndex).get(k).get("MSIR_ID"))) {
                    // StartPos and EndPos may be stored as any type; they are parsed through
                    // toString, so "3" and 3 both work.
                    style.setSpan(new ForegroundColorSpan(-1), Integer.valueOf(this.dotsByItem.get(itemIndex).get(k).get("StartPos").toString()).intValue(), Integer.valueOf(this.dotsByItem.get(itemIndex).get(k).get("EndPos").toString()).intValue(), 33);
                    style.setSpan(new BackgroundColorSpan(getResources().getColor(2131034238)), Integer.valueOf(this.dotsByItem.get(itemIndex).get(k).get("StartPos").toString()).intValue(), Integer.valueOf(this.dotsByItem.get(itemIndex).get(k).get("EndPos").toString()).intValue(), 33);
                }
            }
            scoreView.setText(style);
        } else if (this.dotsByItem.get(itemIndex).size() == 0) {
            // An empty list resets the view to fixed text and background colours instead of adding
            // spans.
            scoreView.setTextColor(-16777216);
            scoreView.setBackgroundColor(getResources().getColor(2131034482));
            scoreView.setText(style);
        }
    }

    // i == 0 shrinks the text by one sp (not below 11), otherwise grows it (not above 39)
    public final void adjustTextSize(int i) {
        if (i == 0) {
            // The current size is read from the first score view, so scoreViews2 must be non-empty,
            // and every view then gets the new size in sp. Example: 42 px at scaledDensity 3.0 is
            // 14 sp and shrinks to 13.
            if (pxToSp(this.scoreViews2.get(0).getTextSize()) - 1 > 10) {
                this.fontSize = pxToSp(this.scoreViews2.get(0).getTextSize()) - 1;
                for (int j = 0; j < this.scoreViews2.size(); j++) {
                    this.scoreViews2.get(j).setTextSize(this.fontSize);
                }
                return;
            }
            return;
        }
        // Growth stops at 39 sp: at 39 the next size would be 40, which is not below 40, so
        // nothing changes.
        if (pxToSp(this.scoreViews2.get(0).getTextSize()) + 1 < 40) {
            this.fontSize = pxToSp(this.scoreViews2.get(0).getTextSize()) + 1;
            for (int j2 = 0; j2 < this.scoreViews2.size(); j2++) {
                this.scoreViews2.get(j2).setTextSize(this.fontSize);
            }
        }
    }


    /**
     * Waits for the first layout of the floating button. It then sets the clip rectangle, attaches
     * DragTouchListener for dragging and installs the click handler that validates and signs.
     * setupFloatingLayout must run first, because absoluteLayout is used here.
     */
    public final void setupLayoutListener() {
        // 10dp in pixels, rounded
        double tenDp = getResources().getDisplayMetrics().density * 10.0F;
        selectedIndex = (int) (tenDp + 0.5);
        // Runs once: the listener removes itself before doing anything else.
        absoluteLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getAbsoluteLayout(OsceNowScoresActivity.this).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The clip rectangle is the root layout's on-screen bounds, which limit where the
                // button can be dragged.
                setClipRect(OsceNowScoresActivity.this, new Rect());
                int[] coords = new int[2];
                Math.max(coords[1], getBodyLayout(OsceNowScoresActivity.this).getTop());
                // Fills coords with the root's screen position. For example, a root at (0,75)
                // sized 1080 x 1845 gives the rectangle (0,75,1080,1920).
                getRootLayout(OsceNowScoresActivity.this).getLocationOnScreen(coords);
                OsceNowScoresActivity.getClipRect(OsceNowScoresActivity.this).set(coords[0], coords[1], coords[0] + getRootLayout(OsceNowScoresActivity.this).getWidth(), getRootLayout(OsceNowScoresActivity.this).getHeight() + coords[1]);
                // The drag handler receives the bounds, the button, its layout params, the root's
                // top offset and the 10dp margin.
                setScoreLoader(OsceNowScoresActivity.this, new DragTouchListener(OsceNowScoresActivity.this, getClipRect(OsceNowScoresActivity.this), getBodyLayout(OsceNowScoresActivity.this), OsceNowScoresActivity.getAbsoluteLayoutParams(OsceNowScoresActivity.this), coords[1], OsceNowScoresActivity.getSelectedIndex(OsceNowScoresActivity.this)));
                getScoreLoader(OsceNowScoresActivity.this).setListener(new DragTouchListener.DragStartListener() {
                    @Override
                    public void onDragStart() {
                    }
                });
                // The same view gets both the drag touch listener and the click listener below.
                getBodyLayout(OsceNowScoresActivity.this).setOnTouchListener(getScoreLoader(OsceNowScoresActivity.this));
                // Runs the same unscored-item check as the footer button and then, for E_ID logins
                // only, the signature dialog.
                getBodyLayout(OsceNowScoresActivity.this).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap that follows another within the rapid-click window does nothing.
                        if (isRapidClick()) {
                            return;
                        }
                        // unscoredCount is the number of blanks; allScoredFlag becomes 1 as soon
                        // as one blank is found.
                        int unscoredCount = 0;
                        int allScoredFlag = 0;
                        for (int k = 0; k < OsceNowScoresActivity.this.markSheet.mark_sheet_list.size(); k++) {
                            if (OsceNowScoresActivity.this.markSheet != null && ((GlobalSetting) OsceNowScoresActivity.this.getApplication()).getMarkSheet().mark_sheet_list.size() > 0) {
                                for (int i = 0; i < OsceNowScoresActivity.this.markSheet.mark_sheet_list.get(k).item_list.size(); i++) {
                                    for (int l = 0; l < OsceNowScoresActivity.this.markSheet.mark_sheet_list.get(k).item_list.get(i).children_item_list.size(); l++) {
                                        MarkSheet.children_item sub = (MarkSheet.children_item) OsceNowScoresActivity.this.markSheet.mark_sheet_list.get(k).item_list.get(i).children_item_list.get(l);
                                        if (sub.Item_Score.equals("-1")) {
                                            if (OsceNowScoresActivity.this.modelValue.equals("1")) {
                                                // The same exemption as in the footer: value items
                                                // worth "0.00" are not counted in modelValue "1".
                                                if (!sub.Score_Type.equals("0") || !sub.MSI_Score.equals("0.00")) {
                                                    unscoredCount++;
                                                    allScoredFlag = 1;
                                                }
                                            } else {
                                                sub.Item_Score = sub.MSI_Score;
                                            }
                                        }
                                    }
                                }
                            }
                            // Zero-filling runs unless both modelValue is "1" and
                            // verification_score is 1. In modelValue "1" with verification off,
                            // blanks become "0.00" before the check below.
                            if (!OsceNowScoresActivity.this.modelValue.equals("1") || Integer.parseInt(OsceNowScoresActivity.this.prefs.getString("verification_score", "0")) != 1) {
                                for (int i = 0; i < OsceNowScoresActivity.this.markSheet.mark_sheet_list.get(k).item_list.size(); i++) {
                                    for (int j = 0; j < OsceNowScoresActivity.this.markSheet.mark_sheet_list.get(k).item_list.get(i).children_item_list.size(); j++) {
                                        MarkSheet.children_item childItem = (MarkSheet.children_item) OsceNowScoresActivity.this.markSheet.mark_sheet_list.get(k).item_list.get(i).children_item_list.get(j);
                                        if (childItem.Item_Score.equals("-1") && OsceNowScoresActivity.this.modelValue.equals("1")) {
                                            childItem.Item_Score = "0.00";
                                        }
                                        if (childItem.Score_Type.equals("1") && childItem.Item_Score.equals("0.00") && OsceNowScoresActivity.this.modelValue.equals("1")) {
                                            childItem.rating = "1";
                                        }
                                    }
                                }
                            }
                        }
                        // When isLoaded is false, unscored items block the submit unless hasFullScore
                        // is set. When isLoaded is true, they block it only when verification_score
                        // is 1.
                        if (!OsceNowScoresActivity.this.isLoaded) {
                            // When isLoaded is false, blanks block submission unless hasFullScore
                            // is set; the message gives the count, for example 2.
                            if (!OsceNowScoresActivity.this.hasFullScore && allScoredFlag != 0) {
                                new AlertDialog.Builder(OsceNowScoresActivity.this, 3).setTitle("提示").setMessage(String.format("还有%d项未打分，请完成打分再提交", new Object[]{Integer.valueOf(unscoredCount)})).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                                return;
                            }
                        } else if (Integer.parseInt(OsceNowScoresActivity.this.prefs.getString("verification_score", "0")) == 1 && unscoredCount != 0) {
                            // When isLoaded is true, blanks block submission only when
                            // verification_score is 1.
                            new AlertDialog.Builder(OsceNowScoresActivity.this, 3).setTitle("提示").setMessage(String.format("还有%d项未打分，请完成打分再提交", new Object[]{Integer.valueOf(unscoredCount)})).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                            return;
                        }
                        // Logins without an E_ID get nothing after validation on this path.
                        if (OsceNowScoresActivity.this.globalSetting.getLoginInfo() != null && OsceNowScoresActivity.this.globalSetting.getLoginInfo().E_ID != null) {
                            // "0" means no stored signature; otherwise "1,<value>"
                            String flagSig = OsceNowScoresActivity.this.prefs.getString("writeDialg", "0");
                            // "0" opens a blank dialog; the new signature is remembered only while
                            // globalSetting is enabled.
                            if (flagSig.equals("0")) {
                                new SignatureDialog(OsceNowScoresActivity.this, new SignatureCallback() {
                                    @Override
                                    public void onSignature(Object result) {
                                        Bitmap bitmap = (Bitmap) result;
                                        setSignBitmap(OsceNowScoresActivity.this, resizeBitmap(bitmap));
                                        setSignaturePath(OsceNowScoresActivity.this, saveBitmapToFile());
                                        if (OsceNowScoresActivity.this.globalSetting.isEnabled()) {
                                            // The saved signature path is kept only while
                                            // globalSetting is enabled. Otherwise the flag is
                                            // reset to "0", so the next submit opens a blank
                                            // dialog.
                                            OsceNowScoresActivity.this.prefs.edit().putString("writeDialg", "1," + OsceNowScoresActivity.this.saveSignature(bitmap)).commit();
                                        } else {
                                            OsceNowScoresActivity.this.prefs.edit().putString("writeDialg", "0").commit();
                                        }
                                    }
                                }, getHandler(OsceNowScoresActivity.this)).show();
                            } else {
                                // Uses the path after the comma, as in addSubmitFooter; the dialog
                                // is preloaded from that file.
                                List<String> resultValue = Arrays.asList(flagSig.replace(" ", "").split(","));
                                setSignaturePath(OsceNowScoresActivity.this, (String) resultValue.get(1));
                                new SignatureDialog(OsceNowScoresActivity.this, new SignatureCallback() {
                                    @Override
                                    public void onSignature(Object result) {
                                        Bitmap bitmap = (Bitmap) result;
                                        setSignBitmap(OsceNowScoresActivity.this, resizeBitmap(bitmap));
                                        setSignaturePath(OsceNowScoresActivity.this, saveBitmapToFile());
                                        if (OsceNowScoresActivity.this.globalSetting.isEnabled()) {
                                            OsceNowScoresActivity.this.prefs.edit().putString("writeDialg", "1," + OsceNowScoresActivity.this.saveSignature(bitmap)).commit();
                                        } else {
                                            OsceNowScoresActivity.this.prefs.edit().putString("writeDialg", "0").commit();
                                        }
                                    }
                                }, getHandler(OsceNowScoresActivity.this), AppUtils.loadBitmapAsPng(getSignaturePath(OsceNowScoresActivity.this))).show();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Each call flips between clock refresh (what 1) and clearing the status text (what 3). Called
     * every 200 ms, each state lasts 200 ms. For example, counter 1 sends 3 and counter 2 sends 1.
     */
    public final void sendToggleMessage() {
        this.blinkCounter++;
        // Parity of the ever-growing counter decides the half; a long overflow is far beyond any
        // session.
        if (this.blinkCounter % 2 == 0) {
            Message msg = this.uiHandler.obtainMessage();
            msg.what = 1;
            msg.sendToTarget();
            return;
        }
        Message msg2 = this.uiHandler.obtainMessage();
        msg2.what = 3;
        msg2.sendToTarget();
    }

    /**
     * Receives the edited comment. Only request code 1 with result code 1 is handled;
     * Activity.RESULT_OK (-1) is not accepted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SpannableStringBuilder ssb;
        super.onActivityResult(requestCode, resultCode, data);
        // data must carry a "comment" extra; a null value makes equals throw.
        if (requestCode == 1 && resultCode == 1) {
            this.comment = data.getStringExtra("comment");
            // An empty comment shows the add-comment label and icon again and hides the comment
            // view.
            if (this.comment.equals("")) {
                this.clockIcon.setVisibility(View.VISIBLE);
                this.addCommentLabel.setVisibility(View.VISIBLE);
                this.commentView.setVisibility(View.GONE);
                return;
            }
            // "icon" is replaced by an image span after the comment text
            ssb = new SpannableStringBuilder(this.comment + "  icon");
            // Covers the four "icon" characters after the two spaces; for example, comment "Good"
            // gives "Good  icon" and a span over 6..10.
            ssb.setSpan(new WeakImageSpan(this, 2131165406, 1), this.comment.length() + 2, this.comment.length() + 6, 17);
            this.commentView.setText(ssb);
            this.commentView.setTextColor(getResources().getColor(2131034160));
            this.clockIcon.setVisibility(View.GONE);
            this.addCommentLabel.setVisibility(View.GONE);
            this.commentView.setVisibility(View.VISIBLE);
        }
    }

    public static long time2;
    public AbsoluteLayout.LayoutParams paramsAbsolute;
    public int counter;
    public TextView timeText;
    public Bitmap bitmap;
    public String header;
    public LinearLayout.LayoutParams paramsLinear;
    public TextView tipLabel;
    public ImageView ipIcon;
    public TextView hint;
    public TextView settingsButton;
    public ExpandableMarkAdapter scoreAdapter;
    /**
     * Slider step for value items as a decimal string. It defaults to "0.5" when the progressStep
     * preference is absent.
     */
    public String progressStep;
    /**
     * Scoring mode read from preferences (default "0"). "1" leaves unscored items blank and counts
     * them at submission. Other values fill blanks with full marks.
     */
    public String modelValue;
    public long timerStart;
    public RangePosition cusRangePosition;
    public Bundle bundle;
    public TextView textViewOne;
    public TextView textViewTwo;
    public TextView textViewThree;
    public long timerTotal;
    public RelativeLayout relativeLayout_st_content;
    public List<TextView> headClickList;

    /**
     * Reads preferences and intent extras, styles the header for local or networked logins, starts
     * the right timer, and builds the sheet lists on a worker thread. It then attaches the footer
     * that fits the login and, for E_Type 2 to 4, the floating button. Marked RequiresApi M
     * because it uses setOnScrollChangeListener.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取全局变量登陆信息
        globalSetting = (GlobalSetting) getApplication();
        loginInfo = globalSetting.getLoginInfo();
        // Must be set before loadSpeakSettings and before anything else that reads preferences.
        prefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (prefs.contains("sampleFontSize")) {
            fontSize = Integer.parseInt(prefs.getString("sampleFontSize", "16"));
        } else {
            fontSize = Integer.parseInt(prefs.getString("sampleFontSize", "16"));
        }

        loadSpeakSettings();
        // examMode is the first SegmentSetTime field and is set only for local logins, for example
        // "0" from the default "0,10".
        if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID == null) {
            String st = prefs.getString("SegmentSetTime", "0,10");
            st = st.replace(" ", "");
            List<String> stList = Arrays.asList(st.split(","));
            examMode = stList.get(0).toString();
        }

        new ArrayList<>();
        // Keeps the display on for the whole scoring session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_new_osce_now_scores);

        contentLayout = findViewById(R.id.contentLayout);
        Intent intents = getIntent();
        // checkId stays "" unless a non-empty extra is given; saveScoreInfo uses it for es_id and
        // navigation.
        if (intents.getStringExtra("checkId") != null && !intents.getStringExtra("checkId").toString().equals("")) {
            checkId = intents.getStringExtra("checkId").toString();
        }
        questionNumberView = (TextView) findViewById(R.id.questionNumberView);
        intents.getIntExtra("infosOrMarkData", 0);

        bundle = intents.getBundleExtra("bundle");

        ImageView ipInfo = (ImageView) findViewById(R.id.ip_info);

        bottomLayout2 = (LinearLayout) findViewById(R.id.bottom_layout2);

        infoBar = (LinearLayout) findViewById(R.id.top_layout);

        ImageView titleIcon = (ImageView) findViewById(2131231249);

        contentLayout2 = (LinearLayout) findViewById(2131230810);

        headerLayout = (LinearLayout) findViewById(2131230811);

        LinearLayout top_layout3 = (LinearLayout) findViewById(2131231431);

        gradeView = findViewById(R.id.stdCode);

        headingView = findViewById(R.id.stdName);

        ipIcon = (ImageView) findViewById(R.id.ipIcon);
        // A short tap does nothing; a long press opens the IP dialog.
        ipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ipIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showIpDialog();

                return false;
            }
        });
        bottomLayout = findViewById(R.id.bottom_layout);
        // 点击切换计时的暂停与恢复
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing is only offered when E_Type is set and not "1". startTime keeps its
                // value, so the countdown resumes where it stopped.
                if (globalSetting.getLoginInfo().E_Type != null) {
                    if (!globalSetting.getLoginInfo().E_Type.equals("1")) {
                        if (examTimer != null) {
                            Toast.makeText(globalSetting, "计时暂停", Toast.LENGTH_LONG).show();
                            examTimer.cancel();
                            examTimer = null;
                        } else {
                            // A new Timer is needed because a cancelled one cannot be scheduled
                            // again; it starts immediately and repeats every 1000 ms.
                            examTimer = new Timer();
                            examTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    tickCountdown();
                                }
                            }, 0, 1000);
                            Toast.makeText(globalSetting, "计时恢复", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });


        examNameView = (TextView) findViewById(R.id.examNameView);
        countdownView = (TextView) findViewById(R.id.countdownView);

        // Tapping the exam name shrinks the row titles by 1 sp, and tapping the countdown view
        // enlarges them.
        examNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustTextSize(0);
            }
        });
        countdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustTextSize(1);
            }
        });

        // Any userID extra also supplies the student number, name and delete position. Name and
        // number appear in the header at once.
        if (intents.getStringExtra("userID") != null) {
            studentId = intents.getStringExtra("userID");
            examId2 = intents.getStringExtra("userNumber");
            lastSubmitTime = intents.getStringExtra("userName");
            intents.getIntExtra("deletePosition", 0);

            headingView.setText(lastSubmitTime);
            gradeView.setText("(" + examId2 + ")");

        }


        hint = findViewById(R.id.textView2);
        textViewOne = findViewById(R.id.textView1);

        textViewTwo = findViewById(R.id.textView8);
        textViewThree = findViewById(R.id.textView3);


        /**
         * 隐藏姓名或者学号部分的代码
         */
        if (prefs.contains("numCheck")) {
            // Only the exact string "true" shows the number; any other stored value hides it.
            if (prefs.getString("numCheck", null).equals("true")) {
                gradeView.setVisibility(View.VISIBLE);
            } else {
                gradeView.setVisibility(View.GONE);
            }
        } else {
            gradeView.setVisibility(View.VISIBLE);
        }

        // Hiding the name also drops the brackets around the number shown from the student row
        // later.
        if (prefs.contains("nameCheck")) {
            if (prefs.getString("nameCheck", null).equals("true")) {
                headingView.setVisibility(View.VISIBLE);
                hideName = false;
            } else {
                hideName = true;
                headingView.setVisibility(View.GONE);
            }
        } else {
            hideName = false;
            headingView.setVisibility(View.VISIBLE);
        }


        // The hint label reads "deduct" in deduction mode and "score" otherwise.
        if (prefs.contains("huliCheck")) {
            if (prefs.getString("huliCheck", null).equals("true")) {
                deductMode = Boolean.valueOf(true);
                hint.setText("扣分");
            } else {
                deductMode = Boolean.valueOf(false);
                hint.setText("得分");
            }
        } else {
            deductMode = Boolean.valueOf(false);
            hint.setText("得分");
        }


        bottomLayout3 = findViewById(R.id.correct_number);

        bottomLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // ipInfo bobs up and down until the scroll listener fades it out at the bottom of the
        // list.
        slideUp(ipInfo);

        // examId now holds the timePlan preference, which the timer setup below and uiHandler
        // read.
        examId = prefs.getString("timePlan", "1");

        rootLayout = findViewById(R.id.mainLayadmin);
        ViewUtils.adaptLayout(rootLayout, true);

        // Scores entered on this screen go into markSheet, which is what submission reads. The
        // cancel path further down reads globalSetting.getMarkSheet() instead.
        markSheet = (MarkSheet) deepCopy(globalSetting.getMarkSheet());


        // An exception anywhere in this block is printed and the rest of it is skipped; the footer
        // code after the try still runs.
        try {
            isLoaded = false;

            hasFullScore = false;
            alertRunning = false;

            TextView room = findViewById(R.id.roomAddress);
            titleView2 = (TextView) findViewById(R.id.title);
            labelText = (TextView) findViewById(R.id.label_text);

            // Local logins get a white header with black text and use contentLayout2 as the back
            // control. Networked logins get the coloured header and use headerLayout instead.
            if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID == null) {
                labelText.setVisibility(View.GONE);
                infoBar.setBackgroundColor(getResources().getColor(R.color.white));
                headingView.setTextColor(getResources().getColor(R.color.black));
                gradeView.setTextColor(getResources().getColor(R.color.black));
                textViewOne.setBackgroundColor(getResources().getColor(2131034258));
                textViewTwo.setBackgroundColor(getResources().getColor(2131034258));
                textViewThree.setBackgroundColor(getResources().getColor(2131034258));
                contentLayout2.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.GONE);
            } else {
                labelText.setVisibility(View.VISIBLE);
                infoBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                headingView.setTextColor(getResources().getColor(R.color.white));
                gradeView.setTextColor(getResources().getColor(R.color.white));
                textViewOne.setBackgroundColor(getResources().getColor(R.color.white));
                textViewTwo.setBackgroundColor(getResources().getColor(R.color.white));
                textViewThree.setBackgroundColor(getResources().getColor(R.color.white));
                contentLayout2.setVisibility(View.GONE);
                headerLayout.setVisibility(View.VISIBLE);
            }
            statusLabel = (TextView) findViewById(R.id.status_label);
            //语音朗读的
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // TTS initialisation is asynchronous; until onInit runs, speak calls from
                    // uiHandler reach an engine that may not be ready.
                    if (status == TextToSpeech.SUCCESS) {
                        int result = getTts(OsceNowScoresActivity.this).setLanguage(Locale.CHINA);
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Toast.makeText(OsceNowScoresActivity.this, "请到设置页面配置（文字转语音TTS）", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(OsceNowScoresActivity.this, "请到设置页面配置（文字转语音TTS）", Toast.LENGTH_LONG).show();
                    }
                }
            });


            // Timer start-up. E_ID logins with timePlan "2" and a stored per-exam entry start from
            // its third field when timerSwitch is "1", or restore state when it is "0". Other E_ID
            // cases restore state.
            if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null) {
                if (examId != null && examId.equals("2")) {
                    String st = prefs.getString(globalSetting.getLoginInfo().E_ID, "0");
                    // The entry must both exist and contain the E_ID text. For example,
                    // "<E_ID>,x,15" with timerSwitch "1" starts a 15-minute countdown.
                    if (prefs.contains(globalSetting.getLoginInfo().E_ID) && st.contains(globalSetting.getLoginInfo().E_ID)) {
                        List<String> tsList = Arrays.asList(st.replace(" ", "").split(","));

                        Log.i("list+1", "" + tsList);

                        if (prefs.getString("timerSwitch", "0").equals("1")) {
                            startExamTimer(tsList.get(2));
                        } else if (prefs.getString("timerSwitch", "0").equals("0")) {
                            restoreTimerState();
                            labelText.setText("考试进行中");
                            statusLabel.setVisibility(View.GONE);
                        }
                    } else {
                        restoreTimerState();
                        labelText.setText("考试进行中");
                        statusLabel.setVisibility(View.GONE);
                    }
                } else if (!examId.equals("2")) {
                    restoreTimerState();
                }
            } else {
                // Local logins start from the second SegmentSetTime field in minutes, for example
                // "1,10" gives 10 minutes.
                String st = prefs.getString("SegmentSetTime", "0,10");
                st = st.replace(" ", "");
                List<String> stList = Arrays.asList(st.split(","));
                stList.get(0).toString();
                stList.get(1).toString();
                startExamTimer(stList.get(1));
            }

            TextView layoutSelect = (TextView) findViewById(2131230769);

            // Missing preferences fall back to a 0.5 step and modelValue "0".
            if (prefs.contains("progressStep")) {
                progressStep = prefs.getString("progressStep", null);
            } else {
                progressStep = "0.5";
            }
            if (prefs.contains("modelValue")) {
                modelValue = prefs.getString("modelValue", null);
            } else {
                modelValue = "0";
            }

            LoginInfoType currentLogin = globalSetting.loginInfo;

            try {
                TextView userNameText = (TextView) findViewById(R.id.UserNameText);
                if (currentLogin != null) {
                    // The station name is URL-decoded; a malformed value throws and skips the
                    // student lookup below, because both share this try.
                    userNameText.setText(URLDecoder.decode(currentLogin.ES_Name, "UTF-8"));
                }
                // With no student rows, placeholder names are shown. Otherwise the row whose U_ID
                // equals token fills in the name, number and question code, unless
                // userID is "-1".
                if (globalSetting.rowList == null) {
                    headingView.setText("OSVE考生");
                    gradeView.setText("(OSVE考生)");
                    userNameText.setText("OSVE考站");
                } else {
                    // userID "-1" keeps the header set from the extras and skips the row lookup.
                    if (getIntent().getStringExtra("userID") == null || (getIntent().getStringExtra("userID") != null && !getIntent().getStringExtra("userID").equals("-1"))) {
                        for (HashMap<String, Object> map : globalSetting.rowList) {
                            Log.i("myapp", String.valueOf(globalSetting.rowList));
                            Log.i("studentid", globalSetting.token);
                            // Only the first row with U_ID equal to token is used; its number,
                            // name and question code fill the header.
                            if (((String) map.get("U_ID")).equals(globalSetting.token)) {
                                if (hideName) {
                                    gradeView.setText(URLDecoder.decode((String) map.get("itemXuehao"), "UTF-8"));
                                } else {
                                    gradeView.setText("(" + URLDecoder.decode((String) map.get("itemXuehao"), "UTF-8") + ")");
                                }

                                headingView.setText(URLDecoder.decode((String) map.get("itemName"), "UTF-8"));

                                // The question number label appears only when the row has a
                                // non-empty Qu_Code.
                                if (map.get("Qu_Code") != null && !map.get("Qu_Code").equals("")) {
                                    questionNumberView.setText("题号：" + map.get("Qu_Code").toString());
                                    questionNumberView.setVisibility(View.VISIBLE);
                                }

                                break;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Log.i(LogTags.TAG, e + "");
            }

            scrollView = (ScrollView) findViewById(com.velmelix.webview.R.id.scrollView);
            // Keeps the fixed header in step with the sheet currently on screen, and fades ipInfo
            // once the list is scrolled to the end.
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {

                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    Rect rect = new Rect();
                    // 找到第一个在可视范围内的列表，并更新与其序号相关的显示
                    getScrollView(OsceNowScoresActivity.this).getHitRect(rect);
                    // The first list with any visible pixel wins. The header is rewritten only
                    // when that index differs from selectedIndex, which is then updated.
                    for (int i = 0; i < listViews.size(); i++) {
                        if (listViews.get(i).getLocalVisibleRect(rect)) {
                            if (getSelectedIndex(OsceNowScoresActivity.this) != i) {
                                indexView.setText("" + (i + 1));
                                getNameView(OsceNowScoresActivity.this).setText(labelViews.get(i).getText());
                                contentView.setText(markSheet.mark_sheet_list.get(i).MS_Sum);
                                // The score text is copied from the sheet's score view, so it
                                // shows whatever the adapter last wrote.
                                getRemarkLabel(OsceNowScoresActivity.this).setText(getScoreViews(OsceNowScoresActivity.this).get(i).getText());
                            }
                            selectedIndex = i;
                            break;
                        }

                    }
                    if (listViews.get(0).getLocalVisibleRect(rect)) {
                        Log.i("dev", "onScrollChange: 子控件至少有一个像素在可视范围内");

                    } else {
                        Log.i("dev", "onScrollChange: 子控件完全不在可视范围内");

                    }
                    getScrollView(OsceNowScoresActivity.this).getScrollY();
                    View childAt = getScrollView(OsceNowScoresActivity.this).getChildAt(0);
                    // 滚动到底部且按钮可见时
                    if (childAt != null) {
                        // The bottom is reached when scrollY plus the view height equals the
                        // content's measured height exactly, for example 1200 + 720 = 1920.
                        int measuredHeight = childAt.getMeasuredHeight();
                        int h = getScrollView(OsceNowScoresActivity.this).getScrollY() + getScrollView(OsceNowScoresActivity.this).getHeight();
                        if (measuredHeight == h) {
                            if (ipInfo.getVisibility() == View.VISIBLE) {
                                fadeOut(ipInfo);
                            }
                        }
                    }

                }
            });

            // Collects all sheet lists off screen; it is attached to the ScrollView on the UI
            // thread after the last sheet is built.
            LinearLayout tempView = new LinearLayout(this);
            tempView.setBackgroundResource(2131034270);
            tempView.setOrientation(LinearLayout.VERTICAL);

            // Dismissed by a global layout listener once the lists are attached.
            loadingDialog = AnimatedMessageDialog.showLoading(this, "加载中", true, false, null);

            // Builds the lists in sheet order on a worker thread, so indexes in columnViews,
            // dotsByItem, scoreViews and listViews match sheet positions.
            new Thread(new Runnable() {
                @Override
                public void run() {


                    //初始化列表view
                    for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
                        // One null slot per mark sheet, so that index i exists in columnViews for every
                        // sheet before anything refers to it by position.
                        columnViews.add(i, null);
                    }

                    // dotsByItem gets an empty range list per sheet before its list is built,
                    // because getChildView reads it during binding.
                    for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
                        ArrayList<LinkedHashMap<String, Object>> timeHolder = new ArrayList<>();
                        // dotsByItem gets one entry per sheet, at the same index as the sheet in
                        // mark_sheet_list.
                        dotsByItem.add(timeHolder);
                        ExpandableListView expandableListView = createSheetListView(markSheet.mark_sheet_list.get(i), i);
                        // Every sheet after the first is separated by a 20 px top margin.
                        if (i != 0) {
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(0, 20, 0, 0);
                            expandableListView.setLayoutParams(lp);
                        }
                        tempView.addView(expandableListView);
                        // Only the last sheet posts the attach step, so the whole set appears at
                        // once.
                        if (i == markSheet.mark_sheet_list.size() - 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    getScrollView(OsceNowScoresActivity.this).addView(tempView);
                                    isScrollable();

                                    // The listener is not removed, so it runs on every later
                                    // layout pass and dismisses the dialog again each time.
                                    expandableListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            if (getLoadingDialog(OsceNowScoresActivity.this) != null) {
                                                getLoadingDialog(OsceNowScoresActivity.this).dismiss();
                                            }
                                        }
                                    });

                                }
                            });
                        }
                    }
                }
            }).start();


            // Back control for local logins: after confirmation, finish discards the unsaved
            // scores.
            contentLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OsceNowScoresActivity.this, 3);
                    builder.setMessage("请确认是否返回主界面，如果确定则当前评分记录会丢失。");
                    builder.setTitle("确认返回主界面");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            finish();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });

            // Back control for networked logins. Demo users just finish; main logins notify the
            // server; other logins may clean up cached question data and then finish.
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OsceNowScoresActivity.this, 3);
                    builder.setMessage("请确认是否返回主界面，如果确定则当前评分记录会丢失。");
                    builder.setTitle("确认返回主界面");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getIntent().getStringExtra("userID") != null && getIntent().getStringExtra("userID").equals("-1")) {
                                finish();

                            } else {

                                // Only main logins (IsMain "1") with E_Type other than "1" go back
                                // through sendStudentBack. Every other login finishes here, after
                                // the cleanup that applies when IsAppStore is "1" and switch state
                                // is "3".
                                if (globalSetting.getLoginInfo().E_Type != null && !globalSetting.getLoginInfo().E_Type.equals("1")
                                        && globalSetting.getLoginInfo().IsMain != null && globalSetting.getLoginInfo().IsMain.equals("1")) {
                                    // sendStudentBack finishes only when the server replies with
                                    // result "1"; otherwise the screen stays.
                                    sendStudentBack();
                                } else {
                                    // Cleanup applies only when IsAppStore is "1" and the switch
                                    // state is "3". It gathers this student's cached records to
                                    // decide which sheet ids to keep in the student's row.
                                    if (globalSetting.getLoginInfo().IsAppStore.equals("1") && globalSetting.getSwitchState().equals("3")) {
                                        List<HashMap<String, Object>> students = new ArrayList<>();
                                        for (int i = 0; i < globalSetting.getRecordMaps().size(); i++) {
                                            if (globalSetting.getRecordMaps().get(i).get("Student_ID").toString().equals(globalSetting.token)) {
                                                students.add(globalSetting.getRecordMaps().get(i));
                                            }
                                        }
                                        //如果当前学生无缓存数据
                                        if (students.size() == 0) {
                                            // With no cached record and a non-empty question list,
                                            // the row's sheet and question fields are cleared
                                            // entirely.
                                            for (int i = 0; i < globalSetting.getRowList().size(); i++) {
                                                if (globalSetting.getRowList().get(i).get("U_ID").equals(globalSetting.token)) {
                                                    if (globalSetting.getQuestionList().size() > 0) {
                                                        globalSetting.getRowList().get(i).put("MS_ID", "");
                                                        globalSetting.getRowList().get(i).put("Qu_Code", "");
                                                        globalSetting.getRowList().get(i).put("Qu_ID", "");
                                                    }
                                                    break;
                                                }
                                            }
                                        } else {
                                            // 去掉没有缓存记录的评分表及其题目
                                            for (int i = 0; i < globalSetting.getMarkSheet().mark_sheet_list.size(); i++) {
                                                // A sheet with any cached record is kept. Reaching
                                                // the last record without a match strips that
                                                // sheet's MS_ID and its question code and id from
                                                // the row.
                                                for (int j = 0; j < students.size(); j++) {
                                                    if (globalSetting.getMarkSheet().mark_sheet_list.get(i).MS_ID.equals(students.get(j).get("MS_ID").toString())) {
                                                        break;
                                                    }
                                                    if (j == students.size() - 1) {
                                                        for (int k = 0; k < globalSetting.getRowList().size(); k++) {
                                                            if (globalSetting.getRowList().get(k).get("U_ID").equals(globalSetting.token)) {
                                                                // replaceAll treats the id as a regular expression
                                                                // and removes every occurrence, for example "11,12"
                                                                // minus "12" gives "11,".
                                                                globalSetting.getRowList().get(k).put("MS_ID", globalSetting.getRowList().get(k).get("MS_ID").toString().replaceAll(globalSetting.getMarkSheet().mark_sheet_list.get(i).MS_ID, ""));
                                                                for (int y = 0; y < globalSetting.getQuestionList().size(); y++) {
                                                                    if (globalSetting.getQuestionList().get(y).MS_ID.equals(globalSetting.getMarkSheet().mark_sheet_list.get(i).MS_ID)) {
                                                                        globalSetting.getRowList().get(k).put("Qu_Code", globalSetting.getRowList().get(k).get("Qu_Code").toString().replaceAll(globalSetting.getQuestionList().get(y).Qu_Code, ""));
                                                                        globalSetting.getRowList().get(k).put("Qu_ID", globalSetting.getRowList().get(k).get("Qu_ID").toString().replaceAll(globalSetting.getQuestionList().get(y).Qu_ID, ""));
                                                                        break;
                                                                    }
                                                                }
                                                                break;
                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                        }


                                    }
                                    finish();
                                }
                            }
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });

            //设置按钮
            settingsButton = (TextView) findViewById(R.id.settingsButton);
            // Settings opens on top; changes to preferences take effect only where they are read
            // again.
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OsceNowScoresActivity.this, SettingActivity.class);
                    startActivity(intent);
                }
            });

        } catch (Exception e) {

            e.printStackTrace();
        }

        // Networked logins whose E_Type is not "1" count as student mode: they get only a comment
        // row. Everyone else gets the sign-and-submit footer built here.
        boolean isStudent = false;
        if (globalSetting.getLoginInfo() != null && (globalSetting.getLoginInfo().E_Type == null || !globalSetting.getLoginInfo().E_Type.equals("1")) && globalSetting.getLoginInfo().E_ID != null) {
            isStudent = true;
        }

        if (isStudent) {
            // The comment row is added only for E_Type "2", "3" or "4", and only when listViews
            // exists. It goes under the last list.
            if (globalSetting.getLoginInfo() == null || (globalSetting.getLoginInfo().E_Type != null && (globalSetting.getLoginInfo().E_Type.equals("2") || globalSetting.getLoginInfo().E_Type.equals("3") || globalSetting.getLoginInfo().E_Type.equals("4")))) {
                //底部添加备注按钮布局
                LinearLayout linearLayout = new LinearLayout(this);
                // The comment footer goes under the last sheet list, like addSubmitFooter's.
                linearLayout.setBackgroundColor(0x00000000);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                footerParams.gravity = Gravity.CENTER;
                footerParams.setMargins(500, 20, 500, 20);

                // createAddCommentRow replaces the comment fields, so onActivityResult updates
                // this row.
                LinearLayout commentRow = createAddCommentRow();
                linearLayout.addView(commentRow);
                commentRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent1 = new Intent(OsceNowScoresActivity.this, CommentActivity.class);
                        if (!comment.equals("")) {
                            intent1.putExtra("text", comment);
                        }
                        // Same request code as the other comment row, so both return through
                        // onActivityResult.
                        startActivityForResult(intent1, 1);
                    }
                });
                if (listViews != null) {
                    // The last list in listViews is whichever sheet the worker thread has added
                    // most recently at this moment.
                    listViews.get(listViews.size() - 1).addFooterView(linearLayout);

                }
            }
        } else {
            //底部提交成绩按钮布局
            LinearLayout linearLayout2 = new LinearLayout(this);
            // Non-student footer: a submit button with the same validation and signature flow as
            // addSubmitFooter.
            linearLayout2.setBackgroundColor(0x00000000);
            linearLayout2.setOrientation(LinearLayout.VERTICAL);
            submitButton = new Button(this);
            submitButton.setTextSize(14);
            // E_ID logins see "save scores" for IsAppStore "1" and "sign and submit" otherwise.
            // Local logins see "go sign" once a signature is stored.
            if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null) {
                if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore != null && globalSetting.getLoginInfo().IsAppStore.equals("1")) {
                    submitButton.setText("保存成绩");
                } else {
                    submitButton.setText("签名提交成绩");
                }
                submitButton.setPadding(50, 10, 50, 10);
            } else {
                if (prefs.getString("writeDialg", "0").equals("0")) {
                    submitButton.setText("签名提交成绩");
                } else {
                    if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null) {
                        submitButton.setText("签名提交成绩");

                    } else {
                        submitButton.setText("去签名");
                    }
                }
                submitButton.setPadding(50, 15, 50, 15);
            }


            float tempSize = submitButton.getTextSize();
            //根据屏幕大小进行缩放
            if (!AppUtils.isLargeScreen(this)) {
                // Scaled by the product of the width and height ratios: 0.95 on normal screens and
                // 0.75 on large ones.
                submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tempSize * ViewUtils.widthRatio * ViewUtils.heightRatio * 0.95));
            } else {
                submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tempSize * ViewUtils.widthRatio * ViewUtils.heightRatio * 0.75));
            }
            submitButton.setGravity(Gravity.CENTER);

            // With timePlan "0" and an E_ID, the button starts greyed while exam time remains;
            // tickCountdown restyles it once the exam phase ends.
            if (prefs.getString("timePlan", "1").equals("0") && globalSetting.getLoginInfo().E_ID != null) {
                if (startTime > 0) {
                    submitButton.setTextColor(getResources().getColor(R.color.holder_text_bg));
                    submitButton.setBackgroundResource(R.color.holder_bg);
                    isRated = false;
                } else {
                    submitButton.setTextColor(getResources().getColor(R.color.white));
                    submitButton.setBackgroundResource(R.color.Dialog_btn_color);
                    isRated = true;
                }
            } else {
                submitButton.setTextColor(getResources().getColor(R.color.white));
                submitButton.setGravity(Gravity.CENTER);
                submitButton.setBackgroundResource(R.color.Dialog_btn_color);
            }


            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Shares the two-second window with the other submit controls.
                    if (isRapidClick()) {
                        return;
                    }

                    if (prefs.getString("timePlan", "1").equals("0")) {
                        if (!isRated) {
                            return;
                        }
                    }

                    // Counts blanks as in the footer: value items worth "0.00" are exempt in
                    // modelValue "1", and other modes fill blanks with full marks.
                    int zero = 0;//未打分的项数
                    for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
                        if (markSheet != null && ((GlobalSetting) getApplication()).getMarkSheet().mark_sheet_list.size() > 0) {
                            for (int j = 0; j < markSheet.mark_sheet_list.get(i).item_list.size(); j++) {
                                for (int k = 0; k < markSheet.mark_sheet_list.get(i).item_list.get(j).children_item_list.size(); k++) {
                                    MarkSheet.children_item child = markSheet.mark_sheet_list.get(i).item_list.get(j).children_item_list.get(k);

                                    if (child.Item_Score.equals("-1")) {
                                        if (modelValue.equals("1")) {
                                            if (child.Score_Type.equals("0") && child.MSI_Score.equals("0.00")) {

                                            } else {
                                                zero++;
                                            }
                                        } else {
                                            child.Item_Score = child.MSI_Score;
                                        }
                                    }
                                }
                            }
                        }

                        // In modelValue "1" every remaining blank becomes "0.00" here, whatever
                        // verification_score says.
                        for (int j = 0; j < markSheet.mark_sheet_list.get(i).item_list.size(); j++) {
                            for (int k = 0; k < markSheet.mark_sheet_list.get(i).item_list.get(j).children_item_list.size(); k++) {
                                MarkSheet.children_item child = markSheet.mark_sheet_list.get(i).item_list.get(j).children_item_list.get(k);
                                if (child.Item_Score.equals("-1")) {
                                    if (modelValue.equals("1")) {
                                        child.Item_Score = "0.00";
                                    }
                                }

                                // A rating item at 0.00 is marked with rating "1", as in the other
                                // submit paths.
                                if (child.Score_Type.equals("1")) {
                                    if (child.Item_Score.equals("0.00") && modelValue.equals("1")) {
                                        child.rating = "1";
                                    }
                                }
                            }
                        }
                    }


                    // isLoaded and hasFullScore hold whatever the last sum or binding left. Blanks
                    // block submission unless hasFullScore is set or none were counted.
                    if (!isLoaded) {
                        if (hasFullScore || (zero == 0)) {

                        } else {
                            String s = String.format("还有%d项未打分，请完成打分再提交", zero);
                            new AlertDialog.Builder(OsceNowScoresActivity.this, 3)
                                    .setTitle("提示")
                                    .setMessage(s)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                            return;
                        }
                    } else {
                        // In the isLoaded case only verification_score 1 makes blanks block
                        // submission.
                        int score_type = Integer.parseInt(prefs.getString("verification_score", "0"));
                        if (score_type == 1) {
                            if (zero != 0) {
                                String s = String.format("还有%d项未打分，请完成打分再提交", zero);

                                new AlertDialog.Builder(OsceNowScoresActivity.this, 3)
                                        .setTitle("提示")
                                        .setMessage(s)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();

                                return;
                            }
                        }
                    }


                    // True only for a non-null login without an E_ID. Those logins get the
                    // signature dialogs with the student name, number and first sheet total.
                    if (!(globalSetting.getLoginInfo() == null || globalSetting.getLoginInfo().E_ID != null)) {

                        // writeDialg "0" means no stored signature, so one is drawn now. If
                        // globalSetting.isEnabled(), it is saved as "1,<path>" for reuse.
                        if (prefs.getString("writeDialg", "0").equals("0")) {
                            // The dialog shows lastSubmitTime, examId2 and the formatted total of
                            // sheet 0.
                            new SignatureDialog(OsceNowScoresActivity.this, new SignatureCallback() {

                                @Override
                                public void onSignature(Object sign) {
                                    setSignBitmap(OsceNowScoresActivity.this, resizeBitmap((Bitmap) sign));
                                    setSignaturePath(OsceNowScoresActivity.this, saveBitmapToFile());
                                    // For local logins the scaled file's path is stored as
                                    // "1,<path>" while globalSetting is enabled, so the next
                                    // submit can reuse it.
                                    if (globalSetting.getLoginInfo().E_ID == null) {
                                        if (globalSetting.isEnabled()) {
                                            prefs.edit().putString("writeDialg", "1," + getSignaturePath(OsceNowScoresActivity.this)).commit();
                                        } else {
                                            prefs.edit().putString("writeDialg", "0").commit();
                                        }
                                    }

                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    opts.inSampleSize = 15;
                                    opts.inTempStorage = new byte[5 * 1024];
                                    BitmapFactory.decodeFile(getSignaturePath(OsceNowScoresActivity.this), opts);
                                }
                            }, getHandler(OsceNowScoresActivity.this), lastSubmitTime, examId2, df.format(getSumWithCheck(1, 0))).show();
                        } else {
                            String sign1 = prefs.getString("writeDialg", "0");

                            if (!sign1.equals("0")) {
                                // 已保存的签名：第二项为签名路径
                                List<String> sign = Arrays.asList(sign1.replace(" ", "").split(","));
                                // The stored path must be set before refreshSignView, which loads
                                // it into the dialog.
                                setSignaturePath(OsceNowScoresActivity.this, sign.get(1));
                            } else {
                                Toast.makeText(globalSetting, "当前无保存的签名", Toast.LENGTH_SHORT).show();
                                new SignatureDialog(OsceNowScoresActivity.this, new SignatureCallback() {
                                    @Override
                                    public void onSignature(Object sign) {
                                        setSignBitmap(OsceNowScoresActivity.this, resizeBitmap((Bitmap) sign));
                                        setSignaturePath(OsceNowScoresActivity.this, saveBitmapToFile());
                                        if (globalSetting.getLoginInfo().E_ID == null) {
                                            prefs.edit().putString("writeDialg", "1," + getSignaturePath(OsceNowScoresActivity.this)).commit();
                                        }
                                        BitmapFactory.Options opts = new BitmapFactory.Options();
                                        opts.inSampleSize = 15;
                                        opts.inTempStorage = new byte[5 * 1024];
                                        BitmapFactory.decodeFile(getSignaturePath(OsceNowScoresActivity.this), opts);
                                    }
                                }, getHandler(OsceNowScoresActivity.this), lastSubmitTime, examId2, df.format(getSumWithCheck(1, 0))).show();
                            }
                            // Opens the signature dialog preloaded with the stored signature.
                            refreshSignView();
                        }

                    } else {
                        // Here the signature is resized and saved but never written to writeDialg,
                        // so it is drawn fresh every time.
                        new SignatureDialog(OsceNowScoresActivity.this, new SignatureCallback() {

                            @Override
                            public void onSignature(Object sign) {
                                setSignBitmap(OsceNowScoresActivity.this, resizeBitmap((Bitmap) sign));
                                setSignaturePath(OsceNowScoresActivity.this, saveBitmapToFile());

                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                opts.inSampleSize = 15;
                                opts.inTempStorage = new byte[5 * 1024];
                                BitmapFactory.decodeFile(getSignaturePath(OsceNowScoresActivity.this), opts);
                            }
                        }, getHandler(OsceNowScoresActivity.this)).show();
                    }
                }
            });

            // Placement matches addSubmitFooter: centred for E_ID logins, right-aligned with a
            // right margin otherwise.
            LinearLayout.LayoutParams paramsLinearSubmit = new
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null) {
                paramsLinearSubmit.gravity = Gravity.CENTER;
                paramsLinearSubmit.setMargins(0, 20, 0, 20);
            } else {
                paramsLinearSubmit.gravity = Gravity.RIGHT;
                paramsLinearSubmit.setMargins(0, 20, 20, 20);
            }
            linearLayout2.addView(submitButton, paramsLinearSubmit);


            // Restores a previous comment into the most recently built comment row, but only once
            // a list exists and lastStatus is set.
            if (listViews != null && listViews.size() != 0 && lastStatus != null) {
                if (lastStatus.equals("")) {
                    clockIcon.setVisibility(View.VISIBLE);
                    addCommentLabel.setVisibility(View.VISIBLE);
                    commentView.setVisibility(View.GONE);
                } else {
                    comment = lastStatus;
                    clockIcon.setVisibility(View.GONE);
                    addCommentLabel.setVisibility(View.GONE);
                    commentView.setVisibility(View.VISIBLE);

                    // 在备注文字后面用图标替换 "icon"
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(lastStatus + "  icon");
                    // The image span covers the four "icon" characters after the two spaces, as in
                    // the other comment views.
                    stringBuilder.setSpan(new WeakImageSpan(this, R.drawable.edtor, 1)
                            , lastStatus.length() + 2, lastStatus.length() + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    commentView.setText(stringBuilder);
                    commentView.setTextColor(getResources().getColor(R.color.black));
                }
            }
        }

        // Only E_Type 2 to 4 get the floating, draggable submit button.
        if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_Type != null && (globalSetting.getLoginInfo().E_Type.equals("2") || globalSetting.getLoginInfo().E_Type.equals("3") || globalSetting.getLoginInfo().E_Type.equals("4"))) {
            setupFloatingLayout();
            // Must follow setupFloatingLayout, which creates absoluteLayout and bodyLayout.
            setupLayoutListener();
        }
    }

	/**
	 * Message codes shared by the tick methods and uiHandler. Code 3 (clear the status label) and
	 * code 10 (end of exam) are used as bare numbers.
	 */
	protected static final int TIME_SET = 1;
	protected static final int GOAN_AN_MIN = 2;
	protected static final int COLOR_SET = 4;//设置字体颜色
	protected static final int MARKED_OVER = 5;
	protected static final int HITN = 6;//语音提示
	protected static final int TIME_COME = 7;//倒计时
	protected static final int TIME_GO = 8;
	private static final int TEACHER_HITN = 9;
	/**
	 * Returning true with no items added shows an empty options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	//资源释放
	@Override
	public void onDestroy(){
		// Shuts down TTS and stops the exam and pre-start timers so their threads do not post to a
		// destroyed activity.
		super.onDestroy();
		if (tts != null) {
			tts.shutdown();//关闭，释放资源
		}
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
		// Back is consumed, so the screen can only be left through the confirmation dialogs,
		// submission or finish.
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

		// Same alternation as sendToggleMessage, but the on half refreshes the scoring clock (what
		// 2).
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
		// A null view is ignored.
		if (view == null) {
			return;
		}
		view.clearAnimation();
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f); // 从完全不透明到完全透明
		// fillAfter keeps the view transparent after the 2000 ms fade; the visibility change below
		// takes effect immediately.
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
			// Restores the three countdowns and the phase from savedState; without a saved state
			// the method does nothing.
			startTime = savedState.getLong("examElapseTime");//考试时间
			elapsedTime = savedState.getLong("scoreElapseTime");//评分时间
			beforeStartMillis = savedState.getLong("beforeStartTime");
			int index = savedState.getInt("studentTimeState");
			// The stored int is an ordinal of RangePosition, so an index out of range throws
			// ArrayIndexOutOfBoundsException.
			examSession = RangePosition.values()[index];//时间的位置
			// 根据考试状态进行切换
			switch (examSession) {
				case Before:
					// timePlan "2" shows a fixed "exam in progress" label in every phase.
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
							// The latest server time is parsed as "yyyy-MM-dd HH:mm:ss"; if it
							// cannot be parsed, the current time set above is used.
							date = formatter.parse(globalSetting.getLatestTime());
						} catch (ParseException e) {
							e.printStackTrace();
						};
						// Turns the stored start instant into milliseconds left. For example, a
						// start at 10:05:00 with a latest time of 10:00:00 leaves 300 000 ms.
						beforeStartMillis = beforeStartMillis - date.getTime();
						beforeTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								tickBeforeStart();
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
						// A positive startTime shows exam time left; otherwise the scoring time
						// left is shown.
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
							// Red when under a minute of exam time is left, or whenever
							// elapsedTime is under a minute.
							statusLabel.setTextColor(Color.RED);
						}
						// tickExamTimer then counts from the restored values every second.
						examTimer = new Timer();
						examTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								tickExamTimer();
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
		// With a saved state the minutes may be fractional, for example "1.5" gives 90 000 ms.
		if (savedState != null) {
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
					tickCountdown();
				}
			}, 0, 1000);
		} else {
			// The same "user_info" file holds both the segment setting and the spoken hint texts.
			SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
			// Local logins read the segment setting: a first field "0" starts at 0. Otherwise the
			// minutes are used, and Long.parseLong rejects fractions such as "10.5".
			if (globalSetting.getLoginInfo().E_ID == null) {
				String str = settings.getString("SegmentSetTime", "0,10");
				str = str.replace(" ", "");
				List myList = Arrays.asList(str.split(","));
				if (myList.get(0).toString().equals("0")) {
					startTime = 0;
				}else {
					// For example, "10" gives 10 * 60 * 1000 = 600 000 ms.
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
						tickCountdown();
					}
				}, 0, 1000);
			}else {				
				// E_ID logins do not use the time argument here; startTime keeps its current
				// value.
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
						tickCountdown();
					}
				}, 0, 1000);
			}
		}
	}
	//倒计时开始
	public final void tickCountdown() {
		// Exam phase: each tick subtracts one second. At zero the scoring phase starts, running
		// down elapsedTime until the session ends.
		if(startTime > 0) {
			startTime -= 1000;
			if(startTime > 0)
			{
				// Example: 61 000 becomes 60 000 and only refreshes the clock; the next tick, at
				// 59 000, starts the blink timer once and turns the status red.
				if(startTime < 60*1000)
				{	
					// In the last minute this method stops sending TIME_SET; the blink timer's
					// what 1 messages refresh the clock instead.
					if(!alertRunning) {
						alertRunning = true;
						alertTimer = new Timer();
						alertTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								sendToggleMessage();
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
				// An exact match is needed, so firstAlertTime must be a whole number of seconds
				// that startTime passes through.
				if(startTime  == firstAlertTime) {
					// 如果有就调用SharedPreferences的getString方法，
					// 第一个参数依然是存储的key，第二个参数是找不到指定key时取的默认值
					SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
					String hint;
					// An empty saved hint falls back to the built-in string resource.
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
				// The second alert point; it speaks only when isScoreLocked is set.
				if(startTime  == endTime) {
					SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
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
				// The exam time has just reached zero: the blink flag is cleared and uiHandler
				// switches the label to the scoring time.
				alertRunning = false;
				Message m = uiHandler.obtainMessage();
				m.what=GOAN_AN_MIN;
				m.obj="评分剩余时间：";
				m.sendToTarget();
				//设置文本颜色
				if(elapsedTime < 60*1000)
				{
					// The status colour is red when less than a minute of scoring time is left,
					// otherwise a resource colour.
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
				// Stops the exam-phase blink so the scoring phase can start its own.
				if(alertTimer != null)
				{
					alertTimer.cancel();
					alertTimer = null;
				}
				SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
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
			// Restyles the submit button as active once scoring time runs; this runs on the timer
			// thread.
			if(submitButton != null) {
				//改变提交按钮文字颜色
				submitButton.setTextColor(getResources().getColor(R.color.color_white));
				//改变提交按钮背景
				submitButton.setBackgroundResource(R.color.button_agree);
			}
			// From here on the timePlan "0" gate lets submission through.
			isRated = true;
			elapsedTime -= 1000;
			if(elapsedTime > 0)
			{
				// Example: 60 000 becomes 59 000 and starts toggleBlink every 200 ms, which
				// alternates the scoring clock with the cleared status.
				if(elapsedTime < 60*1000)
				{
					if(!alertRunning) {
						alertRunning = true;
						alertTimer = new Timer();
						alertTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								toggleBlink();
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
					// Cancels itself, so this branch runs once per session.
					examTimer.cancel();
					examTimer = null;
				}
				// examSession records the finished state, which restoreTimerState uses to show
				// "time is over".
				examSession = RangePosition.Out;
				Message m = uiHandler.obtainMessage();
				m.what=MARKED_OVER;
				m.sendToTarget();
				if(alertTimer != null)
				{
					alertTimer.cancel();
					alertTimer = null;
				}
				SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
				String hint;
				if (settings.contains("teacherHint")) {
					hint = settings.getString("teacherHint", null);
					if (TextUtils.isEmpty(hint)) {
						hint = getResources().getString(R.string.action_speak6);
					}
				} else {
					hint = getResources().getString(R.string.action_speak6);
				}
				// The teacherHint is spoken only when isFinished (timeSpeakSwitch2) is set.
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
		// Counts down one second per tick while time remains. A value that is not a multiple of
		// 1000 goes below zero on its last tick; for example, 2500 becomes 1500, 500 and then
		// -500.
		if (beforeStartMillis > 0) {
			beforeStartMillis -= 1000;
			Message m = uiHandler.obtainMessage();
			m.what = TIME_COME;
			m.sendToTarget();
			return;
		}
		// Stops itself before starting the exam timer, so the two never overlap.
		if (beforeTimer != null) {
			beforeTimer.cancel();//停止倒计时
			beforeTimer = null;//清空对象
		}
		Message m = uiHandler.obtainMessage();
		m.what = TIME_GO;//倒计时结束
		m.sendToTarget();
		// The exam countdown starts immediately and ticks every second through tickExamTimer.
		examTimer = new Timer();
		examTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				tickExamTimer();
			}
		}, 0, 1000);
	}
	public final void tickExamTimer() {
		SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Local logins follow the segment setting; E_ID logins use the blink and teacher-hint path
		// at the bottom.
		if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID == null) {
			String str = settings.getString("SegmentSetTime", "0,10");
			str = str.replace(" ", "");
			List myList = Arrays.asList(str.split(","));
			// Segment mode "0" counts up: startTime grows by one second per tick and nothing stops
			// it here.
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
					// Same exact-match alert points as tickCountdown, each spoken only when its
					// switch is on.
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
					// The studentHint is spoken only when startTime is exactly 0. The timer is
					// then cancelled but not cleared.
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
			// E_ID branch: counts down and blinks in the last minute. Starting at 0, the first
			// tick gives -1000, which matches neither branch, so the timer keeps running silently.
			startTime = startTime - 1000;
			Log.i(LogTags.TAG, "timedownNo: " + startTime + (startTime == 0));
			// Example: 60 000 becomes 59 000 and starts the 200 ms blink once; above a minute each
			// tick refreshes the clock.
			if (startTime > 0) {
				if (startTime < 60 * 1000) {
					if (!alertRunning) {
						alertRunning = true;
						alertTimer = new Timer();
						alertTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								sendToggleMessage();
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
				// At exactly 0 the studentHint text is sent with code 9, which hides the clock and
				// may speak it.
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
				m.what = TEACHER_HITN;
				m.obj = hint;
				m.sendToTarget();
				// Clearing the flag and cancelling both timers ends all ticking for this session.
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
	/**
	 * Moves the view up 50 px over 1.5 s and repeats forever. The default restart mode makes it
	 * jump back at the start of each cycle.
	 */
	public final void slideUp(View v) {
		v.clearAnimation();
		TranslateAnimation alphaAnimation = new TranslateAnimation(0, 0, 0, -50);
		alphaAnimation.setDuration(1500);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		v.startAnimation(alphaAnimation);
	}
    /**
     * Empty body; callSelectGroup calls it from the list touch listener.
     */
    public final void resetLayout(int layoutIndex) {
    }


    public float scale;


    /**
     * Caches the views of one child row: title, maximum score, segment scoring control, icon area
     * and detail area.
     */
    public class ChildViewHolder {
        public TextView titleView;
        public TextView scoreView;
        public SegmentSeekBarView scoreSeekBar;
        public LinearLayout iconLayout;
        public LinearLayout detailLayout;

    }

    public TextView infoView;
    public String currentId;
    public RelativeLayout footerLayout;
    /**
     * 该类为评分表树形列表的适配器
     *
     * This adapter binds the children of one markData to scoring rows. groupIndex and the adapter
     * index select this group's entries in the activity's score views and columnViews.
     */
    public class ExpandableMarkAdapter extends BaseExpandableListAdapter
    {
        /**
         * The adapter reads and writes the given sheet's data directly, so scores set in rows land
         * in the activity's markSheet copy.
         */
        public Context context;
        /**
         * Sheet position, used to pick this sheet's entries in scoreViews, columnViews and
         * dotsByItem.
         */
        public int groupIndex;
        /**
         * First-score views of the group rows in inflation order; getGroupView hands the list to
         * columnViews.
         */
        public List<TextView> groupViews = new ArrayList<TextView>();
        public MarkSheet.MarkData markData;

		/**
		 * Built by createSheetListView with the sheet's data and its position.
		 */
		public ExpandableMarkAdapter(Context context, MarkSheet.MarkData markData, int groupIndex) {
			this.context = context;
			this.markData = markData;
			this.groupIndex = groupIndex;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns null only when both the activity's sheet and this data are null.
			if (markSheet == null && markData == null)
				return null;
			// A group without children is returned as its own single child.
			if (markData.item_list.get(groupPosition).children_item_list == null) {
				return markData.item_list.get(groupPosition);
			}
			return markData.item_list.get(groupPosition).children_item_list.get(childPosition);
		}

        /**
         * Static accessors for the segment callback in getChildView, which reads the adapter's
         * sheet data and index through them.
         */
        public static MarkSheet.MarkData getMarkData(ExpandableMarkAdapter adapter)
        {
            return adapter.markData;
        }

        /**
         * Returns the sheet position that the segment callback uses for the score and column
         * views.
         */
        public static int getIndex(ExpandableMarkAdapter adapter)
        {
            return adapter.groupIndex;
        }

        /**
         * Binds one scoring row. It sets the title (with a remark icon or highlight ranges), the
         * maximum score and the control for the row's type. The control's callback writes the new
         * score into the data and refreshes the group, sheet and header totals.
         */
        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            final DecimalFormat df = new DecimalFormat("0.00");//格式化小数
            View view = convertView;
            final ChildViewHolder holder;
            // New rows are inflated and registered in scoreViews2; recycled rows reuse their
            // holder from the tag.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.row_mark_list_item, null);
                holder = new ChildViewHolder();

                holder.titleView = (TextView) view.findViewById(R.id.title_textView);

               holder.titleView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                   }
               });

                // Only newly inflated titles are added, so adjustTextSize reaches each row view
                // once.
                scoreViews2.add(holder.titleView);//项目信息列表


                holder.iconLayout = (LinearLayout) view.findViewById(R.id.icon_layout);
                if (holder.iconLayout != null)
                    ViewUtils.adaptLayout(holder.iconLayout, true);

                holder.detailLayout = (LinearLayout) view.findViewById(R.id.layout_scoring_detail);

                // The size is fixed at inflation; later changes come from adjustTextSize.
                holder.titleView.setTextSize(OsceNowScoresActivity.getFontSize(OsceNowScoresActivity.this));

                holder.scoreView = (TextView) view.findViewById(R.id.score_textView);
                holder.scoreSeekBar = (SegmentSeekBarView) view.findViewById((R.id.scoring_segment));
                view.setTag(holder);
            } else {
                holder = (ChildViewHolder) view.getTag();
            }



            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            try {
                if (markSheet == null && markData == null) {
                    return view;
                }
                if (groupPosition < markData.item_list.size()) {
                    MarkSheet.children_item childrenItem = markData.item_list.get(groupPosition).children_item_list.get(childPosition);
                    // The item id is kept as the title's tag so highlightMarkedText can match it.
                    holder.titleView.setTag(childrenItem.MSI_ID);

                    // A missing remark is normalised to "" in the data itself.
                    if (childrenItem.remark == null) {
                        childrenItem.remark = "";
                    }
                    // Items with a remark show a marker icon after the title instead of highlight
                    // ranges.
                    if (!childrenItem.remark.equals("")) {

                        holder.titleView.setText(URLDecoder.decode(childrenItem.MSI_Item, "UTF-8"));

                        //设置强制图片标签显示 后面是"+icon" 字样，用于盖住 富文本foce
                        String baseString=URLDecoder.decode(childrenItem.MSI_Item, "UTF-8")+"  icon";
                        //小图标嵌入字符串中
                        Spannable spannable = new SpannableStringBuilder(baseString);
                        // The span covers the four "icon" characters after the decoded title and
                        // two spaces.
                        spannable.setSpan(new WeakImageSpan(OsceNowScoresActivity.this, com.velmelix.webview.R.drawable.ico_force,1),
                                URLDecoder.decode(childrenItem.MSI_Item, "UTF-8").length()+2, URLDecoder.decode(childrenItem.MSI_Item, "UTF-8").length()+6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        holder.titleView.setText(spannable);
                    } else {
                        holder.titleView.setText(URLDecoder.decode(childrenItem.MSI_Item, "UTF-8"));
                        // The title is decoded first so the highlight positions index the
                        // displayed text.
                        highlightMarkedText(holder.titleView.getTag().toString(), holder.titleView, groupIndex);
                    }

                    holder.scoreView.setText(childrenItem.MSI_Score);//项目信息列表最左边的分值
                    // The control reports the group and child ids back to the callback, which uses
                    // them to find the data item.
                    holder.scoreSeekBar.setGroupId(groupPosition);
                    holder.scoreSeekBar.setChildId(childPosition);

                    // Recomputed for every bound row from this sheet's MarkSheetNumber2.
                    if (markData.MarkSheetNumber2.equals("0"))
                        isLoaded = true;
                    else
                        isLoaded = false;

                    holder.scoreSeekBar.setScore(isLoaded);

                    //设置回调接口控件显示title中的  总分 改变
                    holder.scoreSeekBar.setOnSegmentViewClickListener(new SegmentSeekBarView.OnSegmentClickListener() {
                        @Override
                        public void onSegmentClick(int gid, int cid, View view, HashMap<String, Object> map) {
                            // The item comes from the ids the control reports, not from the
                            // captured positions.
                            MarkSheet.children_item child = ExpandableMarkAdapter.getMarkData(ExpandableMarkAdapter.this).item_list.get(gid).children_item_list.get(cid);

                            String totalScore = (String) map.get("totalScore");

                            //计分方式为 评分时判断
                            if (map.containsKey("rating")) {
                                // Each optional key updates the matching field only when present
                                // in the map.
                                child.rating = (String) map.get("rating");
                            }

                            //写上评分详情
                            if (map.containsKey("detailContent")) {
                                child.detail = (String) map.get("detailContent");
                            }

                            if (map.containsKey("yesorno")) {
                                child.yesorno = (String) map.get("yesorno");
                            }

                            // An empty total clears the score back to "-1"; otherwise the control
                            // is told the new value.
                            if (totalScore.equals("")) {
                                child.Item_Score = "-1";
                            } else {
                                child.Item_Score = totalScore;
                                holder.scoreSeekBar.setMSI_RealScore(totalScore);//给滑动条进度信息赋值
                            }
                            // getSumWithCheck runs first and may fill blanks, set hasFullScore and
                            // set isLoaded. The group subtotal is rebuilt when the sheet total
                            // differs from its view or a rating changed.
                            if (!df.format(getSumWithCheck(1, ExpandableMarkAdapter.getIndex(ExpandableMarkAdapter.this)))
                                    .equals(((TextView) OsceNowScoresActivity.getScoreViews(OsceNowScoresActivity.this).get(ExpandableMarkAdapter.getIndex(ExpandableMarkAdapter.this))).getText()) ||
                                    map.containsKey("rating")) {

                                Double allSum1 = 0.0;
                                // Adds the scored children of this group. For example, "3", "-1"
                                // and "2.5" give 5.5, shown as "5.50".
                                for(int i=0; i<ExpandableMarkAdapter.getMarkData(ExpandableMarkAdapter.this).item_list.get(groupPosition).children_item_list.size(); i++) {
                                    if(!ExpandableMarkAdapter.getMarkData(ExpandableMarkAdapter.this).item_list.get(groupPosition).children_item_list.get(i).Item_Score.equals("-1")) {
                                        allSum1 +=  Double.valueOf(ExpandableMarkAdapter.getMarkData(ExpandableMarkAdapter.this).item_list.get(groupPosition).children_item_list.get(i).Item_Score);
                                    }

                                }

                                DecimalFormat df1 = new DecimalFormat("0.00");//格式化小数
                                // columnViews for this sheet must already hold its group views,
                                // which getGroupView stores once the last group is inflated.
                                OsceNowScoresActivity.this.columnViews.get(ExpandableMarkAdapter.getIndex(ExpandableMarkAdapter.this)).get(gid).setText(df1.format(allSum1));


                            }

                            ((TextView) OsceNowScoresActivity.getScoreViews(OsceNowScoresActivity.this).get(ExpandableMarkAdapter.getIndex(ExpandableMarkAdapter.this)))
                                    .setText(df.format(getSum(1, ExpandableMarkAdapter.getIndex(ExpandableMarkAdapter.this))));
                            // The fixed header score follows only when this sheet is the one
                            // selected by scrolling.
                            if (ExpandableMarkAdapter.getIndex(ExpandableMarkAdapter.this) == OsceNowScoresActivity.getSelectedIndex(OsceNowScoresActivity.this)) {
                                OsceNowScoresActivity.getRemarkLabel(OsceNowScoresActivity.this)
                                        .setText(((TextView) OsceNowScoresActivity.getScoreViews(OsceNowScoresActivity.this).get(ExpandableMarkAdapter.getIndex(ExpandableMarkAdapter.this))).getText());
                            }
                            Log.i("score5", ((TextView) OsceNowScoresActivity.getScoreViews(OsceNowScoresActivity.this).get(ExpandableMarkAdapter.getIndex(ExpandableMarkAdapter.this))).getText().toString());
                        }

                    });

                    // Value items use a slider. An item worth "0.00" hides both the slider and its
                    // detail.
                    if (childrenItem.Score_Type.equals("0")) { // 分值类型
                        if (childrenItem.MSI_Score.equals("0.00")) {
                            holder.scoreSeekBar.setVisibility(View.GONE);
                            holder.detailLayout.setVisibility(View.GONE);
                        } else {
                            holder.scoreSeekBar.setVisibility(View.VISIBLE);
                            holder.detailLayout.setVisibility(View.VISIBLE);
                        }
                        holder.scoreSeekBar.setFlag(0);     // 计分方式为0
                        holder.scoreSeekBar.buildContent();      //设置值到控件中
                        holder.scoreSeekBar.setProgressStep(OsceNowScoresActivity.getProgressStep(OsceNowScoresActivity.this));  //设置滑动条进度步伐
                        holder.scoreSeekBar.setMaxScore(childrenItem.MSI_Score);
                        holder.scoreSeekBar.setMSI_RealScore(childrenItem.Item_Score);//给滑动条进度信息赋值

                        //设置进度条的最大值
                        SeekBar sb = holder.scoreSeekBar.getSb();
                        // Slider steps = maximum / step, rounded up when not exact. For example,
                        // 10 with step 0.5 gives 20, and 10 with step 3 gives 3 + 1 = 4.
                        BigDecimal bigDecimal1 = BigDecimal.valueOf(Double.parseDouble(OsceNowScoresActivity.getProgressStep(OsceNowScoresActivity.this)));//步长
                        BigDecimal bigDecimal2 = BigDecimal.valueOf(Double.parseDouble(childrenItem.MSI_Score));//分值
                        BigDecimal[] bigDecimals = bigDecimal2.divideAndRemainder(bigDecimal1);
                        System.out.println(bigDecimals[1]);

                        int max;
                        if (bigDecimals[1].doubleValue()==0) {
                            max = bigDecimal2.divide(new BigDecimal(OsceNowScoresActivity.getProgressStep(OsceNowScoresActivity.this)),2, BigDecimal.ROUND_HALF_UP).intValue();
                        } else {
                            max = bigDecimal2.divide(new BigDecimal(OsceNowScoresActivity.getProgressStep(OsceNowScoresActivity.this)),2, BigDecimal.ROUND_HALF_UP).intValue() + 1;
                        }

                        sb.setMax(max);

                        //获取小计分显示textView
                        TextView textValue = holder.scoreSeekBar.getTextValue();

                        // An unscored item: modelValue "1" shows an empty value at progress 0;
                        // other modes fill in full marks and write them into the data.
                        if (childrenItem.Item_Score.equals("-1")) {
                            if (modelValue.equals("1")) {
                                textValue.setText("");
                                sb.setProgress(0);
                            } else {
                                sb.setProgress(sb.getMax());
                                childrenItem.Item_Score = String.valueOf(childrenItem.MSI_Score);
                                textValue.setText(childrenItem.Item_Score);
                            }
                        } else {
                            // Progress uses the same rounding as the maximum. For example, 7.5
                            // with step 0.5 gives 15, and 7 with step 3 gives 2 + 1 = 3.
                            BigDecimal bigDecimal3 = BigDecimal.valueOf(Double.parseDouble(OsceNowScoresActivity.getProgressStep(OsceNowScoresActivity.this)));
                            BigDecimal bigDecimal4 = BigDecimal.valueOf(Double.parseDouble(childrenItem.Item_Score));
                            BigDecimal[] bigDecimals2 = bigDecimal4.divideAndRemainder(bigDecimal3);

                            int progress;
                            if (bigDecimals2[1].doubleValue() == 0) {
                                progress = bigDecimal4.divide(new BigDecimal(OsceNowScoresActivity.getProgressStep(OsceNowScoresActivity.this)),2, BigDecimal.ROUND_HALF_UP).intValue();
                            } else {
                                progress = bigDecimal4.divide(new BigDecimal(OsceNowScoresActivity.getProgressStep(OsceNowScoresActivity.this)),2, BigDecimal.ROUND_HALF_UP).intValue() + 1;
                            }

                            sb.setProgress(progress);

                            // In deduction mode with modelValue "0", the row shows the result of
                            // subtractDecimal on the item score and the maximum, or nothing when
                            // they are equal.
                            if (deductMode && modelValue.equals("0")) {
                                if (childrenItem.Item_Score.equals(childrenItem.MSI_Score)) {// 减分与得分相同
                                    textValue.setText("");
                                } else {
                                    String total = AppUtils.subtractDecimal(childrenItem.Item_Score, childrenItem.MSI_Score, 2);
                                    textValue.setText(total);
                                }
                            } else {
                                textValue.setText(childrenItem.Item_Score);
                            }
                        }
                    } else if (childrenItem.Score_Type.equals("1")) { //评分
                        // Rating items (Score_Type "1") use the rating control with the item's
                        // maximum.
                        Log.i(LogTags.TAG, "getChildView:11111111111111111111111 ");
                        holder.scoreSeekBar.setVisibility(View.VISIBLE);
                        holder.detailLayout.setVisibility(View.VISIBLE);
                        holder.scoreSeekBar.setFlag(1);
                        holder.scoreSeekBar.setChildrenItem(childrenItem);   //需要计分方式   最大值    本项总得分制的 参数（已经知道计分方式是评分-点评组件需要）
                        holder.scoreSeekBar.setMaxScore(childrenItem.MSI_Score);  //该最大分值 设置到控件中
                        holder.scoreSeekBar.buildContent();       //设置值到控件中

                        //获取小计分显示的TextView
                        TextView textValue = holder.scoreSeekBar.getTextValue();
                        //获取点评组件
                        holder.scoreSeekBar.getRateBar();
                        // An unrated item: modelValue "0" fills in full marks, then the sheet
                        // score view is refreshed.
                        if (childrenItem.rating.equals("-1")) {
                            if (modelValue.equals("0")) {
                                childrenItem.Item_Score = String.valueOf(childrenItem.MSI_Score);
                            }


                            //将运算结果显示在分数显示上 保持最后两位小数点
                            ((TextView) OsceNowScoresActivity.getScoreViews(OsceNowScoresActivity.this).get(groupIndex)).setText(df.format(getSum(1, groupIndex)));
                            Log.i("score7", ((TextView) OsceNowScoresActivity.getScoreViews(OsceNowScoresActivity.this).get(groupIndex)).getText().toString());

                            // The fixed header score is set from sheet 0's total here, whatever
                            // this adapter's sheet is.
                            TextView totalScore1 = OsceNowScoresActivity.getRemarkLabel(OsceNowScoresActivity.this);
                            totalScore1.setText(df.format(getSum(1, 0)));

                            if (!childrenItem.Item_Score.equals("-1")) {
                                if (deductMode && modelValue.equals("0")) {
                                    if (childrenItem.MSI_Score.equals(childrenItem.Item_Score)) {// 减分与得分相同

                                        textValue.setText("");
                                    } else {
                                        String total = AppUtils.subtractDecimal(childrenItem.Item_Score, childrenItem.MSI_Score, 2);
                                        textValue.setText(total);
                                    }
                                } else {
                                    textValue.setText(childrenItem.Item_Score);
                                }
                            }
                        } else {
                            if (deductMode && modelValue.equals("0")) {
                                if (childrenItem.MSI_Score.equals(childrenItem.Item_Score)) {// 减分与得分相同
                                    textValue.setText("");
                                } else {
                                    String total = AppUtils.subtractDecimal(childrenItem.Item_Score, childrenItem.MSI_Score, 2);
                                    textValue.setText(total);
                                }
                            } else {
                                textValue.setText(childrenItem.Item_Score);
                            }
                        }
                    } else if (childrenItem.Score_Type.equals("2")) { //是否
                        // Yes/no items (Score_Type "2") use a toggle and show the item's detail
                        // text.
                        holder.scoreSeekBar.setVisibility(View.VISIBLE);
                        holder.detailLayout.setVisibility(View.VISIBLE);
                        holder.scoreSeekBar.setFlag(2);
                        holder.scoreSeekBar.setChildrenItem(childrenItem);
                        holder.scoreSeekBar.buildContent();
                        //获取显示分值的textView
                        TextView textValue = holder.scoreSeekBar.getTextValue();
                        //如果计分显示的分值不等于-1
                        if (!childrenItem.Item_Score.equals("-1")) {
                            if (deductMode && modelValue.equals("0")) {
                                if (childrenItem.MSI_Score.equals(childrenItem.Item_Score)) {// 减分与得分相同
                                    textValue.setText("");
                                } else {
                                    String total = AppUtils.subtractDecimal(childrenItem.Item_Score, childrenItem.MSI_Score, 2);
                                    textValue.setText(total);
                                }
                            } else {
                                textValue.setText(childrenItem.Item_Score);
                            }
                        }

                        //获取显示"是否"的控件
                        ToggleButton yesOrNo = holder.scoreSeekBar.getYesOrNo();
                        // Untouched ("-1") toggles default to checked with full marks in
                        // modelValue "0", and the sheet total is refreshed.
                        if (childrenItem.yesorno.equals("-1")) {//如果从来没点击过的话，就显示默认值
                            if (modelValue.equals("0")) {
                                childrenItem.Item_Score = String.valueOf(childrenItem.MSI_Score);
                                yesOrNo.setChecked(true);
                            }
                            ((TextView) OsceNowScoresActivity.getScoreViews(OsceNowScoresActivity.this).get(groupIndex)).setText(df.format(getSum(1, groupIndex)));
                            Log.i("score8", ((TextView) OsceNowScoresActivity.getScoreViews(OsceNowScoresActivity.this).get(groupIndex)).getText().toString());
                        } else {
                            // "0" means no and anything else means yes.
                            if (childrenItem.yesorno.equals("0")) {
                                yesOrNo.setChecked(false);
                            } else {
                                yesOrNo.setChecked(true);
                            }
                        }

                        //将详细值显示在控件中
                        TextView detailValue = holder.scoreSeekBar.getDetailValue();
                        detailValue.setText(childrenItem.detail);
                    }
                }

            } catch (NumberFormatException e) {
                // Only number and URL-decoding failures are caught; the row is returned partly
                // bound.
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            return view;
        }

        /**
         * Counts the children of one group. A group without a child list gets a synthetic child
         * made from the group itself, and the sheet score view shows MS_Sum with one decimal, for
         * example "100" gives "100.0".
         */
        @Override
        public int getChildrenCount(int groupPosition)
        {
            Log.d("getChildrenCount ", String.valueOf(markSheet));
            int num = 0;
            if (markSheet != null || markData != null)
            {
                if (markData.item_list.get(groupPosition).children_item_list == null)
                {
                    DecimalFormat df = new DecimalFormat("0.0");
                    String point = df.format(new BigDecimal(markData.MS_Sum));
                    ((TextView) OsceNowScoresActivity.getScoreViews(OsceNowScoresActivity.this)
                            .get(groupIndex)).setText(point);
                    Log.i("score1", ((TextView) OsceNowScoresActivity
                            .getScoreViews(OsceNowScoresActivity.this).get(groupIndex)).getText()
                            .toString());

                    num = 1;
                    MarkSheet.Items items = markData.item_list.get(groupPosition);
                    // 没有子项时，用该项本身生成一个未评分（Item_Score为-1）的子项
                    MarkSheet.children_item features = new MarkSheet.children_item();
                    // The synthetic child copies the group's id, text and maximum and starts
                    // unscored.
                    features.MSI_ID = items.MSI_ID;
                    features.MSI_Item = items.MSI_Item;
                    features.MSI_Score = items.MSI_Score;
                    features.Item_Score = "-1";

                    List<MarkSheet.children_item> list = new ArrayList<MarkSheet.children_item>();
                    try
                    {
                        list.add(features);
                        // Stored in the data, so later calls take the normal branch and count one
                        // child.
                        markData.item_list.get(groupPosition).children_item_list = list;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    DecimalFormat df = new DecimalFormat("0.00");
                    String point = df.format(new BigDecimal(markData.MS_Sum));
                    GlobalSetting instance =
                            (GlobalSetting) OsceNowScoresActivity.this.getApplication();
                    // With no local sheet but an E_ID, the score view briefly shows a cached score
                    // and then MS_Sum.
                    if (markSheet == null && instance.getLoginInfo().E_ID != null)
                    {
                        for (int i = 0; i < instance.getRecordMaps().size(); i++)
                        {
                            if (((HashMap) instance.getRecordMaps().get(i)).get("Student_ID").toString()
                                    .equals(instance.token))
                            {
                                ((TextView) OsceNowScoresActivity
                                        .getScoreViews(OsceNowScoresActivity.this).get(groupIndex))
                                        .setText(((HashMap) instance.getRecordMaps().get(i))
                                                .get("score").toString());
                                Log.i("score3", ((TextView) OsceNowScoresActivity
                                        .getScoreViews(OsceNowScoresActivity.this).get(groupIndex))
                                        .getText().toString());

                                ((TextView) OsceNowScoresActivity
                                        .getScoreViews(OsceNowScoresActivity.this).get(groupIndex))
                                        .setText(point);
                                Log.i("score4", ((TextView) OsceNowScoresActivity
                                        .getScoreViews(OsceNowScoresActivity.this).get(groupIndex))
                                        .getText().toString());
                            }
                        }

                    }

                    // The normal case is the size of the group's child list.
                    num = markData.item_list.get(groupPosition).children_item_list.size();
                }
            }
            Log.i("getChildrenCount ", num + "");
            return num;
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            Log.d("getGroup ", String.valueOf(markSheet));
            if (markSheet == null && markData == null)
                return null;
            return markData.item_list.get(groupPosition);
        }

        /**
         * The number of groups is the sheet's item count, or 0 when there is no data.
         */
        @Override
        public int getGroupCount()
        {
            int num = 0;
            if (markSheet == null && markData == null)
                num = 0;
            else
                num = markData.item_list.size();
            Log.i("getGroupCount ", num + "");
            return num;
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        /**
         * Binds one group header: its name, a divider above every group except the first, and the
         * scored and maximum subtotals. Groups whose children are worth nothing in total hide the
         * numbers.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent)
        {
            View view;
            GroupItemHolder holder;
            // Group header views are inflated only when none is recycled.
            if (convertView == null)
            {
                view =
                        LayoutInflater.from(context).inflate(R.layout.item_tree_category_expand,
                                null);

                holder = new GroupItemHolder();

                holder.nameView = (TextView) view.findViewById(R.id.al_text);
                // 设得分
                holder.firstScoreView = (TextView) view.findViewById(R.id.first_score);
                // 放入集合中
                groupViews.add(holder.firstScoreView);
                Log.i("MarkSheetPosition", "getGroupView: " + groupIndex);
                // When the last group is inflated, this adapter's groupViews becomes the sheet's
                // columnViews entry. gid lookups assume each group view was inflated once, in
                // order.
                if ((getGroupCount() - 1) == groupPosition)
                {
                    columnViews.set(groupIndex, groupViews);
                }
                holder.countView = (TextView) view.findViewById(R.id.second_count);
                holder.detailLayout = (LinearLayout) view.findViewById(R.id.child_detail_layout);
                holder.nameView
                        .setTextColor(OsceNowScoresActivity.this.getResources().getColor(
                                R.color.black));

                // 添加到子项添加合计
                holder.detailLayout2 = (LinearLayout) view.findViewById(R.id.add_item_add_detail);
                holder.dividerView = view.findViewById(R.id.divider);
                if (holder.detailLayout2 != null)
                {
                    ViewUtils.adaptLayout(holder.detailLayout2, true);
                }
                view.setTag(holder);
            }
            else
            {
                view = convertView;
                holder = (GroupItemHolder) view.getTag();
            }
            // The first group has no divider above it.
            if (groupPosition != 0)
                holder.dividerView.setVisibility(View.VISIBLE);
            else
                holder.dividerView.setVisibility(View.GONE);
            try
            {
                if ((markSheet != null || markData != null)
                        && markData.item_list.size() > groupPosition)
                {
                    // sumCount adds the scored children and sumItemScore adds the maxima without a
                    // minus sign. For example, maxima 2 and 3 with scores "2" and "-1" show "2.00"
                    // and "5.00".
                    Double sumCount = 0.0;
                    Double sumItemScore = 0.0;
                    holder.nameView.setText(URLDecoder.decode(
                            markData.item_list.get(groupPosition).MSI_Item, "UTF-8"));
                    for (int i = 0; i < markData.item_list.get(groupPosition).children_item_list
                            .size(); i++)
                    {
                        if (!markData.item_list.get(groupPosition).children_item_list.get(i).Item_Score
                                .equals("-1"))
                            sumCount +=
                                    Double
                                            .valueOf(markData.item_list.get(groupPosition).children_item_list
                                                    .get(i).Item_Score);

                        if (!markData.item_list.get(groupPosition).children_item_list.get(i).MSI_Score
                                .contains("-"))
                            sumItemScore +=
                                    Double
                                            .valueOf(markData.item_list.get(groupPosition).children_item_list
                                                    .get(i).MSI_Score);

                    }

                    // The all-children total decides visibility; a group worth 0 in total hides
                    // its score, count and detail.
                    if (markData.item_list.get(groupPosition).children_item_list != null
                            && markData.item_list.get(groupPosition).children_item_list.size() > 0)
                    {
                        Double itemcount = 0.0;
                        for (int i = 0; i < markData.item_list.get(groupPosition).children_item_list
                                .size(); i++)
                        {
                            itemcount +=
                                    Double
                                            .valueOf(markData.item_list.get(groupPosition).children_item_list
                                                    .get(i).MSI_Score);

                            if (i == markData.item_list.get(groupPosition).children_item_list.size() - 1)
                            {
                                if (itemcount.doubleValue() == 0.0d)
                                {
                                    holder.firstScoreView.setVisibility(View.GONE);
                                    holder.countView.setVisibility(View.GONE);
                                    holder.detailLayout.setVisibility(View.GONE);
                                }
                                else
                                {
                                    DecimalFormat df1 = new DecimalFormat("0.00");
                                    holder.firstScoreView.setText(df1.format(sumCount));
                                    holder.countView.setText(df1.format(sumItemScore));
                                    holder.firstScoreView.setVisibility(View.VISIBLE);
                                    holder.countView.setVisibility(View.VISIBLE);
                                    holder.detailLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    else
                    {
                        holder.firstScoreView.setVisibility(View.GONE);
                        holder.countView.setVisibility(View.GONE);
                        holder.detailLayout.setVisibility(View.GONE);
                    }
                }
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Gives code holding the adapter access to its enclosing activity.
         */
        final OsceNowScoresActivity getOuterActivity()
        {
            return OsceNowScoresActivity.this;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }

        /**
         * Ids are the positions themselves, as returned by getGroupId and getChildId.
         */
        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        /**
         * Every child reports as selectable, though the child click handler returns false.
         */
        @Override
        public boolean isChildSelectable(int arg0, int arg1)
        {
            return true;
        }
    }

    /**
     * 定义组项目holder
     *
     */
    public class GroupItemHolder
    {
        /**
         * Caches a group header's views: detail area, subtotal area, divider, scored total,
         * maximum total and name.
         */
        public LinearLayout detailLayout;
        public LinearLayout detailLayout2;
        public View dividerView;
        public TextView firstScoreView;
        public TextView countView;
        public TextView nameView;

        /**
         * Static accessors for the holder's two detail layouts; each setter returns the layout it
         * stored.
         */
        public static LinearLayout getDetailLayout(GroupItemHolder holder)
        {
            return holder.detailLayout;
        }

        public static LinearLayout setDetailLayout(GroupItemHolder holder, LinearLayout layout)
        {
            holder.detailLayout = layout;
            return layout;
        }

        public static LinearLayout getDetailLayout2(GroupItemHolder holder)
        {
            return holder.detailLayout2;
        }

        public static LinearLayout setDetailLayout2(GroupItemHolder holder, LinearLayout layout)
        {
            holder.detailLayout2 = layout;
            return layout;
        }
    }
}
