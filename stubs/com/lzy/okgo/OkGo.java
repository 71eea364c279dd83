// Stand-in for OkGo 2.x's OkGo: request factory and holder of the shared okhttp client, its cookie jar and interceptors.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.CookieStore;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class OkGo {

    private static OkGo instance;
    private static Application context;

    private final List<Interceptor> interceptors = new ArrayList<Interceptor>();
    private CookieJarImpl cookieJar;
    private OkHttpClient client;

    /** Keeps the application context and starts from a fresh set-up (no interceptors, no cookie store). */
    public static synchronized void init(Application app) {
        // The stub replaces the instance, so any interceptors or cookie store set before init are
        // lost. OkGo 2.x's init only keeps the context.
        context = app;
        instance = new OkGo();
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<T>(url);
    }

    public synchronized OkGo setCookieStore(CookieStore cookieStore) {
        cookieJar = new CookieJarImpl(cookieStore);
        client = null;
        return this;
    }

    public synchronized OkGo addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        client = null;
        return this;
    }

    public CookieJarImpl getCookieJar() {
        return cookieJar;
    }

    /** Built on first use, so the interceptors and cookie store set at start are included. */
    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
            if (cookieJar != null) {
                builder.cookieJar(cookieJar);
            }
            client = builder.build();
        }
        return client;
    }
}
