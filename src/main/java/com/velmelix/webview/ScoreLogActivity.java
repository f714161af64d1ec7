/*
 * Lists the app's score log text files and opens one when it is tapped. On creation, initViews
 * wires the title bar and back button and builds a LogAdapter over the shared logEntries list. It
 * then calls scanLogFiles, which walks the ScoreLog folder under the app's external files
 * directory and collects each .txt file's path, name and modification time. The list is sorted
 * newest first and handed to the adapter. Tapping a row sends that entry's name and path to
 * ScoreLogInfoActivity.
 */
package com.velmelix.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;

import adapter.LogAdapter;

import app.scoring.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ScoreLogActivity extends Activity {
    /**
     * Shared by the adapter and the click handler, so a list position maps straight to an entry;
     * each entry holds path, name and lastModified keys.
     */
    public ArrayList<HashMap<String, Object>> logEntries;
    public LinearLayout titleBar;
    public LinearLayout backButton;
    public ListView logListView;
    public LogAdapter logAdapter;
    public ScoreLogActivity() {
        this.logEntries = new ArrayList<>();
    }

    /**
     * Returns null when the directory is missing or cannot be listed; otherwise it appends to
     * logEntries, which nothing here clears, so a second call repeats entries. logAdapter must
     * already exist, because every call ends with setData.
     */
    public ArrayList<HashMap<String, Object>> scanLogFiles(String root, String ext) {
        File file = new File(String.valueOf(getExternalFilesDir(root)));
        if (!file.exists()) {
            return null;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return null;
        }
        for (File child : files) {
            if (child.isFile() && child.getName().endsWith(ext)) {
                child.getName();
                String absolutePath = child.getAbsolutePath();
                String n = child.getName();

                try{
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("path", absolutePath);
                    map.put("name", n);
                    map.put("lastModified", child.lastModified());
                    this.logEntries.add(map);
                } catch (Exception e) {

                }

            } else if (child.isDirectory()) {
                // The subfolder goes to getExternalFilesDir as a nested path and its files land in
                // the same list; the return value is ignored, and each nested call also sorts and
                // refreshes the adapter.
                scanLogFiles(root + File.separator + child.getName(), ext);
            }
        }
        // newest first
        Collections.sort(this.logEntries, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                long l1 = (long) o1.get("lastModified");
                long l2 = (long) o2.get("lastModified");
                // Descending order: with o1 at 100 and o2 at 200, neither test holds, so returning
                // 1 puts the 200 entry first.
                if (l2 < l1) {
                    return -1;
                }
                return l2 == l1 ? 0 : 1;
            }
        });
        this.logAdapter.setData(this.logEntries);
        return this.logEntries;
    }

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
        logListView = findViewById(R.id.msgList);
        logListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ScoreLogActivity.this, ScoreLogInfoActivity.class);
                // position indexes logEntries directly, which works because the adapter shows the
                // same list.
                intent.putExtra("msName", logEntries.get(position).get("name").toString());
                intent.putExtra("path", logEntries.get(position).get("path").toString());
                ScoreLogActivity.this.startActivity(intent);
            }
        });
        // Created before scanning because scanLogFiles calls setData on it.
        logAdapter = new LogAdapter(this, logEntries);
        scanLogFiles("ScoreLog", ".txt");
        logListView.setAdapter(logAdapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        initViews();
    }
}
