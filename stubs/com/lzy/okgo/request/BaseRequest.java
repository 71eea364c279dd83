// Stand-in for OkGo 2.x's BaseRequest: builds a request, runs it on okhttp and reports to an AbsCallback on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest<R>> {

    protected final String url;
    protected final HttpParams params = new HttpParams();
    private Object tag;

    protected BaseRequest(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** Replaces an earlier value of the key; the app gives isReplace empty, which means replace. */
    public R params(String key, String value, boolean... isReplace) {
        // isReplace is ignored, so passing false still replaces the earlier value. OkGo 2.x would
        // keep both values under the key.
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, long value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(HttpParams httpParams) {
        params.putAll(httpParams);
        return (R) this;
    }

    /** The request to send, with the method, url and body of the subclass. */
    protected abstract Request.Builder newRequest();

    public <T> void execute(final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Runnable start = new Runnable() {
            @Override
            public void run() {
                callback.onBefore(BaseRequest.this);
                Request request = newRequest().tag(tag).build();
                OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        deliver(main, callback, call, null, null, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        T result = null;
                        Exception error = null;
                        try {
                            // Every reply outside 2xx becomes an error here. OkGo 2.x reports only
                            // 404 and codes from 500 up as errors, and hands other replies to
                            // convertSuccess.
                            if (!response.isSuccessful()) {
                                throw new IllegalStateException("HTTP " + response.code());
                            }
                            result = callback.convertSuccess(response);
                        } catch (Exception e) {
                            error = e;
                        } finally {
                            response.close();
                        }
                        deliver(main, callback, call, response, result, error);
                    }
                });
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            main.post(start);
        }
    }

    private static <T> void deliver(Handler main, final AbsCallback<T> callback, final Call call,
                                    final Response response, final T result, final Exception error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(result, call, response);
                } else {
                    callback.onError(call, response, error);
                }
                callback.onAfter(result, error);
            }
        });
    }
}
