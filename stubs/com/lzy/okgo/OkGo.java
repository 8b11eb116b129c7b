// Replacement for OkGo's entry point over OkHttp 4 (okhttp3); only the members the app calls.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.BodyRequest;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    /** Nothing to set up: requests share one OkHttp client and report on the main thread. */
    public OkGo init(Application app) {
        return this;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> BodyRequest<T> post(String url) {
        return new BodyRequest<>("POST", url);
    }

    public static <T> BodyRequest<T> put(String url) {
        return new BodyRequest<>("PUT", url);
    }

    public static <T> BodyRequest<T> delete(String url) {
        return new BodyRequest<>("DELETE", url);
    }
}
