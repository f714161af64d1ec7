package com.velmelix.webview;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.score.AnimatedMessageDialog;
import app.scoring.ViewUtils;
import com.tormeza.model.MarkSheet;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

public class ScoreActivity extends Activity {
	public AnimatedMessageDialog adapter;
	public LinearLayout contentLayout3;
	public String examName;
	public ExpandableListView itemListView;
	public MarkSheet markSheet;
	public MarkSheet.MarkData markData;
	public TextView batchView, examTitleView, scoreView, averageText;
	public GlobalSetting globalSetting;
	public DecimalFormat scoreFormat = new DecimalFormat("0.00");
	
	public float touchStartX;
	public Boolean canEdit = enabled = Boolean.TRUE;

	/**
	 * Groups are the entries of markData.item_list. Several callbacks below also update the submit
	 * view as a side effect.
	 */
	public class ScoreListAdapter extends BaseExpandableListAdapter {

		public Context context;

		ScoreListAdapter(Context c) {
			this.context = c;
		}


		@Override
		public int getGroupCount() {
            Log.d("getGroupCount ", String.valueOf(markSheet));
            // Zero groups only when both markSheet and markData are null. Otherwise the count is
            // read from markData.item_list.
            return markSheet == null && markData == null ? 0 : markData.item_list.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
            Log.d("getChildrenCount ", String.valueOf(markSheet));
		    // Every call rewrites the submit view's text, so the shown total follows the most
		    // recent count request.
		    if (markSheet != null || markData != null) {
		        String inScore;
		        // Once the placeholder list is stored below, later calls for this group take the
		        // else branch. getGroupView loops over children_item_list without a null check, so
		        // it relies on this list having been filled here.
		        if(markData.item_list.get(groupPosition).children_item_list==null) {
                    // One decimal place, so a sum of 12.34 shows as 12.3.
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    BigDecimal bigDecimal = new BigDecimal(markData.MS_Sum);
                    inScore = decimalFormat.format(bigDecimal);
                    getSubmitView(ScoreActivity.this).setText(inScore);
		            // a group without children shows itself as its only child
		            List<MarkSheet.children_item> children_items=new ArrayList<>();
                    MarkSheet.Items items1=markData.item_list.get(groupPosition);
                    MarkSheet.children_item children_item = new MarkSheet.children_item ();
                    children_item.MSI_ID=items1.MSI_ID;
                    children_item.MSI_Item=items1.MSI_Item;
                    children_item.MSI_Score=items1.MSI_Score;
                    // "-1" marks the copied child, and getGroupView leaves it out of the scored
                    // total.
                    children_item.Item_Score="-1";
                    try {
                        children_items.add(children_item);
                        markData.item_list.get(groupPosition).children_item_list=children_items;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
		        	return 1;
                } else {
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    BigDecimal bigDecimal = new BigDecimal(markData.MS_Sum);
                    decimalFormat.format(bigDecimal);
                    // Shows sumScores(this, 1) with two decimals, for example 7.5 as "7.50".
                    getSubmitView(ScoreActivity.this).setText(scoreFormat.format(sumScores(ScoreActivity.this,1)));
                    Log.e("zdz1", "zdz1");
                    GlobalSetting globalSetting = (GlobalSetting)getApplication();
                    // Unless editing ("editScore" is "1"), with no markSheet and a logged-in E_ID,
                    // the stored score of the record whose Student_ID equals token replaces the
                    // total. The loop does not break, so the last match wins.
                    if ((getIntent().getStringExtra("editScore") == null
                            || !getIntent().getStringExtra("editScore").equals("1"))
                            && markSheet == null && globalSetting.getLoginInfo().E_ID != null) {
                        for (int i = 0; i < globalSetting.getRecordMaps().size(); i++) {
                            if (((HashMap) globalSetting.getRecordMaps().get(i))
                                    .get("Student_ID").toString()
                                    .equals(globalSetting.token)) {
                                getSubmitView(ScoreActivity.this).setText(((HashMap) globalSetting.getRecordMaps().get(i))
                                        .get("score").toString());
                            }
                        }
                    }
                    return markData.item_list.get(
                            groupPosition).children_item_list.size();
                }
		    }
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
            Log.d("getGroup ", String.valueOf(markSheet));
			return markSheet == null && markData == null ? null : markData.item_list
					.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
            return null;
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
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			// The holder and the title styling are set only when the view is inflated. A recycled
			// view keeps the colour and size chosen at that time.
			if (convertView == null) {
			    ScoreActivity.this.getLayoutInflater();
				convertView=LayoutInflater.from(context).inflate(
						R.layout.item_score_list_group,null);
				holder = new GroupViewHolder();
				holder.titleView = (TextView) convertView
				        .findViewById(R.id.tv_mark_item_title);
				holder.sumView = (TextView) convertView
				        .findViewById(R.id.tv_mark_item_sum);
				holder.noteView = (TextView) convertView
				        .findViewById(R.id.tv_mark_item_sum2);
				holder.dividerView = convertView.findViewById(R.id.divider);
				holder.titleView.setTextColor(getResources().getColor(R.color.base_text_dark));
				// The title is highlighted when nothing is scored yet and E_ID is null, or when
				// the "IsSign" extra is present.
				if((sumScores(ScoreActivity.this,0)==0&&globalSetting.loginInfo.E_ID==null)||getIntent().getStringExtra("IsSign")!=null){
					holder.titleView.setTextColor(getResources().getColor(R.color.base_theme_light));
					holder.titleView.setTextSize(18.0f);
				}
		        holder.container = (LinearLayout) convertView.findViewById(R.id.container_mark_items);
				if (holder.container != null) {
		            ViewUtils.adaptLayout(holder.container, true);
				}
		        convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			// The divider is hidden on the first group, so lines appear only between groups.
			if (groupPosition != 0) {
				holder.dividerView.setVisibility(View.VISIBLE);
				
			} else {
				holder.dividerView.setVisibility(View.GONE);
			}
			// sum adds every MSI_Score. sum1 adds the MSI_Score values that contain no "-". sum2
			// adds the entered Item_Score values. isSel records that some child still shows the
			// placeholder text.
			Double sum = 0D, sum1 = 0D,sum2=0D;
			boolean isSel=false;
			try {
				if (markSheet != null || markData != null) {
					if (markData.item_list.size() > groupPosition) {
						holder.titleView.setText(URLDecoder.decode(
								markData.item_list.get(groupPosition).MSI_Item,
								"UTF-8"));
						for(int i=0;i<markData.item_list.get(groupPosition).children_item_list.size();i++){
							if(!markData.item_list.get(groupPosition).children_item_list.get(i).Item_Score.equals("-1")) {
								if(!markData.item_list.get(groupPosition).children_item_list.get(i).Item_Score.equals("请评分")){
									sum2+= Double.valueOf(markData.item_list.get(groupPosition).children_item_list.get(i).Item_Score);
								}else {
									isSel=true;
								}
							}
							if(!markData.item_list.get(groupPosition).children_item_list.get(i).MSI_Score.contains("-")){
							    sum1+= Double.valueOf(markData.item_list.get(groupPosition).children_item_list.get(i).MSI_Score);
							}
						}
						if (markData.item_list.get(groupPosition).children_item_list!= null && markData.item_list.get(groupPosition).children_item_list.size() > 0) {
							for (int i = 0; i < markData.item_list.get(groupPosition).children_item_list.size(); i++) {
								sum += Double
										.valueOf(markData.item_list.get(groupPosition).children_item_list
												.get(i).MSI_Score);
								// Visibility is decided once, after the last child is added. A
								// zero total or the "IsSign" extra hides both figures.
								if (i == markData.item_list.get(groupPosition).children_item_list
										.size() - 1) {
									if(sum==0||getIntent().getStringExtra("IsSign")!=null) {
										holder.sumView.setVisibility(View.GONE);
										holder.noteView.setVisibility(View.GONE);

									}else {
										DecimalFormat df = new DecimalFormat("0.00");
										// When a child still awaits a score and the entered total
										// is 0.00, the field is left blank instead of showing
										// "0.00".
										if(isSel&&(df.format(sum2)).equals("0.00")){
											holder.sumView.setText("");
										}else {
											holder.sumView.setText((df.format(sum2)));
										}
										holder.noteView.setText(df.format(sum1));
										holder.sumView.setVisibility(View.VISIBLE);
										holder.noteView.setVisibility(View.VISIBLE);
									}
								}
							}
						}else {
							holder.sumView.setVisibility(View.GONE);
							holder.noteView.setVisibility(View.GONE);
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return convertView;
		}


		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			return null;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

	}

	/**
	 * Runs on the Timer's background thread, not the main thread.
	 */
	public class RemindTask extends TimerTask {

		@Override
		public void run() {
			Log.i("RemindTask3", "RemindTask3");
			reloadScores(ScoreActivity.this);
		}
		
		
	}

    public class GroupViewHolder {
		public TextView titleView;
		public TextView sumView,noteView;
		public LinearLayout container;
		public View dividerView;
		
	}
}
