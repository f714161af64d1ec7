/*
 * Runs one examinee's scoring session. onCreate picks a MarkData from the shared mark sheet or
 * from the launching Intent, fills the header labels, sets up the countdown, adds a footer holding
 * a comment row and a submit button, and binds ScoreListAdapter to the ExpandableListView. Each
 * child row writes its chosen score back into markData, and calculateTotal sums the sheet into the
 * total view. Timer threads tick runCountdown, tickExamTime or tickBeforeStart once a second and
 * post numbered messages to handler, which updates views and speaks prompts. Submitting goes
 * through a signature dialog and then saveScore, which writes the local studentinfo table, or
 * through the Ion uploads in submitScore.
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
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.View;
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
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.ConnectScoreModle;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.OrganizeStundentListModle;
import com.tormeza.model.PublicPara;
import com.tormeza.model.SocketSendModel;
import com.tormeza.model.StudentInfo;
import com.velmelix.webview.OsceNow.CheckScoreSeeActivity;
import com.velmelix.webview.OsceNow.OsceNowScanActivity;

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

/**
 * Scoring screen. Besides its instance methods it exposes static helpers. Each helper reads or
 * writes one field of the given activity or forwards to one of its instance methods.
 *
 * Scoring screen for one examinee. It shows a mark sheet as an expandable list with a comment row
 * and a submit footer, plus a countdown that can be paused by tapping it.
 *
 * 评分页面
 *
 * Score entry screen for a student's mark sheet.
 */
public class ScoreActivity extends Activity {
	/**
	 * Static, so it is shared by every instance in the process. isDoubleClick compares the current
	 * time with it and then overwrites it, so two submit taps less than 2000 ms apart are treated
	 * as a double tap even across two activity instances.
	 */
	public static long lastClickTime;
	/**
	 * The content-area click handler uses null here to mean paused: it cancels and nulls a running
	 * timer, and creates a new one when the field is null. onDestroy and the end of the scoring
	 * time also cancel it. getCountdownTimer and setCountdownTimer expose it.
	 */
	public Timer countDownTimer2; // 剩余时间倒计时Timer
	/**
	 * The sheet being scored. The adapter, both total calculations and every save read and mutate
	 * this object in place, and reloadMarkData or mergeMarkData may replace it with a fresh
	 * version, so any cached reference to an item can go stale after those calls.
	 */
	public MarkSheet.MarkData markData; //评分数据
	public boolean isStarted;
	public String examName;
	/**
	 * Time before the exam starts, in milliseconds. restoreCountDown loads it from the Intent
	 * bundle and subtracts the parsed latest time, tickBeforeStart lowers it by 1000 per tick, and
	 * handler case 7 shows it through getExamDurationMillis.
	 */
	public long beforeStartTime;
	/**
	 * First field of the SegmentSetTime preference, read only when the login has no E_ID. Handler
	 * case 1 keeps the digits green when it is "0", the mode in which runCountdown counts up
	 * rather than down.
	 */
	public String examStatus;
	/**
	 * Opened on the "user_info" preferences file in onCreate. Several methods reopen the same file
	 * through getSharedPreferences, so both handles see the same values.
	 */
	public SharedPreferences prefs; //本地SharedPreferences
	public LinearLayout contentLayout;
	public String markSheetId;
	/**
	 * Signature image after resizeBitmap, set by each signature callback. saveScoreImage
	 * compresses it to PNG, so it must be assigned before callBuildScoreJson runs.
	 */
	public Bitmap bitmap;
	public String teacherId;
	public String signPath;
	public String studentId;
	/**
	 * Read from the "timePlan" preference with default "1". Handler case 9 speaks only in mode
	 * "2", case 6 stays silent in mode "-1" unless there is no row list, and the timer setup in
	 * onCreate and restoreCountDown branches on "2".
	 */
	public String examMode;
	/**
	 * Shows the running total. getTotalScoreView returns it, and the adapter, reloadMarkData and
	 * refreshDeviceScores rewrite it after each score change with two decimals.
	 */
	public TextView scoreView;
	/**
	 * Created in onCreate and shut down in onDestroy. The handler speaks prompts through it with
	 * QUEUE_FLUSH, so a new prompt interrupts any prompt still being spoken.
	 */
	public TextToSpeech tts; //文字转语音
	public LinearLayout.LayoutParams layoutParams;
	public ImageView signImageView;
	public TextView headerView;
	public LinearLayout bottomLayout;
	public TextView questionNumView;
	public TextView fullScoreView;
	public TextView submittedScoreView;
	public LinearLayout checkBoxLayout;
	public TextView itemNameView;
	/**
	 * The Application object cast to GlobalSetting, assigned first in onCreate. Login info, row
	 * lists, record maps, cached sheets and the exam number shared with other screens are all read
	 * and written through it.
	 */
	public GlobalSetting globalSetting; //全局数据
	public TextView accessFailView;
	public ImageView photoView;
	public TextView addCommentText;
	public LinearLayout radioContainer;
	public LinearLayout titleLayout;
	public Timer refreshTimer;
	public long pausedAt;
	public LinearLayout rootLayout;
	public long timeInLong;
	public TextView topBar;
	public TextView thirdStatusView;
	public TextView examineeNameView;
	public TextView averageText;
	public TextView remarkView;
	public RelativeLayout fullScoreLayout;
	public LinearLayout markLayout;
	public TextView segmentIndicatorView;
	public int currentSegment;
	public float x1;
	public float y1;
	// 评分项列表视图
	public ExpandableListView itemListView;
	/**
	 * Copied from globalSetting.loginInfo by submitScores, submitMultiResponse and both upload
	 * methods before use; getLoginInfo and setLoginInfo let the save runnable fill it when it is
	 * still null.
	 */
	public LoginInfoType loginInfo;
	public int lastSelectedIndex;
	public AnimatedMessageDialog messageDialog;
	/**
	 * The only adapter set on itemListView. Calling notifyDataSetChanged on it rebinds every
	 * visible group and child from markData, so data changes must be written into markData first.
	 */
	public ScoreListAdapter adapter2;
	/**
	 * Slider step as text, from the "progressStep" preference or "0.5". getRoomId returns it, and
	 * getChildView parses it with Double.parseDouble and new BigDecimal to size and position the
	 * seek bar, so it must be a plain decimal number.
	 */
	public String px;
	public String stationId;
	/**
	 * Not the framework's saved state: onCreate fills it from the Intent's "bundle" extra.
	 * restoreCountDown and startExamCountDown read the exam, scoring and start times from it, and
	 * a null value takes their fallback paths.
	 */
	public Bundle savedInstanceState;
	/**
	 * Deep copy of the shared mark sheet when onCreate's load mode is 0, otherwise null. Many
	 * checks test "markSheet or markData" together, and the header click stores this copy back
	 * into globalSetting before opening the result screen.
	 */
	public MarkSheet markSheet;
	public TextView scoreTitleView;
	/**
	 * Mirrors the "nameCheck" preference: false when it is "true" or missing, which keeps the name
	 * label visible. isPaused returns it, and when it is false the student number is shown in
	 * parentheses.
	 */
	public boolean allowScroll;
	public TextView scoreHintView;
	/**
	 * calculateTotal and calculateScore reset it to false on every call and set it when a
	 * Score_Type "2" item holds its first rule's score; unless ignoreUnscored is set, the total
	 * then returns 0. isUploading returns it.
	 */
	public boolean hasSpecialScore; // 是否有一票否决项被判零分
	public TextView remarkTitleView;
	/**
	 * Built in onCreate for the footer. It is not clickable and duplicates its parent's pressed
	 * state, so taps are handled by buttonLayout2 and the button only shows the state. The
	 * "browse" extra "0" hides it.
	 */
	public Button submitButton;
	public TextView studentNameView;
	public LinearLayout scoreLayout;
	public TextView codeNameHint;
	public TextView examNameView;
	public TextView examTimeView;
	public TextView stationNameView;
	public TextView pageIndicatorView;
	/**
	 * Exam time in milliseconds. runCountdown and tickExamTime step it by 1000 per tick;
	 * runCountdown adds 1000 instead when the first SegmentSetTime field is "0", so in that mode
	 * it is elapsed time rather than time left.
	 */
	public long examRemainTime;
	/**
	 * Tick counter for sendAlternatingMessage: even values post what 1 and odd values what 3, so
	 * the digits are redrawn and cleared on alternate 200 ms ticks.
	 */
	public long elapsedMillis;
	public ScoreTask scoreTask;
	public Timer connTimer;
	public Timer examTimer;
	/**
	 * Student rows built by loadStudentList. A successful response clears and refills it, and
	 * getItems returns it to the callback code.
	 */
	public ArrayList<HashMap<String, Object>> ets;
	/**
	 * Set by the list touch listener: 0 after an upward drag longer than scoreCount pixels,
	 * otherwise 1. The same listener reads it back straight away to choose its branch.
	 */
	public int currentIndex = 0;
	public boolean scrollAllowed = true;
	/**
	 * Filled from CommentActivity's result or from the Intent remark. Every save stores it as
	 * "remark" and both uploads send it as "Remark", so an empty string means no comment.
	 */
	public String comment = ""; //学生考试备注
	/**
	 * Two-decimal formatter used by the handler and the upload callbacks; for example 7.5 becomes
	 * "7.50". The adapter and several methods create their own formatter with the same pattern.
	 */
	public DecimalFormat df = new DecimalFormat("0.00");
	public Boolean isFirstLoad = Boolean.TRUE;
	public Boolean isEditable = Boolean.TRUE;
	public Boolean isModified = Boolean.FALSE;
	public Boolean isSubmitted = Boolean.FALSE;
	public Boolean hasAdjust = Boolean.FALSE;
	public Boolean isPauseUpload = Boolean.FALSE;
	/**
	 * Toggle shared by the scroll and touch listeners. Leaving the list top while it is true
	 * selects row 1 and clears it; reaching the top while it is false selects row 0 and sets it
	 * again, so each move fires once.
	 */
	public boolean canClick = true;
	/**
	 * Gates saving in onSegmentClick: without an E_ID the first change only sets it to true, and
	 * later changes call saveScores. Together with DB_NoScoreFlag it also triggers a reload there,
	 * and binding a Score_Type "2" row sets it from yesorno.
	 */
	public boolean scrolling = false;
	public boolean longPress = false;
	public boolean isDotInput = false;
	public boolean hasTouchedDot = false;
	public boolean soundEnabled = true;
	/**
	 * Check-session id from the Intent, empty by default. getSignListText returns it. When it is
	 * empty the local rows use es_id "-1" and mergeMarkData reads the cached sheets instead of the
	 * mark data list.
	 */
	public String checkId = "";
	/**
	 * Cleared by restoreCountDown when the saved scoring time is 0. tickExamTime speaks the
	 * teacher hint at the end of scoring only while it is true.
	 */
	public boolean hasScoreTime = true;
	/**
	 * Highlight ranges as maps with "MSIR_ID", "StartPos" and "EndPos". highlightMark colours the
	 * ranges whose id matches a row, and the saves store the list as the text "dots:" followed by
	 * its JSON.
	 */
	public ArrayList<LinkedHashMap<String, Object>> dotList = new ArrayList<>();
	public Gson gson = new Gson();
	/**
	 * True only when "huliCheck" is "true" and "modelValue" is "0". getSubmitSpecialSituation
	 * returns it, and in score mode "0" the adapter then shows AppUtils.subtractDecimal of score
	 * and maximum rather than the raw score.
	 */
	public Boolean deductMode;
	/**
	 * Set from "sampleFontSize" in onCreate and applied to each newly inflated item text;
	 * adjustTextSize replaces it with the new size in sp.
	 */
	public int columnCount = 16; //字体大小
	/**
	 * Each item TextView is added when its row is first inflated, so recycled rows are not added
	 * twice. adjustTextSize reads the size of the first entry and resizes all of them.
	 */
	public List<TextView> scoreViews = new ArrayList<>();
	public boolean isVisible = true;
	/**
	 * Set to the PNG written by saveScoreImage in the signature callbacks, or to the stored path
	 * from "writeDialg". saveScore stores it in the row, and both uploads attach it with new File,
	 * so it must be set before they run.
	 */
	public String imagePath; //签名图片的路径
	public TextView commentView;
	public TextView nameView;
	public TextView codeLabel;
	public TextView gradeView;
	public TextView batchLabel;
	public long remoteTimeOffset;
	public TextView batchView;
	public TextView numberText;
	public LinearLayout buttonLayout;
	/**
	 * Status label above the countdown digits. getCountdownText returns it, and handler cases 2,
	 * 7, 8, 9 and 5 write the phase text into it.
	 */
	public TextView txtStatus;
	/**
	 * Despite the names, both fields hold Y coordinates: the touch listener stores the down
	 * event's Y here and each move event's Y in startY, and compares their difference with
	 * scoreCount.
	 */
	public float startX;
	public float startY;
	public AnimatedMessageDialog warningDialog;
	public String strSid;
	/**
	 * From the "modelValue" preference, default "0". In "0" unscored items are filled with full
	 * marks by calculateTotal and the submit checks; in "1" they count as missing and the adapter
	 * starts positive sliders at 0.
	 */
	public String scoreMode; // 打分模式，"0"或"1"
	public TextView fullScoreLabel;
	public boolean hasBatch;
	/**
	 * Countdown digits. getMinScoreText returns it, and the handler sets its text, colour and
	 * visibility on every tick message.
	 */
	public TextView minScoreText;
	/**
	 * Holds the examinee's name, not a score. getMaxScoreText returns it, and the submit dialog
	 * title and saveScore read the name back from it.
	 */
	public TextView maxScoreText;
	public LinearLayout buttonLayout2;
	public TextView hintText;
	public TextView examTitleView;
	public TextView timeText;
	public long lastToastTime;
	/**
	 * Scoring time in milliseconds. restoreCountDown loads it from "scoreElapseTime"; tickExamTime
	 * lowers it by 1000 per tick once examRemainTime is spent, and handler case 2 shows it through
	 * getWarnAfterTime.
	 */
	public long countdownMillis;
	/**
	 * Created in onResume every 5 s when the global student id is "1", running RemindTask.
	 * onPause, onDestroy and loadStudentList's unbound-student path cancel and null it.
	 */
	public Timer autoSaveTimer;
	public DecimalFormat scoreFormat = new DecimalFormat("0.00");
	/**
	 * Two-step latch for loadLocalScore: the first call that finds no stored row sets it and
	 * returns; the next call inserts the row and clears it. getLoadFinished returns it, and
	 * submitScores calls loadLocalScore when it is set.
	 */
	public Boolean DB_NoScoreFlag = Boolean.FALSE;
	public Boolean saveStarted;
	/**
	 * Set by the first comment result when the login has no E_ID. While it is set, each later
	 * comment result calls saveScores, and nothing in this class clears it.
	 */
	public boolean awaitingRecord;
	/**
	 * bindHeader sets it to true when the sheet's MarkSheetNumber2 is "0". When true, a special
	 * score no longer forces the total to 0, and the submit checks only block on unscored items
	 * under the verification setting or when prompt-text items remain.
	 */
	public boolean ignoreUnscored; // 是否忽略未打分项目
	/**
	 * True unless "codeNameCheck" is "true". getFinished returns it, and when both it and
	 * allowScroll are true the student number is shown without parentheses.
	 */
	public boolean hideCodeName;
	/**
	 * Drag threshold in pixels: the list touch listener compares the upward finger movement with
	 * it to choose between currentIndex 0 and 1.
	 */
	public int scoreCount;
	/**
	 * Set by the scroll listener from whether the first visible row is 0. With canClick false it
	 * triggers a one-time selection of row 0, after which it is reset.
	 */
	public boolean isExpanded;
	public boolean isKeyDown;
	/**
	 * Examinee name, from the "userName" extra or the matching row-list entry. It goes to the
	 * signature dialog, into student_name of saved rows and into the submitted-user entries.
	 */
	public String answerTag;
	/**
	 * Passed to the signature dialog and saved as student_num; the full-marks confirmation title
	 * also uses it.
	 */
	public String scoreText; //考生学号
	public TextView titleText;
	public ImageView imageView;
	public TextView messageText;
	public LinearLayout contentLayout3;
	public TextView labelText;
	public TextView valueText;
	public LinearLayout itemLayout;
	public TextView detailText;
	public Button actionButton;
	public TextView summaryText;
	/**
	 * Index into mark_sheet_list chosen in onCreate: 0 for a single sheet, the
	 * "MarkSheet_position" extra when present, otherwise the sheet whose MS_ID equals the global
	 * user name, falling back to 0.
	 */
	public int markSheetIndex = 0;
	public LinearLayout contentLayout2;
	public ImageView backButton;
	public LinearLayout headerLayout;
	public TextView messageView;
	/**
	 * The decrement and increment views call adjustTextSize with 0 and 1 to shrink or grow the
	 * item text by one sp.
	 */
	public TextView decrement;
	public TextView incrementButton;
	/**
	 * Field initialisers run top to bottom, so canEdit starts as the initial value of enabled,
	 * true. onCreate then overwrites both: enabled from "timeSpeakSwitch1" gates the student hint,
	 * and canEdit from "timeSpeakSwitch2" gates the teacher hint.
	 */
	public Boolean enabled = true;
	public Boolean canEdit = enabled;
	/**
	 * Boxed and null until onCreate sets it from "timeSpeakSwitch3". The countdowns speak the
	 * first warning only while it is true.
	 */
	public Boolean isPaused;
	/**
	 * Created by restoreCountDown for the Before phase; tickBeforeStart cancels and nulls it when
	 * the wait reaches 0 and starts the exam timer.
	 */
	public Timer beforeStart; // 距考试开始倒计时Timer
	/**
	 * Remark from the Intent or from the stored row found by loadLocalScore. When it is not empty
	 * onCreate shows it in the comment row with the icon and copies it into comment.
	 */
	public String pendingScore; //评语
	public LinearLayout.LayoutParams lp;
	public ImageView stuImageUploadButton;
	public LinearLayout topbar;
	public TextView examMainText;
	public TextView examTitleText;
	public TextView classTitleText;
	// Session/user info
	public LoginInfoType sLoginInfo;
	public int clickedIndex;
	public TextView avgText;
	public DecimalFormat df2 = new DecimalFormat("0.00");
	public boolean needTotal;
	public boolean no_check;
	public int currentIndex2;
	/**
	 * Second warning point in milliseconds, from the "speakTime4" minutes with default "5", so
	 * 300000. The countdowns compare examRemainTime with it for exact equality before speaking.
	 */
	public long secondWarnTime;
	public TextView savebutton;
	public Boolean againFlag = Boolean.FALSE;
	public Boolean hasSave;
	/**
	 * Latches the last-minute blink so the 200 ms timer is created once per phase. It is reset
	 * when the exam time runs out, so the scoring phase can start its own blink.
	 */
	public boolean flag;
	public LinearLayout blankLayout;
	public LinearLayout bottomBar;
	/**
	 * First warning point in milliseconds, from the "speakTime3" minutes with default "1", giving
	 * 60000. The countdowns compare for exact equality, so a countdown started at 600000 hits it
	 * after 540 ticks of 1000.
	 */
	public long endTimeMillis;
	public RelativeLayout relativeLayout;
	public ScoreHelper helper;
	public TextView fullScreenText;
	public long openTime;
	public boolean canDisplay = true;
	public Boolean isStopped;
	public boolean isRefreshing;
	/**
	 * Created in the last minute of a phase to tick every 200 ms and post alternating blink
	 * messages; it is cancelled and nulled when the phase ends and in onDestroy.
	 */
	public Timer countDownTimer; // 剩余时间不足一分钟时的闪烁Timer
	/**
	 * Counter for sendBlinkMessage: even values post what 2, which redraws the scoring digits, and
	 * odd values post what 3, which clears them.
	 */
	public long blinkCount;
	public TextView textScore;
	public TextView txtBatch;
	public TextView fullScore;
	public String studentCode;
	public TextView stationText;
	public TextView roomText;
	public TextView batchText;
	public TextView nameText;
	/**
	 * Set from the saved "studentTimeState" ordinal in restoreCountDown, and set to Out by
	 * tickExamTime when the scoring time ends.
	 */
	public RangePosition time; //题本是否在有效的答题时间内
	/**
	 * True until hideView runs. While it is true the scroll listener posts hideView two seconds
	 * after each downward scroll.
	 */
	public boolean isMaskShow = true;
	public String bundleType;
	public String stationName;
	public TextView titleView;
	public TextView timeView;
	public TextView totalView;
	public String markId;
	public long startTime;
	public Timer timer;
	public boolean autoSave;
	/**
	 * The Handler is created during construction on the main thread, so messages posted from timer
	 * threads run here and may touch views. msg.what picks the update: 1 exam digits, 2 scoring
	 * digits, 3 blank, 4 colour, 5 stopped, 6 speak, 7 before start, 8 exam started, 9 time up, 10
	 * finalise and save, 11 finish broadcast.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every "app" below refers to the current Application object.
			GlobalSetting app = (GlobalSetting) getApplication();

			switch (msg.what) {
				//考试结束倒计时
				case 2:
					// Scoring-time tick: under one minute of countdownMillis the digits turn
					// tightGreen, otherwise green. An optional String in obj replaces the status
					// label, which tickExamTime uses to show the scoring-time caption once.
					getMinScoreText(ScoreActivity.this).setVisibility(View.VISIBLE);
					if (getWarnAfterTime(ScoreActivity.this) < 1 * 60 * 1000) {
						getMinScoreText(ScoreActivity.this).setTextColor(getResources().getColor(R.color.tightGreen));
					} else {
						getMinScoreText(ScoreActivity.this).setTextColor(getResources().getColor(R.color.green));
					}
					getMinScoreText(ScoreActivity.this).setText(doFormatTime(ScoreActivity.this, getWarnAfterTime(ScoreActivity.this)));
					if (msg.obj != null) {
						String str = (String) msg.obj;
						getCountdownText(ScoreActivity.this).setText(str);
					}
					break;
				//考试开始倒计时
				case 7:
					// Before-start tick: shows beforeStartTime through getExamDurationMillis,
					// always in green, and an optional String in obj replaces the status label.
					getMinScoreText(ScoreActivity.this).setVisibility(View.VISIBLE);
					getMinScoreText(ScoreActivity.this).setTextColor(getResources().getColor(R.color.green));
					getMinScoreText(ScoreActivity.this).setText(doFormatTime(ScoreActivity.this, getExamDurationMillis(ScoreActivity.this)));
					if (msg.obj != null) {
						String msgStr = (String) msg.obj;
						getCountdownText(ScoreActivity.this).setText(msgStr);
					}
					break;
				case 9:
					//考试时间已到
					getMinScoreText(ScoreActivity.this).setVisibility(View.GONE);
					getCountdownText(ScoreActivity.this).setText("考试时间已到");
					// The prompt in obj is spoken only when the exam mode is "2" or there is no
					// global row list; otherwise only the digits hide and the status text changes.
					String s9 = (String) msg.obj;
					if ((getTts(ScoreActivity.this) != null && examMode.equals("2")) || (getTts(ScoreActivity.this) != null && app.rowList == null)) {
						Log.i("语音播报", s9);
						getTts(ScoreActivity.this).speak(s9, TextToSpeech.QUEUE_FLUSH, null);
					}
					break;
				// Posted by tickBeforeStart when the wait ends; only the label changes here, and
				// the digits arrive with the first exam tick.
				case 8:
					getCountdownText(ScoreActivity.this).setText("考试剩余时间：");
					break;
				case 5:
					//考试停止
					getMinScoreText(ScoreActivity.this).setVisibility(View.GONE);
					getCountdownText(ScoreActivity.this).setText("考试时间已过");
					break;
				// Exam tick. With an E_ID the digits turn tightGreen under one minute; without
				// one, examStatus "0" keeps them green, because in that mode runCountdown counts
				// elapsed time up.
				case 1:
					getMinScoreText(ScoreActivity.this).setVisibility(View.VISIBLE);
					//考试过程中倒计时
					if (app.getLoginInfo() != null && app.getLoginInfo().E_ID != null) {
						if (getRemainingMillis(ScoreActivity.this) < 1 * 60 * 1000) {
							getMinScoreText(ScoreActivity.this).setTextColor(getResources().getColor(R.color.tightGreen));
						} else {
							getMinScoreText(ScoreActivity.this).setTextColor(getResources().getColor(R.color.green));
						}
					} else {
						if (examStatus != null && examStatus.equals("0")) {
							getMinScoreText(ScoreActivity.this).setTextColor(getResources().getColor(R.color.green));
						} else if (getRemainingMillis(ScoreActivity.this) < 1 * 60 * 1000) {
							getMinScoreText(ScoreActivity.this).setTextColor(getResources().getColor(R.color.tightGreen));
						} else {
							getMinScoreText(ScoreActivity.this).setTextColor(getResources().getColor(R.color.green));
						}
					}
					getMinScoreText(ScoreActivity.this).setText(doFormatTime(ScoreActivity.this, getRemainingMillis(ScoreActivity.this)));
					break;

				case 6:
					//播报
					String s6 = (String) msg.obj;
					// Speaks unless the exam mode is "-1", and also speaks when there is no row
					// list. QUEUE_FLUSH drops any speech still playing, so overlapping warnings
					// cut each other short.
					if ((getTts(ScoreActivity.this) != null && !examMode.equals("-1")) || (getTts(ScoreActivity.this) != null && app.rowList == null)) {
						Log.i("语音播报", s6);
						getTts(ScoreActivity.this).speak(s6, TextToSpeech.QUEUE_FLUSH, null);
					}
					break;
				// Builds "StudentFinish " followed by a JSON object that holds Student_ID only
				// when an exam number is set, and sends it as the "sendContent" extra of a
				// broadcast with the upload receiver's action, on a new thread.
				case 11:

					new Thread(new Runnable() {
						@Override
						public void run() {
							GlobalSetting app = (GlobalSetting) getApplication();
							Gson gson = new Gson();
							Map<String, Object> map = new HashMap<>();
							if (app.getExamNo() != null) {
								map.put("Student_ID", app.getExamNo());
							}
							String s = gson.toJson(map);
							String sendContent = "StudentFinish " + s;
							Intent intent = new Intent();
							intent.setAction("com.upload.BroadcastReceiver");
							intent.putExtra("sendContent", sendContent);
							sendBroadcast(intent);
						}
					}).start();

					break;
				// Blank half of a blink: clears the digits; the next what 1 or 2 message redraws
				// them.
				case 3:
					getMinScoreText(ScoreActivity.this).setText("");
					break;
				// obj carries an ARGB colour int, for example 0xffff0000 from tickExamTime, and is
				// unboxed into setTextColor.
				case 4:
					int color = (int) msg.obj;
					getMinScoreText(ScoreActivity.this).setTextColor(color);
					break;
				// Finalises and saves when there is a row list or a student id. The preview launch
				// ("MarkSheet_position") and the demo user "-1" only get a completion alert, and
				// with neither a row list nor a student id a plain notice is shown.
				case 10:
					if (app.rowList != null || studentId != null) {
						if (getIntent().getStringExtra("MarkSheet_position") == null && (getIntent().getStringExtra("userID") == null || !getIntent().getStringExtra("userID").equals("-1"))) {
							// In score mode "1" an unscored child ("-1" or the prompt text)
							// becomes "0.00", and a Score_Type "1" child at "0.00" gets rating
							// "1", so the saved sheet has a value for every item; in mode "0" they
							// are left as they are.
							for (int i = 0; i < markData.item_list.size(); i++) {
								for (int j = 0; j < markData.item_list.get(i).children_item_list.size(); j++) {
									MarkSheet.children_item c = markData.item_list.get(i).children_item_list.get(j);
									if ((c.Item_Score.equals("-1") || c.Item_Score.equals("请评分")) && getStrMsId(ScoreActivity.this).equals("1"))
										c.Item_Score = "0.00";
									if (c.Score_Type.equals("1")) {
										if (c.Item_Score.equals("0.00") && getStrMsId(ScoreActivity.this).equals("1"))
											c.rating = "1";
									}

								}
							}
							// Operator precedence makes this (E_Type not null and equal to "1") or
							// studentId not null.
							if (app.getLoginInfo().E_Type != null && app.getLoginInfo().E_Type.equals("1") || studentId != null) {
								// For a first scoring (no "againScores" extra) the current
								// examinee's row is marked 未上传 with the new total, except for the
								// store login with exam type "1" and IsGroup "0"; the loop stops
								// at the first row whose U_ID is the token.
								if (app.getLoginInfo().E_ID != null && getIntent().getStringExtra("againScores") == null) {
									for (HashMap<String, Object> objectHashMap : app.rowList) {
										String sUid = (String) objectHashMap.get("U_ID");
										String name = (String) objectHashMap.get("itemName");
										Log.i("zzz111", "myApp.gStudentId:" + app.token + "-----sUid" + sUid);
										// 只处理当前考生的那一行
										if (sUid.equals(app.token)) {
											// 显示未上传/已上传
											if (!(app.getLoginInfo().IsAppStore != null && app.getLoginInfo().IsAppStore.equals("1") && app.getLoginInfo().E_Type.equals("1") && app.getLoginInfo().IsGroup.equals("0"))) {
												objectHashMap.put("itemZhuangtai", "未上传");
												objectHashMap.put("itemFenshu", df.format(callCalculateTotal(ScoreActivity.this, 1)));
												Log.i("zzz123", "sUid " + sUid + "--itemZhuangtai" + objectHashMap.get("itemZhuangtai") + "--name" + name);
											}
											break;
										}
									}
								}
								// When the time switch flag is above 1 the row's itemFenshu is
								// written again. In rescoring it is a comma list in which blank
								// slots get the current total, for example "8.00, ,9.00" with
								// total 7.5 becomes "8.00,7.50,9.00".
								if (app.getLoginInfo().E_ID != null && Integer.valueOf(app.getTimeSwitchFlag()) > 1) {
									for (HashMap<String, Object> objectHashMap : app.rowList) {
										if (objectHashMap.get("U_ID").equals(app.token)) {
											if (getIntent().getStringExtra("againScores") == null) {
												objectHashMap.put("itemFenshu", df.format(callCalculateTotal(ScoreActivity.this, 1)));
											} else {
												String sss = objectHashMap.get("itemFenshu").toString();
												// 逗号分隔的多次分数，空位补上当前分数
												String[] aa = sss.split(",");
												for (int i = 0; i < aa.length; i++) {
													if (aa[i].trim().isEmpty()) {
														aa[i] = df.format(callCalculateTotal(ScoreActivity.this, 1));
													}
												}
												StringBuilder sb = new StringBuilder();
												for (int i = 0; i < aa.length; i++) {
													sb.append(aa[i]);
													if (i < aa.length - 1) {
														sb.append(",");
													}
												}
												objectHashMap.put("itemFenshu", sb.toString());
											}
											break;
										}
									}
								}
								// saveScore writes the row and then starts the next screen, so the
								// row-list updates above must come first for that screen to show
								// them.
								callSaveDraft(ScoreActivity.this);
							} else {
								// For exam types "2", "3" and "4" the save is followed by
								// finishScoring, which sends the finish message, updates the row
								// and opens the next screen chosen by "putExtra".
								if (app.getLoginInfo().E_Type != null && (app.getLoginInfo().E_Type.equals("2") || app.getLoginInfo().E_Type.equals("3") || app.getLoginInfo().E_Type.equals("4"))) {
									callSaveDraft(ScoreActivity.this);
									//学生成绩汇总
									doUpdateTotalScore(ScoreActivity.this);
								}
							}
							Log.i("zzz", "addScoreInfo");
						} else {
							// The demo user gets an alert whose OK button finishes the activity.
							doShowToast(ScoreActivity.this, "演示完成");
						}
					} else {
						// With neither a row list nor a student id only a closable notice is
						// shown, and nothing is saved.
						callShowError(ScoreActivity.this, "提交成绩演示完成");
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Adapter over markData.item_list: groups are the top-level items and children their
	 * children_item_list. It reads the activity's fields directly, and counting children also
	 * rewrites the total view.
	 */
	public class ScoreListAdapter extends BaseExpandableListAdapter {

		public Context context;

		public ScoreListAdapter(Context context) {
		    this.context = context;
		}


		@Override
		public int getGroupCount() {
            Log.d("getGroupCount ", String.valueOf(markSheet));
            return markSheet == null && markData == null ? 0 : markData.item_list.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
            Log.d("getChildrenCount ", String.valueOf(markSheet));
		    // Counting children has side effects: a group without children receives one synthetic
		    // child copied from itself, and the total view is rewritten, either with MS_Sum or
		    // with calculateTotal(1).
		    if (markSheet != null || markData != null) {
		        String inScore;
		        if(markData.item_list.get(groupPosition).children_item_list==null) {
                    // Groups without children show MS_Sum with one decimal, for example "20"
                    // becomes "20.0", because such a sheet is scored at group level.
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    BigDecimal bigDecimal = new BigDecimal(markData.MS_Sum);
                    inScore = decimalFormat.format(bigDecimal);
                    getTotalScoreView(ScoreActivity.this).setText(inScore);
		            // a group without children shows itself as its only child
		            List<MarkSheet.children_item> children_items=new ArrayList<>();
                    MarkSheet.Items items1=markData.item_list.get(groupPosition);
                    // The synthetic child copies the group's id, text and maximum, and "-1" marks
                    // it unscored, so later passes see an ordinary one-child group.
                    MarkSheet.children_item children_item = new MarkSheet.children_item ();
                    children_item.MSI_ID=items1.MSI_ID;
                    children_item.MSI_Item=items1.MSI_Item;
                    children_item.MSI_Score=items1.MSI_Score;
                    children_item.Item_Score="-1";
                    try {
                        children_items.add(children_item);
                        markData.item_list.get(groupPosition).children_item_list=children_items;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
		        	return 1;
                } else {
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    BigDecimal bigDecimal = new BigDecimal(markData.MS_Sum);
                    decimalFormat.format(bigDecimal);
                    // Shows callCalculateTotal(this, 1) with two decimals, for example 7.5 as "7.50".
                    getTotalScoreView(ScoreActivity.this).setText(scoreFormat.format(callCalculateTotal(ScoreActivity.this,1)));
                    Log.e("zdz1", "zdz1");
                    GlobalSetting globalSetting = (GlobalSetting)getApplication();
                    // Outside edit mode, with no local sheet copy and an E_ID, the total view
                    // shows the stored "score" of the record whose Student_ID is the token instead
                    // of the live total; the loop has no break, so the last matching record wins.
                    if ((getIntent().getStringExtra("editScore") == null
                            || !getIntent().getStringExtra("editScore").equals("1"))
                            && markSheet == null && globalSetting.getLoginInfo().E_ID != null) {
                        for (int i = 0; i < globalSetting.getRecordMaps().size(); i++) {
                            if (((HashMap) globalSetting.getRecordMaps().get(i))
                                    .get("Student_ID").toString()
                                    .equals(globalSetting.token)) {
                                getTotalScoreView(ScoreActivity.this).setText(((HashMap) globalSetting.getRecordMaps().get(i))
                                        .get("score").toString());
                            }
                        }
                    }
                    return markData.item_list.get(
                            groupPosition).children_item_list.size();
                }
		    }
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
            Log.d("getGroup ", String.valueOf(markSheet));
			return markSheet == null && markData == null ? null : markData.item_list
					.get(groupPosition);
		}

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the group itself when it has no child list, which matches the single child
            // that getChildrenCount reports for such a group.
            if (markSheet != null || markData != null) {
                if (markData.item_list.get(groupPosition).children_item_list == null) {
                    return markData.item_list.get(groupPosition);
                } else {
                    return markData.item_list.get(groupPosition).children_item_list
                            .get(childPosition);
                }
            }
            return null;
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

		/**
		 * Binds a group header: the decoded title, the sum of given child scores and the sum of
		 * non-negative child maximums. Both sums are hidden when all maximums add up to 0 or an
		 * "IsSign" extra is present.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			// Views are inflated once per new row. The title colour and size set here stay on that
			// row object for every group it shows after reuse.
			if (convertView == null) {
			    ScoreActivity.this.getLayoutInflater();
				convertView=LayoutInflater.from(context).inflate(
						R.layout.item_score_list_group,null);
				holder = new GroupViewHolder();
				holder.titleView = (TextView) convertView
				        .findViewById(R.id.tv_mark_item_title);
				holder.sumView = (TextView) convertView
				        .findViewById(R.id.tv_mark_item_sum);
				holder.noteView = (TextView) convertView
				        .findViewById(R.id.tv_mark_item_sum2);
				holder.dividerView = convertView.findViewById(R.id.divider);
				holder.titleView.setTextColor(getResources().getColor(R.color.base_text_dark));
				// The large light title applies when the sheet's maximums total 0 without an E_ID,
				// or when "IsSign" is set.
				if((callCalculateTotal(ScoreActivity.this,0)==0&&globalSetting.loginInfo.E_ID==null)||getIntent().getStringExtra("IsSign")!=null){
					holder.titleView.setTextColor(getResources().getColor(R.color.base_theme_light));
					holder.titleView.setTextSize(18.0f);
				}
		        holder.container = (LinearLayout) convertView.findViewById(R.id.container_mark_items);
				if (holder.container != null) {
		            ViewUtils.adaptLayout(holder.container, true);
				}
		        convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			// The divider separates a group from the one above it, so the first group has none.
			if (groupPosition != 0) {
				holder.dividerView.setVisibility(View.VISIBLE);
				
			} else {
				holder.dividerView.setVisibility(View.GONE);
			}
			// sum2 adds given child scores, skipping "-1" and noting the prompt text in isSel;
			// sum1 adds maximums without a minus sign; sum adds every maximum and decides whether
			// the sums are shown at all.
			Double sum = 0D, sum1 = 0D,sum2=0D;
			boolean isSel=false;
			try {
				if (markSheet != null || markData != null) {
					if (markData.item_list.size() > groupPosition) {
						// MSI_Item arrives URL-encoded, so it is decoded before display; for
						// example "%E9%A1%B9+1" would show its decoded characters with a space.
						holder.titleView.setText(URLDecoder.decode(
								markData.item_list.get(groupPosition).MSI_Item,
								"UTF-8"));
						for(int i=0;i<markData.item_list.get(groupPosition).children_item_list.size();i++){
							if(!markData.item_list.get(groupPosition).children_item_list.get(i).Item_Score.equals("-1")) {
								if(!markData.item_list.get(groupPosition).children_item_list.get(i).Item_Score.equals("请评分")){
									sum2+= Double.valueOf(markData.item_list.get(groupPosition).children_item_list.get(i).Item_Score);
								}else {
									isSel=true;
								}
							}
							if(!markData.item_list.get(groupPosition).children_item_list.get(i).MSI_Score.contains("-")){
							    sum1+= Double.valueOf(markData.item_list.get(groupPosition).children_item_list.get(i).MSI_Score);
							}
						}
						if (markData.item_list.get(groupPosition).children_item_list!= null && markData.item_list.get(groupPosition).children_item_list.size() > 0) {
							for (int i = 0; i < markData.item_list.get(groupPosition).children_item_list.size(); i++) {
								sum += Double
										.valueOf(markData.item_list.get(groupPosition).children_item_list
												.get(i).MSI_Score);
								if (i == markData.item_list.get(groupPosition).children_item_list
										.size() - 1) {
									if(sum==0||getIntent().getStringExtra("IsSign")!=null) {
										holder.sumView.setVisibility(View.GONE);
										holder.noteView.setVisibility(View.GONE);

									}else {
										DecimalFormat df = new DecimalFormat("0.00");
										// A group whose only given values are the prompt text and
										// "-1" shows an empty sum rather than "0.00", so a
										// not-yet-scored group is not read as zero.
										if(isSel&&(df.format(sum2)).equals("0.00")){
											holder.sumView.setText("");
										}else {
											holder.sumView.setText((df.format(sum2)));
										}
										// noteView shows the maximum without deductions; for
										// example children worth 5, 3 and -2 show "8.00".
										holder.noteView.setText(df.format(sum1));
										holder.sumView.setVisibility(View.VISIBLE);
										holder.noteView.setVisibility(View.VISIBLE);
									}
								}
							}
						}else {
							holder.sumView.setVisibility(View.GONE);
							holder.noteView.setVisibility(View.GONE);
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return convertView;
		}


        /**
         * Binds one scoring row according to Score_Type: "0" is a stepped slider, "1" uses the
         * view's rating bar and "2" its yes/no toggle, all inside SegmentSeekBarView. The segment
         * listener writes the choice into markData and refreshes the total.
         */
        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {



            final DecimalFormat df = new DecimalFormat("0.00");//采用定点的格式输出评分数字


            ChildViewHolder holder;
            // A new row is inflated, registered in scoreViews and sized from columnCount; a
            // recycled row already carries the size that adjustTextSize last set on it.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_semgent_child_layout, null);
                holder = new ChildViewHolder();
                holder.itemText = (TextView) convertView.findViewById(R.id.itemTextView);
                holder.itemText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                scoreViews.add(holder.itemText);

                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_Layout);
                if (holder.itemLayout != null) {
                    ViewUtils.adaptLayout(holder.itemLayout, true);
                }
                holder.itemText.setTextSize(getColCount(ScoreActivity.this));
                holder.scoreText = (TextView) convertView.findViewById(R.id.scoreText);
                holder.seekBar = (SegmentSeekBarView) convertView.findViewById(R.id.seekBar1);
                holder.childLayout = (LinearLayout) convertView.findViewById(R.id.childLayout);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // A click listener that does nothing makes the text view clickable, so taps on the
            // text are consumed there instead of reaching the list row.
            holder.itemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            final ChildViewHolder finalHolder = holder;

            try {
                if (markSheet == null && markData == null) {
                    return convertView;
                }
                if (groupPosition >= markData.item_list.size())//如果还没加载完
                    return convertView;
                // The row keeps no state of its own: everything is re-read from this item on each
                // bind, so changes must be written into markData before notifyDataSetChanged.
                final MarkSheet.children_item item = markData.item_list.get(groupPosition).children_item_list.get(childPosition);

                // The tag holds MSI_ID, and callShowText reads it back to label this row.
                holder.itemText.setTag(item.MSI_ID);
                // A null remark is stored back as "", so later comparisons on this item cannot
                // fail.
                if (item.remark == null) {
                    item.remark = "";
                }
                if (item.remark.equals("")) {
                    holder.itemText.setText(URLDecoder.decode(item.MSI_Item, "UTF-8"));

                    // Items without a remark get highlight spans from dotList, matched through the
                    // MSI_ID kept in the view's tag.
                    callShowText(ScoreActivity.this, holder.itemText.getTag().toString(), holder.itemText);
                } else {

                    holder.itemText.setText(URLDecoder.decode(item.MSI_Item, "UTF-8"));

                    // Two spaces and the four-character placeholder "icon" follow the title; for a
                    // 5-character title the image span covers characters 7 to 11, replacing
                    // exactly the placeholder.
                    Spannable spannable = new SpannableStringBuilder(URLDecoder.decode(item.MSI_Item, "UTF-8") + "  icon");

                    // 用图标替换末尾的 "icon" 文字
                    spannable.setSpan(new WeakImageSpan(ScoreActivity.this, R.drawable.small_hint, 1),
                            URLDecoder.decode(item.MSI_Item, "UTF-8").length() + 2, URLDecoder.decode(item.MSI_Item, "UTF-8").length() + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.itemText.setText(spannable);
                }
                // A Score_Type "0" deduction item shows 0.00 as its upper value, because its range
                // runs from the negative maximum up to 0.
                if (item.Score_Type.equals("0") && item.MSI_Score.contains("-")) {
                    holder.scoreText.setText("0.00");
                } else {

                    holder.scoreText.setText(item.MSI_Score);//分项的值
                }
                // The group and child ids go into the view so the segment callback can find the
                // item again after the row is recycled.
                holder.seekBar.setGroupId(groupPosition);
                holder.seekBar.setChildId(childPosition);
                // setScore receives ignoreUnscored, which getTiming returns.
                holder.seekBar.setScore(getTiming(ScoreActivity.this));
                // A new listener is attached on every bind; it uses the ids the view passes back
                // rather than the captured positions, and reads the item afresh from markData.
                holder.seekBar.setOnSegmentViewClickListener(new SegmentSeekBarView.OnSegmentClickListener() {
                    @Override
                    public void onSegmentClick(int groupId, int childId, View view, HashMap<String, Object> map) {
                        // While a stored row is still pending (DB_NoScoreFlag) and scrolling is
                        // set, loadLocalScore runs again before the item is updated; with the flag
                        // set and still no row it inserts one.
                        if (getLoadFinished(ScoreActivity.this) && isScrolling(ScoreActivity.this)) {
                            Log.i(LogTags.tag, "dbNoScoreBoo");
                            doLoadMarkSheet(ScoreActivity.this);
                        }
                        MarkSheet.children_item item = markData.item_list.get(groupId).children_item_list.get(childId);
                        String totalScore = ((String) map.get("totalScore"));
                        // The map may carry "rating", "detailContent" and "yesorno"; each present
                        // key is copied into the item. Without an E_ID the rule text whose score
                        // equals the new total is also stored in MSIRD_Item.
                        if (map.containsKey("rating")) {
                            item.rating = (String) map.get("rating");
                            if (globalSetting.getLoginInfo().E_ID == null) {
                                if (item.item_detail_list != null && item.item_detail_list.size() > 0) {
                                    for (int i = 0; i < item.item_detail_list.size(); i++) {
                                        if (item.item_detail_list.get(i).MSIRD_Score.equals(totalScore)) {
                                            item.MSIRD_Item = item.item_detail_list.get(i).MSIRD_Item;
                                        }
                                    }
                                }
                            }
                        }
                        if (map.containsKey("detailContent")) {//评分细则
                            item.detail = (String) map.get("detailContent");
                        }
                        if (map.containsKey("yesorno")) {
                            item.yesorno = (String) map.get("yesorno");
                            if (globalSetting.getLoginInfo().E_ID == null) {
                                item.MSIRD_Item = (String) map.get("detailContent");
                            }
                        }
                        // An empty total from the view means the score was cleared, so the item
                        // goes back to "-1", the unscored marker.
                        if (totalScore.equals("")) {
                            item.Item_Score = "-1";
                        } else {
                            item.Item_Score = totalScore;//总分
                            finalHolder.seekBar.setMSI_RealScore(totalScore);
                        }
                        // The whole list is redrawn only when the formatted total differs from the
                        // shown one, or the change is a rating, a toggle or a deduction item;
                        // otherwise only the total view is rewritten below.
                        if (!df.format(callCalculateTotal(ScoreActivity.this, 1)).equals(getTotalScoreView(ScoreActivity.this).getText()) || map.containsKey("rating") || map.containsKey("yesorno") || item.MSI_Score.contains("-")) {
                            notifyDataSetChanged();
                        }

                        getTotalScoreView(ScoreActivity.this).setText(df.format(callCalculateTotal(ScoreActivity.this, 1)));
                        Log.e("zdz2", "zdz2");
                        // Without an E_ID the first change only sets scrolling, and each later
                        // change writes the row through saveScores.
                        if (globalSetting.getLoginInfo() != null) {
                            if (globalSetting.getLoginInfo().E_ID == null && isScrolling(ScoreActivity.this)) {
                                doSaveScores(ScoreActivity.this);
                            } else if (globalSetting.getLoginInfo().E_ID == null) {
                                setScrolling(ScoreActivity.this, true);
                            }
                        }
                    }
                });

                // Slider rows are hidden when the maximum is "0.00" or "IsSign" is set. A negative
                // maximum makes the range run from that maximum up to 0.00.
                if (item.Score_Type.equals("0")) {
                    if (item.MSI_Score.equals("0.00") || getIntent().getStringExtra("IsSign") != null) {
                        holder.seekBar.setVisibility(View.GONE);
                        holder.childLayout.setVisibility(View.GONE);
                    } else {
                        holder.seekBar.setVisibility(View.VISIBLE);
                        holder.childLayout.setVisibility(View.VISIBLE);
                    }
                    holder.seekBar.setFlag(0);
                    holder.seekBar.buildContent();
                    holder.seekBar.setProgressStep(getRoomId(ScoreActivity.this));
                    if (item.MSI_Score.contains("-")) {
                        holder.seekBar.setMinimumValue(item.MSI_Score);
                        holder.seekBar.setMaxScore("0.00");
                    } else {
                        holder.seekBar.setMinimumValue("");
                        holder.seekBar.setMaxScore(item.MSI_Score);
                    }
                    holder.seekBar.setMSI_RealScore(item.Item_Score);

                    SeekBar s = holder.seekBar.getSb();

                    // The step comes from getRoomId and must parse as a number. A non-numeric step
                    // is caught below as NumberFormatException, and the row is returned only
                    // partly bound.
                    BigDecimal motherScore = BigDecimal.valueOf(Double.parseDouble(getRoomId(ScoreActivity.this)));
                    // childScore is the item's maximum; for a deduction item it is negative, and
                    // Math.abs below makes the step count positive, so a maximum of -3 with step
                    // 0.5 gives a slider of 6 steps.
                    BigDecimal childScore = BigDecimal.valueOf(Double.parseDouble(item.MSI_Score));

                    // Prints the remainder to standard output; the result does not depend on it.
                    System.out.println(childScore.divideAndRemainder(motherScore)[1]);
                    int progress;

                    // The slider max is the number of steps of size getRoomId that fit in
                    // MSI_Score, plus one when there is a remainder. The quotient is rounded to
                    // two places and then truncated by intValue. For 5 with step 0.5 the quotient
                    // is 10.00, giving 10. For 5 with step 2 it is 2.50, which truncates to 2, and
                    // the remainder 1 adds one for 3.
                    if (childScore.divideAndRemainder(motherScore)[1].doubleValue() == 0) {
                        progress = childScore.divide(new BigDecimal(getRoomId(ScoreActivity.this)), 2, BigDecimal.ROUND_HALF_UP).intValue();
                    } else {
                        progress = childScore.divide(new BigDecimal(getRoomId(ScoreActivity.this)), 2, BigDecimal.ROUND_HALF_UP).intValue() + 1;
                    }
                    s.setMax(Math.abs(progress));
                    final TextView score = holder.seekBar.getTextValue();

                    // "-1" marks an item with no score yet. When getStrMsId is "1", positive items
                    // start at 0 and deduction items start at the max position. Otherwise the item
                    // is prefilled with full marks, with deductions clamped to "0.00". The value
                    // is written back to the item so the recomputed total includes it.
                    if (item.Item_Score.equals("-1")) {
                        if (getStrMsId(ScoreActivity.this).equals("1")) {
                            if (item.MSI_Score.contains("-")) {//负分
                                score.setText("");
                                s.setProgress(s.getMax());
                            } else {//正分
                                score.setText("");
                                s.setProgress(0);
                            }
                        } else {
                            s.setProgress(s.getMax());
                            String tmp = String.valueOf(item.MSI_Score);
                            if (tmp.contains("-"))
                                tmp = "0.00";
                            item.Item_Score = tmp;
                            score.setText(tmp);
                        }
                        // The total is refreshed because the prefill above may have just given the
                        // item its full marks.
                        getTotalScoreView(ScoreActivity.this).setText(df.format(callCalculateTotal(ScoreActivity.this, 1)));
                        Log.e("zdz3", "zdz3");
                    } else {
                        // A scored item maps back to a slider position: the score divided by the
                        // step, plus one when there is a remainder. For a deduction item the
                        // distance from the maximum is used, so score -1 with maximum -3 gives 2,
                        // which is 4 steps of 0.5.
                        BigDecimal bc1 = null;
                        BigDecimal motherscore = BigDecimal.valueOf(Double.parseDouble(getRoomId(ScoreActivity.this)));

                        // The prompt text means the item must be rescored. A deduction item is
                        // placed at its maximum; a positive item starts at 0 in score mode "1" and
                        // at full marks otherwise.
                        if (item.Item_Score.equals("请评分")) {//请评分
                            if (item.MSI_Score.contains("-")) {//负分
                                bc1 = BigDecimal.valueOf(Double.parseDouble(item.MSI_Score));
                            } else {//正分
                                if (getStrMsId(ScoreActivity.this).equals("1")) {
                                    bc1 = BigDecimal.valueOf(Double.parseDouble("0.00"));
                                    s.setProgress(0);
                                } else {
                                    bc1 = BigDecimal.valueOf(Double.parseDouble(item.MSI_Score));
                                    s.setProgress(s.getMax());
                                }
                            }
                        } else {
                            bc1 = BigDecimal.valueOf(Double.parseDouble(item.Item_Score));
                            if (item.MSI_Score.contains("-")) {//负分
                                bc1 = BigDecimal.valueOf(Double.parseDouble(item.Item_Score) - Double.parseDouble(item.MSI_Score));
                            }
                        }
                        BigDecimal bc2 = bc1.divideAndRemainder(motherscore)[1];
                        int p2;
                        if (bc2.doubleValue() == 0) {
                            p2 = bc1.divide(new BigDecimal(getRoomId(ScoreActivity.this)), 2, BigDecimal.ROUND_HALF_UP).intValue();
                        } else {
                            p2 = bc1.divide(new BigDecimal(getRoomId(ScoreActivity.this)), 2, BigDecimal.ROUND_HALF_UP).intValue() + 1;
                        }
                        s.setProgress(Math.abs(p2));

                        // In deduction display with score mode "0", positive items show the
                        // difference from full marks and are blank at full marks; deduction items
                        // are blank at "0.00". Every other case shows the raw score.
                        if (getSubmitSpecialSituation(ScoreActivity.this)) {
                            if (getStrMsId(ScoreActivity.this).equals("0")) {//相减
                                if (!item.MSI_Score.contains("-")) {
                                    if (item.Item_Score.equals(item.MSI_Score)) {
                                        score.setText("");
                                    } else {
                                        score.setText(AppUtils.subtractDecimal(item.Item_Score, item.MSI_Score, 2));
                                    }
                                } else {//负分
                                    if (item.Item_Score.equals("0.00")) {
                                        score.setText("");
                                    } else {
                                        score.setText(item.Item_Score);//不减
                                    }
                                }
                            } else {
                                score.setText(item.Item_Score);//不减
                            }
                        } else {
                            score.setText(item.Item_Score);//不减
                        }
                    }

                    // Red marks nothing lost: a positive item at its maximum or a deduction item
                    // at "0.00". Everything else, including a deduction item at its full negative
                    // maximum, is blue.
                    if (item.Item_Score.equals(item.MSI_Score)) {
                        if (item.MSI_Score.contains("-")) {//负分
                            score.setTextColor(getResources().getColor(R.color.blue));
                        } else {
                            score.setTextColor(getResources().getColor(R.color.red));
                        }
                    } else {
                        if (item.MSI_Score.contains("-")) {//负分
                            if (item.Item_Score.equals("0.00")) {
                                score.setTextColor(getResources().getColor(R.color.red));
                            } else {
                                score.setTextColor(getResources().getColor(R.color.blue));
                            }
                        } else {
                            score.setTextColor(getResources().getColor(R.color.blue));
                        }
                    }
                } else if (item.Score_Type.equals("1")) {
                    // Rating rows. rating "-1" means not yet rated. In score mode "0" the item's
                    // score is replaced only when its maximum itself is the prompt text, and the
                    // score text is then formatted like the slider rows.
                    holder.seekBar.setVisibility(View.VISIBLE);
                    holder.scoreText.setVisibility(View.VISIBLE);
                    holder.seekBar.setFlag(1);
                    holder.seekBar.setChildrenItem(item);
                    holder.seekBar.buildContent();
                    final TextView score = holder.seekBar.getTextValue();
                    holder.seekBar.getRateBar();
                    // A rated item, or an unrated one in mode "1", shows its score directly or, in
                    // deduction display with mode "0", the difference from full marks.
                    if (item.rating.equals("-1")) {
                        if (getStrMsId(ScoreActivity.this).equals("0")) {//相减
                            String tmp = String.valueOf(item.MSI_Score);
                            if (tmp.equals("请评分"))
                                item.Item_Score = tmp;
                            getTotalScoreView(ScoreActivity.this).setText(df.format(callCalculateTotal(ScoreActivity.this, 1)));
                            Log.e("zdz4", "zdz4");
                            if (getSubmitSpecialSituation(ScoreActivity.this)) {
                                if (getStrMsId(ScoreActivity.this).equals("0")) {//相减
                                    if (item.MSI_Score.equals(item.Item_Score)) {
                                        score.setText("");
                                    } else {
                                        score.setText(AppUtils.subtractDecimal(item.Item_Score, item.MSI_Score, 2));
                                    }
                                } else {
                                    score.setText(item.Item_Score);//不减
                                }
                            } else {
                                score.setText(item.Item_Score);//不减
                            }

                        }
                    } else {
                        if (getSubmitSpecialSituation(ScoreActivity.this)) {
                            if (getStrMsId(ScoreActivity.this).equals("0")) {//相减
                                if (item.MSI_Score.equals(item.Item_Score)) {
                                    score.setText("");
                                } else {
                                    score.setText(AppUtils.subtractDecimal(item.Item_Score, item.MSI_Score, 2));
                                }
                            } else {
                                score.setText(item.Item_Score);//不减
                            }
                        } else {
                            score.setText(item.Item_Score);//不减
                        }
                    }

                    if (item.Item_Score.equals(item.MSI_Score)) {
                        score.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        score.setTextColor(getResources().getColor(R.color.blue));
                    }
                    if (getIntent().getStringExtra("IsSign") != null) {
                        holder.seekBar.setVisibility(View.GONE);
                        holder.childLayout.setVisibility(View.GONE);
                    } else {
                        holder.seekBar.setVisibility(View.VISIBLE);
                        holder.childLayout.setVisibility(View.VISIBLE);
                    }
                } else if (item.Score_Type.equals("2")) {
                    // Yes/no rows: the score text is filled unless the item is still "-1", and the
                    // toggle below follows the item's yesorno value.
                    holder.seekBar.setVisibility(View.VISIBLE);
                    holder.scoreText.setVisibility(View.VISIBLE);
                    holder.seekBar.setFlag(2);
                    holder.seekBar.setChildrenItem(item);
                    holder.seekBar.buildContent();
                    TextView score = holder.seekBar.getTextValue();
                    if (!item.Item_Score.equals("-1")) {
                        if (item.Item_Score.equals("请评分")) {
                            score.setText(item.Item_Score);
                        } else {
                            if (getSubmitSpecialSituation(ScoreActivity.this)) {
                                if (getStrMsId(ScoreActivity.this).equals("0")) {//相减
                                    if (item.MSI_Score.equals(item.Item_Score)) {
                                        score.setText("");
                                    } else {
                                        score.setText(AppUtils.subtractDecimal(item.Item_Score, item.MSI_Score, 2));
                                    }
                                } else {
                                    score.setText(item.Item_Score);//不减
                                }
                            } else {
                                score.setText(item.Item_Score);//不减
                            }
                        }
                    }
                    ToggleButton yesOrNo = holder.seekBar.getYesOrNo();
                    // yesorno "-2" leaves the toggle untouched. "-1" in score mode "0" gives full
                    // marks, checks the toggle and clears scrolling unless the score is the prompt
                    // text; "0" unchecks it and sets scrolling; any other value checks it and
                    // clears scrolling.
                    if (!item.yesorno.equals("-2")) {
                        if (item.yesorno.equals("-1")) {
                            if (getStrMsId(ScoreActivity.this).equals("0")) {//相减
                                String tmp = String.valueOf(item.MSI_Score);
                                if (!item.Item_Score.equals("请评分")) {
                                    item.Item_Score = tmp;
                                    setScrolling(ScoreActivity.this, false);
                                    yesOrNo.setChecked(true);
                                }
                            }
                            getTotalScoreView(ScoreActivity.this).setText(df.format(callCalculateTotal(ScoreActivity.this, 1)));
                            Log.e("zdz5", "zdz5");
                        } else if (item.yesorno.equals("0")) {
                            setScrolling(ScoreActivity.this, true);
                            yesOrNo.setChecked(false);
                        } else {
                            setScrolling(ScoreActivity.this, false);
                            yesOrNo.setChecked(true);
                        }
                    }

                    // The detail line shows item.detail. With no detail, at least two rules and a
                    // score that is not the prompt text, it shows the first rule's text for
                    // yesorno "0" and the second rule's text otherwise.
                    final TextView detailScore = holder.seekBar.getDetailValue();
                    if (item.detail == null || item.detail.equals("")) {//评分细则为空时
                        if (item.item_detail_list != null && item.item_detail_list.size() > 1 && !item.Item_Score.equals("请评分")) {//且细则不止一种，请评分时不显示细则描述
                            if (item.yesorno.equals("0")) {
                                detailScore.setText(item.item_detail_list.get(0).MSIRD_Item);
                            } else {
                                detailScore.setText(item.item_detail_list.get(1).MSIRD_Item);
                            }
                        }
                    } else {
                        detailScore.setText(item.detail);
                    }
                    if (item.Item_Score.equals(item.MSI_Score)) {
                        score.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        score.setTextColor(getResources().getColor(R.color.blue));
                    }

                    if (getIntent().getStringExtra("IsSign") != null) {
                        holder.seekBar.setVisibility(View.GONE);
                        holder.childLayout.setVisibility(View.GONE);
                    } else {
                        holder.seekBar.setVisibility(View.VISIBLE);
                        holder.childLayout.setVisibility(View.VISIBLE);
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
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

	}

    /**
     * Caches a group row's views in the row's tag so getGroupView does not search the layout again
     * when the row is reused.
     */
    public class GroupViewHolder {
		public TextView titleView;
		public TextView sumView,noteView;
		public LinearLayout container;
		public View dividerView;
		
	}

    // 孩子节点内容
    public class ChildViewHolder {
        public TextView itemText;

        public LinearLayout itemLayout;

        // 分值
        public TextView scoreText;
        // 分值进度条
        public SegmentSeekBarView seekBar;
        /**
         * Hidden together with the seek bar on rows that take no input, such as zero-mark items or
         * "IsSign" launches.
         */
        public LinearLayout childLayout;
    }

	/**
	 * Timer task run every 5 s from onResume on the timer's thread; callUpdateScoreDisplay moves
	 * the device score request onto the UI thread.
	 */
	public class RemindTask extends TimerTask {
		public RemindTask() {
		}

		@Override
		public void run() {
         Log.i("RemindTask3","RemindTask3");
			callUpdateScoreDisplay(ScoreActivity.this);
		}

	}

	/**
	 * OK handler for the reason dialog built by showSubmitDialog. It keeps the dialog open while
	 * the reason is empty, otherwise closes it and opens a signature dialog whose callback
	 * performs the upload.
	 */
	public static class EditConfirmListener implements View.OnClickListener {
	    public final ScoreActivity activity;
	    public final EditText input;
	    public final AlertDialog dialog;

	    public EditConfirmListener(ScoreActivity activity, EditText input, AlertDialog dialog) {
	        this.activity = activity;
	        this.input = input;
	        this.dialog = dialog;
	    }

	    @Override // android.view.View.OnClickListener
	    public void onClick(View v) {
	        // The text is trimmed first, so a reason made only of spaces is rejected like an empty
	        // one.
	        if (this.input.getText().toString().trim().equals("")) {
	            Toast.makeText(this.activity, "请输入修改原因", Toast.LENGTH_SHORT).show();
	            return;
	        }
	        this.dialog.dismiss();
	        SignatureDialog signatureDialog =
	                new SignatureDialog(this.activity, new EditUploadCallback(this), null, "editWrite");
	        signatureDialog.show();
	    }

	    /**
	     * Runs when the signature dialog returns. It shows an upload loading dialog, stores the filtered
	     * signature bitmap and the image path, then submits the reason.
	     */
	    public static class EditUploadCallback implements SignatureCallback {
	        public final EditConfirmListener confirmListener;

	        public EditUploadCallback(EditConfirmListener listener) {
	            this.confirmListener = listener;
	        }

	        @Override // app.scoring.SignatureCallback
	        public void onSignature(Object callback) {
	            // The loading dialog is stored in messageDialog, where the upload callbacks find
	            // it and dismiss it on success or failure.
	            ScoreActivity.setMessageDialog(confirmListener.activity, AnimatedMessageDialog.showLoading(confirmListener.activity, "正在上传成绩", true, false, null));
	            // The signature is scaled to 568x300, kept in bitmap, and written to a new PNG
	            // file whose path becomes imagePath; the upload then attaches that file.
	            ScoreActivity.setBitmap(confirmListener.activity, ScoreActivity.callScaleBitmap(confirmListener.activity, (Bitmap) callback));
	            ScoreActivity.setImagePath(confirmListener.activity, ScoreActivity.callBuildScoreJson(confirmListener.activity));
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inSampleSize = 15;
	            options.inTempStorage = new byte[5120];
	            BitmapFactory.decodeFile(ScoreActivity.getImagePath(this.confirmListener.activity), options);
	            // A null exam info or a non-null E_ID goes to doPlaySound. Only exam info with a null E_ID
	            // goes to submitStudentScore. Both get the trimmed reason.
	            if (confirmListener.activity.globalSetting.getLoginInfo() == null || confirmListener.activity.globalSetting.getLoginInfo().E_ID != null) {
	                ScoreActivity.doPlaySound(confirmListener.activity, confirmListener.input.getText().toString().trim());
	            } else {
	                confirmListener.activity.submitStudentScore(confirmListener.input.getText().toString().trim());
	            }
	        }
	    }
	}

	/**
	 * Watches the score list: shows the image while rows are off screen, posts hideView two
	 * seconds after a downward scroll while the mask shows, and drives the select-row toggle
	 * through canClick and isExpanded.
	 */
	public static class ScrollListener implements AbsListView.OnScrollListener {
	    public final ScoreActivity activity;
	    public final ImageView imageView;
	    public boolean loadPending;
	    /**
	     * First visible row from the previous call, compared with the new one to detect a downward
	     * scroll.
	     */
	    public int lastVisiblePosition;

	    public ScrollListener(ScoreActivity activity, ImageView imageView) {
	        this.activity = activity;
	        this.imageView = imageView;
	        this.loadPending = false;
	    }

	    @Override // android.widget.AbsListView.OnScrollListener
	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	        Log.i("onScroll", "firstVisibleItem" + firstVisibleItem + "lastVisibleItemPosition" + this.lastVisiblePosition + "visibleItemCount" + visibleItemCount + "totalItemCount" + totalItemCount);
	        // visibleItemCount below totalItemCount means some rows are off screen, and only then
	        // is the image shown.
	        if (visibleItemCount < totalItemCount) {
	            Log.i("ss", "没有一次显示完");
	            this.imageView.setVisibility(View.VISIBLE);
	        } else {
	            Log.i("ss", "一次显示完了");
	            this.imageView.setVisibility(View.GONE);
	        }
	        if (this.activity.isMaskShow && !this.loadPending) {
	            // scrolled further down: run the delayed task after two seconds
	            if (firstVisibleItem > this.lastVisiblePosition) {
	                // onScroll runs on the UI thread, so this Handler posts back to it. Every
	                // downward scroll while isMaskShow is true posts another task; hideView clears
	                // isMaskShow, which stops further posts.
	                new Handler().postDelayed(new DelayedScrollTask(this), 2000L);
	            }
	            this.lastVisiblePosition = firstVisibleItem;
	            this.loadPending = false;
	        }
	        // The expanded flag mirrors whether the list is at its top.
	        if (firstVisibleItem == 0) {
	            ScoreActivity.setExpanded(this.activity, true);
	        } else {
	            ScoreActivity.setExpanded(this.activity, false);
	        }
	        // When leaving the top while canClick is set, item 1 is selected and canClick is cleared. It fires
	        // once per departure.
	        if (firstVisibleItem != 0) {
	            ScoreActivity.setLongPress(this.activity, true);
	            if (ScoreActivity.getCanClick(this.activity)) {
	                Log.i("bbb", "onTouch2");
	                ScoreActivity.doSelectItem(this.activity, 1);
	                ScoreActivity.setCanClick(this.activity, false);
	                ScoreActivity.setLongPress(this.activity, false);
	            }
	        }
	        // Expanded was just set from firstVisibleItem == 0. Reaching the top while canClick is clear
	        // selects item 0 once and sets canClick, toggling with the branch above.
	        if (ScoreActivity.getExpanded(this.activity) && !ScoreActivity.getCanClick(this.activity)) {
	            boolean saving = ScoreActivity.getExpanded(this.activity);
	            Log.i(LogTags.TAG, "hanerView1" + saving);
	            ScoreActivity.doSelectItem(this.activity, 0);
	            ScoreActivity.setCanClick(this.activity, true);
	            ScoreActivity.setExpanded(this.activity, false);
	        }
	    }

	    @Override // android.widget.AbsListView.OnScrollListener
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	        if (scrollState == SCROLL_STATE_IDLE) {
	            ScoreActivity.getItemsListView(this.activity).getLastVisiblePosition();
	            ScoreActivity.getItemsListView(this.activity).getCount();
	            ScoreActivity.getItemsListView(this.activity).getFirstVisiblePosition();
	        }
	    }

	    /**
	     * Posted two seconds after a downward scroll. It passes the listener's image view to doScoreClick.
	     */
	    public static class DelayedScrollTask implements Runnable {
	        public final ScrollListener scrollListener;

	        public DelayedScrollTask(ScrollListener scrollListener) {
	            this.scrollListener = scrollListener;
	        }

	        @Override // java.lang.Runnable
	        public void run() {
	            ScrollListener scrollListener = this.scrollListener;
	            ScoreActivity.doScoreClick(scrollListener.activity, scrollListener.imageView);
	        }
	    }
	}

    /**
     * Builds the screen: reads switches and sizes from "user_info", starts text-to-speech, loads
     * markData by the "infosOrMarkData" mode, fills labels, sets up timers and listeners, adds a
     * footer with the comment row and submit button, then sets the adapter and calls bindHeader,
     * which needs the views found here.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because almost every later step reads login info and shared lists
        // through globalSetting.
        globalSetting = (GlobalSetting) getApplication();
        prefs = getSharedPreferences("user_info", MODE_PRIVATE);

        // Each "timeSpeakSwitchN" value is "0" to turn one spoken prompt off: 1 the student hint,
        // 2 the teacher hint, 3 the first warning and 4 the second warning. A missing key counts
        // as "0".
        if(prefs.getString("timeSpeakSwitch1", "0").equals("0")){
            enabled = false;
        }else {
            enabled = true;
        }

        if(prefs.getString("timeSpeakSwitch2", "0").equals("0")){
            canEdit = false;
        }else {
            canEdit = true;
        }

        if(prefs.getString("timeSpeakSwitch3", "0").equals("0")){
            isPaused = false;
        }else {
            isPaused = true;
        }

        if(prefs.getString("timeSpeakSwitch4", "0").equals("0")){
            isStopped = false;
        }else {
            isStopped = true;
        }

        // The engine is usable only once this listener runs. A failed start or a missing or
        // unsupported Chinese voice shows a toast, and the engine is still kept in tts.
        tts = new TextToSpeech(ScoreActivity.this,new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // 设置使用中文语音朗读
                    int result = ScoreActivity.getTts(ScoreActivity.this).setLanguage(Locale.CHINA);

                    // 如果中文数据丢失或不支持，则提示去设置
                    if ((result == TextToSpeech.LANG_MISSING_DATA)|| (result == TextToSpeech.LANG_NOT_SUPPORTED)) {
                        Toast.makeText(ScoreActivity.this,"请到设置页面配置（文字转语音TTS）",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ScoreActivity.this,"请到设置页面配置（文字转语音TTS）",Toast.LENGTH_LONG).show();
                }
            }

        });

        // sampleFontSize must parse as an int; the default "16" gives 16 sp.
        this.columnCount = Integer.parseInt(prefs.getString("sampleFontSize", "16"));
        //预警时间（分钟转毫秒）
        endTimeMillis = (long) (Float.valueOf(prefs.getString("speakTime3","1")) * 60.0F * 1000.0F);
        // Minutes may be fractional: a "speakTime4" of "0.5" gives 30000 ms.
        secondWarnTime = (long) (Float.valueOf(prefs.getString("speakTime4","5")) * 60.0F * 1000.0F);

        // Without an E_ID only the first field of SegmentSetTime is kept; for example "0, 10"
        // becomes "0,10" and gives examStatus "0".
        if(globalSetting.getLoginInfo() != null){
            if(globalSetting.getLoginInfo().E_ID == null){
                String result = prefs.getString("SegmentSetTime", "0,10").replace(" ", "");
                List<String> setTime = Arrays.asList(result.split(","));
                examStatus = setTime.get(0).toString();
            }
        }

        // The pause hint is shown for exam types other than "1" outside edit mode, matching the
        // tap-to-pause handler on contentLayout below.
        if(globalSetting.getLoginInfo() != null){
            if(globalSetting.getLoginInfo().E_Type != null){
                if(!globalSetting.getLoginInfo().E_Type.equals("1")) {
                    if (getIntent().getStringExtra("editScore") == null) {
                        Toast.makeText(globalSetting, "点击倒计时可暂停", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        ets = new ArrayList<HashMap<String,Object>>();
        // Keeps the screen on while this window is visible, so the display does not dim during a
        // timed exam.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_score2);

        //获取传过来的参数
        Intent intent = getIntent();
        // An empty "checkId" extra leaves checkId at "", which makes the database keys fall back
        // to "-1".
        if(intent.getStringExtra("checkId") != null){
            if(!intent.getStringExtra("checkId").toString().equals("")){
                checkId = intent.getStringExtra("checkId").toString();
            }
        }

        headerLayout = (LinearLayout)findViewById(R.id.head_ll);
        nameView = (TextView)findViewById(R.id.nameView);
        examineeNameView = (TextView) findViewById(R.id.examineeNameView);

        // Selects how markData is obtained: 0 from the shared sheet, 1 from the Intent with its
        // remark, 3 from the Intent followed by a server refresh, 4 like 1 plus a refresh when
        // there is no E_ID. Any other value leaves markData null.
        final int remarkstart = intent.getIntExtra("infosOrMarkData", 0);
        // The "bundle" extra carries the saved timer values that restoreCountDown and
        // startExamCountDown read.
        this.savedInstanceState = intent.getBundleExtra("bundle");

        ImageView shake = (ImageView)findViewById(R.id.shake);
        buttonLayout = (LinearLayout)findViewById(R.id.buttonLayout);
        LinearLayout buttonLayoutScore = (LinearLayout)findViewById(R.id.buttonLayoutScore);
        bottomBar = (LinearLayout)findViewById(R.id.bottomBar);
        numberText = (TextView)findViewById(R.id.numberText);
        maxScoreText = (TextView)findViewById(R.id.textView5);
        timeText = (TextView)findViewById(R.id.timeText);
        codeNameHint = (TextView)findViewById(R.id.codeNameHint);
        backButton = (ImageView) findViewById(R.id.backButton);

        // The back icon requests the device's scores instead of leaving the screen; leaving goes
        // through the return area.
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ScoreActivity.callUpdateScoreDisplay(ScoreActivity.this);
            }
        });
        // Returning false leaves the long press unconsumed, so lifting the finger also fires the
        // click listener above and runs callUpdateScoreDisplay.
        backButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showIpDialog();
                return false;
            }
        });

        contentLayout2 = (LinearLayout)findViewById(R.id.contentLayout2);
        // Edit and rescore launches hide the return area, so the screen is left through the submit
        // footer.
        if ((getIntent().getStringExtra("editScore")!=null&&getIntent().getStringExtra("editScore").equals("1"))
                ||getIntent().getStringExtra("againScores")!=null) {
            contentLayout2.setVisibility(View.GONE);
        }
        contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        // Tap-to-pause for exam types other than "1": a running countDownTimer2 is cancelled and
        // nulled; when it is null a new timer calls runCountdown every second, resuming from the
        // current examRemainTime.
        contentLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            if(globalSetting.getLoginInfo().E_Type != null){
                if(!globalSetting.getLoginInfo().E_Type.equals("1")) {
                    //手动暂停计时
                    if (ScoreActivity.getCountdownTimer(ScoreActivity.this) != null) {
                        Toast.makeText(globalSetting, "计时暂停", Toast.LENGTH_LONG).show();
                        ScoreActivity.getCountdownTimer(ScoreActivity.this).cancel();
                        ScoreActivity.setCountdownTimer(ScoreActivity.this, null);
                    } else {
                        //手动恢复计时
                        ScoreActivity.setCountdownTimer(ScoreActivity.this, new Timer());
                        ScoreActivity.getCountdownTimer(ScoreActivity.this).schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ScoreActivity.doStartCountdown(ScoreActivity.this);
                            }
                        }, 0L, 1000L);
                        Toast.makeText(globalSetting, "计时恢复", Toast.LENGTH_LONG).show();
                    }
                }
            }

            }
        });
        hintText = (TextView)findViewById(R.id.hintText);
        // These two labels are found by numeric resource ids rather than R.id names.
        codeLabel = (TextView)findViewById(2131231388);
        fullScreenText = (TextView)findViewById(2131231734);
        messageView = (TextView) findViewById(R.id.messageView);
        // A missing "nameCheck" behaves like "true": the name label is shown and allowScroll stays
        // false.
        if(prefs.contains("nameCheck")){
            if(prefs.getString("nameCheck", null).equals("true")){
                maxScoreText.setVisibility(View.VISIBLE);
                allowScroll = false;
            }else {
                allowScroll = true;
                maxScoreText.setVisibility(View.GONE);
            }
        } else{
            allowScroll = false;
            maxScoreText.setVisibility(View.VISIBLE);
        }
        // "numCheck" works the same way for the student number, with isRefreshing as the inverse
        // flag.
        if(prefs.contains("numCheck")){
            if(prefs.getString("numCheck", null).equals("true")){
                isRefreshing = false;
                numberText.setVisibility(View.VISIBLE);
            }else {
                isRefreshing = true;
                numberText.setVisibility(View.GONE);
            }

        } else{
            isRefreshing = false;
            numberText.setVisibility(View.VISIBLE);
        }

        // The code name shows only when "codeNameCheck" is "true"; it goes into codeNameHint when
        // the name or the number is hidden, otherwise into timeText.
        if(prefs.contains("codeNameCheck")){
            if(prefs.getString("codeNameCheck", null).equals("true")){
                hideCodeName = false;
                if(isRefreshing || allowScroll){
                    timeText.setVisibility(View.GONE);
                    codeNameHint.setVisibility(View.VISIBLE);
                }else {
                    timeText.setVisibility(View.VISIBLE);
                    codeNameHint.setVisibility(View.GONE);
                }
            }else {
                hideCodeName = true;
                timeText.setVisibility(View.GONE);
                codeNameHint.setVisibility(View.GONE);
            }

        } else{
            hideCodeName = true;
            timeText.setVisibility(View.GONE);
            codeNameHint.setVisibility(View.GONE);
        }
        // A "userID" extra supplies name, number and optional code name directly; the number gets
        // parentheses unless allowScroll is true.
        if(intent.getStringExtra("userID") != null)
        {
            studentId =  intent.getStringExtra("userID");
            scoreText =  intent.getStringExtra("userNumber");
            answerTag =  intent.getStringExtra("userName");
            intent.getIntExtra("deletePosition", 0);
            maxScoreText.setText(answerTag);
            if(allowScroll){
                numberText.setText(scoreText);
            }else {
                numberText.setText("("+scoreText+")");
            }

            try {
                if(intent.getStringExtra("userNameCode") != null && !intent.getStringExtra("userNameCode").equals("")){
                    // The code name extra is URL-encoded and is decoded for both labels.
                    timeText.setText(URLDecoder.decode(intent.getStringExtra("userNameCode"), "UTF-8"));
                    codeNameHint.setText(URLDecoder.decode(intent.getStringExtra("userNameCode"), "UTF-8"));
                }else {
                    timeText.setVisibility(View.GONE);
                    codeNameHint.setVisibility(View.GONE);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Deduction display needs both "huliCheck" set to "true" and "modelValue" "0"; the label
        // wording and deductMode follow that.
        if(prefs.contains("huliCheck")){

            if(prefs.getString("huliCheck", null).equals("true") &&
                    prefs.getString("modelValue",null) != null && prefs.getString("modelValue",null).equals("0"))
            {
                deductMode = true;
                messageView.setText("扣分");

            }else {
                deductMode = false;
                messageView.setText("得分");
            }

        } else{
            deductMode = false;
            messageView.setText("得分");
        }
        blankLayout = (LinearLayout)findViewById(R.id.blankLayout);
        // A click listener that does nothing makes the blank area consume taps.
        blankLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // The image moves 50 px up over 1.5 s and repeats until hideView removes it.
        startShakeAnimation(shake);

        examMode = prefs.getString("timePlan", "1");   // 考试模式
        // The content layout is adapted in place and also kept in relativeLayout.
        ViewUtils.adaptLayout(relativeLayout = (RelativeLayout)findViewById(R.id.content), true);
        if (remarkstart == 0) {
            // The shared sheet is deep-copied so edits here do not touch globalSetting's copy
            // until the header click stores markSheet back.
            markSheet = (MarkSheet) deepCopy(globalSetting.getMarkSheet());
            int length=0;
            if(globalSetting.getMarkSheet()!=null&&globalSetting.getMarkSheet().mark_sheet_list!=null){
                length=globalSetting.getMarkSheet().mark_sheet_list.size();
            }
            if (length>0) {
                if(length==1){
                    markSheetIndex=0;
                }else {
                    // The position extra is parsed with Integer.valueOf, so "2" picks the third
                    // sheet of the list.
                    if(getIntent().getStringExtra("MarkSheet_position")!=null){
                        markSheetIndex=Integer.valueOf(getIntent().getStringExtra("MarkSheet_position"));
                    }else {
                        markSheetIndex=0;
                        // Without a position, the sheet whose MS_ID equals
                        // globalSetting.getUserName() is used; without a match the index stays 0.
                        for (int i=0;i<markSheet.mark_sheet_list.size();i++){
                            String str=markSheet.mark_sheet_list.get(i).MS_ID;
                            Log.i(LogTags.TAG, "myApp.getMarkSheet_positon()--"+globalSetting.getUserName()+"--MS_ID--"+str);
                            if (str.equals(globalSetting.getUserName())){
                                markSheetIndex=i;
                                Log.i("marksheet_position", String.valueOf(i));
                                Log.i(LogTags.TAG, "myApp.getMarkSheet_positon()--"+globalSetting.getUserName()+"--MS_ID--"+str+"--marksheet_position--"+markSheetIndex);
                                break;
                            }
                        }
                    }
                }

            }
            // Mode 0 requires at least one sheet in mark_sheet_list, because index 0 is read even
            // when the length check found none.
            markData = markSheet.mark_sheet_list.get(markSheetIndex);
        }  else if (remarkstart == 1) {
            markData = (MarkSheet.MarkData) getIntent().getSerializableExtra("infos");
            pendingScore = getIntent().getStringExtra("remark");
        } else if (remarkstart == 3) {
            markData = (MarkSheet.MarkData) getIntent().getSerializableExtra("infos");
            // reloadMarkData asks the server for a newer version asynchronously and ends in
            // loadLocalScore on every path.
            reloadMarkData(markData);
        }else if (remarkstart==4){
            markData= (MarkSheet.MarkData) getIntent().getSerializableExtra("infos");
            pendingScore = getIntent().getStringExtra("remark");
            // Mode 4 also seeds comment from the Intent remark, so it is kept and saved even if
            // the comment row is never opened.
            comment=pendingScore;
            if (globalSetting.getLoginInfo().E_ID == null) {

                if(intent.getStringExtra("checkId") != null){
                    checkId = intent.getStringExtra("checkId").toString();
                }
                reloadMarkData(markData);
            }

        }

        try {

            // Resets the scoring flags before bindHeader sets ignoreUnscored from the sheet.
            ignoreUnscored = false;
            hasSpecialScore = false;
            flag = false;
            scoreView = (TextView)findViewById(R.id.textView8);
            averageText = (TextView)findViewById(R.id.averageText);
            txtStatus = (TextView)findViewById(R.id.statusText);
            if(globalSetting.getLoginInfo() != null){
                if(globalSetting.getLoginInfo().E_ID == null){
                    txtStatus.setVisibility(View.GONE);
                }
            }
            minScoreText = (TextView)findViewById(R.id.textView7);
            // Edit mode skips all timer setup.
            if ((getIntent().getStringExtra("editScore") != null)&&(getIntent().getStringExtra("editScore").equals("1"))) {

            }else {
                if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null) {
                    // With an E_ID, exam types other than "1" restore the saved timer state. Type
                    // "1" in exam mode "2" starts a countdown from the stored value's third field
                    // when "timerSwitch" is "1", and otherwise restores and shows the in-progress
                    // label.
                    if(globalSetting.getLoginInfo().E_Type != null && !globalSetting.getLoginInfo().E_Type.equals("1")) {
                        restoreCountDown();

                    }else {
                        if (examMode != null && examMode.equals("2")) {
                            String result = prefs.getString(globalSetting.getLoginInfo().E_ID, "0");

                            // The stored value must contain the E_ID itself. After spaces are
                            // removed it is split on commas, and the third field is passed to
                            // startExamCountDown as minutes; for example "7,x,30" with E_ID "7"
                            // starts 30 minutes.
                            if(prefs.contains(globalSetting.getLoginInfo().E_ID)&&result.contains(globalSetting.getLoginInfo().E_ID))//有结果的时候
                            {
                                result = result.replace(" ", "");
                                List<String> list = Arrays.asList(result.split(","));
                                Log.i("list+1", list+"");
                                if(prefs.getString("timerSwitch", "0").equals("1")){
                                    startExamCountDown(list.get(2));
                                }else if (prefs.getString("timerSwitch", "0").equals("0")) {
                                    restoreCountDown();
                                    txtStatus.setText("考试进行中");
                                    minScoreText.setVisibility(View.GONE);
                                }
                            }else {
                                restoreCountDown();
                                txtStatus.setText("考试进行中");
                                minScoreText.setVisibility(View.GONE);
                            }
                        }else if (!examMode.equals("2")) {
                            restoreCountDown();
                        }

                    }

                }else {
                    /**
                     * 获取时间设置，按设置显示可暂停与恢复计时的区域
                     */
                    String result = prefs.getString("SegmentSetTime", "0,10").replace(" ", "");
                    List<String> setTime = Arrays.asList(result.split(","));
                    // Without an E_ID, a first field of "2" hides the pause area. Otherwise the
                    // second field is the time limit, so the default "0,10" calls
                    // startExamCountDown("10").
                    if(!setTime.get(0).toString().equals("2")){
                        startExamCountDown(setTime.get(1));
                        contentLayout.setVisibility(View.VISIBLE);
                    }else {
                        contentLayout.setVisibility(View.GONE);
                    }
                }
            }

            gradeView = (TextView)findViewById(R.id.textView3);
            batchView = (TextView)findViewById(R.id.batchView);
            // Both branches read the same keys with the same defaults, so px is "0.5" and
            // scoreMode "0" unless stored.
            if ((globalSetting.rowList==null)&&(globalSetting.getCacheMaps()==null)) {
                if (prefs.contains("progressStep")) {
                    px = prefs.getString("progressStep", null);
                } else {
                    px = "0.5";
                }
                if(prefs.contains("modelValue")){
                    scoreMode = prefs.getString("modelValue", null);
                }else {
                    scoreMode ="0";
                }
            }else {
                if (prefs.contains("progressStep")) {
                    px = prefs.getString("progressStep", null);
                } else {
                    px = "0.5";
                }
                if(prefs.contains("modelValue")){
                    scoreMode = prefs.getString("modelValue", null);
                }else {
                    scoreMode ="0";
                }
            }
            remarkView = (TextView) findViewById(R.id.remarkView);
            decrement = (TextView) findViewById(R.id.decrement);
            incrementButton = (TextView) findViewById(R.id.incrementButton);
            decrement.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adjustTextSize(0);
                }
            });
            incrementButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adjustTextSize(1);
                }
            });

            // Captured as final for the header click listener, which logs it.
            final LoginInfoType loginInfo = globalSetting.loginInfo;

            TextView paper_desc = (TextView) findViewById(R.id.paper_desc);
            try {
                if (loginInfo != null) {
                    paper_desc.setText(URLDecoder.decode(loginInfo.ES_Name, "UTF-8"));
                }
                // Looks up the current examinee, the row whose U_ID equals globalSetting.token, to
                // fill number, name, exam number and question code; the first match ends the loop.
                // One specific scoreText value skips the lookup.
                if (globalSetting.rowList!=null&&!(scoreText!=null&&scoreText.equals("zhangsan"))){
                    HashMap<String, Object> data;
                    for (int i = 0; i < globalSetting.rowList.size(); i++) {
                        data = globalSetting.rowList.get(i);
                        //判断是否是该考生
                        if(((String) data.get("U_ID")).equals(globalSetting.token)) {
                            scoreText = URLDecoder.decode((String)data.get("itemXuehao"), "UTF-8");
                            answerTag =  URLDecoder.decode((String)data.get("itemName"), "UTF-8");
                            // Intent values take precedence over the row's values. The number gets
                            // parentheses unless allowScroll and hideCodeName are both true.
                            if (!allowScroll) {
                                if (getIntent().getStringExtra("userNumber")!=null) {
                                    numberText.setText("("+getIntent().getStringExtra("userNumber")+")");
                                }else {
                                    numberText.setText("("+URLDecoder.decode((String) data.get("itemXuehao"), "UTF-8")+")");
                                }
                            } else {
                                if (getIntent().getStringExtra("userNumber")!=null) {
                                    if(hideCodeName){
                                        numberText.setText(getIntent().getStringExtra("userNumber"));
                                    }else {
                                        numberText.setText("("+getIntent().getStringExtra("userNumber")+")");
                                    }
                                }else {
                                    if(hideCodeName){
                                        numberText.setText(URLDecoder.decode((String) data.get("itemXuehao"), "UTF-8"));
                                    }else {
                                        numberText.setText("("+URLDecoder.decode((String) data.get("itemXuehao"), "UTF-8")+")");
                                    }
                                }
                            }
                            if(globalSetting.getLoginInfo().E_Type != null){
                                if(!globalSetting.getLoginInfo().E_Type.equals("1")) {
                                    timeText.setText(URLDecoder.decode((String) data.get("itemKaohao"), "UTF-8")+"号");
                                    codeNameHint.setText(URLDecoder.decode((String) data.get("itemKaohao"), "UTF-8")+"号");
                                }
                            }

                            if (getIntent().getStringExtra("userName")!=null) {
                                maxScoreText.setText(getIntent().getStringExtra("userName"));
                            }else {
                                maxScoreText.setText(URLDecoder.decode((String)data.get("itemName"), "UTF-8"));
                            }
                            // The question code prefix appears only when the row has one; an
                            // Intent "Qu_Code" takes precedence over the row's code.
                            if(data.get("Qu_Code") != null && !data.get("Qu_Code").equals("")){

                                if (getIntent().getStringExtra("editScore")!=null&&getIntent().getStringExtra("editScore").equals("1")&&getIntent().getStringExtra("Qu_Code")!=null) {
                                    examineeNameView.setText(getIntent().getStringExtra("Qu_Code")+ ": ");
                                    examineeNameView.setVisibility(View.VISIBLE);
                                } else {
                                    if(getIntent().getStringExtra("Qu_Code")!=null) {
                                        examineeNameView.setText(getIntent().getStringExtra("Qu_Code") + ": ");
                                    }else {
                                        examineeNameView.setText(data.get("Qu_Code").toString() + ": ");
                                    }
                                    examineeNameView.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        }
                    }

                } else{
                    // With no row list the labels get fixed demo texts.
                    if(globalSetting.rowList==null){
                        maxScoreText.setText("OSVE考生");
                        numberText.setText("(OSVE考生)");
                        paper_desc.setText("OSVE考站");
                    }
                }
            } catch (Exception e) {

            }

            // For the demo user "-1" the Intent supplies code, name and number directly.
            if(getIntent().getStringExtra("Qu_Code") != null){
                if(getIntent().getStringExtra("userID")!=null && getIntent().getStringExtra("userID").equals("-1")){
                    examineeNameView.setText(getIntent().getStringExtra("Qu_Code")+ ": ");
                    examineeNameView.setVisibility(View.VISIBLE);
                    maxScoreText.setText(getIntent().getStringExtra("userName"));
                    numberText.setText("("+getIntent().getStringExtra("userNumber")+")");
                }
            }

            itemListView = (ExpandableListView)findViewById(R.id.expandablelistview);

            // Posted so the button bar has been laid out and getHeight returns its real height; a
            // header of that height is added to the list, and tapping it finishes the activity.
            buttonLayout.post(new Runnable() {
                @Override
                public void run() {
                    int bottomBarHeight = ScoreActivity.getButtonLayout(ScoreActivity.this).getHeight();
                    View headerView = new View(ScoreActivity.this);
                    headerView.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            bottomBarHeight));
                    // 点击留白头部时结束当前 Activity
                    headerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });

                    // 将留白View作为头部添加到列表中
                    ScoreActivity.getItemsListView(ScoreActivity.this).addHeaderView(headerView);
                    ScoreActivity.getItemsListView(ScoreActivity.this).setHeaderDividersEnabled(false);
                }
            });

            // Returning true consumes every touch on the button bar, so touches do not pass
            // through it.
            buttonLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // Returns false so the list still scrolls normally; the listener only updates the
            // selection toggle.
            itemListView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 记录按下时的坐标
                            ScoreActivity.setStartX(ScoreActivity.this, event.getY());
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // 记录移动后的坐标
                            ScoreActivity.setStartY(ScoreActivity.this, event.getY());
                            // Screen Y grows downward, so start minus current is positive when the
                            // finger moved up. A press at 500 and a move to 380 give 120; the
                            // position becomes 0 only when that exceeds getScoreCount.
                            if (ScoreActivity.getStartX(ScoreActivity.this) - ScoreActivity.getStartY(ScoreActivity.this)
                                    > ScoreActivity.getScoreCount(ScoreActivity.this)) {
                                ScoreActivity.setCurrentIndex(ScoreActivity.this, 0);
                            } else {
                                ScoreActivity.setCurrentIndex(ScoreActivity.this, 1);
                            }
                            // A short drag (index 1) clears canClick once. A long upward drag at
                            // the list top selects row 0 and sets canClick again, mirroring the
                            // scroll listener.
                            if (ScoreActivity.getCurrentIndex(ScoreActivity.this) == 1) {
                                if (ScoreActivity.isScrollAllowed(ScoreActivity.this) && ScoreActivity.getCanClick(ScoreActivity.this)) {
                                    Log.i("bbb", "onTouch1");
                                    ScoreActivity.setCanClick(ScoreActivity.this, false);
                                    ScoreActivity.setLongPress(ScoreActivity.this, false);
                                }

                            } else {
                                if (ScoreActivity.getExpanded(ScoreActivity.this) && !ScoreActivity.getCanClick(ScoreActivity.this)) {
                                    Log.i(LogTags.TAG, "hanerView1" + ScoreActivity.getExpanded(ScoreActivity.this));

                                    ScoreActivity.doSelectItem(ScoreActivity.this, 0);

                                    ScoreActivity.setCanClick(ScoreActivity.this, true);
                                    ScoreActivity.setExpanded(ScoreActivity.this, false);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            // Returning false leaves child clicks to the default handling.
            itemListView.setOnChildClickListener(new OnChildClickListener() {

                @Override
                public boolean onChildClick(
                        ExpandableListView arg0, View arg1,
                        int arg2, int arg3, long arg4) {
                    return false;
                }

            });
            // Groups are always expanded: there is no group indicator, and the group click
            // listener consumes clicks so groups cannot be collapsed.
            itemListView.setGroupIndicator(null);
            itemListView.setVerticalScrollBarEnabled(false);
            itemListView.setFastScrollEnabled(false);
            itemListView.setOnGroupClickListener(new OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    return true;
                }
            });

            adapter2 = new ScoreListAdapter(this);
            savebutton = (TextView) findViewById(R.id.savebutton);
            // The label depends on whether the device has an E_ID and whether this is an edit
            // launch.
            if ((globalSetting.getLoginInfo() == null || globalSetting.getLoginInfo().E_ID == null) && ((getIntent().getStringExtra("editScore") == null)
                    || !getIntent().getStringExtra("editScore").equals("1"))) {
                    savebutton.setText("暂存");
            } else {
                savebutton.setText("返回");
            }

            contentLayout3 = (LinearLayout) findViewById(R.id.contentLayout3);

            // Return area: with foregroundInit a code dialog must be passed. Otherwise it finishes
            // at once when there is nothing to lose, and else asks for confirmation and then
            // tidies the shared lists before leaving.
            contentLayout3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final GlobalSetting myApp = (GlobalSetting) getApplication();
                    final EditText passWord = new EditText(ScoreActivity.this);

                    if(myApp.foregroundInit == true){
                        AlertDialog.Builder alter = new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                                .setPositiveButton("确定", null)
                                .setNegativeButton("取消", null)
                                .setMessage("请输入“0000”返回")
                                .setTitle("确认返回主界面").setView(passWord);
                        final AlertDialog alertDialog = alter.create();
                        // The buttons are wired in onShow so that a wrong code can keep the dialog
                        // open; a listener set through the builder would close it automatically.
                        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                Button button1 = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                Button button2 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                button1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The entered text is trimmed and compared with the fixed
                                        // code named in the dialog message.
                                        if(passWord.getText().toString().trim().equals("0000")){
                                            alertDialog.dismiss();
                                            finish();
                                        }else {
                                            alertDialog.setMessage("您输入的数字不正确");
                                            Toast.makeText(ScoreActivity.this,"您输入的数字不正确", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                                button2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });
                            }
                        });
                        alertDialog.show();
                    } else{
                        // Nothing local to lose when there is no row list and no student id, or
                        // when the login has no ES_ID, so it finishes at once.
                        if (myApp.rowList == null && studentId == null) {
                            //直接返回
                            finish();
                        } else {
                            if (myApp.getLoginInfo()!=null&&myApp.getLoginInfo().ES_ID == null) {
                                finish();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setMessage("请确认是否返回主界面，如果确定则当前评分记录会丢失。");
                                builder.setTitle("确认返回主界面");
                                builder.setPositiveButton("确认",
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {

                                                if ((getIntent().getStringExtra("userID") != null)&&getIntent().getStringExtra("userID").equals("-1")) {
                                                    finish();
                                                    return;
                                                } else if (getIntent().getStringExtra("againScores") != null) {
                                                    finish();
                                                    return;
                                                }

                                                // Main devices with exam types other than "1": edit
                                                // mode finishes, a "justScore" launch returns to
                                                // ResponseActivity with the exam number, and
                                                // otherwise submitMultiResponse reports the student
                                                // back to the server and opens the response screen
                                                // on success.
                                                if (myApp.getLoginInfo().E_Type != null && !myApp.getLoginInfo().E_Type.equals("1")
                                                        && myApp.getLoginInfo().IsMain != null && myApp.getLoginInfo().IsMain.equals("1")) {
                                                    if ((getIntent().getStringExtra("editScore") != null) && (getIntent().getStringExtra("editScore").equals("1"))) {
                                                        finish();
                                                    } else if ((getIntent().getStringExtra("justScore") != null) && (getIntent().getStringExtra("justScore").equals("1"))) {
                                                        Intent intent = new Intent(ScoreActivity.this, ResponseActivity.class);
                                                        intent.putExtra("SocketUID", myApp.getExamNo());
                                                        intent.putExtra("justScore", "1");
                                                        myApp.setExamNo("");
                                                        startActivity(intent);
                                                        finish();
                                                    } else {
                                                        ScoreActivity.callStopTimers(ScoreActivity.this);
                                                    }
                                                } else {
                                                    // In store mode with switch state "3" the row's
                                                    // sheet assignment is reduced to the sheets that
                                                    // have a saved record, so sheets this student never
                                                    // saved are released.
                                                    if (myApp.getLoginInfo().IsAppStore != null && myApp.getLoginInfo().IsAppStore.equals("1")
                                                            && myApp.getSwitchState().equals("3")) {
                                                        if (getIntent().getStringExtra("againScores") != null) {
                                                            return;
                                                        }
                                                        ArrayList<HashMap> recordList = new ArrayList<HashMap>();
                                                        for (int i = 0; i < myApp.getRecordMaps().size(); i++) {
                                                            if (((HashMap) myApp.getRecordMaps().get(i)).get("Student_ID").toString().equals(myApp.token)) {
                                                                recordList.add((HashMap) myApp.getRecordMaps().get(i));
                                                            }
                                                        }
                                                        if (recordList.size() == 0) {//如果没有记录，把答题卡去掉
                                                            for (int k = 0; k < myApp.getRowList().size(); k++) {
                                                                if (((HashMap) myApp.getRowList().get(k)).get("U_ID").equals(myApp.token)) {
                                                                    if (myApp.getQuestionList().size() > 0) {
                                                                        ((HashMap) myApp.getRowList().get(k)).put("MS_ID", "");
                                                                        ((HashMap) myApp.getRowList().get(k)).put("Qu_Code", "");
                                                                        ((HashMap) myApp.getRowList().get(k)).put("Qu_ID", "");
                                                                    }
                                                                    break;
                                                                }
                                                            }
                                                        } else {
                                                            // 去掉没有评分记录的评分表
                                                            for (int j = 0; j < myApp.getMarkSheet().mark_sheet_list.size(); j++) {
                                                                // The inner loop runs while the sheet's MS_ID
                                                                // differs from each record; reaching the last record
                                                                // without a match means this sheet has no record,
                                                                // and its id and question code and id are removed
                                                                // from the row.
                                                                for (int jj = 0; jj < recordList.size()
                                                                        && !myApp.getMarkSheet().mark_sheet_list.get(j).MS_ID
                                                                        .equals(recordList.get(jj).get("MS_ID").toString()); jj++) {
                                                                    if (jj == recordList.size() - 1) {
                                                                        for (int k = 0; k < myApp.getRowList().size(); k++) {
                                                                            if (((HashMap) myApp.getRowList().get(k)).get("U_ID").equals(myApp.token)) {
                                                                                ((HashMap) myApp.getRowList().get(k)).put("MS_ID",
                                                                                        ((HashMap) myApp.getRowList().get(k)).get("MS_ID").toString()
                                                                                        .replaceAll(myApp.getMarkSheet().mark_sheet_list.get(j).MS_ID, ""));
                                                                                for (int jjj = 0; jjj < myApp.getQuestionList().size(); jjj++) {
                                                                                    if (((StudentInfo.ques_list) myApp.getQuestionList().get(jjj)).MS_ID
                                                                                            .equals(myApp.getMarkSheet().mark_sheet_list.get(j).MS_ID)) {
                                                                                        ((HashMap) myApp.getRowList().get(k)).put("Qu_Code",
                                                                                                ((HashMap) myApp.getRowList().get(k)).get("Qu_Code").toString()
                                                                                                .replaceAll(((StudentInfo.ques_list) myApp.getQuestionList().get(jjj)).Qu_Code, ""));
                                                                                        ((HashMap) myApp.getRowList().get(k)).put("Qu_ID",
                                                                                                ((HashMap) myApp.getRowList().get(k)).get("Qu_ID").toString()
                                                                                                .replaceAll(((StudentInfo.ques_list) myApp.getQuestionList().get(jjj)).Qu_ID, ""));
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
                                );
                                builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        }
                                );
                                final AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        }

                    }
                }
            });


            // A preview launch shows the return area with the preview title and hides the bottom
            // bar.
            if (getIntent().getStringExtra("MarkSheet_position")!=null) {
                contentLayout3.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);
                nameView.setVisibility(View.VISIBLE);
                nameView.setText("预览评分表");
            }else {
                bottomBar.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.GONE);
            }
            examTitleView = (TextView)findViewById(R.id.examTitleView);
            // Tapping the exam title opens the settings screen.
            examTitleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ScoreActivity.this,SettingActivity.class);
                    startActivity(intent);
                }
            });
            headerView = (TextView)findViewById(R.id.headerView);
            // Header tap: checks for unscored items, then stores markSheet globally and opens
            // ScoreViewActivity with the current total in the "ActualScore" bundle value.
            headerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("OK ", String.valueOf(loginInfo));

                    //遍历所有题，判断每一题是否都有分数
                    boolean needTab = false;
                    // index_1 and index_2 stop advancing at the first missed item, so they point
                    // at the child to select; a miss in the second group's first child gives 1 and
                    // 0.
                    int index_1 = -1;
                    int index_2 = -1;
                    int unscored = 0;
                    if (markSheet != null && ((GlobalSetting) getApplication()).getMarkSheet().mark_sheet_list.size() > 0) {
                        for (int j = 0; j < markData.item_list.size(); j++) {//第1级题
                            if (needTab == false) {
                                index_1++;
                                index_2 = -1;
                            }
                            for (int i = 0; i < markData.item_list.get(j).children_item_list.size(); i++) {//第2级小题
                                MarkSheet.children_item children_item = markData.item_list.get(j).children_item_list.get(i);
                                if (needTab == false) {
                                    index_2++;
                                }
                                // In score mode "1" an unscored item counts as missed; in mode "0"
                                // it is given full marks here, before the total is sent on.
                                if ("-1".equals(children_item.Item_Score)) {
                                    if (ScoreActivity.getStrMsId(ScoreActivity.this).equals("1")) {
                                        unscored++;
                                        needTab = true;
                                    } else {
                                        children_item.Item_Score = children_item.MSI_Score;
                                    }
                                }
                            }

                        }
                    }

                    // Once getTiming is true, missed items always block submission. Before that
                    // they block only when isUploading is false.
                    if(ScoreActivity.getTiming(ScoreActivity.this)) {
                        if (needTab) { //存在漏评的情况
                            ScoreActivity.getItemsListView(ScoreActivity.this).setSelectedChild(index_1, index_2, true);
                            String str = String.format("还有%d项未打分，请完成打分再提交", unscored);
                            new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                                    .setTitle("提示")
                                    .setMessage(str)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                            return;
                        }
                    } else {
                        if(!ScoreActivity.isUploading(ScoreActivity.this) && needTab) { //存在漏评的情况
                            ScoreActivity.getItemsListView(ScoreActivity.this).setSelectedChild(index_1, index_2, true);
                            String str = String.format("还有%d项未打分，请完成打分再提交", unscored);
                            new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                                    .setTitle("提示")
                                    .setMessage(str)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                            return;
                        }
                    }

                    ((GlobalSetting) getApplication()).setMarkSheet(markSheet);
                    Intent intent = new Intent(ScoreActivity.this, ScoreViewActivity.class);
                    Bundle proBundle = new Bundle();
                    Double paperScore = ScoreActivity.callCalculateTotal(ScoreActivity.this, 1);
                    proBundle.putDouble("ActualScore", paperScore);
                    intent.putExtra("bundle", proBundle);
                    startActivity(intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Footer for devices with an E_ID and an exam type other than "1"; it is built only for
        // types "2", "3" and "4", and its button calls showSubmitDialog in edit mode and
        // submitScores2 otherwise.
        if (globalSetting.getLoginInfo() != null
                && (globalSetting.getLoginInfo().E_Type == null || !globalSetting.getLoginInfo().E_Type.equals("1"))
                && globalSetting.getLoginInfo().E_ID != null) {
            if (globalSetting.getLoginInfo() == null || globalSetting.getLoginInfo().E_Type != null &&
                    (globalSetting.getLoginInfo().E_Type.equals("2")
                            || globalSetting.getLoginInfo().E_Type.equals("3")
                            || globalSetting.getLoginInfo().E_Type.equals("4"))) {
                LinearLayout item = new LinearLayout(this);
                item.setBackgroundColor(Color.TRANSPARENT);
                item.setOrientation(LinearLayout.VERTICAL);
                submitButton = new Button(this);
                submitButton.setDuplicateParentStateEnabled(true);
                submitButton.setClickable(false);
                submitButton.setTextSize(14);
                // The label depends on store login, rescoring and edit mode; several branches give
                // the same text.
                if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null) {
                    if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore != null
                            && globalSetting.getLoginInfo().IsAppStore.equals("1")) {
                        if (getIntent().getStringExtra("againScores") != null) {
                            submitButton.setText("去签名");
                        } else {
                            submitButton.setText("保存成绩");
                        }
                    } else if ((getIntent().getStringExtra("editScore") != null) && getIntent().getStringExtra("editScore").equals("1")) {
                        submitButton.setText("确认修改");
                    } else {
                        submitButton.setText("去签名");
                    }
                } else if (prefs.getString("writeDialg", "0").equals("0")) {
                    submitButton.setText("去签名");
                } else {
                    submitButton.setText("去签名");
                }
                //获取字符的大小
                float txSize = submitButton.getTextSize();
                // The 14 sp size is read back in pixels and rescaled by the screen ratio and
                // density, with 0.75 on large screens and 0.95 otherwise.
                if(AppUtils.isLargeScreen(this)){
                    submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)((txSize * ViewUtils.screenRatio) * ViewUtils.density * .75));
                }else{
                    submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)((txSize * ViewUtils.screenRatio) * ViewUtils.density * .95));
                }
                submitButton.setGravity(Gravity.CENTER);
                submitButton.setTextColor(getResources().getColor(R.color.white));
                // Background set by numeric resource id.
                submitButton.setBackgroundResource(2131034151);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.setMargins(0, 20, 20, 20);

                // buildCommentRow also assigns signImageView, addCommentText and commentView,
                // which the code below and onActivityResult use, so it must run before them.
                final LinearLayout checkLyt1 = buildCommentRow();

                // In edit mode a non-empty pending remark becomes comment and is shown with the
                // trailing icon; an empty one shows the add-comment prompt.
                if ((getIntent().getStringExtra("editScore") != null) && getIntent().getStringExtra("editScore").equals("1")) {
                    if(pendingScore != null){
                        if(pendingScore.equals("")){
                            signImageView.setVisibility(View.VISIBLE);
                            addCommentText.setVisibility(View.VISIBLE);
                            commentView.setVisibility(View.GONE);
                        }else {
                            comment = pendingScore;
                            signImageView.setVisibility(View.GONE);
                            addCommentText.setVisibility(View.GONE);
                            commentView.setVisibility(View.VISIBLE);
                            Spannable spannable = new SpannableStringBuilder(pendingScore + "  icon"); // 留两个空位置放图标
                            spannable.setSpan(new WeakImageSpan(this, 2131165406, 1),
                                    pendingScore.length() + 2, pendingScore.length() + 6,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            commentView.setText(spannable);
                            commentView.setTextColor(getResources().getColor(R.color.Students_Listtitle));
                        }
                    }
                }
                View line1=new View(this);
                LinearLayout.LayoutParams lineParams=new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 20);
                line1.setBackgroundColor(getResources().getColor(R.color.table_line));
                line1.setLayoutParams(lineParams);
                item.addView(line1);
                item.addView(checkLyt1);
                //分割线
                View line=new View(this);
                LinearLayout.LayoutParams lineParams2=new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 20);
                line.setBackgroundColor(getResources().getColor(R.color.table_line));
                line.setLayoutParams(lineParams2);
                item.addView(line);

                // Opens CommentActivity with request code 1 and the current comment as "text";
                // onActivityResult reads the edited text back.
                checkLyt1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ScoreActivity.this, CommentActivity.class);

                        if(!comment.equals("")){
                            intent.putExtra("text", comment);
                        }
                        startActivityForResult(intent, 1);
                    }

                });
                // buttonLayout2 receives the clicks, since submitButton is not clickable.
                ViewUtils.adaptLayout(buttonLayout2 = new LinearLayout(this), true);
                LinearLayout.LayoutParams submitParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                buttonLayout2.setGravity(Gravity.CENTER);
                buttonLayout2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_submit_layout));
                buttonLayout2.setLayoutParams(submitParams);
                buttonLayout2.setOrientation(LinearLayout.HORIZONTAL);
                buttonLayout2.setPadding(80, 10, 80, 10);

                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(50, 50));
                imageView.setBackgroundDrawable(getResources().getDrawable(2131165407));
                buttonLayout2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // While editing, the button confirms through callShowResultDialog; otherwise the
                        // scores are submitted.
                        if ((getIntent().getStringExtra("editScore")!=null&&getIntent().getStringExtra("editScore").equals("1"))) {
                            ScoreActivity.callShowResultDialog(ScoreActivity.this);
                        }else {
                            ScoreActivity.doSubmitScore(ScoreActivity.this);
                        }
                    }
                });
                buttonLayout2.addView(imageView);
                buttonLayout2.addView(submitButton);
                item.addView(buttonLayout2, layoutParams);
                itemListView.addFooterView(item);
            }
        }else {
            // Footer for every other case: no login, no E_ID, or exam type "1". Its button runs
            // the full-marks check and then submitScores, or showSubmitDialog in edit mode.
            LinearLayout item = new LinearLayout(this);
            item.setBackgroundColor(Color.TRANSPARENT);
            item.setOrientation(LinearLayout.VERTICAL);
            submitButton = new Button(this);
            submitButton.setDuplicateParentStateEnabled(true);
            submitButton.setClickable(false);
            submitButton.setTextSize(14);
            if(globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null){
                if(globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore != null
                        && globalSetting.getLoginInfo().IsAppStore.equals("1")) {
                    if ((getIntent().getStringExtra("editScore") != null)&&getIntent().getStringExtra("editScore").equals("1")) {
                        submitButton.setText("确认修改");
                    }else {
                        if (getIntent().getStringExtra("againScores")!=null) {
                            submitButton.setText("去签名");
                        }else {
                            submitButton.setText("保存成绩");
                        }
                    }
                } else if ((getIntent().getStringExtra("editScore") != null)&&getIntent().getStringExtra("editScore").equals("1")) {
                    submitButton.setText("确认修改");
                } else {
                    submitButton.setText("去签名");
                }
            }else {
                if(prefs.getString("writeDialg", "0").equals("0")){
                    if ((getIntent().getStringExtra("editScore") != null)&&getIntent().getStringExtra("editScore").equals("1")) {
                        submitButton.setText("确认修改");
                    }else {
                        submitButton.setText("去签名");
                    }
                }else{
                    submitButton.setText("去签名");

                }
            }


            //获取字符的大小
            float txSize = submitButton.getTextSize();
            if(AppUtils.isLargeScreen(this)){
                submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)((txSize * ViewUtils.screenRatio) * ViewUtils.density * .75));
            }else{
                submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)((txSize * ViewUtils.screenRatio) * ViewUtils.density * .95));
            }
            //设置button的gravity属性，作用是居中
            submitButton.setGravity(Gravity.CENTER);
            // Both branches apply the same text colour and background.
            if(prefs.getString("timePlan", "1").equals("0") && globalSetting.getLoginInfo().E_ID  != null){
                //设置button控件的字体颜色
                submitButton.setTextColor(getResources().getColor(R.color.white));
                //设置button控件的背景
                submitButton.setBackgroundResource(2131034151);
            }else{
                //设置button控件的字体颜色
                submitButton.setTextColor(getResources().getColor(R.color.white));
                submitButton.setGravity(Gravity.CENTER);
                //设置button控件的背景
                submitButton.setBackgroundResource(2131034151);
            }
            //定义button的layoutParams对象
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null){
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.setMargins(0, 20, 20, 20);
            }else {
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.setMargins(0, 20, 20, 20);
            }

            final LinearLayout checkLyt1 = buildCommentRow();
            LinearLayout.LayoutParams lineParams=new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 20);
            View line1=new View(this);
            line1.setBackgroundColor(getResources().getColor(R.color.table_line));
            line1.setLayoutParams(lineParams);
            item.addView(line1);
            // The comment row is left out when "IsSign" is set, but it is still built, so the
            // comment view fields exist for the code below.
            if(getIntent().getStringExtra("IsSign") == null){
                item.addView(checkLyt1);
            }
            //分割线
            View line=new View(this);
            LinearLayout.LayoutParams lineParams2=new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 20);
            line.setBackgroundColor(getResources().getColor(R.color.table_line));
            line.setLayoutParams(lineParams2);
            item.addView(line);

            checkLyt1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ScoreActivity.this, CommentActivity.class);

                    if(!comment.equals("")){
                        intent.putExtra("text", comment);
                    }
                    startActivityForResult(intent, 1);
                }

            });
            ViewUtils.adaptLayout(buttonLayout2 = new LinearLayout(this), true);
            LinearLayout.LayoutParams submitParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonLayout2.setGravity(Gravity.CENTER);
            buttonLayout2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_submit_layout));
            buttonLayout2.setLayoutParams(submitParams);
            buttonLayout2.setOrientation(LinearLayout.HORIZONTAL);
            buttonLayout2.setPadding(80, 10, 80, 10);

            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(50, 50));
            imageView.setBackgroundDrawable(getResources().getDrawable(2131165407));
            //添加图标和文字
            buttonLayout2.addView(imageView);
            buttonLayout2.addView(submitButton);

            buttonLayout2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 满分时先确认再提交
                    if (ScoreActivity.getStrMsId(ScoreActivity.this) != null && ScoreActivity.getStrMsId(ScoreActivity.this).equals("0")
                            && Double.parseDouble(markData.MS_Sum) == ScoreActivity.callCalculateTotal(ScoreActivity.this, 1).doubleValue()
                            && getIntent().getStringExtra("IsSign") == null) {
                        // Reached in score mode "0" when the total equals MS_Sum and "IsSign" is
                        // absent; for example MS_Sum "100" with a total of 100.0 asks for
                        // confirmation first. The calculateTotal call also fills unscored items
                        // with full marks.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        String title;
                        // The title uses the name when its label is visible and the number when
                        // numberText is visible, joined as "name(number)" when both are.
                        if (ScoreActivity.getMaxScoreText(ScoreActivity.this).getVisibility() == View.VISIBLE) {
                            title = answerTag;
                        } else {
                            title = "";
                        }
                        if (ScoreActivity.getTimerLabel(ScoreActivity.this).getVisibility() == View.VISIBLE) {
                            if (title.equals("")) {
                                title = scoreText;
                            } else {
                                title = title + "(" + scoreText + ")";
                            }
                        }
                        builder.setTitle(title + "  以下成绩为满分");
                        try {
                            builder.setMessage(URLDecoder.decode(markData.MS_Name, "UTF-8") + "  " + markData.MS_Sum);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            // A sheet name that fails to URL-decode is shown raw.
                            builder.setMessage(markData.MS_Name + "  " + markData.MS_Sum);
                        }
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if ((getIntent().getStringExtra("editScore")!=null&&getIntent().getStringExtra("editScore").equals("1"))) {
                                    ScoreActivity.callShowResultDialog(ScoreActivity.this);
                                }else {
                                    ScoreActivity.callSubmitScores(ScoreActivity.this);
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
                    } else if ((getIntent().getStringExtra("editScore")!=null&&getIntent().getStringExtra("editScore").equals("1"))) {
                        ScoreActivity.callShowResultDialog(ScoreActivity.this);
                    }else {
                        ScoreActivity.callSubmitScores(ScoreActivity.this);
                    }
                }
            });
            item.addView(buttonLayout2, layoutParams);
            itemListView.addFooterView(item);
            // Outside edit mode, a non-empty pending remark becomes comment and is shown with the
            // trailing icon.
            if(pendingScore != null){
                if(pendingScore.equals("")){
                    signImageView.setVisibility(View.VISIBLE);
                    addCommentText.setVisibility(View.VISIBLE);
                    commentView.setVisibility(View.GONE);
                }else {
                    comment = pendingScore;
                    signImageView.setVisibility(View.GONE);
                    addCommentText.setVisibility(View.GONE);
                    commentView.setVisibility(View.VISIBLE);
                    Spannable spannable = new SpannableStringBuilder(pendingScore + "  icon"); // 留两个空位置放图标
                    spannable.setSpan(new WeakImageSpan(this, 2131165406, 1),
                            pendingScore.length() + 2, pendingScore.length() + 6,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    commentView.setText(spannable);
                    commentView.setTextColor(getResources().getColor(R.color.Students_Listtitle));
                }
            }

        }
        // The "browse" extra "0" hides the submit button.
        if (intent.getStringExtra("browse") != null) {
            if (intent.getStringExtra("browse").equals("0")) {
                submitButton.setVisibility(View.GONE);
            }
        }

        // The footer was added above, before the adapter is set; bindHeader then expands every
        // group.
        itemListView.setAdapter(adapter2);
        itemListView.setOnScrollListener(new ScrollListener(ScoreActivity.this, shake));
        bindHeader();
    }

	/**
	 * Shuts down text-to-speech and cancels the countdown, auto refresh, before-start and blink
	 * timers, so their tasks stop posting messages after the activity is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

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

		if(countDownTimer!=null){
			countDownTimer.cancel();
			countDownTimer = null ;
		}
	}

	/**
	 * Consumes the back key, so scoring is left only through the on-screen paths.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==event.KEYCODE_BACK)    // 按了返回键
		{
			return true ;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops the 5 s device refresh while the screen is not in front; onResume recreates it.
	 */
	@Override
	public void onPause() {
		super.onPause();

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
		// The refresh starts only when the global student id is "1"; RemindTask then requests the
		// device scores every 5 s, starting at once.
		if(studentID!=null&&studentID.equals("1")){
			// 每5秒刷新一次成绩
			autoSaveTimer = new Timer();
			autoSaveTimer.schedule(new RemindTask(), 0L, 5000L);
		}
	}

    /**
     * Request 1 returns from CommentActivity with "comment"; request 2 returns an edited child
     * "ci" for the given group and child positions. Both require result code 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1 && resultCode == 1) {
            // 评语返回
            comment = intent.getStringExtra("comment");
            // comment must not be null here; an empty comment shows the add-comment prompt again.
            if (comment.equals("")) {
                signImageView.setVisibility(View.VISIBLE);
                addCommentText.setVisibility(View.VISIBLE);
                commentView.setVisibility(View.GONE);
            } else {
                // 评语末尾附加图标
                Spannable spannable = new SpannableStringBuilder(comment + "  icon");
                spannable.setSpan(new WeakImageSpan(this, 2131165406, 1),
                        comment.length() + 2, comment.length() + 6, 17);
                commentView.setText(spannable);
                commentView.setTextColor(getResources().getColor(2131034160));
                signImageView.setVisibility(View.GONE);
                addCommentText.setVisibility(View.GONE);
                commentView.setVisibility(View.VISIBLE);
            }
            // When the current examinee has no E_ID, the first comment return only sets
            // awaitingRecord, and a later return with the flag already set calls saveScores. The
            // flag is not cleared here.
            if (globalSetting.getLoginInfo() != null
                    && globalSetting.getLoginInfo().E_ID == null && awaitingRecord) {
                saveScores();
            } else if (globalSetting.getLoginInfo() != null
                    && globalSetting.getLoginInfo().E_ID == null) {
                awaitingRecord = true;
            }
        } else if (requestCode == 2 && resultCode == 1) {
            // 子项编辑返回，替换对应子项
            markData.item_list.get(intent.getIntExtra("groupPosition", 0)).children_item_list
                    .set(intent.getIntExtra("childPosition", 0),
                            (MarkSheet.children_item) intent.getSerializableExtra("ci"));
            // The returned child has replaced the one in markData, and the list is redrawn from
            // it.
            adapter2.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

	/**
	 * Updates the existing studentinfo row for this rater, student and sheet with the total, sheet
	 * JSON and comment. It only updates, so nothing is written when no row matches. Student "0"
	 * and the demo user "-1" are skipped.
	 */
	public final void saveScores() {
		if (studentId != null && studentId.equals("0")) {
			return;
		}
		if (getIntent().getStringExtra("userID") != null
				&& getIntent().getStringExtra("userID").equals("-1")) {
			return;
		}
		// Opened through the shared DatabaseManager and released after the update to balance the
		// open.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("si_score", scoreFormat.format(calculateTotal(1)));
		values.put("si_items", gson.toJson(markData));
		values.put("remark", comment);

		// An empty checkId is matched as "-1", so rows for sessions without an id use that key.
		String esid = "-1";
		if (!checkId.equals("")) {
			esid = checkId;
		}
		// e_id is "0" in the key, the value loadLocalScore gives the rows it inserts.
		db.update("studentinfo", values,
				"rater_id =?  and student_id =?  and e_id =?  and ms_id =?  and es_id =? ",
				new String[] {
						globalSetting.getLoginInfo().U_ID,
						studentId, "0", markData.MS_ID, esid
				});
		DatabaseManager.getInstance().release();
	}

	/**
	 * Creates the comment row: a check image, an add-comment label and a hidden commentView. All
	 * three are stored in fields that onCreate and onActivityResult switch between, and the
	 * layoutParams field is overwritten.
	 */
	public final LinearLayout buildCommentRow() {
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(20, 10, 0, 10);
		LinearLayout commentLayout = new LinearLayout(this);
		commentLayout.setLayoutParams(layoutParams);
		commentLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams signParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		signParams.gravity = Gravity.CENTER_VERTICAL;
		textParams.gravity = Gravity.CENTER_VERTICAL;
		signImageView = new ImageView(this);
		addCommentText = new TextView(this);
		commentView = new TextView(this);
		signImageView.setLayoutParams(signParams);
		addCommentText.setLayoutParams(textParams);
		signImageView.setBackgroundResource(R.drawable.check_box_no);
		addCommentText.setTextColor(getResources().getColor(R.color.black_color));
		addCommentText.setText("添加评语");
		addCommentText.setTextSize(14);
		// The 14 sp size is read back in pixels and rescaled by ViewUtils factors, 0.75 on large
		// screens and 0.95 otherwise, for both the label and commentView.
		float textSize = addCommentText.getTextSize();
		if (AppUtils.isLargeScreen(this)) {
			addCommentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (textSize * ViewUtils.textScale * ViewUtils.screenScale * 0.75));
			commentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (textSize * ViewUtils.textScale * ViewUtils.screenScale * 0.75));
		} else {
			addCommentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (textSize * ViewUtils.textScale * ViewUtils.screenScale * 0.95));
			commentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (textSize * ViewUtils.textScale * ViewUtils.screenScale * 0.95));
		}
		commentLayout.addView(signImageView);
		commentLayout.addView(addCommentText);
		commentLayout.addView(commentView);
		commentView.setVisibility(View.GONE);
		commentView.setPadding(0, 10, 0, 10);
		return commentLayout;
	}

	/**
	 * 保存业务
	 */
	public final void saveScore() {
		/**
		 * 保存评分内容
		 */
		final Handler saveHandle = new Handler();
		// Posted to a Handler on the calling thread, so the log file and database writes run after
		// this method returns, while the navigation below is started first.
		Runnable runnable2 = new Runnable() {
			@Override
			public void run() {
				Gson gson = new Gson();
				// loginInfo may not have been copied yet, so it is filled from the Application
				// before its E_ID is read.
				if (getLoginInfo(ScoreActivity.this) == null) {
					GlobalSetting app = (GlobalSetting) getApplication();
					setLoginInfo(ScoreActivity.this, app.loginInfo);
				}
				String student_name,student_num;
				// Without an E_ID name and number come from fields; otherwise from the labels,
				// with the surrounding parentheses removed, so "(2021001)" becomes "2021001".
				if(getLoginInfo(ScoreActivity.this).E_ID ==null){
					student_name = answerTag;
					student_num = scoreText;
				}else {
					student_name = getMaxScoreText(ScoreActivity.this).getText().toString();
					if (getTimerLabel(ScoreActivity.this).getText().toString().contains("(")){
						student_num = getTimerLabel(ScoreActivity.this).getText().toString().substring(1,getTimerLabel(ScoreActivity.this).getText().toString().length()-1);
					}else{
						student_num = getTimerLabel(ScoreActivity.this).getText().toString();
					}
				}
				String logsFilePath = "";
				try {
					// The log file name joins timestamp, name, number, sheet name and judge name;
					// a sheet name that fails to URL-decode is used raw.
					logsFilePath = AppUtils.getStorageDirectory(ScoreActivity.this, "ScoreLog") + "/" + AppUtils.getTimestamp() + "_" + student_name + "_" + student_num + "_" + URLDecoder.decode(markData.MS_Name, "UTF-8")+ "_" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8") + ".txt";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}catch (IllegalArgumentException e1){
					try {
						logsFilePath = AppUtils.getStorageDirectory(ScoreActivity.this, "ScoreLog") + "/" + AppUtils.getTimestamp() + "_" + student_name + "_" + student_num + "_" + markData.MS_Name+ "_" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8") + ".txt";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				String content = "";
				try {
					content = "学工号:" + student_num
						+ "\r\n考生姓名:" + student_name
						+ "\r\n评委姓名:" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8")
						+ "\r\n提交时间:" + globalSetting.getLatestTime()
						+ "\r\n评分表:" + URLDecoder.decode(markData.MS_Name, "UTF-8")
						+ "\r\n";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}catch (IllegalArgumentException e1){
					try {
						content = "学工号:" + student_num
								+ "\r\n考生姓名:" + student_name
								+ "\r\n评委姓名:" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8")
								+ "\r\n提交时间:" + globalSetting.getLatestTime()
								+ "\r\n评分表:" + markData.MS_Name
								+ "\r\n";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				// Each child score is appended as a line. For rating and toggle items the rule
				// whose score equals the given score has its MSIRD_ID copied into the item, before
				// the sheet is serialised below.
				for (int k = 0; k < markData.item_list.size(); k++) {
					if (markData.item_list.get(k).children_item_list.size() >= 1) {
						for (int i = 0; i < markData.item_list.get(k).children_item_list.size(); i++) {
							MarkSheet.children_item data = markData.item_list.get(k).children_item_list.get(i);
							content += data.Item_Score + "\r\n";
							if (!"0".equals(data.Score_Type) && data.item_detail_list != null) { // 如果评分类型为指标评分(不是自由评分类型)
								for (int j = 0; j < data.item_detail_list.size(); j++) {
									MarkSheet.detail_item detail = data.item_detail_list.get(j);
									if (detail.MSIRD_Score.equals(data.Item_Score)) { // 记录与所得分值对应的细则ID
									    data.MSIRD_ID = detail.MSIRD_ID;
										break;
									}
								}
							}
						}
					}
				}
				content += "合计：" + scoreFormat.format(calculateScoreFor(ScoreActivity.this, 1));
				// The text log is written only when IsAppStore is "0" or missing. RandomAccessFile
				// in "rwd" mode writes through, and seeking to the length appends to an existing
				// file.
				if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore != null && globalSetting.getLoginInfo().IsAppStore.equals("0") ||
						globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore == null) {
					try {
						File file = new File(logsFilePath);
						if (!file.exists()) {
							Log.d("TestFile", "Create the file:" + logsFilePath);
							file.getParentFile().mkdirs();
							file.createNewFile();
						}
						RandomAccessFile raf = new RandomAccessFile(file, "rwd");
						raf.seek(file.length());
						raf.write(content.getBytes());
						raf.close();
					} catch (Exception e) {
						Log.e("TestFile", "Error on write File:" + e);
					}
				}
				// Serialised after the loop so the copied MSIRD_ID values are included.
				String jsonValue = gson.toJson(markData);

				// perform DB
				GlobalSetting app = (GlobalSetting) getApplication();
				setLoginInfo(ScoreActivity.this, app.loginInfo);
				ScoreDbHelper dbh = new ScoreDbHelper(ScoreActivity.this);
				SQLiteDatabase db = dbh.getWritableDatabase();
				ContentValues scoreData = new ContentValues();
                // No E_ID means local check mode with e_id "-1". With a checkId the student is
                // marked submitted in the user list, an entry is added when none matches, and the
                // current record's scored count goes up by one.
                if (getLoginInfo(ScoreActivity.this).E_ID == null) {
                	String up = gson.toJson(markData);
					scoreData.put("e_id", "-1");
					// An empty checkId stores es_id "-1" and skips the submitted-student
					// bookkeeping.
					if(getSignListText(ScoreActivity.this).equals("")){
						scoreData.put("es_id", "-1");
					}else{
						// When the "Student_Count" extra is "0" the entry is appended without
						// searching the list.
						if (getIntent().getStringExtra("Student_Count") != null && getIntent().getStringExtra("Student_Count").equals("0")){
							CheckInfoModle.User_List userList = new CheckInfoModle.User_List();
							userList.IsSubmitScore = "1";
							userList.U_ID = studentId;
							userList.U_TrueName = answerTag;
							userList.U_Name = scoreText;
							List<CheckInfoModle.User_List> userLists = app.getUserList();
							userLists.add(userList);
							app.setUserList(userLists);
						} else{
							// The last-index check adds the student only after every earlier entry
							// failed to match by id or name; an empty list adds nothing.
							for (int i=0; i<app.getUserList().size(); i++){
								if (((CheckInfoModle.User_List) app.getUserList().get(i)).U_ID.equals(studentId) || ((CheckInfoModle.User_List) app.getUserList().get(i)).U_Name.equals(answerTag)){
									((CheckInfoModle.User_List) app.getUserList().get(i)).IsSubmitScore="1";
									break;
								}
								//遍历到最后一条时说明没找到当前的  这条
								if (i == app.getUserList().size()-1){
									CheckInfoModle.User_List userList = new CheckInfoModle.User_List();
									userList.IsSubmitScore = "1";
									userList.U_ID = studentId;
									userList.U_TrueName = answerTag;
									userList.U_Name = scoreText;
									app.getUserList().add(userList);
								}
						  	}
						}
                      // Scored_Count is kept as text, so it is parsed, incremented and written
                      // back; "3" becomes "4".
                      if(ScoredFragment.checkInfo != null) {
						   ScoredFragment.checkInfo.recordlist.get(app.getCurrentIndex()).Scored_Count=String.valueOf(Integer.valueOf(ScoredFragment.checkInfo.recordlist.get(app.getCurrentIndex()).Scored_Count)+1);
					  }
						scoreData.put("es_id",  getSignListText(ScoreActivity.this));
					}
					scoreData.put("unit_code", prefs.getString("companyName", "examco"));
					scoreData.put("url", prefs.getString("ipconfig", "www.examco.example:7777"));
					scoreData.put("room_id", "-1");
					scoreData.put("student_id", studentId);
					scoreData.put("rater_id", getLoginInfo(ScoreActivity.this).U_ID);
					scoreData.put("si_score", scoreFormat.format(calculateScoreFor(ScoreActivity.this, 1)));
					//si_item用于存储评分表的名称
					scoreData.put("si_item", markData.MS_Name);
					scoreData.put("ms_id", markData.MS_ID);
					scoreData.put("eu_id", "-1");
					scoreData.put("si_items", up);
					Log.i("signPath",getImagePath(ScoreActivity.this));
					scoreData.put("image", getImagePath(ScoreActivity.this));
					scoreData.put("remark", comment);
					scoreData.put("student_name", answerTag);
					scoreData.put("student_num", scoreText);
					// create_time uses the global latest time when it is present, otherwise the
					// device clock formatted as yyyy-MM-dd HH:mm:ss.
					if (app.getLatestTime() == null || (app.getLatestTime()!= null && app.getLatestTime().equals(""))) {
						Log.i("run222","111111");
						scoreData.put("create_time", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
					} else {
						Log.i("run222","222222");
						scoreData.put("create_time", app.getLatestTime());
					}
					scoreData.put("uu_id", AppUtils.generateUuid());
					scoreData.put("score_status", "0");
					try {
						scoreData.put("judges_name", URLDecoder.decode(app.getLoginInfo().U_TrueName, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The stored value is the text "dots:" followed by the JSON of dotList.
					scoreData.put("dots","dots:"+gson.toJson(dotList));
					String mPe_ID = "-1";
					if(!getSignListText(ScoreActivity.this).equals("")) {
						mPe_ID = getSignListText(ScoreActivity.this);
					}
					// For a real student the row with e_id "0" is updated by its key, which also
					// rewrites its e_id to "-1"; when the update does not touch exactly one row a
					// new row is inserted. Student "0" or none always inserts.
					if(studentId!=null && !studentId.equals("0")) {
						int uu = db.update("studentinfo", scoreData, "rater_id =?  and student_id =?  and e_id =?  and ms_id =?  and es_id =? ", new String[]{app.getLoginInfo().U_ID,studentId,"0",markData.MS_ID,mPe_ID});
						if (uu != 1) {
							Log.i("update20241217", "run: " + uu);
							db.insert("studentinfo", "", scoreData);
						}
					}else {
						db.insert("studentinfo", "", scoreData);
					}
					// After saving, the student's entry, the first one with a matching U_ID, is
					// removed from the pending record list.
					if (app.getRecordList() != null) {
						for (int i = 0; i < app.getRecordList().size(); i++) {
							if (((OrganizeStundentListModle.recordList) app.getRecordList().get(i)).U_ID.toString().equals(studentId)){
								app.getRecordList().remove(i);
								break;
							}
						}
					}

                } else {
					// With an E_ID the row carries exam, station, room and session ids from the
					// login, the student is globalSetting.token, and name and number are read from
					// the labels.
					scoreData.put("unit_code", prefs.getString("companyName", "examco"));
					scoreData.put("url", prefs.getString("ipconfig", "www.examco.example:7777"));
					scoreData.put("e_id", getLoginInfo(ScoreActivity.this).E_ID);
					scoreData.put("es_id", getLoginInfo(ScoreActivity.this).ES_ID);
					scoreData.put("room_id", getLoginInfo(ScoreActivity.this).Room_ID);
					scoreData.put("student_id", app.token);
					scoreData.put("rater_id", getLoginInfo(ScoreActivity.this).U_ID);
					scoreData.put("si_score", scoreFormat.format(calculateScoreFor(ScoreActivity.this, 1)));
					scoreData.put("si_item", markData.MS_Name);
					scoreData.put("ms_id", markData.MS_ID);
					scoreData.put("eu_id", getLoginInfo(ScoreActivity.this).EU_ID);
					scoreData.put("si_items", jsonValue);
					scoreData.put("create_time", app.getLatestTime());
					scoreData.put("student_name", getMaxScoreText(ScoreActivity.this).getText().toString());
                    if (getTimerLabel(ScoreActivity.this).getText().toString().contains("(")){
						scoreData.put("student_num", getTimerLabel(ScoreActivity.this).getText().toString().substring(1,getTimerLabel(ScoreActivity.this).getText().toString().length()-1));
					}else{
						scoreData.put("student_num", getTimerLabel(ScoreActivity.this).getText().toString());
					}
					scoreData.put("score_status","0");
					try {
						scoreData.put("judges_name", URLDecoder.decode(app.getLoginInfo().U_TrueName, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					try {
						scoreData.put("exam_name", URLDecoder.decode(app.getLoginInfo().E_Name, "UTF-8"));
						scoreData.put("station_name", URLDecoder.decode(app.getLoginInfo().ES_Name, "UTF-8"));
						// Every row-list entry is visited, so the last one matching the token sets
						// class_name.
						for (int i = 0; i < app.rowList.size();i++){
							if (app.rowList.get(i).get("U_ID").equals(app.token)){
								scoreData.put("class_name", URLDecoder.decode(app.rowList.get(i).get("itemBanJi").toString(), "UTF-8"));
							}
						}
						scoreData.put("room_names", URLDecoder.decode(app.getLoginInfo().Room_Name, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// A null image path is stored as "0", which is the marker the update below
					// relies on.
					if (getImagePath(ScoreActivity.this) == null){
						scoreData.put("image", "0");
					}else{
						scoreData.put("image", getImagePath(ScoreActivity.this));
					}
					// The question code is the label text with colons removed; "A1: " becomes "A1
					// ".
					if (getIntent().getStringExtra("Qu_ID") != null){
						scoreData.put("qu_code", examineeNameView.getText().toString().replaceAll(":", ""));
						scoreData.put("qu_id",getIntent().getStringExtra("Qu_ID"));
					}else {
						scoreData.put("qu_code", "");
						scoreData.put("qu_id",  "");
					}
					scoreData.put("uu_id", AppUtils.generateUuid());
					scoreData.put("remark", comment);

					// On a first scoring with saved records, a record for this student and sheet
					// updates the stored row whose image is "0" instead of inserting; the insert
					// happens only when the loop reaches the last record without a match.
					if (getIntent().getStringExtra("againScores") == null) {
						if (app.getRecordMaps() != null && app.getRecordMaps().size() > 0) {
							for (int i = 0; i < app.getRecordMaps().size(); i++) {
								if (((HashMap) app.getRecordMaps().get(i)).get("Student_ID").toString().equals(app.token) && ((HashMap) app.getRecordMaps().get(i)).get("MS_ID").toString().equals(markData.MS_ID)) {
									Log.i("zzz", "run111 ");
									ContentValues scoreData1 = new ContentValues();
									scoreData1.put("si_items", jsonValue);
									scoreData1.put("ms_id", markData.MS_ID);
									if (getIntent().getStringExtra("Qu_ID") != null) {
										scoreData1.put("qu_code", examineeNameView.getText().toString().replaceAll(":", ""));
										if (getIntent().getStringExtra("Qu_ID") != null && !getIntent().getStringExtra("Qu_ID").equals("")) {
											scoreData1.put("qu_id", getIntent().getStringExtra("Qu_ID"));
										}
									} else {
										scoreData1.put("qu_code", "");
										scoreData1.put("qu_id", "");
									}
									scoreData.put("create_time", app.getLatestTime());
									scoreData1.put("si_score", scoreFormat.format(calculateScoreFor(ScoreActivity.this, 1)));
									scoreData1.put("remark", comment);
									// This overwrites the stored row for this session and student
									// only where image is "0", which is the value written when no
									// image path was available.
									db.update("studentinfo", scoreData1, "eu_id =?  and e_id =?  and student_id =?  and image =? ", new String[]{app.getLoginInfo().EU_ID, app.getLoginInfo().E_ID, app.token,"0"});
									break;
								}
								if (i == app.getRecordMaps().size() - 1) {
									Log.i("zzz", "run222 ");
									db.insert("studentinfo", "", scoreData);
								}
							}
						} else {
							Log.i("zzz","run333");
							db.insert("studentinfo", "", scoreData);
						}
					}else {
						db.insert("studentinfo", "", scoreData);
					}
				}
				// Closes the helper's database after the write.
				db.close();
			}
		};
		// Only queues the save; the navigation below starts before it runs.
		saveHandle.post(runnable2);

		Intent intent = new Intent();

		SharedPreferences user_info1 = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		Log.i("ContentValues", "addScoreInfo: " + user_info1.getString("putExtra", null));
		//E_ID不为空
		if (globalSetting.getLoginInfo().E_ID !=null){
			// With an E_ID the next screen depends on "putExtra": "0" the scan score screen, "1"
			// the main screen, any other value starts nothing.
			if (user_info1.getString("putExtra", null) != null && user_info1.getString("putExtra", null).equals("0")){
				intent.setClass(ScoreActivity.this,ScanScoreActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else if (user_info1.getString("putExtra", null) != null && user_info1.getString("putExtra", null).equals("1")){
				intent.setClass(ScoreActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			PublicPara.bflag = false;
		}else {
			//E_ID为空时
			PublicPara.bflag = false;
			// Without an E_ID the next screen is always the scan screen, with "activity" 1 while
			// the record list still has entries and 0 otherwise.
			intent.setClass(this, OsceNowScanActivity.class);
			if(globalSetting.getRecordList()!=null && globalSetting.getRecordList().size() > 0){
				intent.putExtra("activity",1);
			}else{
				intent.putExtra("activity",0);
			}
			// Any non-empty checkId marks the next screen as a score
			// check.
			if (!checkId.equals("")) {
				intent.putExtra("checkScore","1");
			}
			startActivity(intent);
		}
	}

    /**
     * Fetches the sheet by MS_ID with a 1 s timeout. When the result is "1" and MS_ModifyDate
     * differs, the new version replaces markData and its cached copy and the list is redrawn.
     */
    public final void reloadMarkData(MarkSheet.MarkData old) {
        String ip = getSharedPreferences("user_info", MODE_PRIVATE).getString("ipconfig", "203.0.113.10:8006");
        String url = prefs.getString("ipPrefix", "http://") + ip + "/HandlerApi/SskApi.ashx";
        Ion.with(this).load(url).setTimeout(1000)
                .setBodyParameter("action", "getSingleMS")
                .setBodyParameter("msId", old.MS_ID)
                .setBodyParameter("token", globalSetting.getLoginInfo().token).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {
                if (e == null) {
                    // The response is converted before its result is checked; the conversion is
                    // only used after the checks pass.
                    MarkSheet.MarkData newInfo = new Gson().fromJson(jsonObject.toString(), MarkSheet.MarkData.class);
                    if (jsonObject.get("result").getAsString().equals("1")) {
                        // Only a changed modification date replaces the sheet; an unchanged one
                        // keeps the current markData and its scores.
                        if (!newInfo.MS_ModifyDate.equals(old.MS_ModifyDate)) {
                            markData = newInfo;
                            // An empty checkId looks up the sheet in the cache maps by
                            // "ScoreInfo_ID"; any other mode looks it up in the mark data list by
                            // MS_ID. Only the first match is replaced.
                            if (ScoreActivity.getSignListText(ScoreActivity.this).equals("")) {
                                if (globalSetting.getCacheMaps() != null) {
                                    for (int j = 0; j < globalSetting.getCacheMaps().size(); j++) {
                                        if (globalSetting.getCacheMaps().get(j).get("ScoreInfo_ID").equals(newInfo.MS_ID)) {
                                            HashMap<String, Object> map = globalSetting.getCacheMaps().get(j);
                                            map.put("marksheet", deepCopy(newInfo));
                                            globalSetting.getCacheMaps().set(j, map);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                if (globalSetting.getMarkDataList() != null) {
                                    for (int k = 0; k < globalSetting.getMarkDataList().size(); k++) {
                                        if (globalSetting.getMarkDataList().get(k).MS_ID.equals(newInfo.MS_ID)) {
                                            globalSetting.getMarkDataList().set(k, (MarkSheet.MarkData) deepCopy(newInfo));
                                            break;
                                        }
                                    }
                                }
                            }
                            // 编辑分数进入
                            if (getIntent().getStringExtra("editScore") != null && getIntent().getStringExtra("editScore").equals("1")) {
                                // In edit mode the scores from the Intent's "infos" are merged
                                // into the new version by mergeMarkData.
                                MarkSheet.MarkData mark = (MarkSheet.MarkData) getIntent().getSerializableExtra("infos");
                                ScoreActivity.doBindMarkData(ScoreActivity.this, mark);
                            }

                            ScoreActivity.getAdapter(ScoreActivity.this).notifyDataSetChanged();
                            for (int p = 0; p < ScoreActivity.getAdapter(ScoreActivity.this).getGroupCount(); p++) {
                                ScoreActivity.getItemsListView(ScoreActivity.this).expandGroup(p);
                            }
                            ScoreActivity.getTotalScoreView(ScoreActivity.this).setText(scoreFormat.format(ScoreActivity.callCalculateTotal(ScoreActivity.this, 1)));
                            DecimalFormat decimalFormat = new DecimalFormat("0.00");
                            // The "/" label shows the full marks of the new version, for example
                            // "/100.00".
                            ScoreActivity.getAverageView(ScoreActivity.this).setText("/" + decimalFormat.format(ScoreActivity.callCalculateTotal(ScoreActivity.this, 0)));
                        }
                        // doLoadMarkSheet runs on every path (changed, unchanged, a result
                        // other than "1", or a request error), so the follow-up step always
                        // happens, with the old data if the refresh failed.
                        ScoreActivity.doLoadMarkSheet(ScoreActivity.this);
                    } else {
                        ScoreActivity.doLoadMarkSheet(ScoreActivity.this);
                    }
                } else {
                    ScoreActivity.doLoadMarkSheet(ScoreActivity.this);
                }
            }
        });
    }

    //深拷贝
    public Object deepCopy(Object obj) {
        // Copies through Java serialization, so every object in the graph must be Serializable. On
        // failure the error is printed and null is returned.
        Object clonedObj = null;
        try {
            // 将对象写入字节流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);

            // 从字节流中读取对象
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            clonedObj = ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return clonedObj;
    }


    /**
     * 完成考核保存图片
     *
     * @return 图片本地路径
     */
    public final String saveScoreImage() {
        // Writes bitmap as a PNG named after the current milliseconds into the "osce" storage
        // directory and returns the path, which is returned even when writing failed.
        String path = AppUtils.getStorageDirectory(ScoreActivity.this, "osce");
        String fn = System.currentTimeMillis() + ".png";
        File file = new File(path, fn);
        ByteArrayOutputStream outStream = null;
        try {
            outStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            byte[] data = outStream.toByteArray();
            if (data != null) {
                //写字节文件
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(data);
                fos.close();
                Log.i(LogTags.TAG, "createFile: ");
            }
        } catch (IOException e) {
            Log.i("imgBug", e + "");
            e.printStackTrace();
        } finally {
            try {
                if (outStream != null)
                    outStream.close();
            } catch (IOException e) {
                Log.i("imgBug2", e + "");
                e.printStackTrace();
            }
        }
        Log.i("path1", path + "/" + fn);
        return path + "/" + fn;
    }

    /**
     * 考官签名图片保存
     */
    public final String saveSignBitmap(Bitmap sign) {
        // Like saveScoreImage but with a fixed file name, so each new signature replaces the
        // previous file; the returned path is what the "writeDialg" preference stores after "1,".
        String path = AppUtils.getStorageDirectory(ScoreActivity.this, "osce");
        String fn = "osceNowSign.png";
        File file = new File(path, fn);
        ByteArrayOutputStream outStream = null;
        try {
            outStream = new ByteArrayOutputStream();
            sign.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            byte[] data = outStream.toByteArray();
            if (data != null) {
                //写字节文件
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(data);
                fos.close();
                Log.i(LogTags.TAG, "createFile: ");
            }
        } catch (IOException e) {
            Log.i("imgBug", e + "");
            e.printStackTrace();
        } finally {
            try {
                if (outStream != null)
                    outStream.close();
            } catch (IOException e) {
                Log.i("imgBug2", e + "");
                e.printStackTrace();
            }
        }
        Log.i("path1", path + "/" + fn);
        return path + "/" + fn;
    }

    public final void showSubmitDialog() {
        // 统计是否还有未打分的子项
        int unscoredCount = 0;
        // Edit-mode confirmation counts only children still holding the prompt text; "-1" children
        // do not block it.
        for (int i = 0; i < markData.item_list.size(); ++i) {
            for (int j = 0; j < markData.item_list.get(i).children_item_list.size(); ++j) {
                if (markData.item_list.get(i).children_item_list.get(j).Item_Score.equals("请评分")) {
                    unscoredCount++;
                }
            }
        }

        if (unscoredCount != 0) { // 存在未打分项，提示用户
            String msg = String.format("还有%d项未打分，请完成打分再提交", unscoredCount);
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle("提示")
                    .setMessage(msg)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
            return;
        }

        // 确认是否提交分数
        final EditText inputField;
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();

        final Window window = dialog.getWindow();
        window.setContentView(R.layout.submission_dialog);   //自定义布局应放在setContentView()之后
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside this AlertDialog bring up the
        // soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);


        LinearLayout root = dialog.findViewById(R.id.submission_dialog_root);
        ViewUtils.adaptLayout(root, true);

        inputField = dialog.findViewById(R.id.sign_et);
        inputField.setFocusable(true);
        inputField.setFocusableInTouchMode(true);
        inputField.requestFocus();
        Handler handler = new Handler();
        // After 500 ms focus is requested again and the keyboard is shown and toggled, once the
        // dialog window is showing.
        handler.postDelayed(new Runnable() {
            public void run() {
                inputField.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputField, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 500);


        LinearLayout okLayout = dialog.findViewById(R.id.submission_layout_ok);
        // EditConfirmListener checks the reason and continues to signing and upload.
        okLayout.setOnClickListener(new EditConfirmListener(this, inputField, dialog));

        ImageView closeImage = dialog.findViewById(R.id.imageView4);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        LinearLayout cancelLayout = dialog.findViewById(R.id.submission_layout_cancel);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 考官设备请求考试成绩
     */
    public final void refreshDeviceScores() {
        // Needs a "deviceIp" set through showIpDialog; without it only a toast is shown. The
        // server is asked for that device's scores with a 10 s timeout.
        SharedPreferences pref = this.getSharedPreferences("user_info", MODE_PRIVATE);
        if (!pref.contains("deviceIp") || pref.getString("deviceIp", "").equals("")) {
            Toast.makeText(this, "请去登录页面设置设备IP", Toast.LENGTH_LONG).show();
            return;
        }

        String ip = pref.getString("deviceIp", null);
        String ipConfig = pref.getString("ipconfig", null);
        String url = pref.getString("ipPrefix", "http://") + ipConfig + "/AppDataInterface/HandScore.aspx/SearchEquipScore";
        Ion.with(this).load(url).setTimeout(10000)
                .setBodyParameter("ip", ip)
                .setBodyParameter("token", globalSetting.getLoginInfo().token)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {
                if (e != null) {
                    Toast.makeText(ScoreActivity.this, "设备IP地址错误" + e, Toast.LENGTH_LONG).show();
                } else {
                    final Gson gson = new Gson();
                    ConnectScoreModle scoreModle = (ConnectScoreModle) gson.fromJson(jsonObject, new TypeToken<ConnectScoreModle>() {
                    }.getType());

                    // Result "0" changes nothing; "1" copies each score whose MSI_ID matches a
                    // child and is not "-1"; "-99" asks the user to log in again.
                    if (scoreModle.result.equals("0")) {
                    } else if (scoreModle.result.equals("1")) {
                        for (int i = 0; i < scoreModle.score_list.size(); ++i) {
                            for (int j = 0; j < markData.item_list.size(); ++j) {
                                for (int k = 0; k < markData.item_list.get(j).children_item_list.size(); ++k) {

                                    if (scoreModle.score_list.get(i).MSI_ID.equals(markData.item_list.get(j).children_item_list.get(k).MSI_ID) && !scoreModle.score_list.get(i).MSI_SCORE.equals("-1")) {
                                        // Double.valueOf followed by scoreFormat turns "7.5" into
                                        // "7.50", the format used for scores elsewhere.
                                        markData.item_list.get(j).children_item_list.get(k).Item_Score = scoreFormat.format(Double.valueOf(scoreModle.score_list.get(i).MSI_SCORE));
                                    }
                                }
                            }
                        }
                        ScoreActivity.getAdapter(ScoreActivity.this).notifyDataSetChanged();
                        ScoreActivity.getTotalScoreView(ScoreActivity.this).setText(scoreFormat.format(ScoreActivity.callCalculateTotal(ScoreActivity.this, 1)));
                        Log.e("zdz6", "zdz6");
                    } else if (scoreModle.result.equals("-99")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ScoreActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        });
    }

    public final String formatElapsedTime(long displayMs) {
        // Formats a duration as HH:mm:ss by treating it as a time after the epoch in GMT+0; 125000
        // gives "00:02:05". Durations of 24 hours or more wrap around, and -1000 gives "23:59:59".
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return format.format(new Date(displayMs));
    }


    /**
     * bind ms info to view
     */
    public final void bindHeader() {
        // Fills the sheet name, reads MarkSheetNumber2 into ignoreUnscored, redraws and expands
        // all groups, and shows the full-marks label; the header hides when the sheet has no marks
        // or "IsSign" is set.
        try {
            gradeView.setText(URLDecoder.decode(markData.MS_Name, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            gradeView.setText(markData.MS_Name);
        }

        // 是否忽略未打分项
        if (markData.MarkSheetNumber2.equals("0")) {
            ignoreUnscored = true;
        } else {
            ignoreUnscored = false;
        }
        // The redraw and expansion come after ignoreUnscored is set, because getChildView reads
        // it.
        adapter2.notifyDataSetChanged();
        for (int j = 0; j < adapter2.getGroupCount(); j++) {
            itemListView.expandGroup(j);
        }

        DecimalFormat df = new DecimalFormat("0.00");
        // calculateTotal(0) sums the non-negative maximums, so items of 10, 5 and -2 give
        // "/15.00". Like every call it also fills unscored items in score mode "0".
        averageText.setText("/" + df.format(calculateTotal(0)));
        if (calculateTotal(0) == 0 || getIntent().getStringExtra("IsSign") != null) {
            headerLayout.setVisibility(View.GONE);
            if (globalSetting.loginInfo.E_ID == null) {
                hintText.setVisibility(View.INVISIBLE);
                messageView.setVisibility(View.INVISIBLE);
                batchView.setVisibility(View.GONE);
            } else {
                hintText.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.VISIBLE);
                batchView.setVisibility(View.GONE);
            }
        } else {
            headerLayout.setVisibility(View.VISIBLE);
        }
    }

	public final void submitScore(final String sendContent, final String status) {
		// Tells the server the student finished, choosing the single- or multi-response endpoint
		// by E_Type, with a 5 s timeout. On success with IsScoreAll "1" it broadcasts sendContent
		// and marks the row as examined with the new total.
		Log.i("state123", sendContent);
		SharedPreferences sp = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		Gson g = new Gson();
		String ip = sp.getString("ipconfig", null);
		String ipPrefix = sp.getString("ipPrefix", "http://");
		String strconfig = ipPrefix;

		if (globalSetting.getLoginInfo().E_Type.equals("2"))// 单题
		{
			strconfig = strconfig + ip + "/AppDataInterface/HandScore.aspx/SingleResponseStudentFinish";
		} else if (globalSetting.getLoginInfo().E_Type.equals("3")
				|| globalSetting.getLoginInfo().E_Type.equals("4"))// 多题
		{
			strconfig = strconfig + ip + "/AppDataInterface/HandScore.aspx/MultiResponseStudentFinish";
		}

		Type type = new TypeToken<SocketSendModel>() {
		}.getType();
		// sendContent must contain a "{", since the text from it onward is parsed as the JSON part
		// of the message.
		int jsonStart = sendContent.indexOf("{");
		String str_json = sendContent.substring(jsonStart);
		SocketSendModel test = g.fromJson(str_json, type);
		((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.B) Ion.with(getApplicationContext()).load(strconfig)).setTimeout(5000)
				.setMultipartParameter("E_ID", globalSetting.getLoginInfo().E_ID)
				.setMultipartParameter("ES_ID", globalSetting.getLoginInfo().ES_ID)
				.setMultipartParameter("Student_ID", globalSetting.token))
				.setMultipartParameter("token", globalSetting.getLoginInfo().token))
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e,
							JsonObject response) {
						// On a request failure nothing local is changed; the original content and
						// status are handed to doShowTip.
						if (e != null) {
							doShowTip(
									ScoreActivity.this,
									sendContent,
									status);
							return;
						}

						Log.i("state123", response + "");
						String result = response.get("result")
								.getAsString();
						// The response must carry "result" and "IsScoreAll"; only result "1" with
						// IsScoreAll "1" counts as complete.
						if (result != null && result.equals("1")
								&& response.get("IsScoreAll").getAsString().equals("1")) {
							Intent intent = new Intent();// 放入广播状态
							intent.setAction("com.upload.BroadcastReceiver");
							intent.putExtra("sendContent",
									sendContent);
							sendBroadcast(intent);

							// 修改已考状态
							GlobalSetting myApp = (GlobalSetting) getApplication();
							// Marks the current row as examined and stores the total; in
							// rescoring, blank comma slots are filled with the total instead of
							// replacing the whole list.
							for (HashMap<String, Object> temp_rowList : myApp.rowList) {
								String sUid = (String) temp_rowList
										.get("U_ID");

								String itemName = (String) temp_rowList
										.get("itemName");

								Log.i("zzz111", "myApp.gStudentId:"
										+ myApp.token + "-----sUid"
										+ sUid);
								// 分数
								if (sUid.equals(myApp.token)) {
									temp_rowList.put("itemZhuangtai",
											"已考");
									String translate = df2.format(callCalculateTotal(ScoreActivity.this, 1));
									if(getIntent().getStringExtra("againScores") == null) {
										temp_rowList.put("itemFenshu",
												translate);
									}else{
										//多人模型，只赋值该用户的未提交的信息
										String itemFenshu = temp_rowList.get("itemFenshu").toString();
										String[] scores = itemFenshu.split(",");
										for(int i=0;i<scores.length;i++){
											if(scores[i].trim().isEmpty()){
												scores[i] = translate;
											}
										}
										StringBuilder sb = new StringBuilder();
										for(int i=0;i<scores.length;i++){
											sb.append(scores[i]);
											if(i != scores.length - 1){
												sb.append(",");
											}
										}
										temp_rowList.put("itemFenshu", sb.toString());
									}
									Log.i("zzz123", "sUid " + sUid
											+ "--itemZhuangtai"
											+ temp_rowList
													.get("itemZhuangtai")
											+ "--name" + itemName);
									break;
								}
							}
							// 分值
							for (HashMap<String, Object> temp_rowList : myApp.rowList) {
								if (temp_rowList.get("U_ID").equals(
										myApp.token)) {
									if(getIntent().getStringExtra("againScores") == null) {
										temp_rowList.put("itemFenshu",
												df2.format(callCalculateTotal(ScoreActivity.this, 1)));
									} else {

										String itemFenshu = temp_rowList.get("itemFenshu").toString();
										String[] scores = itemFenshu.split(",");
										for (int i = 0; i < scores.length; i++) {
											if (scores[i].trim().isEmpty()) {
												scores[i] = df2.format(callCalculateTotal(ScoreActivity.this, 1));
											}
										}
										StringBuilder sb = new StringBuilder();
										for (int i = 0; i < scores.length; i++) {
											sb.append(scores[i]);
											if (i != scores.length - 1) {
												sb.append(",");
											}
										}
										temp_rowList.put("itemFenshu", sb.toString());
									}
									break;
								}
							}

							// Multi-response types stay on this screen. Single-response sets
							// SE_Status "3", then opens the next screen chosen by "putExtra" and
							// finishes.
							if (myApp.getLoginInfo().E_Type.equals("3")
									|| myApp.getLoginInfo().E_Type
											.equals("4")) {//多题模式采用原始的通知，单题模式发自定义的广播。
								status.equals("1");
							}else{
								for (HashMap<String, Object> temp_rowList : myApp.rowList){

									if(temp_rowList.get("U_ID").equals(myApp.token)){

										temp_rowList.put("itemFenshu",df2.format(callCalculateTotal(ScoreActivity.this, 1)));
										temp_rowList.put("SE_Status", "3");
										break;
									}
								}
								Intent nextIntent = new Intent();
								SharedPreferences sp = getSharedPreferences(
										"user_info", Context.MODE_PRIVATE);

								Log.i("ContentValues", "addScoreInfo: "
										+ sp.getString("putExtra", null));
								if (sp.getString("putExtra", null) != null
										&& sp.getString("putExtra", null)
												.equals("0")) {
									nextIntent.setClass(ScoreActivity.this,
											ResponseActivity.class);
								} else if (sp.getString("putExtra", null) != null
										&& sp.getString("putExtra", null)
												.equals("1")) {
									nextIntent.setClass(ScoreActivity.this,
											MainActivity.class);
								} else if (sp.getString("putExtra", null) != null
										&& sp.getString("putExtra", null)
												.equals("2")) {
									nextIntent.setClass(ScoreActivity.this,
											ResponseActivity.class);
								}
								startActivity(nextIntent);
								finish();
							}
							return;

						}
						// Result "3" with IsScoreAll "1" changes nothing here; "-99" asks for a
						// new login; any other result opens the screen chosen by "putExtra" ("0"
						// scan score, "1" main, "2" response) and finishes.
						if(result != null && result.equals("3")
								&& response.get("IsScoreAll").getAsString().equals("1")){
							status.equals("1");
						}
						else if (result != null && result.equals("-99")) {
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									ScoreActivity.this,
									AlertDialog.THEME_HOLO_LIGHT);
							dialog.setMessage("用户登录已过期，请重新登录");

							dialog.setCancelable(false);
							dialog.setTitle("错误");
							dialog.setPositiveButton(
									"确认",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// 关闭当前界面，跳转到登陆
											Intent intent = new Intent(
													ScoreActivity.this,
													LoginActivity.class);
											startActivity(intent);
											finish();
										}
									});
							dialog.create().show();
						} else {
							Intent intent = new Intent();
							SharedPreferences sp = getSharedPreferences(
									"user_info", Context.MODE_PRIVATE);

							Log.i("ContentValues", "addScoreInfo: "
									+ sp.getString("putExtra", null));
							if (sp.getString("putExtra", null) != null
									&& sp.getString("putExtra", null)
											.equals("0")) {
								intent.setClass(ScoreActivity.this,
										ScanScoreActivity.class);
							} else if (sp.getString("putExtra", null) != null
									&& sp.getString("putExtra", null)
											.equals("1")) {
								intent.setClass(ScoreActivity.this,
										MainActivity.class);
							} else if (sp.getString("putExtra", null) != null
									&& sp.getString("putExtra", null)
											.equals("2")) {
								intent.setClass(ScoreActivity.this,
										ResponseActivity.class);
							}
							startActivity(intent);
							finish();
						}
					}
				});
	}

	/**
	 * 获取本地保存分数
	 */
	public final void loadLocalScore() {
		// Reads the stored row for this rater, student, sheet and session. A found row is merged
		// or loaded and its remark kept in pendingScore; otherwise a blank row is inserted on the
		// second call. Edit mode, student "0" and the demo user are skipped.
		if (getIntent().getStringExtra("editScore") != null
				&& getIntent().getStringExtra("editScore").equals("1")) {
			return; // 编辑分数 直接 return
		}
		if (studentId != null && studentId.equals("0")) {
			return;
		}

		if (getIntent().getStringExtra("userID") != null
				&& getIntent().getStringExtra("userID").equals("-1")) {
			return;
		}

		sLoginInfo = globalSetting.loginInfo;
		String[] columns = new String[] { "eu_id", "e_id", "student_id",
				"si_items", "si_score", "remark", "qu_code", "ms_id" };

		SQLiteDatabase sdb = DatabaseManager.getInstance().openDatabase();
		GlobalSetting myApp = (GlobalSetting) getApplication();
		// e_id "0" and es_id checkId or "-1" form the same key that saveScores updates.
		String e_id = "0", es_id = checkId;

		if (es_id.equals("")) {
			es_id = "-1";
		}

		// Rows are read in _id order and each overwrites the previous, so the newest matching row
		// wins.
		Cursor csr = sdb.query(
				"studentinfo",
				columns,
				"rater_id =?  and student_id =?  and e_id =?  and ms_id =?  and es_id =? ",
				new String[] { myApp.getLoginInfo().U_ID, studentId, e_id,
						markData.MS_ID, es_id }, null, null, "_id asc", null);
		if (csr != null && csr.getCount() > 0) {// 查看数据库是否存在此学生此答案卷的分数
			while (csr.moveToNext()) {
				Gson gson = new Gson();
				Type type = new TypeToken<MarkSheet.MarkData>() {
				}.getType();
				// Without an E_ID the stored scores are merged into the current sheet version by
				// mergeMarkData; with one, the stored sheet replaces markData as it is.
				if (myApp.getLoginInfo().E_ID == null) {
					mergeMarkData((MarkSheet.MarkData) gson.fromJson(csr.getString(3), type));
				} else {
					markData = gson.fromJson(csr.getString(3), type);
				}
				pendingScore = csr.getString(5);
			}
			csr.close();
		} else { // 没有就保存上
			if (csr != null) {
				csr.close();
			}
			// The first call that finds no row only sets the flag and returns; the insert happens
			// on the following call, which clears the flag again.
			if (!DB_NoScoreFlag) {
				DB_NoScoreFlag = true;
				return;
			}

			String temp = gson.toJson(markData);// 分数
			ContentValues values = new ContentValues();
			values.put("e_id", "0");
			if (checkId.equals("")) {
				values.put("es_id", "-1");
			} else {

				// When the "Student_Count" extra is "0" the entry is appended without searching
				// the list.
				if(getIntent().getStringExtra("Student_Count")!=null && getIntent().getStringExtra("Student_Count").equals("0"))
				{
					CheckInfoModle.User_List User_List_Local = new CheckInfoModle.User_List();
					User_List_Local.IsSubmitScore="0";
					User_List_Local.U_ID=studentId;
					User_List_Local.U_TrueName=answerTag;
					User_List_Local.U_Name=scoreText;
					List<CheckInfoModle.User_List> m_NewUserList = myApp.getUserList();
					m_NewUserList.add(User_List_Local);
					myApp.setUserList(m_NewUserList);
				}
				else
				{
				for (int i = 0; i < myApp.getUserList().size(); i++) {

					if (myApp.getUserList().get(i).U_ID.equals(studentId)
							|| myApp.getUserList().get(i).U_Name
									.equals(answerTag)) {

						myApp.getUserList().get(i).IsSubmitScore = "0";
						break;
					}
					if (i == myApp.getUserList().size() - 1) {
						CheckInfoModle.User_List User_List_Local = new CheckInfoModle.User_List();
						User_List_Local.IsSubmitScore="0";
						User_List_Local.U_ID=studentId;
						User_List_Local.U_TrueName=answerTag;
						User_List_Local.U_Name=scoreText;
						myApp.getUserList().add(User_List_Local);
					}
				}
				}
				values.put("es_id", checkId);
			}

			values.put("unit_code",
					prefs.getString("companyName", "sampleco"));
			values.put("url", prefs.getString("ipconfig", "www.exam-server.example:7777"));
			values.put("room_id", "-1");
			values.put("student_id", studentId);// 学生id
			values.put("rater_id", sLoginInfo.U_ID);
			values.put("si_score", "");
			values.put("si_item", markData.MS_Name);
			values.put("ms_id", markData.MS_ID);
			values.put("eu_id", "-1");
			values.put("si_items", temp);
			values.put("image", "");
			values.put("remark", comment);

			values.put("student_name", answerTag);// 学生姓名
			values.put("student_num", scoreText);// 学生学号

			// The condition reduces to a latest time that is non-null and non-empty; otherwise the
			// device clock is used.
			if(myApp.getLatestTime() != null && (myApp.getLatestTime() == null || !myApp.getLatestTime().equals(""))){
				values.put("create_time", myApp.getLatestTime());
			}else{
				values.put("create_time", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
			}
			values.put("uu_id", AppUtils.generateUuid());
			values.put("score_status", "0");// 成绩状态
			try {
				values.put("judges_name", URLDecoder.decode(myApp.getLoginInfo().U_TrueName,"UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			values.put("dots", "dots:"+gson.toJson(dotList));

			sdb.insert("studentinfo", "", values);
			DB_NoScoreFlag = false;
		}
		// The release runs on both paths; the early returns above happen before the database is
		// opened.
		DatabaseManager.getInstance().release();
	}

	/**
	 * 加载学生
	 */
	public final void loadStudentList() {
		// Fetches up to 1000 students for the login's exam, station and room, rebuilds ets as row
		// maps, refreshes the current examinee's labels, and finishes with a notice if the
		// examinee is no longer listed.
		final GlobalSetting myApp = (GlobalSetting) getApplication();

		sLoginInfo = myApp.loginInfo;

		SharedPreferences sp = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// Without "ipconfig" nothing is requested.
		if (!sp.contains("ipconfig")) {
			return;
		}
		String ip = sp.getString("ipconfig", null);
		String ipPrefix = sp.getString("ipPrefix", "http://");
		String strconfig = ipPrefix + ip + "/AppDataInterface/HandScore.aspx/SearchStudentInfo";

		((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.B) Ion.with(this)
				.load(strconfig))
				.setBodyParameter("E_ID", sLoginInfo.E_ID)
				.setBodyParameter("ES_ID", sLoginInfo.ES_ID)
				.setBodyParameter("Room_ID", sLoginInfo.Room_ID)
				.setBodyParameter("U_ID", sLoginInfo.U_ID))
				.setBodyParameter("search_type", "1"))
				.setBodyParameter("search_keyword", ""))
				.setBodyParameter("page_index", "1"))
				.setBodyParameter("page_size", "1000"))
				.setBodyParameter("token", myApp.getLoginInfo().token))
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>(){
					@Override
					public void onCompleted(Exception e, JsonObject result) {
				if (e != null) {
							return;
				}
						// 处理返回的学生信息
						try {
                            // Cleared before parsing, so a failed parse leaves the list empty.
                            getItems(ScoreActivity.this).clear();
						Type type = new TypeToken<StudentInfo>(){
						}.getType();
						StudentInfo student_info;
						student_info = new Gson().fromJson(result,type);
						myApp.studentInfo = student_info;
							for (StudentInfo.Student student : student_info.student_list) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("itemImage", 2131165706);
								map.put("itemName",URLDecoder.decode(student.U_TrueName,"UTF-8"));
								map.put("itemTime", student.Exam_StartTime);
								map.put("itemKaohao",URLDecoder.decode(student.EStu_ExamNumber,"UTF-8"));
								map.put("itemXuehao",URLDecoder.decode(student.U_Name,"UTF-8"));
								map.put("itemBanJi", URLDecoder.decode(student.O_Name,"UTF-8"));
								map.put("itemFenshu", student.student_score);
								map.put("U_ID", student.U_ID);

								map.put("itemEndTime", student.Exam_EndTime);
								map.put("IsVirtual",student.IsVirtual);
								map.put("MS_ID",student.MS_ID);

								map.put("SE_Status", student.SE_Status);

								// A student_state of "2" is stored as "0" under "sore"; any other
								// value is copied.
								if(student.student_state.equals("2")){
									map.put("sore", "0");
								}else{
									map.put("sore", student.student_state);
								}

								if(student.BatchNo!=null){
									map.put("BatchNo", student.BatchNo);
								}

                                getItems(ScoreActivity.this).add(map);
							}

                            for (int j = 0; j < getItems(ScoreActivity.this).size(); j++) {
								HashMap<String, Object> temp_map = (HashMap<String, Object>) getItems(ScoreActivity.this).get(j);
                                // Requires a "userID" extra, because it is compared without a null
                                // check.
                                if (myApp.token.equals(temp_map.get("U_ID")) && !getIntent().getStringExtra("userID").equals("-1")) {
                                    // isPaused returns allowScroll and getFinished returns
                                    // hideCodeName, so the number loses its parentheses only when
                                    // both are true, as in onCreate.
                                    if (isPaused(ScoreActivity.this)) {
                                        if (getFinished(ScoreActivity.this)) {
                                            getTimerLabel(ScoreActivity.this).setText(URLDecoder.decode(((String) temp_map.get("itemXuehao")),"UTF-8"));
                                        } else {
                                            getTimerLabel(ScoreActivity.this).setText("(" + (URLDecoder.decode(((String) temp_map.get("itemXuehao")),"UTF-8") + ")"));
                                        }
                                    } else {
                                        getTimerLabel(ScoreActivity.this).setText("(" + (URLDecoder.decode(((String) temp_map.get("itemXuehao")),"UTF-8") + ")"));
                                    }
                                    getMaxScoreText(ScoreActivity.this).setText(URLDecoder.decode(((String) temp_map.get("itemName")),"UTF-8"));

                                    if (temp_map.get("BatchNo") != null
											&& !temp_map.get("BatchNo").equals("")) {
                                        getTimeText(ScoreActivity.this).setText(
												URLDecoder.decode(
														((String) temp_map.get("BatchNo")),
														"UTF-8"));
                                        getStudentCodeView(ScoreActivity.this).setText(
												URLDecoder.decode(
														((String) temp_map.get("BatchNo")),
														"UTF-8"));
									}
                                    break;
                                }
                                // Reaching the last row without a match means the examinee is no
                                // longer listed: the refresh timer stops and a non-cancellable
                                // dialog finishes the screen.
                                if (!myApp.token.equals(temp_map.get("U_ID")) && j == getItems(ScoreActivity.this).size() - 1 && !getIntent().getStringExtra("userID").equals("-1")) {
                                    if (getAutoSaveTimer(ScoreActivity.this) != null) {
                                        getAutoSaveTimer(ScoreActivity.this).cancel();
                                        setAutoSaveTimer(ScoreActivity.this, null);
									}
                                    new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT)
											.setTitle("提示").setMessage("当前学生已被解绑！")
											.setCancelable(false)
											.setPositiveButton("确定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
                                                            finish();
														}

													}).show();
								}
							}

							// 登录过期
							if(student_info.result.equals("-99")){
								AlertDialog.Builder dialog = new AlertDialog.Builder(
										ScoreActivity.this,
										AlertDialog.THEME_HOLO_LIGHT);
								dialog.setMessage("用户登录已过期，请重新登录");

								dialog.setCancelable(false);
								dialog.setTitle("错误");
								dialog.setPositiveButton(
										"确认",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												// 关闭当前界面，跳转到登陆
												Intent intent = new Intent(
														ScoreActivity.this,
														LoginActivity.class);
												startActivity(intent);
												finish();
											}
										});
								dialog.create().show();
							}

						} catch (Exception e1) {
							e1.printStackTrace();
						}

					}
				});
	}

	public final void showAlert(String message) {
		// The OK button finishes the activity, so this alert also ends scoring.
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

								finish();
							}

						}).show();
	}

	public final Double calculateTotal(int totalRules) {
		// totalRules 0 returns the sum of non-negative maximums; any other value returns the sum
		// of given scores, where deduction scores are negative and lower it. A negative sum
		// returns 0, so given 1 and a deduction of -3 give 0.
		Double result = 0.0;
		Double total = 0.0;
		Double division = 0.0;
		hasSpecialScore = false; // reset flag

		if (markSheet != null || markData != null) {
			// total: sum of item maximums, division: sum of given scores
			for (int i = 0; i < markData.item_list.size(); i++) {
				for (int j = 0; j < markData.item_list.get(i).children_item_list
						.size(); j++) {

					MarkSheet.children_item item = markData.item_list.get(i).children_item_list
							.get(j);

					if (item.MSI_Score.contains("-")) {
						total += Double.valueOf("0.00");
					} else {
						total += Double.valueOf(item.MSI_Score);
					}

					if (item.Item_Score.equals("-1")) {
						// In scoreMode "0" an unscored item ("-1") is written back into
						// markData as its maximum, so this call changes the sheet. Example:
						// maximums 10 and 5 with scores "-1" and "3" give a total of 15 and a
						// given sum of 13.
						if (scoreMode.equals("0")) {
							String temp = "" + item.MSI_Score;
							if (temp.contains("-"))
								temp = "0.00";
							item.Item_Score = temp;
						}

						// In mode "1" an item can still be "-1" here, and such items add nothing.
						if (!item.Item_Score.equals("请评分")
								&& !item.MSI_Score.contains("-")
								&& !item.Item_Score.equals("-1")) {
							division += Double.valueOf(item.Item_Score);
						}
					} else {

						// A Score_Type "2" item whose score equals its first rule's score sets
						// hasSpecialScore.
						if (item.Score_Type.equals("2")
								&& item.Item_Score
										.equals(item.item_detail_list.get(0).MSIRD_Score)) {
							hasSpecialScore = true;
						}

						if (!item.Item_Score.equals("请评分")) {
							division += Double.valueOf(item.Item_Score);
						}
					}
				}
			}
		}

		if (totalRules == 0) {
			return total;
		}
		// Unless ignoreUnscored is set, a special score makes the result 0 whatever the other
		// items hold.
		if (!ignoreUnscored && hasSpecialScore) {
			Log.e("zdz11", "zdz11");
			return result;
		}

		if (!(division < 0.0)) {
			result = division;
		}
		Log.e("zdz12", "" + result);
		return result;
	}

	public final void showAlert2(String content){
		// Non-cancellable notice whose OK button only closes it.
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		alertDialog.setCancelable(false);
		alertDialog.setTitle("提示").setMessage(content).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
				.show();
	}

	// mode为0时返回满分合计，否则返回已得分数
	public final Double calculateScore(int mode) {
		// Unlike calculateTotal, negative maximums are added to the full-marks sum and a negative
		// score is returned as it is.
		Double score = 0D; //已得分数
		Double totalScore = 0d; //满分合计
		hasSpecialScore = false;
		int i, j;
		MarkSheet.children_item subItem;

		if (markSheet == null && markData == null) {
			// 没有评分项，无需判断
		} else {
			for (i = 0; i < markData.item_list.size(); i++) {
				for (j = 0; j < markData.item_list.get(i).children_item_list
						.size(); j++) {
					subItem = markData.item_list.get(i).children_item_list.get(j);

					// 累加满分
					totalScore = totalScore + Double.valueOf(subItem.MSI_Score);
					if (subItem.Item_Score.equals("-1")) {
						if(scoreMode.equals("0")) { //0分制,默认取满分
							String score_msi=String.valueOf(subItem.MSI_Score);
							if(score_msi.contains("-")){
								score_msi="0.00";
							}
							subItem.Item_Score = score_msi;
						}
					} else {
						//特殊分数判断
						if (subItem.Score_Type.equals("2")) {
							// 判断评分项的评分是否是零分
							if (subItem.Item_Score.equals(subItem.item_detail_list.get(0).MSIRD_Score))
							{
								hasSpecialScore = true;
							}
						}

						// 求总分
						if(!subItem.Item_Score.equals("请评分")){
							score = score + new Double(subItem.Item_Score) ;
						}
					}
				}
			}
		}
		if(mode==0) {
			return totalScore;
		}else{
			if(ignoreUnscored==false)
			{
				if(hasSpecialScore==true)//是否有一票否决项
				{
					score=0d;
				}
			}
			return score;
		}
	}

	public final void submitScores() {
		// A second call within 2 s of the previous one returns at once.
		if (ScoreActivity.isDoubleClick() == true) {
			return;
		}
        // A pending local row is created now, so later updates find a row to change.
        if(DB_NoScoreFlag)
        {
			Log.i(LogTags.TAG, "dbNoScoreBoo");
			loadLocalScore();
		}
		// 演示用户直接结束
		if(getIntent().getStringExtra("userID")!=null&&getIntent().getStringExtra("userID").equals("-1")){
			if(globalSetting.getLoginInfo().IsAppStore!=null&&globalSetting.getLoginInfo().IsAppStore.equals("1"))
			{
				showAlert("演示完成");
				return;
			}
		}
		Boolean ifCheckScoreRule = false;
		Boolean ifNocompletedItem = false;
		int hasNulScoreItem = 0;
		int ifSelectedChildFlag = -1;
		int ifSelectedChild2Flag = 0;
		int indexflag = 0;
		int unscoredCount = 0;

		if (ScoreActivity.this.markSheet == null && ScoreActivity.this.markData == null) {
			// 没有评分单,没有打分项无需判断
		} else {
			boolean hasItemList = true;
			MarkSheet myMarkSheet = ((GlobalSetting) this.getApplication())
					.getMarkSheet();
			if(myMarkSheet == null || myMarkSheet.mark_sheet_list == null || myMarkSheet.mark_sheet_list.size() <= 0)
			{
				if(ScoreActivity.this.markData == null || ScoreActivity.this.markData.item_list == null)
				{
					hasItemList = false;
				}
					
			}
			
			// 提交之前的评分规则判断
			if (hasItemList) {
				// indexflag and ifSelectedChildFlag stop advancing at the first missing item, so
				// the list can scroll to it; indexflag counts from one.
				for (int i = 0; i < markData.item_list.size(); i++) {
					if(ifNocompletedItem == false)
					{
						indexflag += 1;
						ifSelectedChildFlag = -1;
					}
					for (int j = 0; j < markData.item_list.get(i).children_item_list
							.size(); j++) {
						MarkSheet.children_item item = markData.item_list.get(i).children_item_list
								.get(j);
						if(ifNocompletedItem == false)
						{
							ifSelectedChildFlag += 1;
						}

						// In score mode "1" a missing item counts, except slider items worth
						// "0.00" or less. In mode "0" prompt-text items count separately and "-1"
						// items get their maximum.
						if(item.Item_Score.equals("-1") || item.Item_Score.equals("请评分")){
							if(scoreMode.equals("1")) {
								if(item.Score_Type.equals("0")){
									//满分为0或负分的项不计
									if(!item.MSI_Score.equals("0.00")&&!item.MSI_Score.contains("-")){
										ifNocompletedItem = true;
										hasNulScoreItem += 1;
										if(item.Item_Score.equals("请评分")){
											ifSelectedChild2Flag +=1;
										}
									}
								}else{
									ifNocompletedItem = true;
									hasNulScoreItem += 1;
									if(item.Item_Score.equals("请评分")){
										ifSelectedChild2Flag +=1;
									}
								}
							}
									else {
										if(item.Item_Score.equals("请评分")) {
											ifSelectedChild2Flag += 1;
										}else{
											String score_msi = String.valueOf(item.MSI_Score);
											item.Item_Score = score_msi;
										}
									}
						}
					}
				}
			}
		}

		// 是否忽略未打分项目，或者特殊分数规则
		if (ignoreUnscored == false) {
			// 无一票否决项，且有打分项未评分
			if (!hasSpecialScore && ifNocompletedItem) {
				// 提交之前的评分规则判断，如果未打满，则不允许提交，并提示
				ifCheckScoreRule = true;
				unscoredCount = hasNulScoreItem;
			}
		} else {
			// 提交专家验证才检查评分项是否全部打分
			if(Integer.parseInt(this.prefs.getString("verification_score",
					"0")) == 1){
				if(hasNulScoreItem != 0) {
					ifCheckScoreRule = true;
					unscoredCount = hasNulScoreItem;
				}
			}
			// With ignoreUnscored set, prompt-text items still block submission even without the
			// verification setting.
			if(!ifCheckScoreRule && ifSelectedChild2Flag != 0){
					ifCheckScoreRule=true;
					unscoredCount = ifSelectedChild2Flag;
			}


		}
		if (ifCheckScoreRule == true) {
			// setSelectedChild takes a zero-based group, hence indexflag minus one.
			itemListView.setSelectedChild(indexflag -1, ifSelectedChildFlag, true);
			String messageString = String.format("还有%d项未打分，请完成打分再提交",unscoredCount);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			alertDialog.setTitle("提示").setMessage(messageString).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
					.show();
			return;
		}
		// 校验结束

		GlobalSetting globalSetting = (GlobalSetting) this.getApplication();
		loginInfo = globalSetting.loginInfo;
		SharedPreferences sp = this.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// Without "ipconfig" the method stops here, before anything is saved or signed.
		if (!sp.contains("ipconfig")) {
			return;
		}

		String ipString = sp.getString("ipconfig", null);
		String ipUrl = sp.getString("ipPrefix", "http://") + ipString
				+ "/AppDataInterface/HandScore.aspx" + "/CheckExamStatus";

		// The status request is asynchronous, so the saving or signing below goes ahead, and a
		// "-2" or "-99" dialog can appear over whatever shows at that time.
		if(loginInfo != null && loginInfo.E_ID != null) {
			Ion.with(ScoreActivity.this).load(ipUrl).setTimeout(5000)
					.setBodyParameter("E_ID", loginInfo.E_ID)
					.setBodyParameter("token", globalSetting.getLoginInfo().token)
					.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception err, JsonObject result) {
					if (err != null) {
						return;
					}

					JSONObject jResult;
					try {
						jResult = new JSONObject(result.toString());
						String sResult = jResult.getString("result");
						// Result "-2" clears the shared login state, returns to login, and stops
						// the upload sockets through broadcasts; "-99" only returns to login.
						if (sResult.equals("-2")) {

							new AlertDialog.Builder(ScoreActivity.this, 3)
									.setTitle("提示").setMessage(jResult.getString("msg"))
									.setCancelable(false)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											globalSetting
													.setRowList(null);
											globalSetting
													.setMarkSheet(null);
											globalSetting
													.setStudentId(null);
											globalSetting.setUserName(null);

											MainActivity.tURL = null;
											ScanScoreActivity.currentMarkSheet = null;
											Intent intent_to_back_login = new Intent(
													ScoreActivity.this,
													LoginActivity.class);
											intent_to_back_login
													.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent_to_back_login);

											if (globalSetting
													.getLoginInfo().E_Type != null
													&& (globalSetting
													.getLoginInfo().E_Type
													.equals("2")
													|| globalSetting
													.getLoginInfo().E_Type
													.equals("3") || globalSetting
													.getLoginInfo().E_Type
													.equals("4"))) {
												// 先关闭后台的一个接收分数的service
												Intent it2 = new Intent();
												it2.setAction("com.upload.BroadcastReceiver");
												it2.putExtra("stopSocket",
														"stopSocket");
												sendBroadcast(it2);
											}

											Intent it = new Intent(
													"com.tellyes.osce.MainLayoutUpload");
											it.putExtra("stopSocket",
													"stopSocket");
											LocalBroadcastManager.getInstance(
													getApplicationContext())
													.sendBroadcast(it);
										}
									}).show();

						}else if (sResult.equals("-99")) {
							//用户信息有误，重新登录
							AlertDialog.Builder builder = new AlertDialog.Builder(ScoreActivity.this, 3);
							builder.setMessage("用户登录已过期，请重新登录");
							builder.setCancelable(false);
							builder.setTitle("错误");
							builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(ScoreActivity.this, LoginActivity.class);
									startActivity(intent);
									finish();
								}
							});
							builder.create().show();

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		// For a store login with exam type "1", IsGroup "0", global student id "0" and a first
		// scoring, the row is marked 已保存 and saveScore runs without a signature.
		if (globalSetting.getLoginInfo() != null
				&& globalSetting.getLoginInfo().IsAppStore != null
				&& globalSetting.getLoginInfo().IsAppStore.equals("1")
				&& globalSetting.getLoginInfo().E_Type.equals("1")
				&& globalSetting.getLoginInfo().IsGroup.equals("0")
				&& globalSetting.getStudentId().equals("0")
				&& (getIntent().getStringExtra("againScores") == null)) {
			if(getIntent().getStringExtra("againScores") == null){
				for (HashMap<String, Object> hashMap : globalSetting.rowList) {
					String sUid = (String) hashMap
							.get("U_ID");
					String stuName = (String) hashMap
							.get("itemName");
					Log.i("zzz111", "myApp.gStudentId:"
							+ globalSetting.token
							+ "-----sUid" + sUid);
					if (sUid.equals(globalSetting.token)) {
						hashMap.put("itemZhuangtai", "已保存");
						hashMap.put("itemFenshu",
								this.scoreFormat.format(calculateTotal(1)));
						Log.i("zzz123", "sUid " + sUid
								+ "--itemZhuangtai"
								+ hashMap.get("itemZhuangtai")
								+ "--name" + stuName);
						break;
					}
				}
			}

			// In score mode "1" remaining "-1" items become "0.00", and a rating item at "0.00"
			// gets rating "1", before the sheet is saved.
			for (int i = 0; i < markData.item_list.size(); i++) {
				for (int j = 0; j < markData.item_list.get(i).children_item_list
						.size(); j++) {
					MarkSheet.children_item item = markData.item_list.get(i).children_item_list
							.get(j);
					if(item.Item_Score.equals("-1") && scoreMode.equals("1")){
						item.Item_Score = "0.00";
					}
					if (item.Score_Type.equals("1")) {
						if(item.Item_Score.equals("0.00") && scoreMode.equals("1")) {
							item.rating = "1";
						}
					}
				}
			}
			saveScore();
		} else {
			for (int i = 0; i < markData.item_list.size(); i++) {
				for (int j = 0; j < markData.item_list.get(i).children_item_list
						.size(); j++) {
					MarkSheet.children_item item = markData.item_list.get(i).children_item_list
							.get(j);
					if(item.Item_Score.equals("-1") && scoreMode.equals("1")){
						item.Item_Score = "0.00";
					}
					if (item.Score_Type.equals("1")) {
						if(item.Item_Score.equals("0.00") && scoreMode.equals("1")) {
							item.rating = "1";
						}
					}
				}
			}


			// Without an E_ID the signature dialog receives name, number and the total, or "-1"
			// for the total when the sheet has no marks or "IsSign" is set.
			if(globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID == null)
			{
				String writeDialg = sp.getString("writeDialg", "0");
				if(writeDialg.equals("0"))
				{
					// 弹出签名对话框
					String s1 = "-1";
					if (calculateTotal(0).doubleValue() != 0d && getIntent().getStringExtra("IsSign") == null) {
						s1 = this.scoreFormat.format(calculateTotal(1));
					}
					final SignatureDialog signatureDialog = new SignatureDialog(
							this, new SignatureCallback() {// 回调函数，保存签名
						@Override
						public void onSignature(Object paramAnonymousObject) {
							ScoreActivity.setBitmap(ScoreActivity.this,
									ScoreActivity.callScaleBitmap(ScoreActivity.this, (Bitmap) paramAnonymousObject));
							ScoreActivity.setImagePath(ScoreActivity.this,
									ScoreActivity.callBuildScoreJson(ScoreActivity.this));
							if(globalSetting.getLoginInfo().E_ID == null) {
								// When the global setting is enabled, the signature file is saved
								// and "writeDialg" becomes "1," followed by its path, so the next
								// submit offers it; otherwise it is reset to "0".
								if (globalSetting.isEnabled()) {
									sp.edit()
											.putString(
													"writeDialg",
													"1,"
															+ ScoreActivity.callEncodeBitmap(
															ScoreActivity.this,
															(Bitmap) paramAnonymousObject)).commit();
								} else {
									sp.edit().putString("writeDialg", "0").commit();
								}
							}

							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inSampleSize = 15;
							opts.inTempStorage = new byte[5 * 1024];
							BitmapFactory.decodeFile(ScoreActivity.getImagePath(ScoreActivity.this), opts);
						}
					}, this.handler, this.answerTag, this.scoreText, s1);

					signatureDialog.show();
				}
				else
				{
					String  sign_content = sp.getString("writeDialg", "0");
					if(sign_content.equals("0")){
						Toast.makeText(globalSetting,"当前无保存的签名",Toast.LENGTH_SHORT).show();
						final SignatureDialog signatureDialog = new SignatureDialog(this, new SignatureCallback() {// 回调函数，保存签名
							@Override
							public void onSignature(Object paramAnonymousObject) {
								ScoreActivity.setBitmap(ScoreActivity.this, ScoreActivity.callScaleBitmap(ScoreActivity.this, (Bitmap) paramAnonymousObject));
								ScoreActivity.setImagePath(ScoreActivity.this, ScoreActivity.callBuildScoreJson(ScoreActivity.this));
								if(globalSetting.getLoginInfo().E_ID == null) {
									if (globalSetting.isEnabled()) {
										sp.edit().putString("writeDialg", "1," + ScoreActivity.callEncodeBitmap(ScoreActivity.this, (Bitmap) paramAnonymousObject)).commit();
									} else {
										sp.edit().putString("writeDialg", "0").commit();
									}
								}

								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inSampleSize = 15;
								opts.inTempStorage = new byte[5 * 1024];
								BitmapFactory.decodeFile(ScoreActivity.getImagePath(ScoreActivity.this), opts);
							}
						}, this.handler, this.answerTag, this.scoreText, this.scoreFormat.format(calculateTotal(1)));
						signatureDialog.show();
					}else {
						// The stored value is "1," followed by the path. Spaces are removed before
						// splitting, and the PNG bytes at that path are passed to the dialog.
						String array[] = sign_content.replace(" ", "").split(",");

						List list = Arrays.asList(array);
						imagePath = (String) list.get(1);
						byte[] bitmap = AppUtils.loadBitmapAsPng(imagePath);
						final SignatureDialog signatureDialog = new SignatureDialog(this, new SignatureCallback() {// 回调函数，保存签名
							@Override
							public void onSignature(Object paramAnonymousObject) {
								ScoreActivity.setBitmap(ScoreActivity.this, ScoreActivity.callScaleBitmap(ScoreActivity.this, (Bitmap) paramAnonymousObject));
								ScoreActivity.setImagePath(ScoreActivity.this, ScoreActivity.callBuildScoreJson(ScoreActivity.this));
								if (globalSetting.isEnabled()) {
									sp.edit().putString("writeDialg", "1," + ScoreActivity.callEncodeBitmap(ScoreActivity.this, (Bitmap) paramAnonymousObject)).commit();
								} else {
									sp.edit().putString("writeDialg", "0").commit();
									}

							}
						}, this.handler, this.answerTag, this.scoreText, this.scoreFormat.format(calculateTotal(1)),bitmap);
						signatureDialog.show();

					}

				}
			}

			else {
				// With an E_ID the dialog gets only the handler; the rescore variant also passes
				// true.
				String writeDialg = sp.getString("writeDialg", "0");
				if (writeDialg.equals("0")) {
					final SignatureDialog signatureDialog;
					if(getIntent().getStringExtra("againScores") != null){
						signatureDialog = new SignatureDialog(
								this, new SignatureCallback() {// 回调函数，保存签名
							@Override
							public void onSignature(Object paramAnonymousObject) {
								ScoreActivity.setBitmap(ScoreActivity.this, ScoreActivity.callScaleBitmap(ScoreActivity.this, (Bitmap) paramAnonymousObject));
								ScoreActivity.setImagePath(ScoreActivity.this, ScoreActivity.callBuildScoreJson(ScoreActivity.this));
								if (globalSetting.isEnabled()) {
									sp.edit().putString("writeDialg", "1," + ScoreActivity.callEncodeBitmap(ScoreActivity.this, (Bitmap) paramAnonymousObject)).commit();
								} else {
									sp.edit().putString("writeDialg", "0").commit();
								}

							}
						}, this.handler, true);
					}
					else {
						signatureDialog = new SignatureDialog(
								this, new SignatureCallback() {// 回调函数，保存签名
							@Override
							public void onSignature(Object paramAnonymousObject) {
								ScoreActivity.setBitmap(ScoreActivity.this, ScoreActivity.callScaleBitmap(ScoreActivity.this, (Bitmap) paramAnonymousObject));
								ScoreActivity.setImagePath(ScoreActivity.this, ScoreActivity.callBuildScoreJson(ScoreActivity.this));
								if (globalSetting.isEnabled()) {
									sp.edit().putString("writeDialg", "1," + ScoreActivity.callEncodeBitmap(ScoreActivity.this, (Bitmap) paramAnonymousObject)).commit();
								} else {
									sp.edit().putString("writeDialg", "0").commit();
								}

							}
						}, this.handler);
					}

					signatureDialog.show();
				} else {
					String signContent = sp.getString("writeDialg", "0");
					if (getIntent().getStringExtra("againScores") != null) {
						String array[] = signContent.replace(" ", "").split(",");

						List list = Arrays.asList(array);
						imagePath = (String) list.get(1);
						byte[] bitmap = AppUtils.loadBitmapAsPng(imagePath);
						final SignatureDialog signatureDialog = new SignatureDialog(this, new SignatureCallback() {// 回调函数，保存签名
							@Override
							public void onSignature(Object paramAnonymousObject) {
								ScoreActivity.setBitmap(ScoreActivity.this, ScoreActivity.callScaleBitmap(ScoreActivity.this, (Bitmap) paramAnonymousObject));
								ScoreActivity.setImagePath(ScoreActivity.this, ScoreActivity.callBuildScoreJson(ScoreActivity.this));
								if (globalSetting.isEnabled()) {
									sp.edit().putString("writeDialg", "1," + ScoreActivity.callEncodeBitmap(ScoreActivity.this, (Bitmap) paramAnonymousObject)).commit();
								} else {
									sp.edit().putString("writeDialg", "0").commit();
								}
							}
						}, this.handler, bitmap, true);
						signatureDialog.show();
					} else {
						String array[] = signContent.replace(" ", "").split(",");

						List list = Arrays.asList(array);
						imagePath = (String) list.get(1);
						byte[] bitmap = AppUtils.loadBitmapAsPng(imagePath);
						final  SignatureDialog signatureDialog = new SignatureDialog(this, new SignatureCallback() {// 回调函数，保存签名
							@Override
							public void onSignature(Object paramAnonymousObject) {
								ScoreActivity.setBitmap(ScoreActivity.this, ScoreActivity.callScaleBitmap(ScoreActivity.this, (Bitmap) paramAnonymousObject));
								ScoreActivity.setImagePath(ScoreActivity.this, ScoreActivity.callBuildScoreJson(ScoreActivity.this));
								if (globalSetting.isEnabled()) {
									sp.edit().putString("writeDialg", "1," + ScoreActivity.callEncodeBitmap(ScoreActivity.this, (Bitmap) paramAnonymousObject)).commit();
								} else {
									sp.edit().putString("writeDialg", "0").commit();
								}

							}
						}, this.handler, bitmap);
						signatureDialog.show();
					}
				}
			}
		}
	}

    //请求MultiResponseStudentBack接口，成功后跳转到ResponseActivity
    public final void submitMultiResponse() {
        // Reports the current student back to the server. Result "1" in switch state "3" clears
        // the student's sheet assignment, then opens ResponseActivity with the exam number, which
        // is then cleared.
        loginInfo = globalSetting.loginInfo;

        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        if (!preferences.contains("ipconfig")) {
            return;
        }
        String IPAddress = preferences.getString("ipconfig", null);                       //获取ip地址


        String priv = preferences.getString("ipPrefix", "http://");//获取地址前缀


        String url = priv + IPAddress + "/AppDataInterface/HandScore.aspx/MultiResponseStudentBack";

        if (loginInfo == null || loginInfo.E_ID == null) return;
        Builders.Any.U httpBuild = (Builders.Any.U) ((Builders.Any.B) Ion.with(this)
                .load(url)).setTimeout(5000)
                .setBodyParameter("E_ID", loginInfo.E_ID)
                .setBodyParameter("ES_ID", loginInfo.ES_ID)
                .setBodyParameter("Student_ID", globalSetting.getToken());
        ((Builders.Any.U) httpBuild.setBodyParameter("token", globalSetting.getLoginInfo().token)).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {
                if (e != null) {
                    return;
                }
                // A switch on a String compares with equals, so the cases match by content; any
                // other result shows a network error toast.
                switch (jsonObject.get("result").getAsString()) {
                    case "1":
                        if (globalSetting.getSwitchState().equals("3")) {
                            for (HashMap map : globalSetting.rowList) {
                                if (map.get("U_ID").toString().equals(globalSetting.token)) {
                                    map.put("MS_ID", "");
                                    map.put("Qu_Code", "");
                                    map.put("Qu_ID", "");
                                }
                            }
                        }
                        Intent intent = new Intent(ScoreActivity.this, ResponseActivity.class);
                        intent.putExtra("SocketUID", globalSetting.getExamNo());
                        globalSetting.setExamNo("");
                        startActivity(intent);
                        finish();
                        break;
                    case "-99":
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", (dialog, which) -> {
                            Intent intent1 = new Intent(ScoreActivity.this, LoginActivity.class);
                            startActivity(intent1);
                            finish();
                        });
                        builder.create().show();

                        break;
                    case "-2":
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder1.setMessage("当前考试已失效，请点击确定重新登录");
                        builder1.setCancelable(false);
                        builder1.setTitle("错误");
                        builder1.setPositiveButton("确认", (dialog, which) -> {
                            Intent intent1 = new Intent(ScoreActivity.this, LoginActivity.class);
                            startActivity(intent1);
                            finish();
                        });
                        builder1.create().show();

                        break;
                    default:
                        Toast.makeText(globalSetting, "网络连接错误", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }


    //增加新的打分板块进行替换
    public final void mergeMarkData(MarkSheet.MarkData markData2) {
        // Starts from a fresh copy of the current sheet version, from the mark data list in a
        // check session or from the cache maps otherwise, and copies the stored scores from
        // markData2 into it. Items whose structure changed are reset to the prompt text and must
        // be scored again.
        MarkSheet.MarkData markData1 = new MarkSheet.MarkData();
        if (!checkId.equals("")) {
            if (globalSetting.getMarkDataList() != null) {
                for (int m = 0; m < globalSetting.getMarkDataList().size(); m++) {
                    if ((globalSetting.getMarkDataList().get(m)).MS_ID.equals(markData2.MS_ID)) {
                        markData1 = (MarkSheet.MarkData) deepCopy((globalSetting.getMarkDataList().get(m)));
                        break;
                    }
                }
            }
            // If no version was found in a check session, the current markData itself is the base
            // and is changed in place.
            if (markData1.item_list == null) {
                markData1 = markData;
            }
        } else {
            if (globalSetting.getCacheMaps() != null) {
                for (int n = 0; n < globalSetting.getCacheMaps().size(); n++) {
                    if (globalSetting.getCacheMaps().get(n).get("ScoreInfo_ID").equals(markData2.MS_ID)) {
                        markData1 = (MarkSheet.MarkData) deepCopy(globalSetting.getCacheMaps().get(n).get("marksheet"));
                        break;
                    }
                }
            }
        }
        // When the base has no item list nothing is merged or redrawn.
        if (markData1 != null && markData1.item_list != null) {
            for (int i = 0; i < markData1.item_list.size(); i++) {
                // Groups match by MSI_ID; a group missing from the stored data has every child
                // whose maximum is not "0.00" reset.
                for (int l = 0; l < markData2.item_list.size(); l++) {
                    if (markData1.item_list.get(i).MSI_ID.equals(markData2.item_list.get(l).MSI_ID)) {
                        for (int j = 0; j < markData1.item_list.get(i).children_item_list.size(); j++) {
                            // A stored group without children resets every child of the matching
                            // group.
                            if (markData2.item_list.get(l).children_item_list.size() == 0) {
                                markData1.item_list.get(i).children_item_list.get(j).Item_Score = "请评分";
                                againFlag = Boolean.TRUE;
                            } else {
                                //相同的大题
                                for (int k = 0; k < markData2.item_list.get(l).children_item_list.size(); k++) {
                                    // Slider children take the stored score when id, maximum and
                                    // type all match; reaching the last stored child without a
                                    // match resets the child unless its maximum is "0.00".
                                    if (markData1.item_list.get(i).children_item_list.get(j).Score_Type.equals("0")) {
                                        if (markData1.item_list.get(i).children_item_list.get(j).MSI_ID.equals(markData2.item_list.get(l).children_item_list.get(k).MSI_ID) && markData1.item_list.get(i).children_item_list.get(j).MSI_Score.equals(markData2.item_list.get(l).children_item_list.get(k).MSI_Score) && markData1.item_list.get(i).children_item_list.get(j).Score_Type.equals(markData2.item_list.get(l).children_item_list.get(k).Score_Type)) {
                                            markData1.item_list.get(i).children_item_list.get(j).Item_Score = markData2.item_list.get(l).children_item_list.get(k).Item_Score;
                                            break;
                                        } else {
                                            if (markData2.item_list.get(l).children_item_list.size() - 1 == k) {
                                                if (!markData1.item_list.get(i).children_item_list.get(j).MSI_Score.equals("0.00")) {
                                                    markData1.item_list.get(i).children_item_list.get(j).Item_Score = "请评分";
                                                    againFlag = Boolean.TRUE;
                                                }
                                            }
                                        }
                                    } else if (markData1.item_list.get(i).children_item_list.get(j).Score_Type.equals("1")) {
                                        // Rating children also compare their rules by score. The
                                        // stored score and rating are taken when the last base
                                        // rule finds a match and the child was not already reset;
                                        // a rule with no stored counterpart resets the child.
                                        if (markData1.item_list.get(i).children_item_list.get(j).MSI_ID.equals(markData2.item_list.get(l).children_item_list.get(k).MSI_ID) && markData1.item_list.get(i).children_item_list.get(j).MSI_Score.equals(markData2.item_list.get(l).children_item_list.get(k).MSI_Score) && markData1.item_list.get(i).children_item_list.get(j).Score_Type.equals(markData2.item_list.get(l).children_item_list.get(k).Score_Type)) {
                                            //小题
                                            for (int m = 0; m < markData1.item_list.get(i).children_item_list.get(j).item_detail_list.size(); m++) {
                                                for (int n = 0; n < markData2.item_list.get(l).children_item_list.get(k).item_detail_list.size(); n++) {
                                                    if (markData1.item_list.get(i).children_item_list.get(j).item_detail_list.get(m).MSIRD_Score.equals(markData2.item_list.get(l).children_item_list.get(k).item_detail_list.get(n).MSIRD_Score)) {
                                                        if (markData1.item_list.get(i).children_item_list.get(j).item_detail_list.size() - 1 == m && !markData1.item_list.get(i).children_item_list.get(j).Item_Score.equals("请评分")) {
                                                            markData1.item_list.get(i).children_item_list.get(j).Item_Score = markData2.item_list.get(l).children_item_list.get(k).Item_Score;
                                                            markData1.item_list.get(i).children_item_list.get(j).rating = markData2.item_list.get(l).children_item_list.get(k).rating;

                                                        }
                                                        break;
                                                    } else {
                                                        if (markData2.item_list.get(l).children_item_list.get(k).item_detail_list.size() - 1 == n) {
                                                            if (!markData1.item_list.get(i).children_item_list.get(j).MSI_Score.equals("0.00")) {
                                                                markData1.item_list.get(i).children_item_list.get(j).Item_Score = "请评分";
                                                                againFlag = Boolean.TRUE;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        } else {

                                            if (markData2.item_list.get(l).children_item_list.size() - 1 == k) {
                                                if (!markData1.item_list.get(i).children_item_list.get(j).MSI_Score.equals("0.00")) {
                                                    markData1.item_list.get(i).children_item_list.get(j).Item_Score = "请评分";
                                                    againFlag = Boolean.TRUE;
                                                }
                                            }
                                        }
                                    } else if (markData1.item_list.get(i).children_item_list.get(j).Score_Type.equals("2")) {
                                        // Toggle children follow the same rule comparison and take
                                        // the stored score and yesorno when the last base rule
                                        // matches.
                                        if (markData1.item_list.get(i).children_item_list.get(j).MSI_ID.equals(markData2.item_list.get(l).children_item_list.get(k).MSI_ID) && markData1.item_list.get(i).children_item_list.get(j).MSI_Score.equals(markData2.item_list.get(l).children_item_list.get(k).MSI_Score) && markData1.item_list.get(i).children_item_list.get(j).Score_Type.equals(markData2.item_list.get(l).children_item_list.get(k).Score_Type)) {
                                            //相同的小题
                                            for (int m = 0; m < markData1.item_list.get(i).children_item_list.get(j).item_detail_list.size(); m++) {
                                                for (int n = 0; n < markData2.item_list.get(l).children_item_list.get(k).item_detail_list.size(); n++) {

                                                    if (markData1.item_list.get(i).children_item_list.get(j).item_detail_list.get(m).MSIRD_Score.equals(markData2.item_list.get(l).children_item_list.get(k).item_detail_list.get(n).MSIRD_Score)) {
                                                        if (markData1.item_list.get(i).children_item_list.get(j).item_detail_list.size() - 1 == m) {
                                                            markData1.item_list.get(i).children_item_list.get(j).Item_Score = markData2.item_list.get(l).children_item_list.get(k).Item_Score;
                                                            markData1.item_list.get(i).children_item_list.get(j).yesorno = markData2.item_list.get(l).children_item_list.get(k).yesorno;
                                                        }
                                                        break;
                                                    } else {
                                                        if (markData2.item_list.get(l).children_item_list.get(k).item_detail_list.size() - 1 == n) {
                                                            if (!markData1.item_list.get(i).children_item_list.get(j).MSI_Score.equals("0.00")) {
                                                                markData1.item_list.get(i).children_item_list.get(j).Item_Score = "请评分";
                                                                againFlag = Boolean.TRUE;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        } else {
                                            if (markData2.item_list.get(l).children_item_list.size() - 1 == k) {
                                                if (!markData1.item_list.get(i).children_item_list.get(j).MSI_Score.equals("0.00")) {
                                                    markData1.item_list.get(i).children_item_list.get(j).Item_Score = "请评分";
                                                    againFlag = Boolean.TRUE;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                        break;
                    } else {
                        if (markData2.item_list.size() - 1 == l) {
                            for (int k = 0; k < markData1.item_list.get(i).children_item_list.size(); k++) {
                                if (!markData1.item_list.get(i).children_item_list.get(k).MSI_Score.equals("0.00")) {
                                    markData1.item_list.get(i).children_item_list.get(k).Item_Score = "请评分";
                                    againFlag = Boolean.TRUE;
                                }
                            }
                        }
                    }
                }

            }

            // One dialog reports all resets together, then the flag is cleared for the next merge.
            if (againFlag) {
                AppUtils.showRatingDialog(this);
                againFlag = Boolean.FALSE;
            }
            // The merged copy becomes markData, and the list is redrawn with every group expanded.
            markData = markData1;
            adapter2.notifyDataSetChanged();
            for (int i = 0; i < adapter2.getGroupCount(); i++) {
                this.itemListView.expandGroup(i);
            }
        }
    }


    public int pxToSp(float pxValue) {
        // Converts pixels to sp rounded to the nearest whole number; 42 px at a scaled density of
        // 3 gives 14.
        float scaledDensity = this.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scaledDensity + 0.5F);
    }


    /**
     * Scales the bitmap to 568x300.
     */
    public final Bitmap resizeBitmap(Bitmap source) {
        // Scales each axis separately, so the aspect ratio is not kept; 1136x900 becomes 568x300
        // with factors 0.5 and 0.333.
        int width = source.getWidth();
        int height = source.getHeight();
        float scaleX = (float) 568 / width;
        float scaleY = (float) 300 / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        Bitmap resized = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
        StringBuilder builder = new StringBuilder();
        builder.append("");
        int size = resized.getWidth();
        builder.append(size);
        String text = builder.toString();
        Log.i("resizedBitmap.width", text);
        builder = new StringBuilder();
        builder.append("");
        size = resized.getHeight();
        builder.append(size);
        text = builder.toString();
        Log.i("resizedBitmap.height", text);
        return resized;
    }

    public final void finishScoring() {

        // Sends the finish message for the current exam number, updates that student's row (total,
        // 未上传, SE_Status "3", sore "0") and opens the screen chosen by "putExtra".
        Map<String, String> map = new HashMap<>();

        if (globalSetting.getExamNo() != null) {
            map.put("Student_ID", globalSetting.getExamNo());
        }

        submitScore("StudentFinish " + gson.toJson(map), "1");

        String acceptUID;//当前打分学生的UID
        for (HashMap map2 : globalSetting.rowList) {
            acceptUID = (String) map2.get("U_ID");
            // Every row whose U_ID is the exam number is updated; this loop does not stop at the
            // first match.
            if (globalSetting.getExamNo().equals(acceptUID)) {
                if (getIntent().getStringExtra("againScores") == null) {
                    map2.put("itemFenshu", scoreFormat.format(calculateTotal(1)));
                } else {
                    String tempstr=map2.get("itemFenshu").toString();
                    String[] str = tempstr.split(",");

                    //分段成绩可能为空，判断是否为空
                    for (int i = 0; i < str.length; i++) {
                        if (str[i].trim().isEmpty()) {
                            str[i] = scoreFormat.format(calculateTotal(1));
                        }
                    }

                    StringBuilder str1 = new StringBuilder(); // 用StringBuilder拼接成绩
                    for (int i = 0; i < str.length; i++) {

                        str1.append(str[i]);
                        if (i < str.length - 1) {
                            str1.append(",");
                        }
                    }
                    map2.put("itemFenshu", str1.toString());
                }

                map2.put("itemZhuangtai", "未上传");
                map2.put("SE_Status", "3");
                map2.put("sore", "0");

            }
        }

        Intent intent1 = new Intent();
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        Log.i("ContentValues", "addScoreInfo: " + preferences.getString("putExtra", null));
        if (preferences.getString("putExtra", null) != null && preferences.getString("putExtra", null).equals("0")) {
            intent1.setClass(ScoreActivity.this, ResponseActivity.class);
        } else if (preferences.getString("putExtra", null) != null && preferences.getString("putExtra", null).equals("1")) {
            intent1.setClass(ScoreActivity.this, MainActivity.class);
        } else if (preferences.getString("putExtra", null) != null && preferences.getString("putExtra", null).equals("2")) {
            intent1.setClass(ScoreActivity.this, ResponseActivity.class);
        }



        startActivity(intent1);
        this.finish();
    }

    public final void submitScores2() {
        // Submit path for E_ID devices with exam types "2" to "4": counts unscored items as
        // submitScores does, blocks on them, then opens a signature dialog, reusing a saved
        // signature when "writeDialg" holds one.
        boolean hasUnScored = false;//未打分
        int unScoredCount = 0;//未评分数
        int groupPosition = -1;
        int childPosition = -1;
        if ((markSheet != null || markData != null) && ((GlobalSetting) this.getApplication()).getMarkSheet().mark_sheet_list.size() > 0) {
            for (int i = 0; i < markData.item_list.size(); i++) {
                if (!hasUnScored) {
                    groupPosition++;
                    childPosition = -1;
                }
                for (int k = 0; k < markData.item_list.get(i).children_item_list.size(); k++) {
                    MarkSheet.children_item child = markData.item_list.get(i).children_item_list.get(k);
                    if (!hasUnScored) {
                        childPosition++;
                    }
                    if (child.Item_Score.equals("-1")) {
                        if (scoreMode.equals("1")) {
                            if (!child.Score_Type.equals("0") || (!child.MSI_Score.equals("0.00") && !child.MSI_Score.contains("-"))) {
                                unScoredCount++;
                                hasUnScored = true;
                            }
                        } else {
                            // In score mode "0" an unscored item takes its maximum as it stands.
                            child.Item_Score = child.MSI_Score;
                        }
                    }
                }
            }
        }
        if (!ignoreUnscored) {
            if (!hasSpecialScore && (hasUnScored)) {
                itemListView.setSelectedChild(groupPosition, childPosition, true);
                String message = String.format("还有%d项未打分，请完成打分再提交", unScoredCount);
                new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                return;
            }
        } else {
            // verification_score is parsed as an int; only 1 turns on the check when
            // ignoreUnscored is set.
            if (Integer.parseInt(this.prefs.getString("verification_score", "0")) == 1 && unScoredCount != 0) {
                itemListView.setSelectedChild(groupPosition, childPosition, true);
                String message = String.format("还有%d项未打分，请完成打分再提交", unScoredCount);
                new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                return;
            }
        }

        PublicPara.bflag = false;

        String writeDialg = this.prefs.getString("writeDialg", "0");
        if (writeDialg.equals("0")) {
            new SignatureDialog(this, new SignatureCallback() {
                @Override
                public void onSignature(Object obj) {
                    Bitmap bitmap = callScaleBitmap(ScoreActivity.this, (Bitmap) obj);
                    setBitmap(ScoreActivity.this, bitmap);
                    setImagePath(ScoreActivity.this, callBuildScoreJson(ScoreActivity.this));
                    if (globalSetting.isEnabled()) {
                        prefs.edit().putString("writeDialg", "1," + callEncodeBitmap(ScoreActivity.this, (Bitmap) obj)).commit();
                    } else {
                        prefs.edit().putString("writeDialg", "0").commit();
                    }
                }
            }, handler).show();
        } else {
            List<String> parts = Arrays.asList(writeDialg.replace(" ", "").split(","));
            imagePath = parts.get(1);
            new SignatureDialog(ScoreActivity.this, new SignatureCallback() {
                @Override
                public void onSignature(Object obj) {
                    Bitmap bitmap = callScaleBitmap(ScoreActivity.this, (Bitmap) obj);
                    setBitmap(ScoreActivity.this, bitmap);
                    setImagePath(ScoreActivity.this, callBuildScoreJson(ScoreActivity.this));
                    if (globalSetting.isEnabled()) {
                        prefs.edit().putString("writeDialg", "1," + callEncodeBitmap(ScoreActivity.this, (Bitmap) obj)).commit();
                    } else {
                        prefs.edit().putString("writeDialg", "0").commit();
                    }
                }
            }, handler, AppUtils.loadBitmapAsPng(imagePath)).show();
        }
    }

    public final void saveScoreToDatabase() {
        // Saves an edited result to the row whose uu_id is the Intent's "uuid", then opens
        // CheckScoreSeeActivity when "source_activity" is set, and finishes.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("si_score", scoreFormat.format(calculateTotal(1)));
        String markDataJson = gson.toJson(markData);
        contentValues.put("si_items", markDataJson);
        contentValues.put("remark", comment);
        contentValues.put("image", imagePath);
        db.update("studentinfo", contentValues, "uu_id =? ", new String[]{getIntent().getStringExtra("uuid")});
        DatabaseManager.getInstance().release();
        if (getIntent().getStringExtra("source_activity") != null) {
            Intent intent = new Intent(ScoreActivity.this, CheckScoreSeeActivity.class);
            intent.putExtra("uuid", getIntent().getStringExtra("uuid"));
            intent.putExtra("score", scoreFormat.format(calculateTotal(1)));
            intent.putExtra("marksheet", markDataJson);
            intent.putExtra("image", imagePath);
            intent.putExtra("comment", comment);
            startActivity(intent);
        }
        ScoreActivity.this.finish();
    }

    public void showIpDialog() {
        // Dialog for the device IP used by refreshDeviceScores. The field is prefilled only when
        // "ipconfig" exists, and the input is trimmed and passed through
        // AppUtils.replaceFullWidthPunctuation before it is stored.
        SharedPreferences sharedPreferences = getSharedPreferences(
                "user_info", Context.MODE_PRIVATE);
        final EditText editText = new EditText(this);
        if (sharedPreferences.contains("ipconfig")) {
            editText.setText(sharedPreferences.getString("deviceIp", ""));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ScoreActivity.this,
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("请输入ip地址").setIcon(android.R.drawable.ic_dialog_info)
                .setView(editText).setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getApplicationContext(), "设置成功",
                        Toast.LENGTH_LONG).show();
                getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                        .putString("deviceIp", AppUtils.replaceFullWidthPunctuation(editText.getText().toString().trim())).commit();
            }
        });
        builder.show();
    }

    /**
     * 高亮处理
     *
     * @param MSIR_ID    试题编号
     * @param score_item 显示作答文本的视图
     */
    public final void highlightMark(String MSIR_ID, TextView score_item) {
        SpannableStringBuilder style = new SpannableStringBuilder(
                score_item.getText().toString());
        // For each dot with this MSIR_ID the range from StartPos to EndPos gets white text on the
        // mark_list colour; both positions must lie within the text. With no dots the view returns
        // to black text on list_come.
        if (dotList != null && dotList.size() != 0) {
            for (int i = 0; i < dotList.size(); i++) {
                // 高亮一个试题里的多处理过的点
                if (MSIR_ID.equals(dotList.get(i).get("MSIR_ID"))) {
                    style.setSpan(new ForegroundColorSpan(Color.WHITE),
                            Integer.valueOf(dotList.get(i).get("StartPos")
                                    .toString()),
                            Integer.valueOf(dotList.get(i).get("EndPos")
                                    .toString()), 33);
                    style.setSpan(
                            new BackgroundColorSpan(getResources().getColor(
                                    R.color.mark_list)),
                            Integer.valueOf(dotList.get(i).get("StartPos")
                                    .toString()),
                            Integer.valueOf(dotList.get(i).get("EndPos")
                                    .toString()), 33);
                }
            }
            score_item.setText(style);
        } else if (dotList.size() == 0) {
            // 恢复
            score_item.setTextColor(Color.BLACK);
            score_item.setBackgroundColor(getResources().getColor(R.color.list_come));
            score_item.setText(style);
        }

    }

    /**
     * 更改字体大小
     *
     * @param sign 0:缩小，其他:放大
     */
    public final void adjustTextSize(int sign) {
        // 字号保持在 10 到 40 之间
        if (sign == 0) {
            // The size is read from the first registered view and converted to sp; 16 steps to 15
            // or 17, and the bounds stop at 11 and 39, so scoreViews must not be empty.
            if ((pxToSp(scoreViews.get(0).getTextSize()) - 1) > 10) {
                columnCount = pxToSp(scoreViews.get(0).getTextSize()) - 1;
                for (int i = 0; i < scoreViews.size(); i++) {
                    scoreViews.get(i).setTextSize(columnCount);
                }
            }
        } else {
            if ((pxToSp(scoreViews.get(0).getTextSize()) + 1) < 40) {
                columnCount = pxToSp(scoreViews.get(0).getTextSize()) + 1;
                for (int i = 0; i < scoreViews.size(); i++) {
                    scoreViews.get(i).setTextSize(columnCount);
                }
            }
        }
    }

    /**
     * 交替发送 what 为 1 和 3 的消息
     */
    public final void sendAlternatingMessage() {
        // Runs every 200 ms in the last exam minute: even ticks redraw the digits and odd ticks
        // clear them, which makes them blink.
        elapsedMillis += 1;
        if (elapsedMillis % 2 == 0) {
            Message m2 = handler.obtainMessage();
            m2.what = 1;
            m2.sendToTarget();
        } else {
            Message m2 = handler.obtainMessage();
            m2.what = 3;
            m2.sendToTarget();
        }
    }

	public final void sendBlinkMessage(){
		// The same blink for the scoring countdown, alternating what 2 (redraw) and what 3
		// (clear).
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
		// Starts a 2 s fade but sets the view GONE at once; clearing isMaskShow stops the scroll
		// listener from posting more calls.
		if (view == null) {
			return;
		}
		view.clearAnimation();
		Animation animation = new AlphaAnimation(1.0F, 0.0F);
		animation.setFillAfter(true);
		animation.setRepeatCount(0);
		animation.setDuration(2000L);
		view.startAnimation(animation);
		view.setVisibility(View.GONE);
		isMaskShow = false;
	}

	/**
	 * 上传成绩
	 */
	public final void submitScore(String reason) {
		// Edit upload: sends items, total, reason, comment and the signature file. On result "1"
		// it updates the current row's score, or this question's slot when Qu_ID lists several,
		// and finishes.
		MarkSheet.MarkData data = markData;
		String itemsJson = gson.toJson(data.item_list);
		GlobalSetting application = (GlobalSetting) getApplication();
		loginInfo = application.loginInfo;
		String ipConfig = prefs.getString("ipconfig", null);
		String url = prefs.getString("ipPrefix", "http://") + ipConfig + "/AppDataInterface/HandScore.aspx/UpdateScoreInfo";
		Ion.with(this)
				.load(url)
				.setMultipartParameter("examTableID", loginInfo.E_ID)
				.setMultipartParameter("token", application.getLoginInfo().token)
				.setMultipartParameter("examStationID", loginInfo.ES_ID)
				.setMultipartParameter("roomID", loginInfo.Room_ID)
				.setMultipartParameter("studentUserInfoID", application.token)
				.setMultipartParameter("rater_ID", loginInfo.U_ID)
				.setMultipartParameter("SI_Score", df.format(calculateTotal(1)))
				.setMultipartParameter("SI_ID", getIntent().getStringExtra("SI_ID"))
				.setMultipartParameter("MS_ID", markData.MS_ID)
				.setMultipartParameter("Reason", reason)
				.setMultipartParameter("Qu_ID", getIntent().getStringExtra("Qu_ID"))
				.setMultipartParameter("SI_Items", itemsJson)
				.setMultipartParameter("LogType", "1")
				.setMultipartParameter("Remark", comment)
				.setMultipartFile("image", new File(imagePath))
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						Log.i("result", "" + result);
						if (e != null) {
							callShowError(ScoreActivity.this, "成绩提交失败，请检查您的网络状况，重新提交成绩");
							if (getMessageDialog(ScoreActivity.this) != null) {
								getMessageDialog(ScoreActivity.this).dismiss();
							}
							return;
						}
						try {
							if (getMessageDialog(ScoreActivity.this) != null) {
								getMessageDialog(ScoreActivity.this).dismiss();
							}
							String resultCode = new JSONObject(result.toString()).getString("result");
							PublicPara.bflag = false;
							// Any result other than "1" leaves the screen open with the dialog
							// dismissed.
							if (!resultCode.equals("1")) {
								return;
							}
							// 更新列表中当前考生的成绩和状态
							for (HashMap<String, Object> map : application.rowList) {
								String userId = (String) map.get("U_ID");
								if (!application.token.equals(userId)) {
									continue;
								}
								// Qu_ID may be a comma list, with itemFenshu holding one score per
								// question in the same order; Qu_ID "a,b" with question "b"
								// replaces the second score.
								if (map.get("Qu_ID") == null || !map.get("Qu_ID").toString().contains(",")) {
									map.put("itemFenshu", df.format(callCalculateTotal(ScoreActivity.this, 1)));
								} else {
									try {
										String[] quIds = map.get("Qu_ID").toString().split(",");
										if (quIds != null) {
											for (int index = 0; index < quIds.length; index++) {
												if (quIds[index].equals(getIntent().getStringExtra("Qu_ID"))) {
													String[] scores = map.get("itemFenshu").toString().split(",");
													scores[index] = df.format(callCalculateTotal(ScoreActivity.this, 1));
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
								break;
							}
							finish();
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
				});
	}

	public final void submitStudentScore(String reason) {
		// The same upload for the check-session flow, keyed by the Intent's "uuid" as SI_ID; on
		// result "1" saveScoreToDatabase writes the change locally and finishes.
		MarkSheet.MarkData data = markData;
		String itemsJson = gson.toJson(data.item_list);
		GlobalSetting application = (GlobalSetting) getApplication();
		loginInfo = application.loginInfo;
		String ipConfig = prefs.getString("ipconfig", null);
		String url = prefs.getString("ipPrefix", "http://") + ipConfig
				+ "/AppDataInterface/ATE_HandScore.aspx/UpdateStudentScoreInfo";
		Ion.with(this)
				.load(url)
				.setMultipartParameter("token", application.getLoginInfo().token)
				.setMultipartParameter("SI_Score", df.format(calculateTotal(1)))
				.setMultipartParameter("SI_ID", getIntent().getStringExtra("uuid"))
				.setMultipartParameter("logType", "1")
				.setMultipartParameter("SI_Items", itemsJson)
				.setMultipartParameter("Remark", comment)
				.setMultipartFile("image", new File(imagePath))
				.setMultipartParameter("Reason", reason)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						Log.i("result", "" + result);
						if (e != null) {
							callShowError(ScoreActivity.this, "成绩提交失败，请检查您的网络状况，重新提交成绩");
							if (getMessageDialog(ScoreActivity.this) != null) {
								getMessageDialog(ScoreActivity.this).dismiss();
							}
							return;
						}
						try {
							if (getMessageDialog(ScoreActivity.this) != null) {
								getMessageDialog(ScoreActivity.this).dismiss();
							}
							String resultCode = new JSONObject(result.toString()).getString("result");
							PublicPara.bflag = false;
							if (resultCode.equals("1")) {
								callStartAutoSave(ScoreActivity.this);
							}
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
				});
	}

	// 根据保存的状态恢复倒计时
	public final void restoreCountDown() {
		// Restores exam, scoring and start times from the Intent bundle and resumes the matching
		// phase; without a bundle nothing happens.
		Bundle state = savedInstanceState;
		if (state != null) {
			examRemainTime = state.getLong("examElapseTime");
			countdownMillis = savedInstanceState.getLong("scoreElapseTime");
			beforeStartTime = savedInstanceState.getLong("beforeStartTime");
			if (countdownMillis == 0L) {
				hasScoreTime = false;
			}
			// studentTimeState must be a valid ordinal of RangePosition.
			RangePosition position = time = RangePosition.values()[savedInstanceState.getInt("studentTimeState")];
			switch (position) {
				// Before: exam mode "2" only shows the in-progress label. Otherwise the saved
				// start time minus the parsed latest time becomes the wait, ticked by
				// tickBeforeStart; a parse failure uses the device clock.
				case Before: {
					String mode = examMode;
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
						date = sf.parse(globalSetting.getLatestTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					beforeStartTime -= date.getTime();
					beforeStart.schedule(new TimerTask() {
						@Override
						public void run() {
							callLoadData(ScoreActivity.this);
						}
					}, 0L, 1000L);
					break;
				}
				// In: exam mode "2" with type "1" only shows the in-progress label. Otherwise the
				// remaining exam time is shown, or the scoring time when the exam time is spent,
				// and tickExamTime runs every second.
				case In: {
					String mode = examMode;
					if (mode != null && mode.equals("2") && globalSetting.getLoginInfo().E_Type != null
							&& globalSetting.getLoginInfo().E_Type.equals("1")) {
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
					// Precedence makes this (exam time between 0 and 60000) or scoring time under
					// 60000; either turns the digits red.
					if (remain > 0L && remain < 60000L || countdownMillis < 60000L) {
						minScoreText.setTextColor(0xffff0000);
					}
					countDownTimer2 = new Timer();
					countDownTimer2.schedule(new TimerTask() {
						@Override
						public void run() {
							doRefreshList(ScoreActivity.this);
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
		// With a bundle the minutes set the exam time, so "10" gives 600000. Without one, only a
		// session without an E_ID uses them, and a first SegmentSetTime field of "0" starts from 0
		// to count up.
		if (savedInstanceState != null) {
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
			// runCountdown is ticked every second in both branches.
			countDownTimer2 = new Timer();
			countDownTimer2.schedule(new TimerTask() {
				@Override
				public void run() {
					doStartCountdown(ScoreActivity.this);
				}
			}, 0L, 1000L);
		} else {
			SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
			if (globalSetting.getLoginInfo().E_ID == null) {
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
					doStartCountdown(ScoreActivity.this);
				}
			}, 0L, 1000L);
		}
	}

	public final void tickExamTime(){
		// Per-second tick for restored sessions: counts the exam time down, then the scoring time,
		// blinking in the last minute, speaking warnings and hints, and stopping itself when the
		// scoring time ends.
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
								doResetScores(ScoreActivity.this);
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
				// The warning points are matched exactly and spoken through what 6 messages.
				if(examRemainTime==endTimeMillis){
					SharedPreferences sharedPreferences = getSharedPreferences("user_info",Context.MODE_PRIVATE);
					String examTimeLatest;
					if (sharedPreferences.contains("speakSting3")){
						examTimeLatest = sharedPreferences.getString("speakSting3",null);
						if (TextUtils.isEmpty(examTimeLatest)){
							examTimeLatest = getResources().getString(R.string.speak_sting3);
						}
					}else{
						examTimeLatest = getResources().getString(R.string.speak_sting3);
					}

					// isPaused is unboxed here and isStopped below, so both must be assigned before
					// the countdown reaches a warning point.
					if(isPaused){
						Message msgMsg = handler.obtainMessage();
						Log.i(LogTags.TAG,"timedown: 1");
						msgMsg.what = 6 ;
						msgMsg.obj = examTimeLatest;
						msgMsg.sendToTarget();
					}
				}
				//二次告警
				if(examRemainTime==secondWarnTime){
					SharedPreferences sharedPreferences = getSharedPreferences("user_info",Context.MODE_PRIVATE);
					String examTimeLatest;
					if (sharedPreferences.contains("speakSting4")){
						examTimeLatest = sharedPreferences.getString("speakSting4",null);
						if (TextUtils.isEmpty(examTimeLatest)){
							examTimeLatest = getResources().getString(R.string.speak_sting4);
						}
					}else{
						examTimeLatest = getResources().getString(R.string.speak_sting4);
					}

					if(isStopped){
						Message msgMsg = handler.obtainMessage();
						Log.i(LogTags.TAG,"timedown: 1");
						msgMsg.what= 6 ;
						msgMsg.obj = examTimeLatest;
						msgMsg.sendToTarget();
					}
				}
			}else{
				// Exam time just ran out: flag resets so the scoring phase can start its own
				// blink, and the student hint is spoken when enabled.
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

				SharedPreferences sharedPreferences = getSharedPreferences("user_info",Context.MODE_PRIVATE);
				String studentHint;
				if (sharedPreferences.contains("studentHint")){
					studentHint = sharedPreferences.getString("studentHint",null);
					if (TextUtils.isEmpty(studentHint)){
						studentHint = getResources().getString(R.string.student_hint);
					}
				}else{
					studentHint = getResources().getString(R.string.student_hint);
				}
				if(enabled){
					Message msgMsg = handler.obtainMessage();
					Log.i(LogTags.TAG,"timedown: 1");
					msgMsg.what = 6 ;
					msgMsg.obj = studentHint;
					msgMsg.sendToTarget();
				}
			}
		}else{
			// During the scoring phase the submit button's colours are set on the UI thread on
			// every tick.
			if(submitButton!=null){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						submitButton.setTextColor(getResources().getColor(R.color.white));
						submitButton.setBackgroundResource(2131034151);
					}
				});

			}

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
								sendBlinkMessage();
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

				// Scoring time is over: the phase becomes Out, the blink stops, and the teacher
				// hint is spoken when hasScoreTime and canEdit allow it.
				time = RangePosition.Out ;

				Message msg = handler.obtainMessage() ;
				msg.what = 5 ;
				msg.sendToTarget();

				if(countDownTimer != null){
					countDownTimer.cancel();
					countDownTimer = null ;
				}

				SharedPreferences sharedPreferences = getSharedPreferences("user_info",Context.MODE_PRIVATE);
				String teacherHint;
				if (sharedPreferences.contains("teacherHint")){
					teacherHint = sharedPreferences.getString("teacherHint",null);
					if (TextUtils.isEmpty(teacherHint)){
						teacherHint = getResources().getString(R.string.teacher_hint);
					}
				}else{
					teacherHint = getResources().getString(R.string.teacher_hint);
				}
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
		// Counts the wait down by 1000 per tick; at zero it stops its own timer and starts
		// tickExamTime every second.
		long remain = beforeStartTime;
		if(remain > 0L){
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
					doRefreshList(ScoreActivity.this);
				}
			},0L,1000L);
		}
	}

    /**
     * 每秒更新一次倒计时，并在提示时间点发送提示消息
     */
    public final void runCountdown() {

        // Without an E_ID a first SegmentSetTime field of "0" counts up without limit; otherwise
        // it counts down and speaks at the warning points. With an E_ID the warnings are checked
        // before the decrement and time up sends what 9.
        SharedPreferences globalSetPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID == null) {
            // 读取分段设置，首项为 "0" 时改为正计时
            List<String> segmentSet = Arrays.asList(globalSetPreferences.getString("SegmentSetTime", "0,10").replace(" ", "").split(","));
            if (globalSetting.getLoginInfo() != null && segmentSet.get(0).toString().equals("0")) {
                examRemainTime += 1000;
                Message message = handler.obtainMessage();
                message.what = 1;
                message.sendToTarget();
            } else {
                if (examRemainTime > 0) {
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
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.sendToTarget();
                } else {
                    // Here the value is not decremented, so it stays at 0 or below. The what=6
                    // prompt fires only at exactly 0, but countDownTimer2 is cancelled on every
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
                    if (countDownTimer2 != null) {
                        countDownTimer2.cancel();
                    }
                }
            }
        } else {
            // With an E_ID the last minute blinks through a 200 ms timer, and at exactly zero the
            // time-up message is sent and both timers are cancelled and cleared.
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
            // Only values above zero update the digits; exactly zero ends the exam.
            if (examRemainTime > 0) {
                if (examRemainTime < 60000) {
                    if (!flag) {
                        flag = true;
                        countDownTimer = new Timer();
                        countDownTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ScoreActivity.doResetScores(ScoreActivity.this);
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
                Message message = handler.obtainMessage();
                message.what = 9;
                message.obj = endTimePromptDetail;
                message.sendToTarget();

                flag = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                if (countDownTimer2 != null) {
                    countDownTimer2.cancel();
                    countDownTimer2 = null;
                }
            }
        }
    }

    public final void startShakeAnimation(View view) {
        // Moves the view 50 px up over 1.5 s and restarts without end; clearAnimation first
        // removes any animation already running.
        view.clearAnimation();
        TranslateAnimation leftAnimation = new TranslateAnimation(0f, 0f, 0f, -50f);
        leftAnimation.setDuration(1500);
        leftAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        view.startAnimation(leftAnimation);
    }

    public final void onSegmentSelected(int index) {
    }

	/**
	 * Selects the list row at the given position.
	 */
	public final void selectItem(int index) {
		// setSelection uses flat list positions that include header rows, so index 0 is the spacer
		// header once it has been added.
		itemListView.setSelection(index);
	}

	/**
	 * The static setters return the value they assigned, so callers can use it in an expression.
	 */
	public static boolean setLongPress(ScoreActivity activity, boolean longPress) {
		activity.longPress = longPress;
		return longPress;
	}

	/**
	 * Forwards to calculateScore, which also adds negative maximums to the full-marks sum.
	 */
	public static Double calculateScoreFor(ScoreActivity activity, int index) {
		return activity.calculateScore(index);
	}

	public static boolean getCanClick(ScoreActivity activity) {
		return activity.canClick;
	}

	/**
	 * Called once a second from countdown timer threads; runCountdown only posts messages and does
	 * not touch views.
	 */
	public static void doStartCountdown(ScoreActivity activity) {
		activity.runCountdown();
	}

	public static boolean setCanClick(ScoreActivity activity, boolean canClick) {
		activity.canClick = canClick;
		return canClick;
	}

	/**
	 * Returns beforeStartTime, the wait before the exam starts, which handler case 7 shows.
	 */
	public static long getExamDurationMillis(ScoreActivity activity) {
		return activity.beforeStartTime;
	}

	public static boolean isScrolling(ScoreActivity activity) {
		return activity.scrolling;
	}

	/**
	 * Returns px, the slider step text that getChildView parses to size the seek bar.
	 */
	public static String getRoomId(ScoreActivity activity) {
		return activity.px;
	}

	public static boolean setScrolling(ScoreActivity activity, boolean scrolling) {
		activity.scrolling = scrolling;
		return scrolling;
	}

	/**
	 * Returns deductMode, the switch for showing differences from full marks.
	 */
	public static Boolean getSubmitSpecialSituation(ScoreActivity activity) {
		return activity.deductMode;
	}

	public static void doSelectItem(ScoreActivity activity, int index) {
		activity.selectItem(index);
	}

	/**
	 * Forwards to the two-argument submitScore, which the failed-request path of that method also
	 * uses to send the same content and status again.
	 */
	public static void doShowTip(ScoreActivity activity, String first, String second) {
		activity.submitScore(first, second);
	}

	/**
	 * Returns examRemainTime, which handler case 1 formats.
	 */
	public static long getRemainingMillis(ScoreActivity activity) {
		return activity.examRemainTime;
	}

	public static LoginInfoType getLoginInfo(ScoreActivity activity) {
		return activity.loginInfo;
	}

	/**
	 * Forwards to submitScores2, the submit path of the E_ID footer.
	 */
	public static void doSubmitScore(ScoreActivity activity) {
		activity.submitScores2();
	}

	public static LoginInfoType setLoginInfo(ScoreActivity activity, LoginInfoType loginInfo) {
		activity.loginInfo = loginInfo;
		return loginInfo;
	}

	/**
	 * Returns allowScroll, which decides whether the student number is shown in parentheses.
	 */
	public static boolean isPaused(ScoreActivity activity) {
		return activity.allowScroll;
	}

	public static TextView getTotalScoreView(ScoreActivity activity) {
		return activity.scoreView;
	}

	/**
	 * Returns hasSpecialScore, as set by the most recent total calculation.
	 */
	public static boolean isUploading(ScoreActivity activity) {
		return activity.hasSpecialScore;
	}

	/**
	 * Forwards to showAlert, whose OK button finishes the activity.
	 */
	public static void doShowToast(ScoreActivity activity, String text) {
		activity.showAlert(text);
	}

	public static TextView getStudentCodeView(ScoreActivity activity) {
		return activity.codeNameHint;
	}

	/**
	 * Forwards to the upload that sends the edit reason.
	 */
	public static void doPlaySound(ScoreActivity activity, String text) {
		activity.submitScore(text);
	}

	public static TextView getStudentNameView(ScoreActivity activity) {
		return activity.studentNameView;
	}

	/**
	 * Forwards to sendAlternatingMessage for the exam-phase blink.
	 */
	public static void doResetScores(ScoreActivity activity) {
		activity.sendAlternatingMessage();
	}

	/**
	 * Forwards to loadLocalScore, which loads or creates the stored row.
	 */
	public static void doLoadMarkSheet(ScoreActivity activity) {
		activity.loadLocalScore();
	}

	public static TextToSpeech getTts(ScoreActivity activity) {
		return activity.tts;
	}

	/**
	 * Forwards to finishScoring, which also leaves the screen.
	 */
	public static void doUpdateTotalScore(ScoreActivity activity) {
		activity.finishScoring();
	}

	/**
	 * Forwards to tickExamTime, the per-second tick for restored sessions.
	 */
	public static void doRefreshList(ScoreActivity activity) {
		activity.tickExamTime();
	}

	public static boolean isScrollAllowed(ScoreActivity activity) {
		return activity.scrollAllowed;
	}

	/**
	 * Forwards to hideView with the view the delayed scroll task passes.
	 */
	public static void doScoreClick(ScoreActivity activity, View view) {
		activity.hideView(view);
	}

	/**
	 * The handler shows the result of this method in the countdown view.
	 */
	public static String doFormatTime(ScoreActivity activity, long millis) {
		return activity.formatElapsedTime(millis);
	}

	/**
	 * Forwards to saveScores, which only updates an existing row.
	 */
	public static void doSaveScores(ScoreActivity activity) {
		activity.saveScores();
	}

	/**
	 * Returns checkId; an empty value selects the "-1" session keys.
	 */
	public static String getSignListText(ScoreActivity activity) {
		return activity.checkId;
	}

	/**
	 * Forwards to mergeMarkData, which replaces markData with a merged copy.
	 */
	public static void doBindMarkData(ScoreActivity activity, MarkSheet.MarkData data) {
		activity.mergeMarkData(data);
	}

	public static ScoreListAdapter getAdapter(ScoreActivity activity) {
		return activity.adapter2;
	}

	public static TextView getRemarkView(ScoreActivity activity) {
		return activity.remarkView;
	}

	public static TextView getAverageView(ScoreActivity activity) {
		return activity.averageText;
	}

	public static AnimatedMessageDialog getMessageDialog(ScoreActivity activity) {
		return activity.messageDialog;
	}

	public static AnimatedMessageDialog setMessageDialog(ScoreActivity activity, AnimatedMessageDialog messageDialog) {
		activity.messageDialog = messageDialog;
		return messageDialog;
	}

	public static Bitmap setBitmap(ScoreActivity activity, Bitmap bitmap) {
		activity.bitmap = bitmap;
		return bitmap;
	}

	/**
	 * Forwards to resizeBitmap, so every signature becomes 568x300.
	 */
	public static Bitmap callScaleBitmap(ScoreActivity activity, Bitmap bitmap) {
		return activity.resizeBitmap(bitmap);
	}

	public static TextView getFullScoreLabel(ScoreActivity activity) {
		return activity.fullScoreLabel;
	}

	public static String getImagePath(ScoreActivity activity) {
		return activity.imagePath;
	}

	/**
	 * Returns the countdown digits view, despite the name.
	 */
	public static TextView getMinScoreText(ScoreActivity activity) {
		return activity.minScoreText;
	}

	public static String setImagePath(ScoreActivity activity, String path) {
		activity.imagePath = path;
		return path;
	}

	public static void callShowError(ScoreActivity activity, String message) {
		activity.showAlert2(message);
	}

	/**
	 * Returns countdownMillis, the scoring time that handler case 2 formats.
	 */
	public static long getWarnAfterTime(ScoreActivity activity) {
		return activity.countdownMillis;
	}

	// Returns true when called again within two seconds of the previous call
	public static boolean isDoubleClick() {
		long currentTime = System.currentTimeMillis();
		boolean isClick2;
		if ((currentTime - lastClickTime) < 2000) {
			isClick2 = true;
		} else {
			isClick2 = false;
		}
		lastClickTime = currentTime;
		return isClick2;
	}

	/**
	 * Forwards to saveScoreImage and returns the new PNG path, not JSON.
	 */
	public static String callBuildScoreJson(ScoreActivity activity) {
		return activity.saveScoreImage();
	}

	/**
	 * Returns scoreMode, "0" or "1".
	 */
	public static String getStrMsId(ScoreActivity activity) {
		return activity.scoreMode;
	}

	/**
	 * Forwards to saveSignBitmap and returns the fixed signature file path.
	 */
	public static String callEncodeBitmap(ScoreActivity activity, Bitmap bitmap) {
		return activity.saveSignBitmap(bitmap);
	}

	/**
	 * Forwards to calculateTotal; like every call it may fill unscored items in score mode "0".
	 */
	public static Double callCalculateTotal(ScoreActivity activity, int type) {
		return activity.calculateTotal(type);
	}

	/**
	 * Forwards to tickBeforeStart, the before-start tick.
	 */
	public static void callLoadData(ScoreActivity activity) {
		activity.tickBeforeStart();
	}

	public static ArrayList getItems(ScoreActivity activity) {
		return activity.ets;
	}

	/**
	 * Forwards to saveScoreToDatabase, which writes the edit and finishes the activity.
	 */
	public static void callStartAutoSave(ScoreActivity activity) {
		activity.saveScoreToDatabase();
	}

	/**
	 * Returns ignoreUnscored.
	 */
	public static boolean getTiming(ScoreActivity activity) {
		return activity.ignoreUnscored;
	}

	/**
	 * Can be called from the RemindTask timer thread, because the device request starts on the UI
	 * thread.
	 */
	public static void callUpdateScoreDisplay(ScoreActivity activity) {
		activity.runOnUiThread(activity::refreshDeviceScores);
	}

	/**
	 * Returns hideCodeName.
	 */
	public static boolean getFinished(ScoreActivity activity) {
		return activity.hideCodeName;
	}

	/**
	 * Returns countDownTimer2, the main countdown timer; null means paused or stopped.
	 */
	public static Timer getCountdownTimer(ScoreActivity activity) {
		return activity.countDownTimer2;
	}

	public static TextView getTimeText(ScoreActivity activity) {
		return activity.timeText;
	}

	public static Timer setCountdownTimer(ScoreActivity activity, Timer timer) {
		activity.countDownTimer2 = timer;
		return timer;
	}

	/**
	 * Returns txtStatus, the status label above the digits.
	 */
	public static TextView getCountdownText(ScoreActivity activity) {
		return activity.txtStatus;
	}

	/**
	 * Forwards to submitMultiResponse, which reports the student back to the server.
	 */
	public static void callStopTimers(ScoreActivity activity) {
		activity.submitMultiResponse();
	}

	public static Timer getAutoSaveTimer(ScoreActivity activity) {
		return activity.autoSaveTimer;
	}

	public static Timer setAutoSaveTimer(ScoreActivity activity, Timer timer) {
		activity.autoSaveTimer = timer;
		return timer;
	}

	public static TextView getMaxScoreText(ScoreActivity activity) {
		return activity.maxScoreText;
	}

	public static TextView getExamTitleView(ScoreActivity activity) {
		return activity.examTitleView;
	}

	public static LinearLayout getButtonLayout(ScoreActivity activity) {
		return activity.buttonLayout;
	}

	public static ExpandableListView getItemsListView(ScoreActivity activity) {
		return activity.itemListView;
	}

	/**
	 * Forwards to showSubmitDialog, the edit-mode reason and signature flow.
	 */
	public static void callShowResultDialog(ScoreActivity activity) {
		activity.showSubmitDialog();
	}

	public static float getStartX(ScoreActivity activity) {
		return activity.startX;
	}

	/**
	 * Returns numberText, the student number label.
	 */
	public static TextView getTimerLabel(ScoreActivity activity) {
		return activity.numberText;
	}

	public static float setStartX(ScoreActivity activity, float x) {
		activity.startX = x;
		return x;
	}

	/**
	 * Forwards to submitScores, the main submit path.
	 */
	public static void callSubmitScores(ScoreActivity activity) {
		activity.submitScores();
	}

	public static float getStartY(ScoreActivity activity) {
		return activity.startY;
	}

	/**
	 * Forwards to saveScore, which writes the row and then leaves the screen.
	 */
	public static void callSaveDraft(ScoreActivity activity) {
		activity.saveScore();
	}

	public static float setStartY(ScoreActivity activity, float y) {
		activity.startY = y;
		return y;
	}

	public static int getScoreCount(ScoreActivity activity) {
		return activity.scoreCount;
	}

	public static int getColCount(ScoreActivity activity) {
		return activity.columnCount;
	}

	/**
	 * Forwards to highlightMark with the item id kept in the row's tag.
	 */
	public static void callShowText(ScoreActivity activity, String text, TextView view) {
		activity.highlightMark(text, view);
	}

	public static int getCurrentIndex(ScoreActivity activity) {
		return activity.currentIndex;
	}

	/**
	 * Returns DB_NoScoreFlag, true while a local row is still waiting to be inserted.
	 */
	public static Boolean getLoadFinished(ScoreActivity activity) {
		return activity.DB_NoScoreFlag;
	}

	public static int setCurrentIndex(ScoreActivity activity, int index) {
		activity.currentIndex = index;
		return index;
	}

	public static boolean getExpanded(ScoreActivity activity) {
		return activity.isExpanded;
	}

	public static boolean getAwaitingRecord(ScoreActivity activity) {
		return activity.awaitingRecord;
	}

	public static boolean setExpanded(ScoreActivity activity, boolean expanded) {
		activity.isExpanded = expanded;
		return expanded;
	}
}
