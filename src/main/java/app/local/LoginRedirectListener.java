package app.local;

import android.content.DialogInterface;
import android.content.Intent;

import com.velmelix.webview.LoginActivity;

/**
 * 登录过期确认对话框的确定按钮监听器，重新跳转登录页并销毁当前 Activity。
 */
public class LoginRedirectListener implements DialogInterface.OnClickListener {

    /** 持有 DeleteResponseCallback 引用，通过其逐级访问 LocalFragment 与宿主 Activity。 */
    public final DeleteResponseCallback callback;

    /**
     * 保存响应回调引用，在点击时通过其链式访问上游 Fragment 与 Activity 发起重新登录跳转。
     *
     * @param callback 接收服务端 -99 过期响应的回调实例，提供宿主 Activity 上下文
     */
    public LoginRedirectListener(DeleteResponseCallback callback) {
        this.callback = callback;
    }

    /**
     * 创建 LoginActivity Intent 发起跳转，并通过链式访问销毁宿主 Activity。
     *
     * @param dialog 登录过期确认对话框
     * @param which  确定按钮的 which 码
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Login opens through the fragment, then the host activity finishes so Back does not
        // return to this list.
        Intent intent = new Intent(callback.confirmListener.itemListener.fragment.activity, LoginActivity.class);
        callback.confirmListener.itemListener.fragment.startActivity(intent);
        callback.confirmListener.itemListener.fragment.activity.finish();
    }
}
