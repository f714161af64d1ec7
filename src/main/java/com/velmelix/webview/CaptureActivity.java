/*
 * Runs the QR scanning screen. The camera opens only once a preview surface exists, either right
 * away in onResume or later in surfaceCreated, and it closes in onPause. A beep player is prepared
 * in onResume when the ringer is in normal mode. handleDecode plays the beep, returns the text to
 * the caller as "SCAN_RESULT" and finishes. The CaptureHelper is created in onCreate and shut down
 * in onDestroy.
 */
package com.velmelix.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.velmelix.scanner.view.ViewfinderView;

import java.io.IOException;

import camera.CameraManager;
import capture.CaptureHelper;
import capture.ScanTimer;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

  /**
   * Tracks whether the preview surface exists; surfaceDestroyed clears it so the next onResume
   * waits for the callback.
   */
  public boolean hasSurface;
  public ScanTimer activityTimer;
  public MediaPlayer mediaPlayer; // 播放声音对象
  public boolean playBeepEnabled; // 判断是否可以播放声音
  public CaptureHelper captureHelper;
  
  /**
   * 初始化声音
   */
  public final void initBeepSound() {

	// 允许播放且播放器尚未创建
    if (playBeepEnabled && mediaPlayer == null) {
      // While this screen is in front, the volume keys control the music stream the beep uses.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setOnCompletionListener(completionListener);
      AssetFileDescriptor descriptor = getResources().openRawResourceFd(R.raw.beep);
      try {
        mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        descriptor.close();
        mediaPlayer.setVolume(0.1f, 0.1f);
        mediaPlayer.prepare();
      } catch (IOException e) {
        // With a null player, handleDecode skips the beep.
        mediaPlayer = null;
      }
    }
  }

  /**
   * An IOException or RuntimeException from opening the driver is shown to the user and
   * closes the screen.
   */
  public final void initCamera(SurfaceHolder surfaceHolder) {
    try {
      CameraManager.get().openDriver(surfaceHolder);
    } catch (IOException | RuntimeException e) {
      // On failure the user sees a short message and the screen closes.
      Toast.makeText(this, "摄像头打开失败", Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
  }

  /**
   * 扫码成功：播放提示音，把结果以 "SCAN_RESULT" 交回调用者
   */
  public void handleDecode(String result) {
    if (playBeepEnabled && mediaPlayer != null) {
      mediaPlayer.start();
    }
    setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", result));
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_capture);
    // Must run before any CameraManager.get call made in onResume or initCamera.
    CameraManager.init(getApplication());
    ViewfinderView viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
    hasSurface = false;
    captureHelper = new CaptureHelper(this);
  }

  @Override
  public void onDestroy() {
	  captureHelper.shutdown();
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    if (activityTimer != null) {
      activityTimer.quit();
      activityTimer = null;
    }
    // The camera is released on every pause and reopened in onResume.
    CameraManager.get().closeDriver();
  }

  /**
   * 当前activity可见的时候
   */
  @Override
  public void onResume() {
    super.onResume();
    
    SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
    SurfaceHolder surfaceHolder = surfaceView.getHolder();
    
    if (hasSurface) {
      // surface 已存在，直接初始化相机
      initCamera(surfaceHolder);
    } else {
      // The camera is then opened in surfaceCreated once the surface exists.
      surfaceHolder.addCallback(this);
      surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
    playBeepEnabled = true;
    AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);

    // 手机不在正常响铃模式下时不播放声音
    if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
      playBeepEnabled = false;
    }
    // The player is built only once, since it persists until onDestroy releases it.
    initBeepSound();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // do nothing
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    if (!hasSurface) {
      hasSurface = true;
      initCamera(holder);
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    hasSurface = false;
  }


  /**
   * 声音播放完成后回调
   */
  public final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
      // Rewinding lets the next start play the beep from the beginning.
      mediaPlayer.seekTo(0);
    }
  };
  
}
