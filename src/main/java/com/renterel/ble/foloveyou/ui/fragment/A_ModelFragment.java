/*
 * Shows the model layout and, on view creation, finds ll_title in the host activity rather than in
 * its own view; data loading and binding are empty.
 */
package com.renterel.ble.foloveyou.ui.fragment;

import android.widget.LinearLayout;

import com.renterel.ble.foloveyou.R;

public class A_ModelFragment extends BaseFragment {
    LinearLayout ll_title;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_model;
    }

    @Override
    protected void initView() {
        ll_title = getActivity().findViewById(R.id.ll_title);
    }

    @Override
    protected void initData() {
    }

    private void getData() {

    }

    private void bindUI() {

    }
}
