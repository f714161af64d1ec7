/*
 * Receives broadcasts and ignores them, doing nothing with the context or intent.
 */
package com.velmelix.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
