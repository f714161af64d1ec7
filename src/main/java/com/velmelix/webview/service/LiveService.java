package com.velmelix.webview.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.velmelix.webview.LoginActivity;
import com.velmelix.webview.R;

//LiveService目的保持应用存活，在后台循环播放音乐；
public class LiveService extends Service {
    public MediaPlayer mediaPlayer;
    /**
     * 启动后台播放
     *
     */
    public final void startPlayback() {
        if (mediaPlayer != null) {
            Log.d("PlayerMusicService", "启动后台播放音乐");
            mediaPlayer.start();
        }
    }
    
    /**
     * 关闭后台播放
     *
     */
    public final void stopPlayback() {
        if (mediaPlayer != null) {
            Log.d("PlayerMusicService", "关闭后台播放音乐");
            mediaPlayer.stop();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //设置service为前台服务，提高优先级
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 on, the service is made foreground as soon as it is created, using
            // notification id 2 on the app's own channel. onStartCommand then calls
            // startForeground again with id 100 and a full notification.
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("LiveService", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            startForeground(2, new Notification.Builder(this, "LiveService").setSmallIcon(R.mipmap.ic_launcher).build());
        }

        Log.d("PlayerMusicService", "PlayerMusicService---->onCreate,启动服务");

        // MediaPlayer.create returns an already prepared player, so start() can follow without
        // prepare(). The volume is 0.1 on both channels, and looping keeps playback from ending on
        // its own.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.voice);
        mediaPlayer.setVolume(0.1f, 0.1f);
        mediaPlayer.setLooping(true);

    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This only stops playback. A stopped MediaPlayer must be prepared again before start()
        // will play.
        stopPlayback();
        Log.d("PlayerMusicService", "PlayerMusicService---->onCreate,停止服务");
    }

    @Override
    @Nullable
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        Intent notificationIntent = new Intent(this, LoginActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for LoginActivity and
        // refreshes its extras on each start command. From Android 12 the flags must say immutable
        // or mutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = (Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, "LiveService") : new Notification.Builder(this))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setTicker("Keep App alive")
                .setContentTitle("Keep " + getResources().getString(R.string.app_name) + " alive.")
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MAX)
                // 设置通知的事件消息
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .build();
        startForeground(100, notification);

        // To start the playback, do the following:
        new Thread(new Runnable() {
            @Override
            public void run() {
               startPlayback();
            }
        }).start();

        // START_STICKY lets the system recreate the service after killing it. The intent may then
        // be null, and it is not read here.
        return START_STICKY;
    }
}
