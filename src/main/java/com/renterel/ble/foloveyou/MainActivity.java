/*
 * Hosts the app's main screen, keeps the Bluetooth toy link and the account session in step with
 * the UI, and sets up in-app calling. initView loads MainFragment as the root and applies
 * system-bar insets. initData starts BluetoothService, registers UploadList for the app's
 * connection and login broadcasts, and installs an online-status observer that sets up video
 * calling once the IM client logs in. Each onStart runs a store billing check whose results go
 * into static flags on Home_Fragment_Discover, the same kind of shared static state that
 * BluetoothService and UploadFileService expose here. onDestroy undoes the receiver and observer
 * registrations, tells a connected toy to stop vibrating, deletes two vibration files, stops both
 * services and releases BleManager.
 */
package com.renterel.ble.foloveyou;

import android.bluetooth.BluetoothProfile;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.BillingClient;
import com.clj.fastble.BleManager;
import com.netease.nim.uikit.bean.iMessage;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.NimLog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avsignalling.constant.ChannelType;
import com.netease.yunxin.nertc.model.ProfileManager;
import com.netease.yunxin.nertc.nertcvideocall.model.NERTCVideoCall;
import com.netease.yunxin.nertc.nertcvideocall.model.UIService;
import com.netease.yunxin.nertc.nertcvideocall.model.VideoCallOptions;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.UIServiceManager;
import com.netease.yunxin.nertc.nertcvideocall.utils.CallParams;
import com.netease.yunxin.nertc.ui.NERTCVideoCallActivity;
import com.netease.yunxin.nertc.ui.team.TeamG2Activity;
import com.renterel.ble.foloveyou.constant.AppConfig;
import com.renterel.ble.foloveyou.event.RefreshHead;
import com.renterel.ble.foloveyou.manager.GoogleBillingManager;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.service.UploadFileService;
import com.renterel.ble.foloveyou.tool.CommLoading;
import com.renterel.ble.foloveyou.tool.GoogleBillHelper;
import com.renterel.ble.foloveyou.ui.activity.BaseActivity;
import com.renterel.ble.foloveyou.ui.activity.LoginActivity;
import com.renterel.ble.foloveyou.ui.fragment.Home_Fragment_Discover;
import com.renterel.ble.foloveyou.ui.fragment.Home_Fragment_Tab1;
import com.renterel.ble.foloveyou.ui.fragment.MainFragment;
import com.yhao.floatwindow.FloatWindow;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single host activity for the fragment tree. Its own state is the receiver, the online-status
 * observer, the billing helper and the back-press timestamp; everything else it reads or writes
 * lives in static fields of other classes.
 */
public class MainActivity extends BaseActivity {


    private  long clickTime = 0;

    /**
     * One helper per activity, shared by the product-detail query and the purchase check in
     * onStart, so both callbacks go through the same instance.
     */
    private GoogleBillHelper billProxy = new GoogleBillHelper();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // When the activity is recreated, the fragment manager may already hold a MainFragment, so
        // the check stops a second root fragment from being stacked on top of it.
        if (findFragment(MainFragment.class) == null) {
            loadRootFragment(R.id.content, MainFragment.newInstance());
        }



        // The top padding stays 0 while left, right and bottom take the system-bar insets. A 48px
        // navigation bar, for example, becomes 48px of bottom padding, and the content still
        // extends up under the status bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Apply the insets as padding to the view. Here, set all the dimensions
            // as appropriate to your layout. You can also update the view's margin if
            // more appropriate.
            v.setPadding(insets.left, 0, insets.right, insets.bottom);

            // Return the windowInsets so that any associated listeners can also process
            // the windowInsets.
            return windowInsets;
        });

    }

    @Override
    protected void initData() {


        // From Android 8 (API 26) the service is started as a foreground service, which requires
        // BluetoothService to promote itself to the foreground soon after it starts; older
        // versions use a plain start. A refused start is only printed, so the rest of initData
        // still runs.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, BluetoothService.class));
            } else {
                startService(new Intent(this, BluetoothService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        // RECEIVER_NOT_EXPORTED (before Android 13, a signature permission that only this app has)
        // keeps broadcasts from other apps away from UploadList. Each registration here is matched
        // by the unregisterReceiver call in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(UploadList, makeIntentFilter(), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(UploadList, makeIntentFilter(), getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }



        // Runs after the receiver is registered. It only installs the observer; the actual call
        // setup waits for the LOGINED status.
        initG2();
    }


    /**
     * Runs on every onStart, not once per activity. isTestingGooglePlay is raised before the
     * client is created and is lowered only inside the product-query callback. Other code can read
     * it to tell that a check is still in progress.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Home_Fragment_Discover.isTestingGooglePlay = true;
        GoogleBillingManager.getInstance().createClient(this, new GoogleBillingManager.GoogleBillingCreateResultCallback() {
            @Override
            public void onResult(int code, String message) {
                // The code passed to the client-creation callback is not examined here; the INAPP
                // product query is sent whatever that code is, and its response decides
                // availability.
                billProxy.onOnlyQuerySkuDetailsAsync(new GoogleBillHelper.GoogleBillingRequestCallBack() {
                    @Override
                    public void onResult(int code, String message) {

                        Log.i("MainActivity", "谷歌连接监测：" + message);
                        // Only BillingResponseCode.OK counts as available. Any other code leaves
                        // the flag false and skips the purchase checks below.
                        Home_Fragment_Discover.isGooglePlayAvailable = code == BillingClient.BillingResponseCode.OK;

                        if (Home_Fragment_Discover.isGooglePlayAvailable) {
                            Home_Fragment_Discover.checkPurchase(MainActivity.this);

                            // The purchase result comes back through onPurchaseCheck and is copied
                            // into isBuyAddFriend as it is, true or false. The onResult of this
                            // callback has no body, so nothing else from this check is used.
                            billProxy.checkIfPurchased("com.renterel.ble.foloveyou.social", new GoogleBillHelper.GoogleBillingRequestCallBack() {
                                @Override
                                public void onPurchaseCheck(boolean isPurchased) {
                                    Home_Fragment_Discover.isBuyAddFriend = isPurchased;
                                    Log.i("MainActivity", "检测到已经购买了好友功能");
                                }

                                @Override
                                public void onResult(int code, String message) {

                                }
                            });
                        }

                        // Runs in both branches. The purchase check started above reports through
                        // its own callback, so it can still be pending when the flag is lowered
                        // and the loading view is dismissed.
                        Home_Fragment_Discover.isTestingGooglePlay = false;
                        CommLoading.dismissLoading();
                    }

                    @Override
                    public void onPurchaseCheck(boolean isPurchase) {

                    }
                }, BillingClient.ProductType.INAPP, "com.renterel.ble.foloveyou.social");
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Teardown order matters here. The receiver and observer registered in initData are removed
     * first, then the toy, files, services and BLE manager are released. Each risky step sits in
     * its own try, so one failure does not skip the steps after it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(UploadList);
        // Passes the same observer instance that initG2 registered. If the observer already
        // removed itself on LOGINED, this is a second removal of the same object.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineObserver, false);
        try {
            // Both the window tagged "new" and the default window are destroyed. Any exception is
            // printed and does not stop the teardown.
            FloatWindow.destroy("new");
            FloatWindow.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stop command is broadcast only while BluetoothService reports STATE_CONNECTED. It
        // uses the same ACTION_SEND channel and "STR" extra as upMadaAndBattery, and it is sent
        // before the services are stopped further down.
        if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
            Intent stopIntent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
            stopIntent.putExtra("STR", "Vibrate:0;");
            sendBroadcast(stopIntent);
        }
        try {
            // vib1.txt and vib2.txt are removed in separate try blocks, so an error on the first
            // file does not keep the second from being deleted.
            File file = new File(AppConfig.getHeadFolderPath() + "/vib1.txt");
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            File file = new File(AppConfig.getHeadFolderPath() + "/vib2.txt");
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Both services are stopped before BleManager is torn down. disconnectAllDevice runs
            // before destroy so that connections are closed while the manager still exists.
            stopService(new Intent(this, BluetoothService.class));
            stopService(new Intent(this, UploadFileService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }

    /**
     * Delivered on the main thread; the body is empty, so RefreshHead events cause no change here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshHead event) {


    }
    /**
     * Dispatches on the action string. The GATT connect and disconnect actions, and
     * ACTION_DISCONNECT in the beacon case, share one fan-out: set the tab image (1 or 0),
     * broadcast ACTION_TOY_STAT with MY_TOY "1" or "0", and, if a user is known, broadcast a
     * toy_stat iMessage. Actions whose branch is empty, or that match no branch, are received and
     * have no effect.
     */
    private final BroadcastReceiver UploadList = new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.xtkj.ble.dolp.ACTION_GATT_CONNECTED".equals(action)) { //连接成功
                Home_Fragment_Tab1.newInstance().setImage(1);

                // Runs on its own thread with delays, so onReceive returns at once and the battery
                // and saved-setting commands go out shortly after the connection.
                upMadaAndBattery();

                Intent toyIntent = new Intent("com.xtkj.ble.dolp.ACTION_TOY_STAT");
                toyIntent.putExtra("MY_TOY", "1");
                sendBroadcast(toyIntent);

                // Without UploadFileService.me there is no user uid for the message. Only the
                // local ACTION_TOY_STAT broadcast goes out in that case.
                if (UploadFileService.me != null) {

                    // The iMessage travels as a Parcelable under "MSG", with cmd "toy_stat", the
                    // user's uid and status "1" for connected.
                    iMessage message = new iMessage();
                    message.setCmd("toy_stat");
                    message.setUid(UploadFileService.me.getuserUid());
                    message.setStatus("1");

                    Intent msgIntent = new Intent("com.xtkj.ble.dolp.ACTION_NEW_MSG");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("MSG", message);
                    msgIntent.putExtras(bundle);
                    sendBroadcast(msgIntent);
                }
            } else if ("com.xtkj.ble.dolp.ACTION_GATT_DISCONNECTED".equals(action)) {
                Home_Fragment_Tab1.newInstance().setImage(0);
                Intent toyIntent = new Intent("com.xtkj.ble.dolp.ACTION_TOY_STAT");
                toyIntent.putExtra("MY_TOY", "0");
                sendBroadcast(toyIntent);
                if (UploadFileService.me != null) {

                    iMessage message = new iMessage();
                    message.setCmd("toy_stat");
                    message.setUid(UploadFileService.me.getuserUid());
                    message.setStatus("0");
                    Intent msgIntent = new Intent("com.xtkj.ble.dolp.ACTION_NEW_MSG");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("MSG", message);
                    msgIntent.putExtras(bundle);
                    sendBroadcast(msgIntent);
                }
            } else if ("com.xtkj.ble.dolp.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

            } else if ("com.xtkj.ble.dolp.ACTION_DATA_AVAILABLE".equals(action)) {

            } else if ("com.xtkj.ble.dolp.FINISH".equals(action)) {

            } else if ("com.xtkj.ble.dolp.ACTION_LOGIN_FAID".equals(action)) {
                // NEW_TASK together with CLEAR_TASK empties the current task, so Back cannot
                // return to this screen. finish() also ends this activity, which runs the full
                // onDestroy teardown.
                Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);
                finish();
            } else if ("com.xtkj.ble.dolp.ACTION_LOGIN_SUCCESS".equals(action)) {

            } else if ("com.xtkj.ble.dolp.ACTION_DISCONNECT".equals(action)) {
                // Acts only when BluetoothService reports a beacon device. In any other case this
                // action is ignored here, and the GATT_DISCONNECTED branch carries the
                // connection-lost fan-out.
                if (BluetoothService.isBeaconDeviceConnect()) {
                    Log.i("DevLog", "假蓝牙设备断开连接");
                    Home_Fragment_Tab1.newInstance().setImage(0);
                    Intent toyIntent = new Intent("com.xtkj.ble.dolp.ACTION_TOY_STAT");
                    toyIntent.putExtra("MY_TOY", "0");
                    sendBroadcast(toyIntent);
                    if (UploadFileService.me != null) {

                        iMessage message = new iMessage();
                        message.setCmd("toy_stat");
                        message.setUid(UploadFileService.me.getuserUid());
                        message.setStatus("0");
                        Intent msgIntent = new Intent("com.xtkj.ble.dolp.ACTION_NEW_MSG");
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("MSG", message);
                        msgIntent.putExtras(bundle);
                        sendBroadcast(msgIntent);
                    }
                }
            }
        }
    };

    /**
     * Lists ten actions. An action checked in UploadList but missing here never reaches it, so the
     * filter and the receiver's branches have to be changed together.
     */
    private IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.xtkj.ble.dolp.FINISH");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_LOGIN_FAID");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_LOGIN_SUCCESS");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_DISCONNECT");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_ADD_FRIEN");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_NOT_ADD_FRIEN");
        return intentFilter;
    }


    /**
     * Sends two commands on the ACTION_SEND channel from a background thread. After 500 ms it
     * sends "Battery;", and 200 ms later it sends the saved MADA setting with ";" appended. Any
     * exception, including an interrupted sleep, is swallowed, which skips whichever sends have
     * not yet happened.
     */
    private void upMadaAndBattery() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    Intent batteryIntent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                    batteryIntent.putExtra("STR", "Battery;");
                    sendBroadcast(batteryIntent);
                    Thread.sleep(200);
                    SharedPreferences shared = getSharedPreferences("MADA", Context.MODE_PRIVATE);
                    // With nothing saved, the default "Mada:1|80" is used, so the command
                    // broadcast is "Mada:1|80;". The terminating ";" is added here and is not part
                    // of the stored value.
                    String str = shared.getString("MADA", "Mada:1|80");
                    Intent madaIntent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                    madaIntent.putExtra("STR", str + ";");
                    sendBroadcast(madaIntent);
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Time of the last Back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint, because any current time minus 0 is above 2000.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 两次点击返回键退出
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // For example, a press at t=10000 shows the toast and stores 10000. A press at 11500
            // gives a gap of 1500, which is 2000 or less, so the activity finishes. A press at
            // 12500 instead gives 2500, which shows the toast again and resets the time. Either
            // way the key is consumed by returning true.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.pressexitagain), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Kept in a field so that onDestroy can unregister the exact instance that initG2 registered.
     */
    private Observer<StatusCode> onlineObserver;

    /**
     * Video calling is set up only after the IM client reports LOGINED. The observer unregisters
     * itself on that first LOGINED event, so the setup below runs at most once per activity. If
     * getLoginInfo returns null at that point, the method returns with the observer already
     * removed, and nothing retries it. onDestroy removes an observer that is still waiting.
     */
    private void initG2() {
        // 监听在线状态
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineObserver = new Observer<StatusCode>() {
                                                                                // 初始化视频通话
                                                                                @Override
                                                                                public void onEvent(StatusCode statusCode) {

                                                                                    // Every status other than LOGINED is ignored, and
                                                                                    // the observer stays registered until one arrives.
                                                                                    if (statusCode == StatusCode.LOGINED) {
                                                                                        // Removed before any setup runs, so a later LOGINED
                                                                                        // event cannot set up calling a second time.
                                                                                        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(this, false);
                                                                                        LoginInfo loginInfo = MyApplication.getLoginInfo();
                                                                                        if (loginInfo == null) return;

                                                                                        final String account = loginInfo.getAccount();
                                                                                        final String token = loginInfo.getToken();

                                                                                        try {
                                                                                            // The app key is read from the manifest meta-data
                                                                                            // entry "com.netease.nim.appKey". If the package
                                                                                            // lookup fails, the catch at the end of the try
                                                                                            // skips all of the setup below. appKey is captured
                                                                                            // by the token-service lambda, so every checksum
                                                                                            // request uses the same value.
                                                                                            ApplicationInfo appInfo = getPackageManager().
                                                                                                    getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                                                                                            String appKey = appInfo.metaData.getString("com.netease.nim.appKey");

                                                                                            Log.d("TAG", "视频通话：" + appKey + "-----" + account);
                                                                                            // UIService maps both one-to-one audio and
                                                                                            // one-to-one video to NERTCVideoCallActivity and
                                                                                            // group calls to TeamG2Activity, and uses ico_logo
                                                                                            // for both notification icons.
                                                                                            NERTCVideoCall.sharedInstance().setupAppKey(getApplicationContext(), appKey, new VideoCallOptions(null, new UIService() {
                                                                                                @Override
                                                                                                public Class getOneToOneAudioChat() {
                                                                                                    return NERTCVideoCallActivity.class;
                                                                                                }

                                                                                                @Override
                                                                                                public Class getOneToOneVideoChat() {
                                                                                                    return NERTCVideoCallActivity.class;
                                                                                                }

                                                                                                @Override
                                                                                                public Class getGroupVideoChat() {
                                                                                                    return TeamG2Activity.class;
                                                                                                }

                                                                                                @Override
                                                                                                public int getNotificationIcon() {
                                                                                                    return R.drawable.ico_logo;
                                                                                                }

                                                                                                @Override
                                                                                                public int getNotificationSmallIcon() {
                                                                                                    return R.drawable.ico_logo;
                                                                                                }
                                                                                            }, ProfileManager.getInstance()));

                                                                                                // Uses the same IM account and token. Success,
                                                                                                // failure and exceptions are only logged, and the
                                                                                                // setup below continues whatever the outcome.
                                                                                                NERTCVideoCall.sharedInstance().login(account, token, new RequestCallback<LoginInfo>() {
                                                                                                    @Override
                                                                                                    public void onSuccess(LoginInfo loginInfo) {
                                                                                                        Log.d("TAG", "视频通话登录成功：" + loginInfo.getAccount());
                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onFailed(int code) {
                                                                                                        Log.d("TAG", "视频通话登录失败：" + code);
                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onException(Throwable throwable) {
                                                                                                        Log.d("TAG", "11视频通话登录失败：" + throwable.toString());
                                                                                                    }
                                                                                                });

                                                                                                // For each uid the call library asks about, a new
                                                                                                // thread fetches a checksum. The callback receives
                                                                                                // the checksum only for HTTP 200 with a JSON "code"
                                                                                                // of 200 and a non-empty "checksum"; every other
                                                                                                // path, exceptions included, ends in
                                                                                                // onSuccess(null). Because of the early return,
                                                                                                // exactly one callback is posted, always on the main
                                                                                                // thread.
                                                                                                NERTCVideoCall.sharedInstance().setTokenService(

                                                                                                        (uid, callback) -> {


                                                                                                            new Thread(() -> {
                                                                                                                try {
                                                                                                                    String checksumUrl = "https://nrtc.netease.im/demo/getChecksum.action";
                                                                                                                    // uid and appKey are appended without URL encoding.
                                                                                                                    // For uid 123 and app key "k" the request goes to
                                                                                                                    // ...getChecksum.action?uid=123&appkey=k, sent as a
                                                                                                                    // POST with an empty body.
                                                                                                                    String url = checksumUrl + "?uid=" + uid + "&appkey=" + appKey;
                                                                                                                    URL obj = new URL(url);
                                                                                                                    HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                                                                                                                    conn.setRequestMethod("POST");
                                                                                                                    // Connect and read are each capped at 6 s. A timeout
                                                                                                                    // throws, which is caught and leads to the null
                                                                                                                    // callback.
                                                                                                                    conn.setConnectTimeout(6000);
                                                                                                                    conn.setReadTimeout(6000);
                                                                                                                    int responseCode = conn.getResponseCode();
                                                                                                                    // Any status other than 200 skips reading the body
                                                                                                                    // and falls through to the null callback.
                                                                                                                    if (responseCode == HttpURLConnection.HTTP_OK) {
                                                                                                                        InputStream in = conn.getInputStream();
                                                                                                                        String stream = readFully(in);
                                                                                                                        Log.d("TAG", stream);
                                                                                                                        // An empty body, which readFully returns for a null
                                                                                                                        // stream, also ends in the null callback without any
                                                                                                                        // JSON parsing.
                                                                                                                        if (!TextUtils.isEmpty(stream)) {
                                                                                                                            JSONObject jsonObject = new JSONObject(stream);
                                                                                                                            int code = jsonObject.getInt("code");
                                                                                                                            if (code == 200) {
                                                                                                                                String checksum = jsonObject.getString("checksum");
                                                                                                                                if (!TextUtils.isEmpty(checksum)) {
                                                                                                                                    // The callback is posted to the main looper, so the
                                                                                                                                    // call library always receives it on the main thread
                                                                                                                                    // even though the request ran on a worker thread.
                                                                                                                                    new Handler(getMainLooper()).post(() -> {
                                                                                                                                        callback.onSuccess(checksum);
                                                                                                                                    });
                                                                                                                                    return;
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                } catch (Exception e) {
                                                                                                                    e.printStackTrace();
                                                                                                                }
                                                                                                                new Handler(getMainLooper()).post(() -> callback.onSuccess(null));
                                                                                                            }).start();
                                                                                                        });

                                                                                                //检测是否有未接来电
                                                                                                final Intent intent = getIntent();
                                                                                                // Handles a call-notification tap that launched this
                                                                                                // activity. It proceeds only when the flag extra is
                                                                                                // present and true. Both notification extras are
                                                                                                // then removed from the activity's intent, so the
                                                                                                // same intent object cannot open a second call
                                                                                                // screen if it is checked again.
                                                                                                final boolean received = intent.hasExtra("com.netease.yunxin.nertc.nertcvideocall.notification.flag");
                                                                                                NimLog.d("TAG", String.format("onNotificationClicked INVENT_NOTIFICATION_FLAG:%s", received));
                                                                                                if (received && intent.getBooleanExtra("com.netease.yunxin.nertc.nertcvideocall.notification.flag", false)) {
                                                                                                    Bundle extra = intent.getBundleExtra("com.netease.yunxin.nertc.nertcvideocall.notification.extra");
                                                                                                    intent.removeExtra("com.netease.yunxin.nertc.nertcvideocall.notification.flag");
                                                                                                    intent.removeExtra("com.netease.yunxin.nertc.nertcvideocall.notification.extra");

                                                                                                    final Intent receivedIntent = new Intent();
                                                                                                    // Every key in CallParams.CallParamKeys is copied
                                                                                                    // over as a string. A key the extra bundle lacks is
                                                                                                    // copied as a null string.
                                                                                                    for (String key : CallParams.CallParamKeys) {
                                                                                                        receivedIntent.putExtra(key, extra.getString(key));
                                                                                                    }
                                                                                                    final String callType = extra.getString("invent_call_type");
                                                                                                    final String channelType = extra.getString("invent_channel_type");
                                                                                                    NimLog.d("TAG", String.format("onNotificationClicked callType:%s channelType:%s", callType, channelType));
                                                                                                    // A callType of "1" selects the group screen.
                                                                                                    // Otherwise channelType is compared with
                                                                                                    // ChannelType.AUDIO's numeric value to choose
                                                                                                    // between audio and video.
                                                                                                    if (TextUtils.equals(String.valueOf(1), callType)) {
                                                                                                        receivedIntent.setClass(MainActivity.this, UIServiceManager.getInstance().getUiService().getGroupVideoChat());
                                                                                                        //群
                                                                                                        try {
                                                                                                            String invent_userIds = extra.getString("invent_userIds");
                                                                                                            // invent_userIds holds Base64 text that decodes to a
                                                                                                            // JSON array of ids. The caller's account is
                                                                                                            // appended after the array items, so a two-id array
                                                                                                            // yields a list of three. If decoding or parsing
                                                                                                            // fails, the error is logged and the call screen
                                                                                                            // still opens without an invent_userIds list.
                                                                                                            byte[] exbyte = Base64.decode(invent_userIds, Base64.DEFAULT);
                                                                                                            String decodeStr = new String(exbyte);
                                                                                                            JSONArray jsonArray = new JSONArray(decodeStr);
                                                                                                            ArrayList<String> mList = new ArrayList<>();
                                                                                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                                                                                String userId = jsonArray.getString(i);
                                                                                                                mList.add(userId);
                                                                                                            }
                                                                                                            mList.add(extra.getString("invent_fromAccountId"));
                                                                                                            receivedIntent.putExtra("invent_userIds", mList);
                                                                                                        } catch (Exception e) {
                                                                                                            e.printStackTrace();
                                                                                                            NimLog.e("TAG", "onNotificationClicked Exception:" + e);
                                                                                                        }
                                                                                                    } else {
                                                                                                        if (TextUtils.equals(String.valueOf(ChannelType.AUDIO.getValue()), channelType)) {
                                                                                                            //1v1音频
                                                                                                            receivedIntent.setClass(MainActivity.this, UIServiceManager.getInstance().getUiService().getOneToOneAudioChat());
                                                                                                        } else {
                                                                                                            //1v1视频
                                                                                                            receivedIntent.setClass(MainActivity.this, UIServiceManager.getInstance().getUiService().getOneToOneVideoChat());
                                                                                                        }
                                                                                                    }
                                                                                                    // Every branch marks the intent as a received call
                                                                                                    // and starts the chosen screen.
                                                                                                    receivedIntent.putExtra("invent_call_received", true);
                                                                                                    startActivity(receivedIntent);
                                                                                                }

                                                                                        } catch (PackageManager.NameNotFoundException e) {
                                                                                            e.printStackTrace();
                                                                                            Log.d("TAG", "666666视频通话登录失败：" + e.toString());
                                                                                        }

                                                                                    }
                                                                                }
                                                                            },
                true);
    }


    /**
     * Reads the whole stream into memory in 1024-byte chunks until read returns -1. A zero-length
     * read keeps the loop going. The bytes are turned into a string with
     * ByteArrayOutputStream.toString, which uses the platform default charset. A null stream
     * returns an empty string. The finally block closes the buffered wrapper on both success and
     * error, and that also closes the stream underneath.
     */
    private String readFully(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        BufferedInputStream bin = new BufferedInputStream(in);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = bin.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
            }
            return out.toString();
        } finally {
            bin.close();
        }
    }



}
