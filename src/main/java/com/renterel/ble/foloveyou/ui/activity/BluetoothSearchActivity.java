/*
 * Scans for nearby BLE devices with FastBle, lists those whose name starts with LOV or LVS in any
 * case plus the first beacon whose scan record Utils.isAiDou accepts, and sends connect and
 * disconnect requests as broadcasts. initView registers the receiver, builds the list and its
 * click handler, then requires GPS and, from Android 10, checks background location before
 * scanning. The receiver closes the screen when a GATT connected broadcast arrives and refreshes
 * the list on disconnect; onDestroy unregisters it. The beacon's scan record is shared with
 * BluetoothService through its static beaconString.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.app.AlertDialog;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.adapter.BluetoothSearchAdapter;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.tool.Log;
import com.renterel.ble.foloveyou.ui.view.RippleBackground;
import com.renterel.ble.foloveyou.util.Utils;

import java.util.List;

public class BluetoothSearchActivity extends BaseActivity {
    RecyclerView rvSearch;
    RippleBackground rippleBackground;

    /**
     * Holds the scan results shown in rv_search; the item click handler reads the tapped device
     * back from its data list.
     */
    private BluetoothSearchAdapter mBluetoothSearchAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bluetooth_search;
    }

    @Override
    protected void initView() {
        // Pads the layout by the system bars on the left, right and bottom only; the top padding
        // stays 0.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.search_view_layout), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, 0, insets.right, insets.bottom);
            return windowInsets;
        });
        rvSearch = findViewById(R.id.rv_search);
        rippleBackground = findViewById(R.id.ripple_view);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_scanning).setOnClickListener(this);

        // The flags overload of registerReceiver exists from API 26; RECEIVER_EXPORTED lets these
        // custom, non-system actions reach the receiver, and newer Android requires receivers of
        // such actions to declare it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.registerReceiver(mReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(mReceiver, makeGattUpdateIntentFilter());
        }

        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvSearch.setLayoutManager(linearLayoutManager);
        mBluetoothSearchAdapter = new BluetoothSearchAdapter();
        rvSearch.setAdapter(mBluetoothSearchAdapter);
        // Item clicks are wired before any scan can start, so results are tappable as soon as they
        // appear.
        initEvent();

        // With GPS off the screen opens the location settings and closes, without scanning.
        if (!checkGPSIsOpen()) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 22);
            Toast.makeText(BluetoothSearchActivity.this, "Turn on GPS", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Up to Android 9 scanning starts at once; from Android 10 ACCESS_BACKGROUND_LOCATION is
        // checked, and if it is missing a non-cancelable dialog makes the user either accept,
        // which requests it with code 21, or refuse, which closes the screen.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            scanBles();
        } else {
            int permissionCheck = PermissionChecker.checkSelfPermission(BluetoothSearchActivity.this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothSearchActivity.this);
                builder.setTitle(getString(R.string.str_tip));
                builder.setMessage(getString(R.string.str_qigps));
                builder.setPositiveButton(getString(R.string.str_ty), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] permissions = {android.Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                        requestPermissions(permissions, 21);
                    }
                });
                builder.setNegativeButton(getString(R.string.str_jj), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                builder.setCancelable(false);
                builder.show();
            } else {
                scanBles();
            }
        }
    }

    /**
     * Returns false when no LocationManager is available, otherwise whether the GPS provider
     * itself is on; network-only location counts as off.
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 21 matches the request made from the dialog; both the granted and the refused
        // branch call scanBles, so the search goes ahead either way.
        if(requestCode==21){
            if (grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanBles();
            } else {
                scanBles();
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * With Bluetooth on this starts the scan; otherwise it only asks FastBle to enable the adapter
     * and returns without scanning, leaving the tv_scanning button to start one later.
     */
    private void scanBles() {
        if (BleManager.getInstance().isBlueEnable()) {
            startScan();
        } else {
            BleManager.getInstance().enableBluetooth();
        }
    }

    private void initEvent() {
        // Branches on whether a connection already exists: if FastBle reports the tapped device
        // connected, or BluetoothService reports any beacon connected, a toast is shown and, for a
        // device Utils.isAiDou accepts, a disconnect is offered; otherwise a connect request is
        // broadcast.
        mBluetoothSearchAdapter.setOnItemClickListener((adapter, view, position) -> {
            BleDevice bleDevice = (BleDevice) adapter.getData().get(position);
            if (BleManager.getInstance().isConnected(bleDevice) || BluetoothService.isBeaconDeviceConnect()) {
                Toast.makeText(BluetoothSearchActivity.this, getString(R.string.deviceConnected), Toast.LENGTH_SHORT).show();
                //手动断开连接
                if (Utils.isAiDou(bleDevice)) {
                    // The popup can't be dismissed by tapping outside; its cancel listener is
                    // null, so Cancel just closes it.
                    new XPopup.Builder(BluetoothSearchActivity.this)
                            .dismissOnTouchOutside(false)
                            .asConfirm(getString(R.string.str_sssb), getString(R.string.confirmStopControl), getString(R.string.cancel), getString(R.string.ok),
                                    new OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            // The disconnect runs on a new thread: it stops the
                                            // scan, broadcasts ACTION_DISCONNECT with the device
                                            // under "ble", then calls disconnectBeaconDevice with
                                            // 1500 and a callback that only logs; finish() follows
                                            // without waiting for that callback.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    BleManager.getInstance().cancelScan();

                                                    Intent disconnIntent = new Intent("com.xtkj.ble.dolp.ACTION_DISCONNECT");
                                                    disconnIntent.putExtra("ble", bleDevice);
                                                    sendBroadcast(disconnIntent);

                                                    BluetoothService.disconnectBeaconDevice(BluetoothSearchActivity.this, 1500, new AdvertiseCallback() {
                                                        @Override
                                                        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                                                            super.onStartSuccess(settingsInEffect);
                                                            Log.i("TestUser", "manual disconnct OK");
                                                        }

                                                        @Override
                                                        public void onStartFailure(int errorCode) {
                                                            super.onStartFailure(errorCode);
                                                            Log.e("TestUser", "manual disconnect failed failed! " + errorCode);
                                                        }
                                                    });
                                                    finish();
                                                }
                                            }).start();
                                        }
                                    }, null, false).show();
                }
            } else {
                if (!BleManager.getInstance().isConnected(bleDevice)) {
                    // The scan is stopped before the connect broadcast; the progress dialog stays
                    // up until the receiver gets GATT_CONNECTED, which also closes the screen, or
                    // GATT_DISCONNECTED.
                    BleManager.getInstance().cancelScan();
                    showProgressDialog(getString(R.string.connecting), false);
                    Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_CONNECT");
                    intent.putExtra("ble", bleDevice);
                    sendBroadcast(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; tv_scanning repeats the scanBles check, so a tap after Bluetooth
        // has been enabled starts a fresh scan.
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_scanning) {
            if (BleManager.getInstance().isBlueEnable()) {
                startScan();
            } else {
                BleManager.getInstance().enableBluetooth();
            }
        }
    }

    private void startScan() {
        // A running scan is cancelled first so the new rule takes effect; the timeout is 60 * 100
        // = 6000 ms, six seconds, and autoConnect is off, with connecting requested by broadcast
        // from the click handler.
        if (BleManager.getInstance().getScanSate() != BleScanState.STATE_IDLE)
            BleManager.getInstance().cancelScan();
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setAutoConnect(false)
                .setScanTimeOut(60 * 100)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                // Each scan starts from an empty list and a cleared beacon flag, so one beacon can
                // be added again; devices FastBle already has connected are put back first, so
                // they stay tappable for disconnect.
                mBluetoothSearchAdapter.getData().clear();
                mBluetoothSearchAdapter.notifyDataSetChanged();

                mBluetoothSearchAdapter.setFoundBeaconAiDow(false);

                List<BleDevice> lsConnectedDevies = BleManager.getInstance().getAllConnectedDevice();
                if (lsConnectedDevies.size() > 0)
                    mBluetoothSearchAdapter.setNewData(lsConnectedDevies);

                if (rippleBackground != null) {
                    rippleBackground.startRippleAnimation();
                    rippleBackground.setVisibility(View.VISIBLE);
                }
            }

            //扫描到单个设备立即回调
            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
                // Logs every advertisement's raw scan record as hex before the beacon check.
                Log.i("LeScan result="+Utils.byte2hex(bleDevice.getScanRecord()));
                // Only the first beacon per scan is added; its scan record, as hex, is kept in
                // BluetoothService.beaconString for the battery reading.
                if(Utils.isAiDou(bleDevice.getScanRecord())&&!mBluetoothSearchAdapter.isFoundBeaconAiDow()){
                    mBluetoothSearchAdapter.setFoundBeaconAiDow(true);
                    mBluetoothSearchAdapter.addData(bleDevice);
                    mBluetoothSearchAdapter.notifyDataSetChanged();
                    BluetoothService.beaconString = Utils.byte2hex(bleDevice.getScanRecord());
                    Log.i("TestUser", "Beacon DEV battery: "+Utils.getBeaconDevBatteryValue(BluetoothService.beaconString));
                }
            }

            @Override
            public void onScanning(BleDevice result) {
                // Only names of at least three characters pass; their first three, upper-cased,
                // must be LOV or LVS, so "lov-A1" is added, while a null name or "LV" leaves
                // deviceHead empty and is skipped.
                String deviceName=result.getName();
                String deviceHead="";
                if(deviceName!=null&&deviceName.length()>=3)
                    deviceHead=deviceName.substring(0,3);
                if(deviceHead.toUpperCase().contains("LOV")||deviceHead.toUpperCase().contains("LVS")){
                    mBluetoothSearchAdapter.addData(result);
                    mBluetoothSearchAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // Only the ripple is stopped and hidden; scanResultList is not used, since
                // onScanning has already added the matches to the adapter.
                if (rippleBackground != null) {
                    rippleBackground.stopRippleAnimation();
                    rippleBackground.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Five actions are subscribed; the receiver acts only on ACTION_GATT_CONNECTED and
     * ACTION_GATT_DISCONNECTED, and the other three pass through it unhandled.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.xtkj.ble.dolp.FINISH");
        return intentFilter;
    }

    /**
     * Created with the activity, so it exists when initView registers it and when onDestroy
     * unregisters it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.xtkj.ble.dolp.ACTION_GATT_CONNECTED".equals(action)) {
                // A connection ends this screen: the progress dialog from the click handler is
                // dismissed, a toast confirms the connection and finish() closes the screen.
                dismissProgressDialog();
                Toast.makeText(BluetoothSearchActivity.this, getString(R.string.deviceConnected), Toast.LENGTH_SHORT).show();
                finish();
            } else if ("com.xtkj.ble.dolp.ACTION_GATT_DISCONNECTED".equals(action)) {
                // A disconnect also ends a pending connect: the progress dialog closes, a long
                // toast appears and the list is redrawn, while the screen stays open.
                dismissProgressDialog();
                Toast.makeText(BluetoothSearchActivity.this, getString(R.string.deviceDisconnected), Toast.LENGTH_LONG).show();
                mBluetoothSearchAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; the catch keeps onDestroy
        // from failing in that case.
        try {
            this.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
