/*
 * Serializable holder for a user's uid, a note message and a head image URL.
 */
package com.renterel.ble.foloveyou.bean;

import java.io.Serializable;

//用户问答信息
//包括用户id、备注信息、头像imgurl
public class AskUser implements Serializable  {

    /**
     * The fixed version id keeps serialized objects readable after compatible edits. Changing it
     * makes earlier serialized data fail to load.
     */
    private static final long serialVersionUID = 2L;
    private String userUid;     // 用户Uid
    private String userMsg;     // 备注信息
    private String userHeadUrl; // 头像imgurl

    /**
     * Arguments come in the order uid, message, head URL.
     */
    public AskUser(String ask_uid,String msg, String headurl) {
        userUid = ask_uid;
        userHeadUrl = headurl;
        userMsg = msg;
    }

    /**
     * Leaves all three fields null until the setters run.
     */
    public AskUser() {
    }


    public String getuserHeadUrl() {
        return userHeadUrl;
    }
    public void setuserHeadUrl(String headurl) {
        this.userHeadUrl = headurl;
    }

    public String getuserMsg() {
        return userMsg;
    }
    public void setuserMsg(String msg) {
        this.userMsg = msg;
    }

    public String getuserUid() {
        return userUid;
    }
    public void setuserUid(String ask_uid) {
        this.userUid = ask_uid;
    }
}
