/*
 * Holds a friend's user id, online status and head image URL. All three are strings passed to the
 * only constructor and can be replaced through setters.
 */
package com.renterel.ble.foloveyou.bean;

public class FriendsBean {
    private String uid;//用户id
    /**
     * Stored as free text. Nothing here limits or interprets its values.
     */
    private String offlineStatus;//在线状态
    private String headPortrait;//用户头像url

    public FriendsBean(String uid, String offlineStatus, String headPortrait) {
        this.uid = uid;
        this.offlineStatus = offlineStatus;
        this.headPortrait = headPortrait;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOfflineStatus() {
        return offlineStatus;
    }

    public void setOfflineStatus(String offlineStatus) {
        this.offlineStatus = offlineStatus;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }
}
