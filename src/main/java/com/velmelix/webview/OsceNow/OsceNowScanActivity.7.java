package com.velmelix.webview.OsceNow;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.adapter.ScoreInputDialog;
import app.adapter.StudentListAdapter;
import app.scoring.AppUtils;
import app.scoring.ItemDeleteDialog;
import app.scoring.PreferenceListStore;
import app.scoring.ScoreSheetDialog;

import com.google.gson.Gson;
import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.OrganizeStundentListModle;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.MyBroadcastReceiver;
import com.velmelix.webview.R;
import com.velmelix.webview.CaptureActivity;

import java.util.HashMap;
import java.util.List;

/**
 * Student picking screen for scoring. It lists today's records in normal mode, or unsubmitted
 * users in check mode, either flat or in groups, optionally narrowed by a keyword.
 */
public class OsceNowScanActivity extends Activity implements View.OnClickListener,
        ScoreSheetDialog.OnSubmitListener, StudentListAdapter.SelectionListener,
        ScoreInputDialog.ScoreInputListener, ItemDeleteDialog.ItemDialogListener {

    private static final String TAG = "OsceNowScanActivity";

    private static final String USER_INFO_PREF = "user_info";
    private static final String KEY_MODEL_GROUP = "modelGroup";
    private static final String KEY_GROUP_CHECK = "groupCheck";

    /**
     * Shared across instances. It is replaced by loadTodayRecords on resume and on each new
     * intent, and is edited in place by the upload broadcast.
     */
    public static List<HashMap<String, Object>> submittedMaps;

    public LinearLayout headerLayout2;
    public LinearLayout footerLayout, headerLayout;
    public ImageView backIcon2, backImage;
    public int slideWidth; // 侧边滑出距离
    /**
     * True while the side panel is in its resting place. onPause restores it to true.
     */
    public boolean autoScoreFlag = true;
    public Gson gson = new Gson();
    public GridView gridView;
    public LinearLayout contentLayout, actionLayout, emptyActionLayout;
    public LinearLayout emptyLayout2, bottomBar;
    public PreferenceListStore cacheManager;
    public StudentListAdapter adapter;
    public ScoreInputDialog scoreInputDialog;
    public GlobalSetting globalSetting;
    public EditText filterInput, keywordInput, groupSizeEdit;
    public LocalBroadcastManager localBroadcastManager;
    public List<CheckInfoModle.User_List> userList;
    public TextView titleText, pendingCountText, statusText;
    public PopupWindow popupWindow;
    public MyBroadcastReceiver scanReceiver;
    public List<MarkSheet.MarkData> markDataList2;
    public ImageView toggleIcon;
    public TextView colorHintText;
    /**
     * An empty keyword means no filtering in onResume and onNewIntent.
     */
    public String filterText = ""; // 实时输入 关键词
    public LinearLayout layoutMenu;
    public RelativeLayout panelMain, bottomPanel;
    public boolean checkScoreMode = false;
    public String checkId = "";
    /**
     * False means each new intent clears the selection. It is set once in onCreate from
     * modelGroup, checkScore and SelMsCount.
     */
    public Boolean flagX = false;
    public Boolean canClick = true;
    /**
     * Controls whether contentLayout3 is shown when a student is added.
     */
    public Boolean groupCheckEnabled = false;
    public TextView countText2;
    public LinearLayout contentLayout3;
    public LinearLayout emptyLayout;
    public String currentGroupKey;
    public TextView clearStudentText;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate:");
        // Matches the broadcast UUId against the "uuid" of every submitted entry, so all
        // duplicates are updated, not just the first. Each match gets scoreState "-2". Its
        // studentName is replaced only when the broadcast carries a non-empty name. Entries
        // without a uuid are skipped. The dialog receives the whole list again after each match.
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
        // Only the in-process "com.upload.osceNowScore" broadcast reaches this receiver, because
        // it is registered through LocalBroadcastManager.
        intentFilter.addAction("com.upload.osceNowScore");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(scanReceiver, intentFilter);
        setContentView(R.layout.activity_main);
        globalSetting = ((GlobalSetting) getApplication());
        // With checkScore "1", the intent must also carry checkId and a numeric SelMsCount. Both
        // are read unconditionally in this mode, and Integer.valueOf throws NumberFormatException
        // on non-digits.
        if (getIntent().getStringExtra("checkScore") != null && getIntent().getStringExtra("checkScore").equals("1")) {
            checkScoreMode = true;
            markDataList2 = globalSetting.getMarkDataList();
            checkId = getIntent().getStringExtra("checkId").toString();
            userList = filterUnsubmittedUsers(globalSetting.getUserList());
        } else {
            checkScoreMode = false;
        }
        SharedPreferences sharedPreferences = getSharedPreferences(USER_INFO_PREF, Context.MODE_PRIVATE);
        // Decides flagX, which controls whether onNewIntent keeps the current selection. If
        // modelGroup is anything other than "0", flagX is always true. If it is "0" or absent,
        // flagX is true only in check mode with SelMsCount other than 1. For example, check mode
        // with SelMsCount "2" gives true, and normal mode gives false.
        if (sharedPreferences.contains(KEY_MODEL_GROUP)) {
            String modelGroupValue = sharedPreferences.getString(KEY_MODEL_GROUP, null);
            if (modelGroupValue.equals("0")) {
                if (checkScoreMode) {
                    if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1) {
                        flagX = false;
                    } else {
                        flagX = true;
                    }
                } else {
                    flagX = false;
                }
            } else {
                flagX = true;
            }
        } else {
            if (checkScoreMode) {
                if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1) {
                    flagX = false;
                } else {
                    flagX = true;
                }
            } else {
                flagX = false;
            }
        }

        toggleIcon = (ImageView) findViewById(R.id.toggle_icon);
        colorHintText = (TextView) findViewById(R.id.color_hint_text);
        // In check mode with more than one mark sheet, the toggle is drawn as check_box2 and the
        // hint turns blue. groupCheck is then not read, so groupCheckEnabled stays false.
        if (checkScoreMode && Integer.valueOf(getIntent().getStringExtra("SelMsCount")) > 1) {
            toggleIcon.setBackgroundResource(R.drawable.check_box2);
            colorHintText.setTextColor(getResources().getColor(R.color.main_blue));

        } else {
            colorHintText.setTextColor(getResources().getColor(R.color.gray));
            if (sharedPreferences.contains(KEY_GROUP_CHECK)) {
                // groupCheck=0 意思是不开启设置 ，groupCheck=1 意思是开启设置
                String groupCheckValue = sharedPreferences.getString(KEY_GROUP_CHECK, null);
                // Only "0" disables grouping. Any other stored string enables it, and a missing
                // key counts as disabled.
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

        initViews();
        cacheManager = new PreferenceListStore(OsceNowScanActivity.this, "user_info");

        // Builds a comma-joined name line from the selected ids, in the order of selectedIds. It
        // looks names up in the record list when isScanOpen is false and in getUserList when it is
        // true. Ids with no match add nothing. For example, selected ids a and b give
        // "NameA,NameB".
        adapter.checkListener = new StudentListAdapter.CheckListener() { //回调接口
            @Override
            public void onSelectionChanged() {
                String names_big = "";
                //根据用户选择里面的ID和userlist的ID比较提取每一个人添加到UI列表中
                if (adapter.selectedIds.size() != 0) { //有人选择之后
                    if (!isScanOpen(OsceNowScanActivity.this)) {
                        for (int i = 0; i < adapter.selectedIds.size(); i++) {
                            for (int j = 0; j < globalSetting.getRecordList().size(); j++) {
                                if (adapter.selectedIds.get(i).equals(globalSetting.getRecordList().get(j).U_ID)) {
                                    if (names_big.equals("")) {
                                        // isNextEnabled always picks U_TrueName. Otherwise
                                        // isMultiMode picks U_Name, and anything else falls back
                                        // to U_TrueName.
                                        if (isNextEnabled(OsceNowScanActivity.this)) {
                                            names_big = globalSetting.getRecordList().get(j).U_TrueName;
                                        } else {
                                            if (isMultiMode(OsceNowScanActivity.this)) {
                                                names_big = globalSetting.getRecordList().get(j).U_Name;
                                            } else {
                                                names_big = globalSetting.getRecordList().get(j).U_TrueName;
                                            }
                                        }
                                    } else {
                                        if (isNextEnabled(OsceNowScanActivity.this)) {
                                            names_big += "," + globalSetting.getRecordList().get(j).U_TrueName;
                                        } else {
                                            if (isMultiMode(OsceNowScanActivity.this)) {
                                                names_big += "," + globalSetting.getRecordList().get(j).U_Name;
                                            } else {
                                                names_big += "," + globalSetting.getRecordList().get(j).U_TrueName;
                                            }
                                        }
                                    }
                                    // Stops at the first record whose U_ID matches, so a repeated
                                    // U_ID contributes one name per selection.
                                    break;
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < adapter.selectedIds.size(); i++) {
                            for (int j = 0; j < getUserList(OsceNowScanActivity.this).size(); j++) {
                                if (adapter.selectedIds.get(i).equals(((CheckInfoModle.User_List) getUserList(OsceNowScanActivity.this).get(j)).U_ID)) {
                                    if (names_big.equals("")) {
                                        if (isNextEnabled(OsceNowScanActivity.this)) {
                                            names_big = ((CheckInfoModle.User_List) getUserList(OsceNowScanActivity.this).get(j)).U_TrueName;
                                        } else {
                                            if (isMultiMode(OsceNowScanActivity.this)) {
                                                names_big = ((CheckInfoModle.User_List) getUserList(OsceNowScanActivity.this).get(j)).U_Name;
                                            } else {
                                                names_big = ((CheckInfoModle.User_List) getUserList(OsceNowScanActivity.this).get(j)).U_TrueName;
                                            }
                                        }
                                    } else {
                                        if (isNextEnabled(OsceNowScanActivity.this)) {
                                            names_big += "," + ((CheckInfoModle.User_List) getUserList(OsceNowScanActivity.this).get(j)).U_TrueName;
                                        } else {
                                            if (isMultiMode(OsceNowScanActivity.this)) {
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
                    getTitleView(OsceNowScanActivity.this).setText(names_big);
                    getTitleView(OsceNowScanActivity.this).setTextColor(getResources().getColor(R.color.gray));

                    getZLayout(OsceNowScanActivity.this).setBackgroundResource(R.drawable.select_bg2);
                    getSubmitView(OsceNowScanActivity.this).setTextColor(getResources().getColor(R.color.main_blue_f1));
                    // The count is the number of selected ids, including any that found no name.
                    // Two selections read "已选2人，去评分".
                    getSubmitView(OsceNowScanActivity.this).setText("已选" + adapter.selectedIds.size() + "人，去评分");
                } else {
                    // An empty selection resets the title and submit views.
                    resetInputs(OsceNowScanActivity.this);
                }

            }

            @Override
            public void onScoreClick(String userId) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OsceNowScanActivity.this, 3);
                // Not cancelable, so the staged score is only cleared through the confirm button.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage("是否取消已暂存的成绩？");
                alertDialogBuilder.setTitle("提示");
                alertDialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming calls showScoreMessage for this user and then redraws the
                        // list so the change is shown.
                        showScoreMessage(OsceNowScanActivity.this, userId);
                        adapter.notifyDataSetChanged();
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
        // The shared user list is dropped when this screen is destroyed, so check mode needs it
        // supplied again before the next launch.
        globalSetting.setUserList(null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only checkScoreMode is re-read from the new intent. checkId, markDataList2, userList and
        // flagX keep the values set in onCreate.
        if (intent.getStringExtra("checkScore") != null && intent.getStringExtra("checkScore").equals("1")) {
            checkScoreMode = true;
        } else {
            checkScoreMode = false;
        }
        Log.i(TAG, "onNewIntent: ");
        // With flagX false, every new intent clears the current selection. With flagX true, the
        // selection survives.
        if (flagX == false) {
            resetSelection();
        }
        // 根据模式选择调用 setRecords 或 setUsers
        if (checkScoreMode == false) {
            if (globalSetting.getRecordList() != null) {
                if (globalSetting.getRecordList().size() == 0) {
                    bottomBar.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    emptyActionLayout.setVisibility(View.GONE);
                    actionLayout.setVisibility(View.GONE);
                    emptyLayout2.setVisibility(View.VISIBLE);

                } else {
                    // A non-empty record list switches to the content view only when the intent
                    // carries addStudent. Without it, visibility is left as it was.
                    if (intent.getStringExtra("addStudent") != null) {
                        bottomBar.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        if (groupCheckEnabled == false) {
                            contentLayout3.setVisibility(View.GONE);
                        } else {
                            contentLayout3.setVisibility(View.VISIBLE);
                        }
                        actionLayout.setVisibility(View.VISIBLE);
                        emptyActionLayout.setVisibility(View.GONE);
                        applyCheckSettings();
                        emptyLayout2.setVisibility(View.GONE);

                    }
                }
            } else {
                bottomBar.setVisibility(View.VISIBLE);
                emptyActionLayout.setVisibility(View.GONE);
                actionLayout.setVisibility(View.GONE);
                emptyLayout2.setVisibility(View.VISIBLE);
            }
            if (globalSetting.getRecordList() != null) {
                pendingCountText.setText("待评分" + globalSetting.getRecordList().size() + "人");
            }
            if (checkScoreMode == false) {
                if (filterText.equals("")) {
                    // Group size "1" shows a flat list. Any other value partitions the list into
                    // groups of that size and must parse as an integer.
                    if (groupSizeEdit.getText() == null || !groupSizeEdit.getText().toString().equals("1")) {
                        adapter.setPagedRecords(partition(globalSetting.getRecordList(), Integer.valueOf(groupSizeEdit.getText().toString())), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth() - AppUtils.dpToPx(OsceNowScanActivity.this, 20.0F));
                    } else {
                        adapter.setRecords(globalSetting.getRecordList());
                    }
                } else {
                    // 关键词的情况下 过滤选出来的哪些组
                    if (groupSizeEdit.getText() == null || !groupSizeEdit.getText().toString().equals("1")) {
                        // 过滤显示的组
                        adapter.setPagedRecords(filterGroupedRecords(filterText, partition(globalSetting.getRecordList(), Integer.valueOf(groupSizeEdit.getText().toString())))
                                , Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth());
                    } else {
                        adapter.setRecords(filterRecords(filterText, globalSetting.getRecordList()));
                    }
                }
            } else {
                if (filterText.equals("")) {
                    if (groupSizeEdit.getText() == null || !groupSizeEdit.getText().toString().equals("1")) {
                        adapter.setPagedUsers(partition(filterUnsubmittedUsers(globalSetting.getUserList()), Integer.valueOf(groupSizeEdit.getText().toString())), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth() - AppUtils.dpToPx(OsceNowScanActivity.this, 20.0F), OsceNowScanActivity.this);
                    } else {
                        adapter.setUsers(globalSetting.getUserList());
                    }
                } else { // 需要过滤用户信息
                    if (groupSizeEdit.getText() == null || !groupSizeEdit.getText().toString().equals("1")) {
                        adapter.setPagedUsers(filterGroupedUsers(filterText, adapter.getPagedUsers()), Integer.valueOf(groupSizeEdit.getText().toString())
                                , gridView.getWidth(), OsceNowScanActivity.this);
                    } else {
                        adapter.setUsers(filterUsers(filterText, globalSetting.getUserList()));
                    }
                }
            }

            // Today's records are reloaded on every new intent so the dialog and the broadcast
            // receiver work on the same list. The record list is then cached under the login U_ID
            // followed by "--".
            submittedMaps = loadTodayRecords();
            scoreInputDialog.updateList(submittedMaps);
            // 缓存名单列表
            cacheManager.saveList(globalSetting.getLoginInfo().U_ID + "--", globalSetting.getRecordList());
        } else {
            if (globalSetting.getUserList() == null) {
                bottomBar.setVisibility(View.VISIBLE);
                emptyActionLayout.setVisibility(View.GONE);
                actionLayout.setVisibility(View.GONE);
                emptyLayout2.setVisibility(View.VISIBLE);
            }
            if (globalSetting.getUserList() != null) {
                pendingCountText.setText("待评分" + filterUnsubmittedUsers(globalSetting.getUserList()).size() + "人");

            }
            // In check mode, grouping is decided before the keyword. A keyword then selects whole
            // groups of unsubmitted users.
            if (groupSizeEdit.getText() == null || !groupSizeEdit.getText().toString().equals("1")) {
                // 分组模式
                if (filterText.equals("")) {
                    adapter.setPagedUsers(partition(filterUnsubmittedUsers(globalSetting.getUserList()), Integer.valueOf(groupSizeEdit.getText().toString())), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth(), OsceNowScanActivity.this);
                } else {
                    // 有关键词的情况下 列出哪些组
                    adapter.setPagedUsers(filterGroupedUsers(filterText, partition(filterUnsubmittedUsers(globalSetting.getUserList()), Integer.valueOf(groupSizeEdit.getText().toString()))), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth(), OsceNowScanActivity.this);
                }
            } else {
                // 非分组模式
                if (filterText.equals("")) {
                    adapter.setUsers(filterUnsubmittedUsers(globalSetting.getUserList()));
                } else { // 需要过滤用户信息

                    adapter.setUsers(filterUsers(filterText, globalSetting.getUserList()));

                }
            }

            // Check mode also caches the record list, not the user list, under the same key as
            // record mode.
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
        if (autoScoreFlag == false) {
            backIcon2.setBackgroundResource(R.drawable.arrowleft);
            backImage.setImageResource(R.drawable.arrowright);
            ObjectAnimator animator = ObjectAnimator.ofFloat(headerLayout2, "translationX", slideWidth, 0f);
            animator.setDuration(500);
            animator.start();
            autoScoreFlag = true;
            layoutMenu.setVisibility(View.GONE);

        }
    }

    // 申请完 权限以后 自动调用摄像头
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code must match the one used when asking for permissions. The scanner
        // starts, with request code 1, only when both camera and storage are granted. If either is
        // denied, nothing happens.
        if (requestCode == 333) {
            if (AppUtils.checkPermissionGranted(this, Manifest.permission.CAMERA) && AppUtils.checkPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so changes made while paused reach the score dialog.
        submittedMaps = loadTodayRecords();
        scoreInputDialog.updateList(submittedMaps);
        // An empty group size becomes "1", so the Integer.valueOf calls below always get a number
        // and the first display is a flat list.
        if (groupSizeEdit.getText().toString().equals("")) {
            groupSizeEdit.setText("1");
        }
        if (checkScoreMode == false) {
            // A null or empty list leaves the adapter untouched on resume.
            if (globalSetting.getRecordList() != null && globalSetting.getRecordList().size() != 0) {
                if (filterText.equals("")) {
                    if (!(groupSizeEdit.getText() != null && groupSizeEdit.getText().toString().equals("1"))) {
                        adapter.setPagedRecords(partition(globalSetting.getRecordList(), Integer.valueOf(groupSizeEdit.getText().toString())), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth() - AppUtils.dpToPx(OsceNowScanActivity.this, 20.0F));

                    } else {
                        adapter.setRecords(globalSetting.getRecordList());
                    }
                } else {
                    if (!(groupSizeEdit.getText() != null && groupSizeEdit.getText().toString().equals("1"))) {
                        // Grid width minus 20dp is used when the adapter already holds paged data,
                        // and the full grid width otherwise.
                        if (adapter.getPagedRecords() != null) {
                            adapter.setPagedRecords(filterGroupedRecords(filterText, partition(globalSetting.getRecordList(), Integer.valueOf(groupSizeEdit.getText().toString()))), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth() - AppUtils.dpToPx(OsceNowScanActivity.this, 20.0F));
                        } else {
                            adapter.setPagedRecords(filterGroupedRecords(filterText, partition(globalSetting.getRecordList(), Integer.valueOf(groupSizeEdit.getText().toString()))), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth());
                        }

                    } else {
                        adapter.setRecords(filterRecords(filterText, globalSetting.getRecordList()));
                    }
                }
            }
        } else {
            if (globalSetting.getUserList() != null && globalSetting.getUserList().size() != 0) {
                if (filterText.equals("")) {
                    if (!(groupSizeEdit.getText() != null && groupSizeEdit.getText().toString().equals("1"))) {
                        adapter.setPagedUsers(partition(filterUnsubmittedUsers(globalSetting.getUserList()), Integer.valueOf(groupSizeEdit.getText().toString())), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth() - AppUtils.dpToPx(OsceNowScanActivity.this, 20.0F), OsceNowScanActivity.this);

                    } else {
                        adapter.setUsers(filterUnsubmittedUsers(globalSetting.getUserList()));
                    }
                } else {
                    if (!(groupSizeEdit.getText() != null && groupSizeEdit.getText().toString().equals("1"))) {
                        if (adapter.getPagedUsers() != null) {
                            adapter.setPagedUsers(filterGroupedUsers(filterText, partition(globalSetting.getUserList(), Integer.valueOf(groupSizeEdit.getText().toString()))), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth() - AppUtils.dpToPx(OsceNowScanActivity.this, 20.0F), OsceNowScanActivity.this);
                        } else {
                            adapter.setPagedUsers(filterGroupedUsers(filterText, partition(globalSetting.getUserList(), Integer.valueOf(groupSizeEdit.getText().toString()))), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth(), OsceNowScanActivity.this);
                        }

                    } else {
                        // In flat check mode, the keyword filter runs first and submitted users
                        // are then removed from its result.
                        adapter.setUsers(filterUnsubmittedUsers(filterUsers(filterText, globalSetting.getUserList())));
                    }
                }
            }
        }
    }

    /**
     * Clears the view's focus and hides the soft keyboard only when the view is attached to a
     * window. A null view does nothing. The result is always false.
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

}
