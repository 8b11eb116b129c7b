package com.renterel.ble.foloveyou.wangyi.vibration;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.renterel.ble.foloveyou.wangyi.session.CustomAttachParser;

/**
 * 振动消息序列化与反序列化
 */
public class VibrationAttachment extends FileAttachment {

    private String msgType;
    private String name;
    private int duration;

    private String fileName;

    private String user;          //发送人 ，nick
    private final String KEY_MSGTYPE = "msgType";
    private final String KEY_NAME = "name";
    private final String KEY_DURATION = "duration";

    private final String KEY_FILENAME= "fileName";
    private final String KEY_URL = "url";
    private final String KEY_USER = "user";  //发送人



    public VibrationAttachment() {
        super();
    }

    public VibrationAttachment(JSONObject object) {
        super();
        load(object);
    }

    /**
     * Every key is read without a default. A missing duration yields a null Integer, and unboxing
     * it throws NullPointerException.
     */
    private void load(JSONObject object) {
        msgType = object.getString(KEY_MSGTYPE);
        name = object.getString(KEY_NAME);
        duration = object.getInteger(KEY_DURATION);
        fileName = object.getString(KEY_FILENAME);
        // url is the field inherited from FileAttachment.
        url = object.getString(KEY_URL);
        user = object.getString(KEY_USER);
    }

    @Override
    public String toJson(boolean send) {
        JSONObject data = new JSONObject();
        try {
            // Null or empty strings are left out. A round trip therefore turns "" into null for
            // msgType, name, fileName and user.
            if (!TextUtils.isEmpty(msgType)) {
                data.put(KEY_MSGTYPE, msgType);
            }
            if (!TextUtils.isEmpty(name)) {
                data.put(KEY_NAME, name);
            }
            // Duration is always written, so an unset value is sent as 0.
            data.put(KEY_DURATION, duration);

            if (!TextUtils.isEmpty(fileName)) {
                data.put(KEY_FILENAME, fileName);
            }
            //发送人
            if (!TextUtils.isEmpty(user)) {
                data.put(KEY_USER, user);
            }
            // url is always put, even when null.
            data.put(KEY_URL, url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The data is wrapped under the type "shake". The send flag is ignored, so the sent and
        // stored forms are the same.
        return CustomAttachParser.packData("shake", data);
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


    @Override
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
