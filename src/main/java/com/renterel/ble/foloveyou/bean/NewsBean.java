/*
 * Shape of a share-list result: a ret string, a num count and a list of ShareBean entries. Each
 * entry carries server fields plus local download, play and integer-list state that the caller
 * updates.
 */
package com.renterel.ble.foloveyou.bean;

import java.util.ArrayList;
import java.util.List;

public class NewsBean {


    /**
     * ret is kept as text and num as an int. Nothing here checks num against the share list's
     * size.
     */
    private String ret;
    private int num;
    /**
     * Null until setShare is called, so callers must check before iterating.
     */
    private List<ShareBean> share;

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public List<ShareBean> getShare() {
        return share;
    }

    public void setShare(List<ShareBean> share) {
        this.share = share;
    }

    /**
     * Static nested class, so entries can be built without an outer NewsBean.
     */
    public static class ShareBean {

        private String uid;
        private String share_desc;
        private String url;
        private String share_time;
        /**
         * Holds a separate value from share_time. Both are plain strings.
         */
        private String shark_time;
        /**
         * Kept as a string, so it must be parsed before any arithmetic.
         */
        private String like_num;//喜欢数量
        /**
         * Both flags start false for each new entry and change only through setDownload and
         * setPlay.
         */
        private boolean isDownload = false;//是否下载   默认是false
        private boolean isPlay = false;//是否播放      默认是false
        /**
         * Starts as an empty list, so getIntegers returns null only after setIntegers(null).
         */
        private List<Integer> integers = new ArrayList<>();

        public List<Integer> getIntegers() {
            return integers;
        }

        /**
         * Stores the given list reference itself, so later changes by the caller show through this
         * entry.
         */
        public void setIntegers(List<Integer> integers) {
            this.integers = integers;
        }

        public boolean isPlay() {
            return isPlay;
        }

        public void setPlay(boolean play) {
            isPlay = play;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getShare_desc() {
            return share_desc;
        }

        public void setShare_desc(String share_desc) {
            this.share_desc = share_desc;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getShare_time() {
            return share_time;
        }

        public void setShare_time(String share_time) {
            this.share_time = share_time;
        }

        public String getShark_time() {
            return shark_time;
        }

        public void setShark_time(String shark_time) {
            this.shark_time = shark_time;
        }

        public String getLike_num() {
            return like_num;
        }

        public void setLike_num(String like_num) {
            this.like_num = like_num;
        }

        public boolean isDownload() {
            return isDownload;
        }

        public void setDownload(boolean download) {
            isDownload = download;
        }
    }
}
