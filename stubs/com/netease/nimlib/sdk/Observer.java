// Stand-in for the NetEase IM SDK (not rebuilt): an observer of SDK events.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
