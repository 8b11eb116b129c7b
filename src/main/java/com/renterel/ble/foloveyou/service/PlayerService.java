/*
 * One MediaPlayer lives from onCreate to onDestroy. play() resets, loads, prepares and starts it
 * for each track. current indexes PlayMusicActivity.mp3Infos: start commands set it from
 * listPosition, and on completion playNext moves it according to status. status starts at 3
 * (sequential) and changes only through the CTL_ACTION receiver. A main-looper task runs once a
 * second for the whole life of the service, whether or not anything is playing.
 */
package com.renterel.ble.foloveyou.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.renterel.ble.foloveyou.constant.AppConstant;
import com.renterel.ble.foloveyou.bean.Mp3Info;
import com.renterel.ble.foloveyou.ui.activity.PlayMusicActivity;

import java.util.List;
import java.util.Random;

/**
 * 音乐播放服务，按 PlayMusicActivity 发来的 "MSG" 工作:
 * 1 和 9 播放 url（listPosition 为其序号），2 暂停，4 继续，5 上一首，6 下一首（都带 url 和 listPosition），
 * 7 跳到 progress 毫秒处并播放。
 * 收 CTL_ACTION 的 "control": 1 单曲循环，3 顺序播放（放完最后一首回到第一首并停下），4 随机播放。
 * 发出 MUSIC_DURATION("duration") 和 START（每首开始时，audioSessionId 供 Visualizer 用），
 * 播放中每秒 MUSIC_CURRENT("currentTime")，换歌时 UPDATE_ACTION("current")。
 * 歌曲列表是 PlayMusicActivity.mp3Infos。
 */
public class PlayerService extends Service {
    /**
     * Set once in onCreate. The player is reused for every track, so the value holds until
     * onDestroy.
     */
    public static int audioSessionId;
    private MediaPlayer mediaPlayer;
    private int current;
    private int status = 3;
    /**
     * Set only by a pause. CONTINUE_MSG restarts only when this is true, so continuing before any
     * pause does nothing.
     */
    private boolean isPause;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The position is broadcast only while playing, but the task reposts itself every
            // time, so it keeps ticking until onDestroy removes it.
            if (mediaPlayer.isPlaying()) {
                Intent intent = new Intent(PlayMusicActivity.MUSIC_CURRENT);
                intent.putExtra("currentTime", mediaPlayer.getCurrentPosition());
                sendBroadcast(intent);
            }
            handler.postDelayed(this, 1000);
        }
    };

    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra keeps the current mode. Any value other than 1 or 4 behaves as
            // sequential in playNext.
            status = intent.getIntExtra("control", status);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        audioSessionId = mediaPlayer.getAudioSessionId();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playNext();
            }
        });
        IntentFilter filter = new IntentFilter(PlayMusicActivity.CTL_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The overload with flags exists from API 26. The flag marks the run-time receiver as
            // exported.
            registerReceiver(controlReceiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(controlReceiver, filter);
        }
        handler.post(progressTask);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            switch (intent.getIntExtra("MSG", 0)) {
                case AppConstant.PlayerMsg.PLAY_MSG:
                case AppConstant.PlayerMsg.S_PLAY_MSG:
                    // Defaults to -1 if the sender left out listPosition. In sequential mode
                    // playNext then moves to 0: -1 + 1 = 0, which is below the list size, so song
                    // 0 plays.
                    current = intent.getIntExtra("listPosition", -1);
                    play(intent.getStringExtra("url"));
                    break;
                case AppConstant.PlayerMsg.PAUSE_MSG:
                    // A pause acts only while playing, so a second PAUSE_MSG leaves isPause as it
                    // was.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        isPause = true;
                    }
                    break;
                case AppConstant.PlayerMsg.CONTINUE_MSG:
                    if (isPause) {
                        mediaPlayer.start();
                        isPause = false;
                    }
                    break;
                case AppConstant.PlayerMsg.PRIVIOUS_MSG:
                case AppConstant.PlayerMsg.NEXT_MSG:
                    current = intent.getIntExtra("listPosition", -1);
                    play(intent.getStringExtra("url"));
                    // Unlike PLAY_MSG, previous and next also broadcast the new index.
                    sendUpdate();
                    break;
                case AppConstant.PlayerMsg.PROGRESS_CHANGE:
                    mediaPlayer.seekTo(intent.getIntExtra("progress", 0));
                    // Seeks, then resumes even if paused, clearing isPause.
                    mediaPlayer.start();
                    isPause = false;
                    break;
            }
        }
        // START_NOT_STICKY means that if the process is killed, the system does not recreate the
        // service on its own.
        return START_NOT_STICKY;
    }

    private void play(String url) {
        try {
            // reset returns the player to idle, so setDataSource is valid whatever track or state
            // it held.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            // prepare is synchronous, so the duration can be read right after it.
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPause = false;
            Intent intent = new Intent(PlayMusicActivity.MUSIC_DURATION);
            intent.putExtra("duration", mediaPlayer.getDuration());
            sendBroadcast(intent);
            sendBroadcast(new Intent(PlayMusicActivity.START));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 一首放完后按播放模式选下一首
     */
    private void playNext() {
        // This reads the activity's static list, so the list must still be filled when a track
        // ends.
        List<Mp3Info> list = PlayMusicActivity.mp3Infos;
        if (status == 4) {
            // Random mode can pick the same index again. With 5 songs, nextInt(5) returns 0 to 4.
            current = new Random().nextInt(list.size());
        } else if (status != 1) {
            current++;
            // With 5 songs and current 4, current becomes 5, so it resets to 0, broadcasts index 0
            // and returns without playing.
            if (current >= list.size()) {
                current = 0;
                sendUpdate();
                return;
            }
        }
        play(list.get(current).getUrl());
        // The index is broadcast after play, even if play failed.
        sendUpdate();
    }

    private void sendUpdate() {
        Intent intent = new Intent(PlayMusicActivity.UPDATE_ACTION);
        intent.putExtra("current", current);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ticker is stopped before release so that it never calls isPlaying on a released
        // player.
        handler.removeCallbacks(progressTask);
        unregisterReceiver(controlReceiver);
        mediaPlayer.release();
    }
}
