/*
 * Builds styled text in which a keyword is shown in red, returning plain styled text when there is
 * nothing to mark.
 */
package com.cyrelor.store.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class TextColorUtils {

    /** The text with every occurrence of keyword shown in red; a null text gives "". */
    public static CharSequence HighBrightness(String text, String keyword) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        if (TextUtils.isEmpty(keyword)) {
            return span;
        }
        // Searching resumes after each match, so matches never overlap: in "aaa" the keyword "aa"
        // is marked once, at 0..2. The early return for an empty keyword also keeps this loop from
        // finding the same empty match forever.
        int start = text.indexOf(keyword);
        while (start >= 0) {
            span.setSpan(new ForegroundColorSpan(Color.RED), start, start + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(keyword, start + keyword.length());
        }
        return span;
    }
}
