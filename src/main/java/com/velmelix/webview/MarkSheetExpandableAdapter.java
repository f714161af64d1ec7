/*
 * Backs an expandable scoring grid where each group is a scoring item and each child row holds one
 * cell per entry of dataList, so the entries act as columns. Group and child counts come from the
 * entry at selectedPosition, while group and child views loop over every entry, reading its
 * MarkData under the "markSheet" key and taking row heights from the parsed MarkSheetHigh. Child
 * cells are SegmentSeekBarViewForNewGroup views whose click callback writes the new score into the
 * matching children_item, calls the ScoreChangeListener, then rewrites that group's subtotal cell.
 * Header cells are recorded in textViewList when group views are built so the callback can find
 * them, and preferences read once in the constructor decide the step size, display mode and
 * huliCheck display.
 */
package com.velmelix.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.score.LayoutHolder;
import app.score.ScoreRowHolder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.MarkSheetHigh;

import app.scoring.ViewUtils;
import app.scoring.AppUtils;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Views are inflated fresh on every bind and convertView is never reused, so each bind rebuilds
 * every cell of a row from the current data.
 */
public class MarkSheetExpandableAdapter extends BaseExpandableListAdapter {

    public Context context;
    public List<HashMap<String, Object>> dataList;
    /**
     * Index into dataList of the entry that decides group and child counts; it starts at 0 and
     * nothing in this adapter changes it.
     */
    public int selectedPosition;
    /**
     * Group-header subtotal cells, one map per group and column with keys "groupPosition" and
     * "position" (both Integer) and "textView"; getGroupView keeps at most one entry per pair and
     * the click callback looks cells up here.
     */
    public ArrayList<HashMap<String, Object>> textViewList = new ArrayList<HashMap<String, Object>>();
    public int itemWidth;
    /**
     * Slider step as a decimal string, from the "progressStep" preference or "1"; it is parsed
     * with Double.parseDouble and used as a BigDecimal divisor, so it must be numeric and
     * non-zero.
     */
    public String progressStep;
    /**
     * Display mode from the "modelValue" preference or "0": under "0" unscored items default to
     * their full mark, while "1" leaves them at 0.00 and keeps header subtotals at zero.
     */
    public String modelValue;
    /**
     * True only when the "huliCheck" preference is exactly "true"; together with mode "0" it
     * changes what score cells show.
     */
    public boolean huliChecked = false;
    /**
     * Row heights per group (groupHigh) and per child (childHigh), parsed from the JSON handed to
     * the constructor or to setHighData.
     */
    public MarkSheetHigh highData;
    /**
     * Receives every score change together with the index of the column that changed.
     */
    public ScoreChangeListener listener;
    /**
     * Its login info decides whether a click also writes back MSIRD_Item.
     */
    public GlobalSetting globalSetting;

    /**
     * Preferences are read only here, so later changes to "user_info" are not seen until a new
     * adapter is built.
     */
    public MarkSheetExpandableAdapter(Context context, int width, List<HashMap<String, Object>> dataList, Object json1) {
        this.context = context;
        this.dataList = dataList;
        this.itemWidth = width;
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<MarkSheetHigh>() {
        }.getType();
        // json1.toString() must be JSON for MarkSheetHigh; Gson throws on malformed input, so
        // construction fails then.
        this.highData = gson.fromJson(json1.toString(), type);
        SharedPreferences preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (preferences.contains("progressStep")) {
            this.progressStep = preferences.getString("progressStep", null);
        } else {
            this.progressStep = "1";
        }
        if (preferences.contains("modelValue")) {
            this.modelValue = preferences.getString("modelValue", null);
        } else {
            this.modelValue = "0";
        }

        if (preferences.contains("huliCheck")) {
            String s = preferences.getString("huliCheck", null);

            if (s.equals("true")) {
                huliChecked = true;
            } else {
                huliChecked = false;
            }
        } else {
            huliChecked = false;
        }

        // Both casts throw ClassCastException unless the context implements ScoreChangeListener
        // and its application is a GlobalSetting.
        listener = (ScoreChangeListener) context;
        globalSetting = (GlobalSetting)context.getApplicationContext();

    }

    /**
     * The given list is used as passed in and every row is redrawn.
     */
    public void setDataList(List<HashMap<String, Object>> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Reparses the row heights and redraws so new groupHigh and childHigh values take effect.
     */
    public void setHighData(Object json1) {
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<MarkSheetHigh>() {
        }.getType();
        this.highData = gson.fromJson(json1.toString(), type);
        notifyDataSetChanged();
    }

    /**
     * Resolves through the selected column only; a group with no child list returns the group
     * itself, which stops once getChildrenCount has stored a one-child list for it.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        HashMap<String, Object> map = dataList.get(selectedPosition);
        MarkSheet.MarkData data = (MarkSheet.MarkData) map.get("markSheet");
        Object item;
        if (data.item_list.get(groupPosition).children_item_list == null) {
            item = data.item_list.get(groupPosition);

        } else {
            item = data.item_list.get(groupPosition).children_item_list.get(childPosition);
        }

        return item;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Implemented by the host context; called with the whole column list and the index of the
     * column whose score changed.
     */
    public interface ScoreChangeListener {
        void onItemScoreChanged(List<HashMap<String, Object>> dataList, int selectedPosition);
    }

    /**
     * Every column must hold a children_item_list with an entry at childPosition for this group,
     * because only the selected column gets one synthesized by getChildrenCount.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.score_row_sub, null);
        final LayoutHolder holder = new LayoutHolder();
        holder.rowLayout = (LinearLayout) view.findViewById(R.id.rowLayout);
        for (int child = 0; child < dataList.size(); child++) {
            HashMap<String, Object> map = dataList.get(child);
            MarkSheet.MarkData data = (MarkSheet.MarkData) map.get("markSheet");
            final MarkSheet.children_item subItem = data.item_list.get(groupPosition).children_item_list.get(childPosition);
            final SegmentSeekBarViewForNewGroup segmentView = new SegmentSeekBarViewForNewGroup(context, itemWidth);
            segmentView.setTag(child);

            if (groupPosition < data.item_list.size()) {
                Log.i("sss", "" + selectedPosition);
            }


            // Score_Type "0" is a slider, "1" a rating built from the child item, "2" a yes/no
            // toggle with detail text; any other value leaves the cell with only its click
            // listener and sizing.
            if (subItem.Score_Type.equals("0")) {
                //显示模式
                segmentView.setFlag(0);

                segmentView.buildContent();
                //设置进度条改变值
                segmentView.setProgressStep(progressStep);
                //设置进度条最大分数

                segmentView.setMaxScore(subItem.MSI_Score);

                // A minus sign marks a deduction item: its full mark becomes the slider minimum
                // and the maximum becomes 0.00.
                if (subItem.MSI_Score.contains("-")) {
                    segmentView.setMinimumValue(subItem.MSI_Score);
                    segmentView.setMaxScore("0.00");


                } else {
                    segmentView.setMaxScore(subItem.MSI_Score);

                }
                segmentView.setMSI_RealScore(subItem.Item_Score);
                //添加tag
                segmentView.setGroupId(groupPosition);
                segmentView.setChildId(childPosition);

                SeekBar sb = segmentView.getSb();


                // The slider counts steps, not points: max is |full mark / step| when it divides
                // evenly, else one more so a partial last step can be reached. With step 1, full
                // mark 5 gives 5, 2.5 gives remainder 0.5 and 2 + 1 = 3, and -3 gives 3.
                BigDecimal b1 = BigDecimal.valueOf(Double.parseDouble(progressStep));
                BigDecimal b2 = BigDecimal.valueOf(Double.parseDouble(subItem.MSI_Score));
                System.out.println(b2.divideAndRemainder(b1)[1]);

                if (b2.divideAndRemainder(b1)[1].doubleValue() == 0) {
                    sb.setMax(Math.abs(b2.divide(new BigDecimal(progressStep), 2, BigDecimal.ROUND_HALF_UP).intValue()));
                } else {
                    sb.setMax(1 + Math.abs(b2.divide(new BigDecimal(progressStep), 2, BigDecimal.ROUND_HALF_UP).intValue()));
                }

                final TextView  textValue = segmentView.getTextValue();


                // "-1" means the item has not been scored yet.
                if (subItem.Item_Score.equals("-1")) {
                    // Mode "1" shows 0.00 with the thumb at the zero end, which is the right-hand
                    // end for a deduction item whose range runs up to 0.
                    if (modelValue.equals("1")) {
                        if (subItem.MSI_Score.contains("-")) {
                            textValue.setText("0.00");
                            sb.setProgress(sb.getMax());
                        } else {

                            textValue.setText("0.00");
                            sb.setProgress(0);
                        }

                    } else {
                        // Other modes fill in the full mark, or 0.00 for a deduction item, and
                        // store it in Item_Score, so the unscored state is replaced the first time
                        // the row is drawn.
                        sb.setProgress(sb.getMax());

                        String score = String.valueOf(subItem.MSI_Score);

                        if (score.contains("-")) {
                            score = "0.00";
                        }
                        subItem.Item_Score = score;

                        // With huliCheck on in mode "0", the cell shows AppUtils.subtractDecimal
                        // of score and full mark instead of the score, and stays empty at full
                        // mark or for a deduction item.
                        if (huliChecked && modelValue.equals("0")) {
                            if (subItem.Item_Score.equals(subItem.MSI_Score) || subItem.MSI_Score.contains("-")) {
                                textValue.setText("");
                            } else {
                                textValue.setText(AppUtils.subtractDecimal(subItem.Item_Score, subItem.MSI_Score, 2));
                            }
                        } else {
                            textValue.setText(subItem.Item_Score);
                        }
                    }


                } else {

                    // The "请评分" marker is not a number, so the thumb is not positioned for it.
                    if (!subItem.Item_Score.equals("请评分")) {


                        String score = subItem.Item_Score;
                        // For a deduction item progress is measured from the minimum: full mark -3
                        // and score -1 give -1 - (-3) = 2.
                        if (subItem.MSI_Score.contains("-")) {
                            score = BigDecimal.valueOf(Double.parseDouble(subItem.Item_Score)).subtract(BigDecimal.valueOf(Double.parseDouble(subItem.MSI_Score))).toString();
                        }
                        // Partial steps round up: with step 0.5, a score of 1.2 gives quotient 2
                        // and remainder 0.2, so progress 3.
                        BigDecimal[] y = BigDecimal.valueOf(Double.parseDouble(score)).divideAndRemainder(BigDecimal.valueOf(Double.parseDouble(progressStep)));
                        sb.setProgress(Math.abs(y[0].intValue() + (y[1].signum() == 0 ? 0 : 1)));
                    }
                    // Ordinary items show nothing at full mark and leave the text as built for the
                    // marker; deduction items show nothing at 0.00.
                    if (huliChecked && modelValue.equals("0")) {
                        if (!subItem.MSI_Score.contains("-")) {
                            if (subItem.Item_Score.equals(subItem.MSI_Score)) {
                                textValue.setText("");
                            } else if (!subItem.Item_Score.equals("请评分")) {

                                textValue.setText(AppUtils.subtractDecimal(subItem.Item_Score, subItem.MSI_Score, 2));
                            }
                        } else {
                            if (subItem.Item_Score.equals("0.00")) {
                                textValue.setText("");
                            } else {
                                textValue.setText(subItem.Item_Score);
                            }

                        }
                    } else {
                        textValue.setText(subItem.Item_Score);
                    }
                }


            } else if (subItem.Score_Type.equals("1")) {
                segmentView.setGroupId(groupPosition);
                segmentView.setChildId(childPosition);
                segmentView.setMSI_RealScore(subItem.Item_Score);
                segmentView.setFlag(1);
                segmentView.setChildrenItem(subItem);
                segmentView.buildContent();
                //回显示
                if (subItem.rating.equals("-1") && modelValue.equals("0")) {
                    // This runs after buildContent and setMSI_RealScore, so in mode "0" an unrated
                    // item ("-1") gets its full mark stored while this cell was built with the old
                    // score.
                    subItem.Item_Score = String.valueOf(subItem.MSI_Score);
                }
                TextView textView = segmentView.getTextValue();
            } else if (subItem.Score_Type.equals("2")) {

                segmentView.setGroupId(groupPosition);
                segmentView.setChildId(childPosition);
                segmentView.setMSI_RealScore(subItem.Item_Score);
                segmentView.setFlag(2);
                segmentView.setChildrenItem(subItem);
                segmentView.buildContent();
                TextView textValue = segmentView.getTextValue();

                // A "-1" score leaves the text as built; the marker shows empty text.
                if (!subItem.Item_Score.equals("-1")) {
                    if (subItem.Item_Score == null || subItem.Item_Score.equals("请评分")) {
                        textValue.setText("");
                    } else {

                        textValue.setText(subItem.Item_Score);
                    }
                }
                ToggleButton tb = segmentView.getYesOrNo();

                // yesorno "-1" means no choice yet: the marker unchecks, in mode "0" any other
                // score is reset to the full mark and checked, and in other modes the toggle stays
                // as built; "0" unchecks and every other value checks.
                if (subItem.yesorno.equals("-1")) {
                    if (subItem.Item_Score == null || subItem.Item_Score.equals("请评分")) {
                        tb.setChecked(false);
                    } else {
                        if (modelValue.equals("0")) {
                            subItem.Item_Score = String.valueOf(subItem.MSI_Score);
                            tb.setChecked(true);
                        }
                    }
                    Log.i("lll", "onItemClick13");

                } else if (subItem.yesorno.equals("0")) {
                    tb.setChecked(false);
                } else {
                    tb.setChecked(true);
                }

                TextView detailValue = segmentView.getDetailValue();
                detailValue.setText(subItem.detail);

                // Scoring is enabled only when MarkSheetNumber2 is "0"; the flag goes through the
                // shared scoreEnabled field before reaching this cell.
                if (data.MarkSheetNumber2.equals("0")) {
                    scoreEnabled = true;
                } else {
                    scoreEnabled = false;
                }

                segmentView.setScore(scoreEnabled);

            }
            //注册回调
            segmentView.setOnSegmentViewClickListener(new SegmentSeekBarViewForNewGroup.SegmentClickListener() {
                // position is the column index and selects the child from that column, not from
                // selectedPosition; data carries "totalScore" (the new score, empty meaning
                // unscored) plus optional "rating", "detailContent" and "yesorno".
                @Override
                public void onSegmentClick(final int curGroupId, final int curChildId, final View view, final HashMap<String, Object> data, int position) {
                    MarkSheet.MarkData hashData = (MarkSheet.MarkData) dataList.get(position).get("markSheet");
                    MarkSheet.children_item curData = hashData.item_list.get(curGroupId).children_item_list.get(curChildId);
                    //回写数据
                    String score = (String) data.get("totalScore");
                    if (data.containsKey("rating")) {

                        curData.rating = (String) data.get("rating");
                        // With no E_ID in the login info, MSIRD_Item takes the label of the detail
                        // entry whose MSIRD_Score equals the new score; if several match the last
                        // one wins, and with no match the old label stays.
                        if (getGlobalSetting(MarkSheetExpandableAdapter.this).getLoginInfo().E_ID == null) {
                            if (curData.item_detail_list != null && curData.item_detail_list.size() > 0) {


                                for (int f = 0; f < curData.item_detail_list.size(); f++) {
                                    if (curData.item_detail_list.get(f).MSIRD_Score.equals(score)) {
                                        curData.MSIRD_Item = curData.item_detail_list.get(f).MSIRD_Item;
                                    }
                                }
                            }
                        }

                    }
                    if (data.containsKey("detailContent")) {
                        curData.detail = (String) data.get("detailContent");

                    }
                    //处理是否
                    if (data.containsKey("yesorno")) {
                        curData.yesorno = (String) data.get("yesorno");
                        if (getGlobalSetting(MarkSheetExpandableAdapter.this).getLoginInfo().E_ID == null) {
                            // HashMap.get returns null when the event has no "detailContent", so
                            // the label becomes null then.
                            curData.MSIRD_Item = (String) data.get("detailContent");
                        }
                    }

                    // An empty score maps back to "-1", the unscored value the row and header
                    // logic recognise.
                    if (score.equals("")) {
                        curData.Item_Score = "-1";

                    } else {
                        curData.Item_Score = score;
                        segmentView.setMSI_RealScore(score);
                    }

                    // The listener runs before the header cell is rewritten, so it sees the
                    // updated item but the old subtotal text.
                    Double totalScore;
                    //通知界面调用
                    getListener(MarkSheetExpandableAdapter.this).onItemScoreChanged(dataList, position);
                    //控制当前列，重新计算分数
                    for (int num = 0; num < getTextViewList(MarkSheetExpandableAdapter.this).size(); num++) {
                        // Header cells are matched by group and column. Each header bind replaces
                        // the earlier entry for its group and column, so the matching cell is
                        // updated after the listener has run.
                        if (((HashMap) getTextViewList(MarkSheetExpandableAdapter.this).get(num)).get("groupPosition").toString().equals("" + curGroupId) && ((HashMap) getTextViewList(MarkSheetExpandableAdapter.this).get(num)).get("position").toString().equals("" + position)) {
                            // Only scored children count: "-1" and the marker add nothing, unlike
                            // getGroupView where "-1" counts as the full mark; scores 2, -1 and
                            // 3.5 give 5.50.
                            totalScore = 0.00;
                            TextView tv = (TextView) ((HashMap) getTextViewList(MarkSheetExpandableAdapter.this).get(num)).get("textView");

                            for (int i = 0; i < ((MarkSheet.MarkData) dataList.get(position).get("markSheet")).item_list.get(curGroupId).children_item_list.size(); i++) {
                                if (((MarkSheet.MarkData) dataList.get(position).get("markSheet")).item_list.get(curGroupId).children_item_list.get(i).Item_Score.equals("-1")) {
                                    totalScore = totalScore + 0;
                                } else if (!((MarkSheet.MarkData) dataList.get(position).get("markSheet")).item_list.get(curGroupId).children_item_list.get(i).Item_Score.equals("请评分")) {
                                    totalScore = totalScore + Double.valueOf(((MarkSheet.MarkData) dataList.get(position).get("markSheet")).item_list.get(curGroupId).children_item_list.get(i).Item_Score);
                                }


                            }

                            DecimalFormat decimalFormat = new DecimalFormat("0.00");//格式化小数

                            tv.setText(decimalFormat.format(totalScore));//返回的是String类型
                        }
                    }
                }
            });
            holder.rowLayout.addView(segmentView);

            // Layout params exist only after addView into the LinearLayout; any failure here, such
            // as a missing height entry, is ignored and the cell keeps its default size.
            try {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) segmentView.getLayoutParams();
                params.width = itemWidth;

                params.height = highData.highList.get(groupPosition).children_item_list.get(childPosition).childHigh;
                segmentView.setLayoutParams(params);
            } catch (Exception e) {
            }

            // A slider item with full mark 0.00 is made invisible but still takes its width,
            // keeping the columns aligned.
            if (subItem.Score_Type.equals("0")) {
                if (subItem.MSI_Score.equals("0.00")) {
                    segmentView.setVisibility(View.INVISIBLE);
                }

            }
        }


        return view;
    }

    /**
     * A group with no child list gets one synthesized child copying its id, name and full mark
     * with Item_Score "-1", stored back into the group so later binds find it.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int size = 0;
        if (dataList != null) {
            HashMap<String, Object> map = dataList.get(selectedPosition);
            MarkSheet.MarkData data = (MarkSheet.MarkData) map.get("markSheet");

            if (data.item_list.get(groupPosition).children_item_list == null) {

                List<MarkSheet.children_item> listData = new ArrayList<MarkSheet.children_item>();
                MarkSheet.Items group = data.item_list.get(groupPosition);
                MarkSheet.children_item child = new MarkSheet.children_item();
                child.MSI_ID = group.MSI_ID;
                child.MSI_Item = group.MSI_Item;
                child.MSI_Score = group.MSI_Score;
                child.Item_Score = "-1";
                try {
                    listData.add(child);
                    data.item_list.get(groupPosition).children_item_list = listData;


                } catch (Exception e) {
                    e.printStackTrace();

                }
                size = 1;

            } else {
                // MS_Sum must parse as a BigDecimal even though it is only formatted for logging.
                BigDecimal big2 = new BigDecimal(data.MS_Sum);
                DecimalFormat decimalFormat = new DecimalFormat("0.00");//格式化小数
                Log.i("lll", decimalFormat.format(big2) + "分--9");
                DecimalFormat decimalFormat1 = new DecimalFormat("0.00");//格式化小数


                size = data.item_list.get(groupPosition).children_item_list.size();
            }
        }
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {

        HashMap<String, Object> map = dataList.get(selectedPosition);
        MarkSheet.MarkData data = (MarkSheet.MarkData) map.get("markSheet");
        return data.item_list.get(groupPosition);
    }

    /**
     * Returns 0 for a null or empty list; otherwise the selected column's item count, which every
     * column must match or exceed.
     */
    @Override
    public int getGroupCount() {
        if (dataList != null) {
            if (dataList.size() <= 0) {
                return 0;
            }
            HashMap<String, Object> map = dataList.get(selectedPosition);
            MarkSheet.MarkData data = (MarkSheet.MarkData) map.get("markSheet");
            return data.item_list.size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Builds the header row: a top layout sized from groupHigh for groups after the first, and one
     * subtotal cell per column, each registered in textViewList for the click callback.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = LayoutInflater.from(context).inflate(R.layout.score_row_head, null);
        ScoreRowHolder holder = new ScoreRowHolder();
        holder.bottomLayout = (LinearLayout) view.findViewById(R.id.bottomLayout);
        holder.topLayout = (LinearLayout) view.findViewById(R.id.topLayout);

        if (groupPosition != 0) {

            try {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, highData.highList.get(groupPosition).groupHigh);
                holder.topLayout.setLayoutParams(params);
            } catch (Exception e) {
            }

        }


        holder.divider = (View) view.findViewById(R.id.view_divider1);
        for (int z = 0; z < dataList.size(); z++) {
            final TextView textView = new TextView(context);

            HashMap<String, Object> map = dataList.get(z);
            MarkSheet.MarkData data = (MarkSheet.MarkData) map.get("markSheet");
            textView.setWidth(itemWidth);
            textView.setTextSize(12);
            // Cells are 50 pixels high except in group 0, where they take groupHigh and its top
            // layout keeps the inflated size.
            textView.setHeight(50);
            if (groupPosition == 0) {
                textView.setHeight(highData.highList.get(groupPosition).groupHigh);
            }
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.BLACK);
            Double MSI_Score = 0.00;
            Double Item_Score = 0.00;
            Boolean minus = false;
            // Mode "1", or a group without a child list, leaves both subtotals at 0. Otherwise MSI_Score sums the full marks of
            // rated children and Item_Score sums non-deduction scores, counting "-1" as the full
            // mark, and any deduction child sets minus.
            if (modelValue.equals("1")) {
                MSI_Score = 0.00;
            } else if (data.item_list.get(groupPosition).children_item_list != null) {
                for (int score = 0; score < data.item_list.get(groupPosition).children_item_list.size(); score++) {
                    if (!data.item_list.get(groupPosition).children_item_list.get(score).Item_Score.equals("请评分")) {
                        MSI_Score = MSI_Score + Double.valueOf(data.item_list.get(groupPosition).children_item_list.get(score).MSI_Score);
                    }
                    if (!data.item_list.get(groupPosition).children_item_list.get(score).MSI_Score.contains("-")) {

                        if (!data.item_list.get(groupPosition).children_item_list.get(score).Item_Score.equals("请评分")) {
                            if (!data.item_list.get(groupPosition).children_item_list.get(score).Item_Score.equals("-1")) {
                                Item_Score = Item_Score + Double.valueOf(data.item_list.get(groupPosition).children_item_list.get(score).Item_Score);
                            } else {
                                Item_Score = Item_Score + Double.valueOf(data.item_list.get(groupPosition).children_item_list.get(score).MSI_Score);
                            }
                        }


                    } else {
                        minus = true;
                    }

                }
            }
            DecimalFormat decimalFormat1 = new DecimalFormat("0.00");//格式化小数

            // A zero subtotal shows 0.00 when the group has a deduction child, nothing when the
            // rated full marks also sum to zero, and 0.00 otherwise; full marks 5 and 3 both at
            // "-1" give 8.00 instead.
            if (decimalFormat1.format(Item_Score).equals("0.00")) {

                if (minus) {
                    textView.setText("0.00");
                } else {
                    if (decimalFormat1.format(MSI_Score).equals("0.00")) {
                        textView.setText("");
                    } else {
                        textView.setText("0.00");
                    }
                }


            } else {
                textView.setText(decimalFormat1.format(Item_Score));
            }
            // Walking backwards keeps removals from skipping entries; Integer keys compare by
            // value, so rebinding a group replaces its earlier cell for the same column.
            for (int i = textViewList.size() - 1; i >= 0; i--) {
                if (textViewList.get(i).get("groupPosition").equals(groupPosition) && textViewList.get(i).get("position").equals(z)) {
                    textViewList.remove(i);
                }
            }
            HashMap<String, Object> newMap = new HashMap<String, Object>();
            newMap.put("groupPosition", groupPosition);
            newMap.put("position", z);
            newMap.put("textView", textView);
            textViewList.add(newMap);
            holder.bottomLayout.addView(textView);
        }

        if (holder.topLayout != null) {
            ViewUtils.adaptLayout(holder.topLayout, true);
        }

        // The divider separates groups and is hidden above the first one.
        if (groupPosition != 0) {

            holder.divider.setVisibility(View.VISIBLE);

        } else {
            holder.divider.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Ids are plain positions, so they stay meaningful only while groups and children are not
     * reordered.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Used from the anonymous click listener to reach this adapter's fields.
     */
    public static GlobalSetting getGlobalSetting(MarkSheetExpandableAdapter markSheetExpandableAdapter) {
        return markSheetExpandableAdapter.globalSetting;
    }

    public static ScoreChangeListener getListener(MarkSheetExpandableAdapter markSheetExpandableAdapter) {
        return markSheetExpandableAdapter.listener;
    }

    /**
     * Written during each Score_Type "2" bind and holds the value computed for the latest such
     * cell.
     */
    public boolean scoreEnabled;

    /**
     * Raw ArrayList holding the same maps as textViewList, read by the click callback.
     */
    public static ArrayList getTextViewList(MarkSheetExpandableAdapter markSheetExpandableAdapter) {
        return markSheetExpandableAdapter.textViewList;
    }
}
