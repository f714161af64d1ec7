/*
 * Supplies list rows from a list of string-keyed maps; each row is inflated anew, titled from
 * "marksheetName", and its image gets a marker icon when the row's "ScoreInfo_ID" equals the user
 * name kept in the application-wide GlobalSetting.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.webview.R;
import com.velmelix.webview.GlobalSetting;

import app.scoring.ViewUtils;

import java.util.HashMap;
import java.util.List;

/**   
 * @Description:标准依据列表
 * 
 */    
public class ScoreInfoAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public GlobalSetting globalSetting;
	
	public List<HashMap<String, Object>> items;

	 
	public ScoreInfoAdapter(List<HashMap<String, Object>> items,
            Context context) {
        super();
        this.items = items;
        inflater = LayoutInflater.from(context);
        // The cast requires the context's application object to be a GlobalSetting, otherwise
        // construction throws ClassCastException.
        globalSetting = ((GlobalSetting) context.getApplicationContext());
    }
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never called for it.
		return items == null ? 0 : items.size();
	}

	@Override
	public String getItem(int arg0) {
		// Returns null for every position; row data is reachable only through the public items
		// list.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		
		View view = inflater.inflate(2131427537, null);
		
		LinearLayout ll = (LinearLayout) view.findViewById(2131231343);
		ViewUtils.adaptLayout(ll, true);
		ImageView ivImage = (ImageView) view.findViewById(R.id.image);
		TextView tvTitile = (TextView) view.findViewById(com.velmelix.webview.R.id.text);
		
		// 当前选中的项显示选中图标
		if(items.get(position).get("ScoreInfo_ID").equals(globalSetting.getUserName())){
			ivImage.setImageResource(2131165617);
		}
		tvTitile.setText(items.get(position).get("marksheetName").toString());
		return view;
	}

}
