package com.velmelix.webview.OsceNow;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.LogTags;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.tools.GroupView.MListView;
import app.scoring.AppUtils;
import app.scoring.ViewUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class OsceNowScoresActivity extends Activity {
    public SharedPreferences prefs;
    public TextView indexView;
    public TextView nameView;
    public TextView contentView;
    public TextView remarkLabel;
    public GlobalSetting globalSetting;
    public LinearLayout titleLayout;
    public LinearLayout nameLayout;
    public LinearLayout contentLayout;
    public LinearLayout rootLayout;
    public TextView titleView;
    public long firstAlertTime;
    public List<MListView> listViews2;
    public long endTime;
    public LoginInfoType info;
    public ExpandableMarkAdapter adapter;
    public String examId;
    public String examId2;
    public MarkSheet markSheet;
    public LinearLayout bottomLayout2;
    public boolean isSubmitted;
    public DecimalFormat df = new DecimalFormat("0.00");
    public List<MListView> listViews = new ArrayList<>();
    public ArrayList<List<TextView>> crb = new ArrayList<>();
    public boolean isup = false;
    public boolean isReviewMode = false;
    public Boolean speakSwitchOne;
    public Boolean isFinished;
    public Boolean autoSubmit;
    public Boolean isScoreLocked;
    public List<TextView> tv10_hj;
    public List<TextView> tv10;
    public Boolean dragFlag;

    public final String saveSignature(Bitmap bitmap) {
        String path = "";
        String path1;
        ByteArrayOutputStream outputStream = null;
        try {
            // The file name is fixed, so each save overwrites the previous signature.
            String filename = "osceNowSign.png";
            path = AppUtils.getStorageDirectory(this, "osce");
            File myCaptureFile = new File(path, filename);
            outputStream = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] result = outputStream.toByteArray();
            if (result != null) {
                FileOutputStream out = new FileOutputStream(myCaptureFile);
                out.write(result);
                out.close();
                Log.i(LogTags.TAG, "createFile: ");
            }
        } catch (IOException ex) {
            Log.i("imgBug", ex + "");
            ex.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex2) {
                Log.i("imgBug2", ex2 + "");
                ex2.printStackTrace();
            }
        }
        // The path is built whether or not the write succeeded. If the storage lookup fails before
        // path is set, this yields "/osceNowSign.png".
        path1 = path + "/" + "osceNowSign.png";
        Log.i("path1", path1);

        return path1;
    }

    public final ExpandableListView createSheetListView(MarkSheet.MarkData markData, int position) {
        LinearLayout headerLayout = new LinearLayout(this);


        LinearLayout tableLayout = new LinearLayout(this);

        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout nameContainer = new LinearLayout(this);
        nameContainer.setGravity(Gravity.CENTER_VERTICAL);

        TextView numberView = new TextView(this);
        numberView.setText((position + 1) + "");
        numberView.setTextColor(getResources().getColor(2131034482));
        numberView.setTextSize(16);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(30, 0, 0, 0);
        numberView.setLayoutParams(params);

        TextView itemParam3 = new TextView(this);

        if (null != globalSetting.getLoginInfo() && null == globalSetting.getLoginInfo().E_ID) {
            try {
                // URLDecoder turns "%20" and "+" into spaces, e.g. "a%20b" becomes "a b". A
                // malformed escape throws IllegalArgumentException, and the raw name is shown
                // instead.
                itemParam3.setText(URLDecoder.decode(markData.MS_Name, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                itemParam3.setText(markData.MS_Name);
            }
        } else {
            // rowList must be non-null here, because iterating a null list throws. Only the row
            // whose U_ID equals token sets the label, then the loop stops. When token is null,
            // every row sets the same label from the intent extra.
            for (HashMap<String, Object> hashMap : globalSetting.rowList) {
                String sUid = (String) hashMap.get("U_ID");
                String itemName = (String) hashMap.get("itemName");
                Log.i("zzz111", "myApp.gStudentId:" + globalSetting.token + "-----sUid" + sUid);
                if (null == globalSetting.token) {
                    // Indexed by the 0-based sheet position, so the comma-separated Qu_Code extra
                    // needs at least position + 1 entries, or this throws
                    // ArrayIndexOutOfBoundsException.
                    String[] qu_code = getIntent().getStringExtra("Qu_Code").split(",");
                    try {
                        itemParam3.setText(qu_code[position] + ":" +   URLDecoder.decode(markData.MS_Name, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (sUid.equals(globalSetting.token)) {

                    if (null != globalSetting.getLoginInfo().IsAppStore && globalSetting.getLoginInfo().IsAppStore.equals("1") && globalSetting.getLoginInfo().E_Type.equals("1") && globalSetting.getLoginInfo().IsGroup.equals("0")) {
                        if (null != getIntent().getStringExtra("userID") && getIntent().getStringExtra("userID").equals("-1")) {
                            String[] qu_code = getIntent().getStringExtra("Qu_Code").split(",");
                            try {
                                itemParam3.setText(qu_code[position] + ":" +   URLDecoder.decode(markData.MS_Name, "UTF-8"));

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A row's own Qu_Code is used only when it contains a comma. Otherwise
                            // the label keeps whatever text it already had, which may be empty.
                            if (null != (String) hashMap.get("Qu_Code") && hashMap.get("Qu_Code").toString().contains(",")) {
                                String[] qu_code = ((String) hashMap.get("Qu_Code")).split(",");
                                try {
                                    itemParam3.setText(qu_code[position] + ":" +   URLDecoder.decode(markData.MS_Name, "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    } else {
                        if (null != getIntent().getStringExtra("userID") && getIntent().getStringExtra("userID").equals("-1")) {
                            String[] qu_code = getIntent().getStringExtra("Qu_Code").split(",");
                            try {
                                itemParam3.setText(qu_code[position] + ":" +   URLDecoder.decode(markData.MS_Name, "UTF-8"));

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (null != hashMap.get("Qu_Code") && hashMap.get("Qu_Code").toString().contains(",")) {
                                String[] qu_code = ((String) hashMap.get("Qu_Code")).split(",");

                                try {
                                    itemParam3.setText(qu_code[position] + ":" +   URLDecoder.decode(markData.MS_Name, "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                }
            }
            ArrayList<HashMap<String, Object>> rowList = globalSetting.rowList;
            // With an empty rowList the loop sets nothing, so the label falls back to the Qu_Code
            // extra from the intent.
            if (null != rowList && rowList.size() == 0) {
                String[] qu_code = getIntent().getStringExtra("Qu_Code").split(",");
                try {
                    itemParam3.setText(qu_code[position] + ":" +   URLDecoder.decode(markData.MS_Name, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }


        itemParam3.setTextColor(getResources().getColor(2131034482));
        itemParam3.setTextSize(16);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.setMargins(80, 0, 0, 0);
        itemParam3.setLayoutParams(params2);
        nameContainer.addView(numberView);
        tv10.add(itemParam3);
        nameContainer.addView(itemParam3);
        // Weights 80 + 10 + 10 + 40 = 140, so the name column takes 80/140 of the row.
        // initSignatureAndHeader uses the same weights so its row lines up with this header.
        LinearLayout.LayoutParams gravityParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 80);
        nameContainer.setLayoutParams(gravityParams);


        TextView pscTotal = new TextView(this);
        pscTotal.setText(markData.MS_Sum);
        pscTotal.setTextColor(getResources().getColor(2131034160));
        pscTotal.setTextSize(12);
        pscTotal.setGravity(Gravity.CENTER);
        pscTotal.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LinearLayout.LayoutParams psc = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
        pscTotal.setLayoutParams(psc);


        TextView tvf = new TextView(this);

        tvf.setTextSize(12);
        tvf.setGravity(Gravity.CENTER);
        tvf.setTextColor(getResources().getColor(2131034389));
        tvf.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // examId2 must be non-null. Only "0" shows the computed sum. df formats it with two
        // decimals, e.g. 7.5 becomes "7.50".
        if (examId2.equals("0")) {
            Log.i(LogTags.TAG, "createMoreListView: " + getSumWithCheck(1, position));
            tvf.setText(df.format(getSumWithCheck(1, position)));
        } else {
            tvf.setText("0.00");
        }
        // tv10 and tv10_hj have to be created before the first call. Each call appends one view,
        // so an index in them matches the sheet position only when sheets are built in order from
        // 0.
        tv10_hj.add(tvf);
        LinearLayout.LayoutParams psc2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
        tvf.setLayoutParams(psc2);


        headerLayout.setMinimumHeight(30);
        headerLayout.setBackgroundResource(2131165472);

        LinearLayout nullll = new LinearLayout(this);
        nullll.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 40));

        headerLayout.addView(nameContainer);
        headerLayout.addView(pscTotal);
        headerLayout.addView(tvf);
        headerLayout.addView(nullll);

        // The first sheet also builds the fixed header row from this header's texts. At line 283
        // that row replaces everything in contentLayout.
        if (position == 0) {
            initSignatureAndHeader(tableLayout, position, itemParam3.getText().toString(), pscTotal.getText().toString(), tvf.getText().toString());
        }

        ViewUtils.adaptLayout(headerLayout, true);

        ExpandableListView listView3 = new MListView(OsceNowScoresActivity.this);

        // The view id equals the sheet position, and listViews receives one entry per call.
        listView3.setId(position);
        listViews.add((MListView) listView3);

        listView3.setDivider(getResources().getDrawable(2131034267));
        listView3.setChildDivider(getResources().getDrawable(2131034267));
        listView3.setDividerHeight(1);
        listView3.setBackground(getResources().getDrawable(2131165598));
        listView3.setSelector(getResources().getDrawable(2131034474));

        // Header and footer are added before setAdapter. On older Android versions, adding them
        // after the adapter is set throws IllegalStateException.
        listView3.addHeaderView(headerLayout);


        if (0 == position) {
            contentLayout.removeAllViews();
            contentLayout.addView(tableLayout);
        }


        bottomLayout2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Consumes every touch on bottomLayout2 so it is not passed on to its parent. The
                // listener is set again on each call, and the last one wins.
                return true;
            }
        });

        listView3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        OsceNowScoresActivity.setTouchMoveY(OsceNowScoresActivity.this, event.getY());
                        if (OsceNowScoresActivity.getListHeight(OsceNowScoresActivity.this)
                                - OsceNowScoresActivity.getTouchDownY(OsceNowScoresActivity.this)
                                > OsceNowScoresActivity.getColumnCount(OsceNowScoresActivity.this)) {
                            OsceNowScoresActivity.setDragState(OsceNowScoresActivity.this, 0);
                        } else {
                            OsceNowScoresActivity.setDragState(OsceNowScoresActivity.this, 1);
                        }
                        if (OsceNowScoresActivity.getReviewState(OsceNowScoresActivity.this) == 1) {
                            if (OsceNowScoresActivity.isSpeakSwitchOne(OsceNowScoresActivity.this)
                                    && OsceNowScoresActivity.isAutoSubmit(OsceNowScoresActivity.this)) {
                                Log.i("bbb", "onTouch1");
                                OsceNowScoresActivity.setReadOnlyMode(OsceNowScoresActivity.this, false);
                                OsceNowScoresActivity.setSubmitted(OsceNowScoresActivity.this, false);

                            }
                        } else {
                            if (OsceNowScoresActivity.isDeductMode(OsceNowScoresActivity.this)
                                    && !OsceNowScoresActivity.isAutoSubmit(OsceNowScoresActivity.this)) {
                                Log.i(LogTags.TAG, "hanerView1" + OsceNowScoresActivity.isDeductMode(OsceNowScoresActivity.this));
                                OsceNowScoresActivity.setLastIndex(OsceNowScoresActivity.this, 0);
                                OsceNowScoresActivity.setReadOnlyMode(OsceNowScoresActivity.this, true);
                                OsceNowScoresActivity.setFromHistory(OsceNowScoresActivity.this, false);
                            }
                        }
                        break;
                    // Records the start of each gesture, which the ACTION_MOVE branch compares
                    // against, so a down event has to come before the moves.
                    case MotionEvent.ACTION_DOWN:
                        OsceNowScoresActivity.setTouchDownY(OsceNowScoresActivity.this, event.getY());
                }

                // Returning false leaves scrolling and child clicks to the list itself; this
                // listener only records positions and flags.
                return false;
            }
        });

        listView3.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                return false;
            }
        });
        listView3.setGroupIndicator(null);//去掉分组的原始箭头
        listView3.setVerticalScrollBarEnabled(false);
        listView3.setFastScrollEnabled(false);
        listView3.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View v, int groupPosition, long id) {

                // Returning true consumes group clicks, so the groups expanded below cannot be
                // collapsed by tapping.
                return true;
            }
        });


        // adapter is overwritten on each call, so afterwards it holds the last sheet's adapter.
        adapter = new ExpandableMarkAdapter(OsceNowScoresActivity.this, markData, position);
        // Only the last sheet's list gets the footer.
        if (position == markSheet.mark_sheet_list.size() - 1) {
            addSubmitFooter(listView3);

        }

        listView3.setAdapter(adapter);


        // Runs after setAdapter, because the group count comes from the adapter.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView3.expandGroup(i);
        }

        return listView3;
    }

    public int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // If the platform has no such dimension, the id is 0 and getDimensionPixelSize throws
        // Resources.NotFoundException.
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        // Adds 20 px to the bar height, e.g. 48 becomes 68.
        int height = resources.getDimensionPixelSize(resourceId) + 20;

        return height;
    }

    //确认退出。。。。
    public final void showExitDialog(String msg) {
        new AlertDialog.Builder(OsceNowScoresActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming closes this activity. The dialog has no cancel button.
                        finish();
                    }
                })
                .show();
    }

    public final void loadSpeakSettings() {
        // Any stored value other than "0" switches the flag on.
        if (prefs.getString("timeSpeakSwitch1", "0").equals("0")) {
            speakSwitchOne = false;
        } else {
            speakSwitchOne = true;
        }
        if (prefs.getString("timeSpeakSwitch2", "0").equals("0")) {
            isFinished = false;
        } else {
            isFinished = true;
        }
        if (prefs.getString("timeSpeakSwitch3", "0").equals("0")) {
            autoSubmit = false;
        } else {
            autoSubmit = true;
        }
        if (prefs.getString("timeSpeakSwitch4", "0").equals("0")) {
            isScoreLocked = false;
        } else {
            isScoreLocked = true;
        }

        // Values are minutes converted to milliseconds: the default "1" gives 60000, "5" gives
        // 300000, and "0.5" gives 30000. A non-numeric value throws NumberFormatException.
        float speakTime3 = Float.valueOf(prefs.getString("speakTime3", "1"));
        firstAlertTime = (long) (speakTime3 * 60 * 1000);
        float speakTime4 = Float.valueOf(prefs.getString("speakTime4", "5"));
        endTime = (long) (speakTime4 * 60 * 1000);
    }

    public final void showMessageDialog(String msg) {
        new AlertDialog.Builder(OsceNowScoresActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    public final String formatTime(long millis) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        // Using GMT+0 makes a duration in milliseconds format as elapsed time whatever the device
        // zone is, e.g. 3723000 becomes "01:02:03". HH wraps after 24 hours.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return formatter.format(new Date(millis));
    }

    // Builds the fixed header row for the first mark sheet into the given layout
    public final void initSignatureAndHeader(final LinearLayout linearLayout, final int position, String s, String s1, String s2) {
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout itemHeaderLayout = new LinearLayout(OsceNowScoresActivity.this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(itemHeaderLayout);
        itemHeaderLayout.setGravity(Gravity.CENTER_VERTICAL);

        // These fields are replaced on each call and point at the most recently built row.
        indexView = new TextView(OsceNowScoresActivity.this);
        indexView.setText((position + 1) + "");//序号
        indexView.setTextColor(getResources().getColor(2131034482));
        indexView.setTextSize(16);

        LinearLayout.LayoutParams indexParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        indexParams.setMargins(30, 0, 0, 0);
        indexView.setLayoutParams(indexParams);


        nameView = new TextView(OsceNowScoresActivity.this);
        nameView.setTextColor(getResources().getColor(2131034482));
        nameView.setTextSize(16);
        nameView.setText(s);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameParams.setMargins(80, 0, 0, 0);
        nameView.setLayoutParams(nameParams);//名字

        itemHeaderLayout.addView(indexView);
        itemHeaderLayout.addView(nameView);
        LinearLayout.LayoutParams layoutParamsC = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 80);
        itemHeaderLayout.setLayoutParams(layoutParamsC);


        remarkLabel = new TextView(OsceNowScoresActivity.this);
        remarkLabel.setTextSize(12);
        remarkLabel.setGravity(Gravity.CENTER);
        remarkLabel.setTextColor(getResources().getColor(2131034389));
        remarkLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LinearLayout.LayoutParams layoutParamsRm = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
        remarkLabel.setLayoutParams(layoutParamsRm);
        remarkLabel.setText(s2);

        linearLayout.setMinimumHeight(30);
        linearLayout.setBackgroundResource(2131165472);


        LinearLayout nullll = new LinearLayout(OsceNowScoresActivity.this);
        nullll.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 40));

        contentView = new TextView(OsceNowScoresActivity.this);
        contentView.setTextColor(getResources().getColor(2131034160));
        contentView.setTextSize(12);
        contentView.setGravity(Gravity.CENTER);
        contentView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
        contentView.setLayoutParams(layoutParams11);
        contentView.setText(s1);//总分

        linearLayout.addView(contentView);
        linearLayout.addView(remarkLabel);
        linearLayout.addView(nullll);
        ViewUtils.adaptLayout(linearLayout, true);
    }

}
