/*
 * Shows a login-expired alert that cannot be cancelled, inside an activity whose window is resized
 * to a dialog-like box, then sends the user to LoginActivity. onCreate sizes the window from the
 * screen size and orientation, stores the screen size in static fields, and ends by calling
 * showExpiredDialog. The dialog's confirm button is the only way out.
 */
package com.velmelix.webview.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.LoginActivity;
import com.velmelix.webview.R;

import app.scoring.ViewUtils;

public class DialogServiceActivity extends Activity {
    /**
     * Screen size in pixels, taken from outSize after ViewUtils.getScreenSize. These fields are
     * static, so the most recent onCreate of any instance sets them.
     */
    public static int screenWidth;
    public static int screenHeight;
    public android.view.WindowManager.LayoutParams layoutParams;
    /**
     * 弹出提示Dialog*/
    public final void showExpiredDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this,3);
        builder.setMessage("用户登录已过期，请重新登录");
        builder.setCancelable(false);//禁止点击弹出框注销事件
        builder.setTitle("错误");
        // Cancelling is disabled, so this button is the only way to close the dialog. It opens
        // LoginActivity and then finishes this activity, so going back does not return here.
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //进入登录页面；
                Intent intent=new Intent(DialogServiceActivity.this, LoginActivity.class);
                final GlobalSetting sd = (GlobalSetting)getApplicationContext();
                startActivity(intent);
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        GlobalSetting sd = (GlobalSetting)getApplicationContext();
        setContentView(R.layout.activity_login);

        Display display = this.getWindowManager().getDefaultDisplay();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // This first width is 80% of the display width. The orientation branch below sets the
        // width again before the attributes are applied.
        lp.width = (int) (display.getWidth() * 0.8);
        dialogWindow.setAttributes(lp);
        //适配页面
        final float scale = getResources().getDisplayMetrics().density;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display displays = wm.getDefaultDisplay();
        Point outSize = new Point();
        ViewUtils.getScreenSize(displays, outSize);
        screenWidth = outSize.x;
        screenHeight = outSize.y;
        final float ds = getResources().getDisplayMetrics().density;
        ViewUtils.refreshScreen();
        layoutParams = getWindow().getAttributes();
        layoutParams.height = (int)(screenHeight*0.8);
        layoutParams.width = (int)(layoutParams.height*1.3);
        // In portrait, a screenWidth of 1080 gives width 1080 and height 864. In landscape, a
        // screenHeight of 1080 gives height 864 and width 1123 (864 × 1.3, truncated).
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏宽度占满屏幕，高度为宽度的80%
            layoutParams.width= screenWidth;
            layoutParams.height = (int)(screenWidth*0.8);
        }else {
            layoutParams.height = (int)(screenHeight*0.8);
            layoutParams.width = (int)(layoutParams.height*1.3);
        }
        getWindow().setAttributes(layoutParams);

        //展示登录过期弹出框
        showExpiredDialog();
    }

}
