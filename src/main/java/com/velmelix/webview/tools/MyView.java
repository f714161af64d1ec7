/*
 * A View that measures to 400 px on each side whose layout parameter is WRAP_CONTENT, and uses the
 * size from the measure spec on the other side.
 */
package com.velmelix.webview.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class MyView extends View {
	public MyView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);//将测量宽度的规格抽取模式
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);//将测量宽度的规格抽取尺寸
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);//将测量高度的规格抽取模式
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);//将测量高度的规格抽取尺寸
		//宽或高为WRAP_CONTENT时使用默认尺寸400
		if ((getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT)
				&& (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT)) {
			setMeasuredDimension(400, 400);
	    }
		else if (getLayoutParams().width ==ViewGroup. LayoutParams.WRAP_CONTENT) {
		    setMeasuredDimension(400, heightSize);
		} else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
		    setMeasuredDimension(widthSize, 400);
		}
	}
}
