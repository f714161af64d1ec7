/*
 * Shows the scores of one exam group's students, with a student list on one side and the selected
 * student's score sheet on the other, drawn as expandable sections and items with a total, a
 * remark and a signature image. The intent supplies the students, and an "unUpload" extra equal to
 * "0" puts the screen in offline mode, where sheets come from the local studentinfo table instead
 * of Ion HTTP requests. Selecting a student, searching and the first load all end in
 * loadOnlineScore or loadOfflineScore. Those replace the shared scoreSheet field, which
 * ScoreExpandableAdapter reads once it is notified. The footer with remark and signature is built
 * once, after the first online load, and later loads only update its views. Offline rows can be
 * uploaded in bulk, and the refresh row fetches every sheet of the selected student and hands them
 * to a scoring screen.
 */
package com.velmelix.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.database.DatabaseManager;
import app.database.ScoreDbHelper;
import app.score.AnimatedMessageDialog;
import app.score.AttendanceAdapter;
import app.score.WeakImageSpan;
import app.scoring.AppUtils;
import app.scoring.SignatureCallback;
import app.scoring.SignatureDialog;
import app.scoring.ViewUtils;

import com.koushikdutta.async.future.FutureCallback;

import app.common.LogTags;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.MarkSheetScoreSee;
import com.tormeza.model.MarkSheetScoreSeeNewS;
import com.tormeza.model.UpdateScoreRemark;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.koushikdutta.ion.Ion;

import org.json.JSONObject;

/**
 * Keeps views and per-student state in public fields because click listeners, Ion callbacks and
 * the inner adapter all read and replace the same scoreSheet, comment and signatureView. Which
 * student is shown is decided by the adapter's selectedPosition together with filteredStudents.
 */
public class ScoreForGroupSeeActivity extends Activity {

    /**
     * Shared by every request method; loadOnlineScore and uploadComment dismiss it without a null
     * check, so it must have been assigned before their replies arrive.
     */
    public AnimatedMessageDialog loadingDialog;
    /**
     * Each map is read through the keys "U_ID", "itemName", "itemXuehao" and "group". The header
     * uses the first entry's group, so onCreate needs at least one student.
     */
    public ArrayList<HashMap<String, Object>> students;
    public ListView studentListView;
    public AttendanceAdapter studentAdapter;
    public GlobalSetting globalSetting;
    public TextView groupInfoView;
    public TextView studentNameView;
    public TextView examNumberView;
    public TextView stationNameView;
    public TextView totalScoreView;
    public TextView scoreView;
    public TextView imageLabel;
    public ExpandableListView itemList;
    /**
     * Reads scoreSheet live on every call, so it is created once and only notified when scoreSheet
     * changes.
     */
    public ScoreExpandableAdapter adapter;
    /**
     * The sheet currently on screen: a cached one found in onCreate, the parsed reply of
     * loadOnlineScore, or the rewritten local JSON in loadOfflineScore.
     */
    public MarkSheetScoreSee scoreSheet;
    public TextView markSheetNameView;
    public TextView itemNameView;
    public TextView itemNumberView;
    public LinearLayout searchLayout;
    public LinearLayout normalLayout;
    public TextView searchButton;
    /**
     * The list the screen actually shows. List positions index into it, so it starts as a copy of
     * students and both search paths clear and refill it before setting a new adapter.
     */
    public ArrayList<HashMap<String, Object>> filteredStudents;
    public EditText searchInput;
    public ImageView searchIcon;
    public LinearLayout scoreDetailLayout;
    public LinearLayout searchResultLayout;
    public LinearLayout noResultLayout;
    public TextView clearSearchButton;
    public LinearLayout backLayout;
    public ImageView scoreImage;
    public RelativeLayout rootLayout;
    public LinearLayout refreshLayout;
    /**
     * Picks the key that the search button's loop tests: 0 tests itemName, any other value tests
     * itemXuehao. No shown code changes it.
     */
    public int searchMode = 0;
    /**
     * Together with numCheck, decides which fields a search matches and how the selected student's
     * label is written. Both are read from user_info in onCreate and default to true.
     */
    public Boolean nameCheck = true;
    public Boolean numCheck = true;
    /**
     * Remark of the loaded sheet. An empty string means there is none, which switches the footer
     * back to the add-remark prompt.
     */
    public String comment = "";
    /**
     * Cleared after the first successful online load, so addFooterView runs once and selecting
     * another student does not stack a second footer.
     */
    public Boolean firstLoad = true;
    public TextView addCommentText; //添加评语TextView
    public ImageView addCommentIcon; //评语图标
    public TextView commentText; //评语内容
    public LinearLayout.LayoutParams commentLayoutParams;
    /**
     * addScoreImage's callback replaces this with a new ImageView. Later code, such as
     * loadScoreImage and uploadSignature, works on whichever view the field holds when it runs.
     */
    public ImageView signatureView;//签名
    public Handler messageHandler;
    /**
     * Starts at 0, so the first tap checked by isDoubleClick is never treated as a repeat.
     */
    public long lastClickTime;//防止重复点击标志 时间
    public Bitmap signatureBitmap;//签名图片的bitmap
    /**
     * Set by the signature dialog callback and read by uploadSignature, so an upload needs a
     * signature to have been saved first.
     */
    public String signaturePath; //签名图片的文件路径
    public SharedPreferences userPrefs;//用户配置
    public LinearLayout offlinePanel; //离线面板
    public TextView uploadButton; //上传按钮

    /**
     * Filled by queryOfflineStudents only in offline mode. loadOfflineScore iterates it and so
     * relies on offline mode having loaded it.
     */
    public ArrayList<HashMap<String, Object>> offlineScores;//离线成绩


    // 初始化控件
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_see);

        // The same "user_info" store supplies the search flags, the server prefix and host, and
        // the child font size.
        userPrefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // 初始化handler处理消息
        messageHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == 10) {
                    uploadSignature();
                }
            }
        };

        // Flags are stored as strings. Any stored value other than "true" turns a flag off, and a
        // missing key leaves it on.
        if (userPrefs.contains("numCheck")) {
            String check = userPrefs.getString("numCheck", null);
            if (check.equals("true")) {
                numCheck = true;
            } else {
                numCheck = false;
            }
        } else {
            numCheck = true;
        }

        if (userPrefs.contains("nameCheck")) {
            String check = userPrefs.getString("nameCheck", null);
            if (check.equals("true")) {
                nameCheck = true;
            } else {
                nameCheck = false;
            }
        } else {
            nameCheck = true;
        }


        globalSetting = (GlobalSetting) getApplication();

        Intent intent = getIntent();

        filteredStudents = new ArrayList<>();
        // The student list travels as a serializable extra under the key "stundents", a list of
        // HashMaps.
        students = (ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("stundents");
        offlinePanel = findViewById(R.id.offline_panel);
        uploadButton = findViewById(R.id.upload_scores);
        noResultLayout = (LinearLayout) findViewById(R.id.no_result);
        // The upload button sends the offline rows only when AppUtils reports a network and the
        // tap is not within one second of the previous one.
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(ScoreForGroupSeeActivity.this)) {
                    //网络可用 发送网络请求
                    if (isDoubleClick()) {
                        return;
                    } else {
                        uploadScores();
                    }

                } else {//弹出提示框
                    AppUtils.showNotice("请检查网络是否连接", ScoreForGroupSeeActivity.this);
                }
            }
        });
        // Offline mode means the "unUpload" extra is exactly "0". The same test appears before
        // every load, so the whole screen keeps to one source of scores.
        if (intent.getStringExtra("unUpload") != null && intent.getStringExtra("unUpload").equals("0")) {
            offlinePanel.setVisibility(View.VISIBLE);
            String studentIDs = "";
            for (int i = 0; i < students.size(); i++) {
                if (!studentIDs.equals("")) {
                    studentIDs = studentIDs + "," + students.get(i).get("U_ID").toString();
                } else {
                    studentIDs = students.get(i).get("U_ID").toString();
                }

                // The query runs once, when the loop reaches the last student, so an empty student
                // list loads no offline rows.
                if (i == students.size() - 1) {
                    offlineScores = queryOfflineStudents();
                }
            }
        }


        // After this copy, list positions from the first adapter, which is built on students,
        // point at the same maps in filteredStudents.
        filteredStudents.addAll(students);


        rootLayout = (RelativeLayout) findViewById(R.id.root);
        ViewUtils.adaptLayout(rootLayout, true);

        refreshLayout = (LinearLayout) this.findViewById(R.id.refresh_layout);
        // Fetches every sheet of the selected student through loadMarkSheet. On success that opens
        // a scoring screen and finishes this one.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    loadMarkSheet();

            }
        });

        scoreImage = (ImageView) findViewById(R.id.score_image);
        backLayout = (LinearLayout) this.findViewById(R.id.back_layout);
        imageLabel = (TextView) findViewById(R.id.score_image_text);

        studentListView = (ListView) this.findViewById(R.id.resultListView);
        searchResultLayout = (LinearLayout) findViewById(R.id.search_result);
        itemNameView = (TextView) findViewById(R.id.item_name);
        itemNumberView = (TextView) findViewById(R.id.item_number);

        searchInput = (EditText) findViewById(R.id.search_input);
        clearSearchButton = (TextView) findViewById(R.id.clean_search);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
            }
        });
        scoreDetailLayout = (LinearLayout) findViewById(R.id.item_detail);

        searchLayout = (LinearLayout) this.findViewById(R.id.search_input_panel);
        normalLayout = (LinearLayout) this.findViewById(R.id.normal);
        searchIcon = (ImageView) findViewById(R.id.search_icon);
        searchButton = (TextView) this.findViewById(R.id.bt_search);
        // Opens the search panel and resets the list to all students. String.contains("") is true
        // for any string, so each student is added whatever searchMode is, and the first one is
        // then selected and loaded.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.VISIBLE);
                normalLayout.setVisibility(View.GONE);
                searchInput.setText("");
                filteredStudents.clear();

                for (int i = 0; i < students.size(); i++) {
                    if (searchMode == 0) {
                        if (students.get(i).get("itemName").toString().contains("")) {
                            filteredStudents.add(students.get(i));
                        }
                    } else {
                        if (students.get(i).get("itemXuehao").toString().contains("")) {
                            filteredStudents.add(students.get(i));
                        }
                    }
                }

                searchResultLayout.setVisibility(View.VISIBLE);
                noResultLayout.setVisibility(View.GONE);

                // A new adapter with an empty query replaces the old one. Setting selectedPosition
                // to 0 marks the first row, which matches the student loaded below.
                studentAdapter = new AttendanceAdapter(getApplicationContext(), filteredStudents, "");
                studentListView.setAdapter(studentAdapter);
                if (filteredStudents.size() != 0) {
                    studentAdapter.selectedPosition = 0;
                    studentAdapter.notifyDataSetChanged();
                    itemNameView.setVisibility(View.VISIBLE);
                    itemNumberView.setVisibility(View.VISIBLE);
                    scoreDetailLayout.setVisibility(View.VISIBLE);
                    itemList.setVisibility(View.VISIBLE);

                    // Label rule used for every selection. With both flags the number follows the
                    // name in brackets, with only nameCheck the number is blank, and otherwise
                    // only the number shows, which also covers both flags being off.
                    if (nameCheck && numCheck) {
                        itemNameView.setText(filteredStudents.get(0).get("itemName").toString());
                        itemNumberView.setText("(" + filteredStudents.get(0).get("itemXuehao").toString() + ")");
                    } else if (nameCheck) {
                        itemNameView.setText(filteredStudents.get(0).get("itemName").toString());
                        itemNumberView.setText("");
                    } else {
                        itemNameView.setText("");
                        itemNumberView.setText(filteredStudents.get(0).get("itemXuehao").toString());
                    }

                    // In offline mode the score is looked up in the local rows. Online it is
                    // requested from the server, whose callback dismisses loadingDialog.
                    if (getIntent().getStringExtra("unUpload") != null && getIntent().getStringExtra("unUpload").equals("0")) {
                        loadOfflineScore(filteredStudents.get(0).get("U_ID").toString());
                    } else {
                        loadOnlineScore(filteredStudents.get(0).get("U_ID").toString());
                    }
                } else {
                    // With no match the score area is hidden rather than cleared, so scoreSheet
                    // still holds the previously loaded sheet.
                    scoreDetailLayout.setVisibility(View.INVISIBLE);
                    itemList.setVisibility(View.INVISIBLE);
                    itemNameView.setVisibility(View.GONE);
                    itemNumberView.setVisibility(View.GONE);
                    scoreImage.setVisibility(View.GONE);
                }
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);
            }
        });

        // The search runs on any keyboard action with the trimmed text. With both flags a student
        // matches on name or number, with only numCheck on number, and otherwise on name. For
        // example, query 12 with both flags matches a student numbered 2012.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                filteredStudents.clear();

                for (int j = 0; j < students.size(); j++) {
                    if (nameCheck && numCheck) {

                        if (students.get(j).get("itemName").toString().contains(textView.getText().toString().trim())
                                || students.get(j).get("itemXuehao").toString().contains(textView.getText().toString().trim())
                        ) {
                            filteredStudents.add(students.get(j));
                        }
                    } else if (numCheck) {
                        if (students.get(j).get("itemXuehao").toString().contains(textView.getText().toString().trim())) {
                            filteredStudents.add(students.get(j));
                        }
                    } else {
                        if (students.get(j).get("itemName").toString().contains(textView.getText().toString().trim())) {
                            filteredStudents.add(students.get(j));
                        }
                    }
                }

                studentAdapter = new AttendanceAdapter(getApplicationContext(), filteredStudents, textView.getText().toString().trim());
                studentListView.setAdapter(studentAdapter);
                // A non-empty result selects and loads the first match and shows the result panel.
                // An empty one swaps to the no-result panel and loads nothing.
                if (filteredStudents.size() != 0) {
                    studentAdapter.selectedPosition = 0;
                    studentAdapter.notifyDataSetChanged();
                    itemNameView.setVisibility(View.VISIBLE);
                    itemNumberView.setVisibility(View.VISIBLE);
                    scoreDetailLayout.setVisibility(View.VISIBLE);
                    itemList.setVisibility(View.VISIBLE);

                    if (nameCheck && numCheck) {
                        itemNameView.setText(filteredStudents.get(0).get("itemName").toString());
                        itemNumberView.setText("(" + filteredStudents.get(0).get("itemXuehao").toString() + ")");
                    } else if (nameCheck) {
                        itemNameView.setText(filteredStudents.get(0).get("itemName").toString());
                        itemNumberView.setText("");
                    } else {
                        itemNameView.setText("");
                        itemNumberView.setText(filteredStudents.get(0).get("itemXuehao").toString());
                    }


                    if (getIntent().getStringExtra("unUpload") != null && getIntent().getStringExtra("unUpload").equals("0")) {
                        loadOfflineScore(filteredStudents.get(0).get("U_ID").toString());
                    } else {
                        loadOnlineScore(filteredStudents.get(0).get("U_ID").toString());
                    }

                    searchResultLayout.setVisibility(View.VISIBLE);
                    noResultLayout.setVisibility(View.GONE);
                } else {
                    searchResultLayout.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.VISIBLE);
                }
                // Returning true consumes the action for every action id, so the keyboard's
                // default handling does not follow.
                return true;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // The clear button is shown only while the box holds text; an empty box hides it.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().equals("")) {
                    clearSearchButton.setVisibility(View.GONE);
                } else {
                    clearSearchButton.setVisibility(View.VISIBLE);
                }
            }
        });

        groupInfoView = (TextView) this.findViewById(R.id.group_info);
        // The group value must parse as an int. This plain text is overwritten by the coloured
        // version built just below.
        groupInfoView.setText("第" + toChineseNumber(Integer.parseInt(students.get(0).get("group").toString())) + "组" + " 共" + students.size() + "人");
        String guoup = toChineseNumber(Integer.parseInt(students.get(0).get("group").toString())) + "组";
        String size = students.size() + "";
        // For group 3 with 5 students the text is 第三组 共5人. The first span covers indices 0 to 3,
        // the group part, and the second covers 5 to 6, the count; both are red.
        SpannableStringBuilder style = new SpannableStringBuilder("第" + guoup + " 共" + size + "人");
        //设置字体颜色
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 0, ("第" + guoup).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), ("第" + guoup + " 共").length(), ("第" + guoup + " 共" + size).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        groupInfoView.setText(style);


        SharedPreferences prefs = getSharedPreferences(
                "user_info", Context.MODE_PRIVATE);


        // Shows the first student's label at start, using the same flag rule as the selection
        // handlers.
        if (nameCheck && numCheck) {
            itemNameView.setText(students.get(0).get("itemName").toString());
            itemNumberView.setText("(" + students.get(0).get("itemXuehao").toString() + ")");
        } else if (nameCheck) {
            itemNameView.setText(students.get(0).get("itemName").toString());
            itemNumberView.setText("");
        } else {
            itemNameView.setText("");
            itemNumberView.setText(students.get(0).get("itemXuehao").toString());
        }

        studentAdapter = new AttendanceAdapter(getApplicationContext(), students, "");
        studentListView.setAdapter(studentAdapter);
        // The adapter set here holds students, while the one set after a search holds
        // filteredStudents. Both hold the same maps in the same order until a search, so position
        // indexes filteredStudents correctly either way.
        studentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                studentAdapter.selectedPosition = position;
                studentAdapter.notifyDataSetChanged();
                if (nameCheck && numCheck) {
                    itemNameView.setText(filteredStudents.get(position).get("itemName").toString());
                    itemNumberView.setText("(" + filteredStudents.get(position).get("itemXuehao").toString() + ")");
                } else if (nameCheck) {
                    itemNameView.setText(filteredStudents.get(position).get("itemName").toString());
                    itemNumberView.setText("");
                } else {
                    itemNameView.setText("");
                    itemNumberView.setText(filteredStudents.get(position).get("itemXuehao").toString());
                }


                if (getIntent().getStringExtra("unUpload") != null && getIntent().getStringExtra("unUpload").equals("0")) {
                    loadOfflineScore(filteredStudents.get(position).get("U_ID").toString());
                } else {
                    loadOnlineScore(filteredStudents.get(position).get("U_ID").toString());
                }
            }
        });


        // Exam, station and room names arrive URL-encoded and are decoded as UTF-8. The five score
        // TextViews are looked up inside the same try, so an exception earlier in it leaves them
        // unassigned.
        GlobalSetting globalSetting = (GlobalSetting) this.getApplication();
        LoginInfoType loginInfo = globalSetting.loginInfo;
        try {
            if (loginInfo != null) {
                TextView examNameView = (TextView) this.findViewById(R.id.exam_name);
                examNameView.setText(URLDecoder.decode(loginInfo.E_Name, "UTF-8"));

                TextView examStationNameView = (TextView) this.findViewById(R.id.examstation_name);
                examStationNameView.setText(URLDecoder.decode(loginInfo.ES_Name, "UTF-8"));

                TextView examRoomView = (TextView) this.findViewById(R.id.exam_room_name);
                examRoomView.setText(URLDecoder.decode(loginInfo.Room_Name, "UTF-8"));

                TextView patientNameView = (TextView) this.findViewById(R.id.patient_name);
            }

            studentNameView = (TextView) this.findViewById(R.id.student_name_zh);
            examNumberView = (TextView) this.findViewById(R.id.studet_number_zh);
            stationNameView = (TextView) this.findViewById(R.id.examstation_name_zh);
            totalScoreView = (TextView) this.findViewById(R.id.total_score_zh);
            scoreView = (TextView) this.findViewById(R.id.score_level_zh);
        } catch (Exception e) {
        }


        //成绩表是否为空
        Boolean noData = true;
        //解析离线考试的成绩表
        if (globalSetting.getAltRowList() != null) {
            for (HashMap<String, Object> map : globalSetting.getAltRowList()) {
                if (TextUtils.equals((String) map.get("id"), globalSetting.token)) {
                    scoreSheet = (MarkSheetScoreSee) map.get("marksheet");
                    noData = false;
                    break;
                }
            }
        }
        markSheetNameView = (TextView) this.findViewById(R.id.score_section_name);
        // The adapter is created after scoreSheet may have been set, so a cached sheet is shown as
        // soon as the list attaches it.
        adapter = new ScoreExpandableAdapter(this);

        itemList = (ExpandableListView) this.findViewById(R.id.itemList);
        // Removing the group indicator hides the expand arrow. Sections are expanded in code and
        // never collapsed by taps.
        itemList.setGroupIndicator(null);
        itemList.setAdapter(adapter);
        // Online, the loading dialog is created right before loadOnlineScore because its reply
        // dismisses loadingDialog. Offline, the first student is drawn at once from local rows.
        if (noData == true) {
            if (getIntent().getStringExtra("unUpload") != null && getIntent().getStringExtra("unUpload").equals("0")) {
                loadOfflineScore(students.get(0).get("U_ID").toString());
            } else {
                loadingDialog = AnimatedMessageDialog.showLoading(this, "正在查询成绩", true, true, null);
                loadOnlineScore(students.get(0).get("U_ID").toString());
            }
        }
        // Returning true consumes group clicks, so sections expanded after a load stay expanded.
        itemList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    //创建添加评语的布局
    public final LinearLayout createCommentLayout() {
        // Builds a horizontal row of remark icon, add-remark label and remark text, keeping all
        // three in fields so each load can switch between prompt and remark. Margins are raw
        // pixels, while the label's padding goes through dpToPx.
        commentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        commentLayoutParams.setMargins(20, 10, 0, 10);
        LinearLayout commentLayout = new LinearLayout(ScoreForGroupSeeActivity.this);
        commentLayout.setLayoutParams(commentLayoutParams);
        commentLayout.setOrientation(LinearLayout.HORIZONTAL);
        commentLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        commentParams.gravity = Gravity.CENTER_VERTICAL;
        addCommentIcon = new ImageView(ScoreForGroupSeeActivity.this);
        addCommentText = new TextView(ScoreForGroupSeeActivity.this);
        commentText = new TextView(ScoreForGroupSeeActivity.this);
        addCommentIcon.setLayoutParams(iconParams);
        addCommentText.setLayoutParams(commentParams);
        addCommentIcon.setBackgroundResource(R.drawable.comment_free);
        addCommentText.setText("添加评语");
        addCommentText.setTextColor(getResources().getColor(R.color.colorDodgerBlue));
        addCommentText.setPadding(dpToPx(10), 0, 0, 0);
        commentLayout.addView(addCommentIcon);
        commentLayout.addView(addCommentText);
        commentLayout.addView(commentText);
        // The remark text starts hidden. addFooterView and the load methods show it only when
        // comment is non-empty.
        commentText.setVisibility(View.GONE);
        return commentLayout;
    }

    public final void addFooterView(ExpandableListView listView) {
        // Builds the list footer: a divider, the remark row, and then a signature image whose
        // source depends on the mode. It must run after scoreSheet is loaded, because the online
        // branch reads SI_ID.
        LinearLayout footerView = new LinearLayout(ScoreForGroupSeeActivity.this);
        // Setting a click listener makes the footer clickable, so it takes taps on its own area.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        View divider = new View(ScoreForGroupSeeActivity.this);
        divider.setBackground(getResources().getDrawable(R.color.colorLightSteelBlue));
        divider.setMinimumHeight(15);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        divider.setLayoutParams(dividerParams);
        footerView.addView(divider);
        footerView.setPadding(0, 15, 0, 0);
        footerView.setBackgroundColor(Color.TRANSPARENT);
        footerView.setOrientation(LinearLayout.VERTICAL);
        footerView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipsParams.gravity = Gravity.CENTER;

        LinearLayout commentLayout = createCommentLayout();

        footerView.addView(commentLayout);


        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, tapping the remark row does nothing. Online it opens CommentActivity
                // with request code 1, passes the current remark only when there is one, and
                // leaves the reply to onActivityResult.
                if (getIntent().getStringExtra("unUpload") != null && getIntent().getStringExtra("unUpload").equals("0")) {

                } else {
                    //进入评语界面
                    Intent intent = new Intent(ScoreForGroupSeeActivity.this, CommentActivity.class);
                    if (!comment.equals("")) {
                        intent.putExtra("text", comment);
                    }
                    startActivityForResult(intent, 1);
                }
            }
        });
        //对添加评语以及评语内容显示处理
        if (comment.equals("")) {

            addCommentIcon.setVisibility(View.VISIBLE);
            addCommentText.setVisibility(View.VISIBLE);
            commentText.setVisibility(View.GONE);
        } else {
            addCommentIcon.setVisibility(View.GONE);
            addCommentText.setVisibility(View.GONE);
            commentText.setVisibility(View.VISIBLE);
            // With comment 好 the text is 好  icon, and the span covers indices 3 to 7: the four
            // letters of icon, after two spaces that keep the image apart from the words.
            SpannableStringBuilder ssb = new SpannableStringBuilder(comment + "  icon");
            WeakImageSpan span = new WeakImageSpan(ScoreForGroupSeeActivity.this, R.drawable.comment_page_write, 1);
            //用图标替换末尾的 "icon"
            ssb.setSpan(span, comment.length() + 2, comment.length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            commentText.setText(ssb);
            commentText.setTextColor(getResources().getColor(R.color.colorDodgerBlue));
        }


        LinearLayout photoLayout = new LinearLayout(ScoreForGroupSeeActivity.this);
        photoLayout.setOrientation(LinearLayout.VERTICAL);


        signatureView = new ImageView(ScoreForGroupSeeActivity.this);

        // Offline, the signature is decoded from the image path of the first row of a fresh
        // queryOfflineStudents call, which is ordered by _id descending, so it belongs to the
        // newest row of the group.
        if (getIntent().getStringExtra("unUpload") != null && getIntent().getStringExtra("unUpload").equals("0")) {

            LinearLayout.LayoutParams sigParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                    .LayoutParams.WRAP_CONTENT);

            signatureView.setLayoutParams(sigParams);
            signatureView.setImageBitmap(BitmapFactory.decodeFile(queryOfflineStudents().get(0).get("image").toString()));
            LinearLayout spacerLayout = new LinearLayout(ScoreForGroupSeeActivity.this);
            spacerLayout.setMinimumHeight(60);
            View divider222 = new View(ScoreForGroupSeeActivity.this);
            divider222.setBackground(getResources().getDrawable(R.color.colorLightSteelBlue));
            divider222.setMinimumHeight(15);
            LinearLayout.LayoutParams dividerParams222 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                    .WRAP_CONTENT);
            divider222.setLayoutParams(dividerParams222);
            footerView.addView(divider222);
            footerView.addView(signatureView);
            footerView.addView(spacerLayout);
        } else {

            //在线考试成绩表的签名加载 特殊处理
            addScoreImage(scoreSheet.SI_ID, footerView);
        }

        // The view this listener is set on is added to the footer only in offline mode. Online,
        // addScoreImage adds its own ImageView with its own long-click listener.
        signatureView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSignatureDialog();
                return true;
            }
        });


        // Layout adaptation runs after all children are added, so it covers the divider, remark
        // row and any offline signature. The online signature arrives later.
        ViewUtils.adaptLayout(footerView, true);


        listView.addFooterView(footerView);
    }

    //像素转换
    public final int dpToPx(int dps) {
        // Rounds to the nearest pixel. For example, 10 dp at density 2.0 gives 20.5, truncated to
        // 20, and at density 1.5 gives 15.5, truncated to 15.
        float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (dps * scale + 0.5f);
        return pixels;
    }

    // 保存签名到固定文件夹中
    public final String saveSignatureToFile() {
        // Writes signatureBitmap, which must be set first, as a PNG at quality 100 into the
        // directory AppUtils returns for "osce". The file is named by the current millisecond
        // time, such as 12345.png, and the joined path is returned whether or not the write
        // succeeded.
        ByteArrayOutputStream baos = null;
        String fileName = "";
        String savePath = "";
        try {

            // 获取固定路径
            savePath = AppUtils.getStorageDirectory(this, "osce");
            // 文件名根据当前系统时间
            fileName = System.currentTimeMillis() + ".png";
            //  获取文件路径(组合起来)
            File file = new File(savePath, fileName);
            baos = new ByteArrayOutputStream();
            //压缩100%比例
            signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bb = baos.toByteArray();
            if (bb != null) {
                // The file stream is closed in its own finally, so the handle is released even if
                // write throws. The outer catch then logs the IOException.
                FileOutputStream fileoutputstream = new FileOutputStream(file);
                try {
                    //写入流
                    fileoutputstream.write(bb);
                } finally {
                    fileoutputstream.close();
                }
                Log.i(LogTags.TAG, "createFile: ");
            }

        } catch (IOException e) {
            Log.i("imgBug", "" + e);
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    //关闭流
                    baos.close();
                } catch (IOException e) {
                    Log.i("imgBug2", "" + e);

                    e.printStackTrace();
                }
            }
        }
        Log.i("path1", savePath + "/" + fileName);
        return savePath + "/" + fileName;
    }

    //上传评语接口调用
    public final void uploadComment(final String comment) {
        // Sends the remark for the loaded sheet's SI_ID and updates the footer only after the
        // server accepts it. Reply "1" means accepted, and "-99" means the login has expired.
        loadingDialog = AnimatedMessageDialog.showLoading(this, "正在上传评语", true, true, null);

        String domainEX = userPrefs.getString("ipPrefix", "http://");

        SharedPreferences prefs = getSharedPreferences(
                "user_info", Context.MODE_PRIVATE);
        String ipconfig = prefs.getString("ipconfig", "203.0.113.1:8006");
        String domain = domainEX;
        String requestURL = domain + ipconfig + "/AppDataInterface/HandScore.aspx/UpdateScoreRemark";
        Ion.with(this).load(requestURL).setTimeout(15000).setBodyParameter("SI_ID",
                scoreSheet.SI_ID).setBodyParameter("Remark", comment).setBodyParameter("token", globalSetting.getLoginInfo
                ().token).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // The dialog is dismissed before any branch, so failure and success both clear the
                // loading state.
                loadingDialog.dismiss();
                if (e != null) {
                    showUploadFailedDialog(ScoreForGroupSeeActivity.this);
                    return;
                }
                Gson gson = new Gson();
                UpdateScoreRemark remark;

                remark = gson.fromJson(result.toString(), UpdateScoreRemark.class);
                if (remark.result.equals("1")) {
                    // An empty remark restores the add-remark prompt. Non-empty text is drawn with
                    // the trailing pencil icon and copied into scoreSheet.Remark.
                    if (comment.equals("")) {

                        addCommentIcon.setVisibility(View.VISIBLE);
                        addCommentText.setVisibility(View.VISIBLE);
                        commentText.setVisibility(View.GONE);
                    } else {
                        SpannableStringBuilder ssb = new SpannableStringBuilder(comment + "  icon");
                        WeakImageSpan span = new WeakImageSpan(ScoreForGroupSeeActivity.this, R.drawable.comment_page_write, 1);
                        //用图标替换末尾的 "icon"
                        ssb.setSpan(span, comment.length() + 2, comment.length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        commentText.setText(ssb);
                        commentText.setTextColor(getResources().getColor(R.color.colorDodgerBlue));

                        addCommentIcon.setVisibility(View.GONE);
                        addCommentText.setVisibility(View.GONE);
                        commentText.setVisibility(View.VISIBLE);
                        scoreSheet.Remark = comment;
                    }
                } else {
                    // Any result other than "1" and "-99" is ignored without a message. "-99"
                    // forces a new login: the dialog cannot be cancelled, and its button opens
                    // LoginActivity and closes this screen.
                    if (remark.result.equals("-99")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScoreForGroupSeeActivity.this, 3);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ScoreForGroupSeeActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });

                        builder.create().show();
                    }
                }
            }
        });
    }


    //保存本地评语
    public final void saveOfflineComment(final String comment) {
        //调用数据库
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The row updated is the studentinfo _id given by the intent's "id" extra. The shared
        // connection from DatabaseManager is released right after the single update.
        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        String student_id = id + "";

        ContentValues cv = new ContentValues();
        cv.put("remark", comment);
        db.update("studentinfo", cv, "_id = ?", new String[]{student_id});
        DatabaseManager.getInstance().release();


        // Both branches also write the remark into the offline record at the index parsed from the
        // intent's "position" extra; Integer.valueOf throws if that extra is absent.
        if (comment.equals("")) {
            addCommentIcon.setVisibility(View.VISIBLE);
            addCommentText.setVisibility(View.VISIBLE);
            commentText.setVisibility(View.GONE);
            offlineResults.offlineRecords.get(Integer.valueOf(getIntent().getStringExtra("position"))).put("comment",
                    comment);
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder(comment + "  icon");
            WeakImageSpan span = new WeakImageSpan(ScoreForGroupSeeActivity.this, R.drawable.comment_page_write, 1);
            //用图标替换末尾的 "icon"
            ssb.setSpan(span, comment.length() + 2, comment.length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            commentText.setText(ssb);
            commentText.setTextColor(getResources().getColor(R.color.colorDodgerBlue));

            addCommentIcon.setVisibility(View.GONE);
            addCommentText.setVisibility(View.GONE);
            commentText.setVisibility(View.VISIBLE);
            offlineResults.offlineRecords.get(Integer.valueOf(getIntent().getStringExtra("position"))).put("comment",
                    comment);
        }
    }


    /**
     * Posts the file at signaturePath as multipart field image, with token and the loaded sheet's
     * SI_ID, using a 10 second timeout. It returns early when no host is stored.
     */
    public final void uploadSignature() {
        loadingDialog = AnimatedMessageDialog.showLoading(this, "上传中", true, true, null);
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // 检查SharedPreferences中是否存在键值对
        if (!sharedPreferences.contains("ipconfig")) {
            return;
        }
        // 获取ipconfig的值
        String ipconfig = sharedPreferences.getString("ipconfig", null);
        String domainEX = sharedPreferences.getString("ipPrefix", "http://");
        String domain = domainEX;
        // 拼接接口地址
        String requestURL = domain + ipconfig + "/AppDataInterface/HandScore.aspx/PwRepeatSign";
        Ion.with(this)
                .load(requestURL)
                .setTimeout(10000)
                .setMultipartParameter("token", globalSetting.getLoginInfo().token)
                .setMultipartParameter("SI_ID", scoreSheet.SI_ID)
                .setMultipartFile("image", new File(signaturePath))
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        loadingDialog.dismiss();
                        if (e != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ScoreForGroupSeeActivity.this, 3);
                            builder.setMessage("请检查网络连接");
                            builder.setTitle("错误");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            builder.create().show();
                        } else {
                            // On result "1" the view is redrawn from the local file just uploaded
                            // rather than downloaded again. Otherwise a msg field, if present, is
                            // shown as a toast.
                            if (result.get("result").getAsString().equals("1")) {
                                //刷新图片
                                signatureView.setImageBitmap(BitmapFactory.decodeFile(signaturePath));
                            } else if (result.get("msg") != null) {
                                Toast.makeText(globalSetting, result.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Requests every sheet the selected student has in this room. Each is matched to a deep copy
     * of its template in globalSetting's second mark sheet, filled with the student's scores, and
     * handed to a scoring screen.
     */
    public final void loadMarkSheet() {
        loadingDialog = AnimatedMessageDialog.showLoading(this, "正在加载数据", true, false, null);
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // 检查SharedPreferences中是否存在键值对
        if (!sharedPreferences.contains("ipconfig")) {
            return;
        }
        LoginInfoType loginInfoType = globalSetting.loginInfo;
        String ipconfig = sharedPreferences.getString("ipconfig", null);
        String domainEX = sharedPreferences.getString("ipPrefix", "http://");
        String domain = domainEX;
        // 拼接接口地址
        String requestURL = domain + ipconfig + "/AppDataInterface/HandScore.aspx/SearchStudentMultiScore";
        // Student_U_ID is taken from filteredStudents at the adapter's selectedPosition, so the
        // refresh acts on the highlighted row.
        Ion.with(this)
                .load(requestURL)
                .setTimeout(10000)
                .setBodyParameter("E_ID", loginInfoType.E_ID)
                .setBodyParameter("ES_ID", loginInfoType.ES_ID)
                .setBodyParameter("Room_ID", loginInfoType.Room_ID)
                .setBodyParameter("U_ID", loginInfoType.U_ID)
                .setBodyParameter("Student_U_ID", filteredStudents.get(studentAdapter.selectedPosition).get("U_ID").toString())
                .setBodyParameter("token", globalSetting.getLoginInfo().token)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // Checked for null because this method can be called from the refresh row.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();

                }

                // Only a completed request whose result is not "0" is parsed; a request error and
                // result "0" both end in the network-error dialog. A "-99" reply shows the
                // expired-login dialog, whose button closes only the dialog.
                if (e == null && !result.get("result").getAsString().equals("0")) {
                    if (result.get("result").getAsString().equals("-99")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScoreForGroupSeeActivity.this, 3);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        builder.create().show();
                    }
                    try {

                        Gson gson = new Gson();
                        MarkSheetScoreSeeNewS markSheetScoreSeeNewS = gson.fromJson(result, new TypeToken<MarkSheetScoreSeeNewS>() {
                        }.getType());
                        MarkSheet markSheet = new MarkSheet();
                        markSheet.mark_sheet_list = new ArrayList<>();
                        // Templates are copied in the order of StudentScoreList, taking the first
                        // template with the same MS_ID. Deep copies keep the filled values from
                        // changing the shared templates.
                        for (int i = 0; i < markSheetScoreSeeNewS.StudentScoreList.size(); i++) {
                            for (int j = 0; j < globalSetting.getSecondMarkSheet().mark_sheet_list.size(); j++) {
                                if (markSheetScoreSeeNewS.StudentScoreList.get(i).MS_ID.equals(globalSetting.getSecondMarkSheet()
                                        .mark_sheet_list.get(j).MS_ID)) {
                                    //深拷贝对应的成绩表模板
                                    markSheet.mark_sheet_list.add((MarkSheet.MarkData) AppUtils.deepCopy(globalSetting.getSecondMarkSheet().mark_sheet_list.get(j)));
                                    break;
                                }
                            }
                        }
                        String Qu_ID = "";
                        String Qu_Code = "";
                        String SI_ID = "";
                        String Remark = "";

                        // IDs are joined with commas in match order. For example, two sheets with
                        // Qu_ID 11 and 12 give "11,12", and Qu_Code, SI_ID and Remark are joined
                        // the same way.
                        for (int i = 0; i < markSheetScoreSeeNewS.StudentScoreList.size(); i++) {
                            for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                                if (markSheetScoreSeeNewS.StudentScoreList.get(i).MS_ID.equals
                                        (markSheet.mark_sheet_list.get(j).MS_ID)) {
                                    if (Qu_ID.equals("")) {
                                        Qu_ID = markSheetScoreSeeNewS.StudentScoreList.get(i).Qu_ID;
                                    } else {
                                        Qu_ID += "," + markSheetScoreSeeNewS.StudentScoreList.get(i).Qu_ID;
                                    }

                                    if (Qu_Code.equals("")) {
                                        Qu_Code = markSheetScoreSeeNewS.StudentScoreList.get(i).Qu_Code;
                                    } else {
                                        Qu_Code += "," + markSheetScoreSeeNewS.StudentScoreList.get(i).Qu_Code;
                                    }

                                    if (SI_ID.equals("")) {
                                        SI_ID = markSheetScoreSeeNewS.StudentScoreList.get(i).SI_ID;
                                    } else {
                                        SI_ID += "," + markSheetScoreSeeNewS.StudentScoreList.get(i).SI_ID;
                                    }

                                    if (Remark.equals("")) {
                                        Remark = markSheetScoreSeeNewS.StudentScoreList.get(i).Remark;
                                    } else {
                                        Remark += "," + markSheetScoreSeeNewS.StudentScoreList.get(i).Remark;
                                    }

                                    //把查询到的成绩回填到成绩表的各评分项
                                    for (int k = 0; k < markSheet.mark_sheet_list.get(j).item_list.size(); k++) {
                                        // The fill pairs template items and student scores by
                                        // index k and l, so the reply's item_score_list must
                                        // mirror the template's item_list shape. A shorter list
                                        // throws and lands in the catch below.
                                        for (int l = 0; l < markSheet.mark_sheet_list.get(j).item_list.get(k)
                                                .children_item_list.size(); l++) {
                                            // Items of Score_Type "1" get rating "-2".
                                            if (markSheet.mark_sheet_list.get(j).item_list.get(k).children_item_list
                                                    .get(l).Score_Type.equals("1")) {
                                                markSheet.mark_sheet_list.get(j).item_list.get(k).children_item_list
                                                        .get(l).rating = "-2";
                                            }


                                            // For Score_Type "2", yesorno is set only when the
                                            // item's score equals the first detail's MSIRD_Score.
                                            // It becomes "0" if that detail's MSIRD_Item is "NO",
                                            // else "1"; any other score leaves yesorno unchanged.
                                            if (markSheet.mark_sheet_list.get(j).item_list.get(k).children_item_list
                                                    .get(l).Score_Type.equals("2")) {
                                                if (markSheetScoreSeeNewS.StudentScoreList.get(i).item_score_list
                                                        .get(k).children_item_list.get(l).Item_Score.equals
                                                        (((MarkSheet.detail_item) markSheet.mark_sheet_list.get(j).item_list.get(k)
                                                                .children_item_list.get(l).item_detail_list.get(0)).MSIRD_Score
                                                        )) {
                                                    if (((MarkSheet.detail_item) markSheet.mark_sheet_list.get(j).item_list.get(k)
                                                            .children_item_list.get(l).item_detail_list.get(0)).MSIRD_Item.equals("NO")) {
                                                        markSheet.mark_sheet_list.get(j).item_list.get(k)
                                                                .children_item_list.get(l).yesorno = "0";
                                                    } else {
                                                        markSheet.mark_sheet_list.get(j).item_list.get(k)
                                                                .children_item_list.get(l).yesorno = "1";
                                                    }
                                                }
                                            }
                                            // The item's own score is overwritten for every item
                                            // type after the type-specific marks above.
                                            markSheet.mark_sheet_list.get(j).item_list.get(k).children_item_list
                                                    .get(l).Item_Score = markSheetScoreSeeNewS.StudentScoreList
                                                    .get(i).item_score_list.get(k).children_item_list.get(l).Item_Score;
                                        }
                                    }
                                    // Stops at the first copy with this MS_ID, so each score entry
                                    // fills exactly one copy.
                                    break;
                                }
                            }
                        }


                        // Stores the student's U_ID as globalSetting.token, the same value
                        // onCreate compares with cached sheet ids.
                        globalSetting.token = "" + filteredStudents.get(studentAdapter.selectedPosition).get("U_ID").toString();
                        Intent preview;
                        // With one sheet, ScoreActivity gets that sheet and its own IDs as extras.
                        // With several, the joined IDs go as extras and the filled MarkSheet is
                        // handed over through globalSetting.setMarkSheet.
                        if (markSheetScoreSeeNewS.StudentScoreList.size() == 1) {
                            preview = new Intent(ScoreForGroupSeeActivity.this, ScoreActivity.class);
                            preview.putExtra("infos", markSheet.mark_sheet_list.get(0));
                            preview.putExtra("editScore", "1");
                            preview.putExtra("Qu_ID", markSheetScoreSeeNewS.StudentScoreList.get(0).Qu_ID);
                            preview.putExtra("Qu_Code", Qu_Code);
                            preview.putExtra("SI_ID", markSheetScoreSeeNewS.StudentScoreList.get(0).SI_ID);//成绩id
                            preview.putExtra("remark", markSheetScoreSeeNewS.StudentScoreList.get(0).Remark);//评语
                            preview.putExtra("infosOrMarkData", 4);
                        } else {
                            preview = new Intent(ScoreForGroupSeeActivity.this, OsceNowScoresPreviousNextActivity.class);
                            preview.putExtra("editScore", "1");
                            preview.putExtra("Qu_ID", Qu_ID);
                            preview.putExtra("Qu_Code", Qu_Code);
                            preview.putExtra("SI_ID", SI_ID);
                            preview.putExtra("Remark", Remark);
                            globalSetting.setMarkSheet(markSheet);
                        }

                        // This screen finishes once the scoring screen is started.
                        startActivity(preview);
                        finish();

                    } catch (Exception eNew) {
                        // Any failure while matching or filling ends here with a toast, and the
                        // screen stays open.
                        System.out.println(eNew);
                        Toast.makeText(ScoreForGroupSeeActivity.this, "成绩数据加载失败", Toast.LENGTH_SHORT).show();
                    }
                } else {//弹出提示框
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScoreForGroupSeeActivity.this, 3);
                    builder.setMessage("请检查网络连接");
                    builder.setTitle("错误");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builder.create().show();
                }
            }
        });
    }


    /**
     * Fetches one student's sheet and redraws the header, sections, total, remark and signature
     * from it. Callers must have created loadingDialog, which the reply dismisses.
     */
    public final void loadOnlineScore(String U_ID) {

        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // 检查SharedPreferences中是否存在键值对
        if (!sharedPreferences.contains("ipconfig")) {
            return;
        }
        // 获取ipconfig的值
        GlobalSetting globalSetting = (GlobalSetting) this.getApplication();
        LoginInfoType loginInfoType = globalSetting.loginInfo;

        String ipconfig = sharedPreferences.getString("ipconfig", null);
        String domainEX = sharedPreferences.getString("ipPrefix", "http://");
        // 拼接接口地址
        String domain = domainEX;
        String requestURL = domain + ipconfig + "/AppDataInterface/HandScore.aspx/SearchStudentScore";

        // No timeout is set here, unlike the other requests, so Ion's default applies.
        Ion
                .with(this)
                .load(requestURL)
                .setBodyParameter("E_ID", loginInfoType.E_ID)
                .setBodyParameter("ES_ID", loginInfoType.ES_ID)
                .setBodyParameter("Room_ID", loginInfoType.Room_ID)
                .setBodyParameter("U_ID", loginInfoType.U_ID)
                .setBodyParameter("Student_U_ID", U_ID)
                .setBodyParameter("token", globalSetting.getLoginInfo().token)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        loadingDialog.dismiss();

                        if (e != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ScoreForGroupSeeActivity.this);
                            builder.setMessage("请检查网络连接");
                            builder.setTitle("错误");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // On a request error the only button closes the screen.
                                    finish();
                                }
                            });

                            builder.create().show();

                        } else {

                            // Result "0" marks an absent student. The score views are hidden, a
                            // toast is shown, and nothing is parsed, so scoreSheet keeps the
                            // previous student's sheet.
                            if (result.get("result").getAsString().equals("0")) {
                                itemList.setVisibility(View.GONE);
                                scoreImage.setVisibility(View.GONE);
                                totalScoreView.setVisibility(View.GONE);
                                scoreView.setVisibility(View.GONE);
                                imageLabel.setVisibility(View.GONE);
                                Toast.makeText(ScoreForGroupSeeActivity.this, "当前考生为缺考考生", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Only "-99" goes to the login dialog. Every other non-zero result
                            // makes the score views visible again in case an absent student hid
                            // them.
                            if (result.get("result").getAsString().equals("-99")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ScoreForGroupSeeActivity.this, 3);
                                builder.setMessage("用户登录已过期，请重新登录");
                                builder.setCancelable(false);
                                builder.setTitle("错误");
                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent intent = new Intent(ScoreForGroupSeeActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });

                                builder.create().show();
                            } else {
                                itemList.setVisibility(View.VISIBLE);
                                totalScoreView.setVisibility(View.VISIBLE);
                                scoreView.setVisibility(View.VISIBLE);
                                imageLabel.setVisibility(View.VISIBLE);
                            }

                            // Parsing follows for every reply other than "0", including "-99".
                            try {

                                Gson gson = new Gson();
                                Type type = new TypeToken<MarkSheetScoreSee>() {
                                }.getType();
                                scoreSheet = gson.fromJson(result, type);
                                // Sheet, student and station names arrive URL-encoded and are
                                // decoded as UTF-8, unlike the offline path, which shows them as
                                // stored.
                                markSheetNameView.setText(URLDecoder.decode(scoreSheet.MS_Name, "UTF-8"));
                                adapter.notifyDataSetChanged();
                                // Every section is expanded after the new data is announced. Group
                                // clicks are consumed, so they stay open.
                                for (int i = 0; i < adapter.getGroupCount(); i++) {
                                    itemList.expandGroup(i);
                                }

                                studentNameView.setText(URLDecoder.decode(scoreSheet.U_Name, "UTF-8"));
                                examNumberView.setText(URLDecoder.decode(scoreSheet.EStu_ExamNumber, "UTF-8"));
                                stationNameView.setText(URLDecoder.decode(scoreSheet.O_Name, "UTF-8"));

                                // The total is shown with two decimals. For example, 85.5 becomes
                                // 85.50 and 90 becomes 90.00.
                                DecimalFormat df = new DecimalFormat("0.00");
                                BigDecimal b = new BigDecimal(scoreSheet.MS_Sum);
                                String number = df.format(b);

                                totalScoreView.setText(number + "");

                                scoreView.setText(scoreSheet.SI_Score);

                                // The footer needs a loaded scoreSheet for its signature request,
                                // so it is added on the first successful reply, not in onCreate.
                                if (firstLoad) {
                                    addFooterView(itemList);
                                    firstLoad = false;
                                }

                                //评语文字的获取
                                String Remark = scoreSheet.Remark;
                                // A null Remark counts as no remark, and the footer is switched to
                                // match.
                                if (Remark != null) {
                                    comment = Remark;
                                } else {
                                    comment = "";
                                }
                                if (comment.equals("")) {
                                    addCommentIcon.setVisibility(View.VISIBLE);
                                    addCommentText.setVisibility(View.VISIBLE);
                                    commentText.setVisibility(View.GONE);
                                } else {
                                    addCommentIcon.setVisibility(View.GONE);
                                    addCommentText.setVisibility(View.GONE);
                                    commentText.setVisibility(View.VISIBLE);
                                    SpannableStringBuilder ssb = new SpannableStringBuilder(comment + "  icon");
                                    WeakImageSpan span = new WeakImageSpan(ScoreForGroupSeeActivity.this, R.drawable.comment_page_write, 1);
                                    //用图标替换末尾的 "icon"
                                    ssb.setSpan(span, comment.length() + 2, comment.length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    commentText.setText(ssb);
                                    commentText.setTextColor(getResources().getColor(R.color.colorDodgerBlue));
                                }


                                // Reloads the signature for this sheet into the current
                                // signatureView. On the first load addScoreImage is also fetching
                                // it, so two requests are in flight.
                                loadScoreImage(scoreSheet.SI_ID);
                                adapter.notifyDataSetChanged();
                            } catch (Exception eNew) {
                                System.out.println(eNew);
                                Toast.makeText(ScoreForGroupSeeActivity.this, "成绩数据加载失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

    }

    //在线考试成绩表的签名加载 特殊处理
    public final void addScoreImage(String SI_ID, LinearLayout layout) {
        // Fetches the signature bitmap for SI_ID and, in the reply, appends a divider and a new
        // ImageView to layout. The field signatureView then points at that new view.
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // 检查SharedPreferences中是否存在键值对
        if (!sharedPreferences.contains("ipconfig")) {
            return;
        }
        // 获取ipconfig的值
        String ipconfig = sharedPreferences.getString("ipconfig", null);
        String domainEX = sharedPreferences.getString("ipPrefix", "http://");
        // 拼接接口地址
        String domain = domainEX;
        String requestURL = domain + ipconfig + "/AppDataInterface/HandScore.aspx/SearchScoreInfoImage?SI_ID=";
        String path = requestURL + SI_ID;
        if (path != null && !path.equals("")) {
            // The current millisecond time is appended as a timestamp parameter, so every request
            // URL differs from the previous one.
            Date dd = new Date(System.currentTimeMillis());
            dd.getTime();
            Ion.with(this)
                    .load(path + "&timestamp=" + dd.getTime())
                    .setBodyParameter("token", globalSetting.getLoginInfo().token)
                    .asBitmap().setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            // The view is built and added even when the request failed; result is
                            // then null and the image area stays empty.
                            signatureView = new ImageView(ScoreForGroupSeeActivity.this);
                            signatureView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                                    .LayoutParams.WRAP_CONTENT));
                            signatureView.setImageBitmap(result);
                            signatureView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    showSignatureDialog();
                                    return true;
                                }
                            });
                            View divider = new View(ScoreForGroupSeeActivity.this);
                            divider.setBackground(getResources().getDrawable(R.color.colorLightSteelBlue));
                            divider.setMinimumHeight(15);
                            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                                    .LayoutParams.WRAP_CONTENT);
                            divider.setLayoutParams(dividerParams);
                            layout.addView(divider);
                            layout.addView(signatureView);
                        }
                    });
        }
    }


    //查询本地成绩
    public final ArrayList<HashMap<String, Object>> queryOfflineStudents() {
        // Rows are read by column index, so this array's order must match the reads below. uu_id
        // appears at both 7 and 23, and both reads return the same column.
        String[] columns = {
                "_id",//0
                "si_items",//1
                "create_time",//2
                "student_name",//3
                "si_score",//4
                "student_num",//5
                "image",//6
                "uu_id",//7
                "remark",//8
                "exam_name",//9
                "station_name",//10
                "class_name",//11
                "room_names",//12
                "judges_name",//13
                "score_status",//14
                "e_id",//15
                "es_id",//16
                "room_id",//17
                "student_id",//18
                "rater_id",//19
                "si_item",//20
                "ms_id",//21
                "eu_id",//22
                "uu_id",//23
                "url",//24
                "unit_code",//25
                "qu_id"//26
        };
        SQLiteDatabase db = new ScoreDbHelper(this).getReadableDatabase();
        // The clause ends in student_id, and the IN list is appended below. For 3 students it
        // becomes ... and student_id IN (?,?,?) with arguments E_ID, U_ID and the three student
        // ids.
        String WHERE_CLASS = "e_id=? and rater_id =?  and student_id";
        String IDs = "";
        String sum = "";
        Gson gson = new Gson();
        IDs += globalSetting.getLoginInfo().E_ID + "," + globalSetting.getLoginInfo().U_ID;
        sum += " IN ";
        for (int i = 0; i < students.size(); i++) {
            IDs += "," + students.get(i).get("U_ID").toString();
            // A single student gets " IN (?) ". Otherwise the first placeholder opens the bracket,
            // middle ones add commas, and the last one closes it.
            if (i == 0 && students.size() == 1) {
                sum += "(?" + ") ";
            } else if (i == 0) {
                sum += "(?" + ",";
            } else if (i == students.size() - 1) {
                sum += "?" + ") ";
            } else {
                sum += "?" + ",";
            }

        }

        // The arguments are recovered by splitting the comma-joined string, so their order is
        // login E_ID, login U_ID, then students in list order.
        String[] WHERE_ARGS = IDs.split(",");
        String orderBy = "_id desc";
        String table = "studentinfo";
        Cursor cursor = db.query(table, columns, WHERE_CLASS + sum, WHERE_ARGS, null, null, orderBy);
        ArrayList<HashMap<String, Object>> realtors = new ArrayList<HashMap<String, Object>>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                HashMap<String, Object> itemNew = new HashMap<String, Object>();
                itemNew.put("id", cursor.getInt(0));
                itemNew.put("marksheet", cursor.getString(1));
                String maddsg = cursor.getString(1);
                // The stored sheet JSON is parsed once here only to extract MS_ID, which is kept
                // under ScoreInfo_ID.
                MarkSheet.MarkData markData = gson.fromJson(maddsg, MarkSheet.MarkData.class);
                String MS_ID = markData.MS_ID;
                itemNew.put("ScoreInfo_ID", MS_ID);
                itemNew.put("CreateTime", cursor.getString(2));
                itemNew.put("studentName", cursor.getString(3));
                itemNew.put("score", cursor.getString(4));
                itemNew.put("studentNum", cursor.getString(5));
                itemNew.put("image", cursor.getString(6));
                itemNew.put("uuid", cursor.getString(7));
                itemNew.put("comment", cursor.getString(8));
                itemNew.put("exam_name", cursor.getString(9));
                itemNew.put("station_name", cursor.getString(10));
                itemNew.put("class_name", cursor.getString(11));
                itemNew.put("room_names", cursor.getString(12));
                itemNew.put("judges_name", cursor.getString(13));

                itemNew.put("Score_Status", cursor.getString(14));
                itemNew.put("E_ID", cursor.getString(15));
                itemNew.put("ES_ID", cursor.getString(16));
                itemNew.put("Room_ID", cursor.getString(17));
                itemNew.put("Student_ID", cursor.getString(18));
                itemNew.put("Rater_ID", cursor.getString(19));
                itemNew.put("SI_Item", cursor.getString(20));
                itemNew.put("MS_ID", cursor.getString(21));
                itemNew.put("EU_ID", cursor.getString(22));
                itemNew.put("UUId", cursor.getString(23));
                itemNew.put("url", cursor.getString(24));
                itemNew.put("UnitCode", cursor.getString(25));
                itemNew.put("QU_ID", cursor.getString(26));
                realtors.add(itemNew);
            }
        }
        // The cursor and the helper's database are closed before returning. The returned maps hold
        // plain values, so they stay usable.
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return realtors;
    }

    //防抖动机制：间隔内重复点击时不触发响应方法
    public boolean isDoubleClick() {
        //获得系统当前时间
        long currentTime = System.currentTimeMillis();
        //设置规定的间隔时间
        long interval = 1000;
        // For taps at 5000 ms and 5600 ms, the second returns true. lastClickTime is updated on
        // every call, including rejected ones, so steady taps under a second apart keep returning
        // true.
        boolean sign;
        //判断当前时间和上次点击时间之差是否在间隔内
        if (currentTime - lastClickTime < interval) {
            sign = true;
        } else {
            sign = false;
        }
        //更改上次点击时间为当前时间
        lastClickTime = currentTime;
        return sign;
    }

    /**
     * The callback resizes the drawn signature and saves it. This order matters because
     * saveSignatureToFile reads the signatureBitmap field, and the path it returns is what
     * uploadSignature later sends.
     */
    public final void showSignatureDialog() {
        SignatureDialog signatureDialog = new SignatureDialog(this, new SignatureCallback() {
            @Override
            public void onSignature(Object signature) {
                signatureBitmap = resizeSignature((Bitmap) signature);
                signaturePath = saveSignatureToFile();
            }
        }, messageHandler, "请重新签名");
        signatureDialog.show();

    }

    //将签名缩放为固定大小 568 x 300
    public final Bitmap resizeSignature(Bitmap signatureBitmap) {
        // Scales each axis on its own, so aspect ratio is not kept. A 1136x600 drawing gets
        // factors 0.5 and 0.5 and comes out 568x300.
        int width = signatureBitmap.getWidth();
        int height = signatureBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(((float) 568) / (float) width,
                ((float) 300) / (float) height);
        // Filtering is enabled, so downscaling smooths the strokes instead of dropping pixels.
        Bitmap resizedBitmap = Bitmap.createBitmap(signatureBitmap, 0, 0, width, height, matrix, true);
        Log.i("resizedBitmap.width", resizedBitmap.getWidth() + "");
        Log.i("resizedBitmap.height", resizedBitmap.getHeight() + "");
        return resizedBitmap;
    }

    //加载离线成绩表信息
    public final void loadOfflineScore(String studentID) {
        //当前考生在离线成绩中的索引
        int answer_index = -1;
        // Finds the first offline row whose Student_ID equals the selected student's id. Rows are
        // ordered by _id descending, so this is the newest one.
        for (int i = 0; i < offlineScores.size(); i++) {
            String student_ID = offlineScores.get(i).get("Student_ID").toString();
            if (student_ID.equals(studentID)) {
                answer_index = i;
                break;
            }
        }

        // A student with no local row has the score views hidden and the image cleared. scoreSheet
        // is left unchanged.
        if (answer_index == -1) {
            itemList.setVisibility(View.GONE);
            totalScoreView.setVisibility(View.GONE);
            scoreView.setVisibility(View.GONE);
            imageLabel.setVisibility(View.GONE);
            scoreImage.setImageBitmap(null);
            return;
        }

        scoreSheet = new MarkSheetScoreSee();
        Gson gson = new Gson();
        //离线成绩的json字段名与MarkSheetScoreSee不一致，先替换item_list为item_score_list，再替换children_item_score_list为children_item_list
        Type type = new TypeToken<MarkSheetScoreSee>() {
        }.getType();
        // Both replaces are needed. The first also turns children_item_list into
        // children_item_score_list, because that name contains item_list, and the second turns it
        // back. For example, item_list becomes item_score_list, and children_item_list ends as
        // children_item_list.
        scoreSheet = gson.fromJson(offlineScores.get(answer_index).get("marksheet").toString().replace("item_list", "item_score_list").replace
                ("children_item_score_list", "children_item_list"), type);
        Log.i(LogTags.TAG, "" + scoreSheet);

        // The displayed score comes from the row's si_score column, not from the stored sheet
        // JSON.
        scoreSheet.SI_Score = offlineScores.get(answer_index).get("score").toString();

        //显示所有成绩控件
        itemList.setVisibility(View.VISIBLE);
        totalScoreView.setVisibility(View.VISIBLE);
        scoreView.setVisibility(View.VISIBLE);
        imageLabel.setVisibility(View.VISIBLE);

        try {
            markSheetNameView.setText(URLDecoder.decode(scoreSheet.MS_Name, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            itemList.expandGroup(i);
        }

        // Offline names are shown as stored, without URL decoding.
        studentNameView.setText(scoreSheet.U_Name);
        examNumberView.setText(scoreSheet.EStu_ExamNumber);
        stationNameView.setText(scoreSheet.O_Name);
        DecimalFormat df = new DecimalFormat("0.00");
        // Same two-decimal format as the online path; 72 becomes 72.00.
        BigDecimal b = new BigDecimal(scoreSheet.MS_Sum);
        String number = df.format(b);

        totalScoreView.setText(number + "");

        scoreView.setText(scoreSheet.SI_Score);


        // The image is decoded from the local file path in the row's image column.
        scoreImage.setImageBitmap(BitmapFactory.decodeFile(offlineScores.get(answer_index).get("image").toString()));
        adapter.notifyDataSetChanged();
    }

    //加载在线成绩的签名图片
    public final void loadScoreImage(String SI_ID) {

        // Downloads the signature for SI_ID into whichever view signatureView holds when the reply
        // arrives. A failed request sets a null bitmap, which clears the image.
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // 检查SharedPreferences中是否存在键值对
        if (!sharedPreferences.contains("ipconfig")) {
            return;
        }
        // 获取ipconfig的值
        String ipconfig = sharedPreferences.getString("ipconfig", null);
        String domainEX = sharedPreferences.getString("ipPrefix", "http://");
        // 拼接接口地址
        String domain = domainEX;
        String requestURL = domain + ipconfig + "/AppDataInterface/HandScore.aspx/SearchScoreInfoImage?SI_ID=";
        String path = requestURL + SI_ID;
        if (path != null && !path.equals("")) {
            Date dd = new Date(System.currentTimeMillis());
            dd.getTime();
            Ion.with(this)
                    .load(path + "&timestamp=" + dd.getTime())
                    .setBodyParameter("token", globalSetting.getLoginInfo().token)
                    .asBitmap().setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, final Bitmap result) {
                            // The bitmap is posted to the main thread before touching the view.
                            ScoreForGroupSeeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    signatureView.setImageBitmap(result);
                                }
                            });

                        }
                    });
        }
    }

    //逐条上传离线成绩
    public final void uploadScores() {
        // Sends each offline row of this group to the server at the row's own url column, one
        // request per row. The database stays open until the last reply has been counted.
        SQLiteDatabase db = new ScoreDbHelper(this).getReadableDatabase();
        ArrayList<HashMap<String, Object>> item1 = queryOfflineStudents();
        // An array, so the callbacks, which can only capture effectively final locals, can still
        // increment the shared reply count.
        final int[] done = {0};
        // With no rows the database is closed here, because no callback will reach the count that
        // closes it.
        if (item1.isEmpty()) {
            db.close();
        }
        for (int m = 0; m < item1.size(); m++) {
            // A per-iteration copy of m, so each callback reads its own row.
            int num = m;
            // The host comes from the row's stored url, not from the current ipconfig, so each
            // score goes back to the server it was recorded against.
            String requestURL = userPrefs.getString("ipPrefix", "http://") + item1.get(m).get("url").toString() + "/AppDataInterface/HandScore.aspx/AddScoreInfo";

            Ion.with(this)
                    .load(requestURL)
                    .setTimeout(3000)
                    .setMultipartParameter("E_ID", item1.get(m).get("E_ID").toString())
                    .setMultipartParameter("ES_ID", item1.get(m).get("ES_ID").toString())
                    .setMultipartParameter("Room_ID", item1.get(m).get("Room_ID").toString())
                    .setMultipartParameter("Student_ID", item1.get(m).get("Student_ID").toString())

                    .setMultipartParameter("Rater_ID", item1.get(m).get("Rater_ID").toString())
                    .setMultipartParameter("SI_Score", item1.get(m).get("score").toString())
                    .setMultipartParameter("SI_Item", item1.get(m).get("SI_Item").toString())
                    .setMultipartParameter("MS_ID", item1.get(m).get("MS_ID").toString())
                    .setMultipartParameter("EU_ID", item1.get(m).get("EU_ID").toString())
                    .setMultipartParameter("SI_Items", item1.get(m).get("marksheet").toString())
                    .setMultipartParameter("Remark", item1.get(m).get("comment").toString())
                    .setMultipartParameter("token", globalSetting.getLoginInfo().token)
                    .setMultipartParameter("UnitCode", item1.get(m).get("UnitCode").toString())
                    .setMultipartFile("image", new File(item1.get(m).get("image").toString()))
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e == null) {
                                try {
                                    JSONObject jsonObj = new JSONObject(result.toString());
                                    String stringBody = jsonObj.getString("result");
                                    Log.i(LogTags.TAG, "onCompleted: " + stringBody + stringBody.equals("1"));
                                    // Result "1" deletes the matching local row. The row is
                                    // matched on eu_id, e_id, student_id and ms_id, and its image
                                    // must not be "0".
                                    if (stringBody.equals("1")) {
                                        //上传成功后删除本地记录
                                        db.delete("studentinfo",
                                                "eu_id =?  and e_id =?  and image !=?  and student_id =?  and ms_id =? ", new String[]{item1.get(num)
                                                        .get("EU_ID").toString(), item1.get(num).get("E_ID").toString(), "0",
                                                        item1.get(num).get("Student_ID").toString(), item1.get(num).get("MS_ID").toString()});
                                        GlobalSetting application = ((GlobalSetting) getApplication());
                                        // Marks the student as examined in the application's
                                        // rowList only when the row's EU_ID matches the logged-in
                                        // EU_ID.
                                        for (HashMap<String, Object> map : application.rowList) {
                                            String u_id = (String) map.get("U_ID");
                                            if (item1.get(num).get("Student_ID").toString().equals(u_id)) {
                                                if (item1.get(num).get("EU_ID").toString().equals(application.getLoginInfo().EU_ID)) {
                                                    map.put("itemZhuangtai", "已考");
                                                }
                                            }
                                        }

                                        // A local broadcast tells other screens to refresh. On
                                        // success it is sent here and again after the branches.
                                        Intent uploadRefresh = new Intent("com.tellyes.osce.MainLayoutUpload");
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(uploadRefresh);
                                    } else if (stringBody.equals("-1")) {
                                        Toast.makeText(globalSetting, "考试成绩重复提交，请联系考务。", Toast.LENGTH_LONG).show();
                                        GlobalSetting application = ((GlobalSetting) getApplication());
                                        if (application.rowList != null) {
                                            for (HashMap<String, Object> map : application.rowList) {
                                                String u_id = (String) map.get("U_ID");
                                                if (item1.get(num).get("Student_ID").toString().equals(u_id)) {
                                                    if (item1.get(num).get("E_ID").toString().equals(application.getLoginInfo().E_ID)) {
                                                        map.put("itemZhuangtai", "已考");
                                                        map.put("itemFenshu", item1.get(num).get("score").toString());
                                                    }
                                                }
                                            }
                                        }
                                        ContentValues cv = new ContentValues();
                                        cv.put("score_status", "2");
                                        //更新对应的数据
                                        db.update("studentinfo", cv, "_id =? ", new String[]{item1.get(num).get("id").toString()});

                                    } else if (stringBody.equals("0") || stringBody.equals("-99")) {
                                        // Results "0" and "-99" leave the row in place with
                                        // score_status "1".
                                        ContentValues cv = new ContentValues();
                                        cv.put("score_status", "1");
                                        db.update("studentinfo", cv, "_id =? ", new String[]{item1.get(num).get("id").toString()});

                                    } else if (stringBody.equals("-2")) {
                                        // Result "-2" also sets score_status "1" and keeps the
                                        // row.
                                        ContentValues cv = new ContentValues();
                                        cv.put("score_status", "1");
                                        db.update("studentinfo", cv, "_id =? ", new String[]{item1.get(num).get("id").toString()});
                                    }
                                    // Sent after every parsed reply, whichever branch ran. A reply
                                    // that fails to parse skips it.
                                    Intent uploadRefresh = new Intent("com.tellyes.osce.MainLayoutUpload");
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(uploadRefresh);
                                } catch (Exception eNew) {
                                    System.out.println(eNew);
                                }

                            }
                            // The database is closed once every request in item1 has replied,
                            // and the screen finishes when that last reply had no request error.
                            done[0]++;
                            // When the count reaches the number of rows, the database is closed.
                            // The screen finishes only if that last reply had no request error,
                            // whatever the earlier replies were.
                            if (done[0] == item1.size()) {
                                db.close();
                                if (e == null) {
                                    finish();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the remark row in addFooterView. Result code 1 carries the
        // edited text under "comment", trimmed before use.
        if (requestCode == 1 && resultCode == 1) {
            comment = data.getStringExtra("comment").trim();
            // Chooses local saving by the "offLineScore" extra being "0". Any other value or a
            // missing extra uploads the remark to the server.
            if (getIntent().getStringExtra("offLineScore") != null && getIntent().getStringExtra("offLineScore").equals("0")) {
                //离线保存评语
                saveOfflineComment(comment);
            } else {
                //在线上传评语
                uploadComment(comment);
            }
        }
    }

    //上传失败提示框
    public static void showUploadFailedDialog(Context context) {
        // Static and context-based, so it can be called from callbacks without this activity's
        // fields.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 3);
        builder.setMessage("上传失败，请检查网络");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_group_see, menu);
        // Returning true shows the menu inflated from menu_group_see.
        return true;
    }

    //成绩内容的展示方式样式
    public class ScoreExpandableAdapter extends BaseExpandableListAdapter {
        /**
         * Groups are scoreSheet's item_score_list entries and children are their
         * children_item_list entries. Every call reads the outer scoreSheet, so replacing it and
         * notifying is enough to show a new sheet.
         */
        public Context context;

        public ScoreExpandableAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, so they are stable only while the same sheet is shown; a new
            // sheet reuses the same ids.
            return true;
        }

        @Override
        public int getGroupCount() {
            // A missing sheet or section list gives zero groups, which keeps the list empty before
            // the first load.
            if (scoreSheet != null && scoreSheet.item_score_list != null) {
                return scoreSheet.item_score_list.size();
            } else {
                return 0;
            }
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Assumes item_score_list is present whenever scoreSheet is. A section without
            // children gets one synthetic child built from its own name and scores.
            int childrenItemsCount = 0;
            if (scoreSheet != null) {
                if (scoreSheet.item_score_list.get(groupPosition).children_item_list != null) {
                    childrenItemsCount = scoreSheet.item_score_list.get(groupPosition).children_item_list.size();
                } else {
                    //没有子项时用分组本身生成一个子项
                    List<MarkSheetScoreSee.children_item> children_item_list = new ArrayList<MarkSheetScoreSee.children_item>();
                    MarkSheetScoreSee.item_score item = scoreSheet.item_score_list.get(groupPosition);
                    MarkSheetScoreSee.children_item thisChildItem = new MarkSheetScoreSee.children_item();
                    thisChildItem.MSI_Item = item.MSI_Item;
                    thisChildItem.MSI_Score = item.MSI_Score;
                    thisChildItem.Item_Score = item.Item_Score;

                    try {
                        children_item_list.add(thisChildItem);
                        // The synthetic child is stored back into scoreSheet. getChildView reads
                        // children_item_list directly and relies on this having run first for such
                        // sections.
                        scoreSheet.item_score_list.get(groupPosition).children_item_list = children_item_list;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    childrenItemsCount = 1;
                }
            }

            return childrenItemsCount;
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (scoreSheet != null) {
                // Returns the section object itself.
                return scoreSheet.item_score_list.get(groupPosition);
            } else {
                return null;
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (scoreSheet != null) {
                // A section without a child list returns itself as its child.
                if (scoreSheet.item_score_list.get(groupPosition).children_item_list == null) {
                    return scoreSheet.item_score_list.get(groupPosition);
                } else {
                    return scoreSheet.item_score_list.get(groupPosition).children_item_list.get(childPosition);

                }
            } else {
                return null;
            }
        }


        @Override
        public long getGroupId(int groupPosition) {
            // The position doubles as the id, matching hasStableIds.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Inflates a section header once per recycled view and caches its views in a holder
            // stored as the tag.
            GroupViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.score_section_item, null);
                holder = new GroupViewHolder();

                holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.score_section_item);
                if (holder.groupLayout != null) {
                    ViewUtils.adaptLayout(holder.groupLayout, true);
                }

                // This second holder replaces the first one, so the cached holder keeps the name
                // and divider views but not groupLayout.
                holder = new GroupViewHolder();
                holder.groupNameView = (TextView) convertView.findViewById(R.id.score_section_item_name);
                holder.groupNameView.setTextColor(getResources().getColor(2131034161));
                holder.groupDivider = convertView.findViewById(R.id.gourp_divide);

                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            try {
                if (scoreSheet != null && scoreSheet.item_score_list.size() > 0) {
                    // Section names are URL-decoded as UTF-8, and a decode failure leaves the
                    // recycled view's previous text.
                    holder.groupNameView.setText(URLDecoder.decode(scoreSheet.item_score_list.get(groupPosition).MSI_Item, "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The divider is hidden above the first section and shown above every later one.
            if (groupPosition != 0) {
                holder.groupDivider.setVisibility(View.VISIBLE);
            } else {
                holder.groupDivider.setVisibility(View.GONE);
            }
            return convertView;
        }


        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Inflates an item row once per recycled view and caches the name and score views in a
            // holder.
            ChildViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.score_list_item, null);
                holder = new ChildViewHolder();
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.score_list_item);
                if (holder.itemLayout != null) {
                    ViewUtils.adaptLayout(holder.itemLayout, true);
                }
                holder.itemNameView = (TextView) convertView.findViewById(R.id.score_item_name);
                holder.itemScoreView = (TextView) convertView.findViewById(R.id.score_item);

                SharedPreferences prefs = context.getSharedPreferences(
                        "user_info", Context.MODE_PRIVATE);
                // The stored font size, a string parsed as an int and applied in dip, takes effect
                // only when a row is first inflated. Recycled rows keep the size they were built
                // with.
                if (prefs.contains("sampleFontSize")) {
                    String sampleFontSize = prefs.getString("sampleFontSize", null);
                    int size = Integer.parseInt(sampleFontSize);
                    holder.itemNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                }

                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            try {
                // Guards against no sheet and out-of-range groups. The child itself is read
                // without a null check on children_item_list.
                if (scoreSheet != null && scoreSheet.item_score_list.size() > 0 && groupPosition < scoreSheet.item_score_list.size()) {
                    MarkSheetScoreSee.children_item item = scoreSheet.item_score_list.get(groupPosition).children_item_list.get(childPosition);
                    holder.itemNameView.setText(URLDecoder.decode(item.MSI_Item, "UTF-8"));
                    holder.itemScoreView.setText(item.Item_Score);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return convertView;
        }

    }

    //成绩子项的视图缓存
    public class ChildViewHolder {
        /**
         * Cached in a row's tag so recycled item rows skip findViewById.
         */
        public TextView itemNameView;
        public TextView itemScoreView;
        public LinearLayout itemLayout;
    }

    //成绩分组的视图缓存
    public class GroupViewHolder {
        /**
         * Cached in a section header's tag; groupLayout is not filled in the holder that
         * getGroupView keeps.
         */
        public TextView groupNameView;
        public LinearLayout groupLayout;
        public View groupDivider;
    }

    //中文数字
    public static String[] CHINESE_DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    //万以内的单位
    public static String[] CHINESE_SMALL_UNITS = {"", "十", "百", "千"};

    //万以上的单位
    public static String[] CHINESE_LARGE_UNITS = {"", "万", "亿"};

    //将数字转换为中文数字，例如 50 => 五十
    public static String toChineseNumber(int number) {
        // Zero is handled first because the loop below never runs for it. A negative number also
        // skips the loop and returns an empty string.
        if (number == 0) {
            return CHINESE_DIGITS[0];
        }
        String result = "";
        int m = number;
        Boolean needZero = false;
        // Works in four-digit chunks from the right, with unit index i. For 12345 the chunk 2345
        // gives 二千三百四十五, then 1 gives 一 plus 万, so the result is 一万二千三百四十五.
        for (int i = 0; m > 0; i++) {
            int n = m % 10000;
            // A zero is inserted before the lower chunks when that lower chunk was between 1 and
            // 999. For 10005 the chunk 5 sets needZero, then 零 is prepended before 一万 is added,
            // giving 一万零五.
            if (needZero) {
                result = CHINESE_DIGITS[0] + result;
            }
            String partResult = toChineseBelow10000(n);
            // An all-zero chunk gets no unit. For 100000 the low chunk is empty and the next
            // chunk, 10, gives 一十万.
            if (n != 0) {
                partResult += CHINESE_LARGE_UNITS[i];
            }
            result = partResult + result;
            Log.d("TAG", "");
            // Set only for a non-zero chunk below 1000, since that chunk lacks its own thousands
            // digit.
            needZero = (n < 1000 && n > 0);
            m = m / 10000;
        }
        // Two- and three-character results containing 一十 lose their first character. For example,
        // 一十 becomes 十 and 一十五 becomes 十五.
        if (result.length() == 3 || result.length() == 2) {
            if (result.contains("一十")) {
                result = result.substring(1, result.length());
            }
        }
        // Longer results that start with 一十 drop only the 一. For example, 110000 comes out as 一十一万
        // and becomes 十一万, and 一十万 from 100000 becomes 十万 through the rule above.
        if (result.indexOf("一十") == 0) {
            result = result.replaceFirst("一十", "十");
        }
        return result;
    }

    public static String toChineseBelow10000(int number) {
        // Converts 0 to 9999 digit by digit from the right, with unit index i; 0 gives an empty
        // string. needZero starts true so trailing zeros add nothing, and each run of inner zeros
        // adds a single 零. For example, 1001 gives 一千零一 and 110 gives 一百一十.
        StringBuilder result = new StringBuilder();
        int m = number;
        Boolean needZero = true;
        for (int i = 0; m > 0; i++) {
            int num = m % 10;
            if (num == 0) {
                if (!needZero) {
                    result.insert(0, CHINESE_DIGITS[0]);
                    needZero = true;
                }
            } else {
                // Unit and digit are inserted at the front in that order, so the digit ends up
                // before its unit; 5 in the tens place becomes 五十.
                result.insert(0, CHINESE_SMALL_UNITS[i]);
                result.insert(0, CHINESE_DIGITS[num]);
                needZero = false;
            }
            m = m / 10;
        }
        return result.toString();
    }
}
