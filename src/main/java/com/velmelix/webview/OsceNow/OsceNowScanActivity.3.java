package com.velmelix.webview.OsceNow;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.adapter.ScoreInputDialog;
import app.adapter.StudentListAdapter;
import app.database.DatabaseManager;
import app.score.AnimatedMessageDialog;
import app.scoring.AppUtils;
import app.scoring.ItemDeleteDialog;
import app.scoring.ScoreSheetDialog;
import com.google.gson.JsonObject;
import com.tormeza.model.CheckInfoModle;
import com.velmelix.webview.GlobalSetting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;


public class OsceNowScanActivity extends Activity implements View.OnClickListener, ScoreSheetDialog.OnSubmitListener, StudentListAdapter.SelectionListener, ScoreInputDialog.ScoreInputListener, ItemDeleteDialog.ItemDialogListener {
    public ImageView backIcon;
    public TextView countText;
    public EditText keywordInput;
    public LinearLayout buttonLayout;
    public LinearLayout contentLayout;
    public TextView anchorText;
    public TextView clearStudentText;
    public TextView clearMarkText;
    public TextView clearNumberText;
    public LocalBroadcastManager localBroadcastManager;

    public String checkId = "";
    public boolean isSearching = false;
    public boolean multiMode = true;
    public boolean nameChecked = true;

    public String studentId;

    public LinearLayout headerLayout;

    public TextView hintText;

    public TextView statusView;

    public LinearLayout footerLayout;

    public String numberText = "";

    public String currentGroupKey;

    public ListView recordListView;

    public int slideWidth;

    public TextView classCheckView;
    public TextView nameCheckView;
    public TextView countView2;

    public GlobalSetting globalSetting;

    public final void checkUserNameExists() {
        // Reset first so isSearching becomes true only after a confirmed match.
        isSearching = false;
        if (AppUtils.isNetworkAvailable(this)) {
            // Kept in a field so the async callback can dismiss it.
            loadingDialog = AnimatedMessageDialog.showLoading(this, "加载中", true, false, null);
            SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
            String serverAddress = preferences.getString("ipPrefix", "http://") +
                    preferences.getString("ipconfig", "203.0.113.10:8006");
            String endpoint = "/AppDataInterface/ATE_HandScore.aspx/CheckUserNameExists";
            String apiUrl = serverAddress + endpoint;

            ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(this).load(apiUrl))
                    .setBodyParameter("UserName", keywordInput.getText().toString().trim())
                    .setBodyParameter("token", globalSetting.getLoginInfo().token))
                    .asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception exception, JsonObject jsonObject) {
                            // Dismissed before any checks so the loading dialog closes on every
                            // outcome, including errors.
                            OsceNowScanActivity.getLoadingDialog(OsceNowScanActivity.this).dismiss();
                            if (exception != null) {
                                // On a request error the UI is left unchanged and no message is
                                // shown.
                                return;
                            }
                            String resultCode = jsonObject.get("result").getAsString();
                            // Any result other than "1" is ignored.
                            if (resultCode.equals("1")) {
                                String isExistStr = jsonObject.get("IsExist").getAsString();
                                // Only the exact string "true" counts as existing.
                                boolean userExists = isExistStr.equals("true");
                                if (userExists) {
                                    OsceNowScanActivity.setSearching(OsceNowScanActivity.this, true);
                                    OsceNowScanActivity.getHeaderLayout(OsceNowScanActivity.this).setVisibility(View.GONE);
                                    OsceNowScanActivity.getNumberEdit(OsceNowScanActivity.this).setText("");
                                    OsceNowScanActivity.getFooterLayout(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                                    OsceNowScanActivity.getStatusView(OsceNowScanActivity.this).setText(jsonObject.get("stu_Name").getAsString());
                                    // Caches the matched student: stu_Id, stu_Name and stu_No go
                                    // into studentId, numberText and currentGroupKey.
                                    studentId = jsonObject.get("stu_Id").getAsString();
                                    numberText = jsonObject.get("stu_Name").getAsString();
                                    currentGroupKey = jsonObject.get("stu_No").getAsString();
                                    OsceNowScanActivity.getCountView(OsceNowScanActivity.this).setText("匹配成功");
                                } else {
                                    OsceNowScanActivity.getHeaderLayout(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                                    OsceNowScanActivity.getFooterLayout(OsceNowScanActivity.this).setVisibility(View.GONE);
                                    OsceNowScanActivity.getCountView(OsceNowScanActivity.this).setText("此用户不存在\n请修改用户名或录入姓名创建新用户");
                                }
                            }
                        }
                    });
        } else {
            // No request is sent without a network connection.
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 根据保存的设置显示或隐藏班级、学号、姓名校验项
     */
    public final void applyCheckSettings() {

        SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);

        // contains() is checked first because getString defaults to null here and equals() would
        // throw. Values are stored as the strings "true"/"false", not booleans.
        if (sp.contains("classCheck")) {
            String classCheck = sp.getString("classCheck", null);
            if (classCheck.equals("true")) {
                classCheckView.setVisibility(View.VISIBLE);
            } else {
                classCheckView.setVisibility(View.GONE);
            }
        } else {
            // A missing classCheck hides the class field.
            classCheckView.setVisibility(View.GONE);
        }

        if (sp.contains("numCheck")) {
            String numCkeck = sp.getString("numCheck", null);
            if (numCkeck.equals("true")) {
                multiMode = true;
                countView2.setVisibility(View.VISIBLE);
            } else {
                multiMode = false;
                countView2.setVisibility(View.GONE);
            }
        } else {
            // A missing numCheck behaves like "true": multi mode on, field shown.
            multiMode = true;
            countView2.setVisibility(View.VISIBLE);
        }

        if (sp.contains("nameCheck")) {
            String nameCheck = sp.getString("nameCheck", null);
            if (nameCheck.equals("true")) {
                nameChecked = true;
                nameCheckView.setVisibility(View.VISIBLE);
            } else {
                nameChecked = false;
                nameCheckView.setVisibility(View.GONE);
            }
        } else {
            // A missing nameCheck behaves like "true".
            nameChecked = true;
            nameCheckView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 清除学生信息
     */
    public final void clearStudentInfo() {
        DatabaseManager manager = DatabaseManager.getInstance();
        final SQLiteDatabase db = manager.openDatabase();
        final String deleteCondition = "e_id =? " + " and es_id =? ";
        // Removes every row with e_id 0 and es_id -1, whatever the student.
        final String[] whereArgs = {"0", "-1"};
        db.delete("studentinfo", deleteCondition, whereArgs);
        // Each openDatabase here is paired with release, including after the delete.
        manager.release();
    }

    public final void deleteStudentInfo(String student_id) {
        DatabaseManager manager = DatabaseManager.getInstance();
        final SQLiteDatabase db = manager.openDatabase();
        final String deleteCondition = "e_id =? " + " and es_id =? " + " and student_id =? ";
        // An empty checkId falls back to "-1", the same es_id that clearStudentInfo clears. With
        // no check selected, only that bucket is touched.
        final String[] whereArgs = {"0", checkId.equals("")?"-1":checkId, student_id};
        db.delete("studentinfo", deleteCondition, whereArgs);
        manager.release();
    }

    public AnimatedMessageDialog loadingDialog;


    /**
     * Round-trips obj through Java serialization, so obj and everything it references must be
     * Serializable. A failure is caught and null is returned instead of throwing.
     */
    public Object deepCopy(Object obj) {
        Object objCopy = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            objCopy = ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return objCopy;
    }

    /**
     * 过滤掉已打分的用户
     *
     * @param list 用户列表
     * @return 过滤后的用户列表
     */
    public List<CheckInfoModle.User_List> filterUnsubmittedUsers(List<CheckInfoModle.User_List> list) {
        List<CheckInfoModle.User_List> filteredList = new ArrayList<>();
        // The entries are copied, so the returned users are independent of the caller's list. If
        // serialization fails the copy is null and size() below throws.
        List<CheckInfoModle.User_List> deepCopy = (List<CheckInfoModle.User_List>) deepCopy(list);
        for (int i = 0; i < deepCopy.size(); i++) {
            // Only users whose IsSubmitScore is exactly the string "0" are kept. The field must be
            // non-null.
            if (deepCopy.get(i).IsSubmitScore.equals("0")) {
                filteredList.add(deepCopy.get(i));
            }

        }

        return filteredList;
    }
    public ListView groupListView;

    public ImageView downloadIcon;

}
