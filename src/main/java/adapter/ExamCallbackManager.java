/*
 * Backs the candidate list with one three-column row per student. Each row is built in code once
 * and its cells are kept in a holder, so rebinding only sets text and color. setStudentList swaps
 * the data and triggers a redraw.
 */
package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeza.model.ExamStudentInfo;
import com.velmelix.webview.R;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the room's candidate list: real name, student number and whether the candidate has
 * signed in (hasSign "1"). The list comes from setStudentList; until then the list is empty. Rows
 * are built in code.
 */
public class ExamCallbackManager extends BaseAdapter {
    public Context context;
    public List<List<HashMap<String, Object>>> groups;
    /**
     * Stays null until setStudentList is called, and the list is then held by reference, not
     * copied.
     */
    public List<ExamStudentInfo.Stu> studentList;

    public ExamCallbackManager(Context context, List<List<HashMap<String, Object>>> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setStudentList(List<ExamStudentInfo.Stu> studentList) {
        this.studentList = studentList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can be attached before the data arrives.
        return studentList == null ? 0 : studentList.size();
    }

    @Override
    public Object getItem(int position) {
        return studentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the three cells of a row so that rebinding needs no view lookups.
     */
    public static class ViewHolder {
        public TextView nameView;
        public TextView numberView;
        public TextView signView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setPadding(20, 24, 20, 24);
            row.setGravity(Gravity.CENTER_VERTICAL);
            holder = new ViewHolder();
            holder.nameView = newCell(row);
            holder.numberView = newCell(row);
            holder.signView = newCell(row);
            // The holder rides on the row's tag, so a recycled view must be a row built here or
            // the cast below fails.
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExamStudentInfo.Stu stu = studentList.get(position);
        holder.nameView.setText(stu.U_TrueName);
        holder.numberView.setText(stu.U_Name);
        // The literal is checked first, so a null hasSign is treated like any value other than
        // "1": not signed in, shown in red.
        if ("1".equals(stu.hasSign)) {
            holder.signView.setText("已签到");
            holder.signView.setTextColor(context.getResources().getColor(R.color.green));
        } else {
            holder.signView.setText("未签到");
            holder.signView.setTextColor(context.getResources().getColor(R.color.red));
        }
        return convertView;
    }

    /**
     * Appends one cell to the row and returns it, so the call order above fixes the column order:
     * name, number, sign.
     */
    public final TextView newCell(LinearLayout row) {
        TextView cell = new TextView(context);
        cell.setTextSize(16);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(context.getResources().getColor(R.color.dark));
        // Zero width with weight 1 splits the row width equally among the three cells.
        row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        return cell;
    }
}
