/*
 * Shows one student's recorded scores across one or more mark sheets. The scores come either from
 * the server or from unuploaded rows in the local "studentinfo" table, and the "unUpload" intent
 * extra ("0" means local) chooses which, unless a cached entry in the application's alternate row
 * list matches first. onCreate picks the source, then loadStudentScores or the local loop fills
 * studentScores, and populateScoreView narrows it, binds ScoreExpandableAdapter and builds the
 * footer with the comment row, signatures and previous/next controls. currentIndex is the shared
 * cursor into studentScores.StudentScoreList that the adapter, footer buttons, remark upload and
 * score editor all read. Remark edits return through onActivityResult, re-signing goes through
 * SignatureDialog and messageHandler message 10, and editing goes through loadMarkSheetFromServer
 * and then openScoreEditor.
 */
package com.velmelix.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.koushikdutta.ion.builder.Builders;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.MarkSheetScoreSee;
import com.tormeza.model.MarkSheetScoreSeeNewS;
import com.tormeza.model.StudentInfo;
import com.tormeza.model.UpdateScoreRemark;

import app.scoring.AppUtils;
import app.scoring.SignatureCallback;
import app.scoring.SignatureDialog;
import app.scoring.ViewUtils;

import app.database.ScoreDbHelper;

import com.koushikdutta.async.future.FutureCallback;

import com.koushikdutta.ion.Ion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.common.LogTags;

import org.json.JSONObject;

import app.score.AnimatedMessageDialog;
import app.score.WeakImageSpan;

/**
 * Screen state lives in public fields that the nested adapter and the anonymous listeners read and
 * write directly instead of taking them as parameters. The order in which onCreate, the network
 * callbacks and populateScoreView assign studentScores and currentIndex therefore decides what
 * every view shows.
 */
public class ScoreViewSeeNew2Activity extends Activity {
    /**
     * Upload button in the layout; its click sends every local record for this student through
     * uploadUnsavedScores, behind the network check and the one-second debounce.
     */
    public TextView uploadButton;
    public LinearLayout scoreInfoLayout;
    /**
     * List whose groups are the items of the sheet at currentIndex; it is re-expanded after every
     * page change because the new sheet's groups start collapsed.
     */
    public ExpandableListView scoreListView;
    public LinearLayout offlineLayout;
    public LinearLayout editScoreLayout;
    /**
     * Created in onCreate. Message 1 reopens the score editor after a single sheet has been
     * fetched, message 10 uploads a fresh signature, and other values are ignored.
     */
    public Handler messageHandler;
    public ImageView signatureImage;
    /**
     * Time of the last accepted or rejected tap, in milliseconds, used by isFastDoubleClick. It
     * starts at zero, so the first tap is never blocked.
     */
    public long lastClickTime;
    /**
     * Resized re-signature bitmap set by the SignatureDialog callback; saveSignatureFile reads it,
     * so it must be set before that call.
     */
    public Bitmap signatureBitmap;
    /**
     * File path returned by saveSignatureFile, later sent by uploadSignatureImage and decoded into
     * signatureImage on success.
     */
    public String signaturePath;
    public TextView markSheetNameView;
    public TextView scoreView;
    public TextView maxScoreView;
    public TextView quCodeView;
    /**
     * One dialog reference shared by several requests; each callback dismisses whichever dialog
     * was stored last.
     */
    public AnimatedMessageDialog loadingDialog;
    public ScoreExpandableAdapter scoreAdapter;
    /**
     * Set from the alternate row list in onCreate, or overwritten once per local record while the
     * local score list is rebuilt.
     */
    public MarkSheetScoreSee currentMarkSheet;
    public RelativeLayout rootLayout;
    public LinearLayout.LayoutParams commentLayoutParams;
    public ImageView commentIcon;
    public TextView addCommentText;
    public TextView commentText;
    public LinearLayout classLayout;
    public LinearLayout numberLayout;
    public LinearLayout nameLayout;
    public GlobalSetting globalSetting;
    public TextView nameView;
    public TextView studentNumView;
    public TextView nameCodeView;
    public LinearLayout backLayout;
    public TextView statusView;
    /**
     * Scores for the student, one entry per mark sheet. It is replaced as a whole by
     * loadStudentScores, by the local loop in onCreate and by the filtering step in
     * populateScoreView, so a reference held earlier can go stale.
     */
    public MarkSheetScoreSeeNewS studentScores;
    /**
     * Remark text last shown or entered. An empty string means no remark, and the footer click
     * only passes the stored remark to CommentActivity when this is non-empty.
     */
    public String comment;
    /**
     * Remark read when the footer is built, from the first score on the server path or from the
     * newest local row on the local path.
     */
    public String initialRemark;
    /**
     * SI_ID that updateRemark sends. It is set when scores load and again in onActivityResult, but
     * the previous/next buttons do not change it.
     */
    public String currentSiId;
    /**
     * Position in studentScores.StudentScoreList of the sheet on screen; every adapter method and
     * header update reads the list at this index.
     */
    public int currentIndex;
    /**
     * Sheet fetched by loadSingleMarkSheet. openScoreEditor uses it when no cached sheet matches,
     * and it stays set for later calls.
     */
    public MarkSheet.MarkData pendingMarkData;

    /**
     * Defaults keep comment, initialRemark and currentSiId non-null so equals can be called on
     * them, and studentScores non-null so the adapter's null check passes before any data loads.
     */
    public ScoreViewSeeNew2Activity() {
        studentScores = new MarkSheetScoreSeeNewS();
        comment = "";
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        List<String> list = new ArrayList<>();
        initialRemark = "";
        currentSiId = "";
        currentIndex = 0;
        pendingMarkData = null;
    }

    /**
     * Static so it can be called with any Context; the OK button only closes the dialog.
     */
    public static void showUploadFailedDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 3);
        builder.setMessage("上传失败，请检查网络");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Creates the comment row and stores its icon, prompt label and remark text view in fields.
     * The click handlers, updateRemark and onActivityResult toggle those fields, so this must run
     * before any of them. The row shows either the icon with the prompt or the remark text, never
     * both at once.
     */
    public final LinearLayout buildCommentLayout() {
        // Kept in a field; the margins are raw pixels, unlike the label padding, which is
        // converted from dp.
        this.commentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.commentLayoutParams.setMargins(20, 30, 20, 30);
        LinearLayout commentLinearLayout = new LinearLayout(this);
        commentLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        commentLinearLayout.setLayoutParams(this.commentLayoutParams);
        commentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams iconLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconLayout.gravity = Gravity.CENTER_VERTICAL;
        textLayout.gravity = Gravity.CENTER_VERTICAL;
        this.commentIcon = new ImageView(this);
        this.addCommentText = new TextView(this);
        this.commentText = new TextView(this);
        this.commentIcon.setLayoutParams(iconLayout);
        this.addCommentText.setLayoutParams(textLayout);
        this.commentIcon.setBackgroundResource(R.drawable.add_word_value);

        // Prompt label shown while there is no remark; the padding of 10 dp is converted through
        // dpToPx to match the screen density.
        this.addCommentText.setText("添加评语");
        this.addCommentText.setTextColor(getResources().getColor(2131034160));
        this.addCommentText.setPadding(dpToPx(10), 0, 0, 0);
        commentLinearLayout.addView(this.commentIcon);
        commentLinearLayout.addView(this.addCommentText);
        commentLinearLayout.addView(this.commentText);
        // Starts hidden so the prompt is what shows until a remark is known.
        this.commentText.setVisibility(View.GONE);
        return commentLinearLayout;
    }

    /**
     * Builds the footer under the score list: a divider, the comment row, then the signature area
     * and, on the server path, the previous/next bar. It reads studentScores at index 0 and at
     * currentIndex, so it must run after the list is final; populateScoreView calls it once the
     * adapter is set. Signature images on the server path are appended later by network callbacks,
     * so the footer grows after it has been attached.
     */
    public final void buildFooter(ExpandableListView expandableListView) {
        LinearLayout layout = new LinearLayout(this);
        View line0 = new View(this);
        line0.setBackground(getResources().getDrawable(R.color.details_list_text_color));
        line0.setMinimumHeight(15);
        line0.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(line0);
        layout.setPadding(0, 15, 0, 0);
        layout.setBackgroundColor(0);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // The comment row is added right after the divider, so it sits above every signature view,
        // including those appended later by callbacks.
        LinearLayout commentLayout = buildCommentLayout();
        layout.addView(commentLayout);
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the editor when the extra is absent or not "0", so on the local path
                // a tap on the comment row does nothing. Request code 1 is what onActivityResult
                // checks for.
                if (ScoreViewSeeNew2Activity.this.getIntent().getStringExtra("unUpload") == null || !ScoreViewSeeNew2Activity.this.getIntent().getStringExtra("unUpload").equals("0")) {
                    Intent intent = new Intent(ScoreViewSeeNew2Activity.this, CommentActivity.class);
                    // With no remark yet, CommentActivity starts without the "text" extra;
                    // otherwise it gets the remark stored for the sheet at currentIndex.
                    if (!ScoreViewSeeNew2Activity.this.comment.equals("")) {
                        intent.putExtra("text", ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).Remark);
                    }
                    ScoreViewSeeNew2Activity.this.startActivityForResult(intent, 1);
                }
            }
        });


        // On the server path the remark comes from the first score. On the local path it comes
        // from the newest local row, because queryLocalRecords sorts by _id descending, and that
        // path expects at least one row.
        if (getIntent().getStringExtra("unUpload") == null || !getIntent().getStringExtra("unUpload").equals("0")) {
            initialRemark = studentScores.StudentScoreList.get(0).Remark;
        } else {
            initialRemark = (String) queryLocalRecords().get(0).get("comment");

        }
        // A null remark leaves the row as buildCommentLayout made it, which shows the prompt.
        if (initialRemark != null) {
            if (initialRemark.equals("")) {
                commentIcon.setVisibility(View.VISIBLE);
                addCommentText.setVisibility(View.VISIBLE);
                commentText.setVisibility(View.GONE);
            } else {
                // Copying the remark into comment makes the next tap on the row pass the existing
                // text to CommentActivity.
                comment = initialRemark;
                commentIcon.setVisibility(View.GONE);
                addCommentText.setVisibility(View.GONE);
                commentText.setVisibility(View.VISIBLE);
                // The remark is followed by two spaces and the four placeholder letters that the
                // image span covers. For "Good" (length 4) the text is "Good  icon" and the span
                // runs from 6 to 10, exactly over "icon".
                SpannableStringBuilder spsb = new SpannableStringBuilder(initialRemark + "  icon");
                WeakImageSpan span = new WeakImageSpan((Context) this, 2131165406, 1);
                spsb.setSpan(span, initialRemark.length() + 2, initialRemark.length() + 6, 17);
                commentText.setText(spsb);
                commentText.setTextColor(getResources().getColor(2131034160));
            }
        }

        // The navigation bar is only attached by the signature callbacks on the server path; the
        // local branch below never adds it, so local view has no previous/next controls.
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setPadding(0, 20, 0, 20);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView prevText = new TextView(this);
        prevText.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_buttons_style));
        prevText.setText("上一题");
        prevText.setTextColor(getResources().getColor(2131034457));
        prevText.setPadding(80, 20, 80, 20);
        // Shows the 1-based position; with currentIndex 2 and five scores the bar reads "3" and
        // "/5".
        TextView questionIndexText = new TextView(this);
        questionIndexText.setText("" + (this.currentIndex + 1));
        questionIndexText.setTextColor(getResources().getColor(2131034455));
        questionIndexText.setPadding(50, 0, 0, 0);
        TextView totalQuestionsText = new TextView(this);
        totalQuestionsText.setText("/" + this.studentScores.StudentScoreList.size());
        totalQuestionsText.setTextColor(getResources().getColor(2131034457));
        totalQuestionsText.setPadding(0, 0, 50, 0);
        TextView nextText = new TextView(this);
        nextText.setBackgroundDrawable(getResources().getDrawable(R.drawable.scano_btn_style));
        nextText.setText("下一题");
        nextText.setTextColor(getResources().getColor(2131034161));
        nextText.setPadding(80, 20, 80, 20);
        // Steps back one sheet. It refreshes the header, lets the adapter rebuild groups from the
        // new sheet, expands them all and scrolls to the top. currentSiId and the signature images
        // stay as they were loaded for the starting index.
        prevText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At index 0 the tap does nothing; the button styles are only visual, and this
                // bound is what stops movement.
                if (ScoreViewSeeNew2Activity.this.currentIndex > 0) {
                    ScoreViewSeeNew2Activity.this.currentIndex--;
                    ScoreViewSeeNew2Activity.this.scoreView.setText(ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).SI_Score);
                    ScoreViewSeeNew2Activity.this.maxScoreView.setText("/" + ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).MS_Sum);
                    // The adapter reads currentIndex on every call, so this notification is what
                    // swaps in the new sheet's items.
                    ScoreViewSeeNew2Activity.this.scoreAdapter.notifyDataSetChanged();
                    // The new sheet can have a different group count, and its groups would
                    // otherwise show collapsed.
                    for (int i3 = 0; i3 < ScoreViewSeeNew2Activity.this.scoreAdapter.getGroupCount(); i3++) {
                        ScoreViewSeeNew2Activity.this.scoreListView.expandGroup(i3);
                    }
                    ScoreViewSeeNew2Activity.this.scoreListView.setSelection(0);
                    // A null Qu_Code leaves the label showing the previous sheet's code.
                    if (ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).Qu_Code != null) {
                        ScoreViewSeeNew2Activity.this.quCodeView.setText(ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).Qu_Code + "：");
                    }
                    // Sheet names are stored URL-encoded and are decoded as UTF-8 for display.
                    try {
                        ScoreViewSeeNew2Activity.this.markSheetNameView.setText(URLDecoder.decode(ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).MS_Name, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    questionIndexText.setText((ScoreViewSeeNew2Activity.this.currentIndex + 1) + "");
                    // The previous button only turns inactive on reaching the first sheet, while
                    // the next button always turns active, since a step back leaves at least one
                    // sheet after the current one.
                    if (ScoreViewSeeNew2Activity.this.currentIndex == 0) {
                        prevText.setTextColor(ScoreViewSeeNew2Activity.this.getResources().getColor(2131034457));
                        prevText.setBackgroundDrawable(ScoreViewSeeNew2Activity.this.getResources().getDrawable(R.drawable.main_buttons_style));
                    }
                    nextText.setTextColor(ScoreViewSeeNew2Activity.this.getResources().getColor(2131034161));
                    nextText.setBackgroundDrawable(ScoreViewSeeNew2Activity.this.getResources().getDrawable(R.drawable.scano_btn_style));
                    // A non-empty remark is shown with its trailing image and the return skips the
                    // prompt reset below; a null or empty remark falls through to show the prompt.
                    if (ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).Remark != null) {
                        if (ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).Remark == null || !ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).Remark.equals("")) {
                            // Same layout as in the footer setup: remark, two spaces, then "icon"
                            // covered by the span from length+2 to length+6.
                            SpannableStringBuilder spsb = new SpannableStringBuilder(ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).Remark + "  icon");
                            WeakImageSpan span = new WeakImageSpan(ScoreViewSeeNew2Activity.this, 2131165406, 1);
                            spsb.setSpan(span, ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).Remark.length() + 2, ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).Remark.length() + 6, 17);
                            ScoreViewSeeNew2Activity.this.commentText.setText(spsb);
                            ScoreViewSeeNew2Activity.this.commentText.setTextColor(ScoreViewSeeNew2Activity.this.getResources().getColor(2131034160));
                            ScoreViewSeeNew2Activity.this.commentIcon.setVisibility(View.GONE);
                            ScoreViewSeeNew2Activity.this.addCommentText.setVisibility(View.GONE);
                            ScoreViewSeeNew2Activity.this.commentText.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    ScoreViewSeeNew2Activity.this.commentIcon.setVisibility(View.VISIBLE);
                    ScoreViewSeeNew2Activity.this.addCommentText.setVisibility(View.VISIBLE);
                    ScoreViewSeeNew2Activity.this.commentText.setVisibility(View.GONE);
                }
            }
        });
        // Mirror of the previous button: steps forward one sheet and refreshes the header, groups,
        // remark row and button styles the same way.
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves only while another sheet follows; with three scores, index 2 is the last
                // reachable position.
                if (ScoreViewSeeNew2Activity.this.currentIndex < ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.size() - 1) {
                    ScoreViewSeeNew2Activity.this.currentIndex++;
                    ScoreViewSeeNew2Activity.this.scoreView.setText(ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).SI_Score);
                    ScoreViewSeeNew2Activity.this.maxScoreView.setText("/" + ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).MS_Sum);
                    ScoreViewSeeNew2Activity.this.scoreAdapter.notifyDataSetChanged();
                    for (int i3 = 0; i3 < ScoreViewSeeNew2Activity.this.scoreAdapter.getGroupCount(); i3++) {
                        ScoreViewSeeNew2Activity.this.scoreListView.expandGroup(i3);
                    }
                    ScoreViewSeeNew2Activity.this.scoreListView.setSelection(0);
                    if (ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).Qu_Code != null) {
                        ScoreViewSeeNew2Activity.this.quCodeView.setText(ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).Qu_Code + "：");
                    }
                    try {
                        ScoreViewSeeNew2Activity.this.markSheetNameView.setText(URLDecoder.decode(ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).MS_Name, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    questionIndexText.setText((ScoreViewSeeNew2Activity.this.currentIndex + 1) + "");
                    // After a forward step there is always a sheet behind, so the previous button
                    // always turns active here.
                    prevText.setTextColor(ScoreViewSeeNew2Activity.this.getResources().getColor(2131034161));
                    prevText.setBackgroundDrawable(ScoreViewSeeNew2Activity.this.getResources().getDrawable(R.drawable.scano_btn_style));
                    // The next button only turns inactive on reaching the last index.
                    if (ScoreViewSeeNew2Activity.this.currentIndex == ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.size() - 1) {
                        nextText.setTextColor(ScoreViewSeeNew2Activity.this.getResources().getColor(2131034457));
                        nextText.setBackgroundDrawable(ScoreViewSeeNew2Activity.this.getResources().getDrawable(R.drawable.main_buttons_style));
                    }
                    // Same remark handling as the previous button, with the early return skipping
                    // the prompt reset.
                    if (ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).Remark != null) {
                        if (ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).Remark == null || !ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).Remark.equals("")) {
                            SpannableStringBuilder spsb = new SpannableStringBuilder(ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).Remark + "  icon");
                            WeakImageSpan span = new WeakImageSpan(ScoreViewSeeNew2Activity.this, 2131165406, 1);
                            spsb.setSpan(span, ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).Remark.length() + 2, ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).Remark.length() + 6, 17);
                            ScoreViewSeeNew2Activity.this.commentText.setText(spsb);
                            ScoreViewSeeNew2Activity.this.commentText.setTextColor(ScoreViewSeeNew2Activity.this.getResources().getColor(2131034160));
                            ScoreViewSeeNew2Activity.this.commentIcon.setVisibility(View.GONE);
                            ScoreViewSeeNew2Activity.this.addCommentText.setVisibility(View.GONE);
                            ScoreViewSeeNew2Activity.this.commentText.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    ScoreViewSeeNew2Activity.this.commentIcon.setVisibility(View.VISIBLE);
                    ScoreViewSeeNew2Activity.this.addCommentText.setVisibility(View.VISIBLE);
                    ScoreViewSeeNew2Activity.this.commentText.setVisibility(View.GONE);
                }
            }
        });
        // A new ImageView is created for each footer build and replaces the field, so later
        // re-signature uploads update this instance.
        signatureImage = new ImageView(this);
        // A long press on the signature opens the re-sign dialog on both the server and the local
        // path.
        this.signatureImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ScoreViewSeeNew2Activity.this.showResignDialog();
                return true;
            }
        });

        // The server path fetches the signature for the sheet at currentIndex. Both image requests
        // append to the footer in their callbacks, so when two are in flight their order in the
        // footer follows which response arrives first.
        if (getIntent().getStringExtra("unUpload") == null || !getIntent().getStringExtra("unUpload").equals("0")) {
            loadSignatureImage(studentScores.StudentScoreList.get(currentIndex).SI_ID, layout, buttonLayout);
            // The second-signature flag is read from the first score while the SI_ID comes from
            // currentIndex.
            if ("1".equals(this.studentScores.StudentScoreList.get(0).SI_IsHasSign2)) {
                loadSecondSignatureImage(studentScores.StudentScoreList.get(currentIndex).SI_ID, layout, buttonLayout);
            }
        } else {
            // The local path shows the signature file whose path is stored in the newest local
            // row.
            this.signatureImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The "image" column holds a file path, which is decoded straight from storage.
            this.signatureImage.setImageBitmap(BitmapFactory.decodeFile(queryLocalRecords().get(0).get("image").toString()));
            LinearLayout linearLayout2 = new LinearLayout(this);
            linearLayout2.setMinimumHeight(60);
            View view = new View(this);
            view.setBackground(getResources().getDrawable(R.color.details_list_text_color));
            view.setMinimumHeight(15);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The signature and the resubmit button share this RelativeLayout, each placed by its
            // own rule parameters.
            RelativeLayout linearLayout3 = new RelativeLayout(this);
            linearLayout3.setPadding(0, 0, 20, 20);
            linearLayout3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(view);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(13);
            linearLayout3.addView(signatureImage, layoutParams);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(11);
            layoutParams2.addRule(12);
            // Resubmit button; it is only built on the local path.
            TextView wordButton = new TextView(this);
            wordButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.more_radio_value));
            wordButton.setText("重新提交");
            wordButton.setPadding(40, 10, 40, 10);
            wordButton.setTextColor(getResources().getColor(2131034482));
            // Needs a network connection, is debounced through isFastDoubleClick and then uploads
            // every local record for this student; without a network a notice is shown instead.
            wordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isNetworkAvailable(ScoreViewSeeNew2Activity.this)) {
                        if (ScoreViewSeeNew2Activity.this.isFastDoubleClick()) {
                            return;
                        }
                        ScoreViewSeeNew2Activity.this.uploadUnsavedScores();
                        return;
                    }
                    AppUtils.showNotice("请检查网络是否连接", ScoreViewSeeNew2Activity.this);
                }
            });


            linearLayout3.addView(wordButton, layoutParams2);
            layout.addView(linearLayout3);

            // Thin colored separator placed under the signature block, followed by an empty spacer
            // of minimum height 60.
            View v1=new View(this);
            v1.setBackgroundColor(getResources().getColor(2131034477));
            v1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
            layout.addView(v1);

            layout.addView(linearLayout2);
        }
        ViewUtils.adaptLayout(layout, true);
        // Added after setAdapter in populateScoreView, so the footer scrolls below the last group.
        expandableListView.addFooterView(layout);
    }

    /**
     * Converts dp to pixels and rounds to the nearest whole pixel by adding 0.5 before truncation.
     * At density 2.0, 10 dp gives 20.5 and then 20; at density 1.5 it gives 15.5 and then 15.
     */
    public final int dpToPx(int dp) {
        return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Writes signatureBitmap as a PNG into the app's "osce" storage directory and returns
     * directory + "/" + file name. The returned path is built from whatever parts were set even
     * when an IOException was caught, so a failed write still yields a path.
     */
    public final String saveSignatureFile() {
        String saveDir = "";
        String fileName = "";
        ByteArrayOutputStream baos = null;
        try {
            saveDir = AppUtils.getStorageDirectory(this, "osce");
            // Using the current time in milliseconds gives each re-signature its own file instead
            // of overwriting the previous one.
            fileName = System.currentTimeMillis() + ".png";
            File file = new File(saveDir, fileName);
            baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            this.signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            if (bytes != null) {
                // try-with-resources closes the file stream even if write throws; the IOException
                // then reaches the outer catch.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(bytes);
                }
                Log.i(LogTags.TAG, "createFile: ");
            }
        } catch (IOException e) {
            Log.i("imgBug", e + "");
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e2) {
                    Log.i("imgBug2", e2 + "");
                    e2.printStackTrace();
                }
            }
        }
        // The path is logged and returned whether or not the file was written.
        Log.i("path1", saveDir + "/" + fileName);
        return saveDir + "/" + fileName;
    }

    /**
     * Narrows the score list to the sheets assigned to this student, then binds the adapter,
     * builds the footer and fills the header for currentIndex. Filtering only happens when there
     * is more than one score and the first rowList entry whose U_ID equals the token has a
     * comma-separated MS_ID.
     */
    public final void populateScoreView() {
        LinearLayout mainLinearLayout = new LinearLayout(this);
        mainLinearLayout.setBackgroundResource(2131034270);
        mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
        if (this.studentScores.StudentScoreList.size() > 1) {
            // Only the first row whose U_ID equals the token is examined; the break after the if
            // stops the search even when that row is not used for filtering.
            Iterator<HashMap<String, Object>> it = this.globalSetting.rowList.iterator();
            while (it.hasNext()) {
                HashMap<String, Object> rowMap = it.next();
                String rowItemId = (String) rowMap.get("U_ID");
                String itemName = (String) rowMap.get("itemName");
                if (rowItemId.equals(this.globalSetting.token)) {
                    // A null MS_ID, or one without a comma, skips filtering and leaves
                    // studentScores untouched.
                    if (!(rowMap.get("MS_ID") == null || !rowMap.get("MS_ID").toString().contains(","))) {
                        // The kept scores follow the order of this split. With MS_ID "7,3" and
                        // scores for sheets 3, 7 and 9, the result is [score for 7, score for 3].
                        // A repeated id adds the same score twice.
                        String[] md = ((String) rowMap.get("MS_ID")).split(",");
                        MarkSheetScoreSeeNewS marksheetScoreSeeNewS = new MarkSheetScoreSeeNewS();
                        for (int i = 0; i < md.length; i++) {
                            int j = 0;
                            while (j < this.studentScores.StudentScoreList.size()) {
                                if (md[i].equals(this.studentScores.StudentScoreList.get(j).MS_ID)) {
                                    marksheetScoreSeeNewS.StudentScoreList.add(this.studentScores.StudentScoreList.get(j));
                                }
                                j++;
                            }
                            // The filtered list replaces studentScores only once the last id has
                            // been processed and at least one score matched; with no matches the
                            // original list is kept.
                            if (i == md.length - 1 && marksheetScoreSeeNewS.StudentScoreList != null && marksheetScoreSeeNewS.StudentScoreList.size() > 0) {
                                this.studentScores = marksheetScoreSeeNewS;
                                // currentIndex is re-picked against the new order from the
                                // "seeScoreQu_code" extra. With no match it keeps its previous
                                // value, which was chosen against the unfiltered list. Each
                                // Qu_Code here must be non-null because equals is called on it.
                                if (this.studentScores.StudentScoreList.size() > 1) {
                                    for (int k = 0; k < this.studentScores.StudentScoreList.size(); k++) {
                                        if (this.studentScores.StudentScoreList.get(k).Qu_Code.equals(getIntent().getStringExtra("seeScoreQu_code"))) {
                                            this.currentIndex = k;
                                            break;
                                        }
                                    }
                                }
                                // currentSiId follows the final index so a remark saved next
                                // targets this sheet.
                                currentSiId = this.studentScores.StudentScoreList.get(this.currentIndex).SI_ID;
                            }
                        }
                    }
                    break;
                }
            }
        }
        // The adapter is created after filtering, so its first getGroupCount reads the final list.
        this.scoreAdapter = new ScoreExpandableAdapter(this);
        this.scoreListView.setAdapter(this.scoreAdapter);
        // Built after setAdapter and before the header is filled; it reads studentScores, which
        // must already be final.
        buildFooter(this.scoreListView);
        // Every group starts expanded, and the group click handler set in onCreate keeps them from
        // being collapsed by a tap.
        for (int i2 = 0; i2 < this.scoreAdapter.getGroupCount(); i2++) {
            this.scoreListView.expandGroup(i2);
        }
        try {
            // Name, score and maximum come from the sheet at currentIndex; a decoding failure
            // skips the remaining header updates in this block.
            this.markSheetNameView.setText(URLDecoder.decode(this.studentScores.StudentScoreList.get(this.currentIndex).MS_Name, "UTF-8"));
            this.scoreView.setText(this.studentScores.StudentScoreList.get(this.currentIndex).SI_Score);
            this.maxScoreView.setText("/" + this.studentScores.StudentScoreList.get(this.currentIndex).MS_Sum);
            // An empty or null Qu_Code leaves the label unchanged.
            if (!(this.studentScores.StudentScoreList.get(this.currentIndex).Qu_Code == null || this.studentScores.StudentScoreList.get(this.currentIndex).Qu_Code.equals(""))) {
                this.quCodeView.setText(this.studentScores.StudentScoreList.get(this.currentIndex).Qu_Code + ":");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the remark for currentSiId with a 15 second timeout, while position chooses which
     * in-memory score gets the new text on success. onActivityResult sets currentSiId from
     * currentIndex and passes currentIndex as position, so both refer to the same sheet. Results
     * other than "1" and "-99" change nothing and show nothing.
     */
    public final void updateRemark(final String remarkText, final int position) {
        SharedPreferences pref = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // The base URL is the stored scheme prefix plus the stored host setting, each with a
        // fallback default when missing.
        String url = pref.getString("ipPrefix", "http://") + pref.getString("ipconfig", "203.0.113.10:8006") + "/AppDataInterface/HandScore.aspx/UpdateScoreRemark";
        ((Builders.Any.U) ((Builders.Any.B) Ion.with(this).load(url)).setTimeout(15000).setBodyParameter("SI_ID", this.currentSiId).setBodyParameter("Remark", remarkText).setBodyParameter("token", this.globalSetting.getLoginInfo().token)).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // onActivityResult only shows the loading dialog on the server path, so the
                // reference can still be null here.
                if (ScoreViewSeeNew2Activity.this.loadingDialog != null) {
                    ScoreViewSeeNew2Activity.this.loadingDialog.dismiss();
                }
                // A request error shows the upload-failed dialog, and the in-memory remark and the
                // screen stay as they were.
                if (e != null) {
                    ScoreViewSeeNew2Activity.showUploadFailedDialog(ScoreViewSeeNew2Activity.this);
                    return;
                }
                // Parses the response body into UpdateScoreRemark; a missing "result" field would
                // make the equals calls below throw.
                UpdateScoreRemark addScoreInfo = new Gson().fromJson(result.toString(), UpdateScoreRemark.class);
                // An empty remark restores the prompt. The stored remark at position is set in
                // both cases.
                if (addScoreInfo.result.equals("1")) {
                    if (remarkText.equals("")) {
                        ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(position).Remark = remarkText;
                        ScoreViewSeeNew2Activity.this.commentIcon.setVisibility(View.VISIBLE);
                        ScoreViewSeeNew2Activity.this.addCommentText.setVisibility(View.VISIBLE);
                        ScoreViewSeeNew2Activity.this.commentText.setVisibility(View.GONE);
                    }
                    else{
                        SpannableStringBuilder spsb = new SpannableStringBuilder(remarkText + "  icon");
                        WeakImageSpan span = new WeakImageSpan(ScoreViewSeeNew2Activity.this, 2131165406, 1);
                        spsb.setSpan(span, remarkText.length() + 2, remarkText.length() + 6, 17);
                        ScoreViewSeeNew2Activity.this.commentText.setText(spsb);
                        ScoreViewSeeNew2Activity.this.commentText.setTextColor(ScoreViewSeeNew2Activity.this.getResources().getColor(2131034160));
                        ScoreViewSeeNew2Activity.this.commentIcon.setVisibility(View.GONE);
                        ScoreViewSeeNew2Activity.this.addCommentText.setVisibility(View.GONE);
                        ScoreViewSeeNew2Activity.this.commentText.setVisibility(View.VISIBLE);
                        ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(position).Remark = remarkText;
                    }
                } else if (addScoreInfo.result.equals("-99")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScoreViewSeeNew2Activity.this, 3);
                    builder.setMessage("用户登录已过期，请重新登录");
                    builder.setCancelable(false);
                    builder.setTitle("错误");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(ScoreViewSeeNew2Activity.this, LoginActivity.class);
                            ScoreViewSeeNew2Activity.this.startActivity(intent);
                            ScoreViewSeeNew2Activity.this.finish();
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }

    /**
     * Uploads the file at signaturePath as the new signature for the sheet at currentIndex, as a
     * multipart form with a 10 second timeout. It is called on messageHandler message 10, which
     * the handler passed to SignatureDialog can deliver, and it expects showResignDialog's
     * callback to have set signaturePath first.
     */
    public final void uploadSignatureImage() {
        // The dialog is stored in the shared field, and the callback below dismisses it without a
        // null check.
        this.loadingDialog = AnimatedMessageDialog.showLoading(this, "上传中", true, true, null);
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (!preferences.contains("ipconfig")) {
            return;
        }
        String ipconfigValue = preferences.getString("ipconfig", null);
        // The URL is built from the stored scheme prefix and host; without a stored host the
        // method has already returned.
        String url = preferences.getString("ipPrefix", "http://") + ipconfigValue + "/AppDataInterface/HandScore.aspx/PwRepeatSign";
        ((Builders.Any.M) ((Builders.Any.B) Ion.with(this).load(url)).setTimeout(10000).setMultipartParameter("token", this.globalSetting.getLoginInfo().token).setMultipartParameter("SI_ID", this.studentScores.StudentScoreList.get(this.currentIndex).SI_ID).setMultipartFile("image", new File(this.signaturePath))).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // Relies on loadingDialog having been set at the start of this method.
                ScoreViewSeeNew2Activity.this.loadingDialog.dismiss();
                if (e != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScoreViewSeeNew2Activity.this, 3);
                    builder.setMessage("请检查网络连接");
                    builder.setTitle("错误");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                } else if (result.get("result").getAsString().equals("1")) {
                    ScoreViewSeeNew2Activity.this.signatureImage.setImageBitmap(BitmapFactory.decodeFile(ScoreViewSeeNew2Activity.this.signaturePath));
                } else if (result.get("msg") != null) {
                    Toast.makeText(ScoreViewSeeNew2Activity.this.globalSetting, result.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds editable copies of the mark sheets behind every score shown, fills them with the
     * recorded values, and opens ScoreActivity in edit mode. Any exception is printed and a toast
     * is shown, and the editor is then not opened.
     */
    public final void openScoreEditor() {
        try {
            // Deep copies are collected here so edits in the editor do not change the cached
            // sheets.
            MarkSheet editableMarkSheet = new MarkSheet();
            editableMarkSheet.mark_sheet_list = new ArrayList<>();
            // First phase: for each score, the cached second mark sheet with the same MS_ID is
            // copied in. The break means only the first cached match per score is used.
            for (int i = 0; i < this.studentScores.StudentScoreList.size(); i++) {
                for (int j = 0; j < this.globalSetting.getSecondMarkSheet().mark_sheet_list.size(); j++) {
                    if (this.studentScores.StudentScoreList.get(i).MS_ID.equals(this.globalSetting.getSecondMarkSheet().mark_sheet_list.get(j).MS_ID)) {
                        editableMarkSheet.mark_sheet_list.add((MarkSheet.MarkData) AppUtils.deepCopy(this.globalSetting.getSecondMarkSheet().mark_sheet_list.get(j)));
                        break;
                    }
                    // The fallback fires only while scanning the last cached sheet and only if
                    // nothing has been collected yet, so it applies to a first score with no
                    // cached sheet. With an empty cache the inner loop never runs and nothing is
                    // fetched.
                    if (j == this.globalSetting.getSecondMarkSheet().mark_sheet_list.size() - 1 && editableMarkSheet.mark_sheet_list.size() == 0) {
                        MarkSheet.MarkData markData = this.pendingMarkData;
                        if (markData == null) {
                            // Mark sheet is not cached yet; fetch it and reopen the editor afterwards
                            loadSingleMarkSheet(this.studentScores.StudentScoreList.get(i).MS_ID);
                            return;
                        }
                        // pendingMarkData is added as is, without a deep copy, and stays set for
                        // later calls.
                        editableMarkSheet.mark_sheet_list.add(markData);
                    }
                }
            }
            // Comma-joined ids are built in score order; quCodes is passed to the editor only when
            // there is a single score.
            String quIds = "";
            String quCodes = "";
            String siIds = "";
            String remarks = "";
            // Second phase: each score is matched against the collected sheets by MS_ID. A match
            // appends its Qu_ID, Qu_Code, SI_ID and Remark and copies the recorded values. When
            // the last sheet does not match, Qu_ID and Qu_Code are taken from the question list
            // entry with the same MS_ID instead. With scores "Q1" (sheet 5) and "Q2" (sheet 6)
            // both cached, quCodes becomes "Q1,Q2".
            for (int i2 = 0; i2 < this.studentScores.StudentScoreList.size(); i2++) {
                int j2 = 0;
                // Advances only on a mismatch; a match copies the values and breaks out.
                while (j2 < editableMarkSheet.mark_sheet_list.size()) {
                    if (!this.studentScores.StudentScoreList.get(i2).MS_ID.equals(editableMarkSheet.mark_sheet_list.get(j2).MS_ID)) {
                        if (j2 == editableMarkSheet.mark_sheet_list.size() - 1) {
                            for (int k = 0; k < this.globalSetting.getQuestionList().size(); k++) {
                                if (this.studentScores.StudentScoreList.get(i2).MS_ID.equals(((StudentInfo.ques_list) this.globalSetting.getQuestionList().get(k)).MS_ID)) {
                                    if (quIds.equals("")) {
                                        quIds = ((StudentInfo.ques_list) this.globalSetting.getQuestionList().get(k)).Qu_ID;
                                    } else {
                                        quIds = quIds + "," + ((StudentInfo.ques_list) this.globalSetting.getQuestionList().get(k)).Qu_ID;
                                    }
                                    quCodes = quCodes.equals("") ? ((StudentInfo.ques_list) this.globalSetting.getQuestionList().get(k)).Qu_Code
                                            : quCodes + "," + ((StudentInfo.ques_list) this.globalSetting.getQuestionList().get(k)).Qu_Code;
                                    break;
                                }
                            }
                        }
                        j2++;
                        continue;
                    }
                    if (quIds.equals("")) {
                        quIds = this.studentScores.StudentScoreList.get(i2).Qu_ID;
                    } else {
                        quIds = quIds + "," + this.studentScores.StudentScoreList.get(i2).Qu_ID;
                    }
                    if (quCodes.equals("")) {
                        quCodes = this.studentScores.StudentScoreList.get(i2).Qu_Code;
                    } else {
                        quCodes = quCodes + "," + this.studentScores.StudentScoreList.get(i2).Qu_Code;
                    }
                    if (siIds.equals("")) {
                        siIds = this.studentScores.StudentScoreList.get(i2).SI_ID;
                    } else {
                        siIds = siIds + "," + this.studentScores.StudentScoreList.get(i2).SI_ID;
                    }
                    if (remarks.equals("")) {
                        remarks = this.studentScores.StudentScoreList.get(i2).Remark;
                    } else {
                        remarks = remarks + "," + this.studentScores.StudentScoreList.get(i2).Remark;
                    }
                    // Recorded values are copied by position. The score's item_score_list and each
                    // children_item_list must have the same shape and order as the sheet's
                    // item_list and children_item_list. A shorter list throws
                    // IndexOutOfBoundsException, which the outer catch reports.
                    for (int j3 = 0; j3 < editableMarkSheet.mark_sheet_list.get(j2).item_list.size(); j3++) {
                        for (int k2 = 0; k2 < editableMarkSheet.mark_sheet_list.get(j2).item_list.get(j3).children_item_list.size(); k2++) {
                            // Children with Score_Type "1" get rating "-2" before their recorded
                            // score is copied in below.
                            if (editableMarkSheet.mark_sheet_list.get(j2).item_list.get(j3).children_item_list.get(k2).Score_Type.equals("1")) {
                                editableMarkSheet.mark_sheet_list.get(j2).item_list.get(j3).children_item_list.get(k2).rating = "-2";
                            }
                            // For Score_Type "2", a recorded score equal to the first detail
                            // option's MSIRD_Score sets yesorno to "0" when that option is "NO"
                            // and to "1" otherwise. A score equal to any other option leaves
                            // yesorno as it was in the copy.
                            if (editableMarkSheet.mark_sheet_list.get(j2).item_list.get(j3).children_item_list.get(k2).Score_Type.equals("2")
                                    && ((MarkSheetScoreSee.children_item) this.studentScores.StudentScoreList.get(i2).item_score_list.get(j3).children_item_list.get(k2)).Item_Score
                                    .equals(((MarkSheet.detail_item) editableMarkSheet.mark_sheet_list.get(j2).item_list.get(j3).children_item_list.get(k2).item_detail_list.get(0)).MSIRD_Score)) {
                                if (((MarkSheet.detail_item) editableMarkSheet.mark_sheet_list.get(j2).item_list.get(j3).children_item_list.get(k2).item_detail_list.get(0)).MSIRD_Item.equals("NO")) {
                                    editableMarkSheet.mark_sheet_list.get(j2).item_list.get(j3).children_item_list.get(k2).yesorno = "0";
                                } else {
                                    editableMarkSheet.mark_sheet_list.get(j2).item_list.get(j3).children_item_list.get(k2).yesorno = "1";
                                }
                            }
                            // The recorded Item_Score is copied for every child, whatever its
                            // type.
                            editableMarkSheet.mark_sheet_list.get(j2).item_list.get(j3).children_item_list.get(k2).Item_Score = ((MarkSheetScoreSee.children_item) this.studentScores.StudentScoreList.get(i2).item_score_list.get(j3).children_item_list.get(k2)).Item_Score;
                        }
                    }
                    break;
                }
            }
            Intent evaluationIntent;
            // A single score opens sheet 0 with the joined quCodes. Several scores open the sheet
            // at currentIndex, which relies on the collected sheets sitting at the same positions
            // as StudentScoreList; that holds when each score contributed exactly one sheet in
            // order.
            if (this.studentScores.StudentScoreList.size() == 1) {
                evaluationIntent = new Intent(this, ScoreActivity.class);
                // The editable sheet travels as an intent extra, so the editor gets the prepared
                // copy rather than the cache entry.
                evaluationIntent.putExtra("infos", editableMarkSheet.mark_sheet_list.get(0));
                evaluationIntent.putExtra("editScore", "1");
                evaluationIntent.putExtra("Qu_ID", this.studentScores.StudentScoreList.get(0).Qu_ID);
                evaluationIntent.putExtra("Qu_Code", quCodes);
                evaluationIntent.putExtra("SI_ID", this.studentScores.StudentScoreList.get(0).SI_ID);
                evaluationIntent.putExtra("remark", this.studentScores.StudentScoreList.get(0).Remark);
                evaluationIntent.putExtra("infosOrMarkData", 4);
            } else {
                evaluationIntent = new Intent(this, ScoreActivity.class);
                // Only the sheet being viewed is edited; the other prepared copies are dropped.
                evaluationIntent.putExtra("infos", editableMarkSheet.mark_sheet_list.get(this.currentIndex));
                evaluationIntent.putExtra("editScore", "1");
                evaluationIntent.putExtra("Qu_ID", this.studentScores.StudentScoreList.get(this.currentIndex).Qu_ID);
                evaluationIntent.putExtra("Qu_Code", this.studentScores.StudentScoreList.get(this.currentIndex).Qu_Code);
                evaluationIntent.putExtra("SI_ID", this.studentScores.StudentScoreList.get(this.currentIndex).SI_ID);
                evaluationIntent.putExtra("remark", this.studentScores.StudentScoreList.get(this.currentIndex).Remark);
                evaluationIntent.putExtra("infosOrMarkData", 4);
            }
            startActivity(evaluationIntent);
            // This screen closes once the editor has started, so returning from the editor does
            // not show the old scores.
            finish();
        } catch (Exception e) {
            System.out.println(e);
            Toast.makeText(this, "无法打开成绩编辑", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every response path but "-99", including a parse exception, ends in openScoreEditor. A result of "0"
     * keeps the cached sheets. Any other parsed result replaces the main mark sheet and refreshes
     * the second mark sheet from it, and openScoreEditor reads only the second one.
     */
    public final void loadMarkSheetFromServer() {
        // The dialog is shown before the login and host checks, and the callback dismisses it once
        // the response arrives.
        this.loadingDialog = AnimatedMessageDialog.showLoading(this, "正在加载数据", true, false, null);
        // The login info is read from the application object itself, not from the globalSetting
        // field.
        GlobalSetting globalSetting2 = (GlobalSetting) getApplication();
        LoginInfoType loginInfo = globalSetting2.loginInfo;
        if (loginInfo == null) {
            return;
        }
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (!preferences.contains("ipconfig")) {
            return;
        }
        String ipconfigValue = preferences.getString("ipconfig", null);
        // Asks the server for the mark sheets belonging to the login's EU_ID, sent with the
        // session token and a 10 second timeout.
        String url = preferences.getString("ipPrefix", "http://") + ipconfigValue + "/AppDataInterface/HandScore.aspx/SearchMarkSheet";
        ((Builders.Any.U) ((Builders.Any.B) Ion.with(this).load(url)).setTimeout(10000).setBodyParameter("EU_ID", loginInfo.EU_ID).setBodyParameter("token", globalSetting2.getLoginInfo().token)).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (ScoreViewSeeNew2Activity.this.loadingDialog != null) {
                    ScoreViewSeeNew2Activity.this.loadingDialog.dismiss();
                }
                try {
                    // After a request error result is null, Gson returns null for a null element,
                    // and the later read of result throws into the catch, which still opens the
                    // editor.
                    MarkSheet markSheetData = (MarkSheet) new Gson().fromJson(result, new TypeToken<MarkSheet>() {
                    }.getType());
                    // Only a parsed sheet whose result is "-99" shows the expired-login dialog; a
                    // null sheet or result falls through.
                    if (!(markSheetData == null || markSheetData.result == null || !markSheetData.result.equals("-99"))) {
                        Log.i("-99:", "5555555");
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScoreViewSeeNew2Activity.this, 3);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent startIntent = new Intent(ScoreViewSeeNew2Activity.this, LoginActivity.class);
                                ScoreViewSeeNew2Activity.this.startActivity(startIntent);
                                ScoreViewSeeNew2Activity.this.finish();
                            }
                        });
                        builder.create().show();
                        return;
                    }
                    GlobalSetting globalSetting = (GlobalSetting) ScoreViewSeeNew2Activity.this.getApplication();
                    // "0" opens the editor with the sheets already cached.
                    if (markSheetData.result.equals("0")) {
                        ScoreViewSeeNew2Activity.this.openScoreEditor();
                        return;
                    }
                    // The new main sheet is stored, and the second sheet becomes a separate deep
                    // copy of it, so the editor's copies never share objects with the main sheet.
                    globalSetting.setMarkSheet(markSheetData);
                    globalSetting.setSecondMarkSheet((MarkSheet) AppUtils.deepCopy(globalSetting.getMarkSheet()));
                    ScoreViewSeeNew2Activity.this.openScoreEditor();
                } catch (Exception e2) {
                    ScoreViewSeeNew2Activity.this.openScoreEditor();
                    System.out.println(e2);
                }
            }
        });
    }

    /**
     * Fetches one sheet by id and, on result "1", posts message 1 so the handler calls
     * openScoreEditor again, which then uses pendingMarkData. No timeout is set on this request.
     */
    public final void loadSingleMarkSheet(String markId) {
        // Without a network only a toast is shown and the editor is not reopened.
        if (AppUtils.isNetworkAvailable(this)) {
            SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
            // The host falls back to a default when no host has been stored.
            String url = preferences.getString("ipPrefix", "http://") + preferences.getString("ipconfig", "203.0.113.10:8006") + "/HandlerApi/SskApi.ashx";
            ((Builders.Any.U) ((Builders.Any.B) Ion.with(this).load(url)).setBodyParameter("action", "getSingleMS").setBodyParameter("msId", markId).setBodyParameter("token", this.globalSetting.getLoginInfo().token)).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    // A request error returns silently, so the editor is not reopened and nothing
                    // is shown.
                    if (e != null) {
                        return;
                    }
                    Gson gson = new Gson();
                    // The whole response is parsed as one sheet and stored before the result
                    // check, so a response other than "1" still replaces pendingMarkData.
                    ScoreViewSeeNew2Activity.this.pendingMarkData = gson.fromJson(result.toString(), MarkSheet.MarkData.class);
                    // The message goes through messageHandler so openScoreEditor runs on the
                    // handler's thread.
                    if (result.get("result").getAsString().equals("1")) {
                        Message msg = new Message();
                        msg.what = 1;
                        ScoreViewSeeNew2Activity.this.messageHandler.sendMessage(msg);
                    }
                }
            });
        } else {
            // Toast asks the user to check the current network.
            Toast.makeText(this, "请查看当前网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests every score this rater has for the student and, on success, selects the sheet to
     * show, fills the student number and name, then calls populateScoreView. Nothing happens when
     * no host is stored, so the loading dialog from onCreate stays up in that case.
     */
    public final void loadStudentScores() {
        final SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (!preferences.contains("ipconfig")) {
            return;
        }
        // E_ID, ES_ID, Room_ID and U_ID come from the login info, and the student id is the
        // application's token.
        LoginInfoType loginInfo = this.globalSetting.loginInfo;
        String ipconfigValue = preferences.getString("ipconfig", null);
        // The URL is built from the stored scheme prefix and host, with a 10 second timeout.
        String url = preferences.getString("ipPrefix", "http://") + ipconfigValue + "/AppDataInterface/HandScore.aspx/SearchStudentMultiScore";
        ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.U) ((Builders.Any.B) Ion.with(this).load(url)).setTimeout(10000).setBodyParameter("E_ID", loginInfo.E_ID).setBodyParameter("ES_ID", loginInfo.ES_ID)
                .setBodyParameter("Room_ID", loginInfo.Room_ID)).setBodyParameter("U_ID", loginInfo.U_ID)).setBodyParameter("Student_U_ID", this.globalSetting.getToken())).setBodyParameter("token", this.globalSetting.getLoginInfo().token)).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (ScoreViewSeeNew2Activity.this.loadingDialog != null) {
                    ScoreViewSeeNew2Activity.this.loadingDialog.dismiss();
                }
                // A request error, a result of "0", or a response that fails to parse ends in the
                // dialog below, whose button finishes this activity.
                if (e == null && !result.get("result").getAsString().equals("0")) {
                    // "-99" means the login has expired; this dialog replaces the network error
                    // dialog below.
                    if (result.get("result").getAsString().equals("-99")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScoreViewSeeNew2Activity.this, 3);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent startIntent = new Intent(ScoreViewSeeNew2Activity.this, LoginActivity.class);
                                ScoreViewSeeNew2Activity.this.startActivity(startIntent);
                                ScoreViewSeeNew2Activity.this.finish();
                            }
                        });
                        builder.create().show();
                        return;
                    }
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<MarkSheetScoreSeeNewS>() {
                        }.getType();
                        ScoreViewSeeNew2Activity.this.studentScores = (MarkSheetScoreSeeNewS) gson.fromJson(result, type);
                        // With several scores, the sheet whose Qu_Code matches the
                        // "seeScoreQu_code" extra becomes current; with none matching, index 0
                        // from the constructor is kept.
                        if (ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.size() > 1) {
                            for (int i = 0; i < ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.size(); i++) {
                                if (ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(i).Qu_Code.equals(ScoreViewSeeNew2Activity.this.getIntent().getStringExtra("seeScoreQu_code"))) {
                                    ScoreViewSeeNew2Activity.this.currentIndex = i;
                                    break;
                                }
                            }
                        }
                        // The SI_ID of the chosen sheet is what a remark edit will send.
                        ScoreViewSeeNew2Activity.this.currentSiId = ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).SI_ID;
                        // When numCheck is "true", nameCheck must also be stored, because its
                        // value is compared without a null check; a missing key throws and leads
                        // to the network error dialog. With no numCheck key the number view is
                        // made visible but its text is not set.
                        if (preferences.contains("numCheck")) {
                            if (preferences.getString("numCheck", null).equals("true")) {
                                if (preferences.getString("nameCheck", null).equals("true")) {

                                    // With both number and name shown, the number goes in
                                    // parentheses, for example "(12345)".
                                    ScoreViewSeeNew2Activity.this.studentNumView.setText("(" + URLDecoder.decode(ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(0).U_Name, "UTF-8") + ")");
                                } else {
                                    ScoreViewSeeNew2Activity.this.studentNumView.setText(URLDecoder.decode(ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(0).U_Name, "UTF-8"));
                                }
                                ScoreViewSeeNew2Activity.this.studentNumView.setVisibility(View.VISIBLE);
                            } else {
                                ScoreViewSeeNew2Activity.this.studentNumView.setVisibility(View.GONE);
                            }
                        } else {
                            // A missing numCheck preference defaults to showing the number, the
                            // same default onCreate uses for its layout.
                            ScoreViewSeeNew2Activity.this.studentNumView.setVisibility(View.VISIBLE);
                        }
                        // The name view follows nameCheck the same way, with a missing key meaning
                        // visible.
                        if (preferences.contains("nameCheck")) {
                            if (preferences.getString("nameCheck", null).equals("true")) {
                                ScoreViewSeeNew2Activity.this.nameView.setVisibility(View.VISIBLE);
                                ScoreViewSeeNew2Activity.this.nameView.setText(URLDecoder.decode(ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(0).U_TrueName, "UTF-8"));
                            } else {
                                ScoreViewSeeNew2Activity.this.nameView.setVisibility(View.GONE);
                            }
                        } else {
                            ScoreViewSeeNew2Activity.this.nameView.setVisibility(View.VISIBLE);
                        }
                        // Called inside the try, so an exception while building the list also ends
                        // in the network error dialog.
                        ScoreViewSeeNew2Activity.this.populateScoreView();
                        return;
                    } catch (Exception e2) {
                        System.out.println(e2);
                    }
                }
                // Reached after a request error, a "0" result or any exception above; its button
                // finishes the activity.
                AlertDialog.Builder builder2 = new AlertDialog.Builder(ScoreViewSeeNew2Activity.this, 3);
                builder2.setMessage("请检查网络连接");
                builder2.setTitle("错误");
                builder2.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ScoreViewSeeNew2Activity.this.finish();
                    }
                });
                builder2.create().show();
            }
        });
    }

    /**
     * Loads the signature image for one SI_ID and appends it to the footer between a divider above
     * and a separator below. The callback runs even after a request error, in which case the image
     * view gets a null bitmap.
     */
    public final void loadSignatureImage(String id, final LinearLayout layout, final LinearLayout buttonLayout) {
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (!preferences.contains("ipconfig")) {
            return;
        }
        String ipconfigValue = preferences.getString("ipconfig", null);
        // SI_ID is passed in the query string while the token goes in the body.
        String url = preferences.getString("ipPrefix", "http://") + ipconfigValue + "/AppDataInterface/HandScore.aspx/SearchScoreInfoImage?SI_ID=";
        String strPath = url + id;
        if (strPath != null && !strPath.equals("")) {
            // The timestamp query gives each request a distinct URL, so a cached image for the
            // same SI_ID is not reused.
            Date nowTime = new Date(System.currentTimeMillis());
            nowTime.getTime();
            ((Builders.Any.U) ((Builders.Any.B) Ion.with(this).load(strPath + "&timestamp=" + nowTime.getTime())).setBodyParameter("token", this.globalSetting.getLoginInfo().token)).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap result) {
                    // The field's image view is the one that the long press and
                    // uploadSignatureImage update.
                    ScoreViewSeeNew2Activity.this.signatureImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ScoreViewSeeNew2Activity.this.signatureImage.setImageBitmap(result);
                    View v = new View(ScoreViewSeeNew2Activity.this);
                    v.setBackground(ScoreViewSeeNew2Activity.this.getResources().getDrawable(R.color.details_list_text_color));
                    v.setMinimumHeight(15);
                    v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Views are added in arrival order after any views already in the footer.
                    layout.addView(v);
                    layout.addView(ScoreViewSeeNew2Activity.this.signatureImage);
                    View v2 = new View(ScoreViewSeeNew2Activity.this);
                    v2.setBackgroundColor(ScoreViewSeeNew2Activity.this.getResources().getColor(2131034477));
                    v2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
                    layout.addView(v2);

                    // The navigation buttons are added here only when there are several sheets and
                    // the first sheet has no second signature (flag not "1"). Otherwise
                    // loadSecondSignatureImage adds them.
                    if (ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.size() > 1
                            && !"1".equals(ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(0).SI_IsHasSign2)) {
                        layout.addView(buttonLayout);
                    }
                }
            });
        }
    }

    /**
     * Loads the second signature for an SI_ID into a new image view that has no long-press
     * handler, followed by a separator, then the navigation bar when there is more than one score.
     */
    public final void loadSecondSignatureImage(String id, final LinearLayout layout, final LinearLayout buttonLayout) {
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (!preferences.contains("ipconfig")) {
            return;
        }
        String ipconfigValue = preferences.getString("ipconfig", null);
        // Unlike the first signature, no timestamp is appended to this URL.
        String url = preferences.getString("ipPrefix", "http://") + ipconfigValue + "/AppDataInterface/HandScore.aspx/SearchScoreInfoSecondImage?SI_ID=";
        String strPath = url + id;
        if (strPath != null && !strPath.equals("")) {
            ((Builders.Any.U) ((Builders.Any.B) Ion.with(this).load(strPath)).setBodyParameter("token", this.globalSetting.getLoginInfo().token)).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap result) {
                    // A fresh ImageView, not signatureImage, so a re-signature upload never
                    // replaces this second image.
                    ImageView imageView = new ImageView(ScoreViewSeeNew2Activity.this);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    imageView.setImageBitmap(result);
                    layout.addView(imageView);
                    View v2 = new View(ScoreViewSeeNew2Activity.this);
                    v2.setBackgroundColor(ScoreViewSeeNew2Activity.this.getResources().getColor(2131034477));
                    v2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
                    layout.addView(v2);
                    // This callback, not loadSignatureImage, adds the navigation bar when the
                    // second-signature flag is set.
                    if (ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.size() > 1) {
                        layout.addView(buttonLayout);
                    }
                }
            });
        }
    }

    /**
     * Reads this rater's unuploaded rows for the current exam and student, newest first, into maps
     * keyed by the names the rest of the screen uses. It opens and closes its own database and
     * returns an empty list when nothing matches.
     */
    public final ArrayList<HashMap<String, Object>> queryLocalRecords() {
        Gson gson = new Gson();
        // "uu_id" appears twice, so positions 7 and 23 read the same column; the map keys below
        // depend on this exact order.
        String[] columns = {"_id", "si_items", "create_time", "student_name", "si_score", "student_num", "image", "uu_id", "remark", "exam_name", "station_name", "class_name", "room_names", "judges_name", "score_status", "e_id", "es_id", "room_id", "student_id", "rater_id", "si_item", "ms_id", "eu_id", "uu_id", "url", "unit_code", "qu_id", "qu_code"};
        SQLiteDatabase database = new ScoreDbHelper(this).getReadableDatabase();
        // Rows are matched on exam E_ID, rater U_ID and the student token, and "_id desc" puts the
        // newest row at index 0.
        Cursor query = database.query("studentinfo", columns, "e_id=? and rater_id =?  and student_id =? ", new String[]{this.globalSetting.getLoginInfo().E_ID, this.globalSetting.getLoginInfo().U_ID, this.globalSetting.getToken()}, null, null, "_id desc");
        ArrayList<HashMap<String, Object>> unRecords = new ArrayList<>();
        if (query != null && query.getCount() > 0) {
            while (query.moveToNext()) {
                HashMap<String, Object> map2 = new HashMap<>();
                map2.put("id", Integer.valueOf(query.getInt(0)));
                map2.put("marksheet", query.getString(1));
                // The sheet JSON is parsed just to read MS_ID, so a row with JSON that does not
                // parse throws out of this method.
                map2.put("ScoreInfo_ID", ((MarkSheet.MarkData) gson.fromJson(query.getString(1), MarkSheet.MarkData.class)).MS_ID);
                map2.put("CreateTime", query.getString(2));
                map2.put("studentName", query.getString(3));
                map2.put("score", query.getString(4));
                map2.put("studentNum", query.getString(5));
                map2.put("image", query.getString(6));
                map2.put("uuid", query.getString(7));
                map2.put("comment", query.getString(8));
                map2.put("exam_name", query.getString(9));
                map2.put("station_name", query.getString(10));
                map2.put("class_name", query.getString(11));
                map2.put("room_names", query.getString(12));
                map2.put("judges_name", query.getString(13));
                map2.put("Score_Status", query.getString(14));
                map2.put("E_ID", query.getString(15));
                map2.put("ES_ID", query.getString(16));
                map2.put("Room_ID", query.getString(17));
                map2.put("Student_ID", query.getString(18));
                map2.put("Rater_ID", query.getString(19));
                map2.put("SI_Item", query.getString(20));
                map2.put("MS_ID", query.getString(21));
                map2.put("EU_ID", query.getString(22));
                map2.put("UUId", query.getString(23));
                map2.put("url", query.getString(24));
                map2.put("UnitCode", query.getString(25));
                map2.put("QU_ID", query.getString(26));
                map2.put("QU_Code", query.getString(27));
                unRecords.add(map2);
            }
        }
        // The cursor is closed before the database, and both are closed before returning.
        if (query != null) {
            query.close();
        }
        database.close();
        return unRecords;
    }

    // True when called again within one second of the previous call
    public boolean isFastDoubleClick() {
        long tm = System.currentTimeMillis();
        boolean block = tm - this.lastClickTime < 1000;
        // The time is stored even for a blocked tap, so steady tapping keeps being blocked. After
        // a long pause, taps at 0, 800 and 1600 ms give pass, block, block, since each gap is 800
        // ms.
        this.lastClickTime = tm;
        return block;
    }

    /**
     * Opens the signature dialog with messageHandler and a prompt to sign again. The callback only
     * resizes and saves; the upload happens when the handler receives message 10.
     */
    public final void showResignDialog() {
        new SignatureDialog(this, new SignatureCallback() {
            @Override
            public void onSignature(Object data) {
                // Resizing before saving means the file and upload are always the fixed size
                // chosen in resizeBitmap.
                ScoreViewSeeNew2Activity.this.signatureBitmap = ScoreViewSeeNew2Activity.this.resizeBitmap((Bitmap) data);
                ScoreViewSeeNew2Activity.this.signaturePath = ScoreViewSeeNew2Activity.this.saveSignatureFile();
            }
        }, this.messageHandler, "请重新签名").show();
    }

    /**
     * Scales any bitmap to about 568 by 300 pixels, each axis on its own, so the aspect ratio is
     * not kept. A 1136 by 600 signature scales by 0.5 on both axes, while a 1000 by 1000 one
     * scales by 0.568 and 0.3.
     */
    public final Bitmap resizeBitmap(Bitmap b) {
        int oldWidth = b.getWidth();
        int oldHeight = b.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(((float) 568) / ((float) oldWidth), ((float) 300) / ((float) oldHeight));
        // Filtering is enabled so the scaled strokes are smoothed.
        Bitmap resizedBitmap = Bitmap.createBitmap(b, 0, 0, oldWidth, oldHeight, matrix, true);
        Log.i("resizedBitmap.width", resizedBitmap.getWidth() + "");
        Log.i("resizedBitmap.height", resizedBitmap.getHeight() + "");
        return resizedBitmap;
    }

    /**
     * Sends every local record for this student to the AddScoreInfo endpoint on the host stored in
     * that record, then updates the local table and the application's row list according to each
     * result. One database handle is shared by all callbacks and closed by the last one.
     */
    public final void uploadUnsavedScores() {
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Opened before any request so the asynchronous callbacks can update and delete rows
        // through it.
        final SQLiteDatabase readableDatabase = new ScoreDbHelper(this).getReadableDatabase();
        final ArrayList<HashMap<String, Object>> records = queryLocalRecords();
        // With no records the handle is closed at once, no request is sent and the activity stays
        // open.
        if (records.size() == 0) {
            readableDatabase.close();
        }
        // A one-element array lets the anonymous callbacks increment a shared counter.
        final int[] completed = {0};
        for (int i = 0; i < records.size(); i++) {
            // The host comes from the record's "url" column, not from the current host preference,
            // so each record goes to the server it was scored against.
            String url = preferences.getString("ipPrefix", "http://") + records.get(i).get("url").toString() + "/AppDataInterface/HandScore.aspx/AddScoreInfo";
            // Final copy of i that the callback uses to read this record's fields.
            final int index = i;
            ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.B) Ion.with(this)
                    .load(url)).setTimeout(3000).setMultipartParameter("E_ID", records.get(i).get("E_ID").toString())
                    .setMultipartParameter("ES_ID", records.get(i).get("ES_ID").toString())
                    .setMultipartParameter("Room_ID", records.get(i).get("Room_ID").toString()))
                    .setMultipartParameter("Student_ID", records.get(i).get("Student_ID").toString()))
                    .setMultipartParameter("Rater_ID", records.get(i).get("Rater_ID").toString()))
                    .setMultipartParameter("SI_Score", records.get(i).get("score").toString()))
                    .setMultipartParameter("SI_Item", records.get(i).get("SI_Item").toString()))
                    .setMultipartParameter("MS_ID", records.get(i).get("MS_ID").toString()))
                    .setMultipartParameter("EU_ID", records.get(i).get("EU_ID").toString()))
                    .setMultipartParameter("SI_Items", records.get(i).get("marksheet").toString()))
                    .setMultipartParameter("Remark", records.get(i).get("comment").toString()))
                    .setMultipartParameter("QU_ID", records.get(i).get("QU_ID").toString())).setMultipartParameter("token", this.globalSetting.getLoginInfo().token))
                    .setMultipartParameter("UnitCode", records.get(i).get("UnitCode").toString()))
                    .setMultipartFile("image", new File(records.get(i).get("image").toString()))).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    // A request error skips all table and row-list updates for this record, but it
                    // still counts toward completion below.
                    if (e == null) {
                        try {
                            // The body is re-parsed with org.json to read "result" as a string.
                            String msg = new JSONObject(result.toString()).getString("result");
                            Log.i(LogTags.TAG, "onCompleted: " + msg + msg.equals("1"));
                            // "1" means the score was accepted.
                            if (msg.equals("1")) {
                                // Deletes every row for this student, exam, EU_ID and sheet whose
                                // image is not "0", not only this record's _id.
                                readableDatabase.delete("studentinfo", "eu_id =?  and e_id =?  and image !=?  and student_id =?  and ms_id =? ", new String[]{records.get(index).get("EU_ID").toString(), records.get(index).get("E_ID").toString(), "0", records.get(index).get("Student_ID").toString(), records.get(index).get("MS_ID").toString()});
                                // Marks the student's entries in the application's row list as
                                // examined for the current EU_ID, so other screens that read the
                                // list see the new status.
                                GlobalSetting gl = (GlobalSetting) ScoreViewSeeNew2Activity.this.getApplication();
                                for (HashMap<String, Object> rowMap : gl.rowList) {
                                    String userId = (String) rowMap.get("U_ID");
                                    if (records.get(index).get("Student_ID").toString().equals(userId)
                                            && records.get(index).get("EU_ID").toString().equals(gl.getLoginInfo().EU_ID)) {
                                        rowMap.put("itemZhuangtai", "已考");
                                    }
                                }
                                // Tells listeners in this process to refresh after an accepted
                                // upload; another copy of this broadcast is sent below for every
                                // parsed result.
                                Intent intent = new Intent("com.tellyes.osce.MainLayoutUpload");
                                LocalBroadcastManager.getInstance(ScoreViewSeeNew2Activity.this.getApplicationContext()).sendBroadcast(intent);
                            } else if (msg.equals("-1")) {
                                Toast.makeText(ScoreViewSeeNew2Activity.this.globalSetting, "考试成绩重复提交，请联系考务。", Toast.LENGTH_LONG).show();
                                GlobalSetting gl2 = (GlobalSetting) ScoreViewSeeNew2Activity.this.getApplication();
                                ArrayList<HashMap<String, Object>> countData = gl2.rowList;
                                if (countData != null) {
                                    for (HashMap<String, Object> rowMap2 : countData) {
                                        String userId2 = (String) rowMap2.get("U_ID");
                                        // This branch matches on E_ID, while the "1" branch
                                        // matches on EU_ID.
                                        if (records.get(index).get("Student_ID").toString().equals(userId2)
                                                && records.get(index).get("E_ID").toString().equals(gl2.getLoginInfo().E_ID)) {
                                            rowMap2.put("itemZhuangtai", "已考");
                                            rowMap2.put("itemFenshu", records.get(index).get("score").toString());
                                        }
                                    }
                                }
                                // The row is kept and only flagged, unlike the "1" case, which
                                // deletes it.
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("score_status", "2");
                                readableDatabase.update("studentinfo", contentValues, "_id =? ", new String[]{records.get(index).get("id").toString()});
                            } else if (!msg.equals("0") && !msg.equals("-99")) {
                                if (msg.equals("-2")) {
                                    ContentValues contentValues2 = new ContentValues();
                                    contentValues2.put("score_status", "1");
                                    readableDatabase.update("studentinfo", contentValues2, "_id =? ", new String[]{records.get(index).get("id").toString()});
                                }
                            } else {
                                // Reached for "0" and "-99", which also set score_status to "1".
                                ContentValues contentValues3 = new ContentValues();
                                contentValues3.put("score_status", "1");
                                readableDatabase.update("studentinfo", contentValues3, "_id =? ", new String[]{records.get(index).get("id").toString()});
                            }
                            // Sent after every parsed result, including a second time after "1".
                            Intent intent = new Intent("com.tellyes.osce.MainLayoutUpload");
                            LocalBroadcastManager.getInstance(ScoreViewSeeNew2Activity.this.getApplicationContext()).sendBroadcast(intent);
                        } catch (Exception e2) {
                            System.out.println(e2);
                        }
                    }
                    // The database is closed once the callback for every record has arrived, and
                    // the activity is finished when that last callback has no request error.
                    if (++completed[0] == records.size()) {
                        readableDatabase.close();
                        if (e == null) {
                            ScoreViewSeeNew2Activity.this.finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles the result from CommentActivity. On the local path the remark is written straight
     * into the local row and the screen; otherwise it is sent to the server through updateRemark.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 1; any other result is ignored.
        if (requestCode == 1 && resultCode == 1) {
            // The remark is trimmed, so a comment of only spaces becomes empty and clears the
            // remark.
            this.comment = data.getStringExtra("comment").trim();
            // The loading dialog is shown only for the server path, where updateRemark's callback
            // dismisses it.
            if (getIntent().getStringExtra("unUpload") == null || !getIntent().getStringExtra("unUpload").equals("0")) {
                this.loadingDialog = AnimatedMessageDialog.showLoading(this, "正在上传评语", true, true, null);
            }
            // Read before the branch because the local path needs the row ids, and each row lines
            // up with the score at the same index, since onCreate built the list from the same
            // newest-first order.
            ArrayList<HashMap<String, Object>> records = queryLocalRecords();
            SQLiteDatabase readableDatabase = new ScoreDbHelper(this).getReadableDatabase();
            // Local path only when the extra is "0" and rows exist; a local screen without rows
            // falls into the server branch.
            if (getIntent().getStringExtra("unUpload") != null && getIntent().getStringExtra("unUpload").equals("0")
                    && records.size() != 0) {
                // The row at currentIndex has the same position as the score being viewed.
                String recordId = "" + records.get(this.currentIndex).get("id");
                ContentValues values = new ContentValues();
                values.put("remark", this.comment);
                // The remark column is updated by _id, so only this row changes.
                readableDatabase.update("studentinfo", values, "_id = ?", new String[]{recordId});
                records.get(this.currentIndex).put("comment", this.comment);
                // The in-memory remark is updated too, so the footer and navigation show it
                // without reloading.
                this.studentScores.StudentScoreList.get(this.currentIndex).Remark = this.comment;
                readableDatabase.close();
                if (this.comment.equals("")) {
                    this.commentIcon.setVisibility(View.VISIBLE);
                    this.addCommentText.setVisibility(View.VISIBLE);
                    this.commentText.setVisibility(View.GONE);
                } else {
                    SpannableStringBuilder spsb = new SpannableStringBuilder(this.comment + "  icon");
                    spsb.setSpan(new WeakImageSpan(this, 2131165406, 1), this.comment.length() + 2, this.comment.length() + 6, 17);
                    this.commentText.setText(spsb);
                    this.commentText.setTextColor(getResources().getColor(2131034160));
                    this.commentIcon.setVisibility(View.GONE);
                    this.addCommentText.setVisibility(View.GONE);
                    this.commentText.setVisibility(View.VISIBLE);
                }
            } else {
                // currentSiId is refreshed from currentIndex first, because the previous/next
                // buttons do not keep it current.
                this.currentSiId = this.studentScores.StudentScoreList.get(this.currentIndex).SI_ID;
                readableDatabase.close();
                updateRemark(this.comment, this.currentIndex);
            }
        }
    }

    /**
     * Finds the views, applies the display preferences and then loads scores from one of three
     * sources: the alternate row list, the local table or the server.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131427387);
        // Handler() binds to the looper of the thread running onCreate, so handled messages run on
        // that thread.
        this.messageHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                GlobalSetting application = (GlobalSetting) ScoreViewSeeNew2Activity.this.getApplication();
                int what = message.what;
                // Message 1 comes from loadSingleMarkSheet and message 10 comes from the signature
                // flow; other values do nothing.
                if (what != 1) {
                    if (what == 10) {
                        ScoreViewSeeNew2Activity.this.uploadSignatureImage();
                    }
                } else {
                    ScoreViewSeeNew2Activity.this.openScoreEditor();
                }
            }
        };
        // Stored before any loader runs, because every request reads the token through this field.
        this.globalSetting = (GlobalSetting) getApplication();
        this.rootLayout = (RelativeLayout) findViewById(2131231675);
        ViewUtils.adaptLayout(this.rootLayout, true);
        this.nameView = (TextView) findViewById(2131231432);
        this.nameCodeView = (TextView) findViewById(2131231430);
        // The "nameCode" extra is URL-decoded for display; a missing extra leaves the view as
        // inflated.
        if (getIntent().getStringExtra("nameCode") != null) {
            try {
                this.nameCodeView.setText(URLDecoder.decode(getIntent().getStringExtra("nameCode"), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        this.studentNumView = (TextView) findViewById(2131231490);
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (preferences.contains("modelValue")) {
            preferences.getString("modelValue", null);
        }
        // Tapping the edit area fetches the latest sheets and then opens the score editor.
        this.editScoreLayout = (LinearLayout) findViewById(2131231118);
        this.editScoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScoreViewSeeNew2Activity.this.loadMarkSheetFromServer();
            }
        });
        this.classLayout = (LinearLayout) findViewById(2131231028);
        this.numberLayout = (LinearLayout) findViewById(2131231489);
        this.nameLayout = (LinearLayout) findViewById(2131231431);
        TextView stationNameView = (TextView) findViewById(2131230745);
        // The list is styled here; data arrives later in populateScoreView.
        this.scoreListView = (ExpandableListView) findViewById(2131230749);
        this.scoreListView.setDivider(getResources().getDrawable(2131034267));
        this.scoreListView.setChildDivider(getResources().getDrawable(2131034267));
        this.scoreListView.setDividerHeight(1);
        this.scoreListView.setBackground(getResources().getDrawable(2131165598));
        this.scoreListView.setSelector(getResources().getDrawable(2131034474));
        this.offlineLayout = (LinearLayout) findViewById(2131231475);
        // Returning false leaves child taps to the list's default handling.
        this.scoreListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });
        this.scoreListView.setGroupIndicator(null);
        this.scoreListView.setVerticalScrollBarEnabled(false);
        this.scoreListView.setFastScrollEnabled(false);
        // Returning true consumes group taps, so groups expanded by populateScoreView and the
        // navigation buttons cannot be collapsed.
        this.scoreListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // The class row is hidden unless classCheck is "true"; a missing key also hides it.
        if (preferences.contains("classCheck")) {
            if (preferences.getString("classCheck", null).equals("true")) {
                this.classLayout.setVisibility(View.VISIBLE);
            } else {
                this.classLayout.setVisibility(View.GONE);
            }
        } else {
            this.classLayout.setVisibility(View.GONE);
        }
        // Number and name rows default to visible when their preference is missing.
        if (preferences.contains("numCheck")) {
            if (preferences.getString("numCheck", null).equals("true")) {
                this.numberLayout.setVisibility(View.VISIBLE);
            } else {
                this.numberLayout.setVisibility(View.GONE);
            }
        } else {
            this.numberLayout.setVisibility(View.VISIBLE);
        }
        if (preferences.contains("nameCheck")) {
            if (preferences.getString("nameCheck", null).equals("true")) {
                this.nameLayout.setVisibility(View.VISIBLE);
            } else {
                this.nameLayout.setVisibility(View.GONE);
            }
        } else {
            this.nameLayout.setVisibility(View.VISIBLE);
        }
        ImageView firstImage = (ImageView) findViewById(2131231283);
        ImageView secondImage = (ImageView) findViewById(2131231284);
        this.backLayout = (LinearLayout) findViewById(2131230810);
        this.statusView = (TextView) findViewById(2131231741);
        this.scoreInfoLayout = (LinearLayout) findViewById(2131231986);
        this.uploadButton = (TextView) findViewById(2131231775);
        // Uploads all local records for the student, debounced and only with a network connection.
        this.uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(ScoreViewSeeNew2Activity.this)) {
                    if (ScoreViewSeeNew2Activity.this.isFastDoubleClick()) {
                        return;
                    }
                    ScoreViewSeeNew2Activity.this.uploadUnsavedScores();
                } else {
                    AppUtils.showNotice("请检查网络是否连接", ScoreViewSeeNew2Activity.this);
                }
            }
        });
        // The same login info that loadStudentScores reads through the globalSetting field.
        GlobalSetting application = (GlobalSetting) getApplication();
        LoginInfoType loginInfo = application.loginInfo;
        // Station and room names are URL-decoded; any failure here is swallowed so the rest of the
        // screen still loads.
        try {
            if (loginInfo != null) {
                stationNameView.setText(URLDecoder.decode(loginInfo.ES_Name, "UTF-8"));
                ((TextView) findViewById(2131230737)).setText(URLDecoder.decode(loginInfo.Room_Name, "UTF-8"));
                TextView view3 = (TextView) findViewById(2131230768);
            }
            TextView view3 = (TextView) findViewById(2131230829);
            TextView view4 = (TextView) findViewById(2131230825);
            TextView view5 = (TextView) findViewById(2131230823);
            TextView view6 = (TextView) findViewById(2131230830);
            TextView view7 = (TextView) findViewById(2131230824);
            TextView view8 = (TextView) findViewById(2131231426);
        } catch (Exception e) {
        }
        // Stays false when the alternate list is null or nothing matches, and only then does one
        // of the loading paths below run. A match only sets currentMarkSheet.
        boolean found = false;
        if (application.getAltRowList() != null) {
            Iterator<HashMap<String, Object>> iterator = application.getAltRowList().iterator();
            while (iterator.hasNext()) {
                HashMap<String, Object> map = iterator.next();
                // The cached entry is found by comparing the "id" value with token using ==,
                // which compares references. The first hit stops the search.
                if ((String) map.get("id") == application.token) {
                    this.currentMarkSheet = (MarkSheetScoreSee) map.get("marksheet");
                    found = true;
                    break;
                }
            }
        }
        // Header views are looked up before loading starts, since both populateScoreView and the
        // navigation buttons write to them.
        this.markSheetNameView = (TextView) findViewById(2131230769);
        this.scoreView = (TextView) findViewById(2131230721);
        this.maxScoreView = (TextView) findViewById(2131230842);
        this.quCodeView = (TextView) findViewById(2131230772);
        if (!found) {
            // Extra "0" selects the local path: editing and the score summary are hidden, the
            // offline panel is shown and the status reads as not uploaded.
            if (getIntent().getStringExtra("unUpload") != null && getIntent().getStringExtra("unUpload").equals("0")) {
                this.editScoreLayout.setVisibility(View.GONE);
                this.scoreInfoLayout.setVisibility(View.GONE);
                this.offlineLayout.setVisibility(View.VISIBLE);
                this.statusView.setText("状态：未上传");
                // Rows arrive newest first, and the score list is built in the same order, which
                // onActivityResult relies on to match a score to its row.
                ArrayList<HashMap<String, Object>> records = queryLocalRecords();
                MarkSheetScoreSeeNewS localScores = new MarkSheetScoreSeeNewS();
                for (int i = 0; i < records.size(); i++) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<MarkSheetScoreSee>() {
                    }.getType();
                    // Locally stored sheets use the upload field names; map them to the view model's names
                    this.currentMarkSheet = (MarkSheetScoreSee) gson.fromJson(records.get(i).get("marksheet").toString()
                            .replace("item_list", "item_score_list")
                            .replace("children_item_score_list", "children_item_list"), type);
                    Log.i(LogTags.TAG, "" + this.currentMarkSheet);
                    // Values from the row columns override the parsed JSON for Qu_Code, Remark and
                    // SI_Score.
                    if (records.get(i).get("QU_Code") != null) {
                        this.currentMarkSheet.Qu_Code = records.get(i).get("QU_Code").toString();
                    }
                    if (records.get(i).get("comment") != null) {
                        this.currentMarkSheet.Remark = records.get(i).get("comment").toString();
                    }
                    this.currentMarkSheet.SI_Score = records.get(i).get("score").toString();
                    localScores.StudentScoreList.add(this.currentMarkSheet);
                    // The same list object is assigned on each pass, so studentScores is complete
                    // once the loop ends.
                    this.studentScores = localScores;
                    // currentIndex is still 0 here, so currentSiId is the newest row's SI_ID.
                    this.currentSiId = localScores.StudentScoreList.get(this.currentIndex).SI_ID;
                    // Header fields come from the first (newest) row, following the same
                    // number/name rules as the server path, including the need for nameCheck to be
                    // stored when numCheck is "true".
                    if (i == 0) {
                        if (preferences.contains("numCheck")) {
                            if (preferences.getString("numCheck", null).equals("true")) {
                                if (preferences.getString("nameCheck", null).equals("true")) {
                                    this.studentNumView.setText("(" + records.get(i).get("studentNum").toString() + ")");
                                } else {
                                    this.studentNumView.setText(records.get(i).get("studentNum").toString());
                                }
                                this.studentNumView.setVisibility(View.VISIBLE);
                            } else {
                                this.studentNumView.setVisibility(View.GONE);
                            }
                        } else {
                            this.studentNumView.setVisibility(View.VISIBLE);
                        }
                        if (preferences.contains("nameCheck")) {
                            if (preferences.getString("nameCheck", null).equals("true")) {
                                this.nameView.setVisibility(View.VISIBLE);
                                this.nameView.setText(records.get(i).get("studentName").toString());
                            } else {
                                this.nameView.setVisibility(View.GONE);
                            }
                        } else {
                            this.nameView.setVisibility(View.VISIBLE);
                        }
                    }
                    // The list and footer are built once, after the last row; with no rows
                    // populateScoreView never runs and the list stays empty.
                    if (i == records.size() - 1) {
                        populateScoreView();
                    }
                }
            } else {
                // The dialog is dismissed by loadStudentScores' callback.
                this.loadingDialog = AnimatedMessageDialog.showLoading(this, "正在查询成绩", true, true, null);
                loadStudentScores();
                // Score editing is hidden when the login disallows score changes with "0".
                if (application.getLoginInfo().IsScoreModi != null && application.getLoginInfo().IsScoreModi.equals("0")) {
                    this.editScoreLayout.setVisibility(View.GONE);
                }
            }
        }
        // The back area simply closes the screen.
        this.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScoreViewSeeNew2Activity.this.finish();
            }
        });
    }

    /**
     * Inflates the menu resource and returns true so the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131492866, menu);
        return true;
    }

    /**
     * Holds the views of one child row so a recycled row is rebound without another findViewById.
     */
    public class ChildViewHolder {
        public TextView itemNameView;
        public TextView itemScoreView;
        public LinearLayout layout;
    }

    /**
     * Holds the views of one group header; layout is used only when the row is inflated.
     */
    public class GroupViewHolder {
        public TextView titleView;
        public TextView scoreView;
        public TextView maxScoreView;
        private LinearLayout layout;
    }

    /**
     * Adapter over the items of the sheet at currentIndex. It keeps no copy and reads the
     * activity's fields on every call, so after currentIndex or studentScores changes,
     * notifyDataSetChanged must be called, as the navigation buttons do.
     */
    public class ScoreExpandableAdapter extends BaseExpandableListAdapter {
        public Context context;

        public ScoreExpandableAdapter(Context context2) {
            this.context = context2;
        }

        /**
         * One group per item in the current sheet's item_score_list; zero only while studentScores
         * is null.
         */
        @Override
        public int getGroupCount() {
            if (ScoreViewSeeNew2Activity.this.studentScores != null) {
                return ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.size();
            }
            return 0;
        }

        /**
         * Returns the number of child items, or 1 for an item without children. In that case it
         * builds a child from the item's own name, maximum and score and stores it back into the
         * model. After that, getGroupView, getChildView and openScoreEditor all see a one-element
         * children list for that item.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (ScoreViewSeeNew2Activity.this.studentScores == null) {
                return 0;
            }
            if (ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.get(groupPosition).children_item_list != null) {
                return ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.get(groupPosition).children_item_list.size();
            }
            // Items without children are shown as a single child built from the item itself
            List<MarkSheetScoreSee.children_item> children_item_list = new ArrayList<>();
            MarkSheetScoreSee.item_score item = ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.get(groupPosition);
            MarkSheetScoreSee.children_item childItem = new MarkSheetScoreSee.children_item();
            childItem.MSI_Item = item.MSI_Item;
            childItem.MSI_Score = item.MSI_Score;
            childItem.Item_Score = item.Item_Score;
            try {
                children_item_list.add(childItem);
                ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.get(groupPosition).children_item_list = children_item_list;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when the item had no children, now that the synthesized child has been
            // stored.
            return 1;
        }

        /**
         * Returns the item for the group, or null when the current score entry is null.
         */
        @Override
        public Object getGroup(int groupPosition) {
            if (ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex) != null) {
                return ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.get(groupPosition);
            }
            return null;
        }

        /**
         * When children_item_list is still null the item itself is returned, so callers can get
         * either an item or a child object.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex) == null) {
                return null;
            }
            // This case only arises before getChildrenCount has filled in the synthesized child.
            if (ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.get(groupPosition).children_item_list == null) {
                return ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.get(groupPosition);
            }
            return ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.get(groupPosition).children_item_list.get(childPosition);
        }

        /**
         * Ids are positions, so child ids repeat across groups.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return (long) groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return (long) childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Binds a group header with the item name, its earned score and its maximum, computed from
         * its children and formatted to two decimals.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder groupViewHolder;
            // The holder is created and tagged only when the row is first inflated; recycled rows
            // get their holder back from the tag.
            if (convertView == null) {
                ScoreViewSeeNew2Activity.this.getLayoutInflater();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.item_details_view, null);
                // This holder is used only to adapt the inflated layout and is then dropped; the
                // holder stored in the tag is the one created next.
                GroupViewHolder newHolder = new GroupViewHolder();
                newHolder.layout = (LinearLayout) convertView.findViewById(2131231331);
                if (newHolder.layout != null) {
                    ViewUtils.adaptLayout(newHolder.layout, true);
                }
                groupViewHolder = new GroupViewHolder();
                groupViewHolder.titleView = (TextView) convertView.findViewById(2131231279);
                groupViewHolder.scoreView = (TextView) convertView.findViewById(2131231269);
                groupViewHolder.maxScoreView = (TextView) convertView.findViewById(2131231270);
                groupViewHolder.titleView.setTextColor(ScoreViewSeeNew2Activity.this.getResources().getColor(2131034161));
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            // The title is set here and again in the block below for the same position.
            try {
                if (ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex) != null && ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.size() > 0) {
                    groupViewHolder.titleView.setText(URLDecoder.decode(ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.get(groupPosition).MSI_Item, "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Guards against a group position beyond the item list, which can happen right after a
            // page change to a sheet with fewer items.
            if (ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.size() > groupPosition) {
                Double sumScore = Double.valueOf(0.0d);
                Double sums = Double.valueOf(0.0d);
                try {
                    groupViewHolder.titleView.setText(URLDecoder.decode(ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.get(groupPosition).MSI_Item, "UTF-8"));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                // The earned total skips children whose score is "-1", and the maximum skips
                // children whose MSI_Score contains "-". With scores "2", "-1" and "3" and maxima
                // "2", "2" and "5", the header shows 5.00 and 9.00.
                for (int i = 0; i < ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.get(groupPosition).children_item_list.size(); i++) {
                    if (!((MarkSheetScoreSee.children_item) ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.get(groupPosition).children_item_list.get(i)).Item_Score.equals("-1")) {
                        sumScore = Double.valueOf(sumScore.doubleValue() + Double.valueOf(((MarkSheetScoreSee.children_item) ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.get(groupPosition).children_item_list.get(i)).Item_Score).doubleValue());
                    }
                    if (!((MarkSheetScoreSee.children_item) ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.get(groupPosition).children_item_list.get(i)).MSI_Score.contains("-")) {
                        sums = Double.valueOf(sums.doubleValue() + Double.valueOf(((MarkSheetScoreSee.children_item) ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.get(groupPosition).children_item_list.get(i)).MSI_Score).doubleValue());
                    }
                }
                // A separate total over all maxima, negatives included, decides visibility once
                // the last child is reached. With maxima "-2" and "2" that total is 0, and both
                // score views are hidden.
                if (ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.get(groupPosition).children_item_list != null && ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.get(groupPosition).children_item_list.size() > 0) {
                    Double scores = Double.valueOf(0.0d);
                    for (int i2 = 0; i2 < ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.get(groupPosition).children_item_list.size(); i2++) {
                        scores = Double.valueOf(scores.doubleValue() + Double.valueOf(((MarkSheetScoreSee.children_item) ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.get(groupPosition).children_item_list.get(i2)).MSI_Score).doubleValue());
                        if (i2 == ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.get(groupPosition).children_item_list.size() - 1) {
                            if (scores.doubleValue() == 0.0d) {
                                groupViewHolder.scoreView.setVisibility(View.GONE);
                                groupViewHolder.maxScoreView.setVisibility(View.GONE);
                            } else {
                                // Both numbers are formatted with two decimals, so 5 shows as
                                // "5.00".
                                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                                groupViewHolder.scoreView.setText(decimalFormat.format(sumScore));
                                groupViewHolder.maxScoreView.setText(decimalFormat.format(sums));
                                groupViewHolder.scoreView.setVisibility(View.VISIBLE);
                                groupViewHolder.maxScoreView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    groupViewHolder.scoreView.setVisibility(View.GONE);
                    groupViewHolder.maxScoreView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Binds one child row as the decoded item name and "score/maximum". The font size
         * preference applies only when the row is first inflated.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            // New rows are inflated and tagged; recycled rows reuse the holder from the tag.
            if (convertView == null) {
                ScoreViewSeeNew2Activity.this.getLayoutInflater();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.item_subdetails_view, null);
                holder = new ChildViewHolder();
                holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                if (holder.layout != null) {
                    ViewUtils.adaptLayout(holder.layout, true);
                }
                holder.itemNameView = (TextView) convertView.findViewById(2131231268);
                holder.itemScoreView = (TextView) convertView.findViewById(2131231261);
                // "sampleFontSize" is stored as a string of whole dp units and parsed with
                // Integer.parseInt.
                SharedPreferences preferences = this.context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                if (preferences.contains("sampleFontSize")) {
                    holder.itemNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) Integer.parseInt(preferences.getString("sampleFontSize", null)));
                }
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            try {
                // Skips binding when the sheet entry is null, has no items, or the group is past
                // the end; the row then keeps the text from its previous use.
                if (ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex) != null && ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.size() > 0 && groupPosition < ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.size()) {
                    MarkSheetScoreSee.children_item childItem = (MarkSheetScoreSee.children_item) ScoreViewSeeNew2Activity.this.studentScores.StudentScoreList.get(ScoreViewSeeNew2Activity.this.currentIndex).item_score_list.get(groupPosition).children_item_list.get(childPosition);
                    holder.itemNameView.setText(URLDecoder.decode(childItem.MSI_Item, "UTF-8"));
                    // A maximum containing "-" is shown as 0.00; a score "1.5" with maximum "2"
                    // shows as "1.5/2".
                    if (childItem.MSI_Score.contains("-")) {
                        holder.itemScoreView.setText(childItem.Item_Score + "/0.00");
                    } else {
                        holder.itemScoreView.setText(childItem.Item_Score + "/" + childItem.MSI_Score);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            return convertView;
        }

        /**
         * Children are selectable, and the child click listener from onCreate returns false, so
         * taps get the list's default handling.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
