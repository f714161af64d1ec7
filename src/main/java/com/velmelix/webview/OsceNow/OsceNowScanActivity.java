package com.velmelix.webview.OsceNow;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.score.AnimatedMessageDialog;

import com.google.gson.Gson;
import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.OrganizeStundentListModle;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.MyBroadcastReceiver;
import com.velmelix.webview.R;
import com.velmelix.webview.ScoreActivity;
import com.velmelix.webview.ScoreForGroupNewActivity;

import app.adapter.ScoreInfoAdapter;
import app.adapter.ScoreInputDialog;
import app.adapter.StudentListAdapter;

import app.scoring.PreferenceListStore;
import app.scoring.ScoreSheetDialog;
import app.scoring.ItemDeleteDialog;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OsceNowScanActivity extends Activity implements View.OnClickListener, ScoreSheetDialog.OnSubmitListener,
        StudentListAdapter.SelectionListener, ScoreInputDialog.ScoreInputListener, ItemDeleteDialog.OnDeleteListener {

    /**
     * Static, so it is shared by every instance and outlives the activity. It is never created
     * here and must be assigned before showUserPopup's button or onIdSelected adds to it.
     */
    public static List<HashMap<String, Object>> submittedMaps;
    public ListView groupListView;
    public LinearLayout sidePanel;
    public GridView gridView;
    public TextView sidebarCountText;
    public ScoreInfoAdapter scoreInfoAdapter;
    public TextView sidebarNumberText;
    public PopupWindow popupWindow;
    public List<CheckInfoModle.User_List> userList;
    public List<HashMap<String, Object>> studentMaps;
    public ImageView toggleIcon;
    public GlobalSetting globalSetting;
    public LinearLayout headerLayout;
    public LinearLayout footerLayout2;
    public LinearLayout footerLayout;
    public LinearLayout actionBar;
    public LinearLayout contentLayout;
    public LinearLayout searchScoreLayout;
    public LinearLayout actionLayout;
    public TextView countText;
    public RelativeLayout bottomPanel;
    public StudentListAdapter adapter;
    public TextView hintLabel;
    public TextView titleText;
    public TextView statusText;
    public TextView hintText;
    public long lastClickTime;
    public TextView countView;
    public TextView confirmButton;
    public ScoreInputDialog inputDialog;
    public PreferenceListStore listStore;
    public EditText searchEditText;
    public ImageView backIcon;
    public ImageView scanIcon;
    public LinearLayout searchHintLayout;
    public LinearLayout emptyActionLayout;
    public LinearLayout filterLayout;
    public LinearLayout layoutMenu;
    public LinearLayout nameLayout;
    public LinearLayout contentLayout2;
    public EditText classInput;
    public LinearLayout bottomLayout;
    public EditText nameInput;
    public LinearLayout bottomBar;
    public EditText numberInput;
    public LinearLayout signLayout;
    public LinearLayout middleLayout;
    public MyBroadcastReceiver scanReceiver;
    public LinearLayout toggleSection;
    public LocalBroadcastManager localBroadcastManager;
    public LinearLayout listContainer;
    public LinearLayout hintLayout;
    public TextView clearStudentText;
    public LinearLayout batchActionLayout;
    public TextView clearMarkText;
    public LinearLayout buttonLayout;
    public TextView clearNumberText;
    public ImageView toggleArrow;
    public String scanResult;
    public ImageView filterIcon;
    public List<MarkSheet.MarkData> markDataList;
    public String stationName;
    public AnimatedMessageDialog loadingDialog;
    public ImageView clearSearchIcon;
    public TextView studentNameText;
    public ImageView cameraIcon;
    public TextView studentNumberText;
    public int selectedIndex;
    public RelativeLayout scanLayout;
    public RelativeLayout emptyLayout;
    public TextView titleCountText;
    public TextView pendingCountText;
    public ItemDeleteDialog checkHelper;
    public TextView submittedCountText;
    public TextView scoreText;
    public TextView groupHintText;
    public TextView totalCountText;
    public ListView markSheetListView;
    public LinearLayout groupSortLayout;
    public ListView recordListView;
    public LinearLayout emptyIndicator;
    public Gson gson = new Gson();
    public boolean firstLoad = true;
    public String searchText = "";
    public boolean checkScoreMode = false;
    public String checkIdText = "";
    public String selectedName = "";
    public List<HashMap<String, Object>> selectedUsers = new ArrayList<>();
    public Boolean canClick = Boolean.TRUE;
    public Boolean groupMode;
    /**
     * Chained assignment: groupMode and groupCheckEnabled both start as FALSE.
     */
    public Boolean groupCheckEnabled = groupMode = Boolean.FALSE;
    public boolean searching = false;
    public boolean nameChecked = true;
    public boolean autoScoreFlag = true;

    public static TextView getClearMarkText(OsceNowScanActivity activity) {
        return activity.clearMarkText;
    }

    public static TextView getClearNumberText(OsceNowScanActivity activity) {
        return activity.clearNumberText;
    }

    public static void openScoredViewFor(OsceNowScanActivity activity, int position, String model) {
        activity.openScoredView(position, model);
    }

    public static TextView getStatusText(OsceNowScanActivity activity) {
        return activity.statusText;
    }

    public static TextView getSubmittedCountText(OsceNowScanActivity activity) {
        return activity.submittedCountText;
    }

    public static List getUserList(OsceNowScanActivity activity) {
        return activity.userList;
    }

    public static TextView getPendingCountView(OsceNowScanActivity activity) {
        return activity.pendingCountText;
    }

    /**
     * Reads groupCheckEnabled, not a field named for submitting.
     */
    public static Boolean getSubmitFlag(OsceNowScanActivity activity) {
        return activity.groupCheckEnabled;
    }

    /**
     * Setters return the value they store, so a call can be used like an assignment expression.
     */
    public static Boolean setSubmitFlag(OsceNowScanActivity activity, Boolean value) {
        activity.groupCheckEnabled = value;
        return value;
    }

    public static void showSubmitPopup(OsceNowScanActivity activity, View view, String s) {
        activity.showUserPopup(view, s);
    }

    /**
     * Returns toggleIcon.
     */
    public static ImageView getStatusImage(OsceNowScanActivity activity) {
        return activity.toggleIcon;
    }

    /**
     * Returns groupSortLayout.
     */
    public static LinearLayout getZLayout(OsceNowScanActivity activity) {
        return activity.groupSortLayout;
    }

    public static AnimatedMessageDialog getScanState(OsceNowScanActivity activity) {
        return activity.loadingDialog;
    }

    public static boolean setSearching(OsceNowScanActivity activity, boolean isSearching) {
        activity.searching = isSearching;
        return isSearching;
    }

    public static List getStudentMaps(OsceNowScanActivity activity) {
        return activity.studentMaps;
    }

    public static TextView getTitleCountText(OsceNowScanActivity activity) {
        return activity.titleCountText;
    }

    public static PopupWindow getPopupWindow(OsceNowScanActivity activity) {
        return activity.popupWindow;
    }

    public static TextView getSidebarNumberText(OsceNowScanActivity activity) {
        return activity.sidebarNumberText;
    }

    /**
     * Delegates to clearStudentInfo.
     */
    public static void refreshUsers(OsceNowScanActivity activity) {
        activity.clearStudentInfo();
    }

    /**
     * Returns searchHintLayout, not footerLayout.
     */
    public static LinearLayout getFooterLayout(OsceNowScanActivity activity) {
        return activity.searchHintLayout;
    }

    /**
     * Returns batchActionLayout, not headerLayout.
     */
    public static LinearLayout getHeaderLayout(OsceNowScanActivity activity) {
        return activity.batchActionLayout;
    }

    public static Boolean getGroupMode(OsceNowScanActivity activity) {
        return activity.groupMode;
    }

    public static List getSelectedUsers(OsceNowScanActivity activity) {
        return activity.selectedUsers;
    }

    /**
     * Reads and writes checkHelper.
     */
    public static ItemDeleteDialog getUserSelectAdapter(OsceNowScanActivity activity) {
        return activity.checkHelper;
    }

    public static ItemDeleteDialog setUserSelectAdapter(OsceNowScanActivity activity, ItemDeleteDialog userSelectAdapter) {
        activity.checkHelper = userSelectAdapter;
        return userSelectAdapter;
    }

    /**
     * Reads and writes canClick.
     */
    public static Boolean getVisibleFlag(OsceNowScanActivity activity) {
        return activity.canClick;
    }

    public static Boolean setVisibleFlag(OsceNowScanActivity activity, Boolean value) {
        activity.canClick = value;
        return value;
    }

    public static LinearLayout getEmptyIndicator(OsceNowScanActivity activity) {
        return activity.emptyIndicator;
    }

    public static TextView getSidebarCountText(OsceNowScanActivity activity) {
        return activity.sidebarCountText;
    }

    /**
     * Delegates to checkUserNameExists.
     */
    public static void refreshScanView(OsceNowScanActivity activity) {
        activity.checkUserNameExists();
    }

    /**
     * Passes message to deleteStudentInfo.
     */
    public static void showScoreMessage(OsceNowScanActivity activity, String message) {
        activity.deleteStudentInfo(message);
    }

    public static List getMarkSheets(OsceNowScanActivity activity) {
        return activity.markDataList;
    }

    public static boolean isCheckScoreMode(OsceNowScanActivity activity) {
        return activity.checkScoreMode;
    }

    public static boolean isAutoScoreFlag(OsceNowScanActivity activity) {
        return activity.autoScoreFlag;
    }

    public static String getCheckId(OsceNowScanActivity activity) {
        return activity.checkIdText;
    }

    public static EditText getNumberEdit(OsceNowScanActivity activity) {
        return activity.numberInput;
    }

    public static String getSearchText(OsceNowScanActivity activity) {
        return activity.searchText;
    }

    public static String setSearchText(OsceNowScanActivity activity, String text) {
        activity.searchText = text;
        return text;
    }

    public static EditText getInputEdit(OsceNowScanActivity activity) {
        return activity.searchEditText;
    }

    public static ListView getListView(OsceNowScanActivity activity) {
        return activity.recordListView;
    }

    public static GridView getGridView(OsceNowScanActivity activity) {
        return activity.gridView;
    }

    /**
     * Splits list into consecutive pages of pageSize items, the last page holding the rest; for 7
     * items and pageSize 3 this gives [0,3), [3,6), [6,7). A null or empty list gives an empty
     * result. pageSize must be above zero, or page never advances and the loop does not end. Each
     * page is a subList view backed by list, not a copy, so changing list's size afterwards
     * invalidates the pages.
     */
    public static <T> List<List<T>> partition(List<T> list, int pageSize) {
        if (list == null || list.size() == 0) {
            return new ArrayList<List<T>>();
        }
        List<List<T>> result = new ArrayList<List<T>>();
        int page = 0;
        while (page < list.size()) {
            int end = page + pageSize;
            result.add(list.subList(page, end > list.size() ? list.size() : end));
            page = end;
        }
        return result;
    }

    public static Boolean showKeyboard(OsceNowScanActivity activity, Context context, View view) {
        return activity.showSoftKeyboard(context, view);
    }

    public static TextView getTotalCountText(OsceNowScanActivity activity) {
        return activity.totalCountText;
    }

    public static EditText getClassInput(OsceNowScanActivity activity) {
        return activity.classInput;
    }

    public static EditText getNameInput(OsceNowScanActivity activity) {
        return activity.nameInput;
    }

    public static boolean isNextEnabled(OsceNowScanActivity activity) {
        return activity.nameChecked;
    }

    public static TextView getClearStudentText(OsceNowScanActivity activity) {
        return activity.clearStudentText;
    }

    public static void resetSelectionOf(OsceNowScanActivity activity) {
        activity.resetSelection();
    }

    public static LinearLayout getActionBar(OsceNowScanActivity activity) {
        return activity.actionBar;
    }

    public static TextView getCountText(OsceNowScanActivity activity) {
        return activity.countText;
    }

    public static LinearLayout getSearchScoreLayout(OsceNowScanActivity activity) {
        return activity.searchScoreLayout;
    }

    /**
     * Always returns false, whether or not the keyboard was requested. Without an
     * InputMethodManager nothing is shown.
     */
    public final Boolean showSoftKeyboard(Context context, View view) {
        final InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // 显示软键盘
            inputMethodManager.showSoftInput(view, 0);
        }
        return false;
    }

    public final void showUserPopup(final View view, final String userId) {
        // 加载 popup 的布局
        View popupView = LayoutInflater.from(this).inflate(R.layout.pop_window_layout, null);

        // 创建 PopupWindow，宽高为 wrap_content
        final PopupWindow popup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true); // true 表示可获得焦点
        // A background drawable lets the popup be dismissed by touches outside it; transparent
        // keeps the layout's own look.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 测量 popup 的大小（因为 popup 是动态大小，需要先 measure）
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = popupView.getMeasuredWidth(); // 弹框实际宽度
        int popupHeight = popupView.getMeasuredHeight(); // 弹框实际高度

        // 获取 view 在屏幕上的坐标
        int[] locationOnScreen = new int[2];
        view.getLocationOnScreen(locationOnScreen);
        int textX = locationOnScreen[0];
        int textY = locationOnScreen[1];
        int textWidth = view.getWidth();

        // 计算 popup 的显示位置：水平居中于 view，向上偏移 popupHeight + 10 px
        int xoff = textX + textWidth / 2 - popupWidth / 2; // x 偏移
        int yoff = textY - popupHeight - 10;        // y 偏移（向上）

        // 显示 popup
        popup.showAtLocation(view, Gravity.NO_GRAVITY, xoff, yoff);
        popup.update();

        // 处理 popup 内的点击事件
        View yesButton = popupView.findViewById(R.id.button_yes_no);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null) {
                    // Marks the first user whose U_ID matches as "-1" and appends a snapshot of
                    // that user to submittedMaps. With no match nothing is added, but the list,
                    // count and adapter are still refreshed and the popup closes.
                    for (int i = 0; i < globalSetting.getUserList().size(); i++) {
                        if (((CheckInfoModle.User_List) globalSetting.getUserList().get(i)).U_ID.equals(userId)) {
                            ((CheckInfoModle.User_List) globalSetting.getUserList().get(i)).IsSubmitScore = "-1";
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("U_ID", ((CheckInfoModle.User_List) globalSetting.getUserList().get(i)).U_ID);
                            hashMap.put("U_Name", ((CheckInfoModle.User_List) globalSetting.getUserList().get(i)).U_Name);
                            hashMap.put("U_TrueName", ((CheckInfoModle.User_List) globalSetting.getUserList().get(i)).U_TrueName);
                            hashMap.put("IsSubmitScore", ((CheckInfoModle.User_List) globalSetting.getUserList().get(i)).IsSubmitScore);

                            submittedMaps.add(hashMap);
                            break;
                        }
                    }
                    inputDialog.updateList(submittedMaps);
                    // The pending count and the adapter both take the same filtered list, so the
                    // number shown matches the rows shown.
                    pendingCountText.setText("待评分" + filterUnsubmittedUsers(globalSetting.getUserList()).size() + "人");
                    adapter.setUsers(filterUnsubmittedUsers(globalSetting.getUserList()));
                    popup.dismiss();
                }
            }
        });

        // popup 关闭时重置背景
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setBackgroundResource(R.drawable.rounded_top);
            }
        });
    }

    public final void openScoreScreen() {
        if (!checkScoreMode) {//单评
            // Single mode: the sheet is the cache entry whose ScoreInfo_ID equals
            // globalSetting.getStudentName(). If none matches, nothing starts and the selection is
            // kept.
            if (selectedUsers.size() == 1) {
                Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                for (int i = 0; i < globalSetting.getCacheMaps().size(); i++) {
                    if (((HashMap) globalSetting.getCacheMaps().get(i)).get("ScoreInfo_ID").toString().equals(globalSetting.getStudentName())) {
                        intent.putExtra("infos", (MarkSheet.MarkData) ((HashMap) globalSetting.getCacheMaps().get(i)).get("marksheet"));
                        intent.putExtra("infosOrMarkData", 3);
                        intent.putExtra("userID", selectedUsers.get(0).get("id").toString());
                        intent.putExtra("userName", selectedUsers.get(0).get("name").toString());
                        intent.putExtra("userNumber", selectedUsers.get(0).get("num").toString());
                        startActivity(intent);
                        selectedUsers.clear();
                        return;
                    }
                }
            } else {
                // Every matching cache entry overwrites the global mark sheet, so the last match
                // wins. The group screen starts even when nothing matched.
                for (int i = 0; i < globalSetting.getCacheMaps().size(); i++) {
                    if (((HashMap) globalSetting.getCacheMaps().get(i)).get("ScoreInfo_ID").toString().equals(globalSetting.getStudentName())) {
                        MarkSheet mark = new MarkSheet();
                        List<MarkSheet.MarkData> markDataList = new ArrayList<>();
                        markDataList.add((MarkSheet.MarkData) ((HashMap) globalSetting.getCacheMaps().get(i)).get("marksheet"));
                        mark.mark_sheet_list = markDataList;
                        globalSetting.setMarkSheet(mark);
                    }
                }
                Intent intent = new Intent(OsceNowScanActivity.this, ScoreForGroupNewActivity.class);
                intent.putExtra("position", 0);
                List<OrganizeStundentListModle.recordList> userLists = new ArrayList<>();
                for (int k = 0; k < selectedUsers.size(); k++) {
                    OrganizeStundentListModle.recordList item = new OrganizeStundentListModle.recordList();
                    // "name" goes into U_TrueName and "num" into U_Name, the same mapping as the
                    // ScoreActivity extras. Every selected map needs non-null "id", "name" and
                    // "num" values, or toString throws.
                    item.U_ID = selectedUsers.get(k).get("id").toString();
                    item.U_TrueName = selectedUsers.get(k).get("name").toString();
                    item.U_Name = selectedUsers.get(k).get("num").toString();
                    userLists.add(item);
                }
                intent.putExtra("data", (Serializable) userLists);
                intent.putExtra("select", 1);
                intent.putExtra("type", 0);
                startActivity(intent);
                selectedUsers.clear();
            }
        } else {//多评
            // SelMsCount comes from the launching intent as a string and is parsed again in each
            // test below; it must be present and numeric, or Integer.valueOf throws.
            if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && markDataList.size() == 1) {//单评
                // One sheet selected and one sheet loaded: open it directly, alone for one
                // student, as a group for several.
                if (selectedUsers.size() == 1) {
                    Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                    intent.putExtra("infos", markDataList.get(0));
                    intent.putExtra("infosOrMarkData", 3);
                    intent.putExtra("userID", selectedUsers.get(0).get("id").toString());
                    intent.putExtra("userName", selectedUsers.get(0).get("name").toString());
                    intent.putExtra("userNumber", selectedUsers.get(0).get("num").toString());
                    intent.putExtra("checkId", checkIdText);
                    if (getIntent().getStringExtra("IsSign") != null) {
                        intent.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                    }
                    intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                    startActivity(intent);
                    selectedUsers.clear();
                } else {
                    MarkSheet mark = new MarkSheet();
                    List<MarkSheet.MarkData> sheetDataList = new ArrayList<>();
                    sheetDataList.add(markDataList.get(0));
                    mark.mark_sheet_list = sheetDataList;
                    globalSetting.setMarkSheet(mark);
                    Intent intent = new Intent(OsceNowScanActivity.this, ScoreForGroupNewActivity.class);
                    intent.putExtra("position", 0);
                    List<CheckInfoModle.User_List> userLists = new ArrayList<>();
                    for (int k = 0; k < selectedUsers.size(); k++) {
                        CheckInfoModle.User_List item = new CheckInfoModle.User_List();
                        item.U_ID = selectedUsers.get(k).get("id").toString();
                        item.U_TrueName = selectedUsers.get(k).get("name").toString();
                        item.U_Name = selectedUsers.get(k).get("num").toString();
                        userLists.add(item);
                    }
                    intent.putExtra("data", (Serializable) userLists);
                    intent.putExtra("type", 1);
                    intent.putExtra("checkId", checkIdText);
                    intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                    startActivity(intent);
                    selectedUsers.clear();
                }
            } else if ((Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && markDataList.size() == 1) || (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) > 1 && markDataList.size() > 1 && Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == markDataList.size())) {//单评
            } else {//多评
                // The remaining cases go through ScoreSheetDialog with the full markDataList.
                // Unlike the screen launches above, this path does not clear selectedUsers.
                if (selectedUsers.size() == 1) {
                    ScoreSheetDialog scoreSheetDialog = new ScoreSheetDialog(OsceNowScanActivity.this,
                            OsceNowScanActivity.this, markDataList, OsceNowScanActivity.this,
                            selectedUsers.get(0).get("id").toString() + "," + selectedUsers.get(0).get("name").toString() + "," + selectedUsers.get(0).get("num").toString(),
                            Integer.valueOf(getIntent().getStringExtra("SelMsCount")), selectedUsers.get(0).get("name").toString(), selectedUsers.get(0).get("num").toString());
                    scoreSheetDialog.show();
                } else {
                    List<String> idList = new ArrayList<>();
                    String U_ID = "";
                    String U_NAME = "";
                    // 遍历 selectedUsers，拼接姓名和学号
                    for (int k = 0; k < selectedUsers.size(); k++) {
                        // U_ID collects the "name" values and U_NAME the "num" values,
                        // comma-joined in selection order; names A and B give "A,B". The id
                        // argument is "-1" for a group.
                        U_ID = U_ID.equals("") ? selectedUsers.get(k).get("name").toString() : U_ID + "," + selectedUsers.get(k).get("name").toString();
                        U_NAME = U_NAME.equals("") ? selectedUsers.get(k).get("num").toString() : U_NAME + "," + selectedUsers.get(k).get("num").toString();
                    }

                    ScoreSheetDialog scoreSheetDialog = new ScoreSheetDialog(OsceNowScanActivity.this,
                            OsceNowScanActivity.this, markDataList, OsceNowScanActivity.this,
                            "-1", Integer.valueOf(getIntent().getStringExtra("SelMsCount")), U_ID, U_NAME);
                    scoreSheetDialog.show();
                }
            }
        }
    }

    @Override
    public void onIdSelected(String id) {
        // Same marking as the popup's yes button, but only the input dialog's list is refreshed,
        // not the pending count or the student adapter. Calling it twice with one id adds two
        // entries, since no existing entry is checked.
        for (int i = 0; i < globalSetting.getUserList().size(); i++) {
            if (((CheckInfoModle.User_List) globalSetting.getUserList().get(i)).U_ID.equals(id)) {
                ((CheckInfoModle.User_List) globalSetting.getUserList().get(i)).IsSubmitScore = "-1";
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("U_ID", ((CheckInfoModle.User_List) globalSetting.getUserList().get(i)).U_ID);
                hashMap.put("U_Name", ((CheckInfoModle.User_List) globalSetting.getUserList().get(i)).U_Name);
                hashMap.put("U_TrueName", ((CheckInfoModle.User_List) globalSetting.getUserList().get(i)).U_TrueName);
                hashMap.put("IsSubmitScore", ((CheckInfoModle.User_List) globalSetting.getUserList().get(i)).IsSubmitScore);
                submittedMaps.add(hashMap);
                break;
            }
        }
        inputDialog.updateList(submittedMaps);
    }

}
