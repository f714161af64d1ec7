/*
 * Shows a paged list of mark sheets fetched from a server for the logged-in user, with search,
 * sorting by creation date, pull and button refresh, and a marker for entries that also exist in
 * the local database. getMarkSheetInfo posts a form request through Ion, and its callback parses a
 * MarkSheet with Gson and sends message 1 (items) or 2 (empty page) to the handler built in
 * onCreateView. That handler appends to markDataList, copies items whose IsTop is not "0" into
 * topMarkDataList, advances pageIndex, sorts and rebinds the adapter. rebuildMarkOrder matches
 * local SQLite rows against the displayed list to build markOrder, which goes to the adapter on
 * every setData call. Refresh and search reset pageIndex to 1 and set isReload so the handler
 * clears the accumulated lists first, while canRefresh blocks a second pull or button load until a
 * response callback runs.
 */
package app.local;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.score.AnimatedMessageDialog;
import app.score.WeakImageSpan;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.MarkSheet;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.future.ResponseFuture;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.LoginActivity;
import com.velmelix.webview.MyBroadcastReceiver;
import com.velmelix.webview.OsceNow.zzz.XListView;
import com.velmelix.webview.PreviewOsceActivity;
import com.velmelix.webview.R;
import com.velmelix.webview.tools.SearchViewTops;
import com.velmelix.webview.tools.SoftKeyboardHelper;

import app.adapter.MarkSheetAdapter;

import app.scoring.AppUtils;
import app.scoring.ViewUtils;

import app.database.DatabaseManager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyMarkSheetFragment extends Fragment implements XListView.OnXListViewListener {

    public Activity activity;
    public View rootView;
    public XListView listView;
    public MarkSheetAdapter adapter;
    public AnimatedMessageDialog loadingDialog;
    /**
     * Read by the sort button and by the page handler: while true the handler sorts newest first,
     * and a button press then flips it to false and sorts oldest first.
     */
    public Boolean isSortAscending = true;
    public SearchViewTops searchView;
    public String searchKeyword;
    /**
     * Set by refresh and search before a request, so the handler clears the lists before adding
     * the new page; the handler sets it back to false after adding.
     */
    public boolean isReload=false;
    /**
     * Page number sent to the server, starting at 1; the handler adds one after each page it
     * receives, so onLoadMore asks for the next page without touching it.
     */
    public int pageIndex=1;
    public List<MarkSheet.MarkData>  markDataList=new ArrayList<MarkSheet.MarkData>();
    /**
     * Cleared when a pull or button load starts and set again at the top of every response
     * callback, whether the request failed or succeeded.
     */
    public boolean canRefresh=true;
    /**
     * Keeps repeated network failures from stacking alerts: the first failure clears it and the
     * alert's confirm button sets it again.
     */
    public boolean showNetworkError = true;
    public Gson gson=new Gson();
    /**
     * Last parsed server response; the callbacks write it and the handler reads mark_sheet_list
     * from it when the message arrives.
     */
    public MarkSheet markSheet;
    public Handler handler;
    /**
     * One entry per local row that matches a displayed item, as "j" or "j$id", where j is the
     * item's index in the displayed list and id is the local row's _id; see rebuildMarkOrder.
     */
    public List<String> markOrder;
    public List<HashMap<String, String>> localRecords;
    /**
     * Set when a search is submitted so the next keyboard-hidden event keeps the cursor visible
     * once and then clears the flag.
     */
    public boolean searchActive=false;
    public RelativeLayout emptyView;
    public LinearLayout refreshLayout;
    public LinearLayout closeLayout;
    public TextView emptyText;
    /**
     * Mirrors the value passed to onHiddenChanged; the keyboard listener uses it to decide how to
     * treat the search cursor.
     */
    public boolean hidden;
    public MyBroadcastReceiver receiver;
    public ImageView sortButton;
    /**
     * True when the last page handled held at least one item whose IsTop is not "0"; decides
     * whether clicks, the broadcast receiver and sorting work on topMarkDataList or markDataList.
     */
    public boolean showingTop=false;
    /**
     * Items from received pages whose IsTop is not "0"; cleared together with markDataList on
     * reload.
     */
    public List<MarkSheet.MarkData>  topMarkDataList=new ArrayList<MarkSheet.MarkData>();
    public LinearLayout rootLayout;

    /**
     * Rebuilds markOrder by comparing every local mark sheet row with the list now on screen
     * (topMarkDataList when showingTop, markDataList otherwise). Callers must call it after any
     * sort or list change and before adapter.setData, because the stored indices point into the
     * list as ordered at that moment.
     */
    public final void rebuildMarkOrder() {
        // Reloads the local rows each time, so the result reflects any download that happened
        // since the last call.
        localRecords = queryLocalMarkSheets();
        List<MarkSheet.MarkData> check=new ArrayList<>();
        List<String> checkLocal=new ArrayList<>();

        // Collects the MS_ID of each local row; the outer loop below walks this list by index, so
        // its order matches localRecords.
        for(int i=0; i<localRecords.size();i++){
            MarkSheet.MarkData mark=gson.fromJson(localRecords.get(i).get("marksheet"), MarkSheet.MarkData.class);
            checkLocal.add(mark.MS_ID);
        }
        GlobalSetting globalSetting=(GlobalSetting) activity.getApplication();
        // check becomes a copy of the displayed list in its current order, so an index j into
        // check is also the position shown in the adapter.
        if(markDataList!=null){
            if(showingTop)
            {
                for(int i=0;i<topMarkDataList.size();i++){
                    try {
                        String markId=java.net.URLDecoder.decode(topMarkDataList.get(i).MS_ID,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    check.add(topMarkDataList.get(i));
                }
            }
            else
            {
                for(int i=0;i<markDataList.size();i++){
                    try {
                        String markId=java.net.URLDecoder.decode(markDataList.get(i).MS_ID,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    check.add(markDataList.get(i));
                }
            }

        }
        // A fresh list is built on each call; the adapter receives the new instance through
        // setData.
        markOrder =new ArrayList<>();
        // Each local row is compared with every displayed item; if the same MS_ID appears twice in
        // the list, the row produces two entries, one per matching index.
        for(int i=0; i<checkLocal.size(); i++) {
            MarkSheet.MarkData localMark = gson.fromJson(localRecords.get(i).get("marksheet"), MarkSheet.MarkData.class);
            String localMark_MS = localMark.MS_ID;
            for(int j=0; j<check.size(); j++){
                if(localMark_MS.equals(check.get(j).MS_ID)) {
                    if(localMark.MS_ModifyDate!=null && check.get(j).MS_ModifyDate!=null) {  //如果ModifyDate存在, 比较是否有更新, 否则默认未更新(已读)
                        boolean modifiedBefore = isModifiedBefore(localMark.MS_ModifyDate, check.get(j).MS_ModifyDate);
                        // Example: local row with _id 7 matches the item at index 3, and the local
                        // ModifyDate is earlier than the server one, so "3$7" is added; with equal
                        // or later local date only "3" is added.
                        if (modifiedBefore) {
                            markOrder.add(j + "$" + localRecords.get(i).get("id"));
                        } else {
                            markOrder.add(j + "");
                        }
                    }else{
                        markOrder.add(j+"");
                    }
                }
            }
        }



    }

    /**
     * Parses both strings with the Date(String) constructor, which throws IllegalArgumentException
     * on text it cannot parse, and returns true only when the first instant is strictly earlier
     * than the second; equal times give false.
     */
    public final boolean isModifiedBefore(String ms_modifyDate, String ms_modifyDate1) {  //判断是否有更新,是否在已下载前更新
        Date time1= new Date(ms_modifyDate);
        Date time2=new Date(ms_modifyDate1);
        if(time1.getTime()<time2.getTime()){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Called by XListView when the footer asks for more items; it fetches the page in pageIndex,
     * which the handler advanced after the previous page.
     */
    @Override
    public void onLoadMore() {
        if(canRefresh)
        {
            // Without a network, the user is told, the header and footer animations stop and no
            // request is made, so canRefresh stays true.
            if(!AppUtils.isNetworkAvailable(activity)){
                AppUtils.showAlert("请检查网络是否连接",activity);
                stopRefreshAndLoad();
                return;
            }
            loadingDialog=AnimatedMessageDialog.showLoading(getActivity(), "正在加载数据", true,false,null);
            // Blocks further pull or button loads until the response callback sets it back to
            // true.
            canRefresh=false;
            // The request starts after a 2000 ms delay, and stopRefreshAndLoad runs right after
            // the request is issued rather than when the response arrives.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> dataMap = new HashMap<String, String>();
                    GlobalSetting globalSetting= (GlobalSetting) activity.getApplication();
                    getMarkSheetInfo();
                    Log.i("bug123", "6");
                    stopRefreshAndLoad();
                }
            }, 2000);
        }
    }

    /**
     * Pull-to-refresh entry point: after the same 2000 ms delay it restarts at the first page with
     * isReload set, so the handler replaces the list instead of appending.
     */
    @Override
    public void onRefresh() {
        if(canRefresh) {
            loadingDialog=AnimatedMessageDialog.showLoading(getActivity(), "正在加载数据", true,false,null);
            canRefresh=false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> dataMap = new HashMap<String, String>();
                    GlobalSetting globalSetting= (GlobalSetting) activity.getApplication();
                    pageIndex=1;
                    isReload=true;
                    getMarkSheetInfo();
                    Log.i("bug123", "5");
                    stopRefreshAndLoad();
                }
            }, 2000);
        }
    }

    /**
     * Shows the loading dialog if none is showing, builds the server address from the "user_info"
     * preferences and posts a paged search request. There are three request shapes: with a
     * non-empty keyword (msName sent), with an empty keyword and with a null keyword; each
     * callback parses the reply and hands it to the handler by message number, and result "-99"
     * leads to a forced return to LoginActivity.
     */
    public final void getMarkSheetInfo() {
        Log.i("bug123", "getMarkSheetInfo: ");

        // A new dialog is created only when there is none or the current one is no longer showing,
        // so repeated calls do not open a second dialog over a visible one.
        if(loadingDialog==null)
            loadingDialog=AnimatedMessageDialog.showLoading(getActivity(), "正在加载数据" ,true,false,null);
        else
        {
            if(!loadingDialog.isShowing())
                loadingDialog=AnimatedMessageDialog.showLoading(getActivity(), "正在加载数据",true,false,null);
        }

        final String serverUrl="http://";
        String pageSize="";
        // Page size depends on screen size: 20 on large screens and 10 otherwise; the handler uses
        // the same numbers when deciding whether to keep loading.
        if(AppUtils.isLargeScreen(activity))
            pageSize="20";
        else
            pageSize="10";
        GlobalSetting globalSetting = (GlobalSetting) MyMarkSheetFragment.this.activity.getApplication();
        SharedPreferences userSp = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Address is prefix plus host from preferences plus a fixed path, with defaults used when
        // the keys are missing; each request appends its method name to it.
        String ip = userSp.getString("ipPrefix",serverUrl) + userSp.getString("ipconfig","203.0.113.10:8006") + "/AppDataInterface/ATE_Common.aspx/";
        // searchKeyword is null when the search box was submitted empty, and the trimmed text
        // otherwise, so whitespace-only input such as "  " reaches the empty-string branch below.
        if(searchKeyword!=null)
        {
            if(!searchKeyword.equals("")){
                Builders.Any.U ion = null;
                String url=ip+"SearchMarkSheetPagedList";
                ion = Ion
                        .with(activity)
                        .load(url)
                        .setTimeout(15000)
                        .setBodyParameter("user_Id", globalSetting.getLoginInfo().U_ID)
                        .setBodyParameter("msName",searchKeyword)
                        .setBodyParameter("pageIndex",pageIndex+"")
                        .setBodyParameter("pageSize",pageSize)
                        .setBodyParameter("token",globalSetting.getLoginInfo().token);
                // The reply is read as a JsonObject; the callback runs once with either an
                // exception or a result.
                ResponseFuture<JsonObject> bf=ion.asJsonObject();
                bf.setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Reset first so that every outcome, including errors and the
                        // login-expired case, lets a new pull or button load start.
                        canRefresh = true;
                        if (e != null) {
                            // Only the first failure since the last confirmed alert shows a
                            // dialog; the loading dialog is still closed on every failure.
                            if (showNetworkError) {
                                showNetworkError = false;
                                showAlertDialog("网络连接错误。");
                            }
                            if (loadingDialog != null)
                                loadingDialog.dismiss();
                            return;
                        }
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<MarkSheet>() {
                            }.getType();
                            markSheet = gson.fromJson(result, type);
                            // Result "1" means success; any other value closes the dialog, and
                            // only "-99" shows the non-cancelable prompt that leads back to login.
                            if (markSheet.result.equals("1")) {

                                GlobalSetting globalSetting = (GlobalSetting) activity.getApplication();
                                globalSetting.setMarkSheet(markSheet);


                                // An empty page is sent as message 2 and the dialog is closed
                                // here; a non-empty page goes as message 1 and the handler closes
                                // the dialog.
                                if (markSheet.mark_sheet_list.size() == 0) {
                                    Message  message = new Message();
                                    message.what = 2;
                                    handler.sendMessage(message);
                                    loadingDialog.dismiss();
                                } else {
                                    Message message = new Message();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            } else {
                                loadingDialog.dismiss();
                                if(markSheet.result.equals("-99")) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, 3);
                                    builder.setMessage("用户登录已过期，请重新登录");
                                    builder.setCancelable(false);
                                    builder.setTitle("错误");
                                    builder.setPositiveButton("确认",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(activity, LoginActivity.class);
                                                    // Starting LoginActivity and finishing the host
                                                    // activity removes this fragment from the screen
                                                    // together with it.
                                                    startActivity(intent);
                                                    activity.finish();
                                                }
                                            });
                                    builder.create().show();
                                }
                            }
                        } catch (Exception ex) {
                            // Parsing errors and null fields in the reply (for example a missing
                            // result) land here and show a load-failure alert.
                            System.out.println(ex);
                            if (loadingDialog != null)
                                loadingDialog.dismiss();
                            showAlertDialog("数据加载失败。");
                        }
                    }
                });
            }
            else
            {
                // Same flow as the keyword branch but without msName, so the server returns
                // unfiltered pages; no timeout is set on this request.
                Builders.Any.U ion=null;
                ion = Ion
                        .with(activity)
                        .load(ip+"SearchMarkSheetPagedList")
                        .setBodyParameter("user_Id", globalSetting.getLoginInfo().U_ID)
                        .setBodyParameter("pageIndex",pageIndex+"")
                        .setBodyParameter("pageSize",pageSize)
                        .setBodyParameter("token",globalSetting.getLoginInfo().token);
                ResponseFuture<JsonObject> bf=ion.asJsonObject();
                bf.setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        canRefresh = true;
                        if (e != null) {
                            if (showNetworkError) {
                                showNetworkError = false;
                                showAlertDialog("网络连接错误。");
                            }
                            if (loadingDialog != null)
                                loadingDialog.dismiss();
                            return;
                        }
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<MarkSheet>() {
                            }.getType();
                            markSheet = gson.fromJson(result, type);
                            if (markSheet.result.equals("1")) {

                                GlobalSetting globalSetting = (GlobalSetting) activity.getApplication();
                                globalSetting.setMarkSheet(markSheet);

                                if (markSheet.mark_sheet_list.size() == 0) {
                                    Message message = new Message();
                                    message.what = 2;
                                    handler.sendMessage(message);
                                    loadingDialog.dismiss();
                                } else {
                                    Message message = new Message();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            } else {
                                loadingDialog.dismiss();
                                if(markSheet.result.equals("-99")) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, 3);
                                    builder.setMessage("用户登录已过期，请重新登录");
                                    builder.setCancelable(false);
                                    builder.setTitle("错误");
                                    builder.setPositiveButton("确认",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(activity, LoginActivity.class);
                                                    startActivity(intent);
                                                    activity.finish();
                                                }
                                            });
                                    builder.create().show();
                                }
                            }
                        } catch (Exception ex) {
                            System.out.println(ex);
                            if (loadingDialog != null)
                                loadingDialog.dismiss();
                            showAlertDialog("数据加载失败。");
                        }
                    }
                });
            }
        }
        else
        {
            // Used before any search and after an empty search submission: sends no msName, uses a
            // 15 s timeout, and on success always sends message 1 without checking for an empty
            // page.
            Builders.Any.U ion=null;
            ion = Ion
                    .with(activity)
                    .load(ip+"SearchMarkSheetPagedList")
                    .setTimeout(15000)
                    .setBodyParameter("user_Id", globalSetting.getLoginInfo().U_ID)
                    .setBodyParameter("pageIndex",pageIndex+"")
                    .setBodyParameter("pageSize",pageSize)
                    .setBodyParameter("token",globalSetting.getLoginInfo().token);
            ResponseFuture<JsonObject> bf=ion.asJsonObject();
            bf.setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    canRefresh=true;
                    if (e != null) {
                        if (showNetworkError) {
                            showNetworkError = false;
                            // On the first network failure the list also gets its empty view
                            // attached, so the placeholder can appear when no items are present.
                            listView.setEmptyView(emptyView);
                            showAlertDialog("网络连接错误。");
                        }
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        return;
                    }

                    try {
                        Type type = new TypeToken<MarkSheet>() {
                        }.getType();
                        markSheet = gson.fromJson(result, type);
                        // Unlike the other branches, an empty success reply goes through message
                        // 1, where the handler treats it as a page with no items.
                        if (markSheet.result.equals("1")) {
                            GlobalSetting globalSetting = (GlobalSetting) activity.getApplication();
                            globalSetting.setMarkSheet(markSheet);
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                        else {
                            loadingDialog.dismiss();
                            if(markSheet.result.equals("-99")) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(activity, 3);
                                builder.setMessage("用户登录已过期，请重新登录");
                                builder.setCancelable(false);
                                builder.setTitle("错误");
                                builder.setPositiveButton("确认",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(activity, LoginActivity.class);
                                                startActivity(intent);
                                                activity.finish();
                                            }
                                        });
                                builder.create().show();
                            }
                        }
                    } catch (Exception ex) {
                        System.out.println(ex);
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        showAlertDialog("数据加载失败。");
                    }
                }
            });
        }

    }

    /**
     * Returns the current time as month-day and hour:minute in the CHINA locale, used as the "last
     * refreshed" label under the pull header.
     */
    public final String getCurrentTimeText() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return sdf.format(new Date());
    }

    /**
     * Starts the first request and wires the list, search box, sort button and refresh button; it
     * runs from onCreateView before the handler field is assigned.
     */
    public final void initViews() {
        getMarkSheetInfo();
        Log.i("bug123", "1");
        listView = (XListView) rootView.findViewById(R.id.listView);
        // Enables pull-to-refresh, footer loading and automatic loading at the end of the list,
        // all reported through this fragment's onRefresh and onLoadMore.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(getCurrentTimeText());
        emptyView = (RelativeLayout) rootView.findViewById(R.id.my_markSheet_empty_view);
        // The adapter starts with the shared markDataList and the current markOrder; later updates
        // go through setData with the list that is on screen.
        adapter = new MarkSheetAdapter(activity, markDataList,markOrder);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long l) {
                // List positions are shifted by one here, so position 1 opens element 0 of the
                // displayed list.
                index -= 1;
                Intent intent = new Intent();
                intent.putExtra("Osce", "MyMarkSheet");
                intent.putExtra("Mark", index);
                if (showingTop)
                {
                    intent.putExtra("infos", (Serializable) topMarkDataList.get(index));
                }
                else
                {
                    intent.putExtra("infos", (Serializable) markDataList.get(index));
                }
                intent.putExtra("parent", "1");
                // FavorStatus is parsed as an integer and any value above zero adds the "downed"
                // extra; a non-numeric value throws NumberFormatException.
                if(Integer.valueOf((showingTop ? topMarkDataList : markDataList).get(index).FavorStatus)>0)
                    intent.putExtra("downed","1");
                intent.setClass(activity, PreviewOsceActivity.class);
                activity.startActivity(intent);


            }
        });
        listView.setAdapter(adapter);
        searchView = (SearchViewTops) rootView.findViewById(R.id.searchLinearLayout);
        searchView.setCursorVisible(false);

        // Cursor stays hidden until the search box is tapped or gains focus; it is hidden again
        // after a search is submitted or when the keyboard closes.
        searchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchView.setCursorVisible(true);
            }
        });
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() { //搜索monitor

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchView.setCursorVisible(true);
            }
        });
        // Any editor action submits the search: it marks searchActive for the keyboard listener,
        // stores the keyword, and reloads from the first page with isReload set.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
                searchActive=true;
                if(v.getText().toString().equals("")) {
                    searchKeyword = null;
                }
                else {
                    searchKeyword = v.getText().toString().trim();
                }
                isReload=true;
                pageIndex=1;
                getMarkSheetInfo();
                Log.i("bug123", "2");
                searchView.setCursorVisible(false);
                return true;
            }
        });



        //排序
        sortButton = (ImageView) rootView.findViewById(R.id.imgOrder);
        // Each press toggles the direction flag and the icon, sorts by MS_CreateDate, then
        // rebuilds markOrder so its indices follow the new order before the adapter is updated.
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 正序排列
                 */
                if (isSortAscending) {
                    sortButton.setBackgroundResource(R.drawable.view_order1);
                    isSortAscending = false;
                    if(showingTop)
                    {
                        sortAscending(topMarkDataList);
                    }
                    else
                    {
                        sortAscending(topMarkDataList);
                    }


                } else {
                    sortButton.setBackgroundResource(R.drawable.view_order);
                    isSortAscending = true;
                    if(showingTop){
                        sortDescending(topMarkDataList);
                    }else{
                        sortDescending(topMarkDataList);
                    }


                }
                // Must run after sorting and before setData, because markOrder stores positions in
                // the sorted list.
                rebuildMarkOrder();
                if(showingTop)
                {
                    adapter.setData(topMarkDataList, markOrder);
                }
                else
                {
                    adapter.setData(topMarkDataList, markOrder);
                }
            }
        });
        //刷新
        refreshLayout = (LinearLayout) rootView.findViewById(R.id.imgRefresh);
        // Same as pull-to-refresh: ignored while a load is running, otherwise reloads the first
        // page after 2000 ms.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canRefresh) {
                    loadingDialog=AnimatedMessageDialog.showLoading(getActivity(), "正在加载数据", true,false,null);
                    canRefresh = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> dataMap = new HashMap<String, String>();
                            GlobalSetting globalSetting = (GlobalSetting) activity.getApplication();
                            pageIndex = 1;
                            isReload = true;
                            getMarkSheetInfo();
                            Log.i("bug123", "5");
                            stopRefreshAndLoad();
                        }
                    }, 2000);
                }
            }
        });

    }


    /**
     * Stops the header and footer animations and stamps the refresh label with the current time.
     */
    public final void stopRefreshAndLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(getCurrentTimeText());
    }

    /**
     * Reads this user's saved mark sheets from the local "marksheet" table and returns one map per
     * row with the stored JSON under "marksheet" and the row _id under "id". Rows with no
     * create_time are given the current time as a side effect.
     */
    public final List<HashMap<String,String>> queryLocalMarkSheets() {
        String[] columns = new String[]{"_id","marksheet","create_time"};
        List<HashMap<String,String>> markSheets = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        GlobalSetting globalSetting = (GlobalSetting) activity.getApplication();
        // Rows are filtered by the logged-in user's U_ID in osce_user_name and by group_id equal
        // to the second argument.
        Cursor cursor = db.query("marksheet",columns,"osce_user_name=? and group_id=?",new String[]{globalSetting.getLoginInfo().U_ID,""},null,null,null);
        if(cursor!=null && cursor.getCount()>0) {
            while (cursor.moveToNext()) {
                String time = cursor.getString(2);
                // Null create_time is filled with the current time as "yyyy-MM-dd HH:mm:ss"; the
                // map for the row is still built from the values read by this cursor.
                if(time == null) {
                    ContentValues contentvalues = new ContentValues();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = df.format(new Date());
                    contentvalues.put("create_time", date);
                    db.update("marksheet", contentvalues, "_id = ?", new String[]{cursor.getString(0)});
                }
                HashMap<String,String> map = new HashMap<>();
                map.put("marksheet",cursor.getString(1));
                map.put("id",cursor.getString(0));
                markSheets.add(map);
            }
        }
        // The cursor is closed here whether or not it had rows.
        if(cursor!=null)
            cursor.close();
        return markSheets;
    }

    /**
     * Shows a non-cancelable alert; pressing its button sets showNetworkError again so the next
     * network failure can show an alert.
     */
    public final void showAlertDialog(String message) {
        new AlertDialog.Builder(activity, 3).setTitle("提示").setMessage(message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showNetworkError=true;
            }
        }).show();

    }

    /**
     * Sorts the list in place, oldest MS_CreateDate first, using the pattern "yyyy/MM/dd
     * HH:mm:ss".
     */
    public final void sortAscending(List<MarkSheet.MarkData> markData) {
        Collections.sort(markData, new Comparator<MarkSheet.MarkData>() {
            @Override
            public int compare(MarkSheet.MarkData f1, MarkSheet.MarkData f2) {
                // A new formatter is made on each comparison; a value that does not fit the
                // pattern, or a null date, lands in the catch block.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                try {
                    Date d1 = sdf.parse(f1.MS_CreateDate);
                    Date d2 = sdf.parse(f2.MS_CreateDate);
                    if (d1.getTime() < d2.getTime()) {
                        return -1;
                    }
                    else if (d1.getTime() > d2.getTime()) {
                        return 1;
                    }
                    return 0;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // Unparseable dates compare as equal, so such items keep their relative position
                // under the stable sort in Collections.sort.
                return 0;
            }
        });
    }
    /**
     * Same as sortAscending with the results reversed: newest MS_CreateDate first, and unparseable
     * or null dates compare as equal.
     */
    public final void sortDescending(List<MarkSheet.MarkData> moreMarkDatas){
        Collections.sort(moreMarkDatas, new Comparator<MarkSheet.MarkData>() {
            @Override
            public int compare(MarkSheet.MarkData a1, MarkSheet.MarkData a2) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                try {
                    Date d1 = sdf.parse(a1.MS_CreateDate);
                    Date d2 = sdf.parse(a2.MS_CreateDate);
                    if (d1.getTime() < d2.getTime()) {
                        return 1;
                    } else if (d1.getTime() > d2.getTime()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return 0;
            }
        });
    }


    /**
     * Wires views that need the host activity's layout: the close-search button, the empty-text
     * label and the keyboard listener on the activity's container.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayout topLayout = (LinearLayout)activity.findViewById(R.id.current_top);
        this.closeLayout = rootView.findViewById(R.id.imgCloseSearch2);
        // Hides the empty placeholder and repeats the request with the current keyword and
        // pageIndex.
        this.closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.setVisibility(View.GONE);
                getMarkSheetInfo();
                Log.i("bug123", "3");

            }
        });
        emptyText = (TextView) rootView.findViewById(R.id.empty_text);

        rootLayout = (LinearLayout)activity.findViewById(R.id.mycontainer);

        // The container is looked up in the activity, not in rootView, so it exists only when the
        // host layout has R.id.mycontainer.
        ViewUtils.adaptLayout(rootLayout, true);
        SoftKeyboardHelper softKeyboardHelper = new SoftKeyboardHelper(rootLayout);
        softKeyboardHelper.setKeyboardStateListener(new SoftKeyboardHelper.KeyboardStateListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
            }

            @Override
            public void onKeyboardHidden() {
                // While visible: a keyboard close right after a search submission keeps the cursor
                // once and clears searchActive; any other close hides the cursor. While hidden,
                // the cursor is always hidden.
                if (!hidden){
                    Log.i("SoftKeyboardClosed","OnLineFragment");
                    if (!searchActive) {
                        searchView.setCursorVisible(false);
                    }
                    else {
                        searchActive = false;
                    }
                }
                else {
                    searchView.setCursorVisible(false);
                }
            }
        });
    }

    public MyMarkSheetFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    /**
     * Inflates the layout, registers the local broadcast receiver, runs initViews, then builds the
     * handler that turns server replies into list contents.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.my_fragment_score, container, false);
        // Another part of the app sends "updateLocalMarkSheetList" when local mark sheets change;
        // the receiver recomputes markOrder and rebinds the list currently on screen so the
        // local-copy markers follow the database.
        receiver = new MyBroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                rebuildMarkOrder();
                if(!showingTop)
                {
                    rebuildMarkOrder();
                    adapter.setData(markDataList, markOrder);
                }
                else
                {
                    rebuildMarkOrder();
                    adapter.setData(topMarkDataList, markOrder);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateLocalMarkSheetList");
        // Registered here and unregistered in onDestroyView, so each view creation gets exactly
        // one registration.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter);
        initViews();


        // Runs on the thread that created it, so all list and adapter changes from the network
        // callbacks happen there. Message 1 carries a non-empty page (or any success reply when no
        // keyword is set); message 2 carries an empty page.
        handler = new Handler(){
            @Override
            @SuppressLint("HandlerLeak")
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Footer loading is enabled first; the code below turns it off when the
                        // page shows there is nothing more to load.
                        listView.footerView.setVisibility(View.VISIBLE);
                        listView.setPullLoadEnable(true);
                        listView.setAutoLoadEnable(true);
                        GlobalSetting globalSetting = (GlobalSetting)getActivity().getApplication();
                        // Top mode and exam mode are reset for every page and set again only if
                        // this page contains a topped item.
                        showingTop = false;
                        globalSetting.setExamMode(false);
                        if(markSheet.mark_sheet_list!=null)
                        {
                            loadingDialog.dismiss();
                            if(isReload) //刷新,清空列表
                            {
                                markDataList.clear();
                                topMarkDataList.clear();
                            }
                            // Counts items whose IsTop is not "0"; these are copied into
                            // topMarkDataList and also stay in the full list added below.
                            int topMarkSheetCount = 0;
                            for(int i=0;i<markSheet.mark_sheet_list.size();i++)
                            {
                                if(!markSheet.mark_sheet_list.get(i).IsTop.equals("0"))
                                {
                                    topMarkDataList.add(markSheet.mark_sheet_list.get(i));
                                    showingTop = true;
                                    globalSetting.setExamMode(true);
                                    topMarkSheetCount+=1;
                                }
                            }
                            // Same page sizes as getMarkSheetInfo: 20 on large screens, 10
                            // otherwise.
                            int pageSize = 10;
                            if(AppUtils.isLargeScreen(activity))
                                pageSize=20;

                            // Footer loading stays on only in top mode with at least a full page
                            // of topped items, for example 10 topped items on a small screen;
                            // otherwise loading stops and the end-of-list hint is shown.
                            if(showingTop && topMarkSheetCount >= pageSize){

                            }else{
                                listView.footerView.setVisibility(View.GONE);
                                listView.setPullLoadEnable(false);
                                // The three spans replace the characters at offsets 23, 24 and 25,
                                // which are the digits "1", "2" and "3" after the newline and
                                // indent, with three drawables.
                                SpannableStringBuilder builder = new SpannableStringBuilder("~~我是有底线的~~\n  在管理端将评分表由 123，即可预览并使用。");
                                builder.setSpan(new WeakImageSpan(activity, R.drawable.look_floor_3,1), 23, 24, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                builder.setSpan(new WeakImageSpan(activity, R.drawable.look_floor_2,1), 24, 25, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                builder.setSpan(new WeakImageSpan(activity, R.drawable.look_floor_1,1), 25, 26, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                                listView.footerView.hintView.setText(builder);
                                listView.footerView.hintView.setGravity(Gravity.CENTER);
                                adapter.setData(topMarkDataList, markOrder);
                            }

                            // Every item of the page, topped or not, is appended to the full list.
                            for(int i=0;i<markSheet.mark_sheet_list.size();i++)
                            {
                                markDataList.add(markSheet.mark_sheet_list.get(i));
                            }
                            // Advanced only after a page is handled, so the next load-more asks
                            // for the following page.
                            pageIndex++;
                            if(!showingTop){
                                // A true isSortAscending sorts newest first here; the flag only
                                // changes on a sort button press.
                                if (isSortAscending) {
                                    sortDescending(markDataList);
                                } else {
                                    sortAscending(markDataList);
                                }
                                rebuildMarkOrder();
                                // Chooses the footer hint: one text when the top list is empty and
                                // another when it still holds items from earlier pages; the
                                // offsets 22 to 24 again fall on the digits "1", "2" and "3" in
                                // these shorter strings.
                                if(topMarkDataList.size() == 0){
                                    listView.setPullLoadEnable(false);
                                    listView.footerView.hintView.setText("~~暂无评分表~~");
                                    SpannableStringBuilder builder = new SpannableStringBuilder("~~暂无评分表~~\n  在管理端将评分表由 123，即可预览并使用。");
                                    builder.setSpan(new WeakImageSpan(activity, R.drawable.look_floor_3,1), 22, 23, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                    builder.setSpan(new WeakImageSpan(activity, R.drawable.look_floor_2,1), 23, 24, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                    builder.setSpan(new WeakImageSpan(activity, R.drawable.look_floor_1,1), 24, 25, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                    listView.footerView.hintView.setText(builder);
                                    adapter.setData(topMarkDataList, markOrder);
                                } else {
                                    SpannableStringBuilder builder = new SpannableStringBuilder("~~我是有底线的~~  在管理端将评分表由 123，即可预览并使用。");
                                    builder.setSpan(new WeakImageSpan(activity, R.drawable.look_floor_3,1), 22, 23, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                    builder.setSpan(new WeakImageSpan(activity, R.drawable.look_floor_2,1), 23, 24, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                    builder.setSpan(new WeakImageSpan(activity, R.drawable.look_floor_1,1), 24, 25, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                                    listView.footerView.hintView.setText(builder);
                                    adapter.setData(topMarkDataList, markOrder);
                                }
                            }
                            else{
                                // In top mode only the top list is sorted and shown; markDataList
                                // still receives the whole page.
                                if (isSortAscending) {
                                    sortDescending(topMarkDataList);
                                } else {
                                    sortAscending(topMarkDataList);
                                }
                                rebuildMarkOrder();
                                adapter.setData(topMarkDataList, markOrder);

                            }

                            // Cleared only when mark_sheet_list was not null, so a null list
                            // leaves the reload pending for the next page.
                            isReload=false;
                        }
                        break;
                    // Empty page: the footer is hidden and the close-search button gives way to
                    // the empty text, while pageIndex still advances.
                    case 2:
                        listView.footerView.setVisibility(View.GONE);
                        // On reload only markDataList is cleared; topMarkDataList is left as it
                        // was.
                        if(isReload)      //清空列表
                        {
                            markDataList.clear();
                        }
                        for(int i=0;i<markSheet.mark_sheet_list.size();i++)
                        {
                            markDataList.add(markSheet.mark_sheet_list.get(i));
                        }
                        pageIndex++;
                        rebuildMarkOrder();
                        adapter.setData(markDataList, markOrder);
                        isReload=false;
                        closeLayout.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
        return rootView;
    }

    /**
     * Unregisters the receiver added in onCreateView before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /**
     * Stores the hidden state for the keyboard listener and recomputes markOrder, since local rows
     * may have changed while another fragment was shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        this.hidden = hidden;
        super.onHiddenChanged(hidden);
        // markOrder is rebuilt before each setData, so the indices match whichever list is passed
        // to the adapter.
        rebuildMarkOrder();
        adapter.setData(markDataList, markOrder);
        if(!showingTop)
        {
            rebuildMarkOrder();
            this.adapter.setData(topMarkDataList, markOrder);
        }
        else
        {
            rebuildMarkOrder();
            this.adapter.setData(topMarkDataList, markOrder);
        }
    }
}
