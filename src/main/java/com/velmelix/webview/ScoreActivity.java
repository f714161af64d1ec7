package com.velmelix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Scoring screen. Besides its instance methods it exposes static helpers. Each helper reads or
 * writes one field of the given activity or forwards to one of its instance methods.
 */
public class ScoreActivity extends Activity {
	/**
	 * Static, so the value is shared by every instance of this screen in the process.
	 */
	public static long lastClickTime;
	public Timer countdownTimer;
	public MarkSheet.MarkData markData;
	public boolean isStarted;
	public String examName;
	public long beforeStartTime;
	public String examStatus;
	public SharedPreferences preferences;
	public LinearLayout contentLayout;
	public String markSheetId;
	public Bitmap bitmap;
	public String teacherId;
	public String signPath;
	public String studentId;
	public String examMode;
	public TextView totalScoreView;
	public TextToSpeech tts;
	public LinearLayout.LayoutParams layoutParams;
	public ImageView signImageView;
	public TextView headerView;
	public LinearLayout bottomLayout;
	public TextView questionNumView;
	public TextView fullScoreView;
	public TextView submittedScoreView;
	public LinearLayout checkBoxLayout;
	public TextView itemNameView;
	public GlobalSetting app;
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
	public TextView scoreView;
	public float x1;
	public float y1;
	public ExpandableListView expandableListView;
	public LoginInfoType loginInfo;
	public int lastSelectedIndex;
	public AnimatedMessageDialog messageDialog;
	public ScoreListAdapter adapter;
	public String roomId;
	public String stationId;
	public Bundle savedInstanceState;
	public MarkSheet markSheet;
	public TextView scoreTitleView;
	public boolean paused;
	public TextView scoreHintView;
	public boolean uploading;
	public TextView remarkTitleView;
	public Button submitButton;
	public TextView studentNameView;
	public LinearLayout scoreLayout;
	public TextView studentCodeView;
	public TextView examNameView;
	public TextView examTimeView;
	public TextView stationNameView;
	public TextView pageIndicatorView;
	public long remainingMillis;
	public long elapsedMillis;
	public long examDurationMillis;
	public ScoreTask scoreTask;
	public Timer connTimer;
	public Timer examTimer;
	public ArrayList<HashMap<String, Object>> tableData;
	public int currentIndex = 0;
	public boolean scrollAllowed = true;
	public String commentStr = "";
	/**
	 * Scores are shown with exactly two decimals, e.g. 72.5 becomes "72.50" and 8 becomes "8.00".
	 */
	public DecimalFormat df = new DecimalFormat("0.00");
	public Boolean isFirstLoad = Boolean.TRUE;
	public Boolean isEditable = Boolean.TRUE;
	public Boolean isModified = Boolean.FALSE;
	public Boolean isSubmitted = Boolean.FALSE;
	public Boolean hasAdjust = Boolean.FALSE;
	public Boolean isPauseUpload = Boolean.FALSE;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs there and is the place these branches touch views.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This local shadows the field of the same name, so every "app" below refers to the
			// current Application object.
			GlobalSetting app = (GlobalSetting) getApplication();

			// The message code picks the countdown state: 7 before start, 1 during the exam, 2
			// toward the end, 9 time up, 5 stopped. Code 8 only relabels the status, 3 and 4
			// restyle the tick view, 6 speaks, 11 broadcasts a finish notice and 10 records the
			// current score.
			switch (msg.what) {
				//考试结束倒计时
				case 2:
					getHourView(ScoreActivity.this).setVisibility(View.VISIBLE);
					getMinuteView(ScoreActivity.this).setVisibility(View.VISIBLE);
					getSecondView(ScoreActivity.this).setVisibility(View.VISIBLE);
					// Under 60000 ms (one minute) left, the digits switch to the tightGreen
					// colour.
					if (getEndTime(ScoreActivity.this) < 1 * 60 * 1000) {
						getHourView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.tightGreen));
						getMinuteView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.tightGreen));
						getSecondView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.tightGreen));
					} else {
						getHourView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.green));
						getMinuteView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.green));
						getSecondView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.green));
					}
					// The substrings expect hours at 0-1, minutes at 3-4 and seconds at 6-7 of the
					// formatted text, as in "01:05:09". Any other layout, or text shorter than 8
					// characters, breaks these three lines.
					getHourView(ScoreActivity.this).setText(doFormatTime(ScoreActivity.this, getEndTime(ScoreActivity.this)).substring(0, 2));
					getMinuteView(ScoreActivity.this).setText(doFormatTime(ScoreActivity.this, getEndTime(ScoreActivity.this)).substring(3, 5));
					getSecondView(ScoreActivity.this).setText(doFormatTime(ScoreActivity.this, getEndTime(ScoreActivity.this)).substring(6, 8));
					// The status text is optional. Without an obj the previous status line stays.
					if (msg.obj != null) {
						String str = (String) msg.obj;
						getStatusView(ScoreActivity.this).setText(str);
					}
					break;
				//考试开始倒计时
				case 7:
					getHourView(ScoreActivity.this).setVisibility(View.VISIBLE);
					getMinuteView(ScoreActivity.this).setVisibility(View.VISIBLE);
					getSecondView(ScoreActivity.this).setVisibility(View.VISIBLE);
					getHourView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.green));
					getMinuteView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.green));
					getSecondView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.green));
					getHourView(ScoreActivity.this).setText(doFormatTime(ScoreActivity.this, getExamDurationMillis(ScoreActivity.this)).substring(0, 2));
					getMinuteView(ScoreActivity.this).setText(doFormatTime(ScoreActivity.this, getExamDurationMillis(ScoreActivity.this)).substring(3, 5));
					getSecondView(ScoreActivity.this).setText(doFormatTime(ScoreActivity.this, getExamDurationMillis(ScoreActivity.this)).substring(6, 8));
					if (msg.obj != null) {
						String msgStr = (String) msg.obj;
						getStatusView(ScoreActivity.this).setText(msgStr);
					}
					break;
				case 9:
					//考试时间已到
					getHourView(ScoreActivity.this).setVisibility(View.GONE);
					getMinuteView(ScoreActivity.this).setVisibility(View.GONE);
					getSecondView(ScoreActivity.this).setVisibility(View.GONE);
					getStatusView(ScoreActivity.this).setText("考试时间已到");
					getTickView(ScoreActivity.this).setVisibility(View.GONE);
					String s9 = (String) msg.obj;
					// Speech needs a TextToSpeech object. It is spoken only when examMode is "2"
					// or there is no row list. QUEUE_FLUSH drops anything still queued.
					if ((getTts(ScoreActivity.this) != null && examMode.equals("2")) || (getTts(ScoreActivity.this) != null && app.rowList == null)) {
						Log.i("语音播报", s9);
						getTts(ScoreActivity.this).speak(s9, TextToSpeech.QUEUE_FLUSH, null);
					}
					break;
				case 8:
					getStatusView(ScoreActivity.this).setText("考试剩余时间：");
					break;
				case 5:
					//考试停止
					getHourView(ScoreActivity.this).setVisibility(View.GONE);
					getMinuteView(ScoreActivity.this).setVisibility(View.GONE);
					getSecondView(ScoreActivity.this).setVisibility(View.GONE);
					getStatusView(ScoreActivity.this).setText("考试时间已过");
					getTickView(ScoreActivity.this).setVisibility(View.GONE);
					break;
				case 1:
					getHourView(ScoreActivity.this).setVisibility(View.VISIBLE);
					getMinuteView(ScoreActivity.this).setVisibility(View.VISIBLE);
					getSecondView(ScoreActivity.this).setVisibility(View.VISIBLE);
					//考试过程中倒计时
					if (app.getLoginInfo() != null && app.getLoginInfo().E_ID != null) {
						if (getRemainingMillis(ScoreActivity.this) < 1 * 60 * 1000) {
							getHourView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.tightGreen));
							getMinuteView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.tightGreen));
							getSecondView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.tightGreen));
						} else {
							getHourView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.green));
							getMinuteView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.green));
							getSecondView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.green));
						}
					} else {
						if (examStatus != null && examStatus.equals("0")) {
							getHourView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.green));
							getMinuteView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.green));
							getSecondView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.green));
						} else if (getRemainingMillis(ScoreActivity.this) < 1 * 60 * 1000) {
							getHourView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.tightGreen));
							getMinuteView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.tightGreen));
							getSecondView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.tightGreen));
						} else {
							getHourView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.green));
							getMinuteView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.green));
							getSecondView(ScoreActivity.this).setTextColor(getResources().getColor(R.color.green));
						}
					}
					getHourView(ScoreActivity.this).setText(doFormatTime(ScoreActivity.this, getRemainingMillis(ScoreActivity.this)).substring(0, 2));
					getMinuteView(ScoreActivity.this).setText(doFormatTime(ScoreActivity.this, getRemainingMillis(ScoreActivity.this)).substring(3, 5));
					getSecondView(ScoreActivity.this).setText(doFormatTime(ScoreActivity.this, getRemainingMillis(ScoreActivity.this)).substring(6, 8));
					break;

				case 6:
					//播报
					String s6 = (String) msg.obj;
					// Unlike code 9, any mode except "-1" speaks here.
					if ((getTts(ScoreActivity.this) != null && !examMode.equals("-1")) || (getTts(ScoreActivity.this) != null && app.rowList == null)) {
						Log.i("语音播报", s6);
						getTts(ScoreActivity.this).speak(s6, TextToSpeech.QUEUE_FLUSH, null);
					}
					break;
				case 11:

					// The broadcast is built and sent off the handler's thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							GlobalSetting app = (GlobalSetting) getApplication();
							Gson gson = new Gson();
							Map<String, Object> map = new HashMap<>();
							// Without an exam number the map stays empty and the content becomes
							// "StudentFinish {}".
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
				case 3:
					getTickView(ScoreActivity.this).setText("");
					break;
				case 4:
					// obj must be a boxed Integer colour. Any other type fails this cast.
					int color = (int) msg.obj;
					getTickView(ScoreActivity.this).setTextColor(color);
					break;
				case 10:
					// With neither a row list nor a student id, only the demo message is shown.
					if (app.rowList != null || studentId != null) {
						// A MarkSheet_position extra or a userID of "-1" means a demo run. Nothing
						// is written back in that case.
						if (getIntent().getStringExtra("MarkSheet_position") == null && (getIntent().getStringExtra("userID") == null || !getIntent().getStringExtra("userID").equals("-1"))) {
							for (int i = 0; i < markData.item_list.size(); i++) {
								for (int j = 0; j < markData.item_list.get(i).children_item_list.size(); j++) {
									MarkSheet.children_item c = markData.item_list.get(i).children_item_list.get(j);
									// When the paper id is "1", unscored items ("-1" or the prompt
									// text) count as 0.00. For Score_Type "1", a zero score also
									// sets rating to "1".
									if ((c.Item_Score.equals("-1") || c.Item_Score.equals("请评分")) && getPaperId(ScoreActivity.this).equals("1"))
										c.Item_Score = "0.00";
									if (c.Score_Type.equals("1")) {
										if (c.Item_Score.equals("0.00") && getPaperId(ScoreActivity.this).equals("1"))
											c.rating = "1";
									}

								}
							}
							// Java evaluates this as (E_Type is "1") || studentId != null. A known
							// student id enters this branch whatever E_Type holds.
							if (app.getLoginInfo().E_Type != null && app.getLoginInfo().E_Type.equals("1") || studentId != null) {
								if (app.getLoginInfo().E_ID != null && getIntent().getStringExtra("againScores") == null) {
									// Only the row whose U_ID equals app.token is changed.
									for (HashMap<String, Object> objectHashMap : app.rowList) {
										String sUid = (String) objectHashMap.get("U_ID");
										String name = (String) objectHashMap.get("itemName");
										Log.i("zzz111", "myApp.gStudentId:" + app.token + "-----sUid" + sUid);
										// 只处理当前考生的那一行
										if (sUid.equals(app.token)) {
											// 显示未上传/已上传
											if (!(app.getLoginInfo().IsAppStore != null && app.getLoginInfo().IsAppStore.equals("1") && app.getLoginInfo().E_Type.equals("1") && app.getLoginInfo().IsGroup.equals("0"))) {
												// The row is marked not uploaded and takes the
												// current score, except in the single combination
												// IsAppStore "1", E_Type "1", IsGroup "0".
												objectHashMap.put("itemZhuangtai", "未上传");
												objectHashMap.put("itemFenshu", df.format(getScore(ScoreActivity.this, 1)));
												Log.i("zzz123", "sUid " + sUid + "--itemZhuangtai" + objectHashMap.get("itemZhuangtai") + "--name" + name);
											}
											// Stops at the first matching row. Later rows with the
											// same U_ID are left as they are.
											break;
										}
									}
								}
								// The flag is parsed as a decimal integer. Non-numeric text throws
								// NumberFormatException. Only values above 1 keep per-attempt
								// score lists.
								if (app.getLoginInfo().E_ID != null && Integer.valueOf(app.getTimeSwitchFlag()) > 1) {
									for (HashMap<String, Object> objectHashMap : app.rowList) {
										if (objectHashMap.get("U_ID").equals(app.token)) {
											if (getIntent().getStringExtra("againScores") == null) {
												objectHashMap.put("itemFenshu", df.format(getScore(ScoreActivity.this, 1)));
											} else {
												// In a re-score, itemFenshu holds one score per
												// attempt, separated by commas.
												String sss = objectHashMap.get("itemFenshu").toString();
												// 逗号分隔的多次分数，空位补上当前分数
												String[] aa = sss.split(",");
												// Each blank slot takes the current score. With a
												// score of 72.5, "85.00,,90.00" becomes
												// "85.00,72.50,90.00". split drops trailing empty
												// strings, so "85.00,," becomes just "85.00" and
												// gains no new slots.
												for (int i = 0; i < aa.length; i++) {
													if (aa[i].trim().isEmpty()) {
														aa[i] = df.format(getScore(ScoreActivity.this, 1));
													}
												}
												// The parts are joined back with commas and no
												// spaces.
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
								refreshScores(ScoreActivity.this);
							} else {
								if (app.getLoginInfo().E_Type != null && (app.getLoginInfo().E_Type.equals("2") || app.getLoginInfo().E_Type.equals("3") || app.getLoginInfo().E_Type.equals("4"))) {
									refreshScores(ScoreActivity.this);
									//学生成绩汇总
									refreshView(ScoreActivity.this);
								}
							}
							Log.i("zzz", "addScoreInfo");
						} else {
							// Demo run with data present.
							showDemoDone(ScoreActivity.this, "演示完成");
						}
					} else {
						// No row list and no student id.
						showSubmitDemoDone(ScoreActivity.this, "提交成绩演示完成");
					}
					break;
				default:
					break;
			}
		}
	};
	public boolean canClick = true;
	public boolean scrolling = false;
	public boolean longPress = false;
	public boolean isDotInput = false;
	public boolean hasTouchedDot = false;
	public boolean soundEnabled = true;
	public String signListText = "";
	public boolean hasScoreTime = true;
	public ArrayList<LinkedHashMap<String, Object>> fullData = new ArrayList<>();
	public Gson gson = new Gson();
	public Boolean isSubmitSpecialSituation = Boolean.FALSE;
	public int columnCount = 16;
	public List<TextView> scoreViews = new ArrayList<>();
	public boolean isVisible = true;

	/**
	 * Setters hand back the value they stored, so a call can sit inside an expression.
	 */
	public static boolean setLongPress(ScoreActivity activity, boolean longPress) {
		activity.longPress = longPress;
		return longPress;
	}

	/**
	 * Forwards to calculateScore for the given index.
	 */
	public static Double calculateScoreFor(ScoreActivity activity, int index) {
		return activity.calculateScore(index);
	}

	public static boolean getCanClick(ScoreActivity activity) {
		return activity.canClick;
	}

	public static void doStartCountdown(ScoreActivity activity) {
		activity.startCountdown();
	}

	public static boolean setCanClick(ScoreActivity activity, boolean canClick) {
		activity.canClick = canClick;
		return canClick;
	}

	public static long getExamDurationMillis(ScoreActivity activity) {
		return activity.examDurationMillis;
	}

	public static boolean isScrolling(ScoreActivity activity) {
		return activity.scrolling;
	}

	public static String getRoomId(ScoreActivity activity) {
		return activity.roomId;
	}

	public static boolean setScrolling(ScoreActivity activity, boolean scrolling) {
		activity.scrolling = scrolling;
		return scrolling;
	}

	public static Boolean getSubmitSpecialSituation(ScoreActivity activity) {
		return activity.isSubmitSpecialSituation;
	}

	public static void doSelectItem(ScoreActivity activity, int index) {
		activity.selectItem(index);
	}

	public static void doShowTip(ScoreActivity activity, String first, String second) {
		activity.showTip(first, second);
	}

	public static long getRemainingMillis(ScoreActivity activity) {
		return activity.remainingMillis;
	}

	public static LoginInfoType getLoginInfo(ScoreActivity activity) {
		return activity.loginInfo;
	}

	public static void doSubmitScore(ScoreActivity activity) {
		activity.submitScore();
	}

	public static LoginInfoType setLoginInfo(ScoreActivity activity, LoginInfoType loginInfo) {
		activity.loginInfo = loginInfo;
		return loginInfo;
	}

	public static boolean isPaused(ScoreActivity activity) {
		return activity.paused;
	}

	public static TextView getTotalScoreView(ScoreActivity activity) {
		return activity.totalScoreView;
	}

	public static boolean isUploading(ScoreActivity activity) {
		return activity.uploading;
	}

	public static void doShowToast(ScoreActivity activity, String text) {
		activity.showToast(text);
	}

	public static TextView getStudentCodeView(ScoreActivity activity) {
		return activity.studentCodeView;
	}

	public static void doPlaySound(ScoreActivity activity, String text) {
		activity.playSound(text);
	}

	public static TextView getStudentNameView(ScoreActivity activity) {
		return activity.studentNameView;
	}

	public static void doResetScores(ScoreActivity activity) {
		activity.resetScores();
	}

	public static void doLoadMarkSheet(ScoreActivity activity) {
		activity.loadMarkSheet();
	}

	public static TextToSpeech getTts(ScoreActivity activity) {
		return activity.tts;
	}

	public static void doUpdateTotalScore(ScoreActivity activity) {
		activity.updateTotalScore();
	}

	public static void doRefreshList(ScoreActivity activity) {
		activity.refreshList();
	}

	public static boolean isScrollAllowed(ScoreActivity activity) {
		return activity.scrollAllowed;
	}

	public static void doScoreClick(ScoreActivity activity, View view) {
		activity.onScoreClick(view);
	}

	/**
	 * The handler cuts the result of this method at fixed positions. See the countdown branches.
	 */
	public static String doFormatTime(ScoreActivity activity, long millis) {
		return activity.formatTime(millis);
	}

	public static void doSaveScores(ScoreActivity activity) {
		activity.saveScores();
	}

	public static String getSignListText(ScoreActivity activity) {
		return activity.signListText;
	}

	public static void doBindMarkData(ScoreActivity activity, MarkSheet.MarkData data) {
		activity.bindMarkData(data);
	}

	public static ScoreListAdapter getAdapter(ScoreActivity activity) {
		return activity.adapter;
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
}
