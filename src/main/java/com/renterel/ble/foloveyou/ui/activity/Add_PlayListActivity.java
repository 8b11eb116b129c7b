/*
 * Screen with a blank title, a back arrow and an empty right-side text button around a
 * MultiStateView. The first load and the retry button both go through getData; retry first
 * switches the view to its loading state.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.view.View;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.ui.view.MultiStateView;

public class Add_PlayListActivity extends BaseActivity {
    MultiStateView multiplestatusView;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_add_playlist;
    }

    @Override
    protected void initView()
    {
        // An empty string clears tv_title and stores "" in the inherited title field.
        setTitle("");
        setLeftImgClickListener();
        // This makes tv_right_text visible with empty text and routes its taps to onClick. The
        // helper does not null-check the view, so this layout must contain tv_right_text.
        setRightTextClickListener("");
        multiplestatusView = findViewById(R.id.multiplestatusView);
        multiplestatusView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The loading state is set before getData runs, so whatever getData later sets
                // replaces the indicator.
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
        // The base handler runs first, so the back arrow still finishes the screen before the
        // switch below.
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
