package com.velmelix.webview;

/**
 * Posted two seconds after a downward scroll. It passes the listener's image view to onItemClick.
 */
public class ScoreActivity$ScrollListener$DelayedScrollTask implements Runnable {
    public final ScoreActivity$ScrollListener scrollListener;

    public ScoreActivity$ScrollListener$DelayedScrollTask(ScoreActivity$ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        ScoreActivity$ScrollListener scrollListener = this.scrollListener;
        ScoreActivity.onItemClick(scrollListener.activity, scrollListener.imageView);
    }
}
