/*
 * Shows rows that each hold a head image and three product images. All four are loaded through
 * GlideUtil with the square default picture as the placeholder. The items of the bound list are
 * not read: every bind fetches URLs from Util.getHeadImg() and Util.getGoodsImg(), and only the
 * list size sets the row count, which is 20 while no list has been set.
 */
package com.renterel.ble.foloveyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.interface_.CommCallBack;
import com.renterel.ble.foloveyou.util.GlideUtil;
import com.renterel.ble.foloveyou.util.Util;

import java.util.List;

public class Home_SheJiShiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    List<Object> list;
    CommCallBack callBack;

    public Home_SheJiShiListAdapter(Context mContext, CommCallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
    }
    public void setData(List<Object> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_home_shejishilist, null, false);
        return new ContentViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder viewHolder = (ContentViewHolder) holder;
        // URLs are fetched on every bind instead of being stored per position. A row therefore
        // shows whatever these helpers return at that bind, and nothing ties its pictures to its
        // position.
        String headImg = Util.getHeadImg();
        String goodsImg1 = Util.getGoodsImg();
        String goodsImg2 = Util.getGoodsImg();
        String goodsImg3 = Util.getGoodsImg();
        // All four images share the same placeholder drawable, which is shown until each load
        // finishes.
        GlideUtil.displayImage(mContext,goodsImg1, viewHolder.iv_img1,R.drawable.ico_default_img_fang);
        GlideUtil.displayImage(mContext,goodsImg2, viewHolder.iv_img2,R.drawable.ico_default_img_fang);
        GlideUtil.displayImage(mContext,goodsImg3, viewHolder.iv_img3,R.drawable.ico_default_img_fang);
        GlideUtil.displayImage(mContext,headImg, viewHolder.iv_head,R.drawable.ico_default_img_fang);
    }

    @Override
    public int getItemCount() {
        // With no list set, the adapter still reports 20 rows, each filled only by the image
        // helpers.
        return list == null ? 20 : list.size();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_img1,iv_img2,iv_img3;
        ImageView iv_head;

        public ContentViewHolder(View itemView) {
            super(itemView);
            iv_img1 = itemView.findViewById(R.id.iv_img1);
            iv_img2 = itemView.findViewById(R.id.iv_img2);
            iv_img3 = itemView.findViewById(R.id.iv_img3);
            iv_head = itemView.findViewById(R.id.iv_head);
        }
    }

}
