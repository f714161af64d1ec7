package com.velmelix.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.ScoreTableAdapter;
import app.scoring.PathUtils;
import app.scoring.ScoreSelectDialog;
import app.scoring.ScoreSheetDialog;
import app.scoring.ScoreTableDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tormeza.model.MarkSheet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen for a list of students. It reports absent students, opens ScoreActivity with the exam and
 * scoring time limits, and saves signature images as PNG files.
 */
public class ResponseActivity extends   Activity implements StudentListAdapter.PositionListener, ScoreSheetDialog.OnSubmitListener
        , ScoreSelectDialog.SingleScoreListener,StudentListAdapter.StudentSelectListener,ScoreTableDialog.ScoreSubmitListener{

    public MarkSheet markSheet;
    public TextView codeView ;
    public TextView hintTextE ;
    public LinearLayout emptyPanel;
    public TextView numberView ;
    public TextView timeView;
    public StudentListAdapter presenter;
    public GlobalSetting  globalSetting;
    public Bitmap photoBitmap ;
    public  LinearLayout bottomLayout4 ;
    public  String currentItem ;
    public TextView countText , countText2 ,countText3;
    public  int pageIndex = 0 ;
    public  TextView nameView,  classText2;
    public ScoreTableAdapter dataManager = null ;


    public ArrayList<HashMap<String, Object>> backupList = new ArrayList<HashMap<String, Object>>();

    @Override
    public void onStudentSelected(String studentId, final String itemName) {
        // Asks for confirmation before the selected student is reported to the server as absent.
        // Nothing is sent if the user picks "否".
        AlertDialog.Builder alterDiaglog = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_LIGHT); // 先得到构造器
        alterDiaglog.setMessage("是否要将考生"+itemName+"设为未到？"); // 设置提示信息
        alterDiaglog.setTitle("提示"); // 设置标题
        alterDiaglog.setPositiveButton("是",
                new DialogInterface.OnClickListener() { // 设置确定按钮

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //写上认为按下确定键后要执行的事件
                        Gson gson = new Gson();
                        SharedPreferences sharedPref = getSharedPreferences("user_info", MODE_PRIVATE);
                        String ipno = sharedPref.getString("ipconfig", null);
                        String http_url = sharedPref.getString("ipPrefix", "http://") + ipno + "/AppDataInterface/HandScore.aspx/MultiResponseStudentNotArrive";
                        ((com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.M) ((com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(getApplicationContext())
                                .load(http_url))
                                .setTimeout(5000)
                                .setMultipartParameter("E_ID", getGlobalSetting(ResponseActivity.this).getLoginInfo().E_ID)
                                .setMultipartParameter("ES_ID", getGlobalSetting(ResponseActivity.this).getLoginInfo().ES_ID)
                                .setMultipartParameter("Student_ID", studentId))
                                .setMultipartParameter("token", getGlobalSetting(ResponseActivity.this).getLoginInfo().token))
                                .asJsonObject()
                                .setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(final Exception e, final JsonObject jsonElements) {
                                        // On a network error the list is not refreshed and the
                                        // selection does not move.
                                        if (e != null) {
                                            Toast.makeText(getGlobalSetting(ResponseActivity.this), "请检查网络", Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        String content = jsonElements.get("result").getAsString();
                                        // Only "1" means the server accepted the change and "-99"
                                        // means the login expired; any other result leaves the
                                        // list and the selection as they were.
                                        if(content !=null &&  content.equals("1")){
                                            // Returns to page 0 before the list is refreshed and
                                            // the selection is adjusted.
                                            applyPage(ResponseActivity.this, 0);
                                            getPresenter(ResponseActivity.this).updateItems(getPresenter(ResponseActivity.this).getItems());
                                            if(getIsMain(ResponseActivity.this)){
                                                // The selected position must be at least 1 for the
                                                // previous row to be read; the checks against 0 and
                                                // -1 come first so the get(position - 1) only runs
                                                // when that holds.
                                                if(getPresenter(ResponseActivity.this).getSelectedPosition()!=0&&getPresenter(ResponseActivity.this).getSelectedPosition()!=-1
                                                        &&getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()-1).get("SE_Status").equals("0")){
                                                    showStudentInfo(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemName").toString(),
                                                            getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemXuehao").toString(),
                                                            getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemKaohao").toString()
                                                    );
                                                    setExamName(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("U_ID").toString());
                                                    setSubject(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemName").toString());
                                                    setSchool(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemKaohao").toString());
                                                    setGrade(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemXuehao").toString());

                                                } else{
                                                    // Passing -1 and "-1" clears the selection, so no
                                                    // student is shown as current.
                                                    getPresenter(ResponseActivity.this).setSelectedStudent(-1,"-1");
                                                }
                                            }else{
                                                // Outside the main mode, the selection moves on to
                                                // the next row unless it is already on the last one.
                                                // With 5 rows, positions 0 to 3 advance and position
                                                // 4 goes to the branch below.
                                                if(getPresenter(ResponseActivity.this).getSelectedPosition() < getPresenter(ResponseActivity.this).getItems().size()-1){
                                                    getPresenter(ResponseActivity.this).setSelectedStudent(getPresenter(ResponseActivity.this).getSelectedPosition()+1,getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()+1).get("U_ID").toString());
                                                    showStudentInfo(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemName").toString(),
                                                            getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemXuehao").toString(),
                                                            getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemKaohao").toString()
                                                    );
                                                    setStudentName(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("U_ID").toString());
                                                    setExamName(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("U_ID").toString());
                                                    setSubject(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemName").toString());
                                                    setSchool(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemKaohao").toString());
                                                    setGrade(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemXuehao").toString());

                                                }else if(getPresenter(ResponseActivity.this).getSelectedPosition()!=0&&
                                                        getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()-1).get("itemZhuangtai").equals("未考")
                                                ){
                                                    showStudentInfo(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemName").toString(),
                                                            getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemXuehao").toString(),
                                                            getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemKaohao").toString()
                                                    );
                                                    setExamName(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("U_ID").toString());
                                                    setSubject(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemName").toString());
                                                    setSchool(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemKaohao").toString());
                                                    setGrade(ResponseActivity.this, getPresenter(ResponseActivity.this).getItems().get(getPresenter(ResponseActivity.this).getSelectedPosition()).get("itemXuehao").toString());
                                                }else{
                                                    getPresenter(ResponseActivity.this).setSelectedStudent(-1,"-1");
                                                }
                                            }

                                        }else if (content !=null && content.equals("-99")) {
                                            // 3 is the value of AlertDialog.THEME_HOLO_LIGHT, the
                                            // same theme as the confirmation dialog.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ResponseActivity.this, 3);
                                            builder.setMessage("用户登录已过期，请重新登录");
                                            // The dialog cannot be dismissed, so the only way out
                                            // is the button that opens the login screen.
                                            builder.setCancelable(false);
                                            builder.setTitle("错误");
                                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(ResponseActivity.this,LoginActivity.class);
                                                    startActivity(intent);
                                                    // Finishing removes this screen from the back stack,
                                                    // so Back from the login screen does not return here
                                                    // with the expired session.
                                                    finish();
                                                }
                                            });
                                            builder.show();
                                        }
                                        }
                                });

                    }
                });
        alterDiaglog.setNegativeButton("否",
                new DialogInterface.OnClickListener() { // 设置取消按钮

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 关闭提示框
                        dialog.dismiss();
                    }

                });
        alterDiaglog.create().show();
    }
    /*
    保存签名至文件夹
     */
    public final String saveSignature() {
        ByteArrayOutputStream baos = null;
        String _path = null;
        String imgname ="";

        try {
            _path = PathUtils.getStorageDirectory(ResponseActivity.this,"osce");
            imgname=System.currentTimeMillis()+".png";
            File signFile = new File(_path,imgname);
            baos=new ByteArrayOutputStream();
            // photoBitmap must be set before this is called; only IOException is caught here. PNG
            // is lossless, so the quality value 100 has no effect.
            photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  //把位图压缩为PNG字节
            byte[] buff = baos.toByteArray();
            if(buff!=null){
                FileOutputStream fos = new FileOutputStream(signFile);
                fos.write(buff);
                Log.i("ResponseActivity", "createFile: ");
            }
        } catch (IOException e) {
            Log.i("imgBug", "" + e);
            e.printStackTrace();
        }finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                Log.i("imgBug2", "" + e);
                e.printStackTrace();
            }
        }
        Log.i("path1", _path+"/"+imgname);
        return _path+"/"+imgname;
    }

    @Override
    public void onSubmit(String positionStr, String qualityStr) {
        Intent intent = new Intent(this, ScoreActivity.class);
        Bundle bundle = new Bundle();

        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
        // Minutes are turned into milliseconds, and a fractional value is allowed. For example
        // "15" gives 15 × 60 × 1000 = 900000 ms and "1.5" gives 90000 ms. A non-numeric value
        // throws NumberFormatException, and the cast to long drops any fraction of a millisecond.
        bundle.putLong("examElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Exam_Time_Num) * 60.0F * 1000.0F));//考试时间
        // 评分时间读秒间隔
        bundle.putLong("scoreElapseTime", (long) (Float.valueOf(globalSetting.getLoginInfo().Score_Time_Num) * 60.0F * 1000.0F));
        intent.putExtra("bundle", bundle);
        // Parsing and turning the value back into text normalizes it, so "007" is sent as "7". A
        // value that is not an integer throws NumberFormatException here.
        intent.putExtra("MarkSheet_position", "" + Integer.valueOf(positionStr));
        startActivity(intent);
    }

    /**
     * The fixed file name means each call replaces the previous signature. The parameter hides the
     * photoBitmap field, so the field is not used here.
     */
    public final   String   saveNowSign(Bitmap photoBitmap) {
        ByteArrayOutputStream baos = null;
        String _path = null;
        String imgname ="";
        try {
            _path = PathUtils.getStorageDirectory(ResponseActivity.this,"osce");
            imgname = "osceNowSign.png";
            File signFile = new File(_path, imgname);
            baos = new ByteArrayOutputStream();
            // The bitmap passed in must not be null; only IOException is caught.
            photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  //把位图压缩为PNG字节
            byte[] buff = baos.toByteArray();
            if (buff != null) {
                FileOutputStream fos = new FileOutputStream(signFile);
                fos.write(buff);
                Log.i("ResponseActivity", "createFile: ");
            }
        } catch (IOException e) {
            Log.i("imgBug", "" + e);
            e.printStackTrace();
        }finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                Log.i("imgBug2", "" + e);
                e.printStackTrace();
            }
        }
        Log.i("path1", _path+"/"+imgname);
        return _path+"/"+imgname;
    }



}
