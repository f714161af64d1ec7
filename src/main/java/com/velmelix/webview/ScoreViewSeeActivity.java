package com.velmelix.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormeza.model.MarkSheet;

import app.scoring.ViewUtils;

/**
 * One saved score record of offlineResults, shown from the extras the list puts: the student
 * ("name", "num", "class_name"), the exam, station and room names, the score, the comment, the
 * scored sheet as MarkData JSON ("marksheet") and the signature image path ("image").
 */
public class ScoreViewSeeActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_view_see);
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.score_see_root);
        ViewUtils.adaptLayout(rootLayout, true);
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        TextView studentView = (TextView) findViewById(R.id.score_see_student);
        studentView.setText(text(intent, "name") + "  " + text(intent, "num") + "  " + text(intent, "class_name"));
        TextView examView = (TextView) findViewById(R.id.score_see_exam);
        examView.setText(text(intent, "exam_name") + "  " + text(intent, "station_name") + "  "
                + text(intent, "room_names"));
        TextView scoreView = (TextView) findViewById(R.id.score_see_score);
        scoreView.setText("得分：" + text(intent, "score"));
        TextView commentView = (TextView) findViewById(R.id.score_see_comment);
        commentView.setText("评语：" + text(intent, "comment"));

        String markSheetJson = intent.getStringExtra("marksheet");
        if (markSheetJson != null && !markSheetJson.equals("")) {
            MarkSheet.MarkData markData = new Gson().fromJson(markSheetJson, MarkSheet.MarkData.class);
            TextView titleView = (TextView) findViewById(R.id.score_see_title);
            titleView.setText(ScoreViewActivity.decode(markData.MS_Name));
            ScoreViewActivity.addItemRows(this, (LinearLayout) findViewById(R.id.score_see_items), markData);
        }
        // The signature file the record was saved with; an unreadable path leaves the view empty.
        String imagePath = intent.getStringExtra("image");
        if (imagePath != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            ((ImageView) findViewById(R.id.score_see_image)).setImageBitmap(bitmap);
        }
    }

    public final String text(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return value == null ? "" : value;
    }
}
