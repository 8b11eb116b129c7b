// Stand-in for the NetEase IM SDK (not rebuilt): a call that the stand-in has already done; its
// callback runs on the main thread, as the SDK's do.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

class Completed<T> implements AbortableFuture<T> {
    private final T result;
    private final int code;

    Completed(T result) {
        this(result, 200);
    }

    Completed(T result, int code) {
        this.result = result;
        this.code = code;
    }

    @Override
    public void setCallback(final RequestCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code == 200) {
                    callback.onSuccess(result);
                } else {
                    // onException is never called here, while the SDK calls it when a request
                    // throws.
                    callback.onFailed(code);
                }
            }
        });
    }
}
