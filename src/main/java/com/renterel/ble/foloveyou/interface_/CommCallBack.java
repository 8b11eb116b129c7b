/*
 * Single-method callback that hands back a result typed only as Object.
 */
package com.renterel.ble.foloveyou.interface_;

public interface CommCallBack
{
    public void onResult(Object res);
}
