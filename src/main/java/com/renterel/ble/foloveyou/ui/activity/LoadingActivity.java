/*
 * Splash screen shown at app start. onCreate switches to the launcher theme, initView sets the
 * status and navigation bar style and reads the "AUTO" flag from the "AUTO_LOGIN" preferences, and
 * initData moves on straight away. That step opens LoginActivity with a custom transition and
 * finishes the splash, so pressing back from login does not return to it.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.gyf.immersionbar.ImmersionBar;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.renterel.ble.foloveyou.R;

public class LoadingActivity extends BaseActivity
{

    private boolean autoLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme has to be set before super.onCreate, because the window takes its theme before
        // any views are inflated.
        setTheme(R.style.LauncherTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView()
    {

        // Dark status-bar text and light navigation-bar icons, for the launcher theme's
        // background.
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarDarkIcon(false).init();
        SharedPreferences prefs = getSharedPreferences("AUTO_LOGIN", MODE_PRIVATE);
        autoLogin = prefs.getBoolean("AUTO", false);

    }

    @Override
    protected void initData()
    {
        jump();
    }

    Handler handler = new Handler(Looper.myLooper());

    private void jump()
    {
        // Sets the window to not full screen before handing off to the next screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
        // Must be called right after startActivity to replace the default animation for this
        // switch.
        overridePendingTransition(R.anim.main_activity_in, R.anim.splash_out);
        // Removes the splash from the back stack.
        finish();
    }

    private void permissions()
    {
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission.requestEachCombined(Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(permission ->
                {
                    if (permission.granted)
                    {
                        handler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                jump();
                            }
                        }, 1800);
                    }
                    else if (permission.shouldShowRequestPermissionRationale)
                    {
                        permissions();
                    }
                });
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_loading;
    }

}
