package com.velmelix.webview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.tools.MTextView;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import app.common.LogTags;
import app.scoring.PathUtils;
import app.scoring.ViewUtils;

public class ScoreForGroupNewActivity extends Activity
        implements ExamCallbackManager.ActivityResultListener {

    public String currentText;
    public TextView hourView;
    public LinearLayout itemsLayout;
    public LinearLayout.LayoutParams itemLayoutParams;
    public TextView nameView;
    public TextView totalView;
    public TextView scoreView;
    public TextView topicTv;
    //登录信息
    public LoginInfoType login_info;
    //标记试卷对象
    public MarkSheet markSheet;
    public boolean allowPartialSubmit;
    /**
     * Selects the sheet whose MS_Sum is written to the sum view in getChildrenCount.
     */
    public int currentSheetIndex = 0;
    public List<TextView> averageTextViews;

    public class ChildViewHolder {
        public MTextView itemText;
        //子评分项分数
        public TextView score;
        public LinearLayout itemLayout;
    }

    public class GroupViewHolder {
        //父评分项文本栏
        public MTextView title;
        public TextView groupScoreText;
        public LinearLayout groupLayout;
        public View divider;
    }

    /**
     * Shows one mark sheet's item_list as groups and each item's children_item_list as children.
     * The sheet is taken from the score data entry at groupIndex.
     */
    public class ScoreExpandableAdapter extends BaseExpandableListAdapter {
        public Context context;

        public int groupIndex;

        public ScoreExpandableAdapter(Context context, String tabid) {
            this.context = context;
            // 选中 U_ID 与 tabid 相同的评分数据
            if (tabid != null) {
                for (int i = 0; i < ScoreForGroupNewActivity.getScoreData(ScoreForGroupNewActivity.this).size(); i++) {
                    HashMap hash = (HashMap) ScoreForGroupNewActivity.getScoreData(ScoreForGroupNewActivity.this).get(i);
                    if (hash.get("U_ID").equals(tabid)) {
                        groupIndex = i;
                        break;
                    }
                }
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {


            if (markSheet != null) {
                MarkSheet.MarkData mData = (MarkSheet.MarkData) ((HashMap) ScoreForGroupNewActivity
                        .getScoreData(ScoreForGroupNewActivity.this).get(groupIndex)).get("markSheet");

                Object item;
                // With no children list, the item itself stands in as the child.
                if (mData.item_list.get(groupPosition).children_item_list == null) {
                    item = mData.item_list.get(groupPosition);
                } else {
                    item = mData.item_list.get(groupPosition).children_item_list
                            .get(childPosition);
                }

                return item;
            }

            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }


        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            SharedPreferences userInfo =
                    context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
            DecimalFormat df = new DecimalFormat("0.00");

            ChildViewHolder childViewHolder = null;
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();

                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.details_children_list_view, null);
                childViewHolder = new ChildViewHolder();
                childViewHolder.itemText = (MTextView) convertView.findViewById(R.id.id);
                childViewHolder.itemLayout =
                        (LinearLayout) convertView.findViewById(R.id.item_layout);
                childViewHolder.score = (TextView) convertView.findViewById(R.id.console);
                // The size is read from the freshly inflated view and scaled only here, so a
                // recycled view is never scaled twice. For example, 20px with scaleRatio and
                // fontScale of 1 becomes 15px on a large screen and 19px otherwise.
                float textSize = childViewHolder.score.getTextSize();
                if (PathUtils.isLargeScreen(ScoreForGroupNewActivity.this)) {
                    childViewHolder.score
                            .setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize * ViewUtils.scale * ViewUtils.fontScale * 0.75));
                } else {
                    childViewHolder.score
                            .setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize * ViewUtils.scale * ViewUtils.fontScale * 0.95));
                }
                // Views are added only when inflated, so each item text view is in this list once
                // however often it is recycled.
                averageTextViews.add(childViewHolder.itemText);
                childViewHolder.itemText.setTextSize(ScoreForGroupNewActivity.getRetryCount(ScoreForGroupNewActivity.this));
                SegmentSeekBarView seekbarView
                        = (SegmentSeekBarView) convertView.findViewById(R.id.seekbar_view);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }

            try {
                if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
                    MarkSheet.MarkData mData = (MarkSheet.MarkData) ((HashMap) ScoreForGroupNewActivity
                            .getScoreData(ScoreForGroupNewActivity.this).get(groupIndex)).get("markSheet");
                    // This guards against a group position beyond the current item list.
                    if (groupPosition < mData.item_list.size()) {
                        Log.i("sss", groupIndex + "");

                        MarkSheet.children_item item =
                                mData.item_list.get(groupPosition).children_item_list
                                        .get(childPosition);


                        // A score of "0.00" on a Score_Type "0" item is shown blank, and any score
                        // containing "-" is shown as "0.00". The raw string is shown in every
                        // other case.
                        if (item.Score_Type.equals("0") && item.MSI_Score.equals("0.00")) {
                            childViewHolder.score.setText("");
                        } else if (item.MSI_Score.contains("-")) {
                            childViewHolder.score.setText("0.00");
                        } else {
                            childViewHolder.score.setText(item.MSI_Score);

                        }

                        // Measure specs of 0 are UNSPECIFIED, which gives the score text its
                        // natural width. The item text is then narrowed by that width so the two
                        // do not overlap.
                        childViewHolder.score.measure(0, 0);
                        childViewHolder.itemText
                                .setTextWidth(childViewHolder.score.getMeasuredWidth());
                        childViewHolder.itemLayout.setMinimumHeight(150);
                        // Item text is stored URL-encoded, so "+" becomes a space and %XX
                        // sequences become UTF-8 characters. UTF-8 is always supported, so the
                        // catch below is not reached for this reason.
                        String text = URLDecoder.decode(item.MSI_Item, "UTF-8");
                        childViewHolder.itemText.setText(text);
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
            int count = 0;
            Log.d("getChildrenCount ", markSheet + "");
            if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
                MarkSheet.MarkData mData = (MarkSheet.MarkData) ((HashMap) ScoreForGroupNewActivity
                        .getScoreData(ScoreForGroupNewActivity.this).get(groupIndex)).get("markSheet");
                // Items without children get a single synthetic child built from the item itself,
                // stored back into item_list. getChild, getChildView and the loop in getGroupView
                // read children_item_list directly, so for such items they depend on this count
                // having been asked for first.
                if (mData.item_list.get(groupPosition).children_item_list == null) {
                    DecimalFormat df = new DecimalFormat("0.00");
                    // MS_Sum must be a numeric string, since BigDecimal throws
                    // NumberFormatException otherwise. It is shown with two decimals, so "7.5"
                    // appears as "7.50".
                    String sum = df.format(new BigDecimal(
                            markSheet.mark_sheet_list.get(currentSheetIndex).MS_Sum));
                    Log.i("lll", "onItemClick8");
                    ScoreForGroupNewActivity.getSumTextView(ScoreForGroupNewActivity.this).setText(sum);

                    // 没有子评分项时，把评分项本身作为唯一的子项
                    List<MarkSheet.children_item> children_item_list = new ArrayList<MarkSheet.children_item>();
                    MarkSheet.Items mItem = mData.item_list.get(groupPosition);
                    MarkSheet.children_item item = new MarkSheet.children_item();
                    item.MSI_ID = mItem.MSI_ID;
                    item.MSI_Item = mItem.MSI_Item;
                    item.MSI_Score = mItem.MSI_Score;
                    // "-1" marks the synthetic child; getGroupView skips this value when adding up
                    // Item_Score.
                    item.Item_Score = "-1";
                    try {

                        children_item_list.add(item);
                        mData.item_list.get(groupPosition).children_item_list = children_item_list;

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    count = 1;
                } else {
                    DecimalFormat df = new DecimalFormat("0.00");
                    Log.i("lll", df.format(
                            new BigDecimal(
                                    mData.MS_Sum)) + "分--9");

                    count = mData.item_list.get(groupPosition).children_item_list.size();
                }

            }

            return count;
        }

        @Override
        public Object getGroup(int groupPosition) {

            Object group = null;
            Log.d("getGroup ", markSheet + "");
            if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
                MarkSheet.MarkData mData = (MarkSheet.MarkData) ((HashMap) ScoreForGroupNewActivity
                        .getScoreData(ScoreForGroupNewActivity.this).get(groupIndex)).get("markSheet");

                group = mData.item_list.get(groupPosition);

            }
            return group;
        }

        @Override
        public int getGroupCount() {
            // This replaces the index chosen from tabid in the constructor on every call, so the
            // groups always come from the score data at getScoreCount.
            groupIndex = ScoreForGroupNewActivity.getScoreCount(ScoreForGroupNewActivity.this);
            int count = 0;
            // Returns 0 while markSheet is null or has no sheets, so the list shows nothing.
            if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
                MarkSheet.MarkData mData = (MarkSheet.MarkData) ((HashMap) ScoreForGroupNewActivity
                        .getScoreData(ScoreForGroupNewActivity.this).get(groupIndex)).get("markSheet");

                count = mData.item_list.size();
            }
            return count;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupViewHolder groupHolder = null;
            if (convertView == null) {
                getLayoutInflater();
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.details_group_list_view, null);
                groupHolder = new GroupViewHolder();
                groupHolder.groupLayout =
                        (LinearLayout) convertView.findViewById(R.id.group_item_layout);
                if (groupHolder.groupLayout != null) {
                    ViewUtils.adaptLayout(groupHolder.groupLayout, true);
                }
                groupHolder.title = (MTextView) convertView.findViewById(R.id.title);
                groupHolder.groupScoreText = (TextView) convertView.findViewById(2131231270);
                groupHolder.title = (MTextView) convertView.findViewById(R.id.title);
                groupHolder.divider = convertView.findViewById(R.id.divider);
                groupHolder.title.setTextColor(getResources().getColor(R.color.main_bg_color));
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupViewHolder) convertView.getTag();
            }
            // The divider separates groups, so it is hidden above the first one.
            if (groupPosition != 0) {
                groupHolder.divider.setVisibility(View.VISIBLE);
            } else {
                groupHolder.divider.setVisibility(View.GONE);
            }

            try {
                if (markSheet != null) {
                    MarkSheet.MarkData mData = (MarkSheet.MarkData) ((HashMap) ScoreForGroupNewActivity
                            .getScoreData(ScoreForGroupNewActivity.this).get(groupIndex)).get("markSheet");

                    if (mData.item_list.size() > groupPosition) {
                        Log.i(LogTags.TAG, "getGroupView: " + markSheet.mark_sheet_list.size());

                        Log.i(LogTags.TAG, "getGroupView1: " + mData.item_list.get(groupPosition).MSI_Item);

                        String text = URLDecoder.decode(mData.item_list.get(groupPosition).MSI_Item, "UTF-8");

                        groupHolder.title.setText(text);
                        Double all_score = 0.00;
                        Double yes_score = 0.00;
                        Boolean everyScoring_item_hasLose = false;
                        for (int i = 0; i < mData.item_list.get(groupPosition).children_item_list.size(); i++) {
                            if (!mData.item_list.get(groupPosition).children_item_list.get(i).Item_Score.equals("-1") &&
                                    !mData.item_list.get(groupPosition).children_item_list.get(i).Item_Score.equals("请评分")) {
                                all_score = all_score + Double.valueOf(mData.item_list.get(groupPosition).children_item_list.get(i).Item_Score);
                            }
                            // Scores containing "-" are left out of the total. Any other MSI_Score
                            // must parse as a number, because only UnsupportedEncodingException is
                            // caught here.
                            if (!mData.item_list.get(groupPosition).children_item_list.get(i).MSI_Score.contains("-")) {
                                yes_score = yes_score + Double.valueOf(mData.item_list.get(groupPosition).children_item_list.get(i).MSI_Score);
                            } else {
                                everyScoring_item_hasLose = true;
                            }
                        }
                        DecimalFormat df = new DecimalFormat("0.00");

                        // A group total of 0.00 shows "0.00" only when some child score contains
                        // "-"; otherwise it is left blank. For children "0.00" and "-1" it shows
                        // "0.00"; for "0.00" and "0.00" it shows nothing; for "2.00" and "-1" it
                        // shows "2.00".
                        if (df.format(yes_score).equals("0.00")) {
                            if (everyScoring_item_hasLose)
                                groupHolder.groupScoreText.setText("0.00");
                            else {
                                groupHolder.groupScoreText.setText("");
                            }
                        } else {
                            groupHolder.groupScoreText.setText(df.format(yes_score));
                        }
                        // As in getChildView, the title is narrowed by the natural width of the
                        // group score text.
                        groupHolder.groupScoreText.measure(0, 0);
                        groupHolder.title
                                .setTextWidth(groupHolder.groupScoreText.getMeasuredWidth());

                    }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
