package com.velmelix.webview;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import app.common.LogTags;

public class ScoreActivity$ScrollListener implements AbsListView.OnScrollListener {
    public final ScoreActivity activity;
    public final ImageView imageView;
    public boolean loadPending;
    public int lastVisiblePosition;

    public ScoreActivity$ScrollListener(ScoreActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
        this.loadPending = false;
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.i("onScroll", "firstVisibleItem" + firstVisibleItem + "lastVisibleItemPosition" + this.lastVisiblePosition + "visibleItemCount" + visibleItemCount + "totalItemCount" + totalItemCount);
        // The image view shows only while the list holds more items than fit on screen.
        if (visibleItemCount < totalItemCount) {
            Log.i("ss", "没有一次显示完");
            this.imageView.setVisibility(View.VISIBLE);
        } else {
            Log.i("ss", "一次显示完了");
            this.imageView.setVisibility(View.GONE);
        }
        // lastVisiblePosition is updated on every callback that passes this check. So a task is
        // posted for each step where the first visible item moves past the previous one.
        if (ScoreActivity.isSpeechEnabled(this.activity) && !this.loadPending) {
            // scrolled further down: run the delayed task after two seconds
            if (firstVisibleItem > this.lastVisiblePosition) {
                new Handler().postDelayed(new ScoreActivity$ScrollListener$DelayedScrollTask(this), 2000L);
            }
            this.lastVisiblePosition = firstVisibleItem;
            this.loadPending = false;
        }
        // The saving flag mirrors whether the list is at its top.
        if (firstVisibleItem == 0) {
            ScoreActivity.setSaving(this.activity, true);
        } else {
            ScoreActivity.setSaving(this.activity, false);
        }
        // When leaving the top while loaded, item 1 is selected and loaded is cleared. It fires
        // once per departure.
        if (firstVisibleItem != 0) {
            ScoreActivity.setOffline(this.activity, true);
            if (ScoreActivity.isLoaded(this.activity)) {
                Log.i("bbb", "onTouch2");
                ScoreActivity.selectItem(this.activity, 1);
                ScoreActivity.setLoaded(this.activity, false);
                ScoreActivity.setOffline(this.activity, false);
            }
        }
        // Saving was just set from firstVisibleItem == 0. Reaching the top while not loaded
        // selects item 0 once and sets loaded, toggling with the branch above.
        if (ScoreActivity.isSaving(this.activity) && !ScoreActivity.isLoaded(this.activity)) {
            boolean saving = ScoreActivity.isSaving(this.activity);
            Log.i(LogTags.TAG, "hanerView1" + saving);
            ScoreActivity.selectItem(this.activity, 0);
            ScoreActivity.setLoaded(this.activity, true);
            ScoreActivity.setSaving(this.activity, false);
        }
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            ScoreActivity.getScoreList(this.activity).getLastVisiblePosition();
            ScoreActivity.getScoreList(this.activity).getCount();
            ScoreActivity.getScoreList(this.activity).getFirstVisiblePosition();
        }
    }
}
