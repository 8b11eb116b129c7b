/*
 * Input-panel action that picks an image and sends it as an image message, using its own icon and
 * the photo label. onPicked builds a chat room image message when the container's session is a
 * chat room, and a regular message for the current account and session type otherwise, then sends
 * it.
 */
package com.renterel.ble.foloveyou.wangyi.vibration;

import android.view.View;

import com.netease.nim.uikit.business.session.actions.PickImageAction;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.tool.Log;

import java.io.File;

/**
 * 发送图片消息,自定义的，可以修改 icon
 */
public class MyImageAction extends PickImageAction {
    public MyImageAction() {
        super(R.drawable.imagesss, R.string.input_panel_photo, true);
    }

    @Override
    protected void onPicked(File file) {
        IMMessage message = null;
        if (getContainer() == null || getContainer().sessionType != SessionTypeEnum.ChatRoom) {
            message = MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName());
        } else {
            // 聊天室消息
            message = ChatRoomMessageBuilder.createChatRoomImageMessage(getAccount(), file, file.getName());
        }
        sendMessage(message);


    }

    /**
     * Only logs the tap; the parent's onClick is not called here.
     */
    @Override
    public void onClick(View view) {
        Log.i("MyImageAction", "点击了图片按钮");
    }
}
