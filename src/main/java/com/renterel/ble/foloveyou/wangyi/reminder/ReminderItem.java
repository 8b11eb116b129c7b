/*
 * Fields are private with getters only, so an instance made with the default constructor reports
 * id 0 and a count of 0.
 */
package com.renterel.ble.foloveyou.wangyi.reminder;

/**
 * One unread counter: its id and its count.
 */
public class ReminderItem {
    private int id;
    private int unread;

    public int getId() {
        return id;
    }

    public int getUnread() {
        return unread;
    }
}
