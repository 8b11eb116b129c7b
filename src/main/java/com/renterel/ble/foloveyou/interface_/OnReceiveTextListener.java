package com.renterel.ble.foloveyou.interface_;

// 消息接收监听接口
public interface OnReceiveTextListener
{
    /**
     * Passes the sender id, the receiver id and the text.
     */
    void onReceiveText(int id, int to_Uid, String content);
}
