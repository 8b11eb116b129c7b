// Stand-in for the NetEase IM SDK (not rebuilt): the payload of a non-text message.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
    String toJson(boolean send);
}
