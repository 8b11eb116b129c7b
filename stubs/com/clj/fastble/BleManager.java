// Replacement for FastBle's BleManager: does its work over android.bluetooth (BluetoothLeScanner,
// connectGatt with service discovery, notifications through the CCC descriptor, writes split into
// packets); only the members the app calls.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BleManager {

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager INSTANCE = new BleManager();

    private Application context;
    private BluetoothAdapter bluetoothAdapter;
    private Handler handler;
    private boolean log;
    private int maxConnectCount = 7;
    private int splitWriteNum = 20;
    private int reConnectCount;
    private long reConnectInterval = 5000;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;

    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    private BleScanState scanState = BleScanState.STATE_IDLE;
    private Runnable scanFinisher;

    /**
     * Connected devices by MAC, oldest first.
     */
    private final Map<String, Link> links = Collections.synchronizedMap(new LinkedHashMap<>());

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
        handler = new Handler(Looper.getMainLooper());
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setMaxConnectCount(int count) {
        maxConnectCount = count;
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        splitWriteNum = num;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public boolean isBlueEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void enableBluetooth() {
        // With no Bluetooth adapter this throws NullPointerException in this stub, unlike FastBle,
        // which does nothing when the adapter is null.
        bluetoothAdapter.enable();
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRuleConfig = config;
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    /**
     * Scans until the rule's timeout or cancelScan. Every result goes to onLeScan; a device seen
     * for the first time in this scan also goes to onScanning.
     */
    public void scan(final BleScanCallback callback) {
        final BluetoothLeScanner scanner = isBlueEnable() ? bluetoothAdapter.getBluetoothLeScanner() : null;
        if (scanner == null || scanState == BleScanState.STATE_SCANNING) {
            callback.onScanStarted(false);
            return;
        }
        final List<BleDevice> found = new ArrayList<>();
        final ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BleDevice device = new BleDevice(result.getDevice(),
                        result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
                callback.onLeScan(device);
                for (BleDevice known : found) {
                    if (known.getMac().equals(device.getMac()))
                        return;
                }
                found.add(device);
                callback.onScanning(device);
            }
        };
        scanFinisher = new Runnable() {
            @Override
            public void run() {
                scanner.stopScan(scanCallback);
                scanState = BleScanState.STATE_IDLE;
                handler.post(() -> callback.onScanFinished(found));
            }
        };
        scanState = BleScanState.STATE_SCANNING;
        callback.onScanStarted(true);
        // No filters are passed and every device seen is reported; this stub uses only the rule's
        // timeout and auto-connect flag, unlike FastBle, which reports only devices that match the
        // rule's service UUIDs, names and MAC.
        scanner.startScan(null, new ScanSettings.Builder().build(), scanCallback);
        handler.postDelayed(scanFinisher, scanRuleConfig.getScanTimeOut());
    }

    public void cancelScan() {
        if (scanState == BleScanState.STATE_SCANNING) {
            handler.removeCallbacks(scanFinisher);
            scanFinisher.run();
        }
    }

    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        callback.onStartConnect();
        new Link(bleDevice, callback).open();
    }

    public boolean isConnected(BleDevice bleDevice) {
        return link(bleDevice) != null;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<>();
        for (Link link : new ArrayList<>(links.values()))
            devices.add(link.device);
        return devices;
    }

    public void disconnect(BleDevice bleDevice) {
        Link link = link(bleDevice);
        if (link != null) {
            link.activeDisconnect = true;
            link.gatt.disconnect();
            // Closing the client ends its callbacks, so the loss is reported here rather than
            // waiting for the stack.
            if (link.connected)
                link.lost(BluetoothGatt.GATT_SUCCESS);
        }
    }

    public void disconnectAllDevice() {
        for (BleDevice device : getAllConnectedDevice())
            disconnect(device);
    }

    public void destroy() {
        cancelScan();
        disconnectAllDevice();
    }

    /**
     * Enables notification on the characteristic and writes ENABLE_NOTIFICATION_VALUE to its CCC
     * descriptor; onNotifySuccess follows the descriptor write.
     */
    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        Link link = link(bleDevice);
        BluetoothGattCharacteristic characteristic = link == null ? null : link.characteristic(uuidService, uuidNotify);
        BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null || !link.gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onNotifyFailure(new BleException("characteristic cannot notify"));
            return;
        }
        UUID uuid = characteristic.getUuid();
        link.subscribing.put(uuid, callback);
        handler.postAtTime(() -> {
            if (link.subscribing.remove(uuid, callback))
                callback.onNotifyFailure(new BleException("timed out"));
        }, callback, SystemClock.uptimeMillis() + operateTimeout);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!link.gatt.writeDescriptor(descriptor) && link.subscribing.remove(uuid, callback)) {
            handler.removeCallbacksAndMessages(callback);
            callback.onNotifyFailure(new BleException("descriptor write not started"));
        }
    }

    public boolean stopNotify(BleDevice bleDevice, String uuidService, String uuidNotify) {
        Link link = link(bleDevice);
        BluetoothGattCharacteristic characteristic = link == null ? null : link.characteristic(uuidService, uuidNotify);
        if (characteristic == null)
            return false;
        link.notifying.remove(characteristic.getUuid());
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            link.gatt.writeDescriptor(descriptor);
        }
        return link.gatt.setCharacteristicNotification(characteristic, false);
    }

    /**
     * Writes data in packets of setSplitWriteNum bytes, each after the previous one is
     * acknowledged.
     */
    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        Link link = link(bleDevice);
        BluetoothGattCharacteristic characteristic = link == null ? null : link.characteristic(uuidService, uuidWrite);
        if (characteristic == null) {
            callback.onWriteFailure(new BleException("characteristic cannot be written"));
            return;
        }
        // Null data throws NullPointerException here, unlike FastBle, which reports it through
        // onWriteFailure.
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < data.length; i += splitWriteNum)
            packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + splitWriteNum)));
        Write write = new Write(link, characteristic, packets, callback);
        link.writing.put(characteristic.getUuid(), write);
        write.next();
    }

    private Link link(BleDevice bleDevice) {
        return bleDevice == null ? null : links.get(bleDevice.getMac());
    }

    private void log(String message) {
        if (log)
            Log.i("FastBle", message);
    }

    /**
     * One GATT client connection and the operations running on it.
     */
    private class Link extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> subscribing = new ConcurrentHashMap<>();
        final Map<UUID, BleNotifyCallback> notifying = new ConcurrentHashMap<>();
        final Map<UUID, Write> writing = new ConcurrentHashMap<>();
        BluetoothGatt gatt;
        boolean connected;
        boolean activeDisconnect;
        int retries;

        final Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                gatt.disconnect();
                gatt.close();
                failed(new BleException("timed out"));
            }
        };

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void open() {
            if (!links.isEmpty() && links.size() >= maxConnectCount)
                disconnect(links.values().iterator().next().device);
            handler.postDelayed(connectTimeout, connectOverTime);
            gatt = device.getDevice().connectGatt(context, scanRuleConfig.isAutoConnect(), this);
        }

        void failed(BleException exception) {
            log(device.getMac() + " connect failed: " + exception.getMessage());
            if (retries < reConnectCount) {
                retries++;
                handler.postDelayed(this::open, reConnectInterval);
            } else {
                callback.onConnectFail(device, exception);
            }
        }

        void lost(int status) {
            log(device.getMac() + " disconnected, status " + status);
            connected = false;
            links.remove(device.getMac());
            gatt.close();
            callback.onDisConnected(activeDisconnect, device, gatt, status);
        }

        BluetoothGattCharacteristic characteristic(String uuidService, String uuidCharacteristic) {
            BluetoothGattService service = gatt.getService(UUID.fromString(uuidService));
            return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
        }

        /**
         * The connection, notify and write callbacks below are called on the thread that delivers
         * Android's GATT callbacks, unlike FastBle, which passes them to the main thread.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (!g.discoverServices()) {
                    handler.removeCallbacks(connectTimeout);
                    g.disconnect();
                    g.close();
                    failed(new BleException("service discovery not started"));
                }
            } else if (connected) {
                lost(status);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                handler.removeCallbacks(connectTimeout);
                g.close();
                failed(new BleException("GATT operation failed, status " + status));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.removeCallbacks(connectTimeout);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                gatt = g;
                connected = true;
                links.put(device.getMac(), this);
                callback.onConnectSuccess(device, g, status);
            } else {
                g.disconnect();
                g.close();
                failed(new BleException("service discovery failed, status " + status));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            UUID uuid = descriptor.getCharacteristic().getUuid();
            BleNotifyCallback notifyCallback = subscribing.remove(uuid);
            if (notifyCallback == null)
                return;
            handler.removeCallbacksAndMessages(notifyCallback);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                notifying.put(uuid, notifyCallback);
                notifyCallback.onNotifySuccess();
            } else {
                notifyCallback.onNotifyFailure(new BleException("GATT operation failed, status " + status));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            changed(characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(characteristic, value);
        }

        private void changed(BluetoothGattCharacteristic characteristic, byte[] value) {
            BleNotifyCallback notifyCallback = notifying.get(characteristic.getUuid());
            if (notifyCallback != null)
                notifyCallback.onCharacteristicChanged(value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            Write write = writing.get(characteristic.getUuid());
            if (write != null)
                write.written(status);
        }
    }

    /**
     * A write in progress: its packets go out one by one.
     */
    private class Write {
        final Link link;
        final BluetoothGattCharacteristic characteristic;
        final List<byte[]> packets;
        final BleWriteCallback callback;
        int index;

        Write(Link link, BluetoothGattCharacteristic characteristic, List<byte[]> packets, BleWriteCallback callback) {
            this.link = link;
            this.characteristic = characteristic;
            this.packets = packets;
            this.callback = callback;
        }

        void next() {
            if (index == packets.size()) {
                link.writing.remove(characteristic.getUuid(), this);
                return;
            }
            handler.postAtTime(() -> fail("timed out"), this, SystemClock.uptimeMillis() + operateTimeout);
            characteristic.setValue(packets.get(index));
            if (!link.gatt.writeCharacteristic(characteristic))
                fail("characteristic write not started");
        }

        void written(int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail("GATT operation failed, status " + status);
                return;
            }
            handler.removeCallbacksAndMessages(this);
            index++;
            callback.onWriteSuccess(index, packets.size(), packets.get(index - 1));
            next();
        }

        void fail(String description) {
            if (link.writing.remove(characteristic.getUuid(), this)) {
                handler.removeCallbacksAndMessages(this);
                callback.onWriteFailure(new BleException(description));
            }
        }
    }
}
