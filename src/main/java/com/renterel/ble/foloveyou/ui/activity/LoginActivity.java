/*
 * Runs the sign-in screen. The typed account and password are checked locally and saved to the
 * "UID" preferences, and then UploadFileService is started. A broadcast receiver waits for that
 * flow to report success or failure. On success the activity posts the credentials to
 * get_nim_token.php, logs into the IM SDK with the returned accid and token, stores them, turns on
 * auto-login and opens MainActivity. Every failure branch dismisses the progress dialog, shows the
 * same login-failed toast and stops UploadFileService, so a failed attempt can be retried from
 * scratch. Runtime permissions are requested once the views are set up.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.yunxin.nertc.model.ProfileManager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.renterel.ble.foloveyou.MainActivity;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.constant.ServerConfig;
import com.renterel.ble.foloveyou.service.UploadFileService;
import com.renterel.ble.foloveyou.tool.CommToast;
import com.renterel.ble.foloveyou.tool.Log;
import com.renterel.ble.foloveyou.wangyi.DemoCache;
import com.renterel.ble.foloveyou.wangyi.preference.Preferences;
import com.renterel.ble.foloveyou.wangyi.preference.UserPreferences;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    EditText etAccountNumber, etEnterPassword;
    ImageView ivDelete;
    TextView tvLogin, tvRegister;
    /**
     * Filled by onUserLogin from the trimmed field text. The receiver later reads these fields to
     * build the token request, so they must still hold the last submitted values when the success
     * broadcast arrives.
     */
    private String enterAccountNumber, enterPassword;// 用户输入的账号、密码
    CheckBox rbPasswordIsVisible;// 密码是否可见的选择取钮
    /**
     * Holds the pending IM login while it runs. Every IM callback resets it to null.
     */
    private AbortableFuture<LoginInfo> loginRequest;
    private static final String[] authBaseArr = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };
    private static final int BASIC_PERMISSION_REQUEST_CODE = 23;
    String pass;
    String uid;
    String email;

    /**
     * Allows only lowercase letters and digits, 1 to 32 characters. It is applied to both the
     * account and the password, so for example "Abc123" is rejected because of the uppercase
     * letter.
     */
    public static final String REGEX_PASSWORD = "^[a-z0-9]{1,32}$";
    /**
     * Built during field initialisation, so it posts to the looper of the thread that constructs
     * the activity. That is the thread that later runs the delayed service start.
     */
    private Handler handler = new Handler(Looper.myLooper());

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarDarkIcon(false).init();
        setTitle("");
        etAccountNumber = findViewById(R.id.et_accountNumber);
        etEnterPassword = findViewById(R.id.et_enterPassword);
        ivDelete = findViewById(R.id.iv_delete);
        ivDelete.setOnClickListener(this);
        tvLogin = findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(this);
        tvRegister = findViewById(R.id.tv_registered);
        tvRegister.setOnClickListener(this);
        rbPasswordIsVisible = findViewById(R.id.rb_passwordIsVisible);
        //设置默认密码不可见
        etEnterPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // The three-argument registerReceiver with RECEIVER_NOT_EXPORTED is used from API 26, and
        // the plain form is used on older releases. Either way the receiver stays registered until
        // onDestroy unregisters it, which keeps the two calls paired.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(UploadList, makeIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(UploadList, makeIntentFilter());
        }
        // Requests permissions only after the views and the receiver are in place.
        initNavi();
    }

    @Override
    protected void initData() {
        // Switching the input type changes only how the characters are shown. The text itself is
        // kept, so toggling the checkbox never clears the password.
        rbPasswordIsVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etEnterPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    etEnterPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        etAccountNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are read on each change, because the button style depends on the
                // pair and not on the field that just changed.
                int accountNumberLength = etAccountNumber.getEditableText().length();
                int passwordLength = etEnterPassword.getEditableText().length();
                // The clear icon follows only the account field, so it is hidden as soon as the
                // account becomes empty.
                if (accountNumberLength >= 1) {
                    ivDelete.setVisibility(View.VISIBLE);
                } else {
                    ivDelete.setVisibility(View.GONE);
                }
                // The background only signals that both fields have content. onUserLogin repeats
                // its own checks, so tapping the plain-styled button still runs validation and
                // shows the matching toast.
                if (accountNumberLength >= 1 && passwordLength >= 1) {
                    tvLogin.setBackgroundResource(R.drawable.butten_bg2);
                } else {
                    tvLogin.setBackgroundResource(R.drawable.butten_bg);
                }
            }
        });

        etEnterPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the account watcher but leaves the clear icon alone, since that icon
                // only clears the account.
                int accountNumberLength = etAccountNumber.getEditableText().length();
                int passwordLength = etEnterPassword.getEditableText().length();
                if (accountNumberLength >= 1 && passwordLength >= 1) {
                    tvLogin.setBackgroundResource(R.drawable.butten_bg2);
                } else {
                    tvLogin.setBackgroundResource(R.drawable.butten_bg);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }



    @Override
    protected void onResume() {
        super.onResume();
        //读取本地保存的账号信息
        SharedPreferences sp = getSharedPreferences("UID", Context.MODE_PRIVATE);
        // Missing keys give null, and setText(null) shows an empty field. This runs on every
        // resume, so any unsaved edits are replaced by the stored values, and the text watchers
        // restyle the button and icon as a result.
        uid = sp.getString("UID", null);
        pass = sp.getString("PASS", null);
        email = sp.getString("EMAIL", null);
        etAccountNumber.setText(uid);
        etEnterPassword.setText(pass);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(UploadList);
    }

    /**
     * Checks are made in a fixed order, and the first failure shows its own toast: empty account,
     * empty password, account pattern, password pattern, then password length. The saving and
     * service start run only when all five pass.
     */
    private void onUserLogin() {
        enterAccountNumber = etAccountNumber.getText().toString().trim();
        enterPassword = etEnterPassword.getText().toString().trim();
        // Both patterns are matched up front, but a result is only read after its emptiness check
        // has passed. An empty string fails the {1,32} pattern anyway.
        boolean accountValid = Pattern.matches(REGEX_PASSWORD, enterAccountNumber);
        boolean passwordValid = Pattern.matches(REGEX_PASSWORD, enterPassword);
        if (!TextUtils.isEmpty(enterAccountNumber)) {
            if (!TextUtils.isEmpty(enterPassword)) {
                if (accountValid) {
                    if (passwordValid) {
                        // Adds a minimum of 6 to the pattern's 1–32 range. For example, "abc12"
                        // matches the pattern but has length 5, so it gets the
                        // password_length_illegal toast.
                        if (enterPassword.length() >= 6 && enterPassword.length() <= 32) {
                            //保存登录状态
                            ProfileManager.getInstance().setLoggedIn(true);
                            //保存数据到本地
                            SharedPreferences shared = getSharedPreferences("UID", Context.MODE_PRIVATE);
                            // The previously loaded email is written back unchanged, so this save
                            // does not lose the value read in onResume.
                            SharedPreferences.Editor editor = shared.edit();
                            editor.putString("UID", enterAccountNumber);
                            editor.putString("PASS", enterPassword);
                            editor.putString("EMAIL", email);
                            editor.putInt("IDNO", 1);
                            editor.putInt("NUM", 1);
                            // commit() writes synchronously, so the values are on disk before the
                            // service is started below.
                            editor.commit();
                            // Stays on screen until a receiver branch or an IM callback dismisses
                            // it.
                            showProgressDialog(getString(R.string.loggingIn), true);
                            // Starts UploadFileService 500 ms after the dialog appears. The result
                            // of the login comes back only through the broadcast receiver below.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // From API 26 a background-started service has to be
                                        // launched with startForegroundService. Older releases use
                                        // startService.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            Intent startIntent = new Intent(LoginActivity.this, UploadFileService.class);
                                            startForegroundService(startIntent);
                                        } else {
                                            Intent startIntent = new Intent(LoginActivity.this, UploadFileService.class);
                                            startService(startIntent);
                                        }
                                    } catch (Exception e) {
                                        // If the start throws, it is only logged. No broadcast is
                                        // then guaranteed, and the progress dialog remains up.
                                        e.printStackTrace();
                                    }
                                }
                            }, 500);
                        } else {
                            CommToast.showToast(mContext, getString(R.string.password_length_illegal));
                        }
                    } else {
                        CommToast.showToast(mContext, getString(R.string.passwordMustBeNumbersOrLetters));
                    }
                } else {
                    CommToast.showToast(mContext, getString(R.string.accountMustBeNumbersOrLetters));
                }
            } else {
                CommToast.showToast(mContext, getString(R.string.password_not_null_toast));
            }
        } else {
            CommToast.showToast(mContext, getString(R.string.pleaseEnterAccount));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_login) {//登录
            onUserLogin();
        } else if (id == R.id.tv_registered) {//注册
            startActivity(new Intent(this, RegisterActivity.class));
        } else if (id == R.id.iv_delete) {//删除账号
            etAccountNumber.setText("");
        }
    }

    /**
     * Handles only the login failure and login success actions, even though makeIntentFilter
     * registers four. The other actions reach onReceive and are ignored.
     */
    private final BroadcastReceiver UploadList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //登录失败
            if ("com.xtkj.ble.dolp.ACTION_LOGIN_FAID".equals(action)) {
                // For a failure report, the dialog is closed and the service is stopped, which
                // returns the screen to its idle state.
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), getString(R.string.loginFailed), Toast.LENGTH_SHORT).show();
                Intent startIntent = new Intent(LoginActivity.this, UploadFileService.class);
                stopService(startIntent);
            } else if ("com.xtkj.ble.dolp.ACTION_LOGIN_SUCCESS".equals(action)) {
                // Uses the account and password saved by the last onUserLogin call. The uid is
                // placed in the query string and the password is sent as a form parameter. A
                // transport error goes to onError and takes the common failure path.
                OkHttpUtils.post().url(ServerConfig.BASE + "/mobile_app/get_nim_token.php" + "?uid=" + enterAccountNumber).addParams("password", enterPassword).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        Intent startIntent = new Intent(LoginActivity.this, UploadFileService.class);
                        stopService(startIntent);
                        Toast.makeText(getApplicationContext(), getString(R.string.loginFailed), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // getString throws if "ret" is missing, and that falls into the catch
                            // below. Only the exact string "1" counts as success.
                            String ret = obj.getString("ret");
                            if (ret.equals("1")) {
                                String accid = obj.getString("accid");
                                String token = obj.getString("token");
                                Log.d("TAG", "7777777777: " + accid);
                                // Keeps the returned future in loginRequest while the request is
                                // pending. Exactly one of the three callbacks below ends it.
                                loginRequest = NimUIKit.login(new LoginInfo(accid, token), new RequestCallback<LoginInfo>() {
                                    @Override
                                    public void onSuccess(LoginInfo param) {
                                        Log.d("TAG", "IM 登录成功啦！");
                                        dismissProgressDialog();
                                        // Cleared first, before the account, token and
                                        // notification setup and the screen switch.
                                        loginRequest = null;
                                        DemoCache.setAccount(accid);
                                        // Persists accid and token through Preferences. DemoCache
                                        // holds the account for the running process.
                                        saveLoginInfo(accid, token);
                                        // 初始化消息提醒
                                        initNotificationConfig();
                                        Toast.makeText(getApplicationContext(), getString(R.string.loginSuccessful), Toast.LENGTH_SHORT).show();
                                        // Sets the AUTO flag in a separate "AUTO_LOGIN"
                                        // preferences file, apart from the "UID" credentials file.
                                        SharedPreferences settings = getSharedPreferences("AUTO_LOGIN", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = settings.edit();
                                        editor.putBoolean("AUTO", true);
                                        editor.commit();
                                        // finish() removes the login screen so that Back from
                                        // MainActivity does not return here. onDestroy then
                                        // unregisters the receiver.
                                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                        finish();
                                    }

                                    @Override
                                    public void onFailed(int code) {
                                        dismissProgressDialog();
                                        loginRequest = null;
                                        Log.d("TAG", "IM 登录失败！" + code);
                                        Intent startIntent = new Intent(LoginActivity.this, UploadFileService.class);
                                        stopService(startIntent);
                                        if (code == 302 || code == 404) {
                                            Toast.makeText(getApplicationContext(), getString(R.string.loginFailed), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getApplicationContext(), getString(R.string.loginFailed), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onException(Throwable exception) {
                                        Log.d("TAG", "IM22 登录失败！" + exception.toString());
                                        dismissProgressDialog();
                                        Toast.makeText(getApplicationContext(), getString(R.string.loginFailed), Toast.LENGTH_SHORT).show();
                                        loginRequest = null;
                                        Intent startIntent = new Intent(LoginActivity.this, UploadFileService.class);
                                        stopService(startIntent);
                                    }
                                });
                            } else {
                                // A ret other than "1" is treated like any other failure.
                                dismissProgressDialog();
                                Toast.makeText(getApplicationContext(), getString(R.string.loginFailed), Toast.LENGTH_SHORT).show();
                                Intent startIntent = new Intent(LoginActivity.this, UploadFileService.class);
                                stopService(startIntent);
                            }
                        } catch (Exception e) {
                            // Covers malformed JSON, a missing accid or token, and any exception
                            // thrown while starting the IM login.
                            dismissProgressDialog();
                            Toast.makeText(getApplicationContext(), getString(R.string.loginFailed), Toast.LENGTH_SHORT).show();
                            Intent startIntent = new Intent(LoginActivity.this, UploadFileService.class);
                            stopService(startIntent);
                        }
                    }
                });
            }

        }
    };

    //广播过滤器
    private IntentFilter makeIntentFilter() {
        // The list of actions that UploadList is registered for. It must include the two that
        // onReceive handles.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_LOGIN_FAID");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_LOGIN_SUCCESS");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_ADD_FRIEN");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_NOT_ADD_FRIEN");
        return intentFilter;
    }

    /**
     * Returns "" if the package manager cannot find this app's own package.
     */
    private String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * 保存登录信息
     */
    private void saveLoginInfo(final String account, final String token) {
        // 保存账号/token到本地
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    /**
     * 消息提醒设置
     */
    private void initNotificationConfig() {
        // 初始化消息提醒
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

        // 加载状态栏配置
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        // Used when no status-bar config has been stored yet. The DemoCache default is saved so
        // later sessions reuse it, then applied either way.
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = DemoCache.getNotificationConfig();
            UserPreferences.setStatusConfig(statusBarNotificationConfig);
        }
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }

    /**
     * 申请权限
     */
    private void initNavi() {
        // 申请所需权限
        permissions();

    }

    private void permissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // From API 31 (S) the three Bluetooth runtime permissions are added to the media, storage
        // and location set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            rxPermissions.requestEachCombined(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
                    , Manifest.permission.BLUETOOTH_ADVERTISE
            ).subscribe(permission -> {
                // requestEachCombined emits one merged result. It is granted only if every listed
                // permission is granted. After a plain denial the whole request is made again
                // through permissions(). Once the user blocks further prompts, nothing happens.
                if (permission.granted) {
                    //所有权限都已允许
                } else if (permission.shouldShowRequestPermissionRationale) {
                    //已拒绝且未勾选不再提示时，重新申请
                    permissions();
                } else {
                    //勾选了禁止后不在提示调用
                }
            });
        } else {
            // Same handling for releases below API 31, without the Bluetooth permissions.
            rxPermissions.requestEachCombined(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
            ).subscribe(permission -> {
                if (permission.granted) {
                    //所有权限都已允许
                } else if (permission.shouldShowRequestPermissionRationale) {
                    //已拒绝且未勾选不再提示时，重新申请
                    permissions();
                } else {
                    //勾选了禁止后不在提示调用
                }
            });
        }

    }
}
