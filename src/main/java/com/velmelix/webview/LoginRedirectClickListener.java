/*
 * Sends the user back to the login screen: on click it starts LoginActivity from the activity
 * reached through the callback's ConfirmClickListener, then finishes that activity.
 */
package com.velmelix.webview;

import android.content.DialogInterface;
import android.content.Intent;

public class LoginRedirectClickListener implements DialogInterface.OnClickListener {
    public final ResponseCallback callback;

    public LoginRedirectClickListener(ResponseCallback cb) {
        this.callback = cb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(callback.listener.activity, LoginActivity.class);
        callback.listener.activity.startActivity(intent);
        callback.listener.activity.finish();
    }
}
