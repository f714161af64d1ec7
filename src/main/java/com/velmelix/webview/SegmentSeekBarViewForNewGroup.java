/*
 * Builds one of three scoring controls inside a LinearLayout, chosen by flag when buildContent
 * runs. Flag 0 is a minus/score/plus stepper backed by a SeekBar whose progress times
 * progressStep, plus minimumValue, gives the score. Flag 1 is a grid of option tiles built from
 * childrenItem.item_detail_list, and flag 2 is a ToggleButton that picks entry 0 or 1 of that
 * list. Callers set flag, maxScore, progressStep, minimumValue, childrenItem, msiRealScore and an
 * Integer tag, then call buildContent. Taps, drags, keyboard dismissal and toggle changes report
 * through SegmentClickListener.onSegmentClick as a map holding "totalScore". Deduction mode, read
 * by readScoreMode, shows amounts measured against maxScore or MSI_Score instead of plain scores.
 */
package com.velmelix.webview;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tormeza.model.MarkSheet;
import com.velmelix.webview.tools.AutoResizeTextView;

import app.scoring.AppUtils;
import app.scoring.ViewUtils;

import popup.NumKeyboardPopup;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The tag must be an Integer: each report casts getTag() to int, and tile mode also turns it into
 * text inside every tile's own tag.
 */
public class SegmentSeekBarViewForNewGroup extends LinearLayout {

    public SeekBar getSb() {
        return seekBar;
    }

    /**
     * Plus, minus, keyboard dismissal and updateScoreText all read this field, but the change
     * listener installed by buildContent stays on the bar that was created there.
     */
    public void setSb(SeekBar sb) {
        seekBar = sb;
    }

    /**
     * Progress counts steps of progressStep. Plus and minus move it by one and keep it within
     * 0..getMax().
     */
    public SeekBar seekBar;
    public TextView minusView, plusView, scoreView;
    /**
     * Pixel width available to the tile rows. It decides whether each tile takes a third of this
     * width or the width of "100.00" with spread margins.
     */
    public int containerWidth = 0;

    public SegmentClickListener segmentClickListener;
    public NumClickListener numClickListener;

    public NumKeyboardPopup keyboard;

    /**
     * Last number read from the keypad. onConfirm and onDelete store it here before passing it to
     * numClickListener.
     */
    public Double currNumber = 0d;

    /**
     * 0 builds the stepper, 1 the option tiles and 2 the yes/no toggle. buildContent adds nothing
     * for any other value.
     */
    public int flag;

    /**
     * While false, onProgressChanged leaves the score text alone. Keyboard dismissal clears it so
     * that the step-rounded progress cannot overwrite the typed value, and updateScoreText sets it
     * again.
     */
    public boolean autoUpdate = true;

    /**
     * Empty means no minimum. A non-empty value is added to every stepper score, blocks the
     * keypad, and turns off the add-back of maxScore in deduction-mode reports.
     */
    public String minimumValue = "";
    /**
     * Kept as text and parsed on every use, so it must be set before the stepper moves or the
     * keypad closes, or parsing throws.
     */
    public String progressStep;
    /**
     * Compared both as a number (bounds and colours) and as an exact string. "5" and "5.00"
     * therefore bound the same value but do not match each other as text.
     */
    public String maxScore;

    /**
     * number is this view's Integer tag. totalAttr always holds "totalScore"; tiles add "rating",
     * and the toggle adds "yesorno" and "detailContent".
     */
    public interface SegmentClickListener {
        void onSegmentClick(int groupId, int childId, View v, HashMap<String, Object> totalAttr, int number);
    }

    /**
     * Receives currNumber after a keypad confirm or delete.
     */
    public interface NumClickListener {
        void onNumberClick(Double num);
    }

    /**
     * Width in pixels at the view's current paint size. Stepper mode measures before the score
     * text is rescaled; tile mode measures after it.
     */
    public float measureTextWidth(TextView tv, String mText) {
        return tv.getPaint().measureText(mText);
    }

    public void setMinNumber(int num) {
    }

    public void setMaxNumber(int num) {
    }

    /**
     * Only usable after buildContent ran with flag 0, since the two button views are created
     * there.
     */
    public void setSegmentTextSize(int size) {
        minusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        plusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Stores the value only; the displayed text is not touched.
     */
    public void setCurrNumber(Double b) {
        currNumber = b;

    }

    /**
     * The "请评分" marker here blocks the keypad and keeps the marker shown at progress 0 when a
     * minimum is set. In tile and toggle modes it also adds a red tip row.
     */
    public String msiRealScore;
    /**
     * Deduction mode is huliEnabled together with a value of "0". Tile mode also reads this to
     * decide on preselecting the last tile.
     */
    public String modelValue;
    public int groupId;
    public int childId;
    public Context context;
    /**
     * Tiles in creation order. Their "index,viewTag" tags let a click find the sibling tiles to
     * reset.
     */
    public List<AutoResizeTextView> itemViews = new ArrayList<AutoResizeTextView>();
    /**
     * Only created when msiRealScore is the marker. A tile click or a reported toggle change
     * empties its text.
     */
    public TextView detailView, tipView = null;
    public MarkSheet.children_item childrenItem;
    public ToggleButton yesOrNoToggle;
    public boolean huliEnabled = false;
    /**
     * When false, switching the toggle to unchecked shows a warning dialog before the choice is
     * applied.
     */
    public boolean scoreEnabled = true;

    public void setScore(boolean scoreEnabled) {
        this.scoreEnabled = scoreEnabled;
    }

    /**
     * The new instance is overwritten at once, so the field ends up referencing the caller's
     * object. Later changes to that object are seen by this view.
     */
    public void setChildrenItem(MarkSheet.children_item childrenItem_1) {
        childrenItem = new MarkSheet.children_item();
        childrenItem = childrenItem_1;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setOnSegmentViewClickListener(SegmentClickListener sc) {
        segmentClickListener = sc;
    }

    public void setOnNumClickListener(NumClickListener sc) {
        numClickListener = sc;
    }

    /**
     * This constructor and the next do not call readScoreMode. huliEnabled stays false and
     * modelValue stays null until set; tile mode dereferences modelValue when Item_Score is the
     * marker or "-1".
     */
    public SegmentSeekBarViewForNewGroup(Context context_1) {
        super(context_1);
        ViewUtils.refreshScreen();
        context = context_1;
    }

    public SegmentSeekBarViewForNewGroup(Context context_1, AttributeSet attrs) {
        super(context_1, attrs);
        ViewUtils.refreshScreen();
        context = context_1;
    }

    /**
     * The only constructor that loads the score mode, and the only one that sets containerWidth
     * for the tile layout.
     */
    public SegmentSeekBarViewForNewGroup(Context context1, int containerWidth) {
        super(context1);
        ViewUtils.refreshScreen();
        context = context1;
        this.containerWidth = containerWidth;
        readScoreMode();
    }

    /**
     * Reads the private "user_info" preferences. A missing modelValue becomes "0", so deduction
     * mode then depends on huliCheck alone. huliCheck counts only when its stored text is exactly
     * "true"; "TRUE" leaves it off.
     */
    public final void readScoreMode() {
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (sp.contains("modelValue")) {
            String modelName = sp.getString("modelValue", null);
            modelValue = modelName;
        } else {
            modelValue = "0";
        }
        if (sp.contains("huliCheck")) {
            String isRead = sp.getString("huliCheck", null);
            if (isRead.equals("true")) {
                huliEnabled = true;
            } else {
                huliEnabled = false;
            }
        } else {
            huliEnabled = false;
        }

    }

    public int getGroupId() {
        return groupId;
    }

    public int getChildId() {
        return childId;
    }

    public void setChildId(int childId) {
        this.childId = childId;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void buildContent() {
        // The application object must be a GlobalSetting or this cast throws. isLoggedIn is
        // unboxed, so a null result throws as well.
        GlobalSetting loginStatus = (GlobalSetting) (context.getApplicationContext());
        loginStatus.isLoggedIn().booleanValue();
        if (flag == 0) {
            scoreView = new TextView(this.getContext());
            minusView = new TextView(this.getContext());
            plusView = new TextView(this.getContext());
            seekBar = new SeekBar(this.getContext());
            scoreView.setTextColor(this.getResources().getColor(R.color.green));
            scoreView.setTextSize(12);
            // Width is twice the width of "100.00" at the 12sp paint, measured before the rescale
            // below.
            scoreView.setLayoutParams(new LinearLayout.LayoutParams((int) measureTextWidth(scoreView, "100.00") * 2, LayoutParams.WRAP_CONTENT));
            scoreView.getPaint().setAntiAlias(true);
            // The keypad is offered only outside deduction mode, so the text it parses is a plain
            // score.
            if (!(huliEnabled && (modelValue.equals("0")))) {
                scoreView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // A pending "请评分" score or any minimum leaves the score untouchable by
                        // keypad.
                        if ((msiRealScore != null && msiRealScore.equals("请评分")) || !(minimumValue.equals(""))) {
                            return;
                        }
                        // Only one popup is kept; the field is cleared before a new one is made.
                        if (keyboard != null) {
                            keyboard.dismiss();
                            keyboard = null;
                        }


                        // The horizontal offset handed to showAt is this view's left edge on
                        // screen.
                        int location[] = new int[2];
                        SegmentSeekBarViewForNewGroup.this.getLocationOnScreen(location);
                        float x = location[0];
                        keyboard = new NumKeyboardPopup(context, 0, 0);

                        DecimalFormat decimalFormat = new DecimalFormat("0.00");

                        keyboard.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Keeps the setProgress below from rewriting the typed text. For
                                // example, a typed 1.25 with step 0.5 would otherwise come back as
                                // 1.50.
                                autoUpdate = false;

                                String value;
                                // The text is normalised to two decimals: "3" becomes "3.00", and
                                // empty text becomes "0.00".
                                if (!scoreView.getText().toString().equals("")) {
                                    double value2 = Double.parseDouble(scoreView.getText().toString());
                                    value = decimalFormat.format(value2);
                                    scoreView.setText(value);
                                } else {
                                    double value2 = Double.parseDouble("0");
                                    value = decimalFormat.format(value2);
                                    scoreView.setText(value);
                                }
                                // Green needs an exact string match. A maxScore of "5" never
                                // equals the formatted "5.00", so that value shows red.
                                if (value.equals(maxScore)) {
                                    scoreView.setTextColor(getResources().getColor(R.color.green));
                                } else {
                                    scoreView.setTextColor(getResources().getColor(R.color.red));
                                }
                                if (segmentClickListener != null) {
                                    HashMap<String, Object> totalAttrs_1 = new HashMap<String, Object>();
                                    totalAttrs_1.put("totalScore", scoreView.getText().toString());
                                    segmentClickListener.onSegmentClick(groupId, childId, minusView,
                                            totalAttrs_1, (int) (getTag()));
                                    // Rounds the typed value up to whole steps. With step "0.5",
                                    // "1.25" leaves remainder 0.25, so 2.5 + 1 = 3.5 truncates to
                                    // 3, while "1.00" divides evenly to 2. This runs only when a
                                    // segment listener is set.
                                    int value1 = (int) ((Float.parseFloat(value) % Float.parseFloat(progressStep)) == 0.00 ? Float.parseFloat(value) / Float.parseFloat(progressStep) : Float.parseFloat(value) / Float.parseFloat(progressStep) + 1);
                                    seekBar.setProgress(value1);


                                }
                            }
                        });
                        // The keypad is bounded by maxScore and starts from 0 rather than from the
                        // shown score.
                        keyboard.setMaxValue(Double.valueOf(maxScore));


                        keyboard.setCurrentValue(0d);
                        keyboard.showAt(scoreView, (int) x);
                        // A fresh callback per opening starts with hasInput false, so the first
                        // digit typed replaces the old score instead of extending it.
                        keyboard.setOnKeyboardListener(new NumKeyboardCallback());


                    }
                });
            }

            // getTextSize returns pixels for the 12sp set above. That size is rescaled by the
            // ViewUtils factors, times 0.75 on large screens and 0.95 otherwise. A 24px size with
            // both factors at 1 becomes 18px on a large screen.
            float size = scoreView.getTextSize();

            if (AppUtils.isLargeScreen(this.getContext())) {
                scoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (float) (size * (ViewUtils.textScale) * (ViewUtils.densityScale) * 0.75));
            } else {
                scoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (float) (size * (ViewUtils.textScale) * (ViewUtils.densityScale) * 0.95));
            }

            minusView.setText("—");
            plusView.setText("＋");

            minusView.setPadding(15, 10, 15, 10);
            plusView.setPadding(15, 10, 15, 10);

            scoreView.setGravity(Gravity.CENTER);
            // The grey colours are applied inside the try, so a failure to parse the colour list
            // leaves the default text colour.
            XmlResourceParser colors = getResources().getXml(R.drawable.text_color);
            try {
                ColorStateList.createFromXml(getResources(), colors);
                minusView.setTextColor(this.getResources().getColor(R.color.large_grey_color));
                plusView.setTextColor(this.getResources().getColor(R.color.large_grey_color));
            } catch (Exception e) {

            }
            // The parser is closed whether or not parsing succeeded.
            colors.close();


            minusView.setGravity(Gravity.CENTER);
            plusView.setGravity(Gravity.CENTER);
            // Only the two buttons get 14dip; the score keeps its rescaled size.
            setSegmentTextSize(14);
            // Row of minus, score and plus, with a divider drawn between neighbouring children.
            LinearLayout segmentView = new LinearLayout(context);
            segmentView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            segmentView.removeAllViews();

            segmentView.addView(minusView);
            segmentView.addView(scoreView);
            segmentView.addView(plusView);
            segmentView.setDividerDrawable(this.getResources().getDrawable(R.drawable.divider_color));
            segmentView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            segmentView.setGravity(Gravity.CENTER);
            segmentView
                    .setBackgroundResource(R.drawable.shape_radius_white_list_bg_green);
            this.setGravity(Gravity.CENTER);
            this.addView(segmentView);
            this.invalidate();

            // Selection is flipped onto the minus view. The progress is raised by one unless
            // already at the maximum, then the text is recomputed before reporting.
            plusView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    minusView.setSelected(true);
                    plusView.setSelected(false);
                    if (seekBar.getProgress() < seekBar.getMax()) {
                        seekBar.incrementProgressBy(1);
                    }
                    updateScoreText();
                    if (segmentClickListener != null) {
                        HashMap<String, Object> totalAttrs = new HashMap<String, Object>();
                        // In deduction mode the total is rebuilt from the displayed deduction.
                        // Text equal to maxScore is sent as is, and non-empty text without a
                        // minimum goes through AppUtils.addDecimal with maxScore. Other non-empty
                        // text is sent as is. Empty text, which updateScoreText shows at full
                        // marks, becomes maxScore.
                        if (huliEnabled && (modelValue.equals("0"))) {
                            if (scoreView.getText().toString()
                                    .equals(maxScore)) {
                                totalAttrs.put("totalScore", scoreView
                                        .getText().toString());
                            } else {
                                if (!scoreView.getText().toString().equals("") && minimumValue.equals("")) {
                                    totalAttrs.put("totalScore", AppUtils
                                            .addDecimal(scoreView.getText()
                                                    .toString(), maxScore, 2));

                                } else if (!scoreView.getText().toString().equals("")) {
                                    totalAttrs.put("totalScore", scoreView.getText().toString());
                                } else {
                                    totalAttrs.put("totalScore", maxScore);
                                }
                            }
                        } else {
                            totalAttrs.put("totalScore", scoreView.getText()
                                    .toString());
                        }

                        segmentClickListener.onSegmentClick(groupId, childId, plusView,
                                totalAttrs, (int) (getTag()));
                    }
                }
            });

            // Progress falls by one but never below 0, and the text is recomputed before
            // reporting.
            minusView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    minusView.setSelected(false);
                    plusView.setSelected(true);
                    if (seekBar.getProgress() > 0) {
                        seekBar.setProgress(seekBar.getProgress() - 1);
                    }
                    updateScoreText();
                    if (segmentClickListener != null) {
                        HashMap<String, Object> totalAttrs = new HashMap<String, Object>();

                        // Deduction mode without a minimum reports the displayed value with
                        // maxScore added, as the plus button does.
                        if (huliEnabled && (modelValue.equals("0")) && minimumValue.equals("")) {
                            totalAttrs.put("totalScore", AppUtils.addDecimal(
                                    scoreView.getText().toString(), maxScore,
                                    2));
                        } else {
                            totalAttrs.put("totalScore", scoreView.getText()
                                    .toString());
                        }

                        segmentClickListener.onSegmentClick(groupId, childId, minusView,
                                totalAttrs, (int) (getTag()));
                    }
                }
            });

            // The text follows the bar while dragging through onProgressChanged, but a report is
            // sent only when the drag ends.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    updateScoreText();

                    if (segmentClickListener != null) {
                        HashMap<String, Object> totalAttrs = new HashMap<String, Object>();
                        // In deduction mode the total is reported as the plus button does: empty
                        // text is maxScore, and without a minimum maxScore is added back.
                        if (huliEnabled && modelValue.equals("0") && scoreView.getText().toString().equals("")) {
                            totalAttrs.put("totalScore", maxScore);
                        } else if (huliEnabled && modelValue.equals("0") && minimumValue.equals("")) {
                            totalAttrs.put("totalScore", AppUtils.addDecimal(
                                    scoreView.getText().toString(), maxScore, 2));
                        } else {
                            totalAttrs.put("totalScore", scoreView.getText()
                                    .toString());
                        }
                        segmentClickListener.onSegmentClick(groupId, childId, seekBar,
                                totalAttrs, (int) (getTag()));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Skipped while autoUpdate is false, so a value typed on the keypad survives
                    // its own setProgress.
                    if (autoUpdate) {
                        updateScoreText();
                    }
                }
            });
        } else if (flag == 1) {
            // Vertical: the first tile row, then the second row, then the optional deduction and
            // tip rows.
            setOrientation(VERTICAL);
            scoreView = new TextView(this.getContext());
            scoreView.setTextColor(this.getResources().getColor(R.color.green));
            scoreView.setTextSize(12);
            // In this mode scoreView is not added to the layout; it is the paint used to measure
            // tile widths.
            scoreView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
            float size = scoreView.getTextSize();

            if (AppUtils.isLargeScreen(this.getContext())) {
                scoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (float) (size * (ViewUtils.textScale) * (ViewUtils.densityScale) * 0.75));
            } else {
                scoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (float) (size * (ViewUtils.textScale) * (ViewUtils.densityScale) * 0.95));
            }
            scoreView.setGravity(Gravity.CENTER);

            AttributeSet listSet = null;
            XmlPullParser listParser = null;
            listParser = getResources().getXml(2131427544);
            listSet = Xml.asAttributeSet(listParser);
            int type = 0;
            try {
                // The loop stops at the first start tag or at the end of the document; parse
                // errors are only printed.
                while ((type = listParser.next()) != XmlPullParser.START_TAG
                        && type != XmlPullParser.END_DOCUMENT) {
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            ((XmlResourceParser) listParser).close();
            // layout holds tiles 0 to 2, layout4 the remaining tiles, layout2 the deduction label
            // and layout3 the tip.
            LinearLayout layout = new LinearLayout(context);
            LinearLayout layout2 = new LinearLayout(context);
            LinearLayout layout4 = new LinearLayout(context);
            LinearLayout layout3 = new LinearLayout(context);
            TextView deductView = null;
            if (huliEnabled && (modelValue.equals("0"))) {
                deductView = new TextView(context);
                deductView.setTextSize(12);
                deductView.setTextColor(getResources().getColor(R.color.red));
                layout2.setGravity(Gravity.CENTER);
                layout2.addView(deductView);
            }
            for (int i = 0; i < childrenItem.item_detail_list.size(); i++) {
                final AutoResizeTextView tv = new AutoResizeTextView(context);
                tv.setMinHeight(400);
                tv.setMinimumHeight(0);
                tv.setGravity(Gravity.CENTER);
                // For example, the third tile of a view tagged 7 gets "2,7".
                tv.setTag(i + "," + getTag().toString());

                // A final copy, so the click listener can reach the label, which may be null
                // outside deduction mode.
                final TextView topView = deductView;
                itemViews.add(tv);
                tv.setBackgroundResource(R.drawable.shape_radius_white_list_bg_green);
                tv.setTextSize(10);
                tv.setTextColor(getResources().getColor(R.color.subcolor));
                tv.setText(childrenItem.item_detail_list.get(i).MSIRD_Score);


                // The marker preselects nothing. "-1" highlights the last tile unless modelValue
                // is "1". Any other Item_Score highlights each tile whose score text equals it.
                if (childrenItem.Item_Score != null && (childrenItem.Item_Score.equals("请评分") || childrenItem.Item_Score.equals("-1"))) {
                    if (!modelValue.equals("1")) {
                        if (i == childrenItem.item_detail_list.size() - 1 && !childrenItem.Item_Score.equals("请评分")) {
                            tv.setTextColor(getResources().getColor(R.color.white));
                            tv.setBackgroundResource(R.drawable.shape_radius_black_list_bg);
                        }
                    }

                } else {
                    if (childrenItem.Item_Score != null && childrenItem.Item_Score.equals(childrenItem.item_detail_list.get(i).MSIRD_Score)) {
                        tv.setTextColor(getResources().getColor(R.color.white));
                        tv.setBackgroundResource(R.drawable.shape_radius_black_list_bg);
                    }
                }
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv.setTextColor(getResources().getColor(R.color.white));
                        tv.setBackgroundResource(R.drawable.shape_radius_black_list_bg);
                        if (tipView != null) {
                            tipView.setText("");
                        }
                        // Tags are "index,groupTag": reset the other options that share this item's group tag
                        for (int n = 0; n < itemViews.size(); n++) {
                            // The suffixes from the comma must match and the indexes must differ.
                            // "0,7" is reset when "2,7" is clicked, while the clicked tile itself
                            // keeps its highlight.
                            if ((v.getTag().toString().substring(v.getTag().toString().indexOf(","), v.getTag().toString().length()).equals(itemViews.get(n).getTag().toString().substring(itemViews.get(n).getTag().toString().indexOf(","))))) {
                                if (!(v.getTag().toString().substring(0, v.getTag().toString().indexOf(",")).equals(itemViews.get(n).getTag().toString().substring(0, itemViews.get(n).getTag().toString().indexOf(",")))
                                )) {

                                    itemViews.get(n).setTextColor(getResources().getColor(R.color.subcolor));
                                    itemViews.get(n).setBackgroundResource(R.drawable.shape_radius_white_list_bg_green);

                                }
                            }
                        }
                        // The tile's CharSequence goes in unconverted, with "rating" fixed at "0".
                        // This call has no null check, so the listener must be set before any tile
                        // is tapped.
                        HashMap<String, Object> totalAttrs = new HashMap<String, Object>();
                        totalAttrs.put("totalScore", tv.getText());
                        totalAttrs.put("rating", "0");
                        segmentClickListener.onSegmentClick(groupId, childId, minusView,
                                totalAttrs, (int) (getTag()));

                        // No label when the tile equals MSI_Score. Otherwise the label is "扣"
                        // followed by AppUtils.subtractDecimal(MSI_Score, tile score, 2).
                        if (topView != null) {
                            if (AppUtils.subtractDecimal(tv.getText().toString(), childrenItem.MSI_Score, 2).equals("0.00")) {
                                topView.setText("");
                            } else {
                                topView.setText("扣" + AppUtils.subtractDecimal(childrenItem.MSI_Score, tv.getText().toString(), 2));
                            }
                        }
                    }
                });
                // Tiles 0 to 2 fill the first row; every later tile goes into the second row.
                if (i <= 2) {
                    layout.addView(tv);
                } else {
                    layout4.addView(tv);
                }
                // With w the width of "100.00", a narrow container gives each tile a third minus
                // 10 (240px gives 70). Otherwise tiles take w and the row's first tile gets a
                // margin of (containerWidth - 3w - 20) / 4; 600px with w = 100 gives 70.
                if (containerWidth < measureTextWidth(scoreView, "100.00") * 3) {
                    tv.setWidth((containerWidth / 3) - 10);
                    // The layout params exist only because addView above assigned LinearLayout
                    // params, so the add must come first.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
                    lp.setMargins(8, 0, 0, 0);
                    tv.setLayoutParams(lp);
                } else {
                    int itemWidth = (int) measureTextWidth(scoreView, "100.00");
                    int marginWidth = (containerWidth - (int) (measureTextWidth(scoreView, "100.00") * 3) - 20) / 4;
                    tv.setWidth(itemWidth);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
                    if (i == 0 || i == 3) {
                        lp.setMargins(marginWidth, 0, 0, 0);
                    } else {
                        lp.setMargins(10, 0, 0, 0);
                    }
                    tv.setLayoutParams(lp);
                }
                tv.setHeight(50);
            }
            // Clears earlier children so the rows are added in a fixed order.
            removeAllViews();
            addView(layout);
            addView(layout4);

            if (huliEnabled && (modelValue.equals("0"))) {
                addView(layout2);
            }
            if (msiRealScore != null && msiRealScore.equals("请评分")) {
                tipView = new TextView(context);
                tipView.setText("请评分");
                tipView.setTextSize(10);
                tipView.setTextColor(getResources().getColor(R.color.red));
                layout3.setGravity(Gravity.CENTER);
                layout3.addView(tipView);
                addView(layout3);
            }
            layout.setGravity(Gravity.LEFT);
            ViewUtils.adaptLayout(this, true);
            // layout4 was added at the top of this block, so it already holds LinearLayout params
            // for the 10px top gap.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout4.getLayoutParams();
            lp.setMargins(0, 10, 0, 0);
            layout4.setLayoutParams(lp);
            layout4.setGravity(Gravity.LEFT);

            this.setGravity(Gravity.CENTER);
            this.invalidate();
        } else if (flag == 2) {
            LinearLayout layout = new LinearLayout(context);
            LinearLayout layout2 = new LinearLayout(context);
            // Final so the toggle listener can use it. It is null outside deduction mode, and the
            // listener checks for that.
            final TextView deductView;
            if (huliEnabled && (modelValue.equals("0"))) {
                deductView = new TextView(context);
                deductView.setTextSize(12);
                deductView.setTextColor(getResources().getColor(R.color.red));
                layout.setGravity(Gravity.CENTER);
                layout.addView(deductView);
            } else {
                deductView = null;
            }
            scoreView = new TextView(this.getContext());
            scoreView.setTextColor(this.getResources().getColor(R.color.green));
            scoreView.setTextSize(12);
            scoreView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
            float size = scoreView.getTextSize();


            scoreView.setGravity(Gravity.CENTER);

            // Attributes for the yes/no toggle, with a large-screen variant
            AttributeSet listSet = null;
            XmlPullParser listParser = null;
            if (AppUtils.isLargeScreen(context)) {
                listParser = getResources().getXml(2131427410);
            } else {
                listParser = getResources().getXml(2131427408);
            }
            listSet = Xml.asAttributeSet(listParser);
            int type = 0;
            try {
                // Xml.asAttributeSet reads the parser's current tag, so the parser is moved onto
                // the root start tag before the ToggleButton constructor reads the attributes.
                while ((type = listParser.next()) != XmlPullParser.START_TAG
                        && type != XmlPullParser.END_DOCUMENT) {
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The toggle takes its attributes from listSet; the parser is closed only after
            // construction.
            yesOrNoToggle = new ToggleButton(this.getContext(), listSet);
            ((XmlResourceParser) listParser).close();
            yesOrNoToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        // Unchecked reads list entry 0 and checked reads entry 1, so a checked
                        // toggle needs at least two entries.
                        int position = isChecked == true ? 1 : 0;
                        // The dialog only informs; the chosen entry is still applied and reported.
                        if (!scoreEnabled) {
                            if (position == 0) {
                                new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT).setTitle("提示").setMessage("由于当前计分规则为选择No即视为不合格，得分将为0！").setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();
                            }
                        }
                        if (childrenItem != null && childrenItem.item_detail_list != null && childrenItem.item_detail_list.size() > 0) {
                            MarkSheet.detail_item ly = childrenItem.item_detail_list.get(position);
                            scoreView.setText(ly.MSIRD_Score);
                            // The item text is stored URL-encoded and decoded as UTF-8. detailView
                            // is not placed in this layout; callers reach it through
                            // getDetailValue.
                            detailView.setText(URLDecoder.decode(ly.MSIRD_Item, "UTF-8"));
                        }
                        // Green only when the text equals MSI_Score exactly as a string.
                        if (scoreView.getText().toString().equals(childrenItem.MSI_Score)) {
                            scoreView.setTextColor(getResources().getColor(R.color.green));
                        } else {
                            scoreView.setTextColor(getResources().getColor(R.color.red));
                        }
                        // Same label rule as the tiles: empty at zero difference, otherwise "扣"
                        // with MSI_Score minus the score.
                        if (deductView != null) {
                            if (AppUtils.subtractDecimal(scoreView.getText().toString(), childrenItem.MSI_Score, 2).equals("0.00")) {
                                deductView.setText("");
                            } else {
                                deductView.setText("扣" + AppUtils.subtractDecimal(childrenItem.MSI_Score, scoreView.getText().toString(), 2));
                            }
                        }
                        // The tip is cleared only when a report is sent.
                        if (segmentClickListener != null) {
                            HashMap<String, Object> totalAttrs = new HashMap<String, Object>();
                            totalAttrs.put("totalScore", scoreView.getText().toString());
                            totalAttrs.put("yesorno", String.valueOf(position));
                            totalAttrs.put("detailContent", detailView.getText().toString());
                            segmentClickListener.onSegmentClick(groupId, childId, minusView,
                                    totalAttrs, (int) (getTag()));
                            if (tipView != null) {
                                tipView.setText("");
                            }
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Created after the listener is set but before any user toggle change, which is the
            // first time the listener writes to it.
            detailView = new TextView(this.getContext());
            // scoreView has no text yet, so this colour reflects an empty score until the first
            // toggle change.
            if (scoreView.getText().toString().equals(childrenItem.MSI_Score)) {
                scoreView.setTextColor(getResources().getColor(R.color.green));
            } else {
                scoreView.setTextColor(getResources().getColor(R.color.red));
            }

            // lay stacks the score-and-toggle row, the optional deduction row and the optional tip
            // row.
            LinearLayout lay = new LinearLayout(context);
            lay.setOrientation(VERTICAL);
            LinearLayout lay2 = new LinearLayout(context);
            lay2.setOrientation(HORIZONTAL);
            removeAllViews();
            lay2.addView(scoreView);
            lay2.addView(yesOrNoToggle);
            lay.addView(lay2);
            if (huliEnabled && (modelValue.equals("0"))) {
                lay.addView(layout);
            }
            if (msiRealScore != null && msiRealScore.equals("请评分")) {
                tipView = new TextView(context);
                tipView.setText("请评分");
                tipView.setTextSize(10);
                tipView.setTextColor(getResources().getColor(R.color.red));
                layout2.setGravity(Gravity.CENTER);
                layout2.addView(tipView);
                lay.addView(layout2);
            }
            this.setGravity(Gravity.CENTER);
            this.addView(lay);
            ViewUtils.adaptLayout(this, true);


            this.invalidate();
        }

    }

    /**
     * Edits scoreView's text key by key, keeping every accepted value within maxScore and at most
     * two decimals. The text itself is the input buffer.
     */
    public class NumKeyboardCallback implements NumKeyboardPopup.KeyboardListener {


        /**
         * Until a key is accepted, "." is ignored and a digit replaces the shown score.
         */
        public boolean hasInput = false;
        public int keyCount = 0;

        @Override
        public void onConfirm() {
            // Takes currNumber from the score text, which onKey edits, before reporting it.
            String typed = SegmentSeekBarViewForNewGroup.this.getCurrNumber();
            // Empty text confirms as 0; "2.5" confirms as 2.5.
            SegmentSeekBarViewForNewGroup.this.setCurrNumber(typed.length() <= 0 ? 0d : Double.parseDouble(typed));
            if (numClickListener != null) {

                numClickListener.onNumberClick(currNumber);
            }
        }

        @Override
        public void onDelete() {

            // Empty text returns without notifying. "3.2" becomes "3.", which parses as 3.0, and
            // "7" becomes empty and counts as 0.
            String str = SegmentSeekBarViewForNewGroup.this.getCurrNumber();
            if (str.length() <= 0) {
                return;
            }
            str = str.substring(0, str.length() - 1);
            double number = ((str == null) || (str.length() <= 0)) ? 0
                    : Double.parseDouble(str);
            // The shortened text is applied only if it is within maxScore, but the listener is
            // notified either way with currNumber.
            if (number <= Double.parseDouble(maxScore)) {
                SegmentSeekBarViewForNewGroup.this.setCurrNumber(number);
                scoreView.setText(str + "");
                keyboard.setCurrentValue(number);
                hasInput = true;

            }
            if (numClickListener != null) {
                numClickListener.onNumberClick(currNumber);
            }

        }

        @Override
        public void onKey(String key) {
            // Counts every key pressed, including rejected ones.
            keyCount++;
            if (!hasInput) {
                if (key.equals(".")) {
                    return;
                }
                hasInput = true;
                // With maxScore "5", a first "7" is rejected and hasInput is reset, so the next
                // key is again treated as a first key.
                double number = Double.parseDouble(key);
                if (number <= Double.parseDouble(maxScore)) {
                    scoreView.setText(key);
                } else {
                    hasInput = false;
                }
            } else {

                if (key.equals(".")) {

                    // A second dot is refused; the text is only set again with its current value.
                    if (SegmentSeekBarViewForNewGroup.this.getCurrNumber().contains(".")) {
                        String str = SegmentSeekBarViewForNewGroup.this.getCurrNumber();

                        double number_1 = Double.parseDouble(str);
                        if (number_1 <= Double.parseDouble(maxScore)) {
                            scoreView.setText(str);
                        }
                        return;
                    }

                    // A dot is appended only to non-empty text that stays within maxScore, so "4"
                    // becomes "4.", which parses as 4.0.
                    String no = SegmentSeekBarViewForNewGroup.this.getCurrNumber() + key;
                    if (SegmentSeekBarViewForNewGroup.this.getCurrNumber().equals("") || Double.parseDouble(no) > Double.parseDouble(maxScore)) {
                        return;
                    }
                    scoreView.setText(no);
                } else if (SegmentSeekBarViewForNewGroup.this.getCurrNumber().indexOf(".") != -1) {
                    // At most two decimals are kept. "3.2" accepts a digit and becomes "3.25", and
                    // then "3.25" rejects the next one.
                    if (SegmentSeekBarViewForNewGroup.this.getCurrNumber().length() - SegmentSeekBarViewForNewGroup.this.getCurrNumber().indexOf(".") > 2) {
                        return;
                    }
                    String num = SegmentSeekBarViewForNewGroup.this.getCurrNumber() + key;

                    if (Double.parseDouble(num) <= Double.parseDouble(maxScore)) {
                        scoreView.setText(num);
                    }

                } else if (!SegmentSeekBarViewForNewGroup.this.getCurrNumber().equals("") && Double.parseDouble(SegmentSeekBarViewForNewGroup.this.getCurrNumber()) <= Double.parseDouble(maxScore)) {
                    String str = SegmentSeekBarViewForNewGroup.this.getCurrNumber() + key;
                    if (Double.parseDouble(str) <= Double.parseDouble(maxScore) && !SegmentSeekBarViewForNewGroup.this.getCurrNumber().equals("0")) {
                        scoreView.setText(str);
                    }

                } else {
                    String no = SegmentSeekBarViewForNewGroup.this.getCurrNumber() + key;

                    if (Double.parseDouble(no) <= Double.parseDouble(maxScore)) {
                        scoreView.setText(no);
                    }
                }
            }
        }
    }

    /**
     * Progress 3 with step "0.5" and maxScore "2" gives 1.5, shown red as "1.50". Progress 4 gives
     * 2.0, which is not below the maximum, so the text is the maxScore string "2" in green, or
     * empty in deduction mode.
     */
    public final void updateScoreText() {
        Float score =  seekBar.getProgress()*(Float.parseFloat(progressStep));


        // A minimum shifts the whole scale. Minimum "1" with progress 2 and step "0.5" gives 2.0.
        if (!minimumValue.equals("")) {
            score += Float.parseFloat(minimumValue);
        }
        // Below maxScore the text is red with two decimals. In deduction mode without a minimum,
        // it shows the difference from maxScore as computed by AppUtils.subtractDecimal. With a
        // minimum set and the "请评分" marker, progress 0 keeps the marker.
        if (score < Float.parseFloat(maxScore)) {
            if (huliEnabled && modelValue.equals("0")) {
                if (!minimumValue.equals("")) {
                    if (msiRealScore != null && msiRealScore.equals("请评分") && (seekBar.getProgress() == 0)) {
                        scoreView.setText("请评分");
                    } else {

                        scoreView.setText(
                                String.format("%.2f", score));

                    }
                } else {

                    scoreView.setText(AppUtils.subtractDecimal(
                            String.format("%.2f", score),
                            maxScore, 2));

                }
            } else {
                scoreView.setText(
                        String.format("%.2f", score));

            }
            scoreView.setTextColor(getResources().getColor(R.color.red));
            // With a minimum, a score of exactly 0 stays green; minimum "-1" with progress 2 and
            // step "0.5" lands there.
            if ((!minimumValue.equals(""))) {
                if (score == 0) {
                    scoreView.setTextColor(getResources().getColor(R.color.green));
                }
            }
        } else {

            if (huliEnabled && modelValue.equals("0")) {
                scoreView.setText("");
            } else {
                scoreView.setText(maxScore);
            }

            scoreView.setTextColor(getResources().getColor(R.color.green));
        }
        // Re-arms onProgressChanged after a keypad dismissal turned it off.
        autoUpdate = true;
    }

    public TextView getDetailValue() {
        return detailView;
    }

    public TextView getTextValue() {
        return scoreView;
    }

    /**
     * The keypad logic reads its current input from this trimmed display text.
     */
    public String getCurrNumber() {
        return scoreView.getText().toString().trim();
    }

    public ToggleButton getYesOrNo() {
        return yesOrNoToggle;
    }

    public String getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(String maxScore_1) {
        maxScore = maxScore_1;
    }

    public String getMinimumValue() {
        return minimumValue;
    }

    public void setMinimumValue(String minimumValue_1) {
        minimumValue = minimumValue_1;
    }

    public String getMSI_RealScore() {
        return msiRealScore;
    }

    public void setMSI_RealScore(String msi_rs) {
        msiRealScore = msi_rs;
    }

    public String getProgressStep() {
        return progressStep;
    }

    public void setProgressStep(String progressStep_1) {
        progressStep = progressStep_1;
    }

    /**
     * Later updates, keypad edits and reports then read and write the given view.
     */
    public void setTextValue(TextView _scoreView) {
        scoreView = _scoreView;
    }

    /**
     * Must be set before buildContent, which reads it once to choose the layout.
     */
    public void setFlag(int flag_1) {
        flag = flag_1;

    }
}
