/*
 * Lets an examiner score one student against a list of mark sheets, one sheet at a time, in an
 * expandable list with previous and next buttons, a countdown clock, spoken time reminders and a
 * sign or save button. onCreate deep-copies the shared mark sheet, builds the list and footer, and
 * starts one of the timers. Timer threads only post numbered messages to handler, which redraws
 * the clock on the main thread. calcScore turns item scores into sheet totals. saveScore and
 * loadSavedScores keep draft rows in the local studentinfo table, and checkAndSubmit leads through
 * the signature dialog to saveScoresAndNext and the upload methods.
 */
package com.velmelix.webview;

import com.koushikdutta.async.future.FutureCallback;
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
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.RequiresApi;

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
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.OrganizeStundentListModle;
import com.tormeza.model.PublicPara;
import com.tormeza.model.SocketSendModel;
import com.velmelix.webview.OsceNow.OsceNowScanActivity;
import com.velmelix.webview.tools.GroupView.MListView;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

/**
 * 评分界面
 *
 * Activity whose fields hold the scoring screen's state; all are public, so other classes may read
 * and change them directly.
 */
public class OsceNowScoresPreviousNextActivity extends Activity{

	public static long lastSetLabelTime;

	/**
	 * Milliseconds left on the exam clock at which the first spoken reminder fires.
	 * loadSpeakSettings fills it from the "speakTime3" minutes, so "1" gives 60000. The tick
	 * methods compare it with ==, and examRemaining falls in 1000 ms steps, so the reminder fires
	 * only when a step lands exactly on this value. A setting of 0.01 minutes (600 ms) never
	 * matches a clock that started on a whole second.
	 */
	public long elapsedTime;

	/**
	 * Exam session id from the "checkId" extra; it stays "" when that extra is missing or empty.
	 * Empty means no session: queries and rows then use "-1" for es_id, the back label reads 返回
	 * instead of 暂存, onCreate does not call refreshMarkSheets, and loadSavedScores does not pass
	 * saved sheets through mergeMarkData.
	 */
	public String examSessionId = "";

	public TextView descriptionView;

	public LinearLayout contentLayout;

	/**
	 * Resized signature bitmap, set through setBit in the signature callbacks. saveScreenshot
	 * compresses exactly this field, so it must be set before that call or the compress call has
	 * no bitmap to work on.
	 */
	public Bitmap screenshot;

	//分段时间设置的第一个数
	public String currentCode;

	public String currentId;

	// android 自带的文字转语音对象
	public TextToSpeech speechEngine;

	public LinearLayout.LayoutParams itemLayoutParams;

	/**
	 * Text view that shows the current sheet's remark followed by an icon span. buildCommentRow
	 * creates it hidden, and it is shown in place of addIcon and addCommentText whenever remarks
	 * holds a non-empty text for currentIndex.
	 */
	public TextView commentView;

	//+图标
	public ImageView addIcon;

	public LinearLayout footerPanel;

	//+评语
	public TextView addCommentText;

	public LinearLayout footerLayout;

	public TextView checklistTitleView;

	//每条数据的备注，评语列表
	public List<String> remarks;

	public GlobalSetting globalSetting;

	public ImageView rightImageView;

	public LinearLayout backButtonLayout;

	/**
	 * Hour digits of the clock. getHourView returns this view, and handler cases 1, 2 and 7 write
	 * the first two characters of formatTime into it.
	 */
	public TextView firstHintView;

	public LinearLayout actionLayout;

	public long lastActionTime;

	/**
	 * Scoring time left in milliseconds, read from the bundle's "scoreElapseTime". tickCountdown
	 * starts lowering it only once examRemaining is no longer positive, and handler case 2 draws
	 * it.
	 */
	public long endTime;

	public TextView checklistCountView;

	public LinearLayout headerLayout;

	public TextView titleView;

	public TextView previousLabelView;

	public TextView nextLabelView;

	/**
	 * Timer that runs tickBeforeStart once a second while restoreState is in the Before state.
	 * tickBeforeStart cancels and clears it when the wait reaches zero, and onDestroy cancels it
	 * too.
	 */
	public Timer autoSaveTimer;

	public TextView examTimeText;

	public ExpandableListView markList;

	public RelativeLayout rootLayout;

	public TextView studentNameView;

	public List<MListView> listViews;

	public LinearLayout bottomLayout;

	// 登陆用户信息实体
	public LoginInfoType loginInfo;

	public LinearLayout bottomBar;

	public AnimatedMessageDialog messageDialog;

	public OsceScoreExpandableAdapter scoreAdapter;

	/**
	 * Student id from the "userID" extra. "0" turns off every local database read and write in
	 * loadSavedScores and saveScore, and "-1" marks a demonstration run in which submitting only
	 * shows a message and the back button simply finishes.
	 */
	public String studentId;

	//是否隐藏学号
	public boolean hasLoaded;

	public String studentName;

	public Bundle bundleExtras;

	//打分表
	public MarkSheet markSheet;

	public TextView studentNumberText;

	/**
	 * Set by loadSpeakSettings from "timeSpeakSwitch2". When true, tickCountdown speaks the
	 * "teacherHint" text, or its string resource when that preference is missing or empty, at the
	 * moment scoring time runs out.
	 */
	public Boolean answeredFlag;

	public TextView examNameView;

	public boolean lockScore;

	public TextView examNumberText;

	//签名按钮
	public Button signButton;

	/**
	 * Minute digits. getMinuteView returns this view, which receives characters 3 to 5 of
	 * formatTime, so "01:02:05" shows "02".
	 */
	public TextView infoTextTwo;

	public LinearLayout bodyLayout;

	/**
	 * Second digits. getSecondView returns this view, which receives characters 6 to 8 of
	 * formatTime, so "01:02:05" shows "05".
	 */
	public TextView infoTextThree;

	public TextView codeNameView;

	//姓名
	public TextView pageIndexView;

	/**
	 * Label in front of the sheet name showing the current question code from the comma-separated
	 * "Qu_Code" list. For example "A1,B2" shows "A1：" on the first sheet and "B2：" after the next
	 * button moves to the second.
	 */
	public TextView hintText;

	/**
	 * Status line returned by getStatusView. Handler case 3 empties it and case 4 recolours it, so
	 * the 200 ms blink timer alternates the two; restoreState and startCountdown write the
	 * formatted remaining time into it.
	 */
	public TextView hintView;

	//标记按钮点击次数
	public long elapsedStartTime;

	/**
	 * Second reminder point in milliseconds, from the "speakTime4" minutes (default "5", giving
	 * 300000). It fires under the same exact-match rule as elapsedTime and only when editedFlag is
	 * set.
	 */
	public long lastSyncTime;

	public long countdownEndTime;

	public String onActionTime;

	/**
	 * Timing phase. restoreState sets it from the bundle's "studentTimeState" int used as an index
	 * into RangePosition.values(), and tickCountdown sets it to Out when scoring time ends.
	 */
	public RangePosition controller;

	public String onCompleteTime;

	//计时器
	public Timer countdownTimer;

	/**
	 * The "user_info" preferences, assigned in onCreate before loadSpeakSettings, which reads
	 * them. The timers, scoring pattern, visibility switches and remembered signature in this
	 * class all read their settings from here.
	 */
	public SharedPreferences prefs;

	public Timer clockTimer;

	public String graderId;

	/**
	 * True when the mark sheet examined last has MarkSheetNumber2 "0". checkAndSubmit uses it to
	 * choose between its two sets of unscored-item checks, and getChildView passes it to each
	 * score control through setScore.
	 */
	public boolean isFinished;

	//评语
	public String remark;

	/**
	 * currentIndex indexes mark_sheet_list, remarks, answeredFlags and the Qu_Code list in step.
	 */
	// 当前显示的markdata的id
	public int currentIndex = 0;

	public boolean autoAdvance = true;

	/**
	 * Two-decimal format used for stored and displayed totals; 7.5 becomes "7.50" and 0 becomes
	 * "0.00". String comparisons of totals, such as against groupScores, depend on both sides
	 * using this pattern.
	 */
	public DecimalFormat scoreFormat = new DecimalFormat("0.00");

	/**
	 * Set by loadSpeakSettings from "timeSpeakSwitch1". When true, tickCountdown speaks the
	 * "studentHint" text at the moment exam time runs out and scoring time begins.
	 */
	public Boolean isActive;

	//护理扣分项按扣分显示
	public Boolean huliScoreMode;

	/**
	 * Set from "timeSpeakSwitch4". When true, the tick methods speak the second reminder,
	 * "speakSting4" or its resource default, as examRemaining reaches lastSyncTime.
	 */
	public Boolean editedFlag;

	public Boolean scoreChanged;

	//所有的文本视图
	public List<TextView> textViews;

	/**
	 * Indexed like markSheet.mark_sheet_list, and mergeMarkData writes entry k for sheet k.
	 */
	//各打分表是否有待评分项
	public List<Boolean> answeredFlags;

	/**
	 * Handler for the numbered messages listed in the constructor. The Timer threads reach views
	 * only through these messages or runOnUiThread, never directly.
	 */
	@SuppressLint("HandlerLeak") public Handler handler;

	public boolean isSubmitted;

	/**
	 * Set from "timeSpeakSwitch3". When true, the tick methods speak the first reminder,
	 * "speakSting3" or its resource default, as examRemaining reaches elapsedTime.
	 */
	public Boolean hasNextStation;

	//是否隐藏学号
	public boolean hideName;

	/**
	 * Set to true in the constructor and not changed by the code here. Together with
	 * hasLoadedRecords it decides whether a segment click first reloads the saved scores.
	 */
	public boolean isRunning;

	public String statusMessage;

	//每组总分
	public List<String> groupScores;

	/**
	 * The outer index is the recordSetIndex passed to applyHighlight. Each map holds MSIR_ID,
	 * StartPos and EndPos.
	 */
	//每组答题内容，缓存高亮标记项
	public ArrayList<ArrayList<LinkedHashMap<String, Object>>> cachedRecords;

	public int groupCount;

	/**
	 * Flag shared by loading and saving. loadSavedScores sets it when rows are found and, on a
	 * first empty query, sets it and returns; saveScoresToDatabase clears it after inserting
	 * drafts. While it is true, checkAndSubmit and segment clicks reload saved rows first, and a
	 * segment click in local mode saves at once instead of just setting it. getChildView also sets
	 * or clears it as yes/no items are bound.
	 */
	public Boolean hasLoadedRecords;

	//字体大小
	public int textSize;

	public Gson gson;

	public Boolean specialScoreMode;

	/**
	 * calcScore and calculateRawSum set this from the scored sheet's MarkSheetNumber2, "0" giving
	 * true; together with hasSpecialScore it can force a sheet total to zero. onActivityResult
	 * also sets it after the first returned comment.
	 */
	public boolean commentPending;

	/**
	 * The "timePlan" preference, default "1". "2" replaces the countdown with 考试进行中 in
	 * restoreState and onCreate. Handler case 6 speaks unless it is "-1" (or rowList is null), and
	 * case 9 speaks only when it is "2" (or rowList is null).
	 */
	public String candidateId;

	public boolean initialExamUI;

	//是否重复点击
	public static long lastClickTime;

	public TextView time_use;

	public LinearLayout ll_biaoji;

	public RelativeLayout rl_top;

	public TextView tvTime;

	public boolean isShowMask;

	public TextView no;

	public TextView tv_yuzhi;

	public TextView tv_chuzhi;

	public TextView tv_haobing;

	public TextView tv_lingxian;

	public TextView tvStation;

	public TextView tvExaminer;

	public long currentTime;

	public long interval;

	public Timer timer;

	public boolean isStartTimer = true;

	public boolean isTQ;

	public boolean isNeiBuKaoShi;

	public String modelh;

	public List<String> biaoJiList;

	public int sbsSize2;

	public int selectedGroup;

	public boolean isSubmitSavePopup;

	public String studentNumber;

	public String examNameValue;

	/**
	 * Set by calcScore and calculateRawSum when a yes/no item (Score_Type "2") is scored at its
	 * first detail's score. Each of those calls resets it first, so it only reflects the sheet
	 * scored most recently.
	 */
	public boolean hasSpecialScore;

	/**
	 * Timer that calls toggleModeOne or toggleModeTwo every 200 ms during the last minute, making
	 * the clock blink. The tick methods cancel and clear it when their count ends.
	 */
	public Timer autoSaveTimer2;

	/**
	 * Guards autoSaveTimer2 so only one blink timer starts per phase. tickCountdown clears it when
	 * exam time hands over to scoring time, so the scoring phase can start its own blink.
	 */
	public boolean blinking;

	public ScoreHelper scoreHelper;

	public int selectedIndex = 0;

	/**
	 * Right-hand container built in buildFooterView holding an icon and signButton. It starts
	 * hidden, the next button shows it on the last sheet, and the previous button hides it again;
	 * it stays null when buildFooterView's condition for creating it fails.
	 */
	public LinearLayout contentLayout2;

	/**
	 * Scoring pattern from "modelValue", default "0". With "0" an unscored item is filled with its
	 * full mark, or "0.00" when the maximum is negative, by calcScore, calculateRawSum,
	 * checkAndSubmit and getChildView. With "1" items start empty and checkAndSubmit counts them
	 * as unscored.
	 */
	public String modelValue;

	public TextView headerView;

	/**
	 * Path of the signature image, sent as the "image" multipart file by uploadScore(int, String)
	 * and stored in the "image" column. getSignatureFilePath and setSignatureFilePath work on this
	 * field, and checkAndSubmit fills it from "writeDialg" when a remembered signature is reused.
	 */
	public String uploadImagePath;

	public String signatureFilePath;

	/**
	 * Wait before the exam starts, in milliseconds. restoreState reads "beforeStartTime" from the
	 * bundle and subtracts the parsed latest time, so the bundle value is an absolute time;
	 * tickBeforeStart counts it down and handler case 7 draws it.
	 */
	public long beforeStartRemaining;

	/**
	 * Exam time left in milliseconds, from the bundle's "examElapseTime" or from startCountdown's
	 * minutes. tickCountdown and tickExamTimer lower it by 1000 per tick, and tickExamTimer raises
	 * it instead in the count-up mode.
	 */
	public long examRemaining;

	public String extraText;

	public TextView settingView;

	public TextView totalScoreView;

	public TextView currentScoreView;

	/**
	 * Score control step from "progressStep", default "0.5". getChildView divides each item's
	 * maximum by it to get the number of positions, so a step that does not divide the maximum
	 * adds one extra position.
	 */
	public String progressStep;

	/**
	 * Student number view, returned by getStudentNumberView. The number is wrapped in brackets
	 * unless hideName is set, and saveScoresAndNext strips the brackets when it falls back to this
	 * text.
	 */
	public TextView descLabel;

	/**
	 * Label in front of the clock returned by getTimeTextView, such as 考试剩余时间： or 评分剩余时间：. Handler
	 * cases 2, 5, 7, 8 and 9 rewrite it.
	 */
	public TextView previousLabelView2;

	public TextView codeNameText;

	public TextView scoreLabel;

	public LinearLayout mainLayout;

	public String infoText;

	public LinearLayout.LayoutParams layoutParams;

	public ImageView backImageView;

	public TextView totalScoreText;

	public LinearLayout scoreLayout;

	public TextView titleText;

	public TextView nameText;

	public TextView stationText;

	public RelativeLayout titleBarLayout;

	public LinearLayout previousLayout;

	public LinearLayout nextLayout;

	public boolean submitted;

	public TextView previousText;

	public TextView nextText;

	public TextView stationNameText;

	public TextView timeText;

	public boolean timerRunning;

	public boolean loaded;

	public TextView tScoreText;

	/**
	 * Same "0.00" pattern as scoreFormat; the adapter formats the current score view and the group
	 * scores with it.
	 */
	public DecimalFormat decimalFormat = new DecimalFormat("0.00");

	public boolean answered;

	public Boolean active;

	public boolean previousVisible;

	public boolean handScrolling;

	public boolean hintShown;

	public int hintState;

	/**
	 * Defaults are set before onCreate runs: isActive and answeredFlag start true, editedFlag and
	 * hasNextStation false, until loadSpeakSettings replaces all four from preferences. The
	 * handler is also created here, before any view exists, so its cases must only run after
	 * onCreate has found the clock views.
	 */
	public OsceNowScoresPreviousNextActivity() {
		new ArrayList<>();
		new ArrayList<>();
		isActive = answeredFlag = Boolean.TRUE;
		Boolean falseValue = Boolean.FALSE;
		editedFlag = falseValue;
		hasNextStation = falseValue;
		textViews = new ArrayList<TextView>();
		answeredFlags = new ArrayList<Boolean>();
		// 处理异步消息
		handler = new Handler() {
			@Override
			@SuppressWarnings("deprecation")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				GlobalSetting myApp = (GlobalSetting) getApplication();
				// Message codes: 1, 2 and 7 redraw the clock from examRemaining, endTime and
				// beforeStartRemaining; 3 and 4 clear or recolour the status line; 5, 8 and 9
				// change the label; 6 and 9 speak msg.obj; 10 records scores and saves. The
				// Handler was built without a Looper argument, so it runs on the thread that
				// constructed the activity.
				switch (msg.what) {
				// 考试计时
				case 1:
					// Case 1 draws examRemaining. With an exam id, less than one minute left picks
					// one colour resource and anything more picks another; without one,
					// currentCode "0" never takes the under-a-minute colour, and other codes do.
					getHourView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.VISIBLE);
					getMinuteView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.VISIBLE);
					getSecondView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.VISIBLE);
					if((myApp.getLoginInfo()!=null)&&(myApp.getLoginInfo().E_ID!=null)){
						if ((getRemainingTime(OsceNowScoresPreviousNextActivity.this) < 60000)) {
							getHourView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034389));
							getMinuteView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034389));
							getSecondView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034389));
						} else {
							if((myApp.getLoginInfo()!=null)&&(myApp.getLoginInfo().E_ID==null)){
								getHourView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034482));
								getMinuteView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034482));
								getSecondView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034482));
							}else{
								getHourView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034258));
								getMinuteView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034258));
								getSecondView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034258));
							}
							
						}
					}else{
						if((currentCode!=null)&&(currentCode.equals("0"))){
							if((myApp.getLoginInfo()!=null)&&(myApp.getLoginInfo().E_ID==null)){
								getHourView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034482));
								getMinuteView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034482));
								getSecondView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034482));
							}else{
								getHourView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034258));
								getMinuteView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034258));
								getSecondView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034258));
							}
						}else{
							if ((getRemainingTime(OsceNowScoresPreviousNextActivity.this) < 60000)) {
								getHourView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034389));
								getMinuteView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034389));
								getSecondView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034389));
							} else {
								if((myApp.getLoginInfo()!=null)&&(myApp.getLoginInfo().E_ID==null)){
									getHourView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034482));
									getMinuteView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034482));
									getSecondView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034482));
								}else{
									getHourView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034258));
									getMinuteView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034258));
									getSecondView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034258));
								}
								
							}
						}
					}
					// formatTime returns "HH:mm:ss", so characters 0-2 are hours, 3-5 minutes and
					// 6-8 seconds. 3725000 ms gives "01:02:05", and the three views show "01",
					// "02" and "05".
					getHourView(OsceNowScoresPreviousNextActivity.this).setText(formatTime(getRemainingTime(OsceNowScoresPreviousNextActivity.this)).substring(0, 2));
					getMinuteView(OsceNowScoresPreviousNextActivity.this).setText(formatTime(getRemainingTime(OsceNowScoresPreviousNextActivity.this)).substring(3, 5));
					getSecondView(OsceNowScoresPreviousNextActivity.this).setText(formatTime(getRemainingTime(OsceNowScoresPreviousNextActivity.this)).substring(6, 8));

					break;
				// 站点计时
				case 2:
					getHourView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.VISIBLE);
					getMinuteView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.VISIBLE);
					getSecondView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.VISIBLE);
					// Case 2 draws the scoring time left in endTime with the same digit split and
					// the same under-a-minute colour test; msg.obj, when present, replaces the
					// label, as tickCountdown does with 评分剩余时间：.
					if (getEndTime(OsceNowScoresPreviousNextActivity.this) < 60000) {
						getHourView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034389));
						getMinuteView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034389));
						getSecondView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034389));
					} else {
						if (myApp.getLoginInfo() != null && myApp.getLoginInfo().E_ID == null) {
							getHourView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034482));
							getMinuteView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034482));
							getSecondView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034482));
						} else {
							getHourView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034258));
							getMinuteView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034258));
							getSecondView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034258));
						}

					}
					getHourView(OsceNowScoresPreviousNextActivity.this).setText(formatTime(getEndTime(OsceNowScoresPreviousNextActivity.this)).substring(0, 2));
					getMinuteView(OsceNowScoresPreviousNextActivity.this).setText(formatTime(getEndTime(OsceNowScoresPreviousNextActivity.this)).substring(3, 5));
					getSecondView(OsceNowScoresPreviousNextActivity.this).setText(formatTime(getEndTime(OsceNowScoresPreviousNextActivity.this)).substring(6, 8));
					if (msg.obj != null) {
						String message = (String) msg.obj;
						getTimeTextView(OsceNowScoresPreviousNextActivity.this).setText(message);
					}
					
					break;
				case 3:// 清空状态信息
					getStatusView(OsceNowScoresPreviousNextActivity.this).setText("");
					break;
				case 4:// 状态信息颜色
					int color = (Integer) msg.obj;
					getStatusView(OsceNowScoresPreviousNextActivity.this).setTextColor(color);
					break;
				case 5:// 时间到
					getHourView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.GONE);
					getMinuteView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.GONE);
					getSecondView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.GONE);
					getTimeTextView(OsceNowScoresPreviousNextActivity.this).setText("考试时间已过");
					getStatusView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.GONE);

					break;

				case 6:// 读文本
					String str = (String) msg.obj;
					// Speech needs an engine and either a candidateId other than "-1" or no
					// rowList. QUEUE_FLUSH drops anything still being spoken, so a new reminder
					// cuts off the previous one.
					if ((getTextToSpeech(OsceNowScoresPreviousNextActivity.this) != null)&&(!candidateId.equals("-1"))||((getTextToSpeech(OsceNowScoresPreviousNextActivity.this) != null)&&(myApp.rowList==null))) {
						Log.i("语音播报", str);
						getTextToSpeech(OsceNowScoresPreviousNextActivity.this).speak(str, TextToSpeech.QUEUE_FLUSH, null);
					}
					break;
				case 7:
					getHourView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.VISIBLE);
					getMinuteView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.VISIBLE);
					getSecondView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.VISIBLE);
					getHourView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034258));
					getMinuteView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034258));
					getSecondView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034258));

					getHourView(OsceNowScoresPreviousNextActivity.this).setText(formatTime(getStationTime(OsceNowScoresPreviousNextActivity.this)).substring(0, 2));
					getMinuteView(OsceNowScoresPreviousNextActivity.this).setText(formatTime(getStationTime(OsceNowScoresPreviousNextActivity.this)).substring(3, 5));
					getSecondView(OsceNowScoresPreviousNextActivity.this).setText(formatTime(getStationTime(OsceNowScoresPreviousNextActivity.this)).substring(6, 8));
					if (msg.obj != null) {
						String message = (String) msg.obj;
						getTimeTextView(OsceNowScoresPreviousNextActivity.this).setText(message);
						
					}
					break;
					
				case 8:// 剩余时间
					getTimeTextView(OsceNowScoresPreviousNextActivity.this).setText("考试剩余时间：");
					break;
				case 9:// 考试时间到
					getHourView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.GONE);
					getMinuteView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.GONE);
					getSecondView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.GONE);
					getTimeTextView(OsceNowScoresPreviousNextActivity.this).setText("考试时间已到");
					getStatusView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.GONE);

					String str1 = (String) msg.obj;
					// Case 9 hides the digits and status line, sets 考试时间已到, then speaks msg.obj
					// only when candidateId is "2" or rowList is null.
					if ((getTextToSpeech(OsceNowScoresPreviousNextActivity.this) != null)&&(candidateId.equals("2"))||((getTextToSpeech(OsceNowScoresPreviousNextActivity.this) != null)&&(myApp.rowList==null))) {
						Log.i("语音播报", str1);
						getTextToSpeech(OsceNowScoresPreviousNextActivity.this).speak(str1, TextToSpeech.QUEUE_FLUSH, null);
					}
					break;
				// 提交成绩后更新评分信息
				case 10:
						// Case 10 stops early in two demonstration cases: no rowList and no
						// student, or a "userID" extra of "-1".
						if((myApp.rowList==null)&&studentId==null){
							showMessage("提交成绩演示完成");
							return;
						}
						if(getIntent().getStringExtra("userID")!=null&&getIntent().getStringExtra("userID").equals("-1")){
							showAlert("演示完成");
							return;
						}
						// For exam type "1" or a known student, the rowList entry whose U_ID
						// equals the token is reset to 未上传 and given one score per sheet; the
						// app-store, type "1", non-group case leaves the entry untouched. Either
						// way saveScoresAndNext follows. Only the first matching entry is changed.
						if((myApp.getLoginInfo().E_Type!=null&&myApp.getLoginInfo().E_Type.equals("1"))||studentId!=null){
							if(myApp.getLoginInfo().E_ID!=null){
								for (HashMap<String, Object> rdata : myApp.rowList) {
									String sUid = (String) rdata.get("U_ID");
									String name = (String) rdata.get("itemName");
									Log.i("zzz111", "myApp.gStudentId:"+myApp.token+"-----sUid"+sUid);
									 if(sUid.equals(myApp.token)){
										 if(myApp.getLoginInfo().IsAppStore!=null&&myApp.getLoginInfo().IsAppStore.equals("1")
												 && myApp.getLoginInfo().E_Type.equals("1") && myApp.getLoginInfo().IsGroup.equals("0")){
											 
										 }else{
											rdata.put("itemZhuangtai", "未上传");
											rdata.put("itemFenshu", "");
								        	double dFenshu = 0;
								        	
							        		// itemFenshu was just set to "", so the first score
							        		// starts the text and each later one follows after a
							        		// newline; two sheets scoring 8.5 and 10 give
							        		// "8.50\n10.00".
							        		for(int i = 0;i<markSheet.mark_sheet_list.size();i++)
							        		{					        		
							        			dFenshu = calcScore(1, i);
								        		
								        		String Score = String.format("%.2f", dFenshu);
								        		if(rdata.get("itemFenshu")==null || rdata.get("itemFenshu").equals(""))
								        		{
								        			rdata.put("itemFenshu",Score);
								        		}else{
								        			rdata.put("itemFenshu",rdata.get("itemFenshu")+"\n"+Score);
								        		}
								        	}
							        		Log.i("zzz123", "sUid "+sUid+"--itemZhuangtai"+rdata.get("itemZhuangtai")+
							                		"--name"+name);
										}
										 // 只处理第一个匹配的考生
										 break;
									 }
								}
							}
							saveScoresAndNext();
						} else if ((myApp.getLoginInfo().E_Type!=null)&&(!myApp.getLoginInfo().E_Type.equals("1"))) {
							// Other exam types skip the rowList update and go straight to
							// saveScoresAndNext; a null E_Type with no studentId does neither and
							// only logs.
							saveScoresAndNext();
						}
					Log.i("zzz", "addScoreInfo");
					break;
				default:
					break;
				}
			}
		};
		isRunning = true;
		isSubmitted = false;
		hideName = false;
		hasLoaded = false;
		statusMessage = "";
		groupScores = new ArrayList<String>();
		cachedRecords = new ArrayList<ArrayList<LinkedHashMap<String, Object>>>();
		groupCount = 0;
		new ArrayList<>();
		huliScoreMode = falseValue;
		textSize = 16;
		gson = new Gson();
		hasLoadedRecords = falseValue;
		initialExamUI = true;
	}

	/**
	 * Delegates to restoreState, which takes the clock values and phase from the launch bundle and
	 * starts the matching timer.
	 */
	public static void callStartTimer(OsceNowScoresPreviousNextActivity activity) {
		activity.restoreState();
	}

	public static void callUpdateTotalScore(OsceNowScoresPreviousNextActivity activity) {
		activity.updateTotalScore();
	}

	public static long getEndTime(OsceNowScoresPreviousNextActivity activity) {
		return activity.endTime;
	}

	/**
	 * Stores the bitmap that saveScreenshot will write and hands the same bitmap back to the
	 * caller.
	 */
	public static Bitmap setBit(OsceNowScoresPreviousNextActivity activity, Bitmap bitmap) {
		activity.screenshot = bitmap;
		return bitmap;
	}

	public static Bitmap callScaleBitmap(OsceNowScoresPreviousNextActivity activity, Bitmap bitmap) {
		return activity.resizeBitmap(bitmap);
	}

	public static String getRemark(OsceNowScoresPreviousNextActivity activity) {
		return activity.remark;
	}

	public static String setRemark(OsceNowScoresPreviousNextActivity activity, String value) {
		activity.remark = value;
		return value;
	}

	/**
	 * Returns the path of a new timestamped PNG written by saveScreenshot from the screenshot
	 * field.
	 */
	public static String callGetNowTimeString(OsceNowScoresPreviousNextActivity activity) {
		return activity.saveScreenshot();
	}

	/**
	 * Writes the bitmap to the fixed signature file through saveSignImage and returns that path.
	 */
	public static String callBitmapToBase64(OsceNowScoresPreviousNextActivity activity, Bitmap bitmap) {
		return activity.saveSignImage(bitmap);
	}

	/**
	 * Cancels countdownTimer but leaves the reference set, so getTimer still returns the cancelled
	 * Timer. A first tap on the clock footer then reports a pause and clears it, and only a second
	 * tap restarts counting.
	 */
	public static void callStopTimer(OsceNowScoresPreviousNextActivity activity) {
		activity.countdownTimer.cancel();
	}

	public static OsceScoreExpandableAdapter getAdapter(OsceNowScoresPreviousNextActivity activity) {
		return activity.scoreAdapter;
	}

	public static TextView getTvScore(OsceNowScoresPreviousNextActivity activity) {
		return activity.currentScoreView;
	}

	public static TextView getTvTotalScore(OsceNowScoresPreviousNextActivity activity) {
		return activity.totalScoreView;
	}

	public static boolean getIsSubmitSavePopup(OsceNowScoresPreviousNextActivity activity) {
		return activity.isSubmitSavePopup;
	}

	public static boolean setIsSubmitSavePopup(OsceNowScoresPreviousNextActivity activity, boolean value) {
		activity.isSubmitSavePopup = value;
		return value;
	}

	public static String callFormatTime(OsceNowScoresPreviousNextActivity activity, long time) {
		return activity.formatTime(time);
	}

	// 两次点击间隔小于 2 秒时视为重复点击
	public static boolean isFastDoubleClick() {
		long currentTimeMillis = System.currentTimeMillis();
		// Clicks at 0 ms and 1500 ms make the second call return true. lastClickTime is updated
		// even on a rejected click, so clicks every 1.5 s keep being rejected. The field is
		// static, so the two-second window is shared by every instance.
		boolean isFast = currentTimeMillis - lastClickTime < 2000L;
		lastClickTime = currentTimeMillis;
		return isFast;
	}

	public static Boolean getIsScoreChanged(OsceNowScoresPreviousNextActivity activity) {
		return activity.scoreChanged;
	}

	public static Boolean setIsScoreChanged(OsceNowScoresPreviousNextActivity activity, Boolean value) {
		activity.scoreChanged = value;
		return value;
	}

	public static RelativeLayout getRlTop(OsceNowScoresPreviousNextActivity activity) {
		return activity.rl_top;
	}

	public static LinearLayout getBottomLayout(OsceNowScoresPreviousNextActivity activity) {
		return activity.bottomLayout;
	}

	public static LinearLayout getLlBiaoji(OsceNowScoresPreviousNextActivity activity) {
		return activity.ll_biaoji;
	}

	public static TextView getTimeUse(OsceNowScoresPreviousNextActivity activity) {
		return activity.time_use;
	}

	public static TextView getTvTime(OsceNowScoresPreviousNextActivity activity) {
		return activity.tvTime;
	}

	public static AnimatedMessageDialog getBaseResultScoresDB(OsceNowScoresPreviousNextActivity activity) {
		return activity.messageDialog;
	}

	public static AnimatedMessageDialog setBaseResultScoresDB(OsceNowScoresPreviousNextActivity activity, AnimatedMessageDialog dialog) {
		activity.messageDialog = dialog;
		return dialog;
	}

	/**
	 * Starts the per-sheet upload chain of uploadScore(int, String) at the given sheet index with
	 * the given reason.
	 */
	public static void callUpdateScore(OsceNowScoresPreviousNextActivity activity, int index, String value) {
		activity.uploadScore(index, value);
	}

	/**
	 * Delegates to checkSessionStatus, which asks the server to send the student back and closes
	 * the screen on success.
	 */
	public static void callShowPreviousStation(OsceNowScoresPreviousNextActivity activity) {
		activity.checkSessionStatus();
	}

	/**
	 * This and callShowNextStation both run submitAndExit, which marks the student's row, sends
	 * the finish request and leaves the screen.
	 */
	public static void callFinishExam(OsceNowScoresPreviousNextActivity activity) {
		activity.submitAndExit();
	}

	public static TextView getNo(OsceNowScoresPreviousNextActivity activity) {
		return activity.no;
	}

	public static long getCurrentTime(OsceNowScoresPreviousNextActivity activity) {
		return activity.currentTime;
	}

	public static TextView getTvYuzhi(OsceNowScoresPreviousNextActivity activity) {
		return activity.tv_yuzhi;
	}

	public static void callShowSubmitDialog(OsceNowScoresPreviousNextActivity activity) {
		activity.showInputDialog();
	}

	/**
	 * Speaks directly with QUEUE_FLUSH, without the candidateId and rowList checks that handler
	 * case 6 applies.
	 */
	public static void callSpeak(OsceNowScoresPreviousNextActivity activity, String text) {
		activity.speechEngine.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}

	public static void callSubmitScores(OsceNowScoresPreviousNextActivity activity) {
		activity.checkAndSubmit();
	}

	public static void callShowToast(OsceNowScoresPreviousNextActivity activity, String text) {
		AppUtils.showToast(activity, text);
	}

	public static List getBiaoJiList(OsceNowScoresPreviousNextActivity activity) {
		return activity.biaoJiList;
	}

	/**
	 * Returns the earned total when the first int is not 0 and the maximum when it is, for the
	 * sheet given by the second int; in pattern "0" the call may also fill unscored items.
	 */
	public static Double callGetScore(OsceNowScoresPreviousNextActivity activity, int groupPosition, int childPosition) {
		return activity.calcScore(groupPosition, childPosition);
	}

	public static int getSelectedGroup(OsceNowScoresPreviousNextActivity activity) {
		return activity.selectedGroup;
	}

	public static void callRefreshScores(OsceNowScoresPreviousNextActivity activity) {
		// Runs the full save and navigation path of saveScoresAndNext.
		activity.saveScoresAndNext();
	}

	public static void callSetScoreText(OsceNowScoresPreviousNextActivity activity, String text, TextView view, int index) {
		// Passes the mark id, view and record-set index to applyHighlight in that order.
		activity.applyHighlight(text, view, index);
	}

	public static Timer getTimer(OsceNowScoresPreviousNextActivity activity) {
		return activity.countdownTimer;
	}

	public static boolean getIsSubmit(OsceNowScoresPreviousNextActivity activity) {
		return activity.isSubmitted;
	}

	public static Timer setTimer(OsceNowScoresPreviousNextActivity activity, Timer value) {
		activity.countdownTimer = value;
		return value;
	}

	public static boolean setIsSubmit(OsceNowScoresPreviousNextActivity activity, boolean value) {
		activity.isSubmitted = value;
		return value;
	}

	public static void callShowNextStation(OsceNowScoresPreviousNextActivity activity) {
		activity.submitAndExit();
	}

	/**
	 * Returns calculateRawSum, which, unlike calcScore, lets negative item maxima lower the
	 * maximum and does not clamp a negative earned sum to zero.
	 */
	public static Double callGetMaxScore(OsceNowScoresPreviousNextActivity activity, int groupPosition, int childPosition) {
		return activity.calculateRawSum(groupPosition, childPosition);
	}

	public static void callSelectGroup(OsceNowScoresPreviousNextActivity activity, int index) {
		activity.markList.setSelectedGroup(index);
	}

	public static TextView getTvStation(OsceNowScoresPreviousNextActivity activity) {
		return activity.tvStation;
	}

	public static ExpandableListView getExpandableListView(OsceNowScoresPreviousNextActivity activity) {
		return activity.markList;
	}

	public static int getSbsSize2(OsceNowScoresPreviousNextActivity activity) {
		return activity.sbsSize2;
	}

	public static boolean getIsStartTimer(OsceNowScoresPreviousNextActivity activity) {
		return activity.isStartTimer;
	}

	public static void callScrollToGroup(OsceNowScoresPreviousNextActivity activity, int index) {
		activity.markList.smoothScrollToPosition(index);
	}

	/**
	 * Hides the soft keyboard using the window token of the given view, so the view must be
	 * attached to a window.
	 */
	public static void callHideKeyboard(OsceNowScoresPreviousNextActivity activity, View view) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static String getExamSessionId(OsceNowScoresPreviousNextActivity activity) {
		return activity.examSessionId;
	}

	public static TextView getTvChuzhi(OsceNowScoresPreviousNextActivity activity) {
		return activity.tv_chuzhi;
	}

	public static Boolean getIsHuLiScoreActivity(OsceNowScoresPreviousNextActivity activity) {
		return activity.huliScoreMode;
	}

	public static boolean getIsNeiBuKaoShi(OsceNowScoresPreviousNextActivity activity) {
		return activity.isNeiBuKaoShi;
	}

	public static LoginInfoType getLoginInfo(OsceNowScoresPreviousNextActivity activity) {
		return activity.loginInfo;
	}

	public static boolean setIsNeiBuKaoShi(OsceNowScoresPreviousNextActivity activity, boolean value) {
		activity.isNeiBuKaoShi = value;
		return value;
	}

	public static LoginInfoType setLoginInfo(OsceNowScoresPreviousNextActivity activity, LoginInfoType value) {
		activity.loginInfo = value;
		return value;
	}

	public static boolean setIsShowMask(OsceNowScoresPreviousNextActivity activity, boolean value) {
		activity.isShowMask = value;
		return value;
	}

	public static void callShowMessage(OsceNowScoresPreviousNextActivity activity, String first, String second) {
		activity.uploadScore(first, second);
	}

	public static boolean getIsTQ(OsceNowScoresPreviousNextActivity activity) {
		return activity.isTQ;
	}

	public static String getModelh(OsceNowScoresPreviousNextActivity activity) {
		return activity.modelh;
	}

	public static boolean setIsTQ(OsceNowScoresPreviousNextActivity activity, boolean value) {
		activity.isTQ = value;
		return value;
	}

	public static TextView getTvExaminer(OsceNowScoresPreviousNextActivity activity) {
		return activity.tvExaminer;
	}

	public static void callExpandGroup(OsceNowScoresPreviousNextActivity activity, int index) {
		activity.markList.expandGroup(index);
	}

	/**
	 * Writes the current sheet's score, item JSON and remark over its local draft row through
	 * saveScore.
	 */
	public static void callSaveScores(OsceNowScoresPreviousNextActivity activity) {
		activity.saveScore(activity.currentIndex);
	}

	/**
	 * Reloads the saved rows for this student and sheets through loadSavedScores.
	 */
	public static void callInitData(OsceNowScoresPreviousNextActivity activity) {
		activity.loadSavedScores();
	}

	public static long getInterval(OsceNowScoresPreviousNextActivity activity) {
		return activity.interval;
	}

	public static String getStudentId(OsceNowScoresPreviousNextActivity activity) {
		return activity.studentId;
	}

	public static TextToSpeech getTextToSpeech(OsceNowScoresPreviousNextActivity activity) {
		return activity.speechEngine;
	}

	public static TextView getTvLingxian(OsceNowScoresPreviousNextActivity activity) {
		return activity.tv_lingxian;
	}

	public static TextView getTvHaobing(OsceNowScoresPreviousNextActivity activity) {
		return activity.tv_haobing;
	}

	/**
	 * The clock digit views are firstHintView, infoTextTwo and infoTextThree, for hours, minutes
	 * and seconds in that order.
	 */
	public static TextView getHourView(OsceNowScoresPreviousNextActivity activity) {
		return activity.firstHintView;
	}

	public static TextView getMinuteView(OsceNowScoresPreviousNextActivity activity) {
		return activity.infoTextTwo;
	}

	public static TextView getSecondView(OsceNowScoresPreviousNextActivity activity) {
		return activity.infoTextThree;
	}

	/**
	 * Clock label (previousLabelView2) and status line (hintView) as used by the handler and the
	 * restore methods.
	 */
	public static TextView getTimeTextView(OsceNowScoresPreviousNextActivity activity) {
		return activity.previousLabelView2;
	}

	public static TextView getStatusView(OsceNowScoresPreviousNextActivity activity) {
		return activity.hintView;
	}

	/**
	 * Exam, scoring and pre-start remaining times, read by handler cases 1, 2 and 7 respectively.
	 */
	public static long getRemainingTime(OsceNowScoresPreviousNextActivity activity) {
		return activity.examRemaining;
	}

	public static long getStationTime(OsceNowScoresPreviousNextActivity activity) {
		return activity.beforeStartRemaining;
	}

	/**
	 * The signature path accessors work on uploadImagePath, not on the signatureFilePath field.
	 */
	public static String getSignatureFilePath(OsceNowScoresPreviousNextActivity activity) {
		return activity.uploadImagePath;
	}

	public static String setSignatureFilePath(OsceNowScoresPreviousNextActivity activity, String path) {
		activity.uploadImagePath = path;
		return path;
	}

	/**
	 * Name and number views, used as fallbacks wherever studentName or studentNumber is null.
	 */
	public static TextView getStudentNameView(OsceNowScoresPreviousNextActivity activity) {
		return activity.pageIndexView;
	}

	public static TextView getStudentNumberView(OsceNowScoresPreviousNextActivity activity) {
		return activity.descLabel;
	}

	public static String getScoreStep(OsceNowScoresPreviousNextActivity activity) {
		return activity.progressStep;
	}

	/**
	 * Returns modelValue, the scoring pattern: "0" fills unscored items with full marks and "1"
	 * leaves them empty.
	 */
	public static String getScorePattern(OsceNowScoresPreviousNextActivity activity) {
		return activity.modelValue;
	}

	public static boolean setAnswered(OsceNowScoresPreviousNextActivity activity, boolean value) {
		activity.answered = value;
		return value;
	}

	public static Boolean setActive(OsceNowScoresPreviousNextActivity activity, Boolean value) {
		activity.active = value;
		return value;
	}

	public static boolean setPreviousVisible(OsceNowScoresPreviousNextActivity activity, boolean value) {
		activity.previousVisible = value;
		return value;
	}

	public static boolean setHandScrolling(OsceNowScoresPreviousNextActivity activity, boolean value) {
		activity.handScrolling = value;
		return value;
	}

	public static boolean isHandScrolling(OsceNowScoresPreviousNextActivity activity) {
		return activity.handScrolling;
	}

	public static boolean setHintShown(OsceNowScoresPreviousNextActivity activity, boolean value) {
		activity.hintShown = value;
		return value;
	}

	public static boolean hasHint(OsceNowScoresPreviousNextActivity activity) {
		return activity.hintShown;
	}

	public static int setHintState(OsceNowScoresPreviousNextActivity activity, int value) {
		activity.hintState = value;
		return value;
	}

	// 显示当前评分表的得分和满分
	public final void updateTotalScore() {
		// calcScore(1, …) gives the earned total and calcScore(0, …) the maximum, so 7.5 of 10
		// shows "7.50" and "/10.00". Both read the sheet at currentIndex, so call this after
		// changing currentIndex or the sheet's items.
		currentScoreView.setText(scoreFormat.format(calcScore(1, currentIndex)));
		totalScoreView.setText("/" + scoreFormat.format(calcScore(0, currentIndex)));
	}

	/**
	 * 完成评分，返回扫描页
	 */
	public final void saveScoresAndNext() {
		// The writes are posted to this thread's queue rather than run now, so the navigation code
		// after post executes first and the rows and log files are written on a later pass of the
		// message loop.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// When Qu_ID holds several ids, both Qu_ID and Qu_Code are split and read by sheet
				// index, so "q1,q2" gives "q2" for the second sheet. A single id leaves both
				// arrays null; qu_id is then stored as "" and qu_code is not set.
				String[] itemDatas = null;
				String[] itemDatas1 = null;
				//如果当前学生对应多套试卷。
				if(getIntent().getStringExtra("Qu_ID") != null &&  getIntent().getStringExtra("Qu_ID").contains(",")){
					itemDatas = getIntent().getStringExtra("Qu_ID").split(",");
					itemDatas1 = getIntent().getStringExtra("Qu_Code").split(",");
				}
				// One pass per mark sheet: append a text log, then insert or update the sheet's
				// studentinfo row. Index i also picks the sheet's remark, highlight records and
				// question ids, so remarks and cachedRecords must have an entry for every sheet.
				for(int i =0 ;i<markSheet.mark_sheet_list.size();i++){
					String student_name;
					String Student_num;
					// Without an exam id the fields are used as they are; with one, a null name or
					// number falls back to the visible text, and "(A17)" in the number view
					// becomes "A17".
					if (getLoginInfo(OsceNowScoresPreviousNextActivity.this).E_ID == null) {
						student_name = studentName;
						Student_num = studentNumber;
					} else {
						student_name = studentName;
						if (student_name == null) {
							student_name = getStudentNameView(OsceNowScoresPreviousNextActivity.this).getText().toString();
						}
						Student_num = studentNumber;
						if (Student_num == null) {
							Student_num = getStudentNumberView(OsceNowScoresPreviousNextActivity.this).getText().toString().replaceAll("\\(", "").replaceAll("\\)", "");
						}
					}
					//Gson处理类
					Gson gson = new Gson();
					MarkSheet.MarkData markData = markSheet.mark_sheet_list.get(i);
					String str = "";
					String filePath = "";
					SQLiteDatabase db = null;

					// The log path is the ScoreLog directory plus timestamp_name_number_sheet
					// name_examiner.txt. A sheet name that URLDecoder rejects with
					// IllegalArgumentException is used undecoded in the retry; the examiner name
					// is always decoded.
					try {
						filePath = AppUtils.getStorageDirectory(OsceNowScoresPreviousNextActivity.this,"ScoreLog") + "/" + AppUtils.getTimestamp() + "_" + student_name + "_" + Student_num + "_" + "" + URLDecoder.decode(markData.MS_Name, "UTF-8") + "_" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8") + ".txt";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						try {
							filePath = AppUtils.getStorageDirectory(OsceNowScoresPreviousNextActivity.this,"ScoreLog") + "/" + AppUtils.getTimestamp() + "_" + student_name + "_" + Student_num + "_" + "" + markData.MS_Name + "_" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8") + ".txt";
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					}
					// Log header: number, name, examiner, submit time and sheet name, each on its
					// own CRLF line; one line per child score and a total line follow below.
					try {
						str = "学工号:" + Student_num + "\r\n" + "考生姓名:" + student_name + "\r\n" + "评委姓名:" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8") + "\r\n" + "提交时间:" + globalSetting.getLatestTime() + "\r\n" + "评分表:" + URLDecoder.decode(markData.MS_Name, "UTF-8") + "\r\n";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e){
						try {
							str = "学工号:" + Student_num + "\r\n" + "考生姓名:" + student_name + "\r\n" + "评委姓名:" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8") + "\r\n" + "提交时间:" + globalSetting.getLatestTime() + "\r\n" + "评分表:" + markData.MS_Name + "\r\n";
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					}
					for (int j = 0; j < markData.item_list.size(); j++) {
						if (markData.item_list.get(j).children_item_list.size() >= 1) {
							for (int h = 0; h < markData.item_list.get(j).children_item_list.size(); h++) {
								MarkSheet.children_item children_item = markData.item_list.get(j).children_item_list.get(h);
								str = str + children_item.Item_Score + "\r\n";
								// For list and yes/no items the detail whose MSIRD_Score equals
								// the chosen Item_Score gives its MSIRD_ID to the item. This
								// changes markData before it is turned into JSON below, so the
								// stored si_items carries the chosen detail id.
								if (!"0".equals(children_item.Score_Type) && children_item.item_detail_list != null) {
									for (int k = 0; k < children_item.item_detail_list.size(); k++) {
										MarkSheet.detail_item detail_item = children_item.item_detail_list.get(k);
										if (detail_item.MSIRD_Score.equals(children_item.Item_Score)) {
											children_item.MSIRD_ID = detail_item.MSIRD_ID;
											break;
										}
									}
								}

							}
						}
					}
					// Example log tail for items stored as "3.00" and "4.50":
					// "3.00\r\n4.50\r\n合计：7.50".
					str = str + "合计：" + scoreFormat.format(calcScore(1, i));
					// The text log is written when IsAppStore is "0" or null. The file is opened
					// in "rwd" mode and the write starts at the current length, so writing to an
					// existing path appends rather than overwrites; bytes use the platform default
					// charset.
					if(globalSetting.getLoginInfo() != null && (globalSetting.getLoginInfo().IsAppStore != null && globalSetting.getLoginInfo().IsAppStore.equals("0")) || (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore == null)) {
						try {
							File file = new File(filePath);
							if (!file.exists()) {
								Log.d("TestFile", "Create the file:" + filePath);
								file.getParentFile().mkdirs();
								file.createNewFile();
							}
							RandomAccessFile raf = new RandomAccessFile(file, "rwd");
							raf.seek(file.length());
							raf.write(str.getBytes());
							raf.close();
						} catch (Exception e) {
							Log.e("TestFile", "Error on write File:" + e);
						}
					}
					String markDataInfo = gson.toJson(markData);
					// This local globalSetting shadows the field for the rest of the pass, and
					// loginInfo is refreshed from it before the row is built.
					GlobalSetting globalSetting = (GlobalSetting) getApplication();
					setLoginInfo(OsceNowScoresPreviousNextActivity.this, globalSetting.loginInfo);
					ScoreDbHelper helper = new ScoreDbHelper(OsceNowScoresPreviousNextActivity.this);
					db = helper.getWritableDatabase();
					ContentValues cv = new ContentValues();
					String e_id = getLoginInfo(OsceNowScoresPreviousNextActivity.this).E_ID;
					// E_ID null is the local mode without an exam: rows use "-1" for e_id, room_id
					// and eu_id. The else branch stores the exam, station, room and unit ids from
					// the login and the token as student.
					if (e_id == null) {
						markDataInfo = gson.toJson(markData);
						cv.put("e_id", "-1");
						//没有es_id
						if (getExamSessionId(OsceNowScoresPreviousNextActivity.this).equals("")) {
							cv.put("es_id", "-1");
						}else{
							// Only on the first sheet, so once per submission: the shared user
							// list gets IsSubmitScore "1" on the entry matching studentId or
							// studentName, or a new entry when the loop reaches the last entry
							// without a match; an empty list gets nothing. With Student_Count "0"
							// a new entry is appended directly. ScoredFragment's current record
							// also gets Scored_Count raised by one, "4" becoming "5".
							if (i == 0) {
								if(getIntent().getStringExtra("Student_Count")==null || !getIntent().getStringExtra("Student_Count").equals("0")) {
									for (int k = 0; k < globalSetting.getUserList().size(); k++) {
										if (globalSetting.getUserList().get(k).U_ID.equals(studentId) || globalSetting.getUserList().get(k).U_Name.equals(studentName)) {
											globalSetting.getUserList().get(k).IsSubmitScore = "1";
											break;
										} else {
											if (k == globalSetting.getUserList().size() - 1) {
												CheckInfoModle.User_List user_list = new CheckInfoModle.User_List();
												user_list.IsSubmitScore = "1";
												user_list.U_ID = studentId;
												user_list.U_TrueName = studentName;
												user_list.U_Name = studentNumber;
												globalSetting.getUserList().add(user_list);
											}
										}
									}
								}else{
									CheckInfoModle.User_List user_list = new CheckInfoModle.User_List();
									user_list.IsSubmitScore = "1";
									user_list.U_ID = studentId;
									user_list.U_TrueName = studentName;
									user_list.U_Name = studentNumber;
									List<CheckInfoModle.User_List> list = globalSetting.getUserList();
									list.add(user_list);
									globalSetting.setUserList(list);
								}
								if(ScoredFragment.checkInfo != null){
									if (ScoredFragment.checkInfo.recordlist.get(globalSetting.getCurrentIndex()).User_List.size() != 0) {
										ScoredFragment.checkInfo.recordlist.get(globalSetting.getCurrentIndex()).Scored_Count = String.valueOf(Integer.valueOf(ScoredFragment.checkInfo.recordlist.get(globalSetting.getCurrentIndex()).Scored_Count) + 1);
									}
								}
							}
							cv.put("es_id", getExamSessionId(OsceNowScoresPreviousNextActivity.this));
						}
						cv.put("room_id", "-1");
						cv.put("student_id", studentId);
						cv.put("rater_id", getLoginInfo(OsceNowScoresPreviousNextActivity.this).U_ID);
						cv.put("si_score", scoreFormat.format(calcScore(1, i)));
						cv.put("si_item", markSheet.mark_sheet_list.get(i).MS_Name);
						cv.put("ms_id", markSheet.mark_sheet_list.get(i).MS_ID);
						cv.put("eu_id", "-1");
						cv.put("si_items", markDataInfo);
						Log.i("signPath" ,getSignatureFilePath(OsceNowScoresPreviousNextActivity.this));
						cv.put("image", getSignatureFilePath(OsceNowScoresPreviousNextActivity.this));
						cv.put("remark", remarks.get(i));
						cv.put("student_name", studentName);
						cv.put("student_num", studentNumber);
						// create_time is the shared latest time when it is non-empty, otherwise
						// the device clock formatted as "yyyy-MM-dd HH:mm:ss".
						if(globalSetting.getLatestTime()!= null && (globalSetting.getLatestTime() == null || !globalSetting.getLatestTime().equals(""))){
							Log.i("run222" , "222222");
							cv.put("create_time", globalSetting.getLatestTime());
						}else{
							Log.i("run222" , "111111");
							cv.put("create_time", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));//系统当前时间
						}
						cv.put("uu_id", AppUtils.generateUuid());
						cv.put("score_status", "0");
						try {
							cv.put("judges_name", URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// The highlight records for sheet i are stored as JSON with a "dots:"
						// prefix, giving "dots:[]" when there are none.
						cv.put("dots", "dots:" + gson.toJson(cachedRecords.get(i)));
						cv.put("unit_code", prefs.getString("companyName", "osve"));
						cv.put("url", prefs.getString("ipconfig", "www.osve.cn:7777"));
						String es_id = "-1";
						if(!getExamSessionId(OsceNowScoresPreviousNextActivity.this).equals("")){
							es_id = getExamSessionId(OsceNowScoresPreviousNextActivity.this);
						}
						// A real student updates the draft row matched by rater, student, e_id
						// "0", sheet and session. The new values set e_id to "-1", so afterwards
						// the row no longer matches the e_id "0" lookups in loadSavedScores and
						// saveScore. Any update count other than one inserts a new row, so a
						// student without a draft still gets one.
						if ((studentId != null) && (!studentId.equals("0"))) {
							String rater_id = globalSetting.getLoginInfo().U_ID;
							String student_id = studentId;
							String image = "0";
							int update = db.update("studentinfo", cv, "rater_id =?  and student_id =?  and e_id =?  and ms_id =?  and es_id =? ", new String[]{ rater_id , student_id, image, markSheet.mark_sheet_list.get(i).MS_ID,es_id});
							if (update != 1) {
								Log.i("update20241217", "run: " + update);
								db.insert("studentinfo", "", cv);
							}
						} else {
							db.insert("studentinfo", "", cv);
						}

						//从路人列表中移除已评分的考生
						List<OrganizeStundentListModle.recordList> list = globalSetting.getRecordList();
						if (list != null) {
							for (int j = 0; j < list.size(); j++) {
								if (list.get(j).U_ID.toString().equals(studentId)) {
									list.remove(j);
								}
							}
						}
					} else {
						markDataInfo = gson.toJson(markData);
						cv.put("e_id", getLoginInfo(OsceNowScoresPreviousNextActivity.this).E_ID);
						cv.put("es_id", getLoginInfo(OsceNowScoresPreviousNextActivity.this).ES_ID);
						cv.put("room_id", getLoginInfo(OsceNowScoresPreviousNextActivity.this).Room_ID);
						cv.put("student_id", studentId);
						cv.put("rater_id", getLoginInfo(OsceNowScoresPreviousNextActivity.this).U_ID);
						cv.put("si_score", scoreFormat.format(calcScore(1, i)));
						cv.put("si_item", markSheet.mark_sheet_list.get(i).MS_Name);
						cv.put("ms_id", markSheet.mark_sheet_list.get(i).MS_ID);
						cv.put("eu_id", getLoginInfo(OsceNowScoresPreviousNextActivity.this).EU_ID);
						cv.put("si_items", markDataInfo);
						// Without a signature path the image column holds "0", which is the value
						// the recordMaps update below matches on.
						if (getSignatureFilePath(OsceNowScoresPreviousNextActivity.this) == null) {
							cv.put("image", "0");
						} else {
							cv.put("image", getSignatureFilePath(OsceNowScoresPreviousNextActivity.this));
						}
						cv.put("remark", remarks.get(i));
						if (studentName == null) {
							cv.put("student_name", getStudentNameView(OsceNowScoresPreviousNextActivity.this).getText().toString());
						} else {
							cv.put("student_name", studentName);
						}
						if (studentNumber == null) {
							cv.put("student_num", getStudentNumberView(OsceNowScoresPreviousNextActivity.this).getText().toString().replaceAll("\\(", "").replaceAll("\\)", ""));
						} else {
							cv.put("student_num", studentNumber);
						}
						if(itemDatas != null){
							cv.put("qu_id", itemDatas[i]);
						}else{
							cv.put("qu_id", "");
						}
						if(itemDatas1 != null){
							cv.put("qu_code", itemDatas1[i]);
						}

						cv.put("url", prefs.getString("ipconfig", "www.osve.cn:7777"));
						cv.put("unit_code", prefs.getString("companyName", "osve"));
						if(globalSetting.getLatestTime()!= null && (globalSetting.getLatestTime() == null || !globalSetting.getLatestTime().equals(""))){
							cv.put("create_time", globalSetting.getLatestTime());
						}else{
							Log.i("run222" , "111111");
							cv.put("create_time", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));//系统当前时间
						}
						cv.put("uu_id", AppUtils.generateUuid());
						cv.put("score_status", "0");
						// Replaces the studentId value put earlier, so exam rows store the shared
						// token as student_id.
						cv.put("student_id",globalSetting.token);
						try {
							cv.put("judges_name", URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8"));
							cv.put("exam_name", URLDecoder.decode(globalSetting.getLoginInfo().E_Name, "UTF-8"));
							cv.put("station_name", URLDecoder.decode(globalSetting.getLoginInfo().ES_Name, "UTF-8"));
							// class_name comes from the rowList entry whose U_ID equals the token;
							// when several match, the last one wins.
							for(int j =0 ;j<globalSetting.rowList.size();j++){
								if(globalSetting.rowList.get(j).get("U_ID").equals(globalSetting.token)){
									cv.put("class_name", URLDecoder.decode(globalSetting.rowList.get(j).get("itemBanJi").toString(), "UTF-8"));
								}
							}
							cv.put("room_names", URLDecoder.decode(globalSetting.getLoginInfo().Room_Name, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						//已有该考生该评分表的记录时更新，否则插入
						if(globalSetting.getRecordMaps() != null && globalSetting.getRecordMaps().size() >0 ){
							// Update when a cached record for this token has the same MS_ID,
							// touching rows whose image is "0"; insert when the loop reaches the
							// last record without a match, or when there are no cached records at
							// all.
							for(int j=0;j<globalSetting.getRecordMaps().size();j++){
								Type type = new TypeToken<MarkSheet.MarkData>() {}.getType();
								MarkSheet.MarkData mark_data = gson.fromJson(globalSetting.getRecordMaps().get(j).get("marksheet").toString(), type);

								if(globalSetting.getRecordMaps().get(j).get("Student_ID").toString().equals(globalSetting.token) && mark_data.MS_ID.equals(markSheet.mark_sheet_list.get(i).MS_ID)){
									ContentValues cv2 = new ContentValues();
									cv2.put("si_items", markDataInfo);
									cv.put("create_time", globalSetting.getLatestTime());
									cv2.put("si_score", scoreFormat.format(calcScore(1, i)));
									cv2.put("remark", remarks.get(i));
									if(itemDatas != null){
										cv2.put("qu_code", itemDatas1[i]);
										cv2.put("qu_id", itemDatas[i]);
									}else{
										cv2.put("qu_code", "");
										cv2.put("qu_id", "");
									}
									db.update("studentinfo", cv2, "eu_id =?  and e_id =?  and student_id =?  and image =?  and ms_id =? ", new String[]{globalSetting.getLoginInfo().EU_ID,globalSetting.getLoginInfo().E_ID,globalSetting.token, "0",markSheet.mark_sheet_list.get(i).MS_ID});
									break;
								}else{
									if(j==globalSetting.getRecordMaps().size()-1){
										Log.i("zzz","run222 ");
										db.insert("studentinfo", "", cv);
									}
								}
							}
						}else{
							Log.i("zzz","run333");
							db.insert("studentinfo", "", cv);
						}
					}
					// After the last sheet, exam types other than "1" hand over to submitAndExit,
					// and the database handle opened for this pass is closed.
					if(i == markSheet.mark_sheet_list.size()-1){
						if (globalSetting.getLoginInfo().E_Type != null
								&& (!globalSetting.getLoginInfo().E_Type.equals("1"))) {
							submitAndExit();
						}
						db.close();
					}
				}

			}
		});
		Intent intent = new Intent();
		SharedPreferences localSp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		Log.i("ContentValues", "addScoreInfo: "+localSp.getString("putExtra",null));
		// For an exam type other than "1", no activity is started here. For those, the Runnable
		// calls submitAndExit after the last sheet.
		if(globalSetting.getLoginInfo().E_ID != null){
			if (globalSetting.getLoginInfo().E_Type != null
					&& (!globalSetting.getLoginInfo().E_Type.equals("1"))) {
				return;
			}
			// Exam type "1": the "putExtra" preference picks the next screen, "0"
			// ScanScoreActivity and "1" MainActivity. FLAG_ACTIVITY_CLEAR_TOP removes activities
			// above an existing instance of that screen.
			if (localSp.getString("putExtra",null)!= null && localSp.getString("putExtra",null).equals("0")) {
				intent.setClass(OsceNowScoresPreviousNextActivity.this, ScanScoreActivity.class);
			}else if (localSp.getString("putExtra",null)!= null && localSp.getString("putExtra",null).equals("1")){
				intent.setClass(OsceNowScoresPreviousNextActivity.this, MainActivity.class);
			}

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PublicPara.bflag = false;
			startActivity(intent);
		}else{
			// Local mode returns to OsceNowScanActivity; "activity" is 1 when passer-by records
			// remain and 0 otherwise, and "checkScore" is "1" inside a session.
			PublicPara.bflag = false;
			intent.setClass(OsceNowScoresPreviousNextActivity.this, OsceNowScanActivity.class);
			if(globalSetting.getRecordList()!=null && globalSetting.getRecordList().size()>0){//有路人
				intent.putExtra("activity", 1);
			}else{//没有路人
				intent.putExtra("activity", 0);
			}
			if(!examSessionId.equals("")){
				intent.putExtra("checkScore","1");
			}
			startActivity(intent);

		}
	}

    public final int dpToPx(int value) {
        // convert DP to PX
        final float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 15 dp at density 1.5 gives
        // 22.5 + 0.5 = 23.0, stored as 23; 30 dp at density 3 gives 90.
        return (int) (value * density + 0.5f);
    }

    // Refresh MarkSheet object
    public final void refreshMarkSheets() {
        // Joins the sheet ids with commas, so ids a, b and c become "a,b,c", sent to the server as
        // msIds.
        String msIds = "";
        for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
            if (msIds.equals("")) {
                msIds = markSheet.mark_sheet_list.get(i).MS_ID;
            } else {
                msIds += "," + markSheet.mark_sheet_list.get(i).MS_ID;
            }
        }
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String ip = prefs.getString("ipPrefix", "http://")
                + sharedPreferences.getString("ipconfig", "203.0.113.10:8006")
                + "/HandlerApi/SskApi.ashx";
        // Asks the server for the current versions of all sheets with a one-second timeout. The
        // call is asynchronous, so onCreate goes on building the list from the local copy and this
        // callback patches it later.
        Ion.with(this).load(ip).setTimeout(1000).setBodyParameter("action", "getMutiMS").setBodyParameter("msIds", msIds)
                .setBodyParameter("token", globalSetting.getLoginInfo().token)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                Gson gson = new Gson();
                if (e == null) {
                    if (result.get("result").getAsString().equals("1")) {
                        // The server's "markSheetList" key is renamed in the JSON text so Gson
                        // fills mark_sheet_list.
                        MarkSheet markSheet1 = gson.fromJson(
                                result.toString().replace("markSheetList", "mark_sheet_list"), MarkSheet.class);
                        for (int i = 0; i < markSheet1.mark_sheet_list.size(); i++) {
                            for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                                if (markSheet1.mark_sheet_list.get(i).MS_ID.equals(markSheet.mark_sheet_list.get(j).MS_ID)) {
                                    // A sheet is replaced only when its MS_ModifyDate differs,
                                    // which also drops any scores entered on the old copy;
                                    // loadSavedScores below then merges the saved rows back onto
                                    // the new template through mergeMarkData.
                                    if (!markSheet1.mark_sheet_list.get(i).MS_ModifyDate
                                            .equals(markSheet.mark_sheet_list.get(j).MS_ModifyDate)) {
                                        markSheet.mark_sheet_list.set(j, markSheet1.mark_sheet_list.get(i));
                                    }
                                    break;
                                }
                            }
                        }
                        // The adapter holds the same list object, so notifyDataSetChanged is
                        // enough to show replaced sheets.
                        getAdapter(OsceNowScoresPreviousNextActivity.this).notifyDataSetChanged();
                        // calcScore with 1 fills the total view and with 0 fills the "/max" view,
                        // both for currentIndex.
                        currentScoreView.setText(
                                scoreFormat.format(calcScore(1, currentIndex)));
                        totalScoreView.setText(
                                "/" + scoreFormat.format(calcScore(0, currentIndex)));
                    }
                    // Saved scores load whether the refresh succeeded, returned another result or
                    // failed, so a device without a connection still sees its drafts.
                    loadSavedScores();
                } else {
                    loadSavedScores();
                }

            }
        });
    }

    /**
     * Copies an object graph through Java serialization, so every class reachable from oldObj must
     * be Serializable. It returns null when writing or reading fails, and callers cast the result
     * directly.
     */
    public Object deepCopy(Object oldObj) {
        Object obj = null;
        try {
            // 创建一个字节输出流对象
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // 将对象写入字节流
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(oldObj);
            // 将字节流转成ByteArrayInputStream
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            // 返回生成的新对象
            obj = ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return obj;
    }

    // Save screenshot
    public final String saveScreenshot() {
        // Writes the screenshot field as a PNG named after the current time in milliseconds and
        // returns the path, even when an IOException was logged. The quality argument 100 has no
        // effect for PNG, which is lossless.
        final String directory = AppUtils.getStorageDirectory(this, "osce");
        String fileName = "";
        ByteArrayOutputStream screenshot = null;
        try {
            fileName = System.currentTimeMillis() + ".png"; // Set file name
            final File file = new File(directory, fileName); // Initialize File object
            screenshot = new ByteArrayOutputStream(); // Initialize ByteArrayOutputStream
            // this.screenshot is the bitmap field; the local ByteArrayOutputStream of the same
            // name shadows it inside this method.
            this.screenshot.compress(Bitmap.CompressFormat.PNG, 100, screenshot); // Compress screenshot and save
            final byte[] data = screenshot.toByteArray(); // Get byte array data from ByteArrayOutputStream
            if (data != null) {
                final FileOutputStream out = new FileOutputStream(file); // Initialize FileOutputStream
                out.write(data);
                Log.i(LogTags.TAG, "createFile: ");
            }
        } catch (IOException e) {
            Log.i("imgBug", "" + e);
            e.printStackTrace();
        } finally {
            try {
                if (screenshot != null) {
                    screenshot.close();
                }
            } catch (IOException e) {
                Log.i("imgBug2", "" + e);
                e.printStackTrace();
            }
        }
        Log.i("path1", directory + "/" + fileName);
        return directory + "/" + fileName; // Return the file path of the saved screenshot
    }

    // Save signature image
    public final String saveSignImage(Bitmap bitmap) {
        final String directory = AppUtils.getStorageDirectory(this, "osce");
        String fileName = "";
        ByteArrayOutputStream screenshot = null;
        try {
            // The name is fixed, so each call overwrites the previous signature file;
            // checkAndSubmit stores this path in "writeDialg" so the next student can reuse the
            // image.
            fileName = "osceNowSign.png"; // Set file name
            final File file = new File(directory, fileName); // Initialize File object
            screenshot = new ByteArrayOutputStream(); // Initialize ByteArrayOutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, screenshot); // Compress image and save
            final byte[] data = screenshot.toByteArray(); // Get byte array data from ByteArrayOutputStream
            if (data != null) {
                final FileOutputStream out = new FileOutputStream(file); // Initialize FileOutputStream
                out.write(data);
                Log.i(LogTags.TAG, "createFile: ");
            }
        } catch (IOException e) {
            Log.i("imgBug", "" + e);
            e.printStackTrace();
        } finally {
            try {
                if (screenshot != null) {
                    screenshot.close();
                }
            } catch (IOException e) {
                Log.i("imgBug2", "" + e);
                e.printStackTrace();
            }
        }
        Log.i("path1", directory + "/" + fileName);
        return directory + "/" + fileName; // Return the file path of the saved image
    }

    // Show input dialog
    public final void showInputDialog() {
        final AlertDialog inputDialog = new AlertDialog.Builder(this).create();
        inputDialog.setCancelable(false);
        // The dialog is shown before setContentView so that the window's content can be replaced
        // with the input layout; every findViewById below depends on that layout.
        inputDialog.show();
        final Window window = inputDialog.getWindow();
        window.setContentView(R.layout.dialog_input);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside this dialog open the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        LinearLayout buttonGroup = inputDialog.findViewById(R.id.ll_edit);
        ViewUtils.adaptLayout(buttonGroup, true);

        final EditText inputEditText = inputDialog.findViewById(R.id.ed_comment);
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();

        // The 500 ms delay gives the dialog window time to gain focus before the keyboard is
        // requested for the comment field.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                inputEditText.requestFocus();
                final InputMethodManager inputManager = (InputMethodManager) OsceNowScoresPreviousNextActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputEditText, 2);
                inputManager.toggleSoftInput(2, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 500);

        LinearLayout confirmButton = inputDialog.findViewById(R.id.ll_comit);
        // EditSubmitListener receives the text field and dialog and handles confirmation; the
        // close and cancel controls only dismiss.
        confirmButton.setOnClickListener(new EditSubmitListener(this, inputEditText, inputDialog));

        ImageView closeButton = inputDialog.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
            }
        });

        LinearLayout cancelButton = inputDialog.findViewById(R.id.ll_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
            }
        });
    }

    // Load speak time settings
    public final void loadSpeakSettings() {
        // Each "timeSpeakSwitchN" is "0" for off and anything else for on: 1 gates the exam-end
        // hint (isActive), 2 the scoring-end hint (answeredFlag), 3 the first reminder
        // (hasNextStation) and 4 the second reminder (editedFlag).
        if (prefs.getString("timeSpeakSwitch1", "0").equals("0")) {
            isActive = false;
        } else {
            isActive = true;
        }
        if (prefs.getString("timeSpeakSwitch2", "0").equals("0")) {
            answeredFlag = false;
        } else {
            answeredFlag = true;
        }
        if (prefs.getString("timeSpeakSwitch3", "0").equals("0")) {
            hasNextStation = false;
        } else {
            hasNextStation = true;
        }
        if (prefs.getString("timeSpeakSwitch4", "0").equals("0")) {
            editedFlag = false;
        } else {
            editedFlag = true;
        }
        // Minutes become milliseconds: "1.5" gives 90000 and the "5" default gives 300000. A
        // non-numeric value throws NumberFormatException from Float.valueOf.
        elapsedTime = (long) (Float.valueOf(prefs.getString("speakTime3", "1")) * 60 * 1000);
        lastSyncTime = (long) (Float.valueOf(prefs.getString("speakTime4", "5")) * 60 * 1000);
    }

    // Format milliseconds as HH:mm:ss
    public final String formatTime(long milliSeconds) {
        // A duration is formatted as a time of day in GMT, so 0 gives "00:00:00" and 3725000 gives
        // "01:02:05". A day or more wraps, so 90000000 ms (25 h) shows "01:00:00", and -1000 shows
        // "23:59:59".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        Date date = new Date(milliSeconds);
        return simpleDateFormat.format(date);
    }

    // Upload score
    public final void uploadScore(final String content, final String ISPaperStation) {
        Log.i("state123", content);
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        Gson gson = new Gson();
        String ip = sharedPreferences.getString("ipconfig", null);
        String ip2 = sharedPreferences.getString("ipPrefix", "http://");
        // Type "2" uses the single-response finish endpoint and types "3" and "4" the
        // multi-response one; for any other type the URL stays the bare prefix with no host.
        if (globalSetting.getLoginInfo().E_Type.equals("2")) {
            ip2 = ip2 + ip + "/AppDataInterface/HandScore.aspx/SingleResponseStudentFinish";
        } else if (globalSetting.getLoginInfo().E_Type.equals("3")
                || globalSetting.getLoginInfo().E_Type.equals("4")) {
            ip2 = ip2 + ip + "/AppDataInterface/HandScore.aspx/MultiResponseStudentFinish";
        }
        Type type = new TypeToken<SocketSendModel>() {
        }.getType();
        // content is a label followed by JSON, and everything from the first "{" is parsed.
        // Content without "{" makes indexOf return -1, and substring(-1) throws.
        final SocketSendModel socketSendModel = gson.fromJson(content.substring(content.indexOf("{")), type);
        // Only E_ID, ES_ID, the token as Student_ID, the login token and the unit code are sent;
        // content itself goes out later in the broadcast.
        Ion.with(getApplicationContext()).load(ip2).setTimeout(5000)
                .setMultipartParameter("E_ID", globalSetting.getLoginInfo().E_ID)
                .setMultipartParameter("ES_ID", globalSetting.getLoginInfo().ES_ID)
                .setMultipartParameter("Student_ID", globalSetting.token)
                .setMultipartParameter("token", globalSetting.getLoginInfo().token)
                .setMultipartParameter("UnitCode", sharedPreferences.getString("companyName", "osve"))
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e == null) {
                    Log.i("state123", result + "");
                    String str = result.get("result").getAsString();
                    // Result "1" with IsScoreAll "1" broadcasts content to
                    // "com.upload.BroadcastReceiver"; types "3" and "4" then stay here, and other
                    // types move to the screen chosen by "putExtra" and finish. "-99" shows the
                    // expired-login dialog leading to LoginActivity.
                    if ((str != null) && str.equals("1")
                            && (result.get("IsScoreAll").getAsString().equals("1"))) {
                        Intent intent = new Intent();
                        intent.setAction("com.upload.BroadcastReceiver");
                        intent.putExtra("sendContent", content);
                        sendBroadcast(intent);
                        GlobalSetting application = (GlobalSetting) getApplication();
                        if (application.getLoginInfo().E_Type.equals("3")
                                || application.getLoginInfo().E_Type.equals("4")) {
                            ISPaperStation.equals("1");
                        } else {
                            Intent nextIntent = new Intent();
                            SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                            Log.i("ContentValues", "addScoreInfo: " + sharedPreferences.getString("putExtra", null));
                            // putExtra "0" and "2" both lead to ResponseActivity and "1" to
                            // MainActivity.
                            if (sharedPreferences.getString("putExtra", null) != null
                                    && sharedPreferences.getString("putExtra", null).equals("0")) {
                                nextIntent.setClass(OsceNowScoresPreviousNextActivity.this, ResponseActivity.class);

                            } else if (sharedPreferences.getString("putExtra", null) != null
                                    && sharedPreferences.getString("putExtra", null).equals("1")) {
                                nextIntent.setClass(OsceNowScoresPreviousNextActivity.this, MainActivity.class);

                            } else if (sharedPreferences.getString("putExtra", null) != null
                                    && sharedPreferences.getString("putExtra", null).equals("2")) {
                                nextIntent.setClass(OsceNowScoresPreviousNextActivity.this, ResponseActivity.class);
                            }
                            startActivity(nextIntent);
                            finish();
                        }
                    } else if ((str != null) && str.equals("3")
                            && (result.get("IsScoreAll").getAsString().equals("1"))) {
                        ISPaperStation.equals("1");
                    } else if ((str != null) && result.get("result").getAsString().equals("-99")) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(
                                OsceNowScoresPreviousNextActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        dialog.setMessage("用户登录已过期，请重新登录");
                        dialog.setCancelable(false);
                        dialog.setTitle("错误");
                        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent intent0 = new Intent(OsceNowScoresPreviousNextActivity.this, LoginActivity.class);
                                startActivity(intent0);
                                finish();
                            }
                        });
                        dialog.create().show();
                    }
                } else {
                    // On a request error the exact content and station flag are handed back to
                    // uploadScore, so the same payload is sent again.
                    uploadScore(content, ISPaperStation);
                }
            }
        });
    }

    /**
     * Restores this student's saved sheets from studentinfo into markSheet and remarks, or inserts
     * draft rows when none exist. It is skipped for the "0" student and the "-1" demonstration
     * user.
     */
    public final void loadSavedScores() {
        if (studentId != null && studentId.equals("0"))
            return;

        if (getIntent().getStringExtra("userID") != null && getIntent().getStringExtra("userID").equals("-1"))
            return;
        // 获取当前登录人成绩
        loginInfo = globalSetting.loginInfo;
        String[] columns = new String[]{"eu_id", "e_id", "student_id", // 2
                "si_items", "si_score", "remark", "qu_code", "ms_id"};//7
        SQLiteDatabase dbReader = DatabaseManager.getInstance().openDatabase();
        GlobalSetting global = (GlobalSetting) getApplication();
        // Query values in order: rater U_ID, session id ("-1" without one), e_id "0", studentId,
        // then one MS_ID per sheet, such as "u1,-1,0,s9,m1,m2" for two sheets. The string is split
        // on commas, so an id containing a comma would shift every later value.
        String sessionId = examSessionId.equals("") ? "-1" : examSessionId;
        // 询问数据库之前需要的所有参数
        String params = global.getLoginInfo().U_ID + "," + sessionId + "," + "0" + "," + studentId;
        // 得到登陆用户的当前考生的所有成绩
        String markSheetNoParams = " IN ";
        // Builds the IN list. For example, three mark sheets give " IN (?,?,?) " and one gives
        // " IN (?) ", with one placeholder per MS_ID appended to params.
        for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
            params = params + "," + markSheet.mark_sheet_list.get(i).MS_ID;
            if (i == 0) {
                markSheetNoParams = markSheetNoParams + (markSheet.mark_sheet_list.size() == 1 ? "(?) " : "(?,");
            } else if (i == markSheet.mark_sheet_list.size() - 1) {
                markSheetNoParams = markSheetNoParams + "?) ";
            } else {
                markSheetNoParams = markSheetNoParams + "?,";
            }
        }
        // Rows come back oldest first (_id asc), so when a sheet has several rows the last one
        // read replaces the earlier ones.
        Cursor infoCursor = dbReader.query("studentinfo", columns, "rater_id =? " + " and es_id =? " + " and e_id =? " + " and student_id =? " + " and ms_id" + markSheetNoParams, params.split(","), null, null, "_id asc", null);//根据查询条件取值
        List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();
        if (infoCursor != null && infoCursor.getCount() > 0) {
            hasLoadedRecords = true;
            // answeredFlags gets one false per sheet before mergeMarkData sets entries by sheet
            // index.
            for (int m = 0; m < markSheet.mark_sheet_list.size(); m++) {
                answeredFlags.add(m, false);
            }
            while (infoCursor.moveToNext()) {
                Map<String, Object> recordEntry = new HashMap<String, Object>();
                recordEntry.put("U_ID", infoCursor.getString(2));
                recordEntry.put("marksheet", infoCursor.getString(3));
                recordEntry.put("MS_ID", infoCursor.getString(7));
                for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
                    if (markSheet.mark_sheet_list.get(i).MS_ID.equals(infoCursor.getString(7))) {
                        String jsonData = infoCursor.getString(3);

                        MarkSheet.MarkData markData = new MarkSheet.MarkData();
                        // 解析json数据
                        Type jsonType = new TypeToken<MarkSheet.MarkData>() {
                        }.getType();

                        // The saved JSON is decoded into a fresh MarkData; inside a session it is
                        // merged onto the current template so that changed items ask to be scored
                        // again.
                        markData = gson.fromJson(jsonData, jsonType);
                        if (!examSessionId.equals("")) {
                            // 恢复数据成绩为最新状态
                            markData = mergeMarkData(markData);
                        }
                        // These two lines read markSheet before set replaces sheet i, so they show
                        // the totals as they were before this row was applied.
                        currentScoreView.setText(scoreFormat.format(calcScore(1, currentIndex)));
                        totalScoreView.setText("/" + scoreFormat.format(calcScore(0, currentIndex)));
                        // 替换对象
                        markSheet.mark_sheet_list.set(i, markData);
                        // 考试评语信息 恢复
                        remarks.set(i, infoCursor.getString(5));
                        break;
                    }
                }
                recordList.add(recordEntry);
            }
            // The rating dialog appears once when mergeMarkData flagged the first sheet and there
            // is more than one flag; later sheets show it when the next button reaches them.
            if (answeredFlags.size() > 1 && answeredFlags.get(0)) {
                AppUtils.showRatingDialog(OsceNowScoresPreviousNextActivity.this);
                answeredFlags.set(0, false);
            }
        } else {
            // No rows: the first call only sets hasLoadedRecords and returns; a later call, with
            // the flag already set, inserts draft rows through saveScoresToDatabase.
            if (!hasLoadedRecords) {
                hasLoadedRecords = true;
                return;
            }
            saveScoresToDatabase(dbReader);
        }
        // When some but not all sheets have rows, each missing sheet gets a draft row; three
        // sheets with a row only for m1 insert drafts for m2 and m3. The inner loop inserts when
        // it reaches the last record without finding the sheet's MS_ID.
        if (recordList.size() < markSheet.mark_sheet_list.size() && recordList.size() != 0) {
            for (int k = 0; k < markSheet.mark_sheet_list.size(); k++) {
                for (int j = 0; j < recordList.size(); j++) {
                    if (markSheet.mark_sheet_list.get(k).MS_ID.equals(recordList.get(j).get("MS_ID"))) {
                        break;
                    }
                    if (j == recordList.size() - 1) {
                        ContentValues scoreValues = new ContentValues();
                        // 加工数据
                        String jsonData = gson.toJson(markSheet.mark_sheet_list.get(k));
                        scoreValues.put("e_id", "0");
                        if (examSessionId.equals("")) {
                            scoreValues.put("es_id", "-1");
                        } else {
                            scoreValues.put("es_id", examSessionId);
                        }
                        scoreValues.put("room_id", "-1");
                        scoreValues.put("student_id", studentId);
                        scoreValues.put("rater_id", loginInfo.U_ID);
                        scoreValues.put("si_score", scoreFormat.format(calcScore(1, k)));
                        scoreValues.put("si_item", markSheet.mark_sheet_list.get(k).MS_Name);
                        scoreValues.put("ms_id", markSheet.mark_sheet_list.get(k).MS_ID);
                        scoreValues.put("eu_id", "-1");
                        scoreValues.put("si_items", jsonData);
                        scoreValues.put("image", "");
                        scoreValues.put("remark", "");
                        scoreValues.put("student_name", studentName);
                        scoreValues.put("student_num", studentNumber);
                        String createTime = "";
                        if (global.getLatestTime() == null || (global.getLatestTime() != null && global.getLatestTime().equals(""))) {
                            createTime = "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                        } else {
                            createTime = global.getLatestTime();
                        }
                        scoreValues.put("create_time", createTime);
                        scoreValues.put("uu_id", AppUtils.generateUuid());
                        scoreValues.put("score_status", "0");
                        try {
                            scoreValues.put("judges_name", URLDecoder.decode(global.getLoginInfo().U_TrueName, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        scoreValues.put("unit_code", prefs.getString("companyName", "examunit"));
                        scoreValues.put("url", prefs.getString("ipconfig", "www.examhost.example:7777"));
                        // 写入数据库
                        dbReader.insert("studentinfo", "", scoreValues);
                    }
                }
            }
        }
        // Pairs with the openDatabase call at the start of this method.
        DatabaseManager.getInstance().release();
    }

    /**
     * param 为 0 时返回第 kk 个评分表的满分，否则返回实得分（不小于 0）
     */
    public final Double calcScore(int param, int kk) {
        // hasSpecialScore is reset on every call, so afterwards it describes only sheet kk.
        hasSpecialScore = false;
        Double returnScore = 0.0;
        Double getSum = 0.0;
        if (markSheet != null) {
            // 第一层数据计算
            for (int i = 0; i < markSheet.mark_sheet_list.get(kk).item_list.size(); i++) {
                // 第二层数据计算
                for (int j = 0; j < markSheet.mark_sheet_list.get(kk).item_list.get(i).children_item_list.size(); j++) {
                    // 获取第二层数据
                    MarkSheet.children_item chirldrenItem = (MarkSheet.children_item) markSheet.mark_sheet_list.get(kk).item_list.get(i).children_item_list.get(j);
                    // The maximum adds each child's MSI_Score, counting a negative (deduction)
                    // maximum as 0; children worth 5, 3 and "-2" give 8.
                    if (chirldrenItem.MSI_Score.contains("-")) {
                        returnScore += Double.valueOf("0.00");
                    } else {
                        returnScore += Double.valueOf(chirldrenItem.MSI_Score);
                    }
                    if (chirldrenItem.Item_Score.equals("-1")) {
                        // 未评分的项按满分填入
                        if (modelValue.equals("0")) {
                            // In pattern "0" an unscored item takes its full mark here, so
                            // calcScore changes markSheet. The new value counts only from the next
                            // call, because this pass has already taken the unscored branch.
                            chirldrenItem.Item_Score = chirldrenItem.MSI_Score.contains("-") ? "0.00" : String.valueOf(chirldrenItem.MSI_Score);
                        }
                    } else {
                        // A yes/no item scored at its first detail's score sets hasSpecialScore.
                        // commentPending follows MarkSheetNumber2 and is only updated when at
                        // least one item of the sheet is scored.
                        if (chirldrenItem.Score_Type.equals("2") && chirldrenItem.Item_Score.equals(chirldrenItem.item_detail_list.get(0).MSIRD_Score)) {
                            hasSpecialScore = true;
                        }
                        if (markSheet.mark_sheet_list.get(kk).MarkSheetNumber2.equals("0")) {
                            commentPending = true;
                        } else if (!markSheet.mark_sheet_list.get(kk).MarkSheetNumber2.equals("0")) {
                            commentPending = false;
                        }
                        // 问题是否已评分
                        if (!chirldrenItem.Item_Score.equals("请评分")) {
                            // 请评分 items are left out of the earned sum, like unscored ones; any
                            // other non-numeric score throws NumberFormatException.
                            getSum += Double.valueOf(chirldrenItem.Item_Score);
                        }
                    }
                }
            }

        }
        if (param != 0) {
            // Earned total: zero when commentPending is false and a special score was found;
            // otherwise the sum clamped at zero, so 3 plus -5 gives 0, not -2. With param 0 the
            // maximum is returned unchanged.
            if (!commentPending && hasSpecialScore) {
                returnScore = 0.0;
            } else {
                // 负分判定
                returnScore = getSum < 0 ? 0 : getSum;
                Log.i("getSum", "" + returnScore);
            }
        }
        return returnScore;
    }

    /**
     * 原始分计算方法
     *
     * @param param 获取 模板满分 = 0 其它 = 实际得分
     */
    public final Double calculateRawSum(int param, int kk) {
        hasSpecialScore = false;
        Double returnScore = 0.0;
        Double getSum = 0.0;
        if (markSheet != null) {
            // 第一层数据计算
            for (int i = 0; i < markSheet.mark_sheet_list.get(kk).item_list.size(); i++) {
                // 第二层数据计算
                for (int j = 0; j < markSheet.mark_sheet_list.get(kk).item_list.get(i).children_item_list.size(); j++) {
                    // 获取第二层数据
                    MarkSheet.children_item chirldrenItem = (MarkSheet.children_item) markSheet.mark_sheet_list.get(kk).item_list.get(i).children_item_list.get(j);
                    // Unlike calcScore, a negative MSI_Score is added as it is, so children worth
                    // 5 and "-2" give a maximum of 3.
                    returnScore += Double.valueOf(chirldrenItem.MSI_Score);
                    if (chirldrenItem.Item_Score.equals("-1")) {
                        // 未评分的项按满分填入
                        if (modelValue.equals("0")) {
                            chirldrenItem.Item_Score = String.valueOf(chirldrenItem.MSI_Score).contains("-") ? "0.00" : String.valueOf(chirldrenItem.MSI_Score);
                        }
                    } else {
                        if (chirldrenItem.Score_Type.equals("2") && chirldrenItem.Item_Score.equals(chirldrenItem.item_detail_list.get(0).MSIRD_Score)) {
                            hasSpecialScore = true;
                        }
                        if (markSheet.mark_sheet_list.get(kk).MarkSheetNumber2.equals("0")) {
                            commentPending = true;
                        } else {
                            commentPending = false;
                        }
                        // 问题是否已评分
                        if (!chirldrenItem.Item_Score.equals("请评分")) {
                            getSum += Double.valueOf(chirldrenItem.Item_Score);
                        }
                    }
                }
            }
        }
        // The unscored-item filling and the hasSpecialScore and commentPending updates above
        // happen for both params, so even a maximum-only call changes that state.
        if (param == 0) {
            return returnScore;
        }
        if (!commentPending && hasSpecialScore) {
            return 0.0;
        }
        // The earned sum is not clamped, so 3 plus -5 returns -2.
        return getSum;
    }

    /**
     * Asks the server to send the student back (MultiResponseStudentBack) and leaves the screen on
     * success. Nothing is sent without an "ipconfig" preference or an exam id.
     */
    public final void checkSessionStatus() {
        loginInfo = globalSetting.loginInfo;
        //读取系统配置信息
        SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (!userInfo.contains("ipconfig"))
            return;
        String ipConfig = userInfo.getString("ipconfig", null);
        String httpUrl = userInfo.getString("ipPrefix", "http://") + ipConfig + "/AppDataInterface/HandScore.aspx/MultiResponseStudentBack";

        if (loginInfo != null && loginInfo.E_ID != null) {
            ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.B) Ion.with(this).load(httpUrl)).setTimeout(5000)
                    .setBodyParameter("E_ID", loginInfo.E_ID).setBodyParameter("ES_ID", loginInfo.ES_ID)
                    .setBodyParameter("Student_ID", globalSetting.getStudentId()))
                    .setBodyParameter("token", globalSetting.getLoginInfo().token))
                    .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    if (e != null) {
                        Toast.makeText(globalSetting, "网络连接错误", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Result "1" clears the shared exam number and finishes. "-99" (login expired)
                    // and "-2" (exam no longer valid) each show a dialog that opens LoginActivity.
                    // Any other result, and any request error, shows a network error toast.
                    if (result.get("result") != null && result.get("result").getAsString().equals("1")) {
                        globalSetting.setExamNo("");
                        finish();
                    } else if (result.get("result") != null
                            && result.get("result").getAsString().equals("-99")) {

                        AlertDialog.Builder localBuilder = new AlertDialog.Builder(OsceNowScoresPreviousNextActivity.this, 3);
                        localBuilder.setMessage("用户登录已过期，请重新登录");
                        localBuilder.setCancelable(false);
                        localBuilder.setTitle("错误");
                        localBuilder.setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                        Intent intent = new Intent(OsceNowScoresPreviousNextActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });

                        localBuilder.create().show();

                    } else if (result.get("result") != null
                            && result.get("result").getAsString().equals("-2")) {

                        AlertDialog.Builder localBuilder = new AlertDialog.Builder(OsceNowScoresPreviousNextActivity.this, 3);
                        localBuilder.setMessage("当前考试已失效，请点击确定重新登录");
                        localBuilder.setCancelable(false);
                        localBuilder.setTitle("错误");
                        localBuilder.setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                        Intent intent = new Intent(OsceNowScoresPreviousNextActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        localBuilder.create().show();

                    } else {
                        Toast.makeText(globalSetting, "网络连接错误", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Inserts one draft row per sheet with e_id "0", an empty image and remark, and the current
     * total and item JSON; these are the rows saveScore later updates. Only local mode (no E_ID)
     * writes anything.
     */
    public final void saveScoresToDatabase(SQLiteDatabase dbReader) {
        for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
            // 生成多模板json数据
            Gson gson = new Gson();
            MarkSheet.MarkData markData = markSheet.mark_sheet_list.get(i);

            gson.toJson(markData);
            GlobalSetting global = (GlobalSetting) getApplication();
            loginInfo = global.loginInfo;
            ContentValues scoreValues = new ContentValues();
            if (loginInfo.E_ID == null) {
                // 加工数据
                String jsonDataVar = gson.toJson(markData);
                scoreValues.put("e_id", "0");
                if (examSessionId.equals("")) {
                    scoreValues.put("es_id", "-1");
                } else {
                    scoreValues.put("es_id", examSessionId);
                }
                scoreValues.put("room_id", "-1");
                scoreValues.put("student_id", studentId);
                scoreValues.put("rater_id", loginInfo.U_ID);
                scoreValues.put("si_score", scoreFormat.format(calcScore(1, i)));
                scoreValues.put("si_item", markSheet.mark_sheet_list.get(i).MS_Name);
                scoreValues.put("ms_id", markSheet.mark_sheet_list.get(i).MS_ID);
                scoreValues.put("eu_id", "-1");
                scoreValues.put("si_items", jsonDataVar);
                scoreValues.put("image", "");
                scoreValues.put("remark", "");
                scoreValues.put("student_name", studentName);
                scoreValues.put("student_num", studentNumber);
                String createTime = "";
                if (global.getLatestTime() == null || (global.getLatestTime() != null && global.getLatestTime().equals(""))) {
                    createTime = "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                } else {
                    createTime = global.getLatestTime();
                }
                scoreValues.put("create_time", createTime);
                scoreValues.put("uu_id", AppUtils.generateUuid());
                scoreValues.put("score_status", "0");
                try {
                    scoreValues.put("judges_name", URLDecoder.decode(global.getLoginInfo().U_TrueName, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                scoreValues.put("unit_code", prefs.getString("companyName", "examunit"));
                scoreValues.put("url", prefs.getString("ipconfig", "www.examhost.example:7777"));
                // 写入数据库
                dbReader.insert("studentinfo", "", scoreValues);
                // Cleared after each insert, so the next loadSavedScores call that finds no rows
                // returns early instead of inserting again.
                hasLoadedRecords = false;
            }
        }
    }

    /**
     * 将打分数据合并到对应打分表的深复制对象中，未匹配且分值不为 0 的项标记为"请评分"，返回新对象
     */
    public final MarkSheet.MarkData mergeMarkData(MarkSheet.MarkData marks) {
        MarkSheet.MarkData mergedData = new MarkSheet.MarkData();
        // pointToZero is shared by all items of the sheet: once any item is marked 请评分 it stays
        // true, and it becomes the sheet's answeredFlags entry.
        Boolean pointToZero = false;
        for (int k = 0; k < markSheet.mark_sheet_list.size(); k++) {

            // 合并 MS_ID 相同的试卷
            if (markSheet.mark_sheet_list.get(k).MS_ID.equals(marks.MS_ID)) {
                // 对 MarkData 获取一个深复制对象
                mergedData = (MarkSheet.MarkData) deepCopy(markSheet.mark_sheet_list.get(k));
                // marks is the saved copy and mergedData a deep copy of the current template with
                // the same MS_ID; template items are walked and matched to saved items by MSI_ID.
                // If no sheet has that MS_ID, an empty MarkData is returned.
                for (int i = 0; i < mergedData.item_list.size(); i++) {

                    for (int j = 0; j < marks.item_list.size(); j++) {

                        if (mergedData.item_list.get(i).MSI_ID.equals(marks.item_list.get(j).MSI_ID)) {
                            for (int k2 = 0; k2 < mergedData.item_list.get(i).children_item_list.size(); k2++) {
                                for (int m = 0; m < marks.item_list.get(j).children_item_list.size(); m++) {



                                    // 根据答案选项的 0.1.2 型分别处理
                                    if (mergedData.item_list.get(i).children_item_list.get(k2).Score_Type.equals("0")) {
                                        // A plain score item keeps its saved Item_Score only when
                                        // the saved child has the same MSI_ID, MSI_Score and
                                        // Score_Type; a maximum changed from "5.00" to "4.00" no
                                        // longer matches.
                                        if (mergedData.item_list.get(i).children_item_list.get(k2).MSI_ID.equals(marks.item_list.get(j).children_item_list.get(m).MSI_ID) &&
                                            mergedData.item_list.get(i).children_item_list.get(k2).MSI_Score.equals(marks.item_list.get(j).children_item_list.get(m).MSI_Score) &&
                                                mergedData.item_list.get(i).children_item_list.get(k2).Score_Type.equals(marks.item_list.get(j).children_item_list.get(m).Score_Type)) {
                                            mergedData.item_list.get(i).children_item_list.get(k2).Item_Score = marks.item_list.get(j).children_item_list.get(m).Item_Score;
                                            break;
                                        } else {
                                            // Reaching the last saved child without a match marks
                                            // the item 请评分, unless its maximum is "0.00".
                                            if (marks.item_list.get(j).children_item_list.size() - 1 == m) {
                                                if (!mergedData.item_list.get(i).children_item_list.get(k2).MSI_Score.equals("0.00")) {
                                                    mergedData.item_list.get(i).children_item_list.get(k2).Item_Score = "请评分";
                                                    pointToZero = true;
                                                }
                                            }
                                        }
                                    } else {
                                        if (mergedData.item_list.get(i).children_item_list.get(k2).Score_Type.equals("1")) {
                                            if (mergedData.item_list.get(i).children_item_list.get(k2).MSI_ID.equals(marks.item_list.get(j).children_item_list.get(m).MSI_ID)
                                                    && mergedData.item_list.get(i).children_item_list.get(k2).MSI_Score.equals(marks.item_list.get(j).children_item_list.get(m).MSI_Score) &&
                                                    mergedData.item_list.get(i).children_item_list.get(k2).Score_Type.equals(marks.item_list.get(j).children_item_list.get(m).Score_Type)) {
                                                // For list items every template detail score must
                                                // appear among the saved detail scores; template
                                                // details 1, 2 and 3 against saved 1 and 2 mark the
                                                // item 请评分. When all are found, the last detail
                                                // copies the saved score and rating across unless
                                                // the item is already 请评分.
                                                for (int itemDetail = 0; itemDetail < mergedData.item_list.get(i).children_item_list.get(k2).item_detail_list.size(); itemDetail++) {
                                                    for (int detailScoreIndex = 0; detailScoreIndex < marks.item_list.get(j).children_item_list.get(m).item_detail_list.size(); detailScoreIndex++) {
                                                        if (!mergedData.item_list.get(i).children_item_list.get(k2).item_detail_list.get(itemDetail).MSIRD_Score.equals(marks.item_list.get(j).children_item_list.get(m).item_detail_list.get(detailScoreIndex).MSIRD_Score)) {
                                                            if (marks.item_list.get(j).children_item_list.get(m).item_detail_list.size() - 1 == detailScoreIndex) {
                                                                if (!mergedData.item_list.get(i).children_item_list.get(k2).MSI_Score.equals("0.00")) {
                                                                    mergedData.item_list.get(i).children_item_list.get(k2).Item_Score = "请评分";
                                                                    pointToZero = true;
                                                                }
                                                            }
                                                        } else {
                                                            if (mergedData.item_list.get(i).children_item_list.get(k2).item_detail_list.size() - 1 == itemDetail) {
                                                                if (!mergedData.item_list.get(i).children_item_list.get(k2).Item_Score.equals("请评分")) {
                                                                    mergedData.item_list.get(i).children_item_list.get(k2).Item_Score = marks.item_list.get(j).children_item_list.get(m).Item_Score;
                                                                    mergedData.item_list.get(i).children_item_list.get(k2).rating = marks.item_list.get(j).children_item_list.get(m).rating;
                                                                }
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }
                                                break;
                                            } else {
                                                if (marks.item_list.get(j).children_item_list.size() - 1 == m) {
                                                    if (!mergedData.item_list.get(i).children_item_list.get(k2).MSI_Score.equals("0.00")) {
                                                        mergedData.item_list.get(i).children_item_list.get(k2).Item_Score = "请评分";
                                                        pointToZero = true;
                                                    }
                                                }
                                            }
                                        } else if (mergedData.item_list.get(i).children_item_list.get(k2).Score_Type.equals("2")) {
                                            // Yes/no items go through the same detail check,
                                            // copying Item_Score and yesorno instead of rating,
                                            // and without the 请评分 guard.
                                            if (mergedData.item_list.get(i).children_item_list.get(k2).MSI_ID.equals(marks.item_list.get(j).children_item_list.get(m).MSI_ID)
                                                    && mergedData.item_list.get(i).children_item_list.get(k2).MSI_Score.equals(marks.item_list.get(j).children_item_list.get(m).MSI_Score) &&
                                                    mergedData.item_list.get(i).children_item_list.get(k2).Score_Type.equals(marks.item_list.get(j).children_item_list.get(m).Score_Type)) {
                                                for (int itemDetail = 0; itemDetail < mergedData.item_list.get(i).children_item_list.get(k2).item_detail_list.size(); itemDetail++) {
                                                    for (int detailScoreIndex = 0; detailScoreIndex < marks.item_list.get(j).children_item_list.get(m).item_detail_list.size(); detailScoreIndex++) {
                                                        if (!mergedData.item_list.get(i).children_item_list.get(k2).item_detail_list.get(itemDetail).MSIRD_Score.equals(marks.item_list.get(j).children_item_list.get(m).item_detail_list.get(detailScoreIndex).MSIRD_Score)) {
                                                            if (marks.item_list.get(j).children_item_list.get(m).item_detail_list.size() - 1 == detailScoreIndex) {
                                                                if (!mergedData.item_list.get(i).children_item_list.get(k2).MSI_Score.equals("0.00")) {
                                                                    mergedData.item_list.get(i).children_item_list.get(k2).Item_Score = "请评分";
                                                                    pointToZero = true;
                                                                }
                                                            }
                                                        } else {
                                                            if (mergedData.item_list.get(i).children_item_list.get(k2).item_detail_list.size() - 1 == itemDetail) {
                                                                mergedData.item_list.get(i).children_item_list.get(k2).Item_Score = marks.item_list.get(j).children_item_list.get(m).Item_Score;
                                                                mergedData.item_list.get(i).children_item_list.get(k2).yesorno = marks.item_list.get(j).children_item_list.get(m).yesorno;
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }
                                                break;
                                            } else {
                                                if (marks.item_list.get(j).children_item_list.size() - 1 == m) {
                                                    if (!mergedData.item_list.get(i).children_item_list.get(k2).MSI_Score.equals("0.00")) {
                                                        mergedData.item_list.get(i).children_item_list.get(k2).Item_Score = "请评分";
                                                        pointToZero = true;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            break;
                        }else{
                            // A template item with no saved item of the same MSI_ID marks every
                            // child with a non-zero maximum 请评分.
                            if (marks.item_list.size() - 1 == j) {
                                for (int h = 0; h < mergedData.item_list.get(i).children_item_list.size(); h++) {
                                    if (!mergedData.item_list.get(i).children_item_list.get(h).MSI_Score.equals("0.00")) {
                                        mergedData.item_list.get(i).children_item_list.get(h).Item_Score = "请评分";
                                        pointToZero = true;
                                    }
                                }
                            }
                        }
                    }

                }
                // answeredFlags must already hold an entry at index k, which loadSavedScores
                // ensures before calling this.
                answeredFlags.set(k, pointToZero);
                break;
            }
        }
        return mergedData;
    }

    // 将px值转换为sp值，保证文字大小不变
    public int pxToSp(float pxValue) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        // 48 px at scaledDensity 3.0 gives 16 + 0.5 = 16.5, truncated to 16 sp; the + 0.5 rounds
        // to the nearest whole size.
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 重新设置缩放大小
     */
    public final Bitmap resizeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = 568;
        int newHeight = 300;
        // Width and height are scaled separately to 568 × 300, so the aspect ratio is not kept; a
        // 1136 × 900 signature is scaled by 0.5 and about 0.333.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
                height, matrix, true);
        Log.i("resizedBitmap.width", resizedBitmap.getWidth() + "");
        Log.i("resizedBitmap.height", resizedBitmap.getHeight() + "");
        return resizedBitmap;
    }

    /**
     * 更新当前考生在工作列表中的状态与分数，发送结束消息后跳转页面
     */
    public final void submitAndExit() {
        // Only the first rowList entry whose U_ID equals the token is updated: status 未上传,
        // SE_Status "3", and each sheet's earned total added to itemFenshu.
        for (HashMap hashMap : globalSetting.rowList) {
            if (((String) hashMap.get("U_ID")).equals(globalSetting.token)) {
                hashMap.put("itemZhuangtai", "未上传");
                hashMap.put("SE_Status", "3");
                hashMap.put("sore", "0");
                for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                    String score = String.format("%.2f", calcScore(1, j));//总分保留两位小数
                    // An empty or comma-only itemFenshu takes the first score and later ones
                    // follow after newlines: sheets scoring 7 and 9.5 give "7.00\n9.50", and an
                    // existing "8.00" would become "8.00\n7.00\n9.50".
                    if (hashMap.get("itemFenshu") == null || hashMap.get("itemFenshu").equals("") || hashMap.get("itemFenshu").toString().replaceAll(",", "").equals("")){
                        hashMap.put("itemFenshu", score);
                    }else{
                        hashMap.put("itemFenshu", hashMap.get("itemFenshu") + "\n" + score);

                    }
                }
                break;
            }
        }

        Map<String, Object> studentFinish = new HashMap();
        // 考生ID
        if (globalSetting.getExamNo() != null) {
            studentFinish.put("Student_ID", globalSetting.getExamNo());
        }
        // The finish request carries Student_ID only when an exam number is set, as in
        // "StudentFinish {\"Student_ID\":\"12\"}", with the station flag "1".
        uploadScore("StudentFinish " + gson.toJson(studentFinish), "1");
        Intent intent = new Intent();
        SharedPreferences sp = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        Log.i("ContentValues", "addScoreInfo: " + sp.getString("putExtra", null));
        if ((sp.getString("putExtra", null) != null)
                && sp.getString("putExtra", null).equals("0")) {
            intent.setClass(OsceNowScoresPreviousNextActivity.this, ResponseActivity.class);
        } else if ((sp.getString("putExtra", null) != null)
                && sp.getString("putExtra", null).equals("1")) {
            intent.setClass(OsceNowScoresPreviousNextActivity.this, MainActivity.class);
        } else if ((sp.getString("putExtra", null) != null)
                && sp.getString("putExtra", null).equals("2")) {
            intent.setClass(OsceNowScoresPreviousNextActivity.this, ResponseActivity.class);
        }
        // The screen is left right after the request is queued, so its callback may still
        // broadcast, navigate or retry after this activity has finished.
        startActivity(intent);
        finish();
    }


    // 输入并保存 ip 地址
    public void showIpDialog(){
        SharedPreferences sp = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        final EditText inputServer = new EditText(OsceNowScoresPreviousNextActivity.this);
        // The field is prefilled from "deviceIp" only when "ipconfig" exists. The saved text is
        // trimmed and passed through AppUtils.replaceFullWidthPunctuation, and commit writes it
        // synchronously.
        if (sp.contains("ipconfig")) {
            inputServer.setText(sp.getString("deviceIp", ""));
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("请输入ip地址").setIcon(android.R.drawable.ic_dialog_info)
                .setView(inputServer)
                .setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_LONG).show();
                getSharedPreferences(
                        "user_info", Context.MODE_PRIVATE).edit()
                        .putString("deviceIp", AppUtils.replaceFullWidthPunctuation(inputServer.getText().toString().trim())).commit();
            }
        });
        builder.show();
    }

    /**
     * Redraws a child item's text with the highlights stored for its mark id in cachedRecords at
     * recordSetIndex; getChildView passes the current sheet index.
     */
    public final void applyHighlight(String markId, TextView targetTextView, int recordSetIndex) {
        // 创建SpannableStringBuilder以设置字体样式
        SpannableStringBuilder spannableString = new SpannableStringBuilder(targetTextView.getText().toString());

        if (cachedRecords.get(recordSetIndex) != null && cachedRecords.get(recordSetIndex).size() != 0) {
            for (int m = 0; m < cachedRecords.get(recordSetIndex).size(); m++) {
                if (markId.equals(cachedRecords.get(recordSetIndex).get(m).get("MSIR_ID"))) {
                    // Each matching record gives white text on the theme colour between StartPos
                    // and EndPos, so StartPos 0 and EndPos 4 highlight the first four characters.
                    // Positions beyond the text length make setSpan throw.
                    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), Integer.valueOf(cachedRecords.get(recordSetIndex).get(m).get("StartPos").toString()), Integer.valueOf(cachedRecords.get(recordSetIndex).get(m).get("EndPos").toString()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.chosedThemeColor)), Integer.valueOf(cachedRecords.get(recordSetIndex).get(m).get("StartPos").toString()), Integer.valueOf(cachedRecords.get(recordSetIndex).get(m).get("EndPos").toString()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            targetTextView.setText(spannableString);
        } else if (cachedRecords.get(recordSetIndex).size() == 0) {
            // With no records the view gets black text on the default background, undoing any
            // colour left from an earlier binding of a reused view.
            targetTextView.setTextColor(Color.BLACK);
            targetTextView.setBackgroundColor(getResources().getColor(R.color.trueDefaultBackColor));
            targetTextView.setText(spannableString);
        }

    }

    /// <summary>
    /// 调整文字大小
    /// </summary>
    /// <param name="param">0是小，其他是大</param>
    public final void adjustTextSize(int param) {
        if (param == 0) {
            // Sizes are read back from the first registered view, so textViews must not be empty.
            // Shrinking stops before 10 sp and growing before 40 sp, so the reachable range is 11
            // to 39; 16 becomes 15 or 17.
            if ((((pxToSp(textViews.get(0).getTextSize()) - 1) <= 10))) {
                return;
            }
            textSize = pxToSp(textViews.get(0).getTextSize()) - 1;
            for (int i = 0; i < textViews.size(); i++) {
                // Every collected text view, including the item names added by the adapter, takes
                // the same size in sp.
                textViews.get(i).setTextSize(textSize);
            }
        } else {
            if ((((pxToSp(textViews.get(0).getTextSize()) + 1) >= 40))) {
                return;
            }
            textSize = pxToSp(textViews.get(0).getTextSize()) + 1;
            for (int i = 0; i < textViews.size(); i++) {
                textViews.get(i).setTextSize(textSize);
            }
        }
    }

    /**
     * 切换标记模式：偶数次发送消息 1，奇数次发送消息 3
     */
    public final void toggleModeOne() {
        elapsedStartTime += 1;   // 记次 启动时为0
        // autoSaveTimer2 calls this every 200 ms, so the status line is cleared and redrawn in
        // turn and blinks with a 400 ms period; the count starts at 0, so the first call clears.
        if (elapsedStartTime % 2 == 0) {
            Message message = handler.obtainMessage();
            message.what = 1;
            message.sendToTarget();
        } else if (elapsedStartTime % 2 != 0) {
            Message message = handler.obtainMessage();
            message.what = 3;
            message.sendToTarget();
        }
    }

    /**
     * 切换标记模式：偶数次发送消息 2，奇数次发送消息 3
     */
    public final void toggleModeTwo() {
        elapsedStartTime += 1;   // 记次 启动时为0
        // Same blink as toggleModeOne, but the redraw uses message 2, the scoring clock.
        if (elapsedStartTime % 2 == 0) {
            Message message = handler.obtainMessage();
            message.what = 2;
            message.sendToTarget();
        } else if (elapsedStartTime % 2 != 0) {
            Message message = handler.obtainMessage();
            message.what = 3;
            message.sendToTarget();
        }
    }

    /**
     * 本方法用于在指定的视图View上实现渐变消失的动画效果
     */
    public final void fadeOutView(View v) {
        // 处理未传递视图对象的情况
        if (v == null) {
            return;
        }

        // 停止当前动画，并清除视图的所有动画
        v.clearAnimation();
        // 创建一个新的透明度动画，从完全可见（1.0f）到完全透明（0.0f）
        Animation aa = new AlphaAnimation(1.0f, 0.0f);
        // 设置动画的最终状态为结束时的值
        aa.setFillAfter(true);
        // 设置动画不重复
        aa.setRepeatCount(0);
        // 设置动画持续时间为2000毫秒（2秒）
        aa.setDuration(2000);
        // 开始执行动画
        v.startAnimation(aa);
        // 将视图的可见性设置为GONE
        v.setVisibility(View.GONE);
        autoAdvance = false;
    }

    // 显示提示信息
    public final void showAlert(String message) {
        // Used for demonstration runs; the OK button finishes the activity, so this message is the
        // last thing the screen shows.
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击确定按钮后退出当前活动
                        finish();
                    }
                }).show();
    }

	/* ********************************************************************
	Function: uploadScore
	Description
		上传一张评分表的得分信息，异步调用，不会阻塞执行；
		成功后继续上传下一张，全部上传完成后关闭页面
	参数
		int index
			评分表的序号
		String reason
			随成绩一起提交的原因
	Return:         
		void	
	******************************************************************** */
	
	public final void uploadScore(final int index, final String reason) {
		// Preconditions: the "Qu_ID" and "SI_ID" extras hold at least index + 1 comma-separated
		// ids, uploadImagePath is set, and index is a valid sheet index. With "s1,s2", index 1
		// sends SI_ID "s2".
		final MarkSheet.MarkData markSheetData = markSheet.mark_sheet_list.get(index);
		String strSi = gson.toJson(markSheetData.item_list);
		String[] arrayMQ = getIntent().getStringExtra("Qu_ID").split(",");
		GlobalSetting gsSetting = (GlobalSetting) getApplication();
		loginInfo = gsSetting.loginInfo;
		String strDomain = prefs.getString("ipconfig", null);
		String strHttpHead = prefs.getString("ipPrefix", "http://");
		// All score fields for the sheet go in one multipart request: ids from the login and the
		// token, the earned total, the item JSON, the reason and remark, LogType "1", and the
		// signature file.
		String strUrl = strHttpHead + strDomain + "/AppDataInterface/HandScore.aspx/UpdateScoreInfo";
		((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.B) 
				Ion.with(this).load(strUrl)).setMultipartParameter("examTableID", loginInfo.E_ID).setMultipartParameter("token", gsSetting.getLoginInfo().token).setMultipartParameter("examStationID", loginInfo.ES_ID)
				.setMultipartParameter("roomID", loginInfo.Room_ID)).setMultipartParameter("studentUserInfoID", gsSetting.token)).setMultipartParameter("rater_ID", loginInfo.U_ID))
				.setMultipartParameter("SI_Score", scoreFormat.format(calcScore(1, index)))).setMultipartParameter("SI_ID", getIntent().getStringExtra("SI_ID").split(",")[index]))
				.setMultipartParameter("MS_ID", markSheet.mark_sheet_list.get(index).MS_ID)).setMultipartParameter("Reason", reason)).setMultipartParameter("Qu_ID", arrayMQ[index]))
				.setMultipartParameter("SI_Items", strSi)).setMultipartParameter("LogType", "1")).setMultipartParameter("Remark", remarks.get(index))).setMultipartFile("image", new File(uploadImagePath)))
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception exception, JsonObject result) {			
				Log.i("result", result + "");
				// A network failure shows the resubmit message and closes messageDialog; nothing
				// is retried automatically.
				if (exception != null) {
					showMessage("成绩提交失败，请检查您的网络状况，重新提交成绩");
					if (getBaseResultScoresDB(OsceNowScoresPreviousNextActivity.this) != null) {
						getBaseResultScoresDB(OsceNowScoresPreviousNextActivity.this).dismiss();
					}
					return;
				}
				try {
					JSONObject json = new JSONObject(result.toString());
					String jsonResult = json.getString("result");
					PublicPara.bflag = false;
					if (jsonResult.equals("1")) {
						// On "1" the next sheet is uploaded, so sheets go one after another in
						// order; after the last one messageDialog closes and the screen finishes.
						// Any other result stops the chain without closing the dialog.
						if (index < markSheet.mark_sheet_list.size() - 1) {
							uploadScore(index + 1, reason);
						} else {
							if (getBaseResultScoresDB(OsceNowScoresPreviousNextActivity.this) != null) {
								getBaseResultScoresDB(OsceNowScoresPreviousNextActivity.this).dismiss();
							}
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Information dialog whose OK button only dismisses it.
	 */
	public final void showMessage(String message) {
		new AlertDialog.Builder(OsceNowScoresPreviousNextActivity.this, 3).setTitle("提示")
				.setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	
	/* ********************************************************************
	Function: checkAndSubmit
	Description
		提交前的检查，检查是否都打完分，然后保存成绩或弹出签名框
	参数 None 

	Return:       
		void
	******************************************************************** */

	public final void checkAndSubmit() {
		// Rejected within two seconds of the previous click, through the shared isFastDoubleClick
		// window.
		if (isFastDoubleClick()) {
			return;
		}
		// Pending saved rows are reloaded first, so the checks below see the stored scores.
		if (hasLoadedRecords) {
			Log.i(LogTags.TAG, "dbNoScoreBoo");
			loadSavedScores();
		}
		// unscoredCount counts items still unscored in pattern "1", totalRateScore counts 请评分
		// items in that pattern and in pattern "0", and nScoreZero records that at least one item
		// was counted as unscored.
		int unscoredCount = 0;
		int nScoreZero = 0;
		int totalRateScore = 0;
		for (int i = 0;; i++) {
			if (i >= markSheet.mark_sheet_list.size())
				break;			
			// The counting loop runs only when the shared GlobalSetting sheet list is not empty,
			// though it reads this activity's copy.
			if (markSheet != null && ((GlobalSetting) getApplication()).getMarkSheet().mark_sheet_list.size() > 0) {
				for (int n = 0; n < markSheet.mark_sheet_list.get(i).item_list
						.size(); n++) {					
					for (int m = 0; m < markSheet.mark_sheet_list.get(i).item_list
							.get(n).children_item_list.size(); m++) {					
						MarkSheet.children_item subItem = (MarkSheet.children_item) markSheet.mark_sheet_list
								.get(i).item_list.get(n).children_item_list.get(m);
						if (subItem.Item_Score.equals("-1") || subItem.Item_Score.equals("请评分")) {
							// In pattern "1" a plain item whose maximum is "0.00" or negative is
							// never counted, and every other unscored item is. In pattern "0" an
							// unscored item takes its full mark here, while 请评分 items are still
							// counted.
							if (modelValue.equals("1")) {
								if (subItem.Score_Type.equals("0")) {
									if (subItem.MSI_Score.equals("0.00")
											|| subItem.MSI_Score.contains("-")) {
									} else {
										unscoredCount++;
										if (subItem.Item_Score.equals("请评分")) {
											totalRateScore++;
										}
										nScoreZero = 1;
									}
								} else {
									unscoredCount++;
									if (subItem.Item_Score.equals("请评分")) {
										totalRateScore++;
									}
									nScoreZero = 1;
								}
							} else {
								if (subItem.Item_Score.equals("请评分")) {
									totalRateScore++;
								} else {
									subItem.Item_Score = subItem.MSI_Score;
								}
							}
						}
					}
				}
			}
			// Second pass: in pattern "1" with verification_score "0", remaining unscored items
			// become "0.00", and a list item at "0.00" gets rating "1".
			for (int n = 0; n < markSheet.mark_sheet_list.get(i).item_list.size(); n++) {
				for (int m = 0; m < markSheet.mark_sheet_list.get(i).item_list.get(n).children_item_list
								.size(); m++) {
					MarkSheet.children_item subItem = (MarkSheet.children_item) markSheet.mark_sheet_list.get(i).item_list
									.get(n).children_item_list.get(m);
					if (subItem.Item_Score.equals("-1") && modelValue.equals("1")) {
						if (Integer.parseInt(prefs.getString("verification_score", "0")) == 0) {
							subItem.Item_Score = "0.00";
						}
					}
					if (subItem.Score_Type.equals("1") && subItem.Item_Score.equals("0.00") && modelValue.equals("1")) {
						subItem.rating = "1";
					}
				}
			}
			// isFinished is overwritten on each pass, so after the loop it reflects only the last
			// sheet's MarkSheetNumber2.
			if (markSheet.mark_sheet_list.get(i).MarkSheetNumber2.equals("0")) {
				isFinished = true;
			} else {
				isFinished = false;
			}
		}
		// With isFinished, verification_score "1" blocks on any unscored item and any 请评分 item
		// blocks in all cases; two unscored items show 还有2项未打分. Otherwise a counted item blocks
		// unless hasSpecialScore is set, which holds whatever the last calcScore or
		// calculateRawSum call left.
		if (isFinished) {
			if (Integer.parseInt(prefs.getString("verification_score", "0")) == 1) {
				if (unscoredCount != 0) {
					String messgage = String.format("还有%d项未打分，请完成打分再提交",
							new Object[] { Integer.valueOf(unscoredCount) });
					new AlertDialog.Builder(this, 3).setTitle("提示").setMessage(messgage)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					return;
				}
			}
			if (totalRateScore != 0) {
				String message = String.format("还有%d项未打分，请完成打分再提交",
						new Object[] { Integer.valueOf(totalRateScore) });
				new AlertDialog.Builder(this, 3).setTitle("提示").setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
				return;
			}
		} else {
			if (!hasSpecialScore) {
				if (nScoreZero != 0) {
					String message1 = String.format("还有%d项未打分，请完成打分再提交",
							new Object[] { Integer.valueOf(unscoredCount) });
					new AlertDialog.Builder(this, 3).setTitle("提示").setMessage(message1)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
					return;
				}
			}
		}
		// App-store, type "1", non-group logins with switch state "0" skip the signature: the row
		// becomes 已保存 with comma-joined totals such as "8.00,9.50", and saveScoresAndNext runs at
		// once.
		if (globalSetting.getLoginInfo() != null
				&& globalSetting.getLoginInfo().IsAppStore != null
				&& globalSetting.getLoginInfo().IsAppStore.equals("1") && 
				globalSetting.getLoginInfo().E_Type.equals("1")
						&& globalSetting.getLoginInfo().IsGroup.equals("0")
						&& globalSetting.getSwitchState().equals("0")) {
			if (getIntent().getStringExtra("userID") != null
					&& getIntent().getStringExtra("userID").equals("-1")) {
				showAlert("演示完成");
				return;
			}
			for (HashMap<String, Object> sp : globalSetting.rowList) {
				String strU_id = (String) sp.get("U_ID");
				String sSB = (String) sp.get("itemName");
				Log.i("zzz111", "myApp.gStudentId:" + globalSetting.token + "-----sUid"
								+ strU_id);
				if (strU_id.equals(globalSetting.token)) {
					sp.put("itemZhuangtai", "已保存");
					String fenshu = "";
					for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
						if (fenshu.equals("")) {
							fenshu = scoreFormat.format(calcScore(1, i));
						} else {
							fenshu += "," + scoreFormat.format(calcScore(1, i));
						}
					}
					sp.put("itemFenshu", fenshu);
					break;
				}
			}
			saveScoresAndNext();
			return;
		}
		// "writeDialg" holds "0", or "1," followed by the path of the saved signature image
		if (globalSetting.getLoginInfo() != null
				&& (globalSetting.getLoginInfo() == null
				|| globalSetting.getLoginInfo().E_ID == null)) {
			// Local mode with "0" in "writeDialg" asks for a fresh signature, which is resized to
			// 568 × 300, saved under a timestamped name and used as uploadImagePath; when
			// isEnabled is true, "1," plus that path is saved so the next student can reuse it.
			if (prefs.getString("writeDialg", "0").equals("0")) {
				new SignatureDialog(OsceNowScoresPreviousNextActivity.this, 
						new SignatureCallback() {
					@Override
					public void onSignature(Object result) {
						Bitmap temp = (Bitmap) result;
						setBit(OsceNowScoresPreviousNextActivity.this, resizeBitmap(temp));
						setSignatureFilePath(OsceNowScoresPreviousNextActivity.this, saveScreenshot());
						// The signature path is persisted only while E_ID is still null.
						// isEnabled chooses between keeping "1,<path>" and resetting to "0".
						if (globalSetting.getLoginInfo().E_ID == null) {
							if (globalSetting.isEnabled()) {
								prefs.edit()
										.putString(
												"writeDialg",
												"1,"
														+ getSignatureFilePath(OsceNowScoresPreviousNextActivity.this)).commit();
							} else {
								prefs.edit().putString("writeDialg", "0").commit();
							}
						}
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 15;
						opts.inTempStorage = new byte[5 * 1024];
						BitmapFactory.decodeFile(
								getSignatureFilePath(OsceNowScoresPreviousNextActivity.this), opts);
					}
				}, handler, studentName, studentNumber, "-1").show();
			} else if (prefs.getString("writeDialg", "0").equals("0")) {
				Toast.makeText(globalSetting, "当前无保存的签名", Toast.LENGTH_SHORT).show();
				new SignatureDialog(OsceNowScoresPreviousNextActivity.this, 
						new SignatureCallback() {
					@Override
					public void onSignature(Object result) {
						Bitmap temp = (Bitmap) result;
						setBit(OsceNowScoresPreviousNextActivity.this, resizeBitmap(temp));
						setSignatureFilePath(OsceNowScoresPreviousNextActivity.this, saveScreenshot());
						if (globalSetting.getLoginInfo().E_ID == null) {
							prefs.edit()
									.putString(
											"writeDialg",
											"1,"
													+ getSignatureFilePath(OsceNowScoresPreviousNextActivity.this)).commit();
						}
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 15;
						opts.inTempStorage = new byte[5 * 1024];
						BitmapFactory.decodeFile(
								getSignatureFilePath(OsceNowScoresPreviousNextActivity.this), opts);
					}
				}, handler, studentName, studentNumber, "-1").show();
			} else {
				// A stored value such as "1, a.png" loses its spaces and splits into "1" and
				// "a.png", so index 1 is the reusable image; the dialog opens with that image
				// loaded.
				uploadImagePath = (String) Arrays.asList(prefs
						.getString("writeDialg", "0").replace(" ", "").split(","))
						.get(1);
				new SignatureDialog(OsceNowScoresPreviousNextActivity.this, 
						new SignatureCallback() {
					@Override
					public void onSignature(Object result) {
						Bitmap temp = (Bitmap) result;
						setBit(OsceNowScoresPreviousNextActivity.this, resizeBitmap(temp));
						setSignatureFilePath(OsceNowScoresPreviousNextActivity.this, saveScreenshot());
						// The stored path comes from saveSignImage on the raw signed bitmap, not from
						// the prepared file kept in uploadImagePath.
						if (globalSetting.isEnabled()) {
							prefs.edit()
									.putString(
											"writeDialg",
											"1," + saveSignImage(temp)).commit();
						} else {
							prefs.edit().putString("writeDialg", "0").commit();
						}
					}
				}, handler, AppUtils.loadBitmapAsPng(uploadImagePath))
						.show();
			}
		} else if (prefs.getString("writeDialg", "0").equals("0")) {
			// With an exam id the same flow runs without the student name and number: a new
			// signature is drawn, and isEnabled decides whether the raw signature file is
			// remembered.
			new SignatureDialog(OsceNowScoresPreviousNextActivity.this,
					new SignatureCallback() {
				@Override
				public void onSignature(Object result) {
					Bitmap temp = (Bitmap) result;
					setBit(OsceNowScoresPreviousNextActivity.this,
							resizeBitmap(temp));
					setSignatureFilePath(OsceNowScoresPreviousNextActivity.this, saveScreenshot());
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 15;
					opts.inTempStorage = new byte[5 * 1024];
					BitmapFactory.decodeFile(
							getSignatureFilePath(OsceNowScoresPreviousNextActivity.this), opts);
					if (globalSetting.isEnabled()) {
						prefs.edit()
								.putString("writeDialg",
										"1,"
												+ saveSignImage(temp)).commit();
					} else {
						prefs.edit().putString("writeDialg", "0").commit();
					}
				}
			}, handler).show();
		} else {
			// A remembered signature is offered again, its path read from "writeDialg" as in the
			// local branch.
			uploadImagePath = (String) Arrays.asList(prefs
					.getString("writeDialg", "0").replace(" ", "").split(","))
					.get(1);
			new SignatureDialog(OsceNowScoresPreviousNextActivity.this, 
					new SignatureCallback() {
				@Override
				public void onSignature(Object result) {
					Bitmap temp = (Bitmap) result;
					setBit(OsceNowScoresPreviousNextActivity.this,
							resizeBitmap(temp));
					setSignatureFilePath(OsceNowScoresPreviousNextActivity.this, saveScreenshot());
					if (globalSetting.isEnabled()) {
						prefs.edit()
								.putString(
										"writeDialg", "1," + saveSignImage(temp)).commit();
					} else {
						prefs.edit().putString("writeDialg", "0").commit();
					}
				}
			}, handler, AppUtils.loadBitmapAsPng(uploadImagePath)).show();
		}

	}

	/**
	 * Reads the three times and the phase from the launch bundle and starts the matching timer;
	 * without a bundle nothing happens.
	 */
	public final void restoreState() {
		if (bundleExtras != null) {
			examRemaining = bundleExtras.getLong("examElapseTime");
			endTime = bundleExtras.getLong("scoreElapseTime");
			beforeStartRemaining = bundleExtras.getLong("beforeStartTime");
		
			int stateMarker=bundleExtras.getInt("studentTimeState");
		
			// The stored int indexes RangePosition.values(), so it must lie within the enum's
			// range or this line throws.
			controller=RangePosition.values()[stateMarker];
		
			
			switch (controller) {
				case Before:
					// timePlan "2" shows 考试进行中 and hides the clock in every phase, starting no
					// timer.
					if (candidateId != null && candidateId.equals("2")) {
						previousLabelView2.setText("考试进行中");
						hintView.setVisibility(View.GONE);
					} else {
						previousLabelView2.setText("距考试开始：");
						hintView.setVisibility(View.VISIBLE);

						autoSaveTimer = new Timer();
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = new Date();
						try {
							date=sdf.parse(globalSetting.getLatestTime());
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// beforeStartTime is an absolute time, so subtracting the parsed latest
						// time leaves the wait; a start 90000 ms after that time leaves 90000. If
						// parsing fails, the current device time is used instead.
						beforeStartRemaining =beforeStartRemaining-date.getTime();
						autoSaveTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								tickBeforeStart();
							}
						}, 0, 1000);
					}
					break;

				case In:
					if (candidateId != null && candidateId.equals("2")) {
						previousLabelView2.setText("考试进行中");
						hintView.setVisibility(View.GONE);
					} else {
						hintView.setVisibility(View.VISIBLE);
						if (examRemaining>0){
							previousLabelView2.setText("考试剩余时间：");
							String time = formatTime(examRemaining);
							hintView.setText(time);
						}else {
							previousLabelView2.setText("评分剩余时间：");
							String time = formatTime(endTime);
							hintView.setText(time);
						}
						// 3000*20 is 60000 ms, so the clock turns red in the last minute of exam
						// or scoring time.
						if((examRemaining>0&&examRemaining<3000*20)||(endTime<3000*20)){
							hintView.setTextColor(Color.RED);//设置字体颜色为红色
						}
						// The In phase counts with tickExamTimer every second, starting
						// immediately.
						countdownTimer = new Timer();
						countdownTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								tickExamTimer();
							}
						}, 0, 1000);
					}
					break;
				case Out:
					if (candidateId != null && candidateId.equals("2")) {
						previousLabelView2.setText("考试进行中");
						hintView.setVisibility(View.GONE);
					} else {
						previousLabelView2.setText("考试时间已过");
						hintView.setVisibility(View.GONE);
					}
					break;

				default:
					break;
			}
		}
	}
	/**
	 * Sets examRemaining from testTime minutes, "2.5" giving 150000 ms, and starts tickCountdown
	 * every second. With a launch bundle the minutes always apply; without one they apply only in
	 * local mode, and a first SegmentSetTime value of "0" sets 0 instead.
	 */
	public final void startCountdown(String testTime) {
		if (bundleExtras != null) {
			examRemaining = (long) (Double.parseDouble(testTime)*60*1000);
		} else {
			SharedPreferences sp4 = getSharedPreferences("user_info", MODE_PRIVATE);
			if(globalSetting.getLoginInfo().E_ID==null){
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
			// The status line is shown even when examRemaining is 0, but only a positive value
			// writes a time into it.
			hintView.setVisibility(View.VISIBLE);
			if (examRemaining>0){
				previousLabelView2.setText("考试剩余时间：");
				String time = formatTime(examRemaining);
				hintView.setText(time);
			}
			if((examRemaining>0&&examRemaining<3000*20)){
				hintView.setTextColor(Color.RED);//设置字体颜色为红色
			}
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				tickCountdown();
			}
		}, 0, 1000);
		
	}
	/**
	 * Runs once a second on countdownTimer's thread in two phases: while examRemaining is positive
	 * it counts exam time, afterwards it counts endTime for scoring. Views change only through
	 * handler messages and runOnUiThread.
	 */
	public final void tickCountdown()
	{
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		if (examRemaining>0){
		// Reminders are checked before the decrement, so with elapsedTime 60000 the first reminder
		// is spoken on the tick that starts at 60000, and the clock then shows 59000.
		if(examRemaining==elapsedTime){
			String speakString3;
			String timeHintText1;
			// A saved "speakSting3" text replaces the default reminder unless it is empty.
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
	

			// 61000 becomes 60000, not under a minute, so message 1 redraws; the next tick reaches
			// 59000 and starts the 200 ms blink timer once.
			examRemaining-=1000;
			if (examRemaining> 0) {
				if (examRemaining < 60000) {
					if (!blinking) {
						blinking = true;
						autoSaveTimer2 = new Timer();
						autoSaveTimer2.schedule(new TimerTask() {
							@Override
							public void run() {
								toggleModeOne();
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
				// Exam time is over: blinking is reset so the scoring phase can start its own
				// blink, the label switches to 评分剩余时间：, and the status colour shows whether
				// scoring time is already under a minute.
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
				// isActive decides whether the exam-end hint is spoken; the text comes from
				// "studentHint" or the resource default.
				if (isActive){
					Message msg = handler.obtainMessage();
					Log.i(LogTags.TAG, "timedown: 1");
					msg.what=6;
					msg.obj=timeHintText;
					msg.sendToTarget();
				}

			}
		} else {
			// Repeated on every scoring tick. This is harmless because it sets the same colours. The
			// ticks run on the Timer's thread, so the button is changed on the main thread.
			if(signButton!=null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						signButton.setTextColor(getResources().getColor(R.color.grey));
						signButton.setBackgroundResource(R.color.sign_background);
					}
				});
			}
			// Scoring phase: each tick lowers endTime by 1000, and the last minute starts the
			// toggleModeTwo blink.
			endTime-=1000;
			if (endTime > 0) {
				if (endTime < 60000) {
					if (!blinking) {
						blinking = true;
						autoSaveTimer2 = new Timer();
						autoSaveTimer2.schedule(new TimerTask() {
							@Override
							public void run() {
								toggleModeTwo();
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
				// At the end of scoring the countdown stops itself, the phase becomes Out, message
				// 5 shows 考试时间已过, and the teacher hint is spoken when answeredFlag is set.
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
		if (beforeStartRemaining > 0) {
			// Counts the pre-start wait down by 1000 per tick and redraws it with message 7; at or
			// below zero it stops itself, switches the label with message 8 and starts
			// tickExamTimer on a new countdownTimer.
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

			countdownTimer = new Timer();
			countdownTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					tickExamTimer();
				}
			}, 0, 1000);
		}
	}

	

		
	public final void tickExamTimer() {
		SharedPreferences sp2 = getSharedPreferences("user_info", MODE_PRIVATE);
		// Local mode (login without E_ID) reads SegmentSetTime; a first value of "0" counts up, so
		// examRemaining grows by 1000 each tick and message 1 shows the elapsed time, "00:01:05"
		// after 65 ticks.
		if(globalSetting.getLoginInfo()!=null&&globalSetting.getLoginInfo().E_ID==null){
			String segmentTime = sp2.getString("SegmentSetTime", "0,10").replace(" ", "");
			List<String> times = Arrays.asList(segmentTime.split(","));
			if (globalSetting.getLoginInfo()!=null&&times.get(0).toString().equals("0")) {
				examRemaining += 1000;
				Message message = handler.obtainMessage();
				message.what = 1;
				message.sendToTarget();
			} else {
				// Local countdown: reminders, decrement and redraw while time is left; once the
				// value is no longer positive, the student hint is spoken if it is exactly 0 and
				// the timer is cancelled.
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
					if (countdownTimer != null) {
						countdownTimer.cancel();
					}
				}
			}
		} else {
			// Exam mode: the same reminders, then the decrement and the last-minute blink with
			// toggleModeOne.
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
								toggleModeOne();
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

				// Exactly zero sends message 9, whose handler hides the clock and speaks the hint,
				// then stops the blink timer and this countdown.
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

	/**
	 * Moves the view 50 px upward over 1.5 s and repeats forever (repeat count -1); onCreate
	 * applies it to the scroll hint image.
	 */
	public final void startBlinking(View v) {
		v.clearAnimation();
		TranslateAnimation animation = new TranslateAnimation(0,0
				,0,-50);
		animation.setDuration(1500);
		animation.setRepeatCount(-1);
		v.startAnimation(animation);
	}
	/**
	 * Overwrites the draft row for sheet index with its current total, item JSON and remark. It
	 * only updates, so a sheet without a draft row (e_id "0") is not saved; the "0" student and
	 * "-1" demonstration user are skipped.
	 */
	public final void saveScore(int index) {

		if (studentId!=null&&studentId.equals("0")) return;
		String intentId = getIntent().getStringExtra("userID");
		if (intentId != null && getIntent().getStringExtra("userID").equals("-1")) return;
		//本地存储展示
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("si_score", scoreFormat.format(calcScore(1, index)));
		values.put("si_items", gson.toJson(markSheet.mark_sheet_list.get(index)));
		values.put("remark", remarks.get(index));
		String examSessionValue = "-1";
		if (!examSessionId.equals("")) {
			examSessionValue = examSessionId;
		}
		// The row is matched by rater, student, e_id "0", sheet id and session ("-1" when there is
		// no session).
		db.update("studentinfo", values, "rater_id =?  and student_id =? " +
						" and e_id =? " +
						" and ms_id =? " +
						" and es_id =? ",
				new String[]{globalSetting.getLoginInfo().U_ID, studentId, "0", markSheet.mark_sheet_list.get(index).MS_ID, examSessionValue});
		DatabaseManager.getInstance().release();

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case 1:
				// 处理 CommentsActivity 返回的数据
				if (resultCode == 1) {
					// CommentActivity returns result code 1 with the text in "comment", which
					// replaces the current sheet's remark.
					remarks.set(currentIndex, data.getStringExtra("comment"));
					if (remarks.get(currentIndex).equals("")){
						addIcon.setVisibility(View.VISIBLE);
						addCommentText.setVisibility(View.VISIBLE);
						commentView.setVisibility(View.GONE);
					}else{
						// The remark is followed by two spaces and "icon", and the image span
						// covers those four letters; "Good" (length 4) puts the icon over
						// characters 6 to 10.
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

	/**
	 * Builds the scoring screen. Order matters: prefs must be set before loadSpeakSettings,
	 * markSheet and remarks before the adapter, and buildFooterView before the code that uses
	 * signButton, contentLayout2 and the comment views.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	@RequiresApi(api = Build.VERSION_CODES.M)
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		format.format(new Date());  
		remarks = new ArrayList<String>();
		globalSetting=(GlobalSetting)getApplication();
		loginInfo=globalSetting.getLoginInfo();
		SharedPreferences sp = prefs = getSharedPreferences("user_info", MODE_PRIVATE);
		// Item text size in sp from "sampleFontSize", default 16; a non-numeric value throws
		// NumberFormatException.
		textSize = Integer.parseInt(sp.getString("sampleFontSize", "16"));

		if(sp.contains("modelValue")){
			modelValue = sp.getString("modelValue", null);
		}else{
			modelValue = "0";
		}
		
		// The engine starts asynchronously and asks for Chinese; a missing or unsupported voice,
		// or a failed start, only shows a toast.
		speechEngine = new TextToSpeech(OsceNowScoresPreviousNextActivity.this,new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					// 设置朗读语言为中文
					int result = OsceNowScoresPreviousNextActivity.getTextToSpeech(OsceNowScoresPreviousNextActivity.this).setLanguage(Locale.CHINA);
					if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
						Toast.makeText(OsceNowScoresPreviousNextActivity.this, "请到设置页面配置（文字转语音TTS）", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(OsceNowScoresPreviousNextActivity.this, "请到设置页面配置（文字转语音TTS）", Toast.LENGTH_LONG).show();
				}
			}
		});
		loadSpeakSettings();
		
		// In local mode currentCode takes the first SegmentSetTime value, "1" from "1,10".
		if(globalSetting.getLoginInfo() != null){
			if(globalSetting.getLoginInfo().E_ID == null){
				List<String> time = Arrays.asList(sp.getString("SegmentSetTime","0,10").replace(" ", "").split(","));
				currentCode = time.get(0).toString();
			}
		}
		new ArrayList<String>();
		// Keeps the screen on for the whole scoring session.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Every findViewById below depends on this layout being set first.
		setContentView(2131427372);
		bottomLayout = (LinearLayout)findViewById(2131230760);
		LinearLayout linear_hide = (LinearLayout)findViewById(2131231165);
		Intent intent = getIntent();
		if(intent.getStringExtra("checkId") == null || intent.getStringExtra("checkId").toString().equals("")){
			
		}else{
			examSessionId = intent.getStringExtra("checkId").toString();
		}
		
		hintText = (TextView)findViewById(2131230772);
		
		intent.getIntExtra("infosOrMarkData", 0);
		// The optional "bundle" extra holds the timing state that restoreState reads.
		bundleExtras = intent.getBundleExtra("bundle");
		
		ImageView scrollHintView = (ImageView)findViewById(2131231552);
		
		headerLayout=(LinearLayout)findViewById(2131231924);
		footerLayout=(LinearLayout)findViewById(2131231925);
		ImageView viewOrder = (ImageView)findViewById(2131231249);
		contentLayout=(LinearLayout)findViewById(2131230810);
		backButtonLayout=(LinearLayout)findViewById(2131230811); 
		previousLabelView=(TextView) findViewById(2131230937);
		// The back label reads 返回 outside a session and 暂存 inside one.
		if(examSessionId.equals("")){
			previousLabelView.setText("返回");
		}else{
			previousLabelView.setText("暂存");
		}
		
		LinearLayout customerLayout = (LinearLayout)findViewById(2131231431);
		descLabel = (TextView) findViewById(2131231288);
		pageIndexView = (TextView) findViewById(2131230803);
		examNumberText = (TextView) findViewById(2131230804);
		codeNameText = (TextView)findViewById(2131230805);
		rightImageView = (ImageView) findViewById(2131231174);
		rightImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// A long press on the right image opens the device IP dialog; the short click does
		// nothing.
		rightImageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showIpDialog();
				return false;
			}
		});
		footerPanel = (LinearLayout)findViewById(2131231900);
		// 点击倒计时栏暂停或恢复计时
		footerPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For exam types other than "1", tapping the clock footer pauses by cancelling and
				// clearing countdownTimer; the next tap creates a new timer that runs
				// tickCountdown from the current values.
				if(globalSetting.getLoginInfo().E_Type != null){
					if(!globalSetting.getLoginInfo().E_Type.equals("1")){
						if(OsceNowScoresPreviousNextActivity.getTimer(OsceNowScoresPreviousNextActivity.this) != null){
							Toast.makeText(globalSetting, "计时暂停", Toast.LENGTH_LONG).show();
							OsceNowScoresPreviousNextActivity.getTimer(OsceNowScoresPreviousNextActivity.this).cancel();
							OsceNowScoresPreviousNextActivity.setTimer(OsceNowScoresPreviousNextActivity.this, null);
						}else{
							OsceNowScoresPreviousNextActivity.setTimer(OsceNowScoresPreviousNextActivity.this, new Timer());
							OsceNowScoresPreviousNextActivity.getTimer(OsceNowScoresPreviousNextActivity.this).schedule(new TimerTask() {
								@Override
								public void run() {
									tickCountdown();
								}
							}, 0L, 1000L);
							Toast.makeText(globalSetting, "计时恢复", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});
		checklistTitleView = (TextView)findViewById(2131231566);
		checklistCountView = (TextView)findViewById(2131231567);
		// Tapping the checklist title shrinks item text by 1 sp and tapping the count grows it.
		checklistTitleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adjustTextSize(0);
			}
		});
		checklistCountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adjustTextSize(1);
			}
		});
		examTimeText = (TextView) findViewById(2131231634);
		firstHintView = (TextView) findViewById(2131231223);
		infoTextTwo = (TextView)findViewById(2131231388);
		infoTextThree = (TextView)findViewById(2131231734);
		if(globalSetting.getLoginInfo() != null){
			if(globalSetting.getLoginInfo().E_Type != null){
				if(!globalSetting.getLoginInfo().E_Type.equals("1")){
					if(getIntent().getStringExtra("editScore") == null) {
						Toast.makeText(globalSetting, "点击倒计时可暂停", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		// Missing visibility preferences default to showing the name and the number.
		if(sp.contains("nameCheck")) {
			if(sp.getString("nameCheck", null).equals("true")){
				pageIndexView.setVisibility(View.VISIBLE);
				hideName = false;
			}else {
				hideName = true;
				pageIndexView.setVisibility(View.GONE);
			}
		}else {
			hideName = false;
			pageIndexView.setVisibility(View.VISIBLE);
		}
		if(sp.contains("numCheck")) {
			if(sp.getString("numCheck", null).equals("true")){
				hasLoaded = false;
				descLabel.setVisibility(View.VISIBLE);
			}else {
				hasLoaded = true;
				descLabel.setVisibility(View.GONE);
			}
		}else {
			hasLoaded = false;
			descLabel.setVisibility(View.VISIBLE);
		}
		// With code names on, the code name view replaces the exam number when either the name or
		// the number is hidden.
		if(sp.contains("codeNameCheck")) {
			if(sp.getString("codeNameCheck", null).equals("true")){
				if(hasLoaded||hideName) {
					examNumberText.setVisibility(View.GONE);
					codeNameText.setVisibility(View.VISIBLE);
				}else {
					examNumberText.setVisibility(View.VISIBLE);
					codeNameText.setVisibility(View.GONE);
				}
			}else {
				examNumberText.setVisibility(View.GONE);
				codeNameText.setVisibility(View.GONE);
			}
		}else {
			examNumberText.setVisibility(View.GONE);
			codeNameText.setVisibility(View.GONE);
		}
		if (intent.getStringExtra("userID") != null) {
			studentId = intent.getStringExtra("userID");
			studentNumber = intent.getStringExtra("userNumber");
			studentName = intent.getStringExtra("userName");
			intent.getIntExtra("deletePosition", 0);
			pageIndexView.setText(studentName);
			// A hidden name shows the bare number; otherwise it is bracketed, as in "(A17)".
			if(hideName){
				descLabel.setText(studentNumber);
			}else{
				descLabel.setText("("+studentNumber+")");
			}
		}
		// Deduction mode relabels the score column 扣分, and the adapter then shows how far an item
		// is below its maximum.
		if(sp.contains("huliCheck")) {
			if(sp.getString("huliCheck", null).equals("true")){
				huliScoreMode = true;
				examTimeText.setText("扣分");
			}else {
				huliScoreMode = false;
				examTimeText.setText("得分");
			}
		}else {
			huliScoreMode = false;
			examTimeText.setText("得分");
		}
		bottomBar = (LinearLayout)findViewById(2131231907);
		bottomBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		markList = (ExpandableListView)findViewById(2131230749);
		startBlinking(scrollHintView);
		candidateId = sp.getString("timePlan", "1");

		rootLayout = (RelativeLayout)findViewById(2131230789);
		ViewUtils.adaptLayout(rootLayout, true);
		
		totalScoreView = (TextView)findViewById(2131230842);
		currentScoreView = (TextView)findViewById(2131230721);

		// The working sheet is a serialized deep copy of the shared one, so edits here do not
		// change GlobalSetting; remarks gets one empty entry per sheet.
		markSheet = (MarkSheet) deepCopy(globalSetting.getMarkSheet());
		for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
			remarks.add(i,"");
		}

		// Edit mode inserts the comma-separated "Remark" values at the front; add(i, …) shifts the
		// empty entries back, so two sheets with "a,b" give ["a", "b", "", ""].
		if(getIntent().getStringExtra("editScore")!=null && getIntent().getStringExtra("editScore").equals("1")){
			for(int i = 0;i<(getIntent().getStringExtra("Remark").split(",")).length;i++) {
				remarks.add(i, getIntent().getStringExtra("Remark").split(",")[i]);
			}
		}
		// Inside a session the sheets are refreshed from the server asynchronously, while the list
		// below is first built from the local copy.
		if(!examSessionId.equals("")) {
			refreshMarkSheets();
		}
		
		scoreAdapter = new OsceScoreExpandableAdapter(OsceNowScoresPreviousNextActivity.this, markSheet.mark_sheet_list);
		markList.setGroupIndicator(null);
		markList.setVerticalScrollBarEnabled(false);//滚动条
		markList.setFastScrollEnabled(false);
		// Returning true consumes group clicks, so groups cannot be collapsed.
		markList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		markList.setAdapter(scoreAdapter);
		markList.setOnScrollListener(new ListScrollListener(this,scrollHintView));

		// One highlight list and one group score per sheet. Pattern "0" starts the score with
		// calcScore, which also fills unscored items with full marks; pattern "1" starts at
		// "0.00".
		for(int m = 0; m < markSheet.mark_sheet_list.size(); m++){
			ArrayList<LinkedHashMap<String, Object>> item = new ArrayList<LinkedHashMap<String, Object>>();
			cachedRecords.add(item);
			String sumScore = "0.00";

			if(modelValue.equals("0")){
				sumScore = scoreFormat.format(calcScore(1, m));
			}else{
				sumScore = "0.00";
			}
			groupScores.add(sumScore);
		}
		// All groups of the current sheet are expanded at start.
		for(int i = 0; i < scoreAdapter.getGroupCount(); i++){
			markList.expandGroup(i);
		}
		buildFooterView(markList);
		
		try{
			isFinished = false;
			hasSpecialScore = false;
			blinking = false;
			previousLabelView2 = (TextView)findViewById(2131230827);
			// Local mode hides the time label and shows the close layout; exam mode shows the
			// label and the back button, each with its own colours.
			if(globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID == null){
				previousLabelView2.setVisibility(View.GONE);
				footerLayout.setBackgroundColor(getResources().getColor(2131034482));
				pageIndexView.setTextColor(getResources().getColor(2131034160));
				descLabel.setTextColor(getResources().getColor(2131034160));
				firstHintView.setBackgroundColor(getResources().getColor(2131034258));
				infoTextTwo.setBackgroundColor(getResources().getColor(2131034258));
				infoTextThree.setBackgroundColor(getResources().getColor(2131034258));
				contentLayout.setVisibility(View.VISIBLE);
				backButtonLayout.setVisibility(View.GONE);
			}else{
				previousLabelView2.setVisibility(View.VISIBLE);
				footerLayout.setBackgroundColor(getResources().getColor(2131034149));
				pageIndexView.setTextColor(getResources().getColor(2131034482));
				descLabel.setTextColor(getResources().getColor(2131034482));
				firstHintView.setBackgroundColor(getResources().getColor(2131034482));
				infoTextTwo.setBackgroundColor(getResources().getColor(2131034482));
				infoTextThree.setBackgroundColor(getResources().getColor(2131034482));
				contentLayout.setVisibility(View.GONE);
				backButtonLayout.setVisibility(View.VISIBLE);
			}

			hintView = (TextView)findViewById(2131230826);
			// Edit mode, or a non-type-"1" exam at a non-main station, hides the bottom bar.
			// Otherwise an exam uses restoreState unless timePlan is "2"; local mode starts
			// startCountdown with the second SegmentSetTime value, "1,15" giving 15 minutes,
			// unless the first value is "2".
			if(getIntent().getStringExtra("editScore")!=null && getIntent().getStringExtra("editScore").equals("1")||(globalSetting.getLoginInfo().E_Type != null && (!globalSetting.getLoginInfo().E_Type.equals("1") && !globalSetting.getLoginInfo().IsMain.equals("1")))){
				bottomLayout.setVisibility(View.GONE);
			}else if(globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null){
				if(candidateId != null && candidateId.equals("2")){
					// With timePlan "2", a per-exam preference stored under the E_ID and
					// containing it is split on commas, and its third value gives the minutes when
					// timerSwitch is "1".
					String result = sp.getString(globalSetting.getLoginInfo().E_ID,"0");
					if(sp.contains(globalSetting.getLoginInfo().E_ID)&&result.contains(globalSetting.getLoginInfo().E_ID)){
						List<String> list = Arrays.asList(result.replace(" ", "").split(","));
						Log.i("list+1",list+"");
						if(sp.getString("timerSwitch","0").equals("1")){
							startCountdown(list.get(2));
						}else if(sp.getString("timerSwitch","0").equals("0")) {
							restoreState();
							previousLabelView2.setText("考试进行中");
							hintView.setVisibility(View.GONE);
						}
					}else{
						restoreState();
						previousLabelView2.setText("考试进行中");
						hintView.setVisibility(View.GONE);
					}
				}else if(!candidateId.equals("2")){
					restoreState();
				}
			}else{
				List<String> time = Arrays.asList(sp.getString("SegmentSetTime","0,10").replace(" ", "").split(","));
				if(!time.get(0).toString().equals("2")){
					startCountdown(time.get(1));
					bottomLayout.setVisibility(View.VISIBLE);
				}else{
					bottomLayout.setVisibility(View.GONE);
				}
			}
		
			examNameView = (TextView)findViewById(2131230769);
			try {
				examNameView.setText(URLDecoder.decode(markSheet.mark_sheet_list.get(0).MS_Name, "UTF-8"));
			} catch (IllegalArgumentException e) {
				examNameView.setText(markSheet.mark_sheet_list.get(0).MS_Name);
			}
			if(sp.contains("progressStep")){
				progressStep = sp.getString("progressStep", null);
			}else{
				progressStep = "0.5";
			}
			// The maximum shown at start is for the first sheet, matching currentIndex 0.
			totalScoreView.setText("/" + scoreFormat.format(calcScore(0, 0)));
			LoginInfoType loginInfo = OsceNowScoresPreviousNextActivity.this.globalSetting.loginInfo;
			
			try {
				TextView customerNameText = (TextView)findViewById(2131230745);
				if(loginInfo != null){
					customerNameText.setText(URLDecoder.decode(loginInfo.ES_Name, "UTF-8"));
				}
				// No rowList means a demonstration with fixed labels; a "-1" user shows the first
				// question code; otherwise the rowList entry matching the token supplies number,
				// exam number, name and question code.
				if(globalSetting.rowList == null){
					pageIndexView.setText("OSVE考生");
					descLabel.setText("(OSVE考生)");
					customerNameText.setText("OSVE考站");
				}else if(getIntent().getStringExtra("userID") != null && (getIntent().getStringExtra("userID") == null||getIntent().getStringExtra("userID").equals("-1"))){
					if(getIntent().getStringExtra("Qu_Code") != null && !getIntent().getStringExtra("Qu_Code").equals("") ) {
						hintText.setText(getIntent().getStringExtra("Qu_Code").split(",")[0] + "：");
						hintText.setVisibility(View.VISIBLE);
					}
				}else{
					for(HashMap<String, Object> item : globalSetting.rowList){
						if(((String)item.get("U_ID")).equals(globalSetting.token)){
							if(hideName){
								descLabel.setText(URLDecoder.decode((String)item.get("itemXuehao"), "UTF-8"));
							}else{
								descLabel.setText("("+URLDecoder.decode((String)item.get("itemXuehao"), "UTF-8")+")");
							}
							if(globalSetting.getLoginInfo().E_Type != null && !globalSetting.getLoginInfo().E_Type.equals("1")) {
								examNumberText.setText(URLDecoder.decode((String) item.get("itemKaohao"), "UTF-8") + "号");
								codeNameText.setText(URLDecoder.decode((String) item.get("itemKaohao"), "UTF-8") + "号");
							}else {
								examNumberText.setVisibility(View.GONE);
							}
							pageIndexView.setText(URLDecoder.decode((String)item.get("itemName"), "UTF-8"));
							if(item.get("Qu_Code") != null && !item.get("Qu_Code").equals("")) {
								hintText.setText(item.get("Qu_Code").toString().split(",")[0] + "：");
								hintText.setVisibility(View.VISIBLE);
							}
							break;
						}
					}
				}
			}catch(Exception e){
				Log.i(LogTags.TAG,e+"");
			}

			LinearLayout clickLayout = new LinearLayout(this);
			clickLayout.setBackgroundResource(2131034270);
			clickLayout.setOrientation(LinearLayout.VERTICAL);
			
			// Without a station id the close control leaves at once; otherwise it asks first,
			// warning that the current scores will be lost.
			contentLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(OsceNowScoresPreviousNextActivity.this.globalSetting.getLoginInfo() != null
							&& OsceNowScoresPreviousNextActivity.this.globalSetting.getLoginInfo().ES_ID == null){
						finish();
						return;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(OsceNowScoresPreviousNextActivity.this, AlertDialog.THEME_HOLO_LIGHT);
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
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					});
					builder.create().show();
				}
			});
			backButtonLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(OsceNowScoresPreviousNextActivity.this.globalSetting.getLoginInfo() != null
							&& OsceNowScoresPreviousNextActivity.this.globalSetting.getLoginInfo().ES_ID == null){
						finish();
						return;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(OsceNowScoresPreviousNextActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setMessage("请确认是否返回主界面，如果确定则当前评分记录会丢失。");
					builder.setTitle("确认返回主界面");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// On confirm, demonstration and edit runs just finish. A non-type-"1"
							// exam at the main station finishes directly when "justScore" is "1",
							// and otherwise asks the server to send the student back through
							// checkSessionStatus.
							if(getIntent().getStringExtra("userID") != null && getIntent().getStringExtra("userID").equals("-1")){
								finish();
								return;
							}
							if(getIntent().getStringExtra("editScore") != null && getIntent().getStringExtra("editScore").equals("1")){
								finish();
								return;
							}
							if(OsceNowScoresPreviousNextActivity.this.globalSetting.getLoginInfo().E_Type != null
									&& !OsceNowScoresPreviousNextActivity.this.globalSetting.getLoginInfo().E_Type.equals("1")
									&& OsceNowScoresPreviousNextActivity.this.globalSetting.getLoginInfo().IsMain != null
									&& OsceNowScoresPreviousNextActivity.this.globalSetting.getLoginInfo().IsMain.equals("1")){
								if(getIntent().getStringExtra("justScore")!=null&&getIntent().getStringExtra("justScore").equals("1")){
									globalSetting.setExamNo("");
									finish();
								}else{
									checkSessionStatus();
								}
							}else{
								// For app-store logins with switch state "3", sheets that have no
								// saved record for this student are removed from the rowList
								// entry's MS_ID, Qu_Code and Qu_ID; with no records at all, those
								// three are emptied when there are questions.
								if(globalSetting.getLoginInfo().IsAppStore.equals("1") && globalSetting.getSwitchState().equals("3")){
									List<HashMap<String, Object>> recordItem = new ArrayList<HashMap<String, Object>>();
									int record = 0;
									for(int m = 0; m < globalSetting.getRecordMaps().size(); m++){
										if(globalSetting.getRecordMaps().get(m).get("Student_ID").toString().equals(globalSetting.token)){
											recordItem.add(globalSetting.getRecordMaps().get(m));
										}
									}
									if(recordItem.size() == 0){
										for(; record < globalSetting.getRowList().size(); record++){
											if(globalSetting.getRowList().get(record).get("U_ID").equals(globalSetting.token)){
												if(globalSetting.getQuestionList().size() > 0){
													globalSetting.getRowList().get(record).put("MS_ID", "");
													globalSetting.getRowList().get(record).put("Qu_Code", "");
													globalSetting.getRowList().get(record).put("Qu_ID", "");
												}
												break;
											}
										}
									}else{
										for(int markSheetCount = 0; markSheetCount < OsceNowScoresPreviousNextActivity.this.globalSetting.getMarkSheet().mark_sheet_list.size(); markSheetCount++){
											for(int m = 0; m < recordItem.size(); m++){
												if(OsceNowScoresPreviousNextActivity.this.globalSetting.getMarkSheet().mark_sheet_list.get(markSheetCount).MS_ID.equals(recordItem.get(m).get("MS_ID").toString())){
													break;
												}else{
													if(m == recordItem.size() - 1){//末尾没有修改的项
														for(record = 0; record < OsceNowScoresPreviousNextActivity.this.globalSetting.getRowList().size(); record++){
															if(OsceNowScoresPreviousNextActivity.this.globalSetting.getRowList().get(record).get("U_ID").equals(globalSetting.token)){
																// replaceAll treats the id as a regular expression
																// and removes every occurrence, so id "m2" removed
																// from "m1,m2" leaves "m1,".
																OsceNowScoresPreviousNextActivity.this.globalSetting.getRowList().get(record).put("MS_ID", OsceNowScoresPreviousNextActivity.this.globalSetting.getRowList().get(record).get("MS_ID").toString().replaceAll(OsceNowScoresPreviousNextActivity.this.globalSetting.getMarkSheet().mark_sheet_list.get(markSheetCount).MS_ID, ""));
																for(int k = 0; k < OsceNowScoresPreviousNextActivity.this.globalSetting.getQuestionList().size(); k++){
																	if(OsceNowScoresPreviousNextActivity.this.globalSetting.getQuestionList().get(k).MS_ID.equals(OsceNowScoresPreviousNextActivity.this.globalSetting.getMarkSheet().mark_sheet_list.get(markSheetCount).MS_ID)){
																		OsceNowScoresPreviousNextActivity.this.globalSetting.getRowList().get(record).put("Qu_Code", OsceNowScoresPreviousNextActivity.this.globalSetting.getRowList().get(record).get("Qu_Code").toString().replaceAll(OsceNowScoresPreviousNextActivity.this.globalSetting.getQuestionList().get(k).Qu_Code, ""));
																		OsceNowScoresPreviousNextActivity.this.globalSetting.getRowList().get(record).put("Qu_ID", OsceNowScoresPreviousNextActivity.this.globalSetting.getRowList().get(record).get("Qu_ID").toString().replaceAll(OsceNowScoresPreviousNextActivity.this.globalSetting.getQuestionList().get(k).Qu_ID, ""));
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
								}
								finish();
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					});
					builder.create().show();
				}
			});
			settingView = (TextView)findViewById(2131230820);
			settingView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent settingIntent = new Intent(OsceNowScoresPreviousNextActivity.this, SettingActivity.class);
					startActivity(settingIntent);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
			
		// Exam logins with a type other than "1" take this branch; all others build a second sign
		// button and give contentLayout2 its click handler.
		if(globalSetting.getLoginInfo() != null && (globalSetting.getLoginInfo().E_Type == null || !globalSetting.getLoginInfo().E_Type.equals("1")) && globalSetting.getLoginInfo().E_ID != null){
			if(globalSetting.getLoginInfo() == null){
				LinearLayout commentLayout = new LinearLayout(this);
				commentLayout.setBackgroundColor(Color.TRANSPARENT);
				commentLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				commentParams.gravity = Gravity.CENTER;
				commentParams.setMargins(500, 20, 500, 20);
				LinearLayout addCommentLayout = buildCommentRow();
				commentLayout.addView(addCommentLayout);
				addCommentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent2 = new Intent(OsceNowScoresPreviousNextActivity.this, CommentActivity.class);
						if (!remarks.get(currentIndex).equals("")) {
							intent2.putExtra("text", remarks.get(currentIndex));
						}
						startActivityForResult(intent2, 1);
					}
				});
				if (listViews != null) {
					listViews.get(listViews.size() - 1).addFooterView(commentLayout);
				}
			}
		}else{
			LinearLayout buttonLayout = new LinearLayout(this);
			buttonLayout.setBackgroundColor(Color.TRANSPARENT);
			buttonLayout.setOrientation(LinearLayout.VERTICAL);
			signButton = new Button(this);
			signButton.setTextSize(14.0f);
			if(globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null){
				if(globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore != null && globalSetting.getLoginInfo().IsAppStore.equals("1")){
					signButton.setText("保存成绩");
				}else{
					signButton.setText("去签名");
				}
			}else if(sp.getString("writeDialg", "0").equals("0")){
				signButton.setText("去签名");
			}else if(globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null){
				signButton.setText("去签名");
			}else{
				signButton.setText("去签名");
			}
			
			float size = signButton.getTextSize();
			if(AppUtils.isLargeScreen(OsceNowScoresPreviousNextActivity.this)){
				double scaledSize = size * ViewUtils.scale * ViewUtils.density;
				signButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scaledSize * 0.75));
			}else{
				double scaledSize = size * ViewUtils.scale * ViewUtils.density;
				signButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scaledSize * 0.95));
			}
			signButton.setGravity(Gravity.CENTER);
			if(sp.getString("timePlan", "1").equals("0") && globalSetting.getLoginInfo().E_ID != null){
				signButton.setTextColor(getResources().getColor(2131034482));
				signButton.setBackgroundResource(2131034151);
			}else{
				signButton.setTextColor(getResources().getColor(2131034482));
				signButton.setGravity(Gravity.CENTER);
				signButton.setBackgroundResource(2131034151);
			}
			contentLayout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 收集得分等于满分的题组
					String fullScoreText = "";
					// A sheet is listed when its earned total, rounded to two places, equals
					// MS_Sum, as with MS_Sum "10" and a total of 10.00.
					for(int i = 0; i < markSheet.mark_sheet_list.size(); i++){
						float sum = Float.parseFloat(markSheet.mark_sheet_list.get(i).MS_Sum);
						if(sum == Float.parseFloat(scoreFormat.format(calcScore(1, i)))){
							if(i != 0){
								fullScoreText = fullScoreText + "\n";
							}
							try {
								fullScoreText = fullScoreText + URLDecoder.decode(markSheet.mark_sheet_list.get(i).MS_Name, "UTF-8") + "  " + markSheet.mark_sheet_list.get(i).MS_Sum;
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								fullScoreText = fullScoreText + markSheet.mark_sheet_list.get(i).MS_Name + "  " + markSheet.mark_sheet_list.get(i).MS_Sum;
							}
						}
					}
					// Only pattern "0" asks to confirm full marks; the title joins the visible
					// name and number, such as a name followed by "(A17)".
					if(OsceNowScoresPreviousNextActivity.getScorePattern(OsceNowScoresPreviousNextActivity.this) != null
							&& OsceNowScoresPreviousNextActivity.getScorePattern(OsceNowScoresPreviousNextActivity.this).equals("0")
							&& !fullScoreText.equals("")){
						AlertDialog.Builder builder = new AlertDialog.Builder(OsceNowScoresPreviousNextActivity.this, AlertDialog.THEME_HOLO_LIGHT);
						String title;
						if(OsceNowScoresPreviousNextActivity.getStudentNameView(OsceNowScoresPreviousNextActivity.this).getVisibility() == View.VISIBLE){
							title = studentName;
							if(title == null){
								title = OsceNowScoresPreviousNextActivity.getStudentNameView(OsceNowScoresPreviousNextActivity.this).getText().toString();
							}
						}else{
							title = "";
						}
						if(OsceNowScoresPreviousNextActivity.getStudentNumberView(OsceNowScoresPreviousNextActivity.this).getVisibility() == View.VISIBLE){
							if(title.equals("")){
								title = studentNumber;
								if(title == null){
									title = OsceNowScoresPreviousNextActivity.getStudentNumberView(OsceNowScoresPreviousNextActivity.this).getText().toString();
								}
							}else if(studentNumber != null){
								title = title + "(" + studentNumber + ")";
							}else{
								title = title + OsceNowScoresPreviousNextActivity.getStudentNumberView(OsceNowScoresPreviousNextActivity.this).getText().toString();
							}
						}
						builder.setTitle(title + "  以下成绩为满分");
						builder.setMessage(fullScoreText);
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming continues to the edit dialog in edit mode and
								// otherwise to checkAndSubmit.
								if(getIntent().getStringExtra("editScore") != null && getIntent().getStringExtra("editScore").equals("1")){
									showInputDialog();
								}else{
									checkAndSubmit();
								}
							}
						});
						builder.setNegativeButton("不确定，我要调整", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}else if(getIntent().getStringExtra("editScore") != null && getIntent().getStringExtra("editScore").equals("1")){
						showInputDialog();
					}else{
						checkAndSubmit();
					}
				}
			});
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if(globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null){
				buttonParams.gravity = Gravity.CENTER;
			}else{
				buttonParams.gravity = Gravity.RIGHT;
			}
			buttonLayout.addView(signButton, buttonParams);
			// A "remark" extra fills the current remark and switches the comment row to show it.
			if(listViews != null && listViews.size() != 0){
				if(remark != null){
					if(remark.equals("")){
						addIcon.setVisibility(View.VISIBLE);
						addCommentText.setVisibility(View.VISIBLE);
						commentView.setVisibility(View.GONE);
					}else{
						remarks.set(currentIndex, remark);
						addIcon.setVisibility(View.GONE);
						addCommentText.setVisibility(View.GONE);
						commentView.setVisibility(View.VISIBLE);
						// 评语后追加图标
						Spannable spannable = new SpannableStringBuilder(remark + "  icon");
						spannable.setSpan(new WeakImageSpan(this, 2131165406, 1), remark.length() + 2, remark.length() + 6, 17);
						commentView.setText(spannable);
						commentView.setTextColor(getResources().getColor(2131034160));
					}
				}
			}
		}
	}

    @Override
    public void onPause() {
        super.onPause();

    }
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);


    }

    // Builds the "add comment" row: an icon, a label and a hidden comment text view.
    public final LinearLayout buildCommentRow() {
        // Each call replaces addIcon, addCommentText, commentView and itemLayoutParams, so those
        // fields refer to the most recently built row.
        itemLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.setMargins(20, 10, 0, 10);

        LinearLayout container = new LinearLayout(OsceNowScoresPreviousNextActivity.this);
        container.setLayoutParams(itemLayoutParams);
        container.setOrientation(LinearLayout.HORIZONTAL);

        // The icon is 30 dp square, which is 90 px at density 3.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                dpToPx(30), dpToPx(30));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        iconParams.gravity = Gravity.CENTER_VERTICAL;
        textParams.gravity = Gravity.CENTER_VERTICAL;

        addIcon = new ImageView(OsceNowScoresPreviousNextActivity.this);
        addCommentText = new TextView(OsceNowScoresPreviousNextActivity.this);
        commentView = new TextView(OsceNowScoresPreviousNextActivity.this);

        addIcon.setLayoutParams(iconParams);
        addCommentText.setLayoutParams(textParams);
        addIcon.setBackgroundResource(2131165544);
        addCommentText.setText("添加评语");
        addCommentText.setTextSize(14);

        // getTextSize returns pixels, so this is the 14sp set above converted to px. It must run
        // after setTextSize(14). Example: 42px with both ViewUtils scales at 1 becomes 31.5px on
        // large screens and 39.9px otherwise.
        float baseTextSize = addCommentText.getTextSize();
        if (AppUtils.isLargeScreen(OsceNowScoresPreviousNextActivity.this)) {
            addCommentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (float) (baseTextSize * ViewUtils.screenScale * ViewUtils.textScale * 0.75));
            commentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (float) (baseTextSize * ViewUtils.screenScale * ViewUtils.textScale * 0.75));
        } else {
            addCommentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (float) (baseTextSize * ViewUtils.screenScale * ViewUtils.textScale * 0.95));
            commentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (float) (baseTextSize * ViewUtils.screenScale * ViewUtils.textScale * 0.95));
        }

        addCommentText.setTextColor(getResources().getColor(2131034160));
        addCommentText.setPadding(dpToPx(5), 0, 0, 0);

        container.addView(addIcon);
        container.addView(addCommentText);
        container.addView(commentView);
        // The comment text starts hidden; callers show it in place of the icon and label once a
        // remark exists.
        commentView.setVisibility(View.GONE);
        commentView.setPadding(0, 10, 0, 10);
        return container;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the speech engine and stops the exam and pre-start timers when the screen is
        // destroyed.
        if (speechEngine != null) {
            speechEngine.shutdown();
        }

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
            autoSaveTimer = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the screen can only be left through its own buttons and
        // their confirmations.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true; // Consume the BACK key event
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Scores a mark sheet one item at a time with previous/next navigation. Comments are kept per
     * item, and the footer holds the sign or save button.
     */
    //底部布局
    public final void buildFooterView(final ExpandableListView listView) {
        // Builds the list footer: the comment row, a divider, a spacer, and a bar with previous,
        // position, total and next controls plus the sign container. The navigation handlers
        // change currentIndex and refresh the shared adapter.
        LinearLayout footerListLayout = new LinearLayout(this);
        footerListLayout.setPadding(0, 15, 0, 15);
        footerListLayout.setBackgroundColor(Color.TRANSPARENT);
        footerListLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams gp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The sign button is centred in exam mode and right-aligned in local mode.
        if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null) {
            gp1.gravity = Gravity.CENTER;
        } else {
            gp1.gravity = Gravity.RIGHT;
        }

        signButton = new Button(this);
        signButton.setLayoutParams(gp1);
        signButton.setTextSize(14);

        // Label: 保存成绩 for app-store logins, 确认修改 in edit mode, 去签名 otherwise; with a remembered
        // signature only the app-store case in exam mode differs.
        if (prefs.getString("writeDialg", "0").equals("0")) {
            signButton.setText("去签名");
            if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore != null && globalSetting.getLoginInfo().IsAppStore.equals("1")) {
                signButton.setText("保存成绩");
            } else {
                if (getIntent().getStringExtra("editScore") != null && getIntent().getStringExtra("editScore").equals("1")) {
                    signButton.setText("确认修改");
                } else {
                    signButton.setText("去签名");
                }
            }
        } else {
            if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null) {
                if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore != null && globalSetting.getLoginInfo().IsAppStore.equals("1")) {
                    signButton.setText("保存成绩");
                } else {
                    signButton.setText("去签名");
                }
            } else {
                signButton.setText("去签名");
            }
        }

        // getTextSize returns pixels after setTextSize(14), so the scaled value is applied as
        // pixels: 75 % on large screens and 95 % otherwise.
        float adapative_text_size = signButton.getTextSize();
        if (AppUtils.isLargeScreen(this)) {
            signButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((adapative_text_size * ViewUtils.textScale * ViewUtils.screenScale) * 0.75));
        } else {
            signButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((adapative_text_size * ViewUtils.textScale * ViewUtils.screenScale) * 0.95));
        }
        signButton.setGravity(Gravity.CENTER);
        if (prefs.getString("timePlan", "1").equals("0") && globalSetting.getLoginInfo().E_ID != null) {
            signButton.setTextColor(getResources().getColor(2131034482));
            signButton.setBackgroundResource(2131034151);
        } else {
            signButton.setTextColor(getResources().getColor(2131034482));
            signButton.setGravity(Gravity.CENTER);
            signButton.setBackgroundResource(2131034151);
        }
        signButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果当前成绩为满分，界面弹提示框
                String message = "";
                // Sheets whose earned total equals MS_Sum are listed one per line with decoded
                // name and maximum.
                for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
                    if (Float.parseFloat(markSheet.mark_sheet_list.get(i).MS_Sum) == Float.parseFloat(scoreFormat.format(calcScore(1, i)))) {
                        if (i != 0)
                            message += "\n";

                        try {
                            message += URLDecoder.decode(markSheet.mark_sheet_list.get(i).MS_Name, "UTF-8") + "  "
                                    + markSheet.mark_sheet_list.get(i).MS_Sum;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            message += markSheet.mark_sheet_list.get(i).MS_Name + "  "
                                    + markSheet.mark_sheet_list.get(i).MS_Sum;
                        }
                    }
                }

                if ((getScorePattern(OsceNowScoresPreviousNextActivity.this) != null && getScorePattern(OsceNowScoresPreviousNextActivity.this).equals("0")) && !message.equals("")) {
                    //若达到满分则弹出提示框
                    AlertDialog.Builder newDialog = new AlertDialog.Builder(OsceNowScoresPreviousNextActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    String title = "";
                    if (getStudentNameView(OsceNowScoresPreviousNextActivity.this).getVisibility() == View.VISIBLE)
                        if (studentName != null)
                            title = studentName;
                        else
                            title = getStudentNameView(OsceNowScoresPreviousNextActivity.this).getText().toString();
                    if (getStudentNumberView(OsceNowScoresPreviousNextActivity.this).getVisibility() == View.VISIBLE)
                        if (title.equals("")) {
                            if (studentNumber != null)
                                title = studentNumber;
                            else
                                title = getStudentNumberView(OsceNowScoresPreviousNextActivity.this).getText().toString();
                        } else {
                            if (studentNumber != null)
                                title += "(" + studentNumber + ")";
                            else
                                title += getStudentNumberView(OsceNowScoresPreviousNextActivity.this).getText().toString();
                        }
                    newDialog.setTitle(title + "  以下成绩为满分");
                    newDialog.setMessage(message);
                    // Confirming takes the same path as the no-dialog branch: showInputDialog when
                    // editScore is "1", otherwise checkAndSubmit.
                    newDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 确定签名
                            if (getIntent().getStringExtra("editScore") != null && getIntent().getStringExtra("editScore").equals("1")) {
                                showInputDialog();
                            } else {

                                checkAndSubmit();
                            }

                        }
                    });
                    newDialog.setNegativeButton("不确定，我要调整", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    newDialog.create().show();


                } else {
                    if (getIntent().getStringExtra("editScore") != null && getIntent().getStringExtra("editScore").equals("1")) {
                        showInputDialog();
                    } else {

                        checkAndSubmit();
                    }
                }
            }
        });

        //评语
        LinearLayout ratingLayout = buildCommentRow();
        // The comment row opens CommentActivity with request 1, passing the current remark when
        // there is one; onActivityResult applies the reply.
        footerListLayout.addView(ratingLayout);

        ratingLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OsceNowScoresPreviousNextActivity.this, CommentActivity.class);
                //此处传值
                if (!remarks.get(currentIndex).equals("")) {
                    intent.putExtra("text", remarks.get(currentIndex));
                }
                startActivityForResult(intent, 1);
            }
        });
        // A "remark" extra is assigned to the sheet at currentIndex, which is still 0 here.
        remark = getIntent().getStringExtra("remark");
        if (remark != null) {
            if (remark.equals("")) {
                addIcon.setVisibility(View.VISIBLE);
                addCommentText.setVisibility(View.VISIBLE);
                commentView.setVisibility(View.GONE);
            } else {
                remarks.set(currentIndex, remark);
                addIcon.setVisibility(View.GONE);
                addCommentText.setVisibility(View.GONE);
                commentView.setVisibility(View.VISIBLE);
                SpannableStringBuilder builder = new SpannableStringBuilder(remark + "  icon");

                WeakImageSpan span = new WeakImageSpan(OsceNowScoresPreviousNextActivity.this, 2131165406, 1);

                builder.setSpan(span, remark.length() + 2, remark.length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                commentView.setText(builder);
                commentView.setTextColor(getResources().getColor(2131034160));
            }
        }

        // Local and edit modes redraw the comment row from remarks, which edit mode may have
        // prefilled from the "Remark" extra.
        if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID == null
                || (getIntent().getStringExtra("editScore") != null && getIntent().getStringExtra("editScore").equals("1"))) {

            if (remarks.get(currentIndex).equals("")) {
                addIcon.setVisibility(View.VISIBLE);
                addCommentText.setVisibility(View.VISIBLE);
                commentView.setVisibility(View.GONE);
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder((String) remarks.get(currentIndex) + "  icon");

                WeakImageSpan span = new WeakImageSpan(OsceNowScoresPreviousNextActivity.this, 2131165406, 1);

                builder.setSpan(span, remarks.get(currentIndex).length() + 2, remarks.get(currentIndex).length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                commentView.setText(builder);
                commentView.setTextColor(getResources().getColor(2131034160));
                addIcon.setVisibility(View.GONE);
                addCommentText.setVisibility(View.GONE);
                commentView.setVisibility(View.VISIBLE);
            }
        }
        // This RelativeLayout is local and shadows the bottomLayout field.
        RelativeLayout bottomLayout = new RelativeLayout(this);
        bottomLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        //依次显示“上一题”、题号、/N（N为总题数）、“下一题”
        final TextView prevView = new TextView(OsceNowScoresPreviousNextActivity.this);
        prevView.setBackgroundDrawable(getResources().getDrawable(2131165639));
        prevView.setText("上一题");
        prevView.setTextColor(getResources().getColor(2131034457));
        prevView.setPadding(80, 20, 80, 20);
        // The position shown is one-based, so index 0 shows "1" beside "/3" for three sheets.
        final TextView numView = new TextView(OsceNowScoresPreviousNextActivity.this);
        numView.setText("" + (currentIndex + 1));

        numView.setTextColor(getResources().getColor(2131034455));
        numView.setPadding(50, 0, 0, 0);
        TextView totalView = new TextView(OsceNowScoresPreviousNextActivity.this);
        totalView.setText("/" + markSheet.mark_sheet_list.size());

        totalView.setTextColor(getResources().getColor(2131034457));
        totalView.setPadding(0, 0, 50, 0);
        final TextView nextView = new TextView(OsceNowScoresPreviousNextActivity.this);
        nextView.setBackgroundDrawable(getResources().getDrawable(2131165635));
        nextView.setText("下一题");
        nextView.setTextColor(getResources().getColor(2131034161));
        nextView.setPadding(80, 20, 80, 20);
        prevView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current sheet is saved before currentIndex changes, so saveScore writes the
                // sheet being left.
                setAnswered(OsceNowScoresPreviousNextActivity.this, true);
                setActive(OsceNowScoresPreviousNextActivity.this, Boolean.FALSE);
                saveScore(currentIndex);
                // On the first sheet nothing else happens.
                if (currentIndex > 0) {
                    currentIndex--;

                    // Only the maximum is set here; the earned total is redrawn by
                    // getChildrenCount when the list re-reads the adapter after
                    // notifyDataSetChanged.
                    totalScoreView.setText("/" + scoreFormat.format(calcScore(0, currentIndex)));


                    getAdapter(OsceNowScoresPreviousNextActivity.this).notifyDataSetChanged();
                    //列表全部展开显示
                    for (int i = 0; i < getAdapter(OsceNowScoresPreviousNextActivity.this).getGroupCount(); i++) {
                        getExpandableListView(OsceNowScoresPreviousNextActivity.this).expandGroup(i);
                    }
                    // The list jumps to the top, and the spacer is resized 10 ms later, once the
                    // new sheet has been laid out.
                    getExpandableListView(OsceNowScoresPreviousNextActivity.this).setSelection(0);

                    //占位布局高度取根布局剩余高度
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            actionLayout.setLayoutParams(new LinearLayout.LayoutParams(1,
                                    rootLayout.getHeight()
                                            - headerLayout.getHeight()
                                            - getExpandableListView(OsceNowScoresPreviousNextActivity.this).getHeight()));
                        }
                    }, 10);

                    // The question code label follows the sheet index in the "Qu_Code" list.
                    if (getIntent().getStringExtra("Qu_Code") != null)
                        hintText.setText(getIntent().getStringExtra("Qu_Code").split(",")[currentIndex] + "：");

                    try {
                        examNameView.setText(URLDecoder.decode(markSheet.mark_sheet_list.get(currentIndex).MS_Name, "UTF-8"));//题目名称
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    numView.setText("" + (currentIndex + 1));

                    // Back on the first sheet, the previous button returns to its inactive look;
                    // the next button is active again after any backward move.
                    if (currentIndex == 0) {
                        //最前面一题时，前一题按钮文字倒转颜色并改变背景色
                        prevView.setTextColor(getResources().getColor(2131034457));
                        prevView.setBackgroundDrawable(getResources().getDrawable(2131165639));
                    }
                    nextView.setTextColor(getResources().getColor(2131034161));
                    nextView.setBackgroundDrawable(getResources().getDrawable(2131165635));

                    //评语
                    if (remarks.get(currentIndex).equals("")) {
                        addIcon.setVisibility(View.VISIBLE);
                        addCommentText.setVisibility(View.VISIBLE);
                        commentView.setVisibility(View.GONE);
                    } else {
                        SpannableStringBuilder builder = new SpannableStringBuilder((String) remarks.get(currentIndex) + "  icon");

                        WeakImageSpan span = new WeakImageSpan(OsceNowScoresPreviousNextActivity.this, 2131165406, 1);

                        builder.setSpan(span, remarks.get(currentIndex).length() + 2, remarks.get(currentIndex).length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        commentView.setText(builder);
                        commentView.setTextColor(getResources().getColor(2131034160));
                        addIcon.setVisibility(View.GONE);
                        addCommentText.setVisibility(View.GONE);
                        commentView.setVisibility(View.VISIBLE);
                    }

                    // The sign container is visible only on the last sheet, so moving back hides
                    // it.
                    contentLayout2.setVisibility(View.GONE);

                }
            }
        });

        nextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setAnswered(OsceNowScoresPreviousNextActivity.this, true);
                setActive(OsceNowScoresPreviousNextActivity.this, Boolean.FALSE);
                saveScore(currentIndex);

                if (currentIndex < markSheet.mark_sheet_list.size() - 1) {

                    currentIndex++;
                    // Reaching a sheet that mergeMarkData flagged shows the rating dialog once and
                    // clears the flag; flags [false, true] show it on the way to the second sheet.
                    if (answeredFlags.size() > 1 && answeredFlags.get(currentIndex)) {
                        AppUtils.showRatingDialog(OsceNowScoresPreviousNextActivity.this);
                        answeredFlags.set(currentIndex, false);
                    }

                    totalScoreView.setText("/" + scoreFormat.format(calcScore(0, currentIndex)));

                    getAdapter(OsceNowScoresPreviousNextActivity.this).notifyDataSetChanged();
                    //列表全部展开显示
                    for (int i = 0; i < getAdapter(OsceNowScoresPreviousNextActivity.this).getGroupCount(); i++) {
                        getExpandableListView(OsceNowScoresPreviousNextActivity.this).expandGroup(i);
                    }
                    getExpandableListView(OsceNowScoresPreviousNextActivity.this).setSelection(0);

                    //占位布局高度取根布局剩余高度
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            actionLayout.setLayoutParams(new LinearLayout.LayoutParams(1,
                                    rootLayout.getHeight()
                                            - headerLayout.getHeight()
                                            - getExpandableListView(OsceNowScoresPreviousNextActivity.this).getHeight()));
                        }
                    }, 10);


                    if (getIntent().getStringExtra("Qu_Code") != null)
                        hintText.setText(getIntent().getStringExtra("Qu_Code").split(",")[currentIndex] + "：");
                    try {
                        examNameView.setText(URLDecoder.decode(markSheet.mark_sheet_list.get(currentIndex).MS_Name, "UTF-8"));//题目名称
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        examNameView.setText(markSheet.mark_sheet_list.get(currentIndex).MS_Name);
                    }

                    numView.setText("" + (currentIndex + 1));
                    prevView.setTextColor(getResources().getColor(2131034161));
                    prevView.setBackgroundDrawable(getResources().getDrawable(2131165635));
                    // On the last sheet the next button looks inactive and the sign container
                    // appears.
                    if (currentIndex == markSheet.mark_sheet_list.size() - 1) {
                        //最后一题时，下一题按钮文字倒转颜色并改变背景色
                        nextView.setTextColor(getResources().getColor(2131034457));
                        nextView.setBackgroundDrawable(getResources().getDrawable(2131165639));

                        contentLayout2.setVisibility(View.VISIBLE);

                    }
                    //评语
                    if (remarks.get(currentIndex).equals("")) {
                        addIcon.setVisibility(View.VISIBLE);
                        addCommentText.setVisibility(View.VISIBLE);
                        commentView.setVisibility(View.GONE);

                    } else {
                        SpannableStringBuilder builder = new SpannableStringBuilder((String) remarks.get(currentIndex) + "  icon");

                        WeakImageSpan span = new WeakImageSpan(OsceNowScoresPreviousNextActivity.this, 2131165406, 1);

                        builder.setSpan(span, remarks.get(currentIndex).length() + 2, remarks.get(currentIndex).length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                        commentView.setText(builder);
                        commentView.setTextColor(getResources().getColor(2131034160));
                        addIcon.setVisibility(View.GONE);
                        addCommentText.setVisibility(View.GONE);
                        commentView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        LinearLayout bl = new LinearLayout(OsceNowScoresPreviousNextActivity.this);
        bl.setGravity(Gravity.CENTER);
        bl.setOrientation(LinearLayout.HORIZONTAL);
        bl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        bl.addView(prevView);
        bl.addView(numView);
        bl.addView(totalView);
        bl.addView(nextView);
        bottomLayout.addView(bl, rp1);

        // The sign container is created for exam types other than "-1" and for local mode;
        // otherwise contentLayout2 is not assigned here.
        if (globalSetting.getLoginInfo().E_Type != null && !globalSetting.getLoginInfo().E_Type.equals("-1") || globalSetting.getLoginInfo().E_ID == null) {
            RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            contentLayout2 = new LinearLayout(this);

            contentLayout2.setVisibility(View.GONE);
            contentLayout2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            contentLayout2.setBackgroundDrawable(getResources().getDrawable(2131165634));
            contentLayout2.setPadding(50, 0, 50, 0);
            contentLayout2.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout2.setGravity(Gravity.CENTER_VERTICAL);
            ImageView imageView;
            imageView = new ImageView(this);
            imageView.setLayoutParams(new LayoutParams(40, 40));

            LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(40, 40);
            lP.setMargins(0, 0, 10, 0);
            imageView.setLayoutParams(lP);


            if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore != null && globalSetting.getLoginInfo().IsAppStore.equals("1")) {
                imageView.setBackgroundResource(2131165453);
            } else {
                imageView.setBackgroundResource(2131165407);
            }

            contentLayout2.addView(imageView);
            contentLayout2.addView(signButton);
            bottomLayout.addView(contentLayout2, rp2);

            bottomLayout.setPadding(20, 20, 20, 20);
        }
        // A 10 px divider sits between the comment row and the navigation bar.
        View op = new View(OsceNowScoresPreviousNextActivity.this);
        op.setBackgroundColor(getResources().getColor(2131034477));
        op.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 10));
        footerListLayout.addView(op);

        // actionLayout is a spacer whose height is set later so the footer reaches the bottom of
        // the screen.
        actionLayout = new LinearLayout(OsceNowScoresPreviousNextActivity.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 0, 1);
        actionLayout.setLayoutParams(params);
        footerListLayout.addView(actionLayout);

        footerListLayout.addView(bottomLayout);
        listView.addFooterView(footerListLayout);

        // After 100 ms the spacer gets the root height minus the header and list heights, 1800 −
        // 200 − 1200 = 400 px, pushing the bar down when the list is short.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                actionLayout.setLayoutParams(new LinearLayout.LayoutParams(1,
                        rootLayout.getHeight()
                                - headerLayout.getHeight()
                                - getExpandableListView(OsceNowScoresPreviousNextActivity.this).getHeight()));
            }
        }, 100);
    }

    public final void onItemChanged(int groupPosition) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

	/**
	 * Cached views of one child row: name, detail area, maximum score text, state icon and the
	 * segmented score control.
	 */
	public class ItemViewHolder {
		// 测试项
		public TextView itemName;
		public LinearLayout item_detail_layout;
		// 展开的分
		public TextView itemSpread;
		public LinearLayout icon2;
		// 自定义seekBar
		public SegmentSeekBarView scoreSeekBar;
	}

	/**
	 * Cached views of one group header: label, earned and maximum scores, detail and right-hand
	 * areas, and the divider.
	 */
	public static class GroupHolder {
		public TextView labelText;
		public TextView itemScoreView;
		public TextView maxScoreView;
		public LinearLayout detailLayout;
		public LinearLayout rightLayout;
		public View divider;
		
		public static LinearLayout getRightLayout(GroupHolder holder) {
			return holder.rightLayout;
		}
		public static LinearLayout setRightLayout(GroupHolder holder, LinearLayout rightLayout) {
			 holder.rightLayout=rightLayout;
			return rightLayout;
		}
		public static LinearLayout getDetailLayout(GroupHolder holder) {
			return holder.detailLayout;
		}
		public static LinearLayout setDetailLayout(GroupHolder holder, LinearLayout detailLayout) {
			 holder.detailLayout=detailLayout;
			return detailLayout;
		}
	}

    /*
     * 分层展示
     * */
	/**
	 * Shows one mark sheet at a time; currentIndex selects the entry in the adapter's list, and the
	 * score list and total text are kept in step with it.
	 *
	 * Reads the enclosing activity's currentIndex on every call, so changing that index and
	 * refreshing the list switches to another sheet without a new adapter.
	 */
	public class OsceScoreExpandableAdapter extends BaseExpandableListAdapter {

		/**
		 * Earned-score views of group headers, collected as headers are created.
		 */
		public List<TextView> textViews = new ArrayList<TextView>();
		public Context context;
		public List<MarkSheet.MarkData> markDataList;

        public OsceScoreExpandableAdapter(Context context, List<MarkSheet.MarkData> markDataList) {
            this.context = context;
            this.markDataList = markDataList;
        }

        public static List getMarkDataList(OsceScoreExpandableAdapter adapter) {
            return adapter.markDataList;
        }
		@Override
		public int getGroupCount() {
			// Groups are the top-level items of the sheet at currentIndex.
			int size= (markSheet==null&&markDataList.get(currentIndex)==null)?0:markDataList.get(currentIndex).item_list.size();
			Log.i("getGroupCount ", size+"");
			return size;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			Log.d("getChildrenCount ", String.valueOf(markSheet));
			int size=0;
			if(markSheet!=null||markDataList.get(currentIndex)!=null){
				// getChildrenCount also refreshes the current score view and may write
				// groupScores, so redrawing the list updates the totals.
				if(markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list!=null){
					DecimalFormat df = new DecimalFormat("0.00");//格式化小数
					// MS_Sum is formatted to two places, "10" becoming "10.00".
					String sum = df.format(new BigDecimal(markDataList.get(currentIndex).MS_Sum)).toString();

					currentScoreView.setText(decimalFormat.format(calcScore(1, currentIndex)));
					GlobalSetting application = (GlobalSetting)getApplication();
					if (markSheet==null&&application.getLoginInfo().E_ID!=null) {
						for(int i = 0;i< application.getRecordMaps().size();i++) {
							if(((HashMap) application.getRecordMaps().get(i)).get("Student_ID").toString().equals(application.token)){
								groupScores.set(currentIndex, ((HashMap) application.getRecordMaps().get(i)).get("score").toString());

								groupScores.set(currentIndex, sum);
							}
						}
					}
					size=markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.size();
				}else{
					// An item without children gets one synthetic child copying its id, text and
					// maximum, unscored ("-1"), stored back into the item so later calls and
					// getChild see it; groupScores then takes MS_Sum with one decimal, such as
					// "10.0".
					size=1;
					DecimalFormat df = new DecimalFormat("0.0");//格式化小数
					final String sum = df.format(new BigDecimal(markDataList.get(currentIndex).MS_Sum)).toString();
					groupScores.set(currentIndex, sum);
					List<MarkSheet.children_item> list=new ArrayList<>();
					MarkSheet.Items oldbean = markDataList.get(currentIndex).item_list.get(groupPosition);
					MarkSheet.children_item bean=new MarkSheet.children_item();
					bean.MSI_ID =oldbean.MSI_ID;
					bean.MSI_Item=oldbean.MSI_Item;
					bean.MSI_Score=oldbean.MSI_Score;
					bean.Item_Score="-1";
					try {
						
						list.add(bean);
						markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list=list;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			Log.i("getChildrenCount ", size+"");
			return size;
		}

		@Override
		public Object getGroup(int groupPosition) {
			Log.d("getGroup ", String.valueOf(markSheet));
			Object object=(markSheet==null&&markDataList.get(currentIndex)==null)?null:markDataList.get(currentIndex).item_list.get(groupPosition);
			return object;
		}

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the item itself while it has no child list, otherwise the child at
            // childPosition.
            return markSheet == null && markDataList.get(currentIndex) == null ? null :
                    markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list == null ?
                            markDataList.get(currentIndex).item_list.get(groupPosition) :
                            markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.get(childPosition);
        }

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded,
								 View convertView, ViewGroup parent) {
			//组view的显示
			GroupHolder holder = null;
			// Header views are inflated once and reused through their GroupHolder tag.
			if (convertView == null) {

				convertView=LayoutInflater.from(context).inflate( R.layout.view_item_mark_list_item_group, null);
				holder = new GroupHolder();
				holder.labelText = (TextView) convertView.findViewById(R.id.text_list_item_group_label);
				holder.itemScoreView = (TextView) convertView.findViewById(R.id.text_list_item_group_item_score);
				textViews.add(holder.itemScoreView);
				Log.i("MarkSheetPosition", "getGroupView: "+currentIndex);
				holder.maxScoreView = (TextView) convertView.findViewById(R.id.text_list_item_group_max_score);
				GroupHolder.setRightLayout(holder, (LinearLayout) convertView.findViewById(R.id.layout_mark_list_item_group_right));
				holder.labelText.setTextColor(getResources().getColor(R.color.white));
				
				GroupHolder.setDetailLayout(holder, (LinearLayout) convertView.findViewById(R.id.layout_mark_list_item_group_detail));
				holder.divider = convertView.findViewById(R.id.v1);
				if(GroupHolder.getDetailLayout(holder)!=null){
					ViewUtils.adaptLayout(GroupHolder.getDetailLayout(holder), true);
				}
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();

			}

			// The divider is hidden above the first group.
			if(groupPosition !=0){
				holder.divider.setVisibility(View.VISIBLE);
			}else{
				holder.divider.setVisibility(View.GONE);
			}
			try {
				if((markSheet==null&&markDataList.get(currentIndex)==null)||markDataList.get(currentIndex).item_list.size()<=groupPosition){
					return convertView;
				}
				holder.labelText.setText(URLDecoder.decode(markDataList.get(currentIndex).item_list.get(groupPosition).MSI_Item, "UTF-8"));

				// The header shows the sum of scored children (skipping "-1" and 请评分) against the
				// sum of non-negative maxima; children scored 3.5 of 5 and unscored of 2 show
				// "3.50" and "7.00".
				Double item_score = 0.0;
				Double max_score = 0.0;
				for (int i = 0; i < markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.size(); i++) {
					if(!(markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.get(i).Item_Score.equals("-1"))&&
							!(markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.get(i).Item_Score.equals("请评分"))
							){
						item_score+=Double.valueOf(markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.get(i).Item_Score);
					}
					if(!markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.get(i).MSI_Score.contains("-")){
						max_score+=Double.valueOf(markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.get(i).MSI_Score);
					}

				}
				if(markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list==null||markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.size()<=0){
					holder.itemScoreView.setVisibility(View.GONE);
					holder.maxScoreView.setVisibility(View.GONE);
					GroupHolder.getRightLayout(holder).setVisibility(View.GONE);
				}else{

					// The score area is hidden when there are no children or when all maxima,
					// negatives included, add up to zero, as 3 and -3 do.
					Double sum=0.0;
					for(int j=0;j<markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.size();j++){
						sum+=	Double.valueOf(markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.get(j).MSI_Score);
						if(j==markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.size()-1){
							if(sum==0){
								holder.itemScoreView.setVisibility(View.GONE);
								holder.maxScoreView.setVisibility(View.GONE);
								GroupHolder.getRightLayout(holder).setVisibility(View.GONE);
							}else{

								DecimalFormat decimalFormat=new DecimalFormat("0.00");
								String p=decimalFormat.format(item_score);
								holder.itemScoreView.setText(p);
								holder.maxScoreView.setText(decimalFormat.format(max_score));

								holder.itemScoreView.setVisibility(View.VISIBLE);
								holder.maxScoreView.setVisibility(View.VISIBLE);
								GroupHolder.getRightLayout(holder).setVisibility(View.VISIBLE);

							}
						}
					}
					
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return convertView;

		}


		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			ItemViewHolder itemViewHolder;
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			if (convertView == null) {
				// 填充布局
				convertView = LayoutInflater.from(context).inflate(
						R.layout.expandable_listview_markitem, null);
				itemViewHolder = new ItemViewHolder();
				// 初始化
				itemViewHolder.itemName = (TextView) convertView
						.findViewById(R.id.item_child_item_name);
				itemViewHolder.itemName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				// Each new child name view joins the activity's textViews so adjustTextSize can
				// resize it.
				OsceNowScoresPreviousNextActivity.this.textViews.add(itemViewHolder.itemName);
				itemViewHolder.icon2 = (LinearLayout) convertView.findViewById(R.id.item_child_item_state_icon);
				if(null!=itemViewHolder.icon2){
					ViewUtils.adaptLayout(itemViewHolder.icon2, true);
				}
				itemViewHolder.item_detail_layout = (LinearLayout) convertView
						.findViewById(R.id.item_detail_layout);
				// New rows start at the activity's current textSize.
				itemViewHolder.itemName.setTextSize(textSize);
				itemViewHolder.itemSpread = (TextView) convertView
						.findViewById(R.id.item_child_item_score);
				itemViewHolder.scoreSeekBar = (SegmentSeekBarView) convertView
						.findViewById(R.id.item_child_item_sb);
				// 设置标记
				convertView.setTag(itemViewHolder);

			} else {
				itemViewHolder = (ItemViewHolder) convertView.getTag();

			}
			itemViewHolder.itemName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			try {
				if (null == markSheet && null == markDataList.get(currentIndex)) {
					return convertView;
				}

				int groupItemCount = markDataList.get(currentIndex).item_list
						.size();
				if(groupPosition>=groupItemCount){
					return convertView;
				}
				MarkSheet.children_item current_child_item = markDataList
						.get(currentIndex).item_list.get(groupPosition).children_item_list
						.get(childPosition);
				// The MSI_ID tag is read back below as the key for applyHighlight.
				itemViewHolder.itemName.setTag(current_child_item.MSI_ID);
				if(current_child_item.remark == null){
					current_child_item.remark="";
				}
				// Items with an explanatory remark show an icon over the trailing "icon" text and
				// skip highlighting; others are redrawn through applyHighlight for the current
				// sheet.
				if(!(current_child_item.remark).equals("")){
					itemViewHolder.itemName.setText(URLDecoder.decode(current_child_item.MSI_Item, "UTF-8"));
					String encodedString=(URLDecoder.decode(current_child_item.MSI_Item, "UTF-8")+"  icon");
					Spannable sp = new SpannableStringBuilder(encodedString);
					sp.setSpan(new WeakImageSpan(OsceNowScoresPreviousNextActivity.this, R.drawable.shuoming,
									DynamicDrawableSpan.ALIGN_BASELINE), URLDecoder.decode(current_child_item.MSI_Item, "UTF-8").length()+2,
							URLDecoder.decode(current_child_item.MSI_Item, "UTF-8").length()+6,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					itemViewHolder.itemName.setText(sp);

				}else{
					itemViewHolder.itemName.setText(URLDecoder.decode(current_child_item.MSI_Item, "UTF-8"));
					applyHighlight(
							itemViewHolder.itemName.getTag().toString(),itemViewHolder.itemName,currentIndex);
				}

				// A plain item with a negative maximum shows "0.00" as its maximum.
				if (current_child_item.Score_Type.equals("0") && current_child_item.MSI_Score.contains("-")) {
					itemViewHolder.itemSpread.setText("0.00");
				} else {
					itemViewHolder.itemSpread.setText(current_child_item.MSI_Score);
				}

				// 设置group和child的位置，
				itemViewHolder.scoreSeekBar.setGroupId(groupPosition);
				itemViewHolder.scoreSeekBar.setChildId(childPosition);
				// isFinished is refreshed from the current sheet's MarkSheetNumber2 on every bind
				// and passed to the score control.
				if (markDataList.get(currentIndex).MarkSheetNumber2.equals("0")){
					isFinished = true;
				}else {
					isFinished = false;
				}
				itemViewHolder.scoreSeekBar.setScore(isFinished);
				final ItemViewHolder holder = itemViewHolder;
				itemViewHolder.scoreSeekBar
						.setOnSegmentViewClickListener(new SegmentSeekBarView.OnSegmentClickListener() {
							@Override
							public void onSegmentClick(final int groupId,
													   final int childId, View view,
													   HashMap<String, Object> hashMap) {
								if (isRunning
										&& hasLoadedRecords) {
									Log.i(LogTags.TAG, "dbNoScoreBoo");
									loadSavedScores();
								}
								// The item is looked up by the ids the control reports, so it
								// always matches the ids set on the control by the latest bind.
								MarkSheet.children_item current_child_item = ((MarkSheet.MarkData) OsceScoreExpandableAdapter
										.getMarkDataList(OsceScoreExpandableAdapter.this)
										.get(currentIndex)).item_list
										.get(groupId).children_item_list
										.get(childId);

								String scoreString = (String) hashMap
										.get("totalScore");
								// A rating in the click map updates the item, and in local mode
								// the matching detail's text is copied to MSIRD_Item.
								if (hashMap.containsKey("rating")) {
									current_child_item.rating = (String) hashMap
											.get("rating");
									if (globalSetting.getLoginInfo().E_ID==null) {
										if (current_child_item.item_detail_list != null &&
												current_child_item.item_detail_list.size() > 0) {
											for (int k = 0; k < current_child_item.item_detail_list.size(); k++) {
												if (current_child_item.item_detail_list.get(k).MSIRD_Score.equals(scoreString)) {
													current_child_item.MSIRD_Item = current_child_item.item_detail_list.get(k).MSIRD_Item;
												}
											}
										}
									}
								}
								if (hashMap.containsKey("detailContent")) {
									current_child_item.detail = (String) hashMap
											.get("detailContent");

								}
								// A yes/no click stores yesorno, and in local mode the detail text
								// as MSIRD_Item.
								if (hashMap.containsKey("yesorno")) {
									current_child_item.yesorno = (String) hashMap
											.get("yesorno");
									if (globalSetting.getLoginInfo().E_ID==null) {
										current_child_item.MSIRD_Item = (String) hashMap.get("detailContent");
									}
								}
								// An empty score means the control was cleared and is stored as
								// "-1" (unscored).
								if (scoreString.equals("")) {
									current_child_item.Item_Score = "-1";
								} else {
									current_child_item.Item_Score = scoreString;
									holder.scoreSeekBar
											.setMSI_RealScore(scoreString);

								}

								// The list is refreshed when the total differs from the stored
								// group score, on any rating click, and for deduction items.
								if (!decimalFormat.format(calcScore(1, currentIndex))
										.equals(groupScores
												.get(currentIndex))
										|| hashMap.containsKey("rating")
										|| current_child_item.MSI_Score
										.contains("-")) {

									notifyDataSetChanged();
									Double item_score = 0.0;
									for (int i = 0; i < ((MarkSheet.MarkData) OsceScoreExpandableAdapter
											.getMarkDataList(OsceScoreExpandableAdapter.this)
											.get(currentIndex)).item_list
											.get(groupPosition).children_item_list
											.size(); i++) {
										if (!(((MarkSheet.MarkData) OsceScoreExpandableAdapter
												.getMarkDataList(OsceScoreExpandableAdapter.this)
												.get(currentIndex)).item_list
												.get(groupPosition).children_item_list
												.get(i).Item_Score)
												.equals("-1") && !(((MarkSheet.MarkData) OsceScoreExpandableAdapter
												.getMarkDataList(OsceScoreExpandableAdapter.this)
												.get(currentIndex)).item_list
												.get(groupPosition).children_item_list
												.get(i).Item_Score)
												.equals("请评分")) {
											item_score += Double
													.valueOf((((MarkSheet.MarkData) OsceScoreExpandableAdapter
															.getMarkDataList(OsceScoreExpandableAdapter.this)
															.get(currentIndex)).item_list
															.get(groupPosition).children_item_list
															.get(i).Item_Score));
										}
									}
									new DecimalFormat("0.00");

								}
								List totalScores = groupScores;
								int lastIndex = currentIndex;
								// The stored total for the current mark data is replaced first, so
								// updateTotalScore reads the updated value.
								totalScores.set(lastIndex, decimalFormat
										.format(calcScore(1, lastIndex)));
								updateTotalScore();
								currentScoreView
										.setText(decimalFormat.format(calcScore(1, currentIndex)));
								// Both branches need a non-null exam info with a null E_ID.
								// saveScore runs only when hasLoadedRecords is true; otherwise
								// the flag is set.
								if (globalSetting.getLoginInfo()!=null
										&& globalSetting.getLoginInfo().E_ID==null
										&& hasLoadedRecords){
									saveScore(currentIndex);
								}else if(globalSetting.getLoginInfo()!=null&&globalSetting.getLoginInfo().E_ID==null){
									hasLoadedRecords = true;
								}

							}
						});
				// 选择器
				if (current_child_item.Score_Type.equals("0")) {
					// Plain items worth "0.00" hide the score control.
					if(current_child_item.MSI_Score.equals("0.00")){
						itemViewHolder.scoreSeekBar.setVisibility(View.GONE);
						itemViewHolder.item_detail_layout.setVisibility(View.GONE);
					}else{
						itemViewHolder.scoreSeekBar.setVisibility(View.VISIBLE);
						itemViewHolder.item_detail_layout.setVisibility(View.VISIBLE);
					}
					itemViewHolder.scoreSeekBar.setFlag(0);
					itemViewHolder.scoreSeekBar.buildContent();

					// 设置分数最大值
					itemViewHolder.scoreSeekBar.setProgressStep(getScoreStep(OsceNowScoresPreviousNextActivity.this));
					// A negative maximum sets the control's range from that value up to "0.00"; a
					// positive one runs from empty up to the maximum.
					if (current_child_item.MSI_Score.contains("-")) {
						itemViewHolder.scoreSeekBar
								.setMinimumValue(current_child_item.MSI_Score);
						itemViewHolder.scoreSeekBar
								.setMaxScore("0.00");
					} else {
						itemViewHolder.scoreSeekBar.setMinimumValue("");
						itemViewHolder.scoreSeekBar
								.setMaxScore(current_child_item.MSI_Score);
					}
					itemViewHolder.scoreSeekBar
							.setMSI_RealScore(current_child_item.Item_Score);

					SeekBar seekBar = itemViewHolder.scoreSeekBar.getSb();
					BigDecimal scoreStep = BigDecimal.valueOf(Double.parseDouble(getScoreStep(OsceNowScoresPreviousNextActivity.this)));
					BigDecimal b2 = BigDecimal.valueOf(Double.parseDouble(current_child_item.MSI_Score));
					BigDecimal[] decimals = b2.divideAndRemainder(scoreStep);
					int max;
					System.out.println(decimals[1]);

					// Positions are the maximum divided by the step, rounded up when it does not
					// divide evenly: 5 with step 0.5 gives 10, 2.2 gives 5, and -2 gives 4 after
					// Math.abs.
					if (decimals[1].doubleValue() == 0) {

						max = b2.divide(new BigDecimal(getScoreStep(OsceNowScoresPreviousNextActivity.this)), 2, BigDecimal.ROUND_HALF_UP).intValue();
					} else {
						max = b2.divide(new BigDecimal(getScoreStep(OsceNowScoresPreviousNextActivity.this)), 2, BigDecimal.ROUND_HALF_UP).intValue() + 1;
					}
					seekBar.setMax(Math.abs(max));

					TextView mTextView = itemViewHolder.scoreSeekBar
							.getTextValue();
					if (current_child_item.Item_Score.equals("-1")) {
						// Pattern "1" leaves an unscored item empty at progress 0 (or "0.00" at
						// the end for a deduction item); pattern "0" sets it to full marks and
						// moves the thumb to the end.
						if (getScorePattern(OsceNowScoresPreviousNextActivity.this).equals("1")) {
							if (current_child_item.MSI_Score.contains("-")){
								mTextView.setText("0.00");
								seekBar.setProgress(seekBar.getMax());
							}else{
								mTextView.setText("");
								seekBar.setProgress(0);
							}

						} else {

							seekBar.setProgress(seekBar.getMax());
							String string = String.valueOf(current_child_item.MSI_Score);
							if(string.contains("-")){
								string="0.00";
							}
							current_child_item.Item_Score =string;//初始化分数为满分

							mTextView.setText(string);
						}
					} else {
						// Progress for a scored item is its score in steps, rounded up; a
						// deduction item counts from its negative maximum, so maximum -2 and score
						// -0.5 give 1.5 / 0.5 = 3.
						BigDecimal scoreStepCurrent = BigDecimal.valueOf(Double.parseDouble(getScoreStep(OsceNowScoresPreviousNextActivity.this)));
						BigDecimal itemScoreB = BigDecimal.valueOf(Double.parseDouble(current_child_item.Item_Score));
						if (current_child_item.MSI_Score.contains("-")){
							itemScoreB = BigDecimal.valueOf(Double.parseDouble(current_child_item.Item_Score) - Double.parseDouble(current_child_item.MSI_Score));
						}
						BigDecimal[] decimalsI = itemScoreB.divideAndRemainder(scoreStepCurrent);
						int itemPS;
						if (decimalsI[1].doubleValue() == 0) {
							itemPS = (itemScoreB.divide(new BigDecimal(getScoreStep(OsceNowScoresPreviousNextActivity.this)), 2, BigDecimal.ROUND_HALF_UP)).intValue();
						} else {
							itemPS = (itemScoreB.divide(new BigDecimal(getScoreStep(OsceNowScoresPreviousNextActivity.this)), 2, BigDecimal.ROUND_HALF_UP)).intValue() + 1;
						}
						seekBar.setProgress(Math.abs(itemPS));
						// In deduction mode with pattern "0", an item at full marks shows nothing
						// and others show AppUtils.subtractDecimal of the score and maximum to two
						// places; a deduction item shows its score unless it is "0.00".
						if(getIsHuLiScoreActivity(OsceNowScoresPreviousNextActivity.this)
								&&getScorePattern(OsceNowScoresPreviousNextActivity.this).equals("0")) {
							if (current_child_item.MSI_Score.contains("-")) {
								if (current_child_item.Item_Score.equals("0.00")) {
									mTextView.setText("");
								} else {
									mTextView
											.setText(current_child_item.Item_Score);
								}
							} else {
								if (current_child_item.Item_Score
										.equals(current_child_item.MSI_Score)) {
									mTextView.setText("");
								} else {
									mTextView
											.setText(AppUtils.subtractDecimal(current_child_item.Item_Score,current_child_item.MSI_Score,2) );
								}
							}
						}else {
							mTextView
									.setText(current_child_item.Item_Score);

						}
					}

					// A positive item at full marks, or a deduction item at "0.00", is drawn in
					// red.
					if (current_child_item.Item_Score.equals(current_child_item.MSI_Score)) {
						if (!current_child_item.MSI_Score.contains("-")){
							mTextView.setTextColor(getResources().getColor(
									R.color.red));
						}else{
							mTextView.setTextColor(getResources().getColor(
									R.color.exam_student_name));
						}
					} else {
						if (!current_child_item.MSI_Score.contains("-")){
							mTextView.setTextColor(getResources().getColor(
									R.color.exam_student_name));
						}else{
							if(current_child_item.Item_Score.equals("0.00")){
								mTextView.setTextColor(getResources().getColor(
										R.color.red));
							}else{
								mTextView.setTextColor(getResources().getColor(
										R.color.exam_student_name));
							}
						}
					}
				} else if (current_child_item.Score_Type.equals("1")) {
					Log.i(LogTags.TAG,"getChildView:11111111111111111111111 ");
					// List items always show the control and give it the whole item so it can
					// build its options.
					itemViewHolder.scoreSeekBar.setVisibility(View.VISIBLE);
					itemViewHolder.item_detail_layout.setVisibility(View.VISIBLE);
					itemViewHolder.scoreSeekBar.setFlag(1);
					itemViewHolder.scoreSeekBar.setChildrenItem(current_child_item);
					itemViewHolder.scoreSeekBar
							.setMaxScore(current_child_item.MSI_Score);
					itemViewHolder.scoreSeekBar.buildContent();
					TextView mTextView = itemViewHolder.scoreSeekBar.getTextValue();
					itemViewHolder.scoreSeekBar.getRateBar();
					if (current_child_item.rating.equals("-1")) {
						if (getScorePattern(OsceNowScoresPreviousNextActivity.this).equals("0")) {
							String string = String.valueOf(current_child_item.MSI_Score);
							if (string.equals("请评分")) {
								current_child_item.Item_Score = string;//初始化分数为满分
							}
						}
						// Binding a list item with no rating stores the sheet total in groupScores
						// and redraws the current score.
						List totalScores = groupScores;
						int lastIndex = currentIndex;
						totalScores
								.set(lastIndex, decimalFormat
										.format(calcScore(1, lastIndex)));
						currentScoreView
								.setText(decimalFormat.format(calcScore(1, currentIndex)));
						if (!current_child_item.Item_Score.equals("-1")) {
							if (getIsHuLiScoreActivity(OsceNowScoresPreviousNextActivity.this)
									&&getScorePattern(OsceNowScoresPreviousNextActivity.this).equals("0")) {
								if (current_child_item.MSI_Score.equals(current_child_item.Item_Score)) {
									mTextView.setText("");
								} else {
									mTextView.setText(AppUtils.subtractDecimal(current_child_item.Item_Score,current_child_item.MSI_Score,2));
								}
							} else {
								mTextView.setText(current_child_item.Item_Score);
							}
						}
					} else {
						if (getIsHuLiScoreActivity(OsceNowScoresPreviousNextActivity.this)
								&&getScorePattern(OsceNowScoresPreviousNextActivity.this).equals("0")) {
							if (current_child_item.MSI_Score.equals(current_child_item.Item_Score)) {
								mTextView.setText("");
							} else {
								mTextView.setText(AppUtils.subtractDecimal(current_child_item.Item_Score,current_child_item.MSI_Score,2));
							}
						} else {
							mTextView.setText(current_child_item.Item_Score);
						}
					}

				} else if (current_child_item.Score_Type.equals("2")) {
					itemViewHolder.scoreSeekBar.setVisibility(View.VISIBLE);
					itemViewHolder.item_detail_layout.setVisibility(View.VISIBLE);
					itemViewHolder.scoreSeekBar.setFlag(2);
					itemViewHolder.scoreSeekBar.setChildrenItem(current_child_item);
					itemViewHolder.scoreSeekBar.buildContent();
					TextView mTextView = itemViewHolder.scoreSeekBar.getTextValue();
					if (!current_child_item.Item_Score.equals("-1")) {
						if (current_child_item.Item_Score.equals("请评分")) {
							mTextView.setText(current_child_item.Item_Score);
						} else {
							if (getIsHuLiScoreActivity(OsceNowScoresPreviousNextActivity.this)
									&&getScorePattern(OsceNowScoresPreviousNextActivity.this).equals("0")) {
								if (current_child_item.MSI_Score.equals(current_child_item.Item_Score)) {
									mTextView.setText("");
								} else {
									mTextView.setText(AppUtils.subtractDecimal(current_child_item.Item_Score,current_child_item.MSI_Score,2));
								}
							} else {
								mTextView.setText(current_child_item.Item_Score);
							}


						}
					}

					ToggleButton toggleButton = itemViewHolder.scoreSeekBar.getYesOrNo();
					// An unanswered yes/no item in pattern "0" is set to full marks and shown
					// checked unless it is 请评分; answer "0" shows unchecked and any other answer
					// checked. Each case also sets hasLoadedRecords, which later decides whether
					// segment clicks save.
					if(current_child_item.yesorno.equals("-1")){
						if (getScorePattern(OsceNowScoresPreviousNextActivity.this).equals("0")) {

							String string = String.valueOf(current_child_item.MSI_Score);
							if (!current_child_item.Item_Score.equals("请评分")) {
								current_child_item.Item_Score = string;//初始化分数为满分
								hasLoadedRecords = false;
								toggleButton.setChecked(true);
							}

						}
						List totalScores = groupScores;
						int lastIndex = currentIndex;
						totalScores
								.set(lastIndex, decimalFormat
										.format(calcScore(1, lastIndex)));
					}else if (current_child_item.yesorno.equals("0")){
						hasLoadedRecords = true;
						toggleButton.setChecked(false);

					}else{
						hasLoadedRecords = false;
						toggleButton.setChecked(true);
					}
					// The detail text from the last click is shown under the control.
					TextView detialContent = itemViewHolder.scoreSeekBar.getDetailValue();
					detialContent.setText(current_child_item.detail);
					if (current_child_item.Item_Score.equals(current_child_item.MSI_Score)) {
						mTextView.setTextColor(getResources().getColor(
								R.color.red));
					} else {
						mTextView.setTextColor(getResources().getColor(
								R.color.exam_student_name));
					}

				}

			}catch (NumberFormatException e) {
				// A malformed number or an encoding error leaves the row partly bound; the view is
				// still returned.
				e.printStackTrace();
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
