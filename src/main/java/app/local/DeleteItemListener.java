package app.local;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

/**
 * 列表项长按删除交互，自动随列表首项位移修正请求位置并委托 LocalFragment 完成删除动作。
 */
public class DeleteItemListener implements AdapterView.OnItemLongClickListener {

    /** 持有 LocalFragment 引用，删除确认回调通过其执行列表与本地缓存的同步移除。 */
    public final LocalFragment fragment;

    /**
     * 绑定宿主 Fragment，确保删除确认弹窗创建时 context、网络地址配置和列表数据源可用。
     *
     * @param fragment 评分表列表所属 LocalFragment 实例
     */
    public DeleteItemListener(LocalFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 修正 {@link AdapterView} 因 XListView 首项占位偏移产生的坐标差，弹出确认对话框锁定删除目标项。
     *
     * @param parent   列表视图
     * @param view     被长按的视图
     * @param position {@link AdapterView} 报告的原始位置
     * @param id       项目 ID
     * @return 始终返回 true，表示事件已消费
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        //从1开始计数，添加了placeholder
        position = position - 1;
        // Header and footer rows report id -1, so long-pressing them opens no dialog.
        if (id != -1) {
            // The index is fixed when the dialog opens and is used against fragment.data only when
            // the user confirms.
            final int finalPosition = position;
            AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.activity, AlertDialog.THEME_HOLO_LIGHT);
            dialog.setMessage("确定删除?");
            dialog.setTitle("提示");
            dialog.setPositiveButton("确定", new DeleteConfirmListener(this,finalPosition));
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.create().show();
        }
        // Always consumes the press so no item click follows it.
        return true;
    }

}
