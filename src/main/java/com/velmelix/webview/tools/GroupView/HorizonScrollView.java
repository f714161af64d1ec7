package com.velmelix.webview.tools.GroupView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that moves a partner view along with it, so a table header and its body
 * scroll together. Each of the two is set as the other's sync view.
 */
public class HorizonScrollView extends HorizontalScrollView {
    public HorizonScrollView syncView;

    public HorizonScrollView(Context context) {
        super(context);
    }

    public HorizonScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSyncView(HorizonScrollView view) {
        syncView = view;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // scrollTo reports no change when the partner is already there, so the two do not loop.
        if (syncView != null) {
            syncView.scrollTo(l, t);
        }
    }
}
