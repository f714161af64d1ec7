/*
 * Binds a model's exam list to rows showing the exam name, start time and a scored/total count.
 * Each row shows either a completed layout with a grade button or a pending layout with a review
 * button, chosen by whether the two counts are equal; both buttons open
 * DocumentWriteStudentActivity with the exam's ID, name and ShowStuName flag. setExamModel swaps
 * the data and notifies the list, and click handlers read the model at click time through
 * getExamModel. Row views are recycled through a ViewHolder kept as the view's tag.
 */
package app.score;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.webview.R;

import com.google.gson.Gson;
import com.tormeza.model.EQuesExamListModel;
import com.velmelix.webview.DocumentWriteStudentActivity;
import com.velmelix.webview.GlobalSetting;

import app.scoring.ViewUtils;

public class ExamListAdapter extends BaseAdapter {
    public LayoutInflater inflater = null;
    public EQuesExamListModel examModel;
    public Context context;
    private GlobalSetting globalSetting;

    public EQuesExamListModel getExamModel() {
        return examModel;
    }

    public void setExamModel(EQuesExamListModel examModel) {
        // Replacing the model rebinds visible rows through notifyDataSetChanged.
        this.examModel = examModel;
        notifyDataSetChanged();
    }
    public class ViewHolder {
        public LinearLayout contentLayout;
        public LinearLayout completedLayout;
        public LinearLayout pendingLayout;
        public TextView nameView;
        public TextView timeView;
        public TextView countView;
        public TextView reviewButton;
        public TextView gradeButton;
    }

    Gson gson = new Gson();

    public Context getContext() {
        return context;
    }

    public ExamListAdapter(Context context, EQuesExamListModel examModel) {
        this.context = context;
        this.examModel = examModel;
        inflater = LayoutInflater.from(context);
        // The application context must be a GlobalSetting, or this cast throws ClassCastException.
        globalSetting = (GlobalSetting) context.getApplicationContext();

    }

    @Override
    public int getCount() {
        // A null exam list counts as empty, though examModel itself must be non-null.
        return examModel.examList != null ? examModel.examList.size() : 0;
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
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflation and view lookup happen only for new rows; recycled rows reuse the stored
            // holder.
            convertView = inflater.inflate(2131427435, null);
            holder.contentLayout = (LinearLayout) convertView.findViewById(2131231343);
            // adaptLayout runs only when the layout is found, and only once per inflated row.
            if (holder.contentLayout != null)
                ViewUtils.adaptLayout(holder.contentLayout, true);
            holder.completedLayout = (LinearLayout) convertView.findViewById(2131231674);
            holder.pendingLayout = (LinearLayout) convertView.findViewById(2131231917);
            holder.nameView = (TextView) convertView.findViewById(2131231426);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.countView = (TextView) convertView.findViewById(2131230787);
            holder.gradeButton = (TextView) convertView.findViewById(2131231630);
            holder.reviewButton = (TextView) convertView.findViewById(2131231916);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(examModel.examList.get(position).ExamName);
        holder.timeView.setText(examModel.examList.get(position).StartTime);
        // For example, 12 scored of 30 students shows "12/30".
        holder.countView.setText(examModel.examList.get(position).hasScoreCount + "/" + examModel.examList.get(position).studentCount);
        // Counts compared with equals, such as 30 and 30, show the completed set; anything else,
        // such as 12 and 30, shows the pending set. Both branches set all four views because a
        // recycled row still carries the previous row's visibility.
        if (examModel.examList.get(position).hasScoreCount.equals(examModel.examList.get(position).studentCount)) {
            holder.completedLayout.setVisibility(View.VISIBLE);
            holder.gradeButton.setVisibility(View.VISIBLE);
            holder.reviewButton.setVisibility(View.GONE);
            holder.pendingLayout.setVisibility(View.GONE);
        } else {
            holder.completedLayout.setVisibility(View.GONE);
            holder.pendingLayout.setVisibility(View.VISIBLE);
            holder.gradeButton.setVisibility(View.GONE);
            holder.reviewButton.setVisibility(View.VISIBLE);
        }
        // Listeners are replaced on every bind and capture the final position, so a recycled row
        // opens the exam it currently shows.
        holder.gradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent _intent = new Intent(getContext(), DocumentWriteStudentActivity.class);
                // The exam is looked up at click time through getExamModel, so a model swapped in
                // by setExamModel is the one read; a null ShowStuName is sent as "0".
                if (getExamModel().examList.get(position).ShowStuName == null) {
                    _intent.putExtra("ShowStuName", "0");
                } else {
                    _intent.putExtra("ShowStuName", getExamModel().examList.get(position).ShowStuName);
                }
                _intent.putExtra("E_ID", getExamModel().examList.get(position).ExamID);
                _intent.putExtra("E_Name", getExamModel().examList.get(position).ExamName);
                getContext().startActivity(_intent);
            }

        });
        // The background is set on every bind so that a recycled row takes the stripe for its new
        // position: even positions use one resource, odd positions the other.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(2131034482);
        } else {
            convertView.setBackgroundResource(2131034240);
        }
        // The tag records the bound position; the listener below uses the captured position
        // instead.
        holder.reviewButton.setTag(position);
        holder.reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same extras as the grade button, including "0" for a null ShowStuName.
                Intent _intent = new Intent(getContext(), DocumentWriteStudentActivity.class);
                _intent.putExtra("E_ID", getExamModel().examList.get(position).ExamID);
                _intent.putExtra("E_Name", getExamModel().examList.get(position).ExamName);
                if (getExamModel().examList.get(position).ShowStuName == null) {
                    _intent.putExtra("ShowStuName", "0");
                } else {
                    _intent.putExtra("ShowStuName", getExamModel().examList.get(position).ShowStuName);
                }
                getContext().startActivity(_intent);
            }
        });
        return convertView;
    }

}
