/*
 * Shows one row per assessment task in checkInfo.recordlist, with the decoded task name, the
 * student count, the scored count and two buttons. The score-see button opens
 * CheckScoreSeeActivity and passes the task id, mode, counts and decoded name as intent extras.
 * The scan button works differently: it first stores the row index, the users who have not yet
 * submitted and the mark-sheet list in the application-wide GlobalSetting, then starts
 * OsceNowScanActivity. setData swaps the whole model and redraws. Rows are recycled through
 * CheckInfoViewHolder, so every bind re-sets text, visibility, background and both click
 * listeners.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormeza.model.CheckInfoModle;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.OsceNow.CheckScoreSeeActivity;
import com.velmelix.webview.OsceNow.OsceNowScanActivity;
import com.velmelix.webview.R;

import app.scoring.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 考核任务列表适配器
 */
public class CheckInfoAdapter extends BaseAdapter {
    public Context context;
    public CheckInfoModle checkInfo;


    public GlobalSetting setting;
    public LayoutInflater inflater = null;

    /**
     * The application context has to be a GlobalSetting or this cast throws ClassCastException;
     * the scan button depends on that object to hand over state.
     */
    public CheckInfoAdapter(Context context, CheckInfoModle checkInfo) {
        this.context = context;
        this.checkInfo = checkInfo;
        this.inflater = LayoutInflater.from(context);
        setting = (GlobalSetting) context.getApplicationContext();
        Gson gson = new Gson();
    }

    /**
     * Replaces the model reference as a whole instead of merging it, then asks the list to rebind
     * every visible row.
     */
    public void setData(CheckInfoModle checkInfo) {
        this.checkInfo = checkInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // A null recordlist counts as zero rows, so a model without records is accepted until
        // setData supplies some.
        return checkInfo.recordlist != null ? checkInfo.recordlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckInfoViewHolder holder = null;
        if (convertView == null) {
            holder = new CheckInfoViewHolder();
            convertView = inflater.inflate(R.layout.checkitem, null);
            holder.layout = (LinearLayout) convertView
                    .findViewById(R.id.checkitem_linearLayout);
            if (holder.layout != null) {
                ViewUtils.adaptLayout(holder.layout, true);
            }

            holder.nameView = (TextView) convertView.findViewById(R.id.checkitem_name);
            holder.studentCountView = (TextView) convertView.findViewById(R.id.checkitem_studentCount);
            holder.scoredCountView = (TextView) convertView.findViewById(R.id.checkitem_scoreCount);
            holder.scoreSeeButton = (TextView) convertView.findViewById(R.id.scoreSee);
            holder.scanButton = (TextView) convertView.findViewById(R.id.checkitem_scan);
            // The holder is stored as the view's tag, so a recycled convertView takes the else
            // branch and skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (CheckInfoViewHolder) convertView.getTag();
        }
        // The listener is bound again on every call because a recycled view may last have shown
        // another position; the captured final position keeps it pointed at the row being bound
        // now.
        holder.scoreSeeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CheckScoreSeeActivity.class);
                intent.putExtra("checkId", checkInfo.recordlist.get(position).Task_ID);
                intent.putExtra("Exam_Mode", checkInfo.recordlist.get(position).Exam_Mode);
                intent.putExtra("Student_Count", checkInfo.recordlist.get(position).Student_Count);
                // The mark-sheet count is sent as text, e.g. three entries in Ms_List give "3".
                intent.putExtra("markSheetCount", "" + (checkInfo.recordlist.get(position).Ms_List).size());
                try {
                    // Task_Name arrives URL-encoded and is decoded as UTF-8, so "a%20b" or "a+b"
                    // both show as "a b".
                    String checkName = URLDecoder.decode(checkInfo.recordlist.get(position).Task_Name, "UTF-8");
                    intent.putExtra("checkName", checkName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                context.startActivity(intent);
            }
        });

        try {
            String checkName = URLDecoder.decode(checkInfo.recordlist.get(position).Task_Name, "UTF-8");
            holder.nameView.setText(checkName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A Student_Count of exactly "0" shows "/" instead of a number; any other value, e.g.
        // "30", shows as "30人".
        if ((checkInfo.recordlist.get(position).Student_Count != null)
                && (checkInfo.recordlist.get(position).Student_Count
                .equals("0"))) {
            holder.studentCountView.setText("/");
        } else {
            holder.studentCountView
                    .setText(checkInfo.recordlist.get(position).Student_Count
                            + "人");
        }

        // Counts the users whose IsSubmitScore is "1"; the count is used below only to decide
        // whether the score-see button appears.
        int submittedCount = 0;
        if (checkInfo.recordlist.get(position).User_List != null) {
            if (checkInfo.recordlist.get(position).User_List.size() != 0) {
                for (int i = 0; i < checkInfo.recordlist.get(position).User_List.size(); i++) {
                    //统计已提交评分人数
                    if (checkInfo.recordlist.get(position).User_List.get(i).IsSubmitScore.equals("1")) {
                        submittedCount += 1;
                    }
                    // The label is written once, when the loop reaches the last user; every branch
                    // here writes the same Scored_Count + "人" text, so the shown value does not
                    // depend on Student_Count or on the user list.
                    if (i == checkInfo.recordlist.get(position).User_List.size() - 1) {
                        if (("0".equals(checkInfo.recordlist.get(position).Student_Count))) {
                            holder.scoredCountView.setText(
                                    checkInfo.recordlist.get(position).Scored_Count + "人"
                            );
                        } else {
                            holder.scoredCountView.setText(
                                    checkInfo.recordlist.get(position).Scored_Count + "人"
                            );
                        }

                    }
                }
            } else {
                holder.scoredCountView.setText(
                        checkInfo.recordlist.get(position).Scored_Count + "人"
                );
            }
        } else {
            holder.scoredCountView.setText(
                    checkInfo.recordlist.get(position).Scored_Count + "人"
            );
        }

        // The button is hidden only when Scored_Count parses to zero or less and no user has
        // submitted; e.g. Scored_Count "0" with one user at "1" still shows it.
        if (Integer.valueOf(checkInfo.recordlist.get(position).Scored_Count) <= 0 && submittedCount <= 0) {
            holder.scoreSeeButton.setVisibility(View.GONE);
        } else {
            holder.scoreSeeButton.setVisibility(View.VISIBLE);
        }

        // Even positions get the tinted background and odd ones white, giving striped rows; it is
        // set on every bind because a recycled view keeps its old colour.
        if (position % 2 == 0) {
            convertView
                    .setBackgroundResource(R.color.osve_bg_list_item_style);
        } else {
            convertView
                    .setBackgroundResource(R.color.white);
        }
        // The position travels in the view's tag and is read back on click, so a recycled button
        // always reports the row it was last bound to.
        holder.scanButton.setTag(position);
        holder.scanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OsceNowScanActivity.class);
                intent.putExtra("checkScore", "1");
                // These GlobalSetting writes carry the row index, the filtered user list and the
                // mark-sheet list outside the intent, replacing whatever an earlier scan click
                // stored.
                setting.setCurrentIndex((int) v.getTag());
                //过滤User_List中已评分数据
                setting.setUserList(filterUnscored(checkInfo.recordlist.get((int) v.getTag()).User_List));
                setting.setMarkDataList(checkInfo.recordlist.get((int) v.getTag()).Ms_List);
                // Task_Name is passed as received, still URL-encoded, unlike the decoded name sent
                // by the score-see button.
                intent.putExtra("checkName", checkInfo.recordlist.get((int) v.getTag()).Task_Name);
                intent.putExtra("checkId", checkInfo.recordlist.get((int) v.getTag()).Task_ID);
                intent.putExtra("Exam_Mode", checkInfo.recordlist.get((int) v.getTag()).Exam_Mode);
                intent.putExtra("SelMsCount", checkInfo.recordlist.get((int) v.getTag()).SelMsCount);
                intent.putExtra("Student_Count", checkInfo.recordlist.get((int) v.getTag()).Student_Count);
                //是否支持扫码到账
                if (checkInfo.recordlist.get((int) v.getTag()).IsSign != null && checkInfo.recordlist.get((int) v.getTag()).IsSign.equals("1")) {
                    intent.putExtra("IsSign", checkInfo.recordlist.get((int) v.getTag()).IsSign);
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Keeps the users whose IsSubmitScore is "0" or "-1" and drops the rest; e.g. statuses "1",
     * "0", "-1" keep the last two. A null input returns a new empty list, never null.
     */
    public List<CheckInfoModle.User_List> filterUnscored(List<CheckInfoModle.User_List> user_list) {
        List<CheckInfoModle.User_List> filterList = new ArrayList<>();
        if (user_list == null) {
            return filterList;
        }
        for (int i = 0; i < user_list.size(); i++) {
            if (user_list.get(i).IsSubmitScore.equals("0") || user_list.get(i).IsSubmitScore.equals("-1")) {
                filterList.add(user_list.get(i));
            }
        }
        return filterList;
    }

    /**
     * Non-static inner class that holds a row's views so a rebind avoids repeated lookups.
     */
    public class CheckInfoViewHolder {
        public LinearLayout layout;
        public TextView nameView;
        public TextView studentCountView;
        public TextView scoredCountView;
        public TextView scoreSeeButton;
        public TextView scanButton;
    }

}
