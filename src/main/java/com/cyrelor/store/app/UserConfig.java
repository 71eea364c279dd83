/*
 * Holds the member id process-wide. isMember is true for any non-empty id, and setting "" or null
 * turns the bill back into a walk-in customer's.
 */
package com.cyrelor.store.app;

import android.text.TextUtils;

/**
 * The member the bill being built is for; empty for a walk-in customer.
 */
public class UserConfig {

    private static String userId = "";

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static boolean isMember() {
        return !TextUtils.isEmpty(userId);
    }
}
