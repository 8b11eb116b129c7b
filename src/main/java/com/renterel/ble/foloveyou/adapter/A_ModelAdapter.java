/*
 * Shows each object of a list as its string form in an item_model row and passes the tapped row's
 * object to the callback. setData swaps in the caller's list and redraws all rows; until it is
 * first called the list is null and the count is 0.
 */
package com.renterel.ble.foloveyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.interface_.CommCallBack;

import java.util.List;

public class A_ModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    CommCallBack callBack;
    List<Object> list;

    public A_ModelAdapter(Context context, CommCallBack commCallBack) {
        mContext = context;
        callBack = commCallBack;
    }

    public void setData(List<Object> data) {
        list = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent the inflated root's layout_* attributes are not applied, so the row
        // keeps default layout params.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_model, null, false);
        return new ContentViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
        Object info = list.get(position);
        // A null element shows the text "null".
        contentViewHolder.tv_text.setText(String.valueOf(info));
        contentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    // The object is captured at bind time, so after setData a row reports the item
                    // it showed when last bound.
                    callBack.onResult(info);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView tv_text;
        public ContentViewHolder(View view) {
            super(view);
            tv_text = view.findViewById(R.id.tv_text);
        }
    }

}
