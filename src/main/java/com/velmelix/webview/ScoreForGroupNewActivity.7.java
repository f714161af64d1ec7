package com.velmelix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.database.ScoreDbHelper;
import app.local.ScoredFragment;
import app.score.WeakImageSpan;
import app.scoring.PathUtils;
import com.google.gson.Gson;
import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.OrganizeStundentListModle;
import com.tormeza.model.PublicPara;
import com.velmelix.webview.OsceNow.OsceNowScanActivity;
import com.velmelix.webview.tools.GroupView.HorizonScrollView;
import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Scores a group of students on one screen. remarks and the icon, prompt and comment view lists
 * share studentList's positions.
 */
public class ScoreForGroupNewActivity extends Activity implements ExamCallbackManager.ActivityResultListener {
	public boolean isExamActive;
	public long lastTickTime;
	public String currentText;
	public List<HashMap<String, Object>> studentList; // 考生
	public TextView scoreTextView;
	public GlobalSetting globalSetting;
	public TextView scoreView;
	public TextView timeView;
	public TextView countView;
	public RelativeLayout first_layout;
	public LoginInfoType loginInfo;
	public String scoreMode;
	public HorizonScrollView headScrollView;
	public MarkSheet markSheet;
	public HorizonScrollView bodyScrollView;
	public TextView tipView;
	public long elapsedMillis;
	public SharedPreferences preferences;
	public Timer timer;
	public String esId = "";
	public List<String> remarks;
	public List<ImageView> emptyIcons;
	public List<TextView> addCommentViews;
	public List<TextView> commentViews;
	public Gson gson;
	public Boolean autoScoreFlag;
	public Boolean hasUnscored;
	@SuppressLint("HandlerLeak")
	public Handler handler;
	public boolean sure_score;

	public final void saveAndNavigate() {
		// The posted runnable is queued on this thread's looper, so the navigation below starts
		// before any student is saved; the file and database writes run afterwards.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < studentList.size(); i++) {
					if(globalSetting.getLoginInfo().E_Type!=null&&!globalSetting.getLoginInfo().E_Type.equals("1")){
						// Runs once per save, on the last student, and only when E_Type is set and
						// is not "1".
						if(i==studentList.size()-1)ScoreForGroupNewActivity.retryFetchScore(ScoreForGroupNewActivity.this, globalSetting.token);
						Map<String, String> map = new HashMap<String, String>();
						if (globalSetting.getExamNo() != null) {
							map.put("Student_ID", globalSetting.getExamNo());
						}
						String con = "StudentFinish " + gson.toJson(map);
						Intent intent = new Intent();
						intent.setAction("com.upload.BroadcastReceiver");
						intent.putExtra("sendContent", con);
						sendBroadcast(intent);
						GlobalSetting globalSetting = (GlobalSetting) getApplication();
						for (HashMap<String,Object> hashMap:globalSetting.rowList){
							String sUid = (String) hashMap.get("U_ID");
							String name = (String) hashMap.get("itemName");
							// A token with commas names several students; the position j in that
							// list picks the score. For token "a,b,c" and U_ID "b", j is 1, and a
							// score of 7.5 is stored as "7.50".
							if(globalSetting.token.contains(",")){
								for (int j = 0; j < globalSetting.token.split(",").length; j++) {
									if(sUid.equals(globalSetting.token.split(",")[j])){
										hashMap.put("itemZhuangtai", "未上传");
										hashMap.put("itemFenshu", String.valueOf(new DecimalFormat("0.00").format(ScoreForGroupNewActivity.calculateScore(ScoreForGroupNewActivity.this, 1, j))));
										break;
									}
								}
							}
							else if(sUid.equals(globalSetting.token)){
								hashMap.put("itemZhuangtai", "未上传");
								hashMap.put("itemFenshu", String.valueOf(ScoreForGroupNewActivity.getScoreWeight(ScoreForGroupNewActivity.this, 1)));
								Log.i("zzz123","sUid "+sUid+"--itemZhuangtai"+hashMap.get("itemZhuangtai")+"--name"+name);
								break;
							}
						}
						// Only a single-student token can match here; a comma list never equals
						// one U_ID. The value from the loop above is replaced with a two-decimal
						// string.
						for (HashMap<String,Object> hashMap:globalSetting.rowList){
							if(hashMap.get("U_ID").equals(globalSetting.token)){
								hashMap.put("itemFenshu",String.format("%.2f", ScoreForGroupNewActivity.getScoreWeight(ScoreForGroupNewActivity.this, 1)));
								break;
							}
						}
					}
					// An absent student is only announced by U_ID. No log file or database row is
					// written.
					if(studentList.get(i).get("itemZhuangtai").equals("缺考")){
						ScoreForGroupNewActivity.speakMessage(ScoreForGroupNewActivity.this, studentList.get(i).get("U_ID").toString());
					}else{
						String studentName = studentList.get(i).get("itemName").toString();
						String studentNum = studentList.get(i).get("itemXuehao").toString();

						Gson gson = new Gson();
						MarkSheet.MarkData mk = (MarkSheet.MarkData) studentList.get(i).get("markSheet");
						//生成txt存储
						String fileName = "";
						try {
							fileName = PathUtils.getDirPath(ScoreForGroupNewActivity.this, "ScoreLog") + "/" + PathUtils.getTimeStamp() + "_" + studentName
									+ "_" + studentNum + "_" + URLDecoder.decode(mk.MS_Name, "UTF-8") + "_" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName ,"UTF-8") + ".txt";//数据目录
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						String content = "";
						try {
							content = "学工号:" + studentNum + "\r\n" + "考生姓名:" + studentName + "\r\n"
									+ "评委姓名:" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8") + "\r\n"
									+ "提交时间:" + globalSetting.getLatestTime() + "\r\n"
									+ "评分表:" + URLDecoder.decode(mk.MS_Name, "UTF-8") + "\r\n";
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Only items with at least one child add lines, one Item_Score per child.
						for (int a = 0; a < mk.item_list.size(); a++) {
							if (mk.item_list.get(a).children_item_list.size() >= 1)
							{
								for (int b = 0; b < mk.item_list.get(a).children_item_list.size(); b++) {
									MarkSheet.children_item citem = mk.item_list.get(a).children_item_list.get(b);
									content += citem.Item_Score + "\r\n";
									if (citem.Score_Type != "0" && citem.item_detail_list != null)//查找话术ID
									{
										// The first detail whose score matches wins. Later matches
										// are ignored.
										for (int c = 0; c < citem.item_detail_list.size(); c++) {
											MarkSheet.detail_item detailitem = citem.item_detail_list.get(c);
											if (detailitem.MSIRD_Score == citem.Item_Score) {
												citem.MSIRD_ID = detailitem.MSIRD_ID;
												break;
											}
										}
									}
								}
							}
						}
						content += "合计：" + String.format("%.2f",  ScoreForGroupNewActivity.calculateScore(ScoreForGroupNewActivity.this, 1, i));
						try {
							File file1 = new File(fileName);
							if (!file1.exists()) {
								Log.d("TestFile", "Create the file:" + fileName);
								file1.getParentFile().mkdirs();
								file1.createNewFile();
							}
							// "rwd" writes content through to storage on each write. Seeking to
							// the end appends, so a file with the same name grows, not overwrites.
							RandomAccessFile raf = new RandomAccessFile(file1, "rwd");
							raf.seek(file1.length());
							raf.write(content.getBytes());
							raf.close();
						} catch (java.lang.Exception e1) {
							Log.e("TestFile", "Error on write File:" + e1);
						}

						// Serialized only after the matching loop above has copied MSIRD_ID into
						// each child item, so the stored JSON carries those IDs.
						String str = gson.toJson(mk);
						GlobalSetting globalSetting = (GlobalSetting) getApplication();
						ScoreForGroupNewActivity.setLoginInfo(ScoreForGroupNewActivity.this, globalSetting.loginInfo);
						ScoreDbHelper dbHelper = new ScoreDbHelper(ScoreForGroupNewActivity.this);
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						final ContentValues cv = new ContentValues();
						cv.put("e_id", ScoreForGroupNewActivity.getLoginInfo(ScoreForGroupNewActivity.this).E_ID);
						cv.put("es_id", ScoreForGroupNewActivity.getLoginInfo(ScoreForGroupNewActivity.this).ES_ID);
						cv.put("room_id", ScoreForGroupNewActivity.getLoginInfo(ScoreForGroupNewActivity.this).Room_ID);
						cv.put("student_id", studentList.get(i).get("U_ID").toString());
						cv.put("rater_id", ScoreForGroupNewActivity.getLoginInfo(ScoreForGroupNewActivity.this).U_ID);
						cv.put("si_score", String.format("%.2f",  ScoreForGroupNewActivity.calculateScore(ScoreForGroupNewActivity.this, 1, i)));
						cv.put("si_item", mk.MS_Name);
						cv.put("ms_id", mk.MS_ID);
						cv.put("eu_id", ScoreForGroupNewActivity.getLoginInfo(ScoreForGroupNewActivity.this).EU_ID);
						cv.put("si_items", str);
						cv.put("image", ScoreForGroupNewActivity.getSnapshotText(ScoreForGroupNewActivity.this));
						cv.put("create_time", globalSetting.getLatestTime());
						cv.put("student_name", studentList.get(i).get("itemName").toString());
						cv.put("student_num", studentList.get(i).get("itemXuehao").toString());
						cv.put("uu_id", PathUtils.getUuid());
						// The remark list is indexed in step with studentList.
						cv.put("remark", (String) ScoreForGroupNewActivity.getIdList(ScoreForGroupNewActivity.this).get(i));
						cv.put("score_status", "0");
						try {
							cv.put("exam_name", URLDecoder.decode( globalSetting.getLoginInfo().E_Name,"UTF-8"));
							cv.put("station_name", URLDecoder.decode( globalSetting.getLoginInfo().ES_Name,"UTF-8"));
							cv.put("class_name", studentList.get(i).get("itemBanJi").toString());
							cv.put("room_names", URLDecoder.decode( globalSetting.getLoginInfo().Room_Name,"UTF-8"));
							cv.put("judges_name", URLDecoder.decode( globalSetting.getLoginInfo().U_TrueName,"UTF-8"));
							// These defaults apply only when the preference was never saved.
							cv.put("url", preferences.getString("ipconfig", "server.example:7777"));
							cv.put("unit_code", preferences.getString("companyName", "examplecorp"));
							// The presence of Qu_ID decides both columns. Without it, both are
							// stored as empty strings.
							if(getIntent().getStringExtra("Qu_ID")!=null) {
								cv.put("qu_code", getIntent().getStringExtra("Qu_Code"));
								cv.put("qu_id", getIntent().getStringExtra("Qu_ID"));
							}else{
								cv.put("qu_code", "");
								cv.put("qu_id", "");
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// This path always inserts and never updates an existing row.
						db.insert("studentinfo", "", cv);
						db.close();
					}
				}
			}
		});
		Intent intent = new Intent();
		SharedPreferences preference = getSharedPreferences("user_info", 0);
		Log.i("ContentValues", "addScoreInfo: "+preference.getString("putExtra",null));
		// Cleared on every call, whichever branch follows.
		PublicPara.bflag = false;
		// "0" returns to the scan screen and "1" to the main screen. Any other value, or none,
		// leaves this screen in place.
		if(preference.getString("putExtra",null) != null &&preference.getString("putExtra",null).equals("0")) {
			intent.setClass(ScoreForGroupNewActivity.this, ScanScoreActivity.class);  //不向下层传
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else if(preference.getString("putExtra",null) != null &&preference.getString("putExtra",null).equals("1")) {
			intent.setClass(ScoreForGroupNewActivity.this, MainActivity.class);  //不向下层传
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}


	}

	/**
	 * Every student gets a text log, but database rows and navigation happen only when E_ID is
	 * null.
	 */
	public final void saveScores() {
		for (int i = 0; i < studentList.size(); i++) {
			String studentName = studentList.get(i).get("itemName").toString();
			// The student number comes from "U_Name" here and from "itemXuehao" in
			// saveAndNavigate.
			String studentNum = studentList.get(i).get("U_Name").toString();
			Gson gson = new Gson();
			MarkSheet.MarkData mk = (MarkSheet.MarkData) studentList.get(i).get("markSheet");
			//生成txt存储
			String fileName = "";
			try {
				fileName = PathUtils.getDirPath(ScoreForGroupNewActivity.this, "ScoreLog") + "/" + PathUtils.getTimeStamp() + "_" + studentName
						+ "_" + studentNum + "_" + URLDecoder.decode(mk.MS_Name, "UTF-8") + "_" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName,"UTF-8") + ".txt";//数据目录
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String content = "";
			try {
				content = "学工号:" + studentNum + "\r\n" + "考生姓名:" + studentName + "\r\n"
						+ "评委姓名:" + URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName,"UTF-8") + "\r\n"
						+ "提交时间:" + globalSetting.getLatestTime() + "\r\n"
						+ "评分表:" + URLDecoder.decode(mk.MS_Name, "UTF-8") + "\r\n";
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}

			for (int a = 0; a < mk.item_list.size(); a++) {
				if (mk.item_list.get(a).children_item_list.size() >= 1)
				{
					for (int b = 0; b < mk.item_list.get(a).children_item_list.size(); b++) {
						MarkSheet.children_item citem = mk.item_list.get(a).children_item_list.get(b);
						content += citem.Item_Score + "\r\n";
						if (citem.Score_Type != "0" && citem.item_detail_list != null)//查找话术ID
						{
							for (int c = 0; c < citem.item_detail_list.size(); c++) {
								MarkSheet.detail_item detailitem = citem.item_detail_list.get(c);
								if (detailitem.MSIRD_Score.equals(citem.Item_Score)) {
									citem.MSIRD_ID = detailitem.MSIRD_ID;
									break;
								}
							}
						}
					}
				}
			}
			content += "合计：" + String.format("%.2f", computeScore(1,i));
			try {
				File file1 = new File(fileName);
				if (!file1.exists()) {
					Log.d("TestFile", "Create the file:" + fileName);
					file1.getParentFile().mkdirs();
					file1.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(file1, "rwd");
				raf.seek(file1.length());
				raf.write(content.getBytes());
				raf.close();
			} catch (java.lang.Exception e1) {
				Log.e("TestFile", "Error on write File:" + e1);
			}

			String str = gson.toJson(mk);
			/*保存到本地数据库*/
			GlobalSetting globalSetting = (GlobalSetting) getApplication();
			loginInfo = globalSetting.loginInfo;

			final ScoreDbHelper dbHelper = new ScoreDbHelper(ScoreForGroupNewActivity.this);
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// Without an exam ID, e_id, room_id and eu_id are stored as "-1".
			if (loginInfo.E_ID == null) {
				final ContentValues cv = new ContentValues();
				String e_id = "-1";
				cv.put("e_id", e_id);

				// A non-empty esId also marks the matching user as submitted and is used as es_id.
				if (!esId.equals("")) {
					if (ScoredFragment.checkInfo != null) {
						// Scored_Count is held as a string and goes up by one per student, for
						// example "3" to "4", at the current record index.
						ScoredFragment.checkInfo.recordlist.get(globalSetting.getCurrentIndex()).Scored_Count = String.valueOf(Integer.valueOf(ScoredFragment.checkInfo.recordlist.get(globalSetting.getCurrentIndex()).Scored_Count) + 1);
					}
					cv.put("es_id", esId);
					for (int j = 0; j < globalSetting.getUserList().size(); j++) {
						if (((CheckInfoModle.User_List) globalSetting.getUserList().get(j)).U_ID.toString().equals(studentList.get(i).get("U_ID").toString())) {
							((CheckInfoModle.User_List) globalSetting.getUserList().get(j)).IsSubmitScore = "1";
						}
					}
				} else {
					cv.put("es_id", "-1");
				}
				cv.put("room_id", "-1");
				cv.put("student_id", studentList.get(i).get("U_ID").toString());
				cv.put("rater_id", loginInfo.U_ID);
				cv.put("si_score", String.format("%.2f", computeScore(1,i)));
				cv.put("si_item", mk.MS_Name);
				cv.put("ms_id", mk.MS_ID);
				cv.put("eu_id", "-1");
				cv.put("si_items", str);
				Log.i("signPath", currentText);
				//得到当前图片的路径
				cv.put("image", currentText);
				cv.put("remark", remarks.get(i));
				cv.put("student_name", studentList.get(i).get("itemName").toString());
				cv.put("student_num", studentList.get(i).get("U_Name").toString());
				// Falls back to the current time as "yyyy-MM-dd HH:mm:ss" when no latest time is
				// set or it is empty.
				if (globalSetting.getLatestTime() == null || (globalSetting.getLatestTime() != null && globalSetting.getLatestTime().equals(""))) {
					Log.i("run222", "111111");
					SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date currt = new Date(System.currentTimeMillis());
					String currd = sim.format(currt);
					currd = currd + "";
					cv.put("create_time", currd);
				} else {
					Log.i("run222", "222222");
					cv.put("create_time", globalSetting.getLatestTime());
				}
				cv.put("uu_id", PathUtils.getUuid());
				cv.put("score_status", "0");
				try {
					cv.put("judges_name", URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				cv.put("unit_code", preferences.getString("companyName", "examplecorp"));
				cv.put("url", preferences.getString("ipconfig", "server.example:7777"));
				// Matches rows with e_id "0", while cv writes e_id "-1". Any count other than 1,
				// including 0, falls through to the insert.
				int count = db.update("studentinfo", cv, "rater_id =?  and student_id =?  and e_id =?  and ms_id =?  and es_id =? ", new String[]{globalSetting.getLoginInfo().U_ID, studentList.get(i).get("U_ID").toString(), "0", mk.MS_ID, esId.equals("") ? "-1" : esId});
				if (count == 1) {
				} else {
					Log.i("update20241217", "run: " + count);
					db.insert("studentinfo", "", cv);
				}
				if (globalSetting.getRecordList() != null) {
					for (int j = 0; j < globalSetting.getRecordList().size(); j++) {
						if (((OrganizeStundentListModle.recordList) globalSetting.getRecordList().get(j)).U_ID.toString().equals(studentList.get(i).get("U_ID").toString())) {
							// Removes only the first record for this student. The break also stops
							// the loop before the shifted indexes are read.
							globalSetting.getRecordList().remove(j);//不重复移除
							break;
						}
					}
				}
				// The database is closed and the next screen opened only after the last student.
				// Earlier passes each open their own helper.
				if (i == studentList.size() - 1) {
					db.close();
					Intent intent = new Intent();
					intent.setClass(ScoreForGroupNewActivity.this, OsceNowScanActivity.class);
					// checkScore is sent only when a station ID is set.
					if (!esId.equals("")) {
						intent.putExtra("checkScore", "1");
					}
					startActivity(intent);
					// Finishing keeps Back from returning to an already saved group.
					finish();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 1) {
			remarks.set(data.getIntExtra("position",0),data.getStringExtra("comment"));
			// An empty remark shows the empty icon and the add prompt, and hides the comment text.
			if (remarks.get(data.getIntExtra("position",0)).equals("")) {
				emptyIcons.get(data.getIntExtra("position",0)).setVisibility(View.VISIBLE);
				addCommentViews.get(data.getIntExtra("position",0)).setVisibility(View.VISIBLE);
				commentViews.get(data.getIntExtra("position",0)).setVisibility(View.GONE);
			} else {
				SpannableStringBuilder sb = new SpannableStringBuilder(remarks.get(data.getIntExtra("position",0)) + "  icon");
				WeakImageSpan imageSpan = new WeakImageSpan(ScoreForGroupNewActivity.this,R.drawable.write, 1);
				// The span covers the four placeholder characters "icon" after two spaces. For the
				// comment "ok", the text is "ok  icon" and the span runs from 4 to 8.
				sb.setSpan(imageSpan, data.getStringExtra("comment").length() + 2, data.getStringExtra("comment").length() + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				commentViews.get(data.getIntExtra("position",0)).setText(sb);
				commentViews.get(data.getIntExtra("position",0)).setTextColor(getResources().getColor(R.color.text));
				setEllipsizedText(commentViews.get(data.getIntExtra("position",0)),remarks.get(data.getIntExtra("position",0)));

				emptyIcons.get(data.getIntExtra("position",0)).setVisibility(View.GONE);
				addCommentViews.get(data.getIntExtra("position",0)).setVisibility(View.GONE);
				commentViews.get(data.getIntExtra("position",0)).setVisibility(View.VISIBLE);
			}
			// The remark is saved only under the same condition as the database branch of
			// saveScores, a null E_ID.
			if(globalSetting.getLoginInfo()!=null&&globalSetting.getLoginInfo().E_ID == null)saveRemark(data.getIntExtra("position",0));
		}
	}
}
