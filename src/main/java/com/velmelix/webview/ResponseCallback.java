/*
 * Receives the JSON reply to the request started by ConfirmClickListener. It first closes the
 * loading dialog and the confirmation dialog, and shows a toast on any transport error. It then
 * acts on the "result" field: "1" binds the listener's detail map to the activity, "-99" shows an
 * expired-login alert that leads to LoginRedirectClickListener, and any other or missing value
 * does nothing further.
 */
package com.velmelix.webview;

import com.koushikdutta.async.future.FutureCallback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.google.gson.JsonObject;

public class ResponseCallback implements FutureCallback<JsonObject> {
    public final ConfirmClickListener listener;
    public final DialogInterface dialog;

    public ResponseCallback(ConfirmClickListener listener, DialogInterface dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }
    @Override
    public void onCompleted(Exception e, JsonObject source) {
        ResponseActivity.getDataAdapter(listener.activity).dismiss();
        dialog.dismiss();
        if (e != null) {
            Toast.makeText(ResponseActivity.getGlobalSetting(listener.activity), "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        String l_ins= source.has("result") ? source.get("result").getAsString() : null;
        if(l_ins!=null && l_ins.equals("1")) {
            ResponseActivity.bindDetail(this.listener.activity,this.listener.detail);
        }else {
            if (l_ins != null && l_ins.equals("-99")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(listener.activity,3);
                builder.setMessage("用户登录已过期，请重新登录");
                // Not cancelable, so the confirm button, which redirects to login, is the only way
                // out.
                builder.setCancelable(false);
                builder.setTitle("错误");
                builder.setPositiveButton("确认", new LoginRedirectClickListener(this));
                builder.create().show();
            }
        }
    }
}
