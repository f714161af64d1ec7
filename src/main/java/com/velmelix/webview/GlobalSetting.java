/*
 * Holds process-wide session and exam state (login info, token, plan, student and question lists,
 * mark sheets, row maps) in public fields with plain accessors, and tracks whether the app is in
 * the foreground by counting started activities. When that count falls to zero it marks the app as
 * in background, copies latestTime into savedTime, stamps backgroundTime and sends a local
 * broadcast with switch "0". On the next start from zero it advances latestTime by the time spent
 * away, sends switch "1" and stops LiveService. Each activity start also launches UploadService2
 * when it is not running, and getResources pins the font scale to 1.
 */
package com.velmelix.webview;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.DocumentWriteStudentListModel;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.OrganizeStundentListModle;
import com.tormeza.model.PlanExamModel;
import com.tormeza.model.StudentInfo;
import com.velmelix.webview.service.LiveService;

import common.AppManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GlobalSetting extends Application {

    /**
     * Null until the first activity stop or return to foreground sets it through setInBackground.
     */
    public Boolean inBackground;
    public String userName;
    public String examName;
    public String token;
    public String planId;
    public String userId;
    /**
     * Clock string in "yyyy-MM-dd HH:mm:ss"; on return to foreground it is replaced by savedTime
     * plus the time spent in background, so a value in any other format makes that update fail.
     */
    public String latestTime;
    /**
     * Copy of latestTime taken when the last started activity stops; the foreground calculation
     * parses it.
     */
    public String savedTime;

    public List<OrganizeStundentListModle.recordList> recordList;

    public List<HashMap<String, Object>> recordMaps;
    public List<HashMap<String, Object>> cacheMaps;
    public List<StudentInfo.ques_list> questionList;
    public List<StudentInfo.ques_list> pendingQuestionList;

    public List<DocumentWriteStudentListModel.StudentList> studentList;
    public List<StudentInfo.ESPackageList> esPackageList;
    public List<CheckInfoModle.User_List> userList;
    public List<MarkSheet.MarkData> markDataList;
    public StudentInfo studentInfo;
    public MarkSheet markSheet;
    public MarkSheet secondMarkSheet;
    public ArrayList<HashMap<String, Object>> rowList;
    public ArrayList<HashMap<String, Object>> altRowList;
    public PlanExamModel planExam;
    public Boolean foregroundInit = false;
    public Boolean foreground = false;
    public Boolean loggedIn;

    public int currentIndex;
    public int gunNum;
    public boolean initialized = true;
    public LoginInfoType loginInfo;
    /**
     * Replaced whenever onActivityStarted finds UploadService2 not running; holds the Intent used
     * to start it.
     */
    public Intent uploadIntent;
    /**
     * Stamped with the millisecond pattern on going to background; empty until then, which makes
     * the first foreground return skip the time update.
     */
    public String backgroundTime = "";
    public String foregroundTime = "";//前台的时间点
    public boolean enabled = true;
    public boolean examMode = false;
    public String switchState = "1";
    public String timeSwitchFlag = "1";

    /**
     * Started minus stopped activities; zero means no activity is in the started state, which both
     * lifecycle callbacks use as the background signal.
     */
    public int activityCount = 0;

    /**
     * Scans every running service the ActivityManager reports and matches the fully qualified
     * class name exactly, logging each one; an empty list or no match gives false.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningServiceInfo> info = am
                .getRunningServices(Integer.MAX_VALUE);
        if (info.size() > 0) {
            for (int i = 0; i < info.size(); i++) {
                ComponentName name = info.get(i).service;
                Log.i("GlobalSetting", name.getClassName());
                if (name.getClassName().equals(serviceName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The static setters store the value on the given instance and hand the same value back.
     */
    public static Boolean setInBackground(GlobalSetting setting, Boolean inBackground) {
        setting.inBackground = inBackground;
        return inBackground;
    }

    public static String getSavedTime(GlobalSetting setting) {
        return setting.savedTime;
    }

    public static String setSavedTime(GlobalSetting setting, String savedTime) {
        setting.savedTime = savedTime;
        return savedTime;
    }

    public static Intent getUploadIntent(GlobalSetting setting) {
        return setting.uploadIntent;
    }

    public static Intent setUploadIntent(GlobalSetting setting, Intent uploadIntent) {
        setting.uploadIntent = uploadIntent;
        return uploadIntent;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        AppManager.getInstance().init(this);
        // The pattern ends in milliseconds, so stamps like "10:02:30:500" keep sub-second
        // precision for the difference taken on return to foreground.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS");
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
                // Reaching zero here means the last started activity has stopped, so the app has
                // left the foreground.
                activityCount--;
                if (activityCount == 0) {
                    GlobalSetting.setInBackground(GlobalSetting.this, true);
                    Log.i("znke", "切到后台");
                    // savedTime takes latestTime as it is now; if latestTime was never set this is
                    // null and the next foreground return skips the time update.
                    GlobalSetting.setSavedTime(GlobalSetting.this, GlobalSetting.this.getLatestTime());
                    backgroundTime = formatter.format(System.currentTimeMillis());
                    Log.i("znkeTime", "切到后台" + backgroundTime);

                    // Sent through LocalBroadcastManager, so only receivers registered with it in
                    // this process get switch "0".
                    Intent intent = new Intent("com.tellyes.osce.ReceiverTimeSwitch");
                    intent.putExtra("switch", "0");
                    LocalBroadcastManager.getInstance(GlobalSetting.this.getApplicationContext()).sendBroadcast(intent);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

                // Checked on every activity start, not only on return to foreground, and a new
                // Intent is stored each time the service is found stopped.
                if (!GlobalSetting.isServiceRunning(GlobalSetting.this, "com.velmelix.webview.UploadService2")) {
                    Log.i("startUploadService2", "startUploadService2");
                    GlobalSetting.this.uploadIntent = new Intent(GlobalSetting.this, UploadService2.class);
                    GlobalSetting.this.startService(GlobalSetting.this.uploadIntent);
                    // For E_Type "2", "3" or "4" a global upload broadcast follows 1000 ms later
                    // on a Handler of the main thread, after startService has been requested.
                    if (loginInfo != null && loginInfo.E_Type != null) {
                        if (loginInfo.E_Type.equals("2") || loginInfo.E_Type.equals("3") || loginInfo.E_Type.equals("4")) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.setAction("com.upload.BroadcastReceiver");
                                    GlobalSetting.this.sendBroadcast(intent);
                                }
                            }, 1000);

                        }

                    }

                }
                // Tested before the increment at the end, so only the start that takes the count
                // up from zero runs this block.
                if (activityCount == 0) {
                    GlobalSetting.setInBackground(GlobalSetting.this, false);
                    Log.i("znke", "切到前台");
                    foregroundTime = formatter.format(System.currentTimeMillis());
                    Log.i("znkeTime", "切到前台" + foregroundTime);
                    // The time update needs both a background stamp and a savedTime; otherwise
                    // only the switch "1" broadcast is sent.
                    if (backgroundTime != null && GlobalSetting.getSavedTime(GlobalSetting.this) != null && !backgroundTime.equals("")) {
                        //计算后台的最后的时间
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS");
                        // savedTime is parsed without milliseconds, matching the form written back
                        // through setLatestTime below.
                        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date date = formatter.parse(foregroundTime);
                            Date date2 = formatter.parse(backgroundTime);
                            Date date3 = formatter1.parse(GlobalSetting.getSavedTime(GlobalSetting.this));
                            // Example: away from 10:00:00:000 to 10:02:30:500 gives 150500 ms;
                            // with savedTime at 08:15:00 the sum is 08:17:30.500, which the
                            // seconds-only format below turns into 08:17:30.
                            long cc = (date.getTime() - date2.getTime()) + date3.getTime();//计算出来后台的应该有的时间
                            Log.i("znkeTime", "系统原时间" + GlobalSetting.this.getLatestTime());
                            Log.i("znkeTime", "差值" + (date.getTime() - date2.getTime()));
                            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            // new Date(cc) is formatted in the default time zone, the same one
                            // used for parsing, so the zone offset cancels out of the sum.
                            String d = formatter.format(new Date(cc));
                            GlobalSetting.this.setLatestTime(d);
                            Log.i("znkeTime", "最新时间" + d);
                            //每次回到前台都发送广播
                            Intent intent = new Intent("com.tellyes.osce.ReceiverTimeSwitch");
                            intent.putExtra("switch", "1");
                            LocalBroadcastManager.getInstance(GlobalSetting.this.getApplicationContext()).sendBroadcast(intent);
                        } catch (Exception e) {
                            Log.i("GlobalSetting", "" + e);
                        }
                    } else {
                        //每次回到前台都发送广播
                        Intent intent = new Intent("com.tellyes.osce.ReceiverTimeSwitch");
                        intent.putExtra("switch", "1");
                        LocalBroadcastManager.getInstance(GlobalSetting.this.getApplicationContext()).sendBroadcast(intent);
                    }
                    // LiveService is stopped on every return to foreground, whichever branch ran
                    // above.
                    Intent intent = new Intent(GlobalSetting.this, LiveService.class);
                    GlobalSetting.this.stopService(intent);
                }
                activityCount++;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
        });
    }

    public Boolean isForeground() {
        return foreground;
    }

    public List<HashMap<String, Object>> getRecordMaps() {
        return recordMaps;
    }

    public void setRecordMaps(List<HashMap<String, Object>> recordMaps) {
        this.recordMaps = recordMaps;
    }

    public void setCacheMaps(List<HashMap<String, Object>> cacheMaps) {
        this.cacheMaps = cacheMaps;
    }

    /**
     * Returns null until setLoggedIn has been called, since the field has no initial value.
     */
    public Boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(Boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<OrganizeStundentListModle.recordList> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<OrganizeStundentListModle.recordList> recordList) {
        this.recordList = recordList;
    }

    public PlanExamModel getPlanExam() {
        return planExam;
    }

    public void setPlanExam(PlanExamModel planExam) {
        this.planExam = planExam;
    }

    public List<StudentInfo.ques_list> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<StudentInfo.ques_list> questionList) {
        this.questionList = questionList;
    }

    public List<StudentInfo.ques_list> getPendingQuestionList() {
        return pendingQuestionList;
    }

    public void setPendingQuestionList(List<StudentInfo.ques_list> pendingQuestionList) {
        this.pendingQuestionList = pendingQuestionList;
    }

    public ArrayList<HashMap<String, Object>> getAltRowList() {
        return altRowList;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Reads and writes the examName field.
     */
    public String getExamNo() {
        return examName;
    }

    public void setExamNo(String examName) {
        this.examName = examName;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public List<DocumentWriteStudentListModel.StudentList> getStudentList() {
        return studentList;
    }

    public void setStudentList(List<DocumentWriteStudentListModel.StudentList> studentList) {
        this.studentList = studentList;
    }

    public List<StudentInfo.ESPackageList> getEsPackageList() {
        return esPackageList;
    }

    public void setEsPackageList(List<StudentInfo.ESPackageList> esPackageList) {
        this.esPackageList = esPackageList;
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Forces fontScale back to 1 on each call where it differs, so text sizes ignore the
        // system font size setting; the change is written into the Resources object that is
        // returned and shared.
        if (resources != null && resources.getConfiguration().fontScale != 1) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Reads and writes the userId field.
     */
    public String getStudentId() {
        return userId;
    }

    public void setStudentId(String userId) {
        this.userId = userId;
    }

    public List<HashMap<String, Object>> getCacheMaps() {
        return cacheMaps;
    }

    public LoginInfoType getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfoType loginInfo) {
        this.loginInfo = loginInfo;
    }

    public List<MarkSheet.MarkData> getMarkDataList() {
        return markDataList;
    }

    public void setMarkDataList(List<MarkSheet.MarkData> markDataList) {
        this.markDataList = markDataList;
    }

    public MarkSheet getMarkSheet() {
        return markSheet;
    }

    public void setMarkSheet(MarkSheet markSheet) {
        this.markSheet = markSheet;
    }

    public void setRowList(ArrayList<HashMap<String, Object>> rowList) {
        this.rowList = rowList;
    }

    public ArrayList<HashMap<String, Object>> getRowList() {
        return rowList;
    }

    public String getLatestTime() {
        return latestTime;
    }

    public void setLatestTime(String latestTime) {
        this.latestTime = latestTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isExamMode() {
        return examMode;
    }

    public void setExamMode(boolean examMode) {
        this.examMode = examMode;
    }

    public String getSwitchState() {
        return switchState;
    }

    public void setSwitchState(String switchState) {
        this.switchState = switchState;
    }

    public void setTimeSwitchFlag(String flag) {
        this.timeSwitchFlag = flag;
    }

    public String getTimeSwitchFlag() {
        return timeSwitchFlag;
    }

    public List<CheckInfoModle.User_List> getUserList() {
        return userList;
    }

    public void setUserList(List<CheckInfoModle.User_List> userList) {
        this.userList = userList;
    }

    public MarkSheet getSecondMarkSheet() {
        return secondMarkSheet;
    }

    public void setSecondMarkSheet(MarkSheet secondMarkSheet) {
        this.secondMarkSheet = secondMarkSheet;
    }
}
