/*
 * Handles the positive button of the confirmation that ScoreClickListener shows under timePlan "2"
 * when the tapped row is not the first row of the list. On confirm it repeats ScoreClickListener's
 * direct path. It sets the application's token to the student's U_ID and opens
 * ScoreViewSeeNew2Activity for "已考", "未上传" or "已提交" rows. Otherwise it starts scoring, running the
 * question-count check first under switch state "3".
 */
package app.score;

import static app.score.ScoreListAdapter.getContext;

import android.content.DialogInterface;
import android.content.Intent;

import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.MainActivity;
import com.velmelix.webview.ScoreViewSeeNew2Activity;

import app.scoring.ScoreSelectDialog;

public class SelectStudentListener implements DialogInterface.OnClickListener {
    public final ScoreClickListener clickListener;
    public final String currentStudent_U_ID;

    public SelectStudentListener(ScoreClickListener clickListener, String currentStudent_U_ID) {this.clickListener=clickListener;
        this.currentStudent_U_ID=currentStudent_U_ID;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity activity=(MainActivity) getContext(clickListener.adapter);
        GlobalSetting application = (GlobalSetting) activity.getApplication();
        // The token changes only on confirm; cancelling leaves it as it was.
        application.token=currentStudent_U_ID;
        if (!clickListener.itemzhuangtai.equals("已考") && !clickListener.itemzhuangtai.equals("未上传") && !clickListener.itemzhuangtai.equals("已提交")) {
            if (application.getSwitchState().equals("3")) {
                // itemzhuangtai is the status captured when the row was bound, while the map
                // lookup reads the row's current value; markAbsent can change the latter.
                if (clickListener.stu.get("itemZhuangtai")!=null&&clickListener.stu.get("itemZhuangtai").equals("已保存")) {
                    String[] splitIdArray=clickListener.stu.get("Qu_Code").toString().split(",");
                    boolean isContain = false;
                    // With flag "2", a saved Qu_Code "A" or ",B" opens ScoreSelectDialog, while
                    // "A,B" starts scoring.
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

            } else {
                clickListener.adapter.startScoring(clickListener.stu);

            }

        } else {
            Intent intent = new Intent(getContext(clickListener.adapter), ScoreViewSeeNew2Activity.class);
            if (clickListener.itemzhuangtai.equals("未上传")) {
                intent.putExtra("unUpload", "0");

            }
            // getContext returns the adapter's context, which the cast at the top requires to be a
            // MainActivity.
            getContext(clickListener.adapter).startActivity(intent);
        }
    }
}
