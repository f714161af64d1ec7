/*
 * Builds a number keypad in code inside a PopupWindow: a value line, four rows of three keys and a
 * full-width confirm key. The keys only call the KeyboardListener, which owns the edited text.
 * After each key, the value line is refreshed from the anchor box that showAt stored.
 * setCurrentValue and setMaxValue set the value line before or while the keypad is shown.
 */
package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字键盘: digits, a point, 删除 and 确定, shown under the score box it edits. Each key goes to
 * the KeyboardListener, which edits the box; the top line shows the box's value and the full
 * score. 确定 closes the keypad, as does a touch outside it.
 */
public class NumKeyboardPopup extends PopupWindow {
    public interface KeyboardListener {
        void onKey(String key);

        void onDelete();

        void onConfirm();
    }

    public static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {".", "0", "删除"}};

    public KeyboardListener listener;
    public TextView valueView;
    public TextView anchor;
    public int offsetX, offsetY;
    /**
     * Used only to redraw the value line when the full score changes; key presses do not update
     * it.
     */
    public double currentValue;
    /**
     * Null leaves the full-score suffix off the value line.
     */
    public Double maxValue;
    /**
     * The pattern 0.## drops trailing zeros: 7.5 shows as 7.5 and 8.0 as 8.
     */
    public DecimalFormat format = new DecimalFormat("0.##");

    /**
     * offsetX / offsetY move the keypad from the place showAt gives it.
     */
    public NumKeyboardPopup(Context context, int offsetX, int offsetY) {
        super(context);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Key sizes are 64 by 48 dp converted to pixels, e.g. 128 by 96 at density 2.0.
        float density = context.getResources().getDisplayMetrics().density;
        int keyWidth = (int) (64 * density);
        int keyHeight = (int) (48 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#DDDDDD"));
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setTextSize(16);
        valueView.setTextColor(Color.BLACK);
        root.addView(valueView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyHeight));
        for (String[] row : KEYS) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (final String key : row) {
                TextView keyView = newKey(context, key);
                keyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // 删除 goes to onDelete; the point and every digit go to onKey as their
                            // label text.
                            if (key.equals("删除")) {
                                listener.onDelete();
                            } else {
                                listener.onKey(key);
                            }
                        }
                        // Runs after the listener, so the line shows the box's text as just
                        // edited, e.g. 4.5 / 满分 10 when maxValue is 10.
                        showValue(anchor == null ? "" : anchor.getText().toString());
                    }
                });
                rowLayout.addView(keyView, new LinearLayout.LayoutParams(keyWidth, keyHeight));
            }
            root.addView(rowLayout);
        }
        TextView confirmView = newKey(context, "确定");
        confirmView.setBackgroundColor(Color.parseColor("#4D69FF"));
        confirmView.setTextColor(Color.WHITE);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                // Dismisses even when no listener is set, so 确定 always closes the keypad.
                dismiss();
            }
        });
        root.addView(confirmView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyHeight));

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable: a touch outside closes the keypad and still reaches the screen below.
        setFocusable(false);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public TextView newKey(Context context, String text) {
        TextView keyView = new TextView(context);
        keyView.setText(text);
        keyView.setTextSize(20);
        keyView.setTextColor(Color.BLACK);
        keyView.setGravity(Gravity.CENTER);
        keyView.setBackgroundColor(Color.WHITE);
        return keyView;
    }

    public void setOnKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void setCurrentValue(double value) {
        currentValue = value;
        showValue(format.format(value));
    }

    public void setMaxValue(Double value) {
        maxValue = value;
        showValue(format.format(currentValue));
    }

    public void showValue(String value) {
        // Without a full score the line is the value alone, e.g. 6; with maxValue 10 it reads 6 /
        // 满分 10.
        valueView.setText(maxValue == null ? value : value + " / 满分 " + format.format(maxValue));
    }

    /**
     * Opens the keypad under the box, at screen x.
     */
    public void showAt(TextView anchor, int x) {
        // Stored so that key presses can read the box's text back into the value line.
        this.anchor = anchor;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // x is used as given, while y is measured: the anchor's top on screen plus its height puts
        // the keypad just below it, e.g. top 300 and height 60 give y 360 before offsetY is added.
        showAtLocation(anchor, Gravity.NO_GRAVITY, x + offsetX, location[1] + anchor.getHeight() + offsetY);
    }
}
