package com.velmelix.ExamStation;


import adapter.ExamListAdapter;
import adapter.ExpandAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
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
import com.google.gson.JsonObject;
import com.tormeza.model.ExamStationInfo;
import com.tormeza.model.ExamUserInfo;
import com.velmelix.ExamStation.View.CircleTime;
import com.velmelix.webview.GlobalSetting;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;


public class NewMainActivity extends Activity {
	public static ExamStationInfo stationInfo;
	public static ExpandAdapter examConnection;
	public static String stationKey;
	public static int stationIndex;
	public LinearLayout middleLayout;
	public LinearLayout leftColumn;
	public LinearLayout bottomLayout;
	public Chronometer chronometer;
	public LinearLayout footerLayout;
	public Chronometer elapsedChronometer;
	public TextView candidateNameText;
	public long baseTime;
	public TextView examNameText;
	public TextToSpeech speech;
	public TextView examNumberText;
	public String nextStuUid;
	public TextView timeLabelText;
	public TextView dateText;
	public SharedPreferences prefs;
	public TextView statusText;
	public TextView examTypeText;
	public GlobalSetting globalSetting;
	public TextView instructionText;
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
	public String roomName;
	public LinearLayout middlePanel;
	public String currentImageKey;
	public LinearLayout bottomPanel;
	public String examId;
	public String stationCode;
	public ListView examListView;
	public String stationName;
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
	public String serverHost;
	public long lastTickMillis;
	public String boundAddress;
	public long examStartMillis;
	public TextView errorText;
	public String candidateId;
	public long daysPart;
	public TextView titleText;
	public Boolean chronoNeedsReset;
	public long hoursPart;
	public String currentStep;
	public long minutesPart;
	public Boolean hasBegun;
	public RelativeLayout mainLayout;
	public long elapsedOffset;
	public RelativeLayout rootLayout;
	public TextView countText;
	public String countdownText2;
	public TextView curriculumText;
	public Timer statusTimer;
	public TextView durationText;
	public Timer clockTimer;
	public TextView detailText;
	public Timer examTimer;
	public TextView candidateNoText;
	public TextView timeoutText;
	public Handler handler;
	public TextView tipText;
	public Handler uiHandler;
	public TextView secondStatusText;
	public TextView repeatText;
	public LinearLayout examLayout;
	public LinearLayout centerLayout;
	public ExamUserInfo userInfo = new ExamUserInfo();
	public int prepareSeconds = 10;
	public int examSeconds = 30;
	public SimpleDateFormat dateFormat;
	public Boolean examStartedFlag;
	public Boolean canEnter;
	public Boolean isPrepared;
	public Boolean beginFlag;
	public Boolean isFinished;
	public Boolean examinationFlag;
	public Boolean finishedFlag;
	public Boolean finishFlag;
	public boolean autoAdvance;
	public boolean alertFlag;
	public boolean clearOnEmpty;
	public String lastEndTime;
	public RotateAnimation shakeAnimation;
	public Boolean isCameraSupported;
	public Boolean cameraRequested;
	@SuppressLint("HandlerLeak")
	public Handler timerHandler;
	public boolean resetFlag;
	public String lastResultText;
	public boolean isFirstLoad;
	public String lastResult;
	public boolean alert;
	public String lastRecordedValue;

	/**
	 * Initial state: canEnter, isPrepared, autoAdvance, alertFlag, resetFlag, isFirstLoad and
	 * alert start true. The exam-progress flags start false, and the last-value strings start
	 * empty so the first server value is treated as new.
	 */
	public NewMainActivity() {
		new Date();
		new GregorianCalendar();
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
		// Rotates from 0 to 15 degrees about the horizontal centre of the view's top edge, so the
		// icon swings from its top like a hanging sign.
		shakeAnimation = new RotateAnimation(0, 15, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
		isCameraSupported = false;
		cameraRequested = false;
		// 1: show the countdown seconds, 3: clear them, 99: refresh the clock
		timerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// countdownText2 must hold the remaining seconds as text before message 1 is sent;
				// the "秒" suffix is appended here.
				case 1:
					getClockText(NewMainActivity.this).setText(countdownText2+"秒");
					getSecondsText(NewMainActivity.this).setText(countdownText2+"秒");
					break;
				case 3:
					getClockText(NewMainActivity.this).setText("");
					getSecondsText(NewMainActivity.this).setText("");
					break;
				// Shows characters 10 to 15 of the latest time. In the "yyyy/MM/dd HH:mm:ss"
				// layout used in this class, that is the space before the hour plus "HH:mm". A
				// string shorter than 16 characters throws StringIndexOutOfBoundsException.
				case 99:
					if(globalSetting.getLatestTime() != null) {
						// Only timeoutText is checked for null. The other two views are assumed to
						// be set whenever it is.
						if(getTimeoutText(NewMainActivity.this) != null) {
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

	/**
	 * Static accessors taking the activity give nested, anonymous and outside classes access to
	 * its fields and methods. Each setter returns the value it stored.
	 */
	public static Timer getStatusTimer(NewMainActivity activity) {
		return activity.statusTimer;
	}

	public static LinearLayout getFooterLayout(NewMainActivity activity) {
		return activity.footerLayout;
	}

	public static Timer setStatusTimer(NewMainActivity activity, Timer timer) {
		activity.statusTimer = timer;
		return timer;
	}

	public static String getLastResultText(NewMainActivity activity) {
		return activity.lastResultText;
	}

	public static void callStopCountdown(NewMainActivity activity) {
		activity.stopCountdown();
	}

	public static String setLastResultText(NewMainActivity activity, String text) {
		activity.lastResultText = text;
		return text;
	}

	public static void callFinishExam(NewMainActivity activity) {
		activity.finishExam();
	}

	public static TextView getDateText(NewMainActivity activity) {
		return activity.dateText;
	}

	public static SharedPreferences getPrefs(NewMainActivity activity) {
		return activity.prefs;
	}

	public static void callSpeak(NewMainActivity activity, String text) {
		activity.speak(text);
	}

	public static ImageView getFlashIcon(NewMainActivity activity) {
		return activity.flashIcon;
	}

	public static ListView getExamListView(NewMainActivity activity) {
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

	public static void callHandleExamTypeTwo(NewMainActivity activity) {
		activity.handleExamTypeTwo();
	}

	public static void callHandleExamTypeThree(NewMainActivity activity) {
		activity.handleExamTypeThree();
	}

	public static Handler getTimerHandler(NewMainActivity activity) {
		return activity.timerHandler;
	}

	public static void callLoadExamInfo(NewMainActivity activity) {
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

	public static Boolean setCameraRequested(NewMainActivity activity, Boolean requested) {
		activity.cameraRequested = requested;
		return requested;
	}

	public static TextView getTotalText(NewMainActivity activity) {
		return activity.totalText;
	}

	public static void callStartCountdown(NewMainActivity activity) {
		activity.startCountdown();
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

	public static LinearLayout getLeftColumn(NewMainActivity activity) {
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

	public static LinearLayout getExamInfoLayout(NewMainActivity activity) {
		return activity.examInfoLayout;
	}

	public static TextView getDateValue(NewMainActivity activity) {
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

	public static TextView getDetailText(NewMainActivity activity) {
		return activity.detailText;
	}

	public static Chronometer getChronometer(NewMainActivity activity) {
		return activity.chronometer;
	}

	public static TextView getInstructionText(NewMainActivity activity) {
		return activity.instructionText;
	}

	public static Chronometer getElapsedChronometer(NewMainActivity activity) {
		return activity.elapsedChronometer;
	}

	public static TextView getSecondTimeoutText(NewMainActivity activity) {
		return activity.secondTimeoutText;
	}

	public static boolean getAlert(NewMainActivity activity) {
		return activity.alert;
	}

	public static TextView getInfoText(NewMainActivity activity) {
		return activity.infoText;
	}

	public static boolean setAlert(NewMainActivity activity, boolean value) {
		activity.alert = value;
		return value;
	}

	public static TextView getIdText(NewMainActivity activity) {
		return activity.idText;
	}

	public static void callResetViews(NewMainActivity activity) {
		activity.resetViews();
	}

	public static TextView getNameText(NewMainActivity activity) {
		return activity.nameText;
	}

	public static void callRefreshStationInfo(NewMainActivity activity) {
		activity.refreshStationInfo();
	}

	public static TextView getNoticeText(NewMainActivity activity) {
		return activity.noticeText;
	}

	public static LinearLayout getContentLayout(NewMainActivity activity) {
		return activity.contentLayout;
	}

	public static Boolean getCameraSupported(NewMainActivity activity) {
		return activity.isCameraSupported;
	}

	public static LinearLayout getMiddlePanel(NewMainActivity activity) {
		return activity.middlePanel;
	}

	public static Boolean setCameraSupported(NewMainActivity activity, Boolean value) {
		activity.isCameraSupported = value;
		return value;
	}

	public static TextView getExamTypeText(NewMainActivity activity) {
		return activity.examTypeText;
	}

	public static TextView getRepeatText(NewMainActivity activity) {
		return activity.repeatText;
	}

	public static RelativeLayout getRootLayout(NewMainActivity activity) {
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

	public static TextView getCurriculumText(NewMainActivity activity) {
		return activity.curriculumText;
	}

	public static ExamListAdapter getExamListAdapter(NewMainActivity activity) {
		return activity.examListAdapter;
	}

	public static String callComposeStatusText(NewMainActivity activity) {
		return activity.composeStatusText();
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

	public static void callStartExam(NewMainActivity activity) {
		activity.startExam();
	}

	public static LinearLayout getCandidatePanel(NewMainActivity activity) {
		return activity.candidatePanel;
	}

	/**
	 * The null check keeps at most one clock timer running, so repeated calls do not stack tick
	 * messages. The first tick fires immediately and then one fires every 1000 ms. Each tick only
	 * posts message 99, because TimerTask runs off the main thread.
	 */
	public final void startClockTimer() {
		if (clockTimer == null) {
			clockTimer = new Timer();
			clockTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 99;
					getTimerHandler(NewMainActivity.this).sendMessage(message);
				}
			}, 0L, 1000L);
		}
	}

	/**
	 * Reduces a "yyyy/MM/dd HH:mm:ss" timestamp to its time of day. An input whose time part is
	 * 08:05:30 returns "08:05:30".
	 */
	public String formatTime(String sStarTime){
		String strTime = new String(sStarTime);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date1 = null;
		try {
			date1 = dateFormat.parse(strTime);
			// The output pattern is swapped in only after the parse succeeds.
			dateFormat = new SimpleDateFormat("HH:mm:ss");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return dateFormat.format(date1);
		
	}

	/**
	 * Camera.getNumberOfCameras and CameraInfo need API level 9 (Gingerbread), so older devices
	 * report no camera. facing is compared with CameraInfo.facing (CAMERA_FACING_BACK or
	 * CAMERA_FACING_FRONT). With zero cameras the loop is skipped and false is returned.
	 */
	public final boolean hasCameraFacing(int facing) {
		if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
			return false;
		}

		int cameraCount = Camera.getNumberOfCameras();
		// One CameraInfo instance is reused; getCameraInfo overwrites it for each index.
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, info);
			if (facing == info.facing) {
				return true;
			}
		}
		return false;
	}

	public final void loadExamInfo() {
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences defaultSharedPreferences = getSharedPreferences("user_info",0);
		// Without a stored "ipconfig" entry there is no server address, so no request is made.
		if (!defaultSharedPreferences.contains("ipconfig")) {
			return;
		}
		
		String ip = defaultSharedPreferences.getString("ipconfig", null);
		StringBuilder url = new StringBuilder();
		String prefix = defaultSharedPreferences.getString("ipPrefix", "http://");
		url.append(prefix).append(ip).append("/AppDataInterface/ExamInfoShow.aspx/CallRead");
		// stationInfo is static and must be set before this runs, because its ExamId and StationId
		// are read here. "UnitCode" falls back to "osve" when companyName is not stored.
		com.koushikdutta.ion.Ion.with(getApplicationContext()).load(url.toString()).setTimeout(5000)
				.setMultipartParameter("E_ID", stationInfo.ExamId)
				.setMultipartParameter("ES_ID", stationInfo.StationId)
				.setMultipartParameter("UnitCode", defaultSharedPreferences.getString("companyName", "osve")).asJsonObject()
				.setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// On a request error the callback returns without touching the views or
						// lastRecordedValue, so the stored value still reflects the last
						// successful response.
						if (e != null) {
							return;
						}

						String resultCode = result.get("result").getAsString();
						if (resultCode != null && resultCode.equals("1")) {
							// A response only counts when its "val" differs from the last one
							// recorded. lastRecordedValue starts as "", so a first empty "val" is
							// ignored and the first non-empty one raises the alert. Sequence "A",
							// "A", "", "A" alerts on the first and last only.
							if ( result.get("val") != null
									&& !getLastRecordedValue(NewMainActivity.this).equals( result.get("val").getAsString())) {
								
								if (!result.get("val").getAsString().equals("")) {
									StringBuilder builder = new StringBuilder();
									builder.append("Examination");
									examinationFlag = true;
									Log.i("NewMainActivity", builder.toString());
									getStatusImage(NewMainActivity.this).setBackgroundResource(R.drawable.icon_qi);
									// CycleInterpolator(1.0f) swings the icon out to 15 degrees
									// and back within each run. With a repeat count of 10 and 500
									// ms per run, it plays 11 times, about 5.5 s in total.
									shakeAnimation.setInterpolator(new CycleInterpolator(1.0f));
									shakeAnimation.setRepeatCount(10);
									shakeAnimation.setDuration(500L);
									getStatusImage(NewMainActivity.this).setAnimation(shakeAnimation);
									shakeAnimation.start();
									getAlertText(NewMainActivity.this).setTextColor(getResources().getColor(R.color.equipment_word_color));
									getAlertText(NewMainActivity.this).setText("请进入考站");
									
									// Only exam types "2" and "3" have extra handling. Any other
									// type, including null, just gets the icon, the animation and
									// the prompt text.
									if (stationInfo.ExamType != null && stationInfo.ExamType.equals("2")) {
										callHandleExamTypeTwo(NewMainActivity.this);
									} else {
										if (stationInfo.ExamType != null && stationInfo.ExamType.equals("3")) {
											callHandleExamTypeThree(NewMainActivity.this);
										}
									}
								}
								// The value is recorded after the alert and whether or not it was
								// empty, so a repeat of the same value stays silent. An empty
								// value in between re-arms the alert for the next non-empty one.
								setLastRecordedValue(NewMainActivity.this, result.get("val").getAsString());

							}
						} else {
							if (result.get("result") != null) {
								// The message text comes from the response's "msg" field. A Toast
								// duration of 0 is Toast.LENGTH_SHORT.
								Toast.makeText(NewMainActivity.this, result.get("msg").getAsString(), 0).show();
							}
						}
					}
				});

	}
	
}
