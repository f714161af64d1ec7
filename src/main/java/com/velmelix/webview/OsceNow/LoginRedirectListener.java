/*
 * Handles the confirm button of the login-expired dialog that ScoreUploadCallback shows. It
 * reaches the scoring activity through the callback's task, opens LoginActivity from it and then
 * finishes that activity.
 */
package com.velmelix.webview.OsceNow;

import android.content.DialogInterface;
import android.content.Intent;

import com.velmelix.webview.LoginActivity;

public class LoginRedirectListener implements DialogInterface.OnClickListener {
    public final ScoreUploadCallback callback;

    public LoginRedirectListener(ScoreUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(callback.task.activity, LoginActivity.class);
        callback.task.activity.startActivity(intent);
        callback.task.activity.finish();
    }
}
