package com.velmelix.webview.tools.HorizontalScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of views from an adapter that scrolls sideways. A tap on an item is reported with its
 * position; the listener may be set before or after the adapter.
 */
public class MyHorizontalScrollVeiw extends HorizontalScrollView {
    public LinearLayout container;
    public ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public MyHorizontalScrollVeiw(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    /**
     * Replaces the row with one view per adapter item.
     */
    public void setAdapter(Adapter adapter) {
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View view = adapter.getView(i, null, container);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
            container.addView(view);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }
}
