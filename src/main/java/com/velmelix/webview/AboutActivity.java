/*
 * Shows the about screen, whose close button returns to the previous screen.
 */
package com.velmelix.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.scoring.ViewUtils;

/**
 * 关于
 */

public class AboutActivity extends Activity {
	// 标题栏部分
	public LinearLayout ll_header;

	// 关闭按钮
	public LinearLayout btn_topclose;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, since findViewById finds nothing until the
		// content view exists.
		setContentView(R.layout.activity_about);
		initViews();

	}

	/**
	 * The header is set up by ViewUtils.adaptLayout; the close button finishes this activity.
	 */
	public final void initViews() {
		ll_header = findViewById(R.id.ll_header);
		ViewUtils.adaptLayout(ll_header, true);

		btn_topclose = findViewById(R.id.btn_topclose);
		btn_topclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
