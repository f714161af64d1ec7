package com.velmelix.webview;


import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.score.AnimatedMessageDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.SocketSendModel;
import com.velmelix.webview.tools.GroupView.HorizonScrollView;
import com.velmelix.webview.tools.GroupView.MListView;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;



/**
 * Scoring screen for one group. All of its state lives in public fields, and the static helpers
 * below read and write those fields directly.
 */
public class ScoreForGroupNewActivity extends Activity implements ScorePanel.ScoreChangeListener {
    public Bitmap backgroundBitmap;
    public TextView examTitleView;
    public TextToSpeech textToSpeech;
    public GlobalSetting globalSetting;
    public ExpandableListView expandableListView;
    public LinearLayout contentLayout;
    public TextView messageView;
    public long playTime;
    public long endTime;
    public TextView scoreView;
    public TextView countView;
    public LinearLayout bottomLayout;
    public LinearLayout.LayoutParams itemLayoutParams;
    public TextView hourView;
    public TextView examNoView;
    public TextView nameView;
    public RelativeLayout titleLayout;
    public TextView classView;
    public MListView groupListView;
    public List<HashMap<String, Object>> groupData;
    public LoginInfoType loginInfo;
    public AnimatedMessageDialog loadingDialog;
    public String examCode;
    public ScoreExpandableAdapter groupAdapter;
    public Bundle savedState;
    public ScorePanel scorePanel;
    public String scoreMode;
    public TextView roomView;
    public HorizonScrollView firstScrollView;
    public MarkSheet markSheet;
    public HorizonScrollView bodyScrollView;
    public boolean busyFlag;
    public boolean scoringStarted;
    public TextView averageText;
    public TextView examTimeView;
    public TextView scoreTextView;
    public TextView gradeView;
    public TextView stateView;
    public long countdownMillis;
    public LinearLayout headerLayout;
    public long beforeStartMs;
    public long elapsedMillis;
    public LinearLayout bottomContainer;
    public ScoreHelper scoreHelper;
    public String currentId;
    public Timer beforeExamTimer;
    public Timer autoSaveTimer;
    public TextView timeView;
    public Timer refreshTimer;
    public int columnWidth = 0;
    public String esId = "";
    public Boolean countdownHintEnabled;
    public Boolean isReady;
    public Boolean firstWarningEnabled;
    public Boolean reminderEnabled;
    public List<String> remarks;
    public List<ImageView> emptyIcons;
    public List<TextView> commentViews;
    public List<TextView> addCommentViews;
    public Boolean pendingFlag;
    public Gson gson;
    public Boolean allowPartialSubmit;
    public Boolean hideZeroScore;
    @SuppressLint("HandlerLeak")
    public Handler handler;
    public int pendingCount;
    public int retryCount;
    public List<TextView> averageTextViews;
    public Boolean autoScoreFlag;
    public Boolean allowedFlag;
    public boolean hasUnscored;

    /**
     * Static pass-throughs to this activity's fields and methods. Getters return the field as it
     * is, and setters return the value they just stored.
     */
    public static ScoreExpandableAdapter getGroupAdapter(ScoreForGroupNewActivity activity) {
        return activity.groupAdapter;
    }

    /**
     * Joins items with "," and no spaces, so ["a","b","c"] gives "a,b,c". A null list gives null,
     * an empty list gives "", and a null item is written as the text "null".
     */
    public static String joinWithComma(List<String> list) {
        if (list == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (String item : list) {
            if (first) {
                first = false;
            } else {
                result.append(",");
            }
            result.append(item);
        }
        return result.toString();
    }

    public static TextView getExamNoView(ScoreForGroupNewActivity activity) {
        return activity.examNoView;
    }

    public static String getCurrentId(ScoreForGroupNewActivity activity) {
        return activity.currentId;
    }

    public static TextView getClassView(ScoreForGroupNewActivity activity) {
        return activity.classView;
    }

    public static void callLoadData(ScoreForGroupNewActivity activity) {
        activity.loadData();
    }

    public static void callHandleResult(ScoreForGroupNewActivity activity, Object value) {
        activity.handleResult(value);
    }

    public static Timer getBeforeExamTimer(ScoreForGroupNewActivity activity) {
        return activity.beforeExamTimer;
    }

    /**
     * Returns the assigned timer so the caller can use it in the same expression.
     */
    public static Timer setBeforeExamTimer(ScoreForGroupNewActivity activity, Timer timer) {
        activity.beforeExamTimer = timer;
        return timer;
    }

    public static void callSaveScore(ScoreForGroupNewActivity activity) {
        activity.saveScore();
    }

    public static String callFormatTime(ScoreForGroupNewActivity activity, long millis) {
        return activity.formatTime(millis);
    }

    public static void callStartTimer(ScoreForGroupNewActivity activity) {
        activity.startTimer();
    }

    public static void callStopTimer(ScoreForGroupNewActivity activity) {
        activity.stopTimer();
    }

    public static int getPendingCount(ScoreForGroupNewActivity activity) {
        return activity.pendingCount;
    }

    public static TextView getNameView(ScoreForGroupNewActivity activity) {
        return activity.nameView;
    }

    public static int getRetryCount(ScoreForGroupNewActivity activity) {
        return activity.retryCount;
    }

    public static AnimatedMessageDialog getLoadingDialog(ScoreForGroupNewActivity activity) {
        return activity.loadingDialog;
    }

    public static void callFetchStudentScore(ScoreForGroupNewActivity activity, String studentId) {
        activity.fetchStudentScore(studentId);
    }

    public static long getBeforeStartMs(ScoreForGroupNewActivity activity) {
        return activity.beforeStartMs;
    }

    public static Boolean getPendingFlag(ScoreForGroupNewActivity activity) {
        return activity.pendingFlag;
    }

    public static TextView getAverageText(ScoreForGroupNewActivity activity) {
        return activity.averageText;
    }

    /**
     * Returns the flag just stored, the same way the other setters do.
     */
    public static Boolean setPendingFlag(ScoreForGroupNewActivity activity, Boolean flag) {
        activity.pendingFlag = flag;
        return flag;
    }

    public static TextView getScoreTextView(ScoreForGroupNewActivity activity) {
        return activity.scoreTextView;
    }

    public static LoginInfoType getLoginInfo(ScoreForGroupNewActivity activity) {
        return activity.loginInfo;
    }

    public static LinearLayout getHeaderLayout(ScoreForGroupNewActivity activity) {
        return activity.headerLayout;
    }

    public static LoginInfoType setLoginInfo(ScoreForGroupNewActivity activity, LoginInfoType info) {
        activity.loginInfo = info;
        return info;
    }

    public static TextToSpeech getTextToSpeech(ScoreForGroupNewActivity activity) {
        return activity.textToSpeech;
    }

    public static List getRemarks(ScoreForGroupNewActivity activity) {
        return activity.remarks;
    }

    public static String getExamCode(ScoreForGroupNewActivity activity) {
        return activity.examCode;
    }

    public static void callUpdateStudent(ScoreForGroupNewActivity activity, String value) {
        activity.updateStudent(value);
    }

    public static void callShowMessage(ScoreForGroupNewActivity activity, String message) {
        activity.showMessage(message);
    }

    public static void callSubmitScore(ScoreForGroupNewActivity activity) {
        activity.submitScore();
    }

    public static Double callComputeScore(ScoreForGroupNewActivity activity, int first, int second) {
        return activity.computeScore(first, second);
    }

    public static void callUpdateView(ScoreForGroupNewActivity activity) {
        activity.updateView();
    }

    public static void callResetScore(ScoreForGroupNewActivity activity) {
        activity.resetScore();
    }

    public static TextView getExamTimeView(ScoreForGroupNewActivity activity) {
        return activity.examTimeView;
    }

    public static void callClearScore(ScoreForGroupNewActivity activity) {
        activity.clearScore();
    }

    public static long getElapsedMillis(ScoreForGroupNewActivity activity) {
        return activity.elapsedMillis;
    }

    public static void callSelectItem(ScoreForGroupNewActivity activity, int index) {
        activity.selectItem(index);
    }

    public static TextView getGradeView(ScoreForGroupNewActivity activity) {
        return activity.gradeView;
    }

    public static void callInitViews(ScoreForGroupNewActivity activity) {
        activity.initViews();
    }

    public static Boolean getAllowPartialSubmit(ScoreForGroupNewActivity activity) {
        return activity.allowPartialSubmit;
    }

    public static TextView getStateView(ScoreForGroupNewActivity activity) {
        return activity.stateView;
    }

    public static void callRefreshList(ScoreForGroupNewActivity activity) {
        activity.refreshList();
    }

    public static List getGroupData(ScoreForGroupNewActivity activity) {
        return activity.groupData;
    }

    public static String getScoreMode(ScoreForGroupNewActivity activity) {
        return activity.scoreMode;
    }

    public static Boolean getAutoScoreFlag(ScoreForGroupNewActivity activity) {
        return activity.autoScoreFlag;
    }

    public static Boolean getAllowedFlag(ScoreForGroupNewActivity activity) {
        return activity.allowedFlag;
    }

    public static boolean isBusy(ScoreForGroupNewActivity activity) {
        return activity.busyFlag;
    }

    public static boolean isScoringStarted(ScoreForGroupNewActivity activity) {
        return activity.scoringStarted;
    }

    public static MListView getGroupListView(ScoreForGroupNewActivity activity) {
        return activity.groupListView;
    }

    public static Bitmap setBackgroundBitmap(ScoreForGroupNewActivity activity, Bitmap bitmap) {
        activity.backgroundBitmap = bitmap;
        return bitmap;
    }

    public static Bitmap callScaleBitmap(ScoreForGroupNewActivity activity, Bitmap bitmap) {
        return activity.scaleBitmap(bitmap);
    }

    public static long getCountdownMillis(ScoreForGroupNewActivity activity) {
        return activity.countdownMillis;
    }

    /**
     * Posts the student's id to the finish endpoint chosen by exam type, then leaves this screen
     * at once without waiting for the reply. When the reply comes, it updates the shared row list
     * or opens a follow-up screen.
     */
    public final void fetchStudentScore(String studentId) {
        // One decimal place, so 8 is written as "8.0" and 7.26 as "7.3".
        DecimalFormat decimalFormat = new DecimalFormat("0.0");

        Log.i("state123", studentId);
        SharedPreferences sharedPreferencess4 = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        new Gson();
        String ipconfig = sharedPreferencess4.getString("ipconfig", null);
        String ipPort = sharedPreferencess4.getString("ipPrefix", "http://");
        // Type "2" uses the single-response endpoint and types "3" and "4" use the multi-response
        // one. Any other type leaves ipPort as the bare prefix, with no host or path.
        if (globalSetting.getLoginInfo().E_Type.equals("2")) {
            ipPort = ipPort + ipconfig + "/AppDataInterface/HandScore.aspx/SingleResponseStudentFinish";
        } else if (globalSetting.getLoginInfo().E_Type.equals("3") || globalSetting.getLoginInfo().E_Type.equals("4")) {
            ipPort = ipPort + ipconfig + "/AppDataInterface/HandScore.aspx/MultiResponseStudentFinish";
        }

        new TypeToken<SocketSendModel>() {
        }.getType();

        ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(getApplicationContext())
                .load(ipPort))
                .setTimeout(5000)
                .setBodyParameter("E_ID", globalSetting.getLoginInfo().E_ID)
                .setBodyParameter("ES_ID", globalSetting.getLoginInfo().ES_ID)
                .setBodyParameter("Student_ID", studentId))
                .setBodyParameter("token", globalSetting.getLoginInfo().token))
                .setBodyParameter("UnitCode", sharedPreferencess4.getString("companyName", "osve")))
                .asJsonObject()
                .setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On any request error, including a timeout, the same request is sent
                        // again with the same student id. There is no attempt limit and no delay
                        // between attempts.
                        if (e != null) {
                            //如果加载失败，则再次加载
                            fetchStudentScore(studentId);
                        } else {
                            // The loading dialog is closed only once a reply has arrived, not on
                            // the error path.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            String iscorsucess = result.get("result").getAsString();
                            // Success needs both result "1" and IsScoreAll "1". A result of "1"
                            // with any other IsScoreAll value drops through to the final else
                            // branch.
                            if (iscorsucess != null && iscorsucess.equals("1") && result.get("IsScoreAll").getAsString().equals("1")) {
                                Intent intent = new Intent();
                                // Tells the upload receiver which student has finished. The
                                // student id travels in the "sendContent" extra.
                                intent.setAction("com.upload.BroadcastReceiver");
                                intent.putExtra("sendContent", studentId);
                                sendBroadcast(intent);

                                GlobalSetting myApp = (GlobalSetting) getApplication();
                                // The row whose U_ID equals the application's token is marked as
                                // examined and given the formatted score. Only the first match is
                                // updated.
                                for (HashMap<String, Object> item : myApp.rowList) {
                                    String sUid = (String) item.get("U_ID");
                                    String name = (String) item.get("itemName");
                                    Log.i("zzz111", "myApp.gStudentId:" + myApp.token + "-----sUid" + sUid);
                                    // U_ID is read as a String, and the comparison is made on it,
                                    // not on the token.
                                    if (sUid.equals(myApp.token)) {
                                        item.put("itemZhuangtai", "已考");
                                        String itemFenshu = decimalFormat.format(getScoreWeight(ScoreForGroupNewActivity.this, 1));
                                        item.put("itemFenshu", itemFenshu);
                                        item.put("itemFenshu", itemFenshu);
                                        Log.i("zzz123", "sUid " + sUid + "--itemZhuangtai" + item.get("itemZhuangtai") + "--name" + name);
                                        break;
                                    }
                                }
                                for (HashMap<String, Object> tempDate : myApp.rowList) {
                                    if (tempDate.get("U_ID").equals(myApp.token)) {
                                        tempDate.put("itemFenshu", decimalFormat.format(getScoreWeight(ScoreForGroupNewActivity.this, 1)));
                                        break;
                                    }
                                }
                                // For types "3" and "4", the only change here is clearing
                                // pendingFlag, and this branch starts no new screen.
                                if (myApp.getLoginInfo().E_Type.equals("3") || myApp.getLoginInfo().E_Type.equals("4")) {
                                    if (pendingFlag) {
                                        pendingFlag = false;
                                    }

                                } else {
                                    // For other types, the matching row also gets status "3" along
                                    // with its score. After that, a follow-up screen is chosen
                                    // from the saved "putExtra" value.
                                    for (HashMap<String, Object> tempDate : myApp.rowList) {
                                        if (tempDate.get("U_ID").equals(myApp.token)) {
                                            tempDate.put("itemFenshu", decimalFormat.format(getScoreWeight(ScoreForGroupNewActivity.this, 1)));
                                            tempDate.put("SE_Status", "3");
                                            break;
                                        }
                                    }

                                    Intent intent2 = new Intent();
                                    SharedPreferences shared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                                    String password = shared.getString("putExtra", null);
                                    Log.i("ContentValues", "addScoreInfo: " + password);
                                    // "0" and "2" both lead to ResponseActivity here and "1" leads
                                    // to MainActivity. A missing or other value leaves the intent
                                    // without a target class.
                                    if (password != null && password.equals("0")) {
                                        intent2.setClass(ScoreForGroupNewActivity.this, ResponseActivity.class);
                                    } else if (password != null && password.equals("1")) {
                                        intent2.setClass(ScoreForGroupNewActivity.this, MainActivity.class);
                                    } else if (password != null && password.equals("2")) {
                                        intent2.setClass(ScoreForGroupNewActivity.this, ResponseActivity.class);
                                    }
                                    startActivity(intent2);
                                    finish();
                                }

                            } else if (iscorsucess != null && iscorsucess.equals("3") && result.get("IsScoreAll").getAsString().equals("1")) {
                                // Result "3" with IsScoreAll "1" means the student's exam has
                                // ended. The dialog cannot be dismissed, so the user must confirm
                                // before the screen changes.
                                AlertDialog.Builder builder = new AlertDialog.Builder(ScoreForGroupNewActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setTitle("提示").setMessage("当前考生考试结束")
                                        .setCancelable(false);
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                                        String password = sharedPreferences.getString("putExtra", null);
                                        Log.i("ContentValues", "addScoreInfo: " + password);
                                        // In this branch "0" leads to ScanScoreActivity rather
                                        // than ResponseActivity.
                                        if (password != null && password.equals("0")) {
                                            intent.setClass(ScoreForGroupNewActivity.this, ScanScoreActivity.class);
                                        } else if (password != null && password.equals("1")) {
                                            intent.setClass(ScoreForGroupNewActivity.this, MainActivity.class);
                                        } else if (password != null && password.equals("2")) {
                                            intent.setClass(ScoreForGroupNewActivity.this, ResponseActivity.class);
                                        }
                                        startActivity(intent);
                                        finish();

                                    }
                                });
                                builder.show();
                            } else if (iscorsucess != null && iscorsucess.equals("-99")) {
                                // Result "-99" means the login has expired. Confirming the dialog
                                // sends the user back to LoginActivity.
                                AlertDialog.Builder builder = new AlertDialog.Builder(ScoreForGroupNewActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setMessage("用户登录已过期，请重新登录");
                                builder.setCancelable(false);
                                builder.setTitle("错误");
                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(ScoreForGroupNewActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                builder.create().show();
                            } else {
                                // Any other reply leaves this screen using the same "putExtra"
                                // mapping as the result "3" branch, where "0" leads to
                                // ScanScoreActivity.
                                Intent intent = new Intent();
                                SharedPreferences shared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                                String password = shared.getString("putExtra", null);
                                Log.i("ContentValues", "addScoreInfo: " + password);
                                if (password != null && password.equals("0")) {
                                    intent.setClass(ScoreForGroupNewActivity.this, ScanScoreActivity.class);
                                } else if (password != null && password.equals("1")) {
                                    intent.setClass(ScoreForGroupNewActivity.this, MainActivity.class);
                                } else if (password != null && password.equals("2")) {
                                    intent.setClass(ScoreForGroupNewActivity.this, ResponseActivity.class);
                                }
                                startActivity(intent);
                                finish();

                            }
                        }

                    }
                });

        // Leaves this screen right away; the request above completes in the background.
        Intent intent = new Intent();
        SharedPreferences shared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String password = shared.getString("putExtra", null);
        Log.i("ContentValues", "addScoreInfo: " + password);
        // Unlike the callback branches, this immediate exit sends "0" to ResponseActivity.
        if (password != null && password.equals("0")) {
            intent.setClass(ScoreForGroupNewActivity.this, ResponseActivity.class);
        } else if (password != null && password.equals("1")) {
            intent.setClass(ScoreForGroupNewActivity.this, MainActivity.class);
        } else if (password != null && password.equals("2")) {
            intent.setClass(ScoreForGroupNewActivity.this, ResponseActivity.class);
        }
        startActivity(intent);
        // Because finish() has already run by the time the reply arrives, the callback's own
        // startActivity and finish calls act on a finishing activity.
        finish();
    }

}
