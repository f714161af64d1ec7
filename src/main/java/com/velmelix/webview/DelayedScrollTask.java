package com.velmelix.webview;

/**
 * Posted from onScroll and run after the delay to fade out the activity's scroll hint.
 */
public class DelayedScrollTask implements Runnable {
    public final ListScrollListener listener;

    public DelayedScrollTask(ListScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.fadeOutView(listener.imageView);
    }
}
