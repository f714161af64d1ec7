package com.velmelix.webview.OsceNow;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tormeza.model.CheckInfoModle;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.OrganizeStundentListModle;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.OsceNowScoresPreviousNextActivity;
import com.velmelix.webview.ScanError;
import com.velmelix.webview.ScoreActivity;
import com.velmelix.webview.ScoreForGroupNewActivity;
import com.velmelix.webview.CaptureActivity;

import app.adapter.ScoreInfoAdapter;
import app.adapter.ScoreInputDialog;
import app.adapter.StudentListAdapter;

import app.scoring.AppUtils;
import app.scoring.ItemDeleteDialog;
import app.scoring.PreferenceListStore;
import app.scoring.ScoreSheetDialog;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen for picking or scanning students and launching the matching scoring screen. It acts as
 * the click handler for its views and as the listener for the score sheet, student list, score
 * input and delete dialogs.
 */
public class OsceNowScanActivity extends Activity implements View.OnClickListener, ScoreSheetDialog.OnSubmitListener,
        StudentListAdapter.SelectionListener, ScoreInputDialog.ScoreInputListener, ItemDeleteDialog.ItemDialogListener {
    public ScoreInfoAdapter dataModel;
    public PopupWindow popupWindow;
    //评分人员列表
    public List<CheckInfoModle.User_List> userList;
    //全局变量
    public GlobalSetting globalSetting;
    public LinearLayout contentLayout;
    public LinearLayout actionLayout;
    public LinearLayout emptyActionLayout;
    public StudentListAdapter userListAdapter;
    public TextView countView;
    public PreferenceListStore cacheManager;
    public EditText searchInput;
    public ImageView clearIcon;
    public LinearLayout bottomBar;
    public LinearLayout headerLayout;
    public LinearLayout headerLayout2;
    public EditText numberInput;
    public EditText nameInput;
    public EditText keywordInput;
    public LinearLayout sideLayout;
    public LinearLayout emptyLayout2;
    public LinearLayout layoutMenu;
    public ImageView backIcon;
    public String studentId;
    public ImageView filterIcon;
    public List<MarkSheet.MarkData> markDataList;
    public String studentNumber;
    public ImageView backIcon2;
    public ImageView backImage;
    public TextView statusText;
    //滑动距离
    public int slideWidth;
    public RelativeLayout panelMain;
    public RelativeLayout bottomPanel;
    public TextView anchorText;
    public ItemDeleteDialog checkHelper;
    public ListView listView;
    public LinearLayout contentLayout3;
    public Gson gson = new Gson();
    //侧边菜单是否收起
    public boolean menuHidden = true;
    public String filterText = "";
    //检查打分模式
    public boolean checkScoreMode = false;
    public String checkId = "";
    public String studentName = "";
    public List<HashMap<String, Object>> selectedUsers = new ArrayList<>();
    public Boolean groupCheckEnabled = flagX = Boolean.FALSE;
    public boolean studentSelected = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String value;

        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                // A normal scanner result carries its text under "SCAN_RESULT". The 300 branch
                // below reads "result" instead but parses it the same way, so the two branches
                // must stay in step.
                value = data.getStringExtra("SCAN_RESULT");
                String[] scanValue;
                // A payload containing "^^" is split on it literally. The carets are escaped
                // because split takes a regex and ^ is an anchor there. Other payloads go to
                // AppUtils.splitEncodedParts.
                if(!value.contains("^^")){
                    scanValue=AppUtils.splitEncodedParts(value);
                }else{
                    // For example, "a^^b^^c^^d^^e" gives 5 parts. String.split drops trailing
                    // empty strings, so "a^^b^^c^^d^^" gives only 4 parts and is rejected below.
                    scanValue=value.split("\\^\\^");
                }

                // Only a payload of exactly five fields is accepted. Any other count shows the
                // invalid-code toast.
                if(scanValue.length==5){
                    SharedPreferences sp= getSharedPreferences("user_info",MODE_PRIVATE);
                    // The fifth field must equal the stored companyName, compared
                    // case-sensitively. If nothing is stored, the default "osve" is used.
                    if(scanValue[4].equals(sp.getString("companyName","osve"))) {
                        // The presence of an IsSign extra, whatever its value, decides between
                        // handleScan2 and handleScan.
                        if (getIntent().getStringExtra("IsSign")!=null)
                        {
                            // Fields go in the order 0, 2, 1: the third field is passed before the
                            // second. Keep this order in both calls.
                            handleScan2(scanValue[0], scanValue[2], scanValue[1]);
                        }
                        else
                        {
                            handleScan(scanValue[0], scanValue[2], scanValue[1]);
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "此二维码无效", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "此二维码无效", Toast.LENGTH_LONG).show();
                }
            }else if (resultCode == 300) {
                value = data.getStringExtra("result");
                String[] scanValue;
                if(!value.contains("^^")){
                    scanValue=AppUtils.splitEncodedParts(value);
                }else{
                    scanValue=value.split("\\^\\^");
                }

                if(scanValue.length==5){
                    SharedPreferences sp= getSharedPreferences("user_info",MODE_PRIVATE);
                    if(scanValue[4].equals(sp.getString("companyName","osve"))) {
                        if (getIntent().getStringExtra("IsSign")!=null)
                        {
                            handleScan2(scanValue[0], scanValue[2], scanValue[1]);
                        }
                        else
                        {
                            handleScan(scanValue[0], scanValue[2], scanValue[1]);
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "此二维码无效", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "此二维码无效", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on raw view ids. Several ids lead to the same action.
        switch (v.getId()) {
            case 2131230906:
                startActivity(new Intent(OsceNowScanActivity.this, AddStundentsActivity.class));
                break;
            case 2131230908:
                startActivity(new Intent(OsceNowScanActivity.this, AddStundentsActivity.class));
                break;
            case 2131230911:
                startActivity(new Intent(OsceNowScanActivity.this, AddStundentsActivity.class));
                break;
            case 2131230936:
                finish();
                break;
            case 2131231029:
                resetSelection();
                break;
            case 2131231030:
                backIcon2.setBackgroundResource(2131165569);
                backImage.setImageResource(2131165570);
                // Slides headerLayout2 back from slideWidth to 0 over 500 ms. menuHidden and the
                // menu's visibility are set to match, the same as the closing branch of the toggle
                // below.
                ObjectAnimator.ofFloat(headerLayout2,"translationX",slideWidth,0).setDuration(500).start();
                menuHidden=true;
                layoutMenu.setVisibility(View.GONE);
                break;
            case 2131231076:
              // The clear-all confirmation is offered only when a record list exists. With a null
              // list the click does nothing.
              if( globalSetting.getRecordList()!=null){
                AlertDialog.Builder ad = new AlertDialog.Builder(OsceNowScanActivity.this, 3);
                // Not cancelable, so the dialog closes only through one of its two buttons.
                ad.setCancelable(false);
                ad.setMessage("确定清空所有未评分的人？");
                ad.setTitle("提示");
                ad.setPositiveButton("确认", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // refreshUsers runs before the record list is set to null. The adapter
                        // then receives that null list.
                        refreshUsers(OsceNowScanActivity.this);
                        globalSetting.setRecordList(null);
                        userListAdapter.setRecords(globalSetting.getRecordList());
                        getLeftLayout(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                        emptyActionLayout.setVisibility(View.GONE);
                        actionLayout.setVisibility(View.GONE);
                        getSideLayout(OsceNowScanActivity.this).setVisibility(View.VISIBLE);
                        // The cleared list is saved under the key made of the user's U_ID followed
                        // by "--". This keeps the cached copy empty as well.
                        cacheManager.saveList(globalSetting.getLoginInfo().U_ID+"--", globalSetting.getRecordList());
                        // The bottom layout is hidden and the bottom menu refreshed only when
                        // getFlagX is false.
                        if(!getFlagX(OsceNowScanActivity.this)){
                            getBottomLayout(OsceNowScanActivity.this).setVisibility(View.GONE);
                            refreshBottomMenu(OsceNowScanActivity.this);
                        }
                    }
                });
                ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                ad.create().show();
              }
                break;
            case 2131231109:
                // Toggles the side menu. Opening animates headerLayout2 from 0 to slideWidth over
                // 500 ms, and closing reverses it. menuHidden must always match the menu's
                // visibility so the next click goes the right way.
                if(menuHidden){
                    backIcon2.setBackgroundResource(2131165469);
                    backImage.setImageResource(2131165470);

                    ObjectAnimator animator=ObjectAnimator.
                            ofFloat(headerLayout2,"translationX",0,slideWidth).
                            setDuration(500);
                    animator.start();

                    menuHidden=false;
                    layoutMenu.setVisibility(View.VISIBLE);
                }else{
                    backIcon2.setBackgroundResource(2131165569);
                    backImage.setImageResource(2131165570);

                    ObjectAnimator animator=ObjectAnimator.
                            ofFloat(headerLayout2,"translationX",slideWidth,0).
                            setDuration(500);
                    animator.start();
                    menuHidden=true;
                    layoutMenu.setVisibility(View.GONE);
                }
                break;
            case 2131231199:
                // With no student selected, the click does nothing.
                if(userListAdapter.selectedIds.size()==0){
                    break;
                }
                // In check-score mode, students come from userList and sheets from markDataList.
                // Otherwise they come from the global record list and the cached mark sheets.
                if(checkScoreMode){
                    // With a single mark sheet, several selected students go to group scoring and
                    // one student goes straight to ScoreActivity.
                    if (markDataList.size()==1){

                        if(userListAdapter.selectedIds.size()!=1 ){
                            MarkSheet markSheet = new MarkSheet();
                            List<MarkSheet.MarkData> dataList = new ArrayList<MarkSheet.MarkData>();
                            dataList.add(markDataList.get(0));
                            markSheet.mark_sheet_list = dataList;
                            // The group screen reads the sheet from globalSetting, so it is stored
                            // there before the launch.
                            globalSetting.setMarkSheet(markSheet);

                            Intent intent = new Intent(OsceNowScanActivity.this, ScoreForGroupNewActivity.class);

                            intent.putExtra("position", 0);
                            ArrayList<CheckInfoModle.User_List> userList2=new ArrayList<CheckInfoModle.User_List>();
                            // userList2 follows the selection order. Only the first userList entry
                            // per id is taken, and ids with no match are dropped.
                            for(int i=0;i<userListAdapter.selectedIds.size();i++){
                                for(int j=0;j<userList.size();j++){
                                    if(userListAdapter.selectedIds.get(i).equals(userList.get(j).U_ID)){
                                        userList2.add(userList.get(j));
                                        break;
                                    }
                                }
                            }
                            intent.putExtra("data", userList2);
                            // type 1 marks data built from userList. The record-list path below
                            // sends type 0.
                            intent.putExtra("type", 1);
                            intent.putExtra("checkId", checkId);
                            intent.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                            startActivity(intent);
                            break;
                        }

                        Intent intent2 = new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                        intent2.putExtra("infos", markDataList.get(0));
                        intent2.putExtra("infosOrMarkData", 3);
                        // If no userList entry matches the selected id, ScoreActivity starts
                        // without user extras.
                        for(int i=0;i<userList.size();i++){
                            if(userList.get(i).U_ID.equals(userListAdapter.selectedIds.get(0))){
                                intent2.putExtra("userID", userList.get(i).U_ID);
                                intent2.putExtra("userName", userList.get(i).U_TrueName);
                                intent2.putExtra("userNumber", userList.get(i).U_Name );
                                break;
                            }

                        }
                        intent2.putExtra("checkId", checkId);
                        if (getIntent().getStringExtra("IsSign")!=null)
                        {
                            intent2.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                        }
                        intent2.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                        startActivity(intent2);
                        break;
                    }

                    // With several mark sheets, userID collects U_TrueName values and userName
                    // collects U_Name values, each comma separated. For example, two selected
                    // students give "A,B" and "a,b". The inner loop has no break, so every
                    // userList entry sharing an id is appended.
                    String userID="",userName="";
                    for(int i=0;i<userListAdapter.selectedIds.size();i++){
                        for(int j=0;j<userList.size();j++){
                            if(userListAdapter.selectedIds.get(i).equals(userList.get(j).U_ID)){
                                if (userID.equals(""))
                                {
                                    userID = userList.get(j).U_TrueName ;
                                }
                                else
                                {
                                    userID = userID + "," + userList.get(j).U_TrueName ;
                                }
                                if (userName.equals(""))
                                {
                                    userName = userList.get(j).U_Name;
                                }
                                else
                                {
                                    userName = userName + "," + userList.get(j).U_Name;
                                }
                            }
                        }
                    }
                    // SelMsCount must be present and numeric. Integer.valueOf throws on a null or
                    // non-numeric string.
                    ScoreSheetDialog d=new ScoreSheetDialog(OsceNowScanActivity.this,OsceNowScanActivity.this,markDataList,this,"-2",Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue(),userID,userName);
                    d.show();
                    break;
                }
                // Finds the cached entry whose ScoreInfo_ID equals globalSetting.getStudentName().
                // The loop has no break, so the last match wins. With no match, the global mark
                // sheet is left as it was.
                for (int g=0;g<globalSetting.getCacheMaps().size();g++)
                {

                    if (((HashMap) globalSetting.getCacheMaps().get(g)).get("ScoreInfo_ID").toString().equals(globalSetting.getStudentName()))
                    {
                        MarkSheet markSheet1=new MarkSheet();
                        List<MarkSheet.MarkData> dataList2=new ArrayList<MarkSheet.MarkData>();
                        dataList2.add((MarkSheet.MarkData) ((HashMap) globalSetting.getCacheMaps().get(g)).get("marksheet"));
                        markSheet1.mark_sheet_list=dataList2;
                        globalSetting.setMarkSheet(markSheet1);
                    }
                }
                if (userListAdapter.selectedIds.size()==1){
                    //单人打分
                    Intent intent=new Intent(OsceNowScanActivity.this, ScoreActivity.class);
                    // Same lookup, for the "infos" extra. The last match wins, and no match means
                    // no "infos" extra.
                    for (int g=0;g<globalSetting.getCacheMaps().size();g++)
                    {

                        if (((HashMap) globalSetting.getCacheMaps().get(g)).get("ScoreInfo_ID").toString().equals(globalSetting.getStudentName()))
                        {
                            intent.putExtra("infos",(MarkSheet.MarkData) ((HashMap) globalSetting.getCacheMaps().get(g)).get("marksheet"));
                        }
                    }
                    intent.putExtra("infosOrMarkData",3);
                    // Takes the first record whose U_ID equals the single selected id.
                    for(int i=0;i<globalSetting.getRecordList().size();i++){
                        OrganizeStundentListModle.recordList record = (OrganizeStundentListModle.recordList) globalSetting.getRecordList().get(i);
                        if(record.U_ID.equals(userListAdapter.selectedIds.get(0))){
                            intent.putExtra("userID", record.U_ID);
                            intent.putExtra("userName", record.U_TrueName);
                            intent.putExtra("userNumber", record.U_Name );
                            break;
                        }

                    }
                    startActivity(intent);
                }else{
                    //多人打分
                    ArrayList<OrganizeStundentListModle.recordList> studentModels2=new ArrayList<OrganizeStundentListModle.recordList>();
                    // studentModels2 keeps the selection order and takes the first record per id.
                    // Ids not in the record list are skipped.
                    for(int i=0;i<userListAdapter.selectedIds.size();i++){
                        for( int j=0;j<globalSetting.getRecordList().size();j++){
                            OrganizeStundentListModle.recordList record = (OrganizeStundentListModle.recordList) globalSetting.getRecordList().get(j);
                            if(userListAdapter.selectedIds.get(i).equals(record.U_ID)){
                                studentModels2.add(record);
                                break;
                            }
                        }
                    }

                    Intent intent2=new Intent(OsceNowScanActivity.this, ScoreForGroupNewActivity.class);
                    intent2.putExtra("position", 0);
                    intent2.putExtra("data", studentModels2);
                    intent2.putExtra("type", 0);
                    startActivity(intent2);
                }
                break;
            case 2131231213:
                bottomBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                // contentLayout3 is shown only when groupCheckEnabled is true.
                if(!groupCheckEnabled){
                    contentLayout3.setVisibility(View.GONE);
                }else{
                    contentLayout3.setVisibility(View.VISIBLE);
                }
                emptyActionLayout.setVisibility(View.GONE);
                actionLayout.setVisibility(View.VISIBLE);
                emptyLayout2.setVisibility(View.GONE);
                break;
            case 2131231344:
                hideKeyboard(this, getCurrentFocus());
                break;
            case 2131231356:
                // No filter popup in check-score mode.
                if(checkScoreMode){
                    return;
                }
                preparePopupWindow();
                // Shows the popup only if preparePopupWindow produced one and it is not already
                // open. It drops below anchorText, offset by that view's measured height.
                if(popupWindow!=null&&!popupWindow.isShowing()){
                    popupWindow.showAsDropDown(anchorText, 0, anchorText.getMeasuredHeight());
                }
                break;
            case 2131231610:
                // The scanner opens only when AppUtils.requestPermissions reports true for camera
                // and storage and AppUtils.canUseCamera() also holds.
                if (AppUtils.requestPermissions(OsceNowScanActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 333)){
                    if (AppUtils.canUseCamera()) {
                        // Returns without opening a second scanner when isRapidClick() reports
                        // true.
                        if (isRapidClick())
                            return;
                        Intent intent = new Intent(OsceNowScanActivity.this, CaptureActivity.class);
                        // Request code 1 must match the check at the top of onActivityResult, or
                        // the result is ignored.
                        startActivityForResult(intent, 1);
                    } else {
                        Toast.makeText(globalSetting, "请到系统设置页面开启摄像头权限！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 2131231613:
                Intent errorIntent = new Intent(OsceNowScanActivity.this, ScanError.class);
                // Extras are added only when a check id is set. Otherwise ScanError starts with
                // none.
                if (!checkId.equals(""))
                {
                    errorIntent.putExtra("checkId", checkId);
                    if (getIntent().getStringExtra("IsSign")!=null)
                    {
                        errorIntent.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                    }
                    // markDataList is cast to Serializable to travel as an extra. The list object
                    // must therefore be serializable at runtime.
                    errorIntent.putExtra("infos", (Serializable) markDataList);
                    errorIntent.putExtra("SelMsCount", getIntent().getStringExtra("SelMsCount"));
                    errorIntent.putExtra("Student_Count", getIntent().getStringExtra("Student_Count"));
                    if (!checkId.equals(""))
                    {
                        errorIntent.putExtra("studentData",(Serializable)userListAdapter.getUsers());
                    }
                }
                OsceNowScanActivity.this.startActivity(errorIntent);
                break;
            case 2131231636:
                panelMain.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
                break;
            case 2131231638:
                panelMain.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.GONE);
                break;
            case 2131231915:
                bottomBar.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                emptyActionLayout.setVisibility(View.VISIBLE);
                if(!checkScoreMode){
                    // The empty hint shows only outside check-score mode, and only when the record
                    // list is null or has no entries.
                    if(globalSetting.getRecordList()==null||globalSetting.getRecordList().size()==0){
                        emptyLayout2.setVisibility(View.VISIBLE);
                    }else{
                        emptyLayout2.setVisibility(View.GONE);
                    }
                }else {
                    emptyLayout2.setVisibility(View.GONE);
                }
                contentLayout3.setVisibility(View.GONE);
                actionLayout.setVisibility(View.GONE);
                break;
            case 2131231916:
                // Returns at once when isRapidClick() reports true, so the scoring screen is not
                // launched twice.
                if (isRapidClick()){
                    return;
                }
                //未选中学生时按手动输入的学号和姓名打分
                if(!studentSelected){
                    studentId="0";
                    studentNumber=numberInput.getText().toString().trim();
                    studentName=nameInput.getText().toString().trim();
                }
                // Needs a non-empty typed number and a non-empty name. The number is read from the
                // input box even when a student was picked.
                if(!numberInput.getText().toString().trim().equals("")&&!studentName.equals("")){
                    Intent intent9 = new Intent(this, ScoreActivity.class);
                    // An empty checkId uses the cached mark sheet lookup. As above, the last match
                    // wins.
                    if(checkId.equals("")){
                        for (int g=0;g<globalSetting.getCacheMaps().size();g++)
                        {
                            if (((HashMap) globalSetting.getCacheMaps().get(g)).get("ScoreInfo_ID").toString().equals(globalSetting.getStudentName()))
                            {
                                intent9.putExtra("infos",(MarkSheet.MarkData) ((HashMap) globalSetting.getCacheMaps().get(g)).get("marksheet"));
                            }
                        }
                        intent9.putExtra("infosOrMarkData",3);
                        intent9.putExtra("userID",studentId);
                        intent9.putExtra("userName", studentName);
                        intent9.putExtra("userNumber", studentNumber);
                        startActivity(intent9);
                        break;
                    }
                    // Without SelMsCount, the Exam_Mode extra must be present. Under Exam_Mode
                    // "0", one sheet goes to ScoreActivity and several sheets go to the
                    // previous/next screen. Under other modes, one sheet goes to ScoreActivity and
                    // several go to the sheet dialog.
                    if(getIntent().getStringExtra("SelMsCount")==null){
                        if(getIntent().getStringExtra("Exam_Mode").toString().equals("0")){
                            if(markDataList.size()==1){
                                Intent intent1 = new Intent(this, ScoreActivity.class);
                                intent1.putExtra("infos", markDataList.get(0));
                                intent1.putExtra("infosOrMarkData",3);
                                intent1.putExtra("userID",studentId);
                                intent1.putExtra("userName", studentName);
                                intent1.putExtra("userNumber", studentNumber);
                                intent1.putExtra("checkId",checkId);
                                if (getIntent().getStringExtra("IsSign")!=null)
                                {
                                    intent1.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                                }
                                intent1.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                                startActivity(intent1);
                                break;
                            }
                            Intent intent1 = new Intent(this, OsceNowScoresPreviousNextActivity.class);
                            MarkSheet markSheet = new MarkSheet();
                            markSheet.mark_sheet_list = markDataList;
                            // The previous/next screen reads all sheets from globalSetting, not
                            // from the intent.
                            globalSetting.setMarkSheet(markSheet);
                            intent1.putExtra("checkId",checkId);
                            intent1.putExtra("userID",studentId);
                            intent1.putExtra("userName", studentName);
                            intent1.putExtra("userNumber", studentNumber);
                            intent1.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                            startActivity(intent1);
                            break;
                        }
                        if(markDataList.size()==1){
                            Intent intent1 = new Intent(this, ScoreActivity.class);
                            intent1.putExtra("infos", markDataList.get(0));
                            intent1.putExtra("infosOrMarkData",3);
                            intent1.putExtra("userID",studentId);
                            intent1.putExtra("userName", studentName);
                            intent1.putExtra("userNumber", studentNumber);
                            intent1.putExtra("checkId",checkId);
                            if (getIntent().getStringExtra("IsSign")!=null)
                            {
                                intent1.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                            }
                            intent1.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                            startActivity(intent1);
                            break;
                        }
                        ScoreSheetDialog d=new ScoreSheetDialog(OsceNowScanActivity.this,OsceNowScanActivity.this,markDataList,this,studentId+","+studentName+","+studentNumber,studentName,studentNumber);
                        d.show();
                        break;
                    }
                    // A SelMsCount of 1 with exactly one sheet scores directly in ScoreActivity.
                    if(Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue()==1&&markDataList.size()==1){
                        Intent intent1 = new Intent(this, ScoreActivity.class);
                        intent1.putExtra("infos", markDataList.get(0));
                        intent1.putExtra("infosOrMarkData",3);
                        intent1.putExtra("userID",studentId);
                        intent1.putExtra("userName", studentName);
                        intent1.putExtra("userNumber", studentNumber);
                        intent1.putExtra("checkId",checkId);
                        if (getIntent().getStringExtra("IsSign")!=null)
                        {
                            intent1.putExtra("IsSign", getIntent().getStringExtra("IsSign"));
                        }
                        intent1.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                        startActivity(intent1);
                        break;
                    }
                    if(Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue()==1&&markDataList.size()==1){
                        ScoreSheetDialog d=new ScoreSheetDialog(OsceNowScanActivity.this,OsceNowScanActivity.this,markDataList,this,studentId+","+studentName+","+studentNumber,studentName,studentNumber);
                        d.show();
                        break;
                    }
                    // More than one sheet, and SelMsCount equal to the sheet count, goes to the
                    // previous/next screen. For example, SelMsCount 3 with 3 sheets goes there,
                    // while SelMsCount 2 with 3 sheets falls through to the dialog.
                    if(Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue()>1&&markDataList.size()>1
                            &&Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue()==markDataList.size()){
                        Intent intent1 = new Intent(this, OsceNowScoresPreviousNextActivity.class);
                        MarkSheet markSheet = new MarkSheet();
                        markSheet.mark_sheet_list = markDataList;
                        globalSetting.setMarkSheet(markSheet);
                        intent1.putExtra("checkId",checkId);
                        intent1.putExtra("userID",studentId);
                        intent1.putExtra("userName", studentName);
                        intent1.putExtra("userNumber", studentNumber);
                        intent1.putExtra("Student_Count",getIntent().getStringExtra("Student_Count"));
                        startActivity(intent1);
                        break;
                    }
                    // The remaining cases open the sheet dialog and pass SelMsCount as the number
                    // of sheets to choose.
                    ScoreSheetDialog d=new ScoreSheetDialog(OsceNowScanActivity.this,OsceNowScanActivity.this,markDataList,this,studentId+","+studentName+","+studentNumber,Integer.valueOf(getIntent().getStringExtra("SelMsCount")).intValue(),studentName,studentNumber);
                    d.show();
                    break;
                }
                if(!numberInput.getText().toString().trim().equals("")){
                    AppUtils.showToast("请输入学工号", this);
                    break;
                }
                AppUtils.showToast("请输入学工号", this);
                break;
            default:
                break;
        }
    }

}
