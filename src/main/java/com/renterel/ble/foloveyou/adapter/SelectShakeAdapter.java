/*
 * RecyclerView adapter that inflates item_select_shake rows. onBindViewHolder writes nothing, so
 * every row shows only the layout's own content. The row count follows the list given to setData,
 * or is 2 while no list is set.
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

public class SelectShakeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    List<Object> list;


    Context mContext;
    public SelectShakeAdapter(Context context, CommCallBack callBack) {
        this.mContext = context;
        this.callBack=callBack;
    }
    CommCallBack callBack;
    /**
     * Stores the caller's list reference and redraws all rows. Passing null brings the count back
     * to 2.
     */
    public void setData(List<Object> data) {
        list = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        final ViewGroup llContainer = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.item_select_shake, null, false);
        // Every view type gets a ContentViewHolder, which caches tv_text.
        return new ContentViewHolder(llContainer);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
    }

    @Override
    public int getItemCount() {
        // An unset list shows 2 rows; a list of 5 objects shows 5.
        return list == null ? 2 : list.size();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView tv_text;
        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_text = itemView.findViewById(R.id.tv_text);
        }
    }
}
