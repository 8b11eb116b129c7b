/*
 * A static call screen that sets dark status-bar text with light navigation icons and closes when
 * the close icon is tapped.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.view.View;

import com.gyf.immersionbar.ImmersionBar;
import com.renterel.ble.foloveyou.R;

public class RadioCallActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_radio_call;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)  //状态栏字体深色
                .navigationBarDarkIcon(false) //导航栏图标不使用深色
                .init();
    }

    @Override
    protected void initData() {
        getData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The click goes to the base handler first, then to the close check.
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
