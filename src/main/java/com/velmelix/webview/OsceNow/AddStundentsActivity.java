/*
 * Lets the user drill through up to three levels of organizations fetched from a server, pick one,
 * and add its students to the app-wide record list before opening the scan screen. onCreate
 * requests the top level, then initViews wires the three lists. Each list click stores the chosen
 * organization id and RowNo and, when the item has students and its RowNo is not "0", calls
 * loadOrganizations for the next level, whose callback fills the matching model and adapter. The
 * confirm button sends the stored id to loadStudents, which derives isChildLevel from the stored
 * RowNo. The server address comes from the user_info preferences, and the user id and token come
 * from GlobalSetting's login info.
 */
package com.velmelix.webview.OsceNow;

import com.koushikdutta.async.future.FutureCallback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.adapter.OrganizeAdapter;
import app.adapter.StudentAdapter;
import app.adapter.StudentSelectAdapter;

import app.scoring.ViewUtils;

import com.velmelix.webview.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.OrganizeListModle;
import com.tormeza.model.OrganizeStundentListModle;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.LoginActivity;

import java.lang.reflect.Type;

import com.koushikdutta.ion.Ion;

public class AddStundentsActivity extends Activity {
	public  OrganizeAdapter firstLevelAdapter;
	public  StudentAdapter secondLevelAdapter;
	public  StudentSelectAdapter thirdLevelAdapter;
	public  LinearLayout footer1Layout;
	public  LinearLayout footer2Layout;
	public  LinearLayout footer3Layout;
	/**
	 * The loadOrganizations callback writes these models for levels 0, 1 and 2. The item click
	 * handlers index their record_list by list position, so each must be the same data that was
	 * handed to its adapter.
	 */
	public  OrganizeListModle firstLevelModel;
	public  OrganizeListModle secondLevelModel;
	public  OrganizeListModle thirdLevelModel;
	/**
	 * Organization id sent by the confirm button; "-1" means nothing is chosen, and every item
	 * click first resets it to "-1" before deciding.
	 */
	public  String selectedOrganizId="-1";
	/**
	 * RowNo of the last clicked item whose RowNo is non-null; it is never reset, so an item with a
	 * null RowNo keeps the previous value. loadStudents treats "0" as a last-level organization.
	 */
	public  String selectedRowNo="-1";
	public  ListView firstLevelList;
	public  ListView secondLevelList;
	public  ListView thirdLevelList;
	public  LinearLayout backButton;
	public  OrganizeStundentListModle studentListModel;
	public  TextView confirmButton;
	public  TextView selectedLabel;
	public  String isChildLevel;
	public  LinearLayout statusBarLayout;
	public  LinearLayout studentLayout;
	public  TextView titleView;


		@Override
		public  void onCreate(@Nullable  Bundle savedInstanceState)   {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_addstudents);

			// The request starts before initViews runs, but its callback uses firstLevelList and
			// firstLevelAdapter, so the response must arrive after initViews has set them.
			loadOrganizations(0,0);
			initViews();
		}

		/**
		 * Posts a search for the children of parentOrganizId (0 for the top level) as one page of
		 * up to 1000 rows. The level argument picks which list the reply fills (0, 1 or 2); any
		 * other value parses nothing.
		 */
		public final void loadOrganizations(int parentOrganizId, int level) {
			// Base URL is ipPrefix plus ipconfig from the user_info preferences, each falling back
			// to its default, with the endpoint path appended.
			String ipconfig = this.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("ipPrefix", "http://") + this.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("ipconfig","203.0.113.77:8006") + "/AppDataInterface/ATE_Common.aspx/SearchOrganizationList";
			final GlobalSetting app = (GlobalSetting)this.getApplication();
			Ion.with(this).load(ipconfig).setBodyParameter("user_Id", app.getLoginInfo().U_ID).setBodyParameter("pageIndex", "1").setBodyParameter("pageSize", "1000").setBodyParameter("parentOrganizId", "" + parentOrganizId).setBodyParameter("organizName","").setBodyParameter("token",app.getLoginInfo().token).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
				@Override
				public  void onCompleted(Exception e, JsonObject result) {
					// A null result shows a failure toast and ends the handler, and every list keeps
					// what it showed before.
					if (result == null) {
						Toast.makeText(app, "访问失败", Toast.LENGTH_SHORT).show();
						return;
					}
					// Any result other than "1" is a failure, and "-99" additionally means the
					// login session has ended.
					if (!result.get("result").getAsString().equals("1")) {
						Toast.makeText(app, "访问失败", Toast.LENGTH_SHORT).show();
						if(result.get("result") != null && result.get("result").getAsString().equals("-99")) {
							// The dialog cannot be cancelled, so its only way out is the confirm
							// button, which opens LoginActivity and closes this screen.
							AlertDialog.Builder builder = new AlertDialog.Builder(AddStundentsActivity.this, 3);
							builder.setMessage("用户登录已过期，请重新登录");
							builder.setCancelable(false);
							builder.setTitle("错误");
							builder.setPositiveButton("确认", new DialogInterface.OnClickListener()             {

								@Override
								public  void onClick(DialogInterface dialog,int id1)                 {

									Intent intent1 = new Intent(AddStundentsActivity.this, LoginActivity.class);
									AddStundentsActivity.this.startActivity(intent1);
									AddStundentsActivity.this.finish();

								}
							});

							AlertDialog alerd = builder.create();
							alerd.show();
						}
					} else {

						//Load successed load O_ID , RowNo , O_Name ,StuCount
						Type type1 = new TypeToken< OrganizeListModle>() {}.getType();
						Gson gson = new Gson();

						if(level==0){
							//第一级组织机构
							firstLevelModel = gson.fromJson(result, type1);
							// The top level never checks totalCount, so an empty reply just shows
							// an empty list.
							firstLevelList.setVisibility(View.VISIBLE); // 显示组织机构
							firstLevelAdapter.setRecordList(firstLevelModel);

						}else if(level==1){
							//第二级组织机构
							secondLevelModel = gson.fromJson(result, type1);
							// totalCount is compared as text, so only the exact string "0" counts
							// as empty. A new second level always hides the third list, because
							// that list belonged to the previous parent.
							if(!secondLevelModel.totalCount.equals("0")) {
								secondLevelList.setVisibility(View.VISIBLE); // 显示第二级组织机构
								thirdLevelList.setVisibility(View.INVISIBLE); // 隐藏第三级组织机构
								secondLevelAdapter.setRecordList(secondLevelModel);	//设置第二级组织机构的数据

							}
							else {
								secondLevelList.setVisibility(View.INVISIBLE); // 隐藏第二级组织机构
								thirdLevelList.setVisibility(View.INVISIBLE); // 隐藏第三级组织机构
								Toast.makeText(AddStundentsActivity.this,"无下级组织机构",Toast.LENGTH_SHORT).show();

							}
						}else if(level==2){
							//第三级组织机构
							thirdLevelModel	= gson.fromJson(result, type1);

							// Same rule as the second level: a totalCount of "0" hides the third
							// list, and the previous third-level rows stay in the adapter.
							if(thirdLevelModel.totalCount.equals("0")) {
								thirdLevelList.setVisibility(View.INVISIBLE); // 隐藏第三级组织机构
								Toast.makeText(AddStundentsActivity.this,"无下级组织机构",Toast.LENGTH_SHORT).show();

							}else {
								thirdLevelList.setVisibility(View.VISIBLE); // 显示第三级组织机构
								thirdLevelAdapter.setRecordList(thirdLevelModel);	//设置第三级组织机构的数据

							}

						}

					}

				}
			});
		}

		/**
		 * Requests the students of organizId and, when any come back, merges them into
		 * GlobalSetting's record list and opens OsceNowScanActivity; this activity is not
		 * finished, so it stays behind the new one.
		 */
		public final void loadStudents(String organizId) {
			// 根据组织机构ID加载学生列表
			if (selectedRowNo.equals("0")) {// 判断是否是末级组织机构.如果是叶子结点，"isChildLevel"置为"1"，否则置为"0"
				isChildLevel = "1";
			}
			else {
				isChildLevel = "0";
			}
			String ipconfig = this.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("ipPrefix", "http://") + this.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("ipconfig","203.0.113.77:8006") + "/AppDataInterface/ATE_Common.aspx/SearchStudentListByOrganizId";
			final GlobalSetting app = (GlobalSetting)this.getApplicationContext();
			Ion.with(AddStundentsActivity.this).load(ipconfig).setBodyParameter("user_Id", app.getLoginInfo().U_ID).setBodyParameter("organizId",organizId).setBodyParameter("isChildLevel", isChildLevel).setBodyParameter("token", app.getLoginInfo().token).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
				@Override
				public  void onCompleted(Exception e, JsonObject result) {

					// Errors show a failure toast; result is read only when e is null.
					if (e == null) {

						if (!result.get("result").getAsString().equals("1")) {
							Toast.makeText(app, "访问失败", Toast.LENGTH_SHORT).show();
							if(result.get("result") != null&&result.get("result").getAsString().equals("-99")){
								AlertDialog.Builder builder= new AlertDialog.Builder(AddStundentsActivity.this,3);
								builder.setMessage("用户登录已过期，请重新登录");
								builder.setCancelable(false);
								builder.setTitle("错误");
								builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

									@Override
									public  void onClick(DialogInterface dialog, final int id)
									{
										Intent intent=new Intent(AddStundentsActivity.this,LoginActivity.class);
										startActivity(intent);
										finish();
									}
								});
								AlertDialog alerd = builder.create();

								alerd.show();
							}
						} else {
							Type type1 = new TypeToken< OrganizeStundentListModle>() {}.getType();
							Gson gson = new Gson();
							studentListModel = gson.fromJson(result, type1);
							// An empty student list only shows a toast and opens nothing.
							if (studentListModel.record_list.size() != 0) {
								// Existing records are kept and the new ones are appended, so
								// confirming the same organization twice adds its students twice.
								if (app.getRecordList() != null) {
									app.getRecordList().addAll(studentListModel.record_list);
								} else {
									app.setRecordList(studentListModel.record_list);
								}

								Intent intentTrue = new Intent(AddStundentsActivity.this, OsceNowScanActivity.class);
								intentTrue.putExtra("activity", 1);
								intentTrue.putExtra("addStudent","addStudent");
								startActivity(intentTrue);
							} else {
								Toast.makeText(app,"当前组织机构无考生",Toast.LENGTH_SHORT).show();
							}
						}

					} else {
						Toast.makeText(app, "访问失败", Toast.LENGTH_SHORT).show();
					}
				}
			});



		}



	/**
	 * Looks up the views, sets the click handlers and attaches footers and adapters; it must
	 * finish before any loadOrganizations callback touches the lists.
	 */
	public final void initViews() {
		statusBarLayout = findViewById(R.id.status_bar);
		ViewUtils.adaptLayout(statusBarLayout,true);

		selectedLabel = findViewById(com.velmelix.webview.R.id.selected);
		studentLayout= findViewById(R.id.level3_layout);

		backButton = findViewById(R.id.button_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public  void onClick(View v) {
				finish(); // 结束当前Activity
			}
		});

		titleView = findViewById(com.velmelix.webview.R.id.title);
		GlobalSetting globalSetting = (GlobalSetting) getApplication();
		// Only role "1" or "6" changes the title; other roles and a null role keep the title from
		// the layout.
		if(globalSetting.getLoginInfo().U_Role != null && (globalSetting.getLoginInfo().U_Role.equals("1")||globalSetting.getLoginInfo().U_Role.equals("6")))
			titleView.setText("添加教师");

		confirmButton = findViewById(R.id.confirm);
		// Confirm does nothing until an item click has put a real id in selectedOrganizId.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public  void onClick(View v) {
				//根据当前点击学生的组织机构ID，加载考生列表
				if(!selectedOrganizId.equals("-1"))
					loadStudents(selectedOrganizId);
			}
		});
		// The models are usually still null here because the first response has not arrived; the
		// callbacks pass the parsed data in later through setRecordList.
		firstLevelAdapter = new OrganizeAdapter(this,firstLevelModel);
		secondLevelAdapter = new StudentAdapter(this,secondLevelModel);
		thirdLevelAdapter = new StudentSelectAdapter(this,thirdLevelModel);

		firstLevelList = findViewById(R.id.level1_list);
		secondLevelList = findViewById(R.id.level2_list);
		thirdLevelList = findViewById(R.id.level3_list);
		footer1Layout = new LinearLayout(this);
		// The empty listener makes the footer handle its own taps, so the list's item listener is
		// not called with a position past the last record.
		footer1Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public  void onClick(View view) {
			}
		});
		footer2Layout = new LinearLayout(this);
		footer2Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public  void onClick(View view) {
			}
		});
		footer3Layout = new LinearLayout(this);
		footer3Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public  void onClick(View view) {
			}
		});
		// Adds 120 pixels of blank space below the last row of each list.
		footer1Layout.setPadding(0,0,0,120);
		footer2Layout.setPadding(0,0,0,120);
		footer3Layout.setPadding(0,0,0,120);
		firstLevelList.addFooterView(footer1Layout);
		secondLevelList.addFooterView(footer2Layout);
		thirdLevelList.addFooterView(footer3Layout);
		// Footers are added before setAdapter, because older ListView versions require that order.
		firstLevelList.setAdapter(firstLevelAdapter);
		secondLevelList.setAdapter(secondLevelAdapter);
		thirdLevelList.setAdapter(thirdLevelAdapter);
		// 第一级组织机构选择事件
		firstLevelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public  void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//初始化组织机构ID
				selectedOrganizId = "-1";
				// The lower-level area appears on the first top-level click and stays visible
				// afterwards.
				studentLayout.setVisibility(View.VISIBLE);
				if(firstLevelModel.record_list.get(position).RowNo != null)
					selectedRowNo=firstLevelModel.record_list.get(position).RowNo;
				// Example: StuCount "12" with RowNo "2" loads the second level and makes this item
				// the confirm target. StuCount "0" or RowNo "0" hides both lower lists and leaves
				// selectedOrganizId at "-1", so confirm sends nothing for that top-level pick.
				if (!firstLevelModel.record_list.get(position).StuCount.equals("0") && !"0".equals(firstLevelModel.record_list.get(position).RowNo)){
					// 当前选择的组织机构下有学生，且不是末级组织机构，则加载下一级组织机构列表
					// 根据这个机构ID获得下级机构
					selectedOrganizId = firstLevelModel.record_list.get(position).O_ID;
					// O_ID must be a decimal integer string, or Integer.valueOf throws
					// NumberFormatException on the click.
					loadOrganizations(Integer.valueOf(firstLevelModel.record_list.get(position).O_ID), 1);

					firstLevelAdapter.selectedPosition = position;
					firstLevelAdapter.notifyDataSetChanged();
					// Clears the lower-level highlights, because those rows are about to be
					// replaced.
					secondLevelAdapter.selectedPosition = -1;
					thirdLevelAdapter.selectedPosition = -1;
				}
				else {
					// 当前选择的组织机构下无学生，或者是末级组织机构，则隐藏第二级组织机构列表和第三级组织机构列表
					secondLevelAdapter.selectedPosition = -1;
					thirdLevelAdapter.selectedPosition = -1;
					firstLevelAdapter.selectedPosition = position;
					firstLevelAdapter.notifyDataSetChanged();
					secondLevelList.setVisibility(View.INVISIBLE); // 隐藏第二级组织机构
					thirdLevelList.setVisibility(View.INVISIBLE); // 隐藏第三级组织机构
					Toast.makeText(AddStundentsActivity.this,"无下级组织机构",Toast.LENGTH_SHORT).show();

				}
				// Shows the clicked item's name and student count, for example a count of "30" is
				// shown as "(30人)".
				selectedLabel.setText("已选择：" + firstLevelModel.record_list.get(position).O_Name + "(" + firstLevelModel.record_list.get(position).StuCount +"人" + ")");
			}
		});
		// 第二级组织机构选择事件
		secondLevelList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public  void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedOrganizId = "-1";
				// Unlike the top level, a second-level item becomes the confirm target whether or
				// not it has a lower level.
				selectedOrganizId = secondLevelModel.record_list.get(position).O_ID;
				if (secondLevelModel.record_list.get(position).RowNo != null)
					selectedRowNo = secondLevelModel.record_list.get(position).RowNo;
				if (!secondLevelModel.record_list.get(position).StuCount.equals("0") && !"0".equals(secondLevelModel.record_list.get(position).RowNo)){
					// 当前选择的组织机构下有学生，且不是末级组织机构，则加载下一级组织机构列表
					loadOrganizations(Integer.valueOf(secondLevelModel.record_list.get(position).O_ID), 2);
					secondLevelAdapter.selectedPosition = position;
					secondLevelAdapter.notifyDataSetChanged();

				}
				else {
					// 当前选择的组织机构下无学生，或者是末级组织机构，则隐藏第三级组织机构列表
					secondLevelAdapter.selectedPosition = position;
					secondLevelAdapter.notifyDataSetChanged();

					thirdLevelList.setVisibility(View.INVISIBLE);
					Toast.makeText(AddStundentsActivity.this,"无下级组织机构",Toast.LENGTH_SHORT).show();
				}
				// Every second-level click clears the third-level highlight, because the third
				// list either reloads or is hidden.
				thirdLevelAdapter.selectedPosition = -1;
				thirdLevelAdapter.notifyDataSetChanged();
				selectedLabel.setText("已选择：" + secondLevelModel.record_list.get(position).O_Name + "(" + secondLevelModel.record_list.get(position).StuCount +"人" + ")");
			}
		});
		secondLevelList = findViewById(R.id.level2_list);
		thirdLevelList = findViewById(R.id.level3_list);
		thirdLevelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedOrganizId = "-1";
				// The third level is the deepest, so a click here only records the selection and
				// never loads anything further.
				selectedOrganizId = thirdLevelModel.record_list.get(position).O_ID;
				if(thirdLevelModel.record_list.get(position).RowNo != null)
					selectedRowNo = thirdLevelModel.record_list.get(position).RowNo;
				thirdLevelAdapter.selectedPosition = position;
				thirdLevelAdapter.notifyDataSetChanged();
				selectedLabel.setText("已选择："+ thirdLevelModel.record_list.get(position).O_Name+"("+thirdLevelModel.record_list.get(position).StuCount+"人"+")");
			}
		});


	}

}
