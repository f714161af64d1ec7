/*
 * Lists mark sheets by their decoded name and marks the chosen rows with a highlighted background
 * and a check icon. In mode 1 only the row at selectedPosition is marked; in any other mode every
 * position held in checkedPositions is marked. getView reads these fields on every bind, so a
 * change shows once the rows are rebound.
 */
package app.score;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.webview.R;

import com.tormeza.model.MarkSheet;

import app.scoring.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.TreeSet;

/**
 * 试卷列表适配器类。
 */
public class MarkSheetAdapter extends BaseAdapter {
	public List<MarkSheet.MarkData> marks;
	public LayoutInflater inflater;
	public MarkSheetHolder holder;
	/**
	 * -1 matches no row, so nothing is selected until the caller sets an index.
	 */
	public int selectedPosition = -1;
	/**
	 * Keys are Long, so getView casts the int position to long before calling contains.
	 */
	public TreeSet<Long> checkedPositions  = new TreeSet<Long>();  //用于多选框模式
	
	/**@description：显示模式  1-单选模式  其他-多选模式*/
	public int mode;

	public MarkSheetAdapter(Context context, List<MarkSheet.MarkData> items, int mode) {
		marks = items;
		inflater = LayoutInflater.from(context);
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return marks.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null and getItemId always returns 0, so click handlers cannot use
		// them to tell rows apart.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// 每次获取的时候都要判断是否为空否则会重复加载。
		if (view == null) {
			holder = new MarkSheetHolder();
			view = inflater.inflate(2131427470, null);
			holder.rowLayout = (LinearLayout)view.findViewById(2131231321);
			holder.nameText = (TextView)view.findViewById(R.id.text);
			holder.checkIcon = (ImageView)view.findViewById(com.velmelix.webview.R.id.selected);
			ViewUtils.adaptLayout(holder.rowLayout, true);
			// 设置TAG
			view.setTag(holder);
		} else {
			holder = (MarkSheetHolder) view.getTag();
		}

		// 处理乱码文件名
		try {
			// Names may be URL-encoded: 'a%20b' decodes to 'a b', and '+' also becomes a space. A
			// malformed escape such as a lone '%' throws IllegalArgumentException, and the raw
			// name is shown instead.
			holder.nameText.setText(URLDecoder.decode(marks.get(position).MS_Name,
                    "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			holder.nameText.setText(marks.get(position).MS_Name);	//解码发生错误，则显示原始文件名
		}
		
		if (mode == 1) {  //单选模式
			if (selectedPosition == position) {
				holder.rowLayout.setBackgroundResource(2131165373);
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.rowLayout.setBackgroundResource(2131165369);
				holder.checkIcon.setVisibility(View.GONE);
			}
		} else {      //多选模式
			//判断是否被选中
			if (checkedPositions.contains((long)position)) {
				holder.rowLayout.setBackgroundResource(2131165373);
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.rowLayout.setBackgroundResource(2131165369);
				holder.checkIcon.setVisibility(View.GONE);
			}
		}
		
		return view;
	}
	
	public class MarkSheetHolder {
		public TextView nameText;
		public LinearLayout rowLayout;
		public ImageView checkIcon;	//选中图标
	}
}
