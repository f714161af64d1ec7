/*
 * Shows the user agreement layout, adapts its header through ViewUtils.adaptLayout, and closes
 * when the back area is tapped.
 */
package com.velmelix.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.scoring.ViewUtils;

public class UserAgreementActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);

        LinearLayout llHead = (LinearLayout) findViewById(R.id.head);
        ViewUtils.adaptLayout(llHead, true);

        // finish returns to the screen that started this one, and no result is set.
        LinearLayout back = (LinearLayout) this.findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
    }
}
