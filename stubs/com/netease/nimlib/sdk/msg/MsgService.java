// Stand-in for the NetEase IM SDK (not rebuilt): sending and keeping chat messages.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;

import java.util.List;

public interface MsgService {
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /** The messages of this account's session with sessionId, oldest first. */
    List<IMMessage> queryMessageList(String sessionId, SessionTypeEnum sessionType);

    void clearChattingHistory(String account, SessionTypeEnum sessionType);

    LocalAntiSpamResult checkLocalAntiSpam(String content, String replacement);

    void registerCustomAttachmentParser(MsgAttachmentParser parser);
}
