/*
 * Shows a read-only preview of the mark sheets held in GlobalSetting's second mark sheet: the
 * selected sheet's decoded name, its sum score, and a list kept fully expanded whose groups are
 * the sheet's items and whose children are their sub-items. onCreate builds sheetItems, one name
 * and id map per sheet in mark_sheet_list order, then initViews wires up the views. When there is
 * more than one sheet, tapping the title opens a popup built from sheetItems. Picking an entry
 * changes selectedIndex, which the adapter, title and sum all read, and refreshes the list.
 */
package com.velmelix.webview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.tormeza.model.MarkSheet;

import app.adapter.ScoreInfoAdapter;

import app.scoring.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreviewNewActivity extends Activity {
    private GlobalSetting globalSetting;
    private MarkSheet markSheet;
    private SheetExpandableAdapter adapter;
    private ExpandableListView expandableList;
    /**
     * Index into mark_sheet_list shared by the title, the sum view and every
     * SheetExpandableAdapter lookup; it changes only when an entry is picked in the popup.
     */
    private int selectedIndex = 0;
    private PopupWindow sheetPopup;
    private TextView sumView;
    private TextView titleView;
    private LinearLayout backButton;
    private LinearLayout titleContainer;

    private LinearLayout titleBar;

    /**
     * Parallel to mark_sheet_list: entry i holds sheet i's MS_ID under "ScoreInfo_ID" and its
     * decoded, trimmed name under "marksheetName", so a popup index maps straight back to a sheet.
     */
    private List<HashMap<String, Object>> sheetItems;

    private ScoreInfoAdapter sheetListAdapter;
    private ListView sheetListView;
    private ImageView arrowIcon;
    /**
     * True when mark_sheet_list holds one sheet or none; it hides the arrow and makes title taps
     * do nothing.
     */
    private Boolean isSingleSheet = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_new);
        globalSetting = (GlobalSetting) getApplication();
        markSheet = globalSetting.getSecondMarkSheet();
        sheetItems = new ArrayList<>();
        if (markSheet.mark_sheet_list.size()>1) {
            isSingleSheet = false;
        } else {
            isSingleSheet = true;
        }
        for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
            if (i == 0) {
                // The first sheet's MS_ID is stored through setUserName, matching the initial
                // selectedIndex of 0; choosing a sheet in the popup later replaces it.
                globalSetting.setUserName(markSheet.mark_sheet_list.get(0).MS_ID);
            }
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("ScoreInfo_ID", markSheet.mark_sheet_list.get(i).MS_ID);
            try {
                // Names are URL-decoded as UTF-8, so "Math%20Test" becomes "Math Test"; if
                // decoding throws, the map is still added but has no name entry.
                hashMap.put("marksheetName", "" + URLDecoder.decode(markSheet.mark_sheet_list.get(i).MS_Name, "UTF-8").trim());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sheetItems.add(hashMap);
        }
        initViews();

    }

    private void initViews() {
        //标题栏适配状态栏
        titleBar = (LinearLayout) findViewById(R.id.title_bar);
        ViewUtils.adaptLayout(titleBar, true);
        //返回
        backButton = (LinearLayout) findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //标题栏设置
        titleView = (TextView) findViewById(R.id.title_text);
        try {
            // Unlike the popup entries, the title here is decoded but not trimmed.
            titleView.setText(URLDecoder.decode(markSheet.mark_sheet_list.get(selectedIndex).MS_Name, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //sum设置
        sumView = (TextView) findViewById(R.id.sum_score);
        sumView.setText(markSheet.mark_sheet_list.get(selectedIndex).MS_Sum);

        expandableList = (ExpandableListView) findViewById(R.id.expandable_list);

        adapter = new SheetExpandableAdapter(this);
        expandableList = (ExpandableListView) this.findViewById(R.id.expandable_list);
        expandableList.setAdapter(adapter);
        // Every group is expanded up front; together with the group click handler below, all
        // children stay visible.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandableList.expandGroup(i);
        }
        expandableList.setGroupIndicator(null);//取消默认的分组标示
        //重写OnGroupClickListener监听事件，实现点击组前面图标时组依然展开
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // Returning true consumes the click, so the default collapse never happens and
                // groups stay open.
                return true;
            }
        });

        //试卷切换

        //大标题文本
        titleContainer = (LinearLayout) findViewById(R.id.title_text_container);
        titleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSingleSheet) {
                    return;
                }
                // A new popup is built and shown on each tap; the drop-down call below runs only
                // if that popup is not already showing.
                openSheetPopup();
                if (sheetPopup != null && !sheetPopup.isShowing()) {
                    sheetPopup.showAsDropDown(titleView, 0, titleView.getMeasuredHeight());
                }

            }
        });
        //向下箭头

        arrowIcon = (ImageView) findViewById(R.id.img_arrow);
        if (isSingleSheet) {
            arrowIcon.setVisibility(View.GONE);
        } else {
            arrowIcon.setVisibility(View.VISIBLE);
        }
    }

    private void openSheetPopup() {

        // A fresh container, list, adapter and PopupWindow are made on every call, replacing the
        // previous sheetPopup reference.
        LinearLayout ll_linearlayout = new LinearLayout(this);
        ll_linearlayout.setOrientation(LinearLayout.VERTICAL);
        ll_linearlayout.setBackgroundResource(R.drawable.list_group_bg);
        sheetListView = new ListView(this);
        sheetListView.setDivider(new ColorDrawable(getResources().getColor(R.color.item_shadow)));
        sheetListView.setDividerHeight(1);

        ll_linearlayout.addView(sheetListView);
        ViewUtils.adaptLayout(ll_linearlayout, true);


        sheetListAdapter = new ScoreInfoAdapter(sheetItems, this);
        sheetListView.setAdapter(sheetListAdapter);
        //子条目的点击事件
        sheetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // The popup list is backed by sheetItems, so index is also the sheet's position in
                // mark_sheet_list.
                String marksheetName = sheetItems.get(index).get("marksheetName").toString();
                titleView.setText(marksheetName);
                globalSetting.setUserName(sheetItems.get(index).get("ScoreInfo_ID").toString());

                sheetPopup.dismiss();
                // selectedIndex must change before notifyDataSetChanged, because the adapter reads
                // it to choose which sheet's items to show.
                selectedIndex = index;
                adapter.notifyDataSetChanged();
                // Groups are expanded again because the newly chosen sheet can have a different
                // number of items.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    expandableList.expandGroup(i);
                }
                expandableList.setGroupIndicator(null);//取消默认的分组标示
                sumView.setText(markSheet.mark_sheet_list.get(selectedIndex).MS_Sum);


            }
        });

        //定义试卷选择popupwindow
        if (sheetItems.size() > 8) {
            // More than eight sheets fixes the popup at 800 by 800 pixels so the list scrolls
            // inside it; 9 sheets get the fixed height, while 8 let the height wrap the list.
            sheetPopup = new PopupWindow(ll_linearlayout, 800, 800, true);
        } else {
            sheetPopup = new PopupWindow(ll_linearlayout, 800, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        Drawable newdrawable = ContextCompat.getDrawable(this, R.drawable.bg_popwindow);
        sheetPopup.setBackgroundDrawable(newdrawable);

        //使其聚集
        sheetPopup.setFocusable(true);
        //设置允许在外点击消失
        sheetPopup.setOutsideTouchable(true);
        //弹出窗口位置设置
        titleView.measure(0, 0);

        // The measure(0, 0) call just above uses an unspecified spec, so getMeasuredHeight gives
        // the title's natural height; the popup is centred horizontally at that height plus 50
        // pixels from the top, e.g. 60 + 50 = 110.
        sheetPopup.showAtLocation(
                titleView,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0, titleView.getMeasuredHeight() + 50);

        sheetPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                sheetPopup.dismiss();
            }
        });
    }

    /**
     * Adapter over the selected sheet's item_list: each item is a group and its children_item_list
     * entries are its children. When markSheet is null or has no sheets, counts return 0 and
     * lookups return null.
     */
    class SheetExpandableAdapter extends BaseExpandableListAdapter {
        private Context context;

        public SheetExpandableAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // An item with a null children_item_list returns the item itself here, while
            // getChildrenCount reports 0 for it, so no child row is asked for.
            if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
                if (markSheet.mark_sheet_list.get(selectedIndex).item_list.get(groupPosition).children_item_list == null) {
                    return markSheet.mark_sheet_list.get(selectedIndex).item_list.get(groupPosition);
                }
                return markSheet.mark_sheet_list.get(selectedIndex).item_list.get(groupPosition).children_item_list.get(childPosition);
            }
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, even though hasStableIds reports true.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
                // A null children_item_list counts as no children.
                if (markSheet.mark_sheet_list.get(selectedIndex).item_list.get(groupPosition).children_item_list == null) {
                    return 0;
                }
                return markSheet.mark_sheet_list.get(selectedIndex).item_list.get(groupPosition).children_item_list.size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
                return markSheet.mark_sheet_list.get(selectedIndex).item_list.get(groupPosition);
            }
            return null;
        }

        @Override
        public int getGroupCount() {

            if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
                return markSheet.mark_sheet_list.get(selectedIndex).item_list.size();
            }
            return 0;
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
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            // A row is inflated only when there is no view to recycle; the holder goes in the
            // view's tag so recycled rows skip the findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_second_item,
                        null);
                holder = new ChildViewHolder();
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.content_panel);
                if(holder.itemLayout !=null){
                    ViewUtils.adaptLayout(holder.itemLayout, true);
                }
                holder.itemText = (TextView) convertView.findViewById(R.id.text_content);
                holder.scoreText = (TextView) convertView.findViewById(R.id.student_count);
                SharedPreferences sp = context.getSharedPreferences("user_info", context.MODE_PRIVATE);
                // The font size is applied only at inflation, parsed from the stored string as
                // dip, so a stored "18" gives 18 dp text.
                if (sp.contains("sampleFontSize")) {
                    String fontSize = sp.getString("sampleFontSize", null);
                    int size = Integer.parseInt(fontSize);
                    holder.itemText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                }
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            try {

                if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
                    // Only the group index is range-checked here; childPosition comes from the
                    // count reported by getChildrenCount.
                    if (groupPosition < markSheet.mark_sheet_list.get(selectedIndex).item_list.size()) {
                        MarkSheet.children_item item = markSheet.mark_sheet_list.get(selectedIndex).item_list.get(groupPosition).children_item_list.get(childPosition);
                        holder.itemText.setText(URLDecoder.decode(item.MSI_Item, "UTF-8"));
                        // An Item_Score of "-1" is rewritten to "0" in the shared model object
                        // itself, while the score displayed is MSI_Score.
                        if(item.Item_Score.equals("-1")){
                            item.Item_Score="0";
                        }
                        holder.scoreText.setText(item.MSI_Score);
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
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_first_item,
                        null);
                holder = new GroupViewHolder();
                holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.title_panel);
                //标题栏适配状态栏
                if(holder.titleLayout != null){
                    ViewUtils.adaptLayout(holder.titleLayout, true);
                }
                holder.setIndicator(convertView.findViewById(R.id.divide_line));

                holder.titleText = (TextView) convertView.findViewById(R.id.text_parent);
                // The title colour is set once at inflation, and recycled group rows keep it.
                holder.titleText.setTextColor(getResources().getColor(R.color.title_text_bg));

                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // The divider is hidden for the first group and shown for every later one, so lines
            // appear only between groups.
            if (groupPosition != 0) {
                holder.getIndicator().setVisibility(View.VISIBLE);
            } else {
                holder.getIndicator().setVisibility(View.GONE);
            }
            try {

                if (markSheet != null && markSheet.mark_sheet_list.size() > 0) {
                    holder.titleText.setText(URLDecoder.decode(markSheet.mark_sheet_list.get(selectedIndex).item_list.get(groupPosition).MSI_Item, "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    /**
     * Caches a group row's views in its tag; indicator is the divider line that getGroupView shows
     * or hides by position.
     */
    class GroupViewHolder {
        private LinearLayout titleLayout;
        private TextView titleText;
        private View indicator;

        public GroupViewHolder() {
        }

        public View getIndicator() {
            return indicator;
        }

        public void setIndicator(View indicator) {
            this.indicator = indicator;
        }
    }

    /**
     * Caches a child row's views so getChildView can rebind a recycled row without looking them up
     * again.
     */
    class ChildViewHolder {
        private LinearLayout itemLayout;
        private TextView itemText;
        private TextView scoreText;

        public ChildViewHolder() {

        }

    }

}
