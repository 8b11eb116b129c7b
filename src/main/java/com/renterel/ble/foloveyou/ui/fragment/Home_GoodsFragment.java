/*
 * Shows a goods page with a four-column grid of category icons above a two-column grid of goods
 * with 15 dp spacing. initView creates both adapters with no data, and initData fills only the
 * category grid with eight fixed entries, so initData must run after initView.
 */
package com.renterel.ble.foloveyou.ui.fragment;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.adapter.Home_GoodsListAdapter;
import com.renterel.ble.foloveyou.adapter.Home_GoodsTitleAdapter;
import com.renterel.ble.foloveyou.bean.CommObjectInfo;
import com.renterel.ble.foloveyou.ui.view.GridSpacingItemDecoration;
import com.renterel.ble.foloveyou.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Home_GoodsFragment extends BaseFragment {
    RecyclerView recyclerview,
            recyclerview_list;
    Home_GoodsTitleAdapter goodsTitleAdapter;
    Home_GoodsListAdapter goodsListAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_goods;
    }

    @Override
    protected void initView() {
        // Four columns make the eight categories two full rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
        recyclerview = mRootView.findViewById(R.id.recyclerview);
        recyclerview_list = mRootView.findViewById(R.id.recyclerview_list);

        recyclerview.setLayoutManager(gridLayoutManager);
        // Starts without data; initData supplies the categories.
        goodsTitleAdapter = new Home_GoodsTitleAdapter(mContext, null);
        recyclerview.setAdapter(goodsTitleAdapter);

        recyclerview_list.setLayoutManager(new GridLayoutManager(mContext, 2));
        // Starts without data; nothing in this fragment fills the goods list.
        goodsListAdapter = new Home_GoodsListAdapter(mContext, null);
        recyclerview_list.setAdapter(goodsListAdapter);
        // dip2px converts 15 dp to pixels for this screen's density.
        int space = Util.dip2px(mContext, 15);
        // The span count 2 must match the two columns set above for the spacing to line up.
        recyclerview_list.addItemDecoration(new GridSpacingItemDecoration(2, space, false));
    }

    @Override
    protected void initData() {
        List<CommObjectInfo> titleList = new ArrayList<>();
        titleList.add(new CommObjectInfo("小沙发", R.drawable.ico_homegoods_title1));
        titleList.add(new CommObjectInfo("靠枕", R.drawable.ico_homegoods_title2));
        titleList.add(new CommObjectInfo("小桌子", R.drawable.ico_homegoods_title3));
        titleList.add(new CommObjectInfo("小茶几", R.drawable.ico_homegoods_title4));
        titleList.add(new CommObjectInfo("窗帘", R.drawable.ico_homegoods_title5));
        titleList.add(new CommObjectInfo("装饰", R.drawable.ico_homegoods_title6));
        titleList.add(new CommObjectInfo("地毯", R.drawable.ico_homegoods_title7));
        titleList.add(new CommObjectInfo("收纳", R.drawable.ico_homegoods_title8));
        // setData relies on goodsTitleAdapter having been created in initView.
        goodsTitleAdapter.setData(titleList);

        List<Integer> heightList = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            Random random = new Random();//随机数
            int num = random.nextInt(5);
            int dp = 20 * num + 100;
            int height = Util.dip2px(mContext, dp);
            heightList.add(height);
        }

    }

    private void bindUI() {

    }

    private void getData() {

    }
}
