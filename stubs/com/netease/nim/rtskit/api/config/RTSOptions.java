// Stand-in for the NetEase real-time session kit (not rebuilt): the kit's options.
package com.netease.nim.rtskit.api.config;

import android.content.Context;

public abstract class RTSOptions {
    public abstract void logout(Context context);
}
