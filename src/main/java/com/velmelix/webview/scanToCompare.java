/*
 * Shows a planned candidate beside a scanned candidate, with both photos and the session's exam,
 * site, room and judge names, and lets the judge start scoring. onCreate reads the
 * application-wide login info and then calls initViews, which fills the fields from the launching
 * Intent's extras. onClick compares studentUid with scanUid. A main judge (IsMain null or "1")
 * opens ScoreActivity directly, or after confirming a replacement, and broadcasts a begin message
 * inside the app. Other judges go through loadStudentInfo, which asks the server whether this
 * candidate may be scored now; every server URL is built from the "user_info" preferences.
 */
package com.velmelix.webview;

import com.koushikdutta.async.future.FutureCallback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.scoring.ViewUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.StudentInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.koushikdutta.ion.Ion;

//扫描核对页面
public class scanToCompare extends Activity implements View.OnClickListener {
    public TextView studentNameView;
    public TextView studentNumberView;
    public TextView scanNameView;
    public TextView scanNumberView;
    public ImageView studentPhotoView;
    /**
     * Captured in onCreate before initViews runs, because initViews reads it to fill the name
     * views and the main-judge marker.
     */
    public LoginInfoType loginInfo;
    public GlobalSetting globalSetting;
    public TextView startButton;
    public TextView backButton;
    public TextView esNameView;
    public TextView roomNameView;
    public TextView userNameView;
    public TextView examNameView;
    public TextView mainMarkView;
    public ImageView scanPhotoView;
    /**
     * Passed to ScoreActivity as examElapseTime on the paths where the planned and scanned
     * candidates match; it is 0 when the launching Intent has no "examTime" extra.
     */
    public Long examTime;
    /**
     * Planned candidate's UID from the "sUID" extra; onClick and the server check both compare
     * against it.
     */
    public String studentUid;
    /**
     * Scanned candidate's UID from the "scanUID" extra; it becomes the current exam number only
     * through the replacement dialog.
     */
    public String scanUid;

    /**
     * Set in loadStudentInfo to the application's loginInfo; its E_ID, ES_ID, Room_ID and U_ID
     * become the request body.
     */
    public LoginInfoType currentLoginInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.scan_compare_activity);
        this.globalSetting = (GlobalSetting) this.getApplication();
        this.loginInfo = this.globalSetting.loginInfo;
        // 适配状态栏
        LinearLayout layoutHeader = (LinearLayout) this.findViewById(R.id.header);
        ViewUtils.adaptLayout(layoutHeader, true);
        // Must follow the loginInfo assignment above, since initViews reads this.loginInfo and the
        // application's login info.
        this.initViews();
    }

    @Override
    public void onClick(View v) {
        GlobalSetting globalSetting = ((GlobalSetting) getApplication());
        switch (v.getId()) {
            case R.id.bt_start: {
                //判断确认考生与扫描考生是否为同一人
                if (this.studentUid.equals(scanUid)) {
                    //判断当前考生是否为主评，如果不是主评，则发送请求查询当前考生是否可以评阅
                    String isMain = globalSetting.getLoginInfo().IsMain;
                    // Only a non-null IsMain other than "1" marks an assistant judge, who needs
                    // server permission first; null is treated as the main judge, the same rule
                    // initViews uses for the marker.
                    if (isMain != null && !isMain.equals("1")) {
                        loadStudentInfo();
                        break;
                    } else {
                        //跳转到评分页面
                        Intent intent = new Intent(this, ScoreActivity.class);

                        //转换点评分录入时限和评分时限
                        String str = globalSetting.getLoginInfo().Score_Time_Num;
                        // Score_Time_Num holds minutes and is converted to milliseconds, for
                        // example "2.5" gives 2.5 * 60 * 1000 = 150000; a non-numeric value makes
                        // Float.valueOf throw NumberFormatException.
                        float numScoreTime = Float.valueOf(str) * 60 * 1000;
                        //配置信息
                        Bundle bundle = new Bundle();
                        // Reuses the elapsed exam time passed in by the previous page instead of
                        // deriving it from Exam_Time_Num, as the replacement path does.
                        bundle.putLong("examElapseTime", examTime);
                        bundle.putLong("scoreElapseTime", (long) numScoreTime);

                        //配置评分页面跳转参数
                        intent.putExtra("infos", globalSetting.getMarkSheet());
                        intent.putExtra("bundle", bundle);

                        //跳转到评分页面
                        startActivity(intent);

                        //向评卷机发送广播信息
                        Gson gson = new Gson();
                        // A single key, so order does not matter; the result is
                        // {"Student_ID":"<uid>"} prefixed with "StudentBegin ".
                        Map headerMap = new HashMap<String, String>();
                        headerMap.put("Student_ID", studentUid);
                        String wsData = gson.toJson(headerMap);
                        wsData = "StudentBegin " + wsData;

                        Intent intent1 = new Intent();
                        intent1.setAction("com.upload.BroadcastReceiver");
                        // setPackage limits delivery to receivers inside this app, and the
                        // receiver reads the text from the "sendContent" extra.
                        intent1.setPackage(getPackageName());
                        intent1.putExtra("sendContent", wsData);
                        sendBroadcast(intent1);

                        //设置当前考号
                        globalSetting.setExamNo(studentUid);

                        //关闭当前页面
                        finish();
                    }
                } else {
                    // On a mismatch, only the main judge may swap in the scanned candidate; an
                    // assistant judge only gets a notice.
                    if (globalSetting.getLoginInfo().IsMain == null || globalSetting.getLoginInfo().IsMain.equals("1")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(scanToCompare.this);
                        builder.setMessage("当前考生非计划考生，是否使用当前考生替换待考考生？");
                        builder.setTitle("提示");
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //执行当前考生评分
                                GlobalSetting globalSetting = ((GlobalSetting) getApplication());
                                Intent intent = new Intent(scanToCompare.this, ScoreActivity.class);

                                //转换点评分录入时限和评分时限
                                String evalTime_str = globalSetting.getLoginInfo().Exam_Time_Num;
                                String str = globalSetting.getLoginInfo().Score_Time_Num;
                                // Exam time is recomputed here from Exam_Time_Num minutes, for
                                // example "10" gives 600000 ms, rather than using the examTime
                                // extra.
                                float numExamTime = Float.valueOf(evalTime_str) * 60 * 1000;
                                float numScoreTime = Float.valueOf(str) * 60 * 1000;

                                //配置信息
                                Bundle bundle = new Bundle();
                                bundle.putLong("examElapseTime", (long) numExamTime);
                                bundle.putLong("scoreElapseTime", (long) numScoreTime);

                                //配置评分页面跳转参数
                                intent.putExtra("infos", globalSetting.getMarkSheet());
                                intent.putExtra("bundle", bundle);

                                //跳转到评分页面
                                startActivity(intent);

                                //向评卷机发送广播信息
                                Gson gson = new Gson();
                                // LinkedHashMap keeps OldStudent_ID before NewStudent_ID in the
                                // serialized JSON, which follows the "StudentBeginReplace "
                                // prefix.
                                Map headerMap = new LinkedHashMap<String, String>();
                                headerMap.put("OldStudent_ID", studentUid);
                                headerMap.put("NewStudent_ID", scanUid);

                                String wsData = gson.toJson(headerMap);
                                wsData = "StudentBeginReplace " + wsData;

                                Intent intent1 = new Intent();
                                intent1.setAction("com.upload.BroadcastReceiver");
                                intent1.setPackage(getPackageName());
                                intent1.putExtra("sendContent", wsData);
                                sendBroadcast(intent1);

                                //设置当前考号
                                globalSetting.setExamNo(scanUid);

                                //关闭当前页面
                                finish();
                            }
                        });
                        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining the replacement closes both the dialog and this page,
                                // so no scoring starts.
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.create().show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(scanToCompare.this);
                        builder.setMessage("副评委不能替换待考考生");
                        builder.setTitle("提示");
                        // The assistant judge's notice has a single button, and pressing it closes
                        // the page.
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.create().show();
                    }
                }
                break;
            }
            case R.id.bt_back: {
                // Back leaves without scoring, sending a broadcast or changing the exam number.
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 查询考生信息，判断当前考生是否允许评阅
     */
    public final void loadStudentInfo() {
        GlobalSetting globalSetting = (GlobalSetting) getApplication();
        currentLoginInfo = globalSetting.loginInfo;

        //读取配置文件，获取IP地址
        SharedPreferences sp = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);

        //无记录
        if (!sp.contains("ipconfig")) {
            // With no saved server address, the method returns without a request or any message,
            // so the start button appears to do nothing.
            return;
        }

        //IP和端口
        String ipConfig = sp.getString("ipconfig", null);

        //查询考生信息请求
        String requestSubURL = "/AppDataInterface/HandScore.aspx/SearchStudentInfo";

        String httpPrefix = sp.getString("ipPrefix", "http://");//请求接口前缀（http://,https://）
        String requestURL = httpPrefix + ipConfig + requestSubURL;

        // Posts form parameters that request the first page of up to 1000 candidates with an empty
        // keyword, so only candidates within those 1000 rows can be found below.
        Ion.with(this)
                .load(requestURL)
                .setBodyParameter("E_ID", currentLoginInfo.E_ID)
                .setBodyParameter("ES_ID", currentLoginInfo.ES_ID)
                .setBodyParameter("Room_ID", currentLoginInfo.Room_ID)
                .setBodyParameter("U_ID", currentLoginInfo.U_ID)
                .setBodyParameter("search_type", "1")
                .setBodyParameter("search_keyword", "")
                .setBodyParameter("page_index", "1")
                .setBodyParameter("page_size", "1000")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception error, JsonObject response) {
                        if (error != null) {
                            // Network or parse failures reported by Ion end here silently, with no
                            // dialog shown.
                            return;
                        }

                        DecimalFormat df = new DecimalFormat("0.0");
                        try {
                            Gson gson = new Gson();
                            StudentInfo studentInfo = gson.fromJson(response, new TypeToken<StudentInfo>() {
                            }.getType());

                            // A result of "-99" is handled as an expired login; the dialog cannot
                            // be cancelled, so its only way out opens LoginActivity and closes
                            // this page.
                            if (studentInfo != null && studentInfo.result != null && studentInfo.result.equals("-99")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(scanToCompare.this, 3);
                                builder.setMessage("用户登录已过期，请重新登录");
                                builder.setCancelable(false);
                                builder.setTitle("错误");

                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(scanToCompare.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });

                                builder.create().show();
                                return;
                            }


                            // Walks every returned row looking for the planned candidate's UID; if
                            // none matches, nothing happens and the page stays open.
                            for (int i = 0; i < studentInfo.student_list.size(); i++) {
                                //循环判断当前要判断的考生UID（studentUID），是否与服务器返回考生的UID一致

                                if (studentUid.equals(studentInfo.student_list.get(i).U_ID)) {
                                    //判断当前评委允许评阅的状态
                                    if (studentInfo.student_list.get(i).SE_Status.equals("1")) {
                                        //跳转到评分页面
                                        Intent intent = new Intent(scanToCompare.this, ScoreActivity.class);

                                        //转换点评分录入时限和评分时限
                                        String str = globalSetting.getLoginInfo().Score_Time_Num;
                                        float numScoreTime = Float.valueOf(str) * 60 * 1000;
                                        //配置信息
                                        Bundle bundle = new Bundle();
                                        // Unlike the main-judge path, this path sends no begin
                                        // broadcast and does not set the exam number.
                                        bundle.putLong("examElapseTime", examTime);
                                        bundle.putLong("scoreElapseTime", (long) numScoreTime);

                                        //配置评分页面跳转参数
                                        intent.putExtra("infos", globalSetting.getMarkSheet());
                                        intent.putExtra("bundle", bundle);

                                        //跳转到评分页面
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        showAlert("请等待主评委开始考试");
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Any exception while converting or scanning the response, such as a
                            // missing field in a row, ends in this retry prompt.
                            showAlert("查询考生信息失败，请重试");
                        }
                    }
                });

    }

    /**
     * Information-only dialog whose button handler is empty, so the click just dismisses it and,
     * unlike the other dialogs here, keeps the page open.
     */
    public void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(scanToCompare.this);
        builder.setMessage(message);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    public final void initViews() {
        Intent intent = getIntent();
        //获取页面跳转参数
        examTime = intent.getLongExtra("examTime", 0);
        String scanName = intent.getStringExtra("scanName");
        String scanNumber = intent.getStringExtra("scanNumber");
        studentUid = intent.getStringExtra("sUID");
        scanUid = intent.getStringExtra("scanUID");


        this.studentNameView = ((TextView) this.findViewById(R.id.tv_studentName));
        this.studentNameView.setText(intent.getStringExtra("sName"));

        this.studentNumberView = ((TextView) this.findViewById(R.id.tv_studentNumber));
        this.studentNumberView.setText(intent.getStringExtra("sNumber"));


        this.scanNameView = ((TextView) this.findViewById(R.id.tv_scan_studentName));
        this.scanNameView.setText(intent.getStringExtra("scanName"));

        this.scanNumberView = ((TextView) this.findViewById(R.id.tv_scan_studentNumber));
        this.scanNumberView.setText(intent.getStringExtra("scanNumber"));

        this.studentPhotoView = (ImageView) this.findViewById(R.id.iv_studentPhoto);

        this.startButton = ((TextView) this.findViewById(R.id.bt_start));
        this.startButton.setOnClickListener(this);

        this.backButton = ((TextView) this.findViewById(R.id.bt_back));
        this.backButton.setOnClickListener(this);

        this.esNameView = ((TextView) this.findViewById(R.id.tv_esName));
        this.roomNameView = ((TextView) this.findViewById(R.id.tv_roomName));
        this.userNameView = ((TextView) this.findViewById(R.id.tv_userName));
        this.examNameView = ((TextView) this.findViewById(R.id.tv_examName));
        this.mainMarkView = ((TextView) this.findViewById(R.id.tv_main_mark));


        //设置主评标记 及各种名称
        if (this.loginInfo != null) {
            try {
                // Names in the login info are URL-encoded and are decoded as UTF-8 before display;
                // the catch below covers the checked exception that URLDecoder.decode declares.
                this.examNameView.setText(URLDecoder.decode(loginInfo.E_Name, "UTF-8"));
                this.esNameView.setText(URLDecoder.decode(loginInfo.ES_Name, "UTF-8"));
                this.roomNameView.setText(URLDecoder.decode(loginInfo.Room_Name, "UTF-8"));
                this.userNameView.setText(URLDecoder.decode(loginInfo.U_TrueName, "UTF-8"));

                String isMain = loginInfo.IsMain;
                // Hides the main-judge marker only for a non-null IsMain other than "1", matching
                // the rule in onClick.
                if (isMain != null && !isMain.equals("1")) {
                    this.mainMarkView.setVisibility(View.GONE);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }


        //设置考生照片
        SharedPreferences sp = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String ipHost = sp.getString("ipconfig", null);
        String photoSubURL = "/AppDataInterface/HandScore.aspx/SearchStudentPhoto?U_ID=";
        String pthotoURL = "";
        String httpPrefix = sp.getString("ipPrefix", "http://");//请求接口前缀（http://,https://）
        pthotoURL = httpPrefix + ipHost + photoSubURL;

        // Appends the planned candidate's UID and the login token, and the current time as "rand"
        // so each load uses a different URL.
        pthotoURL = pthotoURL + intent.getStringExtra("sUID") + "&token=" + globalSetting.getLoginInfo().token + "&rand=" + System.currentTimeMillis();
        if (pthotoURL != null && !pthotoURL.equals("")) {
            // Ion shows bg_noimg while the photo loads and keeps it if the request fails.
            Ion
                    .with(this.studentPhotoView)
                    .placeholder(R.drawable.bg_noimg)
                    .error(R.drawable.bg_noimg)
                    .load(pthotoURL);
        }

        //设置扫描考号照片信息

        this.scanPhotoView = (ImageView) this.findViewById(R.id.iv_scan_studentPhoto);
        // Local copy of the same application object as the field; the loginInfo below is read from
        // it again for the scanned photo request.
        GlobalSetting globalSetting = ((GlobalSetting) getApplication());

        LoginInfoType loginInfo = globalSetting.getLoginInfo();

        String photoRequestSubURL = "/AppDataInterface/HandScore.aspx/SearchStudentPhotoFromUserPhoto?";
        String studentPhotoRequestURL = httpPrefix + ipHost + photoRequestSubURL;

        // Query for the scanned candidate's photo, with the scanned UID, exam ID, a time-based
        // rand value, room ID and token filled in that order.
        studentPhotoRequestURL += String.format(
                "U_ID=%s&E_ID=%s&rand=%d&Room_ID=%s&token=%s",
                intent.getStringExtra("scanUID"),
                loginInfo.E_ID.toString(),
                System.currentTimeMillis(),
                globalSetting.getLoginInfo().Room_ID,
                globalSetting.getLoginInfo().token
        );
        // noCache together with the rand value forces a fresh download, and bg_noimg covers both
        // loading and failure.
        Ion
                .with(this)
                .load(studentPhotoRequestURL)
                .noCache()
                .withBitmap()
                .placeholder(R.drawable.bg_noimg)
                .error(R.drawable.bg_noimg)
                .intoImageView(this.scanPhotoView);

    }
}
