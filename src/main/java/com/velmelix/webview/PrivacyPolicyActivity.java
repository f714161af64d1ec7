package com.velmelix.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.scoring.ViewUtils;

/**
 * This screen shows the privacy policy layout, beside UserAgreementActivity. The back bar only
 * finishes this activity and returns to the screen that opened it.
 */
public class PrivacyPolicyActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        LinearLayout llHead = (LinearLayout) findViewById(R.id.head);
        ViewUtils.adaptLayout(llHead, true);

        LinearLayout back = (LinearLayout) this.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
