/*
 * Reacts to a confirm button by sending the row item held by outer either straight to
 * gridAdapter.startScoring or through a dialog where questions are chosen first. Saved items are
 * judged by their Qu_Code entries against the configured count; unsaved items by that count
 * against the full question list. The dialog kind depends on how many packages the settings hold.
 */
package app.score;

import android.content.DialogInterface;

import app.scoring.ScoreSelectDialog;
import app.scoring.ScoreTableDialog;

import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.MainActivity;

public class DialogConfirmClickListener implements DialogInterface.OnClickListener {

    public final GlobalSetting setting;
    public final MainActivity mainActivity;
    /**
     * Supplies item, position, gridAdapter and its callbacks; all are read when the click arrives.
     */
    public final ItemButtonClickListener outer;

    public DialogConfirmClickListener(ItemButtonClickListener itemButtonClickListener, GlobalSetting setting, MainActivity activity) {
        outer = itemButtonClickListener;
        this.setting=setting;
        this.mainActivity=activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only a status equal to "已保存" reaches the Qu_Code check, and such an item must carry
        // Qu_Code or toString fails on null.
        if(outer.item.get("itemZhuangtai") !=null  && outer.item.get("itemZhuangtai").equals("已保存")){
            String [] ty =outer.item.get("Qu_Code").toString().split(",");
            boolean isZhuangtai = false;
            // Integer.valueOf throws NumberFormatException unless the flag is a decimal integer;
            // String.split drops trailing empty pieces, so "3,5," counts as two entries.
            if(ty.length != Integer.valueOf(setting.getTimeSwitchFlag())){
                isZhuangtai = true;
            }
            for (int i = 0; i < ty.length; i++) {
                if(ty[i].equals("")){
                    isZhuangtai = true;
                }
            }
            if(isZhuangtai){
                // Null or one package opens ScoreSelectDialog with the adapter callback; otherwise
                // ScoreTableDialog gets multiListener and the package list.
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
    }
}
