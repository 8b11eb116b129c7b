/*
 * Empty class with no fields or methods; instances carry no data.
 */
package com.renterel.ble.foloveyou.event;

public class Event_Base
{
}
