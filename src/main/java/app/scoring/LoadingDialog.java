/*
 * Shows a progress dialog whose content is replaced by a custom layout, with its message text set
 * in onCreate.
 */
package app.scoring;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class LoadingDialog extends ProgressDialog {
    public TextView messageView;
    public static String message;
    private final String dialogMessage;

    public LoadingDialog(Context context, String message) {
        super(context);
        // This static field is shared, so each new LoadingDialog overwrites it and it holds the
        // last message built; this instance shows its own copy from dialogMessage.
        LoadingDialog.message = message;
        this.dialogMessage = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_loading);
        messageView = findViewById(R.id.text_loading);
        messageView.setText(dialogMessage);
    }
}
