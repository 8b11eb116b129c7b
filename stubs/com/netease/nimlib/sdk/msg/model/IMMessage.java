// Stand-in for the NetEase IM SDK (not rebuilt): one chat message, kept in memory.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.UUID;

/**
 * A plain class made through public constructors and held only in memory, unlike the SDK, where
 * IMMessage is an interface whose instances come from MessageBuilder.
 */
public class IMMessage {
    private final String uuid;
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final MsgTypeEnum msgType;
    private final String fromAccount;
    private final MsgAttachment attachment;
    private String content;
    private boolean clientAntiSpam;

    public IMMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String fromAccount,
                     MsgAttachment attachment) {
        this.uuid = UUID.randomUUID().toString();
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.fromAccount = fromAccount;
        this.attachment = attachment;
    }

    /** The copy that reaches the receiver, with the attachment as it was rebuilt there. */
    public IMMessage(IMMessage sent, MsgAttachment attachment) {
        this.uuid = sent.uuid;
        this.sessionId = sent.sessionId;
        this.sessionType = sent.sessionType;
        this.msgType = sent.msgType;
        this.fromAccount = sent.fromAccount;
        this.attachment = attachment;
        this.content = sent.content;
        this.clientAntiSpam = sent.clientAntiSpam;
    }

    public String getUuid() {
        return uuid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setClientAntiSpam(boolean clientAntiSpam) {
        this.clientAntiSpam = clientAntiSpam;
    }
}
