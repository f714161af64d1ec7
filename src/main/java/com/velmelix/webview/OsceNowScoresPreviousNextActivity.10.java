package com.velmelix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import app.score.AnimatedMessageDialog;
import app.score.WeakImageSpan;

import app.common.LogTags;

import com.google.gson.Gson;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.tools.GroupView.MListView;
import app.scoring.ViewUtils;
import app.scoring.AppUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Scoring screen for one candidate across every mark sheet in the current set. It keeps one remark
 * and one group total per sheet, and the sheet list order decides every index used below.
 */
public class OsceNowScoresPreviousNextActivity extends Activity{
	public long elapsedStartTime;
	public String studentId;
	public TextView hintText;
	public LinearLayout bottomBar;
	public String extraText;
	public String candidateId;
	public TextToSpeech mTextToSpeech;// android 自带的文字转语音对象
	public TextView examTimeText;
	public ImageView addIcon;//+图标
	public TextView addCommentText;//+评语
	public LinearLayout bottomLayout;
	public TextView remarkView;
	public List<String> remarks;
	public GlobalSetting globalSetting;
	public ImageView rightImageView;
	public LinearLayout backButtonLayout;
	public TextView previousLabelView;
	public LinearLayout footerPanel;
	public TextView checklistTitleView;
	public LinearLayout contentLayout;
	public TextView checklistCountView;
	public TextView settingView;
	public TextView totalScoreView;
	public TextView currentScoreView;
	public ExpandableListView markList;
	public RelativeLayout rootLayout;
	public TextView examNameView;
	public List<MListView> listViews;
	public LinearLayout headerLayout;
	public LoginInfoType loginInfo;
	public LinearLayout footerLayout;
	public AnimatedMessageDialog messageDialog;
	public OsceScoreExpandableAdapter scoreAdapter2;
	public String progressStep;
	public String modelValue;
	public Bundle bundleExtras;
	public MarkSheet markSheet;
	public TextView firstHintView;
	public boolean isFinished;
	public TextView infoTextTwo;
	public boolean hasSpecialScore;
	public TextView infoTextThree;
	public Button signButton;
	public TextView descLabel;
	public LinearLayout signLayout;
	public TextView pageIndexView;//姓名
	public TextView previousLabelView2;
	public TextView examNumberText;
	public TextView hintView;
	public TextView codeNameText;
	public long beforeStartRemaining;
	public String remark;
	public ScoreHandler handler;
	public String currentCode;//分段时间设置的第一个数
	public Timer countdownTimer;
	public SharedPreferences sp;
	public Timer autoSaveTimer2;
	public String studentName;
	public boolean blinking;
	public String studentNumber;
	public int currentIndex = 0;
	public DecimalFormat scoreFormat = new DecimalFormat("0.00");
	public boolean hideName;//是否隐藏学号
	public boolean hasLoaded;//是否隐藏学号
	public String examSessionId;
	public List<String> groupScores;//每组总分
	public ArrayList<ArrayList <LinkedHashMap<String, Object>>> cachedRecords;//每组答题内容
	public Boolean huliScoreMode;//护理扣分项按扣分显示
	public int textSize;
	public Gson gson;
	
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
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		// The font size is stored as a string, so the saved value must be a whole number or
		// parsing throws.
		textSize = Integer.parseInt(sp.getString("sampleFontSize", "16"));

		// "0" is the default mode. Only in that mode are group totals seeded from calcScore below,
		// and any other value starts every group at "0.00".
		if(sp.contains("modelValue")){
			modelValue = sp.getString("modelValue", null);
		}else{
			modelValue = "0";
		}
		
		// Engine setup finishes later in onInit. A failed start or a missing Chinese voice only
		// shows a toast, and scoring goes on without speech.
		mTextToSpeech = new TextToSpeech(OsceNowScoresPreviousNextActivity.this,new TextToSpeech.OnInitListener() {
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
		
		if(globalSetting.getLoginInfo() != null){
			if(globalSetting.getLoginInfo().E_ID == null){
				// SegmentSetTime has its spaces stripped and is split on commas. For "2, 15" this
				// gives ["2","15"], and currentCode becomes "2".
				List<String> time = Arrays.asList(sp.getString("SegmentSetTime","0,10").replace(" ", "").split(","));
				currentCode = time.get(0).toString();
			}
		}
		new ArrayList<String>();
		// Keeps the screen awake for the whole scoring session.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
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
		bundleExtras = intent.getBundleExtra("bundle");
		
		ImageView scrollHintView = (ImageView)findViewById(2131231552);
		
		headerLayout=(LinearLayout)findViewById(2131231924);
		footerLayout=(LinearLayout)findViewById(2131231925);
		ImageView viewOrder = (ImageView)findViewById(2131231249);
		contentLayout=(LinearLayout)findViewById(2131230810);
		backButtonLayout=(LinearLayout)findViewById(2131230811); 
		previousLabelView=(TextView) findViewById(2131230937);
		// The label is "返回" with an empty checkId and "暂存" when a check is in progress.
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
				// Pausing is allowed only when E_Type is set and is not "1".
				if(globalSetting.getLoginInfo().E_Type != null){
					if(!globalSetting.getLoginInfo().E_Type.equals("1")){
						if(OsceNowScoresPreviousNextActivity.getCountdownTimer(OsceNowScoresPreviousNextActivity.this) != null){
							Toast.makeText(globalSetting, "计时暂停", Toast.LENGTH_LONG).show();
							// A null timer marks the paused state. A cancelled java.util.Timer
							// cannot schedule again, so resuming always creates a new one that
							// ticks every 1000 ms, starting immediately.
							OsceNowScoresPreviousNextActivity.getCountdownTimer(OsceNowScoresPreviousNextActivity.this).cancel();
							OsceNowScoresPreviousNextActivity.setCountdownTimer(OsceNowScoresPreviousNextActivity.this, null);
						}else{
							OsceNowScoresPreviousNextActivity.setCountdownTimer(OsceNowScoresPreviousNextActivity.this, new Timer());
							OsceNowScoresPreviousNextActivity.getCountdownTimer(OsceNowScoresPreviousNextActivity.this).schedule(new TimerTask() {
								@Override
								public void run() {
									OsceNowScoresPreviousNextActivity.tickCountdown(OsceNowScoresPreviousNextActivity.this);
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
		checklistTitleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OsceNowScoresPreviousNextActivity.temporaryView(OsceNowScoresPreviousNextActivity.this, 0);
			}
		});
		checklistCountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OsceNowScoresPreviousNextActivity.temporaryView(OsceNowScoresPreviousNextActivity.this, 1);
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
		// Each display switch is stored as the string "true". Any other value hides the view, and
		// an absent key shows it.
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
		// hasLoaded is true when the student number is hidden.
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
		// With codeNameCheck on, the code-name view replaces the exam number whenever the name or
		// the number is hidden. With it off or absent, both stay hidden.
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
			// A hidden name shows the number bare, and otherwise it is wrapped in parentheses:
			// "123" becomes "(123)".
			if(hideName){
				descLabel.setText(studentNumber);
			}else{
				descLabel.setText("("+studentNumber+")");
			}
		}
		// huliCheck switches the column header from 得分 to 扣分.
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

		// Scoring works on the result of deepCopy, not on the shared mark sheet held by
		// globalSetting.
		markSheet = (MarkSheet) deepCopy(globalSetting.getMarkSheet());
		// One empty remark per sheet, so remarks.get(currentIndex) is valid for any sheet index.
		for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
			remarks.add(i,"");
		}

		// Each remark is inserted at the front, so the empty entries are pushed back rather than
		// replaced. With two sheets and Remark "a,b", the list becomes ["a","b","",""]. A remark
		// that contains a comma turns into two entries.
		if(getIntent().getStringExtra("editScore")!=null && getIntent().getStringExtra("editScore").equals("1")){
			for(int i = 0;i<(getIntent().getStringExtra("Remark").split(",")).length;i++) {
				remarks.add(i, getIntent().getStringExtra("Remark").split(",")[i]);
			}
		}
		// Saved sheets are reloaded only when a checkId was passed in.
		if(!examSessionId.equals("")) {
			refreshMarkSheets();
		}
		
		scoreAdapter2 = new OsceScoreExpandableAdapter(OsceNowScoresPreviousNextActivity.this, markSheet.mark_sheet_list);
		markList.setGroupIndicator(null);
		markList.setVerticalScrollBarEnabled(false);//滚动条
		markList.setFastScrollEnabled(false);
		// Returning true consumes group clicks, so groups stay expanded after the loop below
		// expands them all.
		markList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		markList.setAdapter(scoreAdapter2);
		markList.setOnScrollListener(new ListScrollListener(this,scrollHintView));

		// cachedRecords and groupScores get one entry per sheet, so index m matches
		// mark_sheet_list index m. The "0.00" format turns 7.5 into "7.50".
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
		for(int i = 0; i < scoreAdapter2.getGroupCount(); i++){
			markList.expandGroup(i);
		}
		buildFooterView(markList);
		
		try{
			isFinished = false;
			hasSpecialScore = false;
			blinking = false;
			previousLabelView2 = (TextView)findViewById(2131230827);
			// Without an E_ID, contentLayout is the back control. With one, backButtonLayout is
			// used instead, and only one of them is ever visible.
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
			// The bottom bar is hidden in edit mode, or when E_Type is set, is not "1" and IsMain
			// is not "1". Only the remaining cases reach the timer setup.
			if(getIntent().getStringExtra("editScore")!=null && getIntent().getStringExtra("editScore").equals("1")||(globalSetting.getLoginInfo().E_Type != null && (!globalSetting.getLoginInfo().E_Type.equals("1") && !globalSetting.getLoginInfo().IsMain.equals("1")))){
				bottomLayout.setVisibility(View.GONE);
			}else if(globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null){
				if(candidateId != null && candidateId.equals("2")){
					// With timePlan "2", the value stored under the E_ID key is a comma list. Its
					// third item is the countdown start, and it is used only if the value contains
					// E_ID itself.
					String result = sp.getString(globalSetting.getLoginInfo().E_ID,"0");
					if(sp.contains(globalSetting.getLoginInfo().E_ID)&&result.contains(globalSetting.getLoginInfo().E_ID)){
						List<String> list = Arrays.asList(result.replace(" ", "").split(","));
						Log.i("list+1",list+"");
						// timerSwitch "1" resumes the countdown. "0" restores the saved state and
						// marks the exam as running. Any other value does neither.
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
				// Without an E_ID, SegmentSetTime is "first,second". A first value of "2" means no
				// countdown and no bottom bar. With the default "0,10", startCountdown("10") runs.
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
				// The exam title comes from the first sheet. A name with a malformed escape makes
				// decode throw IllegalArgumentException, and the raw text is shown instead.
				examNameView.setText(URLDecoder.decode(markSheet.mark_sheet_list.get(0).MS_Name, "UTF-8"));
			} catch (IllegalArgumentException e) {
				examNameView.setText(markSheet.mark_sheet_list.get(0).MS_Name);
			}
			// Step used when adjusting scores. It defaults to "0.5".
			if(sp.contains("progressStep")){
				progressStep = sp.getString("progressStep", null);
			}else{
				progressStep = "0.5";
			}
			// Shown as "/" plus the formatted total, for example "/100.00".
			totalScoreView.setText("/" + scoreFormat.format(calcScore(0, 0)));
			LoginInfoType loginInfo = OsceNowScoresPreviousNextActivity.this.globalSetting.loginInfo;
			
			try {
				TextView customerNameText = (TextView)findViewById(2131230745);
				if(loginInfo != null){
					customerNameText.setText(URLDecoder.decode(loginInfo.ES_Name, "UTF-8"));
				}
				// With no row list, placeholder labels are shown. With userID "-1", only the first
				// Qu_Code segment and a full-width colon are shown.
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
					// The first row whose U_ID equals the token wins. Its fields are URL-decoded
					// before display.
					for(HashMap<String, Object> item : globalSetting.rowList){
						if(((String)item.get("U_ID")).equals(globalSetting.token)){
							if(hideName){
								descLabel.setText(URLDecoder.decode((String)item.get("itemXuehao"), "UTF-8"));
							}else{
								descLabel.setText("("+URLDecoder.decode((String)item.get("itemXuehao"), "UTF-8")+")");
							}
							// The exam number ("号" suffix) is filled only when E_Type is set and
							// is not "1".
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
			
			contentLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Without an ES_ID, leaving needs no confirmation.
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
							// A userID of "-1" or edit mode just closes, and the shared row list
							// is not touched.
							if(getIntent().getStringExtra("userID") != null && getIntent().getStringExtra("userID").equals("-1")){
								finish();
								return;
							}
							if(getIntent().getStringExtra("editScore") != null && getIntent().getStringExtra("editScore").equals("1")){
								finish();
								return;
							}
							// Main scorers either clear the exam number and close (justScore "1")
							// or go back to the scheduler.
							if(OsceNowScoresPreviousNextActivity.this.globalSetting.getLoginInfo().E_Type != null
									&& !OsceNowScoresPreviousNextActivity.this.globalSetting.getLoginInfo().E_Type.equals("1")
									&& OsceNowScoresPreviousNextActivity.this.globalSetting.getLoginInfo().IsMain != null
									&& OsceNowScoresPreviousNextActivity.this.globalSetting.getLoginInfo().IsMain.equals("1")){
								if(getIntent().getStringExtra("justScore")!=null&&getIntent().getStringExtra("justScore").equals("1")){
									globalSetting.setExamNo("");
									finish();
								}else{
									OsceNowScoresPreviousNextActivity.startSchedulerActivity(OsceNowScoresPreviousNextActivity.this);
								}
							}else{
								// Rolling back the row entries happens only when IsAppStore is "1"
								// and the switch state is "3". Every other non-main path just
								// finishes.
								if(globalSetting.getLoginInfo().IsAppStore.equals("1") && globalSetting.getSwitchState().equals("3")){
									List<HashMap<String, Object>> recordItem = new ArrayList<HashMap<String, Object>>();
									int record = 0;
									for(int m = 0; m < globalSetting.getRecordMaps().size(); m++){
										if(globalSetting.getRecordMaps().get(m).get("Student_ID").toString().equals(globalSetting.token)){
											recordItem.add(globalSetting.getRecordMaps().get(m));
										}
									}
									// If the student has no saved record at all, MS_ID, Qu_Code
									// and Qu_ID are all cleared. This happens only when a question
									// list exists, and only the first row whose U_ID equals the
									// token is changed.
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
													// This is reached only after the last record has
													// also failed to match, so it runs only for sheets
													// that have no saved record for this student. Their
													// id and their first matching question are then
													// stripped from the student's row.
													if(m == recordItem.size() - 1){//末尾没有修改的项
														for(record = 0; record < OsceNowScoresPreviousNextActivity.this.globalSetting.getRowList().size(); record++){
															if(OsceNowScoresPreviousNextActivity.this.globalSetting.getRowList().get(record).get("U_ID").equals(globalSetting.token)){
																// replaceAll reads the sheet id as a regular
																// expression and removes every match from the row's
																// MS_ID string, not just the first one. The same
																// applies to Qu_Code and Qu_ID below.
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
			
		if(globalSetting.getLoginInfo() != null && (globalSetting.getLoginInfo().E_Type == null || !globalSetting.getLoginInfo().E_Type.equals("1")) && globalSetting.getLoginInfo().E_ID != null){
			if(globalSetting.getLoginInfo() == null){
				LinearLayout commentLayout = new LinearLayout(this);
				commentLayout.setBackgroundColor(Color.TRANSPARENT);
				commentLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				commentParams.gravity = Gravity.CENTER;
				commentParams.setMargins(500, 20, 500, 20);
				LinearLayout addCommentLayout = buildCommentLayout();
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
			// The label reads "保存成绩" only when an E_ID is set and IsAppStore is "1". Every other
			// path shows "去签名".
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
			
			// getTextSize returns pixels, which are multiplied by scale and density and then
			// reduced. For 28 px at scale 1 and density 2, this gives 42 px on a large screen and
			// 53.2 px otherwise.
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
			signLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 收集得分等于满分的题组
					String fullScoreText = "";
					for(int i = 0; i < markSheet.mark_sheet_list.size(); i++){
						// MS_Sum is compared with the group score after rounding to two places. A
						// group score of 9.996 formats to "10.00" and counts as full against an
						// MS_Sum of "10". MS_Sum must parse as a float.
						float sum = Float.parseFloat(markSheet.mark_sheet_list.get(i).MS_Sum);
						if(sum == Float.parseFloat(scoreFormat.format(OsceNowScoresPreviousNextActivity.scoreOf(OsceNowScoresPreviousNextActivity.this, 1, i)))){
							// The newline goes before every entry except sheet 0. If sheet 0 is
							// not full, the text starts with a newline.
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
					// The full-score dialog appears only when the reminder setting is exactly "0"
					// and at least one group is full. Otherwise the scores are submitted at once.
					if(OsceNowScoresPreviousNextActivity.getFullScoreReminder(OsceNowScoresPreviousNextActivity.this) != null
							&& OsceNowScoresPreviousNextActivity.getFullScoreReminder(OsceNowScoresPreviousNextActivity.this).equals("0")
							&& !fullScoreText.equals("")){
						AlertDialog.Builder builder = new AlertDialog.Builder(OsceNowScoresPreviousNextActivity.this, AlertDialog.THEME_HOLO_LIGHT);
						String title;
						// The title uses the stored name or number when there is one, and falls
						// back to the label text. A hidden label adds nothing.
						if(OsceNowScoresPreviousNextActivity.getNameView(OsceNowScoresPreviousNextActivity.this).getVisibility() == View.VISIBLE){
							title = studentName;
							if(title == null){
								title = OsceNowScoresPreviousNextActivity.getNameView(OsceNowScoresPreviousNextActivity.this).getText().toString();
							}
						}else{
							title = "";
						}
						if(OsceNowScoresPreviousNextActivity.getNumberView(OsceNowScoresPreviousNextActivity.this).getVisibility() == View.VISIBLE){
							if(title.equals("")){
								title = studentNumber;
								if(title == null){
									title = OsceNowScoresPreviousNextActivity.getNumberView(OsceNowScoresPreviousNextActivity.this).getText().toString();
								}
							}else if(studentNumber != null){
								title = title + "(" + studentNumber + ")";
							}else{
								title = title + OsceNowScoresPreviousNextActivity.getNumberView(OsceNowScoresPreviousNextActivity.this).getText().toString();
							}
						}
						builder.setTitle(title + "  以下成绩为满分");
						builder.setMessage(fullScoreText);
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Edit mode ("editScore" equal to "1") goes to the edited-score
								// submit in both the dialog path and the direct path.
								if(getIntent().getStringExtra("editScore") != null && getIntent().getStringExtra("editScore").equals("1")){
									OsceNowScoresPreviousNextActivity.submitEditedScores(OsceNowScoresPreviousNextActivity.this);
								}else{
									OsceNowScoresPreviousNextActivity.submitScores(OsceNowScoresPreviousNextActivity.this);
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
						OsceNowScoresPreviousNextActivity.submitEditedScores(OsceNowScoresPreviousNextActivity.this);
					}else{
						OsceNowScoresPreviousNextActivity.submitScores(OsceNowScoresPreviousNextActivity.this);
					}
				}
			});
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Centred when an E_ID is set, otherwise right-aligned.
			if(globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null){
				buttonParams.gravity = Gravity.CENTER;
			}else{
				buttonParams.gravity = Gravity.RIGHT;
			}
			buttonLayout.addView(signButton, buttonParams);
			if(listViews != null && listViews.size() != 0){
				// A null remark changes nothing. An empty one shows the add prompt. A non-empty
				// one is stored at currentIndex and shown in place of the prompt.
				if(remark != null){
					if(remark.equals("")){
						addIcon.setVisibility(View.VISIBLE);
						addCommentText.setVisibility(View.VISIBLE);
						remarkView.setVisibility(View.GONE);
					}else{
						remarks.set(currentIndex, remark);
						addIcon.setVisibility(View.GONE);
						addCommentText.setVisibility(View.GONE);
						remarkView.setVisibility(View.VISIBLE);
						// 评语后追加图标
						Spannable spannable = new SpannableStringBuilder(remark + "  icon");
						// The image covers the four characters "icon" after the two spaces. For
						// remark "ok" the text is "ok  icon" and the span runs from 4 to 8.
						spannable.setSpan(new WeakImageSpan(this, 2131165406, 1), remark.length() + 2, remark.length() + 6, 17);
						remarkView.setText(spannable);
						remarkView.setTextColor(getResources().getColor(2131034160));
					}
				}
			}
		}
	}
}
