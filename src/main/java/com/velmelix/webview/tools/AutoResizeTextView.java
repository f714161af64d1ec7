package com.velmelix.webview.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
    public class AutoResizeTextView extends TextView {
        public AutoResizeTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initPaint();
        }
        public AutoResizeTextView(Context context) {
            super(context);
            initPaint();
        }
        public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initPaint();
        }

        public final void initPaint() {
            TextPaint textPaint = new TextPaint();
        }

        /**
         * Shrinks the text 1 px per draw while it spans more than one line. setTextSize triggers a
         * new layout and draw, so this repeats until the text fits on one line or is 1 px.
         */
        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int lines = getLineCount(); // how many lines it is taking up
            float textSize = this.getTextSize();
            if (lines > 1 && textSize > 1f) {
                // resize down
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1f);
            }
        }

    }
