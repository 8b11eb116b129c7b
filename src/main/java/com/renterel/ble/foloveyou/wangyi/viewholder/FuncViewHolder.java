package com.renterel.ble.foloveyou.wangyi.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.wangyi.helper.SystemMessageUnreadManager;
import com.renterel.ble.foloveyou.wangyi.reminder.ReminderItem;
import com.renterel.ble.foloveyou.wangyi.reminder.ReminderManager;
import com.renterel.ble.foloveyou.wangyi.reminder.ReminderManager.UnreadNumChangedCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holder for function rows in the contact list. Only the VERIFY row shows an unread badge and
 * listens for unread-count changes.
 */
public class FuncViewHolder extends AbsContactViewHolder<FuncViewHolder.FuncItem> implements UnreadNumChangedCallback {
    private TextView funcName;
    private ImageView image;

    private TextView unreadNum;

    /**
     * Static weak references to every registered holder let the static unregister detach them all
     * without keeping views alive.
     */
    private static ArrayList<WeakReference<UnreadNumChangedCallback>> sUnreadCallbackRefs =
            new ArrayList<WeakReference<UnreadNumChangedCallback>>();

    private Set<UnreadNumChangedCallback> callbacks = new HashSet<>();

    @Override
    public View inflate(LayoutInflater inflater) {
        final View view = inflater.inflate(R.layout.func_contacts_item, null);
        image= view.findViewById(R.id.img_head);
        funcName = view.findViewById(R.id.tv_func_name);
        unreadNum=view.findViewById(R.id.tab_new_msg_label);
        return view;
    }
    @Override
    public void refresh(ContactDataAdapter contactAdapter, int position, FuncItem item) {
        if (item == FuncItem.VERIFY) {
            funcName.setText("验证提醒");
            image.setImageResource(R.drawable.icon_verify_remind);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            int count = SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount();
            updateUnreadNum(count);
            // Each refresh of a VERIFY row registers again; the manager and the list keep one
            // entry for each holder.
            ReminderManager.getInstance().registerUnreadNumChangedCallback(this);
            boolean listed = false;
            for (WeakReference<UnreadNumChangedCallback> ref : sUnreadCallbackRefs) listed |= ref.get() == this;
            if (!listed) sUnreadCallbackRefs.add(new WeakReference<UnreadNumChangedCallback>(this));
        }

        // Rows other than VERIFY only hide the badge. Their title and image are not set here.
        if(item != FuncItem.VERIFY) {
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            unreadNum.setVisibility(View.GONE);
        }
       }


    private void updateUnreadNum(int count) {
        // The badge needs a positive count and the title exactly as set in refresh. If one text
        // changes without the other, the badge stays hidden.
        if(count > 0 && funcName.getText().toString().equals("验证提醒")) {
            unreadNum.setVisibility(View.VISIBLE);
            unreadNum.setText("" + count);
        } else {
            unreadNum.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUnreadNumChanged(ReminderItem item) {
        // Only the reminder item with id 1 updates this badge; all others are ignored.
        if (item.getId() != 1) {
            return;
        }

        updateUnreadNum(item.getUnread());
    }

        /**
         * Unregisters every recorded holder and empties the list. A reference already cleared by
         * GC passes null to the unregister call.
         */
        public static void unRegisterUnreadNumChangedCallback() {
            Iterator<WeakReference<UnreadNumChangedCallback>> iterator = sUnreadCallbackRefs.iterator();
            while(iterator.hasNext()) {
                ReminderManager.getInstance().unregisterUnreadNumChangedCallback(iterator.next().get());
                iterator.remove();
            }

    }

    public static final class FuncItem extends AbsContactItem {
        // 功能项
        final static FuncItem VERIFY = new FuncItem();
        final static FuncItem ROBOT = new FuncItem();
        final static FuncItem NORMAL_TEAM = new FuncItem();
        final static FuncItem ADVANCED_TEAM = new FuncItem();
        final static FuncItem BLACK_LIST = new FuncItem();
        final static FuncItem MY_COMPUTER = new FuncItem();

        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public String belongsGroup() {
            return null;
        }

        /**
         * Only VERIFY is listed; the other constants never appear as rows from here.
         */
        public static List<AbsContactItem> provide() {
            List<AbsContactItem> items = new ArrayList<>();
            items.add(VERIFY);
            return items;
        }
        public static void handle(Context context, AbsContactItem item) {

        }
    }
}
