/*
 * Lists files, each with a play or pause icon, a share icon and three text fields parsed from the
 * file name. The name without its extension is split on underscores: the first part is the user
 * name, the second the file name and the third the time. Sharing is disabled when the file is
 * already in the item's vibShare collection or when the last part of the name is "his".
 */
package com.renterel.ble.foloveyou.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.bean.FileBean;
import com.renterel.ble.foloveyou.util.Utils;

public class MyControlListAdapter extends BaseQuickAdapter<FileBean, BaseViewHolder> {

    public MyControlListAdapter() {
        super(R.layout.item_mycontrol);
    }

    @Override
    protected void convert(BaseViewHolder helper, FileBean item) {
        ImageView play = helper.getView(R.id.iv_file_paly);
        ImageView share = helper.getView(R.id.iv_vibrate_share);
        String fileNameNoEx = Utils.getFileNameNoEx(item.getFiles());
        // The name must have at least three underscore-separated parts, because split[1] and
        // split[2] are read below. For example, "u1_song_1230_his" gives user "u1", name "song"
        // and time "1230", and its last part turns sharing off.
        String[] split = fileNameNoEx.split("_");
        // The icon follows the item's isPlay flag on each bind, so a recycled row never keeps
        // another file's play state.
        if (item.isPlay()) {
            play.setImageDrawable(getContext().getResources().getDrawable(R.drawable.pas));
        } else {
            play.setImageDrawable(getContext().getResources().getDrawable(R.drawable.play_icon));
        }

        // The enabled share state is set first, and the branches below then decide between enabled
        // and disabled for this item.
        share.setEnabled(true);
        share.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ico_share));
        // A file already contained in its item's vibShare collection shows the disabled share
        // icon, and its name is not checked further.
        if(item.getVibShare().contains(item.getFiles())) {
            share.setEnabled(false);
            share.setImageDrawable(getContext().getResources().getDrawable(R.drawable.share_no));
        }else {
            //文件名以his结尾时不可分享
            if (split[split.length - 1].equals("his")) {
                share.setEnabled(false);
                share.setImageDrawable(getContext().getResources().getDrawable(R.drawable.share_no));
            } else {
                share.setEnabled(true);
                share.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ico_share));
            }
        }
        helper.setText(R.id.tv_file_name, split[1]).setText(R.id.tv_file_time, split[2]).setText(R.id.tv_userName, split[0]);

    }
}
