/*
 * Sets up process-wide state when the app process starts: the application context, the display
 * size, and the OkGo HTTP client with a persistent cookie store. When the store.server system
 * property is set, it also adds an interceptor that redirects every request. All fields are
 * static, so any class can read them without a reference to the Application, but they are null,
 * zero or false until onCreate has run. setWidthHeight later refreshes the size from a screen's
 * own display. clearCookie together with the login flag marks the end of a session.
 */
package com.cyrelor.store.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.store.PersistentCookieStore;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The application: keeps its context, the window size that dialogs are sized from, the login
 * flag and the HTTP client's cookie store.
 */
public class AppConfig extends Application {

    /**
     * Display size in pixels. It is first taken from the resources in onCreate and is overwritten
     * whenever a screen calls setWidthHeight.
     */
    public static int WIDTH_WIN;
    public static int HEIGHT_WIN;
    private static Context context;
    /**
     * Held only in memory, so it is false in every new process until setLogin(true) is called.
     */
    private static boolean login;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        WIDTH_WIN = dm.widthPixels;
        HEIGHT_WIN = dm.heightPixels;
        // OkGo must be initialised before getInstance is used. The cookie store is set before any
        // request is sent, so cookies the server sets are kept from the first reply on.
        OkGo.init(this);
        OkGo.getInstance().setCookieStore(new PersistentCookieStore());
        // -Dstore.server=http://127.0.0.1:PORT sends every request to that server, path and query
        // unchanged.
        String server = System.getProperty("store.server");
        if (!TextUtils.isEmpty(server)) {
            // The target is parsed once and only its scheme, host and port are used. HttpUrl
            // supplies the scheme's default port when the setting names none.
            final HttpUrl target = HttpUrl.parse(server);
            OkGo.getInstance().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host())
                            .port(target.port()).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                }
            });
        }
    }

    public static Context getContext() {
        return context;
    }

    public static void setWidthHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WIDTH_WIN = dm.widthPixels;
        HEIGHT_WIN = dm.heightPixels;
    }

    public static void clearCookie() {
        OkGo.getInstance().getCookieJar().getCookieStore().removeAllCookie();
    }

    public static boolean isLogin() {
        return login;
    }

    public static void setLogin(boolean isLogin) {
        login = isLogin;
    }
}
