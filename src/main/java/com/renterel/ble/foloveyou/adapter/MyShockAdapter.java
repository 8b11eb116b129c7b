/*
 * Shows FileBean22 entries by splitting the name from Utils.getFileNameNoEx on "_" into user name,
 * file name and time text views.
 */
package com.renterel.ble.foloveyou.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.bean.FileBean22;
import com.renterel.ble.foloveyou.util.Utils;

public class MyShockAdapter extends BaseQuickAdapter<FileBean22, BaseViewHolder> {

    public MyShockAdapter() {
        super(R.layout.item_mycontrol22);
    }
    @Override
    protected void convert(@NonNull BaseViewHolder helper, FileBean22 item) {
        // Indexes 0 to 2 are read, so the name must have at least three underscore-separated
        // parts; for example, "ann_song_12" gives user "ann", name "song" and time "12".
        String[] nameList = Utils.getFileNameNoEx(item.getFiles()).split("_");
        helper.setText(R.id.tv_file_name,nameList[1])
                .setText(R.id.tv_file_time,nameList[2])
                .setText(R.id.tv_userName,nameList[0]);
    }
}
