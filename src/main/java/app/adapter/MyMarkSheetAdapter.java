/*
 * Lists mark sheets that are already stored locally. Each one is a map holding a
 * MarkSheet.MarkData under "marksheet" and a creation time under "CreateTime". Each row shows the
 * decoded name and a shortened time. The preview button sends the MarkData and its position to
 * PreviewOsceActivity. The scan button records the MS_ID in the shared GlobalSetting and opens
 * OsceNowScanActivity with an "activity" flag. Rows are recycled through MyMarkSheetViewHolder, so
 * both listeners and the background are set again on every bind.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeza.model.MarkSheet;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.OsceNow.OsceNowScanActivity;
import com.velmelix.webview.PreviewOsceActivity;
import com.velmelix.webview.R;

import app.scoring.ViewUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

public class MyMarkSheetAdapter extends BaseAdapter {
	public Context context;
	public LayoutInflater inflater = null;
	public List<HashMap<String, Object>> items;
	public GlobalSetting setting;

	public MyMarkSheetAdapter(Context context, List<HashMap<String, Object>> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		setting = (GlobalSetting) context.getApplicationContext();
	}

	public void setData(List<HashMap<String, Object>> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	public static class MyMarkSheetViewHolder {
		public LinearLayout layout;
		public TextView nameView;
		public TextView timeView;
		public TextView previewButton;
		public TextView scanButton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// item is final, so both click listeners capture this row's map and not the one the
		// recycled view showed before.
		final HashMap<String, Object> item = items.get(position);
		MyMarkSheetViewHolder holder;

		if (convertView == null) {
			holder = new MyMarkSheetViewHolder();
			convertView = inflater.inflate(R.layout.mymarkitem, null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.markitem_name);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.markitem_timer);
			holder.previewButton = (TextView) convertView
					.findViewById(R.id.markitem_download);
			holder.scanButton = (TextView) convertView
					.findViewById(R.id.markitem_scan);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.markitem_layout);
			if(holder.layout != null){
				ViewUtils.adaptLayout(holder.layout, true);
			}
			convertView.setTag(holder);
		} else {
			holder = (MyMarkSheetViewHolder) convertView.getTag();
		}

		try {
			MarkSheet.MarkData md = (MarkSheet.MarkData) item.get("marksheet");
			String name = URLDecoder.decode(md.MS_Name, "UTF-8");
			holder.nameView.setText(name.trim());
			// Keeps characters 2 through 15, so a value laid out as yyyy-MM-dd HH:mm:ss shows as
			// yy-MM-dd HH:mm; a string shorter than 16 characters throws
			// StringIndexOutOfBoundsException.
			holder.timeView.setText(item.get("CreateTime").toString()
					.substring(2, 16));
			holder.previewButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("Osce", "MyMarkSheet");
					intent.putExtra("Mark", position);
					// The MarkData is passed as a Serializable extra, so the cast requires
					// MarkData to implement Serializable.
					intent.putExtra("infos", (Serializable) item.get("marksheet"));
					intent.setClass(context, PreviewOsceActivity.class);
					context.startActivity(intent);
				}
			});
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		holder.scanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent infos = new Intent();
				infos.putExtra("infos", (MarkSheet.MarkData)item.get("marksheet"));
				// "activity" is 0 when GlobalSetting holds no record list and 1 when it holds one.
				if(setting.getRecordList() == null){
					infos.putExtra("activity", 0);
				}else{
					infos.putExtra("activity", 1);	
				}
				infos.setClass(context, OsceNowScanActivity.class);
				// The mark-sheet id is written into GlobalSetting's user-name slot before the scan
				// screen starts, overwriting any earlier value.
				setting.setUserName(((MarkSheet.MarkData)item.get("marksheet")).MS_ID);
				context.startActivity(infos);
			}
		});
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
