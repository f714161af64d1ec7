/*
 * A subclass whose only addition is a factory: it builds the dialog, applies the indeterminate,
 * cancelable and cancel-listener settings, shows it and returns it so the caller can dismiss it
 * later.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The loading dialog (app.scoring.LoadingDialog) opened in one call, like ProgressDialog.show.
 */
public class LoadingDialog extends app.scoring.LoadingDialog {

    public LoadingDialog(Context context, String message) {
        super(context, message);
    }

    public static LoadingDialog showLoading(Context context, String message, boolean indeterminate,
                                            boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context, message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // The settings are applied before show, so the dialog opens already configured.
        dialog.show();
        return dialog;
    }
}
