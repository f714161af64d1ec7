/*
 * Shows a pull-to-refresh list of exams for the logged-in user. The list is requested from the
 * server on every resume and two seconds after each pull. The network callback parses the reply
 * into examList and posts message 1 to the handler, which passes that model to the adapter. Every
 * reply, good or bad, stops the refresh indicator. Back sends the user to the home screen instead
 * of closing this screen.
 */
package com.velmelix.webview;

import com.koushikdutta.async.future.FutureCallback;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.score.ExamListAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.EQuesExamListModel;
import com.velmelix.webview.OsceNow.zzz.XListView;

import app.scoring.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.koushikdutta.ion.Ion;

import com.koushikdutta.ion.builder.Builders;

public class DocumentWrite extends Activity implements XListView.OnXListViewListener{

    public LinearLayout settingsLayout;

    public LinearLayout headerLayout;
    public TextView welcomeText;

    public GlobalSetting setting;

    public XListView listView;
    /**
     * Starts as an empty model so the adapter has something to show before the first reply. Each
     * successful load replaces this object.
     */
    public EQuesExamListModel examList = new EQuesExamListModel();

    public ExamListAdapter adapter;

    public Handler handler;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427436);
        setting = (GlobalSetting) getApplication();

        // Created in onCreate, so messages are handled on the main thread. Message 1 passes the
        // current examList to the adapter.
        handler = new Handler(){

            @Override public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        adapter.setExamModel(examList);
                        break;
                }
            }
        };

        initViews();
    }

    public final void initViews(){
        headerLayout = (LinearLayout) findViewById(R.id.header);
        ViewUtils.adaptLayout(headerLayout, true);

        welcomeText = (TextView) findViewById(R.id.welcome_text);

        try {
            // The greeting and the user's true name are URL-decoded together, because the name is
            // stored encoded.
            welcomeText.setText(URLDecoder.decode("欢迎您，"+setting.getLoginInfo().U_TrueName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        settingsLayout = (LinearLayout) findViewById(R.id.header_right);
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(DocumentWrite.this, SettingActivity.class);
                startActivity(intent);
            }
        });


        listView = (XListView) findViewById(R.id.list);
        // Load-more is hidden and onLoadMore does nothing, so only pull-to-refresh reloads the
        // list.
        listView.setFooterVisibility(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(getCurrentTime());

        adapter = new ExamListAdapter(this,examList);
        listView.setAdapter(adapter);

    }

    /**
     * Does nothing until a server address is saved under "ipconfig". The request sends the token,
     * action name and user id as headers, and expects a JSON object back.
     */
    public final void loadExamList(){
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        if (preferences.contains("ipconfig")) {
            String ip = preferences.getString("ipconfig", null);
            String prefix = preferences.getString("ipPrefix", "http://");
            String url = prefix + ip + "/HandlerApi/EQues/EQuesExamApp.ashx";
            ((Builders.Any.B) ((Builders.Any.B) Ion.with(this)
                    .load(url))
                    .setHeader("token",setting.getLoginInfo().token)
                    .setHeader("action","GetEQuesExamList")
                    .setHeader("U_ID",setting.getLoginInfo().U_ID))
                    .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override public void onCompleted(Exception e, JsonObject result) {
                    // On a network failure the indicator is stopped and a connection toast is
                    // shown. The current list stays as it was.
                    if (e != null) {
                        stopListLoading();
                        Toast.makeText(DocumentWrite.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Gson gson2 = new Gson();
                    Type type2 = new TypeToken<EQuesExamListModel>() {}.getType();
                    examList = gson2.fromJson(result,type2);
                    // Result "1" replaces the model and posts it to the handler. Any other result
                    // shows the server's msg text as a toast.
                    if (examList.result.equals("1")){
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                        // The refresh indicator is stopped on every result. On a result other
                        // than "1" the server's msg is shown as a toast.
                        stopListLoading();
                    }else {
                        stopListLoading();
                        Toast.makeText(DocumentWrite.this, examList.msg,Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Ends both refresh and load-more animations and stamps the header with the current time.
     */
    public final void stopListLoading(){
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(getCurrentTime());
    }

    //获取当前时间
    public final String getCurrentTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return dateFormat.format(new Date());
    }

    @Override
    public void onRefresh() {
        // Waits 2000 ms before reloading, so the pull indicator stays visible at least that long.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadExamList();
            }
        }, 2000);
    }

    public static void reloadExamList(DocumentWrite activity) {
        activity.loadExamList();
    }

    public static Handler getHandler(DocumentWrite activity) {
        return activity.handler;
    }

    public static EQuesExamListModel getExamList(DocumentWrite activity) {
        return activity.examList;
    }

    public static EQuesExamListModel setExamList(DocumentWrite activity,EQuesExamListModel model) {
        activity.examList = model;
        return model;
    }

    public static ExamListAdapter getAdapter(DocumentWrite activity) {
        return activity.adapter;
    }

    public static void finishListLoading(DocumentWrite activity) {
        activity.stopListLoading();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Reloads on every resume, including the first start and each return from settings.
     */
    @Override public void onResume() {
        super.onResume();
        loadExamList();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the home screen with CLEAR_TOP and consumes the key. This activity is
        // therefore left in its task rather than finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//是否触发按键为back键
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
