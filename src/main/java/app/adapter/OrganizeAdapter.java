/*
 * Feeds a ListView with one row per organization record, taken from the record_list of the model
 * given to the constructor or to setRecordList. Each row shows the organization name and its
 * student count. The row whose index equals selectedPosition is painted lightblue and every other
 * row backwhitce, so a caller that changes selectedPosition must redraw the list to see the
 * change. Recycled rows reuse their child views through an OrganizeHolder stored in the view tag.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeza.model.OrganizeListModle;
import com.tormeza.model.OrganizeListModle.recordList;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.R;

import app.scoring.ViewUtils;

import java.util.List;

public class OrganizeAdapter extends BaseAdapter {


    /**
     * Caches the three child views found on first inflation, so recycled rows skip the
     * findViewById lookups.
     */
    public class OrganizeHolder {
        public TextView nameView;
        public LinearLayout layout;
        public LinearLayout clickView;
    }

	/**
	 * Stays null until a non-null model is supplied, and getCount reports 0 while it is null.
	 */
	public List<recordList> records;

    /**
     * The value -1 matches no row index, so no row is highlighted until a caller sets this field.
     */
    public int selectedPosition = -1;

	public LayoutInflater inflater = null;

	public Context context;

    public OrganizeAdapter(Context context, OrganizeListModle oModle) {
		inflater = LayoutInflater.from(context);
		this.context = context;

        GlobalSetting setting = (GlobalSetting) context.getApplicationContext();

        if (oModle != null)
            records = oModle.record_list;
	}

    /**
     * The model must be non-null. The method swaps the list reference and asks the list to redraw
     * its visible rows.
     */
    public void setRecordList(OrganizeListModle oModel) {
        records = oModel.record_list;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
        if (records == null)
            return 0;
        else
            return records.size();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        OrganizeHolder holder;

        if (convertView == null) {
            holder = new OrganizeHolder();
            // The row is inflated without a parent, so the layout parameters on the XML root are
            // not applied, which is why the lint warning is suppressed.
            convertView = inflater.inflate(R.layout.scan_put_scene_list_item, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.put_item_name);
            holder.clickView = (LinearLayout) convertView.findViewById(R.id.put_item_username);
            // The first level only selects (its click does nothing), so its 添加考生 button is hidden.
            holder.clickView.setVisibility(View.GONE);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_put_username);

            if (holder.layout != null)
                ViewUtils.adaptLayout(holder.layout, true);

            // A freshly inflated selected row gets lightblue, as does a recycled selected row
            // below.
            if ((selectedPosition == position)) {
                holder.layout.setBackgroundColor(context.getResources().getColor(R.color.lightblue));
            } else {
                holder.layout.setBackgroundColor(context.getResources().getColor(R.color.backwhitce));
            }
            convertView.setTag(holder);

        } else {
            holder = (OrganizeHolder) convertView.getTag();
            if ((selectedPosition == position)) {
                holder.layout.setBackgroundColor(context.getResources().getColor(R.color.lightblue));
            } else {
                holder.layout.setBackgroundColor(context.getResources().getColor(R.color.backwhitce));
            }

        }
        // The label is the name followed by the count in parentheses with 人; for example, O_Name
        // "Ward 3" and StuCount 12 give "Ward 3(12人)".
        holder.nameView.setText(records.get(position).O_Name + "(" + records.get(position).StuCount + "人)");

        // A listener is set again on every bind, but its body is empty, so a tap on the hidden
        // area has no effect.
        holder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

		return convertView;
	}


    /**
     * This returns null and getItemId returns 0 for every row, so callers must read records
     * directly by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
