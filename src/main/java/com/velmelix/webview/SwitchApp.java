/*
 * Lets the user choose between score entry and online exam mode, set the server address, pick an
 * exam room and a name/ID display toggle, and then opens the matching screen. Every choice is
 * saved in the "user_info" preferences, which both sp and the local userInfo in initView point to,
 * so later screens read the settings from there. initView wires the views and picks the starting
 * panel from the "model" intent extra. onClick switches panels and writes settings, and
 * loadHouseInfo fetches rooms asynchronously from the saved address into roomNames, the list the
 * spinner adapter shows. Confirming records whether the room changed since launch and finishes
 * this screen.
 */
package com.velmelix.webview;

import com.koushikdutta.async.future.FutureCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import app.scoring.AppUtils;
import app.scoring.ViewUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.RoomInfo;
import com.velmelix.ExamStation.NewMainActivity;

import com.koushikdutta.ion.Ion;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the mode, version, save and confirm buttons itself, while spinner, toggle and
 * editor events go to inner listeners.
 */
public class SwitchApp extends Activity implements View.OnClickListener {

    /**
     * Backing list of the spinner's ArrayAdapter, holding decoded room names with a state suffix,
     * so it is changed in place and followed by notifyDataSetChanged rather than replaced.
     */
    public List<String> roomNames = new ArrayList<>();

    public ArrayAdapter<String> adapter;

    /**
     * Handle to the "user_info" preferences, assigned in onCreate before initView runs;
     * restoreToggleMode and loadHouseInfo read it, so neither may be called earlier.
     */
    public SharedPreferences sp;

    public LinearLayout ll_head;
    public LinearLayout activity;
    public LinearLayout examActivity;

    public EditText ipedittext;
    public Spinner roomSpinner;
    public TextView examMode;
    public TextView scoreMOde;
    public TextView confirmmode;
    public TextView saveip;

    public TextView ExamVersion0;
    public TextView ExamVersion1;

    public ToggleButton toggleButton;//切换姓名，工号
    /**
     * 0 when the toggle is checked and 1 when it is not, stored as a string under "showName".
     */
    public int show;

    /**
     * "0" means score entry; any other value, null included, leads to the exam screen on confirm.
     */
    public String modelType;

    /**
     * Rooms parsed from the last server reply, whose indexes line up with roomNames.
     */
    public List<RoomInfo> room = new ArrayList<RoomInfo>();
    /**
     * Captured once in initView; confirm compares it with the current "roomname" to set
     * "roomChange", and loadHouseInfo uses its part before "(" to reselect the room.
     */
    public String along;//房间原有名称

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_mobile);
        sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Back never finishes this screen; it starts the home screen instead and consumes the
            // key.
            case KeyEvent.KEYCODE_BACK:  //监听返回键
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化view
     */
    public final void initView() {
        // Null when the extra is absent, which takes the exam branch below.
        modelType = getIntent().getStringExtra("model");
        final SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);

        this.ll_head = (LinearLayout) this.findViewById(R.id.head);
        ViewUtils.adaptLayout(ll_head, true);
        examMode = (TextView) this.findViewById(R.id.mode_exam);
        examMode.setOnClickListener(this);
        scoreMOde = (TextView) this.findViewById(R.id.mode_score);
        scoreMOde.setOnClickListener(this);
        activity = (LinearLayout) this.findViewById(R.id.activity);
        examActivity = (LinearLayout) this.findViewById(R.id.exam_activity);
        roomSpinner = (Spinner) this.findViewById(R.id.spHouse);

        toggleButton = (ToggleButton) this.findViewById(R.id.toggle);
        // Each change is committed at once, and setChecked calls from restoreToggleMode also land
        // here when they change the state.
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    show = 0;
                } else {
                    show = 1;
                }
                userInfo.edit().putString("showName", String.valueOf(show)).commit();
            }
        });

        // Score-entry start: only panels and button styles change, and no rooms are loaded.
        if (modelType != null && modelType.equals("0")) {
            scoreMOde.setBackgroundResource(R.drawable.mode_right_b);
            scoreMOde.setTextColor(getResources().getColor(R.color.white));
            examMode.setBackgroundResource(R.drawable.mode_left_w);
            examMode.setTextColor(getResources().getColor(R.color.color_fuhao));
            examActivity.setVisibility(View.GONE);
            activity.setVisibility(View.VISIBLE);
        } else {
            // The toggle listener is already attached, so restoring may write back the value just
            // read. loadHouseInfo's callback uses adapter and along, which are assigned further
            // down, so it depends on the reply arriving after initView returns.
            restoreToggleMode();
            loadHouseInfo();

            scoreMOde.setBackgroundResource(R.drawable.mode_left_w);
            scoreMOde.setTextColor(getResources().getColor(R.color.color_fuhao));
            examMode.setBackgroundResource(R.drawable.mode_right_b);
            examMode.setTextColor(getResources().getColor(R.color.white));
            activity.setVisibility(View.GONE);
            examActivity.setVisibility(View.VISIBLE);
        }

        // The adapter wraps roomNames itself, so loadHouseInfo's edits to that list appear after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<String>(this, R.layout.item_select, roomNames);
        adapter.setDropDownViewResource(R.layout.item_select);

        roomSpinner.setAdapter(adapter);
        roomSpinner.setOnItemSelectedListener(new RoomSelectListener());
        roomSpinner.setVisibility(View.VISIBLE);
        along = userInfo.getString("roomname", "");

        confirmmode = (TextView) this.findViewById(R.id.confirm_mode);
        confirmmode.setOnClickListener(this);

        saveip = (TextView) this.findViewById(R.id.save_ip);
        saveip.setOnClickListener(this);

        ExamVersion0 = (TextView) this.findViewById(R.id.add_record);
        ExamVersion1 = (TextView) this.findViewById(R.id.exam_mode_online);
        ExamVersion0.setOnClickListener(this);
        ExamVersion1.setOnClickListener(this);
        // A missing key reads as "0" and highlights ExamVersion0; any other stored value is
        // normalised to "1".
        if (userInfo.getString("examVersion", "0").equals("0")) {
            ExamVersion1.setBackgroundResource(R.drawable.mode_left_w);
            ExamVersion1.setTextColor(getResources().getColor(R.color.color_fuhao));
            ExamVersion0.setBackgroundResource(R.drawable.mode_right_b);
            ExamVersion0.setTextColor(getResources().getColor(R.color.white));
        } else {
            ExamVersion1.setBackgroundResource(R.drawable.mode_right_b);
            ExamVersion1.setTextColor(getResources().getColor(R.color.white));
            ExamVersion0.setBackgroundResource(R.drawable.mode_left_w);
            ExamVersion0.setTextColor(getResources().getColor(R.color.color_fuhao));
            userInfo.edit().putString("examVersion", "1").apply();
        }

        ipedittext = this.findViewById(R.id.core);
        ipedittext.setText(userInfo.getString("ipconfig", ""));
        // Done saves the address like the save button, but without hiding the keyboard by hand or
        // refreshing the adapter; returning false leaves the action unconsumed.
        ipedittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!ipedittext.getText().toString().trim().equals("")) {
                        Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_LONG).show();
                        // The trimmed text goes through AppUtils.replaceFullWidthPunctuation
                        // before it is stored, and loadHouseInfo then builds its URL from the
                        // saved value.
                        userInfo.edit().putString("ipconfig", AppUtils.replaceFullWidthPunctuation(ipedittext.getText().toString().trim())).commit();
                        loadHouseInfo();
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入IP地址", Toast.LENGTH_LONG).show();
                    }
                }
                return false;
            }
        });
    }

    /**
     * 根据保存的设置恢复姓名/工号切换状态
     */
    public final void restoreToggleMode() {
        // Without a saved key the toggle keeps its layout state; any stored value other than "0",
        // for example "1", unchecks it.
        if (sp.contains("showName")) {
            show = Integer.parseInt(sp.getString("showName", null));
            if (show == 0) {
                Log.i("show", String.valueOf(show));
                toggleButton.setChecked(true);
            } else {
                Log.i("show", String.valueOf(show));
                toggleButton.setChecked(false);
            }
        }
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {//分数录入/在线考试
            case R.id.mode_score:
                scoreMOde.setBackgroundResource(R.drawable.mode_right_b);
                scoreMOde.setTextColor(getResources().getColor(R.color.white));
                examMode.setBackgroundResource(R.drawable.mode_left_w);
                examMode.setTextColor(getResources().getColor(R.color.color_fuhao));
                examActivity.setVisibility(View.GONE);
                activity.setVisibility(View.VISIBLE);
                // Only the field changes here; nothing is persisted until confirm.
                modelType = "0";
                break;
            case R.id.mode_exam:
                scoreMOde.setBackgroundResource(R.drawable.mode_left_w);
                scoreMOde.setTextColor(getResources().getColor(R.color.color_fuhao));
                examMode.setBackgroundResource(R.drawable.mode_right_b);
                examMode.setTextColor(getResources().getColor(R.color.white));
                activity.setVisibility(View.GONE);
                examActivity.setVisibility(View.VISIBLE);
                // Rooms are fetched again on every switch to the exam panel.
                loadHouseInfo();
                restoreToggleMode();
                modelType = "1";
                // A missing examVersion is created as "0", and a stored value other than "0" is
                // rewritten as "1", matching initView.
                if (!sp.contains("examVersion")) {
                    sp.edit().putString("examVersion", "0").apply();
                    ExamVersion1.setBackgroundResource(R.drawable.mode_left_w);
                    ExamVersion1.setTextColor(getResources().getColor(R.color.color_fuhao));
                    ExamVersion0.setBackgroundResource(R.drawable.mode_right_b);
                    ExamVersion0.setTextColor(getResources().getColor(R.color.white));
                } else if (sp.getString("examVersion", "0").equals("0")) {
                    ExamVersion1.setBackgroundResource(R.drawable.mode_left_w);
                    ExamVersion1.setTextColor(getResources().getColor(R.color.color_fuhao));
                    ExamVersion0.setBackgroundResource(R.drawable.mode_right_b);
                    ExamVersion0.setTextColor(getResources().getColor(R.color.white));
                } else {
                    ExamVersion1.setBackgroundResource(R.drawable.mode_right_b);
                    ExamVersion1.setTextColor(getResources().getColor(R.color.white));
                    ExamVersion0.setBackgroundResource(R.drawable.mode_left_w);
                    ExamVersion0.setTextColor(getResources().getColor(R.color.color_fuhao));
                    sp.edit().putString("examVersion", "1").apply();
                }

                break;
            case R.id.confirm_mode://确定按钮

                // along holds the room name from when initView ran, and RoomSelectListener commits
                // every selection, so launching with room A and then picking room B stores "1".
                if (!along.equals(sp.getString("roomname", "").toString())) {
                    sp.edit().putString("roomChange", "1").commit();
                } else {
                    sp.edit().putString("roomChange", "0").commit();
                }

                intent = new Intent();
                // modelType null or "1" both lead to NewMainActivity.
                if ("0".equals(modelType)) { /*进入分数录入界面*/
                    intent.setClass(SwitchApp.this, LoginActivity.class);
                    sp.edit().putString("scoreOrExamStation", "0").apply();
                } else { /*进入在线考试界面*/
                    intent.setClass(SwitchApp.this, NewMainActivity.class);
                    sp.edit().putString("scoreOrExamStation", "1").apply();
                }
                startActivity(intent);
                // finish removes this screen from the back stack, so the next screen does not
                // return here.
                finish();
                break;
            case R.id.save_ip:
                hideKeyboard();
                ipedittext.clearFocus();
                // An empty field keeps the old address, yet rooms are still fetched again with it.
                if (!ipedittext.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_LONG).show();
                    getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("ipconfig", AppUtils.replaceFullWidthPunctuation(ipedittext.getText().toString().trim())).commit();

                } else {
                    Toast.makeText(getApplicationContext(), "请输入IP地址", Toast.LENGTH_LONG).show();
                }

                loadHouseInfo();
                // loadHouseInfo returns before its reply arrives, so this refresh shows roomNames
                // as it stands now, and the callback refreshes again when data comes.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.add_record:
                ExamVersion1.setBackgroundResource(R.drawable.mode_left_w);
                ExamVersion1.setTextColor(getResources().getColor(R.color.color_fuhao));
                ExamVersion0.setBackgroundResource(R.drawable.mode_right_b);
                ExamVersion0.setTextColor(getResources().getColor(R.color.white));
                // The version buttons only restyle and persist the choice; they leave modelType
                // alone.
                sp.edit().putString("examVersion", "0").apply();
                break;
            case R.id.exam_mode_online:
                ExamVersion1.setBackgroundResource(R.drawable.mode_right_b);
                ExamVersion1.setTextColor(getResources().getColor(R.color.white));
                ExamVersion0.setBackgroundResource(R.drawable.mode_left_w);
                ExamVersion0.setTextColor(getResources().getColor(R.color.color_fuhao));
                sp.edit().putString("examVersion", "1").apply();
                break;
            default:
                break;
        }
    }

    /*隐藏键盘*/
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        if (imm.isActive()) {
            // The keyboard is hidden only when some view holds focus with a window token; in
            // save_ip, ipedittext.clearFocus runs after this call.
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public class RoomSelectListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
            // Every selection, including setSelection from loadHouseInfo, commits the displayed
            // text with its suffix, which is why along is cut at "(" when matching.
            sp.edit().putString("roomname", roomNames.get(position)).commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }

    /**
     * 加载房间
     */
    public final void loadHouseInfo() {
        String url = sp.getString("ipPrefix", "http://")
                + sp.getString("ipconfig", null)
                + "/AppDataInterface/ExamInfoShow.aspx/GetRoomInfoUTF8";

        // Ten-second timeout; the callback receives either an exception or the parsed JSON array.
        Ion.with(SwitchApp.this)
                .load(url).setTimeout(10 * 1000).asJsonArray().setCallback(new FutureCallback<JsonArray>() {


            @Override
            public void onCompleted(Exception e, JsonArray jsonArray) {
                // On a request failure roomNames is left as it was.
                if (e != null) {
                    Toast.makeText(SwitchApp.this, "网络连接错误，获取房间信息失败。",Toast.LENGTH_SHORT).show();
                    return;
                }
                try{
                    Gson gson = new Gson();
                    Type findType = new TypeToken<List<RoomInfo>>(){}.getType();
                    int z = 0;

                    // Cleared before parsing, so any exception below leaves roomNames empty.
                    roomNames.clear();
                    room = gson.fromJson(jsonArray, findType);

                    for (int i = 0; i < room.toArray().length; i++) {

                        //---------------默认选择上一次选择的房间--------------------
                        if (!along.equals("")){//不为空则选择房间
                            // RoomName arrives URL-encoded in UTF-8. For example, a saved along of
                            // "101" plus suffix is cut to "101", and if room index 2 decodes to
                            // "101", z becomes 2. With several matches the last wins, and with
                            // none z stays 0. A saved name without "(" makes substring throw,
                            // which ends in the catch below.
                            String temp = URLDecoder.decode(room.get(i).RoomName, "utf-8");
                            if (temp.equals(along.substring(0,along.indexOf("(")))){
                                z = i;
                            }
                        }
                        // State "1" gets the has-exam suffix and any other value the no-exam
                        // suffix, so each room adds exactly one entry and roomNames stays
                        // index-aligned with room.
                        if (room.get(i).State.equals("1")) {
                            roomNames.add(URLDecoder.decode(room.get(i).RoomName, "utf-8") + "(有考试)");
                        } else {
                            roomNames.add(URLDecoder.decode(room.get(i).RoomName, "utf-8") + "(没有考试)");
                        }
                    }
                    //通知Adapter更新数据，Adapter会自动刷新listview
                    adapter.notifyDataSetChanged();
                    if (!along.equals("")){
                        // If this changes the selection, RoomSelectListener fires and commits that
                        // entry as "roomname".
                        roomSpinner.setSelection(z);//---------------默认选择上一次选择的房间-------------------
                    }
                }catch(Exception ex){
                    // Any parse, decode or lookup error ends here with the same toast as a network
                    // failure.
                    Toast.makeText(SwitchApp.this, "网络连接错误，获取房间信息失败。",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
