/*
 * Screen that shows one RecyclerView backed by A_ModelAdapter. All setup happens in initView,
 * which BaseActivity calls after setContentView and before the empty initData.
 */
package com.renterel.ble.foloveyou.ui.activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.adapter.A_ModelAdapter;

public class A_ModelCode extends BaseActivity {

    RecyclerView recyclerview;
    A_ModelAdapter adapter;

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_onlylist;
    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initView()
    {
        recyclerview = findViewById(R.id.recyclerview);
        // A LinearLayoutManager with no orientation argument lays items out in a vertical list.
        recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is built with mContext, which BaseActivity sets before initView, and null as
        // its second argument.
        adapter=new A_ModelAdapter(mContext, null);
        recyclerview.setAdapter(adapter);

    }
}
