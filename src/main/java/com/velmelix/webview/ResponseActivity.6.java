package com.velmelix.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.score.UserInfoAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.StudentInfo;
import app.scoring.ScoreSheetDialog;
import app.scoring.ScoreSelectDialog;
import app.scoring.ScoreTableDialog;
import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;


public class ResponseActivity extends Activity implements
        StudentListAdapter.PositionListener, ScoreSheetDialog.OnSubmitListener,
        ScoreSelectDialog.SingleScoreListener, StudentListAdapter.StudentSelectListener,
        ScoreTableDialog.ScoreSubmitListener {


    public LinearLayout rootLayout;
    public LinearLayout mainPanel;
    public LinearLayout markLayout;
    public LinearLayout contentLayout;
    public ImageView photoView;
    public TextView nameView;
    public TextView numberView;
    public TextView idView;
    public TextView classView;
    public TextView statusView;
    public TextView hintView;
    public TextView countView;

    public StudentListAdapter presenter;
    public UserInfoAdapter dataManager;
    public GlobalSetting globalSetting;
    public MyBroadcastReceiver broadcastReceiver;
    public SharedPreferences preferences;

    public ArrayList<HashMap<String, Object>> backupList = new ArrayList<>();
    public String selectedId = "";

    public LoginInfoType loginInfo;

    public String currentUserId;
    public String currentExamNo;
    public String imagePath;
    public String currentStatus;
    public ArrayList<HashMap<String,Object>> pendingList = new ArrayList<HashMap<String,Object>>();

    public String markSheetId;
    public String questionCode;
    public String questionId;
    public MarkSheet markSheet;
    public Boolean cachedMarkSheet;
    public Timer refreshTimer;
    public CountDownTimer countDownTimer;


    /**
     * Builds three comma-joined lists (MS_ID, Qu_Code, Qu_ID) from the pending questions whose
     * MS_ID is in a selected group. It checks them against markSheet, then opens a scoring screen
     * when the sheet is cached, or calls startScoring otherwise. The nth entry of each list comes
     * from the same question, so the three stay aligned.
     */
    @Override
    public void submit(List<LinkedHashSet<String>> groupedScoreList) {
        // Reset so a second submit does not append onto the previous selection.
        markSheetId="";
        questionCode="";
        questionId="";
        List<StudentInfo.ques_list> pendingQuestionList = new ArrayList<StudentInfo.ques_list>();
        List<StudentInfo.ESPackageList> esPackageList = globalSetting.getEsPackageList();
        List<StudentInfo.ques_list> ques_list = globalSetting.getPendingQuestionList();

        //取出属于当前试卷包的题目
        for (int k2 = 0; k2 < esPackageList.size(); k2++) {
            // Keeps only questions whose PaId matches a package. The order is package first, then
            // question, and a question matching two packages is added twice.
            for (int k = 0; k < ques_list.size(); k++) {
                if (ques_list.get(k).PaId.equals(esPackageList.get(k2).PaId)) {
                    pendingQuestionList.add(ques_list.get(k));
                }
            }
        }


        //按选中的评分表拼接逗号分隔的 MS_ID、Qu_Code、Qu_ID
        for (int i=0;i<pendingQuestionList.size();i++){
            // The output follows the order of pendingQuestionList, not the order the groups were
            // picked. An MS_ID found in more than one group is appended once per match. Example:
            // questions with MS_ID 7 and 9, both selected, give "7,9".
            for (int i2 = 0; i2 < groupedScoreList.size(); i2++) {
                List<String> list = new ArrayList<String>(groupedScoreList.get(i2));
                for (int j=0;j<groupedScoreList.get(i2).size();j++){
                    if (list.get(j).equals(pendingQuestionList.get(i).MS_ID)){
                        if (markSheetId.equals("")){
                            markSheetId=pendingQuestionList.get(i).MS_ID;
                        }else {
                            markSheetId=markSheetId+","+pendingQuestionList.get(i).MS_ID;
                        }
                        if (questionCode.equals("")){
                            questionCode=pendingQuestionList.get(i).Qu_Code;
                        }else {
                            questionCode=questionCode+","+pendingQuestionList.get(i).Qu_Code;
                        }
                        if (questionId.equals("")){
                            questionId=pendingQuestionList.get(i).Qu_ID;
                        }else {
                            questionId=questionId+","+pendingQuestionList.get(i).Qu_ID;
                        }
                    }
                }
            }
        }

        // With the flag at 1, the whole joined string must equal one MS_ID, so a two-sheet
        // selection such as "7,9" matches no entry and shows the error. Integer.valueOf throws
        // NumberFormatException for non-numeric text. An empty mark_sheet_list skips the loop, so
        // no error is shown.
        if (Integer.valueOf(globalSetting.getTimeSwitchFlag())==1){
            int aaaaaa=0;
            for (int i = 0; i < markSheet.mark_sheet_list.size(); i++) {
                if (markSheet.mark_sheet_list.get(i).MS_ID.equals(markSheetId)){
                    break;
                }else if ( i==markSheet.mark_sheet_list.size()-1&&!markSheet.mark_sheet_list.get(i).MS_ID.equals(markSheetId)){
                    aaaaaa=1;
                    break;
                }
            }
            if (aaaaaa==1){
                showErrorDialog();
                return;
            }
        }else {
            // Every selected id must exist in markSheet. The first missing one shows the error and
            // returns before setMarkSheet, so the global sheet is never replaced by a partial
            // list. The filtered list keeps the selection order.
            MarkSheet markSheet2=new MarkSheet();
            markSheet2.mark_sheet_list=new ArrayList<>();
            String[] split = markSheetId.split(",");
            for (int i=0;i<split.length;i++){
                for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                    if (split[i].equals( markSheet.mark_sheet_list.get(j).MS_ID)){
                        markSheet2.mark_sheet_list.add(markSheet.mark_sheet_list.get(j));
                        break;
                    }else if (j==markSheet.mark_sheet_list.size()-1){
                        showErrorDialog();
                        return;
                    }
                }
            }
            globalSetting.setMarkSheet(markSheet2);
        }
        // Must be set before submit runs, since a null Boolean throws NullPointerException when
        // unboxed.
        if (cachedMarkSheet){
            // This is a text comparison, so only the exact string "1" enters here. The check above
            // parsed the value as a number, so "01" counts as 1 there but goes to the else branch
            // here.
            if (globalSetting.getTimeSwitchFlag().equals("1")){
                // An AllocateCount of "1" opens a single placeholder student with userID "-1".
                if (globalSetting.getLoginInfo().AllocateCount.equals("1")) {
                    Intent intent = new Intent(ResponseActivity.this, ScoreActivity.class);
                    intent.putExtra("Qu_ID", questionId);
                    intent.putExtra("Qu_Code", questionCode);
                    intent.putExtra("userName", "张三");
                    intent.putExtra("userNumber", "zhangsan");
                    intent.putExtra("userID", "-1");


                    Bundle bundle = new Bundle();
                    // Converts minutes from the login info to milliseconds, e.g. "1.5" gives 1.5 *
                    // 60 * 1000 = 90000. Float.valueOf throws on non-numeric text.
                    Long examElapseTime = (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60.0F * 1000.0F);

                    Long scoreElapseTime = (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60.0F * 1000.0F);

                    bundle.putLong("examElapseTime", examElapseTime);
                    bundle.putLong("scoreElapseTime", scoreElapseTime);

                    intent.putExtra("bundle", bundle);

                    // This stores the joined MS_ID list through the user name setter, not a
                    // person's name.
                    globalSetting.setUserName(markSheetId);
                    startActivity(intent);
                }else {
                    //按指派人数生成虚拟学生
                    Intent intent = new Intent(ResponseActivity.this, ScoreForGroupNewActivity.class);
                    intent.putExtra("position", 0);
                    int i2=0;
                    List<Map<String, Object>> data2 = new ArrayList<>();
                    List<Map<String, Object>> data = new ArrayList<>();
                    // Creates AllocateCount placeholder students. A count of 3 gives the name
                    // suffixes 1 to 3 and the U_IDs -1, -2, -3. A count of zero or less leaves
                    // data empty, and non-numeric text throws.
                    while (i2<Integer.valueOf(globalSetting.getLoginInfo().AllocateCount)){
                        // Qu_ID and Qu_Code are put on the intent only once, on the first pass.
                        if (i2==0){
                            intent.putExtra("Qu_ID", questionId);
                            intent.putExtra("Qu_Code", questionCode);
                        }
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // Incremented before use, so the suffixes and the negative ids start at 1.
                        i2=i2+1;
                        map.put("itemName", "张三"+i2);
                        map.put("itemXuehao", "zhangsan"+i2);
                        map.put("MS_ID", markSheetId);
                        map.put("U_ID", -i2);
                        map.put("itemZhuangtai", "未考");
                        data.add(map);
                    }

                    intent.putExtra("userID", "-1");
                    intent.putExtra("data", (Serializable) data);
                    Bundle bundle = new Bundle();
                    Long examElapseTime = (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60.0F * 1000.0F);

                    Long scoreElapseTime = (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60.0F * 1000.0F);

                    bundle.putLong("examElapseTime", examElapseTime);
                    bundle.putLong("scoreElapseTime", scoreElapseTime);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }

            }else {
                // Filters markSheet by the selected ids again. A missing id shows the error and
                // returns before the global sheet is set.
                MarkSheet markSheet2=new MarkSheet();
                markSheet2.mark_sheet_list=new ArrayList<>();
                String[] split = markSheetId.split(",");
                for (int i=0;i<split.length;i++){
                    for (int j = 0; j < markSheet.mark_sheet_list.size(); j++) {
                        if (split[i].equals( markSheet.mark_sheet_list.get(j).MS_ID)){
                            markSheet2.mark_sheet_list.add(markSheet.mark_sheet_list.get(j));
                            break;
                        }else if (j==markSheet.mark_sheet_list.size()-1){
                            showErrorDialog();
                            return;
                        }
                    }
                }
                globalSetting.setMarkSheet(markSheet2);

                Intent intent_s = new Intent(ResponseActivity.this, OsceNowScoresPreviousNextActivity.class);
                Bundle bundle = new Bundle();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");

                Long examElapseTime = (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60.0F * 1000.0F);

                Long scoreElapseTime = (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60.0F * 1000.0F);

                bundle.putLong("examElapseTime", examElapseTime);
                bundle.putLong("scoreElapseTime", scoreElapseTime);

                intent_s.putExtra("bundle", bundle);
                intent_s.putExtra("Qu_ID", questionId);
                intent_s.putExtra("userName", "张三");
                intent_s.putExtra("userNumber", "zhangsan");
                intent_s.putExtra("userID", "-1");
                intent_s.putExtra("Qu_Code", questionCode);
                startActivity(intent_s);//跳转
            }
            // The cached path never falls through to startScoring.
            return;
        }
        startScoring();

    }




    
    /**
     * Loads the photo for currentUserId into the front image. The rand timestamp makes every URL
     * unique, so Glide's caches never return an earlier photo.
     */
    public final void loadStudentPhoto() {
        String ipconfig = preferences.getString("ipconfig", null);
        String ipPrefix = preferences.getString("ipPrefix", "http://");//格式：http://(https://)

        //可初始化请求选项
        RequestOptions requestOptions = new RequestOptions().fitCenter();
        String url = ipPrefix + ipconfig + "/AppDataInterface/HandScore.aspx/SearchStudentPhoto?U_ID=";
        String photoUrl = url + currentUserId + "&token=" + globalSetting.getLoginInfo().token+"&rand="+System.currentTimeMillis();
        RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {//异常失败时回调此方法
                Log.i("ResponseActivity", "onLoadFailed: " + e);
                String exception = e.toString();
                // Timeouts leave the view as it is. Any other failure marks the photo as not
                // submitted, then either hides the mark layout while the main panel is visible or
                // shows the error placeholder.
                if (!exception.contains("TimeoutException")){//判断是否是由超时引起的错误
                    ResponseActivity.setSubmitted(ResponseActivity.this, false);
                    if (ResponseActivity.getMainPanel(ResponseActivity.this).getVisibility() == View.VISIBLE) {
                        ResponseActivity.getMarkLayout(ResponseActivity.this).setVisibility(View.GONE);
                    } else {
                        // 预设图
                        ResponseActivity.getFrontImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.FIT_XY);
                        ResponseActivity.getFrontImage(ResponseActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.error_load));
                    }
                }
                // Returning false keeps Glide's normal handling, so the target is still notified.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {//成功准备好时回调此方法。
                Log.i("ResponseActivity", "onResourceReady: " );
                // The listener runs before the target's onResourceReady, so submitted is already
                // true when the image appears.
                ResponseActivity.setSubmitted(ResponseActivity.this, true);
                return false;
            }
        };

        SimpleTarget<Drawable> simpleTarget = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                ResponseActivity.getMarkLayout(ResponseActivity.this).setVisibility(View.VISIBLE);
                ResponseActivity.getFrontImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.CENTER_CROP);
                ResponseActivity.getFrontImage(ResponseActivity.this).setImageDrawable(resource);
            }
        };

        Glide.with(getApplicationContext())
                .load(photoUrl)

                .apply(requestOptions)
                .listener(requestListener)
                .into(simpleTarget);
    }

    /**
     * Uploads the file at imagePath as multipart, with selectedId as SI_ID. It returns silently
     * when no server address is saved. Only "-99" has a response: a "1" or any other code changes
     * nothing on screen.
     */
    public final void submitDoubleSign() {
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (!preferences.contains("ipconfig")) return;

        String ipAddress = preferences.getString("ipconfig", null);
        String protocol = preferences.getString("ipPrefix", "http://");

        String url = protocol + ipAddress + "/AppDataInterface/HandScore.aspx/PwDoubleSign";

        com.koushikdutta.ion.Ion.with(this).load(url).setMultipartParameter("SI_ID", selectedId).setMultipartParameter("token", globalSetting.getLoginInfo().token).setMultipartFile("image", new File(imagePath)).asJsonObject()
                .setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception error, JsonObject result) {
                            if (error != null) {
                                Toast.makeText(ResponseActivity.getGlobalSetting(ResponseActivity.this), "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (!result.get("result").getAsString().equals("1")) {
                                if (result.get("result").getAsString().equals("-99")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                    builder.setMessage("用户登录已过期，请重新登录");
                                    // Not cancelable, so the only way out is the button, which
                                    // opens login and finishes this activity.
                                    builder.setCancelable(false);
                                    builder.setTitle("错误");
                                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(ResponseActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                    builder.create().show();
                                    return;
                                }

                            }


                        }
                        });
    }



    
    /**
     * Both Glide caches are off and the URL carries rand, so every call goes to the server.
     */
    public final void loadPhotoFromUserPhoto() {
        String ipconfig = preferences.getString("ipconfig", null);

        RequestOptions requestOptions = new RequestOptions().fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.NONE)//不缓存
                .skipMemoryCache(true)//跳过内存缓存
                .dontAnimate();
        String ipPrefix = preferences.getString("ipPrefix", "http://");//格式：http://(https://)
        String url = ipPrefix + ipconfig + "/AppDataInterface/HandScore.aspx/SearchStudentPhotoFromUserPhoto?";

        String photoUrl = url + String.format("U_ID=%s&E_ID=%s&rand=%d&Room_ID=%s&token=%s",
                currentUserId,globalSetting.getLoginInfo().E_ID.toString(),System.currentTimeMillis(),globalSetting.getLoginInfo().Room_ID,globalSetting.getLoginInfo().token);

        RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {//异常失败时回调此方法
                Log.i("ResponseActivity", "onLoadFailed:1111111 " + e);
                String ex=e.toString();
                // A non-timeout failure swaps the main panel for the mark layout.
                if (!ex.contains("TimeoutException")){
                    ResponseActivity.getMainPanel(ResponseActivity.this).setVisibility(View.GONE);
                    ResponseActivity.getMarkLayout(ResponseActivity.this).setVisibility(View.VISIBLE);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object m, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {//成功准备好时回调此方法。
                // The model is the URL string given to load, so U_ID reads back the id this
                // request was made for.
                Uri uriAndroid = Uri.parse(m.toString());
                // 通过请求地址中的 U_ID 参数判断加载的是谁的头像
                String U_ID = uriAndroid.getQueryParameter("U_ID");
                // The target shows the image only when this check has set the loading flag. A
                // response whose U_ID differs from getExamName leaves the back image unchanged.
                if (U_ID.equals(ResponseActivity.getExamName(ResponseActivity.this))){
                    ResponseActivity.setLoading(ResponseActivity.this, true);
                }
                return false;
            }
        };

        SimpleTarget<Drawable> simpleTarget = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                // The loading flag is used up once: the first matching result is shown and the
                // flag is cleared, so later deliveries are ignored until it is set again.
                if (ResponseActivity.isLoading(ResponseActivity.this)){
                    ResponseActivity.getBackImage(ResponseActivity.this).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ResponseActivity.getBackImage(ResponseActivity.this).setImageDrawable(resource);
                    ResponseActivity.setLoading(ResponseActivity.this, false);

                    // The mark layout stays visible only when the front photo loaded.
                    if (!ResponseActivity.isSubmitted(ResponseActivity.this)) {
                        ResponseActivity.getMarkLayout(ResponseActivity.this).setVisibility(View.GONE);
                    }

                    ResponseActivity.getMainPanel(ResponseActivity.this).setVisibility(View.VISIBLE);

                }

            }
        };

        Glide.with(getApplicationContext())
                .load(photoUrl)
                .apply(requestOptions)
                .listener(requestListener)
                .into(simpleTarget);
    }

    /**
     * Only a login with IsMain "1" sends the request. A result of "1" reloads page 0, "-99" leads
     * to login, and any other result is ignored.
     */
    public final void requestMultiAllocate() {
        Log.i("ResponseActivity", "StudentAllocate: 要人");

        // 检查loginInfo是否不为空并且是否是主要的
        if (globalSetting.loginInfo != null && ((globalSetting.loginInfo == null) || globalSetting.getLoginInfo().IsMain.equals("1"))) {
            loginInfo = globalSetting.loginInfo;

            SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);

            // Without a saved server address, nothing is sent.
            if (!preferences.contains("ipconfig")) return;

            String ipAddress = preferences.getString("ipconfig", null);

            String protocol = preferences.getString("ipPrefix", "http://");

            String url = protocol + ipAddress + "/AppDataInterface/HandScore.aspx/MultiResponseStudentAllocate";

            com.koushikdutta.ion.Ion.with(this)
                    .load(url)
                    .setBodyParameter("E_ID", loginInfo.E_ID)
                    .setBodyParameter("ES_ID", loginInfo.ES_ID)
                    .setBodyParameter("token", globalSetting.getLoginInfo().token)
                    .asJsonObject()
                    .setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {


                        @Override
                        public void onCompleted(Exception e, JsonObject sources) {
                            if (e != null) {
                                // 处理异常
                                Toast.makeText(ResponseActivity.getGlobalSetting(ResponseActivity.this), "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (sources.get("result").getAsString().equals("1")) {
                                ResponseActivity.applyPage(ResponseActivity.this, 0);
                            } else if (sources.get("result").getAsString().equals("-99")) {
                                // 登录过期，提示重新登录
                                AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setMessage("用户登录已过期，请重新登录");
                                builder.setCancelable(false);
                                builder.setTitle("错误");
                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(ResponseActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                builder.create().show();
                            }

                        }
                    });
        }
    }

    /**
     * A single request with page_size 1000 loads at most 1000 students. Network errors are dropped
     * silently.
     */
    public final void loadSimulateStudents() {
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);

        if (!preferences.contains("ipconfig")) {
            return;
        }

        String ipAddress = preferences.getString("ipconfig", null);

        String protocol = preferences.getString("ipPrefix", "http://");

        String url = protocol + ipAddress + "/AppDataInterface/HandScore.aspx/SearchStudentInfoSimulate";

        com.koushikdutta.ion.Ion.with(this)
                .load(url)
                .setBodyParameter("E_ID", globalSetting.loginInfo.E_ID)
                .setBodyParameter("ES_ID", globalSetting.loginInfo.ES_ID)
                .setBodyParameter("Room_ID", globalSetting.loginInfo.Room_ID)
                .setBodyParameter("U_ID", globalSetting.loginInfo.U_ID)
                .setBodyParameter("search_type", "1")
                .setBodyParameter("search_keyword", "")
                .setBodyParameter("page_index", "1")
                .setBodyParameter("page_size", "1000")
                .setBodyParameter("token", globalSetting.getLoginInfo().token)
                .asJsonObject()
                .setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception error, JsonObject result) {
                        if (error != null) {
                            return;
                        }
                        DecimalFormat decimalFormat = new DecimalFormat("0.0");

                        try {
                            // Cleared before parsing, so an exception below leaves the list empty
                            // or partly filled. Processing stops at the student that failed, and
                            // the error is only logged.
                            ResponseActivity.getBackupList(ResponseActivity.this).clear();
                            StudentInfo studentInfo = new Gson().fromJson(result, new TypeToken<StudentInfo>() {}.getType());

                            GlobalSetting application = (GlobalSetting) getApplication();
                            // The expired-login dialog does not stop processing. The code below
                            // still runs on the same response.
                            if (studentInfo.result!= null&&studentInfo.result.equals("-99")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setMessage("用户登录已过期，请重新登录");
                                builder.setCancelable(false);
                                builder.setTitle("错误");
                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(ResponseActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                builder.create().show();

                            }
                            // The question settings are replaced only when UseQuesType is
                            // non-empty; otherwise the earlier GlobalSetting values remain.
                            // SelQuCount becomes the flag that submit checks.
                            if (studentInfo.UseQuesType!= null&&!studentInfo.UseQuesType.equals("")){
                                application.setSwitchState(studentInfo.UseQuesType);
                                application.setTimeSwitchFlag( studentInfo.SelQuCount);
                                application.setPendingQuestionList(studentInfo.ques_list);
                                ResponseActivity.showQuestions(ResponseActivity.this, studentInfo.ques_list);
                                application.setEsPackageList(studentInfo.ESPackageList);
                            }

                            for (StudentInfo.Student student : studentInfo.student_list) {
                                final HashMap<String, Object> stuMap = new HashMap<>();

                                stuMap.put("itemImage", R.drawable.bds_status_unknow);
                                // These fields arrive URL-encoded as UTF-8, and a '+' decodes to a
                                // space.
                                stuMap.put("itemName", URLDecoder.decode(student.U_TrueName, "UTF-8"));
                                stuMap.put("itemTime", student.Exam_StartTime);
                                stuMap.put("itemKaohao", URLDecoder.decode(student.EStu_ExamNumber, "UTF-8"));
                                stuMap.put("itemXuehao", URLDecoder.decode(student.U_Name, "UTF-8"));
                                stuMap.put("itemBanJi", URLDecoder.decode(student.O_Name, "UTF-8"));

                                // 设置状态文本
                                stuMap.put("itemZhuangtai", ResponseActivity.getStatusLabels(ResponseActivity.this)[Integer.parseInt(student.student_state)]);

                                // 状态为0时改用第4个状态文本
                                if (Integer.parseInt(student.student_state) == 0) {
                                    // student_state indexes the status labels directly, so it must
                                    // be a non-negative integer below the array length. State 0
                                    // then switches to the label at index 3.
                                    stuMap.put("itemZhuangtai", ResponseActivity.getStatusLabels(ResponseActivity.this)[3]);
                                }

                                stuMap.put("itemFenshu", student.student_score);
                                stuMap.put("U_ID", student.U_ID);
                                stuMap.put("itemEndTime", student.Exam_EndTime);
                                stuMap.put("IsVirtual", student.IsVirtual);
                                stuMap.put("MS_ID",  student.MS_ID);
                                stuMap.put("SI_ID", student.SI_ID);
                                // "sore" maps state "2" to "0". Every other state passes through
                                // unchanged.
                                if (student.student_state.equals("2")) {
                                    stuMap.put("sore", "0");
                                } else {
                                    stuMap.put("sore", student.student_state);
                                }

                                // 处理可能为null的问题
                                String quCode = student.Qu_Code;
                                // A missing code or id leaves the key absent rather than mapping
                                // it to null.
                                if (quCode != null) {
                                    stuMap.put("Qu_Code", quCode);
                                }
                                String quId = student.Qu_ID;
                                if (quId != null) {
                                    stuMap.put("Qu_ID", quId);
                                }

                                // backupList keeps the order of the server's student_list.
                                ResponseActivity.getBackupList(ResponseActivity.this).add(stuMap);
                            }
                        } catch (Exception e) {
                            Log.i("eJson", e + "");
                        }
                    }
                });

    }




}
