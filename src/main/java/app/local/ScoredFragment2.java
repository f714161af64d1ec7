/*
 * Shows the logged-in rater's locally stored scoring records in a pull-to-refresh list, sorted by
 * time or by score, and lets the user open a record or delete it. Worker threads read the
 * studentinfo table through loadItems, sort the rows, store them in the static adMess and post
 * numbered messages to mHandler, which updates the adapter, the count label and the list
 * indicators on the main thread. The flags timeflag, scoreflag111 and scoreflag hold the current
 * sort, and most reloads apply it again. A local broadcast removes a matching entry from the list,
 * while a confirmed long-press removes the record on the server, in the table and in the list.
 */
package app.local;

import com.koushikdutta.async.future.FutureCallback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tormeza.model.DeleteMarksheet;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.LoginActivity;
import com.velmelix.webview.MyBroadcastReceiver;
import com.velmelix.webview.OsceNow.ScoredViewSeeOsceNowActivity;
import com.velmelix.webview.OsceNow.zzz.XListView;

import app.adapter.ScoreTableAdapter;

import app.scoring.ViewUtils;
import app.scoring.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import com.koushikdutta.ion.Ion;

import com.koushikdutta.ion.builder.Builders;

import app.database.DatabaseManager;

/**
 * Implements XListView.OnXListViewListener so the list's pull-down gesture calls onRefresh and its
 * load-more gesture calls onLoadMore; initListView registers this instance as that listener.
 */
public class ScoredFragment2 extends Fragment implements XListView.OnXListViewListener {
    /**
     * Static, so every instance of this fragment shares one current list; reloads replace it
     * whole, while deletes and broadcasts remove entries from it in place. List row positions map
     * to indexes here after one is subtracted for the header row.
     */
    public static List<HashMap<String, Object>> adMess;
    public Activity mActivity;
    public View rootView;
    public XListView spListView;
    public LinearLayout refresh;
    public LinearLayout timeLl;
    public LinearLayout scoreLl;
    public ScoreTableAdapter adapter;
    public MyBroadcastReceiver br;
    public Handler mHandler;
    /**
     * Reset to 10 by onRefresh and raised by 10 on each onLoadMore.
     */
    public int limit = 10;
    /**
     * While true, onHiddenChanged rereads the table; otherwise it sorts a copy of adMess again.
     */
    public boolean firstLoad = true;
    public GlobalSetting mGlobalSetting;
    public Gson gson = new Gson();
    /*排序时按成绩*/
    public Boolean scoreflag = false;
    /**
     * True means the list is ordered by time and false by score; the two column click handlers set
     * it and the reload paths read it to pick a comparator.
     */
    public Boolean timeflag = true;
    /*按时间排序时是否降序*/
    public Boolean scoreflag111 = true;
    public TextView studentName;
    public ImageView timeIv, scoreIv;

    /**
     * 跟新界面
     *
     */
    @Override
    public void onRefresh() {
        // The 2000 ms delay is posted to a Handler created on the calling thread, and the database
        // read then runs on a new thread so the delay and the query do not block the UI.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Pull-to-refresh always ends in time-descending order, whatever sort was
                        // chosen before; message 4 then brings the flags and arrow icons in line
                        // with it.
                        limit = 10;
                        List<HashMap<String, Object>> items = loadItems();
                        sortByTimeDesc(items);
                        adMess = items;
                        // Message 5 updates the count label and footer first, then message 4
                        // pushes the list into the adapter, resets the sort flags and icons, and
                        // stops the refresh indicator.
                        mHandler.sendEmptyMessage(5);
                        Message message = new Message();
                        message.what = 4;
                        mHandler.sendMessage(message);


                    }
                }.start();
            }
        }, 2000L);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {


            @Override
            public void run() {
                new Thread() {

                    @Override
                    public void run() {
                        super.run();
                        // Unlike onRefresh, the current sort is kept: timeflag picks time or
                        // score, then scoreflag111 or scoreflag picks the direction, giving one of
                        // four comparators.
                        limit += 10;
                        List<HashMap<String, Object>> items = loadItems();
                        if (timeflag) {
                            if (!scoreflag111) {
                                sortByTimeAsc(items);
                            } else {
                                sortByTimeDesc(items);
                            }
                        } else {
                            if (scoreflag) {
                                sortByScoreAsc(items);
                            } else {
                                sortByScoreDesc(items);
                            }
                        }
                        adMess = items;
                        // Message 5 refreshes the count and footer, then message 6 pushes the list
                        // into the adapter and ends the load-more indicator.
                        mHandler.sendEmptyMessage(5);

                        Message message = new Message();
                        message.what = 6;
                        mHandler.sendMessage(message);


                    }
                }.start();
            }
        }, 2000L);
    }

    /*停止刷新,停止加载更多*/
    public final void finishListRefresh() {
        // Stops both the refresh and load-more indicators and stamps the list header with the
        // current time; messages 2, 4 and 6 call it on the main thread.
        spListView.stopRefresh();
        spListView.stopLoadMore();
        spListView.setRefreshTime(formatTime());
    }

    /*当前时间*/
    public final String formatTime() {
        // Gives month-day and hour:minute in the CHINA locale, the same form initListView shows
        // before the first refresh.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        Date date = new Date();
        return sdf.format(date);
    }

    /*读取本地数据*/
    public final List<HashMap<String, Object>> loadItems() {
        // Stays 0, so the first read below takes the _id column.
        int index = 0;
        String[] projection = new String[]{//projection : 查询的列
                "_id",
                "si_items",
                "create_time",
                "student_name",
                "si_score",
                "student_num",
                "image",
                "uu_id",
                "remark",

        };
        // Stays null when the login has no U_ID, so callers then get null instead of an empty
        // list.
        List<HashMap<String, Object>> result = null;
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        if (mGlobalSetting.getLoginInfo().U_ID != null) {
            // Reads only this rater's rows whose room_id and e_id are both -1, newest _id first;
            // every caller then replaces this order with its own sort.
            Cursor cursor = sqLiteDatabase.query("studentinfo",
                    projection,
                    "room_id=? and rater_id =?  and e_id =? ",
                    new String[]{"-1", mGlobalSetting.getLoginInfo().U_ID, "-1"},
                    null,
                    null,
                    "_id desc");
            result = new ArrayList<HashMap<String, Object>>();
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Column indexes follow the projection order: 1 is si_items, 2 create_time, 3
                    // student_name, and so on up to 8 for remark.
                    while (cursor.moveToNext()) {

                        HashMap<String, Object> ms = new HashMap<>();
                        ms.put("id", cursor.getInt(index));
                        ms.put("marksheet", cursor.getString(1));
                        // The si_items JSON is parsed with Gson into MarkSheet.MarkData only to
                        // take its MS_ID; the raw JSON is kept under marksheet and passed on to
                        // the detail screen.
                        MarkSheet.MarkData marksheet = gson.fromJson(cursor.getString(1), MarkSheet.MarkData.class);
                        /*存ID*/
                        ms.put("ScoreInfo_ID", marksheet.MS_ID);
                        ms.put("CreateTime", cursor.getString(2));
                        ms.put("studentName", cursor.getString(3));
                        ms.put("score", cursor.getString(4));
                        ms.put("studentNum", cursor.getString(5));
                        ms.put("image", cursor.getString(6));
                        // uuid is the value the server delete sends as si_Id, while id holds the
                        // local _id used for the table delete and for matching broadcasts.
                        ms.put("uuid", cursor.getString(7));
                        ms.put("comment", cursor.getString(8));
                        result.add(ms);
                    }
                }
                cursor.close();
            }
        }
        // Runs whether or not a query was made, pairing with the openDatabase call above.
        DatabaseManager.getInstance().release();
        // Each caller posts message 5 once it has stored the new list, so the count and footer
        // hint refresh on every reload path.
        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalSetting mGlobalSetting = (GlobalSetting) getActivity().getApplication();
    }

    @Nullable
    @Override
    @SuppressLint("HandlerLeak")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.i("ScoredFragment", "onCreateView: ");
        mActivity = getActivity();
        // Must be set before the worker thread below calls loadItems, because the query reads the
        // login's U_ID from it.
        mGlobalSetting = (GlobalSetting) mActivity.getApplication();
        rootView = inflater.inflate(R.layout.fit_fragment_scored, container, false);
        /*状态栏适配*/
        refresh = rootView.findViewById(R.id.status_bar_fix);
        if (refresh != null) {
            ViewUtils.adaptLayout(refresh, true);
        }
        /*下箭头*/
        timeIv = rootView.findViewById(R.id.time_iv);
        scoreIv = rootView.findViewById(R.id.score_iv);

        scoreLl = rootView.findViewById(R.id.scored_score);
        timeLl = rootView.findViewById(R.id.scored_time);
        // Sorts adMess in place and pushes it to the adapter, flipping direction on each click:
        // starting from scoreflag false, the first click sets it true and sorts ascending. The
        // arrow changed here is timeIv, and timeflag becomes false so later reloads keep the score
        // order.
        scoreLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scoreflag) {
                    scoreflag = false;
                    sortByScoreDesc(adMess);
                    adapter.setData(adMess);
                    timeIv.setBackgroundResource(R.mipmap.sort_descending);
                } else {
                    scoreflag = true;
                    sortByScoreAsc(adMess);
                    adapter.setData(adMess);
                    timeIv.setBackgroundResource(R.mipmap.sort_ascending);
                }
                timeflag = false;

            }
        });
        // Sorts adMess by time in place, flipping direction on each click: starting from the
        // default scoreflag111 true, the first click sets it false and sorts ascending. The arrow
        // changed here is scoreIv, and timeflag becomes true so later reloads keep the time order.
        timeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scoreflag111) {
                    scoreflag111 = false;
                    sortByTimeAsc(adMess);
                    adapter.setData(adMess);
                    scoreIv.setBackgroundResource(R.mipmap.sort_ascending);
                } else {
                    scoreflag111 = true;
                    sortByTimeDesc(adMess);
                    adapter.setData(adMess);
                    scoreIv.setBackgroundResource(R.mipmap.sort_descending);
                }
                timeflag = true;
            }
        });

        GlobalSetting application = (GlobalSetting) getActivity().getApplication();

        // Must run before the handler and the worker thread below touch spListView and
        // studentName.
        initListView();

        // Runs on the main thread and is the only route from the worker threads to the views: 2
        // attaches the adapter, 3 and 6 push data to it, 4 ends a pull refresh and resets the sort
        // state, and 5 and 7 update the count label and footer.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 2:
                        spListView.setAdapter(adapter);
                        finishListRefresh();//停止刷新,停止加载更多
                        break;
                    // The adapter can still be null if this arrives before the first load has
                    // built it.
                    case 3:
                        if (adapter != null)
                            adapter.setData(adMess);
                        break;
                    case 4:
                        adapter.setData(adMess);
                        scoreflag111 = true;
                        scoreflag = false;
                        scoreIv.setBackgroundResource(R.mipmap.sort_descending);
                        timeIv.setBackgroundResource(R.mipmap.sort_descending);
                        finishListRefresh();
                        break;
                    // An empty list puts the no-pending-scores hint in the footer, and a non-empty
                    // one turns load-more off. The label shows the entry count, so three entries
                    // give 姓名(3人次).
                    case 5:
                        if (adMess != null) {
                            if (adMess.size() == 0) {
                                spListView.footerView.hintView.setText("~~无未上传的成绩/成绩都已提交~~");
                            } else {
                                spListView.setPullLoadEnable(false);
                            }
                            studentName.setText("姓名(" + adMess.size() + "人次)");
                            if (adapter != null)
                                adapter.setData(adMess);
                        }
                        break;
                    case 6:
                        adapter.setData(adMess);
                        finishListRefresh();//停止刷新,停止加载更多
                        break;
                    // Same work as 5 with the label set first; sent after a broadcast has removed
                    // an entry.
                    case 7:
                        if (adMess != null) {
                            studentName.setText("姓名(" + adMess.size() + "人次)");
                            if (adapter != null)
                                adapter.setData(adMess);

                            if (adMess.size() == 0) {
                                spListView.footerView.hintView.setText("~~无未上传的成绩/成绩都已提交~~");


                            } else {
                                spListView.setPullLoadEnable(false);
                            }
                        }
                        break;
                }
            }
        };
        /*新开线程*/
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<HashMap<String, Object>> items = loadItems();
               /*adapter适配数据*/
                sortByTimeDesc(items);
                adMess = items;
                mHandler.sendEmptyMessage(5);
                // Built on the worker thread but attached to the list only when message 2 runs on
                // the main thread.
                adapter = new ScoreTableAdapter(getActivity(), adMess);
                Log.i("ScoredFragment", "adapter");
                Message message = new Message();
                message.what = 2;
                mHandler.sendMessage(message);
            }
        }.start();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("ScoredFragment", "onDestroy: ");
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time the fragment is shown again, the list is rebuilt and sorted with the current
        // flags.
        if (!hidden) {
            /*新开线程*/
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    List<HashMap<String, Object>> items;
                    if (firstLoad) {
                        items = loadItems();
                    } else {
                        // A copy is sorted so adMess is swapped for the new order only once the
                        // sort is done.
                        items = new ArrayList<HashMap<String, Object>>(adMess);
                    }
                    if (timeflag) {
                        if (!scoreflag111) {
                            sortByTimeAsc(items);
                        } else {
                            sortByTimeDesc(items);
                        }
                    } else {
                        if (scoreflag) {
                            sortByScoreAsc(items);
                        } else {
                            sortByScoreDesc(items);
                        }
                    }
                    adMess = items;
                    // Message 5 updates the count and footer, then message 3 pushes the list to
                    // the adapter without touching the indicators.
                    mHandler.sendEmptyMessage(5);
                    Message message = new Message();
                    message.what = 3;
                    mHandler.sendMessage(message);
                }
            }.start();
        }
        super.onHiddenChanged(hidden);
    }


    /*成绩按时间降序*/
    public void sortByTimeDesc(List<HashMap<String, Object>> advanceInfoSaves) {
        // shared across comparisons: a parse failure gives 0
        int[] number = new int[1];
        // Each comparison parses both CreateTime strings with the yyyy-MM-dd HH:mm:ss pattern and
        // compares their millisecond values.
        Collections.sort(advanceInfoSaves, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> advanceInfoSave, HashMap<String, Object> t1) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date first = null;
                try {
                    first = format.parse(advanceInfoSave.get("CreateTime").toString());
                    Date second = format.parse(t1.get("CreateTime").toString());
                    // The second value is compared to the first, the reverse of sortByTimeAsc, so
                    // later times sort first.
                    number[0] = Long.compare(second.getTime(), first.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                    number[0] = 0;
                }
                return number[0];
            }
        });

    }

    /*成绩按时间升序*/
    public void sortByTimeAsc(List<HashMap<String, Object>> advanceInfoSaves) {
        // shared across comparisons: a parse failure gives 0
        int[] number = new int[1];
        // Same parsing as sortByTimeDesc, but the first value is compared to the second, so
        // earlier times sort first; strings that fail to parse compare as equal.
        Collections.sort(advanceInfoSaves, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> advanceInfoSave, HashMap<String, Object> t1) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date first = null;
                try {
                    first = format.parse(advanceInfoSave.get("CreateTime").toString());
                    Date second = format.parse(t1.get("CreateTime").toString());
                    number[0] = Long.compare(first.getTime(), second.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                    number[0] = 0;
                }
                return number[0];
            }
        });

    }

    /*按成绩升序*/
    public void sortByScoreAsc(List<HashMap<String, Object>> advanceInfoSaves) {
        Collections.sort(advanceInfoSaves, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> advanceInfoSave, HashMap<String, Object> t1) {
                // Scores are stored as strings and parsed to double, so they order by value and
                // not by text: 85.5 against 90 gives -1, placing 85.5 first.
                return Double.compare(Double.parseDouble(advanceInfoSave.get("score").toString()), Double.parseDouble(t1.get("score").toString()));
            }
        });
    }

    /*按成绩降序*/
    public void sortByScoreDesc(List<HashMap<String, Object>> advanceInfoSaves) {
        Collections.sort(advanceInfoSaves, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> advanceInfoSave, HashMap<String, Object> t1) {
                // The arguments are reversed: for 85.5 and 90 it compares 90 to 85.5 and returns
                // 1, so 90 sorts first.
                return Double.compare(Double.parseDouble(t1.get("score").toString()), Double.parseDouble(advanceInfoSave.get("score").toString()));
            }
        });
    }



    @Override
    public void onPause() {
        Log.i("ScoredFragment", "onPause: ");
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        // A new receiver is created and registered on each start and unregistered in onStop, so
        // broadcasts arrive only while the fragment is started.
        br = new MyBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                String post_finish = intent.getStringExtra("completed");
                String post_error = intent.getStringExtra("undone");

                if (post_finish != null) {
                    if (post_finish.equals("completed")) {

                    }
                }
                // Removes the first entry whose local id equals the id extra, then stops and posts
                // message 7 to refresh the label, adapter and footer; an intent with no id extra
                // removes nothing.
                for (int i = 0; i < adMess.size(); i++) {

                    /*判断ID*/
                    if (intent.getStringExtra("id") != null) {
                        if (adMess.get(i).get("id").toString().equals(intent.getStringExtra("id"))) {
                            adMess.remove(i);
                            Message msg = new Message();
                            msg.what = 7;
                            mHandler.sendMessage(msg);
                            break;
                        }
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        // Only local broadcasts with the scoredFragment action reach this receiver.
        intentFilter.addAction("scoredFragment");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(br, intentFilter);
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.i("ScoredFragment", "onStop: ");
        // Unregisters the receiver created in the matching onStart.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(br);
        super.onStop();
    }

    /*表格布局*/
    public final void initListView() {
        studentName = rootView.findViewById(R.id.case_name);
        RelativeLayout relativeLayout = rootView.findViewById(R.id.rl_list_view);

        spListView = rootView.findViewById(R.id.single_list);
        // The list starts with its footer hidden and load-more off, so only pull-to-refresh is
        // active, and its callbacks come to this fragment.
        spListView.footerView.setVisibility(View.GONE);
        spListView.setPullRefreshEnable(true);
        spListView.setPullLoadEnable(false);//false 不显示加载更多
        spListView.setAutoLoadEnable(false);
        spListView.setXListViewListener(this);
        /*获取系统时间*/
        spListView.setRefreshTime(formatTime());
        /**
         * 长按监听器
         */
        spListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // position counts the list's header row, so one is subtracted to index adMess.
                final int item = position - 1;
                // The ListView reports id -1 for header and footer rows, so long-pressing them
                // opens no dialog.
                if (id != -1) {
                    //创建对话框
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
                    //设置内容
                    builder.setMessage("确定删除?");
                    //设置标题
                    builder.setTitle("提示");

                    //设置确定按钮
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //获取网络联接状态
                            boolean isNet = AppUtils.isNetworkAvailable(mActivity);
                            // With no network, confirming does nothing and the record stays in the
                            // list and the table.
                            if (isNet) {
                                //添加删除成绩  SCORE_INFO_ID
                                SharedPreferences msp = mActivity.getSharedPreferences("user_info", mActivity.MODE_PRIVATE);
                                // The endpoint URL is the saved scheme prefix followed by the
                                // saved host setting from user_info, each with a default when
                                // unset, and then the fixed delete path.
                                String ip_config = msp.getString("ipPrefix", "http://");
                                String ipconfig = msp.getString("ipconfig", "203.0.113.10:8006");
                                Log.i("ScoredFragment", "ip " + ipconfig);
                                String deleteUrl = ip_config + ipconfig + "/AppDataInterface/ATE_HandScore.aspx/PushStudentScoreInfoDel";
                                Builders.Any.B deleteBuilder = (Builders.Any.B) Ion.with(mActivity).load(deleteUrl);
                                // The entry is captured now so the callback removes this exact
                                // object even if adMess has been re-sorted or shortened before the
                                // response arrives.
                                final HashMap<String, Object> entry = adMess.get(item);
                                // The server record is found by the entry's uuid, and the request
                                // carries the login's user id and token.
                                final Builders.Any.U mbuilder2 = (Builders.Any.U) deleteBuilder.setBodyParameter("si_Id", adMess.get(item).get("uuid").toString()).setBodyParameter("user_Id", mGlobalSetting.getLoginInfo().U_ID).setBodyParameter("token", mGlobalSetting.getLoginInfo().token);
                                mbuilder2.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {
                                        // A network or parse error shows "删除失败", and both the
                                        // server and local copies stay as they were.
                                        if (e != null) {
                                            Toast.makeText(mActivity, "删除失败", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // Result codes 0 and 1 both count as deleted; only then
                                        // are the table row removed by local _id and the entry
                                        // removed from the list, and message 5 updates the count
                                        // and footer.
                                        DeleteMarksheet re = new Gson().fromJson(result.toString(), DeleteMarksheet.class);
                                        /*删除成功*/
                                        if (re.result.equals("0") || re.result.equals("1")) {
                                            //删除成绩
                                            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                                            db.delete("studentinfo", "_id = ?", new String[]{"" + entry.get("id")});
                                            DatabaseManager.getInstance().release();
                                            adMess.remove(entry);
                                            adapter.setData(adMess);
                                            Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT).show();
                                            Message message = new Message();
                                            message.what = 5;
                                            mHandler.sendMessage(message);
                                        } else {
                                            Toast.makeText(mActivity, "删除失败", Toast.LENGTH_SHORT).show();
                                            // For -99 a dialog that cannot be cancelled tells the
                                            // user the login has expired, sends them to
                                            // LoginActivity and closes this activity.
                                            if (re.result.equals("-99")) {
                                                AlertDialog.Builder builder2 = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
                                                //设置内容
                                                builder2.setMessage("用户登录已过期，请重新登录");
                                                builder2.setCancelable(false);
                                                //设置标题
                                                builder2.setTitle("错误");
                                                //设置确定按钮
                                                builder2.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(mActivity, LoginActivity.class);
                                                        startActivity(intent);
                                                        mActivity.finish();
                                                    }
                                                });
                                                builder2.create().show();
                                            }
                                        }
                                    }
                                });

                            }
                        }
                    });

                    //设置取消按钮
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    //创建对话框
                    builder.create().show();
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });

        spListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header row as the long-press handler does; every extra, including
                // the position, is passed to the detail screen as a string.
                final int position2 = position - 1;
                Intent intent = new Intent(mActivity, ScoredViewSeeOsceNowActivity.class);
                intent.putExtra("activity", "1");
                intent.putExtra("name", adMess.get(position2).get("studentName").toString());
                intent.putExtra("num", adMess.get(position2).get("studentNum").toString());
                intent.putExtra("marksheet", adMess.get(position2).get("marksheet").toString());
                intent.putExtra("image", adMess.get(position2).get("image").toString());
                intent.putExtra("score", adMess.get(position2).get("score").toString());
                intent.putExtra("comment", adMess.get(position2).get("comment").toString());
                intent.putExtra("uuid", adMess.get(position2).get("uuid").toString());
                intent.putExtra("id", adMess.get(position2).get("id").toString());
                intent.putExtra("position", position2 + "");
                startActivity(intent);

            }
        });
    }
}
