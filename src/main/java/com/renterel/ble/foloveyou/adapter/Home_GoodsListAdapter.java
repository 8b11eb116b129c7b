/*
 * Fills product cards with square images whose side is half the screen width minus 45 dp. The
 * constructor computes that width once, each view holder fixes its image to a square of that size,
 * and each bind loads an image URL from Util.getGoodsImg() at two thirds of that size. The items
 * of the list are not read; only its size matters, and with no list set the adapter reports 40
 * rows.
 */
package com.renterel.ble.foloveyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.interface_.CommCallBack;
import com.renterel.ble.foloveyou.util.GlideUtil;
import com.renterel.ble.foloveyou.util.Util;

import java.util.List;

public class Home_GoodsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    List<Object> list;
    CommCallBack callBack;
    int width = 0;
    public Home_GoodsListAdapter(Context mContext, CommCallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
        // Half of what is left of the screen width after subtracting 45 dp. For example, a 1080 px
        // screen at 3x density gives (1080 - 135) / 2 = 472 px.
        width = (mContext.getResources().getDisplayMetrics().widthPixels - Util.dip2px(mContext, 45))/2;

    }
    public void setData(List<Object> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_home_goodslist, null, false);
        return new ContentViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder viewHolder = (ContentViewHolder) holder;
        String goodsImg = Util.getGoodsImg();
        // The request size is two thirds of the width, truncated. For example, 472 * 2 / 3 gives
        // 314 px, so the decoded image is smaller than the square it fills.
        GlideUtil.displayImgWithSize(mContext,goodsImg, viewHolder.iv_img,R.drawable.ico_default_img_fang,(int)(width*2.0f/3),(int)(width*2.0f/3));
    }

    @Override
    public int getItemCount() {
        return list == null ? 40 : list.size();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView tv_text;
        ImageView iv_img;

        public ContentViewHolder(View itemView) {
            super(itemView);
            tv_text = itemView.findViewById(R.id.tv_text);
            iv_img = itemView.findViewById(R.id.iv_img);
            // LinearLayout parameters require the image's parent to be a LinearLayout. The width x
            // width square is set once per holder and kept for every row bound to it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,width);
            iv_img.setLayoutParams(params);
        }
    }

}
