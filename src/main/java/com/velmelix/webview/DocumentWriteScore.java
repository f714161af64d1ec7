/*
 * Runs the screen where a rater scores one student's written answers, one question at a time, and
 * then stores every question's score in a local SQLite table. Questions whose EQu_MsID is "0" take
 * a single score, entered with plus/minus steps or a numeric popup keypad. All other questions are
 * scored through an expandable list of rating items, bound by ScoreGroupAdapter. The flow is
 * onCreate, then initView, then loadQuestionData, which makes two chained server requests and
 * posts reqt_fill to the handler; that case builds markSheet and renders the first question. The
 * handler, the index current, markSheet/currentMarkData, remarklist, score_mode and progressStep
 * are shared by the views, the adapter and the save step, and both navigation and the final save
 * go through handler messages.
 */
package com.velmelix.webview;

import com.koushikdutta.async.future.FutureCallback;

import adapter.AttachmentAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.tormeza.model.DocumentWriteQuestionDescriptionModel;
import com.tormeza.model.DocumentWriteStudentAnswerModel;
import com.tormeza.model.DocumentWriteStudentListModel;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.PublicPara;
import com.velmelix.webview.tools.GroupView.MListView;
import com.velmelix.webview.tools.HorizontalScroll.MyHorizontalScrollVeiw;

import app.common.LogTags;

import app.database.ScoreDbHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import popup.NumKeyboardPopup;



import app.scoring.AppUtils;
import app.scoring.ViewUtils;
import app.scoring.SignatureCallback;
import app.scoring.SignatureDialog;

import app.score.AnimatedMessageDialog;
import app.score.HtmlColorTagHandler;
import app.score.WeakImageSpan;

/**
 * The Activity holds all scoring state for one student. Index i of markSheet.mark_sheet_list,
 * remarklist and studentAnswer.AnswerList is read as question i of questionModel.QuesList.
 */
public class DocumentWriteScore extends Activity {
	public RelativeLayout bg;
	// 题干
	public TextView tv_pen_content;
	// 答案
	public TextView tv_student_answer;
	// 基础参数
	public GlobalSetting globalSetting;
	public AnimatedMessageDialog loadingDialog;
	public DocumentWriteQuestionDescriptionModel questionModel;
	public DocumentWriteStudentAnswerModel studentAnswer;
	public Handler handler;

	// 附件
	public AttachmentAdapter attachmentAdapter;
	public MyHorizontalScrollVeiw gv_enclosure;
	public LinearLayout ll_enclosure;

	/**
	 * Index of the question on screen. The prev/next buttons move it, and every per-question list
	 * is read at this position.
	 */
	public int current = 0;

	public TextView tv_font_small;
	public TextView tv_font_big;
	public TextView tv_font_smalls;
	public TextView tv_font_bigs;
	public TextView tv_list_font_small;
	public TextView tv_list_font_big;

	public TextView tv_student_name;

	// 折叠起
	public LinearLayout ll_open_enclosure;
	public TextView tv_open;
	public ImageView iv_open_1;
	/**
	 * True while the attachment area is collapsed, so the next tap on ll_open_enclosure expands
	 * it.
	 */
	public Boolean isopen = true;
	public LinearLayout ll_enclosure_big;
	public LinearLayout ll_exitcontent;
	public LinearLayout ll_open;
	public LinearLayout ll_answer_big;
	public TextView ll_open_text;
	public ImageView ll_open_arrow;
	/**
	 * True while the student answer is shown. The ll_open tap flips it and hides or shows the
	 * answer views to match.
	 */
	public Boolean ratingItemOpen = true;
	public LinearLayout ll_open1;
	public TextView ll_open_text1;
	public ImageView ll_open_arrow1;
	public LinearLayout ll_rating_content;
	/**
	 * True while the rating list is shown. The ll_open1 tap flips it.
	 */
	public Boolean isGrouphead = true;

	// 返回首页
	public LinearLayout ll_back;
	// 标准答案和评分标准listview
	public MListView ll_stand_list;

	public MarkSheet markSheet;
	public MarkSheet.MarkData currentMarkData;
	public ScoreGroupAdapter mScoreGroupAdapter;
	public TextView score_title_tv;
	public TextView totalScore_tv;
	public TextView tv_max_score;
	public LinearLayout markinput;
	public LinearLayout ratingItem;
	/**
	 * Set to true when the current sheet's MarkSheetNumber2 is "0". When it is false, a matched
	 * yes/no item forces computeScoreSum(1) to return 0.
	 */
	public boolean markSheetDisabled;
	/**
	 * Written by computeScoreSum and computeScoreSumAll. It becomes true when any type "2" item's
	 * Item_Score equals the MSIRD_Score of its first detail.
	 */
	public boolean yesorno;
	/**
	 * Read from the "modelValue" preference and defaults to "0". In mode "0", unscored items are
	 * filled with their full MSI_Score; in mode "1" they stay unscored and are saved as "0.00".
	 */
	public String score_mode;
	/**
	 * Step size as a decimal string, defaulting to "0.5". It is used by the plus/minus buttons and
	 * as the seek bar step.
	 */
	public String progressStep;

	// 添加评语点击跳转模块
	public LinearLayout tv_add_comment;
	public TextView et_comment;
	/**
	 * One remark per question, in question order. reqt_fill adds an empty string for each
	 * question, and the comment screen's result replaces the entry at current.
	 */
	public List<String> remarklist = new ArrayList<String>();

	// 下一套按钮
	public TextView tv_score_next;
	public TextView tv_score_prev;
	public TextView tv_page;
	public LinearLayout finish_ll;
	/**
	 * Debounce for prev/next. A tap clears it, and it is set again only after the reqt_scoreselect
	 * case has re-rendered, so a second tap before then is ignored.
	 */
	public Boolean isactionup = true;

	// 全局替换变量
	private final int reqt_fill = 1;
	/**
	 * Handler message codes: reqt_fill (1) builds the sheet after loading, reqt_scoreselect
	 * re-renders after navigation, and reqt_nextscore marks the student and saves.
	 */
	private final int reqt_scoreselect = 3;
	private final int reqt_nextscore = 10;
	public SharedPreferences sp;

	// 最小单位分数刻度
	public TextView tv_minus;
	public TextView tv_plus;
	public TextView score_input;
	public NumKeyboardPopup scoreInputWindow;
	public boolean istouch;
	/**
	 * A constant 0 used as the zero score: the forced yes/no result, the clamp for negative totals
	 * and the keypad's starting value.
	 */
	private static final double match_parent = 0;
	public DecimalFormat df;

	public TextView standard;

	// 签名
	public String signPath;
	/**
	 * signBitmap is the last signature scaled by resizeBitmap. signPath is the PNG path written
	 * into every saved row's "image" column.
	 */
	public Bitmap signBitmap;

	/**
	 * Title views of every row the adapter has inflated. changeListFontSize resizes them all,
	 * reading the current size from the first one.
	 */
	public List<TextView> textViews = new ArrayList<TextView>();
	/**
	 * The group holder bound most recently by getGroupView. It is reassigned on every call, so it
	 * only refers to the group being drawn.
	 */
	public GroupHolder mTempSupplier = null;
	/**
	 * Font size in sp for rating-list titles. It is applied on each bind, so rows inflated later
	 * match rows resized earlier.
	 */
	public int fontsize = 16;
	public long lastClickTime;

	// 评分监听接口
	public ScoreChangeListener mScoreChangeListener;
	/**
	 * Last value accepted by ScoreKeypadListener.onDelete. It is passed to the keypad popup and to
	 * mScoreChangeListener.
	 */
	public Double score_keyboard = 0.00;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// initView must run before loadQuestionData, because the request callbacks and the handler
		// write into the views and fields that initView binds.
		super.onCreate(savedInstanceState);
		setContentView(2131427437);
		globalSetting = (GlobalSetting) getApplication();

		// Created on the main thread, so every case runs there after the network callbacks post to
		// it.
		handler = new Handler() {
			@Override
			public void handleMessage(@NonNull Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case reqt_fill:
					// Builds one MarkData per question. For a sheet question, every global mark
					// sheet entry whose MS_ID matches is appended. Index alignment with QuesList
					// holds only when each non-"0" MsID matches exactly one entry.
					markSheet = new MarkSheet();
					List<MarkSheet.MarkData> markDatas = new ArrayList<>();

					for (int i = 0; i < questionModel.QuesList.size(); i++) {
						remarklist.add("");
						if (!questionModel.QuesList.get(i).EQu_MsID.equals("0")) {
							for (int j = 0; j < globalSetting.getMarkSheet().mark_sheet_list.size(); j++) {
								if (questionModel.QuesList.get(i).EQu_MsID.equals(globalSetting.getMarkSheet().mark_sheet_list.get(j).MS_ID)) {
									markDatas.add((MarkSheet.MarkData) AppUtils.deepCopy(globalSetting.getMarkSheet().mark_sheet_list.get(j)));
								}
							}
						} else {
							// A plain question gets a bare MarkData with no item_list; its MS_Sum
							// holds the single score. In mode "1" it starts at "0.00"; otherwise
							// it starts at the question's full EQu_Score, so an untouched question
							// saves full marks.
							MarkSheet.MarkData markData = new MarkSheet.MarkData();
							if (score_mode.equals("1")) {
								markData.MS_Sum = "0.00";
							} else {
								markData.MS_Sum = questionModel.QuesList.get(i).EQu_Score;
							}
							markDatas.add(markData);
						}
					}
					markSheet.mark_sheet_list = markDatas;

					// renderQuestionView reads markSheet for plain questions, so it must run after
					// the list above is stored.
					renderQuestionView();
					// currentMarkData stays null when the first question is plain. computeScoreSum
					// then returns 0, and the adapter reports no groups.
					if (!questionModel.QuesList.get(current).EQu_MsID.equals("0")) {
						currentMarkData = markSheet.mark_sheet_list.get(current);
						setupScoreList();
					}
					tv_page.setText((current + 1) + "/" + questionModel.QuesList.size());
					totalScore_tv.setText(df.format(computeScoreSum(1)));
					break;

				case reqt_nextscore:

					// Finds the scored student in the global list by the "StudentId" extra and
					// sets its ScoreCount to "-1" before saving. Only the first match is changed.
					for (int i = 0; i < globalSetting.getStudentList().size(); i++) {
						if (((DocumentWriteStudentListModel.StudentList) globalSetting.getStudentList().get(i)).StudentId.equals(getIntent().getStringExtra("StudentId"))) {
							((DocumentWriteStudentListModel.StudentList) globalSetting.getStudentList().get(i)).ScoreCount = "-1";
							break;
						}
					}
					saveScoresAndFinish();
					break;

				case reqt_scoreselect:
					// current has already been moved by prev/next, so the question text and
					// widgets are redrawn before the sheet for the new index is chosen.
					renderQuestionView();
					currentMarkData = markSheet.mark_sheet_list.get(current);// 标准答案和评分标准换栏数据

					// Plain questions have no item_list, so the rating list and total are left
					// unchanged for them.
					if (!(currentMarkData == null)) {
						if (!(currentMarkData.item_list == null)) {// 存在评分标准换栏数据
							DecimalFormat df = new DecimalFormat("0.00");
							setupScoreList();
							totalScore_tv.setText(df.format(computeScoreSum(1)));
						}
					}
					// Restores this question's remark. remarklist was filled in reqt_fill, so
					// current is always in range here.
					et_comment.setText(remarklist.get(current));
					// Re-enables prev/next only after the new question is fully drawn.
					isactionup = true;
					break;
				}
			}
		};
		initView();
		loadQuestionData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consumes the Back key, so this screen closes only through the ll_back confirmation
		// dialog, the error dialog or the save path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Scales the signature to exactly 568x300 px, with each axis scaled on its own, so the aspect
	 * ratio is not kept. For example, 1136x600 scales by 0.5 and 0.5, while 568x600 scales by 1.0
	 * and 0.5.
	 */
	public final Bitmap resizeBitmap(Bitmap bmp) {
		Bitmap resizedBitmap = null;
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int newWidth = 568;
		int newHeight = 300;
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;
		Matrix mx = new Matrix();
		mx.postScale(scaleWidth, scaleHeight);
		resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, mx, true);
		Log.i("resizedBitmap.width", resizedBitmap.getWidth() + "");
		Log.i("resizedBitmap.height", resizedBitmap.getHeight() + "");
		return resizedBitmap;
	}

	/**
	 * Turns the in-memory scores into one "studentinfo" row per question. The work is posted to a
	 * Handler on the main looper, so it runs on a later loop pass, after finish() below has been
	 * requested.
	 */
	public final void saveScoresAndFinish() {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < questionModel.QuesList.size(); i++) {
					Gson mGson = new Gson();
					// currentMarkData is reassigned for each question, so computeScoreSum(1)
					// further down totals this question's sheet rather than the one on screen.
					currentMarkData = markSheet.mark_sheet_list.get(i);
					if (!(currentMarkData.item_list == null)) {// 评分项不为空时执行
						for (int j = 0; j < currentMarkData.item_list.size(); j++) {
							for (int k = 0; k < currentMarkData.item_list.get(j).children_item_list.size(); k++) {
								MarkSheet.children_item childitem = currentMarkData.item_list.get(j).children_item_list.get(k);
								// In mode "1", items never scored ("-1") are saved as "0.00".
								// Level items (type "1") that end at "0.00" get rating "1".
								if (childitem.Item_Score.equals("-1") && score_mode.equals("1")) {
									childitem.Item_Score = "0.00";
								}
								if (childitem.Score_Type.equals("1") && childitem.Item_Score.equals("0.00") && score_mode.equals("1")) {
									childitem.rating = "1";
								}
							}
						}
					}

					if (!(currentMarkData.item_list == null)) {// 评分项不为空时执行
						for (int j = 0; j < currentMarkData.item_list.size(); j++) {
							if (currentMarkData.item_list.get(j).children_item_list.size() >= 1) {
								for (int k = 0; k < currentMarkData.item_list.get(j).children_item_list.size(); k++) {
									MarkSheet.children_item childitem = currentMarkData.item_list.get(j).children_item_list.get(k);
									// 记录与当前得分相同的评分细则
									if (!childitem.Score_Type.equals("0") && !(childitem.item_detail_list == null)) {
										for (int l = 0; l < childitem.item_detail_list.size(); l++) {
											MarkSheet.detail_item detail = childitem.item_detail_list.get(l);
											if (detail.MSIRD_Score.equals(childitem.Item_Score)) {
												childitem.MSIRD_ID = detail.MSIRD_ID;
												break;
											}
										}
									}
								}
							}
						}
					}

					GlobalSetting application = (GlobalSetting) getApplication();
					ScoreDbHelper dbHelper = new ScoreDbHelper(DocumentWriteScore.this);
					SQLiteDatabase db_store = dbHelper.getWritableDatabase();
					ContentValues cValues = new ContentValues();
					String markjson = "";
					if (currentMarkData.item_list == null) {
					} else {
						// Only sheet questions serialize the whole MarkData as JSON into si_items.
						// Plain questions store an empty string.
						markjson = mGson.toJson(currentMarkData);

					}
					cValues.put("e_id", "-3");
					cValues.put("url", sp.getString("ipconfig", "server.example:7777"));
					// Assumes AnswerList has at least one entry per question and follows question
					// order, because it is read by the same index i.
					cValues.put("es_id", studentAnswer.AnswerList.get(i).Score_ID);
					cValues.put("eu_id", studentAnswer.AnswerList.get(i).EQu_ID);
					cValues.put("rater_id", application.getLoginInfo().U_ID);
					cValues.put("student_id", getIntent().getStringExtra("StudentId"));
					// A plain question saves its single MS_Sum, ms_id "0", and its full score in
					// exam_name. A sheet question saves the computed total formatted to two
					// decimals, plus its MS_ID.
					if (currentMarkData.item_list == null) {
						cValues.put("si_score", currentMarkData.MS_Sum);
						cValues.put("ms_id", "0");
						cValues.put("exam_name", questionModel.QuesList.get(i).EQu_Score);
					} else {
						// Recomputed per question before totalling, so the yes/no rule in
						// computeScoreSum follows this question's sheet.
						markSheetDisabled = currentMarkData.MarkSheetNumber2.equals("0");
						cValues.put("si_score", df.format(computeScoreSum(1)));
						cValues.put("ms_id", markSheet.mark_sheet_list.get(i).MS_ID);
					}
					cValues.put("remark", remarklist.get(i));
					cValues.put("si_items", markjson);
					cValues.put("image", signPath);
					cValues.put("score_status", "0");
					cValues.put("room_id", getIntent().getStringExtra("E_ID"));
					// Uses the application's latest time when it is non-null and non-empty;
					// otherwise uses the device time as "yyyy-MM-dd HH:mm:ss".
					if (application.getLatestTime() != null && (application.getLatestTime() == null || !application.getLatestTime().equals(""))) {
						cValues.put("create_time", application.getLatestTime());

					} else {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String time = sdf.format(new Date(System.currentTimeMillis()));
						cValues.put("create_time", "" + time);
					}
					cValues.put("student_name", getIntent().getStringExtra("name"));
					cValues.put("student_num", getIntent().getStringExtra("num"));
					cValues.put("unit_code", sp.getString("companyName", "examco"));
					cValues.put("uu_id", AppUtils.generateUuid());
					try {
						// The rater's name is URL-decoded from UTF-8. If decoding throws, the row
						// is inserted without judges_name.
						cValues.put("judges_name", URLDecoder.decode(application.getLoginInfo().U_TrueName, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// A new helper and database handle are opened for each question and closed
					// after its insert.
					db_store.insert("studentinfo", "", cValues);
					db_store.close();
				}
			}
		});
		// Closes the screen right after posting, and then clears PublicPara.bflag.
		finish();
		PublicPara.bflag = false;
	}

	/**
	 * Stores the keypad's current value. It does not touch score_input or MS_Sum.
	 */
	public void setCurrentScore(Double score) {
		score_keyboard = score;
	}

	/**
	 * Callback for keypad score changes. It is fired by ScoreKeypadListener.onDelete and onConfirm
	 * when it is non-null.
	 */
	public interface ScoreChangeListener {
		void onScoreChanged(Double score);
	}

	// 设置字体大小
	public final void changeTextViewFontSize(int fontSize, View view, int type) {
		// type 0 shrinks the view by 1 sp and any other type grows it by 1 sp. The result must
		// stay above 10 and below 40, so sizes stay within 11–39. For example, 16 becomes 15 or
		// 17, and 11 does not shrink further.
		switch (type) {
		case 0:
			if (fontSize - 1 > 10) {
				((TextView) view).setTextSize(fontSize - 1);
			}
			break;
		default:
			if (fontSize + 1 < 40) {
				((TextView) view).setTextSize(fontSize + 1);
			}
			break;
		}
	}

	public int px2sp(float px) {
		// Converts pixels to sp using scaledDensity and rounds to the nearest integer. For
		// example, 48 px at scaledDensity 3.0 gives 16.
		return (int) (px / getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/**
	 * Reads the current size from the first collected title view, so at least one list row must
	 * have been inflated; get(0) throws on an empty list. It uses the same 11–39 bounds as
	 * changeTextViewFontSize and stores the new size in fontsize for rows bound later.
	 */
	public final void changeListFontSize(int type) {

		switch (type) {
		case 0:
			if (px2sp(textViews.get(0).getTextSize()) - 1 > 10) {
				fontsize = px2sp(textViews.get(0).getTextSize()) - 1;

				for (int i = 0; i < textViews.size(); i++) {
					textViews.get(i).setTextSize(fontsize);
				}
			}
			break;

		default:
			if (px2sp(textViews.get(0).getTextSize()) + 1 < 40) {
				fontsize = px2sp(textViews.get(0).getTextSize()) + 1;
				for (int i = 0; i < textViews.size(); i++) {
					textViews.get(i).setTextSize(fontsize);
				}
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only the comment screen's reply (request code 1, result code 1). The returned
		// "comment" replaces the remark stored for the current question.
		if (requestCode == 1 && resultCode == 1) {
			remarklist.set(current, data.getStringExtra("comment"));
			if (data.getStringExtra("comment").equals("")) {
				et_comment.setText("");
			} else {
				et_comment.setText(data.getStringExtra("comment"));
			}

		}

	}

	/**
	 * Redraws everything tied to current: title, reference answer, attachments, scoring mode
	 * widgets, prev/next visibility and student answer. It reads markSheet for plain questions, so
	 * it must not run before reqt_fill has built it.
	 */
	public final void renderQuestionView() {
		// 标准答案
		standard.setText(questionModel.QuesList.get(current).Standard);
		// Newlines become <br/> because Html.fromHtml ignores plain line breaks. The "span" tags
		// are renamed to "myspan" so that Html.fromHtml passes them, as unknown tags, to
		// HtmlColorTagHandler.
		String describe = questionModel.QuesList.get(current).EQu_Title.replace("\n", "<br/>");
		describe = describe.replaceAll("span", "myspan");
		tv_pen_content.setText(Html.fromHtml(describe, null, new HtmlColorTagHandler(DocumentWriteScore.this, tv_pen_content.getTextColors())));

		// With a single question there is no next button to reach the last page, so the finish
		// button is shown right away.
		if (questionModel.QuesList.size() == 1) {// 1套
			finish_ll.setVisibility(View.VISIBLE);
		}

		// 附件
		if (!(questionModel.QuesList.get(current).AttachList.length == 0)) {
			ll_enclosure.setVisibility(View.VISIBLE);
			attachmentAdapter = new AttachmentAdapter(this, questionModel.QuesList.get(current).AttachList);
			gv_enclosure.setAdapter(attachmentAdapter);

			gv_enclosure.setOnItemClickListener(new MyHorizontalScrollVeiw.ItemClickListener() {
				@SuppressLint("HandlerLeak")
				@Override
				public void onItemClick(View view, final int position) {
					// Tapping a JPEG opens the pager over every JPEG attachment, starting at the
					// tapped one. For example, with [a.jpg, v.mp4, b.jpg], tapping b.jpg passes
					// "a.jpg,b.jpg" and index 1. If paths repeat, the loop keeps the last match.
					if (AppUtils.getMimeType(questionModel.QuesList.get(current).AttachList[position]).equals("image/jpeg")) {

						// 收集全部图片附件，打开图片浏览
						String getUrls = "";
						for (int j = 0; j < questionModel.QuesList.get(current).AttachList.length; j++) {
							if (AppUtils.getMimeType(questionModel.QuesList.get(current).AttachList[j]).equals("image/jpeg")) {

								if (getUrls.equals("")) {
									getUrls = questionModel.QuesList.get(current).AttachList[j];
								} else {
									getUrls = getUrls + "," + questionModel.QuesList.get(current).AttachList[j];
								}

							}
						}
						int getIndex = 0;
						for (int j = 0; j < getUrls.split(",").length; j++) {
							if (getUrls.split(",")[j].equals(questionModel.QuesList.get(current).AttachList[position])) {
								getIndex = j;
							}
						}

						Intent intent = new Intent(DocumentWriteScore.this, ImagePagerActivity.class);

						intent.putExtra("image_index", getIndex);
						intent.putExtra("image_urls", getUrls.split(","));
						intent.putExtra("image_name", "");
						startActivity(intent);

					} else {
						// Any other type opens the video screen with a full URL built from the
						// ipPrefix and ipconfig preferences and the attachment path.
						Intent intent = new Intent(DocumentWriteScore.this, DocumentWriteVideo.class);
						intent.putExtra("url", sp.getString("ipPrefix", "http://") + getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("ipconfig", null) + questionModel.QuesList.get(current).AttachList[position]);
						startActivity(intent);
					}
				}
			});
		} else {
			ll_enclosure.setVisibility(View.GONE);
		}

		// A plain question shows the reference answer, when one exists, and the plus/minus score
		// input. Its shown score comes from MS_Sum, so it keeps edits across navigation.
		if (questionModel.QuesList.get(current).EQu_MsID.equals("0")) {

			score_title_tv.setText("参考答案");
			if (!questionModel.QuesList.get(current).Standard.equals("")) {
				standard.setVisibility(View.VISIBLE);
				String standardstr = questionModel.QuesList.get(current).Standard.replace("\n", "<br/>");
				standard.setText(Html.fromHtml(standardstr));
			} else {
				standard.setVisibility(View.GONE);
			}

			ll_rating_content.setVisibility(View.GONE);
			ll_open1.setVisibility(View.GONE);
			markinput.setVisibility(View.VISIBLE);
			ll_stand_list.setVisibility(View.GONE);
			ratingItem.setVisibility(View.GONE);

			new DecimalFormat("0.00");
			score_input.setText(markSheet.mark_sheet_list.get(current).MS_Sum);
		} else {
			// A sheet question shows the rating list and hides the single-score input and the
			// reference answer.
			score_title_tv.setText("评分标准");
			ll_rating_content.setVisibility(View.VISIBLE);
			ll_open1.setVisibility(View.VISIBLE);
			markinput.setVisibility(View.GONE);
			ll_stand_list.setVisibility(View.VISIBLE);
			ratingItem.setVisibility(View.VISIBLE);
			standard.setVisibility(View.GONE);
		}

		// Hides both arrows for a single question. Otherwise prev is hidden at index 0 and next at
		// the last index; prev is shown again by the next button's handler.
		if (questionModel.QuesList.size() == 1) {
			tv_score_prev.setVisibility(View.GONE);
			tv_score_next.setVisibility(View.GONE);
		} else {
			if (current == 0) {
				tv_score_prev.setVisibility(View.INVISIBLE);

			}
			if (current == questionModel.QuesList.size() - 1) {
				tv_score_next.setVisibility(View.INVISIBLE);

			} else {
				tv_score_next.setVisibility(View.VISIBLE);

			}
		}
		// 获取学生答案
		for (int k = 0; k < studentAnswer.AnswerList.size(); k++) {
			if (studentAnswer.AnswerList.get(k).EQu_ID.equals(questionModel.QuesList.get(current).EQu_ID)) {
				String student_ans = studentAnswer.AnswerList.get(k).Answer;
				student_ans = student_ans.replace("\n", "<br/>");
				student_ans = student_ans.replace("span", "myspan");
				tv_student_answer.setText(Html.fromHtml(student_ans, null, new HtmlColorTagHandler(DocumentWriteScore.this, tv_student_answer.getTextColors())));
				break;
			}
		}
	}

	/**
	 * Returns the trimmed text of score_input, used by the keypad to build the next value.
	 */
	public String getScoreInputText() {
		return score_input.getText().toString().trim();
	}

	/**
	 * Shows the loading dialog and then asks for the question list. Only after that reply's result
	 * is "1" does it ask for the student's answers; a good second reply posts reqt_fill. Without
	 * an "ipconfig" preference it returns at once, and the loading dialog stays up.
	 */
	public final void loadQuestionData() {
		// 加载提示框
		loadingDialog = AnimatedMessageDialog.showLoading(this, "加载中。。。", true, true, null);
		SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		if (!sp.contains("ipconfig")) {
			return;
		}
		String ipAddress = sp.getString("ipconfig", null);
		final String serverUrl = sp.getString("ipPrefix", "http://") + ipAddress + "/HandlerApi/EQues/EQuesExamApp.ashx";// 题目请求
		((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.B) Ion.with(this).load(serverUrl)).setTimeout(10000).setBodyParameter("token", globalSetting.getLoginInfo().token)
				.setBodyParameter("action", "GetEQuesList").setBodyParameter("Stu_ID", getIntent().getStringExtra("StudentId")))
				.setBodyParameter("E_ID", getIntent().getStringExtra("E_ID"))).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception error, JsonObject object) {
				loadingDialog.dismiss();
				if (error != null) {
					// A network error on the question request shows a dialog whose only button
					// closes the screen.
					AlertDialog.Builder builder = new AlertDialog.Builder(DocumentWriteScore.this, 3);
					builder.setMessage("请检查网络连接");
					builder.setTitle("错误");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();

						}
					});
					AlertDialog materialDialog = builder.create();
					materialDialog.show();
					return;
				}
				Gson gson = new Gson();
				Type type = new TypeToken<DocumentWriteQuestionDescriptionModel>() {
				}.getType();
				questionModel = gson.fromJson(object, type);
				// A non-"1" result shows the server's msg as a toast and leaves the screen empty.
				if (questionModel.result.equals("1")) {
					// 请求学生作答内容
					((Builders.Any.U) ((Builders.Any.B) Ion.with(DocumentWriteScore.this).load(serverUrl))
							.setBodyParameter("token", globalSetting.getLoginInfo().token)
							.setBodyParameter("action", "GetStudentAnswer")
							.setBodyParameter("Score_ID", getIntent().getStringExtra("AnswerScore_ID"))).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
						@Override
						public void onCompleted(Exception error, JsonObject object) {
							loadingDialog.dismiss();
							// A network error on the answer request shows a message and returns.
							if (error != null) {
								Toast.makeText(DocumentWriteScore.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
								return;
							}
							Gson gson = new Gson();
							Type type = new TypeToken<DocumentWriteStudentAnswerModel>() {
							}.getType();
							studentAnswer = gson.fromJson(object, type);
							if (studentAnswer.result.equals("1")) {
								Message msg = new Message();
								msg.what = reqt_fill;
								handler.sendMessage(msg);
							} else {
								Toast.makeText(DocumentWriteScore.this, studentAnswer.msg, Toast.LENGTH_SHORT).show();
							}

						}
					});
				} else {

					Toast.makeText(DocumentWriteScore.this, questionModel.msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * type 0 returns the sheet's maximum: the sum of every child's MSI_Score, with negative
	 * (deduction) values counted as 0. Any other type returns the earned total of scored items
	 * (Item_Score not "-1"). That total is forced to 0 when the sheet is enabled and a yes/no item
	 * matched, and is clamped to 0 when negative. With no sheet, both results are 0. A non-null
	 * currentMarkData must have item_list set.
	 */
	public final Double computeScoreSum(int type) {
		Double sum = 0.00;
		Double getSum = 0.00;
		yesorno = false;
		if (markSheet == null || currentMarkData == null) {
		} else {
			for (int j = 0; j < currentMarkData.item_list.size(); j++) {

				for (int k = 0; k < currentMarkData.item_list.get(j).children_item_list.size(); k++) {
					MarkSheet.children_item childitem = currentMarkData.item_list.get(j).children_item_list.get(k);
					if (childitem.MSI_Score.contains("-")) {
						sum += Double.valueOf("0.00");
					} else {
						sum += Double.valueOf(childitem.MSI_Score);
					}

					// Item_Score为-1时代表还没有打分,所以最后得分不进行累加，但是最大分数进行累加
					if (childitem.Item_Score.equals("-1")) {
						// In mode "0", an unscored item gets its full MSI_Score (or "0.00" for a
						// deduction) but is not added on this call. For example, with MSI 5, 3 and
						// -2 and Item 4, -1 and -1, this call returns 4 and sets the others to "3"
						// and "0.00", so the next call returns 7.
						if (score_mode.equals("0")) {
							String MSIScore = String.valueOf(childitem.MSI_Score);
							if (MSIScore.contains("-")) {
								MSIScore = "0.00";
							}
							childitem.Item_Score = MSIScore;
						}

						Log.i("sum", "getSum:1");
					} else {
						Log.i("sum222", "" + childitem.Item_Score);
						if (childitem.Score_Type.equals("2")) {
							if (childitem.Item_Score.equals(childitem.item_detail_list.get(0).MSIRD_Score)) {
								yesorno = true;
							}
						}

						getSum += Double.valueOf(childitem.Item_Score);
						Log.i("sum", "getSum:3");
					}
				}
			}
		}
		if (type == 0) {
			return sum;
		} else {
			if (!markSheetDisabled) {
				if (yesorno) {
					return match_parent;

				}
			}

			if (getSum < 0) {
				getSum = match_parent;
				Log.i("sum333", getSum + "");
			}
			Log.i("sum444", getSum + "");

			return getSum;
		}
	}

	/**
	 * Applies the same rules as computeScoreSum, with two differences: type 0 adds negative
	 * MSI_Score values as they are, and a negative earned total is not clamped. onSegmentClick
	 * uses it only to decide whether to redraw the list.
	 */
	public final Double computeScoreSumAll(int type) {
		Double sum = 0.00;
		Double getSum = 0.00;
		yesorno = false;
		if (markSheet == null || currentMarkData == null) {
		} else {
			for (int j = 0; j < currentMarkData.item_list.size(); j++) {

				for (int k = 0; k < currentMarkData.item_list.get(j).children_item_list.size(); k++) {
					MarkSheet.children_item childitem = currentMarkData.item_list.get(j).children_item_list.get(k);

					sum += Double.valueOf(childitem.MSI_Score);
					// Item_Score为-1时代表还没有打分,所以最后得分不进行累加，但是最大分数进行累加
					if (childitem.Item_Score.equals("-1")) {
						if (score_mode.equals("0")) {
							String MSIScore = String.valueOf(childitem.MSI_Score);
							if (MSIScore.contains("-")) {
								MSIScore = "0.00";
							}
							childitem.Item_Score = MSIScore;
						}

					} else {
						if (childitem.Score_Type.equals("2")) {
							if (childitem.Item_Score.equals(childitem.item_detail_list.get(0).MSIRD_Score)) {
								yesorno = true;
							}
						}

						getSum += Double.valueOf(childitem.Item_Score);
					}
				}
			}
		}
		if (type == 0) {
			return sum;
		} else {
			if (!markSheetDisabled) {
				if (yesorno) {
					return match_parent;

				}
			}
			return getSum;
		}
	}

	/**
	 * Binds every view and wires all buttons. It reads the step and mode preferences first,
	 * because later handlers and the adapter use them.
	 */
	public final void initView() {
		ViewUtils.adaptLayout(bg = (RelativeLayout) findViewById(2131231343), true);
		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		standard = (TextView) findViewById(2131231464);
		df = new DecimalFormat("0.00");
		if (sp.contains("progressStep")) {
			progressStep = sp.getString("progressStep", null);
		} else {
			progressStep = "0.5";
		}
		if (sp.contains("modelValue")) {
			score_mode = sp.getString("modelValue", null);
		} else {
			score_mode = "0";
		}

		tv_student_name = (TextView) findViewById(2131231769);
		tv_student_name.setText(getIntent().getStringExtra("studentName"));

		// 题干
		tv_pen_content = (TextView) findViewById(2131231573);
		// 答案
		tv_student_answer = (TextView) findViewById(2131230922);
		// 附件
		gv_enclosure = (MyHorizontalScrollVeiw) findViewById(2131231234);

		tv_font_small = (TextView) findViewById(2131231566);
		tv_font_big = (TextView) findViewById(2131231567);

		ll_enclosure_big = (LinearLayout) findViewById(2131231565);
		ll_exitcontent = (LinearLayout) findViewById(2131231836);
		tv_open = (TextView) findViewById(2131231560);
		iv_open_1 = (ImageView) findViewById(2131231557);

		ll_back = (LinearLayout) findViewById(2131230935);// 返回首页
		ll_stand_list = (MListView) findViewById(2131231327);

		// Leaving through ll_back asks for confirmation and then closes without saving any score.
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DocumentWriteScore.this, 3);
				builder.setMessage("请确认是否返回主界面，如果确定则当前评分记录会丢失。");
				builder.setTitle("确认返回主界面");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog materialDialog = builder.create();
				materialDialog.show();
			}
		});
		// 题干字体减小
		tv_font_small.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int fontsize = px2sp(tv_pen_content.getTextSize());
				changeTextViewFontSize(fontsize, tv_pen_content, 0);
			}
		});
		// 题干字体增大
		tv_font_big.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int fontsize = px2sp(tv_pen_content.getTextSize());
				changeTextViewFontSize(fontsize, tv_pen_content, 1);
			}
		});

		ll_open_enclosure = (LinearLayout) findViewById(2131231554);
		ll_open_enclosure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Expands or collapses the attachment area and flips the label and arrow to match.
				if (isopen) {

					isopen = false;
					ll_enclosure_big.setVisibility(View.VISIBLE);
					tv_open.setText("收起");
					iv_open_1.setBackgroundResource(2131165701);
					ll_exitcontent.setVisibility(View.VISIBLE);

				} else {
					isopen = true;
					ll_enclosure_big.setVisibility(View.GONE);
					tv_open.setText("展开");

					iv_open_1.setBackgroundResource(2131165400);
					ll_exitcontent.setVisibility(View.GONE);
				}
			}
		});

		// 作答字体大小
		tv_font_smalls = (TextView) findViewById(2131231568);
		tv_font_smalls.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int fontsize = px2sp(tv_student_answer.getTextSize());
				changeTextViewFontSize(fontsize, tv_student_answer, 0);
			}
		});

		tv_font_bigs = (TextView) findViewById(2131231569);
		tv_font_bigs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int fontsize = px2sp(tv_student_answer.getTextSize());
				changeTextViewFontSize(fontsize, tv_student_answer, 1);
			}
		});
		// 评分项字体大小
		tv_list_font_small = (TextView) findViewById(2131231570);
		tv_list_font_small.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeListFontSize(0);

			}
		});
		tv_list_font_big = (TextView) findViewById(2131231571);
		tv_list_font_big.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeListFontSize(1);

			}
		});

		ll_open = (LinearLayout) findViewById(2131231555);// 展开收起
		ll_answer_big = (LinearLayout) findViewById(2131231837);
		ll_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ratingItemOpen) {
					ratingItemOpen = false;
					tv_student_answer.setVisibility(View.GONE);
					ll_open_text.setText("展开");
					ll_open_arrow.setBackgroundResource(2131165400);
					ll_answer_big.setVisibility(View.GONE);
				} else {
					ratingItemOpen = true;
					tv_student_answer.setVisibility(View.VISIBLE);
					ll_open_text.setText("收起");
					ll_open_arrow.setBackgroundResource(2131165701);
					ll_answer_big.setVisibility(View.VISIBLE);

				}
			}
		});
		ll_open_text = (TextView) findViewById(2131231561);
		ll_open_text1 = (TextView) findViewById(2131231562);
		ll_open_arrow = (ImageView) findViewById(2131231558);
		ll_open_arrow1 = (ImageView) findViewById(2131231559);
		ll_rating_content = (LinearLayout) findViewById(2131231838);

		ll_open1 = (LinearLayout) findViewById(2131231556);// 展开收起
		ll_open1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (isGrouphead) {
					isGrouphead = false;
					ratingItem.setVisibility(View.GONE);
					ll_open_text1.setText("展开");
					ll_open_arrow1.setBackgroundResource(2131165400);
					ll_stand_list.setVisibility(View.GONE);
					ll_rating_content.setVisibility(View.GONE);
				} else {
					isGrouphead = true;
					ratingItem.setVisibility(View.VISIBLE);
					ll_open_text1.setText("收起");
					ll_open_arrow1.setBackgroundResource(2131165701);
					ll_stand_list.setVisibility(View.VISIBLE);
					ll_rating_content.setVisibility(View.VISIBLE);

				}
			}
		});
		markinput = (LinearLayout) findViewById(2131231459);// 评分一栏
		score_title_tv = (TextView) findViewById(2131231985);

		// 评语跳转页面
		tv_add_comment = (LinearLayout) findViewById(2131231589);
		et_comment = (TextView) findViewById(2131231042);
		// Opens the comment screen with the current remark and request code 1, which
		// onActivityResult handles. The remark is passed only after reqt_fill has filled
		// remarklist.
		tv_add_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(DocumentWriteScore.this, CommentActivity.class);
				if (!remarklist.isEmpty()) {
					intent.putExtra("text", remarklist.get(current));
				}
				startActivityForResult(intent, 1);
			}
		});
		ratingItem = (LinearLayout) findViewById(2131231212);
		totalScore_tv = (TextView) findViewById(2131230721);
		tv_max_score = (TextView) findViewById(2131230842);
		tv_score_prev = (TextView) findViewById(2131231548);
		tv_score_next = (TextView) findViewById(2131231443);
		tv_score_prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The prev button is hidden at index 0, so current is not checked for a lower
				// bound here. Hitting 0 hides the button, the page label updates at once, and the
				// redraw is posted as reqt_scoreselect.
				if (isactionup) {
					isactionup = false;
					if (current - 1 == 0) {
						tv_score_prev.setVisibility(View.INVISIBLE);
						current--;
					} else {
						current--;
					}

					tv_page.setText((current + 1) + "/" + questionModel.QuesList.size());
					tv_score_next.setVisibility(View.VISIBLE);
					Message msg = new Message();
					msg.what = reqt_scoreselect;
					handler.sendMessage(msg);
				}
			}
		});
		tv_score_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Moving onto the last index hides next and shows the finish button. Otherwise it
				// mirrors prev.
				if (isactionup && questionModel != null) {
					isactionup = false;
					if (current + 1 == questionModel.QuesList.size() - 1) {
						tv_score_next.setVisibility(View.INVISIBLE);
						current++;
						finish_ll.setVisibility(View.VISIBLE);
					} else {
						current++;
					}

					tv_page.setText((current + 1) + "/" + questionModel.QuesList.size());

					tv_score_prev.setVisibility(View.VISIBLE);
					Log.i("scorePosition", "" + current);
					Message msg = new Message();
					msg.what = reqt_scoreselect;
					handler.sendMessage(msg);
				}

			}
		});

		finish_ll = (LinearLayout) findViewById(2131231920);

		finish_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The "writeDialg" preference holds "0" when no signature is kept, or "1,<path>".
				// Spaces are removed before splitting, and the second part is used as the path.
				microsignButton(sp.getString("writeDialg", "0"));
			}

			// "0" 表示没有保存的签名，否则为 "1,签名图片路径"
			private void microsignButton(String msignPath) {
				if (msignPath.equals("0")) {
					new SignatureDialog(DocumentWriteScore.this, new SignatureCallback() {
						@Override
						public void onSignature(Object signature) {
							// After signing, the scaled bitmap is saved under a new timestamped
							// name and becomes signPath. When globalSetting.isEnabled(), the
							// unscaled signature is also kept as osceNowSign.png and its path is
							// stored for the next time.
							signBitmap = resizeBitmap((Bitmap) signature);
							signPath = saveTimestampedPng();
							if (globalSetting.isEnabled()) {
								sp.edit().putString("writeDialg", "1" + "," + saveNowSignBitmap((Bitmap) signature)).commit();
							} else {
								sp.edit().putString("writeDialg", "0").commit();
							}

						}
					}, handler).show();
				} else {
					final List<String> objects = Arrays.asList(msignPath.replace(" ", "").split(","));

					signPath = objects.get(1);
					new SignatureDialog(DocumentWriteScore.this, new SignatureCallback() {
						@Override
						public void onSignature(Object signature) {
							signBitmap = resizeBitmap((Bitmap) signature);
							signPath = saveTimestampedPng();
							if (globalSetting.isEnabled()) {
								sp.edit().putString("writeDialg", "1" + "," + saveNowSignBitmap((Bitmap) signature)).commit();
							} else {
								sp.edit().putString("writeDialg", "0").commit();
							}

						}
					}, handler, AppUtils.loadBitmapAsPng(signPath)).show();
				}

			}
		});

		score_input = (TextView) findViewById(2131231463);
		tv_minus = (TextView) findViewById(2131231461);
		tv_plus = (TextView) findViewById(2131231462);

		DecimalFormat df = new DecimalFormat("0.00");// 格式化小数

		tv_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Lowers the plain score by one step but not below 0, storing it in MS_Sum as two
				// decimals. For example, 2.00 with step 0.5 becomes 1.50, while 0.30 stays
				// unchanged.
				if ((Double.valueOf(score_input.getText().toString()) - Double.valueOf(progressStep)) >= 0) {
					markSheet.mark_sheet_list.get(current).MS_Sum = df.format((Double.valueOf(score_input.getText().toString()) - Double.valueOf(progressStep)));
					score_input.setText(markSheet.mark_sheet_list.get(current).MS_Sum);
				}
			}
		});

		tv_plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Raises the plain score by one step only if the result does not exceed the
				// question's EQu_Score. For example, 9.60 with step 0.5 and full score 10 stays
				// unchanged.
				if (Double.valueOf(score_input.getText().toString()) + Double.valueOf(progressStep) <= Double.valueOf(questionModel.QuesList.get(current).EQu_Score)) {

					markSheet.mark_sheet_list.get(current).MS_Sum = df.format((Double.valueOf(score_input.getText().toString()) + Double.valueOf(progressStep)));
					score_input.setText(markSheet.mark_sheet_list.get(current).MS_Sum);
				}
			}
		});

		score_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any open keypad is dismissed before the rapid-click check. A second tap within a
				// second therefore closes the popup without reopening it.
				if (scoreInputWindow != null) {
					scoreInputWindow.dismiss();
					scoreInputWindow = null;
				}

				if (isRapidClick()) {
					return;
				}
				int[] loction = new int[2];
				score_input.getLocationOnScreen(loction);
				final float x = loction[0];

				scoreInputWindow = new NumKeyboardPopup(DocumentWriteScore.this, 0, 0);
				final DecimalFormat df = new DecimalFormat("0.00");// 格式化小数

				scoreInputWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						istouch = true;
						String scoreText;
						if (!score_input.getText().toString().equals("")) {
							Double score_getdouble = Double.parseDouble(score_input.getText().toString());
							scoreText = df.format(score_getdouble);
							score_input.setText(scoreText);
						} else {

							Double score_getdouble = Double.parseDouble("0");
							scoreText = df.format(score_getdouble);
							score_input.setText(scoreText);

						}
						markSheet.mark_sheet_list.get(current).MS_Sum = scoreText;

					}
				});
				if (scoreInputWindow != null && score_input != null) {
					// The keypad's upper limit is the question's full score, and its value starts
					// at 0.
					scoreInputWindow.setMaxValue(Double.valueOf(questionModel.QuesList.get(current).EQu_Score));
					scoreInputWindow.setCurrentValue(match_parent);
					scoreInputWindow.showAt(score_input, (int) x);
					scoreInputWindow.setOnKeyboardListener(new ScoreKeypadListener());
				}

			}
		});

		tv_page = (TextView) findViewById(2131231519);
		ll_enclosure = (LinearLayout) findViewById(2131231240);
	}

	public final void setupScoreList() {

		// The disabled flag is refreshed before computeScoreSum runs. The "/max" label uses the
		// type 0 total.
		if (currentMarkData.MarkSheetNumber2.equals("0")) {
			markSheetDisabled = true;
		} else {
			markSheetDisabled = false;
		}
		DecimalFormat df = new DecimalFormat("0.00");
		tv_max_score.setText("/" + df.format(computeScoreSum(0)));

		ll_stand_list.setGroupIndicator(null);
		ll_stand_list.setVerticalScrollBarEnabled(false); // 右侧滚动条
		ll_stand_list.setFastScrollEnabled(false);
		// 分组不可折叠
		ll_stand_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		// The adapter is created once and reads currentMarkData on every call. Switching sheets
		// only needs a data-change notice.
		if (mScoreGroupAdapter != null) {
			mScoreGroupAdapter.notifyDataSetChanged();
		} else {
			mScoreGroupAdapter = new ScoreGroupAdapter(this);
			ll_stand_list.setAdapter(mScoreGroupAdapter);
		}
		for (int i = 0; i < mScoreGroupAdapter.getGroupCount(); i++) {
			ll_stand_list.expandGroup(i);
		}
	}

	/**
	 * Exposes currentMarkData's item_list as groups and each group's children_item_list as
	 * children. Child widgets write scores straight back into those model objects.
	 */
	public class ScoreGroupAdapter extends BaseExpandableListAdapter {

		public Context context;

		public ScoreGroupAdapter(Context context) {
			this.context = context;

		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			if (markSheet == null || currentMarkData == null) {
				return null;
			} else {
				// A group with no child list returns the group itself as its child.
				return currentMarkData.item_list.get(groupPosition).children_item_list == null ? currentMarkData.item_list.get(groupPosition) : currentMarkData.item_list.get(groupPosition).children_item_list.get(childPosition);
			}
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// The view holder is created once per inflated row. Its title is added to textViews
			// only then, so reused rows are not added twice.
			final ChildHolder mgh;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(2131427390, null);
				mgh = new ChildHolder();
				mgh.listchild_title_tv = (TextView) convertView.findViewById(2131231268);
				mgh.listchild_title_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				mgh.content = (LinearLayout) convertView.findViewById(2131231334);
				if (mgh.content != null) {
					ViewUtils.adaptLayout(mgh.content, true);
				}
				textViews.add(mgh.listchild_title_tv);
				mgh.listchild_item_score = (TextView) convertView.findViewById(2131231261);
				mgh.segmentSeekBar = (SegmentSeekBarView) convertView.findViewById(2131230792);
				mgh.seekbar_ll = (LinearLayout) convertView.findViewById(2131231262);
				convertView.setTag(mgh);
			} else {
				mgh = (ChildHolder) convertView.getTag();
			}

			mgh.listchild_title_tv.setTextSize(fontsize);

			mgh.listchild_title_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			try {
				if (markSheet == null || currentMarkData == null) {
				} else if (currentMarkData.item_list.size() > groupPosition) {
					MarkSheet.children_item childitem = currentMarkData.item_list.get(groupPosition).children_item_list.get(childPosition);
					mgh.listchild_title_tv.setTag(childitem.MSI_ID);

					if (childitem.remark == null) {
						childitem.remark = "";
					}
					// With a non-empty remark, the title gets two spaces and a 4-character
					// placeholder "icon", which an image span covers. For example, "abc" becomes
					// "abc  icon", with the span over positions 5 to 9.
					if (childitem.remark.equals("")) {
						mgh.listchild_title_tv.setText(URLDecoder.decode(childitem.MSI_Item, "UTF-8"));

					} else {
						// 有备注时在标题后追加图标
						mgh.listchild_title_tv.setText(URLDecoder.decode(childitem.MSI_Item, "UTF-8"));
						SpannableStringBuilder spannableString = new SpannableStringBuilder(URLDecoder.decode(childitem.MSI_Item, "UTF-8") + "  " + "icon");
						WeakImageSpan imageSpan = new WeakImageSpan(DocumentWriteScore.this, 2131165563, 1);
						spannableString.setSpan(imageSpan, URLDecoder.decode(childitem.MSI_Item, "UTF-8").length() + 2, URLDecoder.decode(childitem.MSI_Item, "UTF-8").length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						mgh.listchild_title_tv.setText(spannableString);
					}

					// A deduction item of type "0" shows "0.00" as its maximum. Level and yes/no
					// items show MSI_Score as it is.
					if (childitem.Score_Type.equals("0")) {
						if (childitem.MSI_Score.contains("-")) {
							mgh.listchild_item_score.setText("0.00");
						} else {
							mgh.listchild_item_score.setText(childitem.MSI_Score);
						}
					} else {
						mgh.listchild_item_score.setText(childitem.MSI_Score);
					}
					mgh.segmentSeekBar.setGroupId(groupPosition);
					mgh.segmentSeekBar.setChildId(childPosition);
					mgh.segmentSeekBar.setScore(markSheetDisabled);

					final ChildHolder finalMgh = mgh;
					mgh.segmentSeekBar.setOnSegmentViewClickListener(new SegmentSeekBarView.OnSegmentClickListener() {
						@Override
						public void onSegmentClick(int groupPosition, int childPosition, View view, HashMap<String, Object> item) {
							MarkSheet.children_item childitem = currentMarkData.item_list.get(groupPosition).children_item_list.get(childPosition);
							String itemTotalScore = (String) item.get("totalScore");

							if (item.containsKey("rating")) {
								childitem.rating = (String) item.get("rating");
							}
							if (item.containsKey("detailContent")) {
								childitem.detail = (String) item.get("detailContent");
							}
							if (item.containsKey("yesorno")) {
								childitem.yesorno = (String) item.get("yesorno");
							}
							if (itemTotalScore.equals("")) {
								childitem.Item_Score = "-1";
							} else {
								childitem.Item_Score = itemTotalScore;
								finalMgh.segmentSeekBar.setMSI_RealScore(itemTotalScore);
							}

							// The whole list is redrawn when the recomputed total differs from the
							// shown text, or when a rating or yes/no changed, so group subtotals
							// update. The shown total is then refreshed.
							if (!df.format(computeScoreSumAll(1)).equals(totalScore_tv.getText()) || item.containsKey("rating") || item.containsKey("yesorno")) {
								ScoreGroupAdapter.this.notifyDataSetChanged();
							}
							totalScore_tv.setText(df.format(computeScoreSum(1)));

						}
					});

					// Type "0" items use a step seek bar. Items whose maximum is exactly "0.00"
					// have no bar. Deduction items run from MSI_Score up to 0.00.
					if (childitem.Score_Type.equals("0"))// 普通分数类型SeekBar
					{
						if (childitem.MSI_Score.equals("0.00")) {
							mgh.segmentSeekBar.setVisibility(View.GONE);
							mgh.seekbar_ll.setVisibility(View.GONE);
						} else {
							mgh.segmentSeekBar.setVisibility(View.VISIBLE);
							mgh.seekbar_ll.setVisibility(View.VISIBLE);
						}
						mgh.segmentSeekBar.setFlag(0);
						mgh.segmentSeekBar.setProgressStep(progressStep);// 最小单位刻度
						if (childitem.MSI_Score.contains("-")) {
							mgh.segmentSeekBar.setMinimumValue(childitem.MSI_Score);// 最小值
							mgh.segmentSeekBar.setMaxScore("0.00");
						} else {
							mgh.segmentSeekBar.setMinimumValue("");
							mgh.segmentSeekBar.setMaxScore(childitem.MSI_Score);
						}
						mgh.segmentSeekBar.buildContent();
						mgh.segmentSeekBar.setMSI_RealScore(childitem.Item_Score);// 当前分数

						SeekBar seekBar = mgh.segmentSeekBar.getSb();
						// The bar has one position per step, plus one extra when the maximum is
						// not a whole number of steps. For example, 5 with step 0.5 gives 10, 5.2
						// gives 11, and -2 gives |−4| = 4.
						BigDecimal stepvalue = BigDecimal.valueOf(Double.parseDouble(progressStep));
						BigDecimal setmax = BigDecimal.valueOf(Double.parseDouble(childitem.MSI_Score));
						BigDecimal divideAndRemainder[] = setmax.divideAndRemainder(stepvalue);
						System.out.println(divideAndRemainder[1]);
						// 最大刻度数，不能整除时多加一格
						seekBar.setMax(Math.abs(divideAndRemainder[1].doubleValue() == 0 ? (setmax.divide(new BigDecimal(progressStep), 2, BigDecimal.ROUND_HALF_UP)).intValue() : (setmax.divide(new BigDecimal(progressStep), 2, BigDecimal.ROUND_HALF_UP)).intValue() + 1));

						TextView scoreview = mgh.segmentSeekBar.getTextValue();
						// For an unscored item, mode "1" shows a deduction item at 0.00 with the
						// thumb at max and leaves other items blank at 0. Mode "0" puts the thumb
						// at max and writes the full score, or "0.00" for a deduction, into
						// Item_Score.
						if (childitem.Item_Score.equals("-1")) {

							if (score_mode.equals("1")) {
								if (childitem.MSI_Score.contains("-")) {
									scoreview.setText("0.00");
									seekBar.setProgress(seekBar.getMax());
								} else {
									scoreview.setText("");
									seekBar.setProgress(0);
								}

							} else {
								seekBar.setProgress(seekBar.getMax());

								String MSIScore = String.valueOf(childitem.MSI_Score);
								if (MSIScore.contains("-")) {
									MSIScore = "0.00";
								}
								childitem.Item_Score = MSIScore;
								scoreview.setText(MSIScore);

							}
							totalScore_tv.setText(df.format(computeScoreSum(1)));
						} else {
							// Scored items map to steps. Deduction items are shifted by −MSI_Score
							// first: with MSI -2, Item -0.5 and step 0.5, the thumb lands at 1.5 /
							// 0.5 = 3.
							BigDecimal score = BigDecimal.valueOf(Double.parseDouble(progressStep));
							BigDecimal item_score = BigDecimal.valueOf(Double.parseDouble(childitem.Item_Score));
							if (childitem.MSI_Score.contains("-")) {
								item_score = BigDecimal.valueOf(Double.parseDouble(childitem.Item_Score) - Double.parseDouble(childitem.MSI_Score));
							}

							seekBar.setProgress(Math.abs(item_score.divideAndRemainder(score)[1].doubleValue() == 0 ? (item_score.divide(new BigDecimal(progressStep), 2, BigDecimal.ROUND_HALF_UP)).intValue() : (item_score.divide(new BigDecimal(progressStep), 2, BigDecimal.ROUND_HALF_UP)).intValue() + 1));
							scoreview.setText(childitem.Item_Score);
						}

						// One color marks full marks, unscored items and untouched deductions
						// ("0.00"); the other marks every other score.
						if (childitem.Item_Score.equals(childitem.MSI_Score)) {
							if (!childitem.MSI_Score.contains("-")) {
								scoreview.setTextColor(getResources().getColor(2131034161));
							}

						} else if (childitem.Item_Score.equals("-1")) {
							scoreview.setTextColor(getResources().getColor(2131034161));
						} else {
							if (!childitem.MSI_Score.contains("-")) {
								scoreview.setTextColor(getResources().getColor(2131034389));
							} else {

								if (childitem.Item_Score.equals("0.00")) {
									scoreview.setTextColor(getResources().getColor(2131034161));

								} else {
									scoreview.setTextColor(getResources().getColor(2131034389));

								}

							}
						}

					} else if (childitem.Score_Type.equals("1"))// 等级类型
					{

						mgh.segmentSeekBar.setVisibility(View.VISIBLE);
						mgh.listchild_item_score.setVisibility(View.VISIBLE);
						mgh.segmentSeekBar.setFlag(1);
						mgh.segmentSeekBar.setChildrenItem(childitem);
						mgh.segmentSeekBar.buildContent();
						TextView ratingText = mgh.segmentSeekBar.getTextValue();
						mgh.segmentSeekBar.getRateBar();
						// A level item with rating "-1" gets its full MSI_Score in mode "0". In
						// mode "1" its label keeps whatever buildContent set.
						if (childitem.rating.equals("-1")) {
							if (score_mode.equals("0")) {
								String MSIScore = String.valueOf(childitem.MSI_Score);
								childitem.Item_Score = MSIScore;
								totalScore_tv.setText(df.format(computeScoreSum(1)));
								ratingText.setText(childitem.Item_Score);
							}
						} else {
							ratingText.setText(childitem.Item_Score);
						}
						if (childitem.Item_Score.equals(childitem.MSI_Score)) {
							ratingText.setTextColor(getResources().getColor(2131034161));
						} else {
							ratingText.setTextColor(getResources().getColor(2131034389));
						}
					} else if (childitem.Score_Type.equals("2")) {// 是否类型
						mgh.segmentSeekBar.setVisibility(View.VISIBLE);
						mgh.listchild_item_score.setVisibility(View.VISIBLE);
						mgh.segmentSeekBar.setFlag(2);
						mgh.segmentSeekBar.setChildrenItem(childitem);
						mgh.segmentSeekBar.buildContent();
						final TextView scoreTextView = mgh.segmentSeekBar.getTextValue();
						if (!childitem.Item_Score.equals("-1")) {
							scoreTextView.setText(childitem.Item_Score);
						}
						ToggleButton yesOrNo = mgh.segmentSeekBar.getYesOrNo();
						// A yes/no item with yesorno "-1" is given full marks and checked in mode
						// "0". A "0" value unchecks the toggle, and any other value checks it.
						if (childitem.yesorno.equals("-1")) {
							if (score_mode.equals("0")) {

								String MSIScore = String.valueOf(childitem.MSI_Score);
								childitem.Item_Score = MSIScore;
								yesOrNo.setChecked(true);
							}

							totalScore_tv.setText(df.format(computeScoreSum(1)));

						} else if (childitem.yesorno.equals("0")) {
							yesOrNo.setChecked(false);

						} else {
							yesOrNo.setChecked(true);

						}

						mgh.segmentSeekBar.getDetailValue().setText(childitem.detail);

						if (childitem.Item_Score.equals(childitem.MSI_Score)) {
							scoreTextView.setTextColor(getResources().getColor(2131034161));
						} else {
							scoreTextView.setTextColor(getResources().getColor(2131034389));
						}
					}

				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			Log.d("getChildrenCount ", String.valueOf(markSheet));
			if (markSheet == null || currentMarkData == null) {
				return 0;
			} else {
				// A group with no child list gets one synthesized child built from the group's own
				// ID, title and score, marked unscored. The child is stored on the group, so later
				// code can iterate children for every group.
				if (currentMarkData.item_list.get(groupPosition).children_item_list == null) {// 没有子评分项时用分组本身生成一个子项

					DecimalFormat df = new DecimalFormat("0.0");
					BigDecimal bd = new BigDecimal(currentMarkData.MS_Sum);
					String t = df.format(bd);
					totalScore_tv.setText(t);
					List<MarkSheet.children_item> child_item = new ArrayList<MarkSheet.children_item>();
					MarkSheet.Items item_Temp = currentMarkData.item_list.get(groupPosition);
					MarkSheet.children_item mchd_Temp = new MarkSheet.children_item();
					mchd_Temp.MSI_ID = item_Temp.MSI_ID;
					mchd_Temp.MSI_Item = item_Temp.MSI_Item;
					mchd_Temp.MSI_Score = item_Temp.MSI_Score;
					mchd_Temp.Item_Score = "-1";

					try {
						child_item.add(mchd_Temp);
						currentMarkData.item_list.get(groupPosition).children_item_list = child_item;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return 1;
				} else {
					DecimalFormat df = new DecimalFormat("0.00");
					BigDecimal bd = new BigDecimal(currentMarkData.MS_Sum);
					String t = df.format(bd);
					if (computeScoreSum(1).equals(currentMarkData.MS_Sum)) {
						totalScore_tv.setText(t);
					}

					GlobalSetting application = (GlobalSetting) getApplication();
					if (markSheet == null && application.getLoginInfo().E_ID != null) {
						for (int m = 0; m < application.getRecordMaps().size(); m++) {
							if (((HashMap) application.getRecordMaps().get(m)).get("Student_ID").toString().equals(application.token)) {
								totalScore_tv.setText(((HashMap) application.getRecordMaps().get(m)).get("score").toString());
							}
						}
					}
					// After the first count, every group has a non-null child list, which
					// getGroupView and computeScoreSum rely on.
					return currentMarkData.item_list.get(groupPosition).children_item_list.size();
				}
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			Log.d("getGroup ", String.valueOf(markSheet));
			if (markSheet == null || currentMarkData == null) {
				return null;
			}
			return currentMarkData.item_list.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			Log.d("getGroupCount ", String.valueOf(markSheet));
			// No sheet, or a sheet with no item_list, shows an empty list.
			if (markSheet == null || currentMarkData == null || currentMarkData.item_list == null) {
				return 0;
			} else {

				return currentMarkData.item_list.size();
			}

		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The holder is saved in mTempSupplier and on the row's tag. The title is added to
				// textViews only when the row is first inflated.
				convertView = LayoutInflater.from(context).inflate(2131427394, null);

				mTempSupplier = new GroupHolder();
				mTempSupplier.listparent_title_tv = (TextView) convertView.findViewById(2131231279);
				mTempSupplier.mark_score_tv = (TextView) convertView.findViewById(2131231269);
				mTempSupplier.listparent_item_score = (TextView) convertView.findViewById(2131231270);
				mTempSupplier.listparenttoboottom = convertView.findViewById(2131231997);

				mTempSupplier.listparent_title_tv.setTextColor(getResources().getColor(2131034161));
				mTempSupplier.content = (LinearLayout) convertView.findViewById(2131231331);
				if (mTempSupplier.content != null) {
					ViewUtils.adaptLayout(mTempSupplier.content, true);
				}
				textViews.add(mTempSupplier.listparent_title_tv);
				convertView.setTag(mTempSupplier);
			} else {

				mTempSupplier = (GroupHolder) convertView.getTag();
			}
			mTempSupplier.listparent_title_tv.setTextSize(fontsize);

			// The divider is hidden above the first group only.
			if (groupPosition != 0) {
				mTempSupplier.listparenttoboottom.setVisibility(View.VISIBLE);
			} else {
				mTempSupplier.listparenttoboottom.setVisibility(View.GONE);
			}

			try {
				if (markSheet == null || currentMarkData == null) {
				} else {
					if (currentMarkData.item_list.size() > groupPosition) {
						Double current_score = 0.0;// 此时代表着当前得分变量
						Double group_score = 0.0;
						mTempSupplier.listparent_title_tv.setText(URLDecoder.decode(currentMarkData.item_list.get(groupPosition).MSI_Item, "UTF-8"));

						// The earned subtotal adds scored items only. The maximum adds only
						// non-negative MSI_Score values.
						for (int i = 0, len = currentMarkData.item_list.get(groupPosition).children_item_list.size(); i < len; i++) {
							if (!currentMarkData.item_list.get(groupPosition).children_item_list.get(i).Item_Score.equals("-1")) {
								current_score += Double.valueOf((currentMarkData.item_list.get(groupPosition).children_item_list.get(i).Item_Score));
							}

							if (!currentMarkData.item_list.get(groupPosition).children_item_list.get(i).MSI_Score.contains("-")) {
								group_score += Double.valueOf((currentMarkData.item_list.get(groupPosition).children_item_list.get(i).MSI_Score));
							}
						}

						if (currentMarkData.item_list.get(groupPosition).children_item_list == null) {
							mTempSupplier.listparent_item_score.setVisibility(View.GONE);
							mTempSupplier.mark_score_tv.setVisibility(View.GONE);
						} else if (currentMarkData.item_list.get(groupPosition).children_item_list.size() > 0) {
							Double MSI_Score = 0.0;
							for (int i = 0, len = currentMarkData.item_list.get(groupPosition).children_item_list.size(); i < len; i++) {
								MSI_Score += Double.valueOf((currentMarkData.item_list.get(groupPosition).children_item_list.get(i).MSI_Score));
								if (i == currentMarkData.item_list.get(groupPosition).children_item_list.size() - 1) {
									// Both labels are hidden when the children's MSI_Score values,
									// negatives included, sum to 0. For example, children 4 and -4
									// hide them.
									if (MSI_Score == 0.00) {
										mTempSupplier.mark_score_tv.setVisibility(View.GONE);
										mTempSupplier.listparent_item_score.setVisibility(View.GONE);
									} else {
										DecimalFormat df = new DecimalFormat("0.00");
										mTempSupplier.mark_score_tv.setText(df.format((current_score)));
										mTempSupplier.listparent_item_score.setText(df.format((group_score)));
										mTempSupplier.mark_score_tv.setVisibility(View.VISIBLE);
										mTempSupplier.listparent_item_score.setVisibility(View.VISIBLE);
									}
								}
							}
						} else {
							mTempSupplier.listparent_item_score.setVisibility(View.GONE);
							mTempSupplier.mark_score_tv.setVisibility(View.GONE);
						}

					}

				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return convertView;

		}

		@Override
		public boolean hasStableIds() {
			// IDs are positions, so they stay stable only while the item lists keep their order.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	public class ChildHolder {
		public TextView listchild_title_tv;// 子类的评分项标题
		public TextView listchild_item_score;// 子类对应的分数项
		public SegmentSeekBarView segmentSeekBar;
		public LinearLayout content;
		public LinearLayout seekbar_ll;// 子类滑动条的view
	}

	public class GroupHolder {
		public TextView listparent_title_tv;// 父类的评分项标题
		public TextView mark_score_tv;
		public TextView listparent_item_score;// 父类的标题对应的分数总分语句
		public LinearLayout content;
		public View listparenttoboottom;
	}

	/**
	 * Writes signBitmap as a PNG named by the current time in milliseconds inside the "osce"
	 * storage directory. The path string is returned even when writing threw, in which case the
	 * file may not exist.
	 */
	public final String saveTimestampedPng() {
		ByteArrayOutputStream baos = null;
		String osceDir = "";
		String resultName = "";
		try {
			osceDir = AppUtils.getStorageDirectory(DocumentWriteScore.this, "osce");// 获取文件夹目录
			resultName = System.currentTimeMillis() + ".png"; // 当前时间戳
			File file = new File(osceDir, resultName);
			baos = new ByteArrayOutputStream();
			signBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos); // compress压缩文件
			byte[] by = baos.toByteArray();
			if (by != null) {
				FileOutputStream os = new FileOutputStream(file);
				try {
					os.write(by);
				} finally {
					os.close();
				}
				Log.i(LogTags.TAG, "createFile: ");
			}
		} catch (IOException e) {
			Log.i("imgBug", e + "");
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					// 关闭流
					baos.close();
				}
			} catch (IOException e1) {
				Log.i("imgBug2", e1 + "");
				e1.printStackTrace();
			}
		}
		Log.i("path1", osceDir + "/" + resultName);
		return (osceDir + "/" + resultName);
	}

	/**
	 * Writes the given unscaled signature to the fixed name osceNowSign.png, replacing any earlier
	 * file. The path is returned the same way.
	 */
	public final String saveNowSignBitmap(Bitmap signature) {
		ByteArrayOutputStream baos = null;
		String osceDir = "";
		String resultName = "";
		try {
			osceDir = AppUtils.getStorageDirectory(DocumentWriteScore.this, "osce");// 获取文件夹目录
			resultName = "osceNowSign.png";
			File file = new File(osceDir, resultName);
			baos = new ByteArrayOutputStream();
			signature.compress(Bitmap.CompressFormat.PNG, 100, baos); // compress压缩文件
			byte[] by = baos.toByteArray();
			if (by != null) {
				FileOutputStream os = new FileOutputStream(file);
				try {
					os.write(by);
				} finally {
					os.close();
				}
				Log.i(LogTags.TAG, "createFile: ");
			}
		} catch (IOException e) {
			Log.i("imgBug", e + "");
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					// 关闭流
					baos.close();
				}
			} catch (IOException e1) {
				Log.i("imgBug2", e1 + "");
				e1.printStackTrace();
			}
		}
		Log.i("path1", osceDir + "/" + resultName);
		return (osceDir + "/" + resultName);
	}

	public class ScoreKeypadListener implements NumKeyboardPopup.KeyboardListener {
		/**
		 * False until a first key is accepted, so the first digit replaces the shown score instead
		 * of extending it.
		 */
		public boolean isFirstInputScore = false;
		public int KeyCount = 0;

		public ScoreKeypadListener() {
			isFirstInputScore = false;
		}

		@Override
		public void onDelete() {
			// Removes the last character and parses the rest, with empty read as 0. The change is
			// applied only if the result does not exceed the full score; it then updates
			// score_keyboard and the popup, and later keys append.
			String result = getScoreInputText();
			if (result.length() <= 0) {
				return;
			}
			String newString = result.substring(0, result.length() - 1);
			Double get_old_double;
			if (newString == null || newString.length() <= 0) {
				get_old_double = 0.00;
			} else {
				get_old_double = Double.parseDouble(newString);

			}
			if (get_old_double <= Double.parseDouble(questionModel.QuesList.get(current).EQu_Score)) {
				setCurrentScore(get_old_double);
				score_input.setText("" + newString);
				scoreInputWindow.setCurrentValue(score_keyboard);
				isFirstInputScore = true;
			}
			if (mScoreChangeListener != null) {
				mScoreChangeListener.onScoreChanged(score_keyboard);
			}
		}

		@Override
		public void onKey(String keyValue) {
			KeyCount++;
			double maxScore;
			// A leading "." is ignored. A first digit above the full score is refused, and the
			// next key is again treated as first.
			if (!isFirstInputScore) {
				if (keyValue.equals(".")) {
					return;
				}
				isFirstInputScore = true;
				if (Double.parseDouble(keyValue) <= Double.parseDouble(questionModel.QuesList.get(current).EQu_Score)) {
					score_input.setText(keyValue);
				} else {
					isFirstInputScore = false;
				}
			} else if (keyValue.equals(".")) {
				// A "." is appended only to non-empty text that has no point yet, and only if the
				// result stays within the full score.
				if (!(getScoreInputText().contains("."))) {
					String js = getScoreInputText() + keyValue;
					if (!getScoreInputText().equals("") && Double.parseDouble(js) <= Double.parseDouble(questionModel.QuesList.get(current).EQu_Score)) {
						score_input.setText(js);
					}
				} else {
					String ms = getScoreInputText();
					if (Double.parseDouble(ms) <= Double.parseDouble(questionModel.QuesList.get(current).EQu_Score)) {
						score_input.setText(ms);
					}
				}
			} else if (getScoreInputText().indexOf(".") != -1) {
				// 最多两位小数
				if (getScoreInputText().length() - getScoreInputText().indexOf(".") > 2) {
					return;
				}
				String js = getScoreInputText() + keyValue;
				if (Double.parseDouble(js) <= Double.parseDouble(questionModel.QuesList.get(current).EQu_Score)) {
					score_input.setText(js);
				}
			} else if (!getScoreInputText().equals("") && Double.parseDouble(getScoreInputText()) <= Double.parseDouble(questionModel.QuesList.get(current).EQu_Score)) {
				String ms1 = getScoreInputText() + keyValue;
				// 已输入 "0" 时不再追加数字
				if (Double.parseDouble(ms1) <= Double.parseDouble(questionModel.QuesList.get(current).EQu_Score) && !getScoreInputText().equals("0")) {
					score_input.setText(ms1);
				}
			} else {
				String js = getScoreInputText() + keyValue;
				if (Double.parseDouble(js) <= Double.parseDouble(questionModel.QuesList.get(current).EQu_Score)) {
					score_input.setText(js);
				}
			}
		}

		@Override
		public void onConfirm() {
			// Reports the last value stored by onDelete. Typed digits change only score_input, not
			// score_keyboard.
			if (mScoreChangeListener != null) {
				mScoreChangeListener.onScoreChanged(score_keyboard);
			}
		}
	}

	// 1秒内的重复点击视为快速点击
	public boolean isRapidClick() {
		// Updates lastClickTime on every call, so a run of taps less than a second apart keeps
		// returning true. For example, taps at 0 ms, 800 ms and 1500 ms return false, true, true.
		long currentTime = System.currentTimeMillis();
		long timeForCount = currentTime - lastClickTime;
		boolean isTrue = timeForCount < 1000;
		lastClickTime = currentTime;
		return isTrue;
	}

}
