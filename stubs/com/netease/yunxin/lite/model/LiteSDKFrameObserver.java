// Stand-in for the NetEase RTC engine (not rebuilt): receives raw video frames.
package com.netease.yunxin.lite.model;

public interface LiteSDKFrameObserver {
    void onFrame(LiteSDKVideoFrameInfo videoFrame);
}
