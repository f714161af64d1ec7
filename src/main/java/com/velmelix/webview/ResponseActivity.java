package com.velmelix.webview;

import com.koushikdutta.async.future.FutureCallback;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.score.AnimatedMessageDialog;
import app.score.UserInfoAdapter;
import app.scoring.AppUtils;
import app.scoring.ScoreSelectDialog;
import app.scoring.ScoreSheetDialog;
import app.scoring.ScoreTableDialog;
import app.scoring.SignatureCallback;
import app.scoring.SignatureDialog;
import app.scoring.ViewUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.SocketSendModel;
import com.tormeza.model.StudentInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.future.ResponseFuture;

/**
 * 评卷响应式主页面。
 *
 * Screen for scoring students at one station. It tracks the selected student, two timers and the
 * footer panels, and receives callbacks from the list adapter and the scoring dialogs.
 *
 * Lists the students waiting to be scored and acts as the listener for the score confirm, select
 * and table dialogs and for the student list adapter.
 *
 * Student list screen for one exam station. It sends the chosen student, or a chosen question set,
 * to the guide screen or to one of the scoring screens. The target depends on allocatedFlag,
 * IsMain, the switch state and the time switch flag.
 *
 * This is the screen from which a judge starts scoring the selected student. It also receives the
 * list and score dialog callbacks through the interfaces it implements.
 *
 * Examinee list screen. It receives list, sheet and score callbacks through the implemented
 * listener interfaces and starts scoring from scoreStudent.
 *
 * Screen for a list of students. It reports absent students, opens ScoreActivity with the exam and
 * scoring time limits, and saves signature images as PNG files.
 *
 * Activity that fetches the mark sheet from the configured server and receives callbacks from the
 * student list and the scoring dialogs.
 */
public class ResponseActivity extends Activity implements
        StudentListAdapter.PositionListener,
        ScoreSheetDialog.OnSubmitListener, ScoreSelectDialog.SingleScoreListener,
        StudentListAdapter.StudentSelectListener, ScoreTableDialog.ScoreSubmitListener {

    private static final String TAG = "ResponseActivity";
    private static final String PREF_USER_INFO = "user_info";
    private static final String KEY_IP_CONFIG = "ipconfig";
    private static final String KEY_IP_PREFIX = "ipPrefix";
    private static final String QUERY_STUDENT_INFO_PATH = "/AppDataInterface/HandScore.aspx/SearchStudentInfo";
    private static final String DEFAULT_IP_PREFIX = "http://";
    public Handler uiHandler;
    public GlobalSetting globalSetting; // 全局变量，用于获取、存取各种信息
    public String currentExamNo;
    public String currentName;
    public String currentStudentNo;
    public String currentExamNo2;
    /**
     * currentUserId is the selected student id and may be comma-separated, as in "a,b". The empty
     * string means no student is selected, and it is restored after a launch.
     */
    public String currentUserId;
    /**
     * This is compared with the selected U_ID to choose which confirmation flow runs.
     */
    public String currentItem; // 当前正在操作的考生ID
    public String classTitle = "";
    public String currentIsVirtual;
    public String currentStatus;
    public Timer pollTimer;
    public Timer timer;
    public Boolean finishedFlag = true;
    public Bitmap photoBitmap;
    public SharedPreferences preferences;
    /**
     * Student rows keyed by field name. startScoring reads "U_ID" and "MS_ID" as strings and
     * expects both to be present.
     *
     * Each row holds at least U_ID and an MS_ID string that may list several sheet IDs.
     */
    public ArrayList<HashMap<String, Object>> allStudents = new ArrayList<>(); // 所有人的评分列表
    public ArrayList<HashMap<String, Object>> resultList = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> answeredStudents = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> backupList = new ArrayList<>();
    /**
     * The array index is the status code: 0 is undefined, 1 is absent, 2 is examined and 3 is not
     * examined. Reordering the entries changes the meaning of every stored code.
     *
     * 学生列表状态文案，下标对应后端的 student_state。
     */
    public final String[] statusLabels = {"未定义", "缺考", "已考", "未考"}; //考生状态
    /**
     * startScoring treats 0 as every student having been scored.
     *
     * startCallCountdown treats 0 as "every student here is already scored" and refuses to call
     * anyone.
     */
    public int pageIndex = 0;
    public boolean hasLoaded = false;
    public boolean isSubmitted = false;
    public String selectedId = "";
    /**
     * A value of -1 means no row is selected yet, so check for it before using it as a list index.
     */
    public int currentIndex = -1;
    /**
     * Cleared whenever scoring is started by hand.
     */
    public boolean autoCall = true;
    public UserInfoAdapter dataManager;
    public StudentListAdapter presenter; // 列表适配器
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
    /**
     * Holds the downloaded mark sheets, whose entries are matched by MS_ID. startScoring lets this
     * be null only while allocatedFlag is true.
     *
     * Full list of mark sheets. Every per-student or per-question set is picked from this list by
     * MS_ID.
     */
    public MarkSheet markSheet; // 评分表
    public ListView listViewStudents;
    /**
     * May hold several comma-separated sheet IDs, and is written back into rowList as MS_ID.
     */
    //试卷ID
    public String markSheetId = ""; // 所有评分表ID
    public String infoText = "";
    public String infoCode = "";
    public int counter = 0;
    /**
     * Cleared after a group start by a non-main judge.
     */
    public ArrayList<HashMap<String, Object>> pendingList = new ArrayList<>();
    public TextView nameView;
    public TextView codeView;
    public TextView numberView;
    public String questionCode; // 考题编号
    public ListView answerList;
    public AnimatedMessageDialog loadingDialog;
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
    //获取详情view
    public LinearLayout rootLayout;
    public LinearLayout contentLayout2;
    public ImageView statusIcon;
    public TextView hintText;
    public TextView hintTextD;
    public TextView hintTextE;
    public ImageView frontImage;
    public ImageView backImage;
    public String imagePath;
    //题目ID
    public String questionId; // 考题ID
    public Boolean cachedMarkSheet = false;
    public Timer refreshTimer;
    public TextView idView;
    public TextView classView;
    public TextView statusView;
    public TextView hintView;
    public TextView countView;
    public String type;
    public TextView countText4;
    public ImageView logoImage;
    public LinearLayout topLayout;
    public TextView titleText;
    public TextView nameText;
    public TextView studentNumberText;
    public LinearLayout leftLayout;
    public LinearLayout rightLayout;
    public LinearLayout mainLayout;
    public TextView stateText;
    public TextView timeText;
    public TextView roomText;
    public TextView stationText;
    public TextView tipText;
    public TextView questionText;
    public LinearLayout infoLayout;
    public LinearLayout listLayout;
    public LinearLayout scoreLayout;
    public TextView statusText;
    public LinearLayout footerLayout;
    public TextView detailText;
    public TextView noteText;
    public TextView summaryText;
    public TextView labelText;
    public LinearLayout studentLayout;
    public LinearLayout buttonLayout;
    public LinearLayout ll_content_title;
    public LinearLayout ll_content;
    public LinearLayout ll_settings;
    public LinearLayout ll_bottom_left;
    public LinearLayout ll_bottom_three;
    public LinearLayout ll_bottom_two;
    public boolean canLoad = false;

    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ResponseActivity", "onCreate: ");
        preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        setContentView(R.layout.activity_main_resposne);
        globalSetting = (GlobalSetting) getApplication();
        // allocatedFlag is set only here, and only to true.
        if (globalSetting.getLoginInfo().IsGuideAuto != null && globalSetting.getLoginInfo().IsGuideAuto.equals("1")) {
            allocatedFlag = true;
        }
        // The saved exam number is cleared each time the activity is created.
        globalSetting.setExamNo("");
        if (globalSetting.getLoginInfo().E_Type != null && (globalSetting.getLoginInfo().E_Type.equals("2")
                || globalSetting.getLoginInfo().E_Type.equals("3") ||
                globalSetting.getLoginInfo().E_Type.equals("4"))) {
            Intent intent = new Intent();
            intent.setAction("com.upload.BroadcastReceiver");
            sendBroadcast(intent);
        }
        loadSimulateStudents();
        // commit() writes synchronously, so the value is stored before the code below runs.
        preferences.edit().putString("putExtra", "2").commit();
        // Created on the main thread without a Looper argument, so messages are handled on the UI
        // thread; only what 1, 5 and 10 do anything.
        uiHandler = new Handler() {   //处理子线程发来的消息

            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        updateLabels(ResponseActivity.this);
                        clearState(ResponseActivity.this);
                        break;
                    case 5: //试卷预览
                        Intent intent = new Intent(ResponseActivity.this, PreviewNewActivity.class);
                        startActivity(intent);
                        break;
                    case 10:
                        doLoad(ResponseActivity.this);
                        break;
                }
            }
        };
        initViews();
        if (globalSetting.getLoginInfo().IsMain.equals("0")) {
            hintTextE.setVisibility(View.GONE);
            hintTextD.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            classText.setVisibility(View.GONE);
        } else {
            // Polling starts only when IsMain is not "0"; the null check keeps a second timer from
            // being started on the same instance.
            if (pollTimer == null) {
                // 创建定时器
                pollTimer = new Timer();
                // 延时0毫秒执行首次请求，之后每隔20秒执行一次
                pollTimer.schedule(new ResponseActivity.RefreshTask(), 0, 20 * 1000);
            }
            if (currentIsVirtual != null && currentIsVirtual.equals("1")) {
                updateLayoutByRole();
            } else {
                showMainView();
            }
            hintTextE.setVisibility(View.VISIBLE);
        }
        ViewUtils.adaptLayout(contentLayout, true);
        loadMarkSheetIfNotGuide();
    }

    /**
     * The timers must be cancelled here, or their threads keep calling into a destroyed activity.
     * They are nulled so the null checks in onResume and onNewIntent start fresh ones. The
     * receiver registered in initViews is released too.
     */
    @Override
    public void onDestroy() {
        Log.i("ResponseActivity", "onDestroy: ");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();

            this.refreshTimer = null;
        }
        if (this.pollTimer != null) {
            this.pollTimer.cancel();
            this.pollTimer = null;
        }

        super.onDestroy();
    }

    /**
     * Back sends the user to the home screen rather than finishing this activity. Returning true
     * consumes the key so the default finish never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds selection and panels from globalSetting.rowList each time the activity is
     * re-delivered. allocatedFlag, presenter and globalSetting must already be set.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onNewIntent(Intent intent) {

        if (allocatedFlag) {
            answeredStudents = filterStudentsByStatus(1);
        }
        // A "SocketUID" extra resets that student's SE_Status to "0". A "justScore" extra
        // suppresses the reset. The selected row's U_ID is captured first.
        if (intent.getStringExtra("SocketUID") != null) {
            if (presenter != null && presenter.getItems() != null && presenter.getSelectedPosition() != -1) {
                if (presenter.getItems().get(presenter.getSelectedPosition()).get("U_ID") != null) {
                    currentUserId = presenter.getItems().get(presenter.getSelectedPosition()).get("U_ID").toString();
                }
            }
            for (int i = 0; i < presenter.getItems().size(); i++) {
                if (presenter.getItems().get(i).get("U_ID").equals(intent.getStringExtra("SocketUID")) && intent.getStringExtra("justScore") == null) {
                    presenter.getItems().get(i).put("SE_Status", "0");
                }
            }
        }
        finishedFlag = true;
        Log.i("ResponseActivity", "onNewIntent: ");
        if (globalSetting.getLoginInfo().IsMain != null && !globalSetting.getLoginInfo().IsMain.equals("1")) {

            hintTextD.setVisibility(View.GONE);
            showWaitingState();
        }

        autoCall = true;
        if (globalSetting.getLoginInfo().IsReadyStudent != null && globalSetting.getLoginInfo().IsReadyStudent.equals("0")) {
            // The null check keeps repeated intents from stacking timers. Here the first run waits
            // 5000 ms; onResume starts with no delay.
            if (refreshTimer == null) {

                refreshTimer = new Timer();

                refreshTimer.schedule(new AllocateTask(), 5000, 5000);
            }
        }

        // Java binds && tighter than ||. A row is pending when (not allocated, itemZhuangtai is
        // "未考" and SE_Status is not 2, 3 or 4) or (allocated and SE_Status is "0"). The first
        // pending row shows the header and stops the loop.
        for (int ss = 0; ss < globalSetting.rowList.size(); ss++) {
            if ((!allocatedFlag && globalSetting.rowList.get(ss).get("itemZhuangtai").equals("未考")) && !globalSetting.rowList.get(ss).get("SE_Status").equals("3") && !globalSetting.rowList.get(ss).get("SE_Status").equals("2")
                    && !globalSetting.rowList.get(ss).get("SE_Status").equals("4")
                    || ((allocatedFlag) && globalSetting.rowList.get(ss).get("SE_Status").equals("0"))) {
                headerLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                // Null and "" are guarded, but a non-numeric AllocateCount makes Integer.valueOf
                // throw NumberFormatException.
                if (globalSetting.getLoginInfo().AllocateCount != null && !globalSetting.getLoginInfo().AllocateCount.equals("") && Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) > 1)

                {
                    allocateStudents(1);
                }
                break;
            }

            // Checked only at the last index, and only when no earlier row broke out of the loop.
            // An empty rowList runs neither branch and leaves both panels as they were.
            if (ss == (globalSetting.rowList.size() - 1) && (((!allocatedFlag && !globalSetting.rowList.get(ss).get("itemZhuangtai").equals("未考")) || (!allocatedFlag && globalSetting.rowList.get(ss).get("itemZhuangtai").equals("未考") && (globalSetting.rowList.get(ss).get("SE_Status").equals("2") || globalSetting.rowList.get(ss).get("SE_Status").equals("4"))))
                    || (allocatedFlag && globalSetting.rowList.get(ss).get("SE_Status").equals("3")))
            )

            {
                //全部考完
                if (globalSetting.getLoginInfo().AllocateCount != null && !globalSetting.getLoginInfo().AllocateCount.equals("") && Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) > 1)

                {
                    allocateStudents(1);
                }
                bottomLayout.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.GONE);
                if (globalSetting.rowList != null) {
                    answeredStudents = filterStudentsByStatus(1);
                }
                // E_Type "2" shows a thank-you with the total. Otherwise the count is shown and
                // the list selection is cleared with -1.
                if (globalSetting.getLoginInfo().E_Type.equals("2")) {
                    countText.setText("感谢您完成本场考核，共考评" + answeredStudents.size() + "人，您辛苦了！");
                } else {
                    countText.setText("本考站已考评" + answeredStudents.size() + "人。");
                    presenter.setSelectedStudent(-1, "-1");
                }
            }


        }
        backImage.setScaleType(ImageView.ScaleType.FIT_XY);
        frontImage.setScaleType(ImageView.ScaleType.FIT_XY);
        backImage.setImageDrawable(getResources().getDrawable(R.drawable.photo));
        frontImage.setImageDrawable(getResources().getDrawable(R.drawable.photo));
        // Must come before the selection loop, which reads presenter's items rather than rowList.
        presenter.updateItems(globalSetting.rowList);
        // Selects the first row whose SE_Status is "0", either in allocated mode or when
        // itemZhuangtai is "未考". Rows lacking U_ID, itemName, itemXuehao, itemKaohao or IsVirtual
        // throw on toString().
        for (int sss = 0; sss < presenter.getItems().size(); sss++) {
            if ((allocatedFlag || presenter.getItems().get(sss).get("itemZhuangtai").equals("未考")) && presenter.getItems().get(sss).get("SE_Status").equals("0")
                    || ((allocatedFlag) && presenter.getItems().get(sss).get("SE_Status").equals("0"))) {
                presenter.setSelectedStudent(sss, presenter.getItems().get(sss).get("U_ID").toString());
                presenter.notifyDataSetChanged();
                showStudentInfo(
                        presenter.getItems().get(sss).get("itemName").toString(),
                        presenter.getItems().get(sss).get("itemXuehao").toString(),
                        presenter.getItems().get(sss).get("itemKaohao").toString());
                currentItem = presenter.getItems().get(sss).get("U_ID").toString();
                currentUserId = presenter.getItems().get(sss).get("U_ID").toString();
                currentName = presenter.getItems().get(sss).get("itemName").toString();
                currentExamNo2 = presenter.getItems().get(sss).get("itemKaohao").toString();
                currentStudentNo = presenter.getItems().get(sss).get("itemXuehao").toString();
                currentIsVirtual = presenter.getItems().get(sss).get("IsVirtual").toString();
                // IsVirtual "1" gets the role-based layout; every other value gets the main view.
                if (currentIsVirtual != null && (currentIsVirtual.equals("1"))) {
                    updateLayoutByRole();
                } else {


                    showMainView();

                }
                // currentItem and currentUserId were both just taken from the same U_ID, so this
                // path shows bottomPanel. The 20 s refresh starts only for the main user.
                if (globalSetting.getLoginInfo().IsMain.equals("1")) {
                    if (currentItem.equals(currentUserId)) {
                        bottomPanel.setVisibility(View.VISIBLE);
                    } else {
                        bottomPanel.setVisibility(View.GONE);
                    }
                    if (pollTimer == null)

                    {
                        pollTimer = new Timer();

                        pollTimer.schedule(new RefreshTask(), 0, 20000);
                    }
                }
                Log.i("onNewIntent", sss + "");
                break;
            }

            // Selection is cleared only when the loop reaches the last row and that row is not
            // "未考". A last row that is "未考" but not status "0" keeps the previous selection.
            if (sss == (presenter.getItems().size() - 1) && !presenter.getItems().get(sss).get("itemZhuangtai").equals("未考")) {
                presenter.setSelectedStudent(-1, "-1");
                presenter.notifyDataSetChanged();
            }
        }
        loadPhotoFromUserPhoto();
        loadStudentPhoto();


        // The allocation list adapter is refreshed only when AllocateCount is above 1.
        if (globalSetting.getLoginInfo().AllocateCount != null && !globalSetting.getLoginInfo().AllocateCount.equals("") && Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) > 1)

        {
            dataManager.notifyDataSetChanged();
        }


        // The extras are read only from the parameter. getIntent() still returns the original
        // intent, since setIntent is not called.
        super.onNewIntent(intent);
    }

    /**
     * Only the 5 s allocate timer stops while paused. pollTimer keeps running until onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (globalSetting.getLoginInfo().IsReadyStudent != null && globalSetting.getLoginInfo().IsReadyStudent.equals("0")) {
            if (this.refreshTimer != null) {
                this.refreshTimer.cancel();

                this.refreshTimer = null;
            }
        }

    }

    /**
     * Restarts allocate polling immediately with no delay. Non-main users get the waiting state
     * and classTitle "0" instead of the 20 s refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (globalSetting.getLoginInfo().IsReadyStudent != null && globalSetting.getLoginInfo().IsReadyStudent.equals("0")) {
            if (refreshTimer == null) {
                refreshTimer = new Timer();
                refreshTimer.schedule(new AllocateTask(), 0, 5000);
            }
        }
        if (globalSetting.getLoginInfo().IsMain != null && !globalSetting.getLoginInfo().IsMain.equals("1")) {


            hintTextD.setVisibility(View.GONE);
            showWaitingState();
            classTitle = "0";
        } else {
            if (globalSetting.getLoginInfo().IsMain != null && globalSetting.getLoginInfo().IsMain.equals("1")) {
                if (pollTimer == null)

                {
                    pollTimer = new Timer();

                    pollTimer.schedule(new RefreshTask(), 0, 20000);
                }
            }
        }
        Log.i("ResponseActivity", "onResume: ");
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        String[] split;
        // Request 110 returns a scanned code: result -1 (RESULT_OK) carries it in "SCAN_RESULT",
        // result 300 carries it in "result".
        if (i == 110) {
            String str2 = null;
            if (i2 == -1) {
                String stringExtra = intent.getStringExtra("SCAN_RESULT");
                // Codes without "^^" go through AppUtils.splitEncodedParts instead of being split
                // on the literal separator.
                if (!stringExtra.contains("^^")) {
                    split = AppUtils.splitEncodedParts(stringExtra);
                } else {
                    split = stringExtra.split("\\^\\^");
                }
                // A valid code has exactly four fields with "6" in the last; only then is the
                // first field used to bind the student.
                if (split.length == 4) {
                    if (split[3].equals("6")) {
                        str2 = split[0];
                        String str3 = split[2];
                        String str4 = split[1];
                    } else {
                        Toast.makeText(ResponseActivity.this.getApplicationContext(), "当前用户角色不是考生", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ResponseActivity.this.getApplicationContext(), "此二维码无效", Toast.LENGTH_LONG).show();
                }
            } else if (i2 == 300) {
                String stringExtra2 = intent.getStringExtra("result");
                if (!stringExtra2.contains("^^")) {
                    split = AppUtils.splitEncodedParts(stringExtra2);
                } else {
                    split = stringExtra2.split("\\^\\^");
                }
                if (split.length == 4) {
                    if (split[3].equals("6")) {
                        str2 = split[0];
                        String str5 = split[2];
                        String str6 = split[1];
                    } else {
                        Toast.makeText(ResponseActivity.this.getApplicationContext(), "当前用户角色不是考生", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ResponseActivity.this.getApplicationContext(), "此二维码无效", Toast.LENGTH_LONG).show();
                }
            }
            if (str2 != null) {
                bindStudent(str2);
            }
        }
    }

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
        contentLayout = (LinearLayout) findViewById(2131231343);
        statusIcon = (ImageView) findViewById(2131230944);
        ll_content_title = (LinearLayout) findViewById(2131231647);
        bottomLayout = (LinearLayout) findViewById(com.velmelix.webview.R.id.end);
        nameView = (TextView) findViewById(2131230735);
        numberView = (TextView) findViewById(2131230745);
        scoreText = (TextView) findViewById(2131230737);
        hintText = (TextView) findViewById(2131231537);
        listViewStudents = (ListView) findViewById(2131231327);
        headerLayout = (LinearLayout) findViewById(2131231080);
        bottomLayout4 = (LinearLayout) findViewById(2131230994);
        timer = new Timer();
        // AllocateTask first runs 5 s after setup and then every 5 s, on the Timer's own
        // background thread rather than the UI thread.
        timer.schedule(new AllocateTask(), 5000L, 5000L);
        countText3 = (TextView) findViewById(2131230996);
        bottomPanel = (LinearLayout) findViewById(2131230995);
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
        emptyPanel = (LinearLayout) findViewById(2131231141);
        bottomLayout2 = (LinearLayout) findViewById(2131230940);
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
                for (int i = 0; i < getAllStudents(ResponseActivity.this).size(); i++) {
                    if (((HashMap) getAllStudents(ResponseActivity.this).get(i)).get("SE_Status").toString().equals("3") || ((HashMap) getAllStudents(ResponseActivity.this).get(i)).get("itemZhuangtai").toString().equals("已考")) {
                        if (((HashMap) getAllStudents(ResponseActivity.this).get(i)).get("SI_ID") != null) {
                            if (getPendingText(ResponseActivity.this).equals("")) {
                                setPendingText(ResponseActivity.this, ((HashMap) getAllStudents(ResponseActivity.this).get(i)).get("SI_ID").toString());
                            } else {
                                setPendingText(ResponseActivity.this, getPendingText(ResponseActivity.this) + "," + ((HashMap) getAllStudents(ResponseActivity.this).get(i)).get("SI_ID").toString());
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
        bottomLayout4.setOnClickListener(new View.OnClickListener() {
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
        bottomLayout5 = (LinearLayout) findViewById(2131230943);
        bottomLayout5.setOnClickListener(new View.OnClickListener() {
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
                    for (int i = 0; i < getScoreManager(ResponseActivity.this).getItems().size(); i++) {
                        setClassTitle(ResponseActivity.this, ((HashMap) getScoreManager(ResponseActivity.this).getItems().get(0)).get("SE_Status").toString());
                        if (getExamName(ResponseActivity.this) != null && !getExamName(ResponseActivity.this).equals("")) {
                            setExamName(ResponseActivity.this, getExamName(ResponseActivity.this) + "," + ((HashMap) getScoreManager(ResponseActivity.this).getItems().get(i)).get("U_ID").toString());
                        } else {
                            setExamName(ResponseActivity.this, ((HashMap) getScoreManager(ResponseActivity.this).getItems().get(i)).get("U_ID").toString());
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
                                        // For a real start (canSubmit false), the dialog labels come
                                        // from the rowList row whose U_ID equals the exam name. Both
                                        // stay empty for a simulation or when no row matches. rowList U_IDs
                                        // must be Strings, or the cast throws ClassCastException.
                                        if (!getCanSubmit(ResponseActivity.this)) {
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
                                if (!getCanSubmit(ResponseActivity.this)) {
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
        controlLayout = (LinearLayout) findViewById(2131231616);
        controlLayout.setOnClickListener(new View.OnClickListener() { // 扫码换人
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
                                getScoreManager(ResponseActivity.this).updateItems(getQueryList(ResponseActivity.this));
                            }
                            showStudentInfo(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("itemName").toString(), ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("itemXuehao").toString(), ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("itemKaohao").toString());
                            // The upper panel is shown only when the clicked row is the current
                            // student (getStudentName) and the examiner is main. Clicking any other
                            // row hides it.
                            if (!((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("U_ID").toString().equals(getStudentName(ResponseActivity.this))) {
                                getUpperLayout(ResponseActivity.this).setVisibility(View.GONE);
                            } else {
                                if (getGlobalSetting(ResponseActivity.this).getLoginInfo().IsMain.equals("1")) {
                                    getUpperLayout(ResponseActivity.this).setVisibility(View.VISIBLE);
                                }
                            }
                            setExamName(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("U_ID").toString());
                            setSubject(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("itemName").toString());
                            setSchool(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("itemKaohao").toString());
                            setGrade(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("itemXuehao").toString());
                            setClassTitle(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(position)).get("SE_Status").toString());
                            updateLabels(ResponseActivity.this);
                            clearState(ResponseActivity.this);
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
        allocateLayout = (LinearLayout) findViewById(2131231455);
        ll_bottom_left = (LinearLayout) findViewById(2131231456);
        extraPanel = (LinearLayout) findViewById(2131231397);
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
                            if (getCanSubmit(ResponseActivity.this) == false) {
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
                if (AppUtils.isNetworkAvailable(ResponseActivity.this)) {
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
        // cachedMarkSheet starts false and only the simulation path sets it. INVISIBLE rather than
        // GONE keeps the bottom layout's spacing.
        if (cachedMarkSheet) {
            ll_bottom_two.setVisibility(View.INVISIBLE);
            ll_bottom_three.setVisibility(View.INVISIBLE);
            ll_content.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // Caches the selected row's fields, so the row must hold U_ID, itemName, itemKaohao,
        // itemXuehao and SE_Status. SE_Status is kept in classTitle.
        currentUserId = presenter.getItems().get(position).get("U_ID").toString();
        currentName = presenter.getItems().get(position).get("itemName").toString();
        currentExamNo2 = presenter.getItems().get(position).get("itemKaohao").toString();
        currentStudentNo = presenter.getItems().get(position).get("itemXuehao").toString();
        classTitle = presenter.getItems().get(position).get("SE_Status").toString();
        loadPhotoFromUserPhoto();
        loadStudentPhoto();
        showStudentInfo(
                presenter.getItems().get(position).get("itemName").toString(),
                presenter.getItems().get(position).get("itemXuehao").toString(),
                presenter.getItems().get(position).get("itemKaohao").toString());
    }

    /**
     * 选择的哪道题
     */
    @Override
    public void onSelectSingle(String qu_code) {
        // qu_code holds one index, or several comma-separated indices, into the pending question
        // list. All three ids are cleared first, so they are rebuilt from scratch on each
        // selection.
        markSheetId = "";
        questionCode = "";
        questionId = "";
        // Ids are joined with commas in qu_code order, e.g. "0,2" gives MS_ID of item 0, a comma,
        // then MS_ID of item 2. An index past the list end matches no j and is skipped here.
        if (qu_code.contains(",")) {//评多题
            String[] test = qu_code.split(",");
            for (int i = 0; i < test.length; i++) {
                for (int j = 0; j < globalSetting.getPendingQuestionList().size(); j++) {
                    // The Integer is unboxed when compared with int j, so this compares values.
                    if (Integer.valueOf(qu_code.split(",")[i]) == j) {
                        if (markSheetId.equals("")) {
                            markSheetId = globalSetting.getPendingQuestionList().get(j).MS_ID;
                        } else {
                            markSheetId += "," + globalSetting.getPendingQuestionList().get(j).MS_ID;
                        }
                        if (questionCode.equals("")) {
                            questionCode = globalSetting.getPendingQuestionList().get(j).Qu_Code;
                        } else {
                            questionCode += "," + globalSetting.getPendingQuestionList().get(j).Qu_Code;
                        }
                        if (questionId.equals("")) {
                            questionId = globalSetting.getPendingQuestionList().get(j).Qu_ID;
                        } else {
                            questionId += "," + globalSetting.getPendingQuestionList().get(j).Qu_ID;
                        }
                    }
                }
            }
        } else {//评一道题
            // A single index must be within the list, or get throws IndexOutOfBoundsException.
            questionId = globalSetting.getPendingQuestionList().get(Integer.parseInt(qu_code)).Qu_ID;
            questionCode = globalSetting.getPendingQuestionList().get(Integer.parseInt(qu_code)).Qu_Code;
            markSheetId = globalSetting.getPendingQuestionList().get(Integer.parseInt(qu_code)).MS_ID;
        }
        // With time switch flag 1, markSheetId must equal the MS_ID of some entry in
        // mark_sheet_list. If none matches, the error dialog is shown and nothing launches.
        if (Integer.valueOf(globalSetting.getTimeSwitchFlag()) == 1) {
            for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                if (markSheet.mark_sheet_list.get(j).MS_ID.equals(markSheetId)) {
                    break;
                } else {
                    if (j == markSheet.mark_sheet_list.size() - 1) {
                        if (!markSheet.mark_sheet_list.get(j).MS_ID.equals(markSheetId)) {
                            showErrorDialog();
                            return;
                        }
                    }
                }
            }
        } else {
            // For any other flag, the chosen sheets are collected in selection order and stored. A
            // missing id aborts, as in openScoreByItem.
            MarkSheet markSheets = new MarkSheet();
            markSheets.mark_sheet_list = new ArrayList<>();
            String[] abc = markSheetId.split(",");
            for (int i = 0; i < abc.length; i++) {
                for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                    if (abc[i].equals(markSheet.mark_sheet_list.get(j).MS_ID)) {
                        markSheets.mark_sheet_list.add(markSheet.mark_sheet_list.get(j));
                        break;
                    } else {
                        if (j == markSheet.mark_sheet_list.size() - 1) {
                            showErrorDialog();
                            return;
                        }
                    }
                }
            }
            globalSetting.setMarkSheet(markSheets);
        }
        // A cached mark sheet launches scoring at once for a placeholder student with userID "-1".
        // Otherwise startScoring takes over.
        if (cachedMarkSheet) {
            if (globalSetting.getTimeSwitchFlag().equals("1")) {
                // AllocateCount "1" scores one placeholder in ScoreActivity. Any other count goes
                // to the group screen.
                if (globalSetting.getLoginInfo().AllocateCount.equals("1")) {//需要直接跳转到评分页面
                    Intent intent = new Intent(this, ScoreActivity.class);
                    intent.putExtra("Qu_ID", questionId);//要评的试卷套卷ID
                    intent.putExtra("Qu_Code", questionCode);
                    intent.putExtra("userName", "张三");
                    intent.putExtra("userNumber", "zhangsan");
                    intent.putExtra("userID", "-1");
                    Bundle bundle = new Bundle();
                    bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                    bundle.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                    intent.putExtra("bundle", bundle);
                    globalSetting.setUserName(markSheetId);//设置的是MarkSheetID
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ScoreForGroupNewActivity.class);
                    intent.putExtra("position", 0);
                    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                    // One placeholder row is built per allocated slot, with U_ID -1, -2, and so
                    // on. For example, AllocateCount "3" gives -1, -2, -3. Qu_ID and Qu_Code are
                    // added only on the first pass, so a count of 0 sends none.
                    for (int i = 0; i < Integer.valueOf(globalSetting.getLoginInfo().AllocateCount); i++) {
                        if (i == 0) {
                            intent.putExtra("Qu_ID", questionId);//要评的试卷套卷ID
                            intent.putExtra("Qu_Code", questionCode);
                        }
                        HashMap<String, Object> item = new HashMap<String, Object>();
                        item.put("itemName", "张三" + (i + 1));
                        item.put("itemXuehao", "zhangsan" + (i + 1));
                        item.put("MS_ID", markSheetId);//要评的考生评分单ID（试卷ID）
                        item.put("U_ID", -(i + 1));//要评的考生账号ID
                        item.put("itemZhuangtai", "未考");
                        list.add(item);
                    }
                    intent.putExtra("userID", "-1");
                    intent.putExtra("data", list);
                    Bundle bundle = new Bundle();
                    bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                    bundle.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            } else {
                //找到这道题设置MarkSheet　集合
                MarkSheet markSheets = new MarkSheet();
                // Same subset rules as above, applied before opening
                // OsceNowScoresPreviousNextActivity.
                markSheets.mark_sheet_list = new ArrayList<>();
                String[] abc = markSheetId.split(",");
                for (int i = 0; i < abc.length; i++) {
                    for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                        if (abc[i].equals(markSheet.mark_sheet_list.get(j).MS_ID)) {
                            markSheets.mark_sheet_list.add(markSheet.mark_sheet_list.get(j));
                            break;
                        } else {
                            if (j == markSheet.mark_sheet_list.size() - 1) {
                                showErrorDialog();
                                return;
                            }
                        }
                    }
                }
                globalSetting.setMarkSheet(markSheets);
                Intent intent = new Intent(this, OsceNowScoresPreviousNextActivity.class);
                Bundle bundle = new Bundle();
                SimpleDateFormat sd = new SimpleDateFormat("MM-dd HH:mm:ss");
                bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                bundle.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                intent.putExtra("bundle", bundle);
                intent.putExtra("Qu_ID", questionId);//要评的试卷套卷ID
                intent.putExtra("userName", "张三");
                intent.putExtra("userNumber", "zhangsan");
                intent.putExtra("userID", "-1");
                intent.putExtra("Qu_Code", questionCode);
                startActivity(intent);
            }
        } else {
            startScoring();
        }
    }

    @Override
    public void onStudentSelected(String studentId, final String itemName) {
        // Asks for confirmation before the selected student is reported to the server as absent.
        // Nothing is sent if the user picks "否".
        AlertDialog.Builder alterDiaglog = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_LIGHT); // 先得到构造器
        alterDiaglog.setMessage("是否要将考生"+itemName+"设为未到？"); // 设置提示信息
        alterDiaglog.setTitle("提示"); // 设置标题
        alterDiaglog.setPositiveButton("是",
                new DialogInterface.OnClickListener() { // 设置确定按钮

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //写上认为按下确定键后要执行的事件
                        Gson gson = new Gson();
                        SharedPreferences sharedPref = getSharedPreferences("user_info", MODE_PRIVATE);
                        String ipno = sharedPref.getString("ipconfig", null);
                        String http_url = sharedPref.getString("ipPrefix", "http://") + ipno + "/AppDataInterface/HandScore.aspx/MultiResponseStudentNotArrive";
                        ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.B) Ion.with(getApplicationContext())
                                .load(http_url))
                                .setTimeout(5000)
                                .setMultipartParameter("E_ID", getGlobalSetting(ResponseActivity.this).getLoginInfo().E_ID)
                                .setMultipartParameter("ES_ID", getGlobalSetting(ResponseActivity.this).getLoginInfo().ES_ID)
                                .setMultipartParameter("Student_ID", studentId))
                                .setMultipartParameter("token", getGlobalSetting(ResponseActivity.this).getLoginInfo().token))
                                .asJsonObject()
                                .setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(final Exception e, final JsonObject jsonElements) {
                                        // On a network error the list is not refreshed and the
                                        // selection does not move.
                                        if (e != null) {
                                            Toast.makeText(getGlobalSetting(ResponseActivity.this), "请检查网络", Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        String content = jsonElements.get("result").getAsString();
                                        // Only "1" means the server accepted the change and "-99"
                                        // means the login expired; any other result leaves the
                                        // list and the selection as they were.
                                        if(content !=null &&  content.equals("1")){
                                            // Returns to page 0 before the list is refreshed and
                                            // the selection is adjusted.
                                            applyPage(ResponseActivity.this, 0);
                                            getPresenter(ResponseActivity.this).updateItems(getPresenter(ResponseActivity.this).getItems());
                                            if(getIsMain(ResponseActivity.this)){
                                                // The selected position must be at least 1 for the
                                                // previous row to be read; the checks against 0 and
                                                // -1 come first so the get(position - 1) only runs
                                                // when that holds.
                                                if(getPresenter(ResponseActivity.this).getSelectedPosition()!=0&&getPresenter(ResponseActivity.this).getSelectedPosition()!=-1
                                                        &&getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()-1).get("SE_Status").equals("0")){
                                                    showStudentInfo(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemName").toString(),
                                                            getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemXuehao").toString(),
                                                            getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemKaohao").toString()
                                                    );
                                                    setExamName(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("U_ID").toString());
                                                    setSubject(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemName").toString());
                                                    setSchool(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemKaohao").toString());
                                                    setGrade(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemXuehao").toString());

                                                } else{
                                                    // Passing -1 and "-1" clears the selection, so no
                                                    // student is shown as current.
                                                    getPresenter(ResponseActivity.this).setSelectedStudent(-1,"-1");
                                                }
                                            }else{
                                                // Outside the main mode, the selection moves on to
                                                // the next row unless it is already on the last one.
                                                // With 5 rows, positions 0 to 3 advance and position
                                                // 4 goes to the branch below.
                                                if(getPresenter(ResponseActivity.this).getSelectedPosition() < getPresenter(ResponseActivity.this).getItems().size()-1){
                                                    getPresenter(ResponseActivity.this).setSelectedStudent(getPresenter(ResponseActivity.this).getSelectedPosition()+1,getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()+1).get("U_ID").toString());
                                                    showStudentInfo(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemName").toString(),
                                                            getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemXuehao").toString(),
                                                            getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemKaohao").toString()
                                                    );
                                                    setStudentName(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("U_ID").toString());
                                                    setExamName(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("U_ID").toString());
                                                    setSubject(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemName").toString());
                                                    setSchool(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemKaohao").toString());
                                                    setGrade(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemXuehao").toString());

                                                }else if(getPresenter(ResponseActivity.this).getSelectedPosition()!=0&&
                                                        getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()-1).get("itemZhuangtai").equals("未考")
                                                ){
                                                    showStudentInfo(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemName").toString(),
                                                            getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemXuehao").toString(),
                                                            getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemKaohao").toString()
                                                    );
                                                    setExamName(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("U_ID").toString());
                                                    setSubject(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemName").toString());
                                                    setSchool(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemKaohao").toString());
                                                    setGrade(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemXuehao").toString());
                                                }else{
                                                    getPresenter(ResponseActivity.this).setSelectedStudent(-1,"-1");
                                                }
                                            }

                                        }else if (content !=null && content.equals("-99")) {
                                            // 3 is the value of AlertDialog.THEME_HOLO_LIGHT, the
                                            // same theme as the confirmation dialog.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, 3);
                                            builder.setMessage("用户登录已过期，请重新登录");
                                            // The dialog cannot be dismissed, so the only way out
                                            // is the button that opens the login screen.
                                            builder.setCancelable(false);
                                            builder.setTitle("错误");
                                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(ResponseActivity.this,LoginActivity.class);
                                                    startActivity(intent);
                                                    // Finishing removes this screen from the back stack,
                                                    // so Back from the login screen does not return here
                                                    // with the expired session.
                                                    finish();
                                                }
                                            });
                                            builder.show();
                                        }
                                        }
                                });

                    }
                });
        alterDiaglog.setNegativeButton("否",
                new DialogInterface.OnClickListener() { // 设置取消按钮

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 关闭提示框
                        dialog.dismiss();
                    }

                });
        alterDiaglog.create().show();
    }

    @Override
    public void onSubmit(String positionStr, String qualityStr) {
        Intent intent = new Intent(this, ScoreActivity.class);
        Bundle bundle = new Bundle();

        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
        // Minutes are turned into milliseconds, and a fractional value is allowed. For example
        // "15" gives 15 × 60 × 1000 = 900000 ms and "1.5" gives 90000 ms. A non-numeric value
        // throws NumberFormatException, and the cast to long drops any fraction of a millisecond.
        bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60.0F * 1000.0F));//考试时间
        // 评分时间读秒间隔
        bundle.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60.0F * 1000.0F));
        intent.putExtra("bundle", bundle);
        // Parsing and turning the value back into text normalizes it, so "007" is sent as "7". A
        // value that is not an integer throws NumberFormatException here.
        intent.putExtra("MarkSheet_position", "" + Integer.valueOf(positionStr));
        startActivity(intent);
    }

    /**
     * Builds three comma-joined lists (MS_ID, Qu_Code, Qu_ID) from the pending questions whose
     * MS_ID is in a selected group. It checks them against markSheet, then opens a scoring screen
     * when the sheet is cached, or calls startScoring otherwise. The nth entry of each list comes
     * from the same question, so the three stay aligned.
     */
    @Override
    public void submit(List<LinkedHashSet<String>> groupedScoreList) {
        // Reset so a second submit does not append onto the previous selection.
        markSheetId="";
        questionCode="";
        questionId="";
        List<StudentInfo.ques_list> pendingQuestionList = new ArrayList<StudentInfo.ques_list>();
        List<StudentInfo.ESPackageList> esPackageList = globalSetting.getEsPackageList();
        List<StudentInfo.ques_list> ques_list = globalSetting.getPendingQuestionList();

        //取出属于当前试卷包的题目
        for (int k2 = 0; k2 < esPackageList.size(); k2++) {
            // Keeps only questions whose PaId matches a package. The order is package first, then
            // question, and a question matching two packages is added twice.
            for (int k = 0; k < ques_list.size(); k++) {
                if (ques_list.get(k).PaId.equals(esPackageList.get(k2).PaId)) {
                    pendingQuestionList.add(ques_list.get(k));
                }
            }
        }


        //按选中的评分表拼接逗号分隔的 MS_ID、Qu_Code、Qu_ID
        for (int i=0;i<pendingQuestionList.size();i++){
            // The output follows the order of pendingQuestionList, not the order the groups were
            // picked. An MS_ID found in more than one group is appended once per match. Example:
            // questions with MS_ID 7 and 9, both selected, give "7,9".
            for (int i2 = 0; i2 < groupedScoreList.size(); i2++) {
                List<String> list = new ArrayList<String>(groupedScoreList.get(i2));
                for (int j=0;j<groupedScoreList.get(i2).size();j++){
                    if (list.get(j).equals(pendingQuestionList.get(i).MS_ID)){
                        if (markSheetId.equals("")){
                            markSheetId=pendingQuestionList.get(i).MS_ID;
                        }else {
                            markSheetId=markSheetId+","+pendingQuestionList.get(i).MS_ID;
                        }
                        if (questionCode.equals("")){
                            questionCode=pendingQuestionList.get(i).Qu_Code;
                        }else {
                            questionCode=questionCode+","+pendingQuestionList.get(i).Qu_Code;
                        }
                        if (questionId.equals("")){
                            questionId=pendingQuestionList.get(i).Qu_ID;
                        }else {
                            questionId=questionId+","+pendingQuestionList.get(i).Qu_ID;
                        }
                    }
                }
            }
        }

        // With the flag at 1, the whole joined string must equal one MS_ID, so a two-sheet
        // selection such as "7,9" matches no entry and shows the error. Integer.valueOf throws
        // NumberFormatException for non-numeric text. An empty mark_sheet_list skips the loop, so
        // no error is shown.
        if (Integer.valueOf(globalSetting.getTimeSwitchFlag())==1){
            int aaaaaa=0;
            for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
                if (markSheet.mark_sheet_list.get(i).MS_ID.equals(markSheetId)){
                    break;
                }else if ( i==markSheet.mark_sheet_list.size()-1&&!markSheet.mark_sheet_list.get(i).MS_ID.equals(markSheetId)){
                    aaaaaa=1;
                    break;
                }
            }
            if (aaaaaa==1){
                showErrorDialog();
                return;
            }
        }else {
            // Every selected id must exist in markSheet. The first missing one shows the error and
            // returns before setMarkSheet, so the global sheet is never replaced by a partial
            // list. The filtered list keeps the selection order.
            MarkSheet markSheet2=new MarkSheet();
            markSheet2.mark_sheet_list=new ArrayList<>();
            String[] split = markSheetId.split(",");
            for (int i=0;i<split.length;i++){
                for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                    if (split[i].equals( markSheet.mark_sheet_list.get(j).MS_ID)){
                        markSheet2.mark_sheet_list.add(markSheet.mark_sheet_list.get(j));
                        break;
                    }else if (j==markSheet.mark_sheet_list.size()-1){
                        showErrorDialog();
                        return;
                    }
                }
            }
            globalSetting.setMarkSheet(markSheet2);
        }
        // Must be set before submit runs, since a null Boolean throws NullPointerException when
        // unboxed.
        if (cachedMarkSheet){
            // This is a text comparison, so only the exact string "1" enters here. The check above
            // parsed the value as a number, so "01" counts as 1 there but goes to the else branch
            // here.
            if (globalSetting.getTimeSwitchFlag().equals("1")){
                // An AllocateCount of "1" opens a single placeholder student with userID "-1".
                if (globalSetting.getLoginInfo().AllocateCount.equals("1")) {
                    Intent intent = new Intent(ResponseActivity.this, ScoreActivity.class);
                    intent.putExtra("Qu_ID", questionId);
                    intent.putExtra("Qu_Code", questionCode);
                    intent.putExtra("userName", "张三");
                    intent.putExtra("userNumber", "zhangsan");
                    intent.putExtra("userID", "-1");


                    Bundle bundle = new Bundle();
                    // Converts minutes from the login info to milliseconds, e.g. "1.5" gives 1.5 *
                    // 60 * 1000 = 90000. Float.valueOf throws on non-numeric text.
                    Long examElapseTime = (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60.0F * 1000.0F);

                    Long scoreElapseTime = (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60.0F * 1000.0F);

                    bundle.putLong("examElapseTime", examElapseTime);
                    bundle.putLong("scoreElapseTime", scoreElapseTime);

                    intent.putExtra("bundle", bundle);

                    // This stores the joined MS_ID list through the user name setter, not a
                    // person's name.
                    globalSetting.setUserName(markSheetId);
                    startActivity(intent);
                }else {
                    //按指派人数生成虚拟学生
                    Intent intent = new Intent(ResponseActivity.this, ScoreForGroupNewActivity.class);
                    intent.putExtra("position", 0);
                    int i2=0;
                    List<Map<String, Object>> data2 = new ArrayList<>();
                    List<Map<String, Object>> data = new ArrayList<>();
                    // Creates AllocateCount placeholder students. A count of 3 gives the name
                    // suffixes 1 to 3 and the U_IDs -1, -2, -3. A count of zero or less leaves
                    // data empty, and non-numeric text throws.
                    while (i2<Integer.valueOf(globalSetting.getLoginInfo().AllocateCount)){
                        // Qu_ID and Qu_Code are put on the intent only once, on the first pass.
                        if (i2==0){
                            intent.putExtra("Qu_ID", questionId);
                            intent.putExtra("Qu_Code", questionCode);
                        }
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // Incremented before use, so the suffixes and the negative ids start at 1.
                        i2=i2+1;
                        map.put("itemName", "张三"+i2);
                        map.put("itemXuehao", "zhangsan"+i2);
                        map.put("MS_ID", markSheetId);
                        map.put("U_ID", -i2);
                        map.put("itemZhuangtai", "未考");
                        data.add(map);
                    }

                    intent.putExtra("userID", "-1");
                    intent.putExtra("data", (Serializable) data);
                    Bundle bundle = new Bundle();
                    Long examElapseTime = (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60.0F * 1000.0F);

                    Long scoreElapseTime = (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60.0F * 1000.0F);

                    bundle.putLong("examElapseTime", examElapseTime);
                    bundle.putLong("scoreElapseTime", scoreElapseTime);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }

            }else {
                // Filters markSheet by the selected ids again. A missing id shows the error and
                // returns before the global sheet is set.
                MarkSheet markSheet2=new MarkSheet();
                markSheet2.mark_sheet_list=new ArrayList<>();
                String[] split = markSheetId.split(",");
                for (int i=0;i<split.length;i++){
                    for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                        if (split[i].equals( markSheet.mark_sheet_list.get(j).MS_ID)){
                            markSheet2.mark_sheet_list.add(markSheet.mark_sheet_list.get(j));
                            break;
                        }else if (j==markSheet.mark_sheet_list.size()-1){
                            showErrorDialog();
                            return;
                        }
                    }
                }
                globalSetting.setMarkSheet(markSheet2);

                Intent intent_s = new Intent(ResponseActivity.this, OsceNowScoresPreviousNextActivity.class);
                Bundle bundle = new Bundle();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");

                Long examElapseTime = (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60.0F * 1000.0F);

                Long scoreElapseTime = (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60.0F * 1000.0F);

                bundle.putLong("examElapseTime", examElapseTime);
                bundle.putLong("scoreElapseTime", scoreElapseTime);

                intent_s.putExtra("bundle", bundle);
                intent_s.putExtra("Qu_ID", questionId);
                intent_s.putExtra("userName", "张三");
                intent_s.putExtra("userNumber", "zhangsan");
                intent_s.putExtra("userID", "-1");
                intent_s.putExtra("Qu_Code", questionCode);
                startActivity(intent_s);//跳转
            }
            // The cached path never falls through to startScoring.
            return;
        }
        startScoring();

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

    /**
     * Starts scoring for the selected student. Guards run first: mark sheet loaded, the student's
     * sheet downloaded, students left, student present, main judge started. A group start follows
     * when AllocateCount is not 1 or no student is selected, and a single start otherwise. The
     * main judge reports to the server before launching, while other judges launch at once.
     */
    public final void startScoring() {
        // A null mark sheet passes this guard only when allocatedFlag is true, and then the sheet
        // check below is skipped. When markSheet is null, allocatedFlag is unboxed here, so it must
        // already be set.
        if (markSheet == null && allocatedFlag == false) {
            loadMarkSheetIfNotGuide();
            Toast.makeText(globalSetting, "评分表未下载成功，请稍候", Toast.LENGTH_LONG).show();
            return;
        }
        // 检查当前考生的评分表是否在已下载的评分表中
        for (int i = 0; markSheet != null && i < allStudents.size(); i++) {
            // Both halves of this test come down to a non-empty MS_ID, so IsMain does not change
            // which rows are checked. Every row must carry MS_ID and U_ID, because the get()
            // results are dereferenced directly.
            if ((globalSetting.getLoginInfo().IsMain.equals("1") && !allStudents.get(i).get("MS_ID").equals("")) || (!globalSetting.getLoginInfo().IsMain.equals("1") && !allStudents.get(i).get("MS_ID").equals(""))) {
                if (allStudents.get(i).get("U_ID").toString().equals(currentUserId)) {
                    // Row MS_ID is tested with contains(), so a row listing several ids passes
                    // when any downloaded sheet id occurs in it. For example, row "12,15" passes
                    // when only "15" was downloaded. An empty mark_sheet_list never enters the
                    // loop, so the check passes.
                    for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                        if (allStudents.get(i).get("MS_ID").toString().contains(markSheet.mark_sheet_list.get(j).MS_ID)) {
                            break;
                        }
                        // This is reached only when the last downloaded sheet also failed to
                        // match, because a match at any earlier index hits the break above first.
                        // With a one-entry list, j == 0 is both the first and the last test.
                        if (j == markSheet.mark_sheet_list.size() - 1) {
                            showErrorDialog();
                            return;
                        }
                    }
                    // Stops at the first row for this student, so later rows are not checked.
                    break;
                }
            }
        }
        // autoCall is cleared before the remaining guards, so a start refused below still leaves
        // it false.
        autoCall = false;
        Log.i("studentNoScore", pageIndex + "");
        // pageIndex 0 is read as every student in this exam having been scored, and nothing
        // further runs.
        if (pageIndex == 0) {
            Toast.makeText(ResponseActivity.this, "当前考试所有考生已评分完毕", Toast.LENGTH_SHORT).show();
            return;
        }
        if (markSheet == null && allocatedFlag == false) {
            Toast.makeText(ResponseActivity.this, "评分表正在加载中,请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        // A selected student whose SE_Status is "4" blocks the start, and the toast asks to set
        // the student as arrived first.
        for (int i = 0; i < presenter.getItems().size(); i++) {
            if (presenter.getItems().get(i).get("U_ID").toString().equals(currentUserId)
                    && presenter.getItems().get(i).get("SE_Status").equals("4")) {
                Toast.makeText(globalSetting, "请将考生设置为已到", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Non-main judges cannot start while the exam-number label still shows the text for
        // waiting on the main judge.
        if (!globalSetting.getLoginInfo().IsMain.equals("1") && examNumberText.getText().equals("等待主评委")) {
            Toast.makeText(ResponseActivity.this, "请等待主评委开始考试", Toast.LENGTH_SHORT).show();
            return;
        }
        // 分配人数不为1或未选择考生
        if (globalSetting.getLoginInfo().AllocateCount != null && (globalSetting.getLoginInfo().AllocateCount == null || globalSetting.getLoginInfo().AllocateCount.equals("") || Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) != 1 || currentUserId.equals(""))) {
            // Reached when AllocateCount is non-null and is empty, is not 1, or no student is
            // selected. A null AllocateCount goes to the single-student branch instead. A
            // non-numeric AllocateCount throws in Integer.valueOf.
            if (dataManager.getItems() != null && dataManager.getItems().size() > 0 && dataManager.getItems().get(0).get("Qu_ID").toString() != null) {
                // All items must share one question. Otherwise the start is refused and staff are
                // asked to switch the listed students to the same question.
                if (hasMixedQuestionCodes() == true) {
                    String id = "";
                    for (int i = 0; i < dataManager.getItems().size(); i++) {
                        // Names are collected only when the "nameCheck" preference exists; without
                        // it the notice shows empty brackets. nameCheck "true" lists itemName and
                        // any other value lists itemXuehao, joined by "、", e.g. "A、B".
                        if (preferences.contains("nameCheck")) {
                            String nameCheck = preferences.getString("nameCheck", null);
                            preferences.getString("numCheck", null);
                            if (nameCheck.equals("true")) {
                                if (id.equals("")) {
                                    id = dataManager.getItems().get(i).get("itemName").toString();
                                } else {
                                    id = id + "、" + dataManager.getItems().get(i).get("itemName").toString();
                                }
                            } else {
                                if (id.equals("")) {
                                    id = dataManager.getItems().get(i).get("itemXuehao").toString();
                                } else {
                                    id = id + "、" + dataManager.getItems().get(i).get("itemXuehao").toString();
                                }
                            }
                        }
                    }
                    AppUtils.showNotice("请联系考务将【" + id + "】换成相同考题", ResponseActivity.this);
                    return;
                }
            }
            // The main judge checks the mark sheet, then asks the server to begin. Navigation
            // happens only in the callback.
            if (globalSetting.getLoginInfo().IsMain.equals("1")) {
                // SwitchState "1" skips the mark-sheet check. "2" takes ms_id from the selected
                // student's item and "3" takes it from markSheetId. Any other value leaves ms_id
                // empty, which fails the check unless a downloaded sheet has an empty MS_ID.
                if (!globalSetting.getSwitchState().equals("1")) {
                    String ms_id = "";
                    if (globalSetting.getSwitchState() != null && globalSetting.getSwitchState().equals("2")) {
                        // With no items there is nothing to look up. The start ends silently,
                        // before any loading dialog is shown.
                        if (dataManager.getItems().size() == 0) {
                            return;
                        }
                        // A multi-student selection such as "a,b" is looked up by its first id
                        // only. There is no break, so if several items share that U_ID the last
                        // one's MS_ID wins.
                        if (currentUserId.contains(",")) {
                            for (int i = 0; i < dataManager.getItems().size(); i++) {
                                if (dataManager.getItems().get(i).get("U_ID").toString().equals(currentUserId.split(",")[0])) {
                                    ms_id = dataManager.getItems().get(i).get("MS_ID").toString();
                                }
                            }
                        } else {
                            for (int i = 0; i < dataManager.getItems().size(); i++) {
                                if (dataManager.getItems().get(i).get("U_ID").toString().equals(currentUserId)) {
                                    ms_id = dataManager.getItems().get(i).get("MS_ID").toString();
                                }
                            }
                        }
                    }
                    //模块考试切换计时按题时
                    if (globalSetting.getSwitchState() != null && globalSetting.getSwitchState().equals("3")) {
                        ms_id = markSheetId;
                    }
                    // This match uses exact equals(), unlike the contains() test near the top. An
                    // ms_id holding several comma-separated ids therefore never matches a single
                    // sheet. An empty mark_sheet_list skips the check and the request is still
                    // sent.
                    for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                        if (markSheet.mark_sheet_list.get(j).MS_ID.equals(ms_id)) {
                            break;
                        }
                        if (j == markSheet.mark_sheet_list.size() - 1 && !markSheet.mark_sheet_list.get(j).MS_ID.equals(ms_id)) {
                            showErrorDialog();
                            return;
                        }
                    }
                }

                // The dialog is shown before the request. The callback dismisses a loading dialog
                // first on every outcome, success or error.
                loadingDialog = AnimatedMessageDialog.showLoading(this, "正在加载数据", true, false, null);
                // 主评委连接
                final SharedPreferences sharedPreferences = this.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
                String ip = sharedPreferences.getString("ipconfig", null);
                String url = sharedPreferences.getString("ipPrefix", "http://");
                // E_Type "2" uses the single-student endpoint and "3" and "4" the multi-student
                // one. Any other type leaves url as the bare prefix.
                if (globalSetting.getLoginInfo().E_Type.equals("2")) {
                    url = url + ip + "/AppDataInterface/HandScore.aspx/SingleResponseStudentBegin";
                } else {
                    if (globalSetting.getLoginInfo().E_Type.equals("3") || globalSetting.getLoginInfo().E_Type.equals("4")) {
                        url = url + ip + "/AppDataInterface/HandScore.aspx/MultiResponseStudentBegin";
                    }
                }
                new TypeToken<SocketSendModel>() {
                }.getType();
                // Outside SwitchState "3" the ids are cleared, so the server gets empty Qu_ID and
                // MS_ID. In "3" the currently chosen question is sent. The body parameters read
                // these fields when the request is built, so this must stay above the Ion
                // call.
                if (!globalSetting.getSwitchState().equals("3")) {
                    questionId = "";
                    markSheetId = "";
                }

                // The request is asynchronous with a 5000 ms timeout. startScoring returns at
                // once, and the fields used in the callback are read when the callback runs.
                Ion.with(getApplicationContext()).load(url)
                        .setTimeout(5000)
                        .setBodyParameter("E_ID", globalSetting.getLoginInfo().E_ID)
                        .setBodyParameter("ES_ID", globalSetting.getLoginInfo().ES_ID)
                        .setBodyParameter("Student_ID", currentUserId)
                        .setBodyParameter("Qu_ID", questionId)
                        .setBodyParameter("MS_ID", markSheetId)
                        .setBodyParameter("token", globalSetting.getLoginInfo().token)
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject position) {
                                getDataAdapter(ResponseActivity.this).dismiss();
                                if (e == null) {
                                    // Only "1" proceeds, and "-99" forces a new login. Any other
                                    // result ends with the dialog dismissed and nothing shown.
                                    String state = position.get("result").getAsString();
                                    if (state != null && state.equals("1")) {

                                        Gson gson2 = new Gson();
                                        Map map2 = new HashMap<>();
                                        map2.put("Student_ID", getExamName(ResponseActivity.this));
                                        // The broadcast payload is the command word, one space and
                                        // the JSON, for example StudentBegin {"Student_ID":"a"}.
                                        String sendText = "StudentBegin " + gson2.toJson(map2);
                                        Intent intent = new Intent();
                                        intent.setAction("com.upload.BroadcastReceiver");
                                        intent.putExtra("sendContent", sendText);
                                        sendBroadcast(intent);
                                        getGlobalSetting(ResponseActivity.this).setExamNo(getExamName(ResponseActivity.this));
                                        getGlobalSetting(ResponseActivity.this).token = getExamName(ResponseActivity.this);
                                        Intent intent1 = new Intent(ResponseActivity.this, ScoreForGroupNewActivity.class);
                                        // When getIsMain is true, the guide screen opens and gets
                                        // only the exam time. Otherwise the scoring screen gets
                                        // the exam and score times plus the item list.
                                        if (getIsMain(ResponseActivity.this)) {
                                            Intent intentX = new Intent(ResponseActivity.this, ResponseGuideActivity.class);
                                            intentX.putExtra("data", getScoreManager(ResponseActivity.this).getItems());
                                            Bundle bunX = new Bundle();
                                            // Exam_Time_Num is taken as minutes and may be
                                            // fractional: "1.5" gives 1.5 * 60 * 1000 = 90000 ms.
                                            // A null or non-numeric value throws before the
                                            // activity is started.
                                            bunX.putLong("examElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Exam_Time_Num) * 60 * 1000));
                                            intentX.putExtra("bundle", bunX);
                                            startActivity(intentX);
                                        } else {
                                            intent1.putExtra("position", 0);
                                            if (!getGlobalSetting(ResponseActivity.this).getSwitchState().equals("1")) {
                                                if (getGlobalSetting(ResponseActivity.this).getSwitchState() != null && getGlobalSetting(ResponseActivity.this).getSwitchState().equals("2")) {

                                                    // questionId comes from the item matching the first
                                                    // id of a comma-separated selection.
                                                    if (getExamName(ResponseActivity.this).contains(",")) {
                                                        for (int i = 0; i < getScoreManager(ResponseActivity.this).getItems().size(); i++) {
                                                            if (getScoreManager(ResponseActivity.this).getItems().get(i).get("U_ID").toString().equals(getExamName(ResponseActivity.this).split(",")[0])) {
                                                                questionId = getScoreManager(ResponseActivity.this).getItems().get(i).get("Qu_ID").toString();
                                                            }
                                                            questionCode = getScoreManager(ResponseActivity.this).getItems().get(i).get("Qu_Code").toString();
                                                            markSheetId = getScoreManager(ResponseActivity.this).getItems().get(i).get("MS_ID").toString();
                                                        }
                                                    } else {
                                                        for (int i = 0; i < getScoreManager(ResponseActivity.this).getItems().size(); i++) {
                                                            if (getScoreManager(ResponseActivity.this).getItems().get(i).get("U_ID").toString().equals(getExamName(ResponseActivity.this))) {
                                                                questionId = getScoreManager(ResponseActivity.this).getItems().get(i).get("Qu_ID").toString();
                                                            }
                                                            questionCode = getScoreManager(ResponseActivity.this).getItems().get(i).get("Qu_Code").toString();
                                                            markSheetId = getScoreManager(ResponseActivity.this).getItems().get(i).get("MS_ID").toString();
                                                        }
                                                    }
                                                }

                                                // Qu_ID, Qu_Code and MS_ID are attached only outside
                                                // SwitchState "1".
                                                intent1.putExtra("Qu_ID", questionId);
                                                intent1.putExtra("Qu_Code", questionCode);

                                                intent1.putExtra("MS_ID", markSheetId);
                                                //模块切换计时按题
                                                if (getGlobalSetting(ResponseActivity.this).getSwitchState() != null && getGlobalSetting(ResponseActivity.this).getSwitchState().equals("3")) {
                                                    for (int i = 0; i < getScoreManager(ResponseActivity.this).getItems().size(); i++) {
                                                        getScoreManager(ResponseActivity.this).getItems().get(i).put("MS_ID", markSheetId);
                                                    }
                                                }
                                            }

                                            intent1.putExtra("data", getScoreManager(ResponseActivity.this).getItems());

                                            Bundle bun = new Bundle();
                                            new SimpleDateFormat("MM-dd HH:mm:ss");
                                            bun.putLong("examElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Exam_Time_Num) * 60 * 1000));
                                            bun.putLong("scoreElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Score_Time_Num) * 60 * 1000));
                                            intent1.putExtra("bundle", bun);
                                            startActivity(intent1);

                                        }
                                        // After a successful start the photos return to the
                                        // placeholder and the selection is cleared, so the next
                                        // start needs a new pick.
                                        getFrontImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                                        getBackImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                                        getFrontImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                                        getBackImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));

                                        setExamName(ResponseActivity.this, "");
                                        getQueryList(ResponseActivity.this).clear();
                                    } else {
                                        if (state != null && state.equals("-99")) {
                                            // The dialog is not cancelable, so the only way out is
                                            // the login screen. finish() removes this activity
                                            // from the back stack.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                            builder.setMessage("用户登录已过期，请重新登录");
                                            builder.setCancelable(false);
                                            builder.setTitle("错误");
                                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    Intent intent = new Intent(ResponseActivity.this, LoginActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            });
                                            builder.create().show();
                                        }
                                    }
                                } else {
                                    // A transport error only shows a toast. currentUserId is left
                                    // as it was, so the start can be tried again.
                                    Toast.makeText(getGlobalSetting(ResponseActivity.this), "请检查网络", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            } else {
                // Non-main judges in the group path send no request and launch at once.
                showWaitingState();
                // This is the same AllocateCount test as above, without the empty-selection case.
                // So AllocateCount "1" with no student selected lands in the single-student launch
                // below.
                if (globalSetting.getLoginInfo().AllocateCount != null && (globalSetting.getLoginInfo().AllocateCount == null
                        || globalSetting.getLoginInfo().AllocateCount.equals("")
                        || Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) != 1)) {
                    // The first item stands for all of them, relying on the same-question check
                    // above.
                    if (!globalSetting.getSwitchState().equals("1") && dataManager.getItems() != null && dataManager.getItems().size() != 0) {
                        questionId = dataManager.getItems().get(0).get("Qu_ID").toString();
                        markSheetId = dataManager.getItems().get(0).get("MS_ID").toString();
                        questionCode = dataManager.getItems().get(0).get("Qu_Code").toString();
                    }
                    globalSetting.setExamNo(currentUserId);
                    globalSetting.token = currentUserId;
                    Intent intent1 = new Intent(ResponseActivity.this, ScoreForGroupNewActivity.class);

                    // allocatedFlag is unboxed here, so it must be non-null. When true, the guide
                    // screen opens instead of scoring.
                    if (allocatedFlag) {
                        Intent intentX = new Intent(ResponseActivity.this, ResponseGuideActivity.class);
                        Bundle bunX = new Bundle();
                        bunX.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                        intentX.putExtra("bundle", bunX);
                        intentX.putExtra("data", dataManager.getItems());
                        startActivity(intentX);
                    } else {
                        intent1.putExtra("position", 0);
                        intent1.putExtra("data", dataManager.getItems());
                        // Question extras are attached only outside SwitchState "1".
                        if (!globalSetting.getSwitchState().equals("1")) {
                            intent1.putExtra("Qu_ID", questionId);
                            intent1.putExtra("Qu_Code", questionCode);
                        }
                        Bundle bun = new Bundle();
                        new SimpleDateFormat("MM-dd HH:mm:ss");
                        bun.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                        bun.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                        intent1.putExtra("bundle", bun);
                        startActivity(intent1);
                    }
                    frontImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    backImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    frontImage.setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                    backImage.setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                    // The selection and the pending list are cleared after every launch from this
                    // path.
                    currentUserId = "";
                    pendingList.clear();
                } else {
                    globalSetting.setExamNo(currentUserId);
                    globalSetting.token = currentUserId;
                    Intent intent1 = new Intent(ResponseActivity.this, ScoreActivity.class);
                    // In the single-student path the guide screen gets one row built from the
                    // current student's fields. ScoreActivity gets only the two times.
                    if (allocatedFlag) {
                        Intent intent2 = new Intent(ResponseActivity.this, ResponseGuideActivity.class);
                        ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
                        HashMap<String, Object> map = new HashMap<>();

                        map.put("itemKaohao", currentExamNo2);
                        map.put("itemName", currentName);
                        map.put("itemXuehao", currentStudentNo);
                        dataList.add(map);
                        intent2.putExtra("data", dataList);
                        startActivity(intent2);
                    } else {
                        Bundle bun = new Bundle();
                        new SimpleDateFormat("MM-dd HH:mm:ss");
                        bun.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                        bun.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                        intent1.putExtra("bundle", bun);

                        startActivity(intent1);
                    }
                    frontImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    backImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    frontImage.setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                    backImage.setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                    currentUserId = "";
                }
            }
        } else {
            Log.i("ResponseActivity", "sUID: " + currentUserId + "--firstStuId" + currentItem);
            // Selecting the student held in currentItem starts directly. Any other student goes
            // through the replace confirmation below.
            if (currentUserId.equals(currentItem)) {
                // The main judge reports the start to the server and launches only after a result
                // of "1".
                if (globalSetting.getLoginInfo().IsMain.equals("1")) {
                    loadingDialog = AnimatedMessageDialog.showLoading(this, "正在加载数据", true, false, null);
                    final SharedPreferences sharedPreferences = this.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
                    String ip = sharedPreferences.getString("ipconfig", null);
                    String url = sharedPreferences.getString("ipPrefix", "http://");
                    if (globalSetting.getLoginInfo().E_Type.equals("2")) {
                        url = url + ip + "/AppDataInterface/HandScore.aspx/SingleResponseStudentBegin";
                    } else {
                        if (globalSetting.getLoginInfo().E_Type.equals("3") || globalSetting.getLoginInfo().E_Type.equals("4")) {
                            url = url + ip + "/AppDataInterface/HandScore.aspx/MultiResponseStudentBegin";
                        }
                    }
                    new TypeToken<SocketSendModel>() {
                    }.getType();
                    if (!globalSetting.getSwitchState().equals("3")) {
                        questionId = "";
                        markSheetId = "";
                    }

                    Ion.with(getApplicationContext()).load(url)
                            .setTimeout(5000)
                            .setBodyParameter("E_ID", globalSetting.getLoginInfo().E_ID)
                            .setBodyParameter("ES_ID", globalSetting.getLoginInfo().ES_ID)
                            .setBodyParameter("Student_ID", currentUserId)
                            .setBodyParameter("Qu_ID", questionId)
                            .setBodyParameter("MS_ID", markSheetId)
                            .setBodyParameter("token", globalSetting.getLoginInfo().token)
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject position) {
                                    getDataAdapter(ResponseActivity.this).dismiss();
                                    if (e == null) {
                                        String state = position.get("result").getAsString();
                                        if (state != null && state.equals("1")) {

                                            Gson gson2 = new Gson();
                                            Map map2 = new HashMap<>();
                                            map2.put("Student_ID", getExamName(ResponseActivity.this));
                                            String sendText = "StudentBegin " + gson2.toJson(map2);
                                            Intent intent = new Intent();
                                            intent.setAction("com.upload.BroadcastReceiver");
                                            intent.putExtra("sendContent", sendText);
                                            sendBroadcast(intent);
                                            // Both are set before the rowList loops below, which
                                            // find the student's row by comparing U_ID with
                                            // globalSetting.token.
                                            getGlobalSetting(ResponseActivity.this).setExamNo(getExamName(ResponseActivity.this));
                                            getGlobalSetting(ResponseActivity.this).token = getExamName(ResponseActivity.this);
                                            if (getIsMain(ResponseActivity.this)) {
                                                Intent intent1 = new Intent(ResponseActivity.this, ResponseGuideActivity.class);
                                                ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
                                                HashMap<String, Object> map = new HashMap<>();

                                                map.put("itemKaohao", getSchool(ResponseActivity.this));
                                                map.put("itemName", getSubject(ResponseActivity.this));
                                                map.put("itemXuehao", getGrade(ResponseActivity.this));
                                                dataList.add(map);
                                                Bundle bunX = new Bundle();
                                                bunX.putLong("examElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Exam_Time_Num) * 60 * 1000));
                                                intent1.putExtra("bundle", bunX);
                                                intent1.putExtra("data", dataList);
                                                startActivity(intent1);
                                            } else {
                                                Intent intent1;
                                                // SwitchState and TimeSwitchFlag are both parsed as
                                                // integers, and a non-numeric value throws. When
                                                // both are above 1 the student goes to
                                                // OsceNowScoresPreviousNextActivity.
                                                if (Integer.valueOf(getGlobalSetting(ResponseActivity.this).getSwitchState()) > 1 && Integer.valueOf(getGlobalSetting(ResponseActivity.this).getTimeSwitchFlag()) > 1) {
                                                    // SwitchState "2" builds a per-student mark sheet
                                                    // from the row. Higher states pass the current
                                                    // question instead.
                                                    if (Integer.valueOf(getGlobalSetting(ResponseActivity.this).getSwitchState()) == 2) {
                                                        intent1 = new Intent(ResponseActivity.this, OsceNowScoresPreviousNextActivity.class);
                                                        for (HashMap map1 : getGlobalSetting(ResponseActivity.this).rowList) {
                                                            if (map1.get("U_ID").toString().equals(getGlobalSetting(ResponseActivity.this).token)) {
                                                                if (map1.get("Qu_ID") != null) {
                                                                    intent1.putExtra("Qu_ID", map1.get("Qu_ID").toString());
                                                                    intent1.putExtra("Qu_Code", map1.get("Qu_Code").toString());
                                                                }
                                                                // Builds a MarkSheet holding only the sheets named
                                                                // in the row's MS_ID, in the row's order. For
                                                                // example, "15,12" gives [15, 12], taken from the
                                                                // downloaded list. An empty downloaded list never
                                                                // enters the inner loop, so the subset stays empty
                                                                // and the launch still goes ahead.
                                                                MarkSheet markSheet1 = new MarkSheet();
                                                                markSheet1.mark_sheet_list = new ArrayList<>();
                                                                String[] doubleMarks = map1.get("MS_ID").toString().split(",");
                                                                for (int i = 0; i < doubleMarks.length; i++) {
                                                                    for (int j = 0; j < getMarkSheet(ResponseActivity.this).mark_sheet_list.size(); j++) {
                                                                        if (doubleMarks[i].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j).MS_ID)) {
                                                                            markSheet1.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j));
                                                                            break;
                                                                        }
                                                                        // A listed id that is absent from the downloaded
                                                                        // list calls updateUi. The return then leaves
                                                                        // onCompleted, so no screen is started and the exam
                                                                        // name is not cleared.
                                                                        if (j == getMarkSheet(ResponseActivity.this).mark_sheet_list.size() - 1) {
                                                                            updateUi(ResponseActivity.this);
                                                                            return;
                                                                        }
                                                                    }
                                                                }
                                                                getGlobalSetting(ResponseActivity.this).setMarkSheet(markSheet1);
                                                            }
                                                        }
                                                        Bundle bun = new Bundle();
                                                        new SimpleDateFormat("MM-dd HH:mm:ss");
                                                        bun.putLong("examElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Exam_Time_Num) * 60 * 1000));
                                                        bun.putLong("scoreElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Score_Time_Num) * 60 * 1000));
                                                        intent1.putExtra("bundle", bun);
                                                        startActivity(intent1);
                                                    } else {
                                                        intent1 = new Intent(ResponseActivity.this, OsceNowScoresPreviousNextActivity.class);
                                                        // Fields start as null, so Qu_ID and Qu_Code are
                                                        // added only when questionId was assigned at some
                                                        // point.
                                                        if (questionId != null) {
                                                            intent1.putExtra("Qu_ID", questionId);
                                                            intent1.putExtra("Qu_Code", questionCode);
                                                        }
                                                        // Writes the question into the student's rowList row
                                                        // so that later lookups by U_ID see it. U_ID is cast
                                                        // to String, so rowList must hold Strings under that
                                                        // key.
                                                        for (HashMap item : getGlobalSetting(ResponseActivity.this).rowList) {
                                                            if (((String) item.get("U_ID")).equals(getGlobalSetting(ResponseActivity.this).token)) {
                                                                item.put("Qu_ID", questionId);
                                                                item.put("Qu_Code", questionCode);
                                                            }
                                                        }
                                                        Bundle bun = new Bundle();
                                                        new SimpleDateFormat("MM-dd HH:mm:ss");
                                                        bun.putLong("examElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Exam_Time_Num) * 60 * 1000));
                                                        bun.putLong("scoreElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Score_Time_Num) * 60 * 1000));
                                                        intent1.putExtra("bundle", bun);
                                                        startActivity(intent1);
                                                    }

                                                } else {
                                                    intent1 = new Intent(ResponseActivity.this, ScoreActivity.class);
                                                    // With SwitchState "3" and flag "1", the main judge
                                                    // stores its question in the row and a non-main
                                                    // judge reads the question back from it.
                                                    if (getGlobalSetting(ResponseActivity.this).getSwitchState().equals("3") && getGlobalSetting(ResponseActivity.this).getTimeSwitchFlag().equals("1")) {
                                                        intent1.putExtra("Qu_ID", questionId);
                                                        for (HashMap item : getGlobalSetting(ResponseActivity.this).rowList) {
                                                            if (((String) item.get("U_ID")).equals(getGlobalSetting(ResponseActivity.this).token)) {
                                                                if (getGlobalSetting(ResponseActivity.this).getLoginInfo().IsMain.equals("1")) {
                                                                    item.put("Qu_ID", questionId);
                                                                    item.put("Qu_Code", questionCode);
                                                                }
                                                                if (!getGlobalSetting(ResponseActivity.this).getLoginInfo().IsMain.equals("1") && !getGlobalSetting(ResponseActivity.this).getSwitchState().equals("1")) {
                                                                    questionId = item.get("Qu_ID").toString();
                                                                }
                                                            }
                                                        }

                                                    } else {
                                                        if (getGlobalSetting(ResponseActivity.this).getSwitchState().equals("2") && getGlobalSetting(ResponseActivity.this).getTimeSwitchFlag().equals("1")) {
                                                            for (HashMap item : getGlobalSetting(ResponseActivity.this).rowList) {
                                                                if (((String) item.get("U_ID")).equals(getGlobalSetting(ResponseActivity.this).token)) {
                                                                    questionId = item.get("Qu_ID").toString();
                                                                }
                                                            }
                                                            intent1.putExtra("Qu_ID", questionId);
                                                        }
                                                    }
                                                    Bundle bun = new Bundle();
                                                    new SimpleDateFormat("MM-dd HH:mm:ss");
                                                    bun.putLong("examElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Exam_Time_Num) * 60 * 1000));
                                                    bun.putLong("scoreElapseTime", (long) (Float.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().Score_Time_Num) * 60 * 1000));
                                                    intent1.putExtra("bundle", bun);
                                                    // Outside SwitchState "3" the mark sheet id comes
                                                    // from the first record row for this student. In "3"
                                                    // the current markSheetId is used.
                                                    if (!getGlobalSetting(ResponseActivity.this).getSwitchState().equals("3")) {
                                                        for (int i = 0; i < getAllStudents(ResponseActivity.this).size(); i++) {
                                                            if (getAllStudents(ResponseActivity.this).get(i).get("U_ID").toString().equals(getExamName(ResponseActivity.this))) {
                                                                getGlobalSetting(ResponseActivity.this).setUserName(getAllStudents(ResponseActivity.this).get(i).get("MS_ID").toString());
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        getGlobalSetting(ResponseActivity.this).setUserName(markSheetId);
                                                    }
                                                    startActivity(intent1);
                                                }
                                                setExamName(ResponseActivity.this, "");
                                            }
                                        } else {
                                            if (state != null && state.equals("-99")) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                                builder.setMessage("用户登录已过期，请重新登录");
                                                builder.setCancelable(false);
                                                builder.setTitle("错误");
                                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        Intent intent = new Intent(ResponseActivity.this, LoginActivity.class);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                                builder.create().show();
                                            }
                                        }
                                    } else {
                                        Toast.makeText(getGlobalSetting(ResponseActivity.this), "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                } else {
                    // A non-main single start sends no server request. There is no break, so the
                    // last allStudents row with this U_ID sets the mark sheet id.
                    globalSetting.setExamNo(currentUserId);
                    globalSetting.token = currentUserId;
                    for (int k = 0; k < allStudents.size(); k++) {
                        if (allStudents.get(k).get("U_ID").toString().equals(currentUserId)) {
                            globalSetting.setUserName(allStudents.get(k).get("MS_ID").toString());
                        }
                    }
                    if (allocatedFlag) {
                        Intent intent2 = new Intent(ResponseActivity.this, ResponseGuideActivity.class);
                        ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
                        HashMap<String, Object> map = new HashMap<>();

                        map.put("itemKaohao", currentExamNo2);
                        map.put("itemName", currentName);
                        map.put("itemXuehao", currentStudentNo);
                        dataList.add(map);
                        Bundle bunX = new Bundle();
                        bunX.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                        intent2.putExtra("bundle", bunX);
                        intent2.putExtra("data", dataList);
                        startActivity(intent2);
                    } else {
                        Intent intent1;
                        // This is the same routing as in the main judge's callback. Both values
                        // above 1 open OsceNowScoresPreviousNextActivity with a per-student mark
                        // sheet.
                        if (Integer.valueOf(globalSetting.getSwitchState()) > 1 && Integer.valueOf(globalSetting.getTimeSwitchFlag()) > 1) {
                            intent1 = new Intent(ResponseActivity.this, OsceNowScoresPreviousNextActivity.class);
                            for (HashMap item : globalSetting.rowList) {
                                if (item.get("U_ID").toString().equals(globalSetting.token)) {
                                    if (item.get("Qu_ID") != null) {
                                        intent1.putExtra("Qu_ID", item.get("Qu_ID").toString());
                                        intent1.putExtra("Qu_Code", item.get("Qu_Code").toString());
                                    }
                                    // Collects the sheets named in the row's MS_ID in that order,
                                    // e.g. "15,12" gives [15, 12]. globalSetting receives the
                                    // subset only after every id was found.
                                    MarkSheet markSheet1 = new MarkSheet();
                                    markSheet1.mark_sheet_list = new ArrayList<>();
                                    String[] doubleMarks = item.get("MS_ID").toString().split(",");
                                    for (int i = 0; i < doubleMarks.length; i++) {
                                        for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                                            if (doubleMarks[i].equals(markSheet.mark_sheet_list.get(j).MS_ID)) {
                                                markSheet1.mark_sheet_list.add(markSheet.mark_sheet_list.get(j));
                                                break;
                                            }
                                            // A missing sheet here shows the error dialog, where
                                            // the callback paths call updateUi. The return also
                                            // skips the photo reset and leaves currentUserId set.
                                            if (j == markSheet.mark_sheet_list.size() - 1) {
                                                showErrorDialog();
                                                return;
                                            }
                                        }
                                    }
                                    globalSetting.setMarkSheet(markSheet1);
                                }
                            }
                        } else {
                            intent1 = new Intent(ResponseActivity.this, ScoreActivity.class);
                            if (globalSetting.getSwitchState().equals("3") && globalSetting.getTimeSwitchFlag().equals("1")) {
                                intent1.putExtra("Qu_ID", questionId);
                                for (HashMap item : globalSetting.rowList) {
                                    if (((String) item.get("U_ID")).equals(globalSetting.token)) {
                                        if (globalSetting.getLoginInfo().IsMain.equals("1")) {
                                            item.put("Qu_ID", questionId);
                                            item.put("Qu_Code", questionCode);
                                        }
                                        if (!globalSetting.getLoginInfo().IsMain.equals("1") && !globalSetting.getSwitchState().equals("1")) {
                                            questionId = item.get("Qu_ID").toString();
                                        }
                                    }
                                }
                                // Qu_ID is put again after the loop because a non-main judge may
                                // have replaced questionId from the row. This later putExtra
                                // overwrites the one above.
                                intent1.putExtra("Qu_ID", questionId);

                            } else {
                                if (globalSetting.getSwitchState().equals("2") && globalSetting.getTimeSwitchFlag().equals("1")) {
                                    for (HashMap item : globalSetting.rowList) {
                                        if (((String) item.get("U_ID")).equals(globalSetting.token)) {
                                            questionId = item.get("Qu_ID").toString();
                                        }
                                    }
                                    intent1.putExtra("Qu_ID", questionId);
                                }
                            }
                        }

                        Bundle bun = new Bundle();
                        new SimpleDateFormat("MM-dd HH:mm:ss");
                        bun.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                        bun.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                        intent1.putExtra("bundle", bun);
                        startActivity(intent1);
                    }
                    // Reached only if no missing sheet ended the method above.
                    frontImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    backImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    frontImage.setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                    backImage.setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                    currentUserId = "";
                }

            } else {
                // 所选考生不是当前考生时，确认后替换考生
                if (!globalSetting.getSwitchState().equals("3")) {
                    questionId = "";
                    markSheetId = "";
                }
                if (globalSetting.getSwitchState().equals("2")) {
                    for (HashMap item : globalSetting.rowList) {
                        if (((String) item.get("U_ID")).equals(globalSetting.token)) {
                            questionId = item.get("Qu_ID").toString();
                            markSheetId = item.get("MS_ID").toString();
                        }
                    }
                }
                // Picks the label for the confirmation. nameCheck "true" shows the name. Otherwise
                // numCheck "true" shows the student number, and any other value shows the exam
                // number followed by "号". Without "nameCheck" the label is empty. When nameCheck
                // is not "true", numCheck must exist or equals() throws.
                String name = "";
                if (preferences.contains("nameCheck")) {
                    String nameCheck = preferences.getString("nameCheck", null);
                    String numCheck = preferences.getString("numCheck", null);
                    if (nameCheck.equals("true")) {
                        if (currentName != null) {
                            name = currentName;
                        }
                    } else {
                        if (!numCheck.equals("true")) {
                            if (currentExamNo2 != null) {
                                name = currentExamNo2 + "号";
                            }
                        } else {
                            if (currentStudentNo != null) {
                                name = currentStudentNo;
                            }
                        }
                    }
                }

                AlertDialog.Builder alerDialog = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                alerDialog.setMessage("是否要开始" + name + "的考试？");
                alerDialog.setTitle("提示");
                // On "是" the main judge sends a replace request with the old and new student ids.
                // Other judges launch directly and broadcast the replacement themselves.
                alerDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getGlobalSetting(ResponseActivity.this).getLoginInfo().IsMain.equals("1")) {
                            SharedPreferences sharedPreferences = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
                            new Gson();
                            final String ip = sharedPreferences.getString("ipconfig", null);
                            String url = sharedPreferences.getString("ipPrefix", "http://");
                            if (getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("2")) {
                                url = url + ip + "/AppDataInterface/HandScore.aspx/SingleResponseStudentBeginReplace";
                            } else {
                                if (getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("3") || getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("4")) {
                                    url = url + ip + "/AppDataInterface/HandScore.aspx/MultiResponseStudentBeginReplace";
                                }
                            }
                            new TypeToken<SocketSendModel>() {
                            }.getType();

                            Ion.with(getApplicationContext()).load(url)
                                    .setTimeout(5000)
                                    .setBodyParameter("E_ID", getGlobalSetting(ResponseActivity.this).getLoginInfo().E_ID)
                                    .setBodyParameter("ES_ID", getGlobalSetting(ResponseActivity.this).getLoginInfo().ES_ID)
                                    .setBodyParameter("OldStudent_ID", getStudentName(ResponseActivity.this))
                                    .setBodyParameter("NewStudent_ID", getExamName(ResponseActivity.this))
                                    .setBodyParameter("Qu_ID", questionId)
                                    .setBodyParameter("MS_ID", markSheetId)
                                    .setBodyParameter("token", getGlobalSetting(ResponseActivity.this).getLoginInfo().token)
                                    .asJsonObject()
                                    .setCallback(new FutureCallback<JsonObject>() {
                                        @Override
                                        public void onCompleted(Exception e, JsonObject position) {
                                            // No loading dialog is shown on this path, so nothing
                                            // is dismissed here.
                                            if (e == null) {
                                                String state = position.get("result").getAsString();
                                                if (state != null && state.equals("1")) {
                                                    // This local shadows the activity's globalSetting
                                                    // field for the rest of the callback.
                                                    GlobalSetting globalSetting = (GlobalSetting) getApplication();
                                                    if (getIsMain(ResponseActivity.this)) {
                                                        Intent intent = new Intent(ResponseActivity.this, ResponseGuideActivity.class);
                                                        ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
                                                        HashMap<String, Object> map = new HashMap<>();

                                                        map.put("itemKaohao", getSchool(ResponseActivity.this));
                                                        map.put("itemName", getSubject(ResponseActivity.this));
                                                        map.put("itemXuehao", getGrade(ResponseActivity.this));
                                                        dataList.add(map);
                                                        Bundle bunX = new Bundle();
                                                        bunX.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                                                        intent.putExtra("bundle", bunX);
                                                        globalSetting.setExamNo(getExamName(ResponseActivity.this));
                                                        globalSetting.token = getExamName(ResponseActivity.this);
                                                        intent.putExtra("data", dataList);
                                                        startActivity(intent);
                                                    } else {
                                                        Intent intent;
                                                        // SwitchState "1" opens ScoreActivity with no
                                                        // question extras. Otherwise a TimeSwitchFlag above
                                                        // 1 opens OsceNowScoresPreviousNextActivity and any
                                                        // other value opens ScoreActivity. A non-numeric
                                                        // flag throws.
                                                        if (globalSetting.getSwitchState().equals("1")) {
                                                            intent = new Intent(ResponseActivity.this, ScoreActivity.class);
                                                        } else {
                                                            if (Integer.valueOf(globalSetting.getTimeSwitchFlag()) > 1) {
                                                                intent = new Intent(ResponseActivity.this, OsceNowScoresPreviousNextActivity.class);
                                                            } else {
                                                                intent = new Intent(ResponseActivity.this, ScoreActivity.class);
                                                            }

                                                            if (globalSetting.getSwitchState().equals("2")) {
                                                                // With flag "1" the question comes from the new
                                                                // student's row and the mark sheet id from the
                                                                // record list. There is no break, so the last
                                                                // matching record wins.
                                                                if (globalSetting.getTimeSwitchFlag().equals("1")) {
                                                                    for (HashMap item : globalSetting.rowList) {
                                                                        if (((String) item.get("U_ID")).equals(getExamName(ResponseActivity.this))) {
                                                                            questionId = item.get("Qu_ID").toString();
                                                                        }
                                                                    }
                                                                    intent.putExtra("Qu_ID", questionId);
                                                                    for (int i = 0; i < getAllStudents(ResponseActivity.this).size(); i++) {
                                                                        if (getAllStudents(ResponseActivity.this).get(i).get("U_ID").toString().equals(getExamName(ResponseActivity.this))) {
                                                                            globalSetting.setUserName(getAllStudents(ResponseActivity.this).get(i).get("MS_ID").toString());
                                                                        }
                                                                    }
                                                                } else {
                                                                    // For other flags a subset mark sheet is built from
                                                                    // the row's MS_ID, as in the start path. A missing
                                                                    // id calls updateUi and returns before launching or
                                                                    // broadcasting.
                                                                    for (HashMap item : globalSetting.rowList) {
                                                                        if (item.get("U_ID").toString().equals(getExamName(ResponseActivity.this))) {
                                                                            if (item.get("Qu_ID") != null) {
                                                                                intent.putExtra("Qu_ID", item.get("Qu_ID").toString());
                                                                                intent.putExtra("Qu_Code", item.get("Qu_Code").toString());
                                                                            }
                                                                            MarkSheet markSheet1 = new MarkSheet();
                                                                            markSheet1.mark_sheet_list = new ArrayList<>();
                                                                            String[] doubleMarks = item.get("MS_ID").toString().split(",");
                                                                            for (int i = 0; i < doubleMarks.length; i++) {
                                                                                for (int j = 0; j < getMarkSheet(ResponseActivity.this).mark_sheet_list.size(); j++) {
                                                                                    if (doubleMarks[i].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j).MS_ID)) {
                                                                                        markSheet1.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j));
                                                                                        break;
                                                                                    }
                                                                                    if (j == getMarkSheet(ResponseActivity.this).mark_sheet_list.size() - 1) {
                                                                                        updateUi(ResponseActivity.this);
                                                                                        return;
                                                                                    }
                                                                                }
                                                                            }
                                                                            globalSetting.setMarkSheet(markSheet1);
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                if (globalSetting.getSwitchState().equals("3")) {
                                                                    if (globalSetting.getTimeSwitchFlag().equals("1")) {
                                                                        intent.putExtra("Qu_ID", questionId);
                                                                        for (HashMap item : globalSetting.rowList) {
                                                                            if (((String) item.get("U_ID")).equals(getExamName(ResponseActivity.this))) {
                                                                                if (globalSetting.getLoginInfo().IsMain.equals("1")) {
                                                                                    item.put("Qu_ID", questionId);
                                                                                    item.put("Qu_Code", questionCode);
                                                                                }
                                                                                if (!globalSetting.getLoginInfo().IsMain.equals("1") && !globalSetting.getSwitchState().equals("1")) {
                                                                                    questionId = item.get("Qu_ID").toString();
                                                                                    markSheetId = item.get("MS_ID").toString();
                                                                                    questionCode = item.get("Qu_Code").toString();
                                                                                }
                                                                            }
                                                                        }
                                                                        // markSheetId keeps its current value for a main
                                                                        // judge, since only non-main judges overwrite it in
                                                                        // the loop above.
                                                                        globalSetting.setUserName(markSheetId);
                                                                        intent.putExtra("Qu_ID", questionId);
                                                                        intent.putExtra("Qu_Code", questionCode);
                                                                    } else {
                                                                        for (HashMap item : globalSetting.rowList) {
                                                                            // Inside the main-judge branch the IsMain test stops
                                                                            // this loop from assigning. The row written below
                                                                            // therefore gets the current field values.
                                                                            if (((String) item.get("U_ID")).equals(getExamName(ResponseActivity.this)) && !globalSetting.getLoginInfo().IsMain.equals("1") && !globalSetting.getSwitchState().equals("1")) {
                                                                                questionId = item.get("Qu_ID").toString();
                                                                                markSheetId = item.get("MS_ID").toString();
                                                                                questionCode = item.get("Qu_Code").toString();
                                                                            }
                                                                        }
                                                                        if (questionId != null) {
                                                                            intent.putExtra("Qu_ID", questionId);
                                                                            intent.putExtra("Qu_Code", questionCode);
                                                                        }
                                                                        for (HashMap item : globalSetting.rowList) {
                                                                            if (((String) item.get("U_ID")).equals(getExamName(ResponseActivity.this))) {
                                                                                item.put("Qu_ID", questionId);
                                                                                item.put("Qu_Code", questionCode);
                                                                                item.put("MS_ID", markSheetId);
                                                                                MarkSheet markSheet1 = new MarkSheet();
                                                                                markSheet1.mark_sheet_list = new ArrayList<>();
                                                                                // MS_ID is read back after being overwritten just
                                                                                // above, so the subset follows markSheetId rather
                                                                                // than the row's earlier value.
                                                                                String[] doubleMarks = item.get("MS_ID").toString().split(",");
                                                                                for (int i = 0; i < doubleMarks.length; i++) {
                                                                                    for (int j = 0; j < getMarkSheet(ResponseActivity.this).mark_sheet_list.size(); j++) {
                                                                                        if (doubleMarks[i].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j).MS_ID)) {
                                                                                            markSheet1.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j));
                                                                                            break;
                                                                                        }
                                                                                        if (j == getMarkSheet(ResponseActivity.this).mark_sheet_list.size() - 1) {
                                                                                            updateUi(ResponseActivity.this);
                                                                                            return;
                                                                                        }
                                                                                    }
                                                                                }
                                                                                globalSetting.setMarkSheet(markSheet1);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        // Minutes to milliseconds: "20" gives 20 * 60 * 1000
                                                        // = 1200000.
                                                        long millisecondBegin = (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000);
                                                        long millisecondEnd = (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000);
                                                        Bundle bun = new Bundle();
                                                        bun.putLong("examElapseTime", millisecondBegin);
                                                        bun.putLong("scoreElapseTime", millisecondEnd);
                                                        intent.putExtra("bundle", bun);
                                                        startActivity(intent);

                                                        // LinkedHashMap keeps OldStudent_ID ahead of
                                                        // NewStudent_ID in the JSON, for example
                                                        // StudentBeginReplace
                                                        // {"OldStudent_ID":"a","NewStudent_ID":"b"}.
                                                        Gson gson2 = new Gson();
                                                        Map map = new LinkedHashMap<>();
                                                        map.put("OldStudent_ID", getStudentName(ResponseActivity.this));
                                                        map.put("NewStudent_ID", getExamName(ResponseActivity.this));
                                                        String sendText = "StudentBeginReplace " + gson2.toJson(map);
                                                        Intent intent2 = new Intent();
                                                        intent2.setAction("com.upload.BroadcastReceiver");
                                                        intent2.putExtra("sendContent", sendText);
                                                        sendBroadcast(intent2);
                                                        // token is updated after the row lookups above,
                                                        // which match on getExamName rather than on token.
                                                        globalSetting.setExamNo(getExamName(ResponseActivity.this));
                                                        globalSetting.token = getExamName(ResponseActivity.this);
                                                    }
                                                    getFrontImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                                                    getBackImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                                                    getFrontImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                                                    getBackImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                                                    // Runs after both the guide and the scoring
                                                    // launches. The updateUi returns above skip it.
                                                    setExamName(ResponseActivity.this, "");

                                                } else {
                                                    if (state != null && state.equals("-99")) {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                                        builder.setMessage("用户登录已过期，请重新登录");
                                                        builder.setCancelable(false);
                                                        builder.setTitle("错误");
                                                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                Intent intent = new Intent(ResponseActivity.this, LoginActivity.class);
                                                                startActivity(intent);
                                                                finish();
                                                            }
                                                        });
                                                        builder.create().show();
                                                    }
                                                }
                                            } else {
                                                Toast.makeText(getGlobalSetting(ResponseActivity.this), "请检查网络", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        } else {
                            // Non-main judges send no replace request. The replacement is
                            // announced only through the broadcast after the launch.
                            GlobalSetting globalSetting = (GlobalSetting) getApplication();
                            if (getIsMain(ResponseActivity.this)) {
                                Intent intent = new Intent(ResponseActivity.this, ResponseGuideActivity.class);
                                ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
                                HashMap<String, Object> map = new HashMap<>();

                                map.put("itemKaohao", getSchool(ResponseActivity.this));
                                map.put("itemName", getSubject(ResponseActivity.this));
                                map.put("itemXuehao", getGrade(ResponseActivity.this));
                                dataList.add(map);
                                Bundle bun = new Bundle();
                                bun.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                                intent.putExtra("bundle", bun);
                                intent.putExtra("data", dataList);
                                startActivity(intent);
                            } else {
                                Intent intent;
                                if (globalSetting.getSwitchState().equals("1")) {
                                    intent = new Intent(ResponseActivity.this, ScoreActivity.class);
                                } else {
                                    if (Integer.valueOf(globalSetting.getTimeSwitchFlag()) > 1) {
                                        intent = new Intent(ResponseActivity.this, OsceNowScoresPreviousNextActivity.class);
                                    } else {
                                        intent = new Intent(ResponseActivity.this, ScoreActivity.class);
                                    }
                                    if (globalSetting.getSwitchState().equals("2")) {
                                        if (globalSetting.getTimeSwitchFlag().equals("1")) {
                                            for (HashMap item : globalSetting.rowList) {
                                                if (((String) item.get("U_ID")).equals(getExamName(ResponseActivity.this))) {
                                                    questionId = item.get("Qu_ID").toString();
                                                }
                                            }
                                            intent.putExtra("Qu_ID", questionId);
                                            for (int i = 0; i < getAllStudents(ResponseActivity.this).size(); i++) {
                                                if (getAllStudents(ResponseActivity.this).get(i).get("U_ID").toString().equals(getExamName(ResponseActivity.this))) {
                                                    globalSetting.setUserName(getAllStudents(ResponseActivity.this).get(i).get("MS_ID").toString());
                                                }
                                            }
                                        } else {
                                            for (HashMap item : globalSetting.rowList) {
                                                if (item.get("U_ID").toString().equals(getExamName(ResponseActivity.this))) {
                                                    if (item.get("Qu_ID") != null) {
                                                        intent.putExtra("Qu_ID", item.get("Qu_ID").toString());
                                                        intent.putExtra("Qu_Code", item.get("Qu_Code").toString());
                                                    }
                                                    MarkSheet markSheet1 = new MarkSheet();
                                                    markSheet1.mark_sheet_list = new ArrayList<>();
                                                    String[] doubleMarks = item.get("MS_ID").toString().split(",");
                                                    for (int i = 0; i < doubleMarks.length; i++) {
                                                        for (int j = 0; j < getMarkSheet(ResponseActivity.this).mark_sheet_list.size(); j++) {
                                                            if (doubleMarks[i].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j).MS_ID)) {
                                                                markSheet1.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j));
                                                                break;
                                                            }
                                                            if (j == getMarkSheet(ResponseActivity.this).mark_sheet_list.size() - 1) {
                                                                updateUi(ResponseActivity.this);
                                                                return;
                                                            }
                                                        }
                                                    }
                                                    globalSetting.setMarkSheet(markSheet1);
                                                }
                                            }
                                        }
                                    } else {
                                        if (globalSetting.getSwitchState().equals("3")) {
                                            if (globalSetting.getTimeSwitchFlag().equals("1")) {
                                                intent.putExtra("Qu_ID", questionId);
                                                for (HashMap item : globalSetting.rowList) {
                                                    if (((String) item.get("U_ID")).equals(getExamName(ResponseActivity.this))) {
                                                        if (globalSetting.getLoginInfo().IsMain.equals("1")) {
                                                            item.put("Qu_ID", questionId);
                                                            item.put("Qu_Code", questionCode);
                                                        }
                                                        if (!globalSetting.getLoginInfo().IsMain.equals("1") && !globalSetting.getSwitchState().equals("1")) {
                                                            questionId = item.get("Qu_ID").toString();
                                                            markSheetId = item.get("MS_ID").toString();
                                                            questionCode = item.get("Qu_Code").toString();
                                                        }
                                                    }
                                                }
                                                globalSetting.setUserName(markSheetId);
                                                intent.putExtra("Qu_ID", questionId);
                                                intent.putExtra("Qu_Code", questionCode);
                                            } else {
                                                for (HashMap item : globalSetting.rowList) {
                                                    if (((String) item.get("U_ID")).equals(getExamName(ResponseActivity.this)) && !globalSetting.getLoginInfo().IsMain.equals("1") && !globalSetting.getSwitchState().equals("1")) {
                                                        questionId = item.get("Qu_ID").toString();
                                                        markSheetId = item.get("MS_ID").toString();
                                                        questionCode = item.get("Qu_Code").toString();
                                                    }
                                                }
                                                if (questionId != null) {
                                                    intent.putExtra("Qu_ID", questionId);
                                                    intent.putExtra("Qu_Code", questionCode);
                                                }
                                                for (HashMap item : globalSetting.rowList) {
                                                    if (((String) item.get("U_ID")).equals(getExamName(ResponseActivity.this))) {
                                                        item.put("Qu_ID", questionId);
                                                        item.put("Qu_Code", questionCode);
                                                        item.put("MS_ID", markSheetId);
                                                        MarkSheet markSheet1 = new MarkSheet();
                                                        markSheet1.mark_sheet_list = new ArrayList<>();
                                                        String[] doubleMarks = item.get("MS_ID").toString().split(",");
                                                        for (int i = 0; i < doubleMarks.length; i++) {
                                                            for (int j = 0; j < getMarkSheet(ResponseActivity.this).mark_sheet_list.size(); j++) {
                                                                if (doubleMarks[i].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j).MS_ID)) {
                                                                    markSheet1.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(j));
                                                                    break;
                                                                }
                                                                if (j == getMarkSheet(ResponseActivity.this).mark_sheet_list.size() - 1) {
                                                                    updateUi(ResponseActivity.this);
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                        globalSetting.setMarkSheet(markSheet1);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                long millisecondBegin = (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000);
                                long millisecondEnd = (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000);
                                Bundle bun = new Bundle();
                                bun.putLong("examElapseTime", millisecondBegin);
                                bun.putLong("scoreElapseTime", millisecondEnd);
                                intent.putExtra("bundle", bun);
                                startActivity(intent);
                                // Sent after startActivity, with the same key order as the
                                // broadcast in the server path.
                                Gson gson2 = new Gson();
                                Map map = new LinkedHashMap<>();
                                map.put("OldStudent_ID", getStudentName(ResponseActivity.this));
                                map.put("NewStudent_ID", getExamName(ResponseActivity.this));
                                String sendText = "StudentBeginReplace " + gson2.toJson(map);
                                Intent intent1 = new Intent();
                                intent1.setAction("com.upload.BroadcastReceiver");
                                intent1.putExtra("sendContent", sendText);
                                sendBroadcast(intent1);
                                globalSetting.setExamNo(getExamName(ResponseActivity.this));
                                globalSetting.token = getExamName(ResponseActivity.this);
                            }
                            getFrontImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                            getBackImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                            getFrontImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                            getBackImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.no_head_img));
                            setExamName(ResponseActivity.this, "");
                        }
                    }
                });
                // Cancelling only closes the dialog. The ids cleared before it was shown stay
                // cleared.
                alerDialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // startScoring returns once the dialog is shown. All of the replacement work runs
                // in the button handler.
                alerDialog.create().show();
            }
        }
    }

    /**
     * Opens scoring for one examinee after a series of checks and a confirmation dialog.
     * historyItem must hold non-null itemName, itemXuehao, itemKaohao and U_ID, because each is
     * read with toString().
     */
    public final void scoreStudent(final HashMap<String, Object> historyItem) {
        String itemName = historyItem.get("itemName").toString();
        String itemXuehao = historyItem.get("itemXuehao").toString();
        String itemKaohao = historyItem.get("itemKaohao").toString();

        final String U_ID=historyItem.get("U_ID").toString();
        // Rows with an empty MS_ID are skipped. For the first row with this U_ID, at least one
        // loaded sheet ID must appear in its MS_ID, or the error dialog ends the call. A sheet
        // still loading skips this check, and the loading toast below ends the call.
        for (int i = 0; markSheet != null && i < allStudents.size(); ++i) {
            if(allStudents.get(i).get("MS_ID").equals("")){
                continue;
            }
            if (allStudents.get(i).get("U_ID").toString().equals(U_ID)) {

                // 所有评分表ID
                for (int j = 0; j < markSheet.mark_sheet_list.size(); ++j) {
                    String markSheetID = markSheet.mark_sheet_list.get(j).MS_ID;
                    // This is a substring test on the student's MS_ID string, not an exact ID
                    // match. For example, "12,15" contains "5" and "1".
                    if (!allStudents.get(i).get("MS_ID").toString().contains(markSheetID)) {
                        // The error shows only after the last sheet in the list has failed to
                        // match, and the first match breaks out. An empty mark_sheet_list skips
                        // this loop, so no error is shown.
                        if (j == markSheet.mark_sheet_list.size() - 1) {
                            showErrorDialog();
                            return;
                        }
                    } else {
                        break;
                    }
                }
                // Only the first row with a matching U_ID is checked.
                break;
            }
        }


        // autoCall is cleared before the checks below, so it stays off even when one of them
        // returns early.
        autoCall = false;

        Log.i("studentNoScore", pageIndex + "");
        // pageIndex 0 is taken to mean no examinee is left to score.
        if (pageIndex == 0) {
            Toast.makeText(ResponseActivity.this, "当前考试所有考生已评分完毕", Toast.LENGTH_SHORT).show();
            return;
        }

        // The sheet must be loaded before any lookup below walks mark_sheet_list.
        if (markSheet == null) {
            Toast.makeText(ResponseActivity.this, "评分表正在加载中,请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        // A row with this U_ID and SE_Status "4" blocks scoring until the status is changed.
        for (int j = 0; j < presenter.getItems().size(); j++) {
            if (((HashMap) presenter.getItems().get(j)).get("U_ID").toString().equals(U_ID) && ((HashMap) presenter.getItems().get(j)).get("SE_Status").equals("4")) {
                Toast.makeText(globalSetting, "请将考生设置为已到", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Because && binds tighter than ||, this runs when AllocateCount is null, or when it is
        // non-empty and U_ID is non-empty. An empty AllocateCount skips the whole block and no
        // dialog appears. A null AllocateCount lets an empty U_ID through.
        if (globalSetting.getLoginInfo().AllocateCount == null || globalSetting.getLoginInfo().AllocateCount != null && !globalSetting.getLoginInfo().AllocateCount.equals("") && !U_ID.equals(""))
        {
            // A different examinee than currentItem goes through the inline flow below. The same
            // examinee goes to ConfirmClickListener instead.
            if (!U_ID.equals(currentItem)) {
                // In switch state "3" the previous questionId and markSheetId are kept when no
                // rowList entry matches. Other states start from empty strings.
                if (globalSetting.getSwitchState().equals("3")) {

                } else {
                    questionId = "";
                    markSheetId = "";
                }
                // 获取随机分配列表中该考生的题库和评分表ID
                for (int j = 0; j < globalSetting.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                    if(globalSetting.rowList.get(j).get("U_ID").equals(U_ID))
                    {
                        questionId = globalSetting.rowList.get(j).get("Qu_ID").toString();
                        questionCode = globalSetting.rowList.get(j).get("Qu_Code").toString();
                        markSheetId = globalSetting.rowList.get(j).get("MS_ID").toString();
                        break;
                    }
                }
                if (preferences.contains("nameCheck")) {
                    String nameCheck = preferences.getString("nameCheck", null);
                    String numCheck = preferences.getString("numCheck", null);
                    if (nameCheck.equals("true")) {

                    } else if (numCheck.equals("true")) {

                    }

                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                dialog.setMessage("该考生状态已置为完成，是否去评分？");
                dialog.setTitle("提示");
                dialog.setPositiveButton("去评分", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With IsMain "1", the server is told about the start first and navigation
                        // waits for its reply. Otherwise navigation happens at once with no
                        // request.
                        if (getGlobalSetting(ResponseActivity.this).getLoginInfo().IsMain.equals("1"))
                        {
                            // The loading dialog is stored through setDataAdapter, so the callback
                            // can fetch and dismiss it.
                            setDataAdapter(ResponseActivity.this, AnimatedMessageDialog.showLoading(ResponseActivity.this, "正在加载数据", true, false, null));
                            SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                            String Uri = userInfo.getString("ipconfig", null);
                            String Ip = userInfo.getString("ipPrefix", "http://");

                            // E_Type "2" uses the single-student path, and "3" or "4" use the
                            // multi-student path. Any other type leaves Ip as the bare prefix with
                            // no host or path.
                            if (getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("2")) {
                                Ip += Uri + "/AppDataInterface/HandScore.aspx/SingleResponseStudentBegin";
                            } else if (getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("3") || getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("4")) {
                                Ip += Uri + "/AppDataInterface/HandScore.aspx/MultiResponseStudentBegin";
                            }

                            new TypeToken<SocketSendModel>() {
                            }.getType();
                            // Outside switch state "3" the IDs found in rowList above are cleared
                            // again, so this request sends empty Qu_ID and MS_ID. Only state "3"
                            // sends the looked-up values.
                            if (!getGlobalSetting(ResponseActivity.this).getSwitchState().equals("3")) {
                                questionId = "";
                                markSheetId = "";
                            }


                            // The request times out after 5000 ms. All parameters are sent as form
                            // fields, and U_ID goes out as Student_ID.
                            Ion.with(getApplicationContext())

                                    .load(Ip).setTimeout(5000)
                                    .setBodyParameter("E_ID", getGlobalSetting(ResponseActivity.this).getLoginInfo().E_ID)
                                    .setBodyParameter("ES_ID", getGlobalSetting(ResponseActivity.this).getLoginInfo().ES_ID)
                                    .setBodyParameter("Student_ID", U_ID)
                                    .setBodyParameter("Qu_ID", questionId)
                                    .setBodyParameter("MS_ID", markSheetId)
                                    .setBodyParameter("token", getGlobalSetting(ResponseActivity.this).getLoginInfo().token)

                                    .asJsonObject()
                                    .setCallback(new FutureCallback<JsonObject>() {
                                        @Override
                                        public void onCompleted(Exception e, JsonObject JO_Result) {
                                            // The loading dialog is dismissed first, on every
                                            // outcome, including network failure.
                                            getDataAdapter(ResponseActivity.this).dismiss();
                                            if (e == null) {
                                                // Only "1" navigates, and only "-99" forces a new
                                                // login. Any other result closes the loading dialog
                                                // and does nothing more.
                                                String s_result = JO_Result.get("result").getAsString();
                                                if (s_result != null && s_result.equals("1")) {
                                                    final GlobalSetting GT0 = (GlobalSetting) getApplication();
                                                    if (getIsMain(ResponseActivity.this))
                                                    {
                                                        Intent intent = new Intent(ResponseActivity.this, ResponseGuideActivity.class);
                                                        ArrayList list = new ArrayList();
                                                        HashMap map = new HashMap<>();
                                                        map.put("itemKaohao", itemKaohao);
                                                        map.put("itemName", itemName);
                                                        map.put("itemXuehao", itemXuehao);
                                                        list.add(map);

                                                        // Exam_Time_Num is minutes as text, converted to
                                                        // milliseconds. For example, "1.5" gives 90000. Text
                                                        // that is not a number makes Float.valueOf throw.
                                                        long examElapseTime = (long) (Float.valueOf(GT0.getLoginInfo().Exam_Time_Num) * 60 * 1000);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putLong("examElapseTime", examElapseTime);
                                                        intent.putExtra("bundle", bundle);
                                                        intent.putExtra("data", list);
                                                        intent.putExtra("justScore", "1");



                                                        startActivity(intent);
                                                    } else {
                                                        Intent scoreIntent;
                                                        // Switch state "1" always opens ScoreActivity and
                                                        // skips all question and sheet lookups below.
                                                        if (GT0.getSwitchState().equals("1")) {
                                                            scoreIntent = new Intent(ResponseActivity.this, ScoreActivity.class);
                                                        } else {
                                                            // The flag is parsed as an integer, so a non-numeric
                                                            // value throws here. Any flag above 1 opens the
                                                            // previous/next scoring screen.
                                                            if (Integer.valueOf(GT0.getTimeSwitchFlag()) > 1) {
                                                                scoreIntent = new Intent(ResponseActivity.this, OsceNowScoresPreviousNextActivity.class);
                                                            } else {
                                                                scoreIntent = new Intent(ResponseActivity.this, ScoreActivity.class);
                                                            }
                                                            if (GT0.getSwitchState().equals("2")) {
                                                                // This loop has no break, so when several rows share
                                                                // the U_ID the last one wins. The lookup at the top
                                                                // of the method keeps the first match instead.
                                                                if (GT0.getTimeSwitchFlag().equals("1")) {

                                                                    for (int j = 0; j < GT0.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                                                                        if(GT0.rowList.get(j).get("U_ID").equals(U_ID))
                                                                        {
                                                                            questionId = GT0.rowList.get(j).get("Qu_ID").toString();
                                                                        }
                                                                    }
                                                                    scoreIntent.putExtra("Qu_ID", questionId);
                                                                    // 查询覆盖评分表
                                                                    for (int i = 0; i < getAllStudents(ResponseActivity.this).size(); i++) {
                                                                        if (((HashMap) getAllStudents(ResponseActivity.this).get(i)).get("U_ID").toString().equals(U_ID)) {
                                                                            // setUserName receives the student's raw MS_ID
                                                                            // string, which can be comma-separated. The last
                                                                            // matching student row wins.
                                                                            GT0.setUserName(((HashMap) getAllStudents(ResponseActivity.this).get(i)).get("MS_ID").toString());
                                                                        }
                                                                    }

                                                                } else {
                                                                    // Rebuilds a MarkSheet holding only the sheets
                                                                    // listed in this row's comma-separated MS_ID, in
                                                                    // that order. For example, "7,9" picks sheets 7 and
                                                                    // 9 from the loaded list. The split does not trim,
                                                                    // so " 9" would not match "9".
                                                                    for (int j = 0; j < GT0.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                                                                        if (GT0.rowList.get(j).get("U_ID").toString().equals(U_ID)) {
                                                                            if (GT0.rowList.get(j).get("Qu_ID") != null) {
                                                                                scoreIntent.putExtra("Qu_ID", GT0.rowList.get(j).get("Qu_ID").toString());
                                                                                scoreIntent.putExtra("Qu_Code", GT0.rowList.get(j).get("Qu_Code").toString());
                                                                            }
                                                                            MarkSheet markSheetJO = new MarkSheet();
                                                                            markSheetJO.mark_sheet_list = new ArrayList();
                                                                            String[] ids = GT0.rowList.get(j).get("MS_ID").toString().split(",");
                                                                            for (int s = 0; s < ids.length; s++) {
                                                                                for (int k = 0; k < getMarkSheet(ResponseActivity.this).mark_sheet_list.size(); k++) { // 判断当前点击的评分表被撤回了吗？
                                                                                    if (ids[s].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(k).MS_ID)) {
                                                                                        markSheetJO.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(k)); // 查询覆盖的评分表list
                                                                                        break;
                                                                                    } else {
                                                                                        // An ID that matches no loaded sheet ends the flow
                                                                                        // with updateUi and starts no activity. If the
                                                                                        // loaded list is empty, the inner loop never runs,
                                                                                        // so no return happens and an empty MarkSheet is
                                                                                        // stored.
                                                                                        if (k == getMarkSheet(ResponseActivity.this).mark_sheet_list.size() - 1) { // 说明评分表被撤回了
                                                                                            // 查找评分表
                                                                                            updateUi(ResponseActivity.this);
                                                                                            return;
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                            GT0.setMarkSheet(markSheetJO);
                                                                        }
                                                                    }
                                                                }
                                                            } else if (GT0.getSwitchState().equals("3")) {
                                                                if (GT0.getTimeSwitchFlag().equals("1")) {

                                                                    // Qu_ID is put here and put again at the end of this
                                                                    // branch, after the lookup. The later value replaces
                                                                    // this one in the intent.
                                                                    scoreIntent.putExtra("Qu_ID", questionId);
                                                                    // 记录当前操作的题库ID
                                                                    for (int j = 0; j < GT0.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                                                                        if(GT0.rowList.get(j).get("U_ID").equals(U_ID))
                                                                        {
                                                                            // A main user writes the chosen question into the
                                                                            // shared row. A non-main user reads question, sheet
                                                                            // and code back from the row.
                                                                            if(GT0.getLoginInfo().IsMain.equals("1")){
                                                                                GT0.rowList.get(j).put("Qu_ID",questionId);
                                                                                GT0.rowList.get(j).put("Qu_Code",questionCode);
                                                                            }
                                                                            if (!GT0.getLoginInfo().IsMain.equals("1") && !GT0.getSwitchState().equals("1")) {
                                                                                questionId = GT0.rowList.get(j).get("Qu_ID").toString();
                                                                                markSheetId = GT0.rowList.get(j).get("MS_ID").toString();
                                                                                questionCode = GT0.rowList.get(j).get("Qu_Code").toString();
                                                                            }
                                                                        }
                                                                    }
                                                                    // 查询覆盖评分表
                                                                    GT0.setUserName(markSheetId);
                                                                    scoreIntent.putExtra("Qu_ID", questionId);
                                                                    scoreIntent.putExtra("Qu_Code", questionCode);
                                                                } else {
                                                                    for (int j = 0; j < GT0.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                                                                        if(GT0.rowList.get(j).get("U_ID").equals(U_ID) && !GT0.getLoginInfo().IsMain.equals("1") && !GT0.getSwitchState().equals("1"))
                                                                        {
                                                                            questionId = GT0.rowList.get(j).get("Qu_ID").toString();
                                                                            markSheetId = GT0.rowList.get(j).get("MS_ID").toString();
                                                                            questionCode = GT0.rowList.get(j).get("Qu_Code").toString();
                                                                        }
                                                                    }
                                                                    if (questionId != null) {
                                                                        scoreIntent.putExtra("Qu_ID", questionId);
                                                                        scoreIntent.putExtra("Qu_Code", questionCode);
                                                                    }
                                                                    // 记录当前操作的题库ID
                                                                    for (int j = 0; j < GT0.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                                                                        if(GT0.rowList.get(j).get("U_ID").equals(U_ID))
                                                                        {
                                                                            GT0.rowList.get(j).put("Qu_ID",questionId);
                                                                            GT0.rowList.get(j).put("Qu_Code", questionCode);
                                                                            GT0.rowList.get(j).put("MS_ID",markSheetId);
                                                                            MarkSheet markSheetJO=new MarkSheet();
                                                                            markSheetJO.mark_sheet_list=new ArrayList();
                                                                            String[] ids=GT0.rowList.get(j).get("MS_ID").toString().split(",");
                                                                            for(int s=0;s<ids.length;s++)
                                                                            {
                                                                                for(int k=0;k<getMarkSheet(ResponseActivity.this).mark_sheet_list.size();k++)
                                                                                { // 判断当前点击的评分表被撤回了吗？
                                                                                    if(ids[s].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(k).MS_ID))
                                                                                    {
                                                                                        markSheetJO.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(k));// 查询覆盖的评分表list
                                                                                        break;
                                                                                    }
                                                                                    else
                                                                                    {
                                                                                        if(k==getMarkSheet(ResponseActivity.this).mark_sheet_list.size()-1)
                                                                                        {// 说明评分表被撤回了
                                                                                            // 查找评分表
                                                                                            updateUi(ResponseActivity.this);
                                                                                            return;
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                            GT0.setMarkSheet(markSheetJO);
                                                                        }
                                                                    }

                                                                }
                                                            }
                                                        }
                                                        long examElapseTime = (long) (Float.valueOf(GT0.getLoginInfo().Exam_Time_Num) * 60 * 1000);
                                                        // Score_Time_Num is converted the same way. For
                                                        // example, "2" gives 120000.
                                                        long scoreElapseTime = (long) (Float.valueOf(GT0.getLoginInfo().Score_Time_Num) * 60 * 1000);

                                                        Bundle bundle = new Bundle();
                                                        bundle.putLong("examElapseTime", examElapseTime);
                                                        bundle.putLong("scoreElapseTime", scoreElapseTime);
                                                        scoreIntent.putExtra("bundle", bundle);
                                                        scoreIntent.putExtra("justScore", "1");


                                                        startActivity(scoreIntent);
                                                        // These are set right after launch. GT0.token is
                                                        // overwritten with the examinee ID, not a login
                                                        // token.
                                                        GT0.setExamNo(U_ID);
                                                        GT0.token=U_ID;

                                                    }
                                                    // The photos and exam name are reset to the
                                                    // placeholder, so this screen shows no examinee when
                                                    // the user comes back.
                                                    getBackImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                                                    getFrontImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                                                    getBackImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.image_holder_logo));
                                                    getFrontImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.image_holder_logo));
                                                    setExamName(ResponseActivity.this, "");
                                                } else if (s_result != null && s_result.equals("-99")) {
                                                    AlertDialog.Builder dialog = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                                    dialog.setMessage("用户登录已过期，请重新登录");
                                                    dialog.setCancelable(false);
                                                    dialog.setTitle("错误");
                                                    dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent intent = new Intent(ResponseActivity.this, LoginActivity.class);
                                                            startActivity(intent);
                                                            // finish() removes this screen, so back from the
                                                            // login screen does not return to an expired
                                                            // session.
                                                            finish();
                                                        }
                                                    });
                                                    dialog.create().show();
                                                }

                                            } else {
                                                Toast.makeText(getGlobalSetting(ResponseActivity.this), "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                            // The confirmation dialog closes as soon as the request is queued,
                            // without waiting for the response. Only the loading dialog waits for
                            // it.
                            dialog.dismiss();
                        } else {

                            // For a non-main user in state "3", an empty questionId means the
                            // lookup found no question. The screen is refreshed and nothing is
                            // opened. A null questionId is let through.
                            if (!getGlobalSetting(ResponseActivity.this).getLoginInfo().IsMain.equals("1") && getGlobalSetting(ResponseActivity.this).getSwitchState().equals("3")) {

                                    if (questionId!=null && questionId.equals("")) {
                                        updateUi(ResponseActivity.this);
                                        return;
                                    }

                            }
                            // This is the same navigation as the success path of the request
                            // above, run without a server call.
                            final GlobalSetting GT0 = (GlobalSetting) getApplication();
                            if (getIsMain(ResponseActivity.this))
                            {
                                Intent intent = new Intent(ResponseActivity.this, ResponseGuideActivity.class);
                                ArrayList list = new ArrayList();
                                HashMap map = new HashMap<>();
                                map.put("itemKaohao", itemKaohao);
                                map.put("itemName", itemName);
                                map.put("itemXuehao", itemXuehao);
                                list.add(map);

                                long examElapseTime = (long) (Float.valueOf(GT0.getLoginInfo().Exam_Time_Num) * 60 * 1000);
                                Bundle bundle = new Bundle();
                                bundle.putLong("examElapseTime", examElapseTime);
                                intent.putExtra("bundle", bundle);
                                intent.putExtra("data", list);
                                intent.putExtra("justScore", "1");



                                startActivity(intent);
                            } else {
                                Intent scoreIntent;
                                if (GT0.getSwitchState().equals("1")) {
                                    scoreIntent = new Intent(ResponseActivity.this, ScoreActivity.class);
                                } else {
                                    if (Integer.valueOf(GT0.getTimeSwitchFlag()) > 1) {
                                        scoreIntent = new Intent(ResponseActivity.this, OsceNowScoresPreviousNextActivity.class);
                                    } else {
                                        scoreIntent = new Intent(ResponseActivity.this, ScoreActivity.class);
                                    }
                                    // Switch state "2" resolves the question and sheets from
                                    // rowList. Flag "1" sets the user name, and other flags
                                    // rebuild the MarkSheet.
                                    if (GT0.getSwitchState().equals("2")) {
                                        if (GT0.getTimeSwitchFlag().equals("1")) {

                                            for (int j = 0; j < GT0.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                                                if(GT0.rowList.get(j).get("U_ID").equals(U_ID))
                                                {
                                                    questionId = GT0.rowList.get(j).get("Qu_ID").toString();
                                                }
                                            }
                                            scoreIntent.putExtra("Qu_ID", questionId);
                                            // 查询覆盖评分表
                                            for (int i = 0; i < getAllStudents(ResponseActivity.this).size(); i++) {
                                                if (((HashMap) getAllStudents(ResponseActivity.this).get(i)).get("U_ID").toString().equals(U_ID)) {
                                                    GT0.setUserName(((HashMap) getAllStudents(ResponseActivity.this).get(i)).get("MS_ID").toString());
                                                }
                                            }

                                        } else {
                                            for (int j = 0; j < GT0.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                                                if (GT0.rowList.get(j).get("U_ID").toString().equals(U_ID)) {
                                                    if (GT0.rowList.get(j).get("Qu_ID") != null) {
                                                        scoreIntent.putExtra("Qu_ID", GT0.rowList.get(j).get("Qu_ID").toString());
                                                        scoreIntent.putExtra("Qu_Code", GT0.rowList.get(j).get("Qu_Code").toString());
                                                    }
                                                    MarkSheet markSheetJO = new MarkSheet();
                                                    markSheetJO.mark_sheet_list = new ArrayList();
                                                    String[] ids = GT0.rowList.get(j).get("MS_ID").toString().split(",");
                                                    for (int s = 0; s < ids.length; s++) {
                                                        for (int k = 0; k < getMarkSheet(ResponseActivity.this).mark_sheet_list.size(); k++) { // 判断当前点击的评分表被撤回了吗？
                                                            if (ids[s].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(k).MS_ID)) {
                                                                markSheetJO.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(k)); // 查询覆盖的评分表list
                                                                break;
                                                            } else {
                                                                if (k == getMarkSheet(ResponseActivity.this).mark_sheet_list.size() - 1) { // 说明评分表被撤回了
                                                                    // 查找评分表
                                                                    updateUi(ResponseActivity.this);
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    GT0.setMarkSheet(markSheetJO);
                                                }
                                            }
                                        }
                                    } else if (GT0.getSwitchState().equals("3")) {
                                        if (GT0.getTimeSwitchFlag().equals("1")) {

                                            scoreIntent.putExtra("Qu_ID", questionId);
                                            // 记录当前操作的题库ID
                                            for (int j = 0; j < GT0.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                                                if(GT0.rowList.get(j).get("U_ID").equals(U_ID))
                                                {
                                                    if(GT0.getLoginInfo().IsMain.equals("1")){
                                                        GT0.rowList.get(j).put("Qu_ID",questionId);
                                                        GT0.rowList.get(j).put("Qu_Code",questionCode);
                                                    }
                                                    if (!GT0.getLoginInfo().IsMain.equals("1") && !GT0.getSwitchState().equals("1")) {
                                                        questionId = GT0.rowList.get(j).get("Qu_ID").toString();
                                                        markSheetId = GT0.rowList.get(j).get("MS_ID").toString();
                                                        questionCode = GT0.rowList.get(j).get("Qu_Code").toString();
                                                    }
                                                }
                                            }
                                            // 查询覆盖评分表
                                            GT0.setUserName(markSheetId);
                                            scoreIntent.putExtra("Qu_ID", questionId);
                                            scoreIntent.putExtra("Qu_Code", questionCode);
                                        } else {
                                            for (int j = 0; j < GT0.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                                                if(GT0.rowList.get(j).get("U_ID").equals(U_ID) && !GT0.getLoginInfo().IsMain.equals("1") && !GT0.getSwitchState().equals("1"))
                                                {
                                                    questionId = GT0.rowList.get(j).get("Qu_ID").toString();
                                                    markSheetId = GT0.rowList.get(j).get("MS_ID").toString();
                                                    questionCode = GT0.rowList.get(j).get("Qu_Code").toString();
                                                }
                                            }
                                            // questionId is null only if it was never assigned.
                                            // Qu_ID and Qu_Code are then left out of the intent.
                                            if (questionId != null) {
                                                scoreIntent.putExtra("Qu_ID", questionId);
                                                scoreIntent.putExtra("Qu_Code", questionCode);
                                            }
                                            // 记录当前操作的题库ID
                                            for (int j = 0; j < GT0.rowList.size(); j++) { // 判断当前点击项的覆盖题库
                                                if(GT0.rowList.get(j).get("U_ID").equals(U_ID))
                                                {
                                                    GT0.rowList.get(j).put("Qu_ID",questionId);
                                                    GT0.rowList.get(j).put("Qu_Code", questionCode);
                                                    GT0.rowList.get(j).put("MS_ID",markSheetId);
                                                    MarkSheet markSheetJO=new MarkSheet();
                                                    markSheetJO.mark_sheet_list=new ArrayList();
                                                    String[] ids=GT0.rowList.get(j).get("MS_ID").toString().split(",");
                                                    for(int s=0;s<ids.length;s++)
                                                    {
                                                        for(int k=0;k<getMarkSheet(ResponseActivity.this).mark_sheet_list.size();k++)
                                                        { // 判断当前点击的评分表被撤回了吗？
                                                            if(ids[s].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(k).MS_ID))
                                                            {
                                                                markSheetJO.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(k));// 查询覆盖的评分表list
                                                                break;
                                                            }
                                                            else
                                                            {
                                                                if(k==getMarkSheet(ResponseActivity.this).mark_sheet_list.size()-1)
                                                                {// 说明评分表被撤回了
                                                                    // 查找评分表
                                                                    updateUi(ResponseActivity.this);
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    GT0.setMarkSheet(markSheetJO);
                                                }
                                            }

                                        }
                                    }
                                }
                                // These are minutes converted to milliseconds, as in the request
                                // path. For example, "0.5" gives 30000.
                                long examElapseTime = (long) (Float.valueOf(GT0.getLoginInfo().Exam_Time_Num) * 60 * 1000);
                                long scoreElapseTime = (long) (Float.valueOf(GT0.getLoginInfo().Score_Time_Num) * 60 * 1000);

                                Bundle bundle = new Bundle();
                                bundle.putLong("examElapseTime", examElapseTime);
                                bundle.putLong("scoreElapseTime", scoreElapseTime);
                                scoreIntent.putExtra("bundle", bundle);
                                scoreIntent.putExtra("justScore", "1");


                                startActivity(scoreIntent);
                                GT0.setExamNo(U_ID);
                                GT0.token=U_ID;

                            }
                            getBackImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                            getFrontImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                            getBackImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.image_holder_logo));
                            getFrontImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.image_holder_logo));
                            setExamName(ResponseActivity.this, "");
                        }

                    }
                });

                // "No" only closes the dialog and leaves all fields as they are.
                dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.create().show();
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                dialog.setMessage("该考生状态已置为完成，是否去评分？");
                dialog.setTitle("提示");
                // A repeat selection of the current examinee passes the same U_ID and row to
                // ConfirmClickListener.
                dialog.setPositiveButton("去评分", new ConfirmClickListener(ResponseActivity.this,U_ID,historyItem));
                dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.create().show();
            }
        }
    }

    /**
     * The row must hold itemName, itemXuehao, itemKaohao and U_ID, because each is read with
     * toString. Routing: allocatedFlag goes to the guide screen. A switch state and time switch
     * flag both above 1 go to OsceNowScoresPreviousNextActivity. Anything else goes to
     * ScoreActivity.
     */
    public final void openScoreByItem(HashMap<String, Object> item) {
        final String name = item.get("itemName").toString();
        final String sno = item.get("itemXuehao").toString();
        final String eno = item.get("itemKaohao").toString();
        final String uid = item.get("U_ID").toString();
        if (globalSetting.getLoginInfo().IsMain.equals("1")) {
            // The main scorer only keeps a question picked in onSelectSingle when the switch state
            // is "3". In every other state the picked ids are cleared.
            if (!globalSetting.getSwitchState().equals("3")) {
                questionId = "";
                markSheetId = "";
            }
            // The next screen finds the student through globalSetting, so the exam number and
            // token are both set to U_ID before any launch.
            globalSetting.setExamNo(uid);
            globalSetting.token = uid;
            if (allocatedFlag) {
                Intent intent = new Intent(this, ResponseGuideActivity.class);
                ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                HashMap<String, Object> itemStudent = new HashMap<String, Object>();
                itemStudent.put("itemKaohao", eno);
                itemStudent.put("itemName", name);
                itemStudent.put("itemXuehao", sno);
                list.add(itemStudent);
                Bundle bundle = new Bundle();
                // Minutes are turned into milliseconds, e.g. Exam_Time_Num "1.5" gives 1.5 * 60 *
                // 1000 = 90000. A non-numeric value throws NumberFormatException.
                bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                intent.putExtra("bundle", bundle);
                intent.putExtra("data", list);
                intent.putExtra("justScore", "1");
                startActivity(intent);
            } else {
                // Both settings are parsed as integers, so each must be a numeric string.
                if (Integer.valueOf(globalSetting.getSwitchState()) > 1 && Integer.valueOf(globalSetting.getTimeSwitchFlag()) > 1) {
                    if (Integer.valueOf(globalSetting.getSwitchState()) == 2) {
                        Intent intent = new Intent(this, OsceNowScoresPreviousNextActivity.class);
                        // Only the row whose U_ID matches is used. Qu_ID and Qu_Code are forwarded
                        // only when Qu_ID is present, and Qu_Code is then expected to be present
                        // too.
                        for (HashMap<String, Object> stringObjectHashMap : globalSetting.rowList) {
                            if (stringObjectHashMap.get("U_ID").toString().equals(uid)) {
                                if (stringObjectHashMap.get("Qu_ID") != null) {
                                    intent.putExtra("Qu_ID", stringObjectHashMap.get("Qu_ID").toString());
                                    intent.putExtra("Qu_Code", stringObjectHashMap.get("Qu_Code").toString());

                                }
                                MarkSheet markSheets = new MarkSheet();
                                markSheets.mark_sheet_list = new ArrayList<>();
                                String sheetId = stringObjectHashMap.get("MS_ID").toString();
                                // MS_ID may hold several ids joined by commas. The subset keeps
                                // that order, e.g. "12,7" gives sheet 12 then sheet 7. The first
                                // id with no match in mark_sheet_list shows the error dialog and
                                // returns before any screen starts. If mark_sheet_list is empty,
                                // no id is checked and the subset stays empty.
                                String[] abc = sheetId.split(",");
                                for (int i = 0; i < abc.length; i++) {
                                    for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                                        if (abc[i].equals(markSheet.mark_sheet_list.get(j).MS_ID)) {
                                            markSheets.mark_sheet_list.add(markSheet.mark_sheet_list.get(j));
                                            break;
                                        } else {
                                            if (j == markSheet.mark_sheet_list.size() - 1) {
                                                showErrorDialog();
                                                return;
                                            }
                                        }
                                    }
                                }
                                globalSetting.setMarkSheet(markSheets);
                            }
                        }
                        Bundle bundle = new Bundle();
                        SimpleDateFormat sd = new SimpleDateFormat("MM-dd HH:mm:ss");
                        bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                        bundle.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                        intent.putExtra("bundle", bundle);
                        intent.putExtra("justScore", "1");
                        startActivity(intent);
                    } else {
                        // For switch states above 2, the question chosen in onSelectSingle is
                        // used. It is also written back into the student's row, so later reads of
                        // rowList see it.
                        Intent intent = new Intent(this, OsceNowScoresPreviousNextActivity.class);
                        if (questionId != null) {
                            intent.putExtra("Qu_ID", questionId);
                            intent.putExtra("Qu_Code", questionCode);
                        }
                        for (HashMap<String, Object> stringObjectHashMap : globalSetting.rowList) {
                            // The cast needs U_ID stored as a String here, or it throws
                            // ClassCastException.
                            if (((String) stringObjectHashMap.get("U_ID")).equals(uid)) {
                                stringObjectHashMap.put("Qu_ID", questionId);
                                stringObjectHashMap.put("Qu_Code", questionCode);
                            }
                        }
                        Bundle bundle = new Bundle();
                        bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                        bundle.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                        intent.putExtra("bundle", bundle);
                        intent.putExtra("justScore", "1");
                        startActivity(intent);
                    }

                } else {
                    Intent intent = new Intent(this, ScoreActivity.class);
                    // State "3" with flag "1": the main scorer records the chosen question in the
                    // student's row.
                    if (globalSetting.getSwitchState().equals("3") && globalSetting.getTimeSwitchFlag().equals("1")) {
                        intent.putExtra("Qu_ID", questionId);
                        for (HashMap<String, Object> stringObjectHashMap : globalSetting.rowList) {
                            if (((String) stringObjectHashMap.get("U_ID")).equals(uid)) {
                                if (globalSetting.getLoginInfo().IsMain.equals("1")) {
                                    stringObjectHashMap.put("Qu_ID", questionId);
                                    stringObjectHashMap.put("Qu_Code", questionCode);
                                }
                                if (!globalSetting.getLoginInfo().IsMain.equals("1") && !globalSetting.getSwitchState().equals("1")) {
                                    questionId = stringObjectHashMap.get("Qu_ID").toString();
                                }
                            }
                        }
                    } else {
                        // State "2" with flag "1": the question comes from the student's row
                        // instead. If several rows match, the last one wins, and Qu_ID must be
                        // present.
                        if (globalSetting.getSwitchState().equals("2") && globalSetting.getTimeSwitchFlag().equals("1")) {
                            for (HashMap<String, Object> stringObjectHashMap : globalSetting.rowList) {
                                if (((String) stringObjectHashMap.get("U_ID")).equals(uid)) {
                                    questionId = stringObjectHashMap.get("Qu_ID").toString();
                                }
                            }
                            intent.putExtra("Qu_ID", questionId);
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                    bundle.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                    intent.putExtra("bundle", bundle);
                    // globalSetting's user name carries a mark sheet id. It is the student's MS_ID
                    // from the first matching row, except in state "3", where the id chosen in
                    // onSelectSingle is used.
                    if (!globalSetting.getSwitchState().equals("3")) {
                        for (int i = 0; i < allStudents.size(); i++) {
                            if (allStudents.get(i).get("U_ID").toString().equals(uid)) {
                                globalSetting.setUserName(allStudents.get(i).get("MS_ID").toString());
                                break;
                            }
                        }
                    } else {
                        globalSetting.setUserName(markSheetId);
                    }
                    intent.putExtra("justScore", "1");
                    startActivity(intent);
                }
                // The selection is cleared after launching, so another student must be picked
                // before the next action.
                currentUserId = "";
            }
        } else {
            // The non-main scorer does not clear questionId or markSheetId. The user name takes
            // the MS_ID of the last matching student, since the loop has no break.
            globalSetting.setExamNo(uid);
            globalSetting.token = uid;
            for (int i = 0; i < allStudents.size(); i++) {
                if (allStudents.get(i).get("U_ID").toString().equals(uid)) {
                    globalSetting.setUserName(allStudents.get(i).get("MS_ID").toString());
                }
            }
            if (allocatedFlag) {
                Intent intent = new Intent(this, ResponseGuideActivity.class);
                ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                HashMap<String, Object> itemStudent = new HashMap<String, Object>();
                itemStudent.put("itemKaohao", eno);
                itemStudent.put("itemName", name);
                itemStudent.put("itemXuehao", sno);
                list.add(itemStudent);
                Bundle bundle = new Bundle();
                bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                intent.putExtra("bundle", bundle);
                intent.putExtra("data", list);
                intent.putExtra("justScore", "1");
                startActivity(intent);
            } else {
                // Same mark sheet subset rules as the main scorer's branch: a missing id shows the
                // error dialog and stops.
                if (Integer.valueOf(globalSetting.getSwitchState()) > 1 && Integer.valueOf(globalSetting.getTimeSwitchFlag()) > 1) {
                    Intent intent = new Intent(this, OsceNowScoresPreviousNextActivity.class);
                    for (HashMap<String, Object> stringObjectHashMap : globalSetting.rowList) {
                        if (stringObjectHashMap.get("U_ID").toString().equals(uid)) {
                            if (stringObjectHashMap.get("Qu_ID") != null) {
                                intent.putExtra("Qu_ID", stringObjectHashMap.get("Qu_ID").toString());
                                intent.putExtra("Qu_Code", stringObjectHashMap.get("Qu_Code").toString());

                            }
                            MarkSheet markSheets = new MarkSheet();
                            markSheets.mark_sheet_list = new ArrayList<>();
                            String sheetId = stringObjectHashMap.get("MS_ID").toString();
                            String[] abc = sheetId.split(",");
                            for (int i = 0; i < abc.length; i++) {
                                for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                                    if (abc[i].equals(markSheet.mark_sheet_list.get(j).MS_ID)) {
                                        markSheets.mark_sheet_list.add(markSheet.mark_sheet_list.get(j));
                                        break;
                                    } else {
                                        if (j == markSheet.mark_sheet_list.size() - 1) {
                                            showErrorDialog();
                                            return;
                                        }
                                    }
                                }
                            }
                            globalSetting.setMarkSheet(markSheets);
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                    bundle.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("justScore", "1");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ScoreActivity.class);
                    if (globalSetting.getSwitchState().equals("3") && globalSetting.getTimeSwitchFlag().equals("1")) {
                        intent.putExtra("Qu_ID", questionId);
                        for (HashMap<String, Object> stringObjectHashMap : globalSetting.rowList) {
                            if (((String) stringObjectHashMap.get("U_ID")).equals(uid)) {
                                if (globalSetting.getLoginInfo().IsMain.equals("1")) {
                                    stringObjectHashMap.put("Qu_ID", questionId);
                                    stringObjectHashMap.put("Qu_Code", questionCode);
                                }
                                if (!globalSetting.getLoginInfo().IsMain.equals("1") && !globalSetting.getSwitchState().equals("1")) {
                                    questionId = stringObjectHashMap.get("Qu_ID").toString();
                                }
                            }
                        }
                        // This put runs after the loop, so it replaces the earlier Qu_ID with any
                        // value read from the row.
                        intent.putExtra("Qu_ID", questionId);
                    } else {
                        if (globalSetting.getSwitchState().equals("2") && globalSetting.getTimeSwitchFlag().equals("1")) {
                            for (HashMap<String, Object> stringObjectHashMap : globalSetting.rowList) {
                                if (((String) stringObjectHashMap.get("U_ID")).equals(uid)) {
                                    questionId = stringObjectHashMap.get("Qu_ID").toString();
                                }
                            }
                            intent.putExtra("Qu_ID", questionId);
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60 * 1000));
                    bundle.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60 * 1000));
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("justScore", "1");
                    startActivity(intent);
                }
            }
            // The photo views are reset to the default image only on this non-main path.
            backImage.setScaleType(ImageView.ScaleType.FIT_XY);
            frontImage.setScaleType(ImageView.ScaleType.FIT_XY);
            backImage.setImageDrawable(getResources().getDrawable(2131165669));
            frontImage.setImageDrawable(getResources().getDrawable(2131165669));
            currentUserId = "";
        }
    }

    /**
     * A non-main scorer on an allocated exam gets the start button layout hidden. A null IsMain
     * leaves it visible. The label, colour and icons are then reset either way.
     */
    public final void resetStartButton() {
        if (allocatedFlag) {
            if (globalSetting.getLoginInfo().IsMain != null && !globalSetting.getLoginInfo().IsMain.equals("1")) {
                bottomLayout5.setVisibility(View.GONE);
            }
        }
        examNumberText.setText("开始考试");
        examNumberText.setTextColor(getResources().getColor(2131034482));
        statusIcon.setBackgroundResource(2131165325);
        bottomLayout5.setBackgroundResource(2131165632);
    }

    public final void startCallCountdown() {
        for (int i = 0; i < presenter.getItems().size(); i++) {
            // SE_Status "4" blocks the call until the student is marked as arrived. The value must
            // be stored as a String for equals to match.
            if (presenter.getItems().get(i).get("U_ID").toString().equals(currentUserId) && presenter.getItems().get(i).get("SE_Status").equals("4")) {
                Toast.makeText(globalSetting, "请将考生设置为已到", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (pageIndex == 0) {
            Toast.makeText(this, "当前考试所有考生已评分完毕", Toast.LENGTH_SHORT).show();
        } else {
            bottomLayout4.setClickable(false);
            // 10-second countdown that ticks every 10 ms. The label shows whole seconds, e.g. 9990
            // ms left shows "9秒". On finish the label is restored and the name layout becomes
            // clickable again.
            countDownTimer = new CountDownTimer(10000, 10) {
                @Override
                public void onTick(long millisUntilFinished) {
                    ResponseActivity.getNameLayout(ResponseActivity.this).setBackgroundResource(2131165353);
                    ResponseActivity.getNameLabel(ResponseActivity.this).setText(millisUntilFinished / 1000 + "秒");

                }

                @Override
                public void onFinish() {
                    ResponseActivity.getNameLayout(ResponseActivity.this).setBackgroundResource(2131165353);
                    ResponseActivity.getNameLabel(ResponseActivity.this).setText("呼叫考生");
                    ResponseActivity.getNameLayout(ResponseActivity.this).setClickable(true);

                }
            };
            countDownTimer.start();
            // The call request goes out right after the countdown starts. The countdown does not
            // wait for the response.
            sendCallWrite();
        }
    }

    public final void sendCallWrite() {
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // No request is sent until a server address has been saved under "ipconfig".
        if (sharedPreferences.contains("ipconfig")) {

            String ipconfig = sharedPreferences.getString("ipconfig", null);
            String ipPrefix = sharedPreferences.getString("ipPrefix", "http://");
            String path = "/AppDataInterface/ExamInfoShow.aspx/CallWrite";
            String url = ipPrefix + ipconfig + path;
            Builders.Any.U builder =
                    (Builders.Any.U) ((Builders.Any.B) Ion.with(getApplicationContext()).load(url))
                            .setTimeout(5 * 1000)
                            .setBodyParameter("E_ID", globalSetting.getLoginInfo().E_ID)
                            .setBodyParameter("ES_ID", globalSetting.getLoginInfo().ES_ID)
                            .setBodyParameter("UnitCode", sharedPreferences.getString("companyName", "osve"));
            builder.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    if (e != null) {
                        Toast.makeText(ResponseActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String str = result.get("result").getAsString();
                    // A result of "1" means the call was accepted and nothing is shown. Otherwise
                    // the server's msg text is shown.
                    if (str != null && str.equals("1")) {
                        return;
                    } else {
                        if (result.get("result") != null) {
                            Toast.makeText(ResponseActivity.this, result.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ResponseActivity.this, "呼叫失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            return;
        }
    }

    /**
     * Returns true when any item's Qu_Code differs from the first item's. An empty list returns
     * false. Every item must hold Qu_Code.
     */
    public final boolean hasMixedQuestionCodes() {
        boolean anotherInt = false;
        for (int i = 0; i < dataManager.getItems().size(); i++) {
            String s = dataManager.getItems().get(0).get("Qu_Code").toString();
            if (!dataManager.getItems().get(i).get("Qu_Code").toString().equals(s)) {
                anotherInt = true;
            }
        }
        return anotherInt;
    }

    /*
    保存签名至文件夹
     */
    public final String saveSignature() {
        ByteArrayOutputStream baos = null;
        String _path = null;
        String imgname ="";

        try {
            _path = AppUtils.getStorageDirectory(ResponseActivity.this,"osce");
            imgname=System.currentTimeMillis()+".png";
            File signFile = new File(_path,imgname);
            baos=new ByteArrayOutputStream();
            // photoBitmap must be set before this is called; only IOException is caught here. PNG
            // is lossless, so the quality value 100 has no effect.
            photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  //把位图压缩为PNG字节
            byte[] buff = baos.toByteArray();
            if(buff!=null){
                FileOutputStream fos = new FileOutputStream(signFile);
                fos.write(buff);
                Log.i("ResponseActivity", "createFile: ");
            }
        } catch (IOException e) {
            Log.i("imgBug", "" + e);
            e.printStackTrace();
        }finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                Log.i("imgBug2", "" + e);
                e.printStackTrace();
            }
        }
        Log.i("path1", _path+"/"+imgname);
        return _path+"/"+imgname;
    }

    /**
     * The fixed file name means each call replaces the previous signature. The parameter hides the
     * photoBitmap field, so the field is not used here.
     */
    public final   String   saveNowSign(Bitmap photoBitmap) {
        ByteArrayOutputStream baos = null;
        String _path = null;
        String imgname ="";
        try {
            _path = AppUtils.getStorageDirectory(ResponseActivity.this,"osce");
            imgname = "osceNowSign.png";
            File signFile = new File(_path, imgname);
            baos = new ByteArrayOutputStream();
            // The bitmap passed in must not be null; only IOException is caught.
            photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  //把位图压缩为PNG字节
            byte[] buff = baos.toByteArray();
            if (buff != null) {
                FileOutputStream fos = new FileOutputStream(signFile);
                fos.write(buff);
                Log.i("ResponseActivity", "createFile: ");
            }
        } catch (IOException e) {
            Log.i("imgBug", "" + e);
            e.printStackTrace();
        }finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                Log.i("imgBug2", "" + e);
                e.printStackTrace();
            }
        }
        Log.i("path1", _path+"/"+imgname);
        return _path+"/"+imgname;
    }

    /**
     * Loads the photo for currentUserId into the front image. The rand timestamp makes every URL
     * unique, so Glide's caches never return an earlier photo.
     */
    public final void loadStudentPhoto() {
        String ipconfig = preferences.getString("ipconfig", null);
        String ipPrefix = preferences.getString("ipPrefix", "http://");//格式：http://(https://)

        //可初始化请求选项
        RequestOptions requestOptions = new RequestOptions().fitCenter();
        String url = ipPrefix + ipconfig + "/AppDataInterface/HandScore.aspx/SearchStudentPhoto?U_ID=";
        String photoUrl = url + currentUserId + "&token=" + globalSetting.getLoginInfo().token+"&rand="+System.currentTimeMillis();
        RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {//异常失败时回调此方法
                Log.i("ResponseActivity", "onLoadFailed: " + e);
                String exception = e.toString();
                // Timeouts leave the view as it is. Any other failure marks the photo as not
                // submitted, then either hides the mark layout while the main panel is visible or
                // shows the error placeholder.
                if (!exception.contains("TimeoutException")){//判断是否是由超时引起的错误
                    ResponseActivity.setSubmitted(ResponseActivity.this, false);
                    if (ResponseActivity.getMainPanel(ResponseActivity.this).getVisibility() == View.VISIBLE) {
                        ResponseActivity.getMarkLayout(ResponseActivity.this).setVisibility(View.GONE);
                    } else {
                        // 预设图
                        ResponseActivity.getFrontImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                        ResponseActivity.getFrontImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.error_load));
                    }
                }
                // Returning false keeps Glide's normal handling, so the target is still notified.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {//成功准备好时回调此方法。
                Log.i("ResponseActivity", "onResourceReady: " );
                // The listener runs before the target's onResourceReady, so submitted is already
                // true when the image appears.
                ResponseActivity.setSubmitted(ResponseActivity.this, true);
                return false;
            }
        };

        SimpleTarget<Drawable> simpleTarget = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                ResponseActivity.getMarkLayout(ResponseActivity.this).setVisibility(View.VISIBLE);
                ResponseActivity.getFrontImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.CENTER_CROP);
                ResponseActivity.getFrontImage(ResponseActivity.this).setImageDrawable(resource);
            }
        };

        Glide.with(getApplicationContext())
                .load(photoUrl)

                .apply(requestOptions)
                .listener(requestListener)
                .into(simpleTarget);
    }

    /**
     * Uploads the file at imagePath as multipart, with selectedId as SI_ID. It returns silently
     * when no server address is saved. Only "-99" has a response: a "1" or any other code changes
     * nothing on screen.
     */
    public final void submitDoubleSign() {
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (!preferences.contains("ipconfig")) return;

        String ipAddress = preferences.getString("ipconfig", null);
        String protocol = preferences.getString("ipPrefix", "http://");

        String url = protocol + ipAddress + "/AppDataInterface/HandScore.aspx/PwDoubleSign";

        Ion.with(this).load(url).setMultipartParameter("SI_ID", selectedId).setMultipartParameter("token", globalSetting.getLoginInfo().token).setMultipartFile("image", new File(imagePath)).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception error, JsonObject result) {
                            if (error != null) {
                                Toast.makeText(ResponseActivity.getGlobalSetting(ResponseActivity.this), "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (!result.get("result").getAsString().equals("1")) {
                                if (result.get("result").getAsString().equals("-99")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                    builder.setMessage("用户登录已过期，请重新登录");
                                    // Not cancelable, so the only way out is the button, which
                                    // opens login and finishes this activity.
                                    builder.setCancelable(false);
                                    builder.setTitle("错误");
                                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(ResponseActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                    builder.create().show();
                                    return;
                                }

                            }


                        }
                        });
    }



    
    /**
     * Both Glide caches are off and the URL carries rand, so every call goes to the server.
     */
    public final void loadPhotoFromUserPhoto() {
        String ipconfig = preferences.getString("ipconfig", null);

        RequestOptions requestOptions = new RequestOptions().fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.NONE)//不缓存
                .skipMemoryCache(true)//跳过内存缓存
                .dontAnimate();
        String ipPrefix = preferences.getString("ipPrefix", "http://");//格式：http://(https://)
        String url = ipPrefix + ipconfig + "/AppDataInterface/HandScore.aspx/SearchStudentPhotoFromUserPhoto?";

        String photoUrl = url + String.format("U_ID=%s&E_ID=%s&rand=%d&Room_ID=%s&token=%s",
                currentUserId,globalSetting.getLoginInfo().E_ID.toString(),System.currentTimeMillis(),globalSetting.getLoginInfo().Room_ID,globalSetting.getLoginInfo().token);

        RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {//异常失败时回调此方法
                Log.i("ResponseActivity", "onLoadFailed:1111111 " + e);
                String ex=e.toString();
                // A non-timeout failure swaps the main panel for the mark layout.
                if (!ex.contains("TimeoutException")){
                    ResponseActivity.getMainPanel(ResponseActivity.this).setVisibility(View.GONE);
                    ResponseActivity.getMarkLayout(ResponseActivity.this).setVisibility(View.VISIBLE);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object m, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {//成功准备好时回调此方法。
                // The model is the URL string given to load, so U_ID reads back the id this
                // request was made for.
                Uri uriAndroid = Uri.parse(m.toString());
                // 通过请求地址中的 U_ID 参数判断加载的是谁的头像
                String U_ID = uriAndroid.getQueryParameter("U_ID");
                // The target shows the image only when this check has set the loading flag. A
                // response whose U_ID differs from getExamName leaves the back image unchanged.
                if (U_ID.equals(ResponseActivity.getExamName(ResponseActivity.this))){
                    ResponseActivity.setLoading(ResponseActivity.this, true);
                }
                return false;
            }
        };

        SimpleTarget<Drawable> simpleTarget = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                // The loading flag is used up once: the first matching result is shown and the
                // flag is cleared, so later deliveries are ignored until it is set again.
                if (ResponseActivity.isLoading(ResponseActivity.this)){
                    ResponseActivity.getBackImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ResponseActivity.getBackImage(ResponseActivity.this).setImageDrawable(resource);
                    ResponseActivity.setLoading(ResponseActivity.this, false);

                    // The mark layout stays visible only when the front photo loaded.
                    if (!ResponseActivity.isSubmitted(ResponseActivity.this)) {
                        ResponseActivity.getMarkLayout(ResponseActivity.this).setVisibility(View.GONE);
                    }

                    ResponseActivity.getMainPanel(ResponseActivity.this).setVisibility(View.VISIBLE);

                }

            }
        };

        Glide.with(getApplicationContext())
                .load(photoUrl)
                .apply(requestOptions)
                .listener(requestListener)
                .into(simpleTarget);
    }

    /**
     * Only a login with IsMain "1" sends the request. A result of "1" reloads page 0, "-99" leads
     * to login, and any other result is ignored.
     */
    public final void requestMultiAllocate() {
        Log.i("ResponseActivity", "StudentAllocate: 要人");

        // 检查loginInfo是否不为空并且是否是主要的
        if (globalSetting.loginInfo != null && ((globalSetting.loginInfo == null) || globalSetting.getLoginInfo().IsMain.equals("1"))) {
            loginInfo = globalSetting.loginInfo;

            SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);

            // Without a saved server address, nothing is sent.
            if (!preferences.contains("ipconfig")) return;

            String ipAddress = preferences.getString("ipconfig", null);

            String protocol = preferences.getString("ipPrefix", "http://");

            String url = protocol + ipAddress + "/AppDataInterface/HandScore.aspx/MultiResponseStudentAllocate";

            Ion.with(this)
                    .load(url)
                    .setBodyParameter("E_ID", loginInfo.E_ID)
                    .setBodyParameter("ES_ID", loginInfo.ES_ID)
                    .setBodyParameter("token", globalSetting.getLoginInfo().token)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {


                        @Override
                        public void onCompleted(Exception e, JsonObject sources) {
                            if (e != null) {
                                // 处理异常
                                Toast.makeText(ResponseActivity.getGlobalSetting(ResponseActivity.this), "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (sources.get("result").getAsString().equals("1")) {
                                ResponseActivity.applyPage(ResponseActivity.this, 0);
                            } else if (sources.get("result").getAsString().equals("-99")) {
                                // 登录过期，提示重新登录
                                AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setMessage("用户登录已过期，请重新登录");
                                builder.setCancelable(false);
                                builder.setTitle("错误");
                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(ResponseActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                builder.create().show();
                            }

                        }
                    });
        }
    }

    /**
     * A single request with page_size 1000 loads at most 1000 students. Network errors are dropped
     * silently.
     */
    public final void loadSimulateStudents() {
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);

        if (!preferences.contains("ipconfig")) {
            return;
        }

        String ipAddress = preferences.getString("ipconfig", null);

        String protocol = preferences.getString("ipPrefix", "http://");

        String url = protocol + ipAddress + "/AppDataInterface/HandScore.aspx/SearchStudentInfoSimulate";

        Ion.with(this)
                .load(url)
                .setBodyParameter("E_ID", globalSetting.loginInfo.E_ID)
                .setBodyParameter("ES_ID", globalSetting.loginInfo.ES_ID)
                .setBodyParameter("Room_ID", globalSetting.loginInfo.Room_ID)
                .setBodyParameter("U_ID", globalSetting.loginInfo.U_ID)
                .setBodyParameter("search_type", "1")
                .setBodyParameter("search_keyword", "")
                .setBodyParameter("page_index", "1")
                .setBodyParameter("page_size", "1000")
                .setBodyParameter("token", globalSetting.getLoginInfo().token)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception error, JsonObject result) {
                        if (error != null) {
                            return;
                        }
                        DecimalFormat decimalFormat = new DecimalFormat("0.0");

                        try {
                            // Cleared before parsing, so an exception below leaves the list empty
                            // or partly filled. Processing stops at the student that failed, and
                            // the error is only logged.
                            ResponseActivity.getResultList(ResponseActivity.this).clear();
                            StudentInfo studentInfo = new Gson().fromJson(result, new TypeToken<StudentInfo>() {}.getType());

                            GlobalSetting application = (GlobalSetting) getApplication();
                            // The expired-login dialog does not stop processing. The code below
                            // still runs on the same response.
                            if (studentInfo.result!= null&&studentInfo.result.equals("-99")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setMessage("用户登录已过期，请重新登录");
                                builder.setCancelable(false);
                                builder.setTitle("错误");
                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(ResponseActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                builder.create().show();

                            }
                            // The question settings are replaced only when UseQuesType is
                            // non-empty; otherwise the earlier GlobalSetting values remain.
                            // SelQuCount becomes the flag that submit checks.
                            if (studentInfo.UseQuesType!= null&&!studentInfo.UseQuesType.equals("")){
                                application.setSwitchState(studentInfo.UseQuesType);
                                application.setTimeSwitchFlag( studentInfo.SelQuCount);
                                application.setPendingQuestionList(studentInfo.ques_list);
                                ResponseActivity.showQuestions(ResponseActivity.this, studentInfo.ques_list);
                                application.setEsPackageList(studentInfo.ESPackageList);
                            }

                            for (StudentInfo.Student student : studentInfo.student_list) {
                                final HashMap<String, Object> stuMap = new HashMap<>();

                                stuMap.put("itemImage", R.drawable.bds_status_unknow);
                                // These fields arrive URL-encoded as UTF-8, and a '+' decodes to a
                                // space.
                                stuMap.put("itemName", URLDecoder.decode(student.U_TrueName, "UTF-8"));
                                stuMap.put("itemTime", student.Exam_StartTime);
                                stuMap.put("itemKaohao", URLDecoder.decode(student.EStu_ExamNumber, "UTF-8"));
                                stuMap.put("itemXuehao", URLDecoder.decode(student.U_Name, "UTF-8"));
                                stuMap.put("itemBanJi", URLDecoder.decode(student.O_Name, "UTF-8"));

                                // 设置状态文本
                                stuMap.put("itemZhuangtai", ResponseActivity.getStatusLabels(ResponseActivity.this)[Integer.parseInt(student.student_state)]);

                                // 状态为0时改用第4个状态文本
                                if (Integer.parseInt(student.student_state) == 0) {
                                    // student_state indexes the status labels directly, so it must
                                    // be a non-negative integer below the array length. State 0
                                    // then switches to the label at index 3.
                                    stuMap.put("itemZhuangtai", ResponseActivity.getStatusLabels(ResponseActivity.this)[3]);
                                }

                                stuMap.put("itemFenshu", student.student_score);
                                stuMap.put("U_ID", student.U_ID);
                                stuMap.put("itemEndTime", student.Exam_EndTime);
                                stuMap.put("IsVirtual", student.IsVirtual);
                                stuMap.put("MS_ID",  student.MS_ID);
                                stuMap.put("SI_ID", student.SI_ID);
                                // "sore" maps state "2" to "0". Every other state passes through
                                // unchanged.
                                if (student.student_state.equals("2")) {
                                    stuMap.put("sore", "0");
                                } else {
                                    stuMap.put("sore", student.student_state);
                                }

                                // 处理可能为null的问题
                                String quCode = student.Qu_Code;
                                // A missing code or id leaves the key absent rather than mapping
                                // it to null.
                                if (quCode != null) {
                                    stuMap.put("Qu_Code", quCode);
                                }
                                String quId = student.Qu_ID;
                                if (quId != null) {
                                    stuMap.put("Qu_ID", quId);
                                }

                                // backupList keeps the order of the server's student_list.
                                ResponseActivity.getResultList(ResponseActivity.this).add(stuMap);
                            }
                        } catch (Exception e) {
                            Log.i("eJson", e + "");
                        }
                    }
                });

    }

    /**
     * Fetches the mark sheet unless no one is logged in, allocatedFlag is set, or the login is a
     * guide (IsGuide "1"). allocatedFlag is unboxed, so it must be assigned before this runs.
     */
    public final void loadMarkSheetIfNotGuide() {
        Log.i("ResponseActivity", "getMarkSheetInfo1---" + globalSetting.getLatestTime());
        final GlobalSetting app = (GlobalSetting) getApplication();
        if (app.loginInfo == null) {
            return;
        }
        if (allocatedFlag
                || app.getLoginInfo() != null && app.getLoginInfo().IsGuide != null && app.getLoginInfo().IsGuide.equals("1")) {
            return;
        }

        this.loginInfo = app.loginInfo;
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // With no saved ipconfig there is no server to ask, so nothing is requested.
        if (!sp.contains("ipconfig")) {
            return;
        }
        String ipconfig = sp.getString("ipconfig", null);
        String ipPrefix = sp.getString("ipPrefix", "http://");
        String reqCode = ipPrefix + ipconfig + "/AppDataInterface/HandScore.aspx/SearchMarkSheet";
        Builders.Any.B builder = (Builders.Any.B) Ion.with(this)
                .load(reqCode);
        Builders.Any.U builder2 = (Builders.Any.U) builder
                .setBodyParameter("EU_ID", loginInfo.EU_ID)
                .setBodyParameter("token", app.getLoginInfo().token);
        ResponseFuture<com.google.gson.JsonObject> formRequestBuilder = builder2.asJsonObject();
        formRequestBuilder.setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                Log.i("ResponseActivity", "getMarkSheetInfo2---" + app.getLatestTime());
                // On a request error, the previously stored sheet is kept untouched.
                if (e != null) {
                    return;
                }
                try {
                    Gson gson = new Gson();
                    Type userBeanType = new TypeToken<MarkSheet>() {
                    }.getType();
                    // The sheet and both application copies are stored before the -99 check, so an
                    // expired-session reply replaces them too.
                    ResponseActivity.setMarkSheet(ResponseActivity.this, (MarkSheet) gson.fromJson(result, userBeanType));
                    app.setMarkSheet(ResponseActivity.getMarkSheet(ResponseActivity.this));
                    // The second sheet is built from AppUtils.deepCopy of the first rather than
                    // sharing the same reference.
                    app.setSecondMarkSheet((MarkSheet) AppUtils.deepCopy(app.getMarkSheet()));
                    if (ResponseActivity.getMarkSheet(ResponseActivity.this) != null
                            && ResponseActivity.getMarkSheet(ResponseActivity.this).result.equals("-99")) {
                        // A -99 result means the login has expired. The dialog cannot be
                        // cancelled, so the only way out is back to LoginActivity, which also
                        // finishes this activity.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ResponseActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.create().show();
                        return;
                    }
                } catch (Exception e0) {
                    System.out.println(e0);
                }
            }
        });
    }

    /**
     * Unlike loadMarkSheetIfNotGuide, this ignores allocatedFlag and the guide setting, and it
     * posts message 5 after a successful load.
     */
    public final void loadMarkSheet() {
        GlobalSetting application = (GlobalSetting) getApplication();
        LoginInfoType currentLogin = application.loginInfo;
        if (currentLogin == null) {
            return;
        }
        loginInfo = currentLogin;
        Log.i("getMarkSheetInfo: ", String.valueOf(currentLogin));
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (!sp.contains("ipconfig")) {
            return;
        }
        String ipconfig = sp.getString("ipconfig", null);
        String ipPrefix = sp.getString("ipPrefix", "http://");
        String reqCode = ipPrefix + ipconfig + "/AppDataInterface/HandScore.aspx/SearchMarkSheet";
        Builders.Any.B builder = (Builders.Any.B) Ion.with(this)
                .load(reqCode);
        Builders.Any.U builder2 = (Builders.Any.U) builder
                .setBodyParameter("EU_ID", loginInfo.EU_ID)
                .setBodyParameter("token", application.getLoginInfo().token);
        ResponseFuture<com.google.gson.JsonObject> formRequestBuilder = builder2.asJsonObject();
        formRequestBuilder.setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // On a request error, the previously stored sheet is kept untouched.
                if (e != null) {
                    return;
                }
                try {
                    Gson gson = new Gson();
                    Type userBeanType = new TypeToken<MarkSheet>() {
                    }.getType();
                    ResponseActivity.setMarkSheet(ResponseActivity.this, (MarkSheet) gson.fromJson(result, userBeanType));
                    if (ResponseActivity.getMarkSheet(ResponseActivity.this) != null
                            && ResponseActivity.getMarkSheet(ResponseActivity.this).result != null
                            && ResponseActivity.getMarkSheet(ResponseActivity.this).result.equals("-99")) {
                        Log.i("-99:", "5555555");
                        AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ResponseActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        // There is no return after the dialog. A -99 sheet falls through, is
                        // stored in the application and still sends message 5.
                        builder.create().show();
                    }
                    GlobalSetting app = (GlobalSetting) ResponseActivity.this.getApplication();
                    // Result "0" leaves the application's sheets unchanged even though this
                    // activity's sheet was already replaced. A null sheet or result throws here
                    // and ends in the catch.
                    if (ResponseActivity.getMarkSheet(ResponseActivity.this).result.equals("0")) {
                        return;
                    }
                    app.setMarkSheet(ResponseActivity.getMarkSheet(ResponseActivity.this));
                    app.setSecondMarkSheet((MarkSheet) AppUtils.deepCopy(app.getMarkSheet()));
                    // The application's sheets are set before the message, so the handler for
                    // message 5 reads the new data.
                    Message message = new Message();
                    message.what = 5;
                    ResponseActivity.getUiHandler(ResponseActivity.this).sendMessage(message);
                } catch (Exception e0) {
                    System.out.println(e0);
                }
            }
        });
    }

    /**
     * 拉取当前考场的学生、题号和状态。
     *
     * mode = 1 时定位到第一个待评学生。
     */
    public final void loadStudentInfo(int mode) {
        SharedPreferences sp = getSharedPreferences(PREF_USER_INFO, MODE_PRIVATE);
        // 没有 ip 配置时不发请求。
        if (!sp.contains(KEY_IP_CONFIG)) {
            return;
        }
        String urlPre = sp.getString(KEY_IP_PREFIX, DEFAULT_IP_PREFIX);
        String ipConfig = sp.getString(KEY_IP_CONFIG, null);
        String urlPart2 = QUERY_STUDENT_INFO_PATH;
        String url = urlPre + ipConfig + urlPart2;
        Builders.Any.B get = (Builders.Any.B) Ion.with(this).load(url);

        Builders.Any.U params = (Builders.Any.U) get.setBodyParameter("E_ID", globalSetting.loginInfo.E_ID)
                .setBodyParameter("ES_ID", globalSetting.loginInfo.ES_ID)
                .setBodyParameter("Room_ID", globalSetting.loginInfo.Room_ID)
                .setBodyParameter("U_ID", globalSetting.loginInfo.U_ID);
        params = (Builders.Any.U) params.setBodyParameter("search_type", "1");
        params = (Builders.Any.U) params.setBodyParameter("search_keyword", "");
        params = (Builders.Any.U) params.setBodyParameter("page_index", "1");
        // A single request covers page 1 with up to 1000 students. Rows beyond that are not
        // fetched.
        params = (Builders.Any.U) params.setBodyParameter("page_size", "1000");
        params = (Builders.Any.U) params.setBodyParameter("token", globalSetting.getLoginInfo().token);

        params.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {
                String str2 = "0.0";
                // On a request error nothing is updated, and the UI handler gets no message.
                if (e != null) {
                    return;
                }
                // The page index is reset to 0 before the loops below call nextPageIndex.
                setPageIndex(ResponseActivity.this, 0);
                DecimalFormat df = new DecimalFormat(str2);
                try {
                    // The record list is cleared before parsing. If parsing or row building fails,
                    // the list stays empty or partly filled.
                    getAllStudents(ResponseActivity.this).clear();
                    Gson gson = new Gson();
                    Type objectType = new TypeToken<StudentInfo>() {
                    }.getType();

                    StudentInfo studentInfo = (StudentInfo) gson.fromJson(jsonObject, objectType);

                    // The display is refreshed only when exactly one mark sheet is loaded and the
                    // server sends a non-empty MS_ID that differs from it.
                    if (studentInfo.MS_ID != null && !studentInfo.MS_ID.equals("") && getMarkSheet(ResponseActivity.this) != null && getMarkSheet(ResponseActivity.this).mark_sheet_list.size() == 1 && !studentInfo.MS_ID.equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(0).MS_ID)) {   //获取到的mark_sheet为新的评卷模板时，更新；

                        refreshDisplay(ResponseActivity.this);
                    }

                    // The session-expired dialog cannot be dismissed except by its button, which
                    // goes back to login. Processing of this response still continues after
                    // show().
                    if (studentInfo.result.equals("-99")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, 3);
                        String str3 = "错误";
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle(str3);

                        builder.setPositiveButton("确认",
                                new DialogInterface.OnClickListener() { // 添加普通按钮
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Intent intent = new Intent(ResponseActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });

                        builder.create().show(); // 创建窗体并显示出来
                    }

                    GlobalSetting globalVars = (GlobalSetting) getApplication();
                    globalVars.studentInfo = studentInfo;

                    // The question lists are replaced only when UseQuesType is non-empty and
                    // ques_list has entries. Otherwise the previous global lists stay as they
                    // were.
                    if (studentInfo.UseQuesType != null && !studentInfo.UseQuesType.equals("")) {
                        globalVars.setSwitchState(studentInfo.UseQuesType);
                        globalVars.setTimeSwitchFlag(studentInfo.SelQuCount);

                        if (studentInfo.ques_list.size() != 0) {
                            showQuestions(ResponseActivity.this, studentInfo.ques_list);
                            globalVars.setPendingQuestionList(studentInfo.ques_list);
                            globalVars.setEsPackageList(studentInfo.ESPackageList);
                        }
                    }
                    Log.i("gStudents", "onCompleted2");

                    HashMap<String, Object> map;

                    for (StudentInfo.Student student : studentInfo.student_list) {
                        map = new HashMap<>();
                        map.put("itemImage", R.drawable.logo_wl);
                        map.put("itemName", URLDecoder.decode(student.U_TrueName, "UTF-8"));
                        map.put("itemTime", student.Exam_StartTime);
                        map.put("itemKaohao", URLDecoder.decode(student.EStu_ExamNumber, "UTF-8"));
                        map.put("itemXuehao", URLDecoder.decode(student.U_Name, "UTF-8"));
                        map.put("itemBanJi", URLDecoder.decode(student.O_Name, "UTF-8"));
                        // student_state must be a numeric index from 0 to 3 into statusLabels.
                        // Anything else throws, and the catch below ends the update with only the
                        // rows added so far, because the record list was already cleared.
                        map.put("itemZhuangtai", getStatusLabels(ResponseActivity.this)[Integer.parseInt(student.student_state)]);
                        map.put("itemFenshu", student.student_score);

                        map.put("U_ID", student.U_ID);
                        map.put("itemEndTime", student.Exam_EndTime);

                        map.put("IsVirtual", student.IsVirtual);
                        map.put("MS_ID", student.MS_ID);
                        map.put("SE_Status", student.SE_Status);
                        map.put("SI_ID", student.SI_ID);//学生交卷信息ID
                        // "sore" is derived from student_state, with SE_Status "2" able to
                        // override it. State "2" (已考) always gives "0", and any other state is
                        // copied as is. For example, state "3" with SE_Status "0" gives "3".
                        if (student.student_state.equals("2")) {
                            map.put("sore", "0");
                        } else {
                            map.put("sore", student.student_state);
                        }
                        // When SE_Status is "2", state "3" (未考) becomes "1". For example, state
                        // "3" with SE_Status "2" gives "1", while state "2" stays "0".
                        if (student.SE_Status.equals("2")) {
                            if (student.student_state.equals("2")) {
                                map.put("sore", "0");
                            } else if (student.student_state.equals("3")) {
                                map.put("sore", "1");
                            }
                        }
                        if (student.Qu_Code != null) {
                            map.put("Qu_Code", student.Qu_Code);
                        }
                        if (student.Qu_ID != null) {
                            map.put("Qu_ID", student.Qu_ID);
                        }
                        getAllStudents(ResponseActivity.this).add(map);
                    }

                    // Before line 306 replaces it, globalVars.rowList still holds the rows from
                    // the previous refresh. For any student whose old row had SE_Status "3", that
                    // "3" is copied over the value the server just sent, so it survives a reload.
                    for (int index = 0; index < getAllStudents(ResponseActivity.this).size(); index++) {
                        if (!globalVars.getLoginInfo().IsMain.equals("1") && globalVars.getLoginInfo().E_Type.equals("2")) {
                            if (((HashMap) getAllStudents(ResponseActivity.this).get(index)).get("U_ID").equals(ResponseActivity.this.getExamName(ResponseActivity.this))) {
                                ResponseActivity.this.setClassTitle(ResponseActivity.this, (((HashMap) ResponseActivity.this.getAllStudents(ResponseActivity.this).get(index)).get("SE_Status")).toString());
                                if (ResponseActivity.this.getClassTitle(ResponseActivity.this).equals("1")) {
                                    ResponseActivity.this.prepareNext(ResponseActivity.this);
                                } else {
                                    ResponseActivity.this.showWaiting(ResponseActivity.this);
                                }
                            }
                        }
                        for (int number = 0; number < globalVars.getRowList().size(); number++) {
                            if (((HashMap) getAllStudents(ResponseActivity.this).get(index)).get("U_ID").equals(((HashMap) globalVars.getRowList().get(number)).get("U_ID"))) {
                                if (((HashMap) globalVars.getRowList().get(number)).get("SE_Status").equals("3")) {
                                    ((HashMap) getAllStudents(ResponseActivity.this).get(index)).put("SE_Status", "3");
                                }
                            }
                        }
                    }

                    if (!globalVars.getLoginInfo().IsMain.equals("1") && !globalVars.getLoginInfo().E_Type.equals("2")) {

                        for (int si = 0; si < getQueryList(ResponseActivity.this).size(); si++) {
                            if (getExamName(ResponseActivity.this) != null) {

                                // This path is taken when AllocateCount is "" or parses to a
                                // number other than 1. A non-numeric value throws and is caught by
                                // the outer catch.
                                if (globalVars.getLoginInfo().AllocateCount != null && (globalVars.getLoginInfo().AllocateCount.equals("") || Integer.valueOf(globalVars.getLoginInfo().AllocateCount) != 1)) {

                                    if (((HashMap) ResponseActivity.this.getQueryList(ResponseActivity.this).get(si)).get("SE_Status") != null && ((HashMap) ResponseActivity.this.getQueryList(ResponseActivity.this).get(si)).get("SE_Status").equals("1")) {

                                        ResponseActivity.this.prepareNext(ResponseActivity.this);
                                    } else {

                                        ResponseActivity.this.showWaiting(ResponseActivity.this);
                                    }
                                } else {
                                    for (int i22 = 0; i22 < getAllStudents(ResponseActivity.this).size(); i22++) {

                                        if (((HashMap) getAllStudents(ResponseActivity.this).get(i22)).get("U_ID").equals(ResponseActivity.this.getExamName(ResponseActivity.this))) {
                                            ResponseActivity.this.setClassTitle(ResponseActivity.this, (((HashMap) getAllStudents(ResponseActivity.this).get(i22)).get("SE_Status")).toString());
                                            // A row continues to the next step when its SE_Status
                                            // is "1", or when it is "3" and the row is marked 未考
                                            // (statusLabels[3]).
                                            if (ResponseActivity.this.getClassTitle(ResponseActivity.this).equals("1") || ResponseActivity.this.getClassTitle(ResponseActivity.this).equals("3") && ((HashMap) getAllStudents(ResponseActivity.this).get(i22)).get("itemZhuangtai").equals(ResponseActivity.this.getStatusLabels(ResponseActivity.this)[3])) {
                                                ResponseActivity.this.prepareNext(ResponseActivity.this);
                                            } else {

                                                ResponseActivity.this.showWaiting(ResponseActivity.this);
                                            }
                                            break;
                                        }
                                    }
                                }
                            } else {

                                if (((HashMap) ResponseActivity.this.getQueryList(ResponseActivity.this).get(si)).get("SE_Status") != null && (((HashMap) ResponseActivity.this.getQueryList(ResponseActivity.this).get(si)).get("SE_Status").equals("1") || ((HashMap) ResponseActivity.this.getQueryList(ResponseActivity.this).get(si)).get("SE_Status").equals("3") && ((HashMap) ResponseActivity.this.getQueryList(ResponseActivity.this).get(si)).get("itemZhuangtai").equals(ResponseActivity.this.getStatusLabels(ResponseActivity.this)[3]))) {

                                    ResponseActivity.this.prepareNext(ResponseActivity.this);
                                } else {

                                    ResponseActivity.this.showWaiting(ResponseActivity.this);
                                }
                            }
                        }

                        // This path runs when AllocateCount is null or parses to exactly 1, which
                        // is the complement of the test above except for "".
                        if (globalVars.getLoginInfo().AllocateCount == null || globalVars.getLoginInfo().AllocateCount != null && !globalVars.getLoginInfo().AllocateCount.equals("") && Integer.valueOf(globalVars.getLoginInfo().AllocateCount) == 1) {
                            for (int index = 0; index < getAllStudents(ResponseActivity.this).size(); index++) {
                                if (((HashMap) getAllStudents(ResponseActivity.this).get(index)).get("U_ID").equals(ResponseActivity.this.getExamName(ResponseActivity.this))) {
                                    ResponseActivity.this.setClassTitle(ResponseActivity.this, (((HashMap) getAllStudents(ResponseActivity.this).get(index)).get("SE_Status")).toString());
                                    if (ResponseActivity.this.getClassTitle(ResponseActivity.this).equals("1") || ResponseActivity.this.getClassTitle(ResponseActivity.this).equals("3") && ((HashMap) getAllStudents(ResponseActivity.this).get(index)).get("itemZhuangtai").equals(ResponseActivity.this.getStatusLabels(ResponseActivity.this)[3])) {
                                        ResponseActivity.this.prepareNext(ResponseActivity.this);
                                    } else {

                                        ResponseActivity.this.showWaiting(ResponseActivity.this);
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    // The size of the temp list becomes the first number in the status text and in
                    // the finished messages.
                    ResponseActivity.this.setTempList(ResponseActivity.this, ResponseActivity.this.queryResultsByIndex(ResponseActivity.this, 1));

                    // The list is cleared and refilled instead of reassigned, so the same list
                    // object is the one handed to the presenter below.
                    globalVars.rowList.clear();
                    globalVars.rowList.addAll(getAllStudents(ResponseActivity.this));//更新全局列表
                    Log.i("beginExam111", globalVars.rowList.toString());

                    ResponseActivity.this.getPresenter(ResponseActivity.this).updateItems(globalVars.rowList);           //更新列表里的学生

                    // 当前选中的学生已缺考或 mode 为 1 时，定位到第一个待评学生
                    if (getPresenter(ResponseActivity.this).getSelectedPosition() != -1 && getPresenter(ResponseActivity.this).getItems().size() > 0 && (((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("SE_Status").toString().equals("4") || ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemZhuangtai").equals("缺考")) || mode == 1) {
                        for (int index = 0; index < getPresenter(ResponseActivity.this).getItems().size(); index++) {

                            if (((HashMap) getPresenter(ResponseActivity.this).getItems().get(index)).get("SE_Status").equals("0")) {
                                getPresenter(ResponseActivity.this).setSelectedStudent(index, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(index)).get("U_ID").toString());
                                getPresenter(ResponseActivity.this).notifyDataSetChanged();
                                break;
                            }
                        }
                    }

                    if (getCanSubmit(ResponseActivity.this)) {
                        for (int zIndex = 0; zIndex < getPresenter(ResponseActivity.this).getItems().size(); zIndex++) {//第几个学生，从0开始计数
                            if (globalVars.getExamNo() != null && !globalVars.getExamNo().equals("") && globalVars.getExamNo().equals(((HashMap) getPresenter(ResponseActivity.this).getItems().get(zIndex)).get("U_ID"))) {
                                // 结果未使用
                                ((HashMap) getPresenter(ResponseActivity.this).getItems().get(zIndex)).get("itemFenshu").equals("");
                            }
                        }
                    }

                    // This reads as "(done/total)", where done is the temp list size and total is
                    // the record count. For example, 3 of 10 gives "(3/10)".
                    getStatusText(ResponseActivity.this).setText("(" + String.valueOf(getTempList(ResponseActivity.this).size()) + "/" + getAllStudents(ResponseActivity.this).size() + ")");//更新状态栏

                    // The loop stops at the first item after which a selection exists (see the
                    // break below). Per-item setters therefore keep the values of the last
                    // matching item seen before that point.
                    for (HashMap<String, Object> item : (ArrayList<HashMap<String, Object>>) getAllStudents(ResponseActivity.this)) {      //更新考场

                        if (!getIsMain(ResponseActivity.this) && (item.get("SE_Status").equals("0") || item.get("SE_Status").equals("1") || item.get("itemZhuangtai").equals("未考"))
                                || getIsMain(ResponseActivity.this) && (item.get("SE_Status").equals("0") || item.get("SE_Status").equals("1"))) {

                            nextPageIndex(ResponseActivity.this);

                            setCodeName(ResponseActivity.this, (String) item.get("itemName"));
                            setStuNum(ResponseActivity.this, (String) item.get("itemXuehao"));
                            setStudentName(ResponseActivity.this, (String) item.get("U_ID"));
                            setPageCode(ResponseActivity.this, (String) item.get("IsVirtual"));     //存储IsVirtual值

                            if (globalVars.getLoginInfo().E_Type.equals("3") || globalVars.getLoginInfo().E_Type.equals("4")) {
                                setExamName(ResponseActivity.this, (String) item.get("U_ID"));

                                setSubject(ResponseActivity.this, (String) item.get("itemName"));
                                setSchool(ResponseActivity.this, (String) item.get("itemKaohao"));
                                setGrade(ResponseActivity.this, (String) item.get("itemXuehao"));
                                showStudentInfo(ResponseActivity.this, getSubject(ResponseActivity.this), getGrade(ResponseActivity.this), getSchool(ResponseActivity.this));
                            }
                        }
                        // A selected row whose score is non-empty, even after stripping commas, is
                        // deselected so that a row without a score gets picked next. A score of
                        // "," alone counts as empty.
                        if (getPresenter(ResponseActivity.this).getItems() != null && getPresenter(ResponseActivity.this).getSelectedPosition() != -1 && !((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemFenshu").toString().equals("") && !((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemFenshu").toString().replaceAll(",", "").equals("")) {
                            getPresenter(ResponseActivity.this).setSelectedStudent(-1, "-1");
                        }

                        if (getPresenter(ResponseActivity.this).getSelectedPosition() == -1) {

                            for (int number = 0; number < getPresenter(ResponseActivity.this).getItems().size(); number++) {

                                // This uses the same index into both the presenter items and
                                // globalVars.rowList. That only holds because both were set from
                                // the same list just above.
                                if (!getIsMain(ResponseActivity.this) && ((HashMap) getPresenter(ResponseActivity.this).getItems().get(number)).get("U_ID").equals((String) item.get("U_ID")) && globalVars.rowList.get(number).get("SE_Status").equals("0") && !((HashMap) getPresenter(ResponseActivity.this).getItems().get(number)).get("itemZhuangtai").equals("已考") && !((HashMap) getPresenter(ResponseActivity.this).getItems().get(number)).get("itemZhuangtai").equals("缺考")
                                        || getIsMain(ResponseActivity.this) && ((HashMap) getPresenter(ResponseActivity.this).getItems().get(number)).get("U_ID").equals((String) item.get("U_ID")) && (globalVars.rowList.get(number).get("SE_Status").equals("0") || globalVars.rowList.get(number).get("SE_Status").equals("1"))) {
                                    getPresenter(ResponseActivity.this).setSelectedStudent(number, (String) item.get("U_ID"));
                                    break;
                                }
                            }
                        }

                        if (getPresenter(ResponseActivity.this).getSelectedPosition() != -1) {                //未评学生定位。

                            for (int index = 0; index < globalVars.rowList.size(); index++) {
                                if (globalVars.rowList.get(index).get("SE_Status").equals("0")) {
                                    ResponseActivity.this.setStudentName(ResponseActivity.this, globalVars.rowList.get(index).get("U_ID").toString());

                                    break;
                                }
                            }
                            // The exam name follows the selected row only when AllocateCount is
                            // null or equals 1. An empty string fails this test without parsing.
                            if (globalVars.getLoginInfo().AllocateCount == null || !globalVars.getLoginInfo().AllocateCount.equals("") && Integer.valueOf(globalVars.getLoginInfo().AllocateCount) == 1) {

                                Log.i("adapter_index()", getPresenter(ResponseActivity.this).getSelectedPosition() + "");
                                ResponseActivity.this.setExamName(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("U_ID").toString());
                            }

                            if (globalVars.getLoginInfo().IsMain.equals("1")) {
                                // The upper layout is hidden when the student name differs from
                                // the exam name and either allocation is off (null, E_Type "2", or
                                // a count of at most 1) or E_Type is null.
                                if (!getStudentName(ResponseActivity.this).equals(getExamName(ResponseActivity.this)) && (globalVars.getLoginInfo().AllocateCount == null || globalVars.getLoginInfo().E_Type == null || globalVars.getLoginInfo().E_Type.equals("2") || Integer.valueOf(globalVars.getLoginInfo().AllocateCount) <= 1)) {
                                    getUpperLayout(ResponseActivity.this).setVisibility(View.GONE);
                                } else {
                                    getUpperLayout(ResponseActivity.this).setVisibility(View.VISIBLE);
                                }
                            }

                            setSubject(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemName").toString());
                            setSchool(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemKaohao").toString());
                            setGrade(ResponseActivity.this, ((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("itemXuehao").toString());
                            showStudentInfo(ResponseActivity.this, getSubject(ResponseActivity.this), getGrade(ResponseActivity.this), getSchool(ResponseActivity.this));
                            // With E_Type "2", the view depends on the selected row's IsVirtual
                            // value, where "0" shows the main view.
                            if (globalVars.getLoginInfo().E_Type.equals("2")) {
                                if (((HashMap) getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition())).get("IsVirtual").equals("0")) {
                                    showMainView();
                                } else {
                                    updateLayoutByRole();
                                }

                                showStudentInfo(ResponseActivity.this, getSubject(ResponseActivity.this), getGrade(ResponseActivity.this), getSchool(ResponseActivity.this));
                            }
                            break;
                        }
                    }
                    // nextPageIndex is called again for every row with SE_Status "0" or "1" or
                    // marked 未考, on top of the calls made in the loop above.
                    for (HashMap<String, Object> v_items : (ArrayList<HashMap<String, Object>>) getAllStudents(ResponseActivity.this)) {
                        if (v_items.get("SE_Status").equals("0") || v_items.get("SE_Status").equals("1") || v_items.get("itemZhuangtai").equals("未考")) {

                            nextPageIndex(ResponseActivity.this);
                        }
                    }

                    // The header is shown at the first row still pending, and the loop stops
                    // there. The finished message appears only when the loop reaches the last row,
                    // which means no earlier row matched the pending test.
                    for (int number = 0; number < globalVars.rowList.size(); number++) {
                        if (!getIsMain(ResponseActivity.this) && (globalVars.rowList.get(number).get("SE_Status").equals("0") || globalVars.rowList.get(number).get("SE_Status").equals("1")) || (getIsMain(ResponseActivity.this) && globalVars.rowList.get(number).get("SE_Status").equals("0"))) {

                            getHeaderLayout(ResponseActivity.this).setVisibility(View.VISIBLE);
                            getContentLayout(ResponseActivity.this).setVisibility(View.GONE);
                            break;
                        } else if (globalVars.rowList.size() - 1 == number && ((!globalVars.rowList.get(number).get("itemZhuangtai").equals("未考")) || (globalVars.rowList.get(number).get("itemZhuangtai").equals("未考") && globalVars.rowList.get(number).get("SE_Status").equals("2")) || globalVars.rowList.get(number).get("SE_Status").equals("4"))) {

                            getContentLayout(ResponseActivity.this).setVisibility(View.VISIBLE);
                            getHeaderLayout(ResponseActivity.this).setVisibility(View.GONE);

                            if (globalVars.getLoginInfo().E_Type.equals("2")) {
                                getScoreView(ResponseActivity.this).setText("感谢您完成本场考核，共考评" + getTempList(ResponseActivity.this).size() + "人，您辛苦了！");

                            } else {
                                getScoreView(ResponseActivity.this).setText("本考站已考评" + getTempList(ResponseActivity.this).size() + "人。");
                            }
                        }
                    }

                    // An empty student list skips the loop above, so the finished view is set here
                    // directly.
                    if (globalVars.rowList.size() == 0) {

                        getScoreView(ResponseActivity.this).setText("本考站已考评" + getTempList(ResponseActivity.this).size() + "人。");

                        getContentLayout(ResponseActivity.this).setVisibility(View.VISIBLE);
                        getHeaderLayout(ResponseActivity.this).setVisibility(View.GONE);
                    }

                } catch (Exception eJson) {
                    Log.i("eJson", eJson + "");
                }

                // Page 1 is shown only when E_Type is set and is not "2", and AllocateCount parses
                // to more than 1.
                if (!(getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type == null || getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("2") || getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount == null || getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount.equals("") || Integer.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount) <= 1)) {
                    showPage(ResponseActivity.this, 1);
                }
                Message msg = new Message();

                // Message 1 is sent for every response that arrived without a request error, even
                // if parsing failed.
                msg.what = 1;
                getUiHandler(ResponseActivity.this).sendMessage(msg);

                // This runs once. The flag is cleared before the scroll, so a non-numeric
                // AllocateCount that throws below does not retry. For example, a selection of 4
                // with AllocateCount 3 scrolls to position 6.
                if (!(getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount == null || getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount.equals("")) && getFirstLaunch(ResponseActivity.this) && ResponseActivity.this.getPresenter(ResponseActivity.this).getSelectedPosition() != -1) {

                    setFirstLaunch(ResponseActivity.this, false);
                    try {

                        ResponseActivity.this.getQuestionList(ResponseActivity.this).setSelection(getPresenter(ResponseActivity.this).getSelectedPosition() + Integer.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount) - 1);
                    } catch (Exception e1) {
                        Log.i(TAG, "onCompleted: " + e1);
                    }
                }

                // The list scrolls to the selection only when it has just moved onto the last
                // item. The stored position below is what the next refresh compares against.
                if (getSelectedPosition(ResponseActivity.this) != getPresenter(ResponseActivity.this).getSelectedPosition() && getPresenter(ResponseActivity.this).getSelectedPosition() == getPresenter(ResponseActivity.this).getItems().size() - 1) {

                    getQuestionList(ResponseActivity.this).setSelection(getPresenter(ResponseActivity.this).getSelectedPosition());
                }
                setSelectedPosition(ResponseActivity.this, getPresenter(ResponseActivity.this).getSelectedPosition());
            }
        });
    }

    /**
     * Picks n distinct indices that are not already in nums and returns those elements; nums is
     * also an output, since each picked index is appended to it. Example: a list of 5, nums = [0]
     * and n = 2 may give indices 3 and 1, leaving nums = [0, 3, 1].
     */
    public List pickRandomItems(@NonNull List list, List<Integer> nums, int n) {
        //先判断数量是否足够
        if (list.size() - nums.size() < n) {
            // Returns the same list object, not a copy, when fewer than n indices are left outside
            // nums.
            return list;
        }
        Random rand = new Random();
        List newList = new ArrayList();
        for (int i = 0; i < n; i++) {
            int index = rand.nextInt(list.size());
            if (!nums.contains(index)) {
                nums.add(index);
                newList.add(list.get(index));
                if (newList.size() == n) {
                    return newList;
                }
            } else {
                // A repeated index does not count; the same slot is retried with a new random
                // index.
                i--;
            }
        }
        return newList;
    }

    /**
     * Does nothing until a server address is saved under "ipconfig"; a network error only shows a
     * toast, and a reply is only logged.
     */
    public final void sendHeartbeat() {
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        if (!sharedPreferences.contains("ipconfig")) {
            return;
        }
        if (loginInfo == null) {
            // loginInfo is taken from the application object the first time it is needed.
            loginInfo = globalSetting.loginInfo;
        }
        String ipconfig = sharedPreferences.getString("ipconfig", null);
        String ipPrefix = sharedPreferences.getString("ipPrefix", "http://");
        String url = ipPrefix + ipconfig + "/AppDataInterface/HandScore.aspx/ResponseHeartbeat";
        Ion.with(this)
                .load(url)
                .setBodyParameter("ES_ID", loginInfo.ES_ID)
                .setBodyParameter("token", globalSetting.getLoginInfo().token)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject o) {
                        if (e != null) {
                            Toast.makeText(ResponseActivity.getGlobalSetting(ResponseActivity.this),
                                    "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (o != null) {
                            Log.i("Heartbeat", o + "");
                        }
                    }
                });
    }

    /**
     * The endpoint depends on E_Type: "2" uses the single-response URL, "3" and "4" the
     * multi-response URL. The request has a 5000 ms timeout, and network errors are ignored
     * silently.
     */
    public final void notifyStudentFinished(String studentId) {
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        String string = sharedPreferences.getString("ipconfig", null);
        String str = sharedPreferences.getString("ipPrefix", "http://");
        if (globalSetting.getLoginInfo().E_Type.equals("2")) {
            str = str + string + "/AppDataInterface/HandScore.aspx/SingleResponseStudentFinish";
        } else if (globalSetting.getLoginInfo().E_Type.equals("3") ||
                globalSetting.getLoginInfo().E_Type.equals("4")) {
            str = str + string + "/AppDataInterface/HandScore.aspx/MultiResponseStudentFinish";
        }
        Builders.Any.M singleResponseStudentFinishRequest = (Builders.Any.M) ((Builders.Any.M) ((Builders.Any.B) Ion.with(getApplicationContext()).load(str)).setTimeout(5000)
                .setMultipartParameter("E_ID", globalSetting.getLoginInfo().E_ID))
                .setMultipartParameter("ES_ID", globalSetting.getLoginInfo().ES_ID)
                .setMultipartParameter("Student_ID", studentId);
        singleResponseStudentFinishRequest.setMultipartParameter("token", globalSetting.getLoginInfo().token);
        singleResponseStudentFinishRequest.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            public void onCompleted(Exception e, JsonObject asyncHttpResponse) {
                if (e != null) {
                    return;
                }
                // JsonElement.toString() gives the JSON form, so only a numeric -99 matches; a
                // string value "-99" prints with its quotes and does not match.
                if (asyncHttpResponse != null && asyncHttpResponse.get("result") != null && asyncHttpResponse.get("result").toString().equals("-99")) {
                    AlertDialog.Builder localBuilder1 = new AlertDialog.Builder(ResponseActivity.this, 3);
                    localBuilder1.setMessage("用户登录已过期，请重新登录");
                    localBuilder1.setCancelable(false);
                    localBuilder1.setTitle("错误");
                    // The dialog cannot be cancelled, so its only way out leads to LoginActivity
                    // and finishes this activity.
                    localBuilder1.setPositiveButton(
                            "确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent localIntent1 = new Intent(ResponseActivity.this, LoginActivity.class);
                                    ResponseActivity.this.startActivity(localIntent1);
                                    ResponseActivity.this.finish();
                                }
                            }
                    );
                    AlertDialog localAlertDialog1 = localBuilder1.create();
                    localAlertDialog1.show();
                }
            }

        });
    }

    /**
     * With filterType 1 this keeps: for E_Type "2", students with SE_Status "3" or a non-empty
     * score; for other types without allocation, students labelled "已考" or "未上传"; with allocation,
     * students with SE_Status "3".
     */
    public final ArrayList<HashMap<String, Object>> filterStudentsByStatus(int filterType) {
        if (filterType != 1) {
            // backupList becomes the same list object as allStudents, not a copy.
            backupList = allStudents;
        } else {
            backupList.clear();
            for (int i = 0; i < allStudents.size(); i++) {
                HashMap<String, Object> item = allStudents.get(i);
                String status = (String) item.get("itemZhuangtai");
                String status2 = (String) item.get("SE_Status");
                String score = (String) item.get("itemFenshu");
                if (((GlobalSetting) getApplication()).getLoginInfo().E_Type.equals("2")) {
                    if (status2.equals("3")) {
                        backupList.add(item);
                        // countText2 shows answeredStudents.size() over allStudents.size(), and
                        // every branch below sets it the same way.
                        countText2.setText("(" + String.valueOf(answeredStudents.size()) + "/" + allStudents.size() + ")");
                    } else if (!score.equals("")) {
                        backupList.add(item);
                        countText2.setText("(" + String.valueOf(answeredStudents.size()) + "/" + allStudents.size() + ")");
                    }
                } else if (!allocatedFlag) {
                    // This compares references, not text: it matches only when the map holds the
                    // same String instance as statusLabels[2] or the "未上传" literal.
                    if (status != statusLabels[2] && status != "未上传") {
                        countText2.setText("(" + String.valueOf(answeredStudents.size()) + "/" + allStudents.size() + ")");
                    } else {
                        backupList.add(item);
                        countText2.setText("(" + String.valueOf(answeredStudents.size()) + "/" + allStudents.size() + ")");
                    }
                } else {
                    if (status2.equals("3")) {
                        backupList.add(item);
                        countText2.setText("(" + String.valueOf(answeredStudents.size()) + "/" + allStudents.size() + ")");
                    } else {
                        countText2.setText("(" + String.valueOf(answeredStudents.size()) + "/" + allStudents.size() + ")");
                    }
                }
                String qItem = (String) item.get("itemName");
            }
        }
        return backupList;
    }

    public final void loadStudentList() {
        GlobalSetting globalSetting = (GlobalSetting) getApplication();
        if (globalSetting.rowList != null) {
            allStudents.addAll(globalSetting.rowList);
            // answeredStudents becomes the backupList object itself, so both fields refer to one
            // list.
            answeredStudents = filterStudentsByStatus(1);
            presenter.updateItems(globalSetting.rowList);
            // AllocateCount missing or equal to 1 means one student at a time; values above 1 are
            // passed to allocateStudents(0) further down.
            if (globalSetting.getLoginInfo().AllocateCount == null || (globalSetting.getLoginInfo().AllocateCount != null
                    && !globalSetting.getLoginInfo().AllocateCount.equals("")
                    && Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) == 1)) {
                // Saves as exam number the U_ID of the student just before the first SE_Status "2"
                // entry. The scan stops without saving if the first entry is "0" or "1", or at any
                // "0". Example: statuses "3", "3", "2" store the U_ID at index 1.
                for (int i = 0; i < presenter.getItems().size(); i++) {
                    if ((((HashMap) presenter.getItems().get(i)).get("SE_Status").equals("0")
                            || ((HashMap) presenter.getItems().get(i)).get("SE_Status").equals("1")) && i == 0) {
                        break;
                    }
                    if (((HashMap) presenter.getItems().get(i)).get("SE_Status").equals("2")) {
                        if (i != 0) {
                            globalSetting.setExamNo(((HashMap) presenter.getItems().get(i - 1)).get("U_ID").
                                    toString());
                            Log.i("ResponseActivity", "getStudentInfo: " + ((HashMap) presenter.getItems().get(i - 1)).get("itemName").
                                    toString());
                            break;
                        }
                    } else if (((HashMap) presenter.getItems().get(i)).get("SE_Status").equals("0")) {
                        if (i != 0)
                            Log.i("ResponseActivity", "getStudentInfo: " + ((HashMap) presenter.getItems().get(i - 1)).get("itemName").
                                    toString());
                        break;
                    }
                }
            }
            if (answeredStudents != null) {
                countText2.setText("(" + String.valueOf(answeredStudents.size()) + "/" + allStudents.size() + ")");
            }
            if (globalSetting.getLoginInfo().AllocateCount == null || (globalSetting.getLoginInfo().AllocateCount != null
                    && !globalSetting.getLoginInfo().AllocateCount.equals("")
                    && Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) == 1)) {
                // pageIndex is not reset here, so it grows across calls. Without allocation it
                // counts entries with SE_Status "0" or "1" or labelled "未考"; with allocation it
                // counts only "0" entries, up to and including the first "0".
                for (int i = 0; i < allStudents.size(); i++) {
                    if (!allocatedFlag && (allStudents.get(i).get("SE_Status").equals("0")
                            || allStudents.get(i).get("SE_Status").equals("1")
                            || allStudents.get(i).get("itemZhuangtai").equals("未考"))) {
                        pageIndex++;
                    } else if (allocatedFlag && allStudents.get(i).get("SE_Status").equals("0")) {
                        pageIndex++;
                    }
                    // The first student with SE_Status "0" becomes the current one; if there is
                    // none, the last student's details are shown instead.
                    if (allStudents.get(i).get("SE_Status").equals("0")) {
                        currentName = (String) allStudents.get(i).get("itemName");
                        currentExamNo2 = (String) allStudents.get(i).get("itemKaohao");
                        currentStudentNo = (String) allStudents.get(i).get("itemXuehao");
                        currentUserId = (String) allStudents.get(i).get("U_ID");
                        String currentName2 = (String) allStudents.get(i).get("itemName");
                        String currentKaohao2 = (String) allStudents.get(i).get("itemXuehao");
                        currentItem = (String) allStudents.get(i).get("U_ID");
                        currentIsVirtual = (String) allStudents.get(i).get("IsVirtual");
                        showStudentInfo(currentName, currentStudentNo, currentExamNo2);
                        if (!globalSetting.getLoginInfo().IsMain.equals("1")) {
                            if (allStudents.get(i).get("SE_Status").equals("1")) {
                                resetStartButton();
                                break;
                            }
                            showWaitingState();
                        } else if (allStudents.get(i).get("IsVirtual").toString().equals("1")) {
                            updateLayoutByRole();
                        } else {
                            showMainView();
                        }
                        break;
                    }
                    if (allStudents.size() - 1 == i) {
                        currentName = (String) allStudents.get(i).get("itemName");
                        currentExamNo2 = (String) allStudents.get(i).get("itemKaohao");
                        currentStudentNo = (String) allStudents.get(i).get("itemXuehao");
                        currentUserId = (String) allStudents.get(i).get("U_ID");
                        showStudentInfo(currentName, currentStudentNo, currentExamNo2);
                    }
                }
            }
            // Any row still at SE_Status "0" or "1" keeps the header visible; only when none is
            // left does the last row decide whether the finish panel and count appear.
            for (int i = 0; i < globalSetting.rowList.size(); i++) {
                if ((!allocatedFlag && (globalSetting.rowList.get(i).get("SE_Status").equals("0") || globalSetting.rowList.get(i).get("SE_Status").equals("1")))
                        || (allocatedFlag && (globalSetting.rowList.get(i).get("SE_Status").equals("0") || globalSetting.rowList.get(i).get("SE_Status").equals("1")))) {
                    headerLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    break;
                } else {
                    if (globalSetting.rowList.size() - 1 == i) {
                        if ((!allocatedFlag && (!globalSetting.rowList.get(i).get("itemZhuangtai").equals("未考") || (globalSetting.rowList.get(i).get("itemZhuangtai").equals("未考") && globalSetting.rowList.get(i).get("SE_Status").equals("2"))
                                || globalSetting.rowList.get(i).get("SE_Status").equals("4")))
                                || allocatedFlag && globalSetting.rowList.get(i).get("SE_Status").equals("3")) {
                            bottomLayout.setVisibility(View.VISIBLE);
                            headerLayout.setVisibility(View.GONE);
                            if (globalSetting.getLoginInfo().E_Type.equals("2")) {
                                countText.setText("感谢您完成本场考核，共考评" + answeredStudents.size() + "人，您辛苦了！");
                            } else {
                                countText.setText("本考站已考评" + answeredStudents.size() + "人。");
                            }
                        }
                    }
                }
            }
            if (globalSetting.getLoginInfo().E_Type != null) {
                if (!globalSetting.getLoginInfo().E_Type.equals("2")) {
                    if (globalSetting.getLoginInfo().AllocateCount != null && !globalSetting.getLoginInfo().AllocateCount.equals("")
                            && Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) > 1) {
                        allocateStudents(0);
                    }
                }
            }
        } else {
            if (globalSetting.loginInfo == null) {
                return;
            }
            SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
            if (!sharedPreferences.contains("ipconfig")) {
                return;
            }
            String ipconfig = sharedPreferences.getString("ipconfig", null);
            String ipPrefix = sharedPreferences.getString("ipPrefix", "http://");
            String url = ipPrefix + ipconfig + "/AppDataInterface/HandScore.aspx/SearchStudentInfo";
            // Asks for page 1 with page_size 1000 and an empty keyword, so one request returns the
            // whole list up to 1000 students.
            Ion.with(this)
                    .load(url)
                    .setBodyParameter("E_ID", globalSetting.loginInfo.E_ID)
                    .setBodyParameter("ES_ID", globalSetting.loginInfo.ES_ID)
                    .setBodyParameter("Room_ID", globalSetting.loginInfo.Room_ID)
                    .setBodyParameter("U_ID", globalSetting.loginInfo.U_ID)
                    .setBodyParameter("search_type", "1")
                    .setBodyParameter("search_keyword", "")
                    .setBodyParameter("page_index", "1")
                    .setBodyParameter("page_size", "1000")
                    .setBodyParameter("token", globalSetting.getLoginInfo().token)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e != null) {
                                return;
                            }
                            DecimalFormat df = new DecimalFormat("0.0");
                            try {
                                // The shared list is emptied before parsing, and any later
                                // exception is swallowed by the empty catch, so a bad reply leaves
                                // that list empty or partly filled.
                                getAllStudents(ResponseActivity.this).clear();
                                Gson gson = new Gson();
                                StudentInfo studentInfo = (StudentInfo) gson.fromJson(result, new TypeToken<StudentInfo>() {
                                }.getType());
                                // The login-expired dialog does not stop processing; the rest of
                                // the reply is still parsed below.
                                if (studentInfo.result.equals("-99")) {
                                    AlertDialog.Builder localBuilder1 = new AlertDialog.Builder(ResponseActivity.this, 3);
                                    localBuilder1.setMessage("用户登录已过期，请重新登录");
                                    localBuilder1.setCancelable(false);
                                    localBuilder1.setTitle("错误");
                                    localBuilder1.setPositiveButton(
                                            "确认", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent localIntent1 = new Intent(ResponseActivity.this, LoginActivity.class);
                                                    ResponseActivity.this.startActivity(localIntent1);
                                                    ResponseActivity.this.finish();
                                                }
                                            }
                                    );
                                    AlertDialog localAlertDialog1 = localBuilder1.create();
                                    localAlertDialog1.show();
                                }
                                ((GlobalSetting) getApplication()).studentInfo = studentInfo;
                                if (studentInfo.UseQuesType != null && !studentInfo.UseQuesType.equals("")) {
                                    ((GlobalSetting) getApplication()).setSwitchState(studentInfo.UseQuesType);
                                    ((GlobalSetting) getApplication()).setTimeSwitchFlag(studentInfo.SelQuCount);
                                    showQuestions(ResponseActivity.this, studentInfo.ques_list);
                                    ((GlobalSetting) getApplication()).setEsPackageList(studentInfo.ESPackageList);
                                }
                                Log.i("gStudents", "onCompleted2");
                                for (StudentInfo.Student temp : studentInfo.student_list) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("itemImage", R.mipmap.iv_kaosheng_head);
                                    map.put("itemName", URLDecoder.decode(temp.U_TrueName, "UTF-8"));
                                    map.put("itemTime", temp.Exam_StartTime);
                                    map.put("itemKaohao", URLDecoder.decode(temp.EStu_ExamNumber, "UTF-8"));
                                    map.put("itemXuehao", URLDecoder.decode(temp.U_Name, "UTF-8"));
                                    map.put("itemBanJi", URLDecoder.decode(temp.O_Name, "UTF-8"));
                                    // student_state is parsed and used as an index into the label
                                    // array; a value that is not a number or not a valid index
                                    // throws and ends the whole loop through the catch below.
                                    map.put("itemZhuangtai", getStatusLabels(ResponseActivity.this)[Integer.parseInt(temp.student_state)]);
                                    map.put("itemFenshu", temp.student_score);
                                    map.put("U_ID", temp.U_ID);
                                    map.put("itemEndTime", temp.Exam_EndTime);
                                    map.put("IsVirtual", temp.IsVirtual);
                                    map.put("MS_ID", temp.MS_ID);
                                    map.put("SE_Status", temp.SE_Status);
                                    map.put("SI_ID", temp.SI_ID);
                                    // "sore" copies student_state, except that state "2" becomes
                                    // "0"; when SE_Status is "2", state "3" becomes "1". Example:
                                    // state "3" gives "1" with SE_Status "2" and "3" with
                                    // SE_Status "1".
                                    if (temp.student_state.equals("2")) {
                                        map.put("sore", "0");
                                    } else {
                                        map.put("sore", temp.student_state);
                                    }
                                    if (temp.SE_Status.equals("2")) {
                                        if (temp.student_state.equals("2")) {
                                            map.put("sore", "0");
                                        } else if (temp.student_state.equals("3")) {
                                            map.put("sore", "1");
                                        }

                                    }

                                    if (temp.Qu_Code != null) {
                                        String questionCode = temp.Qu_Code;
                                        map.put("Qu_Code", questionCode);
                                    }
                                    if (temp.Qu_ID != null) {
                                        String questionDesc = temp.Qu_ID;
                                        map.put("Qu_ID", questionDesc);
                                    }
                                    ResponseActivity.getAllStudents(ResponseActivity.this).add(map);
                                }
                                Message msg = new Message();
                                getUiHandler(ResponseActivity.this).sendMessage(msg);
                                msg.what = 0;
                                String isVirtual;
                                // StudentId becomes "1" as soon as one student is virtual and "0"
                                // if none is; an empty list leaves it unchanged.
                                for (int j = 0; j < getAllStudents(ResponseActivity.this).size(); j++) {
                                    isVirtual = (String) ((HashMap) getAllStudents(ResponseActivity.this).get(j)).get("IsVirtual");
                                    if (isVirtual.equals("1")) {
                                        ((GlobalSetting) getApplication()).setStudentId("1");
                                        break;
                                    } else {
                                        ((GlobalSetting) getApplication()).setStudentId("0");
                                    }
                                }
                                setTempList(ResponseActivity.this, queryResultsByIndex(ResponseActivity.this, 1));
                                ((GlobalSetting) getApplication()).setRowList(getAllStudents(ResponseActivity.this));
                                getPresenter(ResponseActivity.this).updateItems(((GlobalSetting) getApplication()).rowList);
                                getStatusText(ResponseActivity.this).setText("(" + String.valueOf(ResponseActivity.getTempList(ResponseActivity.this).size())
                                        + "/" + ResponseActivity.getAllStudents(ResponseActivity.this).size() + ")");
                            } catch (Exception e2) {
                            }
                        }
                    });
        }
        // The request above completes asynchronously, so this check does not wait for its reply.
        // With an empty list it falls through to requestMultiAllocate for E_Type "3", or for "4"
        // with IsFirstSkill "1".
        if (allStudents == null || allStudents.size() != 0) {
            if (allStudents != null) {
                int i = 0;
                // Returns at the first student with SE_Status "0"; asks for a new allocation only
                // after every student has been checked and the last one has SE_Status "3".
                while (i < allStudents.size()) {
                    if (allStudents.get(i).get("SE_Status").equals("0")) {
                        return;
                    }
                    if ((globalSetting.getLoginInfo().E_Type.equals("3")
                            || (globalSetting.getLoginInfo().E_Type.equals("4")
                            && globalSetting.getLoginInfo().IsFirstSkill.equals("1")))
                            && i == allStudents.size() - 1
                            && allStudents.get(i).get("SE_Status").equals("3")) {
                        requestMultiAllocate();
                        return;
                    }
                    i++;
                }
                return;
            }
            return;
        }
        if (globalSetting.getLoginInfo().E_Type.equals("3")
                || (globalSetting.getLoginInfo().E_Type.equals("4")
                && globalSetting.getLoginInfo().IsFirstSkill.equals("1"))) {
            requestMultiAllocate();
        }
    }

    /**
     * Asks the server whether every judge has finished this student, then continues by action. 0
     * moves to the next question or scoring dialog, 1 loads results, 2 opens the scanner. Nothing
     * is sent without loginInfo and a saved "ipconfig".
     */
    public final void submitScore(final int action) {
        loadingDialog = AnimatedMessageDialog.showLoading(ResponseActivity.this, "正在加载数据", true, false, null);
        LoginInfoType info = globalSetting.loginInfo;
        if (info == null) {
            return;
        }
        loginInfo = info;

        SharedPreferences prefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (!prefs.contains("ipconfig")) {
            return;
        }

        String ip = prefs.getString("ipconfig", null);
        String prefix = prefs.getString("ipPrefix", "http://");
        String url = prefix + ip + "/AppDataInterface/HandScore.aspx/GetStudentIsStationScoreFinish";

        ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.B) Ion.with(this).load(url)).setTimeout(5000).

                setBodyParameter("E_ID", loginInfo.E_ID).

                setBodyParameter("ES_ID", loginInfo.ES_ID).

                setBodyParameter("Student_ID", globalSetting.getExamNo()
                )).setBodyParameter("token", globalSetting.getLoginInfo().token)).

                asJsonObject().

                setCallback(new FutureCallback<JsonObject>() {

                    // The loading dialog is dismissed first so it closes on every outcome. When e
                    // is set, result may be null, so e is checked before result is read. Result
                    // codes other than "1" and "-99" end silently.
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        getDataAdapter(ResponseActivity.this).dismiss();

                        if (e != null) {
                            Toast.makeText(ResponseActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String res = result.get("result").getAsString();

                        if (res.equals("1")) {
                            // IsScoreAll "0" means other judges are still scoring. The user is
                            // told, and the requested action does not run.
                            if (result.get("IsScoreAll").getAsString().equals("0")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setMessage("还有其他评委没有评分完成。");

                                builder.setTitle("提示");

                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                                builder.create().show();
                                return;
                            } else {
                                if (action == 0) {
                                    if (getGlobalSetting(ResponseActivity.this).getSwitchState().equals("3")) {
                                        // Switch state "3" with the pending question count equal
                                        // to the time-switch flag builds a new mark sheet.
                                        // Otherwise the scoring dialog opens. A non-numeric flag
                                        // throws.
                                        if (getGlobalSetting(ResponseActivity.this).getPendingQuestionList().size() == Integer.valueOf(getGlobalSetting(ResponseActivity.this).getTimeSwitchFlag())) {
                                            MarkSheet ms = new MarkSheet();
                                            ms.mark_sheet_list = new ArrayList<>();
                                            // MS_ID is comma-separated. For example, "7,9" gives
                                            // ["7","9"], and ms receives matching sheets in that
                                            // order. Any id with no match aborts through updateUi
                                            // before setMarkSheet. If mark_sheet_list is empty,
                                            // the inner loop never runs, so ids are skipped rather
                                            // than aborting.
                                            String[] markIdArr = ((HashMap) getResultList(ResponseActivity.this).get(0)).get("MS_ID").toString().split(",");
                                            for (int i = 0; i < markIdArr.length; i++) {
                                                for (int m = 0; m < getMarkSheet(ResponseActivity.this).mark_sheet_list.size(); m++) {
                                                    if (markIdArr[i].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(m).MS_ID)) {
                                                        ms.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(m));

                                                        break;
                                                    } else if (m == getMarkSheet(ResponseActivity.this).mark_sheet_list.size() - 1) {
                                                        updateUi(ResponseActivity.this);
                                                        return;

                                                    }
                                                }

                                            }
                                            getGlobalSetting(ResponseActivity.this).setMarkSheet(ms);
                                            questionId = ((HashMap) getResultList(ResponseActivity.this).get(0)).get("Qu_ID").toString();
                                            questionCode = ((HashMap) getResultList(ResponseActivity.this).get(0)).get("Qu_Code").toString();
                                            markSheetId = ((HashMap) getResultList(ResponseActivity.this).get(0)).get("MS_ID").toString();
                                            // Only rows whose U_ID equals the bound token, set by
                                            // bindStudent on success, get the new Qu_ID and
                                            // Qu_Code.
                                            for (HashMap<String, Object> j : getGlobalSetting(ResponseActivity.this).rowList) {
                                                if (j.get("U_ID").equals(getGlobalSetting(ResponseActivity.this).token)) {
                                                    j.put("Qu_ID", questionId);
                                                    j.put("Qu_Code", questionCode);
                                                }
                                            }
                                            reloadData(ResponseActivity.this);

                                        } else {
                                            String studentName = "";
                                            String easId = "";
                                            // Name and number are looked up only when submitting
                                            // is not allowed. Otherwise both dialogs get empty
                                            // strings.
                                            if (!getCanSubmit(ResponseActivity.this)) {
                                                for (HashMap<String, Object> j : getGlobalSetting(ResponseActivity.this).rowList) {
                                                    if (j.get("U_ID").equals(getExamName(ResponseActivity.this))) {
                                                        studentName = j.get("itemName").toString();
                                                        easId = j.get("itemXuehao").toString();
                                                        break;
                                                    }
                                                }
                                                // A package list of any size other than 1, including
                                                // 0, uses the table dialog. A null list or exactly
                                                // one package uses the single-select dialog.
                                                if(getGlobalSetting(ResponseActivity.this).getEsPackageList()!=null&&getGlobalSetting(ResponseActivity.this).getEsPackageList().size()!=1){
                                                    new ScoreTableDialog(ResponseActivity.this, ResponseActivity.this, getGlobalSetting(ResponseActivity.this).getQuestionList(), ResponseActivity.this, studentName, easId,getGlobalSetting(ResponseActivity.this).getEsPackageList()).show();
                                                }else{
                                                    new ScoreSelectDialog(ResponseActivity.this, ResponseActivity.this, getGlobalSetting(ResponseActivity.this).getQuestionList(), ResponseActivity.this, studentName, easId).show();
                                                }
                                            } else {
                                                if(getGlobalSetting(ResponseActivity.this).getEsPackageList()!=null&&getGlobalSetting(ResponseActivity.this).getEsPackageList().size()!=1){
                                                    new ScoreTableDialog(ResponseActivity.this, ResponseActivity.this, getGlobalSetting(ResponseActivity.this).getQuestionList(), ResponseActivity.this, studentName, easId,getGlobalSetting(ResponseActivity.this).getEsPackageList()).show();
                                                }else{
                                                    new ScoreSelectDialog(ResponseActivity.this, ResponseActivity.this, getGlobalSetting(ResponseActivity.this).getQuestionList(), ResponseActivity.this, studentName, easId).show();
                                                }
                                            }
                                        }
                                    } else {
                                        reloadData(ResponseActivity.this);

                                    }

                                } else if (action == 1) {
                                    loadResults(ResponseActivity.this);

                                } else if (action == 2) {
                                    // The current exam name is stored before scanning. Request
                                    // code 110 identifies this scan in onActivityResult.
                                    setLastCode(ResponseActivity.this, getExamName(ResponseActivity.this));
                                    Intent openCameraIntent = new Intent(ResponseActivity.this,
                                            com.velmelix.webview.CaptureActivity.class);
                                    startActivityForResult(openCameraIntent, 110);
                                }

                            }
                        } else if (res.
                                equals("-99")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                            builder.setMessage("用户登录已过期，请重新登录");

                            // Not cancelable, so an expired session can only continue by going to
                            // login. This activity is finished.
                            builder.setCancelable(false);
                            builder.setTitle("错误");

                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent toInt = new Intent(ResponseActivity.this, LoginActivity.class);
                                    startActivity(toInt);
                                    finish();
                                }
                            });
                            builder.create().show();

                            return;
                        }


                    }
                });
    }

    /**
     * Binds examId to this room and exam, with currentStatus as the virtual user. On success
     * examId becomes the global token and exam name, and the data reloads.
     */
    public final void bindStudent(final String examId) {

        SharedPreferences prefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);

        if (!prefs.contains("ipconfig")) {
            return;
        }

        GlobalSetting g = (GlobalSetting) ResponseActivity.this.getApplication();
        Log.i("zzz1", g.getStudentId());
        LoginInfoType tempLoginInfo = g.loginInfo;


        String ip = prefs.getString("ipconfig", null);
        String prefix = prefs.getString("ipPrefix", "http://");
        String url = prefix + ip + "/AppDataInterface/HandScore.aspx/Bindstudent";

        ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.B) Ion.with(this).load(url)).setBodyParameter("tempExamTableId", tempLoginInfo.E_ID).setBodyParameter("UserID", examId).setBodyParameter("VirtualUserId", currentStatus).setBodyParameter("Room_ID", tempLoginInfo.Room_ID)).setBodyParameter("token", g.getLoginInfo().token)).asJsonObject().

                setCallback(new FutureCallback<JsonObject>() {

                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Logged before the error check. String.valueOf turns a null result into
                        // "null", so this line cannot throw.
                        String json = String.valueOf(result);
                        Log.i("result", "" + json);
                        if (e != null) {
                            Toast.makeText(getApplicationContext(), "不知为何绑定不上考生", Toast.LENGTH_LONG).show();
                            return;
                        }
                        String status = "";
                        String msg = "";
                        try {
                            // status is read before msg. A missing "msg" leaves msg "" but keeps
                            // status. A missing "result" leaves status "", and parseInt("") below
                            // throws NumberFormatException.
                            JSONObject jobj = new JSONObject(result.toString());
                            status = jobj.get("result").toString();
                            msg = jobj.get("msg").toString();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        GlobalSetting g = (GlobalSetting) ResponseActivity.this.getApplication();

                        // Codes 0, 2 and 3 only show the server's msg. Unlisted codes do nothing.
                        switch (Integer.parseInt(status)) {
                            case 1:
                                g.token = examId;
                                setExamName(ResponseActivity.this, examId);
                                if (getExamName(ResponseActivity.this).equals(examId)) {
                                    setStudentName(ResponseActivity.this, examId);

                                }
                                reloadData(ResponseActivity.this);
                                break;
                            case 0:
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                break;
                            case 2:
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                break;
                            case 3:
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                break;
                            case -99:

                                AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setMessage("用户登录已过期，请重新登录");
                                builder.setCancelable(false);
                                builder.setTitle("错误");

                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent toInt = new Intent(ResponseActivity.this, LoginActivity.class);
                                        startActivity(toInt);
                                        finish();
                                    }
                                });
                                builder.create().show();
                        }
                    }

                });
    }


    /**
     * AllocateCount 1 hides footer one. Above 1, footer one replaces the allocate layout and
     * footer two. Null, "" or 0 changes only extraPanel, and non-numeric text throws.
     */
    public void updateLayoutByCount() {
        if (globalSetting.getLoginInfo().AllocateCount != null && !globalSetting.getLoginInfo().AllocateCount.equals("") && Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) == 1) {
            layoutFooterOne.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layoutFooterOne.setVisibility(View.GONE);
        }
        if (globalSetting.getLoginInfo().AllocateCount != null && !globalSetting.getLoginInfo().AllocateCount.equals("") && Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) > 1) {
            allocateLayout.setVisibility(View.GONE);
            layoutFooterTwo.setVisibility(View.GONE);
            layoutFooterOne.setVisibility(View.VISIBLE);
        }
        extraPanel.setVisibility(View.GONE);
    }

	/**
	 * Every call records its time, even a rapid one, so steady tapping under one second apart
	 * keeps returning true until a full one-second gap passes.
	 */
	public boolean isRapidClick() {
		long currentTime = System.currentTimeMillis();
		boolean isRapid = (currentTime - elapsedMillis < 1000);
		elapsedMillis = currentTime;
		return isRapid;
	}

	/**
	 * Removes entries flagged IsDel "1" from the caller's list in place. The iterator's remove
	 * avoids ConcurrentModificationException. The filtered list is then stored globally.
	 */
	public final void filterDeleted(List<StudentInfo.ques_list> sourceList) {
		Iterator<StudentInfo.ques_list> iterator = sourceList.iterator();
		while (iterator.hasNext()) {
			StudentInfo.ques_list item = iterator.next();
			if (item.IsDel != null && item.IsDel.equals("1")) {
				iterator.remove();
			}
		}

		// globalSetting is fetched lazily, so this can run before it has been assigned elsewhere.
		if (globalSetting == null)
			globalSetting = (GlobalSetting) getApplication();
		globalSetting.setQuestionList(sourceList);
	}


	public void showMainView() {
		if (globalSetting.getLoginInfo().IsMain != null && globalSetting.getLoginInfo().IsMain.equals("1")) {
			hintTextD.setVisibility(View.VISIBLE);
		}
		classText.setVisibility(View.GONE);
		bottomLayout5.setVisibility(View.VISIBLE);
		controlLayout.setVisibility(View.GONE);
	}

	public final void showErrorDialog() {
		loadMarkSheetIfNotGuide();
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		// Unlike showMainView, this needs IsMain to be non-null.
		if (!globalSetting.getLoginInfo().IsMain.equals("1") && globalSetting.getSwitchState().equals("3")) {
			builder.setMessage("主考官还未开始对该考生进行评分，请等待主考官先进入。");
		} else {
			builder.setMessage("评分表可能已经更换，请重新获取评分表。");
		}
		builder.setCancelable(false);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}


	public final Bitmap resizeBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Scales to exactly 568x300 without keeping the aspect ratio; a 1136x600 input scales by
		// 0.5 on both axes.
		matrix.postScale((float) 568 / width, (float) 300 / height);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

		Log.i("resizedBitmap.width", resizedBitmap.getWidth() + "");
		Log.i("resizedBitmap.height", resizedBitmap.getHeight() + "");
		return resizedBitmap;
	}


	public void updateLayoutByRole() {
		if (globalSetting.getLoginInfo().IsMain.equals("1")) {
			hintTextD.setVisibility(View.GONE);
			classText.setVisibility(View.VISIBLE);
			bottomLayout5.setVisibility(View.GONE);
			controlLayout.setVisibility(View.VISIBLE);
		} else {
			bottomLayout5.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns early with no view or adapter change when AllocateCount is null or empty. Otherwise
	 * it must parse as an integer, and allocatedFlag must be set before the call.
	 */
	public final void allocateStudents(int count) {
		if (globalSetting.getLoginInfo().AllocateCount == null ||
				globalSetting.getLoginInfo().AllocateCount.equals(""))
			return;

		pendingList.clear();
		// Pre-allocation takes SE_Status "0", or "1" still marked 未考; once allocatedFlag is true
		// only "0" qualifies. Entries are taken in list order up to AllocateCount, so with "2" and
		// three eligible students only the first two are kept.
		for (int i = 0; i < allStudents.size(); i++) {
			boolean condition1 = (!allocatedFlag &&
					(allStudents.get(i).get("SE_Status").equals("0") ||
							(allStudents.get(i).get("SE_Status").equals("1") &&
									allStudents.get(i).get("itemZhuangtai").equals("未考")))) &&
					(pendingList.size() < Integer.valueOf(globalSetting.getLoginInfo().AllocateCount));
			if (condition1 || (allocatedFlag && allStudents.get(i).get("SE_Status").equals("0") &&
					(pendingList.size() < Integer.valueOf(globalSetting.getLoginInfo().AllocateCount)))) {

				// The listed keys must be present on every student, while Qu_Code and Qu_ID are
				// copied only when present.
				HashMap<String, Object> allocatedStudent = new HashMap<>();
				allocatedStudent.put("U_ID", allStudents.get(i).get("U_ID").toString());
				allocatedStudent.put("itemName", allStudents.get(i).get("itemName").toString());
				allocatedStudent.put("itemXuehao", allStudents.get(i).get("itemXuehao").toString());
				allocatedStudent.put("itemKaohao", allStudents.get(i).get("itemKaohao").toString());
				allocatedStudent.put("itemBanJi", allStudents.get(i).get("itemBanJi").toString());
				allocatedStudent.put("itemZhuangtai", allStudents.get(i).get("itemZhuangtai").toString());
				allocatedStudent.put("itemFenshu", allStudents.get(i).get("itemFenshu").toString());
				allocatedStudent.put("MS_ID", allStudents.get(i).get("MS_ID").toString());
				allocatedStudent.put("SE_Status", allStudents.get(i).get("SE_Status").toString());
				allocatedStudent.put("SI_ID", allStudents.get(i).get("SI_ID").toString());
				allocatedStudent.put("sore", allStudents.get(i).get("sore").toString());

				if (allStudents.get(i).get("Qu_Code") != null)
					allocatedStudent.put("Qu_Code", allStudents.get(i).get("Qu_Code").toString());
				if (allStudents.get(i).get("Qu_ID") != null)
					allocatedStudent.put("Qu_ID", allStudents.get(i).get("Qu_ID").toString());
				pendingList.add(allocatedStudent);
			}

			// pageIndex only grows while count is 0 and is never reset here, so repeated calls
			// with 0 keep adding to it. It counts every matching student, not just those within
			// the cap.
			if (count == 0 && (allStudents.get(i).get("SE_Status").equals("0") ||
					allStudents.get(i).get("SE_Status").equals("1") ||
					allStudents.get(i).get("itemZhuangtai").equals("未考")))
				pageIndex++;
		}

		if (pendingList != null && pendingList.size() > 0) {
			headerLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			countText.setText("本考站已考评" + answeredStudents.size() + "人。");
			bottomLayout.setVisibility(View.VISIBLE);
			headerLayout.setVisibility(View.GONE);
		}

		// Called even when nothing was allocated, so the table is cleared rather than left showing
		// the previous allocation.
		dataManager.updateItems(pendingList);
	}

    /**
     * 每20秒执行的定时任务
     *
     * Runs on the Timer's own thread, not the UI thread, each time the poll timer fires.
     */
    public class RefreshTask extends TimerTask {
        public RefreshTask() {
        }

        @Override
        public void run() {
            resetViews(ResponseActivity.this);
        }
    }

	public class AllocateTask extends TimerTask {
		public AllocateTask() {
		}

		public void run() {
			int active = 0;
			// A null list skips both branches, while applyPage and loadPrefs still run.
			if (getQueryList(ResponseActivity.this) != null && getQueryList(ResponseActivity.this).size() == 0) {
				if (getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("4") &&
						getGlobalSetting(ResponseActivity.this).getLoginInfo().IsFirstSkill.equals("1")) {
					refreshAll(ResponseActivity.this);
				} else {
					if (getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("3")) {
						refreshAll(ResponseActivity.this);
					}
				}
			} else {
				if (getQueryList(ResponseActivity.this) != null) {
					// Resets the waiting counter to 0 before counting this pass.
					setCounter(ResponseActivity.this, active);
					for (int i = 0; i < getQueryList(ResponseActivity.this).size(); i++) {
						// A null AllocateCount, or a count of 1, takes the single-allocation path.
						// Any other count compares the number of waiting (status "0") entries
						// against that count.
						if (getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount == null ||
								(!(getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount == null) &&
										(!getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount.equals("") &&
												Integer.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount) ==
														1))) {

							if ((getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("4") &&
									getGlobalSetting(ResponseActivity.this).getLoginInfo().IsFirstSkill.equals("1")) ||
									(getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("3"))) {

								// Only the last entry is tested here, so refreshAll runs at most
								// once from this branch per pass.
								if ((i == getQueryList(ResponseActivity.this).size() - 1) &&
										!(((HashMap) getQueryList(ResponseActivity.this).get(i)).get("SE_Status").equals("0"))) {

									if ((((HashMap) getQueryList(ResponseActivity.this).get(i)).get("SE_Status").equals("4") ||
											((HashMap) getQueryList(ResponseActivity.this).get(i)).get("SE_Status").equals("3")) ||
											!(((HashMap) getQueryList(ResponseActivity.this).get(i)).get("SE_Status").equals("0"))) {
										refreshAll(ResponseActivity.this);
									}
								}
							}
						} else {
							if (((HashMap) getQueryList(ResponseActivity.this).get(i)).get("SE_Status").equals("0")) {
								nextCounter(ResponseActivity.this);
								Log.i("waitStuCounts", getCounter(ResponseActivity.this) + "");
								if ((i == getQueryList(ResponseActivity.this).size() - 1)
										&& (getCounter(ResponseActivity.this) < Integer.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount))
										) {
									refreshAll(ResponseActivity.this);
								}
							} else {
								if (i == getQueryList(ResponseActivity.this).size() - 1
										&& (getCounter(ResponseActivity.this) == 0 || getCounter(ResponseActivity.this) <
										Integer.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount))
										) {
									refreshAll(ResponseActivity.this);
								}
							}
						}
					}
					for (int i = 0; i < getQueryList(ResponseActivity.this).size(); i++) {
						if (!getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("1")) {
							// Commas are stripped first, so a score of only commas counts as empty
							// and shows no message.
							if (!((HashMap) getQueryList(ResponseActivity.this).get(i)).get("itemFenshu").toString().
									replaceAll(",", "").equals("")) {
								if (!((HashMap) getQueryList(ResponseActivity.this).get(i)).get("SE_Status").equals("3")) {
									showMessage(ResponseActivity.this, ((HashMap) getQueryList(ResponseActivity.this).get(i)).get("U_ID").toString());
								}
							}
						}
					}
				}
			}
			applyPage(ResponseActivity.this, active);
			loadPrefs(ResponseActivity.this);
		}
	}

    /*
     * The static forwarding methods below take the activity as their first argument and read, write or
     * call one member each. Several names do not match the field or method they reach, so check the
     * body before relying on a name.
     */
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
    public static ArrayList<HashMap<String, Object>> getAllStudents(ResponseActivity responseActivity) {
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
        return responseActivity.cachedMarkSheet = v;
    }

    public static void rebuildView(ResponseActivity responseActivity) {
        responseActivity.loadMarkSheet();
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
        return responseActivity.countText2;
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
}
