/*
 * Shows saved score records. Each is a map with "score", "studentName", "studentNum", an optional
 * "CreateTime" and a "marksheet" JSON string. getView reuses rows through ScoreViewHolder, fills
 * in the student and score fields, trims the time, and parses the mark-sheet JSON with the shared
 * Gson to show its decoded name. The list is display only: rows get no click listeners, and
 * setData just swaps the list and redraws.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.R;

import app.scoring.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

public class ScoreListAdapter extends BaseAdapter {

	public LayoutInflater inflater = null;
	public List<HashMap<String, Object>> items;
	
	public Gson gson = new Gson();

	public ScoreListAdapter(Context context, List<HashMap<String, Object>> items) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		GlobalSetting global = (GlobalSetting) context
				.getApplicationContext();
	}

	public void setData(List<HashMap<String, Object>> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {

		// There is no null check here, so items must be non-null before the list asks for a count.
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

	public static class ScoreViewHolder {
		public LinearLayout layout;
		public TextView scoreView;
		public TextView studentNameView;
		public TextView studentNumView;
		public TextView createTimeView;
		public TextView marksheetNameView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> item = items.get(position);
		ScoreViewHolder holder;
		if (convertView == null) {
			holder = new ScoreViewHolder();
			convertView = inflater.inflate(R.layout.scorelistitem, null);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.checkitem_linearLayout);
			if (holder.layout != null) {
				ViewUtils.adaptLayout(holder.layout, true);
			}
			holder.marksheetNameView = (TextView) convertView
					.findViewById(R.id.markitem_name);
			holder.scoreView = (TextView) convertView
					.findViewById(R.id.sli_score);
			holder.studentNameView = (TextView) convertView
					.findViewById(R.id.sli_student_name);
			holder.studentNumView = (TextView) convertView
					.findViewById(R.id.sli_student_num);
			holder.createTimeView = (TextView) convertView
					.findViewById(R.id.sli_create_time);			
			
			convertView.setTag(holder);
		} else {
			holder = (ScoreViewHolder) convertView.getTag();
		}
		
		// Each of "score", "studentName" and "studentNum" must be present, since toString is
		// called on it directly.
		holder.scoreView.setText(items.get(position).get("score").toString());
		holder.studentNameView.setText(items.get(position).get("studentName").toString());
		// The student number is shown in parentheses, e.g. "1024" becomes "(1024)".
		holder.studentNumView.setText("(" + items.get(position).get("studentNum").toString() + ")");
		if (items.get(position).get("CreateTime") != null) {
			String full = items.get(position).get("CreateTime").toString();
			// Drops the first two and last three characters, so yyyy-MM-dd HH:mm:ss becomes
			// yy-MM-dd HH:mm; a missing time clears the label so a recycled row does not keep the
			// previous one.
			String timerStr = full.substring(2, full.length() - 3);
			holder.createTimeView.setText(timerStr);
		} else {
			holder.createTimeView.setText("");
		}

		try {
			// Here the mark sheet is held as JSON text rather than a MarkData object, so it is
			// parsed again on every bind.
			String marksheet = items.get(position).get("marksheet").toString();
			MarkSheet.MarkData md = gson.fromJson(marksheet,
					MarkSheet.MarkData.class);
			String msName = URLDecoder.decode(md.MS_Name, "UTF-8");
			holder.marksheetNameView.setText(msName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Even positions are tinted and odd ones white; set on every bind because recycled views
		// keep their old colour.
		if (position % 2 == 0) {
			convertView
					.setBackgroundResource(R.color.osve_bg_list_item_style);
		} else {
			convertView
					.setBackgroundResource(R.color.white);
		}
		return convertView;
	}
}
