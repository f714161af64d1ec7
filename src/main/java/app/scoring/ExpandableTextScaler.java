/*
 * Pinch-zoom handler that resizes a fixed set of TextViews together, changing one shared size in
 * sp by a fixed step per zoom event and clamping it to 10–50 sp.
 */
package app.scoring;

import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

public class ExpandableTextScaler extends PinchZoomHelper<ExpandableListView> {
    public float step;
    public float textSize;
    public List<TextView> textViews;
    public ExpandableTextScaler(ExpandableListView view, float step, List<TextView> textViews) {
        super(view);
        this.step = step;
        // Converts the first view's pixel size to sp, e.g. 48 px at scaled density 2 gives 24; an
        // empty list throws here.
        textSize = textViews.get(0).getTextSize() / textViews.get(0).getResources().getDisplayMetrics().scaledDensity;
        // Sizes above 30 sp restart at 20.
        if (textSize>30)
            textSize=20;
       this.textViews=textViews;
    }

    @Override
    public void onZoomOut() {
        textSize = textSize - step;
        // Example: step 2 at size 11 gives 9, which is raised to 10.
        if (textSize < 10) {
            textSize = 10;
        }
        for (int i=0;i<textViews.size();i++){
            textViews.get(i).setTextSize(textSize);
        }
    }

    @Override
    public void onZoomIn() {
        textSize = textSize + step;
        if (textSize > 50) {
            textSize = 50;
        }
        for (int i=0;i<textViews.size();i++){
            textViews.get(i).setTextSize(textSize);
        }
    }
}
