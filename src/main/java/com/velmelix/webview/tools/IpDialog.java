/*
 * Lets the user set a server address, its http or https prefix and a unit code in a window sized
 * from the screen, and check the code against the server's IsUnitCodeValid endpoint. The fields
 * start from the "user_info" preferences, and a scan through CaptureActivity can also fill them;
 * onActivityResult splits the scanned text into prefix, address and unitcode. The connect button
 * only tests the code: canConnect blocks repeat taps, a 10-second timer is tagged with
 * connectAttempt, and the callback in requestUnitCodeCheck shows the outcome on the button. The
 * confirm button sends the same check and, when it passes, saves the address, unit code and prefix
 * and then closes.
 */
package com.velmelix.webview.tools;

import com.koushikdutta.async.future.FutureCallback;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.scoring.AppUtils;
import app.scoring.ViewUtils;

import com.google.gson.JsonObject;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.R;
import com.velmelix.webview.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import com.koushikdutta.ion.Ion;

import com.koushikdutta.ion.builder.Builders;

public class IpDialog extends Activity implements View.OnClickListener {
	public EditText addressEdit;
	public EditText companyEdit;
	public ImageView scanButton;
	public MySpinner prefixSpinner;
	public List<String> prefixes;
	public TextView confirmButton;
	public Context context;
	public Activity activity;
	/**
	 * Static, so each onCreate overwrites them for every instance; screenHeight is later lowered
	 * to the shorter screen side.
	 */
	public static int screenWidth;
	public static int screenHeight;

    //页面元素
	public ImageView connectButton;//链接按钮
	public ImageView loadingImage;//加载图片，即带转动的默认连接按钮
	public ImageView closeButton;//关闭按钮
	public AnimationDrawable loadingAnimation;//转动的动画
	public Handler handler;//处理超时时间
	public SharedPreferences preferences;
	public long lastClickTime;//上次点击时间
    /**
     * Set to false when a connect check starts and back to true only in the callback of
     * requestUnitCodeCheck, so taps in between are ignored.
     */
    public Boolean canConnect = true;
    /**
     * Raised by one on each connect tap; each timer thread carries its own value, so the handler
     * can tell when a newer attempt has started.
     */
    private int connectAttempt;//当前连接序号
    public LinearLayout rootLayout;
    public ArrayAdapter<String> prefixAdapter;
    public ArrayAdapter<String> spinnerAdapter;
	public GlobalSetting app;
	public WindowManager.LayoutParams layoutParams;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Message 1 comes from the 10-second thread started by connect. Only the latest one resets
		// the connect button and stops the animation, even if a reply has already come.
		handler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(@NonNull Message msg) {
				super.handleMessage(msg);
				// Example: tap at 0 s (attempt 1), the reply at 1 s shows the connected icon, tap
				// again at 5 s (attempt 2); the message from attempt 1 at 10 s is ignored, and the
				// one from attempt 2 at 15 s puts back the plain connect icon.
				if (msg.what==1 && msg.arg1==connectAttempt) {
					connectButton.setBackgroundResource(R.drawable.pad_modify_ip_connect);
					loadingImage.setVisibility(View.GONE);
					loadingAnimation.stop();
				}
			}
		};
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		this.context=this;
		this.activity=this;
		preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		app = (GlobalSetting) context.getApplicationContext();
		setContentView(R.layout.pad_modify_ip);
		this.activity.getWindowManager().getDefaultDisplay();
		this.getWindow();
		final float density = this.getResources().getDisplayMetrics().density;

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Point screenSize = new Point();

		Display display = wm.getDefaultDisplay();
		ViewUtils.getScreenSize(display,screenSize);
		screenWidth=screenSize.x;
		screenHeight=screenSize.y;

		float density1 = this.getResources().getDisplayMetrics().density;
		rootLayout=(LinearLayout)this.findViewById(R.id.pad_base);
		ViewUtils.adaptLayout(rootLayout,true);
		ViewUtils.refreshScreen();
		layoutParams = getWindow().getAttributes();
		// Clamping to the shorter side gives the same size in portrait and landscape. Example:
		// 1080x1920 gives screenHeight 1080, so a non-large screen gets a window 756 px high and
		// 1285 px wide (756 * 1.7), and a large one gets 540 by 918.
		if (screenHeight>screenWidth) screenHeight=screenWidth;
		if(AppUtils.isLargeScreen(this)){
			layoutParams.height=(int)(screenHeight*0.5);
			layoutParams.width=(int)(layoutParams.height*1.7);
		}else{
			layoutParams.height=(int)(screenHeight*0.7);
			layoutParams.width=(int)(layoutParams.height*1.7);
		}
		getWindow().setAttributes(layoutParams);
		// This must run before initViews, because both adapters there are built on the prefixes
		// list.
		initPrefixes();//初始化下拉列表内容
		initViews();//初始化控件

	}

	public final void initPrefixes(){
		// Index 0 is http and index 1 is https; initPrefixSelection and onActivityResult select by
		// these positions.
		prefixes=new ArrayList<>();prefixes.add("http");prefixes.add("https");
	}
	/**
	 * 初始化控件
	 */
	public final void initViews(){
        companyEdit=(EditText)this.findViewById(R.id.company_edit);
		// The company field falls back to "osve" until confirm has saved a value.
		String defCompanyName = preferences.getString("companyName","osve");
        companyEdit.setText(defCompanyName);
		connectButton=(ImageView) findViewById(R.id.connect);
		loadingImage=(ImageView)findViewById(R.id.loading_img);
		connectButton.setOnClickListener(this);
		closeButton=(ImageView)this.findViewById(R.id.close);
		closeButton.setOnClickListener(this);
		addressEdit=(EditText)this.findViewById(R.id.address_edit);
		addressEdit.setOnClickListener(this);
		prefixAdapter = new ArrayAdapter<String>(this.context, R.layout.support_simple_spinner_dropdown_item,prefixes);
		prefixAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		String defRoomname = preferences.getString("roomname", "");
		String defIpconfig= preferences.getString("ipconfig", "");
		// The address is restored as confirm last saved it, without its prefix.
		addressEdit.setText(defIpconfig);
		addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// Returning false leaves the editor action to the default handling.
				return false;
			}
		});
		SoftKeyboardHelper softKeyboardStateHelper = new SoftKeyboardHelper(rootLayout);
		softKeyboardStateHelper.setKeyboardStateListener(new SoftKeyboardHelper.KeyboardStateListener() {
			@Override
			public void onKeyboardShown(int keyboardHeight) {
			}
			@Override
			public void onKeyboardHidden() {
				// The cursor stays hidden until a tap on the address field shows it again in
				// onClick.
				addressEdit.setCursorVisible(false);
			}
		});
		confirmButton = (TextView)this.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
		prefixSpinner = (MySpinner) this.findViewById(R.id.prefix_spinner);
		// The listener is set before initPrefixSelection, because MySpinner calls it even when the
		// position does not change.
		prefixSpinner.setOnItemSelectedListener(new SpinnerSelectionListener());
		spinnerAdapter = new ArrayAdapter<String>(this.context, R.layout.support_simple_spinner_dropdown_item,prefixes);
		spinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		prefixSpinner.setAdapter(spinnerAdapter);
		initPrefixSelection();
		scanButton = (ImageView)this.findViewById(R.id.scan_code);
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String[] permissarray = new String[]{Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE};
				// A false result ends this tap, so the scan can only start on a later tap.
				if(!AppUtils.requestPermissions(IpDialog.this, permissarray,333))return;
				if (AppUtils.canUseCamera()) {
					// This check comes after the permission and camera checks, so only taps that
					// reach it update lastClickTime.
					if (isFastClick()) {
						return;
					}
					Intent intent = new Intent(context, CaptureActivity.class);
					// Request code 1 is the code that onActivityResult checks for.
					startActivityForResult(intent, 1);
				}else {
					Toast.makeText(app, "请到系统设置页面开启摄像头权限！", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
	/**
	 * Reports whether less than 1000 ms have passed since the previous call, and records every
	 * call, including rejected ones. Example: calls at 0, 700 and 1400 ms give false, true, true,
	 * because each gap is measured from the last call and not from the last accepted one.
	 */
	public boolean isFastClick() {
		long time = System.currentTimeMillis();
		boolean isflag = false;
		if ((time - lastClickTime) < 1000) {
			isflag = true;
		}
		lastClickTime = time;
		return isflag;
	}
	/**
	 * Selections are read straight from the spinner whenever a request is built, so this listener
	 * stores nothing.
	 */
	public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The prefix is stored with the address only when the confirm button's check passes.
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			Log.i("TAG", "onNothingSelected: ");
		}
	}
	public final void initPrefixSelection() {
		int selectedIndex = 0; // 默认选择第一个元素
		if (!preferences.contains("ipPrefix")) {
			// 尚未保存前缀时选择第一个元素
			prefixSpinner.setSelection(selectedIndex);
		} else {
			String storedPrefix = preferences.getString("ipPrefix", "");
			if (storedPrefix.equals("http://")) {
				selectedIndex = 0;
				prefixSpinner.setSelection(selectedIndex);
			}else {
				selectedIndex = 1;
				prefixSpinner.setSelection(selectedIndex);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK reads "SCAN_RESULT" and requires both "unitcode" and "/login"; result code 300
		// reads "result" and accepts "/login" alone.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("SCAN_RESULT");
				if (result.contains("unitcode")&&result.contains("/login")) {
					// "https" is matched only at the start of the text.
					if (result.startsWith("https")){
						addressEdit.setText(result.substring(8, result.indexOf("/login")));
						prefixSpinner.setSelection(1);
					}else{
						addressEdit.setText(result.substring(7, result.indexOf("/login")));
						prefixSpinner.setSelection(0);
					}
					companyEdit.setText(AppUtils.getQueryParam(result,"unitcode"));
				}else if(result.contains("/?unitcode")){
					if (result.startsWith("https")){
						addressEdit.setText(result.substring(8, result.indexOf("/?unitcode")));
						prefixSpinner.setSelection(1);
					}else{
						addressEdit.setText(result.substring(7, result.indexOf("/?unitcode")));
						prefixSpinner.setSelection(0);
					}
					companyEdit.setText(AppUtils.getQueryParam(result, "unitcode"));
				}else{
					Toast.makeText(this,"请扫描正确的二维码",Toast.LENGTH_SHORT).show();
				}
			}else if(resultCode==300){
				String result = data.getStringExtra("result");
				if (result.contains("/login")) {
					if (result.startsWith("https")){
						addressEdit.setText(result.substring(8, result.indexOf("/login")));
						prefixSpinner.setSelection(1);
					}else{
						addressEdit.setText(result.substring(7, result.indexOf("/login")));
						prefixSpinner.setSelection(0);
					}
				companyEdit.setText(AppUtils.getQueryParam(result, "unitcode"));
                }else if(result.contains("/?unitcode")){
					if (result.startsWith("https")){
						addressEdit.setText(result.substring(8, result.indexOf("/?unitcode")));
						prefixSpinner.setSelection(1);
					}else{
						addressEdit.setText(result.substring(7, result.indexOf("/?unitcode")));
						prefixSpinner.setSelection(0);
					}
                    companyEdit.setText(AppUtils.getQueryParam(result, "unitcode"));
                }else{
					Toast.makeText(this,"请扫描正确的二维码",Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard(){
		final InputMethodManager tempInputMethodManager=(InputMethodManager)
				context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when some view has focus and a window token, because
		// hideSoftInputFromWindow needs that token.
		if (tempInputMethodManager.isActive()&&getCurrentFocus()!=null){
			if (getCurrentFocus().getWindowToken()!=null){
				tempInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.connect:
				if (this.canConnect){
					// The address is checked after trimming but the unit code is not, so a unit
					// code made only of spaces passes.
					if (addressEdit.getText().toString().trim().equals("")){
						AppUtils.showNotice("请填写访问地址", this.context);
						return;
					}else if (companyEdit.getText().toString().equals("")){
						AppUtils.showNotice("请填写单位名称", this.context);
						return;
					}
					this.canConnect=false;

					requestUnitCodeCheck();
					loadingImage.setVisibility(View.VISIBLE);
					// The background of loadingImage must be an AnimationDrawable, because it is
					// cast here.
					loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
					loadingAnimation.start();
					// The value is copied into a final local so the timer's message names this
					// attempt and not a later one.
					final int attempt=++connectAttempt;
					new Thread(){
						@Override
						public void run() {
							super.run();
							try {
								// The thread only waits. At the 10-second mark it resets the
								// button icon through the handler, but it neither cancels the
								// request nor changes canConnect.
								Thread.sleep(10000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Message message = new Message();
							message.what=1;
							message.arg1=attempt;
							handler.sendMessage(message);
						}
					}.start();
				}
				break;
			case R.id.close:
				hideKeyboard();
				this.finish();
				break;
			case R.id.address_edit:
				// This restores the cursor that onKeyboardHidden hides.
				addressEdit.setCursorVisible(true);
				addressEdit.setFocusable(true);
				addressEdit.setFocusableInTouchMode(true);
				addressEdit.requestFocus();
				break;

			case R.id.confirm:
				hideKeyboard();
				addressEdit.clearFocus();
				if (addressEdit.getText().toString().trim().equals("")){
					AppUtils.showNotice("请填写访问地址", this.context);
					return;
				}else if (companyEdit.getText().toString().equals("")){
					AppUtils.showNotice("请填写单位名称", this.context);
					return;
				}
				String addr=addressEdit.getText().toString();
				String newaddr = this.prefixSpinner.getSelectedItem()+"://"+addr;
				String url=newaddr+"/AppDataInterface/UserLogin.aspx/IsUnitCodeValid";
				Builders.Any.B Builder=(Builders.Any.B) Ion.with(context).load(AppUtils.replaceFullWidthPunctuation(url));
				((Builders.Any.U) Builder.setTimeout(2000).setBodyParameter("UnitCode",companyEdit.getText().toString())).asJsonObject()
						.setCallback(new FutureCallback<JsonObject>() {
							@Override
							public void onCompleted(Exception e, JsonObject object) {
								if(e!=null){
									AppUtils.showAlert("网络错误",context);
									return;
								}
								// Once the result is "1", the dialog closes, unless the address
								// was cleared while waiting.
								if (object.get("result").getAsString().equals("1")){
									if (!addressEdit.getText().toString().trim().equals("")) {
										Toast.makeText(context, "设置成功", Toast.LENGTH_LONG).show();
										SharedPreferences preferences=context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
										preferences.edit().putString("ipconfig", AppUtils.replaceFullWidthPunctuation(addressEdit.getText().toString().trim())).commit();
										preferences.edit().putString("companyName", companyEdit.getText().toString()).commit();
										preferences.edit().putString("ipPrefix", prefixSpinner.getSelectedItem()+"://").commit();
									} else {
										Toast.makeText(context, "请输入IP地址", Toast.LENGTH_LONG).show();
										return;
									}
									finish();
								}else{
									// The server's "message" is shown when present; otherwise the
									// generic network alert is shown.
									if (object.get("message")!=null){
										AppUtils.showAlert(object.get("message").getAsString(), context);
									}else{
										AppUtils.showAlert("网络错误", context);
									}
								}
							}
						});
                break;
		}
	}

	/**
	 * Sends the same check as confirm but only reports the outcome. The callback re-enables
	 * connect, stops the animation and sets the connected icon for "1" or the error icon for "0";
	 * any other result keeps the current icon.
	 */
	public final void requestUnitCodeCheck(){
		final String prefix=prefixSpinner.getSelectedItem()+"://";//请求前缀http或https
		final String url=prefix+addressEdit.getText().toString()+"/AppDataInterface/UserLogin.aspx/IsUnitCodeValid";
		Builders.Any.B Builder=(Builders.Any.B) Ion.with(context).load(AppUtils.replaceFullWidthPunctuation(url));
		((Builders.Any.U) Builder.setTimeout(2000).setBodyParameter("UnitCode",companyEdit.getText().toString())).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject object) {
						// canConnect is reset before the error check, so even a network failure
						// allows another tap.
						canConnect=true;
						loadingImage.setVisibility(View.GONE);
						loadingAnimation.stop();
						if (e!=null){
							AppUtils.showAlert("网络错误", context);
						}else if (object!=null&&object.get("result").getAsString().equals("1")){
							connectButton.setBackgroundResource(R.drawable.pad_modify_ip_connected);
						}else if(object!=null&&object.get("result").getAsString().equals("0")){
							connectButton.setBackgroundResource(R.drawable.pad_modify_ip_connect_error);
							if (object.get("message")!=null){
								AppUtils.showAlert(object.get("message").getAsString(), context);
							}
						}
					}
				});
	}
}
