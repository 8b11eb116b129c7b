/*
 * Callback that receives one NERtcVideoFrameInfo for each delivered video frame.
 */
package com.netease.lava.nertc.sdk.video;

public interface NERtcFrameObserver {

    /**
     *原始视频数据的回调
     */
    void onFrame(NERtcVideoFrameInfo frame);

}
