/*
 * Runs an exam-room check-in screen: it polls the server for the candidates now sitting in the
 * configured room, shows them in a list, and lets the operator pick a candidate and sign them in.
 * The server base URL is built from the "ipPrefix" and "ipconfig" values in the "user_info"
 * preferences. A candidate is picked by QR scan or from the ScanError screen, with an optional
 * photo, and the choice is recorded in the candidate fields. The sign button then uploads the
 * photo if there is one, calls signInStudent, and on success clears the fields through
 * resetCandidateInfo. Two timers run off the main thread and reach the views only through
 * uiHandler, so onCreate must build that handler before initViews starts them. Every exam action
 * is refused while examId is empty, which lasts until station info has loaded.
 */
package com.velmelix.ExamStation;

import app.score.AnimatedMessageDialog;

import com.koushikdutta.async.future.FutureCallback;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import com.velmelix.webview.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.ExamStationInfo;
import com.tormeza.model.ExamStudentInfo;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.LoginActivity;
import com.velmelix.webview.ScanError;
import com.velmelix.webview.tools.SwitchDialog;
import com.velmelix.webview.CaptureActivity;

import app.scoring.ViewUtils;
import app.scoring.AppUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.koushikdutta.ion.Ion;

import org.json.JSONObject;

import adapter.ExamCallbackManager;

public class ListExamActivity extends Activity {

	private TextView roomNameView, secondTimeView;
	private LinearLayout switchLayout, emptyLayout, listLayout, contentLayout;
	private LinearLayout scanLayout;
	private LinearLayout photoLayout;
	private TextView scanErrorButton;
	private TextView titleView, signButton,
			candidateNameView, candidateNumberView, timeView;
	private ImageView photoView;
	private ListView studentListView;
	private ImageView switchButton, homeButton, returnButton;
	/**
	 * Initial rows handed to the adapter; fresh rows arrive later through setStudentList in
	 * refreshUserList.
	 */
	private List<List<HashMap<String, Object>>> studentData;
	private ExamCallbackManager studentAdapter;
	/**
	 * refreshTimer ticks every second for the clock and the idle scroll; userPollTimer reloads the
	 * candidate list every 10 seconds; onDestroy cancels both.
	 */
	private Timer refreshTimer, userPollTimer;
	private SharedPreferences userPrefs;
	private GlobalSetting globalSetting;
	/**
	 * Set to true when the server reports no candidates for the room.
	 */
	private boolean roomClosed;
	/**
	 * Filled by the loadStationInfo callback and read by uiHandler message 2.
	 */
	private ExamStationInfo stationInfo;

	/**
	 * Empty examId means no running exam, and every action checks it; the candidate fields are set
	 * by onActivityResult and emptied by resetCandidateInfo.
	 */
	private String examId = "", candidateUid = "", candidateUserName = "",
			candidateRealName = "";
	/**
	 * Empty means no photo, so signing goes straight to signInStudent; otherwise uploadPhoto runs
	 * first and signs in only after the server saves the image.
	 */
	private String photoPath = "";

	/**
	 * Handles what=1 to redraw the clock, 2 to apply station info and 3 to scroll the list to the
	 * top.
	 */
	private Handler uiHandler;
	/**
	 * scanRequestCode 1 is matched by the requestCode == 1 branch in onActivityResult; the photo
	 * flow uses 444 for permissions and 123 for its result, and ScanError uses 2.
	 */
	private int permissionRequestCode = 333, scanRequestCode = 1;

	/**
	 * Shown while signInStudent waits and dismissed first thing in its callback.
	 */
	private AnimatedMessageDialog loadingDialog;
	/* 防二次点击 */
	private long lastClickTime;
	/**
	 * Set false by press and move and true by release, so idle time only counts after the finger
	 * has left the list.
	 */
	private boolean touchIdle = false;// 记录页面触摸状态
	/**
	 * Seconds counted by refreshTimer since the last touch on the list.
	 */
	private int idleTicks = 0;// 页面无触摸的秒数

	/**
	 * Returns true when less than 1000 ms have passed since the previous call, and always records
	 * the new time. For calls at t and t+500 ms the second returns true; a third call at t+1700 ms
	 * returns false, because the comparison is against t+500 ms.
	 */
	public boolean isRapidClick() {
		long curClickTime = System.currentTimeMillis();
		boolean rapidClick = (curClickTime - lastClickTime) < 1000;
		lastClickTime = curClickTime;
		return rapidClick;
	}

	/**
	 * Binds the views and starts the first list and station requests, then wires each button and
	 * starts both timers.
	 */
	public final void initViews() {
		globalSetting = (GlobalSetting) getApplication();
		userPrefs = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		titleView = (TextView) findViewById(2131230734);
		RelativeLayout checkRoomLayout = (RelativeLayout) findViewById(2131231451);
		roomNameView = (TextView) findViewById(2131231452);
		emptyLayout = (LinearLayout) findViewById(2131231472);
		listLayout = (LinearLayout) findViewById(2131231648);
		// Asks for the candidate list and the room's station info at once, so the screen fills
		// without waiting for the first poll.
		refreshUserList();
		loadStationInfo();
		contentLayout = (LinearLayout) findViewById(2131231343);
		ViewUtils.adaptLayout(contentLayout, true);
		scanErrorButton = (TextView) findViewById(2131231620);
		candidateNameView = (TextView) findViewById(2131231426);
		candidateNumberView = (TextView) findViewById(2131231486);
		signButton = (TextView) findViewById(2131231702);
		scanLayout = (LinearLayout) findViewById(2131231616);
		photoLayout = (LinearLayout) findViewById(2131230997);
		photoView = (ImageView) findViewById(2131231533);

		signButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A candidate is needed before signing; a taken photo routes through uploadPhoto,
				// which signs in only after the server saves the image.
				if (!examId.equals("")) {
					if (!candidateUid.equals("")) {
						if (photoPath.equals("")) {
							signInStudent();
						} else {
							uploadPhoto();
						}
					} else {
						Toast.makeText(ListExamActivity.this, "请先扫描考生二维码",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					AppUtils.showAlert("此房间考试已结束", ListExamActivity.this);
				}
			}
		});
		photoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!examId.equals("")) {
					// Checks for a back or front camera before any permission request.
					if (!hasAnyCamera()) {
						Toast.makeText(ListExamActivity.this, "当前设备不支持拍照功能",
								Toast.LENGTH_SHORT).show();
					} else {
						String[] permissions = { Manifest.permission.CAMERA,
								Manifest.permission.WRITE_EXTERNAL_STORAGE };
						// Moves on only when AppUtils.requestPermissions returns true for camera
						// and storage with request code 444.
						if (AppUtils.requestPermissions(ListExamActivity.this,
								permissions, 444)) {
							if (AppUtils.canUseCamera()) {
								if (candidateUid.equals("")) {
									Toast.makeText(ListExamActivity.this,
											"请先扫描考生二维码", Toast.LENGTH_SHORT)
											.show();
								} else {
									Intent intent = new Intent(
											ListExamActivity.this,
											PictureActivity.class);
									// The PictureActivity result comes back as request 123, where
									// photoPath is stored and previewed.
									startActivityForResult(intent, 123);
								}
							} else {
								AppUtils.showConfirmDialog(
										ListExamActivity.this, "请到系统设置页面开启摄像头权限");
							}
						}
					}
				} else {
					AppUtils.showAlert("此房间考试已结束", ListExamActivity.this);
				}
			}
		});

		scanErrorButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!examId.equals("")) {
					Intent signIntent = new Intent(ListExamActivity.this,
							ScanError.class);
					// ScanError answers with result code 2 plus UID, U_Name and U_TrueName extras,
					// which fill the candidate fields.
					signIntent.putExtra("signInList", "signInList");
					startActivityForResult(signIntent, 2);
				} else {
					AppUtils.showAlert("此房间考试已结束", ListExamActivity.this);
				}
			}
		});

		scanLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String[] permissions = { Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE };
				if (AppUtils.requestPermissions(ListExamActivity.this,
						permissions, permissionRequestCode)) {
					if (AppUtils.canUseCamera()) {
						// The rapid-click check comes after the permission checks, so a second tap
						// within a second is dropped and does not open the scanner twice.
						if (isRapidClick()) {
							return;
						}
						if (!examId.equals("")) {
							Intent intent = new Intent(ListExamActivity.this,
									CaptureActivity.class);
							// The extra asks CaptureActivity for the value "0"; the scan text
							// comes back as SCAN_RESULT under request 1.
							intent.putExtra("frontCamera", "0");
							startActivityForResult(intent, scanRequestCode);
						} else {
							AppUtils.showAlert("此房间考试已结束",
									ListExamActivity.this);
						}
					} else {
						Toast.makeText(globalSetting,
								"请到系统设置页面开启摄像头权限！", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});

		studentListView = (ListView) findViewById(2131231757);
		studentAdapter = new ExamCallbackManager(this, studentData);
		studentListView.setAdapter(studentAdapter);
		// Returns false, so the list still scrolls and handles clicks after the idle state is
		// updated.
		studentListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					idleTicks = 0;// 用户ACTION_DOWN触摸,刷新页面时间
					touchIdle = false;
					break;
				case MotionEvent.ACTION_MOVE:
					idleTicks = 0;// 用户ACTION_MOVE触摸,刷新页面时间
					touchIdle = false;
					break;
				case MotionEvent.ACTION_UP:
					idleTicks = 0;// 用户离开触摸,开始计算时间
					touchIdle = true;
					break;
				}
				return false;
			}
		});
		timeView = (TextView) findViewById(R.id.time);
		secondTimeView = (TextView) findViewById(2131231145);
		refreshTimer = new Timer();
		// Runs on the Timer thread, so it only posts messages; uiHandler does the view work.
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1; // 刷新时间显示
				uiHandler.sendMessage(msg);
				// idleTicks cycles 1..15: after a release sets it to 0, the 15th tick reaches 15
				// and posts message 3, and the next tick wraps to 0 and then 1. The list therefore
				// jumps to the top every 15 seconds while untouched. Before the first touch
				// touchIdle is false, so no jump happens.
				if (idleTicks == 15) {
					idleTicks = 0;
				}
				idleTicks++;
				Log.i("listViewToFirst", "" + idleTicks);
				if (touchIdle && studentAdapter.getCount() > 0) {
					if (idleTicks == 15) {
						msg = new Message();
						msg.what = 3; // 页面无触摸时列表滚动到首项
						uiHandler.sendMessage(msg);
					}
				}
			}
		}, 0, 1000L);

		userPollTimer = new Timer();
		// Starts with no delay and repeats every 10000 ms until onDestroy cancels it.
		userPollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				refreshUserList();
			}
		}, 0, 10000);

		homeButton = (ImageView) findViewById(2131231912);
		returnButton = (ImageView) findViewById(2131231913);
		switchButton = (ImageView) findViewById(2131231692);
		switchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListExamActivity.this,
						SwitchDialog.class);
				intent.putExtra("model", "1");
				startActivity(intent);
			}
		});
		switchLayout = (LinearLayout) findViewById(2131230954);
		switchLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListExamActivity.this,
						SwitchDialog.class);
				intent.putExtra("model", "1");
				startActivity(intent);
			}
		});
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent homeIntent = new Intent(ListExamActivity.this,
						LoginActivity.class);
				// Storing "0" under "scoreOrExamStation" before leaving is what LoginActivity
				// receives as the mode choice.
				userPrefs.edit().putString("scoreOrExamStation", "0").apply();
				// Clears the task so this screen cannot be reached again from the back stack.
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(homeIntent);
				finish();
			}
		});
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same preference write as the home button but without the clear-task flags.
				Intent returnIntent = new Intent(ListExamActivity.this,
						LoginActivity.class);
				userPrefs.edit().putString("scoreOrExamStation", "0").apply();
				startActivity(returnIntent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming every key, back included, leaves the home and return buttons as the only ways
		// out.
		return true;
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131427466);
		// Must exist before initViews, because both timers start with zero delay and post to it at
		// once.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:// 刷新时间显示
					// Characters 10 to 15 are shown; for a value of the form yyyy-MM-dd HH:mm:ss
					// that is the space plus HH:mm. A value shorter than 16 characters throws on
					// substring.
					if (globalSetting.getLatestTime() != null) {
						timeView.setText(globalSetting.getLatestTime()
								.substring(10, 16));
						secondTimeView.setText(globalSetting.getLatestTime()
								.substring(10, 16));
					}
					break;
				case 2:
					// Title and room name are joined and URL-decoded as UTF-8.
					if (stationInfo.EsName != null) {
						try {
							titleView.setText(URLDecoder.decode(
									stationInfo.EsName + "  ("
											+ stationInfo.RoomName + ")",
									"UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					// A missing EsName clears examId, which blocks sign-in, photo and scan actions
					// until a later poll brings a station.
					if (stationInfo.EsName != null) {
						examId = stationInfo.ExamId;
					} else {
						examId = "";
					}
					break;
				case 3:
					// setSelection is called only when the first visible row is not flush with the
					// top, so a list already at the top is left as is.
					if (studentListView != null
							&& studentListView.getChildAt(0) != null) {
						if (studentListView.getChildAt(0).getTop() != 0) {
							studentListView.setSelection(0);
						}
					}
				}
			}
		};
		initViews();
	}

	public final void loadStationInfo() {
		// URL pieces come from the same preferences as the other requests.
		String ipconfig = userPrefs.getString("ipPrefix", "http://")
				+ userPrefs.getString("ipconfig", "");
		String url = ipconfig
				+ "/AppDataInterface/ExamInfoShow.aspx/GetStationInfoUTF8";
		Ion.with(this)
				.load(url)
				.setTimeout(3000)
				.setBodyParameter("UnitCode",
						userPrefs.getString("companyName", "osve"))
				.setBodyParameter("RoomName",
						userPrefs
								.getString("roomname", "")
								.substring(
										0,
										userPrefs.getString("roomname", "")
												.indexOf("(")))
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// A timeout starts a fresh request with the same 3 s limit, with no cap on
						// retries; other errors just end the call.
						if (e != null) {
							if (e.toString().contains(
									"java.util.concurrent.TimeoutException")) {
								loadStationInfo();
							}
						}
						if (e != null)
							return;
						Gson gson = new Gson();
						Type type = new TypeToken<ExamStationInfo>() {
						}.getType();
						// The JSON maps to ExamStationInfo, and message 2 applies it on the
						// handler's thread.
						stationInfo = gson.fromJson(result, type);
						Message msg = new Message();
						msg.what = 2;
						uiHandler.sendMessage(msg);
					}

				});

	}

	public final void signInStudent() {
		// The loading dialog appears before the request and is closed in the callback on every
		// outcome.
		loadingDialog = AnimatedMessageDialog.showLoading(this, "请稍后", true,
				false, null);
		String ipconfig = userPrefs.getString("ipconfig", null);
		String url = userPrefs.getString("ipPrefix", "http://") + ipconfig
				+ "/AppDataInterface/ExamInfoShow.aspx/ExamStudentRoomSign";
		// Sends exam id, candidate user name, room id and unit code with a 10 s timeout.
		Ion.with(this).load(url).setTimeout(10000).setBodyParameter("EID", examId)
				.setBodyParameter("UName", candidateUserName)
				.setBodyParameter("RoomID", userPrefs.getString("roomId", null))
				.setBodyParameter("UnitCode", userPrefs.getString("companyName", "osve"))
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						loadingDialog.dismiss();
						if (e != null) {
							Toast.makeText(ListExamActivity.this, "请检查网络是否连接",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// "1" refreshes the list, confirms and clears the candidate, "-1" shows
						// the server's msg text, and any other value gives no feedback.
						if (result.get("result").getAsString().equals("1")) {
							refreshUserList();
							Toast.makeText(ListExamActivity.this, "核对成功",
									Toast.LENGTH_LONG).show();
							resetCandidateInfo();
						} else if (result.get("result").getAsString()
								.equals("-1")) {
							AppUtils.showAlert(
									result.get("msg").getAsString(),
									ListExamActivity.this);
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A scan payload holding "^^" is split on it and must yield exactly five fields: uid, user
		// name and real name in slots 0 to 2. Other payloads go through parseScanResult.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String result = data.getStringExtra("SCAN_RESULT");
			String[] arrayresult;
			if (!result.contains("^^")) {
				arrayresult = parseScanResult(result);
			} else {
				arrayresult = result.split("\\^\\^");
			}
			if (arrayresult.length == 5) {
				candidateUid = arrayresult[0];
				candidateUserName = arrayresult[1];
				candidateRealName = arrayresult[2];
				candidateNameView.setText(candidateRealName);
				candidateNumberView.setText(candidateUserName);
				candidateNameView.setTextColor(getResources().getColor(
						2131034455));
				candidateNumberView.setTextColor(getResources().getColor(
						2131034455));
				String showNumOrNot = userPrefs.getString("showNum", null);
				String showNameOrNot = userPrefs.getString("showName", null);
				// showName/showNum: if either key is missing, or both are "0", name and number are
				// shown. Name "0" with number "1" shows the name only. Any other pair, such as
				// "1"/"1", shows the number only.
				if (!userPrefs.contains("showName")
						|| !userPrefs.contains("showNum")) {
					candidateNameView.setVisibility(View.VISIBLE);
					candidateNumberView.setVisibility(View.VISIBLE);
				} else if (showNameOrNot.equals("0") && showNumOrNot.equals("0")) {
					candidateNameView.setVisibility(View.VISIBLE);
					candidateNumberView.setVisibility(View.VISIBLE);
				} else if (showNameOrNot.equals("0") && showNumOrNot.equals("1")) {
					candidateNameView.setVisibility(View.VISIBLE);
					candidateNumberView.setVisibility(View.GONE);
				} else {
					candidateNameView.setVisibility(View.GONE);
					candidateNumberView.setVisibility(View.VISIBLE);
				}
				// Switching the sign button's background and text colour marks it ready;
				// resetCandidateInfo switches them back.
				signButton.setBackground(getResources().getDrawable(
						2131165352));
				signButton.setTextColor(getResources().getColor(
						2131034482));
			} else {
				AppUtils.showAlert("请扫描正确的二维码", this);
			}
		} else if (requestCode == 2 && resultCode == 2) {
			// ScanError supplies the candidate directly, so no field count check applies and the
			// visibility preferences are not re-read.
			candidateUid = data.getStringExtra("UID");
			candidateUserName = data.getStringExtra("U_Name");
			candidateRealName = data.getStringExtra("U_TrueName");
			candidateNumberView.setText(candidateUserName);
			candidateNameView.setText(candidateRealName);
			candidateNameView.setTextColor(getResources().getColor(
					2131034455));
			candidateNumberView.setTextColor(getResources().getColor(
					2131034455));
			signButton.setBackground(getResources().getDrawable(
					2131165352));
			signButton.setTextColor(getResources().getColor(
					2131034482));
		}
		if (requestCode == 123 && resultCode == RESULT_OK) {
			try {
				Bundle bundle = data.getExtras();
				photoPath = bundle.getString("imagePath");
				photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The preview is decoded only when a "configuration" extra exists, and both of its
				// values decode the same way. photoPath is stored before the check, so a photo
				// without that extra is still uploaded.
				if (bundle.getString("configuration") != null) {
					if (bundle.getString("configuration").equals("0")) {
						Bitmap viewBitmap = BitmapFactory.decodeFile(photoPath);
						photoView.setImageBitmap(viewBitmap);
					} else {
						Bitmap viewBitmap = BitmapFactory.decodeFile(photoPath);
						photoView.setImageBitmap(viewBitmap);
					}
				}
			} catch (Exception e) {
				// Any failure while reading the extras or decoding is printed and the screen stays
				// as it was.
				e.printStackTrace();
			}
		}
	}

	public boolean hasFrontCamera() {
		return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	/**
	 * Walks the camera list through Camera.getCameraInfo and returns on the first camera facing
	 * the requested way. Below Gingerbread, as reported by NewMainActivity.getSdkVersion, it
	 * answers false without asking.
	 */
	public final boolean checkCameraFacing(final int facing) {
		if (NewMainActivity.getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
			return false;
		}
		final int cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, info);
			if (facing == info.facing) {
				return true;
			}
		}
		return false;
	}

	public boolean hasBackCamera() {
		return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	public boolean hasAnyCamera(){
		// The back camera is tried first; the front camera is checked only if none faces back.
		return hasBackCamera() || hasFrontCamera();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here stops the clock ticks and the list polling from outliving the screen.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		if (userPollTimer != null) {
			userPollTimer.cancel();
			userPollTimer = null;
		}
	}

	/**
	 * Turns each character into its decimal code, joined with commas, then cuts on ",1,", the code
	 * for U+0001. For example, "AB" + U+0001 + "C" + U+0001 + "D" becomes "65,66,1,67,1,68" and
	 * splits into "65,66", "67" and "68", decoded back to "AB", "C" and "D". Fewer than three
	 * parts makes the index access throw. Input with no separator returns an empty array after a
	 * toast.
	 */
	public String[] parseScanResult(String scanResult) {
		String[] targetArray = new String[] {};
		StringBuffer stringBuffer = new StringBuffer();
		char[] cadasatrArray = scanResult.toCharArray();
		for (int i = 0; i < cadasatrArray.length; i++) {
			int code = (int) cadasatrArray[i];
			stringBuffer.append(code);
			if (i != cadasatrArray.length - 1) {
				stringBuffer.append(",");
			}
		}
		// The match must sit past index 0; the buffer always starts with a digit, so this only
		// rules out "no match".
		if (stringBuffer.indexOf(",1,") > 0) {
			String[] filterArray = stringBuffer.toString().split(",1,");
			String userid = null, itemnum = null, classname = null;
			for (int i = 0; i < filterArray.length; i++) {
				System.out.println(filterArray[i]);
				userid = filterArray[0];
				itemnum = filterArray[1];
				classname = filterArray[2];
			}
			decodeCharCodes(userid);
			decodeCharCodes(itemnum);
			decodeCharCodes(classname);
			targetArray = new String[] { decodeCharCodes(userid),
					decodeCharCodes(itemnum), decodeCharCodes(classname) };
		} else {
			Toast.makeText(getApplicationContext(), "请扫描正确二维码", Toast.LENGTH_SHORT)
					.show();
		}
		return targetArray;
	}

	// unicode转中文方法
	public String decodeCharCodes(String charCodes) {
		// Inverse of the comma encoding above: "65,66" gives "AB". An empty or non-numeric piece
		// makes Integer.parseInt throw NumberFormatException.
		StringBuffer outbuffer = new StringBuffer();
		String[] filterArray = charCodes.split(",");
		for (int i = 0; i < filterArray.length; i++) {
			int k = Integer.parseInt(filterArray[i]);
			outbuffer.append((char) k);
		}
		return outbuffer.toString();
	}

	public final void refreshUserList() {
		String ipconfig = userPrefs.getString("ipPrefix", "http://")
				+ userPrefs.getString("ipconfig", "");
		String url = ipconfig
				+ "/AppDataInterface/ExamInfoShow.aspx/GetExamingUserInfo";
		// Asks for up to 20 rows for the stored room id with a 3 s timeout; this runs at start and
		// on every userPollTimer tick.
		Ion.with(this).load(url).setTimeout(3000).setBodyParameter("RoomID", userPrefs.getString("roomId", "").toString()).setBodyParameter("RowCount", "20")
				.setBodyParameter("UnitCode", userPrefs.getString("companyName", "osve")).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// A failed poll is dropped silently and the screen keeps its last state
						// until the next tick.
						if (e != null)
							return;
						Gson gson = new Gson();
						Type type = new TypeToken<ExamStudentInfo>() {
						}.getType();
						ExamStudentInfo examStudentInfo = gson.fromJson(result,
								type);
						// "1" also reloads station info, so title and examId follow the server on
						// each poll. "0" swaps to the empty layout and shows the room name.
						if (examStudentInfo.result.equals("1")) {
							loadStationInfo();
							studentAdapter.setStudentList(examStudentInfo.studentList);
							roomNameView.setVisibility(View.GONE);
							studentListView.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
							listLayout.setVisibility(View.VISIBLE);
						} else if (examStudentInfo.result.equals("0")) {
							emptyLayout.setVisibility(View.VISIBLE);
							listLayout.setVisibility(View.GONE);
							try {
								// Same cut before "(" as in loadStationInfo; any failure is
								// swallowed, leaving the previous text.
								roomNameView
										.setText(userPrefs
												.getString("roomname", "")
												.substring(
														0,
														userPrefs
																.getString(
																		"roomname",
																		"")
																.indexOf("(")));
							} catch (Exception ex) {

							}
							roomNameView.setVisibility(View.VISIBLE);
							studentListView.setVisibility(View.GONE);
							roomClosed = true;
							// The title is blanked, but examId is left as is; only a station reply
							// clears it.
							titleView.setText("");
						}
					}

				});

	}

	/**
	 * Empties every candidate field, photoPath included, so the next sign-in does not re-send the
	 * old photo. It also restores the placeholder texts, colours and the blank photo; it is called
	 * after a successful sign-in.
	 */
	public final void resetCandidateInfo() {
		candidateUid = "";
		candidateUserName = "";
		photoPath = "";
		candidateRealName = "";
		candidateNumberView.setText("学/工号");
		candidateNameView.setText("考生姓名");
		candidateNumberView.setTextColor(getResources().getColor(
				2131034245));
		candidateNameView.setTextColor(getResources().getColor(
				2131034245));
		signButton.setBackground(getResources().getDrawable(
				2131165405));
		signButton.setTextColor(getResources().getColor(
				2131034421));
		photoView.setImageDrawable(getResources().getDrawable(
				2131165705));
	}

	public final void uploadPhoto() {
		String ipconfig = userPrefs.getString("ipconfig", "");
		String url = userPrefs.getString("ipPrefix", "http://") + ipconfig
				+ "/AppDataInterface/ExamInfoShow.aspx/SaveCurrentUserPhoto";
		if (photoPath != null) {
			// Sends a multipart form with unit code, room name cut before "(", uid and the image
			// file, with no timeout set and no loading dialog.
			Ion.with(this).load(url).setMultipartParameter("UnitCode", userPrefs.getString("companyName", "osve"))
					.setMultipartParameter("RoomName",
							userPrefs
									.getString("roomname", "")
									.substring(
											0,
											userPrefs.getString("roomname", "")
													.indexOf("(")))
					.setMultipartParameter("UID", candidateUid)
					.setMultipartFile("image", new File(photoPath)).asJsonObject()
					.setCallback(new FutureCallback<JsonObject>() {

						@Override
						public void onCompleted(Exception e, JsonObject result) {
							if (e != null)
								return;
							try {
								JSONObject jsonObject = new JSONObject(result
										.toString());
								// Checks the raw JSON text for keys: "IsSave" equal to "1" chains
								// into signInStudent. "hasPhoto" reports the existing image.
								// Anything else, including IsSave not "1", reports a failed
								// upload. JSON parse errors are only printed.
								if (result.toString().indexOf("IsSave") != -1) {
									String msgJson = jsonObject
											.getString("IsSave");
									if (msgJson.equals("1")) {
										signInStudent();
									} else {
										AppUtils.showAlert("上传图片数据失败。",
												ListExamActivity.this);
									}
								} else if (result.toString().indexOf("hasPhoto") != -1) {
									AppUtils.showAlert("已存在一张图片。",
											ListExamActivity.this);
								} else {
									AppUtils.showAlert("上传图片数据失败。",
											ListExamActivity.this);
								}

							} catch (Exception e1) {
								System.out.println(e1);
							}
						}
					});
		} else {
			// A null path asks the operator to take the photo first; no request is sent.
			AppUtils.showAlert("请先拍照再上传", this);
		}
	}

}
