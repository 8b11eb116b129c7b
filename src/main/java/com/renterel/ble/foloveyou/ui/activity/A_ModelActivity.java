/*
 * Screen built around a MultiStateView: the first load and the retry button both go through
 * getData. On retry, the view is switched to its loading state before getData is called again.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.view.View;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.ui.view.MultiStateView;

public class A_ModelActivity extends BaseActivity {
    MultiStateView multiplestatusView;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_model;
    }

    @Override
    protected void initView()
    {
        setLeftImgClickListener();
        multiplestatusView = findViewById(R.id.multiplestatusView);
        multiplestatusView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The loading state is set before getData runs, so whatever getData later sets
                // replaces the loading indicator.
                multiplestatusView.setViewState(MultiStateView.ViewState.LOADING);
                getData();
            }
        });
    }

    @Override
    protected void initData()
    {
        getData();
    }

    @Override
    public void onClick(View v)
    {
        // The base class handles the title-bar ids first, such as the back arrow, which finishes
        // the screen; only ids it does not match would reach the switch below.
        super.onClick(v);
        switch(v.getId()){

        }
    }

    private void bindUI()
    {

    }

    private void getData()
    {

    }
}
