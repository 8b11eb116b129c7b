/*
 * Builds a screen with two RecyclerViews: a sideways-scrolling row fed by HomeTabListAdapter and a
 * two-column staggered vertical grid fed by Home_TuiJian_ListAdapter. initView creates both
 * adapters with no data. initData then fills only the top row with five fixed labels, so it
 * depends on the adapter that initView has already created.
 */
package com.renterel.ble.foloveyou.ui.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.adapter.HomeTabListAdapter;
import com.renterel.ble.foloveyou.adapter.Home_TuiJian_ListAdapter;
import com.renterel.ble.foloveyou.ui.view.MyItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 *描述:     首页推荐
 */
public class Home_TuiJianFragment extends BaseFragment {
    RecyclerView recyclerview,recyclerview_list;
    HomeTabListAdapter adapter;
    Home_TuiJian_ListAdapter tuiJianListAdapter;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_tuijian;
    }

    @Override
    protected void initView() {
        // Horizontal orientation makes the top list scroll sideways instead of down.
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview = mRootView.findViewById(R.id.recyclerview);
        recyclerview_list = mRootView.findViewById(R.id.recyclerview_list);
        recyclerview.setLayoutManager(manager);
        // Both adapters start with null data. The top one gets its labels in initData, and the
        // grid adapter is given no list in this class.
        adapter = new HomeTabListAdapter(mContext, null);
        recyclerview.setAdapter(adapter);

        // Two spans laid out vertically fill two columns whose items may differ in height, unlike
        // a regular grid.
        recyclerview_list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        tuiJianListAdapter = new Home_TuiJian_ListAdapter(mContext, null);
        recyclerview_list.setAdapter(tuiJianListAdapter);
        recyclerview_list.addItemDecoration(new MyItemDecoration(mContext, 15));

    }

    @Override
    protected void initData() {
        List<String> list = new ArrayList<>();
        list.add("元气少女");
        list.add("原木食草系");
        list.add("经济简单");
        list.add("北欧");
        list.add("现代简约");
        // The list order is the display order of the labels in the top row.
        adapter.setData(list);

    }

    private void getData() {

    }

    private void bindUI() {

    }
}
