/*
 * Lays out a white, untitled dialog entirely in code: a header row with a close mark, a title that
 * stays hidden until asked for, a message and a confirm button. The show methods switch between
 * three message styles on the same views. They are meant to be called before showScaled, which
 * shows the dialog and then sets the window width from the screen width.
 */
package app.scoring;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示框: a header with a close mark, an optional title, a message and a 确定 button. The texts
 * and listeners are set first, then showScaled opens it.
 */
public class TipDialog extends Dialog {
    public TextView headerView;
    public TextView closeView;
    public TextView titleView;
    public TextView messageView;
    public TextView confirmView;

    public TipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Paddings are given in dp and turned into px by density; at density 2, 16 dp gives 32 px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        headerView = new TextView(context);
        headerView.setTextSize(20);
        headerView.setTextColor(Color.BLACK);
        // Width 0 with weight 1 lets the header text take all the space the close mark leaves
        // over.
        header.addView(headerView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        closeView = new TextView(context);
        closeView.setText("×");
        closeView.setTextSize(24);
        closeView.setTextColor(Color.GRAY);
        closeView.setPadding(padding, 0, 0, 0);
        header.addView(closeView);
        root.addView(header);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(0, padding, 0, 0);
        // The title stays out of the layout until showTitleAndContent makes it visible.
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        messageView = new TextView(context);
        messageView.setTextSize(16);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setPadding(0, padding, 0, padding);
        root.addView(messageView);

        confirmView = new TextView(context);
        confirmView.setText("确定");
        confirmView.setTextSize(18);
        confirmView.setTextColor(Color.WHITE);
        confirmView.setBackgroundColor(Color.parseColor("#4D69FF"));
        confirmView.setGravity(Gravity.CENTER);
        // The button's top and bottom padding are half the general padding: 16 px at density 2.
        confirmView.setPadding(0, padding / 2, 0, padding / 2);
        root.addView(confirmView);

        setContentView(root);
        // Closing without a listener just dismisses.
        setCloseListener(null);
    }

    public void setHeaderText(String text) {
        headerView.setText(text);
    }

    /**
     * Hides the title and resets the colour to dark grey. A dialog that earlier showed a
     * highlighted message or a title shows the plain message correctly.
     */
    public void showMessage(String message) {
        titleView.setVisibility(View.GONE);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setText(message);
    }

    /**
     * The message in red, for a notice the examiner must act on.
     */
    public void showHighlighted(String message) {
        titleView.setVisibility(View.GONE);
        messageView.setTextColor(Color.RED);
        messageView.setText(message);
    }

    /**
     * The content also goes back to dark grey here, undoing a red colour left by showHighlighted.
     */
    public void showTitleAndContent(String title, String content) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setText(content);
    }

    /**
     * The listener decides whether the dialog closes.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        // Clicking confirm runs only the given listener; nothing in this class dismisses on
        // confirm.
        confirmView.setOnClickListener(listener);
    }

    /**
     * The close mark dismisses the dialog, then calls the listener.
     */
    public void setCloseListener(final View.OnClickListener listener) {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens before the listener, so the listener runs with the dialog
                // already closed, and a null listener only closes it.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * Shows the dialog at half the screen width on a large screen, 0.8 of it otherwise.
     */
    public void showScaled(Context context) {
        // The width is set on the window's attributes after show(). On a 1080 px wide screen that
        // gives 540 px on a large screen and 864 px otherwise.
        show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        params.width = (int) (screenWidth * (AppUtils.isLargeScreen(context) ? 0.5 : 0.8));
        getWindow().setAttributes(params);
    }
}
