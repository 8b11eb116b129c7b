// Stand-in for the NetEase video-call kit (not rebuilt): fetches the token of a call's channel.
package com.netease.yunxin.nertc.nertcvideocall.model;

import com.netease.nimlib.sdk.RequestCallback;

public interface TokenService {
    void getToken(long uid, RequestCallback<String> callback);
}
