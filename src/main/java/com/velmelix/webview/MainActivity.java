/*
 * Builds the list-mode roll call from state kept in the GlobalSetting application object. onCreate
 * fills the header from the URL-encoded login info, makes sure a mark sheet is present, and binds
 * ScoreListAdapter to the shared rowList. loadStudentInfo and fetchMarkSheet post to the HandScore
 * interface at the address saved in the "user_info" preferences; their callbacks update rowList,
 * the static caches and the adapter. A local broadcast receiver rebinds the adapter after other
 * screens edit rowList. exitToLogin and the expired-login dialog both leave by opening
 * LoginActivity.
 */
package com.velmelix.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.StudentInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import app.score.ScoreListAdapter;
import app.scoring.AppUtils;
import app.scoring.ViewUtils;

/**
 * Roll-call list of a scheduled exam (list mode): every examinee of the room with time, status and
 * score. The rows and their buttons (score, absent, sign-in) are ScoreListAdapter's. The roster is
 * the application's rowList, reloaded from SearchStudentInfo when the screen opens, except right
 * after login, which has just loaded it. Screens that change a row in rowList send the local
 * broadcast "com.tellyes.osce.MainLayoutUpload", which redraws the list; with "stopSocket" (logout)
 * the screen closes.
 */
public class MainActivity extends Activity {
	/** Address the roster was last loaded from. */
	public static String tURL;
	/** The station's full mark sheet; cleared on logout. */
	public static MarkSheet currentMarkSheet;
	/** The last roster answer; cleared on logout. */
	public static StudentInfo cachedInfo;
	/** Indexed by student_state, as in LoginActivity. */
	public final String[] statusNames = new String[] {"未定义","缺考","已考","未考"};

	public ListView studentListView;
	public TextView countView;
	public ScoreListAdapter studentAdapter;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	public MyBroadcastReceiver refreshReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_list);
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.main_root);
		ViewUtils.adaptLayout(rootLayout, true);
		final GlobalSetting app = (GlobalSetting) getApplication();
		LoginInfoType loginInfo = app.getLoginInfo();
		// The login fields are stored URL-encoded; a null one makes decode throw
		// NullPointerException, caught below, and every text after it stays unset.
		try {
			((TextView) findViewById(R.id.main_exam_name)).setText(URLDecoder.decode(loginInfo.E_Name, "UTF-8"));
			((TextView) findViewById(R.id.main_station_name)).setText(URLDecoder.decode(loginInfo.ES_Name, "UTF-8")
					+ "  " + URLDecoder.decode(loginInfo.Room_Name, "UTF-8"));
			((TextView) findViewById(R.id.main_judge_name)).setText(URLDecoder.decode(loginInfo.U_TrueName, "UTF-8"));
		} catch (UnsupportedEncodingException | RuntimeException e) {
			e.printStackTrace();
		}
		// As in ScanScoreActivity: the sheet is fetched once per login; the full copy kept in
		// secondMarkSheet restores currentMarkSheet.
		if (app.getMarkSheet() == null) {
			fetchMarkSheet();
		} else if (currentMarkSheet == null) {
			currentMarkSheet = app.getSecondMarkSheet();
		}

		countView = (TextView) findViewById(R.id.main_student_count);
		studentListView = (ListView) findViewById(R.id.main_student_list);
		// An empty list is created on first use, so the adapter and showCount never see null;
		// loadStudentInfo later swaps in a new list object.
		if (app.getRowList() == null) {
			app.setRowList(new ArrayList<HashMap<String, Object>>());
		}
		studentAdapter = new ScoreListAdapter(this, app.getRowList(), this);
		studentAdapter.inflater = getLayoutInflater();
		studentListView.setAdapter(studentAdapter);
		showCount();

		findViewById(R.id.main_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SettingActivity.class);
				intent.putExtra("activity", "Main");
				startActivity(intent);
			}
		});
		findViewById(R.id.main_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog appears only when at least one row shows "未考"; e.g. 3 such rows put 3
				// into the message.
				int unscored = countUnscored();
				if (unscored == 0) {
					exitToLogin();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setMessage("当前还有" + unscored + "名考生未评分，确定要退出吗？");
					builder.setTitle("提示");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							exitToLogin();
						}
					});
					builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		});

		// MyBroadcastReceiver's own onReceive runs first. A logout broadcast (extra "stopSocket")
		// only closes this screen; any other broadcast rebinds rowList and redraws the list and
		// the count.
		refreshReceiver = new MyBroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				super.onReceive(context, intent);
				if (intent.getStringExtra("stopSocket") != null) {
					finish();
					return;
				}
				GlobalSetting myApp = (GlobalSetting) getApplication();
				if (myApp.getRowList() != null) {
					// setItems is needed because rowList may now be a different list object than
					// the one the adapter was built with.
					studentAdapter.setItems(myApp.getRowList());
				}
				studentAdapter.notifyDataSetChanged();
				showCount();
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
				new IntentFilter("com.tellyes.osce.MainLayoutUpload"));

		// Coming from login ("viewIntent" is "Login") the roster is already in rowList, so no
		// second request is sent.
		if (!"Login".equals(getIntent().getStringExtra("viewIntent"))) {
			loadStudentInfo();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
	}

	/**
	 * Counts over the adapter's items, which match rowList after each setItems. "未考" is
	 * statusNames[3], so states 3, 3 and 2 give 2.
	 */
	public final int countUnscored() {
		int unscored = 0;
		for (HashMap<String, Object> row : studentAdapter.items) {
			if ("未考".equals(row.get("itemZhuangtai"))) {
				unscored++;
			}
		}
		return unscored;
	}

	public final void showCount() {
		// Example: 5 rows with two of them "未考" show 共5人，未评分2人.
		countView.setText("共" + studentAdapter.items.size() + "人，未评分" + countUnscored() + "人");
	}

	/**
	 * Loads the room's examinees as LoginActivity does and replaces rowList with them. The
	 * question setup stays as the login stored it.
	 */
	public final void loadStudentInfo() {
		final GlobalSetting app = (GlobalSetting) getApplication();
		final LoginInfoType loginInfo = app.getLoginInfo();
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		// Nothing is sent without a login or a saved server address; the list then keeps whatever
		// rowList holds.
		if (loginInfo == null || !sp.contains("ipconfig")) return;
		// ipPrefix falls back to the http scheme prefix and ipconfig holds the host part; the
		// result is also kept in the static tURL.
		tURL = sp.getString("ipPrefix", "http://") + sp.getString("ipconfig", null) + "/AppDataInterface/HandScore.aspx/SearchStudentInfo";
		// Only page 1, of size 1000, with an empty keyword is requested; no further pages are
		// fetched.
		Ion.with(this)
				.load(tURL)
				.setBodyParameter("E_ID", loginInfo.E_ID)
				.setBodyParameter("ES_ID", loginInfo.ES_ID)
				.setBodyParameter("Room_ID", loginInfo.Room_ID)
				.setBodyParameter("U_ID", loginInfo.U_ID)
				.setBodyParameter("search_type", "1")
				.setBodyParameter("search_keyword", "")
				.setBodyParameter("page_index", "1")
				.setBodyParameter("page_size", "1000")
				.setBodyParameter("token", loginInfo.token)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// A failed request is dropped without a message; rowList and the caches
						// stay as they were.
						if (e != null) return;
						try {
							StudentInfo info = new Gson().fromJson(result, new TypeToken<StudentInfo>() {}.getType());
							// "-99" means an expired login here: the dialog leads back to
							// LoginActivity and nothing is cached.
							if (info.result != null && info.result.equals("-99")) {
								showLoginExpired();
								return;
							}
							cachedInfo = info;
							app.studentInfo = info;
							ArrayList<HashMap<String, Object>> studentList = new ArrayList<HashMap<String, Object>>();
							// A null student_list throws here; the catch then leaves the old
							// rowList in place, though cachedInfo already holds the new answer.
							for (StudentInfo.Student student : info.student_list) {
								// These keys are what ScoreListAdapter reads; names are
								// URL-decoded, while times and the score are kept as sent.
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("itemImage", R.mipmap.icon_worksubject_system_not);
								map.put("itemName", URLDecoder.decode(student.U_TrueName, "UTF-8"));
								map.put("itemTime", student.Exam_StartTime);
								map.put("itemKaohao", URLDecoder.decode(student.EStu_ExamNumber, "UTF-8"));
								map.put("itemXuehao", URLDecoder.decode(student.U_Name, "UTF-8"));
								map.put("itemBanJi", URLDecoder.decode(student.O_Name, "UTF-8"));
								// student_state indexes statusNames, e.g. "3" gives 未考 and "2"
								// gives 已考; a value outside 0 to 3 or a non-number throws and
								// aborts the whole reload.
								map.put("itemZhuangtai", statusNames[Integer.parseInt(student.student_state)]);
								map.put("itemFenshu", student.student_score);
								map.put("U_ID", student.U_ID);
								map.put("itemEndTime", student.Exam_EndTime);
								map.put("IsVirtual", student.IsVirtual);
								map.put("MS_ID", student.MS_ID);
								map.put("SE_Status", student.SE_Status);
								map.put("group", student.GroupNumber);
								if (student.Qu_Code != null) map.put("Qu_Code", student.Qu_Code);
								if (student.Qu_ID != null) map.put("Qu_ID", student.Qu_ID);
								if (student.BatchNo != null) map.put("BatchNo", student.BatchNo);
								// sore copies the state, except that "2" (已考) becomes "0"; e.g.
								// "1" stays "1" and "3" stays "3".
								if (student.student_state.equals("2")) {
									map.put("sore", "0");
								} else {
									map.put("sore", student.student_state);
								}
								// With SE_Status "2", state "3" becomes sore "1" instead; state
								// "2" still gives "0".
								if (student.SE_Status != null && student.SE_Status.equals("2")) {
									if (student.student_state.equals("2")) {
										map.put("sore", "0");
									} else if (student.student_state.equals("3")) {
										map.put("sore", "1");
									}
								}
								// GroupNumber is added only for grouped exams, while the same
								// value is stored under "group" for every row.
								if (loginInfo.IsGroup != null && loginInfo.IsGroup.equals("1")) {
									map.put("GroupNumber", student.GroupNumber);
								}
								map.put("SI_ID", student.SI_ID);
								studentList.add(map);
							}
							// StudentId becomes "1" as soon as one row is virtual and "0"
							// otherwise; e.g. IsVirtual 0 then 1 gives "1". With no rows it is
							// left unchanged.
							for (HashMap<String, Object> item : studentList) {
								if ("1".equals(item.get("IsVirtual"))) {
									app.setStudentId("1");
									break;
								} else {
									app.setStudentId("0");
								}
							}
							// rowList is replaced by a new list, so the adapter must get it
							// through setItems before redrawing.
							app.setRowList(studentList);
							studentAdapter.setItems(studentList);
							studentAdapter.notifyDataSetChanged();
							showCount();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
	}

	/**
	 * Loads the station's mark sheet for EU_ID, as ScanScoreActivity.fetchMarkSheet does. The deep
	 * copy keeps the full sheet, which the scoring paths later cut into per-examinee subsets.
	 */
	public final void fetchMarkSheet() {
		// Uses the same login and address checks as loadStudentInfo; only EU_ID and token are
		// sent.
		final GlobalSetting app = (GlobalSetting) getApplication();
		LoginInfoType loginInfo = app.getLoginInfo();
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		if (loginInfo == null || !sp.contains("ipconfig")) return;
		String url = sp.getString("ipPrefix", "http://") + sp.getString("ipconfig", null) + "/AppDataInterface/HandScore.aspx/SearchMarkSheet";
		Ion.with(this).load(url)
				.setBodyParameter("EU_ID", loginInfo.EU_ID)
				.setBodyParameter("token", loginInfo.token)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) return;
						try {
							MarkSheet ms = new Gson().fromJson(result, new TypeToken<MarkSheet>() {}.getType());
							if (ms.result != null && ms.result.equals("-99")) {
								showLoginExpired();
								return;
							}
							// The static field and the application share the same parsed object.
							currentMarkSheet = ms;
							app.setMarkSheet(currentMarkSheet);
							// Must follow setMarkSheet, since it copies what getMarkSheet returns;
							// the copy stays untouched by later changes to the shared sheet.
							app.setSecondMarkSheet((MarkSheet) AppUtils.deepCopy(app.getMarkSheet()));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
	}

	public final void showLoginExpired() {
		// Not cancelable, so the only way out is the button, which opens LoginActivity and closes
		// this screen; the session state is left as it is.
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("用户登录已过期，请重新登录");
		builder.setCancelable(false);
		builder.setTitle("错误");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
				finish();
			}
		});
		builder.create().show();
	}

	/**
	 * Clears the session held by the application and this screen's static state, then returns to
	 * login, as ScanScoreActivity.exitToLogin does.
	 */
	public final void exitToLogin() {
		GlobalSetting application = (GlobalSetting) getApplication();
		application.setRowList(null);
		application.studentInfo = null;
		// With the mark sheet cleared, the next list screen fetches it again in onCreate.
		application.setMarkSheet(null);
		application.setStudentId(null);
		application.setUserName(null);
		cachedInfo = null;
		currentMarkSheet = null;
		Intent intent = new Intent(MainActivity.this, LoginActivity.class);
		// CLEAR_TOP closes the screens above an existing LoginActivity in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// getLoginInfo() must not be null here. For exam types other than "1", a global broadcast
		// carrying stopSocket goes to "com.upload.BroadcastReceiver"; a null E_Type sends nothing.
		if (application.getLoginInfo().E_Type != null && !application.getLoginInfo().E_Type.equals("1")) {
			Intent intent2 = new Intent();
			intent2.setAction("com.upload.BroadcastReceiver");
			intent2.putExtra("stopSocket", "stopSocket");
			sendBroadcast(intent2);
		}
		finish();
	}
}
