/*
 * A plain holder filled through setters; only the name and the online status can be read back,
 * while the chat id, head URL and toy status can only be set.
 */
package com.netease.nim.uikit.bean;

/**
 * The friend a chat is with, as Home_Fragment_Tab2 hands it to the chat screen inside EventData.
 * onLine_Stat is "1" while the friend is online.
 */
public class OtherInfo {
    private int otherChatIdNo;
    private String otherName;
    private String otherHeadURL;
    /**
     * P2PMessageActivity compares this with "1" by value, so any other string, or null, counts as
     * offline.
     */
    private String onLine_Stat;
    private String toy_Stat;

    public void setOtherChatIdNo(int otherChatIdNo) {
        this.otherChatIdNo = otherChatIdNo;
    }

    public String getOtherName() {
        return otherName;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    public void setOtherHeadURL(String otherHeadURL) {
        this.otherHeadURL = otherHeadURL;
    }

    public String getonLine_Stat() {
        return onLine_Stat;
    }

    public void setonLine_Stat(String onLine_Stat) {
        this.onLine_Stat = onLine_Stat;
    }

    public void settoy_Stat(String toy_Stat) {
        this.toy_Stat = toy_Stat;
    }
}
