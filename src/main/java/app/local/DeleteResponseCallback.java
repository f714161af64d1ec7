/*
 * Receives the JSON reply of the remote delete and applies it on the device. The constructor
 * captures the row at the confirmed position. onCompleted parses the reply into DeleteMarksheet.
 * For result "1" or "0" it deletes that row from the local marksheet table by its id, removes the
 * same map from the fragment's data, refreshes the adapter and shows the server message. Result
 * "-99" opens a non-cancelable dialog whose button goes through LoginRedirectListener, and any
 * other result changes nothing.
 */
package app.local;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;

import app.database.DatabaseManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tormeza.model.DeleteMarksheet;

import java.util.HashMap;

/**
 * 本地评分表远程删除的 HTTP 响应回调，解析服务器返回结果并同步本地数据库、内存数据源与适配器，
 * 或在登录过期时引导用户重新认证。
 */
public class DeleteResponseCallback implements FutureCallback<JsonObject> {

    /** 持有 DeleteConfirmListener 引用，通过其定位删除下标并访问上游 LocalFragment。 */
    public final DeleteConfirmListener confirmListener;

    /** 确认删除时下标所指的数据项；响应到达前列表可能已变，故按此项而非下标删除。 */
    public final HashMap<String, Object> row;

    /**
     * 保存确认监听器引用与待删除的数据项，在响应回调中通过其逐级访问 ItemListener 与 LocalFragment。
     *
     * @param confirmListener 被点击确认按钮的监听器，提供上下文与待删除下标
     */
    public DeleteResponseCallback(DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        // This reads the fragment's data list as it stands when the request is made, so the row
        // must be taken here and not when the reply comes back.
        this.row = confirmListener.itemListener.fragment.data.get(confirmListener.position);
    }

    /**
     * 根据服务端响应结果分流处理：结果为 1 或 0 时同步删除本地数据库与内存数据源、刷新适配器并提示服务端消息，
     * 登录过期时弹出确认框引导重新登录。
     *
     * @param e      HTTP 请求过程中的异常，非 null 时提示删除失败并返回
     * @param result 服务端返回的 JSON 删除结果，包含 result、msg 字段
     */
    @Override
    public void onCompleted(Exception e, JsonObject result) {
        Log.i("delete111",""+result);
        // A request error leaves the list and database untouched and shows a short message.
        if (e != null) {
            Toast.makeText(confirmListener.itemListener.fragment.activity, "删除失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.i("LocalFragment", "" + result);
        Gson gson = new Gson();
        // The result and msg fields of the reply pick the branch below and supply the toast text.
        DeleteMarksheet deleteMarksheet = gson.fromJson(result.toString(), DeleteMarksheet.class);
        if (deleteMarksheet.result.equals("1")) {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // The row confirmed for deletion gives the local _id and is the one taken off the list.
            db.delete("marksheet", "_id = ?", new String[]{"" + row.get("id")});
            DatabaseManager.getInstance().release();
            // List.remove(Object) drops the first element equal to the captured map, so a shift of
            // positions while the request was pending does not change which row goes.
            confirmListener.itemListener.fragment.data.remove(row);

            //重新对adapter设置数据
            Log.i("LocalFragment", "onCompleted: =");
            confirmListener.itemListener.fragment.adapter.notifyDataSetChanged();

            Toast.makeText(confirmListener.itemListener.fragment.activity, deleteMarksheet.msg, Toast.LENGTH_SHORT).show();

            // Only this branch sets the empty-list footer hint; the "0" branch leaves the footer
            // text as it was.
            if(confirmListener.itemListener.fragment.data.size()==0){
                confirmListener.itemListener.fragment.listView.footerView.hintView.setText("~~暂无评分表~~");
            }
        } else if (deleteMarksheet.result.equals("0")) {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // Result "0" gets the same local deletion and adapter refresh as "1"; only the
            // empty-list hint is left out.
            db.delete("marksheet", "_id = ?", new String[]{"" + row.get("id")});
            DatabaseManager.getInstance().release();
            confirmListener.itemListener.fragment.data.remove(row);
            //重新对adapter设置数据
            confirmListener.itemListener.fragment.adapter.notifyDataSetChanged();
            Toast.makeText(confirmListener.itemListener.fragment.activity, deleteMarksheet.msg, Toast.LENGTH_SHORT).show();
        } else if (deleteMarksheet.result.equals("-99")) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(confirmListener.itemListener.fragment.activity, AlertDialog.THEME_HOLO_LIGHT);
            dialog.setMessage("用户登录已过期，请重新登录");
            // Because the dialog cannot be cancelled, it closes only through the button that opens
            // the login screen and finishes the activity.
            dialog.setCancelable(false);
            dialog.setTitle("错误");
            dialog.setPositiveButton("确认", new LoginRedirectListener(this));
            dialog.create().show();
        }
    }

}
