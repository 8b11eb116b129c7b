// Stand-in for the NetEase IM SDK (not rebuilt): the kinds of chat session.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P,
    ChatRoom
}
