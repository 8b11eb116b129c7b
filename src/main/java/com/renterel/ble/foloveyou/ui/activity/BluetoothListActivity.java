/*
 * Sets up a device list screen: a titled header with BaseActivity's left-image and right-text
 * listeners, and a vertical RecyclerView backed by a DeviceListAdapter, after which initData calls
 * getData.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.adapter.DeviceListAdapter;

public class BluetoothListActivity extends BaseActivity {

    RecyclerView recyclerview;

    DeviceListAdapter adapter;

    @Override
    protected void initView() {
        setTitle(getString(R.string.searchDevice));
        setLeftImgClickListener();
        setRightTextClickListener(getString(R.string.scanning));
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter gets null as its second argument, so no list is passed in when it is
        // created.
        adapter = new DeviceListAdapter(mContext, null);
        recyclerview.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_bluetoohlist;
    }

    @Override
    public void onClick(View view) {
        // BaseActivity's onClick runs first, so its own click handling still applies before this
        // switch.
        super.onClick(view);
        switch (view.getId()) {

        }
    }

}
