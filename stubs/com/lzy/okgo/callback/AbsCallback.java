// Stand-in for OkGo 2.x's AbsCallback: the steps of a request reported by BaseRequest.execute, all but convertSuccess on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Before the call is sent. */
    public void onBefore(BaseRequest request) {
    }

    /** On the background thread, for a 2xx reply; an exception thrown here goes to onError. */
    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /** response is null when no reply came. */
    public void onError(Call call, Response response, Exception e) {
    }

    /** Last, after onSuccess (e null) or onError (t null). */
    public void onAfter(T t, Exception e) {
    }
}
