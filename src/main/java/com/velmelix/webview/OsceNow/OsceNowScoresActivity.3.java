package com.velmelix.webview.OsceNow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.score.AnimatedMessageDialog;
import app.score.WeakImageSpan;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.CommentActivity;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.R;

import app.scoring.SignatureDialog;
import app.scoring.SignatureCallback;
import app.scoring.ViewUtils;
import app.scoring.AppUtils;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * This is the score-sheet screen. Its footer validates scores, collects a signature and keeps the
 * last signature path in preferences under "writeDialg".
 */
public class OsceNowScoresActivity extends Activity {

    public String signerName;
    public TextView nameText;
    public long endTime;
    public String bankName;
    public boolean examinerMode;
    /**计分器卡内容**/
    public MarkSheet markSheet;
    /**全局变量**/
    public GlobalSetting globalSetting;
    /** 登陆信息**/
    public LoginInfoType loginInfo;
    /**  自定义BaseExpandableListAdapter类**/
    public ExpandableMarkAdapter markAdapter;
    public AnimatedMessageDialog messageDialog;
    public ImageView commentImage;
    public LinearLayout rootLayout;
    public RelativeLayout topLayout;
    /** 文字转语音**/
    public TextToSpeech tts;

    public ImageView commentIcon;
    public TextView commentHint;
    public TextView remarkText;
    public String remark;
    /** 存储Sharedpreferences**/
    public SharedPreferences prefs;
    /** 笔记**/
    public String commentText="";
    /** 保留2位小数**/
    public  DecimalFormat scoreFormat = new DecimalFormat("0.00");
    public TextView submitText;
    /** 提交按钮**/
    public Button submitButton;
    public long startTime;
    public String userId;
    public int sheetCount;
    public Boolean submitAllowed;
    public Boolean submitEnabled;
    public String examName;
    public String stationName;
    public LinearLayout.LayoutParams signatureParams;
    public Bitmap signatureImage;
    public TextView noteTextView;

    /**
     * 添加计分表底部添加评论，提示等
     */
    public final void addSubmitFooter(ExpandableListView listView) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setPadding(0, 15, 0, 15);
        linearLayout.setBackgroundColor(0x00000000);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams linearParams_9 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // With an E_ID the button is centred. Without one it sits at the right with a 20px right
        // margin.
        if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null) {
            linearParams_9.gravity = Gravity.CENTER;
            linearParams_9.setMargins(0, 20, 0, 20);
        } else {
            linearParams_9.gravity = Gravity.RIGHT;
            linearParams_9.setMargins(0, 20, 20, 20);
        }

        submitButton = new Button(this);
        submitButton.setLayoutParams(linearParams_9);

        submitButton.setTextSize(14);
        // "writeDialg" is "0" when no signature is remembered. Otherwise it holds "1,<path>".
        if (prefs.getString("writeDialg", "0").equals("0")) {
            submitButton.setText("签名提交成绩");
            if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore != null && globalSetting.getLoginInfo().IsAppStore.equals("1")) {
                submitButton.setText("保存成绩");
            } else {
                submitButton.setText("签名提交成绩");
            }
        } else {
            if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null) {
                submitButton.setText("签名提交成绩");
            } else {
                submitButton.setText("去签名");
            }
        }
        submitButton.setPadding(50, 15, 50, 15);

        // getTextSize returns pixels after the 14sp setting, so the scaling factors apply to
        // pixels. For example, 42px with ratio and font scale of 1 becomes 31.5px on large screens
        // and 39.9px otherwise.
        float size = submitButton.getTextSize();
        if (AppUtils.isLargeScreen(this)) { // 适配大屏小字体
            submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (size * ViewUtils.screenRatio * ViewUtils.fontScale * 0.75));
        } else {
            submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (size * ViewUtils.screenRatio * ViewUtils.fontScale * 0.95));
        }

        submitButton.setGravity(Gravity.CENTER);

        // With timePlan "0" and an E_ID, the button starts greyed and disabled while startTime is
        // positive. Click-time gating is still done by canSubmitNow.
        if (prefs.getString("timePlan", "1").equals("0") && globalSetting.getLoginInfo().E_ID != null) {
            if (startTime > 0) {
                submitButton.setTextColor(getResources().getColor(R.color.inactive_text));
                submitButton.setBackgroundResource(R.color.activequiz_buttonleft);
                submitEnabled = false;
            } else {
                submitButton.setTextColor(getResources().getColor(R.color.white));
                submitButton.setBackgroundResource(R.color.inactive_buttonleft);
                submitEnabled = true;
            }
        } else {
            submitButton.setTextColor(getResources().getColor(R.color.white));
            submitButton.setGravity(Gravity.CENTER);
            submitButton.setBackgroundResource(R.color.inactive_buttonleft);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps within the fast-click window are dropped, so only one validation
                // and one dialog result from a burst.
                if (isFastClick()) {
                    return;
                }
                // With timePlan "0", submission is refused until canSubmitNow allows it, whatever
                // the button's colour.
                if (prefs.getString("timePlan", "1").equals("0") && !canSubmitNow(OsceNowScoresActivity.this)) {
                    return;
                }

                boolean isAllScored = true;
                int nullCount = 0;
                // The first pass counts unscored items ("-1") before the second pass fills in
                // defaults, so nullCount reflects what the examiner actually left blank. If the
                // passes were swapped, the count would always be zero whenever verification is
                // off.
                for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
                    if (markSheet != null && ((GlobalSetting) getApplication()).getMarkSheet().mark_sheet_list.size() > 0) {
                        for (int j = 0; j < markSheet.mark_sheet_list.get(i).item_list.size(); j++) {
                            for (int k = 0; k < markSheet.mark_sheet_list.get(i).item_list.get(j).children_item_list.size(); k++) {
                                MarkSheet.children_item children = (MarkSheet.children_item) markSheet.mark_sheet_list.get(i).item_list.get(j).children_item_list.get(k);
                                if (children.Item_Score.equals("-1")) {
                                    // In score mode "1", an unscored item counts as missing unless
                                    // it is Score_Type "0" with MSI_Score "0.00". In any other
                                    // mode the item silently takes MSI_Score as its score.
                                    if (getScoreMode(OsceNowScoresActivity.this).equals("1")) {
                                        if (children.Score_Type.equals("0") && children.MSI_Score.equals("0.00")) {
                                        } else {
                                            isAllScored = false;
                                            nullCount++;
                                        }
                                    } else {
                                        children.Item_Score = children.MSI_Score;
                                    }
                                }
                            }
                        }
                    }

                    for (int j = 0; j < markSheet.mark_sheet_list.get(i).item_list.size(); j++) {
                        for (int k = 0; k < markSheet.mark_sheet_list.get(i).item_list.get(j).children_item_list.size(); k++) {
                            MarkSheet.children_item children = (MarkSheet.children_item) markSheet.mark_sheet_list.get(i).item_list.get(j).children_item_list.get(k);

                            // 评分验证关闭,未评分为0
                            if (children.Item_Score.equals("-1") && getScoreMode(OsceNowScoresActivity.this).equals("1") && Integer.parseInt(prefs.getString("verification_score", "0")) == 0) {
                                // This runs only in score mode "1" with verification_score 0. In
                                // the other modes, "-1" items were already replaced by MSI_Score
                                // in the first pass.
                                children.Item_Score = "0.00";
                            }

                            // A Score_Type "1" item that ends at 0.00, whether scored or
                            // defaulted, is flagged with rating "1".
                            if (children.Score_Type.equals("1") && children.Item_Score.equals("0.00") && getScoreMode(OsceNowScoresActivity.this).equals("1")) {
                                children.rating = "1";
                            }
                        }
                    }
                    // This is called once per sheet, so only the last sheet's MarkSheetNumber2
                    // decides the final waiting state.
                    if (markSheet.mark_sheet_list.get(i).MarkSheetNumber2.equals("0"))
                    {
                        setWaitingState(OsceNowScoresActivity.this, true);
                    } else {
                        setWaitingState(OsceNowScoresActivity.this, false);
                    }
                }

                // Under strict check, blanks block submission only when verification_score is
                // exactly 1. A stored value that is not an integer makes parseInt throw here.
                if (isStrictCheck(OsceNowScoresActivity.this)) {
                    if (Integer.parseInt(prefs.getString("verification_score", "0")) != 1) { // 评分验证关闭，分数不验证

                    }else{
                        if (nullCount != 0) {
                            String message = String.format("还有%d项未打分，请完成打分再提交", nullCount);
                            new AlertDialog.Builder(OsceNowScoresActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                                    .setTitle("提示")
                                    .setMessage(message)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                            return;
                        }
                    }

                } else {
                    // Outside strict check, blanks block submission unless isRecordMissed allows
                    // it. The count in the message is the same nullCount.
                    if (!isRecordMissed(OsceNowScoresActivity.this)) {
                        if (!isAllScored) {
                            String message = String.format("还有%d项未打分，请完成打分再提交", nullCount);
                            new AlertDialog.Builder(OsceNowScoresActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示").setMessage(message)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                            return;
                        }
                    }
                }

                // In demo mode nothing is signed or uploaded. The result is written into the
                // matching row of globalSetting.rowList and the demo is finished.
                if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore != null && globalSetting.getLoginInfo().IsAppStore.equals("1") &&
                        globalSetting.getLoginInfo().E_Type.equals("1") && globalSetting.getLoginInfo().IsGroup.equals("0")&&globalSetting.getStudentId().equals("0")) { // 演示模式

                    // A userID extra of "-1" ends the demo without touching rowList.
                    if(getIntent().getStringExtra("userID")!=null&&getIntent().getStringExtra("userID").equals("-1")){
                        showFinishMessage(OsceNowScoresActivity.this, "演示完成");
                        return;
                    }

                    for (HashMap<String, Object> u : globalSetting.rowList) {
                        String sUid = (String) u.get("U_ID");
                        String name = (String) u.get("itemName");
                        Log.i("zzz111", "myApp.gStudentId:" + globalSetting.token + "-----sUid" + sUid);
                        // Each row must carry a String "U_ID". Only the first row matching
                        // globalSetting.token is updated.
                        if (sUid.equals(globalSetting.token)) {
                            u.put("itemZhuangtai", "已保存");
                            String minfo = "";
                            // This joins one formatted score per sheet with commas, e.g. two
                            // sheets scoring 8.5 and 10 give "8.50,10.00". With no sheets the
                            // value stays "".
                            for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
                                if (minfo.equals("")) {
                                    minfo = scoreFormat.format(getSheetScore(OsceNowScoresActivity.this, 1, i));
                                } else {
                                    minfo = minfo + "," + scoreFormat.format(getSheetScore(OsceNowScoresActivity.this, 1, i));
                                }
                            }
                            u.put("itemFenshu", minfo);
                            break;
                        }
                    }
                    finishDemo(OsceNowScoresActivity.this);
                    return;
                }

                // This branch is reached only when login info exists but has no E_ID. Every path
                // in it returns before the E_ID flow below.
                if (globalSetting.getLoginInfo() != null && (globalSetting.getLoginInfo() == null || globalSetting.getLoginInfo().E_ID == null)) {
                    if (prefs.getString("writeDialg", "0").equals("0")) {
                        // This dialog variant receives the signer name and only the first sheet's
                        // score, index 0.
                        SignatureDialog dialog2 = new app.scoring.SignatureDialog(OsceNowScoresActivity.this, new app.scoring.SignatureCallback() {
                            @Override
                            public void onSigned(Object signatureBitmap) {
                                // 签名完成
                                setSignatureBitmap(OsceNowScoresActivity.this, scaleSignature(OsceNowScoresActivity.this, (Bitmap) signatureBitmap));
                                setSignaturePath(OsceNowScoresActivity.this, saveSignatureFile(OsceNowScoresActivity.this));

                                // The signature is remembered only while
                                // globalSetting.isEnabled(). Otherwise the value is reset to "0"
                                // so the next tap asks for a fresh signature.
                                if (globalSetting.getLoginInfo().E_ID == null) {
                                    if (globalSetting.isEnabled()) {
                                        prefs.edit().putString("writeDialg", "1," + getSignaturePath(OsceNowScoresActivity.this)).commit();
                                    } else {
                                        prefs.edit().putString("writeDialg", "0").commit();
                                    }
                                }

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 15;
                                options.inTempStorage = new byte[5 * 1024];
                                BitmapFactory.decodeFile(getSignaturePath(OsceNowScoresActivity.this), options);

                            }

                        }, getHandler(OsceNowScoresActivity.this), "", signerName, scoreFormat.format(getSheetScore(OsceNowScoresActivity.this, 1, 0)));
                        dialog2.show();

                    } else { // 上次签名
                        if (prefs.getString("writeDialg", "0").equals("0")) {
                            Toast.makeText(globalSetting, "当前无保存的签名", Toast.LENGTH_SHORT).show();

                            SignatureDialog dialog2 = new app.scoring.SignatureDialog(OsceNowScoresActivity.this, new app.scoring.SignatureCallback() {
                                @Override
                                public void onSigned(Object signatureBitmap) {
                                    // 签名完成
                                    setSignatureBitmap(OsceNowScoresActivity.this, scaleSignature(OsceNowScoresActivity.this, (Bitmap) signatureBitmap));
                                    setSignaturePath(OsceNowScoresActivity.this, saveSignatureFile(OsceNowScoresActivity.this));

                                    if (globalSetting.getLoginInfo().E_ID == null) {
                                        prefs.edit().putString("writeDialg", "1," + getSignaturePath(OsceNowScoresActivity.this)).commit();
                                    }
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 15;
                                    options.inTempStorage = new byte[5 * 1024];
                                    BitmapFactory.decodeFile(getSignaturePath(OsceNowScoresActivity.this), options);
                                }

                            }, getHandler(OsceNowScoresActivity.this), "", signerName, scoreFormat.format(getSheetScore(OsceNowScoresActivity.this, 1, 0)));
                            dialog2.show();
                        } else {
                            // The stored value is expected to have the form "1,<path>" as written
                            // by the signing callbacks. Spaces are stripped and the text after the
                            // first comma is used as the path, so a path containing a comma is cut
                            // short.
                            String ss = prefs.getString("writeDialg", "0").replace(" ", "");
                            List<String> result = Arrays.asList(ss.split(","));

                            setSignaturePath(OsceNowScoresActivity.this, result.get(1));

                            SignatureDialog dialog2 = new app.scoring.SignatureDialog(OsceNowScoresActivity.this, new app.scoring.SignatureCallback() {
                                @Override
                                public void onSigned(Object signatureBitmap) {
                                    setSignatureBitmap(OsceNowScoresActivity.this, scaleSignature(OsceNowScoresActivity.this, (Bitmap) signatureBitmap));
                                    setSignaturePath(OsceNowScoresActivity.this, saveSignatureFile(OsceNowScoresActivity.this));

                                    if (globalSetting.isEnabled()) {
                                        // The remembered path is the one returned by
                                        // saveSignatureBitmap for the unscaled bitmap, not the
                                        // path set just above from saveSignatureFile.
                                        prefs.edit().putString("writeDialg", "1," + saveSignatureBitmap(OsceNowScoresActivity.this, (Bitmap) signatureBitmap)).commit();
                                    } else {
                                        prefs.edit().putString("writeDialg", "0").commit();
                                    }
                                }

                            }, getHandler(OsceNowScoresActivity.this), AppUtils.loadBitmapAsPng(getSignaturePath(OsceNowScoresActivity.this)));
                            dialog2.show();

                        }
                    }

                    return;
                }

                if (prefs.getString("writeDialg", "0").equals("0")) {
                    SignatureDialog dialog2 = new app.scoring.SignatureDialog(OsceNowScoresActivity.this, new app.scoring.SignatureCallback() {
                        @Override
                        public void onSigned(Object signatureBitmap) {
                            setSignatureBitmap(OsceNowScoresActivity.this, scaleSignature(OsceNowScoresActivity.this, (Bitmap) signatureBitmap));
                            setSignaturePath(OsceNowScoresActivity.this, saveSignatureFile(OsceNowScoresActivity.this));

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 15;
                            options.inTempStorage = new byte[5 * 1024];
                            BitmapFactory.decodeFile(getSignaturePath(OsceNowScoresActivity.this), options);

                            if (globalSetting.isEnabled()) {
                                prefs.edit().putString("writeDialg", "1," + saveSignatureBitmap(OsceNowScoresActivity.this, (Bitmap) signatureBitmap)).commit();
                            } else {
                                prefs.edit().putString("writeDialg", "0").commit();
                            }
                        }

                    }, getHandler(OsceNowScoresActivity.this));
                    dialog2.show();

                } else {

                    String ss = prefs.getString("writeDialg", "0").replace(" ", "");
                    List<String> result = Arrays.asList(ss.split(","));

                    // Same "1,<path>" layout as above. The loaded image is passed to the dialog so
                    // the examiner can reuse the previous signature.
                    setSignaturePath(OsceNowScoresActivity.this, result.get(1));

                    // Sign
                    SignatureDialog dialog2 = new app.scoring.SignatureDialog(OsceNowScoresActivity.this, new app.scoring.SignatureCallback() {
                        @Override
                        public void onSigned(Object signatureBitmap) {
                            setSignatureBitmap(OsceNowScoresActivity.this, scaleSignature(OsceNowScoresActivity.this, (Bitmap) signatureBitmap));
                            setSignaturePath(OsceNowScoresActivity.this, saveSignatureFile(OsceNowScoresActivity.this));

                            if (globalSetting.isEnabled()) {
                                prefs.edit().putString("writeDialg", "1," + saveSignatureBitmap(OsceNowScoresActivity.this, (Bitmap) signatureBitmap)).commit();
                            } else {
                                prefs.edit().putString("writeDialg", "0").commit();
                            }
                        }

                    }, getHandler(OsceNowScoresActivity.this), AppUtils.loadBitmapAsPng(getSignaturePath(OsceNowScoresActivity.this)));
                    dialog2.show();

                }

            }
        });

        LinearLayout viewLinear2 = createCommentRow();
        linearLayout.addView(viewLinear2);
        viewLinear2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(OsceNowScoresActivity.this, CommentActivity.class);
                // The existing comment is passed only when non-empty, so CommentActivity opens
                // blank otherwise. The result comes back under request code 1.
                if (!commentText.equals("")){
                    intent.putExtra("text", commentText);
                }
                startActivityForResult(intent, 1);
            }
        });

        // If the extra is null, the comment row is left as createCommentRow built it. An empty
        // remark shows the hint, and a non-empty one shows the text and becomes the current
        // comment.
        remark = getIntent().getStringExtra("remark");
        if (remark != null) {
            if (remark.equals("")) {
                commentIcon.setVisibility(View.VISIBLE);
                commentHint.setVisibility(View.VISIBLE);
                remarkText.setVisibility(View.GONE);
            } else {
                commentText = remark;
                commentIcon.setVisibility(View.GONE);
                commentHint.setVisibility(View.GONE);
                remarkText.setVisibility(View.VISIBLE);
                SpannableStringBuilder buy = new SpannableStringBuilder(remark + "  icon");
                // The text is the remark, two spaces, then the four-character placeholder "icon",
                // and the span replaces exactly those four characters with the image. For a remark
                // "ok" the text is "ok  icon" and the span runs from index 4 to 8.
                buy.setSpan(new WeakImageSpan(OsceNowScoresActivity.this, R.drawable.annotation_icon, 1), remark.length() + 2, remark.length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                remarkText.setText(buy);
                remarkText.setTextColor(getResources().getColor(R.color.blue_text));
            }
        }

        // The submit button is added only for E_Type "1" or when there is no E_ID. Otherwise the
        // footer holds just the comment row.
        if ((globalSetting.getLoginInfo().E_Type != null && globalSetting.getLoginInfo().E_Type.equals("1"))||globalSetting.getLoginInfo().E_ID==null) {
            linearLayout.addView(submitButton);
        }
        // The footer is added after both children are in place, so the list shows the comment row
        // above the button.
        listView.addFooterView(linearLayout);
    }
}
