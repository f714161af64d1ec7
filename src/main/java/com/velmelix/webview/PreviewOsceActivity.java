/*
 * Previews one mark sheet and lets its items be scored in place. onCreate picks the sheet from the
 * launching intent, either by index or by matching an MS_ID kept in the application, and reads the
 * progressStep and modelValue preferences. It then wires the buttons, builds ScoreAdapter and
 * calls refreshView. For each item, the adapter's getChildView sets up a SegmentSeekBarView
 * according to Score_Type and writes scores back into the shared markData. calculateScore sums
 * markData for the total view. The favorite button posts to a server, saves the sheet to SQLite,
 * broadcasts "score" and closes the screen.
 */
package com.velmelix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.OsceNow.OsceNowScanActivity;

import app.scoring.AppUtils;
import app.scoring.ExpandableTextScaler;
import app.scoring.ViewUtils;
import app.database.ScoreDbHelper;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.ExecutionException;

import com.koushikdutta.ion.Ion;

/**
 * 预览该考点的主界面
 */
public class PreviewOsceActivity extends Activity {

    public ExpandableListView listView;

    public ScoreAdapter adapter;

    /**
     * Each child title view inflated by getChildView is appended here, one per newly created row
     * and not per bind, and the handler hands the whole list to ExpandableTextScaler.
     */
    public List<TextView> textViews = new ArrayList<TextView>();

    public TextToSpeech tts;

    public TextView nameView, hiddenTextView, sumView, textButton, downedView;

    public LinearLayout layoutBack;

    public TextView totalScoreView;

    /**
     * Index into the mark sheet list; onCreate reads it from the "Mark" extra, where -1 means
     * absent and triggers the lookup by MS_ID.
     */
    public int position = 0;
    public boolean noMarkPosition = false;

    /**
     * Set in refreshView to true when MarkSheetNumber2 is "0". Passed to every segment view, and
     * when false it lets a matched yes score force calculateScore's total to 0.
     */
    public boolean numberZero;

    /**
     * Stays null when osceType is "MyMarkSheet", so the adapter's null checks accept a non-null
     * markData alone.
     */
    public MarkSheet markSheet;

    public List<MarkSheet.MarkData> markDataList;

    /**
     * The sheet being shown; the adapter and calculateScore change its item scores in place, and
     * the favorite action stores it as JSON.
     */
    public MarkSheet.MarkData  markData;

    /**
     * "MyMarkSheet" means the "infos" extra holds a single MarkData instead of a whole MarkSheet.
     */
    public String osceType;

    /**
     * Written only by calculateScore: true when some yes/no item's score equals its first detail
     * score.
     */
    public boolean hasYesScore;

    /**
     * What 1 rebuilds text scaling after a child row is bound; what 3 shows msg.obj as a toast.
     */
    public Handler handler;

    /**
     * progressStep is the slider increment, default "0.5". modelValue "0", the default, fills
     * unscored items with full marks, while "1" leaves them empty.
     */
    public String progressStep, modelValue;

    public LinearLayout rootLayout;

    public boolean favorited;

    /**
     * Static accessors that the adapter and the anonymous listeners use to reach this activity's
     * state.
     */
    public static MarkSheet.MarkData getCurrentMarkData(PreviewOsceActivity pa){
        return pa.markData;
    }
    public static ExpandableListView getExpandableListView(PreviewOsceActivity pa){
        return pa.listView;
    }
    public static TextToSpeech getTextToSpeech(PreviewOsceActivity pa){
        return  pa.tts;
    }
    public static TextView getTotalScoreView(PreviewOsceActivity pa){
        return pa.totalScoreView;
    }
    public static boolean isNumberZero(PreviewOsceActivity pa){
        return pa.numberZero;
    }
    /**
     * Delegates to calculateScore: which 0 gives the maximum possible score, and any other value
     * the scored total.
     */
    public static float getCalculatedScore(PreviewOsceActivity pa,int which){
        return pa.calculateScore(which);
    }
    public static String getProgressStep(PreviewOsceActivity pa){
        return pa.progressStep;
    }
    public static String getModelValue(PreviewOsceActivity pa){
        return pa.modelValue;
    }
      /**
       * Serializes the current markData into the local marksheet table.
       */
      public Gson gson;



    /**
     * Posts the user id, token and sheet id, then blocks on the Ion future with get(), so the
     * calling thread waits for the reply. Returns the resulting favorited flag.
     */
    public boolean pushFavorite(String ms_id) {
        SharedPreferences sfp = getSharedPreferences("user_info", MODE_PRIVATE);
        String ipConfig = sfp.getString("ipPrefix","http://") + sfp.getString("ipconfig", "203.0.113.10:8006");
        String url = ipConfig + "/AppDataInterface/ATE_Common.aspx/PushMarkSheetFavoriteAdd";
        GlobalSetting ga = (GlobalSetting) getApplicationContext();
        try {
            JsonObject jso = Ion.with(PreviewOsceActivity.this).load(url)
                    .setBodyParameter("user_Id", ga.getLoginInfo().U_ID)
                    .setBodyParameter("ms_Id", ms_id)
                    .setBodyParameter("token", ga.getLoginInfo().token)
                    .asJsonObject().get();
            // Result "1" sets favorited and "2" clears it. Any other result, an interruption or a
            // failed request leaves the previous value, which is then returned.
            if(jso.get("result").getAsString().equals("1")) {
                favorited = true;
            }else if(jso.get("result").getAsString().equals("2")){
                favorited = false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return favorited;
    }
    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scoreactivity);
        gson = new Gson();
        rootLayout = findViewById(R.id.root_layout);
        // Applies ViewUtils layout adaptation to the whole screen before the child views are
        // looked up.
        ViewUtils.adaptLayout(rootLayout,true);
        final Intent intent = getIntent();
        LinearLayout osce_info_ll = findViewById(R.id.osce_info_ll);
        TextView osce_info_btn = findViewById(R.id.osce_info_btn);
        // A "parent" extra of "1" hides the info bar.
        if(intent.getStringExtra("parent")!=null&&intent.getStringExtra("parent").equals("1")){
            osce_info_ll.setVisibility(View.GONE);
        }
        // Opens OsceNowScanActivity with the current sheet as "infos". The "activity" extra is 0
        // when the application has no record list and 1 otherwise. The sheet's MS_ID is stored as
        // the application's user name, the same value onCreate later matches to find position.
        osce_info_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("infos",getCurrentMarkData(PreviewOsceActivity.this));
                GlobalSetting _app = (GlobalSetting) getApplicationContext();
                if(_app.getRecordList() == null) {
                    intent.putExtra("activity", 0);
                }else {
                    intent.putExtra("activity", 1);
                }
                _app.setUserName(getCurrentMarkData(PreviewOsceActivity.this).MS_ID);
                intent.setClass(PreviewOsceActivity.this, OsceNowScanActivity.class);
                startActivity(intent);

            }
        });
        // Example: with no "Mark" extra, a global list of three sheets and a user name equal to
        // the MS_ID of the third, position becomes 2. With no match it stays 0.
        position = intent.getIntExtra("Mark", -1);
        if (position == -1) {
            noMarkPosition = true;
        }
        intent.getBundleExtra("bundle");
        osceType = intent.getStringExtra("Osce");
        final GlobalSetting globalSetting = (GlobalSetting) getApplication();

        int count = 0;

        // The index is searched in the application's list but applied to the intent's list further
        // down, so both lists must be in the same order.
        if (noMarkPosition) {
            count = globalSetting.getMarkSheet().mark_sheet_list.size();

            if (count > 0) {
                if (count == 1) {
                    position = 0;
                } else {
                    position = 0;

                    for (int i = 0; i < globalSetting.getMarkSheet().mark_sheet_list.size(); i++) {
                        String ms_id = globalSetting.getMarkSheet().mark_sheet_list.get(i).MS_ID;

                        Log.i("ScoreActivity", "myApp.getMarkSheet_positon()--" + globalSetting.getUserName() + "--MS_ID--" + ms_id);
                        if (ms_id.equals(globalSetting.getUserName())) {
                            position = i;
                            Log.i("marksheet_position", String.valueOf(i));
                            Log.i("ScoreActivity", "myApp.getMarkSheet_positon()--" + globalSetting.getUserName() + "--MS_ID--" + ms_id + "--marksheet_position--" + position);
                            break;
                        }
                    }

                }
            }
        }
        // Both branches must leave markData non-null; everything after this point dereferences it.
        if(osceType != null && osceType.equals("MyMarkSheet")){
            markData = (MarkSheet.MarkData) getIntent().getSerializableExtra("infos");
        } else {
            markSheet = (MarkSheet) getIntent().getSerializableExtra("infos");
            markDataList = markSheet.mark_sheet_list;
            markData = markDataList.get(position);
        }
        // Created with the default constructor, so it posts to the looper of the thread running
        // onCreate, the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // A fresh scaler is built over all collected title views on each message,
                        // at scale 1.
                        ExpandableTextScaler textScaler = new ExpandableTextScaler(getExpandableListView(PreviewOsceActivity.this),1f, textViews);
                        break;
                    case 3:
                        Toast.makeText(globalSetting, msg.obj.toString(), Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }
        };
        // Keeps the display on while the sheet is open.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Any exception during setup is only printed, and the steps after the failing one are
        // skipped.
        try {
            numberZero = false;
            hasYesScore = false;
            totalScoreView = (TextView) findViewById(R.id.totalscore1);

            sumView = (TextView) findViewById(R.id.sum);
            // Shows the raw MS_Sum string; the total view is formatted separately.
            sumView.setText(markData.MS_Sum);
            TextView btnSlow = (TextView) findViewById(R.id.btn_slow);
            TextView btnSpeech = (TextView) findViewById(R.id.btn_speech);
            // The engine is shut down in onDestroy. The language is set only after a successful
            // init, and its result is not checked.
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        int result = getTextToSpeech(PreviewOsceActivity.this).setLanguage(Locale.CHINA);
                    }
                }
            });

            nameView = findViewById(R.id.score_title_tv);
            final SharedPreferences sfp = getSharedPreferences("user_info", MODE_PRIVATE);



            downedView = (TextView) findViewById(R.id.downed);
            // A "downed" extra of "1" hides the download/favorite button.
            if(intent.getStringExtra("downed")!=null&&intent.getStringExtra("downed").equals("1")){
                downedView.setVisibility(View.GONE);
            }
            if(intent.getStringExtra("parent")!=null&&intent.getStringExtra("parent").equals("1")
                    &&intent.getStringExtra("downed")!=null&&intent.getStringExtra("downed").equals("1")){
                downedView.setVisibility(View.GONE);
            }

            // Acts only when the server confirms the favorite. It then marks every matching entry
            // in the application's list with favor status "1", stores the sheet locally, shows a
            // toast, closes the screen and broadcasts "score".
            downedView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    if (pushFavorite( getCurrentMarkData(PreviewOsceActivity.this).MS_ID)) {

                        for (int i = 0; i < globalSetting.getMarkSheet().mark_sheet_list.size(); i++) {
                            if (getCurrentMarkData(PreviewOsceActivity.this).MS_ID.equals(globalSetting.getMarkSheet().mark_sheet_list.get(i).MS_ID)) {
                                globalSetting.getMarkSheet().mark_sheet_list.get(i).setFavorStatus("1");
                            }
                        }

                        // keep a local copy of the mark sheet
                        ScoreDbHelper osceDbHelper = new ScoreDbHelper(PreviewOsceActivity.this);
                        SQLiteDatabase writableDatabase = osceDbHelper.getWritableDatabase();

                        ContentValues values = new ContentValues();
                        // The stored JSON holds the current markData, including any scores entered
                        // on this screen.
                        values.put("marksheet", gson.toJson(getCurrentMarkData(PreviewOsceActivity.this)));
                        values.put("osce_user_name", globalSetting.getLoginInfo().U_ID);
                        try {
                            values.put("msk_kind", "");
                            // If decoding throws, marksheet_name and create_time are left out of
                            // the row, but the insert still happens.
                            values.put("marksheet_name", URLDecoder.decode(getCurrentMarkData(PreviewOsceActivity.this).MS_Name, "UTF-8"));
                            // Local time in the default locale, e.g. "2000-01-31 14:05:09".
                            values.put("create_time",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        values.put("group_id", "");
                        // An empty nullColumnHack is passed. The database is closed straight after
                        // this single insert.
                        writableDatabase.insert("marksheet","",values);
                        writableDatabase.close();

                        AppUtils.showToast(PreviewOsceActivity.this,"\u4e0b\u8f7d\u6210\u529f");

                        // finish only schedules the activity's destruction, so the broadcast below
                        // is still sent.
                        finish();
                        Intent intent1 = new Intent();
                        intent1.setAction("score");
                        intent1.putExtra("path","one");
                        LocalBroadcastManager.getInstance(PreviewOsceActivity.this).sendBroadcast(intent1);

                    }

                }

            });

            // Stored values are read as strings. A stored null would only surface later, when the
            // adapter parses or compares it.
            if (sfp.contains("progressStep")) {
                progressStep = sfp.getString("progressStep", null);
            } else {
                progressStep = "0.5";
            }

            if (sfp.contains("modelValue")) {
                modelValue = sfp.getString("modelValue", null);
            } else {
                modelValue = "0";
            }

            listView = (ExpandableListView) findViewById(R.id.ll);
            // Removes the expand/collapse arrow, since groups are always expanded.
            listView.setGroupIndicator(null);
            // groups stay expanded: clicking a group does nothing
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    // Returning true consumes the click, so the user cannot collapse a group that
                    // refreshView expanded.
                    return true;
                }

            });

            // The adapter must exist before refreshView, which notifies it and expands every
            // group.
            adapter = new ScoreAdapter(this);
            listView.setAdapter(adapter);
            refreshView();


            layoutBack = (LinearLayout) findViewById(R.id.score_top_left_ll);
            layoutBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            textButton = (TextView) findViewById(R.id.textButton);
            textButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            hiddenTextView = (TextView) findViewById(R.id.hiddenTextView);
            hiddenTextView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("ScoreActivity", "onDestroy: ");
        // Releases the speech engine; the timer is cancelled only if one was set.
        if (tts != null) {
            tts.shutdown();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("ScoreActivity", "onPause: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("ScoreActivity", "onResume: ");
    }

    public Timer timer;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Caches the views of one child row through setTag, so recycled rows skip findViewById.
     */
    public class ChildViewHolder {
        public LinearLayout layout;
        public TextView titleView;
        public TextView scoreView;
        public SegmentSeekBarView segmentView;
    }

    public class ViewHolder {
        public LinearLayout layout;
        public TextView titleView;

    }

    public class ScoreAdapter extends BaseExpandableListAdapter {


        /**
         * Used to inflate rows and to read the "user_info" preferences.
         */
        public Context con;


        public ScoreAdapter(Context context) {
            this.con = context;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // A group with no child list is returned as its own child; otherwise the child at
            // childPosition. Null only when neither a sheet nor markData is present.
            return markSheet == null && getCurrentMarkData(PreviewOsceActivity.this) == null ? null
                    : getCurrentMarkData(PreviewOsceActivity.this).item_list.get(groupPosition).children_item_list == null ? getCurrentMarkData(PreviewOsceActivity.this).item_list
                    .get(groupPosition)
                    : getCurrentMarkData(PreviewOsceActivity.this).item_list.get(groupPosition).children_item_list
                    .get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;

        }

        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Preferences are read on every bind; only the font size is used here.
            final SharedPreferences sfp = con.getSharedPreferences(
                    "user_info", MODE_PRIVATE);
            ChildViewHolder holder;
            // Total formatting with one decimal: 17.5 shows "17.5" and 18 shows "18.0".
            final DecimalFormat df = new DecimalFormat("0.0");
            // New rows register their title in textViews and take the "sampleFontSize" preference,
            // stored as a string and applied in dip.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = LayoutInflater.from(con).inflate(
                        R.layout.child_layout, null);
                holder = new ChildViewHolder();
                holder.layout = convertView.findViewById(R.id.child_layout);
                if(holder.layout != null){
                    ViewUtils.adaptLayout(holder.layout,true);
                }
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.title);
                textViews.add(holder.titleView);
                if(sfp.contains("sampleFontSize")){
                    int textSize = Integer.parseInt(sfp.getString("sampleFontSize", null));
                    holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
                }
                holder.scoreView = (TextView) convertView
                        .findViewById(R.id.score);
                holder.segmentView = (SegmentSeekBarView) convertView
                        .findViewById(R.id.segment_view);

                holder.segmentView.setVisibility(View.GONE);

                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            try {
                // Relies on getChildrenCount having replaced a null children list with a one-item
                // list before this row is bound.
                if ((markSheet != null || getCurrentMarkData(PreviewOsceActivity.this) != null)
                        && (markDataList != null || getCurrentMarkData(PreviewOsceActivity.this) != null)
                        && groupPosition < getCurrentMarkData(PreviewOsceActivity.this).item_list.size()) {

                    final MarkSheet.children_item childrenItem = getCurrentMarkData(PreviewOsceActivity.this).item_list.get(
                            groupPosition).children_item_list.get(childPosition);

                    holder.titleView.setText(URLDecoder.decode(
                            childrenItem.MSI_Item, "UTF-8"));
                    holder.scoreView.setText(childrenItem.MSI_Score);

                    // Group and child indexes are stored on the view, so the click callback below
                    // can look the item up again instead of capturing it.
                    holder.segmentView.setGroupId(groupPosition);
                    holder.segmentView.setChildId(childPosition);
                    holder.segmentView.setScore(numberZero);

                    // Copies rating, detail and yes/no state back into the item when the widget
                    // reports them. An empty total is stored as "-1", meaning unscored. The total
                    // view is then recomputed.
                    holder.segmentView.setOnSegmentViewClickListener(new SegmentSeekBarView.OnSegmentClickListener() {
                        @Override
                        public void onSegmentClick(int groupID, int childID, View segmentView, HashMap<String,Object> hashMapScore) {

                            final MarkSheet.children_item childrenItem = getCurrentMarkData(PreviewOsceActivity.this).item_list.get(
                                    groupID).children_item_list.get(childID);

                            String totalScore = (String) hashMapScore.get("totalScore");

                            if(hashMapScore.containsKey("rating")){
                                childrenItem.rating = (String) hashMapScore.get("rating");
                            }
                            if(hashMapScore.containsKey("detailContent")){
                                childrenItem.detail = (String) hashMapScore.get("detailContent");
                            }
                            if(hashMapScore.containsKey("yesorno")){
                                childrenItem.yesorno = (String)hashMapScore.get("yesorno");
                            }

                            if(totalScore.equals("")){
                                childrenItem.Item_Score = "-1";
                            }else{
                                childrenItem.Item_Score = totalScore;
                            }

                            getTotalScoreView(PreviewOsceActivity.this).setText(df.format(getCalculatedScore(PreviewOsceActivity.this,1)));
                        }
                    });

                    // Type "0" is a slider whose steps are progressStep units of the item's
                    // maximum score.
                    if(childrenItem.Score_Type.equals("0")) {

                        holder.segmentView.setFlag(0);
                        holder.segmentView.buildContent();

                        holder.segmentView.setProgressStep(getProgressStep(PreviewOsceActivity.this));

                        holder.segmentView.setMaxScore(childrenItem.MSI_Score);
                        holder.segmentView.setMSI_RealScore(childrenItem.Item_Score);

                        SeekBar seekBar = holder.segmentView.getSb();
                        // The step count rounds up when the maximum is not a multiple of the step.
                        // Example: maximum 5 with step 0.5 gives 10 steps, and maximum 3 with step
                        // 2 gives (int)(1.5 + 1) = 2.
                        if (Float.parseFloat(childrenItem.MSI_Score) % Float.parseFloat(getProgressStep(PreviewOsceActivity.this)) == 0) {
                            seekBar.setMax((int) (Float.parseFloat(childrenItem.MSI_Score)
                                    / Float.parseFloat(getProgressStep(PreviewOsceActivity.this))));
                        } else {
                            seekBar.setMax((int) (Float.parseFloat(childrenItem.MSI_Score)
                                    / Float.parseFloat(getProgressStep(PreviewOsceActivity.this)) + 1f));
                        }

                        TextView textValue = holder.segmentView.getTextValue();

                        // Unscored item: with modelValue "1" the slider stays empty, otherwise the
                        // item is filled with full marks and the slider moves to its end.
                        if (childrenItem.Item_Score.equals("-1")) {
                            if (getModelValue(PreviewOsceActivity.this).equals("1")) {
                                textValue.setText("");
                                seekBar.setProgress(0);
                            } else {
                                seekBar.setProgress(seekBar.getMax());
                                childrenItem.Item_Score = String.valueOf(childrenItem.MSI_Score);
                                textValue.setText(childrenItem.Item_Score);
                            }

                            getTotalScoreView(PreviewOsceActivity.this).setText(df.format(getCalculatedScore(PreviewOsceActivity.this,1)));
                        } else {

                            // Same rounding as the maximum. Example: score 3.5 with step 0.5 gives
                            // progress 7, and 3.2 gives (int)(6.4 + 1) = 7.
                            if (Float.parseFloat(childrenItem.Item_Score) % Float.parseFloat(getProgressStep(PreviewOsceActivity.this)) == 0) {
                                seekBar.setProgress((int) (Float
                                        .parseFloat(childrenItem.Item_Score)
                                        / Float.parseFloat(getProgressStep(PreviewOsceActivity.this))));
                            } else {
                                seekBar.setProgress((int) (Float
                                        .parseFloat(childrenItem.Item_Score)
                                        / Float.parseFloat(getProgressStep(PreviewOsceActivity.this)) + 1f));
                            }

                            textValue.setText(childrenItem.Item_Score);
                        }
                    }else if(childrenItem.Score_Type.equals("1")) {

                        // Type "1" is a rating widget built from the item itself. An unrated item
                        // ("-1") gets full marks when modelValue is "0".
                        holder.segmentView.setFlag(1);
                        holder.segmentView.setChildrenItem(childrenItem);

                        holder.segmentView.buildContent();

                        final TextView textValue = holder.segmentView.getTextValue();
                        holder.segmentView.getRateBar();

                        if(childrenItem.rating.equals("-1")) {
                            if (getModelValue(PreviewOsceActivity.this).equals("0")) {
                                childrenItem.Item_Score = String.valueOf(childrenItem.MSI_Score);
                            }
                            getTotalScoreView(PreviewOsceActivity.this).setText(df.format(getCalculatedScore(PreviewOsceActivity.this,1)));
                        }else{
                            textValue.setText(childrenItem.Item_Score);
                        }
                    }else if(childrenItem.Score_Type.equals("2")){

                        // Type "2" is a yes/no toggle with a detail text. State "-1" means
                        // unanswered and becomes checked with full marks when modelValue is "0".
                        // "0" is unchecked, and any other value is checked.
                        holder.segmentView.setFlag(2);
                        holder.segmentView.setChildrenItem(childrenItem);

                        holder.segmentView.buildContent();

                        final TextView textView = holder.segmentView.getTextValue();
                        if(!childrenItem.Item_Score.equals("-1")){
                            textView.setText(childrenItem.Item_Score);
                        }
                        final ToggleButton yesOrNo = holder.segmentView.getYesOrNo();

                        if(childrenItem.yesorno.equals("-1")){
                            if (getModelValue(PreviewOsceActivity.this).equals("0")) {
                                childrenItem.Item_Score = String.valueOf(childrenItem.MSI_Score);
                                yesOrNo.setChecked(true);
                            }
                            getTotalScoreView(PreviewOsceActivity.this).setText(df.format(getCalculatedScore(PreviewOsceActivity.this,1)));
                        }else if(childrenItem.yesorno.equals("0")){
                            yesOrNo.setChecked(false);
                        }else{
                            yesOrNo.setChecked(true);
                        }
                        holder.segmentView.getDetailValue().setText(childrenItem.detail);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Every bind, including rebinds of recycled rows, queues a rescale of all titles.
            Message msgg = new Message();
            msgg.what = 1;
            handler.sendMessage(msgg);


            return convertView;
        }

        /**
         * Each call also resets the total view to MS_Sum with one decimal, e.g. "100" shows
         * "100.0".
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            Log.d("getChildrenCount ", String.valueOf(markSheet));
            if ((markSheet != null || getCurrentMarkData(PreviewOsceActivity.this) != null)
                    && (markDataList != null || getCurrentMarkData(PreviewOsceActivity.this) != null)) {
                // A group without children gets a single unscored child copied from the group's
                // id, text and maximum. The child is stored back into the group, so getChildView
                // and calculateScore later find a list.
                if (getCurrentMarkData(PreviewOsceActivity.this).item_list.get(groupPosition).children_item_list == null) {
                    String sum = new DecimalFormat("0.0")
                            .format(new BigDecimal(getCurrentMarkData(PreviewOsceActivity.this).MS_Sum));
                    getTotalScoreView(PreviewOsceActivity.this).setText(sum);
                    // a group without children is shown as a single child built from the group itself
                    List<MarkSheet.children_item> list = new ArrayList<>();
                    MarkSheet.Items items = getCurrentMarkData(PreviewOsceActivity.this).item_list.get(groupPosition);
                    MarkSheet.children_item childrenItem = new MarkSheet.children_item();
                    childrenItem.MSI_ID = items.MSI_ID;
                    childrenItem.MSI_Item = items.MSI_Item;
                    childrenItem.MSI_Score = items.MSI_Score;
                    childrenItem.Item_Score = "-1";
                    try {
                        list.add(childrenItem);
                        getCurrentMarkData(PreviewOsceActivity.this).item_list.get(groupPosition).children_item_list = list;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 1;
                }
                String sum = new DecimalFormat("0.0")
                        .format(new BigDecimal(getCurrentMarkData(PreviewOsceActivity.this).MS_Sum));
                getTotalScoreView(PreviewOsceActivity.this).setText(sum);
                return getCurrentMarkData(PreviewOsceActivity.this).item_list.get(groupPosition).children_item_list.size();
            }
            return 0;
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public Object getGroup(int groupPosition) {

            Log.d("getGroup ", String.valueOf(markSheet));

            // Null only when there is neither a sheet nor markData; otherwise the group at
            // groupPosition.
            return markSheet == null && getCurrentMarkData(PreviewOsceActivity.this) == null ?
                    null :
                    (markDataList == null && getCurrentMarkData(PreviewOsceActivity.this) == null ? null : getCurrentMarkData(PreviewOsceActivity.this).item_list.get(groupPosition));
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {

            Log.d("getGroupCount ", String.valueOf(markSheet));

            // Zero when there is no sheet data, which leaves the list empty.
            return markSheet == null && getCurrentMarkData(PreviewOsceActivity.this) == null ?
                    0 :
                    (markDataList == null && getCurrentMarkData(PreviewOsceActivity.this) == null ? 0 : getCurrentMarkData(PreviewOsceActivity.this).item_list.size());
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, which stay stable here because the list of groups is not
            // reordered on this screen.
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = LayoutInflater.from(con).inflate(
                        R.layout.tree_layout, null);
                holder = new ViewHolder();
                // Group rows get the same layout adaptation as the screen and a black title
                // showing the decoded group text.
                holder.layout = (LinearLayout)convertView.findViewById(R.id.group_layout);
                if(holder.layout!=null){
                    ViewUtils.adaptLayout(holder.layout,true);
                }
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.tree_title);
                holder.titleView.setTextColor(getResources().getColor(R.color.black));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                // The size check skips titles for positions beyond the current item list and
                // leaves a recycled row's old text.
                if ((markSheet != null || getCurrentMarkData(PreviewOsceActivity.this) != null)
                        && getCurrentMarkData(PreviewOsceActivity.this).item_list.size() > groupPosition) {
                    holder.titleView.setText(URLDecoder.decode(getCurrentMarkData(PreviewOsceActivity.this).item_list
                            .get(groupPosition).MSI_Item, "UTF-8"));
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Shows the decoded sheet name, sets numberZero, rebinds the list and expands every group.
     * Expansion has to happen here because group clicks are consumed.
     */
    public final void refreshView() {
        try {
            nameView.setText(URLDecoder
                    .decode(markData.MS_Name, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (markData.MarkSheetNumber2.equals("0")) {
            numberZero = true;
        } else {
            numberZero = false;
        }
        adapter.notifyDataSetChanged();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        new DecimalFormat("0.0");
    }

    /**
     * Requires every group to have a non-null children list, which getChildrenCount supplies. Also
     * resets hasYesScore and derives it again on each call.
     */
    public final float calculateScore(int type) {

        hasYesScore = false;
        float totalScore = 0;
        float realTotalScore = 0;

        if ((markSheet != null || markData != null) && (markDataList != null || markData != null)) {
            for (int i = 0; i < markData.item_list.size(); i++) {
                for (int j = 0; j < markData.item_list.get(i).children_item_list.size(); j++) {

                    MarkSheet.children_item childrenItem = markData.item_list.get(i).children_item_list.get(j);

                    // The maximum includes every item, scored or not.
                    totalScore += Float.parseFloat(childrenItem.MSI_Score);
                    // With modelValue "0", an unscored item is filled with its maximum here but
                    // not added in this pass, so it counts from the next call. Example: items
                    // worth 10 and 5, scored 8 and "-1", give 8 first, then 13.
                    if (childrenItem.Item_Score.equals("-1")) {

                        if (modelValue.equals("0")) {
                            childrenItem.Item_Score = String.valueOf(childrenItem.MSI_Score);
                        }
                    } else {
                        // A yes/no item whose score equals its first detail score marks the sheet
                        // as having a yes score.
                        if (childrenItem.Score_Type.equals("2")) {
                            if (childrenItem.Item_Score.equals(childrenItem.item_detail_list.get(0).MSIRD_Score)) {
                                hasYesScore = true;
                            }
                        }
                        realTotalScore += Float.parseFloat(childrenItem.Item_Score);
                    }
                }
            }
        }

        // type 0 asks for the maximum score, any other value for the scored total
        if (type == 0) {
            return totalScore;
        } else {
            // When MarkSheetNumber2 is not "0", any such yes score makes the scored total 0.
            if(!numberZero){
                if(hasYesScore){
                    return 0;
                }
            }
            return realTotalScore;
        }

    }
}
