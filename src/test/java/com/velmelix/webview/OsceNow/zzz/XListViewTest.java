package com.velmelix.webview.OsceNow.zzz;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The lists of mark sheets, scored records and written exams rest on these rules: the refresh
 * header is row 0, so data row i is list position i + 1; a refresh or load-more runs once until
 * it is stopped; with pull-load off nothing loads and the caller's footer hint stays.
 */
@RunWith(RobolectricTestRunner.class)

public class XListViewTest {
    private XListView listView;
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        listView = new XListView(activity, null);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c")));
        activity.setContentView(listView);
        listView.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
    }

    @Test
    public void dataRowsStartAtPositionOne() {
        assertEquals(1, listView.getHeaderViewsCount());
        assertEquals("a", listView.getItemAtPosition(1));
    }

    @Test
    public void loadMoreRunsOnceUntilStopped() {
        listView.footerView.performClick();
        listView.footerView.performClick();
        assertEquals(1, loads);
        assertEquals("正在加载...", listView.footerView.hintView.getText().toString());
        listView.stopLoadMore();
        assertEquals("查看更多", listView.footerView.hintView.getText().toString());
        listView.footerView.performClick();
        assertEquals(2, loads);
    }

    @Test
    public void pullLoadOffKeepsCallerHint() {
        listView.setPullLoadEnable(false);
        listView.footerView.hintView.setText("~~暂无评分表~~");
        listView.footerView.performClick();
        listView.stopLoadMore();
        assertEquals(0, loads);
        assertEquals("~~暂无评分表~~", listView.footerView.hintView.getText().toString());
    }

    @Test
    public void pullingHeaderDownRefreshesUntilStopped() {
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 400);
        touch(MotionEvent.ACTION_MOVE, 800);
        touch(MotionEvent.ACTION_UP, 800);
        assertEquals(1, refreshes);
        assertEquals("正在加载...", listView.headerView.hintView.getText().toString());
        listView.stopRefresh();
        assertEquals(0, listView.headerView.getVisibleHeight());
        assertEquals("下拉刷新", listView.headerView.hintView.getText().toString());
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        listView.onTouchEvent(event);
        event.recycle();
    }
}
