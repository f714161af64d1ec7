/*
 * Adapts SegmentView's tap callback to the SegmentSet listener type, so callers get the same view
 * and index the parent reports, after the parent has already selected that segment.
 */
package com.velmelix.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two-way SegmentView (left 0, right 1) whose taps go to an OnSegmentSetClickListener.
 */
public class SegmentSet extends SegmentView {

    public interface OnSegmentSetClickListener {
        void onSegmentClick(View v, int index);
    }

    public SegmentSet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSegmentViewClickListener(final OnSegmentSetClickListener listener) {
        // The wrapper calls the given listener unchecked on every tap, so it must not be null.
        setOnSegmentViewClickListener(new OnSegmentViewClickListener() {
            @Override
            public void onSegmentClick(View v, int index) {
                listener.onSegmentClick(v, index);
            }
        });
    }
}
