package com.velmelix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.score.AnimatedMessageDialog;
import com.tormeza.model.MarkSheet;
import com.velmelix.webview.tools.GroupView.MListView;
import app.scoring.ViewUtils;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows one mark sheet at a time; currentIndex selects the entry in the adapter's list, and the
 * score list and total text are kept in step with it.
 */
public class OsceNowScoresPreviousNextActivity extends Activity  {
	public TextView tScoreText;
	public LinearLayout contentLayout;
	public TextView studentNameView;
	public TextView descriptionView;
	public TextView commentView;
	public RelativeLayout rootLayout;
	public TextView titleView;
	public List<MListView> myLists;
	public AnimatedMessageDialog scoreAdapter;
	public String currentId;
	public MarkSheet markSheet;
	public int currentIndex=0;
	public DecimalFormat decimalFormat = new DecimalFormat("0.00");
	@SuppressLint("HandlerLeak")
	public Handler handler;


	/**
	 * Views of one group row, cached in the row's tag so a recycled row skips the lookups. The
	 * static setters return the value they store.
	 */
	public static class GroupHolder {
		public TextView labelText;
		public TextView itemScoreView;
		public TextView maxScoreView;
		public LinearLayout detailLayout;
		public LinearLayout rightLayout;
		public View divider;
		
		public static LinearLayout getRightLayout(GroupHolder holder) {
			return holder.rightLayout;
		}
		public static LinearLayout setRightLayout(GroupHolder holder, LinearLayout rightLayout) {
			 holder.rightLayout=rightLayout;
			return rightLayout;
		}
		public static LinearLayout getDetailLayout(GroupHolder holder) {
			return holder.detailLayout;
		}
		public static LinearLayout setDetailLayout(GroupHolder holder, LinearLayout detailLayout) {
			 holder.detailLayout=detailLayout;
			return detailLayout;
		}
	}


	/**
	 * Reads the enclosing activity's currentIndex on every call, so changing that index and
	 * refreshing the list switches to another sheet without a new adapter.
	 */
	public class MarkSheetExpandableAdapter extends BaseExpandableListAdapter {

		public List<TextView> textViews = new ArrayList<TextView>();
		public Context context;
		public List<MarkSheet.MarkData> markDataList;

		public MarkSheetExpandableAdapter(List<MarkSheet.MarkData> list,Context context) {
			super();
			this.context = context;
			markDataList = list;
		}
		@Override
		public int getGroupCount() {
			// The count is zero only when both markSheet and the current entry are null; otherwise
			// it is the item count of the entry at currentIndex.
			int size= (markSheet==null&&markDataList.get(currentIndex)==null)?0:markDataList.get(currentIndex).item_list.size();
			Log.i("getGroupCount ", size+"");
			return size;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			Log.d("getChildrenCount ", String.valueOf(markSheet));
			int size=0;
			// Besides counting, this refreshes the total score text and writes the current entry
			// of the score list, so the counts must be asked for before those values are read.
			if(markSheet!=null||markDataList.get(currentIndex)!=null){
				if(markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list!=null){
					DecimalFormat df = new DecimalFormat("0.00");//格式化小数
					// Two decimals here, so a sum of 7.5 is stored as "7.50"; the branch for items
					// without children stores "7.5".
					String sum = df.format(new BigDecimal(markDataList.get(currentIndex).MS_Sum)).toString();

					getTotalScoreText(OsceNowScoresPreviousNextActivity.this).setText(decimalFormat.format(calculateScore(OsceNowScoresPreviousNextActivity.this, 1, currentIndex)));
					GlobalSetting application = (GlobalSetting)getApplication();
					if (markSheet==null&&application.getLoginInfo().E_ID!=null) {
						for(int i = 0;i< application.getRecordMaps().size();i++) {
							if(((HashMap) application.getRecordMaps().get(i)).get("Student_ID").toString().equals(application.token)){
								// The next line overwrites this value, so a matching record always
								// ends with the formatted sheet sum.
								getScoreList(OsceNowScoresPreviousNextActivity.this).set(currentIndex, ((HashMap) application.getRecordMaps().get(i)).get("score").toString());

								getScoreList(OsceNowScoresPreviousNextActivity.this).set(currentIndex, sum);
							}
						}
					}
					size=markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.size();
				}else{
					// An item with no children gets one child copied from itself, so it still
					// shows a row. Item_Score "-1" marks it as unscored, and the score sums skip
					// it.
					size=1;
					DecimalFormat df = new DecimalFormat("0.0");//格式化小数
					final String sum = df.format(new BigDecimal(markDataList.get(currentIndex).MS_Sum)).toString();
					getScoreList(OsceNowScoresPreviousNextActivity.this).set(currentIndex, sum);
					List<MarkSheet.children_item> list=new ArrayList<>();
					MarkSheet.Items oldbean = markDataList.get(currentIndex).item_list.get(groupPosition);
					MarkSheet.children_item bean=new MarkSheet.children_item();
					bean.MSI_ID =oldbean.MSI_ID;
					bean.MSI_Item=oldbean.MSI_Item;
					bean.MSI_Score=oldbean.MSI_Score;
					bean.Item_Score="-1";
					try {
						
						list.add(bean);
						markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list=list;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			Log.i("getChildrenCount ", size+"");
			return size;
		}

		@Override
		public Object getGroup(int groupPosition) {
			Log.d("getGroup ", String.valueOf(markSheet));
			Object object=(markSheet==null&&markDataList.get(currentIndex)==null)?null:markDataList.get(currentIndex).item_list.get(groupPosition);
			return object;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			Object object=(markSheet==null&&markDataList.get(currentIndex)==null)?null:markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.get(childPosition);
			return object;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded,
								 View convertView, ViewGroup parent) {
			//组view的显示
			GroupHolder holder = null;
			// Only new rows are added to textViews; a recycled row reuses the holder from its tag.
			if (convertView == null) {
				getLayoutInflater();

				convertView=LayoutInflater.from(context).inflate( R.layout.view_item_mark_list_item_group, null);
				holder = new GroupHolder();
				holder.labelText = (TextView) convertView.findViewById(R.id.text_list_item_group_label);
				holder.itemScoreView = (TextView) convertView.findViewById(R.id.text_list_item_group_item_score);
				textViews.add(holder.itemScoreView);
				Log.i("MarkSheetPosition", "getGroupView: "+currentIndex);
				holder.maxScoreView = (TextView) convertView.findViewById(R.id.text_list_item_group_max_score);
				GroupHolder.setRightLayout(holder, (LinearLayout) convertView.findViewById(R.id.layout_mark_list_item_group_right));
				holder.labelText.setTextColor(getResources().getColor(R.color.white));
				
				GroupHolder.setDetailLayout(holder, (LinearLayout) convertView.findViewById(R.id.layout_mark_list_item_group_detail));
				holder.divider = convertView.findViewById(R.id.v1);
				if(GroupHolder.getDetailLayout(holder)!=null){
					ViewUtils.adaptLayout(GroupHolder.getDetailLayout(holder), true);
				}
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();

			}

			// The first group has no divider above it.
			if(groupPosition !=0){
				holder.divider.setVisibility(View.VISIBLE);
			}else{
				holder.divider.setVisibility(View.GONE);
			}
			try {
				// A position past the end of the current item list keeps the row's old contents.
				if((markSheet==null&&markDataList.get(currentIndex)==null)||markDataList.get(currentIndex).item_list.size()<=groupPosition){
					return convertView;
				}
				// MSI_Item is URL-encoded UTF-8 and is shown decoded.
				holder.labelText.setText(URLDecoder.decode(markDataList.get(currentIndex).item_list.get(groupPosition).MSI_Item, "UTF-8"));

				Double item_score = 0.0;
				Double max_score = 0.0;
				for (int i = 0; i < markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.size(); i++) {
					// "-1" and the prompt text mean the child has no score yet and add nothing to
					// the group score.
					if(!(markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.get(i).Item_Score.equals("-1"))&&
							!(markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.get(i).Item_Score.equals("请评分"))
							){
						item_score+=Double.valueOf(markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.get(i).Item_Score);
					}
					// A max score containing "-" adds nothing to the group maximum.
					if(!markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.get(i).MSI_Score.contains("-")){
						max_score+=Double.valueOf(markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.get(i).MSI_Score);
					}

				}
				if(markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list==null||markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.size()<=0){
					holder.itemScoreView.setVisibility(View.GONE);
					holder.maxScoreView.setVisibility(View.GONE);
					GroupHolder.getRightLayout(holder).setVisibility(View.GONE);
				}else{

					Double sum=0.0;
					// The check runs once, after the last child. This sum uses every MSI_Score,
					// including those with "-", so scores of 2 and -2 give 0 and hide the score
					// columns.
					for(int j=0;j<markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.size();j++){
						sum+=	Double.valueOf(markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.get(j).MSI_Score);
						if(j==markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list.size()-1){
							if(sum==0){
								holder.itemScoreView.setVisibility(View.GONE);
								holder.maxScoreView.setVisibility(View.GONE);
								GroupHolder.getRightLayout(holder).setVisibility(View.GONE);
							}else{

								DecimalFormat decimalFormat=new DecimalFormat("0.00");
								String p=decimalFormat.format(item_score);
								holder.itemScoreView.setText(p);
								holder.maxScoreView.setText(decimalFormat.format(max_score));

								holder.itemScoreView.setVisibility(View.VISIBLE);
								holder.maxScoreView.setVisibility(View.VISIBLE);
								GroupHolder.getRightLayout(holder).setVisibility(View.VISIBLE);

							}
						}
					}
					
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return convertView;

		}


		@Override
		public View getChildView(int groupPosition, final int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			//子View
			if(markSheet==null&&markDataList.get(currentIndex)==null){
				return convertView;
			}
			// myLists needs one slot per group. A null slot gets a new list, which is stored back
			// below and reused on later calls.
			MListView listView = myLists.get(groupPosition);

			if(listView==null){
				listView=new MListView(context);
			}
      
			List<MarkSheet.children_item> children_item_list=markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list;
			if(children_item_list!=null&&children_item_list.size()>0){
				QueryAdapter adapter=	new QueryAdapter(context,markDataList.get(currentIndex).item_list.get(groupPosition).children_item_list);
				listView.setAdapter(adapter);

				// The nested list gets a fixed height equal to all rows plus dividers; for
				// example, three 40 px rows with 2 px dividers give 40*3 + 2*2 = 124 px.
				int totalHeight = 0;
				for (int i = 0, len = adapter.getCount(); i < len; i++) {//adapter.getCount()返回数据项的数目
					View listItem = adapter.getView(i, null, listView);
					listItem.measure(0, 0);  //计算子项View 的宽高
					totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
				}

				LayoutParams params = listView.getLayoutParams();
				params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
				listView.setLayoutParams(params);
				listView.setSelector(R.drawable.selecstyle);
				listView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											final int position, final long id) {
						

					}

				});
			}else{
				// With no children the nested list gets zero height and no dividers.
				int totalHeight = 0;

				LayoutParams params = listView.getLayoutParams();
				params.height = totalHeight;
				listView.setLayoutParams(params);
				listView.setDividerHeight(0);
			}
			myLists.set(groupPosition, listView);
			return listView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}



	}
	
	
	
}
