/*
 * Lets a user sign an examinee into an exam room by scanning a QR code or by opening a manual
 * error-entry screen, and shows the outcome in a dialog. onCreate loads the "user_info"
 * preferences and wires the buttons. Scan results come back through onActivityResult. There they
 * are split into fields, checked against the stored company name, and sent to the server by
 * requestSignIn. The server reply, or the manual screen's result, ends in either a success dialog,
 * whose dismissal closes the activity, or an error dialog, which leaves the user here to try
 * again.
 */
package com.velmelix.ExamStation;

import com.koushikdutta.async.future.FutureCallback;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.score.AnimatedMessageDialog;

import com.google.gson.JsonObject;
import com.velmelix.webview.ScanError;
import com.velmelix.webview.CaptureActivity;

import app.scoring.MessageDialog;
import app.scoring.ViewUtils;
import app.scoring.AppUtils;

import com.koushikdutta.ion.Ion;

import com.koushikdutta.ion.builder.Builders;

public class SignInActivity extends Activity {

    private AnimatedMessageDialog progressDialog;
    private SharedPreferences prefs;
    /**
     * Request code handed to AppUtils.requestPermissions for the camera and storage prompt.
     */
    private int permissionRequestCode = 333;
    //私有变量
    private LinearLayout backLayout;
    private ImageView scanButton;
    private TextView roomNameView;
    private TextView errorButton;
    private LinearLayout topBar;
    /**
     * Request code for CaptureActivity; onActivityResult uses it, and the literal 2 used for
     * ScanError, to tell the two results apart.
     */
    private int scanRequestCode = 1;
    /**
     * Set from the scanned fields just before requestSignIn, which reads both uid and userName.
     */
    private String uid;
    private String userName;
    /**
     * Time in milliseconds of the last scan-button press that reached isRapidClick; it starts at
     * 0, so the first press always passes.
     */
    private long lastClickTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // onActivityResult and requestSignIn read server address, room and company settings from
        // these preferences.
        prefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        initViews();
    }

    private void initViews() {
        topBar=findViewById(R.id.top_bar);
        ViewUtils.adaptLayout(topBar,true);
        errorButton=findViewById(R.id.tv_error);
        scanButton=findViewById(R.id.btn_scan);
        backLayout=findViewById(R.id.back_layout);
        roomNameView=findViewById(R.id.room_name);
        roomNameView.setText((String)getIntent().getStringExtra("roomName"));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner opens only when the permission call returns true and the camera is
                // usable. The debounce is checked after both, so denied presses never update
                // lastClickTime.
                if (AppUtils.requestPermissions(SignInActivity.this, new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode)) {
                    if (AppUtils.canUseCamera()) {
                        if (isRapidClick()) {
                            return;
                        }
                        Intent intent1 = new Intent(SignInActivity.this, CaptureActivity.class);
                        // Passes "0" as the frontCamera extra to the capture screen.
                        intent1.putExtra("frontCamera", "0");
                        startActivityForResult(intent1, scanRequestCode);

                    }else{
                            Toast.makeText(SignInActivity.this, "请到系统设置页面开启摄像头权限！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        });
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SignInActivity.this,ScanError.class);
                intent.putExtra("signIn","signIn");
                // Calls toString on the EID extra, so this activity must be started with an EID
                // extra.
                intent.putExtra("EID",getIntent().getStringExtra("EID").toString());
                startActivityForResult(intent,2);
            }
        });
    }

    public boolean isRapidClick() {
        boolean flag = true;
        long curClickTime = System.currentTimeMillis();
        // With a one-second window, presses at 5000 ms and 5600 ms make the second one rapid (600
        // < 1000), and 5000 then 6000 does not.
        if ((curClickTime - lastClickTime) >= 1000) {
            flag = false;
        }
        // The time is stored even for a rapid press, so repeated tapping keeps extending the
        // blocked window.
        lastClickTime = curClickTime;
        return flag;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 二维码返回
        if (requestCode == scanRequestCode && resultCode == RESULT_OK) {
            // Codes containing "^^" are split on it directly; any other code goes through
            // parseScanCode.
            String decodeResult = data.getStringExtra("SCAN_RESULT");
            String[] decodeResults = null;
            if (!decodeResult.contains("^^")) {
                decodeResults = parseScanCode(decodeResult);
            } else {
                decodeResults = decodeResult.split("\\^\\^");
            }
            // parseScanCode returns three fields or none, so only a "^^" code with exactly five
            // parts reaches the company check and requestSignIn.
            if(decodeResults.length==5)
            {
                SharedPreferences prefs = getSharedPreferences("user_info", MODE_PRIVATE);
                // Field 4 must equal the stored companyName, which defaults to "exampleco" if none
                // is saved; otherwise the code is rejected with a toast rather than a dialog.
                if(!decodeResults[4].equals(prefs.getString("companyName","exampleco")))
                {
                    Toast.makeText(getApplicationContext(), "此二维码无效", Toast.LENGTH_LONG).show();
                    return;
                }
                 uid = decodeResults[0];
                 userName = decodeResults[1];
                 String trueName = decodeResults[2];
                 // uid and userName must be set before this call, because the request body and the
                 // later photo check read them.
                 requestSignIn();
            }else{
                showErrorDialog("此二维码无效");
            }
        }else if(requestCode==2 && resultCode==2)
        {
            // The photo path from the launching intent is shown only when that intent's UID
            // matches the returned UID; otherwise an empty path is passed.
            if(getIntent().getStringExtra("UID")!=null
                        && getIntent().getStringExtra("UID").toString().equals(data.getStringExtra("UID"))
                        && getIntent().getStringExtra("imgPath")!=null) {
                showSuccessDialog(data.getStringExtra("U_TrueName"),
                        data.getStringExtra("U_Name"), data.getStringExtra("Sign_Time"),
                        getIntent().getStringExtra("imgPath").toString());
            }else {
                showSuccessDialog(data.getStringExtra("U_TrueName"),
                        data.getStringExtra("U_Name"), data.getStringExtra("Sign_Time"),"");
            }
        }
    }

    /**
     * Fallback for codes without "^^": each character becomes its decimal code, joined by commas,
     * and the fields are split on character code 1. For example "AB", code 1, "C" gives
     * "65,66,1,67" and then "65,66" and "67". Returns an empty array when no separator is found
     * or fewer than three fields result.
     */
    public String[] parseScanCode(String decodeResult) {
        StringBuffer sb = new StringBuffer();
        char[] chars = decodeResult.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (i != chars.length - 1) {
                sb.append((int) chars[i]).append(",");
            } else {
                sb.append((int) chars[i]);
            }
        }
        String s1 = null;
        String s2 = null;
        String s3 = null;
        String[] strs = new String[0];
        // Codes are joined with commas, so ",1," matches only a whole character code 1 and never
        // part of a larger number such as 11.
        if (sb.indexOf(",1,") > 0) {
            String str = sb.toString();
            String[] strgArr = str.split(",1,");
            if (strgArr.length < 3) {
                return strs;
            }
            // Only the first three pieces are kept; any pieces after the third are ignored.
            for (int i = 0; i < strgArr.length; i++) {
                System.out.println(strgArr[i]);
                s1 = strgArr[0];
                s2 = strgArr[1];
                s3 = strgArr[2];
            }
            decodeCharCodes(s1);
            decodeCharCodes(s2);
            decodeCharCodes(s3);
            strs = new String[]{decodeCharCodes(s1), decodeCharCodes(s2), decodeCharCodes(s3)};
        } else {
            Toast.makeText(getApplicationContext(), "请扫描正确二维码", Toast.LENGTH_SHORT).show();
        }
        return strs;
    }

    /**
     * Turns a comma-separated list of decimal codes back into text, so "65,66" becomes "AB". A
     * piece that is not a number makes parseInt throw.
     */
    public String decodeCharCodes(String s) {
        StringBuffer sb = new StringBuffer();
        String[] strs = s.split(",");
        for (int i = 0; i < strs.length; i++) {
            int i1 = Integer.parseInt(strs[i]);
            sb.append((char) i1);
        }
        return sb.toString();
    }
    private void requestSignIn() {
        // The loading dialog is stored in a field so that the callback can dismiss it whatever the
        // outcome.
        progressDialog = AnimatedMessageDialog.showLoading(this, "请稍后", true, false, null);
        String ipstring=prefs.getString("ipconfig", null);
        String ipHead=prefs.getString("ipPrefix","http://");
        String startUrl=ipHead+ipstring+"/AppDataInterface/ExamInfoShow.aspx";
        String serverUrl=startUrl+"/ExamStudentRoomSign";
        Builders.Any.B requestBuilder = (Builders.Any.B) Ion.with(this).load(serverUrl);
        // The request is a form POST with a 10000 ms timeout. It carries the exam ID, the scanned
        // user name, the stored roomId and the company name.
        Builders.Any.U post = ((Builders.Any.U) requestBuilder.setTimeout(10000).setBodyParameter("EID", getIntent().getStringExtra("EID").toString())
                .setBodyParameter("UName", userName).setBodyParameter("RoomID", prefs.getString("roomId", null))
                .setBodyParameter("UnitCode",prefs.getString("companyName","exampleco")));
        post.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // The dialog is dismissed before any branch, so a network error, a success or an
                // unrecognised result all clear it.
                progressDialog.dismiss();
                if (e != null) {
                    Toast.makeText(SignInActivity.this, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
                    return;
                }
                // result is "1" for success and "-1" for failure with a msg field; any other value
                // shows nothing.
                String res=result.get("result").getAsString();
                if(res.equals("1")){
                    // This applies the same UID-and-imgPath rule used for the manual-entry result,
                    // comparing against the scanned uid.
                    if(getIntent().getStringExtra("UID")!=null && getIntent().getStringExtra("UID").toString().equals(uid )
                            && getIntent().getStringExtra("imgPath")!=null) {
                        showSuccessDialog(result.get("U_TrueName").getAsString(),
                                result.get("U_Name").getAsString(),
                                result.get("Sign_Time").getAsString(), getIntent().getStringExtra("imgPath").toString());
                    }else {
                        showSuccessDialog(result.get("U_TrueName").getAsString(),
                                result.get("U_Name").getAsString(),
                                result.get("Sign_Time").getAsString(), "");
                    }
                }else if(res.equals("-1")){
                    showErrorDialog(result.get("msg").getAsString());
                }

            }


        });
    }
    /**
     * The "1" flag selects the success layout of MessageDialog. Closing it finishes the activity,
     * so each successful sign-in ends this screen.
     */
    private void showSuccessDialog(String realName,String userName,String Sign_Time,String imgPath) {
        Dialog dialog = new MessageDialog(this,this,realName,userName,Sign_Time,imgPath, "1");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
    /**
     * The "-1" flag selects the error layout. Its empty dismiss listener keeps the activity open
     * so another code can be scanned.
     */
    private void showErrorDialog(String msg) {
        Dialog dialog = new MessageDialog(this,this,msg, "-1");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }
}
