/*
 * Lets the user drag a view by writing x and y into layout params that keep it centred under the
 * finger and inside a bounding rectangle. onTouch records the start point on ACTION_DOWN and hands
 * MOVE events to moveView once the finger passes the touch slop. DragStartListener fires once per
 * gesture when dragging begins. On UP or CANCEL the view is placed one last time and resetState
 * clears the gesture. A new position shows only after dragView.requestLayout.
 */
package app.scoring;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;

import androidx.core.view.MotionEventCompat;

public class DragTouchListener implements View.OnTouchListener {
    /**
     * Subtracted from y only after clamping, so the limits apply in raw coordinates and offsetY
     * shifts only the value stored in layoutParams.
     */
    public int offsetY;
    /**
     * Compared directly with raw screen coordinates in moveView, so it must be in the same space
     * as getRawX and getRawY.
     */
    public Rect bounds;
    public View dragView;
    public AbsoluteLayout.LayoutParams layoutParams;
    public int leftMargin;
    public int topMargin;
    public int rightMargin;
    public int bottomMargin;

    // The active pointer is the one currently moving our object.
    public int activePointerId;
    public float downRawX;
    public float downRawY;

    // We use touchSlop to know when we started dragging.
    // The user needs to drag far enough for us to know he his dragging for real.
    public int touchSlop;
    public boolean dragging = false;

    public interface DragStartListener {
        void onDragStart();
    }

    public DragStartListener listener;

    public DragTouchListener(Context context, Rect bounds, View dragView, AbsoluteLayout.LayoutParams layoutParams, int offsetY, int margin) {
        this.bounds = bounds;
        this.dragView = dragView;
        this.layoutParams = layoutParams;
        this.offsetY = offsetY;
        new DecelerateInterpolator();
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.bottomMargin = margin;
        this.leftMargin = margin;
        this.rightMargin = margin;
        this.topMargin = margin;
    }

    /**
     * 按触摸位置移动视图并限制在边界内，未超过滑动阈值时返回false
     */
    public final boolean moveView(View view, MotionEvent ev) {
        final float rawX = ev.getRawX();
        final float rawY = ev.getRawY();

        final float rawDeltaX = rawX - downRawX;
        final float rawDeltaY = rawY - downRawY;

        // Until dragging starts, a move shorter than touchSlop on both axes is ignored; once
        // dragging is true, every move goes through.
        if (!dragging && Math.abs(rawDeltaX) < touchSlop && Math.abs(rawDeltaY) < touchSlop) {
            return false;
        }

        // Calculate the pivot point.
        int newX = (int) rawX - dragView.getWidth() / 2;
        int newY = (int) rawY - dragView.getHeight() / 2;

        // Calculate the out rect.
        int outLeft = bounds.left + leftMargin;
        int outTop = bounds.top + topMargin;
        int outRight = bounds.right - rightMargin - dragView.getWidth();
        int outBottom = bounds.bottom - bottomMargin - dragView.getHeight();

        // The position is clamped to the inset bounds. With bounds 0..1000, margin 10, view width
        // 100 and rawX 30, newX is 30-50=-20 and is raised to 10; rawX 990 gives 940, which is cut
        // to 890. If the bounds are narrower than the view plus its margins, min runs last, so
        // outRight wins.
        newX = Math.min(Math.max(newX, outLeft), outRight);
        newY = Math.min(Math.max(newY, outTop), outBottom);

        layoutParams.x = newX;
        layoutParams.y = newY - offsetY;
        return true;
    }

    public final void resetState() {
        activePointerId = -1;
        downRawX = -1;
        downRawY = -1;
        dragging = false;
    }

    public void setListener(DragStartListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Find the index of the active pointer and fetch its position
                if (activePointerId >= 0) {
                    final int pointerId = activePointerId;
                    // A MOVE event's action index carries no pointer bits, so this compares the
                    // pointer at index 0 with the one recorded on ACTION_DOWN.
                    final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                    final int pId = MotionEventCompat.getPointerId(ev, pointerIndex);

                    if (pId == pointerId) {
                        if (moveView(view, ev)) {
                            // dragging is still false here only on the first accepted move, so
                            // onDragStart fires once per gesture.
                            if (!dragging && this.listener != null) {
                                this.listener.onDragStart();
                            }
                            dragView.requestLayout();
                            dragging = true;
                            return true;
                        }
                    }
                }
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (activePointerId >= 0) {
                    if (dragging) {
                        // The event is rewritten as CANCEL and moveView runs once more to place
                        // the view at the lift point; the slop check is skipped because dragging
                        // is true.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        moveView(view, ev);
                        dragView.requestLayout();
                        int cW = (bounds.width() - dragView.getWidth()) / 2;
                        int curCenterX = layoutParams.x;
                    }
                }
                // Sets activePointerId to -1, so later MOVE events are ignored until the next
                // ACTION_DOWN.
                resetState();
                break;
            }
        }
        return false;

    }


}
