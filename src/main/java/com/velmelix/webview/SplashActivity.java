/*
 * Shows a splash layout for two seconds, then checks whether Wi-Fi is connected. If it is, the
 * activity opens LoginActivity and closes itself. Otherwise it shows a dialog saying no network is
 * available, and the dialog's callback closes the activity. The delayed check runs through a
 * single Handler and Runnable pair, so onDestroy can cancel it.
 */
package com.velmelix.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.AbsoluteLayout;

import app.scoring.ConfirmDialog;
import app.scoring.SignatureCallback;

public class SplashActivity extends Activity {
    private final Handler mHandler = new Handler();
    private final Runnable mNavigationTask = new SplashNavigationTask();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        AbsoluteLayout mv=(AbsoluteLayout)findViewById(R.id.activity_splash);
        //创建handler,延迟2s后执行run
        mHandler.postDelayed(mNavigationTask, 1000 * 2);


    }

    @Override
    protected void onDestroy() {
        // Removing the pending task stops it from opening LoginActivity or showing a dialog after
        // the splash has gone, for example when the user backs out within the two seconds.
        mHandler.removeCallbacks(mNavigationTask);
        super.onDestroy();
    }

    public class SplashNavigationTask implements  Runnable
    {
        public  boolean isNetworkAvailable(Context c){

            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the Wi-Fi network is queried, so a device that has just a mobile-data
            // connection takes the no-network branch.
            NetworkInfo netInfo= cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(netInfo != null && netInfo.isConnected()){
                return true;
            }

            return false;

        }
        @Override
        public void run() {
            if (!isNetworkAvailable(getApplicationContext())) {
                ConfirmDialog alertWindow = new ConfirmDialog(SplashActivity.this,R.string.app_name, new SignatureCallback() {
                    @Override
                    public void onSignature(Object value) {
                        finish();
                    }
                }, "没有网络可用",false);

                alertWindow.show();
            }
            else
            {
                //跳转到登录页面
                startActivity(new Intent(getApplication(), LoginActivity.class));
                // Calling finish removes the splash from the back stack, so pressing Back on the
                // login screen does not return to it.
                finish();
            }


        }
    }
}
