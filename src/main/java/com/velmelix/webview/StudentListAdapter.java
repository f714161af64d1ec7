/*
 * Turns a list of student records, each a HashMap with string keys such as "itemName",
 * "itemFenshu", "itemZhuangtai" and "SE_Status", into list rows. getView builds each row from
 * scratch and picks which name label, score text, question codes and arrival button to show. It
 * decides this from the record, from the saved display preferences, and from the login info held
 * by the application's GlobalSetting. It also wires click handlers that open scoring or viewing
 * screens, broadcast a retake, or post an arrival change over HTTP. fillScoreLayout expands
 * comma-separated question codes and scores into one clickable line per question, and updateItems
 * swaps in new data, re-picks the selected student, tells the host Activity the position and then
 * asks for a redraw.
 */
package com.velmelix.webview;

import com.koushikdutta.async.future.FutureCallback;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.scoring.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.koushikdutta.ion.Ion;

public class StudentListAdapter extends BaseAdapter {
	public Context context;
	/**
	 * Row records shared with the caller; getView and fillScoreLayout write a comma-normalized
	 * "itemFenshu" back into these maps, so the caller's data changes too.
	 */
	public ArrayList<HashMap<String, Object>> items;
	public LayoutInflater inflater;
	public GlobalSetting settings;
	public PositionListener positionListener;
	public SharedPreferences userPrefs;
	/**
	 * Overwritten on every getView call, so it only ever refers to the row built most recently.
	 */
	public StudentViewHolder holder;
	public StudentSelectListener studentListener;
	/**
	 * -1 means no student is selected; updateItems only auto-selects a student while this is still
	 * -1, and getView shades the row at this index.
	 */
	public int selectedPosition = -1;
	/**
	 * Matched against each record's "U_ID" in updateItems to find the selected student again after
	 * the list is replaced; set to "-1" when the selection is cleared.
	 */
	public String selectedId;
	// 考试状态名称
	public final String[] statusNames = {"未定义", "缺考", "已考", "未考", "未评分", "已保存", "已提交", "未上传"};

	/**
	 * Called by updateItems once the selection has been re-evaluated, which happens only for
	 * non-main users whose selected student is still in the list; the position may be -1.
	 */
	public interface PositionListener {
		public void onPositionChanged(int position);
	}

	/**
	 * Called when the arrival button is tapped on a student whose SE_Status is anything other than
	 * "4".
	 */
	public interface StudentSelectListener {
		public void onStudentSelected(String studentId, String studentName);
	}


	/**
	 * The Context is cast to both listener interfaces and its application to GlobalSetting, so
	 * building the adapter from any other Context throws ClassCastException straight away.
	 */
	public StudentListAdapter(Context context,
	                          ArrayList<HashMap<String, Object>> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.settings = (GlobalSetting) context.getApplicationContext();
		// 将Activity强转为监听接口实例
		this.positionListener = (PositionListener) context;
		this.studentListener = (StudentSelectListener) context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}


	/**
	 * 生成题目分数列表布局
	 *
	 * @param item   当前学生的信息
	 * @param parent 要添加到的父布局（scoreListLayout）
	 */
	public final void fillScoreLayout(final HashMap<String, Object> item, LinearLayout parent) {
		// 先清空已有的视图，避免重复添加
		parent.removeAllViews();

		// 1. 安全解析Qu_Code（题号）：用逗号拆分成数组，空值时返回空列表
		String quCodeStr = item.get("Qu_Code") != null ? item.get("Qu_Code").toString() : "";
		// Codes are split only when a comma is present, so "A1,A2" gives two lines while a single
		// code "A1" gives none at all.
		String[] quCodes = quCodeStr.contains(",") ? quCodeStr.split(",") : new String[0];


		// 2. 解析itemFenshu（分数）
		String itemFenshu = item.get("itemFenshu").toString();
		// 将换行替换为逗号
		if (itemFenshu.contains("\n")) {
			// 处理分数格式：可能存在换行或逗号分隔
			itemFenshu = itemFenshu.replaceAll("\n", ",");
			// Written back so that later reads of the record, here and in getView, see the comma
			// form.
			item.put("itemFenshu", itemFenshu);
		}
		// 按逗号拆分，保留空项
		String[] scores = itemFenshu.contains(",") ? itemFenshu.split(",", -1) : new String[0];
		// 3. 遍历生成每个题目的一行视图
		for (int i = 0; i < quCodes.length; i++) {
			// Both index and scoreIndex hold a per-iteration copy of i for the click listener,
			// which runs later.
			int index = i;
			LinearLayout lineLayout = new LinearLayout(context);
			lineLayout.setOrientation(LinearLayout.HORIZONTAL);
			lineLayout.setWeightSum(2);
			lineLayout.setPadding(0, 20, 0, 20);

			// 4. 设置点击事件：点击后进入评分或查看详情
			final int scoreIndex = i;
			// Only students with status 2 (examined) or 7 (not uploaded) get clickable question
			// lines.
			if (item.get("itemZhuangtai").equals(statusNames[2]) || item.get("itemZhuangtai").equals(statusNames[7])) {
				lineLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String zhuangtai = item.get("itemZhuangtai").toString();
						// A missing or empty score for this question opens ScoreActivity to score
						// it; otherwise the existing marking is shown for viewing.
						if (scoreIndex >= scores.length || scores[scoreIndex].equals("")) {
							Intent scoreIntent = new Intent(context, ScoreActivity.class);
							scoreIntent.putExtra("userName", item.get("itemName").toString());
							scoreIntent.putExtra("userNumber", item.get("itemXuehao").toString());
							// The student's U_ID goes into the shared settings before the activity
							// starts, because the started activity does not receive it as an
							// extra.
							settings.token = item.get("U_ID").toString();
							// 有Qu_ID时直接取对应题目的Qu_ID
							if (item.get("Qu_ID") != null && !item.get("Qu_ID").equals("")) {
								String[] quidArr = item.get("Qu_ID").toString().split(",");
								scoreIntent.putExtra("Qu_ID", quidArr[index]);
								scoreIntent.putExtra("Qu_Code", quCodes[index]);
								settings.setUserName(item.get("MS_ID").toString().split(",")[index]);
							} else if (item.get("Qu_Code") != null && settings.getQuestionList().size() != 0) {
								String[] quCodeArr = item.get("Qu_Code").toString().split(",");
								String quIdArr = "";
								for (int q = 0; q < quCodeArr.length; q++) {
									for (int j = 0; j < settings.getQuestionList().size(); j++) {
										if (quCodeArr[q].equals(settings.getQuestionList().get(j).Qu_Code)) {
											if (quIdArr.equals("")) {
												quIdArr = settings.getQuestionList().get(j).Qu_ID;
											} else {
												quIdArr = quIdArr + "," + settings.getQuestionList().get(j).Qu_ID;
											}
										}
									}
								}
								scoreIntent.putExtra("Qu_ID", quIdArr.split(",")[index]);
								scoreIntent.putExtra("Qu_Code", quCodes[index]);
								settings.setUserName(item.get("MS_ID").toString().split(",")[index]);
							}
							// Marks this launch as a re-score from the per-question list rather
							// than a fresh scoring session.
							scoreIntent.putExtra("againScores", "1");
							context.startActivity(scoreIntent);
						} else {
							// Viewing is allowed only when IsGroup is "0"; for any other value a
							// tap on a scored line does nothing.
							String isGroup = settings.getLoginInfo().IsGroup;
							if (isGroup.equals("0")) {
								// The check covers examined, submitted and not uploaded, where
								// "未上传" is the same text as statusNames[7].
								if (zhuangtai.equals(statusNames[2]) || zhuangtai.equals(statusNames[6]) || zhuangtai.equals("未上传")) {
									//未上传的查看批卷与已提交相同
									if (zhuangtai.equals("未上传")) {
										settings.token = item.get("U_ID").toString();
										Intent is = new Intent(context, ScoreViewSeeNew2Activity.class);

										// A not-uploaded student is opened with unUpload set to
										// "0"; the other branch sends no such extra.
										is.putExtra("unUpload", "0");	//未上传的传0进去

										is.putExtra("seeScoreQu_code", quCodes[scoreIndex]);
										context.startActivity(is);
									} else {
										Intent is = new Intent(context, ScoreViewSeeNew2Activity.class);
										is.putExtra("seeScoreQu_code", quCodes[scoreIndex]);
										settings.token = item.get("U_ID").toString();
										context.startActivity(is);
									}
								}
							}
						}
					}
				});
			}
			// 5. 左侧添加题号
			TextView tv_shijuanCode = new TextView(context);
			tv_shijuanCode.setGravity(Gravity.CENTER);
			tv_shijuanCode.setTextSize(12);
			tv_shijuanCode.setTextColor(context.getResources().getColor(R.color.gray));
			tv_shijuanCode.setText(quCodes[i]);
			// 设置布局权重，占满左侧
			LinearLayout.LayoutParams codeParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			tv_shijuanCode.setLayoutParams(codeParams);
			lineLayout.addView(tv_shijuanCode);
			LinearLayout lineLayout1 = new LinearLayout(context);
			lineLayout1.setGravity(Gravity.CENTER);
			lineLayout1.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			lineLayout1.setLayoutParams(lineLayoutParams);
			// 6. 右侧添加分数
			TextView tv_scoreshow = new TextView(context);
			tv_scoreshow.setTextSize(12);
			// If scores has fewer entries than quCodes, for example when itemFenshu had no comma
			// and scores is empty, the index throws and is caught, which leaves the score text
			// blank.
			try {
				if (scores[i].equals("")) {
					tv_scoreshow.setText("去评分");
					tv_scoreshow.setTextColor(context.getResources().getColor(R.color.to_score_text));
				} else {
					tv_scoreshow.setText(scores[i]);
					tv_scoreshow.setTextColor(context.getResources().getColor(R.color.green));
				}
			} catch (Exception e) {

			}
			ImageView imageViewRight = new ImageView(context);
			imageViewRight.setBackgroundResource(R.drawable.right);
			LinearLayout.LayoutParams rightLineParams = new LinearLayout.LayoutParams(30, 30);
			imageViewRight.setLayoutParams(rightLineParams);
			// The score and arrow are shown only for examined or not-uploaded students, or when
			// SE_Status is "3"; otherwise the right half stays empty.
			if (item.get("itemZhuangtai").equals(statusNames[2]) || item.get("itemZhuangtai").equals(statusNames[7]) || item.get("SE_Status").equals("3")) {
				lineLayout1.addView(tv_scoreshow);
				lineLayout1.addView(imageViewRight);
			}
			lineLayout.addView(lineLayout1);
			// 将生成的一行添加到父布局中
			parent.addView(lineLayout);
		}

		ViewUtils.adaptLayout(parent, true);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The preferences are re-read on every row, so a changed name-display setting shows up on
		// the next redraw.
		userPrefs = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		final HashMap<String, Object> item = items.get(position);
		// A new row is inflated on each call and convertView is never reused; the holder is
		// attached as the view's tag.
		holder = new StudentViewHolder();
		convertView = inflater.inflate(R.layout.student_list_item, null);
		holder.setRowLayout(convertView.findViewById(R.id.itemlayout));
		holder.setNameView(convertView.findViewById(R.id.studentNameTxt2));
		ViewUtils.adaptLayout(holder.getRowLayout(),true);
		convertView.setTag(holder);
		holder.setScoreView(convertView.findViewById(R.id.studentScoreTxt));
		holder.setTotalView(convertView.findViewById(R.id.studentTotalTxt));
		holder.setCodeView(convertView.findViewById(R.id.studentCode));
		holder.setRetakeLayout(convertView.findViewById(R.id.reExamLayout));
		holder.setArriveLayout(convertView.findViewById(R.id.layoutArrive));
		holder.setStatusView(convertView.findViewById(R.id.arrive));
		holder.setWarningView(convertView.findViewById(R.id.weikaoTxt));
		holder.setScoreListLayout(convertView.findViewById(R.id.scoreList));
		holder.setButtonLayout(convertView.findViewById(R.id.buttonLayout));
		holder.setTotalLayout(convertView.findViewById(R.id.totalLayout));
		// Label priority is name, then student number, then exam number with a "号" suffix, all
		// stored as the string "true"; if none is "true" the label keeps its layout text.
		if (userPrefs.contains("nameCheck")) {
			String nameCheck = userPrefs.getString("nameCheck", null);
			String codeNameCheck = userPrefs.getString("codeNameCheck", null);
			String numCheck = userPrefs.getString("numCheck", null);
			if (nameCheck.equals("true")) {
				holder.getNameView().setText((String) item.get("itemName"));
			} else if (numCheck.equals("true")) {
				holder.getNameView().setText((String) item.get("itemXuehao"));
			} else if (codeNameCheck.equals("true")) {
				holder.getNameView().setText((String) item.get("itemKaohao") + "号");
			}
			// SE_Status "4" on a student who is not absent appends "(未到)". Only its last 4
			// characters, which is exactly that suffix, are coloured orange.
			if (item.get("SE_Status").toString().equals("4") && !item.get("itemZhuangtai").toString().equals("缺考")) {
				String newText = holder.getNameView().getText() + "(未到)";
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.orange));
				SpannableStringBuilder text = new SpannableStringBuilder(newText);
				text.setSpan(colorSpan, newText.length() - 4, newText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.getNameView().setText(text);
			}
		}
		if (item.get("itemZhuangtai").toString().equals("缺考")) {
			holder.getWarningView().setVisibility(View.VISIBLE);
		} else {
			holder.getWarningView().setVisibility(View.GONE);
		}
		// Only main users see the arrival toggle, and it is hidden for SE_Status "3", for absent
		// students, or when any score exists. Commas are removed before the empty check, so ",,"
		// counts as no score.
		if (settings.getLoginInfo().IsMain.equals("1")) {
			if (item.get("SE_Status").toString().equals("3") || item.get("itemFenshu") != null && !item.get("itemFenshu").toString().replaceAll(",", "").equals("") || item.get("itemZhuangtai").toString().equals("缺考")) {
				holder.getArriveLayout().setVisibility(View.GONE);
			} else {
				holder.getArriveLayout().setVisibility(View.VISIBLE);
				// Status "4" shows a "mark as arrived" action in orange; any other status shows
				// "mark as not arrived" in red.
				if (item.get("SE_Status").toString().equals("4")) {
					holder.getArriveLayout().setBackgroundResource(R.drawable.shape_blue_white_bg);
					holder.getStatusView().setTextColor(context.getResources().getColor(R.color.orange));
					holder.getStatusView().setText("设为已到");
				} else {
					holder.getArriveLayout().setBackgroundResource(R.drawable.shape_white_corners_red_bg);
					holder.getStatusView().setTextColor(context.getResources().getColor(R.color.red));
					holder.getStatusView().setText("设为未到");
				}
			}
		}
		if (item.get("SE_Status").toString().equals("4")) {
		}
		// This assumes "itemFenshu" is never null, because toString is called on it directly.
		if (!item.get("itemFenshu").toString().equals("")) {
			String tv_score = item.get("itemFenshu").toString();
			if (tv_score.contains("\n")) {
				item.put("itemFenshu", item.get("itemFenshu").toString().replaceAll("\n", ","));
			}
			tv_score = item.get("itemFenshu").toString();
			// A comma means per-question scores: examined or not-uploaded students get the
			// expandable score list in place of the code column and the buttons.
			if (tv_score.contains(",")) {
				if (item.get("itemZhuangtai").toString().equals(statusNames[2]) || item.get("itemZhuangtai").toString().equals(statusNames[7])) {
					holder.getCodeView().setVisibility(View.GONE);
					holder.getButtonLayout().setVisibility(View.GONE);
					holder.getScoreListLayout().setVisibility(View.VISIBLE);
					fillScoreLayout(item, holder.getScoreListLayout());
				} else {
					holder.getCodeView().setVisibility(View.VISIBLE);
					holder.getButtonLayout().setVisibility(View.VISIBLE);
					holder.getScoreListLayout().setVisibility(View.GONE);
				}
				if (settings.getLoginInfo().IsGuideAuto != null && settings.getLoginInfo().IsGuideAuto.equals("1")) {
					holder.getScoreView().setTextColor(context.getResources().getColor(R.color.auto_score_text));
				}
				// The per-question scores are shown one per line.
				holder.getScoreView().setText(item.get("itemFenshu").toString().replaceAll(",", "\n"));
				// A total is computed only when some digit is present. Each part is summed as a
				// BigDecimal and parts that fail to parse are skipped, so "3,4.5,,x" totals 7.5.
				if (item.get("itemFenshu").toString().matches(".*\\d+.*")) {
					BigDecimal total = BigDecimal.ZERO;
					String[] itemFenshuStr = item.get("itemFenshu").toString().split(",");
					for (String scoreStr : itemFenshuStr) {
						try {
							BigDecimal score = new BigDecimal(scoreStr);
							total = total.add(score);
						} catch (NumberFormatException e) {
							// 跳过无效的分数格式
						}
					}
					holder.getTotalView().setText(total.toString());
				}
				holder.getTotalLayout().setVisibility(View.VISIBLE);
			} else {
				holder.getCodeView().setVisibility(View.VISIBLE);
				holder.getButtonLayout().setVisibility(View.VISIBLE);
				holder.getScoreListLayout().setVisibility(View.GONE);
				if (settings.getLoginInfo().IsGuideAuto != null && settings.getLoginInfo().IsGuideAuto.equals("1")) {
					holder.getScoreView().setTextColor(context.getResources().getColor(R.color.auto_score_text));
				}
				holder.getScoreView().setText(item.get("itemFenshu").toString());
				holder.getTotalView().setText("");
				holder.getTotalLayout().setVisibility(View.GONE);
			}
		} else {
			// With no score, an auto-guided session shows "已考评" for SE_Status "3"; otherwise only
			// the code column and buttons are shown.
			if (settings.getLoginInfo().IsGuideAuto != null && settings.getLoginInfo().IsGuideAuto.equals("1")) {
				if (item.get("SE_Status").toString().equals("3")) {
					holder.getCodeView().setVisibility(View.VISIBLE);
					holder.getButtonLayout().setVisibility(View.VISIBLE);
					holder.getScoreListLayout().setVisibility(View.GONE);
					holder.getScoreView().setText("已考评");
					holder.getScoreView().setTextColor(context.getResources().getColor(R.color.auto_score_text));
					holder.getTotalView().setText("");
					holder.getTotalLayout().setVisibility(View.GONE);
				} else {
					holder.getCodeView().setVisibility(View.VISIBLE);
					holder.getButtonLayout().setVisibility(View.VISIBLE);
					holder.getTotalView().setText("");
					holder.getTotalLayout().setVisibility(View.GONE);
				}
			} else {
				holder.getCodeView().setVisibility(View.VISIBLE);
				holder.getTotalView().setText("");
				holder.getTotalLayout().setVisibility(View.GONE);
			}
		}
		// The question-code column is filled here unless the switch state is "1", and this can
		// override the visibility set above.
		if (!settings.getSwitchState().equals("1")) {
			if (item.get("Qu_Code") != null) {
				if (!item.get("itemFenshu").toString().equals("")) {
					String tv_score = item.get("itemFenshu").toString();
					if (tv_score.contains("\n")) {
						item.put("itemFenshu", item.get("itemFenshu").toString().replaceAll("\n", ","));
					}
					tv_score = item.get("itemFenshu").toString();
					// The code column is hidden for examined or not-uploaded students because
					// their score list already shows each code.
					if (tv_score.contains(",")) {
						if (item.get("itemZhuangtai").toString().equals(statusNames[2]) || item.get("itemZhuangtai").toString().equals(statusNames[7])) {
							holder.getCodeView().setVisibility(View.GONE);
						} else {
							holder.getCodeView().setVisibility(View.VISIBLE);
						}
					}
				} else {
					holder.getCodeView().setVisibility(View.VISIBLE);
				}
				// Multiple codes are shown one per line, matching the score column.
				if (item.get("Qu_Code").toString().contains(",")) {
					holder.getCodeView().setText(item.get("Qu_Code").toString().replaceAll(",", "\n"));
				} else {
					holder.getCodeView().setText(item.get("Qu_Code").toString());
				}
			}
		}
		// The retake flow asks for confirmation; on "是" it broadcasts a start command for the
		// student, records the exam number, and opens ScoreActivity with the time limits.
		holder.getRetakeLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Builder builder = new Builder(context, 3);
				builder.setMessage("是否对" + items.get(position).get("itemName").toString() + "进行补考");
				builder.setTitle("提示");
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
							                     int which) {
								Gson gson = new Gson();
								Map<String, String> map = new HashMap<>();
								map.put("Student_ID", items.get(position).get("U_ID").toString());
								// Gives, for example, StudentBegin {"Student_ID":"42"}, which is a
								// command word and a JSON object separated by one space.
								String sendContent = "StudentBegin" + " " + gson.toJson(map);
								Intent intent = new Intent();
								intent.setAction("com.upload.BroadcastReceiver");
								intent.putExtra("sendContent", sendContent);
								intent.putExtra("lateScore", "lateScore");
								settings.setExamNo(items.get(position).get("U_ID").toString());
								context.sendBroadcast(intent);
								Intent scoreIntent = new Intent(
										context, ScoreActivity.class);
								String examTime = settings.getLoginInfo().Exam_Time_Num;
								// Minutes are converted to milliseconds: "1.5" becomes 1.5 × 60 ×
								// 1000 = 90000. A null or non-numeric value throws here before the
								// activity starts.
								float num = Float.valueOf(examTime);
								long examElapseTime = (long) (num * 60 * 1000);
								float scoreNum = Float.valueOf(settings.getLoginInfo().Score_Time_Num);
								long scoreElapseTime = (long) (scoreNum * 60 * 1000);
								Bundle bundle = new Bundle();
								bundle.putLong("examElapseTime", examElapseTime);
								bundle.putLong("scoreElapseTime", scoreElapseTime);
								scoreIntent.putExtra("infos", settings.getMarkSheet());
								scoreIntent.putExtra("bundle", bundle);
								settings.token = items.get(position).get("U_ID").toString();
								context.startActivity(scoreIntent);
							}
						});
				builder.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});

		// For a student not yet arrived (SE_Status "4"), main users get a confirm dialog that
		// posts the arrival to the server; other statuses are handed to the host Activity.
		holder.getArriveLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (item.get("SE_Status").toString().equals("4")) {//未到变已到
					if (settings.getLoginInfo().IsMain != null && settings.getLoginInfo().IsMain.equals("1")) {
						Builder builder = new Builder(context, 3);
						builder.setMessage("是否要将考生" + items.get(position).get("itemName") + "设为已到？");
						builder.setTitle("提示");
						builder.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
									                     int which) {
										SharedPreferences userInfo = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
										Gson gson = new Gson();
										String ipconfig = userInfo.getString("ipconfig", null);
										String url = userInfo.getString("ipPrefix", "http://") + ipconfig + "/AppDataInterface/HandScore.aspx/MultiResponseStudentArrive";
										// A form POST with a 5-second timeout that carries the
										// exam IDs, the student's U_ID and the login token, and
										// reads back a JSON object.
										Ion.with(context).load(url)
												.setTimeout(5000)
												.setBodyParameter("E_ID", settings.getLoginInfo().E_ID)
												.setBodyParameter("ES_ID", settings.getLoginInfo().ES_ID)
												.setBodyParameter("Student_ID", items.get(position).get("U_ID").toString())
												.setBodyParameter("token", settings.getLoginInfo().token)
												.asJsonObject()
												.setCallback(new FutureCallback<JsonObject>() {
													@Override
													public void onCompleted(Exception e, JsonObject jsonData) {
														// Any request failure only shows a toast; the
														// student's status stays as it was.
														if (e != null) {
															Toast.makeText(settings, "请检查网络", Toast.LENGTH_SHORT).show();
														} else {
															// "1" sends the local broadcast "getNewStudentData"
															// for whoever listens to refresh; "-99" means the
															// login has expired; any other result is ignored.
															String result = jsonData.get("result").getAsString();
															if (result != null && result.equals("1")) {
																Intent intent = new Intent();
																intent.setAction("getNewStudentData");
																LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

															} else if (result != null && result.equals("-99")) {
																// The expiry dialog cannot be cancelled, so the only
																// way out is to confirm, which opens LoginActivity
																// and finishes the host Activity.
																Builder builder = new Builder(context,
																		3);
																builder.setMessage("用户登录已过期，请重新登录");
																builder.setCancelable(false);
																builder.setTitle("错误");
																builder.setPositiveButton("确认",
																		new DialogInterface.OnClickListener() {
																			@Override
																			public void onClick(DialogInterface dialog, int which) {
																				Intent intent = new Intent(context,
																						LoginActivity.class);
																				context.startActivity(intent);
																				((Activity) context).finish();
																			}
																		});
																builder.create().show();
															}
														}
													}
												});
									}
								});
						builder.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
				} else {
					// This runs for students whose status is not "4", and in that case the
					// selection is left to the host Activity.
					studentListener.onStudentSelected(
							item.get("U_ID").toString(),
							item.get("itemName").toString()
					);

				}
			}
		});

		// The selected row is shaded only when AllocateCount is null, or is "1" and the student's
		// SE_Status is not "4". A non-empty, non-numeric AllocateCount makes Integer.valueOf
		// throw.
		if (position == selectedPosition) {
			if (settings.getLoginInfo().AllocateCount == null || (settings.getLoginInfo().AllocateCount != null && !settings.getLoginInfo().AllocateCount.equals("")
					&& Integer.valueOf(settings.getLoginInfo().AllocateCount) == 1
					&& !items.get(position).get("SE_Status").equals("4"))) {
				holder.getRowLayout().setBackgroundResource(R.color.gray_color);
			}
		}
		return convertView;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}


	public ArrayList<HashMap<String, Object>> getItems() {
		return items;
	}

	/**
	 * This only records the selection; callers must trigger a redraw themselves, as updateItems
	 * does at its end.
	 */
	public void setSelectedStudent(int position, String studentId) {
		selectedPosition = position;
		selectedId = studentId;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the list reference outright, so later edits to the old list no longer reach the
	 * adapter.
	 */
	public void updateItems(ArrayList<HashMap<String, Object>> newItems) {
		this.items = newItems;

		//刷新列表时，若尚未选中考生，则默认选中第一个SE_Status为0的考生（AllocateCount为空或为1时）
		if (newItems != null && newItems.size() != 0) {

			// Scans for the first student with SE_Status "0" under the AllocateCount rule. That
			// student is selected only if nothing is selected yet, and the scan stops at that
			// match either way.
			for (int n = 0; n < items.size(); n++) {
				if (settings.getLoginInfo().IsGuideAuto != null && settings.getLoginInfo().IsGuideAuto.equals("1")) {
					if (items.get(n).get("SE_Status").equals("0") && (settings.getLoginInfo().AllocateCount == null || (settings.getLoginInfo().AllocateCount != null && !settings.getLoginInfo().AllocateCount.equals("")
							&& Integer.valueOf(settings.getLoginInfo().AllocateCount) == 1))) {
						if (selectedPosition == -1) {
							setSelectedStudent(n, items.get(n).get("U_ID").toString());
						}
						break;
					}
				} else {
					if (items.get(n).get("SE_Status").equals("0") && (settings.getLoginInfo().AllocateCount == null || (settings.getLoginInfo().AllocateCount != null && !settings.getLoginInfo().AllocateCount.equals("")
							&& Integer.valueOf(settings.getLoginInfo().AllocateCount) == 1))) {
						if (selectedPosition == -1) {
							setSelectedStudent(n, items.get(n).get("U_ID").toString());
						}
						break;
					}
				}
			}
		}

		// For non-main users, the previously selected U_ID is looked up in the new list and the
		// selection is moved on if that student is finished or not present.
		if (!settings.getLoginInfo().IsMain.equals("1")) {
			for (int n = 0; n < items.size(); n++) {
				if (items.get(n).get("U_ID").equals(selectedId)) {
					//若当前学生SE_Status为2或4，切换至下一个学生（若是最后一个学生，视其状态保持选中或取消选中）
					if (items.get(n).get("SE_Status").equals("2") || items.get(n).get("SE_Status").equals("4")) {
						// The selection advances one row: for example, with 5 students and index 2
						// at status "4", it moves to index 3 and takes that row's U_ID.
						if (getSelectedPosition() < items.size() - 1) {
							setSelectedStudent(getSelectedPosition() + 1,
									items.get(getSelectedPosition() + 1).get("U_ID").toString());
						} else if (items.get(getSelectedPosition()).get("SE_Status").equals("2") || items.get(getSelectedPosition()).get("SE_Status").equals("3")) {
							setSelectedStudent(-1, "-1");
						} else {
							setSelectedStudent(getSelectedPosition(),
									items.get(getSelectedPosition()).get("U_ID").toString());
						}
					} else {
						//其他状态则当前选中的学生不变
						setSelectedStudent(n, selectedId);
						// 保持当前选择
					}
					// 通过接口通知Activity更新位置
					positionListener.onPositionChanged(getSelectedPosition());
					break;
				}
			}
		}
		// This must come after the selection logic so that getView shades the newly selected row.
		notifyDataSetChanged();
	}

	/**
	 * Holds the views found in each inflated row so getView can configure them; one holder is
	 * stored as each row's tag.
	 */
	public static class StudentViewHolder {
		public LinearLayout rowLayout;     //整个学生信息框
		public TextView nameView;          //学生姓名学号
		public LinearLayout buttonLayout;    //选择按钮布局
		public LinearLayout totalLayout;    //总分布局
		public TextView scoreView;         //给分情况
		public TextView totalView;         //总分
		public TextView codeView;          //题号
		public LinearLayout retakeLayout;  //补考布局
		public LinearLayout arriveLayout;  //考生到布局
		public TextView statusView;        //已到或未到文本
		public TextView warningView;       //提示语
		/**
		 * Container that fillScoreLayout empties and refills with one line per question.
		 */
		public LinearLayout scoreListLayout;

		public LinearLayout getRowLayout() {
			return rowLayout;
		}

		public void setRowLayout(LinearLayout rowLayout) {
			this.rowLayout = rowLayout;
		}

		public TextView getNameView() {
			return nameView;
		}

		public LinearLayout getButtonLayout() {
			return buttonLayout;
		}

		public void setButtonLayout(LinearLayout buttonLayout) {
			this.buttonLayout = buttonLayout;
		}

		public void setNameView(TextView nameView) {
			this.nameView = nameView;
		}

		public LinearLayout getTotalLayout() {
			return totalLayout;
		}

		public void setTotalLayout(LinearLayout totalLayout) {
			this.totalLayout = totalLayout;
		}

		public TextView getScoreView() {
			return scoreView;
		}

		public void setScoreView(TextView scoreView) {
			this.scoreView = scoreView;
		}

		public TextView getTotalView() {
			return totalView;
		}

		public void setTotalView(TextView totalView) {
			this.totalView = totalView;
		}

		public TextView getCodeView() {
			return codeView;
		}

		public void setCodeView(TextView codeView) {
			this.codeView = codeView;
		}

		public LinearLayout getRetakeLayout() {
			return retakeLayout;
		}

		public void setRetakeLayout(LinearLayout retakeLayout) {
			this.retakeLayout = retakeLayout;
		}

		public LinearLayout getArriveLayout() {
			return arriveLayout;
		}

		public void setArriveLayout(LinearLayout arriveLayout) {
			this.arriveLayout = arriveLayout;
		}

		public TextView getStatusView() {
			return statusView;
		}

		public void setStatusView(TextView statusView) {
			this.statusView = statusView;
		}

		public TextView getWarningView() {
			return warningView;
		}

		public void setWarningView(TextView warningView) {
			this.warningView = warningView;
		}

		public LinearLayout getScoreListLayout() {
			return scoreListLayout;
		}

		public void setScoreListLayout(LinearLayout scoreListLayout) {
			this.scoreListLayout = scoreListLayout;
		}
	}
}
