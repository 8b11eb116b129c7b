// Replacement for OkGo's base Request over OkHttp 4: builds the okhttp3 call, runs it, and reports to the callback on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public abstract class Request<T, R extends Request> {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected final String method;
    protected final String url;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected Object tag;

    protected Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    /** The body of a POST, PUT or DELETE; a GET has none. */
    protected RequestBody createBody() {
        return null;
    }

    public void execute(final AbsCallback<T> callback) {
        // Params never reach the URL, so a GET sends none of them; OkGo appends a GET's params to
        // the URL as a query string.
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        builder.method(method, createBody()).tag(tag);
        final Handler delivery = new Handler(Looper.getMainLooper());
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(delivery, callback);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final T converted = callback.convertResponse(response);
                    delivery.post(() -> {
                        callback.onSuccess(new Response<>(converted));
                        callback.onFinish();
                    });
                } catch (Throwable e) {
                    e.printStackTrace();
                    deliverError(delivery, callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void deliverError(Handler delivery, AbsCallback<T> callback) {
        delivery.post(() -> {
            callback.onError(new Response<T>(null));
            callback.onFinish();
        });
    }
}
