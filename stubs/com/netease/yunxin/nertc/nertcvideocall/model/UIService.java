// Stand-in for the NetEase video-call kit (not rebuilt): the app's call screens and icons.
package com.netease.yunxin.nertc.nertcvideocall.model;

public interface UIService {
    Class getOneToOneAudioChat();

    Class getOneToOneVideoChat();

    Class getGroupVideoChat();

    int getNotificationIcon();

    int getNotificationSmallIcon();
}
