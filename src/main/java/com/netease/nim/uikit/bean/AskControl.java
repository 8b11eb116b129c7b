/*
 * Holds two public strings, uid and myUid, both set by the constructor.
 */
package com.netease.nim.uikit.bean;

public class AskControl {
    public String uid;
    public String myUid;
    public AskControl(String uid,String myUid )
    {
        this.uid=uid;
        this.myUid=myUid;
    }
}
