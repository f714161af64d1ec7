/*
 * Shows the account cancellation screen with an adapted header and a close button that finishes
 * the activity.
 */
package com.velmelix.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.scoring.ViewUtils;

/**
 * 注销
 */

public class CancellationActivity extends Activity {

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first so the findViewById calls below find the header and close
		// button.
		setContentView(R.layout.activity_canclellation);

		LinearLayout ll_header = findViewById(R.id.ll_header);
		ViewUtils.adaptLayout(ll_header, true);

		LinearLayout btn_topclose = findViewById(R.id.btn_topclose);
		btn_topclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
