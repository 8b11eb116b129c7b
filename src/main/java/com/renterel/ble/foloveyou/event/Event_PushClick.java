/*
 * Plain holder of one public String, androidUrl, which stays null until assigned.
 */
package com.renterel.ble.foloveyou.event;

public class Event_PushClick
{
    public String androidUrl;

    public Event_PushClick()
    {

    }
}
