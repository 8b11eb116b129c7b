/*
 * Serializable record of one shared vibration item: a local path, a download flag, the sharer's
 * uid and head image, two time strings, a description, a like count and a URL. Only the default
 * constructor exists, so every field is filled through setters.
 */
package com.renterel.ble.foloveyou.bean;

import java.io.Serializable;

public class VibInfo implements Serializable {

    /**
     * A fixed version id lets serialized copies stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Defaults to false until setisDownload is called.
     */
    private boolean isDownload;
    /**
     * Local path of the vibration data, separate from vibUrl, the remote address.
     */
    private String vibPath;     // 振动数据地址
    private String vibShareTime;
    private String vibUid;     // 用户Uid
    /**
     * A second time string, distinct from vibShareTime. Both are stored as given.
     */
    private String vibSharkTime;
    private String vibDesc;
    /**
     * Like count stored as text, like ShareBean's like_num.
     */
    private String vibLike;
    private String vibUrl;
    private String vibUidHead;

    public boolean getisDownload() {
        return isDownload;
    }
    public void setisDownload(boolean isdow) {
        this.isDownload = isdow;
    }

    public String getvibPath() {
        return vibPath;
    }
    public void setvibPath(String path) {
        this.vibPath = path;
    }

    public String getvibUid() {
        return vibUid;
    }
    public void setvibUid(String uid) {
        this.vibUid = uid;
    }

    public String getvibShareTime() {
        return vibShareTime;
    }
    public void setvibShareTime(String time) {
        this.vibShareTime = time;
    }

    public String getvibSharkTime() {
        return vibSharkTime;
    }
    public void setvibSharkTime(String time) {
        this.vibSharkTime = time;
    }

    public String getvibDesc() {
        return vibDesc;
    }
    public void setvibDesc(String desc) {
        this.vibDesc = desc;
    }

    public String getvibLike() {
        return vibLike;
    }
    public void setvibLike(String like) {
        this.vibLike = like;
    }

    public String getvibUrl() {
        return vibUrl;
    }
    public void setvibUrl(String url) {
        this.vibUrl = url;
    }

    public String getvibUidHead() {
        return vibUidHead;
    }
    public void setvibUidHead(String head) {
        this.vibUidHead = head;
    }

}
