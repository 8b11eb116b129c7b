/*
 * Plain holder of two public int fields, index and code, both zero until assigned.
 */
package com.renterel.ble.foloveyou.event;

public class Event_Home_Tab_Check
{
    public int index;
    public int code;

    public Event_Home_Tab_Check()
    {
    }
}
