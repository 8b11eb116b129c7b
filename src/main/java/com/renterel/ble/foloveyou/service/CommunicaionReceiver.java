/*
 * One eagerly created shared instance holds at most one listener of each kind. Setting a listener
 * replaces the previous one, and events that arrive while none is set are dropped without error.
 * Dispatch runs on the caller's thread, and the arguments pass through unchanged.
 */
package com.renterel.ble.foloveyou.service;

import com.renterel.ble.foloveyou.interface_.OnReceiveFileListener;
import com.renterel.ble.foloveyou.interface_.OnReceiveTextListener;

/**
 * 通信接收分发：UploadFileService 收到聊天文字或文件后交给这里，再转给已设置的监听（MyApplication 设置）
 */
public class CommunicaionReceiver {
    private static final CommunicaionReceiver defaultInstance = new CommunicaionReceiver();
    private OnReceiveTextListener onReceiveTextListener;
    private OnReceiveFileListener onReceiveFileListener;

    public static CommunicaionReceiver getDefault() {
        return defaultInstance;
    }

    /**
     * Passing null turns off text delivery.
     */
    public void setOnReceiveTextListener(OnReceiveTextListener listener) {
        onReceiveTextListener = listener;
    }

    public void setOnReceiveFileListener(OnReceiveFileListener listener) {
        onReceiveFileListener = listener;
    }

    public void onReceiveText(int id, int to_Uid, String content) {
        if (onReceiveTextListener != null) {
            onReceiveTextListener.onReceiveText(id, to_Uid, content);
        }
    }

    public void onReceiveFile(int id, int to_Uid, String fileName, String filePath, int type) {
        if (onReceiveFileListener != null) {
            onReceiveFileListener.onReceiveFile(id, to_Uid, fileName, filePath, type);
        }
    }
}
