package com.velmelix.webview;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.database.ScoreDbHelper;
import app.local.ScoredFragment;
import app.score.AnimatedMessageDialog;
import app.scoring.AppUtils;

import com.google.gson.Gson;
import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.OrganizeStundentListModle;
import com.tormeza.model.PublicPara;
import com.velmelix.webview.OsceNow.OsceNowScanActivity;
import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ScoreActivity extends Activity{

	public MarkSheet.MarkData markData;
	public boolean isKeyDown;
	public SharedPreferences prefs;
	public String answerTag;
	public String scoreText;
	public String studentId;
	public TextView titleText;
	public LinearLayout.LayoutParams layoutParams;
	public ImageView imageView;
	public TextView messageText;
	public GlobalSetting globalSetting;
	public LinearLayout contentLayout3;
	public LinearLayout rootLayout;
	public TextView labelText;
	public TextView valueText;
	public RelativeLayout headerLayout;
	public LinearLayout itemLayout;
	public TextView detailText;
	public ExpandableListView expandableListView;
	public AnimatedMessageDialog adapter;
	public String examName;
	public MarkSheet markSheet;
	public Button actionButton;
	public TextView summaryText;
	public int markSheetIndex = 0;
	public String comment = "";
	public DecimalFormat scoreFormat = new DecimalFormat("0.00");
	public Boolean dbNoScoreFlag;
	public String checkId;
	public ArrayList<LinkedHashMap<String, Object>> dotList;

	/**
	 * 保存业务
	 */
	public final void saveScore() {
		/**
		 * 保存评分内容
		 */
		final Handler saveHandle = new Handler();
		// This builds the log file and the database row from markData and the login info. It opens
		// a database connection per save and closes it at the end.
		Runnable runnable2 = new Runnable() {
			@Override
			public void run() {
				Gson gson = new Gson();
				if (getLoginInfo(ScoreActivity.this) == null) {
					GlobalSetting app = (GlobalSetting) getApplication();
					setLoginInfo(ScoreActivity.this, app.loginInfo);
				}
				String student_name,student_num;
				if(getLoginInfo(ScoreActivity.this).E_ID ==null){
					student_name = answerTag;
					student_num = scoreText;
				}else {
					student_name = getTimeStatusView(ScoreActivity.this).getText().toString();
					if (getTimerLabel(ScoreActivity.this).getText().toString().contains("(")){
						// This drops the first and last characters, assuming the label is wrapped
						// in parentheses, e.g. "(1001)" gives "1001". The check only looks for "("
						// anywhere in the text.
						student_num = getTimerLabel(ScoreActivity.this).getText().toString().substring(1,getTimerLabel(ScoreActivity.this).getText().toString().length()-1);
					}else{
						student_num = getTimerLabel(ScoreActivity.this).getText().toString();
					}
				}
				String logsFilePath = "";
				try {
					// URLDecoder throws IllegalArgumentException on a malformed escape such as a
					// lone "%". The fallback then uses the raw MS_Name, but the judge name is
					// still decoded.
					logsFilePath = AppUtils.getStorageDirectory(ScoreActivity.this, "ScoreLog") + "/" + AppUtils.getTimestamp() + "_" + student_name + "_" + student_num + "_" + URLDecoder.decode(markData.MS_Name, "UTF-8")+ "_" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8") + ".txt";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}catch (IllegalArgumentException e1){
					try {
						logsFilePath = AppUtils.getStorageDirectory(ScoreActivity.this, "ScoreLog") + "/" + AppUtils.getTimestamp() + "_" + student_name + "_" + student_num + "_" + markData.MS_Name+ "_" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8") + ".txt";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				String content = "";
				try {
					content = "学工号:" + student_num
						+ "\r\n考生姓名:" + student_name
						+ "\r\n评委姓名:" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8")
						+ "\r\n提交时间:" + globalSetting.getLatestTime()
						+ "\r\n评分表:" + URLDecoder.decode(markData.MS_Name, "UTF-8")
						+ "\r\n";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}catch (IllegalArgumentException e1){
					try {
						content = "学工号:" + student_num
								+ "\r\n考生姓名:" + student_name
								+ "\r\n评委姓名:" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8")
								+ "\r\n提交时间:" + globalSetting.getLatestTime()
								+ "\r\n评分表:" + markData.MS_Name
								+ "\r\n";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				for (int k = 0; k < markData.item_list.size(); k++) {
					if (markData.item_list.get(k).children_item_list.size() >= 1) {
						for (int i = 0; i < markData.item_list.get(k).children_item_list.size(); i++) {
							MarkSheet.children_item data = markData.item_list.get(k).children_item_list.get(i);
							content += data.Item_Score + "\r\n";
							if (!"0".equals(data.Score_Type) && data.item_detail_list != null) { // 如果评分类型为指标评分(不是自由评分类型)
								for (int j = 0; j < data.item_detail_list.size(); j++) {
									MarkSheet.detail_item detail = data.item_detail_list.get(j);
									// The match compares score strings, so a detail counts only if
									// it is formatted exactly like Item_Score. The first match
									// wins. Its MSIRD_ID is written into markData, which must
									// happen before the toJson call that stores si_items.
									if (detail.MSIRD_Score.equals(data.Item_Score)) { // 记录与所得分值对应的细则ID
									    data.MSIRD_ID = detail.MSIRD_ID;
										break;
									}
								}
							}
						}
					}
				}
				// The total is formatted to two decimals, e.g. 7.5 becomes "7.50".
				content += "合计：" + scoreFormat.format(calculateScore(ScoreActivity.this, 1));
				// && binds tighter than ||. The log file is written only when login info exists
				// and IsAppStore is "0" or null.
				if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore != null && globalSetting.getLoginInfo().IsAppStore.equals("0") ||
						globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore == null) {
					try {
						File file = new File(logsFilePath);
						if (!file.exists()) {
							Log.d("TestFile", "Create the file:" + logsFilePath);
							file.getParentFile().mkdirs();
							file.createNewFile();
						}
						// "rwd" writes content and data synchronously. Seeking to the file length
						// makes each save append to the file. getBytes uses the platform default
						// charset.
						RandomAccessFile raf = new RandomAccessFile(file, "rwd");
						raf.seek(file.length());
						raf.write(content.getBytes());
						raf.close();
					} catch (Exception e) {
						Log.e("TestFile", "Error on write File:" + e);
					}
				}
				String jsonValue = gson.toJson(markData);

				// perform DB
				GlobalSetting app = (GlobalSetting) getApplication();
				// Login info is reset from the application before every save, whatever was set
				// above.
				setLoginInfo(ScoreActivity.this, app.loginInfo);
				ScoreDbHelper dbh = new ScoreDbHelper(ScoreActivity.this);
				SQLiteDatabase db = dbh.getWritableDatabase();
				ContentValues scoreData = new ContentValues();
                // Without an exam id, e_id is stored as "-1" and the row is keyed on the local
                // student fields.
                if (getLoginInfo(ScoreActivity.this).E_ID == null) {
                	String up = gson.toJson(markData);
					scoreData.put("e_id", "-1");
					// An empty last message stores es_id "-1" and skips the submitted-student
					// bookkeeping.
					if(getLastMessage(ScoreActivity.this).equals("")){
						scoreData.put("es_id", "-1");
					}else{
						// A count of "0" means the student is appended directly, with no search
						// for an existing entry.
						if (getIntent().getStringExtra("Student_Count") != null && getIntent().getStringExtra("Student_Count").equals("0")){
							CheckInfoModle.User_List userList = new CheckInfoModle.User_List();
							userList.IsSubmitScore = "1";
							userList.U_ID = studentId;
							userList.U_TrueName = answerTag;
							userList.U_Name = scoreText;
							List<CheckInfoModle.User_List> userLists = app.getUserList();
							userLists.add(userList);
							app.setUserList(userLists);
						} else{
							// Students are matched by U_ID or by U_Name against answerTag. A new
							// entry is appended only after the last element fails to match, so an
							// empty list gets nothing added.
							for (int i=0; i<app.getUserList().size(); i++){
								if (((CheckInfoModle.User_List) app.getUserList().get(i)).U_ID.equals(studentId) || ((CheckInfoModle.User_List) app.getUserList().get(i)).U_Name.equals(answerTag)){
									((CheckInfoModle.User_List) app.getUserList().get(i)).IsSubmitScore="1";
									break;
								}
								//遍历到最后一条时说明没找到当前的  这条
								if (i == app.getUserList().size()-1){
									CheckInfoModle.User_List userList = new CheckInfoModle.User_List();
									userList.IsSubmitScore = "1";
									userList.U_ID = studentId;
									userList.U_TrueName = answerTag;
									userList.U_Name = scoreText;
									app.getUserList().add(userList);
								}
						  	}
						}
                      if(ScoredFragment.checkInfo != null) {
						   // Scored_Count is kept as a string and must parse as an integer. For
						   // example, "3" becomes "4".
						   ScoredFragment.checkInfo.recordlist.get(app.getCurrentIndex()).Scored_Count=String.valueOf(Integer.valueOf(ScoredFragment.checkInfo.recordlist.get(app.getCurrentIndex()).Scored_Count)+1);
					  }
						scoreData.put("es_id",  getLastMessage(ScoreActivity.this));
					}
					scoreData.put("unit_code", prefs.getString("companyName", "examco"));
					scoreData.put("url", prefs.getString("ipconfig", "www.examco.example:7777"));
					scoreData.put("room_id", "-1");
					scoreData.put("student_id", studentId);
					scoreData.put("rater_id", getLoginInfo(ScoreActivity.this).U_ID);
					scoreData.put("si_score", scoreFormat.format(calculateScore(ScoreActivity.this, 1)));
					//si_item用于存储评分表的名称
					scoreData.put("si_item", markData.MS_Name);
					scoreData.put("ms_id", markData.MS_ID);
					scoreData.put("eu_id", "-1");
					scoreData.put("si_items", up);
					Log.i("signPath",getExamName(ScoreActivity.this));
					scoreData.put("image", getExamName(ScoreActivity.this));
					scoreData.put("remark", comment);
					scoreData.put("student_name", answerTag);
					scoreData.put("student_num", scoreText);
					// A missing or empty latest time falls back to the device clock in "yyyy-MM-dd
					// HH:mm:ss" format.
					if (app.getLatestTime() == null || (app.getLatestTime()!= null && app.getLatestTime().equals(""))) {
						Log.i("run222","111111");
						scoreData.put("create_time", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
					} else {
						Log.i("run222","222222");
						scoreData.put("create_time", app.getLatestTime());
					}
					scoreData.put("uu_id", AppUtils.generateUuid());
					scoreData.put("score_status", "0");
					try {
						scoreData.put("judges_name", URLDecoder.decode(app.getLoginInfo().U_TrueName, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The stored value is the text "dots:" followed by the JSON of dotList. A null
					// list gives "dots:null".
					scoreData.put("dots","dots:"+gson.toJson(dotList));
					String mPe_ID = "-1";
					if(!getLastMessage(ScoreActivity.this).equals("")) {
						mPe_ID = getLastMessage(ScoreActivity.this);
					}
					// A null or "0" studentId never tries an update and always inserts.
					if(studentId!=null && !studentId.equals("0")) {
						// The update must hit exactly one row. Zero rows, or several, both lead to
						// a new row being inserted.
						int uu = db.update("studentinfo", scoreData, "rater_id =?  and student_id =?  and e_id =?  and ms_id =?  and es_id =? ", new String[]{app.getLoginInfo().U_ID,studentId,"0",markData.MS_ID,mPe_ID});
						if (uu != 1) {
							Log.i("update20241217", "run: " + uu);
							db.insert("studentinfo", "", scoreData);
						}
					}else {
						db.insert("studentinfo", "", scoreData);
					}
					if (app.getRecordList() != null) {
						for (int i = 0; i < app.getRecordList().size(); i++) {
							if (((OrganizeStundentListModle.recordList) app.getRecordList().get(i)).U_ID.toString().equals(studentId)){
								// The break is required because removing shifts the later indices.
								// Only the first matching record is removed.
								app.getRecordList().remove(i);
								break;
							}
						}
					}

                } else {
					scoreData.put("unit_code", prefs.getString("companyName", "examco"));
					scoreData.put("url", prefs.getString("ipconfig", "www.examco.example:7777"));
					scoreData.put("e_id", getLoginInfo(ScoreActivity.this).E_ID);
					scoreData.put("es_id", getLoginInfo(ScoreActivity.this).ES_ID);
					scoreData.put("room_id", getLoginInfo(ScoreActivity.this).Room_ID);
					scoreData.put("student_id", app.token);
					scoreData.put("rater_id", getLoginInfo(ScoreActivity.this).U_ID);
					scoreData.put("si_score", scoreFormat.format(calculateScore(ScoreActivity.this, 1)));
					scoreData.put("si_item", markData.MS_Name);
					scoreData.put("ms_id", markData.MS_ID);
					scoreData.put("eu_id", getLoginInfo(ScoreActivity.this).EU_ID);
					scoreData.put("si_items", jsonValue);
					scoreData.put("create_time", app.getLatestTime());
					scoreData.put("student_name", getTimeStatusView(ScoreActivity.this).getText().toString());
                    if (getTimerLabel(ScoreActivity.this).getText().toString().contains("(")){
						scoreData.put("student_num", getTimerLabel(ScoreActivity.this).getText().toString().substring(1,getTimerLabel(ScoreActivity.this).getText().toString().length()-1));
					}else{
						scoreData.put("student_num", getTimerLabel(ScoreActivity.this).getText().toString());
					}
					scoreData.put("score_status","0");
					try {
						scoreData.put("judges_name", URLDecoder.decode(app.getLoginInfo().U_TrueName, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					try {
						scoreData.put("exam_name", URLDecoder.decode(app.getLoginInfo().E_Name, "UTF-8"));
						scoreData.put("station_name", URLDecoder.decode(app.getLoginInfo().ES_Name, "UTF-8"));
						// There is no break here, so when several rows share the token, the last
						// match sets class_name.
						for (int i = 0; i < app.rowList.size();i++){
							if (app.rowList.get(i).get("U_ID").equals(app.token)){
								scoreData.put("class_name", URLDecoder.decode(app.rowList.get(i).get("itemBanJi").toString(), "UTF-8"));
							}
						}
						scoreData.put("room_names", URLDecoder.decode(app.getLoginInfo().Room_Name, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// A null exam name is stored as "0", which is the marker the update below
					// relies on.
					if (getExamName(ScoreActivity.this) == null){
						scoreData.put("image", "0");
					}else{
						scoreData.put("image", getExamName(ScoreActivity.this));
					}
					if (getIntent().getStringExtra("Qu_ID") != null){
						// Every colon is removed from the status text before it is stored as
						// qu_code.
						scoreData.put("qu_code", getStatusView(ScoreActivity.this).getText().toString().replaceAll(":", ""));
						scoreData.put("qu_id",getIntent().getStringExtra("Qu_ID"));
					}else {
						scoreData.put("qu_code", "");
						scoreData.put("qu_id",  "");
					}
					scoreData.put("uu_id", AppUtils.generateUuid());
					scoreData.put("remark", comment);

					// A rescore always inserts a fresh row and never updates the earlier one.
					if (getIntent().getStringExtra("againScores") == null) {
						if (app.getRecordMaps() != null && app.getRecordMaps().size() > 0) {
							// Only the first record map with the same student and sheet is
							// updated. The insert runs only when the loop reaches the last index
							// without a match. A null or empty list always inserts.
							for (int i = 0; i < app.getRecordMaps().size(); i++) {
								if (((HashMap) app.getRecordMaps().get(i)).get("Student_ID").toString().equals(app.token) && ((HashMap) app.getRecordMaps().get(i)).get("MS_ID").toString().equals(markData.MS_ID)) {
									Log.i("zzz", "run111 ");
									ContentValues scoreData1 = new ContentValues();
									scoreData1.put("si_items", jsonValue);
									scoreData1.put("ms_id", markData.MS_ID);
									if (getIntent().getStringExtra("Qu_ID") != null) {
										scoreData1.put("qu_code", getStatusView(ScoreActivity.this).getText().toString().replaceAll(":", ""));
										if (getIntent().getStringExtra("Qu_ID") != null && !getIntent().getStringExtra("Qu_ID").equals("")) {
											scoreData1.put("qu_id", getIntent().getStringExtra("Qu_ID"));
										}
									} else {
										scoreData1.put("qu_code", "");
										scoreData1.put("qu_id", "");
									}
									scoreData.put("create_time", app.getLatestTime());
									scoreData1.put("si_score", scoreFormat.format(calculateScore(ScoreActivity.this, 1)));
									scoreData1.put("remark", comment);
									// This overwrites the stored row for this session and student
									// only where image is "0", which is the value written when no
									// exam name was available.
									db.update("studentinfo", scoreData1, "eu_id =?  and e_id =?  and student_id =?  and image =? ", new String[]{app.getLoginInfo().EU_ID, app.getLoginInfo().E_ID, app.token,"0"});
									break;
								}
								if (i == app.getRecordMaps().size() - 1) {
									Log.i("zzz", "run222 ");
									db.insert("studentinfo", "", scoreData);
								}
							}
						} else {
							Log.i("zzz","run333");
							db.insert("studentinfo", "", scoreData);
						}
					}else {
						db.insert("studentinfo", "", scoreData);
					}
				}
				db.close();
			}
		};
		// The Handler is bound to the calling thread's looper, so the save runs only after
		// saveScore returns. The navigation below is therefore issued before any log, database or
		// list change in the runnable has happened.
		saveHandle.post(runnable2);

		Intent intent = new Intent();

		SharedPreferences user_info1 = getSharedPreferences("user_info", 0);
		Log.i("ContentValues", "addScoreInfo: " + user_info1.getString("putExtra", null));
		//E_ID不为空
		if (globalSetting.getLoginInfo().E_ID !=null){
			// A "0" opens the scan screen and a "1" opens the main screen. Any other value,
			// including none, starts no activity.
			if (user_info1.getString("putExtra", null) != null && user_info1.getString("putExtra", null).equals("0")){
				intent.setClass(ScoreActivity.this,ScanScoreActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else if (user_info1.getString("putExtra", null) != null && user_info1.getString("putExtra", null).equals("1")){
				intent.setClass(ScoreActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			PublicPara.bflag = false;
		}else {
			//E_ID为空时
			PublicPara.bflag = false;
			intent.setClass(this, OsceNowScanActivity.class);
			// This count is read before the posted save removes the scored student from the record
			// list, so that student is still counted here.
			if(globalSetting.getRecordList()!=null && globalSetting.getRecordList().size() > 0){
				intent.putExtra("activity",1);
			}else{
				intent.putExtra("activity",0);
			}
			// checkId must be non-null here. Any non-empty value marks the next screen as a score
			// check.
			if (!checkId.equals("")) {
				intent.putExtra("checkScore","1");
			}
			startActivity(intent);
		}
	}
}
