/*
 * Shows the candidates of one written-answer exam, named by the E_ID intent extra, and lets a
 * grader narrow the list and open a candidate to score or review. fetchStudentList and
 * fetchStudentListAndDismiss post a form request to the server, parse the reply into
 * DocumentWriteStudentListModel, store its list in GlobalSetting and post message 1 or 2 to
 * messageHandler. The handler refreshes the header counts (message 1 only) and then runs
 * filterStudents. filterStudents rebuilds the visible list from the GlobalSetting copy using the
 * ordinal range, the name query and the unscored-only toggle, and hands it to the adapter. Tapping
 * a row fetches that candidate's question list and opens either the scoring screen or the
 * read-only score screen; loadMarkSheet fetches the marking sheet once at creation and stores it
 * in GlobalSetting.
 */
package com.velmelix.webview;

import com.koushikdutta.async.future.FutureCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.score.AnimatedMessageDialog;
import app.score.StudentScoreAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.DocumentWriteQuestionDescriptionModel;
import com.tormeza.model.DocumentWriteStudentListModel;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.tools.SoftKeyboardHelper;

import app.scoring.AppUtils;
import app.scoring.ViewUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import com.koushikdutta.ion.Ion;

/**
 * Single screen for one exam; every server call reads the exam id from the launching Intent's E_ID
 * extra, and the ShowStuName extra decides whether real names or ordinal labels are shown.
 */
public class DocumentWriteStudentActivity extends Activity {

    public TextView userNameView;
    public DocumentWriteStudentListModel studentListModel = new DocumentWriteStudentListModel();
    public ListView studentListView;
    /**
     * 文本——"考生姓名"
     */
    public TextView studentNameLabelView;
    /**
     * 文本——"总人数"
     */
    public TextView totalCountView;
    /**
     * 文本——"已评"
     */
    public TextView scoredCountView;
    /**
     * 文本——"未评"
     */
    public TextView unmarkedCountView;
    /**
     * 未评人数标签
     */
    public TextView unmarkedLabelView;
    /**
     * 已评人数标签
     */
    public TextView scoredLabelView;
    /**
     * 切换只显示未评考生
     */
    public LinearLayout toggleLayout;
    /**
     * 只显示未评考生的勾选图标
     */
    public ImageView checkIcon;
    /**
     * 成功评分项
     */
    public int scoredCount;
    /**
     * 未打分数
     */
    public int unscoredCount;

    /**
     * Adapter behind studentListView; it receives the filtered list and the latest question
     * description through updateData in filterStudents.
     */
    public StudentScoreAdapter studentAdapter;

    /**
     * 科目
     */
    public TextView examNameView;
    /**
     * 返回上一界面
     */
    public LinearLayout backLayout;

    /**
     * One-based, inclusive lower bound of the ordinal range; 0 means "from the first candidate",
     * because filterStudents compares list indexes against startIndex - 1.
     */
    public int startIndex = 0;
    /**
     * One-based, inclusive upper bound; filterStudents overwrites it with the typed value or with
     * the list size, so the value set from total in message 1 is replaced straight away.
     */
    public int endIndex;
    public EditText startIndexInput;
    public EditText endIndexInput;

    public LinearLayout refreshLayout;

    public EditText nameSearchInput;
    /**
     * When true, filterStudents keeps only candidates whose ScoreCount is "0"; the toggle row's
     * click handler flips it and swaps the check icon.
     */
    public boolean searchUnmarkedOnly = false;

    /**
     * Last parsed marking-sheet reply; it is kept here and, when result is "1", also handed to
     * GlobalSetting.
     */
    public MarkSheet markSheet;

    /**
     * Application object cast in onCreate; it holds the login info used as the request token and
     * the authoritative student list that filterStudents reads back.
     */
    public GlobalSetting globalSetting;

    /**
     * 接收上传广播后刷新考生列表的接收器
     */
    public MyBroadcastReceiver messageReceiver;

    /**
     * Starts empty so the adapter can be built before any download; a row tap replaces it with the
     * selected candidate's question list.
     */
    public DocumentWriteQuestionDescriptionModel questionDescription = new DocumentWriteQuestionDescriptionModel();

    public AnimatedMessageDialog progressDialog;
    public TextView btClear;

    public LinearLayout rootLayout;

    /**
     * Timestamp in milliseconds of the previous refresh tap, used by isDoubleClick.
     */
    public long lastClickTime;

    /**
     * Main-thread handler: message 1 recounts scored and unscored candidates, updates the header
     * and filters; message 2 only filters.
     */
    public Handler messageHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_write_student);

        /**
         * 接收上传广播后刷新考生列表的接收器
         */
        messageReceiver = new MyBroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // An upload broadcast re-fetches with mode 1, so only the visible list is rebuilt
                // and the header counts are left as they were.
                fetchStudentList(1);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        // Only this action reaches the receiver; it is registered with LocalBroadcastManager, so
        // only broadcasts sent in-process through the same manager arrive.
        intentFilter.addAction("com.tellyes.osce.DwUpload");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(messageReceiver, intentFilter);

        // Created in onCreate on the main thread, so handleMessage runs there and may touch views;
        // the network callbacks reach the UI through it.
        messageHandler=new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case 1:
                        // The counters are not reset here; onResume zeroes them before posting
                        // message 1, and in onCreate they start from their default of 0.
                        studentListModel.StudentList=globalSetting.getStudentList();
                        for (int index=0;index<studentListModel.StudentList.size();index++) {
                            // A ScoreCount of "0" counts as unscored; any other value, "-1"
                            // included, counts as scored. Example: counts "0", "2", "-1" give
                            // unscoredCount 1 and scoredCount 2.
                            if (studentListModel.StudentList.get(index).ScoreCount.equals("0")) {
                              unscoredCount++;
                            } else {
                              scoredCount++;
                            }
                        }


                        examNameView.setText(getIntent().getStringExtra("E_Name"));

                        // total is the string sent by the server, parsed here; the header shows it
                        // as is, while the scored and unscored figures come from the loop above.
                        endIndex = Integer.valueOf(studentListModel.total);
                        totalCountView.setText(("总人数：" + studentListModel.total + "人"));
                        scoredCountView.setText(("已评：" + scoredCount + "人"));
                        scoredLabelView.setVisibility(View.VISIBLE);
                        unmarkedLabelView.setVisibility(View.VISIBLE);
                        unmarkedCountView.setText(("" + unscoredCount));
                        // Rebuilds the list view with the current filters now that the new data
                        // and counts are in place.
                        filterStudents();
                        break;
                    // Sent by a re-fetch from the broadcast or the refresh button: the list is
                    // re-filtered but the header counts are not recomputed.
                    case 2:
                        filterStudents();
                        break;
                }
            }
        };

        // Must be assigned before initViews and fetchStudentList, since both read the login info
        // from it.
        globalSetting = (GlobalSetting) getApplication();

        initViews();
        // Mode 0 makes the callback post message 1, so the first load also fills the header
        // counts.
        fetchStudentList(0);
        loadMarkSheet();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped until a student list exists; when it runs, the counters are zeroed so message 1
        // recounts from scratch instead of adding to the previous totals.
        if(studentListModel!=null&&studentListModel.StudentList!=null) {
            scoredCount = 0;
            unscoredCount = 0;
            Message message = new Message();
            message.what = 1;
            messageHandler.sendMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver no longer triggers fetches after
        // the screen is gone.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    /**
     * mode 0 leads to message 1 (recount, header and filter), any other value to message 2 (filter
     * only); a failed request or a missing server address ends silently with no message.
     */
    public final void fetchStudentList(final int mode) {
        final SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);
        // Without a saved server address no request is made and the list stays as it is.
        if (!settings.contains("ipconfig")) {
            return;
        }
        String ipconfig = settings.getString(
                "ipconfig", null);
        String ipPrefix = settings.getString("ipPrefix", "http://");
        String url = ipPrefix+ipconfig +
                "/HandlerApi/EQues/EQuesExamApp.ashx";

        // Asks for page 0 with a page size of 10000, so up to 10000 candidates arrive in one reply
        // and all filtering happens on the device.
        Ion
                .with(this)
                .load(url)
                .setBodyParameter("token", globalSetting.getLoginInfo().token)
                .setBodyParameter("action","GetStudentList")
                .setBodyParameter("E_ID",getIntent().getStringExtra("E_ID"))
                .setBodyParameter("pageIndex","0")
                .setBodyParameter("pageSize","10000")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On a network or parse error the callback returns without feedback and
                        // without touching the current list.
                        if (null != e) {
                            return;
                        }
                        Gson gson = new Gson();
                        Type type = new TypeToken<DocumentWriteStudentListModel>() {
                        }.getType();
                        studentListModel = gson.fromJson(result, type);
                        // The list is stored in GlobalSetting before result is checked, and
                        // filterStudents reads it back from there, so GlobalSetting holds the data
                        // that the list view shows.
                        globalSetting.setStudentList(studentListModel.StudentList);
                        if (studentListModel.result.equals("1")) {
                            Message message = new Message();
                            if (mode == 0)
                                message.what = 1;
                            else
                                message.what = 2;
                            messageHandler.sendMessage(message);
                        } else {
                                // On a result other than "1" the server's msg text is shown and no
                                // message is posted, so the list view is not rebuilt.
                                Toast.makeText(DocumentWriteStudentActivity.this, studentListModel.msg, Toast.LENGTH_SHORT).show();

                        }

                    }
                });
    }

    /**
     * 下载考生列表并关闭加载框
     */
    public final void fetchStudentListAndDismiss(final int mode) {
        // Same request as fetchStudentList; it is the version used by the refresh button, which
        // opens progressDialog before calling it.
        final SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);
        if (!settings.contains("ipconfig")) {
            return;
        }
        String ipconfig = settings.getString(
                "ipconfig", null);
        String ipPrefix = settings.getString("ipPrefix", "http://");
        String url = ipPrefix + ipconfig +
                "/HandlerApi/EQues/EQuesExamApp.ashx";


        Ion
                .with(this)
                .load(url)
                .setBodyParameter("token", globalSetting.getLoginInfo().token)
                .setBodyParameter("action", "GetStudentList")
                .setBodyParameter("E_ID", getIntent().getStringExtra("E_ID"))
                .setBodyParameter("pageIndex", "0")
                .setBodyParameter("pageSize", "10000")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Dismissed before the error check so the loading dialog closes on failure
                        // as well as on success; progressDialog must be set before this is called.
                        progressDialog.dismiss();
                        if (null != e) {
                            return;
                        }
                        Gson gson = new Gson();
                        Type type = new TypeToken<DocumentWriteStudentListModel>() {
                        }.getType();
                        studentListModel = gson.fromJson(result, type);
                        globalSetting.setStudentList(studentListModel.StudentList);
                        if (studentListModel.result.equals("1")) {
                            Message message = new Message();
                            if (mode == 0)
                                message.what = 1;
                            else
                                message.what = 2;
                            messageHandler.sendMessage(message);
                        } else {
                                Toast.makeText(DocumentWriteStudentActivity.this, studentListModel.msg, Toast.LENGTH_SHORT).show();

                        }
                    }

                });
    }

    /**
     * 下载评分表
     */

    public final void loadMarkSheet() {
        // Fetches the exam's marking sheet with the SearchMarkSheet action; a missing server
        // address or a request error ends silently.
        final SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);
        if (!settings.contains("ipconfig")) {
            return;
        }
        String ipconfig = settings.getString(
                "ipconfig", null);
        String ipPrefix = settings.getString("ipPrefix", "http://");
        String url = ipPrefix + ipconfig +
                "/HandlerApi/EQues/EQuesExamApp.ashx";
        Ion
                .with(this)
                .load(url)
                .setBodyParameter("token", globalSetting.getLoginInfo().token)
                .setBodyParameter("action", "SearchMarkSheet")
                .setBodyParameter("E_ID", getIntent().getStringExtra("E_ID"))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (null != e) {
                            return;
                        }
                        Gson gson = new Gson();
                        Type type = new TypeToken<MarkSheet>() {
                        }.getType();
                        markSheet = gson.fromJson(result, type);
                        // Only a successful reply is stored in GlobalSetting; otherwise a fixed
                        // failure notice is shown and GlobalSetting keeps whatever it had before.
                        if (markSheet.result.equals("1")) {
                            globalSetting.setMarkSheet(markSheet);
                        } else {
                            Toast.makeText(DocumentWriteStudentActivity.this, "获取评分表失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }

    /**
     * Binds every view and listener; it runs once from onCreate before the first fetch, so the
     * adapter starts with the model's initial list and questionDescription.
     */
    public final void initViews() {
        rootLayout=findViewById(R.id.root);
        ViewUtils.adaptLayout(rootLayout,true);
        startIndexInput = findViewById(R.id.et_startIndex);
        endIndexInput = findViewById(R.id.et_endIndex);
        studentNameLabelView = findViewById(R.id.tv_studentName);
        // The ShowStuName extra is read directly here, so the launching Intent must supply it; "0"
        // hides the name column and any other value shows it.
        if(getIntent().getStringExtra("ShowStuName").equals("0")) {
            studentNameLabelView.setVisibility(View.GONE);
        }
        else
        {
            studentNameLabelView.setVisibility(View.VISIBLE);
        }
        checkIcon = findViewById(R.id.check);
        toggleLayout = findViewById(R.id.tg_layout);
        toggleLayout
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the unscored-only flag, swaps the check icon to match and
                        // re-filters at once, so each tap shows the new selection straight away.
                        if (searchUnmarkedOnly) {
                            searchUnmarkedOnly = false;
                            checkIcon.setBackground(getResources().getDrawable(R.drawable.student_manager_toggle));
                            filterStudents();
                        } else {
                            searchUnmarkedOnly = true;
                            checkIcon.setBackground(getResources().getDrawable(R.drawable.checked));
                            filterStudents();
                        }
                    }
                });
        totalCountView = findViewById(R.id.tv_totalNum);
        scoredCountView = findViewById(R.id.tv_scoredNum);
        unmarkedCountView = findViewById(R.id.tv_unmarkedNum);
        studentListView = findViewById(R.id.listView);
        // Built from the initial, empty model; the real data arrives later through updateData in
        // filterStudents.
        studentAdapter = new StudentScoreAdapter(this, studentListModel.StudentList, questionDescription,getIntent().getStringExtra("ShowStuName"));
        studentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions refer to the adapter's filtered list, not to the full list in
                // GlobalSetting. An AnswerScore_ID of "0" means no submitted answer, so no request
                // is made and a notice is shown.
                if (!studentAdapter.getStudents().get(position).AnswerScore_ID.equals("0")) {
                    final SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);
                    if (!settings.contains("ipconfig")) {
                        return;
                    }
                    String ipconfig = settings.getString(
                            "ipconfig", null);
                    String ipPrefix = settings.getString("ipPrefix", "http://");
                    String url = ipPrefix + ipconfig +
                            "/HandlerApi/EQues/EQuesExamApp.ashx";
                    // Fetches the tapped candidate's question list (GetEQuesList with E_ID and
                    // Stu_ID) and stores the reply in questionDescription, which filterStudents
                    // later passes to the adapter.
                    Ion
                            .with(DocumentWriteStudentActivity.this)
                            .load(url)
                            .setBodyParameter("token", globalSetting.getLoginInfo().token)
                            .setBodyParameter("action", "GetEQuesList")
                            .setBodyParameter("E_ID", getIntent().getStringExtra("E_ID"))
                            .setBodyParameter("Stu_ID", studentAdapter.getStudents().get(position).StudentId)
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    if (null != e) {
                                        return;
                                    }
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<DocumentWriteQuestionDescriptionModel>() {
                                    }.getType();
                                    questionDescription = gson.fromJson(result, type);
                                    if (questionDescription.result.equals("1")) {
                                        // An empty question list means there is nothing to score,
                                        // so a notice is shown and no screen opens.
                                        if(questionDescription.QuesList.size()==0)
                                        {
                                            Toast.makeText(DocumentWriteStudentActivity.this, "该考生没有可评分的简答题", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // Opens the read-only score screen when ScoreCount is
                                        // non-zero and either covers all questions or is -1;
                                        // otherwise it opens the scoring screen. Example with 3
                                        // questions: ScoreCount 3 or -1 opens
                                        // DocumentWriteScoreSee, while 0 or 1 opens
                                        // DocumentWriteScore.
                                        if (Integer.valueOf(studentAdapter.getStudents().get(position).ScoreCount) != 0&&(Integer.valueOf(studentAdapter.getStudents().get(position).ScoreCount)>=questionDescription.QuesList.size()||Integer.valueOf(studentAdapter.getStudents().get(position).ScoreCount) ==-1))
                                        {
                                            if(questionDescription==null)
                                            {
                                                Toast.makeText(DocumentWriteStudentActivity.this, "数据未成功下载，请点击刷新重试", Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            Intent intent = new Intent(DocumentWriteStudentActivity.this, DocumentWriteScoreSee.class);
                                            intent.putExtra("E_ID", getIntent().getStringExtra("E_ID"));
                                            // A ScoreCount of "-1" also adds offLineScore "0" for
                                            // the read-only screen.
                                            if(studentAdapter.getStudents().get(position).ScoreCount.equals("-1"))
                                            {
                                                intent.putExtra("offLineScore","0");
                                                intent.putExtra("E_ID", getIntent().getStringExtra("E_ID"));
                                            }
                                            // The question list is passed as a Serializable extra,
                                            // so it travels with the Intent rather than through
                                            // GlobalSetting.
                                            intent.putExtra("dwqdInfo", (Serializable) questionDescription.QuesList);
                                            // The same naming rule is used for both target
                                            // screens: a missing or "0" ShowStuName gives an
                                            // ordinal label such as "第3位考生", any other value gives
                                            // "StudentName(U_Name)".
                                            if(getIntent().getStringExtra("ShowStuName")!=null) {
                                                if(getIntent().getStringExtra("ShowStuName").equals("0"))
                                                {
                                                    intent.putExtra("studentName", ("第"+studentAdapter.getStudents().get(position).OrderNum+"位考生"));
                                                }
                                                else
                                                {
                                                    intent.putExtra("studentName", (studentAdapter.getStudents().get(position).StudentName +"("+studentAdapter.getStudents().get(position).U_Name+")"));
                                                }
                                            }
                                            else
                                            {
                                                intent.putExtra("studentName", ("第"+studentAdapter.getStudents().get(position).OrderNum+"位考生"));
                                            }

                                            intent.putExtra("AnswerScore_ID", studentAdapter.getStudents().get(position).AnswerScore_ID);
                                            intent.putExtra("StudentId", studentAdapter.getStudents().get(position).StudentId);
                                            startActivity(intent);

                                        } else {
                                            Intent intent = new Intent(DocumentWriteStudentActivity.this, DocumentWriteScore.class);
                                            intent.putExtra("E_ID", getIntent().getStringExtra("E_ID"));
                                            if(getIntent().getStringExtra("ShowStuName")!=null) {
                                                if(getIntent().getStringExtra("ShowStuName").equals("0"))
                                                {
                                                    intent.putExtra("studentName", ("第"+studentAdapter.getStudents().get(position).OrderNum+"位考生"));
                                                }
                                                else
                                                {
                                                    intent.putExtra("studentName", (studentAdapter.getStudents().get(position).StudentName +"("+studentAdapter.getStudents().get(position).U_Name+")"));
                                                }
                                            }
                                            else
                                            {
                                                intent.putExtra("studentName", ("第"+studentAdapter.getStudents().get(position).OrderNum+"位考生"));
                                            }
                                            intent.putExtra("AnswerScore_ID", studentAdapter.getStudents().get(position).AnswerScore_ID);
                                            intent.putExtra("StudentId", studentAdapter.getStudents().get(position).StudentId);
                                            // Only the scoring screen also receives U_Name and
                                            // StudentName as separate name and num extras.
                                            intent.putExtra("name", studentAdapter.getStudents().get(position).U_Name);
                                            intent.putExtra("num", studentAdapter.getStudents().get(position).StudentName);
                                            startActivity(intent);
                                        }

                                    } else {
                                        Toast.makeText(DocumentWriteStudentActivity.this, questionDescription.msg, Toast.LENGTH_SHORT).show();

                                    }
                                }
                            });
                } else {
                    Toast.makeText(DocumentWriteStudentActivity.this, "当前考生暂未提交答案", Toast.LENGTH_SHORT).show();
                }

            }
        });

        studentListView.setAdapter(studentAdapter);
        scoredLabelView = findViewById(R.id.tv_scoredT);
        unmarkedLabelView = findViewById(R.id.tv_unmarkedT);
        examNameView = findViewById(R.id.tv_examName);
        backLayout = findViewById(R.id.ll_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiver is unregistered before finish so an upload broadcast arriving while
                // the screen closes cannot start another fetch.
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(messageReceiver);
                finish();
            }
        });

        startIndexInput = findViewById(R.id.et_startIndex);
        endIndexInput = findViewById(R.id.et_endIndex);

        // Showing the cursor on touch undoes the hiding done in onKeyboardHidden; returning false
        // lets the EditText still handle the touch, so it takes focus and places the cursor.
        startIndexInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startIndexInput.setCursorVisible(true);
                return false;
            }
        });

        endIndexInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                endIndexInput.setCursorVisible(true);
                return false;
            }
        });

        refreshLayout = findViewById(R.id.ll_refresh);
        refreshLayout
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isDoubleClick()) return;
                        if (AppUtils.isNetworkAvailable(DocumentWriteStudentActivity.this)) {
                            // Refresh is ignored on a second tap within one second; otherwise it
                            // opens a loading dialog and re-fetches with mode 1, which re-filters
                            // without recounting the header.
                            progressDialog =
                                    AnimatedMessageDialog.showLoading(
                                            DocumentWriteStudentActivity.this,
                                            "正在加载学生信息",
                                            true,
                                            true,
                                            null);
                            fetchStudentListAndDismiss(1);
                        } else {
                            AppUtils.showNotice("请检查网络是否连接", DocumentWriteStudentActivity.this);
                        }
                    }
                });

        startIndexInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The editor action only closes the keyboard and consumes the event; the filtering
                // itself happens in onKeyboardHidden.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                /*隐藏软键盘*/
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }
        });
        endIndexInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                /*隐藏软键盘*/
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }
        });
        /*
         * 键盘收起监听,搜索
         */
        SoftKeyboardHelper helper = new SoftKeyboardHelper(rootLayout);
        // Filtering runs whenever the soft keyboard closes, so range and name edits apply once
        // typing ends and not on each keystroke.
        helper.setKeyboardStateListener(new SoftKeyboardHelper.KeyboardStateListener() {
            @Override
            public void onKeyboardShown(int i) {
            }

            @Override
            public void onKeyboardHidden() {
                // nameSearchInput is assigned after this listener is registered, which works
                // because the callback only fires later, after initViews has finished.
                startIndexInput.setCursorVisible(false);
                endIndexInput.setCursorVisible(false);
                nameSearchInput.setCursorVisible(false);
                filterStudents();
            }
        });
        nameSearchInput=findViewById(R.id.et_nameInput_SelectorBar);
        // The name search box follows the same ShowStuName rule as the name column, so with "0" it
        // is hidden and only the ordinal range is used for searching.
        if(getIntent().getStringExtra("ShowStuName").equals("0"))
        {
            nameSearchInput.setVisibility(View.GONE);
        }
        else
        {
            nameSearchInput.setVisibility(View.VISIBLE);
        }
        nameSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                /*隐藏软键盘*/
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }
        });
        btClear=findViewById(R.id.tv_clear);
        btClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all three inputs and re-filtering brings back the full range (start 0,
                // end = list size) with no name match, still subject to the unscored-only toggle.
                startIndexInput.setText("");
                endIndexInput.setText("");
                nameSearchInput.setText("");
                filterStudents();
            }
        });

        userNameView = findViewById(R.id.trueNameText);
       try {
            // The login's display name is stored percent-encoded and is decoded as UTF-8 here; if
            // decoding throws, the label keeps its layout text.
            String utf8decode=  URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8");
            userNameView.setText(utf8decode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a second tap within 1000 ms of the previous one. Example: taps at 5000 and 5600 ms
     * give false then true. lastClickTime is updated on every call, so steady rapid tapping keeps
     * returning true.
     */
    public boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean isClick2;
        if (currentTime - lastClickTime < 1000) {
            isClick2 = true;
        } else {
            isClick2 = false;
        }
        lastClickTime = currentTime;
        return isClick2;
    }

    public final void filterStudents() {
        // Typed text is parsed as an integer and written back, which normalises it (for example
        // "007" becomes "7") before the cursor is moved to the end; an empty field means "from the
        // start".
        if (!startIndexInput.getText().toString().equals("")) {
            startIndex = Integer.valueOf(startIndexInput.getText().toString());
            startIndexInput.setText(String.valueOf(startIndex));//这种方法可以强制让EditText的光标显示输入框末端
            startIndexInput.setSelection(String.valueOf(startIndex).length());
        } else {
            startIndex = 0;
        }

        // An empty end field means "up to the last candidate" and uses the current list size.
        if (!endIndexInput.getText().toString().equals("")) {
            endIndex = Integer.valueOf(endIndexInput.getText().toString());
            endIndexInput.setText(String.valueOf(endIndex));
            endIndexInput.setSelection(String.valueOf(endIndex).length());
        } else {
            endIndex = studentListModel.StudentList.size();
        }

        // An end value of 0 is treated as "no limit": it becomes the list size and the field is
        // cleared.
        if (endIndex == 0) {
            endIndex = studentListModel.StudentList.size();
            endIndexInput.setText("");
        }
        // A start above the end resets only the start, so for example start 8 and end 5 becomes
        // candidates 1 to 5.
        if (startIndex > endIndex) {
            startIndex = 0;
            startIndexInput.setText("");
        }
        List<DocumentWriteStudentListModel.StudentList> filter = new ArrayList<DocumentWriteStudentListModel.StudentList>();
        // The list is re-read from GlobalSetting, the copy last stored by a fetch, before
        // filtering.
        studentListModel.StudentList=globalSetting.getStudentList();
        for (int index = 0; index < studentListModel.StudentList.size(); index++) {
            if (searchUnmarkedOnly) {
                // The one-based inclusive range is compared against zero-based indexes. Example:
                // start 3 and end 5 keep indexes 2 to 4, the third to fifth candidates; start 0
                // gives a bound of -1, so the range begins at the first entry. This branch also
                // requires ScoreCount "0".
                if (index >= (startIndex - 1) && index <= (endIndex - 1) && studentListModel.StudentList.get(index).ScoreCount.equals("0")) {
                    // A blank query (after trimming) keeps every candidate in range; otherwise a
                    // candidate stays if the trimmed text is a case-sensitive substring of
                    // StudentName or U_Name.
                    if (nameSearchInput.getText().toString().trim().equals("")) {
                        filter.add(studentListModel.StudentList.get(index));
                    } else if (!nameSearchInput.getText().toString().trim().equals("") && (studentListModel.StudentList.get(index).StudentName.contains(nameSearchInput.getText().toString().trim())
                            || studentListModel.StudentList.get(index).U_Name.contains(nameSearchInput.getText().toString().trim()))) {
                        filter.add(studentListModel.StudentList.get(index));
                    }
                }
            } else {
                // Same range and name test without the unscored-only condition.
                if (index >= (startIndex - 1) && index <= (endIndex - 1)) {
                    if (nameSearchInput.getText().toString().trim().equals("")) {
                        filter.add(studentListModel.StudentList.get(index));
                    } else if (!nameSearchInput.getText().toString().trim().equals("") && (studentListModel.StudentList.get(index).StudentName.contains(nameSearchInput.getText().toString().trim())
                            || studentListModel.StudentList.get(index).U_Name.contains(nameSearchInput.getText().toString().trim()))) {
                        filter.add(studentListModel.StudentList.get(index));
                    }
                }
            }
        }
        // The adapter gets a new list on each call, together with the latest question description
        // from the most recent row tap.
        studentAdapter.updateData(filter,questionDescription);
    }

}
