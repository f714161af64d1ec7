/*
 * An EditText that draws a thin line in line_gray along its bottom pixel row, over its normal
 * drawing, as an underline.
 */
package com.velmelix.webview.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.velmelix.webview.R;

public class MyEditText extends EditText {

	public Paint borderPaint;

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(this.getResources().getColor(R.color.line_gray));
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		// The paint's default stroke width of 0 draws a one-pixel line. Placing it at height - 1
		// keeps it inside the view.
		canvas.drawLine(0, height - 1, getWidth() - 1, height - 1, borderPaint);
	}

}
