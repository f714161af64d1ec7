/*
 * Shows a list of student maps as rows, one row per map, each row holding four text cells side by
 * side. The rows are built in code rather than inflated. A ViewHolder kept in the row's tag lets a
 * recycled row be refilled without building its cells again. updateData swaps in a new list and
 * makes the list view ask for its rows again.
 */
package app.score;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.webview.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the scan screen's scored list: itemName, itemXuehao, itemFenshu and itemZhuangtai of
 * each student map. getItem returns the map itself. Rows are built in code.
 */
public class ScoreListAdapter2 extends BaseAdapter {
    public Context context;
    public ArrayList<HashMap<String, Object>> items;

    public ScoreListAdapter2(Context context, ArrayList<HashMap<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Stores the given list reference in place of the old one, then notifyDataSetChanged makes the
     * list view call getCount and getView again.
     */
    public void updateData(ArrayList<HashMap<String, Object>> items) {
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

    public static class ViewHolder {
        public TextView nameView;
        public TextView numberView;
        public TextView scoreView;
        public TextView statusView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Builds a row only when the list view has none to recycle; a recycled row gets its cells
        // back from the holder in its tag.
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setPadding(20, 24, 20, 24);
            row.setGravity(Gravity.CENTER_VERTICAL);
            holder = new ViewHolder();
            holder.nameView = newCell(row);
            holder.numberView = newCell(row);
            holder.scoreView = newCell(row);
            holder.statusView = newCell(row);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each of the four values must be a String or null, because of the casts; a value of
        // another type throws ClassCastException.
        HashMap<String, Object> item = items.get(position);
        holder.nameView.setText((String) item.get("itemName"));
        holder.numberView.setText((String) item.get("itemXuehao"));
        holder.scoreView.setText((String) item.get("itemFenshu"));
        holder.statusView.setText((String) item.get("itemZhuangtai"));
        return convertView;
    }

    public final TextView newCell(LinearLayout row) {
        TextView cell = new TextView(context);
        cell.setTextSize(16);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(context.getResources().getColor(R.color.dark));
        // Width 0 with weight 1 gives each cell an equal share of the row, so the four cells each
        // take a quarter of it.
        row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        return cell;
    }
}
