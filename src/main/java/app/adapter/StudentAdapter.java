/*
 * Lists organizations with a visible tap area on each row. A tap posts that row's O_ID, together
 * with the logged-in user's id and token, to SearchStudentListByOrganizId on a host read from the
 * "user_info" preferences. When the result is "1" and the student list is non-empty, the students
 * are added to the record list held by the GlobalSetting application and OsceNowScanActivity is
 * opened; an empty list shows a toast. Any other result shows a failure toast. A result of "-99"
 * also opens a dialog that leads to LoginActivity and finishes the current activity, so the
 * adapter's context must be an Activity. The parsed response is kept in the students field.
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

public class StudentAdapter extends BaseAdapter {


    /**
     * Caches the row's child views in the view tag so recycled rows skip the lookups.
     */
    public class StudentHolder {
        public TextView nameView;
        public LinearLayout layout;
        public LinearLayout clickView;
    }

    /**
     * Stays null until a non-null model is supplied, and getCount then reports 0.
     */
    public List<recordList> records;

    /**
     * Holds the last parsed student response, which is set only when the server returns result
     * "1".
     */
    public OrganizeStundentListModle students;

    /**
     * The value -1 matches no row, so nothing is highlighted until a caller sets this field and
     * redraws.
     */
    public int selectedPosition = -1;

    public LayoutInflater inflater = null;

    public Context context;

    public StudentAdapter(Context context2, OrganizeListModle oModel) {
        inflater = LayoutInflater.from(context2);
        context = context2;

        GlobalSetting setting = (GlobalSetting) context2.getApplicationContext();

        if (oModel != null)
            records = oModel.record_list;
    }

    /**
     * The model must be non-null. The method swaps the list and redraws the visible rows.
     */
    public void setRecordList(OrganizeListModle oModel) {
        records = oModel.record_list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (records == null)
            return 0;
        else
            return records.size();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StudentHolder holder;

        if (convertView == null) {
            holder = new StudentHolder();
            // The row is inflated without a parent, so the root's XML layout parameters are
            // dropped, which is why the lint warning is suppressed.
            convertView = inflater.inflate(R.layout.scan_put_scene_list_item, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.put_item_name);
            holder.clickView = (LinearLayout) convertView.findViewById(R.id.put_item_username);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_put_username);

            if (holder.layout != null)
                ViewUtils.adaptLayout(holder.layout, true);

            // A new selected row gets lightblue, as does a recycled one below.
            if ((selectedPosition == position)) {
                holder.layout.setBackgroundColor(context.getResources().getColor(R.color.lightblue));
            } else {
                holder.layout.setBackgroundColor(context.getResources().getColor(R.color.backwhitce));
            }

            convertView.setTag(holder);

        } else {
            holder = (StudentHolder) convertView.getTag();

            if ((selectedPosition == position)) {
                holder.layout.setBackgroundColor(context.getResources().getColor(R.color.lightblue));
            } else {
                holder.layout.setBackgroundColor(context.getResources().getColor(R.color.backwhitce));
            }
        }

        // Shows the name and count, for example "Ward 3(12人)" for StuCount 12.
        holder.nameView.setText(records.get(position).O_Name + "(" + records.get(position).StuCount + "人)");

        // position is captured as final and the listener is replaced on every bind, so a recycled
        // view always loads the organization at its current index.
        holder.clickView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                StudentAdapter adapter = StudentAdapter.this;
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
     * Static entry point that only forwards to the adapter's own loadStudents.
     */
    public static void requestStudents(StudentAdapter adapter, String organizId) {
        adapter.loadStudents(organizId);
    }


    /**
     * Returns at once, because Ion runs the request asynchronously and every outcome is handled in
     * the callback. The scheme comes from "ipPrefix" and the host and port from "ipconfig", each
     * with a built-in fallback. setting.getLoginInfo() must be non-null.
     */
    public final void loadStudents(String o_id) {
        SharedPreferences userPreferences = context.getSharedPreferences("user_info", context.MODE_PRIVATE);
        String URL = userPreferences.getString("ipPrefix", "http://")
                + userPreferences.getString("ipconfig", "203.0.113.10:8006")
                + "/AppDataInterface/ATE_Common.aspx/SearchStudentListByOrganizId";
        final GlobalSetting setting = (GlobalSetting) context.getApplicationContext();

        // Each setBodyParameter adds a form field. Together the fields carry the user id, the
        // organization id and the session token.
        Builders.Any.U rb2 = (Builders.Any.U) ((Builders.Any.B) Ion.with(context).load(URL))
                .setBodyParameter("user_Id", setting.getLoginInfo().U_ID)
                .setBodyParameter("organizId", o_id)
                .setBodyParameter("token", setting.getLoginInfo().token);
        rb2.asJsonObject().setCallback(new FutureCallback<JsonObject>() {

            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // A network or parse failure, or an empty body, ends with a toast and leaves
                // students and GlobalSetting unchanged.
                if (e != null || result == null) {
                    Toast.makeText(setting, "访问失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The response must contain "result". It is compared as text, so both a JSON
                // number 1 and a string "1" pass.
                if (!result.get("result").getAsString().equals("1")) {
                    Toast.makeText(setting, "访问失败", Toast.LENGTH_SHORT).show();
                    // "-99" marks an expired login. The dialog cannot be cancelled, so its only
                    // way out is the button that opens LoginActivity and finishes the current
                    // activity.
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
                // An anonymous TypeToken subclass gives Gson the model type to build from the JSON
                // object.
                Type t = new TypeToken<OrganizeStundentListModle>() {
                }.getType();
                Gson gson = new Gson();

                setStudents(StudentAdapter.this, gson.fromJson(result, t));
                // The response must contain record_list, since its size is read without a null
                // check.
                if(getStudents(StudentAdapter.this).record_list.size()!=0){
                    // Students are appended to the list shared through GlobalSetting rather than
                    // replacing it, so tapping the same organization twice adds its students
                    // twice.
                    if (setting.getRecordList() != null)
                        setting.getRecordList().addAll(getStudents(StudentAdapter.this).record_list);
                    else
                        setting.setRecordList(getStudents(StudentAdapter.this).record_list);

                    // Passes the integer extra "activity" with value 1 to the scanning activity.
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
     * Static read of the adapter's last parsed student response.
     */
    public static OrganizeStundentListModle getStudents(StudentAdapter adapter) {
        return adapter.students;
    }

    /**
     * Stores the response on the adapter and returns the same object.
     */
    public static OrganizeStundentListModle setStudents(StudentAdapter adapter, OrganizeStundentListModle students) {
        adapter.students = students;
        return students;
    }

}
