// Replacement for OkGo's AbsCallback: converts the OkHttp response off the main thread, then reports on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {

    /** Runs on OkHttp's thread for a 2xx response; its result is handed to onSuccess. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    /** Runs after onSuccess or onError. */
    public void onFinish() {
    }
}
