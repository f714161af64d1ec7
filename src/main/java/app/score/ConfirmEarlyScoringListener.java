/*
 * Handles the positive button of the early-scoring confirmation that ScoreClickListener shows
 * under switch state "3" when timePlan is "1" and the student's start time is still ahead. Through
 * the ScoreClickListener it was built with, it reads the row map, the position and the adapter. It
 * then either opens a ScoreSelectDialog for the questions or calls ScoreListAdapter.startScoring
 * directly.
 */
package app.score;

import static app.score.ScoreListAdapter.getContext;

import android.content.DialogInterface;

import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.MainActivity;

import app.scoring.ScoreSelectDialog;

public class ConfirmEarlyScoringListener implements DialogInterface.OnClickListener {
    public final ScoreClickListener clickListener;
    public final GlobalSetting application;
    public final MainActivity activity;

    public ConfirmEarlyScoringListener(ScoreClickListener clickListener, GlobalSetting application, MainActivity activity) {this.clickListener=clickListener;
        this.application = application;
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A saved row reuses its Qu_Code only when the code splits into exactly
        // getTimeSwitchFlag() pieces and no piece is empty. With flag 3, "A,,C" opens the dialog
        // because its middle piece is empty. String.split drops trailing empties, so "A,B," counts
        // as two pieces.
        if (clickListener.stu.get("itemZhuangtai")!=null&&clickListener.stu.get("itemZhuangtai").equals("已保存")) {
            String[] splitIdArray=clickListener.stu.get("Qu_Code").toString().split(",");
            boolean isContain = false;
            if(splitIdArray.length!=Integer.valueOf(application.getTimeSwitchFlag())){
                isContain = true;
            }
            for (int i=0;i<splitIdArray.length;i++){
                if(splitIdArray[i].equals("")){
                    isContain = true;
                }
            }
            if (isContain) {
                new ScoreSelectDialog(getContext(clickListener.adapter), (MainActivity) activity,
                        application.getQuestionList(), clickListener.stu, clickListener.adapter.callback,clickListener.position)
                        .show();
            } else {
                clickListener.adapter.startScoring(clickListener.stu);
            }
        }else{
            if(Integer.valueOf(application.getTimeSwitchFlag())==application.getQuestionList().size()){
                clickListener.adapter.startScoring(clickListener.stu);
            }else{
                new ScoreSelectDialog(getContext(clickListener.adapter), (MainActivity) activity,
                        application.getQuestionList(), clickListener.stu, clickListener.adapter.callback,clickListener.position)
                        .show();
            }
        }
    }


}
