// Stand-in for OkGo 2.x's CookieStore: where CookieJarImpl saves and looks up cookies.
package com.lzy.okgo.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {

    void saveCookies(HttpUrl url, List<Cookie> cookies);

    /** The unexpired cookies that apply to the url. */
    List<Cookie> loadCookies(HttpUrl url);

    List<Cookie> getAllCookie();

    void removeAllCookie();
}
