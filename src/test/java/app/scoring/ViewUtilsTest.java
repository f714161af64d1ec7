package app.scoring;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)

public class ViewUtilsTest {

    /**
     * Sizes, margins, paddings and text sizes are scaled by the screen's short side over 1080 px,
     * and a layout adapted twice (a recycled row) is scaled only once.
     */
    @Test
    public void scalesLayoutOnceByShortSideOverDesignWidth() {
        Context context = RuntimeEnvironment.getApplication();
        ViewUtils.refreshScreen();
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        float scale = Math.min(dm.widthPixels, dm.heightPixels) / 1080f;
        assertEquals(scale, ViewUtils.scale, 0.0001f);
        assertEquals(dm.density, ViewUtils.getDensity(), 0.0001f);

        LinearLayout row = new LinearLayout(context);
        row.setPadding(100, 0, 0, 0);
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 50;
        row.addView(text, params);

        ViewUtils.adaptLayout(row, true);
        ViewUtils.adaptLayout(row, true);

        assertEquals((int) (100 * scale), row.getPaddingLeft());
        assertEquals((int) (200 * scale), text.getLayoutParams().width);
        assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, text.getLayoutParams().height);
        assertEquals((int) (50 * scale), ((LinearLayout.LayoutParams) text.getLayoutParams()).leftMargin);
        assertEquals(40 * scale, text.getTextSize(), 0.01f);
    }
}
