package com.velmelix.webview.OsceNow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.score.AnimatedMessageDialog;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.RangePosition;
import com.velmelix.webview.tools.GroupView.MListView;
import app.scoring.DragTouchListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;

public class OsceNowScoresActivity extends Activity {

	/**
	 * Static, so the value is shared by every instance of this activity and outlives any one of
	 * them.
	 */
	public static long baseTimeMillis;

	public LinearLayout bodyLayout;
	public TextView titleView;
	public TextView examNameView;
	public RelativeLayout rootLayout;
	public List<MListView> listViews;
	public LoginInfoType loginInfo;
	public AnimatedMessageDialog uploadDialog;
	public ExpandableMarkAdapter adapter;
	public String userId;
	public String studentId;
	public MarkSheet markSheet;
	public boolean isSubmitted;
	public boolean isLoaded;
	public Button submitButton;
	public TextView statusLabel;
	public TextView remarkLabel;
	public long beforeStartMillis;
	public long startTime;
	public long endTime;
	public RangePosition examSession;
	public Timer beforeTimer;
	public Timer examTimer;
	public boolean alertRunning;
	public long blinkCounter;
	public LinearLayout headerLayout;
	public RelativeLayout adView;
	public AbsoluteLayout.LayoutParams absoluteLayoutParams;
	public AbsoluteLayout absoluteLayout;
	public DragTouchListener dragTouchListener;
	public Rect frameRect;
	public int selectedIndex;
	public TextView infoBarTextView;
	public Bitmap signBitmap;
	public String examName;
	public String examId;
	public TextToSpeech tts;
	public LinearLayout.LayoutParams layoutParams;
	public ImageView clockIcon;
	public TextView indexView;
	public TextView nameView;
	public String checkId = "";
	/**
	 * "0.00" also pads, so 2 gives "2.00" and 2.456 gives "2.46".
	 */
	public DecimalFormat scoreFormat = new DecimalFormat("0.00");// 设置格式(只保留小数点后2位)
	public GlobalSetting globalSetting;
	public ImageView imageView;
	public LinearLayout infoBar;
	public LinearLayout bottomLayout;
	public List<MListView> listViews2 = new ArrayList<MListView>();
	public LinearLayout contentLayout;
	public ArrayList<List<TextView>> columnViews = new ArrayList<List<TextView>>();
	public boolean hasFullScore = false;
	public boolean fromHistory = false;
	public Boolean isRated = true;
	public Boolean speakSwitchOne = true;
	public Boolean isScoreLocked = false;
	public Boolean deductMode = false;
	public long firstAlertTime;
	public long elapsedTime;
	public TextView gradeView;
	public TextView contentView;
	public List<TextView> scoreViews = new ArrayList<TextView>();
	public Timer alertTimer;

	/**
	 * Created as a field of the activity, so it binds to the looper of the thread that builds the
	 * activity, normally the main thread, and every case may touch views. The what codes run from
	 * 1 to 10; any other code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	public Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This cast needs the application object to be a GlobalSetting, or every message fails
			// here.
			GlobalSetting myApp = (GlobalSetting) OsceNowScoresActivity.this.getApplication();
			switch (msg.what) {

			case 1:// 考试剩余时间
				getHourView(OsceNowScoresActivity.this).setVisibility(View.VISIBLE);
				getMinuteView(OsceNowScoresActivity.this).setVisibility(View.VISIBLE);
				getSecondView(OsceNowScoresActivity.this).setVisibility(View.VISIBLE);
				if (myApp.getLoginInfo() != null && myApp.getLoginInfo().E_ID != null) {
					// 1 * 60 * 1000 = 60000 ms, so the clock changes colour once under one minute
					// remains.
					if (getRemainingMillis(OsceNowScoresActivity.this) < 1 * 60 * 1000) {
						getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034389));
						getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034389));
						getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034389));
					} else if (myApp.getLoginInfo() != null && myApp.getLoginInfo().E_ID == null) {
						getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
						getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
						getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
					} else {
						getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
						getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
						getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
					}
				} else if (examMode != null && examMode.equals("0")) {
					if (myApp.getLoginInfo() != null && myApp.getLoginInfo().E_ID == null) {
						getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
						getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
						getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
					} else {
						getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
						getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
						getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
					}
				} else if (getRemainingMillis(OsceNowScoresActivity.this) < 1 * 60 * 1000) {
					getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034389));
					getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034389));
					getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034389));
				} else if (myApp.getLoginInfo() != null && myApp.getLoginInfo().E_ID == null) {
					getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
					getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
					getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
				} else {
					getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
					getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
					getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
				}

				// The formatted clock is cut at fixed offsets, so formatClock must return at least
				// 8 characters laid out like "01:05:09", which gives "01", "05" and "09". A
				// shorter string throws StringIndexOutOfBoundsException. Each field calls
				// formatClock again, so the three parts can come from slightly different instants.
				getHourView(OsceNowScoresActivity.this).setText(formatClock(OsceNowScoresActivity.this, getRemainingMillis(OsceNowScoresActivity.this)).substring(0, 2)); // 时
				getMinuteView(OsceNowScoresActivity.this).setText(formatClock(OsceNowScoresActivity.this, getRemainingMillis(OsceNowScoresActivity.this)).substring(3, 5)); // 分
				getSecondView(OsceNowScoresActivity.this).setText(formatClock(OsceNowScoresActivity.this, getRemainingMillis(OsceNowScoresActivity.this)).substring(6, 8)); // 秒
				break;
			case 2:// 考试时间显示
				getHourView(OsceNowScoresActivity.this).setVisibility(View.VISIBLE);
				getMinuteView(OsceNowScoresActivity.this).setVisibility(View.VISIBLE);
				getSecondView(OsceNowScoresActivity.this).setVisibility(View.VISIBLE);
				// This counts elapsed time, so the colour marks the first minute, not the last
				// one.
				if (getElapsedMillis(OsceNowScoresActivity.this) < 1 * 60 * 1000) {
					getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034389));
					getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034389));
					getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034389));
				}else if(myApp.getLoginInfo()!= null && myApp.getLoginInfo().E_ID ==null ){
					getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
					getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
					getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034482));
				}
					else{
					getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
					getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
					getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
				}
					getHourView(OsceNowScoresActivity.this).setText(formatClock(OsceNowScoresActivity.this, getElapsedMillis(OsceNowScoresActivity.this)).substring(0, 2)); // 时
					getMinuteView(OsceNowScoresActivity.this).setText(formatClock(OsceNowScoresActivity.this, getElapsedMillis(OsceNowScoresActivity.this)).substring(3, 5)); // 分
					getSecondView(OsceNowScoresActivity.this).setText(formatClock(OsceNowScoresActivity.this, getElapsedMillis(OsceNowScoresActivity.this)).substring(6, 8)); // 秒

				// The obj is optional and must be a String when present; when it is null, the
				// label keeps its previous text.
				Object isStatus = msg.obj;
				if (isStatus != null) {
					String sIsStatus = (String) isStatus;
					getTimeLabel(OsceNowScoresActivity.this).setText(sIsStatus);
				}

				break;
			case 3:
				getMessageView(OsceNowScoresActivity.this).setText("");
				break;
			case 4:
				// The obj must be a non-null Integer, or unboxing fails.
				int textColor = (Integer) msg.obj;
				getMessageView(OsceNowScoresActivity.this).setTextColor(textColor);
				break;
			case 5:// 考试时间已过
				getHourView(OsceNowScoresActivity.this).setVisibility(View.GONE);
				getMinuteView(OsceNowScoresActivity.this).setVisibility(View.GONE);
				getSecondView(OsceNowScoresActivity.this).setVisibility(View.GONE);
				getTimeLabel(OsceNowScoresActivity.this).setText("考试时间已过");
				getMessageView(OsceNowScoresActivity.this).setVisibility(View.GONE);
				break;
			case 6:// 语音播报提示
				String sTips1 = (String) msg.obj;
				// && binds tighter than ||, so this speaks whenever tts exists and either examId
				// is not "2" or rowList is null. examId must be non-null whenever tts exists.
				if (getTts(OsceNowScoresActivity.this) != null && !examId.equals("2") || getTts(OsceNowScoresActivity.this) != null && myApp.rowList == null) {
					Log.i("语音播报", sTips1);
					// QUEUE_FLUSH drops any prompt still being spoken, so only the latest prompt
					// is heard.
					getTts(OsceNowScoresActivity.this).speak(sTips1, TextToSpeech.QUEUE_FLUSH, null);
				}
				break;
			case 7:// 考试时长显示
				getHourView(OsceNowScoresActivity.this).setVisibility(View.VISIBLE);
				getMinuteView(OsceNowScoresActivity.this).setVisibility(View.VISIBLE);
				getSecondView(OsceNowScoresActivity.this).setVisibility(View.VISIBLE);
				// The total-duration view always uses one colour, with no threshold.
				getHourView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
				getMinuteView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));
				getSecondView(OsceNowScoresActivity.this).setTextColor(getResources().getColor(2131034258));

				getHourView(OsceNowScoresActivity.this).setText(formatClock(OsceNowScoresActivity.this, getTotalMillis(OsceNowScoresActivity.this)).substring(0, 2)); // 时
				getMinuteView(OsceNowScoresActivity.this).setText(formatClock(OsceNowScoresActivity.this, getTotalMillis(OsceNowScoresActivity.this)).substring(3, 5)); // 分
				getSecondView(OsceNowScoresActivity.this).setText(formatClock(OsceNowScoresActivity.this, getTotalMillis(OsceNowScoresActivity.this)).substring(6, 8)); // 秒
				Object isEndStatus = msg.obj;
				if (isEndStatus != null) {
					String sIsEndStatus = (String) isEndStatus;
					getTimeLabel(OsceNowScoresActivity.this).setText(sIsEndStatus);
				}
				break;
			case 8:// 考试剩余时间:
				getTimeLabel(OsceNowScoresActivity.this).setText("考试剩余时间：");
				break;
			case 9:// 考试时间已到
				getHourView(OsceNowScoresActivity.this).setVisibility(View.GONE);
				getMinuteView(OsceNowScoresActivity.this).setVisibility(View.GONE);
				getSecondView(OsceNowScoresActivity.this).setVisibility(View.GONE);
				getTimeLabel(OsceNowScoresActivity.this).setText("考试时间已到");
				getMessageView(OsceNowScoresActivity.this).setVisibility(View.GONE);
				String sTips2 = (String) msg.obj;
				// This mirrors case 6 with the examId test inverted, so when rowList is set, each
				// prompt is spoken in only one of the two modes.
				if (getTts(OsceNowScoresActivity.this) != null && examId.equals("2") || getTts(OsceNowScoresActivity.this) != null && myApp.rowList == null) {
					Log.i("语音播报", sTips2);
					getTts(OsceNowScoresActivity.this).speak(sTips2, TextToSpeech.QUEUE_FLUSH, null);
				}

				break;
			case 10:// 考试结束
				// Demo runs are checked before login info is used, so these two exits work without
				// a logged-in user. Each break leaves the switch.
				if ((myApp.rowList == null) && (scoreTitle == null)) {
					showFinishMessage(OsceNowScoresActivity.this, "提交成绩演示完成");
					break;
				}
				// A userID extra of "-1" from the launching intent marks a demo run.
				if(getIntent().getStringExtra("userID")!=null&&getIntent().getStringExtra("userID").equals("-1")){
					showDemoComplete(OsceNowScoresActivity.this, "演示完成");
					break;
				}
				// From here on getLoginInfo() must be non-null. A non-null scoreTitle takes this
				// branch whatever E_Type is.
				if (myApp.getLoginInfo().E_Type != null && myApp.getLoginInfo().E_Type.equals("1")|| scoreTitle != null) {
					if (myApp.getLoginInfo().E_ID != null) {
						// Only the first row whose U_ID matches token is updated; the break below
						// stops the loop.
						for (HashMap<String, Object> hashMap : myApp.rowList) {

							String sUid = (String) hashMap.get("U_ID");
							String name = (String) hashMap.get("itemName");
							Log.i("zzz111", "myApp.gStudentId:"+myApp.token + "-----sUid" + sUid  );

							// Every row must carry a non-null U_ID, or this throws.
							if (sUid.equals(myApp.token)) {
								// Rows matching this combination are left unchanged. IsGroup must
								// be non-null when the earlier tests pass.
								if (myApp.getLoginInfo().IsAppStore != null && myApp.getLoginInfo().IsAppStore.equals("1")&&myApp.getLoginInfo().E_Type.equals("1") && myApp.getLoginInfo().IsGroup.equals("0")) {

								}else{
									// Both fields are cleared first so the loop below builds the
									// score from scratch, not onto an older value.
									hashMap.put("itemZhuangtai", "未上传");
									hashMap.put("itemFenshu", "");
									// 得到每个item的个数
									for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
										// 得到相应的mark_sheet_item的得分相加
										String allSection = String.format("%.2f", getSectionScore(OsceNowScoresActivity.this, 1, i));
										// 遍历mark_sheet_item相加分数显示在列表里面
										if (hashMap.get("itemFenshu")==null || hashMap.get("itemFenshu").equals("")) {
											// The score holds one line per section, in section
											// order. For example, sections 3.5 and 2 give
											// "3.50\n2.00".
											hashMap.put("itemFenshu", allSection);
										} else {
											hashMap.put("itemFenshu", hashMap.get("itemFenshu") + "\n" + allSection);
										}
									}
									Log.i("zzz123", "sUid " + sUid + "--itemZhuangtai" + hashMap.get("itemZhuangtai") +"--name"+name);
								}

								break;
							}
						}
					}
					// The list is refreshed even when no row matched.
					refreshScoreList(OsceNowScoresActivity.this);
				} else if (myApp.getLoginInfo().E_Type != null && !myApp.getLoginInfo().E_Type.equals("1")) {
					// The dialog is stored before the upload starts at index 0, so the upload can
					// reach it and close it.
					AnimatedMessageDialog loading = AnimatedMessageDialog.showLoading(OsceNowScoresActivity.this, "正在上传成绩", true, false, null);
					setUploadDialog(OsceNowScoresActivity.this, loading);
					startUpload(OsceNowScoresActivity.this, 0);
				}
				Log.i("zzz", "addScoreInfo");

				break;

			}

		}

	};

	public LinearLayout contentLayout2;
	public LinearLayout bottomLayout2;
	public int pageIndex;
	public float scaleX;
	public float scaleY;
	public int currentIndex;
	public boolean readOnlyMode = true;
	public boolean timerStarted = false;
	public boolean alertShown = false;
	public Bundle savedState;
	public TextView columnOneView;
	public TextView columnTwoView;
	public TextView columnThreeView;
	public TextView headingView;
	public TextView examNameView2;
	public boolean isScoreSaved = false;
	public String currentSubject;
	public String examMode;
	public SharedPreferences prefs;
	public String lastStatus;
	public String examId2;
	public String scoreTitle;
	public TextView timeLabel2;
	public String comment = "";
	public ScrollView scrollView;
	public List<TextView> scoreViews2 = new ArrayList<TextView>();
	public ArrayList<ArrayList<LinkedHashMap<String, Object>>> markItemRows = new ArrayList<ArrayList<LinkedHashMap<String, Object>>>();
	public int groupIndex = 0;
	public TextView timerTextView;
	public TextView timerTextView2;
	public TextView footerTextView2;
	public TextView hintView;
	public List<TextView> labelViews = new ArrayList<TextView>();
	public Boolean autoSubmit = false;
	public int fontSize = 16; //字体大小
	public Boolean handTouchShowScore = true;
	public TextView addCommentLabel;

}
