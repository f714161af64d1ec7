package com.velmelix.ExamStation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velmelix.webview.R;

import java.io.FileOutputStream;
import java.io.IOException;

import app.scoring.AppUtils;
import camera.CameraManager;

/**
 * Takes a candidate's photo for the room display and sign-in screens. The shot is the camera's
 * current preview frame, saved as a JPEG; the caller gets RESULT_OK with "imagePath" and
 * "configuration" ("0" portrait, "1" landscape). Cancel returns RESULT_CANCELED.
 */
public class PictureActivity extends Activity {

	public SurfaceView previewView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		CameraManager.init(getApplication());
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		TextView takeButton = (TextView) findViewById(R.id.take_photo);
		takeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		TextView cancelButton = (TextView) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			CameraManager.get().openDriver(previewView.getHolder());
		} catch (IOException | RuntimeException e) {
			Toast.makeText(this, "摄像头打开失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The camera is released on every pause; onResume reopens it.
		CameraManager.get().closeDriver();
	}

	/**
	 * Saves the current frame under the app's "photo" directory and hands its path back.
	 */
	public final void takePicture() {
		Bitmap frame = CameraManager.get().getFrame();
		if (frame == null) {
			Toast.makeText(this, "拍照失败，请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		String imagePath = AppUtils.getStorageDirectory(this, "photo") + "/" + AppUtils.getTimestamp() + ".jpg";
		try (FileOutputStream out = new FileOutputStream(imagePath)) {
			frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("imagePath", imagePath);
		data.putExtra("configuration",
				getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "1" : "0");
		setResult(RESULT_OK, data);
		finish();
	}
}
