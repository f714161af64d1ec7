/*
 * A TextView that sets its own measured height from an estimate of how many lines its text fills
 * in half the display width, plus two spare lines. onMeasure calls measureTextHeight after the
 * normal measure, and setTextWidth narrows the width each line is assumed to have. The context
 * must be an Activity and the parent a LinearLayout, since both are cast.
 */
package com.velmelix.webview.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.scoring.AppUtils;

@SuppressLint("AppCompatCustomView")
public class MTextView extends TextView {

    public Context context;
    public int textWidth=0;
    public MTextView(Context context) {
        super(context);
        this.context = context;
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    public final float measureTextHeight(String text) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        float tvmaxWidth = display.getWidth();
        float paddingLeft = ((LinearLayout) getParent()).getPaddingLeft();
        float paddingRight = ((LinearLayout) getParent()).getPaddingRight();
        int split = 0;
        // String.split drops trailing empty pieces, so "a\nb" counts 1 extra line while "a\n"
        // counts none.
        if (text.contains("\n")) split = text.split("\n").length - 1;
        float textWidth = getPaint().measureText(text);//总文本宽度
        int height;//文本高度
        // The field this.textWidth is used here, not the local of the same name. Example: display
        // 1080, paddings 20 each, textWidth 100, 15 dp = 30 px gives 540 - 40 - 100 - 30 = 370.
        // Text 800 px wide then gives ceil(2.16) = 3 lines, and the result is 5 line heights.
        float singleWidth = tvmaxWidth / 2 - paddingLeft - paddingRight-this.textWidth-AppUtils.dpToPx(context,15);//单行有效文本的宽度
        int split1 = (int) Math.ceil(textWidth / singleWidth);//分行后文本片段个数
        height = split + split1;
        //额外预留两行的高度
        return (height + 2) * (getPaint().getFontMetrics().descent - getPaint().getFontMetrics().ascent);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the height changes, and only once a layout exists; the width from super.onMeasure
        // is kept.
        if (getLayout() != null) {
            //计算TextView显示完整文本情况下需要的高度(这里由于父控件LinearLayout有padding，所以TextView的父控件宽度不是屏幕的的1/2,)
            int height = (int) Math.ceil(measureTextHeight(getText().toString()))
                    + getCompoundPaddingTop()
                    + getCompoundPaddingBottom();
            //设置TextView所需的高度
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    /**
     * The new value applies from the next measure pass.
     */
    public void setTextWidth(int width){
        this.textWidth=width;
    }
}
