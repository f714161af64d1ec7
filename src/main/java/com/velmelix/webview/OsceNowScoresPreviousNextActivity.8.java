package com.velmelix.webview;


import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.score.AnimatedMessageDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.PublicPara;

import app.scoring.SignatureDialog;
import app.scoring.AppUtils;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;



import org.json.JSONException;
import org.json.JSONObject;

import app.common.LogTags;
import app.scoring.SignatureCallback;

public class OsceNowScoresPreviousNextActivity extends Activity {

	public boolean autoAdvance = true;
	/**
	 * Scores are always sent and shown with two decimals. For example, 7.5 becomes "7.50".
	 */
	public DecimalFormat scoreFormat = new DecimalFormat("0.00");
	public RelativeLayout rootLayout;
	public TextView examNameView;
	public TextView studentNameView;
	public TextView descriptionView;
	public TextView checklistTitleView;
	public TextView infoTextThree;
	public TextView hintView;
	public LinearLayout.LayoutParams itemLayoutParams;
	public LinearLayout bottomLayout;
	public LinearLayout contentLayout2;
	public LinearLayout contentLayout;
	
	public AnimatedMessageDialog loadingDialog;
	public MarkSheetExpandableAdapter markSheetAdapter;
	public MarkSheet markSheet;
	public boolean hasSpecialScore;
	public boolean isFinished;
	public String candidateId;
	public String uploadImagePath;
	public String signatureFilePath;
	public Bitmap signatureBitmap;
	public SharedPreferences prefs;
	public LoginInfoType loginInfo;
	public GlobalSetting globalSetting;
	public List<String> remarks;
	public Boolean hasLoadedRecords;
	public long elapsedTime;
	public Gson gson;
	public TextToSpeech speechEngine;
	public String modelValue;
	public String studentNumber;
	public String studentName;

	@SuppressLint("HandlerLeak")
	public Handler handler = null;
	
	/* ********************************************************************
	Function: uploadScore
	Description
		上传一张评分表的得分信息，异步调用，不会阻塞执行；
		成功后继续上传下一张，全部上传完成后关闭页面
	参数
		int index
			评分表的序号
		String reason
			随成绩一起提交的原因
	Return:         
		void	
	******************************************************************** */
	
	public final void uploadScore(final int index, final String reason) {
		// The same index selects the sheet, the SI_ID entry and the Qu_ID entry, so both
		// comma-separated extras need at least as many entries as mark_sheet_list.
		final MarkSheet.MarkData markSheetData = markSheet.mark_sheet_list.get(index);
		String strSi = gson.toJson(markSheetData.item_list);
		String[] arrayMQ = getIntent().getStringExtra("Qu_ID").split(",");
		GlobalSetting gsSetting = (GlobalSetting) getApplication();
		loginInfo = gsSetting.loginInfo;
		String strDomain = prefs.getString("ipconfig", null);
		String strHttpHead = prefs.getString("ipPrefix", "http://");
		String strUrl = strHttpHead + strDomain + "/AppDataInterface/HandScore.aspx/UpdateScoreInfo";
		((com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.B) 
				com.koushikdutta.ion.Ion.with(this).load(strUrl)).setMultipartParameter("examTableID", loginInfo.E_ID).setMultipartParameter("token", gsSetting.getSessionInfo().token).setMultipartParameter("examStationID", loginInfo.ES_ID)
				.setMultipartParameter("roomID", loginInfo.Room_ID)).setMultipartParameter("studentUserInfoID", gsSetting.gStudentId)).setMultipartParameter("rater_ID", loginInfo.U_ID))
				.setMultipartParameter("SI_Score", scoreFormat.format(calcScore(1, index)))).setMultipartParameter("SI_ID", getIntent().getStringExtra("SI_ID").split(",")[index]))
				.setMultipartParameter("MS_ID", markSheet.mark_sheet_list.get(index).MS_ID)).setMultipartParameter("Reason", reason)).setMultipartParameter("Qu_ID", arrayMQ[index]))
				.setMultipartParameter("SI_Items", strSi)).setMultipartParameter("LogType", "1")).setMultipartParameter("Remark", remarks.get(index))).setMultipartFile("image", new File(uploadImagePath)))
				.asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception exception, JsonObject result) {			
				Log.i("result", result + "");
				// On a network failure nothing after this sheet is sent. Sheets already accepted
				// stay uploaded.
				if (exception != null) {
					OsceNowScoresPreviousNextActivity.showError(OsceNowScoresPreviousNextActivity.this, "成绩提交失败，请检查您的网络状况，重新提交成绩");
					if (getLoadingDialog(OsceNowScoresPreviousNextActivity.this) != null) {
						getLoadingDialog(OsceNowScoresPreviousNextActivity.this).dismiss();
					}
					return;
				}
				try {
					JSONObject json = new JSONObject(result.toString());
					String jsonResult = json.getString("result");
					// The flag is cleared on every parsed reply, whatever its result.
					PublicPara.bflag = false;
					if (jsonResult.equals("1")) {
						// Sheets upload one at a time, each started from the previous success.
						// Only the last success dismisses the loading dialog and finishes the
						// activity. A reply whose result is not "1" ends the chain without either.
						if (index < markSheet.mark_sheet_list.size() - 1) {
							OsceNowScoresPreviousNextActivity.uploadScoreAt(
									OsceNowScoresPreviousNextActivity.this, index + 1, reason);
						} else {
							if (getLoadingDialog(OsceNowScoresPreviousNextActivity.this) != null) {
								getLoadingDialog(OsceNowScoresPreviousNextActivity.this).dismiss();
							}
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public final void showMessage(String message) {
		new AlertDialog.Builder(OsceNowScoresPreviousNextActivity.this, 3).setTitle("提示")
				.setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	
	/* ********************************************************************
	Function: checkAndSubmit
	Description
		提交前的检查，检查是否都打完分，然后保存成绩或弹出签名框
	参数 None 

	Return:       
		void
	******************************************************************** */

	public final void checkAndSubmit() {
		// Repeated taps within the fast-click window are ignored, so only one check and one
		// submission start.
		if (isFastClick()) {
			return;
		}
		// Saved scores are loaded first so that the counts below use the stored values.
		if (hasLoadedRecords) {
			Log.i(LogTags.TAG, "dbNoScoreBoo");
			loadSavedScores();
		}
		int unscoredCount = 0;
		int nScoreZero = 0;
		int totalRateScore = 0;
		for (int i = 0;; i++) {
			if (i >= markSheet.mark_sheet_list.size())
				break;			
			if (markSheet != null && ((GlobalSetting) getApplication()).getMarkSheet().mark_sheet_list.size() > 0) {
				for (int n = 0; n < markSheet.mark_sheet_list.get(i).item_list
						.size(); n++) {					
					for (int m = 0; m < markSheet.mark_sheet_list.get(i).item_list
							.get(n).children_item_list.size(); m++) {					
						MarkSheet.children_item subItem = (MarkSheet.children_item) markSheet.mark_sheet_list
								.get(i).item_list.get(n).children_item_list.get(m);
						// An item counts as unscored when Item_Score is "-1" or "请评分". In model
						// "1", a type "0" item whose MSI_Score is "0.00" or contains "-" is not
						// counted. In other models, only "请评分" is counted, and "-1" takes
						// MSI_Score.
						if (subItem.Item_Score.equals("-1") || subItem.Item_Score.equals("请评分")) {
							if (modelValue.equals("1")) {
								if (subItem.Score_Type.equals("0")) {
									if (subItem.MSI_Score.equals("0.00")
											|| subItem.MSI_Score.contains("-")) {
									} else {
										unscoredCount++;
										if (subItem.Item_Score.equals("请评分")) {
											totalRateScore++;
										}
										nScoreZero = 1;
									}
								} else {
									unscoredCount++;
									if (subItem.Item_Score.equals("请评分")) {
										totalRateScore++;
									}
									nScoreZero = 1;
								}
							} else {
								if (subItem.Item_Score.equals("请评分")) {
									totalRateScore++;
								} else {
									subItem.Item_Score = subItem.MSI_Score;
								}
							}
						}
					}
				}
			}
			// This second pass runs after counting, so the counts above reflect the scores before
			// any "-1" is turned into "0.00". In model "1" with verification_score 0, unscored
			// items become "0.00", and type "1" items at "0.00" get rating "1".
			for (int n = 0; n < markSheet.mark_sheet_list.get(i).item_list.size(); n++) {
				for (int m = 0; m < markSheet.mark_sheet_list.get(i).item_list.get(n).children_item_list
								.size(); m++) {
					MarkSheet.children_item subItem = (MarkSheet.children_item) markSheet.mark_sheet_list.get(i).item_list
									.get(n).children_item_list.get(m);
					if (subItem.Item_Score.equals("-1") && modelValue.equals("1")) {
						// Integer.parseInt throws NumberFormatException if the stored
						// verification_score is not an integer string.
						if (Integer.parseInt(prefs.getString("verification_score", "0")) == 0) {
							subItem.Item_Score = "0.00";
						}
					}
					if (subItem.Score_Type.equals("1") && subItem.Item_Score.equals("0.00") && modelValue.equals("1")) {
						subItem.rating = "1";
					}
				}
			}
			// isFinished is overwritten for every sheet, so only the last sheet's MarkSheetNumber2
			// decides which validation branch below applies.
			if (markSheet.mark_sheet_list.get(i).MarkSheetNumber2.equals("0")) {
				isFinished = true;
			} else {
				isFinished = false;
			}
		}
		// When finished, verification_score 1 blocks on any unscoredCount, and any "请评分" item
		// blocks regardless of that setting. When not finished, only nScoreZero blocks, and only
		// if there is no special score.
		if (isFinished) {
			if (Integer.parseInt(prefs.getString("verification_score", "0")) == 1) {
				if (unscoredCount != 0) {
					String messgage = String.format("还有%d项未打分，请完成打分再提交",
							new Object[] { Integer.valueOf(unscoredCount) });
					new AlertDialog.Builder(this, 3).setTitle("提示").setMessage(messgage)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					return;
				}
			}
			if (totalRateScore != 0) {
				String message = String.format("还有%d项未打分，请完成打分再提交",
						new Object[] { Integer.valueOf(totalRateScore) });
				new AlertDialog.Builder(this, 3).setTitle("提示").setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
				return;
			}
		} else {
			if (!hasSpecialScore) {
				if (nScoreZero != 0) {
					String message1 = String.format("还有%d项未打分，请完成打分再提交",
							new Object[] { Integer.valueOf(unscoredCount) });
					new AlertDialog.Builder(this, 3).setTitle("提示").setMessage(message1)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
					return;
				}
			}
		}
		// This is the app-store, single-exam, non-group mode with score mode "0". It saves
		// directly through saveScoresAndNext and never asks for a signature.
		if (globalSetting.getSessionInfo() != null
				&& globalSetting.getSessionInfo().IsAppStore != null
				&& globalSetting.getSessionInfo().IsAppStore.equals("1") && 
				globalSetting.getSessionInfo().E_Type.equals("1")
						&& globalSetting.getSessionInfo().IsGroup.equals("0")
						&& globalSetting.getScoreMode().equals("0")) {
			// A userID of "-1" only shows a completion alert, and nothing is saved.
			if (getIntent().getStringExtra("userID") != null
					&& getIntent().getStringExtra("userID").equals("-1")) {
				showAlert("演示完成");
				return;
			}
			for (HashMap<String, Object> sp : globalSetting.studentList) {
				String strU_id = (String) sp.get("U_ID");
				String sSB = (String) sp.get("itemName");
				Log.i("zzz111", "myApp.gStudentId:" + globalSetting.gStudentId + "-----sUid"
								+ strU_id);
				if (strU_id.equals(globalSetting.gStudentId)) {
					sp.put("itemZhuangtai", "已保存");
					String fenshu = "";
					// The student's row gets one score per sheet, joined by commas. For example,
					// sheets scoring 8.5 and 10 give "8.50,10.00".
					for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
						if (fenshu.equals("")) {
							fenshu = scoreFormat.format(calcScore(1, i));
						} else {
							fenshu += "," + scoreFormat.format(calcScore(1, i));
						}
					}
					sp.put("itemFenshu", fenshu);
					break;
				}
			}
			saveScoresAndNext();
			return;
		}
		// "writeDialg" holds "0", or "1," followed by the path of the saved signature image
		if (globalSetting.getSessionInfo() != null
				&& (globalSetting.getSessionInfo() == null
				|| globalSetting.getSessionInfo().E_ID == null)) {
			if (prefs.getString("writeDialg", "0").equals("0")) {
				new SignatureDialog(OsceNowScoresPreviousNextActivity.this, 
						new SignatureCallback() {
					@Override
					public void onSignature(Object result) {
						Bitmap temp = (Bitmap) result;
						setSignatureBitmap(OsceNowScoresPreviousNextActivity.this, prepareSignatureBitmap(
								OsceNowScoresPreviousNextActivity.this, temp));
						setSignatureFilePath(OsceNowScoresPreviousNextActivity.this, saveSignatureBitmap(OsceNowScoresPreviousNextActivity.this));
						// The signature path is persisted only while E_ID is still null.
						// isSaveSignature chooses between keeping "1,<path>" and resetting to "0".
						if (globalSetting.getSessionInfo().E_ID == null) {
							if (globalSetting.isSaveSignature()) {
								prefs.edit()
										.putString(
												"writeDialg",
												"1,"
														+ getSignatureFilePath(OsceNowScoresPreviousNextActivity.this)).commit();
							} else {
								prefs.edit().putString("writeDialg", "0").commit();
							}
						}
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 15;
						opts.inTempStorage = new byte[5 * 1024];
						BitmapFactory.decodeFile(
								getSignatureFilePath(OsceNowScoresPreviousNextActivity.this), opts);
					}
				}, handler, studentName, studentNumber, "-1").show();
			} else if (prefs.getString("writeDialg", "0").equals("0")) {
				Toast.makeText(globalSetting, "当前无保存的签名", Toast.LENGTH_SHORT).show();
				new SignatureDialog(OsceNowScoresPreviousNextActivity.this, 
						new SignatureCallback() {
					@Override
					public void onSignature(Object result) {
						Bitmap temp = (Bitmap) result;
						setSignatureBitmap(OsceNowScoresPreviousNextActivity.this, prepareSignatureBitmap(
								OsceNowScoresPreviousNextActivity.this, temp));
						setSignatureFilePath(OsceNowScoresPreviousNextActivity.this, saveSignatureBitmap(OsceNowScoresPreviousNextActivity.this));
						if (globalSetting.getSessionInfo().E_ID == null) {
							prefs.edit()
									.putString(
											"writeDialg",
											"1,"
													+ getSignatureFilePath(OsceNowScoresPreviousNextActivity.this)).commit();
						}
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 15;
						opts.inTempStorage = new byte[5 * 1024];
						BitmapFactory.decodeFile(
								getSignatureFilePath(OsceNowScoresPreviousNextActivity.this), opts);
					}
				}, handler, studentName, studentNumber, "-1").show();
			} else {
				// Reaching here means writeDialg is not "0", so it is read as "1,<path>". Spaces
				// are removed, and the part after the first comma is the saved signature image
				// shown in the dialog.
				uploadImagePath = (String) Arrays.asList(prefs
						.getString("writeDialg", "0").replace(" ", "").split(","))
						.get(1);
				new SignatureDialog(OsceNowScoresPreviousNextActivity.this, 
						new SignatureCallback() {
					@Override
					public void onSignature(Object result) {
						Bitmap temp = (Bitmap) result;
						setSignatureBitmap(OsceNowScoresPreviousNextActivity.this, prepareSignatureBitmap(
								OsceNowScoresPreviousNextActivity.this, temp));
						setSignatureFilePath(OsceNowScoresPreviousNextActivity.this, saveSignatureBitmap(OsceNowScoresPreviousNextActivity.this));
						// The stored path comes from saveBitmap on the raw signed bitmap, not from
						// the prepared file kept in signatureFilePath.
						if (globalSetting.isSaveSignature()) {
							prefs.edit()
									.putString(
											"writeDialg",
											"1," + saveBitmap(OsceNowScoresPreviousNextActivity.this, temp)).commit();
						} else {
							prefs.edit().putString("writeDialg", "0").commit();
						}
					}
				}, handler, AppUtils.loadBitmap(uploadImagePath))
						.show();
			}
		} else if (prefs.getString("writeDialg", "0").equals("0")) {
			new SignatureDialog(OsceNowScoresPreviousNextActivity.this,
					new SignatureCallback() {
				@Override
				public void onSignature(Object result) {
					Bitmap temp = (Bitmap) result;
					setSignatureBitmap(OsceNowScoresPreviousNextActivity.this,
							prepareSignatureBitmap(OsceNowScoresPreviousNextActivity.this, temp));
					setSignatureFilePath(OsceNowScoresPreviousNextActivity.this, saveSignatureBitmap(OsceNowScoresPreviousNextActivity.this));
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 15;
					opts.inTempStorage = new byte[5 * 1024];
					BitmapFactory.decodeFile(
							getSignatureFilePath(OsceNowScoresPreviousNextActivity.this), opts);
					if (globalSetting.isSaveSignature()) {
						prefs.edit()
								.putString("writeDialg",
										"1,"
												+ saveBitmap(OsceNowScoresPreviousNextActivity.this, temp)).commit();
					} else {
						prefs.edit().putString("writeDialg", "0").commit();
					}
				}
			}, handler).show();
		} else {
			uploadImagePath = (String) Arrays.asList(prefs
					.getString("writeDialg", "0").replace(" ", "").split(","))
					.get(1);
			new SignatureDialog(OsceNowScoresPreviousNextActivity.this, 
					new SignatureCallback() {
				@Override
				public void onSignature(Object result) {
					Bitmap temp = (Bitmap) result;
					setSignatureBitmap(OsceNowScoresPreviousNextActivity.this,
							prepareSignatureBitmap(OsceNowScoresPreviousNextActivity.this, temp));
					setSignatureFilePath(OsceNowScoresPreviousNextActivity.this, saveSignatureBitmap(OsceNowScoresPreviousNextActivity.this));
					if (globalSetting.isSaveSignature()) {
						prefs.edit()
								.putString(
										"writeDialg", "1," + saveBitmap(OsceNowScoresPreviousNextActivity.this, temp)).commit();
					} else {
						prefs.edit().putString("writeDialg", "0").commit();
					}
				}
			}, handler, AppUtils.loadBitmap(uploadImagePath)).show();
		}

	}
}
