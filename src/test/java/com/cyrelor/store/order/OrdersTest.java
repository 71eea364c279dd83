/*
 * Robolectric tests of the orders tab and the order search screen, run against the in-process
 * `server` seeded by `AppTest`. Each test starts from `ordersTab()`, which logs in, opens the main
 * activity, switches to orders and waits for the first page. The helpers then read the tab on
 * screen through the nested fragment managers. Loading is asynchronous, so checks after a click
 * poll with `waitFor` instead of asserting at once, while `idle()` runs due main-looper work.
 * `PaymentTest` reuses `ordersTab`, `row`, `text` and `click`, so changes to them reach both
 * files.
 */
package com.cyrelor.store.order;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.AppTest;
import com.cyrelor.store.MainFragmentActivity;
import com.cyrelor.store.R;
import com.cyrelor.store.bean.Event;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.order.detail.OrderDetailFragmentActivity;
import com.view.pullrefreshview.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 and 9: the orders tab (tabs, period, paging, refresh, footer, row actions) and order search. */
public class OrdersTest extends AppTest {

    /**
     * Labels in pager order: index i is the tab whose `OrderStatusListFragment.flag` is i, and
     * `clickText` finds each tab by this text.
     */
    private static final String[] TABS = {"全部", "服务中", "未付款", "已付款", "已完工", "已关闭"};

    @Test
    public void ordersTabListsOrdersWithTotalsAndARowOpensItsDetail() {
        MainFragmentActivity main = ordersTab();
        assertEquals("全部", text(main, R.id.tv_time));
        // The seed's eight orders, newest first; the footer sums sales less discounts of all of them.
        assertEquals("共 8笔", text(current(main), R.id.tv_total_count));
        // Only checked on the 全部 tab before any period is chosen, so it covers the whole seed.
        assertEquals("￥1,321.25", text(current(main), R.id.tv_total_price));
        View first = row(main, 0);
        assertEquals("鄂A 67890", text(first, R.id.tv_carno));
        assertEquals("王小明", text(first, R.id.tv_name));
        assertEquals("138 0000 0001", text(first, R.id.tv_usermobile));
        assertEquals("￥136.00", text(first, R.id.tv_price));

        click(first, R.id.ll_item);
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(OrderDetailFragmentActivity.class.getName(), detail.getComponent().getClassName());
        // The top row is order 3004. Its detail is opened with flag 0, the same value
        // `IntentFactory.goOrderDetail(guid, 0)` uses in `PaymentTest`.
        assertEquals("3004", detail.getStringExtra("id"));
        assertEquals(0, detail.getIntExtra("flag", -1));
    }

    @Test
    public void eachTabListsTheOrdersInItsState() {
        // `ordersTab` already leaves tab 0 loaded, so the loop below starts at index 1 and
        // `counts[0]` is only there to keep the indexes aligned.
        MainFragmentActivity main = ordersTab();
        // status 1 / paystatus 1 / paystatus 0 / status 2 / status 4; closed orders are neither paid nor unpaid.
        int[] counts = {8, 2, 2, 5, 5, 1};
        for (int tab = 1; tab < TABS.length; tab++) {
            final int want = counts[tab];
            clickText(main.findViewById(R.id.indicator), TABS[tab]);
            assertEquals(tab, ((ViewPager) main.findViewById(R.id.vp)).getCurrentItem());
            // The new tab's fragment loads on its own, so its footer count is polled until it
            // matches before the adapter count is compared.
            waitFor(TABS[tab], () -> ("共 " + want + "笔").equals(text(current(main), R.id.tv_total_count)));
            assertEquals(want, list(main).getCount());
        }
        // 已关闭: the closed order's collect button is hidden although it is unpaid.
        View closed = row(main, 0);
        assertEquals("鄂C 11111", text(closed, R.id.tv_carno));
        assertEquals(View.GONE, closed.findViewById(R.id.bt_gain).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.bt_finish).getVisibility());
    }

    @Test
    public void periodMenuFiltersByDayAndStepsBackButNotInAll() {
        MainFragmentActivity main = ordersTab();
        choosePeriod(main, "按日浏览");
        long now = System.currentTimeMillis();
        // The day label is the local date of `now`, formatted the same way, so the test passes on
        // any day.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(now)), text(main, R.id.tv_time));
        waitFor("today's orders", () -> "共 4笔".equals(text(current(main), R.id.tv_total_count)));

        click(main, R.id.bt_last);
        // One press of 上一个 moves back 86,400,000 ms, one day, and the label follows.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(now - 86400000L)), text(main, R.id.tv_time));
        waitFor("yesterday's orders", () -> "共 3笔".equals(text(current(main), R.id.tv_total_count)));

        choosePeriod(main, "全部");
        assertEquals("全部", text(main, R.id.tv_time));
        waitFor("all orders", () -> "共 8笔".equals(text(current(main), R.id.tv_total_count)));
        // In 全部 there is no period to step, so 下一个 leaves the label unchanged.
        click(main, R.id.bt_next);
        assertEquals("全部", text(main, R.id.tv_time));

        // Home's 未付款 shows all dates, in no period.
        choosePeriod(main, "按日浏览");
        click(main, R.id.rb_home);
        // Entering the orders tab from the home shortcut resets the period to 全部 even though 按日浏览
        // was chosen before, which the 下一个 press then confirms.
        click(main, R.id.ll_nopay);
        click(main, R.id.bt_next);
        assertEquals("全部", text(main, R.id.tv_time));
    }

    @Test
    public void yearStepsFollowTheCalendar() {
        MainFragmentActivity main = ordersTab();
        choosePeriod(main, "按年浏览");
        int year = java.time.LocalDate.now().getYear();
        // Steps of 360 days would show some year twice within 74 steps back, from any day.
        for (int back = 1; back <= 80; back++) {
            click(main, R.id.bt_last);
            assertEquals((year - back) + "年", text(main, R.id.tv_time));
        }
    }

    /** A reload for a tab not made yet (a 已付款 row's detail posts it once the order is done) waits for the tab. */
    @Test
    public void reloadOfATabNotYetShownWaitsForIt() {
        MainFragmentActivity main = ordersTab();
        // The reload event is posted while only the first tab exists. `settle()` lets it be
        // handled before the tab is opened, and the tab must still show its five orders
        // afterwards.
        EventBus.getDefault().post(new Event(10002, "3"));
        settle();
        clickText(main.findViewById(R.id.indicator), "已付款");
        waitFor("已付款", () -> "共 5笔".equals(text(current(main), R.id.tv_total_count)));
    }

    @Test
    public void scrollingToTheEndPagesAndPullingDownRefreshes() {
        JSONArray orders = server.table("orders");
        for (int i = 0; i < 12; i++) {
            // The JSON round trip makes each copy a separate object, so setting its guid leaves
            // row 7 and the other copies as they were.
            JSONObject o = (JSONObject) JSON.parse(orders.getJSONObject(7).toJSONString());
            o.put("guid", 9000 + i);
            // Seconds 10 to 21 give the copies distinct creation times, ordered among themselves.
            o.put("createtime", "2020-01-01 10:00:" + (10 + i));
            orders.add(o);
        }
        try {
            MainFragmentActivity main = ordersTab();
            final ListView lv = list(main);
            // 8 seed rows + 12 copies = 20 orders, but only the first page of 10 is listed, while
            // the footer counts all 20.
            assertEquals(10, lv.getCount());
            assertEquals("共 20笔", text(current(main), R.id.tv_total_count));
            scrollToEnd(lv);
            waitFor("page 2", () -> lv.getCount() == 20);
            scrollToEnd(lv);
            // A third page comes back empty. The loading footer disappears and the count stays at
            // 20.
            waitFor("page 3 (empty)", () -> find((View) lv.getParent(), "正在加载…") == null);
            assertEquals(20, lv.getCount());

            // Footer: 合计 hides and shows it; a pull down shows it again with page 1 only.
            click(current(main), R.id.bt_total);
            assertEquals(View.GONE, current(main).findViewById(R.id.ll_total).getVisibility());
            click(current(main), R.id.bt_total);
            assertEquals(View.VISIBLE, current(main).findViewById(R.id.ll_total).getVisibility());
            // The third press hides the totals again, so the check after the refresh shows that
            // the refresh brings them back.
            click(current(main), R.id.bt_total);
            // The list is dragged down (y from 0 to 240) until its top row shows, with at most 30
            // tries. The extra drag makes sure it is at rest at the top.
            for (int i = 0; i < 30 && lv.getFirstVisiblePosition() > 0; i++) drag(lv, 0, 240);
            drag(lv, 0, 240);
            // A long pull on the refresh container from y 10 to 600 starts the refresh, which
            // reloads page 1 and replaces the 20 rows with 10.
            drag((View) lv.getParent(), 10, 600);
            waitFor("page 1 again", () -> lv.getCount() == 10);
            assertEquals(View.VISIBLE, current(main).findViewById(R.id.ll_total).getVisibility());
        } finally {
            // The table is cut back to the eight seed rows even if an assertion fails, so later
            // tests see the usual counts.
            orders.subList(8, orders.size()).clear();
        }
    }

    @Test
    public void rowCollectOpensPaymentWithTheRowsOrder() {
        MainFragmentActivity main = ordersTab();
        // Row 1 is unpaid order 3001. Row 0, order 3004, has no collect button, as the next
        // assertion checks.
        View unpaid = row(main, 1);
        assertEquals("鄂A 12345", text(unpaid, R.id.tv_carno));
        assertEquals("￥298.00", text(unpaid, R.id.tv_price));
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.bt_gain).getVisibility());
        click(unpaid, R.id.bt_gain);
        Intent gain = shadowOf(app()).getNextStartedActivity();
        assertEquals(OrderGainActivity.class.getName(), gain.getComponent().getClassName());
        assertEquals("3001", gain.getStringExtra("id"));
        assertEquals("0", gain.getStringExtra("orderstype"));
        // The extras carry amounts in fen: ￥298.00 becomes 29800, the full amount is both due and
        // owed, and no discount is applied yet.
        assertEquals("29800", gain.getStringExtra("payprice"));
        assertEquals("29800", gain.getStringExtra("arrearsprice"));
        assertEquals("0", gain.getStringExtra("preferentialprice"));
        assertEquals("101", gain.getStringExtra("userid"));
        assertEquals("鄂A 12345", gain.getStringExtra("carno"));
        // The mobile is passed without the spaces the row shows.
        assertEquals("13800000001", gain.getStringExtra("mobile"));
    }

    @Test
    public void searchFindsOrdersByMemberAndPlate() {
        MainFragmentActivity main = ordersTab();
        click(main, R.id.bt_search);
        OrderSearchActivity search = next(OrderSearchActivity.class);
        final ListView lv = ((PullToRefreshListView) search.findViewById(R.id.plv)).getRefreshableView();

        click(search, R.id.tv_search);
        // An empty keyword is refused with a toast and no request is made.
        waitForToast("请输入关键字");

        type(search, R.id.cet_search, "王小明");
        click(search, R.id.tv_search);
        waitFor("member's orders", () -> lv.getCount() == 3);
        TextView name = lv.getChildAt(0).findViewById(R.id.tv_name);
        assertEquals("王小明", name.getText().toString());
        // The keyword is highlighted.
        assertEquals(1, ((Spanned) name.getText()).getSpans(0, 3, ForegroundColorSpan.class).length);

        scrollToEnd(lv);
        // All three matches fit on the first page, so the next load toasts that there is no more
        // data and the count stays at 3.
        waitForToast("没有更多数据");
        assertEquals(3, lv.getCount());

        type(search, R.id.cet_search, "鄂Z");
        click(search, R.id.tv_search);
        // A plate with no orders gives the 没有数据 toast and clears the earlier results, leaving 0
        // rows.
        waitForToast("没有数据");
        assertEquals(0, lv.getCount());
    }

    @Test
    public void carHistorySearchesThatMembersOrdersOfThePlate() {
        login();
        // Opening the search with a member id and a plate starts the search at once, with no
        // typing or tap.
        IntentFactory.goOrderSearch("101", "鄂A 12345");
        OrderSearchActivity search = next(OrderSearchActivity.class);
        final ListView lv = ((PullToRefreshListView) search.findViewById(R.id.plv)).getRefreshableView();
        // Orders 3001 and 3006 are this member's on 鄂A 12345; 3004 is his other car.
        waitFor("history", () -> lv.getCount() == 2);
        // The plate is placed in the search box.
        assertEquals("鄂A 12345", text(search, R.id.cet_search));
    }

    // ---- helpers

    static MainFragmentActivity ordersTab() {
        login();
        final MainFragmentActivity main = open(MainFragmentActivity.class, new Intent(app(), MainFragmentActivity.class));
        click(main, R.id.rb_order);
        waitFor("order list", () -> list(main) != null && list(main).getCount() > 0);
        return main;
    }

    /**
     * Opens the period popup, picks `period` by its text and requires that the popup has closed.
     * `idle()` lets the popup lay out its content before the text is looked up.
     */
    private static void choosePeriod(MainFragmentActivity main, String period) {
        click(main, R.id.bt_menu);
        PopupWindow ppw = shadowOf(app()).getLatestPopupWindow();
        idle();
        clickText(ppw.getContentView(), period);
        assertTrue(!ppw.isShowing());
    }

    /** The view of the tab on screen. */
    public static View current(MainFragmentActivity main) {
        // The fragment on screen is the child of `OrderManagerFragment` whose `flag` equals the
        // pager's current item. The result is null while that fragment or its view does not exist
        // yet.
        int item = ((ViewPager) main.findViewById(R.id.vp)).getCurrentItem();
        for (Fragment orders : main.getSupportFragmentManager().getFragments()) {
            if (!(orders instanceof OrderManagerFragment)) continue;
            for (Fragment f : orders.getChildFragmentManager().getFragments()) {
                if (f instanceof OrderStatusListFragment && ((OrderStatusListFragment) f).flag == item) return f.getView();
            }
        }
        return null;
    }

    /**
     * The null result lets `ordersTab` and `waitFor` poll before the tab is built, instead of
     * throwing.
     */
    public static ListView list(MainFragmentActivity main) {
        View tab = current(main);
        return tab == null ? null : ((PullToRefreshListView) tab.findViewById(R.id.plv)).getRefreshableView();
    }

    /** A row on screen (the list shows the first two). */
    static View row(MainFragmentActivity main, int position) {
        idle();
        // `getChildAt` counts views on screen, so `position` counts from the first visible row,
        // not from the adapter's start. The earlier `idle()` lets pending layout fill those views.
        return list(main).getChildAt(position);
    }

    /**
     * Throws a ClassCastException if `id` is not a TextView, and a NullPointerException if it is
     * missing under `root`.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the activity's whole window through its decor view.
     */
    static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The not-null assertion turns a missing id into a clear failure instead of a
     * NullPointerException.
     */
    static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /**
     * The text is often on a label inside a clickable row or tab, so the search climbs parents
     * until a clickable view is found. It stops at the top view if none is clickable.
     */
    static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /**
     * Advances the main looper's clock by 50 ms and runs the tasks due by then, such as posted
     * layout and short delays.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /** Drags the list up until its last row shows; the drag that ends there loads more. */
    private static void scrollToEnd(ListView lv) {
        // Old toasts are cleared so a later `waitForToast` sees only the ones raised by this load.
        ShadowToast.reset();
        // Drags up (y from 240 to 0) until the adapter's last row is visible, at most 20 times, so
        // a list that never reaches its end cannot hang the test.
        for (int i = 0; i < 20 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
            drag(lv, 240, 0);
            idle();
        }
        drag(lv, 240, 0);
        idle();
    }

    /** A slow finger drag from y = from to y = to. */
    private static void drag(View view, float from, float to) {
        // All events share one down time `t`. The moves come every 100 ms and move 1/10 of the
        // distance each, e.g. 24 px steps for 240→0, and the up comes a second after the last move
        // at the same position.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, to, 0));
    }
}
