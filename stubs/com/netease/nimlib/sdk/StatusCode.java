// Stand-in for the NetEase IM SDK (not rebuilt): the client's online status.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN,
    LOGINED
}
