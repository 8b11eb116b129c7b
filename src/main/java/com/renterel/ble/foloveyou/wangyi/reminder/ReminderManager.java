/*
 * Eager singleton that collects UnreadNumChangedCallback listeners in registration order.
 * Registering ignores a callback already in the list by equals, and unregistering one not in the
 * list does nothing.
 */
package com.renterel.ble.foloveyou.wangyi.reminder;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the views that show an unread counter.
 */
public class ReminderManager {
    private static final ReminderManager instance = new ReminderManager();
    /**
     * A plain ArrayList, so register and unregister are meant for one thread.
     */
    private final List<UnreadNumChangedCallback> unreadNumChangedCallbacks = new ArrayList<>();

    public static ReminderManager getInstance() {
        return instance;
    }

    public void registerUnreadNumChangedCallback(UnreadNumChangedCallback cb) {
        if (!unreadNumChangedCallbacks.contains(cb)) {
            unreadNumChangedCallbacks.add(cb);
        }
    }

    public void unregisterUnreadNumChangedCallback(UnreadNumChangedCallback cb) {
        unreadNumChangedCallbacks.remove(cb);
    }

    public interface UnreadNumChangedCallback {
        void onUnreadNumChanged(ReminderItem item);
    }
}
