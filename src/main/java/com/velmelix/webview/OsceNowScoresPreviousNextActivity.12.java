package com.velmelix.webview;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.tools.GroupView.MListView;
import app.score.WeakImageSpan;
import app.scoring.AppUtils;
import app.scoring.ViewUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Scores a mark sheet one item at a time with previous/next navigation. Comments are kept per
 * item, and the footer holds the sign or save button.
 */
public class OsceNowScoresPreviousNextActivity extends Activity {

    public GlobalSetting globalSetting;
    public RangePosition controller;
    /**
     * currentIndex indexes mark_sheet_list, remarks, answeredFlags and the Qu_Code list in step.
     */
    public int currentIndex = 0;
    public TextView scoreLabel;
    public TextView examNameView;
    public TextView titleView;
    public TextView studentNameView;
    public Button signButton;//签名按钮
    public LinearLayout contentLayout;
    public LinearLayout contentLayout2;
    public LinearLayout mainLayout;
    public String studentName;
    public String studentNumber;
    public String infoText;
    public MarkSheet markSheet;
    /**
     * Two fixed decimals, for example 7.5 gives "7.50" and 3.14159 gives "3.14". DecimalFormat
     * rounds HALF_EVEN by default.
     */
    public DecimalFormat scoreFormat = new DecimalFormat("0.00");//保留两位小数
    public LinearLayout actionLayout;
    public ImageView addIcon;
    public TextView addCommentText;
    public TextView commentView;
    public boolean blinking;
    public List<String> remarks;//评语列表
    public String remark;//评语
    public List<MListView> listViews;
    public Timer countdownTimer;//计时器
    public Timer autoSaveTimer2;
    public SharedPreferences prefs;
    public Boolean answeredFlag;
    public Boolean hasNextStation;
    public List<Boolean> answeredFlags;
    public long elapsedStartTime;
    public Boolean editedFlag;
    public Boolean isActive;

    //底部布局
    public final void buildFooterView(final ExpandableListView listView) {
        LinearLayout fll = new LinearLayout(this);
        fll.setPadding(0, 15, 0, 15);
        fll.setBackgroundColor(Color.TRANSPARENT);
        fll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams gp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The sign button is centered when E_ID is set and right-aligned otherwise.
        if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null) {
            gp1.gravity = Gravity.CENTER;
        } else {
            gp1.gravity = Gravity.RIGHT;
        }

        signButton = new Button(this);
        signButton.setLayoutParams(gp1);
        signButton.setTextSize(14);

        // Label rules. When writeDialg is "0", IsAppStore "1" shows 保存成绩, then editScore "1" shows
        // 确认修改, and anything else shows 去签名. Otherwise 保存成绩 appears only when E_ID is set and
        // IsAppStore is "1".
        if (prefs.getString("writeDialg", "0").equals("0")) {
            signButton.setText("去签名");
            if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore != null && globalSetting.getLoginInfo().IsAppStore.equals("1")) {
                signButton.setText("保存成绩");
            } else {
                if (getIntent().getStringExtra("editScore") != null && getIntent().getStringExtra("editScore").equals("1")) {
                    signButton.setText("确认修改");
                } else {
                    signButton.setText("去签名");
                }
            }
        } else {
            if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID != null) {
                if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore != null && globalSetting.getLoginInfo().IsAppStore.equals("1")) {
                    signButton.setText("保存成绩");
                } else {
                    signButton.setText("去签名");
                }
            } else {
                signButton.setText("去签名");
            }
        }

        float adapative_text_size = signButton.getTextSize();
        if (AppUtils.isLargeScreen(this)) {
            // getTextSize returns pixels for the 14sp set above. That value is scaled by the
            // ViewUtils factors and then by 0.75 on large screens or 0.95 otherwise. For example,
            // 28px with both factors at 1 gives 21px or 26.6px.
            signButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((adapative_text_size * ViewUtils.textScale * ViewUtils.screenScale) * 0.75));
        } else {
            signButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((adapative_text_size * ViewUtils.textScale * ViewUtils.screenScale) * 0.95));
        }
        signButton.setGravity(Gravity.CENTER);
        if (prefs.getString("timePlan", "1").equals("0") && globalSetting.getLoginInfo().E_ID != null) {
            signButton.setTextColor(getResources().getColor(2131034482));
            signButton.setBackgroundResource(2131034151);
        } else {
            signButton.setTextColor(getResources().getColor(2131034482));
            signButton.setGravity(Gravity.CENTER);
            signButton.setBackgroundResource(2131034151);
        }
        signButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果当前成绩为满分，界面弹提示框
                String message = "";
                for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
                    // Full-score test: the computed item score is formatted to two decimals and
                    // parsed back before comparing with MS_Sum, so 9.999 becomes "10.00" and
                    // matches an MS_Sum of "10". A non-numeric MS_Sum makes Float.parseFloat throw
                    // NumberFormatException.
                    if (Float.parseFloat(markSheet.mark_sheet_list.get(i).MS_Sum) == Float.parseFloat(scoreFormat.format(computeScore(OsceNowScoresPreviousNextActivity.this, 1, i)))) {
                        if (i != 0)
                            message += "\n";

                        try {
                            // URLDecoder throws IllegalArgumentException on a malformed % escape.
                            // In that case the raw MS_Name is used instead. On
                            // UnsupportedEncodingException the item is left out of the message.
                            message += URLDecoder.decode(markSheet.mark_sheet_list.get(i).MS_Name, "UTF-8") + "  "
                                    + markSheet.mark_sheet_list.get(i).MS_Sum;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            message += markSheet.mark_sheet_list.get(i).MS_Name + "  "
                                    + markSheet.mark_sheet_list.get(i).MS_Sum;
                        }
                    }
                }

                // The confirmation dialog appears only when the score display flag is "0" and at
                // least one item is at full score. Otherwise the save goes ahead directly.
                if ((getScoreDisplayFlag(OsceNowScoresPreviousNextActivity.this) != null && getScoreDisplayFlag(OsceNowScoresPreviousNextActivity.this).equals("0")) && !message.equals("")) {
                    //若达到满分则弹出提示框
                    AlertDialog.Builder newDialog = new AlertDialog.Builder(OsceNowScoresPreviousNextActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    String title = "";
                    if (getStudentNameView(OsceNowScoresPreviousNextActivity.this).getVisibility() == View.VISIBLE)
                        if (studentName != null)
                            title = studentName;
                        else
                            title = getStudentNameView(OsceNowScoresPreviousNextActivity.this).getText().toString();
                    if (getStudentNumberView(OsceNowScoresPreviousNextActivity.this).getVisibility() == View.VISIBLE)
                        if (title.equals("")) {
                            if (studentNumber != null)
                                title = studentNumber;
                            else
                                title = getStudentNumberView(OsceNowScoresPreviousNextActivity.this).getText().toString();
                        } else {
                            if (studentNumber != null)
                                title += "(" + studentNumber + ")";
                            else
                                title += getStudentNumberView(OsceNowScoresPreviousNextActivity.this).getText().toString();
                        }
                    newDialog.setTitle(title + "  以下成绩为满分");
                    newDialog.setMessage(message);
                    // Confirming takes the same path as the no-dialog branch: updateScore when
                    // editScore is "1", otherwise submitScore.
                    newDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 确定签名
                            if (getIntent().getStringExtra("editScore") != null && getIntent().getStringExtra("editScore").equals("1")) {
                                updateScore(OsceNowScoresPreviousNextActivity.this);
                            } else {

                                submitScore(OsceNowScoresPreviousNextActivity.this);
                            }

                        }
                    });
                    // This only closes the dialog. Nothing is saved, so the examiner can keep
                    // adjusting scores.
                    newDialog.setNegativeButton("不确定，我要调整", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    newDialog.create().show();


                } else {
                    if (getIntent().getStringExtra("editScore") != null && getIntent().getStringExtra("editScore").equals("1")) {
                        updateScore(OsceNowScoresPreviousNextActivity.this);
                    } else {

                        submitScore(OsceNowScoresPreviousNextActivity.this);
                    }
                }
            }
        });

        //评语
        LinearLayout ratingLayout = buildCommentRow();
        fll.addView(ratingLayout);

        ratingLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OsceNowScoresPreviousNextActivity.this, CommentActivity.class);
                //此处传值
                if (!remarks.get(currentIndex).equals("")) {
                    intent.putExtra("text", remarks.get(currentIndex));
                }
                startActivityForResult(intent, 1);
            }
        });
        // A remark passed in the intent overwrites remarks at currentIndex. An empty remark only
        // switches to the add prompt and leaves the list entry unchanged.
        remark = getIntent().getStringExtra("remark");
        if (remark != null) {
            if (remark.equals("")) {
                addIcon.setVisibility(View.VISIBLE);
                addCommentText.setVisibility(View.VISIBLE);
                commentView.setVisibility(View.GONE);
            } else {
                remarks.set(currentIndex, remark);
                addIcon.setVisibility(View.GONE);
                addCommentText.setVisibility(View.GONE);
                commentView.setVisibility(View.VISIBLE);
                SpannableStringBuilder builder = new SpannableStringBuilder(remark + "  icon");

                WeakImageSpan span = new WeakImageSpan(OsceNowScoresPreviousNextActivity.this, 2131165406, 1);

                // The span covers the four characters "icon" after the two spaces. For a remark
                // "ab" the text is "ab  icon" (length 8) and the span runs from 4 to 8. The +2 and
                // +6 offsets only hold while the suffix stays exactly "  icon".
                builder.setSpan(span, remark.length() + 2, remark.length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                commentView.setText(builder);
                commentView.setTextColor(getResources().getColor(2131034160));
            }
        }

        // && binds tighter than ||, so this block runs when login info exists with a null E_ID, or
        // when editScore is "1". It runs after the intent remark block, so it redraws the comment
        // row from remarks at currentIndex.
        if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().E_ID == null
                || (getIntent().getStringExtra("editScore") != null && getIntent().getStringExtra("editScore").equals("1"))) {

            if (remarks.get(currentIndex).equals("")) {
                addIcon.setVisibility(View.VISIBLE);
                addCommentText.setVisibility(View.VISIBLE);
                commentView.setVisibility(View.GONE);
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder((String) remarks.get(currentIndex) + "  icon");

                WeakImageSpan span = new WeakImageSpan(OsceNowScoresPreviousNextActivity.this, 2131165406, 1);

                builder.setSpan(span, remarks.get(currentIndex).length() + 2, remarks.get(currentIndex).length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                commentView.setText(builder);
                commentView.setTextColor(getResources().getColor(2131034160));
                addIcon.setVisibility(View.GONE);
                addCommentText.setVisibility(View.GONE);
                commentView.setVisibility(View.VISIBLE);
            }
        }
        RelativeLayout bottomLayout = new RelativeLayout(this);
        bottomLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        //依次显示“上一题”、题号、/N（N为总题数）、“下一题”
        final TextView prevView = new TextView(OsceNowScoresPreviousNextActivity.this);
        prevView.setBackgroundDrawable(getResources().getDrawable(2131165639));
        prevView.setText("上一题");
        prevView.setTextColor(getResources().getColor(2131034457));
        prevView.setPadding(80, 20, 80, 20);
        final TextView numView = new TextView(OsceNowScoresPreviousNextActivity.this);
        // Shown 1-based, so index 0 displays "1" next to "/N".
        numView.setText("" + (currentIndex + 1));

        numView.setTextColor(getResources().getColor(2131034455));
        numView.setPadding(50, 0, 0, 0);
        TextView totalView = new TextView(OsceNowScoresPreviousNextActivity.this);
        // N is the number of items in mark_sheet_list.
        totalView.setText("/" + markSheet.mark_sheet_list.size());

        totalView.setTextColor(getResources().getColor(2131034457));
        totalView.setPadding(0, 0, 50, 0);
        final TextView nextView = new TextView(OsceNowScoresPreviousNextActivity.this);
        nextView.setBackgroundDrawable(getResources().getDrawable(2131165635));
        nextView.setText("下一题");
        nextView.setTextColor(getResources().getColor(2131034161));
        nextView.setPadding(80, 20, 80, 20);
        prevView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before the index changes, the current item is marked answered, set inactive and
                // committed, so edits to the item being left are kept. This also happens on the
                // first item, where no move follows.
                setAnswered(OsceNowScoresPreviousNextActivity.this, true);
                setActive(OsceNowScoresPreviousNextActivity.this, Boolean.FALSE);
                commitAnswer(OsceNowScoresPreviousNextActivity.this);
                if (currentIndex > 0) {
                    currentIndex--;

                    // The label shows "/" plus the newly selected item's computed score with two
                    // decimals.
                    getTotalScoreView(OsceNowScoresPreviousNextActivity.this).setText("/" + scoreFormat.format(computeScore(OsceNowScoresPreviousNextActivity.this, 0, currentIndex)));


                    // The groups of the newly shown item are all expanded after the data change,
                    // and the list is scrolled back to the top.
                    getAdapter(OsceNowScoresPreviousNextActivity.this).notifyDataSetChanged();
                    //列表全部展开显示
                    for (int i = 0; i < getAdapter(OsceNowScoresPreviousNextActivity.this).getGroupCount(); i++) {
                        getListView(OsceNowScoresPreviousNextActivity.this).expandGroup(i);
                    }
                    getListView(OsceNowScoresPreviousNextActivity.this).setSelection(0);

                    //占位布局高度取根布局剩余高度
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getSpacerLayout(OsceNowScoresPreviousNextActivity.this).setLayoutParams(new LinearLayout.LayoutParams(1,
                                    getRootLayout(OsceNowScoresPreviousNextActivity.this).getHeight()
                                            - getTopLayout(OsceNowScoresPreviousNextActivity.this).getHeight()
                                            - getListView(OsceNowScoresPreviousNextActivity.this).getHeight()));
                        }
                    }, 10);

                    // Qu_Code is a comma-separated list with one code per item, taken by index.
                    // For example, "A1,A2,A3" at index 1 shows "A2：". A shorter list throws
                    // ArrayIndexOutOfBoundsException.
                    if (getIntent().getStringExtra("Qu_Code") != null)
                        getQuestionCodeView(OsceNowScoresPreviousNextActivity.this).setText(getIntent().getStringExtra("Qu_Code").split(",")[currentIndex] + "：");

                    try {
                        getItemNameView(OsceNowScoresPreviousNextActivity.this).setText(URLDecoder.decode(markSheet.mark_sheet_list.get(currentIndex).MS_Name, "UTF-8"));//题目名称
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    numView.setText("" + (currentIndex + 1));

                    // Only the first item gives the previous button its end style. After moving
                    // back a later item always exists, so the next button is restyled as active.
                    if (currentIndex == 0) {
                        //最前面一题时，前一题按钮文字倒转颜色并改变背景色
                        prevView.setTextColor(getResources().getColor(2131034457));
                        prevView.setBackgroundDrawable(getResources().getDrawable(2131165639));
                    }
                    nextView.setTextColor(getResources().getColor(2131034161));
                    nextView.setBackgroundDrawable(getResources().getDrawable(2131165635));

                    //评语
                    if (remarks.get(currentIndex).equals("")) {
                        addIcon.setVisibility(View.VISIBLE);
                        addCommentText.setVisibility(View.VISIBLE);
                        commentView.setVisibility(View.GONE);
                    } else {
                        SpannableStringBuilder builder = new SpannableStringBuilder((String) remarks.get(currentIndex) + "  icon");

                        WeakImageSpan span = new WeakImageSpan(OsceNowScoresPreviousNextActivity.this, 2131165406, 1);

                        builder.setSpan(span, remarks.get(currentIndex).length() + 2, remarks.get(currentIndex).length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        commentView.setText(builder);
                        commentView.setTextColor(getResources().getColor(2131034160));
                        addIcon.setVisibility(View.GONE);
                        addCommentText.setVisibility(View.GONE);
                        commentView.setVisibility(View.VISIBLE);
                    }

                    // The signing area is shown only on the last item, so it is hidden again when
                    // moving back from there.
                    contentLayout2.setVisibility(View.GONE);

                }
            }
        });

        nextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setAnswered(OsceNowScoresPreviousNextActivity.this, true);
                // Same commit sequence as for the previous button. It runs even on the last item,
                // where currentIndex does not advance.
                setActive(OsceNowScoresPreviousNextActivity.this, Boolean.FALSE);
                commitAnswer(OsceNowScoresPreviousNextActivity.this);

                if (currentIndex < markSheet.mark_sheet_list.size() - 1) {

                    currentIndex++;
                    // Each flagged item shows the rating dialog once, then its flag is cleared.
                    // The size check skips this when there is a single item. answeredFlags must
                    // have an entry at every index of mark_sheet_list.
                    if (answeredFlags.size() > 1 && answeredFlags.get(currentIndex)) {
                        AppUtils.showRatingDialog(OsceNowScoresPreviousNextActivity.this);
                        answeredFlags.set(currentIndex, false);
                    }

                    getTotalScoreView(OsceNowScoresPreviousNextActivity.this).setText("/" + scoreFormat.format(computeScore(OsceNowScoresPreviousNextActivity.this, 0, currentIndex)));

                    getAdapter(OsceNowScoresPreviousNextActivity.this).notifyDataSetChanged();
                    //列表全部展开显示
                    for (int i = 0; i < getAdapter(OsceNowScoresPreviousNextActivity.this).getGroupCount(); i++) {
                        getListView(OsceNowScoresPreviousNextActivity.this).expandGroup(i);
                    }
                    getListView(OsceNowScoresPreviousNextActivity.this).setSelection(0);

                    //占位布局高度取根布局剩余高度
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getSpacerLayout(OsceNowScoresPreviousNextActivity.this).setLayoutParams(new LinearLayout.LayoutParams(1,
                                    getRootLayout(OsceNowScoresPreviousNextActivity.this).getHeight()
                                            - getTopLayout(OsceNowScoresPreviousNextActivity.this).getHeight()
                                            - getListView(OsceNowScoresPreviousNextActivity.this).getHeight()));
                        }
                    }, 10);


                    if (getIntent().getStringExtra("Qu_Code") != null)
                        getQuestionCodeView(OsceNowScoresPreviousNextActivity.this).setText(getIntent().getStringExtra("Qu_Code").split(",")[currentIndex] + "：");
                    try {
                        getItemNameView(OsceNowScoresPreviousNextActivity.this).setText(URLDecoder.decode(markSheet.mark_sheet_list.get(currentIndex).MS_Name, "UTF-8"));//题目名称
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        // A malformed escape in MS_Name falls back to showing the raw name.
                        getItemNameView(OsceNowScoresPreviousNextActivity.this).setText(markSheet.mark_sheet_list.get(currentIndex).MS_Name);
                    }

                    numView.setText("" + (currentIndex + 1));
                    // After any forward move a previous item exists, so the previous button always
                    // takes its active style here.
                    prevView.setTextColor(getResources().getColor(2131034161));
                    prevView.setBackgroundDrawable(getResources().getDrawable(2131165635));
                    // On the last item the next button takes the end style that the previous
                    // button has on the first item.
                    if (currentIndex == markSheet.mark_sheet_list.size() - 1) {
                        //最后一题时，下一题按钮文字倒转颜色并改变背景色
                        nextView.setTextColor(getResources().getColor(2131034457));
                        nextView.setBackgroundDrawable(getResources().getDrawable(2131165639));

                        // Reaching the last item reveals the signing area holding signButton.
                        contentLayout2.setVisibility(View.VISIBLE);

                    }
                    //评语
                    if (remarks.get(currentIndex).equals("")) {
                        addIcon.setVisibility(View.VISIBLE);
                        addCommentText.setVisibility(View.VISIBLE);
                        commentView.setVisibility(View.GONE);

                    } else {
                        SpannableStringBuilder builder = new SpannableStringBuilder((String) remarks.get(currentIndex) + "  icon");

                        WeakImageSpan span = new WeakImageSpan(OsceNowScoresPreviousNextActivity.this, 2131165406, 1);

                        builder.setSpan(span, remarks.get(currentIndex).length() + 2, remarks.get(currentIndex).length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                        commentView.setText(builder);
                        commentView.setTextColor(getResources().getColor(2131034160));
                        addIcon.setVisibility(View.GONE);
                        addCommentText.setVisibility(View.GONE);
                        commentView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        LinearLayout bl = new LinearLayout(OsceNowScoresPreviousNextActivity.this);
        bl.setGravity(Gravity.CENTER);
        bl.setOrientation(LinearLayout.HORIZONTAL);
        bl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        bl.addView(prevView);
        bl.addView(numView);
        bl.addView(totalView);
        bl.addView(nextView);
        bottomLayout.addView(bl, rp1);

        // This reads as (E_Type set and not "-1") or E_ID null. Only then are contentLayout2 and
        // signButton attached to the footer. Otherwise signButton is built but never added to any
        // layout.
        if (globalSetting.getLoginInfo().E_Type != null && !globalSetting.getLoginInfo().E_Type.equals("-1") || globalSetting.getLoginInfo().E_ID == null) {
            RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            contentLayout2 = new LinearLayout(this);

            contentLayout2.setVisibility(View.GONE);
            contentLayout2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            contentLayout2.setBackgroundDrawable(getResources().getDrawable(2131165634));
            contentLayout2.setPadding(50, 0, 50, 0);
            contentLayout2.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout2.setGravity(Gravity.CENTER_VERTICAL);
            ImageView imageView;
            imageView = new ImageView(this);
            imageView.setLayoutParams(new LayoutParams(40, 40));

            LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(40, 40);
            lP.setMargins(0, 0, 10, 0);
            // These params replace the ones set above. The icon is 40x40 with a 10px right margin
            // before the button.
            imageView.setLayoutParams(lP);


            if (globalSetting.getLoginInfo() != null && globalSetting.getLoginInfo().IsAppStore != null && globalSetting.getLoginInfo().IsAppStore.equals("1")) {
                imageView.setBackgroundResource(2131165453);
            } else {
                imageView.setBackgroundResource(2131165407);
            }

            contentLayout2.addView(imageView);
            contentLayout2.addView(signButton);
            bottomLayout.addView(contentLayout2, rp2);

            bottomLayout.setPadding(20, 20, 20, 20);
        }
        View op = new View(OsceNowScoresPreviousNextActivity.this);
        op.setBackgroundColor(getResources().getColor(2131034477));
        op.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 10));
        fll.addView(op);

        actionLayout = new LinearLayout(OsceNowScoresPreviousNextActivity.this);
        // Zero height with weight 1 lets this layout take the vertical space left in the footer
        // column.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 0, 1);
        actionLayout.setLayoutParams(params);
        fll.addView(actionLayout);

        fll.addView(bottomLayout);
        listView.addFooterView(fll);

        // Initial spacer sizing uses a longer delay so the footer and list are measured before
        // their heights are read.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getSpacerLayout(OsceNowScoresPreviousNextActivity.this).setLayoutParams(new LinearLayout.LayoutParams(1,
                        getRootLayout(OsceNowScoresPreviousNextActivity.this).getHeight()
                                - getTopLayout(OsceNowScoresPreviousNextActivity.this).getHeight()
                                - getListView(OsceNowScoresPreviousNextActivity.this).getHeight()));
            }
        }, 100);
    }

    public final void onItemChanged(int groupPosition) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Holds the views of one child row for reuse.
     */
    public class ItemViewHolder {
        public TextView titleView;
        public TextView descView;
        public SegmentSeekBarView seekBarView;
        public LinearLayout leftLayout;
        public LinearLayout rightLayout;
    }

    public class GroupHolder {
        public TextView titleView;
        public TextView flagView;
        public TextView scoreView;
        public LinearLayout leftLayout;
        public LinearLayout rightLayout;
        public View borderView;

        /**
         * These static accessors return the value they read or set, so a call can be used inline.
         */
        public static LinearLayout getRightLayout(GroupHolder holder) {
            return holder.rightLayout;
        }

        public static LinearLayout setRightLayout(GroupHolder holder, LinearLayout rightLayout) {
            holder.rightLayout = rightLayout;
            return rightLayout;
        }

        public static LinearLayout getLeftLayout(GroupHolder holder) {
            return holder.leftLayout;
        }

        public static LinearLayout setLeftLayout(GroupHolder holder, LinearLayout leftLayout) {
            holder.leftLayout = leftLayout;
            return leftLayout;
        }
    }

    /*
     * 分层展示
     * */
    public class MarkSheetExpandableAdapter extends BaseExpandableListAdapter {

        public List<TextView> textViews = new ArrayList<TextView>();

        public Context context;

        public List<MarkSheet.MarkData> markDataList;

        public MarkSheetExpandableAdapter(Context context, List<MarkSheet.MarkData> markDataList) {
            this.context = context;
            this.markDataList = markDataList;
        }

        public static List getMarkDataList(MarkSheetExpandableAdapter adapter) {
            return adapter.markDataList;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the child entry for the current item's group. A group without
            // children_item_list returns the group item itself, so the child row then represents
            // the group.
            return markSheet == null && markDataList.get(currentIndex) == null ? null :
                    markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list == null ?
                            markDataList.get(currentIndex).item_list.get(groupPosition) :
                            markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.get(childPosition);
        }
    }

}
