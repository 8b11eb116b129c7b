// Stand-in for the NetEase real-time session (whiteboard) kit (not rebuilt); the app opens no
// real-time session, so there is nothing to set up.
package com.netease.nim.rtskit;

import com.netease.nim.rtskit.api.config.RTSOptions;

public class RTSKit {
    public static void init(RTSOptions options) {
    }
}
