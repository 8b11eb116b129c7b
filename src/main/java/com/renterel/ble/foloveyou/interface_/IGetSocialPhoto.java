/*
 * Single-method callback carrying one boolean flag, isMe.
 */
package com.renterel.ble.foloveyou.interface_;

public interface IGetSocialPhoto
{
    public void onGetSocialPhoto(boolean isMe);
}
