/*
 * Lists downloadable standardized-assessment mark sheets and lets the user download or refresh
 * each one into the local SQLite "marksheet" table. downloadedKeys links list positions to local
 * rows. An entry "N$id" marks position N as stored under row _id id and gives it the update label;
 * a bare "N" marks it as already downloaded. getView reads these keys to choose each row's label.
 * On click, the handler either updates the stored row, or, after a successful server favorite
 * request, inserts a new row and appends the position to downloadedKeys; both paths then send a
 * local "score" broadcast.
 */
package app.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.R;

import app.database.DatabaseManager;
import com.koushikdutta.ion.Ion;
import app.scoring.AppUtils;
import app.scoring.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

// 标准化考核适配器
public class MarkSheetAdapter extends BaseAdapter {
	public List<MarkSheet.MarkData> markSheets;
	public List<String> downloadedKeys;
	public Context context;
	public LayoutInflater inflater = null;
	/**
	 * When false, a click on the action label does nothing once the network check has passed.
	 */
	public boolean enabled = true;

	public MarkSheetAdapter(Context context, List<MarkSheet.MarkData> markSheets,
	                        List<String> downloadedKeys) {
		this.context = context;
		this.markSheets = markSheets;
		this.inflater = LayoutInflater.from(context);
		this.downloadedKeys = downloadedKeys;
	}

	/**
	 * Holds the result of the last requestFavorite call; it is reset to false at the start of each
	 * call, so it stays false when the request fails.
	 */
	public boolean favored;

	// 标准化考核收藏
	public boolean requestFavorite(String msId) {
		SharedPreferences setting = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// The server base is built from the "ipPrefix" and "ipconfig" entries of the "user_info"
		// preferences, with built-in defaults when either is missing.
		String url = setting.getString("ipPrefix", "http://") + setting.getString("ipconfig", "203.0.113.10:8006") + "/AppDataInterface/ATE_Common.aspx"
				+ "/PushMarkSheetFavoriteAdd";

		final GlobalSetting global = (GlobalSetting) context
				.getApplicationContext();

		Future wsss = Ion
				.with(context)
				.load(url)
				.setBodyParameter("user_Id", global.getLoginInfo().U_ID)
				.setBodyParameter("ms_Id", msId)
				.setBodyParameter("token", global.getLoginInfo().token)
				.asJsonObject();

		JsonObject result = null;
		favored = false;
		try {
			result = (JsonObject) wsss.get();
			if (result.get("result").getAsString().equals("1")) {
				favored = true;
			} else {
				favored = false;
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return favored;
	}

	/**
	 * Both lists are replaced together because getView matches the positions in downloadedKeys
	 * against indexes in markSheets; lists out of step would label the wrong rows.
	 */
	public void setData(List<MarkSheet.MarkData> markSheets,List<String> downloadedKeys) {
		this.markSheets = markSheets;
		this.downloadedKeys = downloadedKeys;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return markSheets != null ? markSheets.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	public Gson gson = new Gson();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Log.i("size", "" + markSheets.size());
		final MarkSheetViewHolder holder = new MarkSheetViewHolder();
		// Every call inflates a fresh row instead of reusing convertView, so no state from another
		// position carries over, and the layout's own label text stands when no key matches.
		convertView = inflater.inflate(R.layout.markitem, null);
		holder.layout = (LinearLayout) convertView
				.findViewById(R.id.markitem_linearLayout);
		if (holder.layout != null) {
			ViewUtils.adaptLayout(holder.layout, true);
		}
		holder.nameView = (TextView) convertView.findViewById(R.id.markitem_name);
		holder.timeView = (TextView) convertView.findViewById(R.id.markitem_timer);
		TextView downloadView = (TextView) convertView.findViewById(R.id.markitem_download);
		holder.actionView = (TextView) convertView
				.findViewById(R.id.markitem_status);
		holder.statusLayout = (LinearLayout) convertView
				.findViewById(R.id.statusLayout);

		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.color.osve_bg_list_item_style);
		} else {
			convertView.setBackgroundResource(R.color.white);
		}
		convertView.setTag(holder);
		try {
			final GlobalSetting global = (GlobalSetting) context
					.getApplicationContext();
			String name = URLDecoder.decode(
					markSheets.get(position).MS_Name, "UTF-8");
			holder.nameView.setText(name.trim());
			holder.timeView.setText(formatDate(markSheets.get(position).MS_CreateDate));
			// Scans the keys for this position and stops at the first match. For example, position
			// 4 with key "4$12" shows a white "更新" label on the downloaded background, while key
			// "4" shows the plain "已下载" label. "14$3" does not match position 4, because the whole
			// prefix before the last "$" must equal "4".
			for (int i = 0; i < downloadedKeys.size(); i++) {
				if(downloadedKeys.get(i).contains("$")) {
					// downloadedKeys temp格式：N$3  N 代表下载时第N个list中的项目， 3代表该项目在本地数据库中的序号
					if (String.valueOf(position).equals(downloadedKeys.get(i).substring(0, downloadedKeys.get(i).lastIndexOf("$")))) {
						Log.i("sss", position + "-----------------------"+downloadedKeys.get(i));
						holder.actionView
								.setTextColor(context.getResources().getColor(
										R.color.white));
						holder.actionView.setText("更新");
						holder.statusLayout.setBackgroundResource(R.drawable.downloadedbg);
						break;
					}
				}else {
					if (String.valueOf(position).equals(downloadedKeys.get(i))) {
						Log.i("sss", position + "-----------------------"+downloadedKeys.get(i));
						holder.statusLayout.setBackground(null);
						holder.actionView
								.setTextColor(context.getResources().getColor(
										R.color.default_color));
						holder.actionView.setText("已下载");
						break;
					}
				}
			}
			holder.actionView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Without a network connection the user only gets a notice and nothing is
					// written.
					if (AppUtils.isNetworkAvailable(context)) {
						final GlobalSetting global = (GlobalSetting) context
								.getApplicationContext();
						if (enabled) {
							// The branch follows the current label text: "更新" updates the existing
							// row, and any other text means a first download.
							if (holder.actionView.getText().equals("更新")){
								try {
									SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
									ContentValues values = new ContentValues();
									values.put("marksheet", gson.toJson(markSheets.get(position)));
									values.put("marksheet_name", URLDecoder.decode(markSheets.get(position).MS_Name, "UTF-8"));
									//更新已下载的标准化考核内容
									String tempId = "";
									// Takes the row id from the matching "N$id" key: the id comes
									// after the first "$" and the position before the last, which
									// agree for a key with one "$". If several keys match, the
									// last one wins.
									for (int i = 0; i < downloadedKeys.size(); i++) {
										if(downloadedKeys.get(i).contains("$")) {
											// downloadedKeys temp格式：N$3  N 代表下载时第N个list中的项目， 3代表该项目在本地数据库中的序号
											if (String.valueOf(position).equals(downloadedKeys.get(i).substring(0, downloadedKeys.get(i).lastIndexOf("$")))) {
												tempId = downloadedKeys.get(i).substring(downloadedKeys.get(i).indexOf("$") + 1,downloadedKeys.get(i).length());
											}
										}
									}
									// Overwrites the stored JSON and decoded name in place, then
									// releases the database right away, pairing with openDatabase.
									db.update("marksheet", values, "_id = ?", new String[]{tempId});
									DatabaseManager.getInstance().release();
									holder.statusLayout.setBackground(null);
									holder.actionView.setTextColor(context.getResources().getColor(R.color.default_color));
									holder.actionView.setText("已下载");
									AppUtils.showToast(context,"更新成功");
									// The "score" broadcast with path "one" goes out only after
									// the row is written, so local receivers of "score" see the
									// stored data.
									Intent intent = new Intent();
									intent.setAction("score");
									intent.putExtra("path", "one");
									LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}else{
								// A row is inserted only when the server accepts the favorite; a
								// refused or failed request changes nothing and shows no message.
								if (requestFavorite(markSheets.get(position).MS_ID)) {
									SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
									ContentValues values = new ContentValues();
									values.put("marksheet", gson.toJson(markSheets.get(position)));
									values.put("osce_user_name", global.getLoginInfo().U_ID);
									markSheets.get(position).setFavorStatus("1");
									//插入已下载的标准化考核内容
									try {
										values.put("msk_kind", "");
										values.put("marksheet_name", URLDecoder.decode(markSheets.get(position).MS_Name,"UTF-8"));
										// create_time is stored from the device clock in
										// yyyy-MM-dd HH:mm:ss form.
										values.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									values.put("group_id", "");
									db.insert("marksheet", "", values);
									DatabaseManager.getInstance().release();
									holder.statusLayout.setBackground(null);
									holder.actionView.setTextColor(context.getResources().getColor(R.color.default_color));
									holder.actionView.setText("已下载");
									// Adds a bare position key so a later rebind shows "已下载";
									// because the key carries no row id, this position cannot take
									// the update path while it stays bare.
									downloadedKeys.add(String.valueOf(position));
									AppUtils.showToast(context,"下载成功");
									Intent intent = new Intent();
									intent.setAction("score");
									intent.putExtra("path", "one");
									LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
								}
							}
						}

					} else {
						AppUtils.showNotice("下载失败，请检查网络是否连接", context);

					}
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Parses the server's yyyy/MM/dd HH:mm:ss text and prints it again as yyyy-MM-dd HH:mm,
	 * dropping the seconds; the ParsePosition form of parse returns null on failure instead of
	 * throwing.
	 */
	public static String formatDate(String dateString) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		Date strToDate = sdf.parse(dateString, pos);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date = sdf.format(strToDate);
		return date;
	}

	public static class MarkSheetViewHolder {
		public LinearLayout layout;
		public TextView nameView;
		public TextView timeView;
		public TextView actionView;
		public LinearLayout statusLayout;
	}

	/**
	 * Always reports non-empty, even with zero items, so an AdapterView given an empty view never
	 * switches to it.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}
}
