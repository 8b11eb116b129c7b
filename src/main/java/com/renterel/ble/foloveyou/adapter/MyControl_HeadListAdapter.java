/*
 * Binds each SelectModeBean to one of nine mode buttons in a list header. The icon comes from the
 * row's layout position, not from the item. The item's isSelected flag picks either the "_no" icon
 * variant with the oval_ba_pre background, or the plain icon with oval_ba. Positions map to icon
 * numbers out of sequence; for example, position 0 shows icon 9 and position 5 shows icon 1.
 */
package com.renterel.ble.foloveyou.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.bean.SelectModeBean;

/*智能控制首页适配器*/
public class MyControl_HeadListAdapter extends BaseQuickAdapter<SelectModeBean, BaseViewHolder> {
    /**
     * Rows inflate item_mycontrol_head. The data list held by BaseQuickAdapter is the only state.
     */
    public MyControl_HeadListAdapter() {
        super(R.layout.item_mycontrol_head);
    }
    @Override
    protected void convert(@NonNull BaseViewHolder helper, SelectModeBean item) {
        ImageView icon = helper.getView(R.id.cl_Image);
        RelativeLayout cl_layout = helper.getView(R.id.rl_user_layout);
        // Icons are tied to slots rather than to data, so reordering the data list changes only
        // which slots look selected.
        int pos = helper.getLayoutPosition();
        // Recycled views are reused, so both branches must set both the icon and the layout
        // background.
        if (item.isSelected()) {
            //有按下效果
            switch (pos) {
                case 0:
                    icon.setBackgroundResource(R.drawable.ico_mycontrol_9_no);
                    break;
                case 1:
                    icon.setBackgroundResource(R.drawable.ico_mycontrol_2_no);
                    break;
                case 2:
                    icon.setBackgroundResource(R.drawable.ico_mycontrol_4_no);
                    break;
                case 3:
                    icon.setBackgroundResource(R.drawable.ico_mycontrol_6_no);
                    break;
                case 4:
                    icon.setBackgroundResource(R.drawable.ico_mycontrol_8_no);
                    break;
                case 5:
                    icon.setBackgroundResource(R.drawable.ico_mycontrol_1_no);
                    break;
                case 6:
                    icon.setBackgroundResource(R.drawable.ico_mycontrol_3_no);
                    break;
                case 7:
                    icon.setBackgroundResource(R.drawable.ico_mycontrol_5_no);
                    break;
                case 8:
                    icon.setBackgroundResource(R.drawable.ico_mycontrol_7_no);
                    break;
                // Positions above 8 leave the icon background unchanged. The layout background is
                // still set below.
                default:
                    break;
            }
            // Set outside the switch, so every position gets the pressed oval.
            cl_layout.setBackgroundResource(R.drawable.oval_ba_pre);
        }else {
            // Same position-to-icon mapping as the selected branch, using the plain drawables. Any
            // change to one switch must be made in the other.
            switch (pos) {
                case 0:
                    icon.setBackgroundResource(R.drawable.ico_mycontrol_9);
                    break;
                case 1:
                    icon.setBackgroundResource(R.drawable.ico_mycontrol_2);
                    break;
                case 2:
                    icon.setBackgroundResource(R.drawable.ico_mycontrol_4);
                    break;
                case 3:
                    icon.setBackgroundResource(R.drawable.ico_mycontrol_6);
                    break;
                case 4:
                    icon.setBackgroundResource(R.drawable.ico_mycontrol_8);
                    break;
                case 5:
                    icon.setBackgroundResource(R.drawable.ico_mycontrol_1);
                    break;
                case 6:
                    icon.setBackgroundResource(R.drawable.ico_mycontrol_3);
                    break;
                case 7:
                    icon.setBackgroundResource(R.drawable.ico_mycontrol_5);
                    break;
                case 8:
                    icon.setBackgroundResource(R.drawable.ico_mycontrol_7);
                    break;
                default:
                    break;
            }
            cl_layout.setBackgroundResource(R.drawable.oval_ba);
        }
    }
}
