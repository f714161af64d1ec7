/*
 * A RelativeLayout that passes each size change to one optional listener, after the base class has
 * handled it.
 */
package com.velmelix.webview.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeLayout extends RelativeLayout {
    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnResizeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }

    public OnResizeListener resizeListener;
    /**
     * A later call replaces the listener, and null stops the callbacks.
     */
    public void setOnResizeListener(OnResizeListener listener) {
        resizeListener = listener;
    }
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (resizeListener != null) {
            resizeListener.onResize(w, h, oldw, oldh);
        }
    }

}
