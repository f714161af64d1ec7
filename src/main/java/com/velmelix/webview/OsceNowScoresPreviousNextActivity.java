package com.velmelix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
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

/**
 * Activity whose fields hold the scoring screen's state; all are public, so other classes may read
 * and change them directly.
 */
public class OsceNowScoresPreviousNextActivity extends Activity{

	/**
	 * Static, so its value is shared by every instance of this activity rather than reset per
	 * screen.
	 */
	public static long lastSetLabelTime;

	public long elapsedTime;

	public String examSessionId;

	public TextView descriptionView;

	public LinearLayout contentLayout;

	public Bitmap screenshot;

	public String currentCode;

	public String currentId;

	public TextToSpeech speechEngine;

	public LinearLayout.LayoutParams itemLayoutParams;

	public TextView commentView;

	public ImageView addIcon;

	public LinearLayout footerPanel;

	public TextView addCommentText;

	public LinearLayout footerLayout;

	public TextView checklistTitleView;

	public List<String> remarks;

	public GlobalSetting globalSetting;

	public ImageView rightImageView;

	public LinearLayout backButtonLayout;

	public TextView firstHintView;

	public LinearLayout actionLayout;

	public long lastActionTime;

	public long endTime;

	public TextView checklistCountView;

	public LinearLayout headerLayout;

	public TextView titleView;

	public TextView previousLabelView;

	public TextView nextLabelView;

	/**
	 * A java.util.Timer runs its tasks on its own background thread, so any view change from its
	 * tasks has to be posted to the UI thread.
	 */
	public Timer autoSaveTimer;

	public TextView examTimeText;

	public ExpandableListView markList;

	public RelativeLayout rootLayout;

	public TextView studentNameView;

	public List<MListView> listViews;

	public LinearLayout bottomLayout;

	public LoginInfoType loginInfo;

	public LinearLayout bottomBar;

	public AnimatedMessageDialog messageDialog;

	public OsceScoreExpandableAdapter scoreAdapter;

	public String studentId;

	public boolean hasLoaded;

	public String studentName;

	public Bundle bundleExtras;

	public MarkSheet markSheet;

	public TextView studentNumberText;

	public boolean answeredFlag;

	public TextView examNameView;

	public boolean lockScore;

	public TextView examNumberText;

	public Button signButton;

	public TextView infoTextTwo;

	public LinearLayout bodyLayout;

	public TextView infoTextThree;

	public TextView codeNameView;

	public TextView pageIndexView;

	public TextView hintText;

	public TextView hintView;

	public long elapsedStartTime;

	public long lastSyncTime;

	public long countdownEndTime;

	public String onActionTime;

	public RangePosition controller;

	public String onCompleteTime;

	public Timer countdownTimer;

	public SharedPreferences prefs;

	public Timer clockTimer;

	public String graderId;

	public boolean isFinished;

	public String remark;

	public int currentIndex = 0;

	public boolean autoAdvance = true;

	/**
	 * Always prints exactly two decimals: 3.5 gives "3.50" and 2 gives "2.00". Ties round
	 * half-even by default, so 0.125 gives "0.12".
	 */
	public DecimalFormat scoreFormat = new DecimalFormat("0.00");

	/**
	 * This and the other Boolean wrapper fields start as null, not false, so unboxing one before
	 * it is assigned throws NullPointerException.
	 */
	public Boolean isActive;

	public Boolean huliScoreMode;

	public Boolean editedFlag;

	public Boolean scoreChanged;

	public List<TextView> textViews;

	public List<Boolean> answeredFlags;

	@SuppressLint("HandlerLeak") public Handler handler;

	public boolean isSubmitted;

	public boolean hasNextStation;

	public boolean hideName;

	public boolean isRunning;

	public String statusMessage;

	public List<String> groupScores;

	public ArrayList<ArrayList<LinkedHashMap<String, Object>>> cachedRecords;

	public int groupCount;

	public Boolean recordsLoaded;

	public int textSize;

	public Gson gson;

	public Boolean specialScoreMode;

	public boolean commentPending;
}
