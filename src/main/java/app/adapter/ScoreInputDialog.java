/*
 * Adapter, not a dialog, for the scan screen's score list. Each row is inflated once with a holder
 * and then rebound per position into one of two forms, chosen by whether the map has studentName.
 * A tap on a set-aside row's score cell passes that row's U_ID to the listener. setData and
 * updateList both swap the list and redraw.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormeza.model.MarkSheet.MarkData;
import com.velmelix.webview.R;

import app.scoring.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

/**
 * Today's score list of the scan screen. A score row holds studentName, studentNum, score,
 * scoreState ("-1" not yet uploaded), CreateTime and marksheet. A row of a user set aside from the
 * student grid (IsSubmitScore "-1") holds U_ID, U_Name and U_TrueName; tapping its score cell
 * hands the U_ID back to the listener.
 */
public class ScoreInputDialog extends BaseAdapter {
    public Context context;
    public List<HashMap<String, Object>> items;
    public LayoutInflater inflater;
    /**
     * Called from the score cell of set-aside rows, so it must be non-null whenever such rows
     * exist.
     */
    public ScoreInputListener listener;
    /**
     * One Gson instance is reused to parse each row's marksheet JSON.
     */
    public Gson gson = new Gson();

    public interface ScoreInputListener {
        void onScoreSubmitted(String userId);
    }

    public ScoreInputDialog(Context context, List<HashMap<String, Object>> items, ScoreInputListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<HashMap<String, Object>> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Does exactly what setData does.
     */
    public void updateList(List<HashMap<String, Object>> items) {
        setData(items);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class RecordHolder {
        public TextView score;
        public TextView studentName;
        public TextView studentNum;
        public TextView markSheetName;
        public TextView createTime;
        public LinearLayout layout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so the click listener below can read this row's U_ID.
        final HashMap<String, Object> map = items.get(position);
        RecordHolder holder;
        if (convertView == null) {
            holder = new RecordHolder();
            convertView = inflater.inflate(R.layout.scan_record_list_item, null);

            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_record_item);
            // Layout adaptation runs only when a row is first inflated, not on each rebind.
            if (holder.layout != null)
                ViewUtils.adaptLayout(holder.layout, true);

            holder.score = (TextView) convertView.findViewById(R.id.record_item_score);
            holder.studentName = (TextView) convertView.findViewById(R.id.record_item_studentname);
            holder.studentNum = (TextView) convertView.findViewById(R.id.record_item_stunum);
            holder.createTime = (TextView) convertView.findViewById(R.id.record_item_createtime);
            holder.markSheetName = (TextView) convertView.findViewById(R.id.record_item_markname);

            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();
        }

        if (map.get("studentName") == null) {
            // A user set aside from the grid: the score cell takes the user back.
            holder.studentName.setText(map.get("U_TrueName").toString());
            // U_TrueName and U_Name must be present here, or toString throws.
            holder.studentNum.setText("(" + map.get("U_Name").toString() + ")");
            holder.createTime.setText("");
            holder.markSheetName.setText("");
            holder.score.setText("撤回");
            // A new listener is set on each bind, replacing the one from the row's earlier
            // position.
            holder.score.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onScoreSubmitted(map.get("U_ID").toString());
                }
            });
        } else {
            // A recycled row may still carry a set-aside listener, so it is cleared here. Setting
            // a listener also made the cell clickable, which the next line undoes.
            holder.score.setOnClickListener(null);
            holder.score.setClickable(false);
            // scoreState "-1" marks a score that is not yet uploaded; a red tag follows the score.
            if (map.get("scoreState").toString().equals("-1")) {
                SpannableString spanText = new SpannableString(map.get("score").toString() + "(未上传)");
                // The red span starts right after the score and covers the five characters of the
                // tag. For a score of "85" the text is "85(未上传)" and the span runs from index 2 to
                // 7.
                spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#f5321e")), map.get("score").toString().length(),
                        map.get("score").toString().length() + 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.score.setText(spanText);
            } else {
                holder.score.setText(map.get("score").toString());
            }
            holder.studentName.setText(map.get("studentName").toString());
            holder.studentNum.setText("(" + map.get("studentNum").toString() + ")");
            if (map.get("CreateTime") != null) {
                String timestring = map.get("CreateTime").toString();
                // For a "yyyy-MM-dd HH:mm:ss" time this drops the first two year digits and the
                // seconds, leaving "yy-MM-dd HH:mm". A string shorter than five characters throws.
                holder.createTime.setText(timestring.substring(2, timestring.length() - 3));
            } else {
                holder.createTime.setText("");
            }
            try {
                // The marksheet JSON is parsed to MarkData, and its MS_Name is URL-decoded as
                // UTF-8.
                holder.markSheetName.setText(URLDecoder.decode(gson.fromJson(map.get("marksheet").toString(), MarkData.class).MS_Name, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                // URLDecoder throws IllegalArgumentException on a malformed escape, and the name
                // is then parsed again and shown undecoded.
                holder.markSheetName.setText(gson.fromJson(map.get("marksheet").toString(), MarkData.class).MS_Name);
            }
        }

        // Even and odd positions get alternating backgrounds, set on every bind because views are
        // recycled across positions.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.color.listEven);
        } else {
            convertView.setBackgroundResource(R.color.backwhitce);
        }
        return convertView;
    }
}
