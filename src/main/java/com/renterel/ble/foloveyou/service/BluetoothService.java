/*
 * Keeps a link to one selected device and relays commands to it in one of two ways: a GATT
 * connection with notify and write through BleManager, or, for devices that Utils.isAiDou accepts,
 * short bursts of BLE advertisements whose manufacturer data carries a command code and two target
 * bytes taken from beaconString. Requests arrive as local broadcasts handled by UploadReceiver:
 * ACTION_CONNECT and ACTION_DISCONNECT switch the link, and ACTION_SEND carries a command string
 * that becomes a GATT write or an advertising burst. Link state, battery level and the current
 * device live in static fields that the static helpers and the public getters read, so they are
 * shared across the process rather than owned by one service instance. A Timer polls the battery
 * every 5 s over GATT, and replies parsed in the notify callbacks are re-broadcast as
 * ACTION_DATA_AVAILABLE. onCreate must run before anything else, since it registers the receiver,
 * starts the poll and puts the service in the foreground.
 */
package com.renterel.ble.foloveyou.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.constant.SampleGattAttributes;
import com.renterel.ble.foloveyou.util.SPUtils;
import com.renterel.ble.foloveyou.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Runs as a started service only: onBind returns null, so callers drive it through the broadcasts
 * registered in onCreate and through its public static fields and methods.
 */
public class BluetoothService extends Service {

    /**
     * Two GATT layouts are recognised; onConnectSuccess compares every discovered service with
     * UUID_SERVICE and UUID_SERVICE_2 to choose which notify and write characteristics to use.
     */
    private static final UUID UUID_SERVICE = UUID.fromString(SampleGattAttributes.YJ_BLE_Service);
    private static final UUID UUID_READ_WRITE = UUID.fromString(SampleGattAttributes.YJ_BLE_READ_WRITE);
    private static final UUID UUID_NOTIFY = UUID.fromString(SampleGattAttributes.YJ_BLE_NOTIFY);

    private static final UUID UUID_SERVICE_2 = UUID.fromString(SampleGattAttributes.YJ_BLE_Service_2);
    private static final UUID UUID_READ_WRITE_2 = UUID.fromString(SampleGattAttributes.YJ_BLE_READ_WRITE_2);
    private static final UUID UUID_NOTIFY_2 = UUID.fromString(SampleGattAttributes.YJ_BLE_NOTIFY_2);

    public static final UUID UUID_TEST_0 = UUID.fromString("00000000-0000-0000-0000-000000000000");


    /**
     * Actions received by UploadReceiver are CONNECT, SEND, DISCONNECT, START, STOP and PAUSE_ADV;
     * GATT_CONNECTED, GATT_DISCONNECTED and DATA_AVAILABLE are sent by this service, and PAUSE_ADV
     * is also sent after each successful vibrate advertisement.
     */
    public static final String ACTION_CONNECT = "com.xtkj.ble.dolp.ACTION_CONNECT";
    public static final String ACTION_DATA_AVAILABLE = "com.xtkj.ble.dolp.ACTION_DATA_AVAILABLE";
    public static final String ACTION_DISCONNECT = "com.xtkj.ble.dolp.ACTION_DISCONNECT";
    public static final String ACTION_GATT_CONNECTED = "com.xtkj.ble.dolp.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.xtkj.ble.dolp.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.xtkj.ble.dolp.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_SEND = "com.xtkj.ble.dolp.ACTION_SEND";//发送
    public static final String ACTION_START = "com.xtkj.ble.dolp.ACTION_START";
    public static final String ACTION_STOP = "com.xtkj.ble.dolp.ACTION_STOP";//停止
    public static final String ACTION_PAUSE_ADV = "com.xtkj.ble.dolp.ACTION_PAUSE_ADV";
    public static final String ACTION_FINISH = "com.xtkj.ble.dolp.FINISH";//结束
    /**
     * Key of the String extra that carries the battery percentage in ACTION_DATA_AVAILABLE
     * broadcasts.
     */
    public static final String EXTRA_DATA = "com.xtkj.ble.dolp.EXTRA_DATA";


    // 是否当前广播中
    private static boolean isAdvertisingNow = false;

    /**
     * Set when ACTION_CONNECT arrives while a passive-drop retry is pending; the next
     * onConnectFail consumes it by clearing it and returning without retrying, changing state or
     * broadcasting.
     */
    public static boolean overReConnecting = false;
    /**
     * True while ACTION_CONNECT is replacing an existing or dropped link. While set, neither
     * onDisConnected nor a final onConnectFail broadcasts ACTION_GATT_DISCONNECTED; a successful
     * notify subscription or a beacon connect clears it.
     */
    public static boolean isUserChargeConnect = false;
    /**
     * Battery level, -1 until known. The notify parsers store it only when it lies in 0..100;
     * connectBeaconDevice stores whatever Utils derives from beaconString.
     */
    public static int sb_power = -1;//当前蓝牙电量

    /**
     * Cached lazily by the startAdvertising helpers; the mode, light and power-off threads use
     * this cached object, while the vibrate, connect and disconnect paths ask the adapter for the
     * advertiser on every send.
     */
    private static BluetoothLeAdvertiser mBluetoothAdvertiser;

    /**
     * Values held in mConnectionState.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    /**
     * volatile because the Timer thread reads it while the main thread and the static helpers
     * write it.
     */
    public static volatile int mConnectionState = STATE_DISCONNECTED;

    /**
     * Follows the link: true after a notify subscription succeeds or a beacon connect starts,
     * false on ACTION_DISCONNECT, a failed connect or any disconnect callback.
     */
    public static boolean led_flag = false;


    // 当前震动值 0-20
    private static int _currVibrate = 0;

    /**
     * Replaced by the parcel of every ACTION_CONNECT and ACTION_DISCONNECT and by each successful
     * notify subscription; writeData and the isAiDou checks act on whichever device was stored
     * last.
     */
    private static BleDevice mBleDevice;//连接的蓝牙设备对象
    /**
     * Static and set to false after the first successful connect, so
     * UploadFileService.me.setled_flag(true) is called at most once per process from the connect
     * paths of this class.
     */
    public static boolean is_frist = true;//是否第一次走完开始进程

    /**
     * Start on the second layout; onConnectSuccess overwrites all three when it finds a known
     * service, and writeData and stopNotify use whatever values are set at the time.
     */
    private String notifyUuid = SampleGattAttributes.YJ_BLE_NOTIFY_2;
    private String writeUuid = SampleGattAttributes.YJ_BLE_READ_WRITE_2;
    private String serviceUuid = SampleGattAttributes.YJ_BLE_Service_2;

    // 内部方法使用的Handler
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    // The reconnect loop's own Handler, so onDestroy can drop its pending attempts alone.
    private Handler reconnectHandler = new Handler(Looper.getMainLooper());
    // 是否断开了，或者不在连接中
    private boolean isDis = false;

    /**
     * Counts passive-drop reconnect attempts; onConnectFail stops retrying at 2000.
     */
    private int reconnectCount = 0;


    // 上次震动广播的时间
    private long lastTimestamps = 0;
    /**
     * Supplies the two target bytes for every beacon packet and, in connectBeaconDevice, the
     * battery value; an empty string makes connectBeaconDevice and disconnectBeaconDevice report
     * failure to their callback instead of advertising.
     */
    public static String beaconString = "";

    // 重发次数
    private static int resendCount = 0;

    // 连接管理API
    private BroadcastReceiver UploadReceiver = new BroadcastReceiver() {
        // Runs on the main thread, since the receiver is registered without a Handler. The STR
        // extra is read for every action but only ACTION_SEND uses it; START, STOP and PAUSE_ADV
        // fall through to empty branches.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String str = intent.getStringExtra("STR");
            // Connect request: any current link is torn down first, then after 1 s the device from
            // the "ble" parcel is connected, either by GATT or by advertising.
            if (action.equals(ACTION_CONNECT)) {
                try {
                    // The old link is closed actively, so onDisConnected schedules no reconnect,
                    // and isUserChargeConnect keeps it from broadcasting ACTION_GATT_DISCONNECTED
                    // for this switch.
                    if (BleManager.getInstance().isConnected(mBleDevice)) {
                        BleManager.getInstance().disconnect(mBleDevice);
                        BleManager.getInstance().stopNotify(mBleDevice, serviceUuid, notifyUuid);
                        isUserChargeConnect = true;
                        isDis = false;
                        reconnectCount = 0;
                    } else {
                        // Not connected but a passive-drop retry is pending: overReConnecting
                        // makes the next failed attempt return quietly, and clearing isDis makes
                        // later failures stop retrying.
                        if (isDis) {
                            overReConnecting = true;
                            isUserChargeConnect = true;
                            isDis = false;
                            reconnectCount = 0;
                        }
                    }

                    // The class loader must be set before getParcelable so the BleDevice class can
                    // be unparceled; a missing extras bundle throws and lands in the catch below,
                    // leaving mBleDevice unchanged.
                    Bundle bundle = intent.getExtras();
                    bundle.setClassLoader(getClass().getClassLoader());
                    mBleDevice = bundle.getParcelable("ble");

                    // The 1 s delay lets the disconnect started above finish before a new connect
                    // or beacon burst begins; both paths read mBleDevice as it stands when the
                    // runnable runs.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isDis = false;
                            reconnectCount = 0;

                            // Beacon devices have no GATT link, so the state is marked connected
                            // and announced at once, and connect packets are then advertised.
                            if (Utils.isAiDou(mBleDevice)) {
                                Log.i("WangWei", "iBeacon device no connect!");
                                mConnectionState = STATE_CONNECTED;
                                broadcastUpdate(ACTION_GATT_CONNECTED);
                                led_flag = true;
                                isDis = false;
                                reconnectCount = 0;
                                isUserChargeConnect = false;//正常连接
                                try {
                                    // Any exception from UploadFileService.me, including a null
                                    // reference, is swallowed, so the connect packets below still
                                    // go out.
                                    if (is_frist) {
                                        UploadFileService.me.setled_flag(true);
                                        is_frist=false;
                                    }
                                } catch (Exception e) {
                                }

                                // Both callbacks only log and clear isAdvertisingNow; the state is
                                // already CONNECTED whatever the advertising outcome is.
                                connectBeaconDevice(context, new AdvertiseCallback() {
                                    @Override
                                    public void onStartSuccess(AdvertiseSettings settingInEffect) {
                                        super.onStartSuccess(settingInEffect);
                                        Log.i("WangWei", "Connect to Beacon DEV OK");
                                        isAdvertisingNow = false;
                                    }

                                    @Override
                                    public void onStartFailure(int errorCode) {
                                        super.onStartFailure(errorCode);
                                        Log.e("WangWei", "Connect to Beacon DEV Failed");
                                        isAdvertisingNow = false;
                                    }
                                });
                            } else {
                                // GATT device: state and broadcasts change later, in the connect
                                // callbacks.
                                connect(mBleDevice);
                            }
                        }
                    }, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals(ACTION_DISCONNECT)) {
                // Disconnect request: the state becomes DISCONNECTED at once, before any callback.
                // The disconnect is active, so onDisConnected will not schedule a reconnect.
                try {
                    Bundle bundle = intent.getExtras();
                    bundle.setClassLoader(getClass().getClassLoader());
                    mBleDevice = bundle.getParcelable("ble");
                    BleManager.getInstance().disconnect(mBleDevice);
                    mConnectionState = STATE_DISCONNECTED;
                    led_flag = false;
                    BleManager.getInstance().stopNotify(mBleDevice, serviceUuid, notifyUuid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals(ACTION_SEND)) {
                //发送数据
                if (null == str)
                    return;

                // 我们是ibeacon的情况，
                if (Utils.isAiDou(mBleDevice)) {
                    // Beacon path: the command string is checked against every command kind in
                    // turn, so a single string can start several bursts, one per kind it matches.
                    if (mConnectionState == STATE_DISCONNECTED) {
                        Log.w("WangWei", "已经断开连接了");

                    } else {
                        Log.i("WangWei", "write str: " + str);

                        // A negative result from either Utils parser means the string is not that
                        // kind of command, and nothing is advertised for it.
                        int vibrateVal = Utils.convertVibrateCommand(str);
                        if (vibrateVal >= 0) {
                            startAdvertisingVibrate(vibrateVal);
                        }

                        int modeVal = Utils.getPresetMode(str);
                        if (modeVal >= 0) {
                            startAdvertisingMode(modeVal);
                        }

                        // Light and power-off are matched by substring anywhere in the string.
                        if (str.contains("Light:")) {
                            startAdvertisingLight(str);
                        }

                        if (str.contains("PowerOff")) {
                            startAdvertisingDevOff();
                        }
                    }
                } else {
                    // GATT path: the raw string bytes, in the platform default charset, go to the
                    // write characteristic of the current device.
                    Log.i("WangWei", "真蓝牙发送数据：" + str);
                    writeData(str.getBytes());
                }
            } else if (action.equals(ACTION_START)) {
                //开始
            } else if (action.equals(ACTION_STOP)) {
                //停止
            } else if (action.equals(ACTION_PAUSE_ADV)) {
                // 暂停广播：不做处理
            }
        }
    };


    /**
     * Returns the device stored by the last connect or disconnect request or successful
     * subscription; null before any of these.
     */
    public static BleDevice getmBleDevice() {
        return mBleDevice;
    }

    /**
     * Finds a resumed activity by reflection into the framework's ActivityThread: it reads the
     * private mActivities map and returns the activity of the first record whose paused field is
     * false. Returns null when no record is unpaused or when one of the five caught reflective
     * exceptions occurs.
     */
    public static Activity getCurrentActivity() {
        Class activityThreadClass = null;
        try {
            activityThreadClass = Class.forName("android.app.ActivityThread");
            // currentActivityThread is static, so it is invoked with a null receiver.
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null, (Object[]) null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            // When more than one record is unpaused, the map's iteration order decides which
            // activity is returned.
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    return activity;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    //  创建iBeacon数据
    public static AdvertiseData createIBeaconAdvertiseData(byte startFlag, byte descValue, byte packetType, byte macId0, byte macId1) {

        // Layout of the 16 bytes: eight fixed header bytes, a random byte from
        // Utils.getRandomNum(0, 0xfe) at index 8, a fixed byte, packetType at 10, a zero, the
        // command code (startFlag) at 12, its argument (descValue) at 13, and the two target bytes
        // at 14 and 15.
        byte[] originalBytes = new byte[]{0x1a, 0x11, 0x07,
                0x00,
                0x53, 0x54, 0x11, 0x11,
                (byte) Utils.getRandomNum(0, 0xfe), // random
                0x01,
                packetType,
                0x00,
                startFlag, descValue,
                macId0, macId1  // mac ID
        };

        // Copies exactly 16 bytes: adding bytes to the literal would truncate them here, and
        // removing any would make arraycopy throw.
        byte[] value = new byte[16];
        System.arraycopy(originalBytes, 0, value, 0, 16);

        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        // Sent as manufacturer data under id 0x2626 with no device name or TX power: 16 data bytes
        // plus 2 id bytes plus a 2-byte field header make 20 bytes, within the 31-byte limit an
        // advertisement has.
        dataBuilder.addManufacturerData(0x2626, value).setIncludeDeviceName(false).setIncludeTxPowerLevel(false);
        return dataBuilder.build();
    }

    /**
     * Low-latency mode and high TX power. setTimeout takes milliseconds, so with the 80 or 90 used
     * in this class each advertisement stops by itself after that long, close to the gap between
     * packets in a burst.
     */
    public static AdvertiseSettings createAdvSettings(boolean connectable, int timeoutMillis) {
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
        builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        builder.setConnectable(true);
        builder.setTimeout(timeoutMillis);
        builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        AdvertiseSettings mAdvertiseSettings = builder.build();
        if (mAdvertiseSettings == null) {
            Log.e("WangWei", "mAdvertiseSettings == null");
        }
        return mAdvertiseSettings;
    }

    /**
     * Logs the outcome; on any start failure it also calls stopAdv.
     */
    private AdvertiseCallback mAdvCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            if (settingsInEffect != null) {
                Log.i("WangWei", "onStartSuccess TxPowerLv=" + settingsInEffect.getTxPowerLevel() + " mode=" + settingsInEffect.getMode() + " timeout=" + settingsInEffect.getTimeout());
            } else {
                Log.i("WangWei", "onStartSuccess, settingInEffect is null");
            }
            isAdvertisingNow = false;
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            Log.d("WangWei", "onStartFailure errorCode=" + errorCode);
            // Each documented AdvertiseCallback error code gets its own log line; other codes only
            // get the debug line above.
            if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE) {
                Log.e("WangWei", "Failed to start advertising as the advertise data to be broadcasted is larger than 31 bytes.");
            } else if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS) {
                Log.e("WangWei", "Failed to start advertising because no advertising instance is available.");
            } else if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED) {
                Log.e("WangWei", "Failed to start advertising as the advertising is already started");
            } else if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR) {
                Log.e("WangWei", "Operation failed due to an internal error");
            } else if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED) {
                Log.e("WangWei", "This feature is not supported on this platform");
            }

            stopAdv();
        }
    };

    /**
     * Asks the adapter's current advertiser to stop and clears isAdvertisingNow at once, without
     * waiting for a result.
     */
    private static void stopAdv() {
        Log.w("WangWei", "Stop current ADV!!!!!");
        BleManager.getInstance().getBluetoothAdapter().getBluetoothLeAdvertiser().stopAdvertising(new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
                Log.i("WangWei", "stop advertise OK");
            }

            @Override
            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);
                Log.e("WangWei", "stopAdvertise failed callback");
            }
        });
        isAdvertisingNow = false;
    }

    /**
     * Clamps the level to 0..20 (0x14), so 25 becomes 20 and -3 becomes 0, stores it in
     * _currVibrate, and advertises one packet with command 0x03 and the level as argument.
     */
    private void startAdvertisingVibrate(int vibrateVal) {

        if (vibrateVal > 0x14)
            vibrateVal = 0x14;
        if (vibrateVal < 0)
            vibrateVal = 0;

        _currVibrate = vibrateVal;
        // The advertiser is fetched once and cached; when the adapter has none, as when Bluetooth
        // is off or advertising is unsupported, the command is dropped without a log.
        if (mBluetoothAdvertiser == null) {
            mBluetoothAdvertiser = BleManager.getInstance().getBluetoothAdapter().getBluetoothLeAdvertiser();
        }

        if (mBluetoothAdvertiser == null) {
            return;
        }

        try {
            // These bytes come from beaconString. Both the scheduled resends and the immediate
            // send use the values read here.
            byte bv0 = Utils.getBeaconDevMacByte(0, beaconString);
            byte bv1 = Utils.getBeaconDevMacByte(1, beaconString);

            long nowTimestamps = System.currentTimeMillis();
            // isAdvertisingNow is set before the start call; the vibrate callbacks never clear it,
            // only mAdvCallback, stopAdv and the beacon connect callback in UploadReceiver do.
            isAdvertisingNow = true;
            lastTimestamps = nowTimestamps;
            Log.i("WangWei", "start ADV again!!!! val=" + vibrateVal);
            // A 90 ms advertisement; on success ACTION_PAUSE_ADV is broadcast, which this
            // service's own receiver takes in and ignores.
            BleManager.getInstance().getBluetoothAdapter().getBluetoothLeAdvertiser().startAdvertising(createAdvSettings(true, 90),
                    createIBeaconAdvertiseData((byte) 0x03, (byte) vibrateVal, (byte) 0x00, bv0, bv1), new AdvertiseCallback() {
                        @Override
                        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                            super.onStartSuccess(settingsInEffect);
                            Log.i("WangWei", "Adv vibrate OK");

                            Intent intent = new Intent(ACTION_PAUSE_ADV);
                            sendBroadcast(intent);
                        }

                        @Override
                        public void onStartFailure(int errorCode) {
                            super.onStartFailure(errorCode);
                            Log.e("WangWei", "Adv vibrate Failed");
                        }
                    });

            // The first send goes out at 0 ms, and the extra ones at about 85 ms and 170 ms,
            // because the second resend is posted from inside the first.
            if (vibrateVal == 0) {
                // 震动值为0时，每隔85ms再补发两次
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The resend passes 0x00 directly, which equals vibrateVal on this branch.
                        BleManager.getInstance().getBluetoothAdapter().getBluetoothLeAdvertiser().startAdvertising(createAdvSettings(true, 90),
                                createIBeaconAdvertiseData((byte) 0x03, (byte) 0x00, (byte) 0x00, bv0, bv1), new AdvertiseCallback() {
                                    @Override
                                    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                                        super.onStartSuccess(settingsInEffect);
                                        Log.i("WangWei", "Adv vibrate OK");

                                        Intent intent = new Intent(ACTION_PAUSE_ADV);
                                        sendBroadcast(intent);
                                    }

                                    @Override
                                    public void onStartFailure(int errorCode) {
                                        super.onStartFailure(errorCode);
                                        Log.e("WangWei", "Adv vibrate Failed");
                                    }
                                });

                        // Posted only once the first resend has run, so its 85 ms delay counts
                        // from there.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BleManager.getInstance().getBluetoothAdapter().getBluetoothLeAdvertiser().startAdvertising(createAdvSettings(true, 90),
                                        createIBeaconAdvertiseData((byte) 0x03, (byte) 0x00, (byte) 0x00, bv0, bv1), new AdvertiseCallback() {
                                            @Override
                                            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                                                super.onStartSuccess(settingsInEffect);
                                                Log.i("WangWei", "Adv vibrate OK");

                                                Intent intent = new Intent(ACTION_PAUSE_ADV);
                                                sendBroadcast(intent);
                                            }

                                            @Override
                                            public void onStartFailure(int errorCode) {
                                                super.onStartFailure(errorCode);
                                                Log.e("WangWei", "Adv vibrate Failed");
                                            }
                                        });

                            }
                        }, 85);

                    }
                }, 85);
            }
        } catch (Exception e) {
            // The catch covers the Utils lookups and the first start call; a resend fails later on
            // the main thread, outside this try block.
            Log.e("WangWei", "Fail to setup BleService: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only modes 1 to 9 are sent; 0, negatives and 10 or more return at once. A background thread
     * then sends 8 packets with command 0x0c and the mode as argument, one every 80 ms, about 640
     * ms in all.
     */
    private void startAdvertisingMode(int modeVal) {
        if (modeVal > 9 || modeVal <= 0)
            return;

        if (mBluetoothAdvertiser == null) {
            mBluetoothAdvertiser = BleManager.getInstance().getBluetoothAdapter().getBluetoothLeAdvertiser();
        }

        if (mBluetoothAdvertiser == null) {
            return;
        }

        try {
            Log.i("WangWei", "start ADV preset again!!!! mode=" + modeVal);

            byte bv0 = Utils.getBeaconDevMacByte(0, beaconString);
            byte bv1 = Utils.getBeaconDevMacByte(1, beaconString);

            isAdvertisingNow = true;

            // The burst runs on its own thread so its sleeps do not block the main thread; an
            // interrupt is rethrown as RuntimeException, which ends the burst.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int count = 0;
                    while (count < 8) {
                        // A new callback object goes with each packet, since the platform refuses
                        // a start whose callback is still advertising
                        // (ADVERTISE_FAILED_ALREADY_STARTED); the 80 ms timeout matches the sleep,
                        // so one advertisement ends about when the next starts.
                        mBluetoothAdvertiser.startAdvertising(createAdvSettings(true, 80),
                                createIBeaconAdvertiseData((byte) 0x0c, (byte) modeVal, (byte) 0x00, bv0, bv1), new AdvertiseCallback() {
                                    @Override
                                    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                                        super.onStartSuccess(settingsInEffect);
                                    }

                                    @Override
                                    public void onStartFailure(int errorCode) {
                                        super.onStartFailure(errorCode);
                                    }
                                });

                        try {
                            Thread.sleep(80L);
                            count++;
                        } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            Log.e("WangWei", "Fail to setup BleService: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends code 0x12 when the command contains "on" anywhere and 0x11 otherwise, as the command
     * byte with a zero argument; "Light:on" gives 0x12 and "Light:off" gives 0x11. Like the mode
     * burst, 8 packets go out 80 ms apart on a background thread.
     */
    private void startAdvertisingLight(String cmdStr) {
        if (mBluetoothAdvertiser == null) {
            mBluetoothAdvertiser = BleManager.getInstance().getBluetoothAdapter().getBluetoothLeAdvertiser();
        }

        if (mBluetoothAdvertiser == null) {
            return;
        }

        try {
            Log.i("WangWei", "start ADV Light again!!!! cmd=" + cmdStr);

            byte bv0 = Utils.getBeaconDevMacByte(0, beaconString);
            byte bv1 = Utils.getBeaconDevMacByte(1, beaconString);

            byte bVal = 0;

            if (cmdStr.contains("on")) {
                bVal = 0x12;
            } else {
                bVal = 0x11;
            }

            isAdvertisingNow = true;

            // Widened into an effectively final int so the thread can capture it; casting back to
            // byte restores 0x11 or 0x12 unchanged.
            int lMode = bVal;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int count = 0;
                    while (count < 8) {
                        mBluetoothAdvertiser.startAdvertising(createAdvSettings(true, 80),
                                createIBeaconAdvertiseData((byte) lMode, (byte) 0x00, (byte) 0x00, bv0, bv1), new AdvertiseCallback() {
                                    @Override
                                    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                                        super.onStartSuccess(settingsInEffect);
                                    }

                                    @Override
                                    public void onStartFailure(int errorCode) {
                                        super.onStartFailure(errorCode);
                                    }
                                });

                        try {
                            Thread.sleep(80L);
                            count++;
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            Log.e("WangWei", "Fail to setup BleService: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends command 0x0b with a zero argument 8 times, 80 ms apart; it leaves mConnectionState and
     * led_flag as they are.
     */
    private void startAdvertisingDevOff() {
        if (mBluetoothAdvertiser == null) {
            mBluetoothAdvertiser = BleManager.getInstance().getBluetoothAdapter().getBluetoothLeAdvertiser();
        }

        if (mBluetoothAdvertiser == null) {
            return;
        }

        try {
            byte bv0 = Utils.getBeaconDevMacByte(0, beaconString);
            byte bv1 = Utils.getBeaconDevMacByte(1, beaconString);

            isAdvertisingNow = true;

            Log.i("WangWei", "Turn off device!!!");
            // Same burst shape as the mode and light senders, about 640 ms of packets on a
            // background thread using the cached advertiser.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int count = 0;
                    while (count < 8) {
                        mBluetoothAdvertiser.startAdvertising(createAdvSettings(true, 80),
                                createIBeaconAdvertiseData((byte) 0x0b, (byte) 0x00, (byte) 0x00, bv0, bv1), new AdvertiseCallback() {
                                    @Override
                                    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                                        super.onStartSuccess(settingsInEffect);
                                    }

                                    @Override
                                    public void onStartFailure(int errorCode) {
                                        super.onStartFailure(errorCode);
                                    }
                                });

                        try {
                            Thread.sleep(80L);
                            count++;
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            Log.e("WangWei", "Fail to setup BleService: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends 10 packets 90 ms apart, about 900 ms in all, with command 0x02 and packetType 0x01,
     * reporting each start to the caller's advCallback. Returns as soon as the thread starts;
     * exceptions thrown on the calling thread are only logged.
     */
    public static void disconnectBeaconDevice(Context context, int retryCount, AdvertiseCallback advCallback) {
        try {
            // An empty beaconString means no target bytes are known. The callback then gets
            // onStartFailure(1001) and nothing is sent.
            if (beaconString.length() > 0) {
                Log.i("WangWei", "start disconnect!!!!");

                // The state becomes DISCONNECTED before any packet goes out; it is assigned again
                // after the thread starts.
                mConnectionState = STATE_DISCONNECTED;//把当前状态置为可连接
                isAdvertisingNow = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int count = 0;
                        // The target bytes are re-read from beaconString for every packet, so a
                        // change made during the burst takes effect mid-way.
                        while (count < 10) {
                            // The adapter is asked for the advertiser on each iteration, so a
                            // change of advertiser during the burst is picked up.
                            BleManager.getInstance().getBluetoothAdapter().getBluetoothLeAdvertiser().startAdvertising(createAdvSettings(true, 80),
                                    createIBeaconAdvertiseData((byte) 0x02, (byte) 0x00, (byte) 0x01,
                                            Utils.getBeaconDevMacByte(0, beaconString),
                                            Utils.getBeaconDevMacByte(1, beaconString)), advCallback);

                            try {
                                Thread.sleep(90L);
                                count++;
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }).start();
                mConnectionState = STATE_DISCONNECTED;//把当前状态置为可连接
            } else {
                Log.e("WangWei", "No beacon string found");
                if (advCallback != null)
                    advCallback.onStartFailure(1001);
            }
        } catch (Exception e) {
            Log.e("WangWei", "Fail to disconnect: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only compares mConnectionState, which GATT connections set as well, so it is true for any
     * connected device, not only beacon ones.
     */
    public static boolean isBeaconDeviceConnect() {
        return mConnectionState == STATE_CONNECTED;
    }

    /**
     * Reads the battery level from beaconString, then sends 5 connect packets 80 ms apart. An
     * empty string reports onStartFailure(0) and changes nothing.
     */
    public static void connectBeaconDevice(Context context, AdvertiseCallback advCallback) {
        try {
            if (beaconString.length() > 0) {

                // The value from Utils is stored without the 0..100 check that the notify parsers
                // apply.
                sb_power = Utils.getBeaconDevBatteryValue(beaconString);

                Log.i("WangWei", "设置假蓝牙电量：" + sb_power);

                byte bv0 = Utils.getBeaconDevMacByte(0, beaconString);
                byte bv1 = Utils.getBeaconDevMacByte(1, beaconString);
                Log.i("WangWei", "start connect!!!!!!, " + bv0 + ", " + bv1);

                // The target bytes are read once, before the thread starts, so all five packets
                // carry the same pair.
                isAdvertisingNow = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int count = 0;
                        while (count < 5) {
                            BleManager.getInstance().getBluetoothAdapter().getBluetoothLeAdvertiser().startAdvertising(createAdvSettings(true, 80),
                                    createIBeaconAdvertiseData((byte) 0x01, (byte) 0x00, (byte) 0x00, bv0, bv1), advCallback);

                            try {
                                Thread.sleep(80L);
                                count++;
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }).start();
                // CONNECTED is set right after the thread starts, before any packet result is
                // known; a failed start does not change it back.
                mConnectionState = STATE_CONNECTED;
            } else {
                Log.e("WangWei", "No beacon string found, cannot connect");
                if (advCallback != null)
                    advCallback.onStartFailure(0);
            }
        } catch (Exception e) {
            Log.e("WangWei", "Fail to connect: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * No binding: returning null makes bindService attempts get no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registers UploadReceiver for the six incoming actions, starts the battery poll, then enters
     * the foreground with notification 1002. A failure while building the notification is caught,
     * and the service keeps running without foreground status.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CONNECT);
        intentFilter.addAction(ACTION_SEND);
        intentFilter.addAction(ACTION_DISCONNECT);
        intentFilter.addAction(ACTION_START);
        intentFilter.addAction(ACTION_STOP);
        intentFilter.addAction(ACTION_PAUSE_ADV);

        // Not exported, so only broadcasts sent from within this app reach the receiver: the flag
        // holds from Android 13, before it a signature permission that only this app has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(UploadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else
            registerReceiver(UploadReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);

        //定时查询电量
        timer = new Timer();
        // Runs on the Timer's own thread, first 1 s after onCreate and then every 5 s, at about 1
        // s, 6 s, 11 s and so on. It writes whenever the state is CONNECTED, which beacon connects
        // set too, so the write also goes to a beacon device.
        task = new TimerTask() {
            @Override
            public void run() {
                if (mConnectionState == STATE_CONNECTED) {
                    //发送约定电量指令，获取硬件当前电量
                    writeData("Battery;".getBytes());
                }
            }
        };
        timer.schedule(task, 1000, 5000);

        try {
            // 创建PendingIntent
            Intent intent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
            // Tapping the notification sends a broadcast to NotificationClickReceiver; a
            // mutability flag such as FLAG_IMMUTABLE is required for PendingIntents from Android
            // 12 on.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 112, intent, PendingIntent.FLAG_IMMUTABLE);

            // From Android 8 a notification must name a channel, so the channel is created before
            // startForeground; it has vibration and sound turned off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel;
                String channelId = "com.xtkj.ble.mydo_id";
                Notification.Builder builder = new Notification.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ico_logo)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(getString(R.string.littleDolphinIsRunning))
                        .setContentIntent(pendingIntent);

                String channelName = "FOLOVE";
                // The platform keeps a channel's importance, sound and vibration once created, so
                // changing these values affects only installs that have not created the channel
                // yet.
                int importance = NotificationManager.IMPORTANCE_HIGH;
                notificationChannel = new NotificationChannel(channelId, channelName, importance);
                notificationChannel.enableVibration(false);
                notificationChannel.setSound(null, null);//去除通知时声音
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(notificationChannel);
                }

                Notification notification = builder.build();
                // Id 1002 names the ongoing notification; stopForeground(true) in onDestroy
                // removes it.
                startForeground(1002, notification);
            } else {
                Notification.Builder builder = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.ico_logo)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(getString(R.string.littleDolphinIsRunning))
                        .setContentIntent(pendingIntent);
                Notification notification = builder.build();
                startForeground(1002, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Created in onCreate and cancelled in onDestroy; cancelling the Timer ends its thread.
     */
    Timer timer;
    TimerTask task;

    @Override
    public void onDestroy() {
        // Only local state, the receiver, the timer, the pending reconnects and the notification
        // are cleaned up; the BLE link is not closed here.
        super.onDestroy();
        mConnectionState = STATE_DISCONNECTED;
        isDis = false;
        // Only reconnect runnables are dropped; posts on mainHandler, such as a pending
        // ACTION_CONNECT connect or vibrate resends, still run after destruction.
        reconnectHandler.removeCallbacksAndMessages(null);
        // onCreate always registers the receiver first, so this unregister has a match;
        // unregistering twice would throw IllegalArgumentException.
        unregisterReceiver(UploadReceiver);
        try {
            if (task != null)
                task.cancel();
            if (timer != null)
                timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // true also removes the notification posted by startForeground.
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 连接设备
     *
     * @param bleDevice
     */
    private void connect(final BleDevice bleDevice) {

        // Starts a GATT connect through BleManager; every outcome arrives on the callbacks below,
        // which update the static state and broadcast to the app.
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                //连接失败
                if (overReConnecting) {
                    overReConnecting = false;
                    return;
                }

                led_flag = false;
                mConnectionState = STATE_DISCONNECTED;
                // Retries every second only after a passive drop (isDis), up to 2000 attempts.
                // reconnectCount is reset to 0 on success and on each new ACTION_CONNECT.
                if (isDis && reconnectCount < 2000) {
                    reconnectCount++;
                    Log.d("WangWei", "重连：" + reconnectCount);
                    reconnectHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connect(bleDevice);
                        }
                    }, 1000);
                } else {
                    // No more retries: ACTION_GATT_DISCONNECTED is broadcast unless
                    // isUserChargeConnect is set.
                    if (!isUserChargeConnect)
                        broadcastUpdate(ACTION_GATT_DISCONNECTED);
                }
            }

            @Override
            public void onConnectSuccess(final BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Every discovered service is checked, so a device exposing both known services
                // gets notify on both, and the later one in the list leaves its UUIDs in the
                // fields. With neither, no notify is set up and no connected broadcast is sent,
                // though the GATT link stays open.
                List<BluetoothGattService> services = gatt.getServices();
                // 按service的uuid判定使用哪一组特征值
                for (BluetoothGattService service : services) {
                    UUID service_uuid = service.getUuid();

                    if (service_uuid.equals(UUID_SERVICE)) {
                        notifyUuid = SampleGattAttributes.YJ_BLE_NOTIFY;
                        writeUuid = SampleGattAttributes.YJ_BLE_READ_WRITE;
                        serviceUuid = service_uuid.toString();
                        // The state becomes CONNECTED only in onNotifySuccess, not at GATT
                        // connect, so writes and the battery poll wait for the subscription.
                        BleManager.getInstance().notify(bleDevice, service_uuid.toString(),
                                UUID_NOTIFY.toString(),
                                new BleNotifyCallback() {
                                    @Override
                                    public void onNotifySuccess() {
                                        mConnectionState = STATE_CONNECTED;
                                        broadcastUpdate(ACTION_GATT_CONNECTED);
                                        led_flag = true;
                                        mBleDevice = bleDevice;
                                        isDis = false;
                                        reconnectCount = 0;
                                        isUserChargeConnect = false;//正常连接
                                        // The MAC is saved under key "mmcc" through SPUtils on
                                        // every successful subscription of this layout.
                                        SPUtils.putString(getApplicationContext(), "mmcc", bleDevice.getMac());
                                        try {
                                            if (is_frist) {
                                                UploadFileService.me.setled_flag(true);
                                                is_frist=false;
                                            }
                                        } catch (Exception e) {
                                        }
                                    }

                                    // Ignored: the state stays as it was and nothing is broadcast
                                    // or logged.
                                    @Override
                                    public void onNotifyFailure(final BleException exception) {
                                    }

                                    @Override
                                    public void onCharacteristicChanged(byte[] data) {
                                        //解析蓝牙传回的电量信息
                                        try {
                                            // Replies are decoded in the platform default charset.
                                            // Acknowledgements containing OK or ok are dropped
                                            // before any parsing.
                                            String content = new String(data);
                                            if (content.indexOf("OK") != -1 || content.indexOf("ok") != -1) {
                                                return;
                                            }

                                            // For an input such as "STA:85%", the text before '%'
                                            // is "STA:85", longer than 4, so substring(4) gives
                                            // "85" and myAtoi yields 85. A reply with STA but no
                                            // '%' is ignored.
                                            if (content.indexOf("STA") != -1) {//查询硬件电量
                                                int staIndex = content.indexOf("%");
                                                if (staIndex != -1) {
                                                    String tempS = content.substring(0, staIndex);
                                                    if (tempS.length() > 4) {
                                                        try {
                                                            tempS = tempS.substring(4);
                                                            int power = myAtoi(tempS);
                                                            // Only values from 0 to 100 are broadcast and
                                                            // stored. myAtoi returns 0 for non-numeric text, so
                                                            // an unparsable reply reports 0%.
                                                            if (power <= 100 && power >= 0) {
                                                                broadcastUpdate(ACTION_DATA_AVAILABLE, String.valueOf(power));
                                                                sb_power = power;
                                                                Log.i("WangWei", "真蓝牙电量1：" + sb_power);
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            } else if (content.indexOf("Light") != -1) {//无需处理
                                            } else if (content.indexOf(";") != -1) {
                                                // The text before the first ';' is the level: "73;"
                                                // gives 73, which is broadcast, while "120;" gives
                                                // 120, outside 0..100, so nothing is sent.
                                                int statIndex = content.indexOf(";");
                                                if (statIndex != -1) {
                                                    try {
                                                        String str = content.substring(0, statIndex);
                                                        int power = myAtoi(str);
                                                        if (power <= 100 && power >= 0) {
                                                            broadcastUpdate(ACTION_DATA_AVAILABLE, String.valueOf(power));
                                                            sb_power = power;
                                                            Log.i("WangWei", "真蓝牙电量2：" + sb_power);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else {
                                                //直接是数字
                                                try {
                                                    // The whole reply is parsed; myAtoi stops at the
                                                    // first non-digit, so "64\r\n" gives 64, and "abc"
                                                    // gives 0, which is broadcast as 0%.
                                                    int power = myAtoi(content);
                                                    if (power <= 100 && power >= 0) {
                                                        broadcastUpdate(ACTION_DATA_AVAILABLE, String.valueOf(power));
                                                        sb_power = power;
                                                        Log.i("WangWei", "真蓝牙电量3：" + sb_power);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                    else if (service_uuid.equals(UUID_SERVICE_2)) {
                        notifyUuid = SampleGattAttributes.YJ_BLE_NOTIFY_2;
                        writeUuid = SampleGattAttributes.YJ_BLE_READ_WRITE_2;
                        serviceUuid = service_uuid.toString();
                        BleManager.getInstance().notify(bleDevice, service_uuid.toString(),
                                UUID_NOTIFY_2.toString(),
                                new BleNotifyCallback() {
                                    @Override
                                    public void onNotifySuccess() {
                                        Log.d("YAO", "蓝牙ble连接成功：打开通知操作成功");
                                        SPUtils.putString(getApplicationContext(), "mmcc", bleDevice.getMac());
                                        //连接成功
                                        mConnectionState = STATE_CONNECTED;
                                        broadcastUpdate(ACTION_GATT_CONNECTED);
                                        mBleDevice = bleDevice;
                                        led_flag = true;
                                        isDis = false;
                                        reconnectCount = 0;
                                        isUserChargeConnect = false;//正常连接
                                        try {
                                            if (is_frist) {
                                                UploadFileService.me.setled_flag(true);
                                                is_frist=false;
                                            }
                                        } catch (Exception e) {
                                        }
                                    }


                                    @Override
                                    public void onNotifyFailure(final BleException exception) {
                                        Log.d("YAO", "蓝牙ble连接成功：打开通知操作失败：" + exception.toString());
                                    }

                                    @Override
                                    public void onCharacteristicChanged(byte[] data) {
                                        //解析蓝牙传回的电量信息
                                        try {
                                            // Same decoding and acknowledgement filter as the
                                            // first layout's handler.
                                            String content = new String(data);
                                            if (content.indexOf("OK") != -1 || content.indexOf("ok") != -1) {
                                                return;
                                            }

                                            // Same STA rule as the first layout: the level is the
                                            // text after the first four characters and before '%'.
                                            if (content.indexOf("STA") != -1) {//查询硬件电量
                                                int staIndex = content.indexOf("%");
                                                if (staIndex != -1) {
                                                    String tempS = content.substring(0, staIndex);
                                                    if (tempS.length() > 4) {
                                                        try {
                                                            tempS = tempS.substring(4);
                                                            int power = myAtoi(tempS);
                                                            if (power <= 100 && power >= 0) {
                                                                broadcastUpdate(ACTION_DATA_AVAILABLE, String.valueOf(power));
                                                                sb_power = power;
                                                                Log.i("WangWei", "真蓝牙电量4：" + sb_power);
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            } else if (content.indexOf("Light") != -1) {//无需处理
                                            } else if (content.indexOf(";") != -1) {
                                                int statIndex = content.indexOf(";");
                                                if (statIndex != -1) {
                                                    try {
                                                        String str = content.substring(0, statIndex);
                                                        int power = myAtoi(str);
                                                        if (power <= 100 && power >= 0) {
                                                            broadcastUpdate(ACTION_DATA_AVAILABLE, String.valueOf(power));
                                                            sb_power = power;
                                                            Log.i("WangWei", "真蓝牙电量5：" + sb_power);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else {
                                                //直接是数字
                                                try {
                                                    int power = myAtoi(content);
                                                    if (power <= 100 && power >= 0) {
                                                        broadcastUpdate(ACTION_DATA_AVAILABLE, String.valueOf(power));
                                                        sb_power = power;
                                                        Log.i("WangWei", "真蓝牙电量6：" + sb_power);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }
            }

            // Fires for both kinds of disconnect. A passive drop sets isDis and schedules a
            // reconnect after 1 s, and onConnectFail then keeps retrying while isDis holds; an
            // active disconnect, as ACTION_CONNECT and ACTION_DISCONNECT issue, is never followed
            // by a reconnect.
            @Override
            public void onDisConnected(boolean isActiveDisConnected, final BleDevice bleDevice, BluetoothGatt gatt, int status) {
                //连接断开，isActiveDisConnected 是否主动断开还是被动断开
                led_flag = false;
                mConnectionState = STATE_DISCONNECTED;
                // No disconnect is reported while ACTION_CONNECT is replacing the link.
                if (!isUserChargeConnect)
                    broadcastUpdate(ACTION_GATT_DISCONNECTED);
                if (!isActiveDisConnected) {
                    isDis = true;

                    reconnectHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.w("WangWei", "重连真蓝牙设备");
                            connect(bleDevice);
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * 数据的发送
     *
     * @param data
     */
    private void writeData(byte[] data) {
        // Writes to the characteristic chosen at connect time on the current mBleDevice; both
        // callbacks are empty, so a failed write is neither retried nor reported.
        BleManager.getInstance().write(mBleDevice, serviceUuid, writeUuid, data, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, final int total, final byte[] justWrite) {
            }

            @Override
            public void onWriteFailure(BleException exception) {
            }
        });
    }

    /**
     * Sends an implicit broadcast with no target package and no receiver permission.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * The value travels as a String under EXTRA_DATA; the battery level is sent as its decimal
     * text, e.g. "85".
     */
    private void broadcastUpdate(final String action, String value) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, value);
        sendBroadcast(intent);
    }


    /**
     * Parses a leading integer: skips leading spaces, takes one optional sign, then the digit run
     * up to the first non-digit, clamping to the int range. "  -42abc" gives -42, "+7" gives 7,
     * "x1" gives 0, and "99999999999" (11 significant digits) gives Integer.MAX_VALUE.
     */
    public int myAtoi(String str) {
        int length = str.length();
        if (length == 0)
            return 0;
        String digits = "";
        int idx = 0;
        int sign = 1;
        long res = 0;
        char[] ch = str.toCharArray();
        while (idx < ch.length) {
            if (ch[idx] == ' ') {
                idx++;
            } else {
                break;
            }
        }
        // 全是空格时从头开始判断
        if (idx >= ch.length)
            idx = 0;
        // For an all-space string idx was reset to 0, so ch[0] is a space and the digit check
        // below returns 0.
        if (ch[idx] == '-') {
            sign = -1;
            idx++;
        } else if (ch[idx] == '+') {
            idx++;
        }
        // A sign followed by nothing or a non-digit, such as "-" or "+a", yields 0.
        if (idx >= ch.length || !Character.isDigit(ch[idx])) {
            return 0;
        } else {
            // Leading zeros are dropped before counting digits, so the 10-digit limit below
            // applies only to significant digits. "00000000007" has 11 characters but yields 7. An
            // all-zero run such as "000" leaves digits empty and falls through to return 0.
            while (idx < ch.length && ch[idx] == '0') {
                idx++;
            }
            while (idx < ch.length && Character.isDigit(ch[idx])) {
                digits += ch[idx];
                idx++;
            }
            // Up to 10 digits always fit in a long, and clamping then covers the int range:
            // "9999999999" gives Integer.MAX_VALUE, and "-2147483648" is not below MIN_VALUE, so
            // the cast yields exactly Integer.MIN_VALUE.
            if (!digits.equals("") && digits.length() <= 10) {
                res = Long.parseLong(digits);
                if (sign == -1 && -res < Integer.MIN_VALUE)
                    return Integer.MIN_VALUE;
                else if (sign == 1 && res > Integer.MAX_VALUE)
                    return Integer.MAX_VALUE;
                else
                    return (int) (res * sign);
            }
            // More than 10 significant digits cannot fit an int, so the result is clamped by sign
            // without parsing.
            if (digits.length() > 10 && sign == -1)
                return Integer.MIN_VALUE;
            if (digits.length() > 10 && sign == 1)
                return Integer.MAX_VALUE;
        }
        // Reached only when no significant digits remain, as for "-0" or "0abc", where res is
        // still 0.
        return (int) (res * sign);
    }


}
