/*
 * Runs the home tab: a Bluetooth connection icon, tiles that open the control screens, and a
 * dropdown for device search, adding friends and, when the server enables it, a store page.
 * onResume refreshes the icon from BluetoothService and fetches the shop setting into the static
 * isShowStore and storeUrl. The dropdown reads both, and they are also pushed to the Mine and
 * Discover fragments. Tapping the icon either confirms and disconnects the current device or, with
 * nothing connected, opens the search screen. A Handler writes to the HEAD preferences whether a
 * head image exists, and getMyHead posts -1 to it when the photo lookup fails.
 */
package com.renterel.ble.foloveyou.ui.fragment;

import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.bingoogolapple.transformerstip.TransformersTip;

import com.clj.fastble.BleManager;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.bean.CommObjectInfo;
import com.renterel.ble.foloveyou.constant.AppConfig;
import com.renterel.ble.foloveyou.constant.ServerConfig;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.service.UploadFileService;
import com.renterel.ble.foloveyou.tool.Log;
import com.renterel.ble.foloveyou.ui.activity.AboutActivity;
import com.renterel.ble.foloveyou.ui.activity.AddNewFriendActivity;
import com.renterel.ble.foloveyou.ui.activity.BluetoothSearchActivity;
import com.renterel.ble.foloveyou.ui.activity.CloudControlActivity;
import com.renterel.ble.foloveyou.ui.activity.CreateControlActivity;
import com.renterel.ble.foloveyou.ui.activity.MusicControlActivity;
import com.renterel.ble.foloveyou.ui.activity.MyControlListActivity;
import com.renterel.ble.foloveyou.ui.activity.VoiceControlActivity;
import com.renterel.ble.foloveyou.util.FileUtil;
import com.renterel.ble.foloveyou.util.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class Home_Fragment_Tab1 extends BaseFragment {

    /**
     * One shared instance, returned by newInstance and cleared in onDestroy.
     */
    private static Home_Fragment_Tab1 fragment;
    /**
     * Static, so the value from the last shop response is shared by every instance and read by
     * other screens through getIsShowStore; it is false until a response with ret "1" arrives,
     * which keeps the dropdown at two rows.
     */
    private static boolean isShowStore;
    /**
     * Store page address from the last shop response, handed to AboutActivity as webUrl when the
     * third menu row is tapped.
     */
    private static String storeUrl = "";

    ImageView iv_conn,
            iv_device;
    LinearLayout ll_title;

    public static Home_Fragment_Tab1 newInstance() {
        if (fragment == null) {
            fragment = new Home_Fragment_Tab1();
        }
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared instance ends with its activity, so the next newInstance makes a fresh one.
        if (fragment == this) {
            fragment = null;
        }
    }

    public static boolean getIsShowStore() {
        return isShowStore;
    }

    public static String getStoreUrl() {
        return storeUrl;
    }

    /**
     * Any value other than 1 shows the disconnected icon, e.g. 0 or 2. The catch absorbs failures
     * such as iv_conn still being null before initView has run.
     */
    public void setImage(int conn) {
        try {
            if (conn == 1) {
                iv_conn.setImageResource(R.drawable.connection2);
            } else {
                iv_conn.setImageResource(R.drawable.connection1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Removes the entry under the support library's fragment-state key, so that saved
            // state is not handed back when the fragment is recreated.
            outState.remove("android:support:fragments");
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_tab1;
    }

    @Override
    protected void initView() {
        ll_title = getActivity().findViewById(R.id.ll_title);

        // Dark status bar text for a light title area; setTitleBar then makes room for the status
        // bar above ll_title.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarDarkIcon(false)
                .init();
        ImmersionBar.setTitleBar(getActivity(), new View[]{ll_title});

        iv_conn = getActivity().findViewById(R.id.iv_connection);

        iv_device = getActivity().findViewById(R.id.iv_device);
        // The device button and the tiles share this fragment as listener and are routed by id in
        // onClick; iv_conn gets its own listener below.
        iv_device.setOnClickListener(this);
        getActivity().findViewById(R.id.rl_music_control).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_mycontrol).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_voice_control).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_touch_control).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_cloud_control).setOnClickListener(this);

        iv_conn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //disconnect bluetooth
                //disconnect是否停止控制
                if (BluetoothService.isBeaconDeviceConnect()) {
                    // Touches outside do not close the dialog, so the user must pick a button;
                    // cancel does nothing.
                    BasePopupView disconnectPopup = new XPopup.Builder(getActivity())
                            .dismissOnTouchOutside(false)
                            .asConfirm("", getString(R.string.confirmStopControl), getString(R.string.cancel), getString(R.string.ok), new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // Devices matched by Utils.isAiDou are disconnected through
                                    // BluetoothService with an advertising callback; all others go
                                    // through a disconnect broadcast that carries the device.
                                    if (Utils.isAiDou(BluetoothService.getmBleDevice())) {
                                        BluetoothService.disconnectBeaconDevice(mContext, 1500,
                                                new AdvertiseCallback() {
                                                    @Override
                                                    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                                                        super.onStartSuccess(settingsInEffect);
                                                        Log.i("DevLog", "manual disconnct OK");
                                                        // Only when advertising starts does this path
                                                        // broadcast the GATT-disconnected action itself, so
                                                        // receivers of that action learn of the manual
                                                        // disconnect.
                                                        Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_GATT_DISCONNECTED");
                                                        mContext.sendBroadcast(intent);
                                                    }

                                                    @Override
                                                    public void onStartFailure(int errorCode) {
                                                        super.onStartFailure(errorCode);
                                                        // Failure is only logged; no broadcast is sent from
                                                        // here.
                                                        Log.e("DevLog", "manual disconnect failed failed! " + errorCode);
                                                    }
                                                });
                                    } else {
                                        // Any running scan is stopped before the disconnect
                                        // request is broadcast with the device as the "ble" extra.
                                        BleManager.getInstance().cancelScan();
                                        Intent stopIntent = new Intent("com.xtkj.ble.dolp.ACTION_DISCONNECT");
                                        stopIntent.putExtra("ble", BluetoothService.getmBleDevice());
                                        // Sent through BluetoothService's current activity rather
                                        // than this fragment's context.
                                        BluetoothService.getCurrentActivity().sendBroadcast(stopIntent);
                                    }

                                }
                            }, new OnCancelListener() {
                                @Override
                                public void onCancel() {
                                }
                            }, false);
                    disconnectPopup.show();
                } else {
                    startActivity(new Intent(getActivity(), BluetoothSearchActivity.class));
                }

            }
        });
    }

    private void selectVideo() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Stays null for the cases that use the StartActivity helper; only the touch-control case
        // builds its own intent.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_device:
                showPop();
                break;
            case R.id.rl_mycontrol:
                StartActivity(MyControlListActivity.class);
                break;
            case R.id.ll_touch_control:
                intent = new Intent();
                intent.setClass(getActivity(), CreateControlActivity.class);
                // CreateControlActivity receives type "touch" for this tile.
                intent.putExtra("type", "touch");
                startActivity(intent);
                break;
            case R.id.rl_music_control:
                StartActivity(MusicControlActivity.class);
                break;
            case R.id.rl_voice_control:
                StartActivity(VoiceControlActivity.class);
                break;
            case R.id.rl_cloud_control:
                StartActivity(CloudControlActivity.class);
                break;
        }
    }

    private void showPop() {
        // Row order is fixed because setContent maps a tapped row by index: 0 search, 1 add
        // friend, 2 store.
        List<CommObjectInfo> list = new ArrayList<>();
        list.add(new CommObjectInfo(getString(R.string.searchDevice), R.drawable.ico_home_menu1));
        list.add(new CommObjectInfo(getString(R.string.addFriend), R.drawable.ico_home_menu2));
        // The store row is added only while isShowStore is true, giving three rows instead of two.
        if (isShowStore) {
            list.add(new CommObjectInfo(getString(R.string.store), R.drawable.ico_home_shopping));
        }

        // The tip is anchored to iv_device in this fragment's root view and fills its own layout
        // in the initView hook, passing the tip itself so rows can dismiss it.
        TransformersTip transformersTip = new TransformersTip(mRootView.findViewById(R.id.iv_device), R.layout.view_home_popup) {
            @Override
            protected void initView(View rootView) {
                LinearLayout ll_content = rootView.findViewById(R.id.ll_content);
                setContent(ll_content, list, this);
            }
        }
                .setTipGravity(272)
                .setTipOffsetXDp(0)
                .setTipOffsetYDp(0)
                .setBackgroundDimEnabled(true)
                .setDismissOnTouchOutside(true);
        transformersTip.show();
    }

    /**
     * Rebuilds ll_content from scratch, one inflated row per entry, so calling it again never
     * duplicates rows; each row's click both acts and closes the tip.
     */
    public void setContent(final LinearLayout ll_content, List<CommObjectInfo> list, final TransformersTip transformersTip) {
        ll_content.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final CommObjectInfo commObjectInfo = list.get(i);
            // Copied into a final local so the click listener can capture the row index.
            final int finalI = i;
            final LinearLayout holder = (LinearLayout) View.inflate(mContext, R.layout.item_simple_spinner, null);
            final TextView tv_text = holder.findViewById(R.id.tv_text);
            final ImageView iv_img = holder.findViewById(R.id.iv_img);
            final View v_view = holder.findViewById(R.id.v_view);
            tv_text.setText(commObjectInfo.key + "");
            // value holds the drawable resource id passed in showPop, hence the cast to int.
            iv_img.setImageResource((int) commObjectInfo.value);

            // hide the divider below the last menu item
            if (isShowStore) {
                // With the store shown there are three rows, so rows 0 and 1 keep their divider
                // and row 2 loses it.
                if (i == 2) {
                    v_view.setVisibility(View.GONE);
                } else {
                    v_view.setVisibility(View.VISIBLE);
                }
            } else {
                // Without the store there are two rows, so row 1 is the last and loses its
                // divider.
                if (i == 1) {
                    v_view.setVisibility(View.GONE);
                } else {
                    v_view.setVisibility(View.VISIBLE);
                }
            }

            ll_content.addView(holder);
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index decides the action; index 2 exists only when the store row was
                    // added.
                    if (finalI == 0) {
                        StartActivity(BluetoothSearchActivity.class);
                    } else if (finalI == 1) {
                        StartActivity(AddNewFriendActivity.class);
                    } else if (finalI == 2) {
                        // The store opens in AboutActivity with storeUrl and the store title as
                        // extras.
                        Intent intent = new Intent(getActivity(), AboutActivity.class);
                        intent.putExtra("webUrl", storeUrl);
                        intent.putExtra("title", getActivity().getString(R.string.store));
                        startActivity(intent);
                    }
                    // Runs after every row action.
                    transformersTip.dismissTip();
                }
            });
        }
    }

    @Override
    protected void initData() {
    }

    /**
     * Bound to the looper of the thread that creates the fragment, so messages are handled there.
     * what -1 marks the head image as absent; 1 marks it present only if head.jpg exists in the
     * head folder.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // A detached fragment has no activity, so the flag is then left unwritten.
                    if (getActivity() != null) {
                        SharedPreferences.Editor headEditor = getActivity().getSharedPreferences("HEAD", Context.MODE_PRIVATE).edit();
                        headEditor.putBoolean("HEAD", false);
                        // commit writes synchronously on this thread before returning.
                        headEditor.commit();
                    }
                    break;
                case 1:
                    try {
                        String filename = AppConfig.getHeadFolderPath() + "/head.jpg";
                        // If the file is missing nothing is written, so the previous flag stays.
                        if (FileUtil.isFileExist(filename)) {
                            BitmapFactory.decodeFile(filename, null);
                            if (getActivity() != null) {
                                SharedPreferences.Editor headEditor = getActivity().getSharedPreferences("HEAD", Context.MODE_PRIVATE).edit();
                                headEditor.putBoolean("HEAD", true);
                                headEditor.commit();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private void getMyHead() {
        // The uid comes from the UID preferences; the response is read as JSON with a "ret" field.
        String url = ServerConfig.BASE + "/mobile_app/get_photo.php?uid=" + getActivity().getSharedPreferences("UID", Context.MODE_PRIVATE).getString("UID", null);
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // ret "1" hands the photo address to UploadFileService.me; any other
                            // ret, or a body that fails to parse, posts -1 so HEAD is set false.
                            if (object.getString("ret").equals("1")) {
                                String photo = object.getString("photo");
                                UploadFileService.me.setuserHeadUrl(photo);
                            } else {
                                Message message = new Message();
                                message.what = -1;
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message message = new Message();
                            message.what = -1;
                            handler.sendMessage(message);
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The icon is refreshed 300 ms after resume. STATE_CONNECTED shows the connected icon and any
        // other state the disconnected one. The catch covers iv_conn not being found.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                        iv_conn.setImageResource(R.drawable.connection2);
                    } else {
                        iv_conn.setImageResource(R.drawable.connection1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);

        //************************************主页商城入口************************************
        OkHttpUtils.get()
                .url(ServerConfig.BASE + "/ios/shop.php")
                .build()
                .execute(new StringCallback() {
                    // A failed request leaves isShowStore and storeUrl at their last values.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // ret "1" shows the store at url; then the Mine page is refreshed and Discover
                        // receives isShowStore. On a network error neither is touched.
                        Log.e("Home_Fragment_Tab1", "商城返回：" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Any ret other than "1" hides the store, e.g. "0" gives false and a
                            // two-row menu; a missing ret throws and keeps the previous value.
                            isShowStore = jsonObject.getString("ret").equals("1");
                            // optString does not throw when url is absent, so a missing url still
                            // lets the updates below run.
                            storeUrl = jsonObject.optString("url");
                            //********************更新我的页面UI**********************
                            Home_Fragment_Mine.newInstance().updateUI();
                            Home_Fragment_Discover.newInstance().setStoreBtnShow(isShowStore);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e("Home_Fragment_Tab1", "商城JSON解析异常");
                        }
                    }
                });

    }
}
