/*
 * Shows saved score records as rows inflated from one layout, with their views cached in a holder.
 * Each bind fills in name with number, score, a shortened time and the decoded mark sheet name.
 * setData swaps the whole list.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.webview.R;

import com.google.gson.Gson;
import com.tormeza.model.MarkSheet;

import app.scoring.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

/**
 * @Description:未上传成绩列表 (one row per saved score: student, mark sheet, score, time). It uses
 * the score record row of ScoreRecordAdapter.
 */
public class ScoreTableAdapter extends BaseAdapter {

	public List<HashMap<String, Object>> data;
	public LayoutInflater inflater;
	public Gson gson = new Gson();

	public ScoreTableAdapter(Activity activity, List<HashMap<String, Object>> data) {
		// The activity is used only to obtain the inflater.
		inflater = LayoutInflater.from(activity);
		this.data = data;
	}

	/**
	 * The list is replaced, not copied, and the rows are redrawn right away.
	 */
	public void setData(List<HashMap<String, Object>> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		// A null list gives zero rows.
		if (data != null) {
			return data.size();
		} else {
			return 0;
		}
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			// Inflated without a parent and adapted once, after which later binds reuse the holder
			// from the tag.
			convertView = inflater.inflate(2131427533, null);
			vh.nameView = (TextView) convertView.findViewById(2131231426);
			vh.scoreView = (TextView) convertView.findViewById(2131231622);
			vh.timeView = (TextView) convertView.findViewById(R.id.time);
			vh.markSheetView = (TextView) convertView.findViewById(2131231353);
			vh.layout = (LinearLayout) convertView.findViewById(2131230755);
			if (vh.layout != null) {
				ViewUtils.adaptLayout(vh.layout, true);
			}
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Backgrounds alternate by position parity and are reset on every bind, since rows are
		// recycled.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(2131034271);
		} else {
			convertView.setBackgroundResource(2131034482);
		}

		// CreateTime must be non-null and at least 16 characters long. For "yyyy-MM-dd HH:mm:ss"
		// the cut keeps indices 2 to 15, which gives "yy-MM-dd HH:mm".
		HashMap<String, Object> item = data.get(position);
		// String concatenation turns a missing studentName or studentNum into the text "null"
		// rather than throwing, and String.valueOf does the same for score.
		vh.nameView.setText(item.get("studentName") + "(" + item.get("studentNum") + ")");
		vh.scoreView.setText(String.valueOf(item.get("score")));
		//去掉年份前两位及秒
		vh.timeView.setText(item.get("CreateTime").toString().substring(2, 16));
		// The saved mark sheet JSON gives the name of the sheet that was scored.
		try {
			// The decoded name is trimmed, and two spaces are appended after it.
			vh.markSheetView.setText(URLDecoder.decode(gson.fromJson(item.get("marksheet").toString(), MarkSheet.MarkData.class).MS_Name, "UTF-8").trim() + "  ");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Inner holder kept on each row's tag, one per inflated row.
	 */
	public class ViewHolder {
		public TextView nameView, scoreView, timeView, markSheetView;
		public LinearLayout layout;
	}
}
