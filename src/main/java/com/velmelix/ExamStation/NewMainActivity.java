package com.velmelix.ExamStation;

import com.koushikdutta.async.future.FutureCallback;

import adapter.ExamListAdapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.ExamStationInfo;
import com.tormeza.model.ExamUserInfo;
import com.tormeza.model.SocketResult;
import com.velmelix.ExamStation.View.CircleTime;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.LoginActivity;
import com.velmelix.webview.tools.SwitchDialog;

import app.scoring.AppUtils;
import app.scoring.SocketClientThread;
import app.scoring.ViewUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

/**
 * Station display screen. It polls the next and current candidate, shows their schedule and names,
 * runs the exam and preparation chronometers, and calls candidates in by speech.
 * stationInfo, examConnection, socketHost and socketPort are static, so every instance of this
 * class shares them.
 */
public class NewMainActivity extends Activity {

	/**
	 * Static, so it is shared by every instance. It must be set before any Refresh message
	 * arrives.
	 * This must be assigned before a successful response is handled. The handler reads it mostly
	 * without a null check, and a null there ends in the failure path.
	 * The tick handlers dereference it, often without a null check.
	 */
	public static ExamStationInfo stationInfo;
	/**
	 * Static, so one connection reference is shared across instances. startSocket assigns it, and
	 * stopSocket closes it and sets it back to null; the rest of the class reads null as "no
	 * socket open", which is why fetchStationInfo, onPause, onRestart and onDestroy test it before
	 * stopping, because stopSocket dereferences it without a check.
	 */
	public static SocketClientThread examConnection;
	public static String stationKey;
	public static int stationIndex;
	public LinearLayout middleLayout;
	public LinearLayout leftColumn;
	public LinearLayout bottomLayout;
	/**
	 * Preparation chronometer bound in onCreate. Every path that finds no candidate data resets
	 * its base to now and starts it, and loadUserInfo and loadUserInfo2 stop it once data is
	 * shown; since its tick listener is what re-polls the server, polling from it happens only in
	 * that no-data state.
	 */
	public Chronometer chronometer;
	public LinearLayout footerLayout;
	/**
	 * Exam chronometer bound in onCreate. Its tick listener is the once-a-second heartbeat that
	 * decrements baseTime, rewrites the progress and clock texts and sends the spoken prompts, so
	 * stopping it freezes the countdown as well as the elapsed-time text.
	 */
	public Chronometer elapsedChronometer;
	public TextView candidateNameText;
	/**
	 * Milliseconds left to the current countdown target, set from the server's system time by
	 * loadUserInfo or loadUserInfo2 and lowered by 1000 on each exam tick. Zero or less means
	 * nothing is counting down. Because only whole seconds are subtracted, the tick's exact checks
	 * against 60000, 10000 and 0 match only when the value started as a whole number of seconds:
	 * 125000 reaches 60000 after 65 ticks, while 125400 never does.
	 */
	public long baseTime;
	public TextView examNameText;
	/**
	 * Created in onCreate and shut down in onDestroy. Every speak call in this class first checks
	 * the field for null, and all of them use QUEUE_FLUSH, so a new prompt drops any prompt still
	 * waiting to be spoken.
	 */
	public TextToSpeech speech;//当前Activity全局播报
	public TextView examNumberText;
	/**
	 * UID of the next candidate from the latest user-info response. uploadPhoto sends it as the
	 * photo's UID, so a photo is attributed to whoever was next at the last completed load.
	 */
	public String nextStuUid;
	public TextView timeLabelText;
	public TextView dateText;
	/**
	 * The "user_info" preference file, assigned in onCreate before initViews, which already reads
	 * examVersion from it. Keys read or written here: ipconfig, ipPrefix, companyName, roomname,
	 * examVersion, showName, showNum, roomChange and scoreOrExamStation.
	 */
	public SharedPreferences prefs;
	public TextView statusText;
	public TextView examTypeText;
	/**
	 * The application object cast to GlobalSetting; its getLatestTime string is the clock that the
	 * time labels, the elapsed-time text and the status bands are computed from, and the label
	 * updates skip their work while it is null.
	 */
	public GlobalSetting globalSetting;        // 全局参数
	public TextView instructionText;
	/**
	 * Ring widget that loadUserInfo and the exam tick feed with a label, the slot length minus
	 * baseTime and baseTime, plus the slot length through setSystemTime.
	 */
	public CircleTime circleTime;
	public TextView clockText;
	public LinearLayout candidatePanel;
	public TextView secondsText;
	public TextView hintText;
	public TextView secondTimeoutText;
	public LinearLayout finishedLayout;
	public TextView totalText;
	public LinearLayout topLayout;
	public TextView infoText;
	public ImageView statusImage;
	public TextView idText;
	public TextView alertText;
	public TextView nameText;
	public TextView noticeText;
	public TextView messageText;
	public Activity activity;
	public ImageView leftIcon;
	public ImageView cameraIcon;
	public ImageView flashIcon;
	public LinearLayout contentLayout;
	public String roomName;    // 房间名
	public LinearLayout middlePanel;
	/**
	 * Path of the last photo returned by PictureActivity. It is cleared whenever the photo widget
	 * is reset to its empty image, and the sign-in click handlers pass it on as imgPath only while
	 * a photo is showing.
	 */
	public String currentImageKey;
	public LinearLayout bottomPanel;
	/**
	 * Holds the "showNum" preference loaded in onResume, not an exam identifier. "0" shows
	 * candidate numbers next to names; other values put "******" into the name and station texts,
	 * and the progress text uses a names-only form when it is "1".
	 */
	public String examId;
	public String stationCode;
	public ListView examListView;
	public String stationName;
	/**
	 * Adapter for the group candidate list, created in initViews with the initial userInfo.
	 * loadUserInfo and fetchUserInfo hand it each new userInfo with mode 0 when every name fits on
	 * screen and mode 1 when they do not, the latter also starting ScrollTask once.
	 */
	public ExamListAdapter examListAdapter;
	public boolean isPausedFlag;
	public long startOffset;
	public LinearLayout headerLayout;
	public ImageView photoView;
	public TextView dateValue;
	public LinearLayout rightColumn;
	public ImageView tipIcon;
	public LinearLayout examInfoLayout;
	public ImageView logoutButton;
	/**
	 * Every request URL is the ipPrefix preference, then this host, then a path, so the stored
	 * value carries no scheme of its own; onCreate and onRestart reload it from "ipconfig".
	 */
	public String serverHost;    // 服务器地址
	public long lastTickMillis;
	/**
	 * Local path of the photo returned by PictureActivity, set in onActivityResult and cleared in
	 * onPause. uploadPhoto both decodes it for display and uploads the file, so it has to point at
	 * a readable image when that runs.
	 */
	public String boundAddress;
	//倒计时传入的参数
	public long examStartMillis;
	public TextView errorText;
	/**
	 * Identifier spoken in prompts: the decoded next name in display mode "0", the next number or
	 * UName in mode "1". msgHandler speaks nothing while it is empty.
	 */
	public String candidateId;					// 准考证、学号、工号
	/**
	 * Days, hours and minutes of startOffset (the per-candidate exam time in ms), filled by
	 * loadUserInfo for the duration label; lastTickMillis holds the leftover seconds of the same
	 * split.
	 */
	public long daysPart;
	public TextView titleText;
	public Boolean chronoNeedsReset;
	public long hoursPart;
	public String currentStep;
	public long minutesPart;
	public Boolean hasBegun;
	public RelativeLayout mainLayout;
	public long elapsedOffset;
	public LinearLayout rootLayout;
	public TextView countText;
	/**
	 * Two-digit seconds of the countdown, written by the exam tick and displayed by timerHandler
	 * message 1. In the last minute the tick's own formatting writes nothing, because hours and
	 * minutes are both "00", so the blinking seconds from this field are the only countdown shown
	 * then.
	 */
	public String countdownText2;
	public TextView curriculumText;
	/**
	 * Blink timer of the last minute, running every 200 ms. The exam tick creates it through
	 * setExamTimer, and it is cancelled and set to null above one minute, at zero, on
	 * StudentFinish and in onPause; null means none is running, which the creator checks so two
	 * never run together.
	 */
	public Timer statusTimer;
	public TextView durationText;
	/**
	 * One-second Timer feeding message 99 to timerHandler. null means not running; startClockTimer
	 * relies on that to avoid stacking timers when it is called again from onResume or
	 * onNewIntent.
	 */
	public Timer clockTimer;
	public TextView detailText;
	/**
	 * Five-second CallRead poll created by startReloadTimer; onPause and onDestroy cancel it and
	 * set it to null, so a later prepareStage can create it again.
	 */
	public Timer reloadTimer;
	public TextView candidateNoText;
	public TextView timeoutText;
	/**
	 * Created in initHandlers and passed to SocketClientThread as its second handler; it only logs
	 * whether a send was reported as successful.
	 */
	public Handler handler;
	public TextView tipText;
	public Handler uiHandler;
	public TextView secondStatusText;
	public TextView repeatText;
	public LinearLayout examLayout;
	public LinearLayout centerLayout;
	// 用户信息
	public ExamUserInfo userInfo = new ExamUserInfo();
	/**
	 * Ticks left before the preparation chronometer re-polls. Starting at 10 it reaches -1 after
	 * 11 ticks; it is then reset to 5, which gives a re-poll every 6 ticks after that.
	 */
	public int countdownStart = 10;
	/**
	 * Ticks left before the exam chronometer refetches station info with autoAdvance set. Counting
	 * from 30 to -1 takes 31 ticks and the reset goes back to 30, so the refetch happens about
	 * every 31 seconds while that chronometer runs.
	 */
	public int timeoutSeconds = 30;
	public SimpleDateFormat dateFormat;
	public Boolean examStartedFlag;
	/**
	 * Gate for rebasing the exam chronometer: a successful user-info load resets its base and
	 * starts it only while this is true, then sets it false, so repeated polls leave the running
	 * count alone. Failure paths, the no-exam path and onRestart set it back to true.
	 */
	public Boolean canEnter;
	/**
	 * True when the socket must be opened on the next successful station poll for types "2" and
	 * "3". fetchStationInfo clears it once it starts the connection; the no-exam path, onPause
	 * when it closes the socket, onNewIntent and a room change in onRestart set it again.
	 */
	public Boolean isPrepared;
	/**
	 * In field order, beginFlag, isFinished, examinationFlag, finishedFlag and finishFlag are set
	 * by the socket commands StudentBegin, StudentJump, Examination (or a new CallRead value),
	 * StudentMiss and StudentFinish. loadUserInfo2 consumes them, speaking a call-in prompt for
	 * some and clearing each; fetchUserInfo consumes examinationFlag the same way.
	 */
	public Boolean beginFlag;
	public Boolean isFinished;
	public Boolean examinationFlag;
	public Boolean finishedFlag;
	public Boolean finishFlag;
	/**
	 * When true, the next successful station poll also loads candidate data by ExamType and, for
	 * types "2" and "3", starts the CallRead poll; fetchStationInfo clears it after that one use,
	 * and the exam tick's 31-second cycle and a room change set it again.
	 */
	public boolean autoAdvance;
	/**
	 * Lets ScrollTask be scheduled only once: it is cleared when the first refreshTimer is
	 * created, and no shown code sets it back, so later overflows keep using that timer.
	 */
	public boolean alertFlag;
	/**
	 * True once a station poll has found an exam; an empty user-info response then blanks the
	 * candidate texts, while before that the texts are left as they are.
	 */
	public boolean clearOnEmpty;
	/**
	 * Kept as an HH:mm:ss string, since loadUserInfo trims StuEndTime to its time part; the exam
	 * tick compares it with the current clock to tell exam, scoring and rest apart.
	 */
	public String lastEndTime;//上一个人结束时间
	public RotateAnimation shakeAnimation;
	/**
	 * The accessors getIsLoading and setIsLoading use this as a "ring label pending" flag:
	 * loadUserInfo sets it when the wait exceeds a full slot, and the exam tick keeps refreshing
	 * the ring until the wait fits, then clears it.
	 */
	public Boolean isCameraSupported;
	/**
	 * Set when PictureActivity is launched, so the onPause caused by that launch keeps the socket
	 * open; onPause clears it again afterwards.
	 */
	public Boolean cameraRequested;
	/**
	 * Created in the constructor without a Looper argument, so it is bound to the thread that
	 * constructs the activity, the main thread for a framework-created Activity; the Timer tasks
	 * only send it messages and the label writes happen here.
	 */
	@SuppressLint("HandlerLeak")
	public Handler timerHandler;
	/**
	 * Lets the exam tick start the blink timer only once per countdown: it is cleared when that
	 * timer is created below one minute and set again when the countdown reaches zero and in
	 * onResume.
	 */
	public boolean resetFlag;
	/**
	 * NextStuUID seen by the last fetchUserInfo; while a newly received UID differs from it, the
	 * status text is reset to the grey waiting state.
	 */
	public String lastResultText;
	/**
	 * Lets fetchUserInfo show the classic-version dialog once instead of querying; onNewIntent
	 * sets it back to true.
	 */
	public boolean isFirstLoad;
	/**
	 * ExamId from the previous station poll, used to notice that the exam changed so the socket is
	 * restarted; empty until a poll brings a non-empty ExamId.
	 */
	public String lastResult;
	/**
	 * Whether the "exam at this station has ended" dialog may be shown; it is cleared while that
	 * dialog is up so repeated polls do not stack dialogs.
	 */
	public boolean alert;
	/**
	 * Last "val" returned by CallRead; an equal value on a later poll is ignored, so each change
	 * triggers the call-in alert once.
	 */
	public String lastRecordedValue;

	private static final String TAG = "NewMainActivity";

	/**
	 * Request code for the camera and storage permission request. initViews passes the literal
	 * 444, so the two must stay equal for onRequestPermissionsResult to react.
	 */
	private static final int CAMERA_PERMISSION_REQUEST = 444;

	/**
	 * Host and port decoded from stationInfo.SocketIP before each connect in fetchStationInfo;
	 * static like examConnection.
	 */
	public static String socketHost;
	public static int socketPort;
	public TextView statusTextLeft;
	public TextView countdownTextLeft;
	public LinearLayout bottomPanelA;
	public LinearLayout bottomPanelB;
	public LinearLayout bottomPanelC;
	public TextView candidateText;
	public LinearLayout headerPanel;
	public boolean examTypeThree;
	public long chronoSubtractMillis;
	public long defaultStartMillis;
	public Handler clockHandler;
	public boolean isPaused;
	public TextView countdownText;
	public TextView scoreText4;
	public TextView scoreText5;
	public TextView scoreText6;
	public TextView clearButton;
	public TextView bottomText1;
	public TextView candidateNameText2;
	public TextView examineeLabel;
	public LinearLayout examLayout2;
	public LinearLayout contentLayout3;
	public RelativeLayout rootLayout2;
	public ImageView photoImageView2;
	public ImageView cameraIcon2;
	public ImageView logoutButton3;
	public ImageView bottomIcon;
	public String certificateNo;
	/**
	 * Only a tick counter for dispatchToggle, not a time; its parity picks which message is sent.
	 */
	public long examStartedMillis;
	public boolean initialized;
	public boolean resumed;
	public String lastDisplay;
	public TextView numberText;
	public TextView stateText;
	public TextView scoreText;
	public ImageView photoImageView;
	public String nextStuName;
	public boolean hasPhoto;
	public String nextExamId;
	public TextView subtitleText;
	public Activity mainActivity;
	/**
	 * Holds the "showName" preference read in onResume: "0" shows and speaks candidate names, "1"
	 * masks names and speaks numbers instead, and other values leave most texts untouched.
	 */
	public String displayMode;
	public boolean screenShown;
	public Boolean isReady;
	public long timeOffset;
	public String identificationText;
	public TextView timeText;
	public LinearLayout waitingPanel;
	public boolean refreshFlag;
	public LinearLayout waitingLayout;
	public TextView stationText;
	public TextView roomText;
	public LinearLayout nextLayout;
	public LinearLayout titleLayout;
	public LinearLayout candidateLayout;
	public LinearLayout timerLayout;
	public TextView headerText;
	public TextView endTimeText;
	public long startTimeMillis;
	public long endTimeMillis;
	public long pausedMillis;
	/**
	 * Length of the next candidate's slot (next end minus next start), computed by loadUserInfo2
	 * for the duration label.
	 */
	public long durationMillis;
	public String unitCode;
	public TextView subjectText;
	public LinearLayout infoPanel;
	public boolean stopRequested;
	public String weekDayText;
	public TextView whiteboardText;
	public LinearLayout sideLayout;
	public TextView stationCodeText;
	public TextView nextStuText;
	public Timer refreshTimer;
	public Boolean idle;
	public boolean dataLoaded;
	public boolean pendingRefresh;
	public LinearLayout prepareLayout;
	public LinearLayout singleStudentLayout;
	public LinearLayout multiStudentLayout;
	public RelativeLayout overlayLayout;


	/**
	 * Runs before onCreate, so it sets only plain values and the handler; every view field stays
	 * null until initViews and onCreate bind them.
	 */
	public NewMainActivity() {
		new Date();
		new GregorianCalendar();
		// Same slash-separated layout as the server times, so getElapsedTime can parse them once
		// dashes are turned into slashes.
		dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		examStartedFlag = false;
		canEnter = true;
		isPrepared = true;
		beginFlag = false;
		isFinished = false;
		examinationFlag = false;
		finishedFlag = false;
		finishFlag = false;
		autoAdvance = true;
		alertFlag = true;
		clearOnEmpty = false;
		lastEndTime = "";
		// The angle runs from 0 to 15 degrees around a pivot at the view's horizontal centre and
		// top edge; with the CycleInterpolator set before each start, the icon swings to +15, back
		// through 0 to -15 and back to 0 on every run.
		shakeAnimation = new RotateAnimation(0, 15, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
		isCameraSupported = false;
		cameraRequested = false;
		// 1: show the countdown seconds, 3: clear them, 99: refresh the clock
		timerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Message 1 writes the seconds followed by "秒" (seconds) into both countdown
					// labels and message 3 blanks them; dispatchToggle alternates the two every
					// 200 ms, which makes the last-minute seconds blink.
					getClockText(NewMainActivity.this).setText(countdownText2+"秒");
					getSecondsText(NewMainActivity.this).setText(countdownText2+"秒");
					break;
				case 3:
					getClockText(NewMainActivity.this).setText("");
					getSecondsText(NewMainActivity.this).setText("");
					break;
				case 99:
					// Message 99 copies the current server time into three labels once per second
					// and does nothing until GlobalSetting has a time.
					if(globalSetting.getLatestTime() != null) {
						if(getTimeoutText(NewMainActivity.this) != null) {
							// subSequence(10, 16) keeps characters 10 to 15: for a time laid out
							// as yyyy/MM/dd HH:mm:ss, index 10 is the space before the hour, so
							// the label gets a leading space followed by HH:mm; a string shorter
							// than 16 characters throws.
							getTimeoutText(NewMainActivity.this).setText((String)globalSetting.getLatestTime().subSequence(10, 16));
							getCandidateNameText(NewMainActivity.this).setText((String)globalSetting.getLatestTime().subSequence(10, 16));
							getTimeLabelText(NewMainActivity.this).setText((String)globalSetting.getLatestTime().subSequence(10, 16));
							Log.i("time",globalSetting.getLatestTime().subSequence(10, 16)+"");
						}
					}
					break;
				default:
					break;
				}
			}
		};
		resetFlag = true;
		lastResultText = "";
		isFirstLoad = true;
		lastResult = "";
		alert = true;
		lastRecordedValue = "";
	}

	public static Timer getExamTimer(NewMainActivity activity) {
		return activity.statusTimer;
	}

	public static LinearLayout getFooterLayout(NewMainActivity activity) {
		return activity.footerLayout;
	}

	public static Timer setExamTimer(NewMainActivity activity, Timer timer) {
		activity.statusTimer = timer;
		return timer;
	}

	/**
	 * Returns lastResultText, the NextStuUID that fetchUserInfo saw last, not a step name.
	 */
	public static String getCurrentStep(NewMainActivity activity) {
		return activity.lastResultText;
	}

	/**
	 * Stops the socket rather than touching any panel; the caller must check examConnection first,
	 * since stopSocket dereferences it.
	 */
	public static void refreshPanels(NewMainActivity activity) {
		activity.stopSocket();
	}

	/**
	 * Stores the UID that fetchUserInfo compares the next response against.
	 */
	public static String setCurrentStep(NewMainActivity activity, String text) {
		activity.lastResultText = text;
		return text;
	}

	/**
	 * Called every 200 ms from the blink timer's own thread; dispatchToggle only sends messages,
	 * so no view is changed off the main thread.
	 */
	public static void refreshScreen(NewMainActivity activity) {
		activity.dispatchToggle();
	}

	public static TextView getDateText(NewMainActivity activity) {
		return activity.dateText;
	}

	public static SharedPreferences getPrefs(NewMainActivity activity) {
		return activity.prefs;
	}

	public static void showMessage(NewMainActivity activity, String text) {
		activity.showAlert(text);
	}

	public static ImageView getFlashIcon(NewMainActivity activity) {
		return activity.flashIcon;
	}

	public static ListView getCandidateList(NewMainActivity activity) {
		return activity.examListView;
	}

	public static TextView getSecondStatusText(NewMainActivity activity) {
		return activity.secondStatusText;
	}

	public static TextView getDurationText(NewMainActivity activity) {
		return activity.durationText;
	}

	public static TextView getCandidateNameText(NewMainActivity activity) {
		return activity.candidateNameText;
	}

	public static TextView getStatusText(NewMainActivity activity) {
		return activity.statusText;
	}

	public static ImageView getLeftIcon(NewMainActivity activity) {
		return activity.leftIcon;
	}

	public static TextView getMessageText(NewMainActivity activity) {
		return activity.messageText;
	}

	/**
	 * Loads candidate data for ExamType "2" through loadUserInfo2.
	 */
	public static void handleExamTypeTwo(NewMainActivity activity) {
		activity.loadUserInfo2();
	}

	/**
	 * Loads candidate data for ExamType "3" through fetchUserInfo.
	 */
	public static void handleExamTypeThree(NewMainActivity activity) {
		activity.fetchUserInfo();
	}

	public static Handler getTimerHandler(NewMainActivity activity) {
		return activity.timerHandler;
	}

	/**
	 * Runs one CallRead poll; called from the reloadTimer thread, where loadExamInfo only builds
	 * an asynchronous request.
	 */
	public static void reloadExamInfo(NewMainActivity activity) {
		activity.loadExamInfo();
	}

	public static String getLastRecordedValue(NewMainActivity activity) {
		return activity.lastRecordedValue;
	}

	public static String setLastRecordedValue(NewMainActivity activity, String value) {
		activity.lastRecordedValue = value;
		return value;
	}

	public static ImageView getStatusImage(NewMainActivity activity) {
		return activity.statusImage;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static TextView getAlertText(NewMainActivity activity) {
		return activity.alertText;
	}

	public static Activity getHostActivity(NewMainActivity activity) {
		return activity.activity;
	}

	public static TextView getTimeLabelText(NewMainActivity activity) {
		return activity.timeLabelText;
	}

	public static Boolean setRequesting(NewMainActivity activity, Boolean requested) {
		activity.cameraRequested = requested;
		return requested;
	}

	public static TextView getTotalText(NewMainActivity activity) {
		return activity.totalText;
	}

	/**
	 * Only reloads type-"1" candidate data through loadUserInfo; the countdown restarts because
	 * that load recomputes baseTime.
	 */
	public static void restartCountdown(NewMainActivity activity) {
		activity.loadUserInfo();
	}

	public static String getLastResult(NewMainActivity activity) {
		return activity.lastResult;
	}

	public static String setLastResult(NewMainActivity activity, String result) {
		activity.lastResult = result;
		return result;
	}

	public static TextView getExamNameText(NewMainActivity activity) {
		return activity.examNameText;
	}

	public static LinearLayout getLeftLayout(NewMainActivity activity) {
		return activity.leftColumn;
	}

	public static LinearLayout getMiddleLayout(NewMainActivity activity) {
		return activity.middleLayout;
	}

	public static TextView getTipText(NewMainActivity activity) {
		return activity.tipText;
	}

	public static TextView getExamNumberText(NewMainActivity activity) {
		return activity.examNumberText;
	}

	public static RelativeLayout getMainLayout(NewMainActivity activity) {
		return activity.mainLayout;
	}

	public static TextToSpeech getSpeech(NewMainActivity activity) {
		return activity.speech;
	}

	public static LinearLayout getInfoLayout(NewMainActivity activity) {
		return activity.examInfoLayout;
	}

	/**
	 * Returns dateValue, the line that shows the exam, scoring or rest time range.
	 */
	public static TextView getExamineeText(NewMainActivity activity) {
		return activity.dateValue;
	}

	public static TextView getClockText(NewMainActivity activity) {
		return activity.clockText;
	}

	public static Boolean getCanEnter(NewMainActivity activity) {
		return activity.canEnter;
	}

	public static TextView getSecondsText(NewMainActivity activity) {
		return activity.secondsText;
	}

	public static Boolean setCanEnter(NewMainActivity activity, Boolean value) {
		activity.canEnter = value;
		return value;
	}

	/**
	 * Returns detailText, the line that says who is being examined, whether the judges are
	 * scoring, or that the station is resting.
	 */
	public static TextView getProgressText(NewMainActivity activity) {
		return activity.detailText;
	}

	public static Chronometer getPrepChronometer(NewMainActivity activity) {
		return activity.chronometer;
	}

	public static TextView getInstructionText(NewMainActivity activity) {
		return activity.instructionText;
	}

	public static Chronometer getExamChronometer(NewMainActivity activity) {
		return activity.elapsedChronometer;
	}

	public static TextView getSecondTimeoutText(NewMainActivity activity) {
		return activity.secondTimeoutText;
	}

	public static boolean isEnabled(NewMainActivity activity) {
		return activity.alert;
	}

	public static TextView getInfoText(NewMainActivity activity) {
		return activity.infoText;
	}

	public static boolean setEnabled(NewMainActivity activity, boolean value) {
		activity.alert = value;
		return value;
	}

	public static TextView getIdText(NewMainActivity activity) {
		return activity.idText;
	}

	/**
	 * Rebuilds clockHandler and handler through initHandlers, so a connection started afterwards
	 * gets fresh handler objects.
	 */
	public static void showResults(NewMainActivity activity) {
		activity.initHandlers();
	}

	public static TextView getNameText(NewMainActivity activity) {
		return activity.nameText;
	}

	/**
	 * Refetches station info; the timeout retry and both chronometer ticks go through it.
	 */
	public static void advanceStage(NewMainActivity activity) {
		activity.fetchStationInfo();
	}

	public static TextView getNoticeText(NewMainActivity activity) {
		return activity.noticeText;
	}

	public static LinearLayout getContentLayout(NewMainActivity activity) {
		return activity.contentLayout;
	}

	/**
	 * Returns isCameraSupported, which this class uses as the "ring label pending" flag, not as a
	 * camera check.
	 */
	public static Boolean getIsLoading(NewMainActivity activity) {
		return activity.isCameraSupported;
	}

	/**
	 * Returns middlePanel.
	 */
	public static LinearLayout getCenterLayout(NewMainActivity activity) {
		return activity.middlePanel;
	}

	public static Boolean setIsLoading(NewMainActivity activity, Boolean value) {
		activity.isCameraSupported = value;
		return value;
	}

	public static TextView getExamTypeText(NewMainActivity activity) {
		return activity.examTypeText;
	}

	public static TextView getRepeatText(NewMainActivity activity) {
		return activity.repeatText;
	}

	public static LinearLayout getRootLayout(NewMainActivity activity) {
		return activity.rootLayout;
	}

	public static TextView getCountText(NewMainActivity activity) {
		return activity.countText;
	}

	public static LinearLayout getBottomPanel(NewMainActivity activity) {
		return activity.bottomPanel;
	}

	public static TextView getTimeoutText(NewMainActivity activity) {
		return activity.timeoutText;
	}

	public static LinearLayout getBottomLayout(NewMainActivity activity) {
		return activity.bottomLayout;
	}

	/**
	 * Returns curriculumText, which holds the station's decoded Curriculum, not a candidate.
	 */
	public static TextView getCandidateText(NewMainActivity activity) {
		return activity.curriculumText;
	}

	public static ExamListAdapter getStationHelper(NewMainActivity activity) {
		return activity.examListAdapter;
	}

	/**
	 * Returns the current candidate's elapsed time as formatted by getElapsedTime.
	 */
	public static String readValue(NewMainActivity activity) {
		return activity.getElapsedTime();
	}

	public static LinearLayout getFinishedLayout(NewMainActivity activity) {
		return activity.finishedLayout;
	}

	public static TextView getHintText(NewMainActivity activity) {
		return activity.hintText;
	}

	public static LinearLayout getTopLayout(NewMainActivity activity) {
		return activity.topLayout;
	}

	/**
	 * Starts the five-second CallRead poll if it is not already running.
	 */
	public static void prepareStage(NewMainActivity activity) {
		activity.startReloadTimer();
	}

	public static LinearLayout getCandidatePanel(NewMainActivity activity) {
		return activity.candidatePanel;
	}

	/**
	 * Returns candidateText, which shows the next candidate's name or its masked form.
	 */
	public static TextView getRemainingText(NewMainActivity activity) {
		return activity.candidateText;
	}

	public static TextView getStationText(NewMainActivity activity) {
		return activity.stationText;
	}

	public static TextView getStationCodeText(NewMainActivity activity) {
		return activity.stationCodeText;
	}

	/**
	 * Returns titleText, which shows the decoded station name EsName.
	 */
	public static TextView getTimerText(NewMainActivity activity) {
		return activity.titleText;
	}

	public static TextView getScoreText(NewMainActivity activity) {
		return activity.scoreText;
	}

	/**
	 * Returns candidateNameText2, the room label of the second layout set.
	 */
	public static TextView getStationNameText(NewMainActivity activity) {
		return activity.candidateNameText2;
	}

	/**
	 * Returns photoImageView2, the candidate photo of the first layout set.
	 */
	public static ImageView getStateIcon(NewMainActivity activity) {
		return activity.photoImageView2;
	}

	public static LinearLayout getExamLayout(NewMainActivity activity) {
		return activity.examLayout;
	}

	public static LinearLayout getPrepareLayout(NewMainActivity activity) {
		return activity.prepareLayout;
	}

	public static LinearLayout getRightLayout(NewMainActivity activity) {
		return activity.rightColumn;
	}

	public static LinearLayout getSingleStudentLayout(NewMainActivity activity) {
		return activity.singleStudentLayout;
	}

	public static LinearLayout getMultiStudentLayout(NewMainActivity activity) {
		return activity.multiStudentLayout;
	}

	public static RelativeLayout getOverlayLayout(NewMainActivity activity) {
		return activity.overlayLayout;
	}

	/**
	 * Starts the once-a-second clock only when none is running; onPause cancels it and sets the
	 * field to null, and onCreate, onResume and onNewIntent call this again, so at most one
	 * clockTimer exists at a time.
	 */
	public final void startClockTimer() {
		if (clockTimer == null) {
			clockTimer = new Timer();
			clockTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The message is built on the Timer thread and handled on timerHandler's
					// thread, where the labels are written; the first one goes out at once because
					// the delay is 0.
					Message message = new Message();
					message.what = 99;
					getTimerHandler(NewMainActivity.this).sendMessage(message);
				}
			}, 0L, 1000L);
		}
	}

	/**
	 * Reduces a full "yyyy/MM/dd HH:mm:ss" string to its HH:mm:ss part by parsing and
	 * reformatting, so a value ending in 08:30:00 gives "08:30:00"; callers turn dashes into
	 * slashes first so the pattern matches.
	 */
	public String formatTime(String sStarTime){
		String strTime = new String(sStarTime);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date1 = null;
		try {
			date1 = dateFormat.parse(strTime);
			dateFormat = new SimpleDateFormat("HH:mm:ss");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return dateFormat.format(date1);
		
	}

	/**
	 * Reports whether any camera faces the given way, using the Camera API values where 0 is
	 * CAMERA_FACING_BACK and 1 is CAMERA_FACING_FRONT; it stops at the first match.
	 */
	public final boolean hasCameraFacing(int facing) {
		// getNumberOfCameras and getCameraInfo arrived with API level 9 (GINGERBREAD), so older
		// devices are reported as having no camera.
		if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
			return false;
		}

		int cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, info);
			if (facing == info.facing) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Polls the judges' call through CallRead. It builds the URL from the same "user_info" file as
	 * prefs and sends the exam and station ids of stationInfo, so stationInfo must be set before
	 * the first poll; without a saved ipconfig it returns without a request.
	 */
	public final void loadExamInfo() {
		SharedPreferences defaultSharedPreferences = getSharedPreferences("user_info",Context.MODE_PRIVATE);
		if (!defaultSharedPreferences.contains("ipconfig")) {
			return;
		}
		
		String ip = defaultSharedPreferences.getString("ipconfig", null);
		StringBuilder url = new StringBuilder();
		String prefix = defaultSharedPreferences.getString("ipPrefix", "http://");
		url.append(prefix).append(ip).append("/AppDataInterface/ExamInfoShow.aspx/CallRead");
		// Multipart body with a 5 s timeout; this method runs on the reloadTimer thread, but Ion
		// performs the request asynchronously and calls the callback later.
		Ion.with(getApplicationContext()).load(url.toString()).setTimeout(5000)
				.setMultipartParameter("E_ID", stationInfo.ExamId)
				.setMultipartParameter("ES_ID", stationInfo.StationId)
				.setMultipartParameter("UnitCode", defaultSharedPreferences.getString("companyName", "osve")).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// A failed request is dropped without a message; the next poll five
						// seconds later simply tries again.
						if (e != null) {
							return;
						}

						String resultCode = result.get("result").getAsString();
						if (resultCode != null && resultCode.equals("1")) {
							// A "val" different from the last one recorded is the trigger: a
							// non-empty new value raises the call-in alert once, and any new
							// value, empty or not, is stored at the end. So the sequence "A", "A",
							// "", "A" alerts on the first and fourth polls only.
							if ( result.get("val") != null
									&& !getLastRecordedValue(NewMainActivity.this).equals( result.get("val").getAsString())) {
								
								if (!result.get("val").getAsString().equals("")) {
									StringBuilder builder = new StringBuilder();
									builder.append("Examination");
									examinationFlag = true;
									Log.i("NewMainActivity", builder.toString());
									getStatusImage(NewMainActivity.this).setBackgroundResource(R.drawable.icon_qi);
									// CycleInterpolator(1) makes each 500 ms run one full swing,
									// and a repeat count of 10 means 11 runs, so the icon shakes
									// for about 5.5 seconds.
									shakeAnimation.setInterpolator(new CycleInterpolator(1.0f));
									shakeAnimation.setRepeatCount(10);
									shakeAnimation.setDuration(500L);
									getStatusImage(NewMainActivity.this).setAnimation(shakeAnimation);
									shakeAnimation.start();
									getAlertText(NewMainActivity.this).setTextColor(getResources().getColor(R.color.equipment_word_color));
									getAlertText(NewMainActivity.this).setText("请进入考站");
									
									// Reloads candidate data for types "2" and "3" so the call-in
									// is reflected; examinationFlag set above is what makes
									// loadUserInfo2 or fetchUserInfo speak the prompt, and type
									// "1" is not reloaded here.
									if (stationInfo.ExamType != null && stationInfo.ExamType.equals("2")) {
										handleExamTypeTwo(NewMainActivity.this);
									} else {
										if (stationInfo.ExamType != null && stationInfo.ExamType.equals("3")) {
											handleExamTypeThree(NewMainActivity.this);
										}
									}
								}
								setLastRecordedValue(NewMainActivity.this, result.get("val").getAsString());

							}
						} else {
							if (result.get("result") != null) {
								// The message text comes from the response's "msg" field.
								Toast.makeText(NewMainActivity.this, result.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});

	}

    /**
     * Formats how long the current candidate has been going: the latest server time minus
     * userInfo.strStudentStartTime, split into days, hours, minutes and seconds. A parse failure
     * of either time yields "0秒" (zero seconds).
     */
    public final String getElapsedTime() {
        Long dtFormat = 0l;long dtHour = 0l;long dtMin = 0l;long dtSec = 0l;long dtDays = 0l;
        String strDefault = "0秒";
        String strResult="";
        try {
            Date latest = dateFormat.parse(globalSetting.getLatestTime().replace("-","/"));
            Date startTime=dateFormat.parse(userInfo.strStudentStartTime);
            dtFormat= ((latest.getTime() - startTime.getTime() ));
            // A difference of 3,725,000 ms splits into 0 days, 3725000 / 3600000 = 1 hour, 62 - 60
            // = 2 minutes and 3725 - 3600 - 120 = 5 seconds.
            dtDays = dtFormat / (24 * 60 * 60 * 1000);
            dtHour = (dtFormat / (60 * 60 * 1000) - dtDays * 24);
            dtMin = (dtFormat /(60 * 1000) - dtDays * 24 * 60 - dtHour * 60);
            dtSec = dtFormat / 1000 - dtDays * 24 * 60 * 60 - dtHour * 60 * 60 - dtMin * 60;
            System.out.println(dtDays + "天" + dtHour + "小时" + dtMin + "分" + dtSec + "秒");

            // Picks the form led by the first non-zero unit: 1 h 2 min 5 s becomes "1小时2分5秒", 2
            // min 0 s becomes "2分00秒", 45 s becomes "45秒", and a zero difference falls through to
            // "0秒".
            if(dtHour!=0 && dtDays==0)
            {
                if(dtSec==0)
                {
                    strResult = dtHour + "小时" + dtMin + "分00秒";
                }
                else {
                    strResult = dtHour + "小时" + dtMin + "分" + dtSec + "秒";
                }
            }
            else if(dtHour==0 && dtMin !=0)
            {
                if(dtSec==0)
                {
                    strResult = dtMin + "分00秒";
                }
                else{
                    strResult = dtMin + "分" + dtSec + "秒";
                }
            }
            else if(dtMin==0 && dtSec !=0)
            {
                strResult = dtSec + "秒";
            }
            else
            {
                strResult=strDefault;
            }
        }
        catch (ParseException e) {
            strResult=strDefault;
            e.printStackTrace();
        }
        return strResult;
    }

    /**
     * Adds the station's exam minutes (strStationExamTime, which may be fractional) to an HH:mm:ss
     * time and returns HH:mm:ss: "09:00:00" with "7.5" gives "09:07:30", and the result wraps past
     * midnight, so "23:55:00" plus 10 gives "00:05:00". The exam tick uses it for the start of the
     * scoring range.
     */
    public String getEndTime(String cutstartime)
    {
        double starttime = 0;
        long endtime = 0;
        Date date= null;
        String start = "HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(start);
        try {
            starttime = sdf.parse(cutstartime).getTime();
            endtime = (long) (starttime + Double.valueOf(userInfo.strStationExamTime) * 60 * 1000);

            date = new Date(endtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdf.format(date);
    }

    /**
     * Subtracts the scoring minutes (strStationScoreTime) from a time and returns it in the layout
     * it was given: full "yyyy/MM/dd HH:mm:ss" when the input matches that form, otherwise
     * HH:mm:ss. For "09:10:00" and a scoring time of "2" the result is "09:08:00", the end of the
     * exam part of the slot.
     */
    public String getScoreStartTime(String cutstartime)
    {
        double starttime = 0;
        long endtime = 0;
        Date date= null;
        String judge="^\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}$";
        String judge2="^\\d{2}:\\d{2}:\\d{2}$";
        String formatStr = "HH:mm:ss";

        Pattern pattern_judge = Pattern.compile( judge );
        Pattern pattern_judge2 = Pattern.compile( judge2 );

        Matcher matcher = pattern_judge.matcher( cutstartime );
        Matcher matcher2 = pattern_judge2.matcher( cutstartime );

        // An input matching neither regex keeps the HH:mm:ss default and is parsed with it.
        if (matcher.matches())
        {
            formatStr = "yyyy/MM/dd HH:mm:ss";
        }
        else if(matcher2.matches()){
            formatStr = "HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        try {
            starttime = sdf.parse(cutstartime).getTime();
            endtime = (long) (starttime - Double.valueOf(userInfo.strStationScoreTime) * 60 * 1000);
            date = new Date(endtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdf.format(date);
    }

    /**
     * Returns the parse of an HH:mm:ss time minus the scoring minutes, on the same millisecond
     * scale as parseClockMillis so the two compare directly: "09:00:00" with scoring "10" gives
     * the value of 08:50:00.
     */
    public Long getScoreTimeMillis(String inputTime) {
        double starttime = 0;
        long dtResult= 0;
        Date date= null;
        String formatStr = "HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        try {
            date = sdf.parse(inputTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        starttime = date.getTime();
        dtResult = (long) (starttime - Double.valueOf(userInfo.strStationScoreTime) * 60 * 1000);
        return dtResult;
    }

    /**
     * Builds the two handlers that startSocket gives SocketClientThread: clockHandler for incoming
     * command JSON and handler for send results. fetchStationInfo calls this again before each new
     * connection, so the old handler objects are simply replaced.
     */
    @SuppressLint("HandlerLeak")
    public final void initHandlers(){
        // Each message carries a JSON string in obj. Received commands are ignored, Refresh
        // commands update the status area and set the flags that the following reload turns into
        // speech, and the two Execute error types are only logged; any exception while handling is
        // caught and logged, so a bad message does not stop later ones.
        clockHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                //得到发送到主线程的数据，并更新UI
                try {
                    Log.i("NewMainActivity", "111111mhandler接收到msg=" + msg.toString());
                    Object obj = msg.obj;
                if (obj!= null)
                {
                    String jsonStr=obj.toString();
                    Log.i("NewMainActivity", "返回值" + jsonStr);
                    if (jsonStr.trim().length() > 0) {
                        // Parsed into SocketResult; an empty or whitespace-only obj is skipped
                        // before parsing.
                        SocketResult results = new Gson().fromJson(jsonStr, new TypeToken<SocketResult>() {
                        }.getType());
                        switch (results.CommandType) {
                            case "Received":
                                results.CommandBody.equals("Examination ");
                                break;
                            // For a Refresh, the CommandName decides the status change below, and
                            // after that switch the candidate data is reloaded for types "2" and
                            // "3" whatever the name was, which is where the flags set here get
                            // consumed.
                            case "Refresh":
                                switch (results.CommandName) {
                                    case "StudentMiss"://暂离

                                        // StudentMiss resets the photo widget of whichever layout
                                        // set examVersion selects and marks finishedFlag, so
                                        // loadUserInfo2 speaks one call-in prompt on the reload
                                        // below.
                                        finishedFlag = true;
                                        Log.i("NewMainActivity", "StudentMiss: ");
                                        examStartMillis=defaultStartMillis;
                                        {
                                            Log.i("sij", "onCompleted6");
                                            if (getPrefs(NewMainActivity.this).getString("examVersion", "0").equals("0"))
                                            {
                                                getStateIcon(NewMainActivity.this).setImageResource(R.drawable.zhuangtai);
                                                getDurationText(NewMainActivity.this).setVisibility(View.VISIBLE);
                                                currentImageKey = "";
                                            } else {
                                                getLeftIcon(NewMainActivity.this).setImageResource(R.drawable.progress);
                                                getInstructionText(NewMainActivity.this).setVisibility(View.VISIBLE);
                                            }
                                            chronoNeedsReset = true;
                                        }

                                        break;
                                    case "StudentBegin": //考试开始
                                        // StudentBegin marks beginFlag, starts the exam
                                        // chronometer if it is bound, resets the photo widget and
                                        // shows a waiting status.
                                        beginFlag = true;
                                        Log.i("begin", "StudentBegin: ");
                                        if( getExamChronometer(NewMainActivity.this) != null )
                                        {
                                            getExamChronometer(NewMainActivity.this).start();
                                        }
                                        if( getPrefs(NewMainActivity.this).getString("examVersion", "0").equals("0"))
                                        {
                                            getStateIcon(NewMainActivity.this).setImageResource(R.drawable.zhuangtai);
                                            getDurationText(NewMainActivity.this).setVisibility(View.VISIBLE);
                                            currentImageKey = "";
                                        } else {
                                            getLeftIcon(NewMainActivity.this).setImageResource(R.drawable.progress);
                                            getInstructionText(NewMainActivity.this).setVisibility(View.VISIBLE);
                                        }
                                        chronoNeedsReset = true;
                                        getStatusImage(NewMainActivity.this).setBackgroundResource(R.drawable.admitted);
                                        getStatusText(NewMainActivity.this).setTextColor(getResources().getColor(R.color.myLight));
                                        // With AllocateCnt other than "1" the status reads
                                        // "等待分配考生" (waiting for candidates to be assigned),
                                        // otherwise, including a null AllocateCnt, "等待评委呼叫"
                                        // (waiting for the judges' call); type "3" keeps its
                                        // current text in both cases.
                                        if(stationInfo.AllocateCnt!=null&&!(stationInfo.AllocateCnt).equals("1")){
                                            if(stationInfo.ExamType!=null&&!(stationInfo.ExamType).equals("3")){
                                                getStatusText(NewMainActivity.this).setText("等待分配考生");
                                            }
                                        } else {
                                            if(stationInfo.ExamType!=null&&!(stationInfo.ExamType).equals("3")){
                                                getStatusText(NewMainActivity.this).setText("等待评委呼叫");
                                            }
                                        }
                                        break;
                                    case "StudentFinish":  //考试结束
                                        // StudentFinish stops the exam chronometer, cancels the
                                        // blink timer while examStartMillis is below 60000, and
                                        // shows "准备进站" (get ready to enter) in both countdown
                                        // labels before zeroing examStartMillis.
                                        finishFlag = true;
                                        Log.i("NewMainActivity", "StudentFinish: ");
                                        if( getExamChronometer(NewMainActivity.this) != null ) {
                                            getExamChronometer(NewMainActivity.this).stop();
                                        }
                                        if(examStartMillis < 60000 ) {

                                            if( getExamTimer(NewMainActivity.this) != null ) {
                                                getExamTimer(NewMainActivity.this).cancel();
                                                setExamTimer(NewMainActivity.this, null);
                                            }
                                        }

                                        getClockText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(R.color.myCenterTint));
                                        getClockText(NewMainActivity.this).setText("准备进站");
                                        getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(R.color.myCenterTint));
                                        getSecondsText(NewMainActivity.this).setText("准备进站");
                                        examStartMillis=0l;
                                        getStatusImage(NewMainActivity.this).setBackgroundResource(R.drawable.admitted);
                                        getStatusText(NewMainActivity.this).setTextColor(getResources().getColor(R.color.myLight));
                                        if(!((stationInfo.ExamType) ==null)&&!(stationInfo.ExamType).equals("3")) {
                                            getStatusText(NewMainActivity.this).setText("等待评委呼叫");
                                        }
                                        break;
                                    // Examination swaps the status image, shakes it for about 5.5
                                    // s and shows "请进入考站" (please enter the station) in red;
                                    // examinationFlag makes the reload below speak the call twice
                                    // in one utterance.
                                    case "Examination":
                                        examinationFlag = true;
                                        Log.i("NewMainActivity", "Examination");
                                        getStatusImage(NewMainActivity.this).setBackgroundResource(R.drawable.handsless);
                                        shakeAnimation.setInterpolator(new CycleInterpolator(1.0f));
                                        shakeAnimation.setRepeatCount(10);
                                        shakeAnimation.setDuration(500);
                                        getStatusImage(NewMainActivity.this).setAnimation(shakeAnimation);
                                        shakeAnimation.start();
                                        getStatusText(NewMainActivity.this).setTextColor(getResources().getColor(R.color.red));
                                        getStatusText(NewMainActivity.this).setText("请进入考站");
                                        break;
                                    case "StudentJump"://跳考
                                        // StudentJump resets the photo widget like StudentMiss but
                                        // marks isFinished, which loadUserInfo2 turns into a
                                        // single call-in prompt.
                                        isFinished = true;
                                        Log.i("NewMainActivity", "StudentJump: ");

                                        examStartMillis=defaultStartMillis;
                                        {
                                            Log.i("sij", "onCompleted5");
                                            if( getPrefs(NewMainActivity.this).getString("examVersion", "0").equals("0"))
                                            {
                                                getStateIcon(NewMainActivity.this).setImageResource(R.drawable.zhuangtai);
                                                getDurationText(NewMainActivity.this).setVisibility(View.VISIBLE);
                                                currentImageKey = "";
                                            } else {
                                                getLeftIcon(NewMainActivity.this).setImageResource(R.drawable.progress);
                                                getInstructionText(NewMainActivity.this).setVisibility(View.VISIBLE);
                                            }
                                            chronoNeedsReset = true;
                                        }

                                        break;
                                    default:
                                        break;
                                }
                                Log.i("ghj", "Response6");
                                if(stationInfo.ExamType!=null&&stationInfo.ExamType.equals("2")) {
                                    Log.i("ghj", "Response4");
                                    handleExamTypeTwo(NewMainActivity.this);
                                } else if(stationInfo.ExamType!=null&&stationInfo.ExamType.equals("3")) {
                                    examTypeThree = true;
                                    handleExamTypeThree(NewMainActivity.this);
                                }
                                break;
                            case "ExecuteWebException":
                                Log.i("NewMainActivity", "服务端调用web接口出现异常");
                                break;
                            case "ExecuteWebFailed":
                                Log.i("NewMainActivity", "web接口执行返回错误");
                                break;
                        }
                        Log.i("NewMainActivity", "mhandler接收到obj=" + jsonStr);

                        Log.i("NewMainActivity","开始更新UI");
                        Log.i("NewMainActivity", "handleMessage: "+obj);

                        Log.i("NewMainActivity","更新UI完毕");


                    }
                    else {
                        Log.i("NewMainActivity", "没有数据返回不更新");
                }
                }
                }catch (Exception e)
                {
                    Log.i("NewMainActivity", "加载过程出现异常");
                    e.printStackTrace();
                }

            }

        };

        // Logs the outcome of a send: what 1 counts as success, anything else as failure. A
        // message with a null obj throws at the toString call and goes to the catch, so neither
        // outcome is logged for it.
        handler = new Handler() {

            private Thread worker = null;

            @Override
            public void handleMessage(Message msg) {
                try{
                Log.i("NewMainActivity", "mhandlerSend接收到msg.what=" + msg.what);
                msg.obj.toString();
                if (msg.what == 1)
                {
                    if(worker!= null)
                    {
                        worker.interrupt();
                    }
                    Log.i("NewMainActivity", "handleMessage: "+"成功");
                }
                else
                {
                    Log.i("NewMainActivity", "handleMessage: "+"发送失败");
                }

            }catch (Exception e) {
                    Log.i("NewMainActivity", "加载过程出现异常");
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * True when the device has a back-facing camera.
     */
    public boolean isStateZero(){
        return hasCameraFacing(0);
    }

    /**
     * True when the device has any back- or front-facing camera; both photo buttons refuse with a
     * toast otherwise.
     */
    public boolean isStateZeroOrOne(){
        return isStateZero() || isStateOne();
    }

    /**
     * True when the device has a front-facing camera.
     */
    public boolean isStateOne(){
        return hasCameraFacing(1);
    }

    /**
     * Binds the views of the layout set by onCreate and attaches their click handlers. It reads
     * prefs for examVersion, so onCreate must assign prefs before calling it.
     */
    public final void initViews() {
        // Views are looked up by literal numeric ids, which must match the ids in the layout that
        // onCreate inflates.
        rootLayout = (LinearLayout) findViewById(2131231343);
        ViewUtils.adaptLayout(rootLayout, true);

        // activity is this instance; getHostActivity hands it to the toasts and to the permission
        // request.
        activity = this;
        instructionText = (TextView) findViewById(2131231250);
        titleText = (TextView) findViewById(2131231251);
        noticeText = (TextView) findViewById(2131231635);

        secondsText = (TextView) findViewById(2131232009);
        dateText = (TextView) findViewById(2131232010);
        statusText = (TextView) findViewById(2131232013);
        curriculumText = (TextView) findViewById(2131232014);
        candidateText = (TextView) findViewById(2131232005);
        examNameText = (TextView) findViewById(2131230801);
        clockText = (TextView) findViewById(2131232011);

        scoreText = (TextView) findViewById(2131232012);
        timeoutText = (TextView) findViewById(2131232006);
        timeLabelText = (TextView) findViewById(2131232007);
        examNumberText = (TextView) findViewById(2131230766);
        stationCodeText = (TextView) findViewById(2131231484);
        nameText = (TextView) findViewById(2131231485);
        stationText = (TextView) findViewById(2131230780);

        leftIcon = (ImageView) findViewById(2131231244);
        photoImageView2 = (ImageView) findViewById(2131231246);
        cameraIcon = (ImageView) findViewById(2131230798);

        candidateNameText = (TextView) findViewById(2131231602);
        messageText = (TextView) findViewById(2131231753);
        detailText = (TextView) findViewById(2131231766);

        contentLayout3 = (LinearLayout) findViewById(2131231143);
        finishedLayout = (LinearLayout) findViewById(2131231142);
        clearButton = (TextView) findViewById(2131231442);
        hintText = (TextView) findViewById(com.velmelix.webview.R.id.time);
        prepareLayout = (LinearLayout) findViewById(2131231437);
        multiStudentLayout = (LinearLayout) findViewById(2131231444);
        countText = (TextView) findViewById(2131232008);

        middlePanel = (LinearLayout) findViewById(2131230740);
        examInfoLayout = (LinearLayout) findViewById(2131231457);
        examListView = (ListView) findViewById(2131231196);

        bottomPanel = (LinearLayout) findViewById(2131230779);
        overlayLayout = (RelativeLayout) findViewById(2131231190);

        // The adapter starts with the initial empty userInfo; later loads replace its data through
        // setUserInfo.
        examListAdapter = new ExamListAdapter(this, userInfo);
        examListView.setAdapter(examListAdapter);

        // flashIcon, cameraIcon2 and logoutButton3 all do the same: store "0" under
        // scoreOrExamStation, start LoginActivity in a cleared task and finish this activity, so
        // Back cannot return here.
        flashIcon = (ImageView) findViewById(2131231912);
        flashIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewMainActivity.this, LoginActivity.class);
                getPrefs(NewMainActivity.this).edit().putString("scoreOrExamStation", "0").apply();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        cameraIcon2 = (ImageView) findViewById(2131231913);
        cameraIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewMainActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getPrefs(NewMainActivity.this).edit().putString("scoreOrExamStation", "0").apply();
                startActivity(intent);
                finish();
            }
        });

        logoutButton3 = (ImageView) findViewById(2131231914);
        logoutButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewMainActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getPrefs(NewMainActivity.this).edit().putString("scoreOrExamStation", "0").apply();
                startActivity(intent);
                finish();
            }
        });

        // Blanks the candidate and station texts before opening SwitchDialog with model "1", so
        // stale data is not left on screen while a room is chosen.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCandidateText(NewMainActivity.this).setText("");
                getRemainingText(NewMainActivity.this).setText("");
                getDateText(NewMainActivity.this).setText("");
                getStationText(NewMainActivity.this).setText("");
                getStationCodeText(NewMainActivity.this).setText("");
                getExamNameText(NewMainActivity.this).setText("");
                getClockText(NewMainActivity.this).setText("");
                getSecondsText(NewMainActivity.this).setText("");
                getTimerText(NewMainActivity.this).setText("");
                getNoticeText(NewMainActivity.this).setText("");
                getHintText(NewMainActivity.this).setText("");
                getNameText(NewMainActivity.this).setText("");
                getScoreText(NewMainActivity.this).setText("");
                Intent intent = new Intent(NewMainActivity.this, SwitchDialog.class);
                intent.putExtra("model", "1");
                startActivity(intent);
            }
        });

        // Photo button of the second layout set. It needs a camera and a next-candidate name in
        // candidateText or dateText; AppUtils.requestPermissions returning false ends the click
        // here, and onRequestPermissionsResult opens the camera once CAMERA is granted.
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isStateZeroOrOne()) {
                    Toast.makeText(getHostActivity(NewMainActivity.this), "当前设备不支持拍照功能", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!getRemainingText(NewMainActivity.this).getText().equals("") || !getDateText(NewMainActivity.this).getText().equals("")) {
                    String[] permissions = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
                    // 444 is the same value as CAMERA_PERMISSION_REQUEST, which
                    // onRequestPermissionsResult matches.
                    if (AppUtils.requestPermissions(getHostActivity(NewMainActivity.this), permissions, 444)) {
                        if (AppUtils.canUseCamera()) {
                            Intent intent = new Intent(NewMainActivity.this, PictureActivity.class);
                            startActivityForResult(intent, 123);
                            // Set right after the launch so the onPause caused by PictureActivity
                            // keeps the socket open; the picture comes back in onActivityResult
                            // under request code 123.
                            setRequesting(NewMainActivity.this, Boolean.TRUE);
                        } else {
                            AppUtils.showConfirmDialog(NewMainActivity.this, "请到系统设置页面开启摄像头权限");
                        }
                    }
                }
            }
        });

        // Photo button of the first layout set. It needs a non-empty NextTrueName and granted
        // permissions, then launches only when NextStuUID is neither null nor empty: an empty UID
        // returns at the first check and a null one fails the second.
        photoImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isStateZeroOrOne()) {
                    Toast.makeText(getHostActivity(NewMainActivity.this), "当前设备不支持拍照功能", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (userInfo != null) {
                    String trueName = userInfo.NextTrueName;
                    if (trueName != null && !trueName.equals("")) {
                        String[] permissions = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
                        if (!AppUtils.requestPermissions(getHostActivity(NewMainActivity.this), permissions, 444)) {
                            return;
                        }
                        if (userInfo != null) {
                            String uid = userInfo.NextStuUID;
                            if (uid != null && uid.equals("")) {
                                return;
                            }
                        }
                        if (userInfo == null || userInfo.NextStuUID != null) {
                            Intent intent = new Intent(NewMainActivity.this, PictureActivity.class);
                            startActivityForResult(intent, 123);
                            setRequesting(NewMainActivity.this, Boolean.TRUE);
                        }
                    }
                }
            }
        });

        // examVersion "0", or a missing value, shows finishedLayout; anything else shows
        // contentLayout3. onRestart repeats this choice.
        String version = prefs.getString("examVersion", "0");
        if (version.equals("0")) {
            finishedLayout.setVisibility(View.VISIBLE);
            contentLayout3.setVisibility(View.GONE);
        } else {
            contentLayout3.setVisibility(View.VISIBLE);
            finishedLayout.setVisibility(View.GONE);
        }

        footerLayout = (LinearLayout) findViewById(2131231441);
        examLayout = (LinearLayout) findViewById(2131231438);
        durationText = (TextView) findViewById(2131231439);
        dateValue = (TextView) findViewById(2131231497);
        examTypeText = (TextView) findViewById(2131231440);
        candidateNameText2 = (TextView) findViewById(2131231498);
        leftColumn = (LinearLayout) findViewById(2131230775);
        totalText = (TextView) findViewById(2131230777);
        singleStudentLayout = (LinearLayout) findViewById(2131231538);
        rightColumn = (LinearLayout) findViewById(2131230776);
        statusImage = (ImageView) findViewById(2131230774);
        alertText = (TextView) findViewById(2131230778);
        errorText = (TextView) findViewById(2131231702);
        infoText = (TextView) findViewById(2131231703);

        // Opens SignInActivity for the next candidate with its UID and the exam id of stationInfo.
        // The extra named roomName carries statusText, which fetchStationInfo fills with the
        // station name and room.
        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo != null) {
                    Intent intent = new Intent(NewMainActivity.this, SignInActivity.class);
                    // ConstantState identifies the drawable's source, so this holds only while
                    // photoImageView2 no longer shows the resource that fetchStationInfo and the
                    // countdown reset put back as its empty image, that is, while a photo is on
                    // screen.
                    if (getStateIcon(NewMainActivity.this).getDrawable().getCurrent().getConstantState()
                            != getResources().getDrawable(2131165318).getConstantState()) {
                        intent.putExtra("imgPath", currentImageKey);
                    }
                    intent.putExtra("roomName", getStatusText(NewMainActivity.this).getText().toString());
                    intent.putExtra("UID", userInfo.NextStuUID);
                    intent.putExtra("EID", stationInfo.ExamId);
                    startActivity(intent);
                }
            }
        });

        // Same sign-in launch as errorText, for the second label.
        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo != null) {
                    Intent intent = new Intent(NewMainActivity.this, SignInActivity.class);
                    if (getStateIcon(NewMainActivity.this).getDrawable().getCurrent().getConstantState()
                            != getResources().getDrawable(2131165318).getConstantState()) {
                        intent.putExtra("imgPath", currentImageKey);
                    }
                    intent.putExtra("roomName", getStatusText(NewMainActivity.this).getText().toString());
                    intent.putExtra("UID", userInfo.NextStuUID);
                    intent.putExtra("EID", stationInfo.ExamId);
                    startActivity(intent);
                }
            }
        });
    }

    // Alternates between message 1 and message 3 on every tick
    public final void dispatchToggle() {
        // Bumped every 200 ms by the blink timer, so the countdown seconds are shown for 200 ms
        // and blanked for 200 ms in turn.
        examStartedMillis += 1;
        if (examStartedMillis % 2 == 0) {
            Message msg = timerHandler.obtainMessage();
            msg.what = 1;
            msg.sendToTarget();
        } else {
            Message msg = timerHandler.obtainMessage();
            msg.what = 3;
            msg.sendToTarget();
        }
    }

    public void startSocket() {
        // examConnection is static, so there is one reference per process. Calling this again
        // replaces the reference without stopping the earlier instance.
        examConnection = new SocketClientThread(clockHandler, handler, this);
        // The handlers passed above are clockHandler and handler as they are at this moment, so
        // initHandlers must already have run; fetchStationInfo calls it just before starting the
        // connect thread.
        examConnection.start();
    }

    /**
     * Stops the running connection and clears the static reference; it dereferences examConnection
     * at once, so every caller checks it for null first, and onRestart runs it on a new thread.
     */
    public final void stopSocket() {
        examConnection.running = false;
        examConnection.close();
        examConnection = null;
        Log.i("NewMainActivity", "Socket已终止");
    }

    /**
     * Shows the photo at boundAddress in the view chosen by examVersion, then uploads it with the
     * unit code, the room without its bracketed suffix and nextStuUid. Without a next-candidate
     * UID it shows "不存在学生信息" (no student information), and without a photo path "请先拍照再上传" (take a
     * photo before uploading).
     */
    public final void uploadPhoto() {
        if (prefs.getString("examVersion", "0").equals("0")) {
            photoImageView2.setScaleType(ImageView.ScaleType.FIT_XY);
            photoImageView2.setImageBitmap(BitmapFactory.decodeFile(boundAddress));
        } else {
            leftIcon.setImageBitmap(BitmapFactory.decodeFile(boundAddress));
            instructionText.setVisibility(View.GONE);
        }

        if (userInfo != null && userInfo.NextStuUID != null) {
            if (boundAddress != null && !boundAddress.equals("")) {
                String url = prefs.getString("ipPrefix", "http://") + serverHost + "/AppDataInterface/ExamInfoShow.aspx/SaveCurrentUserPhoto";
                if (boundAddress != null) {
                    Builders.Any.M builder = (Builders.Any.M) ((Builders.Any.B) Ion.with(this).load(url))
                            .setMultipartParameter("UnitCode", prefs.getString("companyName", "osve"));
                    // roomName is cut before its last "(", so a stored "Room A(3)" is sent as
                    // "Room A"; a name with no "(" throws here, because lastIndexOf returns -1.
                    String room = roomName.substring(0, roomName.lastIndexOf("("));
                    ((Builders.Any.M) ((Builders.Any.M) builder.setMultipartParameter("RoomName", room))
                            .setMultipartParameter("UID", nextStuUid)
                            .setMultipartFile("image", new File(boundAddress)))
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception exception, JsonObject jsonObject) {
                                    if (exception != null) {
                                        return;
                                    }
                                    try {
                                        JSONObject jSONObject = new JSONObject(jsonObject.toString());
                                        // The reply is searched as text: an IsSave key means the
                                        // server decided, "1" being success; a hasPhoto key means
                                        // a picture already exists ("已存在一张图片"); anything else is
                                        // reported as an upload failure ("上传图片数据失败").
                                        if (jsonObject.toString().indexOf("IsSave") != -1) {
                                            if (jSONObject.getString("IsSave").equals("1")) {
                                                chronoNeedsReset = Boolean.FALSE;
                                            } else {
                                                showMessage(NewMainActivity.this, "上传图片数据失败。");
                                            }
                                        } else if (jsonObject.toString().indexOf("hasPhoto") != -1) {
                                            showMessage(NewMainActivity.this, "已存在一张图片。");
                                        } else {
                                            showMessage(NewMainActivity.this, "上传图片数据失败。");
                                        }
                                    } catch (Exception e) {
                                        System.out.println(e);
                                    }
                                }
                            });
                } else {
                    showAlert("请先拍照再上传。");
                }
                return;
            }
            showAlert("请先拍照再上传。");
            return;
        }
        showAlert("不存在学生信息。");
    }

    /**
     * Shows a "提示" (notice) dialog with a single "确定" (OK) button that only closes it.
     */
    public final void showAlert(String message) {
        new AlertDialog.Builder(this, 3)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Same kind of dialog, but it cannot be cancelled, and OK blanks the candidate and station
     * texts and opens SwitchDialog with model "1", so the user has to pick a room again.
     */
    public final void showResetAlert(String message) {
        new AlertDialog.Builder(this, 3)
                .setTitle("提示")
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getCandidateText(NewMainActivity.this).setText("");
                        getRemainingText(NewMainActivity.this).setText("");
                        getDateText(NewMainActivity.this).setText("");
                        getStationText(NewMainActivity.this).setText("");
                        getStationCodeText(NewMainActivity.this).setText("");
                        getExamNameText(NewMainActivity.this).setText("");
                        getClockText(NewMainActivity.this).setText("");
                        getSecondsText(NewMainActivity.this).setText("");
                        getTimerText(NewMainActivity.this).setText("");
                        getNoticeText(NewMainActivity.this).setText("");
                        getHintText(NewMainActivity.this).setText("");
                        getNameText(NewMainActivity.this).setText("");
                        getScoreText(NewMainActivity.this).setText("");
                        Intent intent = new Intent(NewMainActivity.this, SwitchDialog.class);
                        intent.putExtra("model", "1");
                        startActivity(intent);
                    }
                })
                .show();
    }

    // Polls the judges' call (CallRead) every 5 seconds; started only once.
    public final void startReloadTimer() {
        // The task runs loadExamInfo on the Timer thread every 5000 ms, starting at once; onPause
        // and onDestroy cancel it and null the field so the next prepareStage can start it again.
        if (reloadTimer == null) {
            reloadTimer = new Timer();
            reloadTimer.schedule(new TimerTask() {
                public void run() {
                    reloadExamInfo(NewMainActivity.this);
                }
            }, 0, 5000);
        }
    }

    /**
     * Central poll: it POSTs GetStationInfo for the room with a 3 s timeout, replaces the static
     * stationInfo with the reply and then either shows the no-exam state or lays out the station,
     * restarts the socket when needed and, while autoAdvance is set, loads candidate data for the
     * ExamType. Failures inside the callback fall back to the preparation chronometer, which polls
     * again.
     */
    public final void fetchStationInfo() {
        String ip = prefs.getString("ipPrefix", "http://");
        String url = ip + serverHost + "/HandlerApi/ExamInfoShowApi.ashx";
        ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.B) Ion.with(this)
                .load(url)).setTimeout(3000)
                .setBodyParameter("UnitCode", prefs.getString("companyName", "osve")))
                .setBodyParameter("RoomName", roomName.substring(0, roomName.lastIndexOf("("))))
                .setBodyParameter("action", "GetStationInfo"))
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {

            @Override
            public void onCompleted(Exception e, JsonObject json) {

                if (e!=null) {
                    // A timeout is detected by matching the exception text. Only then is the
                    // station info fetched again; every error still returns at the check below.
                    if(e.toString().contains("java.util.concurrent.TimeoutException")){

                        NewMainActivity.advanceStage(NewMainActivity.this);
                    }
                }
                Log.i("firstURI","GetStationInfoUTF8------------"+json);
                Log.i("UTF8","" + json);
                if (e != null) {

                    return;
                }
                try {

                    Gson gson = new Gson();
                    // stationInfo is replaced on every reply, so code that runs later (ticks,
                    // clicks, CallRead) sees the newest station data, including any field the
                    // server left out as null.
                    stationInfo = (ExamStationInfo) gson.fromJson(json, new TypeToken<ExamStationInfo>() {
                    }.getType());
                    // A result of "没有考试" (no exam) or "0" closes the socket and sets isPrepared so
                    // a later exam reconnects, shows the no-exam layout of the current examVersion
                    // and blanks the candidate texts.
                    if (stationInfo.result.equals("没有考试")||stationInfo.result.equals("0")) {

                        if (examConnection!=null){
                            refreshPanels(NewMainActivity.this);
                            isPrepared = true ;
                        }
                        if (examConnection!=null&&!getLastResult(NewMainActivity.this).equals("")) {
                            if (!getLastResult(NewMainActivity.this).equals(stationInfo.ExamId)) {
                                if (!stationInfo.ExamType.equals("1")) {
                                    refreshPanels(NewMainActivity.this);
                                    startSocket();
                                }
                            }
                        }
                        if (getPrefs(NewMainActivity.this).getString("examVersion", "0").equals("0")) {
                            if (roomName != null && !roomName.equals("")) {
                                getExamTypeText(NewMainActivity.this).setText(roomName.substring(0, roomName.indexOf("(")));
                            }
                            getExamLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                            getFooterLayout(NewMainActivity.this).setVisibility(View.GONE);
                            getProgressText(NewMainActivity.this).setText("");
                            getExamineeText(NewMainActivity.this).setText("");
                            getNoticeText(NewMainActivity.this).setText("");
                            getStateIcon(NewMainActivity.this).setImageResource(2131165318);

                            getDurationText(NewMainActivity.this).setVisibility(View.VISIBLE);
                            currentImageKey = "";
                        } else {
                            if (roomName != null && !roomName.equals("")) {
                                getStationNameText(NewMainActivity.this).setText(roomName.substring(0, roomName.indexOf("(")));
                            }
                            getMainLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                            getBottomLayout(NewMainActivity.this).setVisibility(View.GONE);

                        }
                        // "无考试" (no exam) goes into messageText, and clearOnEmpty is reset so an
                        // empty user-info response blanks nothing until an exam appears again.
                        getMessageText(NewMainActivity.this).setText("无考试");
                        clearOnEmpty = false;
                        getCandidateText(NewMainActivity.this).setText("");
                        getTimerText(NewMainActivity.this).setText("");
                        getExamNameText(NewMainActivity.this).setText("");
                        getExamNumberText(NewMainActivity.this).setText("");
                        getTimerText(NewMainActivity.this).setText("");
                        getStatusText(NewMainActivity.this).setText("");
                        getScoreText(NewMainActivity.this).setText("");
                        // canEnter is opened and the preparation chronometer restarted from zero,
                        // so the next data load rebases the exam chronometer and the prep ticks
                        // keep polling meanwhile.
                        setCanEnter(NewMainActivity.this, true);

                        getExamChronometer(NewMainActivity.this).stop();
                        getPrepChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
                        getPrepChronometer(NewMainActivity.this).start();

                        return;
                    }
                    // IsFinish "1" shows the non-cancellable "本考站考试已结束" (the exam at this station
                    // has ended) dialog only while alert is true; alert is cleared at once so
                    // later polls do not stack dialogs, and pressing OK or a later IsFinish of "0"
                    // allows it again.
                    if (stationInfo.IsFinish!=null){

                        if (stationInfo.IsFinish.equals("1")&&isEnabled(NewMainActivity.this)) {

                            //展示已结束
                            AlertDialog dialog1 = new AlertDialog
                                    .Builder(NewMainActivity.this,  AlertDialog.THEME_HOLO_LIGHT)
                                    .setCancelable(false)
                                    .setTitle("提示")
                                    .setMessage("本考站考试已结束")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            setEnabled(NewMainActivity.this, true);


                                        }
                                    })
                                    .show();
                            setEnabled(NewMainActivity.this, false);

                        }else {
                            if (stationInfo.IsFinish.equals("0")) {
                                setEnabled(NewMainActivity.this, true);

                            }
                        }
                    }

                    // The first non-empty ExamId seeds lastResult, so the comparison below
                    // restarts the socket only when the exam id changes between polls.
                    if (getLastResult(NewMainActivity.this).equals("")&&!stationInfo.ExamId.equals("")) {

                        setLastResult(NewMainActivity.this,stationInfo.ExamId) ;
                    }
                        // A changed ExamId with a socket open and a type other than "1" closes and
                        // reopens the socket on the spot, with the handlers that already exist.
                        if (examConnection!=null&&!getLastResult(NewMainActivity.this).equals("")) {
                            if (!getLastResult(NewMainActivity.this).equals(stationInfo.ExamId)) {
                                if (!stationInfo.ExamType.equals("1")) {
                                    Log.i("NewMainActivity","socket重新初始化");
                                    refreshPanels(NewMainActivity.this);
                                    startSocket();
                                }
                            }
                        }
                      // Records the id for the next comparison.
                      setLastResult(NewMainActivity.this,stationInfo.ExamId);
                    if (getLastResult(NewMainActivity.this)==null) {
                        setLastResult(NewMainActivity.this,"") ;
                    }

                    // From here on an exam exists: clearOnEmpty is set and the exam layouts
                    // replace the no-exam ones for both layout sets.
                    clearOnEmpty = true;
                    getMainLayout(NewMainActivity.this).setVisibility(View.GONE);
                    getBottomLayout(NewMainActivity.this).setVisibility(View.VISIBLE);

                    getExamLayout(NewMainActivity.this).setVisibility(View.GONE);
                    getFooterLayout(NewMainActivity.this).setVisibility(View.VISIBLE);

                    // Runs once per autoAdvance: type "1" loads its data, while types "2" and "3"
                    // show their waiting state, load their data and start the five-second CallRead
                    // poll.
                    if (autoAdvance) {
                        if ((stationInfo.ExamType!=null)&&(stationInfo.ExamType.equals("1"))) {
                            restartCountdown(NewMainActivity.this);
                        }else if((stationInfo.ExamType!=null)&&(stationInfo.ExamType.equals("2"))){
                            getStatusText(NewMainActivity.this).setTextColor(getResources().getColor(R.color.bg));
                            getStatusText(NewMainActivity.this).setText("等待评委呼叫");
                            handleExamTypeTwo(NewMainActivity.this);
                            prepareStage(NewMainActivity.this);
                        }else if ((stationInfo.ExamType!=null)&&(stationInfo.ExamType.equals("3"))){

                            getStatusImage(NewMainActivity.this).setBackgroundResource(R.mipmap.tu_03);
                            handleExamTypeThree(NewMainActivity.this);
                            prepareStage(NewMainActivity.this);
                        }
                        autoAdvance = false;

                    }
                    if (json!=null&&json.equals("无考试")){
                        if (getExamTimer(NewMainActivity.this)!=null) {
                            getExamTimer(NewMainActivity.this).cancel();
                            setExamTimer(NewMainActivity.this,null);
                        }
                        getClockText(NewMainActivity.this).setText("");
                        getSecondsText(NewMainActivity.this).setText("");
                    }
                    // Only result "1" gets the full station layout; a missing ExamType is treated
                    // as "1", and lastDisplay keeps the type used.
                    if (stationInfo.result.equals("1")) {
                        if (stationInfo.ExamType == null) {
                            stationInfo.ExamType = "1";
                        }
                        NewMainActivity.this.lastDisplay = stationInfo.ExamType ;

                        if ((lastDisplay.equals("2"))||(stationInfo.ExamType.equals("3"))) {
                            Log.i("ghj", "Response3");


                            // While isPrepared is set, the socket address is taken from SocketIP,
                            // URL-decoded and split at ":", so "host%3A9000" becomes host "host"
                            // and port 9000; a value without a port throws and lands in the catch
                            // below.
                            if (isPrepared) {
                                Log.i("NewMainActivity","socketRestart");
                                String newResult = URLDecoder.decode(stationInfo.SocketIP, "utf-8");
                                String[] hostPort = newResult.split(":");
                                socketHost = hostPort[0];
                                socketPort = Integer.parseInt(hostPort[1]);
                                // The handlers are rebuilt and the connection is started on a new
                                // thread so this callback does not block; isPrepared is cleared
                                // below so the next polls do not reconnect.
                                showResults(NewMainActivity.this);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startSocket();

                                    }
                                }).start();

                                // Identify this station to the socket server once the connection has had time to open
                                Handler handler = new Handler();
                                // The identity line goes out 1000 ms after the connect thread
                                // starts and is dropped if examConnection is still null then. The
                                // key order of the JSON follows HashMap and is not fixed, and the
                                // line must end with "\r\n".
                                handler.postDelayed(new Runnable() {
                                    public void run() {

                                        Gson gson = new Gson();

                                        Map<String, Object> identityMap = new HashMap<String, Object>();
                                        identityMap.put("ExamId",stationInfo.ExamId);
                                        identityMap.put("ExamStationId", stationInfo.StationId);
                                        identityMap.put("ClientType", "2");
                                        String d = "Identity " + gson.toJson(identityMap);

                                        final String identity = d;

                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (examConnection != null) {
                                                    examConnection.send(identity + "\r\n");
                                                }
                                            }
                                        }).start();
                                    }
                                }, 1000);
                                isPrepared = false;
                            }


                            // AllocateCnt other than "1" shows the group list instead of the
                            // single-candidate view; a null count counts as single.
                            if (stationInfo.AllocateCnt != null && !stationInfo.AllocateCnt.equals("1")) {
                                getSingleStudentLayout(NewMainActivity.this).setVisibility(View.GONE);
                                getMultiStudentLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                                getOverlayLayout(NewMainActivity.this).setVisibility(View.GONE);
                            } else {
                                getSingleStudentLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                                getMultiStudentLayout(NewMainActivity.this).setVisibility(View.GONE);
                                getOverlayLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                            }
                        } else if (stationInfo.ExamType.equals("1")) {
                            // Type "1" switches to the group list only when AllocateCnt parses to
                            // a number above 1; a non-numeric value throws into the catch.
                            if ((lastDisplay.equals("1"))&&( stationInfo.AllocateCnt !=null && Integer.valueOf(stationInfo.AllocateCnt).intValue() > 1)) {
                                getOverlayLayout(NewMainActivity.this).setVisibility(View.GONE);
                                getSingleStudentLayout(NewMainActivity.this).setVisibility(View.GONE);
                                getMultiStudentLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                            } else {
                                getOverlayLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                                getSingleStudentLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                                getMultiStudentLayout(NewMainActivity.this).setVisibility(View.GONE);
                            }
                        }
                        if (examStartedFlag.booleanValue()) {
                            examStartedFlag = false;
                        }
                        // Every station text goes through URLDecoder, which turns "+" into a space
                        // and "%xx" into UTF-8 bytes, so "A%20B+C" becomes "A B C"; a stray "%"
                        // throws and ends this callback in the catch.
                        if (!stationInfo.ExamType.equals("1")) {
                            if (stationInfo.IsRandomQues!=null&&stationInfo.IsRandomQues.equals("1")){
                                if (userInfo.NextStuSubject != null){
                                    getCandidateText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.Curriculum, "UTF-8"));
                                }else {
                                    getCandidateText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.Curriculum, "UTF-8"));
                                }
                            }else{
                                getCandidateText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.Curriculum, "UTF-8"));
                            }

                            getTimerText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.EsName, "UTF-8"));
                            getStatusText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.EsName +  "  (" + stationInfo.RoomName + ")", "UTF-8"));
                            stationName = URLDecoder.decode(stationInfo.EsName, "UTF-8");

                            getScoreText(NewMainActivity.this).setText("房间号：" + URLDecoder.decode(stationInfo.RoomName, "UTF-8").trim());
                        } else {
                            getTimerText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.EsName, "UTF-8"));
                            getStatusText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.EsName +  "  (" + stationInfo.RoomName + ")", "UTF-8"));
                            getScoreText(NewMainActivity.this).setText("房间号：" + URLDecoder.decode(stationInfo.RoomName, "UTF-8").trim());
                        }
                    } else {

                        // A result that is neither "1" nor a no-exam value opens canEnter and
                        // restarts the preparation chronometer so polling continues.
                        setCanEnter(NewMainActivity.this, true);

                        getExamChronometer(NewMainActivity.this).stop();
                        getPrepChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
                        getPrepChronometer(NewMainActivity.this).start();
                    }

                } catch (Exception e2) {

                    // Any exception in the callback (a null field, a bad number, a decoding error)
                    // ends here with the same fallback as above; the stationInfo already assigned
                    // stays in place.
                    setCanEnter(NewMainActivity.this, true);

                    getExamChronometer(NewMainActivity.this).stop();
                    getPrepChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
                    getPrepChronometer(NewMainActivity.this).start();
                    System.out.println(e2);
                }
            }
        });
    }

    // 逐步横向滚动按组考生列表
    public class ScrollTask extends TimerTask {
        public ScrollTask() {}

        @Override
        public void run() {
            // This runs on the Timer thread, and each run posts a 1 px scroll of the group
            // candidate list to the right onto the UI thread.
            getCandidateList(NewMainActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    // With the 20 ms period both schedulers use, this moves the list about 50
                    // pixels per second; the scroll is relative, so it keeps going until
                    // refreshTimer is cancelled in onDestroy.
                    getCandidateList(NewMainActivity.this).smoothScrollBy(1, 0);
                }
            });
        }
    }

    /**
     * 获取考试平台考生信息
     */
    public final void loadUserInfo() {
        // Type-"1" candidate load: it POSTs GetUserInfoForPlanOut for the room, replaces userInfo,
        // fills the current and next candidate texts, sets baseTime for the countdown and feeds
        // the ring widget. An error or empty result leaves the preparation chronometer running so
        // the server is polled again.
        String Url = prefs.getString("ipPrefix", "http://") + serverHost + "/HandlerApi/ExamInfoShowApi.ashx";

        Builders.Any.U builder = (Builders.Any.U) ((Builders.Any.B) Ion.with(NewMainActivity.this).load(Url)).setBodyParameter("UnitCode", prefs.getString("companyName", "osve"));
        builder = (Builders.Any.U) builder.setBodyParameter("RoomName", roomName.substring(0, roomName.lastIndexOf("(")));
        builder = (Builders.Any.U) builder.setBodyParameter("action", "GetUserInfoForPlanOut");

        builder.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            // 网络获取数据
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                Log.i("firstURI", "GetUserInfo------------" + result);
                // A network error opens canEnter and restarts the preparation chronometer without
                // touching the texts.
                if (e != null) {
                    setCanEnter(NewMainActivity.this, Boolean.TRUE);
                    getExamChronometer(NewMainActivity.this).stop();
                    getPrepChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
                    getPrepChronometer(NewMainActivity.this).start();
                    return;
                }

                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ExamUserInfo>() {
                    }.getType();
                    // userInfo is replaced before the check, so even an empty reply becomes the
                    // data the ticks read; a result other than "1" or an empty StuState counts as
                    // no data.
                    userInfo = gson.fromJson(result, type);
                    // 本服务器的规范 0:没有数据  1:有数据
                    if (!userInfo.result.equals("1") || userInfo.StuState.equals("")) {
                        getTotalText(NewMainActivity.this).setText("");
                        getInfoLayout(NewMainActivity.this).setVisibility(View.INVISIBLE);
                        getPrepareLayout(NewMainActivity.this).setVisibility(View.INVISIBLE);
                        setCanEnter(NewMainActivity.this, Boolean.TRUE);
                        Log.i("qqq", "chronometer3 ");
                        getExamChronometer(NewMainActivity.this).stop();
                        getPrepChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
                        getPrepChronometer(NewMainActivity.this).start();
                        // Texts are blanked only once a station poll has found an exam
                        // (clearOnEmpty); before that the earlier texts stay.
                        if (clearOnEmpty) {
                            getRemainingText(NewMainActivity.this).setText("");
                            getDateText(NewMainActivity.this).setText("");
                            getStationText(NewMainActivity.this).setText("");
                            getStationCodeText(NewMainActivity.this).setText("");
                            getCandidateText(NewMainActivity.this).setText("");
                            getExamNameText(NewMainActivity.this).setText("");
                            getClockText(NewMainActivity.this).setText("");
                            getSecondsText(NewMainActivity.this).setText("");
                            getTimerText(NewMainActivity.this).setText("");
                            getNoticeText(NewMainActivity.this).setText("");
                            getHintText(NewMainActivity.this).setText("");
                            getNameText(NewMainActivity.this).setText("");
                            getScoreText(NewMainActivity.this).setText("");
                        }
                        return;
                    }

                    // 有数据：结束时间只保留时间部分
                    if (userInfo.StuEndTime != null) {
                        // A StuEndTime of the form yyyy/MM/dd HH:mm:ss keeps only what follows the
                        // first space, i.e. HH:mm:ss; a value without a space is kept whole.
                        int offset = userInfo.StuEndTime.indexOf(' ');
                        if (offset != -1) {
                            userInfo.StuEndTime = userInfo.StuEndTime.substring(offset + 1);
                        }
                    }
                    // 是否是按组考试
                    if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")) {
                        if (stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                            // 当前屏幕可以显示按组考试的姓名
                            int allscreenheight;      //屏幕总的高度
                            int hintlayoutheight;    //底部layout高度
                            int headlayoutheight;    //每个布局占用的高度
                            int availablescreenheight;   //剩余屏幕的高度
                            int maxnum;        //当前在屏幕中能显示的最大按组人数
                            int currentnum;       //当前考试的按组人数
                            // Rows that fit are the screen height minus bottomPanel's laid-out
                            // height, divided by prepareLayout's height plus 20 px: a 1920 px
                            // screen, 320 px panel and 180 px rows give 1600 / 200 = 8, so 5 names
                            // use mode 0 while 8 or more switch to mode 1 and scroll. The +20 also
                            // keeps the divisor above zero before the row is laid out.
                            getBottomPanel(NewMainActivity.this).measure(0, 0);
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            allscreenheight = dm.heightPixels;
                            hintlayoutheight = getBottomPanel(NewMainActivity.this).getHeight();
                            headlayoutheight = getPrepareLayout(NewMainActivity.this).getHeight() + 20;
                            availablescreenheight = allscreenheight - hintlayoutheight;
                            maxnum = availablescreenheight / headlayoutheight;
                            currentnum = userInfo.NextTrueName.split(",").length;

                            if (maxnum > currentnum) {
                                getStationHelper(NewMainActivity.this).setUserInfo(userInfo, 0);
                            } else {
                                getStationHelper(NewMainActivity.this).setUserInfo(userInfo, 1);

                                // 显示不下时开始滚动
                                if (alertFlag) {
                                    // ScrollTask is scheduled at most once per activity because
                                    // alertFlag never becomes true again; the timer it creates is
                                    // cancelled in onDestroy.
                                    refreshTimer = new Timer();
                                    refreshTimer.schedule(new ScrollTask(), 20L, 20L);
                                    alertFlag = false;
                                }
                            }
                        }
                    }
                    if (!userInfo.StuEndTime.equals("")) {
                        lastEndTime = userInfo.StuEndTime;
                    } else {
                        lastEndTime = userInfo.StuEndTime;
                    }
                    // With data present the centre panel and the prepare and info sections are
                    // shown; the info section is hidden again below when there is no next
                    // candidate.
                    getCenterLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                    getRightLayout(NewMainActivity.this).setVisibility(View.GONE);
                    getLeftLayout(NewMainActivity.this).setVisibility(View.GONE);
                    getPrepareLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                    getInfoLayout(NewMainActivity.this).setVisibility(View.VISIBLE);

                    if (!lastEndTime.equals("")) {
                        getPrepareLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                    }

                    // 下一位考生是否为空  不为空显示   为空不显示
                    if (userInfo.NextStuUID.equals("")) {
                        getInfoLayout(NewMainActivity.this).setVisibility(View.GONE);
                    } else {
                        getInfoLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                    }
                    Log.i("NewMainActivity", "onCompleted:123 ");

                    // 下一位考生是否为空  不为空显示   为空不显示
                    if (userInfo.NextStuUID.equals("")) {
                        getClockText(NewMainActivity.this).setVisibility(View.GONE);
                        getSecondsText(NewMainActivity.this).setVisibility(View.GONE);
                        getExamNameText(NewMainActivity.this).setVisibility(View.GONE);
                        getNoticeText(NewMainActivity.this).setVisibility(View.GONE);
                    } else {
                        getClockText(NewMainActivity.this).setVisibility(View.VISIBLE);
                        getSecondsText(NewMainActivity.this).setVisibility(View.VISIBLE);
                        getCandidateText(NewMainActivity.this).setVisibility(View.VISIBLE);
                        getExamNameText(NewMainActivity.this).setVisibility(View.VISIBLE);
                        getNoticeText(NewMainActivity.this).setVisibility(View.VISIBLE);
                    }

                    SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");// 设置日期格式
                    // Without either a start time or a system time there is no countdown to
                    // compute, so the method stops here, keeping the layout changes made above.
                    if (userInfo.strStudentStartTime.equals("") && userInfo.strSystemTime.equals("")) {
                        return;
                    }

                    if (userInfo.strNextstudentStartTime == null || userInfo.strNextstudentStartTime.equals("")) {
                        // 最后一人的结束时间即考试结束时间
                        Date datenew1 = df.parse(userInfo.strSystemTime.substring(0, 11) + userInfo.StuEndTime);
                        Date datenew2 = df.parse(userInfo.strSystemTime);
                        // With no next start time the target is the end of the last slot: the
                        // first 11 characters of strSystemTime ("yyyy/MM/dd " including the space)
                        // are joined with the trimmed StuEndTime, so system time 09:00:00 and end
                        // 09:30:00 give baseTime 1,800,000 ms.
                        baseTime = datenew1.getTime() - datenew2.getTime();
                    } else {
                        Date date1 = df.parse(userInfo.strNextstudentStartTime);
                        Date date2 = df.parse(userInfo.strSystemTime);
                        // Otherwise the target is the next candidate's start: next start 10:05:00
                        // at system time 10:00:00 gives 300,000 ms, which the exam tick then
                        // counts down.
                        long lastTime = date1.getTime() - date2.getTime();
                        Log.i("lastTime", String.valueOf(lastTime));
                        Log.i("lastTime1", "" + result);

                        // 获取一共时间 （天 时  分  秒）
                        long day = lastTime / (1000 * 60 * 60 * 24);
                        long hour = (lastTime / (1000 * 60 * 60) - day * 24);
                        long min = ((lastTime / (60 * 1000)) - day * 24 * 60 - hour * 60);
                        long s = (lastTime / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
                        System.out.println(day + "天" + hour + "小时" + min + "分" + s + "秒");
                        baseTime = lastTime;
                        Log.i("sij", "onCompleted1");
                        // startOffset is the per-candidate exam time in ms: "7.5" minutes gives
                        // 450,000 ms, split as 0 days, 0 hours, 7 minutes and 30 seconds, so the
                        // label below reads "7分30秒".
                        startOffset = (long) (Double.parseDouble(userInfo.strStationExamTime) * 60 * 1000);

                        daysPart = startOffset / (1000 * 60 * 60 * 24);
                        hoursPart = (startOffset / (1000 * 60 * 60) - daysPart * 24);
                        minutesPart = ((startOffset / (60 * 1000)) - daysPart * 24 * 60 - hoursPart * 60);
                        lastTickMillis = startOffset / 1000 - daysPart * 24 * 60 * 60 - hoursPart * 60 * 60 - minutesPart * 60;

                        Log.i("firstURI", daysPart + "天" + hoursPart + "小时" + minutesPart + "分" + lastTickMillis + "秒");
                        Log.i("NewMainActivity", "hour" + hoursPart + "day" + daysPart + "min" + minutesPart + "s" + lastTickMillis);

                        // Only a non-zero hour with zero days, a non-zero minute with zero hours,
                        // or seconds alone are written; a value matching none of these leaves the
                        // label as it was.
                        if (hoursPart != 0 && daysPart == 0) {
                            getExamNameText(NewMainActivity.this).setText(URLDecoder.decode(hoursPart + "小时" + minutesPart + "分" + lastTickMillis + "秒", "UTF-8"));
                        } else if (hoursPart == 0 && minutesPart != 0) {
                            if (lastTickMillis == 0) {
                                getExamNameText(NewMainActivity.this).setText(URLDecoder.decode(minutesPart + "分00秒", "UTF-8"));
                            } else {
                                getExamNameText(NewMainActivity.this).setText(URLDecoder.decode(minutesPart + "分" + lastTickMillis + "秒", "UTF-8"));
                            }
                        } else if (minutesPart == 0 && lastTickMillis != 0) {
                            getExamNameText(NewMainActivity.this).setText(URLDecoder.decode(lastTickMillis + "秒", "UTF-8"));
                        }
                    }

                    // 考试时间和评分时间格式错误时直接进入异常处理
                    Double.parseDouble(userInfo.strStationExamTime);
                    Double.parseDouble(userInfo.strStationScoreTime);
                    // An empty TrueName means nobody is being examined now, so only the next
                    // candidate is shown; the else branch shows both the current and the next
                    // candidate.
                    if (userInfo.TrueName != null && userInfo.TrueName.equals("")) {

                        // showNum "0" shows the next number in brackets in display mode "0" and
                        // the next UName in mode "1"; any other showNum blanks this label.
                        if (examId != null && examId.equals("0")) {
                            if (displayMode != null && displayMode.equals("0")) {
                                getStationCodeText(NewMainActivity.this).setText("(" + URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8") + ")");
                            } else if (displayMode != null && displayMode.equals("1")) {
                                getStationCodeText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextUName, "UTF-8"));
                            }
                        } else {
                            getStationCodeText(NewMainActivity.this).setText("");
                        }
                        // 当前站下一机位号
                        getNoticeText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuNextStationName, "UTF-8"));

                        // 当前机位下一考生姓名
                        getHintText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName, "UTF-8"));

                        nextStuUid = userInfo.NextStuUID;
                        hasBegun = true;
                        getCandidateText(NewMainActivity.this).setVisibility(View.VISIBLE);
                        if (displayMode != null && displayMode.equals("0")) {
                            if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")
                                    && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                // 进站按组考试   考生号
                                getRemainingText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName.toString().split(",")[0], "UTF-8") + "等" + userInfo.NextTrueName.toString().split(",").length + "人");
                                // For a group the label shows the first entry and the number of
                                // entries, so NextTrueName "A,B,C" gives "A等3人" (A and others, 3
                                // people).
                                getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber.toString().split(",")[0], "UTF-8") + "等" + userInfo.NextUName.toString().split(",").length + "人");
                            } else {
                                getRemainingText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName, "UTF-8"));
                                getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8"));
                            }

                            getDateText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName, "UTF-8"));

                            candidateId = URLDecoder.decode(userInfo.NextTrueName, "UTF-8");

                            if (examId != null && examId.equals("0")) {
                                // 姓名
                                getNameText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.UName, "UTF-8"));
                            } else {
                                getNameText(NewMainActivity.this).setText("******");
                                getStationText(NewMainActivity.this).setText("******");
                            }

                        } else if (displayMode != null && displayMode.equals("1")) {
                            // Display mode "1" masks the next name as "******" and keeps NextUName
                            // as the identifier to speak.
                            getRemainingText(NewMainActivity.this).setText("******");
                            getDateText(NewMainActivity.this).setText("");

                            candidateId = URLDecoder.decode(userInfo.NextUName, "UTF-8");

                            // 此机位的考生姓名
                            getNameText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.UName, "UTF-8"));
                            if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")) {
                                // 判断  是否是按组考试
                                if (stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                    getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber.toString().split(",")[0], "UTF-8") + "等" + userInfo.NextUName.toString().split(",").length + "人");

                                } else {
                                    // 进站模式下  显示考生号
                                    getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8"));
                                }
                            } else {
                                // 进站模式下  显示考生号
                                getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8"));
                            }
                        }
                    } else {
                        hasBegun = false;

                        // 按组考试人数显示
                        if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")
                                && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                            String untritycount;
                            // A groupPersonCount from the server wins; without it the count is the
                            // number of comma-separated exam numbers.
                            if (userInfo.groupPersonCount == null) {
                                untritycount = String.valueOf(userInfo.NextStuExamNumber.toString().split(",").length);
                            } else {
                                untritycount = userInfo.groupPersonCount;
                            }
                            // 进站按组考试   考生号
                            getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber.toString().split(",")[0], "UTF-8") + "等" + untritycount + "人");
                        } else {
                            // 进站模式下  显示考生号
                            getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8"));
                        }
                        if (userInfo.NextUName.equals("")) {
                            getStationCodeText(NewMainActivity.this).setText("");
                        } else {
                            if (displayMode != null && displayMode.equals("1")) {

                                getStationCodeText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8"));
                            } else if (displayMode != null && displayMode.equals("0")) {
                                if (examId != null && examId.equals("0")) {
                                    getStationCodeText(NewMainActivity.this).setText("(" + URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8") + ")");
                                } else {
                                    getStationCodeText(NewMainActivity.this).setText("");
                                }
                            }
                        }

                        getNoticeText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuNextStationName, "UTF-8"));

                        nextStuUid = userInfo.NextStuUID;

                        if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")
                                && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                            // 进站按组考试
                            getRemainingText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName.toString().split(",")[0], "UTF-8") + "等" + userInfo.NextTrueName.toString().split(",").length + "人");
                        } else {
                            getRemainingText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName, "UTF-8"));
                        }

                        getDateText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName, "UTF-8"));
                        getDateText(NewMainActivity.this).setVisibility(View.VISIBLE);
                        if (displayMode != null && displayMode.equals("0")) {
                            // 手分模式
                            candidateId = URLDecoder.decode(userInfo.NextTrueName, "UTF-8");

                            if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")
                                    && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                // 进站按组考试
                                String counttrueNameSize;
                                if (userInfo.groupPersonCount == null) {
                                    counttrueNameSize = String.valueOf(userInfo.TrueName.toString().split(",").length);
                                } else {
                                    counttrueNameSize = userInfo.groupPersonCount;
                                }
                                getHintText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName.toString().split(",")[0], "UTF-8") + "等" + counttrueNameSize + "人");
                            } else {
                                getHintText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName, "UTF-8"));
                            }
                            if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")
                                    && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                // 进站按组考试
                                getRemainingText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName.toString().split(",")[0], "UTF-8") + "等" + userInfo.NextTrueName.toString().split(",").length + "人");
                            } else {
                                getRemainingText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName, "UTF-8"));
                            }
                            getDateText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName, "UTF-8"));
                            if (examId != null && examId.equals("0")) {
                                if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")) {
                                    // 判断  是否是按组考试
                                    if (stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                        // 进站按组考试
                                        getRemainingText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName.toString().split(",")[0], "UTF-8") + "等" + userInfo.NextTrueName.toString().split(",").length + "人");
                                        String counntUNameSize;
                                        if (userInfo.groupPersonCount == null) {
                                            counntUNameSize = String.valueOf(userInfo.UName.toString().split(",").length);
                                        } else {
                                            counntUNameSize = userInfo.groupPersonCount;
                                        }
                                        // 进站按组考试   考生号
                                        getNameText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.StuExamNumber.toString().split(",")[0], "UTF-8") + "等" + counntUNameSize + "人");
                                    } else {
                                        getNameText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.StuExamNumber, "UTF-8"));
                                        getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8"));
                                    }
                                } else {
                                    getNameText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.StuExamNumber, "UTF-8"));
                                    getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8"));
                                }
                            } else {
                                getNameText(NewMainActivity.this).setText("******");
                                getStationText(NewMainActivity.this).setText("******");
                            }

                        } else if (displayMode != null && displayMode.equals("1")) {
                            // In mode "1" an empty NextUName clears the name labels instead of
                            // showing the mask, so an empty slot does not look occupied.
                            candidateId = URLDecoder.decode(userInfo.NextUName, "UTF-8");

                            if (candidateId.equals("")) {
                                getRemainingText(NewMainActivity.this).setText("");
                                getDateText(NewMainActivity.this).setText("");
                            } else {
                                getRemainingText(NewMainActivity.this).setText("******");
                                getDateText(NewMainActivity.this).setVisibility(View.GONE);
                            }
                            // 该模式下当前考生隐藏
                            getHintText(NewMainActivity.this).setText("******");
                            if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")) {
                                // 判断  是否是按组考试
                                if (stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                    getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextUName.toString().split(",")[0], "UTF-8") + "等" + userInfo.NextUName.toString().split(",").length + "人");
                                    getNameText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.UName.toString().split(",")[0], "UTF-8") + "等" + userInfo.UName.toString().split(",").length + "人");
                                } else {
                                    getNameText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.UName, "UTF-8"));
                                    getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextUName, "UTF-8"));
                                }
                            } else {
                                getNameText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.UName, "UTF-8"));
                                getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextUName, "UTF-8"));
                            }
                        }
                    }

                    // 获取下一站机位号
                    if (userInfo.NextStuNextRoomName != null && !userInfo.NextStuNextRoomName.equals("")) {
                        // With a next room name the next-station label reads "station(room)";
                        // otherwise a next-station name other than "考试结束" (exam over) or empty is
                        // shown alone, and in the remaining cases the info section is hidden.
                        getNoticeText(NewMainActivity.this).setText(URLDecoder.decode(
                                userInfo.NextStuNextStationName + "(" + userInfo.NextStuNextRoomName + ")",
                                "UTF-8"));
                    } else if (!userInfo.NextStuNextStationName.equals("考试结束") && !userInfo.NextStuNextStationName.equals("")) {
                        getInfoLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
                        getNoticeText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuNextStationName, "UTF-8"));
                    } else {
                        getInfoLayout(NewMainActivity.this).setVisibility(View.GONE);
                    }

                    // 显示考生时间分钟
                    if (userInfo.strStationExamTime == null || userInfo.strStationExamTime.equals("")
                            || userInfo.NextStuUID.equals("")) {
                        // The total is shown only while there is a next candidate and an exam
                        // time.
                        getTotalText(NewMainActivity.this).setText("");
                    } else {
                        // The total is exam plus scoring minutes as a double with a trailing ".0"
                        // dropped: 8 and 2 give "10.0", shown as "共10分钟" (10 minutes in total),
                        // while 7.5 and 2 give "共9.5分钟".
                        String a = String.valueOf((Double.parseDouble(userInfo.strStationExamTime))
                                + Double.parseDouble(userInfo.strStationScoreTime));
                        String aNew = a.substring(a.lastIndexOf(".") + 1, a.length());

                        if (aNew.equals("0")) {
                            a = a.substring(0, a.lastIndexOf("."));
                        }
                        getTotalText(NewMainActivity.this).setText("共" + a + "分钟");

                        // A wait longer than one slot (slot 10 min, baseTime 15 min) leaves a
                        // negative remainder: the ring gets an empty label once and the pending
                        // flag is set so the exam tick keeps updating it until the wait fits;
                        // otherwise the ring gets the total label and the flag is cleared.
                        if (((Double.parseDouble(a) * 60 * 1000) - baseTime) < 0) {
                            if (!getIsLoading(NewMainActivity.this)) {
                                circleTime.setCountDownData("", (long) (Double.parseDouble(a) * 60 * 1000 - baseTime), baseTime);
                            }
                            setIsLoading(NewMainActivity.this, Boolean.TRUE);
                        } else {
                            setIsLoading(NewMainActivity.this, Boolean.FALSE);
                            circleTime.setCountDownData(getTotalText(NewMainActivity.this).getText().toString(), (long) (Double.parseDouble(a) * 60 * 1000 - baseTime), baseTime);
                        }
                        circleTime.setSystemTime((long) (Double.parseDouble(a) * 60 * 1000));
                        Log.i("NewMainActivity", "circleTime");
                    }

                    Log.i("longExpend", String.valueOf(baseTime));

                    // 数据全部获取后才设置基准时间
                    if (getCanEnter(NewMainActivity.this)) {
                        // Rebases and starts the exam chronometer only the first time after
                        // canEnter was opened; later loads leave it running.
                        getExamChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
                        getExamChronometer(NewMainActivity.this).start();
                        setCanEnter(NewMainActivity.this, Boolean.FALSE);
                    }

                    // Data is present, so the preparation chronometer stops and its re-polling
                    // with it; the exam tick's 31-second cycle takes over.
                    getPrepChronometer(NewMainActivity.this).stop();
                    // Station texts are refreshed from stationInfo with the same URL decoding as
                    // in fetchStationInfo.
                    if (stationInfo != null && stationInfo.EsName != null) {
                        getTimerText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.EsName, "UTF-8"));
                        // 状态
                        getStatusText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.EsName + "  (" + stationInfo.RoomName + ")", "UTF-8"));
                        stationName = URLDecoder.decode(stationInfo.EsName, "UTF-8");

                        getScoreText(NewMainActivity.this).setText("房间号：" + URLDecoder.decode(stationInfo.RoomName, "UTF-8").trim());
                        if (stationInfo.IsRandomQues != null && stationInfo.IsRandomQues.equals("1") && userInfo.NextStuSubject != null) {
                            getCandidateText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.Curriculum, "UTF-8"));
                        } else {
                            getCandidateText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.Curriculum, "UTF-8"));
                        }
                    }

                } catch (Exception e1) {
                    // Any exception, including the format checks on the exam and scoring times,
                    // opens canEnter and restarts the preparation chronometer so the data is
                    // fetched again.
                    setCanEnter(NewMainActivity.this, Boolean.TRUE);
                    Log.i("qqq", "chronometer4 ");
                    getExamChronometer(NewMainActivity.this).stop();
                    getPrepChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
                    getPrepChronometer(NewMainActivity.this).start();
                    System.out.println(e1);
                }
            }
        });

    }

    /**
     * Type-"3" candidate load. With examVersion "1" (the default here) and isFirstLoad set it
     * shows the reset dialog once instead of querying; otherwise it POSTs GetUserInfoMultiResponse
     * and updates the group list, status text and next-candidate labels, speaking the call-in when
     * examinationFlag is set.
     */
    public final void fetchUserInfo() {
        if (this.prefs.getString("examVersion", "1").equals("1") && isFirstLoad) {
            isFirstLoad = false;
            showResetAlert("多站响应式不支持怀旧版。");
        } else {
            String ipPrefix = this.prefs.getString("ipPrefix", "http://");
            // The default unit code in this request is "exampleunit", while the other requests
            // default to "osve", so they send the same code only when companyName is stored.
            Ion.with(this).load(ipPrefix + this.serverHost + "/AppDataInterface/ExamInfoShow.aspx/GetUserInfoMultiResponse").setBodyParameter("UnitCode", this.prefs.getString("companyName", "exampleunit")).setBodyParameter("RoomName", this.roomName.substring(0, this.roomName.lastIndexOf("("))).asJsonObject().setCallback(new FutureCallback<JsonObject>() {

                @Override
                public void onCompleted(Exception exception, JsonObject response) {
                    Log.i("NewMainActivity", "GetUserInfoResponse: " + response);
                    // A network error is ignored; the next Refresh command or poll calls this
                    // again.
                    if (exception == null) {
                        
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ExamUserInfo>() {
                            }.getType();
                            NewMainActivity.this.userInfo = (ExamUserInfo) gson.fromJson(response, type);
                            // nextStuUid is taken before the result check, so any parsed reply
                            // updates the UID that uploadPhoto would send.
                            NewMainActivity.this.nextStuUid = NewMainActivity.this.userInfo.NextStuUID;
                            if (NewMainActivity.this.userInfo.result.equals("1")) {
                                // The sizing runs for types other than "1" that have an
                                // AllocateCnt, and the list is filled only when AllocateCnt is not
                                // "1"; the row arithmetic is the same as in loadUserInfo.
                                if (NewMainActivity.stationInfo.AllocateCnt != null && !NewMainActivity.stationInfo.ExamType.equals("1")) {
                                    NewMainActivity.getBottomPanel(NewMainActivity.this).measure(0, 0);
                                    DisplayMetrics dm = new DisplayMetrics();
                                    NewMainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                                    int screenHeight = dm.heightPixels;
                                    int maxHeight = screenHeight - NewMainActivity.getBottomPanel(NewMainActivity.this).getHeight();
                                    if (NewMainActivity.stationInfo != null && NewMainActivity.stationInfo.AllocateCnt != null && !NewMainActivity.stationInfo.AllocateCnt.equals("1")) {
                                        // While the call-in text is not on screen and there is a
                                        // next UName, the status falls back to waiting for the
                                        // judges' call.
                                        if (!NewMainActivity.getStatusText(NewMainActivity.this).getText().equals("请进入考站") && !NewMainActivity.this.userInfo.NextUName.equals("")) {
                                            NewMainActivity.getStatusText(NewMainActivity.this).setText("等待评委呼叫");
                                        }
                                        int unitHeight = NewMainActivity.getPrepareLayout(NewMainActivity.this).getHeight() + 20;
                                        if (maxHeight / unitHeight > NewMainActivity.this.userInfo.NextTrueName.split(",").length) {
                                            NewMainActivity.getStationHelper(NewMainActivity.this).setUserInfo(NewMainActivity.this.userInfo, 0);
                                        } else {
                                            NewMainActivity.getStationHelper(NewMainActivity.this).setUserInfo(NewMainActivity.this.userInfo, 1);
                                            if (NewMainActivity.this.alertFlag) {
                                                refreshTimer = new Timer();
                                                refreshTimer.schedule(new ScrollTask(), 20, 20);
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
                                // The exam chronometer is started in both branches; an empty UName
                                // also shows "站内无考生" (no candidate in the station).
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
                                // No next UID and no next name: grey status, "等待分配考生" in dateText,
                                // and the preparation chronometer restarted so the screen keeps
                                // polling.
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
                                    NewMainActivity.getPrepChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
                                    NewMainActivity.getPrepChronometer(NewMainActivity.this).start();
                                } else {
                                    // A UID different from the one seen last resets the status to
                                    // the grey waiting state; the same UID leaves any call-in text
                                    // alone.
                                    if (!NewMainActivity.getCurrentStep(NewMainActivity.this).equals(NewMainActivity.this.userInfo.NextStuUID)) {
                                        NewMainActivity.getStatusText(NewMainActivity.this).setTextColor(NewMainActivity.this.getResources().getColor(R.color.status_gray));
                                        NewMainActivity.getStatusText(NewMainActivity.this).setText("等待评委呼叫");
                                        NewMainActivity.getStatusImage(NewMainActivity.this).setBackgroundResource(R.drawable.round_status_gray);
                                    }
                                    NewMainActivity.setCurrentStep(NewMainActivity.this, NewMainActivity.this.userInfo.NextStuUID);
                                    if (NewMainActivity.this.displayMode != null && NewMainActivity.this.displayMode.equals("0")) {
                                        NewMainActivity.getRemainingText(NewMainActivity.this).setText(URLDecoder.decode(NewMainActivity.this.userInfo.NextTrueName, "UTF-8"));
                                        NewMainActivity.getDateText(NewMainActivity.this).setText(URLDecoder.decode(NewMainActivity.this.userInfo.NextTrueName, "UTF-8"));
                                        NewMainActivity.this.candidateId = URLDecoder.decode(NewMainActivity.this.userInfo.NextTrueName, "UTF-8");
                                        // When the server puts "等待分配考生" into NextStuExamNumber it
                                        // is shown as is, not in brackets.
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
                                    // The call-in is spoken as the text twice in one utterance,
                                    // e.g. "A考生请进入考站。A考生请进入考站。" (candidate A, please enter the
                                    // station), or "请进入考站。" twice when AllocateCnt is not "1"; the
                                    // flag is cleared afterwards so one Examination command gives
                                    // one announcement.
                                    if (NewMainActivity.this.examinationFlag.booleanValue()) {
                                        if (NewMainActivity.this.displayMode != null && NewMainActivity.this.displayMode.equals("0")) {
                                            NewMainActivity.this.candidateId = URLDecoder.decode(NewMainActivity.this.userInfo.NextTrueName, "UTF-8");
                                            String countdownText = NewMainActivity.this.candidateId + "考生请进入考站。";

                                            if (NewMainActivity.stationInfo.AllocateCnt != null && !NewMainActivity.stationInfo.AllocateCnt.equals("1")) {
                                                countdownText = "请进入考站。";
                                            }
                                            if (NewMainActivity.getSpeech(NewMainActivity.this) != null) {
                                                NewMainActivity.getSpeech(NewMainActivity.this).speak(countdownText + countdownText, TextToSpeech.QUEUE_FLUSH, null);
                                            }
                                        } else if (NewMainActivity.this.displayMode != null && NewMainActivity.this.displayMode.equals("1")) {
                                            NewMainActivity.this.candidateId = URLDecoder.decode(NewMainActivity.this.userInfo.NextStuExamNumber, "UTF-8");
                                            String countdownText2 = "学号或工号为"+NewMainActivity.this.candidateId+"的考生请进入考站。";
                                            if (NewMainActivity.stationInfo.AllocateCnt != null && !NewMainActivity.stationInfo.AllocateCnt.equals("1")) {
                                                countdownText2 = "请进入考站。";
                                            }
                                            if (NewMainActivity.getSpeech(NewMainActivity.this) != null) {
                                                NewMainActivity.getSpeech(NewMainActivity.this).speak(countdownText2 + countdownText2, TextToSpeech.QUEUE_FLUSH, null);
                                            }
                                        }
                                        NewMainActivity.this.examinationFlag = false;
                                    }
                                }
                            } else if (!NewMainActivity.this.userInfo.result.equals("-1") && NewMainActivity.this.userInfo.result.equals("-2")) {
                                // A result of "-2" is handled as "no candidate": the group list
                                // gets mode 0, the exam chronometer stops, the waiting texts are
                                // shown and the preparation chronometer restarts.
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
                            // Exceptions fall back to the preparation chronometer, with null
                            // checks on both chronometers.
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

	/**
	 * Handles the photo returned by PictureActivity under request code 123; other requests and
	 * cancelled results are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	
	 if (requestCode == 123 && resultCode == RESULT_OK) {
			
	        // Any exception, including a missing result Intent or a null path, is printed and the
	        // photo is dropped.
	        try {
	            Bundle bundle = data.getExtras();
	            // The path is kept twice: boundAddress for the upload and currentImageKey for
	            // SignInActivity.
	            boundAddress = bundle.getString("imagePath");
	            currentImageKey = bundle.getString("imagePath");
	           
	            Uri.parse(boundAddress);
	            if (!boundAddress.equals("")) {
					// Candidate data is reloaded for the station's type before the upload; the
					// reload is asynchronous, so uploadPhoto still sends the nextStuUid of the
					// last completed load.
					if(stationInfo.ExamType!=null&&stationInfo.ExamType.equals("1")){
						loadUserInfo();
					}else if(stationInfo.ExamType!=null&&stationInfo.ExamType.equals("2")){
						Log.i("ghj", "Response4");
						loadUserInfo2();
					}else if(stationInfo.ExamType!=null&&stationInfo.ExamType.equals("3")){

						fetchUserInfo();
					}
					uploadPhoto();
					// roomChange "0" is committed so the onRestart that follows the camera
					// activity does not treat the return as a room change.
					prefs.edit().putString("roomChange", "0").commit();
				}
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	}

	/**
	 * Type-"2" candidate load: it POSTs GetUserInfoSingleResponse, fills the current and next
	 * candidate texts, sets baseTime either to the next start or to the current candidate's end,
	 * and speaks the prompts flagged by socket commands.
	 */
	public final void loadUserInfo2() {

		Log.i("NewMainActivity", "GetUserInfoResponse: "+"11111111111111111111111111");
		String url=prefs.getString("ipPrefix","http://")+serverHost+"/AppDataInterface/ExamInfoShow.aspx/GetUserInfoSingleResponse";

		Builders.Any.U request = (Builders.Any.U) ((Builders.Any.B) Ion.with(this)
				.load(url)).setBodyParameter("UnitCode",prefs.getString("companyName","osve"));

		((Builders.Any.U) request.setBodyParameter("RoomName", roomName.substring(0,roomName.lastIndexOf("("))))
				.asJsonObject().setCallback( new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				Log.i("NewMainActivity", "GetUserInfoResponse: "+result);
				// Network errors are ignored here; the next poll or Refresh retries.
				if (e != null) {
					return;
				}

				SimpleDateFormat simpleDateFormat;
				Date systemDate, date2,date1;
				try {
					Gson gson = new Gson();
					Type typeToken = new TypeToken<ExamUserInfo>() {
					}.getType();
					userInfo = gson.fromJson(result, typeToken);

					// A result other than "1" clears the texts and restarts the preparation
					// chronometer; with no current UName it also shows "站内考生考试结束" (the candidate
					// in the station has finished).
					if (!userInfo.result.equals("1")){
						setCanEnter(NewMainActivity.this, Boolean.TRUE);
						getExamChronometer(NewMainActivity.this).stop();
						getPrepChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
						getPrepChronometer(NewMainActivity.this).start();
						getRemainingText(NewMainActivity.this).setText("");
						getDateText(NewMainActivity.this).setText("");
						getStationText(NewMainActivity.this).setText("");
						getStationCodeText(NewMainActivity.this).setText("");
						getExamNameText(NewMainActivity.this).setText("");
						getClockText(NewMainActivity.this).setText("");
						getSecondsText(NewMainActivity.this).setText("");
						getNoticeText(NewMainActivity.this).setText("");
						getHintText(NewMainActivity.this).setText("");
						getNameText(NewMainActivity.this).setText("");

						if (userInfo.UName==null||userInfo.UName.equals("")){
						getCountText(NewMainActivity.this).setText("站内考生考试结束");

						}
							return;


					}
					getRightLayout(NewMainActivity.this).setVisibility(View.GONE);
					getCenterLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
					getLeftLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
					getPrepareLayout(NewMainActivity.this).setVisibility(View.GONE);
					getInfoLayout(NewMainActivity.this).setVisibility(View.GONE);

					// The total minutes use the same ".0" trimming as loadUserInfo, so 8 and 2
					// give "共10分钟".
					if (!userInfo.UName.equals("")){
						String stationTime=userInfo.strStationExamTime;
						String stationScoreTime=userInfo.strStationScoreTime;
						String stationTimeData=String.valueOf(Double.parseDouble(stationTime)+Double.parseDouble(stationScoreTime));
						String stationFlagData=stationTimeData.substring(stationTimeData.lastIndexOf(".")+1,stationTimeData.length());
						if (stationFlagData.equals("0")){
							stationTimeData=stationTimeData.substring(0,stationTimeData.lastIndexOf("."));
						}
						getTotalText(NewMainActivity.this).setText("共"+ stationTimeData +"分钟");
					}


					// No next UID hides the countdown labels and sets examStartedFlag.
					if (userInfo.NextStuUID.equals("")){
						getClockText(NewMainActivity.this).setVisibility(View.GONE);
						getSecondsText(NewMainActivity.this).setVisibility(View.GONE);
						getCandidateText(NewMainActivity.this).setVisibility(View.GONE);
						getExamNameText(NewMainActivity.this).setVisibility(View.GONE);
						examStartedFlag=true;
					}else{
						getClockText(NewMainActivity.this).setVisibility(View.VISIBLE);
						getSecondsText(NewMainActivity.this).setVisibility(View.VISIBLE);
						getCandidateText(NewMainActivity.this).setVisibility(View.VISIBLE);
						getExamNameText(NewMainActivity.this).setVisibility(View.VISIBLE);
						getNoticeText(NewMainActivity.this).setText(userInfo.NextStuNextStationName);
					}

					// An empty (not null) NextStuStartTime blanks the next-candidate texts and
					// shows only the current candidate.
					if (userInfo.NextStuStartTime!=null&&userInfo.NextStuStartTime.equals("")){
						getRemainingText(NewMainActivity.this).setText("");
						getDateText(NewMainActivity.this).setText("");
						getStationText(NewMainActivity.this).setText("");
						getStationCodeText(NewMainActivity.this).setText("");
						getHintText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName, "UTF-8"));
						getNameText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.StuExamNumber,"UTF-8"));
					}

					simpleDateFormat=new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
					if(!userInfo.NextStuStartTime.equals("")) {
						userInfo.NextStuEndTime.equals("");
					}
					// All three times use the full pattern; an empty NextStuStartTime or
					// NextStuEndTime throws ParseException "Unparseable date: \"\"", which the
					// catch below treats as the no-next-slot case rather than as an error.
					date1 = simpleDateFormat.parse( userInfo.NextStuStartTime );
					date2 = simpleDateFormat.parse( userInfo.NextStuEndTime );
					systemDate=simpleDateFormat.parse(userInfo.strSystemTime);
					// 本场考试时长
					durationMillis =date2.getTime()-date1.getTime();
					Log.i("NewMainActivity","endTime"+userInfo.NextStuEndTime+"sysTime"+userInfo.strSystemTime+"startTime"+userInfo.NextStuStartTime);
				   // Once the next start has passed, both countdown labels show "准备进站" and the
				   // exam chronometer stops; before it, and with a current TrueName, baseTime
				   // becomes the wait, so a next start of 10:05:00 at 10:00:00 gives 300,000 ms.
				   if(systemDate.getTime()>=date1.getTime()) {
					   Log.i("NewMainActivity", "系统时间大于开始考试时间");
					   getClockText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034387));
					   getClockText(NewMainActivity.this).setText("准备进站");
					   getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034387));
					   getSecondsText(NewMainActivity.this).setText("准备进站");
					   if (getExamChronometer(NewMainActivity.this) != null) {
						   getExamChronometer(NewMainActivity.this).stop();
					   }
				   }
				   else if (systemDate.getTime() < date1.getTime()&&!userInfo.TrueName.equals("")){
					   Log.i("NewMainActivity", "系统时间小于开始考试时间");
					   if (getExamChronometer(NewMainActivity.this) != null) {
						   getExamChronometer(NewMainActivity.this).start();
					   }

					   baseTime =date1.getTime()- systemDate.getTime();

					   long diff =baseTime;
					   long len2=diff / 1000;


					   long hours=len2/3600;
					   long minutes=(len2%3600)/60;
					   long second=(len2%3600)%60;
					   String aaa=String.valueOf(hours).length()==1?"0"+String.valueOf(hours):String.valueOf(hours);
					   String bbb=String.valueOf(minutes).length()==1?"0"+String.valueOf(minutes):String.valueOf(minutes);
					   String ccc=String.valueOf(second).length()==1?"0"+String.valueOf(second):String.valueOf(second);
					   Log.i("sij", "onCompleted2--"+aaa+"小时"+bbb+"分"+ccc+"秒");
					   Log.i("sij", "onCompleted2--" + baseTime);
					   Log.i("haimeidao", "" + baseTime);
				   }

					// With no current UName, Pos "0" reads as "站内无考生" (no candidate in the
					// station) and anything else as "站内考生考试结束" (the candidate has finished).
					if (userInfo.UName==null||userInfo.UName.equals("")){
						if (userInfo.Pos.equals("0")){
							getCountText(NewMainActivity.this).setText("站内无考生");
						}else {
							getCountText(NewMainActivity.this).setText("站内考生考试结束");
						}
					}

					// The next slot's length goes into examNameText with the same split as
					// getElapsedTime: 600,000 ms shows "10分00秒".
					long len=durationMillis;
					long day = len / (24 * 60 * 60 * 1000);
					long hour = (len / (60 * 60 * 1000) - day * 24);
					long min = ((len / (60 * 1000)) - day * 24 * 60 - hour * 60);
					long s = (len / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
					if (hour != 0 && day == 0){
						if (s==0){
							getExamNameText(NewMainActivity.this).setText(URLDecoder.decode(hour + "小时" + min +"分00秒","UTF-8"));
						}else {
							getExamNameText(NewMainActivity.this).setText(URLDecoder.decode(hour + "小时" + min +"分"+s+"秒","UTF-8"));
						}
					}else if(hour==0&&min!=0){
						if (s==0){
							getExamNameText(NewMainActivity.this).setText(URLDecoder.decode(min +"分00秒","UTF-8"));
						}else {
							getExamNameText(NewMainActivity.this).setText(URLDecoder.decode(min +"分"+s+"秒","UTF-8"));
						}
					}else if(min==0&&s!=0){
							getExamNameText(NewMainActivity.this).setText(URLDecoder.decode(s+"秒","UTF-8"));
						}

					long timeDifference = date2.getTime() - date1.getTime();
					Log.i("lastTime", String.valueOf(timeDifference));
					long len3 = timeDifference;
					long day3 = len3 / (24 * 60 * 60 * 1000);
					long hour3 = (len3 / (60 * 60 * 1000) - day3 * 24);
					long min3 = ((len3 / (60 * 1000)) - day3 * 24 * 60 - hour3 * 60);
					long s3 = (len3 / 1000 - day3 * 24 * 60 * 60 - hour3 * 60 * 60 - min3 * 60);
					System.out.println(day3 + "天" + hour3 + "小时" + min3 + "分" + s3 + "秒");

					// An empty UName means nobody is in the station: the next candidate's number,
					// station and name fill the labels, and the display mode decides whether names
					// or numbers are shown and spoken.
					if (userInfo.UName.equals("")){
						getStationCodeText(NewMainActivity.this).setText("("+URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8")+")");
						getNoticeText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuNextStationName, "UTF-8"));
						getHintText(NewMainActivity.this).setText("");
						nextStuUid=userInfo.NextStuUID;
						hasBegun =true;
						getCandidateText(NewMainActivity.this).setVisibility(View.VISIBLE);
						if (displayMode!=null&&displayMode.equals("0")){
							getRemainingText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName,"UTF-8"));
							getDateText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName,"UTF-8"));
							candidateId=URLDecoder.decode(userInfo.NextTrueName,"UTF-8");
							if (examId!=null&&examId.equals("0")) {
								getNameText(NewMainActivity.this).setText("");
								getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextUName, "UTF-8"));
							}else{
								getNameText(NewMainActivity.this).setText("");
								getStationText(NewMainActivity.this).setText("******");
							}
						}else if (displayMode!=null&&displayMode.equals("1")){
							getRemainingText(NewMainActivity.this).setText("******");
							getDateText(NewMainActivity.this).setText("");
							candidateId=URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8");
							getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextUName, "UTF-8"));
							getNameText(NewMainActivity.this).setText("");
						}
					}else{
						// Otherwise the current candidate's number goes to nameText and the next
						// candidate's data to the station labels, masked in display mode "1".
						hasBegun =false;
						getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8"));
						getStationCodeText(NewMainActivity.this).setText("("+URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8")+")");
						getNoticeText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuNextStationName, "UTF-8"));
						getNameText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.StuExamNumber,"UTF-8"));
						nextStuUid=userInfo.NextStuUID;
						if (displayMode!=null&&displayMode.equals("0")){
								candidateId=URLDecoder.decode(userInfo.NextTrueName, "UTF-8");
								getHintText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName, "UTF-8"));
								getRemainingText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName, "UTF-8"));
								getDateText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName, "UTF-8"));

						}else if (displayMode!=null&&displayMode.equals("1")){
							candidateId=URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8");
							if (!candidateId.equals("")) {
								getRemainingText(NewMainActivity.this).setText("******");
								getDateText(NewMainActivity.this).setText("");
							}else{
								getRemainingText(NewMainActivity.this).setText("");
								getDateText(NewMainActivity.this).setText("");
							}
							getHintText(NewMainActivity.this).setText("******");
						}
					}
					if (stationInfo!=null&&stationInfo.EsName!=null) {
						getTimerText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.EsName, "UTF-8"));
						getStatusText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.EsName +"  ("+stationInfo.RoomName+")", "UTF-8"));
						stationName=URLDecoder.decode(stationInfo.EsName, "UTF-8");
						getScoreText(NewMainActivity.this).setText("房间号："+URLDecoder.decode(stationInfo.RoomName, "UTF-8").trim());
						if (stationInfo.IsRandomQues.equals("1")) {
							if (userInfo.NextStuSubject!=null){
								getCandidateText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.Curriculum, "UTF-8"));
							}else{
								getCandidateText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.Curriculum, "UTF-8"));
							}

						}else{
							getCandidateText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.Curriculum, "UTF-8"));
						}
					}

					Log.i("longExpend", String.valueOf(baseTime));
					// Same canEnter gate as in loadUserInfo, after which the preparation
					// chronometer stops because data is present.
					if (getCanEnter(NewMainActivity.this)){
						getExamChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
						getExamChronometer(NewMainActivity.this).start();
						setCanEnter(NewMainActivity.this, Boolean.FALSE);
					}
					getPrepChronometer(NewMainActivity.this).stop();

					if (beginFlag) {

						if (displayMode != null && displayMode.equals("0")) {
							getSpeech(NewMainActivity.this);
						}else if (displayMode != null && displayMode.equals("1")) {
							getSpeech(NewMainActivity.this);
						}
						beginFlag=false;
					}

					// isFinished (StudentJump) and finishedFlag (StudentMiss) speak the call once,
					// examinationFlag speaks it twice in one utterance; each flag is cleared after
					// its branch so a single command is announced once.
					if (isFinished){
						if (displayMode!=null&&displayMode.equals("0")){
							String voiceContent = candidateId+"考生请进入考站。";
							if(getSpeech(NewMainActivity.this) !=null) {
								getSpeech(NewMainActivity.this).speak(voiceContent, TextToSpeech.QUEUE_FLUSH, null);
							}
						}else if(displayMode!=null&&displayMode.equals("1")){
							String voiceContent = "学号或工号为"+candidateId+"的考生请进入考站。";
							if(getSpeech(NewMainActivity.this) !=null) {
								getSpeech(NewMainActivity.this).speak(voiceContent, TextToSpeech.QUEUE_FLUSH, null);
							}

						}
						isFinished=false;
					}
					if (examinationFlag){
						String voiceContent;
						if (displayMode!=null&&displayMode.equals("0")){
							voiceContent = candidateId+"考生请进入考站。";
							if(getSpeech(NewMainActivity.this) !=null) {
								getSpeech(NewMainActivity.this).speak(voiceContent+voiceContent, TextToSpeech.QUEUE_FLUSH, null);
							}
						}else if(displayMode!=null&&displayMode.equals("1")){
							voiceContent = "学号或工号为"+candidateId+"的考生请进入考站。";
							if(getSpeech(NewMainActivity.this) !=null) {
								getSpeech(NewMainActivity.this).speak(voiceContent+voiceContent, TextToSpeech.QUEUE_FLUSH, null);
							}
						}
						examinationFlag=false;
					}
					if (finishedFlag){
						if (displayMode!=null&&displayMode.equals("0")){
							String voiceContent = candidateId+"考生请进入考站。";
							if(getSpeech(NewMainActivity.this) !=null) {
								getSpeech(NewMainActivity.this).speak(voiceContent, TextToSpeech.QUEUE_FLUSH, null);
							}
						}else if(displayMode!=null&&displayMode.equals("1")){
							String voiceContent = "学号或工号为"+candidateId+"的考生请进入考站。";
							if(getSpeech(NewMainActivity.this) !=null) {
								getSpeech(NewMainActivity.this).speak(voiceContent, TextToSpeech.QUEUE_FLUSH, null);
							}
						}
						finishedFlag=false;
					}
					if (finishFlag){
						if (displayMode!=null&&displayMode.equals("0")){
							getSpeech(NewMainActivity.this);
						}else if(displayMode!=null&&displayMode.equals("1")){
							getSpeech(NewMainActivity.this);
						}
						finishFlag=false;
					}
					// An empty StuEndTime leaves "准备进站" in the countdown labels and zeroes
					// baseTime; otherwise baseTime becomes the time to the current candidate's
					// end, replacing the wait computed above, so an end of 10:20:00 at 10:00:00
					// gives 1,200,000 ms.
					if (userInfo.StuEndTime.equals("")){
						getClockText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034387));
						getClockText(NewMainActivity.this).setText("准备进站");
						getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034387));
						getSecondsText(NewMainActivity.this).setText("准备进站");
						baseTime =0;
					}else{
						if (getExamChronometer(NewMainActivity.this) != null) {
							getExamChronometer(NewMainActivity.this).start();
						}
						Date date3;
						date3 = simpleDateFormat.parse( userInfo.StuEndTime );
						baseTime =date3.getTime()-systemDate.getTime();
						long diff2 =baseTime;
						long len2=diff2 / 1000;


						long hours2=len2/3600;
						long minutes2=(len2%3600)/60;
						long second2=(len2%3600)%60;
						String aaa2=String.valueOf(hours2).length()==1?"0"+String.valueOf(hours2):String.valueOf(hours2);
						String bbb2=String.valueOf(minutes2).length()==1?"0"+String.valueOf(minutes2):String.valueOf(minutes2);
						String ccc2=String.valueOf(second2).length()==1?"0"+String.valueOf(second2):String.valueOf(second2);
						Log.i("sij", "onCompleted3--"+aaa2+"小时"+bbb2+"分"+ccc2+"秒");
					}
				} catch (Exception error) {
					setCanEnter(NewMainActivity.this, Boolean.TRUE);
					// The empty-date ParseException is how a reply without a next slot ends: it
					// keeps or starts the exam chronometer through the canEnter gate and may show
					// the finished text; any other exception stops the exam chronometer. Both
					// paths restart the preparation chronometer.
					if (getExamChronometer(NewMainActivity.this) != null&&!error.toString().contains("java.text.ParseException: Unparseable date: \"\"")) {
						getExamChronometer(NewMainActivity.this).stop();
					}else if (error.toString().contains("java.text.ParseException: Unparseable date: \"\"")){
						if (userInfo.UName==null||userInfo.UName.equals("")){
							getCountText(NewMainActivity.this).setText("站内考生考试结束");
						}
						if (getCanEnter(NewMainActivity.this)){
							getExamChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
							getExamChronometer(NewMainActivity.this).start();
							setCanEnter(NewMainActivity.this, Boolean.FALSE);
						}
					}
					if (getPrepChronometer(NewMainActivity.this) != null) {
						getPrepChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
						getPrepChronometer(NewMainActivity.this).start();
					}
					System.out.println(error);
				}

			}
		});

	}
	/**
	 * Parses HH:mm:ss into milliseconds on the epoch day in the default time zone, or 0 when it
	 * cannot be parsed. Every result carries the same zone offset, so only comparisons and
	 * differences between results mean anything, which is how the exam tick uses them.
	 */
	public Long parseClockMillis(String clock) {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "HH:mm:ss" );
		Date date;
		try {
			date = simpleDateFormat.parse( clock );
		} catch (ParseException e) {
			e.printStackTrace();
			date = null;
		}
		return date != null ? date.getTime() : 0L;
	}


    /**
     * Sets up the screen: starts the clock, loads prefs, inflates the layout, binds views and
     * handlers, picks the layout set from the room name and examVersion, polls the station when
     * configured, creates the speech engine and attaches the tick listeners that drive the
     * countdown and the polling.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The clock timer starts before the layout is set; its first message is handled only after
        // onCreate returns, because timerHandler runs on this same main thread.
        startClockTimer();
        // The application class must be GlobalSetting, or this cast throws.
        globalSetting = (GlobalSetting) getApplication();
        prefs = getSharedPreferences("user_info", Activity.MODE_PRIVATE);

        Log.i("NewMainActivity", "onCreate: ");
        // 保持屏幕亮度
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(2131427515);
        mainLayout = (RelativeLayout) findViewById(2131231451);
        bottomLayout = (LinearLayout) findViewById(2131231647);
        circleTime = (CircleTime) findViewById(2131230729);

        // prefs is already assigned above, which initViews needs for examVersion; initHandlers
        // then builds the socket handlers that fetchStationInfo hands to the connection.
        initViews();
        initHandlers();

        // Both ipconfig and roomname must be saved; otherwise serverHost and roomName stay null
        // and only the setup toast is shown.
        if(prefs.getString("ipconfig",null) != null && prefs.getString("roomname",null) != null){
            serverHost = prefs.getString("ipconfig", "");        // 主动给个默认值
            roomName = prefs.getString("roomname", "");

            // Any examVersion other than "0" switches to the second layout set (mainLayout and
            // bottomLayout).
            if(prefs.getString("examVersion","0").equals("0")){
                //去除没有考试字段
                if(roomName != null && roomName.contains("(没有考试)") ){//没有考试
                    // A room saved with the suffix "(没有考试)" (no exam) shows the no-exam layout of
                    // the current version, with the name cut before the first "(".
                    if(roomName != null && !roomName.equals("")){
                        //去掉括号及后面的字符
                        examTypeText.setText(roomName.substring(0,roomName.indexOf("(")));
                    }
                    examLayout.setVisibility(View.VISIBLE);
                    footerLayout.setVisibility(View.GONE);

                }else{//有考试
                    examLayout.setVisibility(View.GONE);
                    footerLayout.setVisibility(View.VISIBLE);

                }
            }else{
                if(roomName != null && roomName.contains("(没有考试)") ){//没有考试
                    if(roomName != null && !roomName.equals("")){
                        //去掉括号及后面的字符
                        candidateNameText2.setText(roomName.substring(0,roomName.indexOf("(")));
                    }
                    mainLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }else{//有考试

                    mainLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);

                }
            }
        }

        // 显示考试房间信息
        if (serverHost != null && roomName != null) {
            fetchStationInfo();
        } else {
            Toast.makeText(getApplicationContext(), "请先设置服务器IP和房间", Toast.LENGTH_LONG).show();
        }

        // Uses a Chinese voice; an init failure or missing language data only shows a toast asking
        // to set up text-to-speech, and the engine stays assigned.
        speech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override

            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {

                    int result = getSpeech(NewMainActivity.this).setLanguage(Locale.CHINA);
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(NewMainActivity.this, "请到设置页面配置（文字转语音TTS）", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(NewMainActivity.this, "请到设置页面配置（文字转语音TTS）", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Main-thread handler for the exam tick's prompts: message 1 one minute before the target
        // and message 2 at ten seconds. It speaks only while speech exists and candidateId is
        // non-empty and colours the countdown labels; returning false lets the Handler continue
        // its normal dispatch.
        final Handler msgHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String speechStr;
                String candidateIdentity = candidateId;
                String displayModeType = displayMode;
                switch (msg.what){
                    case 1://倒数1分钟提示
                        // With type "1" and AllocateCnt above 1 the warning omits the name;
                        // otherwise it is "<id>，距离考试开始还有1分钟。" (one minute until the exam starts),
                        // prefixed in mode "1" by "学号或工号为" (the candidate whose student or staff
                        // number is).
                        if(displayModeType !=null && displayModeType.equals("0")){
                            if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1") && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                speechStr = "距离考试开始还有1分钟。";
                            }else{
                                speechStr = candidateIdentity + "，距离考试开始还有1分钟。";
                            }
                            if (getSpeech(NewMainActivity.this) != null && !candidateIdentity.equals("")) {
                                getSpeech(NewMainActivity.this).speak(speechStr, TextToSpeech.QUEUE_FLUSH, null);
                                getClockText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034389));
                                getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034389));
                            }
                        }else if(displayModeType !=null &&displayModeType.equals("1")){
                            if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1") && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                speechStr = "距离考试开始还有1分钟。";
                            }else{
                                speechStr = "学号或工号为" + candidateIdentity + "，距离考试开始还有1分钟。";
                            }
                            if (getSpeech(NewMainActivity.this) != null && !candidateIdentity.equals("")) {
                                getSpeech(NewMainActivity.this).speak(speechStr, TextToSpeech.QUEUE_FLUSH, null);
                                getClockText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034389));
                                getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034389));
                            }
                        }
                        // Type "2" has its own wording with "预计" (expected); the exam tick does
                        // not send message 1 for type "2".
                        if(stationInfo.ExamType != null && stationInfo.ExamType.equals("2")){
                            if(displayModeType !=null && displayModeType.equals("0")){
                                speechStr = candidateIdentity+"，距离考试开始预计还有1分钟。";
                                if(getSpeech(NewMainActivity.this) != null && !candidateIdentity.equals("")){
                                    getSpeech(NewMainActivity.this).speak(speechStr, TextToSpeech.QUEUE_FLUSH, null);
                                    getClockText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034389));
                                    getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034389));
                                }
                            }else if(displayModeType !=null &&displayModeType.equals("1")){
                                speechStr = "学号或工号为" + candidateIdentity + "，距离考试开始预计还有1分钟。";
                                if(getSpeech(NewMainActivity.this) != null && !candidateIdentity.equals("")){
                                    getSpeech(NewMainActivity.this).speak(speechStr, TextToSpeech.QUEUE_FLUSH, null);
                                    getClockText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034389));
                                    getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034389));
                                }
                            }
                        }
                        break;
                    case 2://进站提示
                        Log.i("zzz","speek");
                        if(displayModeType !=null && displayModeType.equals("0")){
                            if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1") && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                speechStr = "请进入考站。";
                            }else{
                                speechStr = candidateIdentity +"，请进入考站。";
                            }
                            // The call-in resets the seconds label colour; the group form drops
                            // the name as above.
                            if(getSpeech(NewMainActivity.this) != null && !candidateIdentity.equals("")){
                                getSpeech(NewMainActivity.this).speak(speechStr, TextToSpeech.QUEUE_FLUSH, null);
                                // 恢复为正常颜色
                                getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034160));
                                chronoNeedsReset = true;
                            }
                        }else if(displayModeType !=null &&displayModeType.equals("1")){
                            if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1") && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                speechStr = "请进入考站。";
                            }else{
                                speechStr = "学号或工号为"+candidateIdentity +"，请进入考站。";
                            }
                            if(getSpeech(NewMainActivity.this) != null && !candidateIdentity.equals("")){
                                getSpeech(NewMainActivity.this).speak(speechStr, TextToSpeech.QUEUE_FLUSH, null);
                                // 恢复为正常颜色
                                getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034160));
                                chronoNeedsReset = true;
                            }
                        }
                        break;
                    default:break;
                }
                return false;
            }
        });

        //点击候考区域，切换房间
        candidatePanel = (LinearLayout) findViewById(2131230954);
        // Tapping the waiting area blanks the texts and opens SwitchDialog with model "1";
        // cameraIcon below does the same.
        candidatePanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 先清除Main页面的显示内容
                getCandidateText(NewMainActivity.this).setText("");
                getRemainingText(NewMainActivity.this).setText("");
                getDateText(NewMainActivity.this).setText("");
                getStationText(NewMainActivity.this).setText("");
                getStationCodeText(NewMainActivity.this).setText("");
                getExamNameText(NewMainActivity.this).setText("");
                getClockText(NewMainActivity.this).setText("");
                getSecondsText(NewMainActivity.this).setText("");
                getTimerText(NewMainActivity.this).setText("");
                getNoticeText(NewMainActivity.this).setText("");
                getHintText(NewMainActivity.this).setText("");
                getNameText(NewMainActivity.this).setText("");
                getScoreText(NewMainActivity.this).setText("");

                Intent intent = new Intent(NewMainActivity.this, SwitchDialog.class);
                intent.putExtra("model", "1");
                startActivity(intent);
            }
        });

        cameraIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 先清除Main页面的显示内容
                getCandidateText(NewMainActivity.this).setText("");
                getRemainingText(NewMainActivity.this).setText("");
                getDateText(NewMainActivity.this).setText("");
                getStationText(NewMainActivity.this).setText("");
                getStationCodeText(NewMainActivity.this).setText("");
                getExamNameText(NewMainActivity.this).setText("");
                getClockText(NewMainActivity.this).setText("");
                getSecondsText(NewMainActivity.this).setText("");
                getTimerText(NewMainActivity.this).setText("");
                getNoticeText(NewMainActivity.this).setText("");
                getHintText(NewMainActivity.this).setText("");
                getNameText(NewMainActivity.this).setText("");
                getScoreText(NewMainActivity.this).setText("");

                Intent intent = new Intent(NewMainActivity.this, SwitchDialog.class);
                intent.putExtra("model", "1");
                startActivity(intent);
            }
        });


        elapsedChronometer = (Chronometer) findViewById(com.velmelix.webview.R.id.chronometer);
        // 每秒更新考试状态与倒计时
        elapsedChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {

                // While the ring label is pending, each tick recomputes the slot minutes as
                // loadUserInfo does and gives the ring the total label as soon as baseTime fits
                // inside one slot, then clears the pending flag.
                if (globalSetting.getLatestTime() != null) {

                    getTimeoutText(NewMainActivity.this).setText(globalSetting.getLatestTime().substring(10, 16));
                    //计算圆环状态
                    double userExamMinutes = Double.parseDouble(userInfo.strStationExamTime);
                    double userScoreMinutes = Double.parseDouble(userInfo.strStationScoreTime);
                    String str = String.valueOf(userExamMinutes + userScoreMinutes);
                    String s = str.substring(str.lastIndexOf(".") + 1, str.length());
                    if(s.equals("0")) str = str.substring(0 , str.lastIndexOf("."));

                    if(getIsLoading( NewMainActivity.this)){
                        if(Double.parseDouble(str) * 60 * 1000 - baseTime < 0){
                            circleTime.setCountDownData("", (long) (Double.parseDouble(str) * 60 * 1000 - baseTime), baseTime);
                        }else{
                            circleTime.setCountDownData(getTotalText( NewMainActivity.this).getText().toString(), (long) (Double.parseDouble(str) * 60 * 1000 - baseTime), baseTime);
                            setIsLoading( NewMainActivity.this, false);
                        }

                        circleTime.setSystemTime((long) (Double.parseDouble(str) * 60 * 1000));
                    }

                }

                try {
                    if(userInfo != null){
                        // For type "1" with a scoring time the progress line follows three bands
                        // of baseTime: with exam 8 and scoring 2 minutes, more than 10 minutes
                        // left checks the previous end time, between 2 and 10 shows who is being
                        // examined, and 2 or less shows "评委评分中" (judges scoring).
                        if(userInfo != null && !userInfo.strStationScoreTime.equals("") &&
                                stationInfo.ExamType != null && stationInfo.ExamType.equals("1")){
                            if(baseTime > (Double.parseDouble(userInfo.strStationScoreTime) + Double.parseDouble(userInfo.strStationExamTime)) * 60 * 1000){

                                // Above one slot the current clock is compared with lastEndTime:
                                // before it and past its scoring start means scoring, before the
                                // scoring start means the exam is going on, and after it means
                                // rest until the next start.
                                if( parseClockMillis(lastEndTime) >= parseClockMillis(formatTime(globalSetting.getLatestTime().replaceAll("-", "/"))) && !lastEndTime.equals("") ){
                                    if(parseClockMillis(formatTime(globalSetting.getLatestTime().replaceAll("-", "/"))) > getScoreTimeMillis(lastEndTime)){
                                        getProgressText(NewMainActivity.this).setText("评委评分中");
                                        if(!userInfo.StuStartTime.equals("") && !userInfo.StuEndTime.equals("")){
                                            // The scoring range "评分时间：" runs from StuStartTime
                                            // plus the exam minutes to StuEndTime without seconds:
                                            // start 09:00:00, end 09:10:00 and exam 8 give
                                            // "09:08～09:10".
                                            getExamineeText(NewMainActivity.this).setText("评分时间：" + getEndTime(userInfo.StuStartTime).substring(0, getEndTime(userInfo.StuStartTime).lastIndexOf(":")) + "～" + userInfo.StuEndTime.substring(0, userInfo.StuEndTime.lastIndexOf(":")));//评分时间：
                                        }
                                    }else{
                                        if(displayMode !=null && displayMode.equals("0")) {
                                            if(examId != null && examId.equals("0")){
                                                if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1") && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1){
                                                    String groupPersonCount2 = userInfo.groupPersonCount;
                                                    if(groupPersonCount2 == null){
                                                        groupPersonCount2 = userInfo.UName.toString().split(",").length+"";
                                                    }
                                                    // Group form: first name, first exam number in
                                                    // brackets and the count, e.g. "A(001) +等3人正在考试中" (A
                                                    // and others, 3 people, taking the exam).
                                                    getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName.toString().split(",")[0]+"("+userInfo.StuExamNumber.toString().split(",")[0]+") +等"+groupPersonCount2+"人正在考试中","UTF-8"));

                                                }else{
                                                    getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName + "("+  userInfo.UName +") 正在考试中","UTF-8"));
                                                }

                                            }else if(examId != null && examId.equals("1")){
                                                if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1")&& stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                                    String groupPersonCount2 = userInfo.groupPersonCount;
                                                    if(groupPersonCount2 == null){
                                                        groupPersonCount2 = userInfo.UName.toString().split(",").length+"";
                                                    }
                                                    getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName.toString().split(",")[0]+"等"+groupPersonCount2+"人正在考试中","UTF-8"));
                                                }else{
                                                    getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName + " 正在考试中","UTF-8"));

                                                }


                                            }


                                        }else if(displayMode !=null &&displayMode.equals("1")){
                                            if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1")&& stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                                String groupPersonCount2 = userInfo.groupPersonCount;
                                                if(groupPersonCount2 == null){
                                                    groupPersonCount2 = userInfo.UName.toString().split(",").length+"";
                                                }
                                                getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.UName.toString().split(",")[0]+"等"+groupPersonCount2+"人正在考试中" ,"UTF-8"));
                                            }else{
                                                getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.UName + " 正在考试中" ,"UTF-8"));
                                            }


                                        }
                                        // The exam range "考试时间：" runs from StuStartTime to
                                        // StuEndTime minus the scoring minutes: 09:00:00 to
                                        // 09:10:00 with scoring 2 gives "09:00～09:08"; StuEndTime
                                        // is also remembered as lastEndTime.
                                        if(!userInfo.StuStartTime.equals("") && !userInfo.StuEndTime.equals("")){
                                            lastEndTime = userInfo.StuEndTime;//上一个人的结束时间
                                            getExamineeText(NewMainActivity.this).setText("考试时间：" + userInfo.StuStartTime.substring(0, userInfo.StuStartTime.lastIndexOf(":")) + "～" + getScoreStartTime(userInfo.StuEndTime).substring(0, getScoreStartTime(userInfo.StuEndTime).lastIndexOf(":")));//考试时间：
                                        }
                                    }

                                }else{
                                    //休息
                                    if(userInfo.strNextstudentStartTime != null && !userInfo.strNextstudentStartTime.equals("")) {
                                        // Rest shows "休息中  休息至：" (resting until) with the next
                                        // start time, and the range line from lastEndTime to that
                                        // start without seconds.
                                        getProgressText(NewMainActivity.this).setText("休息中  休息至：" + formatTime(userInfo.strNextstudentStartTime));//休息中  休息至:
                                    }
                                    getExamineeText(NewMainActivity.this).setText("");
                                    getProgressText(NewMainActivity.this).setVisibility(View.VISIBLE);
                                    if(!lastEndTime.equals("") && !userInfo.strNextstudentStartTime.equals("") ){
                                        getExamineeText(NewMainActivity.this).setText("休息时间：" + lastEndTime.substring(0, lastEndTime.lastIndexOf(":")) + "～" + formatTime(userInfo.strNextstudentStartTime).substring(0, formatTime(userInfo.strNextstudentStartTime).lastIndexOf(":")));//休息时间：
                                    }
                                }
                            }else if(baseTime > Double.parseDouble(userInfo.strStationScoreTime) * 60 * 1000){
                                // Between the scoring time and one slot, a current TrueName gives
                                // the "taking the exam" line; with nobody present the rest line
                                // shows the raw next start time.
                                if(!userInfo.TrueName.equals("")){

                                    if(displayMode !=null && displayMode.equals("0")) {
                                        if(examId != null && examId.equals("0")){
                                            if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1") && stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1){
                                                String groupPersonCount2 = userInfo.groupPersonCount;
                                                if(groupPersonCount2 == null){
                                                    groupPersonCount2 = userInfo.UName.toString().split(",").length+"";
                                                }
                                                getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName.toString().split(",")[0]+"("+userInfo.StuExamNumber.toString().split(",")[0]+") +等"+groupPersonCount2+"人正在考试中","UTF-8"));

                                            }else{
                                                getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName + "("+  userInfo.StuExamNumber +") 正在考试中","UTF-8"));
                                            }

                                        }else if(examId != null && examId.equals("1")){
                                            if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1")&& stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                                String groupPersonCount2 = userInfo.groupPersonCount;
                                                if(groupPersonCount2 == null){
                                                    groupPersonCount2 = userInfo.StuExamNumber.toString().split(",").length+"";
                                                }
                                                getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName.toString().split(",")[0]+"等"+groupPersonCount2+"人正在考试中","UTF-8"));
                                            }else{
                                                getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName + " 正在考试中","UTF-8"));

                                            }


                                        }


                                    }else if(displayMode !=null &&displayMode.equals("1")){
                                        if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1")&& stationInfo.AllocateCnt != null && Integer.valueOf(stationInfo.AllocateCnt) > 1) {
                                            String groupPersonCount2 = userInfo.groupPersonCount;
                                            if(groupPersonCount2 == null){
                                                groupPersonCount2 = userInfo.StuExamNumber.toString().split(",").length+"";
                                            }
                                            getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.StuExamNumber.toString().split(",")[0]+"等"+groupPersonCount2+"人正在考试中" ,"UTF-8"));
                                        }else{
                                            getProgressText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.StuExamNumber + " 正在考试中" ,"UTF-8"));
                                        }


                                    }
                                    if(!userInfo.StuStartTime.equals("") && !userInfo.StuEndTime.equals("")){
                                        lastEndTime = userInfo.StuEndTime;//上一个人的结束时间
                                        getExamineeText(NewMainActivity.this).setText("考试时间：" + userInfo.StuStartTime.substring(0, userInfo.StuStartTime.lastIndexOf(":")) + "～" + getScoreStartTime(userInfo.StuEndTime).substring(0, getScoreStartTime(userInfo.StuEndTime).lastIndexOf(":")));//考试时间：
                                    }
                                }else{
                                    getProgressText(NewMainActivity.this).setText( "休息中  休息至：" +userInfo.strNextstudentStartTime);
                                    getExamineeText(NewMainActivity.this).setText("");
                                }

                            }else{
                                //评分中
                                if(!userInfo.TrueName.equals("")) {

                                    // Inside the scoring time, "评委评分中" comes with the scoring
                                    // range, or the rest line when nobody is in the station.
                                    getProgressText(NewMainActivity.this).setText("评委评分中" );
                                    if(!userInfo.StuStartTime.equals("") && !userInfo.StuEndTime.equals("")){
                                        lastEndTime = userInfo.StuEndTime;//上一个人的结束时间
                                        getExamineeText(NewMainActivity.this).setText("评分时间：" + getEndTime(userInfo.StuStartTime).substring(0, getEndTime(userInfo.StuStartTime).lastIndexOf(":")) + "～" + userInfo.StuEndTime.substring(0, userInfo.StuEndTime.lastIndexOf(":")));//评分时间：
                                    }
                                }else{
                                    getExamineeText(NewMainActivity.this).setText("");
                                    getProgressText(NewMainActivity.this).setText( "休息中  休息至：" +userInfo.strNextstudentStartTime);
                                }
                            }
                        }else{
                            // Other types, or type "1" without a scoring time, show who is in the
                            // station and for how long, e.g. "站内考生：A(001)已进行2分5秒" (in the station:
                            // A, going for 2 minutes 5 seconds), with the duration from
                            // getElapsedTime.
                            if(userInfo.UName != null && !userInfo.UName.equals("")){
                                //正在考试中
                                if(displayMode !=null && displayMode.equals("0")) {

                                    if(examId != null && examId.equals("0")){
                                        //判断是否有多人
                                        if(stationInfo != null && stationInfo.AllocateCnt != null && !stationInfo.AllocateCnt.equals("1")){
                                            getCountText(NewMainActivity.this).setText("站内考生：" + userInfo.TrueName + "(" + userInfo.StuExamNumber + ")等" + stationInfo.AllocateCnt + "人已进行" + readValue(NewMainActivity.this));//已进行
                                        }else{
                                            getCountText(NewMainActivity.this).setText("站内考生：" + userInfo.TrueName + "(" + userInfo.StuExamNumber + ")已进行" + readValue(NewMainActivity.this));//已进行
                                        }

                                    }else if(examId != null && examId.equals("1")){
                                        //判断是否有多人
                                        if(stationInfo != null && stationInfo.AllocateCnt != null && !stationInfo.AllocateCnt.equals("1")){
                                            getCountText(NewMainActivity.this).setText("站内考生：" + userInfo.TrueName + "等" + stationInfo.AllocateCnt + "人已进行" + readValue(NewMainActivity.this));//已进行
                                        }else{
                                            getCountText(NewMainActivity.this).setText("站内考生：" + userInfo.TrueName + "已进行 " + readValue(NewMainActivity.this));//已进行
                                        }
                                    }

                                }else if(displayMode !=null &&displayMode.equals("1")){
                                    //判断是否有多人
                                    if(stationInfo != null && stationInfo.AllocateCnt != null && !stationInfo.AllocateCnt.equals("1")){
                                        getCountText(NewMainActivity.this).setText("站内考生：" + userInfo.StuExamNumber  + "等" + stationInfo.AllocateCnt + "人已进行" + readValue(NewMainActivity.this));//已进行
                                    }else{
                                        getCountText(NewMainActivity.this).setText("站内考生：" + userInfo.StuExamNumber + "已进行" + readValue(NewMainActivity.this));//已进行
                                    }

                                }
                            }
                        }
                    }else{
                        // userInfo is null only after a room change in onRestart, which shows
                        // "休息中" (resting) until the next load.
                        getProgressText(NewMainActivity.this).setText("休息中" );
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                // Every 31 ticks autoAdvance is set and station info refetched, so candidate data
                // is reloaded even without a socket command.
                --timeoutSeconds;
                if (timeoutSeconds < 0 ) {
                    timeoutSeconds = 30;
                    autoAdvance = true;
                    advanceStage(NewMainActivity.this);
                }
                Log.i("IntervalDate", baseTime + "");
                // With no countdown (baseTime 0 or less) the rest of the tick is skipped.
                if (baseTime <= 0) {
                    return;
                }
                // Each tick removes one second, and the checks below look at the new value.
                if(baseTime >= 1000){
                    baseTime -= 1000;

                    // One minute before the target, types other than "2" get the spoken one-minute
                    // warning.
                    if (baseTime == 60000 && !stationInfo.ExamType.equals("2")) {
                        Message message = msgHandler.obtainMessage();
                        message.what = 1;
                        message.sendToTarget();
                        Log.i("NewMainActivity", "speek:1");
                    }

                    // Above a minute the blink timer is stopped and normal colours restored; on
                    // first going below a minute it is started with a 200 ms period and the labels
                    // switch to the warning colour.
                    if (baseTime > 60000) {
                        // 取消计时器
                        if (getExamTimer(NewMainActivity.this) != null) {
                            getExamTimer(NewMainActivity.this).cancel();
                            setExamTimer(NewMainActivity.this, null);
                        }
                        getClockText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034387));
                        getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034160));
                    } else if (baseTime < 60000 && resetFlag) {
                        resetFlag = false;
                        // 每200毫秒刷新一次界面
                        if (getExamTimer(NewMainActivity.this) == null) {
                            setExamTimer(NewMainActivity.this,new Timer());
                            getExamTimer(NewMainActivity.this).schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    refreshScreen(NewMainActivity.this);
                                }
                            },0,200);
                        }

                        getClockText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034389));
                        getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034389));
                    }

                    // 邀请下一个考生
                    if (baseTime == 10000) {
                        // At ten seconds type "1" sends the call-in prompt.
                        if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")) {
                            // 通过Handler发送提示消息
                            Message message = msgHandler.obtainMessage();
                            message.what = 2;
                            message.sendToTarget();
                        }
                    }

                    // 倒计时结束
                    if (baseTime == 0) {
                        // At zero, resetFlag is reopened for the next countdown, type "1" reloads
                        // its data (which sets the next baseTime) and resets the photo widget, and
                        // the blink timer and countdown labels are cleared.
                        resetFlag = true;
                        Log.i("IntervalDate", baseTime + "");

                        if (stationInfo.ExamType != null && stationInfo.ExamType.equals("1")) {
                            Log.i("NewMainActivity", "speek:2");

                            restartCountdown(NewMainActivity.this);

                            if (getPrefs(NewMainActivity.this).getString("examVersion", "0").equals("0")) {
                                getStateIcon(NewMainActivity.this).setImageResource(2131165318);

                                getDurationText(NewMainActivity.this).setVisibility(View.VISIBLE);
                                currentImageKey = "";
                            } else {
                                getLeftIcon(NewMainActivity.this).setImageResource(2131165674);

                                getInstructionText(NewMainActivity.this).setVisibility(View.VISIBLE);
                            }
                        }
                        Log.i("NewMainActivity", "time0 ");

                        // 停止考试计时器
                        if (getExamTimer(NewMainActivity.this) != null) {
                            getExamTimer(NewMainActivity.this).cancel();
                            setExamTimer(NewMainActivity.this,null);
                        }

                        // 清空倒计时显示
                        getClockText(NewMainActivity.this).setText("");
                        getSecondsText(NewMainActivity.this).setText("");
                    }

                    // 将毫秒转换为时、分、秒
                    long totalSeconds = baseTime / 1000;
                    // 3,725,000 ms is 3725 s, giving "01小时02分05秒" and "01:02:05"; 125,000 ms gives
                    // "02分05秒" and "02:05". Under a minute neither label is written here, and the
                    // blink timer shows countdownText2 instead.
                    long hours = totalSeconds / 3600;
                    long remainingSeconds = totalSeconds % 3600;
                    long minutes = remainingSeconds / 60;
                    long seconds = remainingSeconds % 60;
                    // 补零处理
                    String formattedHours = String.valueOf(hours).length() == 1 ? "0" + String.valueOf(hours) : String.valueOf(hours);
                    String formattedMinutes = String.valueOf(minutes).length() == 1 ? "0" + String.valueOf(minutes) : String.valueOf(minutes);
                    countdownText2 = String.valueOf(seconds).length() == 1 ? "0" + String.valueOf(seconds) : String.valueOf(seconds);
                    Log.i("sij", "onCompleted22--"+formattedHours+"小时"+formattedMinutes+"分"+countdownText2+"秒");
                    // 显示时间，将毫秒值转换成时分秒展示
                    if(!formattedHours.equals("00")){
                        getClockText(NewMainActivity.this).setText(formattedHours+"小时"+formattedMinutes+"分"+countdownText2+"秒");
                        getSecondsText(NewMainActivity.this).setText(formattedHours+":"+formattedMinutes+":"+countdownText2);
                    }else{
                        if(!formattedMinutes.equals("00")){
                            getClockText(NewMainActivity.this).setText(formattedMinutes+"分"+countdownText2+"秒");
                            getSecondsText(NewMainActivity.this).setText(formattedMinutes+":"+countdownText2);
                            Log.i("sij", "on222222--: "+formattedMinutes+"分"+countdownText2+"秒");
                        }
                    }


                    if(baseTime == 0){

                        // At zero type "2" shows "准备进站" in both labels.
                        if(stationInfo.ExamType != null && stationInfo.ExamType.equals("2")){

                            getClockText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034387));
                            getClockText(NewMainActivity.this).setText("准备进站");
                            getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034387));
                            getSecondsText(NewMainActivity.this).setText("准备进站");

                            baseTime = 0;
                        }
                    }

                    if(stationInfo != null && stationInfo.ExamType.equals("2")){
                        if(baseTime > 0 && baseTime % 60000 == 0){
                            if(baseTime/60000 <= 5){
                                if(displayMode !=null && displayMode.equals("0")){
                                    String candidate = candidateId;
                                    getSpeech(NewMainActivity.this);
                                }else if(displayMode !=null &&displayMode.equals("1")){
                                    String candidate = candidateId;
                                    getSpeech(NewMainActivity.this);
                                }
                            }
                        }
                    }
                }else if(baseTime < 1000){
                    // A remainder between 1 and 999 ms is never decremented, so every tick
                    // refetches station info (and type-"1" data) until a load sets a new baseTime.
                    advanceStage(NewMainActivity.this);
                    if(stationInfo.ExamType != null && stationInfo.ExamType.equals("1")){
                        restartCountdown(NewMainActivity.this);
                    }else if(stationInfo.ExamType != null && stationInfo.ExamType.equals("2")){
                        Log.i("ghj", "Response1");
                    }
                }
            }
        });

        // Preparation chronometer; its listener only does work while it is running, which is the
        // no-data state.
        chronometer = (Chronometer) findViewById(2131231023);

        // 每秒刷新时间显示，定期重新加载数据
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                Log.i("znke", "无数据重新加载数据");
                //时间显示
                if(globalSetting.getLatestTime() != null){
                    getTimeoutText(NewMainActivity.this).setText(globalSetting.getLatestTime().substring(10, 16));
                    getCandidateNameText(NewMainActivity.this).setText(globalSetting.getLatestTime().substring(10, 16));
                    getTimeLabelText(NewMainActivity.this).setText(globalSetting.getLatestTime().substring(10, 16));
                }

                --countdownStart;
                // When the counter passes zero it is set to 5, station info is refetched and
                // candidate data reloaded for the current type; stationInfo is null-checked
                // because this can tick after a room change cleared it.
                if (countdownStart < 0) {
                    countdownStart = 5;
                    advanceStage(NewMainActivity.this);
                    if (stationInfo != null && stationInfo.ExamType != null && stationInfo.ExamType.equals("1")) {
                        restartCountdown(NewMainActivity.this);
                    }else if(stationInfo != null && stationInfo.ExamType != null && stationInfo.ExamType.equals("2")){
                        Log.i("ghj", "Response2");
                        handleExamTypeTwo(NewMainActivity.this);
                    }else if(stationInfo != null && stationInfo.ExamType != null && stationInfo.ExamType.equals("3")){
                        Log.i("znke", "无数据重新加载数据1111");
                        handleExamTypeThree(NewMainActivity.this);
                    }
                }
            }
        });
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the station screen cannot be closed with it; leaving goes through
		// the logout icons, which start LoginActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 屏蔽返回键的方法，直接返回true即可
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Releases the speech engine, the socket, the scroll timer and the CallRead poll; the clock
	 * and blink timers are cancelled in onPause.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy: ");
		if (speech != null) {
			speech.shutdown();
		}
		if (examConnection != null) {
			stopSocket();
		}
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		if (reloadTimer != null) {
			reloadTimer.cancel();
			reloadTimer = null;
		}
	}

	/**
	 * Re-arms the one-time classic-version dialog, restarts the clock timer and sets isPrepared so
	 * the next station poll reconnects the socket.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		this.setIntent(intent);
		isFirstLoad = true;
		startClockTimer();
		isPrepared = true;
		Log.i(TAG, "onNewIntent: ");
	}

	/**
	 * Pausing drops the photo path, stops the blink and clock timers, the exam chronometer and the
	 * CallRead poll, and blanks the message and detail texts.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause: ");
		boundAddress = null;
		if (statusTimer != null) {
			statusTimer.cancel();
			statusTimer = null;
		}
		// 停止计时器
		if (elapsedChronometer != null) {
			elapsedChronometer.stop();
		}
		if (clockTimer != null) {
			clockTimer.cancel();
			clockTimer = null;
		}
		// The socket is closed unless the pause comes from launching the camera; cameraRequested
		// is then cleared so the next pause closes it.
		if (examConnection != null && cameraRequested != true) {
			stopSocket();
			isPrepared = true;
		}
		cameraRequested = false;
		// 清空消息和详细信息文本
		messageText.setText("");
		detailText.setText("");
		if (reloadTimer != null) {
			reloadTimer.cancel();
			reloadTimer = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the camera request code is handled; once CAMERA is granted the picture activity
		// starts and cameraRequested keeps the socket open as in the click handlers.
		if (requestCode == CAMERA_PERMISSION_REQUEST) {
			// 检查权限是否授予
			if (AppUtils.checkPermissionGranted(this, Manifest.permission.CAMERA)) {
				// 权限已授予
				Intent intent = new Intent(this, PictureActivity.class);
				startActivityForResult(intent, 123);
				cameraRequested = true;

			}
		}
	}

	/**
	 * Reapplies the examVersion layout choice and clears the time-range line on every return to
	 * this screen.
	 */
	@Override
	public void onRestart() {
		// A missing exam version reads as "0", which shows finishedLayout, as initViews does.
		if (prefs.getString("examVersion", "0").equals("0")) {
			finishedLayout.setVisibility(View.VISIBLE);
			contentLayout3.setVisibility(View.GONE);
		} else {
			contentLayout3.setVisibility(View.VISIBLE);
			finishedLayout.setVisibility(View.GONE);
		}
		dateValue.setText("");
		// A roomChange of "1" resets to a clean state: autoAdvance on, stationInfo and userInfo
		// null, photo widget reset, socket stopped on a new thread, isPrepared set, lastEndTime
		// cleared and a new station poll started.
		String roomChange = prefs.getString("roomChange", null);
        if(roomChange != null && roomChange.equals("1")) {
            autoAdvance = true;
            stationInfo = null;
			userInfo = null;
            if(prefs.getString("examVersion", "0").equals("0")) {
                photoImageView2.setImageResource(R.drawable.y1);
                durationText.setVisibility(View.VISIBLE);
                currentImageKey = "";
            } else {
                leftIcon.setImageResource(R.drawable.ic_def);
                instructionText.setVisibility(View.VISIBLE);
            }
            if (examConnection != null) {
                new Thread(() -> NewMainActivity.refreshPanels(NewMainActivity.this)).start();
            }
            isPrepared = true;
            roomName = prefs.getString("roomname", null);
            lastEndTime = "";
            fetchStationInfo();
        }
		// super.onRestart is called after the room-change handling; the refresh below then runs on
		// every restart.
		super.onRestart();
		// canEnter opens so the next data load rebases the exam chronometer.
		canEnter = true;
		serverHost = prefs.getString("ipconfig", null);
		roomName = prefs.getString("roomname", null);
		Log.d("mydebug", "onResume");
		// fetchStationInfo is asynchronous, so the type checks below read the stationInfo from
		// before this poll; after a room change that is null, and the data load is left to the
		// poll's autoAdvance.
		if (serverHost != null && roomName != null) {
			fetchStationInfo();
			if (stationInfo != null && stationInfo.ExamType != null && stationInfo.ExamType.equals("1")) {
				loadUserInfo();
			} else if (stationInfo != null && stationInfo.ExamType != null && stationInfo.ExamType.equals("2")) {
				Log.i("ghj", "Response5");
				loadUserInfo2();
			}else if (stationInfo != null && stationInfo.ExamType != null && stationInfo.ExamType.equals("3")) {
				fetchUserInfo();
			}
		} else {
			Toast.makeText(getApplicationContext(), "请先设置服务器IP和房间", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * resetFlag reopens the blink-timer start, the clock restarts, and both display modes are
	 * reread (showName into displayMode, showNum into examId, each defaulting to "0"), so changed
	 * settings apply on every return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume: ");
		resetFlag = true;
		startClockTimer();
		displayMode = prefs.getString("showName", "0");
		examId = prefs.getString("showNum", "0");
	}
}
