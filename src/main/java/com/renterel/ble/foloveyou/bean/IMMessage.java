/*
 * A mutable row whose fields map one-to-one to IM_MESSAGE_TABLE columns through
 * IMMessageManager.insert, for example owner to MESSAGE_OWNER and unread to UN_READ. There is no
 * id field, because the database assigns MESSAGE_ID. Ints default to 0 and strings to null until
 * set, and insert writes those defaults as they are.
 */
package com.renterel.ble.foloveyou.bean;

/**
 * 一条收到的聊天消息，对应 IMDBHelper 的 IM_MESSAGE_TABLE 一行。
 * type: 0 文字, 1-3 文件类消息; status 为发送/下载进度状态; unread 为 1 表示未读。
 */
public class IMMessage {
    private int status;
    private int type;
    private long time;
    private int owner;
    private int other;
    private int from;
    private int to;
    private String content;
    private int unread;
    private String filePath;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getOwner() {
        return owner;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public int getOther() {
        return other;
    }

    public void setOther(int other) {
        this.other = other;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
