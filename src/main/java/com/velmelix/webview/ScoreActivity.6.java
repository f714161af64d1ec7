package com.velmelix.webview;


import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.JsonObject;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;

import app.scoring.AppUtils;
import app.scoring.SignatureCallback;
import app.scoring.SignatureDialog;
import app.common.LogTags;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;


import org.json.JSONException;
import org.json.JSONObject;

public class ScoreActivity extends Activity {
	
	public GlobalSetting globalSetting;
	public MarkSheet markSheet;
	public String examName;
	public TextView averageText;
	public String scoreText;
	public int currentIndex;
	public int currentIndex2;
	public String answerTag;
	public SharedPreferences prefs;
	public long secondWarnTime;
	public LoginInfoType loginInfo;
	public Boolean dbNoScoreFlag;
	public boolean hasSpecialScore; // 是否有一票否决项被判零分
	public boolean ignoreUnscored; // 是否忽略未打分项目

	public MarkSheet.MarkData markData;
	public String imagePath; //签名图片的路径
	public Bitmap bitmap;
	public TextView saveButton;
	public LinearLayout buttonLayout;
	public LinearLayout buttonLayout2;
	public ImageView backButton;
	public RelativeLayout rootLayout;
	public TextView hintText;
	public TextView scoreView;
	public TextView remarkView;
	// 评分项列表视图
	public ExpandableListView itemListView;
	public String scoreMode; // 打分模式，"0"或"1"

	public LinearLayout contentLayout3;
	public Boolean againFlag;
	public ImageView signImageView;

	@SuppressLint("HandlerLeak")
	public Handler handler;

	/**
	 * Non-cancelable notice. OK only dismisses it.
	 */
	public final void showAlert2(String content){
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		alertDialog.setCancelable(false);
		alertDialog.setTitle("提示").setMessage(content).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
				.show();
	}

	// 格式化总分,这里汇总的总分后保留两位小数显示
	public DecimalFormat scoreFormat = new DecimalFormat("0.00");

	// mode为0时返回满分合计，否则返回已得分数
	public final Double calculateScore(int mode) {
		// Side effect: in scoreMode "0", an unscored item ("-1") is rewritten to its full score,
		// with a negative full score becoming "0.00". The earned score from this call does not
		// include that item, because it stays in the "-1" branch; the next call adds it. For
		// example, with full scores 10 and 5, where the 5-point item is unscored, mode 1 returns
		// 10 on the first call and 15 on the next.
		Double score = 0D; //已得分数
		Double totalScore = 0d; //满分合计
		hasSpecialScore = false;
		int i, j;
		MarkSheet.children_item subItem;

		if (markSheet == null && markData == null) {
			// 没有评分项，无需判断
		} else {
			for (i = 0; i < markData.item_list.size(); i++) {
				for (j = 0; j < markData.item_list.get(i).children_item_list
						.size(); j++) {
					subItem = markData.item_list.get(i).children_item_list.get(j);

					// 累加满分
					totalScore = totalScore + Double.valueOf(subItem.MSI_Score);
					if (subItem.Item_Score.equals("-1")) {
						if(scoreMode.equals("0")) { //0分制,默认取满分
							String score_msi=String.valueOf(subItem.MSI_Score);
							if(score_msi.contains("-")){
								score_msi="0.00";
							}
							subItem.Item_Score = score_msi;
						}
					} else {
						//特殊分数判断
						if (subItem.Score_Type.equals("2")) {
							// 判断评分项的评分是否是零分
							if (subItem.Item_Score.equals(subItem.item_detail_list.get(0).MSIRD_Score))
							{
								hasSpecialScore = true;
							}
						}

						// 求总分
						if(!subItem.Item_Score.equals("请评分")){
							score = score + new Double(subItem.Item_Score) ;
						}
					}
				}
			}
		}
		if(mode==0) {
			return totalScore;
		}else{
			// hasSpecialScore is reset at the start of every call, so the veto reflects only the
			// current sheet. A veto zeroes the earned score only when unscored items are not
			// ignored.
			if(ignoreUnscored==false)
			{
				if(hasSpecialScore==true)//是否有一票否决项
				{
					score=0d;
				}
			}
			return score;
		}
	}

	public final void submitScores() {
		// Ignores a second tap that arrives too soon after the first.
		if (ScoreActivity.isDoubleClick() == true) {
			return;
		}
        // dbNoScoreFlag is a Boolean, so it must be set before submitting; unboxing null throws.
        if(dbNoScoreFlag)
        {
			Log.i(LogTags.TAG, "dbNoScoreBoo");
			loadLocalScore();
		}
		// 演示用户直接结束
		if(getIntent().getStringExtra("userID")!=null&&getIntent().getStringExtra("userID").equals("-1")){
			if(globalSetting.getLoginInfo().IsAppStore!=null&&globalSetting.getLoginInfo().IsAppStore.equals("1"))
			{
				showAlert("演示完成");
				return;
			}
		}
		Boolean ifCheckScoreRule = false;
		Boolean ifNocompletedItem = false;
		int hasNulScoreItem = 0;
		int ifSelectedChildFlag = -1;
		int ifSelectedChild2Flag = 0;
		int indexflag = 0;
		int unscoredCount = 0;

		if (ScoreActivity.this.markSheet == null && ScoreActivity.this.markData == null) {
			// 没有评分单,没有打分项无需判断
		} else {
			boolean hasItemList = true;
			MarkSheet myMarkSheet = ((GlobalSetting) this.getApplication())
					.getMarkSheet();
			if(myMarkSheet == null || myMarkSheet.mark_sheet_list == null || myMarkSheet.mark_sheet_list.size() <= 0)
			{
				if(ScoreActivity.this.markData == null || ScoreActivity.this.markData.item_list == null)
				{
					hasItemList = false;
				}
					
			}
			
			// 提交之前的评分规则判断
			if (hasItemList) {
				// indexflag and ifSelectedChildFlag stop advancing once the first incomplete item
				// is found, so they end up pointing at it: indexflag is 1-based by group and
				// ifSelectedChildFlag is 0-based by child. For example, if the second child of the
				// third group is incomplete, they hold 3 and 1, and the list selects (2, 1). If no
				// item is incomplete, they point at the last child.
				for (int i = 0; i < markData.item_list.size(); i++) {
					if(ifNocompletedItem == false)
					{
						indexflag += 1;
						ifSelectedChildFlag = -1;
					}
					for (int j = 0; j < markData.item_list.get(i).children_item_list
							.size(); j++) {
						MarkSheet.children_item item = markData.item_list.get(i).children_item_list
								.get(j);
						if(ifNocompletedItem == false)
						{
							ifSelectedChildFlag += 1;
						}

						// In scoreMode "1", both "-1" and "请评分" count as missing, except
						// Score_Type "0" items whose full score is "0.00" or negative.
						// ifSelectedChild2Flag counts only "请评分". In any other mode, "-1" is
						// filled with the full score and only "请评分" is counted.
						if(item.Item_Score.equals("-1") || item.Item_Score.equals("请评分")){
							if(scoreMode.equals("1")) {
								if(item.Score_Type.equals("0")){
									//满分为0或负分的项不计
									if(!item.MSI_Score.equals("0.00")&&!item.MSI_Score.contains("-")){
										ifNocompletedItem = true;
										hasNulScoreItem += 1;
										if(item.Item_Score.equals("请评分")){
											ifSelectedChild2Flag +=1;
										}
									}
								}else{
									ifNocompletedItem = true;
									hasNulScoreItem += 1;
									if(item.Item_Score.equals("请评分")){
										ifSelectedChild2Flag +=1;
									}
								}
							}
									else {
										if(item.Item_Score.equals("请评分")) {
											ifSelectedChild2Flag += 1;
										}else{
											String score_msi = String.valueOf(item.MSI_Score);
											item.Item_Score = score_msi;
										}
									}
						}
					}
				}
			}
		}

		// 是否忽略未打分项目，或者特殊分数规则
		if (ignoreUnscored == false) {
			// 无一票否决项，且有打分项未评分
			if (!hasSpecialScore && ifNocompletedItem) {
				// 提交之前的评分规则判断，如果未打满，则不允许提交，并提示
				ifCheckScoreRule = true;
				unscoredCount = hasNulScoreItem;
			}
		} else {
			// 提交专家验证才检查评分项是否全部打分
			if(Integer.parseInt(this.prefs.getString("verification_score",
					"0")) == 1){
				if(hasNulScoreItem != 0) {
					ifCheckScoreRule = true;
					unscoredCount = hasNulScoreItem;
				}
			}
			if(!ifCheckScoreRule && ifSelectedChild2Flag != 0){
					ifCheckScoreRule=true;
					unscoredCount = ifSelectedChild2Flag;
			}


		}
		if (ifCheckScoreRule == true) {
			// Scrolls the list to the first incomplete item before showing the count.
			itemListView.setSelectedChild(indexflag -1, ifSelectedChildFlag, true);
			String messageString = String.format("还有%d项未打分，请完成打分再提交",unscoredCount);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			alertDialog.setTitle("提示").setMessage(messageString).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
					.show();
			return;
		}
		// 校验结束

		GlobalSetting globalSetting = (GlobalSetting) this.getApplication();
		loginInfo = globalSetting.loginInfo;
		SharedPreferences sp = this.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// Without a stored server address, the method returns silently after validation, so
		// nothing is saved and no signature dialog opens.
		if (!sp.contains("ipconfig")) {
			return;
		}

		String ipString = sp.getString("ipconfig", null);
		String ipUrl = sp.getString("ipPrefix", "http://") + ipString
				+ "/AppDataInterface/HandScore.aspx" + "/CheckExamStatus";

		// The status check is asynchronous. The save or signature steps below run without waiting
		// for it, and a network error is dropped without notice.
		if(loginInfo != null && loginInfo.E_ID != null) {
			com.koushikdutta.ion.Ion.with(ScoreActivity.this).load(ipUrl).setTimeout(5000)
					.setBodyParameter("E_ID", loginInfo.E_ID)
					.setBodyParameter("token", globalSetting.getLoginInfo().token)
					.asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception err, JsonObject result) {
					if (err != null) {
						return;
					}

					JSONObject jResult;
					try {
						// The Gson object is reparsed as org.json to use getString. A missing
						// "result" throws a JSONException that is only printed.
						jResult = new JSONObject(result.toString());
						String sResult = jResult.getString("result");
						if (sResult.equals("-2")) {

							// 3 is the value of AlertDialog.THEME_HOLO_LIGHT, the same theme used
							// by the other dialogs here.
							new AlertDialog.Builder(ScoreActivity.this, 3)
									.setTitle("提示").setMessage(jResult.getString("msg"))
									.setCancelable(false)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Cached sheet, rows, student and user are cleared
											// before going back to login, so the next session does
											// not reuse them.
											globalSetting
													.setRowList(null);
											globalSetting
													.setMarkSheet(null);
											globalSetting
													.setStudentId(null);
											globalSetting.setUserName(null);

											MainActivity.tURL = null;
											ScanScoreActivity.currentMarkSheet = null;
											Intent intent_to_back_login = new Intent(
													ScoreActivity.this,
													LoginActivity.class);
											intent_to_back_login
													.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent_to_back_login);

											// Only E_Type "2", "3" and "4" also send the global
											// stop broadcast. The local stop broadcast below is
											// always sent.
											if (globalSetting
													.getLoginInfo().E_Type != null
													&& (globalSetting
													.getLoginInfo().E_Type
													.equals("2")
													|| globalSetting
													.getLoginInfo().E_Type
													.equals("3") || globalSetting
													.getLoginInfo().E_Type
													.equals("4"))) {
												// 先关闭后台的一个接收分数的service
												Intent it2 = new Intent();
												it2.setAction("com.upload.BroadcastReceiver");
												it2.putExtra("stopSocket",
														"stopSocket");
												sendBroadcast(it2);
											}

											Intent it = new Intent(
													"com.tellyes.osce.MainLayoutUpload");
											it.putExtra("stopSocket",
													"stopSocket");
											LocalBroadcastManager.getInstance(
													getApplicationContext())
													.sendBroadcast(it);
										}
									}).show();

						}else if (sResult.equals("-99")) {
							//用户信息有误，重新登录
							AlertDialog.Builder builder = new AlertDialog.Builder(ScoreActivity.this, 3);
							builder.setMessage("用户登录已过期，请重新登录");
							builder.setCancelable(false);
							builder.setTitle("错误");
							builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(ScoreActivity.this, LoginActivity.class);
									startActivity(intent);
									finish();
								}
							});
							builder.create().show();

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		// This applies to app-store logins with E_Type "1", not in a group, with student id "0"
		// and not re-scoring. The row whose U_ID equals the token is marked saved with the
		// formatted score, and the sheet is then saved with no signature step.
		if (globalSetting.getLoginInfo() != null
				&& globalSetting.getLoginInfo().IsAppStore != null
				&& globalSetting.getLoginInfo().IsAppStore.equals("1")
				&& globalSetting.getLoginInfo().E_Type.equals("1")
				&& globalSetting.getLoginInfo().IsGroup.equals("0")
				&& globalSetting.getStudentId().equals("0")
				&& (getIntent().getStringExtra("againScores") == null)) {
			if(getIntent().getStringExtra("againScores") == null){
				for (HashMap<String, Object> hashMap : globalSetting.rowList) {
					String sUid = (String) hashMap
							.get("U_ID");
					String stuName = (String) hashMap
							.get("itemName");
					Log.i("zzz111", "myApp.gStudentId:"
							+ globalSetting.token
							+ "-----sUid" + sUid);
					if (sUid.equals(globalSetting.token)) {
						hashMap.put("itemZhuangtai", "已保存");
						hashMap.put("itemFenshu",
								this.scoreFormat.format(calculateTotal(1)));
						Log.i("zzz123", "sUid " + sUid
								+ "--itemZhuangtai"
								+ hashMap.get("itemZhuangtai")
								+ "--name" + stuName);
						break;
					}
				}
			}

			// This must run before saveScore and before the totals given to the dialogs. In
			// scoreMode "1", remaining "-1" items become "0.00", and Score_Type "1" items at
			// "0.00" are marked with rating "1".
			for (int i = 0; i < markData.item_list.size(); i++) {
				for (int j = 0; j < markData.item_list.get(i).children_item_list
						.size(); j++) {
					MarkSheet.children_item item = markData.item_list.get(i).children_item_list
							.get(j);
					if(item.Item_Score.equals("-1") && scoreMode.equals("1")){
						item.Item_Score = "0.00";
					}
					if (item.Score_Type.equals("1")) {
						if(item.Item_Score.equals("0.00") && scoreMode.equals("1")) {
							item.rating = "1";
						}
					}
				}
			}
			saveScore();
		} else {
			// Same normalization as the direct-save branch, done before the totals are formatted
			// for the signature dialog.
			for (int i = 0; i < markData.item_list.size(); i++) {
				for (int j = 0; j < markData.item_list.get(i).children_item_list
						.size(); j++) {
					MarkSheet.children_item item = markData.item_list.get(i).children_item_list
							.get(j);
					if(item.Item_Score.equals("-1") && scoreMode.equals("1")){
						item.Item_Score = "0.00";
					}
					if (item.Score_Type.equals("1")) {
						if(item.Item_Score.equals("0.00") && scoreMode.equals("1")) {
							item.rating = "1";
						}
					}
				}
			}


			if(globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID == null)
			{
				String writeDialg = sp.getString("writeDialg", "0");
				if(writeDialg.equals("0"))
				{
					// 弹出签名对话框
					String s1 = "-1";
					// "-1" is passed when the full-score total is 0 or an "IsSign" extra is
					// present. Otherwise the earned total is formatted with two decimals, so 87.5
					// becomes "87.50".
					if (calculateTotal(0).doubleValue() != 0d && getIntent().getStringExtra("IsSign") == null) {
						s1 = this.scoreFormat.format(calculateTotal(1));
					}
					final SignatureDialog signatureDialog = new SignatureDialog(
							this, new SignatureCallback() {// 回调函数，保存签名
						@Override
						public void onSignature(Object paramAnonymousObject) {
							ScoreActivity.setBitmap(ScoreActivity.this,
									ScoreActivity.applyBitmapFilter(ScoreActivity.this, (Bitmap) paramAnonymousObject));
							ScoreActivity.setExamName(ScoreActivity.this,
									ScoreActivity.buildExamName(ScoreActivity.this));
							// A signature image is kept for reuse only when the setting is
							// enabled; otherwise the pref is reset to "0".
							if(globalSetting.getLoginInfo().E_ID == null) {
								if (globalSetting.isEnabled()) {
									sp.edit()
											.putString(
													"writeDialg",
													"1,"
															+ ScoreActivity.saveSignatureBitmap(
															ScoreActivity.this,
															(Bitmap) paramAnonymousObject)).commit();
								} else {
									sp.edit().putString("writeDialg", "0").commit();
								}
							}

							BitmapFactory.Options opts = new BitmapFactory.Options();
							// BitmapFactory rounds inSampleSize down to a power of two, so 15
							// decodes at 1/8 scale.
							opts.inSampleSize = 15;
							opts.inTempStorage = new byte[5 * 1024];
							BitmapFactory.decodeFile(ScoreActivity.getExamName(ScoreActivity.this), opts);
						}
					}, this.handler, this.answerTag, this.scoreText, s1);

					signatureDialog.show();
				}
				else
				{
					String  sign_content = sp.getString("writeDialg", "0");
					if(sign_content.equals("0")){
						Toast.makeText(globalSetting,"当前无保存的签名",Toast.LENGTH_SHORT).show();
						final SignatureDialog signatureDialog = new SignatureDialog(this, new SignatureCallback() {// 回调函数，保存签名
							@Override
							public void onSignature(Object paramAnonymousObject) {
								ScoreActivity.setBitmap(ScoreActivity.this, ScoreActivity.applyBitmapFilter(ScoreActivity.this, (Bitmap) paramAnonymousObject));
								ScoreActivity.setExamName(ScoreActivity.this, ScoreActivity.buildExamName(ScoreActivity.this));
								if(globalSetting.getLoginInfo().E_ID == null) {
									if (globalSetting.isEnabled()) {
										sp.edit().putString("writeDialg", "1," + ScoreActivity.saveSignatureBitmap(ScoreActivity.this, (Bitmap) paramAnonymousObject)).commit();
									} else {
										sp.edit().putString("writeDialg", "0").commit();
									}
								}

								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inSampleSize = 15;
								opts.inTempStorage = new byte[5 * 1024];
								BitmapFactory.decodeFile(ScoreActivity.getExamName(ScoreActivity.this), opts);
							}
						}, this.handler, this.answerTag, this.scoreText, this.scoreFormat.format(calculateTotal(1)));
						signatureDialog.show();
					}else {
						// The "writeDialg" pref holds "0" when no signature is stored, otherwise
						// "1,<path>". Spaces are stripped before splitting, so "1, /a/s.png" gives
						// ["1", "/a/s.png"], and index 1 is the image path.
						String array[] = sign_content.replace(" ", "").split(",");

						List list = Arrays.asList(array);
						imagePath = (String) list.get(1);
						Bitmap bitmap = AppUtils.loadBitmapAsPng(imagePath);
						final SignatureDialog signatureDialog = new SignatureDialog(this, new SignatureCallback() {// 回调函数，保存签名
							@Override
							public void onSignature(Object paramAnonymousObject) {
								ScoreActivity.setBitmap(ScoreActivity.this, ScoreActivity.applyBitmapFilter(ScoreActivity.this, (Bitmap) paramAnonymousObject));
								ScoreActivity.setExamName(ScoreActivity.this, ScoreActivity.buildExamName(ScoreActivity.this));
								if (globalSetting.isEnabled()) {
									sp.edit().putString("writeDialg", "1," + ScoreActivity.saveSignatureBitmap(ScoreActivity.this, (Bitmap) paramAnonymousObject)).commit();
								} else {
									sp.edit().putString("writeDialg", "0").commit();
									}

							}
						}, this.handler, this.answerTag, this.scoreText, this.scoreFormat.format(calculateTotal(1)),bitmap);
						signatureDialog.show();

					}

				}
			}

			else {
				// With an E_ID, the "againScores" extra selects the re-score variant of the dialog
				// (the trailing true), and no totals are passed.
				String writeDialg = sp.getString("writeDialg", "0");
				if (writeDialg.equals("0")) {
					final SignatureDialog signatureDialog;
					if(getIntent().getStringExtra("againScores") != null){
						signatureDialog = new SignatureDialog(
								this, new SignatureCallback() {// 回调函数，保存签名
							@Override
							public void onSignature(Object paramAnonymousObject) {
								ScoreActivity.setBitmap(ScoreActivity.this, ScoreActivity.applyBitmapFilter(ScoreActivity.this, (Bitmap) paramAnonymousObject));
								ScoreActivity.setExamName(ScoreActivity.this, ScoreActivity.buildExamName(ScoreActivity.this));
								if (globalSetting.isEnabled()) {
									sp.edit().putString("writeDialg", "1," + ScoreActivity.saveSignatureBitmap(ScoreActivity.this, (Bitmap) paramAnonymousObject)).commit();
								} else {
									sp.edit().putString("writeDialg", "0").commit();
								}

							}
						}, this.handler, true);
					}
					else {
						signatureDialog = new SignatureDialog(
								this, new SignatureCallback() {// 回调函数，保存签名
							@Override
							public void onSignature(Object paramAnonymousObject) {
								ScoreActivity.setBitmap(ScoreActivity.this, ScoreActivity.applyBitmapFilter(ScoreActivity.this, (Bitmap) paramAnonymousObject));
								ScoreActivity.setExamName(ScoreActivity.this, ScoreActivity.buildExamName(ScoreActivity.this));
								if (globalSetting.isEnabled()) {
									sp.edit().putString("writeDialg", "1," + ScoreActivity.saveSignatureBitmap(ScoreActivity.this, (Bitmap) paramAnonymousObject)).commit();
								} else {
									sp.edit().putString("writeDialg", "0").commit();
								}

							}
						}, this.handler);
					}

					signatureDialog.show();
				} else {
					String signContent = sp.getString("writeDialg", "0");
					if (getIntent().getStringExtra("againScores") != null) {
						String array[] = signContent.replace(" ", "").split(",");

						List list = Arrays.asList(array);
						imagePath = (String) list.get(1);
						Bitmap bitmap = AppUtils.loadBitmapAsPng(imagePath);
						final SignatureDialog signatureDialog = new SignatureDialog(this, new SignatureCallback() {// 回调函数，保存签名
							@Override
							public void onSignature(Object paramAnonymousObject) {
								ScoreActivity.setBitmap(ScoreActivity.this, ScoreActivity.applyBitmapFilter(ScoreActivity.this, (Bitmap) paramAnonymousObject));
								ScoreActivity.setExamName(ScoreActivity.this, ScoreActivity.buildExamName(ScoreActivity.this));
								if (globalSetting.isEnabled()) {
									sp.edit().putString("writeDialg", "1," + ScoreActivity.saveSignatureBitmap(ScoreActivity.this, (Bitmap) paramAnonymousObject)).commit();
								} else {
									sp.edit().putString("writeDialg", "0").commit();
								}
							}
						}, this.handler, bitmap, true);
						signatureDialog.show();
					} else {
						String array[] = signContent.replace(" ", "").split(",");

						List list = Arrays.asList(array);
						imagePath = (String) list.get(1);
						Bitmap bitmap = AppUtils.loadBitmapAsPng(imagePath);
						final  SignatureDialog signatureDialog = new SignatureDialog(this, new SignatureCallback() {// 回调函数，保存签名
							@Override
							public void onSignature(Object paramAnonymousObject) {
								ScoreActivity.setBitmap(ScoreActivity.this, ScoreActivity.applyBitmapFilter(ScoreActivity.this, (Bitmap) paramAnonymousObject));
								ScoreActivity.setExamName(ScoreActivity.this, ScoreActivity.buildExamName(ScoreActivity.this));
								if (globalSetting.isEnabled()) {
									sp.edit().putString("writeDialg", "1," + ScoreActivity.saveSignatureBitmap(ScoreActivity.this, (Bitmap) paramAnonymousObject)).commit();
								} else {
									sp.edit().putString("writeDialg", "0").commit();
								}

							}
						}, this.handler, bitmap);
						signatureDialog.show();
					}
				}
			}
		}
	}

}
