package app.scoring;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 屏幕适配: the layouts are drawn for a 1080 x 1920 px portrait screen. Sizes are scaled by the
 * ratio of the screen's short side to 1080 px, and the text-size factors used by the screens are
 * kept here.
 */
public class ViewUtils {
    public static final float DESIGN_WIDTH = 1080f;
    public static final float DESIGN_HEIGHT = 1920f;

    /** Short side of the screen / DESIGN_WIDTH; every layout and text size is scaled by it. */
    public static float scale, screenScale, screenRatio, widthRatio;
    /** Long side of the screen / DESIGN_HEIGHT. */
    public static float heightRatio;
    /** DisplayMetrics.density (px per dp). */
    public static float density, densityScale;
    /** The user's font size setting (scaledDensity / density). */
    public static float fontScale, textScale;

    /** Views already scaled, so a recycled row or a rebuilt view is not scaled twice. */
    private static final Map<View, Boolean> adapted = new WeakHashMap<>();

    static {
        refreshScreen();
    }

    public static void init(Activity activity) {
        measure(activity.getResources().getDisplayMetrics());
    }

    /**
     * Reads the screen again (after a rotation or a size change).
     */
    public static void refreshScreen() {
        measure(Resources.getSystem().getDisplayMetrics());
    }

    private static void measure(DisplayMetrics dm) {
        float shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        float longSide = Math.max(dm.widthPixels, dm.heightPixels);
        scale = shortSide / DESIGN_WIDTH;
        screenScale = scale;
        screenRatio = scale;
        widthRatio = scale;
        heightRatio = longSide / DESIGN_HEIGHT;
        density = dm.density;
        densityScale = dm.density;
        fontScale = dm.scaledDensity / dm.density;
        textScale = fontScale;
    }

    public static float getDensity() {
        return density;
    }

    public static void getScreenSize(Display display, Point outSize) {
        display.getSize(outSize);
    }

    /**
     * The whole display, system bars included.
     */
    public static void getRealSize(Display display, Point outSize) {
        display.getRealSize(outSize);
    }

    /**
     * Scales the layout's sizes, margins, paddings and text sizes by {@link #scale}; with
     * withChildren the views inside it are scaled too. Each view is scaled once.
     */
    public static void adaptLayout(ViewGroup layout, boolean withChildren) {
        scaleView(layout);
        if (withChildren) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child instanceof ViewGroup) {
                    adaptLayout((ViewGroup) child, true);
                } else {
                    scaleView(child);
                }
            }
        }
    }

    private static void scaleView(View view) {
        if (adapted.containsKey(view)) {
            return;
        }
        adapted.put(view, Boolean.TRUE);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.width > 0) {
                params.width = (int) (params.width * scale);
            }
            if (params.height > 0) {
                params.height = (int) (params.height * scale);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins((int) (margins.leftMargin * scale), (int) (margins.topMargin * scale),
                        (int) (margins.rightMargin * scale), (int) (margins.bottomMargin * scale));
            }
            view.setLayoutParams(params);
        }
        view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
                (int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        }
    }

    /**
     * size is in px; it is scaled like the layouts.
     */
    public static void setTextSize(TextView textView, float size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * scale);
    }

    /**
     * 透明状态栏: the status bar is drawn transparent; the content still starts below it.
     */
    public static void setStatusBarTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
