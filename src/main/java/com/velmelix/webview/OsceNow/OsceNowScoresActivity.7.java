package com.velmelix.webview.OsceNow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.score.WeakImageSpan;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.GlobalSetting;

import app.scoring.DragTouchListener;
import app.scoring.PathUtils;
import app.scoring.SignatureCallback;
import app.scoring.SignatureDialog;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class OsceNowScoresActivity extends Activity {
    public GlobalSetting globalSetting;
    public String checkId;
    public String currentSubject;
    public String examName;

    public MarkSheet markSheet;
    public int scoreCount;

    public String comment = "";

    public List<TextView> scoreViews;
    public ArrayList<ArrayList<LinkedHashMap<String, Object>>> dotsByItem;

    public AbsoluteLayout absoluteLayout;
    public LinearLayout.LayoutParams layoutParams;
    public ScrollView scrollView;
    public LinearLayout contentLayout2;
    public TextView titleView;
    public TextView titleView2;
    public TextView questionNumberView;
    public TextView indexView;
    public TextView commentView;
    public TextView addCommentLabel;
    public TextView labelText;
    public ImageView clockIcon;
    public SharedPreferences prefs;
    public ImageView signView;
    public String scoreTitle;
    /**
     * Formats scores with exactly two decimals, so 3.5 becomes "3.50".
     */
    public DecimalFormat scoreFormat = new DecimalFormat("0.00");
    public TextToSpeech tts;
    public long beforeStartMillis;
    public Bitmap signBitmap;
    public boolean hasFullScore;
    public int selectedIndex;
    public long blinkCounter;

    @SuppressLint("HandlerLeak")
    public Handler uiHandler;

    public final void setupLayoutListener() {
        // 10dp in pixels, rounded
        double tenDp = getResources().getDisplayMetrics().density * 10.0F;
        // For example, density 2.75 gives 27.5, and adding 0.5 before the int cast gives 28.
        selectedIndex = (int) (tenDp + 0.5);
        absoluteLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first, so this setup runs only on the first layout pass
                // and not on every later one.
                getAbsoluteLayout(OsceNowScoresActivity.this).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setVisibleRect(OsceNowScoresActivity.this, new Rect());
                int[] coords = new int[2];
                Math.max(coords[1], getTouchLayout(OsceNowScoresActivity.this).getTop());
                // coords now holds the score layout's screen position, so the visible rect and the
                // drag origin coords[1] are in screen coordinates.
                getScoreLayout(OsceNowScoresActivity.this).getLocationOnScreen(coords);
                OsceNowScoresActivity.getVisibleRect(OsceNowScoresActivity.this).set(coords[0], coords[1], coords[0] + getScoreLayout(OsceNowScoresActivity.this).getWidth(), getScoreLayout(OsceNowScoresActivity.this).getHeight() + coords[1]);
                setDragListener(OsceNowScoresActivity.this, new DragTouchListener(OsceNowScoresActivity.this, getVisibleRect(OsceNowScoresActivity.this), getTouchLayout(OsceNowScoresActivity.this), OsceNowScoresActivity.getLayoutParams(OsceNowScoresActivity.this), coords[1], OsceNowScoresActivity.getDragOffset(OsceNowScoresActivity.this)));
                getDragListener(OsceNowScoresActivity.this).setListener(new DragTouchListener.DragStartListener() {
                    @Override
                    public void onDragStart() {
                    }
                });
                getTouchLayout(OsceNowScoresActivity.this).setOnTouchListener(getDragListener(OsceNowScoresActivity.this));
                getTouchLayout(OsceNowScoresActivity.this).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In teacher mode, a tap on the touch layout does nothing.
                        if (isTeacherMode()) {
                            return;
                        }
                        // allScoredFlag becomes 1 as soon as any item is counted as unscored.
                        int unscoredCount = 0;
                        int allScoredFlag = 0;
                        for (int k = 0; k < OsceNowScoresActivity.this.markSheet.mark_sheet_list.size(); k++) {
                            if (OsceNowScoresActivity.this.markSheet != null && ((GlobalSetting) OsceNowScoresActivity.this.getApplication()).getMarkSheet().mark_sheet_list.size() > 0) {
                                for (int i = 0; i < OsceNowScoresActivity.this.markSheet.mark_sheet_list.get(k).item_list.size(); i++) {
                                    for (int l = 0; l < OsceNowScoresActivity.this.markSheet.mark_sheet_list.get(k).item_list.get(i).children_item_list.size(); l++) {
                                        MarkSheet.children_item sub = (MarkSheet.children_item) OsceNowScoresActivity.this.markSheet.mark_sheet_list.get(k).item_list.get(i).children_item_list.get(l);
                                        // "-1" marks a child item that has not been scored yet.
                                        if (sub.Item_Score.equals("-1")) {
                                            if (OsceNowScoresActivity.getExamType(OsceNowScoresActivity.this).equals("1")) {
                                                // In exam type "1", an unscored item is not counted
                                                // when its Score_Type is "0" and its MSI_Score is
                                                // "0.00".
                                                if (!sub.Score_Type.equals("0") || !sub.MSI_Score.equals("0.00")) {
                                                    unscoredCount++;
                                                    allScoredFlag = 1;
                                                }
                                            } else {
                                                // For other exam types, an unscored item takes its
                                                // MSI_Score instead of blocking submission.
                                                sub.Item_Score = sub.MSI_Score;
                                            }
                                        }
                                    }
                                }
                            }
                            // This second pass runs after the count for the same sheet, so the
                            // count reflects scores before any are set to "0.00". It is skipped
                            // only for exam type "1" with verification_score 1. A non-numeric
                            // verification_score makes parseInt throw.
                            if (!OsceNowScoresActivity.getExamType(OsceNowScoresActivity.this).equals("1") || Integer.parseInt(OsceNowScoresActivity.this.prefs.getString("verification_score", "0")) != 1) {
                                for (int i = 0; i < OsceNowScoresActivity.this.markSheet.mark_sheet_list.get(k).item_list.size(); i++) {
                                    for (int j = 0; j < OsceNowScoresActivity.this.markSheet.mark_sheet_list.get(k).item_list.get(i).children_item_list.size(); j++) {
                                        MarkSheet.children_item childItem = (MarkSheet.children_item) OsceNowScoresActivity.this.markSheet.mark_sheet_list.get(k).item_list.get(i).children_item_list.get(j);
                                        if (childItem.Item_Score.equals("-1") && OsceNowScoresActivity.getExamType(OsceNowScoresActivity.this).equals("1")) {
                                            childItem.Item_Score = "0.00";
                                        }
                                        // A Score_Type "1" item left at "0.00" gets rating "1".
                                        // Items zeroed by the line above are included.
                                        if (childItem.Score_Type.equals("1") && childItem.Item_Score.equals("0.00") && OsceNowScoresActivity.getExamType(OsceNowScoresActivity.this).equals("1")) {
                                            childItem.rating = "1";
                                        }
                                    }
                                }
                            }
                        }
                        // When not read-only, unscored items block the submit unless it is
                        // automatic. When read-only, they block it only when verification_score is
                        // 1.
                        if (!isReadOnly(OsceNowScoresActivity.this)) {
                            if (!isAutoSubmit(OsceNowScoresActivity.this) && allScoredFlag != 0) {
                                // The message reports unscoredCount, and the dialog's only button
                                // just closes it.
                                new AlertDialog.Builder(OsceNowScoresActivity.this, 3).setTitle("提示").setMessage(String.format("还有%d项未打分，请完成打分再提交", new Object[]{Integer.valueOf(unscoredCount)})).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                                return;
                            }
                        } else if (Integer.parseInt(OsceNowScoresActivity.this.prefs.getString("verification_score", "0")) == 1 && unscoredCount != 0) {
                            new AlertDialog.Builder(OsceNowScoresActivity.this, 3).setTitle("提示").setMessage(String.format("还有%d项未打分，请完成打分再提交", new Object[]{Integer.valueOf(unscoredCount)})).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                            return;
                        }
                        // The signature dialog opens only when the login info has an E_ID.
                        // Otherwise the tap ends here.
                        if (OsceNowScoresActivity.this.globalSetting.getLoginInfo() != null && OsceNowScoresActivity.this.globalSetting.getLoginInfo().E_ID != null) {
                            // "0" means no stored signature; otherwise "1,<value>"
                            String flagSig = OsceNowScoresActivity.this.prefs.getString("writeDialg", "0");
                            // "0" opens an empty signature dialog. Any other value reuses the
                            // stored signature.
                            if (flagSig.equals("0")) {
                                new SignatureDialog(OsceNowScoresActivity.this, new SignatureCallback() {
                                    @Override
                                    public void onSignature(Object result) {
                                        Bitmap bitmap = (Bitmap) result;
                                        setSignBitmap(OsceNowScoresActivity.this, processSignBitmap(OsceNowScoresActivity.this, bitmap));
                                        setSignatureString(OsceNowScoresActivity.this, getSignatureString(OsceNowScoresActivity.this));
                                        if (OsceNowScoresActivity.this.globalSetting.isEnabled()) {
                                            // The encoded signature is kept only while
                                            // globalSetting is enabled. Otherwise the flag is
                                            // reset to "0", so the next submit opens a blank
                                            // dialog.
                                            OsceNowScoresActivity.this.prefs.edit().putString("writeDialg", "1," + OsceNowScoresActivity.encodeSignature(OsceNowScoresActivity.this, bitmap)).commit();
                                        } else {
                                            OsceNowScoresActivity.this.prefs.edit().putString("writeDialg", "0").commit();
                                        }
                                    }
                                }, getUiHandler(OsceNowScoresActivity.this)).show();
                            } else {
                                // Spaces are stripped before splitting "1,<value>". A stored value
                                // with no comma makes get(1) throw.
                                List<String> resultValue = Arrays.asList(flagSig.replace(" ", "").split(","));
                                setSignatureString(OsceNowScoresActivity.this, (String) resultValue.get(1));
                                new SignatureDialog(OsceNowScoresActivity.this, new SignatureCallback() {
                                    @Override
                                    public void onSignature(Object result) {
                                        Bitmap bitmap = (Bitmap) result;
                                        setSignBitmap(OsceNowScoresActivity.this, processSignBitmap(OsceNowScoresActivity.this, bitmap));
                                        setSignatureString(OsceNowScoresActivity.this, getSignatureString(OsceNowScoresActivity.this));
                                        if (OsceNowScoresActivity.this.globalSetting.isEnabled()) {
                                            OsceNowScoresActivity.this.prefs.edit().putString("writeDialg", "1," + OsceNowScoresActivity.encodeSignature(OsceNowScoresActivity.this, bitmap)).commit();
                                        } else {
                                            OsceNowScoresActivity.this.prefs.edit().putString("writeDialg", "0").commit();
                                        }
                                    }
                                }, getUiHandler(OsceNowScoresActivity.this), PathUtils.loadBitmapAsPng(getSignaturePath(OsceNowScoresActivity.this))).show();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The messages alternate between calls. An odd count sends what 3, starting with the first
     * call, and an even count sends what 1.
     */
    public final void sendToggleMessage() {
        this.blinkCounter++;
        if (this.blinkCounter % 2 == 0) {
            Message msg = this.uiHandler.obtainMessage();
            msg.what = 1;
            msg.sendToTarget();
            return;
        }
        Message msg2 = this.uiHandler.obtainMessage();
        msg2.what = 3;
        msg2.sendToTarget();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SpannableStringBuilder ssb;
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result 1 updates the comment. A missing "comment" extra makes equals
        // below throw.
        if (requestCode == 1 && resultCode == 1) {
            this.comment = data.getStringExtra("comment");
            // An empty comment shows the add-comment label and icon again (0 is VISIBLE) and hides
            // the comment view (8 is GONE).
            if (this.comment.equals("")) {
                this.clockIcon.setVisibility(0);
                this.addCommentLabel.setVisibility(0);
                this.commentView.setVisibility(8);
                return;
            }
            // "icon" is replaced by an image span after the comment text
            ssb = new SpannableStringBuilder(this.comment + "  icon");
            // The span covers the four characters of "icon" after the two spaces. For comment "ok"
            // (length 2), the text is "ok  icon" and the span runs from 4 to 8.
            ssb.setSpan(new WeakImageSpan(this, 2131165406, 1), this.comment.length() + 2, this.comment.length() + 6, 17);
            this.commentView.setText(ssb);
            this.commentView.setTextColor(getResources().getColor(2131034160));
            this.clockIcon.setVisibility(8);
            this.addCommentLabel.setVisibility(8);
            this.commentView.setVisibility(0);
        }
    }
}
