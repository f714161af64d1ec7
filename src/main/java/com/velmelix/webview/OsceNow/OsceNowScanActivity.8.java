package com.velmelix.webview.OsceNow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.DeleteMarksheet;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.OrganizeStundentListModle;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.MyBroadcastReceiver;
import com.velmelix.webview.OsceNowScoresPreviousNextActivity;
import com.velmelix.webview.ScoreActivity;
import com.velmelix.webview.ScoreForGroupNewActivity;
import com.velmelix.webview.tools.SoftKeyboardHelper;

import app.adapter.ScoreInfoAdapter;
import app.adapter.ScoreInputDialog;
import app.adapter.StudentListAdapter;

import app.database.DatabaseManager;

import app.scoring.AppUtils;
import app.scoring.ItemDeleteDialog;
import app.scoring.PreferenceListStore;
import app.scoring.ScoreSheetDialog;
import app.scoring.ViewUtils;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;


/**
 * Screen listing the examinees waiting to be scored and the records scored today. It works either
 * from scanned records or from a check list, decided by fromCheckList. It handles the dialogs and
 * adapter selections of that screen through the listener interfaces below.
 */
public class OsceNowScanActivity extends Activity implements View.OnClickListener,
        ScoreSheetDialog.OnSubmitListener, StudentListAdapter.SelectionListener,
        ScoreInputDialog.ScoreInputListener, ItemDeleteDialog.ItemDialogListener {

    /**
     * This list is static, so every instance of the screen shares it. Each call to initViews
     * replaces it with the records loaded for today.
     */
    public static List<HashMap<String, Object>> submittedMaps;
    public ListView groupListView;
    public LinearLayout groupFilterLayout;
    public GridView userGridView;
    public TextView examineeNameView;
    public ScoreInfoAdapter scanAdapter;
    public TextView countView;
    public PopupWindow actionPopup;
    public List<HashMap<String, Object>> historyMaps;
    public GlobalSetting mSetting;
    public LinearLayout bottomBar;
    public LinearLayout signLayout;
    public LinearLayout selectBar;
    public LinearLayout batchActionLayout;
    public LinearLayout groupBar;
    public LinearLayout searchHintLayout;
    public LinearLayout headerBar;
    public TextView groupHintText;
    public RelativeLayout rootLayout;
    public StudentListAdapter userListAdapter;
    public TextView keyPointText;
    public TextView confirmButton;
    public TextView countText;
    public TextView classCheckView;
    public TextView nameCheckView;
    public TextView countCheckView;
    public ScoreInputDialog scoreInputDialog;
    public PreferenceListStore sharedPrefs;
    public EditText searchEditText;
    public ImageView scanMenuIcon;
    public ImageView scanCameraIcon;
    public LinearLayout emptyLayout;
    public LinearLayout middleLayout;
    public LinearLayout bottomLayout;
    public LinearLayout headerLayout;
    public LinearLayout actionBar;
    public LinearLayout slideLayout;
    public EditText keywordInput;
    public LinearLayout bodyContainer;
    public EditText filterInput;
    public LinearLayout groupSizeLayout;
    public EditText groupSizeEdit;
    public LinearLayout buttonLayout;
    public LinearLayout scoreButtonLayout;
    public MyBroadcastReceiver receiver;
    public LinearLayout recentScoreLayout;
    public LocalBroadcastManager broadcastManager;
    public LinearLayout footerLayout;
    public LinearLayout toggleButton;
    public TextView clearNumberText;
    public LinearLayout pendingLayout;
    public TextView clearMarkText;
    public LinearLayout groupSizeActiveLayout;
    public TextView clearStudentText;
    public ImageView backIcon;
    public ImageView closeIcon;
    public List<MarkSheet.MarkData> markSheets;
    public String studentInfo;
    public ImageView flashIcon;
    public TextView tipText;
    public ImageView closeAction;
    public TextView statusView;
    public int panelWidth;
    public RelativeLayout panelMain;
    public RelativeLayout bottomPanel;
    public TextView titleText;
    public TextView pendingCountText;
    public ItemDeleteDialog itemDeleteDialog;
    public TextView studentCountText;
    public TextView statusText;
    public TextView hideKeyboardText;
    public TextView hintText;
    public ListView scanListView;
    public LinearLayout groupCheckLayout;
    public ListView userListView;
    public LinearLayout groupSortLayout;
    public Gson gson = new Gson();
    public boolean isEnabled = true;
    public boolean fromCheckList = false;
    public String checkId = "";
    public Boolean canClick = Boolean.TRUE;
    public Boolean groupCheckEnabled;
    /**
     * The chained assignment sets both groupCheckEnabled and showGroupCheck to FALSE. Field
     * initializers run in declaration order, so groupCheckEnabled is no longer null by the time
     * initViews unboxes it in its if tests. Unboxing a null Boolean there would throw
     * NullPointerException.
     */
    public Boolean showGroupCheck = groupCheckEnabled = Boolean.FALSE;


    /**
     * Looks up and wires every view of the screen and picks the visibility of each area. Views are
     * found with findViewById, so the layout must already be set. The fields fromCheckList,
     * markSheets, checkId and groupCheckEnabled must also be filled beforehand, because their
     * values decide the mode. fromCheckList false works on mSetting's record list; true works on
     * its user list.
     */
    public final void initViews(){

        // 初始化 mSetting，如果未初始化
        if (mSetting == null) {
            // getApplication() is cast to GlobalSetting. The application class must be
            // GlobalSetting, or this throws ClassCastException.
            mSetting = (GlobalSetting) this.getApplication();
        }
        headerLayout = (LinearLayout) findViewById(2131231343);
        ViewUtils.adaptLayout(headerLayout, true);
        signLayout = (LinearLayout) findViewById(2131231195);
        // When fromCheckList is true, SelMsCount is parsed here. A missing or non-numeric extra
        // throws NumberFormatException before any view below is set up.
        if (fromCheckList && Integer.valueOf(getIntent().getStringExtra("SelMsCount")) > 1) {
            keyPointText.setTextColor(getResources().getColor(2131034456));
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
        actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four routes depend on SelMsCount and the number of mark sheets. With one sheet
                // selected and exactly one sheet, ScoreActivity opens directly on it. With one
                // selected among several, a ScoreSheetDialog lets the user pick. When several are
                // selected and the sheet count equals that number, the previous/next screen opens.
                // Anything else falls back to the dialog with the count.
                if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && getMarkSheets(OsceNowScanActivity.this).size() == 1) {
                    Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                    intent.putExtra("infos", (Serializable) getMarkSheets(OsceNowScanActivity.this).get(0));
                    intent.putExtra("infosOrMarkData", 3);
                    intent.putExtra("userName", "张三");
                    intent.putExtra("userNumber", "zhangsan");
                    // The user ID "-1", together with the fixed name and number above, stands for
                    // an entry not tied to a listed examinee.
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
                    // The sheet list goes to the next screen through the shared mSetting object,
                    // not as an intent extra. It must be set before startActivity, because the
                    // intent itself only carries the check id, user fields and count.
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
        if (fromCheckList) {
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
        // groupCheckEnabled. With SelMsCount in check-list mode, it can show only when exactly one
        // sheet is selected and IsSign is absent. Outside check-list mode it always follows
        // groupCheckEnabled.
        if (getIntent().getStringExtra("SelMsCount") == null) {
            if (fromCheckList) {
                // This branch needs the Exam_Mode extra and a non-null markSheets. A missing
                // Exam_Mode throws NullPointerException on equals.
                if (getIntent().getStringExtra("Exam_Mode").equals("0") && markSheets.size() > 1) {
                    selectBar.setVisibility(View.GONE);
                } else {
                    if (groupCheckEnabled) {
                        selectBar.setVisibility(View.VISIBLE);
                    } else {
                        selectBar.setVisibility(View.GONE);
                    }
                }
            } else {
                if (groupCheckEnabled) {
                    selectBar.setVisibility(View.VISIBLE);
                } else {
                    selectBar.setVisibility(View.GONE);
                }
            }
        } else {
            if (fromCheckList) {
                if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1) {
                    if (groupCheckEnabled) {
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
                if (groupCheckEnabled) {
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
        // The cursor stays hidden until the box is tapped or focused. It is hidden again when the
        // editor action fires or the keyboard closes.
        groupSizeEdit.setCursorVisible(false);//取消光标
        groupSizeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSearchEdit(OsceNowScanActivity.this).setCursorVisible(true);
            }
        });
        // Limiting input to the ten digits keeps letters and signs out of the group size. Later
        // Integer.valueOf calls only see digit strings or the empty string.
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
                getSearchEdit(OsceNowScanActivity.this).setCursorVisible(false);
                // Returning true consumes the editor action, so the keyboard's own action does not
                // also run.
                return true;
            }
        });
        scanMenuIcon = (ImageView) findViewById(2131231916);
        scanMenuIcon.setOnClickListener(this);
        // The group size is checked, and the list rebuilt, only when the soft keyboard closes.
        // Typing in the box alone changes nothing on screen.
        SoftKeyboardHelper keyboardHelper = new SoftKeyboardHelper(headerLayout);
        keyboardHelper.addKeyboardListener(new SoftKeyboardHelper.KeyboardStateListener() {
            @Override
            public void onKeyboardClosed() {
                // An empty box or "0" is reset to "1" with a toast. A value above 50 is reset the
                // same way. For example "60" becomes "1", while "5" is kept. The toast states the
                // 50-person limit.
                if (getSearchEdit(OsceNowScanActivity.this).getText().toString().equals("") || getSearchEdit(OsceNowScanActivity.this).getText().toString().equals("0")) {
                    getSearchEdit(OsceNowScanActivity.this).setText("1");
                    AppUtils.showToast("请输入有效数字，一评多最多50人", OsceNowScanActivity.this);
                } else if (Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()) > 50) {
                    getSearchEdit(OsceNowScanActivity.this).setText("1");
                    AppUtils.showToast("请输入有效数字，一评多最多50人", OsceNowScanActivity.this);
                } else if (getSearchEdit(OsceNowScanActivity.this).getText().equals("") || getSearchEdit(OsceNowScanActivity.this).getText().equals("1")) {
                    getSearchEdit(OsceNowScanActivity.this).setText("1");
                } else {
                    isScanOpen(OsceNowScanActivity.this);
                }
                // The keyword box text is stored as the search text before the lists are rebuilt.
                // The filtering below reads it back through getSearchText, so this must come
                // first.
                setSearchText(OsceNowScanActivity.this, getInputEdit(OsceNowScanActivity.this).getText().toString());
                getInputEdit(OsceNowScanActivity.this).setCursorVisible(false);

                // This makes sure the group size is never empty when Integer.valueOf parses it in
                // the branches below.
                if (getSearchEdit(OsceNowScanActivity.this).getText().toString().equals("")) {
                    getSearchEdit(OsceNowScanActivity.this).setText("1");
                }
                // When isScanOpen is false, mSetting's record list is the source; when true, its
                // user list is. Nothing is rebuilt if the chosen list is null or empty.
                if (!isScanOpen(OsceNowScanActivity.this)) {
                    if (mSetting.getRecordList() != null && mSetting.getRecordList().size() != 0) {
                        if (getSearchText(OsceNowScanActivity.this).equals("")) {
                            // A group size of "1" shows single entries in the grid and hides the
                            // list. Any other size shows groups of that size in the list and hides
                            // the grid.
                            if (getSearchEdit(OsceNowScanActivity.this).getText() != null && getSearchEdit(OsceNowScanActivity.this).getText().toString().equals("1")) {
                                userListAdapter.setRecords(mSetting.getRecordList());
                                getListView(OsceNowScanActivity.this).setVisibility(View.GONE);
                                getGridView(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                            } else {
                                getListView(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                                getGridView(OsceNowScanActivity.this).setVisibility(View.GONE);
                                userListAdapter.setPagedRecords(partition(mSetting.getRecordList(), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString())), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()), getGridView(OsceNowScanActivity.this).getWidth() - AppUtils.dip2px(OsceNowScanActivity.this, 20.0F));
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
                                    userListAdapter.setPagedRecords(filterGroupedRecords(getSearchText(OsceNowScanActivity.this), partition(mSetting.getRecordList(), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()))), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()), getGridView(OsceNowScanActivity.this).getWidth() - AppUtils.dip2px(OsceNowScanActivity.this, 20.0F));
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
                                userListAdapter.setUsers(getUserSelectAdapterList(mSetting.getUserList()));
                            } else {
                                getListView(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                                getGridView(OsceNowScanActivity.this).setVisibility(View.GONE);
                                userListAdapter.setPagedUsers(partition(getUserSelectAdapterList(mSetting.getUserList()), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString())), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()), getGridView(OsceNowScanActivity.this).getWidth() - AppUtils.dip2px(OsceNowScanActivity.this, 20.0F), OsceNowScanActivity.this);
                            }
                        } else {
                            if (getSearchEdit(OsceNowScanActivity.this).getText() != null && getSearchEdit(OsceNowScanActivity.this).getText().toString().equals("1")) {
                                getListView(OsceNowScanActivity.this).setVisibility(View.GONE);
                                getGridView(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                                userListAdapter.setUsers(getUserSelectAdapterList(filterUsers(getSearchText(OsceNowScanActivity.this), mSetting.getUserList())));
                            } else {
                                getListView(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                                getGridView(OsceNowScanActivity.this).setVisibility(View.GONE);
                                if (userListAdapter.getPagedUsers() != null) {
                                    userListAdapter.setPagedUsers(filterGroupedUsers(getSearchText(OsceNowScanActivity.this), partition(mSetting.getUserList(), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()))), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()), getGridView(OsceNowScanActivity.this).getWidth() - AppUtils.dip2px(OsceNowScanActivity.this, 20.0F), OsceNowScanActivity.this);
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
            public void onKeyboardOpened(int keyboardHeight) {
            }
        });
        clearNumberText = (TextView) findViewById(2131231072);
        clearMarkText = (TextView) findViewById(2131231073);
        clearNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the number also clears the count view. The cursor and keyboard come
                // back so the next number can be typed at once.
                getInputEdit(OsceNowScanActivity.this).setText("");
                getInputEdit(OsceNowScanActivity.this).setCursorVisible(true);
                showKeyboard(OsceNowScanActivity.this, OsceNowScanActivity.this, getInputEdit(OsceNowScanActivity.this));
                getCountView(OsceNowScanActivity.this).setText("");
            }
        });
        clearMarkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBarcodeEdit(OsceNowScanActivity.this).setText("");

            }
        });
        clearStudentText = (TextView) findViewById(2131231074);
        clearStudentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

            @Override
            public void afterTextChanged(Editable s) {
                // The tip view is shown while the search box has text and hidden when it is empty.
                if (s.toString().equals("")) {
                    getTipView(OsceNowScanActivity.this).setVisibility(View.GONE);
                } else {
                    getTipView(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                }
            }
        });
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
                    // When the barcode field loses focus, the scan view is refreshed only if its
                    // text is not blank after trimming. Empty or space-only input does nothing.
                    if (!getBarcodeEdit(OsceNowScanActivity.this).getText().toString().trim().equals("")) {
                        refreshScanView(OsceNowScanActivity.this);
                    }
                }
            }
        });
        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Before each edit, the count and status are cleared, the header shown and the
                // footer hidden. A result from the previous input cannot stay on screen next to
                // new text.
                Log.i("OsceNowScanActivity", "beforeTextChanged: ");
                getCountView(OsceNowScanActivity.this).setText("");
                getHeaderLayout(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                getStatusView(OsceNowScanActivity.this).setText("");
                getFooterLayout(OsceNowScanActivity.this).setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("OsceNowScanActivity", "beforeTextChanged: ");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The score count view is visible exactly while the field has text.
                if (s.toString().equals("")) {
                    getScoreCountView(OsceNowScanActivity.this).setVisibility(View.GONE);
                } else {
                    getScoreCountView(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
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
                // The pending view follows the filter box the same way: hidden when empty, shown
                // otherwise.
                if (s.toString().equals("")) {
                    getPendingView(OsceNowScanActivity.this).setVisibility(View.GONE);
                } else {
                    getPendingView(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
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
        countCheckView = (TextView) findViewById(2131231762);
        groupListView = (ListView) findViewById(2131231921);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The group list takes 60% of the screen width and the full height (-1 is MATCH_PARENT).
        // On a 1080-pixel-wide screen the list is 648 pixels wide.
        groupListView.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.6), -1));
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (isRapidClick()) {
                    return; // 防抖处理
                }
                // Only entries that hold a "marksheet" value open the scored view. That value is
                // passed as its string form, with the row's position.
                if (submittedMaps.get(position).get("marksheet") != null) {
                    openScoredView(OsceNowScanActivity.this, position, submittedMaps.get(position).get("marksheet").toString());
                }
            }
        });
        groupListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only entries with no checkId, or a checkId of "-1", can be deleted here. They
                // must also carry a uuid, which is sent as si_Id. Returning true in every branch
                // consumes the long press, so no item click follows it.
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
                            // The delete needs the server. Offline, the message is shown and
                            // neither the database nor the list is touched.
                            if (AppUtils.isNetworkConnected(OsceNowScanActivity.this)) {
                                SharedPreferences setprefs = OsceNowScanActivity.this.getSharedPreferences("user_info", 0);
                                // The base address comes from the "ipPrefix" and "ipconfig"
                                // entries in the user_info preferences. Each has a fallback
                                // default when unset. The delete endpoint path is appended to it.
                                String ipIntegrated = setprefs.getString("ipPrefix", "http://") + setprefs.getString("ipconfig", "203.0.113.10:8006") + "/AppDataInterface/ATE_HandScore.aspx/PushStudentScoreInfoDel";

                                ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(OsceNowScanActivity.this).load(ipIntegrated))
                                        .setBodyParameter("si_Id", submittedMaps.get(position).get("uuid").toString())
                                        .setBodyParameter("user_Id", OsceNowScanActivity.this.mSetting.getLoginInfo().U_ID)
                                        .setBodyParameter("token", OsceNowScanActivity.this.mSetting.getLoginInfo().token))
                                        .asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject response) {
                                        // If the request fails, nothing is removed locally and no
                                        // message is shown. The entry stays in the list and in the
                                        // database.
                                        if (e != null) {
                                            return;
                                        }
                                        DeleteMarksheet modle = new Gson().fromJson(response.toString(), DeleteMarksheet.class);
                                        // The server answer counts as a successful delete when
                                        // result is "0" or "1". Only then is the local copy
                                        // dropped. Any other result leaves the database row, the
                                        // list entry and the counters unchanged.
                                        if (modle.result.equals("0") || modle.result.equals("1")) {
                                            // This delete reads submittedMaps.get(position), so it
                                            // must run before the remove(position) below.
                                            // Reversed, it would delete the row of the entry that
                                            // slid into that index.
                                            DatabaseManager.getInstance().openDatabase().delete("studentinfo", "_id = ?", new String[]{"" + submittedMaps.get(position).get("id")});
                                            DatabaseManager.getInstance().release();
                                            submittedMaps.remove(position);
                                            OsceNowScanActivity.this.scoreInputDialog.setData(submittedMaps);
                                            // The totals are computed from submittedMaps.size()
                                            // after the removal. One deleted entry out of 5 shows
                                            // "(4人次)" and "今日已评分4人次".
                                            OsceNowScanActivity.getTotalView(OsceNowScanActivity.this).setText("(" + submittedMaps.size() + "人次)");
                                            OsceNowScanActivity.getTotalView(OsceNowScanActivity.this).setText("(" + submittedMaps.size() + "人次)");
                                            OsceNowScanActivity.getAverageView(OsceNowScanActivity.this).setText("今日已评分" + submittedMaps.size() + "人次");
                                            Toast.makeText(OsceNowScanActivity.this, "删除成功", 0).show();
                                        }
                                    }
                                });

                                return;
                            }

                            AppUtils.showMessage("删除失败，请检查网络是否连接", OsceNowScanActivity.this.getApplicationContext());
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
        // The same submittedMaps list backs this adapter. After a delete, setData is called with
        // it so the rows match the list again.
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

        // In scan mode, a null or empty record list shows the empty layout and the pending layout,
        // with no bottom bar or group bar. A filled list shows the bottom bar and group bar, and
        // calls applyCheckSettings.
        if (fromCheckList == false) {
            if (mSetting.getRecordList() != null) {
                if (mSetting.getRecordList().size() == 0) {
                    bottomBar.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    headerBar.setVisibility(View.GONE);
                    groupBar.setVisibility(View.GONE);
                    pendingLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomBar.setVisibility(View.VISIBLE);
                    if (showGroupCheck) {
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
            // In check-list mode, an empty user list hides the pending layout, while a null user
            // list shows it. The bottom bar is left as it is in both cases.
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
                    // extra is present, even when showGroupCheck is on.
                    if (showGroupCheck && getIntent().getStringExtra("IsSign") == null) {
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
        flashIcon = (ImageView) findViewById(2131231106);
        closeAction = (ImageView) findViewById(2131231553);
        slideLayout = (LinearLayout) findViewById(2131231107);
        bodyContainer = (LinearLayout) findViewById(2131231108);
        closeIcon = (ImageView) findViewById(2131231109);
        closeIcon.setOnClickListener(this);
        bodyContainer.setOnClickListener(this);
        groupSizeActiveLayout = (LinearLayout) findViewById(2131231030);
        groupSizeActiveLayout.setOnClickListener(this);
        groupSizeLayout = (LinearLayout) findViewById(2131230911);
        groupSizeLayout.setOnClickListener(this);
        pendingCountText = (TextView) findViewById(2131231646);
        if (!fromCheckList) {
            if (mSetting.getRecordList() != null) {
                // The pending counter shows the size of the active list. Twelve records give
                // "待评分12人". If the list is null, the text is left unchanged.
                pendingCountText.setText("待评分" + mSetting.getRecordList().size() + "人");
            }
        } else {
            if (mSetting.getUserList() != null) {
                pendingCountText.setText("待评分" + mSetting.getUserList().size() + "人");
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

        if (fromCheckList == false) {
            try {
                // Names arrive URL-encoded and are decoded as UTF-8. Every Java runtime supports
                // UTF-8, so these catch blocks do not run in practice.
                statusText.setText(URLDecoder.decode(mSetting.getLoginInfo().U_TrueName, "UTF-8") + " - ");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (markSheets != null) {
                for (int i = 0; i < markSheets.size(); i++) {
                    // The title uses the first sheet whose MS_ID equals mSetting.getStudentName().
                    // If none matches, the title keeps its layout text.
                    if (markSheets.get(i).MS_ID.toString().equals(mSetting.getStudentName())) {
                        try {
                            titleText.setText(URLDecoder.decode(markSheets.get(i).MS_Name, "UTF-8").trim() + "  ");
                            break;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            break;
                        }
                    }

                }
            } else {
                try {
                    // Without markSheets, the title comes from the "infos" intent extra. That
                    // extra must hold a MarkSheet.MarkData.
                    titleText.setText(URLDecoder.decode(((MarkSheet.MarkData) getIntent().getSerializableExtra("infos")).MS_Name, "UTF-8").trim() + "  ");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            statusText.setText("");
            // Both branches read markSheets.get(0). In check-list mode at least one sheet is
            // therefore required; with a null or empty list this throws.
            if (markSheets == null || markSheets.size() <= 1) {
                try {
                    titleText.setText(URLDecoder.decode(mSetting.getLoginInfo().U_TrueName, "UTF-8") + " - " + URLDecoder.decode(markSheets.get(0).MS_Name, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // With several sheets the title adds the sheet count and the selected count.
                    // Three sheets with SelMsCount "2" add "等（ 3抽2 ）" after the first sheet's
                    // name.
                    titleText.setText(URLDecoder.decode(mSetting.getLoginInfo().U_TrueName, "UTF-8") + " - " + URLDecoder.decode(markSheets.get(0).MS_Name, "UTF-8") + "等（ " + markSheets.size() + "抽" + getIntent().getStringExtra("SelMsCount") + " ）");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        footerLayout.setOnClickListener(this);
        // 左边距设为负的 bodyContainer 宽度
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -1, 3);
        // measure(0, 0) measures the panel with no size limit, so getMeasuredWidth gives its
        // natural width before layout has run.
        bodyContainer.measure(0, 0);
        panelWidth = bodyContainer.getMeasuredWidth();
        // A negative left margin equal to that width places the slide layout just off the left
        // edge. A 300-pixel panel gets a margin of -300.
        layoutParams.setMargins(-panelWidth, 0, 0, 0);
        slideLayout.setLayoutParams(layoutParams);
        userListView = (ListView) findViewById(2131231350);
        userGridView = (GridView) findViewById(2131231183);
        if (fromCheckList) {
            boolean IsSign;
            // Sign mode depends only on whether the IsSign extra exists, not on its value.
            IsSign = getIntent().getStringExtra("IsSign") != null ? true : false;
            // Check-list mode feeds the adapter the converted user list and the SelMsCount string.
            // Scan mode feeds it the record list.
            userListAdapter = new StudentListAdapter(OsceNowScanActivity.this, getUserSelectAdapterList(mSetting.getUserList()), getIntent().getStringExtra("SelMsCount"),IsSign,checkId);
        } else {
            userListAdapter = new StudentListAdapter(OsceNowScanActivity.this, mSetting.getRecordList(),checkId);
        }
        if (groupCheckEnabled) {
            if (userGridView != null) {
                userGridView.setPadding(0, 0, 0, 0);
            }
        }
        // One adapter serves both the grid and the list. Which of them is visible decides whether
        // its single or paged data is shown, so setRecords/setUsers and the paged setters must
        // match the visible view.
        userGridView.setAdapter(userListAdapter);
        userListView.setAdapter(userListAdapter);

        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isRapidClick()) {
                    return; // 防抖处理
                }
                // An empty group size ignores the click, since the branches below parse it with
                // Integer.valueOf.
                if (getSearchEdit(OsceNowScanActivity.this).getText().toString().equals("")) {
                    return;
                }
                Intent intent;
                if (!isScanOpen(OsceNowScanActivity.this)) {
                    if (Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()) > 1) {
                        // A group of exactly one, or no paged data, is scored in ScoreActivity as
                        // the group's first member. Larger groups go to ScoreForGroupNewActivity
                        // with the members copied into an ArrayList extra.
                        if (userListAdapter == null || userListAdapter.getPagedRecords() == null || ((List) userListAdapter.getPagedRecords().get(position)).size() == 1) {
                            intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                            // An activity is started for each student-list entry whose
                            // ScoreInfo_ID equals getStudentName(). The sheet comes from that
                            // entry's "marksheet" value.
                            for (int i = 0; i < OsceNowScanActivity.this.mSetting.getStudentList().size(); i++) {
                                if (((HashMap) OsceNowScanActivity.this.mSetting.getStudentList().get(i)).get("ScoreInfo_ID").toString().equals(mSetting.getStudentName())) {
                                    intent.putExtra("infos", (MarkSheet.MarkData) ((HashMap) OsceNowScanActivity.this.mSetting.getStudentList().get(i)).get("marksheet"));
                                    intent.putExtra("infosOrMarkData", 3);
                                    intent.putExtra("userID", ((OrganizeStundentListModle.recordList) ((List) userListAdapter.getPagedRecords().get(position)).get(0)).U_ID);
                                    intent.putExtra("userName", ((OrganizeStundentListModle.recordList) ((List) userListAdapter.getPagedRecords().get(position)).get(0)).U_TrueName);
                                    intent.putExtra("userNumber", ((OrganizeStundentListModle.recordList) ((List) userListAdapter.getPagedRecords().get(position)).get(0)).U_Name);
                                    intent.putExtra("deletePosition", position);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            // The shared mark sheet is set from the matching entry. If several
                            // match, the last one wins.
                            for (int i = 0; i < OsceNowScanActivity.this.mSetting.getStudentList().size(); i++) {
                                if (((HashMap) OsceNowScanActivity.this.mSetting.getStudentList().get(i)).get("ScoreInfo_ID").toString().equals(mSetting.getStudentName())) {
                                    MarkSheet sheet = new MarkSheet();
                                    List<MarkSheet.MarkData> sheets = new ArrayList<>();
                                    sheets.add((MarkSheet.MarkData) ((HashMap) OsceNowScanActivity.this.mSetting.getStudentList().get(i)).get("marksheet"));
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
                        for (int i = 0; i < OsceNowScanActivity.this.mSetting.getStudentList().size(); i++) {
                            if (((HashMap) OsceNowScanActivity.this.mSetting.getStudentList().get(i)).get("ScoreInfo_ID").toString().equals(mSetting.getStudentName())) {
                                intent.putExtra("infos", (MarkSheet.MarkData) ((HashMap) OsceNowScanActivity.this.mSetting.getStudentList().get(i)).get("marksheet"));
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
                    // Without SelMsCount, Exam_Mode "0" opens ScoreActivity for a single sheet and
                    // the previous/next screen for several. Other modes open ScoreActivity for a
                    // single sheet and a ScoreSheetDialog for several.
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
        userListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // In scan mode a long press on the list does nothing and is consumed.
                if (isScanOpen(OsceNowScanActivity.this)) {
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
                        // This runs for any group size other than "1", so the long-pressed row is
                        // a whole group. The U_IDs of its members are collected first. Every
                        // record with one of those ids is then taken out of the shared record
                        // list.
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
                            // After the deletion, the groups are rebuilt with the same size and
                            // the current search text, so the list keeps its filter.
                            if (getSearchText(OsceNowScanActivity.this).equals("")) {
                                userListAdapter.setPagedRecords(partition(mSetting.getRecordList(), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString())), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()), getGridView(OsceNowScanActivity.this).getWidth() - AppUtils.dip2px(OsceNowScanActivity.this, 20.0F));
                            } else {
                                userListAdapter.setPagedRecords(filterGroupedRecords(getSearchText(OsceNowScanActivity.this), partition(mSetting.getRecordList(), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()))), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()), getGridView(OsceNowScanActivity.this).getWidth());
                            }
                            // The remaining record list is written back under the login U_ID
                            // followed by "--". For a U_ID of "42" the key is "42--". Without this
                            // step, the deletion would last only as long as the in-memory list.
                            sharedPrefs.saveList(OsceNowScanActivity.this.mSetting.getLoginInfo().U_ID + "--", OsceNowScanActivity.this.mSetting.getRecordList());
                            // When the last record is gone, the root layout is shown and the
                            // bottom bar hidden. The pending counter becomes "待评分0人" both for an
                            // empty list and for a null one.
                            if (OsceNowScanActivity.this.mSetting.getRecordList() != null) {
                                if (OsceNowScanActivity.this.mSetting.getRecordList().size() == 0) {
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
                            sharedPrefs.saveList(OsceNowScanActivity.this.mSetting.getLoginInfo().U_ID + "--", OsceNowScanActivity.this.mSetting.getRecordList());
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
        userGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (isRapidClick()) {
                    return; // 防抖处理
                }
                Intent intent;
                if (!isScanOpen(OsceNowScanActivity.this)) {
                    // In scan-closed mode the grid opens scoring only while the submit flag is
                    // off. Before launching, the group size is set back to "1".
                    if (!getSubmitFlag(OsceNowScanActivity.this)) {
                        intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                        for (int i = 0; i < OsceNowScanActivity.this.mSetting.getStudentList().size(); i++) {
                            if (((HashMap) OsceNowScanActivity.this.mSetting.getStudentList().get(i)).get("ScoreInfo_ID").toString().equals(mSetting.getStudentName())) {
                                intent.putExtra("infos", (MarkSheet.MarkData) ((HashMap) OsceNowScanActivity.this.mSetting.getStudentList().get(i)).get("marksheet"));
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
                    AppUtils.showMessage("当前评委没有配置评分表", OsceNowScanActivity.this);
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
                                // Here the submit flag blocks scoring, so group selection mode
                                // does not start a single-sheet screen.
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
                            // With the submit flag on, this route continues only in sign mode.
                            // Otherwise the click is ignored.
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
        userGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // In scan mode a long press marks the cell and opens the submit popup for that
                // user's U_ID. Otherwise it asks before deleting the examinee or the group.
                if (isScanOpen(OsceNowScanActivity.this)) {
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
                            // This runs when the group size is "1". Only the single record at
                            // position is handled. showScoreMessage reads that record before the
                            // record list is changed below.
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
                                sharedPrefs.saveList(OsceNowScanActivity.this.mSetting.getLoginInfo().U_ID + "--", OsceNowScanActivity.this.mSetting.getRecordList());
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
                            // This is the group case of the delete. The same collection, removal,
                            // regrouping and save run here as in the list's long-press handler.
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
                                userListAdapter.setPagedRecords(partition(mSetting.getRecordList(), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString())), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()), getGridView(OsceNowScanActivity.this).getWidth() - AppUtils.dip2px(OsceNowScanActivity.this, 20.0F));
                            } else {
                                userListAdapter.setPagedRecords(filterGroupedRecords(getSearchText(OsceNowScanActivity.this), partition(mSetting.getRecordList(), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()))), Integer.valueOf(getSearchEdit(OsceNowScanActivity.this).getText().toString()), getGridView(OsceNowScanActivity.this).getWidth());
                            }
                            sharedPrefs.saveList(OsceNowScanActivity.this.mSetting.getLoginInfo().U_ID + "--", OsceNowScanActivity.this.mSetting.getRecordList());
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
        // The sign toggle is hidden in sign mode and shown otherwise.
        if (getIntent().getStringExtra("IsSign") != null){
            signLayout.setVisibility(View.GONE);
        }else{
            signLayout.setVisibility(View.VISIBLE);
        }
        signLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In scan mode, more than one selected sheet rules out scoring several examinees
                // at once, and the toast says so. SelMsCount is parsed only when isScanOpen is
                // true, and must then be present.
                if (isScanOpen(OsceNowScanActivity.this) && Integer.valueOf(getIntent().getStringExtra("SelMsCount")) > 1) {
                    Toast.makeText(OsceNowScanActivity.this,"多评分表不能同时考评多人",Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    SharedPreferences checksp = getSharedPreferences("user_info", 0);
                    // Each tap flips the submit flag and swaps the status icon. It also stores
                    // "groupCheck" as "0" or "1" in user_info and hides or shows the bottom
                    // layout. commit writes synchronously, so the value is saved before the list
                    // redraws.
                    if (getSubmitFlag(OsceNowScanActivity.this)){
                        setSubmitFlag(OsceNowScanActivity.this,Boolean.FALSE);
                        getStatusImage(OsceNowScanActivity.this).setBackgroundResource(2131165698);
                        checksp.edit().putString("groupCheck","0").commit();
                        getBottomLayout(OsceNowScanActivity.this).setVisibility(View.GONE);
                    }else{
                        setSubmitFlag(OsceNowScanActivity.this,Boolean.TRUE);
                        getStatusImage(OsceNowScanActivity.this).setBackgroundResource(2131165334);
                        checksp.edit().putString("groupCheck","1").commit();
                        getBottomLayout(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                    }
                    // The adapter is told the data changed, so every cell redraws for the new
                    // mode.
                    userListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

}
