/*
 * Turns two-finger pinch gestures on a view into repeated onZoomIn and onZoomOut calls that
 * subclasses implement. The constructor installs the touch listener, which replaces any listener
 * the view already had. mode tracks the gesture: 0 is idle, 1 is one finger down and 2 is
 * pinching.
 */
package app.scoring;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 多指缩放工具
 */
public abstract class PinchZoomHelper<V extends View> {
    public V view;
    public float startDistance;// 开始距离
    public int mode = 0;// 初始状态

    public PinchZoomHelper(V view) {
        this.view = view;
        this.setupTouchListener();
    }

    /**
     * 设置设触摸监听器
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void setupTouchListener(){
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // 主点按下
                    case MotionEvent.ACTION_DOWN:
                        mode = 1;
                        break;
                    // 副点按下
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // spacing is the distance between the first two pointers, so (0,0) and
                        // (30,40) give 50. A starting distance of 10 pixels or less leaves pinch
                        // mode off.
                        startDistance = spacing(event);
                        if (startDistance > 10f) {
                            mode = 2;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        // Lifting any finger ends the pinch, even if two others are still down.
                        mode = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == 2) {
                            float endDistance = spacing(event);
                            // Each move is compared with the distance at the second touch, not
                            // with the previous move. The same callback therefore fires on every
                            // move while the fingers stay wider, or narrower, than at the start.
                            if (endDistance > startDistance) {
                                onZoomIn();
                            }
                            if (endDistance < startDistance) {
                                onZoomOut();
                            }
                        }
                        break;
                }
                // Returning false leaves the events to the view's own handling.
                return false;
            }

            public final float spacing(MotionEvent event) {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }
        });
    }

    /**
     * 放大
     */
    public abstract void onZoomIn();

    /**
     * 缩小
     */
    public abstract void onZoomOut();
}
