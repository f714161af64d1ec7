package com.velmelix.webview.OsceNow;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.OrganizeStundentListModle;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.R;

import app.adapter.ScoreInfoAdapter;
import app.adapter.ScoreInputDialog;
import app.adapter.StudentListAdapter;
import app.scoring.ItemDeleteDialog;
import app.scoring.ScoreSheetDialog;
import app.scoring.ViewUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.database.DatabaseManager;

public class OsceNowScanActivity extends Activity implements View.OnClickListener, ScoreSheetDialog.Listener,
        StudentListAdapter.Listener, ScoreInputDialog.Listener, ItemDeleteDialog.Listener {

    public ListView groupListView;
    public LinearLayout buttonLayout,
        groupSortLayout,
        contentLayout3;
    public RelativeLayout topLayout;
    public TextView examineeNameView,
        anchorText,
        countText,
        headerText,
        subtitleText,
        sheetNameText,
        infoText,
        tipText;
    public ItemDeleteDialog checkHelper;
    public StudentListAdapter adapter;
    public GlobalSetting globalSetting;
    public PopupWindow popupWindow;
    public ScoreInputDialog scoreInputDialog;
    public Gson gson = new Gson();
    public ScoreInfoAdapter dataModel;
    public List<HashMap<String, Object>> scanResultList;
    public List<HashMap<String, Object>> selectedUsers = new ArrayList<>();

    public long lastClickTime;
    public Boolean canClick = true;
    
    /**
     * selectedIds and selectedPositions are cleared together so the adapter never holds one
     * without the other. The header and hint texts go back to their "choose an examinee" prompts.
     */
    public final void resetSelection() {
        adapter.selectedIds.clear();
        adapter.selectedPositions.clear();
        adapter.notifyDataSetChanged();
        groupSortLayout.setBackgroundResource(R.drawable.order_shape2);
        examineeNameView.setTextColor(getResources().getColor(R.color.zf_round_text));
        examineeNameView.setText("请选择考生");
        examineeNameView.setTextColor(getResources().getColor(R.color.hint_text));
        countText.setText("请在上方点击考生卡片，选择评分考生");
        countText.setTextColor(getResources().getColor(R.color.text));
    }

    public final void showSheetPopup(){
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(R.drawable.bg);
        groupListView = new ListView(this);
        groupListView.setDivider(new ColorDrawable(getResources().getColor(R.color.background_border)));
        groupListView.setDividerHeight(1);
        TextView titleView = new TextView(this);
        titleView.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        titleView.setBackgroundColor(getResources().getColor(R.color.background_border));
        titleView.setText("我的评分表");
        titleView.setTextSize(14);
        titleView.setTextColor(getResources().getColor(R.color.zf_round_text));
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setPadding(10, 10, 10, 10);
        linearLayout.addView(titleView);
        linearLayout.addView(groupListView);
        ViewUtils.adaptLayout(linearLayout, true);
        scanResultList = new ArrayList<HashMap<String, Object>>();
        scanResultList = loadMarkSheets();
        // The cache is set to the freshly loaded list before the adapter wraps it, so both see the
        // same entries.
        globalSetting.setCacheMaps(scanResultList);
        dataModel = new ScoreInfoAdapter(scanResultList, this);
        groupListView.setAdapter(dataModel);

        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {

                // 处理选择事件
                String title = ((HashMap) OsceNowScanActivity.getSheetList(OsceNowScanActivity.this).get(position))
                        .get("marksheetName").toString();
                OsceNowScanActivity.getSheetNameView(OsceNowScanActivity.this).setText(title);
                OsceNowScanActivity activity = OsceNowScanActivity.this;
                // Stores the chosen sheet's MS_ID, which is kept under "ScoreInfo_ID", as the
                // current score-info id. The student list is then redrawn.
                activity.globalSetting.setScoreInfoId(((HashMap) OsceNowScanActivity.getSheetList(activity)
                        .get(position)).get("ScoreInfo_ID").toString());
                OsceNowScanActivity.this.adapter.notifyDataSetChanged();
                OsceNowScanActivity.getPopupWindow(OsceNowScanActivity.this).dismiss();
            }
        });
        //设置宽高
        if(scanResultList.size()>8){
            popupWindow = new PopupWindow(linearLayout, 800, 800, true);
        }else{
            popupWindow = new PopupWindow(linearLayout, 800, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.popup_window_bg);
        popupWindow.setBackgroundDrawable(drawable);//设置背景
        //设置点击窗口外边窗口消失
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // measure(0, 0) uses unspecified specs, which gives the anchor's natural height even
        // before layout. The popup is then placed that many pixels plus 50 below the top.
        anchorText.measure(0, 0);
        popupWindow.showAtLocation(anchorText, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                anchorText.getMeasuredHeight() + 50);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                OsceNowScanActivity.getPopupWindow(OsceNowScanActivity.this).dismiss();
            }
        });

    }

    /**
     * Updates the timestamp on every call, including calls judged rapid. With clicks at 0, 600 and
     * 1200 ms, both later clicks count as rapid because each is compared with the one just before.
     * lastClickTime starts at 0, so the first click passes.
     */
    public boolean isRapidClick() {

        long currentTime = System.currentTimeMillis();
        boolean isRapid = (currentTime - lastClickTime < 1000);

        lastClickTime = currentTime;
        return isRapid;
    }



    /**
     * Keeps records whose U_TrueName or U_Name contains key as a case-sensitive substring, in
     * their original order. An empty key matches every record.
     */
    public List filterRecords(String key,List<OrganizeStundentListModle.recordList> records) {
        List temp = new ArrayList();
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).U_TrueName.indexOf(key) != -1 || records.get(i).U_Name.indexOf(key) != -1) {
                temp.add(records.get(i));
            }
        }
        return temp;
    }
    public List filterUsers(String key,List<CheckInfoModle.User_List> users) {
        List temp = new ArrayList();
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).U_TrueName.indexOf(key) != -1 || users.get(i).U_Name.indexOf(key) != -1) {
                temp.add(users.get(i));
            }
        }
        return temp;
    }
    /**
     * A whole group is kept if any member matches. The break stops a group with several matching
     * members from being added more than once.
     */
    public List filterGroupedRecords(String key,List<List<OrganizeStundentListModle.recordList>> records) {
        List temp = new ArrayList();
        for (int i = 0; i < records.size(); i++) {
            for (int j = 0; j <records.get(i).size() ; j++) {
                if (records.get(i).get(j).U_TrueName.indexOf(key) != -1 || records.get(i).get(j).U_Name.indexOf(key) != -1) {
                    temp.add(records.get(i));
                    break;
                }
            }
        }
        return temp;
    }
    /**
     * Same rule as filterGroupedRecords: a group is added once, and in full, if any user in it
     * matches.
     */
    public List filterGroupedUsers(String key,List<List<CheckInfoModle.User_List>> users) {
        List temp = new ArrayList();
        for (int i = 0; i < users.size(); i++) {
            for (int j = 0; j <users.get(i).size() ; j++) {
                if (users.get(i).get(j).U_TrueName.indexOf(key) != -1 || users.get(i).get(j).U_Name.indexOf(key) != -1) {
                    temp.add(users.get(i));
                    break;
                }
            }
        }
        return temp;
    }




    /**
     * Returns null when the login has no U_ID. Otherwise it returns a list, empty if the user has
     * no rows, ordered by _id descending so the newest sheet comes first.
     */
    public final List<HashMap<String, Object>> loadMarkSheets() {

        String[] COLUMNS = {"_id", "marksheet", "create_time"};
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        List<HashMap<String, Object>> mark_sheet = null;
        if (globalSetting.getLoginInfo().U_ID != null) {
            Cursor cursor = database.query("marksheet", COLUMNS, "osce_user_name=?",
                    new String[]{globalSetting.getLoginInfo().U_ID}, null, null, "_id desc");
            mark_sheet = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("id", cursor.getInt(0));
                    // The same marksheet JSON is parsed for the object, its MS_ID and its MS_Name,
                    // so all three always describe the same row.
                    map.put("marksheet", gson.fromJson(cursor.getString(1),
                            MarkSheet.MarkData.class));
                    map.put("ScoreInfo_ID", gson.fromJson(cursor.getString(1),
                            MarkSheet.MarkData.class).MS_ID);
                    map.put("CreateTime", cursor.getString(2));
                    try {
                        // The name is URL-decoded, trimmed, then padded with two trailing spaces
                        // for display. If decoding throws, the row is still added but has no
                        // "marksheetName" key.
                        map.put("marksheetName", URLDecoder.decode(gson.
                                fromJson(cursor.getString(1), MarkSheet.MarkData.class).MS_Name,
                                "UTF-8").trim() + "  ");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mark_sheet.add(map);
                }
            }
        }
        // This runs whether or not a query was made, so every openDatabase above is paired with
        // one release.
        DatabaseManager.getInstance().release();
        return mark_sheet;
    }
}
