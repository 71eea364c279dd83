/*
 * A single shared registry of live screens, to which BaseActivity adds itself on create and from
 * which it removes itself on destroy. exitApp finishes every registered screen, and exitLogin ends
 * the session before doing the same.
 */
package com.cyrelor.store.utils;

import android.app.Activity;

import com.cyrelor.store.app.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens (BaseActivity registers each one) so that they can all be closed.
 */
public class AppExitUtils {

    private static final AppExitUtils instance = new AppExitUtils();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static AppExitUtils getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Closes every open screen. */
    public void exitApp() {
        // Iterates over a copy, so a screen that removes itself while finishing cannot disturb the
        // loop. The list is then cleared at once, and later removals of screens no longer in it do
        // nothing.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /** Ends the session and closes every open screen; the caller then opens the login screen. */
    public void exitLogin() {
        AppConfig.clearCookie();
        AppConfig.setLogin(false);
        exitApp();
    }
}
