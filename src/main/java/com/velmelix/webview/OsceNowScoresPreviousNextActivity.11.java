package com.velmelix.webview;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.scoring.AppUtils;
import app.scoring.ViewUtils;
import java.util.Timer;

public class OsceNowScoresPreviousNextActivity extends Activity {

    public LinearLayout.LayoutParams itemLayoutParams;
    public ImageView addIcon;
    public TextView addCommentText;
    public TextView commentView;
    public TextView hintText;
    public String studentName;
    public TextToSpeech speechEngine;
    public Timer countdownTimer;
    public Timer autoSaveTimer;

    @Override
    public void onPause() {
        super.onPause();

    }
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);


    }

    // Builds the "add comment" row: an icon, a label and a hidden comment text view.
    public final LinearLayout buildCommentRow() {
        itemLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, while the icon size goes through dpToPx.
        itemLayoutParams.setMargins(20, 10, 0, 10);

        LinearLayout container = new LinearLayout(OsceNowScoresPreviousNextActivity.this);
        container.setLayoutParams(itemLayoutParams);
        container.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                dpToPx(30), dpToPx(30));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        iconParams.gravity = Gravity.CENTER_VERTICAL;
        textParams.gravity = Gravity.CENTER_VERTICAL;

        addIcon = new ImageView(OsceNowScoresPreviousNextActivity.this);
        addCommentText = new TextView(OsceNowScoresPreviousNextActivity.this);
        commentView = new TextView(OsceNowScoresPreviousNextActivity.this);

        addIcon.setLayoutParams(iconParams);
        addCommentText.setLayoutParams(textParams);
        addIcon.setBackgroundResource(2131165544);
        addCommentText.setText("添加评语");
        addCommentText.setTextSize(14);

        // getTextSize returns pixels, so this is the 14sp set above converted to px. It must run
        // after setTextSize(14). Example: 42px with both ViewUtils scales at 1 becomes 31.5px on
        // large screens and 39.9px otherwise.
        float baseTextSize = addCommentText.getTextSize();
        if (AppUtils.isLargeScreen(OsceNowScoresPreviousNextActivity.this)) {
            addCommentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (float) (baseTextSize * ViewUtils.screenScale * ViewUtils.textScale * 0.75));
            // The comment view is sized from the label's base, so both texts always match.
            commentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (float) (baseTextSize * ViewUtils.screenScale * ViewUtils.textScale * 0.75));
        } else {
            addCommentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (float) (baseTextSize * ViewUtils.screenScale * ViewUtils.textScale * 0.95));
            commentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (float) (baseTextSize * ViewUtils.screenScale * ViewUtils.textScale * 0.95));
        }

        addCommentText.setTextColor(getResources().getColor(2131034160));
        addCommentText.setPadding(dpToPx(5), 0, 0, 0);

        container.addView(addIcon);
        container.addView(addCommentText);
        container.addView(commentView);
        // The comment view starts GONE and takes no space until something makes it visible.
        commentView.setVisibility(View.GONE);
        commentView.setPadding(0, 10, 0, 10);
        return container;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shutting down releases the speech engine.
        if (speechEngine != null) {
            speechEngine.shutdown();
        }

        // A cancelled Timer cannot schedule again. Nulling it keeps the null checks accurate if
        // onDestroy runs again.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
            autoSaveTimer = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is always consumed, so the key never closes this activity. All other keys get
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true; // Consume the BACK key event
        }
        return super.onKeyDown(keyCode, event);
    }
}
