/*
 * Lists the score-log entries as single text rows, reusing recycled TextViews and redrawing when
 * setData swaps in a new list.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmelix.webview.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the score-log list: each entry's "name", the log file name. Rows are built in code.
 */
public class LogAdapter extends BaseAdapter {
    public Context context;
    /**
     * Must be non-null, because getCount reads its size directly.
     */
    public ArrayList<HashMap<String, Object>> items;

    public LogAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the reference without copying the list.
     */
    public void setData(ArrayList<HashMap<String, Object>> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to be a TextView built here, and only new ones get padding,
        // size and color.
        TextView nameView = (TextView) convertView;
        if (nameView == null) {
            nameView = new TextView(context);
            nameView.setPadding(30, 30, 30, 30);
            nameView.setTextSize(16);
            nameView.setTextColor(context.getResources().getColor(R.color.dark));
        }
        // Each entry must map "name" to a non-null value, or toString throws.
        nameView.setText(items.get(position).get("name").toString());
        return nameView;
    }
}
