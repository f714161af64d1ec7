package com.velmelix.webview;

/**
 * Posted from onScroll and run after the delay to refresh the activity's screenshot.
 */
public class DelayedScrollTask implements Runnable {
    public final ListScrollListener listener;

    public DelayedScrollTask(ListScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        OsceNowScoresPreviousNextActivity.refreshScreenshot(listener.activity, listener.imageView);
    }
}
