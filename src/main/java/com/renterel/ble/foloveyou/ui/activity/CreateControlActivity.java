/*
 * Runs a screen where the user presses and drags a thumb image to drive a Bluetooth device and
 * records the levels it produces. Touch handlers on the UI thread set shared fields (num, height,
 * the mode flags). A background startCon thread wakes every RateUtils.SEND_RATE ms and turns the
 * latest finger Y into a "Vibrate:N;" command with RateUtils.getRate. It broadcasts that command
 * on "com.xtkj.ble.dolp.ACTION_SEND", stores the level in vList and posts it to handler, which
 * adds it to cvDynamicLine. In loop mode the thread replays vList instead. On save, vList is
 * written to a text file, one level per line.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.netease.nim.uikit.common.util.RateUtils;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.constant.AppConfig;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.service.UploadFileService;
import com.renterel.ble.foloveyou.tool.CommToast;
import com.renterel.ble.foloveyou.ui.view.SnakeView22;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The worker loop starts at the end of initView, so every field it reads must be set up before
 * initializeTouchEvent runs.
 */
public class CreateControlActivity extends BaseActivity {

    SnakeView22 cvDynamicLine;
    ImageView iv_main;
    RelativeLayout parentView;
    View DynamicLine_down;
    ImageView b_loop;
    ImageView b_float;
    TextView tvSave;



    /**
     * Created on the first press only; each run of task adds one to counter, so counter counts
     * whole seconds since it was last zeroed.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Volatile because the Timer thread increments it while the UI thread zeroes it and the worker
     * reads it; it is reset on release and on mode toggles.
     */
    volatile int counter;
    /**
     * Once counter passes this many seconds with no press and continuous mode off, the worker
     * discards vList, so a long idle gap is not kept in the recording.
     */
    private static final int KONG_TIME = 60; //秒
    /**
     * Used only by countTime and countTime2 to turn a vList size into seconds, for example 755
     * samples / 10 = 75 s.
     */
    private static final int TIME_RATE= 10; //1秒内接收数据包数量

    /**
     * Continuous mode, toggled by b_float. While true the thumb stays visible after release and
     * the worker keeps recording the last level without a press.
     */
    private boolean LianXu_FLAG = false;

    /**
     * Also set to true by the loop button and by save confirmation, and set back to false only by
     * the next ACTION_DOWN.
     */
    private boolean Save_FLAG = false;//只有按下屏幕时才进行按压保存

    /**
     * True from ACTION_DOWN to ACTION_UP. It decides whether the worker records the current level
     * or 0.
     */
    private boolean Press_FLAG = false; //按压状态网络发送状态判断标志位

    /**
     * Loop mode is selected, but replay waits for Loop_Start_FLAG, which ACTION_UP sets after a
     * new pattern has been drawn.
     */
    private boolean Loop_FLAG = false; //循环控制
    private boolean Loop_Start_FLAG = false; //循环开始

    /**
     * Raw screen coordinates of the previous touch event, used to move the thumb by the finger's
     * delta.
     */
    private int lastX, lastY;
    /**
     * Clamp bounds for the thumb, taken from parentView on the first press.
     */
    private int maxBottom, maxRight;

    /**
     * Stays 0 until the first press, then holds parentView's bottom. It scales num in
     * RateUtils.getRate and gates recording in the worker.
     */
    private float height = 0;
    /**
     * Latest finger Y inside parentView. The worker consumes it each tick by resetting it to 0, so
     * a nonzero value means a new touch or move happened since the last tick.
     */
    private float num = 0;
    /**
     * Last nonzero num the worker saw. It lets the worker keep resending the held level while the
     * finger rests without moving, and it is zeroed on release.
     */
    private float prev_num = 0;
    /**
     * Last level command sent from a touch. A new command is broadcast only when the computed one
     * differs from this string.
     */
    private String rate="Vibrate:0;"; //保存当前按压数值


    private Vibrator mVibrator;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_control;
    }

    /**
     * A nonempty "type" extra opens the screen in plain touch mode with the save button hidden.
     * Otherwise it is creation mode with saving available. A null intent is treated like creation
     * mode.
     */
    @Override
    protected void initView() {


        cvDynamicLine = findViewById(R.id.cv_DynamicLine);
        iv_main = findViewById(R.id.touch_Image);
        parentView = findViewById(R.id.draw_view);
        DynamicLine_down = findViewById(R.id.DynamicLine_down);
        b_loop = findViewById(R.id.btn_loop);
        b_float = findViewById(R.id.btn_float);
        tvSave = findViewById(R.id.tv_save);
        tvSave.setOnClickListener(this);

        Intent intent = getIntent();
        if (null != intent) {
            String type = intent.getStringExtra("type");
            if (!TextUtils.isEmpty(type)) {
                tvSave.setVisibility(View.GONE);
                setTitle(getString(R.string.touch));
            } else {
                tvSave.setVisibility(View.VISIBLE);
                setTitle(getString(R.string.creationMode));
            }
        } else {
            tvSave.setVisibility(View.VISIBLE);
            setTitle(getString(R.string.creationMode));
        }

        setLeftImgClickListener();

        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); //手机震动

        // 初始化滑块的触摸监听事件
        initializeTouchEvent();

        // 设置模式RadioBox
        setModeRadioBox();
    }

    /**
     * Resets every mode flag before use. It registers UploadList, and onDestroy unregisters it, so
     * the two calls must stay paired.
     */
    @Override
    protected void initData() {
        LianXu_FLAG = false;
        Save_FLAG = false;
        Press_FLAG = false;
        Loop_FLAG = false;
        Loop_Start_FLAG = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(UploadList, makeIntentFilter(), RECEIVER_EXPORTED);
        } else {
            registerReceiver(UploadList, makeIntentFilter());
        }
    }

    /**
     * Matches only the connect and disconnect actions that UploadList uses to switch the
     * connection icon.
     */
    private IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_GATT_DISCONNECTED");
        return intentFilter;
    }

    /**
     * Sets up the loop and continuous buttons, which exclude each other: turning either one on
     * turns the other off and resets its icon. Save starts disabled and is enabled by the first
     * press on parentView.
     */
    private void setModeRadioBox() {
        tvSave.setEnabled(false);

        b_loop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Turning loop off stops replay and sets Save_FLAG, so nothing more is
                    // recorded or drawn until the next press.
                    if (Loop_FLAG) {
                        counter = 0;
                        num = 0.0f;
                        Loop_FLAG = false;
                        Loop_Start_FLAG = false;
                        Save_FLAG = true;
                        b_loop.setImageResource(R.drawable.ico_addcontrol1_no);
                    } else {
                        mVibrator.vibrate(50);
                        Loop_FLAG = true;
                        b_loop.setImageResource(R.drawable.ico_addcontrol1);
                        iv_main.setVisibility(View.INVISIBLE);
                        num = 0.0f;
                        Save_FLAG = true;
                        tvSave.setEnabled(false);
                        if(LianXu_FLAG){
                            LianXu_FLAG = false;
                            b_float.setImageResource(R.drawable.ico_addcontrol2_no);
                        }
                    }
                }
                // Returning true consumes the touch, so only ACTION_DOWN toggles the mode and
                // later events of the same gesture do nothing.
                return true;
            }
        });

        b_float.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Turning continuous off hides the thumb left visible after release and
                    // restarts the idle-second count.
                    if (LianXu_FLAG) {
                        counter = 0;
                        LianXu_FLAG = false;
                        iv_main.setVisibility(View.INVISIBLE);
                        b_float.setImageResource(R.drawable.ico_addcontrol2_no);
                    } else {
                        LianXu_FLAG = true;
                        mVibrator.vibrate(50);
                        b_float.setImageResource(R.drawable.ico_addcontrol2);
                        // Continuous mode clears loop mode along with any replay in progress, so
                        // the worker goes back to following the finger.
                        if(Loop_FLAG){
                            Loop_FLAG = false;
                            Loop_Start_FLAG = false;
                            b_loop.setImageResource(R.drawable.ico_addcontrol1_no);
                        }
                    }
                }
                return true;
            }
        });

    }

    /**
     * Moves the thumb with the finger and publishes its Y in num for the worker. After installing
     * the listener, it zeroes the shared values and starts the worker thread.
     */
    private void initializeTouchEvent() {

        //为触摸控制的页面设置触摸监听事件

        parentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mVibrator.vibrate(50);
                        // In loop mode a new press discards the previous pattern and stops replay,
                        // so the next gesture records a fresh loop.
                        if(Loop_FLAG){
                            vList.clear();
                            Loop_Start_FLAG = false;
                        }

                        tvSave.setEnabled(true);
                        iv_main.setVisibility(View.VISIBLE);
                        num = event.getY(); //按下屏幕时增加一个数值节点
                        Press_FLAG = true; // 按下摇杆，进入按压状态
                        Save_FLAG = false; // 允许开始保存数据
                        // Runs once, because height is 0 only before the first press (onDestroy
                        // also sets it back to 0). It fixes the bounds and scale and starts the
                        // one-second counter with a 100 ms initial delay.
                        if (height == 0) {
                            maxRight = parentView.getRight();
                            maxBottom =  parentView.getBottom();
                            height = maxBottom;
                            timer = new Timer();
                            task = new TimerTask() {
                                @Override
                                public void run() {
                                    counter++;
                                }
                            };
                            timer.schedule(task, 100, 1000);
                        }
                        lastX = rawX;
                        lastY = rawY;
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        // Centres the thumb on the touch point as a square, using half its width
                        // for both axes. A 100 px wide thumb touched at (300, 400) is laid out at
                        // (250, 350, 350, 450).
                        int halfWidth = (iv_main.getRight() - iv_main.getLeft())/2;
                        iv_main.layout(x - halfWidth, y - halfWidth, x + halfWidth, y + halfWidth);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moving only refreshes num. The worker turns it into a level on its next
                        // tick.
                        num = event.getY(); //移动时更新按压数值
                        int dx = rawX - lastX;
                        int dy = rawY - lastY;

                        int left = iv_main.getLeft() + dx;
                        int top = iv_main.getTop() + dy;
                        int right = iv_main.getRight() + dx;
                        int bottom = iv_main.getBottom() + dy;

                        // Each clamp shifts both edges by the overflow, so the thumb keeps its
                        // size. For example, left -5 and right 95 become 0 and 100.
                        if (left < 0) {
                            right += -left;
                            left = 0;
                        }

                        if (top < 0) {
                            bottom += -top;
                            top = 0;
                        }

                        if (right > maxRight) {
                            left -= right - maxRight;
                            right = maxRight;
                        }

                        if (bottom > maxBottom) {
                            top -= bottom - maxBottom;
                            bottom = maxBottom;
                        }

                        iv_main.layout(left, top, right, bottom);
                        lastX = rawX;
                        lastY = rawY;
                        break;
                    case MotionEvent.ACTION_UP:
                        counter = 0;
                        num = 0.0f;
                        prev_num = 0.0f;
                        Press_FLAG = false;
                        // In continuous mode the thumb stays visible at its last place after
                        // release, showing the level still being recorded.
                        if(!LianXu_FLAG){
                            iv_main.setVisibility(View.INVISIBLE);
                        }

                        // Replay of the recorded pattern starts from the first sample once the
                        // finger lifts.
                        if(Loop_FLAG){ //开启循环
                            vList_index = 0;
                            Loop_Start_FLAG = true;
                        }

                        break;
                }
                return true;
            }
        });
        // These resets run before the worker starts, so its first ticks see no press and height 0,
        // and it records nothing.
        counter = 0;
        num = 0.0f;
        height = 0;
        // requestStart must come before start, because run exits at once when FALG is false.
        thread = new startCon();
        thread.requestStart();
        thread.start();
    }

    /**
     * Worker that runs one tick per RateUtils.SEND_RATE ms until requestExit clears FALG. A
     * stopped instance cannot be started again, so onCancel creates a new one.
     */
    private class startCon extends Thread {

        /**
         * Volatile so a requestExit from the UI thread is seen on the worker's next check.
         */
        public volatile boolean FALG;
        public void requestExit() {
            FALG = false;
        }

        public void requestStart() {
            FALG = true;
        }

        /**
         * Each tick either replays one stored sample (loop started) or samples the finger and
         * records the result. The exit flag is checked only between sleeps, so it can take one
         * more tick to stop.
         */
        public void run() {
            while (FALG) {
                if(Loop_Start_FLAG){
                    //循环开始
                    // The UI thread clears vList on a press, so the check and the read hold its lock.
                    synchronized (vList) {
                        if(vList.size()>0){
                            int tmp = 0;
                            // Plays samples in order and wraps: with 3 samples it reads indexes 0,
                            // 1 and 2, leaving vList_index at 3. The next tick resets it to 0,
                            // reads the first sample and switches the line colour.
                            if(vList_index < vList.size()){
                                tmp = vList.get(vList_index);
                                vList_index ++;
                            }else{
                                vList_index = 0;
                                tmp = vList.get(vList_index);
                            }
                            if(vList_index == 0){
                                cvDynamicLine.setPaintColor();//换下一段轨迹颜色
                            }
                            Message message = new Message();
                            message.what = 0;
                            message.arg1 = tmp;
                            handler.sendMessage(message);
                            // Samples are sent over Bluetooth only while
                            // BluetoothService.mConnectionState is STATE_CONNECTED, but they are always drawn.
                            if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                                //接受的数据都是历史数据，需要转换成按压深度
                                String data = RateUtils.getRateForLine(tmp);
                                Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                intent.putExtra("STR", data);
                                sendBroadcast(intent);
                            }
                        }
                    }
                }else{
                    //遥感操作开始
                    String msg = RateUtils.getRate(height, num);
                    // msg is computed before num is consumed, so it reflects the finger position
                    // set since the last tick, or position 0 when nothing new arrived.
                    try{
                        // A fresh touch value: remember it in prev_num, consume num, and send only
                        // if the level changed, so holding one level sends no duplicate commands
                        // here.
                        if (num > 0) {
                            prev_num = num;
                            if (msg.equals(rate)) {
                                num = 0.0f;
                            } else {
                                num = 0.0f;
                                rate = msg;
                                if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                                    Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                    intent.putExtra("STR", rate);
                                    sendBroadcast(intent);
                                }
                            }
                        } else {
                            // No new touch this tick: outside continuous mode the level from
                            // prev_num is resent every tick while connected. After release
                            // prev_num is 0, so it sends the level for position 0.
                            if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                                if(!LianXu_FLAG){//非连续模式下一直发数据
                                    String tmp = RateUtils.getRate(height, prev_num);
                                    Log.i("LinFeng", "一直发送命令：" + tmp);
                                    Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                    intent.putExtra("STR", tmp);
                                    sendBroadcast(intent);
                                }
                            }
                        }
                    }catch (Exception e){

                    }

                    // Recording starts only after the first press has set height.
                    if (height != 0) { //保存数据到Vlist集合

                        int tmp = 0;
                        // The level is recovered from the rate string. Levels 1 to 20 map to their
                        // number, and any other string leaves tmp at 0. Without a press or
                        // continuous mode the sample is 0, so pauses are kept in the recording as
                        // zeros.
                        if (Press_FLAG || LianXu_FLAG) {
                            if (rate.equals("Vibrate:1;")) {
                                tmp = 1;
                            } else if (rate.equals("Vibrate:2;")) {
                                tmp = 2;
                            } else if (rate.equals("Vibrate:3;")) {
                                tmp = 3;
                            } else if (rate.equals("Vibrate:4;")) {
                                tmp = 4;
                            } else if (rate.equals("Vibrate:5;")) {
                                tmp = 5;
                            } else if (rate.equals("Vibrate:6;")) {
                                tmp = 6;
                            } else if (rate.equals("Vibrate:7;")) {
                                tmp = 7;
                            } else if (rate.equals("Vibrate:8;")) {
                                tmp = 8;
                            } else if (rate.equals("Vibrate:9;")) {
                                tmp = 9;
                            } else if (rate.equals("Vibrate:10;")) {
                                tmp = 10;
                            } else if (rate.equals("Vibrate:11;")) {
                                tmp = 11;
                            } else if (rate.equals("Vibrate:12;")) {
                                tmp = 12;
                            } else if (rate.equals("Vibrate:13;")) {
                                tmp = 13;
                            } else if (rate.equals("Vibrate:14;")) {
                                tmp = 14;
                            } else if (rate.equals("Vibrate:15;")) {
                                tmp = 15;
                            } else if (rate.equals("Vibrate:16;")) {
                                tmp = 16;
                            } else if (rate.equals("Vibrate:17;")) {
                                tmp = 17;
                            } else if (rate.equals("Vibrate:18;")) {
                                tmp = 18;
                            } else if (rate.equals("Vibrate:19;")) {
                                tmp = 19;
                            } else if (rate.equals("Vibrate:20;")) {
                                tmp = 20;
                            } else if (rate.equals("Vibrate:0;")) {
                                tmp = 0;
                            }
                        } else { //未按压时记录为0
                            tmp = 0;
                        }

                // Drawing and recording happen together, only while Save_FLAG is false. my_index
                // goes from 0 to 1 once, so the colour switch runs only before the first sample.
                if (!Save_FLAG) {//只有按下屏幕时才进行绘画  全局变量
                    if (my_index == 0) {
                        cvDynamicLine.setPaintColor();//换颜色
                        my_index++;
                    }
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = tmp;
                    handler.sendMessage(message);


                            // After more than KONG_TIME idle seconds, the samples collected so far
                            // are dropped before this one is added.
                            if (counter > KONG_TIME && !Press_FLAG && !LianXu_FLAG) {//保存空白时间60s
                                //清空动态链表
                                vList.clear();
                                counter = 0;
                            }
                            // vList grows by one sample per tick, so its size divided by TIME_RATE
                            // is what countTime reports as the duration.
                            vList.add(tmp);
                        }
                    }
                    // This broadcast has no connection check, and it repeats msg whenever the text
                    // does not contain "Vibrate:0".
                    if (!msg.contains("Vibrate:0")) {
                        Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                        intent.putExtra("STR", msg);
                        sendBroadcast(intent);
                    }
                }
                try {
                    // This sleep sets how often samples are recorded and commands sent. Exceptions
                    // here and in the send block above are swallowed so the loop keeps running.
                    Thread.sleep(RateUtils.SEND_RATE);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * A synchronized list, so the worker's synchronized(vList) block shares the same lock that the
     * list's own clear and add use.
     */
    private List<Integer> vList = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Set to 1 after the first recorded sample, which keeps the colour change in the recording
     * path to a single time.
     */
    private int my_index = 0;
    /**
     * Replay position, used only by the worker. ACTION_UP resets it to 0 when replay starts.
     */
    private int vList_index = 0;

    /**
     * Created while the activity is constructed on the main thread, so messages from the worker
     * are handled on the UI thread, where the view can be updated.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    cvDynamicLine.addValue(msg.arg1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private startCon thread;
    /**
     * The 300 ms delay lets the base activity finish setting up before the connection icon is
     * chosen from BluetoothService's state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                    setRightImgClickListener(R.drawable.connection2);
                } else {
                    setRightImgClickListener(R.drawable.connection1);
                }
            }
        }, 300);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stops the second timer and the worker, then clears the recording. The worker may still
     * finish one tick after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != cvDynamicLine) {
            cvDynamicLine.clear();
        }
        try {
            if(null != task){
                task.cancel();
            }
            if(null != timer){
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        counter = 0;
        num = 0.0f;
        height = 0;
        vList.clear();
        mVibrator.cancel();
        if (null != thread)
            thread.requestExit();
        // If connected at the first check, "Vibrate:0;" is broadcast three times, at about 100,
        // 220 and 340 ms. The later two sends do not recheck the connection.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                    Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                    intent.putExtra("STR", "Vibrate:0;");
                    sendBroadcast(intent);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                            intent.putExtra("STR", "Vibrate:0;");
                            sendBroadcast(intent);

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                    intent.putExtra("STR", "Vibrate:0;");
                                    sendBroadcast(intent);
                                }
                            }, 120);
                        }
                    }, 120);
                }
            }
        }, 100);
        // Pairs with the registration in initData.
        unregisterReceiver(UploadList);
    }

    /**
     * Save stops the worker first so vList stays unchanged while the name dialog is open and while
     * the file is written.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_save) {
            mVibrator.vibrate(50);
            try{
                if (null != thread)
                    thread.requestExit();
            }catch (Exception ex){
                ex.printStackTrace();
            }

            new XPopup.Builder(this)
                    .autoOpenSoftInput(true)
                    .moveUpToKeyboard(true)
                    .asInputConfirm(getString(R.string.pleaseEnterTheNameOfTheSavedFile), null,null, getString(R.string.fileName),
                            new OnInputConfirmListener() {
                                @Override
                                public void onConfirm(String text) {
                                    // Any confirmation, even with an empty name, turns off every
                                    // mode and stops recording. Only a cancel starts a new worker.
                                    num = 0.0f;
                                    Save_FLAG = true; //无论保存成功与否都停止记录

                                    LianXu_FLAG = false;
                                    Press_FLAG = false;
                                    Loop_FLAG = false;
                                    Loop_Start_FLAG = false;
                                    if (TextUtils.isEmpty(text)) {
                                        CommToast.showToast(mContext, getString(R.string.nameIsRequired));
                                    } else {
                                        // On success the recording and the drawn line are cleared
                                        // and the screen closes. On failure the recording is kept.
                                        if (saveVlist(text)) {//保存到本地文件
                                            vList.clear();
                                            cvDynamicLine.clear();

                                            CommToast.showToast(mContext, getString(R.string.savedSuccessfully));
                                            finish();
                                        } else {
                                            CommToast.showToast(mContext, getString(R.string.saveFailed));
                                        }
                                    }
                                }
                            }, new OnCancelListener() {
                        @Override
                        public void onCancel() {
                            // A new startCon is needed because a Thread that has finished cannot
                            // be started again.
                            try {
                                thread = new startCon();
                                thread.requestStart();
                                thread.start();
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }, 0)
                    .show();
        }
    }

    /**
     * Writes vList to "<uid>_<name>_<duration>_my.txt" under AppConfig's directory and replaces
     * any file of that name. An IOException while writing returns false. Any other exception in
     * the first attempt retries with the uid from shared preferences and the dash-format duration.
     */
    private boolean saveVlist(String name) {
        String dateTime = countTime();
        try {

            String rootfileName = AppConfig.getVlistFilePath(UploadFileService.me.getuserUid() + "_" + name + "_" + dateTime + "_my.txt");

            File file = new File(rootfileName);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }
            // The size is read once before writing; the worker is stopped, so the list does not
            // change during the loop.
            int size = vList.size();
            try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file))) {
                for (int i = 0; i < size; i++) {
                    int value = vList.get(i);
                    bufferedWriter.write(String.valueOf(value) + "\r\n");
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Fallback uid comes from the "UID" preferences file. If it is absent, the null
            // becomes "null" in the name.
            String uid = getSharedPreferences("UID",
                    Context.MODE_PRIVATE).getString("UID", null);
            // countTime2 uses dashes instead of colons, so this name does not contain ':'.
            String rootfileName = AppConfig.getVlistFilePath(uid + "_" + name + "_" + countTime2() + "_my.txt");
            File file = new File(rootfileName);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }
            int size = vList.size();
            try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file))) {
                for (int i = 0; i < size; i++) {
                    int value = vList.get(i);
                    bufferedWriter.write(String.valueOf(value) + "\r\n");
                }
                return true;
            } catch (IOException x) {
                x.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Converts the sample count to hours, minutes and seconds. For example, 37250 samples / 10 =
     * 3725 s, which is "01:02:05". Fewer than 10 samples are reported as one second instead of
     * zero.
     */
    private String countTime() {//计算整个录制数据总共时长
        String result = "";
        int vlist_size = vList.size();
        int totalSeconds = vlist_size/TIME_RATE;
        if (vlist_size < TIME_RATE) {
            result = "00:00:01";
        } else {
            int h = totalSeconds / 3600;
            int m = totalSeconds % 3600 / 60;
            int s = totalSeconds % 60;
            result = String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s);
        }
        return result;
    }

    /**
     * Same calculation as countTime but joined with dashes, so 3725 s becomes "01-02-05". Fewer
     * than 10 samples are reported as "00:00:01", with colons.
     */
    private String countTime2() {//计算整个录制数据总共时长
        String result = "";
        int vlist_size = vList.size();
        int totalSeconds = vlist_size/TIME_RATE;
        if (vlist_size < TIME_RATE) {
            result = "00:00:01";
        } else {
            int h = totalSeconds / 3600;
            int m = totalSeconds % 3600 / 60;
            int s = totalSeconds % 60;
            result = String.format(Locale.CHINA, "%02d-%02d-%02d", h, m, s);
        }
        return result;
    }




    /**
     * Keeps the connection icon in step with the connect and disconnect broadcasts that
     * makeIntentFilter selects. Other actions are ignored.
     */
    private final BroadcastReceiver UploadList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.xtkj.ble.dolp.ACTION_GATT_CONNECTED".equals(action)) {
                setRightImgClickListener(R.drawable.connection2);
            } else if ("com.xtkj.ble.dolp.ACTION_GATT_DISCONNECTED".equals(action)) {
                setRightImgClickListener(R.drawable.connection1);
            }
        }
    };
}
