/*
 * Lets an exam rater choose students to score and then opens the matching scoring screen. A
 * student can be chosen by scanning a code, typing a student number, or tapping a card. In normal
 * mode the candidates come from the application's record list. In check mode (the "checkScore"
 * extra is "1") they are the users in the application's user list whose IsSubmitScore is "0", and
 * the sheets come from its mark data list. Every route ends in ScoreActivity,
 * ScoreForGroupNewActivity, OsceNowScoresPreviousNextActivity or a ScoreSheetDialog, chosen by
 * comparing the "SelMsCount" extra with markDataList.size(), and several routes pass sheets
 * through the application's shared mark sheet instead of the intent. A second list shows today's
 * scored rows, read from the local studentinfo table into the static submittedMaps and reloaded on
 * resume and on each new intent, and onCreate must set checkScoreMode, markDataList, checkId and
 * groupMode before initViews runs.
 */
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
import android.widget.Toast;
import com.tormeza.model.CheckInfoModle.User_List;
import com.tormeza.model.MarkSheet.MarkData;
import com.tormeza.model.OrganizeStundentListModle.recordList;
import com.velmelix.webview.OsceNowScoresPreviousNextActivity;
import com.velmelix.webview.CaptureActivity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import app.database.DatabaseManager;
import app.scoring.AppUtils;
import com.google.gson.JsonObject;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import android.database.Cursor;
import android.util.Log;
import java.text.SimpleDateFormat;
import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.velmelix.webview.ScanError;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import com.tormeza.model.DeleteMarksheet;
import com.velmelix.webview.tools.SoftKeyboardHelper;
import app.scoring.ViewUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

/**
 * Scan screen for one exam check. Each scanned student is either collected into selectedUsers,
 * which an ItemDeleteDialog lists, or sent straight to scoring. Which one happens depends on
 * checkId, the "SelMsCount" extra and how many mark sheets are loaded.
 *
 * This screen shows the rater's records for today and handles student scans. Each scan either adds
 * the student to a selection list or checks the student with the server and then opens scoring.
 *
 * Screen for picking or scanning students and launching the matching scoring screen. It acts as
 * the click handler for its views and as the listener for the score sheet, student list, score
 * input and delete dialogs.
 *
 * Student picking screen for scoring. It lists today's records in normal mode, or unsubmitted
 * users in check mode, either flat or in groups, optionally narrowed by a keyword.
 *
 * Screen listing the examinees waiting to be scored and the records scored today. It works either
 * from scanned records or from a check list, decided by checkScoreMode. It handles the dialogs and
 * adapter selections of that screen through the listener interfaces below.
 */
public class OsceNowScanActivity extends Activity implements View.OnClickListener, ScoreSheetDialog.OnSubmitListener,
        StudentListAdapter.SelectionListener, ScoreInputDialog.ScoreInputListener, ItemDeleteDialog.ItemDialogListener {

    /**
     * Today's records for the score list: score rows from loadTodayRecords, then the users marked
     * "-1" by showUserPopup's button or onIdSelected. Shared across instances. It is replaced by
     * loadTodayRecords in initViews, on resume and on each new intent, and is edited in place by
     * the upload broadcast. openScoredView looks up entries in it by list position, and
     * ScoredViewSeeOsceNowActivity writes a changed comment or signature back at that position.
     */
    public static List<HashMap<String, Object>> submittedMaps;
    /**
     * Holds the ListView of today's scored rows; its adapter is scoreInputDialog, and tapping a
     * row calls openScoredView. showSheetPopup assigns the ListView it builds for its popup to
     * this same field. After the sheet picker has been opened once, the field therefore refers to
     * the popup's list and no longer to the list built in initViews.
     */
    public ListView groupListView;
    public LinearLayout sidePanel;
    /**
     * Shows the candidate cards one per cell when the group size field reads "1"; the
     * keyboard-hidden handler then hides userListView and shows this grid. It shares
     * userListAdapter with userListView. Its width, usually minus 20dp, is passed to the adapter's
     * paged setters together with the group size.
     */
    public GridView gridView;
    public TextView sidebarCountText;
    /**
     * Adapter of the sheet picker list built in showSheetPopup, filled from scanResultList, the
     * rows loadMarkSheets read from the marksheet table.
     */
    public ScoreInfoAdapter dataModel;
    public TextView sidebarNumberText;
    /**
     * Created anew by showSheetPopup each time the footer layout is tapped in normal mode. Its
     * item listener reaches it through getPopupWindow and dismisses it after a sheet is picked.
     */
    public PopupWindow popupWindow;
    //评分人员列表
    public List<CheckInfoModle.User_List> userList;
    public List<HashMap<String, Object>> studentMaps;
    public ImageView toggleIcon;
    //全局变量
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
    /**
     * Backs both gridView and userListView. Its selectedIds list holds the U_IDs of the selected
     * cards. onSelectionChanged turns those ids into the name line, and the groupSortLayout click
     * turns them into a scoring launch.
     */
    public StudentListAdapter userListAdapter;
    public TextView hintLabel;
    public TextView titleText;
    public TextView statusText;
    public TextView hintText;
    /**
     * Time in milliseconds of the last isRapidClick call. It is updated on every call, whether or
     * not that call counted as rapid.
     */
    public long lastClickTime;
    public TextView countView;
    public TextView confirmButton;
    /**
     * Used as the adapter of groupListView. It receives submittedMaps through updateList or
     * setData after every reload of that list and after every edit made to it here.
     */
    public ScoreInputDialog scoreInputDialog;
    /**
     * Saves the application's record list under the rater's login U_ID followed by "--". The save
     * happens after every deletion or clearing of pending students and at the end of each
     * onNewIntent.
     */
    public PreferenceListStore cacheManager;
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
    public EditText filterInput;
    public LinearLayout bottomBar;
    public EditText keywordInput;
    public LinearLayout signLayout;
    public LinearLayout middleLayout;
    /**
     * Receives the local "com.upload.osceNowScore" broadcast. It is registered in onCreate and
     * unregistered in onDestroy.
     */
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
    /**
     * In check mode, onCreate fills this with the sheets from the application's getMarkDataList.
     * In normal mode it stays null, and the normal-mode routes take their sheet from the
     * application's cache maps instead. Several routes put this same list object on a MarkSheet
     * without copying it, so the next screen sees its current order.
     */
    public List<MarkSheet.MarkData> markDataList;
    public String stationName;
    /**
     * Set by checkUserNameExists when the lookup starts. The request callback dismisses it through
     * getScanState, whether the request succeeded or failed.
     */
    public AnimatedMessageDialog loadingDialog;
    public ImageView clearSearchIcon;
    public TextView studentNameText;
    public ImageView cameraIcon;
    public TextView studentNumberText;
    public int selectedIndex;
    public RelativeLayout scanLayout;
    public LinearLayout emptyLayout;
    public TextView titleCountText;
    public TextView pendingCountText;
    /**
     * Replaced by a new ItemDeleteDialog built on selectedUsers whenever canClick is TRUE.
     * Otherwise the dialog already open is refreshed with updateItems. onTabClick and onDismiss2
     * dismiss it.
     */
    public ItemDeleteDialog checkHelper; //已选中弹窗
    public TextView submittedCountText;
    public TextView scoreText;
    public TextView groupHintText;
    public TextView totalCountText;
    public ListView markSheetListView;
    public LinearLayout groupSortLayout;
    public ListView userListView;
    public LinearLayout emptyIndicator;
    /**
     * Shared parser for the sheet JSON stored in the si_items column of studentinfo and the
     * marksheet column of the marksheet table.
     */
    public Gson gson = new Gson();
    public boolean firstLoad = true;
    /**
     * Copied from searchEditText only when the soft keyboard closes, so a typed keyword takes
     * effect at that moment. An empty string means no keyword filtering in onResume, onNewIntent
     * and the keyboard handler.
     */
    public String filterText = ""; // 实时输入 关键词
    //检查打分模式
    public boolean checkScoreMode = false;
    /**
     * Empty in normal mode. handleScan and handleScan2 use emptiness to decide whether a scan is
     * matched against the adapter's users or the record list. deleteStudentInfo turns an empty
     * value into "-1" for the es_id column.
     */
    public String checkId = "";
    public String selectedName = "";
    /**
     * Each entry holds the keys "id", "name" and "num". Duplicates are found by comparing "id" as
     * a string, so handleScan never adds the same id twice. Each map must hold non-null "id",
     * "name" and "num" entries, because every reader calls toString() on them.
     */
    public List<HashMap<String, Object>> selectedUsers = new ArrayList<>();
    /**
     * TRUE while no selection dialog is open. Every path that shows checkHelper sets it to FALSE,
     * and onTabClick and onDismiss2 set it back. A scan made while the dialog is up therefore
     * refreshes that dialog instead of opening a second one.
     */
    public Boolean canClick = Boolean.TRUE;
    public Boolean groupMode;
    /**
     * The chained assignment sets both groupMode and groupCheckEnabled to FALSE. Field
     * initializers run in declaration order, so groupMode is no longer null by the time
     * initViews unboxes it in its if tests. Unboxing a null Boolean there would throw
     * NullPointerException. groupCheckEnabled controls whether groupCheckLayout is shown when a
     * student is added.
     */
    public Boolean groupCheckEnabled = groupMode = Boolean.FALSE;
    /**
     * Set to true only after checkUserNameExists confirms the typed user name. While it is true,
     * the manual scoring button keeps the studentId, studentName and studentNumber returned by the
     * server instead of reading them from the two inputs.
     */
    public boolean searching = false;
    /**
     * Mirrors the "nameCheck" preference, read by applyCheckSettings and exposed through
     * isNextEnabled. When it is true, the selected-students line shows true names.
     */
    public boolean nameChecked = true;
    /**
     * Also returned by isAutoScoreFlag. The backImage click toggles it, and the layoutMenu click
     * and onPause set it back to true after sliding the menu away.
     */
    public boolean menuHidden = true; //侧边菜单是否收起

    private static final String TAG = "OsceNowScanActivity";

    /**
     * Names the same preferences file that other methods open with the literal "user_info", so all
     * of them read and write one set of stored settings.
     */
    private static final String USER_INFO_PREF = "user_info";
    private static final String KEY_MODEL_GROUP = "modelGroup";
    private static final String KEY_GROUP_CHECK = "groupCheck";

    /**
     * Set in initViews to the application object, the same GlobalSetting instance that onCreate
     * stores in globalSetting. The view callbacks registered in initViews read the application
     * through this field.
     */
    public GlobalSetting mSetting;
    public LinearLayout groupFilterLayout;
    public TextView examineeNameView;
    public LinearLayout selectBar;
    public LinearLayout groupBar;
    public LinearLayout headerBar;
    public RelativeLayout rootLayout;
    public TextView colorHintText;
    public TextView classCheckView;
    public TextView nameCheckView;
    public TextView countView2;
    public ImageView scanMenuIcon;
    public ImageView scanCameraIcon;
    public LinearLayout headerLayout2;
    public LinearLayout bodyContainer;
    public LinearLayout groupSizeLayout;
    public EditText groupSizeEdit;
    public LinearLayout scoreButtonLayout;
    public LinearLayout recentScoreLayout;
    public LinearLayout toggleButton;
    public LinearLayout pendingLayout;
    public ImageView backImage;
    public ImageView backIcon2;
    public TextView tipText;
    public ImageView closeAction;
    public TextView statusView;
    /**
     * Measured from bodyContainer in initViews. The side panel starts shifted left by this width,
     * and the toggle animates translationX between 0 and this value.
     */
    public int slideWidth; // 侧边滑出距离
    public RelativeLayout panelMain;
    public TextView studentCountText;
    public TextView hideKeyboardText;
    public LinearLayout groupCheckLayout;
    /**
     * Sheet rows loaded by showSheetPopup. The same list is stored on the application as the cache
     * maps that the normal-mode routes search by ScoreInfo_ID.
     */
    public List<HashMap<String, Object>> scanResultList;
    /**
     * Mirrors the "numCheck" preference, defaulting to true when the key is absent. When the name
     * check is off, it chooses whether the selected-students line shows numbers or true names.
     */
    public boolean multiMode = true;
    /**
     * Student used by the manual scoring button. checkUserNameExists sets it from the server
     * match. When no match was made, the button sets it to "0" and takes the name and number from
     * the inputs.
     */
    public String studentId;
    public String studentName = "";
    public String studentNumber;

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

    /**
     * Returns the raw list type so the anonymous callbacks can read userList. Each element must be
     * cast to CheckInfoModle.User_List.
     */
    public static List getUserList(OsceNowScanActivity activity) {
        return activity.userList;
    }

    public static TextView getPendingCountView(OsceNowScanActivity activity) {
        return activity.pendingCountText;
    }

    /**
     * Reads groupCheckEnabled. Several grid click paths return early while it is TRUE.
     */
    public static Boolean getSubmitFlag(OsceNowScanActivity activity) {
        return activity.groupCheckEnabled;
    }

    /**
     * Writes groupCheckEnabled and returns the value written, so the call can be used as an
     * expression.
     */
    public static Boolean setSubmitFlag(OsceNowScanActivity activity, Boolean value) {
        activity.groupCheckEnabled = value;
        return value;
    }

    /**
     * Opens the confirmation popup above view for the user whose U_ID is s. The grid long-press
     * handler uses it in check mode.
     */
    public static void showSubmitPopup(OsceNowScanActivity activity, View view, String s) {
        activity.showUserPopup(view, s);
    }

    /**
     * Returns toggleIcon, whose background the signLayout click switches when group checking is
     * turned on or off.
     */
    public static ImageView getStatusImage(OsceNowScanActivity activity) {
        return activity.toggleIcon;
    }

    /**
     * Returns groupSortLayout, the bar that onSelectionChanged highlights while at least one card
     * is selected.
     */
    public static LinearLayout getZLayout(OsceNowScanActivity activity) {
        return activity.groupSortLayout;
    }

    /**
     * Returns loadingDialog so that the request callback in checkUserNameExists can dismiss it.
     */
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
     * Runs clearStudentInfo, which deletes every normal-mode studentinfo row with e_id "0" and
     * es_id "-1".
     */
    public static void refreshUsers(OsceNowScanActivity activity) {
        activity.clearStudentInfo();
    }

    /**
     * Returns searchHintLayout. checkUserNameExists shows it after a confirmed match and hides it
     * when no match is found.
     */
    public static LinearLayout getFooterLayout(OsceNowScanActivity activity) {
        return activity.searchHintLayout;
    }

    /**
     * Returns batchActionLayout. It is hidden after a confirmed match and shown again as soon as
     * keywordInput changes.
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

    public static ItemDeleteDialog getUserSelectAdapter(OsceNowScanActivity activity) {
        // Returns checkHelper, the dialog that lists selectedUsers.
        return activity.checkHelper;
    }

    public static ItemDeleteDialog setUserSelectAdapter(OsceNowScanActivity activity, ItemDeleteDialog userSelectAdapter) {
        activity.checkHelper = userSelectAdapter;
        return userSelectAdapter;
    }

    /**
     * Returns canClick, which is TRUE while no selection dialog is open.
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
     * Runs checkUserNameExists against the trimmed text of keywordInput.
     */
    public static void refreshScanView(OsceNowScanActivity activity) {
        activity.checkUserNameExists();
    }

    /**
     * Runs deleteStudentInfo with message used as the student id.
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

    /**
     * Returns menuHidden, which is true while the side menu is slid away.
     */
    public static boolean isAutoScoreFlag(OsceNowScanActivity activity) {
        return activity.menuHidden;
    }

    public static String getCheckId(OsceNowScanActivity activity) {
        return activity.checkId;
    }

    /**
     * Returns filterInput; getNameInput returns the same field.
     */
    public static EditText getNumberEdit(OsceNowScanActivity activity) {
        return activity.filterInput;
    }

    public static String getSearchText(OsceNowScanActivity activity) {
        return activity.filterText;
    }

    public static String setSearchText(OsceNowScanActivity activity, String text) {
        activity.filterText = text;
        return text;
    }

    /**
     * Returns searchEditText, whose text becomes filterText when the soft keyboard closes.
     */
    public static EditText getInputEdit(OsceNowScanActivity activity) {
        return activity.searchEditText;
    }

    public static ListView getListView(OsceNowScanActivity activity) {
        return activity.userListView;
    }

    public static GridView getGridView(OsceNowScanActivity activity) {
        return activity.gridView;
    }

    /**
     * Splits list into consecutive pages of pageSize items, with the last page holding the rest.
     * For 5 items and pageSize 2, page takes the values 0, 2 and 4, and the pages are [0,2), [2,4)
     * and [4,5), of sizes 2, 2 and 1. A null or empty list gives an empty result. page grows by
     * pageSize on each pass, so callers must pass a positive size; the keyboard-hidden handler
     * keeps the size field between 1 and 50. Each page is a subList view of list, not a copy.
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

    /**
     * Delegates to showSoftKeyboard, which returns false in every case.
     */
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
        return activity.filterInput;
    }

    /**
     * Returns nameChecked.
     */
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
     * Returns groupSizeEdit, whose digits set the page size passed to partition and to the
     * adapter's paged setters.
     */
    public static EditText getSearchEdit(OsceNowScanActivity activity) {
        return activity.groupSizeEdit;
    }

    /**
     * Asks the input method service to show the keyboard for view, and does nothing when the
     * service is unavailable. Returns false in every case.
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

    /**
     * Opens a small confirmation popup centred above view for userId. For a view at screen x 100
     * and 200 wide with an 80-wide popup, xoff is 100 + 100 - 40 = 160. For a view at y 500 with a
     * 60-high popup, yoff is 500 - 60 - 10 = 430. Confirming marks the user in the application's
     * user list and adds that user to the today list.
     */
    public final void showUserPopup(final View view, final String userId) {
        // 加载 popup 的布局
        View popupView = LayoutInflater.from(this).inflate(R.layout.pop_window_layout, null);

        // 创建 PopupWindow，宽高为 wrap_content
        final PopupWindow popup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true); // true 表示可获得焦点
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
                    // Finds the first application user whose U_ID equals userId and sets its
                    // IsSubmitScore to "-1". It then appends a map with the same four keys that
                    // loadTodayRecords uses for such users, so the today list shows the user at
                    // once. If no user matches, nothing is added, but the lists below are still
                    // refreshed.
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
                    // The pending count and the cards are rebuilt from filterUnsubmittedUsers,
                    // which keeps only users at "0", so the user just marked "-1" leaves both. For
                    // example, ten pending users with one marked gives "待评分9人".
                    scoreInputDialog.updateList(submittedMaps);
                    pendingCountText.setText("待评分" + filterUnsubmittedUsers(globalSetting.getUserList()).size() + "人");
                    userListAdapter.setUsers(filterUnsubmittedUsers(globalSetting.getUserList()));
                    popup.dismiss();
                }
            }
        });

        // popup 关闭时重置背景
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The grid long-press handler changes this view's background before opening the
                // popup; dismissing the popup restores it.
                view.setBackgroundResource(R.drawable.rounded_top);
            }
        });
    }

    /** Scores the first selected student on every sheet of markDataList, one after the other. */
    public final void scoreFirstSelectedOnAllSheets() {
        Intent intent = new Intent(OsceNowScanActivity.this, OsceNowScoresPreviousNextActivity.class);
        MarkSheet mark = new MarkSheet();
        // markDataList itself goes onto the shared mark sheet, so the next screen walks every
        // sheet in the list's current order.
        mark.mark_sheet_list = markDataList;
        globalSetting.setMarkSheet(mark);
        intent.putExtra("checkId", checkId);
        // selectedUsers must hold at least one entry. Only the first entry is scored, and the
        // clear below drops any others.
        intent.putExtra("userID", selectedUsers.get(0).get("id").toString());
        intent.putExtra("userName", selectedUsers.get(0).get("name").toString());
        intent.putExtra("userNumber", selectedUsers.get(0).get("num").toString());
        intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
        startActivity(intent);
        // Clearing after the launch makes the next scan start a new selection.
        selectedUsers.clear();
    }

    /**
     * Sends the students in selectedUsers to scoring. In normal mode the sheet is the cached entry
     * whose ScoreInfo_ID matches globalSetting.getUserName(), which the sheet picker sets to the
     * chosen sheet. In check mode the SelMsCount extra is compared with markDataList.size(). One
     * sheet chosen from one goes straight to ScoreActivity or the group screen, and all of several
     * sheets go to scoreFirstSelectedOnAllSheets. Any other count opens a ScoreSheetDialog whose
     * choice comes back through onSubmit. handleScan2 calls this right after putting one student
     * into an empty selection.
     */
    public final void openScoreScreen() {
        if (!checkScoreMode) {//单评
            // Single mode: the sheet is the cache entry whose ScoreInfo_ID equals
            // globalSetting.getUserName(). If none matches, nothing starts and the selection is
            // kept.
            if (selectedUsers.size() == 1) {
                Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                for (int i = 0; i < globalSetting.getCacheMaps().size(); i++) {
                    if (((HashMap) globalSetting.getCacheMaps().get(i)).get("ScoreInfo_ID").toString().equals(globalSetting.getUserName())) {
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
                // The loop has no break, so when several cached entries share the ScoreInfo_ID the
                // last one becomes the shared mark sheet. With no match, the shared sheet keeps
                // whatever it held before.
                for (int i = 0; i < globalSetting.getCacheMaps().size(); i++) {
                    if (((HashMap) globalSetting.getCacheMaps().get(i)).get("ScoreInfo_ID").toString().equals(globalSetting.getUserName())) {
                        MarkSheet mark = new MarkSheet();
                        List<MarkSheet.MarkData> markDataList = new ArrayList<>();
                        markDataList.add((MarkSheet.MarkData) ((HashMap) globalSetting.getCacheMaps().get(i)).get("marksheet"));
                        mark.mark_sheet_list = markDataList;
                        globalSetting.setMarkSheet(mark);
                    }
                }
                Intent intent = new Intent(OsceNowScanActivity.this, ScoreForGroupNewActivity.class);
                intent.putExtra("position", 0);
                // In every group launch in this class, "type" 0 goes with recordList items and
                // "type" 1 goes with CheckInfoModle.User_List items in the "data" extra.
                List<OrganizeStundentListModle.recordList> userLists = new ArrayList<>();
                for (int k = 0; k < selectedUsers.size(); k++) {
                    OrganizeStundentListModle.recordList item = new OrganizeStundentListModle.recordList();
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
            // SelMsCount is parsed with Integer.valueOf, so in check mode the extra must be
            // present and numeric, otherwise a NumberFormatException is thrown.
            if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && markDataList.size() == 1) {//单评
                if (selectedUsers.size() == 1) {
                    Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                    intent.putExtra("infos", markDataList.get(0));
                    intent.putExtra("infosOrMarkData", 3);
                    intent.putExtra("userID", selectedUsers.get(0).get("id").toString());
                    intent.putExtra("userName", selectedUsers.get(0).get("name").toString());
                    intent.putExtra("userNumber", selectedUsers.get(0).get("num").toString());
                    intent.putExtra("checkId", checkId);
                    if (getIntent().getStringExtra("IsSign") != null) {
                        intent.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                    }
                    intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                    startActivity(intent);
                    selectedUsers.clear();
                } else {
                    // With several students and one sheet, the sheet travels through the shared
                    // mark sheet. The students travel as new User_List objects that carry only an
                    // id, a true name and a number.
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
                    intent.putExtra("checkId", checkId);
                    intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                    startActivity(intent);
                    selectedUsers.clear();
                }
            } else if ((Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && markDataList.size() == 1) || (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) > 1 && markDataList.size() > 1 && Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == markDataList.size())) {//单评
                scoreFirstSelectedOnAllSheets();
            } else {//多评
                if (selectedUsers.size() == 1) {
                    // The user string is "id,name,num". onSubmit splits any user string that
                    // contains a comma into these three parts, so this student is scored directly
                    // once the sheets are picked.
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
                        // Despite their names, U_ID collects true names and U_NAME collects
                        // numbers, both joined with commas in selection order. Students A/01 and
                        // B/02 give "A,B" and "01,02". The "-1" passed below tells onSubmit to
                        // take the students from selectedUsers.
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

    /**
     * Marks the user with this id "-1" and appends its map to submittedMaps, as the popup button
     * does. Unlike the popup button, it leaves the cards and the pending count as they are.
     */
    @Override
    public void onIdSelected(String id) {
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
        scoreInputDialog.updateList(submittedMaps);
    }

    /**
     * Position 1 scores the collected selectedUsers along the same routes as openScoreScreen, then
     * dismisses checkHelper and sets canClick so a later scan opens a new dialog. Position 0
     * requests camera and storage permission and opens CaptureActivity for another scan. Any other
     * position does nothing.
     */
    @Override
	public void onTabClick(int position) {
        if (position == 1) {
            if (!checkScoreMode) {
                if (selectedUsers.size() == 1) {
                    Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                    // Only the cached entry whose ScoreInfo_ID equals
                    // globalSetting.getUserName() is used. If none matches, no activity starts
                    // and selectedUsers keeps its contents.
                    for (int i = 0; i < globalSetting.getCacheMaps().size(); i++) {
                        if (globalSetting.getCacheMaps().get(i).get("ScoreInfo_ID").toString().equals(globalSetting.getUserName())) {
                            intent.putExtra("infos", (MarkSheet.MarkData) globalSetting.getCacheMaps().get(i).get("marksheet"));
                            intent.putExtra("infosOrMarkData", 3);
                            intent.putExtra("userID", selectedUsers.get(0).get("id").toString());
                            intent.putExtra("userName", selectedUsers.get(0).get("name").toString());
                            intent.putExtra("userNumber", selectedUsers.get(0).get("num").toString());
                            startActivity(intent);
                            selectedUsers.clear();
                            break;
                        }
                    }
                } else {
                    // As in openScoreScreen, the last matching cached entry becomes the shared
                    // mark sheet, and with no match the previous shared sheet stays.
                    for (int i = 0; i < globalSetting.getCacheMaps().size(); i++) {
                        if (globalSetting.getCacheMaps().get(i).get("ScoreInfo_ID").toString().equals(globalSetting.getUserName())) {
                            MarkSheet temp = new MarkSheet();
                            List<MarkData> markDataList = new ArrayList<MarkData>();
                            markDataList.add((MarkData) globalSetting.getCacheMaps().get(i).get("marksheet"));
                            temp.mark_sheet_list = markDataList;
                            globalSetting.setMarkSheet(temp);
                        }
                    }
                    //多人多项目评分新增页面
                    Intent intent = new Intent(OsceNowScanActivity.this, ScoreForGroupNewActivity.class);
                    intent.putExtra("position", 0);
                    List<recordList> contentList = new ArrayList<recordList>();
                    for (int i = 0; i < selectedUsers.size(); i++) {
                        recordList user = new recordList();
                        user.U_ID = selectedUsers.get(i).get("id").toString();
                        user.U_TrueName = selectedUsers.get(i).get("name").toString();
                        user.U_Name = selectedUsers.get(i).get("num").toString();
                        contentList.add(user);
                    }
                    intent.putExtra("data", (Serializable) contentList);
                    // "select" receives position, which is always 1 in this branch.
                    intent.putExtra("select", position);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    selectedUsers.clear();
                }
            } else {
                // In check mode the SelMsCount extra must be a parseable number here too. Each
                // comparison below parses it again.
                if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && markDataList.size() == 1) {
                    //打分弹框选择了1个项目,本次实操有1个评分项目
                    if (selectedUsers.size() == 1) {//选择了一个学生
                        Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                        intent.putExtra("infos", markDataList.get(0));
                        intent.putExtra("infosOrMarkData", 3);
                        intent.putExtra("userID", selectedUsers.get(0).get("id").toString());
                        intent.putExtra("userName", selectedUsers.get(0).get("name").toString());
                        intent.putExtra("userNumber", selectedUsers.get(0).get("num").toString());
                        intent.putExtra("checkId", checkId);
                        if (getIntent().getStringExtra("IsSign") != null)
                            intent.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                        intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                        startActivity(intent);
                        selectedUsers.clear();
                    } else {
                        MarkSheet temp = new MarkSheet();
                        List<MarkData> markDataList = new ArrayList<MarkData>();
                        markDataList.add(this.markDataList.get(0));
                        temp.mark_sheet_list = markDataList;
                        globalSetting.setMarkSheet(temp);
                        //多人多项目评分新增页面
                        Intent intent = new Intent(OsceNowScanActivity.this, ScoreForGroupNewActivity.class);
                        intent.putExtra("position", 0);
                        List<User_List> contentList = new ArrayList<User_List>();
                        for (int i = 0; i < selectedUsers.size(); i++) {
                            User_List user = new User_List();
                            user.U_ID = selectedUsers.get(i).get("id").toString();
                            user.U_TrueName = selectedUsers.get(i).get("name").toString();
                            user.U_Name = selectedUsers.get(i).get("num").toString();
                            contentList.add(user);
                        }
                        intent.putExtra("data", (Serializable) contentList);
                        intent.putExtra("type", 1);
                        intent.putExtra("checkId", checkId);
                        intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                        startActivity(intent);
                        selectedUsers.clear();
                    }
                } else if ((Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && markDataList.size() == 1)
                        || (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) > 1 && markDataList.size() > 1 && Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == markDataList.size())) {
                    scoreFirstSelectedOnAllSheets();
                } else {
                    //选择多个学生多个项目
                    if (selectedUsers.size() == 1) {//选择了一个学生
                        new ScoreSheetDialog(OsceNowScanActivity.this, this, markDataList, this,
                                selectedUsers.get(0).get("id").toString() + "," + selectedUsers.get(0).get("name").toString() + "," + selectedUsers.get(0).get("num").toString(),
                                Integer.valueOf(getIntent().getStringExtra("SelMsCount")), selectedUsers.get(0).get("name").toString(),
                                selectedUsers.get(0).get("num").toString()).show();
                    } else {
                        List<String> list = new ArrayList<String>();
                        String selectedNames = "";
                        String selectedNumbers = "";
                        for (int i = 0; i < selectedUsers.size(); i++) {
                            selectedNames = selectedNames.equals("") ? selectedUsers.get(i).get("name").toString() : selectedNames + "," + selectedUsers.get(i).get("name").toString();
                            selectedNumbers = selectedNumbers.equals("") ? selectedUsers.get(i).get("num").toString() : selectedNumbers + "," + selectedUsers.get(i).get("num").toString();
                        }
                        new ScoreSheetDialog(OsceNowScanActivity.this, this, markDataList, this, "-1", Integer.valueOf(getIntent().getStringExtra("SelMsCount")), selectedNames, selectedNumbers).show();
                    }
                }
            }
            // Runs after every route above. This includes the normal single-student case where no
            // cached sheet matched and nothing was started, so the dialog closes even then.
            checkHelper.dismiss();
            canClick = true;
        } else if (position == 0) {
            // Request code 333 is the one onRequestPermissionsResult checks, and that callback
            // opens the camera once both permissions are granted. Request code 1 is the one
            // onActivityResult handles.
            String[] mPermissionList = {android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (AppUtils.requestPermissions(this, mPermissionList, 333)) {
                if (AppUtils.canUseCamera()) {
                    // A tap within one second of the previous isRapidClick call is ignored, so one
                    // double tap cannot open the camera twice.
                    if (isRapidClick()) {
                        return;
                    }
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(globalSetting, "请到系统设置页面开启摄像头权限！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Type 0 closes the dialog only when the selection has become empty. Type -1 sets canClick
     * back to true and leaves the dialog as it is. Any other type is ignored.
     */
    @Override
    public void onDismiss2(int type) {
        if (type == 0 && selectedUsers.size() == 0) {
            checkHelper.dismiss();
            canClick = true;
        } else if (type == -1) {
            canClick = true;
        }
    }

    //获取项目选择情况之后的回调方法
    @Override
    public void onSubmit(String position, String userPositionId) {
        // position is one index, or a comma-separated list of indexes, into markDataList.
        // userPositionId says who is scored: "-3", "-2", "-1", a bare row number, or an
        // "id,name,num" string. The "-3" preview routes always send user id "-1" and fixed name
        // strings, and leave selectedUsers untouched.
        if (userPositionId.equals("-3")) {//项目详情点击评分,跳转评分页面
            // position is either one index into markDataList or a comma-separated list of
            // indexes. For example, "2,0" builds a sheet list of [markDataList[2],
            // markDataList[0]] in that order.
            if (!position.contains(",")) {
                Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                // position must parse as a valid index into markDataList.
                intent.putExtra("infos", markDataList.get(Integer.valueOf(position)));
                intent.putExtra("infosOrMarkData", 3);
                intent.putExtra("userID", "-1");
                intent.putExtra("userName", "张三");
                intent.putExtra("userNumber", "zhangsan");
                startActivity(intent);
            } else {
                Intent intent = new Intent(OsceNowScanActivity.this, OsceNowScoresPreviousNextActivity.class);
                MarkSheet temp = new MarkSheet();
                temp.mark_sheet_list = new ArrayList<MarkSheet.MarkData>();
                String[] pp = position.split(",");
                for (int i = 0; i < pp.length; i++) {
                    // The indexes are used in the order given, so the sheets appear on the next
                    // screen in the order the dialog reported them.
                    temp.mark_sheet_list.add(markDataList.get(Integer.valueOf(pp[i])));
                }
                globalSetting.setMarkSheet(temp);
                intent.putExtra("userID", "-1");
                intent.putExtra("userName", "张三");
                intent.putExtra("userNumber", "zhangsan");
                startActivity(intent);
            }
        } else {//获取到项目选择情况之后点击提交按钮触发此方法,跳转到评分页面
            // "-2" comes from the group bar, whose students are adapter.selectedIds, and "-1" from
            // selectedUsers. With several sheets the first of them is scored, as when all sheets
            // are scored at once.
            if (userPositionId.equals("-2") && position.contains(",")) {
                // The lookup uses userList, so the selected id must be among the check-mode users
                // loaded in onCreate. Without a match, userPositionId stays "-2" and the no-comma
                // branch below handles it.
                for (User_List user : userList) {
                    if (user.U_ID.equals(userListAdapter.selectedIds.get(0))) {
                        userPositionId = user.U_ID + "," + user.U_TrueName + "," + user.U_Name;
                        break;
                    }
                }
            } else if (userPositionId.equals("-1") && position.contains(",")) {
                // The three values are joined by string concatenation, so an entry with id "u7",
                // name "Name" and num "01" gives "u7,Name,01".
                userPositionId = selectedUsers.get(0).get("id") + "," + selectedUsers.get(0).get("name") + "," + selectedUsers.get(0).get("num");
            }
            // No comma means userPositionId is "-1", "-2" or a plain index. The comma form is
            // handled in the else branch below.
            if (!userPositionId.contains(",")) {//单个选择
                if (!position.contains(",")) {//一个学生一个项目
                    // "-1" is the marker passed to ScoreSheetDialog when several students were
                    // selected. "-2" takes the group path, as its students are adapter.selectedIds.
                    // Any other value here is a row index into adapter.getUsers().
                    if (!userPositionId.equals("-1")) {//单个学生点击评分打开的评分项目选择对话框
                        // Needs groupCheckEnabled FALSE and a row index. For example, "4" scores
                        // the fifth user of userListAdapter.getUsers() on the chosen sheet.
                        if (!groupCheckEnabled && !userPositionId.equals("-2")) {//没有使用分组
                            Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                            intent.putExtra("infos", markDataList.get(Integer.valueOf(position)));
                            intent.putExtra("infosOrMarkData", 3);
                            intent.putExtra("userID", userListAdapter.getUsers().get(Integer.valueOf(userPositionId)).U_ID);
                            intent.putExtra("userName", userListAdapter.getUsers().get(Integer.valueOf(userPositionId)).U_TrueName);
                            intent.putExtra("userNumber", userListAdapter.getUsers().get(Integer.valueOf(userPositionId)).U_Name);
                            // deletePosition is sent here as a String, while the list and grid
                            // click handlers send it as an int.
                            intent.putExtra("deletePosition", userPositionId);
                            intent.putExtra("checkId", checkId);
                            if (getIntent().getStringExtra("IsSign") != null)
                                intent.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                            intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                            startActivity(intent);
                        } else {//使用了分组
                            // A single selected student is scored directly. The loop below has no
                            // break, so the last userList entry with that id fills the extras.
                            if (userListAdapter.selectedIds.size() == 1) {//单个分组中只有1个学生
                                Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                                intent.putExtra("infos", markDataList.get(Integer.valueOf(position)));
                                intent.putExtra("infosOrMarkData", 3);
                                for (int i = 0; i < userList.size(); i++) {
                                    if (userList.get(i).U_ID.equals(userListAdapter.selectedIds.get(0))) {
                                        intent.putExtra("userID", userList.get(i).U_ID);
                                        intent.putExtra("userName", userList.get(i).U_TrueName);
                                        intent.putExtra("userNumber", userList.get(i).U_Name);
                                    }
                                }
                                intent.putExtra("deletePosition", userPositionId);
                                intent.putExtra("checkId", checkId);
                                if (getIntent().getStringExtra("IsSign") != null)
                                    intent.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                                intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                                startActivity(intent);
                            } else {//单个分组中有多个学生
                                MarkSheet temp = new MarkSheet();
                                List<MarkData> markDataList = new ArrayList<MarkData>();
                                markDataList.add(this.markDataList.get(Integer.valueOf(position)));
                                temp.mark_sheet_list = markDataList;
                                globalSetting.setMarkSheet(temp);
                                //多人一个项目评分新增页面
                                Intent intent = new Intent(OsceNowScanActivity.this, ScoreForGroupNewActivity.class);
                                intent.putExtra("position", 0);
                                List<User_List> contentList = new ArrayList<User_List>();
                                // The outer loop follows selectedIds, so students reach the group
                                // screen in selection order. Each id adds every userList entry
                                // that carries it.
                                for (int i = 0; i < userListAdapter.selectedIds.size(); i++) {
                                    for (int j = 0; j < userList.size(); j++) {
                                        if (userListAdapter.selectedIds.get(i).equals(userList.get(j).U_ID)) {
                                            contentList.add(userList.get(j));
                                        }
                                    }
                                }
                                intent.putExtra("data", (Serializable) contentList);
                                intent.putExtra("select", userPositionId);
                                intent.putExtra("type", 1);
                                intent.putExtra("checkId", checkId);
                                startActivity(intent);
                            }
                        }
                    } else {//多个学生选择多个项目,没有选择学生的打开的评分项目选择对话框
                        MarkSheet temp = new MarkSheet();
                        List<MarkData> markDataList = new ArrayList<MarkData>();
                        markDataList.add(this.markDataList.get(Integer.valueOf(position)));
                        temp.mark_sheet_list = markDataList;
                        globalSetting.setMarkSheet(temp);
                        //多人一个项目评分新增页面
                        Intent intent = new Intent(OsceNowScanActivity.this, ScoreForGroupNewActivity.class);
                        // Unlike the other group launches, this one sends "position" -1 and
                        // "select" "-1", and lists the students from selectedUsers.
                        intent.putExtra("position", -1);
                        List<User_List> contentList = new ArrayList<User_List>();
                        for (int i = 0; i < selectedUsers.size(); i++) {
                            User_List user = new User_List();
                            user.U_ID = selectedUsers.get(i).get("id").toString();
                            user.U_TrueName = selectedUsers.get(i).get("name").toString();
                            user.U_Name = selectedUsers.get(i).get("num").toString();
                            contentList.add(user);
                        }
                        intent.putExtra("data", (Serializable) contentList);
                        intent.putExtra("select", "-1");
                        intent.putExtra("type", 1);
                        intent.putExtra("checkId", checkId);
                        intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                        startActivity(intent);
                        selectedUsers.clear();
                    }
                } else {//有多个项目一个学生,进入滑动的项目评分页面
                    // One student, addressed by row index, is scored on several sheets in the
                    // chosen order through the shared mark sheet.
                    Intent intent = new Intent(OsceNowScanActivity.this, OsceNowScoresPreviousNextActivity.class);
                    MarkSheet temp = new MarkSheet();
                    temp.mark_sheet_list = new ArrayList<MarkSheet.MarkData>();
                    String[] pp = position.split(",");
                    for (int i = 0; i < pp.length; i++) {
                        temp.mark_sheet_list.add(markDataList.get(Integer.valueOf(pp[i])));
                    }
                    globalSetting.setMarkSheet(temp);
                    intent.putExtra("checkId", checkId);
                    intent.putExtra("userID", userListAdapter.getUsers().get(Integer.valueOf(userPositionId)).U_ID);
                    intent.putExtra("userName", userListAdapter.getUsers().get(Integer.valueOf(userPositionId)).U_TrueName);
                    intent.putExtra("userNumber", userListAdapter.getUsers().get(Integer.valueOf(userPositionId)).U_Name);
                    intent.putExtra("deletePosition", userPositionId);
                    intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                    startActivity(intent);
                }
            } else {//多选
                // The string holds the parts "id,name,num". For example, "u7,Name,01" gives
                // nums[0] "u7", nums[1] "Name" and nums[2] "01".
                String[] nums = userPositionId.split(",");
                if (!position.contains(",")) {//多选,一个项目一个学生
                    Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                    intent.putExtra("infos", markDataList.get(Integer.valueOf(position)));
                    intent.putExtra("infosOrMarkData", 3);
                    intent.putExtra("userID", nums[0]);
                    intent.putExtra("userName", nums[1]);
                    intent.putExtra("userNumber", nums[2]);
                    intent.putExtra("checkId", checkId);
                    if (getIntent().getStringExtra("IsSign") != null)
                        intent.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                    intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                    startActivity(intent);
                } else {//多选,多个项目一个学生
                    Intent intent = new Intent(OsceNowScanActivity.this, OsceNowScoresPreviousNextActivity.class);
                    MarkSheet temp = new MarkSheet();
                    temp.mark_sheet_list = new ArrayList<MarkSheet.MarkData>();
                    String[] pp = position.split(",");
                    for (int i = 0; i < pp.length; i++) {
                        temp.mark_sheet_list.add(markDataList.get(Integer.valueOf(pp[i])));
                    }
                    globalSetting.setMarkSheet(temp);
                    intent.putExtra("checkId", checkId);
                    intent.putExtra("userID", nums[0]);
                    intent.putExtra("userName", nums[1]);
                    intent.putExtra("userNumber", nums[2]);
                    intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                    startActivity(intent);
                }
            }
            // The clear runs after every route in this branch, including those that scored adapter
            // users and not selectedUsers.
            if (selectedUsers != null && selectedUsers.size() != 0) {
                selectedUsers.clear();
            }
        }
    }

    /**
     * With action 1, num selects a page of userListAdapter.getPagedUsers(). With one sheet, a page
     * of one student goes to ScoreActivity and a larger page goes to the group screen. With
     * several sheets, a ScoreSheetDialog opens with the page's names and numbers and
     * String.valueOf(num) as the user value. Any other action only refreshes the pending count.
     */
    @Override
    public void onActionChanged(int action, int num) {
        if (action == 1) {
            if (markDataList.size() == 1) {
                if (userListAdapter.getPagedUsers().get(num).size() == 1) {
                    //单个学生进入单项目评分
                    Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                    intent.putExtra("infos", markDataList.get(0));
                    intent.putExtra("infosOrMarkData", 3);
                    intent.putExtra("userID", userListAdapter.getPagedUsers().get(num).get(0).U_ID);
                    intent.putExtra("userName", userListAdapter.getPagedUsers().get(num).get(0).U_TrueName);
                    intent.putExtra("userNumber", userListAdapter.getPagedUsers().get(num).get(0).U_Name);
                    intent.putExtra("checkId", checkId);
                    if (getIntent().getStringExtra("IsSign") != null)
                        intent.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                    intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                    startActivity(intent);
                } else {
                    //多人多项目评分新增页面
                    MarkSheet temp = new MarkSheet();
                    List<MarkData> markDataList = new ArrayList<MarkData>();
                    markDataList.add(this.markDataList.get(0));
                    temp.mark_sheet_list = markDataList;
                    globalSetting.setMarkSheet(temp);
                    //多人多项目评分新增页面
                    Intent intent = new Intent(OsceNowScanActivity.this, ScoreForGroupNewActivity.class);
                    intent.putExtra("position", 0);
                    List<User_List> contentList = new ArrayList<User_List>();
                    // The page's own objects are copied into a new ArrayList, which the intent
                    // then carries as a Serializable.
                    contentList.addAll(userListAdapter.getPagedUsers().get(num));
                    intent.putExtra("data", (Serializable) contentList);
                    intent.putExtra("select", num);
                    intent.putExtra("type", 1);
                    intent.putExtra("checkId", checkId);
                    intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                    startActivity(intent);
                }
            } else {
                //选择多个学生多个项目
                String selectedNames = "";
                String selectedNumbers = "";
                // Joins the page's true names and its numbers with commas. A page of A/01 and B/02
                // gives "A,B" and "01,02".
                for (int i = 0; i < userListAdapter.getPagedUsers().get(num).size(); i++) {
                    selectedNames = selectedNames.equals("") ? userListAdapter.getPagedUsers().get(num).get(i).U_TrueName : selectedNames + "," + userListAdapter.getPagedUsers().get(num).get(i).U_TrueName;
                    selectedNumbers = selectedNumbers.equals("") ? userListAdapter.getPagedUsers().get(num).get(i).U_Name : selectedNumbers + "," + userListAdapter.getPagedUsers().get(num).get(i).U_Name;
                }
                new ScoreSheetDialog(OsceNowScanActivity.this, this, markDataList, this,
                        String.valueOf(num), Integer.valueOf(getIntent().getStringExtra("SelMsCount")), selectedNames, selectedNumbers).show();
            }
        } else {
            //主页显示未评分人数
            pendingCountText.setText("待评分" + filterUnsubmittedUsers(globalSetting.getUserList()).size() + "人");
        }
    }

    /**
     * Marks the student with this ID as submitted, rebuilds the grid from the unsubmitted users,
     * and removes that student's entries from submittedMaps.
     */
    @Override
    public void onScoreSubmitted(String id) {
        for (int i = 0; i < globalSetting.getUserList().size(); i++) {
            if (globalSetting.getUserList().get(i).U_ID.toString().equals(id)) {
                // "0" is the value filterUnsubmittedUsers keeps, so this student is counted again
                // in the rebuilt cards and in the pending count.
                globalSetting.getUserList().get(i).IsSubmitScore = "0";
                // The group size field must hold a number. Above 1 the filtered users are paged to
                // that size; otherwise they are shown flat.
                if (Integer.valueOf(groupSizeEdit.getText().toString()) > 1) {
                    userListAdapter.setPagedUsers(partition(filterUnsubmittedUsers(globalSetting.getUserList()), Integer.valueOf((int) Integer.valueOf(groupSizeEdit.getText().toString()))), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth(), this);
                } else {
                    userListAdapter.setUsers(filterUnsubmittedUsers(globalSetting.getUserList()));
                }
                // Decrementing j after remove keeps the index on the entry that moves into the
                // freed slot. With matches at 3 and 4, removing 3 moves the old entry 4 to slot 3,
                // and the next pass checks slot 3 again.
                for (int j = 0; j < submittedMaps.size(); j++) {
                    if (submittedMaps.get(j).get("U_ID") != null) {
                        if (submittedMaps.get(j).get("U_ID").toString().equals(id)) {
                            submittedMaps.remove(j--);
                        }
                    }
                }
            }
        }
        //主页显示未评分人数
        pendingCountText.setText("待评分" + filterUnsubmittedUsers(globalSetting.getUserList()).size() + "人");
        // setData hands the pruned list to the today-list adapter.
        scoreInputDialog.setData(submittedMaps);
    }

    /**
     * Looks up the trimmed text of keywordInput on the server through CheckUserNameExists. A match
     * fills studentId, studentName and studentNumber, shows the name in statusView, clears
     * filterInput, hides batchActionLayout and shows searchHintLayout. A miss does the reverse and
     * shows the not-found message in countView. Without a network connection only a toast is
     * shown.
     */
    public final void checkUserNameExists() {
        // Reset first so searching becomes true only after a confirmed match.
        searching = false;
        if (AppUtils.isNetworkAvailable(this)) {
            loadingDialog = AnimatedMessageDialog.showLoading(this, "加载中", true, false, null);
            SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
            // The server address is built from the "ipPrefix" and "ipconfig" preferences, each
            // with a fallback value when its key is absent.
            String serverAddress = preferences.getString("ipPrefix", "http://") +
                    preferences.getString("ipconfig", "203.0.113.10:8006");
            String endpoint = "/AppDataInterface/ATE_HandScore.aspx/CheckUserNameExists";
            String apiUrl = serverAddress + endpoint;

            ((Builders.Any.U) ((Builders.Any.B) Ion.with(this).load(apiUrl))
                    .setBodyParameter("UserName", keywordInput.getText().toString().trim())
                    .setBodyParameter("token", globalSetting.getLoginInfo().token))
                    .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception exception, JsonObject jsonObject) {
                            OsceNowScanActivity.getScanState(OsceNowScanActivity.this).dismiss();
                            // A failed request only closes the loading dialog, so searching stays
                            // false and the layouts stay as they were.
                            if (exception != null) {
                                return;
                            }
                            String resultCode = jsonObject.get("result").getAsString();
                            // Any result other than "1" leaves the screen unchanged apart from the
                            // closed dialog.
                            if (resultCode.equals("1")) {
                                String isExistStr = jsonObject.get("IsExist").getAsString();
                                // IsExist is compared as the string "true", so any other text
                                // counts as not found.
                                boolean userExists = isExistStr.equals("true");
                                if (userExists) {
                                    OsceNowScanActivity.setSearching(OsceNowScanActivity.this, true);
                                    OsceNowScanActivity.getHeaderLayout(OsceNowScanActivity.this).setVisibility(View.GONE);
                                    OsceNowScanActivity.getNumberEdit(OsceNowScanActivity.this).setText("");
                                    OsceNowScanActivity.getFooterLayout(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                                    statusView.setText(jsonObject.get("stu_Name").getAsString());
                                    // Caches the matched student: stu_Id, stu_Name and stu_No go
                                    // into studentId, studentName and studentNumber.
                                    studentId = jsonObject.get("stu_Id").getAsString();
                                    studentName = jsonObject.get("stu_Name").getAsString();
                                    studentNumber = jsonObject.get("stu_No").getAsString();
                                    countView.setText("匹配成功");
                                } else {
                                    OsceNowScanActivity.getHeaderLayout(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                                    OsceNowScanActivity.getFooterLayout(OsceNowScanActivity.this).setVisibility(View.GONE);
                                    countView.setText("此用户不存在\n请修改用户名或录入姓名创建新用户");
                                }
                            }
                        }
                    });
        } else {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 根据保存的设置显示或隐藏班级、学号、姓名校验项
     */
    public final void applyCheckSettings() {

        SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);

        // A missing key hides the class check, and so does any stored value other than "true".
        if (sp.contains("classCheck")) {
            String classCheck = sp.getString("classCheck", null);
            if (classCheck.equals("true")) {
                classCheckView.setVisibility(View.VISIBLE);
            } else {
                classCheckView.setVisibility(View.GONE);
            }
        } else {
            classCheckView.setVisibility(View.GONE);
        }

        // When the key is absent, the number check is shown and multiMode is true, the same as a
        // stored "true".
        if (sp.contains("numCheck")) {
            String numCkeck = sp.getString("numCheck", null);
            if (numCkeck.equals("true")) {
                multiMode = true;
                countView2.setVisibility(View.VISIBLE);
            } else {
                multiMode = false;
                countView2.setVisibility(View.GONE);
            }
        } else {
            multiMode = true;
            countView2.setVisibility(View.VISIBLE);
        }

        // When the key is absent, the name check is shown and nameChecked is true.
        // onSelectionChanged reads both nameChecked and multiMode to build its name line.
        if (sp.contains("nameCheck")) {
            String nameCheck = sp.getString("nameCheck", null);
            if (nameCheck.equals("true")) {
                nameChecked = true;
                nameCheckView.setVisibility(View.VISIBLE);
            } else {
                nameChecked = false;
                nameCheckView.setVisibility(View.GONE);
            }
        } else {
            nameChecked = true;
            nameCheckView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 清除学生信息
     */
    public final void clearStudentInfo() {
        DatabaseManager manager = DatabaseManager.getInstance();
        final SQLiteDatabase db = manager.openDatabase();
        // Deletes every studentinfo row with e_id "0" and es_id "-1", for all students at once.
        // deleteStudentInfo uses the same pair of values for a single student when checkId is
        // empty.
        final String deleteCondition = "e_id =? " + " and es_id =? ";
        final String[] whereArgs = {"0", "-1"};
        db.delete("studentinfo", deleteCondition, whereArgs);
        // release pairs with the openDatabase call above on the shared DatabaseManager instance.
        manager.release();
    }

    /**
     * Deletes the studentinfo rows with e_id "0" for one student, limited to es_id equal to
     * checkId, or "-1" when checkId is empty. With checkId "" and student "u7", the rows matching
     * (0, -1, u7) are removed.
     */
    public final void deleteStudentInfo(String student_id) {
        DatabaseManager manager = DatabaseManager.getInstance();
        final SQLiteDatabase db = manager.openDatabase();
        final String deleteCondition = "e_id =? " + " and es_id =? " + " and student_id =? ";
        final String[] whereArgs = {"0", checkId.equals("")?"-1":checkId, student_id};
        db.delete("studentinfo", deleteCondition, whereArgs);
        manager.release();
    }

    /**
     * Copies obj by writing it to a byte array with Java serialization and reading it back, so the
     * result shares no objects with obj. obj and everything it references must be Serializable. On
     * an IOException or ClassNotFoundException the stack trace is printed and null is returned.
     */
    public Object deepCopy(Object obj) {
        Object objCopy = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            objCopy = ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return objCopy;
    }

    /**
     * 过滤掉已打分的用户
     *
     * @param list 用户列表
     * @return 过滤后的用户列表
     */
    public List<CheckInfoModle.User_List> filterUnsubmittedUsers(List<CheckInfoModle.User_List> list) {
        List<CheckInfoModle.User_List> filteredList = new ArrayList<>();
        // Because the result holds serialized copies, later changes to IsSubmitScore must be made
        // on the application's list, as the popup and onScoreSubmitted do; the returned users do
        // not see those changes.
        List<CheckInfoModle.User_List> deepCopy = (List<CheckInfoModle.User_List>) deepCopy(list);
        for (int i = 0; i < deepCopy.size(); i++) {
            // Keeps users whose IsSubmitScore is exactly "0". Statuses "0", "-1" and "0" give two
            // users. Each user's IsSubmitScore must be non-null.
            if (deepCopy.get(i).IsSubmitScore.equals("0")) {
                filteredList.add(deepCopy.get(i));
            }

        }

        return filteredList;
    }

    // Handles a scanned student: students already known locally are handled at once,
    // otherwise the server is asked whether the student id exists.
    public final void handleScan(String userId, String userName, String userNumber)
    {
        // With a checkId, the scan is matched against the users the adapter currently shows;
        // otherwise it is matched against the application's record list. A scan that matches
        // neither falls through to the server check at the end.
        if (!this.checkId.equals("")) {
            if ((this.userListAdapter != null) && (this.userListAdapter.getUsers() != null) && (this.userListAdapter.getUsers().size() != 0)) {
                for (int i = 0; i < this.userListAdapter.getUsers().size(); i++) {
                    if (userId.equals(((CheckInfoModle.User_List)this.userListAdapter.getUsers().get(i)).U_ID))
                    {
                        // The application object is used as the toast context for the
                        // duplicate-scan message.
                        GlobalSetting cusapp = (GlobalSetting)getApplication();
                        // With one sheet chosen from one, the student joins selectedUsers and the
                        // selection dialog instead of being scored at once.
                        if ((Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue() == 1) && (this.markDataList.size() == 1))
                        {
                            // With a selection of a and b, a scan of c misses at j 0 and at j 1,
                            // and at j 1, the last index, c is appended. A scan of b stops at j 1
                            // with the duplicate toast and adds nothing.
                            if (this.selectedUsers.size() != 0) {
                                for (int j = 0; j < this.selectedUsers.size(); j++) {
                                    if (((HashMap)this.selectedUsers.get(j)).get("id").toString().equals(userId))
                                    {
                                        Toast.makeText(cusapp, "请勿重复扫码", Toast.LENGTH_LONG).show();
                                        // With no dialog open, a new one is built on selectedUsers
                                        // and shown; otherwise the open dialog is refreshed in
                                        // place.
                                        if (this.canClick.booleanValue()) {
                                            this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                            this.checkHelper.show();
                                            this.canClick = Boolean.valueOf(false);
                                        } else {
                                            this.checkHelper.updateItems(this.selectedUsers);
                                        }
                                        return;
                                    }
                                    else if (j == this.selectedUsers.size() - 1)
                                    {
                                        HashMap<String, Object> item = new HashMap<>();
                                        item.put("id", userId);
                                        item.put("name", userName);
                                        item.put("num", userNumber);
                                        this.selectedUsers.add(item);
                                        if (this.canClick.booleanValue()) {
                                            this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                            this.checkHelper.show();
                                            this.canClick = Boolean.valueOf(false);
                                        } else {
                                            this.checkHelper.updateItems(this.selectedUsers);
                                        }
                                        return;
                                    }
                                }
                            } else {
                                // With an empty selection, the first student always gets a new
                                // dialog, whatever canClick holds.
                                HashMap<String, Object> item = new HashMap<>();
                                item.put("id", userId);
                                item.put("name", userName);
                                item.put("num", userNumber);
                                this.selectedUsers.add(item);
                                this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                this.checkHelper.show();
                                this.canClick = Boolean.valueOf(false);
                            }
                        }
                        else if ((Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue() == 1) && (this.markDataList.size() == 1))
                        {
                            if (this.selectedUsers.size() != 0) {
                                for (int j = 0; j < this.selectedUsers.size(); j++) {
                                    if (((HashMap)this.selectedUsers.get(j)).get("id").toString().equals(userId))
                                    {
                                        Toast.makeText(cusapp, "请勿重复扫码", Toast.LENGTH_LONG).show();
                                        if (this.canClick.booleanValue()) {
                                            this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                            this.checkHelper.show();
                                            this.canClick = Boolean.valueOf(false);
                                        } else {
                                            this.checkHelper.updateItems(this.selectedUsers);
                                        }
                                        return;
                                    }
                                    else if (j == this.selectedUsers.size() - 1)
                                    {
                                      HashMap<String, Object> item = new HashMap<>();
                                      item.put("id", userId);
                                      item.put("name", userName);
                                      item.put("num", userNumber);
                                      this.selectedUsers.add(item);
                                      if (this.canClick.booleanValue()) {
                                        this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                        this.checkHelper.show();
                                        this.canClick = Boolean.valueOf(false);
                                      } else {
                                        this.checkHelper.updateItems(this.selectedUsers);
                                        }
                                      return;
                                    }
                                }
                            } else {
                                HashMap<String, Object> item = new HashMap<>();
                                item.put("id", userId);
                                item.put("name", userName);
                                item.put("num", userNumber);
                                this.selectedUsers.add(item);
                                this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                this.checkHelper.show();
                                this.canClick = Boolean.valueOf(false);
                            }
                        }
                        else if ((Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue() > 1) && (this.markDataList.size() > 1) && (Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue() == this.markDataList.size())) {
                            Intent intent = new Intent(this, OsceNowScoresPreviousNextActivity.class);
                            MarkSheet markSheet = new MarkSheet();
                            markSheet.mark_sheet_list = this.markDataList;
                            cusapp.setMarkSheet(markSheet);
                            intent.putExtra("checkId", this.checkId);
                            intent.putExtra("userID", userId);
                            intent.putExtra("userName", userName);
                            intent.putExtra("userNumber", userNumber);
                            intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                            startActivity(intent);
                        } else if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue() == 1)
                        {
                            // With one sheet chosen from several, the student joins the selection,
                            // as in the one-sheet case.
                            if (this.selectedUsers.size() != 0) {
                                for (int j = 0; j < this.selectedUsers.size(); j++) {
                                  if (((HashMap)this.selectedUsers.get(j)).get("id").toString().equals(userId))
                                  {
                                    Toast.makeText(cusapp, "请勿重复扫码", Toast.LENGTH_LONG).show();
                                    if (this.canClick.booleanValue()) {
                                      this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                      this.checkHelper.show();
                                      this.canClick = Boolean.valueOf(false);
                                    } else {
                                      this.checkHelper.updateItems(this.selectedUsers);
                                    }
                                    return;
                                  } else if (j == this.selectedUsers.size() - 1)
                                  {
                                    HashMap<String, Object> item = new HashMap<>();
                                    item.put("id", userId);
                                    item.put("name", userName);
                                    item.put("num", userNumber);
                                    this.selectedUsers.add(item);
                                    if (this.canClick.booleanValue()) {
                                      this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                      this.checkHelper.show();
                                      this.canClick = Boolean.valueOf(false);
                                    } else {
                                        this.checkHelper.updateItems(this.selectedUsers);
                                    }
                                    return;
                                  }
                                }
                            } else {
                                HashMap<String, Object> item = new HashMap<>();
                                item.put("id", userId);
                                item.put("name", userName);
                                item.put("num", userNumber);
                                this.selectedUsers.add(item);
                                this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                this.checkHelper.show();
                                this.canClick = Boolean.valueOf(false);
                            }
                        } else {
                            // For any other count, a ScoreSheetDialog opens for this student with
                            // the "id,name,num" string and the parsed SelMsCount.
                            new ScoreSheetDialog(this, this, this.markDataList, this, userId + "," + userName + "," + userNumber, Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue(), userName, userNumber).show();
                        }
                      // Returns after any handled local match, so the server check below runs only
                      // for ids not found locally.
                      return;
                    }
                }
            }
        } else if (this.globalSetting.getRecordList() != null) {
            // In normal mode, a student found in the record list always joins the selection,
            // whatever the sheet counts are.
            for (int i = 0; i < this.globalSetting.getRecordList().size(); i++) {
                if (userId.equals(((OrganizeStundentListModle.recordList)this.globalSetting.getRecordList().get(i)).U_ID)) {
                    GlobalSetting cusapp = (GlobalSetting)this.getApplication();
                    if (this.selectedUsers.size() != 0) {
                        for (int j = 0; j < this.selectedUsers.size(); ++j) {
                            if (((HashMap)this.selectedUsers.get(j)).get("id").toString().equals(userId)) {
                                Toast.makeText(cusapp, "请勿重复扫码", Toast.LENGTH_LONG).show();
                                if (this.canClick) {
                                    this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                    this.checkHelper.show();
                                    this.canClick = false;
                                } else {
                                    this.checkHelper.updateItems(this.selectedUsers);
                                }
                                return;
                            } else if (j == this.selectedUsers.size() - 1) {
                                HashMap item = new HashMap();
                                item.put("id", userId);
                                item.put("name", userName);
                                item.put("num", userNumber);
                                this.selectedUsers.add(item);
                                if (this.canClick) {
                                    this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                    this.checkHelper.show();
                                    this.canClick = false;
                                } else {
                                    this.checkHelper.updateItems(this.selectedUsers);
                                }
                                return;
                            }
                        }
                    } else {
                        HashMap item = new HashMap();
                        item.put("id", userId);
                        item.put("name", userName);
                        item.put("num", userNumber);
                        this.selectedUsers.add(item);
                        this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                        this.checkHelper.show();
                        this.canClick = false;
                    }
                    return;
                }
            }
        }

        // Ids not found locally need the server. Without a network connection, only a notice is
        // shown.
        if (!AppUtils.isNetworkAvailable(OsceNowScanActivity.this)) {
            AppUtils.showNotice("请检查网络是否连接", OsceNowScanActivity.this);
            return;
        }
        SharedPreferences userInfo = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        // Without a stored "ipconfig", the scan is dropped without any message.
        if (!userInfo.contains("ipconfig")) {
            return;
        }
        String ipconfig = userInfo.getString("ipconfig", null);
        String ipPrefix = userInfo.getString("ipPrefix", "http://");

        String url = ipPrefix + ipconfig + "/AppDataInterface/ATE_HandScore.aspx" + "/CheckStudentIdExists";
        ((Builders.Any.U) ((Builders.Any.B) Ion.with(OsceNowScanActivity.this)
                .load(url))
                .setBodyParameter("stu_Id", userId)
                .setBodyParameter("token", globalSetting.getLoginInfo().token))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result)
                    {
                        if (e != null)
                        {
                            Toast.makeText(globalSetting, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // "1" means the id exists on the server. Any other result shows the
                        // no-such-person toast at the end.
                        String resultCode = result.get("result").getAsString();
                        if (resultCode.equals("1"))
                        {
                            // In normal mode, the confirmed student joins the selection exactly as
                            // a local match would.
                            if (OsceNowScanActivity.getCheckId(OsceNowScanActivity.this).equals(""))
                            {
                                    if (getSelectedUsers(OsceNowScanActivity.this).size() != 0)
                                    {
                                        for (int j = 0; j < getSelectedUsers(OsceNowScanActivity.this).size(); j++)
                                        {
                                            if (((HashMap)getSelectedUsers(OsceNowScanActivity.this).get(j)).get("id").toString().equals(userId))
                                            {
                                                Toast.makeText(globalSetting, "请勿重复扫码", Toast.LENGTH_LONG).show();
                                                if (getVisibleFlag(OsceNowScanActivity.this).booleanValue())
                                                {
                                                    setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));
                                                    getUserSelectAdapter(OsceNowScanActivity.this).show();
                                                    setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                                }
                                                else
                                                {
                                                    getUserSelectAdapter(OsceNowScanActivity.this).updateItems(getSelectedUsers(OsceNowScanActivity.this));
                                                }
                                                return;
                                            }
                                            if (j == getSelectedUsers(OsceNowScanActivity.this).size() - 1)
                                            {
                                                HashMap<String, Object> item = new HashMap<>();
                                                item.put("id", userId);
                                                item.put("name", userName);
                                                item.put("num", userNumber);
                                                getSelectedUsers(OsceNowScanActivity.this).add(item);
                                                if (getVisibleFlag(OsceNowScanActivity.this).booleanValue())
                                                {
                                                    setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));
                                                    getUserSelectAdapter(OsceNowScanActivity.this).show();
                                                    setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                                }
                                                else
                                                {
                                                    getUserSelectAdapter(OsceNowScanActivity.this).updateItems(getSelectedUsers(OsceNowScanActivity.this));
                                                }
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    HashMap<String,Object> item = new HashMap();
                                    item.put("id", userId);
                                    item.put("name", userName);
                                    item.put("num", userNumber);
                                    getSelectedUsers(OsceNowScanActivity.this).add(item);

                                    setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));
                                    getUserSelectAdapter(OsceNowScanActivity.this).show();
                                    setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));

                            }
                            else
                            {
                                // Without SelMsCount, the "Exam_Mode" extra decides and must be
                                // present. Mode "0" scores on the only sheet or on all sheets in
                                // turn. Other modes score on the only sheet or open the
                                // sheet-picking dialog.
                                if (getIntent().getStringExtra("SelMsCount") == null)
                                {
                                    if (getIntent().getStringExtra("Exam_Mode").toString().equals("0"))
                                    {
                                        if (getMarkSheets(OsceNowScanActivity.this).size() == 1)
                                        {
                                            Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                                            intent.putExtra("infos", (Serializable)getMarkSheets(OsceNowScanActivity.this).get(0));
                                            intent.putExtra("infosOrMarkData", 3);
                                            intent.putExtra("userID", userId);
                                            intent.putExtra("userName", userName);
                                            intent.putExtra("userNumber", userNumber);
                                            intent.putExtra("checkId", OsceNowScanActivity.getCheckId(OsceNowScanActivity.this));
                                            if (getIntent().getStringExtra("IsSign") != null) {
                                              intent.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                                            }
                                            intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                                            startActivity(intent);
                                        }
                                        else
                                        {
                                            Intent intent = new Intent(OsceNowScanActivity.this, OsceNowScoresPreviousNextActivity.class);
                                            MarkSheet markSheet = new MarkSheet();
                                            markSheet.mark_sheet_list = getMarkSheets(OsceNowScanActivity.this);
                                            globalSetting.setMarkSheet(markSheet);
                                            intent.putExtra("checkId", OsceNowScanActivity.getCheckId(OsceNowScanActivity.this));
                                            intent.putExtra("userID", userId);
                                            intent.putExtra("userName", userName);
                                            intent.putExtra("userNumber", userNumber);
                                            intent.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                                            startActivity(intent);
                                        }

                                    }
                                  else if (getMarkSheets(OsceNowScanActivity.this).size() == 1)
                                        {
                                            Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                                            intent.putExtra("infos", (Serializable)getMarkSheets(OsceNowScanActivity.this).get(0));
                                            intent.putExtra("infosOrMarkData", 3);
                                            intent.putExtra("userID", userId);
                                            intent.putExtra("userName", userName);
                                            intent.putExtra("userNumber", userNumber);
                                            intent.putExtra("checkId", OsceNowScanActivity.getCheckId(OsceNowScanActivity.this));
                                            if (getIntent().getStringExtra("IsSign") != null) {
                                              intent.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                                            }
                                            intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                                            startActivity(intent);
                                        }
                                  else {
                                          new ScoreSheetDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getMarkSheets(OsceNowScanActivity.this), OsceNowScanActivity.this, userId + "," + userName + "," + userNumber, userName, userNumber).show();
                                        }

                                }
                              else if ((Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue() == 1) && (getMarkSheets(OsceNowScanActivity.this).size() == 1))
                                {
                                    // With one sheet chosen from one, the confirmed student joins
                                    // the selection.
                                    if (getSelectedUsers(OsceNowScanActivity.this).size() != 0)
                                    {
                                        for (int j = 0; j < getSelectedUsers(OsceNowScanActivity.this).size(); j++)
                                        {
                                            if (((HashMap)getSelectedUsers(OsceNowScanActivity.this).get(j)).get("id").toString().equals(userId))
                                            {
                                                Toast.makeText(globalSetting, "请勿重复扫码", Toast.LENGTH_LONG).show();
                                                if (getVisibleFlag(OsceNowScanActivity.this).booleanValue())
                                                {
                                                    setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));
                                                    getUserSelectAdapter(OsceNowScanActivity.this).show();
                                                    setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                                }
                                                else
                                                {
                                                    getUserSelectAdapter(OsceNowScanActivity.this).updateItems(getSelectedUsers(OsceNowScanActivity.this));
                                                }
                                                return;
                                            }
                                            else if (j == getSelectedUsers(OsceNowScanActivity.this).size() - 1)
                                            {
                                                HashMap<String,Object> item = new HashMap();
                                                item.put("id", userId);
                                                item.put("name", userName);
                                                item.put("num", userNumber);
                                                getSelectedUsers(OsceNowScanActivity.this).add(item);
                                                if (getVisibleFlag(OsceNowScanActivity.this).booleanValue())
                                                {

                                                    setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));

                                                    getUserSelectAdapter(OsceNowScanActivity.this).show();
                                                    setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                                }
                                                else
                                                {
                                                    getUserSelectAdapter(OsceNowScanActivity.this).updateItems(getSelectedUsers(OsceNowScanActivity.this));
                                                }
                                                return;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        HashMap<String,Object> item = new HashMap();
                                        item.put("id", userId);
                                        item.put("name", userName);
                                        item.put("num", userNumber);
                                        getSelectedUsers(OsceNowScanActivity.this).add(item);

                                        setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));
                                        getUserSelectAdapter(OsceNowScanActivity.this).show();
                                        setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                    }
                                }
                              else if ((Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue() == 1) && (getMarkSheets(OsceNowScanActivity.this).size() == 1))
                                {
                                    if (getSelectedUsers(OsceNowScanActivity.this).size() != 0)
                                    {
                                        for (int j = 0; j < getSelectedUsers(OsceNowScanActivity.this).size(); j++)
                                        {
                                            if (((HashMap)getSelectedUsers(OsceNowScanActivity.this).get(j)).get("id").toString().equals(userId))
                                            {
                                                Toast.makeText(globalSetting, "请勿重复扫码", Toast.LENGTH_LONG).show();
                                                if (getVisibleFlag(OsceNowScanActivity.this).booleanValue())
                                                {
                                                    setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));
                                                    getUserSelectAdapter(OsceNowScanActivity.this).show();
                                                    setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                                }
                                                else
                                                {
                                                    getUserSelectAdapter(OsceNowScanActivity.this).updateItems(getSelectedUsers(OsceNowScanActivity.this));
                                                }
                                                return;
                                            }
                                            else if (j == getSelectedUsers(OsceNowScanActivity.this).size() - 1)
                                            {
                                                HashMap<String,Object> item = new HashMap();
                                                item.put("id", userId);
                                                item.put("name", userName);
                                                item.put("num", userNumber);
                                                getSelectedUsers(OsceNowScanActivity.this).add(item);
                                                if (getVisibleFlag(OsceNowScanActivity.this).booleanValue())
                                                {

                                                    setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));
                                                    getUserSelectAdapter(OsceNowScanActivity.this).show();
                                                    setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                                }
                                                else
                                                {
                                                    getUserSelectAdapter(OsceNowScanActivity.this).updateItems(getSelectedUsers(OsceNowScanActivity.this));
                                                }
                                                return;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        HashMap<String,Object> item = new HashMap();
                                        item.put("id", userId);
                                        item.put("name", userName);
                                        item.put("num", userNumber);
                                        getSelectedUsers(OsceNowScanActivity.this).add(item);

                                        setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));

                                        getUserSelectAdapter(OsceNowScanActivity.this).show();
                                        setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                    }
                                }
                              else if ((Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue() > 1) && (getMarkSheets(OsceNowScanActivity.this).size() > 1) && (Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue() == getMarkSheets(OsceNowScanActivity.this).size()))
                                    {
                                        // When all chosen sheets are scored, the confirmed student
                                        // goes straight to the previous/next screen through the
                                        // shared mark sheet.
                                        Intent intent = new Intent(OsceNowScanActivity.this, OsceNowScoresPreviousNextActivity.class);
                                        MarkSheet markSheet = new MarkSheet();
                                        markSheet.mark_sheet_list = getMarkSheets(OsceNowScanActivity.this);
                                        globalSetting.setMarkSheet(markSheet);
                                        intent.putExtra("checkId", OsceNowScanActivity.getCheckId(OsceNowScanActivity.this));
                                        intent.putExtra("userID", userId);
                                        intent.putExtra("userName", userName);
                                        intent.putExtra("userNumber", userNumber);
                                        intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                                        startActivity(intent);
                                }
                                   else if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue() == 1)
                                    {
                                        // With one sheet chosen from several, the confirmed
                                        // student joins the selection.
                                        if (getSelectedUsers(OsceNowScanActivity.this).size() != 0)
                                        {
                                            for (int k = 0; k < getSelectedUsers(OsceNowScanActivity.this).size(); k++)
                                            {
                                                if (((HashMap)getSelectedUsers(OsceNowScanActivity.this).get(k)).get("id").toString().equals(userId))
                                                {
                                                    Toast.makeText(globalSetting, "请勿重复扫码", Toast.LENGTH_LONG).show();
                                                    if (getVisibleFlag(OsceNowScanActivity.this).booleanValue())
                                                    {
                                                        setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));
                                                        getUserSelectAdapter(OsceNowScanActivity.this).show();
                                                        setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                                    }
                                                    else
                                                    {
                                                        getUserSelectAdapter(OsceNowScanActivity.this).updateItems(getSelectedUsers(OsceNowScanActivity.this));
                                                    }
                                                    return;
                                                }
                                                else if (k == getSelectedUsers(OsceNowScanActivity.this).size() - 1)
                                                {
                                                    HashMap<String,Object> item = new HashMap();
                                                    item.put("id", userId);
                                                    item.put("name", userName);
                                                    item.put("num", userNumber);
                                                    getSelectedUsers(OsceNowScanActivity.this).add(item);
                                                    if (getVisibleFlag(OsceNowScanActivity.this).booleanValue())
                                                    {

                                                        setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));

                                                        getUserSelectAdapter(OsceNowScanActivity.this).show();
                                                        setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                                    }
                                                    else
                                                    {
                                                        getUserSelectAdapter(OsceNowScanActivity.this).updateItems(getSelectedUsers(OsceNowScanActivity.this));
                                                    }
                                                    return;
                                                }
                                            }
                                        }
                                        else
                                        {
                                            HashMap<String,Object> item = new HashMap();
                                            item.put("id", userId);
                                            item.put("name", userName);
                                            item.put("num", userNumber);
                                            getSelectedUsers(OsceNowScanActivity.this).add(item);

                                            setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));

                                            getUserSelectAdapter(OsceNowScanActivity.this).show();
                                            setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                        }
                                    }
                                else {
                                        // For any other count, a dialog lets the rater pick the
                                        // sheets for this student.
                                        new ScoreSheetDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getMarkSheets(OsceNowScanActivity.this), OsceNowScanActivity.this, userId + "," + userName + "," + userNumber, Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue(), userName, userNumber).show();
                                    }

                            }
                        }
                        else
                        {
                            // The server does not know the id, so a toast reports that no such
                            // person exists.
                            Toast.makeText(OsceNowScanActivity.this, "当前系统无此人员", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds the today list in two parts. First come this rater's studentinfo rows with e_id not
     * "0", room_id "-1" and a create_time containing the first ten characters of
     * globalSetting.getLatestTime(), newest _id first. Then comes one map for each application
     * user whose IsSubmitScore is "-1". Row maps carry the keys read by openScoredView, the upload
     * broadcast and the long-press delete. The user maps carry only U_ID, U_Name, U_TrueName and
     * IsSubmitScore.
     */
    public final List<HashMap<String, Object>> loadTodayRecords() {
        List<HashMap<String, Object>> recordList = null;
        String[] columns = {
                "_id",                // 0
                "si_items",           // 1 - 评分项
                "create_time",        // 2 - 创建时间
                "student_name", // 3 - 考生姓名
                "si_score", // 4 - 分数
                "student_num", // 5 - 学号
                "image",
                "uu_id",
                "remark",
                "e_id",
                "es_id",
                "dots"
        };

        // The database is released below whether or not the query ran.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if(globalSetting.getLoginInfo().U_ID!=null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Log.i("rrr","time---"+globalSetting.getLatestTime().substring(0, 10));
            // LIKE with % on both sides matches the ten characters anywhere in create_time.
            Cursor cursor = db.query("studentinfo", columns, "e_id!=? and room_id=? and rater_id =?  and create_time like? ", new String[]{"0", "-1",globalSetting.getLoginInfo().U_ID,"%" + globalSetting.getLatestTime().substring(0, 10) + "%"}, null, null, "_id desc");

            int count = cursor.getCount();
            recordList = new ArrayList<HashMap<String, Object>>();
            Log.i("rrr","getCount---"+cursor.getCount());

            if (count > 0) {
                while (cursor.moveToNext()) {
                    HashMap<String, Object> recordInfo = new HashMap<String, Object>();
                    recordInfo.put("id", cursor.getInt(0));
                    // The raw si_items JSON stays under "marksheet" and is later handed on as a
                    // string by the row click. The parsed copy is used only to supply MS_ID.
                    recordInfo.put("marksheet", cursor.getString(1));
                    MarkSheet.MarkData markData = gson.fromJson(cursor.getString(1), MarkSheet.MarkData.class);
                    recordInfo.put("ScoreInfo_ID", markData.MS_ID);
                    recordInfo.put("CreateTime", cursor.getString(2));
                    recordInfo.put("studentName", cursor.getString(3));
                    recordInfo.put("score", cursor.getString(4));
                    recordInfo.put("studentNum", cursor.getString(5));
                    recordInfo.put("image", cursor.getString(6));
                    recordInfo.put("uuid",cursor.getString(7));
                    recordInfo.put("comment",cursor.getString(8));
                    // The e_id column is kept as "scoreState", and the upload broadcast later sets
                    // it to "-2".
                    recordInfo.put("scoreState",cursor.getString(9));
                    // The es_id column is kept as "checkId". The long-press delete is offered only
                    // when it is null or "-1".
                    recordInfo.put("checkId",cursor.getString(10));
                    recordInfo.put("dots",cursor.getString(11));
                    recordList.add(recordInfo);
                }
            }
            cursor.close();

        }

        DatabaseManager.getInstance().release();
        // The counts are set before the "-1" users are appended, so they cover only the database
        // rows. Three rows and two marked users give "(3人次)".
        countText.setText("(" + recordList.size() + "人次)");
        studentCountText.setText("今日已评分" + recordList.size() + "人次");
        if(globalSetting.getUserList()!=null){
            for(int i=0;i<globalSetting.getUserList().size();i++){
                // Every application user must have a non-null IsSubmitScore here.
                if(globalSetting.getUserList().get(i).IsSubmitScore.toString().equals("-1")){
                    HashMap<String, Object> recordInfo = new HashMap<String, Object>();
                    recordInfo.put("U_ID", globalSetting.getUserList().get(i).U_ID);
                    recordInfo.put("U_Name", globalSetting.getUserList().get(i).U_Name);
                    recordInfo.put("U_TrueName", globalSetting.getUserList().get(i).U_TrueName);
                    recordInfo.put("IsSubmitScore", globalSetting.getUserList().get(i).IsSubmitScore);
                    recordList.add(recordInfo);
                }
            }
        }
        return recordList;
    }

    /**
     * Opens ScoredViewSeeOsceNowActivity for one row of submittedMaps, with type as the sheet
     * JSON. Maps without "studentName", such as those added for "-1" users, are skipped. "image",
     * "score", "id", "uuid" and "checkId" are read with toString and must be non-null; "dots" and
     * "comment" may be absent.
     */
    public final void openScoredView(int position, String type) {
        if(submittedMaps.get(position).get("studentName")==null){
            return;
        }

        Intent intent = new Intent(this, ScoredViewSeeOsceNowActivity.class);
        intent.putExtra("activity", "0");
        intent.putExtra("name", submittedMaps.get(position).get("studentName").toString());
        intent.putExtra("num", submittedMaps.get(position).get("studentNum").toString());
        intent.putExtra("marksheet", type);
        intent.putExtra("image", submittedMaps.get(position).get("image").toString());
        intent.putExtra("score", submittedMaps.get(position).get("score").toString());
        if(submittedMaps.get(position).get("dots")!=null){
            intent.putExtra("dots", submittedMaps.get(position).get("dots").toString());
        }
        if (submittedMaps.get(position).get("comment") != null) {
            intent.putExtra("comment", submittedMaps.get(position).get("comment").toString());
        } else {
            intent.putExtra("comment", "");
        }
        intent.putExtra("id", submittedMaps.get(position).get("id").toString());
        intent.putExtra("uuid", submittedMaps.get(position).get("uuid").toString());
        intent.putExtra("checkId", submittedMaps.get(position).get("checkId").toString());
        intent.putExtra("position", position + "");
        startActivity(intent);
    }

    //处理扫码得到的考生：本地名单中有则加入已选名单，否则向服务器校验
    public final void handleScan2(final String U_ID,final String U_Name,final String StudentCode) {
        // Used instead of handleScan when the "IsSign" extra is present. The local matching is the
        // same except in the empty-selection check-mode case below.
        if(!checkId.equals("")) {
            if(userListAdapter!=null&&userListAdapter.getUsers()!=null&& userListAdapter.getUsers().size()!=0) {
                for (int i = 0; i < userListAdapter.getUsers().size(); i++) {
                    if (U_ID.equals(userListAdapter.getUsers().get(i).U_ID)) {
                        final GlobalSetting application = (GlobalSetting) getApplication();


                        if(selectedUsers.size()!=0){
                            for (int j = 0; j < selectedUsers.size(); j++) {
                                if (selectedUsers.get(j).get("id").toString().equals(U_ID)) {
                                    Toast.makeText(application, "请勿重复扫码", Toast.LENGTH_LONG).show();
                                    if(canClick) {
                                        checkHelper = new ItemDeleteDialog(this, this, selectedUsers,this);
                                        checkHelper.show();
                                        canClick = false;
                                    }else{
                                        checkHelper.updateItems(selectedUsers);
                                    }
                                    return;
                                }else{
                                    if(j==selectedUsers.size()-1){
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("id", U_ID);
                                        map.put("name", U_Name);
                                        map.put("num", StudentCode);
                                        selectedUsers.add(map);
                                        if(canClick) {
                                            checkHelper = new ItemDeleteDialog(this, this, selectedUsers,this);
                                            checkHelper.show();
                                            canClick = false;
                                        }else{
                                            checkHelper.updateItems(selectedUsers);
                                        }
                                        return;
                                    }
                                }
                            }
                        }else{
                            // In check mode with an empty selection, the student is scored at once
                            // through openScoreScreen instead of opening the dialog. Later scans
                            // add to the selection and dialog as usual.
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("id", U_ID);
                            map.put("name", U_Name);
                            map.put("num", StudentCode);
                            selectedUsers.add(map);
                            openScoreScreen();
                        }
                        return;
                    }
                }
            }

        }else if(globalSetting.getRecordList()!=null) {
            // In normal mode, a student found in the record list joins the selection and the
            // dialog, even when the selection was empty.
            for (int i = 0; i < globalSetting.getRecordList().size(); i++) {
                if (U_ID.equals(globalSetting.getRecordList().get(i).U_ID)) {
                    final GlobalSetting application = (GlobalSetting) getApplication();
                    if(selectedUsers.size()!=0){
                        for (int j = 0; j < selectedUsers.size(); j++) {
                            if (selectedUsers.get(j).get("id").toString().equals(U_ID)) {
                                Toast.makeText(application, "请勿重复扫码", Toast.LENGTH_LONG).show();
                                if(canClick) {
                                    checkHelper = new ItemDeleteDialog(this, this, selectedUsers, this);
                                    checkHelper.show();
                                    canClick = false;
                                }else{
                                    checkHelper.updateItems(selectedUsers);
                                }
                                return;
                            }else{
                                if(j==selectedUsers.size()-1){
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("id", U_ID);
                                    map.put("name", U_Name);
                                    map.put("num", StudentCode);
                                    selectedUsers.add(map);
                                    if(canClick) {
                                        checkHelper = new ItemDeleteDialog(this, this, selectedUsers, this);
                                        checkHelper.show();
                                        canClick = false;
                                    }else{
                                        checkHelper.updateItems(selectedUsers);
                                    }
                                    return;
                                }
                            }
                        }
                    }else{
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("id", U_ID);
                        map.put("name", U_Name);
                        map.put("num", StudentCode);
                        selectedUsers.add(map);
                        checkHelper = new ItemDeleteDialog(this, this, selectedUsers, this);
                        checkHelper.show();
                        canClick = false;
                        return;
                    }
                }
            }
        }
        //网络连接的问题
        if(!AppUtils.isNetworkAvailable(OsceNowScanActivity.this)) {
            AppUtils.showNotice("请检查网络是否连接",this);
            return;
        }
        SharedPreferences sp=getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if(!sp.contains("ipconfig")){
            return;
        }
        String ipaddress = sp.getString("ipconfig", null);//获取保存的ip
        String ipPrefix = sp.getString("ipPrefix", "http://");///获取保存的http/https
        String uri = ipPrefix + ipaddress + "/AppDataInterface/ATE_HandScore.aspx/CheckStudentIdExists";

        ((Builders.Any.U) ((Builders.Any.B) Ion.with(this)
                .load(uri))
                .setBodyParameter("stu_Id", U_ID)
                .setBodyParameter("token", globalSetting.getLoginInfo().token))
                .asJsonObject()
           .setCallback(new FutureCallback<JsonObject>() {

                @Override
                public void onCompleted(Exception e, JsonObject result) {

                    if (e != null) {
                        Toast.makeText(globalSetting, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (result.get("result").getAsString().equals("1")) {
                        // Once the server confirms the id, the route depends only on SelMsCount,
                        // Exam_Mode and the number of sheets. Without SelMsCount and with
                        // Exam_Mode "0", the student is scored only when there is exactly one
                        // sheet.
                        if (getIntent().getStringExtra("SelMsCount") == null){
                            if(getIntent().getStringExtra("Exam_Mode").toString().equals("0")){
                                if(getMarkSheets(OsceNowScanActivity.this).size() == 1){
                                    Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                                    intent.putExtra("infos", (Serializable) getMarkSheets(OsceNowScanActivity.this).get(0));
                                    intent.putExtra("infosOrMarkData", 3);
                                    intent.putExtra("userID", U_ID);
                                    intent.putExtra("userName", U_Name);
                                    intent.putExtra("userNumber", StudentCode);
                                    intent.putExtra("checkId",getCheckId(OsceNowScanActivity.this));
                                    if(getIntent().getStringExtra("IsSign") != null){
                                        intent.putExtra("IsSign",getIntent().getStringExtra("IsSign"));

                                    }
                                    intent.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                                    startActivity(intent);

                                }
                            }else{
                                if(getMarkSheets(OsceNowScanActivity.this).size() == 1){
                                    Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                                    intent.putExtra("infos", (Serializable) getMarkSheets(OsceNowScanActivity.this).get(0));
                                    intent.putExtra("infosOrMarkData", 3);
                                    intent.putExtra("userID", U_ID);
                                    intent.putExtra("userName", U_Name);
                                    intent.putExtra("userNumber", StudentCode);
                                    intent.putExtra("checkId",getCheckId(OsceNowScanActivity.this));
                                    if(getIntent().getStringExtra("IsSign") != null){
                                        intent.putExtra("IsSign",getIntent().getStringExtra("IsSign"));
                                    }
                                    intent.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                                    startActivity(intent);
                                }else {
                                    ScoreSheetDialog scoreSheetDialog = new ScoreSheetDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getMarkSheets(OsceNowScanActivity.this), OsceNowScanActivity.this, U_ID + "," + U_Name + "," + StudentCode,U_Name, StudentCode);
                                    scoreSheetDialog.show();
                                }
                            }

                        }else{
                            // With one sheet chosen from one, the student is scored at once and
                            // IsSign is passed on.
                            if(Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && getMarkSheets(OsceNowScanActivity.this).size() == 1){
                                Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                                intent.putExtra("infos", (Serializable) getMarkSheets(OsceNowScanActivity.this).get(0));
                                intent.putExtra("infosOrMarkData", 3);
                                intent.putExtra("userID", U_ID);
                                intent.putExtra("userName", U_Name);
                                intent.putExtra("userNumber", StudentCode);
                                intent.putExtra("checkId",getCheckId(OsceNowScanActivity.this));
                                if(getIntent().getStringExtra("IsSign") != null){
                                    intent.putExtra("IsSign",getIntent().getStringExtra("IsSign"));

                                }
                                intent.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                                startActivity(intent);
                            }else if(Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && getMarkSheets(OsceNowScanActivity.this).size() == 1){
                                if(getSelectedUsers(OsceNowScanActivity.this).size()!=0){
                                    for (int j = 0; j < getSelectedUsers(OsceNowScanActivity.this).size(); j++) {
                                        if (((HashMap) getSelectedUsers(OsceNowScanActivity.this).get(j)).get("id").toString().equals(U_ID)) {
                                            Toast.makeText(globalSetting, "请勿重复扫码", Toast.LENGTH_LONG).show();
                                            if( getVisibleFlag(OsceNowScanActivity.this)) {
                                                setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));
                                                getUserSelectAdapter(OsceNowScanActivity.this).show();
                                                setVisibleFlag(OsceNowScanActivity.this, false);
                                            }else{
                                                getUserSelectAdapter(OsceNowScanActivity.this).updateItems(getSelectedUsers(OsceNowScanActivity.this));
                                            }
                                            return;
                                        }else{
                                            if(j==getSelectedUsers(OsceNowScanActivity.this).size()-1){
                                                HashMap<String, Object> map = new HashMap<>();
                                                map.put("id", U_ID);
                                                map.put("name", U_Name);
                                                map.put("num", StudentCode);
                                                getSelectedUsers(OsceNowScanActivity.this).add(map);
                                                if(getVisibleFlag(OsceNowScanActivity.this)) {
                                                    setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this),OsceNowScanActivity.this));
                                                    getUserSelectAdapter(OsceNowScanActivity.this).show();
                                                    setVisibleFlag(OsceNowScanActivity.this, false);
                                                }else{
                                                    getUserSelectAdapter(OsceNowScanActivity.this).updateItems(getSelectedUsers(OsceNowScanActivity.this));
                                                }
                                                return;
                                            }
                                        }
                                    }
                                }else{
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("id", U_ID);
                                    map.put("name", U_Name);
                                    map.put("num", StudentCode);
                                    getSelectedUsers(OsceNowScanActivity.this).add(map);
                                    setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this),OsceNowScanActivity.this));
                                    getUserSelectAdapter(OsceNowScanActivity.this).show();
                                    setVisibleFlag(OsceNowScanActivity.this, false);
                                }
                            }else if(Integer.valueOf(getIntent().getStringExtra("SelMsCount")) > 1 && getMarkSheets(OsceNowScanActivity.this).size() > 1
                                    && Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == getMarkSheets(OsceNowScanActivity.this).size()){
                                // When all chosen sheets are scored, the student goes to the
                                // previous/next screen with every sheet.
                                Intent intentOsce = new Intent(OsceNowScanActivity.this, OsceNowScoresPreviousNextActivity.class);
                                MarkSheet markSheet = new MarkSheet();
                                markSheet.mark_sheet_list = getMarkSheets(OsceNowScanActivity.this);
                                globalSetting.setMarkSheet(markSheet);
                                intentOsce.putExtra("checkId",getCheckId(OsceNowScanActivity.this));
                                intentOsce.putExtra("userID", U_ID);
                                intentOsce.putExtra("userName", U_Name);
                                intentOsce.putExtra("userNumber", StudentCode);
                                intentOsce.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                                startActivity(intentOsce);
                            }else{
                                // For any other count, the sheet-picking dialog opens with the
                                // parsed SelMsCount.
                                ScoreSheetDialog scoreSheetDialog = new ScoreSheetDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getMarkSheets(OsceNowScanActivity.this), OsceNowScanActivity.this, U_ID + "," + U_Name + "," + StudentCode,Integer.valueOf(getIntent().getStringExtra("SelMsCount")),U_Name, StudentCode);
                                scoreSheetDialog.show();
                            }

                        }
                        return;
                    } else {
                        // The server does not know the id, so a toast reports that no such person
                        // exists.
                        Toast.makeText(OsceNowScanActivity.this, "当前系统无此人员", Toast.LENGTH_SHORT).show();
                    }
                }
            });
    }

    /**
     * Handles the result of CaptureActivity, which is started with request code 1. RESULT_OK
     * carries the text in "SCAN_RESULT", result code 300 carries it in "result", and both are
     * parsed the same way. Other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String value;

        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                value = data.getStringExtra("SCAN_RESULT");
                String[] scanValue;
                // Text that contains "^^" is split on it, with the regex escaping each caret.
                // Other text is split by AppUtils.splitEncodedParts.
                if(!value.contains("^^")){
                    scanValue=AppUtils.splitEncodedParts(value);
                }else{
                    scanValue=value.split("\\^\\^");
                }

                // Exactly five parts are required: part 0 is the id, part 1 the number, part 2 the
                // name, and part 4 must equal the stored "companyName". For example,
                // "u7^^01^^Name^^x^^C" with companyName "C" calls handleScan("u7", "Name", "01"),
                // so the number comes after the name in the call.
                if(scanValue.length==5){
                    SharedPreferences sp= getSharedPreferences("user_info",MODE_PRIVATE);
                    if(scanValue[4].equals(sp.getString("companyName","osve"))) {
                        // In sign mode handleScan2 takes the scan; otherwise handleScan does.
                        if (getIntent().getStringExtra("IsSign")!=null)
                        {
                            handleScan2(scanValue[0], scanValue[2], scanValue[1]);
                        }
                        else
                        {
                            handleScan(scanValue[0], scanValue[2], scanValue[1]);
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "此二维码无效", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "此二维码无效", Toast.LENGTH_LONG).show();
                }
            }else if (resultCode == 300) {
                value = data.getStringExtra("result");
                String[] scanValue;
                if(!value.contains("^^")){
                    scanValue=AppUtils.splitEncodedParts(value);
                }else{
                    scanValue=value.split("\\^\\^");
                }

                if(scanValue.length==5){
                    SharedPreferences sp= getSharedPreferences("user_info",MODE_PRIVATE);
                    if(scanValue[4].equals(sp.getString("companyName","osve"))) {
                        if (getIntent().getStringExtra("IsSign")!=null)
                        {
                            handleScan2(scanValue[0], scanValue[2], scanValue[1]);
                        }
                        else
                        {
                            handleScan(scanValue[0], scanValue[2], scanValue[1]);
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "此二维码无效", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "此二维码无效", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Routes the clicks of the views registered with this listener in initViews. Each case value
     * is the same resource id that initViews passes to findViewById, so every case can be read
     * against the field found with that id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // pendingLayout, bottomLayout and groupSizeLayout, the first three cases, all open
            // AddStundentsActivity.
            case 2131230906:
                startActivity(new Intent(OsceNowScanActivity.this, AddStundentsActivity.class));
                break;
            case 2131230908:
                startActivity(new Intent(OsceNowScanActivity.this, AddStundentsActivity.class));
                break;
            case 2131230911:
                startActivity(new Intent(OsceNowScanActivity.this, AddStundentsActivity.class));
                break;
            // buttonLayout closes the screen.
            case 2131230936:
                finish();
                break;
            // groupFilterLayout clears the current card selection through resetSelection.
            case 2131231029:
                resetSelection();
                break;
            // layoutMenu slides the side panel back by slideWidth over 500 ms and hides the menu
            // layer, as onPause does.
            case 2131231030:
                backIcon2.setBackgroundResource(2131165569);
                backImage.setImageResource(2131165570);
                ObjectAnimator.ofFloat(headerLayout2,"translationX",slideWidth,0).setDuration(500).start();
                menuHidden=true;
                layoutMenu.setVisibility(View.GONE);
                break;
            // recentScoreLayout asks whether to clear all pending students. Nothing happens while
            // the record list is null.
            case 2131231076:
              if( globalSetting.getRecordList()!=null){
                AlertDialog.Builder ad = new AlertDialog.Builder(OsceNowScanActivity.this, 3);
                ad.setCancelable(false);
                ad.setMessage("确定清空所有未评分的人？");
                ad.setTitle("提示");
                ad.setPositiveButton("确认", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming deletes the unscored normal-mode rows from the database,
                        // drops the record list, empties the adapter and switches to the empty
                        // state.
                        refreshUsers(OsceNowScanActivity.this);
                        globalSetting.setRecordList(null);
                        userListAdapter.setRecords(globalSetting.getRecordList());
                        emptyLayout.setVisibility(View.VISIBLE);
                        bottomBar.setVisibility(View.GONE);
                        headerBar.setVisibility(View.GONE);
                        groupBar.setVisibility(View.GONE);
                        pendingLayout.setVisibility(View.VISIBLE);
                        // The cache entry under the rater's key is overwritten with the record
                        // list, which is now null.
                        cacheManager.saveList(globalSetting.getLoginInfo().U_ID+"--", globalSetting.getRecordList());
                        // The bottom layout is hidden and the bottom menu refreshed only when
                        // getGroupMode is false.
                        if(!getGroupMode(OsceNowScanActivity.this)){
                            groupCheckLayout.setVisibility(View.GONE);
                            resetSelectionOf(OsceNowScanActivity.this);
                        }
                    }
                });
                ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                ad.create().show();
              }
                break;
            // backImage toggles the side panel. Opening animates translationX from 0 to slideWidth
            // and closing from slideWidth back to 0, each over 500 ms, with the icons switched to
            // match.
            case 2131231109:
                if(menuHidden){
                    backIcon2.setBackgroundResource(2131165469);
                    backImage.setImageResource(2131165470);

                    ObjectAnimator animator=ObjectAnimator.
                            ofFloat(headerLayout2,"translationX",0,slideWidth).
                            setDuration(500);
                    animator.start();

                    menuHidden=false;
                    layoutMenu.setVisibility(View.VISIBLE);
                }else{
                    backIcon2.setBackgroundResource(2131165569);
                    backImage.setImageResource(2131165570);

                    ObjectAnimator animator=ObjectAnimator.
                            ofFloat(headerLayout2,"translationX",slideWidth,0).
                            setDuration(500);
                    animator.start();
                    menuHidden=true;
                    layoutMenu.setVisibility(View.GONE);
                }
                break;
            // groupSortLayout scores the cards in selectedIds and does nothing when none are
            // selected.
            case 2131231199:
                if(userListAdapter.selectedIds.size()==0){
                    break;
                }
                if(checkScoreMode){
                    if (markDataList.size()==1){

                        // With several students and one sheet, the User_List entries from userList
                        // go to the group screen, with the sheet on the shared mark sheet.
                        if(userListAdapter.selectedIds.size()!=1 ){
                            MarkSheet markSheet = new MarkSheet();
                            List<MarkSheet.MarkData> dataList = new ArrayList<MarkSheet.MarkData>();
                            dataList.add(markDataList.get(0));
                            markSheet.mark_sheet_list = dataList;
                            globalSetting.setMarkSheet(markSheet);

                            Intent intent = new Intent(OsceNowScanActivity.this, ScoreForGroupNewActivity.class);

                            intent.putExtra("position", 0);
                            ArrayList<CheckInfoModle.User_List> userList2=new ArrayList<CheckInfoModle.User_List>();
                            for(int i=0;i<userListAdapter.selectedIds.size();i++){
                                for(int j=0;j<userList.size();j++){
                                    if(userListAdapter.selectedIds.get(i).equals(userList.get(j).U_ID)){
                                        userList2.add(userList.get(j));
                                        break;
                                    }
                                }
                            }
                            intent.putExtra("data", userList2);
                            intent.putExtra("type", 1);
                            intent.putExtra("checkId", checkId);
                            intent.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                            startActivity(intent);
                            break;
                        }

                        // With one student, the first userList entry with the selected id fills
                        // the extras.
                        Intent intent2 = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                        intent2.putExtra("infos", markDataList.get(0));
                        intent2.putExtra("infosOrMarkData", 3);
                        for(int i=0;i<userList.size();i++){
                            if(userList.get(i).U_ID.equals(userListAdapter.selectedIds.get(0))){
                                intent2.putExtra("userID", userList.get(i).U_ID);
                                intent2.putExtra("userName", userList.get(i).U_TrueName);
                                intent2.putExtra("userNumber", userList.get(i).U_Name );
                                break;
                            }

                        }
                        intent2.putExtra("checkId", checkId);
                        if (getIntent().getStringExtra("IsSign")!=null)
                        {
                            intent2.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                        }
                        intent2.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                        startActivity(intent2);
                        break;
                    }

                    // userID collects true names and userName collects numbers. "-2" tells
                    // onSubmit to take the students from selectedIds.
                    String userID="",userName="";
                    for(int i=0;i<userListAdapter.selectedIds.size();i++){
                        for(int j=0;j<userList.size();j++){
                            if(userListAdapter.selectedIds.get(i).equals(userList.get(j).U_ID)){
                                if (userID.equals(""))
                                {
                                    userID = userList.get(j).U_TrueName ;
                                }
                                else
                                {
                                    userID = userID + "," + userList.get(j).U_TrueName ;
                                }
                                if (userName.equals(""))
                                {
                                    userName = userList.get(j).U_Name;
                                }
                                else
                                {
                                    userName = userName + "," + userList.get(j).U_Name;
                                }
                            }
                        }
                    }
                    ScoreSheetDialog d=new ScoreSheetDialog(OsceNowScanActivity.this,OsceNowScanActivity.this,markDataList,this,"-2",Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue(),userID,userName);
                    d.show();
                    break;
                }
                // Finds the cached entry whose ScoreInfo_ID equals globalSetting.getUserName().
                // The loop has no break, so the last match wins. With no match, the global mark
                // sheet is left as it was.
                for (int g=0;g<globalSetting.getCacheMaps().size();g++)
                {

                    if (((HashMap) globalSetting.getCacheMaps().get(g)).get("ScoreInfo_ID").toString().equals(globalSetting.getUserName()))
                    {
                        MarkSheet markSheet1=new MarkSheet();
                        List<MarkSheet.MarkData> dataList2=new ArrayList<MarkSheet.MarkData>();
                        dataList2.add((MarkSheet.MarkData) ((HashMap) globalSetting.getCacheMaps().get(g)).get("marksheet"));
                        markSheet1.mark_sheet_list=dataList2;
                        globalSetting.setMarkSheet(markSheet1);
                    }
                }
                // In normal mode with one student, the record-list entry with the selected id
                // fills the extras. If no entry matches, no user extras are sent.
                if (userListAdapter.selectedIds.size()==1){
                    //单人打分
                    Intent intent=new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                    for (int g=0;g<globalSetting.getCacheMaps().size();g++)
                    {

                        if (((HashMap) globalSetting.getCacheMaps().get(g)).get("ScoreInfo_ID").toString().equals(globalSetting.getUserName()))
                        {
                            intent.putExtra("infos",(MarkSheet.MarkData) ((HashMap) globalSetting.getCacheMaps().get(g)).get("marksheet"));
                        }
                    }
                    intent.putExtra("infosOrMarkData",3);
                    for(int i=0;i<globalSetting.getRecordList().size();i++){
                        OrganizeStundentListModle.recordList record = (OrganizeStundentListModle.recordList) globalSetting.getRecordList().get(i);
                        if(record.U_ID.equals(userListAdapter.selectedIds.get(0))){
                            intent.putExtra("userID", record.U_ID);
                            intent.putExtra("userName", record.U_TrueName);
                            intent.putExtra("userNumber", record.U_Name );
                            break;
                        }

                    }
                    startActivity(intent);
                }else{
                    //多人打分
                    ArrayList<OrganizeStundentListModle.recordList> studentModels2=new ArrayList<OrganizeStundentListModle.recordList>();
                    // With several students, the first record for each selected id goes to the
                    // group screen, in selection order.
                    for(int i=0;i<userListAdapter.selectedIds.size();i++){
                        for( int j=0;j<globalSetting.getRecordList().size();j++){
                            OrganizeStundentListModle.recordList record = (OrganizeStundentListModle.recordList) globalSetting.getRecordList().get(j);
                            if(userListAdapter.selectedIds.get(i).equals(record.U_ID)){
                                studentModels2.add(record);
                                break;
                            }
                        }
                    }

                    Intent intent2=new Intent(OsceNowScanActivity.this, ScoreForGroupNewActivity.class);
                    intent2.putExtra("position", 0);
                    intent2.putExtra("data", studentModels2);
                    intent2.putExtra("type", 0);
                    startActivity(intent2);
                }
                break;
            // headerBar switches to the selection view. The pending and header bars are hidden,
            // the bottom and group bars are shown, and groupCheckLayout follows groupCheckEnabled.
            case 2131231213:
                pendingLayout.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
                // groupCheckLayout is shown only when groupCheckEnabled is true.
                if(!groupCheckEnabled){
                    groupCheckLayout.setVisibility(View.GONE);
                }else{
                    groupCheckLayout.setVisibility(View.VISIBLE);
                }
                headerBar.setVisibility(View.GONE);
                groupBar.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                break;
            // toggleButton hides the keyboard from whichever view currently has focus.
            case 2131231344:
                hideKeyboard(this, getCurrentFocus());
                break;
            // footerLayout opens the sheet picker, in normal mode only.
            case 2131231356:
                if(checkScoreMode){
                    return;
                }
                showSheetPopup();
                // Shows the popup only if showSheetPopup produced one and it is not already
                // open. It drops below titleText, offset by that view's measured height.
                if(popupWindow!=null&&!popupWindow.isShowing()){
                    popupWindow.showAsDropDown(titleText, 0, titleText.getMeasuredHeight());
                }
                break;
            // backIcon opens the camera after the permission check, as onTabClick(0) does.
            case 2131231610:
                if (AppUtils.requestPermissions(OsceNowScanActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 333)){
                    if (AppUtils.canUseCamera()) {
                        if (isRapidClick())
                            return;
                        Intent intent = new Intent(OsceNowScanActivity.this, CaptureActivity.class);
                        startActivityForResult(intent, 1);
                    } else {
                        Toast.makeText(globalSetting, "请到系统设置页面开启摄像头权限！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            // confirmButton opens ScanError. In check mode it also passes checkId, the sheets,
            // SelMsCount, Student_Count, IsSign and the users the adapter shows.
            case 2131231613:
                Intent errorIntent = new Intent(OsceNowScanActivity.this, ScanError.class);
                if (!checkId.equals(""))
                {
                    errorIntent.putExtra("checkId", checkId);
                    if (getIntent().getStringExtra("IsSign")!=null)
                    {
                        errorIntent.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                    }
                    errorIntent.putExtra("infos", (Serializable) markDataList);
                    errorIntent.putExtra("SelMsCount", getIntent().getStringExtra("SelMsCount"));
                    errorIntent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                    if (!checkId.equals(""))
                    {
                        errorIntent.putExtra("studentData",(Serializable)userListAdapter.getUsers());
                    }
                }
                OsceNowScanActivity.this.startActivity(errorIntent);
                break;
            // tipText and statusView, the next two cases, swap which of panelMain and bottomPanel
            // is visible.
            case 2131231636:
                panelMain.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
                break;
            case 2131231638:
                panelMain.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.GONE);
                break;
            // groupBar returns to the pending view. In normal mode the empty state shows only when
            // there are no records.
            case 2131231915:
                pendingLayout.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);
                headerBar.setVisibility(View.VISIBLE);
                if(!checkScoreMode){
                    if(globalSetting.getRecordList()==null||globalSetting.getRecordList().size()==0){
                        emptyLayout.setVisibility(View.VISIBLE);
                    }else{
                        emptyLayout.setVisibility(View.GONE);
                    }
                }else {
                    emptyLayout.setVisibility(View.GONE);
                }
                groupCheckLayout.setVisibility(View.GONE);
                groupBar.setVisibility(View.GONE);
                break;
            // scanMenuIcon scores the student typed into keywordInput and filterInput, or the
            // student confirmed by checkUserNameExists.
            case 2131231916:
                if (isRapidClick()){
                    return;
                }
                //未选中学生时按手动输入的学号和姓名打分
                if(!searching){
                    // The user id "0" marks a student who was not confirmed on the server.
                    studentId="0";
                    studentNumber=keywordInput.getText().toString().trim();
                    studentName=filterInput.getText().toString().trim();
                }
                // Needs a non-empty number in keywordInput and a non-empty name. Otherwise a
                // prompt asking for the number is shown.
                if(!keywordInput.getText().toString().trim().equals("")&&!studentName.equals("")){
                    Intent intent9 = new Intent(this, ScoreActivity.class);
                    // In normal mode the student is scored on the cached sheet matching
                    // globalSetting.getUserName(), and when several entries match, the last one
                    // wins.
                    if(checkId.equals("")){
                        for (int g=0;g<globalSetting.getCacheMaps().size();g++)
                        {
                            if (((HashMap) globalSetting.getCacheMaps().get(g)).get("ScoreInfo_ID").toString().equals(globalSetting.getUserName()))
                            {
                                intent9.putExtra("infos",(MarkSheet.MarkData) ((HashMap) globalSetting.getCacheMaps().get(g)).get("marksheet"));
                            }
                        }
                        intent9.putExtra("infosOrMarkData",3);
                        intent9.putExtra("userID",studentId);
                        intent9.putExtra("userName", studentName);
                        intent9.putExtra("userNumber", studentNumber);
                        startActivity(intent9);
                        break;
                    }
                    // Without SelMsCount, Exam_Mode "0" scores on the only sheet or on all sheets
                    // in turn. Other modes score on the only sheet or open the sheet-picking
                    // dialog.
                    if(getIntent().getStringExtra("SelMsCount")==null){
                        if(getIntent().getStringExtra("Exam_Mode").toString().equals("0")){
                            if(markDataList.size()==1){
                                Intent intent1 = new Intent(this, ScoreActivity.class);
                                intent1.putExtra("infos", markDataList.get(0));
                                intent1.putExtra("infosOrMarkData",3);
                                intent1.putExtra("userID",studentId);
                                intent1.putExtra("userName", studentName);
                                intent1.putExtra("userNumber", studentNumber);
                                intent1.putExtra("checkId",checkId);
                                if (getIntent().getStringExtra("IsSign")!=null)
                                {
                                    intent1.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                                }
                                intent1.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                                startActivity(intent1);
                                break;
                            }
                            Intent intent1 = new Intent(this, OsceNowScoresPreviousNextActivity.class);
                            MarkSheet markSheet = new MarkSheet();
                            markSheet.mark_sheet_list = markDataList;
                            globalSetting.setMarkSheet(markSheet);
                            intent1.putExtra("checkId",checkId);
                            intent1.putExtra("userID",studentId);
                            intent1.putExtra("userName", studentName);
                            intent1.putExtra("userNumber", studentNumber);
                            intent1.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                            startActivity(intent1);
                            break;
                        }
                        if(markDataList.size()==1){
                            Intent intent1 = new Intent(this, ScoreActivity.class);
                            intent1.putExtra("infos", markDataList.get(0));
                            intent1.putExtra("infosOrMarkData",3);
                            intent1.putExtra("userID",studentId);
                            intent1.putExtra("userName", studentName);
                            intent1.putExtra("userNumber", studentNumber);
                            intent1.putExtra("checkId",checkId);
                            if (getIntent().getStringExtra("IsSign")!=null)
                            {
                                intent1.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                            }
                            intent1.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                            startActivity(intent1);
                            break;
                        }
                        ScoreSheetDialog d=new ScoreSheetDialog(OsceNowScanActivity.this,OsceNowScanActivity.this,markDataList,this,studentId+","+studentName+","+studentNumber,studentName,studentNumber);
                        d.show();
                        break;
                    }
                    // With one sheet chosen from one, the student is scored at once.
                    if(Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue()==1&&markDataList.size()==1){
                        Intent intent1 = new Intent(this, ScoreActivity.class);
                        intent1.putExtra("infos", markDataList.get(0));
                        intent1.putExtra("infosOrMarkData",3);
                        intent1.putExtra("userID",studentId);
                        intent1.putExtra("userName", studentName);
                        intent1.putExtra("userNumber", studentNumber);
                        intent1.putExtra("checkId",checkId);
                        if (getIntent().getStringExtra("IsSign")!=null)
                        {
                            intent1.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                        }
                        intent1.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                        startActivity(intent1);
                        break;
                    }
                    if(Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue()==1&&markDataList.size()==1){
                        ScoreSheetDialog d=new ScoreSheetDialog(OsceNowScanActivity.this,OsceNowScanActivity.this,markDataList,this,studentId+","+studentName+","+studentNumber,studentName,studentNumber);
                        d.show();
                        break;
                    }
                    // When all chosen sheets are scored, the student goes through each of them in
                    // turn on the previous/next screen.
                    if(Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue()>1&&markDataList.size()>1
                            &&Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue()==markDataList.size()){
                        Intent intent1 = new Intent(this, OsceNowScoresPreviousNextActivity.class);
                        MarkSheet markSheet = new MarkSheet();
                        markSheet.mark_sheet_list = markDataList;
                        globalSetting.setMarkSheet(markSheet);
                        intent1.putExtra("checkId",checkId);
                        intent1.putExtra("userID",studentId);
                        intent1.putExtra("userName", studentName);
                        intent1.putExtra("userNumber", studentNumber);
                        intent1.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                        startActivity(intent1);
                        break;
                    }
                    // For any other count, the sheet-picking dialog opens with the parsed
                    // SelMsCount.
                    ScoreSheetDialog d=new ScoreSheetDialog(OsceNowScanActivity.this,OsceNowScanActivity.this,markDataList,this,studentId+","+studentName+","+studentNumber,Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue(),studentName,studentNumber);
                    d.show();
                    break;
                }
                if(!keywordInput.getText().toString().trim().equals("")){
                    AppUtils.showToast(this, "请输入学工号");
                    break;
                }
                AppUtils.showToast(this, "请输入学工号");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate:");
        // Each today row whose uuid equals the broadcast's "UUId" gets scoreState "-2". If the
        // broadcast carries a non-empty "studentName", the row takes that name too, and the list
        // is redrawn.
        scanReceiver = new MyBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                String UUId = intent.getStringExtra("UUId");
                if (submittedMaps != null && submittedMaps.size() != 0) {
                    for (int i = 0; i < submittedMaps.size(); i++) {
                        if (submittedMaps.get(i).get("uuid") != null) {
                            if (submittedMaps.get(i).get("uuid").toString().equals(UUId)) {
                                submittedMaps.get(i).put("scoreState", "-2");
                                if (!(intent.getStringExtra("studentName") == null) && !intent.getStringExtra("studentName").equals("")) {
                                    submittedMaps.get(i).put("studentName", intent.getStringExtra("studentName"));
                                }
                                scoreInputDialog.updateList(submittedMaps);
                            }
                        }
                    }
                }
            }

        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.upload.osceNowScore");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        localBroadcastManager.registerReceiver(scanReceiver, intentFilter);
        setContentView(R.layout.activity_main);
        // globalSetting must be set before filterUnsubmittedUsers and initViews read it.
        globalSetting = ((GlobalSetting) getApplication());
        if (getIntent().getStringExtra("checkScore") != null && getIntent().getStringExtra("checkScore").equals("1")) {
            checkScoreMode = true;
            markDataList = globalSetting.getMarkDataList();
            // In check mode the "checkId" extra must be present, because toString is called on it.
            checkId = getIntent().getStringExtra("checkId").toString();
            userList = filterUnsubmittedUsers(globalSetting.getUserList());
        } else {
            checkScoreMode = false;
        }
        SharedPreferences sharedPreferences = getSharedPreferences(USER_INFO_PREF, Context.MODE_PRIVATE);
        // Decides groupMode, which controls whether onNewIntent keeps the current selection. If
        // modelGroup is anything other than "0", groupMode is always true. If it is "0" or absent,
        // groupMode is true only in check mode with SelMsCount other than 1. For example, check mode
        // with SelMsCount "2" gives true, and normal mode gives false.
        if (sharedPreferences.contains(KEY_MODEL_GROUP)) {
            String modelGroupValue = sharedPreferences.getString(KEY_MODEL_GROUP, null);
            if (modelGroupValue.equals("0")) {
                if (checkScoreMode) {
                    if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1) {
                        groupMode = false;
                    } else {
                        groupMode = true;
                    }
                } else {
                    groupMode = false;
                }
            } else {
                groupMode = true;
            }
        } else {
            if (checkScoreMode) {
                if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1) {
                    groupMode = false;
                } else {
                    groupMode = true;
                }
            } else {
                groupMode = false;
            }
        }

        toggleIcon = (ImageView) findViewById(R.id.toggle_icon);
        colorHintText = (TextView) findViewById(R.id.color_hint_text);
        // In check mode with SelMsCount above 1, group checking stays off at its initial FALSE and
        // the hint is shown in blue. Otherwise the "groupCheck" preference decides: "0" means off,
        // any other stored value means on, and a missing key means off.
        if (checkScoreMode && Integer.valueOf(getIntent().getStringExtra("SelMsCount")) > 1) {
            toggleIcon.setBackgroundResource(R.drawable.check_box2);
            colorHintText.setTextColor(getResources().getColor(R.color.main_blue));

        } else {
            colorHintText.setTextColor(getResources().getColor(R.color.gray));
            if (sharedPreferences.contains(KEY_GROUP_CHECK)) {
                // groupCheck=0 意思是不开启设置 ，groupCheck=1 意思是开启设置
                String groupCheckValue = sharedPreferences.getString(KEY_GROUP_CHECK, null);
                if (groupCheckValue.equals("0")) {
                    toggleIcon.setBackgroundResource(R.drawable.check_box2);
                    groupCheckEnabled = false;
                } else {
                    toggleIcon.setBackgroundResource(R.drawable.group1);
                    groupCheckEnabled = true;
                }
            } else {
                toggleIcon.setBackgroundResource(R.drawable.check_box2);
                groupCheckEnabled = false;
            }
        }

        // initViews reads checkScoreMode, markDataList, checkId and groupMode, so it runs after
        // they are set. cacheManager is created afterwards and is used only inside click handlers.
        initViews();
        cacheManager = new PreferenceListStore(OsceNowScanActivity.this, "user_info");

        // Builds a comma-joined name line from the selected ids, in the order of selectedIds. It
        // looks names up in the record list when isCheckScoreMode is false and in getUserList when it is
        // true. Ids with no match add nothing. For example, selected ids a and b give
        // "NameA,NameB".
        userListAdapter.checkListener = new StudentListAdapter.CheckListener() { //回调接口
            @Override
            public void onSelectionChanged() {
                String names_big = "";
                //根据用户选择里面的ID和userlist的ID比较提取每一个人添加到UI列表中
                if (userListAdapter.selectedIds.size() != 0) { //有人选择之后
                    if (!isCheckScoreMode(OsceNowScanActivity.this)) {
                        for (int i = 0; i < userListAdapter.selectedIds.size(); i++) {
                            for (int j = 0; j < globalSetting.getRecordList().size(); j++) {
                                if (userListAdapter.selectedIds.get(i).equals(globalSetting.getRecordList().get(j).U_ID)) {
                                    if (names_big.equals("")) {
                                        // With the name check on, true names are shown. With it
                                        // off, numbers are shown when multiMode is true and true
                                        // names otherwise; for example, name check off with
                                        // multiMode on gives "01,02".
                                        if (isNextEnabled(OsceNowScanActivity.this)) {
                                            names_big = globalSetting.getRecordList().get(j).U_TrueName;
                                        } else {
                                            if (multiMode) {
                                                names_big = globalSetting.getRecordList().get(j).U_Name;
                                            } else {
                                                names_big = globalSetting.getRecordList().get(j).U_TrueName;
                                            }
                                        }
                                    } else {
                                        if (isNextEnabled(OsceNowScanActivity.this)) {
                                            names_big += "," + globalSetting.getRecordList().get(j).U_TrueName;
                                        } else {
                                            if (multiMode) {
                                                names_big += "," + globalSetting.getRecordList().get(j).U_Name;
                                            } else {
                                                names_big += "," + globalSetting.getRecordList().get(j).U_TrueName;
                                            }
                                        }
                                    }
                                    // Only the first record with each id is used, so each selected
                                    // id adds at most one name.
                                    break;
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < userListAdapter.selectedIds.size(); i++) {
                            for (int j = 0; j < getUserList(OsceNowScanActivity.this).size(); j++) {
                                if (userListAdapter.selectedIds.get(i).equals(((CheckInfoModle.User_List) getUserList(OsceNowScanActivity.this).get(j)).U_ID)) {
                                    if (names_big.equals("")) {
                                        if (isNextEnabled(OsceNowScanActivity.this)) {
                                            names_big = ((CheckInfoModle.User_List) getUserList(OsceNowScanActivity.this).get(j)).U_TrueName;
                                        } else {
                                            if (multiMode) {
                                                names_big = ((CheckInfoModle.User_List) getUserList(OsceNowScanActivity.this).get(j)).U_Name;
                                            } else {
                                                names_big = ((CheckInfoModle.User_List) getUserList(OsceNowScanActivity.this).get(j)).U_TrueName;
                                            }
                                        }
                                    } else {
                                        if (isNextEnabled(OsceNowScanActivity.this)) {
                                            names_big += "," + ((CheckInfoModle.User_List) getUserList(OsceNowScanActivity.this).get(j)).U_TrueName;
                                        } else {
                                            if (multiMode) {
                                                names_big += "," + ((CheckInfoModle.User_List) getUserList(OsceNowScanActivity.this).get(j)).U_Name;
                                            } else {
                                                names_big += "," + ((CheckInfoModle.User_List) getUserList(OsceNowScanActivity.this).get(j)).U_TrueName;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    examineeNameView.setText(names_big);
                    examineeNameView.setTextColor(getResources().getColor(R.color.gray));

                    // Highlights the bar and shows the selected count; two ids give "已选2人，去评分".
                    getZLayout(OsceNowScanActivity.this).setBackgroundResource(R.drawable.select_bg2);
                    hintText.setTextColor(getResources().getColor(R.color.main_blue_f1));
                    hintText.setText("已选" + userListAdapter.selectedIds.size() + "人，去评分");
                } else {
                    // An empty selection restores the default bar and texts.
                    resetSelectionOf(OsceNowScanActivity.this);
                }

            }

            // After confirmation, removes this student's staged local rows through
            // deleteStudentInfo and then redraws the cards.
            @Override
            public void onScoreClick(String userId) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OsceNowScanActivity.this, 3);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage("是否取消已暂存的成绩？");
                alertDialogBuilder.setTitle("提示");
                alertDialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showScoreMessage(OsceNowScanActivity.this, userId);
                        userListAdapter.notifyDataSetChanged();
                    }
                });
                alertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                alertDialogBuilder.create().show();
            }
        };

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(scanReceiver);
        // The application's user list is set to null, so the next screen starts without a check
        // list.
        globalSetting.setUserList(null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only checkScoreMode is re-read from the new intent. checkId, markDataList, userList and
        // groupMode keep the values set in onCreate.
        if (intent.getStringExtra("checkScore") != null && intent.getStringExtra("checkScore").equals("1")) {
            checkScoreMode = true;
        } else {
            checkScoreMode = false;
        }
        Log.i(TAG, "onNewIntent: ");
        // With groupMode false, every new intent clears the current selection. With groupMode true, the
        // selection survives.
        if (groupMode == false) {
            resetSelection();
        }
        // 根据模式选择调用 setRecords 或 setUsers
        if (checkScoreMode == false) {
            // In normal mode a null or empty record list shows the empty state. A non-empty one
            // switches to the selection view only when the "addStudent" extra is present.
            if (globalSetting.getRecordList() != null) {
                if (globalSetting.getRecordList().size() == 0) {
                    pendingLayout.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.GONE);
                    headerBar.setVisibility(View.GONE);
                    groupBar.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);

                } else {
                    if (intent.getStringExtra("addStudent") != null) {
                        pendingLayout.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.VISIBLE);
                        if (groupCheckEnabled == false) {
                            groupCheckLayout.setVisibility(View.GONE);
                        } else {
                            groupCheckLayout.setVisibility(View.VISIBLE);
                        }
                        groupBar.setVisibility(View.VISIBLE);
                        headerBar.setVisibility(View.GONE);
                        applyCheckSettings();
                        emptyLayout.setVisibility(View.GONE);

                    }
                }
            } else {
                pendingLayout.setVisibility(View.VISIBLE);
                headerBar.setVisibility(View.GONE);
                groupBar.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
            if (globalSetting.getRecordList() != null) {
                // The count covers the whole record list, before any keyword filter.
                pendingCountText.setText("待评分" + globalSetting.getRecordList().size() + "人");
            }
            if (checkScoreMode == false) {
                // Rebuilds the cards. Any group size other than "1" pages the records to that
                // size.
                if (filterText.equals("")) {
                    if (groupSizeEdit.getText() == null || !groupSizeEdit.getText().toString().equals("1")) {
                        userListAdapter.setPagedRecords(partition(globalSetting.getRecordList(), Integer.valueOf(groupSizeEdit.getText().toString())), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth() - AppUtils.dpToPx(OsceNowScanActivity.this, 20.0F));
                    } else {
                        userListAdapter.setRecords(globalSetting.getRecordList());
                    }
                } else {
                    // 关键词的情况下 过滤选出来的哪些组
                    if (groupSizeEdit.getText() == null || !groupSizeEdit.getText().toString().equals("1")) {
                        // 过滤显示的组
                        userListAdapter.setPagedRecords(filterGroupedRecords(filterText, partition(globalSetting.getRecordList(), Integer.valueOf(groupSizeEdit.getText().toString())))
                                , Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth());
                    } else {
                        userListAdapter.setRecords(filterRecords(filterText, globalSetting.getRecordList()));
                    }
                }
            } else {
                if (filterText.equals("")) {
                    if (groupSizeEdit.getText() == null || !groupSizeEdit.getText().toString().equals("1")) {
                        userListAdapter.setPagedUsers(partition(filterUnsubmittedUsers(globalSetting.getUserList()), Integer.valueOf(groupSizeEdit.getText().toString())), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth() - AppUtils.dpToPx(OsceNowScanActivity.this, 20.0F), OsceNowScanActivity.this);
                    } else {
                        userListAdapter.setUsers(globalSetting.getUserList());
                    }
                } else { // 需要过滤用户信息
                    if (groupSizeEdit.getText() == null || !groupSizeEdit.getText().toString().equals("1")) {
                        userListAdapter.setPagedUsers(filterGroupedUsers(filterText, userListAdapter.getPagedUsers()), Integer.valueOf(groupSizeEdit.getText().toString())
                                , gridView.getWidth(), OsceNowScanActivity.this);
                    } else {
                        userListAdapter.setUsers(filterUsers(filterText, globalSetting.getUserList()));
                    }
                }
            }

            // Reloads today's rows so that rows saved by the scoring screens appear.
            submittedMaps = loadTodayRecords();
            scoreInputDialog.updateList(submittedMaps);
            // 缓存名单列表
            cacheManager.saveList(globalSetting.getLoginInfo().U_ID + "--", globalSetting.getRecordList());
        } else {
            // In check mode the empty state is shown only when the user list is null. The count
            // covers only users at "0".
            if (globalSetting.getUserList() == null) {
                pendingLayout.setVisibility(View.VISIBLE);
                headerBar.setVisibility(View.GONE);
                groupBar.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
            if (globalSetting.getUserList() != null) {
                pendingCountText.setText("待评分" + filterUnsubmittedUsers(globalSetting.getUserList()).size() + "人");

            }
            if (groupSizeEdit.getText() == null || !groupSizeEdit.getText().toString().equals("1")) {
                // 分组模式
                if (filterText.equals("")) {
                    userListAdapter.setPagedUsers(partition(filterUnsubmittedUsers(globalSetting.getUserList()), Integer.valueOf(groupSizeEdit.getText().toString())), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth(), OsceNowScanActivity.this);
                } else {
                    // 有关键词的情况下 列出哪些组
                    userListAdapter.setPagedUsers(filterGroupedUsers(filterText, partition(filterUnsubmittedUsers(globalSetting.getUserList()), Integer.valueOf(groupSizeEdit.getText().toString()))), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth(), OsceNowScanActivity.this);
                }
            } else {
                // 非分组模式
                if (filterText.equals("")) {
                    userListAdapter.setUsers(filterUnsubmittedUsers(globalSetting.getUserList()));
                } else { // 需要过滤用户信息

                    userListAdapter.setUsers(filterUsers(filterText, globalSetting.getUserList()));

                }
            }

            submittedMaps = loadTodayRecords();
            scoreInputDialog.updateList(submittedMaps);
            // 缓存名单列表
            cacheManager.saveList(globalSetting.getLoginInfo().U_ID + "--", globalSetting.getRecordList());

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Slide the side menu back in
        if (menuHidden == false) {
            backIcon2.setBackgroundResource(R.drawable.arrowleft);
            backImage.setImageResource(R.drawable.arrowright);
            ObjectAnimator animator = ObjectAnimator.ofFloat(headerLayout2, "translationX", slideWidth, 0f);
            animator.setDuration(500);
            animator.start();
            menuHidden = true;
            layoutMenu.setVisibility(View.GONE);

        }
    }

    // 申请完 权限以后 自动调用摄像头
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 333) {
            // Both permissions must be granted; otherwise the camera is not opened.
            if (AppUtils.checkPermissionGranted(this, Manifest.permission.CAMERA) && AppUtils.checkPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so a row saved by a scoring screen shows as soon as the rater
        // returns.
        submittedMaps = loadTodayRecords();
        scoreInputDialog.updateList(submittedMaps);
        // An empty size field becomes "1" so that the Integer.valueOf calls below can parse it.
        if (groupSizeEdit.getText().toString().equals("")) {
            groupSizeEdit.setText("1");
        }
        if (checkScoreMode == false) {
            // With a null or empty record list, the cards are left as they are.
            if (globalSetting.getRecordList() != null && globalSetting.getRecordList().size() != 0) {
                if (filterText.equals("")) {
                    if (!(groupSizeEdit.getText() != null && groupSizeEdit.getText().toString().equals("1"))) {
                        userListAdapter.setPagedRecords(partition(globalSetting.getRecordList(), Integer.valueOf(groupSizeEdit.getText().toString())), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth() - AppUtils.dpToPx(OsceNowScanActivity.this, 20.0F));

                    } else {
                        userListAdapter.setRecords(globalSetting.getRecordList());
                    }
                } else {
                    if (!(groupSizeEdit.getText() != null && groupSizeEdit.getText().toString().equals("1"))) {
                        // The width passed depends on whether pages already exist: the grid width
                        // minus 20dp if they do, the full grid width if not.
                        if (userListAdapter.getPagedRecords() != null) {
                            userListAdapter.setPagedRecords(filterGroupedRecords(filterText, partition(globalSetting.getRecordList(), Integer.valueOf(groupSizeEdit.getText().toString()))), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth() - AppUtils.dpToPx(OsceNowScanActivity.this, 20.0F));
                        } else {
                            userListAdapter.setPagedRecords(filterGroupedRecords(filterText, partition(globalSetting.getRecordList(), Integer.valueOf(groupSizeEdit.getText().toString()))), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth());
                        }

                    } else {
                        userListAdapter.setRecords(filterRecords(filterText, globalSetting.getRecordList()));
                    }
                }
            }
        } else {
            if (globalSetting.getUserList() != null && globalSetting.getUserList().size() != 0) {
                if (filterText.equals("")) {
                    if (!(groupSizeEdit.getText() != null && groupSizeEdit.getText().toString().equals("1"))) {
                        userListAdapter.setPagedUsers(partition(filterUnsubmittedUsers(globalSetting.getUserList()), Integer.valueOf(groupSizeEdit.getText().toString())), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth() - AppUtils.dpToPx(OsceNowScanActivity.this, 20.0F), OsceNowScanActivity.this);

                    } else {
                        userListAdapter.setUsers(filterUnsubmittedUsers(globalSetting.getUserList()));
                    }
                } else {
                    if (!(groupSizeEdit.getText() != null && groupSizeEdit.getText().toString().equals("1"))) {
                        if (userListAdapter.getPagedUsers() != null) {
                            userListAdapter.setPagedUsers(filterGroupedUsers(filterText, partition(globalSetting.getUserList(), Integer.valueOf(groupSizeEdit.getText().toString()))), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth() - AppUtils.dpToPx(OsceNowScanActivity.this, 20.0F), OsceNowScanActivity.this);
                        } else {
                            userListAdapter.setPagedUsers(filterGroupedUsers(filterText, partition(globalSetting.getUserList(), Integer.valueOf(groupSizeEdit.getText().toString()))), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth(), OsceNowScanActivity.this);
                        }

                    } else {
                        // The keyword filter runs first and the unsubmitted filter second, and the
                        // result holds copies of the users.
                        userListAdapter.setUsers(filterUnsubmittedUsers(filterUsers(filterText, globalSetting.getUserList())));
                    }
                }
            }
        }
    }

    /**
     * Clears focus from view and hides the keyboard when view is attached to a window. A null view
     * hides nothing. Returns false in every case.
     */
    public final Boolean hideKeyboard(Context context, View view) {
        if (view != null) {
            view.clearFocus();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null && view.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * Looks up and wires every view of the screen and picks the visibility of each area. Views are
     * found with findViewById, so the layout must already be set. The fields checkScoreMode,
     * markDataList, checkId and groupMode must also be filled beforehand, because their
     * values decide the mode. checkScoreMode false works on mSetting's record list; true works on
     * its user list.
     */
    public final void initViews(){

        // 初始化 mSetting，如果未初始化
        if (mSetting == null) {
            // Set only while still null, taking the application object.
            mSetting = (GlobalSetting) this.getApplication();
        }
        headerLayout = (LinearLayout) findViewById(2131231343);
        ViewUtils.adaptLayout(headerLayout, true);
        signLayout = (LinearLayout) findViewById(2131231195);
        // When checkScoreMode is true, SelMsCount is parsed here. A missing or non-numeric extra
        // throws NumberFormatException before any view below is set up.
        if (checkScoreMode && Integer.valueOf(getIntent().getStringExtra("SelMsCount")) > 1) {
            colorHintText.setTextColor(getResources().getColor(2131034456));
        }
        countView = (TextView) findViewById(2131231689);
        groupSortLayout = (LinearLayout) findViewById(2131231199);
        groupSortLayout.setOnClickListener(this);
        groupFilterLayout = (LinearLayout) findViewById(2131231029);
        groupFilterLayout.setOnClickListener(this);
        examineeNameView = (TextView) findViewById(2131231687);

        groupCheckLayout = (LinearLayout) findViewById(2131230930);
        hideKeyboardText = (TextView) findViewById(2131231659);

        tipText = (TextView) findViewById(2131231636);
        statusView = (TextView) findViewById(2131231638);
        tipText.setOnClickListener(this);
        statusView.setOnClickListener(this);
        panelMain = (RelativeLayout) findViewById(2131231637);
        bottomPanel = (RelativeLayout) findViewById(2131231639);
        scanCameraIcon = (ImageView) findViewById(2131231722);
        middleLayout = (LinearLayout) findViewById(2131231447);
        actionBar = (LinearLayout) findViewById(2131231146);
        // actionBar, shown only in check mode, starts a preview scoring run with user id "-1" and
        // fixed name strings. One sheet chosen from one opens ScoreActivity, and all of several
        // sheets open the previous/next screen. The other counts open the dialog with "-3", which
        // onSubmit answers.
        actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && getMarkSheets(OsceNowScanActivity.this).size() == 1) {
                    Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                    intent.putExtra("infos", (Serializable) getMarkSheets(OsceNowScanActivity.this).get(0));
                    intent.putExtra("infosOrMarkData", 3);
                    intent.putExtra("userName", "张三");
                    intent.putExtra("userNumber", "zhangsan");
                    intent.putExtra("userID","-1");
                    intent.putExtra("checkId", getCheckId(OsceNowScanActivity.this));
                    intent.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                    if (getIntent().getStringExtra("IsSign") != null){
                        intent.putExtra("IsSign",getIntent().getStringExtra("IsSign"));
                    }
                    startActivity(intent);
                } else if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1) {
                    new ScoreSheetDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getMarkSheets(OsceNowScanActivity.this), OsceNowScanActivity.this, "-3", Integer.valueOf(getIntent().getStringExtra("SelMsCount")), "张三", "zhangsan").show();
                } else if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) > 1 && getMarkSheets(OsceNowScanActivity.this).size() > 1 && Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == getMarkSheets(OsceNowScanActivity.this).size()) {
                    Intent intent = new Intent(OsceNowScanActivity.this, OsceNowScoresPreviousNextActivity.class);
                    MarkSheet sheet = new MarkSheet();
                    sheet.mark_sheet_list = getMarkSheets(OsceNowScanActivity.this);
                    mSetting.setMarkSheet(sheet);
                    intent.putExtra("checkId", getCheckId(OsceNowScanActivity.this));
                    intent.putExtra("userID", "-1");
                    intent.putExtra("userName", "张三");
                    intent.putExtra("userNumber", "zhangsan");
                    intent.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                    startActivity(intent);
                } else {
                    new ScoreSheetDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getMarkSheets(OsceNowScanActivity.this), OsceNowScanActivity.this, "-3",Integer.valueOf(getIntent().getStringExtra("SelMsCount")), "张三", "zhangsan").show();
                }
            }
        });
        // Check mode hides the middle layout and the camera icon and shows actionBar; normal mode
        // does the reverse.
        if (checkScoreMode) {
            middleLayout.setVisibility(View.GONE);
            scanCameraIcon.setVisibility(View.GONE);
            actionBar.setVisibility(View.VISIBLE);
        } else {
            middleLayout.setVisibility(View.VISIBLE);
            scanCameraIcon.setVisibility(View.VISIBLE);
            actionBar.setVisibility(View.GONE);
        }
        selectBar = (LinearLayout) findViewById(2131231396);
        // Rules for the select bar. Without SelMsCount, it is hidden in check-list mode when
        // Exam_Mode is "0" and there is more than one sheet; otherwise it follows
        // groupMode. With SelMsCount in check-list mode, it can show only when exactly one
        // sheet is selected and IsSign is absent. Outside check-list mode it always follows
        // groupMode.
        if (getIntent().getStringExtra("SelMsCount") == null) {
            if (checkScoreMode) {
                // This branch needs the Exam_Mode extra and a non-null markDataList. A missing
                // Exam_Mode throws NullPointerException on equals.
                if (getIntent().getStringExtra("Exam_Mode").equals("0") && markDataList.size() > 1) {
                    selectBar.setVisibility(View.GONE);
                } else {
                    if (groupMode) {
                        selectBar.setVisibility(View.VISIBLE);
                    } else {
                        selectBar.setVisibility(View.GONE);
                    }
                }
            } else {
                if (groupMode) {
                    selectBar.setVisibility(View.VISIBLE);
                } else {
                    selectBar.setVisibility(View.GONE);
                }
            }
        } else {
            if (checkScoreMode) {
                if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1) {
                    if (groupMode) {
                        selectBar.setVisibility(View.VISIBLE);
                    } else {
                        selectBar.setVisibility(View.GONE);
                    }
                    if (getIntent().getStringExtra("IsSign") != null){
                        selectBar.setVisibility(View.GONE);
                    }
                } else {
                    selectBar.setVisibility(View.GONE);
                }
            } else {
                if (groupMode) {
                    selectBar.setVisibility(View.VISIBLE);
                } else {
                    selectBar.setVisibility(View.GONE);
                }
            }
        }
        keywordInput = (EditText) findViewById(2131231760);
        filterInput = (EditText) findViewById(2131231761);
        groupHintText = (TextView) findViewById(2131231209);
        searchHintLayout = (LinearLayout) findViewById(2131231210);
        groupSizeEdit = (EditText) findViewById(2131231756);
        // The cursor stays hidden until the field is tapped or gains focus.
        groupSizeEdit.setCursorVisible(false);//取消光标
        groupSizeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSearchEdit(OsceNowScanActivity.this).setCursorVisible(true);
            }
        });
        // Only digits can be typed, so the size parses unless the field is empty.
        groupSizeEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));//只允许输入数字
        groupSizeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                getSearchEdit(OsceNowScanActivity.this).setCursorVisible(true);
            }
        });
        groupSizeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(0, 2);
                // The editor action toggles the keyboard, hides the cursor, and returns true so
                // the action is consumed.
                getSearchEdit(OsceNowScanActivity.this).setCursorVisible(false);
                return true;
            }
        });
        scanMenuIcon = (ImageView) findViewById(2131231916);
        scanMenuIcon.setOnClickListener(this);
        // Watches headerLayout for keyboard changes. The keyboard-hidden event is where a new
        // group size and keyword take effect.
        SoftKeyboardHelper keyboardHelper = new SoftKeyboardHelper(headerLayout);
        keyboardHelper.setKeyboardStateListener(new SoftKeyboardHelper.KeyboardStateListener() {
            @Override
            public void onKeyboardHidden() {
                // Validates the group size. Empty or "0" becomes "1" with a toast, and a value
                // above 50 becomes "1" with the same toast. For example, "60" is reset to "1" and
                // "12" is kept.
                if (getSearchEdit(OsceNowScanActivity.this).getText().toString().equals("") || getSearchEdit(OsceNowScanActivity.this).getText().toString().equals("0")) {
                    getSearchEdit(OsceNowScanActivity.this).setText("1");
                    AppUtils.showToast(OsceNowScanActivity.this, "请输入有效数字，一评多最多50人");
                } else if (Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()) > 50) {
                    getSearchEdit(OsceNowScanActivity.this).setText("1");
                    AppUtils.showToast(OsceNowScanActivity.this, "请输入有效数字，一评多最多50人");
                } else if (getSearchEdit(OsceNowScanActivity.this).getText().equals("") || getSearchEdit(OsceNowScanActivity.this).getText().equals("1")) {
                    getSearchEdit(OsceNowScanActivity.this).setText("1");
                } else {
                    isCheckScoreMode(OsceNowScanActivity.this);
                }
                // The keyword is taken from searchEditText here, so a filter applies only when the
                // keyboard closes.
                setSearchText(OsceNowScanActivity.this, getInputEdit(OsceNowScanActivity.this).getText().toString());
                getInputEdit(OsceNowScanActivity.this).setCursorVisible(false);

                if (getSearchEdit(OsceNowScanActivity.this).getText().toString().equals("")) {
                    getSearchEdit(OsceNowScanActivity.this).setText("1");
                }
                // When isCheckScoreMode is false, mSetting's record list is the source; when true, its
                // user list is. Nothing is rebuilt if the chosen list is null or empty.
                if (!isCheckScoreMode(OsceNowScanActivity.this)) {
                    if (mSetting.getRecordList() != null && mSetting.getRecordList().size() != 0) {
                        if (getSearchText(OsceNowScanActivity.this).equals("")) {
                            // A size of "1" shows the flat list in gridView; a larger size shows
                            // pages in userListView.
                            if (getSearchEdit(OsceNowScanActivity.this).getText() != null && getSearchEdit(OsceNowScanActivity.this).getText().toString().equals("1")) {
                                userListAdapter.setRecords(mSetting.getRecordList());
                                getListView(OsceNowScanActivity.this).setVisibility(View.GONE);
                                getGridView(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                            } else {
                                getListView(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                                getGridView(OsceNowScanActivity.this).setVisibility(View.GONE);
                                userListAdapter.setPagedRecords(partition(mSetting.getRecordList(), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString())), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()), getGridView(OsceNowScanActivity.this).getWidth() - AppUtils.dpToPx(OsceNowScanActivity.this, 20.0F));
                            }
                        } else {
                            if (getSearchEdit(OsceNowScanActivity.this).getText() != null && getSearchEdit(OsceNowScanActivity.this).getText().toString().equals("1")) {
                                getListView(OsceNowScanActivity.this).setVisibility(View.GONE);
                                getGridView(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                                userListAdapter.setRecords(filterRecords(getSearchText(OsceNowScanActivity.this), mSetting.getRecordList()));
                            } else {
                                getListView(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                                getGridView(OsceNowScanActivity.this).setVisibility(View.GONE);
                                if (userListAdapter.getPagedRecords() != null) {
                                    userListAdapter.setPagedRecords(filterGroupedRecords(getSearchText(OsceNowScanActivity.this), partition(mSetting.getRecordList(), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()))), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()), getGridView(OsceNowScanActivity.this).getWidth() - AppUtils.dpToPx(OsceNowScanActivity.this, 20.0F));
                                } else {
                                    userListAdapter.setPagedRecords(filterGroupedRecords(getSearchText(OsceNowScanActivity.this), partition(mSetting.getRecordList(), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()))), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()), getGridView(OsceNowScanActivity.this).getWidth());
                                }
                            }
                        }
                    }
                } else {
                    if (mSetting.getUserList() != null && mSetting.getUserList().size() != 0) {
                        if (getSearchText(OsceNowScanActivity.this).equals("")) {
                            if (getSearchEdit(OsceNowScanActivity.this).getText() != null && getSearchEdit(OsceNowScanActivity.this).getText().toString().equals("1")) {
                                getListView(OsceNowScanActivity.this).setVisibility(View.GONE);
                                getGridView(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                                // In check mode the flat list shows only the users at "0".
                                userListAdapter.setUsers(filterUnsubmittedUsers(mSetting.getUserList()));
                            } else {
                                getListView(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                                getGridView(OsceNowScanActivity.this).setVisibility(View.GONE);
                                userListAdapter.setPagedUsers(partition(filterUnsubmittedUsers(mSetting.getUserList()), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString())), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()), getGridView(OsceNowScanActivity.this).getWidth() - AppUtils.dpToPx(OsceNowScanActivity.this, 20.0F), OsceNowScanActivity.this);
                            }
                        } else {
                            if (getSearchEdit(OsceNowScanActivity.this).getText() != null && getSearchEdit(OsceNowScanActivity.this).getText().toString().equals("1")) {
                                getListView(OsceNowScanActivity.this).setVisibility(View.GONE);
                                getGridView(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                                userListAdapter.setUsers(filterUnsubmittedUsers(filterUsers(getSearchText(OsceNowScanActivity.this), mSetting.getUserList())));
                            } else {
                                getListView(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                                getGridView(OsceNowScanActivity.this).setVisibility(View.GONE);
                                if (userListAdapter.getPagedUsers() != null) {
                                    userListAdapter.setPagedUsers(filterGroupedUsers(getSearchText(OsceNowScanActivity.this), partition(mSetting.getUserList(), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()))), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()), getGridView(OsceNowScanActivity.this).getWidth() - AppUtils.dpToPx(OsceNowScanActivity.this, 20.0F), OsceNowScanActivity.this);
                                } else {
                                    userListAdapter.setPagedUsers(filterGroupedUsers(getSearchText(OsceNowScanActivity.this), partition(mSetting.getUserList(), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()))), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()), getGridView(OsceNowScanActivity.this).getWidth(), OsceNowScanActivity.this);
                                }
                            }
                        }
                    }
                }
                getSearchEdit(OsceNowScanActivity.this).setCursorVisible(false);
            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {
            }
        });
        clearNumberText = (TextView) findViewById(2131231072);
        clearMarkText = (TextView) findViewById(2131231073);
        // clearNumberText empties searchEditText, shows its cursor and the keyboard, and clears
        // countView.
        clearNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInputEdit(OsceNowScanActivity.this).setText("");
                getInputEdit(OsceNowScanActivity.this).setCursorVisible(true);
                showKeyboard(OsceNowScanActivity.this, OsceNowScanActivity.this, getInputEdit(OsceNowScanActivity.this));
                countView.setText("");
            }
        });
        clearMarkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing keywordInput fires its TextWatcher, which resets the match display.
                keywordInput.setText("");

            }
        });
        clearStudentText = (TextView) findViewById(2131231074);
        clearStudentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearStudentText empties filterInput, which then hides this clear button through
                // its watcher.
                getNumberEdit(OsceNowScanActivity.this).setText("");
            }
        });
        batchActionLayout = (LinearLayout) findViewById(2131231116);
        searchEditText = (EditText) findViewById(2131231661);
        searchEditText.setCursorVisible(false);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInputEdit(OsceNowScanActivity.this).setCursorVisible(true);
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The clear button is visible only while the field holds text.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    getClearNumberText(OsceNowScanActivity.this).setVisibility(View.GONE);
                } else {
                    getClearNumberText(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                }
            }
        });
        // When keywordInput loses focus while holding text, checkUserNameExists starts a server
        // lookup.
        keywordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            /**
             * Called when the focus state of a view has changed.
             *
             * @param v        The view whose state has changed.
             * @param hasFocus The new focus state of v.
             */
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!keywordInput.getText().toString().trim().equals("")) {
                        refreshScanView(OsceNowScanActivity.this);
                    }
                }
            }
        });
        keywordInput.addTextChangedListener(new TextWatcher() {
            // Any edit hides the earlier lookup result: countView and statusView are cleared,
            // batchActionLayout is shown and searchHintLayout is hidden.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i("OsceNowScanActivity", "beforeTextChanged: ");
                countView.setText("");
                getHeaderLayout(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                statusView.setText("");
                getFooterLayout(OsceNowScanActivity.this).setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("OsceNowScanActivity", "beforeTextChanged: ");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    getClearMarkText(OsceNowScanActivity.this).setVisibility(View.GONE);
                } else {
                    getClearMarkText(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                }
            }
        });
        filterInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    getClearStudentText(OsceNowScanActivity.this).setVisibility(View.GONE);
                } else {
                    getClearStudentText(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                }
            }
        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            /**
             * Called when the focus state of a view has changed.
             *
             * @param v        The view whose state has changed.
             * @param hasFocus The new focus state of v.
             */
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                getInputEdit(OsceNowScanActivity.this).setCursorVisible(true);
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(0, 2);
                getInputEdit(OsceNowScanActivity.this).setCursorVisible(false);
                return true;
            }
        });
        hideKeyboardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(0, 2);
                getInputEdit(OsceNowScanActivity.this).setCursorVisible(false);
            }
        });
        headerBar = (LinearLayout) findViewById(2131231213);
        headerBar.setOnClickListener(this);
        groupBar = (LinearLayout) findViewById(2131231915);
        groupBar.setOnClickListener(this);
        emptyLayout = (LinearLayout) findViewById(2131231474);
        classCheckView = (TextView) findViewById(2131231754);
        nameCheckView = (TextView) findViewById(2131231758);
        countView2 = (TextView) findViewById(2131231762);
        groupListView = (ListView) findViewById(2131231921);
        // The today list is set to 60% of the screen width; a 1080 px screen gives 648 px.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        groupListView.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.6), -1));
        // Opens the scored view only for rows that carry "marksheet". The "-1" user rows have
        // none, so tapping them does nothing.
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (isRapidClick()) {
                    return; // 防抖处理
                }
                if (submittedMaps.get(position).get("marksheet") != null) {
                    openScoredView(position, submittedMaps.get(position).get("marksheet").toString());
                }
            }
        });
        // Deletion is offered only for rows with a null or "-1" checkId and a uuid. Every long
        // press is consumed.
        groupListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                if (submittedMaps.get(position).get("checkId") == null || submittedMaps.get(position).get("checkId").toString().equals("-1")) {
                    if (submittedMaps.get(position).get("uuid") == null) {
                        return true;
                    }
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(OsceNowScanActivity.this, 3);
                    normalDialog.setCancelable(false);
                    normalDialog.setMessage("确定删除？");
                    normalDialog.setTitle("提示");
                    normalDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (AppUtils.isNetworkAvailable(OsceNowScanActivity.this)) {
                                SharedPreferences setprefs = OsceNowScanActivity.this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                                // Deletion goes through the server's PushStudentScoreInfoDel with
                                // the row's uuid, the rater id and the token. A failed request
                                // changes nothing locally.
                                String ipIntegrated = setprefs.getString("ipPrefix", "http://") + setprefs.getString("ipconfig", "203.0.113.10:8006") + "/AppDataInterface/ATE_HandScore.aspx/PushStudentScoreInfoDel";

                                ((Builders.Any.U) ((Builders.Any.B) Ion.with(OsceNowScanActivity.this).load(ipIntegrated))
                                        .setBodyParameter("si_Id", submittedMaps.get(position).get("uuid").toString())
                                        .setBodyParameter("user_Id", OsceNowScanActivity.this.mSetting.getLoginInfo().U_ID)
                                        .setBodyParameter("token", OsceNowScanActivity.this.mSetting.getLoginInfo().token))
                                        .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject response) {
                                        if (e != null) {
                                            return;
                                        }
                                        DeleteMarksheet modle = new Gson().fromJson(response.toString(), DeleteMarksheet.class);
                                        // Results "0" and "1" both count as deleted. The local row
                                        // is then deleted by _id, removed from submittedMaps, and
                                        // the counts are redrawn.
                                        if (modle.result.equals("0") || modle.result.equals("1")) {
                                            DatabaseManager.getInstance().openDatabase().delete("studentinfo", "_id = ?", new String[]{"" + submittedMaps.get(position).get("id")});
                                            DatabaseManager.getInstance().release();
                                            submittedMaps.remove(position);
                                            OsceNowScanActivity.this.scoreInputDialog.setData(submittedMaps);
                                            OsceNowScanActivity.getCountText(OsceNowScanActivity.this).setText("(" + submittedMaps.size() + "人次)");
                                            OsceNowScanActivity.getCountText(OsceNowScanActivity.this).setText("(" + submittedMaps.size() + "人次)");
                                            studentCountText.setText("今日已评分" + submittedMaps.size() + "人次");
                                            Toast.makeText(OsceNowScanActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                                return;
                            }

                            AppUtils.showNotice("删除失败，请检查网络是否连接", OsceNowScanActivity.this);
                        }
                    });
                    normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    normalDialog.create().show();
                    return true;
                }
                return true;
            }
        });
        countText = (TextView) findViewById(2131231643);
        studentCountText = (TextView) findViewById(2131231922);
        if (getIntent().getStringExtra("checkScore") == null || !getIntent().getStringExtra("checkScore").equals("1")) {
            submittedMaps = loadTodayRecords();
        } else {
            submittedMaps = loadTodayRecords();
        }
        // scoreInputDialog is built on the list loaded here. Later reloads replace submittedMaps
        // and hand the new list over with updateList.
        this.scoreInputDialog = new ScoreInputDialog(this, submittedMaps, this);
        groupListView.setAdapter(this.scoreInputDialog);
        pendingLayout = (LinearLayout) findViewById(2131230906);
        TextView emptyHintView = (TextView) findViewById(2131230907);
        bottomLayout = (LinearLayout) findViewById(2131230908);
        pendingLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        TextView countHintView = (TextView) findViewById(2131231075);
        confirmButton = (TextView) findViewById(2131231613);
        confirmButton.setOnClickListener(this);
        backIcon = (ImageView) findViewById(2131231610);
        backIcon.setOnClickListener(this);
        bottomBar = (LinearLayout) findViewById(2131231346);
        rootLayout = (RelativeLayout) findViewById(2131231612);

        // In normal mode, a non-empty record list opens the selection view and applies the check
        // settings. A null or empty one shows the empty state.
        if (checkScoreMode == false) {
            if (mSetting.getRecordList() != null) {
                if (mSetting.getRecordList().size() == 0) {
                    bottomBar.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    headerBar.setVisibility(View.GONE);
                    groupBar.setVisibility(View.GONE);
                    pendingLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomBar.setVisibility(View.VISIBLE);
                    if (groupCheckEnabled) {
                        groupCheckLayout.setVisibility(View.VISIBLE);
                    } else {
                        groupCheckLayout.setVisibility(View.GONE);
                    }
                    emptyLayout.setVisibility(View.GONE);
                    headerBar.setVisibility(View.GONE);
                    applyCheckSettings();
                    groupBar.setVisibility(View.VISIBLE);
                    pendingLayout.setVisibility(View.GONE);
                }
            } else {
                bottomBar.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                headerBar.setVisibility(View.GONE);
                groupBar.setVisibility(View.GONE);
                pendingLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mSetting.getUserList() != null) {
                if (mSetting.getUserList().size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    headerBar.setVisibility(View.GONE);
                    groupBar.setVisibility(View.GONE);
                    pendingLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.VISIBLE);
                    // The group check layout is hidden in sign mode, meaning whenever the IsSign
                    // extra is present, even when groupCheckEnabled is on.
                    if (groupCheckEnabled && getIntent().getStringExtra("IsSign") == null) {
                        groupCheckLayout.setVisibility(View.VISIBLE);
                    } else {
                        groupCheckLayout.setVisibility(View.GONE);
                    }
                    headerBar.setVisibility(View.GONE);
                    applyCheckSettings();
                    groupBar.setVisibility(View.VISIBLE);
                    pendingLayout.setVisibility(View.GONE);
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                headerBar.setVisibility(View.GONE);
                groupBar.setVisibility(View.GONE);
                pendingLayout.setVisibility(View.VISIBLE);
            }
        }
        buttonLayout = (LinearLayout) findViewById(2131230936);
        buttonLayout.setOnClickListener(this);
        backIcon2 = (ImageView) findViewById(2131231106);
        closeAction = (ImageView) findViewById(2131231553);
        headerLayout2 = (LinearLayout) findViewById(2131231107);
        bodyContainer = (LinearLayout) findViewById(2131231108);
        backImage = (ImageView) findViewById(2131231109);
        backImage.setOnClickListener(this);
        bodyContainer.setOnClickListener(this);
        layoutMenu = (LinearLayout) findViewById(2131231030);
        layoutMenu.setOnClickListener(this);
        groupSizeLayout = (LinearLayout) findViewById(2131230911);
        groupSizeLayout.setOnClickListener(this);
        pendingCountText = (TextView) findViewById(2131231646);
        // In normal mode the pending count covers all records; in check mode it covers only users
        // at "0".
        if (!checkScoreMode) {
            if (mSetting.getRecordList() != null) {
                pendingCountText.setText("待评分" + mSetting.getRecordList().size() + "人");
            }
        } else {
            if (mSetting.getUserList() != null) {
                pendingCountText.setText("待评分" + filterUnsubmittedUsers(mSetting.getUserList()).size() + "人");
            }
        }
        scoreButtonLayout = (LinearLayout) findViewById(2131230909);
        recentScoreLayout = (LinearLayout) findViewById(2131231076);
        scoreButtonLayout.setOnClickListener(this);
        recentScoreLayout.setOnClickListener(this);
        titleText = (TextView) findViewById(2131231355);
        statusText = (TextView) findViewById(2131231564);
        hintText = (TextView) findViewById(2131231214);
        toggleButton = (LinearLayout) findViewById(2131231344);
        toggleButton.setOnClickListener(this);
        footerLayout = (LinearLayout) findViewById(2131231356);

        if (checkScoreMode == false) {
            try {
                statusText.setText(URLDecoder.decode(mSetting.getLoginInfo().U_TrueName, "UTF-8") + " - ");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (markDataList != null) {
                for (int i = 0; i < markDataList.size(); i++) {
                    // The title uses the first sheet whose MS_ID equals mSetting.getUserName().
                    // If none matches, the title keeps its layout text.
                    if (markDataList.get(i).MS_ID.toString().equals(mSetting.getUserName())) {
                        try {
                            titleText.setText(URLDecoder.decode(markDataList.get(i).MS_Name, "UTF-8").trim() + "  ");
                            break;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            break;
                        }
                    }

                }
            } else {
                try {
                    // Without markDataList, the title comes from the "infos" intent extra. That
                    // extra must hold a MarkSheet.MarkData.
                    titleText.setText(URLDecoder.decode(((MarkSheet.MarkData) getIntent().getSerializableExtra("infos")).MS_Name, "UTF-8").trim() + "  ");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            statusText.setText("");
            // With a null or empty list the title shows only the rater's name; otherwise both
            // branches add the first sheet's name.
            if (markDataList == null || markDataList.size() <= 1) {
                try {
                    titleText.setText(URLDecoder.decode(mSetting.getLoginInfo().U_TrueName, "UTF-8") + (markDataList == null || markDataList.isEmpty() ? "" : " - " + URLDecoder.decode(markDataList.get(0).MS_Name, "UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // With several sheets the title shows the rater name, the first sheet's name,
                    // the sheet count and SelMsCount. Rater R, sheet S, four sheets and "2" give
                    // "R - S等（ 4抽2 ）".
                    titleText.setText(URLDecoder.decode(mSetting.getLoginInfo().U_TrueName, "UTF-8") + " - " + URLDecoder.decode(markDataList.get(0).MS_Name, "UTF-8") + "等（ " + markDataList.size() + "抽" + getIntent().getStringExtra("SelMsCount") + " ）");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        footerLayout.setOnClickListener(this);
        // 左边距设为负的 bodyContainer 宽度
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -1, 3);
        // bodyContainer is measured before layout so its width is known. The panel is then pushed
        // left by that width: a 300 px width gives a margin of -300, and a slide of 300 brings it
        // back to 0.
        bodyContainer.measure(0, 0);
        slideWidth = bodyContainer.getMeasuredWidth();
        layoutParams.setMargins(-slideWidth, 0, 0, 0);
        headerLayout2.setLayoutParams(layoutParams);
        userListView = (ListView) findViewById(2131231350);
        gridView = (GridView) findViewById(2131231183);
        // In check mode the adapter gets copies of the users at "0", together with SelMsCount, the
        // sign flag and checkId. In normal mode it gets the record list.
        if (checkScoreMode) {
            boolean IsSign;
            IsSign = getIntent().getStringExtra("IsSign") != null ? true : false;
            userListAdapter = new StudentListAdapter(OsceNowScanActivity.this, filterUnsubmittedUsers(mSetting.getUserList()), getIntent().getStringExtra("SelMsCount"),IsSign,checkId);
        } else {
            userListAdapter = new StudentListAdapter(OsceNowScanActivity.this, mSetting.getRecordList(),checkId);
        }
        // groupMode removes the grid's padding.
        if (groupMode) {
            if (gridView != null) {
                gridView.setPadding(0, 0, 0, 0);
            }
        }
        // One adapter backs both views, and the group size decides which view is visible.
        gridView.setAdapter(userListAdapter);
        userListView.setAdapter(userListAdapter);

        // Ignored when the size field is empty. In normal mode a size above 1 opens the tapped
        // page: one student goes to ScoreActivity and more go to the group screen, while a size of
        // 1 or less scores the record at that position. In check mode the click acts only at size
        // 1.
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isRapidClick()) {
                    return; // 防抖处理
                }
                if (getSearchEdit(OsceNowScanActivity.this).getText().toString().equals("")) {
                    return;
                }
                Intent intent;
                if (!isCheckScoreMode(OsceNowScanActivity.this)) {
                    if (Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()) > 1) {
                        if (userListAdapter == null || userListAdapter.getPagedRecords() == null || ((List) userListAdapter.getPagedRecords().get(position)).size() == 1) {
                            intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                            // An activity is started for each student-list entry whose
                            // ScoreInfo_ID equals getUserName(). The sheet comes from that
                            // entry's "marksheet" value.
                            for (int i = 0; i < OsceNowScanActivity.this.mSetting.getCacheMaps().size(); i++) {
                                if (((HashMap) OsceNowScanActivity.this.mSetting.getCacheMaps().get(i)).get("ScoreInfo_ID").toString().equals(mSetting.getUserName())) {
                                    intent.putExtra("infos", (MarkSheet.MarkData) ((HashMap) OsceNowScanActivity.this.mSetting.getCacheMaps().get(i)).get("marksheet"));
                                    intent.putExtra("infosOrMarkData", 3);
                                    intent.putExtra("userID", ((OrganizeStundentListModle.recordList) ((List) userListAdapter.getPagedRecords().get(position)).get(0)).U_ID);
                                    intent.putExtra("userName", ((OrganizeStundentListModle.recordList) ((List) userListAdapter.getPagedRecords().get(position)).get(0)).U_TrueName);
                                    intent.putExtra("userNumber", ((OrganizeStundentListModle.recordList) ((List) userListAdapter.getPagedRecords().get(position)).get(0)).U_Name);
                                    intent.putExtra("deletePosition", position);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            // For a page of several, the last cached entry matching
                            // globalSetting.getUserName() becomes the shared mark sheet.
                            for (int i = 0; i < OsceNowScanActivity.this.mSetting.getCacheMaps().size(); i++) {
                                if (((HashMap) OsceNowScanActivity.this.mSetting.getCacheMaps().get(i)).get("ScoreInfo_ID").toString().equals(mSetting.getUserName())) {
                                    MarkSheet sheet = new MarkSheet();
                                    List<MarkSheet.MarkData> sheets = new ArrayList<>();
                                    sheets.add((MarkSheet.MarkData) ((HashMap) OsceNowScanActivity.this.mSetting.getCacheMaps().get(i)).get("marksheet"));
                                    sheet.mark_sheet_list = sheets;
                                    mSetting.setMarkSheet(sheet);
                                }
                            }

                            intent = new Intent(OsceNowScanActivity.this, ScoreForGroupNewActivity.class);
                            intent.putExtra("position", 0);
                            ArrayList list = new ArrayList<>();
                            list.addAll((Collection) userListAdapter.getPagedRecords().get(position));
                            intent.putExtra("data", list);
                            intent.putExtra("select", position);
                            intent.putExtra("type", 0);
                            startActivity(intent);
                        }
                    } else {
                        intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                        for (int i = 0; i < OsceNowScanActivity.this.mSetting.getCacheMaps().size(); i++) {
                            if (((HashMap) OsceNowScanActivity.this.mSetting.getCacheMaps().get(i)).get("ScoreInfo_ID").toString().equals(mSetting.getUserName())) {
                                intent.putExtra("infos", (MarkSheet.MarkData) ((HashMap) OsceNowScanActivity.this.mSetting.getCacheMaps().get(i)).get("marksheet"));
                                intent.putExtra("infosOrMarkData", 3);
                                intent.putExtra("userID", ((OrganizeStundentListModle.recordList) userListAdapter.getRecords().get(position)).U_ID);
                                intent.putExtra("userName", ((OrganizeStundentListModle.recordList) userListAdapter.getRecords().get(position)).U_TrueName);
                                intent.putExtra("userNumber", ((OrganizeStundentListModle.recordList) userListAdapter.getRecords().get(position)).U_Name);
                                intent.putExtra("deletePosition", position);
                                startActivity(intent);
                            }
                        }
                    }
                } else if (Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()) == 1) {
                    // In check mode at size 1, the tapped user is routed by SelMsCount, Exam_Mode
                    // and the sheet count, as in the scan paths.
                    if (getIntent().getStringExtra("SelMsCount") == null) {
                        if (getIntent().getStringExtra("Exam_Mode").toString().equals("0")) {
                            if (getMarkSheets(OsceNowScanActivity.this).size() == 1) {
                                intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                                intent.putExtra("infos", (Serializable) getMarkSheets(OsceNowScanActivity.this).get(0));
                                intent.putExtra("infosOrMarkData", 3);
                                intent.putExtra("userID", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_ID);
                                intent.putExtra("userName", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_TrueName);
                                intent.putExtra("userNumber", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_Name);
                                intent.putExtra("deletePosition", position);
                                intent.putExtra("checkId", getCheckId(OsceNowScanActivity.this));
                                if (getIntent().getStringExtra("IsSign") != null){
                                    intent.putExtra("IsSign",getIntent().getStringExtra("IsSign"));
                                }
                                intent.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                                startActivity(intent);
                            } else {
                                intent = new Intent(OsceNowScanActivity.this, OsceNowScoresPreviousNextActivity.class);
                                MarkSheet sheet = new MarkSheet();
                                sheet.mark_sheet_list = getMarkSheets(OsceNowScanActivity.this);
                                mSetting.setMarkSheet(sheet);
                                intent.putExtra("checkId", getCheckId(OsceNowScanActivity.this));
                                intent.putExtra("userID", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_ID);
                                intent.putExtra("userName", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_TrueName);
                                intent.putExtra("userNumber", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_Name);
                                intent.putExtra("deletePosition", position);
                                intent.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                                startActivity(intent);
                            }
                        } else {
                            if (getMarkSheets(OsceNowScanActivity.this).size() == 1) {
                                intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                                intent.putExtra("infos", (Serializable) getMarkSheets(OsceNowScanActivity.this).get(0));
                                intent.putExtra("infosOrMarkData", 3);
                                intent.putExtra("userID", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_ID);
                                intent.putExtra("userName", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_TrueName);
                                intent.putExtra("userNumber", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_Name);
                                intent.putExtra("deletePosition", position);
                                intent.putExtra("checkId", getCheckId(OsceNowScanActivity.this));
                                if (getIntent().getStringExtra("IsSign") != null){
                                    intent.putExtra("IsSign",getIntent().getStringExtra("IsSign"));
                                }
                                intent.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                                startActivity(intent);
                            } else {
                                new ScoreSheetDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getMarkSheets(OsceNowScanActivity.this), OsceNowScanActivity.this, String.valueOf(position), ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_TrueName, ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_Name).show();
                            }
                        }
                    } else if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && getMarkSheets(OsceNowScanActivity.this).size() == 1) {
                        intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                        intent.putExtra("infos", (Serializable) getMarkSheets(OsceNowScanActivity.this).get(0));
                        intent.putExtra("infosOrMarkData", 3);
                        intent.putExtra("userID", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_ID);
                        intent.putExtra("userName", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_TrueName);
                        intent.putExtra("userNumber", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_Name);
                        intent.putExtra("deletePosition", position);
                        intent.putExtra("checkId", getCheckId(OsceNowScanActivity.this));
                        intent.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                        if (getIntent().getStringExtra("IsSign") != null){
                            intent.putExtra("IsSign",getIntent().getStringExtra("IsSign"));
                        }
                        startActivity(intent);
                    } else if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && getMarkSheets(OsceNowScanActivity.this).size() == 1) {
                        new ScoreSheetDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getMarkSheets(OsceNowScanActivity.this), OsceNowScanActivity.this, String.valueOf(position), ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_TrueName, ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_Name).show();
                    } else if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) > 1 && getMarkSheets(OsceNowScanActivity.this).size() > 1 && Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == getMarkSheets(OsceNowScanActivity.this).size()) {
                        Intent intent1 = new Intent(OsceNowScanActivity.this, OsceNowScoresPreviousNextActivity.class);
                        MarkSheet sheet = new MarkSheet();
                        sheet.mark_sheet_list = getMarkSheets(OsceNowScanActivity.this);
                        mSetting.setMarkSheet(sheet);
                        intent1.putExtra("checkId", getCheckId(OsceNowScanActivity.this));
                        intent1.putExtra("userID", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_ID);
                        intent1.putExtra("userName", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_TrueName);
                        intent1.putExtra("userNumber", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_Name);
                        intent1.putExtra("deletePosition", position);
                        intent1.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                        startActivity(intent1);
                    } else {
                        new ScoreSheetDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getMarkSheets(OsceNowScanActivity.this), OsceNowScanActivity.this, String.valueOf(position), Integer.valueOf(getIntent().getStringExtra("SelMsCount")), ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_TrueName, ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_Name).show();
                    }
                }

            }
        });
        // Long presses are ignored in check mode. In normal mode the rater is asked to delete the
        // tapped group (size not "1") or the tapped record. The confirmed entries are removed from
        // the application's record list, the cards are redrawn and the list is cached.
        userListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                if (isCheckScoreMode(OsceNowScanActivity.this)) {
                    return true;
                }
                AlertDialog.Builder normalDialog = new AlertDialog.Builder(OsceNowScanActivity.this, 3);
                normalDialog.setCancelable(false);
                if (getSearchEdit(OsceNowScanActivity.this).getText() == null || !getSearchEdit(OsceNowScanActivity.this).getText().toString().equals("1")) {
                    normalDialog.setMessage("确定要删除当前组的考生？");
                } else {
                    normalDialog.setMessage("确定要删除当前未评分的考生？");
                }
                normalDialog.setTitle("提示");
                normalDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getSearchEdit(OsceNowScanActivity.this).getText() == null || !getSearchEdit(OsceNowScanActivity.this).getText().toString().equals("1")) {
                            List userids = new ArrayList<>();
                            for (int i = 0; i < ((List) userListAdapter.getPagedRecords().get(position)).size(); i++) {
                                userids.add(((OrganizeStundentListModle.recordList) ((List) userListAdapter.getPagedRecords().get(position)).get(i)).U_ID);
                            }
                            for (int i = 0; i < OsceNowScanActivity.this.mSetting.getRecordList().size(); i++) {
                                for (int j = 0; j < userids.size(); j++) {
                                    if (((String) userids.get(j)).toString().equals(OsceNowScanActivity.this.mSetting.getRecordList().get(i).U_ID.toString())) {
                                        OsceNowScanActivity.this.mSetting.getRecordList().remove(i);
                                    }
                                }
                            }
                            userids.clear();
                            if (getSearchText(OsceNowScanActivity.this).equals("")) {
                                userListAdapter.setPagedRecords(partition(mSetting.getRecordList(), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString())), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()), getGridView(OsceNowScanActivity.this).getWidth() - AppUtils.dpToPx(OsceNowScanActivity.this, 20.0F));
                            } else {
                                userListAdapter.setPagedRecords(filterGroupedRecords(getSearchText(OsceNowScanActivity.this), partition(mSetting.getRecordList(), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()))), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()), getGridView(OsceNowScanActivity.this).getWidth());
                            }
                            cacheManager.saveList(OsceNowScanActivity.this.mSetting.getLoginInfo().U_ID + "--", OsceNowScanActivity.this.mSetting.getRecordList());
                            if (OsceNowScanActivity.this.mSetting.getRecordList() != null) {
                                if (OsceNowScanActivity.this.mSetting.getRecordList().size() == 0) {
                                    // When no records remain, rootLayout is shown and the bottom
                                    // bar is hidden.
                                    rootLayout.setVisibility(View.VISIBLE);
                                    bottomBar.setVisibility(View.GONE);
                                }
                                getPendingCountView(OsceNowScanActivity.this).setText("待评分" + OsceNowScanActivity.this.mSetting.getRecordList().size() + "人");
                            } else {
                                getPendingCountView(OsceNowScanActivity.this).setText("待评分" + 0 + "人");
                            }
                        } else {
                            for (int i = 0; i < OsceNowScanActivity.this.mSetting.getRecordList().size(); i++) {
                                if (((OrganizeStundentListModle.recordList) userListAdapter.getRecords().get(position)).U_ID.toString().equals(OsceNowScanActivity.this.mSetting.getRecordList().get(i).U_ID)) {
                                    OsceNowScanActivity.this.mSetting.getRecordList().remove(i);
                                }
                            }
                            if (getSearchText(OsceNowScanActivity.this).equals("")) {
                                userListAdapter.setRecords(mSetting.getRecordList());
                            } else {
                                userListAdapter.setRecords(filterRecords(getSearchText(OsceNowScanActivity.this), mSetting.getRecordList()));
                            }
                            cacheManager.saveList(OsceNowScanActivity.this.mSetting.getLoginInfo().U_ID + "--", OsceNowScanActivity.this.mSetting.getRecordList());
                            if (OsceNowScanActivity.this.mSetting.getRecordList() != null) {
                                if (OsceNowScanActivity.this.mSetting.getRecordList().size() == 0) {
                                    rootLayout.setVisibility(View.VISIBLE);
                                    bottomBar.setVisibility(View.GONE);
                                }
                                getPendingCountView(OsceNowScanActivity.this).setText("待评分" + OsceNowScanActivity.this.mSetting.getRecordList().size() + "人");
                            } else {
                                getPendingCountView(OsceNowScanActivity.this).setText("待评分" + 0 + "人");
                            }
                        }
                    }
                });
                normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                normalDialog.create().show();
                return true;
            }
        });
        // In normal mode the tapped record is scored on the cached sheet only while group checking
        // is off, and the size field is set to "1". Check mode needs at least one sheet and a size
        // of 1, and most branches return while group checking is on.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (isRapidClick()) {
                    return; // 防抖处理
                }
                Intent intent;
                if (!isCheckScoreMode(OsceNowScanActivity.this)) {
                    if (!getSubmitFlag(OsceNowScanActivity.this)) {
                        intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                        for (int i = 0; i < OsceNowScanActivity.this.mSetting.getCacheMaps().size(); i++) {
                            if (((HashMap) OsceNowScanActivity.this.mSetting.getCacheMaps().get(i)).get("ScoreInfo_ID").toString().equals(mSetting.getUserName())) {
                                intent.putExtra("infos", (MarkSheet.MarkData) ((HashMap) OsceNowScanActivity.this.mSetting.getCacheMaps().get(i)).get("marksheet"));
                                intent.putExtra("infosOrMarkData", 3);
                                intent.putExtra("userID", ((OrganizeStundentListModle.recordList) userListAdapter.getRecords().get(position)).U_ID);
                                intent.putExtra("userName", ((OrganizeStundentListModle.recordList) userListAdapter.getRecords().get(position)).U_TrueName);
                                intent.putExtra("userNumber", ((OrganizeStundentListModle.recordList) userListAdapter.getRecords().get(position)).U_Name);
                                intent.putExtra("deletePosition", position);
                                getSearchEdit(OsceNowScanActivity.this).setText("1");
                                startActivity(intent);
                            }
                        }
                    }
                } else if (getMarkSheets(OsceNowScanActivity.this) != null && getMarkSheets(OsceNowScanActivity.this).size() == 0 || getMarkSheets(OsceNowScanActivity.this) == null) {
                    AppUtils.showNotice("当前评委没有配置评分表", OsceNowScanActivity.this);
                } else {
                    if (Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()) == 1) {
                        if (getIntent().getStringExtra("SelMsCount") == null) {
                            if (getIntent().getStringExtra("Exam_Mode").toString().equals("0")) {
                                if (getMarkSheets(OsceNowScanActivity.this).size() == 1) {
                                    intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                                    intent.putExtra("infos", (Serializable) getMarkSheets(OsceNowScanActivity.this).get(0));
                                    intent.putExtra("infosOrMarkData", 3);
                                    intent.putExtra("userID", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_ID);
                                    intent.putExtra("userName", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_TrueName);
                                    intent.putExtra("userNumber", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_Name);
                                    intent.putExtra("deletePosition", position);
                                    intent.putExtra("checkId", getCheckId(OsceNowScanActivity.this));
                                    if (getIntent().getStringExtra("IsSign") != null){
                                        intent.putExtra("IsSign",getIntent().getStringExtra("IsSign"));
                                    }
                                    intent.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                                    startActivity(intent);
                                } else {
                                    intent = new Intent(OsceNowScanActivity.this, OsceNowScoresPreviousNextActivity.class);
                                    MarkSheet sheet = new MarkSheet();
                                    sheet.mark_sheet_list = getMarkSheets(OsceNowScanActivity.this);
                                    mSetting.setMarkSheet(sheet);
                                    intent.putExtra("checkId", getCheckId(OsceNowScanActivity.this));
                                    intent.putExtra("userID", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_ID);
                                    intent.putExtra("userName", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_TrueName);
                                    intent.putExtra("userNumber", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_Name);
                                    intent.putExtra("deletePosition", position);
                                    intent.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                                    startActivity(intent);
                                }
                            } else {
                                if (getSubmitFlag(OsceNowScanActivity.this)) {
                                    return;
                                }
                                if (getMarkSheets(OsceNowScanActivity.this).size() == 1) {
                                    intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                                    intent.putExtra("infos", (Serializable) getMarkSheets(OsceNowScanActivity.this).get(0));
                                    intent.putExtra("infosOrMarkData", 3);
                                    intent.putExtra("userID", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_ID);
                                    intent.putExtra("userName", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_TrueName);
                                    intent.putExtra("userNumber", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_Name);
                                    intent.putExtra("deletePosition", position);
                                    intent.putExtra("checkId", getCheckId(OsceNowScanActivity.this));
                                    if (getIntent().getStringExtra("IsSign") != null){
                                        intent.putExtra("IsSign",getIntent().getStringExtra("IsSign"));
                                    }
                                    intent.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                                    startActivity(intent);
                                } else {
                                    new ScoreSheetDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getMarkSheets(OsceNowScanActivity.this), OsceNowScanActivity.this, String.valueOf(position), ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_TrueName, ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_Name).show();
                                }
                            }
                        } else if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && getMarkSheets(OsceNowScanActivity.this).size() == 1) {
                            // While group checking is on, direct scoring is blocked unless the
                            // screen is in sign mode.
                            if (getSubmitFlag(OsceNowScanActivity.this)) {
                                if (getIntent().getStringExtra("IsSign") == null) {
                                    return;
                                }
                            }
                            intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                            intent.putExtra("infos", (Serializable) getMarkSheets(OsceNowScanActivity.this).get(0));
                            intent.putExtra("infosOrMarkData", 3);
                            intent.putExtra("userID", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_ID);
                            intent.putExtra("userName", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_TrueName);
                            intent.putExtra("userNumber", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_Name);
                            intent.putExtra("deletePosition", position);
                            intent.putExtra("checkId", getCheckId(OsceNowScanActivity.this));
                            intent.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                            if (getIntent().getStringExtra("IsSign") != null){
                                intent.putExtra("IsSign",getIntent().getStringExtra("IsSign"));
                            }
                            startActivity(intent);
                        } else if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && getMarkSheets(OsceNowScanActivity.this).size() == 1) {
                            if (getSubmitFlag(OsceNowScanActivity.this)) {
                                return;
                            }
                            new ScoreSheetDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getMarkSheets(OsceNowScanActivity.this), OsceNowScanActivity.this, String.valueOf(position), ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_TrueName, ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_Name).show();
                        } else if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) > 1 && getMarkSheets(OsceNowScanActivity.this).size() > 1 && Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == getMarkSheets(OsceNowScanActivity.this).size()) {
                            Intent intent1 = new Intent(OsceNowScanActivity.this, OsceNowScoresPreviousNextActivity.class);
                            MarkSheet sheet = new MarkSheet();
                            sheet.mark_sheet_list = getMarkSheets(OsceNowScanActivity.this);
                            mSetting.setMarkSheet(sheet);
                            intent1.putExtra("checkId", getCheckId(OsceNowScanActivity.this));
                            intent1.putExtra("userID", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_ID);
                            intent1.putExtra("userName", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_TrueName);
                            intent1.putExtra("userNumber", ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_Name);
                            intent1.putExtra("deletePosition", position);
                            intent1.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                            startActivity(intent1);
                        } else {
                            if (getSubmitFlag(OsceNowScanActivity.this)) {
                                return;
                            }
                            new ScoreSheetDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getMarkSheets(OsceNowScanActivity.this), OsceNowScanActivity.this, String.valueOf(position), Integer.valueOf(getIntent().getStringExtra("SelMsCount")), ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_TrueName, ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_Name).show();
                        }
                    }
                }
            }
        });
        // In check mode a long press changes a child view's background and opens the confirmation
        // popup for that user. In normal mode it asks to delete the tapped record or group.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                if (isCheckScoreMode(OsceNowScanActivity.this)) {
                    view.findViewById(2131230767).setBackgroundResource(2131165362);
                    showSubmitPopup(OsceNowScanActivity.this, view.findViewById(2131230767), ((CheckInfoModle.User_List) userListAdapter.getUsers().get(position)).U_ID.toString());
                } else {
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(OsceNowScanActivity.this, 3);
                    normalDialog.setCancelable(false);
                    if (getSearchEdit(OsceNowScanActivity.this).getText() == null || !getSearchEdit(OsceNowScanActivity.this).getText().toString().equals("1")) {
                        normalDialog.setMessage("确定要删除当前组的考生？");
                    } else {
                        normalDialog.setMessage("确定要删除当前未评分的考生？");
                    }
                    normalDialog.setTitle("提示");
                    normalDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // At size 1 the student's staged rows are deleted from the database
                            // first, then the record is removed from the list.
                            if (getSearchEdit(OsceNowScanActivity.this).getText() != null && getSearchEdit(OsceNowScanActivity.this).getText().toString().equals("1")) {
                                showScoreMessage(OsceNowScanActivity.this, ((OrganizeStundentListModle.recordList) userListAdapter.getRecords().get(position)).U_ID);
                                for (int i = 0; i < OsceNowScanActivity.this.mSetting.getRecordList().size(); i++) {
                                    if (((OrganizeStundentListModle.recordList) userListAdapter.getRecords().get(position)).U_ID.toString().equals(OsceNowScanActivity.this.mSetting.getRecordList().get(i).U_ID)) {
                                        OsceNowScanActivity.this.mSetting.getRecordList().remove(i);
                                    }
                                }
                                if (getSearchText(OsceNowScanActivity.this).equals("")) {
                                    userListAdapter.setRecords(mSetting.getRecordList());
                                } else {
                                    userListAdapter.setRecords(filterRecords(getSearchText(OsceNowScanActivity.this), mSetting.getRecordList()));
                                }
                                cacheManager.saveList(OsceNowScanActivity.this.mSetting.getLoginInfo().U_ID + "--", OsceNowScanActivity.this.mSetting.getRecordList());
                                if (OsceNowScanActivity.this.mSetting.getRecordList() != null) {
                                    if (OsceNowScanActivity.this.mSetting.getRecordList().size() == 0) {
                                        rootLayout.setVisibility(View.VISIBLE);
                                        bottomBar.setVisibility(View.GONE);
                                    }
                                    getPendingCountView(OsceNowScanActivity.this).setText("待评分" + OsceNowScanActivity.this.mSetting.getRecordList().size() + "人");
                                } else {
                                    getPendingCountView(OsceNowScanActivity.this).setText("待评分" + 0 + "人");
                                }
                                return;
                            }
                            List userids = new ArrayList<>();
                            for (int i = 0; i < ((List) userListAdapter.getPagedRecords().get(position)).size(); i++) {
                                userids.add(((OrganizeStundentListModle.recordList) ((List) userListAdapter.getPagedRecords().get(position)).get(i)).U_ID);
                            }
                            for (int i = 0; i < OsceNowScanActivity.this.mSetting.getRecordList().size(); i++) {
                                for (int j = 0; j < userids.size(); j++) {
                                    if (((String) userids.get(j)).toString().equals(OsceNowScanActivity.this.mSetting.getRecordList().get(i).U_ID.toString())) {
                                        OsceNowScanActivity.this.mSetting.getRecordList().remove(i);
                                    }
                                }
                            }
                            userids.clear();
                            if (getSearchText(OsceNowScanActivity.this).equals("")) {
                                userListAdapter.setPagedRecords(partition(mSetting.getRecordList(), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString())), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()), getGridView(OsceNowScanActivity.this).getWidth() - AppUtils.dpToPx(OsceNowScanActivity.this, 20.0F));
                            } else {
                                userListAdapter.setPagedRecords(filterGroupedRecords(getSearchText(OsceNowScanActivity.this), partition(mSetting.getRecordList(), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()))), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()), getGridView(OsceNowScanActivity.this).getWidth());
                            }
                            cacheManager.saveList(OsceNowScanActivity.this.mSetting.getLoginInfo().U_ID + "--", OsceNowScanActivity.this.mSetting.getRecordList());
                            if (OsceNowScanActivity.this.mSetting.getRecordList() != null) {
                                if (OsceNowScanActivity.this.mSetting.getRecordList().size() == 0) {
                                    rootLayout.setVisibility(View.VISIBLE);
                                    bottomBar.setVisibility(View.GONE);
                                }
                                getPendingCountView(OsceNowScanActivity.this).setText("待评分" + OsceNowScanActivity.this.mSetting.getRecordList().size() + "人");
                            } else {
                                getPendingCountView(OsceNowScanActivity.this).setText("待评分" + 0 + "人");
                            }
                        }
                    });
                    normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    normalDialog.create().show();
                    return true;
                }
                return true;
            }
        });
        // Sign mode hides signLayout, so group checking cannot be toggled there.
        if (getIntent().getStringExtra("IsSign") != null){
            signLayout.setVisibility(View.GONE);
        }else{
            signLayout.setVisibility(View.VISIBLE);
        }
        // In check mode with SelMsCount above 1, the toggle is refused with a toast. Otherwise it
        // flips groupCheckEnabled, the icon, the "groupCheck" preference ("1" for on, "0" for off,
        // written with commit) and groupCheckLayout, and the cards are redrawn.
        signLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In scan mode, more than one selected sheet rules out scoring several examinees
                // at once, and the toast says so. SelMsCount is parsed only when isCheckScoreMode is
                // true, and must then be present.
                if (isCheckScoreMode(OsceNowScanActivity.this) && Integer.valueOf(getIntent().getStringExtra("SelMsCount")) > 1) {
                    Toast.makeText(OsceNowScanActivity.this,"多评分表不能同时考评多人",Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    SharedPreferences checksp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    if (getSubmitFlag(OsceNowScanActivity.this)){
                        setSubmitFlag(OsceNowScanActivity.this,Boolean.FALSE);
                        getStatusImage(OsceNowScanActivity.this).setBackgroundResource(2131165698);
                        checksp.edit().putString("groupCheck","0").commit();
                        groupCheckLayout.setVisibility(View.GONE);
                    }else{
                        setSubmitFlag(OsceNowScanActivity.this,Boolean.TRUE);
                        getStatusImage(OsceNowScanActivity.this).setBackgroundResource(2131165334);
                        checksp.edit().putString("groupCheck","1").commit();
                        groupCheckLayout.setVisibility(View.VISIBLE);
                    }
                    userListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Clears the adapter's selectedIds and selectedPositions, redraws the cards, and restores the
     * default bar background and texts. It is called for an empty selection, for the
     * groupFilterLayout click, and from onNewIntent while groupMode is false.
     */
    public final void resetSelection() {
        userListAdapter.selectedIds.clear();
        userListAdapter.selectedPositions.clear();
        userListAdapter.notifyDataSetChanged();
        groupSortLayout.setBackgroundResource(R.drawable.order_shape2);
        examineeNameView.setTextColor(getResources().getColor(R.color.zf_round_text));
        examineeNameView.setText("请选择考生");
        examineeNameView.setTextColor(getResources().getColor(R.color.hint_text));
        hintText.setText("请在上方点击考生卡片，选择评分考生");
        hintText.setTextColor(getResources().getColor(R.color.text));
    }

    /**
     * Builds a popup listing this rater's sheets from loadMarkSheets and stores the rows as the
     * application's cache maps. Tapping a sheet shows its name in the title and stores its
     * ScoreInfo_ID through globalSetting.setUserName. The normal-mode routes compare that stored
     * value with the cache maps' ScoreInfo_ID to find their sheet.
     */
    public final void showSheetPopup(){
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(R.drawable.bg);
        // Replaces the groupListView field with the popup's own list.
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
        globalSetting.setCacheMaps(scanResultList);
        dataModel = new ScoreInfoAdapter(scanResultList, this);
        groupListView.setAdapter(dataModel);

        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {

                // 处理选择事件
                String title = ((HashMap) scanResultList.get(position))
                        .get("marksheetName").toString();
                titleText.setText(title);
                OsceNowScanActivity activity = OsceNowScanActivity.this;
                activity.globalSetting.setUserName(((HashMap) activity.scanResultList
                        .get(position)).get("ScoreInfo_ID").toString());
                OsceNowScanActivity.this.userListAdapter.notifyDataSetChanged();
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
        titleText.measure(0, 0);
        // Shown at the top centre, offset downward by the title's measured height plus 50 px.
        popupWindow.showAtLocation(titleText, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                titleText.getMeasuredHeight() + 50);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                OsceNowScanActivity.getPopupWindow(OsceNowScanActivity.this).dismiss();
            }
        });

    }

    /**
     * Returns true when less than 1000 ms have passed since the previous call. lastClickTime is
     * updated on every call, rapid or not, so for taps at 0, 600 and 1500 ms both later taps count
     * as rapid, the third being 900 ms after the second.
     */
    public boolean isRapidClick() {

        long currentTime = System.currentTimeMillis();
        boolean isRapid = (currentTime - lastClickTime < 1000);

        lastClickTime = currentTime;
        return isRapid;
    }

    /**
     * Keeps the records whose true name or U_Name contains key as a substring; "20" matches
     * "2021001". An empty key keeps every record. Both fields must be non-null.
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

    /**
     * Keeps the users whose true name or U_Name contains key as a substring. An empty key keeps
     * every user.
     */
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
     * Keeps each page that has at least one matching record, whole and only once. Pages
     * [[A,B],[C]] with a key matching only B give [[A,B]].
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
     * Keeps each page of users that has at least one match, whole and only once, in the original
     * page order.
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
     * Reads this rater's rows from the marksheet table, where osce_user_name equals the login
     * U_ID, newest _id first. Each row becomes a map with the keys id, marksheet (the parsed
     * MarkData), ScoreInfo_ID, CreateTime and marksheetName. When the login U_ID is null, no query
     * runs and null is returned.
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
                    map.put("marksheet", gson.fromJson(cursor.getString(1),
                            MarkSheet.MarkData.class));
                    // The same JSON is parsed again for ScoreInfo_ID and once more for
                    // marksheetName. The name is URL-decoded, trimmed and followed by two spaces.
                    map.put("ScoreInfo_ID", gson.fromJson(cursor.getString(1),
                            MarkSheet.MarkData.class).MS_ID);
                    map.put("CreateTime", cursor.getString(2));
                    try {
                        map.put("marksheetName", URLDecoder.decode(gson.
                                fromJson(cursor.getString(1), MarkSheet.MarkData.class).MS_Name,
                                "UTF-8").trim() + "  ");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mark_sheet.add(map);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // The database is released whether or not the query ran.
        DatabaseManager.getInstance().release();
        return mark_sheet;
    }

}
