package com.velmelix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.score.AnimatedMessageDialog;

import com.google.gson.Gson;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.tools.GroupView.MListView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;

public class OsceNowScoresPreviousNextActivity extends Activity {
	//是否重复点击
	public static long lastClickTime;
	public long timeNow;
	public String siteNowOneName;
	public TextView time_use;
	public LinearLayout ll_content;
	public Bitmap bit;
	public String remark;
	public String codeName;
	public TextToSpeech textToSpeech;
	public LinearLayout.LayoutParams layoutParams;
	public TextView tvStationName;
	public ImageView iv_add_comment;
	public LinearLayout ll_biaoji;
	public TextView tvStudentName;
	public LinearLayout ll_comment;
	public TextView tvStudentId;
	public List<String> groupScores;
	public GlobalSetting gs;
	public ImageView iv_signature;
	public LinearLayout ll_content_2;
	public TextView tvExamName;
	public LinearLayout footer_layout;
	public long exam_time_remaining_long;
	public long exam_time_daoji_long;
	public TextView tvTimeLabel;
	public LinearLayout ll_header;
	public TextView tvRemark;
	public TextView tvTotalScore;
	public Timer checkTimer;
	public TextView tvScore;
	public ExpandableListView expandableListView;
	public RelativeLayout rl_top;
	public TextView tvTime;
	public List<MListView> listViews;
	public LinearLayout bottom_layout;
	public LoginInfoType loginInfo;
	public LinearLayout ll_flex;
	public AnimatedMessageDialog baseResultScoresDB;
	public OsceScoreExpandableAdapter adapter;
	public String examSessionId;
	public boolean isShowMask;
	public String studentId;
	public MarkSheet markSheet;
	public TextView no;
	public boolean isSubmit;
	public TextView tv_yuzhi;
	public boolean isShotScreen;
	public TextView tv_chuzhi;
	public Button btn_qm;
	public TextView tv_haobing;
	public LinearLayout ll_submit;
	public TextView tv_lingxian;
	public TextView tvStation;
	public TextView tv_queyu;
	public TextView tvExaminer;
	public TextView tv_rongyu;
	/**
	 * endTime, currentTime and interval are all 0 until assigned. The static getters return that 0
	 * if they are read before then.
	 */
	public long endTime;
	public long currentTime;
	public long interval;
	public String codeID;
	public RangePosition rp_controller;
	public String stationLink;
	public Timer timer;
	public Timer timer_biaoJi;
	public boolean ISFINISH;
	/**
	 * Used as the default selection for the left-hand list, so 0 selects its first entry until
	 * changed.
	 */
	public int indexSelect = 0; //当前选择的左侧索引
	/**
	 * Starts as true, unlike the other primitive flags, which all start false.
	 */
	public boolean isStartTimer = true;
	/**
	 * Always gives exactly two decimals, with DecimalFormat's default half-even rounding: 3 gives
	 * "3.00", 7.456 gives "7.46" and 0.125 gives "0.12". DecimalFormat is not synchronized, so
	 * this shared instance should only be used from one thread.
	 */
	public DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * These Boolean fields are boxed and start as null. Testing one directly in a condition before
	 * it is assigned throws NullPointerException.
	 */
	public Boolean ISHAVENEXTSTATION;
	public Boolean ISNUBIAOJI;
	public Boolean ISACTIVE;
	public Boolean isBiaoJi;
	public List<TextView> scoreTextViews;
	public List<Boolean> expandStates;
	@SuppressLint("HandlerLeak")
	public Handler handler;
	public boolean isTQ;
	public boolean isNeiBuKaoShi;
	public boolean isSaveErrorMessage;
	public String modelh;
	public List<String> biaoJiList;
	/**
	 * Indexed as outer list, then inner list, then key; the LinkedHashMap keeps its keys in
	 * insertion order when iterated.
	 */
	public ArrayList<ArrayList<LinkedHashMap<String, Object>>> tempStuArrays;
	public int sbsSize2;
	public Boolean isHuLiScoreActivity;
	public int selectedGroup;
	public Gson gson;
	/**
	 * Boxed like the flags above, so it is null until first set. getIsScoreChanged passes that
	 * null through to the caller unchanged.
	 */
	public Boolean isScoreChanged;
	public boolean isSubmitSavePopup;

	public static void callStartTimer(OsceNowScoresPreviousNextActivity activity) {
		activity.startTimer();
	}

	public static void callUpdateTotalScore(OsceNowScoresPreviousNextActivity activity) {
		activity.updateTotalScore();
	}

	public static long getEndTime(OsceNowScoresPreviousNextActivity activity) {
		return activity.endTime;
	}

	/**
	 * Stores the bitmap reference itself, not a copy, and hands the same reference back.
	 */
	public static Bitmap setBit(OsceNowScoresPreviousNextActivity activity, Bitmap bitmap) {
		activity.bit = bitmap;
		return bitmap;
	}

	public static Bitmap callScaleBitmap(OsceNowScoresPreviousNextActivity activity, Bitmap bitmap) {
		return activity.scaleBitmap(bitmap);
	}

	public static String getRemark(OsceNowScoresPreviousNextActivity activity) {
		return activity.remark;
	}

	public static String setRemark(OsceNowScoresPreviousNextActivity activity, String value) {
		activity.remark = value;
		return value;
	}

	public static String callGetNowTimeString(OsceNowScoresPreviousNextActivity activity) {
		return activity.getNowTimeString();
	}

	public static String callBitmapToBase64(OsceNowScoresPreviousNextActivity activity, Bitmap bitmap) {
		return activity.bitmapToBase64(bitmap);
	}

	public static void callStopTimer(OsceNowScoresPreviousNextActivity activity) {
		activity.stopTimer();
	}

	public static OsceScoreExpandableAdapter getAdapter(OsceNowScoresPreviousNextActivity activity) {
		return activity.adapter;
	}

	public static TextView getTvScore(OsceNowScoresPreviousNextActivity activity) {
		return activity.tvScore;
	}

	public static TextView getTvTotalScore(OsceNowScoresPreviousNextActivity activity) {
		return activity.tvTotalScore;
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
		// The wall clock is read here, so if the system time is moved back, the difference goes
		// negative and every click counts as repeated until the clock passes the stored time
		// again.
		long currentTimeMillis = System.currentTimeMillis();
		// The first call always returns false, because lastClickTime starts at 0 and the current
		// time is far more than 2000 ms later.
		boolean isFast = currentTimeMillis - lastClickTime < 2000L;
		// This runs even when the click is rejected, so the 2 s window is measured from the last
		// tap, not from the last accepted one. Taps that keep coming less than 2 s apart are all
		// rejected. lastClickTime is static, so a tap handled by any caller, in any instance,
		// blocks all other callers for the same 2 s.
		lastClickTime = currentTimeMillis;
		return isFast;
	}

	/**
	 * Callers must handle a null result here, not only true or false.
	 */
	public static Boolean getIsScoreChanged(OsceNowScoresPreviousNextActivity activity) {
		return activity.isScoreChanged;
	}

	public static Boolean setIsScoreChanged(OsceNowScoresPreviousNextActivity activity, Boolean value) {
		activity.isScoreChanged = value;
		return value;
	}

	public static RelativeLayout getRlTop(OsceNowScoresPreviousNextActivity activity) {
		return activity.rl_top;
	}

	public static LinearLayout getBottomLayout(OsceNowScoresPreviousNextActivity activity) {
		return activity.bottom_layout;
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
		return activity.baseResultScoresDB;
	}

	public static AnimatedMessageDialog setBaseResultScoresDB(OsceNowScoresPreviousNextActivity activity, AnimatedMessageDialog dialog) {
		activity.baseResultScoresDB = dialog;
		return dialog;
	}

	public static void callUpdateScore(OsceNowScoresPreviousNextActivity activity, int index, String value) {
		activity.updateScore(index, value);
	}

	public static void callShowPreviousStation(OsceNowScoresPreviousNextActivity activity) {
		activity.showPreviousStation();
	}

	public static void callFinishExam(OsceNowScoresPreviousNextActivity activity) {
		activity.finishExam();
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
		activity.showSubmitDialog();
	}

	public static void callSpeak(OsceNowScoresPreviousNextActivity activity, String text) {
		activity.speak(text);
	}

	public static void callSubmitScores(OsceNowScoresPreviousNextActivity activity) {
		activity.submitScores();
	}

	public static void callShowToast(OsceNowScoresPreviousNextActivity activity, String text) {
		activity.showToast(text);
	}

	/**
	 * The result is a raw List, so callers lose the String element type and their reads are
	 * unchecked.
	 */
	public static List getBiaoJiList(OsceNowScoresPreviousNextActivity activity) {
		return activity.biaoJiList;
	}

	public static Double callGetScore(OsceNowScoresPreviousNextActivity activity, int groupPosition, int childPosition) {
		return activity.getScore(groupPosition, childPosition);
	}

	public static int getSelectedGroup(OsceNowScoresPreviousNextActivity activity) {
		return activity.selectedGroup;
	}

	public static void callRefreshScores(OsceNowScoresPreviousNextActivity activity) {
		activity.refreshScores();
	}

	public static void callSetScoreText(OsceNowScoresPreviousNextActivity activity, String text, TextView view, int index) {
		activity.setScoreText(text, view, index);
	}

	public static Timer getTimer(OsceNowScoresPreviousNextActivity activity) {
		return activity.timer;
	}

	public static boolean getIsSubmit(OsceNowScoresPreviousNextActivity activity) {
		return activity.isSubmit;
	}

	public static Timer setTimer(OsceNowScoresPreviousNextActivity activity, Timer value) {
		activity.timer = value;
		return value;
	}

	public static boolean setIsSubmit(OsceNowScoresPreviousNextActivity activity, boolean value) {
		activity.isSubmit = value;
		return value;
	}

	public static void callShowNextStation(OsceNowScoresPreviousNextActivity activity) {
		activity.showNextStation();
	}

	public static Double callGetMaxScore(OsceNowScoresPreviousNextActivity activity, int groupPosition, int childPosition) {
		return activity.getMaxScore(groupPosition, childPosition);
	}

	public static void callSelectGroup(OsceNowScoresPreviousNextActivity activity, int index) {
		activity.selectGroup(index);
	}

	public static TextView getTvStation(OsceNowScoresPreviousNextActivity activity) {
		return activity.tvStation;
	}

	public static ExpandableListView getExpandableListView(OsceNowScoresPreviousNextActivity activity) {
		return activity.expandableListView;
	}

	public static int getSbsSize2(OsceNowScoresPreviousNextActivity activity) {
		return activity.sbsSize2;
	}

	public static boolean getIsStartTimer(OsceNowScoresPreviousNextActivity activity) {
		return activity.isStartTimer;
	}

	public static void callScrollToGroup(OsceNowScoresPreviousNextActivity activity, int index) {
		activity.scrollToGroup(index);
	}

	public static void callHideKeyboard(OsceNowScoresPreviousNextActivity activity, View view) {
		activity.hideKeyboard(view);
	}

	public static String getExamSessionId(OsceNowScoresPreviousNextActivity activity) {
		return activity.examSessionId;
	}

	public static TextView getTvChuzhi(OsceNowScoresPreviousNextActivity activity) {
		return activity.tv_chuzhi;
	}

	public static Boolean getIsHuLiScoreActivity(OsceNowScoresPreviousNextActivity activity) {
		return activity.isHuLiScoreActivity;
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
		activity.showMessage(first, second);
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
		activity.expandGroup(index);
	}

	public static void callSaveScores(OsceNowScoresPreviousNextActivity activity) {
		activity.saveScores();
	}

	public static void callInitData(OsceNowScoresPreviousNextActivity activity) {
		activity.initData();
	}

	public static long getInterval(OsceNowScoresPreviousNextActivity activity) {
		return activity.interval;
	}

	public static String getStudentId(OsceNowScoresPreviousNextActivity activity) {
		return activity.studentId;
	}

	public static TextToSpeech getTextToSpeech(OsceNowScoresPreviousNextActivity activity) {
		return activity.textToSpeech;
	}

	public static TextView getTvLingxian(OsceNowScoresPreviousNextActivity activity) {
		return activity.tv_lingxian;
	}

	public static TextView getTvHaobing(OsceNowScoresPreviousNextActivity activity) {
		return activity.tv_haobing;
	}
}
