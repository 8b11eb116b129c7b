/*
 * Eager singleton reached through getInstance. The count field is private and this class never
 * writes it, so getSysMsgUnreadCount always returns 0.
 */
package com.renterel.ble.foloveyou.wangyi.helper;

/**
 * The number of unread system messages (friend verifications).
 */
public class SystemMessageUnreadManager {
    private static final SystemMessageUnreadManager instance = new SystemMessageUnreadManager();
    private int sysMsgUnreadCount = 0;

    public static SystemMessageUnreadManager getInstance() {
        return instance;
    }

    public int getSysMsgUnreadCount() {
        return sysMsgUnreadCount;
    }
}
