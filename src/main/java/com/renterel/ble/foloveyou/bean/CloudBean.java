/*
 * Holds a user id, a share description and a shark_time string, all required by the only
 * constructor. The setters can replace them later.
 */
package com.renterel.ble.foloveyou.bean;

public class CloudBean {

    private String uid;//用户id
    private String share_desc;//描述内容
    /**
     * Kept as a raw string; nothing here parses or checks its format.
     */
    private String shark_time;


    public CloudBean(String uid, String share_desc, String shark_time) {
        this.uid = uid;
        this.share_desc = share_desc;
        this.shark_time = shark_time;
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

    public String getShark_time() {
        return shark_time;
    }

    public void setShark_time(String shark_time) {
        this.shark_time = shark_time;
    }
}
