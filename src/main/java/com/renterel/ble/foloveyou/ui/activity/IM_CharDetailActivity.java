/*
 * Chat detail screen that acts on clicks by view id: onClick lets the base class handle the click
 * first, then onViewClicked either shows the hidden control panel or opens the shake, video call
 * or radio call screen. Clicks on any other id do nothing here.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

import com.renterel.ble.foloveyou.R;

public class IM_CharDetailActivity extends BaseActivity {

    RelativeLayout rl_control;

    @Override
    protected void initView() {
        setLeftImgClickListener();
        rl_control = findViewById(R.id.rl_control);

    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {
    }

    private void bindUI() {
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        onViewClicked(view);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_control:
                // Only shows the panel. Nothing in this class hides it again.
                rl_control.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_send_shake:
                StartActivity(SelectShakeActivity.class);
                break;
            case R.id.iv_video_call:
                StartActivity(VideoCallActivity.class);
                break;
            case R.id.iv_radio_call:
                StartActivity(RadioCallActivity.class);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_im_chatdetail;
    }

}
