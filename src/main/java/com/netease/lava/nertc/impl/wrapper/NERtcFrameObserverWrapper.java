/*
 * Adapts video-frame callbacks from the lite SDK's LiteSDKFrameObserver interface to a
 * caller-supplied NERtcFrameObserver. Each onFrame call builds a new NERtcVideoFrameInfo, copies
 * the frame fields across, maps the numeric mediaType to a NERtcVideoStreamType, and hands the
 * result to the wrapped observer on the same thread, with no queuing.
 */
package com.netease.lava.nertc.impl.wrapper;

import com.netease.lava.nertc.sdk.video.NERtcFrameObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrameInfo;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.yunxin.lite.model.LiteSDKFrameObserver;
import com.netease.yunxin.lite.model.LiteSDKVideoFrameInfo;

public class NERtcFrameObserverWrapper implements LiteSDKFrameObserver {

    private final NERtcFrameObserver observer;
    public NERtcFrameObserverWrapper(NERtcFrameObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onFrame(LiteSDKVideoFrameInfo videoFrame) {
        // A null observer makes every frame a no-op, and nothing is allocated.
        if (observer != null) {
            NERtcVideoFrameInfo nertcVideoFrame = new NERtcVideoFrameInfo();
            // The object fields data, offset and stride are assigned by reference, so the new
            // frame shares its buffer and arrays with videoFrame.
            nertcVideoFrame.data = videoFrame.data;
            nertcVideoFrame.uid = videoFrame.uid;
            nertcVideoFrame.streamId = videoFrame.streamId;
            nertcVideoFrame.height = videoFrame.height;
            nertcVideoFrame.width = videoFrame.width;
            nertcVideoFrame.length = videoFrame.length;
            nertcVideoFrame.offset = videoFrame.offset;
            nertcVideoFrame.PlaneCount = videoFrame.PlaneCount;
            nertcVideoFrame.stride = videoFrame.stride;
            nertcVideoFrame.timestampMs = videoFrame.timestampMs;
            nertcVideoFrame.rotation = videoFrame.rotation;
            // Codes 2, 3, 4 and 5 map to main, sub, third and fourth. Any other code keeps the
            // field's default, main, so a code of 7 is reported as a main-stream frame.
            if (videoFrame.mediaType == 2) {
                nertcVideoFrame.mediaType = NERtcVideoStreamType.kNERtcVideoStreamTypeMain;
            } else if (videoFrame.mediaType == 3){
                nertcVideoFrame.mediaType = NERtcVideoStreamType.kNERtcVideoStreamTypeSub;
            } else if (videoFrame.mediaType == 4){
                nertcVideoFrame.mediaType = NERtcVideoStreamType.kNERtcVideoStreamTypeThird;
            } else if (videoFrame.mediaType == 5){
                nertcVideoFrame.mediaType = NERtcVideoStreamType.kNERtcVideoStreamTypeFourth;
            }
            observer.onFrame(nertcVideoFrame);
        }
    }
}
