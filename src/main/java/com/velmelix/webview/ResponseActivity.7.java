package com.velmelix.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.score.UserInfoAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import app.scoring.ScoreSheetDialog;
import app.scoring.ScoreSelectDialog;
import app.scoring.ScoreTableDialog;
import app.scoring.AppUtils;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;


/**
 * Activity that fetches the mark sheet from the configured server and receives callbacks from the
 * student list and the scoring dialogs.
 */
public class ResponseActivity extends Activity
        implements StudentListAdapter.PositionListener,
        ScoreSheetDialog.OnSubmitListener,
        ScoreSelectDialog.SingleScoreListener,
        StudentListAdapter.StudentSelectListener,
        ScoreTableDialog.ScoreSubmitListener {
    public LinearLayout bottomPanel;
    public String type;
    public LoginInfoType loginInfo;
    public LinearLayout rootLayout;
    public TextView classText2;
    public TextView countText4;
    public LinearLayout bottomLayout2;
    public TextView numberView;
    public TextView timeView;
    public GlobalSetting globalSetting;
    public StudentListAdapter studentListAdapter;
    public UserInfoAdapter dataManager;
    public TextView scoreText;
    public ArrayList<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>> backupList = new ArrayList<HashMap<String, Object>>();
    public Boolean cachedMarkSheet;
    public Boolean allocatedFlag;

    /**
     * Fetches the mark sheet unless no one is logged in, allocatedFlag is set, or the login is a
     * guide (IsGuide "1"). allocatedFlag is unboxed, so it must be assigned before this runs.
     */
    public final void loadMarkSheetIfNotGuide() {
        Log.i("ResponseActivity", "getMarkSheetInfo1---" + globalSetting.getLatestTime());
        final GlobalSetting app = (GlobalSetting) getApplication();
        if (app.loginInfo == null) {
            return;
        }
        if (allocatedFlag
                || app.getLoginInfo() != null && app.getLoginInfo().IsGuide != null && app.getLoginInfo().IsGuide.equals("1")) {
            return;
        }

        this.loginInfo = app.loginInfo;
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // With no saved ipconfig there is no server to ask, so nothing is requested.
        if (!sp.contains("ipconfig")) {
            return;
        }
        String ipconfig = sp.getString("ipconfig", null);
        String ipPrefix = sp.getString("ipPrefix", "http://");
        String reqCode = ipPrefix + ipconfig + "/AppDataInterface/HandScore.aspx/SearchMarkSheet";
        com.koushikdutta.ion.builder.Builders.Any.B builder = (com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(this)
                .load(reqCode);
        com.koushikdutta.ion.builder.Builders.Any.U builder2 = (com.koushikdutta.ion.builder.Builders.Any.U) builder
                .setBodyParameter("EU_ID", loginInfo.EU_ID)
                .setBodyParameter("token", app.getLoginInfo().token);
        com.koushikdutta.ion.future.ResponseFuture<com.google.gson.JsonObject> formRequestBuilder = builder2.asJsonObject();
        formRequestBuilder.setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                Log.i("ResponseActivity", "getMarkSheetInfo2---" + app.getLatestTime());
                try {
                    Gson gson = new Gson();
                    Type userBeanType = new TypeToken<MarkSheet>() {
                    }.getType();
                    // The sheet and both application copies are stored before the -99 check, so an
                    // expired-session reply replaces them too. The callback's exception is not
                    // checked here.
                    ResponseActivity.setMarkSheet(ResponseActivity.this, (MarkSheet) gson.fromJson(result, userBeanType));
                    app.setMarkSheet(ResponseActivity.getMarkSheet(ResponseActivity.this));
                    // The second sheet is built from AppUtils.deepCopy of the first rather than
                    // sharing the same reference.
                    app.setSecondMarkSheet((MarkSheet) AppUtils.deepCopy(app.getMarkSheet()));
                    if (ResponseActivity.getMarkSheet(ResponseActivity.this) != null
                            && ResponseActivity.getMarkSheet(ResponseActivity.this).result.equals("-99")) {
                        // A -99 result means the login has expired. The dialog cannot be
                        // cancelled, so the only way out is back to LoginActivity, which also
                        // finishes this activity.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ResponseActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.create().show();
                        return;
                    }
                } catch (Exception e0) {
                    System.out.println(e0);
                }
            }
        });
    }

    /**
     * Unlike loadMarkSheetIfNotGuide, this ignores allocatedFlag and the guide setting, and it
     * posts message 5 after a successful load.
     */
    public final void loadMarkSheet() {
        GlobalSetting application = (GlobalSetting) getApplication();
        LoginInfoType currentLogin = application.loginInfo;
        if (currentLogin == null) {
            return;
        }
        loginInfo = currentLogin;
        Log.i("getMarkSheetInfo: ", String.valueOf(currentLogin));
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (!sp.contains("ipconfig")) {
            return;
        }
        String ipconfig = sp.getString("ipconfig", null);
        String ipPrefix = sp.getString("ipPrefix", "http://");
        String reqCode = ipPrefix + ipconfig + "/AppDataInterface/HandScore.aspx/SearchMarkSheet";
        com.koushikdutta.ion.builder.Builders.Any.B builder = (com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(this)
                .load(reqCode);
        com.koushikdutta.ion.builder.Builders.Any.U builder2 = (com.koushikdutta.ion.builder.Builders.Any.U) builder
                .setBodyParameter("EU_ID", loginInfo.EU_ID)
                .setBodyParameter("token", application.getLoginInfo().token);
        com.koushikdutta.ion.future.ResponseFuture<com.google.gson.JsonObject> formRequestBuilder = builder2.asJsonObject();
        formRequestBuilder.setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // On a request error, the previously stored sheet is kept untouched.
                if (e != null) {
                    return;
                }
                try {
                    Gson gson = new Gson();
                    Type userBeanType = new TypeToken<MarkSheet>() {
                    }.getType();
                    ResponseActivity.setMarkSheet(ResponseActivity.this, (MarkSheet) gson.fromJson(result, userBeanType));
                    if (ResponseActivity.getMarkSheet(ResponseActivity.this) != null
                            && ResponseActivity.getMarkSheet(ResponseActivity.this).result != null
                            && ResponseActivity.getMarkSheet(ResponseActivity.this).result.equals("-99")) {
                        Log.i("-99:", "5555555");
                        AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ResponseActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        // There is no return after the dialog. A -99 sheet falls through, is
                        // stored in the application and still sends message 5.
                        builder.create().show();
                    }
                    GlobalSetting app = (GlobalSetting) ResponseActivity.this.getApplication();
                    // Result "0" leaves the application's sheets unchanged even though this
                    // activity's sheet was already replaced. A null sheet or result throws here
                    // and ends in the catch.
                    if (ResponseActivity.getMarkSheet(ResponseActivity.this).result.equals("0")) {
                        return;
                    }
                    app.setMarkSheet(ResponseActivity.getMarkSheet(ResponseActivity.this));
                    app.setSecondMarkSheet((MarkSheet) AppUtils.deepCopy(app.getMarkSheet()));
                    // The application's sheets are set before the message, so the handler for
                    // message 5 reads the new data.
                    Message message = new Message();
                    message.what = 5;
                    ResponseActivity.getUiHandler(ResponseActivity.this).sendMessage(message);
                } catch (Exception e0) {
                    System.out.println(e0);
                }
            }
        });
    }
}
