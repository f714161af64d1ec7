package com.velmelix.webview;


import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.PublicPara;
import com.velmelix.webview.OsceNow.CheckScoreSeeActivity;

import app.database.DatabaseManager;
import app.scoring.AppUtils;
import app.scoring.SignatureCallback;
import app.scoring.SignatureDialog;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;


public class ScoreActivity extends Activity {
    public static long lastClickTime;
    public GlobalSetting globalSetting;//全局数据
    public SharedPreferences prefs;//本地SharedPreferences
    public TextView scoreView, averageText, saveButton, remarkView;
    public String scoreMode;//评分方式
    public boolean hasSpecialScore;
    public String examName;
    public boolean ignoreUnscored;
    public MarkSheet.MarkData markData;//评分数据
    public String comment = "";//学生考试备注
    public RelativeLayout rootLayout;

    public LinearLayout contentLayout3;
    public LinearLayout buttonLayout, buttonLayout2;

    public int currentIndex;
    public Boolean againFlag, hasSave;
    public String checkId;
    public MarkSheet markSheet;
    public Gson gson;
    public LoginInfoType loginInfo;
    public long elapsedMillis;
    public Timer countdownTimer2;
    public long secondWarnTime;
    public String imagePath;
    public Bitmap bitmap;
    /**
     * This always gives two decimals; for example, 7.5 is formatted as "7.50".
     */
    public DecimalFormat scoreFormat = new DecimalFormat("0.00");
    public ScoreListAdapter adapter2;
    public ExpandableListView itemListView;


    @SuppressLint("HandlerLeak")
    public Handler handler;

    //请求MultiResponseStudentBack接口，成功后跳转到ResponseActivity
    public final void submitMultiResponse() {
        loginInfo = globalSetting.loginInfo;

        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        // Without a saved "ipconfig" nothing is sent and no message is shown.
        if (!preferences.contains("ipconfig")) {
            return;
        }
        String IPAddress = preferences.getString("ipconfig", null);                       //获取ip地址


        String priv = preferences.getString("ipPrefix", "http://");//获取地址前缀


        String url = priv + IPAddress + "/AppDataInterface/HandScore.aspx/MultiResponseStudentBack";

        // This is checked after the URL is built but before any request, so a missing login never
        // reaches the network.
        if (loginInfo == null || loginInfo.E_ID == null) return;
        com.koushikdutta.ion.builder.Builders.Any.U httpBuild = (com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(this)
                .load(url)).setTimeout(5000)
                .setBodyParameter("E_ID", loginInfo.E_ID)
                .setBodyParameter("ES_ID", loginInfo.ES_ID)
                .setBodyParameter("Student_ID", globalSetting.getToken());
        ((com.koushikdutta.ion.builder.Builders.Any.U) httpBuild.setBodyParameter("token", globalSetting.getLoginInfo().token)).asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {
                if (e != null) {
                    return;
                }
                // The response must contain "result", or get returns null and getAsString throws.
                // A transport error returns silently, with no message.
                switch (jsonObject.get("result").getAsString()) {
                    case "1":
                        // Only in switch state "3" are the question fields of this student's row
                        // cleared, matched by U_ID against the token.
                        if (globalSetting.getSwitchState().equals("3")) {
                            for (HashMap map : globalSetting.rowList) {
                                if (map.get("U_ID").toString().equals(globalSetting.token)) {
                                    map.put("MS_ID", "");
                                    map.put("Qu_Code", "");
                                    map.put("Qu_ID", "");
                                }
                            }
                        }
                        // The exam number is read into the intent before it is cleared; reversing
                        // these two lines would pass an empty SocketUID.
                        Intent intent = new Intent(ScoreActivity.this, ResponseActivity.class);
                        intent.putExtra("SocketUID", globalSetting.getExamNo());
                        globalSetting.setExamNo("");
                        startActivity(intent);
                        finish();
                        break;
                    case "-99":
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setMessage("用户登录已过期，请重新登录");
                        // The dialog cannot be cancelled, so confirming and going to the login
                        // screen is the only way on.
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", (dialog, which) -> {
                            Intent intent1 = new Intent(ScoreActivity.this, LoginActivity.class);
                            startActivity(intent1);
                            finish();
                        });
                        builder.create().show();

                        break;
                    case "-2":
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder1.setMessage("当前考试已失效，请点击确定重新登录");
                        builder1.setCancelable(false);
                        builder1.setTitle("错误");
                        builder1.setPositiveButton("确认", (dialog, which) -> {
                            Intent intent1 = new Intent(ScoreActivity.this, LoginActivity.class);
                            startActivity(intent1);
                            finish();
                        });
                        builder1.create().show();

                        break;
                    default:
                        Toast.makeText(globalSetting, "网络连接错误", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }


    //增加新的打分板块进行替换
    public final void mergeMarkData(MarkSheet.MarkData markData2) {
        MarkSheet.MarkData markData1 = new MarkSheet.MarkData();
        // checkId must be non-null here, because equals is called on it.
        if (!checkId.equals("")) {
            if (globalSetting.getMarkDataList() != null) {
                for (int m = 0; m < globalSetting.getMarkDataList().size(); m++) {
                    if ((globalSetting.getMarkDataList().get(m)).MS_ID.equals(markData2.MS_ID)) {
                        // The match is taken through deepCopy, and the resets below are applied to
                        // that result rather than to the list entry.
                        markData1 = (MarkSheet.MarkData) deepCopy((globalSetting.getMarkDataList().get(m)));
                        break;
                    }
                }
            }
            // If no list entry matched, or the list is null, the current markData itself is used.
            // The resets below then edit the live object rather than a copy.
            if (markData1.item_list == null) {
                markData1 = markData;
            }
        } else {
            // With an empty checkId there is no fallback to markData. If no cache entry matches,
            // the block at the bottom runs only if markData1 ends up with a non-null item_list.
            if (globalSetting.getCacheMaps() != null) {
                for (int n = 0; n < globalSetting.getCacheMaps().size(); n++) {
                    // Every cache map must hold a non-null "ScoreInfo_ID", or this equals call
                    // throws.
                    if (globalSetting.getCacheMaps().get(n).get("ScoreInfo_ID").equals(markData2.MS_ID)) {
                        markData1 = (MarkSheet.MarkData) deepCopy(globalSetting.getCacheMaps().get(n).get("marksheet"));
                        break;
                    }
                }
            }
        }
        // The merge walks the copy's groups and children and looks up each one in markData2. A
        // child keeps the incoming Item_Score only when MSI_ID, MSI_Score and Score_Type all
        // match. Otherwise it is reset to "请评分" and againFlag is raised, so the grader must score
        // it again.
        if (markData1 != null && markData1.item_list != null) {
            for (int i = 0; i < markData1.item_list.size(); i++) {
                for (int l = 0; l < markData2.item_list.size(); l++) {
                    if (markData1.item_list.get(i).MSI_ID.equals(markData2.item_list.get(l).MSI_ID)) {
                        for (int j = 0; j < markData1.item_list.get(i).children_item_list.size(); j++) {
                            if (markData2.item_list.get(l).children_item_list.size() == 0) {
                                // When the incoming group has no children, every child of this
                                // group is reset, including the "0.00" ones that the other reset
                                // paths leave alone.
                                markData1.item_list.get(i).children_item_list.get(j).Item_Score = "请评分";
                                againFlag = Boolean.TRUE;
                            } else {
                                //相同的大题
                                for (int k = 0; k < markData2.item_list.get(l).children_item_list.size(); k++) {
                                    if (markData1.item_list.get(i).children_item_list.get(j).Score_Type.equals("0")) {
                                        if (markData1.item_list.get(i).children_item_list.get(j).MSI_ID.equals(markData2.item_list.get(l).children_item_list.get(k).MSI_ID) && markData1.item_list.get(i).children_item_list.get(j).MSI_Score.equals(markData2.item_list.get(l).children_item_list.get(k).MSI_Score) && markData1.item_list.get(i).children_item_list.get(j).Score_Type.equals(markData2.item_list.get(l).children_item_list.get(k).Score_Type)) {
                                            markData1.item_list.get(i).children_item_list.get(j).Item_Score = markData2.item_list.get(l).children_item_list.get(k).Item_Score;
                                            break;
                                        } else {
                                            // The reset happens only after the last incoming child
                                            // has been checked without a match. Children whose
                                            // MSI_Score is exactly the string "0.00" keep their
                                            // value; a value written any other way, such as "0",
                                            // is still reset.
                                            if (markData2.item_list.get(l).children_item_list.size() - 1 == k) {
                                                if (!markData1.item_list.get(i).children_item_list.get(j).MSI_Score.equals("0.00")) {
                                                    markData1.item_list.get(i).children_item_list.get(j).Item_Score = "请评分";
                                                    againFlag = Boolean.TRUE;
                                                }
                                            }
                                        }
                                    } else if (markData1.item_list.get(i).children_item_list.get(j).Score_Type.equals("1")) {
                                        if (markData1.item_list.get(i).children_item_list.get(j).MSI_ID.equals(markData2.item_list.get(l).children_item_list.get(k).MSI_ID) && markData1.item_list.get(i).children_item_list.get(j).MSI_Score.equals(markData2.item_list.get(l).children_item_list.get(k).MSI_Score) && markData1.item_list.get(i).children_item_list.get(j).Score_Type.equals(markData2.item_list.get(l).children_item_list.get(k).Score_Type)) {
                                            //小题
                                            for (int m = 0; m < markData1.item_list.get(i).children_item_list.get(j).item_detail_list.size(); m++) {
                                                for (int n = 0; n < markData2.item_list.get(l).children_item_list.get(k).item_detail_list.size(); n++) {
                                                    if (markData1.item_list.get(i).children_item_list.get(j).item_detail_list.get(m).MSIRD_Score.equals(markData2.item_list.get(l).children_item_list.get(k).item_detail_list.get(n).MSIRD_Score)) {
                                                        if (markData1.item_list.get(i).children_item_list.get(j).item_detail_list.size() - 1 == m && !markData1.item_list.get(i).children_item_list.get(j).Item_Score.equals("请评分")) {
                                                            markData1.item_list.get(i).children_item_list.get(j).Item_Score = markData2.item_list.get(l).children_item_list.get(k).Item_Score;
                                                            markData1.item_list.get(i).children_item_list.get(j).rating = markData2.item_list.get(l).children_item_list.get(k).rating;

                                                        }
                                                        break;
                                                    } else {
                                                        if (markData2.item_list.get(l).children_item_list.get(k).item_detail_list.size() - 1 == n) {
                                                            if (!markData1.item_list.get(i).children_item_list.get(j).MSI_Score.equals("0.00")) {
                                                                markData1.item_list.get(i).children_item_list.get(j).Item_Score = "请评分";
                                                                againFlag = Boolean.TRUE;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        } else {

                                            if (markData2.item_list.get(l).children_item_list.size() - 1 == k) {
                                                if (!markData1.item_list.get(i).children_item_list.get(j).MSI_Score.equals("0.00")) {
                                                    markData1.item_list.get(i).children_item_list.get(j).Item_Score = "请评分";
                                                    againFlag = Boolean.TRUE;
                                                }
                                            }
                                        }
                                    } else if (markData1.item_list.get(i).children_item_list.get(j).Score_Type.equals("2")) {
                                        if (markData1.item_list.get(i).children_item_list.get(j).MSI_ID.equals(markData2.item_list.get(l).children_item_list.get(k).MSI_ID) && markData1.item_list.get(i).children_item_list.get(j).MSI_Score.equals(markData2.item_list.get(l).children_item_list.get(k).MSI_Score) && markData1.item_list.get(i).children_item_list.get(j).Score_Type.equals(markData2.item_list.get(l).children_item_list.get(k).Score_Type)) {
                                            //相同的小题
                                            for (int m = 0; m < markData1.item_list.get(i).children_item_list.get(j).item_detail_list.size(); m++) {
                                                for (int n = 0; n < markData2.item_list.get(l).children_item_list.get(k).item_detail_list.size(); n++) {

                                                    if (markData1.item_list.get(i).children_item_list.get(j).item_detail_list.get(m).MSIRD_Score.equals(markData2.item_list.get(l).children_item_list.get(k).item_detail_list.get(n).MSIRD_Score)) {
                                                        // Unlike type 1, Item_Score is not checked here. A
                                                        // match on the last detail overwrites a placeholder
                                                        // that an earlier detail set, while againFlag stays
                                                        // raised.
                                                        if (markData1.item_list.get(i).children_item_list.get(j).item_detail_list.size() - 1 == m) {
                                                            markData1.item_list.get(i).children_item_list.get(j).Item_Score = markData2.item_list.get(l).children_item_list.get(k).Item_Score;
                                                            markData1.item_list.get(i).children_item_list.get(j).yesorno = markData2.item_list.get(l).children_item_list.get(k).yesorno;
                                                        }
                                                        break;
                                                    } else {
                                                        if (markData2.item_list.get(l).children_item_list.get(k).item_detail_list.size() - 1 == n) {
                                                            if (!markData1.item_list.get(i).children_item_list.get(j).MSI_Score.equals("0.00")) {
                                                                markData1.item_list.get(i).children_item_list.get(j).Item_Score = "请评分";
                                                                againFlag = Boolean.TRUE;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        } else {
                                            if (markData2.item_list.get(l).children_item_list.size() - 1 == k) {
                                                if (!markData1.item_list.get(i).children_item_list.get(j).MSI_Score.equals("0.00")) {
                                                    markData1.item_list.get(i).children_item_list.get(j).Item_Score = "请评分";
                                                    againFlag = Boolean.TRUE;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                        break;
                    } else {
                        // This runs when a group of the copy has no MSI_ID match anywhere in
                        // markData2. All of its children with a non-"0.00" MSI_Score are reset.
                        if (markData2.item_list.size() - 1 == l) {
                            for (int k = 0; k < markData1.item_list.get(i).children_item_list.size(); k++) {
                                if (!markData1.item_list.get(i).children_item_list.get(k).MSI_Score.equals("0.00")) {
                                    markData1.item_list.get(i).children_item_list.get(k).Item_Score = "请评分";
                                    againFlag = Boolean.TRUE;
                                }
                            }
                        }
                    }
                }

            }

            // againFlag is a Boolean and is unboxed here, so it must hold a value before the merge
            // runs.
            if (againFlag) {
                AppUtils.showRatingDialog(this);
                againFlag = Boolean.FALSE;
            }
            markData = markData1;
            adapter2.notifyDataSetChanged();
            for (int i = 0; i < adapter2.getGroupCount(); i++) {
                this.itemListView.expandGroup(i);
            }
        }
    }


    public int pxToSp(float pxValue) {
        float scaledDensity = this.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the cast rounds positive results to the nearest whole number. For
        // example, 31px at scaledDensity 2.0 gives 15.5 + 0.5 = 16.
        return (int) (pxValue / scaledDensity + 0.5F);
    }


    /**
     * Scales the bitmap to 568x300.
     */
    public final Bitmap resizeBitmap(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // X and Y are scaled separately, so the aspect ratio is not kept. A 1136x600 source scales
        // by 0.5 on both axes, but 568x600 keeps its width and halves its height.
        float scaleX = (float) 568 / width;
        float scaleY = (float) 300 / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        Bitmap resized = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
        StringBuilder builder = new StringBuilder();
        builder.append("");
        int size = resized.getWidth();
        builder.append(size);
        String text = builder.toString();
        Log.i("resizedBitmap.width", text);
        builder = new StringBuilder();
        builder.append("");
        size = resized.getHeight();
        builder.append(size);
        text = builder.toString();
        Log.i("resizedBitmap.height", text);
        return resized;
    }

    public final void finishScoring() {

        Map<String, String> map = new HashMap<>();

        // The loop below calls equals on the exam number, so it must be set by then even though
        // the request tolerates null.
        if (globalSetting.getExamNo() != null) {
            map.put("Student_ID", globalSetting.getExamNo());
        }

        // With no exam number the payload is "StudentFinish {}".
        submitScore("StudentFinish " + gson.toJson(map), "1");

        String acceptUID;//当前打分学生的UID
        for (HashMap map2 : globalSetting.rowList) {
            acceptUID = (String) map2.get("U_ID");
            if (globalSetting.getExamNo().equals(acceptUID)) {
                // The first scoring stores the total. On a rescore ("againScores" present), the
                // comma-separated segments are kept and only blank ones are filled with the
                // current total. For example, "80.00, ,75.00" with a total of 90 becomes
                // "80.00,90.00,75.00".
                if (getIntent().getStringExtra("againScores") == null) {
                    map2.put("itemFenshu", scoreFormat.format(calculateTotal(1)));
                } else {
                    String tempstr=map2.get("itemFenshu").toString();
                    String[] str = tempstr.split(",");

                    //分段成绩可能为空，判断是否为空
                    for (int i = 0; i < str.length; i++) {
                        if (str[i].trim().isEmpty()) {
                            str[i] = scoreFormat.format(calculateTotal(1));
                        }
                    }

                    StringBuilder str1 = new StringBuilder(); // 用StringBuilder拼接成绩
                    for (int i = 0; i < str.length; i++) {

                        str1.append(str[i]);
                        if (i < str.length - 1) {
                            str1.append(",");
                        }
                    }
                    map2.put("itemFenshu", str1.toString());
                }

                // The row is marked as not uploaded with SE_Status "3" so that the list shows it
                // as scored but pending.
                map2.put("itemZhuangtai", "未上传");
                map2.put("SE_Status", "3");
                map2.put("sore", "0");

            }
        }

        Intent intent1 = new Intent();
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        Log.i("ContentValues", "addScoreInfo: " + preferences.getString("putExtra", null));
        // "0" and "2" both return to ResponseActivity and "1" to MainActivity. For any other or
        // missing value, intent1 has no class set.
        if (preferences.getString("putExtra", null) != null && preferences.getString("putExtra", null).equals("0")) {
            intent1.setClass(ScoreActivity.this, ResponseActivity.class);
        } else if (preferences.getString("putExtra", null) != null && preferences.getString("putExtra", null).equals("1")) {
            intent1.setClass(ScoreActivity.this, MainActivity.class);
        } else if (preferences.getString("putExtra", null) != null && preferences.getString("putExtra", null).equals("2")) {
            intent1.setClass(ScoreActivity.this, ResponseActivity.class);
        }



        startActivity(intent1);
        this.finish();
    }

    public final void submitScores2() {
        boolean hasUnScored = false;//未打分
        int unScoredCount = 0;//未评分数
        int groupPosition = -1;
        int childPosition = -1;
        // The positions advance only until the first unscored child is found. They end up pointing
        // at that child, so the list can scroll to it.
        if ((markSheet != null || markData != null) && ((GlobalSetting) this.getApplication()).getMarkSheet().mark_sheet_list.size() > 0) {
            for (int i = 0; i < markData.item_list.size(); i++) {
                if (!hasUnScored) {
                    groupPosition++;
                    childPosition = -1;
                }
                for (int k = 0; k < markData.item_list.get(i).children_item_list.size(); k++) {
                    MarkSheet.children_item child = markData.item_list.get(i).children_item_list.get(k);
                    if (!hasUnScored) {
                        childPosition++;
                    }
                    // "-1" marks an unscored child. In mode "1" it counts as missing, unless it is
                    // type "0" with an MSI_Score of "0.00" or a negative one. In other modes it
                    // silently gets its full MSI_Score.
                    if (child.Item_Score.equals("-1")) {
                        if (scoreMode.equals("1")) {
                            if (!child.Score_Type.equals("0") || (!child.MSI_Score.equals("0.00") && !child.MSI_Score.contains("-"))) {
                                unScoredCount++;
                                hasUnScored = true;
                            }
                        } else {
                            child.Item_Score = child.MSI_Score;
                        }
                    }
                }
            }
        }
        // When unscored items are not ignored, submission is blocked unless a special score
        // exists. When they are ignored, it is blocked only if "verification_score" parses to 1; a
        // non-numeric value makes parseInt throw.
        if (!ignoreUnscored) {
            if (!hasSpecialScore && (hasUnScored)) {
                itemListView.setSelectedChild(groupPosition, childPosition, true);
                String message = String.format("还有%d项未打分，请完成打分再提交", unScoredCount);
                new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                return;
            }
        } else {
            if (Integer.parseInt(this.prefs.getString("verification_score", "0")) == 1 && unScoredCount != 0) {
                itemListView.setSelectedChild(groupPosition, childPosition, true);
                String message = String.format("还有%d项未打分，请完成打分再提交", unScoredCount);
                new AlertDialog.Builder(ScoreActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                return;
            }
        }

        // This flag is cleared before the signature dialog opens, even when the grader later
        // cancels it.
        PublicPara.bflag = false;

        // "writeDialg" is either "0" (no saved signature) or "1,<path>". Spaces are stripped, and
        // the path is the second comma field, so a value without a comma makes get(1) throw.
        String writeDialg = this.prefs.getString("writeDialg", "0");
        if (writeDialg.equals("0")) {
            new SignatureDialog(this, new SignatureCallback() {
                @Override
                public void onSignature(Object obj) {
                    Bitmap bitmap = applyBitmapFilter(ScoreActivity.this, (Bitmap) obj);
                    setBitmap(ScoreActivity.this, bitmap);
                    setExamName(ScoreActivity.this, buildExamName(ScoreActivity.this));
                    if (globalSetting.isEnabled()) {
                        // The unfiltered signature is saved to disk, while the filtered one is
                        // kept for display. Turning the setting off resets the preference to "0",
                        // so the next submit opens an empty pad.
                        prefs.edit().putString("writeDialg", "1," + saveSignatureBitmap(ScoreActivity.this, (Bitmap) obj)).commit();
                    } else {
                        prefs.edit().putString("writeDialg", "0").commit();
                    }
                }
            }, handler).show();
        } else {
            List<String> parts = Arrays.asList(writeDialg.replace(" ", "").split(","));
            imagePath = parts.get(1);
            new SignatureDialog(ScoreActivity.this, new SignatureCallback() {
                @Override
                public void onSignature(Object obj) {
                    Bitmap bitmap = applyBitmapFilter(ScoreActivity.this, (Bitmap) obj);
                    setBitmap(ScoreActivity.this, bitmap);
                    setExamName(ScoreActivity.this, buildExamName(ScoreActivity.this));
                    if (globalSetting.isEnabled()) {
                        prefs.edit().putString("writeDialg", "1," + saveSignatureBitmap(ScoreActivity.this, (Bitmap) obj)).commit();
                    } else {
                        prefs.edit().putString("writeDialg", "0").commit();
                    }
                }
            }, handler, AppUtils.loadBitmapAsPng(imagePath)).show();
        }
    }

    public final void saveScoreToDatabase() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("si_score", scoreFormat.format(calculateTotal(1)));
        String markDataJson = gson.toJson(markData);
        contentValues.put("si_items", markDataJson);
        contentValues.put("remark", comment);
        contentValues.put("image", imagePath);
        // Only the row whose uu_id equals the "uuid" extra is updated. The total is written with
        // two decimals and the items as Gson JSON.
        db.update("studentinfo", contentValues, "uu_id =? ", new String[]{getIntent().getStringExtra("uuid")});
        // The database is released right after the update and before any navigation, so the
        // connection is not held while the next screen starts.
        DatabaseManager.getInstance().release();
        // The review screen is opened only when launched with "source_activity". In every case
        // this activity finishes.
        if (getIntent().getStringExtra("source_activity") != null) {
            Intent intent = new Intent(ScoreActivity.this, CheckScoreSeeActivity.class);
            intent.putExtra("uuid", getIntent().getStringExtra("uuid"));
            intent.putExtra("score", scoreFormat.format(calculateTotal(1)));
            intent.putExtra("marksheet", markDataJson);
            intent.putExtra("image", imagePath);
            intent.putExtra("comment", comment);
            startActivity(intent);
        }
        ScoreActivity.this.finish();
    }


}
