/*
 * Shows a title-less dialog with a message, an OK button and an optional cancel button. OK reports
 * through SignatureCallback.onSignature with an empty string and then dismisses the dialog. The
 * message is written to its view only in onCreate, so changing the message field after that does
 * not change the shown text.
 */
package app.scoring;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ConfirmDialog extends Dialog {
    public SignatureCallback listener;
    public String message;
    public TextView messageView;
    /**
     * This flag is not passed to setCancelable, so it controls only the cancel button.
     */
    public boolean cancelable;

    public ConfirmDialog(Context context, int theme, SignatureCallback listener, String message,
                         boolean cancelable) {
        super(context, theme);
        this.listener = listener;
        this.message = message;
        this.cancelable = cancelable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls stay ahead of
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.layout_dialog_confirm);
        messageView = (TextView) findViewById(R.id.text_message);
        messageView.setText(message);
        Button btnOk = (Button) findViewById(R.id.button_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If onSignature throws, dismiss is skipped and the dialog stays open; the
                    // exception is only printed.
                    listener.onSignature("");
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Button buttonCancel = (Button) findViewById(R.id.button_cancel);
        if (cancelable) {
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancel();
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
            buttonCancel.setVisibility(View.GONE);
        }
    }
}
