/*
 * Posts one mark sheet's scores to the server as an Ion multipart request and registers
 * ScoreUploadCallback for the JSON reply. Before serialising, it fills in each scored child item's
 * MSIRD_ID. It also refreshes the activity's login info from the application before any parameter
 * reads it. For the last sheet it closes the loading dialog and writes the exam state and
 * per-sheet totals into the student's rowList entry.
 */
package com.velmelix.webview.OsceNow;

import com.google.gson.Gson;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.GlobalSetting;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.koushikdutta.ion.Ion;

import com.koushikdutta.ion.builder.Builders;

public class ScoreUploadTask implements Runnable {
    public final OsceNowScoresActivity activity;
    /**
     * Position of the sheet in mark_sheet_list; the same position selects the question id.
     */
    public final int index;

    public ScoreUploadTask(OsceNowScoresActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        String[] qu_ids = null;
        // A comma-separated Qu_ID gives one id per sheet, so 11,12 lets sheet 1 post 12. Otherwise
        // a one-element array is built, holding an empty string when the extra is missing.
        if (this.activity.getIntent().getStringExtra("Qu_ID") != null && this.activity.getIntent().getStringExtra("Qu_ID").contains(",")) {
            qu_ids = this.activity.getIntent().getStringExtra("Qu_ID").split(",");
            String[] qu_codes = this.activity.getIntent().getStringExtra("Qu_Code").split(",");
        } else {
            String qu_id = this.activity.getIntent().getStringExtra("Qu_ID");
            qu_ids = new String[]{qu_id != null ? qu_id : ""};
        }

        Gson gson = new Gson();
        MarkSheet.MarkData mark = this.activity.markSheet.mark_sheet_list.get(this.index);

        // store the id of the detail entry whose score matches the chosen item score
        for (int j = 0; j < mark.item_list.size(); ++j) {
            if (mark.item_list.get(j).children_item_list.size() >= 1) {
                for (int z = 0; z < mark.item_list.get(j).children_item_list.size(); ++z) {
                    MarkSheet.children_item item_children = mark.item_list.get(j).children_item_list.get(z);
                    // Children with Score_Type 0 or no detail list are skipped. For the others,
                    // the first detail whose MSIRD_Score equals Item_Score wins, so details scored
                    // 0, 2 and 4 with Item_Score 2 give the second detail's id.
                    if (!"0".equals(item_children.Score_Type) && item_children.item_detail_list != null) {
                        for (int k = 0; k < item_children.item_detail_list.size(); ++k) {
                            MarkSheet.detail_item detail = item_children.item_detail_list.get(k);
                            if (detail.MSIRD_Score.equals(item_children.Item_Score)) {
                                item_children.MSIRD_ID = detail.MSIRD_ID;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Serialised after the id fill, so SI_Items carries the chosen MSIRD_IDs.
        String scoreJson = gson.toJson(mark);
        GlobalSetting global = (GlobalSetting) this.activity.getApplication();
        OsceNowScoresActivity.setLoginInfo(this.activity, global.loginInfo);
        String server = this.activity.prefs.getString("ipconfig", null);
        String url = this.activity.prefs.getString("ipPrefix", "http://") + server + "/AppDataInterface/HandScore.aspx/AddScoreInfo";
        // Ion sends the request in the background and calls ScoreUploadCallback with the reply or
        // the error, so the code after this statement runs before any reply arrives.
        Builders.Any.M builder = (Builders.Any.M) ((Builders.Any.M) ((Builders.Any.B) Ion.with(this.activity).load(url))
                .setMultipartParameter("E_ID", OsceNowScoresActivity.getLoginInfo(this.activity).E_ID)
                .setMultipartParameter("ES_ID", OsceNowScoresActivity.getLoginInfo(this.activity).ES_ID)
                .setMultipartParameter("Room_ID", OsceNowScoresActivity.getLoginInfo(this.activity).Room_ID)
                .setMultipartParameter("Student_ID", global.token))
                .setMultipartParameter("Rater_ID", OsceNowScoresActivity.getLoginInfo(this.activity).U_ID);
        ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) ((Builders.Any.M) builder
                .setMultipartParameter("SI_Score", this.activity.scoreFormat.format(this.activity.getSumWithCheck(1, this.index))))
                .setMultipartParameter("SI_Item", this.activity.markSheet.mark_sheet_list.get(this.index).MS_Name)
                .setMultipartParameter("MS_ID", this.activity.markSheet.mark_sheet_list.get(this.index).MS_ID)
                .setMultipartParameter("EU_ID", OsceNowScoresActivity.getLoginInfo(this.activity).EU_ID)
                .setMultipartParameter("Qu_Id", qu_ids[this.index]))
                .setMultipartParameter("SI_Items", scoreJson))
                .setMultipartParameter("Remark", this.activity.comment))
                .setMultipartFile("image", new File(OsceNowScoresActivity.getSignaturePath(this.activity))))
                .setMultipartParameter("token", global.getLoginInfo().token))
                .setMultipartParameter("UnitCode", this.activity.prefs.getString("companyName", "examunit")))
                .asJsonObject()
                .setCallback(new ScoreUploadCallback(this, global, gson, scoreJson, qu_ids));
        // On the last sheet the loading dialog closes as soon as the request is queued, not when
        // its reply arrives.
        if (this.index == this.activity.markSheet.mark_sheet_list.size() - 1) {
            if (OsceNowScoresActivity.getLoadingDialog(this.activity) != null) {
                OsceNowScoresActivity.getLoadingDialog(this.activity).dismiss();
            }

            for (HashMap<String, Object> map : global.rowList) {
                if (!((String) map.get("U_ID")).equals(global.token)) {
                    continue;
                }

                map.put("itemZhuangtai", "已考");
                map.put("sore", "0");

                // Each sheet's total is formatted to two decimals and appended on a new line. An
                // absent, empty or comma-only itemFenshu is replaced instead, so totals 7.5 and 10
                // give 7.50 and 10.00 on separate lines.
                for (int j = 0; j < this.activity.markSheet.mark_sheet_list.size(); ++j) {
                    String s = String.format("%.2f", this.activity.getSumWithCheck(1, j));
                    if (map.get("itemFenshu") != null && !map.get("itemFenshu").equals("") && !map.get("itemFenshu").toString().replaceAll(",", "").equals("")) {
                        map.put("itemFenshu", map.get("itemFenshu") + "\n" + s);
                    } else {
                        map.put("itemFenshu", s);
                    }
                }
                break;
            }

            Map<String, String> stuFinishMap = new HashMap<String, String>();
            if (global.getExamNo() != null) {
                stuFinishMap.put("Student_ID", global.getExamNo());
            }

            gson.toJson(stuFinishMap);
        }

    }
}
