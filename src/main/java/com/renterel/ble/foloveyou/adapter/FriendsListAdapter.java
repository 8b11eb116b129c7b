/*
 * Lists FriendsBean items in item_im_myfriend rows through BaseQuickAdapter, with the library's
 * load-more support switched on through LoadMoreModule.
 */
package com.renterel.ble.foloveyou.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.bean.FriendsBean;

public class FriendsListAdapter extends BaseQuickAdapter<FriendsBean, BaseViewHolder> implements LoadMoreModule {

    public FriendsListAdapter() {
        super(R.layout.item_im_myfriend);
    }

    @Override
    protected void convert(BaseViewHolder holder, FriendsBean bean) {

    }
}
