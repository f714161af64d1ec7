/*
 * Shows a custom confirm/cancel dialog built from the dialog2 layout and forwards button taps to
 * one listener. All state lives in static fields, so every instance and every show2 call share one
 * builder, dialog, view set and listener. Each show2 call overwrites them with the newest dialog.
 * Neither button closes the dialog itself; the listener gets the dialog and decides.
 */
package app.scoring;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.webview.R;

public class DialogHelper {
    /**
     * Static, so these always refer to the dialog built by the most recent show2 call.
     */
    public static AlertDialog.Builder builder;
    public static AlertDialog dialog;
    public static View dialogView;
    public static TextView contentView;
    public static LinearLayout layout;
    /**
     * Read when a button is tapped, not when show2 runs, so a listener set after showing still
     * receives the taps.
     */
    public static DialogActionListener listener;

    public interface DialogActionListener {
        void onConfirm(AlertDialog dialog);
        void onCancel(AlertDialog dialog);
    }

    /**
     * The returned instance holds no state of its own; it exists so setListener can be called on
     * it.
     */
    public static DialogHelper create2() {
        return new DialogHelper();
    }

    public static void show2(Context context, String title,String content) {
        builder = new AlertDialog.Builder(context);
        dialog = builder.create();

        // Shown before the custom view is installed, because AlertDialog builds its own content
        // during show and would replace a view set earlier.
        dialog.show();
        LayoutInflater inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(R.layout.dialog2, null, false);

        layout = (LinearLayout) dialogView.findViewById(R.id.dialog_layout);
        ViewUtils.adaptLayout(layout, true);


        TextView titleView = (TextView) dialogView.findViewById(R.id.title);
        contentView = (TextView) dialogView.findViewById(com.velmelix.webview.R.id.content);

        titleView.setText(title);
        contentView.setText(content);

        // With cancel disabled, the back key and outside taps do nothing, so the dialog stays
        // until the listener dismisses it.
        dialog.setCancelable(false);
        dialogView.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onConfirm(dialog);
                }
            }
        });
        dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onCancel(dialog);
                }
            }
        });
        // Swaps the window's content for the inflated view; the button handlers above are already
        // attached to it.
        dialog.getWindow().setContentView(dialogView);

    }


    /**
     * Assigns the shared static field, so the listener applies to every DialogHelper dialog, not
     * just this instance.
     */
    public void setListener(DialogActionListener listener) {
        this.listener = listener;
    }

}
