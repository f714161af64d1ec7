/*
 * Handles the positive click on a confirmation dialog for a student. When the logged-in account's
 * IsMain is "1", it shows a loading dialog and sends the student id plus the current question and
 * mark sheet ids to a server endpoint chosen by E_Type. ResponseCallback then handles dismissal
 * and detail binding. For any other account the detail map is bound at once, with no request.
 */
package com.velmelix.webview;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.score.AnimatedMessageDialog;

import com.google.gson.reflect.TypeToken;
import com.tormeza.model.SocketSendModel;

import java.util.HashMap;

import com.koushikdutta.ion.Ion;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final ResponseActivity activity;
    public final String studentId;
    /**
     * Detail map passed unchanged to ResponseActivity.bindDetail, either right away or after the
     * server answers "1".
     */
    public final HashMap detail;

    public ConfirmClickListener(ResponseActivity activity, String studentId,HashMap map) {
        this.activity = activity;
        this.studentId = studentId;
        this.detail=map;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (ResponseActivity.getGlobalSetting(activity).getLoginInfo().IsMain.equals("1")) {
            // Stored through setDataAdapter because ResponseCallback fetches this same loading
            // dialog with getDataAdapter and dismisses it when the request finishes.
            ResponseActivity.setDataAdapter(activity, AnimatedMessageDialog.showLoading(activity, "正在加载数据", true, false, null));

            SharedPreferences sp = activity.getSharedPreferences("user_info", activity.MODE_PRIVATE);
            String ipDomain = sp.getString("ipconfig", null);
            String ipPrefix = sp.getString("ipPrefix", "http://");
            String url = ipPrefix;
            if (ResponseActivity.getGlobalSetting(activity).getLoginInfo().E_Type.equals("2")) {
                //单人响应获取学生信息
                url = ipPrefix + ipDomain + "/AppDataInterface/HandScore.aspx/SingleResponseStudentBegin";
            } else if (ResponseActivity.getGlobalSetting(activity).getLoginInfo().E_Type.equals("3") || ResponseActivity.getGlobalSetting(activity).getLoginInfo().E_Type.equals("4")) {
                //多人响应获取学生信息
                url = ipPrefix + ipDomain + "/AppDataInterface/HandScore.aspx/MultiResponseStudentBegin";
            }
            new TypeToken<SocketSendModel>() {
            }.getType();
            // Except when the switch state is "3", the question and mark sheet ids are blanked
            // first, so the server receives empty Qu_ID and MS_ID values.
            if (!ResponseActivity.getGlobalSetting(activity).getSwitchState().equals("3")) {
                activity.questionId = "";
                activity.markSheetId = "";

            }
            // Times out after 5000 ms; this listener and the dialog go to ResponseCallback, which
            // needs the listener for its activity and detail map.
            Ion.with(activity.getApplicationContext()).load(url).setTimeout(5000)
                    .setBodyParameter("E_ID", ResponseActivity.getGlobalSetting(activity).getLoginInfo().E_ID)
                    .setBodyParameter("ES_ID", ResponseActivity.getGlobalSetting(activity).getLoginInfo().ES_ID)
                    .setBodyParameter("Student_ID", studentId)
                    .setBodyParameter("Qu_ID", activity.questionId)
                    .setBodyParameter("MS_ID", activity.markSheetId)
                    .setBodyParameter("token", ResponseActivity.getGlobalSetting(activity).getLoginInfo().token)
                    .asJsonObject()
                    .setCallback(new ResponseCallback(this, dialog));


        } else {
            // Non-main accounts skip the server round trip entirely.
            ResponseActivity.bindDetail(this.activity,this.detail);
            dialog.dismiss();
        }
    }
}
