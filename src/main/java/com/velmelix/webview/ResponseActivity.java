package com.velmelix.webview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.score.AnimatedMessageDialog;
import app.score.UserInfoAdapter;
import app.scoring.ScoreSelectDialog;
import app.scoring.ScoreSheetDialog;
import app.scoring.ScoreTableDialog;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * The static forwarding methods below take the activity as their first argument and read, write or
 * call one member each. Several names do not match the field or method they reach, so check the
 * body before relying on a name.
 */
public class ResponseActivity extends Activity implements
        StudentListAdapter.PositionListener,
        ScoreSheetDialog.OnSubmitListener, ScoreSelectDialog.SingleScoreListener,
        StudentListAdapter.StudentSelectListener, ScoreTableDialog.ScoreSubmitListener {

    public Handler uiHandler;

    public GlobalSetting globalSetting;
    public String currentExamNo;
    public String currentName;
    public String currentStudentNo;
    public String currentExamNo2;
    public String currentUserId;
    public String currentItem;
    public String classTitle;

    public String currentIsVirtual;
    public String currentStatus;
    public Timer pollTimer;
    public Timer timer;
    public Boolean finishedFlag = true;
    public Bitmap photoBitmap;
    public SharedPreferences preferences;
    public ArrayList<HashMap<String, Object>> allStudents = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> resultList = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> answeredStudents = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> backupList = new ArrayList<>();
    /**
     * The array index is the status code: 0 is undefined, 1 is absent, 2 is examined and 3 is not
     * examined. Reordering the entries changes the meaning of every stored code.
     */
    public final String[] statusLabels = {"未定义", "缺考", "已考", "未考"};
    public int pageIndex = 0;
    public boolean hasLoaded = false;
    public boolean isSubmitted = false;
    public String selectedId = "";
    /**
     * A value of -1 means no row is selected yet, so check for it before using it as a list index.
     */
    public int currentIndex = -1;
    public boolean autoCall = true;
    /**
     * This starts as null, so unboxing it before setFlagValue has run throws.
     */
    public Boolean autoAllocate;
    public UserInfoAdapter dataManager;
    public StudentListAdapter presenter;
    public CountDownTimer countDownTimer;
    public long elapsedMillis;
    public Boolean canSubmit = true;
    /**
     * This starts as false, so showWaitingState does not hide the bottom area until the flag is
     * set to true.
     */
    public Boolean allocatedFlag = false;

    public MyBroadcastReceiver broadcastReceiver;

    public String codeName;
    public LoginInfoType loginInfo;
    public MarkSheet markSheet;
    public ListView listViewStudents;
    public String markSheetId = "";
    public String infoText = "";
    public String infoCode = "";
    public int counter = 0;

    public ArrayList<HashMap<String, Object>> pendingList = new ArrayList<>();
    public TextView nameView;
    public TextView codeView;
    public TextView numberView;
    public TextView questionCode;
    public ListView answerList;
    public AnimatedMessageDialog loadingDialog;


    public static void showStudentInfo(ResponseActivity responseActivity, String stuName, String stuNo, String pageCode) {
        responseActivity.showStudentInfo(stuName, stuNo, pageCode);
    }

    /**
     * Each static setter returns the value it just assigned, so a caller can set and use the value
     * in one expression.
     */
    public static String setStuNum(ResponseActivity responseActivity, String v) {
        return responseActivity.currentExamNo = v;
    }

    /**
     * This reads currentItem, not currentName; setStudentName writes the same field, so the two
     * stay paired.
     */
    public static String getStudentName(ResponseActivity responseActivity) {
        return responseActivity.currentItem;
    }

    /**
     * This writes currentIsVirtual; there is no matching getter here.
     */
    public static String setPageCode(ResponseActivity responseActivity, String v) {
        return responseActivity.currentIsVirtual = v;
    }

    public static String setStudentName(ResponseActivity responseActivity, String v) {
        return responseActivity.currentItem = v;
    }

    public static LinearLayout getHeaderLayout(ResponseActivity responseActivity) {
        return responseActivity.headerLayout;
    }

    /**
     * getSubject and setSubject both use currentName.
     */
    public static String getSubject(ResponseActivity responseActivity) {
        return responseActivity.currentName;
    }

    public static LinearLayout getContentLayout(ResponseActivity responseActivity) {
        return responseActivity.bottomLayout;
    }

    public static String setSubject(ResponseActivity responseActivity, String v) {
        return responseActivity.currentName = v;
    }

    public static TextView getScoreView(ResponseActivity responseActivity) {
        return responseActivity.countText;
    }

    /**
     * getSchool and setSchool both use currentExamNo2.
     */
    public static String getSchool(ResponseActivity responseActivity) {
        return responseActivity.currentExamNo2;
    }

    public static void showPage(ResponseActivity responseActivity, int page) {
        responseActivity.allocateStudents(page);
    }

    public static String setSchool(ResponseActivity responseActivity, String v) {
        return responseActivity.currentExamNo2 = v;
    }

    public static Boolean getFirstLaunch(ResponseActivity responseActivity) {
        return responseActivity.finishedFlag;
    }

    /**
     * getGrade and setGrade both use currentStudentNo.
     */
    public static String getGrade(ResponseActivity responseActivity) {
        return responseActivity.currentStudentNo;
    }

    public static Boolean setFirstLaunch(ResponseActivity responseActivity, Boolean v) {
        return responseActivity.finishedFlag = v;
    }

    public static String setGrade(ResponseActivity responseActivity, String v) {
        return responseActivity.currentStudentNo = v;
    }

    public static ListView getQuestionList(ResponseActivity responseActivity) {
        return responseActivity.listViewStudents;
    }

    public static void refreshList(ResponseActivity responseActivity, int i) {
        responseActivity.submitScore(i);
    }

    public static int getSelectedPosition(ResponseActivity responseActivity) {
        return responseActivity.currentIndex;
    }

    public static void reloadData(ResponseActivity responseActivity) {
        responseActivity.startCallCountdown();
    }

    public static int setSelectedPosition(ResponseActivity responseActivity, int i) {
        return responseActivity.currentIndex = i;
    }

    public static Boolean getCanSubmit(ResponseActivity responseActivity) {
        return responseActivity.canSubmit;
    }

    public static String getPendingText(ResponseActivity responseActivity) {
        return responseActivity.selectedId;
    }

    public static Boolean setCanSubmit(ResponseActivity responseActivity, Boolean v) {
        return responseActivity.canSubmit = v;
    }

    /**
     * This returns hasLoaded, and setLoading writes the same flag.
     */
    public static boolean isLoading(ResponseActivity responseActivity) {
        return responseActivity.hasLoaded;
    }

    public static UserInfoAdapter getScoreManager(ResponseActivity responseActivity) {
        return responseActivity.dataManager;
    }

    public static boolean setLoading(ResponseActivity responseActivity, boolean v) {
        return responseActivity.hasLoaded = v;
    }

    public static String getClassTitle(ResponseActivity responseActivity) {
        return responseActivity.classTitle;
    }

    public static String setPendingText(ResponseActivity responseActivity, String v) {
        return responseActivity.selectedId = v;
    }

    public static String setClassTitle(ResponseActivity responseActivity, String v) {
        return responseActivity.classTitle = v;
    }

    public static boolean isSubmitted(ResponseActivity responseActivity) {
        return responseActivity.isSubmitted;
    }

    public static void loadResults(ResponseActivity responseActivity) {
        responseActivity.startScoring();
    }

    public static boolean setSubmitted(ResponseActivity responseActivity, boolean v) {
        return responseActivity.isSubmitted = v;
    }

    /**
     * This returns the list object itself, so changes made by the caller show up in the activity's
     * list.
     */
    public static ArrayList getResultList(ResponseActivity responseActivity) {
        return responseActivity.resultList;
    }

    public static LinearLayout getMarkLayout(ResponseActivity responseActivity) {
        return responseActivity.bottomLayout2;
    }

    public static void updateUi(ResponseActivity responseActivity) {
        responseActivity.showErrorDialog();
    }

    public static LinearLayout getMainPanel(ResponseActivity responseActivity) {
        return responseActivity.emptyPanel;
    }

    /**
     * This writes currentStatus; nothing here reads it back.
     */
    public static String setLastCode(ResponseActivity responseActivity, String v) {
        return responseActivity.currentStatus = v;
    }

    /**
     * This is the shared allStudents list, not a snapshot of it.
     */
    public static ArrayList getAllStudents(ResponseActivity responseActivity) {
        return responseActivity.allStudents;
    }

    /**
     * This returns allocatedFlag, the flag that gates the hiding in showWaitingState.
     */
    public static Boolean getIsMain(ResponseActivity responseActivity) {
        return responseActivity.allocatedFlag;
    }

    public static GlobalSetting getGlobalSetting(ResponseActivity responseActivity) {
        return responseActivity.globalSetting;
    }

    public static void bindItem(ResponseActivity responseActivity, HashMap hashMap) {
        responseActivity.scoreStudent(hashMap);
    }

    public static void prepareNext(ResponseActivity responseActivity) {
        responseActivity.resetStartButton();
    }

    public static void showWaiting(ResponseActivity responseActivity) {
        responseActivity.showWaitingState();
    }

    public static ArrayList getQueryList(ResponseActivity responseActivity) {
        return responseActivity.pendingList;
    }

    public static LinearLayout getUpperLayout(ResponseActivity responseActivity) {
        return responseActivity.bottomPanel;
    }

    public static Boolean setFlagValue(ResponseActivity responseActivity, Boolean v) {
        return responseActivity.autoAllocate = v;
    }

    public static void rebuildView(ResponseActivity responseActivity) {
        responseActivity.loadMarkSheetInfo();
    }

    public static AnimatedMessageDialog getDataAdapter(ResponseActivity responseActivity) {
        return responseActivity.loadingDialog;
    }

    public static AnimatedMessageDialog setDataAdapter(ResponseActivity responseActivity, AnimatedMessageDialog v) {
        return responseActivity.loadingDialog = v;
    }

    public static void bindDetail(ResponseActivity responseActivity, HashMap hashMap) {
        responseActivity.openScoreByItem(hashMap);
    }

    public static LinearLayout getNameLayout(ResponseActivity responseActivity) {
        return responseActivity.bottomLayout4;
    }

    public static TextView getNameLabel(ResponseActivity responseActivity) {
        return responseActivity.countText3;
    }

    public static void updateLabels(ResponseActivity responseActivity) {
        responseActivity.loadPhotoFromUserPhoto();
    }

    public static void refreshAll(ResponseActivity responseActivity) {
        responseActivity.requestMultiAllocate();
    }

    public static void clearState(ResponseActivity responseActivity) {
        responseActivity.loadStudentPhoto();
    }

    public static int getCounter(ResponseActivity responseActivity) {
        return responseActivity.counter;
    }

    public static SharedPreferences getPrefs(ResponseActivity responseActivity) {
        return responseActivity.preferences;
    }

    public static int setCounter(ResponseActivity responseActivity, int v) {
        return responseActivity.counter = v;
    }

    public static Bitmap setCapturedBitmap(ResponseActivity responseActivity, Bitmap bitmap) {
        return responseActivity.photoBitmap = bitmap;
    }

    /**
     * Post-increment returns the old value, so with counter at 3 this returns 3 and leaves counter
     * at 4.
     */
    public static int nextCounter(ResponseActivity responseActivity) {
        return responseActivity.counter++;
    }

    public static Bitmap scaleBitmap(ResponseActivity responseActivity, Bitmap bitmap) {
        return responseActivity.resizeBitmap(bitmap);
    }

    public static void applyPage(ResponseActivity responseActivity, int index) {
        responseActivity.loadStudentInfo(index);
    }

    public static String getImagePath(ResponseActivity responseActivity) {
        return responseActivity.imagePath;
    }

    public static void showMessage(ResponseActivity responseActivity, String v) {
        responseActivity.notifyStudentFinished(v);
    }

    public static String setImagePath(ResponseActivity responseActivity, String v) {
        return responseActivity.imagePath = v;
    }

    public static void loadPrefs(ResponseActivity responseActivity) {
        responseActivity.loadSimulateStudents();
    }

    public static String buildText(ResponseActivity responseActivity) {
        return responseActivity.saveSignature();
    }

    public static void resetViews(ResponseActivity responseActivity) {
        responseActivity.sendHeartbeat();
    }

    public static String encodeBitmap(ResponseActivity responseActivity, Bitmap bitmap) {
        return responseActivity.saveNowSign(bitmap);
    }

    public static void showQuestions(ResponseActivity responseActivity, List list) {
        responseActivity.filterDeleted(list);
    }

    public static Handler getUiHandler(ResponseActivity responseActivity) {
        return responseActivity.uiHandler;
    }

    public static String[] getStatusLabels(ResponseActivity responseActivity) {
        return responseActivity.statusLabels;
    }

    public static int getPageIndex(ResponseActivity responseActivity) {
        return responseActivity.pageIndex;
    }

    public static ArrayList getTempList(ResponseActivity responseActivity) {
        return responseActivity.answeredStudents;
    }

    public static int setPageIndex(ResponseActivity responseActivity, int v) {
        return responseActivity.pageIndex = v;
    }

    /**
     * This swaps in a new list object, so anyone still holding the old answeredStudents list keeps
     * the stale one.
     */
    public static ArrayList setTempList(ResponseActivity responseActivity, ArrayList arrayList) {
        return responseActivity.answeredStudents = arrayList;
    }

    /**
     * Post-increment again, so with pageIndex at 0 this returns 0 and leaves pageIndex at 1.
     */
    public static int nextPageIndex(ResponseActivity responseActivity) {
        return responseActivity.pageIndex++;
    }

    public static ArrayList queryResultsByIndex(ResponseActivity responseActivity, int page) {
        return responseActivity.filterStudentsByStatus(page);
    }

    public static StudentListAdapter getPresenter(ResponseActivity responseActivity) {
        return responseActivity.presenter;
    }

    public static TextView getStatusText(ResponseActivity responseActivity) {
        return responseActivity.questionCode;
    }

    public static ImageView getBackImage(ResponseActivity responseActivity) {
        return responseActivity.backImage;
    }

    public static void refreshDisplay(ResponseActivity responseActivity) {
        responseActivity.loadMarkSheetIfNotGuide();
    }

    public static void doLoad(ResponseActivity responseActivity) {
        responseActivity.submitDoubleSign();
    }

    /**
     * This returns autoCall, which starts as true.
     */
    public static boolean isVisible(ResponseActivity responseActivity) {
        return responseActivity.autoCall;
    }

    public static ImageView getFrontImage(ResponseActivity responseActivity) {
        return responseActivity.frontImage;
    }

    public static MarkSheet getMarkSheet(ResponseActivity responseActivity) {
        return responseActivity.markSheet;
    }

    /**
     * getExamName and setExamName both use currentUserId.
     */
    public static String getExamName(ResponseActivity responseActivity) {
        return responseActivity.currentUserId;
    }

    public static String setCodeName(ResponseActivity responseActivity, String v) {
        return responseActivity.codeName = v;
    }

    public static String setExamName(ResponseActivity responseActivity, String v) {
        return responseActivity.currentUserId = v;
    }

    public static MarkSheet setMarkSheet(ResponseActivity responseActivity, MarkSheet markSheet) {
        return responseActivity.markSheet = markSheet;
    }

    // ===== 显示学生信息 =====
    public final void showStudentInfo(String stuName, String stuNo, String pageCode) {
        // 如果有设置信息回显
        if (preferences.contains("nameCheck")) {
            // Only the presence of nameCheck is tested. numCheck and codeNameCheck are then
            // compared with equals, so they must be stored together with nameCheck. When nameCheck
            // is absent, nothing below runs and the views keep whatever they showed before.
            String nameCheck = preferences.getString("nameCheck", null);
            String numCheck = preferences.getString("numCheck", null);
            String codeNameCheck = preferences.getString("codeNameCheck", null);
            // 更新页面显示
            if (nameCheck.equals("true") && numCheck.equals("true")) {
                //显示学生姓名
                timeView.setText(stuName);
                //显示学生考号
                classText2.setText("(" + stuNo + ")");
                // Each flag turns on only for the exact string "true", which is case-sensitive.
                // With both flags on, the number is shown in parentheses after the name.
                timeView.setVisibility(View.VISIBLE);
                classText2.setVisibility(View.VISIBLE);
            } else if (nameCheck.equals("true")) {
                //显示学生姓名
                timeView.setText(stuName);
                // The number view is hidden, but its text is left as it was.
                timeView.setVisibility(View.VISIBLE);
                classText2.setVisibility(View.GONE);
            } else if (numCheck.equals("true")) {
                //显示学生考号
                classText2.setText(stuNo);
                // Shown alone, the number has no parentheses, unlike the case where both flags are
                // on.
                timeView.setVisibility(View.GONE);
                classText2.setVisibility(View.VISIBLE);
            } else {
                // If neither flag is "true", both views are hidden.
                timeView.setVisibility(View.GONE);
                classText2.setVisibility(View.GONE);
            }
            if (codeNameCheck.equals("true")) {
                codeView.setVisibility(View.VISIBLE);
                // A null pageCode leaves the code view visible with its previous text. An empty
                // pageCode shows "未设置" (not set), and any other value gets "号" appended, so "12"
                // becomes "12号".
                if (pageCode != null) {
                    if (pageCode.equals("")) {
                        codeView.setText("未设置");
                    } else {
                        //显示编号
                        codeView.setText(pageCode + "号");
                    }
                }
            } else {
                // With the code flag off, the view is hidden whatever pageCode holds.
                codeView.setVisibility(View.GONE);
            }
        }
    }

    public TextView timeView;
    public TextView classText;
    public TextView scoreText;
    public LinearLayout extraPanel;
    public TextView examNumberText;
    public LinearLayout headerLayout;
    public TextView classText2;
    public LinearLayout layoutFooterOne;
    public TextView countText;
    public LinearLayout layoutFooterTwo;
    public LinearLayout bottomLayout;
    public LinearLayout bottomLayout2;
    public LinearLayout bottomLayout3;
    public TextView countText2;
    public LinearLayout bottomLayout4;
    public TextView countText3;
    public LinearLayout controlLayout;
    public LinearLayout buttonPanel;
    public LinearLayout emptyPanel;
    public LinearLayout contentLayout;
    public LinearLayout allocateLayout;
    public LinearLayout bottomLayout5;
    public LinearLayout bottomPanel;
    public LinearLayout rootLayout;
    public LinearLayout contentLayout2;
    public ImageView statusIcon;
    public TextView hintText;
    public TextView hintTextD;
    public TextView hintTextE;
    public ImageView frontImage;
    public ImageView backImage;
    public String imagePath;

    public final void showWaitingState() {
        // 非主评委时隐藏底部区域，并显示“等待主评委”
        if (allocatedFlag && globalSetting.getLoginInfo().IsMain !=null &&  !globalSetting.getLoginInfo().IsMain.equals("1")) {
            // The area is hidden only when allocation is on, IsMain is known and IsMain is not
            // "1". A null IsMain leaves the area visible. This method never makes the area visible
            // again.
            bottomLayout5.setVisibility(View.GONE);
        }
        // The waiting text, its colour and the icon are set for every role, including when the
        // bottom area stays visible.
        examNumberText.setText("等待主评委");
        examNumberText.setTextColor(getResources().getColor(R.color.black));
        statusIcon.setBackgroundResource(R.drawable.text_status_icon);
        bottomLayout5.setBackgroundResource(R.drawable.bg_waiting_area);
    }


}
