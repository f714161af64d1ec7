package com.velmelix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.score.AnimatedMessageDialog;

import com.google.gson.Gson;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.tools.GroupView.MListView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;

/**
 * Scoring screen for one exam session; its handler turns timer, status, speech and
 * score-submission messages, keyed by msg.what, into UI updates.
 */
public class OsceNowScoresPreviousNextActivity extends Activity {
	public String studentId;
	public LinearLayout bottomBar;
	public String candidateId;
	public ImageView rightImageView;
	public TextView examNameView;
	public Timer autoSaveTimer;
	public TextView descriptionView;
	public RelativeLayout rootLayout;
	public TextView studentNameView;
	public List<MListView> listViews;
	public LoginInfoType loginInfo;
	public AnimatedMessageDialog scoreAdapter;
	public MarkSheet markSheet;
	public Button signButton;
	public String currentCode;
	public Boolean answeredFlag;
	public Boolean openOrCloseAnswer;
	public Boolean editedFlag;
	public Boolean hasNextStation;
	public List<TextView> textViews;
	public List<Boolean> answeredFlags;
	@SuppressLint("HandlerLeak")
	public Handler handler;
	public boolean isRunning;
	public boolean isSubmitted;
	public boolean hideName;
	public boolean hasLoaded;
	public String resultInfo;
	public List<String> textList;
	public ArrayList<ArrayList<LinkedHashMap<String, Object>>> groupRows;
	public int groupCount;
	public Boolean huliScoreMode;
	public int textSize;
	public Gson gson;
	public Boolean developerMode;
	public boolean initialExamUI;

	public OsceNowScoresPreviousNextActivity() {
		new ArrayList<>();
		new ArrayList<>();
		// The answer flags start TRUE while the edit and next-station flags start FALSE, so a
		// fresh screen counts as answered with nothing edited.
		openOrCloseAnswer = answeredFlag = Boolean.TRUE;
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
				// The handler is created with no looper argument while the activity is
				// constructed, so it binds to that thread's looper and every case below runs
				// there.
				super.handleMessage(msg);
				// Login info, token and rowList are read fresh from the application on each
				// message rather than cached.
				GlobalSetting myApp = (GlobalSetting) getApplication();
				switch (msg.what) {
				// 考试计时
				case 1:
					getHourView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.VISIBLE);
					getMinuteView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.VISIBLE);
					getSecondView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.VISIBLE);
					// With an exam ID present, under 60000 ms (one minute) remaining switches all
					// three time fields to the warning color.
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
						// Without an exam ID, a currentCode of "0" skips the one-minute warning
						// color entirely.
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
					// formatTime must yield at least eight characters in "HH:MM:SS" form, since
					// the fields are cut at 0-2, 3-5 and 6-8; "01:05:09" gives "01", "05" and
					// "09", and a shorter string throws.
					getHourView(OsceNowScoresPreviousNextActivity.this).setText(formatTime(OsceNowScoresPreviousNextActivity.this, getRemainingTime(OsceNowScoresPreviousNextActivity.this)).substring(0, 2));
					getMinuteView(OsceNowScoresPreviousNextActivity.this).setText(formatTime(OsceNowScoresPreviousNextActivity.this, getRemainingTime(OsceNowScoresPreviousNextActivity.this)).substring(3, 5));
					getSecondView(OsceNowScoresPreviousNextActivity.this).setText(formatTime(OsceNowScoresPreviousNextActivity.this, getRemainingTime(OsceNowScoresPreviousNextActivity.this)).substring(6, 8));

					break;
				// 站点计时
				case 2:
					getHourView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.VISIBLE);
					getMinuteView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.VISIBLE);
					getSecondView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.VISIBLE);
					// Station timing counts elapsed time, so the warning color shows during the
					// first minute instead of the last.
					if (getElapsedTime(OsceNowScoresPreviousNextActivity.this) < 60000) {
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
					getHourView(OsceNowScoresPreviousNextActivity.this).setText(formatTime(OsceNowScoresPreviousNextActivity.this, getElapsedTime(OsceNowScoresPreviousNextActivity.this)).substring(0, 2));
					getMinuteView(OsceNowScoresPreviousNextActivity.this).setText(formatTime(OsceNowScoresPreviousNextActivity.this, getElapsedTime(OsceNowScoresPreviousNextActivity.this)).substring(3, 5));
					getSecondView(OsceNowScoresPreviousNextActivity.this).setText(formatTime(OsceNowScoresPreviousNextActivity.this, getElapsedTime(OsceNowScoresPreviousNextActivity.this)).substring(6, 8));
					// The optional String in obj replaces the timer label; a null obj leaves the
					// label unchanged.
					if (msg.obj != null) {
						String message = (String) msg.obj;
						getTimeTextView(OsceNowScoresPreviousNextActivity.this).setText(message);
					}
					
					break;
				case 3:// 清空状态信息
					getStatusView(OsceNowScoresPreviousNextActivity.this).setText("");
					break;
				case 4:// 状态信息颜色
					// obj must be an Integer color value; a null obj fails on unboxing.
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
					// && binds tighter than ||, so this speaks when a TextToSpeech instance exists
					// and either candidateId is not "-1" or rowList is null.
					if ((getTextToSpeech(OsceNowScoresPreviousNextActivity.this) != null)&&(!candidateId.equals("-1"))||((getTextToSpeech(OsceNowScoresPreviousNextActivity.this) != null)&&(myApp.rowList==null))) {
						Log.i("语音播报", str);
						// QUEUE_FLUSH drops anything still queued, so only the latest announcement
						// is heard.
						getTextToSpeech(OsceNowScoresPreviousNextActivity.this).speak(str, TextToSpeech.QUEUE_FLUSH, null);
					}
					break;
				// Shows the station time in the normal color with no one-minute warning.
				case 7:
					getHourView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.VISIBLE);
					getMinuteView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.VISIBLE);
					getSecondView(OsceNowScoresPreviousNextActivity.this).setVisibility(View.VISIBLE);
					getHourView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034258));
					getMinuteView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034258));
					getSecondView(OsceNowScoresPreviousNextActivity.this).setTextColor(getResources().getColor(2131034258));

					getHourView(OsceNowScoresPreviousNextActivity.this).setText(formatTime(OsceNowScoresPreviousNextActivity.this, getStationTime(OsceNowScoresPreviousNextActivity.this)).substring(0, 2));
					getMinuteView(OsceNowScoresPreviousNextActivity.this).setText(formatTime(OsceNowScoresPreviousNextActivity.this, getStationTime(OsceNowScoresPreviousNextActivity.this)).substring(3, 5));
					getSecondView(OsceNowScoresPreviousNextActivity.this).setText(formatTime(OsceNowScoresPreviousNextActivity.this, getStationTime(OsceNowScoresPreviousNextActivity.this)).substring(6, 8));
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
					// Same grouping as case 6, except that here candidateId must equal "2" when
					// rowList is present.
					if ((getTextToSpeech(OsceNowScoresPreviousNextActivity.this) != null)&&(candidateId.equals("2"))||((getTextToSpeech(OsceNowScoresPreviousNextActivity.this) != null)&&(myApp.rowList==null))) {
						Log.i("语音播报", str1);
						getTextToSpeech(OsceNowScoresPreviousNextActivity.this).speak(str1, TextToSpeech.QUEUE_FLUSH, null);
					}
					break;
				// 提交成绩后更新评分信息
				case 10:
						// With no row list and no student, this is a demo run; returning here
						// skips the refresh and the log below.
						if((myApp.rowList==null)&&studentId==null){
							showMessage(OsceNowScoresPreviousNextActivity.this, "提交成绩演示完成");
							return;
						}
						// A userID extra of "-1" also ends as a demo, before any row is touched.
						if(getIntent().getStringExtra("userID")!=null&&getIntent().getStringExtra("userID").equals("-1")){
							showCompletion(OsceNowScoresPreviousNextActivity.this, "演示完成");
							return;
						}
						if((myApp.getLoginInfo().E_Type!=null&&myApp.getLoginInfo().E_Type.equals("1"))||studentId!=null){
							if(myApp.getLoginInfo().E_ID!=null){
								for (HashMap<String, Object> rdata : myApp.rowList) {
									String sUid = (String) rdata.get("U_ID");
									String name = (String) rdata.get("itemName");
									Log.i("zzz111", "myApp.gStudentId:"+myApp.token+"-----sUid"+sUid);
									 // Rows are matched on U_ID against the application token; the
									 // break below stops after the first match, so later
									 // duplicates keep their old values.
									 if(sUid.equals(myApp.token)){
										 // App-store, E_Type "1" and IsGroup "0" sessions leave
										 // the matched row unchanged.
										 if(myApp.getLoginInfo().IsAppStore!=null&&myApp.getLoginInfo().IsAppStore.equals("1")
												 && myApp.getLoginInfo().E_Type.equals("1") && myApp.getLoginInfo().IsGroup.equals("0")){
											 
										 }else{
											// Status and score are reset first so the loop below
											// rebuilds the score text from empty.
											rdata.put("itemZhuangtai", "未上传");
											rdata.put("itemFenshu", "");
								        	double dFenshu = 0;
								        	
							        		// Each mark-sheet entry adds one two-decimal score on
							        		// its own line; scores 8 and 7.5 give "8.00\n7.50".
							        		// String.format uses the default locale, so the
							        		// decimal separator follows it.
							        		for(int i = 0;i<markSheet.mark_sheet_list.size();i++)
							        		{					        		
							        			dFenshu = getItemScore(OsceNowScoresPreviousNextActivity.this, 1, i);
								        		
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
							// The refresh runs whether or not any row matched the token.
							refreshScoreInfo(OsceNowScoresPreviousNextActivity.this);
						} else if ((myApp.getLoginInfo().E_Type!=null)&&(!myApp.getLoginInfo().E_Type.equals("1"))) {
							refreshScoreInfo(OsceNowScoresPreviousNextActivity.this);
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
		resultInfo = "";
		textList = new ArrayList<String>();
		groupRows = new ArrayList<ArrayList<LinkedHashMap<String, Object>>>();
		groupCount = 0;
		new ArrayList<>();
		huliScoreMode = falseValue;
		// Default text size, later applied to the score views.
		textSize = 16;
		gson = new Gson();
		developerMode = falseValue;
		initialExamUI = true;
	}

}
