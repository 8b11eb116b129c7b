/*
 * Picks one image, uploads it as the user's social photo, shows the stored photo, and switches
 * whether the user's profile is shown. A picked image goes through pickMediaLauncher and is copied
 * by handleSelectedImage into cachedImageFile. It is then posted as a multipart upload, the
 * returned URL is registered with the photo endpoint, and requestMyPhoto reloads the ImageView and
 * closes the progress dialog. The show state lives in show_flag and the is_show button, which
 * change only through handler messages: what 0 means shown (flag "1") and what 1 means hidden
 * (flag "0").
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.constant.ServerConfig;
import com.renterel.ble.foloveyou.tool.CommToast;
import com.renterel.ble.foloveyou.tool.Log;
import com.renterel.ble.foloveyou.util.FileUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadSocialPhotoActivity extends BaseActivity  implements View.OnClickListener {

    private final String TAG = "UploadSocialPhotoActivity";
    ImageView userSocialPhoto;
    /**
     * Request code used by newSelectPhoto and openGallery, which start the older
     * startActivityForResult flow instead of pickMediaLauncher.
     */
    private int REQUEST_CODE = 888;
    /**
     * Set by handleSelectedImage and read afterwards by the upload request, so the upload always
     * sends the file from the most recent pick.
     */
    private File cachedImageFile;
    /**
     * Mirrors the server's show state: "1" shown, "0" hidden. Only the handler writes it, and
     * onClick reads it to decide which value to post.
     */
    private String show_flag="1";
    TextView is_show;
    /**
     * Records the result of the last permission request; it is set in both permission branches.
     */
    private boolean hasPermissions = false;

    /**
     * Registered as a field initializer so registration happens before the activity starts, which
     * registerForActivityResult requires. pickPhoto launches it and the callback runs the whole
     * copy-and-upload chain.
     */
    ActivityResultLauncher<Intent> pickMediaLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // A cancelled picker or a result with no Intent only logs and does
                            // nothing else.
                            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                                Uri selectedImageUri = result.getData().getData();
                                Log.i(TAG, "Selected URI: " + selectedImageUri);

                                // Both values are only logged; the URI is a content URI, so the
                                // image bytes are read through the ContentResolver in
                                // handleSelectedImage.
                                String filePath = selectedImageUri.getPath();
                                String fileName = selectedImageUri.toString();


                                Log.i(TAG, "文件路径：" + filePath);
                                Log.i(TAG, "文件名：" + fileName);

                                // On a failed copy handleSelectedImage has already shown its own
                                // toast, and the else branch adds a second, generic one.
                                if (handleSelectedImage(selectedImageUri)) {
                                    // 接下来可以继续使用cachedImageFile进行后续操作，比如显示到ImageView或者上传
                                    showProgressDialog(getString(R.string.loading), false);

                                    //上传文件
                                    SharedPreferences spuser = getSharedPreferences("UID", Context.MODE_PRIVATE);
                                    // Missing values fall back to "" for the id and null for the
                                    // password. The id also names the uploaded part, so uid 42
                                    // uploads as "42.jpg".
                                    String myId = spuser.getString("UID", "");
                                    String password = spuser.getString("PASS", null);


                                    // First step: a multipart POST with field "upfile". On success
                                    // the reply carries ret "1" and the stored file's "url".
                                    OkHttpUtils.post()//
                                            .addFile("upfile", myId+".jpg", cachedImageFile)//
                                            .url(ServerConfig.BASE + "/u.php")//
                                            .build()//
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onResponse(String response, int id) {
                                                    try {
                                                        JSONObject json = new JSONObject(response);
                                                        String ret = json.getString("ret");
                                                        // A missing "ret" or "url" key throws JSONException
                                                        // and lands in the catch, which closes the dialog
                                                        // and shows the generic toast.
                                                        if (ret.equals("1")) {
                                                            //上传成功
                                                            String urlparams = ServerConfig.BASE + "/mobile_app/tantan/photo.php?uid=" + Uri.encode(myId)
                                                                    + "&photo=" + Uri.encode(json.getString("url"));

                                                            // Second step: links the uploaded URL to the user,
                                                            // sending the password in the form body.
                                                            OkHttpUtils.post().url(urlparams).addParams("password", password).build().execute(new StringCallback() {
                                                                @Override
                                                                public void onError(Call call, Exception e, int id) {
                                                                    Log.e(TAG, "上传d头像失败");
                                                                    dismissProgressDialog();
                                                                    Toast.makeText(getApplicationContext(), // 或者使用当前活动的上下文
                                                                            getString(R.string.str_scsbjcwl),
                                                                            Toast.LENGTH_SHORT).show();

                                                                }

                                                                @Override
                                                                public void onResponse(String response, int id) {
                                                                    Log.e(TAG, "l上传头像返回：" + response);
                                                                    requestMyPhoto();
                                                                }
                                                            });
                                                        } else {
                                                            String error = "";

                                                            // Only ret "0" carries a "desc" to append. Any other
                                                            // failing value shows the generic message with an
                                                            // empty suffix.
                                                            if (ret.equals("0")) {
                                                                error = json.getString("desc");
                                                            }
                                                            dismissProgressDialog();
                                                            CommToast.showToast(mContext, getString(R.string.str_scsbjcwl) + error);
                                                        }

                                                    } catch (JSONException e) {
                                                        dismissProgressDialog();
                                                        e.printStackTrace();
                                                        CommToast.showToast(mContext, getString(R.string.str_scsbjcwl));
                                                    }

                                                }

                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    dismissProgressDialog();
                                                    CommToast.showToast(mContext, getString(R.string.str_scsbjcwl));

                                                }
                                            });
                                } else {
                                    CommToast.showToast(mContext,
                                            getString(R.string.str_scsbjcwl));
                                }
                            } else {
                                Log.e(TAG, "No media selected");
                            }
                        }
                    });


    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_social_photo;
    }

    /**
     * Copies the picked image into the disk cache so the upload has a real File rather than a
     * content URI. Returns true only when FileUtil.copyFileFromUri reports success; a false result
     * or any exception shows a toast and returns false.
     */
    private boolean handleSelectedImage(Uri selectedImageUri) {
        try {
            // 使用应用内部存储目录作为缓存目录
            File cacheDir = FileUtil.getDiskCacheRootDir(mContext);

            // 创建一个新的File对象，并指定存储路径和文件名
            cachedImageFile = new File(cacheDir, "temp_image_" + System.currentTimeMillis() + ".jpg");

            // 尝试复制文件
            boolean copySuccess = FileUtil.copyFileFromUri(mContext.getContentResolver(), selectedImageUri, cachedImageFile);

            if (copySuccess) {
                Log.i(TAG, "Successfully created File object: " + cachedImageFile.getAbsolutePath());
                return true;
            } else {
                Toast.makeText(this, "复制图片失败", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            Log.e("FileCreation", "Error handling selected image", e);
            Toast.makeText(this, "处理图片时出错", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Asks for image access and opens the picker only once access is granted. requestEachCombined
     * emits one combined result, so every listed permission must be granted for pickPhoto to run.
     */
    private void permissions() {
        RxPermissions rxPermission = new RxPermissions(this);

        // API 33 and later use READ_MEDIA_IMAGES; older versions ask for READ_EXTERNAL_STORAGE
        // together with CAMERA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            rxPermission
                    .requestEachCombined(Manifest.permission.READ_MEDIA_IMAGES)
                    .subscribe(permission -> {
                        if (permission.granted) {
                            // 用户已经同意该权限
                            android.util.Log.w(TAG,"3当前授权的权限："+permission.name);
                            hasPermissions =true;
                            pickPhoto();
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            android.util.Log.w(TAG,"3当前授权的权限2："+permission.name+", granted:" + permission.granted);
                            hasPermissions =false;

                            Toast.makeText(this, "No camera permission!", Toast.LENGTH_SHORT).show();
                        }

                    });
        }else {

            rxPermission
                    .requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, // 存储权限
                            Manifest.permission.CAMERA)
                    .subscribe(permission -> {
                        if (permission.granted) {
                            // 用户已经同意该权限
                            android.util.Log.w(TAG,"3当前授权的权限："+permission.name);
                            hasPermissions =true;
                            pickPhoto();
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            android.util.Log.w(TAG,"3当前授权的权限2："+permission.name+", granted:" + permission.granted);
                            hasPermissions =false;

                            Toast.makeText(this, "No camera permission!", Toast.LENGTH_SHORT).show();
                        }

                    });
        }
    }


    @Override
    protected void initView() {
        setTitle(getString(R.string.shangchuang_str));

        setLeftImgClickListener();

        userSocialPhoto = findViewById(R.id.user_social_photo);
        userSocialPhoto.setOnClickListener(this);
        is_show = findViewById(R.id.is_show);
        is_show.setOnClickListener(this);

        // Sets the button to the shown state before any server reply arrives. initData's reply may
        // later switch it to hidden.
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);

        // Loads the current photo right away. requestMyPhoto's dismissProgressDialog also runs
        // when no dialog is open.
        requestMyPhoto();
    }

    @Override
    protected void initData() {

        SharedPreferences spuser = getSharedPreferences("UID", Context.MODE_PRIVATE);

        String myId = spuser.getString("UID", "");


        String url = ServerConfig.BASE + "/mobile_app/get_show_me.php?uid="+myId;

        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    String ret = json.getString("ret");
                    String show_me = json.getString("show_me");

                    if(ret!=null&&ret.equals("1")&&show_me!=null&&show_me.equals("1")) {
                        //显示
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }else{
                        //不显示
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_social_photo) {
            permissions();
        }else if (v.getId() == R.id.public_title_left_img) {// 返回
            finish();
        }else if (v.getId() == R.id.is_show) {// 是否显示
            // The switch posts the opposite of show_flag. show_flag changes only after the server
            // answers ret "1", through the same handler message initData uses, so a failure leaves
            // the button as it was.
            if (show_flag.equals("1")) {
                SharedPreferences spuser = getSharedPreferences(
                        "UID", Context.MODE_PRIVATE);

                String myId = spuser.getString("UID", "");
                String mypassword = spuser.getString("PASS", null);

                String urlparams = ServerConfig.BASE + "/mobile_app/show_me.php?uid=" + Uri.encode(myId)
                        + "&show_me=0";

                OkHttpUtils.post()//
                        .url(urlparams)//
                        .addParams("password", mypassword)//
                        .build()//
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject json = new JSONObject(response);

                                    String ret = json.getString("ret");
                                    if (ret != null && ret.equals("1")) {

                                        Message msg = new Message();
                                        msg.what = 1;
                                        handler.sendMessage(msg);
                                    }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Request errors are ignored, so the button and show_flag stay
                            // unchanged.
                            @Override
                            public void onError(Call call, Exception e, int id) {

                            }
                        });
            }else{
                SharedPreferences spuser = getSharedPreferences(
                        "UID", Context.MODE_PRIVATE);

                String myId = spuser.getString("UID", "");
                String mypassword = spuser.getString("PASS", null);

                String urlparams = ServerConfig.BASE + "/mobile_app/show_me.php?uid=" + Uri.encode(myId)
                        + "&show_me=1";

                OkHttpUtils.post()//
                        .url(urlparams)//
                        .addParams("password", mypassword)//
                        .build()//
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    String ret = json.getString("ret");
                                    if (ret != null && ret.equals("1")) {

                                        Message msg = new Message();
                                        msg.what = 0;
                                        handler.sendMessage(msg);
                                    }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {

                            }
                        });
            }
        }
    }



    /**
     * Opens the ImageSelector library's single-pick screen with camera and preview turned on,
     * reporting back under REQUEST_CODE.
     */
    private void newSelectPhoto() {
        ImageSelector.builder()
                .useCamera(true) // 设置是否使用拍照
                .setSingle(true)  //设置是否单选
                .canPreview(true) //是否可以预览图片
                .start(this, REQUEST_CODE); // 打开相册
    }

    private void openGallery() {

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickIntent, REQUEST_CODE);
    }

    /**
     * API 33 and later open the system photo picker through ACTION_PICK_IMAGES; older versions use
     * ACTION_PICK on the external images collection. Both return the chosen image's URI to
     * pickMediaLauncher.
     */
    private void pickPhoto() {
        Intent photoPickerIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new Intent(MediaStore.ACTION_PICK_IMAGES)
                : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickMediaLauncher.launch(photoPickerIntent);
    }


    /**
     * Fetches the user's stored photo URL and loads it into userSocialPhoto, with the loading
     * drawable as a placeholder. Every path closes the progress dialog, which makes this the end
     * of the upload chain as well.
     */
    private void requestMyPhoto(){
        SharedPreferences spuser = getSharedPreferences("UID", Context.MODE_PRIVATE);
        String myId = spuser.getString("UID", "");
        String urlparams = ServerConfig.BASE + "/mobile_app/tantan/get_photo.php?uid="+ myId;

        OkHttpUtils.get().url(urlparams).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "获取用户头像失败");
                dismissProgressDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e(TAG, "l获取用户头像返回：" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String ret = json.getString("ret");
                    // A reply whose ret is not "1" leaves the current image unchanged and only
                    // logs.
                    if (ret.equals("1")) {
                        String photo = json.getString("photo");
                        Glide.with(UploadSocialPhotoActivity.this).load(photo)
                                //占位图
                                .placeholder(R.drawable.loading)
                                .into(userSocialPhoto);
                    }else{
                        Log.e(TAG, "没获取到头像");
                    }
                    dismissProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "解析头像json异常");
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * 自定义handler
     */
    private Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://显示
                    // The null check lets a message arrive before initView has found the button
                    // without throwing; show_flag is still updated.
                    if (is_show != null) {
                        is_show.setBackgroundResource(R.drawable.butten_bg2);
                        is_show.setText(getString(R.string.gbfxgn_str));
                    }
                    show_flag = "1";
                    break;

                case 1://不显示
                    if (is_show != null) {
                        is_show.setBackgroundResource(R.drawable.butten_bg);
                        is_show.setText(getString(R.string.dkfxgn_str));
                    }
                    show_flag = "0";
                    break;

            }
        }
    };

}
