/*
 * Registers the app's message kinds with the IM SDK and UI kit, and opens a one-to-one chat. init
 * needs the IM client already started, since it fetches MsgService, and must run before custom
 * messages are shown, so they decode and get their own view.
 */
package com.renterel.ble.foloveyou.wangyi.session;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.renterel.ble.foloveyou.wangyi.vibration.MsgViewHolderVibration;
import com.renterel.ble.foloveyou.wangyi.vibration.VibrationAttachment;

/**
 * Chat sessions: the app's own message kinds and opening a chat with a friend.
 */
public class SessionHelper {
    public static void init() {
        // Without this parser, incoming vibration and sticker attachments would not be decoded.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        // Vibration messages are drawn by MsgViewHolderVibration in the chat list.
        NimUIKit.registerMsgItemViewHolder(VibrationAttachment.class, MsgViewHolderVibration.class);
    }

    public static void startP2PSession(Context context, String account) {
        NimUIKit.startP2PSession(context, account);
    }
}
