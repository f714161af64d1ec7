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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.ConnectScoreModle;
import com.tormeza.model.MarkSheet;
import app.common.LogTags;
import app.scoring.PathUtils;
import app.scoring.ViewUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

public class ScoreActivity extends Activity {
    public SharedPreferences prefs;
    public String examName;
    public GlobalSetting globalSetting;

    public LinearLayout contentLayout;
    public LinearLayout contentLayout2;
    public LinearLayout contentLayout3;

    public ImageView backButton;
    public TextView gradeView;
    public ExpandableListView itemListView;
    public ScoreListAdapter adapter2;
    public TextView scoreView;
    public TextView averageText;
    public LinearLayout headerLayout;
    public TextView hintText;
    public TextView messageView;
    public TextView batchView;
    public TextView decrementButton;
    public TextView incrementButton;
    public TextView remarkView;
    public Button submitButton;

    public Bitmap bitmap;
    public MarkSheet.MarkData markData;
    public int columnCount;
    public List<TextView> scoreViews;

    public boolean ignoreUnscored;
    public boolean awaitingRecord;
    /**
     * Scores are shown with exactly two decimals, e.g. 7.5 becomes "7.50".
     */
    public DecimalFormat scoreFormat = new DecimalFormat("0.00");

    public Boolean enabled = true;
    /**
     * canEdit takes enabled's value at construction; assigning enabled later does not change it.
     */
    public Boolean canEdit = enabled;
    public Boolean isPaused;
    public Boolean deductMode;
    public boolean hasSpecialScore;
    public Timer beforeStartTimer;
    public String scoreMode;

    public final void reloadMarkData(MarkSheet.MarkData old) {
        String ip = getSharedPreferences("user_info", MODE_PRIVATE).getString("ipconfig", "203.0.113.10:8006");
        String url = prefs.getString("ipPrefix", "http://") + ip + "/HandlerApi/SskApi.ashx";
        // The 1000 ms timeout is short, so a slow server falls through to the error path and the
        // screen continues with the sheet it already has.
        com.koushikdutta.ion.Ion.with(this).load(url).setTimeout(1000)
                .setBodyParameter("action", "getSingleMS")
                .setBodyParameter("msId", old.MS_ID)
                .setBodyParameter("token", globalSetting.getLoginInfo().token).asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {
                if (e == null) {
                    MarkSheet.MarkData newInfo = new Gson().fromJson(jsonObject.toString(), MarkSheet.MarkData.class);
                    if (jsonObject.get("result").getAsString().equals("1")) {
                        // The fetched sheet replaces the local one only when its MS_ModifyDate
                        // differs, so local edits survive when the server copy is unchanged.
                        if (!newInfo.MS_ModifyDate.equals(old.MS_ModifyDate)) {
                            markData = newInfo;
                            // An empty score mode looks up the sheet in the cache maps by
                            // "ScoreInfo_ID"; any other mode looks it up in the mark data list by
                            // MS_ID. Only the first match is replaced.
                            if (ScoreActivity.getScoreMode(ScoreActivity.this).equals("")) {
                                if (globalSetting.getCacheMaps() != null) {
                                    for (int j = 0; j < globalSetting.getCacheMaps().size(); j++) {
                                        if (globalSetting.getCacheMaps().get(j).get("ScoreInfo_ID").equals(newInfo.MS_ID)) {
                                            HashMap<String, Object> map = globalSetting.getCacheMaps().get(j);
                                            // The cache gets its own serialized copy, so later
                                            // edits to markData on this screen do not change the
                                            // cached entry.
                                            map.put("marksheet", deepCopy(newInfo));
                                            globalSetting.getCacheMaps().set(j, map);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                if (globalSetting.getMarkDataList() != null) {
                                    for (int k = 0; k < globalSetting.getMarkDataList().size(); k++) {
                                        if (globalSetting.getMarkDataList().get(k).MS_ID.equals(newInfo.MS_ID)) {
                                            globalSetting.getMarkDataList().set(k, (MarkSheet.MarkData) deepCopy(newInfo));
                                            break;
                                        }
                                    }
                                }
                            }
                            // 编辑分数进入
                            if (getIntent().getStringExtra("editScore") != null && getIntent().getStringExtra("editScore").equals("1")) {
                                MarkSheet.MarkData mark = (MarkSheet.MarkData) getIntent().getSerializableExtra("infos");
                                ScoreActivity.refreshDbData(ScoreActivity.this, mark);
                            }

                            ScoreActivity.getAdapter(ScoreActivity.this).notifyDataSetChanged();
                            // Every group is expanded again after the data change, because the
                            // group count may differ.
                            for (int p = 0; p < ScoreActivity.getAdapter(ScoreActivity.this).getGroupCount(); p++) {
                                ScoreActivity.getItemListView(ScoreActivity.this).expandGroup(p);
                            }
                            // The argument-1 total goes in the score view and the argument-0 total
                            // follows a slash, e.g. "85.50" and "/100.00".
                            ScoreActivity.getScoreView(ScoreActivity.this).setText(scoreFormat.format(ScoreActivity.computeTotal(ScoreActivity.this, 1)));
                            DecimalFormat decimalFormat = new DecimalFormat("0.00");
                            ScoreActivity.getAverageText(ScoreActivity.this).setText("/" + decimalFormat.format(ScoreActivity.computeTotal(ScoreActivity.this, 0)));
                        }
                        // afterMarkDataLoaded runs on every path (changed, unchanged, a result
                        // other than "1", or a request error), so the follow-up step always
                        // happens, with the old data if the refresh failed.
                        ScoreActivity.afterMarkDataLoaded(ScoreActivity.this);
                    } else {
                        ScoreActivity.afterMarkDataLoaded(ScoreActivity.this);
                    }
                } else {
                    ScoreActivity.afterMarkDataLoaded(ScoreActivity.this);
                }
            }
        });
    }

    //深拷贝
    public Object deepCopy(Object obj) {
        Object clonedObj = null;
        try {
            // 将对象写入字节流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);

            // 从字节流中读取对象
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            clonedObj = ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return clonedObj;
    }


    /**
     * 完成考核保存图片
     *
     * @return 图片本地路径
     */
    public final String saveScoreImage() {
        String path = PathUtils.getStorageDir(ScoreActivity.this, "osce");
        // A timestamp file name gives each finished exam its own image.
        String fn = System.currentTimeMillis() + ".png";
        File file = new File(path, fn);
        ByteArrayOutputStream outStream = null;
        try {
            outStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            byte[] data = outStream.toByteArray();
            if (data != null) {
                //写字节文件
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(data);
                Log.i(LogTags.TAG, "createFile: ");
            }
        } catch (IOException e) {
            Log.i("imgBug", e + "");
            e.printStackTrace();
        } finally {
            try {
                if (outStream != null)
                    outStream.close();
            } catch (IOException e) {
                Log.i("imgBug2", e + "");
                e.printStackTrace();
            }
        }
        Log.i("path1", path + "/" + fn);
        // The path is returned even when compressing or writing threw, so no file may exist at it.
        return path + "/" + fn;
    }

    /**
     * 考官签名图片保存
     */
    public final String saveSignBitmap(Bitmap sign) {
        String path = PathUtils.getStorageDir(ScoreActivity.this, "osce");
        // A fixed file name means each new signature overwrites the previous one.
        String fn = "osceNowSign.png";
        File file = new File(path, fn);
        ByteArrayOutputStream outStream = null;
        try {
            outStream = new ByteArrayOutputStream();
            sign.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            byte[] data = outStream.toByteArray();
            if (data != null) {
                //写字节文件
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(data);
                Log.i(LogTags.TAG, "createFile: ");
            }
        } catch (IOException e) {
            Log.i("imgBug", e + "");
            e.printStackTrace();
        } finally {
            try {
                if (outStream != null)
                    outStream.close();
            } catch (IOException e) {
                Log.i("imgBug2", e + "");
                e.printStackTrace();
            }
        }
        Log.i("path1", path + "/" + fn);
        return path + "/" + fn;
    }

    public final void showSubmitDialog() {
        // 统计是否还有未打分的子项
        int unscoredCount = 0;
        for (int i = 0; i < markData.item_list.size(); ++i) {
            for (int j = 0; j < markData.item_list.get(i).children_item_list.size(); ++j) {
                // An item counts as unscored while its Item_Score still holds the placeholder text
                // "请评分".
                if (markData.item_list.get(i).children_item_list.get(j).Item_Score.equals("请评分")) {
                    unscoredCount++;
                }
            }
        }

        if (unscoredCount != 0) { // 存在未打分项，提示用户
            String msg = String.format("还有%d项未打分，请完成打分再提交", unscoredCount);
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle("提示")
                    .setMessage(msg)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
            return;
        }

        // 确认是否提交分数
        final EditText inputField;
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // Not cancelable, so the dialog closes only through its close, cancel or submit controls.
        dialog.setCancelable(false);
        dialog.show();

        final Window window = dialog.getWindow();
        window.setContentView(R.layout.submission_dialog);   //自定义布局应放在setContentView()之后
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // AlertDialog blocks the soft keyboard unless this flag is cleared, and the signature
        // field needs typed input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);


        LinearLayout root = dialog.findViewById(R.id.submission_dialog_root);
        ViewUtils.adaptLayout(root, true);

        inputField = dialog.findViewById(R.id.sign_et);
        inputField.setFocusable(true);
        inputField.setFocusableInTouchMode(true);
        inputField.requestFocus();
        Handler handler = new Handler();
        // The 500 ms delay lets the dialog window take focus first; asking for the keyboard sooner
        // may have no effect.
        handler.postDelayed(new Runnable() {
            public void run() {
                inputField.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputField, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 500);


        LinearLayout okLayout = dialog.findViewById(R.id.submission_layout_ok);
        okLayout.setOnClickListener(new SubmitClickListener(this, inputField, dialog));

        ImageView closeImage = dialog.findViewById(R.id.imageView4);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        LinearLayout cancelLayout = dialog.findViewById(R.id.submission_layout_cancel);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 考官设备请求考试成绩
     */
    public final void refreshDeviceScores() {
        SharedPreferences pref = this.getSharedPreferences("user_info", MODE_PRIVATE);
        // A missing key and an empty value are both rejected before any request is made.
        if (!pref.contains("deviceIp") || pref.getString("deviceIp", "").equals("")) {
            Toast.makeText(this, "请去登录页面设置设备IP", Toast.LENGTH_LONG).show();
            return;
        }

        String ip = pref.getString("deviceIp", null);
        String ipConfig = pref.getString("ipconfig", null);
        String url = pref.getString("ipPrefix", "http://") + ipConfig + "/AppDataInterface/HandScore.aspx/SearchEquipScore";
        com.koushikdutta.ion.Ion.with(this).load(url).setTimeout(10000)
                .setBodyParameter("ip", ip)
                .setBodyParameter("token", globalSetting.getLoginInfo().token)
                .asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {
                if (e != null) {
                    Toast.makeText(ScoreActivity.this, "设备IP地址错误" + e, Toast.LENGTH_LONG).show();
                } else {
                    final Gson gson = new Gson();
                    ConnectScoreModle scoreModle = (ConnectScoreModle) gson.fromJson(jsonObject, new TypeToken<ConnectScoreModle>() {
                    }.getType());

                    // A result of "0" does nothing, and any result other than "0", "1" or "-99" is
                    // ignored without a message.
                    if (scoreModle.result.equals("0")) {
                    } else if (scoreModle.result.equals("1")) {
                        // Every returned score is checked against every child item of every group.
                        for (int i = 0; i < scoreModle.score_list.size(); ++i) {
                            for (int j = 0; j < markData.item_list.size(); ++j) {
                                for (int k = 0; k < markData.item_list.get(j).children_item_list.size(); ++k) {

                                    // A device score of "-1" is skipped, so that item keeps its
                                    // local value. Matching is by MSI_ID, and a later duplicate
                                    // overwrites an earlier one.
                                    if (scoreModle.score_list.get(i).MSI_ID.equals(markData.item_list.get(j).children_item_list.get(k).MSI_ID) && !scoreModle.score_list.get(i).MSI_SCORE.equals("-1")) {
                                        // Stored with two decimals, e.g. "7" becomes "7.00".
                                        // Double.valueOf throws on non-numeric text.
                                        markData.item_list.get(j).children_item_list.get(k).Item_Score = scoreFormat.format(Double.valueOf(scoreModle.score_list.get(i).MSI_SCORE));
                                    }
                                }
                            }
                        }
                        ScoreActivity.getAdapter(ScoreActivity.this).notifyDataSetChanged();
                        ScoreActivity.getScoreView(ScoreActivity.this).setText(scoreFormat.format(ScoreActivity.computeTotal(ScoreActivity.this, 1)));
                        Log.e("zdz6", "zdz6");
                    } else if (scoreModle.result.equals("-99")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ScoreActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        });
    }

    public final String formatElapsedTime(long displayMs) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        // GMT+0 makes a millisecond count format as elapsed time with no local offset: 3723000 ms
        // gives "01:02:03". HH wraps at 24 hours, so 25 hours gives "01:00:00".
        format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return format.format(new Date(displayMs));
    }


    /**
     * bind ms info to view
     */
    public final void bindHeader() {
        try {
            // MS_Name may be URL-encoded. A malformed escape throws IllegalArgumentException, and
            // the raw name is shown instead. Decoding also turns "+" into a space.
            gradeView.setText(URLDecoder.decode(markData.MS_Name, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            gradeView.setText(markData.MS_Name);
        }

        // 是否忽略未打分项
        if (markData.MarkSheetNumber2.equals("0")) {
            ignoreUnscored = true;
        } else {
            ignoreUnscored = false;
        }
        adapter2.notifyDataSetChanged();
        for (int j = 0; j < adapter2.getGroupCount(); j++) {
            itemListView.expandGroup(j);
        }

        DecimalFormat df = new DecimalFormat("0.00");
        averageText.setText("/" + df.format(calculateTotal(0)));
        // The header is hidden when the argument-0 total is 0, or when an "IsSign" extra is
        // present with any value.
        if (calculateTotal(0) == 0 || getIntent().getStringExtra("IsSign") != null) {
            headerLayout.setVisibility(View.GONE);
            // Without an E_ID the hint and message keep their space but stay invisible; batchView
            // is gone in both branches.
            if (globalSetting.loginInfo.E_ID == null) {
                hintText.setVisibility(View.INVISIBLE);
                messageView.setVisibility(View.INVISIBLE);
                batchView.setVisibility(View.GONE);
            } else {
                hintText.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.VISIBLE);
                batchView.setVisibility(View.GONE);
            }
        } else {
            headerLayout.setVisibility(View.VISIBLE);
        }
    }

}
