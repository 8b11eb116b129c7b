// Stand-in for the NetEase video-call kit (not rebuilt): the kit's options.
package com.netease.yunxin.nertc.nertcvideocall.model;

import com.netease.yunxin.nertc.model.ProfileManager;

public class VideoCallOptions {
    private final UIService uiService;

    public VideoCallOptions(Object rtcOption, UIService uiService, ProfileManager profileManager) {
        this.uiService = uiService;
    }

    public UIService getUiService() {
        return uiService;
    }
}
