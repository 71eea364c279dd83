/*
 * Formatting and small helpers for screens. Money goes through yuan, which shifts fen two places
 * to the left and rounds half up to two decimals. Text input goes through parse, which turns
 * anything it cannot read, null included, into 0. The public money methods only choose the input
 * type and the output form. The rest map pay codes, complete logo links, read JSON extras and link
 * parameters, and set up WebViews and totals rows.
 */
package com.cyrelor.store.manager;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.utils.DateUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Display helpers. Money comes in fen (1/100 yuan) and goes out as yuan text.
 */
public class MyUtils {

    /** Pay type codes 0..7, as the server and BalanceDetailAdapter use them. */
    private static final String[] PAY_TYPES = {"储值卡", "现金", "支付宝", "微信支付", "优惠券", "银行卡", "套餐卡", "其它"};
    /** Host that relative brand-logo paths belong to (the brand list's server). */
    private static final String IMAGE_HOST = "http://api.example";

    /** Fen to yuan with two decimals and no grouping, e.g. 1250 → "12.50", so it can be parsed back. */
    public static String fenToYuan(long fen) {
        return yuan(BigDecimal.valueOf(fen)).toPlainString();
    }

    /**
     * A double goes through BigDecimal.valueOf, so 1250.5 becomes 12.505 yuan and rounds to
     * "12.51".
     */
    public static String fenToYuan(double fen) {
        return yuan(BigDecimal.valueOf(fen)).toPlainString();
    }

    /** Accepts decimal text such as "3000.0"; empty or non-numeric text counts as 0. */
    public static String fenToYuan(String fen) {
        // A null text also gives "0.00", because parse catches the exception that trim throws.
        return yuan(parse(fen)).toPlainString();
    }

    /** Fen text to yuan with thousands grouping, e.g. "123456" → "1,234.56"; for display only. */
    public static String formatMoney(String fen) {
        // Grouping and the decimal point use the default locale's symbols.
        return new DecimalFormat("#,##0.00").format(yuan(parse(fen)));
    }

    /** A count with thousands grouping, e.g. "12000" → "12,000". */
    public static String formatNum(String num) {
        // DecimalFormat rounds half-even here, so "12000.5" gives "12,000" and "12001.5" gives
        // "12,002".
        return new DecimalFormat("#,##0").format(parse(num));
    }

    /** A percentage kept as the 折 figure, e.g. 85 → "8.5", 90 → "9". */
    public static String discountconvert(int percent) {
        // Moving the point one place and stripping zeros also gives 100 → "10" and 75 → "7.5".
        return BigDecimal.valueOf(percent).movePointLeft(1).stripTrailingZeros().toPlainString();
    }

    /** An 11-digit mobile grouped 3-4-4, e.g. "138 0000 0000"; anything else unchanged. */
    public static String formatPhoneNum(String mobile) {
        // Null, or any length other than 11, is returned as given; the characters are never
        // checked to be digits.
        if (mobile == null || mobile.length() != 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + " " + mobile.substring(3, 7) + " " + mobile.substring(7);
    }

    /** A price or a "min-max" (or "min~max") range in fen to yuan, e.g. "1000-2550" → "10.00-25.50". */
    public static String formatPriceRange(String price) {
        if (TextUtils.isEmpty(price)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Each part is converted on its own and rejoined with "-", so "1000~2550" also gives
        // "10.00-25.50". A part that is not a number becomes "0.00".
        for (String part : price.split("[-~]")) {
            if (sb.length() > 0) {
                sb.append("-");
            }
            sb.append(fenToYuan(part.trim()));
        }
        return sb.toString();
    }

    /** The package-card name in an order's extra, a JSON text such as {"packagename":"洗车卡"}. */
    public static String getPackageName(String extra) {
        if (TextUtils.isEmpty(extra)) {
            return "";
        }
        try {
            JSONObject jo = JSON.parseObject(extra);
            // A JSON null gives "", and a missing key gives null from getString.
            return jo == null ? "" : jo.getString("packagename");
        } catch (JSONException e) {
            // Text that is not JSON is shown as it is.
            return extra;
        }
    }

    public static String getPaytypeName(int paytype) {
        // Codes outside 0..7 give an empty name rather than an exception.
        return paytype >= 0 && paytype < PAY_TYPES.length ? PAY_TYPES[paytype] : "";
    }

    /** Milliseconds from now until the end (23:59:59) of the given yyyy-MM-dd day; negative once past. */
    public static long getSurplusTime(String date) {
        // The end-of-day time is added so that the whole last day still counts as remaining.
        return DateUtil.getTimeMillisFromDate(date + " 23:59:59") - System.currentTimeMillis();
    }

    /** A query parameter of a link, or null. */
    public static String getValueByName(String url, String name) {
        // The value comes back decoded, and when the parameter repeats only the first one is
        // returned.
        return Uri.parse(url).getQueryParameter(name);
    }

    /** Completes a relative logo path to a full URL. */
    public static String matchImageUrl(String logo) {
        // Empty, null and absolute (http or https) links pass through unchanged.
        if (TextUtils.isEmpty(logo) || logo.startsWith("http")) {
            return logo;
        }
        // A slash is added only when it is missing, so "a/b.png" and "/a/b.png" both become
        // IMAGE_HOST followed by "/a/b.png".
        return IMAGE_HOST + (logo.startsWith("/") ? "" : "/") + logo;
    }

    public static void setWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are turned on for pages that need them. Wide viewport
        // together with overview mode scales the page to fit the view's width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    public static void showTotalView(LinearLayout totalView, boolean show) {
        totalView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private static BigDecimal yuan(BigDecimal fen) {
        // For example, 1250 becomes 12.50 and 3 becomes 0.03; a fraction such as 12.505 rounds
        // half up to 12.51.
        return fen.movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal parse(String number) {
        try {
            // trim throws on null, and BigDecimal throws NumberFormatException on bad text. Both
            // are RuntimeExceptions, so both give 0.
            return new BigDecimal(number.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }
}
