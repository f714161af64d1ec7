/*
 * Implements pull-to-refresh and load-more by handling touch events itself. onTouchEvent keeps the
 * previous finger position in lastY, grows the header's visible height while the list is at its
 * top, and sums upward pulls at the bottom in pullUpDistance; on release it starts a refresh,
 * collapses the header, or starts a load. initView builds the header and footer in code and makes
 * the list its own scroll listener, passing events on to any listener a caller sets. The busy
 * flags pullRefreshing and pullLoading hold off further requests until stopRefresh or stopLoadMore
 * clears them.
 */
package com.velmelix.webview.OsceNow.zzz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more. The refresh header is the list's first row, so
 * adapter positions run one ahead of the data. Pulling the header down past its height and letting
 * go calls onRefresh; pulling up at the end, tapping the footer, or (with auto-load) stopping a
 * scroll on the last row calls onLoadMore. Each stays busy until stopRefresh / stopLoadMore.
 * With pull-load off the footer stays as it is, so callers may show their own hint text in it.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    // 下拉距离按此比例缩小
    public static final float OFFSET_RADIO = 1.8f;
    // 上拉超过此距离(px)松开即加载更多
    public static final int PULL_LOAD_MORE_DELTA = 50;

    public HeaderView headerView;
    public FooterView footerView;
    public OnXListViewListener listViewListener;
    /**
     * Caller's listener; the list itself stays the registered one and forwards both callbacks to
     * it.
     */
    public OnScrollListener scrollListener;

    public boolean enablePullRefresh = true;
    public boolean pullRefreshing = false;
    public boolean enablePullLoad = true;
    public boolean enableAutoLoad = false;
    public boolean pullLoading = false;

    /**
     * -1 means no reference point; the next event sets one, so the first move after a pointer
     * change has a delta of 0.
     */
    public float lastY = -1;
    /**
     * Upward drag at the list end in px, already divided by OFFSET_RADIO; reset on each touch down
     * and on release.
     */
    public float pullUpDistance = 0;

    public interface OnXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        // Goes to super because the override below only stores a caller's listener; the list must
        // get scroll events itself for auto-load.
        super.setOnScrollListener(this);
        headerView = new HeaderView(context);
        // Added as not selectable, with a zero-height container, so the header takes no space
        // until pulled.
        addHeaderView(headerView, null, false);
        footerView = new FooterView(context);
        addFooterView(footerView, null, false);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    public void setXListViewListener(OnXListViewListener listener) {
        listViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // Only the header content is hidden; the drag in onTouchEvent is gated by the flag.
        headerView.content.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        // When off, every load path (footer tap, pull-up, auto-load) returns early in
        // startLoadMore.
        enablePullLoad = enable;
    }

    public void setAutoLoadEnable(boolean enable) {
        enableAutoLoad = enable;
    }

    public void setFooterVisibility(boolean visible) {
        footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime(String time) {
        headerView.timeView.setText(time);
    }

    public void stopRefresh() {
        // Collapses the header to zero height; a call while not refreshing does nothing, so extra
        // calls change nothing.
        if (pullRefreshing) {
            pullRefreshing = false;
            headerView.setState(HeaderView.STATE_NORMAL);
            headerView.setVisibleHeight(0);
        }
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            // setLoading(false) keeps any hint text a caller set while loading.
            footerView.setLoading(false);
        }
    }

    public final void startRefresh() {
        pullRefreshing = true;
        headerView.setState(HeaderView.STATE_REFRESHING);
        // The header is pinned at exactly its content height, so hint and spinner stay in view
        // while the listener works.
        headerView.setVisibleHeight(headerView.contentHeight());
        if (listViewListener != null) {
            listViewListener.onRefresh();
        }
    }

    public final void startLoadMore() {
        // One request at a time: a load is refused while another load or a refresh is running.
        if (!enablePullLoad || pullLoading || pullRefreshing) {
            return;
        }
        pullLoading = true;
        footerView.setLoading(true);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event after a reset seeds lastY, so its own delta is 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pullUpDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive delta is a downward move since the previous event.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header grows only at the top of the list; once partly open it also follows
                // upward moves, shrinking it. Finger travel is divided by 1.8, e.g. a 90 px drag
                // opens 50 px.
                if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
                        && (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
                    headerView.setVisibleHeight((int) (headerView.getVisibleHeight() + deltaY / OFFSET_RADIO));
                    // Beyond the content height the hint switches to release-to-refresh, e.g. 120
                    // px visible over 100 px of content gives STATE_READY.
                    headerView.setState(headerView.getVisibleHeight() > headerView.contentHeight()
                            ? HeaderView.STATE_READY : HeaderView.STATE_NORMAL);
                    // Keeps the header row at the top while its height changes; returning true
                    // keeps ListView from also scrolling on this move.
                    setSelection(0);
                    return true;
                }
                // getCount includes header and footer, so this checks that the footer row is
                // visible; e.g. a 90 px pull-up adds 50.
                if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    pullUpDistance -= deltaY / OFFSET_RADIO;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A second finger drops the reference, so the next move starts again from a delta
                // of 0 instead of jumping.
                lastY = -1;
                break;
            default:
                // Up, cancel and every other action end the gesture.
                lastY = -1;
                // Released beyond the content height starts a refresh; a shorter pull, e.g. 80 px
                // over 100 px of content, collapses to 0.
                if (!pullRefreshing && headerView.getVisibleHeight() > 0) {
                    if (enablePullRefresh && headerView.getVisibleHeight() > headerView.contentHeight()) {
                        startRefresh();
                    } else {
                        headerView.setState(HeaderView.STATE_NORMAL);
                        headerView.setVisibleHeight(0);
                    }
                }
                // Needs more than 50 px of scaled pull and the footer still visible at release;
                // startLoadMore may still refuse.
                if (pullUpDistance > PULL_LOAD_MORE_DELTA && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                pullUpDistance = 0;
                break;
        }
        // Every event not taken by the header drag reaches ListView's own scrolling.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
        // Auto-load fires when scrolling comes to rest with the footer row as the last visible
        // row.
        if (enableAutoLoad && scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * First row of the list: a hint and the last refresh time, shown as far as it is pulled down.
     */
    public static class HeaderView extends LinearLayout {
        public static final int STATE_NORMAL = 0;
        public static final int STATE_READY = 1;
        public static final int STATE_REFRESHING = 2;

        public LinearLayout container;
        public LinearLayout content;
        public TextView hintView;
        public TextView timeView;
        public ProgressBar progressBar;

        public HeaderView(Context context) {
            super(context);
            container = new LinearLayout(context);
            container.setGravity(Gravity.BOTTOM);
            // The container starts at height 0 and its layout height is the visible height;
            // Gravity.BOTTOM shows the content's lower part first as it opens.
            addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
            content = new LinearLayout(context);
            content.setGravity(Gravity.CENTER);
            // 10 dp in pixels; e.g. density 2 gives 20 px padding and a 60 px spinner.
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            content.setPadding(0, padding, 0, padding);
            progressBar = new ProgressBar(context);
            progressBar.setVisibility(View.GONE);
            content.addView(progressBar, new LayoutParams(padding * 3, padding * 3));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setGravity(Gravity.CENTER);
            hintView = new TextView(context);
            hintView.setText("下拉刷新");
            texts.addView(hintView);
            LinearLayout timeRow = new LinearLayout(context);
            TextView timeLabel = new TextView(context);
            timeLabel.setText("上次更新时间：");
            timeLabel.setTextSize(12);
            timeRow.addView(timeLabel);
            timeView = new TextView(context);
            timeView.setTextSize(12);
            timeRow.addView(timeView);
            texts.addView(timeRow);
            content.addView(texts);
            container.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        /**
         * Measures without constraints when layout has not run yet, so the pull threshold is known
         * before the header was ever shown; later calls reuse that height.
         */
        public final int contentHeight() {
            if (content.getMeasuredHeight() == 0) {
                content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            return content.getMeasuredHeight();
        }

        public final int getVisibleHeight() {
            // Reads the layout param, so it returns the latest setVisibleHeight value even before
            // the next layout pass.
            return container.getLayoutParams().height;
        }

        public final void setVisibleHeight(int height) {
            LayoutParams lp = (LayoutParams) container.getLayoutParams();
            // Negatives clamp to 0, so dragging up past closed leaves the header shut, e.g. 10 +
            // (-36 / 1.8) = -10 becomes 0.
            lp.height = Math.max(height, 0);
            container.setLayoutParams(lp);
        }

        public final void setState(int state) {
            // Any state other than READY or REFRESHING shows the pull-down hint.
            progressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
            if (state == STATE_READY) {
                hintView.setText("松开刷新数据");
            } else if (state == STATE_REFRESHING) {
                hintView.setText("正在加载...");
            } else {
                hintView.setText("下拉刷新");
            }
        }
    }

    /**
     * Last row of the list: the load-more hint, which callers may replace with their own text.
     */
    public static class FooterView extends LinearLayout {
        public LinearLayout content;
        public TextView hintView;
        public ProgressBar progressBar;

        public FooterView(Context context) {
            super(context);
            content = new LinearLayout(context);
            content.setGravity(Gravity.CENTER);
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            content.setPadding(0, padding, 0, padding);
            progressBar = new ProgressBar(context);
            progressBar.setVisibility(View.GONE);
            content.addView(progressBar, new LayoutParams(padding * 3, padding * 3));
            hintView = new TextView(context);
            hintView.setText("查看更多");
            content.addView(hintView);
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        /**
         * A list row keeps its place even when gone, so the content is hidden instead and the row
         * shrinks to nothing.
         */
        @Override
        public void setVisibility(int visibility) {
            // Before content exists the call falls through to the view itself.
            if (content != null) {
                content.setVisibility(visibility);
            } else {
                super.setVisibility(visibility);
            }
        }

        /**
         * Ending a load puts back "查看更多" only if no caller has replaced the loading text.
         */
        public final void setLoading(boolean loading) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            if (loading) {
                hintView.setText("正在加载...");
            } else if (hintView.getText().toString().equals("正在加载...")) {
                hintView.setText("查看更多");
            }
        }
    }
}
