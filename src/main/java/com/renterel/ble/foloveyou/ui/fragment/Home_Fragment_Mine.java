/*
 * Shows the signed-in user's profile and controls for a connected device. Avatar changes go
 * through the picker launcher, then a copy into the cache, then two chained server calls; on
 * startup the stored avatar is downloaded and its result reaches the view through the Handler.
 * Device commands are sent as ACTION_SEND broadcasts carrying an "STR" extra, and only while
 * BluetoothService.mConnectionState reads STATE_CONNECTED. The UploadList receiver feeds
 * connection, battery and logout events back into the views. The mada/gc_bi pair is loaded from
 * the "MADA" preferences in initData, changed by the dialog and seek bar, and written back in
 * onPause.
 */
package com.renterel.ble.foloveyou.ui.fragment;

import android.bluetooth.BluetoothProfile;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.netease.nim.uikit.bean.iMessage;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.constant.AppConfig;
import com.renterel.ble.foloveyou.constant.ServerConfig;
import com.renterel.ble.foloveyou.dialog.CommList_Dialog;
import com.renterel.ble.foloveyou.event.RefreshHead;
import com.renterel.ble.foloveyou.interface_.CommCallBack;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.service.UploadFileService;
import com.renterel.ble.foloveyou.tool.CommToast;
import com.renterel.ble.foloveyou.tool.Log;
import com.renterel.ble.foloveyou.tool.SPUtil;
import com.renterel.ble.foloveyou.ui.activity.AboutActivity;
import com.renterel.ble.foloveyou.ui.activity.EditPwdActivity;
import com.renterel.ble.foloveyou.ui.activity.LoginActivity;
import com.renterel.ble.foloveyou.util.FileUtil;
import com.renterel.ble.foloveyou.util.Util;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息页
 */
public class Home_Fragment_Mine extends BaseFragment {

    private final static String TAG = "Home_Fragment_Mine";
    TextView tvUserName;
    CheckBox sbDeviceSwitch;
    ProgressBar pbElectricity;
    TextView tvElectricity;
    SeekBar gcSeekbar;
    CheckBox sbEquipmentLighting;
    ImageView iv_head;
    TextView tvVibrationType;
    ImageView iv_connection;
    private static File sdcardTempFile;
    /**
     * Backs newInstance so repeated calls return one shared fragment until onDestroy clears it.
     */
    private static Home_Fragment_Mine fragment;
    /**
     * Together these form the persisted "MADA" value "mada|gc_bi". For example, "Mada:3" and "40"
     * are stored as "Mada:3|40". gc_bi holds the seek bar level as text and keeps its last value
     * while mada is "Mada:2".
     */
    private String mada, gc_bi;
    TextView tvCurrentVersion;

    /**
     * Set by handleSelectedImage and read by the upload that follows it, so the copy must finish
     * before the multipart request is built.
     */
    private File cachedImageFile;

    /**
     * Registered in a field initializer so registration happens when the fragment is constructed,
     * before it is started, as the Activity Result API requires. The callback runs the whole
     * avatar change: copy the picked image, upload it, then tell the server the new photo URL.
     */
    ActivityResultLauncher<Intent> pickMediaLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled picker or missing result data skips everything and only logs, so the
                // current avatar and preferences stay as they are.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Uri selectedImageUri = result.getData().getData();
                    Log.i("Home_Fragment_Mine", "Selected URI: " + selectedImageUri);
                    // The URI's path component is kept for the final step, where it is saved under
                    // "imagePath" and carried in RefreshHead. It is not the cached copy's path.
                    String imagePathString =  selectedImageUri.getPath();
                    String imageNameString =  selectedImageUri.toString();
                    Log.i("Home_Fragment_Mine", "文件路径：" + imagePathString);
                    Log.i("Home_Fragment_Mine", "文件名：" + imageNameString);
                    // handleSelectedImage already shows its own toast on failure, so on that path
                    // the user also sees the else-branch message below.
                    if (handleSelectedImage(selectedImageUri)){
                        SharedPreferences loginPreferences = getActivity().getSharedPreferences("UID", Context.MODE_PRIVATE);
                        String UID = loginPreferences.getString("UID", "");
                        Log.i("Home_Fragment_Mine", "当前用户名：" + UID);

                        // Multipart POST of the cached copy under the form field "upfile", named
                        // after the stored UID. For example, UID "abc" gives "abc.jpg"; an empty
                        // UID gives ".jpg".
                        OkHttpUtils.post()
                                .addFile("upfile", UID + ".jpg", cachedImageFile)
                                .url(ServerConfig.BASE + "/u.php")
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // 网络问题，提示信息
                                        CommToast.showToast(Home_Fragment_Mine.this.mContext, mContext.getString(R.string.str_scsbjcwl));
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        Log.i("Home_Fragment_Mine", "头像请求结果：" + response);
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            // Both "ret" and "url" are read before ret is tested.
                                            // A response missing either key throws JSONException
                                            // and goes to the catch below, which shows the generic
                                            // message without any desc.
                                            String ret = jsonObject.getString("ret");
                                            String url = jsonObject.getString("url");
                                            // Only ret "1" goes on to the second request. Any
                                            // other value lands in the else branch.
                                            if (ret.equals("1")) {
                                                SharedPreferences loginPreferences = mContext.getSharedPreferences("UID", Context.MODE_PRIVATE);
                                                String uid = loginPreferences.getString("UID", "");
                                                String password = loginPreferences.getString("PASS", null);
                                                // uid and the returned URL are percent-encoded with
                                                // Uri.encode because they go into the query string.
                                                // The password is sent separately as a form
                                                // parameter.
                                                String reqUrl = ServerConfig.BASE + "/mobile_app/photo.php?uid=" +
                                                        Uri.encode(uid) +
                                                        "&photo=" +
                                                        Uri.encode(url);
                                                OkHttpUtils
                                                        .post()
                                                        .url(reqUrl)
                                                        .addParams("password", password)
                                                        .build()
                                                        .execute(new StringCallback() {
                                                            @Override
                                                            public void onError(Call call, Exception e, int id) {
                                                                // 网络问题，提示信息
                                                                CommToast.showToast(Home_Fragment_Mine.this.mContext, mContext.getString(R.string.str_scsbjcwl));
                                                            }

                                                            @Override
                                                            public void onResponse(String response, int id) {
                                                                try {
                                                                    JSONObject jsonObject = new JSONObject(response);
                                                                    String ret = jsonObject.getString("ret");
                                                                    // The local avatar is changed only after both
                                                                    // requests return ret "1"; a failure at either step
                                                                    // leaves the old image showing.
                                                                    if (ret.equals("1")) {
                                                                        CommToast.showToast(Home_Fragment_Mine.this.mContext, mContext.getString(R.string.str_sccg));
                                                                        // Shows the picked URI directly rather than the
                                                                        // cached copy, so the view and the saved "imagePath"
                                                                        // both follow the original URI.
                                                                        iv_head.setImageURI(selectedImageUri);
                                                                        //保存本地头像路径
                                                                        SPUtil.putValue(mContext, "imagePath", imagePathString);
                                                                        // Sends the same path to other EventBus subscribers
                                                                        // so they can refresh their copy of the avatar.
                                                                        EventBus.getDefault().post(new RefreshHead(imagePathString));
                                                                    } else {
                                                                        // 上传失败
                                                                        CommToast.showToast(Home_Fragment_Mine.this.mContext, mContext.getString(R.string.str_scsbjcwl));
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                    // 上传失败
                                                                    CommToast.showToast(Home_Fragment_Mine.this.mContext, mContext.getString(R.string.str_scsbjcwl));
                                                                }
                                                            }
                                                        });

                                            } else {
                                                // 上传失败
                                                String desc = "";
                                                // A desc field is read only when ret is exactly "0".
                                                // For other failure codes the toast text is used
                                                // without a suffix.
                                                if (ret.equals("0")) {
                                                    desc = jsonObject.getString("desc");
                                                }
                                                CommToast.showToast(Home_Fragment_Mine.this.mContext, mContext.getString(R.string.str_scsbjcwl) + desc);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // 上传失败
                                            CommToast.showToast(Home_Fragment_Mine.this.mContext, mContext.getString(R.string.str_scsbjcwl));
                                        }
                                    }
                                });
                    }else {
                        CommToast.showToast(Home_Fragment_Mine.this.mContext, getString(R.string.str_scsbjcwl));
                    }
                } else {
                    Log.e("Home_Fragment_Mine", "No media selected");
                }
            });

    /**
     * Copies the picked content into a new cache file through the content resolver and records it
     * in cachedImageFile. Returns true only when FileUtil.copyFileFromUri reports success. Any
     * exception, or a false result, shows a toast and returns false.
     */
    private boolean handleSelectedImage(Uri selectedImageUri) {

        try {
            // 1. Create a File in the app's cache directory
            File cacheDir = FileUtil.getDiskCacheRootDir(mContext);
            // The millisecond timestamp gives each pick its own file name, for example
            // temp_image_1700000000000.jpg, so a new pick does not write over an earlier copy.
            cachedImageFile = new File(cacheDir, "temp_image_" + System.currentTimeMillis() + ".jpg");

            // 2. Copy the image from the URI to this file
            boolean success = FileUtil.copyFileFromUri(mContext.getContentResolver(), selectedImageUri, cachedImageFile);

            if (success) {
                Log.i("Home_Fragment_Mine", "Successfully created File object: " + cachedImageFile.getAbsolutePath());
                return true;
            } else {
                Toast.makeText(getActivity(), "复制图片失败", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            Log.e("FileCreation", "Error handling selected image", e);
            Toast.makeText(getActivity(), "处理图片时出错", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * A public no-argument constructor is what the framework uses to re-create a fragment after
     * its state is restored.
     */
    public Home_Fragment_Mine() {
    }

    /**
     * Lazily creates the shared instance. Because onDestroy resets the field only when it still
     * points at the dying instance, a newer instance is never dropped by mistake.
     */
    public static Home_Fragment_Mine newInstance() {
        if (fragment == null) {
            fragment = new Home_Fragment_Mine();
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Removing this key drops the saved child-fragment state that the support library writes
        // under it, so nothing is restored from that entry when the fragment is re-created.
        if (outState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            outState.remove(FRAGMENTS_TAG);
        }
    }

    LinearLayout ll_header;

    @Override
    protected void initView() {
        // The title bar and most views are looked up in the activity's hierarchy, not in this
        // fragment's root, so their ids must be unique across that activity's layout.
        ll_header = getActivity().findViewById(R.id.ll_header);
        ImmersionBar.setTitleBar(getActivity(), ll_header);

        // On API 26 and above the receiver is registered as not exported, so only broadcasts from
        // inside the app reach it. This registration is paired with the unregister in
        // onDestroyView; if the two fall out of balance, unregisterReceiver throws
        // IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(UploadList, makeIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(UploadList, makeIntentFilter());
        }
        tvUserName = getActivity().findViewById(R.id.tv_userName);
        sbDeviceSwitch = getActivity().findViewById(R.id.sb_deviceSwitch);
        pbElectricity = getActivity().findViewById(R.id.pb_electricity);
        tvElectricity = getActivity().findViewById(R.id.tv_electricity);
        gcSeekbar = getActivity().findViewById(R.id.gc_seekbar);
        sbEquipmentLighting = getActivity().findViewById(R.id.sb_equipmentLighting);
        iv_head = getActivity().findViewById(R.id.iv_head);
        // The fragment itself is the click listener for the avatar and the rows below, and onClick
        // dispatches on view id.
        iv_head.setOnClickListener(this);
        tvVibrationType = getActivity().findViewById(R.id.tv_vibrationType);
        // Unlike the others, this view is looked up in the fragment's own mRootView.
        iv_connection = mRootView.findViewById(R.id.iv_connection);
        tvCurrentVersion = getActivity().findViewById(R.id.tv_currentVersion);

        ll_gc_value = getActivity().findViewById(R.id.ll_gc_value);
        //设置点击事件
        getActivity().findViewById(R.id.ll_signOut).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_shiyongshuoming).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_editpwd).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_gc).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_delete_account).setOnClickListener(this);

        // Starts with the label of the first dialog choice, whatever mada was loaded. onClick
        // updates this label when the user picks a choice.
        tvVibrationType.setText("G " + getString(R.string.point) + " + C " + getString(R.string.point));
        // The battery text stays hidden until something sets it. Later updates change only its
        // text, not its visibility.
        tvElectricity.setVisibility(View.INVISIBLE);

        // While the device is connected, unchecking asks for confirmation before powering the
        // device off, and checking does nothing. While it is disconnected, any change is undone. A
        // CheckBox fires this listener only when its state actually changes, so the forced
        // setChecked(false) calls back once with isChecked false and then stops.
        sbDeviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                    //发指令
                    if (!isChecked) {
                        // The dialog cannot be dismissed by tapping outside, so the user must
                        // either confirm or cancel.
                        new XPopup.Builder(getActivity())
                                .dismissOnTouchOutside(false)
                                .asConfirm("", getString(R.string.makeSureToTurnOffTheDevice),
                                        getString(R.string.cancel), getString(R.string.ok),
                                        new OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                Intent it = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                                it.putExtra("STR", "PowerOff;");
                                                getActivity().sendBroadcast(it);
                                                // Sets BluetoothService.is_frist to true when the
                                                // power-off is sent, for the service to read later.
                                                BluetoothService.is_frist=true;
                                                CommToast.showToast(mContext, getString(R.string.deviceIsTurnedOff));
                                            }
                                        }, new OnCancelListener() {
                                    @Override
                                    public void onCancel() {
                                        // Cancelling puts the switch back to checked. That
                                        // re-fires this listener with isChecked true, which takes
                                        // no action while connected.
                                        sbDeviceSwitch.setChecked(true);
                                    }
                                }, false)
                                .show();
                    }
                }else{
                    sbDeviceSwitch.setChecked(false);
                }
            }
        });
        // Turning the light on or off sends a command and mirrors the flag into
        // UploadFileService.me when that instance exists. The receiver and onResume also call
        // setChecked here, and that sends the command too whenever the state changes while
        // connected.
        sbEquipmentLighting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                    //发指令
                    if (isChecked) {
                        if(UploadFileService.me!=null)
                        {
                            UploadFileService.me.setled_flag(true);
                        }
                        Intent it = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                        it.putExtra("STR", "Light:on;");
                        getActivity().sendBroadcast(it);
                    } else {
                        if(UploadFileService.me!=null)
                        {
                            UploadFileService.me.setled_flag(false);
                        }
                        Intent it = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                        it.putExtra("STR", "Light:off;");
                        getActivity().sendBroadcast(it);
                    }
                } else {
                    // While disconnected the light switch cannot be turned on; the user's tap is
                    // undone right away.
                    sbEquipmentLighting.setChecked(false);
                }
            }
        });
        // Fires for setProgress calls as well as for user drags, so the programmatic changes in
        // initData and in the ll_gc dialog also pass through here. mada must already be non-null
        // when this runs.
        gcSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only modes "Mada:1" and "Mada:3" record the level. While mada is "Mada:2", the
                // forced progress of 0 leaves gc_bi unchanged, so the last level is still there
                // when the user switches back.
                if (mada.equals("Mada:1") || mada.equals("Mada:3")) {
                    gc_bi = String.valueOf(progress);
                }
                //发指令
                if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                    // The command is the mode and level joined by "|" and ended with ";". For
                    // example, mode "Mada:1" at progress 75 sends "Mada:1|75;". Nothing is sent
                    // for "Mada:2".
                    if (mada.equals("Mada:1")) {
                        Intent it = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                        it.putExtra("STR", "Mada:1|" + gc_bi + ";");
                        getActivity().sendBroadcast(it);
                    } else if (mada.equals("Mada:3")) {
                        Intent it = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                        it.putExtra("STR", "Mada:3|" + gc_bi + ";");
                        getActivity().sendBroadcast(it);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void initData() {
        Util.getHeadImg();
        sdcardTempFile = new File(AppConfig.getHeadFolderPath() + "/" + "head.jpg");

        // An empty version name, returned when the package lookup fails, falls back to "V1.0".
        String verName = getVerName(getActivity());
        if (!TextUtils.isEmpty(verName)) {
            tvCurrentVersion.setText("V" + verName);
        } else {
            tvCurrentVersion.setText("V" + "1.0");
        }
        // The UID kept in the "UID" preferences is shown as the user name and reused for the
        // avatar request below.
        SharedPreferences loginPreferences = getActivity().getSharedPreferences("UID", Context.MODE_PRIVATE);
        uid = loginPreferences.getString("UID", "");
        tvUserName.setText(uid);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MADA", Context.MODE_PRIVATE);
        // With no saved value, the default gives mode "Mada:1" at level 100. A saved value must
        // contain "|"; without it mada_values[1] throws ArrayIndexOutOfBoundsException.
        String mada_value = sharedPreferences.getString("MADA", "Mada:1|100");
        // "|" is a regex alternation character, so it is escaped for split. "Mada:3|40" splits
        // into "Mada:3" and "40".
        String[] mada_values = mada_value.split("\\|");
        mada = mada_values[0];
        gc_bi = mada_values[1];
        // setProgress here passes through the seek bar listener, so with mada set and the device
        // connected, restoring the level also sends that level to the device. The level must be an
        // integer string, or Integer.valueOf throws NumberFormatException.
        if (mada.equals("Mada:1")) {
            gcSeekbar.setEnabled(true);
            gcSeekbar.setProgress(Integer.valueOf(mada_values[1]));
        } else if (mada_values[0].equals("Mada:2")) {
            gcSeekbar.setProgress(0);
            gcSeekbar.setEnabled(false);
        } else if (mada_values[0].equals("Mada:3")) {
            gcSeekbar.setEnabled(true);
            gcSeekbar.setProgress(Integer.valueOf(mada_values[1]));
        } else {
            gcSeekbar.setEnabled(true);
            gcSeekbar.setProgress(Integer.valueOf(mada_values[1]));
        }
        //获取头像
        OkHttpUtils
                .get()
                .url(ServerConfig.BASE + "/mobile_app/get_photo.php?uid=" + uid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only ret "1" leads to a download. Any other ret, or a parse error,
                            // posts -1 so the handler marks "HEAD" as false. A network error on
                            // this first request changes nothing at all.
                            if (jsonObject.getString("ret").equals("1")) {
                                String url = jsonObject.getString("photo");
                                // Dereferences UploadFileService.me without a null check; a null
                                // instance throws and is caught below, which posts -1.
                                UploadFileService.me.setuserHeadUrl(url);
                                OkHttpUtils
                                        .get()
                                        .url(url)
                                        .build()
                                        .execute(new FileCallBack(AppConfig.getHeadFolderPath(), "head.jpg") {
                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                Message msg = new Message();
                                                msg.what = -1;
                                                handler.sendMessage(msg);
                                            }

                                            @Override
                                            public void onResponse(File response, int id) {
                                                Message msg = new Message();
                                                msg.what = 1;
                                                handler.sendMessage(msg);
                                            }
                                        });
                            } else {
                                Message msg = new Message();
                                msg.what = -1;
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = -1;
                            handler.sendMessage(msg);
                        }
                    }
                });
    }

    private void changeUserImage() {
        // The system photo picker comes with Android 13; older versions pick from the gallery.
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new Intent(MediaStore.ACTION_PICK_IMAGES)
                : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picked image comes back through the pickMediaLauncher callback declared above.
        pickMediaLauncher.launch(intent);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of each view registered in initView. A view with any other id falls
        // through without effect.
        switch (v.getId()) {
            case R.id.iv_head:
                changeUserImage();
                break;
            case R.id.ll_delete_account:
                // This dialog can be dismissed by tapping outside, which, like Cancel, does
                // nothing.
                new XPopup.Builder(getActivity())
                        .dismissOnTouchOutside(true)
                        .asConfirm(
                                getString(R.string.del_account),
                                getString(R.string.del_account_info),
                                getString(R.string.cancel),
                                getString(R.string.ok),
                                new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        SharedPreferences loginPreferences = getActivity().getSharedPreferences("UID", Context.MODE_PRIVATE);
                                        String uid = loginPreferences.getString("UID", "");
                                        String password = loginPreferences.getString("PASS", null);
                                        // Sends the same uid-in-query and password-as-form-field
                                        // request shape as the photo update. show_me is fixed at
                                        // 0.
                                        String reqUrl = ServerConfig.BASE + "/mobile_app/del_self.php?uid=" +
                                                Uri.encode(uid) +
                                                "&show_me=0";
                                        OkHttpUtils
                                                .post()
                                                .url(reqUrl)
                                                .addParams("password", password)
                                                .build()
                                                .execute(new StringCallback() {
                                                    @Override
                                                    public void onError(Call call, Exception e, int id) {
                                                        Log.e("删除自己失败，网络问题");
                                                        Toast.makeText(getActivity(), "Network error", Toast.LENGTH_SHORT).show();
                                                    }

                                                    @Override
                                                    public void onResponse(String response, int id) {
                                                        try {
                                                            JSONObject jsonObject = new JSONObject(response);
                                                            Log.i("删除自己返回：" + response);

                                                            String ret = jsonObject.getString("ret");
                                                            // When the server reports success, the account is
                                                            // then logged out with the same broadcast that
                                                            // sign-out uses. Any other reply is shown to the
                                                            // user as raw text.
                                                            if (ret != null && ret.equals("1")) {
                                                                // logout
                                                                try {
                                                                    // Builds a "logout" iMessage carrying the current
                                                                    // user id and sends it as the "MSG" parcelable in an
                                                                    // ACTION_NEW_MSG broadcast. The receiver below
                                                                    // reacts to the LOGOUT_SUCCESS and LOGOUT_FAID
                                                                    // actions.
                                                                    iMessage message = new iMessage();
                                                                    message.setCmd("logout");
                                                                    message.setUid(UploadFileService.me.getuserUid());

                                                                    Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_NEW_MSG");
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putParcelable("MSG", message);
                                                                    intent.putExtras(bundle);
                                                                    getActivity().sendBroadcast(intent);

                                                                } catch (Exception e) {
                                                                    Log.d("TAG", "退出出错了");
                                                                    Toast.makeText(getActivity(), "Logout error", Toast.LENGTH_SHORT).show();
                                                                }
                                                            } else {
                                                                Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            Toast.makeText(getActivity(), "Exception occur", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                    }
                                }, new OnCancelListener() {
                                    @Override
                                    public void onCancel() {
                                    }
                                }, false)
                        .show();
                break;
            case R.id.ll_editpwd:
                StartActivity(EditPwdActivity.class);
                break;

            //退出
            case R.id.ll_signOut:
                // The try covers a null UploadFileService.me. On that path nothing is broadcast,
                // and the failure is only logged, with no toast.
                try {
                    iMessage message = new iMessage();
                    message.setCmd("logout");
                    message.setUid(UploadFileService.me.getuserUid());

                    Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_NEW_MSG");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("MSG", message);
                    intent.putExtras(bundle);
                    getActivity().sendBroadcast(intent);
                } catch (Exception e) {
                    Log.d("TAG", "退出出错");
                }
                break;
            //使用说明
            case R.id.ll_shiyongshuoming:
                StartActivity(AboutActivity.class);
                break;

            //振动/敲击方式
            case R.id.ll_gc:
                // The mode can only be changed while connected, because each choice sends its
                // command at once.
                if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                    final CommList_Dialog commListDialog = new CommList_Dialog(mContext);
                    final List<String> list = new ArrayList<>();
                    list.add("G " + getString(R.string.point) + " + C " + getString(R.string.point));
                    list.add("G " + getString(R.string.point));
                    list.add("C " + getString(R.string.point));
                    // The list order fixes the index mapping in the callback: 0 gives "Mada:1", 1
                    // gives "Mada:2", and anything else gives "Mada:3".
                    commListDialog.setData(list, true);
                    commListDialog.setCallBack(new CommCallBack() {
                        @Override
                        public void onResult(Object object) {
                            // The dialog returns the chosen position as a boxed Integer, which is
                            // cast directly to int.
                            int index = (int) object;
                            Log.d("TAG", "index:" + index);
                            tvVibrationType.setText(list.get(index));
                            if (index == 0) {
                                // mada is assigned before setProgress so that the listener sees
                                // the new mode. The explicit broadcast that follows makes sure the
                                // command still goes out when the progress value has not changed,
                                // since in that case the listener does not fire.
                                mada = "Mada:1";
                                gcSeekbar.setEnabled(true);
                                gcSeekbar.setProgress(Integer.valueOf(gc_bi));
                                Intent it = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                it.putExtra("STR", "Mada:1|" + gc_bi + ";");
                                getActivity().sendBroadcast(it);
                            } else if (index == 1) {
                                // Setting mada to "Mada:2" before setProgress(0) stops the
                                // listener from overwriting gc_bi with 0.
                                mada = "Mada:2";
                                gcSeekbar.setEnabled(false);
                                gcSeekbar.setProgress(0);
                                Intent it = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                // This mode always sends the fixed level 80, whatever gc_bi holds.
                                it.putExtra("STR", "Mada:2|80;");
                                getActivity().sendBroadcast(it);
                            } else {
                                mada = "Mada:3";
                                gcSeekbar.setEnabled(true);
                                gcSeekbar.setProgress(Integer.valueOf(gc_bi));
                                Intent it = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                it.putExtra("STR", "Mada:3|" + gc_bi + ";");
                                getActivity().sendBroadcast(it);
                            }
                        }
                    });
                    commListDialog.show();
                } else {
                    // While disconnected, tapping the row shows only this toast and the current
                    // mode stays unchanged.
                    Toast.makeText(getActivity(),getString(R.string.str_sbwlkjc),Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * Bound to the looper of the thread that builds this fragment, and handleMessage runs there.
     * It receives the avatar download result: what 1 means head.jpg was saved, and what -1 means
     * there is no avatar.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // Reads the same head folder and file name that the FileCallBack in
                        // initData writes to.
                        String headPath = AppConfig.getHeadFolderPath() + "/" + "head.jpg";
                        if (FileUtil.isFileExist(headPath)) {
                            // decodeFile returns null for an unreadable file, which leaves the
                            // view with no image. The "HEAD" flag is still set to true as long as
                            // the file exists.
                            Bitmap bitmap = BitmapFactory.decodeFile(headPath, null);
                            iv_head.setImageBitmap(bitmap);

                            // Preferences are written only while the fragment is still attached,
                            // because a late message could arrive after getActivity() has become
                            // null.
                            if (getActivity() != null) {
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("HEAD", Context.MODE_PRIVATE).edit();
                                editor.putBoolean("HEAD", true);
                                editor.commit();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    if (getActivity() != null) {
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("HEAD", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("HEAD", false);
                        editor.commit();
                    }
                    break;
            }
        }
    };

    /**
     * 注册注销监听
     *
     * @return
     */
    private IntentFilter makeIntentFilter() {
        // Lists every action UploadList handles: logout results, GATT connect and disconnect, and
        // data arrival.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_LOGOUT_FAID");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_LOGOUT_SUCCESS");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_GATT_CONNECTED");     // 连接成功
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_GATT_DISCONNECTED");  // 连接断开
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_DATA_AVAILABLE");     // 接收到数据
        return intentFilter;
    }

    /**
     * Keeps the profile views in step with the device and the session. All of its work reads
     * BluetoothService statics rather than intent extras.
     */
    private final BroadcastReceiver UploadList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.xtkj.ble.dolp.ACTION_LOGOUT_FAID".equals(action)) {
                Toast.makeText(getActivity(), getString(R.string.str_tcsb), Toast.LENGTH_SHORT).show();
            } else if ("com.xtkj.ble.dolp.ACTION_LOGOUT_SUCCESS".equals(action)) {
                // Auto-login is turned off first, so the next launch goes to the login screen.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("AUTO_LOGIN", Context.MODE_PRIVATE).edit();
                editor.putBoolean("AUTO", false);
                editor.commit();

                // Logs out of the NIM AuthService as well, then starts LoginActivity as a fresh
                // task.
                NIMClient.getService(AuthService.class).logout();
                Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                // NEW_TASK combined with CLEAR_TASK removes every existing activity from the task,
                // so Back cannot return to this screen.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent1);
                getActivity().finish();
            } else if ("com.xtkj.ble.dolp.ACTION_GATT_CONNECTED".equals(action)) {  //连接成功
                // Checking the light switch here calls its listener, which sends "Light:on;" if
                // mConnectionState already reads connected at that moment.
                sbEquipmentLighting.setChecked(true);
                iv_connection.setImageResource(R.drawable.connection2);
                sbDeviceSwitch.setChecked(true);
            } else if ("com.xtkj.ble.dolp.ACTION_GATT_DISCONNECTED".equals(action)) {    // 连接断开
                // On disconnect the battery display is reset to the "not obtained" text and 0.
                sbEquipmentLighting.setChecked(false);
                sbDeviceSwitch.setChecked(false);
                iv_connection.setImageResource(R.drawable.connection1);
                tvElectricity.setText(getString(R.string.notObtained));
                pbElectricity.setProgress(0);
            } else if ("com.xtkj.ble.dolp.ACTION_DATA_AVAILABLE".equals(action)) {
                // 输出更新事件信息
                Log.i("BatteryMonitor", "收到电量更新事件: " + BluetoothService.sb_power);
                // The value -1 in sb_power is treated as "no reading", and nothing changes.
                // Readings above 100 are capped, so 105 is shown as "100%".
                if (BluetoothService.sb_power != -1 && BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                    int power = BluetoothService.sb_power;
                    if (power > 100) {
                        power = 100;
                    }
                    Log.i("BatteryMonitor", "battery value: " + power);
                    tvElectricity.setText(power + "%");
                    pbElectricity.setProgress(power);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in initView and stops the receiver from touching views after
        // they are gone.
        getActivity().unregisterReceiver(UploadList);
    }

    LinearLayout ll_gc_value;

    @Override
    public void onResume() {
        super.onResume();
        // Restores the battery and switch display 300 ms after resume from the current
        // BluetoothService state. The isAdded checks skip the work if the fragment has been
        // detached by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()){
                    return;
                }
                try {
                    //设置电池显示
                    if (BluetoothService.sb_power != -1 && BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                        int power = BluetoothService.sb_power;
                        if (power > 100) {
                            power = 100;
                        }
                        Log.i("BatteryMonitor", "battery value: " + power);
                        if (isAdded()){
                            tvElectricity.setText(power + "%");
                            pbElectricity.setProgress(power);
                        }
                    } else {
                        Log.w("BatteryMonitor", "电池显示设置为0");
                        if (isAdded()){
                            tvElectricity.setText(getString(R.string.notObtained));
                            pbElectricity.setProgress(0);
                        }
                    }
                    //设置原来的状态
                    if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {   //连接成功
                        if (isAdded()){
                            sbDeviceSwitch.setChecked(true);
                            sbEquipmentLighting.setChecked(true);
                            iv_connection.setImageResource(R.drawable.connection2);
                        }
                    } else {
                        sbDeviceSwitch.setChecked(false);
                        sbEquipmentLighting.setChecked(false);
                        iv_connection.setImageResource(R.drawable.connection1);
                    }
                } catch (Exception e) {
                }
            }
        }, 300);
    }

    @Override
    public void onPause() {
        try {
            // Saves mode and level in the "mada|gc_bi" form that initData splits. For example,
            // "Mada:1" and "75" are stored as "Mada:1|75". Failures are ignored, so a missing
            // activity does not block onPause.
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("MADA", Context.MODE_PRIVATE).edit();
            editor.putString("MADA", mada + "|" + gc_bi);
            editor.commit();
        } catch (Exception e) {
        }
        super.onPause();
    }


    /**
     * 获取App版本
     *
     * @param context .
     * @return 版本号
     */
    private String getVerName(Context context) {
        // Stays empty when the package lookup throws NameNotFoundException; initData then shows
        // "V1.0".
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * Set from the "UID" preferences in initData and used in the avatar download URL. Other
     * requests in this class read the UID from preferences again instead of using this field.
     */
    private String uid;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_mine;
    }

    public void updateUI() {
    }
}
