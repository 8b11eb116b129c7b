// Stand-in for the NetEase RTC SDK (not rebuilt): the video streams of one user.
package com.netease.lava.nertc.sdk.video;

public enum NERtcVideoStreamType {
    kNERtcVideoStreamTypeMain,
    kNERtcVideoStreamTypeSub,
    kNERtcVideoStreamTypeThird,
    kNERtcVideoStreamTypeFourth
}
