package com.velmelix.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeza.model.MarkSheet;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;

import app.scoring.ViewUtils;

/**
 * Preview of the sheet being scored, opened from the scoring screens before submitting. The
 * scoring screen puts its edited copy into GlobalSetting first; the bundle carries "ActualScore",
 * a Double from ScoreActivity and a Float from the group screens.
 */
public class ScoreViewActivity extends Activity {

    public DecimalFormat df = new DecimalFormat("0.00");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_view);
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.score_view_root);
        ViewUtils.adaptLayout(rootLayout, true);
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        GlobalSetting app = (GlobalSetting) getApplication();
        MarkSheet markSheet = app.getMarkSheet();
        if (markSheet == null || markSheet.mark_sheet_list == null || markSheet.mark_sheet_list.size() == 0) {
            return;
        }
        // The sheet is picked as ScoreActivity picks it: the only one, else the one whose MS_ID is
        // the user name, else the first.
        MarkSheet.MarkData markData = markSheet.mark_sheet_list.get(0);
        for (MarkSheet.MarkData data : markSheet.mark_sheet_list) {
            if (data.MS_ID != null && data.MS_ID.equals(app.getUserName())) {
                markData = data;
                break;
            }
        }
        TextView titleView = (TextView) findViewById(R.id.score_view_title);
        titleView.setText(decode(markData.MS_Name));

        TextView scoreView = (TextView) findViewById(R.id.score_view_score);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        Object actualScore = bundle != null ? bundle.get("ActualScore") : null;
        if (actualScore instanceof Number) {
            scoreView.setText("得分：" + df.format(((Number) actualScore).doubleValue()) + "    满分：" + markData.MS_Sum);
        } else {
            scoreView.setText("满分：" + markData.MS_Sum);
        }
        addItemRows(this, (LinearLayout) findViewById(R.id.score_view_items), markData);
    }

    /**
     * One row per item and one per sub-item with its score (Item_Score) and full mark
     * (MSI_Score). ScoreViewSeeActivity shows a saved record the same way.
     */
    public static void addItemRows(Context context, LinearLayout layout, MarkSheet.MarkData markData) {
        if (markData.item_list == null) {
            return;
        }
        for (MarkSheet.Items item : markData.item_list) {
            TextView itemView = new TextView(context);
            itemView.setText(decode(item.MSI_Item) + "（" + item.MSI_Score + "分）");
            itemView.setTextColor(context.getResources().getColor(R.color.layout_text));
            itemView.setTextSize(17);
            itemView.setPadding(12, 16, 12, 8);
            layout.addView(itemView);
            if (item.children_item_list == null) {
                continue;
            }
            for (MarkSheet.children_item child : item.children_item_list) {
                TextView childView = new TextView(context);
                String score = child.Item_Score == null ? "" : child.Item_Score;
                childView.setText(decode(child.MSI_Item) + "    " + score + " / " + child.MSI_Score);
                childView.setTextColor(context.getResources().getColor(R.color.layout_text));
                childView.setTextSize(15);
                childView.setPadding(36, 6, 12, 6);
                layout.addView(childView);
            }
        }
    }

    public static String decode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
