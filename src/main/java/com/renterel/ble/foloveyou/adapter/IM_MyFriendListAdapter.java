/*
 * Shows friend rows and tells the caller when one is tapped. Rows carry no per-item data: binding
 * only attaches a click listener that calls the CommCallBack with null. The caller learns that a
 * row was tapped but not which one. The row count is the list size, or 3 while no list has been
 * set.
 */
package com.renterel.ble.foloveyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.interface_.CommCallBack;

import java.util.List;

public class IM_MyFriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    List<Object> list;
    CommCallBack callBack;

    public IM_MyFriendListAdapter(Context mContext, CommCallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
    }
    public void setData(List<Object> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_im_myfriend, null, false);
        return new ContentViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder viewHolder = (ContentViewHolder) holder;
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null is passed on every tap, so receivers must not expect the tapped item or its
                // position.
                if(callBack != null)callBack.onResult(null);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Three rows are shown while no list has been set.
        return list == null ? 3 : list.size();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView tv_text;

        public ContentViewHolder(View itemView) {
            super(itemView);
            tv_text = itemView.findViewById(R.id.tv_text);
        }
    }

}
