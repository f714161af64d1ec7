package com.velmelix.webview.OsceNow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.R;
import com.velmelix.webview.RangePosition;
import com.velmelix.webview.tools.GroupView.MListView;
import app.score.AnimatedMessageDialog;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import app.common.LogTags;
import app.scoring.DragTouchListener;
import app.scoring.PathUtils;
import app.scoring.ViewUtils;

/**
 * OSCE评分Activity
 */
public class OsceNowScoresActivity extends Activity {
    /**
     * Static, so one click stamp is shared by every instance of this activity within the process.
     */
    public static long lastClickTime;
    public AbsoluteLayout.LayoutParams absoluteLayoutParams;
    public String examId;
    public AbsoluteLayout absoluteLayout;
    public String examName;
    public DragTouchListener scoreLoader;
    public SharedPreferences prefs;
    public Rect clipRect;
    public String examMode;
    public int selectedIndex;
    public String scoreTitle;
    public TextView titleView;
    public String currentSubject;
    public Bitmap signBitmap;
    public TextView contentTextView;
    public String comment;
    public String lastStatus;
    public ScrollView scrollView;
    public TextToSpeech tts;
    public LinearLayout.LayoutParams layoutParams;
    public ImageView clockIcon;
    public TextView addCommentLabel;
    public TextView columnOneView;
    public TextView commentView;
    public TextView columnTwoView;
    public TextView columnThreeView;
    public TextView headingView;
    public GlobalSetting globalSetting;
    public ImageView signView;
    public LinearLayout bottomLayout;
    public LinearLayout contentLayout;
    public TextView indexView;
    public LinearLayout bottomLayout2;
    public LinearLayout headerLayout;
    public TextView countdownView;
    public RelativeLayout rootLayout;
    public long beforeStartMillis;
    public List<MListView> listViews;
    public long firstAlertTime;
    public LoginInfoType loginInfo;
    public AnimatedMessageDialog loadingDialog;
    public TextView labelText;
    public ExpandableMarkAdapter adapter;
    public String checkId;
    public Timer examTimer;
    public String studentId;
    public MarkSheet markSheet;
    public LinearLayout bottomLayout3;
    public boolean alertRunning;
    public boolean readOnlyMode;
    public int fontSize;
    public Button submitButton;
    public float lastX;
    public TextView nameView;
    public float lastY;
    public TextView gradeView;
    public int scoreCount;
    public long startTime;
    public long endTime;
    public long elapsedTime;
    public RangePosition examSession;
    public Bundle savedState;
    public Timer beforeTimer;
    public TextView remarkLabel;
    public Timer alertTimer;
    public TextView titleView2;
    public boolean hideName;
    public TextView statusLabel;
    public long blinkCounter;
    public TextView questionNumberView;
    public LinearLayout contentLayout2;
    public TextView hintView;
    public RelativeLayout bodyLayout;
    public String selectedDots = "";
    /**
     * Always prints two decimals, so 7.5 becomes "7.50" and 3 becomes "3.00".
     */
    public DecimalFormat scoreFormat = new DecimalFormat("0.00");
    public List<MListView> listViews2 = new ArrayList<>();
    public ArrayList<List<TextView>> columnViews = new ArrayList<>();
    public boolean scoreChanged = false;
    public boolean previewShown = false;
    /**
     * These Boolean wrappers stay null until assigned. Unboxing one while it is still null, for
     * example in an if test, throws NullPointerException.
     */
    public Boolean speakSwitchOne;
    public Boolean isScoreLocked;
    public Boolean isFinished;
    public Boolean isRated;
    public List<TextView> scoreViews;
    @SuppressLint("HandlerLeak")
    public Handler handler;
    public boolean touchMoved;
    public boolean touchStarted;
    public boolean touchHandled;
    public boolean initialized;
    public String studentRole;
    public List<TextView> footerViews;
    public ArrayList<ArrayList<LinkedHashMap<String, Object>>> dotsByItem;
    public int currentGroupIndex;
    public List<TextView> scoreViews2;
    public Boolean autoSubmit;
    public int pageIndex;
    public Boolean deductMode;

    /**
     * The static accessors from here on let other classes read and write this activity's fields
     * and call its methods. Each setter returns the value it stored, so a caller can assign and
     * use the value in one expression.
     */
    public static TextView getHeadingView(OsceNowScoresActivity activity) {
        return activity.headingView;
    }

    public static TextView getQuestionNumberView(OsceNowScoresActivity activity) {
        return activity.questionNumberView;
    }

    public static void callOnFloatingButtonClick(OsceNowScoresActivity activity, View view) {
        activity.onFloatingButtonClick(view);
    }

    public static TextView getContentTextView(OsceNowScoresActivity activity) {
        return activity.contentTextView;
    }

    public static ExpandableListView callCreateItemListView(OsceNowScoresActivity activity, MarkSheet.MarkData data, int index) {
        return activity.createItemListView(data, index);
    }

    public static TextView getGradeView(OsceNowScoresActivity activity) {
        return activity.gradeView;
    }

    public static long getStartTime(OsceNowScoresActivity activity) {
        return activity.startTime;
    }

    public static String getStudentRole(OsceNowScoresActivity activity) {
        return activity.studentRole;
    }

    public static void callSubmitScores(OsceNowScoresActivity activity) {
        activity.submitScores();
    }

    public static AbsoluteLayout getAbsoluteLayout(OsceNowScoresActivity activity) {
        return activity.absoluteLayout;
    }

    public static Boolean getDeductMode(OsceNowScoresActivity activity) {
        return activity.deductMode;
    }

    public static Rect getClipRect(OsceNowScoresActivity activity) {
        return activity.clipRect;
    }

    public static String getStudentId(OsceNowScoresActivity activity) {
        return activity.studentId;
    }

    public static Rect setClipRect(OsceNowScoresActivity activity, Rect rect) {
        activity.clipRect = rect;
        return rect;
    }

    public static boolean isAlertRunning(OsceNowScoresActivity activity) {
        return activity.alertRunning;
    }

    public static RelativeLayout getBodyLayout(OsceNowScoresActivity activity) {
        return activity.bodyLayout;
    }

    public static boolean setAlertRunning(OsceNowScoresActivity activity, boolean running) {
        activity.alertRunning = running;
        return running;
    }

    public static RelativeLayout getRootLayout(OsceNowScoresActivity activity) {
        return activity.rootLayout;
    }

    public static boolean isReadOnlyMode(OsceNowScoresActivity activity) {
        return activity.readOnlyMode;
    }

    public static DragTouchListener getScoreLoader(OsceNowScoresActivity activity) {
        return activity.scoreLoader;
    }

    public static Bitmap setSignBitmap(OsceNowScoresActivity activity, Bitmap bitmap) {
        activity.signBitmap = bitmap;
        return bitmap;
    }

    public static DragTouchListener setScoreLoader(OsceNowScoresActivity activity, DragTouchListener listener) {
        activity.scoreLoader = listener;
        return listener;
    }

    public static Bitmap callScaleBitmap(OsceNowScoresActivity activity, Bitmap bitmap) {
        return activity.scaleBitmap(bitmap);
    }

    public static AbsoluteLayout.LayoutParams getAbsoluteLayoutParams(OsceNowScoresActivity activity) {
        return activity.absoluteLayoutParams;
    }

    public static String getComment(OsceNowScoresActivity activity) {
        return activity.comment;
    }

    public static int getSelectedIndex(OsceNowScoresActivity activity) {
        return activity.selectedIndex;
    }

    public static String setComment(OsceNowScoresActivity activity, String text) {
        activity.comment = text;
        return text;
    }

    public static long getElapsedTime(OsceNowScoresActivity activity) {
        return activity.elapsedTime;
    }

    public static String callBuildSubmitData(OsceNowScoresActivity activity) {
        return activity.buildSubmitData();
    }

    public static TextToSpeech getTts(OsceNowScoresActivity activity) {
        return activity.tts;
    }

    public static Handler getHandler(OsceNowScoresActivity activity) {
        return activity.handler;
    }

    public static String callFormatTime(OsceNowScoresActivity activity, long time) {
        return activity.formatTime(time);
    }

    public static String callBitmapToBase64(OsceNowScoresActivity activity, Bitmap bitmap) {
        return activity.bitmapToBase64(bitmap);
    }

    public static float getLastX(OsceNowScoresActivity activity) {
        return activity.lastX;
    }

    public static float setLastX(OsceNowScoresActivity activity, float x) {
        activity.lastX = x;
        return x;
    }

    public static float getLastY(OsceNowScoresActivity activity) {
        return activity.lastY;
    }

    public static float setLastY(OsceNowScoresActivity activity, float y) {
        activity.lastY = y;
        return y;
    }

    public static int getFontSize(OsceNowScoresActivity activity) {
        return activity.fontSize;
    }

    public static int getScoreCount(OsceNowScoresActivity activity) {
        return activity.scoreCount;
    }

    public static int setScoreCount(OsceNowScoresActivity activity, int count) {
        activity.scoreCount = count;
        return count;
    }

    public static boolean isTouchHandled(OsceNowScoresActivity activity) {
        return activity.touchHandled;
    }

    public static boolean setTouchHandled(OsceNowScoresActivity activity, boolean handled) {
        activity.touchHandled = handled;
        return handled;
    }

    public static boolean isTouchMoved(OsceNowScoresActivity activity) {
        return activity.touchMoved;
    }

    public static boolean setTouchMoved(OsceNowScoresActivity activity, boolean moved) {
        activity.touchMoved = moved;
        return moved;
    }

    public static TextView getRemarkLabel(OsceNowScoresActivity activity) {
        return activity.remarkLabel;
    }

    public static boolean isTouchStarted(OsceNowScoresActivity activity) {
        return activity.touchStarted;
    }

    public static TextView getTitleView2(OsceNowScoresActivity activity) {
        return activity.titleView2;
    }

    public static boolean setTouchStarted(OsceNowScoresActivity activity, boolean started) {
        activity.touchStarted = started;
        return started;
    }

    public static void callShowError(OsceNowScoresActivity activity, String text) {
        activity.showError(text);
    }

    public static void callPlayAlert(OsceNowScoresActivity activity, int index) {
        activity.playAlert(index);
    }

    public static void callShowMessage(OsceNowScoresActivity activity, String text) {
        activity.showMessage(text);
    }

    public static void callUpdateCountdown(OsceNowScoresActivity activity) {
        activity.updateCountdown();
    }

    public static Double callGetItemScore(OsceNowScoresActivity activity, int groupIndex, int childIndex) {
        return activity.getItemScore(groupIndex, childIndex);
    }

    public static long getEndTime(OsceNowScoresActivity activity) {
        return activity.endTime;
    }

    /**
     * Shared by every instance because the field is static. The stamp is updated even when the tap
     * counts as rapid, so taps that keep arriving less than 2000 ms apart all return true. On the
     * first call lastClickTime is 0, so the gap is huge and the result is false. Example: taps at
     * t, t+1500 and t+3000 return false, true, true, because 3000 - 1500 = 1500 < 2000.
     */
    public static boolean isRapidClick() {
        long current = System.currentTimeMillis();
        boolean isRapid = current - lastClickTime < 2000L;
        lastClickTime = current;
        return isRapid;
    }

    public static void callRefreshTotalScore(OsceNowScoresActivity activity) {
        activity.refreshTotalScore();
    }

    public static void callFinishExam(OsceNowScoresActivity activity) {
        activity.finishExam();
    }

    public static AnimatedMessageDialog getLoadingDialog(OsceNowScoresActivity activity) {
        return activity.loadingDialog;
    }

    public static void callStartTimers(OsceNowScoresActivity activity) {
        activity.startTimers();
    }

    public static AnimatedMessageDialog setLoadingDialog(OsceNowScoresActivity activity, AnimatedMessageDialog dialog) {
        activity.loadingDialog = dialog;
        return dialog;
    }

    public static void callCancelTimers(OsceNowScoresActivity activity) {
        activity.cancelTimers();
    }

    public static void callSelectGroup(OsceNowScoresActivity activity, int index) {
        activity.selectGroup(index);
    }

    public static int getPageIndex(OsceNowScoresActivity activity) {
        return activity.pageIndex;
    }

    public static Timer getBeforeTimer(OsceNowScoresActivity activity) {
        return activity.beforeTimer;
    }

    public static void callSetScoreText(OsceNowScoresActivity activity, String text, TextView view, int index) {
        activity.setScoreText(text, view, index);
    }

    public static Timer setBeforeTimer(OsceNowScoresActivity activity, Timer timer) {
        activity.beforeTimer = timer;
        return timer;
    }

    public static Double callGetMaxScore(OsceNowScoresActivity activity, int groupIndex, int childIndex) {
        return activity.getMaxScore(groupIndex, childIndex);
    }

    public static void callStartCountdown(OsceNowScoresActivity activity) {
        activity.startCountdown();
    }

    public static TextView getNameView(OsceNowScoresActivity activity) {
        return activity.nameView;
    }

    public static void callScrollToGroup(OsceNowScoresActivity activity, int index) {
        activity.scrollToGroup(index);
    }

    public static String getCheckId(OsceNowScoresActivity activity) {
        return activity.checkId;
    }

    public static ScrollView getScrollView(OsceNowScoresActivity activity) {
        return activity.scrollView;
    }

    public static Boolean getAutoSubmit(OsceNowScoresActivity activity) {
        return activity.autoSubmit;
    }

    public static TextView getStatusLabel(OsceNowScoresActivity activity) {
        return activity.statusLabel;
    }

    public static TextView getCountdownView(OsceNowScoresActivity activity) {
        return activity.countdownView;
    }

    public static List getListViews2(OsceNowScoresActivity activity) {
        return activity.listViews2;
    }

    public static LoginInfoType getLoginInfo(OsceNowScoresActivity activity) {
        return activity.loginInfo;
    }

    public static int getCurrentGroupIndex(OsceNowScoresActivity activity) {
        return activity.currentGroupIndex;
    }

    public static LoginInfoType setLoginInfo(OsceNowScoresActivity activity, LoginInfoType info) {
        activity.loginInfo = info;
        return info;
    }

    public static int setCurrentGroupIndex(OsceNowScoresActivity activity, int index) {
        activity.currentGroupIndex = index;
        return index;
    }

    public static void callUpdateStatus(OsceNowScoresActivity activity, String first, String second) {
        activity.updateStatus(first, second);
    }

    public static TextView getColumnOneView(OsceNowScoresActivity activity) {
        return activity.columnOneView;
    }

    public static boolean isScoreChanged(OsceNowScoresActivity activity) {
        return activity.scoreChanged;
    }

    public static List getScoreViews2(OsceNowScoresActivity activity) {
        return activity.scoreViews2;
    }

    public static boolean setScoreChanged(OsceNowScoresActivity activity, boolean changed) {
        activity.scoreChanged = changed;
        return changed;
    }

    public static TextView getColumnTwoView(OsceNowScoresActivity activity) {
        return activity.columnTwoView;
    }

    public static boolean isPreviewShown(OsceNowScoresActivity activity) {
        return activity.previewShown;
    }

    public static TextView getColumnThreeView(OsceNowScoresActivity activity) {
        return activity.columnThreeView;
    }

    public static boolean setPreviewShown(OsceNowScoresActivity activity, boolean shown) {
        activity.previewShown = shown;
        return shown;
    }

    public static List getFooterViews(OsceNowScoresActivity activity) {
        return activity.footerViews;
    }

    public static TextView getHintView(OsceNowScoresActivity activity) {
        return activity.hintView;
    }

    /**
     * Builds a horizontal row holding the icon, the add-comment label and the comment text, in
     * that order. Each call replaces the clockIcon, addCommentLabel and commentView fields with
     * the new views. Earlier rows stay on screen but are no longer reachable through those fields.
     */
    public final LinearLayout createAddCommentRow() {
        // Overwrites the shared layoutParams field on each call, so the field holds only the most
        // recent row's params. These margins are raw pixels, while the label padding below goes
        // through dpToPx.
        layoutParams= new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 10, 0, 10);
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams clockIconParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        LinearLayout.LayoutParams addCommentLabelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        clockIconParams.gravity = Gravity.CENTER_VERTICAL;
        addCommentLabelParams.gravity = Gravity.CENTER_VERTICAL;
        clockIcon = new ImageView(this);
        addCommentLabel = new TextView(this);
        commentView = new TextView(this);
        clockIcon.setLayoutParams(clockIconParams);
        addCommentLabel.setLayoutParams(addCommentLabelParams);
        clockIcon.setBackgroundResource(2131165544);
        addCommentLabel.setText("添加评语");
        addCommentLabel.setTextSize(14);

        // Reads back the 14sp size already converted to pixels. With density 2.0 and font scale
        // 1.0 that is 28px. Both views are then sized from this one raw value. With both
        // ViewUtils scales at 1.0, large screens get 28 * 0.75 = 21px and other screens get 28 *
        // 0.95 = 26.6px. commentView is sized from the label's value, so changing setTextSize(14)
        // above changes both views.
        float rawTextSize = addCommentLabel.getTextSize();
        if(PathUtils.isLargeScreen(this)){
            addCommentLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (ViewUtils.widthRatio * rawTextSize * ViewUtils.densityScale* 0.75));
            commentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (rawTextSize * ViewUtils.widthRatio * ViewUtils.densityScale* 0.75));
        }else {
            addCommentLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (ViewUtils.widthRatio * rawTextSize * ViewUtils.densityScale* 0.95));
            commentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (rawTextSize * ViewUtils.widthRatio * ViewUtils.densityScale* 0.95));
        }
        addCommentLabel.setTextColor(getResources().getColor(2131034160));
        addCommentLabel.setPadding(dpToPx(10),0,0,0);

        layout.addView(clockIcon);
        layout.addView(addCommentLabel);
        layout.addView(commentView);

        // The comment view is part of the row but GONE, so it takes no space until something makes
        // it visible.
        commentView.setVisibility(View.GONE);
        commentView.setPadding(0, 10, 0, 10);

        return layout;
    }
    /**
     * Creates the floating submit button and places it at absolute coordinates over rootLayout.
     * Assigns bodyLayout, titleView, absoluteLayoutParams and absoluteLayout.
     */
    public final void setupFloatingLayout() {

        // Inflating with a null parent drops the root's XML layout params. The position therefore
        // comes only from absoluteLayoutParams when the view is added below. Because the view is
        // inflated fresh on each call, it never already has a parent when it is added.
        bodyLayout = (RelativeLayout) LayoutInflater.from(this).inflate(2131427442, null, false);
        ViewUtils.adaptLayout(bodyLayout.findViewById(R.id.button_wrap), true);
        titleView = (TextView) bodyLayout.findViewById(R.id.submit_button);
        // Any non-null value for this extra switches the button to the two-line preview label,
        // even an empty string.
        if(getIntent().getStringExtra("MarkSheet_position")!=null){
            titleView.setText("结束\n预览");
        }
        // Alpha runs from 0 to 255, so 200 is about 78% opaque. This assumes the button has a
        // background drawable.
        titleView.getBackground().setAlpha(200);

    // 获取屏幕的宽高
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        Log.i(LogTags.TAG, "screenWidth: " + screenWidth + "screenHeight" + screenHeight);
        // 测量按钮尺寸
        titleView.measure(0,0);

        // 边距
        float scale = getResources().getDisplayMetrics().density;
        // Despite its name, selectedIndex holds a 10dp margin in pixels, rounded by adding 0.5
        // before truncating. Density 2.0 gives 20.5, stored as 20. Density 1.5 gives 15.5, stored
        // as 15. The small-screen branch uses it for both the x and the y offset.
        selectedIndex = (int) ((10.0f * scale) + 0.5);
        if(PathUtils.isLargeScreen(this)){
            // On large screens the x offset is a fifteenth of the screen width, so width 1920
            // gives x = 128. The y offset is the screen height minus twice
            // getNavigationBarHeight(this), and the button's own height is not subtracted.
            absoluteLayoutParams = new AbsoluteLayout.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    screenWidth/15,
                    screenHeight-getNavigationBarHeight(this)*2);
        }else {
            // getMeasuredHeight is only valid because of the measure(0,0) call above. Passing 0
            // specs means UNSPECIFIED, so the button reports its wrap-content size before any
            // layout pass. Without that call the height would read 0 and the button would sit one
            // margin higher than intended. The y value puts the button's bottom edge one margin
            // above the screen bottom.
            absoluteLayoutParams = new AbsoluteLayout.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    selectedIndex,
                    screenHeight-titleView.getMeasuredHeight()-selectedIndex);
        }


        // 按钮布局
        absoluteLayout = new AbsoluteLayout(this);
        // rootLayout must already be assigned before this method runs, or this line throws
        // NullPointerException. Every call adds a new AbsoluteLayout, so calling this twice stacks
        // two floating buttons.
        rootLayout.addView(absoluteLayout, new ViewGroup.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        absoluteLayout.addView(bodyLayout, absoluteLayoutParams);
    }}
