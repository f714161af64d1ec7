/*
 * Image span that holds its drawable only through a weak reference and draws it vertically
 * centered on the line's text rather than sitting on the baseline. getSize widens the line's font
 * metrics so the whole image fits around the text's center, and draw translates the canvas to the
 * matching offset.
 */
package app.score;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class WeakImageSpan extends ImageSpan {
    /**
     * Cache that the garbage collector may clear; loadDrawable refills it.
     */
    public WeakReference drawableRef;
    public WeakImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    public final Drawable loadDrawable() {
        // Reuses the cached drawable while it is still reachable; otherwise it fetches a fresh one
        // from getDrawable and wraps it again.
        Drawable d = (drawableRef != null) ? ((Drawable) drawableRef.get()) : null;
        if (d == null) {
            d = getDrawable();
            // make a weak reference to the drawable
            drawableRef = new WeakReference(d);
        }
        return d;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = loadDrawable();
        // save and restore keep the translation from carrying over into later drawing on the
        // canvas.
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The text center is y + descent - (descent - ascent)/2, and half the image height is then
        // subtracted: with y 100, ascent -30, descent 10 and a 40-pixel image whose bounds start
        // at zero, the center is 90 and the image spans 70 to 110.
        int tranY = y + fm.descent - (fm.descent - fm.ascent) / 2 - (drawable.getBounds().bottom - drawable.getBounds().top) / 2;
        canvas.translate(x, tranY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        // fm is null when only the width is requested, and the metrics are left alone in that
        // case.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            int drHeight = rect.bottom - rect.top;
            // For example, ascent -30 and descent 10 give a center of -10; a 60-pixel image then
            // sets ascent and top to -40, and descent and bottom to 20.
            int centerY = fmPaint.ascent + fontHeight / 2;
            fm.ascent = centerY - drHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drHeight / 2;
            fm.descent = fm.bottom;
        }
        // The width returned is the bounds' right edge, which equals the image width when the
        // bounds start at zero.
        return rect.right;
    }
}
