package com.velmelix.webview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import app.score.WeakImageSpan;
import app.scoring.AppUtils;
import app.scoring.ViewUtils;
import app.common.LogTags;
import com.tormeza.model.MarkSheet;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class ScoreActivity extends Activity {
    public MarkSheet.MarkData markData;
    public String examName;
    public SharedPreferences sharedPreferences;
    public String stationName;
    public TextToSpeech textToSpeech;
    public GlobalSetting globalSetting;
    public ImageView photoView;
    public LinearLayout contentLayout;
    public TextView titleView;
    public TextView nameView;
    public TextView timeView;
    public TextView scoreView;
    public TextView totalView;
    public ExpandableListView listView;
    public String markId;
    public MarkSheet markSheet;
    public long startTime;
    public ScoreHelper scoreHelper;
    public Timer timer;
    public ArrayList<HashMap<String, Object>> dataList;
    public Boolean canScore = enabled = Boolean.TRUE;
    public boolean autoSave;
    public boolean paused;
    public List<TextView> scoreViews;

    // 孩子节点内容
    public class ChildViewHolder {
        public TextView itemText;

        public LinearLayout itemLayout;

        // 分值
        public TextView scoreText;
        // 分值进度条
        public SegmentSeekBarView seekBar;
        public LinearLayout childLayout;
    }

    // 打分项Adapter
    public class ScoreListAdapter extends BaseExpandableListAdapter {
        public Context context;

        /**
         * This binds one scoring item. Score_Type "0" uses a stepped slider, "1" a rating bar and
         * "2" a yes/no toggle.
         */
        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {

            context.getSharedPreferences("user_info", 0);


            // Two fixed decimals, so 7.5 becomes "7.50". This matches the text already in the
            // submit view and makes the comparison below meaningful.
            final DecimalFormat df = new DecimalFormat("0.00");//采用定点的格式输出评分数字


            ChildViewHolder holder;
            if (convertView == null) {
                getLayoutInflater();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_semgent_child_layout, null);
                holder = new ChildViewHolder();
                holder.itemText = (TextView) convertView.findViewById(R.id.itemTextView);
                holder.itemText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                // This only runs on inflation, so each row view is added once however often it is
                // recycled.
                scoreViews.add(holder.itemText);

                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_Layout);
                if (holder.itemLayout != null) {
                    ViewUtils.adaptLayout(holder.itemLayout, true);
                }
                holder.itemText.setTextSize(getColumnCount(ScoreActivity.this));
                holder.scoreText = (TextView) convertView.findViewById(R.id.scoreText);
                holder.seekBar = (SegmentSeekBarView) convertView.findViewById(R.id.seekBar1);
                holder.childLayout = (LinearLayout) convertView.findViewById(R.id.childLayout);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            holder.itemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // The holder is captured for the listener, which is recreated on every bind so it
            // always refers to the current row.
            final ChildViewHolder finalHolder = holder;

            try {
                if (markSheet == null && markData == null) {
                    return convertView;
                }
                // Groups not yet loaded get the inflated view back with no data bound.
                if (groupPosition >= markData.item_list.size())//如果还没加载完
                    return convertView;
                final MarkSheet.children_item item = markData.item_list.get(groupPosition).children_item_list.get(childPosition);

                // The tag holds MSI_ID, and setTextLabel reads it back to label this row.
                holder.itemText.setTag(item.MSI_ID);
                // A null remark is normalised to "" so the equality check cannot throw. A
                // non-empty remark adds the hint icon.
                if (item.remark == null) {
                    item.remark = "";
                }
                if (item.remark.equals("")) {
                    holder.itemText.setText(URLDecoder.decode(item.MSI_Item, "UTF-8"));

                    setTextLabel(ScoreActivity.this, holder.itemText.getTag().toString(), holder.itemText);
                } else {

                    holder.itemText.setText(URLDecoder.decode(item.MSI_Item, "UTF-8"));

                    Spannable spannable = new SpannableStringBuilder(URLDecoder.decode(item.MSI_Item, "UTF-8") + "  icon");

                    // 用图标替换末尾的 "icon" 文字
                    spannable.setSpan(new WeakImageSpan(ScoreActivity.this, R.drawable.small_hint, 1),
                            URLDecoder.decode(item.MSI_Item, "UTF-8").length() + 2, URLDecoder.decode(item.MSI_Item, "UTF-8").length() + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.itemText.setText(spannable);
                }
                // Deduction items have a negative MSI_Score, so their best possible score shown is
                // 0.00.
                if (item.Score_Type.equals("0") && item.MSI_Score.contains("-")) {
                    holder.scoreText.setText("0.00");
                } else {

                    holder.scoreText.setText(item.MSI_Score);//分项的值
                }
                holder.seekBar.setGroupId(groupPosition);
                holder.seekBar.setChildId(childPosition);
                holder.seekBar.setScore(isTimeUp(ScoreActivity.this));
                holder.seekBar.setOnSegmentViewClickListener(new SegmentSeekBarView.OnSegmentClickListener() {
                    @Override
                    public void onSegmentClick(int groupId, int childId, View view, HashMap<String, Object> map) {
                        // When both flags are set, the exam is started before this score change is
                        // applied.
                        if (getIsScored(ScoreActivity.this) && isLoading(ScoreActivity.this)) {
                            Log.i(LogTags.tag, "dbNoScoreBoo");
                            startExam(ScoreActivity.this);
                        }
                        // The item is looked up again from the ids the slider reports, rather than
                        // taken from the bound row. The lookup still indexes markData by those
                        // ids.
                        MarkSheet.children_item item = markData.item_list.get(groupId).children_item_list.get(childId);
                        String totalScore = ((String) map.get("totalScore"));
                        if (map.containsKey("rating")) {
                            item.rating = (String) map.get("rating");
                            if (globalSetting.getLoginInfo().E_ID == null) {
                                if (item.item_detail_list != null && item.item_detail_list.size() > 0) {
                                    for (int i = 0; i < item.item_detail_list.size(); i++) {
                                        // Every detail entry whose score string equals the total
                                        // is checked, so the last match wins. This only runs when
                                        // the login has no E_ID.
                                        if (item.item_detail_list.get(i).MSIRD_Score.equals(totalScore)) {
                                            item.MSIRD_Item = item.item_detail_list.get(i).MSIRD_Item;
                                        }
                                    }
                                }
                            }
                        }
                        if (map.containsKey("detailContent")) {//评分细则
                            item.detail = (String) map.get("detailContent");
                        }
                        if (map.containsKey("yesorno")) {
                            item.yesorno = (String) map.get("yesorno");
                            if (globalSetting.getLoginInfo().E_ID == null) {
                                item.MSIRD_Item = (String) map.get("detailContent");
                            }
                        }
                        // An empty total from the slider clears the item back to the unscored
                        // marker "-1". Only a real value is pushed back into the slider.
                        if (totalScore.equals("")) {
                            item.Item_Score = "-1";
                        } else {
                            item.Item_Score = totalScore;//总分
                            finalHolder.seekBar.setMSI_RealScore(totalScore);
                        }
                        // All rows are rebound only when the shown total no longer matches the
                        // score, or when the change affects other rows' text. That means a rating,
                        // a yes/no, or a deduction item. Fixed two-decimal formatting keeps the
                        // string comparison exact.
                        if (!df.format(getItemScore(ScoreActivity.this, 1)).equals(getSubmitView(ScoreActivity.this).getText()) || map.containsKey("rating") || map.containsKey("yesorno") || item.MSI_Score.contains("-")) {
                            notifyDataSetChanged();
                        }

                        getSubmitView(ScoreActivity.this).setText(df.format(fetchA1(ScoreActivity.this, 1)));
                        Log.e("zdz2", "zdz2");
                        // Nothing happens without login info. With no E_ID, a running countdown is
                        // restarted; otherwise the loading flag is turned on.
                        if (globalSetting.getLoginInfo() != null) {
                            if (globalSetting.getLoginInfo().E_ID == null && isLoading(ScoreActivity.this)) {
                                restartCountdown(ScoreActivity.this);
                            } else if (globalSetting.getLoginInfo().E_ID == null) {
                                setLoading(ScoreActivity.this, true);
                            }
                        }
                    }
                });

                if (item.Score_Type.equals("0")) {
                    // The slider is hidden for items worth 0.00, and for every item when the
                    // IsSign extra is present.
                    if (item.MSI_Score.equals("0.00") || getIntent().getStringExtra("IsSign") != null) {
                        holder.seekBar.setVisibility(View.GONE);
                        holder.childLayout.setVisibility(View.GONE);
                    } else {
                        holder.seekBar.setVisibility(View.VISIBLE);
                        holder.childLayout.setVisibility(View.VISIBLE);
                    }
                    holder.seekBar.setFlag(0);
                    holder.seekBar.reset();
                    holder.seekBar.setProgressStep(getExamId(ScoreActivity.this));
                    // A deduction item slides from its negative MSI_Score up to 0.00. A positive
                    // item slides from empty up to MSI_Score.
                    if (item.MSI_Score.contains("-")) {
                        holder.seekBar.setMinimumValue(item.MSI_Score);
                        holder.seekBar.setMaxScore("0.00");
                    } else {
                        holder.seekBar.setMinimumValue("");
                        holder.seekBar.setMaxScore(item.MSI_Score);
                    }
                    holder.seekBar.setMSI_RealScore(item.Item_Score);

                    SeekBar s = holder.seekBar.getSb();

                    // The step comes from getExamId and must parse as a number. A non-numeric step
                    // is caught below as NumberFormatException, and the row is returned only
                    // partly bound.
                    BigDecimal motherScore = BigDecimal.valueOf(Double.parseDouble(getExamId(ScoreActivity.this)));
                    BigDecimal childScore = BigDecimal.valueOf(Double.parseDouble(item.MSI_Score));

                    System.out.println(childScore.divideAndRemainder(motherScore)[1]);
                    int progress;

                    // The slider max is the number of steps of size getExamId that fit in
                    // MSI_Score, plus one when there is a remainder. The quotient is rounded to
                    // two places and then truncated by intValue. For 5 with step 0.5 the quotient
                    // is 10.00, giving 10. For 5 with step 2 it is 2.50, which truncates to 2, and
                    // the remainder 1 adds one for 3.
                    if (childScore.divideAndRemainder(motherScore)[1].doubleValue() == 0) {
                        progress = childScore.divide(new BigDecimal(getExamId(ScoreActivity.this)), 2, BigDecimal.ROUND_HALF_UP).intValue();
                    } else {
                        progress = childScore.divide(new BigDecimal(getExamId(ScoreActivity.this)), 2, BigDecimal.ROUND_HALF_UP).intValue() + 1;
                    }
                    // Deduction items give a negative step count, so the absolute value is used
                    // for the slider size.
                    s.setMax(Math.abs(progress));
                    final TextView score = holder.seekBar.getTextValue();

                    // "-1" marks an item with no score yet. When getPaperId is "1", positive items
                    // start at 0 and deduction items start at the max position. Otherwise the item
                    // is prefilled with full marks, with deductions clamped to "0.00". The value
                    // is written back to the item so the recomputed total includes it.
                    if (item.Item_Score.equals("-1")) {
                        if (getPaperId(ScoreActivity.this).equals("1")) {
                            if (item.MSI_Score.contains("-")) {//负分
                                score.setText("");
                                s.setProgress(s.getMax());
                            } else {//正分
                                score.setText("");
                                s.setProgress(0);
                            }
                        } else {
                            s.setProgress(s.getMax());
                            String tmp = String.valueOf(item.MSI_Score);
                            if (tmp.contains("-"))
                                tmp = "0.00";
                            item.Item_Score = tmp;
                            score.setText(tmp);
                        }
                        getSubmitView(ScoreActivity.this).setText(df.format(fetchA1(ScoreActivity.this, 1)));
                        Log.e("zdz3", "zdz3");
                    } else {
                        BigDecimal bc1 = null;
                        BigDecimal motherscore = BigDecimal.valueOf(Double.parseDouble(getExamId(ScoreActivity.this)));

                        if (item.Item_Score.equals("请评分")) {//请评分
                            if (item.MSI_Score.contains("-")) {//负分
                                bc1 = BigDecimal.valueOf(Double.parseDouble(item.MSI_Score));
                            } else {//正分
                                if (getPaperId(ScoreActivity.this).equals("1")) {
                                    bc1 = BigDecimal.valueOf(Double.parseDouble("0.00"));
                                    s.setProgress(0);
                                } else {
                                    bc1 = BigDecimal.valueOf(Double.parseDouble(item.MSI_Score));
                                    s.setProgress(s.getMax());
                                }
                            }
                        } else {
                            bc1 = BigDecimal.valueOf(Double.parseDouble(item.Item_Score));
                            if (item.MSI_Score.contains("-")) {//负分
                                // For a deduction item the progress counts from the minimum. With
                                // MSI_Score -3 and Item_Score -1, the offset is -1 - (-3) = 2,
                                // which gives 2 steps with step 1.
                                bc1 = BigDecimal.valueOf(Double.parseDouble(item.Item_Score) - Double.parseDouble(item.MSI_Score));
                            }
                        }
                        // This uses the same step rounding as the slider max, so a stored score
                        // lines up with the step it was set from.
                        BigDecimal bc2 = bc1.divideAndRemainder(motherscore)[1];
                        int p2;
                        if (bc2.doubleValue() == 0) {
                            p2 = bc1.divide(new BigDecimal(getExamId(ScoreActivity.this)), 2, BigDecimal.ROUND_HALF_UP).intValue();
                        } else {
                            p2 = bc1.divide(new BigDecimal(getExamId(ScoreActivity.this)), 2, BigDecimal.ROUND_HALF_UP).intValue() + 1;
                        }
                        s.setProgress(Math.abs(p2));

                        if (getRecorded(ScoreActivity.this)) {
                            // In subtract mode a positive item shows points lost, Item_Score minus
                            // MSI_Score. For 3.00 out of 5.00 that shows -2.00, and full marks
                            // show blank. A deduction item shows its own value, and blank at 0.00.
                            if (getPaperId(ScoreActivity.this).equals("0")) {//相减
                                if (!item.MSI_Score.contains("-")) {
                                    if (item.Item_Score.equals(item.MSI_Score)) {
                                        score.setText("");
                                    } else {
                                        score.setText(AppUtils.subtractDecimal(item.Item_Score, item.MSI_Score, 2));
                                    }
                                } else {//负分
                                    if (item.Item_Score.equals("0.00")) {
                                        score.setText("");
                                    } else {
                                        score.setText(item.Item_Score);//不减
                                    }
                                }
                            } else {
                                score.setText(item.Item_Score);//不减
                            }
                        } else {
                            score.setText(item.Item_Score);//不减
                        }
                    }

                    // Red marks an item that lost nothing: a positive item at its maximum, or a
                    // deduction item at 0.00. Blue marks everything else, including a deduction
                    // item at its full deduction.
                    if (item.Item_Score.equals(item.MSI_Score)) {
                        if (item.MSI_Score.contains("-")) {//负分
                            score.setTextColor(getResources().getColor(R.color.blue));
                        } else {
                            score.setTextColor(getResources().getColor(R.color.red));
                        }
                    } else {
                        if (item.MSI_Score.contains("-")) {//负分
                            if (item.Item_Score.equals("0.00")) {
                                score.setTextColor(getResources().getColor(R.color.red));
                            } else {
                                score.setTextColor(getResources().getColor(R.color.blue));
                            }
                        } else {
                            score.setTextColor(getResources().getColor(R.color.blue));
                        }
                    }
                } else if (item.Score_Type.equals("1")) {
                    holder.seekBar.setVisibility(View.VISIBLE);
                    holder.scoreText.setVisibility(View.VISIBLE);
                    holder.seekBar.setFlag(1);
                    holder.seekBar.setChildrenItem(item);
                    holder.seekBar.bindActivity(ScoreActivity.this);
                    final TextView score = holder.seekBar.getTextValue();
                    holder.seekBar.getRateBar();
                    if (item.rating.equals("-1")) {
                        if (getPaperId(ScoreActivity.this).equals("0")) {//相减
                            String tmp = String.valueOf(item.MSI_Score);
                            // Item_Score is overwritten only when MSI_Score itself holds the
                            // placeholder text.
                            if (tmp.equals("请评分"))
                                item.Item_Score = tmp;
                            getSubmitView(ScoreActivity.this).setText(df.format(fetchA1(ScoreActivity.this, 1)));
                            Log.e("zdz4", "zdz4");
                            if (getRecorded(ScoreActivity.this)) {
                                if (getPaperId(ScoreActivity.this).equals("0")) {//相减
                                    if (item.MSI_Score.equals(item.Item_Score)) {
                                        score.setText("");
                                    } else {
                                        score.setText(AppUtils.subtractDecimal(item.Item_Score, item.MSI_Score, 2));
                                    }
                                } else {
                                    score.setText(item.Item_Score);//不减
                                }
                            } else {
                                score.setText(item.Item_Score);//不减
                            }

                        }
                    } else {
                        if (getRecorded(ScoreActivity.this)) {
                            if (getPaperId(ScoreActivity.this).equals("0")) {//相减
                                if (item.MSI_Score.equals(item.Item_Score)) {
                                    score.setText("");
                                } else {
                                    score.setText(AppUtils.subtractDecimal(item.Item_Score, item.MSI_Score, 2));
                                }
                            } else {
                                score.setText(item.Item_Score);//不减
                            }
                        } else {
                            score.setText(item.Item_Score);//不减
                        }
                    }

                    if (item.Item_Score.equals(item.MSI_Score)) {
                        score.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        score.setTextColor(getResources().getColor(R.color.blue));
                    }
                    if (getIntent().getStringExtra("IsSign") != null) {
                        holder.seekBar.setVisibility(View.GONE);
                        holder.childLayout.setVisibility(View.GONE);
                    } else {
                        holder.seekBar.setVisibility(View.VISIBLE);
                        holder.childLayout.setVisibility(View.VISIBLE);
                    }
                } else if (item.Score_Type.equals("2")) {
                    holder.seekBar.setVisibility(View.VISIBLE);
                    holder.scoreText.setVisibility(View.VISIBLE);
                    holder.seekBar.setFlag(2);
                    holder.seekBar.setChildrenItem(item);
                    holder.seekBar.reset();
                    TextView score = holder.seekBar.getTextValue();
                    if (!item.Item_Score.equals("-1")) {
                        if (item.Item_Score.equals("请评分")) {
                            score.setText(item.Item_Score);
                        } else {
                            if (getRecorded(ScoreActivity.this)) {
                                if (getPaperId(ScoreActivity.this).equals("0")) {//相减
                                    if (item.MSI_Score.equals(item.Item_Score)) {
                                        score.setText("");
                                    } else {
                                        score.setText(AppUtils.subtractDecimal(item.Item_Score, item.MSI_Score, 2));
                                    }
                                } else {
                                    score.setText(item.Item_Score);//不减
                                }
                            } else {
                                score.setText(item.Item_Score);//不减
                            }
                        }
                    }
                    ToggleButton yesOrNo = holder.seekBar.getYesOrNo();
                    // "-2" leaves the toggle untouched. "-1" is unset: in subtract mode a rated
                    // item is prefilled with full marks and checked. "0" unchecks the toggle and
                    // sets loading on. Any other value checks it and sets loading off.
                    if (!item.yesorno.equals("-2")) {
                        if (item.yesorno.equals("-1")) {
                            if (getPaperId(ScoreActivity.this).equals("0")) {//相减
                                String tmp = String.valueOf(item.MSI_Score);
                                if (!item.Item_Score.equals("请评分")) {
                                    item.Item_Score = tmp;
                                    setLoading(ScoreActivity.this, false);
                                    yesOrNo.setChecked(true);
                                }
                            }
                            getSubmitView(ScoreActivity.this).setText(df.format(fetchA1(ScoreActivity.this, 1)));
                            Log.e("zdz5", "zdz5");
                        } else if (item.yesorno.equals("0")) {
                            setLoading(ScoreActivity.this, true);
                            yesOrNo.setChecked(false);
                        } else {
                            setLoading(ScoreActivity.this, false);
                            yesOrNo.setChecked(true);
                        }
                    }

                    final TextView detailScore = holder.seekBar.getDetailValue();
                    if (item.detail == null || item.detail.equals("")) {//评分细则为空时
                        // The "no" answer ("0") uses detail entry 0 and any other answer uses
                        // entry 1, so at least two entries are required. No description is shown
                        // while the item still reads the placeholder.
                        if (item.item_detail_list != null && item.item_detail_list.size() > 1 && !item.Item_Score.equals("请评分")) {//且细则不止一种，请评分时不显示细则描述
                            if (item.yesorno.equals("0")) {
                                detailScore.setText(item.item_detail_list.get(0).MSIRD_Item);
                            } else {
                                detailScore.setText(item.item_detail_list.get(1).MSIRD_Item);
                            }
                        }
                    } else {
                        detailScore.setText(item.detail);
                    }
                    if (item.Item_Score.equals(item.MSI_Score)) {
                        score.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        score.setTextColor(getResources().getColor(R.color.blue));
                    }

                    if (getIntent().getStringExtra("IsSign") != null) {
                        holder.seekBar.setVisibility(View.GONE);
                        holder.childLayout.setVisibility(View.GONE);
                    } else {
                        holder.seekBar.setVisibility(View.VISIBLE);
                        holder.childLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }
}
