/*
 * Main screen after login: it hosts four tab fragments in R.id.content, and on creation it sends
 * four Ion requests to a server whose address is built from the "user_info" preferences, each
 * carrying the user's U_ID and token. Today's plan exam is stored in GlobalSetting and shown in a
 * welcome dialog, and the "ExamBegin" receiver reads it back later. The judge task list picks the
 * first tab through the handler. The server's mark sheets are merged into the local SQLite
 * "marksheet" table, and the photo is saved to a file and loaded with Glide. A "-99" result from
 * the avatar, task or plan exam request opens a dialog that leads to LoginActivity.
 */
package com.velmelix.webview.OsceNow;

import com.koushikdutta.async.future.FutureCallback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.score.AnimatedMessageDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.PlanExamModel;
import com.tormeza.model.UserImageModle;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.LoginActivity;
import com.velmelix.webview.MyBroadcastReceiver;
import com.velmelix.webview.R;
import com.velmelix.webview.SettingActivity;

import app.database.DatabaseManager;
import app.database.ScoreDbHelper;

import app.local.LocalFragment;
import app.local.MyMarkSheetFragment;
import app.local.ScoredFragment;
import app.local.ScoredFragment2;

import app.scoring.AppUtils;
import app.scoring.TipDialog;
import app.scoring.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import com.koushikdutta.ion.Ion;

import com.koushikdutta.ion.builder.Builders;

/**
 * Implements View.OnClickListener so that the four tab layouts and the settings layout all share
 * the one onClick switch, keyed by view id.
 */
public class HandOsceMainActivity extends Activity implements View.OnClickListener {

    /**
     * Fetched lazily, either by onClick or by handler message 2. Both paths then begin their own
     * transactions from it.
     */
    public FragmentManager fragmentManager;
    /**
     * Created on the first visit to tab 4, by a click or by handler message 1. After that it is
     * only hidden and shown, never removed, so it keeps its state across tab switches.
     */
    public ScoredFragment tab4Fragment;
    public LinearLayout tab1Layout, tab2Layout, tab3Layout, tab4Layout, headerLayout, settingLayout;
    /**
     * Created by a tab 1 click or by handler message 2, whichever comes first. Later visits reuse
     * the same instance.
     */
    public MyMarkSheetFragment tab1Fragment;
    /**
     * Created by a tab 2 click or by a "score" broadcast whose path is "one".
     */
    public LocalFragment tab2Fragment;
    /**
     * Only a tab 3 click creates or shows this fragment.
     */
    public ScoredFragment2 tab3Fragment;
    public TextView labelTab1, labelTab2, labelTab3, labelTab4, userNameText;
    /**
     * Held in a field so onDestroy can unregister it from the same LocalBroadcastManager it was
     * registered with.
     */
    public MyBroadcastReceiver scoreReceiver;
    public ImageView avatar;
    public GlobalSetting app;
    /**
     * Kept in a field because the confirm listener, which is created inside the request callback,
     * dismisses it through this reference.
     */
    public TipDialog welcomeDialog;
    public TipDialog examStartDialog;
    /**
     * Built in onCreate with the no-argument constructor, so it runs on the main thread's looper.
     * It receives the what code that loadJudgeTasks' callback chooses.
     */
    public Handler handler;
    public MyBroadcastReceiver examBeginReceiver;
    private List<HashMap<String, Object>> datalistmarksheet = new ArrayList<HashMap<String, Object>>();
    /**
     * Shared instance used by queryMarkSheets. Each network callback creates its own Gson instead.
     */
    public Gson gson = new Gson();
    /**
     * Set each time loadJudgeTasks runs, and dismissed by that request's callback whether the
     * request succeeds or fails.
     */
    public AnimatedMessageDialog loadingDialog;

    /**
     * Call order matters here. initViews must finish before any request callback or broadcast
     * arrives, because the callbacks use the tab views, and syncMarkSheets' callback queries the
     * database that initViews registers.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_osce_main);
        app = (GlobalSetting) getApplication();
        //1：有考评任务，显示第四页；2：无考评任务，显示第一页
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // The same as tapping tab 4: fragments already added by tab clicks are
                        // hidden, not removed, so later tab clicks can show them again.
                        onClick(tab4Layout);
                        break;
                    // Shows tab 1 the same way onClick does, but leaves the tab colours alone. Tab
                    // 1 keeps the primary background that initViews already gave it.
                    case 2:
                        fragmentManager = getFragmentManager();
                        FragmentTransaction transaction2 = fragmentManager.beginTransaction();
                        hideFragment(tab2Fragment, transaction2);
                        hideFragment(tab3Fragment, transaction2);
                        hideFragment(tab4Fragment, transaction2);
                        if (tab1Fragment == null) {
                            tab1Fragment = new MyMarkSheetFragment();
                            transaction2.add(R.id.content, tab1Fragment);
                        } else {
                            transaction2.show(tab1Fragment);
                        }
                        transaction2.commit();

                        break;
                    default:
                        break;
                }
            }
        };

        // Only this request is guarded. initViews, syncMarkSheets, loadAvatar and loadJudgeTasks
        // read getLoginInfo() fields directly, so they need login info to be present.
        if (app.getLoginInfo() != null && app.getLoginInfo().U_ID != null) {
            loadTodayExam();
        }
        initViews();
        // syncMarkSheets runs after initViews because its callback calls queryMarkSheets, which
        // needs DatabaseManager to be initialised first.
        syncMarkSheets();
        loadAvatar();
        loadJudgeTasks();

        //注册接收成绩广播
        scoreReceiver = new MyBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                String path = intent.getStringExtra("path");
                // With no "path" extra nothing happens. A path other than "one" commits an empty
                // transaction.
                if (path != null) {
                    FragmentTransaction transaction2 = getFragmentManager().beginTransaction();
                    // Path "one" selects tab 2: white label and primary background for it, grey
                    // labels and transparent backgrounds for the others. It then hides every other
                    // fragment and adds or shows LocalFragment.
                    if ("one".equals(path)) {
                        labelTab2.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));
                        labelTab1.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                        labelTab3.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                        labelTab4.setTextColor(Color.rgb(0x99, 0x99, 0x99));


                        tab2Layout.setBackgroundResource(R.color.colorPrimary);
                        tab1Layout.setBackgroundResource(R.color.colorTranspent);
                        tab3Layout.setBackgroundResource(R.color.colorTranspent);
                        tab4Layout.setBackgroundResource(R.color.colorTranspent);
                        hideFragment(tab1Fragment, transaction2);
                        hideFragment(tab3Fragment, transaction2);
                        hideFragment(tab4Fragment, transaction2);

                        if (tab2Fragment == null) {
                            tab2Fragment = new LocalFragment();
                            transaction2.add(R.id.content, tab2Fragment);
                        } else {
                            transaction2.show(tab2Fragment);
                        }
                    }
                    // commitAllowingStateLoss lets the switch go through even if the broadcast
                    // arrives after the activity has saved its instance state.
                    transaction2.commitAllowingStateLoss();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("score");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(scoreReceiver, filter);

        //注册考试开始了广播
        examBeginReceiver = new MyBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                try {
                    // Subtracts the preparation minutes from the start time. For example, a start
                    // of 09:30:00 with E_PrepareMinutes "15" gives 15 * 60 * 1000 = 900000 ms
                    // earlier, that is 09:15:00. Long.valueOf throws NumberFormatException if the
                    // field is not numeric.
                    long examBeginStartTime = simpleDateFormat.parse(app.getPlanExam().ExamList.get(0).E_StartTime).getTime() - Long.valueOf(app.getPlanExam().ExamList.get(0).E_PrepareMinutes) * 60 * 1000;
                    Date time = new Date(examBeginStartTime);
                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    examStartDialog = new TipDialog(HandOsceMainActivity.this);
                    // The name and the exam title come URL-encoded, so URLDecoder turns %XX
                    // escapes and '+' back into characters before they are shown.
                    examStartDialog.setHeaderText(URLDecoder.decode(app.getLoginInfo().U_TrueName, "UTF-8") + "，您好");
                    examStartDialog.showMessage("考试【" + URLDecoder.decode(app.getPlanExam().ExamList.get(0).E_Name, "UTF-8") + "】已开始");
                    examStartDialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            examStartDialog.dismiss();
                        }
                    });
                    // Opens LoginActivity with the current U_ID as an extra. This activity is not
                    // finished, so it stays on the back stack.
                    examStartDialog.setCloseListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(HandOsceMainActivity.this, LoginActivity.class);
                            intent.putExtra("U_ID", app.getLoginInfo().U_ID);
                            startActivity(intent);
                        }
                    });
                    examStartDialog.showScaled(HandOsceMainActivity.this);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        };
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("ExamBegin");
        // Registered on the application context's LocalBroadcastManager. onDestroy unregisters it
        // from that same instance.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(examBeginReceiver, filter2);


    }

    /**
     * Looks up every view that the handler, the receivers and onClick later touch. Those callers
     * assume this has already run, otherwise the tab layouts and labels are still null.
     */
    public final void initViews() {
        //初始化数据库管理
        DatabaseManager.initializeInstance2(new ScoreDbHelper(HandOsceMainActivity.this));
        headerLayout = (LinearLayout) findViewById(R.id.common_header);
        ViewUtils.adaptLayout(headerLayout, true);
        tab1Layout = (LinearLayout) findViewById(R.id.tab1);
        tab2Layout = (LinearLayout) findViewById(R.id.tab2);
        tab3Layout = (LinearLayout) findViewById(R.id.tab3);
        tab4Layout = (LinearLayout) findViewById(R.id.tab4);

        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
        tab3Layout.setOnClickListener(this);
        tab4Layout.setOnClickListener(this);

        // Only the background is set here. The tab labels keep their layout colours until the
        // first tab switch.
        tab1Layout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        avatar = (ImageView) findViewById(R.id.avatar);
        userNameText = (TextView) findViewById(R.id.user_name);
        labelTab1 = (TextView) findViewById(R.id.label_tab1);
        labelTab2 = (TextView) findViewById(R.id.label_tab2);
        labelTab3 = (TextView) findViewById(R.id.label_tab3);
        labelTab4 = (TextView) findViewById(R.id.label_tab4);
        settingLayout = (LinearLayout) findViewById(R.id.ll_action_settings);
        settingLayout.setOnClickListener(this);

        try {
            // The catch exists only because URLDecoder.decode declares the checked
            // UnsupportedEncodingException. UTF-8 is always supported.
            userNameText.setText(URLDecoder.decode(app.getLoginInfo().U_TrueName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the user's photo. It either draws a generated avatar from the name,
     * loads the decoded photo through a saved file, or reports the server's message.
     */
    public final void loadAvatar() {
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Every request here reads the same two preference keys, "ipPrefix" and "ipconfig", and
        // falls back to built-in values when they are absent.
        String ipconfig = sharedPreferences.getString("ipconfig", "203.0.113.10:7777");
        String ipPrefix = sharedPreferences.getString("ipPrefix", "http://");
        final String ImageUrl = ipPrefix + ipconfig + "/AppDataInterface/ATE_Common.aspx/GetStudentPhotoImage";
        // user_Id and token are sent as form body parameters. The casts keep the builder's types
        // so the calls can be chained.
        Builders.Any.U requestBuilder = (Builders.Any.U) ((Builders.Any.B) Ion.with(this).load(ImageUrl)).setBodyParameter("user_Id", app.getLoginInfo().U_ID).setBodyParameter("token", app.getLoginInfo().token);
        requestBuilder.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception err, JsonObject result) {
                // On a network error the avatar is left exactly as it was.
                if (err != null) {
                    return;
                }
                // The raw "result" member is checked before any mapping. "-1" means no photo, so a
                // drawable built by AppUtils.buildImageRequest from the decoded true name is shown
                // instead.
                if (result.get("result").getAsString().toString().equals("-1")) {
                    try {
                        avatar.setImageDrawable(AppUtils.buildImageRequest(URLDecoder.decode(app.getLoginInfo().U_TrueName, "UTF-8"), 50, 100, 100).getCurrent());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserImageModle>() {
                    }.getType();
                    UserImageModle userImageModle = gson.fromJson(result, type);
                    if (userImageModle.result.equals("1")) {
                        // Circle crop, no disk cache and the current drawable as placeholder. The
                        // old avatar stays visible while the new file loads.
                        RequestOptions options = RequestOptions.circleCropTransform()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(false)
                                .dontAnimate()
                                .placeholder(avatar.getDrawable());
                        avatar.setTag(null);
                        // Cuts everything up to and including the first comma before decoding. For
                        // "data:image/png;base64,QUJD" only "QUJD" is kept; with no comma, indexOf
                        // gives -1 and the whole string is decoded. The bitmap is then written to
                        // disk by saveBitmap and loaded from that path.
                        Glide.with(HandOsceMainActivity.this).load(saveBitmap(AppUtils.decodeBase64Bitmap(userImageModle.imagebase64.substring(userImageModle.imagebase64.indexOf(",") + 1)))).apply(options).into(avatar);
                    }else {
                        // A "-99" result opens a dialog that cannot be cancelled. Its confirm
                        // button opens LoginActivity and finishes this activity.
                        if (userImageModle.result.equals("-99")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(HandOsceMainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                            builder.setMessage("用户登录已过期，请重新登录");
                            builder.setCancelable(false);
                            builder.setTitle("错误");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(HandOsceMainActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            builder.create().show();
                        }
                        // The toast with the server's msg appears for every result other than "1",
                        // including right after the "-99" dialog.
                        Toast.makeText(HandOsceMainActivity.this,userImageModle.msg,Toast.LENGTH_LONG).show();
                    }


                }

            }
        });


    }

    /**
     * Fetches page 1, ten items, of the judge's exam task list and turns the outcome into a
     * handler message that chooses the first tab.
     */
    public final void loadJudgeTasks() {
        // The loading dialog is shown before the request starts. Its reference is kept in
        // loadingDialog for the callback.
        loadingDialog = AnimatedMessageDialog.showLoading(this, "正在加载数据", true, false, null);
        SharedPreferences loginSharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String loginIpPrefix = loginSharedPreferences.getString("ipPrefix", "http://");
        String loginIpConfig = loginSharedPreferences.getString("ipconfig", "203.0.113.20:8006");
        final String examLoadUrl = loginIpPrefix + loginIpConfig + "/AppDataInterface/ATE_ExamTask.aspx/SearchJudgeExamTaskList";
        // The timeout is 300000 ms, which is five minutes. Only the first page is requested, which
        // is enough to tell an empty list from a non-empty one.
        Builders.Any.U requestBuilder = (Builders.Any.U) ((Builders.Any.U) ((Builders.Any.B) Ion.with(this).load(examLoadUrl))
                .setTimeout(300000)
                .setBodyParameter("JudgeID", app.getLoginInfo().U_ID)
                .setBodyParameter("pageIndex", "1")
                .setBodyParameter("pageSize", "10"))
                .setBodyParameter("token", app.getLoginInfo().token);
        requestBuilder.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception err, JsonObject result) {
                // Dismissed before the error check, so the dialog closes on failure as well as on
                // success.
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
                if (err != null) {
                    return;
                }
                Gson gson = new Gson();
                CheckInfoModle checkInfoModle = gson.fromJson(result.toString(), CheckInfoModle.class);
                if (checkInfoModle.result.equals("1")) {
                    Message msg = new Message();
                    // Any non-empty recordlist sends what = 1, which opens tab 4. An empty list
                    // sends what = 2, which opens tab 1. For example, three records give 1 and
                    // zero records give 2.
                    if (checkInfoModle.recordlist.size() > 0) {
                        msg.what = 1;
                    } else {
                        msg.what = 2;
                    }

                    handler.sendMessage(msg);
                } else if (checkInfoModle.result.equals("-99")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HandOsceMainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setMessage("用户登录已过期，请重新登录");
                    builder.setCancelable(false);
                    builder.setTitle("错误");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(HandOsceMainActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }

    /**
     * Fetches today's plan exam, stores it in GlobalSetting, and shows a welcome dialog when there
     * is at least one exam.
     */
    public final void loadTodayExam() {
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String ipPrefix = sharedPreferences.getString("ipPrefix", "http://");
        String ipConfig = sharedPreferences.getString("ipconfig", "www.server.example:7777");
        final String url = ipPrefix + ipConfig + "/AppDataInterface/UserLogin.aspx/GetPwTodayExam";
        // This is the same application object as the app field. It is captured in a local that the
        // callback also uses.
        GlobalSetting globalSetting = (GlobalSetting) getApplication();
        Builders.Any.U requestBuilder = (Builders.Any.U) ((Builders.Any.B) Ion.with(this).load(url)).setBodyParameter("U_ID", globalSetting.getLoginInfo().U_ID).setBodyParameter("token", globalSetting.getLoginInfo().token);
        requestBuilder.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception err, JsonObject result) {
                if (err != null) {
                    return;
                }
                Gson gson = new Gson();
                Type type = new TypeToken<PlanExamModel>() {
                }.getType();
                final PlanExamModel planExamModel = gson.fromJson(result, type);
                // Stored before the result is checked, so the stored plan is replaced even by a
                // failed or empty response. The "ExamBegin" receiver later reads whatever was
                // stored here.
                globalSetting.setPlanExam(planExamModel);
                // Checking the list size first ensures that ExamList.get(0) below has an element.
                if (planExamModel.result.equals("1") && planExamModel.ExamList.size() != 0) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    try {
                        // Same computation as in the "ExamBegin" receiver. A 14:00:00 start with
                        // 30 preparation minutes gives 30 * 60 * 1000 = 1800000 ms earlier, which
                        // the dialog shows as "13:30" in the default locale.
                        long examBeginStartTime = simpleDateFormat.parse(planExamModel.ExamList.get(0).E_StartTime).getTime() - Long.valueOf(planExamModel.ExamList.get(0).E_PrepareMinutes) * 60 * 1000;
                        Date time = new Date(examBeginStartTime);
                        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        welcomeDialog = new TipDialog(HandOsceMainActivity.this);
                        welcomeDialog.setHeaderText(URLDecoder.decode(globalSetting.getLoginInfo().U_TrueName, "UTF-8") + "，您好");
                        welcomeDialog.showTitleAndContent("您现在进入的是随时考评模式", "今天" + simpleDateFormat1.format(time) + "，您有一场计划考试【" + URLDecoder.decode(planExamModel.ExamList.get(0).E_Name, "UTF-8") + "】");
                        welcomeDialog.setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                welcomeDialog.dismiss();
                            }
                        });
                        // The close listener is empty, so closing this dialog runs no code from
                        // this class.
                        welcomeDialog.setCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        welcomeDialog.showScaled(HandOsceMainActivity.this);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (planExamModel.result.equals("-99")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HandOsceMainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setMessage("用户登录已过期，请重新登录");
                    builder.setCancelable(false);
                    builder.setTitle("错误");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(HandOsceMainActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.create().show();
                }

            }
        });
    }


    /**
     * Fragments are created lazily on the first visit to their tab. This null check lets every
     * caller hide all the other tabs whether or not they exist yet.
     */
    public final void hideFragment(Fragment fragment, FragmentTransaction transaction) {
        if (fragment != null) {
            transaction.hide(fragment);
        }
    }

    /**
     * Each tab branch gives the chosen tab the primary background and a white label, and gives the
     * rest transparent backgrounds and grey (0x99) labels. It then hides the other fragments and
     * adds the chosen one on first use, or shows it again later.
     */
    @Override
    public void onClick(View v) {
        if (fragmentManager == null) {
            fragmentManager = getFragmentManager();
        }
        // One transaction is started for every click and committed at the end, even for the
        // settings branch, where it stays empty.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.tab1:
                tab1Layout.setBackgroundResource(R.color.colorPrimary);
                tab2Layout.setBackgroundResource(R.color.colorTranspent);
                tab3Layout.setBackgroundResource(R.color.colorTranspent);
                tab4Layout.setBackgroundResource(R.color.colorTranspent);

                labelTab1.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));
                labelTab2.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                labelTab3.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                labelTab4.setTextColor(Color.rgb(0x99, 0x99, 0x99));

                hideFragment(tab2Fragment, transaction);
                hideFragment(tab3Fragment, transaction);
                hideFragment(tab4Fragment, transaction);
                if (tab1Fragment == null) {
                    tab1Fragment = new MyMarkSheetFragment();
                    transaction.add(R.id.content, tab1Fragment);
                } else {
                    transaction.show(tab1Fragment);
                }
                break;
            case R.id.tab2:
                tab1Layout.setBackgroundResource(R.color.colorTranspent);
                tab2Layout.setBackgroundResource(R.color.colorPrimary);
                tab3Layout.setBackgroundResource(R.color.colorTranspent);
                tab4Layout.setBackgroundResource(R.color.colorTranspent);

                labelTab1.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                labelTab2.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));
                labelTab3.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                labelTab4.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                hideFragment(tab1Fragment, transaction);
                hideFragment(tab3Fragment, transaction);
                hideFragment(tab4Fragment, transaction);
                if (tab2Fragment == null) {
                    tab2Fragment = new LocalFragment();
                    transaction.add(R.id.content, tab2Fragment);
                } else {
                    transaction.show(tab2Fragment);
                }
                break;
            case R.id.tab3:
                tab1Layout.setBackgroundResource(R.color.colorTranspent);
                tab2Layout.setBackgroundResource(R.color.colorTranspent);
                tab3Layout.setBackgroundResource(R.color.colorPrimary);
                tab4Layout.setBackgroundResource(R.color.colorTranspent);

                labelTab1.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                labelTab2.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                labelTab3.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));
                labelTab4.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                hideFragment(tab1Fragment, transaction);
                hideFragment(tab2Fragment, transaction);
                hideFragment(tab4Fragment, transaction);
                if (tab3Fragment == null) {
                    tab3Fragment = new ScoredFragment2();
                    transaction.add(R.id.content, tab3Fragment);
                } else {
                    transaction.show(tab3Fragment);
                }
                break;
            case R.id.tab4:
                tab1Layout.setBackgroundResource(R.color.colorTranspent);
                tab2Layout.setBackgroundResource(R.color.colorTranspent);
                tab3Layout.setBackgroundResource(R.color.colorTranspent);
                tab4Layout.setBackgroundResource(R.color.colorPrimary);

                labelTab1.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                labelTab2.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                labelTab3.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                labelTab4.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));
                hideFragment(tab1Fragment, transaction);
                hideFragment(tab2Fragment, transaction);
                hideFragment(tab3Fragment, transaction);
                if (tab4Fragment == null) {
                    tab4Fragment = new ScoredFragment();
                    transaction.add(R.id.content, tab4Fragment);
                } else {
                    transaction.show(tab4Fragment);
                }
                break;
            // Settings opens SettingActivity and changes no tab.
            case R.id.ll_action_settings:
                Intent intentSetting = new Intent(HandOsceMainActivity.this, SettingActivity.class);
                startActivity(intentSetting);
                break;

            default:
                break;
        }
        // Hiding the other fragments and adding or showing the chosen one are applied together in
        // this single commit.
        transaction.commit();
    }

    /**
     * Returns the current user's stored mark sheets, newest first. Each map holds "id" (the row
     * _id), "marksheet" (the parsed MarkData) and "marksheetMS_ID". The result is an empty list
     * when there are no rows.
     */
    public final List<HashMap<String, Object>> queryMarkSheets() {
        int id;
        MarkSheet.MarkData markSheetItem;
        String markSheetItemMS_ID;
        String[] columns = {"_id", "marksheet"};
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Rows are matched on osce_user_name equal to the logged-in U_ID, so each user sees only
        // the sheets saved under their own id.
        Cursor cursor = db.query("marksheet", columns, "osce_user_name=?", new String[]{((GlobalSetting) getApplication()).getLoginInfo().U_ID}, null, null, "_id desc", null);
        List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                id = cursor.getInt(0);
                String element = cursor.getString(1);
                // Each row's "marksheet" column holds the JSON that syncMarkSheets wrote with
                // gson.toJson. It is parsed back into MarkSheet.MarkData here.
                markSheetItem = gson.fromJson(element, MarkSheet.MarkData.class);
                markSheetItemMS_ID = markSheetItem.MS_ID;
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("id", id);
                map.put("marksheet", markSheetItem);
                map.put("marksheetMS_ID", markSheetItemMS_ID);

                dataList.add(map);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Balances openDatabase above. It runs after the cursor is closed and whether or not any
        // rows were found.
        DatabaseManager.getInstance().release();
        return dataList;
    }


    /**
     * Downloads up to 1000 mark sheets and inserts into the local "marksheet" table those whose
     * MS_ID is not stored for this user yet.
     */
    public void syncMarkSheets() {
        SharedPreferences loginSharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String loginIpPrefix = loginSharedPreferences.getString("ipPrefix", "http://");
        String loginIpConfig = loginSharedPreferences.getString("ipconfig", "203.0.113.20:8006");
        final String url2 = loginIpPrefix + loginIpConfig + "/AppDataInterface/ATE_Common.aspx/SearchMarkSheetFavoriteList";
        final GlobalSetting globalSetting = (GlobalSetting) getApplication();

        Builders.Any.U requestBuilder = (Builders.Any.U) ((Builders.Any.B) Ion.with(this).load(url2))
                .setBodyParameter("user_Id", globalSetting.getLoginInfo().U_ID)
                .setBodyParameter("pageIndex", "1")
                .setBodyParameter("pageSize", "1000")
                .setBodyParameter("token", globalSetting.getLoginInfo().token);
        requestBuilder.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception err, JsonObject result) {
                if (err != null) {
                    return;
                }

                Type type = new TypeToken<MarkSheet>() {
                }.getType();
                Gson gson = new Gson();

                // The server list is parsed first, then the local rows are read through
                // queryMarkSheets for comparison.
                MarkSheet markSheetBackEnd = gson.fromJson(result, type); //后台
                List<HashMap<String, Object>> nativeMarkSheetData = queryMarkSheets(); //本地
                // A missing body or a missing mark_sheet_list ends the sync with no database
                // writes and no broadcast.
                if (markSheetBackEnd == null || markSheetBackEnd.mark_sheet_list == null) {
                    return;
                }
                // With no local rows, every server sheet is inserted without any comparison.
                if (nativeMarkSheetData.size() == 0) {
                    for (int i = 0; i < markSheetBackEnd.mark_sheet_list.size(); i++) {
                        // Every row opens its own helper and writable database and closes it right
                        // after the insert.
                        ScoreDbHelper dbHelper = new ScoreDbHelper(getApplicationContext()); //创建帮助对象
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        String jsonString = gson.toJson(markSheetBackEnd.mark_sheet_list.get(i));
                        values.put("marksheet", jsonString);
                        values.put("osce_user_name", globalSetting.getLoginInfo().U_ID);
                        try {
                            // msk_kind and group_id are stored as empty strings. marksheet_name
                            // holds the URL-decoded MS_Name.
                            values.put("msk_kind", "");
                            values.put("marksheet_name", URLDecoder.decode(markSheetBackEnd.mark_sheet_list.get(i).MS_Name, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        values.put("group_id", "");
                        // create_time is the device's current local time in "yyyy-MM-dd HH:mm:ss"
                        // form.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String date = sdf.format(new java.util.Date());
                        values.put("create_time", date);
                        db.insert("marksheet", "", values); //操作数据库
                        db.close();
                    }
                } else {
                    //只插入本地还没有的评分表
                    for (int i = 0; i < markSheetBackEnd.mark_sheet_list.size(); i++) {
                        // The server sheet is inserted only when the last local row is reached
                        // without a match. For example, with local MS_IDs [A] and server [A, B], A
                        // matches at j = 0 and breaks, while B reaches j = 0 = size - 1 unmatched
                        // and is inserted.
                        for (int j = 0; j < nativeMarkSheetData.size(); j++) {
                            Object nativeMS_ID = nativeMarkSheetData.get(j).get("marksheetMS_ID");
                            if (markSheetBackEnd.mark_sheet_list.get(i).MS_ID.equals(nativeMS_ID)) {
                                break;
                            }
                            if (!markSheetBackEnd.mark_sheet_list.get(i).MS_ID.equals(nativeMS_ID) && (j == nativeMarkSheetData.size() - 1)) {
                                ScoreDbHelper dbHelper = new ScoreDbHelper(getApplicationContext()); //创建帮助对象
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                ContentValues values = new ContentValues();
                                String jsonString = gson.toJson(markSheetBackEnd.mark_sheet_list.get(i));
                                values.put("marksheet", jsonString);
                                values.put("osce_user_name", globalSetting.getLoginInfo().U_ID);
                                try {
                                    values.put("msk_kind", "");
                                    values.put("marksheet_name", URLDecoder.decode(markSheetBackEnd.mark_sheet_list.get(i).MS_Name, "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                values.put("group_id", "");
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String date = sdf.format(new java.util.Date());
                                values.put("create_time", date);
                                db.insert("marksheet", "", values); //操作数据库
                                db.close();
                            }
                        }
                    }

                    // The "updateLocalMarkSheetList" broadcast is sent only on this branch, after
                    // the merge loop has finished.
                    Intent intent = new Intent();
                    intent.setAction("updateLocalMarkSheetList");
                    //发送广播
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }

            }
        });


    }

    /**
     * Unregisters both receivers from the application-context LocalBroadcastManager. The null
     * checks cover an onCreate that ended before they were created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scoreReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(scoreReceiver);
        }
        if (examBeginReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(examBeginReceiver);
        }
    }

    /**
     * Writes the bitmap as PNG to a fixed "userImage.png" in the app's files directory,
     * overwriting any earlier copy. It returns that path for Glide to load.
     */
    public final String saveBitmap(Bitmap bm) {
        String mFilePath = null;
        FileOutputStream fos = null;
        ByteArrayOutputStream stream = null;
        try {
            String path = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
            mFilePath = path + "userImage.png";
            Log.i("path", mFilePath);
            stream = new ByteArrayOutputStream();
            // PNG is lossless, so the whole image is kept. The bytes go to memory first and are
            // then written to the file in one call.
            bm.compress(Bitmap.CompressFormat.PNG,100,stream);
            byte[] byteArray = stream.toByteArray();

            if (byteArray != null) {
                File file = new File(mFilePath);
                fos = new FileOutputStream(file);
                fos.write(byteArray);

            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The path is set before any I/O, so it is returned even if writing failed. In that case
        // Glide is given a path whose file was not written.
        return mFilePath;
    }

    /**
     * Back does not finish this activity. It sends the user to the home screen, so the activity
     * and its tab state stay alive.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An ACTION_MAIN intent with CATEGORY_HOME starts the launcher. Other keys fall
            // through to the default handling.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
