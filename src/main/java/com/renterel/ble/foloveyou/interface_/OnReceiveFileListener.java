package com.renterel.ble.foloveyou.interface_;

// 文件接收监听接口
public interface OnReceiveFileListener
{
    /**
     * Passes the sender id, the receiver id, file name, saved file path and type together.
     */
    void onReceiveFile(int id, int to_Uid, String fileName, String filePath, int type);
}
