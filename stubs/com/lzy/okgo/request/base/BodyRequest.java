// Replacement for OkGo's BodyRequest over OkHttp 4: a request with a JSON, form, multipart or given body.
package com.lzy.okgo.request.base;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class BodyRequest<T> extends Request<T, BodyRequest<T>> {
    private RequestBody body;
    private final Map<String, List<File>> files = new LinkedHashMap<>();

    public BodyRequest(String method, String url) {
        super(method, url);
    }

    public BodyRequest<T> upJson(String json) {
        body = RequestBody.create(json, MediaType.get("application/json; charset=utf-8"));
        return this;
    }

    public BodyRequest<T> upRequestBody(RequestBody requestBody) {
        body = requestBody;
        return this;
    }

    public BodyRequest<T> addFileParams(String key, List<File> fileList) {
        files.computeIfAbsent(key, k -> new ArrayList<>()).addAll(fileList);
        return this;
    }

    /** A given body wins; otherwise files make a multipart body of the params and files, else a form of the params. */
    @Override
    protected RequestBody createBody() {
        if (body != null) {
            return body;
        }
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            multipart.addFormDataPart(param.getKey(), param.getValue());
        }
        for (Map.Entry<String, List<File>> entry : files.entrySet()) {
            for (File file : entry.getValue()) {
                // Every file goes up as application/octet-stream, while OkGo guesses each file's
                // type from its name.
                multipart.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(file, MediaType.get("application/octet-stream")));
            }
        }
        return multipart.build();
    }
}
