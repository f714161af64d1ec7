package com.velmelix.webview;


import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.MarkSheet.MarkData;
import com.velmelix.webview.tools.GroupView.HorizonScrollView;
import app.scoring.AppUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;


public class ScoreForGroupNewActivity extends Activity implements MarkSheetExpandableAdapter.ScoreChangeListener{
	public List<HashMap<String, Object>> studentList;
	public LoginInfoType loginInfo;
	public MarkSheet markSheet;
	public HorizonScrollView bodyScrollView;
	public String esId = "";
	public TextView countView,averageText,totalView, scoreView;
	public boolean busyFlag;

	public String scoreMode;
	public boolean allowPartialSubmit;
	public SharedPreferences preferences;

	public List<TextView> averageTextViews;
	public List<TextView> addCommentViews;


	public int retryCount; // 当前字号


	public GlobalSetting globalSetting;

	public long lastTickTime = 0;
	public Boolean autoScoreFlag;
	public Boolean hasUnscored;

	@SuppressLint("HandlerLeak")
	public Handler handler;

	/**
	 * 向服务器请求多学生返回，成功后关闭当前页面
	 */
	public final void fetchStudentScores(){
		loginInfo = globalSetting.loginInfo;
		SharedPreferences sp = getSharedPreferences("user_info", 0);
		// Without a saved "ipconfig" no request is sent and the page stays open.
		if (!sp.contains("ipconfig")) {
			return ;
		}


		String hostMessage = sp.getString("ipconfig", null);
		String ipPrefix = sp.getString("ipPrefix","http://");
			String ipAddress = ipPrefix+hostMessage;
			String SERVER_URL = ipAddress + "/AppDataInterface/HandScore.aspx/MultiResponseStudentBack";


			if (loginInfo != null && loginInfo.E_ID != null) {
				com.koushikdutta.ion.Ion.with(this)
						.load(SERVER_URL)
						.setTimeout(5000)
						.setBodyParameter("E_ID", loginInfo.E_ID)
						.setBodyParameter("ES_ID", loginInfo.ES_ID)
						.setBodyParameter("Student_ID", globalSetting.getToken())
						.setBodyParameter("token",globalSetting.getLoginInfo().token)
						.asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception exception, JsonObject object) {


						// On a transport error nothing is shown and the page stays open.
						if (exception != null) {

						} else if (object.get("result") != null
								&& object.get("result").getAsString()
								.equals("1")) {
							// Result "1": the exam number is cleared and the page closes.
							globalSetting.setExamNo("");
							finish();
						}else if(object.get("result") != null
								&&object.get("result").getAsString().equals("-99")){
							//在任意一次请求数据的时候，如果发现登录以及过期，则显示以过期，同时返回登录页面
							AlertDialog.Builder dialog = new AlertDialog.Builder(ScoreForGroupNewActivity.this, AlertDialog.THEME_HOLO_LIGHT);
							dialog.setMessage("用户登录已过期，请重新登录");
							// Not cancelable, so the only way out is the button that opens the
							// login page.
							dialog.setCancelable(false);
							dialog.setTitle("错误");
							dialog.setPositiveButton("确认",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											//跳转到login
											Intent intent = new Intent(ScoreForGroupNewActivity.this,LoginActivity.class);
											startActivity(intent);
											finish();
										}
									});
							dialog.create().show();
						} else if(object.get("result") != null
								&& object.get("result").getAsString().equals("-2")){
							AlertDialog.Builder dialog = new AlertDialog.Builder(ScoreForGroupNewActivity.this,AlertDialog.THEME_HOLO_LIGHT);
							dialog.setMessage("当前考试已失效，请点击确定重新登录");
							dialog.setCancelable(false);
							dialog.setTitle("错误");
							dialog.setPositiveButton("确认", new  android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which)
								{
									//跳转到login
									Intent intent = new Intent(ScoreForGroupNewActivity.this,LoginActivity.class);
									startActivity(intent);
									finish();
								}});
							dialog.create().show();

						}else{
							// Any other result value, or no result at all, shows a network error
							// toast.
							Toast.makeText(globalSetting, "网络连接错误", Toast.LENGTH_LONG).show();
						}
					}
				});
			}


	}

	/**
	 * 未登录考试时，将各学生的评分写入本地数据库
	 */
	public final void clearScoreRecords(SQLiteDatabase mydb) {
		for (int i = 0; i < studentList.size(); i++) {
			Gson gson = new Gson();
			HashMap<String,Object> map = studentList.get(i);
			MarkData md = (MarkData) map.get("markSheet");

			GlobalSetting globalSetting = (GlobalSetting) this.getApplication();
			loginInfo = globalSetting.loginInfo;
			ContentValues cv = new ContentValues();

			// Rows are written only when the login has no E_ID. Otherwise the loop runs but
			// inserts nothing.
			if (loginInfo.E_ID == null) {
				String si_items = gson.toJson(md);
				cv.put("e_id","0");

				// An empty esId is stored as "-1".
				if (esId.equals("")) {
					cv.put("es_id", "-1");
				} else {
					cv.put("es_id", esId);
					}
				cv.put("room_id", "-1");
				cv.put("student_id", map.get("U_ID").toString());
				cv.put("rater_id", loginInfo.U_ID);
				cv.put("si_score", String.format("%.2f", computeScore(1, i)));
				cv.put("si_item", md.MS_Name);
				cv.put("ms_id", md.MS_ID);
				cv.put("eu_id", "-1");
				cv.put("si_items", si_items);
				cv.put("image", "");
				cv.put("remark","");
				cv.put("student_name", map.get("itemName").toString());
				cv.put("student_num", map.get("U_Name").toString());
					// A non-empty latest time from globalSetting is used as create_time. Otherwise
					// the current time is used, formatted as "yyyy-MM-dd HH:mm:ss".
					if (globalSetting.getLatestTime() != null
							&& (globalSetting.getLatestTime() == null || !globalSetting
									.getLatestTime().equals(""))) {
						cv.put("create_time", globalSetting.getLatestTime());
					} else {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date = new Date(System.currentTimeMillis()); // 获取当前时间
						cv.put("create_time", "" + formatter.format(date));
					}

				cv.put("uu_id", AppUtils.generateUuid());
				cv.put("score_status", "0");
				// If decoding throws, the row is inserted without judges_name.
				try {
					cv.put("judges_name", URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					}
				cv.put("unit_code", preferences.getString("companyName", "demo"));
				cv.put("url",
							preferences.getString("ipconfig", "www.score-server.example:7777"));

					// 插入表中数据

					mydb.insert("studentinfo", "", cv);
					// Cleared after every inserted row.
					autoScoreFlag = false;


			}
		}
	}

	/**
	 * 将传入的评分数据与本地对应评分表的副本合并，未能匹配的评分项标记为“请评分”
	 *
	 * @param ma_msd_server
	 *            待合并的评分数据
	 */
	public final MarkData mergeMarkData(MarkData ma_msd_server) {
		// If no local mark sheet has the server's MS_ID, this empty MarkData is returned
		// unchanged.
		MarkData ma_msd = new MarkData();
		for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {

			if (markSheet.mark_sheet_list.get(i).MS_ID.equals(ma_msd_server.MS_ID)) { // 如果评分表一致

				ma_msd = (MarkData) copyMarkSheet(markSheet.mark_sheet_list.get(i));

				for (int k = 0; k < ma_msd.item_list.size(); k++) {
					for (int j = 0; j < ma_msd_server.item_list.size(); j++) {
						if (ma_msd.item_list.get(k).MSI_ID.equals(ma_msd_server.item_list.get(j).MSI_ID)) {
							for (int l = 0; l < ma_msd.item_list.get(k).children_item_list.size(); l++) {
								for (int p = 0; p < ma_msd_server.item_list.get(j).children_item_list.size(); p++) {
									if (ma_msd.item_list.get(k).children_item_list.get(l).Score_Type.equals("0")) {
										// A child's score is copied only when MSI_ID, MSI_Score
										// and Score_Type all match as exact strings, so "0" and
										// "0.00" count as different.
										if (ma_msd.item_list.get(k).children_item_list.get(l).MSI_ID.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).MSI_ID)
												&& ma_msd.item_list.get(k).children_item_list.get(l).MSI_Score.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).MSI_Score)
												&& ma_msd.item_list.get(k).children_item_list.get(l).Score_Type.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).Score_Type)) {
											ma_msd.item_list.get(k).children_item_list.get(l).Item_Score = ma_msd_server.item_list.get(j).children_item_list.get(p).Item_Score;
											break;
										} else if (ma_msd_server.item_list.get(j).children_item_list.size() - 1 == p) {
											if(!ma_msd.item_list.get(k).children_item_list.get(l).MSI_Score.equals("0.00")){
												ma_msd.item_list.get(k).children_item_list.get(l).Item_Score = "请评分";
												// hasUnscored is only ever set to true in this
												// method, never cleared.
												hasUnscored = true;
											}
										}
									}else if (ma_msd.item_list.get(k).children_item_list.get(l).Score_Type.equals("1")) {
										if (ma_msd.item_list.get(k).children_item_list.get(l).MSI_ID.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).MSI_ID)
												&& ma_msd.item_list.get(k).children_item_list.get(l).MSI_Score.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).MSI_Score)
												&& ma_msd.item_list.get(k).children_item_list.get(l).Score_Type.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).Score_Type)) {
											for (int m = 0; m < ma_msd.item_list.get(k).children_item_list.get(l).item_detail_list.size(); m++) {
												for (int n = 0; n < ma_msd_server.item_list.get(j).children_item_list.get(p).item_detail_list.size(); n++) {
													// Each local detail is looked up by MSIRD_Score
													// among the server details. A local detail with no
													// equal score marks the whole child "请评分".
													if (!ma_msd.item_list.get(k).children_item_list.get(l).item_detail_list.get(m).MSIRD_Score
															.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).item_detail_list.get(n).MSIRD_Score)) {
														if (ma_msd_server.item_list.get(j).children_item_list.get(p).item_detail_list.size() - 1 == n) {
															if(!ma_msd.item_list.get(k).children_item_list.get(l).MSI_Score.equals("0.00")){
																ma_msd.item_list.get(k).children_item_list.get(l).Item_Score = "请评分";
																hasUnscored = true;
															}
														}
														continue;
													}

													// Item_Score and rating are copied only once the
													// last local detail has found a match, and only if
													// no earlier detail marked the child "请评分".
													if (ma_msd.item_list.get(k).children_item_list.get(l).item_detail_list.size() - 1 == m) {
														if(!ma_msd.item_list.get(k).children_item_list.get(l).Item_Score.equals("请评分")){
															ma_msd.item_list.get(k).children_item_list.get(l).Item_Score = ma_msd_server.item_list.get(j).children_item_list.get(p).Item_Score;
															ma_msd.item_list.get(k).children_item_list.get(l).rating = ma_msd_server.item_list.get(j).children_item_list.get(p).rating;
														}
													}
													break;
												}

											}
											break;
										} else if (ma_msd_server.item_list.get(j).children_item_list.size() - 1 == p) {
											if(!ma_msd.item_list.get(k).children_item_list.get(l).MSI_Score.equals("0.00")){
												ma_msd.item_list.get(k).children_item_list.get(l).Item_Score = "请评分";
												hasUnscored = true;
											}
										}
									}else if (ma_msd.item_list.get(k).children_item_list.get(l).Score_Type.equals("2")) {
										if (ma_msd.item_list.get(k).children_item_list.get(l).MSI_ID.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).MSI_ID)
												&& ma_msd.item_list.get(k).children_item_list.get(l).MSI_Score.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).MSI_Score)
												&& ma_msd.item_list.get(k).children_item_list.get(l).Score_Type.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).Score_Type)) {
											for (int m = 0; m < ma_msd.item_list.get(k).children_item_list.get(l).item_detail_list.size(); m++) {
												for (int n = 0; n < ma_msd_server.item_list.get(j).children_item_list.get(p).item_detail_list.size(); n++) {
													if (!ma_msd.item_list.get(k).children_item_list.get(l).item_detail_list.get(m).MSIRD_Score
															.equals(ma_msd_server.item_list.get(j).children_item_list.get(p).item_detail_list.get(n).MSIRD_Score)) {
														if (ma_msd_server.item_list.get(j).children_item_list.get(p).item_detail_list.size() - 1 == n) {
															if(!ma_msd.item_list.get(k).children_item_list.get(l).MSI_Score.equals("0.00")){
																ma_msd.item_list.get(k).children_item_list.get(l).Item_Score = "请评分";
																hasUnscored = true;
															}
														}
														continue;
													}
													// Unlike Score_Type "1", there is no "请评分" check
													// here. A match on the last local detail copies
													// Item_Score and yesorno even after an earlier
													// detail marked the child.
													if (ma_msd.item_list.get(k).children_item_list.get(l).item_detail_list.size() - 1 == m) {
														ma_msd.item_list.get(k).children_item_list.get(l).Item_Score = ma_msd_server.item_list.get(j).children_item_list.get(p).Item_Score;
														ma_msd.item_list.get(k).children_item_list.get(l).yesorno = ma_msd_server.item_list.get(j).children_item_list.get(p).yesorno;
													}
													break;
												}
											}
											break;
										} else if (ma_msd_server.item_list.get(j).children_item_list.size() - 1 == p) {
											if(!ma_msd.item_list.get(k).children_item_list.get(l).MSI_Score.equals("0.00")){
												ma_msd.item_list.get(k).children_item_list.get(l).Item_Score = "请评分";
												hasUnscored = true;
											}
										}
									}
								}
							}
							break;
						}else {
							// The local item had no server item with the same MSI_ID, so every
							// child with a non-"0.00" MSI_Score is marked for rating. An empty
							// server item_list never reaches this, so nothing is marked.
							if(ma_msd_server.item_list.size()-1 == j){
								for (int i1 = 0; i1 < ma_msd.item_list.get(k).children_item_list.size(); i1++) {
									if(!ma_msd.item_list.get(k).children_item_list.get(i1).MSI_Score.equals("0.00")) {
										ma_msd.item_list.get(k).children_item_list.get(i1).Item_Score = "请评分";
										hasUnscored = true;
									}
								}
							}
						}
					}
				}
				break;
			}
		}
		return ma_msd;
	}

	public int pxToSp(float pxValue) {
		float fontScale = getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 rounds to the nearest sp, e.g. 44 px at scaledDensity 3.0 gives 14.67 + 0.5 =
		// 15.17, so 15.
		return (int) (pxValue / fontScale + 0.5f);
	}

	/** 将Bitmap缩放为568x300 */
	public final Bitmap resizeBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Width and height are scaled separately, so the aspect ratio is not kept. A 1136x900
		// bitmap scales by 0.5 and 0.333.
		matrix.postScale((float) (568) / width,
				(float) (300) / height);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		Log.i("resizedBitmap.width", "" + resizedBitmap.getWidth());
		Log.i("resizedBitmap.height", "" + resizedBitmap.getHeight());
		return resizedBitmap;
	}


	public final void adjustTextSize(int op){

		if(op == 0){ //操作为变小

			// The first view's size is the reference and every view gets the same new size. The
			// list must not be empty. Shrinking stops at 11 sp because the new size must stay
			// above 10.
			if(pxToSp(averageTextViews.get(0).getTextSize())-1 > 10) {

				retryCount = pxToSp(averageTextViews.get(0).getTextSize())-1;

				for(int i =0;i < averageTextViews.size();i++){
					// setTextSize(float) takes sp, matching the value from pxToSp.
					averageTextViews.get(i).setTextSize((float) retryCount);
				}

			}
		}else{ //操作为变大

			// Growing stops at 39 sp because the new size must stay below 40.
			if(pxToSp(averageTextViews.get(0).getTextSize())+1 < 40){

				retryCount = pxToSp(averageTextViews.get(0).getTextSize())+1;
				for(int i=0;i<averageTextViews.size();i++){
					averageTextViews.get(i).setTextSize((float) retryCount);
				}
			}
		}
		// Runs even when the size was at its limit and did not change.
		refreshView();

	}


	public final void toggleStateOne(){
		// The counter is shared with toggleStateTwo, so which message is sent depends on every
		// earlier call to either method. Starting from 0, the first call sends 3, and after that
		// calls alternate 1 and 3.
		lastTickTime += 1;
		if (lastTickTime % 2 == 0) {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.sendToTarget();
		} else {
			Message msg = handler.obtainMessage();
			msg.what = 3;
			msg.sendToTarget();
		}
	}

	public final void toggleStateTwo(){
		// Even count sends 2, odd sends 3. The parity depends on calls to toggleStateOne as well.
		lastTickTime += 1;
		if (lastTickTime % 2 == 0) {
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.sendToTarget();
		} else {
			Message msg = handler.obtainMessage();
			msg.what = 3;
			msg.sendToTarget();
		}
	}
}
