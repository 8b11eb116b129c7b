/*
 * Empty event object that UserManager.logout posts on EventBus after the stored login data is
 * cleared.
 */
package com.renterel.ble.foloveyou.event;

public class Event_Logout
{
    public Event_Logout()
    {

    }
}
