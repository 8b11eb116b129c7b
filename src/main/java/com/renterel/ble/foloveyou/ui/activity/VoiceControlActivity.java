/*
 * Turns microphone loudness into commands for a connected Bluetooth device and into a live level
 * curve. Once the record permission is granted, a background thread reads 16-bit PCM at 8000 Hz
 * and turns each buffer into a decibel-like figure. It posts that figure to a main-thread handler,
 * which draws it on the SnakeView, and while BluetoothService reports a connection it also
 * broadcasts the matching rate string as an ACTION_SEND intent. A receiver swaps the title-bar
 * icon on GATT connect and disconnect broadcasts. Leaving the screen unregisters the receiver,
 * stops the thread and broadcasts Vibrate:0;.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.bluetooth.BluetoothProfile;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.netease.nim.uikit.common.util.RateUtils;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.ui.view.SnakeView;

public class VoiceControlActivity extends BaseActivity{
    private final String TAG = "VoiceControlActivity";
    private SnakeView sound_level;
    private startCon thread;
    /**
     * The only permission checked before recording; authBaseRequestCode ties the system's answer
     * back to this array.
     */
    private static final String[] authBaseArr = new String[]{
            Manifest.permission.RECORD_AUDIO};
    private static final int authBaseRequestCode = 21;
    private CheckBox yykz = null;
    @Override
    protected void initView() {
        setTitle(getString(R.string.voiceControlMode));
        setLeftImgClickListener();
        /* 获取屏幕大小 */
        WindowManager wm = this.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;

        /* 检查录音权限并开始录音 */
        initNavi();
        sound_level = findViewById(R.id.souch_Image);
        yykz = findViewById(R.id.yykz);
        /* 去除无用节点 */
        yykz.setVisibility(View.GONE);
        yykz.setEnabled(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voicecontol;
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy; on API 26 and above the overload taking
        // the exported flag is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0以上
            registerReceiver(UploadList, makeIntentFilter(), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(UploadList, makeIntentFilter());
        }
    }


    /**
     * Keeps the title-bar icon in step with the link: connection2 on connect, connection1 on
     * disconnect; other actions are ignored.
     */
    private final BroadcastReceiver UploadList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            /* 根据连接状态切换图标 */
            if ("com.xtkj.ble.dolp.ACTION_GATT_CONNECTED".equals(action)) {
                setRightImgClickListener(R.drawable.connection2);
            } else if ("com.xtkj.ble.dolp.ACTION_GATT_DISCONNECTED".equals(action)) {
                setRightImgClickListener(R.drawable.connection1);
            }
        }
    };
    /*
     * 广播监听
     * */
    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_GATT_DISCONNECTED");

        return intentFilter;
    }
    /**
     * Returns false at the first permission in authBaseArr that the package lacks, and true only
     * when all are granted.
     */
    private boolean hasBasePhoneAuth() {
        PackageManager pm = this.getPackageManager();
        for (String auth : authBaseArr) {
            if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * When the permission is missing it only asks and returns, and recording then starts from
     * onRequestPermissionsResult. requestStart must come before start, or run sees FALG false and
     * returns at once.
     */
    private void initNavi() {
        if (!hasBasePhoneAuth()) {
            this.requestPermissions(authBaseArr, authBaseRequestCode);
            return;
        }
        thread = new startCon();
        thread.requestStart();
        thread.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which matches authBaseArr holding one permission; on
        // denial no thread is made and thread stays null.
        if (requestCode == authBaseRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                thread = new startCon();
                thread.requestStart();
                thread.start();
            }
        }
    }

    /**
     * FALG is written from the main thread through requestStart and requestExit and read by the
     * loop, hence volatile; clearing it ends the loop after the current read and sleep.
     */
    private class startCon extends Thread {
        private AudioRecord mAudioRecord;
        private volatile boolean FALG;

        static final int SAMPLE_RATE_IN_HZ = 8000;
        /**
         * Minimum buffer size for 8000 Hz, default channel and 16-bit PCM, computed once for each
         * thread object.
         */
        private final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);

        public boolean isStart() {
            return FALG;
        }

        /**
         * Clears the flag and then stops and releases the recorder; run may already have done or
         * be doing the same, and the empty catch swallows any resulting failure.
         */
        public void requestExit() {
            FALG = false;
            try {
                //停止录音
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            } catch (Exception e) {

            }
            /* 发送静音 */
            if(BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED)
            {
                Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                intent.putExtra("STR", "Vibrate:0;");
                sendBroadcast(intent);
            }
        }

        public void requestStart() {
            FALG = true;
        }

        @Override
        public void run() {
            // 此处的控制主循环，直到请求了停止才允许退出
            if (!FALG)
                return;

            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
                    AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);

            //开始录音
            try {
                // If startRecording throws, the recorder is released and the thread ends without
                // posting any level.
                mAudioRecord.startRecording();
            } catch (IllegalStateException e) {
                // The microphone is busy or the recorder did not initialise.
                mAudioRecord.release();
                return;
            }

            // 用于读取的 buffer
            short[] buffer = new short[BUFFER_SIZE];
            while (FALG) {
                try {
                    //r是实际读取的数据长度，一般而言r会小于buffersize
                    int r = mAudioRecord.read(buffer, 0, BUFFER_SIZE);
                    long v = 0;
                    // 将 buffer 内容取出，进行平方和运算
                    for (int i = 0; i < r; i++) {
                        // Each square is at most 32768 squared, which fits in an int before it is
                        // added to the long sum.
                        v += buffer[i] * buffer[i];
                    }
                    // 10·log10 of the mean square: if all r samples are 100, v/r is 10000 and
                    // volume is 40. An all-zero buffer gives -Infinity and an r of 0 gives NaN;
                    // the int casts below turn these into Integer.MIN_VALUE and 0, and showVolume
                    // draws both as 40.
                    double volume = 10 * Math.log10(v / (double) r);
                    //在界面上显示声音的响度大小
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("DATA",String.valueOf((int)volume));
                    message.setData(bundle);
                    handler.sendMessage(message);
                    /* 发送指令 */
                    if(BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED)
                    {
                        // RateUtils maps the integer level to the command text sent as STR.
                        String rate = RateUtils.getRateForSound((int)volume);
                        Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                        intent.putExtra("STR", rate);
                        sendBroadcast(intent);
                    }
                    // The SEND_RATE millisecond pause paces both UI updates and commands. Any
                    // exception in an iteration, an interrupted sleep included, is swallowed, and
                    // the loop goes on while FALG holds.
                    Thread.sleep(RateUtils.SEND_RATE);
                } catch (Exception e) {

                }
            }
            // Reached after requestExit clears FALG, which may already have released the recorder,
            // so failures here are ignored.
            try {
                //停止录音
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            } catch (Exception e) {

            }
        }
    }
    /**
     * Bound to the looper of the thread that builds the activity, so messages from the recording
     * thread run on the UI thread.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // What 0 carries a level from the recording loop; 1 and -1 toggle the hidden yykz
                // box; -2 broadcasts Vibrate:0; while connected.
                case 0:
                    int progress;
                    try{
                        progress = Integer.parseInt(msg.getData().getString("DATA"));
                        showVolume(progress);
                    }catch (Exception e){

                    }
                    break;
                case 1:
                    yykz.setEnabled(true);
                    break;
                case -1:
                    yykz.setEnabled(false);
                    break;
                case -2:
                    try {
                        if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                            Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                            intent.putExtra("STR", "Vibrate:0;");
                            sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Levels of 50 or below are drawn as a flat 40, so quiet input shows a baseline: 35 plots 40,
     * and 62 plots 62.
     */
    private void showVolume(int volume) {
        Log.d("TAG", "获取到的分贝：" + volume);
        //显示声音曲线
        try {
            if(volume<=50)
            {
                sound_level.addValue(40f);
            }else{
                sound_level.addValue(volume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the drawn curve is cleared; the recording thread is not stopped here and keeps
        // adding points.
        sound_level.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After 300 ms the title icon is set from BluetoothService.mConnectionState instead of
        // waiting for the next GATT broadcast.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                    setRightImgClickListener(R.drawable.connection2);
                }else{
                    setRightImgClickListener(R.drawable.connection1);
                }
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /* 注销广播 */
        unregisterReceiver(UploadList);

        try {
            // If still connected, Vibrate:0; is broadcast again 200 ms later, after requestExit
            // below has stopped recording. The thread is stopped only if it was started, since
            // thread is null when the permission was refused.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                        Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                        intent.putExtra("STR", "Vibrate:0;");
                        sendBroadcast(intent);
                    }
                }
            }, 200);

            if (thread != null && thread.isStart()) {
                thread.requestExit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
