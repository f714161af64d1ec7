package cn.king.swipelibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the swipe-to-reveal row library (cn.king.swipelibrary), which no registry serves.
 * Only what the app calls: a row whose last child (the surface) is dragged to the left to show
 * the first child (the buttons behind it). Released past half of the buttons' width it stays
 * open, otherwise it springs back; close() slides it shut.
 */
public class SwipeLayout extends FrameLayout {
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View surface() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private int revealWidth() {
        return getChildAt(0).getWidth();
    }

    public void close() {
        View surface = surface();
        if (surface != null) {
            surface.animate().translationX(0).setDuration(200).start();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (surface() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startTranslation = surface().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View surface = surface();
        if (surface == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startTranslation = surface.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float translation = startTranslation + event.getX() - downX;
                surface.setTranslationX(Math.max(-revealWidth(), Math.min(0, translation)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (surface.getTranslationX() < -revealWidth() / 2f) {
                    surface.animate().translationX(-revealWidth()).setDuration(200).start();
                } else {
                    close();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
