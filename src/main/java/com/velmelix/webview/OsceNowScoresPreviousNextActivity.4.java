package com.velmelix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.score.ScoreHelper;
import app.database.ScoreDbHelper;
import app.local.ScoredFragment;
import app.scoring.PathUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.OrganizeStundentListModle;
import com.tormeza.model.PublicPara;
import com.velmelix.webview.OsceNow.OsceNowScanActivity;
import com.velmelix.webview.tools.GroupView.MListView;
import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;

public class OsceNowScoresPreviousNextActivity extends Activity {

	@SuppressLint("HandlerLeak")
	public Handler handler;
	public SharedPreferences prefs;
	public String studentId;
	public String studentNumber;
	public String examNameValue;
	public TextView examNameView;
	public TextView pageIndexView;
	public String examSessionId;
	public TextView descriptionView;
	public MarkSheet markSheet;

	public RelativeLayout rootLayout;
	public LinearLayout contentLayout;
	public String candidateId;
	public TextView examNumberText;
	public String studentName;

	public DecimalFormat scoreFormat = new DecimalFormat("0.00");
	public List<MListView> listViews;
	public TextView previousLabelView;
	public List<String> remarks;
	public GlobalSetting globalSetting;

	public boolean hasSpecialScore;

	public boolean hideName;

	public String currentId;
	public Timer autoSaveTimer2;
	public Bitmap screenshot;
	public ArrayList<ArrayList<LinkedHashMap<String, Object>>> cachedRecords;

	public boolean blinking;

	public long endTime;

	public ScoreHelper scoreHelper;

	public int selectedIndex = 0;



	/**
	 * 完成评分，返回扫描页
	 */
	public final void saveScoresAndNext() {
		Handler handler = new Handler();
		// The save body runs on a later turn of this thread's message loop, so the navigation code
		// after this call is issued first. Anything that must follow the database writes has to go
		// inside the Runnable.
		handler.post(new Runnable() {
			@Override
			public void run() {
				String[] itemDatas = null;
				String[] itemDatas1 = null;
				//如果当前学生对应多套试卷。
				if(getIntent().getStringExtra("Qu_ID") != null &&  getIntent().getStringExtra("Qu_ID").contains(",")){
					itemDatas = getIntent().getStringExtra("Qu_ID").split(",");
					itemDatas1 = getIntent().getStringExtra("Qu_Code").split(",");
				}
				for(int i =0 ;i<markSheet.mark_sheet_list.size();i++){
					String student_name;
					String Student_num;
					// Without E_ID, the fields are used as they are. With E_ID, null name or
					// number fields fall back to the on-screen text, with parentheses stripped
					// from the number.
					if (loginInfoOf(OsceNowScoresPreviousNextActivity.this).E_ID == null) {
						student_name = studentName;
						Student_num = studentNumber;
					} else {
						student_name = studentName;
						if (student_name == null) {
							student_name = getStudentNameView(OsceNowScoresPreviousNextActivity.this).getText().toString();
						}
						Student_num = studentNumber;
						if (Student_num == null) {
							Student_num = getStudentNumberView(OsceNowScoresPreviousNextActivity.this).getText().toString().replaceAll("\\(", "").replaceAll("\\)", "");
						}
					}
					//Gson处理类
					Gson gson = new Gson();
					MarkSheet.MarkData markData = markSheet.mark_sheet_list.get(i);
					String str = "";
					String filePath = "";
					SQLiteDatabase db = null;

					try {
						// URLDecoder throws IllegalArgumentException on a malformed percent
						// sequence. The fallback then uses MS_Name undecoded, but it still decodes
						// U_TrueName.
						filePath = PathUtils.getStorageDirectory(OsceNowScoresPreviousNextActivity.this,"ScoreLog") + "/" + PathUtils.getTimestamp() + "_" + student_name + "_" + Student_num + "_" + "" + URLDecoder.decode(markData.MS_Name, "UTF-8") + "_" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8") + ".txt";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						try {
							filePath = PathUtils.getStorageDirectory(OsceNowScoresPreviousNextActivity.this,"ScoreLog") + "/" + PathUtils.getTimestamp() + "_" + student_name + "_" + Student_num + "_" + "" + markData.MS_Name + "_" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8") + ".txt";
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					}
					try {
						str = "学工号:" + Student_num + "\r\n" + "考生姓名:" + student_name + "\r\n" + "评委姓名:" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8") + "\r\n" + "提交时间:" + globalSetting.getLatestTime() + "\r\n" + "评分表:" + URLDecoder.decode(markData.MS_Name, "UTF-8") + "\r\n";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e){
						try {
							str = "学工号:" + Student_num + "\r\n" + "考生姓名:" + student_name + "\r\n" + "评委姓名:" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8") + "\r\n" + "提交时间:" + globalSetting.getLatestTime() + "\r\n" + "评分表:" + markData.MS_Name + "\r\n";
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					}
					for (int j = 0; j < markData.item_list.size(); j++) {
						if (markData.item_list.get(j).children_item_list.size() >= 1) {
							for (int h = 0; h < markData.item_list.get(j).children_item_list.size(); h++) {
								MarkSheet.children_item children_item = markData.item_list.get(j).children_item_list.get(h);
								str = str + children_item.Item_Score + "\r\n";
								// Only sheets whose Score_Type is not "0" get a detail id. The
								// first detail whose MSIRD_Score equals Item_Score wins. This
								// mutates markData, so it must run before markData is serialized
								// to JSON below.
								if (!"0".equals(children_item.Score_Type) && children_item.item_detail_list != null) {
									for (int k = 0; k < children_item.item_detail_list.size(); k++) {
										MarkSheet.detail_item detail_item = children_item.item_detail_list.get(k);
										if (detail_item.MSIRD_Score.equals(children_item.Item_Score)) {
											children_item.MSIRD_ID = detail_item.MSIRD_ID;
											break;
										}
									}
								}

							}
						}
					}
					// The total is always two decimals, e.g. 87.5 becomes "87.50".
					str = str + "合计：" + scoreFormat.format(computeScore(OsceNowScoresPreviousNextActivity.this, 1, i));
					// Within each operand, login info must be non-null. The text log is written
					// only when IsAppStore is "0" or absent.
					if(globalSetting.getLoginInfo() != null && (globalSetting.getLoginInfo().IsAppStore != null && globalSetting.getLoginInfo().IsAppStore.equals("0")) || (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore == null)) {
						try {
							File file = new File(filePath);
							if (!file.exists()) {
								Log.d("TestFile", "Create the file:" + filePath);
								file.getParentFile().mkdirs();
								file.createNewFile();
							}
							// Mode "rwd" writes content synchronously to storage. Seeking to the
							// current length makes repeated saves append to the same file rather
							// than overwrite it.
							RandomAccessFile raf = new RandomAccessFile(file, "rwd");
							raf.seek(file.length());
							raf.write(str.getBytes());
							raf.close();
						} catch (Exception e) {
							Log.e("TestFile", "Error on write File:" + e);
						}
					}
					String markDataInfo = gson.toJson(markData);
					// This local shadows the field of the same name for the rest of the loop body.
					GlobalSetting globalSetting = (GlobalSetting) getApplication();
					storeLoginInfo(OsceNowScoresPreviousNextActivity.this, globalSetting.loginInfo);
					ScoreDbHelper helper = new ScoreDbHelper(OsceNowScoresPreviousNextActivity.this);
					db = helper.getWritableDatabase();
					ContentValues cv = new ContentValues();
					String e_id = loginInfoOf(OsceNowScoresPreviousNextActivity.this).E_ID;
					if (e_id == null) {
						markDataInfo = gson.toJson(markData);
						cv.put("e_id", "-1");
						//没有es_id
						if (getExamSessionId(OsceNowScoresPreviousNextActivity.this).equals("")) {
							cv.put("es_id", "-1");
						}else{
							// Only done for the first mark sheet, so a student scored on several
							// sheets is marked submitted and counted once.
							if (i == 0) {
								// With Student_Count "0", the list is not searched and an entry is
								// always appended.
								if(getIntent().getStringExtra("Student_Count")==null || !getIntent().getStringExtra("Student_Count").equals("0")) {
									// A user matching by U_ID or by U_Name is flagged as
									// submitted. When the last index passes without a match, a new
									// entry is appended. If the list is empty, the loop never runs
									// and nothing is added.
									for (int k = 0; k < globalSetting.getUserList().size(); k++) {
										if (globalSetting.getUserList().get(k).U_ID.equals(studentId) || globalSetting.getUserList().get(k).U_Name.equals(studentName)) {
											globalSetting.getUserList().get(k).IsSubmitScore = "1";
											break;
										} else {
											if (k == globalSetting.getUserList().size() - 1) {
												CheckInfoModle.User_List user_list = new CheckInfoModle.User_List();
												user_list.IsSubmitScore = "1";
												user_list.U_ID = studentId;
												user_list.U_TrueName = studentName;
												user_list.U_Name = studentNumber;
												globalSetting.getUserList().add(user_list);
											}
										}
									}
								}else{
									CheckInfoModle.User_List user_list = new CheckInfoModle.User_List();
									user_list.IsSubmitScore = "1";
									user_list.U_ID = studentId;
									user_list.U_TrueName = studentName;
									user_list.U_Name = studentNumber;
									List<CheckInfoModle.User_List> list = globalSetting.getUserList();
									list.add(user_list);
									globalSetting.setUserList(list);
								}
								if(ScoredFragment.checkInfo != null){
									// Scored_Count is a numeric string. It is bumped only when the
									// current record already lists users.
									if (ScoredFragment.checkInfo.recordlist.get(globalSetting.getCurrentIndex()).User_List.size() != 0) {
										ScoredFragment.checkInfo.recordlist.get(globalSetting.getCurrentIndex()).Scored_Count = String.valueOf(Integer.valueOf(ScoredFragment.checkInfo.recordlist.get(globalSetting.getCurrentIndex()).Scored_Count) + 1);
									}
								}
							}
							cv.put("es_id", getExamSessionId(OsceNowScoresPreviousNextActivity.this));
						}
						cv.put("room_id", "-1");
						cv.put("student_id", studentId);
						cv.put("rater_id", loginInfoOf(OsceNowScoresPreviousNextActivity.this).U_ID);
						cv.put("si_score", scoreFormat.format(computeScore(OsceNowScoresPreviousNextActivity.this, 1, i)));
						cv.put("si_item", markSheet.mark_sheet_list.get(i).MS_Name);
						cv.put("ms_id", markSheet.mark_sheet_list.get(i).MS_ID);
						cv.put("eu_id", "-1");
						cv.put("si_items", markDataInfo);
						Log.i("signPath" ,getSignImage(OsceNowScoresPreviousNextActivity.this));
						cv.put("image", getSignImage(OsceNowScoresPreviousNextActivity.this));
						cv.put("remark", remarks.get(i));
						cv.put("student_name", studentName);
						cv.put("student_num", studentNumber);
						// Reduces to: latest time is non-null and non-empty. Otherwise the device
						// clock is used.
						if(globalSetting.getLatestTime()!= null && (globalSetting.getLatestTime() == null || !globalSetting.getLatestTime().equals(""))){
							Log.i("run222" , "222222");
							cv.put("create_time", globalSetting.getLatestTime());
						}else{
							Log.i("run222" , "111111");
							// Local time in the form yyyy-MM-dd HH:mm:ss.
							cv.put("create_time", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));//系统当前时间
						}
						cv.put("uu_id", PathUtils.generateUuid());
						cv.put("score_status", "0");
						try {
							cv.put("judges_name", URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						cv.put("dots", "dots:" + gson.toJson(cachedRecords.get(i)));
						cv.put("unit_code", prefs.getString("companyName", "osve"));
						cv.put("url", prefs.getString("ipconfig", "www.osve.cn:7777"));
						String es_id = "-1";
						if(!getExamSessionId(OsceNowScoresPreviousNextActivity.this).equals("")){
							es_id = getExamSessionId(OsceNowScoresPreviousNextActivity.this);
						}
						if ((studentId != null) && (!studentId.equals("0"))) {
							String rater_id = globalSetting.getLoginInfo().U_ID;
							String student_id = studentId;
							String image = "0";
							int update = db.update("studentinfo", cv, "rater_id =?  and student_id =?  and e_id =?  and ms_id =?  and es_id =? ", new String[]{ rater_id , student_id, image, markSheet.mark_sheet_list.get(i).MS_ID,es_id});
							// Any row count other than exactly 1, including 0, falls through to an
							// insert.
							if (update != 1) {
								Log.i("update20241217", "run: " + update);
								db.insert("studentinfo", "", cv);
							}
						} else {
							db.insert("studentinfo", "", cv);
						}

						//从路人列表中移除已评分的考生
						List<OrganizeStundentListModle.recordList> list = globalSetting.getRecordList();
						if (list != null) {
							for (int j = 0; j < list.size(); j++) {
								if (list.get(j).U_ID.toString().equals(studentId)) {
									list.remove(j);
								}
							}
						}
					} else {
						markDataInfo = gson.toJson(markData);
						cv.put("e_id", loginInfoOf(OsceNowScoresPreviousNextActivity.this).E_ID);
						cv.put("es_id", loginInfoOf(OsceNowScoresPreviousNextActivity.this).ES_ID);
						cv.put("room_id", loginInfoOf(OsceNowScoresPreviousNextActivity.this).Room_ID);
						cv.put("student_id", studentId);
						cv.put("rater_id", loginInfoOf(OsceNowScoresPreviousNextActivity.this).U_ID);
						cv.put("si_score", scoreFormat.format(computeScore(OsceNowScoresPreviousNextActivity.this, 1, i)));
						cv.put("si_item", markSheet.mark_sheet_list.get(i).MS_Name);
						cv.put("ms_id", markSheet.mark_sheet_list.get(i).MS_ID);
						cv.put("eu_id", loginInfoOf(OsceNowScoresPreviousNextActivity.this).EU_ID);
						cv.put("si_items", markDataInfo);
						// A null signature path is stored as "0", which the update at the end of
						// this branch matches on.
						if (getSignImage(OsceNowScoresPreviousNextActivity.this) == null) {
							cv.put("image", "0");
						} else {
							cv.put("image", getSignImage(OsceNowScoresPreviousNextActivity.this));
						}
						cv.put("remark", remarks.get(i));
						if (studentName == null) {
							cv.put("student_name", getStudentNameView(OsceNowScoresPreviousNextActivity.this).getText().toString());
						} else {
							cv.put("student_name", studentName);
						}
						if (studentNumber == null) {
							cv.put("student_num", getStudentNumberView(OsceNowScoresPreviousNextActivity.this).getText().toString().replaceAll("\\(", "").replaceAll("\\)", ""));
						} else {
							cv.put("student_num", studentNumber);
						}
						if(itemDatas != null){
							cv.put("qu_id", itemDatas[i]);
						}else{
							cv.put("qu_id", "");
						}
						if(getIntent().getStringExtra("Qu_ID") != null){
							cv.put("qu_code", itemDatas1[i]);
						}

						cv.put("url", prefs.getString("ipconfig", "www.osve.cn:7777"));
						cv.put("unit_code", prefs.getString("companyName", "osve"));
						if(globalSetting.getLatestTime()!= null && (globalSetting.getLatestTime() == null || !globalSetting.getLatestTime().equals(""))){
							cv.put("create_time", globalSetting.getLatestTime());
						}else{
							Log.i("run222" , "111111");
							cv.put("create_time", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));//系统当前时间
						}
						cv.put("uu_id", PathUtils.generateUuid());
						cv.put("score_status", "0");
						// This later put replaces the studentId stored above. Rows in this branch
						// are therefore keyed and matched on globalSetting.token.
						cv.put("student_id",globalSetting.token);
						try {
							cv.put("judges_name", URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8"));
							cv.put("exam_name", URLDecoder.decode(globalSetting.getLoginInfo().E_Name, "UTF-8"));
							cv.put("station_name", URLDecoder.decode(globalSetting.getLoginInfo().ES_Name, "UTF-8"));
							// When several rows share the token's U_ID, the last one's class name
							// is kept.
							for(int j =0 ;j<globalSetting.rowList.size();j++){
								if(globalSetting.rowList.get(j).get("U_ID").equals(globalSetting.token)){
									cv.put("class_name", URLDecoder.decode(globalSetting.rowList.get(j).get("itemBanJi").toString(), "UTF-8"));
								}
							}
							cv.put("room_names", URLDecoder.decode(globalSetting.getLoginInfo().Room_Name, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						//已有该考生该评分表的记录时更新，否则插入
						if(globalSetting.getRecordMaps() != null && globalSetting.getRecordMaps().size() >0 ){
							for(int j=0;j<globalSetting.getRecordMaps().size();j++){
								Type type = new TypeToken<MarkSheet.MarkData>() {}.getType();
								MarkSheet.MarkData mark_data = gson.fromJson(globalSetting.getRecordMaps().get(j).get("marksheet").toString(), type);

								if(globalSetting.getRecordMaps().get(j).get("Student_ID").toString().equals(globalSetting.token) && mark_data.MS_ID.equals(markSheet.mark_sheet_list.get(i).MS_ID)){
									ContentValues cv2 = new ContentValues();
									cv2.put("si_items", markDataInfo);
									cv.put("create_time", globalSetting.getLatestTime());
									cv2.put("si_score", scoreFormat.format(computeScore(OsceNowScoresPreviousNextActivity.this, 1, i)));
									cv2.put("remark", remarks.get(i));
									if(getIntent().getStringExtra("Qu_ID") != null){
										cv2.put("qu_code", itemDatas1[i]);
										cv2.put("qu_id", itemDatas[i]);
									}else{
										cv2.put("qu_code", "");
										cv2.put("qu_id", "");
									}
									// The update targets only rows whose image column is "0".
									db.update("studentinfo", cv2, "eu_id =?  and e_id =?  and student_id =?  and image =?  and ms_id =? ", new String[]{globalSetting.getLoginInfo().EU_ID,globalSetting.getLoginInfo().E_ID,globalSetting.token, "0",markSheet.mark_sheet_list.get(i).MS_ID});
									break;
								}else{
									if(j==globalSetting.getRecordMaps().size()-1){
										Log.i("zzz","run222 ");
										db.insert("studentinfo", "", cv);
									}
								}
							}
						}else{
							Log.i("zzz","run333");
							db.insert("studentinfo", "", cv);
						}
					}
					// The exam-type check and the close happen once, after the last mark sheet's
					// row is written.
					if(i == markSheet.mark_sheet_list.size()-1){
						if (globalSetting.getLoginInfo().E_Type != null
								&& (!globalSetting.getLoginInfo().E_Type.equals("1"))) {
							finishScoring(OsceNowScoresPreviousNextActivity.this);
						}
						db.close();
					}
				}

			}
		});
		Intent intent = new Intent();
		SharedPreferences localSp = getSharedPreferences("user_info", 0);
		Log.i("ContentValues", "addScoreInfo: "+localSp.getString("putExtra",null));
		// For an exam type other than "1", no activity is started here. For those, the Runnable
		// calls finishScoring after the last sheet.
		if(globalSetting.getLoginInfo().E_ID != null){
			if (globalSetting.getLoginInfo().E_Type != null
					&& (!globalSetting.getLoginInfo().E_Type.equals("1"))) {
				return;
			}
			// putExtra "0" leads to ScanScoreActivity and "1" to MainActivity. Any other value
			// leaves the intent without a target class.
			if (localSp.getString("putExtra",null)!= null && localSp.getString("putExtra",null).equals("0")) {
				intent.setClass(OsceNowScoresPreviousNextActivity.this, ScanScoreActivity.class);
			}else if (localSp.getString("putExtra",null)!= null && localSp.getString("putExtra",null).equals("1")){
				intent.setClass(OsceNowScoresPreviousNextActivity.this, MainActivity.class);
			}

			// CLEAR_TOP finishes the activities stacked above an existing instance of the target,
			// instead of piling another one on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PublicPara.bflag = false;
			startActivity(intent);
		}else{
			PublicPara.bflag = false;
			intent.setClass(OsceNowScoresPreviousNextActivity.this, OsceNowScanActivity.class);
			// activity = 1 tells the scan screen that walk-in candidates remain in the record
			// list; 0 means none.
			if(globalSetting.getRecordList()!=null && globalSetting.getRecordList().size()>0){//有路人
				intent.putExtra("activity", 1);
			}else{//没有路人
				intent.putExtra("activity", 0);
			}
			// checkScore is passed only when a session id is set.
			if(!examSessionId.equals("")){
				intent.putExtra("checkScore","1");
			}
			startActivity(intent);

		}
	}

}
