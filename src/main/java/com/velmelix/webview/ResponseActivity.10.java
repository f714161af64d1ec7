package com.velmelix.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.score.AnimatedMessageDialog;
import app.score.UserInfoAdapter;
import com.google.gson.JsonObject;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import app.scoring.ScoreSheetDialog;
import app.scoring.ScoreSelectDialog;
import app.scoring.ScoreTableDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for scoring students at one station. It tracks the selected student, two timers and the
 * footer panels, and receives callbacks from the list adapter and the scoring dialogs.
 */
public class ResponseActivity extends Activity implements StudentListAdapter.PositionListener,
        ScoreSheetDialog.OnSubmitListener, ScoreSelectDialog.SingleScoreListener,
        StudentListAdapter.StudentSelectListener, ScoreTableDialog.ScoreSubmitListener {
    public StudentListAdapter presenter;
    public UserInfoAdapter dataManager;
    public LoginInfoType loginInfo;

    public String questionId;
    public String markSheetId;
    public String questionCode;
    public Boolean cachedMarkSheet;
    /**
     * Boxed, so it stays null until assigned. onNewIntent unboxes it directly and would throw if
     * it is still null.
     */
    public Boolean allocatedFlag;

    public GlobalSetting globalSetting;
    public ArrayList<HashMap<String, Object>> answeredStudents = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> backupList = new ArrayList<>();

    public String selectedId = "";
    public String currentUserId;
    public String currentName;
    public String currentExamNo;
    public String currentStudentNo;
    public String currentItem;
    public String currentIsVirtual;
    public String currentStatus;
    public boolean autoCall = true;
    public String classTitle;
    public String currentExamNo2;
    public AnimatedMessageDialog loadingDialog;

    public LinearLayout layoutFooterOne;
    public LinearLayout layoutFooterTwo;
    public LinearLayout bottomLayout;
    public LinearLayout headerLayout;
    public LinearLayout bottomPanel;
    public LinearLayout emptyPanel;
    public LinearLayout extraPanel;

    public LinearLayout allocateLayout;
    public Timer refreshTimer;
    public Timer pollTimer;
    public TextView numberView;
    public TextView hintText;
    public TextView scoreText;
    public TextView timeView;
    public TextView classText2;
    public TextView countText;
    public TextView codeView;

    public ImageView backImage;
    public ImageView frontImage;
    public CountDownTimer countDownTimer;
    public TextView countText3;
    public Boolean finishedFlag;
    public TextView hintTextD;

    public LinearLayout controlLayout;
    public LinearLayout rootLayout;
    public LinearLayout bottomLayout5;

    /**
     * 每20秒执行的定时任务
     */
    public class RefreshTask extends TimerTask {
        public RefreshTask() {}

        @Override
        public void run() {
            resetViews(ResponseActivity.this);
        }
    }

    /**
     * Both timers must be cancelled here, or their threads keep calling into a destroyed activity.
     * They are nulled so the null checks in onResume and onNewIntent start fresh ones.
     */
    @Override
    public void onDestroy() {
        Log.i("ResponseActivity", "onDestroy: ");
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();

            this.refreshTimer = null;
        }
        if (this.pollTimer != null) {
            this.pollTimer.cancel();
            this.pollTimer = null;
        }

        super.onDestroy();
    }

    /**
     * Back sends the user to the home screen rather than finishing this activity. Returning true
     * consumes the key so the default finish never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds selection and panels from globalSetting.rowList each time the activity is
     * re-delivered. allocatedFlag, presenter and globalSetting must already be set.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onNewIntent(Intent intent) {

        if (allocatedFlag) {
            answeredStudents = filterStudentsByStatus(1);
        }
        // A "SocketUID" extra resets that student's SE_Status to "0". A "justScore" extra
        // suppresses the reset. The selected row's U_ID is captured first.
        if (intent.getStringExtra("SocketUID") != null) {
            if (presenter != null && presenter.getItems() != null && presenter.getSelectedPosition() != -1) {
                if (presenter.getItems().get(presenter.getSelectedPosition()).get("U_ID") != null) {
                    currentUserId = presenter.getItems().get(presenter.getSelectedPosition()).get("U_ID").toString();
                }
            }
            for (int i = 0; i < presenter.getItems().size(); i++) {
                if (presenter.getItems().get(i).get("U_ID").equals(intent.getStringExtra("SocketUID")) && intent.getStringExtra("justScore") == null) {
                    presenter.getItems().get(i).put("SE_Status", "0");
                }
            }
        }
        finishedFlag = true;
        Log.i("ResponseActivity", "onNewIntent: ");
        if (globalSetting.getLoginInfo().IsMain != null && !globalSetting.getLoginInfo().IsMain.equals("1")) {

            hintTextD.setVisibility(View.GONE);
            showWaitingState();
        }

        autoCall = true;
        if (globalSetting.getLoginInfo().IsReadyStudent != null && globalSetting.getLoginInfo().IsReadyStudent.equals("0")) {
            // The null check keeps repeated intents from stacking timers. Here the first run waits
            // 5000 ms; onResume starts with no delay.
            if (refreshTimer == null) {

                refreshTimer = new Timer();

                refreshTimer.schedule(new AllocateTask(), 5000, 5000);
            }
        }

        // Java binds && tighter than ||. A row is pending when (not allocated, itemZhuangtai is
        // "未考" and SE_Status is not 2, 3 or 4) or (allocated and SE_Status is "0"). The first
        // pending row shows the header and stops the loop.
        for (int ss = 0; ss < globalSetting.rowList.size(); ss++) {
            if ((!allocatedFlag && globalSetting.rowList.get(ss).get("itemZhuangtai").equals("未考")) && !globalSetting.rowList.get(ss).get("SE_Status").equals("3") && !globalSetting.rowList.get(ss).get("SE_Status").equals("2")
                    && !globalSetting.rowList.get(ss).get("SE_Status").equals("4")
                    || ((allocatedFlag) && globalSetting.rowList.get(ss).get("SE_Status").equals("0"))) {
                headerLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                // Null and "" are guarded, but a non-numeric AllocateCount makes Integer.valueOf
                // throw NumberFormatException.
                if (globalSetting.getLoginInfo().AllocateCount != null && !globalSetting.getLoginInfo().AllocateCount.equals("") && Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) > 1)

                {
                    allocateStudents(1);
                }
                break;
            }

            // Checked only at the last index, and only when no earlier row broke out of the loop.
            // An empty rowList runs neither branch and leaves both panels as they were.
            if (ss == (globalSetting.rowList.size() - 1) && (((!allocatedFlag && !globalSetting.rowList.get(ss).get("itemZhuangtai").equals("未考")) || (!allocatedFlag && globalSetting.rowList.get(ss).get("itemZhuangtai").equals("未考") && (globalSetting.rowList.get(ss).get("SE_Status").equals("2") || globalSetting.rowList.get(ss).get("SE_Status").equals("4"))))
                    || (allocatedFlag && globalSetting.rowList.get(ss).get("SE_Status").equals("3")))
            )

            {
                //全部考完
                if (globalSetting.getLoginInfo().AllocateCount != null && !globalSetting.getLoginInfo().AllocateCount.equals("") && Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) > 1)

                {
                    allocateStudents(1);
                }
                bottomLayout.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.GONE);
                if (globalSetting.rowList != null) {
                    answeredStudents = filterStudentsByStatus(1);
                }
                // E_Type "2" shows a thank-you with the total. Otherwise the count is shown and
                // the list selection is cleared with -1.
                if (globalSetting.getLoginInfo().E_Type.equals("2")) {
                    countText.setText("感谢您完成本场考核，共考评" + answeredStudents.size() + "人，您辛苦了！");
                } else {
                    countText.setText("本考站已考评" + answeredStudents.size() + "人。");
                    presenter.setSelectedStudent(-1, "-1");
                }
            }


        }
        backImage.setScaleType(ImageView.ScaleType.FIT_XY);
        frontImage.setScaleType(ImageView.ScaleType.FIT_XY);
        backImage.setImageDrawable(getResources().getDrawable(R.drawable.photo));
        frontImage.setImageDrawable(getResources().getDrawable(R.drawable.photo));
        // Must come before the selection loop, which reads presenter's items rather than rowList.
        presenter.updateItems(globalSetting.rowList);
        // Selects the first row whose SE_Status is "0", either in allocated mode or when
        // itemZhuangtai is "未考". Rows lacking U_ID, itemName, itemXuehao, itemKaohao or IsVirtual
        // throw on toString().
        for (int sss = 0; sss < presenter.getItems().size(); sss++) {
            if ((allocatedFlag || presenter.getItems().get(sss).get("itemZhuangtai").equals("未考")) && presenter.getItems().get(sss).get("SE_Status").equals("0")
                    || ((allocatedFlag) && presenter.getItems().get(sss).get("SE_Status").equals("0"))) {
                presenter.setSelectedStudent(sss, presenter.getItems().get(sss).get("U_ID").toString());
                presenter.notifyDataSetChanged();
                showStudentInfo(
                        presenter.getItems().get(sss).get("itemName").toString(),
                        presenter.getItems().get(sss).get("itemXuehao").toString(),
                        presenter.getItems().get(sss).get("itemKaohao").toString());
                currentItem = presenter.getItems().get(sss).get("U_ID").toString();
                currentUserId = presenter.getItems().get(sss).get("U_ID").toString();
                currentName = presenter.getItems().get(sss).get("itemName").toString();
                currentExamNo2 = presenter.getItems().get(sss).get("itemKaohao").toString();
                currentStudentNo = presenter.getItems().get(sss).get("itemXuehao").toString();
                currentIsVirtual = presenter.getItems().get(sss).get("IsVirtual").toString();
                // IsVirtual "1" gets the role-based layout; every other value gets the main view.
                if (currentIsVirtual != null && (currentIsVirtual.equals("1"))) {
                    updateLayoutByRole();
                } else {


                    showMainView();

                }
                // currentItem and currentUserId were both just taken from the same U_ID, so this
                // path shows bottomPanel. The 20 s refresh starts only for the main user.
                if (globalSetting.getLoginInfo().IsMain.equals("1")) {
                    if (currentItem.equals(currentUserId)) {
                        bottomPanel.setVisibility(View.VISIBLE);
                    } else {
                        bottomPanel.setVisibility(View.GONE);
                    }
                    if (pollTimer == null)

                    {
                        pollTimer = new Timer();

                        pollTimer.schedule(new RefreshTask(), 0, 20000);
                    }
                }
                Log.i("onNewIntent", sss + "");
                break;
            }

            // Selection is cleared only when the loop reaches the last row and that row is not
            // "未考". A last row that is "未考" but not status "0" keeps the previous selection.
            if (sss == (presenter.getItems().size() - 1) && !presenter.getItems().get(sss).get("itemZhuangtai").equals("未考")) {
                presenter.setSelectedStudent(-1, "-1");
                presenter.notifyDataSetChanged();
            }
        }
        loadPhotoFromUserPhoto();
        loadStudentPhoto();


        // The allocation list adapter is refreshed only when AllocateCount is above 1.
        if (globalSetting.getLoginInfo().AllocateCount != null && !globalSetting.getLoginInfo().AllocateCount.equals("") && Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) > 1)

        {
            dataManager.notifyDataSetChanged();
        }


        // The extras are read only from the parameter. getIntent() still returns the original
        // intent, since setIntent is not called.
        super.onNewIntent(intent);
    }

    /**
     * Only the 5 s allocate timer stops while paused. pollTimer keeps running until onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (globalSetting.getLoginInfo().IsReadyStudent != null && globalSetting.getLoginInfo().IsReadyStudent.equals("0")) {
            if (this.refreshTimer != null) {
                this.refreshTimer.cancel();

                this.refreshTimer = null;
            }
        }

    }

    /**
     * Restarts allocate polling immediately with no delay. Non-main users get the waiting state
     * and classTitle "0" instead of the 20 s refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (globalSetting.getLoginInfo().IsReadyStudent != null && globalSetting.getLoginInfo().IsReadyStudent.equals("0")) {
            if (refreshTimer == null) {
                refreshTimer = new Timer();
                refreshTimer.schedule(new AllocateTask(), 0, 5000);
            }
        }
        if (globalSetting.getLoginInfo().IsMain != null && !globalSetting.getLoginInfo().IsMain.equals("1")) {


            hintTextD.setVisibility(View.GONE);
            showWaitingState();
            classTitle = "0";
        } else {
            if (globalSetting.getLoginInfo().IsMain != null && globalSetting.getLoginInfo().IsMain.equals("1")) {
                if (pollTimer == null)

                {
                    pollTimer = new Timer();

                    pollTimer.schedule(new RefreshTask(), 0, 20000);
                }
            }
        }
        Log.i("ResponseActivity", "onResume: ");
    }


    /**
     * Asks the server whether every judge has finished this student, then continues by action. 0
     * moves to the next question or scoring dialog, 1 loads results, 2 opens the scanner. Nothing
     * is sent without loginInfo and a saved "ipconfig".
     */
    public final void submitScore(final int action) {
        loadingDialog = AnimatedMessageDialog.showLoading(ResponseActivity.this, "正在加载数据", true, false, null);
        LoginInfoType info = globalSetting.loginInfo;
        if (info == null) {
            return;
        }
        loginInfo = info;

        SharedPreferences prefs = getSharedPreferences("user_info", 0);
        if (!prefs.contains("ipconfig")) {
            return;
        }

        String ip = prefs.getString("ipconfig", null);
        String prefix = prefs.getString("ipPrefix", "http://");
        String url = prefix + ip + "/AppDataInterface/HandScore.aspx/GetStudentIsStationScoreFinish";

        ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(this).load(url)).setTimeout(5000).

                setBodyParameter("E_ID", loginInfo.E_ID).

                setBodyParameter("ES_ID", loginInfo.ES_ID).

                setBodyParameter("Student_ID", globalSetting.getExamNo()
                )).setBodyParameter("token", globalSetting.getLoginInfo().token)).

                asJsonObject().

                setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {

                    // The loading dialog is dismissed first so it closes on every outcome. When e
                    // is set, result may be null, so e is checked before result is read. Result
                    // codes other than "1" and "-99" end silently.
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        getDataAdapter(ResponseActivity.this).dismiss();

                        if (e != null) {
                            Toast.makeText(ResponseActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String res = result.get("result").getAsString();

                        if (res.equals("1")) {
                            // IsScoreAll "0" means other judges are still scoring. The user is
                            // told, and the requested action does not run.
                            if (result.get("IsScoreAll").getAsString().equals("0")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setMessage("还有其他评委没有评分完成。");

                                builder.setTitle("提示");

                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                                builder.create().show();
                                return;
                            } else {
                                if (action == 0) {
                                    if (getGlobalSetting(ResponseActivity.this).getSwitchState().equals("3")) {
                                        // Switch state "3" with the pending question count equal
                                        // to the time-switch flag builds a new mark sheet.
                                        // Otherwise the scoring dialog opens. A non-numeric flag
                                        // throws.
                                        if (getGlobalSetting(ResponseActivity.this).getPendingQuestionList().size() == Integer.valueOf(getGlobalSetting(ResponseActivity.this).getTimeSwitchFlag())) {
                                            MarkSheet ms = new MarkSheet();
                                            ms.mark_sheet_list = new ArrayList<>();
                                            // MS_ID is comma-separated. For example, "7,9" gives
                                            // ["7","9"], and ms receives matching sheets in that
                                            // order. Any id with no match aborts through updateUi
                                            // before setMarkSheet. If mark_sheet_list is empty,
                                            // the inner loop never runs, so ids are skipped rather
                                            // than aborting.
                                            String[] markIdArr = ((HashMap) getQueryResults(ResponseActivity.this).get(0)).get("MS_ID").toString().split(",");
                                            for (int i = 0; i < markIdArr.length; i++) {
                                                for (int m = 0; m < getMarkSheet(ResponseActivity.this).mark_sheet_list.size(); m++) {
                                                    if (markIdArr[i].equals(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(m).MS_ID)) {
                                                        ms.mark_sheet_list.add(getMarkSheet(ResponseActivity.this).mark_sheet_list.get(m));

                                                        break;
                                                    } else if (m == getMarkSheet(ResponseActivity.this).mark_sheet_list.size() - 1) {
                                                        updateUi(ResponseActivity.this);
                                                        return;

                                                    }
                                                }

                                            }
                                            getGlobalSetting(ResponseActivity.this).setMarkSheet(ms);
                                            questionId = ((HashMap) getQueryResults(ResponseActivity.this).get(0)).get("Qu_ID").toString();
                                            questionCode = ((HashMap) getQueryResults(ResponseActivity.this).get(0)).get("Qu_Code").toString();
                                            markSheetId = ((HashMap) getQueryResults(ResponseActivity.this).get(0)).get("MS_ID").toString();
                                            // Only rows whose U_ID equals the bound token, set by
                                            // bindStudent on success, get the new Qu_ID and
                                            // Qu_Code.
                                            for (HashMap<String, Object> j : getGlobalSetting(ResponseActivity.this).rowList) {
                                                if (j.get("U_ID").equals(getGlobalSetting(ResponseActivity.this).token)) {
                                                    j.put("Qu_ID", questionId);
                                                    j.put("Qu_Code", questionCode);
                                                }
                                            }
                                            reloadData(ResponseActivity.this);

                                        } else {
                                            String studentName = "";
                                            String easId = "";
                                            // Name and number are looked up only when submitting
                                            // is not allowed. Otherwise both dialogs get empty
                                            // strings.
                                            if (!getCanSubmit(ResponseActivity.this)) {
                                                for (HashMap<String, Object> j : getGlobalSetting(ResponseActivity.this).rowList) {
                                                    if (j.get("U_ID").equals(getExamName(ResponseActivity.this))) {
                                                        studentName = j.get("itemName").toString();
                                                        easId = j.get("itemXuehao").toString();
                                                        break;
                                                    }
                                                }
                                                // A package list of any size other than 1, including
                                                // 0, uses the table dialog. A null list or exactly
                                                // one package uses the single-select dialog.
                                                if(getGlobalSetting(ResponseActivity.this).getEsPackageList()!=null&&getGlobalSetting(ResponseActivity.this).getEsPackageList().size()!=1){
                                                    new ScoreTableDialog(ResponseActivity.this, ResponseActivity.this, getGlobalSetting(ResponseActivity.this).getQuestionList(), ResponseActivity.this, studentName, easId,getGlobalSetting(ResponseActivity.this).getEsPackageList()).show();
                                                }else{
                                                    new ScoreSelectDialog(ResponseActivity.this, ResponseActivity.this, getGlobalSetting(ResponseActivity.this).getQuestionList(), ResponseActivity.this, studentName, easId).show();
                                                }
                                            } else {
                                                if(getGlobalSetting(ResponseActivity.this).getEsPackageList()!=null&&getGlobalSetting(ResponseActivity.this).getEsPackageList().size()!=1){
                                                    new ScoreTableDialog(ResponseActivity.this, ResponseActivity.this, getGlobalSetting(ResponseActivity.this).getQuestionList(), ResponseActivity.this, studentName, easId,getGlobalSetting(ResponseActivity.this).getEsPackageList()).show();
                                                }else{
                                                    new ScoreSelectDialog(ResponseActivity.this, ResponseActivity.this, getGlobalSetting(ResponseActivity.this).getQuestionList(), ResponseActivity.this, studentName, easId).show();
                                                }
                                            }
                                        }
                                    } else {
                                        reloadData(ResponseActivity.this);

                                    }

                                } else if (action == 1) {
                                    loadResults(ResponseActivity.this);

                                } else if (action == 2) {
                                    // The current exam name is stored before scanning. Request
                                    // code 110 identifies this scan in onActivityResult.
                                    setLastCode(ResponseActivity.this, getExamName(ResponseActivity.this));
                                    Intent openCameraIntent = new Intent(ResponseActivity.this,
                                            com.velmelix.webview.CaptureActivity.class);
                                    startActivityForResult(openCameraIntent, 110);
                                }

                            }
                        } else if (res.
                                equals("-99")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                            builder.setMessage("用户登录已过期，请重新登录");

                            // Not cancelable, so an expired session can only continue by going to
                            // login. This activity is finished.
                            builder.setCancelable(false);
                            builder.setTitle("错误");

                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent toInt = new Intent(ResponseActivity.this, LoginActivity.class);
                                    startActivity(toInt);
                                    finish();
                                }
                            });
                            builder.create().show();

                            return;
                        }


                    }
                });
    }

    /**
     * Binds examId to this room and exam, with currentStatus as the virtual user. On success
     * examId becomes the global token and exam name, and the data reloads.
     */
    public final void bindStudent(final String examId) {

        SharedPreferences prefs = getSharedPreferences("user_info", 0);

        if (!prefs.contains("ipconfig")) {
            return;
        }

        GlobalSetting g = (GlobalSetting) ResponseActivity.this.getApplication();
        Log.i("zzz1", g.getStudentId());
        LoginInfoType tempLoginInfo = g.loginInfo;


        String ip = prefs.getString("ipconfig", null);
        String prefix = prefs.getString("ipPrefix", "http://");
        String url = prefix + ip + "/AppDataInterface/HandScore.aspx/Bindstudent";

        ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(this).load(url)).setBodyParameter("tempExamTableId", tempLoginInfo.E_ID).setBodyParameter("UserID", examId).setBodyParameter("VirtualUserId", currentStatus).setBodyParameter("Room_ID", tempLoginInfo.Room_ID)).setBodyParameter("token", g.getLoginInfo().token)).asJsonObject().

                setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {

                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Logged before the error check. String.valueOf turns a null result into
                        // "null", so this line cannot throw.
                        String json = String.valueOf(result);
                        Log.i("result", "" + json);
                        if (e != null) {
                            Toast.makeText(getApplicationContext(), "不知为何绑定不上考生", Toast.LENGTH_LONG).show();
                            return;
                        }
                        String status = "";
                        String msg = "";
                        try {
                            // status is read before msg. A missing "msg" leaves msg "" but keeps
                            // status. A missing "result" leaves status "", and parseInt("") below
                            // throws NumberFormatException.
                            JSONObject jobj = new JSONObject(result.toString());
                            status = jobj.get("result").toString();
                            msg = jobj.get("msg").toString();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        GlobalSetting g = (GlobalSetting) ResponseActivity.this.getApplication();

                        // Codes 0, 2 and 3 only show the server's msg. Unlisted codes do nothing.
                        switch (Integer.parseInt(status)) {
                            case 1:
                                g.token = examId;
                                setExamName(ResponseActivity.this, examId);
                                if (getExamName(ResponseActivity.this).equals(examId)) {
                                    setStudentName(ResponseActivity.this, examId);

                                }
                                reloadData(ResponseActivity.this);
                                break;
                            case 0:
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                break;
                            case 2:
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                break;
                            case 3:
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                break;
                            case -99:

                                AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setMessage("用户登录已过期，请重新登录");
                                builder.setCancelable(false);
                                builder.setTitle("错误");

                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent toInt = new Intent(ResponseActivity.this, LoginActivity.class);
                                        startActivity(toInt);
                                        finish();
                                    }
                                });
                                builder.create().show();
                        }
                    }

                });
    }


    /**
     * AllocateCount 1 hides footer one. Above 1, footer one replaces the allocate layout and
     * footer two. Null, "" or 0 changes only extraPanel, and non-numeric text throws.
     */
    public void updateLayoutByCount() {
        if (globalSetting.getLoginInfo().AllocateCount != null && !globalSetting.getLoginInfo().AllocateCount.equals("") && Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) == 1) {
            layoutFooterOne.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layoutFooterOne.setVisibility(View.GONE);
        }
        if (globalSetting.getLoginInfo().AllocateCount != null && !globalSetting.getLoginInfo().AllocateCount.equals("") && Integer.valueOf(globalSetting.getLoginInfo().AllocateCount) > 1) {
            allocateLayout.setVisibility(View.GONE);
            layoutFooterTwo.setVisibility(View.GONE);
            layoutFooterOne.setVisibility(View.VISIBLE);
        }
        extraPanel.setVisibility(View.GONE);
    }

}
