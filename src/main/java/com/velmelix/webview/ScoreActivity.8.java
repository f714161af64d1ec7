package com.velmelix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.tormeza.model.MarkSheet;
import app.score.WeakImageSpan;
import app.scoring.AppUtils;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 评分页面
 */
public class ScoreActivity extends Activity {

    public MarkSheet.MarkData markData;
    public long elapsedMillis;

    public ImageView signImageView;
    public TextView addCommentText;
    public TextView commentView;
    public GlobalSetting globalSetting;
    public RelativeLayout rootLayout;
    public ScoreListAdapter adapter;
    public String comment = "";
    @SuppressLint("HandlerLeak")
    public Handler handler;

    public ArrayList<LinkedHashMap<String, Object>> dotList;
    public int columnCount;
    public List<TextView> scoreViews;

    public boolean awaitingRecord;

    public void showIpDialog() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "user_info", Context.MODE_PRIVATE);
        final EditText editText = new EditText(this);
        // The field is prefilled only when the "ipconfig" key exists, and the stored "deviceIp" is
        // then used, or empty.
        if (sharedPreferences.contains("ipconfig")) {
            editText.setText(sharedPreferences.getString("deviceIp", ""));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ScoreActivity.this,
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("请输入ip地址").setIcon(android.R.drawable.ic_dialog_info)
                .setView(editText).setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getApplicationContext(), "设置成功",
                        Toast.LENGTH_LONG).show();
                // The input is trimmed and full-width punctuation is replaced before it is stored,
                // and commit writes synchronously.
                getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                        .putString("deviceIp", AppUtils.replaceFullWidthPunctuation(editText.getText().toString().trim())).commit();
            }
        });
        builder.show();
    }

    /**
     * 高亮处理
     *
     * @param MSIR_ID    试题编号
     * @param score_item 显示作答文本的视图
     */
    public final void highlightMark(String MSIR_ID, TextView score_item) {
        SpannableStringBuilder style = new SpannableStringBuilder(
                score_item.getText().toString());
        // Spans are built on a plain copy of the text, so highlights from earlier calls are
        // dropped and only the points in dotList with this MSIR_ID are shown.
        if (dotList != null && dotList.size() != 0) {
            for (int i = 0; i < dotList.size(); i++) {
                // 高亮一个试题里的多处理过的点
                if (MSIR_ID.equals(dotList.get(i).get("MSIR_ID"))) {
                    // StartPos and EndPos are parsed from their string form, and flag 33 is
                    // SPAN_EXCLUSIVE_EXCLUSIVE.
                    style.setSpan(new ForegroundColorSpan(Color.WHITE),
                            Integer.valueOf(dotList.get(i).get("StartPos")
                                    .toString()),
                            Integer.valueOf(dotList.get(i).get("EndPos")
                                    .toString()), 33);
                    style.setSpan(
                            new BackgroundColorSpan(getResources().getColor(
                                    R.color.mark_list)),
                            Integer.valueOf(dotList.get(i).get("StartPos")
                                    .toString()),
                            Integer.valueOf(dotList.get(i).get("EndPos")
                                    .toString()), 33);
                }
            }
            score_item.setText(style);
        } else if (dotList.size() == 0) {
            // 恢复
            score_item.setTextColor(Color.BLACK);
            score_item.setBackgroundColor(getResources().getColor(R.color.list_come));
            score_item.setText(style);
        }

    }

    /**
     * 更改字体大小
     *
     * @param sign 0:缩小，其他:放大
     */
    public final void adjustTextSize(int sign) {
        // 字号保持在 10 到 40 之间
        if (sign == 0) {
            // The size is read from the first view and applied to every view. A step is taken only
            // if the result stays strictly inside 10 to 40, and columnCount keeps the size last
            // applied.
            if ((pxToSp(scoreViews.get(0).getTextSize()) - 1) > 10) {
                columnCount = pxToSp(scoreViews.get(0).getTextSize()) - 1;
                for (int i = 0; i < scoreViews.size(); i++) {
                    scoreViews.get(i).setTextSize(columnCount);
                }
            }
        } else {
            if ((pxToSp(scoreViews.get(0).getTextSize()) + 1) < 40) {
                columnCount = pxToSp(scoreViews.get(0).getTextSize()) + 1;
                for (int i = 0; i < scoreViews.size(); i++) {
                    scoreViews.get(i).setTextSize(columnCount);
                }
            }
        }
    }

    /**
     * 交替发送 what 为 1 和 3 的消息
     */
    public final void sendAlternatingMessage() {
        elapsedMillis += 1;
        // Odd counts send what 3 and even counts send what 1, so the first call from zero sends 3.
        if (elapsedMillis % 2 == 0) {
            Message m2 = handler.obtainMessage();
            m2.what = 1;
            m2.sendToTarget();
        } else {
            Message m2 = handler.obtainMessage();
            m2.what = 3;
            m2.sendToTarget();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1 && resultCode == 1) {
            // 评语返回
            comment = intent.getStringExtra("comment");
            // An empty comment brings back the signature image and the add-comment prompt.
            if (comment.equals("")) {
                signImageView.setVisibility(View.VISIBLE);
                addCommentText.setVisibility(View.VISIBLE);
                commentView.setVisibility(View.GONE);
            } else {
                // 评语末尾附加图标
                Spannable spannable = new SpannableStringBuilder(comment + "  icon");
                spannable.setSpan(new WeakImageSpan(this, 2131165406, 1),
                        comment.length() + 2, comment.length() + 6, 17);
                commentView.setText(spannable);
                commentView.setTextColor(getResources().getColor(2131034160));
                signImageView.setVisibility(View.GONE);
                addCommentText.setVisibility(View.GONE);
                commentView.setVisibility(View.VISIBLE);
            }
            // When the current examinee has no E_ID, the first comment return only sets
            // awaitingRecord, and a later return with the flag already set calls saveRecord. The
            // flag is not cleared here.
            if (globalSetting.getCurrentExaminee() != null
                    && globalSetting.getCurrentExaminee().E_ID == null && awaitingRecord) {
                saveRecord();
            } else if (globalSetting.getCurrentExaminee() != null
                    && globalSetting.getCurrentExaminee().E_ID == null) {
                awaitingRecord = true;
            }
        } else if (requestCode == 2 && resultCode == 1) {
            // 子项编辑返回，替换对应子项
            markData.item_list.get(intent.getIntExtra("groupPosition", 0)).children_item_list
                    .set(intent.getIntExtra("childPosition", 0),
                            (MarkSheet.children_item) intent.getSerializableExtra("ci"));
            adapter.notifyDataSetChanged();
        }
    }

}
