// Stand-in for the NetEase video-call kit (not rebuilt): holds the app's UIService.
package com.netease.yunxin.nertc.nertcvideocall.model.impl;

import com.netease.yunxin.nertc.nertcvideocall.model.UIService;

public class UIServiceManager {
    private static final UIServiceManager instance = new UIServiceManager();
    private UIService uiService;

    public static UIServiceManager getInstance() {
        return instance;
    }

    public UIService getUiService() {
        return uiService;
    }

    public void setUiService(UIService uiService) {
        this.uiService = uiService;
    }
}
