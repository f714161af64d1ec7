/*
 * Shows each student map as a list row whose text fields are filled according to display switches
 * in the user_info preferences. getView reads the preferences again and inflates a new row on
 * every call, so a change to a switch shows on the next redraw. getItem and getItemId return the
 * map and its position, and updateItems replaces the list and notifies the view.
 */
package app.score;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.webview.GlobalSetting;

import app.scoring.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 学生信息展示适配器类
 */
public class UserInfoAdapter extends BaseAdapter {
	public Context context;
	public ArrayList<HashMap<String, Object>> items;
	public UserInfoHolder holder;
	public LayoutInflater inflater;
	public SharedPreferences prefs;

	public UserInfoAdapter(Context context,
			ArrayList<HashMap<String, Object>> userInfos) {
		this.context = context;
		this.items = userInfos;
		inflater = LayoutInflater.from(context);
		GlobalSetting globle = (GlobalSetting) context
				.getApplicationContext();
	}

	public ArrayList<HashMap<String, Object>> getItems() {
		return items;
	}

	public void updateItems(ArrayList<HashMap<String, Object>> items) {
		// Logs the full new list, then stores it by reference.
		Log.i("updateData: ", items.toString());
		this.items = items;
		this.notifyDataSetChanged();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		HashMap<String, Object> item = items.get(position);
		View view;
		// A new row and holder are made on every call and convertView is not used, so the tag set
		// below only serves code that reads it later.
		holder = new UserInfoHolder();
		view = inflater.inflate(2131427443, null);
		UserInfoHolder.setRowLayout(holder,
				(LinearLayout) view.findViewById(2131231321));
		UserInfoHolder.setNameView(holder,
				(TextView) view.findViewById(2131231429));
		UserInfoHolder.setNumberView(holder,
				(TextView) view.findViewById(2131231426));
		UserInfoHolder.setExamNoView(holder,
				(TextView) view.findViewById(2131231486));
		ViewUtils.adaptLayout(UserInfoHolder.getRowLayout(holder), true);
		view.setTag(holder);
		// When nameCheck is absent, no text is set and the row keeps its layout's content. When it
		// is present, numCheck and codeNameCheck are read too and must also be present.
		if (prefs.contains("nameCheck")) {
			// 根据上面的实现选择规则显示不同的内容
			String checkName = prefs.getString("nameCheck", null);
			String checkXuehao = prefs.getString("numCheck", null);
			// The student name goes into numberView and the number into examNoView. With both
			// switches on, name 'N' and number '7' show as 'N' and '(7)'. With only one on, just
			// that view is set, without brackets.
			if (checkName.equals("true") && checkXuehao.equals("true")) {
				UserInfoHolder.getNumberView(holder).setText(
						(String) item.get("itemName"));
				UserInfoHolder.getExamNoView(holder).setText(
						"(" + (String) item.get("itemXuehao") + ")");
			} else {
				if (checkName.equals("true")) {
					UserInfoHolder.getNumberView(holder).setText(
							(String) item.get("itemName"));
				}
				if (checkXuehao.equals("true")) {
					UserInfoHolder.getExamNoView(holder).setText(
							(String) item.get("itemXuehao"));
				}
			}
			String chooseCode = prefs.getString("codeNameCheck", null);
			// nameView holds the exam number: '12' shows '12号' and an empty string shows '未设置'. A
			// null value leaves the view visible but with its text unchanged.
			if (chooseCode.equals("true")) {
				String examNo = (String) item.get("itemKaohao");
				UserInfoHolder.getNameView(holder).setVisibility(
						View.VISIBLE);
				if (examNo != null) {
					if (examNo.equals("")) {
						UserInfoHolder.getNameView(holder).setText("未设置");
					} else {
						UserInfoHolder.getNameView(holder).setText(
								examNo + "号");
					}
				}
			} else {
				UserInfoHolder.getNameView(holder).setVisibility(View.GONE);
			}
		}
		return view;
	}

	/**
	 * Static holder whose static getters and setters take the holder; each setter returns the view
	 * it stored.
	 */
	public static class UserInfoHolder {
		public TextView nameView;
		public TextView numberView;
		public TextView examNoView;
		public LinearLayout rowLayout;

		public static LinearLayout getRowLayout(UserInfoHolder holder) {
			return holder.rowLayout;
		}

		public static LinearLayout setRowLayout(UserInfoHolder holder,
				LinearLayout layout) {
			holder.rowLayout = layout;
			return layout;
		}

		public static TextView getNameView(UserInfoHolder holder) {
			return holder.nameView;
		}

		public static TextView setNameView(UserInfoHolder holder, TextView view) {
			holder.nameView = view;
			return view;
		}

		public static TextView getNumberView(UserInfoHolder holder) {
			return holder.numberView;
		}

		public static TextView setNumberView(UserInfoHolder holder,
				TextView view) {
			holder.numberView = view;
			return view;
		}

		public static TextView getExamNoView(UserInfoHolder holder) {
			return holder.examNoView;
		}

		public static TextView setExamNoView(UserInfoHolder holder,
				TextView view) {
			holder.examNoView = view;
			return view;
		}
	}

}
