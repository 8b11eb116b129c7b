package com.renterel.ble.foloveyou.interface_;

// 文件接收监听接口
public interface OnReceiveFileListener
{
    /**
     * Passes the ids, phone, saved file path and chat type together.
     */
    void onReceiveFile(int targetUid, int uid, String phone, String filePath, int chatType);
}
