/*
 * Serializable record of one user: a uid, stat, toy stat and online strings, a message, a head
 * image URL and an int id number. Each field is read and written through a get/set pair whose name
 * keeps the field's lowercase spelling, such as getuserUid. The status values are plain strings,
 * so callers compare them as text. The no-argument constructor leaves every string null and
 * userIdNo at 0.
 */
package com.netease.nim.uikit.bean;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * Fixed serialization version. Changing it makes data serialized earlier fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String userUid;
    private String userStat;
    private String userToyStat;
    private String userOnline;
    private String userMsg;
    private String userHeadUrl;
    private int userIdNo;
    /**
     * The arguments follow the fields' declaration order, and only the last one, the id number, is
     * not a string.
     */
    public User( String userUid,String userStat,String userToyStat,String userOnline ,String userMsg,String userHeadUrl,int userIdNo) {
        super();
        this.userUid = userUid;
        this.userStat = userStat;
        this.userToyStat = userToyStat;
        this.userOnline = userOnline;
        this.userMsg = userMsg;
        this.userHeadUrl = userHeadUrl;
        this.userIdNo = userIdNo;
    }
    public User() {
        super();
    }

    public String getuserHeadUrl() {
        return userHeadUrl;
    }

    public void setuserHeadUrl(String userHeadUrl) {
        this.userHeadUrl = userHeadUrl;
    }
    public int getuserIdNo() {
        return userIdNo;
    }

    public void setuserIdNo(int userIdNo) {
        this.userIdNo = userIdNo;
    }
    public String getuserMsg() {
        return userMsg;
    }

    public void setuserMsg(String userMsg) {
        this.userMsg = userMsg;
    }
    public String getuserUid() {
        return userUid;
    }

    public void setuserUid(String userUid) {
        this.userUid = userUid;
    }
    public String getuserStat() {
        return userStat;
    }

    public void setuserStat(String userStat) {
        this.userStat = userStat;
    }
    public String getuserToyStat() {
        return userToyStat;
    }

    public void setuserToyStat(String userToyStat) {
        this.userToyStat = userToyStat;
    }
    public String getuserOnline() {
        return userOnline;
    }

    public void setuserOnline(String userOnline) {
        this.userOnline = userOnline;
    }
}
