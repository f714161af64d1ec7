/*
 * Handles the confirm button of an edit-reason dialog. An empty reason only shows a toast and
 * leaves the dialog open. Any other reason closes it and opens a signature dialog, whose callback
 * uploads the score.
 */
package com.velmelix.webview;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.scoring.SignatureDialog;

public class EditSubmitListener implements View.OnClickListener {


    public final OsceNowScoresPreviousNextActivity activity;
    public final EditText editText;
    public final AlertDialog dialog;

    public EditSubmitListener(OsceNowScoresPreviousNextActivity activity, EditText editText, AlertDialog dialog) {
        this.activity = activity;
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Trimming first means a reason of only spaces counts as empty.
        String editText_ = editText.getText().toString().trim();
        if (editText_.equals("")) {
            Toast.makeText(activity, "请输入修改原因", Toast.LENGTH_SHORT).show();
        } else {
            dialog.dismiss();
            // The callback keeps this listener so it can reach the activity and the reason field.
            SignatureDialog signatureDialog = new SignatureDialog(activity, new EditUploadCallback(this), null,"editWrite");
            signatureDialog.show();
        }
    }
}
