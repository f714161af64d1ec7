/*
 * Fills a ListView with rows that read name(number) from the name and num entries of each map.
 * Rows are reused through convertView, and the holder kept in the view tag means the text view is
 * looked up only when a row is first inflated. updateItems swaps the whole list and tells the view
 * to redraw.
 */
package app.score;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.scoring.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * 评分中的考生名字和考号列表适配器
 */
public class NameNumAdapter extends BaseAdapter {

    public List<HashMap<String, Object>> items;
    public LayoutInflater inflater;
    public NameNumHolder holder;
    private TreeSet<Long> checkedPositions  = new TreeSet<>();

    public NameNumAdapter(Context context, List<HashMap<String, Object>> items, int mode) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public List<HashMap<String, Object>> getItems() {
        return this.items;
    }

    /**
     * The caller's list is stored by reference and not copied, so later changes the caller makes
     * to it reach this adapter too.
     */
    public void updateItems(List<HashMap<String, Object>> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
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
        // The row text is name(num) built by string concatenation. A missing value shows as
        // "null", so name 'N' with no num gives 'N(null)'.
        View view = convertView;
        // 每次获取的时候都要判断是否为空否则会重复加载。
        if (view == null) {
            holder = new NameNumHolder();
            view = inflater.inflate(2131427553, null);
            holder.rowLayout = (LinearLayout)view.findViewById(2131231321);
            holder.nameText = (TextView)view.findViewById(2131231758);

            ViewUtils.adaptLayout(holder.rowLayout, true);
            // 设置TAG
            view.setTag(holder);
        } else {
            holder = (NameNumHolder) view.getTag();
        }

        //显示名字+考号
        holder.nameText.setText(items.get(position).get("name") + "(" + items.get(position).get("num") + ")" );

        return view;
    }


    public class NameNumHolder {
        public TextView nameText;
        public LinearLayout rowLayout;
    }
}
