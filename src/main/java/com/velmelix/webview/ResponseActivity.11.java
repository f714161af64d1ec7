package com.velmelix.webview;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.score.UserInfoAdapter;

import app.scoring.AppUtils;
import scoring.ScoreConfirmDialog;
import app.scoring.ScoreSelectDialog;
import app.scoring.ScoreTableDialog;
import app.scoring.SignatureCallback;
import app.scoring.SignatureDialog;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.StudentInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Lists the students waiting to be scored and acts as the listener for the score confirm, select
 * and table dialogs and for the student list adapter.
 */
public class ResponseActivity extends Activity implements StudentListAdapter.OnSelectListener,
        ScoreConfirmDialog.Listener, ScoreSelectDialog.Listener, StudentListAdapter.OnItemListener,
        ScoreTableDialog.Listener {
    public ImageView iv_signature;
    public LinearLayout ll_bottom;
    public LinearLayout listLayoutTwo;
    public TextView hintTextD;
    public TextView hintTextE;
    public TextView examNumberText;
    public TextView countText;
    public TextView classText;
    public String lastCode;
    public String currentUserId;
    public String currentName;
    public String currentExamNo;
    public String capturePath;
    public String imagePath;
    public String currentExamNo2;
    public String currentItem;
    public ImageView frontImage;
    public ImageView backImage;
    public LoginInfoType loginInfo;
    public MarkSheet markSheet;
    public LinearLayout ll_content_title;
    public LinearLayout ll_end;
    public LinearLayout ll_content;
    public LinearLayout rl_main;
    public Bitmap photoBitmap;
    public LinearLayout ll_settings;
    public String codeName;
    public TextView nameView;
    public TextView numberView;
    public TextView scoreText;
    public TextView hintText;
    public TextView countText2;
    public LinearLayout ll_allocate;
    public TextView timeView;
    public TextView classText2;
    public LinearLayout layoutFooterOne;
    public TextView codeView;
    public LinearLayout layoutFooterTwo;
    public ListView listViewStudents;
    public LinearLayout ll_allocate_title;
    public GlobalSetting globalSetting;
    public LinearLayout ll_bottom_left;
    public StudentListAdapter presenter;
    public ListView answerList;
    public UserInfoAdapter dataManager;
    public MyBroadcastReceiver broadcastReceiver;
    public Handler uiHandler;
    public LinearLayout ll_bottom_three;
    public LinearLayout ll_reload;
    public LinearLayout ll_submit;
    public LinearLayout ll_scan;
    public Timer timer;
    public CountDownTimer downtimer;
    public LinearLayout ll_bottom_two;
    public TextView countText3;
    public TextView countText4;
    public ArrayList<HashMap<String, Object>> studentRows = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> queryList = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> answeredStudents = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> backupList = new ArrayList<>();
    public final String[] status = {"未定义", "缺考", "已考", "未考"};//考生状态
    public int pageIndex = 0;
    public boolean hasLoaded = false;
    public boolean canLoad = false;
    public ArrayList<HashMap<String, Object>> pendingList = new ArrayList<>();
    public String markSheetId;
    public String questionCode;
    public String questionId;
    public Boolean allocatedFlag;
    public Boolean cachedMarkSheet;

    /**
     * Binds every view, registers the broadcast receiver, starts the allocation timer and wires
     * all click handlers. globalSetting with its login info must be set before this runs, since it
     * is read immediately.
     */
    public final void initViews() {
        // Any in-process "getNewStudentData" broadcast reloads page 1. LocalBroadcastManager
        // delivers only broadcasts sent from inside this app.
        broadcastReceiver = new MyBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                ResponseActivity.applyPage(ResponseActivity.this, 1);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("getNewStudentData");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                intentFilter);
        rl_main = (LinearLayout) findViewById(2131231343);
        iv_signature = (ImageView) findViewById(2131230944);
        ll_content_title = (LinearLayout) findViewById(2131231647);
        ll_end = (LinearLayout) findViewById(com.velmelix.webview.R.id.end);
        nameView = (TextView) findViewById(2131230735);
        numberView = (TextView) findViewById(2131230745);
        scoreText = (TextView) findViewById(2131230737);
        hintText = (TextView) findViewById(2131231537);
        listViewStudents = (ListView) findViewById(2131231327);
        LinearLayout headerLayout = (LinearLayout) findViewById(2131231080);
        ll_reload = (LinearLayout) findViewById(2131230994);
        timer = new Timer();
        // AllocateTask first runs 5 s after setup and then every 5 s, on the Timer's own
        // background thread rather than the UI thread.
        timer.schedule(new AllocateTask(null), 5000L, 5000L);
        countText3 = (TextView) findViewById(2131230996);
        ll_bottom = (LinearLayout) findViewById(2131230995);
        hintTextD = (TextView) findViewById(2131231386);
        classText = (TextView) findViewById(2131231620);
        classText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResponseActivity.this, ScanError.class);
                intent.putExtra("infos", getMarkSheet(ResponseActivity.this));
                startActivity(intent);
            }
        });
        listLayoutTwo = (LinearLayout) findViewById(2131231141);
        ll_allocate = (LinearLayout) findViewById(2131230940);
        frontImage = (ImageView) findViewById(2131230939);
        backImage = (ImageView) findViewById(2131231140);
        hintTextE = (TextView) findViewById(2131231347);
        examNumberText = (TextView) findViewById(2131231764);
        countText = (TextView) findViewById(2131231133);
        ll_content = (LinearLayout) findViewById(2131232021);
        // E_Type "2" hides the signature panel. The null check comes first so a missing E_Type
        // keeps it visible.
        if (globalSetting.getLoginInfo().E_Type != null && globalSetting.getLoginInfo().E_Type.equals("2")) {
            ll_content.setVisibility(View.GONE);
        }
        ll_content.setOnClickListener(new View.OnClickListener() { // 签名事件
            @Override
            public void onClick(View arg0) {
                setPendingText(ResponseActivity.this, "");
                // Collects the SI_ID of every row that is SE_Status "3" or marked 已考 into a comma
                // list. For example, rows with SI_ID 12 and 15 give "12,15". Rows with a null
                // SI_ID are skipped, but every row must carry SE_Status and itemZhuangtai, since
                // toString is called on both.
                for (int i = 0; i < getStudentRows(ResponseActivity.this).size(); i++) {
                    if (((HashMap) getStudentRows(ResponseActivity.this).get(i)).get("SE_Status").toString().equals("3") || ((HashMap) getStudentRows(ResponseActivity.this).get(i)).get("itemZhuangtai").toString().equals("已考")) {
                        if (((HashMap) getStudentRows(ResponseActivity.this).get(i)).get("SI_ID") != null) {
                            if (getPendingText(ResponseActivity.this).equals("")) {
                                setPendingText(ResponseActivity.this, ((HashMap) getStudentRows(ResponseActivity.this).get(i)).get("SI_ID").toString());
                            } else {
                                setPendingText(ResponseActivity.this, getPendingText(ResponseActivity.this) + "," + ((HashMap) getStudentRows(ResponseActivity.this).get(i)).get("SI_ID").toString());
                            }

                        }
                    }
                }
                // An empty list means nobody has been scored yet, so no signature dialog is
                // opened.
                if (getPendingText(ResponseActivity.this).equals("")) {
                    // GlobalSetting serves as the Context for this toast.
                    Toast.makeText(getGlobalSetting(ResponseActivity.this), "还没有已评分的考生。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // "writeDialg" holds "0" when no signature is kept. Otherwise it holds "1,"
                // followed by the encoded bitmap, which is used below to prefill the signature
                // dialog.
                String signature = getPrefs(ResponseActivity.this).getString("writeDialg", "0");
                if (signature.equals("0")) {
                    new SignatureDialog(ResponseActivity.this, new SignatureCallback() {

                        @Override
                        public void onSignature(Object object) {
                            Bitmap bitmap = (Bitmap) object;
                            // The scaled bitmap becomes the captured image, and the image path is
                            // rebuilt from buildText. The unscaled bitmap is what gets encoded
                            // into preferences when saving is enabled; otherwise the preference is
                            // reset to "0" so the next signing starts blank.
                            ResponseActivity.setCapturedBitmap(ResponseActivity.this, ResponseActivity.scaleBitmap(ResponseActivity.this, bitmap));
                            ResponseActivity.setImagePath(ResponseActivity.this, ResponseActivity.buildText(ResponseActivity.this));
                            if (ResponseActivity.getGlobalSetting(ResponseActivity.this).isEnabled()) {
                                ResponseActivity.getPrefs(ResponseActivity.this).edit().putString("writeDialg", "1," + ResponseActivity.encodeBitmap(ResponseActivity.this, bitmap)).commit();
                            } else {
                                ResponseActivity.getPrefs(ResponseActivity.this).edit().putString("writeDialg", "0").commit();
                            }
                        }
                    }, getUiHandler(ResponseActivity.this), "response").show();
                } else {
                    // A saved signature has the form "1,<encoded bitmap>". Spaces are stripped,
                    // and only the segment between the first and second comma is used. A stored
                    // value other than "0" without a comma makes get(1) throw
                    // IndexOutOfBoundsException.
                    List<String> parents = Arrays.asList(signature.replace(" ", "").split(","));//字符串转数组
                    setImagePath(ResponseActivity.this, parents.get(1));
                    new SignatureDialog(ResponseActivity.this, new SignatureCallback() {
                        @Override
                        public void onSignature(Object object) {
                            Bitmap bitmap = (Bitmap) object;
                            ResponseActivity.setCapturedBitmap(ResponseActivity.this, ResponseActivity.scaleBitmap(ResponseActivity.this, bitmap));
                            ResponseActivity.setImagePath(ResponseActivity.this, ResponseActivity.buildText(ResponseActivity.this));
                            if (ResponseActivity.getGlobalSetting(ResponseActivity.this).isEnabled()) {
                                ResponseActivity.getPrefs(ResponseActivity.this).edit().putString("writeDialg", "1," + ResponseActivity.encodeBitmap(ResponseActivity.this, bitmap)).commit();
                            } else {
                                ResponseActivity.getPrefs(ResponseActivity.this).edit().putString("writeDialg", "0").commit();
                            }
                        }
                    }, getUiHandler(ResponseActivity.this), AppUtils.loadBitmapAsPng(getImagePath(ResponseActivity.this)), "response").show();
                }
            }
        });
        hintTextD.setOnClickListener(new View.OnClickListener() {
            // 缺考
            @Override
            public void onClick(View v) {
                // pageIndex 0 means every student in the current exam has been scored. The check
                // is repeated in the confirm handler because the state can change while the dialog
                // is open.
                if (getPageIndex(ResponseActivity.this) == 0) {
                    Toast.makeText(ResponseActivity.this, "当前考试所有考生已评分完毕", Toast.LENGTH_SHORT).show();
                    return;
                }
                // -1 means no student is selected, so there is nothing to mark absent.
                if (getPresenter(ResponseActivity.this).getSelectedPosition() == -1) {
                    return;
                }

                AlertDialog.Builder isExit = new AlertDialog.Builder(
                        ResponseActivity.this, 3);
                isExit.setMessage("注意，您即将设置当前考生为缺考");
                isExit.setTitle("提示");
                isExit.setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getPageIndex(ResponseActivity.this) == 0) {
                            Toast.makeText(ResponseActivity.this, "当前考试所有考生已评分完毕", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        getBackImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                        getFrontImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                        getBackImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(2131165669));
                        getFrontImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(2131165669));
                        Gson gson = new Gson();
                        Map<String, String> sendMap = new HashMap<String, String>();
                        // The absent message is "StudentMiss " followed by JSON of the current
                        // exam name. For example, U_ID "105" sends StudentMiss
                        // {"Student_ID":"105"}. sendBroadcast is a system-wide broadcast, not a
                        // local one.
                        sendMap.put("Student_ID", getExamName(ResponseActivity.this));
                        String sendType = "StudentMiss " + gson.toJson(sendMap);
                        Log.i("StudentJump", sendType);
                        Intent intent = new Intent();
                        intent.setAction("com.upload.BroadcastReceiver");
                        intent.putExtra("sendContent", sendType);
                        sendBroadcast(intent);
                        ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).put("itemZhuangtai", "缺考");
                        ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).put("SE_Status", "2");
                        ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).put("sore", "1");
                        // The selected row was just marked absent (SE_Status "2", 缺考, sore "1").
                        // Passing the list back redraws it with the new status.
                        getPresenter(ResponseActivity.this).updateItems(getPresenter(ResponseActivity.this).getItems());
                        // If the absent student is not last, selection moves to the next row, and
                        // all the per-student fields are refreshed from it.
                        if (getPresenter(ResponseActivity.this).getSelectedPosition() < getPresenter(ResponseActivity.this).getItems().size() - 1) {  //自动勾选下一个考生
                            getPresenter(ResponseActivity.this).setSelectedStudent((getPresenter(ResponseActivity.this).getSelectedPosition() + 1), ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition() + 1)).get("U_ID").toString());
                            showStudentInfo(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemName").toString(), ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemXuehao").toString(), ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemKaohao").toString());
                            setStudentName(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("U_ID").toString());
                            setExamName(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("U_ID").toString());
                            setSubject(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemName").toString());
                            setSchool(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemKaohao").toString());
                            setGrade(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemXuehao").toString());

                        } else if (getPresenter(ResponseActivity.this).getSelectedPosition() != 0 && ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition() - 1)).get("itemZhuangtai").equals("未考")) {
                            // At the last row, when the previous row is still 未考, selection stays
                            // on this row and its details are shown. Otherwise the selection is
                            // cleared below.
                            showStudentInfo(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemName").toString(), ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemXuehao").toString(), ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemKaohao").toString());
                            setExamName(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("U_ID").toString());
                            setSubject(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemName").toString());
                            setSchool(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemKaohao").toString());
                            setGrade(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemXuehao").toString());
                        } else {
                            // -1 and "-1" together mean no student selected.
                            getPresenter(ResponseActivity.this).setSelectedStudent(-1, "-1");
                        }
                    }
                });
                isExit.setNegativeButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                isExit.create().show();
            }
        });
        ll_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty ExamNo refreshes the list with mode 1; otherwise the data is
                // reloaded from scratch.
                if (getGlobalSetting(ResponseActivity.this).getExamNo() != null && !getGlobalSetting(ResponseActivity.this).getExamNo().equals("")) {
                    refreshList(ResponseActivity.this, 1);
                } else {
                    reloadData(ResponseActivity.this);
                }
            }
        });
        ll_submit = (LinearLayout) findViewById(2131230943);
        ll_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored. Submitting is disabled before any branch runs.
                if (isRapidClick())
                    return;
                setCanSubmit(ResponseActivity.this, Boolean.FALSE);
                // With AllocateCount above 1, the exam name becomes a comma list of every
                // score-manager record's U_ID. For example, records 7 and 9 give "7,9".
                // AllocateCount must parse as an integer, or Integer.valueOf throws
                // NumberFormatException.
                if (getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount != null && !getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount.equals("") && Integer.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount) > 1) {   //多分判断
                    setExamName(ResponseActivity.this, "");
                    for (int i = 0; i < getScoreManager(ResponseActivity.this).getRecords().size(); i++) {
                        setClassTitle(ResponseActivity.this, ((HashMap) getScoreManager(ResponseActivity.this).getRecords().get(0)).get("SE_Status").toString());
                        if (getExamName(ResponseActivity.this) != null && !getExamName(ResponseActivity.this).equals("")) {
                            setExamName(ResponseActivity.this, getExamName(ResponseActivity.this) + "," + ((HashMap) getScoreManager(ResponseActivity.this).getRecords().get(i)).get("U_ID").toString());
                        } else {
                            setExamName(ResponseActivity.this, ((HashMap) getScoreManager(ResponseActivity.this).getRecords().get(i)).get("U_ID").toString());
                        }
                    }
                }
                // Only the main examiner (IsMain "1") goes through allocation checks. Every other
                // examiner loads results directly.
                if (getGlobalSetting(ResponseActivity.this).getLoginInfo().IsMain.equals("1")) {
                    // This runs only when ExamNo is empty and exactly one student is allocated.
                    // The loop overwrites ExamNo for every row with SE_Status "1" or "3", so the
                    // last such row wins. On the final row, ExamNo is cleared again if it equals
                    // the current exam name.
                    if (getGlobalSetting(ResponseActivity.this).getExamNo() != null && getGlobalSetting(ResponseActivity.this).getExamNo().equals("") && Integer.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount) == 1) {
                        for (int i = 0; i < getPresenter(ResponseActivity.this).getItems().size(); i++) {
                            if (((HashMap) getPresenter(ResponseActivity.this).getItems().get(i)).get("SE_Status").equals("1") || ((HashMap) getPresenter(ResponseActivity.this).getItems().get(i)).get("SE_Status").equals("3")) {

                                getGlobalSetting(ResponseActivity.this).setExamNo(((HashMap) getPresenter(ResponseActivity.this).getItems().get(i)).get("U_ID").toString());
                                Log.i("响应式zzz1", ((HashMap) getPresenter(ResponseActivity.this).getItems().get(i)).get("U_ID").toString());
                            }
                            if (i == getPresenter(ResponseActivity.this).getItems().size() - 1) {
                                if (getExamName(ResponseActivity.this).equals(getGlobalSetting(ResponseActivity.this).getExamNo())) {
                                    getGlobalSetting(ResponseActivity.this).setExamNo("");
                                }
                            }
                        }
                    }
                    // Operator precedence groups this as (status "1" and name equals ExamNo) or
                    // (name equals ExamNo and status "0"). Only then is the student scored. Any
                    // other status on the matching row refreshes the list with mode 0.
                    if (getGlobalSetting(ResponseActivity.this).getExamNo() != null && !getGlobalSetting(ResponseActivity.this).getExamNo().equals("") && Integer.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount) == 1) {
                        for (int i = 0; i < getPresenter(ResponseActivity.this).getItems().size(); i++) {
                            if (((HashMap) getPresenter(ResponseActivity.this).getItems().get(i)).get("U_ID").equals(getGlobalSetting(ResponseActivity.this).getExamNo())) {
                                if (((HashMap) getPresenter(ResponseActivity.this).getItems().get(i)).get("SE_Status").equals("1") && getExamName(ResponseActivity.this).equals(getGlobalSetting(ResponseActivity.this).getExamNo()) || getExamName(ResponseActivity.this).equals(getGlobalSetting(ResponseActivity.this).getExamNo()) && ((HashMap) getPresenter(ResponseActivity.this).getItems().get(i)).get("SE_Status").equals("0")) {

                                    // SwitchState "3" lets the examiner pick questions in a dialog
                                    // first. ScoreSelectDialog is used when the package list is
                                    // null or has one entry, and ScoreTableDialog otherwise.
                                    if (getGlobalSetting(ResponseActivity.this).getSwitchState().equals("3")) {
                                        String kaohao = "";
                                        String xuehao = "";
                                        // Outside exam mode, the dialog labels come from the
                                        // rowList row whose U_ID equals the exam name. Both stay
                                        // empty in exam mode or when no row matches. rowList U_IDs
                                        // must be Strings, or the cast throws ClassCastException.
                                        if (!isExamMode(ResponseActivity.this)) {
                                            for (HashMap<String, Object> row : getGlobalSetting(ResponseActivity.this).rowList) {
                                                String userId = (String) row.get("U_ID");
                                                if (userId.equals(getExamName(ResponseActivity.this))) {
                                                    kaohao = row.get("itemName").toString();
                                                    xuehao = row.get("itemXuehao").toString();
                                                    break;
                                                }
                                            }
                                        }
                                        if (getGlobalSetting(ResponseActivity.this).getEsPackageList() == null || getGlobalSetting(ResponseActivity.this).getEsPackageList().size() == 1) {
                                            new ScoreSelectDialog(ResponseActivity.this, ResponseActivity.this, getGlobalSetting(ResponseActivity.this).getQuestionList(), ResponseActivity.this, kaohao, xuehao).show();
                                        } else {
                                            new ScoreTableDialog(ResponseActivity.this, ResponseActivity.this, getGlobalSetting(ResponseActivity.this).getQuestionList(), ResponseActivity.this, kaohao, xuehao, getGlobalSetting(ResponseActivity.this).getEsPackageList()).show();
                                        }
                                    } else {
                                        loadResults(ResponseActivity.this);
                                    }
                                } else {
                                    refreshList(ResponseActivity.this, 0);
                                }
                            }

                        }
                    } else {
                        if (getGlobalSetting(ResponseActivity.this).getSwitchState().equals("3")) {
                            // When the pending question count equals TimeSwitchFlag, every
                            // question is scored, so no choice dialog is shown. Result row 0's
                            // comma-joined MS_ID is resolved against the mark sheet in order. For
                            // example, "11,14" yields a two-entry sheet, with 11 first.
                            if (getGlobalSetting(ResponseActivity.this).getPendingQuestionList().size() == Integer.valueOf(getGlobalSetting(ResponseActivity.this).getTimeSwitchFlag())) {
                                MarkSheet markSheet = new MarkSheet();
                                markSheet.mark_sheet_list = new ArrayList<>();
                                String[] MSIDS = ((HashMap) getResultList(ResponseActivity.this).get(0)).get("MS_ID").toString().split(",");
                                for (int i = 0; i < MSIDS.length; i++) {
                                    // A match is tested before the last-index check, so an id that
                                    // matches the final entry still succeeds. An id absent from
                                    // the whole mark sheet calls updateUi and returns before any
                                    // global state changes.
                                    for (int j = 0; j < getMarkSheet(ResponseActivity.this).mark_sheet_list.size(); j++) {
                                        if (MSIDS[i].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j).MS_ID)) {
                                            markSheet.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j));
                                            break;
                                        }
                                        if (j == getMarkSheet(ResponseActivity.this).mark_sheet_list.size() - 1) {
                                            updateUi(ResponseActivity.this);
                                            return;
                                        }
                                    }
                                }
                                // The filtered sheet replaces the global mark sheet before
                                // loadResults runs, so scoring sees only the resolved questions.
                                // The ids cached in the three fields below are what the simulation
                                // branch reuses when only one question is scored.
                                getGlobalSetting(ResponseActivity.this).setMarkSheet(markSheet);
                                questionId = ((HashMap) getResultList(ResponseActivity.this).get(0)).get("Qu_ID").toString();
                                questionCode = ((HashMap) getResultList(ResponseActivity.this).get(0)).get("Qu_Code").toString();
                                markSheetId = ((HashMap) getResultList(ResponseActivity.this).get(0)).get("MS_ID").toString();
                                // Every rowList row whose U_ID equals the global token gets the
                                // chosen question's Qu_ID and Qu_Code.
                                for (HashMap<String, Object> row : getGlobalSetting(ResponseActivity.this).rowList) {
                                    String userId = (String) row.get("U_ID");
                                    if (userId.equals(getGlobalSetting(ResponseActivity.this).token)) {
                                        row.put("Qu_ID", questionId);
                                        row.put("Qu_Code", questionCode);
                                    }
                                }
                                loadResults(ResponseActivity.this);
                            } else {
                                String kaohao = "";
                                String xuehao = "";
                                if (!isExamMode(ResponseActivity.this)) {
                                    for (HashMap<String, Object> row : getGlobalSetting(ResponseActivity.this).rowList) {
                                        String userId = (String) row.get("U_ID");
                                        // contains is used rather than equals because in
                                        // multi-allocation the exam name is a comma-joined list of
                                        // U_IDs. The first rowList row whose U_ID appears in it
                                        // supplies the dialog labels.
                                        if (getExamName(ResponseActivity.this).contains(userId)) {
                                            kaohao = row.get("itemName").toString();
                                            xuehao = row.get("itemXuehao").toString();
                                            break;
                                        }
                                    }
                                }
                                if (getGlobalSetting(ResponseActivity.this).getEsPackageList() == null || getGlobalSetting(ResponseActivity.this).getEsPackageList().size() == 1) {
                                    new ScoreSelectDialog(ResponseActivity.this, ResponseActivity.this, getGlobalSetting(ResponseActivity.this).getQuestionList(), ResponseActivity.this, kaohao, xuehao).show();
                                } else {
                                    new ScoreTableDialog(ResponseActivity.this, ResponseActivity.this, getGlobalSetting(ResponseActivity.this).getQuestionList(), ResponseActivity.this, kaohao, xuehao, getGlobalSetting(ResponseActivity.this).getEsPackageList()).show();
                                }
                            }
                        } else {
                            loadResults(ResponseActivity.this);
                        }
                    }
                } else {
                    loadResults(ResponseActivity.this);
                }
            }
        });
        ll_scan = (LinearLayout) findViewById(2131231616);
        ll_scan.setOnClickListener(new View.OnClickListener() { // 扫码换人
            @Override
            public void onClick(View v) {
                String[] permissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
                if (AppUtils.requestPermissions(ResponseActivity.this, permissions
                        , 8)) {
                    if (AppUtils.canUseCamera()) {
                        // With a non-empty ExamNo, the list is refreshed with mode 2 instead of
                        // opening the scanner.
                        if (getGlobalSetting(ResponseActivity.this).getExamNo() != null && !getGlobalSetting(ResponseActivity.this).getExamNo().equals("")) {
                            refreshList(ResponseActivity.this, 2);
                        } else {
                            // The current exam name is saved as lastCode before the scanner opens.
                            // The scan result returns to onActivityResult with request code 110.
                            setLastCode(ResponseActivity.this, getExamName(ResponseActivity.this));
                            Intent intent = new Intent(ResponseActivity.this,
                                    com.velmelix.webview.CaptureActivity.class);
                            startActivityForResult(intent, 110);
                        }
                    } else {
                        Toast.makeText(getGlobalSetting(ResponseActivity.this), "请到系统设置应用相机权限", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        listViewStudents.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 待评分考生列表
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The order of these filters matters. The first applies only to the main examiner,
                // so a non-main examiner clicking an SE_Status "3" row that is still 未考 reaches
                // bindItem. SE_Status "4" rows and SE_Status "2" rows not marked 已考 are ignored.
                if ((getIsMain(ResponseActivity.this) && ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("SE_Status").equals("3"))) {
                    return;
                } else if ((((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("SE_Status").equals("2") && !((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("itemZhuangtai").equals("已考"))) {
                    return;
                } else if ((((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("SE_Status").equals("4"))) {
                    return;
                } else if ((((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("SE_Status").equals("3") && ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("itemZhuangtai").equals("未考"))) {
                    bindItem(ResponseActivity.this, (HashMap) getPresenter(ResponseActivity.this).getItems().get(position));
                } else {
                    Glide.with(ResponseActivity.this).clear(getBackImage(ResponseActivity.this));
                    if (((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("itemZhuangtai").toString().equals("已考") || ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("itemZhuangtai").toString().equals("未上传")) { // 查看
                        if (isRapidClick())
                            return;
                        // token is switched to the clicked row before the early returns below. A
                        // click that ends up opening nothing still leaves the global token
                        // pointing at this row.
                        getGlobalSetting(ResponseActivity.this).token = ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("U_ID").toString();
                        // A TimeSwitchFlag above 1 blocks viewing a scored student from the list.
                        if (Integer.valueOf(getGlobalSetting(ResponseActivity.this).getTimeSwitchFlag()) > 1) {
                            return;
                        }
                        // The main examiner can view only rows whose SE_Status is "0".
                        if (getIsMain(ResponseActivity.this) && !((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("SE_Status").equals("0")) {
                            return;
                        }
                        // Rows not yet uploaded open the viewer with unUpload "0".
                        if (((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("itemZhuangtai").toString().equals("未上传")) {
                            Intent intent = new Intent(ResponseActivity.this, ScoreViewSeeNew2Activity.class);
                            intent.putExtra("unUpload", "0");
                            startActivity(intent);
                            return;
                        }
                        Intent intent = new Intent(ResponseActivity.this, ScoreViewSeeNew2Activity.class);
                        startActivity(intent);
                        return;
                    } else if (((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("itemZhuangtai").toString().equals("缺考")) {
                        // An absent row opens the viewer only when it already has a non-empty
                        // itemFenshu.
                        if (((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("itemFenshu") != null && !((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("itemFenshu").toString().equals("")) { //查看缺考
                            getGlobalSetting(ResponseActivity.this).token = ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("U_ID").toString();
                            Intent intent = new Intent(ResponseActivity.this, ScoreViewSeeNew2Activity.class);
                            startActivity(intent);
                            return;
                        }
                    } else {
                        // Single allocation means AllocateCount is null or parses to 1. An empty
                        // AllocateCount is not treated as single and falls through without any
                        // action.
                        if (getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount == null || (getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount != null && !getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount.equals("") && Integer.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount) == 1)) { //单分配
                            if (((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("SE_Status").equals("4")) {
                                return;
                            }
                            // A non-main examiner clears state for SE_Status "1" and loads
                            // otherwise. The main examiner's layout depends on whether the row is
                            // virtual.
                            if (!getGlobalSetting(ResponseActivity.this).getLoginInfo().IsMain.equals("1")) {
                                if (((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("SE_Status").toString().equals("1")) {
                                    clearState(ResponseActivity.this);
                                } else {
                                    doLoad(ResponseActivity.this);
                                }
                            } else {
                                if (((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("IsVirtual").toString().equals("1")) {
                                    updateLayoutByRole();
                                } else {
                                    showMainView();
                                }
                            }
                            getPresenter(ResponseActivity.this).setSelectedStudent(position, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("U_ID").toString());
                            getPresenter(ResponseActivity.this).notifyDataSetChanged();

                            // This comparison must run before setExamName below overwrites the
                            // exam name. Placeholder images are shown only when a different
                            // student is picked, so re-clicking the current student keeps its
                            // pictures.
                            if (!getExamName(ResponseActivity.this).equals(((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("U_ID").toString())) {
                                getBackImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                                getFrontImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                                getBackImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(2131165669));
                                getFrontImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(2131165669));
                            }
                            // Outside E_Type "2", and only when E_Type is present, the score
                            // manager is reset to the query list on each pick.
                            if (getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type != null && !getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("2")) {
                                getScoreManager(ResponseActivity.this).setRecords(getQueryList(ResponseActivity.this));
                            }
                            showStudentInfo(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("itemName").toString(), ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("itemXuehao").toString(), ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("itemKaohao").toString());
                            // The allocate panel is shown only when the clicked row is the
                            // currently selected user and the examiner is main. Clicking any other
                            // row hides it.
                            if (!((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("U_ID").toString().equals(getSelectedUserId(ResponseActivity.this))) {
                                getAllocateLayout(ResponseActivity.this).setVisibility(View.GONE);
                            } else {
                                if (getGlobalSetting(ResponseActivity.this).getLoginInfo().IsMain.equals("1")) {
                                    getAllocateLayout(ResponseActivity.this).setVisibility(View.VISIBLE);
                                }
                            }
                            setExamName(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("U_ID").toString());
                            setSubject(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("itemName").toString());
                            setSchool(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("itemKaohao").toString());
                            setGrade(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("itemXuehao").toString());
                            setClassTitle(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("SE_Status").toString());
                            updateLabels(ResponseActivity.this);
                            refreshStatus(ResponseActivity.this);
                        }
                    }
                }
            }
        });
        // The student list adapter wraps answeredStudents, so list changes go through that list.
        presenter = new StudentListAdapter(this, answeredStudents);
        listViewStudents.setSelection(0);
        listViewStudents.setAdapter(presenter);
        ll_settings = (LinearLayout) findViewById(2131231941);
        countText2 = (TextView) findViewById(2131231643);
        timeView = (TextView) findViewById(2131230803);
        classText2 = (TextView) findViewById(2131230806);
        codeView = (TextView) findViewById(2131230804);
        // Login names arrive URL-encoded. URLDecoder also turns '+' into a space and throws
        // IllegalArgumentException on a malformed % escape. UTF-8 is always available on Android,
        // so the catch is not expected to run.
        try {
            nameView.setText(URLDecoder.decode(globalSetting.getLoginInfo().E_Name, "UTF-8"));
            numberView.setText(URLDecoder.decode(globalSetting.getLoginInfo().ES_Name, "UTF-8"));
            scoreText.setText("(" + URLDecoder.decode(globalSetting.getLoginInfo().Room_Name, "UTF-8") + ")");
            hintText.setText(URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        ll_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(ResponseActivity.this, SettingActivity.class);
                i.putExtra("activity", "Response");
                startActivity(i);
            }
        });
        layoutFooterOne = (LinearLayout) findViewById(2131230739);
        layoutFooterTwo = (LinearLayout) findViewById(2131231454);
        ll_allocate_title = (LinearLayout) findViewById(2131231455);
        ll_bottom_left = (LinearLayout) findViewById(2131231456);
        LinearLayout extraPanel = (LinearLayout) findViewById(2131231397);
        // A present E_Type other than "2" gets the answer list bound to pendingList. A null E_Type
        // or "2" shows the bottom footers instead.
        if (globalSetting.getLoginInfo().E_Type != null && !globalSetting.getLoginInfo().E_Type.equals("2")) {
            updateLayoutByCount();
            answerList = (ListView) findViewById(2131231197);
            UserInfoAdapter adapter = dataManager = new UserInfoAdapter(this, pendingList);
            answerList.setAdapter(adapter);
        } else {
            ll_bottom_left.setVisibility(View.VISIBLE);
            layoutFooterTwo.setVisibility(View.VISIBLE);
        }
        // Non-main examiners start in the waiting state.
        if (!globalSetting.getLoginInfo().IsMain.equals("1")) {
            showWaitingState();
        }
        // Students are loaded only after both adapters exist, so loaded rows have a list to show
        // in.
        loadStudentList();
        ll_bottom_three = (LinearLayout) findViewById(2131231543);
        ll_bottom_three.setOnClickListener(new View.OnClickListener() { // 模拟评分
            @Override
            public void onClick(View v) {
                if (isRapidClick()) {
                    return;
                }
                Boolean enabled = Boolean.TRUE;
                setCanSubmit(ResponseActivity.this, enabled);
                // A null mark sheet means the score sheet has not finished downloading, so
                // simulation is refused.
                if (getGlobalSetting(ResponseActivity.this).getMarkSheet() != null) {
                    if (getGlobalSetting(ResponseActivity.this).getSwitchState().equals("1")) {
                        if (getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount.equals("1")) {
                            Intent intent = new Intent(ResponseActivity.this,
                                    ScoreActivity.class);
                            intent.putExtra("userName", "张三");
                            intent.putExtra("userNumber", "zhangsan");
                            intent.putExtra("userID", "-1");
                            Bundle bundle = new Bundle();
                            // Exam and scoring times arrive in minutes as strings and are
                            // converted to milliseconds. For example, "15" gives 15 × 60 × 1000 =
                            // 900000, and "7.5" gives 450000. A non-numeric string throws
                            // NumberFormatException.
                            bundle.putLong("examElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Exam_Time_Num) * 60.0F * 1000.0F));
                            bundle.putLong("scoreElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Score_Time_Num) * 60.0F * 1000.0F));
                            intent.putExtra("bundle", bundle);
                            startActivity(intent);
                            return;
                        }
                        // Multi-allocation simulation needs at least one row in the query list.
                        // One simulated student is made per row, all sharing the MS_ID of row 0.
                        if (getQueryList(ResponseActivity.this) == null || getQueryList(ResponseActivity.this).size() == 0) {
                            AppUtils.showAlert("当前暂无未评考生，无法模拟评分！", ResponseActivity.this);
                            return;
                        }
                        Intent intent = new Intent(ResponseActivity.this,
                                ScoreForGroupNewActivity.class);
                        intent.putExtra("position", 0);
                        new ArrayList<>();
                        ArrayList<HashMap<String, Object>> simulationStudentList = new ArrayList<HashMap<String, Object>>();
                        HashMap<String, Object> simulationStudent;
                        for (int i = 0; i < getQueryList(ResponseActivity.this).size(); i++) {
                            simulationStudent = new HashMap<>();
                            simulationStudent.put("itemName", "张三" + (i + 1));
                            simulationStudent.put("itemXuehao", "zhangsan" + (i + 1));
                            simulationStudent.put("MS_ID", ((HashMap) getQueryList(ResponseActivity.this).get(0)).get("MS_ID"));
                            // Simulated students get negative U_IDs -1, -2, … stored as Integer,
                            // alongside userID "-1" for the simulated scorer.
                            simulationStudent.put("U_ID", -(i + 1));
                            simulationStudent.put("itemZhuangtai", "未考");
                            simulationStudentList.add(simulationStudent);
                        }
                        intent.putExtra("userID", "-1");
                        intent.putExtra("data", simulationStudentList);
                        Bundle bundle = new Bundle();
                        bundle.putLong("examElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Exam_Time_Num) * 60.0F * 1000.0F));
                        bundle.putLong("scoreElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Score_Time_Num) * 60.0F * 1000.0F));
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                    } else if (getGlobalSetting(ResponseActivity.this).getSwitchState().equals("2")) {
                        if (getResultList(ResponseActivity.this) == null || getResultList(ResponseActivity.this).size() == 0) {
                            AppUtils.showAlert("当前暂无考生，无法模拟评分！", ResponseActivity.this);
                            return;
                        }
                        // With TimeSwitchFlag "1" and single allocation, one MS_ID is requested
                        // from pickRandomItems. It receives all MS_IDs plus the indexes of the
                        // Is_Must "1" questions.
                        if (getGlobalSetting(ResponseActivity.this).getTimeSwitchFlag().equals("1")) {
                            if (getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount.equals("1")) {
                                List<String> msList = new ArrayList<>();
                                List<Integer> number = new ArrayList<>();
                                List<String> allocateList = new ArrayList<>();
                                for (int i = 0; i < getGlobalSetting(ResponseActivity.this).getPendingQuestionList().size(); i++) {
                                    if (((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(i)).Is_Must.equals("1")) {
                                        number.add(i);
                                    }
                                    msList.add(((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(i)).MS_ID);
                                }
                                allocateList.addAll(pickRandomItems(msList, number, 1));//随机抽取题目
                                ((HashMap) getResultList(ResponseActivity.this).get(0)).put("MS_ID", allocateList.get(0));
                                // The chosen MS_ID must exist in the mark sheet. If the loop
                                // reaches the last entry without a match, updateUi runs and the
                                // simulation is abandoned.
                                for (int i = 0; i < getMarkSheet(ResponseActivity.this).mark_sheet_list.size(); i++) {
                                    if (getMarkSheet(ResponseActivity.this).mark_sheet_list.get(i).MS_ID.equals(((HashMap) getResultList(ResponseActivity.this).get(0)).get("MS_ID").toString())) {
                                        break;
                                    }
                                    if (i == getMarkSheet(ResponseActivity.this).mark_sheet_list.size() - 1) {
                                        if (!getMarkSheet(ResponseActivity.this).mark_sheet_list.get(i).MS_ID.equals(((HashMap) getResultList(ResponseActivity.this).get(0)).get("MS_ID").toString())) {
                                            updateUi(ResponseActivity.this);
                                            return;
                                        }
                                    }
                                }
                                // Row 0 takes the Qu_ID and Qu_Code of the chosen question so the
                                // score screen opens on it.
                                for (int i = 0; i < getGlobalSetting(ResponseActivity.this).getPendingQuestionList().size(); i++) {
                                    if (((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(i)).MS_ID.equals(((HashMap) getResultList(ResponseActivity.this).get(0)).get("MS_ID"))) {
                                        ((HashMap) getResultList(ResponseActivity.this).get(0)).put("Qu_ID", ((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(i)).Qu_ID);
                                        ((HashMap) getResultList(ResponseActivity.this).get(0)).put("Qu_Code", ((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(i)).Qu_Code);
                                        break;
                                    }
                                }
                                // The first 未考 row launches the score screen. The alert appears
                                // only when the last row is reached without finding one.
                                for (int i = 0; i < getResultList(ResponseActivity.this).size(); i++) {
                                    if (((HashMap) getResultList(ResponseActivity.this).get(i)).get("itemZhuangtai").equals("未考")) {
                                        Intent intent = new Intent(ResponseActivity.this,
                                                ScoreActivity.class);
                                        intent.putExtra("Qu_ID", ((HashMap) getResultList(ResponseActivity.this).get(i)).get("Qu_ID").toString());
                                        intent.putExtra("Qu_Code", ((HashMap) getResultList(ResponseActivity.this).get(i)).get("Qu_Code").toString());
                                        intent.putExtra("userName", "张三");
                                        intent.putExtra("userNumber", "zhangsan");
                                        intent.putExtra("userID", "-1");
                                        Bundle bundle = new Bundle();
                                        bundle.putLong("examElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Exam_Time_Num) * 60.0F * 1000.0F));
                                        bundle.putLong("scoreElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Score_Time_Num) * 60.0F * 1000.0F));
                                        intent.putExtra("bundle", bundle);
                                        // The row's MS_ID is stored through setUserName just
                                        // before launch.
                                        getGlobalSetting(ResponseActivity.this).setUserName(((HashMap) getResultList(ResponseActivity.this).get(i)).get("MS_ID").toString());
                                        startActivity(intent);
                                        return;
                                    } else if (i == getResultList(ResponseActivity.this).size() - 1) {
                                        AppUtils.showAlert("当前暂无考生，无法模拟评分！", ResponseActivity.this);
                                    }
                                }
                            } else {
                                // Multi-allocation with TimeSwitchFlag "1": Qu_ID, Qu_Code and
                                // MS_ID of the chosen ids are joined with commas and written to
                                // row 0 after the last id. For example, ids 21 and 23 give MS_ID
                                // "21,23".
                                Intent intent = new Intent(ResponseActivity.this,
                                        ScoreForGroupNewActivity.class);
                                intent.putExtra("position", 0);
                                new ArrayList<>();
                                ArrayList<HashMap<String, Object>> simulationStudentList = new ArrayList<HashMap<String, Object>>();
                                List<String> msList = new ArrayList<>();
                                List<Integer> number = new ArrayList<>();
                                List<String> allocateList = new ArrayList<>();
                                for (int i = 0; i < getGlobalSetting(ResponseActivity.this).getPendingQuestionList().size(); i++) {
                                    if (((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(i)).Is_Must.equals("1")) {
                                        number.add(i);
                                    }
                                    msList.add(((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(i)).MS_ID);
                                }
                                allocateList.addAll(pickRandomItems(msList, number, 1));//随机抽取题目
                                String Qu_ID = "";
                                String Qu_Code = "";
                                String MS_IDStr = "";
                                for (int i = 0; i < allocateList.size(); i++) {
                                    for (int j = 0; j < getGlobalSetting(ResponseActivity.this).getPendingQuestionList().size(); j++) {
                                        if (((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(j)).MS_ID.equals(allocateList.get(i))) {
                                            Qu_ID = Qu_ID.equals("") ? ((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(j)).Qu_ID : Qu_ID + "," + ((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(j)).Qu_ID;
                                            Qu_Code = Qu_Code.equals("") ? ((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(j)).Qu_Code : Qu_Code + "," + ((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(j)).Qu_Code;
                                            if (MS_IDStr.equals(""))
                                                MS_IDStr = ((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(j)).MS_ID;
                                            else {
                                                MS_IDStr = MS_IDStr + "," + ((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(j)).MS_ID;
                                                Log.i("MS_ID2", MS_IDStr);
                                            }
                                            break;
                                        } else {
                                            continue;
                                        }
                                    }
                                    if (i == allocateList.size() - 1) {
                                        ((HashMap) getResultList(ResponseActivity.this).get(0)).put("Qu_ID", Qu_ID);
                                        ((HashMap) getResultList(ResponseActivity.this).get(0)).put("Qu_Code", Qu_Code);
                                        ((HashMap) getResultList(ResponseActivity.this).get(0)).put("MS_ID", MS_IDStr);
                                    }
                                }
                                for (int i = 0; i < getMarkSheet(ResponseActivity.this).mark_sheet_list.size(); i++) {
                                    // Only the first id of a comma-joined MS_ID is checked against
                                    // the mark sheet.
                                    String firstMsId = ((HashMap) getResultList(ResponseActivity.this).get(0)).get("MS_ID").toString().contains(",") ? ((HashMap) getResultList(ResponseActivity.this).get(0)).get("MS_ID").toString().split(",")[0] : ((HashMap) getResultList(ResponseActivity.this).get(0)).get("MS_ID").toString();
                                    if (getMarkSheet(ResponseActivity.this).mark_sheet_list.get(i).MS_ID.equals(firstMsId)) {
                                        break;
                                    }
                                    if (i == getMarkSheet(ResponseActivity.this).mark_sheet_list.size() - 1) {
                                        if (!getMarkSheet(ResponseActivity.this).mark_sheet_list.get(i).MS_ID.equals(firstMsId)) {
                                            updateUi(ResponseActivity.this);
                                            return;
                                        }
                                    }
                                }
                                // AllocateCount simulated students are created. Qu_ID and Qu_Code
                                // go on the intent only on the first pass, so a count of 0 sends
                                // neither.
                                for (int i = 0; i < Integer.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount); i++) {
                                    HashMap<String, Object> simulationStudent;
                                    if (i == 0) {
                                        intent.putExtra("Qu_ID", ((HashMap) getResultList(ResponseActivity.this).get(0)).get("Qu_ID").toString());
                                        intent.putExtra("Qu_Code", ((HashMap) getResultList(ResponseActivity.this).get(0)).get("Qu_Code").toString());
                                    }
                                    simulationStudent = new HashMap<>();
                                    simulationStudent.put("itemName", "张三" + (i + 1));
                                    simulationStudent.put("itemXuehao", "zhangsan" + (i + 1));
                                    simulationStudent.put("MS_ID", ((HashMap) getResultList(ResponseActivity.this).get(0)).get("MS_ID"));
                                    simulationStudent.put("U_ID", -(i + 1));
                                    simulationStudent.put("itemZhuangtai", "未考");
                                    simulationStudentList.add(simulationStudent);
                                }
                                intent.putExtra("userID", "-1");
                                intent.putExtra("data", simulationStudentList);
                                Bundle bundle = new Bundle();
                                bundle.putLong("examElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Exam_Time_Num) * 60.0F * 1000.0F));
                                bundle.putLong("scoreElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Score_Time_Num) * 60.0F * 1000.0F));
                                intent.putExtra("bundle", bundle);
                                startActivity(intent);
                            }
                        } else {
                            // Must-score MS_IDs go into tempList first, then pickRandomItems is
                            // asked for TimeSwitchFlag minus the must-score count more. For
                            // example, with TimeSwitchFlag 3 and one must-score question, two more
                            // are requested. That difference is the count argument, so it is zero
                            // or negative when must-score questions already fill the flag.
                            List<String> tempList = new ArrayList<>();
                            List<String> msList = new ArrayList<>();
                            List<Integer> number = new ArrayList<>();
                            for (int i = 0; i < getGlobalSetting(ResponseActivity.this).getPendingQuestionList().size(); i++) {
                                if (((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(i)).Is_Must.equals("1")) {
                                    tempList.add(((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(i)).MS_ID);//必选评分
                                    Log.i("ResponseActivity", "tempList");
                                    number.add(i);
                                }
                                msList.add(((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(i)).MS_ID);
                            }
                            int compare = number.size();
                            tempList.addAll(pickRandomItems(msList, number, Integer.valueOf(getGlobalSetting(ResponseActivity.this).getTimeSwitchFlag()) - compare));//随机抽取题目
                            String Qu_ID = "";
                            String Qu_Code = "";
                            String MS_IDStr = "";
                            // The joined strings follow the order of the pending question list,
                            // not the order of tempList, because the outer loop walks the pending
                            // list. An MS_ID that appears twice in tempList is joined twice. Row 0
                            // receives the three strings only on the final outer pass.
                            for (int i = 0; i < getGlobalSetting(ResponseActivity.this).getPendingQuestionList().size(); i++) {
                                for (int j = 0; j < tempList.size(); j++) {
                                    if (((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(i)).MS_ID.equals(tempList.get(j))) {
                                        Qu_ID = Qu_ID.equals("") ? ((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(i)).Qu_ID : Qu_ID + "," + ((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(i)).Qu_ID;
                                        Qu_Code = Qu_Code.equals("") ? ((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(i)).Qu_Code : Qu_Code + "," + ((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(i)).Qu_Code;
                                        MS_IDStr = MS_IDStr.equals("") ? ((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(i)).MS_ID :
                                                MS_IDStr + "," + ((StudentInfo.ques_list) getGlobalSetting(ResponseActivity.this).getPendingQuestionList().get(i)).MS_ID;
                                    }
                                }
                                if (i == getGlobalSetting(ResponseActivity.this).getPendingQuestionList().size() - 1) {
                                    ((HashMap) getResultList(ResponseActivity.this).get(0)).put("Qu_ID", Qu_ID);
                                    ((HashMap) getResultList(ResponseActivity.this).get(0)).put("Qu_Code", Qu_Code);
                                    ((HashMap) getResultList(ResponseActivity.this).get(0)).put("MS_ID", MS_IDStr);
                                }
                            }
                            // For the first 未考 row, a mark sheet limited to that row's MS_IDs
                            // replaces the global one before the multi-question screen opens. Any
                            // unknown id calls updateUi and aborts.
                            for (int i = 0; i < getResultList(ResponseActivity.this).size(); i++) {
                                if (((HashMap) getResultList(ResponseActivity.this).get(i)).get("itemZhuangtai").equals("未考")) {
                                    MarkSheet msTmp = new MarkSheet();
                                    msTmp.mark_sheet_list = new ArrayList<>();
                                    String[] MSIDS = ((HashMap) getResultList(ResponseActivity.this).get(i)).get("MS_ID").toString().split(",");
                                    for (int m = 0; m < MSIDS.length; m++) {
                                        for (int j = 0; j < getMarkSheet(ResponseActivity.this).mark_sheet_list.size(); j++) {
                                            if (MSIDS[m].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j).MS_ID)) {
                                                msTmp.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j));
                                                break;
                                            }
                                            if (j == getMarkSheet(ResponseActivity.this).mark_sheet_list.size() - 1) {
                                                updateUi(ResponseActivity.this);
                                                return;
                                            }
                                        }
                                    }
                                    getGlobalSetting(ResponseActivity.this).setMarkSheet(msTmp);
                                    Intent intent = new Intent(ResponseActivity.this,
                                            OsceNowScoresPreviousNextActivity.class);
                                    Bundle bundle = new Bundle();
                                    new SimpleDateFormat("MM-dd HH:mm:ss");
                                    bundle.putLong("examElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Exam_Time_Num) * 60.0F * 1000.0F));
                                    bundle.putLong("scoreElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Score_Time_Num) * 60.0F * 1000.0F));
                                    intent.putExtra("bundle", bundle);
                                    intent.putExtra("Qu_ID", ((HashMap) getResultList(ResponseActivity.this).get(i)).get("Qu_ID").toString());
                                    intent.putExtra("userName", "张三");
                                    intent.putExtra("userNumber", "zhangsan");
                                    intent.putExtra("userID", "-1");
                                    intent.putExtra("Qu_Code", ((HashMap) getResultList(ResponseActivity.this).get(i)).get("Qu_Code").toString());
                                    startActivity(intent);
                                    return;
                                } else if (i == getResultList(ResponseActivity.this).size() - 1) {
                                    AppUtils.showAlert("当前暂无未评考生，无法模拟评分！", ResponseActivity.this);
                                }
                            }
                        }
                    } else {
                        setFlagValue(ResponseActivity.this, enabled);
                        // The flag is set before branching. When every pending question is scored,
                        // a flag above 1 opens the multi-question screen on row 0's ids. Otherwise
                        // the cached questionId, questionCode and markSheetId are used, which the
                        // submit handler fills on its all-questions path.
                        if (getGlobalSetting(ResponseActivity.this).getPendingQuestionList().size() == Integer.valueOf(getGlobalSetting(ResponseActivity.this).getTimeSwitchFlag())) {
                            if (Integer.valueOf(getGlobalSetting(ResponseActivity.this).getTimeSwitchFlag()) > 1) {
                                MarkSheet msTmp = new MarkSheet();
                                msTmp.mark_sheet_list = new ArrayList<>();
                                String[] MSIDS = ((HashMap) getResultList(ResponseActivity.this).get(0)).get("MS_ID").toString().split(",");
                                for (int m = 0; m < MSIDS.length; m++) {
                                    for (int j = 0; j < getMarkSheet(ResponseActivity.this).mark_sheet_list.size(); j++) {
                                        if (MSIDS[m].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j).MS_ID)) {
                                            msTmp.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j));
                                            break;
                                        }
                                        if (j == getMarkSheet(ResponseActivity.this).mark_sheet_list.size() - 1) {
                                            updateUi(ResponseActivity.this);
                                            return;
                                        }
                                    }
                                }
                                getGlobalSetting(ResponseActivity.this).setMarkSheet(msTmp);
                                Intent intent = new Intent(ResponseActivity.this,
                                        OsceNowScoresPreviousNextActivity.class);
                                Bundle bundle = new Bundle();
                                new SimpleDateFormat("MM-dd HH:mm:ss");
                                bundle.putLong("examElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Exam_Time_Num) * 60.0F * 1000.0F));
                                bundle.putLong("scoreElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Score_Time_Num) * 60.0F * 1000.0F));
                                intent.putExtra("bundle", bundle);
                                intent.putExtra("Qu_ID", ((HashMap) getResultList(ResponseActivity.this).get(0)).get("Qu_ID").toString());
                                intent.putExtra("userName", "张三");
                                intent.putExtra("userNumber", "zhangsan");
                                intent.putExtra("userID", "-1");
                                intent.putExtra("Qu_Code", ((HashMap) getResultList(ResponseActivity.this).get(0)).get("Qu_Code").toString());
                                startActivity(intent);
                            } else {
                                if (getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount.equals("1")) {
                                    Intent intent = new Intent(ResponseActivity.this,
                                            ScoreActivity.class);
                                    intent.putExtra("Qu_ID", questionId);
                                    intent.putExtra("Qu_Code", questionCode);
                                    intent.putExtra("userName", "张三");
                                    intent.putExtra("userNumber", "zhangsan");
                                    intent.putExtra("userID", "-1");
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("examElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Exam_Time_Num) * 60.0F * 1000.0F));
                                    bundle.putLong("scoreElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Score_Time_Num) * 60.0F * 1000.0F));
                                    intent.putExtra("bundle", bundle);
                                    getGlobalSetting(ResponseActivity.this).setUserName(markSheetId);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ResponseActivity.this,
                                            ScoreForGroupNewActivity.class);
                                    intent.putExtra("position", 0);
                                    new ArrayList<>();
                                    ArrayList<HashMap<String, Object>> simulationStudentList = new ArrayList<HashMap<String, Object>>();
                                    HashMap<String, Object> simulationStudent;
                                    for (int i = 0; i < getQueryList(ResponseActivity.this).size(); i++) {
                                        if (i == 0) {
                                            intent.putExtra("Qu_ID", questionId);
                                            intent.putExtra("Qu_Code", questionCode);
                                        }
                                        simulationStudent = new HashMap<>();
                                        simulationStudent.put("itemName", "张三" + (i + 1));
                                        simulationStudent.put("itemXuehao", "zhangsan" + (i + 1));
                                        simulationStudent.put("MS_ID", markSheetId);
                                        simulationStudent.put("U_ID", -(i + 1));
                                        simulationStudent.put("itemZhuangtai", "未考");
                                        simulationStudentList.add(simulationStudent);
                                    }
                                    intent.putExtra("userID", "-1");
                                    intent.putExtra("data", simulationStudentList);
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("examElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Exam_Time_Num) * 60.0F * 1000.0F));
                                    bundle.putLong("scoreElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Score_Time_Num) * 60.0F * 1000.0F));
                                    intent.putExtra("bundle", bundle);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            // When only some questions are scored, the choice dialog gets the
                            // pending question list. ScoreSelectDialog is used for a null or
                            // single-entry package list, and ScoreTableDialog otherwise.
                            String kaohao = "";
                            String xuehao = "";
                            if (isExamMode(ResponseActivity.this) == false) {
                                for (HashMap<String, Object> row : getGlobalSetting(ResponseActivity.this).rowList) {
                                    String userId = (String) row.get("U_ID");
                                    if (userId.equals(getExamName(ResponseActivity.this))) {
                                        kaohao = row.get("itemName").toString();
                                        xuehao = row.get("itemXuehao").toString();
                                        break;
                                    }
                                }
                            }
                            if (getGlobalSetting(ResponseActivity.this).getEsPackageList() == null || getGlobalSetting(ResponseActivity.this).getEsPackageList().size() == 1) {
                                new ScoreSelectDialog(ResponseActivity.this, ResponseActivity.this, getGlobalSetting(ResponseActivity.this).getPendingQuestionList(), ResponseActivity.this, kaohao, xuehao).show();
                            } else {
                                new ScoreTableDialog(ResponseActivity.this, ResponseActivity.this, getGlobalSetting(ResponseActivity.this).getPendingQuestionList(), ResponseActivity.this, kaohao, xuehao, getGlobalSetting(ResponseActivity.this).getEsPackageList()).show();
                            }
                        }


                    }
                } else {
                    Toast.makeText(getGlobalSetting(ResponseActivity.this), "评分表正在下载中，请稍后。。。", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ll_bottom_two = (LinearLayout) findViewById(2131231545);
        ll_bottom_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes before the rapid-click check, so an offline tap only
                // shows the notice.
                if (AppUtils.isNetworkConnected(ResponseActivity.this)) {
                    if (isRapidClick())
                        return;
                    rebuildView(ResponseActivity.this);
                } else {
                    AppUtils.showNotice("请检查网络是否连接", ResponseActivity.this);
                }
            }
        });
        countText4 = (TextView) findViewById(2131231693);
        if (globalSetting.getLoginInfo().IsMain.equals("1") && !globalSetting.getLoginInfo().E_Type.equals("2")) {
            countText4.setVisibility(View.GONE);
        }
        // cachedMarkSheet is unboxed here and must be set before initViews. INVISIBLE rather than
        // GONE keeps the bottom layout's spacing.
        if (cachedMarkSheet) {
            ll_bottom_two.setVisibility(View.INVISIBLE);
            ll_bottom_three.setVisibility(View.INVISIBLE);
            ll_content.setVisibility(View.INVISIBLE);
        }
    }
}
