/*
 * Every helper builds an intent and sends it through start, which adds the new-task flag when the
 * context is not an activity, as Android requires for such starts.
 */
package com.cyrelor.store.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a link, a number or a text message to the phone's own apps.
 */
public class IntentUtil {

    public static void openBrowser(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openCallView(Context context, String mobile) {
        openCallViewByUrl(context, "tel:" + mobile);
    }

    public static void openCallViewByUrl(Context context, String telUrl) {
        // ACTION_DIAL only fills in the number in the dialler, so no call permission is needed.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse(telUrl)));
    }

    public static void openSms(Context context, String mobile) {
        // The smsto scheme opens a messaging app already addressed to the number.
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile)));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
