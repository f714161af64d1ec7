/*
 * Builds a rectangle drawable filled with one colour, with the given text in white drawn centred
 * on it. The text is set through the builder and can't change afterwards. The font size is
 * optional.
 */
package app.scoring;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * Drawable of a text (e.g. the last character of a name) centred on a rectangle of one colour,
 * made through builder().beginConfig().fontSize(px).endConfig().build(text, color).
 */
public class TextIcon extends ShapeDrawable {
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final String text;

    public TextIcon(Builder builder) {
        super(new RectShape());
        // No size of its own: an ImageView stretches it over its whole area.
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
        text = builder.text;
        getPaint().setColor(builder.color);
        textPaint.setColor(Color.WHITE);
        // The builder's default of -1 means no size was given, so the paint keeps its default text
        // size.
        if (builder.fontSize > 0) {
            textPaint.setTextSize(builder.fontSize);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (text == null) {
            return;
        }
        Rect r = getBounds();
        // Sets the baseline so the glyphs sit centred vertically. ascent is negative, so with
        // ascent -30 and descent 8 the baseline is centerY + 11.
        canvas.drawText(text, r.centerX(), r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    public static class Builder {
        public String text;
        public int color;
        public int fontSize = -1;

        /**
         * beginConfig and endConfig return the same builder and change nothing. They only frame
         * the chained settings.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder fontSize(int size) {
            fontSize = size;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        /**
         * Text and colour go into the builder's fields before the TextIcon copies them, so each
         * build overwrites what an earlier build left there.
         */
        public TextIcon build(String text, int color) {
            this.text = text;
            this.color = color;
            return new TextIcon(this);
        }
    }
}
