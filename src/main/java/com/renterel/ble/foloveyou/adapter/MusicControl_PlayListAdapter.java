/*
 * Shows play lists by name, with a count line built from each Music item's size followed by the
 * firstSong string resource. BaseQuickAdapter calls convert once per bound item.
 */
package com.renterel.ble.foloveyou.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.bean.Music;

/**
 * description: 音乐控制页面播放列表适配器
 */
public class MusicControl_PlayListAdapter extends BaseQuickAdapter<Music,BaseViewHolder> {
    public MusicControl_PlayListAdapter() {
        super(R.layout.item_music_control_playlist);
    }

    @Override
    protected void convert(BaseViewHolder helper, Music item) {
        helper.setText(R.id.tv_music_name,item.getName())
                .setText(R.id.tv_music_number,item.getSize()+getContext().getString(R.string.firstSong));
    }
}
