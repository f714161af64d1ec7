package com.velmelix.webview.OsceNow;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.R;
import com.velmelix.webview.tools.GroupView.MListView;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import app.scoring.ViewUtils;

public class OsceNowScoresActivity extends Activity
{
    public LinearLayout rootLayout;
    public TextView titleView;
    public TextView infoView;
    public RelativeLayout headerLayout;
    public List<MListView> listViews;
    public LoginInfoType loginInfo;
    public String currentId;
    public MarkSheet markSheet;
    public boolean isLoaded;
    public RelativeLayout footerLayout;
    // 每个评分表对应的一组得分控件
    public ArrayList<List<TextView>> columnViews = new ArrayList<>();


    /**
     * 该类为评分表树形列表的适配器
     *
     */
    public class ExpandableMarkAdapter extends BaseExpandableListAdapter
    {
        public Context context;
        public int groupIndex;
        public List<TextView> groupViews = new ArrayList<TextView>();
        public MarkSheet.MarkData markData;

        @Override
        public int getChildrenCount(int groupPosition)
        {
            Log.d("getChildrenCount ", String.valueOf(markSheet));
            int num = 0;
            if (markSheet != null || markData != null)
            {
                if (markData.item_list.get(groupPosition).children_item_list == null)
                {
                    // One decimal here and two decimals in the else branch. DecimalFormat rounds
                    // half-even, so an MS_Sum of 7.25 shows as "7.2" here and "7.25" there.
                    DecimalFormat df = new DecimalFormat("0.0");
                    String point = df.format(new BigDecimal(markData.MS_Sum));
                    ((TextView) OsceNowScoresActivity.getScoreViews(OsceNowScoresActivity.this)
                            .get(groupIndex)).setText(point);
                    Log.i("score1", ((TextView) OsceNowScoresActivity
                            .getScoreViews(OsceNowScoresActivity.this).get(groupIndex)).getText()
                            .toString());

                    num = 1;
                    MarkSheet.Items items = markData.item_list.get(groupPosition);
                    // 没有子项时，用该项本身生成一个未评分（Item_Score为-1）的子项
                    MarkSheet.children_item features = new MarkSheet.children_item();
                    features.MSI_ID = items.MSI_ID;
                    features.MSI_Item = items.MSI_Item;
                    features.MSI_Score = items.MSI_Score;
                    features.Item_Score = "-1";

                    List<MarkSheet.children_item> list = new ArrayList<MarkSheet.children_item>();
                    try
                    {
                        list.add(features);
                        // This writes into the shared markData, so the first getChildrenCount call
                        // changes the model. The loop in getGroupView reads children_item_list
                        // before its null check and depends on this having run.
                        markData.item_list.get(groupPosition).children_item_list = list;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    DecimalFormat df = new DecimalFormat("0.00");
                    String point = df.format(new BigDecimal(markData.MS_Sum));
                    GlobalSetting instance =
                            (GlobalSetting) OsceNowScoresActivity.this.getApplication();
                    if (markSheet == null && instance.getLoginInfo().E_ID != null)
                    {
                        for (int i = 0; i < instance.getRecordMaps().size(); i++)
                        {
                            // Both values are compared as strings, and "Student_ID" must be
                            // present in every record map.
                            if (((HashMap) instance.getRecordMaps().get(i)).get("Student_ID").toString()
                                    .equals(instance.token))
                            {
                                ((TextView) OsceNowScoresActivity
                                        .getScoreViews(OsceNowScoresActivity.this).get(groupIndex))
                                        .setText(((HashMap) instance.getRecordMaps().get(i))
                                                .get("score").toString());
                                Log.i("score3", ((TextView) OsceNowScoresActivity
                                        .getScoreViews(OsceNowScoresActivity.this).get(groupIndex))
                                        .getText().toString());

                                ((TextView) OsceNowScoresActivity
                                        .getScoreViews(OsceNowScoresActivity.this).get(groupIndex))
                                        .setText(point);
                                Log.i("score4", ((TextView) OsceNowScoresActivity
                                        .getScoreViews(OsceNowScoresActivity.this).get(groupIndex))
                                        .getText().toString());
                            }
                        }

                    }

                    num = markData.item_list.get(groupPosition).children_item_list.size();
                }
            }
            Log.i("getChildrenCount ", num + "");
            return num;
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            Log.d("getGroup ", String.valueOf(markSheet));
            // Returns null only when both markSheet and markData are null.
            if (markSheet == null && markData == null)
                return null;
            return markData.item_list.get(groupPosition);
        }

        @Override
        public int getGroupCount()
        {
            int num = 0;
            // With no sheet and no data the list shows no groups.
            if (markSheet == null && markData == null)
                num = 0;
            else
                num = markData.item_list.size();
            Log.i("getGroupCount ", num + "");
            return num;
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            // Group ids are the positions themselves, which is what hasStableIds relies on.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent)
        {
            View view;
            GroupItemHolder holder;
            if (convertView == null)
            {
                getLayoutInflater();
                view =
                        LayoutInflater.from(context).inflate(R.layout.item_tree_category_expand,
                                null);

                holder = new GroupItemHolder();

                holder.nameView = (TextView) view.findViewById(R.id.al_text);
                // 设得分
                holder.firstScoreView = (TextView) view.findViewById(R.id.first_score);
                // 放入集合中
                groupViews.add(holder.firstScoreView);
                Log.i("MarkSheetPosition", "getGroupView: " + groupIndex);
                if ((getGroupCount() - 1) == groupPosition)
                {
                    // columnViews must already hold an entry at groupIndex, or set throws
                    // IndexOutOfBoundsException. The list is stored only when the last group is
                    // freshly inflated.
                    columnViews.set(groupIndex, groupViews);
                }
                holder.countView = (TextView) view.findViewById(R.id.second_count);
                holder.detailLayout = (LinearLayout) view.findViewById(R.id.child_detail_layout);
                holder.nameView
                        .setTextColor(OsceNowScoresActivity.this.getResources().getColor(
                                R.color.black));

                // 添加到子项添加合计
                holder.detailLayout2 = (LinearLayout) view.findViewById(R.id.add_item_add_detail);
                holder.dividerView = view.findViewById(R.id.divider);
                if (holder.detailLayout2 != null)
                {
                    ViewUtils.adaptLayout(holder.detailLayout2, true);
                }
                view.setTag(holder);
            }
            else
            {
                view = convertView;
                holder = (GroupItemHolder) view.getTag();
            }
            // The divider separates rows, so the first group has none. Both branches set it
            // because recycled views keep their old visibility.
            if (groupPosition != 0)
                holder.dividerView.setVisibility(View.VISIBLE);
            else
                holder.dividerView.setVisibility(View.GONE);
            try
            {
                if ((markSheet != null || markData != null)
                        && markData.item_list.size() > groupPosition)
                {
                    // Children with Item_Score "-1" are unscored and left out of the achieved
                    // total. Any MSI_Score containing "-" is left out of the maximum. For
                    // Item_Score 2, -1, 3 and MSI_Score 5, 5, 5 the row shows 5.00 and 15.00.
                    Double sumCount = 0.0;
                    Double sumItemScore = 0.0;
                    // MSI_Item arrives URL-encoded, so "+" becomes a space and %XX sequences are
                    // decoded as UTF-8.
                    holder.nameView.setText(URLDecoder.decode(
                            markData.item_list.get(groupPosition).MSI_Item, "UTF-8"));
                    for (int i = 0; i < markData.item_list.get(groupPosition).children_item_list
                            .size(); i++)
                    {
                        if (!markData.item_list.get(groupPosition).children_item_list.get(i).Item_Score
                                .equals("-1"))
                            sumCount +=
                                    Double
                                            .valueOf(markData.item_list.get(groupPosition).children_item_list
                                                    .get(i).Item_Score);

                        if (!markData.item_list.get(groupPosition).children_item_list.get(i).MSI_Score
                                .contains("-"))
                            sumItemScore +=
                                    Double
                                            .valueOf(markData.item_list.get(groupPosition).children_item_list
                                                    .get(i).MSI_Score);

                    }

                    if (markData.item_list.get(groupPosition).children_item_list != null
                            && markData.item_list.get(groupPosition).children_item_list.size() > 0)
                    {
                        // This sum takes every MSI_Score, including the ones containing "-". With
                        // MSI_Score 5 and -5, itemcount is 0 and the scores are hidden, although
                        // sumItemScore is 5.
                        Double itemcount = 0.0;
                        for (int i = 0; i < markData.item_list.get(groupPosition).children_item_list
                                .size(); i++)
                        {
                            // A non-numeric MSI_Score throws NumberFormatException. Only
                            // UnsupportedEncodingException is caught here.
                            itemcount +=
                                    Double
                                            .valueOf(markData.item_list.get(groupPosition).children_item_list
                                                    .get(i).MSI_Score);

                            if (i == markData.item_list.get(groupPosition).children_item_list.size() - 1)
                            {
                                // The visibility decision is made once, after the last child has
                                // been added.
                                if (itemcount.doubleValue() == 0.0d)
                                {
                                    holder.firstScoreView.setVisibility(View.GONE);
                                    holder.countView.setVisibility(View.GONE);
                                    holder.detailLayout.setVisibility(View.GONE);
                                }
                                else
                                {
                                    DecimalFormat df1 = new DecimalFormat("0.00");
                                    holder.firstScoreView.setText(df1.format(sumCount));
                                    holder.countView.setText(df1.format(sumItemScore));
                                    holder.firstScoreView.setVisibility(View.VISIBLE);
                                    holder.countView.setVisibility(View.VISIBLE);
                                    holder.detailLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    else
                    {
                        holder.firstScoreView.setVisibility(View.GONE);
                        holder.countView.setVisibility(View.GONE);
                        holder.detailLayout.setVisibility(View.GONE);
                    }
                }
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Gives code holding only the adapter access to the enclosing activity.
         */
        final OsceNowScoresActivity getOuterActivity()
        {
            return OsceNowScoresActivity.this;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            // Child ids are positions, so they are unique only within one group.
            return childPosition;
        }

        @Override
        public boolean hasStableIds()
        {
            // Ids come straight from positions, so they stay stable only while item_list keeps its
            // order.
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1)
        {
            return true;
        }
    }

    /**
     * 定义组项目holder
     *
     */
    public class GroupItemHolder
    {
        public LinearLayout detailLayout;
        public LinearLayout detailLayout2;
        public View dividerView;
        public TextView firstScoreView;
        public TextView countView;
        public TextView nameView;

        public static LinearLayout getDetailLayout(GroupItemHolder holder)
        {
            return holder.detailLayout;
        }

        /**
         * Stores the layout in the holder and returns the same layout to the caller.
         */
        public static LinearLayout setDetailLayout(GroupItemHolder holder, LinearLayout layout)
        {
            holder.detailLayout = layout;
            return layout;
        }

        public static LinearLayout getDetailLayout2(GroupItemHolder holder)
        {
            return holder.detailLayout2;
        }

        /**
         * Stores the layout in the holder and returns the same layout to the caller.
         */
        public static LinearLayout setDetailLayout2(GroupItemHolder holder, LinearLayout layout)
        {
            holder.detailLayout2 = layout;
            return layout;
        }
    }
}
