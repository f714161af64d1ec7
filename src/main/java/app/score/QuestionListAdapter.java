/*
 * Lists questions as 'code:name' rows and marks selection in single or multi mode. Mode 1 marks
 * only selectedPosition; other modes mark every position in checkedPositions and pick the check
 * icon by whether the question is required or highlighted. The second constructor also takes a
 * comma-separated list of question codes whose selected rows get the required-question icon.
 * getView reads the selection fields on every bind, so the caller changes them and the rows show
 * the change when rebound.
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

import com.tormeza.model.StudentInfo;

import app.scoring.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.TreeSet;

/**
 * 问题列表适配器
 */
public class QuestionListAdapter extends BaseAdapter {

	public List<StudentInfo.ques_list> questions;
	public LayoutInflater inflater;
	public QuestionListHolder holder;

	public int selectedPosition = -1;  //选择的位置，用于实现单选模式
	public TreeSet<Long> checkedPositions  = new TreeSet<Long>();  //用于多选框模式
	public int mode;	//1-单选   其他-多选模式
	/**
	 * Kept so getView can load the icon drawables.
	 */
	public Context context;

	/**
	 * Null means no highlighting. Each code is compared whole against Qu_Code, so '3,12' marks
	 * code '12' but not code '1', and ' 12' with a space does not match '12'.
	 */
	public String highlightCodes = null;	//以逗号分隔、显示必评图标的题目编号

	public QuestionListAdapter(Context context, List<StudentInfo.ques_list> items,
                               int mode) {
		questions = items;
		inflater = LayoutInflater.from(context);
		this.context = context;

		this.mode = mode;
	}

	public QuestionListAdapter(Context context, List<StudentInfo.ques_list> items,
                               int mode, String highlightCodes) {
		questions = items;
		inflater = LayoutInflater.from(context);
		this.context = context;

		this.mode = mode;
		this.highlightCodes = highlightCodes;

	}

	
	@Override
	public int getCount() {
		return questions.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			holder = new QuestionListHolder();
			view = inflater.inflate(2131427470, null);
			
			holder.rowLayout = (LinearLayout)view.findViewById(2131231321);
			holder.nameText = (TextView)view.findViewById(R.id.text);
			holder.checkIcon = (ImageView)view.findViewById(com.velmelix.webview.R.id.selected);
			
			ViewUtils.adaptLayout(holder.rowLayout, true);
			
			view.setTag(holder);
		} else {
			holder = (QuestionListHolder) view.getTag();
		}
		try {
			// Code and name are joined before decoding, so an invalid escape in either part makes
			// the whole text fall back to its undecoded form.
			holder.nameText.setText(URLDecoder.decode(questions.get(position).Qu_Code + ":"
                            + questions.get(position).MS_Name
					, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			holder.nameText.setText(questions.get(position).Qu_Code + ":"
                            + questions.get(position).MS_Name);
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

				//判断是否是必评题
				if (questions.get(position).Is_Must != null && questions.get(position).Is_Must.equals("1")){
					//显示必评图标
					holder.rowLayout.setBackgroundResource(2131165373);
					// Reached only when Is_Must is exactly "1"; null or any other value takes the
					// ordinary selected icon below.
					holder.checkIcon.setVisibility(View.VISIBLE);
					holder.checkIcon.setBackground(context.getResources().getDrawable(2131165623));
				}else{
					holder.rowLayout.setBackgroundResource(2131165373);
					holder.checkIcon.setVisibility(View.VISIBLE);
					holder.checkIcon.setBackground(context.getResources().getDrawable(2131165616));
				}

				//判断是否有高亮
				if (highlightCodes != null) {

					// The highlight check runs after the required check and can only switch the
					// icon to the required one, never back. Unselected rows show no icon whether
					// or not they are highlighted.
					for (int i =0; i < highlightCodes.split(",").length; i++) {

						if (questions.get(position).Qu_Code.equals(highlightCodes.split(",")[i])) {
							holder.rowLayout.setBackgroundResource(2131165373);
							holder.checkIcon.setVisibility(View.VISIBLE);
							holder.checkIcon.setBackground(context.getResources().getDrawable(2131165623));
						}
					}
				}

			} else {
				holder.rowLayout.setBackgroundResource(2131165369);
				holder.checkIcon.setVisibility(View.GONE);
			}
		}

		return view;
	}

	public class QuestionListHolder {
		public TextView nameText;		//题目名字
		public LinearLayout rowLayout;
		public ImageView checkIcon;	//选中图标
	}
}
