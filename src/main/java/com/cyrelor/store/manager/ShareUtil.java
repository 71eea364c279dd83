/*
 * Shares a link through the system chooser as plain text. The body is the title, the text and the
 * link on separate lines, and the title is also sent as the subject.
 */
package com.cyrelor.store.manager;

import android.content.Context;
import android.content.Intent;

public class ShareUtil {

    /** Offers the link to the phone's share targets. */
    public static void showShare(Context context, String url, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + text + "\n" + url);
        context.startActivity(Intent.createChooser(intent, "分享"));
    }
}
