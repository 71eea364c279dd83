// Stand-in for xUtils 2's RequestCallBack: told on the main thread how a HttpUtils download ended.
package com.lidroid.xutils.http.callback;

public abstract class RequestCallBack<T> {

    /**
     * xUtils 2 passes a ResponseInfo here, and an HttpException with a message to onFailure.
     */
    public abstract void onSuccess(T result);

    public abstract void onFailure(Exception error);
}
