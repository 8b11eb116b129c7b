// Stand-in for the NetEase IM UI kit (not rebuilt): what a chat session shows and allows.
package com.netease.nim.uikit.api.model.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;

public class SessionCustomization {
    /** Buttons under the message list. */
    public ArrayList<BaseAction> actions;
    /** Buttons in the title bar. */
    public ArrayList<OptionsButton> buttons;
    public boolean withSticker;

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public boolean isAllowSendMessage(IMMessage message) {
        return true;
    }

    public MsgAttachment createStickerAttachment(String category, String item) {
        return null;
    }

    public String getMessageDigest(IMMessage message) {
        return message.getContent();
    }

    public abstract static class OptionsButton {
        public int iconId;

        public abstract void onClick(Context context, View view, String sessionId);
    }
}
