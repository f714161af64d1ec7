package app.score;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import org.xml.sax.XMLReader;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Html.fromHtml ignores the style of {@code <span>}; the callers rename span to myspan so that it
 * comes here. The style's color, font-size (px, taken as dp) and font-weight: bold are applied to
 * the text inside the tag; without a color the text keeps the view's own colors.
 */
public class HtmlColorTagHandler implements Html.TagHandler {
    public static final String TAG_NAME = "myspan";

    public Context context;
    public ColorStateList defaultColors;
    /** start offset and style of each open tag, innermost first */
    public Deque<Object[]> openTags = new ArrayDeque<>();

    public HtmlColorTagHandler(Context context, ColorStateList defaultColors) {
        this.context = context;
        this.defaultColors = defaultColors;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!tag.equalsIgnoreCase(TAG_NAME)) {
            return;
        }
        if (opening) {
            openTags.push(new Object[]{output.length(), getAttribute(xmlReader, "style")});
            return;
        }
        if (openTags.isEmpty()) {
            return;
        }
        Object[] open = openTags.pop();
        int start = (Integer) open[0];
        String style = (String) open[1];
        if (style == null || start >= output.length()) {
            return;
        }
        ColorStateList colors = defaultColors;
        int size = -1;
        int textStyle = Typeface.NORMAL;
        for (String declaration : style.split(";")) {
            int colon = declaration.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = declaration.substring(0, colon).trim().toLowerCase();
            String value = declaration.substring(colon + 1).trim().toLowerCase();
            try {
                if (name.equals("color")) {
                    colors = ColorStateList.valueOf(parseColor(value));
                } else if (name.equals("font-size") && value.endsWith("px")) {
                    float px = Float.parseFloat(value.substring(0, value.length() - 2).trim());
                    size = (int) (px * context.getResources().getDisplayMetrics().density + 0.5f);
                } else if (name.equals("font-weight") && (value.equals("bold") || value.equals("700"))) {
                    textStyle = Typeface.BOLD;
                }
            } catch (IllegalArgumentException e) {
                // 无法识别的样式值不处理
            }
        }
        output.setSpan(new TextAppearanceSpan(null, textStyle, size, colors, null), start, output.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * "#rgb", "#rrggbb", a color name, or "rgb(r, g, b)".
     */
    public static int parseColor(String value) {
        if (value.startsWith("rgb(") && value.endsWith(")")) {
            String[] parts = value.substring(4, value.length() - 1).split(",");
            return Color.rgb(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim()));
        }
        if (value.length() == 4 && value.startsWith("#")) {
            value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2)
                    + value.charAt(3) + value.charAt(3);
        }
        return Color.parseColor(value);
    }

    /**
     * Html's TagSoup parser keeps the attributes of the element being opened in its
     * theNewElement.theAtts; the TagHandler is not given them otherwise.
     */
    public static String getAttribute(XMLReader xmlReader, String name) {
        try {
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            if (element == null) {
                return null;
            }
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            org.xml.sax.Attributes atts = (org.xml.sax.Attributes) attsField.get(element);
            return atts.getValue(name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
