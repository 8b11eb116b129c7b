// Stand-in for the NetEase IM SDK (not rebuilt): the SDK's start options; the app sets none.
package com.netease.nimlib.sdk;

public class SDKOptions {
}
