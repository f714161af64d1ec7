package com.velmelix.webview.OsceNow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.SocketSendModel;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.LoginActivity;
import com.velmelix.webview.MainActivity;
import com.velmelix.webview.ResponseActivity;
import com.velmelix.webview.ScanScoreActivity;
import com.velmelix.webview.tools.GroupView.MListView;
import app.scoring.AppUtils;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;




/**
 * Activity holding a mark sheet's score views. It sends the student-finish and student-back
 * requests and picks the next screen from the server result.
 */
public class OsceNowScoresActivity extends Activity {
    public GlobalSetting globalSetting;
    public ImageView imageView;
    public LinearLayout contentLayout;
    public TextView titleView;
    public RelativeLayout rootLayout;
    public List<MListView> listViews;
    public LoginInfoType loginInfo;
    public String studentId;
    public String examId;
    public MarkSheet markSheet;
    public boolean isLoaded;
    public boolean hasFullScore;
    public float textScale;
    public long startTime;
    public TextView columnOneView;
    public Boolean isFinished;
    public List<TextView> scoreViews;
    /**
     * For each item index, a list of maps with MSIR_ID, StartPos and EndPos keys, which
     * highlightMarkedText uses to colour ranges.
     */
    public ArrayList<ArrayList<LinkedHashMap<String, Object>>> dotsByItem;
    /**
     * Last size in sp applied by adjustTextSize.
     */
    public int fontSize;

    public final void sendStudentFinish(String content, String operation) {
        Log.i("state123", content);
        SharedPreferences sharedPreference = getSharedPreferences("user_info", 0);
        Gson gson = new Gson();
        String companyIp = sharedPreference.getString("ipconfig", null);
        String url = sharedPreference.getString("ipPrefix", "http://");
        // E_Type "2" posts to the single-response endpoint and "3" or "4" to the multi-response
        // one; both get the same form fields.
        if (globalSetting.getLoginInfo().E_Type.equals("2")) {
            url = url + companyIp + "/AppDataInterface/HandScore.aspx/SingleResponseStudentFinish";
        } else if (globalSetting.getLoginInfo().E_Type.equals("3") || globalSetting.getLoginInfo().E_Type.equals("4")) {
            url = url + companyIp + "/AppDataInterface/HandScore.aspx/MultiResponseStudentFinish";
        }
        Type modelType = new TypeToken<SocketSendModel>() {
        }.getType();
        // Only the part of content from its first "{" onward is parsed as JSON, so content must
        // contain a "{"; without one indexOf gives -1 and substring throws.
        SocketSendModel socketSendModel = (SocketSendModel) gson.fromJson(content.substring(content.indexOf("{")), modelType);
        ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(getApplicationContext()).load(url)).setTimeout(5000).setBodyParameter("E_ID", globalSetting.getLoginInfo().E_ID)
                .setBodyParameter("ES_ID", globalSetting.getLoginInfo().ES_ID).setBodyParameter("Student_ID", globalSetting.token)).setBodyParameter("token", globalSetting.getLoginInfo().token))
                .setBodyParameter("UnitCode", sharedPreference.getString("companyName", "osve"))).asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject json) {
                if (e != null) {
                    // A transport error hands the unchanged content and operation to
                    // onFinishRequestFailed. Nothing is parsed and no screen change happens here.
                    OsceNowScoresActivity.onFinishRequestFailed(OsceNowScoresActivity.this, content, operation);
                    return;
                }
                Log.i("state123", "" + json);
                String result = json.get("result").getAsString();
                // IsScoreAll is read whenever result is "1", and again when result is "3" in the
                // test below, so the response must carry it in those cases.
                if (result != null && result.equals("1") && json.get("IsScoreAll").getAsString().equals("1")) {
                    Intent intent3 = new Intent();
                    // The broadcast goes out before any navigation and carries the unchanged
                    // content under "sendContent".
                    intent3.setAction("com.upload.BroadcastReceiver");
                    intent3.putExtra("sendContent", content);
                    OsceNowScoresActivity.this.sendBroadcast(intent3);
                    GlobalSetting globalSetting = (GlobalSetting) OsceNowScoresActivity.this.getApplication();
                    if (globalSetting.getLoginInfo().E_Type.equals("3") || globalSetting.getLoginInfo().E_Type.equals("4")) {
                        // For E_Type 3 and 4, navigation waits until the server message is
                        // confirmed, and happens only when operation is "1". Any other operation
                        // leaves this screen open after the broadcast.
                        if (operation.equals("1")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(OsceNowScoresActivity.this, 3);
                            builder.setTitle("提示").setMessage(json.get("msg").getAsString()).setCancelable(false);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    SharedPreferences sharedPreference2 = OsceNowScoresActivity.this.getSharedPreferences("user_info", 0);
                                    Log.i("ContentValues", "addScoreInfo: " + sharedPreference2.getString("putExtra", null));
                                    // Routing rule shared by the exits: putExtra "0" or "2" opens
                                    // ResponseActivity and "1" opens MainActivity. A missing or
                                    // other value leaves the intent without a target class.
                                    if (sharedPreference2.getString("putExtra", null) != null && sharedPreference2.getString("putExtra", null).equals("0")) {
                                        intent.setClass(OsceNowScoresActivity.this, ResponseActivity.class);
                                    } else if (sharedPreference2.getString("putExtra", null) != null && sharedPreference2.getString("putExtra", null).equals("1")) {
                                        intent.setClass(OsceNowScoresActivity.this, MainActivity.class);
                                    } else if (sharedPreference2.getString("putExtra", null) != null && sharedPreference2.getString("putExtra", null).equals("2")) {
                                        intent.setClass(OsceNowScoresActivity.this, ResponseActivity.class);
                                    }
                                    OsceNowScoresActivity.this.startActivity(intent);
                                    OsceNowScoresActivity.this.finish();
                                }
                            });
                            builder.show();
                        }
                    } else {
                        Intent intent = new Intent();
                        SharedPreferences sharedPreference = OsceNowScoresActivity.this.getSharedPreferences("user_info", 0);
                        Log.i("ContentValues", "addScoreInfo: " + sharedPreference.getString("putExtra", null));
                        if (sharedPreference.getString("putExtra", null) != null && sharedPreference.getString("putExtra", null).equals("0")) {
                            intent.setClass(OsceNowScoresActivity.this, ResponseActivity.class);
                        } else if (sharedPreference.getString("putExtra", null) != null && sharedPreference.getString("putExtra", null).equals("1")) {
                            intent.setClass(OsceNowScoresActivity.this, MainActivity.class);
                        } else if (sharedPreference.getString("putExtra", null) != null && sharedPreference.getString("putExtra", null).equals("2")) {
                            intent.setClass(OsceNowScoresActivity.this, ResponseActivity.class);
                        }
                        OsceNowScoresActivity.this.startActivity(intent);
                        OsceNowScoresActivity.this.finish();
                    }
                } else if (result == null || !result.equals("3") || !json.get("IsScoreAll").getAsString().equals("1")) {
                    // A result of "-99" means the login expired. The user must confirm and is sent
                    // to LoginActivity, skipping the routing below.
                    if (result != null && result.equals("-99")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OsceNowScoresActivity.this, 3);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent2 = new Intent(OsceNowScoresActivity.this, LoginActivity.class);
                                OsceNowScoresActivity.this.startActivity(intent2);
                                OsceNowScoresActivity.this.finish();
                            }
                        });
                        builder.create().show();
                        return;
                    }
                    Intent intent2 = new Intent();
                    SharedPreferences sharedPreference2 = OsceNowScoresActivity.this.getSharedPreferences("user_info", 0);
                    Log.i("ContentValues", "addScoreInfo: " + sharedPreference2.getString("putExtra", null));
                    // Unlike the success path, putExtra "0" routes to ScanScoreActivity here; "1"
                    // and "2" route as on success.
                    if (sharedPreference2.getString("putExtra", null) != null && sharedPreference2.getString("putExtra", null).equals("0")) {
                        intent2.setClass(OsceNowScoresActivity.this, ScanScoreActivity.class);
                    } else if (sharedPreference2.getString("putExtra", null) != null && sharedPreference2.getString("putExtra", null).equals("1")) {
                        intent2.setClass(OsceNowScoresActivity.this, MainActivity.class);
                    } else if (sharedPreference2.getString("putExtra", null) != null && sharedPreference2.getString("putExtra", null).equals("2")) {
                        intent2.setClass(OsceNowScoresActivity.this, ResponseActivity.class);
                    }
                    OsceNowScoresActivity.this.startActivity(intent2);
                    OsceNowScoresActivity.this.finish();
                } else if (operation.equals("1")) {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(OsceNowScoresActivity.this, 3);
                    builder2.setTitle("提示").setMessage("当前考生考试结束").setCancelable(false);
                    builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent3 = new Intent();
                            SharedPreferences sharedPreference3 = OsceNowScoresActivity.this.getSharedPreferences("user_info", 0);
                            Log.i("ContentValues", "addScoreInfo: " + sharedPreference3.getString("putExtra", null));
                            if (sharedPreference3.getString("putExtra", null) != null && sharedPreference3.getString("putExtra", null).equals("0")) {
                                intent3.setClass(OsceNowScoresActivity.this, ScanScoreActivity.class);
                            } else if (sharedPreference3.getString("putExtra", null) != null && sharedPreference3.getString("putExtra", null).equals("1")) {
                                intent3.setClass(OsceNowScoresActivity.this, MainActivity.class);
                            } else if (sharedPreference3.getString("putExtra", null) != null && sharedPreference3.getString("putExtra", null).equals("2")) {
                                intent3.setClass(OsceNowScoresActivity.this, ResponseActivity.class);
                            }
                            OsceNowScoresActivity.this.startActivity(intent3);
                            OsceNowScoresActivity.this.finish();
                        }
                    });
                    builder2.show();
                }
            }
        });
    }

    // i == 0 returns the full-mark total of the sheet, otherwise the scored total (never negative)
    public final Double getSumWithCheck(int i, int position) {
        Double tempIntegrity = 0.0;
        this.hasFullScore = false;
        Double sum = tempIntegrity;
        Double scoresum = sum;
        if (this.markSheet != null) {
            // Every child item adds its MSI_Score to the full-mark total. Example: items worth 5
            // and 3 with Item_Score "2" and "-1" give 8.0 for i == 0 and 2.0 otherwise. With
            // examId "0" the second item becomes "3", so a later call returns 5.0.
            for (int j = 0; j < this.markSheet.mark_sheet_list.get(position).item_list.size(); j++) {
                for (int m = 0; m < this.markSheet.mark_sheet_list.get(position).item_list.get(j).children_item_list.size(); m++) {
                    MarkSheet.children_item item = (MarkSheet.children_item) this.markSheet.mark_sheet_list.get(position).item_list.get(j).children_item_list.get(m);
                    sum = sum + Double.valueOf(item.MSI_Score);
                    if (item.Item_Score.equals("-1")) {
                        if (this.examId.equals("0")) {
                            // Unscored items ("-1") never count toward this call's scored total.
                            // When examId is "0" the item gets its full MSI_Score in place, and
                            // that change stays in markSheet for later calls.
                            item.Item_Score = String.valueOf(item.MSI_Score);
                        }
                    } else {
                        // hasFullScore is set when a type-"2" item holds exactly the score of its
                        // first detail entry, so item_detail_list must then be non-empty.
                        if (item.Score_Type.equals("2") && item.Item_Score.equals(item.item_detail_list.get(0).MSIRD_Score)) {
                            this.hasFullScore = true;
                        }
                        // isLoaded follows the sheet's MarkSheetNumber2 but changes only when at
                        // least one item is scored. With none scored it keeps the value from
                        // earlier calls, unlike hasFullScore, which is reset at the top.
                        if (this.markSheet.mark_sheet_list.get(position).MarkSheetNumber2.equals("0")) {
                            this.isLoaded = true;
                        } else {
                            this.isLoaded = false;
                        }
                        scoresum = scoresum + Double.valueOf(item.Item_Score);
                    }
                }
            }
        }
        if (i == 0) {
            return sum;
        }
        // A sheet that is not loaded and has a full-score match yields 0.0 in place of its scored
        // total.
        if (!this.isLoaded && this.hasFullScore) {
            return tempIntegrity;
        }
        // Negative totals are clamped to 0.0; getSum returns them as they are.
        if (!(scoresum < 0.0)) {
            tempIntegrity = scoresum;
        }
        Log.i("getSum", "" + tempIntegrity);
        return tempIntegrity;
    }

    // i == 0 returns the full-mark total of the sheet, otherwise the scored total
    public final Double getSum(int i, int position) {
        Double zero = 0.0;
        this.hasFullScore = false;
        Double sum = zero;
        Double scoresum = sum;
        if (this.markSheet != null) {
            for (int j = 0; j < this.markSheet.mark_sheet_list.get(position).item_list.size(); j++) {
                for (int m = 0; m < this.markSheet.mark_sheet_list.get(position).item_list.get(j).children_item_list.size(); m++) {
                    MarkSheet.children_item item = (MarkSheet.children_item) this.markSheet.mark_sheet_list.get(position).item_list.get(j).children_item_list.get(m);
                    sum = sum + Double.valueOf(item.MSI_Score);
                    if (item.Item_Score.equals("-1")) {
                        if (this.examId.equals("0")) {
                            item.Item_Score = String.valueOf(item.MSI_Score);
                        }
                    } else {
                        if (item.Score_Type.equals("2") && item.Item_Score.equals(item.item_detail_list.get(0).MSIRD_Score)) {
                            this.hasFullScore = true;
                        }
                        if (this.markSheet.mark_sheet_list.get(position).MarkSheetNumber2.equals("0")) {
                            this.isLoaded = true;
                        } else {
                            this.isLoaded = false;
                        }
                        scoresum = scoresum + Double.valueOf(item.Item_Score);
                    }
                }
            }
        }
        if (i == 0) {
            return sum;
        }
        if (!this.isLoaded && this.hasFullScore) {
            return zero;
        }
        // This may be negative, since no clamp is applied. Otherwise this matches getSumWithCheck,
        // including the in-place update of unscored items.
        return scoresum;
    }

    public final void sendStudentBack() {
        this.loginInfo = this.globalSetting.loginInfo;
        SharedPreferences sharedPreference = getSharedPreferences("user_info", 0);
        // Without a saved "ipconfig" no request is made and the screen stays open. The same holds
        // when loginInfo or its E_ID is null.
        if (!sharedPreference.contains("ipconfig")) {
            return;
        }
        String companyIp = sharedPreference.getString("ipconfig", null);
        String url = sharedPreference.getString("ipPrefix", "http://") + companyIp
                + "/AppDataInterface/HandScore.aspx/MultiResponseStudentBack";
        if (this.loginInfo != null && this.loginInfo.E_ID != null) {
            ((com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(this).load(url)).setTimeout(5000).setMultipartParameter("E_ID", this.loginInfo.E_ID).setMultipartParameter("ES_ID", this.loginInfo.ES_ID)
                    .setMultipartParameter("Student_ID", this.globalSetting.getToken())).setMultipartParameter("token", this.globalSetting.getLoginInfo().token)).asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject response) {
                    if (e != null) {
                        Toast.makeText(OsceNowScoresActivity.this.globalSetting, "网络连接错误", 1).show();
                    } else if (response.get("result") != null && response.get("result").getAsString().equals("1")) {
                        // Result "1" clears the stored exam number and closes this screen without
                        // opening another.
                        OsceNowScoresActivity.this.globalSetting.setExamNo("");
                        OsceNowScoresActivity.this.finish();
                    } else if (response.get("result") != null && response.get("result").getAsString().equals("-99")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OsceNowScoresActivity.this, 3);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(OsceNowScoresActivity.this, LoginActivity.class);
                                OsceNowScoresActivity.this.startActivity(intent);
                                OsceNowScoresActivity.this.finish();
                            }
                        });
                        builder.create().show();
                    } else if (response.get("result") != null && response.get("result").getAsString().equals("-2")) {
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(OsceNowScoresActivity.this, 3);
                        builder2.setMessage("当前考试已失效，请点击确定重新登录");
                        builder2.setCancelable(false);
                        builder2.setTitle("错误");
                        builder2.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(OsceNowScoresActivity.this, LoginActivity.class);
                                OsceNowScoresActivity.this.startActivity(intent);
                                OsceNowScoresActivity.this.finish();
                            }
                        });
                        builder2.create().show();
                    } else {
                        Toast.makeText(OsceNowScoresActivity.this.globalSetting, "网络连接错误", 1).show();
                    }
                }
            });
        }
    }

    public int pxToSp(float dpValue) {
        // Despite the parameter name, the input is in pixels. It is divided by scaledDensity and
        // rounded half up: 44 px at scaledDensity 3.0 gives 14.67 + 0.5, truncated to 15.
        return (int) (dpValue / getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public final Bitmap resizeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own to a fixed 568 x 300 output, so aspect ratio is not kept.
        // 1136 x 600 halves evenly, while 1000 x 1000 is squashed to 568 x 300.
        matrix.postScale((float) 568 / width, (float) 300 / height);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        Log.i("resizedBitmap.width", "" + resizedBitmap.getWidth());
        Log.i("resizedBitmap.height", "" + resizedBitmap.getHeight());
        return resizedBitmap;
    }

    public void showIpDialog() {
        // This is a one-element array so the click listener can write to it, since anonymous
        // classes capture only effectively final locals.
        final String[] ipAddress = new String[1];
        SharedPreferences sharedPreference = getSharedPreferences("user_info", 0);
        final EditText ipEditText = new EditText(this);
        // The field is prefilled from "deviceIp" only when an "ipconfig" entry exists. The entered
        // value is saved under "deviceIp", not under "ipconfig", which the request URLs read.
        if (sharedPreference.contains("ipconfig")) {
            ipEditText.setText(sharedPreference.getString("deviceIp", ""));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
        builder.setTitle("请输入ip地址").setIcon(android.R.drawable.ic_dialog_info).setView(ipEditText).setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The success toast appears before the value is saved, and an empty entry is saved
                // as an empty string.
                Toast.makeText(OsceNowScoresActivity.this.getApplicationContext(), "设置成功", 1).show();
                ipAddress[0] = ipEditText.getText().toString().trim();
                ipAddress[0] = AppUtils.replaceFullWidthPunctuation(ipAddress[0]);
                SharedPreferences spf = OsceNowScoresActivity.this.getSharedPreferences("user_info", 0);
                SharedPreferences.Editor editor = spf.edit();
                // commit writes synchronously, on the UI thread here.
                editor.putString("deviceIp", ipAddress[0]).commit();
            }
        });
        builder.show();
    }

    public final void highlightMarkedText(String MSIRD_ID, TextView scoreView, int itemIndex) {
        // The text is rebuilt from its plain string, so spans from earlier calls are dropped
        // before the matching ranges are applied.
        SpannableStringBuilder style = new SpannableStringBuilder(scoreView.getText().toString());
        if (this.dotsByItem.get(itemIndex) != null && this.dotsByItem.get(itemIndex).size() != 0) {
            for (int k = 0; k < this.dotsByItem.get(itemIndex).size(); k++) {
                if (MSIRD_ID.equals(this.dotsByItem.get(itemIndex).get(k).get("MSIR_ID"))) {
                    // Each dot whose MSIR_ID equals MSIRD_ID gets white text over [StartPos,
                    // EndPos), and flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. StartPos and EndPos must
                    // lie within the text, or setSpan throws.
                    style.setSpan(new ForegroundColorSpan(-1), Integer.valueOf(this.dotsByItem.get(itemIndex).get(k).get("StartPos").toString()).intValue(), Integer.valueOf(this.dotsByItem.get(itemIndex).get(k).get("EndPos").toString()).intValue(), 33);
                    style.setSpan(new BackgroundColorSpan(getResources().getColor(2131034238)), Integer.valueOf(this.dotsByItem.get(itemIndex).get(k).get("StartPos").toString()).intValue(), Integer.valueOf(this.dotsByItem.get(itemIndex).get(k).get("EndPos").toString()).intValue(), 33);
                }
            }
            scoreView.setText(style);
        } else if (this.dotsByItem.get(itemIndex).size() == 0) {
            // With no dots for this item, the whole view is reset to black text on the resource
            // background colour.
            scoreView.setTextColor(-16777216);
            scoreView.setBackgroundColor(getResources().getColor(2131034482));
            scoreView.setText(style);
        }
    }

    // i == 0 shrinks the text by one sp (not below 11), otherwise grows it (not above 39)
    public final void adjustTextSize(int i) {
        if (i == 0) {
            // The current size is read from the first score view, so scoreViews must be non-empty,
            // and every view then gets the new size in sp. Example: 42 px at scaledDensity 3.0 is
            // 14 sp and shrinks to 13.
            if (pxToSp(this.scoreViews.get(0).getTextSize()) - 1 > 10) {
                this.fontSize = pxToSp(this.scoreViews.get(0).getTextSize()) - 1;
                for (int j = 0; j < this.scoreViews.size(); j++) {
                    this.scoreViews.get(j).setTextSize(this.fontSize);
                }
                return;
            }
            return;
        }
        if (pxToSp(this.scoreViews.get(0).getTextSize()) + 1 < 40) {
            this.fontSize = pxToSp(this.scoreViews.get(0).getTextSize()) + 1;
            for (int j2 = 0; j2 < this.scoreViews.size(); j2++) {
                this.scoreViews.get(j2).setTextSize(this.fontSize);
            }
        }
    }
}
