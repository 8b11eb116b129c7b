/*
 * Shows discovered users as cards, each with the user id and a picture loaded by Glide. setData
 * swaps in the caller's list and redraws; the count is 0 while the list is null.
 */
package com.renterel.ble.foloveyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.bean.DiscoverUser;
import com.renterel.ble.foloveyou.tool.Log;

import java.util.List;

public class CardStackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<DiscoverUser> list;
    private final String TAG = "CardStackAdapter" ;


    public CardStackAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<DiscoverUser> data) {
        list = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent the card root's layout_* attributes are not applied.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_card_view, null, false);
        return new ContentViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
        // A position past the list end is logged and skipped, leaving the holder with whatever it
        // showed before.
        if(position >= list.size()){
            Log.e(TAG,"数组越界，cardView");
            return;
        }
        DiscoverUser info = list.get(position);
        contentViewHolder.tv_text.setText(info.getUserId());
        // The loading drawable shows until Glide has the image at the user's URL.
        Glide.with(mContext).load(info.getImageUrl()).placeholder(R.drawable.loading).into(contentViewHolder.user_image);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    private class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView tv_text;
        ImageView user_image;

        public ContentViewHolder(View view) {
            super(view);
            tv_text = view.findViewById(R.id.tv_text);
            user_image = view.findViewById(R.id.user_image);
        }
    }

}
