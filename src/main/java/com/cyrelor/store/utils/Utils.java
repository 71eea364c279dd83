/*
 * Input checks for phone numbers and SMS codes, plus a pass-through to DateUtil for the current
 * time.
 */
package com.cyrelor.store.utils;

public class Utils {

    /** The current time in the given pattern. */
    public static String getStringDate(String pattern) {
        return DateUtil.getStringDate(pattern);
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobileNumber(String mobile) {
        // matches needs the whole text to fit the pattern, so "12345678901" passes and a twelfth
        // digit fails.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /** An SMS verification code: 4 to 6 digits. */
    public static boolean isValidCode(String code) {
        return code != null && code.matches("\\d{4,6}");
    }
}
