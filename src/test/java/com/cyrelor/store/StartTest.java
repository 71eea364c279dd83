/*
 * Runs the app under Robolectric from WelcomActivity and prints each screen that opens after it.
 * Each screen is printed by show, and each following screen is taken with next in the order they
 * open.
 */
package com.cyrelor.store;

import android.app.Activity;

import com.cyrelor.store.my.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: runs the app from its launcher screen and prints each screen that opens with the
 * text it shows (the README's start command runs this).
 */
public class StartTest extends AppTest {

    @Test
    public void launcherOpensMainThenLoginWithoutCookie() {
        show(Robolectric.buildActivity(WelcomActivity.class).setup().get());
        show(next(MainFragmentActivity.class));
        // With no cookie saved, the main screen hands on to LoginActivity, so login is the last
        // screen printed.
        show(next(LoginActivity.class));
    }

    private static void show(Activity screen) {
        // Prints one line per screen: its simple class name, then the texts AppTest collects from
        // it.
        System.out.println("[screen] " + screen.getClass().getSimpleName() + ": " + texts(screen));
    }
}
