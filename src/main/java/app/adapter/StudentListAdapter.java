/*
 * Shows a list of students in one of two modes: exam records (`useUserList` false) or check users
 * (`useUserList` true). With `viewMode` 1, each list row is one student with a selection icon and
 * a score button. With `viewMode` above 1, each list row is one page from `partition`, drawn as
 * grid cells four to a row. `getCount` loads `prefs`, which `getView`, `applyColumnVisibility` and
 * `buildSelectedLabel` then read, so `getCount` must run before them. Selections build up in the
 * shared `selectedIds` (and, for records, the parallel `selectedPositions`) and are reported
 * through `CheckListener`. Grid clicks and the long-press edit popup are reported through
 * `SelectionListener`.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.OrganizeStundentListModle;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.R;

import app.database.DatabaseManager;
import app.scoring.AppUtils;
import app.scoring.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class StudentListAdapter extends BaseAdapter {

	public Context context;
	public LayoutInflater inflater;
	/**
	 * Cast from the application context; it supplies the login info, mark data list and user list
	 * that the database queries and the popup read.
	 */
	public GlobalSetting settings;
	/**集合中的数据**/
	public List<List<OrganizeStundentListModle.recordList>> pagedRecords;
	/**集合中的数据**/
	public List<List<CheckInfoModle.User_List>> pagedUsers;

	/**集合中的数据**/
	public List<OrganizeStundentListModle.recordList> records;
	/**集合中的数据**/
	public List<CheckInfoModle.User_List> users;
	//是否使用校验列表
	public boolean useUserList = false;
	//是否禁用群选
	public boolean groupCheckDisabled = false;
	//视图模式,1为列表,大于1为切图模式
	public int viewMode = 1;
	//选中的id(群选用)
	public List<String> selectedIds = new ArrayList<String>();
	//选中的位置(群选用)
	public List<Integer> selectedPositions = new ArrayList<Integer>();
	/**进行学生选择监听(切图模式)**/
	public SelectionListener selectionListener;
	/**监听校验的监听**/
	public CheckListener checkListener;
	//切图模式下的总宽度
	public int columnWidth;
	//用户设置
	public SharedPreferences prefs;
	//选中的view(切图模式)
	public View selectedView;
	//校验类型
    public String checkMode="-1";
    //考试科目id
	public String examSubjectId = "";

	/**
	 * Records mode. A null list is skipped and leaves `records` null, so `getCount` returns 0
	 * until `setRecords` supplies data.
	 */
	public StudentListAdapter(Context context, List<OrganizeStundentListModle.recordList> records,String examSubjectId) {
		inflater = LayoutInflater.from(context);
		this.context= context;
		this.settings = (GlobalSetting)context.getApplicationContext();
        if(records!=null){
        	this.records = records;
        }
        useUserList = false;
		this.examSubjectId = examSubjectId;
	}
	
	/**
	 * Check mode. `checkMode` must parse as an integer, because `getView` runs `Integer.valueOf`
	 * on it. A null `groupCheckDisabled` would throw when auto-unboxed into the boolean field.
	 */
	public StudentListAdapter(Context context, List<CheckInfoModle.User_List> records, String checkMode, Boolean groupCheckDisabled,String examSubjectId) {
		inflater = LayoutInflater.from(context);
		this.context= context;
		this.settings = (GlobalSetting)context.getApplicationContext();
        this.users = records;
        useUserList = true;
        this.checkMode = checkMode;
        this.groupCheckDisabled = groupCheckDisabled;
		this.examSubjectId = examSubjectId;
	}
    
	public List<CheckInfoModle.User_List> getUsers() {
		return users;
	}

	public List<List<CheckInfoModle.User_List>> getPagedUsers() {
		return pagedUsers;
	}

	public List<OrganizeStundentListModle.recordList> getRecords() {
		return records;
	}

	public List<List<OrganizeStundentListModle.recordList>> getPagedRecords() {
		return pagedRecords;
	}

	//获取选择名
	public final String buildSelectedLabel(OrganizeStundentListModle.recordList item)
	{
		// Builds a notice text from the same preferences that drive column visibility; `prefs`
		// must already be loaded by `getCount`. Example: with neither key stored, U_TrueName "Li"
		// and U_Name "1001" give "Li(1001)" followed by the suffix.
		String name = "";
		// A missing key counts as shown; a stored key counts as shown only when its value is
		// "true". A stored non-"true" value hides the true name and leaves `name` empty, so the
		// number alone is used.
		if(prefs.contains("nameCheck")){
			if(prefs.getString("nameCheck", null).equals("true")){
				name = item.U_TrueName;
			}
		}else{
			name = item.U_TrueName;
		}
		if(prefs.contains("numCheck")){
			if(prefs.getString("numCheck", null).equals("true")){
				if(name.equals("")){
					name = item.U_Name;
				}else{
					name += "("+item.U_Name+")";
				}

			}
		}else{
			if(name.equals("")){
				name = item.U_Name;
			}else{
				name += "("+item.U_Name+")";
			}
		}
		// Suffix meaning "has been selected", shown when the same ID is already selected at
		// another row.
		name += "已被选中";
		return name;
	}
	//过滤已提交
	public List<CheckInfoModle.User_List> filterUnsubmitted(List<CheckInfoModle.User_List> all){
		// Returns a new list holding only users whose IsSubmitScore is "0"; the input list is not
		// changed.
		List<CheckInfoModle.User_List> result = new ArrayList<CheckInfoModle.User_List>();
		for (int i = 0; i < all.size(); i++) {
			if(all.get(i).IsSubmitScore.equals("0")){
				result.add(all.get(i));
			}
		}
		return result;
	}
	//切图分页
	public <T> List<List<T>> partition(List<T> records, int sizeOfPage) {
		// Splits a list into consecutive pages, for example 10 items with `sizeOfPage` 4 give
		// pages of 4, 4 and 2. `sizeOfPage` must be positive, or `fromIndex` never advances. Null
		// or empty input gives an empty result.
		List<List<T>> pagedRecords = new ArrayList<List<T>>();
		if (records == null || records.size() == 0) {
			return pagedRecords;
		} else {
			int fromIndex = 0;
			while (fromIndex < records.size()) {
				int toIndex = fromIndex + sizeOfPage;
				if (toIndex > records.size()) {
					toIndex = records.size();
				}
				// `subList` returns a view backed by the source list, so a structural change to
				// the source invalidates the pages.
				List<T> subRecords = records.subList(fromIndex, toIndex);
				pagedRecords.add(subRecords);
				fromIndex = toIndex;
			}
		}
		return pagedRecords;
	}
	
	//检查是否有分数记录
    public final boolean hasScoreRecord(String studenID){
    	// Answers whether the logged-in rater has a stored score row in "studentinfo" for this
    	// student with e_id "0". With an exam subject, every mark sheet in
    	// `settings.getMarkDataList()` is tried in order, using its MS_ID and the subject as
    	// es_id. Without a subject, the user name serves as ms_id and "-1" as es_id.
    	Boolean isInDB = false;
    	if(!examSubjectId.equals(""))
		{
			// Opens and releases the database once per mark sheet and stops at the first match.
			for (int i = 0; i < settings.getMarkDataList().size(); i++) {
				String[] colums = new String[] { "eu_id", "e_id", "student_id",
						"si_items", "si_score", "remark", "qu_code", "ms_id" };
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				String es_id = examSubjectId;
				if(examSubjectId.equals("")){
					es_id = "-1";
				}
				Cursor cs = db
						.query("studentinfo",
								colums,
								"rater_id =?  and student_id =?  and e_id =?  and ms_id =?  and es_id =? ",
								new String[] {settings.getLoginInfo().U_ID ,studenID,"0" , ((MarkSheet.MarkData) settings.getMarkDataList().get(i)).MS_ID ,es_id}, null,
								null, "_id asc", null);

				// The cursor is closed and the database released before `break`, so each
				// `openDatabase` stays paired with one `release`.
				if (cs!=null && cs.getCount()>0) {
					isInDB = true;
					cs.close();
					DatabaseManager.getInstance().release();
					break;
				}
				if (cs!=null) {
					cs.close();
				}
				DatabaseManager.getInstance().release();
			}
		}
		else {
			// No exam subject: a single query with the user name as ms_id and es_id fixed to "-1".
			String[] colums = new String[] { "eu_id", "e_id", "student_id",
					"si_items", "si_score", "remark", "qu_code", "ms_id" };
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			Cursor cs = db
					.query("studentinfo",
							colums,
							"rater_id =?  and student_id =?  and e_id =?  and ms_id =?  and es_id =? ",
							new String[] {settings.getLoginInfo().U_ID ,studenID,"0" , settings.getUserName(),"-1"}, null,
							null, "_id asc", null);
			if (cs!=null && cs.getCount()>0) {
				isInDB = true;
			}
			if (cs!=null) {
				cs.close();
			}
			DatabaseManager.getInstance().release();
		}
    	return isInDB;
    }
    
    /**
     * Replacing the flat list always returns the adapter to list mode.
     */
    public void setRecords(List<OrganizeStundentListModle.recordList> records) {
		this.records = records;
		this.viewMode = 1;
		notifyDataSetChanged();
	}
	
	public void setUsers(List<CheckInfoModle.User_List> records) {
		this.users = records;
		this.viewMode = 1;
		notifyDataSetChanged();
	}
	
	/**
	 * Switches check mode to the paged grid. `width` is divided among the cells of a row, and `l`
	 * receives cell clicks and popup edits.
	 */
	public void setPagedUsers(List<List<CheckInfoModle.User_List>> pagedUsers,int viewMode,int width,SelectionListener l) {
		this.pagedUsers = pagedUsers;
		this.columnWidth = width;
		this.viewMode = viewMode;
		this.selectionListener = l;
		notifyDataSetChanged();
	}

	public void setPagedRecords(List<List<OrganizeStundentListModle.recordList>> pagedRecords,int viewMode,int width) {
		this.pagedRecords = pagedRecords;
		this.columnWidth = width;
		this.viewMode = viewMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// `prefs` is assigned only here. `getView` and the helpers read it without a null check,
		// so they depend on this call having run first.
		prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		if(useUserList == false){
			if(viewMode>1){
				return pagedRecords == null? 0:pagedRecords.size();
			}else{
				return records == null?0:records.size();
			}
		}else{
			// In paged check mode, `pagedUsers` has no null check, so `setPagedUsers` must be
			// called before switching `viewMode` above 1.
			if(viewMode==1)
				return users == null?0:users.size();
			else
				return pagedUsers.size();
		}
    }

     
	@Override
	public Object getItem(int position) {
		// Items are looked up by position in `getView`, so no item object or ID is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	//根据设置显示或隐藏学号、姓名和班级
	public final void applyColumnVisibility(ViewHolder holder) {
		// `nameView` holds U_Name and follows "numCheck"; `trueNameView` holds U_TrueName and
		// follows "nameCheck". A missing key means visible.
		if(prefs.contains("numCheck")){//隐藏数字
			if(prefs.getString("numCheck", null).equals("true")){
				holder.nameView.setVisibility(View.VISIBLE);
			}else{
				holder.nameView.setVisibility(View.INVISIBLE);
			}
		}else{
			holder.nameView.setVisibility(View.VISIBLE);
		}
		if(prefs.contains("nameCheck")){//隐藏名称
			if(prefs.getString("nameCheck", null).equals("true")){
				holder.trueNameView.setVisibility(View.VISIBLE);
			}else{
				// When both keys are stored as non-"true", the true name still shows, so a row
				// never hides both labels.
				if(holder.nameView.getVisibility() == View.INVISIBLE){
					holder.trueNameView.setVisibility(View.VISIBLE);
				}else{
					holder.trueNameView.setVisibility(View.INVISIBLE);
				}
			}
		}else{
			holder.trueNameView.setVisibility(View.VISIBLE);
		}
		// The class column is opposite in default to the others: it shows only when "classCheck"
		// is stored as "true".
		if(prefs.contains("classCheck")){//不隐藏班级
			if(prefs.getString("classCheck", null).equals("true")){
				holder.orgView.setVisibility(View.VISIBLE);
			}else{
				holder.orgView.setVisibility(View.INVISIBLE);
			}
		}else{
			holder.orgView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Every call inflates a new layout and ignores `convertView`, so no listener or icon state
		// carries over from a reused row.
		final ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.student_list_layout, null);
		LinearLayout rootLayout = (LinearLayout)convertView.findViewById(R.id.layout_student_root);
		holder.rootLayout = rootLayout;
		if(rootLayout!=null)
		{
			ViewUtils.adaptLayout(rootLayout,true);
		}
		holder.indexView = (TextView) convertView.findViewById(R.id.text_viewitem_stucount);
		
		holder.orgView = (TextView) convertView.findViewById(R.id.text_viewitem_stuorg);
		holder.nameView = (TextView) convertView.findViewById(R.id.text_viewitem_stuname);
		holder.trueNameView = (TextView) convertView.findViewById(R.id.text_viewitem_stustuname);
		holder.scoreButton = (TextView) convertView.findViewById(R.id.btn_viewitem_edit);
		holder.selectLayout = (LinearLayout) convertView.findViewById(R.id.student_list_lay_select);
		holder.gridLayout = (LinearLayout) convertView.findViewById(R.id.student_list_group);
		holder.checkIcon = (ImageView)convertView.findViewById(R.id.check_icon);

		// A stored "groupCheck" key enables toggling selections (only when its value is "1"); with
		// no key, clicks can only add selections.
		if(prefs.contains("groupCheck")){
			prefs.getString("modelGroup",null);
			String groupCheck = prefs.getString("groupCheck", "0");
			// `groupCheckDisabled` forces "0", which hides the selection icon entirely.
			String finalGroupCheck = groupCheckDisabled==true? "0" : groupCheck;
			if(finalGroupCheck.equals("1")){
				if(useUserList){
					// Only check mode 1 shows a selectable icon; any other number hides it. A
					// non-numeric `checkMode` throws here.
					if(Integer.valueOf(checkMode) == 1){//校验
						holder.checkIcon.setVisibility(View.VISIBLE);
						holder.selectLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Toggles this user's ID in `selectedIds`. `checkListener` must be
								// set before any click, because it is called without a check.
								if(!selectedIds.contains(users.get(position).U_ID)) {
									selectedIds.add(users.get(position).U_ID);
									checkListener.onSelectionChanged();
									holder.checkIcon.setBackgroundResource(R.drawable.ic_checked);
								}else{
									selectedIds.remove(users.get(position).U_ID);
									checkListener.onSelectionChanged();
									holder.checkIcon.setBackgroundResource(R.drawable.ic_uncheck);
								}
							}
						});
					}else{
						holder.checkIcon.setVisibility(View.GONE);
					}
				}else{
					holder.checkIcon.setVisibility(View.VISIBLE);
					holder.selectLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// In records mode, `selectedIds` and `selectedPositions` grow
							// together, so index k of one matches index k of the other.
							if(!selectedIds.contains(records.get(position).U_ID)) {
								selectedIds.add(records.get(position).U_ID);//选中集合
								selectedPositions.add(position);
								checkListener.onSelectionChanged();
								holder.checkIcon.setBackgroundResource(R.drawable.ic_checked);
							}else{//有选中
								int selectedPosition = -1;
								int index = selectedIds.indexOf(records.get(position).U_ID);
								// If the same U_ID appears at another row and that row holds the
								// selection, a notice is shown and nothing changes. Only the row
								// that made the selection can undo it.
								if(index >= 0){
									selectedPosition = selectedPositions.get(selectedIds.indexOf(records.get(position).U_ID));
									if(selectedPosition != position){
										String name = buildSelectedLabel(records.get(position));
										AppUtils.showNotice(name, context);
										return;
									}
								}
								selectedIds.remove(records.get(position).U_ID);
								// Cast to `Integer` so that `remove` deletes the value `position`
								// rather than the element at that index.
								selectedPositions.remove((Integer) position);
								checkListener.onSelectionChanged();
								holder.checkIcon.setBackgroundResource(R.drawable.ic_uncheck);
							}
						}
					});
				}
			}else{
				holder.checkIcon.setVisibility(View.GONE);
			}
		}else{
			// With no "groupCheck" key, clicks only add: an ID already present is not added again,
			// but the icon is set to checked anyway.
			if(useUserList){
				if(Integer.valueOf(checkMode) == 1){//校验
					holder.checkIcon.setVisibility(View.VISIBLE);
					holder.selectLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!selectedIds.contains(""+users.get(position).U_ID)) {
								selectedIds.add(users.get(position).U_ID);
								checkListener.onSelectionChanged();
							}
							holder.checkIcon.setBackgroundResource(R.drawable.ic_checked);
						}
					});
				}else{
					holder.checkIcon.setVisibility(View.GONE);
				}
			}else{
				holder.checkIcon.setVisibility(View.VISIBLE);
				holder.selectLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!selectedIds.contains(records.get(position).U_ID)) {
							selectedIds.add(records.get(position).U_ID);
							selectedPositions.add(position);
							checkListener.onSelectionChanged();
						}
						holder.checkIcon.setBackgroundResource(R.drawable.ic_checked);
					}
				});
			}
		}

		// Restores the icon from `selectedIds` on each redraw. With an empty list the loop does
		// not run, and the icon keeps its layout default.
		if(useUserList){
			for (int i = 0; i < selectedIds.size(); i++) {
				if(selectedIds.get(i).equals(users.get(position).U_ID)){
					holder.checkIcon.setBackgroundResource(R.drawable.ic_checked);
					break;
				}else if(i == (selectedIds.size()-1)){
					holder.checkIcon.setBackgroundResource(R.drawable.ic_uncheck);
				}
			}
		}else{

			for (int i = 0; i < selectedIds.size(); i++) {
				if(selectedIds.get(i).equals(records.get(position).U_ID)){
					holder.checkIcon.setBackgroundResource(R.drawable.ic_checked);
					break;
				}else if(i == (selectedIds.size()-1)){
					holder.checkIcon.setBackgroundResource(R.drawable.ic_uncheck);
				}
			}
		}

        // The ID is looked up at click time from whichever list the current mode uses, then passed
        // to `checkListener`.
        holder.scoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id;
				if(isUserMode(StudentListAdapter.this)){
					id = users.get(position).U_ID;
				}else{
					id = records.get(position).U_ID;
				}
				checkListener.onScoreClick(id);
			}
		});
		
		applyColumnVisibility(holder);
		// Shows a 1-based row number.
		holder.indexView.setText((position+1)+"");

		if(useUserList==false){
			if(records != null){
				holder.nameView.setText(records.get(position).U_Name);
				holder.trueNameView.setText(records.get(position).U_TrueName);

				// One or more database queries run per drawn row to decide whether the score
				// button appears.
				if(hasScoreRecord(records.get(position).U_ID)){
					holder.scoreButton.setVisibility(View.VISIBLE);
				}else{
					holder.scoreButton.setVisibility(View.GONE);
				}

				holder.orgView.setText(records.get(position).O_Name);
			}
		}else{
			if(users != null){
				holder.nameView.setText(users.get(position).U_Name);
				holder.trueNameView.setText(users.get(position).U_TrueName);
				// A null OrgName leaves the layout's own text in the class column.
				if(users.get(position).OrgName!=null)
				{
					holder.orgView.setText(users.get(position).OrgName);
				}

				if(hasScoreRecord(users.get(position).U_ID)){
					holder.scoreButton.setVisibility(View.VISIBLE);
				}else{
					holder.scoreButton.setVisibility(View.GONE);
				}
			}
		}
		
	    //网格组
	    if(viewMode == 1){
	    	holder.selectLayout.setVisibility(View.VISIBLE);
	    	holder.gridLayout.setVisibility(View.GONE);
	    }else{
	    	holder.selectLayout.setVisibility(View.GONE);
	    	holder.gridLayout.setVisibility(View.VISIBLE);
	    	holder.gridLayout.removeAllViews();

			LinearLayout rowLayout = null;
	    	if(useUserList==false){
				// At most four cells per grid row.
				int pageNoderViewCount = 4;
		        for (int j = 0; j < pagedRecords.get(position).size(); j++) {
					// Flushes the finished row when a new group of four starts. For example, 6
					// cells: row one is created at j=0 and added at j=4, and row two is added at
					// j=5 because that is the last cell.
					if (j != 0 && j % pageNoderViewCount == 0) {
						holder.gridLayout.addView(rowLayout);
					}
					if (rowLayout == null || j % pageNoderViewCount == 0) {
						rowLayout = new LinearLayout(context);
						rowLayout.setPadding(0, AppUtils.dpToPx(context, 5.0f), 0, AppUtils.dpToPx(context, 5.0f));
					}

					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
					rowLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

					LinearLayout newLayout = new LinearLayout(context);
					newLayout.setMinimumHeight(AppUtils.dpToPx(context, 100.0f));
					newLayout.setOrientation(LinearLayout.VERTICAL);
					newLayout.setBackgroundResource(R.drawable.list_first_hide_frame);
					TextView trueNameView = new TextView(context);
					TextView nameView = new TextView(context);
					TextView orgView = new TextView(context);
					trueNameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
					nameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
					orgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
					trueNameView.setGravity(Gravity.LEFT);
					trueNameView.setTextColor(context.getResources().getColor(R.color.list_text_white));
					nameView.setGravity(Gravity.LEFT);
					nameView.setTextColor(context.getResources().getColor(R.color.list_dict_title2));
					orgView.setGravity(Gravity.LEFT);
					orgView.setTextColor(context.getResources().getColor(R.color.list_dict_title2));
					// Both keys stored: both "true" shows name and number; name "true" with number
					// "false" shows only the true name; any other pair shows only the number.
					// Otherwise both are shown.
					if (prefs.contains("nameCheck") && prefs.contains("numCheck")) {
						String numCheck = prefs.getString("numCheck", null);
						String nameCheck = prefs.getString("nameCheck", null);
						if (nameCheck.equals("true") && numCheck.equals("true")) {
							trueNameView.setText(pagedRecords.get(position).get(j).U_TrueName);
							nameView.setText(pagedRecords.get(position).get(j).U_Name);
						} else if (nameCheck.equals("true") && numCheck.equals("false")) {
							trueNameView.setText(pagedRecords.get(position).get(j).U_TrueName);
						} else {
							nameView.setText(pagedRecords.get(position).get(j).U_Name);
						}
					} else {
						trueNameView.setText(pagedRecords.get(position).get(j).U_TrueName);
						nameView.setText(pagedRecords.get(position).get(j).U_Name);
					}

					orgView.setText(pagedRecords.get(position).get(j).O_Name);
					// Cell width is `columnWidth / viewMode` below four columns, else `columnWidth
					// / 4`. For example, width 800 gives 400 for `viewMode` 2 and 200 for
					// `viewMode` 6.
					if (viewMode < pageNoderViewCount) {
						newLayout.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / viewMode, LinearLayout.LayoutParams.WRAP_CONTENT));
					} else {
						newLayout.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / pageNoderViewCount, LinearLayout.LayoutParams.WRAP_CONTENT));
					}
					ViewUtils.setTextSize(trueNameView, AppUtils.dpToPx(context, 12.0f));
					newLayout.addView(trueNameView);
					newLayout.addView(nameView);
					newLayout.addView(orgView);
					// Padding is in raw pixels, not converted from dp.
					newLayout.setPadding(30, 30, 30, 30);

					rowLayout.addView(newLayout);
					if (pagedRecords.get(position).size() - 1 == j)
					{
						holder.gridLayout.addView(rowLayout);
					}
				}
	    	}
	    	else{
	        	//切图模式
				int pageNoderViewCount = 4;
		        for (int j = 0; j < pagedUsers.get(position).size();j++) {

					if (j != 0 && j % pageNoderViewCount == 0) {
						rowLayout.setGravity(Gravity.CENTER_VERTICAL);
						holder.gridLayout.addView(rowLayout);
					}
					if (rowLayout == null || j % pageNoderViewCount == 0) {
						rowLayout = new LinearLayout(context);
						rowLayout.setPadding(0, AppUtils.dpToPx(context, 5.0f), 0, AppUtils.dpToPx(context, 5.0f));
					}
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
					rowLayout.setGravity(Gravity.LEFT);

					LinearLayout newLayout = new LinearLayout(context);
					newLayout.setMinimumHeight(AppUtils.dpToPx(context, 100.0f));
					newLayout.setOrientation(LinearLayout.VERTICAL);
					newLayout.setBackgroundResource(R.drawable.list_first_hide_frame);
					TextView trueNameView = new TextView(context);
					TextView nameView = new TextView(context);
					TextView orgView = new TextView(context);

					trueNameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
					trueNameView.setPadding(30, 0, 30, 0);

					nameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
					nameView.setPadding(30, 0, 30, 0);
					orgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
					orgView.setPadding(30, 0, 30, 0);
					// The page index, the cell index and the user ID are stored on the cell, so
					// the click, long-click and popup handlers can recover them from the view
					// alone.
					newLayout.setTag(R.id.gridPosition1, position);
					newLayout.setTag(R.id.gridPosition2, j);
					newLayout.setTag(R.id.manScoreUserId,pagedUsers.get(position).get(j).U_ID);
					trueNameView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					trueNameView.setTextColor(context.getResources().getColor(R.color.list_text_white));
					nameView.setGravity(Gravity.LEFT);
					nameView.setTextColor(context.getResources().getColor(R.color.list_dict_title2));
					orgView.setGravity(Gravity.LEFT);
					orgView.setTextColor(context.getResources().getColor(R.color.list_dict_title2));
					if (prefs.contains("nameCheck") && prefs.contains("numCheck")) {
						String numCheck = prefs.getString("numCheck", null);
						String nameCheck = prefs.getString("nameCheck", null);
						if (nameCheck.equals("true") && numCheck.equals("true")) {
							trueNameView.setText(pagedUsers.get(position).get(j).U_TrueName);
							nameView.setText(pagedUsers.get(position).get(j).U_Name);
						} else if (nameCheck.equals("true") && numCheck.equals("false")) {
							trueNameView.setText(pagedUsers.get(position).get(j).U_TrueName);
						} else {
							nameView.setText(pagedUsers.get(position).get(j).U_Name);
						}
					} else {
						trueNameView.setText(pagedUsers.get(position).get(j).U_TrueName);
						nameView.setText(pagedUsers.get(position).get(j).U_Name);
					}

					if (viewMode < pageNoderViewCount) {
						newLayout.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / viewMode, LinearLayout.LayoutParams.WRAP_CONTENT));
					} else {
						newLayout.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / pageNoderViewCount, LinearLayout.LayoutParams.WRAP_CONTENT));
					}
					// A long press opens the edit popup above the cell and highlights the cell.
					// Returning true stops the click handler from also firing.
					newLayout.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							showPopupFor(StudentListAdapter.this, v);
							// Set after `showPopup` returns but before any dismissal, so the
							// dismiss listener can restore this cell's background.
							selectedView = v;
							v.setBackgroundResource(R.drawable.scoring_edit);
							return true;
						}
					});

					newLayout.setOnClickListener(new View.OnClickListener() {//点击切图监听
						@Override
						public void onClick(View v) {
							// Reports mode 1 with the page index taken from the cell's tag;
							// `selectionListener` must be set via `setPagedUsers`.
							getSelectionListener(StudentListAdapter.this).onActionChanged(1,(int)v.getTag(R.id.gridPosition1));
						}
					});
					ViewUtils.setTextSize(trueNameView, AppUtils.dpToPx(context, 12.0f));
					newLayout.addView(trueNameView);
					newLayout.addView(nameView);
					newLayout.addView(orgView);
					rowLayout.addView(newLayout);
					if (pagedUsers.get(position).size() - 1 == j)
					{
						// Keeps child views of the last row from taking focus.
						rowLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
						holder.gridLayout.addView(rowLayout);
					}
				}
				
			}
	    }
	    
		return convertView;
	}

	/**
	 * Static helpers that return the adapter's fields; the anonymous listeners call these with
	 * `StudentListAdapter.this`.
	 */
	public static boolean isUserMode(StudentListAdapter adapter){
        return adapter.useUserList;
    }

	public static SelectionListener getSelectionListener(StudentListAdapter adapter){
        return adapter.selectionListener;
    }

	public static int getViewMode(StudentListAdapter adapter){
    	return adapter.viewMode;
	}

	public class ViewHolder {
		public TextView indexView;
		public TextView orgView;
		public TextView nameView;
		public TextView trueNameView;
		public TextView scoreButton;
		public LinearLayout selectLayout;
		public LinearLayout gridLayout;
		public LinearLayout rootLayout;
		public ImageView checkIcon;
	}

	/**
	 * Implemented by the host screen: `onScoreClick` receives a student ID from the score button,
	 * and `onSelectionChanged` fires after each change to `selectedIds`.
	 */
	public interface CheckListener{
		void onScoreClick(String userId);
		void onSelectionChanged();
	}
	
	/**
	 * `onActionChanged` receives 1 with a page index on a cell click, or 0 and 0 after a popup
	 * edit. `onIdSelected` receives the edited user's ID.
	 */
	public interface SelectionListener{
		void onIdSelected(String userId);
		void onActionChanged(int isSelectionMode,int count);
	}

	public static void showPopupFor(StudentListAdapter adapter, View view){
		adapter.showPopup(view);
	}

	/**
	 * Shows a focusable popup above the long-pressed cell `v`. Its edit button takes that user out
	 * of the unsubmitted set and rebuilds the grid pages.
	 */
	public final void showPopup(final View v) {
		View view = LayoutInflater.from(context).inflate(R.layout.custom_pop_layout,null);
		final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background drawable is set on the popup window.
		popup.setBackgroundDrawable(new ColorDrawable(0));
		// Measuring with zero (unspecified) specs gives the popup's natural size before it is
		// placed.
		view.measure(0, 0);
		int measuredWidth = view.getMeasuredWidth();
		int measuredHeight = view.getMeasuredHeight();
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Centers the popup horizontally over `v` and places it 10 px above `v`'s top. For
		// example, `v` at x=100 with width 200 and a popup 80 wide gives x = 100 + 100 - 40 = 160.
		popup.showAtLocation(v, Gravity.NO_GRAVITY, (location[0] + v.getWidth() / 2) - measuredWidth / 2,
				location[1] - measuredHeight - 10);

		popup.update();

		view.findViewById(R.id.scoring_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v2) {
				if (popup != null) {
					// Marks every user in the shared list whose U_ID matches the cell's tag with
					// IsSubmitScore "-1", which drops them from `filterUnsubmitted`.
					for (int i = 0; i < settings.getUserList().size(); i++) {
						if(((CheckInfoModle.User_List) settings.getUserList().get(i)).U_ID.toString().equals(v.getTag(R.id.manScoreUserId))){
							((CheckInfoModle.User_List) settings.getUserList().get(i)).IsSubmitScore = "-1";
						}
					}
					// Re-pages the remaining unsubmitted users using `viewMode` as the page size,
					// then redraws before notifying the listener.
					pagedUsers = partition(filterUnsubmitted(settings.getUserList()), getViewMode(StudentListAdapter.this));
					notifyDataSetChanged();
					getSelectionListener(StudentListAdapter.this).onActionChanged(0, 0);
					getSelectionListener(StudentListAdapter.this).onIdSelected(v.getTag(R.id.manScoreUserId).toString());
					popup.dismiss();
				}
			}
		});

		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Puts back the normal cell frame that the long press replaced.
				selectedView.setBackgroundResource(R.drawable.list_first_hide_frame);
			}
		});
	}
}
