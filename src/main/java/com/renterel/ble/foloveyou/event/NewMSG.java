package com.renterel.ble.foloveyou.event;

/**
 * Has no fields. Posted after a received message is stored in the IM database.
 */
public class NewMSG
{
}
