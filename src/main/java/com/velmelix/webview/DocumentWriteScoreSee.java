/*
 * Shows one student's written answers question by question, together with the judge's scores, the
 * mark-sheet breakdown, the remark and the attachments. It runs in online or offline mode, chosen
 * by whether the "offLineScore" intent extra is present. Online, loadStudentAnswers fetches the
 * answers, the handler's message 1 then calls loadMarkSheetScores, and that reply fills
 * studentScores, markSheetModel and remarks before message 3 draws the page. Offline, message 1
 * reads the saved rows of the local studentinfo table into offlineScoreList, builds studentScores
 * from them and sends message 3; the reload button can later post every row to the server.
 * currentIndex is the shared page position: the prev and next buttons move it, message 3 redraws
 * the score area, and ScoreExpandableAdapter reads the mark sheet at that index. Remarks are
 * edited in CommentActivity and come back through onActivityResult, which either uploads them or
 * writes them to the local row.
 */
package com.velmelix.webview;

import com.koushikdutta.async.future.FutureCallback;

import android.annotation.SuppressLint;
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
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.score.AnimatedMessageDialog;
import app.score.HtmlColorTagHandler;

import app.database.DatabaseManager;
import app.database.ScoreDbHelper;

import app.scoring.AppUtils;
import app.scoring.SignatureCallback;
import app.scoring.SignatureDialog;
import app.scoring.ViewUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.DocumentWriteMarkSheetModel;
import com.tormeza.model.DocumentWriteQuestionDescriptionModel;
import com.tormeza.model.DocumentWriteStudentAnswerModel;
import com.tormeza.model.DocumentWriteStudentListModel;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.MarkSheetScoreSee;
import com.tormeza.model.MarkSheetScoreSeeNewS;
import com.velmelix.webview.tools.GroupView.MListView;
import com.velmelix.webview.tools.HorizontalScroll.MyHorizontalScrollVeiw;

import adapter.AttachmentAdapter;

import app.common.LogTags;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.koushikdutta.ion.Ion;

import com.koushikdutta.ion.builder.Builders;

import org.json.JSONObject;

public class DocumentWriteScoreSee extends Activity {
    public GlobalSetting globalSetting;
    public Gson gson;
    public Handler handler;
    public AnimatedMessageDialog loadingDialog;
    public RelativeLayout rootLayout;
    public DocumentWriteQuestionDescriptionModel questionDescription = new DocumentWriteQuestionDescriptionModel();
    /**
     * Set from the GetStudentAnswer reply. While it is null, message 1 does not request the scores
     * and no answer text is drawn.
     */
    public DocumentWriteStudentAnswerModel studentAnswer;
    // 评分数据
    public MarkSheetScoreSeeNewS studentScores;
    /**
     * The sheet at currentIndex, refreshed by message 3 on every page change. computeMaxScore
     * reads it, and message 3 uses its item_score_list to choose between the grouped and plain
     * score displays.
     */
    public MarkSheetScoreSee currentMarkSheet;

    /**
     * The GetStudentScore reply. Its ScoreList is searched by EQu_ID for scores and image IDs, but
     * is read at currentIndex for remarks and for the ESM_ID used in uploads. It stays null in
     * offline mode, which is how message 3 tells the two modes apart.
     */
    public DocumentWriteMarkSheetModel markSheetModel;
    /**
     * Assigned in initViews and read by uploadOfflineScores, showQuestion and the signature
     * callback, so initViews must run before any of them.
     */
    public SharedPreferences userPrefs;
    /**
     * Page position shared by QuesList, studentScores.StudentScoreList, remarks, offlineScoreList,
     * markSheetModel.ScoreList and the adapter. The prev and next handlers change it by one per
     * accepted tap.
     */
    public int currentIndex = 0;
    public LinearLayout markToggleLayout, answerToggleLayout, questionToggleLayout;
    public TextView markToggleText, answerToggleText, questionToggleText;
    public ImageView markToggleIcon, answerToggleIcon, questionToggleIcon;
    public LinearLayout questionDetailLayout, questionFooterLayout, markSheetLayout, standardAnswerLayout, answerItemsLayout, markSheetFooterLayout, attachmentLayout, signButton, remarkLayout;
    /**
     * Each collapsible section keeps its own flag; its toggle listener flips the flag and shows or
     * hides the matching views and label.
     */
    public Boolean questionExpanded = true, answerExpanded = true, markSheetExpanded = true;
    public TextView scoreText, maxScoreText, pageIndicator;
    public TextView prevButton, nextButton;
    /**
     * Timestamps for the two click throttles below. The sign button also goes through
     * isPrevClickTooFrequent, so it shares lastPrevClickTime with the prev button and a sign tap
     * right after a prev tap is ignored.
     */
    public long lastPrevClickTime = 0;
    public long lastNextClickTime = 0;

    public LinearLayout offlineLayout;
    public TextView reloadButton;
    public TextView remarkText;
    public ImageView attachmentImage;
    public TextView questionTitleText, answerText, standardAnswerText, standardLabel;
    public MListView markSheetList;
    public ScoreExpandableAdapter adapter;
    public MyHorizontalScrollVeiw attachmentScroll;
    public AttachmentAdapter attachmentAdapter;
    public TextView questionFontDownButton, questionFontUpButton, answerFontDownButton, answerFontUpButton, tableFontDownButton, tableFontUpButton;

    /**
     * Every group-name and child-name view the adapter inflates is added here, so
     * adjustTableFontSize can resize them together. Recycled views are not added again, because
     * registration happens only on inflation.
     */
    public List<TextView> zoomableTextViews = new ArrayList<TextView>();

    /**
     * Table font size in sp. The adapter reapplies it to each group and child name view every time
     * it binds one, so a zoom level survives scrolling and page changes.
     */
    public int fontSize = 16;
    /**
     * The signature after resizeSignature. buildSavedImagePath writes this field, so the field has
     * to be set before that call.
     */
    public Bitmap signatureBitmap;
    public LinearLayout backButton;
    //传递的保存评语
    public List<String> remarks = new ArrayList<>();


    public String signaturePath;
    /**
     * Cleared by an accepted prev or next tap and set again at the end of message 3, so further
     * taps are ignored until the new page has been drawn.
     */
    public Boolean navigationEnabled = true;
    public TextView scoreValueText;
    /**
     * Saved rows from queryOfflineScores in ascending _id order. Filled in offline mode, then read
     * by message 3 and saveOfflineRemark at currentIndex.
     */
    public ArrayList<HashMap<String, Object>> offlineScoreList;
    public TextView studentNameText;

    /**
     * Returns true when the previous call came less than 500 ms ago. The time is recorded on every
     * call, rejected or not, so a burst of taps keeps being rejected: taps at 0, 300 and 700 ms
     * are each within 500 ms of the one before, so the second and third are refused.
     */
    public boolean isPrevClickTooFrequent() {
        long currentTime = System.currentTimeMillis();
        boolean tooFrequent = (currentTime - lastPrevClickTime) < 500;
        lastPrevClickTime = currentTime;
        return tooFrequent;
    }

    /**
     * Same rule as the prev throttle but with its own timestamp, so alternating prev and next taps
     * are not throttled against each other.
     */
    public boolean isNextClickTooFrequent() {
        long currentTime = System.currentTimeMillis();
        boolean tooFrequent = (currentTime - lastNextClickTime) < 500;
        lastNextClickTime = currentTime;
        return tooFrequent;
    }

    /**
     * Sends the edited remark for the score entry at currentIndex with action UpdateScoreRemark.
     * Returns without a request when no "ipconfig" server address is stored.
     */
    public final void uploadRemark(final String remark) {
        SharedPreferences sharedPrefs = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        if (!sharedPrefs.contains("ipconfig")) {
            return;
        }
        String serverUrl = sharedPrefs.getString("ipconfig", null);
        String apiUrl = sharedPrefs.getString("ipPrefix", "http://") + serverUrl + "/HandlerApi/EQues/EQuesExamApp.ashx";
        // The entry is chosen by position in markSheetModel.ScoreList, so this relies on that list
        // being in the same order as the pages.
        Builders.Any.U ab = Ion.with(this)
                .load(apiUrl)
                .setBodyParameter("token", globalSetting.getLoginInfo().token)
                .setBodyParameter("action", "UpdateScoreRemark")
                .setBodyParameter("Remark", remark)
                .setBodyParameter("ESM_ID", markSheetModel.ScoreList.get(currentIndex).ESM_ID);
        ab.asJsonObject().
                setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject jsonObject) {
                        // A network failure returns silently, with no toast, and leaves the model,
                        // the remarks list and the text unchanged.
                        if (e != null) {
                            return;
                        }
                        // Only a result of "1" updates the model entry, the remarks list and
                        // remarkText, which keeps the three in step. Any other reply shows the
                        // server's msg when present and non-null, or a default failure toast.
                        if (jsonObject.get("result").getAsString().equals("1")) {
                            Toast.makeText(DocumentWriteScoreSee.this, "修改评语成功", Toast.LENGTH_SHORT).show();
                            markSheetModel.ScoreList.get(currentIndex).Remark = remark;
                            remarks.set(currentIndex, remark);
                            if (remark.equals("")) {
                                remarkText.setText("");
                            } else {
                                remarkText.setText(remark);
                            }
                        } else {
                            Toast.makeText(DocumentWriteScoreSee.this, jsonObject.has("msg") && !jsonObject.get("msg").isJsonNull() ? jsonObject.get("msg").getAsString() : "修改评语失败", Toast.LENGTH_SHORT).show();

                        }

                    }


                });


    }

    /**
     * Request code 1 is the CommentActivity started from the remark row. Result code 1 carries the
     * new text in the "comment" extra; any other request or result code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 1) {

                // Offline mode stores the remark in the local row; online mode sends it to the
                // server.
                if (getIntent().getStringExtra("offLineScore") != null) {
                    String response = data.getStringExtra("comment");
                    saveOfflineRemark(response);
                } else {
                    String response = data.getStringExtra("comment");
                    uploadRemark(response);
                }


            }

        }

    }

    /**
     * Divides pixels by the font scale and rounds half up by adding 0.5 before truncating: 50 px
     * at scale 3.0 gives 16.67 + 0.5 = 17.17, which becomes 17 sp. TextView.getTextSize reports
     * pixels, so the font buttons convert through this before stepping by one sp.
     */
    public int pxToSp(float pxValue) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }


    /**
     * Order matters here: the handler and views must exist, and QuesList must be set, before
     * message 1 is handled.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.document_write_see);
        globalSetting = (GlobalSetting) getApplication();
        gson = new Gson();

        // All page updates go through this main-thread handler. Message 1 loads data and shows the
        // question, message 3 redraws the page at currentIndex, and message 10 updates the shared
        // student list.
        handler = new Handler() {
            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 1:

                        // Presence of the "offLineScore" extra selects offline mode here and
                        // everywhere else in this class; its value is never read.
                        if (getIntent().getStringExtra("offLineScore") != null) {
                            offlineLayout.setVisibility(View.VISIBLE);
                            // This query also appends each saved row's remark to remarks, in row
                            // order.
                            offlineScoreList = queryOfflineScores();
                            // The image path of the first saved row is decoded straight into
                            // attachmentImage.
                            attachmentImage.setImageBitmap(BitmapFactory.decodeFile(offlineScoreList.get(0).get("image").toString()));
                            MarkSheetScoreSeeNewS markSheetScore = new MarkSheetScoreSeeNewS();

                            for (int i = 0; i < offlineScoreList.size(); i++) {
                                MarkSheetScoreSee markSheetScoreSee = new MarkSheetScoreSee();
                                Gson gson = new Gson();
                                Type listType = new TypeToken<MarkSheetScoreSee>() {
                                }.getType();
                                // A row with no saved mark sheet still contributes an empty
                                // MarkSheetScoreSee, so every row keeps its place in
                                // StudentScoreList.
                                if (offlineScoreList.get(i).get("marksheet") != null && !offlineScoreList.get(i).get("marksheet").equals("")) {
                                    // The saved JSON names the group list item_list, which the
                                    // model reads as item_score_list. The first replace also turns
                                    // children_item_list into children_item_score_list, and the
                                    // second turns it back, so
                                    // {"item_list":[{"children_item_list":[]}]} ends as
                                    // {"item_score_list":[{"children_item_list":[]}]}.
                                    markSheetScoreSee = gson.fromJson(offlineScoreList.get(i).get("marksheet").toString().replace("item_list", "item_score_list").replace("children_item_score_list", "children_item_list"), listType);
                                }
                                // The row's total score is copied in whether or not a mark sheet
                                // was parsed.
                                markSheetScoreSee.SI_Score = offlineScoreList.get(i).get("score").toString();
                                markSheetScore.StudentScoreList.add(markSheetScoreSee);
                                // studentScores is replaced only after the last row has been
                                // added, so message 3 sees the full list.
                                if (i == (offlineScoreList.size() - 1)) {
                                    studentScores = markSheetScore;
                                }
                            }
                            // Message 3 is queued rather than run here, so it runs after this case
                            // has finished, including the showQuestion call below.
                            Message scoreMsg = new Message();
                            scoreMsg.what = 3;
                            handler.sendMessage(scoreMsg);
                        } else if (studentAnswer != null) {

                            loadMarkSheetScores();

                        }

                        showQuestion();

                        // With no break, when several answers share the question's EQu_ID, the
                        // last one is the one left on screen.
                        if (studentAnswer != null) {
                            for (int i = 0; i < studentAnswer.AnswerList.size(); i++) {
                                if (studentAnswer.AnswerList.get(i).EQu_ID.equals(questionDescription.QuesList.get(currentIndex).EQu_ID)) {
                                    // Newlines become <br/> because Html treats a plain line break
                                    // as ordinary whitespace. Renaming span to myspan makes those
                                    // tags unknown to Html, so it hands them to
                                    // HtmlColorTagHandler.
                                    String answerHtml = studentAnswer.AnswerList.get(i).Answer.replace("\n", "<br/>").replace("span", "myspan");
                                    answerText.setText(Html.fromHtml(answerHtml, null, new HtmlColorTagHandler(DocumentWriteScoreSee.this, answerText.getTextColors())));
                                }
                            }
                        }
                        questionDescription.QuesList.get(currentIndex).EQu_MsID.equals("0");


                        break;
                    case 3:
                        // When the list is null or empty, currentMarkSheet keeps whatever value it
                        // had before.
                        if (studentScores.StudentScoreList != null) {
                            if (studentScores.StudentScoreList.size() != 0) {

                                currentMarkSheet = studentScores.StudentScoreList.get(currentIndex);

                            }
                        }

                        // The indicator counts score sheets, not questions, for example "2/5" on
                        // the second of five sheets.
                        pageIndicator.setText((currentIndex + 1) + "/" + studentScores.StudentScoreList.size());

                        // Online case: the server reply exists and there is a sheet for this page.
                        if (markSheetModel != null && currentMarkSheet != null) {
                            for (int i = 0; i < markSheetModel.ScoreList.size(); i++) {
                                // The score for the current question is matched by EQu_ID, and the
                                // first match ends the search.
                                if (questionDescription.QuesList.get(currentIndex).EQu_ID.equals(markSheetModel.ScoreList.get(i).EQu_ID)) {
                                    // 获取当前question的Mark Sheet分数
                                    if (getIntent().getStringExtra("offLineScore") == null) {
                                        // Online only: loads the matched entry's score image into
                                        // attachmentImage, replacing whatever an earlier page
                                        // loaded.
                                        loadScoreImage(questionDescription.QuesList.get(currentIndex).EQu_ID);
                                    }

                                    scoreText.setText(markSheetModel.ScoreList.get(i).Score);

                                    break;
                                }

                            }

                            // A sheet with groups shows the summed maximum after a slash next to
                            // scoreText. A sheet without groups shows the score in scoreValueText
                            // instead.
                            if (currentMarkSheet.item_score_list != null && currentMarkSheet.item_score_list.size() != 0) {
                                maxScoreText.setText("/" + computeMaxScore());
                            } else {

                                for (int i = 0; i < markSheetModel.ScoreList.size(); i++) {
                                    if (questionDescription.QuesList.get(currentIndex).EQu_ID.equals(markSheetModel.ScoreList.get(i).EQu_ID)) {
                                        scoreValueText.setText(markSheetModel.ScoreList.get(i).Score);
                                        break;
                                    }
                                }
                            }
                            // Unlike the score lookup above, the remark is read from ScoreList at
                            // currentIndex, not matched by EQu_ID.
                            remarkText.setText(markSheetModel.ScoreList.get(currentIndex).Remark);

                        } else if (offlineScoreList != null) {
                            // Here the maximum comes from MS_Sum in the raw saved JSON rather than
                            // from computeMaxScore.
                            if (currentMarkSheet.item_score_list != null) {
                                scoreText.setText(offlineScoreList.get(currentIndex).get("score").toString());
                                MarkSheet.MarkData markData = gson.fromJson(offlineScoreList.get(currentIndex).get("marksheet").toString(), MarkSheet.MarkData.class);
                                maxScoreText.setText("/" + markData.MS_Sum);
                            } else {
                                scoreValueText.setText(offlineScoreList.get(currentIndex).get("score").toString());
                            }
                            remarkText.setText(remarks.get(currentIndex));

                        }
                        // Redraws the title, the attachments, the answer and the visibility of
                        // prev and next for the new index.
                        showQuestion();

                        // Rebinds the score table. The adapter reads the sheet at currentIndex, so
                        // this shows the new page's groups.
                        if (currentMarkSheet != null) {
                            DecimalFormat df = new DecimalFormat("0.00");

                            initExpandableList();
                        }
                        navigationEnabled = true; // 加载完成后允许翻页


                        break;
                    // Marks the student whose StudentId matches the "StudentId" extra by setting
                    // ScoreCount to "-1" in the list held by GlobalSetting; the first match ends
                    // the loop.
                    case 10:
                        for (int i = 0; i < globalSetting.getStudentList().size(); i++) {
                            if (((DocumentWriteStudentListModel.StudentList) globalSetting.getStudentList().get(i)).StudentId.equals(
                                    getIntent().getStringExtra("StudentId"))) {
                                ((DocumentWriteStudentListModel.StudentList) globalSetting.getStudentList().get(i)).ScoreCount = "-1";
                                break;
                            }
                        }

                }


            }


        };
        initViews();

        // The question list comes from the serialized "dwqdInfo" extra. It has to be set here
        // because message 1 indexes it.
        questionDescription.QuesList = (List) getIntent().getSerializableExtra("dwqdInfo");
        // 显示加载提示
        if (getIntent().getStringExtra("offLineScore") == null) {
            // Offline mode shows no loading dialog. Online, the dialog is dismissed when the
            // answer request completes, whether it succeeded or failed.
            loadingDialog = AnimatedMessageDialog.showLoading(this, "加载中。。。", true, false, null);
        }
        // The answer request is asynchronous and the message 1 below is queued at once. Online,
        // that first pass therefore finds studentAnswer null and only draws the question; the
        // reply sends message 1 again.
        loadStudentAnswers();
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);


    }

    /**
     * Consuming KEYCODE_BACK means the hardware back key never closes the screen. Leaving goes
     * through backButton, the network-error dialog or the end of an offline upload.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stretches the signature to exactly 568 by 300 pixels with separate x and y factors, so the
     * aspect ratio is not kept: a 1136 by 400 drawing is scaled by 0.5 horizontally and 0.75
     * vertically.
     */
    public final Bitmap resizeSignature(Bitmap bitmap) {
        // 获取原签名bitmap的宽度
        int width = bitmap.getWidth();
        // 获取原签名bitmap的高度
        int height = bitmap.getHeight();

        // 创建操作图片用的Matrix对象
        Matrix matrix = new Matrix();

        // 计算缩放比例
        float sx = (float) (568) / width;
        float sy = (float) (300) / height;

        // 设置缩放比例
        matrix.postScale(sx, sy);

        // 使用Matrix对象将原图片bitmap缩放
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        Log.i("resizedBitmap.width", resizedBitmap.getWidth() + "");
        Log.i("resizedBitmap.height", resizedBitmap.getHeight() + "");
        return resizedBitmap;
    }

    /**
     * Steps a TextView by one sp from cacheFont: type 0 shrinks, any other value grows. The new
     * size must stay strictly between 10 and 40, so sizes run from 11 to 39; at 11 a shrink would
     * give 10 and is skipped.
     */
    public final void adjustTextSize(int cacheFont, View view, int type) {
        if (type == 0) {
            if (cacheFont - 1 > 10) {
                ((TextView) view).setTextSize(cacheFont - 1);
            }
        } else {
            if (cacheFont + 1 < 40) {
                ((TextView) view).setTextSize(cacheFont + 1);
            }
        }
    }

    /**
     * Treats the first registered view's size as the current table size, stores the stepped value
     * in fontSize and applies it to every registered view, within the same 11 to 39 sp range.
     * zoomableTextViews must hold at least one view, which it does once the adapter has inflated a
     * row.
     */
    public final void adjustTableFontSize(int type) {

        if (type == 0) {
            if (pxToSp(zoomableTextViews.get(0).getTextSize()) - 1 > 10) {
                fontSize = pxToSp(zoomableTextViews.get(0).getTextSize()) - 1;
                for (int i = 0; i < zoomableTextViews.size(); i++) {
                    zoomableTextViews.get(i).setTextSize(fontSize);
                }
            }
        } else {
            if (pxToSp(zoomableTextViews.get(0).getTextSize()) + 1 < 40) {
                fontSize = pxToSp(zoomableTextViews.get(0).getTextSize()) + 1;
                for (int i = 0; i < zoomableTextViews.size(); i++) {
                    zoomableTextViews.get(i).setTextSize(fontSize);
                }
            }
        }
    }


    /**
     * Posts every saved row for this student as a multipart AddScoreInfo request, each with a 3
     * second timeout and the row's image file attached. Requests run in parallel, and the screen
     * closes once all of them have replied.
     */
    public final void uploadOfflineScores() {
        final SQLiteDatabase database = new ScoreDbHelper(DocumentWriteScoreSee.this).getReadableDatabase();
        // 查询本地保存的离线评分
        final ArrayList<HashMap<String, Object>> maps = queryOfflineScores();
        // A one-element array so the anonymous callbacks can increment one shared reply counter.
        final int[] replies = {0};
        for (int i = 0; i < maps.size(); i++) {
            SharedPreferences sharedPrefs = userPrefs;
            // Each row carries its own server address in "url", which is used instead of the
            // current "ipconfig" setting.
            String serverUrl = sharedPrefs.getString("ipPrefix", "http://") + maps.get(i).get("url").toString() + "/HandlerApi/EQues/EQuesExamApp.ashx";
            final int position = i;
            Ion.with(this).
                    load(serverUrl).
                    setTimeout(3000).
                    setMultipartParameter("token", globalSetting.getLoginInfo().token)
                    .setMultipartParameter("action", "AddScoreInfo")
                    .setMultipartParameter("Score_ID", maps.get(i).get("ES_ID").toString())
                    .setMultipartParameter("EQu_ID", maps.get(i).get("EU_ID").toString())
                    .setMultipartParameter("Judge_ID", maps.get(i).get("Rater_ID").toString())
                    .setMultipartParameter("StudentId", maps.get(i).get("Student_ID").toString())
                    .setMultipartParameter("Score", maps.get(i).get("score").toString())
                    .setMultipartParameter("ESM_Items", maps.get(i).get("marksheet").toString())
                    .setMultipartParameter("MS_ID", maps.get(i).get("MS_ID").toString())
                    .setMultipartParameter("Remark", maps.get(i).get("comment").toString())
                    .setMultipartFile("image", new File((maps.get(i).get("image").toString())))
                    .asJsonObject().
                    setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject jsonObject) {
                            Intent intent;
                            if (e == null) {


                                try {
                                    JSONObject jsonObject2 = new JSONObject(jsonObject.toString());
                                    String result = jsonObject2.getString("result");
                                    Log.i(LogTags.TAG, "onCompleted: " + result + (result.equals("1")));

                                    // A "1" result deletes the uploaded row. The query also
                                    // requires the image column not to be "0" and the student_id
                                    // to match, so a row whose image is "0" is kept.
                                    if (result.equals("1")) {  //删除该条数据
                                        database.delete("studentinfo", "_id =?  and image !=?  and student_id =? ", new String[]{maps.get(position).get("id").toString(), "0", maps.get(position).get("Student_ID").toString()});
                                    } else if (result.equals("-1")) {


                                    }


                                } catch (Exception e1) {
                                    // A reply that fails to parse is only printed, and it still
                                    // counts toward the total below.
                                    System.out.println(e1);
                                }
                            }
                                // The database is closed, the upload broadcast sent and the screen
                                // finished only when every row's reply has arrived, whether or not
                                // it failed (replies may come in any order).
                                if (++replies[0] == maps.size()) {
                                    // With no saved rows no request is sent, so this block never
                                    // runs and the screen stays open.
                                    database.close();
                                    // A local broadcast with the upload action goes to any
                                    // receiver registered for it, then the screen finishes.
                                    intent = new Intent("com.tellyes.osce.DwUpload");
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                    finish();
                                }

                        }


                    });
        }


    }


    /**
     * 保存签字
     */

    public final String saveSignatureToFile(Bitmap bitmap) {
        // Writes the unscaled signature as a PNG with the fixed name osceNowSign.png in the "osce"
        // storage directory, so each call replaces the previous file. I/O errors are only logged,
        // and the path is returned either way.
        String filePath = null;
        String fileName = "";
        ByteArrayOutputStream baos = null;
        try {
            filePath = AppUtils.getStorageDirectory(this, "osce");
            fileName = "osceNowSign.png";
            File file = new File(filePath, "osceNowSign.png");
            baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value has no effect. The image is encoded into
            // memory first and then written to the file in one call.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            if (bytes != null) {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(bytes);
                } finally {
                    fos.close();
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
                } catch (IOException e) {

                    Log.i("imgBug2", e + "");
                    e.printStackTrace();
                }
            }
        }
        Log.i("path1", filePath + "/" + fileName);
        return filePath + "/" + fileName;
    }

    // 将缩放后的签名保存为以时间戳命名的png并返回路径
    public final String buildSavedImagePath() {
        // Unlike saveSignatureToFile, the millisecond timestamp gives each saved signature its own
        // file instead of overwriting one.
        String filePath = "";
        String fileName = "";
        ByteArrayOutputStream baos = null;
        try {
            filePath = AppUtils.getStorageDirectory(this, "osce");


            fileName = System.currentTimeMillis() + ".png";
            File file = new File(filePath, fileName);
            baos = new ByteArrayOutputStream();
            // Reads the signatureBitmap field rather than a parameter, so the signature callback
            // sets that field with resizeSignature before calling this.
            signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            if (bytes != null) {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(bytes);
                } finally {
                    fos.close();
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
                } catch (IOException e) {

                    Log.i("imgBug2", e + "");
                    e.printStackTrace();
                }
            }
        }
        // Failures are logged as in saveSignatureToFile, and the built path is returned even if
        // nothing was written.
        Log.i("path1", filePath + "/" + fileName);
        return filePath + "/" + fileName;
    }


    /**
     * Redraws everything that depends on the question at currentIndex. Called from message 1 and
     * from message 3 on every page change.
     */
    public final void showQuestion() {
        // 设置题目
        String processedQuestion = questionDescription.QuesList.get(currentIndex).EQu_Title.replace("\n", "<br/>");
        questionTitleText.setText(Html.fromHtml(processedQuestion, null, new HtmlColorTagHandler(this, questionTitleText.getTextColors())));


        // 处理附件
        if (questionDescription.QuesList.get(currentIndex).AttachList.length != 0) {
            attachmentLayout.setVisibility(View.VISIBLE);
            // 设置横向滑动的适配器
            attachmentAdapter = new AttachmentAdapter(this, questionDescription.QuesList.get(currentIndex).AttachList);
            attachmentScroll.setAdapter(attachmentAdapter);


            // A new listener is set on each redraw. It reads currentIndex when tapped, so it acts
            // on the question shown at tap time.
            attachmentScroll.setOnItemClickListener(new MyHorizontalScrollVeiw.ItemClickListener() {
                @SuppressLint("HandlerLeak")
                @Override
                public void onItemClick(View view, int position) {

                    // A JPEG attachment opens the image pager over all JPEG attachments of the
                    // question; any other type opens DocumentWriteVideo.
                    if (
                            AppUtils.getMimeType(questionDescription.QuesList.get(currentIndex).AttachList[position]).equals("image/jpeg")

                    ) {
                        // The JPEG paths are joined with commas and split again. With attachments
                        // a, b and c where a and c are JPEGs, tapping c gives "a,c" and start
                        // index 1.
                        String imgUrls = "";
                        for (int j = 0; j < questionDescription.QuesList.get(currentIndex).AttachList.length; j++) {
                            if (AppUtils.getMimeType(questionDescription.QuesList.get(currentIndex).AttachList[j]).equals("image/jpeg")

                            ) {
                                if (imgUrls.equals("")) {
                                    imgUrls = questionDescription.QuesList.get(currentIndex).AttachList[j];
                                } else {
                                    imgUrls = imgUrls + "," + questionDescription.QuesList.get(currentIndex).AttachList[j];
                                }
                            }
                        }
                        int dex = 0;
                        for (int k = 0; k < imgUrls.split(",").length; k++) {
                            // If the same path appears twice, the later position is the one kept.
                            if (imgUrls.split(",")[k].equals(questionDescription.QuesList.get(currentIndex).AttachList[position])) {
                                dex = k;
                            }
                        }
                        Intent intent = new Intent(DocumentWriteScoreSee.this, ImagePagerActivity.class);
                        // 图片的路径数组


                        intent.putExtra("image_index", dex);
                        intent.putExtra("image_urls", imgUrls.split(","));
                        intent.putExtra("image_name", "");
                        startActivity(intent);
                    }
                    //视频
                    else {
                        Intent intent = new Intent(DocumentWriteScoreSee.this, DocumentWriteVideo.class);
                        // The video URL is the stored prefix and "ipconfig" address followed by
                        // the attachment path.
                        intent.putExtra("url",
                                userPrefs.getString("ipPrefix", "http://") + getSharedPreferences("user_info", Activity.MODE_PRIVATE).getString("ipconfig", null)

                                        + questionDescription.QuesList.get(currentIndex).AttachList[position]);
                        startActivity(intent);
                    }


                }
            });


        } else {
            attachmentLayout.setVisibility(View.GONE);
        }

        // 处理答案和评分
        if (questionDescription.QuesList.get(currentIndex).EQu_MsID.equals("0")) {


            // 无MsID特殊处理

            standardLabel.setText("参考答案");
            // An empty Standard hides the reference text but keeps its section and label visible.
            if (!questionDescription.QuesList.get(currentIndex).Standard.equals("")) {
                standardAnswerText.setVisibility(View.VISIBLE);

                String standardHtml = questionDescription.QuesList.get(currentIndex).Standard.replace("\n", "<br/>");
                standardAnswerText.setText(Html.fromHtml(standardHtml));
            } else {
                standardAnswerText.setVisibility(View.GONE);
            }
            markSheetLayout.setVisibility(View.GONE);
            markToggleLayout.setVisibility(View.GONE);
            standardAnswerLayout.setVisibility(View.VISIBLE);
            markSheetList.setVisibility(View.GONE);
            markSheetFooterLayout.setVisibility(View.GONE);

            DecimalFormat df = new DecimalFormat("0.00");
        } else {
            // 常规处理
            standardLabel.setText("评分标准");
            markSheetLayout.setVisibility(View.VISIBLE);
            markToggleLayout.setVisibility(View.VISIBLE);
            standardAnswerLayout.setVisibility(View.GONE);
            markSheetList.setVisibility(View.VISIBLE);
            markSheetFooterLayout.setVisibility(View.VISIBLE);
        }


        // 更新导航按钮状态
        if (questionDescription.QuesList.size() == 1) {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else {
            if (currentIndex == 0) {
                prevButton.setVisibility(View.INVISIBLE);
            }

            // The last page is judged by the size of StudentScoreList, which can differ from the
            // number of questions.
            if (studentScores != null && studentScores.StudentScoreList != null && (currentIndex == studentScores.StudentScoreList.size() - 1)) {
                nextButton.setVisibility(View.INVISIBLE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }
        }

        // Unlike message 1, this stops at the first answer whose EQu_ID matches.
        if (studentAnswer != null) {
            for (int i = 0; i < studentAnswer.AnswerList.size(); i++) {
                if (studentAnswer.AnswerList.get(i).EQu_ID.equals(questionDescription.QuesList.get(currentIndex).EQu_ID)) {
                    String answerHtml = studentAnswer.AnswerList.get(i).Answer.replace("\n", "<br/>").replace("span", "myspan");
                    answerText.setText(Html.fromHtml(answerHtml, null, new HtmlColorTagHandler(this, answerText.getTextColors())));
                    break;
                }
            }
        }
    }


    /**
     * Writes the remark into the remark column of the saved row at currentIndex, matched by _id,
     * through the shared DatabaseManager, then mirrors it into remarks and remarkText so message 3
     * shows it after paging.
     */
    public final void saveOfflineRemark(String response) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String id;
        id = offlineScoreList.get(currentIndex).get("id").toString();
        ContentValues values = new ContentValues();
        values.put("remark", response);
        database.update("studentinfo", values, "_id = ?", new String[]{id});
        // openDatabase is paired with release so DatabaseManager's shared connection is handed
        // back.
        DatabaseManager.getInstance().release();
        remarks.set(currentIndex, response);
        remarkText.setText(response);
    }


    /**
     * Requests the student's answers with action GetStudentAnswer, using the "AnswerScore_ID"
     * extra and a 5 second timeout. Returns without a request when no "ipconfig" is stored.
     */
    public final void loadStudentAnswers() {
        SharedPreferences userPrefs = getSharedPreferences("user_info", Activity.MODE_PRIVATE);

        // 检查配置有效性
        if (!userPrefs.contains("ipconfig")) {
            return;
        }
        String ip = userPrefs.getString("ipconfig", null);
        String baseUrl = userPrefs.getString("ipPrefix", "http://");
        String url = baseUrl + ip + "/HandlerApi/EQues/EQuesExamApp.ashx";
        Ion.with(this)
                .load(url)
                .setTimeout(5000)
                .setBodyParameter("token", globalSetting.getLoginInfo().token)
                .setBodyParameter("action", "GetStudentAnswer")
                .setBodyParameter("Score_ID", getIntent().getStringExtra("AnswerScore_ID"))
                .asJsonObject()


                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject jsonObject) {
                        // The loading dialog, if one was shown, is closed on every reply, success
                        // or failure.
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        if (e != null) {

                            // Online, a network failure shows a dialog that cannot be cancelled
                            // and whose confirm button closes the screen. Offline, the failure is
                            // ignored and the page drawn from the saved rows stays.
                            if (getIntent().getStringExtra("offLineScore") == null) {

                                AlertDialog.Builder b = new AlertDialog.Builder(DocumentWriteScoreSee.this, AlertDialog.THEME_HOLO_LIGHT);
                                b.setMessage("请检查网络是否连接！");
                                b.setTitle("提示");
                                b.setCancelable(false);
                                b.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                                AlertDialog ad = b.create();
                                ad.show();
                            }
                            return;
                        }
                        // 解析响应
                        Gson gson = new Gson();
                        Type listType = new TypeToken<DocumentWriteStudentAnswerModel>() {
                        }.getType();
                        studentAnswer = (DocumentWriteStudentAnswerModel) gson.fromJson(jsonObject, listType);
                        // A "1" result sends message 1 again. Online it now goes on to load the
                        // scores; offline it repeats the local read.
                        if (studentAnswer.result.equals("1")) {
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);


                        } else {
                            // Any other result shows the server's msg as a toast and leaves the
                            // page as it is.
                            Toast.makeText(DocumentWriteScoreSee.this, studentAnswer.msg, Toast.LENGTH_SHORT).show();
                        }

                    }


                });
    }

    // 从本地数据库读取当前考生的离线评分记录
    public final ArrayList<HashMap<String, Object>> queryOfflineScores() {
        // Reads this student's saved offline scores into one map per row, with the keys later used
        // by message 1, message 3, saveOfflineRemark and uploadOfflineScores.
        Gson gson = new Gson();
        // Cursor indexes used below are positions in this array: 1 is si_items, 4 si_score, 6
        // image, 8 remark, 14 score_status, 15 e_id, 16 es_id, 18 student_id, 19 rater_id, 21
        // ms_id, 22 eu_id and 24 url.
        String[] columns = {"_id", "si_items", "create_time", "student_name", "si_score", "student_num", "image", "uu_id",
                "remark", "exam_name", "station_name", "class_name", "room_names", "judges_name", "score_status",
                "e_id", "es_id", "room_id", "student_id", "rater_id", "si_item", "ms_id", "eu_id", "uu_id", "url",
                "unit_code", "qu_id"};
        SQLiteDatabase db = new ScoreDbHelper(this).getReadableDatabase();
        // Selects rows with e_id "-3" for the logged-in rater and the "StudentId" extra, with
        // room_id compared to the "E_ID" extra, oldest _id first.
        Cursor cursor = db
                .query("studentinfo", columns, "e_id=? and rater_id =?  and student_id =?  and room_id =? ",
                        new String[]{"-3", globalSetting.getLoginInfo().U_ID, getIntent().getStringExtra("StudentId"),
                                getIntent().getStringExtra("E_ID")}, null, null, "_id asc");
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("id", cursor.getInt(0));
                map.put("marksheet", cursor.getString(1));
                // ScoreInfo_ID is added only when si_items holds text, since it is parsed from
                // that mark-sheet JSON.
                if (cursor.getString(1) != null && !cursor.getString(1).equals("")) {
                    map.put("ScoreInfo_ID", gson.fromJson(cursor.getString(1), MarkSheet.MarkData.class).MS_ID);
                }
                map.put("score", cursor.getString(4));
                map.put("image", cursor.getString(6));
                map.put("comment", cursor.getString(8));
                // Each call appends every row's remark to remarks, so remarks lines up with the
                // rows only when it started empty.
                remarks.add(cursor.getString(8));
                map.put("Score_Status", cursor.getString(14));
                map.put("E_ID", cursor.getString(15));
                map.put("ES_ID", cursor.getString(16));
                map.put("Student_ID", cursor.getString(18));
                map.put("Rater_ID", cursor.getString(19));
                map.put("MS_ID", cursor.getString(21));
                map.put("EU_ID", cursor.getString(22));
                map.put("url", cursor.getString(24));
                list.add(map);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // This opens and closes its own helper database on each call, apart from the shared
        // DatabaseManager connection.
        db.close();
        return list;
    }


    /**
     * Requests the judge's scores with action GetStudentScore and the Score_ID of the first
     * answer, so studentAnswer must hold at least one answer. Returns without a request when no
     * "ipconfig" is stored.
     */
    public final void loadMarkSheetScores() {
        SharedPreferences userPrefs = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        // 检查配置有效性
        if (!userPrefs.contains("ipconfig")) {
            return;
        }
        String ip = userPrefs.getString("ipconfig", null);
        String baseUrl = userPrefs.getString("ipPrefix", "http://");
        String url = baseUrl + ip + "/HandlerApi/EQues/EQuesExamApp.ashx";
        Ion.with(this)
                .load(url)
                .setBodyParameter("token", globalSetting.getLoginInfo().token)
                .setBodyParameter("action", "GetStudentScore")
                .setBodyParameter("Score_ID", studentAnswer.AnswerList.get(0).Score_ID)
                .setBodyParameter("Judge_ID", globalSetting.getLoginInfo().U_ID)
                .asJsonObject().
                setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject jsonObject) {
                        // A network failure only shows a toast. studentScores stays unset, so
                        // paging stays unavailable.
                        if (e != null) {
                            Toast.makeText(DocumentWriteScoreSee.this, "请检查网络是否连接！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // 解析响应
                        Gson gson = new Gson();
                        Type listType = new TypeToken<DocumentWriteMarkSheetModel>() {
                        }.getType();
                        markSheetModel = (DocumentWriteMarkSheetModel) gson.fromJson(jsonObject, listType);
                        // On success, studentScores is rebuilt and remarks appended to in question
                        // order. Each ScoreList entry whose EQu_ID matches a question adds one
                        // sheet, parsed from its ESM_Items JSON, and one remark, with a null
                        // remark stored as "".
                        if (markSheetModel.result.equals("1")) {

                            studentScores = new MarkSheetScoreSeeNewS();


                            List<MarkSheetScoreSee.item_score> temp = new ArrayList<>();
                            // Positions in StudentScoreList match QuesList positions only when
                            // each question has exactly one score entry.
                            for (int i = 0; i < questionDescription.QuesList.size(); i++) {

                                for (int i2 = 0; i2 < markSheetModel.ScoreList.size(); i2++) {
                                    if (questionDescription.QuesList.get(i).EQu_ID.
                                            equals(markSheetModel.ScoreList.get(i2).EQu_ID)) {
                                        // Every call loads into the same attachmentImage. Message
                                        // 3 afterwards loads the current question's image again.
                                        loadScoreImage(questionDescription.QuesList.get(i).EQu_ID);

                                        MarkSheetScoreSee markSheetScore = new MarkSheetScoreSee();
                                        Type itemListType = new TypeToken<List<MarkSheetScoreSee.item_score>>() {
                                        }.getType();
                                        markSheetScore.item_score_list = gson.fromJson(markSheetModel.ScoreList.get(i2).ESM_Items, itemListType);


                                        studentScores.StudentScoreList.add(markSheetScore);
                                        if (markSheetModel.ScoreList.get(i2).Remark == null) {
                                            remarks.add("");
                                        } else {
                                            remarks.add(markSheetModel.ScoreList.get(i2).Remark);
                                        }
                                    }

                                }

                            }

                            // Message 3 draws the first page, since currentIndex is still 0 at
                            // this point.
                            Message msg = new Message();
                            msg.what = 3;
                            handler.sendMessage(msg);


                        } else {
                            Toast.makeText(DocumentWriteScoreSee.this, markSheetModel.msg, Toast.LENGTH_SHORT).show();
                        }


                    }

                });
    }

    /**
     * Takes the ESM_ID of the last ScoreList entry whose EQu_ID matches, builds a GET URL with the
     * token and action SearchScoreInfoImage, and lets Ion load the result into attachmentImage.
     * markSheetModel must be set; with no match the ESM_ID parameter is empty.
     */
    public final void loadScoreImage(String EQu_ID) {
        String imgUrlStr = "";
        for (int i = 0; i < markSheetModel.ScoreList.size(); i++) {
            if (markSheetModel.ScoreList.get(i).EQu_ID.equals(EQu_ID)) {
                imgUrlStr = markSheetModel.ScoreList.get(i).ESM_ID;
            }
        }

        SharedPreferences userPrefs = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        // 检查配置有效性
        if (!userPrefs.contains("ipconfig")) {
            return;
        }
        String ip = userPrefs.getString("ipconfig", null);
        String baseUrl = userPrefs.getString("ipPrefix", "http://");
        String imgurl = baseUrl + ip + "/HandlerApi/EQues/EQuesExamApp.ashx?token=" + globalSetting.getLoginInfo().token + "&action=SearchScoreInfoImage&ESM_ID=" + imgUrlStr;
        if (imgurl != null && !imgurl.equals("")) {


            Ion.with(attachmentImage).load(imgurl);
        }
    }

    /**
     * Sums MSI_Score of every child in every group of the current sheet; two groups with children
     * worth 2, 3 and 5 give 10.0. A group without a children_item_list counts its own MSI_Score,
     * and each MSI_Score must parse as a number, or this throws. Returns 0.0 when there is no current
     * sheet.
     */
    public final Double computeMaxScore() {
        Double maxScore = 0.00;
        if (studentScores != null) {
            if (currentMarkSheet != null) {
                // After the adapter has shown a page, getChildrenCount may have given a childless
                // group one child that copies its MSI_Score, so both branches give the same total.
                for (int j = 0; j < currentMarkSheet.item_score_list.size(); j++) {
                    if (currentMarkSheet.item_score_list.get(j).children_item_list == null) {
                        maxScore += Double.valueOf(currentMarkSheet.item_score_list.get(j).MSI_Score);
                        continue;
                    }
                    for (int k = 0; k < currentMarkSheet.item_score_list.get(j).children_item_list.size(); k++) {
                        MarkSheetScoreSee.children_item childrenItem = currentMarkSheet.item_score_list.get(j).children_item_list.get(k);
                        double score = Double.valueOf(childrenItem.MSI_Score);
                        maxScore += score;
                    }
                }
            }
        }
        return maxScore;
    }

    /**
     * Binds views and listeners, and loads userPrefs. Every handler message uses these fields, so
     * this runs before the first message is handled.
     */
    public final void initViews() {
        rootLayout = findViewById(R.id.activity_score_see);
        ViewUtils.adaptLayout(rootLayout, true);
        userPrefs = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        standardAnswerText = findViewById(R.id.standard_answer);
        offlineLayout = findViewById(R.id.mark_score);
        reloadButton = findViewById(R.id.markScore_reload);
        // Uploading starts only when a network is available; otherwise a notice is shown and
        // nothing is sent.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkAvailable(DocumentWriteScoreSee.this)) {

                    uploadOfflineScores();

                } else {

                    AppUtils.showNotice("请检查网络是否连接", DocumentWriteScoreSee.this);
                }

            }
        });

        DecimalFormat df = new DecimalFormat("0.00");

        if (userPrefs.contains("progressStep")) {

            String progressList = userPrefs.getString("progressStep", null);

        }
        if (userPrefs.contains("modelValue")) {

            String modelValue = userPrefs.getString("modelValue", null);


        }

        studentNameText = findViewById(R.id.studentName);
        studentNameText.setText(getIntent().getStringExtra("studentName"));

        // 题目标题
        questionTitleText = findViewById(R.id.question_title);
        // 考生答案
        answerText = findViewById(R.id.answer_text);

        // 横向滑动
        attachmentScroll = findViewById(R.id.attachment_scrollview);


        // 字体调整按钮
        questionFontDownButton = findViewById(R.id.question_font_down);
        questionFontUpButton = findViewById(R.id.question_font_up);

        questionDetailLayout = findViewById(R.id.question_detail_layout);
        questionFooterLayout = findViewById(R.id.question_actions);
        questionToggleText = findViewById(R.id.question_toggle_text);
        questionToggleIcon = findViewById(R.id.question_toggle_icon);

        backButton = findViewById(R.id.back_button);
        markSheetList = findViewById(R.id.mark_sheet_list);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        questionFontDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap reads the current size in sp, so the title moves one sp from wherever
                // it is.
                adjustTextSize(pxToSp(questionTitleText.getTextSize()), questionTitleText, 0);
            }
        });
        questionFontUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adjustTextSize(pxToSp(questionTitleText.getTextSize()), questionTitleText, 1);
            }
        });

        // 题目展开/折叠切换
        questionToggleLayout = findViewById(R.id.question_toggle_layout);
        // Collapsing hides the question details and action row and switches the label and arrow;
        // expanding restores both.
        questionToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (questionExpanded) {
                    questionExpanded = false;
                    questionFooterLayout.setVisibility(View.GONE);
                    questionToggleText.setText("展开");
                    questionToggleIcon.setBackgroundResource(R.drawable.arrow_t);
                    questionDetailLayout.setVisibility(View.GONE);
                } else {
                    questionExpanded = true;
                    questionFooterLayout.setVisibility(View.VISIBLE);
                    questionToggleText.setText("收起");
                    questionToggleIcon.setBackgroundResource(R.drawable.arrow_s);
                    questionDetailLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // 答案字体调整

        answerFontDownButton = findViewById(R.id.answer_font_down);
        answerFontDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adjustTextSize(pxToSp(answerText.getTextSize()), answerText, 0);
            }
        });
        answerFontUpButton = findViewById(R.id.answer_font_up);
        answerFontUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adjustTextSize(pxToSp(answerText.getTextSize()), answerText, 1);
            }
        });
        // 表格字体调整
        tableFontDownButton = findViewById(R.id.table_font_down);
        tableFontDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adjustTableFontSize(0);
            }
        });
        tableFontUpButton = findViewById(R.id.table_font_up);
        tableFontUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adjustTableFontSize(1);
            }
        });


        // 考生答案展开/折叠
        answerToggleLayout = findViewById(R.id.answer_toggle_layout);
        answerItemsLayout = findViewById(R.id.answer_items);
        // The label and arrow used here are looked up further down. That works because the
        // listener runs only after initViews has finished.
        answerToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (answerExpanded) {
                    answerExpanded = false;
                    answerText.setVisibility(View.GONE);
                    answerToggleText.setText("展开");
                    answerToggleIcon.setBackgroundResource(R.drawable.arrow_t);
                    answerItemsLayout.setVisibility(View.GONE);
                } else {
                    answerExpanded = true;
                    answerText.setVisibility(View.VISIBLE);
                    answerToggleText.setText("收起");
                    answerToggleIcon.setBackgroundResource(R.drawable.arrow_s);
                    answerItemsLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        answerToggleText = findViewById(R.id.answer_toggle_text);



        markToggleText = findViewById(R.id.mark_toggle_text);
        answerToggleIcon = findViewById(R.id.answer_toggle_icon);
        markToggleIcon = findViewById(R.id.mark_toggle_icon);

        // 评分表展开/折叠
        markSheetLayout = findViewById(R.id.mark_sheet_layout);


        markToggleLayout = findViewById(R.id.mark_toggle_layout);
        // Collapsing hides the table, its footer and the section body together; expanding shows
        // all three again.
        markToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (markSheetExpanded) {
                    markSheetExpanded = false;
                    markSheetList.setVisibility(View.GONE);

                    markToggleText.setText("展开");
                    markToggleIcon.setBackgroundResource(R.drawable.arrow_t);

                    markSheetFooterLayout.setVisibility(View.GONE);
                    markSheetLayout.setVisibility(View.GONE);
                } else {
                    markSheetExpanded = true;
                    markSheetList.setVisibility(View.VISIBLE);
                    markToggleText.setText("收起");
                    markToggleIcon.setBackgroundResource(R.drawable.arrow_s);
                    markSheetFooterLayout.setVisibility(View.VISIBLE);
                    markSheetLayout.setVisibility(View.VISIBLE);
                }
            }
        });


        standardAnswerLayout = findViewById(R.id.standard_answer_layout);
        standardLabel = findViewById(R.id.standard_label);


        remarkLayout = findViewById(R.id.remark_layout);
        remarkText = findViewById(R.id.remark);
        // Opens CommentActivity with request code 1. Existing text is passed only when remarks has
        // a non-empty entry at currentIndex; it is taken from the server model online and from
        // remarks offline.
        remarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DocumentWriteScoreSee.this, CommentActivity.class);
                if (currentIndex < remarks.size() && !remarks.get(currentIndex).equals("")) {

                    if (markSheetModel != null) {
                        intent.putExtra("text", markSheetModel.ScoreList.get(currentIndex).Remark);
                    } else {
                        intent.putExtra("text", remarks.get(currentIndex));
                    }
                }
                startActivityForResult(intent, 1);
            }
        });


        markSheetFooterLayout = findViewById(R.id.mark_sheet_footer_layout);
        scoreText = findViewById(R.id.score_text);
        maxScoreText = findViewById(R.id.max_score_text);


        prevButton = findViewById(R.id.prev_button);
        nextButton = findViewById(R.id.next_button);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A rejected tap still moves the throttle window, and navigationEnabled blocks
                // taps while message 3 is pending.
                if (isPrevClickTooFrequent()) return;
                if (navigationEnabled) {
                    navigationEnabled = false;

                    // Stepping from page 1 to page 0 hides prev; an invisible view receives no
                    // taps, which keeps the index from going below zero.
                    if (currentIndex - 1 == 0) {
                        prevButton.setVisibility(View.INVISIBLE);

                        currentIndex--;
                    } else {
                        currentIndex--;
                    }
                    Log.i("scorePosition2", currentIndex + "");
                    // The indicator updates at once. Message 3 redraws the rest of the page and
                    // re-enables navigation.
                    pageIndicator.setText((currentIndex + 1) + "/" + studentScores.StudentScoreList.size());
                    nextButton.setVisibility(View.VISIBLE);
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNextClickTooFrequent()) return;
                if (navigationEnabled) {
                    // Paging forward needs studentScores, so next does nothing until the scores
                    // have been built.
                    if (studentScores != null) {
                        navigationEnabled = false;
                        // Moving onto the last sheet hides next and the sign button: with 3
                        // sheets, going from index 1 to 2 hides both.
                        if ((currentIndex + 1) == studentScores.StudentScoreList.size() - 1) {
                            nextButton.setVisibility(View.INVISIBLE);

                            currentIndex++;
                            signButton.setVisibility(View.GONE);
                        } else {

                            currentIndex++;
                        }
                        Log.i("scorePosition2", currentIndex + "");
                        pageIndicator.setText((currentIndex + 1) + "/" + studentScores.StudentScoreList.size());
                        prevButton.setVisibility(View.VISIBLE);
                        Message msg = new Message();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }
                }
            }
        });

        signButton = findViewById(R.id.sign_button);

        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the prev throttle, so taps on sign and prev within 500 ms of each other
                // block one another.
                if (isPrevClickTooFrequent()) return;
                new SignatureDialog(DocumentWriteScoreSee.this, new SignatureCallback() {
                    @Override
                    public void onSignature(Object signatureBitmap) {

                        // The dialog hands back the drawn signature as an Object, which is cast to
                        // Bitmap.
                        Bitmap bitmapSign = (Bitmap) signatureBitmap;
                        // 将签名图片保存到本地
                        DocumentWriteScoreSee.this.signatureBitmap = resizeSignature(bitmapSign);

                        String path = buildSavedImagePath();

                        signaturePath = path;
                        // When GlobalSetting.isEnabled returns true, "writeDialg" stores "1," plus
                        // the path of the unscaled copy written by saveSignatureToFile; otherwise
                        // it stores "0". commit writes synchronously.
                        if (globalSetting.isEnabled()) {
                            userPrefs.edit().putString("writeDialg", "1," + saveSignatureToFile(bitmapSign)).commit();
                        } else {
                            userPrefs.edit().putString("writeDialg", "0").commit();
                        }

                    }
                }, handler).show();

            }
        });

        scoreValueText = findViewById(R.id.score);

        TextView maxScoreLabelText = findViewById(R.id.max_score_label);
        TextView maxScoreValueText = findViewById(R.id.max_score_value);
        new DecimalFormat("0.00");

        attachmentImage = findViewById(R.id.iv_attachment);

        // 页码指示器
        pageIndicator = findViewById(R.id.page_indicator);

        attachmentLayout = findViewById(R.id.attachment_layout);



    }


    /**
     * Called by message 3 on every page change, and only when currentMarkSheet is set.
     */
    public final void initExpandableList() {

        markSheetList.setGroupIndicator(null); // 去除默认指示器

        markSheetList.setVerticalScrollBarEnabled(false);       // 关闭垂直滚动条
        markSheetList.setFastScrollEnabled(false);              // 禁用快速滑动

        // Returning true consumes group clicks, so groups cannot be collapsed by tapping them.
        markSheetList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                return true;
            }

        });


        // The adapter reads currentIndex on every call, so notifying the existing adapter is
        // enough to switch pages.
        if (adapter != null) {
            adapter.notifyDataSetChanged();

        } else {
            adapter = new ScoreExpandableAdapter(this);

            markSheetList.setAdapter(adapter);
        }

        // Every group of the new sheet is expanded, so all items are visible.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            markSheetList.expandGroup(i);
        }
    }


    // 自定义ExpandableListAdapter
    public class ScoreExpandableAdapter extends BaseExpandableListAdapter {
        /**
         * Every getter reads studentScores.StudentScoreList at currentIndex. The adapter keeps no
         * list of its own and follows the page.
         */
        public Context context;


        public ScoreExpandableAdapter(Context context) {
            this.context = context;


        }

        @Override
        public boolean hasStableIds() {
            // Ids are the positions themselves and are reported as stable.
            return true;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // A group with no children is returned as its own single child.
            return studentScores != null ? (studentScores.StudentScoreList.get(currentIndex).item_score_list.get(groupPosition).children_item_list == null ? studentScores.StudentScoreList.get(currentIndex).item_score_list.get(groupPosition) : studentScores.StudentScoreList.get(currentIndex).item_score_list.get(groupPosition).children_item_list.get(childPosition)) : null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            ChildViewHolder holder;

            if (convertView == null) {
                // A "sampleFontSize" setting applies a dp size when the row is first built; the sp
                // fontSize is then set on every bind.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_score_child, null);
                holder = new ChildViewHolder();
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                if (holder.itemLayout != null) {

                    ViewUtils.adaptLayout(holder.itemLayout, true);
                }
                holder.itemNameText = convertView.findViewById(R.id.item_name);
                holder.itemScoreText = convertView.findViewById(R.id.item_score);
                SharedPreferences userPrefs = context.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
                if (userPrefs.contains("sampleFontSize")) {
                    String fontSizeStr = userPrefs.getString("sampleFontSize", null);
                    int fontSize = Integer.parseInt(fontSizeStr);
                    holder.itemNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize); // 设置字体大小 单位为dp
                }


                // Registered once per inflated view, so adjustTableFontSize reaches it.
                zoomableTextViews.add(holder.itemNameText);

                convertView.setTag(holder);


            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // Reapplying fontSize on each bind keeps recycled rows at the current table zoom.
            holder.itemNameText.setTextSize(fontSize);
            try {


                // Rows are filled only when the sheet has groups and the group index is inside the
                // list.
                if (studentScores != null && studentScores.StudentScoreList.get(currentIndex).item_score_list.size() > 0 && groupPosition < studentScores.StudentScoreList.get(currentIndex).item_score_list.size()) {

                    MarkSheetScoreSee.children_item item = studentScores.StudentScoreList.get(currentIndex).item_score_list.get(groupPosition).children_item_list.get(childPosition);

                    // Names are URL-decoded as UTF-8, so "a+b%21" shows as "a b!".
                    holder.itemNameText.setText(URLDecoder.decode(item.MSI_Item, "UTF-8"));

                    // Shown as awarded score over maximum, for example "3/5".
                    holder.itemScoreText.setText(item.Item_Score + "/" + item.MSI_Score);
                }
            } catch (NumberFormatException e) {

                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * A group without children gets one child that copies its MSI_Item, MSI_Score and
         * Item_Score. That child is stored back into the group, so it reports 1 and the view
         * methods then find it.
         */
        @Override
        public int getChildrenCount(int groupPosition) {

            int count = 0;

            if (studentScores != null) {
                if (studentScores.StudentScoreList.get(currentIndex).item_score_list.get(groupPosition).children_item_list != null) {
                    count = studentScores.StudentScoreList.get(currentIndex).item_score_list.get(groupPosition).children_item_list.size();
                } else {
                    List<MarkSheetScoreSee.children_item> children_ite = new ArrayList<>();
                    MarkSheetScoreSee.item_score item_score = studentScores.StudentScoreList.get(currentIndex).item_score_list.get(groupPosition);
                    MarkSheetScoreSee.children_item childrenItem = new MarkSheetScoreSee.children_item();

                    childrenItem.MSI_Item = item_score.MSI_Item;
                    childrenItem.MSI_Score = item_score.MSI_Score;
                    childrenItem.Item_Score = item_score.Item_Score;

                    try {
                        children_ite.add(childrenItem);
                        studentScores.StudentScoreList.get(currentIndex).item_score_list.get(groupPosition).children_item_list = children_ite;

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    count = children_ite.size();

                }

            }

            return count;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return studentScores != null ? studentScores.StudentScoreList.get(currentIndex).item_score_list.get(groupPosition) : null;
        }

        @Override
        public int getGroupCount() {

            // Zero groups when studentScores is null or the sheet has no item list.
            return studentScores != null && studentScores.StudentScoreList.get(currentIndex).item_score_list != null ? studentScores.StudentScoreList.get(currentIndex).item_score_list.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Shows the group name with its awarded total and maximum, or hides the two figures when
         * there is nothing to total.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_score_group, null);
                holder = new GroupViewHolder();
                holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.item_layout_group);
                if (holder.groupLayout != null) {

                    ViewUtils.adaptLayout(holder.groupLayout, true);
                }

                holder = new GroupViewHolder();

                holder.groupNameText = convertView.findViewById(R.id.group_name);
                holder.groupNameText.setTextColor(getResources().getColor(R.color.text_green));
                holder.groupScoreText = convertView.findViewById(R.id.group_score);
                holder.groupMaxText = convertView.findViewById(R.id.group_max);

                zoomableTextViews.add(holder.groupNameText);
                convertView.setTag(holder);


            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.groupNameText.setTextSize(fontSize);


            try {
                if (studentScores != null && studentScores.StudentScoreList.get(currentIndex).item_score_list.size() > 0)

                    holder.groupNameText.setText(URLDecoder.decode(studentScores.StudentScoreList.get(currentIndex).item_score_list.get(groupPosition).MSI_Item, "UTF-8"));

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }
            // A group index past the end of the list returns the view with only its name attempt
            // made.
            if (!(studentScores.StudentScoreList.get(currentIndex).item_score_list.size() > groupPosition)) {
                return convertView;
            }
            Double score = 0.00, max = 0.00;
            try {
                holder.groupNameText.setText(URLDecoder.decode(studentScores.StudentScoreList.get(currentIndex).item_score_list.get(groupPosition).MSI_Item, "UTF-8"));

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }

            // The awarded total skips an Item_Score of "-1", and the maximum skips any MSI_Score
            // containing a minus sign. Children with Item_Score 2, -1 and 1.5 and MSI_Score 3, 2
            // and 2 give 3.50 and 7.00.
            for (int i = 0; i < studentScores.StudentScoreList.get(currentIndex).item_score_list.get(groupPosition).children_item_list.size(); i++) {
                if (!studentScores.StudentScoreList.get(currentIndex).item_score_list.get(groupPosition).children_item_list.get(i).Item_Score.equals("-1")) {
                    score += Double.valueOf(studentScores.StudentScoreList.get(currentIndex).item_score_list.get(groupPosition).children_item_list.get(i).Item_Score);
                }

                if (!studentScores.StudentScoreList.get(currentIndex).item_score_list.get(groupPosition).children_item_list.get(i).MSI_Score.contains("-")) {
                    max += Double.valueOf(studentScores.StudentScoreList.get(currentIndex).item_score_list.get(groupPosition).children_item_list.get(i).MSI_Score);
                }
            }
            // A group with no children hides both figures.
            if (!(studentScores.StudentScoreList.get(currentIndex).item_score_list.get(groupPosition).children_item_list != null && studentScores.StudentScoreList.get(currentIndex).item_score_list.get(groupPosition).children_item_list.size() > 0)) {
                holder.groupScoreText.setVisibility(View.GONE);
                holder.groupMaxText.setVisibility(View.GONE);
                return convertView;
            }
            // count sums every MSI_Score, negative ones included. At the last child, a zero count
            // hides the figures; otherwise both totals are shown with two decimals.
            Double count = 0.00;
            for (int i = 0; i < studentScores.StudentScoreList.get(currentIndex).item_score_list.get(groupPosition).children_item_list.size(); i++) {
                count += Double.valueOf(studentScores.StudentScoreList.get(currentIndex).item_score_list.get(groupPosition).children_item_list.get(i).MSI_Score);

                if (i == studentScores.StudentScoreList.get(currentIndex).item_score_list.get(groupPosition).children_item_list.size() - 1) {
                    if (count == 0) {

                        holder.groupScoreText.setVisibility(View.GONE);
                        holder.groupMaxText.setVisibility(View.GONE);
                        break;
                    }
                    DecimalFormat df = new DecimalFormat("0.00");
                    holder.groupScoreText.setText(df.format(score));
                    holder.groupMaxText.setText(df.format(max));
                    holder.groupScoreText.setVisibility(View.VISIBLE);
                    holder.groupMaxText.setVisibility(View.VISIBLE);
                }
            }


            return convertView;
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    // ViewHolder类
    public class GroupViewHolder {
        /**
         * Cached on each inflated group view with setTag, so recycled views skip the findViewById
         * lookups.
         */
        public TextView groupNameText;
        public TextView groupScoreText;
        public TextView groupMaxText;
        public LinearLayout groupLayout;
    }

    public class ChildViewHolder {
        /**
         * Cached on each inflated child view with setTag, so getChildView can reuse the text views
         * of a recycled row.
         */
        public TextView itemNameText;
        public TextView itemScoreText;
        public LinearLayout itemLayout;
    }
}
