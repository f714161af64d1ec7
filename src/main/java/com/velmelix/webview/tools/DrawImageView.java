/*
 * A custom ImageView that paints a fixed banner: a gradient band near the bottom, a red label and
 * an icon on that band, and a scaled logo centred vertically at the left. Touches that land in the
 * band are reported to a registered listener. Sizes are given in dp and converted with dipToPx.
 * The touch test uses the same band bounds as the drawing, so the two must change together.
 */
package com.velmelix.webview.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.velmelix.webview.R;

@SuppressLint("AppCompatCustomView")
public class DrawImageView extends ImageView {

    public final Paint paint;//画图画笔
    public final Context context;
    public OnRegionClickListener listener;//点击事件监听器
    public DrawImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //使用软件绘制层
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true); // 设置抗锯齿有效
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * 由dp转为px
     */
    public static int dipToPx(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 2.75, 50 dp is 137.5 + 0.5, which gives 138 px.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * 缩放图片
     * @param bmp
     * @param newWidth
     * @param newHeight
     */
    public Bitmap scaleBitmap(Bitmap bmp, int newWidth, int newHeight) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // The x and y factors are separate, so the aspect ratio is not kept: scaling 400×200 to
        // 30×20 uses factors 0.075 and 0.1.
        float scaleWidth = ((float) newWidth) / w;
        float scaleHeight = ((float) newHeight) / h;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

        return bmp;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the view shows only what this method paints.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        Paint p2 = new Paint();
        p2.setStrokeWidth(dipToPx(context, 50));
        p2.setAntiAlias(true);
        p2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        Shader mShader;
        // The gradient runs from the right edge to the left, so the first colour sits at the
        // right. CLAMP holds the end colours beyond both ends.
        mShader = new LinearGradient(getWidth(), 0, 0, 0, context.getResources().getColor(R.color.colorCCF5CF28), context.getResources().getColor(R.color.colorCCB99600),
                Shader.TileMode.CLAMP);
        // The 50 dp stroke is centred at the height minus 100 dp, so it covers the height minus
        // 125 dp to the height minus 75 dp, which is the band onTouchEvent tests.
        p2.setShader(mShader);
        //画渐变线
        canvas.drawLine(0, getHeight() - dipToPx(context, 100), getWidth(), getHeight() - dipToPx(context, 100), p2);
        //画入口按钮
        paint.setColor(getResources().getColor(R.color.textRed));
        paint.setTextSize(dipToPx(context, 18));
        canvas.drawText("站外引导系统  ＞", dipToPx(context, 120), getHeight() - dipToPx(context, 95), paint);
        // The join icon is scaled to 30×20 dp, with its top at the height minus 111 dp, so it
        // spans the label baseline at the height minus 95 dp.
        canvas.drawBitmap(scaleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.join), dipToPx(context, 30), dipToPx(context, 20)), dipToPx(context, 80), getHeight() - dipToPx(context, 111), paint);
        //画背景图
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        // The logo is half the view width at a 2.5:1 ratio; for example, a width of 1000 gives
        // 500×200. It is drawn 10 dp from the left and centred vertically.
        logo = scaleBitmap(logo, getWidth() / 2, (int) ((getWidth() / 2) / 2.5));
        canvas.drawBitmap(logo, dipToPx(context, 10), getHeight() / 2 - logo.getHeight() / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("onTouchEvent", ">>>>" + event.getAction());
        float x = event.getX();
        float y = event.getY();
        Log.e("onTouchEvent", "点击的坐标范围: [X:" + x + ";Y:" + y + "]");
        int ix = Float.valueOf(x).intValue();
        int iy = Float.valueOf(y).intValue();
        // The listener must be set through setOnClickMyView before any touch lands in this band.
        if ((getHeight() - dipToPx(context, 75)) > y && (getHeight() - dipToPx(context, 125)) < y) {
            //需要实现的功能函数
            listener.onRegionClick();
        }
        // Returning false on the down event means no later events of that gesture reach this view,
        // so the listener fires from the down event.
        return false;
    }

    public void setOnClickMyView(OnRegionClickListener listeners){
        this.listener = listeners;
    }

    public interface OnRegionClickListener{
        //定义一个点击某个点时候需要处理的方法
        void onRegionClick();
    }
}
