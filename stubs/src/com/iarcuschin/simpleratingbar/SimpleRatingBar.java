package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the SimpleRatingBar library (com.iarcuschin:simpleratingbar), which no registry
 * serves. Only what the app calls: a row of stars showing a rating (fractions fill part of a
 * star), set with setRating or by a touch, which the listener hears with fromUser true.
 */
public class SimpleRatingBar extends View {
    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    private static final int FILL_COLOR = Color.parseColor("#FFC107");
    private static final int BORDER_COLOR = Color.parseColor("#FFA000");

    private int numberOfStars = 5;
    private float stepSize = 0.1f;
    private float rating;
    private OnRatingBarChangeListener listener;
    private final float starSize;
    private final float starSpacing;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    /**
     * This stub reads none of the library's srb_ XML attributes from attrs, so star count, rating,
     * step size, star size and colours keep the fixed defaults set here, whereas the library takes
     * them from the layout.
     */
    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        starSize = 24 * density;
        starSpacing = 4 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(FILL_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(BORDER_COLOR);
    }

    public void setNumberOfStars(int numberOfStars) {
        this.numberOfStars = numberOfStars;
        requestLayout();
    }

    public void setStepSize(float stepSize) {
        this.stepSize = stepSize;
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Kept between 0 and the number of stars.
     */
    public void setRating(float rating) {
        setRating(rating, false);
    }

    private void setRating(float rating, boolean fromUser) {
        this.rating = Math.max(0, Math.min(numberOfStars, rating));
        invalidate();
        if (listener != null) {
            listener.onRatingChanged(this, this.rating, fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float stars = (event.getX() - getPaddingLeft()) / (starSize + starSpacing);
            setRating((float) Math.ceil(stars / stepSize) * stepSize, true);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (numberOfStars * starSize + (numberOfStars - 1) * starSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        for (int i = 0; i < numberOfStars; i++) {
            buildStar(left, top);
            float filled = Math.max(0, Math.min(1, rating - i));
            if (filled > 0) {
                canvas.save();
                canvas.clipRect(left, top, left + starSize * filled, top + starSize);
                canvas.drawPath(starPath, fillPaint);
                canvas.restore();
            }
            canvas.drawPath(starPath, borderPaint);
            left += starSize + starSpacing;
        }
    }

    private void buildStar(float left, float top) {
        starPath.reset();
        float centerX = left + starSize / 2;
        float centerY = top + starSize / 2;
        float outer = starSize / 2;
        float inner = outer * 0.4f;
        for (int point = 0; point < 10; point++) {
            double angle = Math.PI / 5 * point - Math.PI / 2;
            float radius = point % 2 == 0 ? outer : inner;
            float x = (float) (centerX + radius * Math.cos(angle));
            float y = (float) (centerY + radius * Math.sin(angle));
            if (point == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
