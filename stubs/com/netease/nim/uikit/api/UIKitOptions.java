// Stand-in for the NetEase IM UI kit (not rebuilt): the kit's start options.
package com.netease.nim.uikit.api;

public class UIKitOptions {
    public String appCacheDir;
}
