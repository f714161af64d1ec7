/*
 * Decides, on a dialog button press, whether the item held by outer can go straight to scoring or
 * needs a question-selection dialog first. A saved item passes when its comma-separated Qu_Code
 * has exactly the configured count of non-empty entries. Any other item passes when that count
 * equals the question list size. Item, position and adapter are read from outer at click time.
 */
package app.score;

import android.content.DialogInterface;

import app.scoring.ScoreSelectDialog;
import app.scoring.ScoreTableDialog;

import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.MainActivity;

public class DialogConfirmAltClickListener implements DialogInterface.OnClickListener {

    public final GlobalSetting setting;
    public final MainActivity mainActivity;
    /**
     * Source of item, position and gridAdapter; it is read on each click, not copied here.
     */
    public final ItemButtonClickListener outer;

    public DialogConfirmAltClickListener(ItemButtonClickListener itemButtonClickListener, GlobalSetting setting, MainActivity activity) {
        outer = itemButtonClickListener;
        this.setting=setting;
        this.mainActivity=activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is not read, so every button wired to this listener takes the same
        // path.
        if(outer.item.get("itemZhuangtai") !=null  && outer.item.get("itemZhuangtai").equals("已保存")){
            String [] ty =outer.item.get("Qu_Code").toString().split(",");
            boolean isZhuangtai = false;
            // Qu_Code "3,,5" with a flag of 3 gives three pieces, so the count matches but the
            // empty middle piece still sets the flag.
            if(ty.length != Integer.valueOf(setting.getTimeSwitchFlag())){
                isZhuangtai = true;
            }
            for (int i = 0; i < ty.length; i++) {
                if(ty[i].equals("")){
                    isZhuangtai = true;
                }
            }
            if(isZhuangtai){
                // A null or single-entry package list gets the simple select dialog; more packages
                // need the table dialog, which is given the list.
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
