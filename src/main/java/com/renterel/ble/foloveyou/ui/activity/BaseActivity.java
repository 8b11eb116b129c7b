/*
 * Base class for the app's screens. onCreate inflates the subclass layout, registers with
 * EventBus, locks portrait, sets a VM policy, and then calls initView followed by initData, so
 * initView can look up views that initData later fills. Title-bar helpers find fixed view ids and
 * send taps to onClick here. There, the back arrow finishes the screen, and the right icon either
 * asks to disconnect the current Bluetooth device or opens the device search screen. One
 * LoadingPopupView field is shared by the show and dismiss progress helpers.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.event.Event_Base;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.tool.Log;
import com.renterel.ble.foloveyou.util.Utils;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends SupportActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate before initView runs, so subclasses can use it in initView and
     * initData.
     */
    public Context mContext;
    /**
     * Holds the last value passed to setTitle, even when the layout has no tv_title.
     */
    public String title = "";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because subclasses call findViewById there.
        setContentView(getLayoutId());
        mContext = this;
        // EventBus rejects a class with no @Subscribe method, and onEventMainThread below provides
        // one for every subclass. Registration is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //设置空的VmPolicy，允许暴露file:// Uri
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        initView();
        // initData runs after initView, so data code can rely on the views that initView found.
        initData();
    }

    /**
     * 获取布局ID
     */
    protected abstract int getLayoutId();

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Undoes the registration from onCreate, so a destroyed activity is no longer held by
        // EventBus or sent events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * EventBus主线程回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event_Base event)
    {

    }

    /**
     * activity跳转
     */
    public void StartActivity(Class<?> clzz) {
        Intent i = new Intent(mContext, clzz);
        startActivity(i);
    }

    /**
     * 设置标题栏标题
     */
    public void setTitle(String title) {
        this.title = title;
        TextView tv = findViewById(R.id.tv_title);
        // Layouts without a title bar return null here, so the call does nothing on them.
        if (tv != null) {
            tv.setText(title);
        }
    }

    /**
     * 设置标题栏返回按钮监听
     */
    public void setLeftImgClickListener() {
        ImageView iv = findViewById(R.id.public_title_left_img);
        if (iv != null) {
            iv.setVisibility(View.VISIBLE);
            // Taps reach onClick, where public_title_left_img finishes the activity.
            iv.setOnClickListener(this);
        }
    }


    /**
     * 设置标题栏返回按钮的图标
     */
    public void setLeftImgResouce(int res) {
        ((ImageView) findViewById(R.id.public_title_left_img)).setImageResource(res);
        // The image lookup here is not null-checked, so the layout must contain
        // public_title_left_img. The call after it makes the image visible and clickable.
        setLeftImgClickListener();
    }

    /**
     * 设置标题栏右侧按钮的图标及点击监听
     */
    public void setRightImgClickListener(int imgID) {
        ImageView iv = findViewById(R.id.public_title_right_img);
        if (iv != null) {
            iv.setImageResource(imgID);
            iv.setVisibility(View.VISIBLE);
            iv.setOnClickListener(this);
        }
    }

    /**
     * 设置标题栏右侧文本
     */
    public void setRightTextClickListener(String rightText) {
        TextView tv = findViewById(R.id.tv_right_text);
        // No null check, so layouts without tv_right_text throw here.
        tv.setText(rightText);
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(this);
    }

    /**
     * 设置上方右侧文字是否可点击
     */
    public void setRightTextEnable(boolean enable) {
        TextView tv = findViewById(R.id.tv_right_text);
        tv.setEnabled(enable);
        if (enable) {
            // Enabled text uses mainColor; disabled text turns a fixed light grey, and setEnabled
            // stops it from taking clicks.
            tv.setTextColor(getResources().getColor(R.color.mainColor));
        } else {
            tv.setTextColor(Color.parseColor("#cccccc"));
        }
    }

    @Override
    public void onClick(View v) {
        // Subclasses call super.onClick first and then switch on their own ids, so these two
        // title-bar ids are handled here for every screen.
        switch (v.getId()) {
            case R.id.public_title_left_img:
                finish();
                break;

            case R.id.public_title_right_img:
                //已连接时提示断开，否则进入蓝牙设备连接界面
                if (BluetoothService.isBeaconDeviceConnect()) {
                    //点击按钮之后出现断开连接提示
                    new XPopup.Builder(this)
                            .dismissOnTouchOutside(false)
                            .asConfirm("", getString(R.string.confirmStopControl), getString(R.string.cancel), getString(R.string.ok),
                                    new OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            // Devices accepted by Utils.isAiDou are disconnected
                                            // through disconnectBeaconDevice, passing 1500 and a
                                            // callback that only logs the result. The right icon
                                            // is reset to connection1 at once, not in that
                                            // callback.
                                            if (Utils.isAiDou(BluetoothService.getmBleDevice())) {
                                                BluetoothService.disconnectBeaconDevice(mContext, 1500, new AdvertiseCallback() {
                                                    @Override
                                                    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                                                        super.onStartSuccess(settingsInEffect);

                                                        Log.i("BleTag", "manual disconnct OK");
                                                    }

                                                    @Override
                                                    public void onStartFailure(int errorCode) {
                                                        super.onStartFailure(errorCode);

                                                        Log.e("BleTag", "manual disconnect failed failed! " + errorCode);
                                                    }
                                                });
                                                setRightImgClickListener(R.drawable.connection1);
                                            } else {
                                                // Other devices: any running scan is stopped, and a
                                                // disconnect action carrying the device under the
                                                // key ble is broadcast from the activity that
                                                // BluetoothService reports as current.
                                                BleManager.getInstance().cancelScan();
                                                Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_DISCONNECT");
                                                intent.putExtra("ble", BluetoothService.getmBleDevice());
                                                BluetoothService.getCurrentActivity().sendBroadcast(intent);
                                            }
                                            // Runs in both branches as soon as the disconnect is
                                            // requested, not when it completes; subclasses
                                            // override it to update their own UI.
                                            disconnectCallback();
                                        }
                                    }, new OnCancelListener() {
                                        @Override
                                        public void onCancel() {
                                        }
                                    }, false)
                            .show();
                } else {
                    // With no device connected, the right icon opens the device search screen.
                    Intent bleIntent = new Intent(this, BluetoothSearchActivity.class);
                    startActivity(bleIntent);
                }
                break;
        }
    }

    /**
     * Only the most recent popup is kept, so calling showProgressDialog twice leaves the first
     * popup beyond reach of dismissProgressDialog.
     */
    private LoadingPopupView loadingPopupView;

    /***
     * 函数名： showProgressDialog<br>
     * 功能：显示一个进度条弹出框<br>
     * 传入参数<br>
     *           title         进度条标题<br>
     *           isCancelable  点击外部是否能够取消<br>
     * 返回值：无<br>
     */
    public void showProgressDialog(String title, boolean isCancelable) {
        XPopup.Builder builder = new XPopup.Builder(this);
        builder.dismissOnTouchOutside(isCancelable);
        loadingPopupView = builder.asLoading(title);
        loadingPopupView.show();
    }

    /***
     * 函数名： dismissProgressDialog<br>
     * 功能：关闭进度条弹出框<br>
     * 传入参数<br>
     *           无<br>
     * 返回值：无<br>
     */
    public void dismissProgressDialog() {
        // The guard covers a dismiss before any show; after a dismiss the field still points to
        // the old popup.
        if (loadingPopupView != null) {
            loadingPopupView.dismiss();
        }
    }

    /**
     * 手动断开连接后的回调，子类可重写
     */
    public void disconnectCallback() {

    }
}
