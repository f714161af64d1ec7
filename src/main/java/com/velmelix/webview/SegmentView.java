/*
 * Builds a horizontal row of equal-width text segments on demand and keeps one index selected.
 * segment() creates every missing segment up to the index asked for. setSelectedSegmentIndex
 * restyles all segments through their selected state. Each segment's click handler selects itself
 * before it notifies the listener.
 */
package com.velmelix.webview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of segments of which one is chosen, e.g. 正计时 / 倒计时 / 不计时. A segment is made the first
 * time its index is named, so the left (0) and right (1) segments can be selected before their
 * texts are added. A tap selects the segment and reports its index.
 */
public class SegmentView extends LinearLayout {
    public List<TextView> segments = new ArrayList<TextView>();
    /**
     * -1 means none is chosen; a segment created later starts selected if its index equals this
     * value.
     */
    public int selectedIndex = -1;
    public OnSegmentViewClickListener segmentClickListener;

    public interface OnSegmentViewClickListener {
        void onSegmentClick(View v, int index);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public final TextView segment(int index) {
        // Fills every gap, so asking for index 2 on an empty row creates segments 0, 1 and 2; a
        // negative index creates nothing, and segments.get then throws.
        while (segments.size() <= index) {
            // Captured per segment so its click handler reports its own index, not the size the
            // loop ends with.
            final int position = segments.size();
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(14);
            tv.setPadding(10, 12, 10, 12);
            // Background and text colour both follow the selected state, so calling setSelected
            // alone restyles a segment.
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_selected},
                    getResources().getDrawable(R.drawable.shape_radius_black_list_bg));
            background.addState(new int[]{},
                    getResources().getDrawable(R.drawable.shape_radius_white_list_bg_green));
            tv.setBackground(background);
            tv.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{getResources().getColor(R.color.white), getResources().getColor(R.color.subcolor)}));
            tv.setSelected(position == selectedIndex);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedSegmentIndex(position);
                    if (segmentClickListener != null) {
                        segmentClickListener.onSegmentClick(v, position);
                    }
                }
            });
            segments.add(tv);
            // Zero width with weight 1 splits the row's width evenly among all segments.
            addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        }
        return segments.get(index);
    }

    public void addSegment(String text, int index) {
        segment(index).setText(text);
    }

    public TextView getSegLeftText() {
        return segment(0);
    }

    public TextView getSegRightText() {
        return segment(1);
    }

    /**
     * Stores the index even when it is past the existing segments, so a segment created later
     * picks it up; -1 clears every selection.
     */
    public void setSelectedSegmentIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < segments.size(); i++) {
            segments.get(i).setSelected(i == index);
        }
    }

    public void setOnSegmentViewClickListener(OnSegmentViewClickListener listener) {
        segmentClickListener = listener;
    }
}
