/*
 * Settings activity, sized like a dialog, where the user sets the server address and unit code,
 * picks an exam room and chooses which exam screen opens next. Finishing the address field, a QR
 * scan or a tap on the login row can save the address in the user_info preferences and call
 * loadRooms. loadRooms posts the unit code to the server and rebuilds the room spinner from the
 * JSON reply. Choosing a room stores its label and ID and shows or hides the two option rows by
 * the room's SecondType. The refresh button checks the unit code against the server, and the exam
 * buttons write examVersion and scoreOrExamStation before starting the next activity and finishing
 * this one.
 */
package com.velmelix.webview.tools;

import com.koushikdutta.async.future.FutureCallback;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.RoomInfo;
import com.velmelix.ExamStation.ListExamActivity;
import com.velmelix.ExamStation.NewMainActivity;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.LoginActivity;
import com.velmelix.webview.R;
import com.velmelix.webview.CaptureActivity;

import app.scoring.ViewUtils;
import app.scoring.AppUtils;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.Ion;

/**
 * Activity whose window onCreate resizes to a share of the screen so it sits like a dialog; it is
 * its own click listener for the buttons wired in initViews and onCreate, dispatched by view ID in
 * onClick.
 */
public class SwitchDialog extends Activity implements View.OnClickListener {
    public ImageView enterExamButton;
    public LinearLayout loginLayout;
    public EditText ipEdit;
    public EditText companyNameInput;

    /**
     * Real display size in pixels from ViewUtils.getRealSize, filled in onCreate and used there to
     * size the window; being static, readers see the values of the last created instance.
     */
    public static int screenWidth; // 屏幕宽
    public static int screenHeight; // 屏幕高

    /**
     * The two toggles keep at least one of name and number display on; showNameState and
     * showNumState mirror them and are persisted as "0"/"1" strings under showName and showNum.
     */
    public ToggleButton showNumToggle;
    public ToggleButton showNameToggle;
    public int showNameState;//0 选中 1没选中
    public int showNumState;//0 选中 1没选中

    public Spinner roomSpinner;
    /**
     * Spinner labels, each a decoded room name plus a has-exam or no-exam suffix, kept
     * index-aligned with rooms; it is the adapter's backing list, so loadRooms clears and refills
     * it in place instead of replacing it.
     */
    public List<String> roomNames = new ArrayList<String>();
    /**
     * Rooms parsed from the last successful reply; replaced as a whole by loadRooms and looked up
     * by spinner position in RoomSelectListener.
     */
    public List<RoomInfo> rooms = new ArrayList<>();

    public ArrayAdapter<String> roomAdapter;

    public TextView normalExamButton;
    public TextView examVersion1Button;
    public TextView listExamButton;
    public ImageView scanButton;
    public SharedPreferences prefs;

    public LinearLayout titleLayout;
    public LinearLayout optionLayout1;
    public LinearLayout optionLayout2;

    /**
     * False for 2 s after the Done key saves the address, so the keyboard-hidden handler does not
     * save and reload a second time.
     */
    public boolean saveEnabled = true;
    public GlobalSetting globalSetting;
    /**
     * Time in ms of the last isRapidClick call; 0 at start, so the first call is never treated as
     * rapid.
     */
    public long lastClickTime;

    /**
     * Cleared when a unit-code check starts and set again by verifyUnitCode's early return or its
     * callback, so only one check runs at a time.
     */
    public Boolean refreshEnabled = true;
    public AnimationDrawable loadingAnimation;//帧动画
    public ImageView refreshButton;
    public ImageView loadingImage;

    public WindowManager.LayoutParams windowParams;
    /**
     * Main-thread handler created in onCreate; it receives the what == 1 message from the refresh
     * timer thread.
     */
    public Handler handler;
    /**
     * Stored spinner label read in initViews; loadRooms strips its suffix to reselect the same
     * room.
     */
    public String roomName;

    /**
     * Hides the keyboard only when some view has focus and is attached to a window, since hiding
     * needs that view's window token.
     */
    public void hideSoftKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null)
        {
            if(getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Finds and wires the remaining views. It runs at the end of onCreate, after prefs, the three
     * layouts and the first loadRooms request are in place, and reads prefs at once, so it cannot
     * run earlier.
     */
    public final void initViews() {
        scanButton = findViewById(R.id.scan_button);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera and storage permissions are requested together with request code 333; the
                // scanner opens only when AppUtils.requestPermissions returns true and
                // AppUtils.canUseCamera also does.
                String[] permissions = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (AppUtils.requestPermissions(SwitchDialog.this, permissions, 333)) {
                    if (AppUtils.canUseCamera()) {
                        // A second tap within 1000 ms of the previous one is ignored, which keeps
                        // a double tap from opening two scanners.
                        if (isRapidClick()) {
                            return;
                        }
                        Intent intent = new Intent(SwitchDialog.this, CaptureActivity.class);
                        // Request code 1 is the one onActivityResult checks for the scanned server
                        // address.
                        startActivityForResult(intent, 1);
                    } else {
                        Toast.makeText(globalSetting, "请到系统设置页面开启摄像头权限！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        companyNameInput = findViewById(R.id.companynName_sevver);
        // Restores the last unit code, with "osve" when none was saved.
        companyNameInput.setText(prefs.getString("companyName", "osve"));
        loginLayout = (LinearLayout) findViewById(R.id.ll_loginhome);
           loginLayout.setOnClickListener(this);

        enterExamButton = (ImageView) findViewById(R.id.bt_enterExam);
        enterExamButton.setOnClickListener(this);

        ipEdit = (EditText) findViewById(R.id.ipconfig);
        ipEdit.setOnClickListener(this);

        roomSpinner = (Spinner) findViewById(R.id.roomnamespinner);

        showNumToggle = (ToggleButton) findViewById(R.id.showNumToggle);
        // State is restored before the change listener is attached, so setting the toggle here
        // neither shows the alert nor rewrites the preference.
        restoreShowNumToggle();
        showNumToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // While the name toggle is off, any change here is undone by forcing this toggle
                // back on, and nothing is saved.
                if (showNameState==1){
                    showAlert("考生姓名和学工号必须有一个为选中状态");
                    showNumToggle.setChecked(true);
                }else {
                    if (b){
                        showNumState =0 ;
                    }else{
                        showNumState =1 ;
                    }
                    prefs.edit().putString("showNum", String.valueOf(showNumState)).commit();
                }
            }
        });

        // Same user_info preferences file as prefs, so values written through either are read back
        // by the other.
        final SharedPreferences pfs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        showNameToggle = (ToggleButton) findViewById(R.id.showNameToggle);
        restoreShowNameToggle();
        showNameToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (showNumState ==1){
                    showAlert("考生姓名和学工号必须有一个为选中状态");
                    showNameToggle.setChecked(true);
                }else{
                    if (b){
                        showNameState =0 ;
                    }else{
                        showNameState =1 ;
                    }
                    pfs.edit().putString("showName", String.valueOf(showNameState)).commit();
                }
            }
        });

        //设置adapter默认样式
        roomAdapter = new ArrayAdapter<>(this,
                R.layout.simple_spinner_item, roomNames);
        roomAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        // The adapter wraps roomNames directly, so loadRooms only needs notifyDataSetChanged after
        // refilling the list.
        roomSpinner.setAdapter(roomAdapter);
        //添加事件选中事件
        roomSpinner.setOnItemSelectedListener(new RoomSelectListener());
        roomSpinner.setVisibility(View.VISIBLE);
        // The first loadRooms response arrives asynchronously and relies on this value having been
        // read by then.
        roomName = pfs.getString("roomname", "");

        normalExamButton = (TextView) findViewById(R.id.btn_normalexam);
        examVersion1Button = (TextView) findViewById(R.id.btn_examVersion1);
        listExamButton = (TextView) findViewById(R.id.btn_listexam);

        normalExamButton.setOnClickListener(this);
        examVersion1Button.setOnClickListener(this);
        listExamButton.setOnClickListener(this);

        // Shows the stored address, or an empty field when none was saved.
        ipEdit.setText(pfs.getString("ipconfig", ""));


        ipEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done, an empty address only shows a prompt; a non-empty one is saved with
                // full-width punctuation replaced, the unit code is saved and rooms are reloaded.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!ipEdit.getText().toString().trim().equals("")) {
                        // Blocks onKeyboardHidden for 2000 ms, since that handler may fire as the
                        // keyboard closes after Done and would save and reload rooms again.
                        saveEnabled=false;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                saveEnabled=true;
                            }
                        }, 2000);     //延迟2秒
                        Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_LONG).show();
                        pfs.edit().putString("ipconfig",AppUtils.replaceFullWidthPunctuation(ipEdit.getText().toString().trim())).commit();
                         saveCompanyName();
                        loadRooms();
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入IP地址", Toast.LENGTH_LONG).show();

                    }

                }
                // Returning false leaves the editor's default Done handling in place.
                return false;
            }

        });

        SoftKeyboardHelper softKeyboardHelper = new SoftKeyboardHelper(getWindow().getDecorView());
        //设置keyboard高度变化观察者
        softKeyboardHelper.setKeyboardStateListener(new SoftKeyboardHelper.KeyboardStateListener() {

            @Override
            public void onKeyboardHidden() {
                // Skipped while the Done handler's 2 s window is open.
                if (!saveEnabled){
                    return;
                }
                // Same save-and-reload steps as the Done handler, run whenever the keyboard
                // closes, so leaving the field this way also stores the address.
                if (!ipEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_LONG).show();
                    pfs.edit().putString("ipconfig",AppUtils.replaceFullWidthPunctuation(ipEdit.getText().toString().trim())).commit();
                    saveCompanyName();
                    loadRooms();
                } else {
                    Toast.makeText(getApplicationContext(), "请输入IP地址", Toast.LENGTH_LONG).show();

                }
                // Hides the cursor again; tapping the field (the ipconfig case in onClick) shows
                // it.
                ipEdit.setCursorVisible(false);
            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {
            }

        });
    }

    /**
     * Returns true when less than 1000 ms passed since the previous call, e.g. calls at 5000 and
     * 5600 ms give false then true. lastClickTime is updated on every call, rejected ones
     * included, so taps kept 900 ms apart are all rejected after the first.
     */
    public boolean isRapidClick() {
        long current = System.currentTimeMillis();
        boolean isRapidClick = current - lastClickTime < 1000;
        lastClickTime = current;
        return isRapidClick;
    }

    /**
     * Stores the unit code field as typed, untrimmed, under companyName; loadRooms sends this
     * stored value, which is why callers save it before each loadRooms.
     */
    public final void saveCompanyName() {
        prefs.edit().putString("companyName", companyNameInput.getText().toString()).commit();
    }

    /**
     * Acts only when the key exists; stored values are the "0" or "1" strings the toggle listener
     * writes, 0 meaning checked. With no key the toggle keeps its layout default and showNameState
     * stays 0.
     */
    public final void restoreShowNameToggle() {//恢复显示名字开关的状态
        if (prefs.contains("showName")) {
            showNameState=Integer.parseInt(prefs.getString("showName",null));
            if (showNameState==0){
                Log.i("show", String.valueOf(showNameState));
                showNameToggle.setChecked(true);
            }else{
                Log.i("show", String.valueOf(showNameState));
                showNameToggle.setChecked(false);
            }
        }
    }

    /**
     * Same steps as restoreShowNameToggle for the showNum key and the number toggle.
     */
    public final void restoreShowNumToggle() {//恢复显示学号开关的状态
        if (prefs.contains("showNum")) {
            showNumState=Integer.parseInt(prefs.getString("showNum",null));
            if (showNumState==0){
                Log.i("show", String.valueOf(showNumState));
                showNumToggle.setChecked(true);
            }else{
                Log.i("show", String.valueOf(showNumState));
                showNumToggle.setChecked(false);
            }
        }
    }

    /**
     * Shows a notice whose single button just closes it.
     */
    public void showAlert(String msg){
        new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show();
    }

    /**
     * Posts the stored unit code to the room-info endpoint of the stored address with a 5000 ms
     * timeout and rebuilds the spinner from the JSON array reply. It reads address and unit code
     * from prefs, not from the fields, so callers save both first.
     */
    public final void loadRooms() {
        String ipPath = prefs.getString("ipPrefix", "http://") + prefs.getString("ipconfig", null);
        String methodName = "/AppDataInterface/ExamInfoShow.aspx/GetRoomInfoUTF8";
        Builders.Any.B mRequestBuilder = Ion.with(this)
                .load(ipPath + methodName);


        ((Builders.Any.U) mRequestBuilder.setTimeout(5000)
                .setBodyParameter("UnitCode", prefs.getString("companyName", "osve")))
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        Log.i("GetRoomInfoUTF8","GetRoomInfoUTF8");
                        if (e != null) {
                            // A failed request only reports the error. Rooms are loaded again the
                            // next time the address is saved.
                            Toast.makeText(getApplicationContext(), "请检查网络是否连接", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                Gson gson = new Gson();
                                // The TypeToken keeps the List<RoomInfo> element type, so Gson
                                // builds RoomInfo objects instead of generic maps.
                                Type listType = new TypeToken<List<RoomInfo>>() {
                                }.getType();
                                // roomNames is cleared before parsing, so a parse error leaves the
                                // list empty until the next successful load.
                                roomNames.clear();
                                rooms = gson.fromJson(result, listType);
                                // Index of the room matching the stored label, 0 when none
                                // matches; if several match, the last one wins.
                                int rn = 0;
                                for (int i = 0; i < rooms.toArray().length; i++) {
                                    if (!roomName.equals("")) {
                                        String name = URLDecoder.decode(rooms.get(i).RoomName, "UTF-8");
                                        // Stored labels carry the suffix added below, so only the
                                        // text before "(" is compared, e.g. "A101(有考试)" gives
                                        // "A101". A label without "(" makes substring throw, which
                                        // the catch at the end reports as a load error.
                                        if (name.equals(roomName.substring(0, roomName.indexOf("(")))) {
                                            rn = i;
                                        }
                                    }
                                    // State "1" gets the has-exam suffix and every other value the
                                    // no-exam suffix; labels are added in reply order, keeping
                                    // roomNames index-aligned with rooms.
                                    if(rooms.get(i).State.equals("1")) {
                                        roomNames.add(URLDecoder.decode(rooms.get(i).RoomName, "UTF-8") + "(有考试)");
                                    }else{
                                        roomNames.add(URLDecoder.decode(rooms.get(i).RoomName, "UTF-8") + "(没有考试)");
                                    }
                                }
                                roomAdapter.notifyDataSetChanged();
                                // Reselection and layout changes happen only when a room was
                                // chosen before and the reply is non-empty.
                                if (!roomName.equals("")) {
                                    if (rooms.size()!=0){
                                        // setSelection may also fire RoomSelectListener, which
                                        // stores this room again and applies the same layout rule.
                                        roomSpinner.setSelection(rn);
                                        // SecondType 8, 10, 11 or 12 centres the title and hides
                                        // both option rows; any other value right-aligns it and
                                        // shows them. Here a null SecondType takes the second
                                        // branch, unlike in RoomSelectListener.
                                        if (rooms.get(rn).SecondType!=null && (rooms.get(rn).SecondType.equals("8")||rooms.get(rn).SecondType.equals("10")||rooms.get(rn).SecondType.equals("11")||rooms.get(rn).SecondType.equals("12"))){
                                            titleLayout.setGravity(Gravity.CENTER);
                                            titleLayout.setVisibility(View.VISIBLE);
                                            optionLayout1.setVisibility(View.GONE);
                                            optionLayout2.setVisibility(View.GONE);

                                        }else{
                                            titleLayout.setGravity(Gravity.RIGHT);
                                            titleLayout.setVisibility(View.VISIBLE);
                                            optionLayout1.setVisibility(View.VISIBLE);
                                            optionLayout2.setVisibility(View.VISIBLE);

                                        }
                                    }

                                }

                            } catch (Exception ex) {
                                // Any error while decoding, parsing or building the list ends here
                                // with a failure toast.
                                Toast.makeText(getApplicationContext(), "网络连接错误，获取房间信息失败。", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }


                });
    }

    /**
     * Persists the chosen spinner label, suffix included, as roomname and the matching RoomID as
     * roomId, then applies the SecondType layout rule. Position indexes both roomNames and rooms,
     * which loadRooms keeps aligned; a null SecondType leaves the layouts as they are.
     */
    public class RoomSelectListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            prefs.edit().putString("roomname", roomNames.get(position)).commit();
            prefs.edit().putString("roomId", rooms.get(position).RoomID).commit();
            if (rooms.get(position).SecondType!=null){
                if (rooms.get(position).SecondType.equals("8")||rooms.get(position).SecondType.equals("10")||rooms.get(position).SecondType.equals("11")||rooms.get(position).SecondType.equals("12")){
                titleLayout.setGravity(Gravity.CENTER);
                titleLayout.setVisibility(View.VISIBLE);
                    optionLayout1.setVisibility(View.GONE);
                    optionLayout2.setVisibility(View.GONE);

                }else{
                    titleLayout.setGravity(Gravity.RIGHT);
                    titleLayout.setVisibility(View.VISIBLE);
                    optionLayout1.setVisibility(View.VISIBLE);
                    optionLayout2.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    /**
     * Handles the scanner started with request code 1. RESULT_OK carries the text under
     * SCAN_RESULT and result code 300 under result; both are parsed alike. The host part becomes
     * the address and the unitcode query parameter the unit code, both are saved and rooms
     * reloaded; text with neither marker only shows a prompt.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String resultServer = data.getStringExtra("SCAN_RESULT");
                if (resultServer.contains("/login")) {
                    if (resultServer.startsWith("https")) {
                        ipEdit.setText(resultServer.substring(8, resultServer.indexOf("/login")));
                    } else {
                        ipEdit.setText(resultServer.substring(7, resultServer.indexOf("/login")));
                    }
                    companyNameInput.setText(AppUtils.getQueryParam(resultServer, "unitcode"));

                    prefs.edit().putString("ipconfig",AppUtils.replaceFullWidthPunctuation(ipEdit.getText().toString().trim())).commit();
                    saveCompanyName();
                    loadRooms();
                }else if (resultServer.contains("/?unitcode")) {
                    if (resultServer.startsWith("https")) {
                        ipEdit.setText(resultServer.substring(8, resultServer.indexOf("/?unitcode")));
                    } else {
                        ipEdit.setText(resultServer.substring(7, resultServer.indexOf("/?unitcode")));
                    }
                    companyNameInput.setText(AppUtils.getQueryParam(resultServer, "unitcode"));
                    prefs.edit().putString("ipconfig", AppUtils.replaceFullWidthPunctuation(ipEdit.getText().toString().trim())).commit();
                    saveCompanyName();
                    loadRooms();
                }
                else{
                    Toast.makeText(this, "请扫描正确的二维码", Toast.LENGTH_SHORT).show();
                }
            }else if (resultCode == 300) {
                String resultServer = data.getStringExtra("result");
                if (resultServer.contains("/login")) {
                    if (resultServer.startsWith("https")) {
                        ipEdit.setText(resultServer.substring(8, resultServer.indexOf("/login")));
                    } else {
                        ipEdit.setText(resultServer.substring(7, resultServer.indexOf("/login")));
                    }
                    companyNameInput.setText(AppUtils.getQueryParam(resultServer, "unitcode"));

                    prefs.edit().putString("ipconfig", AppUtils.replaceFullWidthPunctuation(ipEdit.getText().toString().trim())).commit();
                    saveCompanyName();
                    loadRooms();
                }else if (resultServer.contains("/?unitcode")) {
                    if (resultServer.startsWith("https")) {
                        ipEdit.setText(resultServer.substring(8, resultServer.indexOf("/?unitcode")));
                    } else {
                        ipEdit.setText(resultServer.substring(7, resultServer.indexOf("/?unitcode")));
                    }
                    companyNameInput.setText(AppUtils.getQueryParam(resultServer, "unitcode"));
                    prefs.edit().putString("ipconfig", AppUtils.replaceFullWidthPunctuation(ipEdit.getText().toString().trim())).commit();
                    saveCompanyName();
                    loadRooms();
                }else{
                    Toast.makeText(this, "请扫描正确的二维码", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Dispatches each registered click by view ID. Exam choices store examVersion ("0", "1" or
     * "2") and scoreOrExamStation "1" before starting the next screen and finishing; the login row
     * stores scoreOrExamStation "0" instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_enterExam:
                hideSoftKeyboard();
                // With scoreOrExamStation "0", the value the login row stores, nothing starts and
                // the dialog just closes. Otherwise examVersion picks the screen: "0" or "1" opens
                // NewMainActivity, any other value opens ListExamActivity and is stored as "2".
                if (!prefs.getString("scoreOrExamStation", "0").equals("0")) {
                    if (prefs.getString("examVersion", "0").equals("0")) {
                        prefs.edit().putString("examVersion", "0").apply();
                        Intent intent = new Intent();
                        intent.setClass(this, NewMainActivity.class);
                        prefs.edit().putString("scoreOrExamStation", "1").apply();
                        startActivity(intent);
                    } else if (prefs.getString("examVersion", "0").equals("1")){
                        prefs.edit().putString("examVersion", "1").apply();
                        Intent intent = new Intent();
                        intent.setClass(this, NewMainActivity.class);
                        prefs.edit().putString("scoreOrExamStation", "1").apply();
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(this, ListExamActivity.class);
                        prefs.edit().putString("examVersion", "2").apply();
                        prefs.edit().putString("scoreOrExamStation", "1").apply();
                        startActivity(intent);
                    }
                }
                // Runs in both cases, so this button always closes the dialog.
                finish();
                break;
            // Unlike bt_enterExam, this and the next button always open NewMainActivity, and save
            // the typed unit code first.
            case R.id.btn_normalexam:
                prefs.edit().putString("examVersion", "0").apply();
                saveCompanyName();
                Intent intent1 = new Intent();
                intent1.setClass(this, NewMainActivity.class);
                prefs.edit().putString("scoreOrExamStation", "1").apply();
                startActivity(intent1);
                finish();
                break;
            case R.id.btn_examVersion1:
                prefs.edit().putString("examVersion", "1").apply();
                saveCompanyName();
                Intent intent2 = new Intent();
                intent2.setClass(this, NewMainActivity.class);
                prefs.edit().putString("scoreOrExamStation", "1").apply();
                startActivity(intent2);
                finish();
                break;
            case R.id.btn_listexam:
                // The list screen needs a chosen room; with no stored roomname the tap does
                // nothing and the dialog stays open.
                if (!prefs.getString("roomname", "").equals("")) {
                    saveCompanyName();
                    Intent intent = new Intent(this, ListExamActivity.class);
                    prefs.edit().putString("examVersion", "2").apply();
                    prefs.edit().putString("scoreOrExamStation", "1").apply();
                    startActivity(intent);
                    finish();
                }


                break;
            case R.id.bt_setconnetion:
                hideSoftKeyboard();
                ipEdit.clearFocus();

                // An empty address is not saved, but the unit code is still saved and rooms are
                // still requested with whatever address is stored.
                if (!ipEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "设置成功", Toast.LENGTH_LONG).show();
                    SharedPreferences pfs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    pfs.edit().putString("ipconfig",AppUtils.replaceFullWidthPunctuation(ipEdit.getText().toString().trim())).commit();
                } else {
                    Toast.makeText(this, "请输入IP地址", Toast.LENGTH_LONG).show();

                }
                saveCompanyName();
                loadRooms();
                // This only redraws the current list; the new rooms arrive later through
                // loadRooms' callback.
                if (roomAdapter != null) {
                    roomAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.ipconfig:
                ipEdit.setCursorVisible(true);
                break;

            case R.id.ll_loginhome:
                // Saves a non-empty address as elsewhere, then, empty or not, opens LoginActivity
                // in a new task that replaces the current one and sets scoreOrExamStation to "0".
                if (!ipEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_LONG).show();
                    prefs.edit().putString("ipconfig",AppUtils.replaceFullWidthPunctuation(ipEdit.getText().toString().trim())).commit();
                    saveCompanyName();
                    loadRooms();
                } else {
                    Toast.makeText(getApplicationContext(), "请输入IP地址", Toast.LENGTH_LONG).show();

                }
                Intent intent = new Intent();
                intent.setClass(SwitchDialog.this,
                        LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                prefs.edit().putString("scoreOrExamStation", "0").apply();
                startActivity(intent);
                finish();
                break;

            // refreshEnabled blocks repeat taps until verifyUnitCode or its callback resets it.
            // Separately, after 10 s a message with what == 1 puts back the re_loading icon and
            // hides the spinner, whatever the request returned.
            case R.id.iv_refreshbtn:
                if (refreshEnabled) {
                    refreshEnabled = false;
                    // The cast needs the loading image's background to be an AnimationDrawable;
                    // the animation starts before the request so it runs while waiting.
                    loadingImage.setVisibility(View.VISIBLE);
                    loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
                    loadingAnimation.start();
                    verifyUnitCode();
                    // The timer thread only sleeps and posts; the UI changes happen in handler on
                    // the main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);


                        }

                    }.start();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Sets up in a fixed order: handler, window features, prefs, content view, the three layouts
     * loadRooms' callback touches, the first loadRooms request, the refresh views, window size,
     * then initViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first so the refresh timer always has a target; on what == 1 it restores the
        // reload icon and stops the animation, which the refresh case starts before the timer is
        // launched.
        handler = new Handler() {
            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    refreshButton.setBackgroundResource(R.drawable.re_loading);
                    loadingImage.setVisibility(View.GONE);
                    loadingAnimation.stop();
                }
            }
        };
        // Window features are requested before setContentView, as Android requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.requestWindowFeature(Window.FEATURE_PROGRESS);
        // Needed before loadRooms and initViews, which both read it.
        prefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        globalSetting = (GlobalSetting) getApplicationContext();
        setContentView(R.layout.property_dialog1);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        optionLayout1 = (LinearLayout)findViewById(R.id.ll_option1);
        optionLayout2 = (LinearLayout)findViewById(R.id.ll_option2);

        // Issued before initViews; the callback arrives asynchronously and uses roomAdapter,
        // roomSpinner and roomName, which initViews sets at the end of this method.
        loadRooms();

        refreshButton = (ImageView) findViewById(R.id.iv_refreshbtn);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        refreshButton.setOnClickListener(this);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // First sizing at 80% of the display width; windowParams below overrides it.
        lp.width = (int) (display.getWidth() * (0.8)); //设置宽度
        window.setAttributes(lp);
        float deity = getResources().getDisplayMetrics().density;
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        Point point = new Point();
        ViewUtils.getRealSize(defaultDisplay, point);
        screenWidth = point.x;
        screenHeight = point.y;
        float deity2 = getResources().getDisplayMetrics().density;
        final LinearLayout info = findViewById(R.id.ll_root);
        ViewUtils.adaptLayout(info, true);
        ViewUtils.refreshScreen();
        windowParams = getWindow().getAttributes();
        windowParams.height = (int) (screenHeight * 0.8d);
        windowParams.width = (int) (windowParams.height * 1.3d);
        // Portrait uses the full real screen width and 80% of it as height, e.g. 1080 gives 1080
        // by 864; landscape uses 80% of the real height and 1.3 times that as width, e.g. 1000
        // gives 1040 by 800.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            windowParams.width = screenWidth;
            windowParams.height = (int) (windowParams.width * 0.8d);
        } else {
            windowParams.height = (int) (screenHeight * 0.8d);
            windowParams.width = (int) (windowParams.height * 1.3d);
        }
        getWindow().setAttributes(windowParams);
        initViews();
    }


    /**
     * Checks the typed unit code against the server with a 2000 ms timeout and shows the outcome
     * on the refresh button. Unlike loadRooms it takes address and unit code from the fields as
     * typed, with full-width punctuation replaced across the URL, but only once some address has
     * been saved.
     */
    public final void verifyUnitCode() {
        SharedPreferences pfs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (!pfs.contains("ipconfig")) {
            // Re-enables refresh because no callback will; the 10 s timer still stops the
            // animation.
            refreshEnabled = true;
            return;
        }
        String ip = ipEdit.getText().toString();
        String ipPath = pfs.getString("ipPrefix", "http://") + ip;
        String methodName = "/AppDataInterface/UserLogin.aspx/IsUnitCodeValid";
        Builders.Any.B mRequestBuilder = Ion.with(this)
                .load(AppUtils.replaceFullWidthPunctuation(ipPath + methodName));
        ((Builders.Any.U) mRequestBuilder.setTimeout(2000)
                .setBodyParameter("UnitCode", companyNameInput.getText().toString()))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Runs on success and failure alike, so the button works again and the
                        // spinner stops.
                        refreshEnabled = true;
                        loadingImage.setVisibility(View.GONE);
                        loadingAnimation.stop();
                        if (e != null) {
                            AppUtils.showAlert("网络错误", SwitchDialog.this);
                        } else {
                            // "1" shows the success icon and "0" the error icon plus any server
                            // message; any other value leaves the icon as it was until the timer
                            // puts back the reload icon.
                            if (result != null && result.get("result").getAsString().equals("1")) {
                                refreshButton.setBackgroundResource(R.drawable.re_success);
                            } else if (result != null && result.get("result").getAsString().equals("0")) {
                                refreshButton.setBackgroundResource(R.drawable.re_error);
                                if (result.get("message") != null) {
                                    AppUtils.showAlert(result.get("message").getAsString(), SwitchDialog.this);
                                }
                            }
                        }
                    }
                });
    }

}
