/*
 * Runs the scoring screen for a group of students marked against shared mark sheets. onCreate
 * reads settings and the intent, gives the students independent copies of a sheet, binds the
 * header and footer buttons and sets up the countdown. initViews then builds the per-student name,
 * score and comment columns once the first layout is done. Score changes arrive through
 * onItemScoreChanged, which recomputes that student's total and, for logins without an E_ID,
 * updates the local studentinfo row. Timer threads only post numbered messages to handler, which
 * draws the time, colours alertView and speaks hints; message 10 runs saveScores or
 * saveAndNavigate to store every student.
 */
package com.velmelix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.LogTags;
import app.database.DatabaseManager;
import app.database.ScoreDbHelper;
import app.local.ScoredFragment;
import app.score.AnimatedMessageDialog;
import app.score.ScoreHelper;
import app.score.WeakImageSpan;
import app.scoring.AppUtils;
import app.scoring.SignatureCallback;
import app.scoring.SignatureDialog;
import app.scoring.ViewUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.MarkSheet.MarkData;
import com.tormeza.model.MarkSheet.children_item;
import com.tormeza.model.OrganizeStundentListModle;
import com.tormeza.model.PublicPara;
import com.tormeza.model.SocketSendModel;
import com.velmelix.webview.OsceNow.OsceNowScanActivity;
import com.velmelix.webview.tools.GroupView.HorizonScrollView;
import com.velmelix.webview.tools.GroupView.MListView;
import com.velmelix.webview.tools.MTextView;

import helper.DataHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 打分
 * <p>
 * Activity that scores a group of students and receives score changes as a
 * MarkSheetExpandableAdapter.ScoreChangeListener. Its timer display, labels, speech and saving are driven by
 * message codes 1 to 11 on a single handler. remarks and the icon, prompt and comment view lists
 * share studentList's positions. The timer callbacks post Messages to handler instead of touching
 * views from the timer thread. All of its state lives in public fields, and the static helpers
 * below read and write those fields directly.
 */
public class ScoreForGroupNewActivity extends Activity implements MarkSheetExpandableAdapter.ScoreChangeListener {
	public boolean started;
	public long startTime;
	/**
	 * 评分人员的集合
	 */
	public List<HashMap<String, Object>> studentList; // 考生
	public TextView titleView;
	public TextToSpeech textToSpeech;
	public GlobalSetting globalSetting;
	public ExpandableListView expandableListView;
	public LinearLayout mainLayout;
	public TextView nameView;
	/**
	 * Millisecond mark of the first spoken warning, taken from the speakTime3 minutes in onCreate.
	 * The ticks compare countdownMillis with it for exact equality, so "1" gives 60000 and the
	 * hint fires on the tick that starts at 60000.
	 */
	public long examEndTime;
	/**
	 * Counter bumped by toggleStateOne and toggleStateTwo on each 200 ms warning tick; its parity
	 * decides whether the tick redraws the time or clears alertView.
	 */
	public long lastTickTime = 0;
	public TextView examNoView;
	public TextView subjectView;
	public LinearLayout commentLayout;
	public TextView messageView;
	public TextView alertView;
	public TextView scoreView;
	public TextView totalView;
	public TextView countView;
	public RelativeLayout rootLayout;
	public TextView gradeView;
	/**
	 * 当前老师的信息
	 */
	public LoginInfoType loginInfo;
	public DataHelper dataHelper;
	/**
	 * examCode starts as "" rather than null, and the handler treats only "0" specially.
	 */
	public String examCode = "";
	/**
	 * The "bundle" extra. setDownTime does nothing without it, and setTime takes its first branch
	 * only when it is present.
	 */
	public Bundle savedState;
	public ScoreHelper scoreHelper;
	public LinearLayout firstColumnLayout;
	public String groupName;
	public LinearLayout bodyLayout;
	public TextView classView;
	/**
	 * 评分准则
	 */
	public MarkSheet markSheet; // 所有评卷对象
	/**
	 * selectUser sets it true when MarkSheetNumber2 is "0". While true, computeScore and
	 * getItemWeight return the summed score even when a Score_Type "2" child sits on its first
	 * option.
	 */
	public boolean hideZeroScore = false;//true 隐藏0分、false不隐藏0分
	public boolean allowPartialSubmit;
	// 获取计时器UI控件
	public TextView examTimeView;
	public TextView labelView;
	public TextView timeLabelView;
	public TextView emptyView;
	public TextView hintView;
	/**
	 * Remaining exam time in ms. setTime fills it from minutes and setDownTime from the saved
	 * bundle; the ticks lower it by 1000 each second, or raise it in count-up mode, and handler
	 * messages 1, 5 and 9 display it.
	 */
	public long countdownMillis;
	public LinearLayout timeLayout;
	/**
	 * Remaining scoring time in ms, restored from scoreElapseTime; tickExamTimer counts it down
	 * once countdownMillis has reached zero, and message 2 displays it.
	 */
	public long elapsedMillis;
	public RelativeLayout headerBar;
	/**
	 * Restored as an absolute start time in ms, then turned into the wait left before the exam by
	 * setDownTime; tickCountdown lowers it each second and message 7 displays it.
	 */
	public long beforeStartMs;
	public ScoreTask scoreTask;
	public String userId;
	/**
	 * Main one-second timer, running updateTimers or tickExamTimer depending on which method
	 * created it. The countdown click in initViews cancels and nulls it to pause, and onDestroy
	 * cancels it.
	 */
	public Timer refreshTimer;
	public SharedPreferences preferences;
	/**
	 * 200 ms timer started once when a countdown drops under a minute; cancelled when that phase
	 * ends and in onDestroy.
	 */
	public Timer warningTimer;
	public TextView startTimeView;
	/**
	 * One-second timer for the wait before the exam; tickCountdown cancels it from inside its own
	 * task when the wait is over.
	 */
	public Timer beforeExamTimer;
	public TextView endTimeView;
	public int count = 0;
	/**
	 * Student position whose sheet ScoreExpandableAdapter shows; getGroupCount copies it into
	 * groupIndex on every call. selectUser keeps its result in a local of the same name, so this
	 * field keeps its initial 0 within this class.
	 */
	public int selectedIndex = 0;
	/**
	 * The four speech switches, read from timeSpeakSwitch1 to 4 in onCreate: countdownHintEnabled
	 * speaks studentHint when the exam phase ends, isReady speaks teacherHint when scoring time
	 * ends, firstWarningEnabled and endWarningEnabled speak at examEndTime and endTime. They are
	 * Boolean, so they must be non-null before a tick unboxes them.
	 */
	public Boolean countdownHintEnabled;
	public Boolean isReady;
	public Boolean firstWarningEnabled;
	public Boolean endWarningEnabled;
	/**
	 * One comment per student position, filled with "" in onCreate and replaced from the database
	 * or from CommentActivity. emptyIcons, addCommentViews and commentViews hold the footer views
	 * of the same position.
	 */
	public List<String> remarks;
	public List<ImageView> emptyIcons;
	public List<TextView> commentViews;
	public List<TextView> addCommentViews;
	/**
	 * Cleared by fetchStudentScore after a successful finish report for E_Type 3 or 4.
	 */
	public Boolean pendingFlag;
	public Gson gson;
	/**
	 * Arms the first database write. loadScores sets it when it finds no saved rows; the next
	 * loadScores call then inserts rows through clearScoreRecords, which clears it again. While it
	 * is true, each score change and each tally click reload scores first.
	 */
	public Boolean autoScoreFlag;
	public Boolean isForceToSave;
	/**
	 * Main-thread dispatcher for every timer and submission event; the constructor shows what each
	 * message code does. It is also handed to each SignatureDialog.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler;
	/**
	 * Pixel width of one student column, computed in initViews before any column view exists and
	 * reused for the name, score and comment cells.
	 */
	public int columnWidth;
	/**
	 * Item text views of every child row the adapter inflated, including rows inflated only to
	 * measure heights. adjustTextSize reads the first one's size and resizes all of them.
	 */
	public List<TextView> averageTextViews;
	/**
	 * Item text size in sp: 16 by default, then sampleFontSize, then whatever adjustTextSize sets
	 * within 11 to 39.
	 */
	public int retryCount; // 当前字号
	/**
	 * Bold total cell per student, added by buildScoreRows in studentList order and rewritten by
	 * position after each score change.
	 */
	public List<TextView> scoreViews;
	public Boolean countdownHint;
	public Boolean isExamOngoing;
	/**
	 * True until loadScores has once reset every student to a fresh copy of sheet 0 after finding
	 * no saved rows.
	 */
	public boolean isFirstLoad;
	/**
	 * Last signature scaled to 568x300; buildExamNo writes it out as a PNG.
	 */
	public Bitmap backgroundBitmap;
	/**
	 * File path of the signature image stored in each saved row; set from a freshly written PNG or
	 * from the path cached in writeDialg.
	 */
	public String imageString;
	public TextView examTitleView;
	public LinearLayout contentLayout;
	public long playTime;
	public long endTime;
	public RelativeLayout bottomLayout;
	public LinearLayout.LayoutParams itemLayoutParams;
	public TextView hourView;
	public RelativeLayout titleLayout;
	/**
	 * 列表
	 */
	public MListView groupListView;
	/**
	 * Starts as the same list object as studentList. onItemScoreChanged replaces it with the list
	 * the grid adapter hands back, and computeScore reads sheets from it, so both lists must keep
	 * the same student order.
	 */
	public List<HashMap<String, Object>> groupData;
	public AnimatedMessageDialog loadingDialog;
	public ScoreExpandableAdapter groupAdapter;
	/**
	 * Score grid adapter created in initExpandableList. It stays null until the post in initViews
	 * has run, which loadScores checks before touching the grid.
	 */
	public MarkSheetExpandableAdapter adapter;
	/**
	 * Scoring mode from the modelValue setting, "0" when absent. In "0" unscored items are filled
	 * with their full mark and full-mark students are listed before signing; in "1" unscored items
	 * count as nothing and zero-score students are listed.
	 */
	public String scoreMode;
	/**
	 * Together with scoringStarted this picks which submit checks block: with scoringStarted
	 * false, a false busyFlag lets unscored items block submission and preview. This class only
	 * reads the two flags.
	 */
	public boolean busyFlag;
	public boolean scoringStarted;
	public TextView averageText;
	public TextView scoreTextView;
	public TextView stateView;
	public LinearLayout headerLayout;
	public LinearLayout bottomContainer;
	/**
	 * The timePlan setting, read for logins with an E_ID only. "2" shows an in-progress label
	 * without a countdown in setDownTime and lets message 9 speak.
	 */
	public String currentId;
	public TextView timeView;
	/**
	 * The checkId extra, or "" when absent; every query and write here stores or matches es_id
	 * "-1" in that case.
	 */
	public String esId = "";
	public int pendingCount;
	/**
	 * Chooses how students are named in the name row and the confirm dialogs: allowedFlag
	 * (nameCheck) uses itemName; otherwise completedFlag (numCheck) uses itemXuehao or U_Name;
	 * otherwise itemKaohao followed by 号. Both default to true when the setting is absent.
	 */
	public Boolean allowedFlag;
	public Boolean completedFlag;
	/**
	 * Set by mergeMarkData when a saved sheet no longer fits the current one; loadScores then
	 * shows the rating dialog once and clears it.
	 */
	public boolean hasUnscored;
	public String _id;
	public LinearLayout ll_back;
	public TextView tv_title;
	public TextView tv_plane_tips;
	public TextView tv_list_left;
	public LinearLayout ll_header;
	public TextView tv_checkName;
	public HorizonScrollView hl_first;
	public HorizonScrollView hScroll;
	/**
	 * Set during each scoring pass when a Score_Type "2" child holds the score of its first
	 * option; that pass then returns 0 unless hideZeroScore is on.
	 */
	public boolean allowSubmmitUnfill;
	public TextView tv_timer;
	public TextView tv_shengyv;
	public TextView tv_kaoshiName;
	public LinearLayout ll_timing;
	public Boolean countdown_canuse;
	public Boolean once_jiaoming;
	public Boolean listTextFlag;
	public Boolean isScoringSuc;
	public List<TextView> listT1;
	public boolean isSubmitted;
	public Boolean isTimerStarted;
	// 最后一分钟提醒是否已开始
	public boolean isExamActive = false;
	public long timeMillis;
	public TextView taskTextView;
	public TextView titleTextView;
	/**
	 * Timing phase restored from studentTimeState; tickExamTimer sets it to Out when scoring time
	 * runs out.
	 */
	public RangePosition ScoreState;
	public TextView bottomTextView;
	public int selectStemNo = 0;
	public int mCount;
	public boolean submitFlag;
	public LinearLayout countdownLayout;
	public RelativeLayout first_layout;
	public TextView tipView;
	public boolean sure_score;
	public TextView scoreLabel;
	/**
	 * Position in markSheet.mark_sheet_list of the sheet shown in the header. It is chosen in
	 * onCreate after the students' sheets are assigned, so it is still 0 during that assignment.
	 */
	public int currentSheetIndex = 0;
	public RelativeLayout examHeaderLayout;
	public LinearLayout alertLayout;
	public LinearLayout itemsLayout;
	public TextView topicTv;

	/**
	 * Boxed flags and lists get their defaults here, before onCreate, because several are unboxed
	 * or indexed later. The Handler uses the no-argument constructor, so it is bound to the looper
	 * of the thread running this constructor, the main thread when the system creates the
	 * activity.
	 */
	public ScoreForGroupNewActivity() {
		Boolean trueValue = Boolean.TRUE;
		countdownHintEnabled = trueValue;
		isReady = trueValue;
		Boolean falseValue = Boolean.FALSE;
		firstWarningEnabled = falseValue;
		endWarningEnabled = falseValue;
		remarks = new ArrayList<>();
		emptyIcons = new ArrayList<>();
		commentViews = new ArrayList<>();
		addCommentViews = new ArrayList<>();
		pendingFlag = trueValue;
		gson = new Gson();
		autoScoreFlag = falseValue;
		isForceToSave = falseValue;
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				// Codes 1, 2, 5, 7 and 9 draw three time parts: formatTime gives HH:mm:ss, and
				// characters 0-2, 3-5 and 6-8 go to the hour, minute and second views. For 3725000
				// ms that is "01:02:05". The slices work because each field is always two digits
				// wide.
				switch (message.what) {
				case 1:
					{
						// 倒计时显示，剩余不足一分钟时换色
						ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this).setVisibility(View.VISIBLE);
						ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this).setVisibility(View.VISIBLE);
						ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this).setVisibility(View.VISIBLE);
						// For logins with an E_ID the colour switches when fewer than 60000 ms
						// remain. Without an E_ID and with examCode "0" the time counts upward, so
						// one colour is kept; any other examCode switches at 60000 ms like the
						// E_ID case.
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
						// Each part calls formatTime again on the same field rather than
						// formatting once.
						TextView view = ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity = ScoreForGroupNewActivity.this;
						view.setText(ScoreForGroupNewActivity.callFormatTime(activity, ScoreForGroupNewActivity.getRemainingTime(activity))
								.substring(0, 2));
						TextView view1 = ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity1 = ScoreForGroupNewActivity.this;
						view1.setText(ScoreForGroupNewActivity.callFormatTime(activity1, ScoreForGroupNewActivity.getRemainingTime(activity1))
								.substring(3, 5));
						TextView view2 = ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity2 = ScoreForGroupNewActivity.this;
						view2.setText(ScoreForGroupNewActivity.callFormatTime(activity2, ScoreForGroupNewActivity.getRemainingTime(activity2))
								.substring(6, 8));
						break;
					}
				// Scoring-phase display fed by elapsedMillis, with the same under-a-minute colour
				// switch. A non-null obj also replaces the label in messageView, which
				// tickExamTimer uses when the exam phase ends.
				case 2:
					{
						ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this).setVisibility(View.VISIBLE);
						ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this).setVisibility(View.VISIBLE);
						ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this).setVisibility(View.VISIBLE);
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
						view.setText(ScoreForGroupNewActivity.callFormatTime(activity, ScoreForGroupNewActivity.getElapsedTime(activity))
								.substring(0, 2));
						TextView view1 = ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity1 = ScoreForGroupNewActivity.this;
						view1.setText(ScoreForGroupNewActivity.callFormatTime(activity1, ScoreForGroupNewActivity.getElapsedTime(activity1))
								.substring(3, 5));
						TextView view2 = ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity2 = ScoreForGroupNewActivity.this;
						view2.setText(ScoreForGroupNewActivity.callFormatTime(activity2, ScoreForGroupNewActivity.getElapsedTime(activity2))
								.substring(6, 8));
						// toggleStateTwo and the per-second scoring ticks send this code without
						// obj, so the label stays as it was.
						Object obj = message.obj;
						if (obj != null) {
							String text = (String) obj;
							ScoreForGroupNewActivity.getMessageView(ScoreForGroupNewActivity.this).setText(text);
						}
						break;
					}
				// Blanks alertView's text; toggleStateOne and toggleStateTwo send this code on
				// every other 200 ms warning tick.
				case 3:
					ScoreForGroupNewActivity.getAlertView(ScoreForGroupNewActivity.this).setText("");
					break;
				// obj carries a colour int for alertView; the ticks send it when a countdown
				// enters its last minute or when the exam phase ends.
				case 4:
					{
						int color = (Integer) message.obj;
						ScoreForGroupNewActivity.getAlertView(ScoreForGroupNewActivity.this).setTextColor(color);
						break;
					}
				// Sent by tickExamTimer when scoring time runs out: a fixed label, alertView
				// hidden and the time views redrawn from countdownMillis, which is zero or below
				// by then. For E_Type "1" the submit button is hidden as well.
				case 5:
					{
						ScoreForGroupNewActivity.getMessageView(ScoreForGroupNewActivity.this)
								.setText("\u8003\u8bd5\u65f6\u95f4\u5df2\u8fc7");
						ScoreForGroupNewActivity.getAlertView(ScoreForGroupNewActivity.this).setVisibility(View.GONE);
						TextView view = ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity = ScoreForGroupNewActivity.this;
						view.setText(ScoreForGroupNewActivity.callFormatTime(activity, ScoreForGroupNewActivity.getRemainingTime(activity))
								.substring(0, 2));
						TextView view1 = ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity1 = ScoreForGroupNewActivity.this;
						view1.setText(ScoreForGroupNewActivity.callFormatTime(activity1, ScoreForGroupNewActivity.getRemainingTime(activity1))
								.substring(3, 5));
						TextView view2 = ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity2 = ScoreForGroupNewActivity.this;
						view2.setText(ScoreForGroupNewActivity.callFormatTime(activity2, ScoreForGroupNewActivity.getRemainingTime(activity2))
								.substring(6, 8));
						if (ScoreForGroupNewActivity.this.globalSetting.getLoginInfo().E_Type != null
								&& ScoreForGroupNewActivity.this.globalSetting.getLoginInfo().E_Type.equals("1")) {
							ScoreForGroupNewActivity.getScoreTextView(ScoreForGroupNewActivity.this).setVisibility(View.GONE);
						}
						break;
					}
				case 6:
					{
						// 语音播报
						String text = (String) message.obj;
						// obj must be a String; every tick path that sends code 6 puts the chosen
						// hint text there.
						if (ScoreForGroupNewActivity.getTextToSpeech(ScoreForGroupNewActivity.this) != null) {
							Log.i("\u8bed\u97f3\u64ad\u62a5", text);
							// With QUEUE_FLUSH each announcement drops
							// whatever is still queued or speaking. With no engine the text is
							// silently dropped.
							ScoreForGroupNewActivity.getTextToSpeech(ScoreForGroupNewActivity.this).speak(text, TextToSpeech.QUEUE_FLUSH, null);
						}
						break;
					}
				// Wait-before-exam display from beforeStartMs, sent each second by tickCountdown.
				// It always uses the colour that a countdown with more than a minute left uses.
				case 7:
					{
						ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this).setVisibility(View.VISIBLE);
						ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this).setVisibility(View.VISIBLE);
						ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this).setVisibility(View.VISIBLE);
						ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this)
								.setTextColor(ScoreForGroupNewActivity.this.getResources().getColor(2131034482));
						ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this)
								.setTextColor(ScoreForGroupNewActivity.this.getResources().getColor(2131034482));
						ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this)
								.setTextColor(ScoreForGroupNewActivity.this.getResources().getColor(2131034482));
						TextView view = ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity = ScoreForGroupNewActivity.this;
						view.setText(ScoreForGroupNewActivity.callFormatTime(activity, ScoreForGroupNewActivity.getWaitingTime(activity))
								.substring(0, 2));
						TextView view1 = ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity1 = ScoreForGroupNewActivity.this;
						view1.setText(ScoreForGroupNewActivity.callFormatTime(activity1, ScoreForGroupNewActivity.getWaitingTime(activity1))
								.substring(3, 5));
						TextView view2 = ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity2 = ScoreForGroupNewActivity.this;
						view2.setText(ScoreForGroupNewActivity.callFormatTime(activity2, ScoreForGroupNewActivity.getWaitingTime(activity2))
								.substring(6, 8));
						// tickCountdown sends this code without obj, so the label is left
						// unchanged.
						Object obj = message.obj;
						if (obj != null) {
							String text = (String) obj;
							ScoreForGroupNewActivity.getMessageView(ScoreForGroupNewActivity.this).setText(text);
						}
						break;
					}
				// Sent once when the wait before the exam ends, just before updateTimers starts
				// counting down.
				case 8:
					ScoreForGroupNewActivity.getMessageView(ScoreForGroupNewActivity.this)
							.setText("\u8003\u8bd5\u5269\u4f59\u65f6\u95f4\uff1a");
					break;
				// Sent by updateTimers, E_ID branch, on the tick that reaches exactly 0; obj holds
				// studentHint or its resource default.
				case 9:
					{
						ScoreForGroupNewActivity.getMessageView(ScoreForGroupNewActivity.this)
								.setText("\u8003\u8bd5\u65f6\u95f4\u5df2\u5230");
						ScoreForGroupNewActivity.getAlertView(ScoreForGroupNewActivity.this).setVisibility(View.GONE);
						String talkString = (String) message.obj;
						// Speech plays only in voice mode "2", and getCurrentId must not return
						// null because equals is called on it. The label and time are updated
						// either way.
						if (ScoreForGroupNewActivity.getTextToSpeech(ScoreForGroupNewActivity.this) != null
								&& ScoreForGroupNewActivity.getCurrentId(ScoreForGroupNewActivity.this).equals("2")) {
							Log.i("\u8bed\u97f3\u64ad\u62a5", talkString);
							ScoreForGroupNewActivity.getTextToSpeech(ScoreForGroupNewActivity.this).speak(talkString, TextToSpeech.QUEUE_FLUSH, null);
						}
						TextView view = ScoreForGroupNewActivity.getHourView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity = ScoreForGroupNewActivity.this;
						view.setText(ScoreForGroupNewActivity.callFormatTime(activity, ScoreForGroupNewActivity.getRemainingTime(activity))
								.substring(0, 2));
						TextView view1 = ScoreForGroupNewActivity.getMinuteView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity1 = ScoreForGroupNewActivity.this;
						view1.setText(ScoreForGroupNewActivity.callFormatTime(activity1, ScoreForGroupNewActivity.getRemainingTime(activity1))
								.substring(3, 5));
						TextView view2 = ScoreForGroupNewActivity.getSecondView(ScoreForGroupNewActivity.this);
						ScoreForGroupNewActivity activity2 = ScoreForGroupNewActivity.this;
						view2.setText(ScoreForGroupNewActivity.callFormatTime(activity2, ScoreForGroupNewActivity.getRemainingTime(activity2))
								.substring(6, 8));
						break;
					}
				case 10:
					{
						// 演示用户只提示，不更新成绩
						if (ScoreForGroupNewActivity.this.getIntent().getStringExtra("userID") != null
								&& ScoreForGroupNewActivity.this.getIntent().getStringExtra("userID").equals("-1")) {
							ScoreForGroupNewActivity.callShowMessage(ScoreForGroupNewActivity.this, "\u6f14\u793a\u5b8c\u6210");
							return;
						}
						// Routes the save by login: with an E_ID and E_Type "1" the rowList
						// entries are updated and then saveAndNavigate runs; with any other
						// non-null E_Type only saveAndNavigate runs; with an E_ID but a null
						// E_Type nothing is saved; without an E_ID saveScores writes the local
						// rows.
						GlobalSetting application = (GlobalSetting) ScoreForGroupNewActivity.this.getApplication();
						if (application.getLoginInfo().E_ID != null) {
							if (application.getLoginInfo().E_Type != null && application.getLoginInfo().E_Type.equals("1")) {
								// 非缺考的考生写入分数并标为未上传
								for (int i = 0; i < ScoreForGroupNewActivity.this.studentList.size(); i++) {
									// Students whose itemZhuangtai equals this escaped value keep
									// their rowList entry unchanged. The key must be present for
									// every student, since equals is called on its value.
									if (!ScoreForGroupNewActivity.this.studentList.get(i).get("itemZhuangtai")
											.equals("\u7f3a\u8003")) {
										for (int j = 0; j < application.rowList.size(); j++) {
											// Matching uses the string form of U_ID. Every
											// rowList entry with that id is updated, so duplicate
											// ids all get the same score. callComputeScore is asked for
											// the same position i in studentList, so both must
											// stay in step.
											if (ScoreForGroupNewActivity.this.studentList.get(i).get("U_ID").toString()
													.equals(application.rowList.get(j).get("U_ID"))) {
												application.rowList.get(j).put("itemZhuangtai", "\u672a\u4e0a\u4f20");
												// itemFenshu holds the total with two decimals, so
												// 7.5 becomes "7.50"; "%.2f" uses the default
												// locale, so some locales write a comma instead of a
												// point.
												application.rowList.get(j)
														.put("itemFenshu",
														String.format("%.2f",
														ScoreForGroupNewActivity.callComputeScore(ScoreForGroupNewActivity.this, 1,
														i)));
											}
										}
									}
								}
								ScoreForGroupNewActivity.callSubmitScore(ScoreForGroupNewActivity.this);
							} else if (application.getLoginInfo().E_Type != null && !application.getLoginInfo().E_Type.equals("1")) {
								ScoreForGroupNewActivity.callSubmitScore(ScoreForGroupNewActivity.this);
							}
						} else {
							// Without an E_ID the score goes through callSaveScore instead of the
							// group path.
							ScoreForGroupNewActivity.callSaveScore(ScoreForGroupNewActivity.this);
						}
						Log.i("zzz", "addScoreInfo");
						break;
					}
				case 11:
					// 广播通知考生已完成
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Builds "StudentFinish " followed by the JSON map on a new thread and
							// broadcasts it with action com.upload.BroadcastReceiver; with no exam
							// number the JSON is just {}.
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
		// These defaults come after the handler; retryCount 16 is the item text size in sp until
		// sampleFontSize is read.
		columnWidth = 0;
		averageTextViews = new ArrayList<>();
		retryCount = 16;
		scoreViews = new ArrayList<>();
		countdownHint = trueValue;
		isExamOngoing = trueValue;
		isFirstLoad = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date());
		// globalSetting must be set before anything else, since the ticks and the handler read the
		// login from it.
		globalSetting = (GlobalSetting) this.getApplication();	
		Log.i(LogTags.TAG, "onCreate: ");
		// The display does not sleep while this window is showing, so the countdown and spoken
		// hints stay visible.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.layout_display_name);
		// All settings below come from the user_info preferences. A missing nameCheck or numCheck
		// counts as true, and any stored value other than "true" counts as false.
		preferences = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		/****判断评卷界面操作方式 true表示允许 false表示不允许 ***/
		if(preferences.contains("nameCheck")) {
			String operationMode = preferences.getString("nameCheck", null);
			if(operationMode.equals("true")) {
				allowedFlag = true;
			} else {
				allowedFlag = false;
			} 
		} else {
			allowedFlag = true;
		}
		/****判断评卷界面重复考号 true表示允许 false表示不允许 ***/
		if(preferences.contains("numCheck")) {
			String operationMode = preferences.getString("numCheck", null);
			if(operationMode.equals("true")) completedFlag = true;
			else completedFlag = false;
		} else {
			completedFlag = true;
		}
		/****判断评卷院学校是否一致 true表示允许 false表示不允许 ***/
		if(preferences.contains("codeNameCheck")) {
			preferences.getString("codeNameCheck", null).equals("true");
		}
		// Each timeSpeakSwitch is on for any stored value other than "0"; an absent switch reads
		// as "0", so it is off.
		if(preferences.getString("timeSpeakSwitch1", "0").equals("0")) countdownHintEnabled = false;
		else countdownHintEnabled = true;
		
		if(preferences.getString("timeSpeakSwitch2", "0").equals("0")) isReady = false;
		else isReady = true;	
		
		if(preferences.getString("timeSpeakSwitch3", "0").equals("0")) firstWarningEnabled = false;
		else firstWarningEnabled = true;
		
		if(preferences.getString("timeSpeakSwitch4", "0").equals("0")) endWarningEnabled = false;
		else endWarningEnabled = true;	
		
		// onInit sets the language to Chinese once the engine is ready; a failed start, missing
		// language data or an unsupported language shows a toast asking for a TTS setup instead.
		textToSpeech = new TextToSpeech(ScoreForGroupNewActivity.this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					int result = getTextToSpeech(ScoreForGroupNewActivity.this).setLanguage(Locale.CHINA);
					if (result==TextToSpeech.LANG_MISSING_DATA
							|| result==TextToSpeech.LANG_NOT_SUPPORTED) {
						Toast.makeText(ScoreForGroupNewActivity.this, "请到设置页面配置（文字转语音TTS）", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ScoreForGroupNewActivity.this, "请到设置页面配置（文字转语音TTS）", Toast.LENGTH_LONG).show();
				}
			}
		});

		// sampleFontSize must hold a whole number of sp; "16" is used when it is absent, and both
		// branches read it the same way.
		if(preferences.contains("sampleFontSize")) {
			retryCount = Integer.parseInt(preferences.getString("sampleFontSize", "16"));
		} else {
			retryCount = Integer.parseInt(preferences.getString("sampleFontSize", "16"));
		}
		// speakTime3 and speakTime4 are minutes and may be fractional: "1" gives 60000 ms, "1.5"
		// gives 90000 and "5" gives 300000.
		examEndTime = (long)(Float.valueOf(preferences.getString("speakTime3", "1"))*60f*1000f);
		endTime = (long)(Float.valueOf(preferences.getString("speakTime4", "5"))*60f*1000f);
		// Tapping messageView shrinks the item text and tapping scoreLabel enlarges it, through
		// adjustTextSize with 0 and 1.
		messageView = (TextView) findViewById(R.id.MessageTextView);
		scoreLabel = (TextView) findViewById(2131231567);
		messageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				callSelectItem(ScoreForGroupNewActivity.this, 0);
			}
		});
		scoreLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				callSelectItem(ScoreForGroupNewActivity.this, 1);
			}
		});
		// Without an E_ID the first SegmentSetTime field becomes examCode; the default "0,10"
		// gives "0", the count-up mode.
		if(globalSetting.getLoginInfo()!=null&& globalSetting.getLoginInfo().E_ID==null){
			String SegmentSetTime=preferences.getString("SegmentSetTime", "0,10");
			List<String> strlist=Arrays.asList(SegmentSetTime.replace(" ", "").split(","));
			String segmentstatus=strlist.get(0).toString();
			examCode=segmentstatus;
		}
		Intent intent = getIntent();
		if (intent.getStringExtra("checkId") != null && !intent.getStringExtra("checkId").toString().equals("")) {
			esId = intent.getStringExtra("checkId").toString();
		}
		savedState = intent.getBundleExtra("bundle");
		GlobalSetting myApp = (GlobalSetting) getApplication();
		// The activity works on its own deep copy, so scoring here does not change the
		// application's sheets until the preview stores this copy back.
		markSheet = (MarkSheet) copyMarkSheet(myApp.getMarkSheet());
		bottomLayout = (RelativeLayout)findViewById(R.id.BottomLayout);
		ViewUtils.adaptLayout(bottomLayout, true);
		// 显示包分或正常登录
		if ((myApp.getLoginInfo().IsGroup != null && myApp.getLoginInfo().IsGroup.equals("1"))
				|| (myApp.getLoginInfo().AllocateCount != null && !myApp.getLoginInfo().AllocateCount.equals(""))
				&& Integer.valueOf(myApp.getLoginInfo().AllocateCount) > 1) {//包分和非包分
			// 获取签名data传过来的值
			studentList = (List<HashMap<String, Object>>) intent.getSerializableExtra("data");
			// Group mode is entered when IsGroup is "1" or AllocateCount is a non-empty number
			// above 1; && binds tighter than ||, so AllocateCount is parsed only when it is
			// non-null and non-empty. IsGroup "0" with AllocateCount "3" enters it, AllocateCount
			// "1" does not. Here the students arrive as ready-made maps in the data extra.
			int position = intent.getIntExtra("position", 0);

			// Each student position gets a "" remark and its own sheet; the sheet goes through
			// Gson to JSON and back, so every student's item scores change independently of the
			// others.
			int leng = studentList.size();
			List<MarkData> mark = new ArrayList<>();
			// When the first student's MS_ID is "0", every student gets the sheet at
			// currentSheetIndex, which is still 0 at this point.
			if(studentList.get(0).get("MS_ID").equals("0")){
				for (int i = 0; i < leng; i++) {
					remarks.add(i, "");
					Gson gson = new Gson();
					//直接将数据bean转换成字符串
					String jsonStr = gson.toJson(markSheet.mark_sheet_list.get(currentSheetIndex));
					MarkData markData = new MarkData();
					//将字符串转换成java对象
					markData = gson.fromJson(jsonStr, new TypeToken<MarkData>() {
					}.getType());
					//	添加markData到对应位置
					studentList.get(i).put("markSheet", markData);
				}
				
			}else{

					for (int i = 0; i < leng; i++) {
						remarks.add(i, "");
						String shijuanMSID = "";
						// Every student is matched with the first student's MS_ID, not its own. If
						// no sheet matches and there is exactly one sheet, that sheet is used;
						// with several sheets and no match the student gets no markSheet entry.
						String eamsID = studentList.get(0).get("MS_ID").toString();//获取试卷MSID

					for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
						shijuanMSID = markSheet.mark_sheet_list.get(j).MS_ID.toString();
						if (eamsID.equals(shijuanMSID)) {
							Log.i(LogTags.TAG, "onCreate: 123321213");
							Gson gson = new Gson();
							//直接将数据bean转换成字符串
							String jsonStr = gson.toJson(markSheet.mark_sheet_list.get(j));
							MarkData markData = new MarkData();
							//将字符串转换成java对象
							markData = gson.fromJson(jsonStr, new TypeToken<MarkData>() {
							}.getType());
							//添加markData到对应位置
							studentList.get(i).put("markSheet", markData);
						} else if (j == markSheet.mark_sheet_list.size() - 1 && markSheet.mark_sheet_list.size() == 1) {
							Gson gson = new Gson();
							//直接将数据bean转换成字符串
							String jsonStr = gson.toJson(markSheet.mark_sheet_list.get(0));
							MarkData markData = new MarkData();
							//将字符串转换成java对象
							markData = gson.fromJson(jsonStr, new TypeToken<MarkData>() {
							}.getType());
							//添加markData到对应位置
							studentList.get(i).put("markSheet", markData);
						}
					}
				}
			}

			examTitleView = (TextView) findViewById(R.id.ExamTitleTextView);
			if (preferences.contains("progressStep")) {
				preferences.getString("progressStep", null);
			}
			// modelValue picks the scoring mode for the whole screen; "0" when absent.
			if (preferences.contains("modelValue")) {
				scoreMode = preferences.getString("modelValue", null);
			} else {
				scoreMode = "0";
			}
			// groupData must point at the list before computeScore runs, because computeScore
			// reads sheets from groupData. In mode "0" this first pass also fills each unscored
			// item with its full mark.
			this.groupData = studentList;
			for (int i = 0; i < studentList.size(); i++) {
				computeScore(1, i);
			}
		} else {
		/*
		 *无包分
		 */
			if (preferences.contains("modelValue")) {
				scoreMode = preferences.getString("modelValue", null);
			} else {
				scoreMode = "0";
			}
			// The type extra picks the record model: 0 for OrganizeStundentListModle.recordList,
			// any other value for CheckInfoModle.User_List. Both become maps with U_ID, itemName
			// and U_Name only.
			int mode = intent.getIntExtra("type", 0);
			if (mode == 0) {
				List studentIntentList = (List) intent.getSerializableExtra("data");
				studentList = initData(studentIntentList);
			} else {
				List studentIntentList = (List) intent.getSerializableExtra("data");
				studentList = buildUserMaps(studentIntentList);
			}
			this.groupData = studentList;

			List<MarkData> mark = new ArrayList<>();
			int leng = groupData.size();
			// Both branches copy sheet 0 to every student. Only a login without an E_ID then asks
			// the server for a newer sheet 0 in loadSingleMarkSheet, whose reply leads to the
			// first loadScores.
			if (myApp.getLoginInfo() != null && myApp.getLoginInfo().E_ID != null) {
				for (int i = 0; i < leng; i++) {
					remarks.add(i, "");
					Gson gson = new Gson();
					//直接将数据bean转换成字符串
					String jsonStr = gson.toJson(markSheet.mark_sheet_list.get(0));
					MarkData markData = new MarkData();
					//将字符串转换成java对象
					markData = gson.fromJson(jsonStr, new TypeToken<MarkData>() {
					}.getType());
					//	添加markData到对应位置
					studentList.get(i).put("markSheet", markData);
				}
			} else {
					for (int i = 0; i < leng; i++) {
						remarks.add(i, "");
						//直接将数据bean转换成字符串
						Gson gson = new Gson();
						String jsonStr = gson.toJson(markSheet.mark_sheet_list.get(0));
						MarkData markData = new MarkData();
						//将字符串转换成java对象
						markData = gson.fromJson(jsonStr, new TypeToken<MarkData>() {
						}.getType());
						//	添加markData到对应位置
						studentList.get(i).put("markSheet", markData);
					}
				loadSingleMarkSheet(markSheet.mark_sheet_list.get(0));
			}
		}
		TextView titleView = (TextView) findViewById(2131231831);
		if (markSheet != null) {
			int sum = myApp.getMarkSheet().mark_sheet_list.size();

			// With several sheets, the shown sheet is the first whose MS_ID equals the
			// application's user name; if the user name is null it is the first whose MS_ID equals
			// the first student's. With no match currentSheetIndex stays 0.
			if (sum > 0) {
				if (sum == 1) {
					currentSheetIndex = 0;
				} else {
					currentSheetIndex = 0;
					// 选中与记录的试卷ID或第一位考生的MS_ID相同的试卷
					for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {

						String id_ = markSheet.mark_sheet_list.get(i).MS_ID;

						Log.i(LogTags.TAG, "myApp.getMarkSheet_positon()--" + myApp.getUserName() + "--MS_ID--" + id_);
						if (!id_.equals(myApp.getUserName())  ) {
							if (myApp.getUserName() != null) {
								continue;
							} else if (!(studentList != null && studentList.size() != 0)) {
								continue;
							} else if (!studentList.get(0).get("MS_ID").toString().equals(id_)) {
								continue;
							}
						}
						currentSheetIndex = i;
						Log.i("marksheet_position", String.valueOf(i));
						Log.i(LogTags.TAG, "myApp.getMarkSheet_positon()--" + myApp.getUserName() + "--MS_ID--" + id_ + "--marksheet_position--" + currentSheetIndex);
						break;
					}

				}
			}
		}
		// Everything up to initViews runs in one try block: an exception is printed, the views
		// later in the block stay unbound, and initViews still runs.
		try {
			// These three start false on every launch; selectUser sets hideZeroScore again further
			// down.
			this.hideZeroScore = false;
			this.allowPartialSubmit = false;
			this.isExamActive = false;
			this.examHeaderLayout = (RelativeLayout) this.findViewById(R.id.ExamHeaderLayout);
			//满分
			scoreView = (TextView) this.findViewById(R.id.ScoreTextView);
			scoreView.setText("满分："+markSheet.mark_sheet_list.get(currentSheetIndex).MS_Sum);

			countView = (TextView) this.findViewById(R.id.count);
			//考号
			TextView kaohaoView = (TextView) this.findViewById(R.id.itemKaohao);
			nameView = (TextView) this.findViewById(R.id.itemName);
			if(myApp.getLoginInfo().E_ID!=null){
				nameView.setText("返回");
			}else{
				nameView.setText("暂存");
			}
			//左侧返回
			headerLayout = (LinearLayout)findViewById(R.id.left);
			// Logins without an ES_ID leave at once. Others confirm first; on confirm the demo
			// user leaves, an E_Type other than "1" with IsMain "1" asks the server to release the
			// students through fetchStudentScores, which closes the screen only on success, and
			// any other login leaves directly.
			headerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(myApp.getLoginInfo()!= null && myApp.getLoginInfo().ES_ID == null) {
						ScoreForGroupNewActivity.this.finish();
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(ScoreForGroupNewActivity.this, 3);
						builder.setMessage("请确认是否返回主界面，如果确定则当前评分记录会丢失。");
						builder.setTitle("确认返回主界面");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(getIntent().getStringExtra("userID")!=null && getIntent().getStringExtra("userID").equals("-1")){
									ScoreForGroupNewActivity.this.finish();
								}else{
									if( myApp.getLoginInfo().E_Type != null && !myApp.getLoginInfo().E_Type.equals("1")  && myApp.getLoginInfo().IsMain!= null
											&& myApp.getLoginInfo().IsMain.equals("1")) {
										callClearScore(ScoreForGroupNewActivity.this);
									}else{
										ScoreForGroupNewActivity.this.finish();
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
				}
			});
			//统分
			contentLayout = (LinearLayout)findViewById(R.id.content);
			// Only logins without an E_ID make this back button visible here; otherwise its
			// visibility stays as the layout defines it.
			if(myApp.getLoginInfo().E_ID == null )
				headerLayout.setVisibility(View.VISIBLE);
			contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When auto scoring is on, the board is reset before the tally checks run.
					// Logins with an E_ID go through whetherLoadData instead.
					if(getAutoScoreFlag(ScoreForGroupNewActivity.this)) {
						Log.i(LogTags.TAG, "dbNoScoreBoo");
						callResetScore(ScoreForGroupNewActivity.this);
					}
					if(myApp.getLoginInfo().E_ID == null ) {
						PublicPara.bflag = false;
						if(getGroupData(ScoreForGroupNewActivity.this).size() == 0) {
							Toast.makeText(myApp, "当前无匹配的考生", Toast.LENGTH_LONG).show();
							return;
						}
						// Local tally for logins without an E_ID. fullScore ends as the last
						// student's MS_Sum and appears in the one-sheet dialog title. unScoreCount
						// and typeSame count unscored and 请评分 items across all students, and
						// groupPosition and childPosition keep the first unscored child so the
						// list can scroll to it.
						String fullScore = null;
						String sc;
						List<String> userinfo = new ArrayList<>();
						int unScoreCount = 0;
						int isFinished = 0;
						int typeSame = 0;
						int groupPosition =-1;
						int childPosition =-1;
						for (int i = 0; i < studentList.size(); i++) {
							MarkData TotalScore = (MarkData) studentList.get(i).get("markSheet");
							fullScore = TotalScore.MS_Sum;
							// Mode "0": "-1" items take their full mark, 请评分 items are only
							// counted, then students whose total equals MS_Sum are listed. With
							// MS_Sum "10" and items "6" and "-1" under MSI 6 and 4, the second
							// becomes "4", the total is 10 and the student is listed.
							if (getScoreMode(ScoreForGroupNewActivity.this).equals("0")) {
								//正常登录模式
								for (int j = 0; j < TotalScore.item_list.size(); j++) {
									for (int k = 0; k < TotalScore.item_list.get(j).children_item_list.size(); k++) {
										children_item children_item = TotalScore.item_list.get(j).children_item_list.get(k);
										if(children_item.Item_Score.equals("-1") || children_item.Item_Score.equals("请评分")) {

											if(children_item.Item_Score.equals("请评分")) {
												typeSame++;

											} else {
												children_item.Item_Score = children_item.MSI_Score;
											}
										}
									}
								}
								if (Float.parseFloat(TotalScore.MS_Sum) == callComputeScore(ScoreForGroupNewActivity.this, 1, i).doubleValue()) {
									if (getAllowedFlag(ScoreForGroupNewActivity.this)) {
										userinfo.add(studentList.get(i).get("itemName").toString());
									} else if (getCompletedFlag(ScoreForGroupNewActivity.this)) {
										if (studentList.get(i).get("itemXuehao") != null) {
											userinfo.add(studentList.get(i).get("itemXuehao").toString());
										} else if (studentList.get(i).get("U_Name") != null) {
											userinfo.add(studentList.get(i).get("U_Name").toString());
										}
									} else {
										if (studentList.get(i).get("itemKaohao") != null) {
											userinfo.add(studentList.get(i).get("itemKaohao").toString() + "号");
										}
									}
								}
							} else {
								// Other modes list students whose total is exactly 0.0 and then
								// walk the items. isFinished freezes the first unscored position.
								// In mode "1" each "-1" item is counted whether or not
								// verification_score 0 has just set it to "0.00", except a
								// Score_Type "0" child worth "0.00".
								if (callComputeScore(ScoreForGroupNewActivity.this, 1, i).doubleValue() == 0.0) {
									if (getAllowedFlag(ScoreForGroupNewActivity.this)) {
										userinfo.add(studentList.get(i).get("itemName").toString());
									} else if (getCompletedFlag(ScoreForGroupNewActivity.this)) {
										if (studentList.get(i).get("itemXuehao") != null) {
											userinfo.add(studentList.get(i).get("itemXuehao").toString());
										} else if (studentList.get(i).get("U_Name") != null) {
											userinfo.add(studentList.get(i).get("U_Name").toString());
										}
									} else {
										if (studentList.get(i).get("itemKaohao") != null) {
											userinfo.add(studentList.get(i).get("itemKaohao").toString() + "号");
										}
									}
								}
								for (int j = 0; j < TotalScore.item_list.size(); j++) {
									if (isFinished == 0) {
										groupPosition++;
										childPosition = -1;
									}
									for (int k = 0; k < TotalScore.item_list.get(j).children_item_list.size(); k++) {
										children_item children_item = TotalScore.item_list.get(j).children_item_list.get(k);
										if (isFinished == 0) {
											childPosition++;
										}
										if (children_item.Item_Score.equals("-1") || children_item.Item_Score.equals("请评分")) {
											if (getScoreMode(ScoreForGroupNewActivity.this).equals("1")) {
												//验证强制打分，为“0”时未评的小题记为0.00
												int intscore = Integer.parseInt(preferences.getString("verification_score", "0"));
												if (intscore == 0 && !children_item.Item_Score.equals("请评分")) {
													children_item.Item_Score = "0.00";
												}
												if (children_item.Score_Type.equals("0")) {
													if (children_item.MSI_Score.equals("0.00")) {
														continue;
													}
													unScoreCount++;
													if (children_item.Item_Score.equals("请评分")) {
														typeSame++;
													}
												} else {
													unScoreCount++;
													if (children_item.Item_Score.equals("请评分")) {
														typeSame++;
													}
												}
												isFinished = 1;
											} else {
												if (children_item.Item_Score.equals("请评分")) {
													typeSame++;
												} else {
													children_item.Item_Score = children_item.MSI_Score;
												}

											}
										}
									}
								}

							}
						}
						// When isScoringStarted is false, submission is blocked only if isBusy is
						// also false and an unscored item was found. When isScoringStarted is true,
						// verification_score 1 blocks on any unScoreCount, and any "请评分" item
						// blocks regardless of that setting.
						if (!isScoringStarted(ScoreForGroupNewActivity.this)) {
							if (!isBusy(ScoreForGroupNewActivity.this) && isFinished != 0) {
								// setSelectedChild scrolls groupListView to the first unscored
								// child the walk above found.
								getGroupListView(ScoreForGroupNewActivity.this).setSelectedChild(groupPosition, childPosition, true);
								sc = String.format("还有%d项未打分，请完成打分再提交", unScoreCount);
								new AlertDialog.Builder(ScoreForGroupNewActivity.this, 3)
										.setTitle("提示")
										.setMessage(sc)
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										})
										.show();
								return;
							}
						} else {
							if (Integer.parseInt(preferences.getString("verification_score", "0")) == 1 && unScoreCount != 0) {
								sc = String.format("还有%d项未打分，请完成打分再提交", unScoreCount);
								new AlertDialog.Builder(ScoreForGroupNewActivity.this, 3)
										.setTitle("提示")
										.setMessage(sc)
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										})
										.show();
								return;
							}
							if (typeSame != 0) {
								sc = String.format("还有%d项未打分，请完成打分再提交", typeSame);
								new AlertDialog.Builder(ScoreForGroupNewActivity.this, 3)
										.setTitle("提示")
										.setMessage(sc)
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										})
										.show();
								return;
							}
						}

						// A non-empty userinfo means some students have full marks (mode "0") or
						// zero; the user confirms that list before signing. The names are joined
						// with commas and no spaces.
						if (userinfo.size() != 0){
							AlertDialog.Builder b = new AlertDialog.Builder(ScoreForGroupNewActivity.this, 3);
							int sheetCount = markSheet.mark_sheet_list.size();
							String setScoreText = "以下学生成绩为满分";
							// With several sheets the full-mark title carries no number; with one
							// sheet it adds fullScore, so MS_Sum "10" gives 以下学生成绩为满分10分.
							if(sheetCount > 1){ //试卷个数
								if(!getScoreMode(ScoreForGroupNewActivity.this).equals("0")) {
									setScoreText = "以下学生成绩为零分";
								}
							}else {
								if (getScoreMode(ScoreForGroupNewActivity.this).equals("0")) {
									setScoreText = "以下学生成绩为满分"+fullScore+"分";

								} else {
									setScoreText = "以下学生成绩为零分";
								}
							}
							b.setTitle(setScoreText);
							String list = joinWithComma(userinfo);
							b.setMessage(list);
							b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Signature rules: a login with an E_Type opens a blank pad
									// and caches nothing. Otherwise writeDialg "0" opens a blank
									// pad, and a stored "1,<path>" opens the pad preloaded with
									// that image. After signing, the image path is cached as
									// "1,<path>" while myApp.isEnabled() is true, and writeDialg
									// is reset to "0" otherwise.
									if( myApp.getLoginInfo() != null && myApp.getLoginInfo().E_Type != null ){
										PublicPara.bflag = false;
										new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
											@Override
											public void onSignature(Object signatureBitmap) {
												// The signature is scaled to 568x300, kept in
												// backgroundBitmap and written to a new PNG in the
												// files directory; imageString takes that path for
												// the saved rows.
												setBackgroundBitmap(ScoreForGroupNewActivity.this, callScaleBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap));
												setImageString(ScoreForGroupNewActivity.this, contentStringOf(ScoreForGroupNewActivity.this));
												BitmapFactory.Options opts = new BitmapFactory.Options();
												opts.inSampleSize = 15;
												opts.inTempStorage = new byte[5 * 1024];
												BitmapFactory.decodeFile(getImageString(ScoreForGroupNewActivity.this), opts);
											}
										}, getHandler(ScoreForGroupNewActivity.this)).show();
									}else if( (preferences.getString("writeDialg", "0").equals("0")) ){
										PublicPara.bflag = false;
										new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
											@Override
											public void onSignature(Object signatureBitmap) {
												setBackgroundBitmap(ScoreForGroupNewActivity.this, callScaleBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap));
												setImageString(ScoreForGroupNewActivity.this, contentStringOf(ScoreForGroupNewActivity.this));
												// convertBitmap writes the unscaled signature to the
												// fixed file osceNowSign.png and returns its path,
												// so the cache always points at the newest
												// signature.
												if (myApp.isEnabled()) {
													//包分根据开关状态，缓存对应的签名
													preferences.edit().putString("writeDialg", "1," + convertBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap)).commit();
												} else {
													preferences.edit().putString("writeDialg", "0").commit();
												}
												BitmapFactory.Options opts = new BitmapFactory.Options();
												opts.inSampleSize = 15;
												opts.inTempStorage = new byte[5 * 1024];
												BitmapFactory.decodeFile(getImageString(ScoreForGroupNewActivity.this), opts);
											}
										}, getHandler(ScoreForGroupNewActivity.this)).show();
									}else{
										String write = preferences.getString("writeDialg", "0");
										//=0时弹出签名框
										if(write.equals("0")) {
											PublicPara.bflag = false;
											new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
												@Override
												public void onSignature(Object signatureBitmap) {
													setBackgroundBitmap(ScoreForGroupNewActivity.this, callScaleBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap));
													setImageString(ScoreForGroupNewActivity.this, contentStringOf(ScoreForGroupNewActivity.this));
													if (myApp.isEnabled()) {
														//包分根据开关状态，缓存对应的签名
														preferences.edit().putString("writeDialg", "1," + convertBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap)).commit();
													} else {
														preferences.edit().putString("writeDialg", "0").commit();
													}
													BitmapFactory.Options opts = new BitmapFactory.Options();
													opts.inSampleSize = 15;
													opts.inTempStorage = new byte[5 * 1024];
													BitmapFactory.decodeFile(getImageString(ScoreForGroupNewActivity.this), opts);
												}
											}, getHandler(ScoreForGroupNewActivity.this)).show();
										} else{
											// The cached value is split on commas after every
											// space is removed; field 1 is the image path, so a
											// path holding a comma or a space does not survive
											// this step.
											List<String> fields = Arrays.asList(write.replace(" ", "").split(","));
											setImageString(ScoreForGroupNewActivity.this, fields.get(1));
											PublicPara.bflag = false;
											new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
												@Override
												public void onSignature(Object signatureBitmap) {
													setBackgroundBitmap(ScoreForGroupNewActivity.this, callScaleBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap));
													setImageString(ScoreForGroupNewActivity.this, contentStringOf(ScoreForGroupNewActivity.this));
													if (myApp.isEnabled()) {
														preferences.edit().putString("writeDialg", "1," + convertBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap)).commit();
													} else {
														preferences.edit().putString("writeDialg", "0").commit();
													}
													BitmapFactory.Options opts = new BitmapFactory.Options();
													opts.inSampleSize = 15;
													opts.inTempStorage = new byte[5 * 1024];
													BitmapFactory.decodeFile(getImageString(ScoreForGroupNewActivity.this), opts);
												}
											}, getHandler(ScoreForGroupNewActivity.this), AppUtils.loadBitmapAsPng(getImageString(ScoreForGroupNewActivity.this))).show();
										}
									}
								}
							});
							b.setNegativeButton("不确定，我要调整", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							b.create().show();
						} else {
							// Nothing to confirm, so the pad opens straight away under the same
							// rules as above.
							if(myApp.getLoginInfo()!= null && myApp.getLoginInfo().E_Type != null ){
								PublicPara.bflag = false;
								new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
									@Override
									public void onSignature(Object signatureBitmap) {
										setBackgroundBitmap(ScoreForGroupNewActivity.this, callScaleBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap));
										setImageString(ScoreForGroupNewActivity.this, contentStringOf(ScoreForGroupNewActivity.this));
										BitmapFactory.Options opts = new BitmapFactory.Options();
										opts.inSampleSize = 15;
										opts.inTempStorage = new byte[5 * 1024];
										BitmapFactory.decodeFile(getImageString(ScoreForGroupNewActivity.this), opts);
									}
								}, getHandler(ScoreForGroupNewActivity.this)).show();
							}else if(preferences.getString("writeDialg", "0").equals("0")){
								PublicPara.bflag = false;
								new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
									@Override
									public void onSignature(Object signatureBitmap) {
										setBackgroundBitmap(ScoreForGroupNewActivity.this, callScaleBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap));
										setImageString(ScoreForGroupNewActivity.this, contentStringOf(ScoreForGroupNewActivity.this));
										if (myApp.isEnabled()) {
											//包分根据开关状态，缓存对应的签名
											preferences.edit().putString("writeDialg", "1," + convertBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap)).commit();
										} else {
											preferences.edit().putString("writeDialg", "0").commit();
										}
										BitmapFactory.Options opts = new BitmapFactory.Options();
										opts.inSampleSize = 15;
										opts.inTempStorage = new byte[5 * 1024];
										BitmapFactory.decodeFile(getImageString(ScoreForGroupNewActivity.this), opts);
									}
								}, getHandler(ScoreForGroupNewActivity.this)).show();
							} else{
								String write = preferences.getString("writeDialg", "0");
								//=0时弹出签名框
								if(write.equals("0")) {
									PublicPara.bflag = false;
									new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
										@Override
										public void onSignature(Object signatureBitmap) {
											setBackgroundBitmap(ScoreForGroupNewActivity.this, callScaleBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap));
											setImageString(ScoreForGroupNewActivity.this, contentStringOf(ScoreForGroupNewActivity.this));
											if (myApp.isEnabled()) {
												//包分根据开关状态，缓存对应的签名
												preferences.edit().putString("writeDialg", "1," + convertBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap)).commit();
											} else {
												preferences.edit().putString("writeDialg", "0").commit();
											}
											BitmapFactory.Options opts = new BitmapFactory.Options();
											opts.inSampleSize = 15;
											opts.inTempStorage = new byte[5 * 1024];
											BitmapFactory.decodeFile(getImageString(ScoreForGroupNewActivity.this), opts);
										}
									}, getHandler(ScoreForGroupNewActivity.this)).show();
								} else{
									List<String> fields = Arrays.asList(write.replace(" ", "").split(","));
									setImageString(ScoreForGroupNewActivity.this, fields.get(1));
									PublicPara.bflag = false;
									new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
										@Override
										public void onSignature(Object signatureBitmap) {
											setBackgroundBitmap(ScoreForGroupNewActivity.this, callScaleBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap));
											setImageString(ScoreForGroupNewActivity.this, contentStringOf(ScoreForGroupNewActivity.this));
											if (myApp.isEnabled()) {
												//包分根据开关状态，缓存对应的签名
												preferences.edit().putString("writeDialg", "1," + convertBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap)).commit();
											} else {
												preferences.edit().putString("writeDialg", "0").commit();
											}
											BitmapFactory.Options opts = new BitmapFactory.Options();
											opts.inSampleSize = 15;
											opts.inTempStorage = new byte[5 * 1024];
											BitmapFactory.decodeFile(getImageString(ScoreForGroupNewActivity.this), opts);
										}
									}, getHandler(ScoreForGroupNewActivity.this), AppUtils.loadBitmapAsPng(getImageString(ScoreForGroupNewActivity.this))).show();
								}
							}
						}
					} else {
						callLoadData(ScoreForGroupNewActivity.this);
					}
				}
			});
			//考试时间
			this.examTimeView = (TextView) this.findViewById(R.id.ExamTimeTextView);
			// alertView carries the running time text and examTimeView the label above it; E_Type
			// "1" forces the label visible.
			this.alertView = (TextView) this.findViewById(R.id.TimeTextView);
			if(myApp.getLoginInfo().E_Type != null &&myApp.getLoginInfo().E_Type.equals("1")){
				this.examTimeView.setVisibility(View.VISIBLE);
			}
				// For E_ID logins the plan comes from timePlan, "1" when absent. Plan "2" reads a
				// setting keyed by the E_ID whose value also contains that id, split on commas:
				// field 1 "1" starts a countdown of field 2 minutes, field 1 "0" does so only for
				// a main rater with E_Type other than "1", and everyone else restores the saved
				// state. "E9,1,15" starts a 15-minute countdown.
				if(myApp.getLoginInfo() != null &&myApp.getLoginInfo().E_ID != null){

					this.currentId = preferences.getString("timePlan","1");
					if( currentId != null && currentId.equals("2")) {
							String Exam_Time_Num = preferences.getString(myApp.getLoginInfo().E_ID, "0");//获取时间
							if(preferences.contains(myApp.getLoginInfo().E_ID) && Exam_Time_Num.contains(myApp.getLoginInfo().E_ID)){
									List<String> strlist=Arrays.asList(Exam_Time_Num.replace(" ", "").split(","));
									if(strlist.get(1).equals("1")){
										this.examTitleView.setText(strlist.get(2) + "分钟");
										setTime(strlist.get(2));
									}else if(strlist.get(1).equals("0")) {
										if(myApp.getLoginInfo().E_Type!= null&&!myApp.getLoginInfo().E_Type.equals("1")  && myApp.getLoginInfo().IsMain!= null
												&& myApp.getLoginInfo().IsMain.equals("1")) {
											this.examTitleView.setText(strlist.get(2) + "分钟");
											setTime(strlist.get(2));
										}else{
											setDownTime();
											this.examTitleView.setText(strlist.get(2) + "分钟");
											this.examTimeView.setText("考试进行中");
											this.alertView.setVisibility(View.GONE);
										}

									}
							}else{
								setDownTime();
								this.examTimeView.setText("考试进行中");
								this.alertView.setVisibility(View.GONE);
							}
					} else if (!currentId.equals("2")) {
						if(myApp.getLoginInfo().Exam_Time_Num!= null)
							this.examTitleView.setText(myApp.getLoginInfo().Exam_Time_Num + "分钟");
						setDownTime();

					}
				}else{
					// Without an E_ID, SegmentSetTime holds "status,minutes": status "2" hides the
					// header, any other status runs setTime with the minutes. "1,15" gives 900000
					// ms, while status "0" makes setTime start from 0 and count upward.
					List<String> strlist=Arrays.asList(preferences.getString("SegmentSetTime", "0,10").replace(" ", "").split(","));
					String segmentstatus=strlist.get(0).toString();
					String SegmentSetTime=strlist.get(1).toString();
					if(!segmentstatus.equals("2")){
						setTime(SegmentSetTime);
						examHeaderLayout.setVisibility(View.VISIBLE);
					}else{
						examHeaderLayout.setVisibility(View.INVISIBLE);
					}
				}
			//提交
			this.scoreTextView = (TextView) findViewById(R.id.ScoreLayout);
			// Second submit path with no blocking checks. Students marked 缺考 are left out of the
			// list, a missing itemZhuangtai counts as present, and the pad always opens blank
			// without reading or updating writeDialg.
			this.scoreTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if(getGroupData(ScoreForGroupNewActivity.this).size() == 0) {
								Toast.makeText(myApp, "当前无匹配的考生", Toast.LENGTH_LONG).show();
								return;
							}
							String fullScore = null;
							List<String> userinfo = new ArrayList<>();
							for (int i = 0; i < studentList.size(); i++) {
								MarkData TotalScore = (MarkData) studentList.get(i).get("markSheet");
								fullScore = TotalScore.MS_Sum;

								if (getScoreMode(ScoreForGroupNewActivity.this).equals("0")) {
									if( Float.parseFloat(TotalScore.MS_Sum) == callComputeScore(ScoreForGroupNewActivity.this, 1, i).doubleValue() && !"缺考".equals(studentList.get(i).get("itemZhuangtai")) ){

										if (getAllowedFlag(ScoreForGroupNewActivity.this)) {

											userinfo.add(studentList.get(i).get("itemName").toString());
										} else if (getCompletedFlag(ScoreForGroupNewActivity.this)) {
											if (studentList.get(i).get("itemXuehao") != null) {
												userinfo.add(studentList.get(i).get("itemXuehao").toString());
											} else if (studentList.get(i).get("U_Name") != null) {
												userinfo.add(studentList.get(i).get("U_Name").toString());
											}
										} else {
											if (studentList.get(i).get("itemKaohao") != null) {
												userinfo.add(studentList.get(i).get("itemKaohao").toString() + "号");
											}
										}
									}
								}else {
									if (callComputeScore(ScoreForGroupNewActivity.this, 1, i).doubleValue() == 0.0 && !"缺考".equals(studentList.get(i).get("itemZhuangtai"))) {
										if (getAllowedFlag(ScoreForGroupNewActivity.this)) {
											userinfo.add(studentList.get(i).get("itemName").toString());
										} else if (getCompletedFlag(ScoreForGroupNewActivity.this)) {
											if (studentList.get(i).get("itemXuehao") != null) {
												userinfo.add(studentList.get(i).get("itemXuehao").toString());
											} else if (studentList.get(i).get("U_Name") != null) {
												userinfo.add(studentList.get(i).get("U_Name").toString());
											}
										} else {
											if (studentList.get(i).get("itemKaohao") != null) {
												userinfo.add(studentList.get(i).get("itemKaohao").toString() + "号");
											}
										}
									}

									for (int j = 0; j < TotalScore.item_list.size(); j++) {
										for (int k = 0; k < TotalScore.item_list.get(j).children_item_list.size(); k++) {
											children_item children_item = TotalScore.item_list.get(j).children_item_list.get(k);
											// In mode "1" unscored items become "0.00" here, after
											// the zero check above, which already treated them as
											// nothing.
											if(children_item.Item_Score.equals("-1") && getScoreMode(ScoreForGroupNewActivity.this).equals("1")) {
												children_item.Item_Score = "0.00";
											}
										}
									}
								}
							}
							if(userinfo.size() != 0){
								AlertDialog.Builder b = new AlertDialog.Builder(ScoreForGroupNewActivity.this, 3);

								int sheetCount = markSheet.mark_sheet_list.size();
								String setScoreText = "以下学生成绩为满分";
								if(sheetCount > 1){ //试卷个数
									if(!getScoreMode(ScoreForGroupNewActivity.this).equals("0")) {
										setScoreText = "以下学生成绩为零分";
									}
								}else {
									if (getScoreMode(ScoreForGroupNewActivity.this).equals("0")) {
										setScoreText = "以下学生成绩为满分"+fullScore+"分";

									} else {
										setScoreText = "以下学生成绩为零分";
									}

								}

								b.setTitle(setScoreText);
								String list = joinWithComma(userinfo);
								b.setMessage(list);
								b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										PublicPara.bflag = false;
											new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
												@Override
												public void onSignature(Object signatureBitmap) {
													setBackgroundBitmap(ScoreForGroupNewActivity.this, callScaleBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap));
													setImageString(ScoreForGroupNewActivity.this, contentStringOf(ScoreForGroupNewActivity.this));
													BitmapFactory.Options opts = new BitmapFactory.Options();
													opts.inSampleSize = 15;
													opts.inTempStorage = new byte[5 * 1024];
													BitmapFactory.decodeFile(getImageString(ScoreForGroupNewActivity.this), opts);
												}
											}, getHandler(ScoreForGroupNewActivity.this) ).show();
									}
								});
								b.setNegativeButton("不确定，我要调整", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								b.create().show();
							} else {
									PublicPara.bflag = false;
										new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
											@Override
											public void onSignature(Object signatureBitmap) {
												setBackgroundBitmap(ScoreForGroupNewActivity.this, callScaleBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap));
												setImageString(ScoreForGroupNewActivity.this, contentStringOf(ScoreForGroupNewActivity.this));
												BitmapFactory.Options opts = new BitmapFactory.Options();
												opts.inSampleSize = 15;
												opts.inTempStorage = new byte[5 * 1024];
												BitmapFactory.decodeFile(getImageString(ScoreForGroupNewActivity.this), opts);
											}
										}, getHandler(ScoreForGroupNewActivity.this)).show();
							}
						}
					});
			this.gradeView = (TextView) findViewById(R.id.ClassLayout);
			LoginInfoType currentLoginInfo = myApp.loginInfo;
			this.groupListView = (MListView) findViewById(R.id.GroupListView);
			// Group clicks return true, so groups never collapse; selectUser expands them.
			this.groupListView.setGroupIndicator(null);
			this.groupListView
					.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						@Override
						public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
							return true;
						}
					});
			// 显示包分界面或者经典界面
			if (myApp.getLoginInfo().IsGroup != null && myApp.getLoginInfo().IsGroup.equals("1") || (myApp.getLoginInfo().AllocateCount != null && !myApp.getLoginInfo().AllocateCount.equals(""))
					&& Integer.valueOf(myApp.getLoginInfo().AllocateCount) > 1) {
				// Both branches build the same adapter for the first student; selectUser then
				// shows the sheet name, sets hideZeroScore and expands every group.
				ScoreExpandableAdapter groupAdapter = this.groupAdapter = new ScoreExpandableAdapter(this, groupData.get(0).get("U_ID").toString());
				this.groupListView.setAdapter(groupAdapter);

			} else {
				ScoreExpandableAdapter groupAdapter = this.groupAdapter = new ScoreExpandableAdapter(this, groupData.get(0).get("U_ID").toString());
				this.groupListView.setAdapter(groupAdapter);
			}
			selectUser(groupData.get(0).get("U_ID").toString());
			totalView = (TextView) findViewById(R.id.TotalScoreTextView);
			// Second way out: confirm, then finish without saving.
			totalView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ScoreForGroupNewActivity.this);
					builder.setMessage("请确认是否返回主界面，如果确定则当前评分记录会丢失。");
					builder.setTitle("确认返回主界面");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ScoreForGroupNewActivity.this.finish();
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
			// 将时间转换为毫秒
			SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");//设置日期格式
			// Parsing uses MM-dd HH:mm:ss; an end of 10:30:00 and a start of 09:00:00 on the same
			// day differ by 5400000 ms and print 0天1小时30分. A missing key or a bad time is only
			// logged.
			try {
				Date d1 = df.parse(studentList.get(0).get("itemEndTime").toString());
				Date d2 = df.parse(studentList.get(0).get("itemTime").toString());
				// 毫秒ms
				long diff = d1.getTime() - d2.getTime();
				long days = diff / (1000 * 60 * 60 * 24);
				long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
				long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))
						/ (1000 * 60);
				System.out.println("" + days + "天" + hours + "小时" + minutes + "分");
			} catch (Exception e) {
				Log.i(LogTags.TAG, ""+e);
			}

			hourView = (TextView) findViewById(R.id.time);
			// The R.id.time view opens SettingActivity; it is not the view that getHourView
			// returns.
			hourView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ScoreForGroupNewActivity.this, SettingActivity.class);
					startActivity(intent);
				}
			});
			subjectView = (TextView) findViewById(R.id.classNum);
			subjectView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("OK ", String.valueOf(currentLoginInfo));
					// Preview check on the activity's sheet at currentSheetIndex, not on the
					// students' copies. In mode "1" a "-1" child counts as ungraded unless it is
					// Score_Type "0" worth "0.00" or carries a negative mark; in other modes it
					// takes its full mark. The first ungraded child's position is kept for
					// scrolling.
					int groupPosition = -1;
					int childPosition = -1;
					int unGradeCount = 0;
					boolean unGradedFlag = false;
					if(markSheet!=null && ((GlobalSetting)getApplication()).getMarkSheet().mark_sheet_list.size() > 0){
						for (int j = 0; j < markSheet.mark_sheet_list.get(currentSheetIndex).item_list.size(); j++) {
							// 记录第一个未打分小题的位置
							if (!unGradedFlag) {
								groupPosition++;
								childPosition = -1;
							}
							for (int k = 0; k < markSheet.mark_sheet_list.get(currentSheetIndex).item_list.get(j).children_item_list.size(); k++) {
								children_item children_item = markSheet.mark_sheet_list.get(currentSheetIndex).item_list.get(j).children_item_list.get(k);
								if (!unGradedFlag) {
									childPosition++;
								}
								if("-1".equals(children_item.Item_Score)) {
									if(getScoreMode(ScoreForGroupNewActivity.this).equals("1")) {
										if(children_item.Score_Type.equals("0") ) {
											if(children_item.MSI_Score.equals("0.00") || children_item.MSI_Score.contains("-")) {}
											else {
												unGradeCount++;
												unGradedFlag = true;
											}
										} else{
											unGradeCount++;
											unGradedFlag = true;
										}
									} else {
										children_item.Item_Score = children_item.MSI_Score;
									}
								}
							}
						}
					}
					// With scoringStarted set, any ungraded child blocks the preview; otherwise it
					// blocks only while busyFlag is false.
					if (isScoringStarted(ScoreForGroupNewActivity.this)) {
						if (unGradedFlag) {
							getGroupListView(ScoreForGroupNewActivity.this).setSelectedChild(groupPosition, childPosition, true);
							String msg = String.format("还有%d项未打分，请完成打分再预览", unGradeCount);
							new AlertDialog.Builder(ScoreForGroupNewActivity.this)
									.setTitle("提示")
									.setMessage(msg)
									.setPositiveButton("确定",new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) { }
											}).show();
							return;
						}
					} else {
						if (!isBusy(ScoreForGroupNewActivity.this) && unGradedFlag) {
							getGroupListView(ScoreForGroupNewActivity.this).setSelectedChild(groupPosition, childPosition, true);
							String msg = String.format("还有%d项未打分，请完成打分再预览", unGradeCount);
							new AlertDialog.Builder(ScoreForGroupNewActivity.this)
									.setTitle("提示")
									.setMessage(msg)
									.setPositiveButton("确定",new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) { }
											}).show();
							return;
						}
					}
					((GlobalSetting)getApplication()).setMarkSheet(markSheet);
					Intent intent = new Intent(ScoreForGroupNewActivity.this, ScoreViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putFloat("ActualScore", getScoreWeight(ScoreForGroupNewActivity.this, 1));
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		// Runs after the try block whatever happened inside it.
		this.initViews();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The speech engine is shut down and all timers are cancelled here. The timers are nulled
        // so any later null check treats them as stopped.
        if(textToSpeech != null){
            textToSpeech.shutdown();
        }
        if (refreshTimer != null){
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (beforeExamTimer != null){
            beforeExamTimer.cancel();
            beforeExamTimer = null;
        }
        if (warningTimer != null){
            warningTimer.cancel();
            warningTimer = null;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed, so the screen can only be left through its own buttons, which confirm
        // or save first.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items leaves the options menu empty.
        return true;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CommentActivity answers request 1 with result 1, the student position and the comment.
		// An empty comment brings back the add prompt; otherwise the text gets an icon span over
		// the word icon, so "ok" becomes "ok  icon" with the span from 4 to 8. setEllipsizedText
		// then replaces that text once the view is laid out.
		if (requestCode == 1 && resultCode == 1) {
			remarks.set(data.getIntExtra("position",0),data.getStringExtra("comment"));
			if (remarks.get(data.getIntExtra("position",0)).equals("")) {
				emptyIcons.get(data.getIntExtra("position",0)).setVisibility(View.VISIBLE);
				addCommentViews.get(data.getIntExtra("position",0)).setVisibility(View.VISIBLE);
				commentViews.get(data.getIntExtra("position",0)).setVisibility(View.GONE);
			} else {
				SpannableStringBuilder sb = new SpannableStringBuilder(remarks.get(data.getIntExtra("position",0)) + "  icon");
				WeakImageSpan imageSpan = new WeakImageSpan(ScoreForGroupNewActivity.this,R.drawable.write, 1);
				sb.setSpan(imageSpan, data.getStringExtra("comment").length() + 2, data.getStringExtra("comment").length() + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				commentViews.get(data.getIntExtra("position",0)).setText(sb);
				commentViews.get(data.getIntExtra("position",0)).setTextColor(getResources().getColor(R.color.text));
				setEllipsizedText(commentViews.get(data.getIntExtra("position",0)),remarks.get(data.getIntExtra("position",0)));

				emptyIcons.get(data.getIntExtra("position",0)).setVisibility(View.GONE);
				addCommentViews.get(data.getIntExtra("position",0)).setVisibility(View.GONE);
				commentViews.get(data.getIntExtra("position",0)).setVisibility(View.VISIBLE);
			}
			// Only logins without an E_ID store the remark now; others keep it in remarks until
			// saveAndNavigate writes the row.
			if(globalSetting.getLoginInfo()!=null&&globalSetting.getLoginInfo().E_ID == null)saveRemark(data.getIntExtra("position",0));
		}
	}

	/**
	 * Restores the countdown from savedState and does nothing when savedState is null. With
	 * currentId "2", every state shows 考试进行中 with no countdown.
	 */
	public final void setDownTime() {
		if (savedState != null) {
			// The bundle holds examElapseTime, scoreElapseTime and beforeStartTime in ms, and
			// studentTimeState as an ordinal of RangePosition; a missing key reads as 0.
			countdownMillis = savedState.getLong("examElapseTime");
			elapsedMillis = savedState.getLong("scoreElapseTime");
			beforeStartMs = savedState.getLong("beforeStartTime");
			ScoreState = RangePosition.values()[savedState.getInt("studentTimeState")];

			switch (ScoreState) {
			case Out:// 考试后评分
				if (currentId != null && currentId.equals("2")) {
					examTimeView.setText("考试进行中");
					alertView.setVisibility(View.GONE);
				} else {
					examTimeView.setText("考试时间已过");// 设置上文字
					alertView.setVisibility(View.GONE);// 隐藏底部时间
				}
				break;
			case In:// 考试中
				if (currentId != null && currentId.equals("2")) {
					examTimeView.setText("考试进行中");
					alertView.setVisibility(View.GONE);
				} else {
					// Remaining exam time takes precedence; once it is 0 the label and value
					// switch to scoring time.
					if (countdownMillis > 0) {
						examTimeView.setText("考试剩余时间：");
						alertView.setText(formatTime(countdownMillis));
					} else {
						examTimeView.setText("评分剩余时间：");
						alertView.setText(formatTime(elapsedMillis));
					}
					// && binds tighter than ||. The text turns red when the exam is in its last
					// minute, or whenever elapsedMillis is under 60000, whatever the exam time.
					if (countdownMillis > 0 && countdownMillis < 60000 || elapsedMillis < 60000) {
						alertView.setTextColor(Color.RED);
					}

					// tickExamTimer then runs every second, starting at once, on the timer's own
					// thread.
					refreshTimer = new Timer();
					refreshTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							callStartTimer(ScoreForGroupNewActivity.this);

						}
					}, 0, 1000);
				}
				break;
			// 考试前评分
			case Before:
				if (currentId != null && currentId.equals("2")) {
					examTimeView.setText("考试进行中");
					alertView.setVisibility(View.GONE);
				} else {
					examTimeView.setText("距考试开始：");// 设置上文字
					alertView.setVisibility(View.VISIBLE);// 显示
					beforeExamTimer = new Timer();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());
					try {
						// The exam clock comes from getLatestTime() in yyyy-MM-dd HH:mm:ss; only a
						// ParseException falls back to the device time.
						curDate = formatter.parse(globalSetting.getLatestTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// 减去当前时间，得到距考试开始的剩余时间
					long curInvilTime = curDate.getTime();
					// beforeStartMs is treated as an absolute start time in epoch milliseconds
					// and becomes the remaining wait here. A start of 10:00:00 against a latest
					// time of 09:58:30 leaves 90000. Running this branch twice subtracts twice.
					beforeStartMs -= curInvilTime;
					// tickCountdown runs every second and hands over to updateTimers when the wait
					// is over.
					beforeExamTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							tickCountdown();
						}
					}, 0, 1000);
				}
				break;
			default:
				break;
			}

		}
	}
	
	/**
	 * Starts a one-second updateTimers loop for mins_need minutes, which may be fractional: "0.5"
	 * gives 30000 ms and turns alertView red at once. With savedState the label is 倒计时：, otherwise
	 * 考试剩余时间：.
	 */
	public final void setTime(String mins_need) {
		if (savedState != null) {
			// A non-numeric mins_need throws here; the call from onCreate sits inside its try
			// block.
			countdownMillis = (long) (Double.parseDouble(mins_need) * 60 * 1000);
			if (countdownMillis > 0) {
				examTimeView.setText("倒计时：");
				alertView.setText(formatTime(countdownMillis));
			}
			if (countdownMillis > 0 && countdownMillis < 60000) {
				alertView.setTextColor(Color.RED);
			}

			refreshTimer = new Timer();
			refreshTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					updateTimers();
				}
			}, 0, 1000);
		} else {
			// 获取保存的考试时间等信息
			SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
			if (globalSetting.getLoginInfo().E_ID == null) {
				// SegmentSetTime defaults to "0,10", and a first field of 0 turns off the exam
				// countdown. When E_ID is set, countdownMillis keeps its current value.
				List<String> listTest = Arrays.asList(sp.getString("SegmentSetTime", "0,10").replace(" ", "").split(","));
				if (listTest.get(0).toString().equals("0")) {
					countdownMillis = 0;
				} else {
					countdownMillis = (long) (Double.parseDouble(mins_need) * 60 * 1000);
				}
			}
			if (countdownMillis > 0) {
				examTimeView.setText("考试剩余时间：");
				alertView.setText(formatTime(countdownMillis));
			}
			if (countdownMillis > 0 && countdownMillis < 60000) {
				alertView.setTextColor(Color.RED);
			}
			refreshTimer = new Timer();
			refreshTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					updateTimers();
				}
			}, 0, 1000);

		}
	}

	// 考试开始、分数进行计时方法
	public final void tickExamTimer() {
		// Runs once a second on refreshTimer's thread, started by setDownTime. It counts
		// countdownMillis down through the exam phase, then elapsedMillis through the scoring
		// phase, posting messages instead of touching views. From 61000 the first tick leaves
		// 60000 and sends message 1; the next leaves 59000, starts warningTimer and turns
		// alertView red.
		if (countdownMillis > 0) {
			if (countdownMillis == examEndTime) {
				// A stored speakSting3 replaces the default hint only when it is non-empty.
				SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
				String beforeExamhint;
				if (sp.contains("speakSting3")) {
					beforeExamhint = sp.getString("speakSting3", null);
					if (TextUtils.isEmpty(beforeExamhint)) {
						beforeExamhint = getResources().getString(R.string.beforeExamhint);
					}
				} else {
					beforeExamhint = getResources().getString(R.string.beforeExamhint);
				}

				// firstWarningEnabled and the other hint flags are Boolean and must be set before
				// a matching tick, since unboxing null throws.
				if (firstWarningEnabled) {
					Message msg = handler.obtainMessage();
					Log.i(LogTags.TAG, "timedown: 1");
					msg.what = 6;
					msg.obj = beforeExamhint;
					msg.sendToTarget();
				}
			}

			// Hints fire only on exact equality, and countdownMillis drops by exactly 1000 per
			// tick. So examEndTime and endTime must fall on the same one-second grid as the
			// starting value; from 300000, a mark of 120000 fires but 119500 never does.
			if ((countdownMillis == endTime)) {
				SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
				String endExamhint;
				if (sp.contains("speakSting4")) {
					endExamhint = sp.getString("speakSting4", null);
					if (TextUtils.isEmpty(endExamhint)) {
						endExamhint = getResources().getString(R.string.endExamhint);
					}
				} else {
					endExamhint = getResources().getString(R.string.endExamhint);
				}

				if (endWarningEnabled) {
					Message msg = handler.obtainMessage();
					Log.i(LogTags.TAG, "timedown: 1");
					msg.what = 6;
					msg.obj = endExamhint;
					msg.sendToTarget();

				}
			}
			countdownMillis -= DateUtils.SECOND_IN_MILLIS;
			if (countdownMillis > 0) {
				if (countdownMillis < 60000) {
					// Inside the last minute this path sends no message 1; the time views then
					// change only when warningTimer's toggle sends one.
					if (!isExamActive) {
						isExamActive = true;
						warningTimer = new Timer();
						warningTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								callUpdateStatus(ScoreForGroupNewActivity.this);
							}
						}, 0, 200);
						Message msg = handler.obtainMessage();
						msg.what = 4;
						msg.obj = Color.RED;
						msg.sendToTarget();
					}
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.sendToTarget();
				}
			} else {
				// The exam phase ends on the tick that reaches zero or below: isExamActive is
				// reset so the scoring phase can start its own warning timer, the label switches
				// to scoring time and the colour follows elapsedMillis.
				isExamActive = false;
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = "评分剩余时间：";
				msg.sendToTarget();
				if (elapsedMillis < 60000) {
					Message msgs = handler.obtainMessage();
					msgs.what = 4;
					msgs.obj = Color.RED;
					msgs.sendToTarget();
				} else {
					Message msgs = handler.obtainMessage();
					msgs.what = 4;
					msgs.obj = getResources().getColor(R.color.jason_blue_bg3);
					msgs.sendToTarget();
				}
				if (warningTimer != null) {
					warningTimer.cancel();
					warningTimer = null;
				}
				SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
				String ExamStartSpeakText;
				if (sp.contains("studentHint")) {
					ExamStartSpeakText = sp.getString("studentHint", null);
					if (TextUtils.isEmpty(ExamStartSpeakText)) {
						ExamStartSpeakText = getResources().getString(R.string.examHint);
					}
				} else {
					ExamStartSpeakText = getResources().getString(R.string.examHint);
				}
				if (countdownHintEnabled) {
					Message msgs = handler.obtainMessage();
					msgs.what = 6;
					msgs.obj = ExamStartSpeakText;
					msgs.sendToTarget();
				}

			}
		} else {
			// Scoring phase: elapsedMillis falls by 1000 per tick, and under a minute warningTimer
			// drives toggleStateTwo.
			elapsedMillis -= DateUtils.SECOND_IN_MILLIS;
			if (elapsedMillis > 0) {
				Log.i("scoreElapseTime", elapsedMillis + "-----------");
				if (elapsedMillis < 60000) {
					if (!isExamActive) {
						isExamActive = true;
						warningTimer = new Timer();
						warningTimer.schedule(new TimerTask() {

							@Override
							public void run() {
								callRefreshList(ScoreForGroupNewActivity.this);
							}
						}, 0, 200);
						Message msg = handler.obtainMessage();
						// 改变文字颜色
						msg.what = 4;
						msg.obj = Color.RED;
						msg.sendToTarget();
					}
				} else {
					// 改变文字值
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}
			} else {
				Log.i("scoreElapseTime", elapsedMillis + "++++++++++");
				// When scoring time runs out both timers stop, ScoreState becomes Out, message 5
				// shows the end label and teacherHint is spoken if isReady.
				if (refreshTimer != null) {
					refreshTimer.cancel();
					refreshTimer = null;
				}
				ScoreState = RangePosition.Out;
				Message msg = handler.obtainMessage();
				msg.what = 5;
				msg.sendToTarget();
				// 停止定时器
				if (warningTimer != null) {
					warningTimer.cancel();
					warningTimer = null;
				}
				SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
				String ScoreStartSpeakText;
				if (sp.contains("teacherHint")) {
					ScoreStartSpeakText = sp.getString("teacherHint", null);
					if (TextUtils.isEmpty(ScoreStartSpeakText)) {
						ScoreStartSpeakText = getResources().getString(R.string.teachHint);
					}
				} else {
					ScoreStartSpeakText = getResources().getString(R.string.teachHint);
				}

				if (isReady) {
					Message msgs = handler.obtainMessage();
					msgs.what = 6;
					msgs.obj = ScoreStartSpeakText;
					msgs.sendToTarget();
				}
			}

		}
	}

    /**
     * Runs every second on beforeExamTimer's thread while the exam has not started. From 2500 ms
     * it sends message 7 three times, leaving 1500, 500 and -500, and on the fourth tick cancels
     * its own timer, sends message 8 and starts the updateTimers loop.
     */
    public final void tickCountdown() {
        if (beforeStartMs > 0L) {
            beforeStartMs -= 1000L;
            Message msg = handler.obtainMessage();
            msg.what = 7;
            msg.sendToTarget();
        } else {
            // A java.util.Timer may be cancelled from one of its own tasks; the current run still
            // finishes.
            if (beforeExamTimer != null) {
                beforeExamTimer.cancel();
                beforeExamTimer = null;
            }
            Message msg = handler.obtainMessage();
            msg.what = 8;
            msg.sendToTarget();
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask() {
                public void run() {
                    updateTimers();
                }
            },0, 1000L);
        }
    }

    /**
     * Per-second tick for setTime, tickCountdown and the resume click. Logins without an E_ID
     * follow SegmentSetTime: status "0" counts countdownMillis upward as a stopwatch, any other
     * status counts down. E_ID logins count down with a last-minute warning timer and end with
     * message 9.
     */
    public final void updateTimers() {
        SharedPreferences pref = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID == null) {
            String setTime = pref.getString("SegmentSetTime", "0,10");
            List<String> timeSegments = Arrays.asList(setTime.replace(" ", "").split(","));
            if (globalSetting.getLoginInfo() == null || !timeSegments.get(0).toString().equals("0")) {
                if (countdownMillis > 0L) {
                    if (countdownMillis == examEndTime) {
                        String text = "";
                        if (pref.contains("speakSting3")) {
                            text = pref.getString("speakSting3", null);
                            if (TextUtils.isEmpty(text))
                                text = getResources().getString(R.string.examEndRemind);
                        } else {
                            text = getResources().getString(R.string.examEndRemind);
                        }
                        if (firstWarningEnabled.booleanValue()) {
                            Message message = handler.obtainMessage();
                            Log.i(LogTags.TAG, "timedown: 1");
                            message.what = 6;
                            message.obj = text;
                            message.sendToTarget();
                        }
                    }
                    if (countdownMillis == endTime) {
                        String text = "";
                        if (pref.contains("speakSting4")) {
                            text = pref.getString("speakSting4", null);
                            if (TextUtils.isEmpty(text))
                                text = getResources().getString(R.string.mandatorySubmit);
                        } else {
                            text = getResources().getString(R.string.mandatorySubmit);
                        }
                        if (endWarningEnabled.booleanValue()) {
                            Message message = handler.obtainMessage();
                            Log.i(LogTags.TAG, "timedown: 1");
                            message.what = 6;
                            message.obj = text;
                            message.sendToTarget();
                        }
                    }
                    // Message 1 goes out every second in this branch, the last minute included; no
                    // warning timer is used here.
                    countdownMillis -= 1000L;
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.sendToTarget();
                } else {
                    // After 1000 turns into 0 and shows 00:00:00, the next tick lands here with
                    // exactly 0: studentHint is spoken without checking any switch, and
                    // refreshTimer is cancelled but keeps its reference.
                    if (countdownMillis == 0L) {
                        String text = "";
                        if (pref.contains("studentHint")) {
                            text = pref.getString("studentHint", null);
                            if (TextUtils.isEmpty(text))
                                text = getResources().getString(R.string.examLimitedTime);
                        } else {
                            text = getResources().getString(R.string.examLimitedTime);
                        }
                        Message message = handler.obtainMessage();
                        Log.i(LogTags.TAG, "timedown: 3");
                        message.what = 6;
                        message.obj = text;
                        message.sendToTarget();
                    }
                    if (refreshTimer != null)
                        refreshTimer.cancel();
                }
            } else {
                // Count-up mode: ten ticks from 0 show 00:00:10, and only a pause or onDestroy
                // stops it.
                countdownMillis += 1000L;
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.sendToTarget();
            }
        } else {
            // E_ID logins, and the case of no login: the hints fire at exact equality as above.
            if (countdownMillis == examEndTime) {
                String text = "";
                if (pref.contains("speakSting3")) {
                    text = pref.getString("speakSting3", null);
                    if (TextUtils.isEmpty(text))
                        text = getResources().getString(R.string.examEndRemind);
                } else {
                    text = getResources().getString(R.string.examEndRemind);
                }
                if (firstWarningEnabled.booleanValue()) {
                    Message message = handler.obtainMessage();
                    Log.i(LogTags.TAG, "timedown: 1");
                    message.what = 6;
                    message.obj = text;
                    message.sendToTarget();
                }
            }
            if (countdownMillis == endTime) {
                String text = "";
                if (pref.contains("speakSting4")) {
                    text = pref.getString("speakSting4", null);
                    if (TextUtils.isEmpty(text))
                        text = getResources().getString(R.string.mandatorySubmit);
                } else {
                    text = getResources().getString(R.string.mandatorySubmit);
                }
                if (endWarningEnabled.booleanValue()) {
                    Message message = handler.obtainMessage();
                    Log.i(LogTags.TAG, "timedown: 1");
                    message.what = 6;
                    message.obj = text;
                    message.sendToTarget();
                }
            }
            countdownMillis -= 1000L;
            Log.i(LogTags.TAG, "timedownNo: " + countdownMillis + (countdownMillis == 0L));
            if (countdownMillis > 0L) {
                // Inside the last minute no per-second what=1 message is sent from here. Only the
                // first tick under 60 000 ms does anything: it starts warningTimer calling
                // callUpdateStatus every 200 ms and sends what=4.
                if (countdownMillis < 60000L) {
                    if (!isExamActive) {
                        isExamActive = true;
                        warningTimer = new Timer();
                        warningTimer.schedule(new TimerTask() {
                            public void run() {
                                callUpdateStatus(ScoreForGroupNewActivity.this);
                            }
                        },0, 200L);
                        Message msg = handler.obtainMessage();
                        msg.what = 4;
                        msg.obj = Integer.valueOf(-65536);
                        msg.sendToTarget();
                    }
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.sendToTarget();
                }
            } else if (countdownMillis == 0L) {
                String text = "";
                if (pref.contains("studentHint")) {
                    text = pref.getString("studentHint", null);
                    if (TextUtils.isEmpty(text))
                        text = getResources().getString(R.string.examLimitedTime);
                } else {
                    text = getResources().getString(R.string.examLimitedTime);
                }
                Message msg = handler.obtainMessage();
                msg.what = 9;
                msg.obj = text;
                msg.sendToTarget();
                isExamActive = false;
                if (warningTimer != null) {
                    warningTimer.cancel();
                    warningTimer = null;
                }
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
            }
        }
    }

	/**
	 * Called every 200 ms by warningTimer in the exam phase's last minute. The parity of
	 * lastTickTime alternates message 3 and message 1: calls 1, 2, 3, 4 send 3, 1, 3, 1.
	 */
	public final void toggleStateOne(){
		lastTickTime += 1;
		if (lastTickTime % 2 == 0) {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.sendToTarget();
		} else {
			Message msg = handler.obtainMessage();
			msg.what = 3;
			msg.sendToTarget();
		}
	}

	/**
	 * The same alternation for the scoring phase, using message 2 so elapsedMillis is drawn.
	 */
	public final void toggleStateTwo(){
		lastTickTime += 1;
		if (lastTickTime % 2 == 0) {
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.sendToTarget();
		} else {
			Message msg = handler.obtainMessage();
			msg.what = 3;
			msg.sendToTarget();
		}
	}

    /**
     * Reconciles the students with their saved studentinfo rows for this rater and sheet 0. Saved
     * sheets are merged into each student's copy and the remarks and totals redrawn. With no rows
     * it resets the sheets on the first call and arms autoScoreFlag, and a later call writes fresh
     * rows. The demo user ("-1") is never loaded.
     */
    public final void loadScores() {
        if (getIntent().getStringExtra("userID") != null) {
            if (getIntent().getStringExtra("userID").equals("-1")) {
                return;
            }
        }

        SQLiteDatabase db;
        Cursor mCursor;
        db = DatabaseManager.getInstance().openDatabase();
        GlobalSetting application = (GlobalSetting) getApplication();

        loginInfo = globalSetting.loginInfo;
        // Column positions used below: 2 is student_id, 3 si_items, 5 remark.
        String[] columns = new String[]{"eu_id",//列名定义
                "e_id",
                "student_id",
                "si_items",
                "si_score", "remark",
                "qu_code", "ms_id"};

        String[] selectionArgs;
        String arg;
        String arg2;
        // Selection arguments are built as one comma-joined string and split again: rater U_ID,
        // es_id, e_id "0", sheet 0's MS_ID, then each student's U_ID. None of these may contain a
        // comma, or the arguments shift.
        arg = application.getLoginInfo().U_ID + "";

        String eid = esId;
        // An empty esId is queried as "-1", the same es_id written for new rows further down,
        // so those rows are found on the next load.
        if (esId.equals("")) {
            eid = "-1";
        }
        arg2 = eid;
        arg += "," + arg2 + "," + 0;
        arg += "," + markSheet.mark_sheet_list.get(0).MS_ID;

        String bit = " IN ";
        // One placeholder per student: one student gives " IN (?) ", three give " IN (?,?,?) ".
        for (int i = 0; i < studentList.size(); i++) {
            String idd = studentList.get(i).get("U_ID").toString();
            arg += "," + idd;
            if (i == 0) {
                bit += studentList.size() == 1 ? "(?) " : "(?,";
            } else if (i == studentList.size() - 1) {
                bit += "?) ";
            } else {
                bit += "?,";
            }
        }
        String selection = "rater_id =?  and es_id =?  and e_id =?  and ms_id =?  and student_id" + bit;
        selectionArgs = arg.split(",");
        // Rows come back in _id order; each row is applied to the first student with that U_ID.
        mCursor = db.query("studentinfo", columns, selection, selectionArgs, null, null, "_id asc", null);//获取游标
        List<HashMap<String, Object>> list1 = new ArrayList<>();

        //当数据库有数据的情况
        if (mCursor != null && mCursor.getCount() > 0) {
            while (mCursor.moveToNext()) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("U_ID", mCursor.getString(2));//当前评分的学生的详细信息放入Map
                map.put("marksheet", mCursor.getString(3));
                for (int i = 0; i < studentList.size(); i++) {
                    // equals compares the map value itself with the column string, so U_ID must be
                    // stored as a String in the student map.
                    if (studentList.get(i).get("U_ID").equals(mCursor.getString(2))) {
                        String content = mCursor.getString(3);
                        MarkSheet.MarkData markSheet1 = new MarkSheet.MarkData();
                        Type type = new TypeToken<MarkSheet.MarkData>() {
                        }.getType();
                        markSheet1 = gson.fromJson(content, type);
                        // mergeMarkData lays the saved scores over a fresh copy of the current
                        // sheet with the same MS_ID, so items changed since saving come back as
                        // 请评分.
                        markSheet1 = mergeMarkData(markSheet1);
                        studentList.get(i).put("markSheet", markSheet1);
                        // remarks is indexed by student position and must be at least as long
                        // as studentList.
                        remarks.set(i, mCursor.getString(5));
                        break;
                    }
                }
                list1.add(map);//当前评分的所有学生的详细信息返回给list1
            }
            mCursor.close();
            // adapter exists only after initViews' post has built the grid, and by then the footer
            // views and score cells that applyRemarks and scoreViews need exist too.
            if (adapter != null) {//当学生小组的适配器不为空时
                adapter.setDataList(studentList);
                try {
                    applyRemarks(remarks);//更新评论
                    DecimalFormat df = new DecimalFormat("0.00");
                    for (int j = 0; j < studentList.size(); j++) {//遍历学生小组获得每个学生的得分数据
                        double score = computeScore(1, j);
                        scoreViews.get(j).setText(df.format(score));
                        Log.i(LogTags.TAG, "listT2: " + scoreViews.get(j).getText());
                    }
                } catch (Exception e) {
                    Log.i(LogTags.TAG, "upDateRemarkData: " + e);
                }
            }
            if (hasUnscored) {
                AppUtils.showRatingDialog(this);
                hasUnscored = false;
            }
        } else {
            if (mCursor != null) mCursor.close();

            // With no rows, the first call replaces every student's sheet with a fresh copy of
            // sheet 0, dropping scores entered so far.
            if (isFirstLoad) {
                DecimalFormat df = new DecimalFormat("0.00");
                for (int i = 0; i < studentList.size(); i++) {
                    MarkSheet.MarkData markData = new MarkSheet.MarkData();
                    markData = (MarkSheet.MarkData) copyMarkSheet(markSheet.mark_sheet_list.get(0));
                    studentList.get(i).put("markSheet", markData);//得到当前老师的评分准则内容
                }
                scoreView.setText("满分：" + markSheet.mark_sheet_list.get(currentSheetIndex).MS_Sum);
                isFirstLoad = false;
            }
            // The first no-row call only arms autoScoreFlag; the release comes before the return
            // because this path skips the release at the end.
            if (!autoScoreFlag) {
                autoScoreFlag = true;
                DatabaseManager.getInstance().release();
                return;
            }
            // Later calls that find no rows insert one row per student.
            clearScoreRecords(db);
        }
        // Only when some, but not all, students have rows are the missing ones inserted; a student
        // is missing when no returned U_ID matches.
        if (list1.size() < studentList.size()) {//当评分不全
            if (list1.size() != 0) {//当有评分
                for (int s = 0; s < studentList.size(); s++) {//遍历所有学生
                    for (int e = 0; e < list1.size(); e++) {//遍历已评分学生
                        if (studentList.get(s).get("U_ID").toString().equals(list1.get(e).get("U_ID"))) {//当前学生是否是已评分学生
                            break;
                        } else if (e == list1.size() - 1) {
                            Gson gson = new Gson();
                            MarkSheet.MarkData markSheet1 = (MarkSheet.MarkData) studentList.get(s).get("markSheet");//将当前学生的评分表放入
                            ContentValues values = new ContentValues();
                            if (loginInfo.E_ID == null) {
                                String json = gson.toJson(markSheet1);

                                values.put("e_id", "0");

                                if (esId.equals("")) {
                                    values.put("es_id", "-1");
                                } else {
                                    // Opened from a check list (non-empty esId), that list's
                                    // Scored_Count at the current index rises by one per inserted
                                    // student.
                                    if (ScoredFragment.checkInfo != null) {
                                        ScoredFragment.checkInfo.recordlist.get(application.getCurrentIndex()).Scored_Count = String.valueOf(Integer.valueOf(ScoredFragment.checkInfo.recordlist.get(application.getCurrentIndex()).Scored_Count) + 1);
                                    }
                                    values.put("es_id", (String) esId);

                                }

                                values.put("room_id", "-1");

                                //学生ID
                                values.put("student_id", (String) studentList.get(s).get("U_ID").toString());

                                //评分人的ID
                                values.put("rater_id", loginInfo.U_ID);

                                //分数
                                values.put("si_score", String.format("%.2f", computeScore(1, s)));
                                //设置评分标准的名称
                                values.put("si_item", markSheet1.MS_Name);
                                //设置评分标准的ID
                                values.put("ms_id", markSheet1.MS_ID);
                                values.put("eu_id", "-1");
                                //当前评分细则的分数
                                values.put("si_items", json);
                                values.put("image", "");
                                values.put("remark", "");
                                values.put("student_name", studentList.get(s).get("itemName").toString());
                                values.put("student_num", studentList.get(s).get("U_Name").toString());
                                // create_time is the exam's latest time when it is non-empty, else
                                // the device time in yyyy-MM-dd HH:mm:ss.
                                if (application.getLatestTime() != null) {
                                    if (application.getLatestTime() != null) {
                                        if (!application.getLatestTime().equals("")) {
                                            values.put("create_time", application.getLatestTime());
                                        } else {
                                            values.put("create_time", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                                        }
                                    }
                                } else {
                                    values.put("create_time", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                                }

                                String uuid = AppUtils.generateUuid();
                                values.put("uu_id", uuid);

                                values.put("score_status", "0");
                                try {
                                    // U_TrueName is URL-encoded in the login and decoded for the
                                    // row.
                                    values.put("judges_name", URLDecoder.decode(application.getLoginInfo().U_TrueName, "UTF-8"));//裁判名
                                } catch (UnsupportedEncodingException e1) {
                                    e1.printStackTrace();
                                }

                                values.put("unit_code", preferences.getString("companyName", "examunit"));//公司名
                                values.put("url", preferences.getString("ipconfig", "www.exam-server.example:7777"));//ip地址
                                db.insert("studentinfo", "", values);
                            }
                        }
                    }
                }
            }
        }
        // Every path that opened the database above releases it, here or before its early return.
        DatabaseManager.getInstance().release();
    }

    /**
     * 把学生列表转换为 Map 的集合
     *
     * @param studentData 学生列表
     */
    public List<HashMap<String, Object>> initData(List<OrganizeStundentListModle.recordList> studentData) {


        List<HashMap<String, Object>> studentList = new ArrayList<>();
        for (int i = 0; i < studentData.size(); i++) {
            Map<String, Object> studentMap = new HashMap<>();
            // Only these three keys are filled, so keys read later, such as itemZhuangtai or
            // itemXuehao, are absent for these students.
            studentMap.put("U_ID", studentData.get(i).U_ID);
            studentMap.put("itemName", studentData.get(i).U_TrueName);
            studentMap.put("U_Name", studentData.get(i).U_Name);
            studentList.add((HashMap<String, Object>) studentMap);
        }
        return studentList;

    }

    /**
     * flag 为 0 时返回所有的满分之和，否则返回得分
     */
    public final float getItemWeight(int flag) {

        // This pass changes the mark sheet. With scoreMode "0", an unscored item ("-1") is set to
        // its full mark but is not added to this call's total. For example, MSI 5 and 3 with Item
        // "-1" and "2" returns 8 for flag 0 and 2 otherwise. The first item becomes "5".
        float sum = 0;
        float count = 0;
        allowSubmmitUnfill = false;

        // Unlike computeScore, this reads the activity's own sheet at currentSheetIndex and adds
        // negative MSI_Score values into the maximum: MSI 5 and -2 give 3 here and 5 in
        // computeScore. Every scored Item_Score must parse as a number, since 请评分 is not skipped.
        if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
            int itemCount = this.markSheet.mark_sheet_list.get(currentSheetIndex).item_list.size();
            for (int i = 0; i < itemCount; i++) {
                int size = markSheet.mark_sheet_list.get(currentSheetIndex).item_list.get(i).children_item_list.size();
                for (int j = 0; j < size; j++) {
                    MarkSheet.children_item children = (MarkSheet.children_item) markSheet.mark_sheet_list.get(currentSheetIndex).item_list.get(i).children_item_list.get(j);
                    sum = sum + Float.parseFloat(children.MSI_Score);
                    //此等级是未評分
                    if (children.Item_Score.equals("-1")) {
                        if (scoreMode.equals("0")) {
                            children.Item_Score = String.valueOf(children.MSI_Score);
                        }
                    } else {
                        // For Score_Type "2", choosing the first detail's score sets
                        // allowSubmmitUnfill. The result is then 0 unless hideZeroScore is on.
                        if (children.Score_Type.equals("2"))
                        {
                            // Score_Type "2" children must have at least one entry in
                            // item_detail_list.
                            if (children.Item_Score.equals(children.item_detail_list.get(0).MSIRD_Score)) {
                                allowSubmmitUnfill = true;
                            }

                        }
                        count += Float.parseFloat(children.Item_Score);
                    }
                }
            }
        }
        if (flag == 0) {
            return sum;
        } else {
            if (hideZeroScore || !allowSubmmitUnfill) {
                return count;
            } else {
                return 0;
            }

        }
    }

    /**
     * 当前评分的评分值
     *
     * @param flag        0 返回满分之和，其他返回得分
     * @param topPosition 学生在列表中的下标
     */
    public final Double computeScore(int flag, int topPosition) {
        // Totals one student's sheet from groupData. MSI "5" and "3" with Item "-1" and "2" in
        // mode "0" return 2 on the first call, which sets the first item to "5"; a second call
        // returns 7. With flag 0 both calls return 8.
        Double sum = 0d;
        Double count = 0d;
        allowSubmmitUnfill = false;
        if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {

            int itemCount;
            //取出当前评分的等级或准则
            MarkSheet.MarkData markSheetData = (MarkSheet.MarkData) groupData.get(topPosition).get("markSheet");
            itemCount = markSheetData.item_list.size();
            for (int i = 0; i < itemCount; i++) {

                int size = markSheetData.item_list.get(i).children_item_list.size();
                for (int j = 0; j < size; j++) {

                    MarkSheet.children_item children = markSheetData.item_list.get(i).children_item_list.get(j);
                    // A negative MSI_Score adds 0 to the maximum.
                    if (children.MSI_Score.contains("-"))//标准题目的分数为负数
                    {
                        sum = sum + Double.valueOf("0.00");
                    } else {
                        //标准题的分数
                        sum = sum + Double.valueOf(children.MSI_Score);
                    }
                    if (children.Item_Score.equals("-1"))//老师没评分
                    {
                        //评为0分或者评负数的情况
                        if (scoreMode.equals("0")) {
                            children.Item_Score = String.valueOf(children.MSI_Score).contains("-") ? "0.00" : String.valueOf(children.MSI_Score);

                        }
                    } else {
                        // With options "0" and "1" and Item "0", the child is on its first option,
                        // so the student's total comes back as 0 whatever the other items hold,
                        // unless hideZeroScore is on.
                        if (children.Score_Type.equals("2"))
                        {
                            if (children.Item_Score.equals(children.item_detail_list.get(0).MSIRD_Score)) {
                                allowSubmmitUnfill = true;
                            }
                        }
                        // 请评分 items, set by mergeMarkData, add nothing until they are scored
                        // again.
                        if (!children.Item_Score.equals("请评分"))//评分不是请评分
                        {
                            count += Float.parseFloat(children.Item_Score);//累加老师评分的分数
                        }
                    }

                }
            }
        }
        if (flag == 0) {//满分之和
            return sum;
        } else {
            if (hideZeroScore || !allowSubmmitUnfill) {//累加或不允许提交
                // A negative total is reported as 0. For example, Item scores "-1" and "-2" under
                // MSI "10" and "-2" with scoreMode "0" give -2, which returns 0.
                if (count < 0) {//分数过低
                    return 0d;
                }

                return count;
            } else {
                return 0d;
            }

        }

    }

    /**
     * Side-effect-free variant for the first score cells: it works on a deep copy of the student's
     * sheet, so filling unscored items never reaches the real data, though allowSubmmitUnfill is
     * still set. Unscored items count at once, at full mark in mode "0" and 0.00 otherwise; MSI 5
     * and 3 with Item "-1" and "2" return 7 in mode "0".
     */
    public final Double computeScore2(int flag, int topPosition) {
        Double sum = 0d;
        Double count = 0d;
        allowSubmmitUnfill = false;
        if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {

            int itemCount;
            //取出当前评分的等级或准则
            MarkSheet.MarkData markSheetData = (MarkSheet.MarkData) copyMarkSheet(groupData.get(topPosition).get("markSheet"));
            itemCount = markSheetData.item_list.size();
            for (int i = 0; i < itemCount; i++) {

                int size = markSheetData.item_list.get(i).children_item_list.size();
                for (int j = 0; j < size; j++) {

                    MarkSheet.children_item children = markSheetData.item_list.get(i).children_item_list.get(j);

                    if (children.MSI_Score.contains("-"))//标准题目的分数为负数
                    {
                        sum = sum + Double.valueOf("0.00");
                    } else {

                        // Here the maximum adds the given score for scored items and the full mark
                        // for unscored ones. Unscored items are counted as full marks when
                        // scoreMode is "0", and as 0 otherwise. For example, MSI "5" and "3" with
                        // Item "-1" and "2" and scoreMode "1" give 7 for flag 0 and 2 otherwise.
                        if (children.Item_Score.equals("-1")) {

                            //标准题的分数
                            sum = sum + Double.valueOf(children.MSI_Score);
                        } else {

                            if (!children.Item_Score.equals("请评分"))
                            {
                                sum = sum + Double.valueOf(children.Item_Score);
                            }

                        }


                    }
                    if (children.Item_Score.equals("-1"))//老师没评分
                    {
                        //评为0分或者评负数的情况
                        if (scoreMode.equals("0")) {
                            children.Item_Score = String.valueOf(children.MSI_Score).contains("-") ? "0.00" : String.valueOf(children.MSI_Score);
                        } else {
                            children.Item_Score = "0.00";
                        }
                        count += Float.parseFloat(children.Item_Score);//累加老师评分的分数

                    } else {
                        if (children.Score_Type.equals("2"))
                        {
                            if (children.Item_Score.equals(children.item_detail_list.get(0).MSIRD_Score)) {
                                allowSubmmitUnfill = true;
                            }
                        }
                        if (!children.Item_Score.equals("请评分"))//评分不是请评分
                        {
                            count += Float.parseFloat(children.Item_Score);//累加老师评分的分数
                        }
                    }

                }
            }
        }
        if (flag == 0) {//显示满分
            return sum;
        } else {
            if (hideZeroScore || !allowSubmmitUnfill) {//累加或不允许提交
                if (count < 0) {//分数过低
                    return 0d;
                }

                return count;
            } else {
                return 0d;
            }

        }

    }

    /**
     * 初使化控件的函数
     */
    public final void initViews() {
        // Column width starts at half the screen width, 540 for 1080 px. Large screens fit up to
        // four columns: (540-3)/4 = 134 with four or more students, (540-2-1)/2 = 268 with two.
        // Small screens use 539 for one student and (540-1)/2 = 269 otherwise.
        columnWidth = getWindowManager().getDefaultDisplay().getWidth() / 2;//屏幕宽度的一半
        //若是大屏幕的情况,列的宽度的计算
        if (AppUtils.isLargeScreen(this)) {
            if (studentList.size() >= 4) {//当学生列表不少于4时
                columnWidth = (columnWidth - 3) / 4;
            } else {
                columnWidth = (columnWidth - studentList.size() - 1) / studentList.size();
            }
        } else {//否则-小的屏幕
            if (studentList != null && studentList.size() == 1) {//当只有一位学生时
                columnWidth = columnWidth - 1;
            } else {//当学生列表有多个时
                columnWidth = (columnWidth - 1) / 2;
            }
        }

        ll_header = (LinearLayout) findViewById(R.id.ll_header);
        tv_plane_tips = (TextView) findViewById(R.id.tv_plane_tips);
        tv_list_left = (TextView) findViewById(R.id.tv_list_left);
        tv_plane_tips.setTextSize(12);
        tv_list_left.setTextSize(12);
        ll_header.setPadding(0, 20, 0, 20);//设置边距
        ViewUtils.adaptLayout(ll_header, true);


        // Posted so it runs after the first layout pass, when ll_header has a height for
        // buildScoreRows. Each group and child row is inflated and measured unbounded, and the
        // heights go to the grid as
        // {"highList":[{"groupId":0,"groupHigh":h,"children_item_list":[{"childId":0,"childHigh":h}]}]};
        // a group with no children is listed without children_item_list.
        groupListView.post(new Runnable() {

            @Override
            public void run() {
                JsonObject obj = new JsonObject();
                JsonArray highList = new JsonArray();
                for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
                    int GroupHigh = ll_header.getHeight();
                    JsonObject obj2 = new JsonObject();
                    // Inflating through getChildView here also registers each measured row's text
                    // view in averageTextViews.
                    View GroupView = groupAdapter.getGroupView(i, false, null, groupListView);
                    GroupView.measure(0, 0);
                    obj2.addProperty("groupId", i);
                    obj2.addProperty("groupHigh", GroupView.getMeasuredHeight());
                    if (groupAdapter.getChildrenCount(i) == 0) {
                        highList.add(obj2);
                    }

                    JsonArray childList = new JsonArray();
                    for (int j = 0; j < groupAdapter.getChildrenCount(i); j++) {
                        JsonObject obj3 = new JsonObject();
                        View childView = groupAdapter.getChildView(i, j, false, null, groupListView);
                        childView.measure(0, 0);
                        obj3.addProperty("childId", j);
                        obj3.addProperty("childHigh", childView.getMeasuredHeight());

                        Log.i("childHigh", childView.getMeasuredHeight() + "" + childView.getHeight());
                        childList.add(obj3);
                        if (j == groupAdapter.getChildrenCount(i) - 1) {
                            obj2.add("children_item_list", childList);
                            highList.add(obj2);
                        }
                    }
                    // highList is attached on the last group only, so with no groups the object
                    // stays empty.
                    if (i == groupAdapter.getGroupCount() - 1) {
                        obj.add("highList", highList);
                    }

                }
                // buildScoreRows fills scoreViews before the grid exists, so score updates caused
                // by the grid find their cells.
                buildScoreRows();
                initExpandableList(obj);
            }
        });


        hl_first = (HorizonScrollView) findViewById(R.id.hl_first);
        hScroll = (HorizonScrollView) findViewById(R.id.hScroll);
        hScroll.setSyncView(hl_first);
        hl_first.setSyncView(hScroll);
        tv_timer = (TextView) findViewById(R.id.tv_timer);
        tv_shengyv = (TextView) findViewById(R.id.tv_shengyv);
        tv_kaoshiName = (TextView) findViewById(R.id.tv_kaoshiName);
        ll_timing = (LinearLayout) findViewById(R.id.ll_timing);
        // The pause hint and the countdown click apply to logins with an E_Type other than "1". A
        // tap cancels and nulls refreshTimer; the next tap starts a new updateTimers loop from the
        // current countdownMillis, whichever tick method ran before.
        if (globalSetting.getLoginInfo().E_Type != null && !globalSetting.getLoginInfo().E_Type.equals("1")) {
            Toast.makeText(globalSetting, "点击倒计时可暂停", Toast.LENGTH_LONG).show();
        }
        ll_timing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (globalSetting.getLoginInfo().E_Type != null && !globalSetting.getLoginInfo().E_Type.equals("1")) {
                    if (refreshTimer != null) {
                        Toast.makeText(globalSetting, "计时暂停", Toast.LENGTH_LONG).show();
                        refreshTimer.cancel();
                        refreshTimer = null;
                    } else {
                        refreshTimer = new Timer();
                        refreshTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                updateTimers();
                            }
                        }, 0, 1000);
                        Toast.makeText(globalSetting, "计时恢复", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
    }

	/**
	 * 向服务器请求多学生返回，成功后关闭当前页面
	 */
	public final void fetchStudentScores(){
		loginInfo = globalSetting.loginInfo;
		SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Nothing happens without a stored server address (ipconfig) or without an E_ID login.
		if (!sp.contains("ipconfig")) {
			return ;
		}


		String hostMessage = sp.getString("ipconfig", null);
		String ipPrefix = sp.getString("ipPrefix","http://");
			String ipAddress = ipPrefix+hostMessage;
			String SERVER_URL = ipAddress + "/AppDataInterface/HandScore.aspx/MultiResponseStudentBack";


			if (loginInfo != null && loginInfo.E_ID != null) {
				Ion.with(this)
						.load(SERVER_URL)
						.setTimeout(5000)
						.setBodyParameter("E_ID", loginInfo.E_ID)
						.setBodyParameter("ES_ID", loginInfo.ES_ID)
						.setBodyParameter("Student_ID", globalSetting.getToken())
						.setBodyParameter("token",globalSetting.getLoginInfo().token)
						.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception exception, JsonObject object) {


						// A failed request is ignored and the screen stays open. Result "1" clears
						// the exam number and closes the screen; "-99" and "-2" lead to
						// LoginActivity; any other reply, including one without result, shows a
						// network error toast.
						if (exception != null) {

						} else if (object.get("result") != null
								&& object.get("result").getAsString()
								.equals("1")) {
							globalSetting.setExamNo("");
							finish();
						}else if(object.get("result") != null
								&&object.get("result").getAsString().equals("-99")){
							//在任意一次请求数据的时候，如果发现登录以及过期，则显示以过期，同时返回登录页面
							AlertDialog.Builder dialog = new AlertDialog.Builder(ScoreForGroupNewActivity.this, AlertDialog.THEME_HOLO_LIGHT);
							dialog.setMessage("用户登录已过期，请重新登录");
							dialog.setCancelable(false);
							dialog.setTitle("错误");
							dialog.setPositiveButton("确认",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											//跳转到login
											Intent intent = new Intent(ScoreForGroupNewActivity.this,LoginActivity.class);
											startActivity(intent);
											finish();
										}
									});
							dialog.create().show();
						} else if(object.get("result") != null
								&& object.get("result").getAsString().equals("-2")){
							AlertDialog.Builder dialog = new AlertDialog.Builder(ScoreForGroupNewActivity.this,AlertDialog.THEME_HOLO_LIGHT);
							dialog.setMessage("当前考试已失效，请点击确定重新登录");
							dialog.setCancelable(false);
							dialog.setTitle("错误");
							dialog.setPositiveButton("确认", new  android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which)
								{
									//跳转到login
									Intent intent = new Intent(ScoreForGroupNewActivity.this,LoginActivity.class);
									startActivity(intent);
									finish();
								}});
							dialog.create().show();

						}else{
							Toast.makeText(globalSetting, "网络连接错误", Toast.LENGTH_LONG).show();
						}
					}
				});
			}


	}

	/**
	 * 未登录考试时，将各学生的评分写入本地数据库
	 */
	public final void clearScoreRecords(SQLiteDatabase mydb) {
		// Inserts one new row per student with e_id "0", es_id from esId or "-1", the current
		// total, the sheet JSON, an empty remark and a fresh uu_id, whether or not older rows
		// exist. autoScoreFlag is cleared after each insert, so later score changes no longer
		// reload first.
		for (int i = 0; i < studentList.size(); i++) {
			Gson gson = new Gson();
			HashMap<String,Object> map = studentList.get(i);
			MarkData md = (MarkData) map.get("markSheet");

			GlobalSetting globalSetting = (GlobalSetting) this.getApplication();
			loginInfo = globalSetting.loginInfo;
			ContentValues cv = new ContentValues();

			if (loginInfo.E_ID == null) {
				String si_items = gson.toJson(md);
				cv.put("e_id","0");

				if (esId.equals("")) {
					cv.put("es_id", "-1");
				} else {
					cv.put("es_id", esId);
					}
				cv.put("room_id", "-1");
				cv.put("student_id", map.get("U_ID").toString());
				cv.put("rater_id", loginInfo.U_ID);
				cv.put("si_score", String.format("%.2f", computeScore(1, i)));
				cv.put("si_item", md.MS_Name);
				cv.put("ms_id", md.MS_ID);
				cv.put("eu_id", "-1");
				cv.put("si_items", si_items);
				cv.put("image", "");
				cv.put("remark","");
				cv.put("student_name", map.get("itemName").toString());
				cv.put("student_num", map.get("U_Name").toString());
					// create_time is the latest exam time when it is non-empty, else the device
					// time.
					if (globalSetting.getLatestTime() != null
							&& (globalSetting.getLatestTime() == null || !globalSetting
									.getLatestTime().equals(""))) {
						cv.put("create_time", globalSetting.getLatestTime());
					} else {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date = new Date(System.currentTimeMillis()); // 获取当前时间
						cv.put("create_time", "" + formatter.format(date));
					}

				cv.put("uu_id", AppUtils.generateUuid());
				cv.put("score_status", "0");
				try {
					cv.put("judges_name", URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					}
				cv.put("unit_code", preferences.getString("companyName", "demo"));
				cv.put("url",
							preferences.getString("ipconfig", "www.score-server.example:7777"));

					// 插入表中数据

					mydb.insert("studentinfo", "", cv);
					autoScoreFlag = false;


			}
		}
	}

	/**
	 * 将传入的评分数据与本地对应评分表的副本合并，未能匹配的评分项标记为“请评分”
	 *
	 * @param ma_msd_server
	 *            待合并的评分数据
	 */
	public final MarkData mergeMarkData(MarkData ma_msd_server) {
		MarkData ma_msd = new MarkData();
		// Only the first local sheet with the saved MS_ID is used; if none matches, an empty
		// MarkData comes back.
		for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {

			if (markSheet.mark_sheet_list.get(i).MS_ID.equals(ma_msd_server.MS_ID)) { // 如果评分表一致

				ma_msd = (MarkData) copyMarkSheet(markSheet.mark_sheet_list.get(i));

				// For each local item the saved item with the same MSI_ID is looked up; a local
				// item without one has every child set to 请评分, except children worth "0.00".
				for (int k = 0; k < ma_msd.item_list.size(); k++) {
					for (int j = 0; j < ma_msd_server.item_list.size(); j++) {
						if (ma_msd.item_list.get(k).MSI_ID.equals(ma_msd_server.item_list.get(j).MSI_ID)) {
							for (int l = 0; l < ma_msd.item_list.get(k).children_item_list.size(); l++) {
								for (int p = 0; p < ma_msd_server.item_list.get(j).children_item_list.size(); p++) {
									// Children match on MSI_ID, MSI_Score and Score_Type together,
									// so changing a child's full mark discards its saved score.
									if (ma_msd.item_list.get(k).children_item_list.get(l).Score_Type.equals("0")) {
										if (ma_msd.item_list.get(k).children_item_list.get(l).MSI_ID.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).MSI_ID)
												&& ma_msd.item_list.get(k).children_item_list.get(l).MSI_Score.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).MSI_Score)
												&& ma_msd.item_list.get(k).children_item_list.get(l).Score_Type.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).Score_Type)) {
											ma_msd.item_list.get(k).children_item_list.get(l).Item_Score = ma_msd_server.item_list.get(j).children_item_list.get(p).Item_Score;
											break;
										} else if (ma_msd_server.item_list.get(j).children_item_list.size() - 1 == p) {
											if(!ma_msd.item_list.get(k).children_item_list.get(l).MSI_Score.equals("0.00")){
												ma_msd.item_list.get(k).children_item_list.get(l).Item_Score = "请评分";
												hasUnscored = true;
											}
										}
									}else if (ma_msd.item_list.get(k).children_item_list.get(l).Score_Type.equals("1")) {
										// Score_Type "1" also needs every local option score among
										// the saved options. Local options 0, 1, 2 against saved
										// 0, 1, 2 copy Item_Score and rating; saved 0, 2 leave
										// option 1 unmatched, so the child becomes 请评分 and is not
										// overwritten.
										if (ma_msd.item_list.get(k).children_item_list.get(l).MSI_ID.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).MSI_ID)
												&& ma_msd.item_list.get(k).children_item_list.get(l).MSI_Score.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).MSI_Score)
												&& ma_msd.item_list.get(k).children_item_list.get(l).Score_Type.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).Score_Type)) {
											for (int m = 0; m < ma_msd.item_list.get(k).children_item_list.get(l).item_detail_list.size(); m++) {
												for (int n = 0; n < ma_msd_server.item_list.get(j).children_item_list.get(p).item_detail_list.size(); n++) {
													if (!ma_msd.item_list.get(k).children_item_list.get(l).item_detail_list.get(m).MSIRD_Score
															.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).item_detail_list.get(n).MSIRD_Score)) {
														if (ma_msd_server.item_list.get(j).children_item_list.get(p).item_detail_list.size() - 1 == n) {
															if(!ma_msd.item_list.get(k).children_item_list.get(l).MSI_Score.equals("0.00")){
																ma_msd.item_list.get(k).children_item_list.get(l).Item_Score = "请评分";
																hasUnscored = true;
															}
														}
														continue;
													}

													if (ma_msd.item_list.get(k).children_item_list.get(l).item_detail_list.size() - 1 == m) {
														if(!ma_msd.item_list.get(k).children_item_list.get(l).Item_Score.equals("请评分")){
															ma_msd.item_list.get(k).children_item_list.get(l).Item_Score = ma_msd_server.item_list.get(j).children_item_list.get(p).Item_Score;
															ma_msd.item_list.get(k).children_item_list.get(l).rating = ma_msd_server.item_list.get(j).children_item_list.get(p).rating;
														}
													}
													break;
												}

											}
											break;
										} else if (ma_msd_server.item_list.get(j).children_item_list.size() - 1 == p) {
											if(!ma_msd.item_list.get(k).children_item_list.get(l).MSI_Score.equals("0.00")){
												ma_msd.item_list.get(k).children_item_list.get(l).Item_Score = "请评分";
												hasUnscored = true;
											}
										}
									}else if (ma_msd.item_list.get(k).children_item_list.get(l).Score_Type.equals("2")) {
										// Score_Type "2" follows the same option check and copies
										// Item_Score and yesorno when the last local option finds
										// a saved option with the same score.
										if (ma_msd.item_list.get(k).children_item_list.get(l).MSI_ID.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).MSI_ID)
												&& ma_msd.item_list.get(k).children_item_list.get(l).MSI_Score.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).MSI_Score)
												&& ma_msd.item_list.get(k).children_item_list.get(l).Score_Type.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).Score_Type)) {
											for (int m = 0; m < ma_msd.item_list.get(k).children_item_list.get(l).item_detail_list.size(); m++) {
												for (int n = 0; n < ma_msd_server.item_list.get(j).children_item_list.get(p).item_detail_list.size(); n++) {
													if (!ma_msd.item_list.get(k).children_item_list.get(l).item_detail_list.get(m).MSIRD_Score
															.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).item_detail_list.get(n).MSIRD_Score)) {
														if (ma_msd_server.item_list.get(j).children_item_list.get(p).item_detail_list.size() - 1 == n) {
															if(!ma_msd.item_list.get(k).children_item_list.get(l).MSI_Score.equals("0.00")){
																ma_msd.item_list.get(k).children_item_list.get(l).Item_Score = "请评分";
																hasUnscored = true;
															}
														}
														continue;
													}
													if (ma_msd.item_list.get(k).children_item_list.get(l).item_detail_list.size() - 1 == m) {
														ma_msd.item_list.get(k).children_item_list.get(l).Item_Score = ma_msd_server.item_list.get(j).children_item_list.get(p).Item_Score;
														ma_msd.item_list.get(k).children_item_list.get(l).yesorno = ma_msd_server.item_list.get(j).children_item_list.get(p).yesorno;
													}
													break;
												}
											}
											break;
										} else if (ma_msd_server.item_list.get(j).children_item_list.size() - 1 == p) {
											if(!ma_msd.item_list.get(k).children_item_list.get(l).MSI_Score.equals("0.00")){
												ma_msd.item_list.get(k).children_item_list.get(l).Item_Score = "请评分";
												hasUnscored = true;
											}
										}
									}
								}
							}
							// Once the matching MSI_ID is handled, the search over saved items
							// stops.
							break;
						}else {
							if(ma_msd_server.item_list.size()-1 == j){
								for (int i1 = 0; i1 < ma_msd.item_list.get(k).children_item_list.size(); i1++) {
									if(!ma_msd.item_list.get(k).children_item_list.get(i1).MSI_Score.equals("0.00")) {
										ma_msd.item_list.get(k).children_item_list.get(i1).Item_Score = "请评分";
										hasUnscored = true;
									}
								}
							}
						}
					}
				}
				break;
			}
		}
		return ma_msd;
	}

	/**
	 * Converts pixels to sp, rounding half up: 48 px at a scaled density of 3 gives 16.
	 */
	public int pxToSp(float pxValue) {
		float fontScale = getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	/** 将Bitmap缩放为568x300 */
	public final Bitmap resizeBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Width and height scale separately, so the aspect ratio is not kept: 1136x600 scales by
		// 0.5 on both axes, 400x400 by 1.42 across and 0.75 down.
		matrix.postScale((float) (568) / width,
				(float) (300) / height);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		Log.i("resizedBitmap.width", "" + resizedBitmap.getWidth());
		Log.i("resizedBitmap.height", "" + resizedBitmap.getHeight());
		return resizedBitmap;
	}


	/**
	 * op 0 shrinks by 1 sp and any other value grows by 1 sp, starting from the first registered
	 * row's size, so sizes stay between 11 and 39 sp; from 16 a shrink gives 15. Every registered
	 * row takes the new size, and refreshView re-measures heights for the grid. At least one child
	 * row must have been inflated.
	 */
	public final void adjustTextSize(int op){

		if(op == 0){ //操作为变小

			if(pxToSp(averageTextViews.get(0).getTextSize())-1 > 10) {

				retryCount = pxToSp(averageTextViews.get(0).getTextSize())-1;

				for(int i =0;i < averageTextViews.size();i++){
					averageTextViews.get(i).setTextSize((float) retryCount);
				}

			}
		}else{ //操作为变大

			if(pxToSp(averageTextViews.get(0).getTextSize())+1 < 40){

				retryCount = pxToSp(averageTextViews.get(0).getTextSize())+1;
				for(int i=0;i<averageTextViews.size();i++){
					averageTextViews.get(i).setTextSize((float) retryCount);
				}
			}
		}
		refreshView();

	}

    /**
     * Rounds half up: 10 dp at density 2.75 gives 28.
     */
    public final int dpToPx(int dp){
        return (int)(dp*getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Asks the server for the newest version of sheet 0 with a 1000 ms timeout. Every outcome ends
     * in loadScores; only result "1" with a different MS_ModifyDate replaces sheet 0 in the
     * activity's copy beforehand, and that copy reaches the students when loadScores resets them.
     */
    public final void loadSingleMarkSheet(final MarkSheet.MarkData in){

        SharedPreferences userInfo=getSharedPreferences("user_info",MODE_PRIVATE);
        // The address is ipPrefix plus ipconfig, with a built-in fallback when ipconfig is absent.
        String ip=preferences.getString("ipPrefix","http://")+userInfo.getString("ipconfig","203.0.113.10:8006");

        ip+="/HandlerApi/SskApi.ashx";

        Ion.with(this).load(ip)
                .setTimeout(1000)
            .setBodyParameter("action","getSingleMS")
            .setBodyParameter("msId", in.MS_ID)
            .setBodyParameter("token", globalSetting.getLoginInfo().token)
            .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {

                if (e != null) {
                    callResetScore(ScoreForGroupNewActivity.this);

                    return;
                }

                // The whole reply is parsed as a MarkData, so the sheet fields sit at its top
                // level beside result.
                MarkSheet.MarkData what=new Gson().fromJson(jsonObject.toString(), MarkSheet.MarkData.class);
                if(jsonObject.get("result").getAsString().equals("1")){
                    if(!what.MS_ModifyDate.equals(in.MS_ModifyDate)){
                        markSheet.mark_sheet_list.set(0,what);
                    }

                    callResetScore(ScoreForGroupNewActivity.this);

                    if(adapter!=null){
                        callUpdateView(ScoreForGroupNewActivity.this);
                    }
                    if(getGroupAdapter(ScoreForGroupNewActivity.this)!=null){
                        getGroupAdapter(ScoreForGroupNewActivity.this).notifyDataSetChanged();
                    }
                    // Totals and the full-mark text are redrawn 500 ms later on the main thread;
                    // an exception in that pass is caught and ignored.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                DecimalFormat df = new DecimalFormat("0.00");
                                for (int i = 0; i < studentList.size(); i++) {
                                    scoreViews.get(i).setText(df.format(callComputeScore(ScoreForGroupNewActivity.this, 1, i)));
                                    Log.i(LogTags.TAG, "listT2: " + scoreViews.get(i).getText());
                                }
                                scoreView.setText("满分：" + markSheet.mark_sheet_list.get(currentSheetIndex).MS_Sum);
                            } catch (Exception e) {

                            }
                        }
                    }, 500);

                }else{

                    callResetScore(ScoreForGroupNewActivity.this);

                }
            }
        });
    }


    /**
     * Deep copy by Java serialization into memory and back, so the source and everything it holds
     * must be Serializable. On failure the stack trace is printed and null is returned.
     */
    public Object copyMarkSheet(Object source){
        try
        {
            //1. 创建一个ByteArrayOutputStream,将数据保存入内存中,当然可以使用file形式保存到文件中

            ByteArrayOutputStream fos = new ByteArrayOutputStream();
            //2. 创建ObjectOutputStream, 包装ByteArrayOutputStream,可以实现对内存的写操作
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            //3. 写对象到内存中
            oos.writeObject(source);
            //1.创建ByteArrayInputStream,将内存中数据读取
            ByteArrayInputStream fis = new ByteArrayInputStream(fos.toByteArray());

            //2.创建ObjectInputStream,包装ByteArrayInputStream,供读取
            ObjectInputStream ois = new ObjectInputStream(fis);
            return ois.readObject();

        }
        catch(IOException | ClassNotFoundException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Writes backgroundBitmap as a PNG at quality 100 into the app's files directory, named by the
     * current time in ms, and returns the full path. backgroundBitmap must be set first, and the
     * path is returned even when writing fails.
     */
    public final String buildExamNo() {
        String relativePath = null;
        ByteArrayOutputStream baos = null;

        try {
            String ExamPath = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
            String fileName = System.currentTimeMillis() + ".png";
            relativePath = ExamPath + fileName;
            baos = new ByteArrayOutputStream();
            backgroundBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            if (bytes != null) {
                FileOutputStream out = new FileOutputStream(new File(relativePath));
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return relativePath;
    }

    /**
     * Writes the bitmap as a PNG to osceNowSign.png in the osce storage directory, replacing the
     * previous file, and returns that file path as text.
     */
    public final String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream bos = null;
        File file = null;
        String path="";
        try {
            path = AppUtils.getStorageDirectory(ScoreForGroupNewActivity.this,
                    "osce");
            String fileNameImg = "osceNowSign" + ".png";
            file = new File(path, fileNameImg);
            bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapByte = bos.toByteArray();
            if (bitmapByte != null) {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(bitmapByte);
                } finally {
                    out.close();
                }
                Log.i(LogTags.TAG, "createFile: ");
            }
        } catch (IOException e) {

            Log.i("imgBug", e + "");
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {

                    Log.i("imgBug2", e + "");
                    e.printStackTrace();
                }
            }
        }
        Log.i("path1", path+"/"+"osceNowSign"+".png");
        return path+"/"+"osceNowSign"+".png";
    }

  
    /**
     * The same three-key maps as initData, built from CheckInfoModle.User_List records.
     */
    public List<HashMap<String,Object>> buildUserMaps(List<CheckInfoModle.User_List> items){
        List<HashMap<String,Object>> maps=new ArrayList<>();
        for(int i=0;i<items.size();i++){
            HashMap<String,Object> map=new HashMap<>();
            map.put("U_ID",items.get(i).U_ID);
            map.put("itemName",items.get(i).U_TrueName);
            map.put("U_Name",items.get(i).U_Name);
            maps.add(map);
        }
        return maps;
    }
    
    /**
     * Adds a blank 200 px footer to groupListView, matching the height of the comment row, then
     * one comment cell per student, in order, to the grid's footer. It must run once only, because
     * createCommentItem inserts into the view lists at each position.
     */
    public final void addFooterRow(){
        LinearLayout lay=new LinearLayout(this);
        lay.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 200));
        groupListView.addFooterView(lay);

        LinearLayout footLayout = new LinearLayout(this);
        footLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        footLayout.setOrientation(LinearLayout.HORIZONTAL);
        footLayout.setBackgroundResource(2131034482);
        footLayout.setGravity(Gravity.CENTER);
        footLayout.setDividerDrawable(getResources().getDrawable(R.drawable.part_divider_vertical));
        footLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        for(int i=0;i<studentList.size();i++){
            footLayout.addView(createCommentItem(i));
            // The footer goes in after the last cell; with no students no footer is added.
            if(i == studentList.size()-1) {
                expandableListView.addFooterView(footLayout);
            }
        }
    }
    
    /**
     * Builds the score grid from groupData and the measured heights, swallows group clicks so
     * groups stay open, adds the comment footer and expands every group. It must run after
     * buildScoreRows and once per screen.
     */
    public final void initExpandableList(Object o){
        expandableListView=findViewById(R.id.expandListView);
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });
        adapter=new MarkSheetExpandableAdapter(this,columnWidth,groupData,o);

        expandableListView.setAdapter(adapter);
        addFooterRow();
        for(int i = 0; i < adapter.getGroupCount(); i++){
            expandableListView.expandGroup(i);
        }
   }
    
    /**
     * Adds a name cell and a score cell for each student, in studentList order, to two fixed rows.
     * Logins without an E_ID start from computeScore2, so the shown total counts unscored items
     * without changing them; E_ID logins show 0.00 in mode "1" and the sheet's MS_Sum otherwise.
     */
    public final void buildScoreRows() {
        alertLayout = (LinearLayout) findViewById(R.id.score_name_alert);
        countdownLayout = (LinearLayout) findViewById(R.id.score_name_score_linear_layout);

        for (int i = 0; i < studentList.size(); i++) {
            LinearLayout nameItem = new LinearLayout(this);
            nameItem.setOrientation(LinearLayout.VERTICAL);
            // ll_header.getHeight() is 0 until that view has been laid out, so this must run
            // after layout or every name cell and the alert row get zero height.
            nameItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ll_header.getHeight()));
            nameItem.setBackgroundResource(2131034153);
            nameItem.setGravity(Gravity.CENTER);

            TextView textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            if(allowedFlag){
                textView.setText(studentList.get(i).get("itemName").toString());
            }else if(completedFlag){
                if(studentList.get(i).get("itemXuehao")!=null){
                    textView.setText(studentList.get(i).get("itemXuehao").toString());
                }else if(studentList.get(i).get("U_Name")!=null){
                    textView.setText(studentList.get(i).get("U_Name").toString());
                }
            }else {
                if(studentList.get(i).get("itemKaohao")!=null) {
                    textView.setText(studentList.get(i).get("itemKaohao").toString() + "号");
                }
            }
            
            textView.setTextColor(getResources().getColor(R.color.tv_dateStr));
            textView.setWidth(columnWidth);
            textView.setTextSize(12);
            float textSize = textView.getTextSize();
            // The score cell reuses the name cell's size in px for ViewUtils.setTextSize.
            ViewUtils.setTextSize(textView, textSize);

            TextView textView1 = new TextView(this);
            textView1.setTextSize(12);
            ViewUtils.setTextSize(textView1, textSize);
            MarkSheet.MarkData mVo = (MarkSheet.MarkData) studentList.get(i).get("markSheet");
            DecimalFormat df = new DecimalFormat("0.00");
            if (globalSetting.getLoginInfo() == null || globalSetting.getLoginInfo().E_ID == null) {
                textView1.setText(df.format(computeScore2(1,i)));
                Log.i(LogTags.TAG, "listT3: " + textView1.getText());
            }else {
                if (scoreMode.equals("1")) {
                    textView1.setText("0.00");
                } else {
                    textView1.setText(mVo.MS_Sum);
                }
            }
            
            textView1.setTextColor(getResources().getColor(R.color.tv_item_red));
            textView1.setGravity(Gravity.CENTER);
            textView1.setWidth(columnWidth);
            textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            nameItem.addView(textView);
            scoreViews.add(textView1);
            alertLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ll_header.getHeight()));
            alertLayout.addView(nameItem);
            countdownLayout.addView(textView1);
        }
    }
    
    /**
     * Formats a duration as HH:mm:ss by treating it as a time on the GMT epoch day: 3725000 gives
     * "01:02:05". Values of a day or more wrap, and negative values count back from 24:00:00.
     */
    public final String formatTime(long timeMillis) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return timeFormat.format(new Date(timeMillis));
    }

    /**
     * Finds the student with this U_ID, position 0 when none matches, shows its sheet name in
     * gradeView and sets hideZeroScore from MarkSheetNumber2. The position stays in a local that
     * shadows the selectedIndex field, so the adapter keeps reading the field.
     */
    public final void selectUser(String U_ID) {
        int selectedIndex = 0;
        for (int i = 0; i < studentList.size(); i++) {
            if (studentList.get(i).get("U_ID").equals(U_ID)){
                selectedIndex = i;
                break;
            }
        }
        GlobalSetting globalSetting = (GlobalSetting) getApplication();
        // With IsGroup set, group logins ("1" or AllocateCount above 1) show the student's own
        // sheet, prefixed by the Qu_Code extra when present, and expand the list; other logins
        // show the activity's sheet at currentSheetIndex and leave the list alone. With IsGroup
        // null the student's sheet is shown and the list expanded.
        if (globalSetting.getLoginInfo().IsGroup != null) {
            if (globalSetting.getLoginInfo().IsGroup.equals("1") || (globalSetting.getLoginInfo().AllocateCount != null &&
                    !globalSetting.getLoginInfo().AllocateCount.equals("") &&
                    Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) > 1)) {
                MarkSheet.MarkData mVo = (MarkSheet.MarkData) studentList.get(selectedIndex).get("markSheet");
                try {
                    if (getIntent().getStringExtra("Qu_Code") != null) {
                        gradeView.setText(getIntent().getStringExtra("Qu_Code") + ":" + URLDecoder.decode(mVo.MS_Name, "UTF-8"));
                    } else {
                        gradeView.setText(URLDecoder.decode(mVo.MS_Name, "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // 判断是否隐藏0分，MarkSheetNumber2=0，表示隐藏0分
                if (mVo.MarkSheetNumber2.equals("0")) {
                    // 隐藏0分
                    hideZeroScore = true;
                }else {
                    // 不隐藏0分
                    hideZeroScore = false;
                }

                groupAdapter.notifyDataSetChanged();
                for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
                    groupListView.expandGroup(i);
                }
                DecimalFormat df = new DecimalFormat("0.00");
            } else {
                MarkSheet.MarkData mVo = markSheet.mark_sheet_list.get(currentSheetIndex);
                try {
                    gradeView.setText(URLDecoder.decode(mVo.MS_Name, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // 判断是否隐藏0分，MarkSheetNumber2=0，表示隐藏0分
                if (mVo.MarkSheetNumber2.equals("0")) {
                    // 隐藏0分
                    hideZeroScore = true;
                }else {
                    // 不隐藏0分
                    hideZeroScore = false;
                }
                DecimalFormat df = new DecimalFormat("0.00");
            }
        } else {
            MarkSheet.MarkData mVo = (MarkSheet.MarkData) studentList.get(selectedIndex).get("markSheet");
            try {
                gradeView.setText(URLDecoder.decode(mVo.MS_Name, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // 判断是否隐藏0分，MarkSheetNumber2=0，表示隐藏0分
            if (mVo.MarkSheetNumber2.equals("0")) {
                // 隐藏0分
                hideZeroScore = true;
            }else {
                // 不隐藏0分
                hideZeroScore = false;
            }

            groupAdapter.notifyDataSetChanged();
            for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
                groupListView.expandGroup(i);
            }
        }
    }

    /**
     * Reports a student's finish to the server; the reply is handled later. E_Type "2" uses
     * SingleResponseStudentFinish, "3" and "4" MultiResponseStudentFinish; E_Type must be
     * non-null. On result "1" with IsScoreAll "1" the id is broadcast and the rowList entry whose
     * U_ID equals the application token gets status 已考 and a getItemWeight score.
     */
    public final void fetchStudentScore(String studentId) {
        // One decimal with half-even rounding: 7.25 gives "7.2" and 7.75 gives "7.8".
        DecimalFormat decimalFormat = new DecimalFormat("0.0");

        Log.i("state123", studentId);
        SharedPreferences sharedPreferencess4 = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        new Gson();
        String ipconfig = sharedPreferencess4.getString("ipconfig", null);
        String ipPort = sharedPreferencess4.getString("ipPrefix", "http://");
        // Any other E_Type leaves only the prefix as the URL.
        if (globalSetting.getLoginInfo().E_Type.equals("2")) {
            ipPort = ipPort + ipconfig + "/AppDataInterface/HandScore.aspx/SingleResponseStudentFinish";
        } else if (globalSetting.getLoginInfo().E_Type.equals("3") || globalSetting.getLoginInfo().E_Type.equals("4")) {
            ipPort = ipPort + ipconfig + "/AppDataInterface/HandScore.aspx/MultiResponseStudentFinish";
        }

        new TypeToken<SocketSendModel>() {
        }.getType();

        ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.B) Ion.with(getApplicationContext())
                .load(ipPort))
                .setTimeout(5000)
                .setBodyParameter("E_ID", globalSetting.getLoginInfo().E_ID)
                .setBodyParameter("ES_ID", globalSetting.getLoginInfo().ES_ID)
                .setBodyParameter("Student_ID", studentId))
                .setBodyParameter("token", globalSetting.getLoginInfo().token))
                .setBodyParameter("UnitCode", sharedPreferencess4.getString("companyName", "osve")))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On any request error, including a timeout, the same request is sent
                        // again with the same student id, 5000 ms later, as a refused connection
                        // or a bad address fails at once.
                        if (e != null) {
                            //如果加载失败，则再次加载
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fetchStudentScore(studentId);
                                }
                            }, 5000);
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            String iscorsucess = result.get("result").getAsString();
                            if (iscorsucess != null && iscorsucess.equals("1") && result.get("IsScoreAll").getAsString().equals("1")) {
                                Intent intent = new Intent();
                                intent.setAction("com.upload.BroadcastReceiver");
                                intent.putExtra("sendContent", studentId);
                                sendBroadcast(intent);

                                GlobalSetting myApp = (GlobalSetting) getApplication();
                                for (HashMap<String, Object> item : myApp.rowList) {
                                    String sUid = (String) item.get("U_ID");
                                    String name = (String) item.get("itemName");
                                    Log.i("zzz111", "myApp.gStudentId:" + myApp.token + "-----sUid" + sUid);
                                    if (sUid.equals(myApp.token)) {
                                        item.put("itemZhuangtai", "已考");
                                        String itemFenshu = decimalFormat.format(getScoreWeight(ScoreForGroupNewActivity.this, 1));
                                        item.put("itemFenshu", itemFenshu);
                                        item.put("itemFenshu", itemFenshu);
                                        Log.i("zzz123", "sUid " + sUid + "--itemZhuangtai" + item.get("itemZhuangtai") + "--name" + name);
                                        break;
                                    }
                                }
                                for (HashMap<String, Object> tempDate : myApp.rowList) {
                                    if (tempDate.get("U_ID").equals(myApp.token)) {
                                        tempDate.put("itemFenshu", decimalFormat.format(getScoreWeight(ScoreForGroupNewActivity.this, 1)));
                                        break;
                                    }
                                }
                                // For E_Type 3 and 4 nothing more happens here. Others store
                                // SE_Status "3" and open the screen chosen by putExtra: "0" and
                                // "2" ResponseActivity, "1" MainActivity.
                                if (myApp.getLoginInfo().E_Type.equals("3") || myApp.getLoginInfo().E_Type.equals("4")) {
                                    if (pendingFlag) {
                                        pendingFlag = false;
                                    }

                                } else {
                                    for (HashMap<String, Object> tempDate : myApp.rowList) {
                                        if (tempDate.get("U_ID").equals(myApp.token)) {
                                            tempDate.put("itemFenshu", decimalFormat.format(getScoreWeight(ScoreForGroupNewActivity.this, 1)));
                                            tempDate.put("SE_Status", "3");
                                            break;
                                        }
                                    }

                                    Intent intent2 = new Intent();
                                    SharedPreferences shared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                                    String password = shared.getString("putExtra", null);
                                    Log.i("ContentValues", "addScoreInfo: " + password);
                                    if (password != null && password.equals("0")) {
                                        intent2.setClass(ScoreForGroupNewActivity.this, ResponseActivity.class);
                                    } else if (password != null && password.equals("1")) {
                                        intent2.setClass(ScoreForGroupNewActivity.this, MainActivity.class);
                                    } else if (password != null && password.equals("2")) {
                                        intent2.setClass(ScoreForGroupNewActivity.this, ResponseActivity.class);
                                    }
                                    startActivity(intent2);
                                    finish();
                                }

                            } else if (iscorsucess != null && iscorsucess.equals("3") && result.get("IsScoreAll").getAsString().equals("1")) {
                                // Result "3" with IsScoreAll "1": a dialog reports the exam as
                                // over, and confirming opens the putExtra screen, where "0" means
                                // ScanScoreActivity.
                                AlertDialog.Builder builder = new AlertDialog.Builder(ScoreForGroupNewActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setTitle("提示").setMessage("当前考生考试结束")
                                        .setCancelable(false);
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                                        String password = sharedPreferences.getString("putExtra", null);
                                        Log.i("ContentValues", "addScoreInfo: " + password);
                                        if (password != null && password.equals("0")) {
                                            intent.setClass(ScoreForGroupNewActivity.this, ScanScoreActivity.class);
                                        } else if (password != null && password.equals("1")) {
                                            intent.setClass(ScoreForGroupNewActivity.this, MainActivity.class);
                                        } else if (password != null && password.equals("2")) {
                                            intent.setClass(ScoreForGroupNewActivity.this, ResponseActivity.class);
                                        }
                                        startActivity(intent);
                                        finish();

                                    }
                                });
                                builder.show();
                            } else if (iscorsucess != null && iscorsucess.equals("-99")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ScoreForGroupNewActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setMessage("用户登录已过期，请重新登录");
                                builder.setCancelable(false);
                                builder.setTitle("错误");
                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(ScoreForGroupNewActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                builder.create().show();
                            } else {
                                // Any other result also opens the putExtra screen and closes this
                                // one.
                                Intent intent = new Intent();
                                SharedPreferences shared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                                String password = shared.getString("putExtra", null);
                                Log.i("ContentValues", "addScoreInfo: " + password);
                                if (password != null && password.equals("0")) {
                                    intent.setClass(ScoreForGroupNewActivity.this, ScanScoreActivity.class);
                                } else if (password != null && password.equals("1")) {
                                    intent.setClass(ScoreForGroupNewActivity.this, MainActivity.class);
                                } else if (password != null && password.equals("2")) {
                                    intent.setClass(ScoreForGroupNewActivity.this, ResponseActivity.class);
                                }
                                startActivity(intent);
                                finish();

                            }
                        }

                    }
                });

        // Leaves this screen right away; the request above completes in the background.
        Intent intent = new Intent();
        SharedPreferences shared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String password = shared.getString("putExtra", null);
        Log.i("ContentValues", "addScoreInfo: " + password);
        if (password != null && password.equals("0")) {
            intent.setClass(ScoreForGroupNewActivity.this, ResponseActivity.class);
        } else if (password != null && password.equals("1")) {
            intent.setClass(ScoreForGroupNewActivity.this, MainActivity.class);
        } else if (password != null && password.equals("2")) {
            intent.setClass(ScoreForGroupNewActivity.this, ResponseActivity.class);
        }
        startActivity(intent);
        finish();
    }

	/**
	 * Checks the scores in list before submission. If nothing blocks, it opens the signature
	 * dialog, first asking to confirm any listed full-mark or zero-mark students. Returns early
	 * with a toast when groupData is empty, although the loop walks studentList.
	 */
	public final void whetherLoadData() {
		PublicPara.bflag = false;
		if (groupData.size() == 0) {
			Toast.makeText(globalSetting, "当前无匹配的考生", Toast.LENGTH_LONG).show();
			return;
		}
		List<String> sList = new ArrayList<String>();
		int count = 0;
		boolean flag = false;
		int findpos = -1;
		int findindex = -1;
		String lastscoer = null;
		// lastscoer ends as the last student's MS_Sum, used in the one-sheet title. itemZhuangtai
		// must be set for every student, since toString is called on it.
		for (int i = 0; i < studentList.size(); i++) {
			MarkSheet.MarkData MarkSheetList2 = (MarkSheet.MarkData) studentList.get(i).get("markSheet");
			lastscoer = MarkSheetList2.MS_Sum;
			//满分
			if(scoreMode.equals("0")){
				if (Float.parseFloat(MarkSheetList2.MS_Sum) == computeScore(1, i) && !studentList.get(i).get("itemZhuangtai").
						toString().equals("缺考")) {// 判断是否全部得满分
					if (allowedFlag) {
						sList.add(studentList.get(i).get("itemName").toString());
					} else {
						if (completedFlag) {
							if (studentList.get(i).get("itemXuehao") != null) {
								sList.add(studentList.get(i).get("itemXuehao").toString());
							} else if (studentList.get(i).get("U_Name") != null) {
								sList.add(studentList.get(i).get("U_Name").toString());
							}
						} else {
							if (studentList.get(i).get("itemKaohao") != null) {
								sList.add(studentList.get(i).get("itemKaohao").toString() + "号");
							}
						}
					}
				}
			}else{
				if (computeScore(1, i) == 0 && !studentList.get(i).get("itemZhuangtai").toString().
						equals("缺考")) {// 判断是否全部得0分
					if (allowedFlag) {
						sList.add(studentList.get(i).get("itemName").toString());
					} else {
						if (completedFlag) {
							if (studentList.get(i).get("itemXuehao") != null) {
								sList.add(studentList.get(i).get("itemXuehao").toString());
							} else if (studentList.get(i).get("U_Name") != null) {
								sList.add(studentList.get(i).get("U_Name").toString());
							}
						} else {
							if (studentList.get(i).get("itemKaohao") != null) {
								sList.add(studentList.get(i).get("itemKaohao").toString() + "号");
							}
						}
					}
				}
				// flag freezes findpos and findindex at the first counted child, across all
				// students, while count totals every counted child.
				for (int m = 0; m < MarkSheetList2.item_list.size(); m++) {
					if (!flag) {
						findpos++;
						findindex = -1;
					}
					for (int n = 0; n < MarkSheetList2.item_list.get(m).children_item_list.size(); n++) {
						MarkSheet.children_item childrenlist = MarkSheetList2.item_list.get(m).children_item_list.get(n);
						if (!flag) {
							findindex++;
						}
						if (childrenlist.Item_Score.equals("-1")) {
							if (scoreMode.equals("1")) {
								if (Integer.parseInt(preferences.getString("verification_score", "0")) == 0) {
									childrenlist.Item_Score = "0.00";
								}
								// A Score_Type "0" child counts only when its full mark is
								// positive; any other type always counts.
								if (!childrenlist.Score_Type.equals("0") || (!childrenlist.MSI_Score.equals("0.00") && !childrenlist.MSI_Score.contains("-"))) {
									flag = true;
									count++;
								}
							} else {
								// Reached only when scoreMode is neither 0 nor 1; the unscored
								// child takes its MSI_Score.
								childrenlist.Item_Score = childrenlist.MSI_Score;
							}
						}
					}
				}
			}
		}
		// With scoringStarted set, only a verification_score of 1 blocks submission, and flag is
		// ignored. Otherwise busyFlag decides, and the first unscored child is selected
		// before the prompt.
		if (scoringStarted) {
			if (Integer.parseInt(preferences.getString("verification_score", "0")) == 1) {
				if (count != 0) {
					String string = String.format("还有%d项未打分，请完成打分再提交", count);
					new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示").setMessage(string)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							}).show();
					return;
				}
			}
		} else {
			if (!busyFlag && flag) {
				groupListView.setSelectedChild(findpos, findindex, true);
				String string = String.format("还有%d项未打分，请完成打分再提交", count);
				new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示").setMessage(string)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
				return;
			}
		}

		if (sList.size() != 0) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			if(markSheet.mark_sheet_list.size()>1){
				if(scoreMode.equals("0")){
					dlg.setTitle("以下学生成绩为满分");
				}else{
					dlg.setTitle("以下学生成绩为零分");
				}
			}else{
				if(scoreMode.equals("0")){
					dlg.setTitle("以下学生成绩为满分"+lastscoer+"分");
				}else{
					dlg.setTitle("以下学生成绩为零分");
				}
			}
			dlg.setMessage(joinWithComma(sList));
			dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					PublicPara.bflag = false;
					// The cached writeDialg value decides whether the pad opens blank ("0") or
					// preloaded with the image at field 1 of "1,<path>"; after signing the cache
					// is refreshed or reset according to isEnabled().
					String sign = preferences.getString("writeDialg", "0");
					if (sign.equals("0")) {
						new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
							@Override
							public void onSignature(final Object obj) {
								ScoreForGroupNewActivity activity = ScoreForGroupNewActivity.this;
								Bitmap images = callScaleBitmap(activity, (Bitmap) obj);

								setBackgroundBitmap(activity, images);
								setImageString(activity, contentStringOf(activity));

								if (globalSetting.isEnabled() == true) {
									preferences.edit().putString("writeDialg", "1,"
											+ convertBitmap(ScoreForGroupNewActivity.this, (Bitmap) obj)).commit();
								} else {
									preferences.edit().putString("writeDialg", "0").commit();
								}
							}
						}, getHandler(ScoreForGroupNewActivity.this)).show();
					} else {
						List<String> list = Arrays.asList(sign.replace(" ", "").split(","));
						setImageString(ScoreForGroupNewActivity.this, list.get(1));
						new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
							@Override
							public void onSignature(final Object obj) {
								ScoreForGroupNewActivity activity = ScoreForGroupNewActivity.this;
								Bitmap images = callScaleBitmap(activity, (Bitmap) obj);
								setBackgroundBitmap(activity, images);
								setImageString(activity, contentStringOf(activity));
								if (globalSetting.isEnabled() == true) {
									preferences.edit().putString("writeDialg", "1,"
											+ convertBitmap(ScoreForGroupNewActivity.this, (Bitmap) obj)).commit();
								} else {
									preferences.edit().putString("writeDialg", "0").commit();
								}
							}
						}, getHandler(ScoreForGroupNewActivity.this),
								AppUtils.loadBitmapAsPng(getImageString(ScoreForGroupNewActivity.this))).show();
					}

				}
			});
			dlg.setNegativeButton("不确定，我要调整", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog showExamPhotoDialog = dlg.create();
			showExamPhotoDialog.show();
		} else {
			// With nobody to confirm, the pad opens directly under the same cache rules.
			PublicPara.bflag = false;
			String sign = preferences.getString("writeDialg", "0");
			if (sign.equals("0")) {
				new SignatureDialog(this, new SignatureCallback() {
					@Override
					public void onSignature(final Object obj) {
						ScoreForGroupNewActivity activity = ScoreForGroupNewActivity.this;
						Bitmap images = callScaleBitmap(activity, (Bitmap) obj);

						setBackgroundBitmap(activity, images);
						setImageString(activity, contentStringOf(activity));
						if (globalSetting.isEnabled() == true) {
							preferences.edit().putString("writeDialg", "1," + convertBitmap(ScoreForGroupNewActivity.this, (Bitmap) obj)).commit();
						} else {
							preferences.edit().putString("writeDialg", "0").commit();
						}
					}
				}, handler).show();
			} else {
				List<String> list = Arrays.asList(sign.replace(" ", "").split(","));
				imageString = list.get(1);
				new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
					@Override
					public void onSignature(final Object obj) {
						ScoreForGroupNewActivity activity = ScoreForGroupNewActivity.this;
						Bitmap images = callScaleBitmap(activity, (Bitmap) obj);

						setBackgroundBitmap(activity, images);
						setImageString(activity, contentStringOf(activity));
						if (globalSetting.isEnabled() == true) {
							preferences.edit().putString("writeDialg", "1," + convertBitmap(ScoreForGroupNewActivity.this, (Bitmap) obj)).commit();
						} else {
							preferences.edit().putString("writeDialg", "0").commit();
						}
					}
				}, handler, AppUtils.loadBitmapAsPng(imageString)).show();
			}
		}
	}

    /**
     * Shortens text to two lines of the view's width minus three text sizes, ends it with "."
     * replaced by an arrow icon and enables link movement. It waits for the next global layout,
     * since the width is 0 before, and removes its listener so it runs once. A 300 px view with 10
     * px side padding and 40 px text leaves 280*2-120 = 440 px. Null text does nothing.
     */
    public final void setEllipsizedText(final TextView textView, final String text) {
        if (text == null)
            return;
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int paddingLeft = textView.getPaddingLeft();
                int paddingRight = textView.getPaddingRight();
                TextPaint paint = textView.getPaint();
                float oneCharWidth = textView.getTextSize() * 3.0F;
                // Room for two lines, minus space for the trailing icon
                float availableWidth = (textView.getWidth() - paddingLeft - paddingRight) * 2 - oneCharWidth;
                String displayText = TextUtils.ellipsize(text, paint, availableWidth, TextUtils.TruncateAt.END) + ".";
                SpannableStringBuilder sb = new SpannableStringBuilder(displayText);
                Drawable drawable = ScoreForGroupNewActivity.this.getResources().getDrawable(R.drawable.arrow_comment);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(drawable, 1);
                sb.setSpan(imageSpan, displayText.length() - 1, displayText.length(), 17);
                textView.setText(sb);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                if (Build.VERSION.SDK_INT >= 16) {
                    textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Re-measures every row of groupAdapter on a later main-loop pass and hands the heights to the
     * grid adapter in the same JSON shape as initViews, so the grid follows new text sizes.
     * adapter must exist by then.
     */
    public final void refreshView() {
        groupListView.post((new Runnable() {
            public void run() {
                // Measure every group and child row and pass the heights on as JSON
                JsonObject jo = new JsonObject();
                JsonArray groups_item_list = new JsonArray();
                for (int i = 0; i < getGroupAdapter(ScoreForGroupNewActivity.this).getGroupCount(); i++) {
                    getHeaderLayout(ScoreForGroupNewActivity.this).getHeight();
                    JsonObject groups_item = new JsonObject();
                    View viewGroup = getGroupAdapter(ScoreForGroupNewActivity.this).getGroupView(i, false, null, getGroupListView(ScoreForGroupNewActivity.this));
                    viewGroup.measure(0, 0);
                    groups_item.addProperty("groupId", Integer.valueOf(i));
                    groups_item.addProperty("groupHigh", Integer.valueOf(viewGroup.getMeasuredHeight()));
                    if (getGroupAdapter(ScoreForGroupNewActivity.this).getChildrenCount(i) == 0)
                        groups_item_list.add(groups_item);
                    JsonArray children_item_list = new JsonArray();
                    for (int j = 0; j < getGroupAdapter(ScoreForGroupNewActivity.this).getChildrenCount(i); j++) {
                        JsonObject children_item = new JsonObject();
                        View view = getGroupAdapter(ScoreForGroupNewActivity.this).getChildView(i, j, false, null, getGroupListView(ScoreForGroupNewActivity.this));
                        view.measure(0, 0);
                        children_item.addProperty("childId", Integer.valueOf(j));
                        children_item.addProperty("childHigh", Integer.valueOf(view.getMeasuredHeight()));
                        Log.i("childHigh", view.getMeasuredHeight() + "" + view.getHeight());
                        children_item_list.add(children_item);
                        if (j == getGroupAdapter(ScoreForGroupNewActivity.this).getChildrenCount(i) - 1) {
                            groups_item.add("children_item_list", children_item_list);
                            groups_item_list.add(groups_item);
                        }
                    }
                    if (i == getGroupAdapter(ScoreForGroupNewActivity.this).getGroupCount() - 1)
                        jo.add("highList", groups_item_list);
                }
                adapter.setHighData(jo);
            }
        }));
    }

    /**
     * Redraws the comment cells for positions 0 to array.size()-1 from remarks; the span offset
     * comes from array, so array is expected to be remarks itself, as loadScores passes it. The
     * footer cells must already exist for each position.
     */
    public void applyRemarks(List<String> array) {
        if(array.size()>0){
            for (int i = 0; i < array.size(); i++) {
                if (remarks.get(i).equals("")) {
                    ((ImageView) emptyIcons.get(i)).setVisibility(View.VISIBLE);
                    ((TextView) addCommentViews.get(i)).setVisibility(View.VISIBLE);
                    ((TextView) commentViews.get(i)).setVisibility(View.GONE);
                }else{
                    SpannableStringBuilder builder = new SpannableStringBuilder((String) remarks.get(i) + "" + "" + "" + "  icon");
                    WeakImageSpan imageSpan2 = new WeakImageSpan(this, R.drawable.arrow_comment, 1);
                    builder.setSpan(imageSpan2, ((String) array.get(i)).length() + 2, ((String) array.get(i)).length() + 6, 17);
                    ((TextView) commentViews.get(i)).setText((CharSequence) builder);
                    ((TextView) commentViews.get(i)).setTextColor(getResources().getColor(R.color.font_color));
                    setEllipsizedText((TextView) commentViews.get(i), remarks.get(i));
                    ((ImageView) emptyIcons.get(i)).setVisibility(View.GONE);
                    ((TextView) addCommentViews.get(i)).setVisibility(View.GONE);
                    ((TextView) commentViews.get(i)).setVisibility(View.VISIBLE);
                }

            }

        }

    }

    /**
     * Updates only the remark of an existing row for this rater, student, e_id "0", sheet 0's
     * MS_ID and es_id or "-1"; with no such row nothing is stored. Skipped for the demo user.
     */
    public final void saveRemark(final int position) {
        if (getIntent().getStringExtra("userID") != null && getIntent().getStringExtra("userID").equals("-1"))
            return;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("remark",remarks.get(position));
        if (!esId.equals(""))
        {
            db.update("studentinfo", values, "rater_id =?  and student_id =?  and e_id =?  and ms_id =?  and es_id =? ",new String[]{
                    globalSetting.getLoginInfo().U_ID, ((String)((HashMap)studentList.get(position)).get("U_ID").toString()), "0", markSheet.mark_sheet_list.get(0).MS_ID, esId });
        }
        else{
            db.update("studentinfo", values, "rater_id =?  and student_id =?  and e_id =?  and ms_id =?  and es_id =? ",new String[]{
                    globalSetting.getLoginInfo().U_ID, ((String)((HashMap)studentList.get(position)).get("U_ID").toString()), "0", markSheet.mark_sheet_list.get(0).MS_ID, "-1" });
        }
        DatabaseManager.getInstance().release();
    }

    /**
     * Score change callback from the grid. While autoScoreFlag is armed, loadScores runs first so
     * the rows exist; then the adapter's list becomes groupData, the student's total cell is
     * recomputed (mode "0" also fills unscored items) and, without an E_ID, the row is updated.
     */
    @Override
    public void onItemScoreChanged(List<HashMap<String, Object>> groupData, int position) {
        if (autoScoreFlag.booleanValue()) {
            Log.i(LogTags.TAG, "dbNoScoreBoo");
            loadScores();
        }
        this.groupData = groupData;
        DecimalFormat df = new DecimalFormat("0.00");
        ((TextView) scoreViews.get(position)).setText(df.format(computeScore(1, position)));
        if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID == null)
            saveScoreToDb(groupData, position);
    }

    /**
     * Updates si_score, si_items and remark on the row keyed by rater, student, e_id "0", the
     * student's own sheet MS_ID and es_id or "-1". Only existing rows change; loadScores creates
     * them. Skipped for the demo user.
     */
    public final void saveScoreToDb(List<HashMap<String, Object>> groupData, int position) {
        if (getIntent().getStringExtra("userID") != null && getIntent().getStringExtra("userID").equals("-1"))
            return;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("si_score",String.format("%.2f", new Object[] { computeScore(1, position) }));
        MarkSheet.MarkData itemList = (MarkSheet.MarkData)((HashMap)groupData.get(position)).get("markSheet");
        values.put("si_items",gson.toJson(itemList));
        values.put("remark",remarks.get(position));
        if (!esId.equals(""))
        {
            db.update("studentinfo", values, "rater_id =?  and student_id =?  and e_id =?  and ms_id =?  and es_id =? ",new String[]{
                    globalSetting.getLoginInfo().U_ID, ((String)((HashMap)studentList.get(position)).get("U_ID").toString()), "0", itemList.MS_ID, esId });
        }
        else{
            db.update("studentinfo", values, "rater_id =?  and student_id =?  and e_id =?  and ms_id =?  and es_id =? ",new String[]{
                    globalSetting.getLoginInfo().U_ID, ((String)((HashMap)studentList.get(position)).get("U_ID").toString()), "0", itemList.MS_ID, "-1" });
        }
        DatabaseManager.getInstance().release();
    }

    /**
     * Shows msg and closes the screen on confirm; message 10 uses it for the demo user.
     */
    public final void showMessageDialog(String msg) {
        (new AlertDialog.Builder(this, 3)).setTitle("提示").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ScoreForGroupNewActivity.this.finish();
            }
        }).show();
    }

    /**
     * Reports an absent student as Student_U_ID to AddScoreInfoWithMiss together with the login's
     * exam, station, room, rater and EU ids. Network errors and every result except "-99", which
     * leads to LoginActivity, are ignored.
     */
    public final void sendAddScoreRequest(String studentUserId) {
        SharedPreferences pref = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (!pref.contains("ipconfig"))
            return;
        String ipAddress = pref.getString("ipconfig", null);
        GlobalSetting ctx = (GlobalSetting)getApplication();
        LoginInfoType loginInfo = ctx.getLoginInfo();
        String url = pref.getString("ipPrefix", "http://") + ipAddress + "/AppDataInterface/HandScore.aspx/AddScoreInfoWithMiss";
        Ion.with(this).load(url).setBodyParameter("E_ID", loginInfo.E_ID).setBodyParameter("ES_ID", loginInfo.ES_ID).setBodyParameter("Room_ID", loginInfo.Room_ID).setBodyParameter("U_ID", loginInfo.U_ID).setBodyParameter("Student_U_ID", studentUserId).setBodyParameter("EU_ID", loginInfo.EU_ID).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null)
                    return;
                try {
                    // "-99" means the login session has expired
                    if (result.has("result") &&
                            result.get("result") != null && result.get("result").getAsString().equals("-99")) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ScoreForGroupNewActivity.this, 3);
                        dialogBuilder.setMessage("用户登录已过期，请重新登录");
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setTitle("错误");
                        dialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(ScoreForGroupNewActivity.this, LoginActivity.class);
                                ScoreForGroupNewActivity.this.startActivity(intent);
                                ScoreForGroupNewActivity.this.finish();
                            }
                        });
                        AlertDialog dialog = dialogBuilder.create();
                        dialog.show();
                    }
                    if (result.has("result") &&
                            result.get("result") != null) {
                        result.get("result").getAsString();
                        return;
                    }
                } catch (Exception exception) {}
            }
        });
    }

    /**
     * Builds one footer cell, columnWidth by 200 px, for a student position: an icon and an add
     * prompt, plus a two-line comment view hidden until a remark exists. The cell and the comment
     * view carry the position as a tag and open CommentActivity with request code 1, passing the
     * current remark when it is non-empty.
     */
    public final LinearLayout createCommentItem(final int position) {
        this.itemLayoutParams = new LinearLayout.LayoutParams(columnWidth, 200);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams textParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams textParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(this.itemLayoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        imageParams.gravity = Gravity.CENTER_VERTICAL;
        textParams1.gravity = Gravity.CENTER_VERTICAL;
        ImageView imageView = new ImageView(this);
        TextView textView1 = new TextView(this);
        TextView textView2 = new TextView(this);
        imageView.setLayoutParams(imageParams);
        textView1.setLayoutParams(textParams1);
        textView2.setLayoutParams(textParams2);
        textView2.setMaxLines(2);
        textView2.setEllipsize(TextUtils.TruncateAt.END);
        imageView.setBackgroundResource(R.drawable.comment_lay);
        linearLayout.setTag(Integer.valueOf(position));
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ScoreForGroupNewActivity.this, CommentActivity.class);
                if (!((String)getRemarks(ScoreForGroupNewActivity.this).get(((Integer)v.getTag()).intValue())).equals(""))
                    intent.putExtra("text", ((String)getRemarks(ScoreForGroupNewActivity.this).get(((Integer)v.getTag()).intValue())).toString());
                intent.putExtra("position", (Integer)v.getTag());
                ScoreForGroupNewActivity.this.startActivityForResult(intent, 1);
            }
        });
        textView2.setTag(Integer.valueOf(position));
        textView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ScoreForGroupNewActivity.this, CommentActivity.class);
                if (!((String)getRemarks(ScoreForGroupNewActivity.this).get(((Integer)v.getTag()).intValue())).equals(""))
                    intent.putExtra("text", ((String)getRemarks(ScoreForGroupNewActivity.this).get(((Integer)v.getTag()).intValue())).toString());
                intent.putExtra("position", (Integer)v.getTag());
                ScoreForGroupNewActivity.this.startActivityForResult(intent, 1);
            }
        });
        textView1.setText("添加评语");
        textView1.setTextSize(12.0F);
        // Both texts start from 12 sp in px, scaled by the ViewUtils factors and then by 0.75 on
        // large screens or 0.95 elsewhere.
        float fontSize = textView1.getTextSize();
        if (AppUtils.isLargeScreen(this)) {
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)((fontSize * ViewUtils.fontScale * ViewUtils.densityScale) * 0.75D));
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)((fontSize * ViewUtils.fontScale * ViewUtils.densityScale) * 0.75D));
        } else {
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)((fontSize * ViewUtils.fontScale * ViewUtils.densityScale) * 0.95D));
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)((fontSize * ViewUtils.fontScale * ViewUtils.densityScale) * 0.95D));
        }
        textView1.setTextColor(getResources().getColor(R.color.font_color));
        textView1.setPadding(dpToPx(10), 0, 0, 0);
        linearLayout.addView((View)imageView);
        linearLayout.addView((View)textView1);
        linearLayout.addView((View)textView2);
        textView2.setVisibility(View.GONE);
        textView2.setPadding(0, 10, 0, 10);
        this.emptyIcons.add(position, imageView);
        this.addCommentViews.add(position, textView1);
        this.commentViews.add(position, textView2);
        // remarks must already hold an entry for this position, so remarks is filled for every
        // student before the footer is built.
        if (this.remarks.get(position) != null && !((String)this.remarks.get(position)).equals("")) {
            SpannableStringBuilder builder = new SpannableStringBuilder((String)this.remarks.get(position) + "" + "" + "" + "  icon");
            WeakImageSpan imageSpan2 = new WeakImageSpan(this, R.drawable.arrow_comment, 1);
            builder.setSpan(imageSpan2, ((String)this.remarks.get(position)).length() + 2, ((String)this.remarks.get(position)).length() + 6, 17);
            ((TextView)this.commentViews.get(position)).setText((CharSequence)builder);
            ((TextView)this.commentViews.get(position)).setTextColor(getResources().getColor(R.color.font_color));
            setEllipsizedText(this.commentViews.get(position), this.remarks.get(position));
            ((ImageView)this.emptyIcons.get(position)).setVisibility(View.GONE);
            ((TextView)this.addCommentViews.get(position)).setVisibility(View.GONE);
            ((TextView)this.commentViews.get(position)).setVisibility(View.VISIBLE);
        }
        return linearLayout;
    }

	/**
	 * Saves every student after signing and then leaves. The save is posted to the main thread, so
	 * the navigation below is requested first and the save runs on a later main-loop pass. Absent
	 * students are reported through sendAddScoreRequest; the others get a text log and a new
	 * studentinfo row with the exam ids, signature path and remark.
	 */
	public final void saveAndNavigate() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < studentList.size(); i++) {
					// With an E_Type other than "1" the finish broadcast and the rowList updates
					// repeat for each student, and fetchStudentScore runs once, on the last one,
					// with the application token.
					if(globalSetting.getLoginInfo().E_Type!=null&&!globalSetting.getLoginInfo().E_Type.equals("1")){
						if(i==studentList.size()-1)ScoreForGroupNewActivity.callFetchStudentScore(ScoreForGroupNewActivity.this, globalSetting.token);
						Map<String, String> map = new HashMap<String, String>();
						if (globalSetting.getExamNo() != null) {
							map.put("Student_ID", globalSetting.getExamNo());
						}
						String con = "StudentFinish " + gson.toJson(map);
						Intent intent = new Intent();
						intent.setAction("com.upload.BroadcastReceiver");
						intent.putExtra("sendContent", con);
						sendBroadcast(intent);
						GlobalSetting globalSetting = (GlobalSetting) getApplication();
						for (HashMap<String,Object> hashMap:globalSetting.rowList){
							String sUid = (String) hashMap.get("U_ID");
							String name = (String) hashMap.get("itemName");
							// A comma-separated token lists several students: part j is matched
							// against rowList U_IDs and scored with computeScore(1, j), so the
							// token's order must follow studentList. A single token is scored with
							// getItemWeight instead.
							if(globalSetting.token.contains(",")){
								for (int j = 0; j < globalSetting.token.split(",").length; j++) {
									if(sUid.equals(globalSetting.token.split(",")[j])){
										hashMap.put("itemZhuangtai", "未上传");
										hashMap.put("itemFenshu", String.valueOf(new DecimalFormat("0.00").format(ScoreForGroupNewActivity.callComputeScore(ScoreForGroupNewActivity.this, 1, j))));
										break;
									}
								}
							}
							else if(sUid.equals(globalSetting.token)){
								hashMap.put("itemZhuangtai", "未上传");
								hashMap.put("itemFenshu", String.valueOf(ScoreForGroupNewActivity.getScoreWeight(ScoreForGroupNewActivity.this, 1)));
								Log.i("zzz123","sUid "+sUid+"--itemZhuangtai"+hashMap.get("itemZhuangtai")+"--name"+name);
								break;
							}
						}
						for (HashMap<String,Object> hashMap:globalSetting.rowList){
							if(hashMap.get("U_ID").equals(globalSetting.token)){
								hashMap.put("itemFenshu",String.format("%.2f", ScoreForGroupNewActivity.getScoreWeight(ScoreForGroupNewActivity.this, 1)));
								break;
							}
						}
					}
					// itemZhuangtai, itemXuehao and itemBanJi must be present for each student
					// saved here, since equals or toString is called on them.
					if(studentList.get(i).get("itemZhuangtai").equals("缺考")){
						ScoreForGroupNewActivity.callUpdateStudent(ScoreForGroupNewActivity.this, studentList.get(i).get("U_ID").toString());
					}else{
						String studentName = studentList.get(i).get("itemName").toString();
						String studentNum = studentList.get(i).get("itemXuehao").toString();

						Gson gson = new Gson();
						MarkSheet.MarkData mk = (MarkSheet.MarkData) studentList.get(i).get("markSheet");
						//生成txt存储
						String fileName = "";
						try {
							// The log file name joins a timestamp, the student name and number,
							// the decoded sheet name and the decoded rater name.
							fileName = AppUtils.getStorageDirectory(ScoreForGroupNewActivity.this, "ScoreLog") + "/" + AppUtils.getTimestamp() + "_" + studentName
									+ "_" + studentNum + "_" + URLDecoder.decode(mk.MS_Name, "UTF-8") + "_" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName ,"UTF-8") + ".txt";//数据目录
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// The log holds number, name, rater, latest time and sheet name, then one
						// Item_Score per line, then 合计 with the two-decimal total. The file is
						// opened in rwd mode and written at its end, so an existing file is
						// appended to.
						String content = "";
						try {
							content = "学工号:" + studentNum + "\r\n" + "考生姓名:" + studentName + "\r\n"
									+ "评委姓名:" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8") + "\r\n"
									+ "提交时间:" + globalSetting.getLatestTime() + "\r\n"
									+ "评分表:" + URLDecoder.decode(mk.MS_Name, "UTF-8") + "\r\n";
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						for (int a = 0; a < mk.item_list.size(); a++) {
							if (mk.item_list.get(a).children_item_list.size() >= 1)
							{
								for (int b = 0; b < mk.item_list.get(a).children_item_list.size(); b++) {
									MarkSheet.children_item citem = mk.item_list.get(a).children_item_list.get(b);
									content += citem.Item_Score + "\r\n";
									if (citem.Score_Type != "0" && citem.item_detail_list != null)//查找话术ID
									{
										// The first option whose MSIRD_Score equals the given
										// Item_Score supplies MSIRD_ID, which is then saved with
										// the sheet in si_items.
										for (int c = 0; c < citem.item_detail_list.size(); c++) {
											MarkSheet.detail_item detailitem = citem.item_detail_list.get(c);
											if (detailitem.MSIRD_Score.equals(citem.Item_Score)) {
												citem.MSIRD_ID = detailitem.MSIRD_ID;
												break;
											}
										}
									}
								}
							}
						}
						content += "合计：" + String.format("%.2f",  ScoreForGroupNewActivity.callComputeScore(ScoreForGroupNewActivity.this, 1, i));
						try {
							File file1 = new File(fileName);
							if (!file1.exists()) {
								Log.d("TestFile", "Create the file:" + fileName);
								file1.getParentFile().mkdirs();
								file1.createNewFile();
							}
							RandomAccessFile raf = new RandomAccessFile(file1, "rwd");
							try {
								raf.seek(file1.length());
								raf.write(content.getBytes());
							} finally {
								raf.close();
							}
						} catch (java.lang.Exception e1) {
							Log.e("TestFile", "Error on write File:" + e1);
						}

						String str = gson.toJson(mk);
						GlobalSetting globalSetting = (GlobalSetting) getApplication();
						ScoreForGroupNewActivity.setLoginInfo(ScoreForGroupNewActivity.this, globalSetting.loginInfo);
						// Each student opens its own writable database and closes it after the
						// insert.
						ScoreDbHelper dbHelper = new ScoreDbHelper(ScoreForGroupNewActivity.this);
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						final ContentValues cv = new ContentValues();
						cv.put("e_id", ScoreForGroupNewActivity.getLoginInfo(ScoreForGroupNewActivity.this).E_ID);
						cv.put("es_id", ScoreForGroupNewActivity.getLoginInfo(ScoreForGroupNewActivity.this).ES_ID);
						cv.put("room_id", ScoreForGroupNewActivity.getLoginInfo(ScoreForGroupNewActivity.this).Room_ID);
						cv.put("student_id", studentList.get(i).get("U_ID").toString());
						cv.put("rater_id", ScoreForGroupNewActivity.getLoginInfo(ScoreForGroupNewActivity.this).U_ID);
						cv.put("si_score", String.format("%.2f",  ScoreForGroupNewActivity.callComputeScore(ScoreForGroupNewActivity.this, 1, i)));
						cv.put("si_item", mk.MS_Name);
						cv.put("ms_id", mk.MS_ID);
						cv.put("eu_id", ScoreForGroupNewActivity.getLoginInfo(ScoreForGroupNewActivity.this).EU_ID);
						cv.put("si_items", str);
						cv.put("image", ScoreForGroupNewActivity.getImageString(ScoreForGroupNewActivity.this));
						cv.put("create_time", globalSetting.getLatestTime());
						cv.put("student_name", studentList.get(i).get("itemName").toString());
						cv.put("student_num", studentList.get(i).get("itemXuehao").toString());
						cv.put("uu_id", AppUtils.generateUuid());
						cv.put("remark", (String) ScoreForGroupNewActivity.getRemarks(ScoreForGroupNewActivity.this).get(i));
						cv.put("score_status", "0");
						try {
							cv.put("exam_name", URLDecoder.decode( globalSetting.getLoginInfo().E_Name,"UTF-8"));
							cv.put("station_name", URLDecoder.decode( globalSetting.getLoginInfo().ES_Name,"UTF-8"));
							cv.put("class_name", studentList.get(i).get("itemBanJi").toString());
							cv.put("room_names", URLDecoder.decode( globalSetting.getLoginInfo().Room_Name,"UTF-8"));
							cv.put("judges_name", URLDecoder.decode( globalSetting.getLoginInfo().U_TrueName,"UTF-8"));
							cv.put("url", preferences.getString("ipconfig", "server.example:7777"));
							cv.put("unit_code", preferences.getString("companyName", "examplecorp"));
							if(getIntent().getStringExtra("Qu_ID")!=null) {
								cv.put("qu_code", getIntent().getStringExtra("Qu_Code"));
								cv.put("qu_id", getIntent().getStringExtra("Qu_ID"));
							}else{
								cv.put("qu_code", "");
								cv.put("qu_id", "");
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						db.insert("studentinfo", "", cv);
						db.close();
					}
				}
			}
		});
		Intent intent = new Intent();
		SharedPreferences preference = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		Log.i("ContentValues", "addScoreInfo: "+preference.getString("putExtra",null));
		PublicPara.bflag = false;
		if(preference.getString("putExtra",null) != null &&preference.getString("putExtra",null).equals("0")) {
			intent.setClass(ScoreForGroupNewActivity.this, ScanScoreActivity.class);  //不向下层传
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else if(preference.getString("putExtra",null) != null &&preference.getString("putExtra",null).equals("1")) {
			intent.setClass(ScoreForGroupNewActivity.this, MainActivity.class);  //不向下层传
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}


	}

	/**
	 * Local save for logins without an E_ID, run by message 10. Each student gets a text log, and
	 * the row keyed by rater, student, e_id "0", sheet MS_ID and es_id or "-1" is updated; a new
	 * row is inserted when the update does not touch exactly one row. From a check list, counters
	 * and IsSubmitScore flags are updated and the student leaves the record list.
	 */
	public final void saveScores() {
		for (int i = 0; i < studentList.size(); i++) {
			String studentName = studentList.get(i).get("itemName").toString();
			String studentNum = studentList.get(i).get("U_Name").toString();
			Gson gson = new Gson();
			MarkSheet.MarkData mk = (MarkSheet.MarkData) studentList.get(i).get("markSheet");
			//生成txt存储
			String fileName = "";
			try {
				fileName = AppUtils.getStorageDirectory(ScoreForGroupNewActivity.this, "ScoreLog") + "/" + AppUtils.getTimestamp() + "_" + studentName
						+ "_" + studentNum + "_" + URLDecoder.decode(mk.MS_Name, "UTF-8") + "_" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName,"UTF-8") + ".txt";//数据目录
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String content = "";
			try {
				content = "学工号:" + studentNum + "\r\n" + "考生姓名:" + studentName + "\r\n"
						+ "评委姓名:" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName,"UTF-8") + "\r\n"
						+ "提交时间:" + globalSetting.getLatestTime() + "\r\n"
						+ "评分表:" + URLDecoder.decode(mk.MS_Name, "UTF-8") + "\r\n";
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}

			for (int a = 0; a < mk.item_list.size(); a++) {
				if (mk.item_list.get(a).children_item_list.size() >= 1)
				{
					for (int b = 0; b < mk.item_list.get(a).children_item_list.size(); b++) {
						MarkSheet.children_item citem = mk.item_list.get(a).children_item_list.get(b);
						content += citem.Item_Score + "\r\n";
						if (citem.Score_Type != "0" && citem.item_detail_list != null)//查找话术ID
						{
							for (int c = 0; c < citem.item_detail_list.size(); c++) {
								MarkSheet.detail_item detailitem = citem.item_detail_list.get(c);
								if (detailitem.MSIRD_Score.equals(citem.Item_Score)) {
									citem.MSIRD_ID = detailitem.MSIRD_ID;
									break;
								}
							}
						}
					}
				}
			}
			content += "合计：" + String.format("%.2f", computeScore(1,i));
			try {
				File file1 = new File(fileName);
				if (!file1.exists()) {
					Log.d("TestFile", "Create the file:" + fileName);
					file1.getParentFile().mkdirs();
					file1.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(file1, "rwd");
				try {
					raf.seek(file1.length());
					raf.write(content.getBytes());
				} finally {
					raf.close();
				}
			} catch (java.lang.Exception e1) {
				Log.e("TestFile", "Error on write File:" + e1);
			}

			String str = gson.toJson(mk);
			/*保存到本地数据库*/
			GlobalSetting globalSetting = (GlobalSetting) getApplication();
			loginInfo = globalSetting.loginInfo;

			final ScoreDbHelper dbHelper = new ScoreDbHelper(ScoreForGroupNewActivity.this);
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			if (loginInfo.E_ID == null) {
				final ContentValues cv = new ContentValues();
				String e_id = "-1";
				cv.put("e_id", e_id);

				if (!esId.equals("")) {
					if (ScoredFragment.checkInfo != null) {
						ScoredFragment.checkInfo.recordlist.get(globalSetting.getCurrentIndex()).Scored_Count = String.valueOf(Integer.valueOf(ScoredFragment.checkInfo.recordlist.get(globalSetting.getCurrentIndex()).Scored_Count) + 1);
					}
					cv.put("es_id", esId);
					for (int j = 0; j < globalSetting.getUserList().size(); j++) {
						if (((CheckInfoModle.User_List) globalSetting.getUserList().get(j)).U_ID.toString().equals(studentList.get(i).get("U_ID").toString())) {
							((CheckInfoModle.User_List) globalSetting.getUserList().get(j)).IsSubmitScore = "1";
						}
					}
				} else {
					cv.put("es_id", "-1");
				}
				cv.put("room_id", "-1");
				cv.put("student_id", studentList.get(i).get("U_ID").toString());
				cv.put("rater_id", loginInfo.U_ID);
				cv.put("si_score", String.format("%.2f", computeScore(1,i)));
				cv.put("si_item", mk.MS_Name);
				cv.put("ms_id", mk.MS_ID);
				cv.put("eu_id", "-1");
				cv.put("si_items", str);
				Log.i("signPath", imageString);
				//得到当前图片的路径
				cv.put("image", imageString);
				cv.put("remark", remarks.get(i));
				cv.put("student_name", studentList.get(i).get("itemName").toString());
				cv.put("student_num", studentList.get(i).get("U_Name").toString());
				if (globalSetting.getLatestTime() == null || (globalSetting.getLatestTime() != null && globalSetting.getLatestTime().equals(""))) {
					Log.i("run222", "111111");
					SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date currt = new Date(System.currentTimeMillis());
					String currd = sim.format(currt);
					currd = currd + "";
					cv.put("create_time", currd);
				} else {
					Log.i("run222", "222222");
					cv.put("create_time", globalSetting.getLatestTime());
				}
				cv.put("uu_id", AppUtils.generateUuid());
				cv.put("score_status", "0");
				try {
					cv.put("judges_name", URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				cv.put("unit_code", preferences.getString("companyName", "examplecorp"));
				cv.put("url", preferences.getString("ipconfig", "server.example:7777"));
				// A row created by clearScoreRecords gives count 1 and no insert; no row gives 0
				// and an insert.
				int count = db.update("studentinfo", cv, "rater_id =?  and student_id =?  and e_id =?  and ms_id =?  and es_id =? ", new String[]{globalSetting.getLoginInfo().U_ID, studentList.get(i).get("U_ID").toString(), "0", mk.MS_ID, esId.equals("") ? "-1" : esId});
				if (count == 1) {
				} else {
					Log.i("update20241217", "run: " + count);
					db.insert("studentinfo", "", cv);
				}
				// Only the first record with the student's U_ID is removed.
				if (globalSetting.getRecordList() != null) {
					for (int j = 0; j < globalSetting.getRecordList().size(); j++) {
						if (((OrganizeStundentListModle.recordList) globalSetting.getRecordList().get(j)).U_ID.toString().equals(studentList.get(i).get("U_ID").toString())) {
							globalSetting.getRecordList().remove(j);//不重复移除
							break;
						}
					}
				}
				// The next screen is opened only after the last student.
				// Each pass opens its own helper and closes it at the end of the pass.
				if (i == studentList.size() - 1) {
					db.close();
					Intent intent = new Intent();
					intent.setClass(ScoreForGroupNewActivity.this, OsceNowScanActivity.class);
					if (!esId.equals("")) {
						intent.putExtra("checkScore", "1");
					}
					startActivity(intent);
					finish();
				}
			}
			dbHelper.close();
		}
	}

    /**
     * View holder for one child row: the item text, its full-mark text and the row layout.
     */
    public class ChildViewHolder {
        public MTextView itemText;
        //子评分项分数
        public TextView score;
        public LinearLayout itemLayout;
    }

    /**
     * View holder for one group row: the title, the group's full-mark text, the layout and the
     * divider shown above every group but the first.
     */
    public class GroupViewHolder {
        //父评分项文本栏
        public MTextView title;
        public TextView groupScoreText;
        public LinearLayout groupLayout;
        public View divider;
    }

    /**
     * Shows the items of one student's sheet from groupData as groups and children, with full
     * marks rather than given scores. The student is groupIndex, which getGroupCount resets to the
     * activity's selectedIndex on every call. initViews and refreshView also inflate its rows only
     * to measure their heights.
     */
    public class ScoreExpandableAdapter extends BaseExpandableListAdapter {
        public Context context;

        public int groupIndex;

        public ScoreExpandableAdapter(Context context, String tabid) {
            this.context = context;
            // 选中 U_ID 与 tabid 相同的评分数据
            if (tabid != null) {
                for (int i = 0; i < ScoreForGroupNewActivity.getGroupData(ScoreForGroupNewActivity.this).size(); i++) {
                    HashMap hash = (HashMap) ScoreForGroupNewActivity.getGroupData(ScoreForGroupNewActivity.this).get(i);
                    if (hash.get("U_ID").equals(tabid)) {
                        groupIndex = i;
                        break;
                    }
                }
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {


            if (markSheet != null) {
                MarkSheet.MarkData mData = (MarkSheet.MarkData) ((HashMap) ScoreForGroupNewActivity
                        .getGroupData(ScoreForGroupNewActivity.this).get(groupIndex)).get("markSheet");

                Object item;
                // An item without a child list stands for itself as its child.
                if (mData.item_list.get(groupPosition).children_item_list == null) {
                    item = mData.item_list.get(groupPosition);
                } else {
                    item = mData.item_list.get(groupPosition).children_item_list
                            .get(childPosition);
                }

                return item;
            }

            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }


        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            SharedPreferences userInfo =
                    context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
            DecimalFormat df = new DecimalFormat("0.00");

            ChildViewHolder childViewHolder = null;
            // New rows get a holder, a scaled score size (0.75 on large screens, 0.95 otherwise)
            // and an item text of retryCount sp registered in averageTextViews; reused rows keep
            // theirs.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();

                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.details_children_list_view, null);
                childViewHolder = new ChildViewHolder();
                childViewHolder.itemText = (MTextView) convertView.findViewById(R.id.id);
                childViewHolder.itemLayout =
                        (LinearLayout) convertView.findViewById(R.id.item_layout);
                childViewHolder.score = (TextView) convertView.findViewById(R.id.console);
                float textSize = childViewHolder.score.getTextSize();
                if (AppUtils.isLargeScreen(ScoreForGroupNewActivity.this)) {
                    childViewHolder.score
                            .setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize * ViewUtils.scale * ViewUtils.fontScale * 0.75));
                } else {
                    childViewHolder.score
                            .setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize * ViewUtils.scale * ViewUtils.fontScale * 0.95));
                }
                averageTextViews.add(childViewHolder.itemText);
                childViewHolder.itemText.setTextSize(ScoreForGroupNewActivity.getRetryCount(ScoreForGroupNewActivity.this));
                SegmentSeekBarView seekbarView
                        = (SegmentSeekBarView) convertView.findViewById(R.id.seekbar_view);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }

            try {
                if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
                    MarkSheet.MarkData mData = (MarkSheet.MarkData) ((HashMap) ScoreForGroupNewActivity
                            .getGroupData(ScoreForGroupNewActivity.this).get(groupIndex)).get("markSheet");
                    if (groupPosition < mData.item_list.size()) {
                        Log.i("sss", groupIndex + "");

                        MarkSheet.children_item item =
                                mData.item_list.get(groupPosition).children_item_list
                                        .get(childPosition);


                        // The score column shows the full mark: blank for a Score_Type "0" child
                        // worth "0.00", "0.00" for a negative mark, otherwise MSI_Score as stored.
                        if (item.Score_Type.equals("0") && item.MSI_Score.equals("0.00")) {
                            childViewHolder.score.setText("");
                        } else if (item.MSI_Score.contains("-")) {
                            childViewHolder.score.setText("0.00");
                        } else {
                            childViewHolder.score.setText(item.MSI_Score);

                        }

                        // The item text is given the score's measured width so the two share the
                        // row.
                        childViewHolder.score.measure(0, 0);
                        childViewHolder.itemText
                                .setTextWidth(childViewHolder.score.getMeasuredWidth());
                        childViewHolder.itemLayout.setMinimumHeight(150);
                        // MSI_Item is URL-encoded in the sheet and decoded for display.
                        String text = URLDecoder.decode(item.MSI_Item, "UTF-8");
                        childViewHolder.itemText.setText(text);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return convertView;
        }


        @Override
        public int getChildrenCount(int groupPosition) {
            // An item whose children_item_list is null gets one synthetic child with its own id,
            // text and mark and Item_Score "-1", stored into the student's sheet so later calls
            // and the grid see it; totalView then shows the current sheet's MS_Sum with two
            // decimals, which must parse as a BigDecimal.
            int count = 0;
            Log.d("getChildrenCount ", markSheet + "");
            if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
                MarkSheet.MarkData mData = (MarkSheet.MarkData) ((HashMap) ScoreForGroupNewActivity
                        .getGroupData(ScoreForGroupNewActivity.this).get(groupIndex)).get("markSheet");
                if (mData.item_list.get(groupPosition).children_item_list == null) {
                    DecimalFormat df = new DecimalFormat("0.00");
                    String sum = df.format(new BigDecimal(
                            markSheet.mark_sheet_list.get(currentSheetIndex).MS_Sum));
                    Log.i("lll", "onItemClick8");
                    totalView.setText(sum);

                    // 没有子评分项时，把评分项本身作为唯一的子项
                    List<MarkSheet.children_item> children_item_list = new ArrayList<MarkSheet.children_item>();
                    MarkSheet.Items mItem = mData.item_list.get(groupPosition);
                    MarkSheet.children_item item = new MarkSheet.children_item();
                    item.MSI_ID = mItem.MSI_ID;
                    item.MSI_Item = mItem.MSI_Item;
                    item.MSI_Score = mItem.MSI_Score;
                    item.Item_Score = "-1";
                    try {

                        children_item_list.add(item);
                        mData.item_list.get(groupPosition).children_item_list = children_item_list;

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    count = 1;
                } else {
                    DecimalFormat df = new DecimalFormat("0.00");
                    Log.i("lll", df.format(
                            new BigDecimal(
                                    mData.MS_Sum)) + "分--9");

                    count = mData.item_list.get(groupPosition).children_item_list.size();
                }

            }

            return count;
        }

        @Override
        public Object getGroup(int groupPosition) {

            Object group = null;
            Log.d("getGroup ", markSheet + "");
            if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
                MarkSheet.MarkData mData = (MarkSheet.MarkData) ((HashMap) ScoreForGroupNewActivity
                        .getGroupData(ScoreForGroupNewActivity.this).get(groupIndex)).get("markSheet");

                group = mData.item_list.get(groupPosition);

            }
            return group;
        }

        @Override
        public int getGroupCount() {
            // This replaces the index chosen from tabid in the constructor on every call, so the
            // groups always come from the score data at selectedIndex.
            groupIndex = selectedIndex;
            int count = 0;
            if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
                MarkSheet.MarkData mData = (MarkSheet.MarkData) ((HashMap) ScoreForGroupNewActivity
                        .getGroupData(ScoreForGroupNewActivity.this).get(groupIndex)).get("markSheet");

                count = mData.item_list.size();
            }
            return count;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // The title is the decoded MSI_Item and the group score is the sum of the children's
            // non-negative marks: children worth 2 and 3 show 5.00, 0.00 and -1 show 0.00, and
            // 0.00 alone shows nothing.
            GroupViewHolder groupHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.details_group_list_view, null);
                groupHolder = new GroupViewHolder();
                groupHolder.groupLayout =
                        (LinearLayout) convertView.findViewById(R.id.group_item_layout);
                if (groupHolder.groupLayout != null) {
                    ViewUtils.adaptLayout(groupHolder.groupLayout, true);
                }
                groupHolder.title = (MTextView) convertView.findViewById(R.id.title);
                groupHolder.groupScoreText = (TextView) convertView.findViewById(2131231270);
                groupHolder.title = (MTextView) convertView.findViewById(R.id.title);
                groupHolder.divider = convertView.findViewById(R.id.divider);
                groupHolder.title.setTextColor(getResources().getColor(R.color.main_bg_color));
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupViewHolder) convertView.getTag();
            }
            // The divider separates each group from the one above it, so the first group has none.
            if (groupPosition != 0) {
                groupHolder.divider.setVisibility(View.VISIBLE);
            } else {
                groupHolder.divider.setVisibility(View.GONE);
            }

            try {
                if (markSheet != null) {
                    MarkSheet.MarkData mData = (MarkSheet.MarkData) ((HashMap) ScoreForGroupNewActivity
                            .getGroupData(ScoreForGroupNewActivity.this).get(groupIndex)).get("markSheet");

                    if (mData.item_list.size() > groupPosition) {
                        Log.i(LogTags.TAG, "getGroupView: " + markSheet.mark_sheet_list.size());

                        Log.i(LogTags.TAG, "getGroupView1: " + mData.item_list.get(groupPosition).MSI_Item);

                        String text = URLDecoder.decode(mData.item_list.get(groupPosition).MSI_Item, "UTF-8");

                        groupHolder.title.setText(text);
                        Double all_score = 0.00;
                        Double yes_score = 0.00;
                        Boolean everyScoring_item_hasLose = false;
                        for (int i = 0; i < mData.item_list.get(groupPosition).children_item_list.size(); i++) {
                            if (!mData.item_list.get(groupPosition).children_item_list.get(i).Item_Score.equals("-1") &&
                                    !mData.item_list.get(groupPosition).children_item_list.get(i).Item_Score.equals("请评分")) {
                                all_score = all_score + Double.valueOf(mData.item_list.get(groupPosition).children_item_list.get(i).Item_Score);
                            }
                            if (!mData.item_list.get(groupPosition).children_item_list.get(i).MSI_Score.contains("-")) {
                                yes_score = yes_score + Double.valueOf(mData.item_list.get(groupPosition).children_item_list.get(i).MSI_Score);
                            } else {
                                everyScoring_item_hasLose = true;
                            }
                        }
                        DecimalFormat df = new DecimalFormat("0.00");

                        if (df.format(yes_score).equals("0.00")) {
                            if (everyScoring_item_hasLose)
                                groupHolder.groupScoreText.setText("0.00");
                            else {
                                groupHolder.groupScoreText.setText("");
                            }
                        } else {
                            groupHolder.groupScoreText.setText(df.format(yes_score));
                        }
                        groupHolder.groupScoreText.measure(0, 0);
                        groupHolder.title
                                .setTextWidth(groupHolder.groupScoreText.getMeasuredWidth());

                    }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions and are reported as stable.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

	public static String getImageString(ScoreForGroupNewActivity activity) {
		return activity.imageString;
	}

	public static String setImageString(ScoreForGroupNewActivity activity, String value) {
		activity.imageString = value;
		return value;
	}

	/**
	 * Writes backgroundBitmap to a new PNG through buildExamNo and returns its path; each call
	 * creates a new file.
	 */
	public static String contentStringOf(ScoreForGroupNewActivity activity) {
		return activity.buildExamNo();
	}

	public static Handler getHandler(ScoreForGroupNewActivity activity) {
		return activity.handler;
	}

	/**
	 * Writes the bitmap to the fixed signature file through bitmapToBase64 and returns that path,
	 * which callers cache as "1,<path>".
	 */
	public static String convertBitmap(ScoreForGroupNewActivity activity, Bitmap bitmap) {
		return activity.bitmapToBase64(bitmap);
	}

	/**
	 * warningTimer's tick for the scoring phase.
	 */
	public static void callRefreshList(ScoreForGroupNewActivity activity) {
		activity.toggleStateTwo();
	}

	/**
	 * dp to px as a float after dpToPx's int rounding: 10 dp at density 2.75 gives 28.0.
	 */
	public static float scaledSizeOf(ScoreForGroupNewActivity activity, int value) {
		return activity.dpToPx(value);
	}

	public static ScoreHelper getScoreHelper(ScoreForGroupNewActivity activity) {
		return activity.scoreHelper;
	}

	/**
	 * warningTimer's tick for the exam phase.
	 */
	public static void callUpdateStatus(ScoreForGroupNewActivity activity) {
		activity.toggleStateOne();
	}

    public static ScoreExpandableAdapter getGroupAdapter(ScoreForGroupNewActivity activity) {
        return activity.groupAdapter;
    }

    /**
     * null gives null, an empty list gives "", and ["A","B"] gives "A,B" with no spaces.
     */
    public static String joinWithComma(List<String> list) {
        if (list == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (String item : list) {
            if (first) {
                first = false;
            } else {
                result.append(",");
            }
            result.append(item);
        }
        return result.toString();
    }

    public static TextView getExamNoView(ScoreForGroupNewActivity activity) {
        return activity.examNoView;
    }

    public static String getCurrentId(ScoreForGroupNewActivity activity) {
        return activity.currentId;
    }

    public static TextView getClassView(ScoreForGroupNewActivity activity) {
        return activity.classView;
    }

    /**
     * Submission check for E_ID logins from the tally button.
     */
    public static void callLoadData(ScoreForGroupNewActivity activity) {
        activity.whetherLoadData();
    }

    public static void callHandleResult(ScoreForGroupNewActivity activity, Object value) {
        activity.initExpandableList(value);
    }

    public static Timer getBeforeExamTimer(ScoreForGroupNewActivity activity) {
        return activity.beforeExamTimer;
    }

    public static Timer setBeforeExamTimer(ScoreForGroupNewActivity activity, Timer timer) {
        activity.beforeExamTimer = timer;
        return timer;
    }

    /**
     * Local save run by message 10 for logins without an E_ID.
     */
    public static void callSaveScore(ScoreForGroupNewActivity activity) {
        activity.saveScores();
    }

    public static String callFormatTime(ScoreForGroupNewActivity activity, long millis) {
        return activity.formatTime(millis);
    }

    /**
     * Entry for setDownTime's refreshTimer, one tick per second.
     */
    public static void callStartTimer(ScoreForGroupNewActivity activity) {
        activity.tickExamTimer();
    }

    /**
     * Runs one tickCountdown step.
     */
    public static void callStopTimer(ScoreForGroupNewActivity activity) {
        activity.tickCountdown();
    }

    public static int getPendingCount(ScoreForGroupNewActivity activity) {
        return activity.pendingCount;
    }

    public static TextView getNameView(ScoreForGroupNewActivity activity) {
        return activity.nameView;
    }

    public static int getRetryCount(ScoreForGroupNewActivity activity) {
        return activity.retryCount;
    }

    public static AnimatedMessageDialog getLoadingDialog(ScoreForGroupNewActivity activity) {
        return activity.loadingDialog;
    }

    /**
     * Finish report used by saveAndNavigate for the last student.
     */
    public static void callFetchStudentScore(ScoreForGroupNewActivity activity, String studentId) {
        activity.fetchStudentScore(studentId);
    }

    /**
     * Wait before the exam in ms, shown by message 7.
     */
    public static long getWaitingTime(ScoreForGroupNewActivity activity) {
        return activity.beforeStartMs;
    }

    public static Boolean getPendingFlag(ScoreForGroupNewActivity activity) {
        return activity.pendingFlag;
    }

    public static TextView getAverageText(ScoreForGroupNewActivity activity) {
        return activity.averageText;
    }

    public static Boolean setPendingFlag(ScoreForGroupNewActivity activity, Boolean flag) {
        activity.pendingFlag = flag;
        return flag;
    }

    public static TextView getScoreTextView(ScoreForGroupNewActivity activity) {
        return activity.scoreTextView;
    }

    public static LoginInfoType getLoginInfo(ScoreForGroupNewActivity activity) {
        return activity.loginInfo;
    }

    public static LinearLayout getHeaderLayout(ScoreForGroupNewActivity activity) {
        return activity.headerLayout;
    }

    public static LoginInfoType setLoginInfo(ScoreForGroupNewActivity activity, LoginInfoType info) {
        activity.loginInfo = info;
        return info;
    }

    public static TextToSpeech getTextToSpeech(ScoreForGroupNewActivity activity) {
        return activity.textToSpeech;
    }

    public static List getRemarks(ScoreForGroupNewActivity activity) {
        return activity.remarks;
    }

    /**
     * examCode, compared with "0" by message 1.
     */
    public static String getTimeFlag(ScoreForGroupNewActivity activity) {
        return activity.examCode;
    }

    /**
     * Reports an absent student through sendAddScoreRequest.
     */
    public static void callUpdateStudent(ScoreForGroupNewActivity activity, String value) {
        activity.sendAddScoreRequest(value);
    }

    public static void callShowMessage(ScoreForGroupNewActivity activity, String message) {
        activity.showMessageDialog(message);
    }

    /**
     * Save and navigation for E_ID logins, run by message 10.
     */
    public static void callSubmitScore(ScoreForGroupNewActivity activity) {
        activity.saveAndNavigate();
    }

    /**
     * Same side effects as computeScore: in mode "0" it fills unscored items with their full mark.
     */
    public static Double callComputeScore(ScoreForGroupNewActivity activity, int first, int second) {
        return activity.computeScore(first, second);
    }

    public static void callUpdateView(ScoreForGroupNewActivity activity) {
        activity.refreshView();
    }

    /**
     * Reloads or creates the saved rows through loadScores.
     */
    public static void callResetScore(ScoreForGroupNewActivity activity) {
        activity.loadScores();
    }

    public static TextView getExamTimeView(ScoreForGroupNewActivity activity) {
        return activity.examTimeView;
    }

    /**
     * Release request through fetchStudentScores, used by the header back confirmation.
     */
    public static void callClearScore(ScoreForGroupNewActivity activity) {
        activity.fetchStudentScores();
    }

    public static long getElapsedTime(ScoreForGroupNewActivity activity) {
        return activity.elapsedMillis;
    }

    /**
     * 0 shrinks the item text, any other value enlarges it.
     */
    public static void callSelectItem(ScoreForGroupNewActivity activity, int index) {
        activity.adjustTextSize(index);
    }

    public static TextView getGradeView(ScoreForGroupNewActivity activity) {
        return activity.gradeView;
    }

    public static void callInitViews(ScoreForGroupNewActivity activity) {
        activity.initViews();
    }

    public static Boolean getAllowPartialSubmit(ScoreForGroupNewActivity activity) {
        return activity.allowPartialSubmit;
    }

    public static TextView getStateView(ScoreForGroupNewActivity activity) {
        return activity.stateView;
    }

    /**
     * The raw list that computeScore and the adapters read sheets from.
     */
    public static List getGroupData(ScoreForGroupNewActivity activity) {
        return activity.groupData;
    }

    public static String getScoreMode(ScoreForGroupNewActivity activity) {
        return activity.scoreMode;
    }

    public static Boolean getAutoScoreFlag(ScoreForGroupNewActivity activity) {
        return activity.autoScoreFlag;
    }

    public static Boolean getAllowedFlag(ScoreForGroupNewActivity activity) {
        return activity.allowedFlag;
    }

    public static boolean isBusy(ScoreForGroupNewActivity activity) {
        return activity.busyFlag;
    }

    public static boolean isScoringStarted(ScoreForGroupNewActivity activity) {
        return activity.scoringStarted;
    }

    public static MListView getGroupListView(ScoreForGroupNewActivity activity) {
        return activity.groupListView;
    }

    public static Bitmap setBackgroundBitmap(ScoreForGroupNewActivity activity, Bitmap bitmap) {
        activity.backgroundBitmap = bitmap;
        return bitmap;
    }

    public static Bitmap callScaleBitmap(ScoreForGroupNewActivity activity, Bitmap bitmap) {
        return activity.resizeBitmap(bitmap);
    }

    /**
     * Remaining exam time in ms, shown by messages 1, 5 and 9.
     */
    public static long getRemainingTime(ScoreForGroupNewActivity activity) {
        return activity.countdownMillis;
    }

	/**
	 * The handler writes the two-digit hour, minute and second fields of the countdown into the
	 * three views initViews binds in the countdown layout (ll_timing), the label into messageView
	 * and blinks and colours alertView.
	 */
	public static TextView getHourView(ScoreForGroupNewActivity activity) {
		return activity.tv_timer;
	}

	public static TextView getMinuteView(ScoreForGroupNewActivity activity) {
		return activity.tv_shengyv;
	}

	public static TextView getSecondView(ScoreForGroupNewActivity activity) {
		return activity.tv_kaoshiName;
	}

	public static TextView getMessageView(ScoreForGroupNewActivity activity) {
		return activity.messageView;
	}

	public static TextView getAlertView(ScoreForGroupNewActivity activity) {
		return activity.alertView;
	}

	public static Boolean getCompletedFlag(ScoreForGroupNewActivity activity) {
		return activity.completedFlag;
	}

	/**
	 * getItemWeight on the activity's sheet at currentSheetIndex, with its mode "0" side effects.
	 */
	public static float getScoreWeight(ScoreForGroupNewActivity activity, int flag) {
		return activity.getItemWeight(flag);
	}
}
