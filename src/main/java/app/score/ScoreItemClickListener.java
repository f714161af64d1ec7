/*
 * Handles a press in a list row's dialog: it stores the token in the application-wide
 * GlobalSetting, closes whichever row is swiped open, then routes by outer.status. The statuses
 * "已考", "未上传" and "已提交" open ScoreViewSeeNew2Activity. With switch state "3", the Qu_Code and
 * question-count checks choose between direct scoring and a selection dialog. Any other state
 * starts scoring at once.
 */
package app.score;

import android.content.DialogInterface;
import android.content.Intent;

import app.scoring.ScoreSelectDialog;
import app.scoring.ScoreTableDialog;

import cn.king.swipelibrary.SwipeLayout;

import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.MainActivity;
import com.velmelix.webview.ScoreViewSeeNew2Activity;

public class ScoreItemClickListener implements DialogInterface.OnClickListener {

    public final String token;
    public final ItemButtonClickListener outer;

    public ScoreItemClickListener(ItemButtonClickListener itemButtonClickListener, String token) {
        outer = itemButtonClickListener;
        this.token = token;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The adapter's context must be a MainActivity and its Application a GlobalSetting, or
        // these casts throw ClassCastException.
        MainActivity mainActivity = (MainActivity) ScoreListAdapter.getContext(outer.gridAdapter);
        GlobalSetting setting = (GlobalSetting) mainActivity.getApplication();
        // Set before branching, so the token is stored even on the paths that only open an
        // activity.
        setting.token = this.token;

        // currentSwipe is static and shared by all rows, so closing it first leaves no row swiped
        // open when the click is handled.
        SwipeLayout swipeLayout = ScoreListAdapter.currentSwipe;
        if (swipeLayout != null) {
            swipeLayout.close();
        }
        if (outer.status.equals("已考") || outer.status.equals("未上传") || outer.status.equals("已提交")) {
            Intent intent = new Intent(ScoreListAdapter.getContext(outer.gridAdapter), ScoreViewSeeNew2Activity.class);
            // Only "未上传" adds the unUpload extra, set to "0"; the other two statuses start the
            // same activity without it.
            if (outer.status.equals("未上传")) {
                intent.putExtra("unUpload", "0");
            }
            ScoreListAdapter.getContext(outer.gridAdapter).startActivity(intent);
        } else if (setting.getSwitchState().equals("3")){
            if(outer.item.get("itemZhuangtai") !=null  && outer.item.get("itemZhuangtai").equals("已保存")){
                String [] ty =outer.item.get("Qu_Code").toString().split(",");
                boolean isZhuangtai = false;
                // A flag of 4 with Qu_Code "1,2,3" gives three pieces, so the mismatch forces a
                // dialog.
                if(ty.length != Integer.valueOf(setting.getTimeSwitchFlag())){
                    isZhuangtai = true;
                }
                for (int i = 0; i < ty.length; i++) {
                    if(ty[i].equals("")){
                        isZhuangtai = true;
                    }
                }
                if(isZhuangtai){
                    if (setting.getEsPackageList() == null || setting.getEsPackageList().size() == 1) {
                        new ScoreSelectDialog(ScoreListAdapter.getContext(outer.gridAdapter), mainActivity, setting.getQuestionList(), outer.item, outer.gridAdapter.callback,outer.position).show();
                    } else {
                        new ScoreTableDialog(ScoreListAdapter.getContext(outer.gridAdapter), mainActivity, setting.getQuestionList(), outer.item, outer.gridAdapter.multiListener,outer.position, setting.getEsPackageList()).show();
                    }
                }else{
                    outer.gridAdapter.startScoring(outer.item);
                }

            }else{
                //测试的最大评卷题数
                int testNum = Integer.valueOf(setting.getTimeSwitchFlag());
                //总题数
                int quesize = setting.getQuestionList().size();
                // Equal counts mean nothing needs choosing, so scoring starts without a dialog.
                if(testNum==quesize){
                    outer.gridAdapter.startScoring(outer.item);
                }else{
                    if (setting.getEsPackageList() == null || setting.getEsPackageList().size() == 1) {
                        new ScoreSelectDialog(ScoreListAdapter.getContext(outer.gridAdapter), mainActivity, setting.getQuestionList(), outer.item, outer.gridAdapter.callback,outer.position).show();
                    } else {
                        new ScoreTableDialog(ScoreListAdapter.getContext(outer.gridAdapter), mainActivity, setting.getQuestionList(), outer.item, outer.gridAdapter.multiListener,outer.position, setting.getEsPackageList()).show();
                    }
                }
            }
        }else{
            // Statuses and switch states not matched above skip all checks and start scoring
            // directly.
            outer.gridAdapter.startScoring(outer.item);
        }
    }
}
