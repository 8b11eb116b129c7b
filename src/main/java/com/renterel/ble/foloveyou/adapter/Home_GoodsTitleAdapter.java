/*
 * Lists entries that each have an icon and a label taken from a CommObjectInfo, and reports the
 * tapped entry to the caller. setData supplies the list. Each bind shows info.key as the text and
 * uses info.value as a drawable resource id, and a tap passes that same object to the CommCallBack
 * given to the constructor.
 */
package com.renterel.ble.foloveyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.bean.CommObjectInfo;
import com.renterel.ble.foloveyou.interface_.CommCallBack;

import java.util.List;

public class Home_GoodsTitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    List<CommObjectInfo> list;
    CommCallBack callBack;

    public Home_GoodsTitleAdapter(Context mContext, CommCallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
    }

    public void setData(List<CommObjectInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_home_good_title, null, false);
        return new ContentViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder viewHolder = (ContentViewHolder) holder;
        final CommObjectInfo info = list.get(position);
        // value must hold an Integer resource id. Any other type fails the cast with
        // ClassCastException, and a null value fails unboxing with NullPointerException.
        viewHolder.iv_img.setImageResource((Integer) info.value);
        viewHolder.tv_text.setText(info.key);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is optional; when it is null, taps do nothing.
                if(callBack != null) callBack.onResult(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows until setData is called with a non-null list.
        return list == null ? 0 : list.size();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView tv_text;
        ImageView iv_img;

        public ContentViewHolder(View itemView) {
            super(itemView);
            tv_text = itemView.findViewById(R.id.tv_text);
            iv_img = itemView.findViewById(R.id.iv_img);
        }
    }

}
