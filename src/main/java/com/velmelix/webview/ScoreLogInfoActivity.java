/*
 * Shows one score log file's full text, titled with the msName extra and read from the path extra
 * that ScoreLogActivity sends. initViews reads the file line by line into a StringBuilder and puts
 * the result in the info text view. If reading fails, the exception text is appended to whatever
 * was read so far, so the screen still shows something.
 */
package com.velmelix.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.scoring.ViewUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ScoreLogInfoActivity extends Activity {
    public TextView titleView;
    public TextView infoText;
    public LinearLayout titleBar;
    public LinearLayout backButton;

    public final void initViews(){
        titleBar = findViewById(R.id.title_bar);
        ViewUtils.adaptLayout(titleBar, true);
        backButton = findViewById(R.id.left_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = findViewById(R.id.title_name);
        infoText = findViewById(com.velmelix.webview.R.id.info);
        titleView.setText(getIntent().getStringExtra("msName"));
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(getIntent().getStringExtra("path")));
            try {
                while (true) {
                    String readLine = br.readLine();
                    if (readLine == null) {
                        break;
                    }
                    sb.append(readLine);
                    // readLine strips line endings, so a newline is restored after each line,
                    // including the last one.
                    sb.append('\n');
                }
            } catch (Throwable error) {
                // The reader is closed before rethrowing, so a failure mid-read does not leave it
                // open; an IOException then reaches the outer catch, which records it in the text.
                try {
                    br.close();
                } catch (Throwable ignored) {
                }
                throw error;
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
            sb.append(e.toString());
        }
        infoText.setText(sb);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_info);
        initViews();
    }
}
