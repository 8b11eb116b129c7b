/*
 * Input-panel action that starts a one-to-one call. onClick asks the video-call kit's UI service
 * for the audio or video screen class, puts the channel type and the session's account in the
 * intent, and starts it from the chat activity. The UI service must already be set in
 * UIServiceManager when the action is clicked.
 */
package com.renterel.ble.foloveyou.wangyi.session;

import android.content.Intent;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.avsignalling.constant.ChannelType;
import com.netease.yunxin.nertc.nertcvideocall.model.UIService;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.UIServiceManager;
import com.netease.yunxin.nertc.nertcvideocall.utils.CallParams;
import com.renterel.ble.foloveyou.R;

/**
 * Chat action that calls the friend: it opens the call screen that MainActivity gave the video-call
 * kit for this kind of channel.
 */
public class AVChatAction extends BaseAction {
    private final ChannelType channelType;

    public AVChatAction(ChannelType channelType) {
        // Icon and label shown for this action in the chat input panel.
        super(R.drawable.ico_video_call, R.string.input_panel_video_call);
        this.channelType = channelType;
    }

    @Override
    public void onClick() {
        UIService uiService = UIServiceManager.getInstance().getUiService();
        // Only ChannelType.AUDIO picks the audio screen; every other channel type opens the video
        // screen.
        Intent intent = new Intent(getActivity(), channelType == ChannelType.AUDIO ? uiService.getOneToOneAudioChat() : uiService.getOneToOneVideoChat());
        // The channel type travels as the decimal text of its numeric value.
        intent.putExtra(CallParams.INVENT_CHANNEL_TYPE, String.valueOf(channelType.getValue()));
        // The called account is the peer of the chat this action is attached to.
        intent.putExtra(CallParams.INVENT_CALLED_ACCOUNT_ID, getAccount());
        getActivity().startActivity(intent);
    }
}
