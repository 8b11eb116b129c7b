// Stand-in for the NetEase video-call kit (not rebuilt): whether the user is signed in.
package com.netease.yunxin.nertc.model;

public class ProfileManager {
    private static final ProfileManager instance = new ProfileManager();

    public static ProfileManager getInstance() {
        return instance;
    }

    public void setLoggedIn(boolean loggedIn) {
    }
}
