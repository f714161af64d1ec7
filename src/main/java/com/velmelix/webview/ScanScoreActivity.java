/*
 * Shows an exam room's examinee list to a scoring judge and sends each scanned examinee into a
 * scoring screen. Ion POST requests load the student list and the mark sheet into the application
 * object (GlobalSetting), whose rowList is shared with studentRecords and feeds filterStudents and
 * the list adapter. Two 5-second timers drive the screen: StudentCheckTask picks the current
 * examinee for the header, and RemindTask, started in onResume and cancelled in onPause, fetches
 * the list again. A scan result runs through onActivityResult and resolveScannedStudent into
 * bindExaminee, startScoringByTimePlan or openScoreScreen. The question dialogs answer through
 * submit or onSelectSingle.
 */
package com.velmelix.webview;

import com.koushikdutta.async.future.FutureCallback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.score.ScoreListAdapter2;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.StudentInfo;

import app.scoring.ScoreSelectDialog;
import app.scoring.ScoreTableDialog;
import app.scoring.ViewUtils;
import app.scoring.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import com.koushikdutta.ion.Ion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both dialog callbacks. ScoreSelectDialog reports chosen question positions through
 * onSelectSingle, and ScoreTableDialog reports the MS_ID sets chosen per package through submit.
 */
public class ScanScoreActivity extends Activity implements ScoreSelectDialog.SingleScoreListener, ScoreTableDialog.ScoreSubmitListener{
	/**
	 * Static, so the last downloaded sheet outlives this instance. fetchMarkSheet and
	 * fetchMarkSheetAndPreview replace it, initViews refills it from the application's second copy
	 * when it is null, and exitToLogin clears it. The scoring paths look up MS_ID entries in its
	 * mark_sheet_list.
	 */
	public static MarkSheet currentMarkSheet;
	public LoginInfoType loginInfo;
	public Context activityContext;
	public ListView studentListView;

	public TextView exitText;
	public ImageView scanImage;
	/**
	 * Set in resolveScannedStudent and sent as examElapseTime to ScoreActivity, or as examTime to
	 * scanToCompare.
	 */
	public Long scoreWindowMillis;
	public TextView examTimeView;
	public TextView examStationView;
	public TextView statusLabel;
	/**
	 * Written by checkCurrentStudent on the timer thread and shown by uiHandler case 4. They are
	 * also passed to scanToCompare as the queued examinee.
	 */
	public String currentExamineeName;
	public String currentExamineeNumber;
	public String examStartDisplay;
	public TextView examineeNameView;
	public TextView examineeNumberView;
	public TextView unscoredCountView;
	public TextView errorView;
	public LoginInfoType currentLoginInfo;
	/**
	 * Status text of the scanned examinee, taken from itemZhuangtai in resolveScannedStudent. Only
	 * '未考' (not examined) passes the time checks in startScoringByTimePlan and openScoreScreen;
	 * '已考' (examined) gets a repeated-scan toast.
	 */
	public String studentStatus;
	/**
	 * Working times shared by checkCurrentStudent, startScoringByTimePlan and openScoreScreen.
	 * Each overwrites them when it parses, and the station check in checkCurrentStudent reads
	 * whatever its loop left in them.
	 */
	public Date currentTime = new Date();
	public Date startTime = new Date();
	public Date endTime = new Date();
	/**
	 * Indexed by student_state parsed as an int, so only states '0' to '3' map: '1' absent, '2'
	 * examined, '3' not examined. Other checks compare the literal texts '未考' and '已考' with
	 * equals.
	 */
	public final String[] scoreStatusNames = new String[] { "未定义", "缺考", "已考", "未考" };
	/**
	 * Rows built from the server list, one HashMap per examinee, keyed by itemName, itemKaohao,
	 * itemXuehao, U_ID, MS_ID, Qu_Code, Qu_ID, SE_Status, sore and the rest. Once it is assigned
	 * from the application's rowList, it is that same list object.
	 */
	public ArrayList<HashMap<String, Object>> studentRecords;
	/**
	 * The list handed to the adapter. After filterStudents(1) it is the same object as
	 * filteredStudents.
	 */
	public ArrayList<HashMap<String, Object>> shownStudents;
	/**
	 * Set by the score panel's selection branch, so that the next submit or onSelectSingle starts
	 * a simulated run instead of calling openScoreScreen. Both callbacks reset it.
	 */
	public boolean awaitingScoreSelection = false;
	public LinearLayout timerPanel;
	/**
	 * Runs RemindTask every 5 s. It is created in onResume and cancelled and nulled in onPause, so
	 * at most one exists while the activity is in front.
	 */
	public Timer resumeTimer;

	public LinearLayout scoreStartPanel;
	/**
	 * Queue controls. They are shown only to the main judge for exam types other than '1'.
	 */
	public TextView skipButton;
	public TextView mainOnlyButton;
	public TextView missButton;

	/**
	 * Registered in onCreate for the 'com.upload.refresh' action and unregistered in exitToLogin.
	 */
	public MyBroadcastReceiver refreshReceiver;

	/**
	 * U_ID from part 0 of the last scanned code. It is used for binding, for the StudentBegin
	 * broadcast and for finding the examinee's row in studentRecords.
	 */
	public String examineeId;
	/**
	 * Comma-joined MS_ID, Qu_Code and Qu_ID lists for the questions chosen for the current
	 * examinee. submit and onSelectSingle rebuild all three from empty, startScoringByTimePlan
	 * rebuilds the two Qu lists, and openScoreScreen reads them. selectedMarkSheetIds also takes
	 * the scanned row's MS_ID in resolveScannedStudent.
	 */
	public String selectedMarkSheetIds = "";
	public String selectedQuCodes = "";
	public String selectedQuIds = "";
	public LinearLayout scanPanel;
	public TextView listCountView;
	public LinearLayout errorPanel;
	public LinearLayout nameCheckPanel;
	public LinearLayout numberCheckPanel;

	public Timer initTimer = new Timer();
	/**
	 * Runs StudentCheckTask every 5 s from onCreate until onDestroy. onPause does not stop it.
	 */
	public Timer checkTimer;

	public LinearLayout scanLayout;
	/**
	 * Number of rows whose status is '未考', recounted on each check tick. Zero blocks scanning,
	 * skipping, marking absent and the countdown, and lets exit go ahead without a prompt.
	 */
	public int unscoredCount = 0;
	public CountDownTimer countdown;
	/**
	 * Number and name parts of the last scanned code. They are shown in the confirm dialog and
	 * passed to scanToCompare.
	 */
	public String scanNumber;
	public String scanName;
	/**
	 * U_ID of the queue head that checkCurrentStudent picks for exam types other than '1'. The
	 * skip and miss broadcasts and scanToCompare use it.
	 */
	public String studentId;
	/**
	 * Set TRUE when bindExaminee gets reply 3 for a virtual queue and fetches again.
	 * resolveScannedStudent clears it when the row is found, or after it shows its toast.
	 */
	public Boolean pendingScan = Boolean.FALSE;
	/**
	 * remainingExamTime and scoreTimeMillis are the ms durations from the window math in
	 * startScoringByTimePlan and openScoreScreen. They are sent as examElapseTime and
	 * scoreElapseTime.
	 */
	public long remainingExamTime;
	public long scoreTimeMillis;
	/**
	 * True when the current examinee is shown by real name. uiHandler case 5 shows the number
	 * check panel only then.
	 */
	public boolean examineeActive = false;
	/**
	 * Rows kept by filterStudents(1), rebuilt in place on each call.
	 */
	public ArrayList<HashMap<String, Object>> filteredStudents;
	public ScoreListAdapter2 studentAdapter;
	/**
	 * startTimeText and endTimeText hold the scanned examinee's slot as yyyy-MM-dd HH:mm:ss text.
	 * onActivityResult sets startTimeText to null before each lookup, so a null value afterwards
	 * means the scanned U_ID was not found in rowList.
	 */
	public String endTimeText;
	public String startTimeText;
	public LinearLayout settingsPanel;
	/**
	 * Cached application object, set on first use by storeQuestions.
	 */
	public GlobalSetting globalSetting;
	public LinearLayout scanPanel2;
	/**
	 * Fetch callbacks and timer paths post here by what code: 2 resolves a scan, 3 reloads the
	 * cached list, 4 refreshes the header, 5 shows the station status, 6 opens the preview.
	 */
	public Handler uiHandler;

	/**
	 * Fetches the full examinee list for the logged-in exam, station, room and user. It then
	 * rebuilds studentRecords and the adapter and stores the rows in the application. bindExaminee
	 * calls it after reply 1 or 3.
	 */
	public final void getStudentInfo(){
		GlobalSetting application = (GlobalSetting)getApplication();
		loginInfo=application.loginInfo;
		SharedPreferences shared = getSharedPreferences("user_info", MODE_PRIVATE);
		// Without a saved server address nothing is requested, and the current list stays as it
		// is.
		if(!shared.contains("ipconfig")){
			return;
		}
		final String dbName = shared.getString("ipconfig", null);
		String dbPrefix = shared.getString("ipPrefix", "http://");
		String queryUrl = dbPrefix+dbName+"/AppDataInterface/HandScore.aspx/SearchStudentInfo";
		// Every list fetch sends the same form fields. Only page 1 is requested, with page size
		// 1000.
		Ion.with(ScanScoreActivity.this).load(queryUrl)
				.setBodyParameter("E_ID",loginInfo.E_ID).setBodyParameter("ES_ID", loginInfo.ES_ID)
				.setBodyParameter("Room_ID",loginInfo.Room_ID).setBodyParameter("U_ID",loginInfo.U_ID)
				.setBodyParameter("search_type","1").setBodyParameter("search_keyword","")
				.setBodyParameter("page_index","1").setBodyParameter("page_size","1000")
				.setBodyParameter("token",application.getLoginInfo().token)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if(e!=null){
							Message message = new Message();
							uiHandler.sendMessage(message);
							message.what = 3;
							return;
						}
						DecimalFormat df = new DecimalFormat("0.0");
						try  {
							// Cleared before parsing, so if decoding below throws, the catch
							// leaves this list empty or partly filled. When this list is the
							// application's rowList, that list changes too.
							studentRecords.clear();
							StudentInfo studentInfo=
									new Gson().fromJson(result,new TypeToken<StudentInfo>(){}.getType());
							if(studentInfo!=null){
								if(studentInfo.result!=null){
									// Reply '-99' shows a dialog that cannot be cancelled and
									// sends the judge back to LoginActivity. The rows below are
									// still processed.
									if(studentInfo.result.equals("-99")){
										AlertDialog.Builder builder = new AlertDialog.Builder(ScanScoreActivity.this,AlertDialog.THEME_HOLO_LIGHT);
										builder.setMessage("用户登录已过期，请重新登录");
										builder.setCancelable(false);
										builder.setTitle("错误");
										builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent1 = new Intent(ScanScoreActivity.this,LoginActivity.class);
												startActivity(intent1);
												finish();
											}
										});
										builder.create().show();
									}
								}}
							// The decoded reply is kept in the application. resolveScannedStudent
							// later reads its student_list by row index.
							GlobalSetting myApp = (GlobalSetting)getApplication();
							myApp.studentInfo = studentInfo;
							Log.i("gStudents","onCompleted3");
							// A null student_list throws here, and the catch ends the update.
							for (StudentInfo.Student u : studentInfo.student_list) {
								HashMap<String, Object> item = new HashMap<String, Object>();
								item.put("itemImage", R.drawable.student);
								// Text fields arrive URL-encoded and are decoded as UTF-8, so
								// percent escapes become characters and '+' becomes a space.
								item.put("itemName", URLDecoder.decode(u.U_TrueName,"UTF-8"));
								item.put("itemTime",u.Exam_StartTime);
								item.put("itemKaohao",URLDecoder.decode(u.EStu_ExamNumber,"UTF-8"));
								item.put("itemXuehao",URLDecoder.decode(u.U_Name,"UTF-8"));
								item.put("itemBanJi", URLDecoder.decode(u.O_Name,"UTF-8"));
								// student_state is parsed and used as an index. A non-numeric
								// state, or one outside 0 to 3, throws, and the catch ends the
								// loop with the rows added so far.
								item.put("itemZhuangtai", scoreStatusNames[Integer.parseInt(u.student_state)]);
								item.put("itemFenshu", u.student_score);
								item.put("U_ID",u.U_ID);
								item.put("itemEndTime", u.Exam_EndTime);
								item.put("IsVirtual",u.IsVirtual);
								item.put("group", u.GroupNumber);

								item.put("MS_ID", u.MS_ID);
								if(u.Qu_Code!=null){
									item.put("Qu_Code", u.Qu_Code);
								}
								if(u.Qu_ID!=null)
									item.put("Qu_ID", u.Qu_ID);
								if(u.SE_Status!=null)
									item.put("SE_Status", u.SE_Status);
								// 'sore' is '0' for examined rows and the raw state otherwise;
								// state '3' gives '3'.
								if(u.student_state.equals("2")){
									item.put("sore","0");
								}else{
									item.put("sore", u.student_state);
								}


								// SE_Status '2' remaps the value: state '2' stays '0' and state
								// '3' becomes '1'. Other states keep the value set above.
								if(u.SE_Status!=null&&u.SE_Status.equals("2")){
									if(u.student_state.equals("2")){
										item.put("sore","0");
									}else if(u.student_state.equals("3")){
										item.put("sore", "1");
									}
								}

								studentRecords.add(item);
							}
							// Rebuilds filteredStudents in place; shownStudents now points at that
							// list.
							shownStudents=filterStudents(1);
							myApp.setRowList(studentRecords);
							studentAdapter.updateData(filteredStudents);
							listCountView.setText("("+String.valueOf(filteredStudents.size())+")");
							Message message = new Message();
							uiHandler.sendMessage(message);
							message.what = 2;
						} catch (Exception e1) {
						}
					}
				});
	}


	/**
	 * Rebuilds the displayed subset of studentRecords and refreshes the adapter and the count
	 * label. With 1, exam type '1' keeps rows whose status is the examined entry or '未上传'; other
	 * types keep rows with SE_Status '3' or a non-empty score. Any other argument makes
	 * filteredStudents the same list object as studentRecords, so a later clear() on one empties
	 * both.
	 */
	public final ArrayList<HashMap<String, Object>> filterStudents(int i) {
		if(i!=1){
			return filteredStudents=studentRecords;
		}else {
			// Cleared in place because shownStudents and the adapter hold this same list.
			filteredStudents.clear();
			for(int a=0;a<studentRecords.size();a++){
				HashMap<String,Object> item = studentRecords.get(a);
				String itemZhuangtai = (String)item.get("itemZhuangtai");
				String SE_Status = (String)item.get("SE_Status");
				String itemFenshu = (String)item.get("itemFenshu");
				GlobalSetting myApp = (GlobalSetting)getApplication();
				// The exam type chooses the rule, and it is read from the application again for
				// each row.
				if (myApp.getLoginInfo().E_Type.equals("1")){
					// the status strings come from scoreStatusNames, so references are compared
					if (itemZhuangtai==scoreStatusNames[2] || itemZhuangtai=="未上传"){
						filteredStudents.add(item);
						// The adapter is created on first use and bound to shownStudents.
						// updateData then passes it the filtered list.
						if (studentAdapter == null) {
							activityContext = ScanScoreActivity.this;
							studentAdapter = new ScoreListAdapter2(activityContext, shownStudents);
						}
						studentAdapter.updateData(filteredStudents);
						listCountView.setText("("+String.valueOf(filteredStudents.size())+")");
					}
					else {
						listCountView.setText("("+String.valueOf(filteredStudents.size())+")");
					}
				}else if (SE_Status.equals("3")||!itemFenshu.equals("")){
					filteredStudents.add(item);
					if (studentAdapter == null) {
						activityContext = ScanScoreActivity.this;
						studentAdapter = new ScoreListAdapter2(activityContext, shownStudents);
					}
					studentAdapter.updateData(filteredStudents);
					listCountView.setText("("+String.valueOf(filteredStudents.size())+")");
				}
				String strName = (String)item.get("itemName");
			}
			return filteredStudents;
		}

	}

	/**
	 * Shows the application's cached rows without any request when they exist. Otherwise it
	 * fetches the list as getStudentInfo does and also sets the virtual-queue flag. initViews and
	 * onResume call it.
	 */
	public final void getLocalstundentInfo() {
		GlobalSetting myApp = (GlobalSetting)getApplication();
		if(myApp.rowList!=null){
			// studentRecords now is the application's rowList object, not a copy, so edits and
			// clear() calls reach the shared list.
			studentRecords=myApp.rowList;
			shownStudents=filterStudents(1);
			if (studentAdapter == null) {
				activityContext = ScanScoreActivity.this;
				studentAdapter = new ScoreListAdapter2(activityContext, shownStudents);
			}
			studentAdapter.updateData(shownStudents);
			if (shownStudents!=null){
				listCountView.setText("("+String.valueOf(shownStudents.size())+")");
			}
		}
		else {
			LoginInfoType info=myApp.loginInfo;
			// With no login yet there is no fetch and the list stays empty.
			if(info==null){
				return;
			}

			loginInfo =info;
			SharedPreferences shared =getSharedPreferences("user_info", MODE_PRIVATE);
			if(!shared.contains("ipconfig")){
				return;
			}
			final String dbName = shared.getString("ipconfig", null);
			String dbPrefix = shared.getString("ipPrefix", "http://");
			String queryUrl = dbPrefix+dbName+"/AppDataInterface/HandScore.aspx/SearchStudentInfo";
			Ion.with(ScanScoreActivity.this).load(queryUrl)
					.setBodyParameter("E_ID",loginInfo.E_ID).setBodyParameter("ES_ID", loginInfo.ES_ID)
					.setBodyParameter("Room_ID",loginInfo.Room_ID).setBodyParameter("U_ID",loginInfo.U_ID)
					.setBodyParameter("search_type","1").setBodyParameter("search_keyword","")
					.setBodyParameter("page_index","1").setBodyParameter("page_size","1000")
					.setBodyParameter("token",myApp.getLoginInfo().token)
					.asJsonObject()
					.setCallback(new FutureCallback<JsonObject>() {
						@Override
						public void onCompleted(Exception e, JsonObject result) {
							if(e!=null){
								Message message = new Message();
								uiHandler.sendMessage(message);
								message.what = 3;
								return;
							}
							DecimalFormat df = new DecimalFormat("0.0");
							try  {
								studentRecords.clear();
								StudentInfo studentInfo=
										new Gson().fromJson(result,new TypeToken<StudentInfo>(){}.getType());
								if(studentInfo!=null){
									if(studentInfo.result!=null){
										if(studentInfo.result.equals("-99")){
											AlertDialog.Builder builder = new AlertDialog.Builder(ScanScoreActivity.this,AlertDialog.THEME_HOLO_LIGHT);
											builder.setMessage("用户登录已过期，请重新登录");
											builder.setCancelable(false);
											builder.setTitle("错误");
											builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Intent intent1 = new Intent(ScanScoreActivity.this,LoginActivity.class);
													startActivity(intent1);
													finish();
												}
											});
											builder.create().show();
										}
									}}
								GlobalSetting myApp = (GlobalSetting)getApplication();
								myApp.studentInfo = studentInfo;
								Log.i("gStudents","onCompleted2");
								for (StudentInfo.Student u : studentInfo.student_list) {
									HashMap<String, Object> item = new HashMap<String, Object>();
									item.put("itemImage", R.drawable.student);
									item.put("itemName", URLDecoder.decode(u.U_TrueName,"UTF-8"));
									item.put("itemTime",u.Exam_StartTime);
									item.put("itemKaohao",URLDecoder.decode(u.EStu_ExamNumber,"UTF-8"));
									item.put("itemXuehao",URLDecoder.decode(u.U_Name,"UTF-8"));
									item.put("itemBanJi", (URLDecoder.decode(u.O_Name,"UTF-8")));
									item.put("itemZhuangtai", scoreStatusNames[Integer.parseInt(u.student_state)]);
									item.put("itemFenshu", u.student_score);
									item.put("U_ID",u.U_ID);
									item.put("itemEndTime", u.Exam_EndTime);
									item.put("IsVirtual",u.IsVirtual);
									item.put("group", u.GroupNumber);
									item.put("MS_ID", u.MS_ID);
									if(u.Qu_Code!=null){
										item.put("Qu_Code", u.Qu_Code);
									}
									if(u.Qu_ID!=null)
										item.put("Qu_ID", u.Qu_ID);
									if(u.SE_Status!=null)
										item.put("SE_Status", u.SE_Status);
									if(u.student_state.equals("2")){
										item.put("sore","0");
									}else{
										item.put("sore", u.student_state);
									}


									if(u.SE_Status!=null&&u.SE_Status.equals("2")){
										if(u.student_state.equals("2")){
											item.put("sore","0");
										}else if(u.student_state.equals("3")){
											item.put("sore", "1");
										}
									}

									studentRecords.add(item);
								}

								// Sets studentId to '1' if any row has IsVirtual '1', else to '0'.
								// The loop writes '0' for each earlier row and stops at the first
								// virtual one: IsVirtual values '0','0','1' end at '1'. An empty
								// list leaves the flag unchanged. A row without IsVirtual throws
								// into the catch before the rows are saved.
								for (int a=0;a<studentRecords.size();a++){
									if (((String)studentRecords.get(a).get("IsVirtual")).equals("1")){
										myApp.setStudentId("1");
										break;
									}else {
										myApp.setStudentId("0");
									}

								}
								// The filtered list is shown, then the full rows are saved in the
								// application for the timer and scan paths.
								shownStudents=filterStudents(1);
								myApp.setRowList(studentRecords);
								studentAdapter.updateData(shownStudents);
								listCountView.setText("("+String.valueOf(shownStudents.size())+")");

							} catch (Exception e1) {
							}
						}
					});
		}
	}


	/**
	 * The polling variant used by RemindTask. It repeats the list request, saves the scoring-mode
	 * settings and question data the reply carries, updates the virtual flag and rowList, and
	 * filters again. A failed request is ignored without a message.
	 */
	public final void getStudentInfo4(){
		GlobalSetting application = (GlobalSetting)getApplication();
		loginInfo=application.loginInfo;
		SharedPreferences shared = getSharedPreferences("user_info", MODE_PRIVATE);
		if(!shared.contains("ipconfig")){
			return;
		}
		final String dbName = shared.getString("ipconfig", null);
		String dbPrefix = shared.getString("ipPrefix", "http://");
		String queryUrl = dbPrefix+dbName+"/AppDataInterface/HandScore.aspx/SearchStudentInfo";
		Ion.with(ScanScoreActivity.this).load(queryUrl)
				.setBodyParameter("E_ID",loginInfo.E_ID).setBodyParameter("ES_ID", loginInfo.ES_ID)
				.setBodyParameter("Room_ID",loginInfo.Room_ID).setBodyParameter("U_ID",loginInfo.U_ID)
				.setBodyParameter("search_type","1").setBodyParameter("search_keyword","")
				.setBodyParameter("page_index","1").setBodyParameter("page_size","1000")
				.setBodyParameter("token",application.getLoginInfo().token)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if(e!=null){

							return;
						}
						DecimalFormat df = new DecimalFormat("0.0");
						try  {
							studentRecords.clear();
							StudentInfo studentInfo=
									new Gson().fromJson(result,new TypeToken<StudentInfo>(){}.getType());
							if(studentInfo!=null){
								if(studentInfo.result!=null){
									if(studentInfo.result.equals("-99")){
										AlertDialog.Builder builder = new AlertDialog.Builder(ScanScoreActivity.this,AlertDialog.THEME_HOLO_LIGHT);
										builder.setMessage("用户登录已过期，请重新登录");
										builder.setCancelable(false);
										builder.setTitle("错误");
										builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent1 = new Intent(ScanScoreActivity.this,LoginActivity.class);
												startActivity(intent1);
												finish();
											}
										});
										builder.create().show();
									}
								}}
							GlobalSetting myApp = (GlobalSetting)getApplication();
							myApp.studentInfo = studentInfo;
							Log.i("gStudents","onCompleted4");

							// Mode settings are applied only when UseQuesType is non-empty. It
							// becomes the switch state, SelQuCount becomes the time switch flag
							// that is later compared with the question count, and the question and
							// package lists are stored.
							if (studentInfo.UseQuesType!=null&&!studentInfo.UseQuesType.equals("")){
								myApp.setSwitchState(studentInfo.UseQuesType);
								myApp.setTimeSwitchFlag(studentInfo.SelQuCount);
								storeQuestions(studentInfo.ques_list);
								myApp.setEsPackageList(studentInfo.ESPackageList);

							}

							for (StudentInfo.Student u : studentInfo.student_list) {

								HashMap<String, Object> item = new HashMap<String, Object>();
								item.put("itemImage", R.drawable.student);
								item.put("itemName", URLDecoder.decode(u.U_TrueName,"UTF-8"));
								item.put("itemTime",u.Exam_StartTime);
								item.put("itemKaohao",URLDecoder.decode(u.EStu_ExamNumber,"UTF-8"));
								item.put("itemXuehao",URLDecoder.decode(u.U_Name,"UTF-8"));
								item.put("itemBanJi", URLDecoder.decode(u.O_Name,"UTF-8"));
								item.put("itemZhuangtai", scoreStatusNames[Integer.parseInt(u.student_state)]);
								item.put("itemFenshu", u.student_score);
								item.put("U_ID",u.U_ID);
								item.put("itemEndTime", u.Exam_EndTime);
								item.put("IsVirtual",u.IsVirtual);
								item.put("group", u.GroupNumber);
								item.put("MS_ID", u.MS_ID);
								if(u.Qu_Code!=null){
									item.put("Qu_Code", u.Qu_Code);
								}
								if(u.Qu_ID!=null)
									item.put("Qu_ID", u.Qu_ID);
								if (u.SE_Status!=null)
									item.put("SE_Status", u.SE_Status);
								if(u.student_state.equals("2")){
									item.put("sore","0");
								}else{
									item.put("sore", u.student_state);
								}


								if(u.SE_Status!=null&&u.SE_Status.equals("2")){
									if(u.student_state.equals("2")){
										item.put("sore","0");
									}else if(u.student_state.equals("3")){
										item.put("sore", "1");
									}
								}
								studentRecords.add(item);
							}

							// Same virtual-flag rule as in getLocalstundentInfo: '1' if any row is
							// virtual.
							for (int a=0;a<studentRecords.size();a++){
								if (((String)studentRecords.get(a).get("IsVirtual")).equals("1")){
									myApp.setStudentId("1");
									break;
								}else{
									myApp.setStudentId("0");
								}
							}
							// Rows are saved before filtering, and filterStudents updates the
							// adapter itself.
							myApp.setRowList(studentRecords);
							filterStudents(1);

						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				});
	}

	/**
	 * Drops questions with IsDel '1' from the given list in place, using the iterator so removal
	 * is legal during iteration. It then stores that same list in the application. With IsDel
	 * values null, '1', '0', two questions remain. The caller's studentInfo.ques_list changes too.
	 */
	public final void storeQuestions(List<StudentInfo.ques_list> ques_list) {
		for(Iterator<StudentInfo.ques_list> students = ques_list.iterator();students.hasNext();){
			StudentInfo.ques_list model = students.next();
			String IsDel=model.IsDel;
			if(IsDel!=null&&IsDel.equals("1")){
				students.remove();
			}
		}
		// The application reference is fetched once and reused.
		if(globalSetting==null){
			globalSetting = (GlobalSetting)getApplication();
		}
		globalSetting.setQuestionList(ques_list);
	}

	/**
	 * Sets up the shared lists, the refresh receiver, the views, the check panels, uiHandler and
	 * the 5 s check timer, in that order. The lists are created first because initViews filters
	 * into them straight away.
	 */
	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState) {
		Log.i("ScanScoreActivity","onCreate: ");
		super.onCreate(savedInstanceState);
		shownStudents = new ArrayList<HashMap<String, Object>>();
		studentRecords=new ArrayList<HashMap<String, Object>>();
		filteredStudents=new ArrayList<HashMap<String, Object>>();
		// On the 'com.upload.refresh' broadcast the rows are reloaded from the application and
		// filtered again, so changes made to the shared rows show here.
		refreshReceiver = new MyBroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				super.onReceive(context, intent);
				GlobalSetting myApp = (GlobalSetting)getApplication();
				studentRecords=myApp.getRowList();
				filterStudents(1);

				Log.i("zzz123","getStudentInfo2 ");

			}
		};

		IntentFilter refreshFilter = new IntentFilter();
		refreshFilter.addAction("com.upload.refresh");
		registerReceiver(refreshReceiver, refreshFilter);


		GlobalSetting myApp = (GlobalSetting)getApplication();
		// For exam types other than '1' a bare 'com.upload.BroadcastReceiver' broadcast is sent,
		// without the sendContent or stopSocket extras used elsewhere.
		if (myApp.getLoginInfo().E_Type!=null&&!myApp.getLoginInfo().E_Type.equals("1")){
			Intent intent = new Intent();
			intent.setAction("com.upload.BroadcastReceiver");
			sendBroadcast(intent);
		}

		GlobalSetting myApp2 = (GlobalSetting)getApplication();


		// initViews must run before the panel lookups below. It also sets currentLoginInfo, which
		// the handler and the timePlan check read.
		initViews();
		SharedPreferences a = getSharedPreferences("user_info", MODE_PRIVATE);
		// nameCheck absent or 'true' shows the name check panel; any other value hides it.
		if(a.contains("nameCheck")){
			if(a.getString("nameCheck", null).equals("true")){
				nameCheckPanel.setVisibility(View.VISIBLE);
			}else{
				nameCheckPanel.setVisibility(View.GONE);
			}
		}else{
			nameCheckPanel.setVisibility(View.VISIBLE);
		}
		// numCheck 'true', or an absent numCheck, shows the number panel only when the queue is
		// not virtual (studentId '0'). Any other value hides it. When the condition fails, the
		// panel keeps the visibility set in the layout.
		if(a.contains("numCheck")){
			if(a.getString("numCheck", null).equals("true")){
				if (myApp2.getStudentId()!=null&&myApp2.getStudentId().equals("0"))
					numberCheckPanel.setVisibility(View.VISIBLE);
			}else{
				numberCheckPanel.setVisibility(View.GONE);
			}
		}else{
			if (myApp2.getStudentId().equals("0")){
				numberCheckPanel.setVisibility(View.VISIBLE);
			}
		}


		// Receives what codes from the fetch callbacks, the check timer and the preview fetch, and
		// does all view changes on the main thread.
		uiHandler = new Handler(){
			public GlobalSetting myApp = (GlobalSetting) getApplication();
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// 2 runs the scan lookup again after a fetch.
					case 2:
						Log.i("ScanScoreActivity","handleMessage2: ");
						resolveScannedStudent();
						break;
					// 3 falls back to the application's cached rows.
					case 3:
						Log.i("ScanScoreActivity","handleMessage3: ");
						if (myApp.getRowList()!=null){
							studentRecords = myApp.rowList;
							shownStudents=filterStudents(1);
						}
						break;
					// 4 refreshes the header from the fields checkCurrentStudent wrote. For types
					// other than '1' the name and number are blanked once nobody is left to score.
					case 4:
						if(currentLoginInfo.E_Type.equals("1")) {
							examineeNameView.setText(currentExamineeName);
							examineeNumberView.setText(currentExamineeNumber);
							examTimeView.setText("开考时间：" + examStartDisplay);
						}else {
							if (unscoredCount == 0) {
								examineeNameView.setText("");
								examineeNumberView.setText("");
							} else {
								examineeNameView.setText(currentExamineeName);
								examineeNumberView.setText(currentExamineeNumber);
								examTimeView.setText("开考时间：" + examStartDisplay);
							}
						}
						if (myApp.getLoginInfo().E_Type!=null&&!myApp.getLoginInfo().E_Type.equals("1")){
							unscoredCountView.setText(unscoredCount+" 人");
						}else {
							unscoredCountView.setText(unscoredCount+" 人");
						}
						break;
					// 5 carries 'examStation'. '已开始' (started) gets the Corbusier colour and every
					// other value gets CeramicWhite.
					case 5:
						Bundle bundle = msg.getData();
						String a = bundle.getString("examStation");
						examStationView.setText(a);
						if (a.equals("已开始")){
							examStationView.setTextColor(getResources().getColor(R.color.Corbusier));	}
						else {
							examStationView.setTextColor(getResources().getColor(R.color.CeramicWhite));		}
						if(examineeActive){
							numberCheckPanel.setVisibility(View.VISIBLE);
						}else {
							numberCheckPanel.setVisibility(View.GONE);
						}
						break;
					// 6 opens the preview once fetchMarkSheetAndPreview has stored the sheet.
					case 6:
						Intent intent = new Intent(ScanScoreActivity.this, PreviewNewActivity.class);
						startActivity(intent);
						break;
				}
			}
		};
		checkTimer = new Timer();
		// The first run is immediate, then every 5000 ms, on the Timer's own thread.
		// checkCurrentStudent must therefore reach views only through uiHandler.
		checkTimer.schedule(new StudentCheckTask(), 0,5000);

		// timePlan defaults to '1'; '2' hides the timer panel for type '1'. onResume repeats this
		// check because SettingActivity can change the setting.
		String timePlan = a.getString("timePlan", "1");
		if (currentLoginInfo.E_Type!=null&&currentLoginInfo.E_Type.equals("1")) {
			if(timePlan.equals("2")){
				timerPanel.setVisibility(View.GONE);
			}else {
				timerPanel.setVisibility(View.VISIBLE);
			}
		}


	}

	/**
	 * Loads the layout, looks up views, wires every click handler and shows or hides controls by
	 * exam type and main-judge flag. It also starts the mark sheet and list loads. The list load
	 * fills views looked up here, so those lookups come first.
	 */
	public final void initViews() {
		final GlobalSetting myApp = (GlobalSetting)getApplication();
		currentLoginInfo =myApp.loginInfo;
		Log.i("zzz", String.valueOf(currentLoginInfo));
		myApp.getLatestTime();
		// Without a sheet in the application one is fetched. With one, a null static sheet is
		// refilled from the second copy that fetchMarkSheet keeps, because the scoring paths
		// overwrite the first slot with subsets.
		if (myApp.getMarkSheet() == null) {
			fetchMarkSheet();
		} else if(currentMarkSheet == null){
			currentMarkSheet = myApp.getSecondMarkSheet();
		}
		// setContentView must run before any findViewById.
		setContentView(R.layout.scan_layout);
		scanPanel = (LinearLayout) findViewById(R.id.scan_panel);
		scanPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preview needs a fresh sheet, so the request is made only when a network
				// connection is available.
				if (AppUtils.isNetworkAvailable(ScanScoreActivity.this)){
					fetchMarkSheetAndPreview();
				}else {
					AppUtils.showToast(ScanScoreActivity.this,"请检查网络是否连接");
				}
			}
		});
		listCountView = (TextView) findViewById(R.id.list_count);
		examTimeView = (TextView) findViewById(R.id.exam_time);
		examStationView = (TextView) findViewById(R.id.examing_stationview);
		statusLabel=findViewById(R.id.statusLabel);
		errorView=findViewById(R.id.errorView);
		errorPanel=(LinearLayout)findViewById(R.id.errorPanel);
		nameCheckPanel=(LinearLayout)findViewById(R.id.name_check_panel);
		numberCheckPanel=(LinearLayout)findViewById(R.id.number_check_panel);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences shared2 = getSharedPreferences("user_info", MODE_PRIVATE);
				Intent intent = new Intent(ScanScoreActivity.this,ScanError.class);
				// errorView and errorPanel act the same way: they reset the 'putExtra' preference
				// to '0' and open ScanError with the current sheet.
				shared2.edit().putString("putExtra", "0").commit();
				intent.putExtra("infos", currentMarkSheet);
				startActivity(intent);
			}
		});
		errorPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences shared2 = getSharedPreferences("user_info", MODE_PRIVATE);
				Intent intent = new Intent(ScanScoreActivity.this,ScanError.class);
				shared2.edit().putString("putExtra", "0").commit();
				intent.putExtra("infos", currentMarkSheet);
				startActivity(intent);
			}
		});
		timerPanel=(LinearLayout) findViewById(R.id.timer_panel);
		// Runs after listCountView is found, because with cached rows it sets the count label
		// straight away. It may also create studentAdapter, which is attached to the list further
		// down.
		getLocalstundentInfo();
		scanLayout = (LinearLayout) findViewById(R.id.scan_layout);
		ViewUtils.init(this);
		ViewUtils.adaptLayout(scanLayout,true);
		final TextView countdownButton = (TextView) findViewById(R.id.button_countdown);
		countdownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The countdown, skip, miss and scan actions refuse to start when unscoredCount is
				// 0.
				if (unscoredCount == 0) {
					Toast.makeText(activityContext, "当前考试所有考生已评分完毕", Toast.LENGTH_SHORT).show();
				}else {
					// The button stays disabled for 10 s. Each 10 ms tick shows whole seconds
					// left, so 9990 ms shows 9.
					countdownButton.setClickable(false);
					countdown = new CountDownTimer(10000,10) {
						@Override
						public void onTick(long millisUntilFinished) {
							countdownButton.setBackgroundResource(R.drawable.uploadbackred);
							countdownButton.setText(millisUntilFinished/1000+"秒");
						}
						@Override
						public void onFinish() {
							countdownButton.setBackgroundResource(R.drawable.uploadbackblack);
							countdownButton.setText(2131755044);
							countdownButton.setClickable(true);
						};
					};
					countdown.start();

					// The 'Examination' content goes to the upload receiver as soon as the
					// countdown starts.
					Intent intent = new Intent();
					intent.setAction("com.upload.BroadcastReceiver");
					intent.putExtra("sendContent", "Examination");
					sendBroadcast(intent);

				}
			}
		});

		skipButton = (TextView) findViewById(R.id.skip_students);
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (unscoredCount == 0) {
					Toast.makeText(activityContext, "当前考试所有考生已评分完毕", Toast.LENGTH_SHORT).show();
				}else {
					AlertDialog.Builder builder = new AlertDialog.Builder(ScanScoreActivity.this,AlertDialog.THEME_HOLO_LIGHT);
					builder.setMessage("是否跳过当前考生的考试，其排考顺序将放到队尾");
					builder.setTitle("提示");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Sends 'StudentJump ' followed by a JSON object holding Student_ID;
							// ID '42' gives StudentJump {"Student_ID":"42"}. studentId is the
							// queue head that checkCurrentStudent picks for types other than '1'.
							Gson gson = new Gson();
							Map map = new HashMap();
							map.put("Student_ID",studentId);
							String json = gson.toJson(map);
							json="StudentJump "+json;
							Log.i("StudentJump",json);
							Intent intent = new Intent();
							intent.setAction("com.upload.BroadcastReceiver");
							intent.putExtra("sendContent", json);
							sendBroadcast(intent);
						}
					});
					builder.setNegativeButton("否",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		});
		mainOnlyButton = (TextView) findViewById(R.id.upload_main);
		// The main-only button is hidden for type '1', and for other types when IsMain is present
		// and not '1'.
		if (myApp.getLoginInfo().E_Type!=null&&!myApp.getLoginInfo().E_Type.equals("1")){
			if(myApp.getLoginInfo().IsMain!=null&&!myApp.getLoginInfo().IsMain.equals("1")){
				mainOnlyButton.setVisibility(View.GONE);
			}
		}
		if (myApp.getLoginInfo().E_Type!=null&&myApp.getLoginInfo().E_Type.equals("1")){
			mainOnlyButton.setVisibility(View.GONE);
		}
		missButton = (TextView) findViewById(R.id.miss_students);
		missButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (unscoredCount == 0) {
					Toast.makeText(activityContext, "当前考试所有考生已评分完毕", Toast.LENGTH_SHORT).show();
				}else {
					AlertDialog.Builder builder = new AlertDialog.Builder(ScanScoreActivity.this,AlertDialog.THEME_HOLO_LIGHT);
					builder.setMessage("注意，您即将设置当前考生为缺考");
					builder.setTitle("提示");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Same message form as skip, but prefixed 'StudentMiss '.
							Gson gson = new Gson();
							Map map = new HashMap();
							map.put("Student_ID",studentId);
							String json = gson.toJson(map);
							json="StudentMiss "+json;
							Log.i("StudentJump",json);
							Intent intent = new Intent();
							intent.setAction("com.upload.BroadcastReceiver");
							intent.putExtra("sendContent", json);
							sendBroadcast(intent);
						}
					});
					builder.setNegativeButton("否",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		});



		activityContext = ScanScoreActivity.this;
		studentListView = (ListView) findViewById(R.id.studentList);
		TextView tvLoginInfo = (TextView) findViewById(R.id.textUserNameList);
		if(currentLoginInfo!=null){
			TextView textEName = (TextView) findViewById(R.id.textEName);
			try {
				textEName.setText(URLDecoder.decode(currentLoginInfo.E_Name,"UTF-8"));
				TextView textESName = (TextView) findViewById(R.id.textESName);
				textESName.setText(URLDecoder.decode(currentLoginInfo.ES_Name,"UTF-8"));
				TextView tvRoomName = (TextView) findViewById(R.id.textRoomName);
				tvRoomName.setText(" ("+URLDecoder.decode(currentLoginInfo.Room_Name,"UTF-8")+")");
				TextView tvUserName = (TextView) findViewById(R.id.textUserNameList);
				tvUserName.setText(URLDecoder.decode(currentLoginInfo.U_TrueName,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Makes sure an adapter exists even when getLocalstundentInfo returned before making one.
		if (studentAdapter == null) {
			studentAdapter = new ScoreListAdapter2(activityContext, shownStudents);
		}
		studentListView.setAdapter(studentAdapter);
		studentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row's U_ID goes into the application's token field, the same field
				// scans use to mark the examinee in focus. The detail screen for the exam type
				// then opens.
				HashMap item = (HashMap) ((ListView) parent).getItemAtPosition(position);
				String uID = (String) item.get("U_ID");
				String state = (String) item.get("itemZhuangtai");
				GlobalSetting clickApp = (GlobalSetting) getApplication();
				clickApp.token = uID;
				if (!clickApp.getLoginInfo().E_Type.equals("1")) {
					Intent intent = new Intent(activityContext, ScoreViewSeeNewActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(activityContext, ScoreViewSeeNew2Activity.class);
					startActivity(intent);
				}
			}
		});
		settingsPanel = (LinearLayout) findViewById(2131231941);
		// Settings open with activity=Scan. When the judge returns, onResume applies timePlan,
		// nameCheck and numCheck again.
		settingsPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScanScoreActivity.this, SettingActivity.class);
				intent.putExtra("activity", "Scan");
				startActivity(intent);
			}
		});
		exitText = (TextView) findViewById(2131230813);
		exitText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With examinees left the judge must confirm, and the prompt shows how many
				// remain.
				if (unscoredCount == 0) {
					exitToLogin();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(ScanScoreActivity.this,AlertDialog.THEME_HOLO_LIGHT);
					builder.setMessage("当前还有" + unscoredCount + "名考生未评分，确定要退出吗？");
					builder.setTitle("提示");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							exitToLogin();
						}
					});
					builder.setNegativeButton("否",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		});
		scanImage = (ImageView) findViewById(2131231610);
		scanImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both scan controls ask for camera and storage permission and go on only when
				// AppUtils reports them granted. Otherwise onRequestPermissionsResult continues
				// with request code 0. Request code 1 brings the scan back to onActivityResult.
				String[] permissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
				if (AppUtils.requestPermissionsWithDialog(ScanScoreActivity.this, permissions, 0)) {
					if (AppUtils.canUseCamera()) {
						if (unscoredCount == 0) {
							Toast.makeText(activityContext, "当前考试所有考生已评分完毕", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(ScanScoreActivity.this, com.velmelix.webview.CaptureActivity.class);
							startActivityForResult(intent, 1);
						}
					} else {
						Toast.makeText(myApp, "请到系统设置页面开启摄像头权限！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		scanPanel2 = (LinearLayout) findViewById(2131231611);
		scanPanel2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] permissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
				if (AppUtils.requestPermissionsWithDialog(ScanScoreActivity.this, permissions, 0)) {
					if (AppUtils.canUseCamera()) {
						if (unscoredCount == 0) {
							Toast.makeText(activityContext, "当前考试所有考生已评分完毕", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(ScanScoreActivity.this, com.velmelix.webview.CaptureActivity.class);
							startActivityForResult(intent, 1);
						}
					} else {
						Toast.makeText(myApp, "请到系统设置页面开启摄像头权限！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Type '1' shows the timer and hides the queue controls. Other types hide the timer and
		// show the queue controls only for the main judge. With IsMain null the controls and the
		// label keep their layout state.
		if (currentLoginInfo != null && currentLoginInfo.E_Type != null) {
			if (currentLoginInfo.E_Type.equals("1")) {
				timerPanel.setVisibility(View.VISIBLE);
				statusLabel.setText("当前考生");
				countdownButton.setVisibility(View.GONE);
				skipButton.setVisibility(View.GONE);
				missButton.setVisibility(View.GONE);
			} else {
				timerPanel.setVisibility(View.GONE);
				if (myApp.getLoginInfo().IsMain != null) {
					if (myApp.getLoginInfo().IsMain.equals("1")) {
						countdownButton.setVisibility(View.VISIBLE);
						skipButton.setVisibility(View.VISIBLE);
						missButton.setVisibility(View.VISIBLE);
					} else {
						countdownButton.setVisibility(View.GONE);
						skipButton.setVisibility(View.GONE);
						missButton.setVisibility(View.GONE);
					}
					statusLabel.setText("待考考生");
				}
			}
		}
		examineeNameView = (TextView) findViewById(2131230803);
		examineeNumberView = (TextView) findViewById(2131230806);
		unscoredCountView = (TextView) findViewById(2131231476);

		scoreStartPanel = (LinearLayout) findViewById(R.id.score_panel);
		scoreStartPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a simulated run with fixed examinee fields and userID '-1', chosen by
				// switch state. '1' opens ScoreActivity at once; '2' uses the questions of the
				// first not-examined row; other states use the question dialogs, or every question
				// of the first not-examined row when the time switch flag equals the question
				// count.
				if(myApp.getSwitchState().equals("1")) {
					Intent intent1 = new Intent(ScanScoreActivity.this, ScoreActivity.class);
					intent1.putExtra("userName", "张三");
					intent1.putExtra("userNumber", "zhangsan");
					intent1.putExtra("userID", "-1");
					Bundle bundle = new Bundle();
					// Minutes from the login info become ms: '10' gives 600000 and '2.5' gives
					// 150000. A non-numeric value throws.
					float examTimeFl= ((float)Float.valueOf(myApp.getLoginInfo().Exam_Time_Num)*60*1000);
					Long examElapseTime = new Long((long) examTimeFl);
					bundle.putLong("examElapseTime", examElapseTime);
					float scoreTimeFl= ((float)Float.valueOf(myApp.getLoginInfo().Score_Time_Num)*60*1000);
					Long scoreElapseTime = new Long((long) scoreTimeFl);
					bundle.putLong("scoreElapseTime", scoreElapseTime);
					intent1.putExtra("bundle", bundle);
					startActivity(intent1);
				}else if(myApp.getSwitchState().equals("2")){
					if (studentRecords==null||studentRecords.size()==0){
						AppUtils.showAlert("当前暂无未评考生，无法模拟评分！", ScanScoreActivity.this);
						return;
					}
					if (myApp.getTimeSwitchFlag().equals("1")){
						Intent intent2 = new Intent(ScanScoreActivity.this, ScoreActivity.class);
						intent2.putExtra("userName", "张三");
						intent2.putExtra("userNumber", "zhangsan");
						intent2.putExtra("userID", "-1");
						Bundle bundle = new Bundle();
						float examTimeFl= ((float)Float.valueOf(myApp.getLoginInfo().Exam_Time_Num)*60*1000);
						Long examElapseTime = new Long((long) examTimeFl);
						bundle.putLong("examElapseTime", examElapseTime);
						float scoreTimeFl= ((float)Float.valueOf(myApp.getLoginInfo().Score_Time_Num)*60*1000);
						Long scoreElapseTime = new Long((long) scoreTimeFl);
						bundle.putLong("scoreElapseTime", scoreElapseTime);
						// Only the first '未考' row supplies the MS_ID list, which is stored as the
						// user name, and the Qu_Code. With no such row the intent opens without
						// them.
						for (int i=0;i<studentRecords.size();i++){
							if (studentRecords.get(i).get("itemZhuangtai").equals("未考")){
								myApp.setUserName(studentRecords.get(i).get("MS_ID").toString());
								// toString needs the Qu_Code key, which rows get only when the
								// reply carried one.
								intent2.putExtra("Qu_Code", studentRecords.get(i).get("Qu_Code").toString());
								break;
							}
						}
						intent2.putExtra("bundle",bundle);
						startActivity(intent2);
					}else {
						Intent intent2 = new Intent(ScanScoreActivity.this, OsceNowScoresPreviousNextActivity.class);
						MarkSheet markSheet = new MarkSheet();
						markSheet.mark_sheet_list = new ArrayList<>();
						for (int i=0;i<studentRecords.size();i++){
							if (studentRecords.get(i).get("itemZhuangtai").equals("未考")){
								intent2.putExtra("Qu_Code", studentRecords.get(i).get("Qu_Code").toString());
								// The row's MS_ID list picks entries from the current sheet in
								// list order: '7,9' against sheet entries 3, 7, 9 gives 7 then 9.
								// IDs missing from the sheet are skipped.
								String[] qs = studentRecords.get(i).get("MS_ID").toString().split(",");
								for (int j=0;j<qs.length;j++){
									for (int k=0;k<currentMarkSheet.mark_sheet_list.size();k++){
										// The break takes the first sheet entry for each ID, so
										// each listed ID adds at most one entry.
										if (qs[j].equals(currentMarkSheet.mark_sheet_list.get(k).MS_ID)){
											markSheet.mark_sheet_list.add(currentMarkSheet.mark_sheet_list.get(k));
											break;
										}
									}
								}
								myApp.setMarkSheet(markSheet);
								intent2.putExtra("userName", "张三");
								intent2.putExtra("userNumber", "zhangsan");
								intent2.putExtra("userID", "-1");
								Bundle bundle = new Bundle();
								float examTimeFl= ((float)Float.valueOf(myApp.getLoginInfo().Exam_Time_Num)*60*1000);
								Long examElapseTime = new Long((long) examTimeFl);
								bundle.putLong("examElapseTime", examElapseTime);
								float scoreTimeFl= ((float)Float.valueOf(myApp.getLoginInfo().Score_Time_Num)*60*1000);
								Long scoreElapseTime = new Long((long) scoreTimeFl);
								bundle.putLong("scoreElapseTime", scoreElapseTime);
								intent2.putExtra("bundle", bundle);
								startActivity(intent2);
								break;
							}
							// Reached only when the last row is checked and was not '未考', so the
							// alert means no row was.
							if (i == studentRecords.size()-1){
								AppUtils.showAlert("当前暂无未评考生，无法模拟评分！", ScanScoreActivity.this);
								return;
							}
						}
					}
				}else {
					// Set before either branch. submit and onSelectSingle read it and clear it.
					awaitingScoreSelection = true;
					// When the time switch flag equals the number of questions, every question is
					// used and no choice is asked.
					if (Integer.valueOf(myApp.getTimeSwitchFlag()) == myApp.getQuestionList().size()){
						Intent intent2 = new Intent(ScanScoreActivity.this, OsceNowScoresPreviousNextActivity.class);
						MarkSheet markSheet = new MarkSheet();
						markSheet.mark_sheet_list = new ArrayList<>();
						for (int i=0;i<studentRecords.size();i++){
							if (studentRecords.get(i).get("itemZhuangtai").equals("未考")){
								intent2.putExtra("Qu_Code", studentRecords.get(i).get("Qu_Code").toString());
								String[] qs = studentRecords.get(i).get("MS_ID").toString().split(",");
								for (int j=0;j<qs.length;j++){
									for (int k=0;k<currentMarkSheet.mark_sheet_list.size();k++){
										if (qs[j].equals(currentMarkSheet.mark_sheet_list.get(k).MS_ID)){
											markSheet.mark_sheet_list.add(currentMarkSheet.mark_sheet_list.get(k));
											break;
										}
									}
								}
								myApp.setMarkSheet(markSheet);
								intent2.putExtra("userName", "张三");
								intent2.putExtra("userNumber", "zhangsan");
								intent2.putExtra("userID", "-1");
								Bundle bundle = new Bundle();
								float examTimeFl= ((float)Float.valueOf(myApp.getLoginInfo().Exam_Time_Num)*60*1000);
								Long examElapseTime = new Long((long) examTimeFl);
								bundle.putLong("examElapseTime", examElapseTime);
								float scoreTimeFl= ((float)Float.valueOf(myApp.getLoginInfo().Score_Time_Num)*60*1000);
								Long scoreElapseTime = new Long((long) scoreTimeFl);
								bundle.putLong("scoreElapseTime", scoreElapseTime);
								intent2.putExtra("bundle", bundle);
								startActivity(intent2);
								break;
							}
							if (i == studentRecords.size()-1){
								AppUtils.showAlert("当前暂无未评考生，无法模拟评分！", ScanScoreActivity.this);
							}
						}
					}else {
						// No package list, or a single package, uses the flat ScoreSelectDialog,
						// which replies to onSelectSingle. Several packages use ScoreTableDialog,
						// which replies to submit.
						if (myApp.getEsPackageList()==null || myApp.getEsPackageList().size()==1){
							new ScoreSelectDialog(ScanScoreActivity.this,ScanScoreActivity.this,myApp.getQuestionList(),ScanScoreActivity.this,
									"张三","zhangsan").show();
						}else{
							new ScoreTableDialog(ScanScoreActivity.this,ScanScoreActivity.this,myApp.getQuestionList(),ScanScoreActivity.this,
									"张三","zhangsan",myApp.getEsPackageList()).show();
						}
					}
				}
			}
		});
	}

	/**
	 * Loads the mark sheet for EU_ID. currentMarkSheet is replaced even when the response is an
	 * error reply. A failed request keeps the stored sheet.
	 */
	public final void fetchMarkSheet() {
		// Needs login info and a saved server address; without either nothing is fetched.
		final GlobalSetting application = (GlobalSetting)getApplication();
		LoginInfoType info=application.loginInfo;
		if(info==null){
			return;
		}
		loginInfo =info;
		SharedPreferences shared = getSharedPreferences("user_info", MODE_PRIVATE);
		if(!shared.contains("ipconfig")){
			return;
		}
		final String dbName = shared.getString("ipconfig", null);
		String dbPrefix = shared.getString("ipPrefix", "http://");
		String queryUrl = dbPrefix+dbName+"/AppDataInterface/HandScore.aspx/SearchMarkSheet";
		Ion.with(ScanScoreActivity.this).load(queryUrl)
				.setBodyParameter("EU_ID",loginInfo.EU_ID)
				.setBodyParameter("token",application.getLoginInfo().token)
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				if (e!=null){
					return;
				}
				try  {
					MarkSheet ms= new Gson().fromJson(result,new TypeToken<MarkSheet>(){}.getType());
					currentMarkSheet=ms;
					if(ms!=null){
						if(ms.result!=null){
							if(ms.result.equals("-99")){
								AlertDialog.Builder builder = new AlertDialog.Builder(ScanScoreActivity.this,AlertDialog.THEME_HOLO_LIGHT);
								builder.setMessage("用户登录已过期，请重新登录");
								builder.setCancelable(false);
								builder.setTitle("错误");
								builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent1 = new Intent(ScanScoreActivity.this,LoginActivity.class);
										startActivity(intent1);
										finish();
									}
								});
								builder.create().show();
							}
						}}

					// The second slot gets a deep copy, so later setMarkSheet calls with subsets
					// leave it whole. initViews refills currentMarkSheet from it.
					application.setMarkSheet(currentMarkSheet);
					application.setSecondMarkSheet((MarkSheet) AppUtils.deepCopy(application.getMarkSheet()));
				} catch (Exception e1) {
					System.out.println(e1);
				}
			}
		});
	}


	/**
	 * Works like fetchMarkSheet, but stores the new sheet only when result is not '0', and then
	 * posts what=6 to open the preview screen.
	 */
	public final void fetchMarkSheetAndPreview() {
		GlobalSetting application = (GlobalSetting)getApplication();
		LoginInfoType info=application.loginInfo;
		if(info==null){
			return;
		}
		loginInfo =info;
		Log.i("getMarkSheetInfo: ",String.valueOf(info));
		SharedPreferences shared = getSharedPreferences("user_info", MODE_PRIVATE);
		if(!shared.contains("ipconfig")){
			return;
		}
		final String dbName = shared.getString("ipconfig", null);
		String dbPrefix = shared.getString("ipPrefix", "http://");
		String queryUrl = dbPrefix+dbName+"/AppDataInterface/HandScore.aspx/SearchMarkSheet";
		Ion.with(ScanScoreActivity.this).load(queryUrl)
				.setBodyParameter("EU_ID",loginInfo.EU_ID)
				.setBodyParameter("token",application.getLoginInfo().token)
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				if (e!=null){
					return;
				}
				try  {
					MarkSheet ms= new Gson().fromJson(result,new TypeToken<MarkSheet>(){}.getType());
					currentMarkSheet=ms;
					if(ms!=null){
						if(ms.result!=null){
							if(ms.result.equals("-99")){
								Log.i("-99:","5555555");
								AlertDialog.Builder builder = new AlertDialog.Builder(ScanScoreActivity.this,AlertDialog.THEME_HOLO_LIGHT);
								builder.setMessage("用户登录已过期，请重新登录");
								builder.setCancelable(false);
								builder.setTitle("错误");
								builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent1 = new Intent(ScanScoreActivity.this,LoginActivity.class);
										startActivity(intent1);
										finish();
									}
								});
								builder.create().show();
							}
						}}

					GlobalSetting myApp = (GlobalSetting)getApplication();
					// Result '0' stops here after currentMarkSheet has already been replaced. A
					// null result throws into the catch.
					if(currentMarkSheet.result.equals("0")){
						return;
					}
					myApp.setMarkSheet(currentMarkSheet);
					myApp.setSecondMarkSheet((MarkSheet) AppUtils.deepCopy(myApp.getMarkSheet()));
					Message message = new Message();
					message.what = 6;
					uiHandler.sendMessage(message);
				} catch (Exception e1) {
					System.out.println(e1);
				}
			}
		});
	}

	/**
	 * Starts a fresh sheet download and tells the judge the sheet may have changed. The OK button
	 * only closes the dialog.
	 */
	public final void showMarkSheetChangedDialog() {
		fetchMarkSheet();
		AlertDialog.Builder builder = new AlertDialog.Builder(ScanScoreActivity.this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("评分表可能已经更换，请重新获取评分表。");
		builder.setCancelable(false);
		builder.setTitle("其他错误");
		builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}



	// splits the scanned text on the control character 1 into four char-code groups
	public String[] parseScanCodes(String con) {
		// Each character becomes its decimal code, joined with commas: 'A', char 1, 'B' gives
		// '65,1,66'.
		StringBuffer sb = new StringBuffer();
		char[] result = con.toCharArray();
		// An empty array is the result for an invalid code.
		String[] barcodestring = new String[0];
		for (int i = 0; i < result.length; i++) {
			if (i != result.length-1) {
				sb.append((int)result[i]).append(",");
			}else{
				sb.append((int)result[i]);
			}
		}
		// The separator must follow at least one character, and there must be at least four
		// groups; groups after the fourth are ignored. Otherwise a toast shows and the empty array
		// returns, which onActivityResult rejects by its length.
		if(sb.indexOf(",1,")>0){
			if(sb.toString().split(",1,").length>3){
				String[] myCodes=sb.toString().split(",1,");
				String code0 = null;
				String code1 = null;
				String code2 = null;
				String code3 = null;
				for (int i=0;i<myCodes.length;i++){
					System.out.println(myCodes[i]);
					code0 = myCodes[0];
					code1 = myCodes[1];
					code2 = myCodes[2];
					code3 = myCodes[3];
				}
				String result2= "";
				String result3= "";
				String result4= "";
				String result5= "";
				// Groups 0 to 3 are turned back into text; '65,66' becomes 'AB'.
				result2=decodeCharCodes(code0);
				result3=decodeCharCodes(code1);
				result4=decodeCharCodes(code2);
				result5=decodeCharCodes(code3);
				String[] codes={result2,result3,result4,result5};
				barcodestring=codes;

			}else{
				Toast.makeText(getApplicationContext(), "此二维码无效", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(getApplicationContext(), "此二维码无效", Toast.LENGTH_LONG).show();
		}

		return barcodestring;
	}

	/**
	 * Turns comma-separated decimal codes back into chars: '72,105' gives 'Hi'. An empty group
	 * makes parseInt throw.
	 */
	public static String decodeCharCodes(String codes) {
		StringBuffer name = new StringBuffer();
		String[] values = codes.split(",");
		for(int i=0;i<values.length;i++){
			name.append((char)Integer.parseInt(values[i]));
		}
		return name.toString();
	}

	/**
	 * Runs on checkTimer's thread every 5 s. The what=4 post lets the header update on the main
	 * thread.
	 */
	public class StudentCheckTask extends TimerTask {

		@Override
		public void run() {

			checkCurrentStudent();
			Message message = new Message();
			message.what = 4;
			uiHandler.sendMessage(message);

		}

	}

	/**
	 * Walks the application's rowList to pick the current examinee and count the '未考' rows,
	 * writing fields that uiHandler shows. For type '1' the first '未考' row is current, and its
	 * start time decides started or not started; a final '已考' row reports ended. For other types
	 * the fields follow each row up to the first '未考' row. Any exception is logged and leaves
	 * unscoredCount at 0.
	 */
	public void checkCurrentStudent() {
		SharedPreferences shared2 = getSharedPreferences("user_info", MODE_PRIVATE);
		try  {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			GlobalSetting myApp = (GlobalSetting)getApplication();
			unscoredCount = 0;
			int i = 0;
			// A null rowList throws into the catch below.
			for(HashMap<String,Object> a:myApp.rowList){
				if(a.get("itemTime")!=null&&a.get("itemEndTime")!=null){
					// Row times lack the year, so the first five characters of the server time
					// (the year and its dash in yyyy-MM-dd HH:mm:ss) are put in front before
					// parsing.
					String startTime1ForCompute = myApp.getLatestTime().substring(0,5)+a.get("itemTime");
					String endTime1ForCompute = myApp.getLatestTime().substring(0,5)+a.get("itemEndTime");
					// The parsed times stay in the fields. Rows without times keep the previous
					// row's values, which the station check below then uses.
					currentTime = sdf.parse(myApp.getLatestTime());
					startTime = sdf.parse(startTime1ForCompute);
					endTime = sdf.parse(endTime1ForCompute);
					long minutesFromStart = (currentTime.getTime() - startTime.getTime())/60/1000;
					long minutesToStart = (startTime.getTime() - currentTime.getTime())/60/1000;
					long minutesFromEnd = (endTime.getTime() - currentTime.getTime())/60/1000;
				}

				if(currentLoginInfo!=null&&currentLoginInfo.E_Type!=null){
					if(currentLoginInfo.E_Type.equals("1")){
						String a1 = (String)a.get("itemZhuangtai");
						if (a1.equals("未考")) {
							Message message = new Message();
							message.what = 5;
							// In a virtual queue, virtual rows show their position instead of a
							// name: the third row shows 第 3 位考生, and examineeActive becomes false.
							if (myApp.getStudentId() !=null&&myApp.getStudentId().equals("1")&&a.get("IsVirtual").equals("1")){
								currentExamineeName="第 "+(i+1)+" 位考生";
								examineeActive=false;
							}else {
								examineeActive=true;
								currentExamineeName=(String)a.get("itemName");
							}
							currentExamineeNumber=(String)a.get("itemXuehao");
							examStartDisplay=myApp.getLatestTime().substring(0,5)+(String)a.get("itemTime");
							Bundle bundle = new Bundle();

							// A start time at or before now counts as started.
							if(currentTime.getTime() >= startTime.getTime()){
								bundle.putString("examStation","已开始");
							}else if(currentTime.getTime() < startTime.getTime()){
								bundle.putString("examStation","未开始");
							}
							message.setData(bundle);
							uiHandler.sendMessage(message);
							break;
						}else if (a1.equals("已考")&&i==myApp.rowList.size()-1){
							Message message = new Message();
							message.what = 5;
							if (myApp.getStudentId() !=null&&myApp.getStudentId().equals("1")&&a.get("IsVirtual").equals("1")){
								currentExamineeName="第 "+(i+1)+" 位考生";
								examineeActive=false;
							}else {
								examineeActive=true;
								currentExamineeName=(String)a.get("itemName");
							}
							currentExamineeNumber=(String)a.get("itemXuehao");
							examStartDisplay=myApp.getLatestTime().substring(0,5)+(String)a.get("itemTime");
							Bundle bundle = new Bundle();
							bundle.putString("examStation","已结束");
							message.setData(bundle);
							uiHandler.sendMessage(message);
						}

						// i counts rows seen in type '1' mode and gives the position shown above.
						i++;
					}else {
						// For other types studentId follows the row being looked at. It ends on
						// the first '未考' row, or on the last row when there is none.
						currentExamineeName=(String)a.get("itemName");
						currentExamineeNumber=(String)a.get("itemXuehao");
						studentId=(String)a.get("U_ID");
						String status = (String)a.get("itemZhuangtai");
						if (status.equals("未考")) {

							break;
						}
					}
				}

			}
			// Both branches count '未考' rows, so the total is the same for every exam type. A null
			// E_Type throws and leaves the count at 0.
			for (HashMap<String,Object> a:myApp.rowList){
				if (!currentLoginInfo.E_Type.equals("1")&&a.get("itemZhuangtai").equals("未考")){
					unscoredCount++;
				}else if (currentLoginInfo.E_Type.equals("1")&&a.get("itemZhuangtai").equals("未考")){
					unscoredCount++;
				}
			}
			Message message = new Message();
			message.what = 4;
			uiHandler.sendMessage(message);
		} catch (Exception e) {
			Log.i("ScanScoreActivity","checkCurrentStudent: "+e.toString());
		}
	}

	/**
	 * Plain notice dialog. resolveScannedStudent uses it when a judge must wait for the main
	 * judge.
	 */
	public void showPromptDialog(String info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ScanScoreActivity.this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(info);
		builder.setTitle("提示");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	/**
	 * Clears the session data in the application and the static caches and opens LoginActivity
	 * with CLEAR_TOP. It also sends the stopSocket extra for types other than '1' and unregisters
	 * the refresh receiver.
	 */
	public final void exitToLogin()
	{
		GlobalSetting application =(GlobalSetting) getApplication();
		// With rowList and the sheets cleared, the next session fetches both again in initViews.
		application.setRowList(null);
		application.studentInfo = null;
		application.setMarkSheet(null);
		application.setStudentId(null);
		application.setUserName(null);
		MainActivity.cachedInfo = null;
		currentMarkSheet = null;
		Intent intent = new Intent(ScanScoreActivity.this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ScanScoreActivity.this.startActivity(intent);
		// For types other than '1', 'com.upload.BroadcastReceiver' gets the stopSocket extra.
		if (!application.getLoginInfo().E_Type.equals("1")){
			Intent intent2 = new Intent();
			intent2.setAction("com.upload.BroadcastReceiver");
			intent2.putExtra("stopSocket", "stopSocket");
			sendBroadcast(intent2);
		}

		if (refreshReceiver!=null){
			unregisterReceiver(refreshReceiver);
		}
	}




	/**
	 * Matches the application's token (the scanned or bound U_ID) to a row. It then binds the
	 * examinee on the server, reports why it cannot, or opens scoring by exam type, switch state
	 * and virtual flag. uiHandler case 2, onActivityResult and the scan confirm dialog call it.
	 */
	public void resolveScannedStudent(){
		GlobalSetting myApp = (GlobalSetting)getApplication();
		ArrayList<HashMap<String,Object>> stuRecords = myApp.getRowList();

		// i ends at the matching row's index and is reused to read studentInfo.student_list. The
		// two line up because each fetch adds one row per student_list entry, in that order.
		int i = -1;
		for (HashMap<String, Object> a : stuRecords) {
			i++;
			String uID = (String) a.get("U_ID");
			Log.i("ScanScoreActivity","getLocalstundentinfo: "+uID+"--"+myApp.token);

			// The first row with this U_ID wins, and the loop stops there.
			if (uID.equals(myApp.token)) {
				pendingScan=false;

				// Putting the year in front, as in checkCurrentStudent, gives full yyyy-MM-dd
				// HH:mm:ss times. Setting startTimeText also marks that a match was found.
				startTimeText= myApp.getLatestTime().substring(0,5)+a.get("itemTime");
				endTimeText= myApp.getLatestTime().substring(0,5)+a.get("itemEndTime");
				studentStatus = (String) a.get("itemZhuangtai");
				String state_SE = (String) a.get("SE_Status");
				if(a.get("MS_ID")!=null){
					selectedMarkSheetIds=(String)a.get("MS_ID");
				}
				// The row's MS_ID list goes into the application's user name slot, as the
				// simulated paths also do.
				myApp.setUserName((String) a.get("MS_ID"));
				Log.i("toScore:", studentStatus);
				Log.i("ScanScoreActivity","getLocalstundentinfo-1"+startTimeText);
				Log.i("hhh", "myApp.getLoginInfo().IsMain "+myApp.getLoginInfo().IsMain+"state_SE"+state_SE);
				// For types other than '1', a judge who is not the main judge must wait until
				// SE_Status is '1'. A missing SE_Status or IsMain skips this wait.
				if(state_SE!=null&&myApp.getLoginInfo().IsMain!=null&& !myApp.getLoginInfo().IsMain.equals("1")&&!state_SE.equals("1")&&!myApp.getLoginInfo().E_Type.equals("1")){
					showPromptDialog("请等待主评委开始考试");
					return;
				}
				break;
			}
		}
		// No row matched. A real queue (studentId '0') always binds on the server. If pendingScan
		// is set, a toast then ends the attempt for either queue kind; otherwise a virtual queue
		// (studentId '1') binds now.
		if(startTimeText==null){
			if (myApp.getStudentId().equals("0")){
				bindExaminee();
			}
			if (pendingScan){
				if (myApp.getStudentId().equals("1")){
					Toast.makeText(this, "其他评委已对此考生进行了扫码，请勿重复扫码", Toast.LENGTH_LONG).show();
					pendingScan=false;
				}else if (myApp.getStudentId().equals("0")){
					Toast.makeText(this, "请考生确认考试时间是否是今天", Toast.LENGTH_LONG).show();
					pendingScan=false;
				}
			}else if (myApp.getStudentId().equals("1")){
				bindExaminee();
			}

		}else {
			// Scoring needs the mark sheet. Without it a fetch starts and the judge is told to
			// wait.
			if(currentMarkSheet!=null&&currentMarkSheet.mark_sheet_list!=null) {
				if (currentLoginInfo!=null&&currentLoginInfo.E_Type!=null) {
					if (currentLoginInfo.E_Type.equals("1")) {
						// Type '1' with switch state '3' goes through the timePlan checks and the
						// question choice first; other states open scoring directly.
						if (myApp.getSwitchState().equals("3")) {
							startScoringByTimePlan();
							pendingScan = false;
						} else {
							openScoreScreen();
							pendingScan = false;
						}
					} else if (myApp.getLoginInfo() != null) {
						SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm:ss");
						// Virtual queue: ScoreActivity opens at once in the In state with the
						// window and the scoring time. The main judge also broadcasts StudentBegin
						// with the scanned ID and records it as the exam number.
						if (myApp.getStudentId().equals("1")){
							try {
								// This is the slot length minus the scoring time, taken from the
								// examinee's own Exam_StartTime and Exam_EndTime in "MM-dd
								// HH:mm:ss" form. A 20-minute slot with Score_Time_Num "5" gives
								// 1200000 - 300000 = 900000 ms. Score_Time_Num is read as a
								// Float, like the scoring time below, so "1.5" is 90000 ms. If
								// parsing fails, scoreWindowMillis keeps its previous value.
								scoreWindowMillis = sdf2.parse(myApp.studentInfo.student_list.get(i).Exam_EndTime).getTime() - sdf2.parse(myApp.studentInfo.student_list.get(i).Exam_StartTime).getTime() - (long) (Float.valueOf(myApp.getLoginInfo().Score_Time_Num)*60*1000);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							float scoreTimeFl = Float.valueOf(myApp.getLoginInfo().Score_Time_Num) * 60 * 1000;
							long scoreElapseTime = (long) scoreTimeFl;
							SharedPreferences shared2 = getSharedPreferences("user_info", MODE_PRIVATE);
							shared2.edit().putString("putExtra", "0").commit();
							Intent intent1 = new Intent(ScanScoreActivity.this, ScoreActivity.class);
							Bundle bundle = new Bundle();
							bundle.putLong("examElapseTime", scoreWindowMillis);
							bundle.putLong("scoreElapseTime", scoreElapseTime);
							// The time state is passed as the enum ordinal, so the reading side
							// must use the same RangePosition order.
							bundle.putInt("studentTimeState",  RangePosition.In.ordinal());
							intent1.putExtra("infos", currentMarkSheet);
							intent1.putExtra("bundle", bundle);
							startActivity(intent1);
							if (myApp.getLoginInfo().IsMain!=null&&myApp.getLoginInfo().IsMain.equals("1")){
								Gson gson = new Gson();
								Map map = new HashMap();
								map.put("Student_ID",examineeId);
								String json = gson.toJson(map);
								json="StudentBegin "+json;
								Intent intent = new Intent();
								intent.setAction("com.upload.BroadcastReceiver");
								intent.putExtra("sendContent", json);
								sendBroadcast(intent);
								myApp.setExamNo(examineeId);

							}
						}else {
							try {
								scoreWindowMillis = sdf2.parse(myApp.studentInfo.student_list.get(i).Exam_EndTime).getTime() - sdf2.parse(myApp.studentInfo.student_list.get(i).Exam_StartTime).getTime() - (long) (Float.valueOf(myApp.getLoginInfo().Score_Time_Num)*60*1000);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							float scoreTimeFl = Float.valueOf(myApp.getLoginInfo().Score_Time_Num) * 60 * 1000;
							long scoreElapseTime = (long) scoreTimeFl;
							SharedPreferences shared2 = getSharedPreferences("user_info", MODE_PRIVATE);
							shared2.edit().putString("putExtra", "0").commit();
							// Real queue: the scanned examinee's row decides. SE_Status '1' opens
							// ScoreActivity. Any other value opens scanToCompare, which shows the
							// queue head from checkCurrentStudent next to the scanned ID, number
							// and name.
							for (int j=0;j<studentRecords.size();j++){
								if(studentRecords.get(j).get("U_ID").equals(examineeId)){
									HashMap<String, Object> item = studentRecords.get(j);
									if (item.get("SE_Status").equals("1")) {
										Intent intent2 = new Intent(ScanScoreActivity.this, ScoreActivity.class);
										Bundle bundle = new Bundle();
										bundle.putLong("examElapseTime", scoreWindowMillis);
										bundle.putLong("scoreElapseTime", scoreElapseTime);
										bundle.putInt("studentTimeState",  RangePosition.In.ordinal());
										intent2.putExtra("infos", currentMarkSheet);
										intent2.putExtra("bundle", bundle);
										startActivity(intent2);
										myApp.setExamNo(examineeId);
									}else{
										Intent intent2 = new Intent(ScanScoreActivity.this,scanToCompare.class);
										intent2.putExtra("sUID", studentId);
										intent2.putExtra("scanUID", examineeId);
										intent2.putExtra("sName", currentExamineeName);
										intent2.putExtra("sNumber", currentExamineeNumber);
										intent2.putExtra("scanName", scanName);
										intent2.putExtra("scanNumber", scanNumber);
										intent2.putExtra("examTime", scoreWindowMillis);
										startActivity(intent2);
									}
								}
							}
						}
					}
				}
			}else {
				fetchMarkSheet();
				showAlert("评分表未下载成功，请稍候");
			}
			Log.i("ScanScoreActivity","getLocalstundentinfo1"+startTimeText);
		}
	}


	/**
	 * POSTs the scanned ID with the exam and room to the bind endpoint and acts on the numeric
	 * result. -99 means the login expired, 0 shows a failure toast and 1 fetches the list again. 2
	 * shows a message by queue kind, and 3 is handled by queue kind. It needs a server address and
	 * a scanned ID.
	 */
	public final void bindExaminee(){
		SharedPreferences shared2 = getSharedPreferences("user_info", MODE_PRIVATE);
		if (!shared2.contains("ipconfig")) {
			return;
		}
		// Without a scanned ID there is nothing to bind.
		if (examineeId==null){
			return;
		}
		final GlobalSetting myApp = (GlobalSetting) getApplication();
		Log.i("zzz1",myApp.getStudentId());
		LoginInfoType info=myApp.loginInfo;
		final String ipConfig = shared2.getString("ipconfig", null);
		String ipPrefix = shared2.getString("ipPrefix", "http://");
		String queryUrl = ipPrefix+ipConfig+"/AppDataInterface/HandScore.aspx/Bindstudent";
		// tempExamTableId carries the exam's E_ID.
		Ion.with(ScanScoreActivity.this).load(queryUrl)
				.setBodyParameter("tempExamTableId",info.E_ID).setBodyParameter("UserID", examineeId)
				.setBodyParameter("Room_ID",info.Room_ID)
				.setBodyParameter("token",myApp.getLoginInfo().token)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// A failed request only shows the bind failure toast.
						if (e!=null){
							Toast.makeText(getApplicationContext(), "不知为何绑定不上考生", Toast.LENGTH_LONG).show();
							return;
						}
						Log.i("result",String.valueOf(result));
						Log.i("UserID",examineeId);
						String a = "";
						try  {
							// The reply is read with org.json for its result field. If parsing
							// fails, a stays empty.
							JSONObject jo = new JSONObject(result.toString());
							a = jo.get("result").toString();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						GlobalSetting myApp2 = (GlobalSetting)getApplication();
						switch (Integer.parseInt(a)) {
							case -99:
								AlertDialog.Builder builder = new AlertDialog.Builder(ScanScoreActivity.this,AlertDialog.THEME_HOLO_LIGHT);
								builder.setMessage("用户登录已过期，请重新登录");
								builder.setCancelable(false);
								builder.setTitle("错误");
								builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent1 = new Intent(ScanScoreActivity.this,LoginActivity.class);
										startActivity(intent1);
										finish();
									}
								});
								builder.create().show();
								break;
							case 0:
								Toast.makeText(getApplicationContext(), "不知为何绑定不上考生", Toast.LENGTH_LONG).show();
								break;
							case 1:
								// The token is set before the fetch so the fresh rows can be
								// matched to the scanned ID.
								myApp2.token=examineeId;
								getStudentInfo();
								break;
							case 2:
								Log.i("zzz",myApp2.getStudentId());
								// Reply 2 for a real queue says this examinee has no exam. For a
								// virtual queue it says every queued examinee is a real one.
								if(myApp2.getStudentId().equals("0")){
									Toast.makeText(getApplicationContext(), "当前考生无考试", Toast.LENGTH_SHORT).show();
								}else if(myApp2.getStudentId().equals("1")){
									Toast.makeText(getApplicationContext(), "当前队列中所有考生都是实体考生", Toast.LENGTH_SHORT).show();
								}
								break;
							case 3:
								// Reply 3 refuses a real queue as not being in this room. Any
								// other flag binds, sets pendingScan and fetches again.
								if(myApp2.getStudentId().equals("0")){
									Toast.makeText(getApplicationContext(), "此考生不在当前房间考试。", Toast.LENGTH_SHORT).show();
								}else{
									myApp2.token=examineeId;
									pendingScan=Boolean.TRUE;
									getStudentInfo();
								}
								break;
						}
					}
				});


	}

	/**
	 * Cancels all three timers so none of their tasks posts to uiHandler afterwards.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		Log.i("ScanScoreActivity","onDestroy: ");
		if (initTimer!=null){
			initTimer.cancel();
		}

		if (checkTimer != null) {
			checkTimer.cancel();
			Log.i("timer_current","timer_current");
		}

		if (resumeTimer!=null){
			resumeTimer.cancel();
		}

	}

	/**
	 * Back goes to the home screen instead of closing this screen. The activity, its check timer
	 * and its receiver stay alive.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);

			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Stops polling while the screen is in the background; checkTimer keeps running.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.i("ScanScoreActivity", "onPause: ");
		if (resumeTimer!=null){
			resumeTimer.cancel();
			resumeTimer=null;
		}
	}

	/**
	 * Runs on resumeTimer's thread. It fetches only while the application's initialized flag is
	 * true, and onResume clears that flag.
	 */
	public class RemindTask extends TimerTask {
		@Override
		public void run() {
			GlobalSetting myApp2 = (GlobalSetting)getApplication();
			Log.i("uploadScan3",myApp2.initialized+"");
			if(myApp2.initialized){
				Log.i("RemindTask2","RemindTask2");
				getStudentInfo4();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("ScanScoreActivity", "onStart: ");
	}

	/**
	 * Clears initialized, restarts polling with no delay, and applies again the settings
	 * SettingActivity may have changed.
	 */
	@Override
	public void onResume() {
		GlobalSetting myApp1 = (GlobalSetting) getApplication();
		myApp1.initialized = false;
		resumeTimer = new Timer();
		resumeTimer.schedule(new RemindTask(), 0, 5000);
		SharedPreferences a = getSharedPreferences("user_info", MODE_PRIVATE);
		String timePlan = a.getString("timePlan", "1");
		if (currentLoginInfo.E_Type.equals("1")) {
			if (timePlan.equals("2")) {
				timerPanel.setVisibility(View.GONE);
			} else {
				timerPanel.setVisibility(View.VISIBLE);
			}
		}
		// With an adapter present, the list is reloaded from the cache and filtered again.
		if(studentAdapter!=null){
			getLocalstundentInfo();
			filterStudents(1);
		}
		Log.i("ScanScoreActivity", "onResume: ");
		if(a.contains("nameCheck")){
			if(a.getString("nameCheck", null).equals("true")){
				nameCheckPanel.setVisibility(View.VISIBLE);
			}else{
				nameCheckPanel.setVisibility(View.GONE);
			}
		}else{
			nameCheckPanel.setVisibility(View.VISIBLE);
		}
		if(a.contains("numCheck")){
			if(a.getString("numCheck", null).equals("true")){
				if (myApp1.getStudentId()!=null&&myApp1.getStudentId().equals("0"))
				numberCheckPanel.setVisibility(View.VISIBLE);
			}else{
				numberCheckPanel.setVisibility(View.GONE);
			}
		}else{
			if (myApp1.getStudentId()!=null&&myApp1.getStudentId().equals("0")){
				numberCheckPanel.setVisibility(View.VISIBLE);
			}
		}
		super.onResume();
	}

	/**
	 * Receives the MS_ID sets chosen per package in ScoreTableDialog and turns them into
	 * comma-joined MS_ID, Qu_Code and Qu_ID lists. It stores those on the row whose U_ID matches
	 * the token, then opens scoring.
	 */
	@Override
	public void submit(List<LinkedHashSet<String>> static_codeSet) {
		selectedMarkSheetIds="";
		selectedQuCodes="";
		selectedQuIds="";
		GlobalSetting myApp = (GlobalSetting) getApplication();
		List<StudentInfo.ques_list> ques_newlist = new ArrayList<>();
		List<StudentInfo.ESPackageList> esPackageList = myApp.getEsPackageList();
		List<StudentInfo.ques_list> ques_list = myApp.getQuestionList();

		// keep only the questions that belong to one of the exam packages
		for (int i =0;i<esPackageList.size();i++){
			for (int j=0;j<ques_list.size();j++){
				if (ques_list.get(j).PaId.equals(esPackageList.get(i).PaId)){
					ques_newlist.add(ques_list.get(j));
				}
			}
		}

		// The order follows the filtered question list, not the sets: questions with MS_ID 11, 12,
		// 13 and sets {13}, {11} give '11,13'. An MS_ID found in two sets is added twice.
		for (int i=0;i<ques_newlist.size();i++){
			for (int j=0;j<static_codeSet.size();j++){
				// The set is copied to a list so its entries can be read by index.
				List<String> ms_ids = new ArrayList<String>(static_codeSet.get(j));
				for (int k=0;k<static_codeSet.get(j).size();k++){
					if (ms_ids.get(k).equals(ques_newlist.get(i).MS_ID)){
						if (selectedMarkSheetIds.equals("")){
							selectedMarkSheetIds=ques_newlist.get(i).MS_ID;
						}else {
							selectedMarkSheetIds=selectedMarkSheetIds+","+ques_newlist.get(i).MS_ID;
						}

						if (selectedQuCodes.equals("")){
							selectedQuCodes=ques_newlist.get(i).Qu_Code;
						}else {
							selectedQuCodes=selectedQuCodes+","+ques_newlist.get(i).Qu_Code;
						}

						if (selectedQuIds.equals("")){
							selectedQuIds=ques_newlist.get(i).Qu_ID;
						}else {
							selectedQuIds=selectedQuIds+","+ques_newlist.get(i).Qu_ID;
						}
					}
				}
			}
		}

		// The chosen lists replace MS_ID, Qu_Code and Qu_ID on the row whose U_ID equals the
		// token. In switch state '2', openScoreScreen reads them back from there.
		for(HashMap<String, Object> a:myApp.rowList){
			String id=(String) a.get("U_ID");
			if (id.equals(myApp.token)){
				a.put("MS_ID", selectedMarkSheetIds);
				a.put("Qu_Code", selectedQuCodes);
				a.put("Qu_ID", selectedQuIds);
			}
		}

		// For a simulated run from the score panel, flag '1' opens ScoreActivity; other values
		// build the sheet subset and open OsceNowScoresPreviousNextActivity. Otherwise the scanned
		// examinee goes through openScoreScreen.
		if(awaitingScoreSelection){
			awaitingScoreSelection=false;
			String mysore=myApp.getTimeSwitchFlag();
			if(mysore.equals("1")){
				Intent intent1 = new Intent(ScanScoreActivity.this, ScoreActivity.class);
				intent1.putExtra("userName", "张三");
				intent1.putExtra("userNumber", "zhangsan");
				intent1.putExtra("userID", "-1");
				Bundle bundle = new Bundle();
				float examTimeFl= ((float)Float.valueOf(myApp.getLoginInfo().Exam_Time_Num)*60*1000);
				Long examElapseTime = new Long((long) examTimeFl);
				bundle.putLong("examElapseTime", examElapseTime);
				float scoreTimeFl= ((float)Float.valueOf(myApp.getLoginInfo().Score_Time_Num)*60*1000);
				Long scoreElapseTime = new Long((long) scoreTimeFl);
				bundle.putLong("scoreElapseTime", scoreElapseTime);
				myApp.setUserName(selectedMarkSheetIds);
				intent1.putExtra("Qu_Code",selectedQuCodes);
				intent1.putExtra("bundle", bundle);
				startActivity(intent1);

			}else {
				// The subset is built in the chosen MS_ID order from the current sheet; unknown
				// IDs are skipped.
				MarkSheet markSheet = new MarkSheet();
				markSheet.mark_sheet_list = new ArrayList<>();
				String[] qs = selectedMarkSheetIds.split(",");
				for (int j=0;j<qs.length;j++){
					for (int k=0;k<currentMarkSheet.mark_sheet_list.size();k++){
						if (qs[j].equals(currentMarkSheet.mark_sheet_list.get(k).MS_ID)){
							markSheet.mark_sheet_list.add(currentMarkSheet.mark_sheet_list.get(k));
							break;
						}
					}
				}
				myApp.setMarkSheet(markSheet);
				Intent intent1 = new Intent(ScanScoreActivity.this, OsceNowScoresPreviousNextActivity.class);
				intent1.putExtra("userName", "张三");
				intent1.putExtra("userNumber", "zhangsan");
				intent1.putExtra("userID", "-1");
				Bundle bundle = new Bundle();
				float examTimeFl= ((float)Float.valueOf(myApp.getLoginInfo().Exam_Time_Num)*60*1000);
				Long examElapseTime = new Long((long) examTimeFl);
				bundle.putLong("examElapseTime", examElapseTime);
				float scoreTimeFl= ((float)Float.valueOf(myApp.getLoginInfo().Score_Time_Num)*60*1000);
				Long scoreElapseTime = new Long((long) scoreTimeFl);
				bundle.putLong("scoreElapseTime", scoreElapseTime);
				intent1.putExtra("Qu_Code", selectedQuCodes);
				intent1.putExtra("bundle", bundle);
				startActivity(intent1);
			}
		}else {
			openScoreScreen();
		}
	}

	/**
	 * Receives chosen question positions from ScoreSelectDialog as a comma list. It builds the
	 * same three lists as submit and then follows the same launch rules.
	 */
	@Override
	public void onSelectSingle(String ids) {
		selectedMarkSheetIds="";
		selectedQuCodes="";
		selectedQuIds="";
		GlobalSetting myApp=(GlobalSetting)getApplication();
		String[] splits = ids.split(",");
		// Positions map to the question list in the order given: '2,0' takes question 2, then
		// question 0. A position out of range matches nothing, and a non-numeric one throws.
		for (int j=0;j<splits.length;j++){
			for (int i=0;i<myApp.getQuestionList().size();i++){
				if (Integer.valueOf(splits[j])==i){
					if (selectedMarkSheetIds.equals("")){
						selectedMarkSheetIds=myApp.getQuestionList().get(i).MS_ID;
					}else {
						selectedMarkSheetIds=selectedMarkSheetIds+","+myApp.getQuestionList().get(i).MS_ID;
					}

					if (selectedQuCodes.equals("")){
						selectedQuCodes=myApp.getQuestionList().get(i).Qu_Code;
					}else {
						selectedQuCodes=selectedQuCodes+","+myApp.getQuestionList().get(i).Qu_Code;
					}

					if (selectedQuIds.equals("")){
						selectedQuIds=myApp.getQuestionList().get(i).Qu_ID;
					}else {
						selectedQuIds=selectedQuIds+","+myApp.getQuestionList().get(i).Qu_ID;
					}
				}
			}
		}

		for(HashMap<String, Object> a:myApp.rowList){
			String id=(String) a.get("U_ID");
			if (id.equals(myApp.token)){
				a.put("MS_ID", selectedMarkSheetIds);
				a.put("Qu_Code", selectedQuCodes);
				a.put("Qu_ID", selectedQuIds);
			}
		}

		if(awaitingScoreSelection){
			awaitingScoreSelection=false;
			String mysore=myApp.getTimeSwitchFlag();
			if(mysore.equals("1")){
				Intent intent1 = new Intent(ScanScoreActivity.this, ScoreActivity.class);
				intent1.putExtra("userName", "张三");
				intent1.putExtra("userNumber", "zhangsan");
				intent1.putExtra("userID", "-1");
				Bundle bundle = new Bundle();
				float examTimeFl= ((float)Float.valueOf(myApp.getLoginInfo().Exam_Time_Num)*60*1000);
				Long examElapseTime = new Long((long) examTimeFl);
				bundle.putLong("examElapseTime", examElapseTime);
				float scoreTimeFl= ((float)Float.valueOf(myApp.getLoginInfo().Score_Time_Num)*60*1000);
				Long scoreElapseTime = new Long((long) scoreTimeFl);
				bundle.putLong("scoreElapseTime", scoreElapseTime);
				myApp.setUserName(selectedMarkSheetIds);
				intent1.putExtra("Qu_Code",selectedQuCodes);
				intent1.putExtra("bundle", bundle);
				startActivity(intent1);

			}else {
				MarkSheet markSheet = new MarkSheet();
				markSheet.mark_sheet_list = new ArrayList<>();
				String[] qs = selectedMarkSheetIds.split(",");
				for (int j=0;j<qs.length;j++){
					for (int k=0;k<currentMarkSheet.mark_sheet_list.size();k++){
						if (qs[j].equals(currentMarkSheet.mark_sheet_list.get(k).MS_ID)){
							markSheet.mark_sheet_list.add(currentMarkSheet.mark_sheet_list.get(k));
							break;
						}
					}
				}
				myApp.setMarkSheet(markSheet);
				Intent intent1 = new Intent(ScanScoreActivity.this, OsceNowScoresPreviousNextActivity.class);
				intent1.putExtra("userName", "张三");
				intent1.putExtra("userNumber", "zhangsan");
				intent1.putExtra("userID", "-1");
				Bundle bundle = new Bundle();
				float examTimeFl= ((float)Float.valueOf(myApp.getLoginInfo().Exam_Time_Num)*60*1000);
				Long examElapseTime = new Long((long) examTimeFl);
				bundle.putLong("examElapseTime", examElapseTime);
				float scoreTimeFl= ((float)Float.valueOf(myApp.getLoginInfo().Score_Time_Num)*60*1000);
				Long scoreElapseTime = new Long((long) scoreTimeFl);
				bundle.putLong("scoreElapseTime", scoreElapseTime);
				intent1.putExtra("Qu_Code", selectedQuCodes);
				intent1.putExtra("bundle", bundle);
				startActivity(intent1);
			}
		}else {
			openScoreScreen();
		}
	}

	/**
	 * Handles scans from CaptureActivity (request 1). RESULT_OK carries the text in SCAN_RESULT
	 * and code 300 carries it in result; both then follow the same rules.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String result = intent.getStringExtra("SCAN_RESULT");
				String[] dd;
				// Text with '^^' is split on it; any other text is decoded as control-character
				// groups. Either way four parts are needed: ID, number, name and role.
				// 'id^^no^^name^^6' is accepted, but a trailing empty part is dropped by split and
				// fails the length check.
				if (!result.contains("^^")){
					dd=parseScanCodes(result);
				}else {
					dd=result.split("\\^\\^");
				}

				if (dd.length == 4) {
					// Only role '6' is accepted as an examinee.
					if(dd[3].equals("6")){
						examineeId = dd[0];
						// Set to null so resolveScannedStudent can tell whether this scan matched
						// a row.
						startTimeText=null;
						this.scanName = dd[2];
						this.scanNumber = dd[1];
						GlobalSetting myApp = (GlobalSetting)getApplication();
						myApp.token=examineeId;
						// When foregroundInit is set, the judge confirms the scanned ID, number
						// and name first.
						if (myApp.foregroundInit){
							showScanConfirmDialog();
						}else {
							resolveScannedStudent();
						}
					}else {
						Toast.makeText(getApplicationContext(), "当前用户角色不是考生", Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(getApplicationContext(), "此二维码无效", Toast.LENGTH_LONG).show();
				}
			} else if (resultCode == 300) {
				String result = intent.getStringExtra("result");
				String[] dd;
				if (!result.contains("^^")){
					dd=parseScanCodes(result);
				}else {
					dd=result.split("\\^\\^");
				}

				if (dd.length == 4) {
					if(dd[3].equals("6")){
						examineeId = dd[0];
						this.scanName = dd[2];
						this.scanNumber = dd[1];
						startTimeText=null;
						GlobalSetting myApp = (GlobalSetting)getApplication();
						myApp.token=examineeId;
						if (myApp.foregroundInit){
							showScanConfirmDialog();
						}else {
							resolveScannedStudent();
						}
					}else {
						Toast.makeText(getApplicationContext(), "当前用户角色不是考生", Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(getApplicationContext(), "此二维码无效", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	/**
	 * Shows the scanned ID, number and name. Confirming runs resolveScannedStudent, and cancelling
	 * drops the scan.
	 */
	public void showScanConfirmDialog() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		ad.setMessage("考生ID：" + examineeId + "\n"+"考生学/工号：" + scanNumber + "\n" + "考生姓名：" + scanName);
		ad.setTitle("请确认扫码信息");
		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				resolveScannedStudent();
			}
		});
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog ads = ad.create();
		ads.show();
		// Made non-cancellable after showing, so back presses and outside taps do not close it;
		// only the buttons do.
		ads.setCancelable(false);
	}

	/**
	 * Entry point for type '1' with switch state '3'. It places now against the scanned examinee's
	 * slot and the timePlan setting. It then selects every question and calls openScoreScreen,
	 * opens a question dialog whose callback leads there, asks for confirmation, refuses, or
	 * reports the examinee as already scored.
	 */
	public final void startScoringByTimePlan() {
		// Only the Qu lists are reset. selectedMarkSheetIds keeps the row's MS_ID that
		// resolveScannedStudent set.
		selectedQuCodes="";
		selectedQuIds="";
		SharedPreferences shared2 = getSharedPreferences("user_info", MODE_PRIVATE);
		String timePlan = shared2.getString("timePlan", "1");
		final GlobalSetting myApp = (GlobalSetting)getApplication();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		try {
			// An unparseable time is printed by the catch, and nothing opens.
			currentTime = sdf.parse(myApp.getLatestTime());
			startTime = sdf.parse(startTimeText);
			endTime = sdf.parse(endTimeText);

			float examTimeFl= Float.valueOf(myApp.getLoginInfo().Exam_Time_Num);
			float scoreTimeFl= Float.valueOf(myApp.getLoginInfo().Score_Time_Num);
			long scoreTime= (long) (scoreTimeFl * 60 * 1000);

			// Both values are in ms and shifted by the scoring time. For a slot from 10:00 to
			// 10:20 with 5 min scoring, at 10:10 the first is 900000 and the second 300000. A
			// negative first value means more than the scoring time before the start; a negative
			// second value means less than the scoring time remains.
			long minutesFromStart = (currentTime.getTime() - startTime.getTime() + scoreTime);
			long minutesFromEnd = (endTime.getTime() - currentTime.getTime() - scoreTime);
			// Early, the remaining exam time is the second value less the scoring time: at 09:50
			// for that slot it is (25 - 5) min, 1200000. Inside the window the same rule applies
			// while the second value exceeds the scoring time. Otherwise the remaining time is 0
			// and the scoring time shrinks to the second value: at 10:12 they are 0 and 180000.
			if  (minutesFromStart < 0) {
				remainingExamTime = (minutesFromEnd-scoreTime);
				scoreTimeMillis=scoreTime;
			}else{
				if (minutesFromStart>=0&&minutesFromEnd>=0) {
					if(minutesFromEnd>scoreTime){
						remainingExamTime = (minutesFromEnd-scoreTime);
						scoreTimeMillis=scoreTime;
					}else {
						remainingExamTime = (0);
						scoreTimeMillis=(minutesFromEnd);
					}
				}
			}

			SharedPreferences shared = getSharedPreferences("user_info", MODE_PRIVATE);
			shared.edit().putString("putExtra", "0").commit();
			Intent intent1 = new Intent(ScanScoreActivity.this, ScoreActivity.class);

			// Inside the window with a not-examined status: when the time switch flag equals the
			// question count, all questions are joined and scoring opens. Otherwise the judge
			// picks questions for the examinee named in the dialog.
			if (minutesFromStart>=0&&minutesFromEnd>=0&&studentStatus.equals("未考")) {

				if (Integer.valueOf(myApp.getTimeSwitchFlag()) == myApp.getQuestionList().size()) {
					// Codes and IDs are joined in list order; Qu_Code values Q1 and Q2 give
					// 'Q1,Q2'.
					for (int i=0;i<myApp.getQuestionList().size();i++){
						if (selectedQuCodes.equals("")){
							selectedQuCodes=myApp.getQuestionList().get(i).Qu_Code;
						}else {
							selectedQuCodes=selectedQuCodes+","+myApp.getQuestionList().get(i).Qu_Code;
						}

						if (selectedQuIds.equals("")){
							selectedQuIds=myApp.getQuestionList().get(i).Qu_ID;
						}else {
							selectedQuIds=selectedQuIds+","+myApp.getQuestionList().get(i).Qu_ID;
						}
					}
					openScoreScreen();
				}else{
					String examineeName = "";
					String examineeNumber = "";
					// The name and number for the dialog come from the row whose U_ID equals the
					// token.
					for(HashMap<String, Object> item :myApp.rowList){
						String id=(String) item.get("U_ID");
						if (id.equals(myApp.token)){
							examineeName = (String)item.get("itemName").toString();
							examineeNumber = (String)item.get("itemXuehao").toString();
							break;
						}
					}
					// No package list, or a single package, uses ScoreSelectDialog; several use
					// ScoreTableDialog.
					if (myApp.getEsPackageList() == null || myApp.getEsPackageList().size() == 1) {
						new ScoreSelectDialog(ScanScoreActivity.this, ScanScoreActivity.this, myApp.getQuestionList(), ScanScoreActivity.this,
								examineeName,examineeNumber).show();
					} else {
						new ScoreTableDialog(ScanScoreActivity.this,ScanScoreActivity.this,myApp.getQuestionList(),ScanScoreActivity.this,
								examineeName,examineeNumber,myApp.getEsPackageList()).show();
					}
				}

			}else if	(minutesFromStart < 0&&studentStatus.equals("未考")){
				if(timePlan != null && timePlan.equals("2")){
					if (Integer.valueOf(myApp.getTimeSwitchFlag()) != myApp.getQuestionList().size()) {
						String examineeName = "";
						String examineeNumber = "";
						for(HashMap<String, Object> item :myApp.rowList){
							String id=(String) item.get("U_ID");
							if (id.equals(myApp.token)){
								examineeName = (String)item.get("itemName").toString();
								examineeNumber = (String)item.get("itemXuehao").toString();
								break;
							}
						}
						if (myApp.getEsPackageList()==null || myApp.getEsPackageList().size()==1){
							new ScoreSelectDialog(ScanScoreActivity.this,ScanScoreActivity.this,myApp.getQuestionList(),ScanScoreActivity.this,
									examineeName,examineeNumber).show();
						}else{
							new ScoreTableDialog(ScanScoreActivity.this,ScanScoreActivity.this,myApp.getQuestionList(),ScanScoreActivity.this,
									examineeName,examineeNumber,myApp.getEsPackageList()).show();
						}

					}else{
						for (int i=0;i<myApp.getQuestionList().size();i++){
							if (selectedQuCodes.equals("")){
								selectedQuCodes=myApp.getQuestionList().get(i).Qu_Code;
							}else {
								selectedQuCodes=selectedQuCodes+","+myApp.getQuestionList().get(i).Qu_Code;
							}

							if (selectedQuIds.equals("")){
								selectedQuIds=myApp.getQuestionList().get(i).Qu_ID;
							}else {
								selectedQuIds=selectedQuIds+","+myApp.getQuestionList().get(i).Qu_ID;
							}
						}
						openScoreScreen();
					}
				}else if(timePlan != null && !timePlan.equals("2")){
					// timePlan '0' refuses when the first value is -30000 ms or lower, and goes on
					// when it is less early than that. timePlan '1' asks first. Any other value
					// does nothing here.
					if(!timePlan.equals("1")&&(!timePlan.equals("0")||minutesFromStart<=-30000)){
						if (timePlan.equals("0")){
							AlertDialog.Builder builder = new AlertDialog.Builder(ScanScoreActivity.this,AlertDialog.THEME_HOLO_LIGHT);
							builder.setCancelable(false);
							builder.setMessage("该考生考试时间未到，不能提前评分");
							builder.setTitle("提示");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					}else if (timePlan.equals("0")&&minutesFromStart>-30000){
						if (Integer.valueOf(myApp.getTimeSwitchFlag()) != myApp.getQuestionList().size()) {
							String examineeName = "";
							String examineeNumber = "";
							for(HashMap<String, Object> item :myApp.rowList){
								String id=(String) item.get("U_ID");
								if (id.equals(myApp.token)){
									examineeName = (String)item.get("itemName").toString();
									examineeNumber = (String)item.get("itemXuehao").toString();
									break;
								}
							}
							if (myApp.getEsPackageList()==null || myApp.getEsPackageList().size()==1){
								new ScoreSelectDialog(ScanScoreActivity.this,ScanScoreActivity.this,myApp.getQuestionList(),ScanScoreActivity.this,
										examineeName,examineeNumber).show();
							}else{
								new ScoreTableDialog(ScanScoreActivity.this,ScanScoreActivity.this,myApp.getQuestionList(),ScanScoreActivity.this,
										examineeName,examineeNumber,myApp.getEsPackageList()).show();
							}

						}else{
							for (int i=0;i<myApp.getQuestionList().size();i++){
								if (selectedQuCodes.equals("")){
									selectedQuCodes=myApp.getQuestionList().get(i).Qu_Code;
								}else {
									selectedQuCodes=selectedQuCodes+","+myApp.getQuestionList().get(i).Qu_Code;
								}

								if (selectedQuIds.equals("")){
									selectedQuIds=myApp.getQuestionList().get(i).Qu_ID;
								}else {
									selectedQuIds=selectedQuIds+","+myApp.getQuestionList().get(i).Qu_ID;
								}
							}
							openScoreScreen();
						}
					}else {
						AlertDialog.Builder builder = new AlertDialog.Builder(ScanScoreActivity.this,AlertDialog.THEME_HOLO_LIGHT);
						builder.setCancelable(false);
						builder.setMessage("当前学生还没有开始考试，请确认是否继续评分？");
						builder.setTitle("提示");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (Integer.valueOf(myApp.getTimeSwitchFlag()) != myApp.getQuestionList().size()) {
									String examineeName = "";
									String examineeNumber = "";
									for(HashMap<String, Object> item :myApp.rowList){
										String id=(String) item.get("U_ID");
										if (id.equals(myApp.token)){
											examineeName = (String)item.get("itemName").toString();
											examineeNumber = (String)item.get("itemXuehao").toString();
											break;
										}
									}
									if (myApp.getEsPackageList()==null || myApp.getEsPackageList().size()==1){
										new ScoreSelectDialog(ScanScoreActivity.this,ScanScoreActivity.this,myApp.getQuestionList(),ScanScoreActivity.this,
												examineeName,examineeNumber).show();
									}else{
										new ScoreTableDialog(ScanScoreActivity.this,ScanScoreActivity.this,myApp.getQuestionList(),ScanScoreActivity.this,
												examineeName,examineeNumber,myApp.getEsPackageList()).show();
									}

								}else{
									for (int i=0;i<myApp.getQuestionList().size();i++){
										if (selectedQuCodes.equals("")){
											selectedQuCodes=myApp.getQuestionList().get(i).Qu_Code;
										}else {
											selectedQuCodes=selectedQuCodes+","+myApp.getQuestionList().get(i).Qu_Code;
										}

										if (selectedQuIds.equals("")){
											selectedQuIds=myApp.getQuestionList().get(i).Qu_ID;
										}else {
											selectedQuIds=selectedQuIds+","+myApp.getQuestionList().get(i).Qu_ID;
										}
									}
									openScoreScreen();
								}
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						builder.create().show();
					}
				}
			}else if (minutesFromEnd < 0&&studentStatus.equals("未考")){
				if(timePlan != null && timePlan.equals("2")){
					if (Integer.valueOf(myApp.getTimeSwitchFlag()) != myApp.getQuestionList().size()) {
						String examineeName = "";
						String examineeNumber = "";
						for(HashMap<String, Object> item :myApp.rowList){
							String id=(String) item.get("U_ID");
							if (id.equals(myApp.token)){
								examineeName = (String)item.get("itemName").toString();
								examineeNumber = (String)item.get("itemXuehao").toString();
								break;
							}
						}
						if (myApp.getEsPackageList()==null || myApp.getEsPackageList().size()==1){
							new ScoreSelectDialog(ScanScoreActivity.this,ScanScoreActivity.this,myApp.getQuestionList(),ScanScoreActivity.this,
									examineeName,examineeNumber).show();
						}else{
							new ScoreTableDialog(ScanScoreActivity.this,ScanScoreActivity.this,myApp.getQuestionList(),ScanScoreActivity.this,
									examineeName,examineeNumber,myApp.getEsPackageList()).show();
						}

					}else{
						for (int i=0;i<myApp.getQuestionList().size();i++){
							if (selectedQuCodes.equals("")){
								selectedQuCodes=myApp.getQuestionList().get(i).Qu_Code;
							}else {
								selectedQuCodes=selectedQuCodes+","+myApp.getQuestionList().get(i).Qu_Code;
							}

							if (selectedQuIds.equals("")){
								selectedQuIds=myApp.getQuestionList().get(i).Qu_ID;
							}else {
								selectedQuIds=selectedQuIds+","+myApp.getQuestionList().get(i).Qu_ID;
							}
						}
						openScoreScreen();
					}
				}else if(timePlan != null && !timePlan.equals("2")){
					AlertDialog.Builder builder = new AlertDialog.Builder(ScanScoreActivity.this,AlertDialog.THEME_HOLO_LIGHT);
					builder.setCancelable(false);
					builder.setMessage("当前学生考试时间已过,请确认是否继续评分？");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (Integer.valueOf(myApp.getTimeSwitchFlag()) != myApp.getQuestionList().size()) {
								String examineeName = "";
								String examineeNumber = "";
								for(HashMap<String, Object> item :myApp.rowList){
									String id=(String) item.get("U_ID");
									if (id.equals(myApp.token)){
										examineeName = (String)item.get("itemName").toString();
										examineeNumber = (String)item.get("itemXuehao").toString();
										break;
									}
								}
								if (myApp.getEsPackageList()==null || myApp.getEsPackageList().size()==1){
									new ScoreSelectDialog(ScanScoreActivity.this,ScanScoreActivity.this,myApp.getQuestionList(),ScanScoreActivity.this,
											examineeName,examineeNumber).show();
								}else{
									new ScoreTableDialog(ScanScoreActivity.this,ScanScoreActivity.this,myApp.getQuestionList(),ScanScoreActivity.this,
											examineeName,examineeNumber,myApp.getEsPackageList()).show();
								}

							}else{
								for (int i=0;i<myApp.getQuestionList().size();i++){
									if (selectedQuCodes.equals("")){
										selectedQuCodes=myApp.getQuestionList().get(i).Qu_Code;
									}else {
										selectedQuCodes=selectedQuCodes+","+myApp.getQuestionList().get(i).Qu_Code;
									}

									if (selectedQuIds.equals("")){
										selectedQuIds=myApp.getQuestionList().get(i).Qu_ID;
									}else {
										selectedQuIds=selectedQuIds+","+myApp.getQuestionList().get(i).Qu_ID;
									}
								}
								openScoreScreen();
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}else if (studentStatus.equals("已考")){
				Toast.makeText(activityContext, "已对此考生进行了扫码及评分，请勿重复扫码", Toast.LENGTH_LONG).show();
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}


	}

	/**
	 * Opens the scoring screen for the scanned examinee once the questions are known. It
	 * recomputes the window as startScoringByTimePlan does and picks
	 * OsceNowScoresPreviousNextActivity or ScoreActivity. It checks the chosen MS_IDs against the
	 * current sheet, then launches with a time state of In, Before or Out, with prompts or
	 * refusals by timePlan.
	 */
	public final void openScoreScreen() {
		SharedPreferences shared2 = getSharedPreferences("user_info", MODE_PRIVATE);
		String timePlan = shared2.getString("timePlan", "1");
		GlobalSetting myApp = (GlobalSetting)getApplication();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		try {
			currentTime = sdf.parse(myApp.getLatestTime());
			startTime = sdf.parse(startTimeText);
			endTime = sdf.parse(endTimeText);

			float examTimeFl= Float.valueOf(myApp.getLoginInfo().Exam_Time_Num);
			float scoreTimeFl= Float.valueOf(myApp.getLoginInfo().Score_Time_Num);
			long scoreTime= (long) (scoreTimeFl * 60 * 1000);

			long minutesFromStart = (currentTime.getTime() - startTime.getTime() + scoreTime);
			long minutesFromEnd = (endTime.getTime() - currentTime.getTime() - scoreTime);
			if  (minutesFromStart < 0) {
				remainingExamTime = (minutesFromEnd-scoreTime);
				scoreTimeMillis=scoreTime;
			}else{
				if (minutesFromStart>=0&&minutesFromEnd>=0) {
					if(minutesFromEnd>scoreTime){
						remainingExamTime = (minutesFromEnd-scoreTime);
						scoreTimeMillis=scoreTime;
					}else {
						remainingExamTime = (0);
						scoreTimeMillis=(minutesFromEnd);
					}
				}
			}

			SharedPreferences shared = getSharedPreferences("user_info", MODE_PRIVATE);
			shared.edit().putString("putExtra", "0").commit();
			final Intent intent1;
			// When both the switch state and the time switch flag are above 1, such as '3' and
			// '2', the multi-question screen is used.
			if (Integer.valueOf(myApp.getSwitchState())>1&&Integer.valueOf(myApp.getTimeSwitchFlag())>1){
				intent1 = new Intent(ScanScoreActivity.this, OsceNowScoresPreviousNextActivity.class);
				MarkSheet markSheet = new MarkSheet();
				markSheet.mark_sheet_list = new ArrayList<>();
				// The subset is built only from a comma list, so a single MS_ID leaves it empty
				// before it is stored. Any ID not in the sheet opens the changed-sheet dialog and
				// stops: '7,9' against entries 3 and 7 fails on 9.
				if (selectedMarkSheetIds.contains(",")){
					String[] qs = selectedMarkSheetIds.split(",");
					for (int j=0;j<qs.length;j++){
						for (int k=0;k<currentMarkSheet.mark_sheet_list.size();k++){
							if (qs[j].equals(currentMarkSheet.mark_sheet_list.get(k).MS_ID)){
								markSheet.mark_sheet_list.add(currentMarkSheet.mark_sheet_list.get(k));
								break;
							}
							if (k == currentMarkSheet.mark_sheet_list.size()-1){
								showMarkSheetChangedDialog();
								return;
							}
						}

					}
				}

				myApp.setMarkSheet(markSheet);
			}else {
				intent1 = new Intent(ScanScoreActivity.this, ScoreActivity.class);
				// Single-question screen: the chosen MS_ID must be in the sheet, though an empty
				// choice is accepted.
				for (int i=0;i<currentMarkSheet.mark_sheet_list.size();i++){
					if (currentMarkSheet.mark_sheet_list.get(i).MS_ID.equals(selectedMarkSheetIds)){
						break;
					}
					if (i==currentMarkSheet.mark_sheet_list.size()-1 && !currentMarkSheet.mark_sheet_list.get(i).MS_ID.equals(selectedMarkSheetIds) && !selectedMarkSheetIds.equals("")){
						showMarkSheetChangedDialog();
						return;
					}
				}
			}


			// Switch state '2' takes Qu_ID and Qu_Code from the token's row: the values submit or
			// onSelectSingle wrote, or those the server sent.
			if (myApp.getSwitchState().equals("2")){
				for(HashMap<String, Object> item :myApp.rowList){
					String id=(String) item.get("U_ID");
					if (id.equals(myApp.token)){
						selectedQuIds = item.get("Qu_ID").toString();
						selectedQuCodes = item.get("Qu_Code").toString();
					}
				}
			}

			// The question extras and the user name are set only when there is a Qu_ID list.
			if (!selectedQuIds.equals("")){
				intent1.putExtra("Qu_ID",selectedQuIds);
				intent1.putExtra("Qu_Code",selectedQuCodes);
				myApp.setUserName(selectedMarkSheetIds);
			}

			// Inside the window: In state with the computed remaining and scoring times.
			if (minutesFromStart>=0&&minutesFromEnd>=0&&studentStatus.equals("未考")){
				Bundle bundle = new Bundle();
				bundle.putLong("examElapseTime", remainingExamTime);
				bundle.putLong("scoreElapseTime", scoreTimeMillis);
				bundle.putInt("studentTimeState",  RangePosition.In.ordinal());
				intent1.putExtra("infos", currentMarkSheet);
				intent1.putExtra("bundle", bundle);
				startActivity(intent1);
			}else	if	(minutesFromStart < 0&&studentStatus.equals("未考")){
				// Early with timePlan '2': Before state, plus beforeStartTime, the slot start in
				// epoch ms.
				if(timePlan != null && timePlan.equals("2")){
					Bundle bundle = new Bundle();
					bundle.putLong("examElapseTime", remainingExamTime);
					bundle.putLong("scoreElapseTime", scoreTimeMillis);
					bundle.putLong("beforeStartTime", startTime.getTime());
					bundle.putInt("studentTimeState",  RangePosition.Before.ordinal());
					intent1.putExtra("infos", currentMarkSheet);
					intent1.putExtra("bundle", bundle);
					startActivity(intent1);
				}else if(timePlan != null && !timePlan.equals("2")){
					// Same refusal rule as in startScoringByTimePlan. After it, switch state '3'
					// goes on without a prompt, because that state reaches this method through
					// startScoringByTimePlan, which has already applied these checks.
					if(!timePlan.equals("1")&&(!timePlan.equals("0")||minutesFromStart<=-30000)){
						if (timePlan.equals("0")){
							AlertDialog.Builder builder = new AlertDialog.Builder(ScanScoreActivity.this,AlertDialog.THEME_HOLO_LIGHT);
							builder.setCancelable(false);
							builder.setMessage("该考生考试时间未到，不能提前评分");
							builder.setTitle("提示");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					}else if (myApp.getSwitchState().equals("3")){
						Bundle bundle = new Bundle();
						bundle.putLong("examElapseTime", remainingExamTime);
						bundle.putLong("scoreElapseTime", scoreTimeMillis);
						bundle.putLong("beforeStartTime", startTime.getTime());
						bundle.putInt("studentTimeState",  RangePosition.Before.ordinal());
						intent1.putExtra("infos", currentMarkSheet);
						intent1.putExtra("bundle", bundle);
						Log.i("toScore: ", "ssssssssssssssssssssss2");
						startActivity(intent1);
					}else if (timePlan.equals("0")&&minutesFromStart>-30000){
						Bundle bundle = new Bundle();
						bundle.putLong("examElapseTime", remainingExamTime);
						bundle.putLong("scoreElapseTime", scoreTimeMillis);
						bundle.putLong("beforeStartTime", startTime.getTime());
						bundle.putInt("studentTimeState",  RangePosition.Before.ordinal());
						intent1.putExtra("infos", currentMarkSheet);
						intent1.putExtra("bundle", bundle);
						Log.i("toScore: ", "ssssssssssssssssssssss2");
						startActivity(intent1);
					}else {
						AlertDialog.Builder builder = new AlertDialog.Builder(ScanScoreActivity.this,AlertDialog.THEME_HOLO_LIGHT);
						builder.setCancelable(false);
						builder.setMessage("当前学生还没有开始考试，请确认是否继续评分？");
						builder.setTitle("提示");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The confirmed launch fills the same final intent when the button
								// is pressed.
								Bundle bundle = new Bundle();
								bundle.putLong("examElapseTime", remainingExamTime);
								bundle.putLong("scoreElapseTime", scoreTimeMillis);
								bundle.putLong("beforeStartTime", startTime.getTime());
								bundle.putInt("studentTimeState",  RangePosition.Before.ordinal());
								intent1.putExtra("infos", currentMarkSheet);
								intent1.putExtra("bundle", bundle);
								Log.i("toScore: ", "ssssssssssssssssssssss2");
								startActivity(intent1);
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();

					}
				}
			}else if (	minutesFromEnd < 0&&studentStatus.equals("未考")){
				if(timePlan != null && timePlan.equals("2")){
					Bundle bundle = new Bundle();
					bundle.putInt("studentTimeState",  RangePosition.Out.ordinal());
					intent1.putExtra("infos", currentMarkSheet);
					intent1.putExtra("bundle", bundle);
					Log.i("toScore: ", "ssssssssssssssssssssss3");
					startActivity(intent1);
				}else if(timePlan != null && !timePlan.equals("2")){
					if (myApp.getSwitchState().equals("3")){
						Bundle bundle = new Bundle();
						bundle.putInt("studentTimeState",  RangePosition.Out.ordinal());
						intent1.putExtra("infos", currentMarkSheet);
						intent1.putExtra("bundle", bundle);
						startActivity(intent1);
					}else {
						AlertDialog.Builder builder = new AlertDialog.Builder(ScanScoreActivity.this,AlertDialog.THEME_HOLO_LIGHT);
						builder.setCancelable(false);
						builder.setMessage("当前学生考试时间已过,请确认是否继续评分？");
						builder.setTitle("提示");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Bundle bundle = new Bundle();
								bundle.putInt("studentTimeState",  RangePosition.Out.ordinal());
								intent1.putExtra("infos", currentMarkSheet);
								intent1.putExtra("bundle", bundle);
								Log.i("toScore: ", "ssssssssssssssssssssss3");
								startActivity(intent1);
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
			}else if (studentStatus.equals("已考")){
				Toast.makeText(activityContext, "已对此考生进行了扫码及评分，请勿重复扫码", Toast.LENGTH_LONG).show();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}



	/**
	 * Titled notice whose button only closes it.
	 */
	public final void showAlert(String message) {
		new AlertDialog.Builder(ScanScoreActivity.this,AlertDialog.THEME_HOLO_LIGHT).setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
	}

	/**
	 * Continues a scan after the permission request from either scan control. With camera
	 * permission granted and examinees left, CaptureActivity opens as request 1; a refusal does
	 * nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 0){
			if (AppUtils.checkPermissionGranted(this,"android.permission.CAMERA")){
				if(unscoredCount==0){
					Toast.makeText(activityContext, "当前考试所有考生已评分完毕", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(this, com.velmelix.webview.CaptureActivity.class);
					startActivityForResult(intent,1);
				}
			}
		}
	}

}
