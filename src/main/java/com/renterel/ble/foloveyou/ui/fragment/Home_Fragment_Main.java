/*
 * Builds the home screen's tabbed pager: three child page fragments with fixed titles go through a
 * FragmentViewPagerAdapter into a ViewPager, and a TabLayout is tied to that pager. initView finds
 * the views and only then calls bindUI, which needs viewpager and tabs to be set. Each tab gets a
 * custom text view. It is size 17 and fake-bold while selected and size 15 and regular while not,
 * and the first tab gets the selected style by hand at setup.
 */
package com.renterel.ble.foloveyou.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.adapter.FragmentViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class Home_Fragment_Main extends BaseFragment {
    /**
     * Single shared instance: newInstance returns the same object until it is destroyed with its
     * activity, so the field lists below persist with it.
     */
    private static Home_Fragment_Main fragment;

    ViewPager viewpager;
    TabLayout tabs;
    LinearLayout ll_title;

    List<Fragment> fragments = new ArrayList<>();
    List<String> titleList = new ArrayList<>();

    public static Home_Fragment_Main newInstance() {
        if (fragment == null) {
            fragment = new Home_Fragment_Main();
        }
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_main;
    }

    @Override
    protected void initView() {
        // Views are looked up in the activity's hierarchy rather than in mRootView, so they must
        // already be attached there when initView runs; a missing id leaves the field null and
        // bindUI then fails on it.
        tabs = getActivity().findViewById(R.id.tabs);
        viewpager = getActivity().findViewById(R.id.viewpager);
        ll_title = getActivity().findViewById(R.id.ll_title);
        bindUI();
        ImmersionBar.setTitleBar(getActivity(),
                new View[]{ll_title});
    }

    /**
     * Titles and fragments are paired by index, so both lists must be filled in the same order.
     * Both lists are cleared first, so a view made again gets the three pages once.
     */
    private void bindUI() {
        titleList.clear();
        fragments.clear();
        titleList.add("设计师");
        titleList.add("推荐");
        titleList.add("商品");

        Home_SheJiShiFragment sheJiShiFragment = new Home_SheJiShiFragment();
        Home_TuiJianFragment tuiJianFragment = new Home_TuiJianFragment();
        Home_GoodsFragment goodsFragment = new Home_GoodsFragment();

        fragments.add(sheJiShiFragment);
        fragments.add(tuiJianFragment);
        fragments.add(goodsFragment);

        // The child fragment manager makes the three pages belong to this fragment rather than to
        // the activity.
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getChildFragmentManager(), fragments, titleList);
        viewpager.setAdapter(adapter);
        tabs.setupWithViewPager(viewpager);
        // A limit of 5 is above the three pages, so once created every page stays alive when the
        // user swipes away from it.
        viewpager.setOffscreenPageLimit(5);

        // This loop must come after setupWithViewPager, which creates one tab per adapter page;
        // before that call the tab count is zero.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            tab.setCustomView(R.layout.item_home_custom_tab);
            TextView tv = tab.getCustomView().findViewById(R.id.tv_text);
            // The custom view replaces the default label, so the tab's text, which
            // setupWithViewPager took from the adapter, is copied into it.
            tv.setText(tab.getText());
            // The listener below is added after tab 0 is already selected, so it never styles that
            // tab at start; this branch does it instead.
            if (i == 0) {
                tv.setSelected(true);
                tv.setTextSize(17);
                tv.getPaint().setFakeBoldText(true);
            }
        }

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView tv = tab.getCustomView().findViewById(R.id.tv_text);
                tv.setSelected(true);
                tv.setTextSize(17);
                tv.getPaint().setFakeBoldText(true);
                // Keeps the pager on the tapped tab's page.
                viewpager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tv = tab.getCustomView().findViewById(R.id.tv_text);
                tv.setSelected(false);
                tv.setTextSize(15);
                tv.getPaint().setFakeBoldText(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    @Override
    protected void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared instance ends with its activity, so the next newInstance makes a fresh one.
        if (fragment == this) {
            fragment = null;
        }
    }

}
