// Stand-in for OkGo 2.x's PersistentCookieStore: cookies kept in SharedPreferences, so a login survives a restart.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class PersistentCookieStore implements CookieStore {

    private final SharedPreferences prefs;
    /** Keyed by name, domain and path, as a later cookie with the same three replaces an earlier one. */
    private final Map<String, Cookie> cookies = new LinkedHashMap<String, Cookie>();

    /** Uses the application context given to OkGo.init. */
    public PersistentCookieStore() {
        prefs = OkGo.getContext().getSharedPreferences("okgo_cookies", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Cookie cookie = decode(String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.put(entry.getKey(), cookie);
            }
        }
        dropExpired();
    }

    @Override
    public synchronized void saveCookies(HttpUrl url, List<Cookie> newCookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : newCookies) {
            String key = cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
            if (isExpired(cookie)) {
                cookies.remove(key);
                editor.remove(key);
            } else {
                cookies.put(key, cookie);
                editor.putString(key, encode(cookie));
            }
        }
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> loadCookies(HttpUrl url) {
        dropExpired();
        List<Cookie> result = new ArrayList<Cookie>();
        for (Cookie cookie : cookies.values()) {
            if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<Cookie> getAllCookie() {
        dropExpired();
        return new ArrayList<Cookie>(cookies.values());
    }

    @Override
    public synchronized void removeAllCookie() {
        cookies.clear();
        prefs.edit().clear().apply();
    }

    private void dropExpired() {
        SharedPreferences.Editor editor = prefs.edit();
        for (Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Cookie> entry = it.next();
            if (isExpired(entry.getValue())) {
                it.remove();
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    /** The domain goes first, as Cookie.toString() leaves it out for a host-only cookie. */
    private static String encode(Cookie cookie) {
        return cookie.domain() + "\n" + cookie.toString();
    }

    private static Cookie decode(String stored) {
        int split = stored.indexOf('\n');
        if (split < 0) {
            return null;
        }
        HttpUrl url = new HttpUrl.Builder().scheme("http").host(stored.substring(0, split)).build();
        return Cookie.parse(url, stored.substring(split + 1));
    }
}
