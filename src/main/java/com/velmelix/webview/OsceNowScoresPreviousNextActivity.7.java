package com.velmelix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tormeza.model.MarkSheet;
import app.scoring.AppUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OsceNowScoresPreviousNextActivity extends Activity {

    public Gson gson;
    public LinearLayout contentLayout;
    public TextView headerView;

    public int textSize;                  //字体大小
    public LinearLayout actionLayout;
    public MarkSheet markSheet;           //打分表
    public List<TextView> textViews;      //所有的文本视图
    public List<String> groupScores;
    public TextView descriptionView;
    /**
     * Indexed like markSheet.mark_sheet_list, and mergeMarkData writes entry k for sheet k.
     */
    public List<Boolean> answeredFlags;   //各打分表是否有待评分项

    @SuppressLint("HandlerLeak")
    public Handler handler;
    /**
     * Starts true, and fadeOutView clears it.
     */
    public boolean autoAdvance = true;

    public long elapsedStartTime;         //标记按钮点击次数
    /**
     * The outer index is the recordSetIndex passed to applyHighlight. Each map holds MSIR_ID,
     * StartPos and EndPos.
     */
    public ArrayList<ArrayList<LinkedHashMap<String, Object>>> cachedRecords; //缓存高亮标记项

    public GlobalSetting globalSetting;


    /**
     * 将打分数据合并到对应打分表的深复制对象中，未匹配且分值不为 0 的项标记为"请评分"，返回新对象
     */
    public final MarkSheet.MarkData mergeMarkData(MarkSheet.MarkData marks) {
        // If no sheet in markSheet has marks.MS_ID, this empty object is returned and
        // answeredFlags stays as it was.
        MarkSheet.MarkData mergedData = new MarkSheet.MarkData();
        // Becomes true once any item with a non-zero MSI_Score is set to "请评分". It is never reset
        // inside the loops, so one unanswered item flags the whole sheet.
        Boolean pointToZero = false;
        for (int k = 0; k < markSheet.mark_sheet_list.size(); k++) {

            // 合并 MS_ID 相同的试卷
            if (markSheet.mark_sheet_list.get(k).MS_ID.equals(marks.MS_ID)) {
                // 对 MarkData 获取一个深复制对象
                mergedData = (MarkSheet.MarkData) deepCopy(markSheet.mark_sheet_list.get(k));
                // The deep copy keeps the markSheet template unchanged. All scores and "请评分" marks
                // land on the copy only.
                for (int i = 0; i < mergedData.item_list.size(); i++) {

                    for (int j = 0; j < marks.item_list.size(); j++) {

                        if (mergedData.item_list.get(i).MSI_ID.equals(marks.item_list.get(j).MSI_ID)) {
                            for (int k2 = 0; k2 < mergedData.item_list.get(i).children_item_list.size(); k2++) {
                                for (int m = 0; m < marks.item_list.get(j).children_item_list.size(); m++) {



                                    // 根据答案选项的 0.1.2 型分别处理
                                    if (mergedData.item_list.get(i).children_item_list.get(k2).Score_Type.equals("0")) {
                                        // A child counts as answered only if MSI_ID, MSI_Score and
                                        // Score_Type all agree. The break stops at the first such
                                        // match, so the last-index fallback below runs only when
                                        // none matched.
                                        if (mergedData.item_list.get(i).children_item_list.get(k2).MSI_ID.equals(marks.item_list.get(j).children_item_list.get(m).MSI_ID) &&
                                            mergedData.item_list.get(i).children_item_list.get(k2).MSI_Score.equals(marks.item_list.get(j).children_item_list.get(m).MSI_Score) &&
                                                mergedData.item_list.get(i).children_item_list.get(k2).Score_Type.equals(marks.item_list.get(j).children_item_list.get(m).Score_Type)) {
                                            mergedData.item_list.get(i).children_item_list.get(k2).Item_Score = marks.item_list.get(j).children_item_list.get(m).Item_Score;
                                            break;
                                        } else {
                                            if (marks.item_list.get(j).children_item_list.size() - 1 == m) {
                                                // The zero test compares text, so only the exact
                                                // string "0.00" exempts an item. "0" or "0.0" would
                                                // still be marked.
                                                if (!mergedData.item_list.get(i).children_item_list.get(k2).MSI_Score.equals("0.00")) {
                                                    mergedData.item_list.get(i).children_item_list.get(k2).Item_Score = "请评分";
                                                    pointToZero = true;
                                                }
                                            }
                                        }
                                    } else {
                                        // A Score_Type other than "0", "1" or "2" is neither
                                        // copied nor marked.
                                        if (mergedData.item_list.get(i).children_item_list.get(k2).Score_Type.equals("1")) {
                                            if (mergedData.item_list.get(i).children_item_list.get(k2).MSI_ID.equals(marks.item_list.get(j).children_item_list.get(m).MSI_ID)
                                                    && mergedData.item_list.get(i).children_item_list.get(k2).MSI_Score.equals(marks.item_list.get(j).children_item_list.get(m).MSI_Score) &&
                                                    mergedData.item_list.get(i).children_item_list.get(k2).Score_Type.equals(marks.item_list.get(j).children_item_list.get(m).Score_Type)) {
                                                // Every template detail must find a mark detail with
                                                // the same MSIRD_Score, and a detail with no match
                                                // marks the item. Item_Score and rating are copied
                                                // only when the last template detail matches and no
                                                // earlier detail set "请评分".
                                                for (int itemDetail = 0; itemDetail < mergedData.item_list.get(i).children_item_list.get(k2).item_detail_list.size(); itemDetail++) {
                                                    for (int detailScoreIndex = 0; detailScoreIndex < marks.item_list.get(j).children_item_list.get(m).item_detail_list.size(); detailScoreIndex++) {
                                                        if (!mergedData.item_list.get(i).children_item_list.get(k2).item_detail_list.get(itemDetail).MSIRD_Score.equals(marks.item_list.get(j).children_item_list.get(m).item_detail_list.get(detailScoreIndex).MSIRD_Score)) {
                                                            if (marks.item_list.get(j).children_item_list.get(m).item_detail_list.size() - 1 == detailScoreIndex) {
                                                                if (!mergedData.item_list.get(i).children_item_list.get(k2).MSI_Score.equals("0.00")) {
                                                                    mergedData.item_list.get(i).children_item_list.get(k2).Item_Score = "请评分";
                                                                    pointToZero = true;
                                                                }
                                                            }
                                                        } else {
                                                            if (mergedData.item_list.get(i).children_item_list.get(k2).item_detail_list.size() - 1 == itemDetail) {
                                                                if (!mergedData.item_list.get(i).children_item_list.get(k2).Item_Score.equals("请评分")) {
                                                                    mergedData.item_list.get(i).children_item_list.get(k2).Item_Score = marks.item_list.get(j).children_item_list.get(m).Item_Score;
                                                                    mergedData.item_list.get(i).children_item_list.get(k2).rating = marks.item_list.get(j).children_item_list.get(m).rating;
                                                                }
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }
                                                // Leaves the marks loop once the matching child is
                                                // handled, and the next template child is then
                                                // scanned.
                                                break;
                                            } else {
                                                if (marks.item_list.get(j).children_item_list.size() - 1 == m) {
                                                    if (!mergedData.item_list.get(i).children_item_list.get(k2).MSI_Score.equals("0.00")) {
                                                        mergedData.item_list.get(i).children_item_list.get(k2).Item_Score = "请评分";
                                                        pointToZero = true;
                                                    }
                                                }
                                            }
                                        } else if (mergedData.item_list.get(i).children_item_list.get(k2).Score_Type.equals("2")) {
                                            if (mergedData.item_list.get(i).children_item_list.get(k2).MSI_ID.equals(marks.item_list.get(j).children_item_list.get(m).MSI_ID)
                                                    && mergedData.item_list.get(i).children_item_list.get(k2).MSI_Score.equals(marks.item_list.get(j).children_item_list.get(m).MSI_Score) &&
                                                    mergedData.item_list.get(i).children_item_list.get(k2).Score_Type.equals(marks.item_list.get(j).children_item_list.get(m).Score_Type)) {
                                                // Same detail check as type "1", but the copy on the
                                                // last detail does not look for an earlier "请评分" and
                                                // replaces it. yesorno is copied instead of rating.
                                                for (int itemDetail = 0; itemDetail < mergedData.item_list.get(i).children_item_list.get(k2).item_detail_list.size(); itemDetail++) {
                                                    for (int detailScoreIndex = 0; detailScoreIndex < marks.item_list.get(j).children_item_list.get(m).item_detail_list.size(); detailScoreIndex++) {
                                                        if (!mergedData.item_list.get(i).children_item_list.get(k2).item_detail_list.get(itemDetail).MSIRD_Score.equals(marks.item_list.get(j).children_item_list.get(m).item_detail_list.get(detailScoreIndex).MSIRD_Score)) {
                                                            if (marks.item_list.get(j).children_item_list.get(m).item_detail_list.size() - 1 == detailScoreIndex) {
                                                                if (!mergedData.item_list.get(i).children_item_list.get(k2).MSI_Score.equals("0.00")) {
                                                                    mergedData.item_list.get(i).children_item_list.get(k2).Item_Score = "请评分";
                                                                    pointToZero = true;
                                                                }
                                                            }
                                                        } else {
                                                            if (mergedData.item_list.get(i).children_item_list.get(k2).item_detail_list.size() - 1 == itemDetail) {
                                                                mergedData.item_list.get(i).children_item_list.get(k2).Item_Score = marks.item_list.get(j).children_item_list.get(m).Item_Score;
                                                                mergedData.item_list.get(i).children_item_list.get(k2).yesorno = marks.item_list.get(j).children_item_list.get(m).yesorno;
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }
                                                break;
                                            } else {
                                                if (marks.item_list.get(j).children_item_list.size() - 1 == m) {
                                                    if (!mergedData.item_list.get(i).children_item_list.get(k2).MSI_Score.equals("0.00")) {
                                                        mergedData.item_list.get(i).children_item_list.get(k2).Item_Score = "请评分";
                                                        pointToZero = true;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            break;
                        }else{
                            // An item is judged missing only after the last entry of
                            // marks.item_list fails to match. With an empty marks.item_list this
                            // loop never runs and nothing is marked.
                            if (marks.item_list.size() - 1 == j) {
                                for (int h = 0; h < mergedData.item_list.get(i).children_item_list.size(); h++) {
                                    if (!mergedData.item_list.get(i).children_item_list.get(h).MSI_Score.equals("0.00")) {
                                        mergedData.item_list.get(i).children_item_list.get(h).Item_Score = "请评分";
                                        pointToZero = true;
                                    }
                                }
                            }
                        }
                    }

                }
                // answeredFlags must hold an entry for every index of mark_sheet_list, since set
                // throws on a missing index. Only the first sheet whose MS_ID matches is merged.
                answeredFlags.set(k, pointToZero);
                break;
            }
        }
        return mergedData;
    }

    // 将px值转换为sp值，保证文字大小不变
    public int pxToSp(float pxValue) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        // Rounds to the nearest sp: 48 px at scaledDensity 3.0 gives 16.0 + 0.5, which casts to
        // 16.
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 重新设置缩放大小
     */
    public final Bitmap resizeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The target size is fixed whatever the source aspect ratio. A 1136x600 source scales by
        // 0.5 on both axes, while 1000x300 scales by 0.568 and 1.0 and is squashed.
        int newWidth = 568;
        int newHeight = 300;
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
                height, matrix, true);
        Log.i("resizedBitmap.width", resizedBitmap.getWidth() + "");
        Log.i("resizedBitmap.height", resizedBitmap.getHeight() + "");
        return resizedBitmap;
    }

    /**
     * 更新当前考生在工作列表中的状态与分数，发送结束消息后跳转页面
     */
    public final void submitAndExit() {
        for (HashMap hashMap : globalSetting.rowList) {
            // Every row reached before the match must have a non-null String under "U_ID". Only
            // the first matching row is updated.
            if (((String) hashMap.get("U_ID")).equals(globalSetting.token)) {
                hashMap.put("itemZhuangtai", "未上传");
                hashMap.put("SE_Status", "3");
                hashMap.put("sore", "0");
                for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                    // String.format without a Locale uses the device default, so a comma-decimal
                    // locale writes "12,50". Each sheet adds one line: two sheets scoring 12.5 and
                    // 8 give "12.50\n8.00".
                    String score = String.format("%.2f", calcScore(1, j));//总分保留两位小数
                    // A value that is empty after removing commas counts as empty and is
                    // overwritten rather than appended to.
                    if (hashMap.get("itemFenshu") == null || hashMap.get("itemFenshu").equals("") || hashMap.get("itemFenshu").toString().replaceAll(",", "").equals("")){
                        hashMap.put("itemFenshu", score);
                    }else{
                        hashMap.put("itemFenshu", hashMap.get("itemFenshu") + "\n" + score);

                    }
                }
                break;
            }
        }

        Map<String, Object> studentFinish = new HashMap();
        // 考生ID
        if (globalSetting.getExamNo() != null) {
            studentFinish.put("Student_ID", globalSetting.getExamNo());
        }
        uploadScore("StudentFinish " + gson.toJson(studentFinish), "1");
        Intent intent = new Intent();
        SharedPreferences sp = getSharedPreferences("user_info",
                0);
        Log.i("ContentValues", "addScoreInfo: " + sp.getString("putExtra", null));
        // "0" and "2" both open ResponseActivity and "1" opens MainActivity. Any other or missing
        // value leaves the intent without a target class.
        if ((sp.getString("putExtra", null) != null)
                && sp.getString("putExtra", null).equals("0")) {
            intent.setClass(OsceNowScoresPreviousNextActivity.this, ResponseActivity.class);
        } else if ((sp.getString("putExtra", null) != null)
                && sp.getString("putExtra", null).equals("1")) {
            intent.setClass(OsceNowScoresPreviousNextActivity.this, MainActivity.class);
        } else if ((sp.getString("putExtra", null) != null)
                && sp.getString("putExtra", null).equals("2")) {
            intent.setClass(OsceNowScoresPreviousNextActivity.this, ResponseActivity.class);
        }
        startActivity(intent);
        // Finishing after starting the next screen removes this one from the back stack.
        finish();
    }


    // 输入并保存 ip 地址
    public void showIpDialog(){
        SharedPreferences sp = getSharedPreferences("user_info",
                0);
        final EditText inputServer = new EditText(OsceNowScoresPreviousNextActivity.this);
        // The field is prefilled only when the "ipconfig" key exists, while the text itself is
        // read from "deviceIp".
        if (sp.contains("ipconfig")) {
            inputServer.setText(sp.getString("deviceIp", ""));
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("请输入ip地址").setIcon(android.R.drawable.ic_dialog_info)
                .setView(inputServer)
                .setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_LONG).show();
                // The entry is trimmed and passed through AppUtils.replaceFullWidthPunctuation
                // before saving. commit writes synchronously on the calling thread.
                getSharedPreferences(
                        "user_info", 0).edit()
                        .putString("deviceIp", AppUtils.replaceFullWidthPunctuation(inputServer.getText().toString().trim())).commit();
            }
        });
        builder.show();
    }

    /**
     * Rebuilds the text from its plain string, so earlier spans are dropped. With records present
     * but none matching markId, the view ends up with no highlight.
     */
    public final void applyHighlight(String markId, TextView targetTextView, int recordSetIndex) {
        // 创建SpannableStringBuilder以设置字体样式
        SpannableStringBuilder spannableString = new SpannableStringBuilder(targetTextView.getText().toString());

        if (cachedRecords.get(recordSetIndex) != null && cachedRecords.get(recordSetIndex).size() != 0) {
            for (int m = 0; m < cachedRecords.get(recordSetIndex).size(); m++) {
                if (markId.equals(cachedRecords.get(recordSetIndex).get(m).get("MSIR_ID"))) {
                    // StartPos and EndPos are parsed from their string form and must fall inside
                    // the current text, or setSpan throws.
                    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), Integer.valueOf(cachedRecords.get(recordSetIndex).get(m).get("StartPos").toString()), Integer.valueOf(cachedRecords.get(recordSetIndex).get(m).get("EndPos").toString()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.chosedThemeColor)), Integer.valueOf(cachedRecords.get(recordSetIndex).get(m).get("StartPos").toString()), Integer.valueOf(cachedRecords.get(recordSetIndex).get(m).get("EndPos").toString()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            targetTextView.setText(spannableString);
        } else if (cachedRecords.get(recordSetIndex).size() == 0) {
            targetTextView.setTextColor(Color.BLACK);
            targetTextView.setBackgroundColor(getResources().getColor(R.color.trueDefaultBackColor));
            targetTextView.setText(spannableString);
        }

    }

    /// <summary>
    /// 调整文字大小
    /// </summary>
    /// <param name="param">0是小，其他是大</param>
    public final void adjustTextSize(int param) {
        // textViews must not be empty, since its first view is the reference size for all of them.
        // Shrinking stops once the result would be 10 sp or less, and growing once it would be 40
        // or more, so sizes stay between 11 and 39. For example, 16 sp becomes 15 or 17.
        if (param == 0) {
            if ((((pxToSp(textViews.get(0).getTextSize()) - 1) <= 10))) {
                return;
            }
            textSize = pxToSp(textViews.get(0).getTextSize()) - 1;
            for (int i = 0; i < textViews.size(); i++) {
                textViews.get(i).setTextSize(textSize);
            }
        } else {
            if ((((pxToSp(textViews.get(0).getTextSize()) + 1) >= 40))) {
                return;
            }
            textSize = pxToSp(textViews.get(0).getTextSize()) + 1;
            for (int i = 0; i < textViews.size(); i++) {
                textViews.get(i).setTextSize(textSize);
            }
        }
    }

    /**
     * 切换标记模式：偶数次发送消息 1，奇数次发送消息 3
     */
    public final void toggleModeOne() {
        // The counter is shared with toggleModeTwo, so the message depends on presses across both.
        // From 0, one press sends 3, and a second press sends 1 here or 2 in toggleModeTwo.
        elapsedStartTime += 1;   // 记次 启动时为0
        if (elapsedStartTime % 2 == 0) {
            Message message = handler.obtainMessage();
            message.what = 1;
            message.sendToTarget();
        } else if (elapsedStartTime % 2 != 0) {
            Message message = handler.obtainMessage();
            message.what = 3;
            message.sendToTarget();
        }
    }

    /**
     * 切换标记模式：偶数次发送消息 2，奇数次发送消息 3
     */
    public final void toggleModeTwo() {
        elapsedStartTime += 1;   // 记次 启动时为0
        if (elapsedStartTime % 2 == 0) {
            Message message = handler.obtainMessage();
            message.what = 2;
            message.sendToTarget();
        } else if (elapsedStartTime % 2 != 0) {
            Message message = handler.obtainMessage();
            message.what = 3;
            message.sendToTarget();
        }
    }

    /**
     * 本方法用于在指定的视图View上实现渐变消失的动画效果
     */
    public final void fadeOutView(View v) {
        // 处理未传递视图对象的情况
        if (v == null) {
            return;
        }

        // 停止当前动画，并清除视图的所有动画
        v.clearAnimation();
        // 创建一个新的透明度动画，从完全可见（1.0f）到完全透明（0.0f）
        Animation aa = new AlphaAnimation(1.0f, 0.0f);
        // 设置动画的最终状态为结束时的值
        aa.setFillAfter(true);
        // 设置动画不重复
        aa.setRepeatCount(0);
        // 设置动画持续时间为2000毫秒（2秒）
        aa.setDuration(2000);
        // 开始执行动画
        v.startAnimation(aa);
        // 将视图的可见性设置为GONE
        v.setVisibility(View.GONE);
        // Reached only for a non-null view, so a null argument leaves autoAdvance unchanged.
        autoAdvance = false;
    }

    // 显示提示信息
    public final void showAlert(String message) {
        // Confirming closes the whole activity, not just the dialog.
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击确定按钮后退出当前活动
                        finish();
                    }
                }).show();
    }
}
