/*
 * Sets up the application process: it loads the user ID list from external storage, initializes
 * the local database, HTTP clients, the messaging SDK and its UI kit, the BLE manager and crash
 * reporting, and then builds two floating windows. Text and file messages that arrive through
 * CommunicaionReceiver become IMMessage rows, and NewMSG and UNREAD events announce them. The
 * larger floating window is a touch pad. Its touch handlers write the finger's Y position and
 * several mode flags into fields, and a background startCon thread polls those fields once per
 * cycle. The thread turns them into "control" messages broadcast with ACTION_NEW_MSG and, when the
 * device is connected and sync mode is "2", into vibrate strings broadcast with ACTION_SEND. The
 * same thread records levels into the synchronized list vList, which loop mode later replays.
 */
package com.renterel.ble.foloveyou;

import android.bluetooth.BluetoothProfile;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.clj.fastble.BleManager;
import com.lzy.okgo.OkGo;
import com.netease.nim.rtskit.RTSKit;
import com.netease.nim.rtskit.api.config.RTSOptions;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.bean.iMessage;
import com.netease.nim.uikit.business.contact.core.query.PinYin;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.renterel.ble.foloveyou.bean.IMMessage;
import com.renterel.ble.foloveyou.bean.UserID;
import com.renterel.ble.foloveyou.bean.VibInfo;
import com.renterel.ble.foloveyou.constant.AppConfig;
import com.renterel.ble.foloveyou.db.IMMessageManager;
import com.renterel.ble.foloveyou.event.NewMSG;
import com.renterel.ble.foloveyou.event.UNREAD;
import com.renterel.ble.foloveyou.interface_.OnReceiveFileListener;
import com.renterel.ble.foloveyou.interface_.OnReceiveTextListener;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.service.CommunicaionReceiver;
import com.renterel.ble.foloveyou.service.UploadFileService;
import com.renterel.ble.foloveyou.util.FileUtil;
import com.renterel.ble.foloveyou.util.RateUtils;
import com.renterel.ble.foloveyou.util.UserIdNoUtils;
import com.renterel.ble.foloveyou.wangyi.DemoCache;
import com.renterel.ble.foloveyou.wangyi.NIMInitManager;
import com.renterel.ble.foloveyou.wangyi.NimSDKOptionConfig;
import com.renterel.ble.foloveyou.wangyi.RTSHelper;
import com.renterel.ble.foloveyou.wangyi.helper.ContactHelper;
import com.renterel.ble.foloveyou.wangyi.preference.Preferences;
import com.renterel.ble.foloveyou.wangyi.preference.UserPreferences;
import com.renterel.ble.foloveyou.wangyi.session.SessionHelper;
import com.renterel.ble.foloveyou.wangyi.widget.ChatRoomSessionHelper;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.ViewStateListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Process-wide application object. It owns the startup sequence, the incoming-message listeners
 * and the whole floating-pad state machine, whose fields the UI thread and the startCon thread
 * both read and write.
 */
public class MyApplication extends Application {
    /**
     * Set at the start of onCreate, so getInstance returns null only before the framework has run
     * onCreate.
     */
    private static MyApplication mApplication;
    /**
     * Recipient of every control message the startCon thread sends. This class only reads it and
     * never assigns it, so it holds whatever value other code last stored, and null until then.
     */
    public static String to_uid;
    public String PATH;
    public String UserPATH;//用户列表地址

    /**
     * Reset to 0 by the show, hide, button and finger-up handlers and by the thread's clearing
     * step.
     */
    volatile int counter; // 计时组件

    /**
     * Starts as an empty list and is replaced in onCreate by the list read from UserPATH.
     */
    public List<UserID> UserIdList = new ArrayList<>();//用户编号列表

    /**
     * Returns the instance stored in onCreate; callers get the same object for the life of the
     * process.
     */
    public static MyApplication getInstance() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so getInstance already returns this object while the rest of onCreate
        // runs.
        mApplication = this;
        //获取外存路径
        PATH = this.getExternalFilesDir(null).getAbsolutePath();

        //==========================================================
        //----用户列表初始化start----------------
        //==========================================================
        UserPATH = PATH + "/userID.xml";
        // Receives both the folder and the full file path; the list it returns replaces the empty
        // initial list.
        UserIdList = UserIdNoUtils.readUserIdNo(PATH, UserPATH);
        //==========================================================
        //----用户列表初始化end----------------
        //==========================================================

        LitePal.initialize(mApplication);
        OkGo.getInstance().init(this);

        initIMCommunication();

        // All three OkHttp timeouts are 10000 ms, that is 10 seconds each for connect, read and
        // write.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();

        // Hands the client built above to OkHttpUtils, so its requests use these timeouts.
        OkHttpUtils.initClient(okHttpClient);

        //删除旧的波形文件。
        try {
            // Each deletion sits in its own try, so a failure on vib1.txt cannot stop vib2.txt
            // from being removed. Errors are only printed, and startup continues.
            File txt1 = new File(AppConfig.getHeadFolderPath() + "/vib1.txt");//将要删除的文件
            if (txt1.exists()) {
                txt1.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Same handling as the vib1 file; a missing file is skipped by the exists check.
            File txt2 = new File(AppConfig.getHeadFolderPath() + "/vib2.txt");//将要删除的文件
            if (txt2.exists()) {
                txt2.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //云信
        //初始化Context对象
        DemoCache.setContext(this);
        // init the sdk
        SDKOptions options = NimSDKOptionConfig.getSDKOptions(this);
        // getLoginInfo is evaluated here, so when saved credentials exist it also stores the
        // lowercased account in DemoCache before the SDK starts. Without credentials it passes
        // null.
        NIMClient.init(this, getLoginInfo(), options);

        // NIMClient.init above runs in every process of the app, but the pinyin tables and the UI
        // kit are set up only in the main process.
        if (NIMUtil.isMainProcess(this)) {
            // init pinyin
            PinYin.init(this);
            PinYin.validate();
            // init uikit module
            initUiKit();
        }
        //云信
        BleManager.getInstance().init(this);
        // One BLE connection at most, logging off, a reconnect count of 0 with a 3000 ms interval,
        // a 10000 ms connect timeout and a 5000 ms operation timeout.
        BleManager.getInstance()
                .setMaxConnectCount(1)
                .enableLog(false)
                .setSplitWriteNum(24)
                .setReConnectCount(0, 3000)
                .setConnectOverTime(10000)
                .setOperateTimeout(5000);

        // Crash reporting starts after the other SDKs, and setFloatWindow runs last, so the
        // windows are built only once everything above is initialized.
        initCrashReport();

        setFloatWindow();
    }

    /**
     * Crash reports are uploaded only from the main process. The upload flag is true when the
     * process name equals the package name, and also when the name could not be read and is null.
     */
    private void initCrashReport() {
        final String packageName = getPackageName();
        // Calls the private getProcessName(int) below, which reads the name from /proc rather than
        // asking the framework.
        final String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true, strategy);//注册时申请的APPID
    }

    /**
     * Reads /proc/<pid>/cmdline and returns its first line, trimmed. On any Throwable, including a
     * missing file, it prints the error and returns null.
     */
    private String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid
                    + "/cmdline"));
            String processName = reader.readLine();
            // String.trim removes every character up to U+0020, including the NUL padding that
            // cmdline can carry, so "com.app\0\0" becomes "com.app". A null or empty line is
            // returned unchanged.
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        try {
            //结束前，停止震动
            if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                // Tells the Bluetooth side to stop vibrating; this is sent only while
                // BluetoothService reports a connected state.
                Intent stopIntent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                stopIntent.putExtra("STR", "Vibrate:0;");
                sendBroadcast(stopIntent);
            }
            stopService(new Intent(MyApplication.this, BluetoothService.class));
            //结束文件上传下载
            stopService(new Intent(MyApplication.this, UploadFileService.class));

            // Ends the whole process, so nothing after it runs. The catch covers only failures
            // from the broadcast and the stopService calls above.
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers one text listener and one file listener on the shared CommunicaionReceiver. Each
     * stores an IMMessage row and then posts NewMSG followed by UNREAD.
     */
    private void initIMCommunication() {
        CommunicaionReceiver.getDefault().setOnReceiveTextListener(new OnReceiveTextListener() {
            @Override
            public void onReceiveText(int id, int to_Uid, String content) {
                // For a text sent by id 7 to user 3 the row holds from 7, to 3, owner 3, other 7,
                // status 1, type 0 and unread 1.
                IMMessage msg = new IMMessage();

                msg.setContent(content);
                msg.setFrom(id);
                msg.setOwner(to_Uid);
                msg.setTo(to_Uid);
                msg.setStatus(1);
                msg.setType(0);
                msg.setUnread(1);
                msg.setOther(id);
                msg.setTime(System.currentTimeMillis());
                // The row is written before either event is posted.
                IMMessageManager.getInstance(getApplicationContext()).insert(msg);

                EventBus.getDefault().post(new NewMSG());
                EventBus.getDefault().post(new UNREAD());
            }
        });

        CommunicaionReceiver.getDefault().setOnReceiveFileListener(new OnReceiveFileListener() {
            @Override
            public void onReceiveFile(int id, int to_Uid, String fileName, String filePath, int type) {
                // File rows start with status 0 and unread 1. other is copied from from and owner
                // from to, through the getters, after both are set.
                IMMessageManager dbManager = IMMessageManager.getInstance(getApplicationContext());
                IMMessage msg = new IMMessage();

                msg.setUnread(1);
                msg.setFrom(id);
                msg.setTo(to_Uid);
                //默认进度值
                msg.setStatus(0);
                msg.setTime(System.currentTimeMillis());
                msg.setOther(msg.getFrom());
                msg.setOwner(msg.getTo());

                // Types 1, 2 and 3 each set the file path and the matching type. Any other type
                // value still inserts a row, but with no file path, type or content set here.
                if (type == 1) {
                    msg.setFilePath(filePath);
                    msg.setType(1);
                } else if (type == 2) {
                    msg.setFilePath(filePath);
                    msg.setType(2);
                    msg.setStatus(0);
                } else if (type == 3) {
                    msg.setFilePath(filePath);
                    msg.setType(3);
                    msg.setStatus(0);
                    JSONObject json = new JSONObject();

                    try {
                        // Requires a slash with at least one character after it. A path without a
                        // slash gives -1, and a path ending in a slash gives length - 1; both skip
                        // parsing.
                        int index = filePath.lastIndexOf('/');
                        if (index > -1 && index < filePath.length() - 1) {
                            String fname = filePath.substring(index + 1);
                            fname = FileUtil.getFileNameNoEx(fname);
                            // The name without extension is split on "_" and needs at least four
                            // parts, else content stays "{}". Part 0 is not used, part 1 is who,
                            // part 2 is fileName and part 3 is time.
                            String[] names = fname.split("_");

                            // Example: the name "p_bob_clip_42" splits into [p, bob, clip, 42],
                            // giving {"fileName":"clip","who":"bob","time":"42"}. Extra
                            // underscores shift the parts: in "p_bob_my_clip_42", fileName is "my"
                            // and time is "clip".
                            if (names.length > 3) {
                                json.put("fileName", names[2]);
                                json.put("who", names[1]);
                                json.put("time", names[3]);
                            }
                        }
                    } catch (JSONException e) {
                    }

                    // A JSONException is swallowed above, so content holds whatever keys were put
                    // before it was thrown.
                    msg.setContent(json.toString());
                }

                dbManager.insert(msg);

                EventBus.getDefault().post(new NewMSG());
                EventBus.getDefault().post(new UNREAD());
            }
        });
    }

    /**
     * The UI kit must be initialized before the session, contact and chat-room helpers, the
     * notification toggle, NIMInitManager and the RTS kit that follow.
     */
    private void initUiKit() {
        // 初始化UIKit
        NimUIKit.init(this, buildUIKitOptions());
        SessionHelper.init();
        ContactHelper.init();
        ChatRoomSessionHelper.init();
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
        NIMInitManager.getInstance().init(true);
        initRTSKit();
    }

    /**
     * Returns a LoginInfo only when both the saved account and the token are non-empty; otherwise
     * it returns null. The account is lowercased only in DemoCache: for "Alice" the cache holds
     * "alice", while LoginInfo keeps "Alice".
     */
    public static LoginInfo getLoginInfo() {
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            DemoCache.setAccount(account.toLowerCase());
            return new LoginInfo(account, token);
        }
        return null;
    }

    private UIKitOptions buildUIKitOptions() {
        UIKitOptions options = new UIKitOptions();
        // The UI kit cache goes into an "app" subfolder of the SDK's cache directory.
        options.appCacheDir = NimSDKOptionConfig.getAppCacheDir(this) + "/app";
        return options;
    }

    private void initRTSKit() {
        // The logout callback is an empty override, so RTSKit logout requests trigger no action in
        // this class.
        RTSKit.init(new RTSOptions() {
            @Override
            public void logout(Context context) {
            }
        });
        RTSHelper.init();
    }


    /**
     * Starts true and is flipped by each click on the handle window, alongside the pad's show or
     * hide call.
     */
    private boolean isShow = true;//是否显示悬浮窗
    /**
     * The two button handlers keep LianXu_FLAG and Loop_FLAG from both being true: switching one
     * on switches the other off.
     */
    private boolean LianXu_FLAG = false;//是否连续按压震动
    private boolean Press_FLAG = false;//用来判断是否在按压
    private boolean Loop_FLAG = false;//是否软硬同步按压震动
    /**
     * Becomes true only on a finger-up while Loop_FLAG is set. While it is true the thread replays
     * vList instead of reading the finger.
     */
    private boolean Loop_Start_FLAG = false;//用来判断是否在回放按压


    //===========================================
    //悬浮窗
    //===========================================

    private int lastX, lastY;
    //初始化id_layout的max宽度
    private int maxRight;

    //初始化id_layout的max高度
    private int maxBottom;
    /**
     * Next vList position to replay. It is reset to 0 on finger-up in loop mode, and the thread
     * wraps it back to 0 when it runs past the end.
     */
    private int vList_index;

    /**
     * 0 means the pad has not been measured. The first finger-down sets it to the pad's bottom
     * edge, show and hide reset it to 0, and the recording step is skipped while it is 0.
     */
    private float height = 0;
    /**
     * Latest touch Y. A value above 0 tells the thread that a new position is waiting; the thread
     * sets it back to 0 after handling it, so a Y of exactly 0 counts as no input.
     */
    private float num = 0;
    /**
     * Last vibrate string the live branch sent. Comparing against it suppresses repeats, and it is
     * reset to the zero string after a stop.
     */
    private String rate = "Vibrate:0;";
    //振动频级记录
    private List<Integer> vList = Collections.synchronizedList(new ArrayList());
    public List<VibInfo> vibInfos1 = new ArrayList<>();//暂时不用
    public List<VibInfo> vibInfos2 = new ArrayList<>();

    /**
     * Polling worker for the floating pad. Each cycle it either replays a stored level or turns
     * the finger position into a message, records a level, then sleeps for RateUtils.SEND_RATE.
     */
    private class startCon extends Thread {
        /**
         * volatile so that a requestExit call on the UI thread is seen by the loop. The flag is
         * checked only at the top of each cycle, so the thread ends after the current pass and its
         * sleep.
         */
        public volatile boolean FALG;

        // 中断线程的一个安全的办法
        public void requestExit() {
            FALG = false;
        }

        // 允许线程执行的标志符
        public void requestStart() {
            //设置该线程标志符为true
            FALG = true;
        }

        @Override
        public void run() {
            //标志符为真时循环
            while (FALG) {
                // Replay branch. It runs only after a finger-up in loop mode and ignores the
                // finger entirely.
                if (Loop_Start_FLAG) {
                    if (vList.size() > 0) {
                        try {
                            int value = 0;
                            int length = vList.size();
                            // With 3 stored levels, the indices run 0, 1, 2. Index 3 is not below
                            // 3, so it resets to 0 and sends vList[0] again, giving a cycle of 0,
                            // 1, 2, 0, 1 and so on.
                            if (vList_index < length) {
                                value = vList.get(vList_index);
                                vList_index++;
                            } else {
                                vList_index = 0;
                                value = vList.get(vList_index);
                                vList_index++;
                            }
                            // The stored level goes through RateUtils twice: first to a rate
                            // string, then to the control text carried by the message.
                            String rate = RateUtils.getRateForLine(value);
                            String control = RateUtils.getControl(rate);

                            //=========================发送指令====================
                            iMessage msg = new iMessage();
                            msg.setCmd("control");
                            // If UploadFileService.me is null or any other step throws, the empty
                            // catch drops this cycle's send, and the loop continues after the
                            // sleep.
                            msg.setUid(UploadFileService.me.getuserUid());
                            msg.setTo_Uid(to_uid);
                            msg.setMessage(control);
                            //send to controler
                            Intent msgIntent = new Intent("com.xtkj.ble.dolp.ACTION_NEW_MSG");
                            Bundle data = new Bundle();
                            data.putParcelable("MSG", msg);
                            msgIntent.putExtras(data);
                            sendBroadcast(msgIntent);
                            /*硬件同步*/
                            if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED && P2PMessageActivity.isTongbu.equals("2")) {
                                Intent rateIntent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                rateIntent.putExtra("STR", rate);
                                sendBroadcast(rateIntent);
                            }
                            /*硬件同步结束*/
                        } catch (Exception ex) {
                        }
                    }

                } else {

                    Log.i("FloatLoop", "Backgound looping...");
                    // Computed every cycle from the measured height and num, but used only when
                    // num is above 0.
                    String newRate = RateUtils.getRate(height, num);
                    //发送到控制端
                    try {
                        // Because the thread zeroes num after reading it, one stored touch
                        // position produces at most one send.
                        if (num > 0) {
                            // Sends only on a change of rate. Moving the finger within the same
                            // band, for example one still giving "Vibrate:5;", clears num and
                            // sends nothing.
                            if (!newRate.equals(rate))
                            {
                                num = 0;
                                rate = newRate;
                                String control = RateUtils.getControl(rate);

                                //=========================发送指令====================
                                iMessage msg = new iMessage();
                                msg.setCmd("control");
                                msg.setUid(UploadFileService.me.getuserUid());
                                msg.setTo_Uid(to_uid);
                                msg.setMessage(control);
                                //send to controler
                                Intent msgIntent = new Intent("com.xtkj.ble.dolp.ACTION_NEW_MSG");
                                Bundle data = new Bundle();
                                data.putParcelable("MSG", msg);
                                msgIntent.putExtras(data);
                                sendBroadcast(msgIntent);
                                //=========================指令发送结束====================

                                if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED && P2PMessageActivity.isTongbu.equals("2")) {
                                    Intent rateIntent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                    rateIntent.putExtra("STR", rate);
                                    sendBroadcast(rateIntent);
                                }
                            } else {
                                // Clearing num here means the unchanged position is not rechecked
                                // on the next cycle.
                                num = 0;
                            }
                        } else {
                            // Release with nothing new: send "0" once, unless continuous mode
                            // holds the level.
                            if (!LianXu_FLAG && !rate.equals("Vibrate:0;") && !Press_FLAG) {//松开后发送0停止

                            /*发送指令开始*/
                                //=========================发送指令====================
                                iMessage msg = new iMessage();
                                msg.setCmd("control");
                                msg.setUid(UploadFileService.me.getuserUid());
                                msg.setTo_Uid(to_uid);
                                // The stop sends the literal "0" rather than going through
                                // getControl. Because rate is reset to the zero string just after,
                                // the next cycle fails this condition, so the stop goes out once.
                                msg.setMessage("0");
                                //send to controler
                                Intent msgIntent = new Intent("com.xtkj.ble.dolp.ACTION_NEW_MSG");
                                Bundle data = new Bundle();
                                data.putParcelable("MSG", msg);
                                msgIntent.putExtras(data);
                                sendBroadcast(msgIntent);
                            /*发送指令结束*/
                                rate = "Vibrate:0;";
                                // The Bluetooth side receives the zero string under the same
                                // connected and isTongbu "2" condition.
                                if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED && P2PMessageActivity.isTongbu.equals("2")) {
                                    Intent rateIntent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                    rateIntent.putExtra("STR", rate);
                                    sendBroadcast(rateIntent);
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                    /*========== 记录振动频级，供回放使用 ==========*/
                    int rateDv = 0;
                    // Recording waits until the first finger-down has measured the pad.
                    if (height != 0) {
                        try {
                            // Maps "Vibrate:N;" for N from 0 to 20 to N, so "Vibrate:12;" gives
                            // 12. Any other string, or no press and no continuous mode, records 0.
                            // Replay feeds these numbers back through getRateForLine.
                            if (Press_FLAG || LianXu_FLAG) {//如果正在按压
                                if (rate.equals("Vibrate:" + 1 + ";")) {
                                    rateDv = 1;
                                } else if (rate.equals("Vibrate:" + 2 + ";")) {
                                    rateDv = 2;
                                } else if (rate.equals("Vibrate:" + 3 + ";")) {
                                    rateDv = 3;
                                } else if (rate.equals("Vibrate:" + 4 + ";")) {
                                    rateDv = 4;
                                } else if (rate.equals("Vibrate:" + 5 + ";")) {
                                    rateDv = 5;
                                } else if (rate.equals("Vibrate:" + 6 + ";")) {
                                    rateDv = 6;
                                } else if (rate.equals("Vibrate:" + 7 + ";")) {
                                    rateDv = 7;
                                } else if (rate.equals("Vibrate:" + 8 + ";")) {
                                    rateDv = 8;
                                } else if (rate.equals("Vibrate:" + 9 + ";")) {
                                    rateDv = 9;
                                } else if (rate.equals("Vibrate:" + 10 + ";")) {
                                    rateDv = 10;
                                } else if (rate.equals("Vibrate:" + 11 + ";")) {
                                    rateDv = 11;
                                } else if (rate.equals("Vibrate:" + 12 + ";")) {
                                    rateDv = 12;
                                } else if (rate.equals("Vibrate:" + 13 + ";")) {
                                    rateDv = 13;
                                } else if (rate.equals("Vibrate:" + 14 + ";")) {
                                    rateDv = 14;
                                } else if (rate.equals("Vibrate:" + 15 + ";")) {
                                    rateDv = 15;
                                } else if (rate.equals("Vibrate:" + 16 + ";")) {
                                    rateDv = 16;
                                } else if (rate.equals("Vibrate:" + 17 + ";")) {
                                    rateDv = 17;
                                } else if (rate.equals("Vibrate:" + 18 + ";")) {
                                    rateDv = 18;
                                } else if (rate.equals("Vibrate:" + 19 + ";")) {
                                    rateDv = 19;
                                } else if (rate.equals("Vibrate:" + 20 + ";")) {
                                    rateDv = 20;
                                } else if (rate.equals("Vibrate:" + 0 + ";")) {
                                    rateDv = 0;
                                }
                            } else {
                                rateDv = 0;
                            }
                            // When the finger is up and continuous mode is off, the list is
                            // cleared and a single 0 is added, so it holds one entry. The replay
                            // branch is an else, so this clearing does not run once
                            // Loop_Start_FLAG is set.
                            if (!Press_FLAG && !LianXu_FLAG) {//如果既没有按压，也没有开连续振动，那么清空记录
                                vList.clear();
                                counter = 0;
                            }
                            /*数据储存设置上限，200ms一组*/
                            if (vList.size() < 100000) {
                                vList.add(rateDv);//存入rateDv
                            }

                        } catch (Exception ex) {
                        }
                    }
                }
                // An interruption is ignored, so only requestExit stops the loop.
                try {
                    //200毫秒为一组数据
                    Thread.sleep(RateUtils.SEND_RATE);
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    //悬浮窗
    private startCon thread;

    /**
     * Builds two floating windows: the untagged pad and a small handle tagged "new". Clicking the
     * handle hides or shows the window that FloatWindow.get() returns without a tag.
     */
    private void setFloatWindow() {
        //浮窗设置
        View view = LayoutInflater.from(this).inflate(R.layout.floatwindow_ayout, null);
        //绘制区域
        final RelativeLayout rlLineDrawingRange = view.findViewById(R.id.rl_lineDrawingRange);
        //控制点
        final ImageView ivTouchLocation = view.findViewById(R.id.iv_touchLocation);
        //回放按钮
        final ImageView b_loop = view.findViewById(R.id.btn_loop);
        //连续震动按钮
        final ImageView b_float = view.findViewById(R.id.btn_float);

        // The pad's onShow and onHide act only when P2PMessageActivity.isConnectToControl is
        // false; otherwise showing or hiding leaves the thread and flags untouched.
        FloatWindow
                .with(getApplicationContext())
                .setView(view)
                .setWidth(0, 1f)
                .setHeight(1, 0.4f)
                .setY(1, 0.6f)
                .setDesktopShow(false)
                .setMoveType(1)
                .setFilter(true)
                .setViewStateListener(new ViewStateListener() {
                    @Override
                    public void onPositionUpdate(int x, int y) {
                    }

                    @Override
                    public void onShow() {
                        if (!P2PMessageActivity.isConnectToControl) {//如果是主动发送指令，则记录振动数据
                            Log.d("TAG", "弹窗显示："+P2PMessageActivity.isConnectToControl);
                            //置零重置连续振动与软硬同步按钮。
                            LianXu_FLAG = false;
                            Press_FLAG = false;
                            Loop_FLAG = false;
                            Loop_Start_FLAG = false;
                            counter = 0;
                            num = 0;
                            height = 0;
                            // requestStart must come before start, because FALG is false on a new
                            // object and run would exit at its first check.
                            thread = new startCon();
                            thread.requestStart();
                            thread.start();
                        }
                    }

                    @Override
                    public void onHide() {
                        // Zeroes the touch state, discards the recording, asks the thread to stop
                        // and, if connected with isTongbu "2", tells the device to stop vibrating.
                        if (!P2PMessageActivity.isConnectToControl) {//如果是主动发送指令，则记录振动数据
                            Log.d("TAG", "弹窗隐藏"+P2PMessageActivity.isConnectToControl);
                            counter = 0;
                            num = 0;
                            height = 0;
                            //清空振动记录
                            vList.clear();
                            // thread is null if the pad has never been shown with
                            // isConnectToControl false.
                            if (thread != null) {
                                thread.requestExit();
                            }
                            //把蓝牙震动置0
                            if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED && P2PMessageActivity.isTongbu.equals("2")) {
                                //结束前，停止震动
                                try {
                                    Intent stopIntent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                    stopIntent.putExtra("STR", "Vibrate:0;");
                                    sendBroadcast(stopIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onMoveAnimStart() {
                    }

                    @Override
                    public void onMoveAnimEnd() {
                    }

                    @Override
                    public void onBackToDesktop() {
                    }
                })
                .build();

        // The handle is a separate window holding only an image. Its click listener below is the
        // only way this class toggles the pad.
        ImageView handleView = new ImageView(getApplicationContext());
        handleView.setImageResource(R.drawable.ico_addcontrol_move);
        FloatWindow
                .with(getApplicationContext())
                .setView(handleView)
                .setTag("new")
                .setWidth(0, 0.15f)
                .setHeight(1, 0.15f)
                .setX(0, 0.85f)
                .setY(1, 0.4f)
                .setFilter(true)
                .setMoveType(3)
                .build();

        // isShow starts true, so the first click hides the pad.
        handleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShow) {
                    isShow = false;
                    FloatWindow.get().hide();
                } else {
                    isShow = true;
                    FloatWindow.get().show();
                }
            }
        });

        // Reacts only to ACTION_DOWN, and returns true so it consumes every event. Turning loop
        // mode off clears replay; turning it on hides the dot and switches continuous mode off.
        b_loop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int eventAction = event.getAction();
                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        if (Loop_FLAG) {
                            counter = 0;
                            num = 0;
                            Loop_FLAG = false;
                            Loop_Start_FLAG = false;
                            b_loop.setImageResource(R.drawable.ico_addcontrol1_no);
                        } else {
                            Loop_FLAG = true;
                            ivTouchLocation.setVisibility(View.INVISIBLE);
                            b_loop.setImageResource(R.drawable.ico_addcontrol1);
                            num = 0;
                            //如果“连续按钮”被按下,那就关闭
                            if (LianXu_FLAG) {
                                LianXu_FLAG = false;
                                b_float.setImageResource(R.drawable.ico_addcontrol2_no);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Reacts only to ACTION_DOWN. Turning continuous mode off hides the dot; turning it on
        // switches loop mode and replay off.
        b_float.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int eventAction = event.getAction();
                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        if (LianXu_FLAG) {
                            counter = 0;
                            LianXu_FLAG = false;
                            ivTouchLocation.setVisibility(View.INVISIBLE);
                            b_float.setImageResource(R.drawable.ico_addcontrol2_no);
                        } else {
                            LianXu_FLAG = true;
                            b_float.setImageResource(R.drawable.ico_addcontrol2);
                            //如果“回环按钮”被按下,那就关闭
                            if (Loop_FLAG) {
                                Loop_FLAG = false;
                                Loop_Start_FLAG = false;
                                b_loop.setImageResource(R.drawable.ico_addcontrol1_no);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Each case stores the touch Y in num for the thread. ACTION_DOWN and ACTION_UP also set
        // Press_FLAG, and loop mode decides whether a press starts a new recording or a release
        // starts replay.
        rlLineDrawingRange.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    // The final Y is stored, so the thread can send one last rate before the
                    // release logic applies.
                    case MotionEvent.ACTION_UP:
                        counter = 0;
                        num = event.getY();
                        /*设置按压位*/
                        Press_FLAG = false;
                        /*设置非连续按压时松开就隐藏圆圈*/
                        if (!LianXu_FLAG) {
                            ivTouchLocation.setVisibility(View.INVISIBLE);
                        }
                        //开启回放循环
                        if (Loop_FLAG) {
                            //重置振动波形list到0
                            vList_index = 0;
                            Loop_Start_FLAG = true;
                        }
                        break;
                    // In loop mode a new press discards the previous recording and stops replay,
                    // so the press records from scratch.
                    case MotionEvent.ACTION_DOWN:
                        /*按压时清空数组*/
                        if (Loop_FLAG) {
                            vList.clear();
                            Loop_Start_FLAG = false;
                        }
                        num = event.getY();
                        /*设置按压位*/
                        Press_FLAG = true;
                        ivTouchLocation.setVisibility(View.VISIBLE);
                        /*提供高度*/
                        if (height == 0) {
                            //高度
                            maxRight = rlLineDrawingRange.getRight(); //父控件的宽度
                            // getRight and getBottom are edges relative to the pad's parent. They
                            // equal the pad's width and height only when the pad sits at its
                            // parent's origin.
                            maxBottom = rlLineDrawingRange.getBottom(); //父控件的高度
                            height = maxBottom;
                        }
                        /*提供高度结束*/
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        int touchX = (int) event.getX();
                        int touchY = (int) event.getY();
                        // Half the dot's width is used both horizontally and vertically. With a 60
                        // px dot and a touch at (100, 200), the dot is laid out at 70, 170, 130,
                        // 230.
                        int contrlImgWidth = (ivTouchLocation.getRight() - ivTouchLocation.getLeft()) / 2;
                        //把控制点设置在手点击的位置
                        ivTouchLocation.layout(touchX - contrlImgWidth, touchY - contrlImgWidth,
                                touchX + contrlImgWidth, touchY + contrlImgWidth);
                        break;
                    // Moves the dot by the change in raw screen coordinates since the last event,
                    // then keeps it inside maxRight and maxBottom.
                    case MotionEvent.ACTION_MOVE:
                        num = event.getY();
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        int left = ivTouchLocation.getLeft() + dx;
                        int top = ivTouchLocation.getTop() + dy;
                        int right = ivTouchLocation.getRight() + dx;
                        int bottom = ivTouchLocation.getBottom() + dy;
                        // 设置不能出界
                        if (left < 0) {
                            // Shifts the dot back rather than shrinking it: left -10 and right 50
                            // become left 0 and right 60, so the width stays 60.
                            right += -left;
                            left = 0;
                        }

                        if (top < 0) {
                            bottom += -top;
                            top = 0;
                        }

                        // With maxRight 500, left 460 and right 520, the dot becomes left 440 and
                        // right 500.
                        if (right > maxRight) {
                            left -= right - maxRight;
                            right = maxRight;
                        }

                        if (bottom > maxBottom) {
                            top -= bottom - maxBottom;
                            bottom = maxBottom;
                        }
                        ivTouchLocation.layout(left, top, right, bottom);
                        // Saving the raw position makes the next move's delta relative to this
                        // event, not to the press.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                }
                // Returning true claims the gesture, so this view keeps receiving the move and up
                // events that follow a down.
                return true;
            }
        });
        }
}
