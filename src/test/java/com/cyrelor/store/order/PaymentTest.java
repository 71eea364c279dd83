/*
 * Robolectric tests of taking payment from the orders tab, an order's detail and a saved bill,
 * checked both on screen and in the rows of the in-process `server`. A typical path is
 * `OrderGainActivity` (or `PackageOrderGainActivity`), then the 立即收款 confirm dialog, then
 * `GainSuccessActivity`. Amounts go to the server in fen and are shown in yuan. The helpers at the
 * end find server rows by a numeric key, create orders by posting to the server with the app's own
 * HTTP client, and wait for dialogs by their text. Tests that create orders remove them in
 * `finally`, so the seed the other tests count on stays unchanged.
 */
package com.cyrelor.store.order;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.AppTest;
import com.cyrelor.store.MainFragmentActivity;
import com.cyrelor.store.R;
import com.cyrelor.store.bill.BillTest;
import com.cyrelor.store.bill.BillPreviewActivity;
import com.cyrelor.store.cards.packagecard.PackageOrderGainActivity;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.member.MemberPwdForgetActivity;
import com.cyrelor.store.order.detail.OrderDetailFragmentActivity;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18, 20 and 21: take payment for an order, payment success with a coupon gift, pay a package-card order. */
public class PaymentTest extends AppTest {

    /** Member 101 pays order 3001 from its row: balance, his coupon, a small discount and his pay password; then he is given the one coupon offered. */
    @Test
    public void rowPaymentByBalanceWithCouponAndSmallDiscountThenGivesTheOfferedCoupon() {
        // Uses the orders tab from `OrdersTest`. Row 1 there is unpaid order 3001.
        MainFragmentActivity main = OrdersTest.ordersTab();
        View row = OrdersTest.row(main, 1);
        assertEquals("鄂A 12345", OrdersTest.text(row, R.id.tv_carno));
        OrdersTest.click(row, R.id.bt_gain);
        OrderGainActivity gain = next(OrderGainActivity.class);
        // The balance text appears only once the member's data has loaded, so every check below
        // waits for it.
        waitForText(gain, "￥500.00");
        assertEquals("收款 (鄂A 12345)", OrdersTest.text(gain, R.id.text_title));
        assertTrue(texts(gain), texts(gain).contains("订单金额： | ￥298.00 | 优惠活动： | -￥0.00 | 优惠券： | 小额优惠（元）： | 应收： | ￥298.00 | (共优惠-￥0.00) | 支付方式 | 储值卡 | 余额 | ￥500.00"));
        // With enough balance, the stored-value card is the default way to pay.
        assertTrue(((RadioButton) gain.findViewById(R.id.rb_balance)).isChecked());

        click(gain, R.id.ll_coupon);
        Dialog sheet = dialogShowing("满100减10元");
        assertTrue(texts(sheet), texts(sheet).contains("￥10.00 | 满￥100.00 可用 | 满100减10元 | 鄂城汽车服务中心"));
        tapIn(sheet, "满100减10元");
        // Choosing a coupon needs both the tap on its row and the sheet's confirm button.
        sheet.findViewById(R.id.bt_sure).performClick();
        assertEquals("-￥10.00", OrdersTest.text(gain, R.id.tv_coupon_money));
        type(gain, R.id.et_small_prefer, "3");
        type(gain, R.id.et_remark, "老客户");
        // ￥298.00 − ￥10.00 coupon − ￥3 small discount = ￥285.00, and the total discount is ￥13.00.
        assertEquals("￥285.00", OrdersTest.text(gain, R.id.tv_price));
        assertEquals("(共优惠-￥13.00)", OrdersTest.text(gain, R.id.tv_discount_all));

        click(gain, R.id.bt_sure);
        Dialog confirm = dialogShowing("立即收款");
        assertTrue(texts(confirm), texts(confirm).contains("收款金额： | ￥285.00 | 支付方式： | 储值卡 | 支付密码："));
        confirm.findViewById(R.id.bt_sure).performClick();
        // An empty password is refused on the device with a toast, and nothing is sent.
        waitForToast("请输入密码");
        // A wrong password: the dialog closes and the server refuses with its message.
        ((EditText) confirm.findViewById(R.id.et_pwd)).setText("111111");
        confirm.findViewById(R.id.bt_sure).performClick();
        waitForToast("支付密码错误");
        // After the refusal the order is still unpaid, with `paystatus` still "1".
        assertEquals("1", order(3001).getString("paystatus"));

        click(gain, R.id.bt_sure);
        Dialog again = dialogShowing("立即收款");
        // A new confirm dialog is built for each 收款 press; the one closed by the refusal is not
        // shown again.
        assertNotSame(confirm, again);
        ((EditText) again.findViewById(R.id.et_pwd)).setText("123456");
        again.findViewById(R.id.bt_sure).performClick();
        waitForToast("成功");
        assertTrue(gain.isFinishing());
        JSONObject paid = order(3001);
        // In fen: 28500 paid, and 1300 off (1000 for the coupon + 300 small discount), with coupon
        // 2001 recorded on the order.
        assertEquals("0 0 28500 1300 老客户 2001", paid.get("paystatus") + " " + paid.get("paytype") + " "
                + paid.get("actualprice") + " " + paid.get("preferentialprice") + " " + paid.get("remarks") + " " + paid.get("jKCouponId"));
        // ￥500.00 − ￥285.00 leaves 21500 fen.
        assertEquals(21500, member(101).getLongValue("balance"));
        // The used coupon is now tied to order 3001.
        assertEquals(3001, row("userCoupons", "id", 2001).getLongValue("orderid"));
        JSONObject log = (JSONObject) paid.getJSONArray("orderlogs").get(paid.getJSONArray("orderlogs").size() - 1);
        // The newest log splits the 1300 fen of discount into its two parts, 1000 and 300.
        assertEquals("2 {\"0\":1000,\"99\":300}", log.get("logtype") + " " + log.get("remark"));
        // Event 10002 reloads the list: the row is paid.
        waitFor("the paid row", () -> OrdersTest.row(main, 1).findViewById(R.id.bt_gain).getVisibility() == View.GONE);
        // The row's price now shows the amount actually paid, not the original ￥298.00.
        assertEquals("￥285.00", OrdersTest.text(OrdersTest.row(main, 1), R.id.tv_price));

        // Job 20: the member may be given one more 满100减10元; a tap gives it.
        GainSuccessActivity success = next(GainSuccessActivity.class);
        waitForText(success, "满100减10元");
        assertEquals(View.VISIBLE, success.findViewById(R.id.ll_coupon_one).getVisibility());
        click(success, R.id.fl_give_coupon);
        waitForToast("赠送成功");
        assertTrue(success.isFinishing());
        // Giving the coupon closes the success screen without opening another.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        int held = 0;
        for (Object o : server.table("userCoupons")) {
            JSONObject uc = (JSONObject) o;
            if (uc.getIntValue("userid") == 101 && uc.getIntValue("couponid") == 1001 && "1".equals(uc.get("way"))) held++;
        }
        // Exactly one such coupon for member 101 after the gift, so a second gift would fail this
        // check.
        assertEquals(1, held);
    }

    /** A walk-in's finished order 3002, paid by card from its detail: no balance, no coupons, no password. */
    @Test
    public void detailPaymentOfAWalkInByCard() {
        login();
        OrderDetailFragmentActivity detail = detail("3002");
        click(detail, R.id.bt_gain);
        OrderGainActivity gain = next(OrderGainActivity.class);
        // `settle()` lets the opening balance check's toast pass first, so `waitForToast` below
        // does not pick it up.
        settle(); // its balance check toasts 储值卡余额不足 for a walk-in: not over the toasts awaited below
        // A walk-in has no stored-value card, so the balance option is hidden and cash is the
        // default.
        assertEquals(View.GONE, gain.findViewById(R.id.ll_balance).getVisibility());
        assertTrue(((RadioButton) gain.findViewById(R.id.rb_cash)).isChecked());
        click(gain, R.id.ll_coupon);
        waitForToast("没有优惠券");

        click(gain, R.id.rb_card);
        assertTrue(!((RadioButton) gain.findViewById(R.id.rb_cash)).isChecked());
        click(gain, R.id.bt_sure);
        Dialog confirm = dialogShowing("立即收款");
        assertTrue(texts(confirm), texts(confirm).contains("收款金额： | ￥120.00 | 支付方式： | 银行卡 | 取消"));
        confirm.findViewById(R.id.bt_sure).performClick();
        waitForToast("成功");
        JSONObject paid = order(3002);
        // Paying by bank card records paytype 5, the same code as the payment row checked below,
        // and the full 12000 fen.
        assertEquals("0 5 12000", paid.get("paystatus") + " " + paid.get("paytype") + " " + paid.get("actualprice"));
        // A finished order is complete once paid: logs 收款 (2) then 完成 (6).
        int logs = paid.getJSONArray("orderlogs").size();
        assertEquals("2 6", paid.getJSONArray("orderlogs").getJSONObject(logs - 2).get("logtype") + " "
                + paid.getJSONArray("orderlogs").getJSONObject(logs - 1).get("logtype"));
        JSONObject payment = row("payments", "refid", 3002);
        assertEquals("5 12000", payment.get("paytype") + " " + payment.get("amount"));
        // The detail screen reloads by itself after payment and shows the paid state.
        waitFor("detail reloaded", () -> "已收款".equals(OrdersTest.text(detail, R.id.tv_paystatus)));

        GainSuccessActivity success = next(GainSuccessActivity.class);
        waitFor("no coupon", () -> success.findViewById(R.id.tv_coupon_no).getVisibility() == View.VISIBLE);
        click(success, R.id.tv_finish);
        assertTrue(success.isFinishing());
        // The home tab's pie chart counts today's card takings.
        MainFragmentActivity home = open(MainFragmentActivity.class, new Intent(app(), MainFragmentActivity.class));
        // The home screen's card takings include this ￥120.00, formatted with a space after the
        // sign.
        waitFor("card takings", () -> "￥ 120.00".equals(OrdersTest.text(home, R.id.tv_card)));
    }

    /** A walk-in's bill saved with 收款 is paid in cash; 完成 then clears the bill and opens the orders tab. */
    @Test
    public void savedBillIsPaidAndSuccessReturnsToTheOrdersTab() {
        login();
        // `BillManager` is a singleton, so the bill built here is the one the preview and payment
        // screens read.
        BillManager bill = BillManager.getInstance();
        bill.carno = "鄂C 11111";
        bill.addServerBill(BillTest.wash());
        IntentFactory.goBillPreview();
        click(next(BillPreviewActivity.class), R.id.bt_next);
        settle();
        // Saving from the preview shows a dialog, and its 收款 button goes straight to payment.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_bill_gain).performClick();
        OrderGainActivity gain = next(OrderGainActivity.class);
        settle(); // its balance check toasts 储值卡余额不足 for a walk-in: not over the toasts awaited below
        // The bill just saved is the last row of the orders table. It is kept here so `finally`
        // can remove it.
        JSONObject saved = (JSONObject) server.table("orders").get(server.table("orders").size() - 1);
        try {
            // A single car wash bill comes to ￥30.00.
            assertEquals("收款 (鄂C 11111) ￥30.00", OrdersTest.text(gain, R.id.text_title) + " " + OrdersTest.text(gain, R.id.tv_price));
            assertTrue(((RadioButton) gain.findViewById(R.id.rb_cash)).isChecked());
            click(gain, R.id.bt_sure);
            dialogShowing("立即收款").findViewById(R.id.bt_sure).performClick();
            waitForToast("成功");
            assertEquals("0 1 3000", saved.get("paystatus") + " " + saved.get("paytype") + " " + saved.get("actualprice"));

            GainSuccessActivity success = next(GainSuccessActivity.class);
            waitFor("no coupon", () -> success.findViewById(R.id.tv_coupon_no).getVisibility() == View.VISIBLE);
            click(success, R.id.tv_finish);
            Intent orders = started(MainFragmentActivity.class);
            // 完成 opens the main activity with extras index 2 and status 0 for the orders tab.
            assertEquals("2 0", orders.getIntExtra("index", -1) + " " + orders.getIntExtra("status", -1));
            // The shared bill has been reset: no items and an empty plate.
            assertEquals("0 ", bill.getBillNum() + " " + bill.carno);
        } finally {
            server.table("orders").remove(saved);
        }
    }

    /** A small discount of ￥0.29 takes 29 fen off, on screen and in what is sent. */
    @Test
    public void smallDiscountInFenIsTakenExactly() {
        login();
        click(detail("3002"), R.id.bt_gain);
        OrderGainActivity gain = next(OrderGainActivity.class);
        settle();
        type(gain, R.id.et_small_prefer, "0.29");
        // ￥120.00 − ￥0.29 = ￥119.71, with no rounding to whole yuan.
        assertEquals("￥119.71 (共优惠-￥0.29)", OrdersTest.text(gain, R.id.tv_price) + " " + OrdersTest.text(gain, R.id.tv_discount_all));
        click(gain, R.id.bt_sure);
        dialogShowing("立即收款").findViewById(R.id.bt_sure).performClick();
        waitForToast("成功");
        // Sent exactly as 11971 fen paid and 29 fen off.
        assertEquals("11971 29", order(3002).get("actualprice") + " " + order(3002).get("preferentialprice"));
    }

    /** The checks of the amount due: balance, coupon threshold, a coupon that forbids mixing, a too-high discount. */
    @Test
    public void balanceCouponAndDiscountRules() throws Exception {
        login();
        // Member 102 (balance ￥20.00, one coupon for bills from ￥300.00) has a ￥120.00 bill.
        String guid = saveOrder("{\"userid\":\"102\",\"carno\":\"鄂A 55555\",\"details\":[{\"guid\":\"4031\",\"price\":12000,\"num\":1}]}");
        try {
            OrderDetailFragmentActivity detail = detail(guid);
            click(detail, R.id.bt_gain);
            OrderGainActivity gain = next(OrderGainActivity.class);
            // ￥20.00 of balance is less than the ￥120.00 due, so opening the screen already
            // toasts.
            waitForToast("储值卡余额不足");
            assertEquals("余额不足 ￥20.00", OrdersTest.text(gain, R.id.tv_balance_name) + " " + OrdersTest.text(gain, R.id.tv_balance));
            ShadowToast.reset();
            // Clearing toasts and dialogs means the next assertions see only what this 收款 press
            // causes.
            ShadowDialog.reset();
            click(gain, R.id.bt_sure);
            waitForToast("储值卡余额不足");
            // With too little balance, 收款 stops at the toast and opens no confirm dialog.
            assertEquals(null, ShadowDialog.getLatestDialog());

            click(gain, R.id.ll_coupon);
            // The member's only coupon needs a bill of ￥300.00 or more, so none can be used for
            // ￥120.00.
            waitForToast("没有可用优惠券");

            type(gain, R.id.et_small_prefer, "130");
            waitForToast("优惠价格过高");
            // The toast warns, but the screen still shows ￥120.00 − ￥130 = ￥-10.00.
            assertEquals("￥-10.00", OrdersTest.text(gain, R.id.tv_price));
            click(gain, R.id.rb_cash);
            ShadowToast.reset();
            click(gain, R.id.bt_sure);
            Dialog confirm = dialogShowing("立即收款");
            // Paying in cash needs no password, so that field is hidden.
            assertEquals(View.GONE, confirm.findViewById(R.id.ll_pwd).getVisibility());
            confirm.findViewById(R.id.bt_sure).performClick();
            waitForToast("优惠价格过高");
            // The too-high discount is refused again on confirm, and the order stays unpaid.
            assertEquals("1", order(Long.parseLong(guid)).getString("paystatus"));

            // Given a coupon with no threshold that forbids mixing: picking it drops the small discount.
            JSONObject given = JSON.parseObject("{\"id\":2101,\"storeid\":1,\"couponid\":1002,\"userid\":102,\"way\":\"1\"}");
            given.put("start", java.time.LocalDate.now().toString());
            // The coupon is valid from today for 30 days in all, so it is usable on any test day.
            given.put("end", java.time.LocalDate.now().plusDays(29).toString());
            server.table("userCoupons").add(given);
            click(gain, R.id.ll_coupon);
            Dialog sheet = dialogShowing("洗车立减5元");
            // Only the new coupon is listed, because the ￥300.00 one does not qualify.
            assertEquals(1, ((ListView) sheet.findViewById(R.id.lv)).getCount());
            ShadowToast.reset();
            sheet.findViewById(R.id.bt_sure).performClick();
            // Confirming with no coupon chosen is refused.
            waitForToast("请选择优惠券");
            tapIn(sheet, "洗车立减5元");
            sheet.findViewById(R.id.bt_sure).performClick();
            assertEquals(View.GONE, gain.findViewById(R.id.ll_small_prefer).getVisibility());
            // Picking it drops the ￥130 small discount, so ￥120.00 − ￥5.00 = ￥115.00.
            assertEquals("￥115.00", OrdersTest.text(gain, R.id.tv_price));

            click(gain, R.id.bt_sure);
            dialogShowing("立即收款").findViewById(R.id.bt_sure).performClick();
            waitForToast("成功");
            JSONObject paid = order(Long.parseLong(guid));
            // In fen: 11500 paid in cash, 500 off, with coupon 2101 recorded.
            assertEquals("0 1 11500 500 2101", paid.get("paystatus") + " " + paid.get("paytype") + " "
                    + paid.get("actualprice") + " " + paid.get("preferentialprice") + " " + paid.get("jKCouponId"));
            // A cash payment leaves the member's 2000 fen balance unchanged.
            assertEquals(2000, member(102).getLongValue("balance"));
        } finally {
            server.table("orders").remove(order(Long.parseLong(guid)));
        }
    }

    /** Member 101's package order (one 精致洗车 from 洗车年卡, one oil from 保养套餐), paid from its detail with the pay password. */
    @Test
    public void packageOrderIsPaidWithThePayPasswordAndUsesTheCard() throws Exception {
        login();
        row("userPackages", "id", 902).put("expire", "");
        String guid = saveOrder("{\"userid\":\"101\",\"orderstype\":\"2\",\"carno\":\"鄂A 12345\",\"details\":[{\"userpackageitemid\":\"9011\",\"num\":\"1\"},"
                + "{\"userpackageitemid\":\"9022\",\"num\":\"1\"}]}");
        try {
            long balance = member(101).getLongValue("balance");
            OrderDetailFragmentActivity detail = detail(guid);
            // One service and one goods line are counted from the two package items.
            assertEquals("服务(1) 商品(1)", OrdersTest.text(detail, R.id.tv_server_num) + " " + OrdersTest.text(detail, R.id.tv_goods_num));
            click(detail, R.id.bt_gain);
            PackageOrderGainActivity gain = next(PackageOrderGainActivity.class);
            assertEquals("收款 (鄂A 12345)", OrdersTest.text(gain, R.id.text_title));
            // ￥298.00 − ￥78.00 package deduction = ￥220.00, paid with the two packages named.
            assertTrue(texts(gain), texts(gain).contains("订单金额： | ￥298.00 | 套餐卡抵扣： | -￥78.00 | 共优惠： | -￥78.00 | 应收： | ￥220.00 | 支付方式： | 套餐卡 (洗车年卡、保养套餐)"));

            click(gain, R.id.bt_sure);
            Dialog confirm = dialogShowing("立即收款");
            assertTrue(texts(confirm), texts(confirm).contains("收款金额： | ￥220.00 | 支付方式： | 套餐卡 (洗车年卡、保养套餐) | 支付密码："));
            confirm.findViewById(R.id.bt_sure).performClick();
            waitForToast("请输入密码");
            // 忘记密码 opens the reset for this member, who is sent a code.
            confirm.findViewById(R.id.tv_forget_pwd).performClick();
            MemberPwdForgetActivity forget = next(MemberPwdForgetActivity.class);
            // The reset screen is filled in with the member's phone from the order.
            assertEquals("13800000001", OrdersTest.text(forget, R.id.et_phone));
            click(forget, R.id.bt_get_validatecode);
            waitForToast("验证码已发送");

            ((EditText) confirm.findViewById(R.id.et_pwd)).setText("123456");
            confirm.findViewById(R.id.bt_sure).performClick();
            waitForToast("成功");
            JSONObject paid = order(Long.parseLong(guid));
            // Package payments are recorded with paytype 6 and 22000 fen.
            assertEquals("0 6 22000", paid.get("paystatus") + " " + paid.get("paytype") + " " + paid.get("actualprice"));
            JSONObject item = row("userPackageItems", "id", 9011);
            // The wash item now has 3 of its 7 uses spent; the oil item below has its single use
            // spent.
            assertEquals("3 7", item.get("usednum") + " " + item.get("num"));
            JSONObject oil = row("userPackageItems", "id", 9022);
            assertEquals("1 1", oil.get("usednum") + " " + oil.get("num"));
            assertEquals("1", row("useLogs", "orderid", Long.parseLong(guid)).getString("status"));
            // Package payment does not touch the stored balance.
            assertEquals(balance, member(101).getLongValue("balance"));
            // The success screen is told which member paid.
            assertEquals("101", next(GainSuccessActivity.class).getIntent().getStringExtra("userid"));
        } finally {
            server.table("orders").remove(order(Long.parseLong(guid)));
        }
    }

    // ---- helpers

    private static OrderDetailFragmentActivity detail(String guid) {
        // Opened with flag 0, as a tap on an order row does.
        IntentFactory.goOrderDetail(guid, 0);
        OrderDetailFragmentActivity detail = next(OrderDetailFragmentActivity.class);
        // The detail is ready only when 收款 is both shown and enabled, which needs the order to
        // have loaded.
        waitFor("detail " + guid, () -> detail.findViewById(R.id.bt_gain).isShown() && detail.findViewById(R.id.bt_gain).isEnabled());
        return detail;
    }

    /** Saves a bill on the server as the app's saveOrder does, in this session; gives its guid. */
    private static String saveOrder(String bill) throws Exception {
        // The request goes through OkGo's own OkHttp client, so it carries the app's logged-in
        // session.
        Request request = new Request.Builder().url(server.url() + "/admin/mobile/saveOrder")
                .post(RequestBody.create(MediaType.parse("application/json"), bill)).build();
        try (Response response = OkGo.getInstance().getOkHttpClient().newCall(request).execute()) {
            // The new order's guid is read from `data.guid` of the JSON reply. The response is
            // closed by the try block.
            return JSON.parseObject(response.body().string()).getJSONObject("data").getString("guid");
        }
    }

    /** The latest dialog once it shows the text. */
    private static Dialog dialogShowing(String text) {
        // Polls until the newest dialog is showing and contains `text`. Checking the text as well
        // keeps an older dialog that is still showing from being taken.
        waitFor(text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * `texts(View)` comes from `AppTest`; the expected strings above show it joining a window's
     * texts with " | ".
     */
    private static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /**
     * Climbs from the text to the nearest view with a click listener, such as the row around a
     * coupon name.
     */
    private static void tapIn(Dialog dialog, String text) {
        View v = find(dialog.getWindow().getDecorView(), text);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Compares `key` as a long, so ids stored as strings or numbers both match. Fails the test if
     * no row matches.
     */
    private static JSONObject row(String table, String key, long value) {
        for (Object o : server.table(table)) {
            if (((JSONObject) o).getLongValue(key) == value) return (JSONObject) o;
        }
        throw new AssertionError("no " + table + " " + value);
    }

    /**
     * The server's order row itself is returned, so its fields show the latest state without a new
     * lookup.
     */
    private static JSONObject order(long guid) {
        return row("orders", "guid", guid);
    }

    /**
     * Members are keyed by `guid`, and their `balance` is in fen.
     */
    private static JSONObject member(long guid) {
        return row("members", "guid", guid);
    }
}
