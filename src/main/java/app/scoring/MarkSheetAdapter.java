/*
 * Feeds a list of mark-sheet entries to a list view and draws each row as its 1-based number and
 * its URL-decoded name. The adapter holds the selection state. In mode 1 it highlights the single
 * row at selectedPosition; in any other mode it highlights every position in checkedPositions.
 * getView reads these fields each time it binds a row, so a change shows only when a row is drawn
 * again.
 */
package app.scoring;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeza.model.MarkSheet;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.TreeSet;

public class MarkSheetAdapter extends BaseAdapter {
    public int selectedPosition = -1;
    /**
     * Holds positions as Long, matching getItemId; it is used only when mode is not 1.
     */
    public TreeSet<Long> checkedPositions = new TreeSet<>();
    /**
     * Reassigned on every getView call, so it refers only to the row bound last.
     */
    public MarkViewHolder holder;
    public LayoutInflater inflater;
    public Context context;
    public List<MarkSheet.MarkData> items;
    public int mode;

    public MarkSheetAdapter(Context context, List<MarkSheet.MarkData> items, int mode) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mode = mode;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a view is inflated and its child views cached in a holder tag only
        // when convertView is null.
        if (convertView == null) {
            holder = new MarkViewHolder();
            convertView = inflater.inflate(R.layout.view_student_mark, null);
            holder.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.layout_bg);
            holder.checkLayout = (LinearLayout) convertView.findViewById(R.id.layout_check);
            ViewUtils.adaptLayout(holder.checkLayout, true);
            holder.nameView = (TextView) convertView.findViewById(R.id.text_question_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.text_code);
            holder.checkIcon = (ImageView) convertView.findViewById(com.velmelix.webview.R.id.selected);
            convertView.setTag(holder);
        } else {
            holder = (MarkViewHolder) convertView.getTag();
        }
        holder.numberView.setText((position + 1) + "");
        try {
            // Names are URL-decoded, so "a%20b+c" becomes "a b c". A malformed escape such as
            // "50%" throws IllegalArgumentException, and the raw name is shown instead.
            holder.nameView.setText(URLDecoder.decode(items.get(position).MS_Name, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            holder.nameView.setText(items.get(position).MS_Name);
        }
        // Each branch sets both the background and the icon visibility, so a recycled row never
        // keeps the previous row's highlight.
        if (mode == 1) {
            if (selectedPosition == position) {
                holder.backgroundLayout.setBackgroundResource(R.drawable.bg_selected);
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_selected));
            } else {
                holder.backgroundLayout.setBackgroundResource(R.drawable.bg_deselected);
                holder.checkIcon.setVisibility(View.GONE);
            }
        } else {
            if (checkedPositions.contains((long) position)) {
                holder.backgroundLayout.setBackgroundResource(R.drawable.bg_selected);
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_selected));
            } else {
                holder.backgroundLayout.setBackgroundResource(R.drawable.bg_deselected);
                holder.checkIcon.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public class MarkViewHolder {
        public LinearLayout backgroundLayout;
        public LinearLayout checkLayout;
        public TextView numberView;
        public TextView nameView;
        public ImageView checkIcon;
    }
}
