/*
 * Keeps a line-based JSON connection to the chat server alive from a foreground Android service.
 * HandleThread connects with up to three tries, puts a login at the head of the shared `data`
 * queue, and then writes queued messages one at a time. ReadSocketThread reads one JSON object per
 * line and acts on its "cmd": it updates `me`, `users` and `askUsers`, delivers chat, posts
 * EventBus events, and forwards control strings to the Bluetooth side by broadcast.
 * heartBeatRunnable writes a keep frame every ten seconds and, when that write fails, tears down
 * both threads and starts a new HandleThread. Other components queue outgoing messages and report
 * toy state through the ACTION_MSG and ACTION_TOY_STAT broadcasts.
 */
package com.renterel.ble.foloveyou.service;

import android.bluetooth.BluetoothProfile;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.netease.nim.uikit.bean.AckAskControl;
import com.netease.nim.uikit.bean.AskControl;
import com.netease.nim.uikit.bean.RefreshUserStat;
import com.netease.nim.uikit.bean.StopControl;
import com.netease.nim.uikit.bean.User;
import com.netease.nim.uikit.bean.iMessage;
import com.renterel.ble.foloveyou.MyApplication;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.bean.AskUser;
import com.renterel.ble.foloveyou.bean.MyStat;
import com.renterel.ble.foloveyou.bean.UserID;
import com.renterel.ble.foloveyou.constant.ServerConfig;
import com.renterel.ble.foloveyou.event.RefreshHead;
import com.renterel.ble.foloveyou.tool.SPUtil;
import com.renterel.ble.foloveyou.util.MD5;
import com.renterel.ble.foloveyou.util.RateUtils;
import com.renterel.ble.foloveyou.util.UserIdNoUtils;
import com.renterel.ble.foloveyou.util.Utils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything starts in onCreate and stops in onDestroy. Three threads touch the shared fields: the
 * main thread (receiver and handler), the writer and the reader, plus the short-lived heartbeat
 * threads.
 */
public class UploadFileService extends Service {

    //Json 协议字段
    public static final String CMD_LOGIN="login";
    /**
     * Each value is the "cmd" string that every frame carries in both directions. preSend and the
     * read loop choose their branch by exact string equality against these constants, so a server
     * value that differs in case or spelling falls through every branch.
     */
    public static final String CMD_KEEP="keep";
    public static final String CMD_CHAT="chat";
    public static final String CMD_CONTROL="control";
    public static final String CMD_TOY_STAT="toy_stat";
    public static final String CMD_GET_FRIEND_LIST="get_friend_list";
    public static final String CMD_ADD_FRIEND="add_friend";
    public static final String CMD_ACK_ADD_FRIEND="ack_add_friend";
    public static final String CMD_LOGOUT="logout";
    public static final String CMD_ACK_ASK_CONTROL="ack_ask_control";
    public static final String CMD_ASK_CONTROL="ask_control";
    public static final String CMD_STOP_CONTROL="stop_control";
    public static final String CMD_NOTICE="notice";
    //socket
    public static final String HOST=ServerConfig.HOST;
    public static final int PORT=ServerConfig.PORT;
    /**
     * preSend and the heartbeat append this to every frame, and println then adds the platform
     * line separator after it. The reader splits incoming frames with readLine, so each inbound
     * frame must be exactly one line of JSON.
     */
    public static final String END="\r\n";

    //广播发送
    public static final String ACTION_MSG = "com.xtkj.ble.dolp.ACTION_NEW_MSG";
    public static final String ACTION_CONTROL = "com.xtkj.ble.dolp.ACTION_CONTROL";
    public static final String ACTION_PICK_IMAGE = "com.xtkj.ble.dolp.ACTION_PICK_IMAGE";
    public static final String ACTION_TOY_STAT = "com.xtkj.ble.dolp.ACTION_TOY_STAT";
    //广播接收
    public static final String ACTION_LOGIN_SUCCESS="com.xtkj.ble.dolp.ACTION_LOGIN_SUCCESS";
    public static final String ACTION_LOGIN_FAID="com.xtkj.ble.dolp.ACTION_LOGIN_FAID";
    public static final String ACTION_GET_FRIEND_LIST="com.xtkj.ble.dolp.ACTION_GET_FRIEND_LIST";
    public static final String ACTION_ASK_ADD_FRIEND="com.xtkj.ble.dolp.ACTION_ASK_ADD_FRIEND";
    public static final String ACTION_LOGOUT_SUCCESS="com.xtkj.ble.dolp.ACTION_LOGOUT_SUCCESS";
    public static final String ACTION_LOGOUT_FAID="com.xtkj.ble.dolp.ACTION_LOGOUT_FAID";


    /**
     * Ten seconds in milliseconds: the gap between keep frames, and also the delay before the
     * first heartbeat after each successful connect.
     */
    private static final long HEART_BEAT_RATE = 10 * 1000;

    /**
     * Rebuilt in onCreate from saved preferences and then read and changed from the receiver, the
     * reader thread and the heartbeat. Other classes read it statically; the login and logout
     * replies are what change its online value.
     */
    public  static volatile MyStat me;
    /**
     * Cleared and refilled on every successful friend-list reply, keeping only friends whose
     * "stat" is "1", and then sent out whole inside a RefreshUserStat event.
     */
    public static volatile List<User> users=new ArrayList<>();
    /**
     * Pending friend requests. Live requests go in at index 0 so the newest comes first, while
     * requests replayed by GetOfflineData are appended in server order.
     */
    public static volatile List<AskUser> askUsers = new ArrayList<>();

    /**
     * The connection in use. SocketClient sets it and closeSocket or a failed connect clears it.
     * The writer and the heartbeat both check for null before they write, and a null here is what
     * makes the heartbeat reconnect.
     */
    private WeakReference<Socket> mSocket;
    /**
     * The writer thread; onDestroy, the heartbeat's failure path and the reader's exit paths
     * replace it or set it to null.
     */
    private HandleThread thread;
    /**
     * The reader for the current connection; each successful SocketClient call creates a new one.
     */
    private ReadSocketThread readThread;

    /**
     * The outgoing queue, which is also the monitor that the writer waits on. Every producer adds
     * under its lock and calls notify. login and SendStopTo insert at index 0 so they go before
     * anything already waiting, and the writer removes an item only after it has been written.
     */
    private List<iMessage> data = new ArrayList<>();

    /**
     * True after create and after destroy. The first successful friend-list reply that finds it
     * true fetches offline data, broadcasts ACTION_LOGIN_SUCCESS and refreshes the header, then
     * clears it, so reconnects within the same service life skip those steps.
     */
    public  boolean IS_FRIST_LOGIN=true;

    /**
     * Used both as the preferences file name and as the key for the saved uid inside that file.
     */
    private static final String SET_UID="UID";
    @Override
    public void onCreate() {
        super.onCreate();
        // The account saved by the friend-list handler is restored here. Missing strings come back
        // as null, and the two counters default to 1, so a first launch starts the local id
        // numbering from 1.
        SharedPreferences prefs=getSharedPreferences(SET_UID,MODE_PRIVATE);
        String UID_value=prefs.getString("UID",null);
        String PASS_value=prefs.getString("PASS",null);
        String EMAIL_value=prefs.getString("EMAIL",null);
        int UIDNO_value=prefs.getInt("IDNO",1);
        int NUM_value=prefs.getInt("NUM",1);
        me=new MyStat(UID_value,PASS_value,EMAIL_value,"0","0",null,UIDNO_value,NUM_value);
        

        // From API 33 a runtime receiver must declare whether it is exported, and
        // RECEIVER_NOT_EXPORTED limits it to this app. Older versions use the overload that
        // requires senders to hold the package-named permission instead.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.TIRAMISU)
           registerReceiver(UploadReceiver,makeIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        else
           registerReceiver(UploadReceiver, makeIntentFilter(), getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);

        // The writer reads `me` for the login frame, so it must start only after `me` has been
        // rebuilt above. Clearing first drops nothing queued by an earlier instance, because
        // `data` is a per-instance field.
        data.clear();
        thread = new HandleThread();
        thread.start();

        // Any exception while building the foreground notification is printed and swallowed, so
        // the connection threads keep running even if startForeground fails.
        try {
            Intent clickIntent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
            PendingIntent clickPIntent = PendingIntent.getBroadcast(getApplicationContext(), 113, clickIntent, PendingIntent.FLAG_IMMUTABLE);

            Notification.Builder mBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later the builder only records the channel id. The channel itself must
                // exist before startForeground posts the notification, which is why it is created
                // just before that call. The channel is created with vibration and sound switched
                // off, so the ongoing notice stays silent even at high importance.
                String channel_ID = "com.xtkj.ble.mydo_ids";
                mBuilder = new Notification.Builder(this, channel_ID)
                        .setSmallIcon(R.drawable.ico_logo)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(getString(R.string.littleDolphinIsRunning))
                        .setContentIntent(clickPIntent);

                NotificationChannel channel = new NotificationChannel(channel_ID, "FOLOVE", NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(false);
                channel.setSound(null, null);
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(channel);
                }
                startForeground(1012, mBuilder.build());
            } else
            {
                // Before O, builders have no channel, so the same content is posted through the
                // single-argument constructor.
                mBuilder = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.ico_logo)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(getString(R.string.littleDolphinIsRunning))
                        .setContentIntent(clickPIntent);
                startForeground(1012, mBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only the two inbound actions are added. All the other action constants are ones this service
     * broadcasts itself.
     */
    private IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_TOY_STAT);
        intentFilter.addAction(ACTION_MSG);
        return intentFilter;
    }

    /**
     * Runs on the main thread. A toy-state update is only stored on `me` and reaches the server
     * the next time UpdateToyStat runs, which happens after a successful login. An ACTION_MSG
     * message is appended to the tail of the queue and wakes the writer.
     */
    private final BroadcastReceiver UploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ACTION_TOY_STAT.equals(action)) {
                String toyStat = intent.getStringExtra("MY_TOY");
                UploadFileService.me.setuserToyStat(toyStat);
            }else if (ACTION_MSG.equals(action)) {
                try {
                    Bundle b = intent.getExtras();
                    // Unparcelling needs a class loader that can see the iMessage class, so the
                    // extras' loader is set before getParcelable.
                    b.setClassLoader(getClass().getClassLoader());
                    iMessage msg = b.getParcelable("MSG");

                    synchronized (data) {
                        data.add(msg);
                        data.notify();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
       // Binding is refused. Clients talk to the service only through broadcasts, EventBus and the
       // static fields.
       return null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(UploadReceiver);
        me.setuserOnline("0");
        me.setuserToyStat("0");
        IS_FRIST_LOGIN=true;
        if (thread != null) {
            thread.requestExit();
            thread = null;
        }
        if (readThread != null) {
            readThread.requestExit();
            readThread = null;
        }
        try {
            closeSocket();
            mHandler.removeCallbacks(heartBeatRunnable);
            mHandler = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a plain broadcast with no extras to any receiver registered for the action.
     */
    private void noticeUploadList(final String action) {
        Intent myintent = new Intent(action);
        sendBroadcast(myintent);
    }
    /**
     * The same broadcast with one string extra. This class uses it only to hand a control string,
     * under "STR", to the ACTION_SEND receiver.
     */
    private void noticeUploadList(final String action, final String key, final String value)
    {
        Intent myintent = new Intent(action);
        myintent.putExtra(key, value);
        sendBroadcast(myintent);
    }

    /**
     * Posts a dismissable alert on a separate, default-importance channel. Every call uses the
     * same notification id, so a new alert replaces the previous one instead of stacking. Failures
     * are printed and ignored, so a missing alert never interrupts the reader loop that calls
     * this.
     */
    private void sendNotification(String title, String text)
    {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent clickIntent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
            PendingIntent clickPIntent = PendingIntent.getBroadcast(getApplicationContext(), 111, clickIntent, PendingIntent.FLAG_IMMUTABLE);

            Notification.Builder mBuilder;
            mBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ico_logo)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setContentText(text)
                    .setContentIntent(clickPIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channel_ID = "com.xtkj.ble.mydo_no";
                NotificationChannel channel = new NotificationChannel(channel_ID, "dolp-nf", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
                mBuilder.setChannelId(channel_ID);
                notificationManager.notify(111, mBuilder.build());
            }else
            {
                notificationManager.notify(111, mBuilder.build());
            }


        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Field initialisers run when the system creates the service on the main thread, so this
     * handler posts heartbeat ticks to the main looper.
     */
    private Handler mHandler = new Handler(Looper.myLooper());
    /**
     * Each tick runs on the main thread but moves its work to a new thread, because Android
     * forbids socket writes on the main thread. The worker writes one keep frame. If the write
     * fails it rebuilds the connection, and it always reschedules the next tick at the end.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isSuccess=false;
                    // The frame is {"cmd":"keep","uid":<own uid>}; only the uid changes between
                    // ticks.
                    JSONObject jb=new JSONObject();
                    try {
                        jb.put("cmd",CMD_KEEP);
                        jb.put("uid",me.getuserUid());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String msgText=jb.toString()+END;

                    // isSuccess stays false when there is no socket, when the socket is closed or
                    // its output is shut down, or when getting the stream throws. The PrintWriter
                    // is created with autoflush set, so println pushes the frame out immediately.
                    if (mSocket != null && mSocket.get() != null) {
                        try {
                            Socket soc = mSocket.get();
                            if (soc.isClosed() || soc.isOutputShutdown()) {
                                isSuccess = false;
                            }else
                            {
                                PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(soc.getOutputStream())), true);
                                pw.println(msgText);
                                isSuccess = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Reconnect path: cancel pending ticks, stop both threads, mark `me` offline
                    // and close the socket. After a 300 ms pause a fresh HandleThread starts,
                    // which repeats the three-try connect and queues a new login ahead of anything
                    // still waiting in `data`.
                    if (!isSuccess) {
                        try {
                            mHandler.removeCallbacks(heartBeatRunnable);
                            if (thread != null) {
                                thread.requestExit();
                                thread = null;
                            }

                            if (readThread != null) {
                                readThread.requestExit();
                                readThread = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        me.setuserOnline("0");
                        closeSocket();//关闭原有的socket

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        try {
                            thread = new HandleThread();
                            thread.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // The reconnect above posts its own heartbeat once connected; one stays.
                        synchronized (heartBeatRunnable) {
                            mHandler.removeCallbacks(heartBeatRunnable);
                            mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    };

    /**
     * Called on the writer thread, because the Socket constructor connects and blocks. On success
     * it records the socket, starts a reader bound to that socket and schedules the first
     * heartbeat HEART_BEAT_RATE later. Any exception leaves mSocket null and returns false, so
     * HandleThread can retry.
     */
    public boolean SocketClient(String IP,int port) {
        try {
            Socket soc = new Socket(IP, port);
            mSocket = new WeakReference<>(soc);
            readThread = new ReadSocketThread(soc);
            readThread.start();

            // Removing before posting keeps at most one tick pending. The lock on
            // heartBeatRunnable is the same one the heartbeat worker takes, so their
            // remove-then-post pairs cannot interleave.
            synchronized (heartBeatRunnable) {
                mHandler.removeCallbacks(heartBeatRunnable);
                mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
            }
            return true;
        } catch (Exception e) {
            mSocket=null;
            Log.d("test","---------SocketClientIOException");
            return false;
        }
    }
    /**
     * Called from the reader, the heartbeat and onDestroy. It closes the socket if it is still
     * open and always clears the reference, so later senders see null and report failure. Errors
     * are only logged.
     */
    public void closeSocket() {
        try {
            if (mSocket != null) {
                if (!mSocket.get().isClosed())
                    mSocket.get().close();

                mSocket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("test","---------closeSocketIOException");
        }
    }
    /**
     * Builds a login frame from the stored uid and password. With isFirst set it is inserted at
     * the head of the queue, so it goes out before any message queued while the connection was
     * down. The only caller passes true.
     */
    private void login(boolean isFirst) {
        iMessage ms = new iMessage();
        ms.setCmd(CMD_LOGIN);
        ms.setUid(me.getuserUid());
        ms.setPs(me.getuserPassword());

        synchronized (data) {
            if (isFirst) {
                data.add(0,ms);
                data.notify();
            }else
            {
                data.add(ms);
                data.notify();
            }
        }
    }
    /**
     * Queues a control frame addressed to uid carrying "Vibrate:0;" at the head of the queue, so
     * it goes ahead of queued chat. It is used only by the stop-control handler.
     */
    private void SendStopTo(String uid)
    {
        iMessage ms = new iMessage();
        ms.setCmd(CMD_CONTROL);
        ms.setUid(me.getuserUid());
        ms.setTo_Uid(uid);
        ms.setMessage("Vibrate:0;");

        synchronized (data) {
            data.add(0,ms);
            data.notify();
        }
    }
    /**
     * Reports the toy state last stored by the receiver. It is called only after a successful
     * login reply, so a state change made while offline is sent on the next login.
     */
    private void UpdateToyStat()
    {
        iMessage ms = new iMessage();
        ms.setCmd(CMD_TOY_STAT);
        ms.setUid(me.getuserUid());
        ms.setStatus(me.getuserToyStat());

        synchronized (data) {
            data.add(ms);
            data.notify();
        }
    }
    /**
     * Appended to the tail of the queue. The reply is handled by the CMD_GET_FRIEND_LIST branch of
     * the reader, which also does the first-login work.
     */
    private void GetFriendList()
    {
        iMessage ms = new iMessage();
        ms.setCmd(CMD_GET_FRIEND_LIST);
        ms.setUid(me.getuserUid());

        synchronized (data) {
            data.add(ms);
            data.notify();
        }
    }
    /**
     * Turns a queued message into one JSON line; which fields are included depends on the cmd. For
     * example, a chat becomes {"cmd":"chat","uid":a,"to_uid":b,"message":m,"message_type":t}
     * followed by END. With org.json, putting a null value removes the key, so null fields are
     * left out. An unknown cmd produces "{}" plus END, and the cmd must not be null.
     */
    private String preSend(iMessage ms)
    {
        String CMD=ms.getCmd();
        JSONObject jb=new JSONObject();
        if(CMD.equals(CMD_CHAT))
        {
            try {
                jb.put("cmd",CMD);
                jb.put("uid",ms.getUid());
                jb.put("to_uid",ms.getTo_Uid());
                jb.put("message",ms.getMessage());
                jb.put("message_type",ms.getMessageType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(CMD.equals(CMD_LOGIN))
        {
            try {
                jb.put("cmd",CMD);
                jb.put("uid",ms.getUid());
                jb.put("ps",ms.getPs());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(CMD.equals(CMD_GET_FRIEND_LIST))
        {
            try {
                jb.put("cmd",CMD);
                jb.put("uid",ms.getUid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // add_friend, ack_add_friend, control and ack_ask_control all send the same four fields
        // (cmd, uid, to_uid, message); only the cmd string differs.
        if(CMD.equals(CMD_ADD_FRIEND))
        {
            try {
                jb.put("cmd",CMD);
                jb.put("uid",ms.getUid());
                jb.put("to_uid",ms.getTo_Uid());
                jb.put("message",ms.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(CMD.equals(CMD_ACK_ADD_FRIEND))
        {
            try {
                jb.put("cmd",CMD);
                jb.put("uid",ms.getUid());
                jb.put("to_uid",ms.getTo_Uid());
                jb.put("message",ms.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(CMD.equals(CMD_CONTROL))
        {
            try {
                jb.put("cmd",CMD);
                jb.put("uid",ms.getUid());
                jb.put("to_uid",ms.getTo_Uid());
                jb.put("message",ms.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // ask_control and stop_control carry no message, only the two uids.
        if(CMD.equals(CMD_ASK_CONTROL))
        {
            try {
                jb.put("cmd",CMD);
                jb.put("uid",ms.getUid());
                jb.put("to_uid",ms.getTo_Uid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(CMD.equals(CMD_ACK_ASK_CONTROL))
        {
            try {
                jb.put("cmd",CMD);
                jb.put("uid",ms.getUid());
                jb.put("to_uid",ms.getTo_Uid());
                jb.put("message",ms.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(CMD.equals(CMD_STOP_CONTROL))
        {
            try {
                jb.put("cmd",CMD);
                jb.put("uid",ms.getUid());
                jb.put("to_uid",ms.getTo_Uid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Toy state goes under the key "stat", which differs from the key "toy_stat" used in the
        // friend-list reply.
        if(CMD.equals(CMD_TOY_STAT))
        {
            try {
                jb.put("cmd",CMD);
                jb.put("uid",ms.getUid());
                jb.put("stat",ms.getStatus());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(CMD.equals(CMD_LOGOUT))
        {
            try {
                jb.put("cmd",CMD);
                jb.put("uid",ms.getUid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jb.toString()+END;
    }
    /**
     * Runs on the reader thread during the first login and makes blocking HTTP calls, so no
     * further socket lines are read until it returns. It expects
     * {"ret":"1","num":n,"offline_message":[...]}. Queued friend requests and chats are replayed
     * through the same paths as live ones, and any exception abandons the remaining entries.
     */
    private void GetOfflineData()
    {
        Log.d("test","---------start GetOfflineData -------------------");
        try {
            // The uid is passed through Utils.encode before going into the query string, and the
            // password is sent as a form field of the POST.
            String url = ServerConfig.BASE + "/mobile_app/get_offline.php?uid="+ Utils.encode(me.getuserUid());
            Response response = OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("password", me.getuserPassword())
                    .build()
                    .execute();
            String data = response.body().string();
            if(data.length()>0) {
                JSONObject jb=new JSONObject(data);
                String ret=jb.getString("ret");
                if(ret.equals("1"))
                {
                    int num=jb.getInt("num");
                    if(num>0)
                    {
                        if(jb.getString("offline_message")!=null)
                        {
                            JSONArray ja=jb.getJSONArray("offline_message");
                            int N=ja.length();
                            for(int i=0;i<N;i++)
                            {
                                JSONObject jo=ja.getJSONObject(i);
                                String CMD=jo.getString("cmd");
                                // An offline friend request is appended to askUsers with the
                                // sender's photo, which is fetched by a separate blocking GET. It
                                // raises a notification, but unlike the live path it sends no
                                // ACTION_ASK_ADD_FRIEND broadcast; ACTION_LOGIN_SUCCESS follows
                                // once this method returns.
                                if(CMD.equals(CMD_ADD_FRIEND))
                                {
                                    String from_Uid=jo.getString("from_uid");
                                    String add_message=jo.getString("message");

                                    if(from_Uid!=null) {
                                        if(from_Uid.length()>0) {

                                            Response photo_response = OkHttpUtils
                                                    .get()
                                                    .url(ServerConfig.BASE + "/mobile_app/get_photo.php?uid=" + from_Uid)
                                                    .build()
                                                    .execute();
                                            String photos = photo_response.body().string();
                                            String photo=null;
                                            // A photo reply that is not JSON, or that lacks "ret"
                                            // or "photo", is ignored and the request is kept with
                                            // a null photo.
                                            try {
                                                JSONObject phb = new JSONObject(photos);
                                                String ret_p = phb.getString("ret");
                                                if (ret_p.equals("1")) {
                                                    photo = phb.getString("photo");
                                                }
                                            } catch (JSONException e) {

                                            }

                                            AskUser friend=new AskUser(from_Uid,add_message,photo);
                                            askUsers.add(friend);
                                            sendNotification(getString(R.string.fadd_str),from_Uid+" "+getString(R.string.whoadd_str));
                                        }
                                    }
                                }else if(CMD.equals(CMD_CHAT))
                                {
                                    // 0 means "no local id number". The scan below matches the
                                    // sender's uid against UserIdList and takes the first match,
                                    // so an unknown sender stays 0 and its message is dropped
                                    // without a notification.
                                    int user_idNO=0;
                                    String from_Uid=jo.getString("from_uid");

                                    int my_idno=me.getuserIdNo();
                                    String msg=jo.getString("message");
                                    String msg_type=jo.getString("message_type");

                                    int listSize=MyApplication.getInstance().UserIdList.size();
                                    UserID um;
                                    for(int u=0;u<listSize;u++)
                                    {
                                        um=MyApplication.getInstance().UserIdList.get(u);

                                        if(from_Uid.equals(um.getuserUid()))
                                        {
                                            user_idNO=Integer.parseInt(um.getuserIdNo());
                                            break;
                                        }
                                    }
                                    if(user_idNO!=0)
                                    {
                                        // Types map to the receiver calls as follows: text is
                                        // wrapped as {"type":0,"data":msg} and passed to
                                        // onReceiveText; pic, sound and vibrate go to
                                        // onReceiveFile with codes 1, 2 and 3. A video message
                                        // matches no call and only produces the notification.
                                        if(msg_type.equals("text"))
                                        {
                                            JSONObject jro=new JSONObject();
                                            jro.put("type",0);
                                            jro.put("data",msg);
                                            CommunicaionReceiver.getDefault().onReceiveText(user_idNO,my_idno,jro.toString());
                                        }
                                        if(msg_type.equals("pic"))
                                        {
                                            CommunicaionReceiver.getDefault().onReceiveFile(user_idNO,my_idno,"",msg,1);
                                        }
                                        if(msg_type.equals("sound"))
                                        {
                                            CommunicaionReceiver.getDefault().onReceiveFile(user_idNO,my_idno,"",msg,2);
                                        }
                                        if(msg_type.equals("video"))
                                        {
                                        }
                                        if(msg_type.equals("vibrate"))
                                        {
                                            CommunicaionReceiver.getDefault().onReceiveFile(user_idNO,my_idno,"",msg,3);
                                        }
                                        sendNotification(getString(R.string.new_str),from_Uid);
                                    }
                                }else if(CMD.equals(CMD_ACK_ADD_FRIEND))
                                {
                                }
                            }
                        }
                    }
                    Log.d("test","---------GetOfflineData  success");
                }
                Log.d("test","---------GetOfflineData  success");
            }
            Log.d("test","---------GetOfflineData  success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("test","---------GetOfflineData  fail");
        }
    }
    /**
     * Bound to the socket it was constructed with rather than to mSocket, so after a reconnect an
     * old reader keeps watching its own connection until that connection closes. Every failure
     * path ends the loop and closes the shared socket, which leaves recovery to the heartbeat.
     */
    private class ReadSocketThread extends Thread {
        private WeakReference<Socket> mWeakSocket;
        private boolean bRun = true;

        public ReadSocketThread(Socket socket) {
            mWeakSocket = new WeakReference<>(socket);
        }

        public boolean isRun() {
            return bRun;
        }

        private void releaseLastSocket(WeakReference<Socket> s) {
            try {
                if (s != null) {
                    if (!s.get().isClosed()) {
                        s.get().close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("test","---------releaseLastSocket");
            }
        }

        /**
         * Clearing the flag alone would not stop a thread blocked in readLine, so the socket is
         * closed as well, which makes the read throw or return. Setting the reference to null
         * makes a second call do nothing.
         */
        public void requestExit() {
            bRun = false;
            try {
                if (mWeakSocket != null) {
                    if (!mWeakSocket.get().isClosed())
                        mWeakSocket.get().close();

                    mWeakSocket = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * Used when the server closes the stream: it stops this reader, drops the shared socket
         * and stops the writer. The next heartbeat then finds no socket and starts a new
         * HandleThread.
         */
        public void Exit()
        {
            requestExit();
            closeSocket();

            if (thread != null) {
                thread.requestExit();
                thread = null;
            }
        }
        @Override
        public void run() {
            // If the socket has already been collected or cleared, the thread ends without reading
            // anything.
            Socket socket = mWeakSocket.get();
            if (null == socket) {
                return;
            }
            BufferedReader reader = null;
            String response="";

            Log.d("test","---------SocketreadStart");
            while (bRun) {
                try {
                    if (reader == null) reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // socket closed or input shut down: wait and poll again
                    if (socket.isClosed() || socket.isInputShutdown()) {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    response = reader.readLine();
                    // readLine returns null only at end of stream, meaning the server closed the
                    // connection. The continue re-checks bRun, which Exit has just cleared.
                    if (response == null) {
                        Log.d("test","---------read null");
                        Exit();
                        continue;
                    }

                    // One line is one frame. A malformed line or a missing "cmd" throws into the
                    // catch at the bottom, which ends this reader.
                    JSONObject jb=new JSONObject(response);
                    String CMD=jb.getString("cmd");
                    // With "res" equal to "1", the friend-list request and then the toy-state
                    // update are queued in that order. Otherwise the failure is broadcast and the
                    // reader, socket and writer are all stopped. A heartbeat that is still pending
                    // will then find no socket and start a fresh connect and login.
                    if(CMD.equals(CMD_LOGIN))//登录账号确认应答
                    {
                        String ret=jb.getString("res");
                        if(ret.equals("1"))
                        {
                            me.setuserOnline("1");
                            GetFriendList();
                            UpdateToyStat();
                        }else
                        {
                            me.setuserOnline("0");
                            noticeUploadList(ACTION_LOGIN_FAID);
                            requestExit();
                            closeSocket();
                            if (thread != null) {
                                thread.requestExit();
                                thread = null;
                            }
                        }
                    }else if(CMD.equals(CMD_GET_FRIEND_LIST))
                    {
                        Log.d("test","---------start jiexi GetFriendList: "+response);

                        String ret=jb.getString("res");
                        if(ret.equals("1"))
                        {
                            // "f" is an object keyed by friend uid. Each value is read with
                            // getString and parsed again, so it may arrive either as a nested
                            // object or as a JSON string holding one. Each friend needs "stat",
                            // "online" and "toy_stat", or the whole frame fails.
                            int num=jb.getInt("num");
                            if (num>=0) {
                                if (jb.getString("f") != null) {
                                    users.clear();
                                    JSONObject fr = jb.getJSONObject("f");
                                    Iterator<String> keys = fr.keys();

                                    while (keys.hasNext()) {
                                      String user_uid_value = keys.next();
                                      JSONObject ff= new JSONObject(fr.getString(user_uid_value));

                                      String user_stat_value=ff.getString("stat");

                                      String user_online_value=ff.getString("online");
                                      String user_toy_value=ff.getString("toy_stat");
                                      int use_IdNo=0;

                                      // Only friends with stat "1" get a local id number and an
                                      // entry in users. Any other stat is skipped completely, so
                                      // that friend is missing from the refreshed list.
                                      if(user_stat_value.equals("1"))
                                      {
                                            // Known friends are matched by the MD5 of their uid
                                            // against UserIdList. A friend seen for the first time
                                            // gets the stored counter plus one, and the counter
                                            // advances. For example, with the counter at 5, two
                                            // new friends get 6 and 7 and the counter is saved as
                                            // 7.
                                            String md5=MD5.encodeByMD5(user_uid_value);

                                            int listSize=MyApplication.getInstance().UserIdList.size();
                                            boolean exists=false;
                                            if(listSize>0)
                                            {
                                                UserID um;
                                                for(int i=0;i<listSize;i++)
                                                {
                                                    um=MyApplication.getInstance().UserIdList.get(i);

                                                    if(md5.equals(um.getuserMd5()))
                                                    {
                                                        exists=true;
                                                        use_IdNo=Integer.parseInt(um.getuserIdNo());
                                                        break;
                                                    }
                                                }
                                                if(! exists)//不存在
                                                {
                                                    int user_idNo_value=me.getuserNum()+1;
                                                    me.setuserNum(user_idNo_value);
                                                    use_IdNo=user_idNo_value;
                                                    UserID mu=new UserID(user_uid_value,md5,String.valueOf(user_idNo_value));
                                                    MyApplication.getInstance().UserIdList.add(mu);
                                                }
                                            }else {
                                                int user_idNo_value = me.getuserNum() + 1;
                                                me.setuserNum(user_idNo_value);
                                                use_IdNo=user_idNo_value;
                                                UserID mu=new UserID(user_uid_value,md5,String.valueOf(user_idNo_value));
                                                MyApplication.getInstance().UserIdList.add(mu);
                                            }

                                            String photo_value=null;

                                        // A blocking GET for each kept friend, run on this reader
                                        // thread; a list of ten friends means ten requests before
                                        // the next socket line is read.
                                        Response photo_response = OkHttpUtils
                                                .get()
                                                .url(ServerConfig.BASE + "/mobile_app/get_photo.php?uid=" + user_uid_value)
                                                .build()
                                                .execute();
                                        String photos = photo_response.body().string();
                                        try {

                                            JSONObject phb = new JSONObject(photos);
                                            String ret_p = phb.getString("ret");
                                            if (ret_p.equals("1")) {
                                                photo_value = phb.getString("photo");
                                            }
                                        } catch (JSONException e) {
                                        }
                                        User friend = new User(user_uid_value, user_stat_value, user_toy_value, user_online_value, null,photo_value,use_IdNo);
                                        users.add(friend);
                                        }
                                    }
                                    // Only after the whole list is rebuilt are the event posted,
                                    // the id table written to its file and the broadcast sent, so
                                    // listeners never see a half-filled list.
                                    EventBus.getDefault().post(new RefreshUserStat(users));
                                    UserIdNoUtils.WriteUserIdNo(MyApplication.getInstance().PATH,MyApplication.getInstance().UserPATH,MyApplication.getInstance().UserIdList);
                                    noticeUploadList(ACTION_GET_FRIEND_LIST);
                                }
                            }

                            // The account and both counters are saved on every successful reply,
                            // even when num is negative, so the id numbering carries on across
                            // restarts of the service.
                            SharedPreferences prefs = getSharedPreferences(SET_UID, MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("UID", me.getuserUid());
                            editor.putString("PASS", me.getuserPassword());
                            editor.putString("EMAIL", me.getuserEmail());
                            editor.putInt("IDNO", me.getuserIdNo());
                            editor.putInt("NUM", me.getuserNum());
                            editor.commit();
                            Log.d("test","---------GetFriendList  success");
                            // First pass only. Offline messages are replayed before
                            // ACTION_LOGIN_SUCCESS goes out, and the header refresh uses the saved
                            // imagePath, which is empty if none was stored.
                            if(IS_FRIST_LOGIN) {
                                GetOfflineData();

                                noticeUploadList(ACTION_LOGIN_SUCCESS);
                                IS_FRIST_LOGIN=false;

                                String imagePath= SPUtil.getStringValue(getApplicationContext(), "imagePath","");
                                EventBus.getDefault().post(new RefreshHead(imagePath));
                            }else
                            {
                                Log.d("test","---------notnotnotnotnotnotnotnot GetOfflineData --------");
                            }
                        }else
                        {
                            Log.d("test","---------GetFriendList  fail");
                        }
                    }else if(CMD.equals(CMD_LOGOUT))
                    {
                        String ret=jb.getString("res");//退出登录结果.
                        Log.d("TAG", "-----退出登录----"+ret);
                        // Only "1" marks `me` offline. A failed logout leaves the online state as
                        // it was and just reports the failure by broadcast.
                        if(ret.equals("1"))
                        {
                            me.setuserOnline("0");
                            noticeUploadList(ACTION_LOGOUT_SUCCESS);
                        }else
                        {
                            noticeUploadList(ACTION_LOGOUT_FAID);
                        }
                    }else if(CMD.equals(CMD_NOTICE))
                    {
                        // The notice frame's content is only logged; its arrival alone triggers a
                        // new friend-list request.
                        Log.d("test","---------CMD_NOTICE");
                        Log.d("test","recv: "+response);
                        GetFriendList();
                    }else if(CMD.equals(CMD_CHAT))
                    {
                        // The lookup works as in the offline path, but here the notification is
                        // raised even when the sender has no local id number and the message
                        // itself is dropped.
                        int user_idNO=0;
                        String from_Uid=jb.getString("from_uid");

                        int my_idno=me.getuserIdNo();
                        String msg=jb.getString("message");
                        String msg_type=jb.getString("message_type");

                        int listSize=MyApplication.getInstance().UserIdList.size();
                        UserID um;
                        for(int u=0;u<listSize;u++)
                        {
                            um=MyApplication.getInstance().UserIdList.get(u);

                            if(from_Uid.equals(um.getuserUid()))
                            {
                                user_idNO=Integer.parseInt(um.getuserIdNo());
                                break;
                            }
                        }
                        if(user_idNO!=0)
                        {
                            if(msg_type.equals("text"))
                            {
                                JSONObject jro=new JSONObject();
                                jro.put("type",0);
                                jro.put("data",msg);
                                CommunicaionReceiver.getDefault().onReceiveText(user_idNO,my_idno,jro.toString());
                            }
                            if(msg_type.equals("pic"))
                            {
                                CommunicaionReceiver.getDefault().onReceiveFile(user_idNO,my_idno,"",msg,1);
                            }
                            if(msg_type.equals("sound"))
                            {
                                CommunicaionReceiver.getDefault().onReceiveFile(user_idNO,my_idno,"",msg,2);
                            }
                            if(msg_type.equals("video"))
                            {
                            }
                            if(msg_type.equals("vibrate"))
                            {
                                CommunicaionReceiver.getDefault().onReceiveFile(user_idNO,my_idno,"",msg,3);
                            }
                        }
                        sendNotification(getString(R.string.new_str),from_Uid);
                    }else if(CMD.equals(CMD_ACK_ADD_FRIEND))
                    {
                        //收到添加了好友的应答
                        String from_uid=jb.getString("from_uid");
                        String result=jb.getString("message");
                        // Only an accepted request ("1") with a non-empty sender triggers a
                        // friend-list refresh; any other answer is ignored.
                        if(result.equals("1"))//表示同意，重新请求一次好友列表
                        {
                            if(from_uid!=null) {
                                if (from_uid.length() > 0) {
                                    //更新用户列表
                                    GetFriendList();
                                }
                            }
                        }
                    }else if(CMD.equals(CMD_CONTROL))
                    {
                        // The server's control string is converted by RateUtils.getToControl and
                        // forwarded to the ACTION_SEND receiver only while BluetoothService
                        // reports a connected state. Otherwise it is dropped, with no queueing or
                        // retry.
                        String control_data=jb.getString("message");

                        Log.d("TAG", "控制数据："+ RateUtils.getToControl(control_data));
                        if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                            noticeUploadList("com.xtkj.ble.dolp.ACTION_SEND", "STR", RateUtils.getToControl(control_data));
                        }
                    }else if(CMD.equals(CMD_STOP_CONTROL))
                    {
                        //停止了控制数据.
                       String from_uid=jb.getString("from_uid");
                       // The StopControl event and a local "Vibrate:0;" go out at once. After 500
                       // ms a second thread queues the same stop frame to the sender at the head
                       // of the queue and repeats the local stop, this time without checking the
                       // Bluetooth state.
                       EventBus.getDefault().post(new StopControl(from_uid));

                       if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                           noticeUploadList("com.xtkj.ble.dolp.ACTION_SEND", "STR", "Vibrate:0;");
                       }

                      new Thread(new Runnable() {
                          @Override
                          public void run() {
                              try {
                                  Thread.sleep(500);
                              } catch (InterruptedException e) {
                              }
                              SendStopTo(from_uid);
                              noticeUploadList("com.xtkj.ble.dolp.ACTION_SEND", "STR", "Vibrate:0;");
                          }
                      }).start();
                    }else if(CMD.equals(CMD_ACK_ASK_CONTROL))
                    {
                        String from_uid=jb.getString("from_uid");
                        String res=jb.getString("message");

                        // The sender, its answer and the user's own uid are passed on in
                        // AckAskControl. This thread does no further handling.
                        EventBus.getDefault().post(new AckAskControl(from_uid,res,UploadFileService.me.getuserUid()));
                    }else if(CMD.equals(CMD_ASK_CONTROL))
                    {
                         String from_uid=jb.getString("from_uid");
                         // Incoming control requests are only posted as events; whatever answers
                         // them does so by queueing messages through ACTION_MSG.
                         EventBus.getDefault().post(new AskControl(from_uid,UploadFileService.me.getuserUid()));
                    }else if(CMD.equals(CMD_ADD_FRIEND))
                    {
                        //有人想加您为好友，同意或者拒绝
                        String fromUid=jb.getString("from_uid");
                        String message_value=jb.getString("message");

                        String photo_value=null;

                        if(fromUid!=null) {
                            if(fromUid.length()>0) {

                                Response photo_response = OkHttpUtils
                                        .get()
                                        .url(ServerConfig.BASE + "/mobile_app/get_photo.php?uid=" + fromUid)
                                        .build()
                                        .execute();
                                String photos = photo_response.body().string();
                                try {

                                    JSONObject phb = new JSONObject(photos);
                                    String ret_p = phb.getString("ret");
                                    if (ret_p.equals("1")) {
                                        photo_value = phb.getString("photo");
                                    }
                                } catch (JSONException e) {
                                }

                                AskUser friend = new AskUser(fromUid,message_value,photo_value);

                                askUsers.add(0,friend);
                                noticeUploadList(ACTION_ASK_ADD_FRIEND);
                            }
                        }

                        sendNotification(getString(R.string.fadd_str),fromUid+" "+getString(R.string.whoadd_str));
                    }else if(CMD.equals(CMD_TOY_STAT))
                    {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("test","---------SocketreadExit");
                    requestExit();
                    closeSocket();
                }
            }
        }
    }

    /**
     * The single consumer of `data`. It connects first and, only once a connection exists, takes
     * messages from the head one at a time, writing them in queue order.
     */
    private class HandleThread extends Thread {
        private iMessage cache = null;
        private boolean bRun = true;

        public boolean isRun() {
            return bRun;
        }

        /**
         * The writer may be parked in data.wait(), so the notify is needed to let it see the
         * cleared flag and leave.
         */
        public void requestExit() {
            bRun = false;
            synchronized (data) {
                data.notify();
            }
        }

        /**
         * Returns false without writing when there is no socket or it is closed or shut for
         * output. A new autoflushing PrintWriter wraps the stream on each call, so nothing stays
         * buffered between sends.
         */
        public boolean sendMsg(String writeStr) {
            try {
                if (mSocket != null && mSocket.get() != null) {
                    Socket soc = mSocket.get();
                    if (soc.isClosed() || soc.isOutputShutdown()) {
                        Log.d("test","---------soc.isClosed()-----");
                        return false;
                    }

                    PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(soc.getOutputStream())), true);
                    pw.println(writeStr);
                    Log.d("test","---------sendMsg-----");
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("test","---------sendMsgIOException");
                return false;
            }
        }

        @Override
        public void run() {
            // The counter is incremented before the check, so attempts happen at counts 1, 2 and
            // 3, each failure followed by a one-second sleep, and the fourth pass breaks out. If
            // all three fail, the thread returns after about three seconds having broadcast
            // ACTION_LOGIN_FAID, without sending a login or scheduling a heartbeat.
            int connectTimes = 0;

            while (true) {
                try {
                    connectTimes++;
                    if (connectTimes > 3) {
                        break;
                    }
                    if (SocketClient(HOST,PORT)) {
                        Log.d("test","---------SocketClientsucess");
                        break;
                    }
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if(connectTimes>3)
            {
                bRun=false;
                Log.d("test","---------SocketClientfail");
                noticeUploadList(ACTION_LOGIN_FAID);
                return;
            }
            // The login goes to the head of the queue after the connect, so it is written before
            // anything queued earlier, even messages that arrived while disconnected.
            login(true);
            Log.d("test","---------SocketwriteStart");
            while (bRun) {
                synchronized (data) {
                    // An empty queue parks the thread until a producer or requestExit notifies it.
                    // The continue then re-checks bRun and the size, which also covers wakeups
                    // that leave the queue empty.
                    if (data.size() <= 0) {
                        try {
                            data.wait();
                        } catch (Exception e) {
                        }
                        continue;
                    }
                    // The head is only peeked under the lock. The write happens outside it, so
                    // producers are not blocked while network I/O runs.
                    cache = data.get(0);
                }
                if (cache != null) {
                    boolean isSend = sendMsg(preSend(cache));

                    if (isSend) {
                        synchronized (data) {
                            try {
                                // The sent item itself: another thread may have put one before it.
                                data.remove(cache);
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // A failed write leaves the item at the head and retries it after a
                        // second. Nothing behind it is sent until the socket works again, and the
                        // heartbeat's reconnect replaces this thread in the meantime.
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    cache = null;
                }
            }
            Log.d("test","---------SocketwriteExit");
        }
    }
}
