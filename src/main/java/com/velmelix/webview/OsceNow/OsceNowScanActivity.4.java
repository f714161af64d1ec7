package com.velmelix.webview.OsceNow;

import app.adapter.ScoreInputDialog;
import app.adapter.StudentListAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.JsonObject;
import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.OrganizeStundentListModle;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.MyBroadcastReceiver;
import com.velmelix.webview.OsceNowScoresPreviousNextActivity;
import com.velmelix.webview.ScoreActivity;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import app.scoring.AppUtils;
import app.scoring.ItemDeleteDialog;
import app.scoring.ScoreSheetDialog;


/**
 * Scan screen for one exam check. Each scanned student is either collected into selectedUsers,
 * which an ItemDeleteDialog lists, or sent straight to scoring. Which one happens depends on
 * checkId, the "SelMsCount" extra and how many mark sheets are loaded.
 */
public class OsceNowScanActivity extends Activity implements View.OnClickListener, ScoreSheetDialog.OnSubmitListener, StudentListAdapter.SelectionListener, ScoreInputDialog.ScoreInputListener, ItemDeleteDialog.ItemDialogListener {
    public GlobalSetting globalSetting;
    public StudentListAdapter adapter;
    public TextView textView;
    public ImageView firstImage;
    public LinearLayout firstLayout;
    public LinearLayout secondLayout;
    public LinearLayout thirdLayout;
    public LinearLayout fourthLayout;
    public LinearLayout fifthLayout;
    public LinearLayout sixthLayout;
    public LinearLayout seventhLayout;
    public LinearLayout eighthLayout;
    public MyBroadcastReceiver broadcastReceiver;
    public LinearLayout ninthLayout;
    public LinearLayout tenthLayout;
    public ImageView secondImage;
    /**
     * Mark sheets used when a student is matched locally. This must be non-null before a scan
     * reaches the checkId branch, because its size is read there.
     */
    public List<MarkSheet.MarkData> markDataList2;
    public ImageView thirdImage;
    public int counter;
    public ItemDeleteDialog checkHelper;
    public ListView listView;
    /**
     * An empty checkId makes handleScan use the global record list; any other value makes it use
     * the adapter's student list.
     */
    public String checkId = "";
    /**
     * Each entry holds the keys "id", "name" and "num". Duplicates are found by comparing "id" as
     * a string, so handleScan never adds the same id twice.
     */
    public List<HashMap<String, Object>> selectedUsers = new ArrayList<>();
    /**
     * True until the first ItemDeleteDialog is shown; after that, scans refresh that dialog
     * instead of opening another. Once this is false, checkHelper must be non-null, because later
     * scans call updateItems on it.
     */
    public Boolean canClick = Boolean.TRUE;

    // Handles a scanned student: students already known locally are handled at once,
    // otherwise the server is asked whether the student id exists.
    public final void handleScan(String userId, String userName, String userNumber)
    {
        // With a check id, a student found in the adapter list is handled without a server round
        // trip. A student not found there falls through to the server check below.
        if (!this.checkId.equals("")) {
            // A null or empty adapter list also falls through to the server check.
            if ((this.adapter != null) && (this.adapter.getStudentList() != null) && (this.adapter.getStudentList().size() != 0)) {
                for (int i = 0; i < this.adapter.getStudentList().size(); i++) {
                    // Entries must be CheckInfoModle.User_List, or this cast throws. Only the
                    // first matching entry is acted on, because every path inside ends in return.
                    if (userId.equals(((CheckInfoModle.User_List)this.adapter.getStudentList().get(i)).U_ID))
                    {
                        GlobalSetting cusapp = (GlobalSetting)getApplication();
                        // "SelMsCount" must be present and numeric here, because Integer.valueOf
                        // throws NumberFormatException on null or non-digit text. A count of 1
                        // with a single mark sheet collects the student instead of opening a score
                        // screen.
                        if ((Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue() == 1) && (this.markDataList2.size() == 1))
                        {
                            if (this.selectedUsers.size() != 0) {
                                // The append runs only when j reaches the last index, after every
                                // stored id has been compared. Example: with 3 entries and a new
                                // id, j = 0 and 1 miss, j = 2 is the last index, so the item is
                                // appended once and the method returns.
                                for (int j = 0; j < this.selectedUsers.size(); j++) {
                                    if (((HashMap)this.selectedUsers.get(j)).get("id").toString().equals(userId))
                                    {
                                        // A repeat scan leaves the list unchanged and only
                                        // re-shows or refreshes the dialog, so the user sees who
                                        // is already collected.
                                        Toast.makeText(cusapp, "请勿重复扫码", Toast.LENGTH_LONG).show();
                                        // The first scan to get here opens the dialog and clears
                                        // canClick. Every later scan reuses checkHelper, so
                                        // dialogs do not stack.
                                        if (this.canClick.booleanValue()) {
                                            this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                            this.checkHelper.show();
                                            this.canClick = Boolean.valueOf(false);
                                        } else {
                                            this.checkHelper.updateItems(this.selectedUsers);
                                        }
                                        // This return is required. Without it the loop would go
                                        // on, and the last-index branch could append the duplicate
                                        // id.
                                        return;
                                    }
                                    else if (j == this.selectedUsers.size() - 1)
                                    {
                                        HashMap<String, Object> item = new HashMap<>();
                                        item.put("id", userId);
                                        item.put("name", userName);
                                        item.put("num", userNumber);
                                        // The item is added before the dialog is built or
                                        // refreshed, so the dialog always gets a list that
                                        // includes this student.
                                        this.selectedUsers.add(item);
                                        if (this.canClick.booleanValue()) {
                                            this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                            this.checkHelper.show();
                                            this.canClick = Boolean.valueOf(false);
                                        } else {
                                            this.checkHelper.updateItems(this.selectedUsers);
                                        }
                                        return;
                                    }
                                }
                            } else {
                                // The first student always opens a new dialog, whatever canClick
                                // holds.
                                HashMap<String, Object> item = new HashMap<>();
                                item.put("id", userId);
                                item.put("name", userName);
                                item.put("num", userNumber);
                                this.selectedUsers.add(item);
                                this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                this.checkHelper.show();
                                this.canClick = Boolean.valueOf(false);
                            }
                        }
                        else if ((Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue() == 1) && (this.markDataList2.size() == 1))
                        {
                            if (this.selectedUsers.size() != 0) {
                                for (int j = 0; j < this.selectedUsers.size(); j++) {
                                    if (((HashMap)this.selectedUsers.get(j)).get("id").toString().equals(userId))
                                    {
                                        Toast.makeText(cusapp, "请勿重复扫码", Toast.LENGTH_LONG).show();
                                        if (this.canClick.booleanValue()) {
                                            this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                            this.checkHelper.show();
                                            this.canClick = Boolean.valueOf(false);
                                        } else {
                                            this.checkHelper.updateItems(this.selectedUsers);
                                        }
                                        return;
                                    }
                                    else if (j == this.selectedUsers.size() - 1)
                                    {
                                      HashMap<String, Object> item = new HashMap<>();
                                      item.put("id", userId);
                                      item.put("name", userName);
                                      item.put("num", userNumber);
                                      this.selectedUsers.add(item);
                                      if (this.canClick.booleanValue()) {
                                        this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                        this.checkHelper.show();
                                        this.canClick = Boolean.valueOf(false);
                                      } else {
                                        this.checkHelper.updateItems(this.selectedUsers);
                                        }
                                      return;
                                    }
                                }
                            } else {
                                HashMap<String, Object> item = new HashMap<>();
                                item.put("id", userId);
                                item.put("name", userName);
                                item.put("num", userNumber);
                                this.selectedUsers.add(item);
                                this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                this.checkHelper.show();
                                this.canClick = Boolean.valueOf(false);
                            }
                        }
                        else if ((Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue() > 1) && (this.markDataList2.size() > 1) && (Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue() == this.markDataList2.size())) {
                            Intent intent = new Intent(this, OsceNowScoresPreviousNextActivity.class);
                            // The sheets reach the next screen through the application object, not
                            // the intent, so setMarkSheet must run before startActivity.
                            MarkSheet markSheet = new MarkSheet();
                            markSheet.mark_sheet_list = this.markDataList2;
                            cusapp.setMarkSheet(markSheet);
                            intent.putExtra("checkId", this.checkId);
                            intent.putExtra("userID", userId);
                            intent.putExtra("userName", userName);
                            intent.putExtra("userNumber", userNumber);
                            // Student_Count is forwarded unchanged; a missing extra is passed on
                            // as null.
                            intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                            startActivity(intent);
                        } else if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue() == 1)
                        {
                            // A count of 1 that did not match above still collects the student
                            // into selectedUsers, for example one selected sheet with three
                            // loaded.
                            if (this.selectedUsers.size() != 0) {
                                for (int j = 0; j < this.selectedUsers.size(); j++) {
                                  if (((HashMap)this.selectedUsers.get(j)).get("id").toString().equals(userId))
                                  {
                                    Toast.makeText(cusapp, "请勿重复扫码", Toast.LENGTH_LONG).show();
                                    if (this.canClick.booleanValue()) {
                                      this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                      this.checkHelper.show();
                                      this.canClick = Boolean.valueOf(false);
                                    } else {
                                      this.checkHelper.updateItems(this.selectedUsers);
                                    }
                                    return;
                                  } else if (j == this.selectedUsers.size() - 1)
                                  {
                                    HashMap<String, Object> item = new HashMap<>();
                                    item.put("id", userId);
                                    item.put("name", userName);
                                    item.put("num", userNumber);
                                    this.selectedUsers.add(item);
                                    if (this.canClick.booleanValue()) {
                                      this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                      this.checkHelper.show();
                                      this.canClick = Boolean.valueOf(false);
                                    } else {
                                        this.checkHelper.updateItems(this.selectedUsers);
                                    }
                                    return;
                                  }
                                }
                            } else {
                                HashMap<String, Object> item = new HashMap<>();
                                item.put("id", userId);
                                item.put("name", userName);
                                item.put("num", userNumber);
                                this.selectedUsers.add(item);
                                this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                this.checkHelper.show();
                                this.canClick = Boolean.valueOf(false);
                            }
                        } else {
                            // Fallback case, for example SelMsCount 2 with 3 loaded sheets, or a
                            // count of 0. The student is passed as one comma-joined string, such
                            // as "u1,name1,n1", plus the separate name and number.
                            new ScoreSheetDialog(this, this, this.markDataList2, this, userId + "," + userName + "," + userNumber, Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue(), userName, userNumber).show();
                        }
                      // A matched student never reaches the network request below, whichever
                      // branch ran.
                      return;
                    }
                }
            }
        } else if (this.globalSetting.getRecordList() != null) {
            for (int i = 0; i < this.globalSetting.getRecordList().size(); i++) {
                // Entries must be OrganizeStundentListModle.recordList, or this cast throws. On
                // this path a matched student is always collected, and mark-sheet counts are not
                // checked.
                if (userId.equals(((OrganizeStundentListModle.recordList)this.globalSetting.getRecordList().get(i)).U_ID)) {
                    GlobalSetting cusapp = (GlobalSetting)this.getApplication();
                    if (this.selectedUsers.size() != 0) {
                        for (int j = 0; j < this.selectedUsers.size(); ++j) {
                            if (((HashMap)this.selectedUsers.get(j)).get("id").toString().equals(userId)) {
                                Toast.makeText(cusapp, "请勿重复扫码", 1).show();
                                if (this.canClick) {
                                    this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                    this.checkHelper.show();
                                    this.canClick = false;
                                } else {
                                    this.checkHelper.updateItems(this.selectedUsers);
                                }
                                return;
                            } else if (j == this.selectedUsers.size() - 1) {
                                HashMap item = new HashMap();
                                item.put("id", userId);
                                item.put("name", userName);
                                item.put("num", userNumber);
                                this.selectedUsers.add(item);
                                if (this.canClick) {
                                    this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                                    this.checkHelper.show();
                                    this.canClick = false;
                                } else {
                                    this.checkHelper.updateItems(this.selectedUsers);
                                }
                                return;
                            }
                        }
                    } else {
                        HashMap item = new HashMap();
                        item.put("id", userId);
                        item.put("name", userName);
                        item.put("num", userNumber);
                        this.selectedUsers.add(item);
                        this.checkHelper = new ItemDeleteDialog(this, this, this.selectedUsers, this);
                        this.checkHelper.show();
                        this.canClick = false;
                    }
                    // Reached after the first-student branch. It ends the method, so a local match
                    // is never followed by a server lookup.
                    return;
                }
            }
        }

        // When offline, a notice is shown and the scan is dropped, not queued.
        if (!AppUtils.isNetworkAvailable(OsceNowScanActivity.this)) {
            AppUtils.showNotice("请检查网络是否连接", OsceNowScanActivity.this);
            return;
        }
        SharedPreferences userInfo = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        // With no saved server address, the scan is ignored silently and no toast is shown.
        if (!userInfo.contains("ipconfig")) {
            return;
        }
        String ipconfig = userInfo.getString("ipconfig", null);
        String ipPrefix = userInfo.getString("ipPrefix", "http://");

        String url = ipPrefix + ipconfig + "/AppDataInterface/ATE_HandScore.aspx" + "/CheckStudentIdExists";
        ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(OsceNowScanActivity.this)
                .load(url))
                .setBodyParameter("stu_Id", userId)
                .setBodyParameter("token", globalSetting.getLoginInfo().token))
                .asJsonObject()
                .setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                    // Runs when the reply arrives, after handleScan has returned. The check id and
                    // the selected list are read again at that point, so changes made while the
                    // request was pending decide the branch.
                    @Override
                    public void onCompleted(Exception e, JsonObject result)
                    {
                        // On a transport error the result is not read and nothing is added; the
                        // user has to scan again.
                        if (e != null)
                        {
                            Toast.makeText(globalSetting, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The reply must carry a "result" member; if it is missing, get() returns
                        // null and this line throws. Only the exact string "1" counts as an
                        // existing student, and every other value reaches the final else.
                        String resultCode = result.get("result").getAsString();
                        if (resultCode.equals("1"))
                        {
                            // Without a check id, a student confirmed by the server is only
                            // collected, as on the record-list path, and no score screen opens.
                            if (OsceNowScanActivity.getCheckId(OsceNowScanActivity.this).equals(""))
                            {
                                    if (getSelectedUsers(OsceNowScanActivity.this).size() != 0)
                                    {
                                        // Same last-index rule as the local path. With 2 entries
                                        // and a new id, j = 0 misses and j = 1 is the last index,
                                        // so the item is appended once and the callback returns.
                                        for (int j = 0; j < getSelectedUsers(OsceNowScanActivity.this).size(); j++)
                                        {
                                            if (((HashMap)getSelectedUsers(OsceNowScanActivity.this).get(j)).get("id").toString().equals(userId))
                                            {
                                                Toast.makeText(globalSetting, "请勿重复扫码", Toast.LENGTH_LONG).show();
                                                if (getVisibleFlag(OsceNowScanActivity.this).booleanValue())
                                                {
                                                    setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));
                                                    getUserSelectAdapter(OsceNowScanActivity.this).show();
                                                    setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                                }
                                                else
                                                {
                                                    getUserSelectAdapter(OsceNowScanActivity.this).updateItems(getSelectedUsers(OsceNowScanActivity.this));
                                                }
                                                // This return stops the later last-index check from
                                                // appending the duplicate id.
                                                return;
                                            }
                                            if (j == getSelectedUsers(OsceNowScanActivity.this).size() - 1)
                                            {
                                                HashMap<String, Object> item = new HashMap<>();
                                                item.put("id", userId);
                                                item.put("name", userName);
                                                item.put("num", userNumber);
                                                getSelectedUsers(OsceNowScanActivity.this).add(item);
                                                if (getVisibleFlag(OsceNowScanActivity.this).booleanValue())
                                                {
                                                    setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));
                                                    getUserSelectAdapter(OsceNowScanActivity.this).show();
                                                    setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                                }
                                                else
                                                {
                                                    getUserSelectAdapter(OsceNowScanActivity.this).updateItems(getSelectedUsers(OsceNowScanActivity.this));
                                                }
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    // With an empty list, the first student always gets a fresh
                                    // dialog, whatever the visible flag holds.
                                    HashMap<String,Object> item = new HashMap();
                                    item.put("id", userId);
                                    item.put("name", userName);
                                    item.put("num", userNumber);
                                    getSelectedUsers(OsceNowScanActivity.this).add(item);

                                    setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));
                                    getUserSelectAdapter(OsceNowScanActivity.this).show();
                                    setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));

                            }
                            else
                            {
                                // Without "SelMsCount", the choice rests on "Exam_Mode" and the
                                // number of mark sheets. "Exam_Mode" must then be present, because
                                // toString() on a null extra throws.
                                if (getIntent().getStringExtra("SelMsCount") == null)
                                {
                                    // In mode "0", one sheet opens ScoreActivity directly and more
                                    // sheets open the previous/next screen.
                                    if (getIntent().getStringExtra("Exam_Mode").toString().equals("0"))
                                    {
                                        if (getMarkSheets(OsceNowScanActivity.this).size() == 1)
                                        {
                                            Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                                            // A single sheet goes in the intent as Serializable,
                                            // unlike the multi-sheet case, which uses the
                                            // application object.
                                            intent.putExtra("infos", (Serializable)getMarkSheets(OsceNowScanActivity.this).get(0));
                                            intent.putExtra("infosOrMarkData", 3);
                                            intent.putExtra("userID", userId);
                                            intent.putExtra("userName", userName);
                                            intent.putExtra("userNumber", userNumber);
                                            intent.putExtra("checkId", OsceNowScanActivity.getCheckId(OsceNowScanActivity.this));
                                            // IsSign is forwarded only when the caller supplied
                                            // it.
                                            if (getIntent().getStringExtra("IsSign") != null) {
                                              intent.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                                            }
                                            intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                                            startActivity(intent);
                                        }
                                        else
                                        {
                                            Intent intent = new Intent(OsceNowScanActivity.this, OsceNowScoresPreviousNextActivity.class);
                                            MarkSheet markSheet = new MarkSheet();
                                            markSheet.mark_sheet_list = getMarkSheets(OsceNowScanActivity.this);
                                            // As on the local path, the sheets must be stored on
                                            // globalSetting before startActivity.
                                            globalSetting.setMarkSheet(markSheet);
                                            intent.putExtra("checkId", OsceNowScanActivity.getCheckId(OsceNowScanActivity.this));
                                            intent.putExtra("userID", userId);
                                            intent.putExtra("userName", userName);
                                            intent.putExtra("userNumber", userNumber);
                                            intent.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                                            startActivity(intent);
                                        }

                                    }
                                  else if (getMarkSheets(OsceNowScanActivity.this).size() == 1)
                                        {
                                            // In any mode other than "0", one sheet opens
                                            // ScoreActivity and otherwise the ScoreSheetDialog is
                                            // used. This mode never opens the previous/next
                                            // screen.
                                            Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                                            intent.putExtra("infos", (Serializable)getMarkSheets(OsceNowScanActivity.this).get(0));
                                            intent.putExtra("infosOrMarkData", 3);
                                            intent.putExtra("userID", userId);
                                            intent.putExtra("userName", userName);
                                            intent.putExtra("userNumber", userNumber);
                                            intent.putExtra("checkId", OsceNowScanActivity.getCheckId(OsceNowScanActivity.this));
                                            if (getIntent().getStringExtra("IsSign") != null) {
                                              intent.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                                            }
                                            intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                                            startActivity(intent);
                                        }
                                  else {
                                          // This call leaves out the selected-count argument,
                                          // because the intent supplied none.
                                          new ScoreSheetDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getMarkSheets(OsceNowScanActivity.this), OsceNowScanActivity.this, userId + "," + userName + "," + userNumber, userName, userNumber).show();
                                        }

                                }
                              else if ((Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue() == 1) && (getMarkSheets(OsceNowScanActivity.this).size() == 1))
                                {
                                    if (getSelectedUsers(OsceNowScanActivity.this).size() != 0)
                                    {
                                        for (int j = 0; j < getSelectedUsers(OsceNowScanActivity.this).size(); j++)
                                        {
                                            if (((HashMap)getSelectedUsers(OsceNowScanActivity.this).get(j)).get("id").toString().equals(userId))
                                            {
                                                Toast.makeText(globalSetting, "请勿重复扫码", Toast.LENGTH_LONG).show();
                                                if (getVisibleFlag(OsceNowScanActivity.this).booleanValue())
                                                {
                                                    setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));
                                                    getUserSelectAdapter(OsceNowScanActivity.this).show();
                                                    setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                                }
                                                else
                                                {
                                                    getUserSelectAdapter(OsceNowScanActivity.this).updateItems(getSelectedUsers(OsceNowScanActivity.this));
                                                }
                                                return;
                                            }
                                            else if (j == getSelectedUsers(OsceNowScanActivity.this).size() - 1)
                                            {
                                                HashMap<String,Object> item = new HashMap();
                                                item.put("id", userId);
                                                item.put("name", userName);
                                                item.put("num", userNumber);
                                                getSelectedUsers(OsceNowScanActivity.this).add(item);
                                                if (getVisibleFlag(OsceNowScanActivity.this).booleanValue())
                                                {

                                                    setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));

                                                    getUserSelectAdapter(OsceNowScanActivity.this).show();
                                                    setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                                }
                                                else
                                                {
                                                    getUserSelectAdapter(OsceNowScanActivity.this).updateItems(getSelectedUsers(OsceNowScanActivity.this));
                                                }
                                                return;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        HashMap<String,Object> item = new HashMap();
                                        item.put("id", userId);
                                        item.put("name", userName);
                                        item.put("num", userNumber);
                                        getSelectedUsers(OsceNowScanActivity.this).add(item);

                                        setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));
                                        getUserSelectAdapter(OsceNowScanActivity.this).show();
                                        setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                    }
                                }
                              else if ((Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue() == 1) && (getMarkSheets(OsceNowScanActivity.this).size() == 1))
                                {
                                    if (getSelectedUsers(OsceNowScanActivity.this).size() != 0)
                                    {
                                        for (int j = 0; j < getSelectedUsers(OsceNowScanActivity.this).size(); j++)
                                        {
                                            if (((HashMap)getSelectedUsers(OsceNowScanActivity.this).get(j)).get("id").toString().equals(userId))
                                            {
                                                Toast.makeText(globalSetting, "请勿重复扫码", Toast.LENGTH_LONG).show();
                                                if (getVisibleFlag(OsceNowScanActivity.this).booleanValue())
                                                {
                                                    setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));
                                                    getUserSelectAdapter(OsceNowScanActivity.this).show();
                                                    setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                                }
                                                else
                                                {
                                                    getUserSelectAdapter(OsceNowScanActivity.this).updateItems(getSelectedUsers(OsceNowScanActivity.this));
                                                }
                                                return;
                                            }
                                            else if (j == getSelectedUsers(OsceNowScanActivity.this).size() - 1)
                                            {
                                                HashMap<String,Object> item = new HashMap();
                                                item.put("id", userId);
                                                item.put("name", userName);
                                                item.put("num", userNumber);
                                                getSelectedUsers(OsceNowScanActivity.this).add(item);
                                                if (getVisibleFlag(OsceNowScanActivity.this).booleanValue())
                                                {

                                                    setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));
                                                    getUserSelectAdapter(OsceNowScanActivity.this).show();
                                                    setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                                }
                                                else
                                                {
                                                    getUserSelectAdapter(OsceNowScanActivity.this).updateItems(getSelectedUsers(OsceNowScanActivity.this));
                                                }
                                                return;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        HashMap<String,Object> item = new HashMap();
                                        item.put("id", userId);
                                        item.put("name", userName);
                                        item.put("num", userNumber);
                                        getSelectedUsers(OsceNowScanActivity.this).add(item);

                                        setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));

                                        getUserSelectAdapter(OsceNowScanActivity.this).show();
                                        setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                    }
                                }
                              else if ((Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue() > 1) && (getMarkSheets(OsceNowScanActivity.this).size() > 1) && (Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue() == getMarkSheets(OsceNowScanActivity.this).size()))
                                    {
                                        // A count above 1 that equals the sheet count exactly
                                        // moves scoring to the previous/next screen, for example 3
                                        // selected and 3 loaded.
                                        Intent intent = new Intent(OsceNowScanActivity.this, OsceNowScoresPreviousNextActivity.class);
                                        MarkSheet markSheet = new MarkSheet();
                                        markSheet.mark_sheet_list = getMarkSheets(OsceNowScanActivity.this);
                                        globalSetting.setMarkSheet(markSheet);
                                        intent.putExtra("checkId", OsceNowScanActivity.getCheckId(OsceNowScanActivity.this));
                                        intent.putExtra("userID", userId);
                                        intent.putExtra("userName", userName);
                                        intent.putExtra("userNumber", userNumber);
                                        intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                                        startActivity(intent);
                                }
                                   else if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue() == 1)
                                    {
                                        if (getSelectedUsers(OsceNowScanActivity.this).size() != 0)
                                        {
                                            for (int k = 0; k < getSelectedUsers(OsceNowScanActivity.this).size(); k++)
                                            {
                                                if (((HashMap)getSelectedUsers(OsceNowScanActivity.this).get(k)).get("id").toString().equals(userId))
                                                {
                                                    Toast.makeText(globalSetting, "请勿重复扫码", Toast.LENGTH_LONG).show();
                                                    if (getVisibleFlag(OsceNowScanActivity.this).booleanValue())
                                                    {
                                                        setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));
                                                        getUserSelectAdapter(OsceNowScanActivity.this).show();
                                                        setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                                    }
                                                    else
                                                    {
                                                        getUserSelectAdapter(OsceNowScanActivity.this).updateItems(getSelectedUsers(OsceNowScanActivity.this));
                                                    }
                                                    return;
                                                }
                                                else if (k == getSelectedUsers(OsceNowScanActivity.this).size() - 1)
                                                {
                                                    HashMap<String,Object> item = new HashMap();
                                                    item.put("id", userId);
                                                    item.put("name", userName);
                                                    item.put("num", userNumber);
                                                    getSelectedUsers(OsceNowScanActivity.this).add(item);
                                                    if (getVisibleFlag(OsceNowScanActivity.this).booleanValue())
                                                    {

                                                        setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));

                                                        getUserSelectAdapter(OsceNowScanActivity.this).show();
                                                        setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                                    }
                                                    else
                                                    {
                                                        getUserSelectAdapter(OsceNowScanActivity.this).updateItems(getSelectedUsers(OsceNowScanActivity.this));
                                                    }
                                                    return;
                                                }
                                            }
                                        }
                                        else
                                        {
                                            HashMap<String,Object> item = new HashMap();
                                            item.put("id", userId);
                                            item.put("name", userName);
                                            item.put("num", userNumber);
                                            getSelectedUsers(OsceNowScanActivity.this).add(item);

                                            setUserSelectAdapter(OsceNowScanActivity.this, new ItemDeleteDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getSelectedUsers(OsceNowScanActivity.this), OsceNowScanActivity.this));

                                            getUserSelectAdapter(OsceNowScanActivity.this).show();
                                            setVisibleFlag(OsceNowScanActivity.this, Boolean.valueOf(false));
                                        }
                                    }
                                else {
                                        // Fallback for counts that fit no branch above, for
                                        // example 2 selected with 4 loaded, or a count of 0.
                                        new ScoreSheetDialog(OsceNowScanActivity.this, OsceNowScanActivity.this, getMarkSheets(OsceNowScanActivity.this), OsceNowScanActivity.this, userId + "," + userName + "," + userNumber, Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue(), userName, userNumber).show();
                                    }

                            }
                        }
                        else
                        {
                            // Any result other than "1" means the id is unknown, so nothing is
                            // added and no screen opens.
                            Toast.makeText(OsceNowScanActivity.this, "当前系统无此人员", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

}
