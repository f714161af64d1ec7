/*
 * Binds score-record maps to recycled rows through a ViewHolder cached in each view's tag,
 * alternating row backgrounds by position parity. setData swaps the list and redraws; each row
 * shows student, score, shortened time, judge and a mark sheet name decoded from JSON.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.webview.R;

import com.google.gson.Gson;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.GlobalSetting;

import app.scoring.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**   
 * @Description:评分记录列表
 * 
 */    
public class ScoreRecordAdapter extends BaseAdapter {

	public ArrayList<HashMap<String, Object>> data;
	public LayoutInflater inflater = null;
	public Gson gson=new Gson();
	
	public ScoreRecordAdapter(Context context, ArrayList<HashMap<String, Object>> data) {

		inflater = LayoutInflater.from(context);
		GlobalSetting globalSetting = ((GlobalSetting) context.getApplicationContext());
		this.data = data;
		
	}


	public ArrayList<HashMap<String, Object>> getData() {
		return data;
	}


	public void setData(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
		// Makes the attached list re-query getCount and getView against the new list.
		this.notifyDataSetChanged();
	}


	public int getCount() {
		if(data!=null){
			return data.size();
		}else{
			return 0;
		}
	}
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Views are looked up once per inflation; reused views take the holder from their tag
		// instead.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(2131427533, null);
			vh.nameView = (TextView) convertView
					.findViewById(2131231426);
			vh.scoreView = (TextView)convertView.findViewById(2131231622);
			vh.timeView = (TextView)convertView.findViewById(R.id.time);
			vh.markSheetView = (TextView)convertView.findViewById(2131231353);
			vh.judgeView = (TextView)convertView.findViewById(2131230744);
			vh.layout =(LinearLayout) convertView.findViewById(2131230755);
			// The layout lookup may find nothing, so it is only adapted when present.
			if(vh.layout !=null){
				ViewUtils.adaptLayout(vh.layout, true);
			}
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// Set on every call because a recycled view still carries the previous row's background.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(2131034271);
			
		} else {
			convertView.setBackgroundResource(2131034482);
		}
		
		vh.nameView.setText(data.get(position).get("studentName")+"("+data.get(position).get("studentNum")+")");
		// Status is compared as the string "2" and must be non-null.
		if(data.get(position).get("Score_Status").equals("2")){
			vh.scoreView.setText(data.get(position).get("score").toString()+"（重）");
		}else{
			vh.scoreView.setText(data.get(position).get("score").toString());
		}
		
		//去掉年份前两位及秒
		vh.timeView.setText(data.get(position).get("CreateTime").toString().substring(2,16));
		
		if(data.get(position).get("judges_name")!=null){
			vh.judgeView.setText(data.get(position).get("judges_name").toString());
		}else{
			// Cleared explicitly so a recycled view does not show another row's judge.
			vh.judgeView.setText("");
		}
		
		if(data.get(position).get("marksheet").toString().equals("")){//没有设置打分方案
			vh.markSheetView.setText("一句话评分标准");
		}else{
			try {
				// The JSON is parsed as MarkSheet.MarkData, and its MS_Name is URL-decoded as
				// UTF-8, trimmed and padded with two spaces.
				vh.markSheetView.setText(URLDecoder.decode(gson.fromJson(data.get(position).get("marksheet").toString(), MarkSheet.MarkData.class).MS_Name, "UTF-8").trim()+"  ");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return convertView;
	}

	public class ViewHolder {
		
		public TextView nameView,scoreView,timeView,markSheetView,judgeView;
		public LinearLayout layout;
	}

}
