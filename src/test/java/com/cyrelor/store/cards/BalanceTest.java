/*
 * Drives the balance-card screens end to end against the in-memory test server. Each test starts
 * from the members tab opened in the @Before method. The detail, charge and logs helpers walk from
 * a member's name to a given screen. Assertions then read both the rendered texts and the server's
 * members, journals and payments tables. Two tests add OkGo interceptors: one only records request
 * bodies and passes them on, the other answers every request itself. The WeChat Pay tests reach
 * the pay screen through payLink, which imitates a web page asking the app to pay.
 */
package com.cyrelor.store.cards;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.AppTest;
import com.cyrelor.store.MainFragmentActivity;
import com.cyrelor.store.R;
import com.cyrelor.store.cards.balancecard.BalanceDetailActivity;
import com.cyrelor.store.cards.balancecard.ChargeBalanceActivity;
import com.cyrelor.store.member.MemberDetailActivity;
import com.cyrelor.store.order.detail.OrderDetailFragmentActivity;
import com.cyrelor.store.web.BaseWebActivity;
import com.cyrelor.store.wxapi.WXPayActivity;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 42-44: charging a member's balance, the balance logs, WeChat Pay from a web page. */
@Config(qualifiers = "h1200dp")
public class BalanceTest extends AppTest {

    /**
     * The main screen on its members tab, reopened before every test; detail() finds members by
     * tapping their names on it.
     */
    private MainFragmentActivity main;

    @Before
    public void openMembersTab() {
        main = membersTab();
    }


    @Test
    public void chargesAMemberAndTheDetailShowsTheNewBalance() {
        // The detail is kept as a controller rather than a bare activity so that newIntent can
        // later hand it a fresh intent and make it reload.
        ActivityController<MemberDetailActivity> detail = detail("李芳");
        // 20.00 is this member's starting balance; the 130.50 checked later is 20.00 + 100 charged
        // + 10.50 bonus.
        waitForText(detail.get(), "20.00");
        click(detail.get(), R.id.bt_recharge);
        ChargeBalanceActivity charge = next(ChargeBalanceActivity.class);
        String shown = texts(charge);
        assertTrue(shown, shown.startsWith("返回 | 会员充值 | 李芳 | 银卡会员 | 13800000002"));
        // The balance row stays hidden when the charge screen is opened from a member's detail.
        assertEquals(View.GONE, charge.findViewById(R.id.ll_balance).getVisibility());
        type(charge, R.id.et_charge, "100");
        type(charge, R.id.et_give, "10.5");
        // Choosing the card radio makes the confirmation read 银行卡, and the server records it as
        // paytype 5.
        click(charge, R.id.rb_card);
        click(charge, R.id.bt_sure);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认充值 | 会员： | 李芳 | 充值金额： | ￥100.00 | 赠送金额： | ￥10.50 | 支付方式： | 银行卡 | 取消 | 确定 |",
                texts(confirm.getWindow().getDecorView()));
        confirm.findViewById(R.id.positiveButton).performClick();
        waitForToast("充值成功");

        // Re-delivers the intent that the charge screen started back to the existing detail
        // screen, so the same activity refreshes instead of a second one being built.
        detail.newIntent(started(MemberDetailActivity.class));
        waitForText(detail.get(), "130.50");
        // Balances are stored in fen: 130.50 yuan is 13050.
        assertEquals(13050, member("102").getLongValue("balance"));
        JSONArray journals = server.table("journals");
        // A charge with a bonus writes two journal rows in order, so the charge is second to last
        // and the bonus is last.
        JSONObject paid = journals.getJSONObject(journals.size() - 2), given = journals.getJSONObject(journals.size() - 1);
        // Tradetype 2 is the paid charge: 10000 fen, leaving 2000 + 10000 = 12000 as the running
        // balance.
        assertEquals("2 5 10000 12000", paid.get("tradetype") + " " + paid.get("paytype") + " " + paid.get("journalmoney") + " " + paid.get("userbalance"));
        // Tradetype 4 is the bonus of 1050 fen, which brings the running balance to 13050.
        assertEquals("4 5 1050 13050", given.get("tradetype") + " " + given.get("paytype") + " " + given.get("journalmoney") + " " + given.get("userbalance"));
    }

    /** The bonus may equal the charge, not exceed it; the dialog's 取消 posts nothing. */
    @Test
    public void aChargeNeedsAnAmountAndABonusNoHigherThanIt() {
        ChargeBalanceActivity charge = charge("赵强");
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(charge, R.id.bt_sure);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        type(charge, R.id.et_charge, "50");
        type(charge, R.id.et_give, "50.01");
        click(charge, R.id.bt_sure);
        assertEquals("赠送金额过高", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        type(charge, R.id.et_give, "50");
        click(charge, R.id.bt_sure);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // No payment radio was clicked, so the confirmation shows the default 现金.
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("￥50.00 | 赠送金额： | ￥50.00 | 支付方式： | 现金"));
        confirm.findViewById(R.id.negativeButton).performClick();
        assertFalse(confirm.isShowing());
        // Lets any pending background work finish, so the balance check below would see a charge
        // if 取消 had posted one.
        settle();
        assertEquals(0, member("103").getLongValue("balance"));
    }

    /** A lone "." is no charge, and no bonus; yuan go out in whole fen, 19.99 as 1999. */
    @Test
    public void aDecimalChargeIsPostedInWholeFen() {
        ChargeBalanceActivity charge = charge("赵强");
        type(charge, R.id.et_charge, ".");
        click(charge, R.id.bt_sure);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        StringBuilder sent = new StringBuilder();
        // Added only after the rejected "." attempt, so the recorder sees just the real charge. It
        // copies each request body into a buffer and then sends the request on unchanged.
        OkGo.getInstance().addInterceptor(chain -> {
            Buffer body = new Buffer();
            chain.request().body().writeTo(body);
            sent.append(body.readUtf8());
            return chain.proceed(chain.request());
        });
        type(charge, R.id.et_charge, "19.99");
        type(charge, R.id.et_give, ".");
        click(charge, R.id.bt_sure);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitForToast("充值成功");
        // The charge of 19.99 yuan goes out as the integer 1999, and the "." bonus as 0.
        assertTrue(sent.toString(), sent.toString().contains("\"rechargeamount\":1999,\"giveamount\":0,"));
        assertEquals(1999, member("103").getLongValue("balance"));
    }

    @Test
    public void logsShowUsageWithItsOrdersAndChargesWithTheirTypes() {
        BalanceDetailActivity logs = logs("王小明");
        waitForText(logs, "共1条");
        // The row's order number is today's date without dashes followed by the order id 3004, and
        // the row time is today at 10:05.
        assertEquals("返回 | 储值卡账单详情 | 消费 | 充值 | 消费：￥136.00 | 余额：￥500.00 | 共1条 | " + day(0).replace("-", "") + "3004 | "
                + day(0) + " 10:05:00" + " | ￥136.00 |", texts(logs));
        // Tapping the row opens the order detail, which receives the bare id 3004 rather than the
        // displayed number.
        tap(logs, day(0).replace("-", "") + "3004");
        Intent order = started(OrderDetailFragmentActivity.class);
        assertEquals("3004", order.getStringExtra("id"));

        click(logs, R.id.rb_charge);
        waitForText(logs, "赠送：￥36.00");
        String shown = texts(logs);
        // The charge tab totals one 600.00 charge and its 36.00 bonus, both logged 20 days ago at
        // 10:00.
        assertTrue(shown, shown.endsWith("充值：￥600.00 | 赠送：￥36.00 | 充值 | 现金 | " + day(-20) + " 10:00:00 | ￥600.00 | "
                + "赠送 | 充值赠送 | " + day(-20) + " 10:00:00 | ￥36.00 |"));
        // The 赠送 row reused for the 充值 row above it loses its green.
        View row = find(logs.getWindow().getDecorView(), "充值赠送");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        // Climbs from the bonus row's text to the list's direct child, because getPositionForView
        // and view reuse work on that row view.
        ListView charges = (ListView) row.getParent();
        // Binds the row just above (the 600.00 charge) into the bonus row's view, as the list does
        // when it recycles a view. The check below then proves that the adapter resets the price
        // colour instead of keeping the bonus colour.
        TextView price = charges.getAdapter().getView(charges.getPositionForView(row) - 1, row, charges).findViewById(R.id.tv_price);
        assertEquals("￥600.00 " + 0xFF333333, price.getText() + " " + price.getCurrentTextColor());
        click(logs, R.id.rb_used);
        // Back on the usage tab, the one usage row is shown again and no bonus rows remain.
        waitFor("the kept usage tab", () -> texts(logs).contains("共1条") && !texts(logs).contains("赠送"));
    }

    /** Ten rows a page; scrolling to the end asks for the next; a member with none sees "没有数据". */
    @Test
    public void logsPageAndSayWhenThereIsNothing() {
        // Adds 12 usage journals for member 102, of 100, 200 … 1200 fen at 10:01 to 10:12
        // yesterday. Their total, 100 × (1 + … + 12) = 7800 fen, is the 78.00 checked below.
        for (int i = 1; i <= 12; i++) {
            server.table("journals").add(new JSONObject().fluentPut("userid", 102).fluentPut("storeid", 1).fluentPut("tradetype", "0")
                    .fluentPut("paytype", "0").fluentPut("journalmoney", 100 * i).fluentPut("journaltime", day(-1) + String.format(" 10:%02d:00", i))
                    .fluentPut("credentialsid", 5000 + i));
        }
        BalanceDetailActivity logs = logs("李芳");
        waitForText(logs, "共12条");
        assertEquals(10, list(logs).getAdapter().getCount());
        // Dragging up to the end of the list asks for the second page, which holds the remaining 2
        // rows.
        drag(list(logs), -400);
        waitFor("page 2", () -> list(logs).getAdapter().getCount() == 12);
        assertTrue(texts(logs).contains("消费：￥78.00 | 余额：￥20.00 | 共12条"));
        // Clearing toasts first makes sure the 没有数据 awaited next comes from the third page request
        // and not an earlier one.
        ShadowToast.reset();
        drag(list(logs), -400);
        waitForToast("没有数据");
        assertEquals(12, list(logs).getAdapter().getCount());

        ShadowToast.reset();
        BalanceDetailActivity none = logs("孙丽");
        waitForToast("没有数据");
        assertTrue(texts(none).contains("消费：￥0.00 | 余额：￥0.00 | 共0条"));
        ShadowToast.reset();
        click(none, R.id.rb_charge);
        waitForToast("没有数据");
        assertTrue(texts(none).contains("充值：￥0.00 | 赠送：￥0.00"));
    }

    /** WeChat is absent here: the SDK reports no support, and nothing is paid. */
    @Test
    public void weChatPayFromAPageFetchesTheOrderAndSaysThePhoneCannotPay() {
        // The payment count taken before the run proves below that no payment row was written.
        int payments = server.table("payments").size();
        Intent pay = payLink();
        // The server has WeChat Pay off at first, so fetching the order fails and the screen
        // closes itself.
        WXPayActivity wx = open(WXPayActivity.class, pay);
        waitForToast("获取订单失败");
        assertTrue(wx.isFinishing());

        server.setWechatPay(true);
        wx = open(WXPayActivity.class, pay);
        waitForToast("获取订单成功");
        // With the order fetched, the SDK reports that WeChat is not supported on this device, so
        // the screen stays open on an alert instead of paying.
        assertEquals("此手机不支持微信支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(wx.isFinishing());
        assertEquals(payments, server.table("payments").size());
    }

    /** An order reply without data, or not JSON, ends on a message: no crash, no screen left waiting. */
    @Test
    public void weChatPayOrderRepliesWithoutDataOrNotJson() {
        Intent pay = payLink();
        // A one-slot array lets the lambda below read a reply that the test changes later.
        String[] reply = {"{\"status\":\"1\"}"};
        // Answers every request locally with reply[0] and never reaches the test server.
        OkGo.getInstance().addInterceptor(chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(200).message("OK").body(ResponseBody.create(MediaType.parse("application/json"), reply[0])).build());
        open(WXPayActivity.class, pay);
        // A reply with a status but no data field ends on the "data == null" toast.
        waitForToast("data == null");
        // A body that is not JSON makes the order fetch fail, and the pay screen finishes.
        reply[0] = "<html>";
        WXPayActivity wx = open(WXPayActivity.class, pay);
        waitForToast("获取订单失败");
        assertTrue(wx.isFinishing());
    }

    // --- helpers of this class

    private Intent payLink() {
        // Opens the in-app browser on a page and then, below, feeds its WebViewClient a pay link,
        // as if the page itself had navigated there.
        BaseWebActivity page = open(BaseWebActivity.class,
                new Intent(app(), BaseWebActivity.class).putExtra("url", "http://mall.carstore.example/app/register"));
        WebView web = (WebView) page.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://mall.carstore.example/app/appAction?act=apppay&memberId=101&storeId=1");
        // Waits because the pay screen is started for a result, possibly after the URL handler
        // returns.
        waitFor("the pay screen", () -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(page).getNextStartedActivityForResult();
        // The link's memberId 101 is also used as the request code.
        assertEquals(WXPayActivity.class.getName() + " 101", pay.intent.getComponent().getClassName() + " " + pay.requestCode);
        assertEquals("101 1", pay.intent.getStringExtra("memberId") + " " + pay.intent.getStringExtra("storeId"));
        // Returned so each test can open the pay screen as often as it needs with the same intent.
        return pay.intent;
    }

    private ActivityController<MemberDetailActivity> detail(String name) {
        tap(main, name);
        // Built from the intent the tap started, so the test owns the activity's lifecycle through
        // the controller.
        ActivityController<MemberDetailActivity> detail = Robolectric.buildActivity(MemberDetailActivity.class,
                started(MemberDetailActivity.class)).setup();
        waitForText(detail.get(), name);
        return detail;
    }

    /**
     * Opens the charge screen for the named member, by way of that member's detail.
     */
    private ChargeBalanceActivity charge(String name) {
        click(detail(name).get(), R.id.bt_recharge);
        return next(ChargeBalanceActivity.class);
    }

    /**
     * The balance logs open from the recharge row of the member detail, not from its recharge
     * button.
     */
    private BalanceDetailActivity logs(String name) {
        click(detail(name).get(), R.id.ll_recharge);
        return next(BalanceDetailActivity.class);
    }

    /**
     * Returns the first member whose guid matches, or null when there is none.
     */
    private static JSONObject member(String guid) {
        for (Object o : server.table("members")) {
            if (guid.equals(((JSONObject) o).getString("guid"))) return (JSONObject) o;
        }
        return null;
    }

    /**
     * Formats today shifted by offset days as yyyy-MM-dd in the default time zone. For example,
     * day(-20) is the date of the seeded charges.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

}
