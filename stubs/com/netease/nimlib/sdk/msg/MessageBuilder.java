// Stand-in for the NetEase IM SDK (not rebuilt): builds messages from the signed-in account.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class MessageBuilder {
    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        FileAttachment attachment = new FileAttachment();
        // Nothing is uploaded here, so url stays null, where the SDK fills it after upload.
        attachment.setPath(file.getPath());
        attachment.setDisplayName(displayName);
        return new IMMessage(sessionId, sessionType, MsgTypeEnum.image, NIMClient.getCurrentAccount(), attachment);
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        IMMessage message = new IMMessage(sessionId, sessionType, MsgTypeEnum.text, NIMClient.getCurrentAccount(), null);
        message.setContent(text);
        return message;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment attachment) {
        return new IMMessage(sessionId, sessionType, MsgTypeEnum.custom, NIMClient.getCurrentAccount(), attachment);
    }
}
