/*
 * The Parcel constructor and writeToParcel handle the seven strings in one fixed order: cmd, uid,
 * to_uid, message, message_type, ps, status. Adding or reordering a field means changing both
 * together, or every later field is read back shifted. CREATOR lets Android rebuild the object
 * from the Bundle it was put into. A caller fills only the fields its command needs, and the
 * others stay null.
 */
package com.netease.nim.uikit.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One command for the app's socket server. Callers broadcast it under ACTION_NEW_MSG with the key
 * "MSG", and UploadFileService turns it into a JSON line (cmd, uid, to_uid, message, message_type,
 * ps, stat).
 */
public class iMessage implements Parcelable {
    private String cmd;
    private String uid;
    private String to_uid;
    private String message;
    private String message_type;
    private String ps;
    private String status;

    public iMessage() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, and a null string comes back as null.
     */
    protected iMessage(Parcel in) {
        cmd = in.readString();
        uid = in.readString();
        to_uid = in.readString();
        message = in.readString();
        message_type = in.readString();
        ps = in.readString();
        status = in.readString();
    }

    /**
     * Android finds this static field by its name when it takes the object out of a Parcel or
     * Bundle, so the name and the modifiers must stay as they are.
     */
    public static final Creator<iMessage> CREATOR = new Creator<iMessage>() {
        @Override
        public iMessage createFromParcel(Parcel in) {
            return new iMessage(in);
        }

        @Override
        public iMessage[] newArray(int size) {
            return new iMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cmd);
        dest.writeString(uid);
        dest.writeString(to_uid);
        dest.writeString(message);
        dest.writeString(message_type);
        dest.writeString(ps);
        dest.writeString(status);
    }

    @Override
    public int describeContents() {
        // 0 because only strings are written and no file descriptors are carried.
        return 0;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTo_Uid() {
        return to_uid;
    }

    public void setTo_Uid(String to_uid) {
        this.to_uid = to_uid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * There is no setter, so on an object made with the no-argument constructor this stays null
     * unless it arrived through a Parcel.
     */
    public String getMessageType() {
        return message_type;
    }

    public String getPs() {
        return ps;
    }

    public void setPs(String ps) {
        this.ps = ps;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
