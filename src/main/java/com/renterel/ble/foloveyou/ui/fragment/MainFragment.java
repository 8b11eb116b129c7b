/*
 * Hosts five child fragments behind a bar of five LinearLayout items and switches between them
 * with showHideFragment. On a first start the five fragments are created and added together. When
 * children already exist, they are looked up by class instead, so mFragments holds the instances
 * that are really attached. A click on a bar item shows that tab's fragment, marks only that item
 * selected and sets the status bar font colour through ImmersionBar. The category and discover
 * tabs are also told through onFragmentShow. The bar items are found in the activity's view tree
 * rather than through this fragment's root view.
 */
package com.renterel.ble.foloveyou.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.renterel.ble.foloveyou.R;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragment;

public class MainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Indices into mFragments, numbered 0 to 4 in order. Each tab's fragment is stored at its
     * constant's index.
     */
    public static final int HOME = 0;
    public static final int CATEGORY = HOME + 1;
    public static final int AI = CATEGORY + 1;
    public static final int DISCOVER = AI + 1;
    public static final int MINE = DISCOVER + 1;
    LinearLayout llHome, llCategory, llAi, llSocial, llMine;

    /**
     * Sized five, one slot per tab constant.
     */
    private SupportFragment[] mFragments = new SupportFragment[5];


    /**
     * Attaches an empty Bundle as arguments.
     */
    public static MainFragment newInstance() {
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored host already has its children back in the fragment manager. Finding
        // Home_Fragment_Tab1 means a restore happened, so the restored set is reused instead of
        // adding a second set on top of it.
        SupportFragment firstFragment = findChildFragment(Home_Fragment_Tab1.class);
        if (firstFragment == null) {
            mFragments[HOME] = Home_Fragment_Tab1.newInstance();
            mFragments[CATEGORY] = Home_Fragment_Tab2.newInstance();
            mFragments[AI] = Home_Fragment_AI.newInstance();
            mFragments[DISCOVER] = Home_Fragment_Discover.newInstance();
            mFragments[MINE] = Home_Fragment_Mine.newInstance();
            // All five tabs are added at once, and passing HOME makes it the one shown first.
            loadMultipleRootFragment(R.id.content, HOME, mFragments[HOME], mFragments[CATEGORY], mFragments[AI], mFragments[DISCOVER], mFragments[MINE]);

        } else {
            mFragments[HOME] = firstFragment;
            // Each remaining tab is fetched by class so that showHideFragment later toggles the
            // restored instances.
            mFragments[CATEGORY] = findChildFragment(Home_Fragment_Tab2.class);
            mFragments[AI] = findChildFragment(Home_Fragment_AI.class);
            mFragments[DISCOVER] = findChildFragment(Home_Fragment_Discover.class);
            mFragments[MINE] = findChildFragment(Home_Fragment_Mine.class);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_two;
    }

    @Override
    protected void initData() {

    }
    @Override
    protected void initView() {
        // Looked up through getActivity(), so these ids must exist somewhere in the activity's
        // view hierarchy.
        llHome = getActivity().findViewById(R.id.ll_home);
        llCategory = getActivity().findViewById(R.id.ll_category);
        llAi = getActivity().findViewById(R.id.ll_ai);
        llMine = getActivity().findViewById(R.id.ll_mine);
        llSocial = getActivity().findViewById(R.id.ll_social);
        // Home is marked at start to match HOME being the fragment shown first.
        tabSelected(llHome);
        llHome.setOnClickListener(this);
        llCategory.setOnClickListener(this);
        llAi.setOnClickListener(this);
        llMine.setOnClickListener(this);
        llSocial.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each branch shows its tab's fragment, marks its bar item and re-initialises
        // ImmersionBar. Dark status bar font is used only for home; every other tab uses light
        // font.
        switch (v.getId()) {
            case R.id.ll_home:
                showHideFragment(mFragments[HOME]);
                tabSelected(llHome);
                ImmersionBar.with(this)
                        .statusBarDarkFont(true)
                        .navigationBarDarkIcon(false)
                        .init();
                break;
            case R.id.ll_category:

                // The cast gives access to onFragmentShow. That method is called only after the
                // fragment has been shown and the bar updated.
                Home_Fragment_Tab2 Tab2 = (Home_Fragment_Tab2) mFragments[CATEGORY];
                showHideFragment(Tab2);
                tabSelected(llCategory);
                ImmersionBar.with(this)
                        .statusBarDarkFont(false)
                        .navigationBarDarkIcon(false)
                        .init();
                Tab2.onFragmentShow();
                break;
            case R.id.ll_ai:
                showHideFragment(mFragments[AI]);
                tabSelected(llAi);
                ImmersionBar.with(this)
                        .statusBarDarkFont(false)
                        .navigationBarDarkIcon(false)
                        .init();
                break;
            case R.id.ll_mine:
                showHideFragment(mFragments[MINE]);
                tabSelected(llMine);
                ImmersionBar.with(this)
                        .statusBarDarkFont(false)
                        .navigationBarDarkIcon(false)
                        .init();
                break;
            case R.id.ll_social:
                showHideFragment(mFragments[DISCOVER]);
                // Here onFragmentShow runs right after the show, before the bar item is marked.
                Home_Fragment_Discover fragment_discover = (Home_Fragment_Discover) mFragments[DISCOVER];
                fragment_discover.onFragmentShow();
                tabSelected(llSocial);
                ImmersionBar.with(this)
                        .statusBarDarkFont(false)
                        .navigationBarDarkIcon(false)
                        .init();
                break;
            default:
                break;
        }

    }

    /**
     * All five items are cleared first so that only the passed item ends up selected.
     */
    private void tabSelected(LinearLayout linearLayout) {
        llHome.setSelected(false);
        llCategory.setSelected(false);
        llAi.setSelected(false);
        llMine.setSelected(false);
        llSocial.setSelected(false);
        linearLayout.setSelected(true);
    }
}
