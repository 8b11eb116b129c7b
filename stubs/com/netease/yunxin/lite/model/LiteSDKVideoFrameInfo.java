// Stand-in for the NetEase RTC engine (not rebuilt): one raw video frame.
package com.netease.yunxin.lite.model;

import java.nio.ByteBuffer;

public class LiteSDKVideoFrameInfo {
    public int mediaType;
    public long uid;
    public String streamId;
    public long timestampMs;
    public ByteBuffer data;
    public long length;
    public int PlaneCount;
    public long[] offset;
    public int[] stride;
    public int width;
    public int height;
    public int rotation;
}
