package com.velmelix.webview.OsceNow;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import app.adapter.ScoreInputDialog;
import app.adapter.StudentListAdapter;
import app.scoring.ItemDeleteDialog;
import app.scoring.PathUtils;
import app.scoring.ScoreSheetDialog;
import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.CheckInfoModle.User_List;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.MarkSheet.MarkData;
import com.tormeza.model.OrganizeStundentListModle.recordList;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.OsceNowScoresPreviousNextActivity;
import com.velmelix.webview.ScoreActivity;
import com.velmelix.webview.ScoreForGroupNewActivity;
import com.velmelix.webview.CaptureActivity;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OsceNowScanActivity extends Activity implements View.OnClickListener, ScoreSheetDialog.OnSubmitListener, StudentListAdapter.SelectionListener, ScoreInputDialog.ScoreInputListener, ItemDeleteDialog.ItemDialogListener {
    public LinearLayout buttonLayout, buttonLayout2,
            headerLayout, contentLayout2, bodyContainer;

    public ItemDeleteDialog checkHelper;
    /**
     * This static list is shared by every instance of this activity. Locals named markDataList in
     * the scoring branches shadow it, so those branches never touch this field.
     */
    public static List<HashMap<String, Object>> markDataList;
    public ScoreInputDialog scoreInputDialog;
    public  List<CheckInfoModle.User_List> userList;
    public EditText groupSizeEdit;
    public GridView gridView;
    public StudentListAdapter adapter;
    public List<MarkData> markDataList2;
    public boolean checkScoreMode = false;
    public String checkId = "";
    /**
     * Each map must hold non-null "id", "name" and "num" entries, because every reader calls
     * toString() on them.
     */
    public List<HashMap<String, Object>> selectedUsers = new ArrayList<HashMap<String, Object>>();
    public Boolean canClick = true, groupCheckEnabled = flagX = false;
    public GlobalSetting globalSetting;
    public TextView clearStudentText;
    public TextView titleText, pendingCountText;

    @Override
	public void onTabClick(int position) {
        if (position == 1) {
            if (!checkScoreMode) {
                if (selectedUsers.size() == 1) {
                    Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                    // Only the cached entry whose ScoreInfo_ID equals
                    // globalSetting.getStudentName() is used. If none matches, no activity starts
                    // and selectedUsers keeps its contents.
                    for (int i = 0; i < globalSetting.getCacheMaps().size(); i++) {
                        if (globalSetting.getCacheMaps().get(i).get("ScoreInfo_ID").toString().equals(globalSetting.getStudentName())) {
                            intent.putExtra("infos", (MarkSheet.MarkData) globalSetting.getCacheMaps().get(i).get("marksheet"));
                            intent.putExtra("infosOrMarkData", 3);
                            intent.putExtra("userID", selectedUsers.get(0).get("id").toString());
                            intent.putExtra("userName", selectedUsers.get(0).get("name").toString());
                            intent.putExtra("userNumber", selectedUsers.get(0).get("num").toString());
                            startActivity(intent);
                            // Clearing after startActivity makes the next selection begin empty.
                            // The break stops at the first match.
                            selectedUsers.clear();
                            break;
                        }
                    }
                } else {
                    // There is no break here, so when several cache entries match, the last one is
                    // the sheet left in globalSetting.
                    for (int i = 0; i < globalSetting.getCacheMaps().size(); i++) {
                        if (globalSetting.getCacheMaps().get(i).get("ScoreInfo_ID").toString().equals(globalSetting.getStudentName())) {
                            MarkSheet temp = new MarkSheet();
                            List<MarkData> markDataList = new ArrayList<MarkData>();
                            markDataList.add((MarkData) globalSetting.getCacheMaps().get(i).get("marksheet"));
                            temp.mark_sheet_list = markDataList;
                            globalSetting.setMarkSheet(temp);
                        }
                    }
                    //多人多项目评分新增页面
                    Intent intent = new Intent(OsceNowScanActivity.this, ScoreForGroupNewActivity.class);
                    intent.putExtra("position", 0);
                    List<recordList> contentList = new ArrayList<recordList>();
                    for (int i = 0; i < selectedUsers.size(); i++) {
                        recordList user = new recordList();
                        user.U_ID = selectedUsers.get(i).get("id").toString();
                        user.U_TrueName = selectedUsers.get(i).get("name").toString();
                        user.U_Name = selectedUsers.get(i).get("num").toString();
                        contentList.add(user);
                    }
                    intent.putExtra("data", (Serializable) contentList);
                    // position is always 1 in this branch.
                    intent.putExtra("select", position);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    selectedUsers.clear();
                }
            } else {
                // SelMsCount must arrive as a decimal string. If it is missing or not numeric,
                // Integer.valueOf throws NumberFormatException.
                if (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && markDataList2.size() == 1) {
                    //打分弹框选择了1个项目,本次实操有1个评分项目
                    if (selectedUsers.size() == 1) {//选择了一个学生
                        Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                        intent.putExtra("infos", markDataList2.get(0));
                        intent.putExtra("infosOrMarkData", 3);
                        intent.putExtra("userID", selectedUsers.get(0).get("id").toString());
                        intent.putExtra("userName", selectedUsers.get(0).get("name").toString());
                        intent.putExtra("userNumber", selectedUsers.get(0).get("num").toString());
                        intent.putExtra("checkId", checkId);
                        // IsSign is forwarded only when the launching intent supplied it.
                        if (getIntent().getStringExtra("IsSign") != null)
                            intent.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                        intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                        startActivity(intent);
                        selectedUsers.clear();
                    } else {
                        MarkSheet temp = new MarkSheet();
                        List<MarkData> markDataList = new ArrayList<MarkData>();
                        markDataList.add(markDataList2.get(0));
                        temp.mark_sheet_list = markDataList;
                        globalSetting.setMarkSheet(temp);
                        //多人多项目评分新增页面
                        Intent intent = new Intent(OsceNowScanActivity.this, ScoreForGroupNewActivity.class);
                        intent.putExtra("position", 0);
                        List<User_List> contentList = new ArrayList<User_List>();
                        for (int i = 0; i < selectedUsers.size(); i++) {
                            User_List user = new User_List();
                            user.U_ID = selectedUsers.get(i).get("id").toString();
                            user.U_TrueName = selectedUsers.get(i).get("name").toString();
                            user.U_Name = selectedUsers.get(i).get("num").toString();
                            contentList.add(user);
                        }
                        intent.putExtra("data", (Serializable) contentList);
                        intent.putExtra("type", 1);
                        intent.putExtra("checkId", checkId);
                        intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                        startActivity(intent);
                        selectedUsers.clear();
                    }
                } else if ((Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == 1 && markDataList2.size() == 1)
                        || (Integer.valueOf(getIntent().getStringExtra("SelMsCount")) > 1 && markDataList2.size() > 1 && Integer.valueOf(getIntent().getStringExtra("SelMsCount")) == markDataList2.size())) {
                } else {
                    //选择多个学生多个项目
                    if (selectedUsers.size() == 1) {//选择了一个学生
                        // Packs the chosen student as "id,name,num". onSubmit splits it back by
                        // comma.
                        new ScoreSheetDialog(OsceNowScanActivity.this, this, markDataList2, this,
                                selectedUsers.get(0).get("id").toString() + "," + selectedUsers.get(0).get("name").toString() + "," + selectedUsers.get(0).get("num").toString(),
                                Integer.valueOf(getIntent().getStringExtra("SelMsCount")), selectedUsers.get(0).get("name").toString(),
                                selectedUsers.get(0).get("num").toString()).show();
                    } else {
                        List<String> list = new ArrayList<String>();
                        String userNamee = "";
                        String userNumberr = "";
                        for (int i = 0; i < selectedUsers.size(); i++) {
                            userNamee = userNamee.equals("") ? selectedUsers.get(i).get("name").toString() : userNamee + "," + selectedUsers.get(i).get("name").toString();
                            userNumberr = userNumberr.equals("") ? selectedUsers.get(i).get("num").toString() : userNumberr + "," + selectedUsers.get(i).get("num").toString();
                        }
                        // "-1" tells onSubmit that the students are those in selectedUsers, not
                        // one adapter row. The names and numbers are joined with commas for
                        // display, for example "A,B" and "1,2".
                        new ScoreSheetDialog(OsceNowScanActivity.this, this, markDataList2, this, "-1", Integer.valueOf(getIntent().getStringExtra("SelMsCount")), userNamee, userNumberr).show();
                    }
                }
            }
            // The helper is closed and clicks are re-enabled after every scoring route in this
            // branch, including the dialog paths.
            checkHelper.dismiss();
            canClick = true;
        } else if (position == 0) {
            // Both camera and storage permissions are requested with code 333. The scanner starts
            // only when they are already granted and the camera is usable.
            String[] mPermissionList = {android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (PathUtils.requestPermissions(this, mPermissionList, 333)) {
                if (PathUtils.canUseCamera()) {
                    // Ignores repeated taps so the scanner is not launched twice.
                    if (isRapidClick()) {
                        return;
                    }
                    Intent intent = new Intent(this, CaptureActivity.class);
                    // The scan result comes back with request code 1.
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(globalSetting, "请到系统设置页面开启摄像头权限！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Type 0 closes the helper only when no student is selected. Type -1 only re-enables clicking.
     */
    @Override
    public void onDismiss2(int type) {
        if (type == 0 && selectedUsers.size() == 0) {
            checkHelper.dismiss();
            canClick = true;
        } else if (type == -1) {
            canClick = true;
        }
    }

    //获取项目选择情况之后的回调方法
    @Override
    public void onSubmit(String position, String userPositionId) {
        // userPositionId carries one of four forms: "-3" when scoring is opened from item details,
        // "-1" when several students were chosen before the dialog, "id,name,num" for a single
        // chosen student, or else a decimal index into adapter.getUsers(). Here the student is a
        // placeholder whose user ID is "-1".
        if (userPositionId.equals("-3")) {//项目详情点击评分,跳转评分页面
            // position is either one index into markDataList2 or a comma-separated list of
            // indexes. For example, "2,0" builds a sheet list of [markDataList2[2],
            // markDataList2[0]] in that order.
            if (!position.contains(",")) {
                Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                intent.putExtra("infos", markDataList2.get(Integer.valueOf(position)));
                intent.putExtra("infosOrMarkData", 3);
                intent.putExtra("userID", "-1");
                intent.putExtra("userName", "张三");
                intent.putExtra("userNumber", "zhangsan");
                startActivity(intent);
            } else {
                Intent intent = new Intent(OsceNowScanActivity.this, OsceNowScoresPreviousNextActivity.class);
                MarkSheet temp = new MarkSheet();
                temp.mark_sheet_list = new ArrayList<MarkSheet.MarkData>();
                String[] pp = position.split(",");
                for (int i = 0; i < pp.length; i++) {
                    temp.mark_sheet_list.add(markDataList2.get(Integer.valueOf(pp[i])));
                }
                globalSetting.setMarkSheet(temp);
                intent.putExtra("userID", "-1");
                intent.putExtra("userName", "张三");
                intent.putExtra("userNumber", "zhangsan");
                startActivity(intent);
            }
        } else {//获取到项目选择情况之后点击提交按钮触发此方法,跳转到评分页面
            // No comma means userPositionId is "-1" or a plain index. The comma form is handled in
            // the else branch below.
            if (!userPositionId.contains(",")) {//单个选择
                if (!position.contains(",")) {//一个学生一个项目
                    // "-1" is the marker passed to ScoreSheetDialog when several students were
                    // selected. Any other value here is a row index into adapter.getUsers().
                    if (!userPositionId.equals("-1")) {//单个学生点击评分打开的评分项目选择对话框
                        if (!groupCheckEnabled) {//没有使用分组
                            Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                            intent.putExtra("infos", markDataList2.get(Integer.valueOf(position)));
                            intent.putExtra("infosOrMarkData", 3);
                            intent.putExtra("userID", adapter.getUsers().get(Integer.valueOf(userPositionId)).U_ID);
                            intent.putExtra("userName", adapter.getUsers().get(Integer.valueOf(userPositionId)).U_TrueName);
                            intent.putExtra("userNumber", adapter.getUsers().get(Integer.valueOf(userPositionId)).U_Name);
                            intent.putExtra("deletePosition", userPositionId);
                            intent.putExtra("checkId", checkId);
                            if (getIntent().getStringExtra("IsSign") != null)
                                intent.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                            intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                            startActivity(intent);
                        } else {//使用了分组
                            // In group mode the chosen students come from adapter.selectedIds, not
                            // selectedUsers.
                            if (adapter.selectedIds.size() == 1) {//单个分组中只有1个学生
                                Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                                intent.putExtra("infos", markDataList2.get(Integer.valueOf(position)));
                                intent.putExtra("infosOrMarkData", 3);
                                // There is no break, so if several entries share the ID, the last
                                // one fills the extras.
                                for (int i = 0; i < userList.size(); i++) {
                                    if (userList.get(i).U_ID.equals(adapter.selectedIds.get(0))) {
                                        intent.putExtra("userID", userList.get(i).U_ID);
                                        intent.putExtra("userName", userList.get(i).U_TrueName);
                                        intent.putExtra("userNumber", userList.get(i).U_Name);
                                    }
                                }
                                intent.putExtra("deletePosition", userPositionId);
                                intent.putExtra("checkId", checkId);
                                if (getIntent().getStringExtra("IsSign") != null)
                                    intent.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                                intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                                startActivity(intent);
                            } else {//单个分组中有多个学生
                                MarkSheet temp = new MarkSheet();
                                List<MarkData> markDataList = new ArrayList<MarkData>();
                                markDataList.add(markDataList2.get(Integer.valueOf(position)));
                                temp.mark_sheet_list = markDataList;
                                globalSetting.setMarkSheet(temp);
                                //多人一个项目评分新增页面
                                Intent intent = new Intent(OsceNowScanActivity.this, ScoreForGroupNewActivity.class);
                                intent.putExtra("position", 0);
                                List<User_List> contentList = new ArrayList<User_List>();
                                // The outer loop keeps the order of selectedIds. A U_ID appearing
                                // twice in userList is added twice.
                                for (int i = 0; i < adapter.selectedIds.size(); i++) {
                                    for (int j = 0; j < userList.size(); j++) {
                                        if (adapter.selectedIds.get(i).equals(userList.get(j).U_ID)) {
                                            contentList.add(userList.get(j));
                                        }
                                    }
                                }
                                intent.putExtra("data", (Serializable) contentList);
                                intent.putExtra("select", userPositionId);
                                intent.putExtra("type", 1);
                                intent.putExtra("checkId", checkId);
                                startActivity(intent);
                            }
                        }
                    } else {//多个学生选择多个项目,没有选择学生的打开的评分项目选择对话框
                        MarkSheet temp = new MarkSheet();
                        List<MarkData> markDataList = new ArrayList<MarkData>();
                        markDataList.add(markDataList2.get(Integer.valueOf(position)));
                        temp.mark_sheet_list = markDataList;
                        globalSetting.setMarkSheet(temp);
                        //多人一个项目评分新增页面
                        Intent intent = new Intent(OsceNowScanActivity.this, ScoreForGroupNewActivity.class);
                        // -1 here, unlike 0 in the other group launches, marks a launch from a
                        // multi-student selection.
                        intent.putExtra("position", -1);
                        List<User_List> contentList = new ArrayList<User_List>();
                        for (int i = 0; i < selectedUsers.size(); i++) {
                            User_List user = new User_List();
                            user.U_ID = selectedUsers.get(i).get("id").toString();
                            user.U_TrueName = selectedUsers.get(i).get("name").toString();
                            user.U_Name = selectedUsers.get(i).get("num").toString();
                            contentList.add(user);
                        }
                        intent.putExtra("data", (Serializable) contentList);
                        intent.putExtra("select", "-1");
                        intent.putExtra("type", 1);
                        intent.putExtra("checkId", checkId);
                        intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                        startActivity(intent);
                        selectedUsers.clear();
                    }
                } else {//有多个项目一个学生,进入滑动的项目评分页面
                    Intent intent = new Intent(OsceNowScanActivity.this, OsceNowScoresPreviousNextActivity.class);
                    MarkSheet temp = new MarkSheet();
                    temp.mark_sheet_list = new ArrayList<MarkSheet.MarkData>();
                    String[] pp = position.split(",");
                    for (int i = 0; i < pp.length; i++) {
                        temp.mark_sheet_list.add(markDataList2.get(Integer.valueOf(pp[i])));
                    }
                    globalSetting.setMarkSheet(temp);
                    intent.putExtra("checkId", checkId);
                    intent.putExtra("userID", adapter.getUsers().get(Integer.valueOf(userPositionId)).U_ID);
                    intent.putExtra("userName", adapter.getUsers().get(Integer.valueOf(userPositionId)).U_TrueName);
                    intent.putExtra("userNumber", adapter.getUsers().get(Integer.valueOf(userPositionId)).U_Name);
                    intent.putExtra("deletePosition", userPositionId);
                    intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                    startActivity(intent);
                }
            } else {//多选
                // The triple was joined at the single-student ScoreSheetDialog call, so nums[0] is
                // the ID, nums[1] the name and nums[2] the number. This holds only while none of
                // the three contains a comma.
                String[] nums = userPositionId.split(",");
                if (!position.contains(",")) {//多选,一个项目一个学生
                    Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                    intent.putExtra("infos", markDataList2.get(Integer.valueOf(position)));
                    intent.putExtra("infosOrMarkData", 3);
                    intent.putExtra("userID", nums[0]);
                    intent.putExtra("userName", nums[1]);
                    intent.putExtra("userNumber", nums[2]);
                    intent.putExtra("checkId", checkId);
                    if (getIntent().getStringExtra("IsSign") != null)
                        intent.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                    intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                    startActivity(intent);
                } else {//多选,多个项目一个学生
                    Intent intent = new Intent(OsceNowScanActivity.this, OsceNowScoresPreviousNextActivity.class);
                    MarkSheet temp = new MarkSheet();
                    temp.mark_sheet_list = new ArrayList<MarkSheet.MarkData>();
                    String[] pp = position.split(",");
                    for (int i = 0; i < pp.length; i++) {
                        temp.mark_sheet_list.add(markDataList2.get(Integer.valueOf(pp[i])));
                    }
                    globalSetting.setMarkSheet(temp);
                    intent.putExtra("checkId", checkId);
                    intent.putExtra("userID", nums[0]);
                    intent.putExtra("userName", nums[1]);
                    intent.putExtra("userNumber", nums[2]);
                    intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                    startActivity(intent);
                }
            }
            // Only the paths that draw on selectedUsers leave entries to clear, so this check
            // skips the call when it is null or already empty.
            if (selectedUsers != null && selectedUsers.size() != 0) {
                selectedUsers.clear();
            }
        }
    }

    /**
     * Action 1 means score the group at page index num. Any other action only refreshes the
     * pending count.
     */
    @Override
    public void onActionChanged(int action, int num) {
        if (action == 1) {
            // With exactly one item, a one-student group goes straight to ScoreActivity and a
            // larger group goes to the group page. With more items, the dialog picks them first.
            if (markDataList2.size() == 1) {
                if (adapter.getPagedUsers().get(num).size() == 1) {
                    //单个学生进入单项目评分
                    Intent intent = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                    intent.putExtra("infos", markDataList2.get(0));
                    intent.putExtra("infosOrMarkData", 3);
                    intent.putExtra("userID", adapter.getPagedUsers().get(num).get(0).U_ID);
                    intent.putExtra("userName", adapter.getPagedUsers().get(num).get(0).U_TrueName);
                    intent.putExtra("userNumber", adapter.getPagedUsers().get(num).get(0).U_Name);
                    intent.putExtra("checkId", checkId);
                    if (getIntent().getStringExtra("IsSign") != null)
                        intent.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                    intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                    startActivity(intent);
                } else {
                    //多人多项目评分新增页面
                    MarkSheet temp = new MarkSheet();
                    List<MarkData> markDataList = new ArrayList<MarkData>();
                    markDataList.add(markDataList2.get(0));
                    temp.mark_sheet_list = markDataList;
                    globalSetting.setMarkSheet(temp);
                    //多人多项目评分新增页面
                    Intent intent = new Intent(OsceNowScanActivity.this, ScoreForGroupNewActivity.class);
                    intent.putExtra("position", 0);
                    List<User_List> contentList = new ArrayList<User_List>();
                    // The group list is copied so the page receives its own list rather than the
                    // adapter's.
                    contentList.addAll(adapter.getPagedUsers().get(num));
                    intent.putExtra("data", (Serializable) contentList);
                    intent.putExtra("select", num);
                    intent.putExtra("type", 1);
                    intent.putExtra("checkId", checkId);
                    intent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                    startActivity(intent);
                }
            } else {
                //选择多个学生多个项目
                String userNamee = "";
                String userNumberr = "";
                for (int i = 0; i < adapter.getPagedUsers().get(num).size(); i++) {
                    userNamee = userNamee.equals("") ? adapter.getPagedUsers().get(num).get(i).U_TrueName : userNamee + "," + adapter.getPagedUsers().get(num).get(i).U_TrueName;
                    userNumberr = userNumberr.equals("") ? adapter.getPagedUsers().get(num).get(i).U_Name : userNumberr + "," + adapter.getPagedUsers().get(num).get(i).U_Name;
                }
                // The page index num is passed as the user position id, so it returns to onSubmit
                // as userPositionId.
                new ScoreSheetDialog(OsceNowScanActivity.this, this, markDataList2, this,
                        String.valueOf(num), Integer.valueOf(getIntent().getStringExtra("SelMsCount")), userNamee, userNumberr).show();
            }
        } else {
            //主页显示未评分人数
            pendingCountText.setText("待评分" + filterUnsubmittedUsers(globalSetting.getUserList()).size() + "人");
        }
    }

    /**
     * Marks the student with this ID as submitted, rebuilds the grid from the unsubmitted users,
     * and removes that student's entries from markDataList.
     */
    @Override
    public void onScoreSubmitted(String id) {
        for (int i = 0; i < globalSetting.getUserList().size(); i++) {
            if (globalSetting.getUserList().get(i).U_ID.toString().equals(id)) {
                // "0" is the value written for a submitted score.
                globalSetting.getUserList().get(i).IsSubmitScore = "0";
                // groupSizeEdit must hold an integer, otherwise Integer.valueOf throws. A size
                // above 1 rebuilds paged groups, and 1 or less shows a flat list.
                if (Integer.valueOf(groupSizeEdit.getText().toString()) > 1) {
                    adapter.setPagedUsers(partition(filterUnsubmittedUsers(globalSetting.getUserList()), Integer.valueOf((int) Integer.valueOf(groupSizeEdit.getText().toString()))), Integer.valueOf(groupSizeEdit.getText().toString()), gridView.getWidth(), this);
                } else {
                    adapter.setUsers(filterUnsubmittedUsers(globalSetting.getUserList()));
                }
                for (int j = 0; j < markDataList.size(); j++) {
                    if (markDataList.get(j).get("U_ID") != null) {
                        if (markDataList.get(j).get("U_ID").toString().equals(id)) {
                            markDataList.remove(j);
                        }
                    }
                }
            }
        }
        //主页显示未评分人数
        pendingCountText.setText("待评分" + filterUnsubmittedUsers(globalSetting.getUserList()).size() + "人");
        // The dialog is refreshed with the pruned list so removed students no longer appear.
        scoreInputDialog.setData(markDataList);
    }

}
