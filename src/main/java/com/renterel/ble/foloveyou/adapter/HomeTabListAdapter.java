/*
 * Shows a list of text tabs from a list of strings and highlights one selected tab. The selected
 * index is kept in the adapter field current. Tapping a row stores that row's position there and
 * redraws every row, so onBindViewHolder paints the chosen tab with the filled main-colour circle
 * and white text, and every other tab with the light-grey circle and grey text. No rows appear
 * until setData is called, because a null list reports zero items.
 */
package com.renterel.ble.foloveyou.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.interface_.CommCallBack;

import java.util.List;

public class HomeTabListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    List<String> list;
    CommCallBack callBack;
    /**
     * Index of the highlighted tab. It starts at 0, so the first tab is selected before any tap.
     */
    int current = 0;

    public HomeTabListAdapter(Context mContext,CommCallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
    }
    public void setData(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with no parent, so the layout parameters on the XML root are
        // dropped and the RecyclerView's layout manager supplies defaults.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_home_tab_list, null, false);
        return new ContentViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder viewHolder = (ContentViewHolder) holder;
        final String text = list.get(position);
        // Views are recycled, so the left spacer is hidden first and shown again only for position
        // 0. Without this reset, a view reused from the first row would keep its spacer further
        // down the list.
        viewHolder.view_space_left.setVisibility(View.GONE);
        if(position==0){
            viewHolder.view_space_left.setVisibility(View.VISIBLE);
        }
        if(position == current){
            viewHolder.tv_text.setBackgroundResource(R.drawable.shape_circle_maincolor);
            viewHolder.tv_text.setTextColor(Color.WHITE);
        }else{
            viewHolder.tv_text.setBackgroundResource(R.drawable.shape_circle_f8f8f8);
            viewHolder.tv_text.setTextColor(Color.parseColor("#8E8E93"));
        }
        viewHolder.tv_text.setText(text);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the position captured at bind time. The full refresh then rebinds every
                // row, so the old tab loses its highlight: tapping row 2 while row 0 is selected
                // turns row 0 grey and row 2 main-coloured.
                current = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows while setData has not been given a non-null list.
        return list == null ? 0 : list.size();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView tv_text;
        View view_space_left,view_space_right;

        public ContentViewHolder(View itemView) {
            super(itemView);
            tv_text = itemView.findViewById(R.id.tv_text);
            view_space_left = itemView.findViewById(R.id.view_space_left);
            view_space_right = itemView.findViewById(R.id.view_space_right);
        }
    }

}
