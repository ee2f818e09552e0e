// Stands in for OkGo (written from the app's callers, built on OkHttp 3).
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    public PostRequest(String url) {
        super(url, "POST");
        body = RequestBody.create(null, new byte[0]);
    }

    public PostRequest<T> upJson(String json) {
        body = RequestBody.create(JSON, json);
        return this;
    }
}
