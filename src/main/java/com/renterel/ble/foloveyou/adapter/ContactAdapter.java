/*
 * Fills a ListView of contacts: each row shows the user id, an order and online label, and a head
 * picture loaded by Glide. Row views are recycled, keeping their child views in a ListItemView
 * tag. Tapping the head opens a preview dialog for that user's head picture URL.
 */
package com.renterel.ble.foloveyou.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.bean.User;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.tool.Log;
import com.renterel.ble.foloveyou.util.DialogCreator;

import java.util.List;

public class ContactAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read on every call and never null-checked, so getCount throws if the constructor got null.
     */
    private List<User> listItems;

    /**
     * Holds the last preview dialog; each tap replaces it with a new one.
     */
    private Dialog dia;


    /**
     * @param context
     * @param contactDatas 必须传入contactDatas不能为null
     */
    public ContactAdapter(Context context, List<User> contactDatas) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listItems = contactDatas;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        View view = null;
        // A new row is inflated and its three child views are stored in the tag once; a recycled
        // row reads them back from its tag.
        if (convertView == null) {
            listItemView = new ListItemView();
            // Inflated with no parent, so the row root's layout_* attributes are not applied.
            view = inflater.inflate(R.layout.item_contacts, null);
            listItemView.image = view.findViewById(R.id.contact_image);
            listItemView.name = view.findViewById(R.id.contact_name);
            listItemView.online = view.findViewById(R.id.contact_online);
            view.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
            view = convertView;
        }
        // 每次绑定都重设监听，使复用的行对应当前位置
        listItemView.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is read when the tap happens, from whatever item is at this position
                // then.
                String url = listItems.get(position).getuserHeadUrl();
                Log.i("DevTag", "image URL: " + url);
                dia = DialogCreator.createPreviewImageDialog(context, url);
                // Only a non-null dialog is set to close on an outside touch and shown.
                if (dia != null) {
                    dia.setCanceledOnTouchOutside(true);
                    dia.show();
                }
            }
        });
        // A null status or online string counts as any other value than "1". Any exception while
        // filling the row is only printed, and the rest of the row is left unset.
        try {
            // Should this line throw, the online label and picture keep the recycled row's earlier
            // values.
            listItemView.name.setText(listItems.get(position).getuserUid());
            String status = listItems.get(position).getuserStat();
            // Only status "1" shows the online state: online "1" in pink-red, anything else in
            // grey. Any other status shows the no-order text in the row's own grey.
            if ("1".equals(status)) {//有订单
                String onlineStatus = listItems.get(position).getuserOnline();
                if ("1".equals(onlineStatus)) {//座位上在线
                    listItemView.online.setText(R.string.str_zx);
                    listItemView.online.setTextColor(Color.parseColor("#FF1F6D"));
                } else {//座位上离线
                    listItemView.online.setText(R.string.str_lx);
                    listItemView.online.setTextColor(Color.parseColor("#808080"));
                }
            } else {//没有订单
                listItemView.online.setText(R.string.str_wqrdd);
                listItemView.online.setTextColor(ContextCompat.getColor(context, R.color.textGrey));
            }
            // The default head shows while loading and stays if the load fails.
            Glide.with(context)
                    .load(listItems.get(position).getuserHeadUrl())
                    .centerCrop()
                    .placeholder(R.drawable.ico_default_head)
                    .error(R.drawable.ico_default_head)
                    .into(listItemView.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    // ListView中每项内容
    public final class ListItemView { // 自定义控件集合的名字（根据ListView中每项界面定义）
        /**
         * Filled once per inflated row and reused each time that row is recycled.
         */
        public ImageView image;
        public TextView name;
        public TextView online;
    }
}
