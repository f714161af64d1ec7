package com.velmelix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.common.LogTags;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.tools.GroupView.MListView;
import ui.ScoreController;
import app.score.WeakImageSpan;
import app.scoring.AppUtils;
import app.scoring.ViewUtils;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * 评分界面
 */
public class OsceNowScoresPreviousNextActivity extends Activity {

	public LinearLayout.LayoutParams layoutParams;
	public ImageView backImageView;
	public TextView totalScoreText;
	public GlobalSetting globalSetting;
	public LinearLayout scoreLayout;
	public LinearLayout contentLayout;
	public TextView titleText;
	public TextView nameText;
	public TextView stationText;
	public RelativeLayout titleBarLayout;
	public List<MListView> listViews;
	public LinearLayout previousLayout;
	public LinearLayout nextLayout;
	public ScoreController scoreController;
	public boolean submitted;
	public MarkSheet markSheet;
	public TextView previousText;
	public TextView nextText;
	public TextView stationNameText;
	public TextView timeText;
	public Timer countdownTimer;
	public Timer autoSaveTimer;
	// 当前显示的markdata的id
	public int currentIndex = 0;
	// 保留两位小数
	public DecimalFormat scoreFormat = new DecimalFormat("0.00");
	public List<TextView> itemNameViews;
	@SuppressLint("HandlerLeak")
	public Handler handler;
	public boolean timerRunning;
	public boolean loaded;

	/**
	 * Views of one child row, found once at inflation and kept in the row's tag for reuse.
	 */
	public class ItemViewHolder {
		// 测试项
		public TextView itemName;
		public LinearLayout item_detail_layout;
		// 展开的分
		public TextView itemSpread;
		public LinearLayout icon2;
		// 自定义seekBar
		public SegmentSeekBarView scoreSeekBar;
	}

	/**
	 * Binds child rows from the item lists of markDataList at currentIndex.
	 */
	public class MarkSheetExpandableAdapter extends BaseExpandableListAdapter {
		public List<TextView> textViews = new ArrayList<>();
		// 上下文
		public Context context;
		// 填充数据的list
		public List<MarkSheet.MarkData> markDataList;

		/**
		 * Binds one scoring row. The layout depends on Score_Type: "0" is a step bar, "1" is
		 * rating options, and "2" is options with a yes/no toggle.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			ItemViewHolder itemViewHolder;
			context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			if (convertView == null) {
				getLayoutInflater();
				// 填充布局
				convertView = LayoutInflater.from(context).inflate(
						R.layout.expandable_listview_markitem, null);
				itemViewHolder = new ItemViewHolder();
				// 初始化
				itemViewHolder.itemName = (TextView) convertView
						.findViewById(R.id.item_child_item_name);
				itemViewHolder.itemName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				// A name view is added only when its row is inflated, so reused rows are not added
				// twice.
				itemNameViews.add(itemViewHolder.itemName);
				itemViewHolder.icon2 = (LinearLayout) convertView.findViewById(R.id.item_child_item_state_icon);
				if(null!=itemViewHolder.icon2){
					ViewUtils.adaptLayout(itemViewHolder.icon2, true);
				}
				itemViewHolder.item_detail_layout = (LinearLayout) convertView
						.findViewById(R.id.item_detail_layout);
				itemViewHolder.itemName.setTextSize(getDefaultScoreTextSize(OsceNowScoresPreviousNextActivity.this));
				itemViewHolder.itemSpread = (TextView) convertView
						.findViewById(R.id.item_child_item_score);
				itemViewHolder.scoreSeekBar = (SegmentSeekBarView) convertView
						.findViewById(R.id.item_child_item_sb);
				// 设置标记
				convertView.setTag(itemViewHolder);

			} else {
				itemViewHolder = (ItemViewHolder) convertView.getTag();

			}
			itemViewHolder.itemName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			try {
				if (null == markSheet && null == markDataList.get(currentIndex)) {
					return convertView;
				}

				int groupItemCount = markDataList.get(currentIndex).item_list
						.size();
				// Positions past the current mark data's item list return the recycled view
				// without rebinding it.
				if(groupPosition>=groupItemCount){
					return convertView;
				}
				MarkSheet.children_item current_child_item = markDataList
						.get(currentIndex).item_list.get(groupPosition).children_item_list
						.get(childPosition);
				// The MSI_ID tag is read back below as the key for getReferenceContent.
				itemViewHolder.itemName.setTag(current_child_item.MSI_ID);
				// A null remark is set to "" in the model, so the equals check below and later
				// binds see the same value.
				if(current_child_item.remark == null){
					current_child_item.remark="";
				}
				if(!(current_child_item.remark).equals("")){
					itemViewHolder.itemName.setText(URLDecoder.decode(current_child_item.MSI_Item, "UTF-8"));
					String encodedString=(URLDecoder.decode(current_child_item.MSI_Item, "UTF-8")+"  icon");
					Spannable sp = new SpannableStringBuilder(encodedString);
					// The span covers the four letters of "icon" after the two spaces, so they
					// show as the shuoming image. For a decoded name of length 5, the text is 11
					// characters and the span runs from 7 to 11.
					sp.setSpan(new WeakImageSpan(OsceNowScoresPreviousNextActivity.this, R.drawable.shuoming,
									DynamicDrawableSpan.ALIGN_BASELINE), URLDecoder.decode(current_child_item.MSI_Item, "UTF-8").length()+2,
							URLDecoder.decode(current_child_item.MSI_Item, "UTF-8").length()+6,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					itemViewHolder.itemName.setText(sp);

				}else{
					itemViewHolder.itemName.setText(URLDecoder.decode(current_child_item.MSI_Item, "UTF-8"));
					getReferenceContent(OsceNowScoresPreviousNextActivity.this,
							itemViewHolder.itemName.getTag().toString(),itemViewHolder.itemName,currentIndex);
				}

				// A deduction item shows 0.00 as its spread instead of the negative maximum.
				if (current_child_item.Score_Type.equals("0") && current_child_item.MSI_Score.contains("-")) {
					itemViewHolder.itemSpread.setText("0.00");
				} else {
					itemViewHolder.itemSpread.setText(current_child_item.MSI_Score);
				}

				// 设置group和child的位置，
				itemViewHolder.scoreSeekBar.setGroupId(groupPosition);
				itemViewHolder.scoreSeekBar.setChildId(childPosition);
				if (markDataList.get(currentIndex).MarkSheetNumber2.equals("0")){
					setReplace(OsceNowScoresPreviousNextActivity.this, true);
				}else {
					setReplace(OsceNowScoresPreviousNextActivity.this, false);
				}
				itemViewHolder.scoreSeekBar.setScore(getScoreState(OsceNowScoresPreviousNextActivity.this));
				// This is a final copy, so the listener below can reach this row's seek bar.
				final ItemViewHolder holder = itemViewHolder;
				itemViewHolder.scoreSeekBar
						.setOnSegmentViewClickListener(new SegmentSeekBarView.OnSegmentClickListener() {
							@Override
							public void onSegmentClick(final int groupId,
													   final int childId, View view,
													   HashMap<String, Object> hashMap) {
								if (isRunning(OsceNowScoresPreviousNextActivity.this)
										&& dbNoScoreBoo(OsceNowScoresPreviousNextActivity.this)) {
									Log.i(LogTags.TAG, "dbNoScoreBoo");
									showReferenceDialog(OsceNowScoresPreviousNextActivity.this);
								}
								// The item is looked up again from the group and child ids stored
								// on the seek bar, not from the captured item. The row view may
								// since have been rebound to another item.
								MarkSheet.children_item current_child_item = ((MarkSheet.MarkData) MarkSheetExpandableAdapter
										.getMarkDataList(MarkSheetExpandableAdapter.this)
										.get(currentIndex)).item_list
										.get(groupId).children_item_list
										.get(childId);

								String scoreString = (String) hashMap
										.get("totalScore");
								if (hashMap.containsKey("rating")) {
									current_child_item.rating = (String) hashMap
											.get("rating");
									if (globalSetting.getExamInfo().E_ID==null) {
										if (current_child_item.item_detail_list != null &&
												current_child_item.item_detail_list.size() > 0) {
											for (int k = 0; k < current_child_item.item_detail_list.size(); k++) {
												if (current_child_item.item_detail_list.get(k).MSIRD_Score.equals(scoreString)) {
													current_child_item.MSIRD_Item = current_child_item.item_detail_list.get(k).MSIRD_Item;
												}
											}
										}
									}
								}
								if (hashMap.containsKey("detailContent")) {
									current_child_item.detail = (String) hashMap
											.get("detailContent");

								}
								if (hashMap.containsKey("yesorno")) {
									current_child_item.yesorno = (String) hashMap
											.get("yesorno");
									if (globalSetting.getExamInfo().E_ID==null) {
										current_child_item.MSIRD_Item = (String) hashMap.get("detailContent");
									}
								}
								// An empty total from the seek bar is stored as "-1", the unscored
								// marker. In that case the bar's real score is left as it was.
								if (scoreString.equals("")) {
									current_child_item.Item_Score = "-1";
								} else {
									current_child_item.Item_Score = scoreString;
									holder.scoreSeekBar
											.setMSI_RealScore(scoreString);

								}

								if (!decimalFormat.format(calculateTotalScore(OsceNowScoresPreviousNextActivity.this, 1, currentIndex))
										.equals(getActualTotalScores(OsceNowScoresPreviousNextActivity.this)
												.get(currentIndex))
										|| hashMap.containsKey("rating")
										|| current_child_item.MSI_Score
										.contains("-")) {

									// This rebinds every visible row, so any row showing a derived
									// score is redrawn.
									notifyDataSetChanged();
									Double item_score = 0.0;
									for (int i = 0; i < ((MarkSheet.MarkData) MarkSheetExpandableAdapter
											.getMarkDataList(MarkSheetExpandableAdapter.this)
											.get(currentIndex)).item_list
											.get(groupPosition).children_item_list
											.size(); i++) {
										if (!(((MarkSheet.MarkData) MarkSheetExpandableAdapter
												.getMarkDataList(MarkSheetExpandableAdapter.this)
												.get(currentIndex)).item_list
												.get(groupPosition).children_item_list
												.get(i).Item_Score)
												.equals("-1") && !(((MarkSheet.MarkData) MarkSheetExpandableAdapter
												.getMarkDataList(MarkSheetExpandableAdapter.this)
												.get(currentIndex)).item_list
												.get(groupPosition).children_item_list
												.get(i).Item_Score)
												.equals("请评分")) {
											item_score += Double
													.valueOf((((MarkSheet.MarkData) MarkSheetExpandableAdapter
															.getMarkDataList(MarkSheetExpandableAdapter.this)
															.get(currentIndex)).item_list
															.get(groupPosition).children_item_list
															.get(i).Item_Score));
										}
									}
									new DecimalFormat("0.00");

								}
								List totalScores = getActualTotalScores(OsceNowScoresPreviousNextActivity.this);
								int lastIndex = currentIndex;
								// The stored total for the current mark data is replaced first, so
								// showTotalScore reads the updated value.
								totalScores.set(lastIndex, decimalFormat
										.format(getCurrentScore(OsceNowScoresPreviousNextActivity.this, 1, lastIndex)));
								showTotalScore(OsceNowScoresPreviousNextActivity.this);
								getTotalScoreView(OsceNowScoresPreviousNextActivity.this)
										.setText(decimalFormat.format(getCurrentScore(OsceNowScoresPreviousNextActivity.this, 1, currentIndex)));
								// Both branches need a non-null exam info with a null E_ID.
								// absoluteScoreCalculation runs only when dbNoScoreBoo is true;
								// otherwise the toggle is reset to its first state.
								if (globalSetting.getExamInfo()!=null
										&& globalSetting.getExamInfo().E_ID==null
										&& dbNoScoreBoo(OsceNowScoresPreviousNextActivity.this)){
									absoluteScoreCalculation(OsceNowScoresPreviousNextActivity.this, currentIndex);
								}else if(globalSetting.getExamInfo()!=null&&globalSetting.getExamInfo().E_ID==null){
									setToggleViewIsFirst(OsceNowScoresPreviousNextActivity.this, true);
								}

							}
						});
				// 选择器
				if (current_child_item.Score_Type.equals("0")) {
					// Type "0" with a 0.00 maximum hides the bar and detail area. The else branch
					// must set VISIBLE again, because a recycled row keeps the visibility it had
					// before.
					if(current_child_item.MSI_Score.equals("0.00")){
						itemViewHolder.scoreSeekBar.setVisibility(View.GONE);
						itemViewHolder.item_detail_layout.setVisibility(View.GONE);
					}else{
						itemViewHolder.scoreSeekBar.setVisibility(View.VISIBLE);
						itemViewHolder.item_detail_layout.setVisibility(View.VISIBLE);
					}
					itemViewHolder.scoreSeekBar.setFlag(0);
					itemViewHolder.scoreSeekBar.setupSeekBar();

					// 设置分数最大值
					itemViewHolder.scoreSeekBar.setProgressStep(getScoreStep(OsceNowScoresPreviousNextActivity.this));
					// A negative MSI_Score marks a deduction item. Its bar runs from MSI_Score up
					// to 0.00 instead of from empty up to MSI_Score.
					if (current_child_item.MSI_Score.contains("-")) {
						itemViewHolder.scoreSeekBar
								.setMinimumValue(current_child_item.MSI_Score);
						itemViewHolder.scoreSeekBar
								.setMaxScore("0.00");
					} else {
						itemViewHolder.scoreSeekBar.setMinimumValue("");
						itemViewHolder.scoreSeekBar
								.setMaxScore(current_child_item.MSI_Score);
					}
					itemViewHolder.scoreSeekBar
							.setMSI_RealScore(current_child_item.Item_Score);

					SeekBar seekBar = itemViewHolder.scoreSeekBar.getSb();
					// The step and maximum go through BigDecimal, so the remainder test is not
					// upset by binary fractions such as 0.1.
					BigDecimal scoreStep = BigDecimal.valueOf(Double.parseDouble(getScoreStep(OsceNowScoresPreviousNextActivity.this)));
					BigDecimal b2 = BigDecimal.valueOf(Double.parseDouble(current_child_item.MSI_Score));
					BigDecimal[] decimals = b2.divideAndRemainder(scoreStep);
					int max;
					System.out.println(decimals[1]);

					if (decimals[1].doubleValue() == 0) {

						// Example: MSI_Score 5 and step 0.5 leave no remainder, so max is 10.
						// MSI_Score 5 and step 2 give 2.50, which truncates to 2, and the +1 makes
						// the last step reach the full mark. A negative MSI_Score gives a negative
						// count, which setMax takes as an absolute value.
						max = b2.divide(new BigDecimal(getScoreStep(OsceNowScoresPreviousNextActivity.this)), 2, BigDecimal.ROUND_HALF_UP).intValue();
					} else {
						max = b2.divide(new BigDecimal(getScoreStep(OsceNowScoresPreviousNextActivity.this)), 2, BigDecimal.ROUND_HALF_UP).intValue() + 1;
					}
					seekBar.setMax(Math.abs(max));

					TextView mTextView = itemViewHolder.scoreSeekBar
							.getTextValue();
					// An Item_Score of "-1" means not yet scored. In pattern "1" the bar starts
					// empty, or at 0.00 (max) for a deduction item. In any other pattern the full
					// mark is written back into the model, so rendering alone changes the stored
					// score.
					if (current_child_item.Item_Score.equals("-1")) {
						if (getScorePattern(OsceNowScoresPreviousNextActivity.this).equals("1")) {
							if (current_child_item.MSI_Score.contains("-")){
								mTextView.setText("0.00");
								seekBar.setProgress(seekBar.getMax());
							}else{
								mTextView.setText("");
								seekBar.setProgress(0);
							}

						} else {

							seekBar.setProgress(seekBar.getMax());
							String string = String.valueOf(current_child_item.MSI_Score);
							if(string.contains("-")){
								string="0.00";
							}
							current_child_item.Item_Score =string;//初始化分数为满分

							mTextView.setText(string);
						}
					} else {
						BigDecimal scoreStepCurrent = BigDecimal.valueOf(Double.parseDouble(getScoreStep(OsceNowScoresPreviousNextActivity.this)));
						BigDecimal itemScoreB = BigDecimal.valueOf(Double.parseDouble(current_child_item.Item_Score));
						if (current_child_item.MSI_Score.contains("-")){
							// For a deduction item, progress is counted up from the minimum. With
							// Item_Score -1, MSI_Score -3 and step 1, itemScoreB is 2, so progress
							// is 2.
							itemScoreB = BigDecimal.valueOf(Double.parseDouble(current_child_item.Item_Score) - Double.parseDouble(current_child_item.MSI_Score));
						}
						BigDecimal[] decimalsI = itemScoreB.divideAndRemainder(scoreStepCurrent);
						int itemPS;
						if (decimalsI[1].doubleValue() == 0) {
							itemPS = (itemScoreB.divide(new BigDecimal(getScoreStep(OsceNowScoresPreviousNextActivity.this)), 2, BigDecimal.ROUND_HALF_UP)).intValue();
						} else {
							itemPS = (itemScoreB.divide(new BigDecimal(getScoreStep(OsceNowScoresPreviousNextActivity.this)), 2, BigDecimal.ROUND_HALF_UP)).intValue() + 1;
						}
						seekBar.setProgress(Math.abs(itemPS));
						// In standardized-patient mode with pattern "0", the text shows
						// subtractDecimal(Item_Score, MSI_Score), and it is blank when the item
						// holds its full mark. For a deduction item it is blank at 0.00.
						if(isStandardizedPatients(OsceNowScoresPreviousNextActivity.this)
								&&getScorePattern(OsceNowScoresPreviousNextActivity.this).equals("0")) {
							if (current_child_item.MSI_Score.contains("-")) {
								if (current_child_item.Item_Score.equals("0.00")) {
									mTextView.setText("");
								} else {
									mTextView
											.setText(current_child_item.Item_Score);
								}
							} else {
								if (current_child_item.Item_Score
										.equals(current_child_item.MSI_Score)) {
									mTextView.setText("");
								} else {
									mTextView
											.setText(AppUtils.subtractDecimal(current_child_item.Item_Score,current_child_item.MSI_Score,2) );
								}
							}
						}else {
							mTextView
									.setText(current_child_item.Item_Score);

						}
					}

					// Red marks an untouched item. For a normal item that is the full mark; for a
					// deduction item it is 0.00. Any other score uses exam_student_name.
					if (current_child_item.Item_Score.equals(current_child_item.MSI_Score)) {
						if (!current_child_item.MSI_Score.contains("-")){
							mTextView.setTextColor(getResources().getColor(
									R.color.red));
						}else{
							mTextView.setTextColor(getResources().getColor(
									R.color.exam_student_name));
						}
					} else {
						if (!current_child_item.MSI_Score.contains("-")){
							mTextView.setTextColor(getResources().getColor(
									R.color.exam_student_name));
						}else{
							if(current_child_item.Item_Score.equals("0.00")){
								mTextView.setTextColor(getResources().getColor(
										R.color.red));
							}else{
								mTextView.setTextColor(getResources().getColor(
										R.color.exam_student_name));
							}
						}
					}
				} else if (current_child_item.Score_Type.equals("1")) {
					Log.i(LogTags.TAG,"getChildView:11111111111111111111111 ");
					// These rows are set visible every time, because a recycled row may come from
					// a hidden type "0" item.
					itemViewHolder.scoreSeekBar.setVisibility(View.VISIBLE);
					itemViewHolder.item_detail_layout.setVisibility(View.VISIBLE);
					itemViewHolder.scoreSeekBar.setFlag(1);
					itemViewHolder.scoreSeekBar.setChildrenItem(current_child_item);
					itemViewHolder.scoreSeekBar
							.setMaxScore(current_child_item.MSI_Score);
					itemViewHolder.scoreSeekBar.setupOptions(OsceNowScoresPreviousNextActivity.this);
					TextView mTextView = itemViewHolder.scoreSeekBar.getTextValue();
					itemViewHolder.scoreSeekBar.getRateBar();
					// A rating of "-1" means not yet rated. The stored total and the total view
					// are refreshed from within the bind itself.
					if (current_child_item.rating.equals("-1")) {
						if (getScorePattern(OsceNowScoresPreviousNextActivity.this).equals("0")) {
							String string = String.valueOf(current_child_item.MSI_Score);
							if (string.equals("请评分")) {
								current_child_item.Item_Score = string;//初始化分数为满分
							}
						}
						List totalScores = getActualTotalScores(OsceNowScoresPreviousNextActivity.this);
						int lastIndex = currentIndex;
						totalScores
								.set(lastIndex, decimalFormat
										.format(getCurrentScore(OsceNowScoresPreviousNextActivity.this, 1, lastIndex)));
						getTotalScoreView(OsceNowScoresPreviousNextActivity.this)
								.setText(decimalFormat.format(getCurrentScore(OsceNowScoresPreviousNextActivity.this, 1, currentIndex)));
						if (!current_child_item.Item_Score.equals("-1")) {
							if (isStandardizedPatients(OsceNowScoresPreviousNextActivity.this)
									&&getScorePattern(OsceNowScoresPreviousNextActivity.this).equals("0")) {
								if (current_child_item.MSI_Score.equals(current_child_item.Item_Score)) {
									mTextView.setText("");
								} else {
									mTextView.setText(AppUtils.subtractDecimal(current_child_item.Item_Score,current_child_item.MSI_Score,2));
								}
							} else {
								mTextView.setText(current_child_item.Item_Score);
							}
						}
					} else {
						if (isStandardizedPatients(OsceNowScoresPreviousNextActivity.this)
								&&getScorePattern(OsceNowScoresPreviousNextActivity.this).equals("0")) {
							if (current_child_item.MSI_Score.equals(current_child_item.Item_Score)) {
								mTextView.setText("");
							} else {
								mTextView.setText(AppUtils.subtractDecimal(current_child_item.Item_Score,current_child_item.MSI_Score,2));
							}
						} else {
							mTextView.setText(current_child_item.Item_Score);
						}
					}

				} else if (current_child_item.Score_Type.equals("2")) {
					itemViewHolder.scoreSeekBar.setVisibility(View.VISIBLE);
					itemViewHolder.item_detail_layout.setVisibility(View.VISIBLE);
					itemViewHolder.scoreSeekBar.setFlag(2);
					itemViewHolder.scoreSeekBar.setChildrenItem(current_child_item);
					itemViewHolder.scoreSeekBar.setupOptions(OsceNowScoresPreviousNextActivity.this);
					TextView mTextView = itemViewHolder.scoreSeekBar.getTextValue();
					if (!current_child_item.Item_Score.equals("-1")) {
						if (current_child_item.Item_Score.equals("请评分")) {
							mTextView.setText(current_child_item.Item_Score);
						} else {
							if (isStandardizedPatients(OsceNowScoresPreviousNextActivity.this)
									&&getScorePattern(OsceNowScoresPreviousNextActivity.this).equals("0")) {
								if (current_child_item.MSI_Score.equals(current_child_item.Item_Score)) {
									mTextView.setText("");
								} else {
									mTextView.setText(AppUtils.subtractDecimal(current_child_item.Item_Score,current_child_item.MSI_Score,2));
								}
							} else {
								mTextView.setText(current_child_item.Item_Score);
							}


						}
					}

					ToggleButton toggleButton = itemViewHolder.scoreSeekBar.getYesOrNo();
					// A yesorno of "-1" means unanswered. In pattern "0" it is given the full mark
					// and a checked toggle, unless Item_Score holds the "请评分" marker. "0" means
					// unchecked; any other value means checked.
					if(current_child_item.yesorno.equals("-1")){
						if (getScorePattern(OsceNowScoresPreviousNextActivity.this).equals("0")) {

							String string = String.valueOf(current_child_item.MSI_Score);
							if (!current_child_item.Item_Score.equals("请评分")) {
								current_child_item.Item_Score = string;//初始化分数为满分
								setToggleViewIsFirst(OsceNowScoresPreviousNextActivity.this, false);
								toggleButton.setChecked(true);
							}

						}
						List totalScores = getActualTotalScores(OsceNowScoresPreviousNextActivity.this);
						int lastIndex = currentIndex;
						totalScores
								.set(lastIndex, decimalFormat
										.format(getCurrentScore(OsceNowScoresPreviousNextActivity.this, 1, lastIndex)));
					}else if (current_child_item.yesorno.equals("0")){
						setToggleViewIsFirst(OsceNowScoresPreviousNextActivity.this, true);
						toggleButton.setChecked(false);

					}else{
						setToggleViewIsFirst(OsceNowScoresPreviousNextActivity.this, false);
						toggleButton.setChecked(true);
					}
					TextView detialContent = itemViewHolder.scoreSeekBar.getDetailValue();
					detialContent.setText(current_child_item.detail);
					if (current_child_item.Item_Score.equals(current_child_item.MSI_Score)) {
						mTextView.setTextColor(getResources().getColor(
								R.color.red));
					} else {
						mTextView.setTextColor(getResources().getColor(
								R.color.exam_student_name));
					}

				}

			}catch (NumberFormatException e) {
				e.printStackTrace();
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}

			return convertView;
		}
	}

}
