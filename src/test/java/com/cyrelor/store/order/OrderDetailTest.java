/*
 * Checks the order detail screen and the finish and cancel actions against the test server's
 * orders table, which the tests read and edit directly through order() and newOrderLike(). A
 * detail opens either through IntentFactory.goOrderDetail or a row of the orders tab and is polled
 * until its status shows. The tests then drive its buttons and the confirmation dialog, and check
 * both the screen and the server row's status and order logs. Text, row and tab helpers come from
 * OrdersTest. Copies made by newOrderLike are dated today at 23:59:59, and the row tests expect
 * such a copy in the first row.
 */
package com.cyrelor.store.order;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.AppTest;
import com.cyrelor.store.MainFragmentActivity;
import com.cyrelor.store.R;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.order.detail.OrderDetailFragmentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10-12: order detail, finish (from a row or the detail) and cancel. */
public class OrderDetailTest extends AppTest {

    /**
     * Static, so guids keep rising across the tests of a run; the pre-increment gives the first
     * copy 8001.
     */
    private static long nextGuid = 8000;

    @Test
    public void detailShowsAmountsDiscountsItemsInfoAndTimeline() {
        login();
        OrderDetailFragmentActivity detail = detail("3003", 0);
        assertEquals("订单号： " + order(3003).getString("salesno"), OrdersTest.text(detail, R.id.tv_id));
        assertEquals("已完工", OrdersTest.text(detail, R.id.tv_status));
        assertEquals("已收款", OrdersTest.text(detail, R.id.tv_paystatus));
        assertEquals("服务(1)", OrdersTest.text(detail, R.id.tv_server_num));
        // Order 3003 has one service and no goods, so the goods count is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_goods_num).getVisibility());
        assertEquals("张店长", OrdersTest.text(detail, R.id.tv_creatorname));
        // Both panels start collapsed and open on a tap.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_money).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_info).getVisibility());
        click(detail, R.id.ll_cb_money);
        click(detail, R.id.ll_cb_info);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_money).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_info).getVisibility());
        // 135.00 is the service at 100.00 plus the material at 35.00 listed below.
        assertEquals("￥135.00", OrdersTest.text(detail, R.id.tv_payprice));
        // Actual is 135.00 - 10.00 coupon - 6.75 other discount = 118.25.
        assertEquals("￥118.25", OrdersTest.text(detail, R.id.tv_actualprice));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_arrearsprice).getVisibility());
        assertEquals("现金结算", OrdersTest.text(detail, R.id.tv_paytype));
        // The pay log's remark {"0":1000,"1":675}: coupon and other discounts.
        assertEquals("-￥10.00", OrdersTest.text(detail, R.id.tv_coupon));
        assertEquals("-￥6.75", OrdersTest.text(detail, R.id.tv_preferentialprice));
        assertTrue(texts(detail), texts(detail).contains("鄂A 55555 | 收起详情 | 李芳 | 138 0000 0002 | 本田 思域"));
        // The day comes from the seed's own createtime (its yyyy-MM-dd prefix), so the timeline
        // check holds whatever the seed date is.
        String day = order(3003).getString("createtime").substring(0, 10);
        assertTrue(texts(detail), texts(detail).contains("小保养工时 | ￥100.00 | x 1.0 | 用料 | 机油滤清器 | ￥35.00"));
        assertTrue(texts(detail), texts(detail).contains("生成订单 | " + day + " 14:00:00 | 服务中 | " + day + " 14:00:00 | 完工 | "
                + day + " 14:50:00 | 收款 | " + day + " 15:00:00 | 完成 | " + day + " 15:00:00"));

        // A package order shows the order's own discount.
        detail = detail("3006", 0);
        // For a package order the discount comes from the order itself, not from a pay log remark.
        assertEquals("-￥20.00", OrdersTest.text(detail, R.id.tv_preferentialprice));
        assertEquals("套餐卡结算", OrdersTest.text(detail, R.id.tv_paytype));
    }

    @Test
    public void bottomButtonsFollowStatusAndPayStatus() {
        login();
        buttons(detail("3004", 0), true, false, false);  // in service, paid
        buttons(detail("3002", 0), false, true, false);  // finished, unpaid
        OrderDetailFragmentActivity closed = detail("3005", 0);
        buttons(closed, false, false, false);  // closed, unpaid
        // A closed, unpaid order also hides its pay status.
        assertEquals(View.GONE, closed.findViewById(R.id.tv_paystatus).getVisibility());
    }

    @Test
    public void finishFromARowMovesThePaidOrderToFinished() {
        // A copy of the in-service, paid order, so finishing it needs no payment.
        String guid = newOrderLike(3004);
        MainFragmentActivity main = inServiceTab();
        View row = OrdersTest.row(main, 0);
        assertEquals("鄂A 67890", OrdersTest.text(row, R.id.tv_carno));
        OrdersTest.click(row, R.id.bt_finish);
        confirm("是否确认该操作？");
        waitForToast("成功");
        // The in-service tab held three orders, the copy among them; once the copy is finished it
        // leaves the tab and the count drops to two.
        waitFor("tab reload", () -> "共 2笔".equals(OrdersTest.text(OrdersTest.current(main), R.id.tv_total_count)));
        JSONObject o = order(Long.parseLong(guid));
        // The server row is checked too: status becomes 2, and the two newest log entries are
        // checked newest first.
        assertEquals("2", o.getString("status"));
        JSONArray logs = o.getJSONArray("orderlogs");
        assertEquals("6", logs.getJSONObject(logs.size() - 1).getString("logtype"));
        assertEquals("1", logs.getJSONObject(logs.size() - 2).getString("logtype"));
    }

    @Test
    public void finishFromTheDetailReloadsTheDetailAndTheTab() {
        String guid = newOrderLike(3001);
        MainFragmentActivity main = inServiceTab();
        OrdersTest.click(OrdersTest.row(main, 0), R.id.ll_item);
        OrderDetailFragmentActivity detail = next(OrderDetailFragmentActivity.class);
        waitFor("detail", () -> OrdersTest.text(detail, R.id.tv_status).length() > 0);
        buttons(detail, true, true, true);
        click(detail, R.id.bt_finish);
        confirm("是否确认该操作？");
        waitForToast("成功");
        // The detail reloads itself after the action; only the 收款 button stays enabled.
        waitFor("detail reload", () -> "已完工".equals(OrdersTest.text(detail, R.id.tv_status)));
        buttons(detail, false, true, false);
        waitFor("tab reload", () -> "共 2笔".equals(OrdersTest.text(OrdersTest.current(main), R.id.tv_total_count)));
        assertEquals("2", order(Long.parseLong(guid)).getString("status"));
    }

    @Test
    public void cancelFromTheDetailClosesTheOrder() {
        login();
        String guid = newOrderLike(3001);
        OrderDetailFragmentActivity detail = detail(guid, 1);
        buttons(detail, true, true, true);
        click(detail, R.id.bt_cancle);
        confirm("是否确认关闭订单？");
        waitForToast("订单取消成功");
        // The status text changes only on the detail's reload after the cancel reply.
        waitFor("detail reload", () -> "已关闭".equals(OrdersTest.text(detail, R.id.tv_status)));
        buttons(detail, false, false, false);
        JSONObject o = order(Long.parseLong(guid));
        // Cancelling sets status 4, shown as 已关闭, and adds a log entry of type 4 as the newest.
        assertEquals("4", o.getString("status"));
        JSONArray logs = o.getJSONArray("orderlogs");
        assertEquals("4", logs.getJSONObject(logs.size() - 1).getString("logtype"));
    }

    /** An order whose user info comes as empty text reads as a walk-in's: its row lists and its 收款 opens the payment. */
    @Test
    public void emptyUserInfoReadsAsAWalkIn() {
        // An empty string, not a missing key, in the seed unpaid order.
        order(3002).put("userinfo", "");
        MainFragmentActivity main = OrdersTest.ordersTab();
        OrdersTest.clickText(main.findViewById(R.id.indicator), "未付款");
        waitFor("未付款", () -> "共 2笔".equals(OrdersTest.text(OrdersTest.current(main), R.id.tv_total_count)));
        assertEquals("鄂A 99999 临客", OrdersTest.text(OrdersTest.row(main, 1), R.id.tv_carno) + " " + OrdersTest.text(OrdersTest.row(main, 1), R.id.tv_name));
        click(detail("3002", 2), R.id.bt_gain);
        // The payment screen gets an empty mobile, as for a walk-in.
        assertEquals("", started(OrderGainActivity.class).getStringExtra("mobile"));
    }

    // ---- helpers

    private static OrderDetailFragmentActivity detail(String guid, int flag) {
        IntentFactory.goOrderDetail(guid, flag);
        final OrderDetailFragmentActivity detail = next(OrderDetailFragmentActivity.class);
        // A non-empty status text marks the detail's reply as applied.
        waitFor("detail " + guid, () -> OrdersTest.text(detail, R.id.tv_status).length() > 0);
        OrdersTest.idle();
        return detail;
    }

    private static MainFragmentActivity inServiceTab() {
        MainFragmentActivity main = OrdersTest.ordersTab();
        OrdersTest.clickText(main.findViewById(R.id.indicator), "服务中");
        // Three rows; in these tests that count includes the copy added by newOrderLike.
        waitFor("in service", () -> "共 3笔".equals(OrdersTest.text(OrdersTest.current(main), R.id.tv_total_count)));
        return main;
    }

    private static void buttons(OrderDetailFragmentActivity detail, boolean finish, boolean gain, boolean cancel) {
        // Each message names the button whose enabled state differs.
        assertEquals("完工", finish, detail.findViewById(R.id.bt_finish).isEnabled());
        assertEquals("收款", gain, detail.findViewById(R.id.bt_gain).isEnabled());
        assertEquals("取消", cancel, detail.findViewById(R.id.bt_cancle).isEnabled());
    }

    private static void confirm(String message) {
        // The dialog must already be showing when this runs: the click opens it at once, so there
        // is no wait here.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static JSONObject order(long guid) {
        // A linear scan of the live table; an unknown guid fails the test with its number.
        for (Object o : server.table("orders")) {
            if (((JSONObject) o).getLongValue("guid") == guid) return (JSONObject) o;
        }
        throw new AssertionError("no order " + guid);
    }

    /** A new order in the server's state like a seed one, created last thing today. */
    private static String newOrderLike(long guid) {
        // Serializing and parsing again gives a deep copy, so edits never reach the seed row or
        // its nested arrays.
        JSONObject copy = (JSONObject) JSON.parse(order(guid).toJSONString());
        copy.put("guid", ++nextGuid);
        // Today's date in the default time zone, at the last second of the day.
        copy.put("createtime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 23:59:59");
        server.table("orders").add(copy);
        return String.valueOf(nextGuid);
    }
}
