/*
 * Shows recommendation cards, each with a product image and a head image, at randomly varied
 * heights. The height is chosen once per view holder in its constructor, not on each bind. A
 * recycled holder therefore keeps the height it was created with, whatever position it is later
 * bound to. Images come from Util.getGoodsImg() and Util.getHeadImg() on every bind, and the list
 * only supplies the row count, which is 20 while no list has been set.
 */
package com.renterel.ble.foloveyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.interface_.CommCallBack;
import com.renterel.ble.foloveyou.util.GlideUtil;
import com.renterel.ble.foloveyou.util.Util;

import java.util.List;
import java.util.Random;

public class Home_TuiJian_ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    List<Object> list;
    CommCallBack callBack;

    public Home_TuiJian_ListAdapter(Context mContext, CommCallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
    }

    public void setData(List<Object> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_home_tuijian_list, null, false);
        return new ContentViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder viewHolder = (ContentViewHolder) holder;
        // The URL comes from the helper at each bind and not from the list item, so the position
        // does not decide which image is loaded.
        String goodsImg = Util.getGoodsImg();
        GlideUtil.displayImage(mContext,goodsImg,viewHolder.iv_img,R.drawable.ico_default_img_fang);
        String headImg = Util.getHeadImg();
        GlideUtil.displayImage(mContext,headImg,viewHolder.iv_head,R.drawable.ico_default_img_fang);
    }

    @Override
    public int getItemCount() {
        return list == null ? 20 : list.size();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView tv_text;
        ImageView iv_img;
        ImageView iv_head;
        RelativeLayout rl_content;
        public ContentViewHolder(View itemView) {
            super(itemView);
            tv_text = itemView.findViewById(R.id.tv_text);
            iv_img = itemView.findViewById(R.id.iv_img);
            iv_head = itemView.findViewById(R.id.iv_head);
            rl_content = itemView.findViewById(R.id.rl_content);
            // nextInt(5) returns 0 to 4, so the height is 100, 120, 140, 160 or 180 dp. For
            // example, num = 3 gives dip2px(mContext, 160).
            Random random = new Random();
            int num = random.nextInt(5);
            int height = Util.dip2px(mContext,100 + num * 20);
            // LinearLayout parameters require rl_content to sit in a LinearLayout. MATCH_PARENT
            // keeps the card as wide as its parent.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
            rl_content.setLayoutParams(params);
        }
    }

}
