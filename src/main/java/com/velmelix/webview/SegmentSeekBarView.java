package com.velmelix.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.tormeza.model.MarkSheet;

import app.scoring.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Score input row for one item of one student, inflated from the row layouts. Flags 0 (minus /
 * score / plus over a SeekBar) and 2 (score with a yes/no toggle) are built as in
 * SegmentSeekBarViewForNewGroup; flag 1 is a rating bar with one star per item_detail_list entry,
 * where k stars give the k-th entry's score. Changes are reported without a column number.
 */
public class SegmentSeekBarView extends SegmentSeekBarViewForNewGroup {
    public SimpleRatingBar rateBar;
    public int builtFlag = -1;
    public MarkSheet.children_item builtItem;

    public interface OnSegmentClickListener {
        void onSegmentClick(int groupId, int childId, View v, HashMap<String, Object> totalAttr);
    }

    public SegmentSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readScoreMode();
        // The parent's callbacks pass the Integer tag on as a column number; one student is column 0.
        setTag(0);
    }

    public void setOnSegmentViewClickListener(final OnSegmentClickListener listener) {
        setOnSegmentViewClickListener(new SegmentClickListener() {
            @Override
            public void onSegmentClick(int groupId, int childId, View v, HashMap<String, Object> totalAttr, int number) {
                listener.onSegmentClick(groupId, childId, v, totalAttr);
            }
        });
    }

    public SimpleRatingBar getRateBar() {
        return rateBar;
    }

    /**
     * Builds the row for the current flag. A recycled row bound again to the same flag and item
     * keeps its views, so a toggle set again to the state it has does not report a change again.
     */
    @Override
    public void buildContent() {
        if (flag == builtFlag && childrenItem == builtItem) {
            return;
        }
        builtFlag = flag;
        builtItem = childrenItem;
        removeAllViews();
        if (flag == 1) {
            buildRating();
        } else {
            super.buildContent();
        }
    }

    public final void buildRating() {
        setOrientation(VERTICAL);
        scoreView = new TextView(getContext());
        scoreView.setTextSize(12);
        scoreView.setPadding(20, 0, 20, 0);
        scoreView.setTextColor(getResources().getColor(R.color.green));
        detailView = new TextView(getContext());
        rateBar = new SimpleRatingBar(getContext());
        rateBar.setNumberOfStars(childrenItem.item_detail_list.size());
        rateBar.setStepSize(1);
        // An unrated item shows full stars unless modelValue is "1", as the item starts at full marks.
        if (childrenItem.rating.equals("-1")) {
            if (!modelValue.equals("1")) {
                rateBar.setRating(childrenItem.item_detail_list.size());
            }
        } else {
            rateBar.setRating(Float.parseFloat(childrenItem.rating));
        }
        rateBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar bar, float rating, boolean fromUser) {
                if (!fromUser || rating < 1) {
                    return;
                }
                MarkSheet.detail_item detail = childrenItem.item_detail_list.get((int) rating - 1);
                scoreView.setText(detail.MSIRD_Score);
                if (detail.MSIRD_Score.equals(childrenItem.MSI_Score)) {
                    scoreView.setTextColor(getResources().getColor(R.color.green));
                } else {
                    scoreView.setTextColor(getResources().getColor(R.color.red));
                }
                try {
                    detailView.setText(URLDecoder.decode(detail.MSIRD_Item, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (segmentClickListener != null) {
                    HashMap<String, Object> totalAttrs = new HashMap<String, Object>();
                    totalAttrs.put("totalScore", detail.MSIRD_Score);
                    totalAttrs.put("rating", String.valueOf((int) rating));
                    totalAttrs.put("detailContent", detailView.getText().toString());
                    segmentClickListener.onSegmentClick(groupId, childId, bar, totalAttrs, (int) (getTag()));
                }
            }
        });
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(rateBar);
        row.addView(scoreView);
        addView(row);
        addView(detailView);
        ViewUtils.adaptLayout(this, true);
    }
}
