/*
 * A LinearLayout subclass that holds one scoring row: public references to a value label, a seek
 * bar, a rating bar, two segment labels, a toggle and a detail label, plus score strings and group
 * and child indices. None of these views are created here. Callers must assign them through the
 * setters or the public fields before calling methods that use them, such as getCurrNumber or
 * setSegmentTextSize. Construction refreshes the screen through ViewUtils and checks the private
 * user_info preferences for a modelValue entry.
 */
package com.velmelix.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tormeza.model.MarkSheet;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import app.scoring.ViewUtils;

import java.util.ArrayList;

public class SegmentSeekBarViewNew extends LinearLayout {
    public TextView textValue;
    public SeekBar seekBar;

    /**
     * Score values are kept as text, not numbers, and nothing in this class parses them.
     */
    public String progressStep;
    public String MSI_RealScore;
    public String maxScore;

    public SimpleRatingBar rateBar;

    public TextView segmentTextPrimary;
    public TextView segmentTextSecondary;

    public ToggleButton yesOrNo;
    /**
     * These indices are set by the caller; this class only stores and returns them.
     */
    public int groupId;
    public int childId;
    public TextView detailValue;

    public SegmentSeekBarViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);

        new ArrayList<MarkSheet.children_item>();


        ViewUtils.refreshScreen();

        // The preferences are opened in private mode, so only this application can read the
        // user_info file.
        SharedPreferences msr = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (msr.contains("modelValue")) {

            String returnValue = msr.getString("modelValue",null);

        }


    }


    public int getChildId() {
        return childId;
    }

    public void setChildId(int childId) {
        this.childId = childId;
    }


    /**
     * Returns the label's current text with surrounding whitespace trimmed; it throws
     * NullPointerException if textValue was never assigned.
     */
    public String getCurrNumber() {
        return textValue.getText().toString().trim();
    }


    public void setCurrNumber(Double currNumber) {

    }


    public void setMaxNumber(int MAX_Number_cut) {

    }

    public void setMinNumber(int mn) {

    }

    public void setFlag(int flag) {

    }

    public void setScore(boolean score) {

    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }


    public TextView getTextValue() {
        return textValue;
    }

    /**
     * Replacing the label here changes which view getCurrNumber reads from.
     */
    public void setTextValue(TextView textValue) {
        this.textValue = textValue;
    }

    public void setChildrenItem(MarkSheet.children_item item) {

        new MarkSheet.children_item();
    }


    public SeekBar getSb() {
        return seekBar;
    }

    public void setSb(SeekBar sb) {
        this.seekBar = sb;
    }

    public String getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(String childrenScore) {
        this.maxScore = childrenScore;
    }

    public String getProgressStep() {
        return progressStep;
    }

    public void setProgressStep(String progressStep) {
        this.progressStep = progressStep;
    }

    public String getMSI_RealScore() {
        return MSI_RealScore;
    }

    public void setMSI_RealScore(String MSI_RealScore) {
        this.MSI_RealScore = MSI_RealScore;
    }

    public SimpleRatingBar getRateBar() {
        return rateBar;
    }

    public void setRateBar(SimpleRatingBar rateBar) {
        this.rateBar = rateBar;
    }

    public void setOnSegmentViewClickListener(OnSegmentViewClickListener listener) {


    }

    public void setOnNumClickListener(OnNumClickListener listener) {


    }

    /**
     * Applies the same size to both segment labels, in scale-independent pixels so that it follows
     * the user's font scale setting; both labels must have been assigned first.
     */
    public void setSegmentTextSize(int size) {
        segmentTextPrimary.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        segmentTextSecondary.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public ToggleButton getYesOrNo() {
        return yesOrNo;
    }


    public TextView getDetailValue() {
        return detailValue;
    }

    public interface OnNumClickListener {

    }

    public interface OnSegmentViewClickListener {

    }
}
