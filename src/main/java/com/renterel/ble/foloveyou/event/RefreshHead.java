/*
 * Holds one public path String, set through the second constructor or directly.
 */
package com.renterel.ble.foloveyou.event;

public class RefreshHead
{
    public RefreshHead()
    {

    }

    public String path;

    public RefreshHead(String path)
    {
        this.path = path;
    }
}
