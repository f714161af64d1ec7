/*
 * Lists organizations with each row's tap area hidden but still holding its space. A tap handler
 * on that area would post the organization's O_ID, with the user's id and token, to
 * SearchStudentListByOrganizId, using a host read from "user_info". On result "1" with students,
 * they are added to GlobalSetting's record list and OsceNowScanActivity is opened. Other results
 * show a failure toast, and "-99" leads to LoginActivity, so the context must be an Activity. The
 * highlight for selectedPosition is applied once after binding, for new and recycled rows alike.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.OrganizeListModle;
import com.tormeza.model.OrganizeListModle.recordList;
import com.tormeza.model.OrganizeStundentListModle;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.LoginActivity;
import com.velmelix.webview.OsceNow.OsceNowScanActivity;
import com.velmelix.webview.R;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.async.future.FutureCallback;
import app.scoring.ViewUtils;

import java.lang.reflect.Type;
import java.util.List;

public class StudentSelectAdapter extends BaseAdapter {
	
	/**
	 * Kept in the view tag so recycled rows reuse their child views.
	 */
	public class SelectHolder{
        public TextView nameView;
        public LinearLayout layout;
        public LinearLayout clickView;
    }

	/**
	 * Stays null until a non-null model arrives, and getCount reports 0 while it is null.
	 */
	public List<recordList> records;

    /**
     * Set from the parsed response only when the server returns result "1".
     */
    public OrganizeStundentListModle students;
    
    /**
     * The value -1 matches no index, so no row is highlighted until a caller sets this field and
     * redraws.
     */
    public int selectedPosition = -1;
    
	public LayoutInflater inflater = null;
	
	public Context context;
	
	public StudentSelectAdapter(Context context, OrganizeListModle oModel) {
		inflater = LayoutInflater.from(context);
		this.context = context;

        GlobalSetting setting = (GlobalSetting) context.getApplicationContext();

        if (oModel != null)
            records = oModel.record_list;
	}

    /**
     * The model must be non-null. The method replaces the list and redraws the rows.
     */
    public void setRecordList(OrganizeListModle oModel) {
        records = oModel.record_list;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		if(records==null)
			return 0;
		else
			return records.size();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        SelectHolder holder;

        if (convertView == null) {
            holder = new SelectHolder();
            // The row is inflated without a parent, so the XML root's layout parameters are not
            // applied.
            convertView = inflater.inflate(R.layout.scan_put_scene_list_item, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.put_item_name);
            holder.clickView = (LinearLayout) convertView.findViewById(R.id.put_item_username);
            // INVISIBLE hides the area but keeps its space in the row, unlike GONE, which removes
            // it from layout.
            holder.clickView.setVisibility(View.INVISIBLE);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_put_username);

            if (holder.layout != null)
                ViewUtils.adaptLayout(holder.layout, true);


            convertView.setTag(holder);

        } else {
            holder = (SelectHolder) convertView.getTag();
        }

        // This runs after both branches, so a recycled view gets the colour for its new position
        // on every bind.
        if ((selectedPosition == position)) {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.lightblue));
        } else {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.backwhitce));
        }

        // The label joins name and count, for example "Ward 3(12人)".
        holder.nameView.setText(records.get(position).O_Name + "(" + records.get(position).StuCount + "人)");

        // The final position is captured, and the listener is replaced on each bind so it targets
        // the row's current organization.
        holder.clickView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                StudentSelectAdapter adapter = StudentSelectAdapter.this;
                requestStudents(adapter, adapter.records.get(position).O_ID);
            }
        });

		return convertView;
	}

	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Static wrapper that forwards to the instance's loadStudents.
	 */
	public static void requestStudents(StudentSelectAdapter adapter, String organizId) {
        adapter.loadStudents(organizId);
    }

    /**
     * Returns immediately, since Ion sends the request asynchronously and the callback handles the
     * result. The URL is built from "ipPrefix" plus "ipconfig", each with a fallback.
     * getLoginInfo() must be non-null.
     */
    public final void loadStudents(String o_id) {
        SharedPreferences userPreferences = context.getSharedPreferences("user_info", context.MODE_PRIVATE);
        String URL = userPreferences.getString("ipPrefix", "http://")
                + userPreferences.getString("ipconfig", "203.0.113.10:8006")
                + "/AppDataInterface/ATE_Common.aspx/SearchStudentListByOrganizId";
        final GlobalSetting setting = (GlobalSetting) context.getApplicationContext();

        // Sends user id, organization id and token as form fields.
        Builders.Any.U rb2 = (Builders.Any.U) ((Builders.Any.B) Ion.with(context).load(URL))
                .setBodyParameter("user_Id", setting.getLoginInfo().U_ID)
                .setBodyParameter("organizId", o_id)
                .setBodyParameter("token", setting.getLoginInfo().token);
        rb2.asJsonObject().setCallback(new FutureCallback<JsonObject>() {

            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // A failed request or an empty body shows a toast and leaves all state unchanged.
                if (e != null || result == null) {
                    Toast.makeText(setting, "访问失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // "result" must exist in the response. Its text form is compared, so a number 1
                // and a string "1" both succeed.
                if (!result.get("result").getAsString().equals("1")) {
                    Toast.makeText(setting, "访问失败", Toast.LENGTH_SHORT).show();
                    // "-99" means the login has expired. The non-cancellable dialog's only button
                    // opens LoginActivity and finishes the current activity.
                    if (result.get("result").getAsString().equals("-99")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setMessage("用户登录已过期，请重新登录");
                        builder.setCancelable(false);
                        builder.setTitle("错误");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivity(intent);
                                ((Activity) context).finish();

                            }
                        });
                        builder.create().show();
                    }
                    return;
                }
                // An anonymous TypeToken gives Gson the model type to build.
                Type t = new TypeToken<OrganizeStundentListModle>() {
                }.getType();
                Gson gson = new Gson();

                setStudents(StudentSelectAdapter.this, gson.fromJson(result, t));
                // record_list must be present in the response, since its size is read directly.
                if(getStudents(StudentSelectAdapter.this).record_list.size()!=0){
                    // Appends to the shared GlobalSetting list rather than replacing it, so
                    // students accumulate across taps.
                    if (setting.getRecordList() != null)
                        setting.getRecordList().addAll(getStudents(StudentSelectAdapter.this).record_list);
                    else
                        setting.setRecordList(getStudents(StudentSelectAdapter.this).record_list);

                    // Starts the scanning activity with the integer extra "activity" set to 1.
                    Intent i = new Intent(context, OsceNowScanActivity.class);
                    i.putExtra("activity",1);
                    context.startActivity(i);
                }else {
                    Toast.makeText(setting, "当前组织机构无考生", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * Static read of the stored student response.
     */
    public static OrganizeStundentListModle getStudents(StudentSelectAdapter adapter) {
        return adapter.students;
    }

    /**
     * Assigns the response to the adapter and returns the same object.
     */
    public static OrganizeStundentListModle setStudents(StudentSelectAdapter adapter, OrganizeStundentListModle students) {
        adapter.students = students;
        return students;
    }

}
