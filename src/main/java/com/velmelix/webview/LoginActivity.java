/*
 * Runs the scoring app's login screen. onCreate picks a layout, seeds defaults in the "user_info"
 * preferences, starts UploadService2 if needed and listens for offline-score broadcasts. The
 * login, version, switch and scan controls go through handleButtonAction, which first fetches the
 * server's app version and then offers an upgrade or performs the action. A typed login calls
 * loginWithTime. A scan passes through onActivityResult and usually fetchPassword first. Result
 * code 1 continues into loadStudentInfo, which fills the GlobalSetting object and opens a scoring
 * screen. All callbacks share the public fields, GlobalSetting and the preferences, so onCreate
 * must have run first.
 */
package com.velmelix.webview;

import com.koushikdutta.async.future.FutureCallback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dialogs.AgreementDialog;
import dialogs.LoadingDialog;

import app.database.DatabaseManager;
import app.database.ScoreDbHelper;

import app.scoring.AppUtils;
import util.BuildInfo;
import app.scoring.DesUtil;
import app.scoring.PreferenceListStore;
import app.scoring.PrefsUtil;
import app.scoring.VersionUtils;
import app.scoring.ViewUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.MarkSheet;
import com.tormeza.model.PassWord;
import com.tormeza.model.StudentInfo;
import com.tormeza.model.UpDateModel;
import com.velmelix.ExamStation.ListExamActivity;
import com.velmelix.ExamStation.NewMainActivity;
import com.velmelix.webview.OsceNow.HandOsceMainActivity;
import com.velmelix.webview.tools.DrawImageView;
import com.velmelix.webview.tools.IpDialog;
import com.velmelix.webview.tools.ResizeLayout;
import com.velmelix.webview.tools.SwitchDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.koushikdutta.ion.Ion;

/**
 * Implements ResizeLayout.OnResizeListener so that onResize can take focus away from both text
 * fields when the layout grows back. Implements DialogInterface.OnCancelListener so that
 * cancelling a LoadingDialog built with this activity as listener dismisses the current
 * loadingDialog. Most fields are public and are assigned in onCreate. Callbacks, lifecycle methods
 * and handleButtonAction use them directly, so they assume onCreate ran to its end.
 */
public class LoginActivity extends Activity implements ResizeLayout.OnResizeListener, DialogInterface.OnCancelListener {
	public ImageView sideImage;
	public DrawImageView drawView;
	public LinearLayout clickLayout;
	/**
	 * Timestamp in milliseconds of the last isDoubleClick call. It starts at zero, so the first
	 * call can never count as a double click.
	 */
	public long lastClickTime;// 记录上一次点击事件
	/**
	 * An anonymous subclass built in onCreate and registered with the LocalBroadcastManager for
	 * the action "com.upload.BroadcastReceiver". onDestroy unregisters it.
	 */
	public MyBroadcastReceiver uploadReceiver;
	public LocalBroadcastManager broadcastManager;
	public LinearLayout offlineLayout;
	/**
	 * Set only when this activity itself starts UploadService2, either in onCreate or from the
	 * long-press restart. The double-back exit stops the service through this intent, so a service
	 * that was already running when the screen opened is left running.
	 */
	public Intent uploadIntent;
	/**
	 * The "user_info" preferences, assigned in onCreate, in onNewIntent or lazily in
	 * saveSystemParams. handleButtonAction reads this field before it declares its own local copy,
	 * so the field must already be set when any button is pressed.
	 */
	public SharedPreferences prefs;
	//点击后弹出ip输入框
	public TextView ipConfigView;
	// 第三方登录 的布局
	public LinearLayout loginOtherLayout;
	/**
	 * Its background shows which login mode the "loginOther" preference holds: the miaa image for
	 * "true" and zb_wx for anything else.
	 */
	public ImageView loginOtherIcon;
	//打开ip设置页面
	public TextView ipSetButton;
	//设置设备ip
	public TextView deviceIpView;
	//用户名、密码输入框
	public TextView accountField;
	/**
	 * Its input type is set in onCreate to masked text, and onResume empties it every time the
	 * screen comes back.
	 */
	public TextView passwordField;
	//APP版本号，检查更新
	public TextView versionView;
	//登录按钮
	public Button loginButton;
	/**
	 * The application object cast to GlobalSetting. It carries login info, mark sheets, the row
	 * list and the student id between screens. onCreate, onResume and onNewIntent reset parts of
	 * that state whenever this screen appears.
	 */
	public GlobalSetting app;
	public ImageView helpImage;
	public TextView serviceRestartView;
	public TextView webLoginView;

	/**
	 * Credentials that loginWithTime sends as U_Name and U_PWD. They come from the text fields or
	 * from a scanned code; the password can also come from fetchPassword's decryption.
	 */
	public String userName;
	public String password;
	/**
	 * Shown only in the scan confirmation dialog.
	 */
	public String examinerName;
	/**
	 * Preference keys read and written through PrefsUtil: the privacy flag, and the version code
	 * at which the agreement dialog was last answered.
	 */
	public String privacyKey = "sp_privacy";
	public String versionCodeKey = "sp_version_code";
	/**
	 * versionCode is the running app's code and savedVersionCode is the stored one.
	 * checkInstallState compares the two.
	 */
	public long versionCode;
	public long savedVersionCode;
	public boolean privacyAccepted = false;
	public ProgressDialog progressDialog;
	/**
	 * Sent as U_ID with each login and password request. It is filled from the launch intent or a
	 * scan, and cleared at the start of every loginWithTime callback, so a later typed login sends
	 * an empty U_ID.
	 */
	public String examineeId = "";
	public File downloadedApk;
	/**
	 * Code returned by the third-party check. loginWithTime sends it as usertype only while
	 * "loginOther" is "true"; otherwise usertype is an empty string.
	 */
	public String thirdPartyCode;
	/**
	 * The loading dialog currently on screen. Each LoadingDialog.showLoading call replaces it, and
	 * whichever callback ends the flow dismisses the current one, including the OK button of
	 * showAlert.
	 */
	public LoadingDialog loadingDialog;
	public ImageView logoImage;
	/**
	 * Static, so the state outlives a single activity instance. onKeyDown sets backPressed on the
	 * first back press, and a timer task clears it 2000 ms later.
	 */
	public static Boolean exitCheckDone = false; //两秒内是否已计时完毕
	public static Boolean backPressed = false;
	/**
	 * One Timer, with its own background thread, per activity instance. onKeyDown schedules its
	 * flag-reset tasks on it.
	 */
	public Timer exitTimer = new Timer();
	public TimerTask exitTask = new TimerTask() {
		@Override
		public void run() {
			backPressed = false;
			exitCheckDone = true;
		}
	};
	// 本地登录使用的评分表
	public String markSheetJson = "{\"result\":\"1\",\"mark_sheet_list\":[{\"MS_ID\":\"88\",\"MS_Name\":\"%E6%80%A5%E6%95%91-CRP%E8%AF%84%E5%88%86%E6%A0%87%E5%87%86\",\"MarkSheetNumber1\":\"0\",\"MarkSheetNumber2\":\"0\",\"item_list\":[{\"MSI_ID\":\"1748\",\"MSI_Item\":\"%E5%88%A4%E6%96%AD%E4%B8%8E%E5%91%BC%E6%95%91\",\"children_item_list\":[{\"MSI_ID\":\"1749\",\"MSI_Item\":\"%E5%88%A4%E6%96%AD%E6%84%8F%E8%AF%86%EF%BC%8C5%E7%A7%92%E5%86%85%E5%AE%8C%E6%88%90%EF%BC%8C%E6%8A%A5%E5%91%8A%E7%BB%93%E6%9E%9C\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]},{\"MSI_ID\":\"1750\",\"MSI_Item\":\"%E5%90%8C%E6%97%B6%E5%88%A4%E6%96%AD%E5%91%BC%E5%90%B8%E3%80%81%E5%A4%A7%E5%8A%A8%E8%84%89%E6%90%8F%E5%8A%A8%EF%BC%8C5-10%E7%A7%92%E9%92%9F%E5%AE%8C%E6%88%90%EF%BC%8C%E6%8A%A5%E5%91%8A%E7%BB%93%E6%9E%9C\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]},{\"MSI_ID\":\"1751\",\"MSI_Item\":\"%E7%AB%8B%E5%8D%B3%E5%91%BC%E5%8F%AB\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]}]},{\"MSI_ID\":\"1752\",\"MSI_Item\":\"%E5%AE%89%E7%BD%AE%E4%BD%93%E4%BD%8D\",\"children_item_list\":[{\"MSI_ID\":\"1753\",\"MSI_Item\":\"%E5%B0%86%E6%82%A3%E8%80%85%E5%AE%89%E7%BD%AE%E4%BA%8E%E7%A1%AC%E6%9D%BF%E5%BA%8A%EF%BC%8C%E5%8F%96%E4%BB%B0%E5%8D%A7%E4%BD%8D\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]},{\"MSI_ID\":\"1754\",\"MSI_Item\":\"%E5%8E%BB%E6%9E%95%EF%BC%8C%E5%A4%B4%E3%80%81%E9%A2%88%E3%80%81%E8%BA%AF%E5%B9%B2%E5%9C%A8%E5%90%8C%E4%B8%80%E8%BD%B4%E7%BA%BF%E4%B8%8A\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]},{\"MSI_ID\":\"1755\",\"MSI_Item\":\"%E5%8F%8C%E6%89%8B%E6%94%BE%E4%BA%8E%E4%B8%A4%E4%BE%A7%EF%BC%8C%E8%BA%AB%E4%BD%93%E6%97%A0%E6%89%AD%E6%9B%B2%EF%BC%88%E5%8F%A3%E8%BF%B0%EF%BC%89\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]}]},{\"MSI_ID\":\"1756\",\"MSI_Item\":\"%E5%BF%83%E8%84%8F%E6%8C%89%E5%8E%8B\",\"children_item_list\":[{\"MSI_ID\":\"1757\",\"MSI_Item\":\"%E6%8A%A2%E6%95%91%E8%80%85%E7%AB%8B%E4%BA%8E%E6%82%A3%E8%80%85%E5%8F%B3%E4%BE%A7\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]},{\"MSI_ID\":\"1758\",\"MSI_Item\":\"%E8%A7%A3%E5%BC%80%E8%A1%A3%E9%A2%86%E3%80%81%E8%A6%81%E5%B8%A6%EF%BC%8C%E6%9A%B4%E9%9C%B2%E6%82%A3%E8%80%85%E8%83%B8%E8%85%B9%E9%83%A8\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]},{\"MSI_ID\":\"1759\",\"MSI_Item\":\"%E6%8C%89%E5%8E%8B%E9%83%A8%E4%BD%8D%EF%BC%9A%E8%83%B8%E9%AA%A8%E4%B8%AD%E4%B8%8B1%2F3%E4%BA%A4%E7%95%8C%E5%A4%84\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]},{\"MSI_ID\":\"1760\",\"MSI_Item\":\"%E6%8C%89%E5%8E%8B%E6%96%B9%E6%B3%95%EF%BC%9A%E4%B8%A4%E6%89%8B%E6%8E%8C%E6%A0%B9%E9%83%A8%E9%87%8D%E5%8F%A0%EF%BC%8C%E6%89%8B%E6%8C%87%E7%BF%98%E8%B5%B7%E4%B8%8D%E6%8E%A5%E8%A7%A6%E8%83%B8%E5%A3%81%EF%BC%8C%E4%B8%8A%E5%8D%8A%E8%BA%AB%E5%89%8D%E5%80%BE%EF%BC%8C%E4%B8%A4%E8%87%82%E4%BC%B8%E7%9B%B4%EF%BC%8C%E5%9E%82%E7%9B%B4%E5%90%91%E4%B8%8B%E7%94%A8%E5%8A%9B\",\"MSI_Score\":\"1.00\",\"Score_Type\":\"0\",\"item_detail_list\":[]},{\"MSI_ID\":\"1761\",\"MSI_Item\":\"%E6%8C%89%E5%8E%8B%E5%B9%85%E5%BA%A6%EF%BC%9A%E8%83%B8%E9%AA%A8%E4%B8%8B%E9%99%B75-6cm\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]},{\"MSI_ID\":\"1762\",\"MSI_Item\":\"%E6%8C%89%E5%8E%8B%E9%A2%91%E7%8E%87%EF%BC%9A100-120%E6%AC%A1%2Fmin\",\"MSI_Score\":\"1.00\",\"Score_Type\":\"0\",\"item_detail_list\":[]}]},{\"MSI_ID\":\"1763\",\"MSI_Item\":\"%E5%BC%80%E6%94%BE%E6%B0%94%E9%81%93\",\"children_item_list\":[{\"MSI_ID\":\"1764\",\"MSI_Item\":\"%E6%A3%80%E6%9F%A5%E5%8F%A3%E8%85%94%EF%BC%8C%E6%B8%85%E9%99%A4%E5%8F%A3%E8%85%94%E5%BC%82%E7%89%A9\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]},{\"MSI_ID\":\"1765\",\"MSI_Item\":\"%E5%8F%96%E5%87%BA%E6%B4%BB%E5%8A%A8%E4%B9%89%E9%BD%BF%EF%BC%88%E5%8F%A3%E8%BF%B0%EF%BC%89\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]},{\"MSI_ID\":\"1766\",\"MSI_Item\":\"%E6%A3%80%E6%9F%A5%E9%A2%88%E9%83%A8%E6%9C%89%E6%97%A0%E6%8D%9F%E4%BC%A4%EF%BC%8C%E6%A0%B9%E6%8D%AE%E4%B8%8D%E5%90%8C%E6%83%85%E5%86%B5%E9%87%87%E5%8F%96%E5%90%88%E9%80%82%E6%96%B9%E6%B3%95%E5%BC%80%E6%94%BE%E6%B0%94%E9%81%93\",\"MSI_Score\":\"1.00\",\"Score_Type\":\"0\",\"item_detail_list\":[]}]},{\"MSI_ID\":\"1767\",\"MSI_Item\":\"%E4%BA%BA%E5%B7%A5%E5%91%BC%E5%90%B8\",\"children_item_list\":[{\"MSI_ID\":\"1768\",\"MSI_Item\":\"%E6%8D%8F%E4%BD%8F%E6%82%A3%E8%80%85%E9%BC%BB%E5%AD%94\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]},{\"MSI_ID\":\"1769\",\"MSI_Item\":\"%E6%B7%B1%E5%90%B8%E4%B8%80%E5%8F%A3%E6%B0%94%EF%BC%8C%E7%94%A8%E5%8A%9B%E5%90%B9%E6%B0%94%EF%BC%8C%E7%9B%B4%E8%87%B3%E6%82%A3%E8%80%85%E8%83%B8%E5%BB%93%E6%8A%AC%E8%B5%B7\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]},{\"MSI_ID\":\"1770\",\"MSI_Item\":\"%E5%90%B9%E6%B0%94%E6%AF%95%EF%BC%8C%E8%A7%82%E5%AF%9F%E8%83%B8%E5%BB%93%E6%83%85%E5%86%B5\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]},{\"MSI_ID\":\"1771\",\"MSI_Item\":\"%E8%BF%9E%E7%BB%AD2%E6%AC%A1\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]},{\"MSI_ID\":\"1772\",\"MSI_Item\":\"%E6%8C%89%E5%8E%8B%E4%B8%8E%E4%BA%BA%E5%B7%A5%E5%91%BC%E5%90%B8%E4%B9%8B%E6%AF%94%2030%EF%BC%9A2%EF%BC%8C%E8%BF%9E%E7%BB%AD5%E4%B8%AA%E5%BE%AA%E7%8E%AF\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]}]},{\"MSI_ID\":\"1773\",\"MSI_Item\":\"%E5%88%A4%E6%96%AD%E5%A4%8D%E8%8B%8F%E6%95%88%E6%9E%9C\",\"children_item_list\":[{\"MSI_ID\":\"1774\",\"MSI_Item\":\"%E6%93%8D%E4%BD%9C5%E4%B8%AA%E5%BE%AA%E7%8E%AF%E5%90%8E%EF%BC%8C%E5%88%A4%E6%96%AD%E5%B9%B6%E6%8A%A5%E5%91%8A%E5%A4%8D%E8%8B%8F%E6%95%88%E6%9E%9C%EF%BC%9A%E9%A2%88%E5%8A%A8%E8%84%89%E6%81%A2%E5%A4%8D%E6%90%8F%E5%8A%A8\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]},{\"MSI_ID\":\"1775\",\"MSI_Item\":\"%E8%87%AA%E4%B8%BB%E5%91%BC%E5%90%B8%E6%81%A2%E5%A4%8D\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]},{\"MSI_ID\":\"1776\",\"MSI_Item\":\"%E6%95%A3%E5%A4%A7%E7%9A%84%E7%9E%B3%E5%AD%94%E7%BC%A9%E5%B0%8F%EF%BC%8C%E5%AF%B9%E5%85%89%E5%8F%8D%E5%B0%84%E5%AD%98%E5%9C%A8\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]},{\"MSI_ID\":\"1777\",\"MSI_Item\":\"%E6%94%B6%E7%BC%A9%E5%8E%8B%E5%A4%A7%E4%BA%8E60mmHg%EF%BC%88%E4%BD%93%E7%8E%B0%E6%B5%8B%E8%A1%80%E5%8E%8B%E5%8A%A8%E4%BD%9C%EF%BC%89\",\"MSI_Score\":\"1.00\",\"Score_Type\":\"0\",\"item_detail_list\":[]},{\"MSI_ID\":\"1778\",\"MSI_Item\":\"%E9%9D%A2%E8%89%B2%E3%80%81%E5%8F%A3%E5%94%87%E3%80%81%E7%94%B2%E5%BA%8A%E5%92%8C%E7%9A%AE%E8%82%A4%E8%89%B2%E6%B3%BD%E8%BD%AC%E7%BA%A2\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]}]},{\"MSI_ID\":\"1779\",\"MSI_Item\":\"%E6%95%B4%E7%90%86%E8%AE%B0%E5%BD%95\",\"children_item_list\":[{\"MSI_ID\":\"1780\",\"MSI_Item\":\"%E6%95%B4%E7%90%86%E7%94%A8%E7%89%A9%EF%BC%8C%E5%88%86%E7%B1%BB%E6%94%BE%E7%BD%AE\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]},{\"MSI_ID\":\"1781\",\"MSI_Item\":\"%E5%85%AD%E6%AD%A5%E6%B4%97%E6%89%8B\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]},{\"MSI_ID\":\"1782\",\"MSI_Item\":\"%E8%AE%B0%E5%BD%95%E6%82%A3%E8%80%85%E7%97%85%E6%83%85%E5%8F%98%E5%8C%96%E5%92%8C%E6%8A%A2%E6%95%91%E6%83%85%E5%86%B5\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]}]},{\"MSI_ID\":\"1783\",\"MSI_Item\":\"%E8%AF%84%E4%BB%B7\",\"children_item_list\":[{\"MSI_ID\":\"1784\",\"MSI_Item\":\"%E6%AD%A3%E7%A1%AE%E5%AE%8C%E6%88%905%E4%B8%AA%E5%BE%AA%E7%8E%AF%E5%A4%8D%E8%8B%8F%EF%BC%8C%E4%BA%BA%E5%B7%A5%E5%91%BC%E5%90%B8%E4%B8%8E%E5%BF%83%E8%84%8F%E6%8C%89%E5%8E%8B%E6%8C%87%E6%A0%87%E6%98%BE%E7%A4%BA%E6%9C%89%E6%95%88%EF%BC%88%E4%BB%A5%E6%89%93%E5%8D%B0%E5%8D%95%E4%B8%BA%E5%87%86%EF%BC%89\",\"MSI_Score\":\"5.00\",\"Score_Type\":\"0\",\"item_detail_list\":[]}]}],\"MS_Sum\":\"21.00\"}]}";

	/**
	 * Sets up the screen in a fixed order. The update handler comes first so that worker threads
	 * can report back. Then comes an early exit for an instance that was only brought to the
	 * front, then the scanned-id login, state resets, the database and agreement checks, the
	 * layout choice, preference defaults, the upload service and receiver, and finally all view
	 * listeners. Every findViewById call depends on the layout chosen by setContentView, so the
	 * layout must be set before any of them.
	 */
	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState) {
		android.util.Log.i("LoginActivity", "onCreate: ");
		super.onCreate(savedInstanceState);
		// Created on the main thread so that downloadAndInstall's worker thread can post
		// UPDATE_ERROR or UPDATE_SUCCESS and have the progress dialog dismissed on the UI thread.
		// An error also shows a toast about a bad download link.
		this.updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case UPDATE_ERROR:
					if (progressDialog != null)
						progressDialog.dismiss();
					Toast.makeText(LoginActivity.this, "更新失败，下载链接错误！", Toast.LENGTH_LONG).show();
					break;
				case UPDATE_SUCCESS:
					if (progressDialog != null)
						progressDialog.dismiss();
					break;
				}
			}
		};

		Intent flaguition = getIntent();
		int intentFlag = flaguition.getFlags();
		//如果标志位的值为 FLAG_ACTIVITY_BROUGHT_TO_FRONT 就finish然后return
		if ((intentFlag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		app = (GlobalSetting) getApplication();
		// A launch intent carrying U_ID starts the scanned-id flow at once: fetchPassword posts
		// the id and, on success, loginWithTime runs. The network callbacks arrive later on the
		// main thread, after the rest of onCreate has set up the views they touch.
		String examid = getIntent().getStringExtra("U_ID");
		if(examid != null){
			examineeId = getIntent().getStringExtra("U_ID");
			fetchPassword();
		}
		app.setPlanExam(null);
		// Initialises the shared DatabaseManager with a new ScoreDbHelper each time this screen is
		// created.
		DatabaseManager.initializeInstance2(new ScoreDbHelper(this));
		// May open the agreement dialog over the layout set below. Declining it finishes this
		// activity.
		checkInstallState();
		ViewUtils.setStatusBarTransparent(this);
		// Chooses one of four layouts. Foreground plus large screen uses act_login_huanban,
		// foreground otherwise uses act_login. In the background, a large screen uses
		// layout_webview and otherwise layout_webview2. Large screens set the logged-in flag to
		// true and others to false. Only the background layouts get the third_rl adaptation, and
		// only layout_webview gets a long press on textView1 that closes this screen.
		if (app.isForeground()) {
			if(AppUtils.isLargeScreen(this)){
			app.setLoggedIn(true);
			setContentView(R.layout.act_login_huanban);
			} else {
			app.setLoggedIn(false);
			setContentView(R.layout.act_login);
			}

		}else{
			if(AppUtils.isLargeScreen(this)) {
			app.setLoggedIn(true);
			setContentView(R.layout.layout_webview);
			TextView tv = (TextView) findViewById(R.id.textView1);
			tv.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					// Returning false leaves the long press unconsumed, so the view's normal click
					// can still follow.
					LoginActivity.this.finish();
					return false;
				}
			});
		} else {
        	app.setLoggedIn(false);
			setContentView(R.layout.layout_webview2);
		}
			thirdPartyLayout = (LinearLayout) findViewById(R.id.third_rl);
			ViewUtils.adaptLayout(thirdPartyLayout,true);
	}

		// Clears scoring state left by a previous session. onNewIntent and onResume repeat similar
		// resets whenever the screen is reused or shown again.
		app = (GlobalSetting) getApplication();
		studentList = new ArrayList<>();
		app.setRowList(null);
		app.setMarkSheet(null);
		app.setSecondMarkSheet(null);
		app.setStudentId(null);
		app.setUserName(null);
		ServiceConnection conn = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {

			}

			@Override
			public void onServiceDisconnected(ComponentName name) {

			}
		};


		// "loginOther" is stored as the string "true" or "false". The icon is set to match it, and
		// on first run the key is seeded with "false" so that the click handler below finds it.
		loginOtherLayout = (LinearLayout) findViewById(R.id.loginOther);
		loginOtherIcon = (ImageView) findViewById(R.id.loginOtherIcon);
		prefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		if(prefs.contains("loginOther")){
			//存在的情况
			if(prefs.getString("loginOther",null).equals("true")){
				loginOtherIcon.setBackgroundResource(R.mipmap.miaa);
			}else{
				loginOtherIcon.setBackgroundResource(R.mipmap.zb_wx);
			}
		}else{
			loginOtherIcon.setBackgroundResource(R.mipmap.zb_wx);
			prefs.edit().putString("loginOther","false").commit();
		}
		
		// Seeds the student-info switches only when they are absent: nameCheck "true",
		// codeNameCheck "false" and numCheck "true". saveSystemParams overwrites them after a
		// login whose parameters include allSet "True".
		if(!prefs.contains("nameCheck")){
			loginOtherIcon.setBackgroundResource(R.mipmap.zb_wx);
			prefs.edit().putString("nameCheck","true").commit();
		}
		
		if(!prefs.contains("codeNameCheck")){
			loginOtherIcon.setBackgroundResource(R.mipmap.zb_wx);
			prefs.edit().putString("codeNameCheck","false").commit();
		}

		if(!prefs.contains("numCheck")){
			loginOtherIcon.setBackgroundResource(R.mipmap.zb_wx);
			prefs.edit().putString("numCheck","true").commit();
		}


		// Handles the first run without a server address. When AppUtils.isNotOfflinePackage
		// returns true, a default address and companyName "demo" are written. Otherwise only
		// companyName is written and IpDialog opens so the user can enter the address.
		if(!prefs.contains("ipconfig")){
			boolean isOfflinePackage = AppUtils.isNotOfflinePackage(this);
			if(isOfflinePackage){
				prefs.edit().putString("ipconfig","www.demo.example:7777").commit();
				prefs.edit().putString("companyName", "demo").commit();
			}else{
				prefs.edit().putString("companyName", "demo").commit();
				Intent intent = new Intent(LoginActivity.this, IpDialog.class);
				startActivity(intent);
			}
		}
		// Toggles "loginOther" between "true" and "false" and swaps the icon. The next
		// loginWithTime reads the stored value to decide whether to send thirdPartyCode.
		loginOtherLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(prefs.contains("loginOther")){
					//存在的情况
					if(prefs.getString("loginOther",null).equals("true")){
						loginOtherIcon.setBackgroundResource(R.mipmap.zb_wx);
						prefs.edit().putString("loginOther","false").commit();
					}else{
						loginOtherIcon.setBackgroundResource(R.mipmap.miaa);
						prefs.edit().putString("loginOther","true").commit();
					}
				}
			}
		});
		// Speech-timer defaults are written only when missing: switches 1 and 2 on, 3 and 4 off,
		// speakTime3 "1" and speakTime4 "5". groupCheck, by contrast, is reset to "0" on every
		// creation.
		if(!prefs.contains("timeSpeakSwitch1"))  prefs.edit().putString("timeSpeakSwitch1","1").commit();
		if(!prefs.contains("timeSpeakSwitch2"))  prefs.edit().putString("timeSpeakSwitch2","1").commit();
		if(!prefs.contains("timeSpeakSwitch3"))   prefs.edit().putString("timeSpeakSwitch3","0").commit();
		if(!prefs.contains("timeSpeakSwitch4"))  prefs.edit().putString("timeSpeakSwitch4","0").commit();
		if(!prefs.contains("speakTime3"))   prefs.edit().putString("speakTime3","1").commit();
		if(!prefs.contains("speakTime4"))  prefs.edit().putString("speakTime4","5").commit();
		prefs.edit().putString("groupCheck","0").commit();
		scanLayout = (LinearLayout) findViewById(R.id.linear_scan);
		// The scan row passes 4, which handleButtonAction treats as the scan action because it is
		// none of 1, 2 or 3.
		scanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleButtonAction(4);
			}
		});

		logoImage=(ImageView)findViewById(R.id.logo);
		logoImage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Long-pressing the logo opens ScoreLogActivity. Returning false leaves the press
				// unconsumed.
				Intent intent=new Intent(LoginActivity.this,ScoreLogActivity.class);
				startActivity(intent);
				return false;
			}
		});

		// The check matches by full class-name string, so the string must equal UploadService2's
		// class name. If it does not, the service is never seen as running and is started again on
		// every creation.
		if(!isServiceRunning(this, "com.velmelix.webview.UploadService2")){
			uploadIntent = new Intent(this, UploadService2.class);
			startService(uploadIntent);
		}
		// Reacts to two optional extras on broadcasts with this action. "undone" shows the
		// offline-score row, and "completed" shows a finished alert and hides the row. Both act
		// only while this activity is on top, so a broadcast arriving behind another screen
		// changes nothing here.
		uploadReceiver = new MyBroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				super.onReceive(context, intent);
				String completed = intent.getStringExtra("completed");

				String undone=intent.getStringExtra("undone");
				if (undone!=null&&undone.equals("undone"))
				{
					if (isActivityOnTop(LoginActivity.this, "com.velmelix.webview.LoginActivity")) {
						offlineLayout.setVisibility(View.VISIBLE);
						Log.i("undone:", "undone");
					}
				}
				if(completed!=null&&completed.equals("completed")){
					if (isActivityOnTop(LoginActivity.this, "com.velmelix.webview.LoginActivity")) {
						Log.i("completed:","completed");
						showAlert("离线成绩已经提交完毕。");
						offlineLayout.setVisibility(View.GONE);
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.upload.BroadcastReceiver");
		//创建 LocalBroadcastManager
		broadcastManager = LocalBroadcastManager.getInstance(this);
		//注册 Receiver
		broadcastManager.registerReceiver(uploadReceiver, intentFilter);
		loginButton = (Button) findViewById(R.id.edit_login);
		helpImage = (ImageView) findViewById(R.id.iv_help);
		// thirdPartyImage and helpImage are made visible by onResume when the launch intent has a
		// "login" extra.
		thirdPartyImage = (ImageView) findViewById(R.id.iv_close_third);
		// 网页登录
		webLoginView = (TextView) LoginActivity.this.findViewById(R.id.webLoginView);
		// Not every layout has this view, hence the null check. Tapping it opens the web login
		// page in a browser, built from ipPrefix, ipconfig, the unit code and a rand value of the
		// current time in milliseconds, so each opened URL differs. Nothing happens when no
		// address is saved.
		if (webLoginView != null) {
			webLoginView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String ipconfig = prefs.getString("ipconfig", null);
					String ipPrefix = prefs.getString("ipPrefix","http://");

					if (ipconfig == null) {
						return;
					}
					String url = ipPrefix + ipconfig + "/zzbk/index.html#/pages/login/login?unitCode="+
							prefs.getString("companyName", "demo")+"&rand="+System.currentTimeMillis()+
							"&isMobile=1";

					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
		}

		// onPause hides this row and the next "undone" broadcast shows it again. Tapping it opens
		// the offline results list.
		offlineLayout = (LinearLayout) findViewById(R.id.linear_offline);
		offlineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(LoginActivity.this,offlineResults.class);
				startActivity(intent);
			}
		});
		// Both layout families use the same field ids. Only the small-screen layouts have the side
		// image that adjustSideImage resizes.
		if(AppUtils.isLargeScreen(this)) {
			accountField = findViewById(R.id.et_account);
			passwordField = findViewById(R.id.et_password);
		}else{
			adjustSideImage();
			accountField = findViewById(R.id.et_account);
			passwordField = findViewById(R.id.et_password);
		}

		drawView = (DrawImageView) findViewById(R.id.draw_view);
		// Only some layouts include the drawable region. Tapping it routes through
		// handleButtonAction with 2, the switch dialog.
		if (drawView != null) {
			drawView.setOnClickMyView(new DrawImageView.OnRegionClickListener() {
				@Override
				public void onRegionClick() {
					handleButtonAction(2);
				}
			});
		}
		ipConfigView = (TextView) this.findViewById(R.id.tv_ip_show);
		// Opens IpDialog as a separate activity, whereas tapping the shown address uses the
		// in-place dialog of showIpDialog.
		ipSetButton = findViewById(R.id.tv_bottom);
		ipSetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, IpDialog.class);
				startActivity(intent);
			}
		});

		deviceIpView = findViewById(R.id.tv_deviceId);
		versionView =  findViewById(R.id.tv_bottom_right);
		// The version label doubles as the update-check button, action 1.
		versionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleButtonAction(1);
			}
		});
		thirdPartyLabel = (TextView) this.findViewById(R.id.textView3);
		// Masks the password characters as they are typed.
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		showVersionText();

		// user_info is the same "user_info" file that prefs points to.
		SharedPreferences user_info = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// The third-party check runs here only with a non-empty saved address. onResume calls it
		// again afterwards, and that call returns early when no address is saved.
		if (user_info.contains("ipconfig") && !user_info.getString("ipconfig", null).equals("")) {
			checkThirdPartyLogin();
		}
		// Pre-fills the last user name saved by a typed or scanned login.
		if(user_info.contains("username")){
			accountField.setText(user_info.getString("username", ""));
		}
		// Pressing Done makes the field non-focusable, so it loses focus; the touch listener below
		// makes it focusable again. Both listeners return false, so the default editor and touch
		// handling still run.
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int id, KeyEvent event) {
				if(id == EditorInfo.IME_ACTION_DONE){	//判断是否是“完成”键
					passwordField.setFocusable(false);
					passwordField.setFocusableInTouchMode(false);
				}
				return false;
			}
		});
		
		
		passwordField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Restores touch focus before the default touch handling runs, undoing what the
				// Done key, onResize or onTouchEvent removed.
				passwordField.setFocusableInTouchMode(true);// 还原 EditText
				// 的 Focusable
				// 属性
				passwordField.requestFocus();
				return false;
			}
		});
		
		
		accountField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		@Override
		//判断是否是“完成”键
		public boolean onEditorAction(TextView v, int id, KeyEvent event) {
			// Same Done-key handling as the password field.
			if (id == EditorInfo.IME_ACTION_DONE) {
				accountField.setFocusable(false);
				accountField.setFocusableInTouchMode(false);
			}
			return false;
		}
	});


		accountField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				accountField.setFocusableInTouchMode(true);// 还原 EditText
				// 的 Focusable
				// 属性
				accountField.requestFocus();
				return false;
			}
		});

		// 登录
		loginButton.setOnClickListener(
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Action 3 validates the fields and logs in, but only after handleButtonAction's
				// version request has returned.
				handleButtonAction(3);
			}
		});

		ipConfigView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the address dialog, which also re-runs the third-party check after saving.
				showIpDialog();
			}
		});

		// The device-address view exists only in some layouts.
		if (deviceIpView != null) {
			deviceIpView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeviceIpDialog();

				}
			});
		}
		// When the saved "scoreOrExamStation" mode is "1", the exam-station screens open straight
		// away: ListExamActivity for examVersion "2" and NewMainActivity for any other value. This
		// screen stays underneath, so returning from them lands here.
		if (user_info.contains("scoreOrExamStation")) {
			String scoreOrExamStation = user_info.getString("scoreOrExamStation", "");
			if (scoreOrExamStation.equals("1")) {
				String examVersion = user_info.getString("examVersion", "");
				if (examVersion.equals("2")) {
					Intent intent = new Intent(this, ListExamActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, NewMainActivity.class);
					startActivity(intent);
				}

			}
		}
		serviceRestartView = (TextView) findViewById(R.id.tv_serviceRestart);
		// Long press restarts UploadService2 only when the running-service check does not find it.
		// Returning true consumes the press so no click follows.
		serviceRestartView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!isServiceRunning(LoginActivity.this, "com.velmelix.webview.UploadService2")) {
					Toast.makeText(app, "重新启动服务", Toast.LENGTH_SHORT).show();
					uploadIntent = new Intent(LoginActivity.this, UploadService2.class);
					startService(uploadIntent);
				} else {
					Toast.makeText(app, "无需重新启动服务", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});

	}

	/**
	 * Shows the agreement dialog unless the stored flag says it was accepted and the stored
	 * version code equals the current one. Example: after an update from code 41 to 42, with
	 * acceptance stored at 41, the codes differ and the dialog appears again. On a first install
	 * the stored code defaults to 0, so the dialog also appears.
	 */
	public final void checkInstallState() {
		// 当前 App 的 VersionCode
		versionCode = VersionUtils.getAppVersionCode(this);
		// 上一个 VersionCode
		savedVersionCode = (Long) PrefsUtil.getPref(this, versionCodeKey, 0L);
		// 是否已同意用户协议与隐私政策
		privacyAccepted = (Boolean) PrefsUtil.getPref(this, privacyKey, false);
		// 是否已经同意用户协议与隐私政策
		if (privacyAccepted && savedVersionCode == versionCode) {
			emptyHook(LoginActivity.this);
		}
		// 展示同意用户协议与隐私政策的Dialog
		else {
			showAgreementDialog();
		}
	}

	/**
	 * Maps a result code to an alert text. Code 1 means success and produces no alert. Codes 9, 10
	 * and 11 are local validation codes from the login checks: missing password, missing user name
	 * and missing address. Unlisted codes such as -4 fall to the generic internal-error text.
	 * Example: showErrorMessage(11) alerts that the IP address must be set.
	 */
	public final void showErrorMessage(int resultCode) {
		String message;
		switch (resultCode) {
			case 0:
				message = "当前时间没有考试";
				break;
			case 1:
				message = "";
				break;
			case -1:
				message = "用户名输入错误";
				break;
			case -2:
				message = "密码输入错误";
				break;

			case -3:
				message = "远程评委不允许登录手持设备";
				break;
			case 9:
				message = "请输入密码";
				break;
			case 10:
				message = "请输入用户名";
				break;
			case 11:
				message = "请设置IP地址";
				break;
			default:
				message = "其他内部错误";
				break;
		}

		if (resultCode != 1) {
			showAlert(message);
		}
	}

	/**
	 * Posts U_Name, U_PWD, usertype, U_ID and UnitCode to the timed-login endpoint and branches on
	 * the integer result. 0, -1 and -4 show the server message, 2 opens HandOsceMainActivity and 3
	 * opens DocumentWrite. 1 stores the login, the system parameters and the socket address, then
	 * calls loadStudentInfo. Without a saved address it returns before sending anything. Other
	 * codes leave the screen as it is.
	 */
	public final void loginWithTime() {
		final SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);
		if(!settings.contains("ipconfig")) return;
		String ipconfig=settings.getString("ipconfig", null);
		String ipPrefix = settings.getString("ipPrefix","http://");
		String url = ipPrefix + ipconfig+"/AppDataInterface/UserLogin.aspx/HandScoreUserLoginWithTime";
		String usertype = "";
		// usertype stays empty unless the stored "loginOther" is "true". If the key is missing, it
		// is written as "false" for next time.
		if(settings.contains("loginOther")){
			if(settings.getString("loginOther",null).equals("true")){
				usertype = thirdPartyCode;
			}
		}else{
			settings.edit().putString("loginOther","false").commit();
		}

		Ion.with(this)
				.load(url)
				.setBodyParameter("U_Name",userName)
				.setBodyParameter("U_PWD", password)
				.setBodyParameter("usertype",usertype)
				.setBodyParameter("U_ID",examineeId)
				.setBodyParameter("UnitCode",settings.getString("companyName", "demo"))
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// Cleared before anything else so that a scanned id is used for one
						// request only.
						examineeId = "";
						Log.i("login",result+"");
						final GlobalSetting app = (GlobalSetting) getApplication();
						// On a failed request, the network alert appears only when there is no
						// result and this screen is on top. The loading dialog is dismissed in
						// every failure case before returning.
						if (e != null) {
							if (result == null) {

								if (isActivityOnTop(LoginActivity.this, "com.velmelix.webview.LoginActivity")) {
									showAlert("网络连接错误。");

								}
							}


							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							return;
						} try{
							Gson gson=new Gson();
							LoginInfoType info=gson.fromJson(result.toString(), LoginInfoType.class);

							Log.i("LoginInfoType_info",info.E_ID+"");

							// A non-numeric result throws here and lands in the catch below, which
							// shows the internal-error alert.
							int resultCode = Integer.parseInt(info.result);
							String message = info.message;
							if (resultCode == 0) {
								showAlert(message);
							}
							else if (resultCode == 2) {
								if (loadingDialog!=null){
									loadingDialog.dismiss();
								}
								// "writeDialg" is reset to "0" for result codes 1, 2 and 3.
								settings.edit().putString("writeDialg", "0").commit();
								// Restores a record list saved under the user id followed by "--"
								// (for example "305--" for U_ID 305) before HandOsceMainActivity
								// opens.
								if (settings.contains(info.U_ID+"--")){
									PreferenceListStore recordStroe = new PreferenceListStore(LoginActivity.this,"user_info" );
									app.setRecordList(recordStroe.loadList(info.U_ID+"--"));
								}
								app.setLoginInfo(info);
								List<LoginInfoType.SystemAppParam> systemParams = info.SystemAppParam;
								if (systemParams != null) {
									saveSystemParams(systemParams);
								}
								Intent intent=new Intent(LoginActivity.this, HandOsceMainActivity.class);
								startActivity(intent);
							}
							else if (resultCode == 3) {
								settings.edit().putString("writeDialg", "0").commit();
								app.setLoginInfo(info);
								List<LoginInfoType.SystemAppParam> systemParams = info.SystemAppParam;
								if (systemParams != null) {
									saveSystemParams(systemParams);
								}
								Intent intent = new Intent(LoginActivity.this,DocumentWrite.class);
								startActivity(intent);
							}


							if (resultCode == -1)
							{
								showAlert(message);
							}
							else if(resultCode==-4)
							{
								showAlert(message);
							}
							if (resultCode == 1) {
								// A successful result 1 also clears the stored U_ID preference.
								settings.edit().putString("U_ID", "").commit();
								settings.edit().putString("writeDialg", "0").commit();
								app.setLoginInfo(info);
								List<LoginInfoType.SystemAppParam> systemParams = info.SystemAppParam;
								if (systemParams != null) {
									// saveSystemParams runs before the per-exam entry below is
									// seeded. On a first login it therefore falls back to
									// Exam_Time_Num and, when allSet is "True", writes that entry
									// itself.
									saveSystemParams(systemParams);
								}
								Log.i("LoginActivity", "onCompleted: " + info);
								// socketIp is overwritten only when the server returns one;
								// otherwise the previous value stays.
								if (info.SocketIP != null) {
									getSharedPreferences("user_info", MODE_PRIVATE).edit().putString("socketIp", info.SocketIP).commit();
								}

								// Each exam has a preference keyed by its E_ID holding
								// "E_ID,switch,time". It is seeded with switch 0 only when missing
								// or not containing the id. Example: E_ID "12" and Exam_Time_Num
								// "15" give "12,0,15". saveSystemParams later reads the third
								// field.
								String s = settings.getString(app.getLoginInfo().E_ID, "0");
								if (!settings.contains(app.getLoginInfo().E_ID) || !s.contains(app.getLoginInfo().E_ID)) {
									String time = app.getLoginInfo().E_ID + "," + "0" + "," + app.getLoginInfo().Exam_Time_Num;
									settings.edit().putString(info.E_ID, time).commit();
								}
								// Continues to the student-list request, whose callback opens the
								// scoring screen.
								loadStudentInfo();

							}


						}catch (Exception ex){
							// Any parsing or handling exception ends in the generic internal-error
							// alert.
							Log.i("LoginActivity", ex +"");
							showAlert("其他内部错误");
						}
					}
				});
	}

	/**
	 * Within this class it is called only from downloadAndInstall's worker thread. Returns null
	 * when external storage is not mounted; otherwise it streams the body into a new file in the
	 * app's external files directory, named from the current time plus "updata.apk". The progress
	 * dialog counts kilobytes. Example: a 2,500,000-byte body sets max to 2441, and after
	 * 1,048,576 bytes the progress shows 1024. An unknown length of -1 sets max to 0 through
	 * integer division.
	 */
	public File downloadFile(String url, ProgressDialog pg) throws IOException {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL urlDownload = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlDownload
					.openConnection();
			InputStream is = null;
			FileOutputStream fos = null;
			BufferedInputStream bis = null;
			try {
				conn.setConnectTimeout(5 * 1000);
				int max = conn.getContentLength() / 1024;
				pg.setMax(max);
				is = conn.getInputStream();
				long time = System.currentTimeMillis();
				File file = new File(getExternalFilesDir(null), ""+time+ "updata.apk");
				fos = new FileOutputStream(file);
				bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len;
				int process = 0;
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					process += len;
					pg.setProgress(process / 1024);
				}
				return file;
			} finally {
				// The nested finally blocks make each close run even if an earlier one throws. The
				// output file closes first. Next comes the buffered stream, which also closes the
				// raw stream; if the buffered stream was never created, the raw stream is closed
				// instead. The connection is disconnected last.
				try {
					if (fos != null) {
						fos.close();
					}
				} finally {
					try {
						if (bis != null) {
							bis.close();
						} else if (is != null) {
							is.close();
						}
					} finally {
						conn.disconnect();
					}
				}
			}
		}
		return null;

	}

	/**
	 * Posts U_ID to the password endpoint, using a built-in address when none is saved. On result
	 * "1", the hex Password is turned into bytes, decrypted with DesUtil and stored in password,
	 * and then loginWithTime runs with the current userName. On "0" it alerts that the code was
	 * wrong and closes the loading dialog. Any other result does nothing. A network error alerts
	 * only when this screen is on top.
	 */
	public final void fetchPassword(){
		SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);
		String ipconfig=settings.getString("ipconfig", "203.0.113.46:7777");
		String ipPrefix = settings.getString("ipPrefix","http://");
		String url=ipPrefix + ipconfig+"/AppDataInterface/UserLogin.aspx/HandScoreGetPassword";
		Ion.with(this)
				.load(url)
				.setBodyParameter("U_ID",examineeId)
				.asString()
				.setCallback(new FutureCallback<String>(){

					@Override
					public void onCompleted(Exception e, String result) {
						if(e != null){
							if (result == null) {
								if (isActivityOnTop(LoginActivity.this, "com.velmelix.webview.LoginActivity")) {
									showAlert("网络连接错误。");
								}
							}
							return;
						}
						Gson gson = new Gson();
						PassWord jsonObj = gson.fromJson(result.toString(), PassWord.class);
						if(jsonObj.result.equals("1")){
							byte[] encryptByte = DesUtil.hexToBytes(jsonObj.Password.getBytes());
							password = DesUtil.decrypt("CHANGEME", encryptByte);
							loginWithTime();
						}else if(jsonObj.result.equals("0")){
							showAlert("请扫描正确二维码");
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
						}
					}

				});
	}

	// 判断是否是三方登录
	public final void checkThirdPartyLogin() {
		// Asks the server whether a third-party login is offered. Result "1" stores ThirdPartyCode
		// and shows the row, labelled with the URL-decoded ThirdPartyName plus a "user" suffix.
		// Any other result hides the row and clears the code. A failed request does the same, but
		// only while this screen is on top. Called from onCreate, onResume, onNewIntent and after
		// the address is changed.
		SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);
		if(!settings.contains("ipconfig")) return;
		String ipconfig = settings.getString("ipconfig", null);
		String ipPrefix = settings.getString("ipPrefix","http://");
		String url = ipPrefix + ipconfig+"/AppDataInterface/UserLogin.aspx/IsShowThirdParty";
		Ion.with(this)
				.load(url)
				.setBodyParameter("","")
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							if (result == null) {
								if (isActivityOnTop(LoginActivity.this, "com.velmelix.webview.LoginActivity")) {
									if (loginOtherLayout != null) {
										loginOtherLayout.setVisibility(View.GONE);
										thirdPartyCode = "";
									}
								}
							}
						}else if (result.get("result").getAsString().equals("1")) {
							thirdPartyCode = result.get("ThirdPartyCode").getAsString();
							try {
								// The label and row exist only in some layouts. Without the label,
								// the row is not shown even when the server offers the option.
								if (null != thirdPartyLabel && loginOtherLayout != null) {
									thirdPartyLabel.setText(URLDecoder.decode(result.get("ThirdPartyName").getAsString(),"UTF-8") + "用户");
									loginOtherLayout.setVisibility(View.VISIBLE);
								}
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
						}else{
							thirdPartyCode = "";
							if (loginOtherLayout != null) {
								loginOtherLayout.setVisibility(View.GONE);
							}
						}
					}
				});
	}
	// 请求网络获取学生信息
	public final void loadStudentInfo() {
		// Fetches up to 1000 students (page 1, page_size 1000) for the login's E_ID, ES_ID,
		// Room_ID and U_ID with the session token, and turns each into a row map. Stores the rows
		// in GlobalSetting and opens a scoring screen chosen from the login flags and the saved
		// scan mode. Requires app.loginInfo to be set, which loginWithTime does before calling it.
		Log.i("SearchStudentInfo", "Login getStudentInfo: ");
		final GlobalSetting app = (GlobalSetting) getApplication();
		this.loginInfo = app.loginInfo;
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		if(!sp.contains("ipconfig")) return;
		String ipconfig=sp.getString("ipconfig", null);
		String ipPrefix = sp.getString("ipPrefix","http://");
		String url = ipPrefix + ipconfig+"/AppDataInterface/HandScore.aspx/SearchStudentInfo";
		Ion.with(this)
				.load(url)
				.setBodyParameter("E_ID",loginInfo.E_ID)
				.setBodyParameter("ES_ID",loginInfo.ES_ID)
				.setBodyParameter("Room_ID",loginInfo.Room_ID)
				.setBodyParameter("U_ID",loginInfo.U_ID)
				.setBodyParameter("search_type","1")
				.setBodyParameter("search_keyword","")
				.setBodyParameter("page_index","1")
				.setBodyParameter("page_size","1000")
				.setBodyParameter("token",app.getLoginInfo().token)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if(e != null) {
							showAlert("网络连接错误。");
							return;
						}
						DecimalFormat df = new DecimalFormat("0.0");
						try{
							studentList.clear();
							Gson gson=new Gson();
							Type typeOfObjectsList = new TypeToken<StudentInfo>() {}.getType();
							StudentInfo info=gson.fromJson(result, typeOfObjectsList);
							GlobalSetting app = (GlobalSetting) getApplication();
							app.studentInfo = info;
							// Question settings are stored only when UseQuesType is non-empty, and
							// saveQuestions drops deleted questions first.
							if (info.UseQuesType != null && !info.UseQuesType.equals("")) {
								app.setSwitchState(info.UseQuesType);
								app.setTimeSwitchFlag(info.SelQuCount);
								saveQuestions(info.ques_list);
								app.setEsPackageList(info.ESPackageList);
							}
							// U_TrueName, EStu_ExamNumber, U_Name and O_Name arrive URL-encoded
							// and are decoded as UTF-8; the other fields are copied as given.
							// Qu_Code, Qu_ID and BatchNo keys are added only when present, so
							// readers of the map must handle their absence.
							for (StudentInfo.Student student: info.student_list){
								HashMap<String, Object> map=new HashMap<String, Object>();
								map.put("itemImage", R.mipmap.icon_worksubject_system_not);
								map.put("itemName", URLDecoder.decode(student.U_TrueName,"UTF-8"));
								map.put("itemTime", student.Exam_StartTime);
								map.put("itemKaohao", URLDecoder.decode(student.EStu_ExamNumber,"UTF-8"));
								map.put("itemXuehao", URLDecoder.decode(student.U_Name,"UTF-8"));
								map.put("itemBanJi", URLDecoder.decode(student.O_Name,"UTF-8"));
								// student_state indexes statusNames, so only "0" to "3" map to a
								// label. Any other value throws and ends in the internal-error
								// alert.
								map.put("itemZhuangtai", statusNames[Integer.parseInt(student.student_state)]);
								map.put("itemFenshu", student.student_score);
								map.put("U_ID", student.U_ID);
								map.put("itemEndTime", student.Exam_EndTime);
								map.put("IsVirtual",student.IsVirtual);
								map.put("MS_ID",student.MS_ID);
								map.put("SE_Status",student.SE_Status);
								map.put("group",student.GroupNumber);
								if (student.Qu_Code != null) map.put("Qu_Code", student.Qu_Code);
								if (student.Qu_ID != null) map.put("Qu_ID",student.Qu_ID);
								if (student.BatchNo != null) map.put("BatchNo",student.BatchNo);
								// The "sore" key normally copies student_state, except that state
								// "2" becomes "0". When SE_Status is "2", state "3" also becomes
								// "1". Example: state "3" with SE_Status "2" gives "1"; with
								// SE_Status null it stays "3".
								if (student.student_state.equals("2")) {
									map.put("sore", "0");
								} else {
									map.put("sore", student.student_state);
								}
								if(student.SE_Status != null && student.SE_Status.equals("2")) {
									if (student.student_state.equals("2")) {
										map.put("sore", "0");
									} else if(student.student_state.equals("3")){
										map.put("sore", "1");
									}
								}
								// GroupNumber is stored under a second key only for group logins,
								// where IsGroup is "1".
								if(app.getLoginInfo() != null && app.getLoginInfo().IsGroup != null && app.getLoginInfo().IsGroup.equals("1")) {
									map.put("GroupNumber", student.GroupNumber);
								}

								map.put("SI_ID", student.SI_ID);
								studentList.add(map);
							}

							app.getLoginInfo().IsGroup.equals("1");
							// The student-id flag becomes "1" as soon as one row is virtual and
							// the loop stops there; otherwise it is "0". An empty list leaves the
							// flag unchanged.
							for(int i=0;i<studentList.size();i++){
								HashMap<String, Object> item=(HashMap<String, Object>) studentList.get(i);
								String  IsVirtual= (String) item.get("IsVirtual");

								if(IsVirtual.equals("1")){
									app.setStudentId("1");
									break;
								}else{
									app.setStudentId("0");
								}
							}
							app.setRowList(studentList);
							Intent intent=new Intent();
							SharedPreferences prefs = getSharedPreferences("user_info", MODE_PRIVATE);
							// temp picks the screen mode. For E_Type "1", non-group logins use "0"
							// when IsQuesSign is "1" or no scan mode is saved, and the saved mode
							// otherwise. Group logins use "0", and any other IsGroup value uses
							// "1". For other exam types, the saved mode is used, or "0" if none is
							// saved. Example: E_Type "1", IsGroup "0", IsQuesSign "0" and a saved
							// mode of "1" give "1".
							String temp = "0";
							if(app.getLoginInfo().E_Type != null && app.getLoginInfo().E_Type.equals("1")) {
								if(app.getLoginInfo() != null && app.getLoginInfo().IsGroup.equals("0") ) {
									if((app.getLoginInfo().IsQuesSign != null && app.getLoginInfo().IsQuesSign.equals("1")) ||
											prefs.getString("modelValueStr_Scan","-1").equals("-1")){
										temp = "0";
									} else {temp = prefs.getString("modelValueStr_Scan","-1");}
								} else if (app.getLoginInfo() != null && app.getLoginInfo().IsGroup.equals("1") ){
									temp = "0";
								} else {  temp = "1"; }
							} else {
								if(prefs.getString("modelValueStr_Scan","-1").equals("-1")){
									temp = "0";
								} else {temp = prefs.getString("modelValueStr_Scan","-1");}

							}

							if (loadingDialog != null){
								loadingDialog.dismiss();
							}
							// For non-group logins, IsAppStore "1" together with E_Type "1" forces
							// mode "0". Mode "1" opens ScanScoreActivity for E_Type "1" and
							// ResponseActivity otherwise; mode "0" opens MainActivity or
							// ResponseActivity. Group logins choose MainActivity or
							// ScanScoreActivity from the virtual-student flag. The chosen mode is
							// saved as modelValueStr_Scan for the next login.
							if(app.getLoginInfo().IsGroup.equals("0")) {
								if(app.getLoginInfo().IsAppStore != null && app.getLoginInfo().IsAppStore.equals("1")){
									if(app.getLoginInfo().IsGroup.equals("0") && app.getLoginInfo().E_Type.equals("1") && app.getLoginInfo().E_Type.equals("1")){
										temp = "0";
									}
								}

								if (temp.equals("1")) {
									if(app.getLoginInfo().E_Type.equals("1")){
										intent.setClass(LoginActivity.this, ScanScoreActivity.class);
										prefs.edit().putString("modelValueStr_Scan","1").commit();
									}else {
										intent.setClass(LoginActivity.this, ResponseActivity.class);
										prefs.edit().putString("modelValueStr_Scan","1").commit();
									}
								} else if (temp.equals("0")) {
									if(app.getLoginInfo().E_Type.equals("1")){
										intent.setClass(LoginActivity.this, MainActivity.class);
										prefs.edit().putString("modelValueStr_Scan","0").commit();
									}else {
										intent.setClass(LoginActivity.this, ResponseActivity.class);
										prefs.edit().putString("modelValueStr_Scan","0").commit();
									}
								}
							}
							else {
								if (app.getStudentId().equals("0")) {//点名页面
									intent.setClass(LoginActivity.this, MainActivity.class);
									prefs.edit().putString("modelValueStr_Scan","0").commit();
								} else if (app.getStudentId().equals("1")) {//扫码页面
									intent.setClass(LoginActivity.this, ScanScoreActivity.class);
									prefs.edit().putString("modelValueStr_Scan","1").commit();
								}
							}

							// Tells the next screen it was opened from the login flow.
							intent.putExtra("viewIntent", "Login");

							startActivity(intent);

						}catch (Exception ex){
							Log.i("LoginActivity", ex +"");
							showAlert("其他内部错误");
						}
					}
				});

	}

	/**
	 * Reads this package's versionName, which handleButtonAction splits on dots for its
	 * comparisons. The version code and name are also logged.
	 */
	public final String getVersionName() throws PackageManager.NameNotFoundException {
		PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		Log.e("TAG", "版本号" + packageInfo.versionCode);
		Log.e("TAG", "版本名" + packageInfo.versionName);
		return packageInfo.versionName;
	}

	// 去掉已删除的题目后保存
	public final void saveQuestions(List<StudentInfo.ques_list> questions) {
		// Removes questions flagged IsDel "1" from the given list in place, so the caller's
		// StudentInfo list shrinks too, then hands the list to GlobalSetting. Example: three
		// questions with IsDel null, "1" and "0" leave two.
		Iterator<StudentInfo.ques_list> iterator = questions.iterator();
		while (iterator.hasNext()) {
			String isDel = iterator.next().IsDel;
			if (isDel != null && isDel.equals("1")) {
				iterator.remove();
			}
		}
		if (app == null)
			app = (GlobalSetting) getApplication();
		app.setQuestionList(questions);
	}

	/**
	 * Collects the server's KeyName/KeyValue pairs into locals and writes them to "user_info" in
	 * one commit. This happens only if an "allSet" pair equals "True"; otherwise nothing is
	 * written. Unknown keys are ignored, and flags compare against the exact string "True" (or "1"
	 * where noted). For value keys, the last occurrence in the list wins.
	 */
	public final void saveSystemParams(List<LoginInfoType.SystemAppParam> systemParams) {
		Boolean setTime=false;
		if(prefs==null)
			prefs=getSharedPreferences("user_info", MODE_PRIVATE);
		if(app ==null)
			app = (GlobalSetting) getApplication();
		String students_infoUnit="false",huliCheck="false",users_infoCode="false",prefsStuName="false",students_infoCode="false";
		String timerSwitch="0",timeSpeakSwitch3="0",timeSpeakSwitch4="0",timeSpeakSwitch1="0",timeSpeakSwitch2="0",verificationScore="0";
		String soundSet3="",scorePlan="",soundSet4="",speakSting3="",speakSting4="",speakTime3="",speakTime4="";
		String segmentTime1 = "", segmentTime2 = "";
		String scoreMode = "", scoreStep = "";
		for (LoginInfoType.SystemAppParam param : systemParams) {
			switch (param.KeyName){
				// Maps "1" to "0", "2" to "1" and any other value to "2". The result becomes the
				// first half of SegmentSetTime.
				case "timeType":
					if (param.KeyValue.equals("1")){
						segmentTime1 = "0";
					}
					else if(param.KeyValue.equals("2")){
						segmentTime1 = "1";
					}
					else  segmentTime1 = "2";
					break;
				case "examStuInfo":
					// Uses substring checks, so a single value such as "grade,stuName" turns on
					// both the class and name switches. A word absent from the value leaves its
					// switch at "false".
					if(param.KeyValue.contains("grade")){
						students_infoUnit = "true";
					}

					if(param.KeyValue.contains("stuNumber")){
						users_infoCode = "true";
					}

					if(param.KeyValue.contains("stuName")){
						prefsStuName = "true";
					}
					if(param.KeyValue.contains("stuCode")){
						students_infoCode = "true";
					}
					break;
				case "allSet":
					if (param.KeyValue.equals("True")){
						setTime = true;
					}
					break;
				case "followExamTime":
					// Same mapping as timeType (1 to 0, 2 to 1, other to 2), stored as timePlan.
					if (param.KeyValue.equals("1")){
						scorePlan = "0";
					}
					else if(param.KeyValue.equals("2")){
						scorePlan = "1";
					}
					else scorePlan = "2";
					break;
				case "soundSet_1":
					// soundSet_1 feeds speakTime4 and soundSet_2 feeds speakTime3. The flag and
					// text keys below pair the same way: soundSet_1flag sets switch 4 and
					// soundSet_2flag sets switch 3.
					speakTime4 = param.KeyValue;
					break;
				case "soundSet_2":
					speakTime3= param.KeyValue;
					break;
				case "soundSet_3":
					soundSet3 = param.KeyValue;
					break;
				case "soundSet_4":
					soundSet4 = param.KeyValue;
					break;
				case "timeTypeStep":
					segmentTime2 = param.KeyValue;
					break;
				case "scoreModelFlag1":
					if(param.KeyValue.equals("True")) {
						huliCheck = "true";
					}
					break;
				case "scoreModelFlag2":
					if(param.KeyValue.equals("True")) {
						verificationScore = "1";
					}
					break;
				case "followExamTimeFlag":
					if(param.KeyValue.equals("True")) {
						timerSwitch = "1";
					}
					break;
				case "followExamTimeStep":
					String editTime = prefs.getString(app.getLoginInfo().E_ID,"0");
					if(prefs.contains(app.getLoginInfo().E_ID)){
						List<String> souceDataTime =  Arrays.asList(editTime.replace(" ","").split(","));
						editTime = souceDataTime.get(2);
					} else {
						editTime = app.getLoginInfo().Exam_Time_Num;
					}
					break;
				case "scoreModel":
					// "1" stores modelValue "0"; any other value stores "1".
					if(param.KeyValue.equals("1")){
						scoreMode = "0";
					}else{
						scoreMode = "1";
					}
					break;
				case "soundSet_1flag":
					if(param.KeyValue.equals("True")) {
						timeSpeakSwitch4 = "1";
					}
					break;
				case "soundSet_1text":
					speakSting4 = param.KeyValue;
					break;
				case "soundSet_2flag":
					if(param.KeyValue.equals("True")) {
						timeSpeakSwitch3 = "1";
					}
					break;
				case "soundSet_2text":
					speakSting3 = param.KeyValue;
					break;
				case "soundSet_3flag":
					// soundSet_3flag and soundSet_4flag drive speech switches 1 and 2.
					if(param.KeyValue.equals("True")) {
						timeSpeakSwitch1 = "1";
					}
					break;
				case "soundSet_4flag":
					if(param.KeyValue.equals("True")) {
						timeSpeakSwitch2 = "1";
					}
					break;
				case "scoreStep":
					scoreStep = param.KeyValue;
					break;
				default:
					break;
			}
		}
		String editTime = "";
		String time = "";
		// Builds SegmentSetTime as "first,step": timeType "2" with timeTypeStep "30" gives "1,30".
		// The exam entry keeps its stored third field when it has at least three comma parts after
		// spaces are removed; otherwise Exam_Time_Num is used. The middle field becomes the timer
		// switch. Example: a stored "12, 0, 15" with followExamTimeFlag "True" becomes "12,1,15".
		if (setTime) {
			time = segmentTime1 + "," + segmentTime2;
			editTime = prefs.getString(app.getLoginInfo().E_ID,"0");
			if(prefs.contains(app.getLoginInfo().E_ID)){
				List<String> souceDataTime =  Arrays.asList(editTime.replace(" ","").split(","));
				if (souceDataTime.size() > 2) {
					editTime = souceDataTime.get(2);
				} else {
					editTime = app.getLoginInfo().Exam_Time_Num;
				}
			} else {
				editTime = app.getLoginInfo().Exam_Time_Num;
			}

			if (timerSwitch.equals("1")) {
				editTime = app.getLoginInfo().E_ID + "," + "1" + "," + editTime;
			} else if (timerSwitch.equals("0")) {
				editTime = app.getLoginInfo().E_ID+","+"0"+","+editTime;
			}

			// One editor and one commit, so all these keys change together. Keys whose pair was
			// absent are written with their defaults of "false", "0" or an empty string.
			prefs.edit().putString("progressStep", scoreStep)
					.putString("modelValue", scoreMode)
					.putString("studentHint", soundSet3)
					.putString("teacherHint", soundSet4)
					.putString("timePlan", scorePlan)
					.putString("classCheck",students_infoUnit)
					.putString("numCheck", users_infoCode)
					.putString("nameCheck",prefsStuName)
					.putString("codeNameCheck",students_infoCode)
					.putString("timerSwitch",timerSwitch)
					.putString("SegmentSetTime",time)
					.putString("speakSting3",speakSting3)
					.putString("speakSting4",speakSting4)
					.putString("speakTime3",speakTime3)
					.putString("speakTime4",speakTime4)
					.putString("timeSpeakSwitch3",timeSpeakSwitch3)
					.putString("timeSpeakSwitch4",timeSpeakSwitch4)
					.putString("timeSpeakSwitch1",timeSpeakSwitch1)
					.putString("timeSpeakSwitch2",timeSpeakSwitch2)
					.putString("verification_score",verificationScore)
					.putString("huliCheck",huliCheck)
					.commit();
			// The per-exam entry is written only when the login carries an E_ID.
			if(app.getLoginInfo().E_ID!=null){
				prefs.edit().putString(app.getLoginInfo().E_ID, editTime).commit();
			}
		}
	}

	/**
	 * Assigned in onCreate, where its handleMessage dismisses the progress dialog for both codes
	 * below.
	 */
	public Handler updateHandler;
	private final static int UPDATE_ERROR=1;
	private final static int UPDATE_SUCCESS=2;
	// 安装下载好的apk
	public void installApk(File file) {
		// Starts the system installer for the downloaded file. From API 24 a FileProvider URI is
		// used, with its authority read from the "provider_name" meta-data and a read grant added;
		// earlier versions use a plain file URI. setFlags replaces any earlier flags, which is why
		// the grant flag is added after it.
		Intent intent = new Intent();
		//执行动作
		if (Build.VERSION.SDK_INT >= 24) {
			// 参数2：清单文件中provider节点里面的authorities ;参数3：共享的文件
			Uri fileUri = FileProvider.getUriForFile(this, AppUtils.getMetaData(this,"provider_name"), file);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// 在Intent中设置Uri和type
			intent.setDataAndType(fileUri, "application/vnd.android.package-archive");

		}else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(file);
			//执行的数据类型
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
		}
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
	}

	// 将逗号分隔的字符编码还原为字符串
	public static String decodeCharCodes(String charCodes) {
		// Turns comma-separated decimal codes into characters: "72,105" gives "Hi". Any
		// non-numeric part throws NumberFormatException.
		StringBuffer sb = new StringBuffer();
		String[] cc = charCodes.split(",");
		for (int i = 0; i < cc.length; i++) {
			sb.append((char) Integer.parseInt(cc[i]));
		}
		return sb.toString();
	}
	public boolean isDoubleClick() {
		// Returns true when called within 1000 ms of the previous call. The timestamp is updated
		// on every call, so taps 600 ms apart keep counting as doubles and taps 1200 ms apart
		// never do.
		long currentTime = System.currentTimeMillis();
		boolean isClick2;
		if (currentTime - lastClickTime < 1000) {
			isClick2 = true;
		} else {
			isClick2 = false;
		}
		lastClickTime = currentTime;
		return isClick2;
	}
	// 判断服务是否在运行
	public static boolean isServiceRunning(Context context, String serviceName){
		// Searches the running services for an exact class-name match and returns false for an
		// empty list. Every class name it sees is logged.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(Integer.MAX_VALUE);
		boolean isRunning = false;
		if (list.size() <= 0) {
			return false;
		}
		for (int i = 0; i < list.size(); i++) {
			ComponentName name = list.get(i).service;
			Log.i("LoginActivity", name.getClassName());
			if (name.getClassName().equals(serviceName)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	// 判断启动的activity
	public final boolean isActivityOnTop(Context context, String activityName) {

		// Compares the class name of the top activity in the most recent task, and returns false
		// for a null context or an empty name. Since API 21, getRunningTasks reports only the
		// caller's own tasks, so the check concerns this app's task.
		if (context == null || TextUtils.isEmpty(activityName)) {
			return false;
		}

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
			String topActivityClassName = runningTaskInfos.get(0).topActivity.getClassName();
			if (activityName.equals(topActivityClassName)) {
				return true;
			}
		}

		return false;
	}

	public final void downloadAndInstall(final String url) {
		// The progress dialog is non-cancelable, so only the handler message from the worker
		// thread removes it.
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载更新");
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// The download runs on a plain thread. It rejects and deletes a file whose
					// signatures differ from this app's, waits 3 s, starts the installer, and then
					// posts UPDATE_SUCCESS. Any exception, including a signature mismatch, posts
					// UPDATE_ERROR and shows the download-link toast.
					File file = downloadFile(url,progressDialog);
					downloadedApk = file;
					if (file != null && !hasSameSignature(file)) {
						file.delete();
						throw new IOException("apk signature mismatch");
					}
					//下载完成后等待3秒再安装apk
					sleep(3000);
					if (Build.VERSION.SDK_INT >= 26) {
						boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
						if (haveInstallPermission) {
							installApk(file);
						} else {
							installApk(file);
						}
					} else {
						installApk(file);
					}
					Message message = new Message();
					message.what = UPDATE_SUCCESS;
					updateHandler.sendMessage(message);
				} catch (Exception e) {
					Message message = new Message();
					message.what = UPDATE_ERROR;
					updateHandler.sendMessage(message);
					e.printStackTrace();
				}
			}
		}.start();
	}

	private boolean hasSameSignature(File file) {
		// Compares the archive's signing certificates with the installed app's as sets, so order
		// does not matter. A missing or empty signature array on either side, or a failed package
		// lookup, counts as different.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (own.signatures == null || own.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	//商店升级版本提示
	public final void showStoreUpgradeDialog() {
		// Used when the app label is not the expected one. The OK button opens the app-store
		// details page for this package.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
		dialog.setTitle("版本升级")
				.setMessage("您使用的APP为线上版，请在应用市场升级!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 应用市场包名
						Uri uri = Uri.parse("market://details?id=com.velmelix.webview");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
					}
				});
		dialog.create().show();
	}

	@Override
	public void onResize(int w, int h, int oldw, int oldh) {
		// A layout that did not shrink is taken to mean the soft keyboard closed. Both fields
		// become non-focusable, so focus leaves them until they are touched again.
		if (h >= oldh) {	//高度增加 表示软键盘消失
			accountField.setFocusable(false);
			accountField.setFocusableInTouchMode(false);
			passwordField.setFocusable(false);
			passwordField.setFocusableInTouchMode(false);
		}
	}

	public TextView thirdPartyLabel;
	public LinearLayout scanLayout;
	public LinearLayout thirdPartyLayout;
	public ImageView thirdPartyImage;
	/**
	 * Row maps built by loadStudentInfo. The list is created in onCreate and handed to
	 * GlobalSetting.
	 */
	public ArrayList<HashMap<String, Object>> studentList;
	/**
	 * Copy of app.loginInfo, taken when loadStudentInfo starts.
	 */
	public LoginInfoType loginInfo;
	/**
	 * Labels indexed by a student's numeric student_state.
	 */
	public final String[] statusNames = new String[] {"未定义","缺考","已考","未考"};
	public final void  adjustSideImage(){

		// Sizes the side image to the full screen height and a width of height divided by 1.9; a
		// screen 1080 px high gives 568 px wide after truncation. The click layout opens the
		// switch dialog through handleButtonAction.
		sideImage=(ImageView)findViewById(R.id.sideImage);
		ImageView motifyView = (ImageView) findViewById(R.id.motifyView);
		clickLayout = (LinearLayout)findViewById(R.id.click_layout);
		clickLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleButtonAction(2);
			}
		});
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight=dm.heightPixels;
		ViewGroup.LayoutParams params=sideImage.getLayoutParams();

		double d= screenHeight/1.9;
		params.width= (int) d;
		params.height=screenHeight;
		sideImage.setLayoutParams(params);

	}

	public final void showAlert(String string) {
		// Shows a simple alert whose OK button also dismisses the current loading dialog. Many
		// failed logins end their loading state this way.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		dialog.setTitle("提示").setMessage(string)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
					}
				});
		dialog.show();
	}

	public final void showAgreementDialog() {
		// Builds the agreement dialog with the user-agreement and privacy-policy labels coloured,
		// enlarged to 18 dp and clickable. Span positions come from indexOf, so both label strings
		// must occur inside the agreement text. The dialog is half the display wide.
		final AgreementDialog agreementDialog = new AgreementDialog(this);
		// 找到布局
		TextView content = agreementDialog.findViewById(R.id.content);
		TextView cancel = agreementDialog.findViewById(R.id.cancel);
		TextView ok = agreementDialog.findViewById(R.id.ok);
		agreementDialog.show();
		String agreementStr = getResources().getString(R.string.agreement_dialog_content);
		String userLabel = getResources().getString(R.string.user_agreement_label);
		String privacyLabel = getResources().getString(R.string.privacy_policy_label);
		// 获取关键字的起始位置
		int userLabelStart = agreementStr.indexOf(userLabel);
		int privacyLabelStart = agreementStr.indexOf(privacyLabel);
		//设置文案
		SpannableString spannableString = new SpannableString(agreementStr);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.clr_4D69FF));
		spannableString.setSpan(colorSpan, userLabelStart, userLabelStart + userLabel.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.clr_4D69FF));
		spannableString.setSpan(colorSpan2, privacyLabelStart, privacyLabelStart + privacyLabel.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		AbsoluteSizeSpan size = new AbsoluteSizeSpan(18, true);
		spannableString.setSpan(size, userLabelStart, userLabelStart + userLabel.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		AbsoluteSizeSpan size2 = new AbsoluteSizeSpan(18, true);
		spannableString.setSpan(size2, privacyLabelStart, privacyLabelStart + privacyLabel.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		//设置点击事件
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(LoginActivity.this, UserAgreementActivity.class);
				startActivity(intent);
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};
		ClickableSpan clickableSpan2 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(LoginActivity.this, PrivacyPolicyActivity.class);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};
		spannableString.setSpan(clickableSpan, userLabelStart, userLabelStart + userLabel.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(clickableSpan2, privacyLabelStart, privacyLabelStart + privacyLabel.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		content.setHighlightColor(Color.TRANSPARENT); //设置高亮色为透明，否则按返回键屏幕会留有契约文本点击后背景高亮部分残影
		content.setMovementMethod(LinkMovementMethod.getInstance());
		content.setText(spannableString);
		Display display = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = agreementDialog.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.5); //设置宽度
		agreementDialog.getWindow().setAttributes(lp);
		//不同意
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				agreementDialog.dismiss();
				// Declining still stores the version code but with the flag false, so the next
				// launch shows the dialog again, because checkInstallState needs the flag to be
				// true.
				PrefsUtil.putPref(LoginActivity.this, versionCodeKey, versionCode);
				PrefsUtil.putPref(LoginActivity.this, privacyKey, false);
				finish();
			}
		});
		//同意
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				agreementDialog.dismiss();
				// After acceptance, the dialog stays away until the app's version code changes.
				PrefsUtil.putPref(LoginActivity.this, versionCodeKey, versionCode);
				PrefsUtil.putPref(LoginActivity.this, privacyKey, true);
				emptyHook(LoginActivity.this);
			}
		});
	}

	public void showScanConfirm() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		// Lets the user confirm the scanned data before the password request. The dialog cannot be
		// cancelled, so one of its buttons must be pressed. Cancelling also closes the loading
		// dialog that the scan opened.
		String content = "评委ID：" + examineeId + "\n评委用户名：" + userName + "\n" + "评委姓名：" + examinerName;
		dialog.setMessage(content);
		dialog.setTitle("请确认扫码信息");
		dialog.setPositiveButton("登录",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						fetchPassword();
					}
				});
		dialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						loadingDialog.dismiss();
					}
				});
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
		alertDialog.setCancelable(false);
	}

	public void showDeviceIpDialog() {
		// Edits the "deviceIp" preference. The input is trimmed, and full-width punctuation is
		// replaced through AppUtils before saving.
		SharedPreferences prefs = getSharedPreferences("user_info", MODE_PRIVATE);

		final EditText inputServer = new EditText(this);
		if (prefs.contains("ipconfig")) {
			inputServer.setText(prefs.getString("deviceIp", ""));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("请输入ip地址").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_LONG).show();
				SharedPreferences.Editor editor = getSharedPreferences("user_info", MODE_PRIVATE).edit();
				editor.putString("deviceIp",
						AppUtils.replaceFullWidthPunctuation(inputServer.getText().toString().trim())
				).commit();
			}
		});
		builder.show();
	}
	public void showIpDialog(){
		// Edits the server address in the same way, then re-runs the third-party check against the
		// new address. An empty entry is saved as an empty string, which the first check in
		// handleButtonAction treats like a missing address.
		SharedPreferences prefs = getSharedPreferences("user_info", MODE_PRIVATE);
		final EditText inputServer = new EditText(this);
		if(prefs.contains("ipconfig")){
			inputServer.setText(prefs.getString("ipconfig", ""));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("请输入ip地址").setIcon(
				android.R.drawable.ic_dialog_info).setView(inputServer)
				.setNegativeButton("取消", null);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_LONG).show();
						SharedPreferences.Editor editor = getSharedPreferences("user_info", MODE_PRIVATE).edit();

						editor.putString("ipconfig", AppUtils.replaceFullWidthPunctuation(inputServer.getText().toString().trim())).commit();
						checkThirdPartyLogin();
					}
				});

		builder.show();

	}
	public final void showVersionText() {
		// Reads the version name of the package named in the "applicationId" meta-data and
		// prefixes it with BuildInfo.getPrefix(). A failed lookup leaves the name empty.
		String versionName = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(AppUtils.getMetaData(this,"applicationId"), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionStr;
		versionStr = BuildInfo.getPrefix() + versionName;
		versionView.setText("版本：" + versionStr);
	}
	public final void checkUpgrade() {
		// Offers a download only when the app label matches; otherwise it shows the store dialog.
		// AppUtils.requestPermissions receives request code 1000. When it returns true the
		// download starts here; otherwise onRequestPermissionsResult continues with the same code.
		// A URL containing "http" is used as is, and any other Android_Url is appended to ipPrefix
		// and ipconfig.
		if (!AppUtils.getAppLabel(this).equals("HandScore")){
			showStoreUpgradeDialog();
			return;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		dialog.setTitle("版本升级").setMessage("发现新版本！请及时更新")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//带回调的权限检测
						final String[] PERMISSIONS_STORAGE = {
								"android.permission.READ_EXTERNAL_STORAGE",
								"android.permission.WRITE_EXTERNAL_STORAGE",};
						boolean b = AppUtils.requestPermissions(LoginActivity.this, PERMISSIONS_STORAGE, 1000);
						if (b){
							if (versionInfo.Android_Url != null) {
								if (versionInfo.Android_Url.contains("http")) {
									downloadAndInstall(versionInfo.Android_Url);
								} else {
									String ipPrefix = prefs.getString("ipPrefix", "http://");
									downloadAndInstall(ipPrefix + prefs.getString("ipconfig", null) + versionInfo.Android_Url);
								}
							}
						}


					}
				}).setNegativeButton("取消", null);
		dialog.create().show();
	}

	/**
	 * The last getAppVersion response, set by handleButtonAction. checkUpgrade and
	 * onRequestPermissionsResult read it, so they need a completed version request first.
	 */
	public UpDateModel versionInfo;

	public String[] decodeScanResult(String scanResult) {
		// Decodes the scan format without "^^", whose three fields are separated by the character
		// with code 1. Each character becomes its decimal code, the codes are joined by commas,
		// and the text is split on ",1,". Example: "A", code 1, "B", code 1, "C" becomes
		// "65,1,66,1,67", then the parts "65", "66" and "67", and finally A, B and C. When there
		// is no separator, or it sits at the very start, a toast appears and an empty array is
		// returned, which the caller rejects.
		StringBuffer sb = new StringBuffer();
		char[] cc = scanResult.toCharArray();
		String[] pp = {};
		for (int i = 0; i < cc.length; i++) {
			if (i != cc.length - 1) {
				sb.append((int) cc[i]);
				sb.append(",");
			} else {
				sb.append((int) cc[i]);
			}
		}
		int headIndex = sb.indexOf(",1,");
		if (headIndex > 0) {
			String current = sb.toString();
			String matcher = ",1,";
			String[] sp = current.split(matcher);
			String st1 = null;
			String st2 = null;
			String st3 = null;
			for (int i = 0; i < sp.length; i++) {
				System.out.println(sp[i]);
				st1 = sp[0];
				st2 = sp[1];
				st3 = sp[2];
			}
			decodeCharCodes(st1);
			decodeCharCodes(st2);
			decodeCharCodes(st3);
			pp = new String[] {
					decodeCharCodes(st1), decodeCharCodes(st2),
					decodeCharCodes(st3) };
		} else {
			Toast.makeText(getApplicationContext(), "请扫描正确二维码", Toast.LENGTH_SHORT).show();
		}
		return pp;
	}
    /**
     * Request code whose onActivityResult branch reports whether overlay drawing is allowed, on
     * API 23 and later.
     */
    private static final int REQUEST_INSTALL = 999;
	// 先检查版本，再按 ii 执行操作：1 检查更新，2 切换，3 登录，其他 扫码
	public final void handleButtonAction(final int ii){
		// Without a saved address, apps for which isNotOfflinePackage is false open IpDialog and
		// stop before any request. Otherwise the loading dialog appears and the version request
		// runs with a 5 s timeout. Its callback dismisses the dialog and decides between an
		// upgrade prompt, a forced upgrade, a reinstall alert or the requested action. The action
		// also runs without a version gate when the request fails, when Android_Version is
		// missing, or when version parsing throws.
		if (!AppUtils.isNotOfflinePackage(this) && (
				!prefs.contains("ipconfig") || prefs.contains("ipconfig") && prefs.getString("ipconfig", "").equals(""))) {
			Intent intent = new Intent(LoginActivity.this, IpDialog.class);
			startActivity(intent);
			Toast.makeText(this, "请输入IP地址", Toast.LENGTH_SHORT).show();
			return;
		}
		final SharedPreferences prefs = getSharedPreferences("user_info", MODE_PRIVATE);
		loadingDialog = LoadingDialog.showLoading(this, "加载中", true, false, this);
		if(!prefs.contains("ipconfig")) return;
		String ipconfig = prefs.getString("ipconfig",null);
		String ipPrefix = prefs.getString("ipPrefix","http://");
		String url = ipPrefix + ipconfig+"/AppDataInterface/UserLogin.aspx/getAppVersion" ;
		// The inner callbacks need the activity as the LoadingDialog cancel listener; inside them,
		// "this" would be the callback.
		final LoginActivity self = this;
		Ion.with(this)
				.load(url)
				.setTimeout(5000)
				.setBodyParameter("","")
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						loadingDialog.dismiss();
						final Gson gson = new Gson();
						if(result != null){
							// versionInfo is replaced only when a result arrives; otherwise the
							// previous response stays.
							versionInfo = gson.fromJson(result.toString(), UpDateModel.class);
						}
						// When the call succeeds, a non-null Android_Version with a result other
						// than "1" reaches the return below without performing the action.
						if (e == null) {
							UpDateModel model = versionInfo;
							if (model.Android_Version != null) {
								try {
									if (model.result.equals("1")) {
										// A plain "x.y.z" version only triggers the upgrade check.
										// Whether or not an upgrade is offered, the method then
										// returns without performing the requested action, unless
										// parsing throws. Parts compare as integers, so server
										// "1.10.0" is newer than local "1.9.5" because 10 is
										// greater than 9.
										if (!versionInfo.Android_Version.contains("-")) {
											String[] serverParts = versionInfo.Android_Version.split("\\.");
											String[] localParts = getVersionName().split("\\.");
											if (Integer.valueOf(serverParts[0]) > Integer.valueOf(localParts[0])
													|| Integer.valueOf(serverParts[0]).equals(Integer.valueOf(localParts[0]))
													&& (Integer.valueOf(serverParts[1]) > Integer.valueOf(localParts[1])
													|| Integer.valueOf(serverParts[1]).equals(Integer.valueOf(localParts[1]))
													&& Integer.valueOf(serverParts[2]) > Integer.valueOf(localParts[2]))) {
												if (!AppUtils.getAppLabel(LoginActivity.this).equals("HandScore")) {
													showStoreUpgradeDialog();
													return;
												}
												String[] PERMISSIONS_STORAGE = {
														"android.permission.READ_EXTERNAL_STORAGE",
														"android.permission.WRITE_EXTERNAL_STORAGE"};
												if (AppUtils.requestPermissions(LoginActivity.this, PERMISSIONS_STORAGE, 1000)) {
													if (versionInfo.Android_Url != null && versionInfo.Android_Url.contains("http")) {
														downloadAndInstall(versionInfo.Android_Url);
													} else {
														String ipPrefix = prefs.getString("ipPrefix", "http://");
														downloadAndInstall(ipPrefix + prefs.getString("ipconfig", null) + versionInfo.Android_Url);
													}
												}
											}
											return;
										}
										// 格式：最低强制更新版本-最新版本
										String[] versionParts = versionInfo.Android_Version.split("-");
										if (AppUtils.isVersionNewer(versionParts[0], getVersionName())) {
											if (!AppUtils.getAppLabel(LoginActivity.this).equals("HandScore")) {
												showStoreUpgradeDialog();
												return;
											}
											AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this,
													android.R.style.Theme_Material_Light_Dialog_Alert);
											dialog.setTitle("版本升级").setCancelable(false)
													.setMessage("发现新版本！请及时更新")
													.setPositiveButton("确定", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															String[] PERMISSIONS_STORAGE = {
																	"android.permission.READ_EXTERNAL_STORAGE",
																	"android.permission.WRITE_EXTERNAL_STORAGE"};
															if (AppUtils.requestPermissions(LoginActivity.this, PERMISSIONS_STORAGE, 1000)) {
																if (versionInfo.Android_Url != null) {
																	if (versionInfo.Android_Url.contains("http")) {
																		downloadAndInstall(versionInfo.Android_Url);
																	} else {
																		String ipPrefix = prefs.getString("ipPrefix", "http://");
																		downloadAndInstall(ipPrefix + prefs.getString("ipconfig", null) + versionInfo.Android_Url);
																	}
																}
															}
														}
													}).setNegativeButton("取消", null);
											dialog.create().show();
											return;
										}
										GlobalSetting app = (GlobalSetting) getApplication();
										// When only the latest version is newer, the action still
										// runs, and action 1 offers the download.
										if (AppUtils.isVersionNewer(versionParts[1], getVersionName())) {
											if(ii == 1){
												checkUpgrade();
											}else if(ii == 2){
												Intent intent = new Intent(LoginActivity.this, SwitchDialog.class);
												startActivity(intent);
											}else if(ii == 3){
												final SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
												// Login checks run in order: empty user name (10),
												// then empty password unless the name is "demo" in
												// any case (9), then no saved address unless demo
												// (11). Demo opens ScoreActivity locally with the
												// built-in sheet, an exam time of 480000 ms (8 min)
												// and a scoring time of 120000 ms (2 min). Any other
												// name is saved, both fields are copied, and
												// loginWithTime runs behind a new loading dialog.
												if(accountField.getText().toString().equals("")){
													showErrorMessage(10);
												}else if(!accountField.getText().toString().equals("") && passwordField.getText().toString().equals("")
														&& !accountField.getText().toString().equalsIgnoreCase("demo")){
													showErrorMessage(9);
												} else if (!sharedPreferences.contains("ipconfig") && !accountField.getText().toString().equalsIgnoreCase("demo")){
													showErrorMessage(11);
												}else{
													// Clears the stored U_ID preference before each
													// login attempt.
													sharedPreferences.edit().putString("U_ID", "").commit();
													// 本地登录
													if(accountField.getText().toString().equalsIgnoreCase("demo")){
														app.rowList = null;
														Intent intent=new Intent(LoginActivity.this, ScoreActivity.class);
														Bundle bundle = new Bundle();
														bundle.putLong("examElapseTime",480000);
														bundle.putLong("scoreElapseTime", 120000);
														bundle.putInt("studentTimeState",0 );
														Type listType = new TypeToken<MarkSheet>(){}.getType();
														MarkSheet json = gson.fromJson(markSheetJson, listType);
														app.setMarkSheet(json);
														intent.putExtra("infos", json);

														intent.putExtra("bundle",bundle);
														startActivity(intent);
													}else{
														loadingDialog = LoadingDialog.showLoading(LoginActivity.this, "正在登录", true, true, self);

														final SharedPreferences.Editor editor =sharedPreferences.edit();
														editor.putString("username", accountField.getText().toString()).commit();
														// 账号
														userName = accountField.getText().toString();
														// 密码
														password = passwordField.getText().toString();
														app.setRecordList(null);
														loginWithTime();
													}

												}
											}else{
												// Action 4, and any value other than 1 to 3, scans.
												// Camera permission is requested with code 333. When
												// it is already granted and AppUtils.canUseCamera
												// agrees, CaptureActivity starts for request 1,
												// unless this tap came within a second of the
												// previous one. A later grant continues in
												// onRequestPermissionsResult.
												String[] PERMISSIONS_Camera = {
														android.Manifest.permission.CAMERA};
												// 验证是否许可权限
												boolean b = AppUtils.
														requestPermissionsWithDialog(LoginActivity.this, PERMISSIONS_Camera, 333);
												if (b){
													if (AppUtils.canUseCamera()) {
														if (isDoubleClick()) {
															return;
														}
														Intent intent=new Intent(LoginActivity.this,com.velmelix.webview.CaptureActivity.class);
														LoginActivity.this.startActivityForResult(intent, 1);
													} else {
														Toast.makeText(
																app, "请到系统设置页面开启摄像头权限！",
																Toast.LENGTH_SHORT).show();
													}
												}

											}
											return;
										}
										String currentVersion = getVersionName();
										Boolean versionAccepted = true;
										// Strips a build suffix before comparing: "2.1.3build7"
										// becomes "2.1.3", cut at the first "b".
										if (getVersionName().contains("build")) {
											currentVersion = getVersionName().substring(0, getVersionName().indexOf("b"));
										}
										String[] serverParts = versionParts[1].split("\\.");
										String[] localParts = currentVersion.split("\\.");
										// Compares only when both versions have the same number of
										// parts. versionAccepted starts true and turns false only
										// when, for three-part versions, the server's first or
										// second part is smaller than the local one. Example:
										// server "2.3.1" against local "2.4.0" gives false, so the
										// reinstall alert below appears.
										if (serverParts.length == localParts.length) {
											for (int i = 0; i < serverParts.length; i++) {
												if (serverParts.length == 3) {
													if (i != 0 && i != 1) {
														if (Integer.parseInt(serverParts[i]) > Integer.parseInt(localParts[i])) {
															versionAccepted = true;
															break;
														}
														if (Integer.parseInt(serverParts[i]) < Integer.parseInt(localParts[i])) {
															versionAccepted = true;
															break;
														}
														Integer.parseInt(serverParts[i]);
														Integer.parseInt(localParts[i]);
													} else {
														if (Integer.parseInt(serverParts[i]) > Integer.parseInt(localParts[i])) {
															versionAccepted = true;
															break;
														}
														if (Integer.parseInt(serverParts[i]) < Integer.parseInt(localParts[i])) {
															versionAccepted = false;
															break;
														}
														Integer.parseInt(serverParts[i]);
														Integer.parseInt(localParts[i]);
													}
												}
											}
										}
										// Runs the action when the versions match or are accepted.
										// Action 1 only reports that the app is already up to
										// date.
										if (versionParts[1].equals(currentVersion) || versionAccepted) {
											if(ii == 1){
												Toast.makeText(LoginActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
											}else if(ii == 2){
												Intent intent = new Intent(LoginActivity.this, SwitchDialog.class);
												startActivity(intent);
											}else if(ii == 3){
												final SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
												if(accountField.getText().toString().equals("")){
													showErrorMessage(10);
												}else if(!accountField.getText().toString().equals("") && passwordField.getText().toString().equals("")
														&& !accountField.getText().toString().equalsIgnoreCase("demo")){
													showErrorMessage(9);
												} else if (!sharedPreferences.contains("ipconfig") && !accountField.getText().toString().equalsIgnoreCase("demo")){
													showErrorMessage(11);
												}else{
													sharedPreferences.edit().putString("U_ID", "").commit();
													// 本地登录
													if(accountField.getText().toString().equalsIgnoreCase("demo")){
														app.rowList = null;
														Intent intent=new Intent(LoginActivity.this, ScoreActivity.class);
														Bundle bundle = new Bundle();
														bundle.putLong("examElapseTime",480000);
														bundle.putLong("scoreElapseTime", 120000);
														bundle.putInt("studentTimeState",0 );
														Type listType = new TypeToken<MarkSheet>(){}.getType();
														MarkSheet json = gson.fromJson(markSheetJson, listType);
														app.setMarkSheet(json);
														intent.putExtra("infos", json);

														intent.putExtra("bundle",bundle);
														startActivity(intent);
													}else{
														loadingDialog = LoadingDialog.showLoading(LoginActivity.this, "正在登录", true, true, self);

														final SharedPreferences.Editor editor =sharedPreferences.edit();
														editor.putString("username", accountField.getText().toString()).commit();
														// 账号
														userName = accountField.getText().toString();
														// 密码
														password = passwordField.getText().toString();
														app.setRecordList(null);
														loginWithTime();
													}

												}
											}else{
												String[] PERMISSIONS_Camera = {
														android.Manifest.permission.CAMERA};
												// 验证是否许可权限
												boolean b = AppUtils.
														requestPermissionsWithDialog(LoginActivity.this, PERMISSIONS_Camera, 333);
												if (b){
													if (AppUtils.canUseCamera()) {
														if (isDoubleClick()) {
															return;
														}
														Intent intent=new Intent(LoginActivity.this,com.velmelix.webview.CaptureActivity.class);
														LoginActivity.this.startActivityForResult(intent, 1);
													} else {
														Toast.makeText(
																app, "请到系统设置页面开启摄像头权限！",
																Toast.LENGTH_SHORT).show();
													}
												}

											}
											return;
										}
										// Otherwise asks for a reinstall, naming the latest
										// version cut at its last dot, so "2.1.3" is shown as
										// "2.1".
										AppUtils.showAlert("当前APP版本为V" + getVersionName()
												+ "，请卸载重新安装V" + versionParts[1].substring(0, versionParts[1].lastIndexOf("."))
												+ "最新版（下载地址:demo.example）", LoginActivity.this);
									}
									return;
								}catch (Exception ex){
									Log.i("LoginActivity", ex + "");
								}
							}
						}
						// Fallback path after a failed request or missing version data. The action
						// runs without any version gate, and action 1 opens checkUpgrade only if a
						// response supplied a download URL.
						final GlobalSetting app = (GlobalSetting) getApplication();
						if(ii == 1){
							if(versionInfo != null && versionInfo.Android_Url != null){
								checkUpgrade();
							}else{
								Toast.makeText(app, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
							}
						}else if(ii == 2){
							Intent intent = new Intent(LoginActivity.this, SwitchDialog.class);
							startActivity(intent);
						}else if(ii == 3){
							final SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
							if(accountField.getText().toString().equals("")){
								showErrorMessage(10);
							}else if(!accountField.getText().toString().equals("") && passwordField.getText().toString().equals("")
									&& !accountField.getText().toString().equalsIgnoreCase("demo")){
								showErrorMessage(9);
							} else if (!sharedPreferences.contains("ipconfig") && !accountField.getText().toString().equalsIgnoreCase("demo")){
								showErrorMessage(11);
							}else{
								sharedPreferences.edit().putString("U_ID", "").commit();
								// 本地登录
								if(accountField.getText().toString().equalsIgnoreCase("demo")){
									app.rowList = null;
									Intent intent=new Intent(LoginActivity.this, ScoreActivity.class);
									Bundle bundle = new Bundle();
									bundle.putLong("examElapseTime",480000);
									bundle.putLong("scoreElapseTime", 120000);
									bundle.putInt("studentTimeState",0 );
									Type listType = new TypeToken<MarkSheet>(){}.getType();
									MarkSheet json = gson.fromJson(markSheetJson, listType);
									app.setMarkSheet(json);
									intent.putExtra("infos", json);

									intent.putExtra("bundle",bundle);
									startActivity(intent);
								}else{
									loadingDialog = LoadingDialog.showLoading(LoginActivity.this, "正在登录", true, true, self);

									final SharedPreferences.Editor editor =sharedPreferences.edit();
									editor.putString("username", accountField.getText().toString()).commit();
									// 账号
									userName = accountField.getText().toString();
									// 密码
									password = passwordField.getText().toString();
									app.setRecordList(null);
									loginWithTime();
								}

							}
						}else{
							String[] PERMISSIONS_Camera = {
									android.Manifest.permission.CAMERA};
							// 验证是否许可权限
							boolean b = AppUtils.
									requestPermissionsWithDialog(LoginActivity.this, PERMISSIONS_Camera, 333);
							if (b){
								if (AppUtils.canUseCamera()) {
									if (isDoubleClick()) {
										return;
									}
									Intent intent=new Intent(LoginActivity.this,com.velmelix.webview.CaptureActivity.class);
									LoginActivity.this.startActivityForResult(intent, 1);
								} else {
									Toast.makeText(
											app, "请到系统设置页面开启摄像头权限！",
											Toast.LENGTH_SHORT).show();
								}
							}

						}
					}
				});
	}

	/**
	 * Handles scan results. Request 1 with RESULT_OK reads "SCAN_RESULT", and result code 300
	 * reads "result". Both accept either "^^"-separated text or the char-code format and need 3 to
	 * 5 parts. The first three parts become examineeId, the user name and examinerName; for
	 * example "17^^t01^^Exam" gives id "17" and user "t01". With foregroundInit set, the
	 * confirmation dialog comes first. Otherwise RESULT_OK goes to fetchPassword, and code 300
	 * goes straight to loginWithTime with the password already held.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//处理扫描结果
		final SharedPreferences prefs = getSharedPreferences("user_info", MODE_PRIVATE);
		switch (requestCode) {
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					String ex = data.getStringExtra("SCAN_RESULT");
					String[] pp;
					if (!ex.contains("^^")) {
						pp = decodeScanResult(ex);
					}else{
						pp = ex.split("\\^\\^");
					}
					// Parts beyond the third are ignored. Fewer than three, or more than five,
					// only produce a toast.
					if(pp.length != 3 && pp.length != 4 && pp.length != 5){
						Toast.makeText(
								getApplicationContext(), "请扫描正确二维码",
								Toast.LENGTH_SHORT).show();
						return;
					}
					examineeId = pp[0];
					String scannedName = pp[1];
					accountField.setText(scannedName);
					examinerName = pp[2];
					if(!prefs.contains("ipconfig")){
						showErrorMessage(11);
					} else if(examineeId != null && scannedName != null) {
						loadingDialog = LoadingDialog.showLoading(this, "正在登录", true, true, this);
						final SharedPreferences.Editor editor = prefs.edit();
						// The scanned user name is saved for the next launch before the password
						// request starts.
						editor.putString("username", scannedName).commit();
						userName = scannedName;
						final GlobalSetting app = (GlobalSetting) getApplication();
						if (app.foregroundInit){
							showScanConfirm();
						} else {
							fetchPassword();
						}
					}
				} else if(resultCode == 300){

					String ex = data.getStringExtra("result");

					String[] pp;
					if (!ex.contains("^^")) {
						pp = decodeScanResult(ex);
					}else{
						pp = ex.split("\\^\\^");
					}
					if(pp.length != 3 && pp.length != 4 && pp.length != 5){
						return;
					}
					String[] asList = ex.split("\\-");
					for (int i = 0; i < asList.length; i++) {
						System.out.println(asList[i]);

						examineeId = pp[0];
						userName = pp[1];
						accountField.setText(userName);
						examinerName = pp[2];
					}
					if(!prefs.contains("ipconfig")){
						showErrorMessage(11);
					} else {
						loadingDialog = LoadingDialog.showLoading(this, "正在登录", true, true, this);
						final GlobalSetting app = (GlobalSetting) getApplication();
						if (app.foregroundInit){
							showScanConfirm();
						} else {
							loginWithTime();
						}
					}
				}
				break;
			case REQUEST_INSTALL:
				// Overlay permission can only be queried from API 23.
				if (Build.VERSION.SDK_INT >= 23) {
					boolean b = Settings.canDrawOverlays(this);
					if (b){
						Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "未被授予权限，相关功能不可用",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling any LoadingDialog that has this activity as its listener dismisses the
		// current loadingDialog.
		loadingDialog.dismiss();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Adds one menu item with id 0, which onOptionsItemSelected maps to the address dialog.
		menu.add(0, 0, 0, "设置地址");

		return true;
	}

	@Override
	public void onDestroy() {
		android.util.Log.i("LoginActivity", "onDestroy: ");
		// broadcastManager stays null when onCreate returned early, and in that case no receiver
		// was registered.
		if (broadcastManager != null) {
			broadcastManager.unregisterReceiver(uploadReceiver);
		}

		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms leave the screen. The first shows a toast and schedules
		// the flag reset. The second unregisters the upload receiver, stops the service if this
		// activity started it, and finishes. The method returns false for every key and never
		// calls super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			if (!backPressed) {
				backPressed = true;
				Toast.makeText(this, "再次点击返回键退出应用程序！",
						Toast.LENGTH_LONG).show();
				// Each first press schedules a fresh task on the shared timer, which clears
				// backPressed after 2000 ms.
				exitTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						backPressed = false;
					}
				}, 2000);
			} else {
				backPressed = false;
				broadcastManager.unregisterReceiver(uploadReceiver);
				if (uploadIntent != null) {
					stopService(uploadIntent);
				}
				finish();
			}
		}
		return false;
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Runs when this instance is reused: clears the session state and repeats the third-party
		// check. getIntent() still returns the original intent because setIntent is not called, so
		// onResume's "login" extra check ignores the new intent.
		super.onNewIntent(intent);
		GlobalSetting app = (GlobalSetting) getApplication();
		app.setRowList(null);
		app.setMarkSheet(null);
		app.setSecondMarkSheet(null);
		app.setStudentId(null);
		app.setUserName(null);
		prefs = getSharedPreferences("user_info", MODE_PRIVATE);
		if(prefs.contains("ipconfig") && !prefs.getString("ipconfig", null).equals("")) {
			checkThirdPartyLogin();
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 0 is the address entry added in onCreateOptionsMenu.
		if (item.getItemId() == 0) {
			showIpDialog();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// Hides the offline-score row whenever the screen is left. The next "undone" broadcast
		// received while this screen is on top shows it again.
		super.onPause();
		Log.e("onPause", "onPause");
		//隐藏离线成绩提示布局
		offlineLayout.setVisibility(View.GONE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Code 333 opens the scanner once camera permission is granted. Code 1000 continues an
		// upgrade only when both storage permissions are granted. It uses versionInfo from the
		// last version request and the same absolute-or-relative URL rule as checkUpgrade.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 333){
			if (AppUtils.checkPermissionGranted(this, android.Manifest.permission.CAMERA)){
				Intent intent=new Intent(LoginActivity.this,com.velmelix.webview.CaptureActivity.class);
				startActivityForResult(intent, 1);
			}
		}

		if (requestCode == 1000){
			if (!AppUtils.checkPermissionGranted(this, android.Manifest.permission.READ_EXTERNAL_STORAGE))
				return;
			if (AppUtils.checkPermissionGranted(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				if (versionInfo.Android_Url != null) {
					if (versionInfo.Android_Url.contains("http")) {
						downloadAndInstall(versionInfo.Android_Url);
					} else {
						String ipPrefix = prefs.getString("ipPrefix", "http://");
						downloadAndInstall(ipPrefix+ prefs.getString("ipconfig", null) + versionInfo.Android_Url);
					}
				}
			}
		}
	}

	@Override
	public void onResume() {

		// Runs every time the screen returns: clears the mark sheets, student id and user name,
		// and empties the password field. It shows the login widgets when the launch intent has a
		// "login" extra, and re-checks the third-party login.
		android.util.Log.i("LoginActivity", "onResume: ");
		GlobalSetting app = (GlobalSetting) getApplication();
		// 重新登录的话把上一次评卷所有数据初始化
		app.setMarkSheet(null);
		app.setSecondMarkSheet(null);
		app.setSecondMarkSheet(null);
		app.setStudentId(null);
		app.setUserName(null);
		super.onResume();
		passwordField.setText("");
		if (getIntent().getStringExtra("login") != null){
			helpImage.setVisibility(View.VISIBLE);
			thirdPartyImage.setVisibility(View.VISIBLE);
			accountField.setVisibility(View.VISIBLE);
			passwordField.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.VISIBLE);
		}
		checkThirdPartyLogin();

	}

	@Override
	public void onStart() {
		android.util.Log.i("LoginActivity", "onStart: ");
		super.onStart();
	}

	@Override
	public void onStop() {
		android.util.Log.i("LoginActivity", "onStop: ");
		super.onStop();
	}

	// 点击输入框以外区域时隐藏键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumed reach here. On a press, the keyboard is hidden and
		// both fields lose focusability until they are touched again.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			System.out.println("down");
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
				manager.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				//不让输入框获取焦点
				accountField.setFocusable(false);
				accountField.setFocusableInTouchMode(false);
				passwordField.setFocusable(false);
				passwordField.setFocusableInTouchMode(false);

			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Has no body. checkInstallState and the agreement's OK button call it once the agreement is
	 * in force.
	 */
	public final void emptyHook(Activity ac) {

	}
}
