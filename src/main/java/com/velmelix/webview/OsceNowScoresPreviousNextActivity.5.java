package com.velmelix.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.LogTags;

import app.score.AnimatedMessageDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.SocketSendModel;
import com.velmelix.webview.tools.GroupView.MListView;
import app.scoring.AppUtils;
import app.scoring.ViewUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;


public class OsceNowScoresPreviousNextActivity extends Activity {

    public int textSize;
    public Bitmap screenshot;
    public SharedPreferences prefs;
    public String examSessionId;
    public Boolean isActive;
    public Boolean answeredFlag;
    public Boolean hasNextStation;
    public Boolean editedFlag;
    public int currentIndex = 0;
    public long elapsedTime;
    public long lastSyncTime;
    public Boolean huliScoreMode;
    public MarkSheet markSheet;
    public TextView studentNameView;
    public TextView examNameView;
    public TextView codeNameText;
    public TextView addCommentText;
    public TextView commentView;
    public TextView infoTextThree;
    public TextView hintText;
    public TextView examTimeText;
    public ImageView addIcon;
    public int groupCount;
    public GlobalSetting globalSetting;
    public List<String> remarks;
    public List<MListView> listViews;
    public List<String> groupScores;
    public LinearLayout contentLayout;
    public LinearLayout contentLayout2;
    public LinearLayout actionLayout;
    public RelativeLayout rootLayout;
    public AnimatedMessageDialog scoreAdapter;
    public ArrayList<ArrayList<LinkedHashMap<String, Object>>> cachedRecords;
    public DecimalFormat scoreFormat = new DecimalFormat("0.00");

    public final int dpToPx(int value) {
        // convert DP to PX
        final float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel, e.g. 10 dp at
        // density 2.75 gives 27.5 + 0.5, cast to 28.
        return (int) (value * density + 0.5f);
    }

    // Refresh MarkSheet object
    public final void refreshMarkSheets() {
        // Builds a comma-separated ID list, e.g. IDs A, B, C give "A,B,C"; an empty
        // mark_sheet_list sends an empty msIds.
        String msIds = "";
        for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
            if (msIds.equals("")) {
                msIds = markSheet.mark_sheet_list.get(i).MS_ID;
            } else {
                msIds += "," + markSheet.mark_sheet_list.get(i).MS_ID;
            }
        }
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // The scheme prefix is read from prefs, but the host comes from the "user_info" file, so
        // both must be kept in step.
        String ip = prefs.getString("ipPrefix", "http://")
                + sharedPreferences.getString("ipconfig", "203.0.113.10:8006")
                + "/HandlerApi/SskApi.ashx";
        com.koushikdutta.ion.Ion.with(this).load(ip).setTimeout(1000).setBodyParameter("action", "getMutiMS").setBodyParameter("msIds", msIds)
                .setBodyParameter("token", globalSetting.getLoginInfo().token)
                .asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                Gson gson = new Gson();
                if (e == null) {
                    if (result.get("result").getAsString().equals("1")) {
                        MarkSheet markSheet1 = gson.fromJson(
                                result.toString().replace("markSheetList", "mark_sheet_list"), MarkSheet.class);
                        // Only sheets whose MS_ID already exists locally are merged, and IDs new
                        // to the server response are ignored. A local entry is replaced only when
                        // its MS_ModifyDate differs, so unchanged entries keep their object
                        // identity.
                        for (int i = 0; i < markSheet1.mark_sheet_list.size(); i++) {
                            for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                                if (markSheet1.mark_sheet_list.get(i).MS_ID.equals(markSheet.mark_sheet_list.get(j).MS_ID)) {
                                    if (!markSheet1.mark_sheet_list.get(i).MS_ModifyDate
                                            .equals(markSheet.mark_sheet_list.get(j).MS_ModifyDate)) {
                                        markSheet.mark_sheet_list.set(j, markSheet1.mark_sheet_list.get(i));
                                    }
                                    // Stops at the first matching MS_ID, so if the local list
                                    // holds a duplicate ID only its first entry is ever updated.
                                    break;
                                }
                            }
                        }
                        // The adapter is refreshed before the totals so the list and the sums show
                        // the same merged sheets.
                        getScoreAdapter(OsceNowScoresPreviousNextActivity.this).notifyDataSetChanged();
                        // sumScores with 1 fills the total view and with 0 fills the "/max" view,
                        // both for currentIndex.
                        getScoreTotalView(OsceNowScoresPreviousNextActivity.this).setText(
                                scoreFormat.format(sumScores(OsceNowScoresPreviousNextActivity.this, 1, currentIndex)));
                        getScoreMaxView(OsceNowScoresPreviousNextActivity.this).setText(
                                "/" + scoreFormat.format(sumScores(OsceNowScoresPreviousNextActivity.this, 0, currentIndex)));
                    }
                    onLoadFailed(OsceNowScoresPreviousNextActivity.this);
                } else {
                    onLoadFailed(OsceNowScoresPreviousNextActivity.this);
                }

            }
        });
    }

    /**
     * Copies by Java serialization, so every object reachable from oldObj must be Serializable. A
     * NotSerializableException is an IOException, so it is caught here and the method returns null
     * instead of throwing.
     */
    public Object deepCopy(Object oldObj) {
        Object obj = null;
        try {
            // 创建一个字节输出流对象
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // 将对象写入字节流
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(oldObj);
            // 将字节流转成ByteArrayInputStream
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            // 返回生成的新对象
            obj = ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return obj;
    }

    // Save screenshot
    public final String saveScreenshot() {
        final String directory = AppUtils.getStorageDirectory(this, "osce");
        String fileName = "";
        ByteArrayOutputStream screenshot = null;
        try {
            // The millisecond timestamp gives each screenshot its own file; two saves in the same
            // millisecond write to the same name.
            fileName = System.currentTimeMillis() + ".png"; // Set file name
            final File file = new File(directory, fileName); // Initialize File object
            screenshot = new ByteArrayOutputStream(); // Initialize ByteArrayOutputStream
            this.screenshot.compress(Bitmap.CompressFormat.PNG, 100, screenshot); // Compress screenshot and save
            final byte[] data = screenshot.toByteArray(); // Get byte array data from ByteArrayOutputStream
            if (data != null) {
                final FileOutputStream out = new FileOutputStream(file); // Initialize FileOutputStream
                out.write(data);
                Log.i(LogTags.TAG, "createFile: ");
            }
        } catch (IOException e) {
            Log.i("imgBug", "" + e);
            e.printStackTrace();
        } finally {
            try {
                if (screenshot != null) {
                    screenshot.close();
                }
            } catch (IOException e) {
                Log.i("imgBug2", "" + e);
                e.printStackTrace();
            }
        }
        // The path is built from fileName, which is set before any write, so it is returned even
        // when compressing or writing failed; callers cannot tell from it that the file exists.
        Log.i("path1", directory + "/" + fileName);
        return directory + "/" + fileName; // Return the file path of the saved screenshot
    }

    // Save signature image
    public final String saveSignImage(Bitmap bitmap) {
        final String directory = AppUtils.getStorageDirectory(this, "osce");
        String fileName = "";
        ByteArrayOutputStream screenshot = null;
        try {
            // The fixed name means each signature replaces the previous one.
            fileName = "osceNowSign.png"; // Set file name
            final File file = new File(directory, fileName); // Initialize File object
            screenshot = new ByteArrayOutputStream(); // Initialize ByteArrayOutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, screenshot); // Compress image and save
            final byte[] data = screenshot.toByteArray(); // Get byte array data from ByteArrayOutputStream
            if (data != null) {
                final FileOutputStream out = new FileOutputStream(file); // Initialize FileOutputStream
                out.write(data);
                Log.i(LogTags.TAG, "createFile: ");
            }
        } catch (IOException e) {
            Log.i("imgBug", "" + e);
            e.printStackTrace();
        } finally {
            try {
                if (screenshot != null) {
                    screenshot.close();
                }
            } catch (IOException e) {
                Log.i("imgBug2", "" + e);
                e.printStackTrace();
            }
        }
        Log.i("path1", directory + "/" + fileName);
        return directory + "/" + fileName; // Return the file path of the saved image
    }

    // Show input dialog
    public final void showInputDialog() {
        final AlertDialog inputDialog = new AlertDialog.Builder(this).create();
        inputDialog.setCancelable(false);
        inputDialog.show();
        final Window window = inputDialog.getWindow();
        window.setContentView(R.layout.dialog_input);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cleared after show() and setContentView(), once the dialog has set its window flags, so
        // the soft keyboard can attach to the EditText.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        LinearLayout buttonGroup = inputDialog.findViewById(R.id.ll_edit);
        ViewUtils.adaptLayout(buttonGroup, true);

        final EditText inputEditText = inputDialog.findViewById(R.id.ed_comment);
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();

        // The keyboard is requested again after 500 ms, once the dialog window has focus; the
        // requestFocus() above alone does not raise it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                inputEditText.requestFocus();
                final InputMethodManager inputManager = (InputMethodManager) OsceNowScoresPreviousNextActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputEditText, 2);
                inputManager.toggleSoftInput(2, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 500);

        LinearLayout confirmButton = inputDialog.findViewById(R.id.ll_comit);
        confirmButton.setOnClickListener(new EditSubmitListener(this, inputEditText, inputDialog));

        ImageView closeButton = inputDialog.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
            }
        });

        LinearLayout cancelButton = inputDialog.findViewById(R.id.ll_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
            }
        });
    }

    // Load speak time settings
    public final void loadSpeakSettings() {
        // Any stored value other than "0" turns a switch on; a missing key counts as off.
        if (prefs.getString("timeSpeakSwitch1", "0").equals("0")) {
            isActive = false;
        } else {
            isActive = true;
        }
        if (prefs.getString("timeSpeakSwitch2", "0").equals("0")) {
            answeredFlag = false;
        } else {
            answeredFlag = true;
        }
        if (prefs.getString("timeSpeakSwitch3", "0").equals("0")) {
            hasNextStation = false;
        } else {
            hasNextStation = true;
        }
        if (prefs.getString("timeSpeakSwitch4", "0").equals("0")) {
            editedFlag = false;
        } else {
            editedFlag = true;
        }
        // Stored values are minutes as float strings, e.g. "1.5" gives 90,000 ms. The defaults
        // give 60,000 and 300,000 ms. A non-numeric value makes Float.valueOf throw
        // NumberFormatException.
        elapsedTime = (long) (Float.valueOf(prefs.getString("speakTime3", "1")) * 60 * 1000);
        lastSyncTime = (long) (Float.valueOf(prefs.getString("speakTime4", "5")) * 60 * 1000);
    }

    // Format milliseconds as HH:mm:ss
    public final String formatTime(long milliSeconds) {
        // GMT+0 makes the elapsed milliseconds print as a clock with no local offset, e.g.
        // 3,723,000 ms gives "01:02:03". Spans of 24 hours or more wrap: 90,000,000 ms gives
        // "01:00:00".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        Date date = new Date(milliSeconds);
        return simpleDateFormat.format(date);
    }

    // Upload score
    public final void uploadScore(final String content, final String ISPaperStation) {
        Log.i("state123", content);
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        Gson gson = new Gson();
        String ip = sharedPreferences.getString("ipconfig", null);
        String ip2 = sharedPreferences.getString("ipPrefix", "http://");
        // E_Type "2" selects the single-response endpoint and "3" or "4" the multi-response one;
        // any other type leaves ip2 as only the scheme prefix.
        if (globalSetting.getLoginInfo().E_Type.equals("2")) {
            ip2 = ip2 + ip + "/AppDataInterface/HandScore.aspx/SingleResponseStudentFinish";
        } else if (globalSetting.getLoginInfo().E_Type.equals("3")
                || globalSetting.getLoginInfo().E_Type.equals("4")) {
            ip2 = ip2 + ip + "/AppDataInterface/HandScore.aspx/MultiResponseStudentFinish";
        }
        Type type = new TypeToken<SocketSendModel>() {
        }.getType();
        // Parses from the first "{" so any text before the JSON is skipped. If content holds no
        // "{", indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
        final SocketSendModel socketSendModel = gson.fromJson(content.substring(content.indexOf("{")), type);
        com.koushikdutta.ion.Ion.with(getApplicationContext()).load(ip2).setTimeout(5000)
                .setMultipartParameter("E_ID", globalSetting.getLoginInfo().E_ID)
                .setMultipartParameter("ES_ID", globalSetting.getLoginInfo().ES_ID)
                .setMultipartParameter("Student_ID", globalSetting.token)
                .setMultipartParameter("token", globalSetting.getLoginInfo().token)
                .setMultipartParameter("UnitCode", sharedPreferences.getString("companyName", "osve"))
                .asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e == null) {
                    Log.i("state123", result + "");
                    String str = result.get("result").getAsString();
                    // The broadcast and the navigation happen only when result is "1" and
                    // IsScoreAll is "1".
                    if ((str != null) && str.equals("1")
                            && (result.get("IsScoreAll").getAsString().equals("1"))) {
                        Intent intent = new Intent();
                        // Receivers of this action get the original, unparsed content under
                        // "sendContent".
                        intent.setAction("com.upload.BroadcastReceiver");
                        intent.putExtra("sendContent", content);
                        sendBroadcast(intent);
                        GlobalSetting application = (GlobalSetting) getApplication();
                        if (application.getLoginInfo().E_Type.equals("3")
                                || application.getLoginInfo().E_Type.equals("4")) {
                            ISPaperStation.equals("1");
                        } else {
                            Intent nextIntent = new Intent();
                            SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                            Log.i("ContentValues", "addScoreInfo: " + sharedPreferences.getString("putExtra", null));
                            // "putExtra" decides the next screen: "0" and "2" open
                            // ResponseActivity and "1" opens MainActivity.
                            if (sharedPreferences.getString("putExtra", null) != null
                                    && sharedPreferences.getString("putExtra", null).equals("0")) {
                                nextIntent.setClass(OsceNowScoresPreviousNextActivity.this, ResponseActivity.class);

                            } else if (sharedPreferences.getString("putExtra", null) != null
                                    && sharedPreferences.getString("putExtra", null).equals("1")) {
                                nextIntent.setClass(OsceNowScoresPreviousNextActivity.this, MainActivity.class);

                            } else if (sharedPreferences.getString("putExtra", null) != null
                                    && sharedPreferences.getString("putExtra", null).equals("2")) {
                                nextIntent.setClass(OsceNowScoresPreviousNextActivity.this, ResponseActivity.class);
                            }
                            startActivity(nextIntent);
                            // finish() follows startActivity so this screen is not left on the
                            // back stack after a finished upload.
                            finish();
                        }
                    } else if ((str != null) && str.equals("3")
                            && (result.get("IsScoreAll").getAsString().equals("1"))) {
                        ISPaperStation.equals("1");
                    } else if ((str != null) && result.get("result").getAsString().equals("-99")) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(
                                OsceNowScoresPreviousNextActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        dialog.setMessage("用户登录已过期，请重新登录");
                        dialog.setCancelable(false);
                        dialog.setTitle("错误");
                        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent intent0 = new Intent(OsceNowScoresPreviousNextActivity.this, LoginActivity.class);
                                startActivity(intent0);
                                finish();
                            }
                        });
                        dialog.create().show();
                    }
                } else {
                    // On a request error the exact content and station flag are handed to
                    // saveUploadRetry, so the same payload can be sent again.
                    saveUploadRetry(OsceNowScoresPreviousNextActivity.this, content, ISPaperStation);
                }
            }
        });
    }

}
