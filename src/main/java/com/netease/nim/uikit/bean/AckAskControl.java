/*
 * Holds three public strings, uid, msg and myUid, all set by the single constructor.
 */
package com.netease.nim.uikit.bean;

public class AckAskControl {
    public String uid;
    public String msg;
    public String myUid;
    public AckAskControl(String uid,String msg,String myUid) {
        this.uid=uid;
        this.msg=msg;
        this.myUid=myUid;
    }
}
