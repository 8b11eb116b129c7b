/*
 * Bundles a User list, an OtherInfo and a myUid string. The list is stored by reference, not
 * copied.
 */
package com.netease.nim.uikit.bean;

import java.util.List;

public class EventData {
    public List<User> users;
    public EventData(List<User> users,OtherInfo otherInfo,String myUid)
    {
        this.users=users;
        this.otherInfo = otherInfo;
        this.myUid = myUid;
    }
    public OtherInfo otherInfo;
    public String myUid;
}
