/*
 * Settings screen that loads scoring and timing options from the "user_info" SharedPreferences
 * into widgets, lets listeners update its fields, and writes them back through one of three save
 * paths. onCreate sets esIdMissing and rootLayout, then calls initSecondaryViews to bind the first
 * views, the TTS engine, the timer segment and keyboard handling. It then binds the rest of the
 * views and restores the saved values. Most listeners only change fields, but the four speak
 * switches and the verification toggle commit at once. validateAndSaveSettings (save rows, Back),
 * the confirm dialog and saveSettingsSilently (logout) compare fields with stored values, commit,
 * and finish.
 */
package com.velmelix.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.scoring.AppUtils;
import app.scoring.InputHelper;
import app.scoring.ViewUtils;
import com.velmelix.webview.tools.SoftKeyboardHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The working state lives in public fields rather than in preferences: the listeners below write
 * fields, and only a save path turns them into stored strings. Views are bound partly in
 * initSecondaryViews and partly in onCreate, so anything that method reads must already be set
 * when it is called.
 */
public class SettingActivity extends Activity {

    /**
     * Root of the settings layout; it must be assigned before initSecondaryViews, which hands it
     * to SoftKeyboardHelper and gives it focus whenever the keyboard hides.
     */
    public LinearLayout rootLayout;
    /**
     * scanModeLayout and listModeLayout are shown one at a time by the time plan: index 2 shows
     * the scan row, and 0 or 1 the list row. autoGroupLayout and manualGroupLayout follow
     * modelValue, and the model click handler hides both when the login result is "3".
     */
    public LinearLayout saveLayout, scanModeLayout,listModeLayout, autoGroupLayout, manualGroupLayout,timerSettingLayout;
    /**
     * Rows shown or hidden by login data: restrictedLayout1, 2, 4, 5 and restrictedDivider
     * disappear when the login result is "3". restrictedLayout3 and codeNameCheckLayout disappear
     * when esIdMissing is true. Both exam type rows disappear when E_Type is present and not "1".
     */
    public LinearLayout  imgCheckLayout, classCheckLayout, nameCheckLayout, codeNameCheckLayout, numCheckLayout,
            examTypeLayout,examTypeLayout2, restrictedLayout1, restrictedLayout2, restrictedLayout3,restrictedLayout4,restrictedLayout5,aboutLayout,dashboardLayout,cancellationLayout;
    public LinearLayout saveButtonLayout;

    /**
     * Turns central_blue when ES_ID is missing.
     */
    public RelativeLayout backgroundLayout;
    /**
     * Two-choice selectors whose selection is drawn by flipping the selected state of
     * getSegLeftText and getSegRightText; the chosen indexes land in modelValue, modelGroupValue
     * and scanModeValue.
     */
    public SegmentSet modelSegmentSet, groupSegmentSet, scanSegmentSet;
    /**
     * timerSegment picks the timing mode stored as the first part of SegmentSetTime (0, 1 or 2,
     * where only 1 shows the countdown row); timePlanSegment picks the stored timePlan index.
     */
    public SegmentView timerSegment,timePlanSegment;
    /**
     * The four speak switches write timeSpeakSwitch1 to 4 as "1" or "0" the moment they change;
     * showNameToggle, timerToggle and timePlanToggle only set fields that a save path stores
     * later.
     */
    public ToggleButton showNameToggle,timerToggle,timePlanToggle,verificationToggle,speakSwitch1Toggle,speakSwitch2Toggle,speakSwitch3Toggle,speakSwitch4Toggle; // 切换按钮

    /**
     * Minute values for the third and fourth spoken reminders, held as text; the save path accepts
     * 0.5 to 200, and their watchers keep one decimal and refresh the matching reminder phrase.
     */
    public EditText speakTime3Input, speakTime4Input;
    public TextView timerTitleText;
    /**
     * progressStepInput holds the scoring interval (two decimals, 0.01 to 100 on the main save
     * path); examTimeInput holds the per-exam countdown minutes stored inside examSettingValue;
     * the hint and phrase inputs are what the speak buttons read aloud.
     */
    public EditText progressStepInput, studentHintInput, teacherHintInput, examTimeInput,speakSting3Input,speakSting4Input;

    /**
     * Each check icon shows ok_icon when its flag is true and checkicon when false; the four speak
     * buttons read the matching input aloud.
     */
    public ImageView imgCheckIcon, classCheckIcon, nameCheckIcon, numCheckIcon, codeNameCheckIcon,
            speakButton1, speakButton2, speakButton3, speakButton4, huliCheckIcon;
    public View dividerView, restrictedDivider;
    /**
     * The initial true values are replaced in initSecondaryViews from the stored "true"/"false"
     * strings or per-key defaults, and each save writes them back with String.valueOf.
     */
    public boolean imgChecked = true, classChecked = true, numChecked = true, nameChecked = true, codeNameChecked = true, huliChecked = true ;
    public TextView confirmButton;

    public TextView timePlanText;

    /**
     * Format is "mode,countdown", e.g. "1,15" for countdown mode with 15; the value written on
     * first run is "0,10".
     */
    public String segmentTimeValue; //计时模式及倒计时数值
    /**
     * Stored inverted relative to the toggle: checked means 0, unchecked means 1.
     */
    public int showNameValue;
    /**
     * timePlanValue is "0", "1" or "2", set by the toggle or by the segment, whichever acted last;
     * examSettingValue is "E_ID,switch,minutes" and is stored under the exam's E_ID as key.
     */
    public String timePlanValue,examSettingValue;
    /**
     * It stays -1 until restored from timerSwitch or the toggle changes; while it is -1 the save
     * paths leave examSettingValue as loaded and do not count it as a change.
     */
    public int timerSwitchValue = -1;           // 是否显示计时器 0:否 1:是
    /**
     * modelValue and modelGroupValue are the 0/1 segment indexes; scanModeValue is 1 for scan
     * scoring and 0 for list scoring, and decides which screen a changed save opens.
     */
    public int modelValue, modelGroupValue, scanModeValue;

    public GlobalSetting appSetting;

    public SeekBar fontSizeSeekBar;
    public TextView samplePreviewText;
    /**
     * Preview text size in dp, kept as seek progress plus 10, so progress 8 means 18 dp.
     */
    public int sampleFontSize;

    public float screenDensity;

    /**
     * Created in initSecondaryViews and shut down in onDestroy.
     */
    public TextToSpeech textToSpeech;

    // ES_ID为空时为true
    public boolean esIdMissing = false;

    /**
     * Order matters here: esIdMissing and rootLayout are set before initSecondaryViews reads them,
     * and the views that method binds are used right after it. getLoginInfo() and its result field
     * are dereferenced without null checks, so both must be set before this screen opens.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Pan mode moves the window instead of resizing it, so the focused input stays visible
        // while the layout keeps its size.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The application object shared across screens; it carries the login info, row list and
        // student id that this screen reads and, on logout, clears.
        appSetting = (GlobalSetting) getApplication();

        // A missing ES_ID switches the screen into its second form. The countdown is then
        // validated through countdownInput instead of examTimeInput and the speak times.
        // saveLayout replaces saveButtonLayout, and several rows are hidden in initSecondaryViews.
        if (appSetting.getLoginInfo().ES_ID == null) {
            esIdMissing = true;
        }
        rootLayout = (LinearLayout) findViewById(R.id.setting_layout);


        // Binds imgCheckLayout, classCheckLayout, dashboardLayout, the restricted rows,
        // timePlanText and the list and scan rows used below; touching them before this call would
        // dereference null.
        initSecondaryViews();

        // Both branches show the class row and hide the dashboard; the only difference is that the
        // image row is hidden when ES_ID is missing.
        if (esIdMissing) {
            imgCheckLayout.setVisibility(View.GONE);
            classCheckLayout.setVisibility(View.VISIBLE);
            dashboardLayout.setVisibility(View.GONE);
        } else {
            classCheckLayout.setVisibility(View.VISIBLE);
            dashboardLayout.setVisibility(View.GONE);
        }

        // Login result "3" removes the restricted rows; this runs after initSecondaryViews, so it
        // overrides the VISIBLE that method may have set on restrictedLayout2.
        if(appSetting.getLoginInfo().result.equals("3")){
            restrictedLayout1.setVisibility(View.GONE);
            restrictedLayout2.setVisibility(View.GONE);
            restrictedLayout4.setVisibility(View.GONE);
            restrictedLayout5.setVisibility(View.GONE);
            restrictedDivider.setVisibility(View.GONE);
        }

        modelSegmentSet = (SegmentSet) findViewById(R.id.model_SegmentSet);
        groupSegmentSet = (SegmentSet) findViewById(R.id.group_SegmentSet);
        scanSegmentSet = (SegmentSet) findViewById(R.id.scanmode_SegmentSet);
        showNameToggle = (ToggleButton) findViewById(R.id.show_student_name_tb);
        timerToggle = (ToggleButton) findViewById(R.id.timer_tb);
        verificationToggle = (ToggleButton) findViewById(R.id.verification_tb);
        speakSwitch1Toggle = (ToggleButton) findViewById(R.id.start_exam_tb);
        speakSwitch2Toggle = (ToggleButton) findViewById(R.id.stop_exam_tb);
        speakSwitch3Toggle= (ToggleButton) findViewById(R.id.time_remaining_tb);
        speakSwitch4Toggle = (ToggleButton) findViewById(R.id.five_minutes_left_tb);
        // Only these six toggles get a size-dependent background; showNameToggle and
        // timePlanToggle keep their layout background.
        if(AppUtils.isLargeScreen(this)) {
            timerToggle.setBackgroundResource(R.drawable.new_toggle_button);
            verificationToggle.setBackgroundResource(R.drawable.new_toggle_button);
            speakSwitch1Toggle.setBackgroundResource(R.drawable.new_toggle_button);
            speakSwitch2Toggle.setBackgroundResource(R.drawable.new_toggle_button);
            speakSwitch3Toggle.setBackgroundResource(R.drawable.new_toggle_button);
            speakSwitch4Toggle.setBackgroundResource(R.drawable.new_toggle_button);
        }else{
            timerToggle.setBackgroundResource(R.drawable.toggle_button);
            verificationToggle.setBackgroundResource(R.drawable.toggle_button);
            speakSwitch1Toggle.setBackgroundResource(R.drawable.toggle_button);
            speakSwitch2Toggle.setBackgroundResource(R.drawable.toggle_button);
            speakSwitch3Toggle.setBackgroundResource(R.drawable.toggle_button);
            speakSwitch4Toggle.setBackgroundResource(R.drawable.toggle_button);
        }


        // The watchers are attached before the stored times are restored further down, so
        // restoring a time also runs its watcher; any phrase the watcher rewrites is then replaced
        // when speakSting3 and speakSting4 are restored.
        speakTime3Input=(EditText)findViewById(R.id.time_remaining_input);
        speakTime4Input=(EditText)findViewById(R.id.five_minutes_left_input);
        speakTime3Input.addTextChangedListener(speakTime3Watcher);
        speakTime4Input.addTextChangedListener(speakTime4Watcher);

        timePlanToggle = (ToggleButton) findViewById(R.id.time_plan_tb);
        progressStepInput = (EditText) findViewById(R.id.progress_step_input);
        studentHintInput = (EditText) findViewById(R.id.student_hint_input);
        teacherHintInput = (EditText) findViewById(R.id.teacher_hint_input);
        speakSting3Input= (EditText) findViewById(R.id.string3_hint_input);
        speakSting4Input=(EditText)findViewById(R.id.string4_hint_input);

        fontSizeSeekBar = (SeekBar) findViewById(R.id.font_size_seekbar);
        samplePreviewText = (TextView) findViewById(R.id.content_text);

        ViewUtils.adaptLayout(rootLayout, true);


        // saveButtonLayout and saveLayout both run validateAndSaveSettings; when ES_ID is missing
        // only saveLayout is shown, otherwise both keep their layout visibility.
        saveButtonLayout=(LinearLayout)findViewById(R.id.save_button_layout);
        saveLayout=(LinearLayout)findViewById(R.id.save_layout);
        if (esIdMissing) {
            saveButtonLayout.setVisibility(View.GONE);
            saveLayout.setVisibility(View.VISIBLE);
        }


        confirmButton = (TextView) findViewById(R.id.confirm_button);
        LinearLayout logoutLayout = (LinearLayout) findViewById(R.id.logout_layout);
        timePlanSegment = (SegmentView)findViewById(R.id.timePlanSegment);


        //读取保存的信息并显示到界面上
        SharedPreferences sharedPref = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // verification_score is kept as "0" or "1"; a non-numeric stored value makes
        // Integer.parseInt throw NumberFormatException.
        String strVerification = sharedPref.getString("verification_score", "0");

        if(Integer.parseInt(strVerification)==1){
            verificationToggle.setChecked(true);
        }else{
            verificationToggle.setChecked(false);
        }

        // Values are read before the listeners are attached, but the setChecked calls come after.
        // Restoring a switch whose state differs from its current one therefore fires its
        // listener, which commits the same "1" or "0" again.
        int switch1Action=Integer.parseInt(sharedPref.getString("timeSpeakSwitch1","0"));
        int switch2Action=Integer.parseInt(sharedPref.getString("timeSpeakSwitch2","0"));
        int switch3Action=Integer.parseInt(sharedPref.getString("timeSpeakSwitch3","0"));
        int switch4Action=Integer.parseInt(sharedPref.getString("timeSpeakSwitch4","0"));

        // Each speak switch commits immediately, outside the save paths and their change check, so
        // leaving the screen without saving still keeps the switch state.
        speakSwitch1Toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    sharedPref.edit().putString("timeSpeakSwitch1","1").commit();
                }else{
                    sharedPref.edit().putString("timeSpeakSwitch1","0").commit();
                }
            }
        });
        speakSwitch2Toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    sharedPref.edit().putString("timeSpeakSwitch2","1").commit();

                }else{
                    sharedPref.edit().putString("timeSpeakSwitch2","0").commit();
                }
            }
        });
        speakSwitch3Toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    sharedPref.edit().putString("timeSpeakSwitch3","1").commit();

                }else{
                    sharedPref.edit().putString("timeSpeakSwitch3","0").commit();
                }
            }
        });
        speakSwitch4Toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    sharedPref.edit().putString("timeSpeakSwitch4","1").commit();

                }else{
                    sharedPref.edit().putString("timeSpeakSwitch4","0").commit();
                }
            }
        });

        if(switch1Action==1){
            speakSwitch1Toggle.setChecked(true);
        }else{
            speakSwitch1Toggle.setChecked(false);
        }
        if(switch2Action==1){
            speakSwitch2Toggle.setChecked(true);
        }else{
            speakSwitch2Toggle.setChecked(false);
        }
        if(switch3Action==1){
            speakSwitch3Toggle.setChecked(true);
        }else{
            speakSwitch3Toggle.setChecked(false);
        }
        if(switch4Action==1){
            speakSwitch4Toggle.setChecked(true);
        }else{
            speakSwitch4Toggle.setChecked(false);
        }

        // The times are restored only when stored; otherwise the layout's own text stays, and the
        // getString defaults never apply because contains was checked first.
        if (sharedPref.contains("speakTime3")) {
            speakTime3Input.setText(sharedPref.getString("speakTime3", "1"));
        }
        if (sharedPref.contains("speakTime4")) {
            speakTime4Input.setText(sharedPref.getString("speakTime4", "5"));
        }

        // timePlan defaults to "1". Index 2 shows the scan row and hides the list row, while 0 and
        // 1 show the list row with their own caption in timePlanText.
        String strTimePan = sharedPref.getString("timePlan", "1");
        int timePlanIndex= Integer.parseInt(strTimePan);
        timePlanSegment.setSelectedSegmentIndex(timePlanIndex);
        if(timePlanIndex==2){
            listModeLayout.setVisibility(View.GONE);
            scanModeLayout.setVisibility(View.VISIBLE);
        }else{
            if(timePlanIndex==0){
                timePlanText.setText("按时进，按时结束");
            }
            else if(timePlanIndex==1){
                timePlanText.setText("按排考倒计时，提前进入会提醒");
            }
            listModeLayout.setVisibility(View.VISIBLE);
            scanModeLayout.setVisibility(View.GONE);
        }

        // Segment indexes 0, 1 and 2 are the same values stored as timePlan.
        timePlanSegment.addSegment("严格",0);
        timePlanSegment.addSegment("一般",1);
        timePlanSegment.addSegment("否",2);
        // A click only updates timePlanValue and the rows; the value reaches preferences when a
        // save path runs. timePlanToggle writes the same field, so whichever of the two was used
        // last wins.
        timePlanSegment.setOnSegmentViewClickListener(new SegmentView.OnSegmentViewClickListener() {
            @Override
            public void onSegmentClick(View v, int index) {
                 timePlanValue = String.valueOf(index);
                 if(!timePlanValue.equals("2")){
                     if(timePlanValue.equals("0")) {
                         timePlanText.setText("按时进，按时结束");
                     }else if(timePlanValue.equals("1")) {
                         timePlanText.setText("按排考倒计时，提前进入会提醒");
                     }
                     listModeLayout.setVisibility(View.VISIBLE);
                     scanModeLayout.setVisibility(View.GONE);
                 } else {
                     scanModeLayout.setVisibility(View.VISIBLE);
                     listModeLayout.setVisibility(View.GONE);
                 }
            }
        });


        // Logout first runs saveSettingsSilently, which may finish this activity or show a message
        // and return. It then clears the session data in GlobalSetting and the static mark sheets
        // before opening LoginActivity.
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                saveSettingsSilently();

                // Row list, mark sheet, student id and user name are nulled, and the static
                // currentMarkSheet of MainActivity and ScanScoreActivity is reset, so none of them
                // carries over to the next login.
                GlobalSetting globalSetting = (GlobalSetting) getApplication();
                globalSetting.setRowList(null);
                globalSetting.setMarkSheet(null);
                globalSetting.setStudentId(null);
                globalSetting.setUserName(null);
                MainActivity.currentMarkSheet = null;
                ScanScoreActivity.currentMarkSheet = null;
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK starts LoginActivity as the root of a fresh task,
                // removing every activity of the current one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                // For E_Type "2", "3" or "4" an app-wide broadcast with a stopSocket extra is
                // sent; the local broadcast below is sent for every exam type.
                if(globalSetting.getLoginInfo().E_Type!=null&& (globalSetting.getLoginInfo().E_Type.equals("2") || globalSetting.getLoginInfo().E_Type.equals("3") || globalSetting.getLoginInfo().E_Type.equals("4"))){
                    Intent intent1 = new Intent();
                    intent1.setAction("com.upload.BroadcastReceiver");
                    intent1.putExtra("stopSocket", "stopSocket");
                    sendBroadcast(intent1);
                }

                // Sent through LocalBroadcastManager, so only receivers registered inside this
                // process get it.
                Intent intent2 = new Intent("com.tellyes.osce.MainLayoutUpload");
                intent2.putExtra("stopSocket", "stopSocket");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent2);

            }
        });


        // Stored hints and phrases replace the layout text only when their keys exist.
        if (sharedPref.contains("studentHint")) {
            studentHintInput.setText(sharedPref.getString("studentHint", null));
        }

        if (sharedPref.contains("teacherHint")) {
            teacherHintInput.setText(sharedPref.getString("teacherHint", null));
        }
        if (sharedPref.contains("speakSting3")) {
            speakSting3Input.setText(sharedPref.getString("speakSting3", null));
        }
        if (sharedPref.contains("speakSting4")) {
            speakSting4Input.setText(sharedPref.getString("speakSting4", null));
        }
        if (sharedPref.contains("progressStep")) {
            progressStepInput.setText(sharedPref.getString("progressStep", null));
        }


        //减分制/加分制
        if (sharedPref.contains("modelValue")) {
            // Stored "1" selects the right segment and shows the auto-group row unless the login
            // result is "3". Any other value selects the left segment, hides the auto-group row
            // and shows the manual-group row unless the result is "3".
            String strModelValue = sharedPref.getString("modelValue", null);

            // Integer.parseInt accepts only whole-number text, so the stored value must be plain
            // digits such as "0" or "1".
            modelValue = Integer.parseInt(strModelValue);
            if (strModelValue.equals("1")) {
                modelSegmentSet.getSegLeftText().setSelected(false);
                modelSegmentSet.getSegRightText().setSelected(true);
                if(appSetting.getLoginInfo() != null&&appSetting.getLoginInfo().result !=null&&appSetting.getLoginInfo().result.equals("3")){
                    autoGroupLayout.setVisibility(View.GONE);
                }else {
                    autoGroupLayout.setVisibility(View.VISIBLE);
                }
            } else {
                modelSegmentSet.getSegLeftText().setSelected(true);
                modelSegmentSet.getSegRightText().setSelected(false);
                autoGroupLayout.setVisibility(View.GONE);
                if(appSetting.getLoginInfo() != null&&appSetting.getLoginInfo().result !=null&&appSetting.getLoginInfo().result.equals("3")){
                    manualGroupLayout.setVisibility(View.GONE);
                }else {
                    manualGroupLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        else{
            // With nothing stored the screen starts at index 0 with the manual-group row shown.
            modelSegmentSet.getSegLeftText().setSelected(true);
            modelSegmentSet.getSegRightText().setSelected(false);
            modelValue = 0;
            autoGroupLayout.setVisibility(View.GONE);
            manualGroupLayout.setVisibility(View.VISIBLE);
        }
        if (sharedPref.contains("modelGroup")) {
            // Stored "1" selects the right group segment; any other value selects the left one.
            String strModelV_Group = sharedPref.getString("modelGroup", null);
            modelGroupValue = Integer.parseInt(strModelV_Group);
            if (strModelV_Group.equals("1")) {
                groupSegmentSet.getSegLeftText().setSelected(false);
                groupSegmentSet.getSegRightText().setSelected(true);
            } else {
                groupSegmentSet.getSegLeftText().setSelected(true);
                groupSegmentSet.getSegRightText().setSelected(false);
            }
        } else {
            groupSegmentSet.getSegLeftText().setSelected(true);
            groupSegmentSet.getSegRightText().setSelected(false);
            modelValue = 0;
        }

        modelSegmentSet.addSegment("减分制", 0);
        modelSegmentSet.addSegment("加分制", 1);
        // Mirrors the restore logic: index 1 shows the auto-group row and index 0 the manual-group
        // row, and login result "3" hides both.
        modelSegmentSet.setOnSegmentViewClickListener(new SegmentSet.OnSegmentSetClickListener() {
            @Override
            public void onSegmentClick(View v, int index) {
                modelValue = index;
                if (index == 1) {
                    if(appSetting.getLoginInfo() != null&&appSetting.getLoginInfo().result !=null&&appSetting.getLoginInfo().result.equals("3")){
                        autoGroupLayout.setVisibility(View.GONE);
                        manualGroupLayout.setVisibility(View.GONE);
                    }else {
                        autoGroupLayout.setVisibility(View.VISIBLE);
                        manualGroupLayout.setVisibility(View.GONE);
                    }
                } else {
                    autoGroupLayout.setVisibility(View.GONE);

                    if(appSetting.getLoginInfo() != null&&appSetting.getLoginInfo().result !=null&&appSetting.getLoginInfo().result.equals("3")){
                        manualGroupLayout.setVisibility(View.GONE);
                    }else {
                        manualGroupLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        groupSegmentSet.addSegment("手动分组", 0);
        groupSegmentSet.addSegment("自动分组", 1);
        // The group choice only updates its field; the group rows are driven by modelValue.
        groupSegmentSet.setOnSegmentViewClickListener(new SegmentSet.OnSegmentSetClickListener() {
            @Override
            public void onSegmentClick(View v, int index) {
                modelGroupValue = index;
            }
        });

        //评分模式
        if (sharedPref.contains("modelValueStr_Scan")) {
            // The stored scan mode is restored into scanModeValue; when ES_ID is present and no
            // student id is set yet, the row list decides one first.
            String strModelV_Scan = sharedPref.getString("modelValueStr_Scan", null);
            Log.i("modelV_Scan_shared", strModelV_Scan);
            scanModeValue = Integer.parseInt(strModelV_Scan);
            if(!esIdMissing) {
                if (appSetting.getStudentId() == null) {
                    // The loop sets "0" for each row whose IsVirtual is not "1" and stops at the
                    // first "1". Rows ["0", "1"] end with "1", rows ["0", "0"] with "0", and an
                    // empty list leaves the student id null. getRowList() must be non-null, and
                    // every IsVirtual up to the first "1" must be set, or this throws.
                    for (int i = 0; i < appSetting.getRowList().size(); i++) {
                        String strCardListIsVirtual = (String) appSetting.getRowList().get(i).get("IsVirtual");
                        if (strCardListIsVirtual.equals("1")) {
                            appSetting.setStudentId("1");
                            break;
                        } else {
                            appSetting.setStudentId("0");
                        }
                    }
                }
            }
            if(appSetting.getStudentId() != null) {
                if (strModelV_Scan.equals("0")) {
                    scanSegmentSet.getSegLeftText().setSelected(true);
                    scanSegmentSet.getSegRightText().setSelected(false);
                } else if (strModelV_Scan.equals("1")) {
                    scanSegmentSet.getSegLeftText().setSelected(false);
                    scanSegmentSet.getSegRightText().setSelected(true);
                }
            }
            // This selection runs whether or not a student id exists; values other than "0" and
            // "1" leave both segments as they were.
            if (strModelV_Scan.equals("0")) {
                scanSegmentSet.getSegLeftText().setSelected(true);
                scanSegmentSet.getSegRightText().setSelected(false);
            } else if (strModelV_Scan.equals("1")) {
                scanSegmentSet.getSegLeftText().setSelected(false);
                scanSegmentSet.getSegRightText().setSelected(true);
            }

        } else {
            scanSegmentSet.getSegLeftText().setSelected(true);
            scanSegmentSet.getSegRightText().setSelected(false);
            scanModeValue = 0;
            Log.i("modelValueStr_Scan_def", String.valueOf(scanModeValue));
        }
        scanSegmentSet.addSegment("扫码", 1);
        scanSegmentSet.addSegment("列表", 0);
        // The click index is used only in the last branch. IsQuesSign "1" forces list mode with an
        // alert, and E_Type "2" ignores the index and flips the current mode, so 0 becomes 1.
        // Otherwise grouped exams, and exams with IsAppStore "1", E_Type "1" and IsGroup "0", are
        // forced back to list mode with a message.
        scanSegmentSet.setOnSegmentViewClickListener(new SegmentSet.OnSegmentSetClickListener() {
            @Override
            public void onSegmentClick(View v, int index) {

                if(appSetting.getLoginInfo().IsQuesSign!=null&&appSetting.getLoginInfo().IsQuesSign.equals("1")){
                    AppUtils.showAlert("签到抽题不允许切换到扫码评分模式。",SettingActivity.this);
                    scanSegmentSet.getSegLeftText().setSelected(true);
                    scanSegmentSet.getSegRightText().setSelected(false);
                    scanModeValue = 0;
                }else{
                GlobalSetting globalSetting=(GlobalSetting)getApplication();
                if(globalSetting.getLoginInfo().E_Type!=null&&globalSetting.getLoginInfo().E_Type.equals("2")) {
                    if (scanModeValue == 0) {
                        scanSegmentSet.getSegLeftText().setSelected(false);
                        scanSegmentSet.getSegRightText().setSelected(true);
                        scanModeValue = 1;
                    } else if (scanModeValue == 1) {
                        scanSegmentSet.getSegLeftText().setSelected(true);
                        scanSegmentSet.getSegRightText().setSelected(false);
                        scanModeValue = 0;
                    }

                }else {
                    // IsGroup must be set on this branch, since equals is called on it directly.
                    if (globalSetting.getLoginInfo().IsGroup.equals("1")) {
                        showMessage("分组考试不允许切换到扫码评分模式");
                        scanSegmentSet.getSegLeftText().setSelected(true);
                        scanSegmentSet.getSegRightText().setSelected(false);
                        scanModeValue = 0;
                    }else if(globalSetting.getLoginInfo().IsAppStore!=null&&globalSetting.getLoginInfo().IsAppStore.equals("1")&&globalSetting.getLoginInfo().E_Type.equals("1")&&globalSetting.getLoginInfo().IsGroup.equals("0")){
                        showMessage("暂存成绩不允许切换到扫码评分模式");
                        scanSegmentSet.getSegLeftText().setSelected(true);
                        scanSegmentSet.getSegRightText().setSelected(false);
                        scanModeValue = 0;
                    } else {
                        scanModeValue = index;
                    }
                    Log.i("modelValueStr_Scan", String.valueOf(scanModeValue));
                }
                }
            }
        });

        //计时规则
        if (sharedPref.contains("timePlan")) {
            // Toggle checked means "0" and unchecked "1"; a stored "2" leaves the toggle as the
            // layout set it.
            timePlanValue = sharedPref.getString("timePlan", "1");
            if (timePlanValue.equals("0")) {
                timePlanToggle.setChecked(true);
            } else if (timePlanValue.equals("1")) {
                timePlanToggle.setChecked(false);
            }
        } else {
            // A missing timePlan is written as "1" right away, so the save paths later find the
            // key and compare against "1".
            sharedPref.edit().putString("timePlan", "1").commit();
            timePlanValue = sharedPref.getString("timePlan", "1");
        }

        //倒计数值
        if(sharedPref.contains(appSetting.getLoginInfo().E_ID)) {
            // The per-exam entry is stored under the E_ID itself as "E_ID,switch,minutes". For
            // E_ID "A", the value "A,1,45" splits into ["A", "1", "45"] and fills the input with
            // "45". The entry needs at least three comma-separated parts, or list.get(2) throws.
            examSettingValue = sharedPref.getString(appSetting.getLoginInfo().E_ID, "0");
            if (examSettingValue.contains(appSetting.getLoginInfo().E_ID)) {
                List<String> list = Arrays.asList(examSettingValue.replace(" ", "").split(","));
                examTimeInput.setText(list.get(2));

                // timerSwitch is read only when the per-exam entry matches; a missing key is
                // written as "0" but timerSwitchValue stays -1. timerToggle's listener is attached
                // later, so these setChecked calls do not change the field by themselves.
                if (sharedPref.contains("timerSwitch")) {
                    String strTimerSwitch = sharedPref.getString("timerSwitch", "0");
                    if (strTimerSwitch.equals("1")) {
                        timerSwitchValue = 1;
                        timerToggle.setChecked(true);
                    } else {
                        timerSwitchValue = 0;
                        timerToggle.setChecked(false);
                    }
                } else {
                    sharedPref.edit().putString("timerSwitch", "0").commit();
                }
            }else{
                // With no matching entry, the login's Exam_Time_Num fills the input and the toggle
                // starts off, with timerSwitchValue left at -1.
                examTimeInput.setText(appSetting.getLoginInfo().Exam_Time_Num);
                timerToggle.setChecked(false);
            }
        }else{
            examTimeInput.setText(appSetting.getLoginInfo().Exam_Time_Num);
            timerToggle.setChecked(false);
        }


        //显示学生姓名？
        if (sharedPref.contains("showName")) {

            // Stored "0" means checked; the listener below is attached afterwards, so restoring
            // does not fire it.
            showNameValue = Integer.parseInt(sharedPref.getString("showName", null));
            if (showNameValue == 0) {
                showNameToggle.setChecked(true);
            } else {
                showNameToggle.setChecked(false);
            }
        }
        showNameToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showNameValue = 0;
                } else {
                    showNameValue = 1;
                }
            }
        });
        // Checked writes "0" and unchecked "1", the same values the time plan segment writes for
        // its first two indexes.
        timePlanToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    timePlanValue = "0";
                } else {
                    timePlanValue = "1";
                }
            }
        });
        // Once the user changes this toggle, timerSwitchValue becomes 0 or 1, and from then on
        // every save rebuilds examSettingValue and counts as a change.
        timerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Log.i("kkk", "onCheckedChanged: "+isChecked);
                    timerSwitchValue = 1;
                } else {
                    Log.i("kkk", "onCheckedChanged: "+isChecked);

                    timerSwitchValue = 0;
                }
            }
        });
        // Like the speak switches, verification_score is committed the moment the toggle changes.
        verificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    sharedPref.edit().putString("verification_score","1").commit();

                }else{
                    sharedPref.edit().putString("verification_score","0").commit();
                }
            }
        });




        // Used here to turn the thumb and padding dp sizes into pixels.
        screenDensity = ViewUtils.getDensity();

        // Thumb and padding sizes are dp values converted to pixels, with +0.5 and the int cast
        // rounding to the nearest pixel: at density 1.75 a 130 dp height gives 227.5 + 0.5 = 228
        // px.
        if (AppUtils.isLargeScreen(this)) {
            double thumbWidth = screenDensity * 126 + 0.5;
            double thumbHeight = screenDensity * 130 + 0.5;
            BitmapDrawable thumb = createScaledDrawable(this, R.drawable.new_seek_thumb, (int) thumbWidth, (int) thumbHeight);
            fontSizeSeekBar.setThumb(thumb);
            double paddingValue = screenDensity * 40 + 0.5;
            int paddingInt = (int) paddingValue;
            fontSizeSeekBar.setPadding(paddingInt, 0, paddingInt, 0);
        } else {
            double thumbWidth = screenDensity * 250 + 0.5;
            double thumbHeight = screenDensity * 250 + 0.5;
            BitmapDrawable thumb = createScaledDrawable(this, R.drawable.new_seek_thumb, (int) thumbWidth, (int) thumbHeight);
            fontSizeSeekBar.setThumb(thumb);
            double paddingValue = screenDensity * 50 + 0.5;
            int paddingInt = (int) paddingValue;
            fontSizeSeekBar.setPadding(paddingInt, 0, paddingInt, 0);
        }


        // The stored size maps back to progress by subtracting 10, so "18" sets progress 8; with
        // nothing stored, the size comes from the layout's starting progress plus 10.
        if (sharedPref.contains("sampleFontSize")) {
            sampleFontSize = Integer.parseInt(sharedPref.getString("sampleFontSize", null));
            fontSizeSeekBar.setProgress(sampleFontSize - 10);
        } else {
            sampleFontSize = fontSizeSeekBar.getProgress() + 10;
        }
        samplePreviewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sampleFontSize);
        // Dragging updates only the field and the preview; the size is stored by a save path.
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                sampleFontSize = progress + 10;
                samplePreviewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sampleFontSize);
            }
        });

        // Attached after the stored interval is restored, so the restored text is not checked by
        // this watcher.
        progressStepInput.addTextChangedListener(progressStepWatcher);


        saveButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSaveSettings();
            }
        });

        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSaveSettings();
            }
        });

        // Validates the interval and the identifier rule, then decides whether anything differs
        // from preferences. If something does, it asks for confirmation and commits; otherwise it
        // leaves without writing. A ParseException from the row dates ends the handler silently.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Date startDate = new Date();
                Date endDate = new Date();
                try {
                    String value = progressStepInput.getText().toString();

                    // value为0时，提醒修改评分间隔
                    if (value.length() > 0) {
                        // Float.parseFloat treats "0", "0.0" and "00" as zero; text that is not a
                        // number throws NumberFormatException, which the ParseException catch does
                        // not handle.
                        if (Float.parseFloat(value) == 0) {
                            showMessage("评分间隔不能为0。");
                            progressStepInput.setText("0.5");
                            return;
                        } else {
                            // Rewrites the text in Float form, so "2" becomes "2.0" and "0.50"
                            // becomes "0.5"; the stored comparison below then uses this normalized
                            // text.
                            progressStepInput.setText(String.valueOf(Float.parseFloat(value)));
                        }
                    } else {
                        showMessage("评分间隔不能为空。");
                        progressStepInput.setText("0.5");
                        return;
                    }

                    //考生代号、姓名和学/工号必选其一
                    if ((!nameChecked) && (!codeNameChecked) && (!numChecked)) {
                        showMessage("考生代号、姓名和学/工号必须显示一个。");
                        return;
                    }


                    GlobalSetting globalSetting = (GlobalSetting) getApplication();

                    ArrayList<HashMap<String, Object>> mSortDetailList = null;

                    SimpleDateFormat mformat = new SimpleDateFormat("MM-dd HH:mm:ss");

                    // Only the first row's itemTime and itemEndTime are parsed with the MM-dd
                    // HH:mm:ss pattern; this handler needs both keys on that row, since toString
                    // is called on them directly.
                    mSortDetailList = globalSetting.rowList;
                    if ((mSortDetailList != null)) {
                        String bStart = "";
                        String bEnd = "";
                        // 只取第一项的起止时间
                        for (HashMap<String, Object> item : mSortDetailList) {
                            bStart = item.get("itemTime").toString();
                            bEnd = item.get("itemEndTime").toString();
                            break;
                        }
                        startDate = mformat.parse(bStart);
                        endDate = mformat.parse(bEnd);
                        long diff = endDate.getTime() - startDate.getTime();//这样得到的差值是毫秒级别
                        long l_minutes = diff / (1000 * 60);
                    }

                    //是否有变更？
                    boolean isChanged = false;
                    // Each stored string is compared with the current field as text, and a missing
                    // key counts as a change; booleans compare as "true" or "false" from
                    // String.valueOf.
                    SharedPreferences sharedPref = getSharedPreferences("user_info", Context.MODE_PRIVATE);

                    if (sharedPref.contains("progressStep")) {
                        if (!sharedPref.getString("progressStep", null).equals(progressStepInput.getText().toString())) {
                            isChanged = true;
                        }
                    } else {
                        isChanged = true;
                    }

                    if (sharedPref.contains("modelValue")) {
                        if (!sharedPref.getString("modelValue", null).equals(String.valueOf(modelValue))) {
                            isChanged = true;
                        }
                    } else {
                        isChanged = true;
                    }
                    if (sharedPref.contains("modelGroup")) {
                        if (!sharedPref.getString("modelGroup", null).equals(String.valueOf(modelGroupValue))) {
                            isChanged = true;
                        }
                    } else {
                        isChanged = true;
                    }
                    if (sharedPref.contains("modelValueStr_Scan")) {
                        if (!sharedPref.getString("modelValueStr_Scan", null).equals(String.valueOf(scanModeValue))) {
                            isChanged = true;
                        }
                    } else {
                        isChanged = true;
                    }
                    if (sharedPref.contains("showName")) {
                        if (!sharedPref.getString("showName", null).equals(String.valueOf(showNameValue))) {
                            isChanged = true;
                        }
                    } else {
                        isChanged = true;
                    }
                    if (sharedPref.contains("timePlan")) {
                        if (!sharedPref.getString("timePlan", "1").equals(timePlanValue)) {
                            isChanged = true;
                        }
                    } else {
                        isChanged = true;
                    }
                    if (sharedPref.contains("sampleFontSize")) {
                        // Font size is compared numerically, so a stored "18" and a field of 18
                        // match.
                        if (Integer.parseInt(sharedPref.getString("sampleFontSize", null)) != sampleFontSize) {
                            isChanged = true;
                        }
                    } else {
                        isChanged = true;
                    }

                    if (sharedPref.contains("imgCheck")) {
                        if (!sharedPref.getString("imgCheck", null).equals(String.valueOf(imgChecked))) {
                            isChanged = true;
                        }
                    } else {
                        isChanged = true;
                    }
                    if (sharedPref.contains("classCheck")) {
                        if (!sharedPref.getString("classCheck", null).equals(String.valueOf(classChecked))) {
                            isChanged = true;
                        }
                    } else {
                        isChanged = true;
                    }
                    if (sharedPref.contains("numCheck")) {
                        if (!sharedPref.getString("numCheck", null).equals(String.valueOf(numChecked))) {
                            isChanged = true;
                        }
                    } else {
                        isChanged = true;
                    }
                    if (sharedPref.contains("nameCheck")) {
                        if (!sharedPref.getString("nameCheck", null).equals(String.valueOf(nameChecked))) {
                            isChanged = true;
                        }
                    } else {
                        isChanged = true;
                    }
                    if (sharedPref.contains("codeNameCheck")) {
                        if (!sharedPref.getString("codeNameCheck", null).equals(String.valueOf(codeNameChecked))) {
                            isChanged = true;
                        }
                    } else {
                        isChanged = true;
                    }

                    if (sharedPref.contains("huliCheck")) {
                        if (!sharedPref.getString("huliCheck", null).equals(String.valueOf(huliChecked))) {
                            isChanged = true;
                        }
                    } else {
                        isChanged = true;
                    }

                    if (sharedPref.contains("studentHint")) {
                        if (!sharedPref.getString("studentHint", null).equals(studentHintInput.getText().toString())) {
                            isChanged = true;
                        }
                    } else {
                        // A missing hint key counts as a change only when the input is not empty.
                        if (!studentHintInput.getText().toString().equals("")) {
                            isChanged = true;
                        }
                    }

                    if (sharedPref.contains("teacherHint")) {
                        if (!sharedPref.getString("teacherHint", null).equals(teacherHintInput.getText().toString())) {
                            isChanged = true;
                        }
                    } else {
                        if (!teacherHintInput.getText().toString().equals("")) {
                            isChanged = true;
                        }
                    }

                    // Whenever the timer toggle has been set to 0 or 1, examSettingValue is
                    // rebuilt and the save is forced; with E_ID "A", the switch on and "45", it
                    // becomes "A,1,45". Only while timerSwitchValue is still -1 can the unchanged
                    // branch run.
                    if(timerSwitchValue==1){
                        examSettingValue=globalSetting.getLoginInfo().E_ID+","+"1"+","+examTimeInput.getText().toString().trim();
                        isChanged=true;
                    }else if(timerSwitchValue==0){
                        examSettingValue=globalSetting.getLoginInfo().E_ID+","+"0"+","+examTimeInput.getText().toString().trim();
                        isChanged=true;
                    }

                    // The caller passes an "activity" extra; the unchanged branch calls equals on
                    // it, so it must be present when ES_ID is set.
                    Intent intentCaller = getIntent();
                    String calledFrom = intentCaller.getStringExtra("activity");
                    if (isChanged) {
                        final Context context = SettingActivity.this;
                        // The hint texts are captured now; every other value is read when the user
                        // confirms.
                        final String studentHintText = studentHintInput.getText().toString();
                        final String teacherHintText = teacherHintInput.getText().toString();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context,3);
                        builder.setMessage("是否确认修改参数？");
                        builder.setTitle("提示");

                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences sharedPref = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                                // All listed keys go in one commit; this path does not write
                                // timerSwitch, SegmentSetTime or the reminder phrases and times.
                                sharedPref.edit().putString("progressStep", progressStepInput.getText().toString()).putString("modelValue", String.valueOf(modelValue)).putString("modelGroup", String.valueOf(modelGroupValue)).putString("studentHint", studentHintText).putString("teacherHint", teacherHintText).putString("showName", String.valueOf(showNameValue)).putString("sampleFontSize", String.valueOf(sampleFontSize)).putString("modelValueStr_Scan", String.valueOf(scanModeValue)).putString("timePlan", timePlanValue).putString("imgCheck", String.valueOf(imgChecked)).putString("classCheck", String.valueOf(classChecked)).putString("numCheck", String.valueOf(numChecked)).putString("nameCheck", String.valueOf(nameChecked)).putString("codeNameCheck", String.valueOf(codeNameChecked)).putString("huliCheck", String.valueOf(huliChecked)).putString(globalSetting.getLoginInfo().E_ID, examSettingValue).commit();

                                // After the commit, scan mode opens ScanScoreActivity and list
                                // mode opens MainActivity, and this screen finishes either way.
                                if (scanModeValue == 1) {

                                    Intent intent = new Intent(SettingActivity.this, ScanScoreActivity.class);
                                    startActivity(intent);

                                    SettingActivity.this.finish();
                                } else {
                                    Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                                    startActivity(intent);

                                    SettingActivity.this.finish();
                                }
                                SettingActivity.this.finish();
                            }
                        });

                        // Cancel only closes the dialog; nothing is written and the screen stays
                        // open.
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        // Nothing changed. When ES_ID is set, a "Scan" caller gets
                        // ScanScoreActivity with CLEAR_TOP, which brings back an existing instance
                        // and removes the activities above it. A "Response" caller gets
                        // ResponseActivity. The screen then finishes in every case.
                        if (!esIdMissing) {
                            if (calledFrom.equals("Scan")) {
                                Intent intent = new Intent(SettingActivity.this, ScanScoreActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            else if (calledFrom.equals("Response")){
                                Intent intent = new Intent(SettingActivity.this, ResponseActivity.class);
                                intentCaller.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intentCaller.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }else {
                                Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                                intentCaller.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intentCaller.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }
                        }
                       SettingActivity.this.finish();
                    }
                } catch (ParseException p) {

                }
            }
        });


        InputHelper.attach(SettingActivity.this,progressStepInput);
        InputHelper.attach(SettingActivity.this,studentHintInput);
        InputHelper.attach(SettingActivity.this,teacherHintInput);
    }

    /**
     * Returning true lets the inflated menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return true;
    }



    /**
     * shutdown releases the TTS engine bound in initSecondaryViews; the null check covers a screen
     * destroyed before that binding.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(textToSpeech != null) textToSpeech.shutdown();
    }

    /**
     * Enter never reaches this method because dispatchKeyEvent consumes it first; every key except
     * Back keeps the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back runs the full validate-and-save path, which closes the screen itself on
            // success; the key event is consumed here.
            validateAndSaveSettings();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Countdown input used when ES_ID is missing; its text becomes the second part of
     * segmentTimeValue.
     */
    public EditText countdownInput;

    /**
     * Keeps at most one decimal in examTimeInput: "45.67" is cut to "45.6" and the cursor is moved
     * to the end. The setText call runs this watcher again, which then finds nothing to cut.
     */
    public TextWatcher examTimeWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i("same", "afterTextChanged: ");
            String temp = s.toString();
            if (temp.length() > 0 && temp.indexOf(".") != -1) {//"496.89"
                if (temp.substring(temp.indexOf(".")).length() > 2) {
                    examTimeInput.setText(temp.substring(0, temp.indexOf(".") + 2));
                    examTimeInput.setSelection(temp.substring(0, temp.indexOf(".") + 2).length());
                }

            }
        }
    };
    /**
     * Keeps one decimal like the exam time watcher. If the third phrase still has its fixed prefix
     * and minutes suffix, the phrase is rebuilt around the new time, so typing "3" puts "3"
     * between that prefix and suffix.
     */
    public TextWatcher speakTime3Watcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String temp = s.toString();
            if (temp.length() > 0) {
            if (temp.indexOf(".") != -1) {//"496.89"
                if (temp.substring(temp.indexOf(".")).length() > 2) {
                    speakTime3Input.setText(temp.substring(0, temp.indexOf(".") + 2));
                    speakTime3Input.setSelection(temp.substring(0, temp.indexOf(".") + 2).length());
                }

            }
                // The phrase is built from the input after any cut above, so it always gets the
                // truncated time; a phrase the user has reworded is left alone.
                if (!speakSting3Input.getText().toString().equals("") && speakSting3Input.getText().toString().startsWith("距离考试结束还有") && speakSting3Input.getText().toString().endsWith("分钟")) {
                    speakSting3Input.setText("距离考试结束还有" + speakTime3Input.getText().toString() + "分钟");
                }
            }
        }
    };
    /**
     * Same rules as speakTime3Watcher, applied to the fourth time and its phrase.
     */
    public TextWatcher speakTime4Watcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String temp = s.toString();
            if (temp.length() > 0) {
            if (temp.indexOf(".") != -1) {//"496.89"
                if (temp.substring(temp.indexOf(".")).length() > 2) {
                    speakTime4Input.setText(temp.substring(0, temp.indexOf(".") + 2));
                    speakTime4Input.setSelection(temp.substring(0, temp.indexOf(".") + 2).length());
                }

            }
                if (!speakSting4Input.getText().toString().equals("") && speakSting4Input.getText().toString().startsWith("距离考试结束还有") && speakSting4Input.getText().toString().endsWith("分钟")) {
                    speakSting4Input.setText("距离考试结束还有" + speakTime4Input.getText().toString() + "分钟");
                }
            }
        }
    };
    /**
     * Allows two decimals in the scoring interval: "0.125" shows a message and becomes "0.12".
     * onTextChanged moves the cursor to the end on every change, including the one made by setText
     * here.
     */
    public TextWatcher progressStepWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            progressStepInput.setSelection(s.toString().length());

        }

        @Override
        public void afterTextChanged(Editable s) {
            String temp = s.toString();
            if (temp.length() > 0) {
                if (temp.indexOf(".") != -1) {//"496.89"
                    if (temp.substring(temp.indexOf(".")).length() > 3) {
                        showMessage("只能精确到二位小数。");
                        progressStepInput.setText(temp.substring(0, temp.indexOf(".") + 3));
                    }

                }
            }
        }
    };
    /**
     * Countdown rules: a value above 200 or below 0 loses its last character, so "2005" becomes
     * "200". Then more than one decimal is cut, so "12.34" becomes "12.3". Text starting with "."
     * skips both checks.
     */
    public TextWatcher countdownWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable
                                             arg0) {
            Log.i("same", "afterTextChanged: ");
            String temp = arg0.toString();
            if (temp.length() > 0 && temp.indexOf(".") != 0) {
                if (Float.valueOf(temp) > 200 || Float.valueOf(temp) < 0) {
                    showMessage("倒计时的值为2～200，请重新输入");
                    countdownInput.setText(temp.substring(0, temp.length()-1));
                    countdownInput.setSelection(temp.substring(0, temp.length()-1).length());
                }
                if (temp.indexOf(".") != -1) {//"496.89"
                if (temp.substring(temp.indexOf(".")).length() > 2) {
                    showMessage("只能精确到一位小数。");
                    countdownInput.setText(temp.substring(0, temp.indexOf(".") + 2));
                    countdownInput.setSelection(temp.substring(0, temp.indexOf(".") + 2).length());
                }
            }
            }
        }
    };
    /**
     * Shows a modal notice whose single button just closes it; the call returns at once, so
     * callers return right after it to stop their own flow.
     */
    public void showMessage(String message) {

        new AlertDialog.Builder(this,3)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                )
                .show();
    }

    // 将资源图片缩放为指定大小的BitmapDrawable
    public BitmapDrawable createScaledDrawable(Context theContext, int resourceId, int reqWidth, int reqHeight) {

        // The resource is decoded at its natural size and scaled with filtering to the requested
        // pixels, e.g. 252 x 260 for the large-screen thumb at density 2.0.
        Bitmap src = BitmapFactory.decodeResource(theContext.getResources(), resourceId);
        Bitmap bm = Bitmap.createScaledBitmap(src, reqWidth, reqHeight, true);

        BitmapDrawable bd = new BitmapDrawable(bm);
        // A bitmap reporting DENSITY_NONE gets the display's density as its target, so the
        // drawable's intrinsic size is taken against the screen density.
        if (bd.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
            bd.setTargetDensity(theContext.getResources().getDisplayMetrics());
        }
        return bd;

    }

    /**
     * Enter, both press and release, is consumed here and only hides the soft keyboard, so no
     * input receives it. getCurrentFocus() must be non-null whenever the input method is active.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
            if (manager.isActive()){
                manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Binds the first group of views and wires the TTS engine, the about and cancellation links,
     * and the timer segment with its stored SegmentSetTime. It also sets up keyboard-hide
     * normalisation, the check rows with their stored flags, and the speak buttons. It reads
     * esIdMissing, rootLayout and appSetting, so onCreate must set them first.
     */
    public final void initSecondaryViews() {
        LinearLayout groupLayout = null;

        imgCheckLayout = (LinearLayout) findViewById(R.id.img_check_layout);
        classCheckLayout = (LinearLayout) findViewById(R.id.class_check_layout);
        nameCheckLayout = (LinearLayout) findViewById(R.id.name_check_layout);
        numCheckLayout = (LinearLayout) findViewById(R.id.num_check_layout);
        restrictedLayout1 = (LinearLayout) findViewById(R.id.restricted_layout1);
        restrictedLayout2 = (LinearLayout) findViewById(R.id.restricted_layout2);

        codeNameCheckLayout = (LinearLayout) findViewById(R.id.codename_check_layout);

        dashboardLayout = (LinearLayout) findViewById(R.id.dashboard_layout);

        timerSettingLayout=(LinearLayout)findViewById(R.id.timer_setting_layout);
        // Initialisation finishes asynchronously. On success the language is set to Locale.CHINA;
        // missing or unsupported language data, or a failed init, shows the same long toast asking
        // to configure text to speech.
        textToSpeech=new TextToSpeech(this,new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {//数据初始化是否成功
                    int result = textToSpeech.setLanguage(Locale.CHINA);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(SettingActivity.this, "请到设置页面配置（文字转语音TTS）", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SettingActivity.this, "请到设置页面配置（文字转语音TTS）", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The about and cancellation rows each open their own screen and leave this one on the
        // stack below it.
        aboutLayout=(LinearLayout)findViewById(R.id.about_layout) ;
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
        cancellationLayout=(LinearLayout)findViewById(R.id.cancellation_layout);
        cancellationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, CancellationActivity.class);
                startActivity(intent);
            }
        });
        scanModeLayout = (LinearLayout) findViewById(R.id.scanMode_layout);
        listModeLayout= (LinearLayout) findViewById(R.id.nonScanMode_layout);

        autoGroupLayout = (LinearLayout) findViewById(R.id.auto_group_layout);
        manualGroupLayout = (LinearLayout) findViewById(R.id.manual_group_layout);

        timePlanText = (TextView) findViewById(R.id.time_plan_text);
        imgCheckIcon = (ImageView) findViewById(R.id.tuxiang_check_icon);
        classCheckIcon = (ImageView) findViewById(R.id.banji_check_icon);
        numCheckIcon = (ImageView) findViewById(R.id.xuehao_check_icon);
        nameCheckIcon = (ImageView) findViewById(R.id.name_check_icon);
        codeNameCheckIcon = (ImageView) findViewById(R.id.codename_check_icon);
        huliCheckIcon = (ImageView) findViewById(R.id.huli_check_icon);

        examTimeInput=(EditText)findViewById(R.id.set_exam_time_input);

        examTypeLayout=(LinearLayout)findViewById(R.id.exam_type_layout);
        examTypeLayout2=(LinearLayout)findViewById(R.id.exam_type_layout2);
        backgroundLayout=(RelativeLayout)findViewById(R.id.background_layout);
        restrictedLayout3=(LinearLayout)findViewById(R.id.restricted_layout3);
        groupLayout=(LinearLayout)findViewById(R.id.group_layout1);
        groupLayout=(LinearLayout)findViewById(R.id.group_layout2);
        restrictedLayout4=(LinearLayout)findViewById(R.id.restricted_layout4);
        restrictedLayout5= (LinearLayout) findViewById(R.id.restricted_layout5);
        findViewById(R.id.view_2);
        dividerView=(View)findViewById(R.id.view_3);
        findViewById(R.id.view_4);
        restrictedDivider=(View)findViewById(R.id.restricted_divider);

        timerTitleText=(TextView)findViewById(R.id.timer_title) ;
        timerSegment=(SegmentView)findViewById(R.id.timerSegment) ;
        countdownInput=(EditText)findViewById(R.id.countdown_input);
        countdownInput.addTextChangedListener(countdownWatcher);


        // Without ES_ID, the code-name row, restrictedLayout3, its divider and both exam type rows
        // are hidden, and restrictedLayout2 is forced visible. The timer area gets the
        // central_blue background with light title text.
        if (esIdMissing) {
            codeNameCheckLayout.setVisibility(View.GONE);
            restrictedLayout3.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);

            restrictedLayout2.setVisibility(View.VISIBLE);
            examTypeLayout.setVisibility(View.GONE);
            examTypeLayout2.setVisibility(View.GONE);
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.central_blue));
            timerTitleText.setTextColor(getResources().getColor(R.color.light));


        }
        // A present E_Type other than "1" hides both exam type rows; a null E_Type leaves them as
        // they are.
        if(appSetting.getLoginInfo().E_Type !=null){
            if(!appSetting.getLoginInfo().E_Type.equals("1")){
                examTypeLayout.setVisibility(View.GONE);
            }
        }

        if(appSetting.getLoginInfo().E_Type !=null){
            if(!appSetting.getLoginInfo().E_Type.equals("1")){
                examTypeLayout2.setVisibility(View.GONE);
            }
        }
        final SharedPreferences sharedPref = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Indexes 0, 1 and 2 are the timing modes stored as the first part of SegmentSetTime.
        timerSegment.addSegment("正计时",0);
        timerSegment.addSegment("倒计时",1);
        timerSegment.addSegment("不计时",2);

        if (sharedPref.contains("SegmentSetTime")) {
            String strSegTime=sharedPref.getString("SegmentSetTime", "0,10");
            // split with limit -1 keeps a trailing empty part, so "2," gives ["2", ""]; a value
            // without any comma throws on list.get(1). "1,15" selects index 1, shows the countdown
            // row and fills 15, and any first part other than "0" or "1" selects index 2.
            List<String> list = Arrays.asList(strSegTime.replace(" ", "").split(",", -1));
            if(list.get(0).equals("0")){
                timerSegment.getSegLeftText().setSelected(true);
                timerSegment.getSegRightText().setSelected(false);
                timerSettingLayout.setVisibility(View.GONE);
                timerSegment.setSelectedSegmentIndex(0);
            }else if(list.get(0).equals("1")){
                timerSegment.getSegLeftText().setSelected(false);
                timerSegment.getSegRightText().setSelected(true);
                timerSettingLayout.setVisibility(View.VISIBLE);
                timerSegment.setSelectedSegmentIndex(1);
            }else{
                timerSegment.getSegLeftText().setSelected(true);
                timerSegment.getSegRightText().setSelected(false);
                timerSettingLayout.setVisibility(View.GONE);
                timerSegment.setSelectedSegmentIndex(2);
            }
            // This setText also runs countdownWatcher on the stored number.
            countdownInput.setText(list.get(1));
            segmentTimeValue=strSegTime;
        } else {
            // On first run "0,10" is stored at once, so the save paths later compare against it.
            sharedPref.edit().putString("SegmentSetTime", "0,10").commit();
            segmentTimeValue ="0,10";
            countdownInput.setText("10");
            timerSegment.setSelectedSegmentIndex(0);
        }
        timerSegment.setOnSegmentViewClickListener(new SegmentView.OnSegmentViewClickListener() {
            @Override
            public void onSegmentClick(View v, int index) {
                // The pair is rebuilt from the current countdown text on each click, e.g. index 1
                // with "15" gives "1,15"; the save paths rebuild the second part from the input
                // again.
                segmentTimeValue=index+","+countdownInput.getText().toString();
                if (index == 0) {
                    timerSettingLayout.setVisibility(View.GONE);
                }else   if (index == 1) {
                    timerSettingLayout.setVisibility(View.VISIBLE);
                }else{
                    timerSettingLayout.setVisibility(View.GONE);
                }
            }
        });

        // The hide callback normalises the number fields: it removes a trailing dot, fills empty
        // fields, enforces ranges and cuts extra decimals.
        final SoftKeyboardHelper gh = new SoftKeyboardHelper(rootLayout);
        //监听键盘
        gh.setKeyboardStateListener(new SoftKeyboardHelper.KeyboardStateListener() {
            @Override
            public void onKeyboardShown(int mKeyboardHeight) {//软件盘显示
                Log.i("key","开");

            }
            @Override
            public void onKeyboardHidden() {//键盘隐藏
                // Focus moves to the root and examTimeInput becomes non-focusable, so it can be
                // edited again only through its click handler, which restores focusability.
                rootLayout.requestFocus();
                Log.i("key","关");
                examTimeInput.setFocusable(false);
                if(!esIdMissing) {
                    // A trailing dot is dropped, so "45." becomes "45", before the text is parsed.
                    if (examTimeInput.getText().toString().contains(".")) {
                        if (examTimeInput.getText().toString().indexOf(".") == examTimeInput.getText().toString().length() - 1) {
                            examTimeInput.setText(examTimeInput.getText().toString().replace(".", ""));
                        }
                    }
                    if (examTimeInput.getText().toString().equals("")) {
                        showMessage("倒计时不能为空");
                        examTimeInput.setText("1");
                    } else {
                        // A value outside 1 to 200 shows a message; values below 1 are set to "1"
                        // and values above 200 to "200". Extra decimals are then cut using the
                        // parsed value's text: 12.345 gives "12.345" and becomes "12.3", while 45
                        // gives "45.0" and is left alone.
                        double value = Double.parseDouble(examTimeInput.getText().toString());
                        if (!(value >= 1) || !(value <= 200)) {
                            showMessage("倒计时的值为1～200，请重新输入");
                            if (value < 1) {
                                examTimeInput.setText("1");
                            }else if (value > 200){
                                examTimeInput.setText("200");
                            }
                        }
                        String strValue=""+value;
                        if ((strValue.length() - strValue.indexOf(".")-1) > 1) {
                            double valueRe = Double.valueOf(strValue.substring(0, strValue.indexOf(".") + 2));
                            examTimeInput.setText(""+valueRe);
                        }
                    }

                    if (speakTime3Input.getText().toString().contains(".")) {
                        if (speakTime3Input.getText().toString().indexOf(".") == speakTime3Input.getText().toString().length() - 1) {
                            speakTime3Input.setText(speakTime3Input.getText().toString().replace(".", ""));
                        }
                    }
                    if (speakTime3Input.getText().toString().equals("")) {
                        showMessage("倒计时不能为空");
                        speakTime3Input.setText("1");
                    } else {
                        double value = Double.parseDouble(speakTime3Input.getText().toString());
                        // Reminder times accept 0.5 to 200, but values that fail the check while
                        // below 1 are reset to "1", so 0.3 becomes "1" while 0.7 passes unchanged.
                        if (!(value >= 0.5) || !(value <= 200)) {
                            showMessage("倒计时的值为0.5～200，请重新输入");
                            if (value < 1) {
                                speakTime3Input.setText("1");
                            }else if (value > 200){
                                speakTime3Input.setText("200");
                            }
                        }
                        String strValue=""+value;
                        if ((strValue.length() - strValue.indexOf(".")-1) > 1) {
                            double valueRe = Double.valueOf(strValue.substring(0, strValue.indexOf(".") + 2));
                            speakTime3Input.setText(""+valueRe);
                        }
                    }


                    if (speakTime4Input.getText().toString().contains(".")) {
                        if (speakTime4Input.getText().toString().indexOf(".") == speakTime4Input.getText().toString().length() - 1) {
                            speakTime4Input.setText(speakTime4Input.getText().toString().replace(".", ""));
                        }
                    }
                    if (speakTime4Input.getText().toString().equals("")) {
                        showMessage("倒计时不能为空");
                        speakTime4Input.setText("1");
                    } else {
                        double value = Double.parseDouble(speakTime4Input.getText().toString());
                        if (!(value >= 0.5) || !(value <= 200)) {
                            showMessage("倒计时的值为0.5～200，请重新输入");
                            if (value < 1) {
                                speakTime4Input.setText("1");
                            }else if (value > 200){
                                speakTime4Input.setText("200");
                            }
                        }
                        String strValue=""+value;
                        if ((strValue.length() - strValue.indexOf(".")-1) > 1) {
                            double valueRe = Double.valueOf(strValue.substring(0, strValue.indexOf(".") + 2));
                            speakTime4Input.setText(""+valueRe);
                        }
                    }


                }else{
                    // Without ES_ID only the countdown is normalised, with the same 1 to 200
                    // limits; its decimals are already limited by countdownWatcher.
                    if (countdownInput.getText().toString().contains(".")) {
                        if (countdownInput.getText().toString().indexOf(".") == countdownInput.getText().toString().length() - 1) {
                            countdownInput.setText(countdownInput.getText().toString().replace(".", ""));
                        }
                    }
                    if (countdownInput.getText().toString().equals("")) {
                        showMessage("倒计时不能为空");
                        countdownInput.setText("1");
                    } else {
                        float value = Float.valueOf(countdownInput.getText().toString());
                        if (!(value >= 1) || !(value <= 200)) {
                            showMessage("倒计时的值为1～200，请重新输入");
                            if (value < 1) {
                                countdownInput.setText("1");
                            }else if (value > 200){
                                countdownInput.setText("200");
                            }
                        }
                    }
                }
            }
        });

        // A click is the only way back into examTimeInput after a keyboard hide: it restores
        // focusability, takes focus and forces the soft keyboard up.
        examTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                examTimeInput.setFocusable(true);
                examTimeInput.setFocusableInTouchMode(true);
                examTimeInput.requestFocus();
                //弹出软键盘
                InputMethodManager inputMan = (InputMethodManager)SettingActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMan.showSoftInput(examTimeInput, InputMethodManager.SHOW_FORCED);
                inputMan.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);

            }
        });
        examTimeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        examTimeInput.addTextChangedListener(examTimeWatcher);
        // The image and class rows toggle freely between the two icons.
        imgCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgChecked){
                    imgChecked=false;
                    imgCheckIcon.setBackgroundResource(R.drawable.checkicon);
                }else{
                    imgChecked = true;
                    imgCheckIcon.setBackgroundResource(R.drawable.ok_icon);
                }
            }
        });


        classCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classChecked){
                    classChecked=false;
                    classCheckIcon.setBackgroundResource(R.drawable.checkicon);
                }else{
                    classChecked = true;
                    classCheckIcon.setBackgroundResource(R.drawable.ok_icon);
                }
            }
        });


        // The number, name and code-name rows can be switched off only while one of the other two
        // is on, so a click never turns off the last one showing. Switching one back on is always
        // allowed.
        numCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (numChecked){
                    if ((codeNameChecked) || (nameChecked)){
                        numChecked=false;
                        numCheckIcon.setBackgroundResource(R.drawable.checkicon);
                    }else{
                        showMessage("考生代号、姓名和学/工号必须显示一个。");
                    }
                }else{
                    numChecked = true;
                    numCheckIcon.setBackgroundResource(R.drawable.ok_icon);
                }
            }
        });


        nameCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameChecked){
                    if ((numChecked) || (codeNameChecked)){
                        nameChecked=false;
                        nameCheckIcon.setBackgroundResource(R.drawable.checkicon);
                    }else{
                        showMessage("考生代号、姓名和学/工号必须显示一个。");
                    }
                }else{
                    nameChecked = true;
                    nameCheckIcon.setBackgroundResource(R.drawable.ok_icon);
                }
            }
        });


        codeNameCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeNameChecked){
                    if ((numChecked) || (nameChecked)){
                        codeNameChecked=false;
                        codeNameCheckIcon.setBackgroundResource(R.drawable.checkicon);
                    }else{
                        showMessage("考生代号、姓名和学/工号必须显示一个。");
                    }

                }else{
                    codeNameChecked = true;
                    codeNameCheckIcon.setBackgroundResource(R.drawable.ok_icon);
                }
            }
        });



        // The huli flag is toggled by tapping its icon itself, not a surrounding row.
        huliCheckIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (huliChecked){
                    huliChecked=false;
                    huliCheckIcon.setBackgroundResource(R.drawable.checkicon);
                }else{
                    huliChecked = true;
                    huliCheckIcon.setBackgroundResource(R.drawable.ok_icon);
                }
            }
        });

        // 读取各字段是否显示
        if (sharedPref.contains("imgCheck")) {
            // Any stored value other than "false" counts as true. Missing keys default to off for
            // image, class, code name and huli, and to on for number and name, so a first run
            // already satisfies the identifier rule.
            if (sharedPref.getString("imgCheck", null).equals("false")) {
                imgCheckIcon.setBackgroundResource(R.drawable.checkicon);
                imgChecked = false;
            } else {
                imgCheckIcon.setBackgroundResource(R.drawable.ok_icon);
                imgChecked = true;
            }
        } else {
            imgCheckIcon.setBackgroundResource(R.drawable.checkicon);
            imgChecked = false;
        }


        if (sharedPref.contains("classCheck")) {
            if (sharedPref.getString("classCheck", null).equals("false")) {
                classCheckIcon.setBackgroundResource(R.drawable.checkicon);
                classChecked = false;
            } else {
                classCheckIcon.setBackgroundResource(R.drawable.ok_icon);
                classChecked = true;
            }
        } else {
            classCheckIcon.setBackgroundResource(R.drawable.checkicon);
            classChecked = false;
        }
        if (sharedPref.contains("numCheck")) {
            if (sharedPref.getString("numCheck", null).equals("false")) {
                numCheckIcon.setBackgroundResource(R.drawable.checkicon);
                numChecked = false;
            } else {
                numCheckIcon.setBackgroundResource(R.drawable.ok_icon);
                numChecked = true;
            }
        } else {
            numCheckIcon.setBackgroundResource(R.drawable.ok_icon);
            numChecked = true;
        }
        if (sharedPref.contains("nameCheck")) {
            if (sharedPref.getString("nameCheck", null).equals("false")) {
                nameCheckIcon.setBackgroundResource(R.drawable.checkicon);
                nameChecked = false;
            } else {
                nameCheckIcon.setBackgroundResource(R.drawable.ok_icon);
                nameChecked = true;
            }
        } else {
            nameCheckIcon.setBackgroundResource(R.drawable.ok_icon);
            nameChecked = true;
        }
        if (sharedPref.contains("codeNameCheck")) {
            if (sharedPref.getString("codeNameCheck", null).equals("false")) {
                codeNameCheckIcon.setBackgroundResource(R.drawable.checkicon);
                codeNameChecked = false;
            } else {
                codeNameCheckIcon.setBackgroundResource(R.drawable.ok_icon);
                codeNameChecked = true;
            }
        } else {
            codeNameCheckIcon.setBackgroundResource(R.drawable.checkicon);
            codeNameChecked = false;
        }
        if (sharedPref.contains("huliCheck")) {
            if (sharedPref.getString("huliCheck", null).equals("false")) {
                huliCheckIcon.setBackgroundResource(R.drawable.checkicon);
                huliChecked = false;
            } else {
                huliCheckIcon.setBackgroundResource(R.drawable.ok_icon);
                huliChecked = true;
            }
        } else {
            huliCheckIcon.setBackgroundResource(R.drawable.checkicon);
            huliChecked = false;
        }

        speakButton1= (ImageView) findViewById(R.id.two_string_set_1);
        speakButton2= (ImageView) findViewById(R.id.two_string_set_2);
        speakButton3= (ImageView) findViewById(R.id.two_string_set_3);
        speakButton4= (ImageView) findViewById(R.id.two_string_set_4);

        // Speaks the trimmed student hint, or the input's hint text when the field is blank, with
        // QUEUE_FLUSH cutting off anything still being spoken.
        speakButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(textToSpeech!=null){
                    if(!studentHintInput.getText().toString().trim().equals("")){
                        textToSpeech.speak(studentHintInput.getText().toString().trim(),TextToSpeech.QUEUE_FLUSH,null);
                    }else{
                        if(!studentHintInput.getHint().toString().equals("")){
                            textToSpeech.speak(studentHintInput.getHint().toString(),TextToSpeech.QUEUE_FLUSH,null);
                        }
                    }
                }
            }
        });
        // The teacher hint and the two phrase buttons follow the same pattern, checking the
        // untrimmed text for emptiness and speaking the trimmed text.
        speakButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(textToSpeech!=null){
                    if(!teacherHintInput.getText().toString().equals("")){
                        textToSpeech.speak(teacherHintInput.getText().toString().trim(),TextToSpeech.QUEUE_FLUSH,null);
                    }else{
                        if(!teacherHintInput.getHint().toString().equals("")){
                            textToSpeech.speak(teacherHintInput.getHint().toString(),TextToSpeech.QUEUE_FLUSH,null);
                        }
                    }
                }
            }
        });
        speakButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(textToSpeech!=null){
                    if(!speakSting3Input.getText().toString().equals("")){
                        textToSpeech.speak(speakSting3Input.getText().toString().trim(),TextToSpeech.QUEUE_FLUSH,null);
                    }else{
                        if(!speakSting3Input.getHint().toString().equals("")){
                            textToSpeech.speak(speakSting3Input.getHint().toString(),TextToSpeech.QUEUE_FLUSH,null);
                        }
                    }
                }
            }
        });
        speakButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(textToSpeech!=null){
                    if(!speakSting4Input.getText().toString().equals("")){
                        textToSpeech.speak(speakSting4Input.getText().toString().trim(),TextToSpeech.QUEUE_FLUSH,null);
                    }else{
                        if(!speakSting4Input.getHint().toString().equals("")){
                            textToSpeech.speak(speakSting4Input.getHint().toString(),TextToSpeech.QUEUE_FLUSH,null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Full save used by both save rows and Back. It validates the timing fields for the current
     * mode, the scoring interval, the reminder times and the identifier rule, stopping at the
     * first failure with a message and a reset value. It then compares every field with
     * preferences and, if anything differs, commits all keys and opens the next screen from
     * E_Type, IsVirtual and scanModeValue.
     */
    public final void validateAndSaveSettings() {
        Date startDate;
        Date endDate;
        try {

            // With ES_ID present, the exam time must be 1 to 200 and each reminder time 0.5 to
            // 200; each failure returns, so one press reports only the first problem.
            if (!esIdMissing) {
                if (examTimeInput.getText().toString().equals("")) {
                    showMessage("倒计时不能为空");
                    examTimeInput.setText("1");
                    return;
                } else {
                    Double value = Double.valueOf(examTimeInput.getText().toString());
                    if (!(value >= 1) || !(value <= 200)) {
                        showMessage("倒计时的值为1～200，请重新输入");
                        if (value < 1) {
                            examTimeInput.setText("1");
                        }else if (value > 200){
                            examTimeInput.setText("200");
                        }
                        return;
                    }
                }


                // Text starting with a dot, such as ".5", is treated as empty and reset to "1";
                // the fourth time resets to "5" instead.
                if (speakTime3Input.getText().toString().length() <= 0 || speakTime3Input.getText().toString().indexOf(".") == 0) {
                    showMessage("倒计时不能为空。");
                    speakTime3Input.setText("1");
                    return;
                }
                Double time3Value = Double.valueOf(speakTime3Input.getText().toString());
                if (!(time3Value >= 0.5) || !(time3Value <= 200)) {
                    showMessage("倒计时的值为0.5～200，请重新输入");
                    if (time3Value < 1) {
                        speakTime3Input.setText("1");
                    }else if (time3Value > 200){
                        speakTime3Input.setText("200");
                    }
                    return;
                }

                if (speakTime4Input.getText().toString().length() <= 0 || speakTime4Input.getText().toString().indexOf(".") == 0) {
                    showMessage("倒计时不能为空。");
                    speakTime4Input.setText("5");
                    return;
                }
                Double time4Value = Double.valueOf(speakTime4Input.getText().toString());
                if (!(time4Value >= 0.5) || !(time4Value <= 200)) {
                    showMessage("倒计时的值为0.5～200，请重新输入");
                    if (time4Value < 1) {
                        speakTime4Input.setText("1");
                    }else if (time4Value > 200){
                        speakTime4Input.setText("200");
                    }
                    return;
                }
            }else {
                // Without ES_ID only the countdown is checked, with the same 1 to 200 limits.
                if (countdownInput.getText().toString().equals("")) {
                    showMessage("倒计时不能为空");
                    countdownInput.setText("1");
                    return;
                } else {
                    Float value = Float.valueOf(countdownInput.getText().toString());
                    if (!(value >= 1) || !(value <= 200)) {
                        showMessage("倒计时的值为1～200，请重新输入");
                        if (value < 1) {
                            countdownInput.setText("1");
                        }else if (value > 200){
                            countdownInput.setText("200");
                        }
                        return;
                    }
                }
            }


            String value = progressStepInput.getText().toString();
            // value为0时，提醒修改评分间隔
            if (value.length() > 0 && value.indexOf(".") != 0) {
                float value1 = Float.parseFloat(value);
                if (value1 == 0) {
                    showMessage("评分间隔不能为零。");
                    progressStepInput.setText("0.5");
                    return;
                }
            } else {
                showMessage("评分间隔不能为空。");
                progressStepInput.setText("0.5");
                return;

            }
            // The interval must lie in 0.01 to 100: "150" becomes "100" and "0.001" becomes
            // "0.01", each with a message and no save, so the user presses again to store the
            // corrected value.
            if(100 < Double.valueOf(progressStepInput.getText().toString()) || Double.valueOf(progressStepInput.getText().toString()) < 0.01){
                if(100 < Double.valueOf(progressStepInput.getText().toString())){
                    progressStepInput.setText("100");
                }else if(Double.valueOf(progressStepInput.getText().toString()) < 0.01){
                    progressStepInput.setText("0.01");
                }
                showMessage("评分间隔范围为0.01-100。");
                return;
            }
            // Writing the same text back runs progressStepWatcher, which moves the cursor to the
            // end.
            progressStepInput.setText(value);

            // The reminder times are checked for emptiness again here; when ES_ID is missing, this
            // is the only check they get.
            String value2 = speakTime4Input.getText().toString();
            String value3 = speakTime3Input.getText().toString();

            if (value2.length() <= 0 || value2.indexOf(".") == 0) {
                showMessage("倒计时不能为空。");
                speakTime4Input.setText("5");
                return;
            }
            if (value3.length() <= 0 || value3.indexOf(".") == 0) {
                showMessage("倒计时不能为空。");
                speakTime3Input.setText("1");
                return;
            }


            //考生代号、姓名和学/工号必选其一
            if ((!numChecked) && (!nameChecked) && (!codeNameChecked)) {
                showMessage("考生代号、姓名和学/工号必须显示一个。");
                return;
            }


            GlobalSetting globalSetting = (GlobalSetting) getApplication();

                ArrayList<HashMap<String, Object>> mSortDetailList = null;

                startDate = new Date();
                endDate = new Date();

                SimpleDateFormat mformat = new SimpleDateFormat("MM-dd HH:mm:ss");

                mSortDetailList = globalSetting.rowList;
                // Only the first row is read. Its dates are parsed only when both keys are present
                // and non-empty, and a ParseException skips the save and navigation silently.
                if ((mSortDetailList != null)) {
                    String bStart = "";
                    String bEnd = "";
                    // 只看第一项的起止时间
                    for (HashMap<String, Object> map : mSortDetailList) {
                        if (map.get("itemTime") != null && map.get("itemEndTime") != null) {
                            bStart = map.get("itemTime").toString();
                            bEnd = map.get("itemEndTime").toString();
                        }
                        break;
                    }
                    if ((!bStart.equals("")) && (!bEnd.equals(""))) {
                        startDate = mformat.parse(bStart);
                        endDate = mformat.parse(bEnd);
                    }
                    long diff = endDate.getTime() - startDate.getTime();//这样得到的差值是毫秒级别
                    long l_minutes = diff / (1000 * 60);
                }

                //是否有变更？
                boolean isChanged = false;
                SharedPreferences sharedPref = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                if (sharedPref.contains("progressStep")) {
                    if (!sharedPref.getString("progressStep", null).equals(progressStepInput.getText().toString())) {
                        isChanged = true;
                    }
                } else {
                    isChanged = true;
                }

                if (sharedPref.contains("modelValue")) {
                    if (!sharedPref.getString("modelValue", null).equals(String.valueOf(modelValue))) {
                        isChanged = true;
                    }
                } else {
                    isChanged = true;
                }
                if (sharedPref.contains("modelGroup")) {
                    if (!sharedPref.getString("modelGroup", null).equals(String.valueOf(modelGroupValue))) {
                        isChanged = true;
                    }
                } else {
                    isChanged = true;
                }
                if (sharedPref.contains("modelValueStr_Scan")) {
                    if (!sharedPref.getString("modelValueStr_Scan", null).equals(String.valueOf(scanModeValue))) {
                        isChanged = true;
                    }
                } else {
                    isChanged = true;
                }
                if (sharedPref.contains("showName")) {
                    if (!sharedPref.getString("showName", null).equals(String.valueOf(showNameValue))) {
                        isChanged = true;
                    }
                } else {
                    isChanged = true;
                }


                if (sharedPref.contains("timePlan")) {
                    if (!sharedPref.getString("timePlan", "1").equals(timePlanValue)) {
                        isChanged = true;
                    }
                } else {
                    isChanged = true;
                }

                // String.equals against the Editable from getText() is false, so the pair is
                // always rebuilt from the current countdown text: "1,10" with the input showing
                // "15" becomes "1,15".
                List<String> list = Arrays.asList(segmentTimeValue.replace(" ", "").split(",", -1));
                if (!list.get(1).equals(countdownInput.getText())) {
                    segmentTimeValue=list.get(0).toString()+","+countdownInput.getText().toString();
                }

                if (sharedPref.contains("SegmentSetTime")) {
                    if (!sharedPref.getString("SegmentSetTime", "0,10").equals(segmentTimeValue)) {
                        isChanged = true;
                    }
                } else {
                    isChanged = true;
                }

                if (sharedPref.contains("sampleFontSize")) {
                    if (Integer.parseInt(sharedPref.getString("sampleFontSize", null)) != sampleFontSize) {
                        isChanged = true;
                    }
                } else {
                    isChanged = true;
                }

                if (sharedPref.contains("imgCheck")) {
                    if (!sharedPref.getString("imgCheck", null).equals(String.valueOf(imgChecked))) {
                        isChanged = true;
                    }
                } else {
                    isChanged = true;
                }
                if (sharedPref.contains("classCheck")) {
                    if (!sharedPref.getString("classCheck", null).equals(String.valueOf(classChecked))) {
                        isChanged = true;
                    }
                } else {
                    isChanged = true;
                }
                if (sharedPref.contains("numCheck")) {
                    if (!sharedPref.getString("numCheck", null).equals(String.valueOf(numChecked))) {
                        isChanged = true;
                    }
                } else {
                    isChanged = true;
                }
                if (sharedPref.contains("nameCheck")) {
                    if (!sharedPref.getString("nameCheck", null).equals(String.valueOf(nameChecked))) {
                        isChanged = true;
                    }
                } else {
                    isChanged = true;
                }
                if (sharedPref.contains("codeNameCheck")) {
                    if (!sharedPref.getString("codeNameCheck", null).equals(String.valueOf(codeNameChecked))) {
                        isChanged = true;
                    }
                } else {
                    isChanged = true;
                }

                if (sharedPref.contains("huliCheck")) {
                    if (!sharedPref.getString("huliCheck", null).equals(String.valueOf(huliChecked))) {
                        isChanged = true;
                    }
                } else {
                    isChanged = true;
                }

                String studentHintText = studentHintInput.getText().toString();
                if (sharedPref.contains("studentHint")) {
                    if (!sharedPref.getString("studentHint", null).equals(studentHintText)) {
                        isChanged = true;
                    }
                } else {
                    if (!studentHintText.equals("")) {
                        isChanged = true;
                    }
                }

                final String teacherHintText = teacherHintInput.getText().toString();
                if (sharedPref.contains("teacherHint")) {
                    if (!sharedPref.getString("teacherHint", null).equals(teacherHintText)) {
                        isChanged = true;
                    }
                } else {
                    if (!teacherHintText.equals("")) {
                        isChanged = true;
                    }
                }

                // Phrases and reminder times count as changed when the stored text differs, or
                // when no key exists and the input is not empty.
                if(!sharedPref.contains("speakSting3")){
                    if (!speakSting3Input.getText().toString().equals("")) {
                        isChanged = true;
                    }
                }else{
                    if (!sharedPref.getString("speakSting3", null).equals(speakSting3Input.getText().toString())) {
                        isChanged = true;
                    }
                }

                if(!sharedPref.contains("speakSting4")){
                    if (!speakSting4Input.getText().toString().equals("")) {
                        isChanged = true;
                    }
                }else{
                    if (!sharedPref.getString("speakSting4", null).equals(speakSting4Input.getText().toString())) {
                        isChanged = true;
                    }
                }

                if(!sharedPref.contains("speakTime3")){
                    if (!speakTime3Input.getText().toString().equals("")) {
                        isChanged = true;
                    }
                }else{
                    if (!sharedPref.getString("speakTime3", null).equals(speakTime3Input.getText().toString())) {
                        isChanged = true;
                    }
                }

                if(!sharedPref.contains("speakTime4")){
                    if (!speakTime4Input.getText().toString().equals("")) {
                        isChanged = true;
                    }
                }else{
                    if (!sharedPref.getString("speakTime4", null).equals(speakTime4Input.getText().toString())) {
                        isChanged = true;
                    }
                }

                // Captured once so the single commit below writes exactly what was compared.
                final String speakTime3 =speakTime3Input.getText().toString() ;
                final String speakTime4 =speakTime4Input.getText().toString() ;

                final String speakSting3=speakSting3Input.getText().toString();
                final String speakSting4=speakSting4Input.getText().toString();


                // 为空、0或1时记为2
                String str="" ;
                if(examTimeInput.getText().toString().trim().equals("") || (examTimeInput.getText().toString().trim().equals("0") ||  (examTimeInput.getText().toString().trim().equals("1")))){
                    str="2";
                }else{
                    str=examTimeInput.getText().toString().trim();
                }
                // With E_ID "A", the switch on and the field showing "45", examSettingValue
                // becomes "A,1,45".
                if(timerSwitchValue==1){
                    examSettingValue=globalSetting.getLoginInfo().E_ID+","+"1"+","+str;
                    isChanged=true;
                }else if(timerSwitchValue==0){
                    examSettingValue=globalSetting.getLoginInfo().E_ID+","+"0"+","+str;
                    isChanged=true;
                }

            Intent intentCaller = getIntent();
            String calledFrom = intentCaller.getStringExtra("activity");



                if (isChanged) {
                    // A last guard on the interval: above 100 stores "100", below 0.01 stores
                    // "0.5", otherwise the text as typed; after the range check above, normal
                    // input passes through unchanged.
                    final String prosValue = Double.valueOf(progressStepInput.getText().toString()) > 100 ? "100": Double.valueOf(progressStepInput.getText().toString()) < 0.01 ? "0.5" : progressStepInput.getText().toString();
                    // This commit writes every setting key together, including timerSwitch,
                    // SegmentSetTime, the exam entry and the reminder phrases and times.
                    sharedPref.edit().putString("progressStep",prosValue).putString("modelValue", String.valueOf(modelValue)).putString("modelGroup", String.valueOf(modelGroupValue)).putString("studentHint", studentHintText).putString("teacherHint", teacherHintText).putString("showName", String.valueOf(showNameValue)).putString("sampleFontSize", String.valueOf(sampleFontSize)).putString("modelValueStr_Scan", String.valueOf(scanModeValue)).putString("timePlan", timePlanValue).putString("imgCheck", String.valueOf(imgChecked)).putString("classCheck", String.valueOf(classChecked)).putString("numCheck", String.valueOf(numChecked)).putString("nameCheck", String.valueOf(nameChecked)).putString("codeNameCheck", String.valueOf(codeNameChecked)).putString("huliCheck", String.valueOf(huliChecked)).putString("timerSwitch",String.valueOf(timerSwitchValue)).putString(globalSetting.getLoginInfo().E_ID, examSettingValue).putString("SegmentSetTime", segmentTimeValue).putString("speakSting3", speakSting3).putString("speakSting4", speakSting4).putString("speakTime3", speakTime3).putString("speakTime4", speakTime4).commit();

                    // E_Type "2" with IsVirtual "0" goes to ScanScoreActivity in scan mode and to
                    // ResponseActivity with CLEAR_TOP otherwise. Other exams go to
                    // ScanScoreActivity or MainActivity when E_Type is "1", and to
                    // ResponseActivity in both modes otherwise. Without ES_ID no screen is opened,
                    // and E_Type must be set here.
                    if(!esIdMissing){
                        if( globalSetting.getLoginInfo().E_Type.equals("2")&&globalSetting.getLoginInfo().IsVirtual!=null&&globalSetting.getLoginInfo().IsVirtual.equals("0")){
                            if (scanModeValue == 1) {
                                startActivity(new Intent(SettingActivity.this, ScanScoreActivity.class));
                                SettingActivity.this.finish();
                            } else {
                                Intent intent = new Intent(SettingActivity.this, ResponseActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                SettingActivity.this.finish();
                            }
                        }else{
                            if(scanModeValue==1){
                                if(globalSetting.getLoginInfo().E_Type.equals("1")) {
                                    startActivity(new Intent(SettingActivity.this, ScanScoreActivity.class));
                                    SettingActivity.this.finish();
                                }else{
                                    startActivity(new Intent(SettingActivity.this, ResponseActivity.class));
                                    SettingActivity.this.finish();
                                }
                            }else{
                                if(globalSetting.getLoginInfo().E_Type.equals("1")) {
                                    startActivity(new Intent(SettingActivity.this, MainActivity.class));
                                    finish();
                                }else{
                                    startActivity(new Intent(SettingActivity.this, ResponseActivity.class));
                                    finish();
                                }
                            }
                        }
                    }
                    // finish() after the branches also closes the screen when ES_ID is missing and
                    // no next screen was started.
                    SettingActivity.this.finish();
                } else {
                    if(!esIdMissing){
                        // Nothing changed: a "Scan" caller is brought back with CLEAR_TOP, and the
                        // screen finishes either way, returning to whatever is below it.
                        if (calledFrom.equals("Scan")) {
                            Intent intent = new Intent(SettingActivity.this, ScanScoreActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                            intentCaller.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intentCaller.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                    }
                    SettingActivity.this.finish();
                }

        } catch (ParseException p) {

        }
    }

    /**
     * Save run on logout. It applies the same interval check, identifier rule and change test as
     * the main save, but has no timing range checks and no navigation. Its key set is narrower,
     * leaving out huliCheck and the reminder phrases and times. It finishes the screen unless a
     * check returns early.
     */
    public final void saveSettingsSilently() {
        try {
            String value = progressStepInput.getText().toString();
            // Here a zero interval shows the message, resets to "0.5" and carries on, so "0" is
            // saved as "0.5"; an empty interval stops the save.
            if (value.length() > 0) {
                float value1 = Float.parseFloat(value);
                if (value1 == 0) {
                    showMessage("评分间隔不能为0。");
                    progressStepInput.setText("0.5");
                } else {
                    progressStepInput.setText(value);
                }
            } else {
                showMessage("评分间隔不能为空。");
                progressStepInput.setText("0.5");
                return;
            }

            //考生代号、姓名和学/工号必选其一
            if ((!numChecked) && (!nameChecked) && (!codeNameChecked)) {
                showMessage("考生代号、姓名和学/工号必须显示一个。");
                return;
            }

            GlobalSetting globalSetting = (GlobalSetting) getApplication();

            ArrayList<HashMap<String, Object>> mSortDetailList = null;

            Date startDate = new Date();
            Date endDate = new Date();

            SimpleDateFormat mformat = new SimpleDateFormat("MM-dd HH:mm:ss");

            mSortDetailList = globalSetting.rowList;
            if ((mSortDetailList != null)) {
                String bStart = "";
                String bEnd = "";
                // 只看第一项的起止时间
                for (HashMap<String, Object> map : mSortDetailList) {
                    if (map.get("itemTime") != null && map.get("itemEndTime") != null) {
                        bStart = map.get("itemTime").toString();
                        bEnd = map.get("itemEndTime").toString();
                    }
                    break;
                }
                // As in the save above, both dates are parsed only when neither string is empty. A
                // ParseException here skips both the write and finish().
                if ((!bStart.equals("")) && (!bEnd.equals(""))) {
                    startDate = mformat.parse(bStart);
                    endDate = mformat.parse(bEnd);
                }
                long diff = endDate.getTime() - startDate.getTime();//这样得到的差值是毫秒级别
                long l_minutes = diff / (1000 * 60);
            }

            //是否有变更？
            boolean isChanged = false;
            SharedPreferences sharedPref = getSharedPreferences("user_info", Context.MODE_PRIVATE);
            if (sharedPref.contains("progressStep")) {
                if (!sharedPref.getString("progressStep", null).equals(progressStepInput.getText().toString())) {
                    isChanged = true;
                }
            } else {
                isChanged = true;
            }

            if (sharedPref.contains("modelValue")) {
                if (!sharedPref.getString("modelValue", null).equals(String.valueOf(modelValue))) {
                    isChanged = true;
                }
            } else {
                isChanged = true;
            }
            if (sharedPref.contains("modelGroup")) {
                if (!sharedPref.getString("modelGroup", null).equals(String.valueOf(modelGroupValue))) {
                    isChanged = true;
                }
            } else {
                isChanged = true;
            }
            if (sharedPref.contains("modelValueStr_Scan")) {
                if (!sharedPref.getString("modelValueStr_Scan", null).equals(String.valueOf(scanModeValue))) {
                    isChanged = true;
                }
            } else {
                isChanged = true;
            }
            if (sharedPref.contains("showName")) {
                if (!sharedPref.getString("showName", null).equals(String.valueOf(showNameValue))) {
                    isChanged = true;
                }
            } else {
                isChanged = true;
            }


            if (sharedPref.contains("timePlan")) {
                if (!sharedPref.getString("timePlan", "1").equals(timePlanValue)) {
                    isChanged = true;
                }
            } else {
                isChanged = true;
            }

            List<String> list = Arrays.asList(segmentTimeValue.replace(" ", "").split(",", -1));
            if (!list.get(1).equals(countdownInput.getText())) {
                segmentTimeValue=list.get(0).toString()+","+countdownInput.getText().toString();
            }

            if (sharedPref.contains("SegmentSetTime")) {
                if (!sharedPref.getString("SegmentSetTime", "0,10").equals(segmentTimeValue)) {
                    isChanged = true;
                }
            } else {
                isChanged = true;
            }

            if (sharedPref.contains("sampleFontSize")) {
                if (Integer.parseInt(sharedPref.getString("sampleFontSize", null)) != sampleFontSize) {
                    isChanged = true;
                }
            } else {
                isChanged = true;
            }

            if (sharedPref.contains("imgCheck")) {
                if (!sharedPref.getString("imgCheck", null).equals(String.valueOf(imgChecked))) {
                    isChanged = true;
                }
            } else {
                isChanged = true;
            }
            if (sharedPref.contains("classCheck")) {
                if (!sharedPref.getString("classCheck", null).equals(String.valueOf(classChecked))) {
                    isChanged = true;
                }
            } else {
                isChanged = true;
            }
            if (sharedPref.contains("numCheck")) {
                if (!sharedPref.getString("numCheck", null).equals(String.valueOf(numChecked))) {
                    isChanged = true;
                }
            } else {
                isChanged = true;
            }
            if (sharedPref.contains("nameCheck")) {
                if (!sharedPref.getString("nameCheck", null).equals(String.valueOf(nameChecked))) {
                    isChanged = true;
                }
            } else {
                isChanged = true;
            }
            if (sharedPref.contains("codeNameCheck")) {
                if (!sharedPref.getString("codeNameCheck", null).equals(String.valueOf(codeNameChecked))) {
                    isChanged = true;
                }
            } else {
                isChanged = true;
            }

            String studentHintText = studentHintInput.getText().toString();
            if (sharedPref.contains("studentHint")) {
                if (!sharedPref.getString("studentHint", null).equals(studentHintText)) {
                    isChanged = true;
                }
            } else {
                if (!studentHintText.equals("")) {
                    isChanged = true;
                }
            }

            String teacherHintText = teacherHintInput.getText().toString();
            if (sharedPref.contains("teacherHint")) {
                if (!sharedPref.getString("teacherHint", null).equals(teacherHintText)) {
                    isChanged = true;
                }
            } else {
                if (!teacherHintText.equals("")) {
                    isChanged = true;
                }
            }

            String str="" ;
            // Only an empty exam time is replaced by "2" here; "0" and "1" are stored as typed.
            if(examTimeInput.getText().toString().trim().equals("")){
                str="2";
            }else{
                str=examTimeInput.getText().toString().trim();
            }
            if(timerSwitchValue==1){
                examSettingValue=globalSetting.getLoginInfo().E_ID+","+"1"+","+str;
                isChanged=true;
            }else if(timerSwitchValue==0){
                examSettingValue=globalSetting.getLoginInfo().E_ID+","+"0"+","+str;
                isChanged=true;
            }


            Intent intentCaller = getIntent();
            String calledFrom = intentCaller.getStringExtra("activity");
            if (isChanged) {
                // Values above 100 are stored as "100" and below 0.01 as "0.5", since this path
                // has no range check before it.
                String prosValue = Double.valueOf(progressStepInput.getText().toString()) > 100 ? "100": Double.valueOf(progressStepInput.getText().toString()) < 0.01 ? "0.5" : progressStepInput.getText().toString();

                    sharedPref.edit().putString("progressStep",prosValue).putString("modelValue", String.valueOf(modelValue)).putString("modelGroup", String.valueOf(modelGroupValue)).putString("studentHint", studentHintText).putString("teacherHint", teacherHintText).putString("showName", String.valueOf(showNameValue)).putString("sampleFontSize", String.valueOf(sampleFontSize)).putString("modelValueStr_Scan", String.valueOf(scanModeValue)).putString("timePlan", timePlanValue).putString("imgCheck", String.valueOf(imgChecked)).putString("classCheck", String.valueOf(classChecked)).putString("numCheck", String.valueOf(numChecked)).putString("nameCheck", String.valueOf(nameChecked)).putString("codeNameCheck", String.valueOf(codeNameChecked)).putString("timerSwitch",String.valueOf(timerSwitchValue)).putString(globalSetting.getLoginInfo().E_ID, examSettingValue).putString("SegmentSetTime", segmentTimeValue).commit();
            }

            // The screen finishes whether or not anything was written; the logout handler then
            // opens LoginActivity.
            finish();

        } catch (ParseException p) {

        }
    }
}
