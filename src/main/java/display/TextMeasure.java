package display;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Size in pixels of a text drawn with a given paint.
 */
public class TextMeasure {

    public static int getTextWidth(Paint paint, String text) {
        return (int) Math.ceil(paint.measureText(text));
    }

    public static int getTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }
}
