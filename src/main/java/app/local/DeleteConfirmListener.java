/*
 * Handles the confirm button of the delete dialog. It reads the server prefix and address from the
 * "user_info" preferences and builds the delete endpoint URL. When the network is available, it
 * posts the selected row's ScoreInfo_ID together with the login user id and token. The JSON reply
 * goes to a DeleteResponseCallback built from this listener, which uses itemListener and position
 * to reach the fragment and the row. Without a network only a notice is shown and nothing is sent.
 */
package app.local;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import app.scoring.AppUtils;

import com.koushikdutta.ion.Ion;

import com.koushikdutta.ion.builder.Builders;

/**
 * 删除确认对话框的确定按钮监听器，从共享首选项读取地址配置、拼接删除接口 URL，
 * 经网络可用性检查后发起 POST 请求执行远程评分表删除。
 */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {

    /** 持有 DeleteItemListener 引用，通过其获取 LocalFragment、服务地址与数据源。 */
    public final DeleteItemListener itemListener;

    /** 待删除数据项在列表数据源中的下标，点击确认后用于定位目标评分表。 */
    public final int position;

    /**
     * 记录点击目标的数据下标，并保存上游监听器引用以驱动后续远程删除流程。
     *
     * @param itemListener Item 长按监听器，提供 Fragment 上下文
     * @param position     列表数据源中的下标
     */
    public DeleteConfirmListener(DeleteItemListener itemListener, int position) {
        // The position is already a data index, because DeleteItemListener subtracted the header
        // offset before creating this listener.
        this.itemListener = itemListener;
        this.position = position;
    }

    /**
     * 构建远程删除 URL 并校验网络可用性，通过门控后发起 POST 请求移除服务端记录。
     *
     * @param dialog 确认对话框实例
     * @param which  确定按钮的 which 码
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        //请求服务的http地址
        //获取保存用户信息SharedPreferences服务的上下文
        SharedPreferences preferences = itemListener.fragment.activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String ipPrefix = preferences.getString("ipPrefix", "http://");
        String ip = preferences.getString("ipconfig", "203.0.113.77:8006");
        Log.i("LocalFragment", "ip "+ip);
        String url_delete = ipPrefix + ip + "/AppDataInterface/ATE_Common.aspx/PushMarkSheetFavoriteDel";
        // The DeleteResponseCallback constructor runs inside this branch, so it reads
        // data.get(position) at the moment the user confirms, and captures that row before the
        // reply arrives.
        if (AppUtils.isNetworkAvailable(itemListener.fragment.activity)) {
            ((Builders.Any.U) ((Builders.Any.B) Ion.with(itemListener.fragment.activity).load(url_delete))
                    .setBodyParameter("ms_Id", itemListener.fragment.data.get(position).get("ScoreInfo_ID").toString())
                    .setBodyParameter("user_Id", itemListener.fragment.app.getLoginInfo().U_ID)
                    .setBodyParameter("token",  itemListener.fragment.app.getLoginInfo().token)).asJsonObject()
                    .setCallback(new DeleteResponseCallback(this));
        } else {
            // No request is sent, so the list, the adapter and the local database are all left
            // unchanged.
            AppUtils.showNotice("删除失败，请检查网络是否连接", itemListener.fragment.activity);
        }
    }

}
