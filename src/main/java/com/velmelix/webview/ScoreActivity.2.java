package com.velmelix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.database.DatabaseManager;
import app.score.AnimatedMessageDialog;
import app.scoring.AppUtils;
import app.scoring.ViewUtils;

import com.google.gson.Gson;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class ScoreActivity extends Activity {

	public static long lastClickTime;
	public MarkSheet.MarkData markData;
	public Bitmap bitmap;
	public String imagePath;
	public String studentId;
	public LinearLayout.LayoutParams layoutParams;
	public ImageView signImageView;
	public TextView addCommentText;
	public TextView commentView;
	public TextView nameView;
	public TextView codeLabel;
	public GlobalSetting globalSetting;
	public TextView gradeView;
	public TextView batchLabel;
	public LinearLayout contentLayout;
	public long remoteTimeOffset;
	public TextView batchView;
	public TextView numberText;
	public TextView scoreView;
	public TextView codeNameHint;
	public RelativeLayout rootLayout;
	public LinearLayout buttonLayout;
	public TextView remarkView;
	public int colCount;
	public TextView statusText;
	public float startX;
	public ExpandableListView itemsListView;
	public float startY;
	public LoginInfoType loginInfo;
	public int currentIndex;
	public AnimatedMessageDialog warningDialog;
	public ScoreListAdapter itemsListAdapter;
	public String strSid;
	public String strMsId;
	public Bundle savedState;
	public MarkSheet markSheet;
	public TextView fullScoreLabel;
	public boolean hasBatch;
	public TextView minScoreText;
	public boolean hasSpecialScore;
	public TextView maxScoreText;
	public Button submitButton;
	public TextView averageText;
	public LinearLayout buttonLayout2;
	public TextView hintText;
	public TextView examTitleView;
	public TextView timeText;
	public TextView timerLabel;
	public TextView countdownText;
	public long lastToastTime;
	public long warnAfterTime;
	public long beforeStartTime;
	public RangePosition helper;
	public Timer autoSaveTimer;
	public Timer countdownTimer;
	public ArrayList<HashMap<String, Object>> items;
	public String comment = "";
	public DecimalFormat scoreFormat = new DecimalFormat("0.00");
	public Boolean loadFinished;
	public Boolean saveStarted;
	@SuppressLint("HandlerLeak")
	public Handler handler;
	public boolean isPaused;
	public boolean awaitingRecord;
	public boolean isTiming;
	public boolean isSubmitted;
	public boolean isFinished;
	public String esId;
	public Gson gson;
	public int scoreCount;
	public List<TextView> scoreViews;
	public boolean isExpanded;

	/**
	 * These static accessors let other classes reach this activity's fields and methods. Each
	 * setter returns the value it stores, so a call can be used inside an expression.
	 */
	public static Bitmap setBitmap(ScoreActivity activity, Bitmap bitmap) {
		activity.bitmap = bitmap;
		return bitmap;
	}

	public static Bitmap callScaleBitmap(ScoreActivity activity, Bitmap bitmap) {
		return activity.scaleBitmap(bitmap);
	}

	public static TextView getFullScoreLabel(ScoreActivity activity) {
		return activity.fullScoreLabel;
	}

	public static String getImagePath(ScoreActivity activity) {
		return activity.imagePath;
	}

	public static TextView getMinScoreText(ScoreActivity activity) {
		return activity.minScoreText;
	}

	public static String setImagePath(ScoreActivity activity, String path) {
		activity.imagePath = path;
		return path;
	}

	public static void callShowError(ScoreActivity activity, String message) {
		activity.showError(message);
	}

	public static long getWarnAfterTime(ScoreActivity activity) {
		return activity.warnAfterTime;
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

	public static void callShowToast(ScoreActivity activity, String message) {
		activity.showToast(message);
	}

	public static String callBuildScoreJson(ScoreActivity activity) {
		return activity.buildScoreJson();
	}

	public static String getStrMsId(ScoreActivity activity) {
		return activity.strMsId;
	}

	public static String callEncodeBitmap(ScoreActivity activity, Bitmap bitmap) {
		return activity.encodeBitmap(bitmap);
	}

	public static Double callCalculateTotal(ScoreActivity activity, int type) {
		return activity.calculateTotal(type);
	}

	public static void callResetScores(ScoreActivity activity) {
		activity.resetScores();
	}

	public static void callLoadData(ScoreActivity activity) {
		activity.loadData();
	}

	public static ArrayList getItems(ScoreActivity activity) {
		return activity.items;
	}

	public static void callStartAutoSave(ScoreActivity activity) {
		activity.startAutoSave();
	}

	public static boolean getTiming(ScoreActivity activity) {
		return activity.isTiming;
	}

	public static void callUpdateScoreDisplay(ScoreActivity activity) {
		activity.updateScoreDisplay();
	}

	public static boolean getFinished(ScoreActivity activity) {
		return activity.isFinished;
	}

	public static Timer getCountdownTimer(ScoreActivity activity) {
		return activity.countdownTimer;
	}

	public static TextView getTimeText(ScoreActivity activity) {
		return activity.timeText;
	}

	public static Timer setCountdownTimer(ScoreActivity activity, Timer timer) {
		activity.countdownTimer = timer;
		return timer;
	}

	public static TextView getCountdownText(ScoreActivity activity) {
		return activity.countdownText;
	}

	public static void callStopTimers(ScoreActivity activity) {
		activity.stopTimers();
	}

	public static Timer getAutoSaveTimer(ScoreActivity activity) {
		return activity.autoSaveTimer;
	}

	public static void callSelectItem(ScoreActivity activity, int index) {
		activity.selectItem(index);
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

	public static void callRefreshList(ScoreActivity activity) {
		activity.refreshList();
	}

	public static ExpandableListView getItemsListView(ScoreActivity activity) {
		return activity.itemsListView;
	}

	public static void callShowResultDialog(ScoreActivity activity) {
		activity.showResultDialog();
	}

	public static float getStartX(ScoreActivity activity) {
		return activity.startX;
	}

	public static TextView getTimerLabel(ScoreActivity activity) {
		return activity.timerLabel;
	}

	public static float setStartX(ScoreActivity activity, float x) {
		activity.startX = x;
		return x;
	}

	public static void callSubmitScores(ScoreActivity activity) {
		activity.submitScores();
	}

	public static float getStartY(ScoreActivity activity) {
		return activity.startY;
	}

	public static void callSaveDraft(ScoreActivity activity) {
		activity.saveDraft();
	}

	public static float setStartY(ScoreActivity activity, float y) {
		activity.startY = y;
		return y;
	}

	public static int getScoreCount(ScoreActivity activity) {
		return activity.scoreCount;
	}

	public static int getColCount(ScoreActivity activity) {
		return activity.colCount;
	}

	public static void callShowText(ScoreActivity activity, String text, TextView view) {
		activity.showText(text, view);
	}

	public static int getCurrentIndex(ScoreActivity activity) {
		return activity.currentIndex;
	}

	public static Boolean getLoadFinished(ScoreActivity activity) {
		return activity.loadFinished;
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

	/**
	 * Writes the current total, the serialized mark data and the comment into the matching
	 * studentinfo row. The update changes only a row that matches all five keys; it never inserts
	 * one.
	 */
	public final void saveScores() {
		// A student id of "0" is never saved.
		if (studentId != null && studentId.equals("0")) {
			return;
		}
		// A "userID" extra of "-1" also skips saving, whatever the student id is.
		if (getIntent().getStringExtra("userID") != null
				&& getIntent().getStringExtra("userID").equals("-1")) {
			return;
		}
		// Each openDatabase call is paired with the release call below. Keep them paired if steps
		// are added between them.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		// The total is stored with two decimals, so 87.456 is written as "87.46" and 3 as "3.00".
		values.put("si_score", scoreFormat.format(calculateTotal(1)));
		values.put("si_items", gson.toJson(markData));
		values.put("remark", comment);

		// An empty esId is matched as "-1", so rows for sessions without an id use that key. esId
		// must not be null here, because equals is called on it.
		String esid = "-1";
		if (!esId.equals("")) {
			esid = esId;
		}
		// e_id is always matched as "0", and the rater is the logged-in user's U_ID.
		db.update("studentinfo", values,
				"rater_id =?  and student_id =?  and e_id =?  and ms_id =?  and es_id =? ",
				new String[] {
						globalSetting.getLoginInfo().U_ID,
						studentId, "0", markData.MS_ID, esid
				});
		DatabaseManager.getInstance().release();
	}

	/**
	 * Builds the check-box, "add comment" label and comment text row. Each call creates new views
	 * and replaces the signImageView, addCommentText, commentView and layoutParams fields, so they
	 * refer to the row built last.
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
		// After setTextSize(14) the size is read back in pixels, so the scaling below is applied
		// in px. For example, if 14 maps to 42 px and both scales are 1, the text becomes 31.5 px
		// on a large screen and 39.9 px otherwise.
		float textSize = addCommentText.getTextSize();
		if (AppUtils.isLargeScreen(this)) {
			addCommentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (textSize * ViewUtils.textScale * ViewUtils.screenScale * 0.75));
			// The comment text uses the same size as the label so the two line up in the row.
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
		// The comment text stays hidden until something makes it visible again, so an empty
		// comment takes no space.
		commentView.setVisibility(View.GONE);
		commentView.setPadding(0, 10, 0, 10);
		return commentLayout;
	}
}
