// Stands in for OkGo (written from the app's callers, built on OkHttp 3).
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;

public abstract class Request<T, R extends Request> {

    protected final String url;
    protected final String method;
    protected Object tag;
    protected RequestBody body;

    protected Request(String url, String method) {
        this.url = url;
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** onStart on the main thread, the call on OkHttp's thread, then onSuccess or onError and onFinish on the main thread. */
    public void execute(final AbsCallback<T> callback) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(tag).method(method, body);
        for (Map.Entry<String, String> header : OkGo.getInstance().getCommonHeaders().headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
            }
        });
        OkGo.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            private int retries;

            @Override
            public void onFailure(Call call, IOException e) {
                // Any IOException is retried up to the retry count, whereas OkGo retries only
                // after a socket timeout.
                if (retries < OkGo.getInstance().getRetryCount() && !call.isCanceled()) {
                    retries++;
                    call.clone().enqueue(this);
                    return;
                }
                deliver(callback, new Response<T>(null, -1, e.getMessage(), e), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                int code = response.code();
                String message = response.message();
                if (!response.isSuccessful()) {
                    response.close();
                    deliver(callback, new Response<T>(null, code, message, new IOException("HTTP " + code + " " + message)), false);
                    return;
                }
                try {
                    T result = callback.convertResponse(response);
                    deliver(callback, new Response<T>(result, code, message, null), true);
                } catch (Throwable t) {
                    deliver(callback, new Response<T>(null, code, message, t), false);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(final AbsCallback<T> callback, final Response<T> response, final boolean success) {
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
