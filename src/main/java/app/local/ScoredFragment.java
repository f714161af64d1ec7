/*
 * Shows the signed-in judge a paged list of exam tasks fetched from a server, ten records per
 * page, with pull-to-refresh and load-more. requestScoredList posts the page request with Ion. Its
 * callback replaces the static checkInfo on page 1 or appends to it on later pages, then sends a
 * message to the handler so the adapter gets the data. Refresh and a click on the empty area both
 * reset to page 1 after a two-second delay. A request serial discards stale responses. onResume
 * merges the application's user list into the selected record before re-binding the adapter.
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
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.adapter.CheckInfoAdapter;
import app.score.AnimatedMessageDialog;
import app.scoring.ViewUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.LoginActivity;
import com.velmelix.webview.OsceNow.zzz.XListView;
import com.velmelix.webview.R;

import com.koushikdutta.ion.Ion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implements the XListView listener so that pull-down calls onRefresh and reaching the bottom
 * calls onLoadMore.
 */
public class ScoredFragment extends Fragment implements XListView.OnXListViewListener {

    private Activity activity;
    private View rootView;
    GlobalSetting setting;
    /**
     * Next page to request. It starts at 1, goes up by one after each successful page and is reset
     * to 1 by a refresh.
     */
    int pageIndex = 1;
    /**
     * Static, so the loaded list outlives this fragment instance. It is replaced on page 1 and
     * extended on later pages.
     */
    public static CheckInfoModle checkInfo = new CheckInfoModle();
    private CheckInfoAdapter adapter;
    private Handler handler;//消息处理
    private XListView listView;
    /**
     * Cleared when a refresh is scheduled and set again as soon as requestScoredList starts, so
     * taps during the two-second delay do not queue a second refresh.
     */
    private Boolean canRefresh = true;
    /**
     * Incremented for every request. A callback applies its response only if no newer request has
     * started since.
     */
    private int requestSerial;
    /**
     * The user-list object already added to Scored_Count. It is compared by identity, so the same
     * list is never counted twice.
     */
    private Object countedUserList;

    private AnimatedMessageDialog loadingDialog; // 加载对话框
    private MarkSheet markSheet;

    private LinearLayout emptyLayout;
    private LinearLayout contentLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("HandlerLeak")
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        android.util.Log.i("ScoredFragment", "onCreateView: ");
        activity = getActivity();
        // The application object supplies the login info, the current record index and the user
        // list used below.
        setting = (GlobalSetting) activity.getApplication();
        rootView = inflater.inflate(R.layout.fragment_scored, container, false);

        // 获取内容布局
        contentLayout = (LinearLayout) rootView.findViewById(R.id.main_layout);

        if (contentLayout != null) {
            ViewUtils.adaptLayout(contentLayout, true);
        }

        // 显示加载动画
        loadingDialog = AnimatedMessageDialog.showLoading(getActivity(), "正在加载数据", true, false, null);
        requestScoredList();
        initViews();
        // Created in onCreateView, so it handles messages on the main thread. what == 1 means a
        // page was merged into checkInfo successfully.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1){
                    // Passes the current static reference, because page 1 replaces checkInfo with
                    // a new object.
                    adapter.setData(checkInfo);
                }
            }
        };

        return rootView;
    }

    private void initViews() {
        // 点击后重新加载第一页
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_paint);
        // Tapping the empty area behaves like a pull-down refresh, guarded by the same canRefresh
        // flag.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canRefresh){
                    canRefresh = false;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    loadingDialog = AnimatedMessageDialog.showLoading(getActivity(), "正在加载数据", true, false, null);
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    // 执行延迟的逻辑代码
                                    pageIndex = 1;
                                    requestScoredList();
                                }
                            },
                            2000);
                }
            }
        });

        TextView timeTV = (TextView) rootView.findViewById(R.id.tv_time);
        RelativeLayout rl_time = (RelativeLayout) rootView.findViewById(R.id.rl_time);

        listView = (XListView) rootView.findViewById(R.id.listView);
        // The footer stays hidden until the list itself shows it for load-more.
        listView.footerView.setVisibility(View.GONE);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(formatTime());

        // The adapter starts with the current checkInfo. Later loads pass the new object through
        // setData.
        adapter = new CheckInfoAdapter(activity, checkInfo);
        listView.setAdapter(adapter);
    }

    private void requestScoredList() {
        canRefresh = true;
        // The serial is captured in the callback and compared with requestSerial when the response
        // arrives.
        final int serial = ++requestSerial;

        // The server address comes from the "user_info" preferences, with defaults when nothing is
        // saved. The URL is prefix, then host:port, then the fixed path.
        SharedPreferences sp = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String ipPrefix = sp.getString("ipPrefix", "http://");
        String ipconfig = sp.getString("ipconfig", "203.0.113.10:8006");
        android.util.Log.i("ScoredFragment", "ip "+ ipconfig);
        String loadUrl = ipPrefix + ipconfig + "/AppDataInterface/ATE_ExamTask.aspx/SearchJudgeExamTaskList";

        // Form-encoded POST of the judge ID, page number, page size 10 and token. The timeout is
        // 300 * 1000 ms, which is five minutes.
        Ion.with(activity).load(loadUrl)
                .setTimeout(300 * 1000)
                .setBodyParameter("JudgeID", setting.getLoginInfo().U_ID)
                .setBodyParameter("pageIndex", String.valueOf(pageIndex))
                .setBodyParameter("pageSize", "10")
                .setBodyParameter("token", setting.getLoginInfo().token)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A newer request has started, so this response is dropped without
                        // touching the dialog or the list.
                        if (serial != requestSerial) {
                            return;
                        }
                        // 关闭加载动画
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        // 处理请求超时或失败情况
                        if (e != null) {
                            // 请求失败，停止刷新状态
                            finishRefreshing();
                            // On failure pageIndex is not advanced, so the next load-more asks for
                            // the same page again.
                            return;
                        }
                        
                        Gson gson = new Gson();
                        CheckInfoModle model = gson.fromJson(result.toString(), CheckInfoModle.class);
                        // A first page re-enables loading more, which may have been turned off
                        // after the previous list was fully loaded.
                        if (pageIndex == 1)
                        {
                            listView.setPullLoadEnable(true);
                            listView.setAutoLoadEnable(true);
                            checkInfo = model;
                        } else if (model.recordlist != null)
                        {
                            checkInfo.recordlist.addAll(model.recordlist);
                        }

                        // Only a result of "1" advances pageIndex. For example, a successful load
                        // of page 2 leaves pageIndex at 3.
                        if (model.result.equals("1")) {
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                            pageIndex++;
                            finishRefreshing();
                        }else {
                            finishRefreshing();
                            // The dialog for "-99" cannot be cancelled. Its button opens
                            // LoginActivity and finishes this activity.
                            if(model.result.equals("-99")){
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity,3);
                                builder.setMessage("用户登录已过期，请重新登录");
                                builder.setCancelable(false);
                                builder.setTitle("错误");
                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override

                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent Intent1 = new Intent(activity, LoginActivity.class);
                                        startActivity(Intent1);
                                        activity.finish();

                                    }
                                });
                                builder.create().show();
                            }
                            return;
                        }

                        // Loading more is switched off only when the loaded count equals the
                        // server total. For example, with a total of 23, pages of 10 reach 23
                        // after page 3.
                        int records = checkInfo.recordlist.size();

                        // The total is read from a second parse of the same response.
                        int totals = Integer.valueOf(gson.fromJson(result.toString(), CheckInfoModle.class).total);

                        if(records == totals){
                            listView.setPullLoadEnable(false);
                            // A total of 0 also replaces the footer hint with the no-tasks text.
                            if(Integer.valueOf(gson.fromJson(result.toString(), CheckInfoModle.class).total) == 0){
                                listView.footerView.hintView.setText("~~暂无考核任务~~");
                            }

                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Resets to page 1 after a two-second delay. canRefresh blocks repeats until the request
        // is actually sent.
        if (canRefresh){
            canRefresh = false;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            loadingDialog = AnimatedMessageDialog.showLoading(getActivity(), "正在加载数据", true, false, null);
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            // 执行延迟的逻辑代码
                            pageIndex = 1;
                            requestScoredList();
                        }
                    },
                    2000);
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more is not guarded by canRefresh and keeps pageIndex, so it fetches the page after
        // the last successful one.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // 显示加载动画
        loadingDialog = AnimatedMessageDialog.showLoading(getActivity(), "正在加载数据", true, false, null);
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        // 执行延迟的逻辑代码
                        requestScoredList();
                    }
                },
                2000);
    }

    private String formatTime() {
        // Formats the current time as month-day hour:minute for the list's last-refresh label.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return sdf.format(new Date());
    }

    /**
     * Closes both the pull-down header and the load-more footer, and stamps the refresh time.
     */
    private void finishRefreshing() {
        listView.stopRefresh();   //隐藏头部下拉刷新
        listView.stopLoadMore();  //隐藏底部加载更多
        listView.setRefreshTime(formatTime());
    }

    @Override
    public void onStop() {
        android.util.Log.i("ScoredFragment", "onStop: ");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        android.util.Log.i("ScoredFragment", "onDestroy: ");
    }

    @Override
    public void onPause() {
        android.util.Log.i("ScoredFragment", "onPause: ");
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Re-binds the adapter, because the static checkInfo may have been replaced while the
        // fragment was hidden.
        adapter.setData(checkInfo);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Merges the application's state into the record at getCurrentIndex(), when that index
        // is inside recordlist.
        if(checkInfo.recordlist != null && setting.getCurrentIndex() >= 0 && setting.getCurrentIndex() < checkInfo.recordlist.size()){
            if(setting.getUserList() != null){
                // For example, Scored_Count "3" with two users in the list becomes "5". This only
                // happens once per user list (one per scan), when Student_Count is "0" and the list
                // is non-empty.
                if(checkInfo.recordlist.get(setting.getCurrentIndex()).Student_Count.equals("0") && setting.getUserList().size() != 0 && setting.getUserList() != countedUserList){
                    checkInfo.recordlist.get(setting.getCurrentIndex()).Scored_Count = String.valueOf(Integer.valueOf(checkInfo.recordlist.get(setting.getCurrentIndex()).Scored_Count)+setting.getUserList().size());
                    countedUserList = setting.getUserList();
                }
                // The application's list replaces the record's User_List only when the record
                // already holds a non-empty one.
                if(checkInfo.recordlist.get(setting.getCurrentIndex()).User_List != null && checkInfo.recordlist.get(setting.getCurrentIndex()).User_List.size() != 0){
                    checkInfo.recordlist.get(setting.getCurrentIndex()).User_List = setting.getUserList();
                }
            }
        }

        // Re-binds the adapter every time, whether or not a record was merged.
        adapter.setData(checkInfo);
    }

}
