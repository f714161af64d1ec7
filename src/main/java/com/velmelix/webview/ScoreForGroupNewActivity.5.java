package com.velmelix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import app.common.LogTags;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.PublicPara;
import com.velmelix.webview.tools.GroupView.MListView;
import app.scoring.AppUtils;
import app.scoring.SignatureCallback;
import app.scoring.SignatureDialog;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScoreForGroupNewActivity extends Activity implements ScoreListAdapter.ScoreChangeListener {
	// 最后一分钟提醒是否已开始
	public boolean lastMinuteAlert;
	public long timeMillis;
	public Bitmap cachedBitmap;
	public String currentText;
	// 数据源
	public List<HashMap<String, Object>> list;
	public GlobalSetting globalSetting;
	public long miliseconds;
	public long endTime;
	public TextView taskTextView;
	public TextView titleTextView;
	/**
	 * 列表
	 */
	public MListView groupListView;
	public List<HashMap<String, Object>> list2;
	public LoginInfoType loginInfo;
	public String instanceId;
	public Bundle SaveState;
	public String submitState;
	public MarkSheet mrk; // 所有评卷对象
	public boolean verifyScore;
	public boolean allowUnscored;
	// 获取计时器UI控件
	public TextView space_name;
	public TextView space_time;
	public long examElapseTime;
	public long scoreElapseTime;
	public long beforeStartTime;
	public RangePosition ScoreState;
	public Timer timer;
	public SharedPreferences prefenreces;
	public Timer beforeExamTimer;
	public TextView bottomTextView;
	public Timer warningTimer;
	public int selectStemNo = 0;
	public Boolean studentHintEnabled;
	public Boolean teacherHintEnabled;
	public Boolean beforeEndHintEnabled;
	public Boolean endHintEnabled;
	@SuppressLint("HandlerLeak")
	public Handler handler;
	public int mCount;
	public Boolean isShow;
	public Boolean showStudentNo;
	public boolean submitFlag;

	/**
	 * Checks the scores in list before submission. If nothing blocks, it opens the signature
	 * dialog, first asking to confirm any listed full-mark or zero-mark students. Returns early
	 * with a toast when list2 is empty, although the loop walks list.
	 */
	public final void whetherLoadData() {
		PublicPara.bflag = false;
		if (list2.size() == 0) {
			Toast.makeText(globalSetting, "当前无匹配的考生", Toast.LENGTH_LONG).show();
			return;
		}
		List<String> sList = new ArrayList<String>();
		int count = 0;
		boolean flag = false;
		int findpos = -1;
		int findindex = -1;
		String lastscoer = null;
		for (int i = 0; i < list.size(); i++) {
			MarkSheet.MarkData MarkSheetList2 = (MarkSheet.MarkData) list.get(i).get("markSheet");
			// lastscoer ends as the MS_Sum of the last student. The title shows it only when there
			// is a single mark sheet.
			lastscoer = MarkSheetList2.MS_Sum;
			//满分
			if(submitState.equals("0")){
				if (Float.parseFloat(MarkSheetList2.MS_Sum) == computeScore(1, i) && !list.get(i).get("itemZhuangtai").
						toString().equals("缺考")) {// 判断是否全部得满分
					if (isShow) {
						sList.add(list.get(i).get("itemName").toString());
					} else {
						if (showStudentNo) {
							if (list.get(i).get("itemXuehao") != null) {
								sList.add(list.get(i).get("itemXuehao").toString());
							} else if (list.get(i).get("U_Name") != null) {
								sList.add(list.get(i).get("U_Name").toString());
							}
						} else {
							if (list.get(i).get("itemKaohao") != null) {
								sList.add(list.get(i).get("itemKaohao").toString() + "号");
							}
						}
					}
				}
			}else{
				if (computeScore(1, i) == 0 && !list.get(i).get("itemZhuangtai").toString().
						equals("缺考")) {// 判断是否全部得0分
					if (isShow) {
						sList.add(list.get(i).get("itemName").toString());
					} else {
						if (showStudentNo) {
							if (list.get(i).get("itemXuehao") != null) {
								sList.add(list.get(i).get("itemXuehao").toString());
							} else if (list.get(i).get("U_Name") != null) {
								sList.add(list.get(i).get("U_Name").toString());
							}
						} else {
							if (list.get(i).get("itemKaohao") != null) {
								sList.add(list.get(i).get("itemKaohao").toString() + "号");
							}
						}
					}
				}
				for (int m = 0; m < MarkSheetList2.item_list.size(); m++) {
					if (!flag) {
						// findpos and findindex advance only until the first unscored child is
						// found. findpos keeps counting across every student's items, so it is a
						// group position in the whole list, not within one sheet. Both start at
						// -1, so the first item is 0.
						findpos++;
						findindex = -1;
					}
					for (int n = 0; n < MarkSheetList2.item_list.get(m).children_item_list.size(); n++) {
						MarkSheet.children_item childrenlist = MarkSheetList2.item_list.get(m).children_item_list.get(n);
						if (!flag) {
							findindex++;
						}
						if (childrenlist.Item_Score.equals("-1")) {
							if (submitState.equals("1")) {
								// Integer.parseInt throws if verification_score holds anything but
								// an integer. With the default 0, an unscored item is written as
								// 0.00 yet is still counted below.
								if (Integer.parseInt(prefenreces.getString("verification_score", "0")) == 0) {
									childrenlist.Item_Score = "0.00";
								}
								// An unscored child counts as missing unless it is type 0 and its
								// MSI_Score is 0.00 or contains a minus sign.
								if (!childrenlist.Score_Type.equals("0") || (!childrenlist.MSI_Score.equals("0.00") && !childrenlist.MSI_Score.contains("-"))) {
									flag = true;
									count++;
								}
							} else {
								// Reached only when submitState is neither 0 nor 1; the unscored
								// child takes its MSI_Score.
								childrenlist.Item_Score = childrenlist.MSI_Score;
							}
						}
					}
				}
			}
		}
		// With verifyScore set, only a verification_score of 1 blocks submission, and flag is
		// ignored. Otherwise allowUnscored decides, and the first unscored child is selected
		// before the prompt.
		if (verifyScore) {
			if (Integer.parseInt(prefenreces.getString("verification_score", "0")) == 1) {
				if (count != 0) {
					String string = String.format("还有%d项未打分，请完成打分再提交", count);
					new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示").setMessage(string)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							}).show();
					return;
				}
			}
		} else {
			if (!allowUnscored && flag) {
				groupListView.setSelectedChild(findpos, findindex, true);
				String string = String.format("还有%d项未打分，请完成打分再提交", count);
				new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示").setMessage(string)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
				return;
			}
		}

		if (sList.size() != 0) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			if(mrk.mark_sheet_list.size()>1){
				if(submitState.equals("0")){
					dlg.setTitle("以下学生成绩为满分");
				}else{
					dlg.setTitle("以下学生成绩为零分");
				}
			}else{
				if(submitState.equals("0")){
					dlg.setTitle("以下学生成绩为满分"+lastscoer+"分");
				}else{
					dlg.setTitle("以下学生成绩为零分");
				}
			}
			dlg.setMessage(joinWithComma(sList));
			dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					PublicPara.bflag = false;
					String sign = prefenreces.getString("writeDialg", "0");
					if (sign.equals("0")) {
						new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
							@Override
							public void onSignature(final Object obj) {
								ScoreForGroupNewActivity activity = ScoreForGroupNewActivity.this;
								Bitmap images = scaleBitmapByRatio(activity, (Bitmap) obj);

								setCachedBitmap(activity, images);
								setCurrentText(activity, getExamNo(activity));

								if (globalSetting.isEnabled() == true) {
									// The unscaled signature is stored when globalSetting is
									// enabled. Otherwise the store is reset to "0", so the next
									// dialog opens without a prefilled signature.
									prefenreces.edit().putString("writeDialg", "1,"
											+ encodeBitmap(ScoreForGroupNewActivity.this, (Bitmap) obj)).commit();
								} else {
									prefenreces.edit().putString("writeDialg", "0").commit();
								}
							}
						}, getHandler(ScoreForGroupNewActivity.this)).show();
					} else {
						// A stored signature has the form "1,<encoded bitmap>". Spaces are removed
						// and the second comma-separated part is used, so a value without a comma
						// throws here.
						List<String> list = Arrays.asList(sign.replace(" ", "").split(","));
						setCurrentText(ScoreForGroupNewActivity.this, list.get(1));
						new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
							@Override
							public void onSignature(final Object obj) {
								ScoreForGroupNewActivity activity = ScoreForGroupNewActivity.this;
								Bitmap images = scaleBitmapByRatio(activity, (Bitmap) obj);
								setCachedBitmap(activity, images);
								setCurrentText(activity, getExamNo(activity));
								if (globalSetting.isEnabled() == true) {
									prefenreces.edit().putString("writeDialg", "1,"
											+ encodeBitmap(ScoreForGroupNewActivity.this, (Bitmap) obj)).commit();
								} else {
									prefenreces.edit().putString("writeDialg", "0").commit();
								}
							}
						}, getHandler(ScoreForGroupNewActivity.this),
								AppUtils.loadBitmapAsPng(getCurrentText(ScoreForGroupNewActivity.this))).show();
					}

				}
			});
			dlg.setNegativeButton("不确定，我要调整", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog showExamPhotoDialog = dlg.create();
			showExamPhotoDialog.show();
		} else {
			PublicPara.bflag = false;
			String sign = prefenreces.getString("writeDialg", "0");
			if (sign.equals("0")) {
				new SignatureDialog(this, new SignatureCallback() {
					@Override
					public void onSignature(final Object obj) {
						ScoreForGroupNewActivity activity = ScoreForGroupNewActivity.this;
						Bitmap images = scaleBitmapByRatio(activity, (Bitmap) obj);

						setCachedBitmap(activity, images);
						setCurrentText(activity, getExamNo(activity));
						if (globalSetting.isEnabled() == true) {
							prefenreces.edit().putString("writeDialg", "1," + encodeBitmap(ScoreForGroupNewActivity.this, (Bitmap) obj)).commit();
						} else {
							prefenreces.edit().putString("writeDialg", "0").commit();
						}
					}
				}, handler).show();
			} else {
				List<String> list = Arrays.asList(sign.replace(" ", "").split(","));
				currentText = list.get(1);
				new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
					@Override
					public void onSignature(final Object obj) {
						ScoreForGroupNewActivity activity = ScoreForGroupNewActivity.this;
						Bitmap images = scaleBitmapByRatio(activity, (Bitmap) obj);

						setCachedBitmap(activity, images);
						setCurrentText(activity, getExamNo(activity));
						if (globalSetting.isEnabled() == true) {
							prefenreces.edit().putString("writeDialg", "1," + encodeBitmap(ScoreForGroupNewActivity.this, (Bitmap) obj)).commit();
						} else {
							prefenreces.edit().putString("writeDialg", "0").commit();
						}
					}
				}, handler, AppUtils.loadBitmapAsPng(currentText)).show();
			}
		}
	}

	/**
	 * Restores the countdown from SaveState and does nothing when SaveState is null. With
	 * instanceId "2", every state shows 考试进行中 with no countdown.
	 */
	public final void setDownTime() {
		if (SaveState != null) {
			examElapseTime = SaveState.getLong("examElapseTime");
			scoreElapseTime = SaveState.getLong("scoreElapseTime");
			beforeStartTime = SaveState.getLong("beforeStartTime");
			// The stored int is an ordinal, so RangePosition constants must keep the order they
			// had when the state was saved.
			ScoreState = RangePosition.values()[SaveState.getInt("studentTimeState")];

			switch (ScoreState) {
			case Out:// 考试后评分
				if (instanceId != null && instanceId.equals("2")) {
					space_name.setText("考试进行中");
					space_time.setVisibility(View.GONE);
				} else {
					space_name.setText("考试时间已过");// 设置上文字
					space_time.setVisibility(View.GONE);// 隐藏底部时间
				}
				break;
			case In:// 考试中
				if (instanceId != null && instanceId.equals("2")) {
					space_name.setText("考试进行中");
					space_time.setVisibility(View.GONE);
				} else {
					if (examElapseTime > 0) {
						space_name.setText("考试剩余时间：");
						space_time.setText(formatTime(examElapseTime));
					} else {
						space_name.setText("评分剩余时间：");
						space_time.setText(formatTime(scoreElapseTime));
					}
					// && binds tighter than ||. The text turns red when the exam is in its last
					// minute, or whenever scoreElapseTime is under 60000, whatever the exam time.
					if (examElapseTime > 0 && examElapseTime < 60000 || scoreElapseTime < 60000) {
						space_time.setTextColor(Color.RED);
					}

					timer = new Timer();
					// Delay 0 runs the first tick at once, then every 1000 ms.
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							onExamTimerTick(ScoreForGroupNewActivity.this);

						}
					}, 0, 1000);
				}
				break;
			// 考试前评分
			case Before:
				if (instanceId != null && instanceId.equals("2")) {
					space_name.setText("考试进行中");
					space_time.setVisibility(View.GONE);
				} else {
					space_name.setText("距考试开始：");// 设置上文字
					space_time.setVisibility(View.VISIBLE);// 显示
					beforeExamTimer = new Timer();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());
					try {
						// If the latest time cannot be parsed, curDate keeps the device clock as
						// the reference.
						curDate = formatter.parse(globalSetting.getLatestTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// 减去当前时间，得到距考试开始的剩余时间
					long curInvilTime = curDate.getTime();
					// beforeStartTime is treated as an absolute start time in epoch milliseconds
					// and becomes the remaining wait here. A start of 10:00:00 against a latest
					// time of 09:58:30 leaves 90000. Running this branch twice subtracts twice.
					beforeStartTime -= curInvilTime;
					beforeExamTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							resetUi(ScoreForGroupNewActivity.this);
						}
					}, 0, 1000);
				}
				break;
			default:
				break;
			}

		}
	}
	
	/**
	 * mins_need is in minutes and may be fractional; "1.5" gives 90000 ms. parseDouble throws on
	 * null or non-numeric text.
	 */
	public final void setTime(String mins_need) {
		if (SaveState != null) {
			examElapseTime = (long) (Double.parseDouble(mins_need) * 60 * 1000);
			if (examElapseTime > 0) {
				space_name.setText("倒计时：");
				space_time.setText(formatTime(examElapseTime));
			}
			if (examElapseTime > 0 && examElapseTime < 60000) {
				space_time.setTextColor(Color.RED);
			}

			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					updateTimerView(ScoreForGroupNewActivity.this);
				}
			}, 0, 1000);
		} else {
			// 获取保存的考试时间等信息
			SharedPreferences sp = getSharedPreferences("user_info", 0);
			if (globalSetting.getLoginInfo().E_ID == null) {
				// SegmentSetTime defaults to "0,10", and a first field of 0 turns off the exam
				// countdown. When E_ID is set, examElapseTime keeps its current value.
				List<String> listTest = Arrays.asList(sp.getString("SegmentSetTime", "0,10").replace(" ", "").split(","));
				if (listTest.get(0).toString().equals("0")) {
					examElapseTime = 0;
				} else {
					examElapseTime = (long) (Double.parseDouble(mins_need) * 60 * 1000);
				}
			}
			if (examElapseTime > 0) {
				space_name.setText("考试剩余时间：");
				space_time.setText(formatTime(examElapseTime));
			}
			if (examElapseTime > 0 && examElapseTime < 60000) {
				space_time.setTextColor(Color.RED);
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					updateTimerView(ScoreForGroupNewActivity.this);
				}
			}, 0, 1000);

		}
	}

	// 考试开始、分数进行计时方法
	public final void tickExamTimer() {
		if (examElapseTime > 0) {
			if (examElapseTime == miliseconds) {
				SharedPreferences sp = getSharedPreferences("user_info", 0);
				String beforeExamhint;
				if (sp.contains("speakSting3")) {
					beforeExamhint = sp.getString("speakSting3", null);
					if (TextUtils.isEmpty(beforeExamhint)) {
						beforeExamhint = getResources().getString(R.string.beforeExamhint);
					}
				} else {
					beforeExamhint = getResources().getString(R.string.beforeExamhint);
				}

				// beforeEndHintEnabled and the other hint flags are Boolean and must be set before
				// a matching tick, since unboxing null throws.
				if (beforeEndHintEnabled) {
					Message msg = handler.obtainMessage();
					Log.i(LogTags.TAG, "timedown: 1");
					msg.what = 6;
					msg.obj = beforeExamhint;
					msg.sendToTarget();
				}
			}

			// Hints fire only on exact equality, and examElapseTime drops by exactly 1000 per
			// tick. So miliseconds and endTime must fall on the same one-second grid as the
			// starting value; from 300000, a mark of 120000 fires but 119500 never does.
			if ((examElapseTime == endTime)) {
				SharedPreferences sp = getSharedPreferences("user_info", 0);
				String endExamhint;
				if (sp.contains("speakSting4")) {
					endExamhint = sp.getString("speakSting4", null);
					if (TextUtils.isEmpty(endExamhint)) {
						endExamhint = getResources().getString(R.string.endExamhint);
					}
				} else {
					endExamhint = getResources().getString(R.string.endExamhint);
				}

				if (endHintEnabled) {
					Message msg = handler.obtainMessage();
					Log.i(LogTags.TAG, "timedown: 1");
					msg.what = 6;
					msg.obj = endExamhint;
					msg.sendToTarget();

				}
			}
			// The decrement comes before the checks below, so a tick that starts at 1000 ends the
			// exam phase on that same tick.
			examElapseTime -= DateUtils.SECOND_IN_MILLIS;
			if (examElapseTime > 0) {
				if (examElapseTime < 60000) {
					// The 200 ms warning timer and the red colour are set up only once per phase;
					// later ticks in the last minute send no message.
					if (!lastMinuteAlert) {
						lastMinuteAlert = true;
						warningTimer = new Timer();
						warningTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								checkStatus(ScoreForGroupNewActivity.this);
							}
						}, 0, 200);
						Message msg = handler.obtainMessage();
						msg.what = 4;
						msg.obj = Color.RED;
						msg.sendToTarget();
					}
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.sendToTarget();
				}
			} else {
				// Reset so the scoring phase can raise its own last-minute alert once.
				lastMinuteAlert = false;
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = "评分剩余时间：";
				msg.sendToTarget();
				if (scoreElapseTime < 60000) {
					Message msgs = handler.obtainMessage();
					msgs.what = 4;
					msgs.obj = Color.RED;
					msgs.sendToTarget();
				} else {
					Message msgs = handler.obtainMessage();
					msgs.what = 4;
					msgs.obj = getResources().getColor(R.color.jason_blue_bg3);
					msgs.sendToTarget();
				}
				if (warningTimer != null) {
					warningTimer.cancel();
					warningTimer = null;
				}
				SharedPreferences sp = getSharedPreferences("user_info", 0);
				String ExamStartSpeakText;
				if (sp.contains("studentHint")) {
					ExamStartSpeakText = sp.getString("studentHint", null);
					if (TextUtils.isEmpty(ExamStartSpeakText)) {
						ExamStartSpeakText = getResources().getString(R.string.examHint);
					}
				} else {
					ExamStartSpeakText = getResources().getString(R.string.examHint);
				}
				if (studentHintEnabled) {
					Message msgs = handler.obtainMessage();
					msgs.what = 6;
					msgs.obj = ExamStartSpeakText;
					msgs.sendToTarget();
				}

			}
		} else {
			// The main timer keeps running after the exam phase ends, so later ticks land here and
			// count down the scoring time.
			scoreElapseTime -= DateUtils.SECOND_IN_MILLIS;
			if (scoreElapseTime > 0) {
				Log.i("scoreElapseTime", scoreElapseTime + "-----------");
				if (scoreElapseTime < 60000) {
					if (!lastMinuteAlert) {
						lastMinuteAlert = true;
						warningTimer = new Timer();
						warningTimer.schedule(new TimerTask() {

							@Override
							public void run() {
								refreshList(ScoreForGroupNewActivity.this);
							}
						}, 0, 200);
						Message msg = handler.obtainMessage();
						// 改变文字颜色
						msg.what = 4;
						msg.obj = Color.RED;
						msg.sendToTarget();
					}
				} else {
					// 改变文字值
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}
			} else {
				Log.i("scoreElapseTime", scoreElapseTime + "++++++++++");
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				// Scoring time is over: the main timer is cancelled so no further ticks arrive,
				// and the state becomes Out.
				ScoreState = RangePosition.Out;
				Message msg = handler.obtainMessage();
				msg.what = 5;
				msg.sendToTarget();
				// 停止定时器
				if (warningTimer != null) {
					warningTimer.cancel();
					warningTimer = null;
				}
				SharedPreferences sp = getSharedPreferences("user_info", 0);
				String ScoreStartSpeakText;
				if (sp.contains("teacherHint")) {
					ScoreStartSpeakText = sp.getString("teacherHint", null);
					if (TextUtils.isEmpty(ScoreStartSpeakText)) {
						ScoreStartSpeakText = getResources().getString(R.string.teachHint);
					}
				} else {
					ScoreStartSpeakText = getResources().getString(R.string.teachHint);
				}

				if (teacherHintEnabled) {
					Message msgs = handler.obtainMessage();
					msgs.what = 6;
					msgs.obj = ScoreStartSpeakText;
					msgs.sendToTarget();
				}
			}

		}
	}

}
