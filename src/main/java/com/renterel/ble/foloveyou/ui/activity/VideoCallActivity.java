/*
 * Close-only call screen: it sets dark status-bar text with ImmersionBar, and tapping iv_close
 * finishes the activity.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.view.View;

import com.gyf.immersionbar.ImmersionBar;
import com.renterel.ble.foloveyou.R;

public class VideoCallActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_call;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarDarkIcon(false)
                .init();
    }

    @Override
    protected void initData() {
        getData();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, and then the close button is checked.
        super.onClick(v);
        onViewClicked(v);
    }

    public void onViewClicked(View view) {
        if (view.getId() == R.id.iv_close) {
            finish();
        }
    }

    private void getData() {

    }
}
