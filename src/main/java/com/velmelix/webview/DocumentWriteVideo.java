/*
 * Plays the media whose address arrives in the launching intent's "url" extra, in a VideoView
 * stretched to fill its parent with a MediaController attached. A progress dialog is shown before
 * playback starts and is dismissed by the prepared or error callback, which reach it through the
 * progressDialog field via getProgressDialog. Audio files get a background drawable, tapping the
 * back layout finishes the page, and reaching the end of playback shows a toast telling the user
 * to press back.
 */
package com.velmelix.webview;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import app.scoring.AppUtils;
import app.scoring.ViewUtils;

import java.io.IOException;

public class DocumentWriteVideo extends Activity {
    public VideoView videoView;
    /**
     * Assigned once in onCreate before the media callbacks are registered; the callbacks read it
     * through getProgressDialog.
     */
    public Dialog progressDialog;


    /**
     * Reads the field at call time, so each callback gets the dialog shown in onCreate; it is null
     * only before that assignment.
     */
    public static Dialog getProgressDialog(DocumentWriteVideo mainActivity) {
        return mainActivity.progressDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.document_write_video);
        final LinearLayout videoLayout = findViewById(R.id.video_view);
        ViewUtils.adaptLayout(videoLayout, true);
        LinearLayout backLayout = findViewById(R.id.video_back_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final Intent intent = getIntent();
        this.getSharedPreferences("user_info", MODE_PRIVATE);
        String videoUrl = intent.getStringExtra("url");
        intent.getIntExtra("play_progress", 0);

        videoView = findViewById(R.id.video_layout);
        // audio files get a background image since there is no picture to show
        if (AppUtils.getMimeType(videoUrl).equals("audio/mpeg")) {
            videoView.setBackground(getResources().getDrawable(R.drawable.audio_bg));
        }

        // Stays up until onPrepared or onError dismisses it; pressing back while it shows closes
        // the whole page, not just the dialog.
        progressDialog = ProgressDialog.show(DocumentWriteVideo.this, "读取中。。。", "");
        // Returning false leaves the back key unconsumed, but the dialog is dismissed and the
        // activity finished first, so one press closes the whole page.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finish();
                }
                return false;
            }
        });
        videoView.setVideoURI(Uri.parse(videoUrl));
        // Returning false lets VideoView go on with its own error handling once the dialog is
        // gone.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (getProgressDialog(DocumentWriteVideo.this) != null) {
                    getProgressDialog(DocumentWriteVideo.this).dismiss();
                }
                return false;
            }
        });
        MediaController mediaController = new MediaController(this);
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.prepare();
        } catch (IllegalStateException e) {

        } catch (IOException e) {

        } finally {
            mediaPlayer.release();
        }
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        // VideoView prepares asynchronously, so start here only marks playback as wanted and it
        // begins once preparation finishes; the prepared listener registered below is in place by
        // then because the callback is delivered after onCreate returns.
        videoView.start();

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(linearParams);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (getProgressDialog(DocumentWriteVideo.this) != null) {
                    getProgressDialog(DocumentWriteVideo.this).dismiss();
                }
            }
        });
        // The toast depends only on the dialog field being set, which it is for the life of the
        // activity after onCreate, so each completion shows it.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (getProgressDialog(DocumentWriteVideo.this) != null) {
                    getProgressDialog(DocumentWriteVideo.this).dismiss();
                    Toast.makeText(DocumentWriteVideo.this, "请按返回键回到之前的页面", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
