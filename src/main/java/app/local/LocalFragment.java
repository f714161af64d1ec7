/*
 * Shows the logged-in user's locally stored mark sheets in a pull-to-refresh XListView, with
 * search, time sorting, paging by a growing page size, opening an item and long-press deletion.
 * Every reload goes through queryMarkSheets. It reads up to pageSize rows from the marksheet
 * table, records in hasMore whether a full page came back, stores the list in the application
 * cache, and sends a what=1 message that makes handler push data to the adapter and set the
 * footer. Callers then sort data by CreateTime in the current direction and call adapter.setData
 * again. handler and listView must exist before the first query.
 */
package app.local;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.adapter.MyMarkSheetAdapter;
import app.database.DatabaseManager;
import app.scoring.ViewUtils;

import com.google.gson.Gson;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.MyBroadcastReceiver;
import com.velmelix.webview.OsceNow.zzz.XListView;
import com.velmelix.webview.PreviewOsceActivity;
import com.velmelix.webview.R;
import com.velmelix.webview.tools.SearchViewTops;
import com.velmelix.webview.tools.SoftKeyboardHelper;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LocalFragment extends Fragment implements XListView.OnXListViewListener {

    public LinearLayout keyboardRoot;
    public XListView listView;

    /**
     * 评分表内容
     */
    public MyMarkSheetAdapter adapter;
    /**
     * The row limit for every query starts at one page of 10. Load-more adds 10 and refresh resets
     * it to 10, so each reload fetches all rows from the first one.
     */
    public int pageSize = 10;
    public String keyword;
    public SearchViewTops searchView;
    /**
     * Holds the current sort direction. Every reload path sorts again with it, because
     * queryMarkSheets returns rows ordered by _id and not by time.
     */
    public Boolean sortDescending = true;
    /**
     * Lets the scroll listener auto-load only once while the list does not fill the screen; it is
     * set again once the rows overflow the visible area.
     */
    public boolean canLoadMore=true;

    /**查询时是否只取 group_id 为空的评分表*/
    public boolean filterGroup;

    /**
     * Every query assigns a fresh list here. DeleteResponseCallback reads this field when the
     * reply arrives, so it removes from whichever list is current at that time.
     */
    public List<HashMap<String, Object>> data;
    public ImageView sortButton;
    /**
     * Receives the what=1 message sent at the end of every query and applies data and the footer
     * state on the UI thread.
     */
    public Handler handler;
    public MyBroadcastReceiver updateReceiver;

    public Activity activity;
    public GlobalSetting app;

    public View rootView;

    public Gson gson=new Gson();
    /**
     * Set by queryMarkSheets: true when the last query filled pageSize rows. handler reads it to
     * decide whether the footer stays visible.
     */
    public boolean hasMore=false;
    public FrameLayout frameContainer;
    /**
     * Holds the last value from onHiddenChanged. Reloads triggered by the keyboard closing are
     * skipped while the fragment is hidden.
     */
    public boolean hidden;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        Log.i("LocalFragment", "onCreateView: ");
        activity = getActivity();
        // The application object supplies the login info that queryMarkSheets and the delete
        // request both read.
        app = (GlobalSetting) activity.getApplication();


        rootView = inflater.inflate(R.layout.fragment_local, container, false);
        // The container is looked up in the activity layout and only adapted when the layout
        // contains it.
        frameContainer = activity.findViewById(R.id.frameContainer);
        if (frameContainer != null) {
            ViewUtils.adaptLayout(frameContainer, true);
        }

        LinearLayout linearLayout =  rootView.findViewById(R.id.ll_no_data);
        TextView textView = rootView.findViewById(R.id.reload_hint);

        Log.i("LocalFragment", "select()1");
        //主要是用于接收子线程传过来的信息，然后更新UI
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what=1 is handled. It reads the data and hasMore fields as they stand when
                // the message is processed, not as they were when it was sent.
                if (msg.what == 1) {
                    if (adapter != null) {
                        Log.i("202016",""+data);
                        adapter.setData(data);
                    }
                    if(hasMore){
                        listView.footerView.setVisibility(View.VISIBLE);
                    } else {
                        // With no more rows, pull-up loading is switched off; onRefresh switches
                        // it back on.
                        listView.setPullLoadEnable(false);

                        // An empty result keeps the footer visible so it can show the no-data
                        // hint; a non-empty final page hides the footer.
                        if(data.size()==0){
                            listView.footerView.setVisibility(View.VISIBLE);
                            listView.footerView.hintView.setText("~~暂无评分表~~");

                        }else {
                            listView.footerView.setVisibility(View.GONE);

                        }
                    }
                }
            }
        };

        // listView must be set before the first query, because handler changes its footer when the
        // message from that query is processed.
        listView = (XListView) rootView.findViewById(R.id.listView);
        // This first query runs before initViews creates the adapter, so handler skips setData and
        // the adapter is built from this list instead.
        data = queryMarkSheets();
        sortByTimeDesc(data);

        initViews();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        keyboardRoot = (LinearLayout) activity.findViewById(R.id.keyboard_layout);
        ViewUtils.adaptLayout(keyboardRoot, true);
        SoftKeyboardHelper softKeyboardHelper = new SoftKeyboardHelper((LinearLayout)keyboardRoot);
        softKeyboardHelper.setKeyboardStateListener(new SoftKeyboardHelper.KeyboardStateListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight){}
            @Override
            public void onKeyboardHidden(){
                // When the keyboard closes while the fragment is shown, the search runs again with
                // the text typed so far; empty text clears the keyword filter.
                if (!hidden) {
                    Log.i("SoftKeyboardClosed", "LocalFragment");
                    if (searchView.getText().toString().equals("")) {
                        keyword = null;
                    } else {
                        keyword = searchView.getText().toString();
                    }
                    // Any search from the keyboard turns on the group_id filter. Nothing shown
                    // here resets it, so it stays on for all later reloads.
                    filterGroup=true;
                    data.clear();
                    Log.i("LocalFragment", "select()2");
                    data = queryMarkSheets();
                    if (sortDescending) {
                        sortByTimeDesc(data);
                    } else {
                        sortByTimeAsc(data);
                    }
                    adapter.setData(data);
                    //标记光标不可见
                    searchView.setCursorVisible(false);
                }
            }

        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.i("LocalFragment", "onCreate: ");

    }

    /**
     * Wires the search box, the sort button, the list listeners and the update receiver. It needs
     * rootView, listView and data to be set already, and every later reload feeds the adapter it
     * creates.
     */
    public final void initViews() {
        searchView = (SearchViewTops) rootView.findViewById(R.id.search_keyword);
        //标记光标不可见
        searchView.setCursorVisible(false);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //标记光标可见
                searchView.setCursorVisible(true);
            }
        });

        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //标记光标可见
                searchView.setCursorVisible(true);
            }
        });

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty search box sets keyword to null, so the query drops the name filter.
                // Otherwise the text is matched as a substring, e.g. "abc" becomes the LIKE
                // pattern "%abc%".
                if (v.getText().toString().equals("")) {
                    keyword = null;
                } else {
                    keyword = v.getText().toString();
                }
                filterGroup=true;
                data.clear();
                data = queryMarkSheets();
                if (sortDescending) {
                    sortByTimeDesc(data);
                } else {
                    sortByTimeAsc(data);
                }
                adapter.setData(data);
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // HIDE_NOT_ALWAYS hides the keyboard that was shown for typing once the search has
                // run.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                //标记光标不可见
                searchView.setCursorVisible(false);
                return true;
            }
        });

        sortButton = (ImageView) rootView.findViewById(R.id.sort_time);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the direction and sorts the current list in place without querying again;
                // the icon set matches the new direction.
                if (sortDescending) {
                    sortButton.setBackgroundResource(R.drawable.jt);
                    sortDescending = false;
                    sortByTimeAsc(data);
                } else {
                    sortButton.setBackgroundResource(R.drawable.jt_xia);
                    sortDescending = true;
                    sortByTimeDesc(data);
                }
                adapter.setData(data);
            }
        });

        LinearLayout funcButton = (LinearLayout) rootView.findViewById(R.id.ll_function);
        RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.relative_main);

        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(getTime());

        //设置评分表内容
        adapter = new MyMarkSheetAdapter(getActivity(), data);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When more rows exist than fit on screen, canLoadMore is set again. Otherwise,
                // once per setting, the page grows by 10 and the list reloads, e.g. 10 rows that
                // are all visible lead to a query for 20.
                if (totalItemCount > visibleItemCount) {
                    canLoadMore = true;
                } else if (canLoadMore) {
                    // 列表未填满一屏时自动加载下一页
                    Log.i("LocalFragment", "snake");
                    canLoadMore = false;
                    // A zero delay moves the reload out of onScroll and onto the next pass of the
                    // main loop.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("LocalFragment", "snake-----------" + pageSize);
                            pageSize += 10;
                            Log.i("LocalFragment", "select()5");
                            data = queryMarkSheets();
                            if (sortDescending) {
                                sortByTimeDesc(data);
                            } else {
                                sortByTimeAsc(data);
                            }
                            adapter.setData(data);
                        }
                    }, 0);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
        });

        listView.setOnItemLongClickListener(new DeleteItemListener(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //从1开始计数，添加了placeholder
                int index = position - 1;
                Intent intent = new Intent();
                intent.putExtra("Osce", "MyMarkSheet");
                intent.putExtra("Mark", index);
                // The intent carries the parsed MarkData object and the local _id as a string,
                // taken from the row at the index with the header offset removed.
                intent.putExtra("infos", (Serializable) data.get(index).get("marksheet"));
                intent.putExtra("markSheetID", data.get(index).get("id").toString());
                intent.putExtra("downed", "1");
                intent.setClass(activity, PreviewOsceActivity.class);
                activity.startActivity(intent);
            }
        });

        updateReceiver = new MyBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // The reload is skipped when the adapter is not built yet or the fragment has no
                // activity, because queryMarkSheets calls getActivity().
                if (adapter != null && getActivity() != null) {
                    data.clear();
                    Log.i("LocalFragment", "select()3");
                    data = queryMarkSheets();
                    if (sortDescending) {
                        sortByTimeDesc(data);
                        adapter.setData(data);
                    } else {
                        sortByTimeAsc(data);
                        adapter.setData(data);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        // Any local broadcast with the action "updataLocalData" triggers a reload; onDestroyView
        // unregisters the receiver.
        filter.addAction("updataLocalData");
        LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver, filter);

    }

    /**
     * 通过时间来对评分表对Adapter从新进行排序
     */
    public void sortByTimeAsc(List<HashMap<String,Object>> list) {
        // Sorts the list in place by CreateTime, oldest first. Each comparison parses both strings
        // with the pattern yyyy-MM-dd HH:mm:ss, and the one-element array carries the result out
        // of the try block, e.g. a left row 120000 ms later than the right gives 1.
        final int[] flag = new int[1];
        Collections.sort(list,new Comparator<HashMap<String,Object>>() {
            @Override
            public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date dt1 = df.parse(lhs.get("CreateTime").toString());
                    Date dt2 = df.parse(rhs.get("CreateTime").toString());
                    // Long.signum reduces the long difference to -1, 0 or 1, so a gap too large
                    // for an int cannot change its sign.
                    Long value = dt1.getTime() - dt2.getTime();
                    flag[0] = Long.signum(value);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return flag[0];
            }
        });
    }

    /**
     * 通过时间来对评分表对Adapter从新进行排序
     */
    public void sortByTimeDesc(List<HashMap<String,Object>> list) {
        // Same as sortByTimeAsc with the operands swapped, so the newest CreateTime comes first.
        final int[] flag = new int[1];
        Collections.sort(list,new Comparator<HashMap<String,Object>>() {
            @Override
            public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date dt1 = df.parse(lhs.get("CreateTime").toString());
                    Date dt2 = df.parse(rhs.get("CreateTime").toString());
                    Long value = dt2.getTime() - dt1.getTime();
                    flag[0] = Long.signum(value);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return flag[0];
            }
        });
    }

    public final String getTime() {
        // Formats the current time as month-day hour:minute for setRefreshTime.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        // The reload runs 2000 ms after the pull, and stopLoading then ends both indicators.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Refresh starts again at one page and turns loading back on; handler turns it off
                // again if fewer than 10 rows come back.
                pageSize = 10;
                Log.i("LocalFragment", "select()5");
                listView.setPullLoadEnable(true);
                listView.setAutoLoadEnable(true);
                listView.footerView.hintView.setText("查看更多");
                data = queryMarkSheets();
                if (sortDescending) {
                    sortByTimeDesc(data);
                } else {
                    sortByTimeAsc(data);
                }
                adapter.setData(data);
                stopLoading();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Each load-more queries again from the first row with 10 more rows allowed, e.g.
                // 20 and then 30, instead of fetching only the next page.
                pageSize += 10;
                Log.i("LocalFragment", "select()5");
                data = queryMarkSheets();
                if (sortDescending) {
                    sortByTimeDesc(data);
                } else {
                    sortByTimeAsc(data);
                }
                adapter.setData(data);
                stopLoading();
            }
        }, 2000);
    }

    public final void stopLoading(){
        // Both indicators are stopped, because refresh and load-more share this method.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(getTime());
    }

    @Override
    public void onPause() {
        Log.i("LocalFragment", "onPause: ");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("LocalFragment", "onStop: ");
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in initViews, so no reload broadcast reaches this fragment
        // after its view is gone.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Stored for the keyboard listener, which ignores keyboard-close events while the fragment
        // is hidden.
        this.hidden=hidden;
        Log.i("LocalFragment", "select()4");
        // The reload is posted to handler and only replaces data. The adapter gets the new list
        // when the what=1 message reaches handler on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                data = queryMarkSheets();
            }
        });


    }
    /**
     * 查询本地数据库中已经存在的所有评分表
     * @return 评分表列表，未登录时为空列表
     */
    public final List<HashMap<String, Object>> queryMarkSheets(){

        // The columns are read by index below: 0 is the local id, 1 is the mark sheet JSON and 2
        // is the creation time string.
        String cols[] = {"_id", "marksheet", "create_time"};
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        GlobalSetting app = (GlobalSetting)getActivity().getApplication();
        String user_name="";
        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        // With no logged-in user id, the list stays empty and hasMore keeps its last value, but
        // the message, the release and the cache update still run.
        if(app.getLoginInfo().U_ID != null) {
            Cursor cursor=null;
            user_name=app.getLoginInfo().U_ID;
            // filterGroup restricts rows to those whose group_id equals the empty string, and
            // keyword adds a LIKE on marksheet_name. Every variant orders by _id descending and
            // takes at most pageSize rows, e.g. pageSize 30 gives LIMIT 30.
            if(filterGroup){
                if (keyword != null) {
                    cursor = db.query("marksheet", cols, "osce_user_name=? and marksheet_name like?" +
                                    " and group_id=?",
                            new String[]{user_name, "%" + keyword + "%",""}, null, null, "_id desc",
                            "" + pageSize);
                } else {
                    cursor = db.query("marksheet", cols, "osce_user_name=? and group_id=?",
                            new String[]{user_name,""}, null, null, "_id desc", "" + pageSize);
                }
            }else {
                cursor = db.query("marksheet", cols, "osce_user_name=?",
                        new String[]{user_name}, null, null, "_id desc", "" + pageSize);
            }

            data = new ArrayList<HashMap<String, Object>>();
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    HashMap<String, Object> item = new HashMap<String, Object>();
                    item.put("id", cursor.getInt(0));
                    item.put("marksheet", gson.fromJson(cursor.getString(1),MarkSheet.MarkData.class));
                    // The JSON column is parsed a second time to take its MS_ID, which
                    // DeleteConfirmListener sends as ms_Id.
                    item.put("ScoreInfo_ID",gson.fromJson(cursor.getString(1),MarkSheet.MarkData.class).MS_ID);
                    item.put("CreateTime",cursor.getString(2));

                    data.add(item);
                }
                // A full page sets hasMore. With pageSize 20, 20 rows gives true even if no 21st
                // row exists, and 13 rows gives false. An empty result clears hasMore.
                if(cursor.getCount()<pageSize){
                    hasMore=false;
                }else {
                    hasMore=true;
                }


            } else {
                hasMore=false;
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        // The message goes out on every call. handler reads the data field when it runs, and by
        // then callers on the main thread have stored the list returned here.
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
        DatabaseManager.getInstance().release();
        // The returned list also becomes the application's cache maps, so the cache follows each
        // query.
        app.setCacheMaps(data);
        return data;

    }



}
