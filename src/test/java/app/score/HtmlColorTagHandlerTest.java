package app.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)

public class HtmlColorTagHandlerTest {

    /** The style of a span renamed to myspan is applied to its text; px sizes are taken as dp. */
    @Test
    public void appliesColorSizeAndWeightOfMyspan() {
        Context context = RuntimeEnvironment.getApplication();
        ColorStateList viewColors = ColorStateList.valueOf(Color.BLACK);
        Spanned text = Html.fromHtml("a<myspan style=\"color: #f00; font-size: 10px; font-weight: bold\">bc</myspan>d",
                null, new HtmlColorTagHandler(context, viewColors));

        assertEquals("abcd", text.toString());
        TextAppearanceSpan[] spans = text.getSpans(0, text.length(), TextAppearanceSpan.class);
        assertEquals(1, spans.length);
        assertEquals(1, text.getSpanStart(spans[0]));
        assertEquals(3, text.getSpanEnd(spans[0]));
        assertEquals(Color.RED, spans[0].getTextColor().getDefaultColor());
        float density = context.getResources().getDisplayMetrics().density;
        assertEquals((int) (10 * density + 0.5f), spans[0].getTextSize());
        assertEquals(Typeface.BOLD, spans[0].getTextStyle());
    }

    /** Without a color the text keeps the view's colors; other tags are left to Html. */
    @Test
    public void keepsViewColorsWithoutColor() {
        ColorStateList viewColors = ColorStateList.valueOf(Color.BLUE);
        Spanned text = Html.fromHtml("<b>x</b><myspan style=\"font-size:12px\">y</myspan>",
                null, new HtmlColorTagHandler(RuntimeEnvironment.getApplication(), viewColors));

        TextAppearanceSpan[] spans = text.getSpans(0, text.length(), TextAppearanceSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Color.BLUE, spans[0].getTextColor().getDefaultColor());
        assertEquals(1, text.getSpanStart(spans[0]));
        assertNull(spans[0].getLinkTextColor());
    }
}
