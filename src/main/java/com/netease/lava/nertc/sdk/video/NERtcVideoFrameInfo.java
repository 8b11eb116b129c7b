/*
 * Mutable description of one video frame, held in public fields that callers fill directly. Apart
 * from mediaType, every field starts at its Java default (null or 0) until it is assigned.
 * toString prints the contents of the offset and stride arrays through Arrays.toString, but prints
 * data only through ByteBuffer's own summary of position, limit and capacity, never its bytes.
 */
package com.netease.lava.nertc.sdk.video;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class NERtcVideoFrameInfo {
    /**
     * 视频mediaType
     */
    public NERtcVideoStreamType mediaType = NERtcVideoStreamType.kNERtcVideoStreamTypeMain;
    /**
     * 用户id
     */
    public long uid;

    /**
     * May be null, and toString prints it without quotes.
     */
    public String streamId;
    /**
     *此时的时间戳
     */
    public long timestampMs;
    /**
     * 每帧的数据
     */
    public ByteBuffer data;

    /**
     * 每帧的数据长度
     */
    public long length;

    /**
     * toString wraps this int in single quotes, as it does for the string fields.
     */
    public int PlaneCount;
    /**
     * 每帧的偏移
     */
    public long[] offset;

    /**
     * 跨距
     */
    public int[] stride;
    /**
     * 帧视频宽度
     */
    public int width;

    /**
     * 帧视频高度
     */
    public int height;

    /**
     * 旋转角度
     */
    public int rotation;

    @Override
    public String toString() {
        // A null offset or stride prints as "null" instead of throwing.
        return "NERtcVideoFrameInfo{" +
                "mediaType=" + mediaType +
                ", uid=" + uid +
                ", streamId="+ streamId +
                ", timestampMs=" + timestampMs +
                ", data=" + data +
                ", length=" + length +
                ", PlaneCount='" + PlaneCount + '\'' +
                ", offset=" + Arrays.toString(offset) +
                ", stride=" + Arrays.toString(stride) +
                ", width=" + width +
                ", height=" + height +
                ", rotation=" + rotation +
                '}';
    }
}
