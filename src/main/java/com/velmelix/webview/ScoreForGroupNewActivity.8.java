package com.velmelix.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.MarkSheet.MarkData;
import com.tormeza.model.MarkSheet.children_item;
import com.tormeza.model.PublicPara;
import com.velmelix.webview.tools.GroupView.MListView;

import app.common.LogTags;
import app.scoring.AppUtils;
import app.scoring.SignatureCallback;
import app.scoring.SignatureDialog;
import app.scoring.ViewUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class ScoreForGroupNewActivity extends Activity implements ScoreAdapter.ScoreChangeListener {
	public LinearLayout headerLayout;
	public LinearLayout contentLayout;
	public GlobalSetting globalSetting;
	public TextView messageView;
	public TextView scoreLabel;
	public String modelValue;
	public String currentText;
	public Bitmap cachedBitmap;
	public Timer refreshTimer;
	public String currentId;
	public List<HashMap<String, Object>> groupData;
	public TextToSpeech textToSpeech;
	public int currentSheetIndex = 0;
	public SharedPreferences preferences;
	public RelativeLayout bottomLayout;
	public TextView examTimeView;
	public TextView roomView;
	public Timer beforeExamTimer;
	public long beforeStartMs;
	public long examEndTime;
	public long endTime;
	public long elapsedMillis;
	public long countdownMillis;
	public boolean isExamActive;
	public LoginInfoType infoType;
	public Boolean completedFlag;
	public Bundle savedState;
	public ScoreAdapter expandableAdapter;
	public TextView totalView;
	public TextView averageText;
	public MarkSheet markSheet;
	public TextView nameView;
	public TextView subjectView;
	public TextView hourView;
	public TextView countView;
	public TextView scoreView;
	public MListView groupListView;
	public long lastTickTime;
	public boolean hideZeroScore;
	public TextView scoreTextView;
	public TextView examTitleView;
	public RelativeLayout examHeaderLayout;
	public boolean allowPartialSubmit;
	public TextView gradeView;
	public String examCode;
	public String esId = "";
	public TextView classView;
	public Boolean countdownHintEnabled;
	public GroupAdapter groupAdapter;
	public ScoreHelper scoreHelper;

	public List<HashMap<String, Object>> studentList;

	public int retryCount;
	public Boolean speakSwitch4Enabled;
	public Boolean firstWarningEnabled;
	public Boolean allowedFlag;
	public Boolean isReady;
	public List<String> remarks;
	public boolean busyFlag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date());
		globalSetting = (GlobalSetting) this.getApplication();	
		Log.i(LogTags.TAG, "onCreate: ");
		// Keeps the screen on while this activity is in front.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.layout_display_name);
		preferences = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		/****判断评卷界面操作方式 true表示允许 false表示不允许 ***/
		if(preferences.contains("nameCheck")) {
			String operationMode = preferences.getString("nameCheck", null);
			if(operationMode.equals("true")) {
				allowedFlag = true;
			} else {
				allowedFlag = false;
			} 
		} else {
			allowedFlag = true;
		}
		/****判断评卷界面重复考号 true表示允许 false表示不允许 ***/
		if(preferences.contains("numCheck")) {
			String operationMode = preferences.getString("numCheck", null);
			if(operationMode.equals("true")) completedFlag = true;
			else completedFlag = false;
		} else {
			completedFlag = true;
		}
		/****判断评卷院学校是否一致 true表示允许 false表示不允许 ***/
		if(preferences.contains("codeNameCheck")) {
			preferences.getString("codeNameCheck", null).equals("true");
		}
		// Each speech switch is false only when the stored value is exactly "0" or the key is
		// absent.
		if(preferences.getString("timeSpeakSwitch1", "0").equals("0")) countdownHintEnabled = false;
		else countdownHintEnabled = true;
		
		if(preferences.getString("timeSpeakSwitch2", "0").equals("0")) isReady = false;
		else isReady = true;	
		
		if(preferences.getString("timeSpeakSwitch3", "0").equals("0")) firstWarningEnabled = false;
		else firstWarningEnabled = true;
		
		if(preferences.getString("timeSpeakSwitch4", "0").equals("0")) speakSwitch4Enabled = false;
		else speakSwitch4Enabled = true;	
		
		// TextToSpeech initializes asynchronously, so the Chinese locale is applied later in
		// onInit. Initialization failure, missing language data, or an unsupported language all
		// show the same settings hint.
		textToSpeech = new TextToSpeech(ScoreForGroupNewActivity.this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					int result = getSpeechEngine(ScoreForGroupNewActivity.this).setLanguage(Locale.CHINA);
					if (result==TextToSpeech.LANG_MISSING_DATA
							|| result==TextToSpeech.LANG_NOT_SUPPORTED) {
						Toast.makeText(ScoreForGroupNewActivity.this, "请到设置页面配置（文字转语音TTS）", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ScoreForGroupNewActivity.this, "请到设置页面配置（文字转语音TTS）", Toast.LENGTH_LONG).show();
				}
			}
		});

		// The value is read with a default of "16". A stored value that is not an integer throws
		// NumberFormatException.
		if(preferences.contains("sampleFontSize")) {
			retryCount = Integer.parseInt(preferences.getString("sampleFontSize", "16"));
		} else {
			retryCount = Integer.parseInt(preferences.getString("sampleFontSize", "16"));
		}
		// These values are minutes converted to milliseconds. "1" gives 60000 and "5" gives
		// 300000, and fractions work too, so "0.5" gives 30000. A non-numeric value throws
		// NumberFormatException.
		examEndTime = (long)(Float.valueOf(preferences.getString("speakTime3", "1"))*60f*1000f);
		endTime = (long)(Float.valueOf(preferences.getString("speakTime4", "5"))*60f*1000f);
		messageView = (TextView) findViewById(R.id.MessageTextView);
		// A raw numeric id stays valid only while it equals the generated R value for this view.
		scoreLabel = (TextView) findViewById(2131231567);
		messageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showItem(ScoreForGroupNewActivity.this, 0);
			}
		});
		scoreLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showItem(ScoreForGroupNewActivity.this, 1);
			}
		});
		// This runs only when login info exists and E_ID is null. Spaces are removed before
		// splitting, so " 1, 15" gives examCode "1".
		if(globalSetting.getLoginInfo()!=null&& globalSetting.getLoginInfo().E_ID==null){
			String SegmentSetTime=preferences.getString("SegmentSetTime", "0,10");
			List<String> strlist=Arrays.asList(SegmentSetTime.replace(" ", "").split(","));
			String segmentstatus=strlist.get(0).toString();
			examCode=segmentstatus;
		}
		Intent intent = getIntent();
		// esId stays "" unless checkId is present and non-empty.
		if (intent.getStringExtra("checkId") != null && !intent.getStringExtra("checkId").toString().equals("")) {
			esId = intent.getStringExtra("checkId").toString();
		}
		savedState = intent.getBundleExtra("bundle");
		GlobalSetting myApp = (GlobalSetting) getApplication();
		markSheet = (MarkSheet) copyMarkSheet(myApp.getMarkSheet());
		bottomLayout = (RelativeLayout)findViewById(R.id.BottomLayout);
		ViewUtils.adaptLayout(bottomLayout, true);
		// 显示包分或正常登录
		if ((myApp.getLoginInfo().IsGroup != null && myApp.getLoginInfo().IsGroup.equals("1"))
				|| (myApp.getLoginInfo().AllocateCount != null && !myApp.getLoginInfo().AllocateCount.equals(""))
				&& Integer.valueOf(myApp.getLoginInfo().AllocateCount) > 1) {//包分和非包分
			// 获取签名data传过来的值
			studentList = (List<HashMap<String, Object>>) intent.getSerializableExtra("data");
			int position = intent.getIntExtra("position", 0);

			int leng = studentList.size();
			List<MarkData> mark = new ArrayList<>();
			if(studentList.get(0).get("MS_ID").equals("0")){
				for (int i = 0; i < leng; i++) {
					remarks.add(i, "");
					Gson gson = new Gson();
					//直接将数据bean转换成字符串
					String jsonStr = gson.toJson(markSheet.mark_sheet_list.get(currentSheetIndex));
					MarkData markData = new MarkData();
					//将字符串转换成java对象
					markData = gson.fromJson(jsonStr, new TypeToken<MarkData>() {
					}.getType());
					//	添加markData到对应位置
					studentList.get(i).put("markSheet", markData);
				}
				
			}else{

					// Every student is matched against the first student's MS_ID, not their own. A
					// matching sheet is copied in. If only one sheet exists, it is used even when
					// the ids differ. With several sheets and no match, the student gets no
					// "markSheet" entry.
					for (int i = 0; i < leng; i++) {
						remarks.add(i, "");
						String shijuanMSID = "";
						String eamsID = studentList.get(0).get("MS_ID").toString();//获取试卷MSID

					for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
						shijuanMSID = markSheet.mark_sheet_list.get(j).MS_ID.toString();
						if (eamsID.equals(shijuanMSID)) {
							Log.i(LogTags.TAG, "onCreate: 123321213");
							Gson gson = new Gson();
							//直接将数据bean转换成字符串
							String jsonStr = gson.toJson(markSheet.mark_sheet_list.get(j));
							MarkData markData = new MarkData();
							//将字符串转换成java对象
							markData = gson.fromJson(jsonStr, new TypeToken<MarkData>() {
							}.getType());
							//添加markData到对应位置
							studentList.get(i).put("markSheet", markData);
						} else if (j == markSheet.mark_sheet_list.size() - 1 && markSheet.mark_sheet_list.size() == 1) {
							Gson gson = new Gson();
							//直接将数据bean转换成字符串
							String jsonStr = gson.toJson(markSheet.mark_sheet_list.get(0));
							MarkData markData = new MarkData();
							//将字符串转换成java对象
							markData = gson.fromJson(jsonStr, new TypeToken<MarkData>() {
							}.getType());
							//添加markData到对应位置
							studentList.get(i).put("markSheet", markData);
						}
					}
				}
			}

			examTitleView = (TextView) findViewById(R.id.ExamTitleTextView);
			if (preferences.contains("progressStep")) {
				preferences.getString("progressStep", null);
			}
			if (preferences.contains("modelValue")) {
				modelValue = preferences.getString("modelValue", null);
			} else {
				modelValue = "0";
			}
			this.groupData = studentList;
			// This runs only after every student has a "markSheet" entry.
			for (int i = 0; i < studentList.size(); i++) {
				calculateScore(1, i);
			}
		} else {
		/*
		 *无包分
		 */
			if (preferences.contains("modelValue")) {
				modelValue = preferences.getString("modelValue", null);
			} else {
				modelValue = "0";
			}
			// The type extra defaults to 0, which builds student maps; any other value builds user
			// maps.
			int mode = intent.getIntExtra("type", 0);
			if (mode == 0) {
				List studentIntentList = (List) intent.getSerializableExtra("data");
				studentList = buildStudentMaps(studentIntentList);
			} else {
				List studentIntentList = (List) intent.getSerializableExtra("data");
				studentList = buildUserMaps(studentIntentList);
			}
			this.groupData = studentList;

			List<MarkData> mark = new ArrayList<>();
			int leng = groupData.size();
			if (myApp.getLoginInfo() != null && myApp.getLoginInfo().E_ID != null) {
				for (int i = 0; i < leng; i++) {
					remarks.add(i, "");
					Gson gson = new Gson();
					//直接将数据bean转换成字符串
					String jsonStr = gson.toJson(markSheet.mark_sheet_list.get(0));
					MarkData markData = new MarkData();
					//将字符串转换成java对象
					markData = gson.fromJson(jsonStr, new TypeToken<MarkData>() {
					}.getType());
					//	添加markData到对应位置
					studentList.get(i).put("markSheet", markData);
				}
			} else {
					for (int i = 0; i < leng; i++) {
						remarks.add(i, "");
						//直接将数据bean转换成字符串
						Gson gson = new Gson();
						String jsonStr = gson.toJson(markSheet.mark_sheet_list.get(0));
						MarkData markData = new MarkData();
						//将字符串转换成java对象
						markData = gson.fromJson(jsonStr, new TypeToken<MarkData>() {
						}.getType());
						//	添加markData到对应位置
						studentList.get(i).put("markSheet", markData);
					}
				// This path also loads sheet 0 as the single working sheet.
				loadSingleMarkSheet(markSheet.mark_sheet_list.get(0));
			}
		}
		TextView titleView = (TextView) findViewById(2131231831);
		if (markSheet != null) {
			// The count comes from the application's sheet list, but the search walks the local
			// markSheet. The chosen sheet is the one whose MS_ID equals getUserName(). When
			// getUserName() is null, it is the one matching the first student's MS_ID. When
			// nothing matches, the index stays 0.
			int sum = myApp.getMarkSheet().mark_sheet_list.size();

			if (sum > 0) {
				if (sum == 1) {
					currentSheetIndex = 0;
				} else {
					currentSheetIndex = 0;
					// 选中与记录的试卷ID或第一位考生的MS_ID相同的试卷
					for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {

						String id_ = markSheet.mark_sheet_list.get(i).MS_ID;

						Log.i(LogTags.TAG, "myApp.getMarkSheet_positon()--" + myApp.getUserName() + "--MS_ID--" + id_);
						if (!id_.equals(myApp.getUserName())  ) {
							if (myApp.getUserName() != null) {
								continue;
							} else if (!(studentList != null && studentList.size() != 0)) {
								continue;
							} else if (!studentList.get(0).get("MS_ID").toString().equals(id_)) {
								continue;
							}
						}
						currentSheetIndex = i;
						Log.i("marksheet_position", String.valueOf(i));
						Log.i(LogTags.TAG, "myApp.getMarkSheet_positon()--" + myApp.getUserName() + "--MS_ID--" + id_ + "--marksheet_position--" + currentSheetIndex);
						break;
					}

				}
			}
		}
		try {
			this.hideZeroScore = false;
			this.allowPartialSubmit = false;
			this.isExamActive = false;
			this.examHeaderLayout = (RelativeLayout) this.findViewById(R.id.ExamHeaderLayout);
			//满分
			scoreView = (TextView) this.findViewById(R.id.ScoreTextView);
			scoreView.setText("满分："+markSheet.mark_sheet_list.get(currentSheetIndex).MS_Sum);

			countView = (TextView) this.findViewById(R.id.count);
			//考号
			TextView kaohaoView = (TextView) this.findViewById(R.id.itemKaohao);
			nameView = (TextView) this.findViewById(R.id.itemName);
			// Logins with an E_ID show "返回" on this button; others show "暂存".
			if(myApp.getLoginInfo().E_ID!=null){
				nameView.setText("返回");
			}else{
				nameView.setText("暂存");
			}
			//左侧返回
			headerLayout = (LinearLayout)findViewById(R.id.left);
			headerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With login info and a null ES_ID, the screen closes at once. Otherwise a
					// confirmation is shown, because leaving drops the current scores.
					if(myApp.getLoginInfo()!= null && myApp.getLoginInfo().ES_ID == null) {
						ScoreForGroupNewActivity.this.finish();
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(ScoreForGroupNewActivity.this, 3);
						builder.setMessage("请确认是否返回主界面，如果确定则当前评分记录会丢失。");
						builder.setTitle("确认返回主界面");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// userID "-1" always just finishes. Otherwise, a main (IsMain "1")
								// login with E_Type other than "1" clears the board instead of
								// closing.
								if(getIntent().getStringExtra("userID")!=null && getIntent().getStringExtra("userID").equals("-1")){
									ScoreForGroupNewActivity.this.finish();
								}else{
									if( myApp.getLoginInfo().E_Type != null && !myApp.getLoginInfo().E_Type.equals("1")  && myApp.getLoginInfo().IsMain!= null
											&& myApp.getLoginInfo().IsMain.equals("1")) {
										clearBoard(ScoreForGroupNewActivity.this);
									}else{
										ScoreForGroupNewActivity.this.finish();
									}
								}
							}
						});

						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
			});
			//统分
			contentLayout = (LinearLayout)findViewById(R.id.content);
			if(myApp.getLoginInfo().E_ID == null )
				headerLayout.setVisibility(0);
			contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When auto scoring is on, the board is reset before the tally checks run.
					// Logins with an E_ID skip the checks and only refresh the scores.
					if(isAutoScoreEnabled(ScoreForGroupNewActivity.this)) {
						Log.i(LogTags.TAG, "dbNoScoreBoo");
						resetBoard(ScoreForGroupNewActivity.this);
					}
					if(myApp.getLoginInfo().E_ID == null ) {
						PublicPara.bflag = false;
						if(getScoreData(ScoreForGroupNewActivity.this).size() == 0) {
							Toast.makeText(myApp, "当前无匹配的考生", Toast.LENGTH_LONG).show();
							return;
						}
						String fullScore = null;
						String sc;
						List<String> userinfo = new ArrayList<>();
						int unScoreCount = 0;
						int isFinished = 0;
						int typeSame = 0;
						int groupPosition =-1;
						int childPosition =-1;
						for (int i = 0; i < studentList.size(); i++) {
							MarkData TotalScore = (MarkData) studentList.get(i).get("markSheet");
							fullScore = TotalScore.MS_Sum;
							// In session "0", unscored "-1" items take their MSI_Score, and
							// students whose total equals MS_Sum are listed. In other sessions,
							// students with a zero total are listed.
							if (getSessionId(ScoreForGroupNewActivity.this).equals("0")) {
								//正常登录模式
								for (int j = 0; j < TotalScore.item_list.size(); j++) {
									for (int k = 0; k < TotalScore.item_list.get(j).children_item_list.size(); k++) {
										children_item children_item = TotalScore.item_list.get(j).children_item_list.get(k);
										if(children_item.Item_Score.equals("-1") || children_item.Item_Score.equals("请评分")) {

											if(children_item.Item_Score.equals("请评分")) {
												typeSame++;

											} else {
												children_item.Item_Score = children_item.MSI_Score;
											}
										}
									}
								}
								// The float from MS_Sum is widened to double and compared exactly.
								// "10.5" matches a total of 10.5, but "0.1" parses to
								// 0.100000001490116 and only matches a total that also passed
								// through float.
								if (Float.parseFloat(TotalScore.MS_Sum) == calculateTotalScore(ScoreForGroupNewActivity.this, 1, i).doubleValue()) {
									// The identifier listed follows the flags: getAllowedFlag
									// gives the name; otherwise getCompletedFlag gives itemXuehao,
									// falling back to U_Name; otherwise itemKaohao with "号"
									// appended. A student missing the chosen key is left out of
									// the list.
									if (getAllowedFlag(ScoreForGroupNewActivity.this)) {
										userinfo.add(studentList.get(i).get("itemName").toString());
									} else if (getCompletedFlag(ScoreForGroupNewActivity.this)) {
										if (studentList.get(i).get("itemXuehao") != null) {
											userinfo.add(studentList.get(i).get("itemXuehao").toString());
										} else if (studentList.get(i).get("U_Name") != null) {
											userinfo.add(studentList.get(i).get("U_Name").toString());
										}
									} else {
										if (studentList.get(i).get("itemKaohao") != null) {
											userinfo.add(studentList.get(i).get("itemKaohao").toString() + "号");
										}
									}
								}
							} else {
								if (calculateTotalScore(ScoreForGroupNewActivity.this, 1, i).doubleValue() == 0.0) {
									if (getAllowedFlag(ScoreForGroupNewActivity.this)) {
										userinfo.add(studentList.get(i).get("itemName").toString());
									} else if (getCompletedFlag(ScoreForGroupNewActivity.this)) {
										if (studentList.get(i).get("itemXuehao") != null) {
											userinfo.add(studentList.get(i).get("itemXuehao").toString());
										} else if (studentList.get(i).get("U_Name") != null) {
											userinfo.add(studentList.get(i).get("U_Name").toString());
										}
									} else {
										if (studentList.get(i).get("itemKaohao") != null) {
											userinfo.add(studentList.get(i).get("itemKaohao").toString() + "号");
										}
									}
								}
								// groupPosition and childPosition advance only while isFinished is
								// 0. Once an unscored item sets isFinished to 1, they stay on that
								// item, and it is the child selected in the list below.
								for (int j = 0; j < TotalScore.item_list.size(); j++) {
									if (isFinished == 0) {
										groupPosition++;
										childPosition = -1;
									}
									for (int k = 0; k < TotalScore.item_list.get(j).children_item_list.size(); k++) {
										children_item children_item = TotalScore.item_list.get(j).children_item_list.get(k);
										if (isFinished == 0) {
											childPosition++;
										}
										if (children_item.Item_Score.equals("-1") || children_item.Item_Score.equals("请评分")) {
											if (getSessionId(ScoreForGroupNewActivity.this).equals("1")) {
												//验证强制打分，为“0”时未评的小题记为0.00
												int intscore = Integer.parseInt(preferences.getString("verification_score", "0"));
												if (intscore == 0 && !children_item.Item_Score.equals("请评分")) {
													children_item.Item_Score = "0.00";
												}
												// A Score_Type "0" item whose MSI_Score is "0.00" is
												// skipped through continue. It is not counted and
												// does not set isFinished.
												if (children_item.Score_Type.equals("0")) {
													if (children_item.MSI_Score.equals("0.00")) {
														continue;
													}
													unScoreCount++;
													if (children_item.Item_Score.equals("请评分")) {
														typeSame++;
													}
												} else {
													unScoreCount++;
													if (children_item.Item_Score.equals("请评分")) {
														typeSame++;
													}
												}
												isFinished = 1;
											} else {
												if (children_item.Item_Score.equals("请评分")) {
													typeSame++;
												} else {
													children_item.Item_Score = children_item.MSI_Score;
												}

											}
										}
									}
								}

							}
						}
						// When isScoring is false, submission is blocked only if isSubmitting is
						// also false and an unscored item was found. When isScoring is true,
						// verification_score 1 blocks on any unScoreCount, and any "请评分" item
						// blocks regardless of that setting.
						if (!isScoring(ScoreForGroupNewActivity.this)) {
							if (!isSubmitting(ScoreForGroupNewActivity.this) && isFinished != 0) {
								getGroupListView(ScoreForGroupNewActivity.this).setSelectedChild(groupPosition, childPosition, true);
								sc = String.format("还有%d项未打分，请完成打分再提交", unScoreCount);
								new AlertDialog.Builder(ScoreForGroupNewActivity.this, 3)
										.setTitle("提示")
										.setMessage(sc)
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										})
										.show();
								return;
							}
						} else {
							if (Integer.parseInt(preferences.getString("verification_score", "0")) == 1 && unScoreCount != 0) {
								sc = String.format("还有%d项未打分，请完成打分再提交", unScoreCount);
								new AlertDialog.Builder(ScoreForGroupNewActivity.this, 3)
										.setTitle("提示")
										.setMessage(sc)
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										})
										.show();
								return;
							}
							if (typeSame != 0) {
								sc = String.format("还有%d项未打分，请完成打分再提交", typeSame);
								new AlertDialog.Builder(ScoreForGroupNewActivity.this, 3)
										.setTitle("提示")
										.setMessage(sc)
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										})
										.show();
								return;
							}
						}

						if (userinfo.size() != 0){
							AlertDialog.Builder b = new AlertDialog.Builder(ScoreForGroupNewActivity.this, 3);
							int sheetCount = markSheet.mark_sheet_list.size();
							String setScoreText = "以下学生成绩为满分";
							if(sheetCount > 1){ //试卷个数
								if(!getSessionId(ScoreForGroupNewActivity.this).equals("0")) {
									setScoreText = "以下学生成绩为零分";
								}
							}else {
								if (getSessionId(ScoreForGroupNewActivity.this).equals("0")) {
									// With a single sheet, the title shows fullScore, which is the
									// MS_Sum of the last student in the loop. With several sheets,
									// the mode-0 title leaves out the number because the sheets
									// can differ.
									setScoreText = "以下学生成绩为满分"+fullScore+"分";

								} else {
									setScoreText = "以下学生成绩为零分";
								}
							}
							b.setTitle(setScoreText);
							String list = joinWithComma(userinfo);
							b.setMessage(list);
							b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// A non-null E_Type always asks for a fresh signature and
									// never touches the cached one. The other paths cache the new
									// signature as "1,<encoded>" when myApp.isEnabled() is true,
									// and store "0" otherwise.
									if( myApp.getLoginInfo() != null && myApp.getLoginInfo().E_Type != null ){
										PublicPara.bflag = false;
										new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
											@Override
											public void onSignature(Object signatureBitmap) {
												setCachedBitmap(ScoreForGroupNewActivity.this, processBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap));
												setCurrentText(ScoreForGroupNewActivity.this, getExamNo(ScoreForGroupNewActivity.this));
												BitmapFactory.Options opts = new BitmapFactory.Options();
												// BitmapFactory rounds inSampleSize down to a power
												// of two, so 15 decodes at 1/8 scale; for example,
												// 800x480 becomes 100x60. inTempStorage is a 5 *
												// 1024 = 5120 byte buffer.
												opts.inSampleSize = 15;
												opts.inTempStorage = new byte[5 * 1024];
												BitmapFactory.decodeFile(getSnapshotText(ScoreForGroupNewActivity.this), opts);
											}
										}, getHandler(ScoreForGroupNewActivity.this)).show();
									}else if( (preferences.getString("writeDialg", "0").equals("0")) ){
										PublicPara.bflag = false;
										new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
											@Override
											public void onSignature(Object signatureBitmap) {
												setCachedBitmap(ScoreForGroupNewActivity.this, processBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap));
												setCurrentText(ScoreForGroupNewActivity.this, getExamNo(ScoreForGroupNewActivity.this));
												if (myApp.isEnabled()) {
													//包分根据开关状态，缓存对应的签名
													preferences.edit().putString("writeDialg", "1," + encodeBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap)).commit();
												} else {
													preferences.edit().putString("writeDialg", "0").commit();
												}
												BitmapFactory.Options opts = new BitmapFactory.Options();
												opts.inSampleSize = 15;
												opts.inTempStorage = new byte[5 * 1024];
												BitmapFactory.decodeFile(getSnapshotText(ScoreForGroupNewActivity.this), opts);
											}
										}, getHandler(ScoreForGroupNewActivity.this)).show();
									}else{
										String write = preferences.getString("writeDialg", "0");
										//=0时弹出签名框
										if(write.equals("0")) {
											PublicPara.bflag = false;
											new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
												@Override
												public void onSignature(Object signatureBitmap) {
													setCachedBitmap(ScoreForGroupNewActivity.this, processBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap));
													setCurrentText(ScoreForGroupNewActivity.this, getExamNo(ScoreForGroupNewActivity.this));
													if (myApp.isEnabled()) {
														//包分根据开关状态，缓存对应的签名
														preferences.edit().putString("writeDialg", "1," + encodeBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap)).commit();
													} else {
														preferences.edit().putString("writeDialg", "0").commit();
													}
													BitmapFactory.Options opts = new BitmapFactory.Options();
													opts.inSampleSize = 15;
													opts.inTempStorage = new byte[5 * 1024];
													BitmapFactory.decodeFile(getSnapshotText(ScoreForGroupNewActivity.this), opts);
												}
											}, getHandler(ScoreForGroupNewActivity.this)).show();
										} else{
											// The cached value has the form "1,<encoded>". Spaces
											// are stripped before splitting, and field 1 is the
											// encoded part. The dialog is also given the PNG
											// loaded from the snapshot path to show beforehand.
											List<String> fields = Arrays.asList(write.replace(" ", "").split(","));
											setCurrentText(ScoreForGroupNewActivity.this, fields.get(1));
											PublicPara.bflag = false;
											new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
												@Override
												public void onSignature(Object signatureBitmap) {
													setCachedBitmap(ScoreForGroupNewActivity.this, processBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap));
													setCurrentText(ScoreForGroupNewActivity.this, getExamNo(ScoreForGroupNewActivity.this));
													if (myApp.isEnabled()) {
														preferences.edit().putString("writeDialg", "1," + encodeBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap)).commit();
													} else {
														preferences.edit().putString("writeDialg", "0").commit();
													}
													BitmapFactory.Options opts = new BitmapFactory.Options();
													opts.inSampleSize = 15;
													opts.inTempStorage = new byte[5 * 1024];
													BitmapFactory.decodeFile(getSnapshotText(ScoreForGroupNewActivity.this), opts);
												}
											}, getHandler(ScoreForGroupNewActivity.this), AppUtils.loadBitmapAsPng(getSnapshotText(ScoreForGroupNewActivity.this))).show();
										}
									}
								}
							});
							b.setNegativeButton("不确定，我要调整", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							b.create().show();
						} else {
							if(myApp.getLoginInfo()!= null && myApp.getLoginInfo().E_Type != null ){
								PublicPara.bflag = false;
								new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
									@Override
									public void onSignature(Object signatureBitmap) {
										setCachedBitmap(ScoreForGroupNewActivity.this, processBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap));
										setCurrentText(ScoreForGroupNewActivity.this, getExamNo(ScoreForGroupNewActivity.this));
										BitmapFactory.Options opts = new BitmapFactory.Options();
										opts.inSampleSize = 15;
										opts.inTempStorage = new byte[5 * 1024];
										BitmapFactory.decodeFile(getSnapshotText(ScoreForGroupNewActivity.this), opts);
									}
								}, getHandler(ScoreForGroupNewActivity.this)).show();
							}else if(preferences.getString("writeDialg", "0").equals("0")){
								PublicPara.bflag = false;
								new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
									@Override
									public void onSignature(Object signatureBitmap) {
										setCachedBitmap(ScoreForGroupNewActivity.this, processBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap));
										setCurrentText(ScoreForGroupNewActivity.this, getExamNo(ScoreForGroupNewActivity.this));
										if (myApp.isEnabled()) {
											//包分根据开关状态，缓存对应的签名
											preferences.edit().putString("writeDialg", "1," + encodeBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap)).commit();
										} else {
											preferences.edit().putString("writeDialg", "0").commit();
										}
										BitmapFactory.Options opts = new BitmapFactory.Options();
										opts.inSampleSize = 15;
										opts.inTempStorage = new byte[5 * 1024];
										BitmapFactory.decodeFile(getSnapshotText(ScoreForGroupNewActivity.this), opts);
									}
								}, getHandler(ScoreForGroupNewActivity.this)).show();
							} else{
								String write = preferences.getString("writeDialg", "0");
								//=0时弹出签名框
								if(write.equals("0")) {
									PublicPara.bflag = false;
									new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
										@Override
										public void onSignature(Object signatureBitmap) {
											setCachedBitmap(ScoreForGroupNewActivity.this, processBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap));
											setCurrentText(ScoreForGroupNewActivity.this, getExamNo(ScoreForGroupNewActivity.this));
											if (myApp.isEnabled()) {
												//包分根据开关状态，缓存对应的签名
												preferences.edit().putString("writeDialg", "1," + encodeBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap)).commit();
											} else {
												preferences.edit().putString("writeDialg", "0").commit();
											}
											BitmapFactory.Options opts = new BitmapFactory.Options();
											opts.inSampleSize = 15;
											opts.inTempStorage = new byte[5 * 1024];
											BitmapFactory.decodeFile(getSnapshotText(ScoreForGroupNewActivity.this), opts);
										}
									}, getHandler(ScoreForGroupNewActivity.this)).show();
								} else{
									List<String> fields = Arrays.asList(write.replace(" ", "").split(","));
									setCurrentText(ScoreForGroupNewActivity.this, fields.get(1));
									PublicPara.bflag = false;
									new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
										@Override
										public void onSignature(Object signatureBitmap) {
											setCachedBitmap(ScoreForGroupNewActivity.this, processBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap));
											setCurrentText(ScoreForGroupNewActivity.this, getExamNo(ScoreForGroupNewActivity.this));
											if (myApp.isEnabled()) {
												//包分根据开关状态，缓存对应的签名
												preferences.edit().putString("writeDialg", "1," + encodeBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap)).commit();
											} else {
												preferences.edit().putString("writeDialg", "0").commit();
											}
											BitmapFactory.Options opts = new BitmapFactory.Options();
											opts.inSampleSize = 15;
											opts.inTempStorage = new byte[5 * 1024];
											BitmapFactory.decodeFile(getSnapshotText(ScoreForGroupNewActivity.this), opts);
										}
									}, getHandler(ScoreForGroupNewActivity.this), AppUtils.loadBitmapAsPng(getSnapshotText(ScoreForGroupNewActivity.this))).show();
								}
							}
						}
					} else {
						refreshScores(ScoreForGroupNewActivity.this);
					}
				}
			});
			//考试时间
			this.examTimeView = (TextView) this.findViewById(R.id.ExamTimeTextView);
			this.roomView = (TextView) this.findViewById(R.id.TimeTextView);
			if(myApp.getLoginInfo().E_Type != null &&myApp.getLoginInfo().E_Type.equals("1")){
				this.examTimeView.setVisibility(View.VISIBLE);
			}
				if(myApp.getLoginInfo() != null &&myApp.getLoginInfo().E_ID != null){

					// timePlan defaults to "1". For "2", the entry stored under the E_ID key must
					// contain E_ID and at least three comma fields. Field 1 "1" starts a countdown
					// of field 2 minutes. Field 1 "0" does that only for a main (IsMain "1")
					// non-type-1 login and otherwise restores the timer. A missing entry restores
					// the timer.
					this.currentId = preferences.getString("timePlan","1");
					if( currentId != null && currentId.equals("2")) {
							String Exam_Time_Num = preferences.getString(myApp.getLoginInfo().E_ID, "0");//获取时间
							if(preferences.contains(myApp.getLoginInfo().E_ID) && Exam_Time_Num.contains(myApp.getLoginInfo().E_ID)){
									List<String> strlist=Arrays.asList(Exam_Time_Num.replace(" ", "").split(","));
									if(strlist.get(1).equals("1")){
										this.examTitleView.setText(strlist.get(2) + "分钟");
										startCountdown(strlist.get(2));
									}else if(strlist.get(1).equals("0")) {
										if(myApp.getLoginInfo().E_Type!= null&&!myApp.getLoginInfo().E_Type.equals("1")  && myApp.getLoginInfo().IsMain!= null
												&& myApp.getLoginInfo().IsMain.equals("1")) {
											this.examTitleView.setText(strlist.get(2) + "分钟");
											startCountdown(strlist.get(2));
										}else{
											restoreExamTimer();
											this.examTitleView.setText(strlist.get(2) + "分钟");
											this.examTimeView.setText("考试进行中");
											this.roomView.setVisibility(View.GONE);
										}

									}
							}else{
								restoreExamTimer();
								this.examTimeView.setText("考试进行中");
								this.roomView.setVisibility(View.GONE);
							}
					} else if (!currentId.equals("2")) {
						if(myApp.getLoginInfo().Exam_Time_Num!= null)
							this.examTitleView.setText(myApp.getLoginInfo().Exam_Time_Num + "分钟");
						restoreExamTimer();

					}
				}else{
					// SegmentSetTime is "status,minutes" and defaults to "0,10", which starts a
					// 10-minute countdown. A status of "2" hides the exam header instead.
					List<String> strlist=Arrays.asList(preferences.getString("SegmentSetTime", "0,10").replace(" ", "").split(","));
					String segmentstatus=strlist.get(0).toString();
					String SegmentSetTime=strlist.get(1).toString();
					if(!segmentstatus.equals("2")){
						startCountdown(SegmentSetTime);
						examHeaderLayout.setVisibility(0);
					}else{
						examHeaderLayout.setVisibility(View.INVISIBLE);
					}
				}
			//提交
			this.scoreTextView = (TextView) findViewById(R.id.ScoreLayout);
			this.scoreTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if(getScoreData(ScoreForGroupNewActivity.this).size() == 0) {
								Toast.makeText(myApp, "当前无匹配的考生", Toast.LENGTH_LONG).show();
								return;
							}
							String fullScore = null;
							List<String> userinfo = new ArrayList<>();
							for (int i = 0; i < studentList.size(); i++) {
								MarkData TotalScore = (MarkData) studentList.get(i).get("markSheet");
								fullScore = TotalScore.MS_Sum;

								if (getSessionId(ScoreForGroupNewActivity.this).equals("0")) {
									// Submission lists full-score or zero-score students the same
									// way, but leaves out those marked "缺考" and does not block on
									// unscored items.
									if( Float.parseFloat(TotalScore.MS_Sum) == calculateTotalScore(ScoreForGroupNewActivity.this, 1, i).doubleValue() && !studentList.get(i).get("itemZhuangtai").toString().equals("缺考") ){

										if (getAllowedFlag(ScoreForGroupNewActivity.this)) {

											userinfo.add(studentList.get(i).get("itemName").toString());
										} else if (getCompletedFlag(ScoreForGroupNewActivity.this)) {
											if (studentList.get(i).get("itemXuehao") != null) {
												userinfo.add(studentList.get(i).get("itemXuehao").toString());
											} else if (studentList.get(i).get("U_Name") != null) {
												userinfo.add(studentList.get(i).get("U_Name").toString());
											}
										} else {
											if (studentList.get(i).get("itemKaohao") != null) {
												userinfo.add(studentList.get(i).get("itemKaohao").toString() + "号");
											}
										}
									}
								}else {
									if (calculateTotalScore(ScoreForGroupNewActivity.this, 1, i).doubleValue() == 0.0 && !studentList.get(i).get("itemZhuangtai").toString().equals("缺考")) {
										if (getAllowedFlag(ScoreForGroupNewActivity.this)) {
											userinfo.add(studentList.get(i).get("itemName").toString());
										} else if (getCompletedFlag(ScoreForGroupNewActivity.this)) {
											if (studentList.get(i).get("itemXuehao") != null) {
												userinfo.add(studentList.get(i).get("itemXuehao").toString());
											} else if (studentList.get(i).get("U_Name") != null) {
												userinfo.add(studentList.get(i).get("U_Name").toString());
											}
										} else {
											if (studentList.get(i).get("itemKaohao") != null) {
												userinfo.add(studentList.get(i).get("itemKaohao").toString() + "号");
											}
										}
									}

									for (int j = 0; j < TotalScore.item_list.size(); j++) {
										for (int k = 0; k < TotalScore.item_list.get(j).children_item_list.size(); k++) {
											children_item children_item = TotalScore.item_list.get(j).children_item_list.get(k);
											// In session "1", items left at "-1" are submitted as
											// "0.00".
											if(children_item.Item_Score.equals("-1") && getSessionId(ScoreForGroupNewActivity.this).equals("1")) {
												children_item.Item_Score = "0.00";
											}
										}
									}
								}
							}
							if(userinfo.size() != 0){
								AlertDialog.Builder b = new AlertDialog.Builder(ScoreForGroupNewActivity.this, 3);

								int sheetCount = markSheet.mark_sheet_list.size();
								String setScoreText = "以下学生成绩为满分";
								if(sheetCount > 1){ //试卷个数
									if(!getSessionId(ScoreForGroupNewActivity.this).equals("0")) {
										setScoreText = "以下学生成绩为零分";
									}
								}else {
									if (getSessionId(ScoreForGroupNewActivity.this).equals("0")) {
										setScoreText = "以下学生成绩为满分"+fullScore+"分";

									} else {
										setScoreText = "以下学生成绩为零分";
									}

								}

								b.setTitle(setScoreText);
								String list = joinWithComma(userinfo);
								b.setMessage(list);
								b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										PublicPara.bflag = false;
											new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
												@Override
												public void onSignature(Object signatureBitmap) {
													setCachedBitmap(ScoreForGroupNewActivity.this, processBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap));
													setCurrentText(ScoreForGroupNewActivity.this, getExamNo(ScoreForGroupNewActivity.this));
													BitmapFactory.Options opts = new BitmapFactory.Options();
													opts.inSampleSize = 15;
													opts.inTempStorage = new byte[5 * 1024];
													BitmapFactory.decodeFile(getSnapshotText(ScoreForGroupNewActivity.this), opts);
												}
											}, getHandler(ScoreForGroupNewActivity.this) ).show();
									}
								});
								b.setNegativeButton("不确定，我要调整", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								b.create().show();
							} else {
									PublicPara.bflag = false;
										new SignatureDialog(ScoreForGroupNewActivity.this, new SignatureCallback() {
											@Override
											public void onSignature(Object signatureBitmap) {
												setCachedBitmap(ScoreForGroupNewActivity.this, processBitmap(ScoreForGroupNewActivity.this, (Bitmap) signatureBitmap));
												setCurrentText(ScoreForGroupNewActivity.this, getExamNo(ScoreForGroupNewActivity.this));
												BitmapFactory.Options opts = new BitmapFactory.Options();
												opts.inSampleSize = 15;
												opts.inTempStorage = new byte[5 * 1024];
												BitmapFactory.decodeFile(getSnapshotText(ScoreForGroupNewActivity.this), opts);
											}
										}, getHandler(ScoreForGroupNewActivity.this)).show();
							}
						}
					});
			this.gradeView = (TextView) findViewById(R.id.ClassLayout);
			LoginInfoType currentLoginInfo = myApp.loginInfo;
			this.groupListView = (MListView) findViewById(R.id.GroupListView);
			this.groupListView.setGroupIndicator(null);
			this.groupListView
					.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						@Override
						public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
							// Returning true consumes the tap, so tapping a group header never
							// expands or collapses it.
							return true;
						}
					});
			// 显示包分界面或者经典界面
			if (myApp.getLoginInfo().IsGroup != null && myApp.getLoginInfo().IsGroup.equals("1") || (myApp.getLoginInfo().AllocateCount != null && !myApp.getLoginInfo().AllocateCount.equals(""))
					&& Integer.valueOf(myApp.getLoginInfo().AllocateCount) > 1) {
				GroupAdapter groupAdapter = this.groupAdapter = new GroupAdapter(this, groupData.get(0).get("U_ID").toString());
				this.groupListView.setAdapter(groupAdapter);

			} else {
				GroupAdapter groupAdapter = this.groupAdapter = new GroupAdapter(this, groupData.get(0).get("U_ID").toString());
				this.groupListView.setAdapter(groupAdapter);
			}
			selectUser(groupData.get(0).get("U_ID").toString());
			totalView = (TextView) findViewById(R.id.TotalScoreTextView);
			totalView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ScoreForGroupNewActivity.this);
					builder.setMessage("请确认是否返回主界面，如果确定则当前评分记录会丢失。");
					builder.setTitle("确认返回主界面");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ScoreForGroupNewActivity.this.finish();
						}
					});

					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();

				}
			});
			// 将时间转换为毫秒
			SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");//设置日期格式
			try {
				Date d1 = df.parse(studentList.get(0).get("itemEndTime").toString());
				Date d2 = df.parse(studentList.get(0).get("itemTime").toString());
				// 毫秒ms
				long diff = d1.getTime() - d2.getTime();
				long days = diff / (1000 * 60 * 60 * 24);
				long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
				long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))
						/ (1000 * 60);
				System.out.println("" + days + "天" + hours + "小时" + minutes + "分");
			} catch (Exception e) {
				Log.i(LogTags.TAG, ""+e);
			}

			hourView = (TextView) findViewById(R.id.time);
			hourView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ScoreForGroupNewActivity.this, SettingActivity.class);
					startActivity(intent);
				}
			});
			subjectView = (TextView) findViewById(R.id.classNum);
			subjectView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("OK ", String.valueOf(currentLoginInfo));
					int groupPosition = -1;
					int childPosition = -1;
					int unGradeCount = 0;
					boolean unGradedFlag = false;
					// Only the currently selected sheet of markSheet is checked, not each
					// student's own copy. In session "1", a "-1" item is counted unless it is
					// Score_Type "0" with an MSI_Score of "0.00" or one containing "-". In other
					// sessions it takes MSI_Score.
					if(markSheet!=null && ((GlobalSetting)getApplication()).getMarkSheet().mark_sheet_list.size() > 0){
						for (int j = 0; j < markSheet.mark_sheet_list.get(currentSheetIndex).item_list.size(); j++) {
							// 记录第一个未打分小题的位置
							if (!unGradedFlag) {
								groupPosition++;
								childPosition = -1;
							}
							for (int k = 0; k < markSheet.mark_sheet_list.get(currentSheetIndex).item_list.get(j).children_item_list.size(); k++) {
								children_item children_item = markSheet.mark_sheet_list.get(currentSheetIndex).item_list.get(j).children_item_list.get(k);
								if (!unGradedFlag) {
									childPosition++;
								}
								if("-1".equals(children_item.Item_Score)) {
									if(getSessionId(ScoreForGroupNewActivity.this).equals("1")) {
										if(children_item.Score_Type.equals("0") ) {
											if(children_item.MSI_Score.equals("0.00") || children_item.MSI_Score.contains("-")) {}
											else {
												unGradeCount++;
												unGradedFlag = true;
											}
										} else{
											unGradeCount++;
											unGradedFlag = true;
										}
									} else {
										children_item.Item_Score = children_item.MSI_Score;
									}
								}
							}
						}
					}
					if (isScoring(ScoreForGroupNewActivity.this)) {
						if (unGradedFlag) {
							getGroupListView(ScoreForGroupNewActivity.this).setSelectedChild(groupPosition, childPosition, true);
							String msg = String.format("还有%d项未打分，请完成打分再预览", unGradeCount);
							new AlertDialog.Builder(ScoreForGroupNewActivity.this)
									.setTitle("提示")
									.setMessage(msg)
									.setPositiveButton("确定",new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) { }
											}).show();
							return;
						}
					} else {
						if (!isSubmitting(ScoreForGroupNewActivity.this) && unGradedFlag) {
							getGroupListView(ScoreForGroupNewActivity.this).setSelectedChild(groupPosition, childPosition, true);
							String msg = String.format("还有%d项未打分，请完成打分再预览", unGradeCount);
							new AlertDialog.Builder(ScoreForGroupNewActivity.this)
									.setTitle("提示")
									.setMessage(msg)
									.setPositiveButton("确定",new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) { }
											}).show();
							return;
						}
					}
					((GlobalSetting)getApplication()).setMarkSheet(markSheet);
					Intent intent = new Intent(ScoreForGroupNewActivity.this, ScoreViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putFloat("ActualScore", getScoreWeight(ScoreForGroupNewActivity.this, 1));
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		this.initViews();
	}
}
