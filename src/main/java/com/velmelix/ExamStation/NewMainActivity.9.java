package com.velmelix.ExamStation;

import adapter.ExpandAdapter;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.tormeza.model.ExamStationInfo;
import com.tormeza.model.ExamUserInfo;
import java.util.Timer;
import java.util.TimerTask;
import app.scoring.AppUtils;

public class NewMainActivity extends Activity {

	private static final String TAG = "NewMainActivity";

	private static final int CAMERA_PERMISSION_REQUEST = 444;

	public TextToSpeech speech;

	public static ExamStationInfo stationInfo;

	public TextView dateValue;

	public LinearLayout contentLayout3, finishedLayout;

	public ListView examListView;

	public TextView messageText, detailText, hintText;

	public TextView titleText, instructionText, durationText;

	public ImageView photoImageView2, leftIcon;

	public LinearLayout contentLayout;

	public int countdownStart = 10;

	// 用户信息
	public ExamUserInfo userInfo = new ExamUserInfo();

	public Boolean canEnter, isPrepared;

	public String roomName, displayMode, examId, boundAddress;

	public int timeoutSeconds = 30;

	public Chronometer elapsedChronometer;

	public String lastEndTime;

	public SharedPreferences prefs;

	public Boolean cameraRequested;

	public boolean isFirstLoad, autoAdvance, resetFlag;

	public static ExpandAdapter examConnection;

	public Timer countdownTimer, countdownTimer2, clockTimer;

	public long baseTime;

	public String currentImageKey;

	public String serverHost;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the station from being left by accident.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 屏蔽返回键的方法，直接返回true即可
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy: ");
		if (speech != null) {
			speech.shutdown();
		}
		if (examConnection != null) {
			stopSocket();
		}
		if (countdownTimer2 != null) {
			countdownTimer2.cancel();
			countdownTimer2 = null;
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Stored so later getIntent calls return this intent instead of the one that first started
		// the activity.
		this.setIntent(intent);
		isFirstLoad = true;
		startClockTicker();
		isPrepared = true;
		Log.i(TAG, "onNewIntent: ");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause: ");
		boundAddress = null;
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		// 停止计时器
		if (elapsedChronometer != null) {
			elapsedChronometer.stop();
		}
		if (clockTimer != null) {
			clockTimer.cancel();
			clockTimer = null;
		}
		// The socket is kept open only when this pause came from launching the camera screen; any
		// other pause closes it and marks the station to prepare again.
		if (examConnection != null && cameraRequested != true) {
			stopSocket();
			isPrepared = true;
		}
		// Cleared on every pause, so only the pause straight after a camera launch skips closing
		// the socket.
		cameraRequested = false;
		// 清空消息和详细信息文本
		messageText.setText("");
		detailText.setText("");
		if (countdownTimer2 != null) {
			countdownTimer2.cancel();
			countdownTimer2 = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == CAMERA_PERMISSION_REQUEST) {
			// 检查权限是否授予
			if (AppUtils.checkPermissionGranted(this, Manifest.permission.CAMERA)) {
				// 权限已授予
				Intent intent = new Intent(this, PictureActivity.class);
				startActivityForResult(intent, 123);
				// Set after launching the picture screen so the pause that follows keeps the exam
				// socket open.
				cameraRequested = true;

			}
		}
	}

	@Override
	public void onRestart() {
		// A missing exam version reads as "0", which shows the first content layout.
		if (prefs.getString("examVersion", "0").equals("0")) {
			contentLayout3.setVisibility(View.VISIBLE);
			finishedLayout.setVisibility(View.GONE);
		} else {
			finishedLayout.setVisibility(View.VISIBLE);
			contentLayout3.setVisibility(View.GONE);
		}
		dateValue.setText("");
		String roomChange = prefs.getString("roomChange", null);
        // A room change of "1" drops the cached station and user and resets the photo or icon for
        // the active layout before the countdown restarts.
        if(roomChange != null && roomChange.equals("1")) {
            autoAdvance = true;
            stationInfo = null;
			userInfo = null;
            if(prefs.getString("examVersion", "0").equals("0")) {
                photoImageView2.setImageResource(R.drawable.y1);
                durationText.setVisibility(View.VISIBLE);
                currentImageKey = "";
            } else {
                leftIcon.setImageResource(R.drawable.ic_def);
                instructionText.setVisibility(View.VISIBLE);
            }
            if (examConnection != null) {
                // The panels are refreshed on a new thread so this work stays off the UI thread.
                new Thread(() -> NewMainActivity.refreshPanels(NewMainActivity.this)).start();
            }
            isPrepared = true;
            roomName = prefs.getString("roomname", null);
            lastEndTime = "";
            restartCountdown();
        }
		super.onRestart();
		canEnter = true;
		serverHost = prefs.getString("ipconfig", null);
		roomName = prefs.getString("roomname", null);
		Log.d("mydebug", "onResume");
		// Candidate data loads only when both server address and room are set; exam type "1", "2"
		// or "3" picks the loader, and any other type loads nothing.
		if (serverHost != null && roomName != null) {
			restartCountdown();
			if (stationInfo != null && stationInfo.ExamType != null && stationInfo.ExamType.equals("1")) {
				loadUserInfo();
			} else if (stationInfo != null && stationInfo.ExamType != null && stationInfo.ExamType.equals("2")) {
				Log.i("ghj", "Response5");
				loadUserInfo2();
			}else if (stationInfo != null && stationInfo.ExamType != null && stationInfo.ExamType.equals("3")) {
				fetchUserInfo();
			}
		} else {
			Toast.makeText(getApplicationContext(), "请先设置服务器IP和房间", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume: ");
		resetFlag = true;
		startClockTicker();
		displayMode = prefs.getString("showName", "0");
		examId = prefs.getString("showNum", "0");
	}

	// 列表每次横向滚动一个像素
	public class ScrollTask extends TimerTask {
		@Override
		public void run() {
			// Each timer tick moves the candidate list one pixel horizontally.
			NewMainActivity.getCandidateList(NewMainActivity.this).smoothScrollBy(1, 0);
		}
	}
}
