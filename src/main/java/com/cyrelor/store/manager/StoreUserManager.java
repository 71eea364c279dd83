/*
 * Persists login data in the private store_user preferences. The store user is parsed from the
 * saved JSON on first use and then cached. saveInfo replaces the text and drops the cache, so the
 * next getter parses the new data. The store code and phone are plain strings, read from the
 * preferences on every call.
 */
package com.cyrelor.store.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.bean.StoreUserBean;

/**
 * The logged-in store user, and the store code and phone that prefill the login form, kept in
 * SharedPreferences.
 */
public class StoreUserManager {

    private static final String KEY_INFO = "info";
    private static final String KEY_CODE = "storecode";
    private static final String KEY_PHONE = "phone";
    private static StoreUserBean user;

    private static SharedPreferences prefs() {
        return AppConfig.getContext().getSharedPreferences("store_user", Context.MODE_PRIVATE);
    }

    /** Keeps the login reply's data (the store user as JSON). */
    public static void saveInfo(String data) {
        prefs().edit().putString(KEY_INFO, data).apply();
        user = null;
    }

    private static StoreUserBean getUser() {
        if (user == null) {
            // When parsing gives null, for example before any login reply has been saved, an empty
            // bean stands in. The getters then return its defaults instead of throwing.
            user = JSON.parseObject(prefs().getString(KEY_INFO, null), StoreUserBean.class);
            if (user == null) {
                user = new StoreUserBean();
            }
        }
        return user;
    }

    public static String getName() {
        return getUser().name;
    }

    public static String getStoreName() {
        return getUser().storename;
    }

    public static String getAvater() {
        return getUser().avater;
    }

    public static void saveStoreCode(String code) {
        prefs().edit().putString(KEY_CODE, code).apply();
    }

    public static String getStoreCode() {
        // Defaults to "", so the login form starts blank on first run.
        return prefs().getString(KEY_CODE, "");
    }

    public static void saveStorePhone(String phone) {
        prefs().edit().putString(KEY_PHONE, phone).apply();
    }

    public static String getStorePhone() {
        return prefs().getString(KEY_PHONE, "");
    }
}
