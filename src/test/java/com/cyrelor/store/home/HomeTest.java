/*
 * Checks the home tab of the main screen: its counts, store and user names, pull to refresh,
 * shortcut grid, pay-type pie chart and the shortcuts into the orders tab. openHome logs in, opens
 * the main screen, waits until the counts, the six shortcuts and the chart total have loaded, and
 * then settles, so each test starts from a quiet screen. The helpers text and waitForText read a
 * view of that screen by id. takenSince and payment work out expected values from the server's
 * payments table.
 */
package com.cyrelor.store.home;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.AppTest;
import com.cyrelor.store.MainFragmentActivity;
import com.cyrelor.store.R;
import com.cyrelor.store.bill.ChooseActivity;
import com.cyrelor.store.cards.packagecard.StorePackageActivity;
import com.cyrelor.store.coupon.StoreCouponActivity;
import com.cyrelor.store.my.AlertActivity;
import com.cyrelor.store.order.OrdersTest;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6-7: the home tab's counts, store user, shortcut grid, pie chart and order shortcuts. */
public class HomeTest extends AppTest {

    /**
     * The main screen opened before each test; all view helpers read from it.
     */
    private MainFragmentActivity main;

    @Before
    public void openHome() {
        login();
        main = open(MainFragmentActivity.class, new Intent(app(), MainFragmentActivity.class));
        // Waits until the in-service count reads 2, the sign that the counts have loaded.
        waitForText(R.id.tv_inservice, "2");
        waitFor("shortcuts and chart", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid().getChildCount() == 6 && text(R.id.tv_total_price).startsWith("合计");
            }
        });
        settle(); // the chart loads twice at the start (its own load and the home's)
    }

    @Test
    public void homeShowsTheCountsOfTheStoreAndItsUserAndPullRefreshes() {
        // Money and counts for today and yesterday, in the order the string lists them.
        assertEquals("29.00 | 618.25 | 4 | 3 | 1 | 1 | 1 | 1", text(R.id.tv_bill_today) + " | " + text(R.id.tv_bill_yesterday)
                + " | " + text(R.id.tv_num_today) + " | " + text(R.id.tv_num_yesterday)
                + " | " + text(R.id.tv_customer_today) + " | " + text(R.id.tv_customer_yesterday)
                + " | " + text(R.id.tv_user_today) + " | " + text(R.id.tv_user_yesterday));
        assertEquals("418.00", text(R.id.tv_nopay));
        assertEquals("张店长", text(R.id.tv_user_name));
        assertEquals("鄂城汽车服务中心", text(R.id.tv_store_name));

        // A member registered today in store 1 should raise tv_user_today from 1 to 2 once the
        // home reloads.
        server.table("members").add(new JSONObject().fluentPut("guid", 105).fluentPut("storeid", 1)
                .fluentPut("mobile", "13800000005").fluentPut("regdate", LocalDate.now() + " 12:00:00"));
        PullToRefreshScrollView refresh = (PullToRefreshScrollView) main.findViewById(R.id.sv_refresh);
        refresh.getRefreshableView().scrollTo(0, 0); // at the top, where a pull refreshes
        // Every event shares the down time t and comes 50 ms after the one before, all at x = 100.
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 60, 70, 2000, 2000}; // down, start the drag, pull a little, pull past the header, let go
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        }
        // Waiting for 2 proves that the pull fetched the counts again.
        waitForText(R.id.tv_user_today, "2");
    }

    @Test
    public void shortcutsOpenTheirScreensAndAnUnknownLinkIsComingSoon() {
        GridView grid = grid();
        // The first five shortcuts and the screens they start, in grid order; the two
        // ChooseActivity entries carry type 1 and 2.
        Class<?>[] screens = {ChooseActivity.class, ChooseActivity.class, StorePackageActivity.class,
                StoreCouponActivity.class, AlertActivity.class};
        for (int i = 0; i < screens.length; i++) {
            grid.getChildAt(i).findViewById(R.id.ll_item).performClick();
            // getNextStartedActivity takes the intents one at a time, so each click is matched to
            // its own screen.
            Intent started = shadowOf(app()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i < 2) assertEquals(i + 1, started.getIntExtra("type", 0));
        }
        // The sixth shortcut has no screen and only shows a coming-soon toast.
        assertEquals("营销活动", ((TextView) grid.getChildAt(5).findViewById(R.id.tv_function_name)).getText().toString());
        grid.getChildAt(5).findViewById(R.id.ll_item).performClick();
        waitForToast("敬请期待");
    }

    @Test
    public void pieChartShowsEachPeriodsPayTypesAndThePlaceholderAtZero() {
        LocalDate today = LocalDate.now();
        // The periods start today, on this week's Monday, on the first of the month and on the
        // first of the year.
        LocalDate[] starts = {today, today.with(DayOfWeek.MONDAY), today.withDayOfMonth(1), today.withDayOfYear(1)};
        int[] buttons = {R.id.bt_day, R.id.bt_week, R.id.bt_month, R.id.bt_year};
        // Runs from year down to day, so the day period is selected when the loop ends, as the
        // Alipay amount below expects.
        for (int i = 3; i >= 0; i--) {
            click(main, buttons[i]);
            settle(); // two periods may have the same total: the text alone can't tell this reply from the last
            // Amounts are in hundredths, so a sum of 2900 shows as 合计：￥29.00.
            waitForText(R.id.tv_total_price, String.format("合计：￥%.2f", takenSince(starts[i].toString()) / 100.0));
        }
        assertEquals("￥ 29.00", text(R.id.tv_alipay));
        assertEquals(View.VISIBLE, main.findViewById(R.id.pieChart).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_init).getVisibility());

        // Removing the Alipay payment of order 3008 leaves today empty, so the chart hides and the
        // placeholder image shows.
        JSONObject alipay = payment(3008);
        server.table("payments").remove(alipay);
        try {
            click(main, R.id.bt_day);
            waitForText(R.id.tv_total_price, "合计：￥0.00");
            assertEquals(View.GONE, main.findViewById(R.id.pieChart).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.iv_init).getVisibility());
        } finally {
            server.table("payments").add(alipay);
        }
    }

    @Test
    public void unpaidAndInServiceOpenTheOrdersTabOnTheirStatus() {
        click(main, R.id.ll_nopay);
        // The unpaid shortcut opens the orders tab on page 2 with the two unpaid orders and hides
        // the home's scroll view.
        waitFor("unpaid tab", () -> OrdersTest.list(main) != null && OrdersTest.list(main).getCount() == 2);
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_order)).isChecked());
        assertEquals(View.GONE, main.findViewById(R.id.sv_refresh).getVisibility());
        // The start tab sets no period: the next period after 全部 is still 全部.
        click(main, R.id.bt_next);
        assertEquals("全部", text(R.id.tv_time));
        // Runs the posted work before reading the order total, which the period change reloads.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("共 2笔", OrdersTest.text(OrdersTest.current(main), R.id.tv_total_count));

        click(main, R.id.rb_home);
        shadowOf(Looper.getMainLooper()).idle();
        // The in-service shortcut opens page 1 of the same pager.
        click(main, R.id.ll_inservice);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
    }

    /** Money taken since the day: cash, card, WeChat, Alipay and others (not balance or package card). */
    private static long takenSince(String day) {
        // Sums payments whose paytype appears in "12357" and whose time is on or after day. ISO
        // text compares in date order, and a time on the start day begins with that day's text and
        // is longer, so it counts.
        long sum = 0;
        for (Object o : server.table("payments")) {
            JSONObject p = (JSONObject) o;
            if ("12357".contains(p.getString("paytype")) && p.getString("time").compareTo(day) >= 0) sum += p.getLongValue("amount");
        }
        return sum;
    }

    /**
     * Finds an order's payment by kind "order" and its refid, and fails the test when there is
     * none.
     */
    private static JSONObject payment(long orderGuid) {
        for (Object o : server.table("payments")) {
            JSONObject p = (JSONObject) o;
            if ("order".equals(p.getString("kind")) && p.getLongValue("refid") == orderGuid) return p;
        }
        throw new AssertionError("no payment of order " + orderGuid);
    }

    private GridView grid() {
        return (GridView) main.findViewById(R.id.gv_function);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the view's text equals expected, and names the wait after the expected text.
     */
    private void waitForText(final int id, final String expected) {
        waitFor(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(id));
            }
        });
    }
}
