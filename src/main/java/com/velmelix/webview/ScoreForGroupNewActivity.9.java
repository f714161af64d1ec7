package com.velmelix.webview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.tools.GroupView.HorizonScrollView;
import com.velmelix.webview.tools.GroupView.MListView;
import com.velmelix.webview.tools.MTextView;
import app.scoring.ViewUtils;
import app.scoring.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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
import java.util.Timer;

import app.common.LogTags;

public class ScoreForGroupNewActivity extends Activity implements MarkSheetExpandableAdapter.ScoreChangeListener {
    public GlobalSetting globalSetting;
    public MarkSheet markSheet;
    public List<HashMap<String,Object>> groupData;

    public MListView groupListView;
    public ScoreExpandableAdapter groupAdapter;

    public ExpandableListView expandableListView;
    public MarkSheetExpandableAdapter adapter;
    public LinearLayout headerLayout2;
    public TextView messageView,gradeView, countView,examNoView,examTimeView;
    public RelativeLayout headerBar;
    public String examCode,scoreMode;
  
    public LoginInfoType loginInfo;
    public SharedPreferences preferences;
    public int columnWidth=0;
    public List<HashMap<String,Object>> studentList;
    public Timer refreshTimer,beforeExamTimer;
    public Boolean allowedFlag,completedFlag;
    public TextToSpeech textToSpeech;
    public Bitmap cachedBitmap;
    public HorizonScrollView bodyScrollView;
    public TextView scoreLabel,totalView;
    public LinearLayout contentLayout,bottomContainer,alertLayout,countdownLayout;
    public long startTime;

    public int currentSheetIndex=0;
    public boolean allowPartialSubmit;
    public boolean hideZeroScore = false;//true 隐藏0分、false不隐藏0分
    public TextView averageText,scoreView;
    public List<TextView> scoreViews;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The speech engine is shut down and both timers are cancelled here. The timers are nulled
        // so any later null check treats them as stopped.
        if(textToSpeech != null){
            textToSpeech.shutdown();
        }
        if (refreshTimer != null){
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (beforeExamTimer != null){
            beforeExamTimer.cancel();
            beforeExamTimer = null;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so it never closes this screen; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    /**
     * Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which
     * becomes 28 px.
     */
    public final int dpToPx(int dp){
        return (int)(dp*getResources().getDisplayMetrics().density + 0.5f);
    }

    public final void loadSingleMarkSheet(final MarkSheet.MarkData in){

        SharedPreferences userInfo=getSharedPreferences("user_info",MODE_PRIVATE);
        String ip=preferences.getString("ipPrefix","http://")+userInfo.getString("ipconfig","203.0.113.10:8006");

        ip+="/HandlerApi/SskApi.ashx";

        com.koushikdutta.ion.Ion.with(this).load(ip)
                .setTimeout(1000)
            .setBodyParameter("action","getSingleMS")
            .setBodyParameter("msId", in.MS_ID)
            .setBodyParameter("token", globalSetting.getLoginInfo().token)
            .asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {

                // A failed or timed-out request (1000 ms limit) still resets the board, so the
                // screen never stays half-updated.
                if (e != null) {
                    resetBoard(ScoreForGroupNewActivity.this);

                    return;
                }

                MarkSheet.MarkData what=new Gson().fromJson(jsonObject.toString(), MarkSheet.MarkData.class);
                if(jsonObject.get("result").getAsString().equals("1")){
                    // The first entry of mark_sheet_list is replaced only when the server copy has
                    // a different modify date; otherwise the local object is kept.
                    if(!what.MS_ModifyDate.equals(in.MS_ModifyDate)){
                        markSheet.mark_sheet_list.set(0,what);
                    }

                    resetBoard(ScoreForGroupNewActivity.this);

                    if(getExamCallbacks(ScoreForGroupNewActivity.this)!=null){
                        updateLayout(ScoreForGroupNewActivity.this);
                    }
                    if(getGroupAdapter(ScoreForGroupNewActivity.this)!=null){
                        getGroupAdapter(ScoreForGroupNewActivity.this).notifyDataSetChanged();
                    }
                    // The labels are refreshed 500 ms later, after resetBoard and the adapter
                    // updates. Any exception in the loop is dropped, which leaves the remaining
                    // labels unchanged.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                DecimalFormat df = new DecimalFormat("0.00");
                                for (int i = 0; i < studentList.size(); i++) {
                                    scoreViews.get(i).setText(df.format(calculateScore(ScoreForGroupNewActivity.this, 1, i)));
                                    Log.i(LogTags.TAG, "listT2: " + scoreViews.get(i).getText());
                                }
                                getScoreView(ScoreForGroupNewActivity.this).setText("满分：" + markSheet.mark_sheet_list.get(currentSheetIndex).MS_Sum);
                            } catch (Exception e) {

                            }
                        }
                    }, 500);

                }else{

                    resetBoard(ScoreForGroupNewActivity.this);

                }
            }
        });
    }


    /**
     * Deep copy by serializing to memory and reading back. The source and everything it references
     * must be Serializable; otherwise the IOException is caught and null is returned, so callers
     * must handle null.
     */
    public Object copyMarkSheet(Object source){
        try
        {
            //1. 创建一个ByteArrayOutputStream,将数据保存入内存中,当然可以使用file形式保存到文件中

            ByteArrayOutputStream fos = new ByteArrayOutputStream();
            //2. 创建ObjectOutputStream, 包装ByteArrayOutputStream,可以实现对内存的写操作
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            //3. 写对象到内存中
            oos.writeObject(source);
            //1.创建ByteArrayInputStream,将内存中数据读取
            ByteArrayInputStream fis = new ByteArrayInputStream(fos.toByteArray());

            //2.创建ObjectInputStream,包装ByteArrayInputStream,供读取
            ObjectInputStream ois = new ObjectInputStream(fis);
            return ois.readObject();

        }
        catch(IOException | ClassNotFoundException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    
    public final String buildExamNo() {
        String relativePath = null;
        ByteArrayOutputStream baos = null;

        try {
            String ExamPath = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
            String fileName = System.currentTimeMillis() + ".png";
            // The path is set before the bitmap is written, so it is returned even when writing
            // fails. Each call uses a new millisecond-based name in the app's files directory.
            relativePath = ExamPath + fileName;
            baos = new ByteArrayOutputStream();
            cachedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            if (bytes != null) {
                FileOutputStream out = new FileOutputStream(new File(relativePath));
                out.write(bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return relativePath;
    }

    public final String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream bos = null;
        File file = null;
        String path="";
        try {
            path = AppUtils.getStorageDirectory(ScoreForGroupNewActivity.this,
                    "osce");
            // The file name is fixed, so each call overwrites the previous image. The returned
            // path is built the same way whether or not the write succeeded.
            String fileNameImg = "osceNowSign" + ".png";
            file = new File(path, fileNameImg);
            bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapByte = bos.toByteArray();
            if (bitmapByte != null) {
                FileOutputStream out = new FileOutputStream(file);
                out.write(bitmapByte);
                Log.i(LogTags.TAG, "createFile: ");
            }
        } catch (IOException e) {

            Log.i("imgBug", e + "");
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {

                    Log.i("imgBug2", e + "");
                    e.printStackTrace();
                }
            }
        }
        Log.i("path1", path+"/"+"osceNowSign"+".png");
        return path+"/"+"osceNowSign"+".png";
    }

  
    /**
     * The keys set here (U_ID, itemName, U_Name) are the ones buildScoreRows and selectUser read
     * back. An empty input gives an empty list.
     */
    public List<HashMap<String,Object>> buildUserMaps(List<CheckInfoModle.User_List> items){
        List<HashMap<String,Object>> maps=new ArrayList<>();
        for(int i=0;i<items.size();i++){
            HashMap<String,Object> map=new HashMap<>();
            map.put("U_ID",items.get(i).U_ID);
            map.put("itemName",items.get(i).U_TrueName);
            map.put("U_Name",items.get(i).U_Name);
            maps.add(map);
        }
        return maps;
    }
    
    public final void addFooterRow(){
        LinearLayout lay=new LinearLayout(this);
        // The height of 200 is in pixels, not dp, so the spacer's physical size varies with screen
        // density.
        lay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 200));
        groupListView.addFooterView(lay);

        LinearLayout footLayout = new LinearLayout(this);
        footLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        footLayout.setOrientation(LinearLayout.HORIZONTAL);
        footLayout.setBackgroundResource(2131034482);
        footLayout.setGravity(Gravity.CENTER);
        footLayout.setDividerDrawable(getResources().getDrawable(R.drawable.part_divider_vertical));
        footLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        for(int i=0;i<studentList.size();i++){
            footLayout.addView(createCommentItem(i));
            // The footer is attached once, after the last student's item, so an empty studentList
            // adds no footer row.
            if(i == studentList.size()-1) {
                expandableListView.addFooterView(footLayout);
            }
        }
    }
    
    public final void initExpandableList(Object o){
        expandableListView=findViewById(R.id.expandListView);
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming group clicks keeps groups from collapsing; together with the
                // expandGroup loop below, every group stays open.
                return true;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false lets the list's default child-click handling run.
                return false;
            }
        });
        adapter=new MarkSheetExpandableAdapter(this,columnWidth,groupData,o);

        expandableListView.setAdapter(adapter);
        addFooterRow();
        for(int i = 0; i < adapter.getGroupCount(); i++){
            expandableListView.expandGroup(i);
        }
   }
    
    public final void buildScoreRows() {
        alertLayout = (LinearLayout) findViewById(R.id.score_name_alert);
        countdownLayout = (LinearLayout) findViewById(R.id.score_name_score_linear_layout);

        for (int i = 0; i < studentList.size(); i++) {
            LinearLayout nameItem = new LinearLayout(this);
            nameItem.setOrientation(LinearLayout.VERTICAL);
            // headerLayout2.getHeight() is 0 until that view has been laid out, so this must run
            // after layout or every name cell and the alert row get zero height.
            nameItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,headerLayout2.getHeight()));
            nameItem.setBackgroundResource(2131034153);
            nameItem.setGravity(Gravity.CENTER);

            TextView textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            // The column label depends on the flags: itemName first, then itemXuehao falling back
            // to U_Name, otherwise itemKaohao with a "号" suffix. Both flags are Boolean, so a null
            // flag fails on unboxing.
            if(allowedFlag){
                textView.setText(studentList.get(i).get("itemName").toString());
            }else if(completedFlag){
                if(studentList.get(i).get("itemXuehao")!=null){
                    textView.setText(studentList.get(i).get("itemXuehao").toString());
                }else if(studentList.get(i).get("U_Name")!=null){
                    textView.setText(studentList.get(i).get("U_Name").toString());
                }
            }else {
                if(studentList.get(i).get("itemKaohao")!=null) {
                    textView.setText(studentList.get(i).get("itemKaohao").toString() + "号");
                }
            }
            
            textView.setTextColor(getResources().getColor(R.color.tv_dateStr));
            textView.setWidth(columnWidth);
            textView.setTextSize(12);
            // getTextSize returns pixels after the 12 sp setting; the same pixel size is reused
            // for the score label below.
            float textSize = textView.getTextSize();
            ViewUtils.setTextSize(textView, textSize);

            TextView textView1 = new TextView(this);
            textView1.setTextSize(12);
            ViewUtils.setTextSize(textView1, textSize);
            MarkSheet.MarkData mVo = (MarkSheet.MarkData) studentList.get(i).get("markSheet");
            DecimalFormat df = new DecimalFormat("0.00");
            // Without login info or an E_ID the score is computed locally; otherwise it starts at
            // "0.00" in mode "1" or shows the sheet's MS_Sum.
            if (globalSetting.getLoginInfo() == null || globalSetting.getLoginInfo().E_ID == null) {
                textView1.setText(df.format(computeScoreWithDefaults(1,i)));
                Log.i(LogTags.TAG, "listT3: " + textView1.getText());
            }else {
                if (scoreMode.equals("1")) {
                    textView1.setText("0.00");
                } else {
                    textView1.setText(mVo.MS_Sum);
                }
            }
            
            textView1.setTextColor(getResources().getColor(R.color.tv_item_red));
            textView1.setGravity(Gravity.CENTER);
            textView1.setWidth(columnWidth);
            textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            nameItem.addView(textView);
            // scoreViews is filled in studentList order, so label i always belongs to student i;
            // the delayed refresh in loadSingleMarkSheet depends on that pairing.
            scoreViews.add(textView1);
            alertLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, headerLayout2.getHeight()));
            alertLayout.addView(nameItem);
            countdownLayout.addView(textView1);
        }
    }
    
    public final String formatTime(long timeMillis) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        // Formatting in GMT+0 makes the value read as an elapsed duration rather than a clock
        // time: 3723000 ms gives "01:02:03". It wraps at 24 hours, so 90000000 ms (25 h) also
        // shows "01:00:00".
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return timeFormat.format(new Date(timeMillis));
    }

    public final void selectUser(String U_ID) {
        // If no student matches U_ID, the first student is used. Each map's U_ID must be non-null
        // because equals is called on it.
        int selectedIndex = 0;
        for (int i = 0; i < studentList.size(); i++) {
            if (studentList.get(i).get("U_ID").equals(U_ID)){
                selectedIndex = i;
                break;
            }
        }
        GlobalSetting globalSetting = (GlobalSetting) getApplication();
        if (globalSetting.getLoginInfo().IsGroup != null) {
            // Group mode is IsGroup "1" or an AllocateCount above 1. AllocateCount must be
            // numeric, since Integer.valueOf throws on any other non-empty text.
            if (globalSetting.getLoginInfo().IsGroup.equals("1") || (globalSetting.getLoginInfo().AllocateCount != null &&
                    !globalSetting.getLoginInfo().AllocateCount.equals("") &&
                    Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) > 1)) {
                MarkSheet.MarkData mVo = (MarkSheet.MarkData) studentList.get(selectedIndex).get("markSheet");
                try {
                    if (getIntent().getStringExtra("Qu_Code") != null) {
                        gradeView.setText(getIntent().getStringExtra("Qu_Code") + ":" + URLDecoder.decode(mVo.MS_Name, "UTF-8"));
                    } else {
                        gradeView.setText(URLDecoder.decode(mVo.MS_Name, "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // 判断是否隐藏0分，MarkSheetNumber2=0，表示隐藏0分
                if (mVo.MarkSheetNumber2.equals("0")) {
                    // 隐藏0分
                    hideZeroScore = true;
                }else {
                    // 不隐藏0分
                    hideZeroScore = false;
                }

                groupAdapter.notifyDataSetChanged();
                for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
                    groupListView.expandGroup(i);
                }
                DecimalFormat df = new DecimalFormat("0.00");
            } else {
                // Outside group mode the sheet comes from currentSheetIndex instead of the
                // selected student, and the group list is not refreshed here.
                MarkSheet.MarkData mVo = markSheet.mark_sheet_list.get(currentSheetIndex);
                try {
                    gradeView.setText(URLDecoder.decode(mVo.MS_Name, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // 判断是否隐藏0分，MarkSheetNumber2=0，表示隐藏0分
                if (mVo.MarkSheetNumber2.equals("0")) {
                    // 隐藏0分
                    hideZeroScore = true;
                }else {
                    // 不隐藏0分
                    hideZeroScore = false;
                }
                DecimalFormat df = new DecimalFormat("0.00");
            }
        } else {
            MarkSheet.MarkData mVo = (MarkSheet.MarkData) studentList.get(selectedIndex).get("markSheet");
            try {
                gradeView.setText(URLDecoder.decode(mVo.MS_Name, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // 判断是否隐藏0分，MarkSheetNumber2=0，表示隐藏0分
            if (mVo.MarkSheetNumber2.equals("0")) {
                // 隐藏0分
                hideZeroScore = true;
            }else {
                // 不隐藏0分
                hideZeroScore = false;
            }

            groupAdapter.notifyDataSetChanged();
            for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
                groupListView.expandGroup(i);
            }
        }
    }
    
    public class GroupViewHolder {
        public MTextView title;
        public TextView groupScoreText;
        public LinearLayout groupLayout;
        public View divider;
    }

    public class ChildViewHolder {
        public MTextView itemText;
        public TextView score;
        public LinearLayout itemLayout;
    }
    
    
}
