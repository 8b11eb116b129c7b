// Stand-in for the NetEase video-call kit (not rebuilt): no media or signalling; it takes the
// app's settings and signs in with the IM account.
package com.netease.yunxin.nertc.nertcvideocall.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.UIServiceManager;

public class NERTCVideoCall {
    private static final NERTCVideoCall instance = new NERTCVideoCall();

    public static NERTCVideoCall sharedInstance() {
        return instance;
    }

    public void setupAppKey(Context context, String appKey, VideoCallOptions options) {
        UIServiceManager.getInstance().setUiService(options.getUiService());
    }

    /**
     * Always succeeds, with no IM sign-in of its own, where the kit's login signs in to IM and can
     * fail.
     */
    public void login(final String account, final String token, final RequestCallback<LoginInfo> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new LoginInfo(account, token));
            }
        });
    }

    public void setTokenService(TokenService tokenService) {
    }
}
