package com.velmelix.ExamStation;


import adapter.ExamListAdapter;
import adapter.ExpandAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.JsonObject;
import com.tormeza.model.ExamStationInfo;
import com.tormeza.model.ExamUserInfo;
import com.velmelix.webview.LoginActivity;
import com.velmelix.webview.tools.SwitchDialog;

import app.scoring.ViewUtils;
import app.scoring.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;



import org.json.JSONObject;

public class NewMainActivity extends Activity {
    public static ExamStationInfo stationInfo;
    public static ExpandAdapter socketWriter;

    public SharedPreferences prefs;
    public ExamUserInfo userInfo = new ExamUserInfo();
    public int countdownStart = 10;
    public int timeoutSeconds = 30;

    public Activity activity;
    public LinearLayout rootLayout;
    public TextView instructionText;
    public TextView titleText;
    public TextView errorText;
    public TextView infoText;
    public TextView countdownText;
    public TextView dateText;
    public TextView secondStatusText;
    public TextView curriculumText;
    public TextView candidateText;
    public TextView examNameText;
    public TextView clockText;
    public TextView scoreText4;
    public TextView scoreText5;
    public TextView scoreText6;
    public TextView messageText;
    public TextView detailText;
    public TextView clearButton;
    public TextView hintText;
    public TextView candidateNameText;
    public TextView examNumberText;
    public TextView idText;
    public TextView countText;
    public TextView nameText;
    public TextView bottomText1;
    public TextView alertText;
    public TextView candidateNoText;
    public TextView candidateNameText2;
    public TextView examTypeText;
    public TextView examineeLabel;
    public TextView durationText;
    public TextView dateValue;
    public LinearLayout finishedLayout;
    public LinearLayout examLayout2;
    public LinearLayout middlePanel;
    public LinearLayout bottomLayout;
    public LinearLayout contentLayout;
    public LinearLayout candidatePanel;
    public LinearLayout examLayout;
    public LinearLayout footerLayout;
    public LinearLayout bottomPanelA;
    public LinearLayout bottomPanelB;
    public LinearLayout bottomPanelC;
    public LinearLayout contentLayout3;
    public RelativeLayout rootLayout2;

    public ImageView leftIcon;
    public ImageView cameraIcon;
    public ImageView photoImageView2;
    public ImageView flashIcon;
    public ImageView cameraIcon2;
    public ImageView logoutButton3;
    public ImageView bottomIcon;

    public Chronometer chronometer;

    public ListView examListView;
    public ExamListAdapter examListAdapter;

    public Handler clockHandler;
    public Handler handler;

    public SimpleDateFormat dateFormat;

    public String nextStuUid;
    public String roomName;
    public String serverHost;
    public String certificateNo;
    public String currentImageKey;
    public String countdownText2;
    public String currentStep;
    public String boundAddress;

    public long elapsedOffset;
    public long examStartedMillis;

    public boolean initialized;
    public boolean resumed;

    public Boolean hasBegun;
    public Boolean chronoNeedsReset;
    public Boolean examStartedFlag;
    public Boolean beginFlag;
    public Boolean finishFlag;
    public Boolean isCameraSupported;

    @SuppressLint("HandlerLeak")
    public Handler timerHandler;

    /**
     * This must run after the content view is set and after prefs is assigned, since
     * prefs.getString is called further down without a null check.
     */
    public final void initViews() {
        rootLayout = (LinearLayout) findViewById(2131231343);
        ViewUtils.adaptLayout(rootLayout, true);

        activity = this;
        instructionText = (TextView) findViewById(2131231250);
        titleText = (TextView) findViewById(2131231251);
        candidateNoText = (TextView) findViewById(2131231635);

        countdownText = (TextView) findViewById(2131232009);
        dateText = (TextView) findViewById(2131232010);
        secondStatusText = (TextView) findViewById(2131232013);
        curriculumText = (TextView) findViewById(2131232014);
        candidateText = (TextView) findViewById(2131232005);
        examNameText = (TextView) findViewById(2131230801);
        clockText = (TextView) findViewById(2131232011);

        scoreText4 = (TextView) findViewById(2131232012);
        scoreText5 = (TextView) findViewById(2131232006);
        scoreText6 = (TextView) findViewById(2131232007);
        examNumberText = (TextView) findViewById(2131230766);
        examineeLabel = (TextView) findViewById(2131231484);
        nameText = (TextView) findViewById(2131231485);
        idText = (TextView) findViewById(2131230780);

        leftIcon = (ImageView) findViewById(2131231244);
        photoImageView2 = (ImageView) findViewById(2131231246);
        cameraIcon = (ImageView) findViewById(2131230798);

        candidateNameText = (TextView) findViewById(2131231602);
        messageText = (TextView) findViewById(2131231753);
        detailText = (TextView) findViewById(2131231766);

        contentLayout3 = (LinearLayout) findViewById(2131231143);
        finishedLayout = (LinearLayout) findViewById(2131231142);
        clearButton = (TextView) findViewById(2131231442);
        hintText = (TextView) findViewById(com.velmelix.webview.R.id.time);
        examLayout2 = (LinearLayout) findViewById(2131231437);
        candidatePanel = (LinearLayout) findViewById(2131231444);
        countText = (TextView) findViewById(2131232008);

        middlePanel = (LinearLayout) findViewById(2131230740);
        contentLayout = (LinearLayout) findViewById(2131231457);
        examListView = (ListView) findViewById(2131231196);

        bottomLayout = (LinearLayout) findViewById(2131230779);
        rootLayout2 = (RelativeLayout) findViewById(2131231190);

        examListAdapter = new ExamListAdapter(this, userInfo);
        examListView.setAdapter(examListAdapter);

        flashIcon = (ImageView) findViewById(2131231912);
        flashIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewMainActivity.this, LoginActivity.class);
                // "scoreOrExamStation" is reset to "0" before returning to LoginActivity. The
                // flags clear the task, so Back cannot return to this screen. All three exit icons
                // must keep this same behaviour.
                getPrefs(NewMainActivity.this).edit().putString("scoreOrExamStation", "0").apply();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        cameraIcon2 = (ImageView) findViewById(2131231913);
        cameraIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewMainActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getPrefs(NewMainActivity.this).edit().putString("scoreOrExamStation", "0").apply();
                startActivity(intent);
                finish();
            }
        });

        logoutButton3 = (ImageView) findViewById(2131231914);
        logoutButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewMainActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getPrefs(NewMainActivity.this).edit().putString("scoreOrExamStation", "0").apply();
                startActivity(intent);
                finish();
            }
        });

        // This clears the same thirteen fields as the reset alert and then opens SwitchDialog with
        // model "1". Keep the two lists identical.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCandidateText(NewMainActivity.this).setText("");
                getRemainingText(NewMainActivity.this).setText("");
                getDateText(NewMainActivity.this).setText("");
                getStationText(NewMainActivity.this).setText("");
                getStationCodeText(NewMainActivity.this).setText("");
                getExamNameText(NewMainActivity.this).setText("");
                getClockText(NewMainActivity.this).setText("");
                getSecondsText(NewMainActivity.this).setText("");
                getTimerText(NewMainActivity.this).setText("");
                getNoticeText(NewMainActivity.this).setText("");
                getHintText(NewMainActivity.this).setText("");
                getNameText(NewMainActivity.this).setText("");
                getScoreText(NewMainActivity.this).setText("");
                Intent intent = new Intent(NewMainActivity.this, SwitchDialog.class);
                intent.putExtra("model", "1");
                startActivity(intent);
            }
        });

        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both photo buttons stop with a toast unless isStateZeroOrOne() returns true.
                if (!isStateZeroOrOne()) {
                    Toast.makeText(getHostActivity(NewMainActivity.this), "当前设备不支持拍照功能", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The camera opens only while at least one of these two fields has text. Once the
                // clear button or the reset alert has emptied them, this button does nothing.
                if (!getRemainingText(NewMainActivity.this).getText().equals("") || !getDateText(NewMainActivity.this).getText().equals("")) {
                    String[] permissions = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
                    // Both photo buttons use permission request code 444. A false return ends the
                    // click with no further action here.
                    if (AppUtils.requestPermissions(getHostActivity(NewMainActivity.this), permissions, 444)) {
                        if (AppUtils.canUseCamera()) {
                            Intent intent = new Intent(NewMainActivity.this, PictureActivity.class);
                            // Both photo buttons start PictureActivity with request code 123, so
                            // their results arrive under the same code. setRequesting is set only
                            // after the launch.
                            startActivityForResult(intent, 123);
                            setRequesting(NewMainActivity.this, Boolean.TRUE);
                        } else {
                            AppUtils.showConfirmDialog(NewMainActivity.this, "请到系统设置页面开启摄像头权限");
                        }
                    }
                }
            }
        });

        photoImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isStateZeroOrOne()) {
                    Toast.makeText(getHostActivity(NewMainActivity.this), "当前设备不支持拍照功能", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (userInfo != null) {
                    String trueName = userInfo.NextTrueName;
                    // A photo is allowed only when the next candidate has a non-empty
                    // NextTrueName.
                    if (trueName != null && !trueName.equals("")) {
                        String[] permissions = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
                        if (!AppUtils.requestPermissions(getHostActivity(NewMainActivity.this), permissions, 444)) {
                            return;
                        }
                        if (userInfo != null) {
                            String uid = userInfo.NextStuUID;
                            // An empty UID stops here. Because userInfo is non-null at this point,
                            // the next test also requires a non-null UID, so only a non-empty UID
                            // reaches the camera.
                            if (uid != null && uid.equals("")) {
                                return;
                            }
                        }
                        if (userInfo == null || userInfo.NextStuUID != null) {
                            Intent intent = new Intent(NewMainActivity.this, PictureActivity.class);
                            startActivityForResult(intent, 123);
                            setRequesting(NewMainActivity.this, Boolean.TRUE);
                        }
                    }
                }
            }
        });

        // "examVersion" defaults to "0" and switches between two mutually exclusive panels.
        // Exactly one of finishedLayout and contentLayout3 is visible.
        String version = prefs.getString("examVersion", "0");
        if (version.equals("0")) {
            finishedLayout.setVisibility(View.VISIBLE);
            contentLayout3.setVisibility(View.GONE);
        } else {
            contentLayout3.setVisibility(View.VISIBLE);
            finishedLayout.setVisibility(View.GONE);
        }

        footerLayout = (LinearLayout) findViewById(2131231441);
        examLayout = (LinearLayout) findViewById(2131231438);
        durationText = (TextView) findViewById(2131231439);
        dateValue = (TextView) findViewById(2131231497);
        examTypeText = (TextView) findViewById(2131231440);
        candidateNameText2 = (TextView) findViewById(2131231498);
        bottomPanelA = (LinearLayout) findViewById(2131230775);
        bottomText1 = (TextView) findViewById(2131230777);
        bottomPanelB = (LinearLayout) findViewById(2131231538);
        bottomPanelC = (LinearLayout) findViewById(2131230776);
        bottomIcon = (ImageView) findViewById(2131230774);
        alertText = (TextView) findViewById(2131230778);
        errorText = (TextView) findViewById(2131231702);
        infoText = (TextView) findViewById(2131231703);

        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo != null) {
                    Intent intent = new Intent(NewMainActivity.this, SignInActivity.class);
                    // "imgPath" is added only when the state icon no longer shows the drawable
                    // resource compared here. stationInfo is static and must already be set, or
                    // reading ExamId throws NullPointerException.
                    if (getStateIcon(NewMainActivity.this).getDrawable().getCurrent().getConstantState()
                            != getResources().getDrawable(2131165318).getConstantState()) {
                        intent.putExtra("imgPath", currentImageKey);
                    }
                    intent.putExtra("roomName", getStatusText(NewMainActivity.this).getText().toString());
                    intent.putExtra("UID", userInfo.NextStuUID);
                    intent.putExtra("EID", stationInfo.ExamId);
                    startActivity(intent);
                }
            }
        });

        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo != null) {
                    Intent intent = new Intent(NewMainActivity.this, SignInActivity.class);
                    if (getStateIcon(NewMainActivity.this).getDrawable().getCurrent().getConstantState()
                            != getResources().getDrawable(2131165318).getConstantState()) {
                        intent.putExtra("imgPath", currentImageKey);
                    }
                    intent.putExtra("roomName", getStatusText(NewMainActivity.this).getText().toString());
                    intent.putExtra("UID", userInfo.NextStuUID);
                    intent.putExtra("EID", stationInfo.ExamId);
                    startActivity(intent);
                }
            }
        });
    }

    // Alternates between message 1 and message 3 on every tick
    public final void dispatchToggle() {
        examStartedMillis += 1;
        if (examStartedMillis % 2 == 0) {
            Message msg = timerHandler.obtainMessage();
            msg.what = 1;
            msg.sendToTarget();
        } else {
            Message msg = timerHandler.obtainMessage();
            msg.what = 3;
            msg.sendToTarget();
        }
    }

    public void startSocket() {
        // socketWriter is static, so there is one reference per process. Calling this again
        // replaces the reference without stopping the earlier instance.
        socketWriter = new ExpandAdapter(clockHandler, handler, this);
        socketWriter.start();
    }

    public final void stopSocket() {
        socketWriter.running = false;
        socketWriter.close();
        // After this the reference is null. Calling stopSocket again, or before startSocket,
        // throws NullPointerException.
        socketWriter = null;
        Log.i("NewMainActivity", "Socket已终止");
    }

    public final void uploadPhoto() {
        // The preview is updated before any of the checks below, so the photo is shown even when
        // the upload is then refused. The "examVersion" key picks the same layout as in initViews:
        // "0" uses photoImageView2, anything else uses leftIcon.
        if (prefs.getString("examVersion", "0").equals("0")) {
            photoImageView2.setScaleType(ImageView.ScaleType.FIT_XY);
            photoImageView2.setImageBitmap(BitmapFactory.decodeFile(boundAddress));
        } else {
            leftIcon.setImageBitmap(BitmapFactory.decodeFile(boundAddress));
            instructionText.setVisibility(View.GONE);
        }

        // An alert is shown unless both a NextStuUID and a non-empty photo path are present. The
        // missing student is reported ahead of the missing photo.
        if (userInfo != null && userInfo.NextStuUID != null) {
            if (boundAddress != null && !boundAddress.equals("")) {
                String url = prefs.getString("ipPrefix", "http://") + serverHost + "/AppDataInterface/ExamInfoShow.aspx/SaveCurrentUserPhoto";
                if (boundAddress != null) {
                    com.koushikdutta.ion.builder.Builders.Any.M builder = (com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(this).load(url))
                            .setMultipartParameter("UnitCode", prefs.getString("companyName", "osve"));
                    // roomName must contain "(", or lastIndexOf returns -1 and substring throws
                    // StringIndexOutOfBoundsException. Only the part before the last "(" is sent,
                    // so "A101(2)" becomes "A101".
                    String room = roomName.substring(0, roomName.lastIndexOf("("));
                    ((com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.M) builder.setMultipartParameter("RoomName", room))
                            .setMultipartParameter("UID", nextStuUid)
                            .setMultipartFile("image", new File(boundAddress)))
                            .asJsonObject()
                            .setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception exception, JsonObject jsonObject) {
                                    // A failed request ends here without any message to the user.
                                    if (exception != null) {
                                        return;
                                    }
                                    try {
                                        JSONObject jSONObject = new JSONObject(jsonObject.toString());
                                        // The raw JSON text is searched for the key names before
                                        // parsing fields, and "IsSave" is tested before
                                        // "hasPhoto". A reply holding both is judged by IsSave
                                        // alone. If "IsSave" appears only inside a value,
                                        // getString throws and the catch below swallows it.
                                        if (jsonObject.toString().indexOf("IsSave") != -1) {
                                            if (jSONObject.getString("IsSave").equals("1")) {
                                                // Only IsSave equal to "1" counts as success, and
                                                // success shows no message. It just clears
                                                // chronoNeedsReset.
                                                chronoNeedsReset = Boolean.FALSE;
                                            } else {
                                                showMessage(NewMainActivity.this, "上传图片数据失败。");
                                            }
                                        } else if (jsonObject.toString().indexOf("hasPhoto") != -1) {
                                            showMessage(NewMainActivity.this, "已存在一张图片。");
                                        } else {
                                            showMessage(NewMainActivity.this, "上传图片数据失败。");
                                        }
                                    } catch (Exception e) {
                                        // Parse errors go only to standard output, so the user
                                        // sees nothing.
                                        System.out.println(e);
                                    }
                                }
                            });
                } else {
                    showAlert("请先拍照再上传。");
                }
                return;
            }
            showAlert("请先拍照再上传。");
            return;
        }
        showAlert("不存在学生信息。");
    }

    public final void showAlert(String message) {
        new AlertDialog.Builder(this, 3)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    // The button has no action of its own. Pressing it only dismisses the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * This dialog cannot be cancelled, so the fields are cleared and SwitchDialog is opened only
     * through the confirm button.
     */
    public final void showResetAlert(String message) {
        new AlertDialog.Builder(this, 3)
                .setTitle("提示")
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getCandidateText(NewMainActivity.this).setText("");
                        getRemainingText(NewMainActivity.this).setText("");
                        getDateText(NewMainActivity.this).setText("");
                        getStationText(NewMainActivity.this).setText("");
                        getStationCodeText(NewMainActivity.this).setText("");
                        getExamNameText(NewMainActivity.this).setText("");
                        getClockText(NewMainActivity.this).setText("");
                        getSecondsText(NewMainActivity.this).setText("");
                        getTimerText(NewMainActivity.this).setText("");
                        getNoticeText(NewMainActivity.this).setText("");
                        getHintText(NewMainActivity.this).setText("");
                        getNameText(NewMainActivity.this).setText("");
                        getScoreText(NewMainActivity.this).setText("");
                        Intent intent = new Intent(NewMainActivity.this, SwitchDialog.class);
                        intent.putExtra("model", "1");
                        startActivity(intent);
                    }
                })
                .show();
    }
}
