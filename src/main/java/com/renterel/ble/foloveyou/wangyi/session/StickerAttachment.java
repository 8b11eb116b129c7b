/*
 * Sticker message attachment holding a category and an item, written out through
 * CustomAttachParser.packData so that its parse method reads it back.
 */
package com.renterel.ble.foloveyou.wangyi.session;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A sticker message: the sticker's category and its item in it.
 */
public class StickerAttachment implements MsgAttachment {
    private final String category;
    private final String item;

    public StickerAttachment(String category, String item) {
        this.category = category;
        this.item = item;
    }

    public String getItem() {
        return item;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject data = new JSONObject();
        data.put("category", category);
        data.put("item", item);
        return CustomAttachParser.packData("sticker", data);
    }
}
