package com.velmelix.webview;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.scoring.SignatureDialog;

/**
 * Confirm button of the edit-reason dialog. A signature is requested only after a non-blank reason
 * is entered.
 */
public class ScoreActivity$EditConfirmListener implements View.OnClickListener {
    public final ScoreActivity activity;
    public final EditText input;
    public final AlertDialog dialog;

    public ScoreActivity$EditConfirmListener(ScoreActivity activity, EditText input, AlertDialog dialog) {
        this.activity = activity;
        this.input = input;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Whitespace-only input counts as empty, and the dialog stays open.
        if (this.input.getText().toString().trim().equals("")) {
            Toast.makeText(this.activity, "请输入修改原因", 0).show();
            return;
        }
        // The reason is still read from input later, by the upload callback.
        this.dialog.dismiss();
        SignatureDialog signatureDialog =
                new SignatureDialog(this.activity, new ScoreActivity$EditConfirmListener$EditUploadCallback(this), null, "editWrite");
        signatureDialog.show();
    }
}
