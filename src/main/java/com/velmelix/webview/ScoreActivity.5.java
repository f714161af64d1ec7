package com.velmelix.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.SocketSendModel;
import com.tormeza.model.StudentInfo;
import app.database.DatabaseManager;
import app.scoring.AppUtils;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;



/**
 * Score entry screen for a student's mark sheet.
 */
public class ScoreActivity extends Activity {

	public static long lastClickTime;
	public MarkSheet.MarkData markData;
	public String pendingScore;
	public SharedPreferences sp;
	public String answerTag;
	public String studentnamenum;
	public String m_StudentID;
	public LinearLayout.LayoutParams lp;
	public ImageView stuImageUploadButton;
	public GlobalSetting myApp;
	public LinearLayout topbar;
	public TextView examMainText;
	public TextView examTitleText;
	public TextView classTitleText;
	public RelativeLayout rootLayout;
	public TextView timeText;
	public ExpandableListView markListView;
	public float touchDownY;
	// Session/user info
	public LoginInfoType sLoginInfo;
	public int clickedIndex;
	public String examName;
	public String scoring_mode;
	public Bundle savedInstanceState;
	public MarkSheet markSheet;
	public TextView avgText;
	public boolean ignoreUnscored;
	public boolean hasSpecialScore;
	public String suggestion = "";
	public DecimalFormat df2 = new DecimalFormat("0.00");
	public Boolean DB_NoScoreFlag;
	public boolean needTotal;
	public boolean no_check;
	public String checkId;
	public ArrayList<LinkedHashMap<String, Object>> dots;
	public Gson gson;

	public final void submitScore(final String sendContent, final String status) {
		Log.i("state123", sendContent);
		SharedPreferences sp = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		Gson g = new Gson();
		String ip = sp.getString("ipconfig", null);
		String ipPrefix = sp.getString("ipPrefix", "http://");
		String strconfig = ipPrefix;

		// E_Type "2" selects the single-question endpoint, "3" or "4" the multi-question one.
		if (myApp.getLoginInfo().E_Type.equals("2"))// 单题
		{
			strconfig = strconfig + ip + "/AppDataInterface/HandScore.aspx/SingleResponseStudentFinish";
		} else if (myApp.getLoginInfo().E_Type.equals("3")
				|| myApp.getLoginInfo().E_Type.equals("4"))// 多题
		{
			strconfig = strconfig + ip + "/AppDataInterface/HandScore.aspx/MultiResponseStudentFinish";
		}

		Type type = new TypeToken<SocketSendModel>() {
		}.getType();
		// sendContent may carry text before the JSON; parsing starts at the first '{'. It must
		// contain one, since indexOf gives -1 and substring(-1) throws.
		int jsonStart = sendContent.indexOf("{");
		String str_json = sendContent.substring(jsonStart);
		SocketSendModel test = g.fromJson(str_json, type);
		((com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(getApplicationContext()).load(strconfig)).setTimeout(5000)
				.setMultipartParameter("E_ID", myApp.getLoginInfo().E_ID)
				.setMultipartParameter("ES_ID", myApp.getLoginInfo().ES_ID)
				.setMultipartParameter("Student_ID", myApp.token))
				.setMultipartParameter("token", myApp.getLoginInfo().token))
				.asJsonObject()
				.setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e,
							JsonObject response) {
						// On a request failure nothing local is changed; the original content and
						// status are handed to showMessage.
						if (e != null) {
							showMessage(
									ScoreActivity.this,
									sendContent,
									status);
							return;
						}

						Log.i("state123", response + "");
						String result = response.get("result")
								.getAsString();
						// Only a result of "1" together with IsScoreAll "1" marks the student as
						// done and updates the cached rows.
						if (result != null && result.equals("1")
								&& response.get("IsScoreAll").getAsString().equals("1")) {
							Intent intent = new Intent();// 放入广播状态
							intent.setAction("com.upload.BroadcastReceiver");
							intent.putExtra("sendContent",
									sendContent);
							sendBroadcast(intent);

							// 修改已考状态
							GlobalSetting myApp = (GlobalSetting) getApplication();
							// Rows are matched by U_ID against myApp.token, and only the first
							// matching row is changed.
							for (HashMap<String, Object> temp_rowList : myApp.rowList) {
								String sUid = (String) temp_rowList
										.get("U_ID");

								String itemName = (String) temp_rowList
										.get("itemName");

								Log.i("zzz111", "myApp.gStudentId:"
										+ myApp.token + "-----sUid"
										+ sUid);
								// 分数
								if (sUid.equals(myApp.token)) {
									temp_rowList.put("itemZhuangtai",
											"已考");
									// df2 always gives two decimals, so a total of 7.5 is stored
									// as "7.50".
									String translate = df2.format(computeTotal(ScoreActivity.this, 1));
									// Without "againScores" the row holds one score. With it,
									// itemFenshu is a comma list with one slot per rater, and only
									// blank slots are filled. For example "85.00, ,90.00" with a
									// total of 77.5 becomes "85.00,77.50,90.00". split drops
									// trailing empty strings, so "85.00," has no blank slot to
									// fill.
									if(getIntent().getStringExtra("againScores") == null) {
										temp_rowList.put("itemFenshu",
												translate);
									}else{
										//多人模型，只赋值该用户的未提交的信息
										String itemFenshu = temp_rowList.get("itemFenshu").toString();
										String[] scores = itemFenshu.split(",");
										for(int i=0;i<scores.length;i++){
											if(scores[i].trim().isEmpty()){
												scores[i] = translate;
											}
										}
										StringBuilder sb = new StringBuilder();
										for(int i=0;i<scores.length;i++){
											sb.append(scores[i]);
											if(i != scores.length - 1){
												sb.append(",");
											}
										}
										temp_rowList.put("itemFenshu", sb.toString());
									}
									Log.i("zzz123", "sUid " + sUid
											+ "--itemZhuangtai"
											+ temp_rowList
													.get("itemZhuangtai")
											+ "--name" + itemName);
									break;
								}
							}
							// 分值
							for (HashMap<String, Object> temp_rowList : myApp.rowList) {
								if (temp_rowList.get("U_ID").equals(
										myApp.token)) {
									if(getIntent().getStringExtra("againScores") == null) {
										temp_rowList.put("itemFenshu",
												df2.format(computeTotal(ScoreActivity.this, 1)));
									} else {

										String itemFenshu = temp_rowList.get("itemFenshu").toString();
										String[] scores = itemFenshu.split(",");
										for (int i = 0; i < scores.length; i++) {
											if (scores[i].trim().isEmpty()) {
												scores[i] = df2.format(computeTotal(ScoreActivity.this, 1));
											}
										}
										StringBuilder sb = new StringBuilder();
										for (int i = 0; i < scores.length; i++) {
											sb.append(scores[i]);
											if (i != scores.length - 1) {
												sb.append(",");
											}
										}
										temp_rowList.put("itemFenshu", sb.toString());
									}
									break;
								}
							}

							// Multi-question types stay on this screen. The single-question type
							// marks the row SE_Status "3" and leaves the screen.
							if (myApp.getLoginInfo().E_Type.equals("3")
									|| myApp.getLoginInfo().E_Type
											.equals("4")) {//多题模式采用原始的通知，单题模式发自定义的广播。
								status.equals("1");
							}else{
								for (HashMap<String, Object> temp_rowList : myApp.rowList){

									if(temp_rowList.get("U_ID").equals(myApp.token)){

										temp_rowList.put("itemFenshu",df2.format(computeTotal(ScoreActivity.this, 1)));
										temp_rowList.put("SE_Status", "3");
										break;
									}
								}
								Intent nextIntent = new Intent();
								SharedPreferences sp = getSharedPreferences(
										"user_info", Context.MODE_PRIVATE);

								Log.i("ContentValues", "addScoreInfo: "
										+ sp.getString("putExtra", null));
								// The saved "putExtra" picks the next screen: "0" and "2" go to
								// ResponseActivity, "1" to MainActivity. A missing or other value
								// leaves the intent without a target class.
								if (sp.getString("putExtra", null) != null
										&& sp.getString("putExtra", null)
												.equals("0")) {
									nextIntent.setClass(ScoreActivity.this,
											ResponseActivity.class);
								} else if (sp.getString("putExtra", null) != null
										&& sp.getString("putExtra", null)
												.equals("1")) {
									nextIntent.setClass(ScoreActivity.this,
											MainActivity.class);
								} else if (sp.getString("putExtra", null) != null
										&& sp.getString("putExtra", null)
												.equals("2")) {
									nextIntent.setClass(ScoreActivity.this,
											ResponseActivity.class);
								}
								startActivity(nextIntent);
								finish();
							}
							return;

						}
						if(result != null && result.equals("3")
								&& response.get("IsScoreAll").getAsString().equals("1")){
							status.equals("1");
						}
						else if (result != null && result.equals("-99")) {
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									ScoreActivity.this,
									AlertDialog.THEME_HOLO_LIGHT);
							dialog.setMessage("用户登录已过期，请重新登录");

							dialog.setCancelable(false);
							dialog.setTitle("错误");
							dialog.setPositiveButton(
									"确认",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// 关闭当前界面，跳转到登陆
											Intent intent = new Intent(
													ScoreActivity.this,
													LoginActivity.class);
											startActivity(intent);
											finish();
										}
									});
							dialog.create().show();
						} else {
							Intent intent = new Intent();
							SharedPreferences sp = getSharedPreferences(
									"user_info", Context.MODE_PRIVATE);

							Log.i("ContentValues", "addScoreInfo: "
									+ sp.getString("putExtra", null));
							// Unlike the success path, "0" here leads to ScanScoreActivity.
							if (sp.getString("putExtra", null) != null
									&& sp.getString("putExtra", null)
											.equals("0")) {
								intent.setClass(ScoreActivity.this,
										ScanScoreActivity.class);
							} else if (sp.getString("putExtra", null) != null
									&& sp.getString("putExtra", null)
											.equals("1")) {
								intent.setClass(ScoreActivity.this,
										MainActivity.class);
							} else if (sp.getString("putExtra", null) != null
									&& sp.getString("putExtra", null)
											.equals("2")) {
								intent.setClass(ScoreActivity.this,
										ResponseActivity.class);
							}
							startActivity(intent);
							finish();
						}
					}
				});
	}

	/**
	 * 获取本地保存分数
	 */
	public final void loadLocalScore() {
		// Nothing is read or stored locally when editing a score, for student ID "0", or for
		// userID "-1".
		if (getIntent().getStringExtra("editScore") != null
				&& getIntent().getStringExtra("editScore").equals("1")) {
			return; // 编辑分数 直接 return
		}
		if (m_StudentID != null && m_StudentID.equals("0")) {
			return;
		}

		if (getIntent().getStringExtra("userID") != null
				&& getIntent().getStringExtra("userID").equals("-1")) {
			return;
		}

		sLoginInfo = myApp.loginInfo;
		String[] columns = new String[] { "eu_id", "e_id", "student_id",
				"si_items", "si_score", "remark", "qu_code", "ms_id" };

		SQLiteDatabase sdb = DatabaseManager.getInstance().openDatabase();
		GlobalSetting myApp = (GlobalSetting) getApplication();
		// Local rows always use e_id "0". An empty checkId is keyed as es_id "-1" so the query and
		// the insert below use the same key.
		String e_id = "0", es_id = checkId;

		if (es_id.equals("")) {
			es_id = "-1";
		}

		Cursor csr = sdb.query(
				"studentinfo",
				columns,
				"rater_id =?  and student_id =?  and e_id =?  and ms_id =?  and es_id =? ",
				new String[] { myApp.getLoginInfo().U_ID, m_StudentID, e_id,
						markData.MS_ID, es_id }, null, null, "_id asc", null);
		if (csr != null && csr.getCount() > 0) {// 查看数据库是否存在此学生此答案卷的分数
			// Every matching row is applied in _id order, so the row with the highest _id wins.
			while (csr.moveToNext()) {
				Gson gson = new Gson();
				Type type = new TypeToken<MarkSheet.MarkData>() {
				}.getType();
				// With no E_ID the stored sheet is merged into the current markData; otherwise it
				// replaces it.
				if (myApp.getLoginInfo().E_ID == null) {
					// Index 3 is "si_items" in the columns array.
					mergeMarkData((MarkSheet.MarkData) gson.fromJson(csr.getString(3), type));
				} else {
					markData = gson.fromJson(csr.getString(3), type);
				}
				// Index 5 is "remark" in the columns array.
				pendingScore = csr.getString(5);
			}
		} else { // 没有就保存上
			// The first call that finds no row only sets the flag and returns; the insert happens
			// on the following call, which clears the flag again. DB_NoScoreFlag must be non-null
			// here, as unboxing null throws.
			if (!DB_NoScoreFlag) {
				DB_NoScoreFlag = true;
				return;
			}

			String temp = gson.toJson(markData);// 分数
			ContentValues values = new ContentValues();
			values.put("e_id", "0");
			if (checkId.equals("")) {
				values.put("es_id", "-1");
			} else {

				// With Student_Count "0" the student is appended without searching the list.
				if(getIntent().getStringExtra("Student_Count")!=null && getIntent().getStringExtra("Student_Count").equals("0"))
				{
					CheckInfoModle.User_List User_List_Local = new CheckInfoModle.User_List();
					User_List_Local.IsSubmitScore="0";
					User_List_Local.U_ID=m_StudentID;
					User_List_Local.U_TrueName=answerTag;
					User_List_Local.U_Name=studentnamenum;
					List<CheckInfoModle.User_List> m_NewUserList = myApp.getUserList();
					m_NewUserList.add(User_List_Local);
					myApp.setUserList(m_NewUserList);
				}
				else
				{
				// A student matches by U_ID or by U_Name equal to answerTag. One is appended only
				// when the last index is reached without a match. An empty list runs no iteration,
				// so nothing is appended.
				for (int i = 0; i < myApp.getUserList().size(); i++) {

					if (myApp.getUserList().get(i).U_ID.equals(m_StudentID)
							|| myApp.getUserList().get(i).U_Name
									.equals(answerTag)) {

						myApp.getUserList().get(i).IsSubmitScore = "0";
						break;
					}
					if (i == myApp.getUserList().size() - 1) {
						CheckInfoModle.User_List User_List_Local = new CheckInfoModle.User_List();
						User_List_Local.IsSubmitScore="0";
						User_List_Local.U_ID=m_StudentID;
						User_List_Local.U_TrueName=answerTag;
						User_List_Local.U_Name=studentnamenum;
						myApp.getUserList().add(User_List_Local);
					}
				}
				}
				values.put("es_id", checkId);
			}

			values.put("unit_code",
					sp.getString("companyName", "sampleco"));
			values.put("url", sp.getString("ipconfig", "www.exam-server.example:7777"));
			values.put("room_id", "-1");
			values.put("student_id", m_StudentID);// 学生id
			values.put("rater_id", sLoginInfo.U_ID);
			values.put("si_score", "");
			values.put("si_item", markData.MS_Name);
			values.put("ms_id", markData.MS_ID);
			values.put("eu_id", "-1");
			values.put("si_items", temp);
			values.put("image", "");
			values.put("remark", suggestion);

			values.put("student_name", answerTag);// 学生姓名
			values.put("student_num", studentnamenum);// 学生学号

			if(myApp.getLatestTime() != null && (myApp.getLatestTime() == null || !myApp.getLatestTime().equals(""))){
				values.put("create_time", myApp.getLatestTime());
			}else{
				values.put("create_time", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
			}
			values.put("uu_id", AppUtils.generateUuid());
			values.put("score_status", "0");// 成绩状态
			// If decoding fails, judges_name is left out of the row.
			try {
				values.put("judges_name", URLDecoder.decode(myApp.getLoginInfo().U_TrueName,"UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// The "dots:" prefix means the stored value is not bare JSON; readers must strip it
			// before parsing.
			values.put("dots", "dots:"+gson.toJson(dots));

			// New rows start with an empty si_score and score_status "0".
			sdb.insert("studentinfo", "", values);
			DB_NoScoreFlag = false;
		}
		// Pairs with openDatabase above.
		DatabaseManager.getInstance().release();
	}

	/**
	 * 加载学生
	 */
	public final void loadStudentList() {
		final GlobalSetting myApp = (GlobalSetting) getApplication();

		sLoginInfo = myApp.loginInfo;

		SharedPreferences sp = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// Without a saved server address no request is made.
		if (!sp.contains("ipconfig")) {
			return;
		}
		String ip = sp.getString("ipconfig", null);
		String ipPrefix = sp.getString("ipPrefix", "http://");
		String strconfig = ipPrefix + ip + "/AppDataInterface/HandScore.aspx/SearchStudentInfo";

		((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(this)
				.load(strconfig))
				.setBodyParameter("E_ID", sLoginInfo.E_ID)
				.setBodyParameter("ES_ID", sLoginInfo.ES_ID)
				.setBodyParameter("Room_ID", sLoginInfo.Room_ID)
				.setBodyParameter("U_ID", sLoginInfo.U_ID))
				.setBodyParameter("search_type", "1"))
				.setBodyParameter("search_keyword", ""))
				.setBodyParameter("page_index", "1"))
				.setBodyParameter("page_size", "1000"))
				.setBodyParameter("token", myApp.getLoginInfo().token))
				.asJsonObject()
				.setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>(){
					@Override
					public void onCompleted(Exception e, JsonObject result) {
				if (e != null) {
							return;
				}
						// 处理返回的学生信息
						try {
                            // The shared list is cleared before parsing. If an exception is thrown
                            // part way, it stays partly filled, because the catch below only logs.
                            getScoreItems(ScoreActivity.this).clear();
						Type type = new TypeToken<StudentInfo>(){
						}.getType();
						StudentInfo student_info;
						student_info = new Gson().fromJson(result,type);
						myApp.studentInfo = student_info;
							for (StudentInfo.Student student : student_info.student_list) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("itemImage", 2131165706);
								map.put("itemName",URLDecoder.decode(student.U_TrueName,"UTF-8"));
								map.put("itemTime", student.Exam_StartTime);
								map.put("itemKaohao",URLDecoder.decode(student.EStu_ExamNumber,"UTF-8"));
								map.put("itemXuehao",URLDecoder.decode(student.U_Name,"UTF-8"));
								map.put("itemBanJi", URLDecoder.decode(student.O_Name,"UTF-8"));
								map.put("itemFenshu", student.student_score);
								map.put("U_ID", student.U_ID);

								map.put("itemEndTime", student.Exam_EndTime);
								map.put("IsVirtual",student.IsVirtual);
								map.put("MS_ID",student.MS_ID);

								map.put("SE_Status", student.SE_Status);

								// A student_state of "2" is stored as "0" under "sore"; other
								// states are kept as they are.
								if(student.student_state.equals("2")){
									map.put("sore", "0");
								}else{
									map.put("sore", student.student_state);
								}

								if(student.BatchNo!=null){
									map.put("BatchNo", student.BatchNo);
								}

                                getScoreItems(ScoreActivity.this).add(map);
							}

                            for (int j = 0; j < getScoreItems(ScoreActivity.this).size(); j++) {
								HashMap<String, Object> temp_map = (HashMap<String, Object>) getScoreItems(ScoreActivity.this).get(j);
                                // The current student is found by token. getStringExtra("userID")
                                // must be non-null here, and userID "-1" skips the lookup.
                                if (myApp.token.equals(temp_map.get("U_ID")) && !getIntent().getStringExtra("userID").equals("-1")) {
                                    if (isPaused(ScoreActivity.this)) {
                                        if (isFinished(ScoreActivity.this)) {
                                            getTimerLabel(ScoreActivity.this).setText(URLDecoder.decode(((String) temp_map.get("itemXuehao")),"UTF-8"));
                                        } else {
                                            getTimerLabel(ScoreActivity.this).setText("(" + (URLDecoder.decode(((String) temp_map.get("itemXuehao")),"UTF-8") + ")"));
                                        }
                                    } else {
                                        getTimerLabel(ScoreActivity.this).setText("(" + (URLDecoder.decode(((String) temp_map.get("itemXuehao")),"UTF-8") + ")"));
                                    }
                                    getTimeStatusView(ScoreActivity.this).setText(URLDecoder.decode(((String) temp_map.get("itemName")),"UTF-8"));

                                    if (temp_map.get("BatchNo") != null
											&& !temp_map.get("BatchNo").equals("")) {
                                        getTimeText(ScoreActivity.this).setText(
												URLDecoder.decode(
														((String) temp_map.get("BatchNo")),
														"UTF-8"));
                                        getTotalText(ScoreActivity.this).setText(
												URLDecoder.decode(
														((String) temp_map.get("BatchNo")),
														"UTF-8"));
									}
                                    break;
                                }
                                // Reaching the last row without a match means the student is no
                                // longer bound. The auto-save timer is stopped before the dialog
                                // closes the screen. An empty list shows no dialog.
                                if (!myApp.token.equals(temp_map.get("U_ID")) && j == getScoreItems(ScoreActivity.this).size() - 1 && !getIntent().getStringExtra("userID").equals("-1")) {
                                    if (getAutoSaveTimer(ScoreActivity.this) != null) {
                                        getAutoSaveTimer(ScoreActivity.this).cancel();
                                        setAutoSaveTimer(ScoreActivity.this, null);
									}
                                    new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT)
											.setTitle("提示").setMessage("当前学生已被解绑！")
											.setCancelable(false)
											.setPositiveButton("确定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
                                                            finish();
														}

													}).show();
								}
							}

							// 登录过期
							if(student_info.result.equals("-99")){
								AlertDialog.Builder dialog = new AlertDialog.Builder(
										ScoreActivity.this,
										AlertDialog.THEME_HOLO_LIGHT);
								dialog.setMessage("用户登录已过期，请重新登录");

								dialog.setCancelable(false);
								dialog.setTitle("错误");
								dialog.setPositiveButton(
										"确认",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												// 关闭当前界面，跳转到登陆
												Intent intent = new Intent(
														ScoreActivity.this,
														LoginActivity.class);
												startActivity(intent);
												finish();
											}
										});
								dialog.create().show();
							}

						} catch (Exception e1) {
							e1.printStackTrace();
						}

					}
				});
	}
	public final void showAlert(String message) {
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

								finish();
							}

						}).show();
	}
	/**
	 * totalRules 0 returns the sum of item maximums. Any other value returns the sum of given
	 * scores, or 0 when a special score was chosen and ignoreUnscored is false.
	 */
	public final Double calculateTotal(int totalRules) {
		Double result = 0.0;
		Double total = 0.0;
		Double division = 0.0;
		// Reset on every call so a flag from an earlier sheet state does not carry over.
		hasSpecialScore = false; // reset flag

		if (markSheet != null || markData != null) {
			// total: sum of item maximums, division: sum of given scores
			for (int i = 0; i < markData.item_list.size(); i++) {
				for (int j = 0; j < markData.item_list.get(i).children_item_list
						.size(); j++) {

					MarkSheet.children_item item = markData.item_list.get(i).children_item_list
							.get(j);

					// A maximum containing "-" counts as 0.
					if (item.MSI_Score.contains("-")) {
						total += Double.valueOf("0.00");
					} else {
						total += Double.valueOf(item.MSI_Score);
					}

					if (item.Item_Score.equals("-1")) {
						// In scoring_mode "0" an unscored item ("-1") is written back into
						// markData as its maximum, so this call changes the sheet. Example:
						// maximums 10 and 5 with scores "-1" and "3" give a total of 15 and a
						// given sum of 13.
						if (scoring_mode.equals("0")) {
							String temp = "" + item.MSI_Score;
							if (temp.contains("-"))
								temp = "0.00";
							item.Item_Score = temp;
						}

						// In other modes an item left at "-1" adds nothing.
						if (!item.Item_Score.equals("请评分")
								&& !item.MSI_Score.contains("-")
								&& !item.Item_Score.equals("-1")) {
							division += Double.valueOf(item.Item_Score);
						}
					} else {

						// Score_Type "2" with the score equal to the first detail's MSIRD_Score
						// flags a special score. item_detail_list must then be non-empty.
						if (item.Score_Type.equals("2")
								&& item.Item_Score
										.equals(item.item_detail_list.get(0).MSIRD_Score)) {
							hasSpecialScore = true;
						}

						if (!item.Item_Score.equals("请评分")) {
							division += Double.valueOf(item.Item_Score);
						}
					}
				}
			}
		}

		if (totalRules == 0) {
			return total;
		}
		if (!ignoreUnscored && hasSpecialScore) {
			Log.e("zdz11", "zdz11");
			return result;
		}

		// A negative sum is returned as 0.0.
		if (!(division < 0.0)) {
			result = division;
		}
		Log.e("zdz12", "" + result);
		return result;
	}
}
