/*
 * Shows a horizontal strip of style labels above a vertical list. initView sets up both lists with
 * adapters holding no data. initData then gives the strip five fixed labels, so it relies on
 * initView having created adapter first.
 */
package com.renterel.ble.foloveyou.ui.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.adapter.HomeTabListAdapter;
import com.renterel.ble.foloveyou.adapter.Home_SheJiShiListAdapter;

import java.util.ArrayList;
import java.util.List;

public class Home_SheJiShiFragment extends BaseFragment {
    RecyclerView recyclerview,
            recyclerview_list;
    HomeTabListAdapter adapter;
    Home_SheJiShiListAdapter sheJiShiListAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_shejishi;
    }

    @Override
    protected void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        // Horizontal so the labels scroll sideways in a single row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview = mRootView.findViewById(R.id.recyclerview);
        recyclerview_list = mRootView.findViewById(R.id.recyclerview_list);

        recyclerview.setLayoutManager(linearLayoutManager);
        adapter = new HomeTabListAdapter(mContext, null);
        recyclerview.setAdapter(adapter);

        recyclerview_list.setLayoutManager(new LinearLayoutManager(mContext));
        // Starts without data; nothing in this fragment fills this list.
        sheJiShiListAdapter = new Home_SheJiShiListAdapter(mContext, null);
        recyclerview_list.setAdapter(sheJiShiListAdapter);
    }

    @Override
    protected void initData() {
        List<String> list = new ArrayList<>();
        list.add("元气少女");
        list.add("原木食草系");
        list.add("经济简单");
        list.add("北欧");
        list.add("现代简约");
        // Replaces the strip's empty data with the five labels, shown in this order.
        adapter.setData(list);

    }

    private void bindUI() {

    }

    private void getData() {

    }
}
