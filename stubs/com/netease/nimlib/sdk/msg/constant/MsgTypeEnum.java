// Stand-in for the NetEase IM SDK (not rebuilt): the kinds of message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text(""),
    image(""),
    audio(""),
    video(""),
    location(""),
    file(""),
    notification(""),
    tip(""),
    robot(""),
    nrtc_netcall("音视频通话"),
    custom("");

    private final String sendMessageTip;

    MsgTypeEnum(String sendMessageTip) {
        this.sendMessageTip = sendMessageTip;
    }

    public String getSendMessageTip() {
        return sendMessageTip;
    }
}
