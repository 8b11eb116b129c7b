/*
 * Maps the app's custom message attachments to and from a JSON object with a type and a data key.
 * parse picks the attachment class by type, and packData builds the same shape, which
 * StickerAttachment.toJson uses. Each attachment's toJson output must match what parse expects, or
 * received messages will not decode.
 */
package com.renterel.ble.foloveyou.wangyi.session;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.renterel.ble.foloveyou.wangyi.vibration.VibrationAttachment;

/**
 * The app's own attachments travel as {"type": ..., "data": {...}}; "shake" is a vibration
 * message, "sticker" a sticker.
 */
public class CustomAttachParser implements MsgAttachmentParser {
    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        // Malformed JSON throws from fastjson here.
        JSONObject object = JSONObject.parseObject(json);
        if ("shake".equals(object.getString(KEY_TYPE))) {
            return new VibrationAttachment(object.getJSONObject(KEY_DATA));
        }
        if ("sticker".equals(object.getString(KEY_TYPE))) {
            // Only category and item are read from the data object; other keys are ignored.
            return new StickerAttachment(object.getJSONObject(KEY_DATA).getString("category"), object.getJSONObject(KEY_DATA).getString("item"));
        }
        // Any other type gives null.
        return null;
    }

    public static String packData(String type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        object.put(KEY_DATA, data);
        // For "sticker" with category a and item b this yields an object whose type is "sticker"
        // and whose data holds category a and item b.
        return object.toJSONString();
    }
}
