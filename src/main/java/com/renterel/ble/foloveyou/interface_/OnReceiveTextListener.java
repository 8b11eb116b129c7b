package com.renterel.ble.foloveyou.interface_;

// 消息接收监听接口
public interface OnReceiveTextListener
{
    /**
     * Passes the chat type, the sender uid and the text.
     */
    void onReceiveText(int chatType, int uid, String chatText);
}
