/*
 * Reacts to scrolling of the activity's list. It shows the scroll-hint image only when the list
 * does not fit on screen, and it schedules the hint's fade-out after a forward scroll. It also
 * sets the activity's previous-control visibility and hint flags through static accessors. Those
 * activity fields are the shared state, and each onScroll call rewrites them in a fixed order, so
 * later steps override earlier ones.
 */
package com.velmelix.webview;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import app.common.LogTags;

public class ListScrollListener implements AbsListView.OnScrollListener {

    /**
     * Starts at 0, so the first scroll away from item 0 counts as forward.
     */
    public int lastFirstVisibleItem;
    public final OsceNowScoresPreviousNextActivity activity;
    public final ImageView imageView;

    /**
     * Gates the forward-scroll block; the constructor and that block both set it to false.
     */
    public boolean pendingLoad;

    public ListScrollListener(OsceNowScoresPreviousNextActivity activity, ImageView iv){
        this.activity=activity;
        this.imageView=iv;
        this.pendingLoad=false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.i("onScroll", "firstVisibleItem" + firstVisibleItem + "lastVisibleItemPosition" + lastFirstVisibleItem + "visibleItemCount" + visibleItemCount + "totalItemCount" + totalItemCount);
        // For example, 5 visible of 12 items keeps the hint visible, while 12 of 12 removes it
        // from layout.
        if (visibleItemCount < totalItemCount) {
            Log.i("ss", "没有一次显示完");
            imageView.setVisibility(View.VISIBLE);
        } else {
            Log.i("ss", "一次显示完了");
            imageView.setVisibility(View.GONE);
        }
        // While the scroll hint is still shown, each forward scroll (first visible item grows) posts
        // its fade-out 2 seconds later on this thread's looper.
        if (activity.autoAdvance && !pendingLoad) {
            if (firstVisibleItem > lastFirstVisibleItem) {
                new Handler().postDelayed(new DelayedScrollTask(this), 2000);
            }
            // This is updated only while the hint is shown, so scrolls made after that do not
            // count as forward.
            lastFirstVisibleItem = firstVisibleItem;//记录当前的第一个可见项
            pendingLoad = false; // 重置标志位
        }
        // At the top of the list the previous control is shown, and anywhere else it is hidden.
        if(firstVisibleItem == 0){
            OsceNowScoresPreviousNextActivity.setPreviousVisible(activity,true);
        }else{
            OsceNowScoresPreviousNextActivity.setPreviousVisible(activity,false);
        }
        // Once the list has scrolled off the top, the hint state becomes 1 and the hint is marked
        // not shown. The hand-scrolling flag is turned on and cleared again within the same call.
        if(firstVisibleItem != 0) {
            OsceNowScoresPreviousNextActivity.setHandScrolling(activity, true);
            if (OsceNowScoresPreviousNextActivity.isHandScrolling(activity)) {
                Log.i("bbb", "onTouch2");
                OsceNowScoresPreviousNextActivity.setHintState(activity,1);
                OsceNowScoresPreviousNextActivity.setHintShown(activity,false);
                OsceNowScoresPreviousNextActivity.setHandScrolling(activity,false);
            }
        }
        // This runs last, so when a hint exists and hand scrolling is off, it hides the previous
        // control even at item 0. It also sets the hint state to 0 and the hint to shown.
        if(OsceNowScoresPreviousNextActivity.hasHint(activity)){
            if(!OsceNowScoresPreviousNextActivity.isHandScrolling(activity)){
                Log.i(LogTags.TAG, "hanerView1"+OsceNowScoresPreviousNextActivity.hasHint(activity));
                OsceNowScoresPreviousNextActivity.setHintState(activity,0);
                OsceNowScoresPreviousNextActivity.setHintShown(activity,true);
                OsceNowScoresPreviousNextActivity.setPreviousVisible(activity,false);
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 0 is SCROLL_STATE_IDLE, so the list positions are read only after scrolling has stopped.
        if (scrollState == 0) {
            // 滚动已停止
            int lastVisibleItemPosition = OsceNowScoresPreviousNextActivity.getExpandableListView(activity).getLastVisiblePosition();
            int totalItemCount = OsceNowScoresPreviousNextActivity.getExpandableListView(activity).getCount();
            int firstVisibleItem = OsceNowScoresPreviousNextActivity.getExpandableListView(activity).getFirstVisiblePosition();

        }
    }
}
