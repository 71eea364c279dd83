/*
 * Drives the package-card screens against the in-memory test server: browsing store packages,
 * selling one to a member, viewing and prolonging a member's cards, and billing or collecting from
 * card items. Every test logs in first. Screens are reached either by tapping through the UI or
 * directly through IntentFactory, and the next helper picks up the activity that was started.
 * Helpers clear the recorded started activities before a step whose start matters, so next and
 * started only see the newest intent. Results are checked on the rendered texts and on the
 * server's userPackages, userPackageItems, packages and orders tables, using one and latest to
 * pick rows out.
 */
package com.cyrelor.store.cards;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.AppTest;
import com.cyrelor.store.MainFragmentActivity;
import com.cyrelor.store.R;
import com.cyrelor.store.bean.UserBean;
import com.cyrelor.store.bill.ChooseWorkerActivity;
import com.cyrelor.store.car.CarDetailActivity;
import com.cyrelor.store.cards.packagecard.MemberPackageActivity;
import com.cyrelor.store.cards.packagecard.MemberPackageDetailActivity;
import com.cyrelor.store.cards.packagecard.PackageBillPriviewActivity;
import com.cyrelor.store.cards.packagecard.PackageGainActivity;
import com.cyrelor.store.cards.packagecard.PackageOrderGainActivity;
import com.cyrelor.store.cards.packagecard.PackageUseActivity;
import com.cyrelor.store.cards.packagecard.SelectedPackageActivity;
import com.cyrelor.store.cards.packagecard.StorePackageActivity;
import com.cyrelor.store.cards.packagecard.StorePackageDetailActivity;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.member.MemberDetailActivity;
import com.cyrelor.store.order.OrderInfoActivity;
import com.cyrelor.store.order.detail.OrderDetailFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 32-35: store packages, selling one to a member, a member's cards, and a bill from package items. */
@Config(qualifiers = "h1200dp")
public class PackagesTest extends AppTest {

    @Before
    public void logIn() {
        // Every test needs a logged-in session before any screen loads.
        login();
    }


    @Test
    public void homeShortcutListsTheStorePackagesAndOpensOne() {
        StorePackageActivity list = storePackages();
        // Opened from the home shortcut, the list shows all three store packages, including the
        // limited one that is already sold out (5 issued or 1 issued, 1 sold).
        assertEquals("返回 | 套餐卡 | 洗车年卡 | 发行数量 无限 | 销量 1 | ￥200.00 | 保养套餐 | 发行数量 5 | 销量 1 | ￥560.00"
                + " | 限量体验卡 | 发行数量 1 | 销量 1 | ￥10.00 |", texts(list));
        tap(list(list), "保养套餐");
        // The 736.00 original price is the sum of the items' original prices, 2 × 100 + 2 × 268.
        // The 560.00 is 2 × 80 + 2 × 200 at package prices.
        assertEquals("返回 | 套餐卡详情 | 保养套餐 | ￥560.00 | ￥736.00 | 发行数量 5 | 销量 1 | 说明： | 无 | 套餐内容"
                + " | 服务 | 小保养工时 | x 2 | ￥80.00 | 原价￥100.00 | 商品 | 壳牌 喜力HX7 5W-40 | x 2 | ￥200.00 | 原价￥268.00 |",
                texts(next(StorePackageDetailActivity.class)));
        tap(list(list), "洗车年卡");
        String detail = texts(next(StorePackageDetailActivity.class));
        assertTrue(detail, detail.contains("洗车年卡 | ￥200.00 | ￥300.00 | 发行数量 无限 | 销量 1 | 说明： | 全年精致洗车10次"));

        // Setting every package to status "0" makes the next list load empty.
        for (Object p : server.table("packages")) ((JSONObject) p).put("status", "0");
        // Clears the recorded starts so that open() and the toast check only concern the fresh
        // list screen.
        shadowOf(app()).clearNextStartedActivities();
        // An empty userid opens the list as the home shortcut does, not for a member.
        open(StorePackageActivity.class, new Intent(app(), StorePackageActivity.class).putExtra("userid", ""));
        waitForToast("没有套餐卡");
    }

    @Test
    public void sellingAPackageGivesTheMemberTheCardAndCountsTheSale() {
        ActivityController<MemberDetailActivity> member = member("13800000004", "孙丽");
        // The member starts with 0 package cards; the count is read again after the sale.
        assertTrue(texts(member.get()).contains("| 0 | 套餐卡 |"));
        click(member.get(), R.id.bt_package);
        StorePackageActivity list = next(StorePackageActivity.class);
        waitForText(list, "保养套餐");
        // Opened for a member, the sold-out 限量体验卡 (1 issued, 1 sold) is left out, and rows get a
        // ">" arrow.
        assertEquals("返回 | 选择套餐卡 | 洗车年卡 | 发行数量 无限 | 销量 1 | ￥200.00 | > | 保养套餐 | 发行数量 5 | 销量 1 | ￥560.00 | > |",
                texts(list));
        tap(list(list), "保养套餐");
        SelectedPackageActivity selected = next(SelectedPackageActivity.class);
        assertEquals("返回 | 已选套餐卡 | 保养套餐 | 售价： | ￥560.00 | 原价： | ￥736.00 | 查看套餐内容 | 有效天数： | 永久有效"
                + " | 到期日： | 合计： | ￥560.00 | 去收款 |", texts(selected));
        click(selected, R.id.bt_get);
        waitForToast("请选择有效天数");
        // Without a day count, nothing is started, not even the payment screen.
        assertNull(shadowOf(app()).getNextStartedActivity());

        click(selected, R.id.cb_detail);
        // The detail dialog fills in asynchronously, so the test waits for its 收起 button.
        waitFor("items", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("收起"));
        assertEquals("小保养工时 | 套餐价￥80.00 | 原价￥100.00 | 2 | 壳牌 喜力HX7 5W-40 | 套餐价￥200.00 | 原价￥268.00 | 2 | 收起 |",
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().dismiss();
        type(selected, R.id.et_days, "30");
        type(selected, R.id.et_msg, "送一次打蜡");
        // Today counts as the first day, so 30 days gives an expiry 29 days from now.
        String expire = LocalDate.now().plusDays(29).toString();
        assertEquals(expire, text(selected, R.id.tv_expire));
        click(selected, R.id.bt_get);

        PackageGainActivity gain = next(PackageGainActivity.class);
        assertEquals("返回 | 套餐卡收款 | 保养套餐 | 售价： | ￥560.00 | 原价： | ￥736.00 | 优惠： | 无 | 实收： | ￥560.00"
                + " | 送一次打蜡 | 支付方式 | 现金 | 银行卡 | 其他 | 取消 | 确认收款 |", texts(gain));
        // The card radio is stored as paytype 5 below.
        click(gain, R.id.rb_card);
        click(gain, R.id.bt_sure);
        assertEquals("您确定收款吗？ | ￥560.00 | 确定 | 取消 |", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        answer("确定", DialogInterface.BUTTON_POSITIVE);
        waitForToast("套餐卡办理成功");
        member.newIntent(started(MemberDetailActivity.class));
        // Re-delivers the detail's starting intent to the existing screen so it reloads, and the
        // card count rises to 1.
        waitFor("the new card counted", () -> texts(member.get()).contains("| 1 | 套餐卡 |"));

        // Price is stored in fen, 560.00 as 56000, and the status of a fresh card is 0.
        JSONObject card = one("userPackages", "userid", "104");
        assertEquals("保养套餐 " + expire + " 0 5 送一次打蜡 56000", card.getString("packagename") + " " + card.getString("expire") + " "
                + card.getString("status") + " " + card.getString("paytype") + " " + card.getString("bak") + " " + card.getString("price"));
        StringBuilder items = new StringBuilder();
        for (Object o : server.table("userPackageItems")) {
            JSONObject i = (JSONObject) o;
            if (card.getString("id").equals(i.getString("userpackageid"))) {
                // Appends oldnum, usednum and num together, so "202" means 2 included, 0 used and
                // 2 left.
                items.append(i.getString("name")).append(" ").append(i.get("oldnum")).append(i.get("usednum")).append(i.get("num")).append(";");
            }
        }
        assertEquals("小保养工时 202;壳牌 喜力HX7 5W-40 202;", items.toString());
        // The sale raises package 802's sold count from 1 to 2.
        assertEquals(2, one("packages", "id", "802").getIntValue("soldnum"));
    }

    /** 永久有效 clears and locks the days, and the card is sold with no expiry. */
    @Test
    public void aPermanentCardIsSoldWithoutExpiry() {
        click(member("13800000003", "赵强").get(), R.id.bt_package);
        StorePackageActivity list = next(StorePackageActivity.class);
        tap(list(list), "洗车年卡");
        SelectedPackageActivity selected = next(SelectedPackageActivity.class);
        type(selected, R.id.et_days, "30");
        click(selected, R.id.cb);
        // Ticking 永久有效 clears the typed 30 and disables the field.
        assertEquals("", text(selected, R.id.et_days));
        assertFalse(selected.findViewById(R.id.et_days).isEnabled());
        assertEquals("永久有效", text(selected, R.id.tv_expire));
        click(selected, R.id.bt_get);
        PackageGainActivity gain = next(PackageGainActivity.class);
        type(gain, R.id.et_remark, "现金已收");
        click(gain, R.id.bt_sure);
        answer("确定", DialogInterface.BUTTON_POSITIVE);
        waitForToast("套餐卡办理成功");
        JSONObject card = one("userPackages", "userid", "103");
        // The empty expiry appears as two spaces in the expected string. Paytype 1 is the default
        // cash choice, and the remark goes to bak.
        assertEquals("洗车年卡  1 现金已收", card.getString("packagename") + " " + card.getString("expire") + " " + card.getString("paytype")
                + " " + card.getString("bak"));
    }

    @Test
    public void aMembersCardsShowItsItemsAndLogAndProlong() {
        click(member("13800000001", "王小明").get(), R.id.ll_pakage);
        MemberPackageActivity cards = next(MemberPackageActivity.class);
        waitForText(cards, "洗车年卡");
        String expire = LocalDate.now().plusDays(334).toString(), lapsed = LocalDate.now().minusDays(6).toString();
        // An expiry 334 days away shows 剩余 335 天, because the expiry day itself is counted. A card
        // that lapsed 6 days ago shows 0, not a negative number.
        assertEquals("返回 | 套餐卡 | 洗车年卡 | 剩余 335 天 (至" + expire + ") | ￥200.00 | 保养套餐 | 剩余 0 天 (至" + lapsed + ") | ￥560.00 |",
                texts(cards));
        tap(list(cards), "洗车年卡");
        MemberPackageDetailActivity detail = next(MemberPackageDetailActivity.class);
        waitForText(detail, "精致洗车");
        String salesno = one("orders", "guid", "3006").getString("salesno");
        // The washes show 10 included and 8 left; the one usage row is order 3006, with 2 washes,
        // 10 days ago.
        assertEquals("返回 | 套餐卡消费记录 | 洗车年卡 | 有效 | 有效期： | 剩余 335 天 (至" + expire + ") | 延期 | 套餐内容 | 服务 | 精致洗车"
                + " | 包含次数10 | 剩余数量8 | 消费记录 | 订单号： " + salesno + " | " + LocalDate.now().minusDays(10) + " 10:00:00 | 精致洗车 | x 2 |",
                texts(detail));
        tap(detail, "订单号： " + salesno);
        assertEquals("3006", started(OrderDetailFragmentActivity.class).getStringExtra("id"));

        Dialog prolong = prolong(detail);
        assertEquals("延长 | 天 | 到期时间：" + expire + " | 取消 | 确定 |", texts(prolong.getWindow().getDecorView()));
        ((EditText) prolong.findViewById(R.id.et_expire)).setText("10");
        String later = LocalDate.now().plusDays(344).toString();
        // The new date in the dialog updates while typing: the current expiry plus 10 days is 344
        // days from today.
        assertEquals("延长 | 10 | 天 | 到期时间：" + later + " | 取消 | 确定 |", texts(prolong.getWindow().getDecorView()));
        prolong.findViewById(R.id.bt_sure).performClick();
        waitForToast("延期成功");
        // The remaining days go from 335 to 345, again counting the expiry day.
        waitForText(detail, "剩余 345 天 (至" + later + ")");
        assertEquals(later, one("userPackages", "id", "901").getString("expire"));
    }

    /** 过期 prolongs from today, a blank prolong only closes, 用完 and permanent cards can't be prolonged, and none at all is said. */
    @Test
    public void statusExpiryAndProlongRules() {
        MemberPackageDetailActivity detail = cardDetail("902", "13800000001");
        String shown = texts(detail);
        assertTrue(shown, shown.contains("保养套餐 | 过期 | 有效期： | 剩余 0 天 (至" + LocalDate.now().minusDays(6) + ") | 延期 | 套餐内容"
                + " | 服务 | 小保养工时 | 包含次数2 | 剩余数量2 | 商品 | 壳牌 喜力HX7 5W-40 | 包含次数2 | 剩余数量2 | 消费记录 |"));
        Dialog prolong = prolong(detail);
        // Confirming with no days typed only closes the dialog, and the settle and check below
        // prove the expiry is unchanged.
        prolong.findViewById(R.id.bt_sure).performClick();
        assertFalse(prolong.isShowing());
        settle();
        assertEquals(LocalDate.now().minusDays(6).toString(), one("userPackages", "id", "902").getString("expire"));

        prolong = prolong(detail);
        // For an expired card the dialog shows no base date.
        assertEquals("延长 | 天 | 到期时间： | 取消 | 确定 |", texts(prolong.getWindow().getDecorView()));
        ((EditText) prolong.findViewById(R.id.et_expire)).setText("5");
        // An expired card is prolonged from today, not from its old expiry: 5 days ends 4 days
        // from now. Counting from the old expiry would give 6 days ago + 5, which is already past.
        String expire = LocalDate.now().plusDays(4).toString();
        assertTrue(texts(prolong.getWindow().getDecorView()).contains("到期时间：" + expire));
        prolong.findViewById(R.id.bt_sure).performClick();
        waitForToast("延期成功");
        waitForText(detail, "剩余 5 天 (至" + expire + ")");
        // The new expiry turns the card's status from 过期 back to 有效.
        assertTrue(texts(detail).contains("保养套餐 | 有效 |"));

        detail = cardDetail("903", "13800000002");
        assertTrue(texts(detail).contains("限量体验卡 | 用完 | 有效期： | 永久有效 | 套餐内容"));
        // A used-up card cannot be prolonged.
        assertEquals(View.GONE, detail.findViewById(R.id.bt_moretime).getVisibility());
        // Even with status 0 and shown as 有效, the permanent card still hides 延期, so permanence
        // alone hides it.
        one("userPackages", "id", "903").put("status", "0");
        detail = cardDetail("903", "13800000002");
        assertTrue(texts(detail).contains("限量体验卡 | 有效 |"));
        assertEquals(View.GONE, detail.findViewById(R.id.bt_moretime).getVisibility());

        click(member("13800000004", "孙丽").get(), R.id.ll_pakage);
        next(MemberPackageActivity.class);
        waitForToast("没有套餐卡");
    }

    @Test
    public void billFromPackageItemsCarriesItsWorkerAndReservesTheCounts() {
        Dialog items = packageItems(true);
        // The dialog lists the wash item of card 901 with its 8 remaining uses.
        assertEquals("洗车年卡 | 服务 | 精致洗车 | 可用数量 8 | + | 取消 | 确定 |", texts(items.getWindow().getDecorView()));
        View wash = ((ListView) items.findViewById(R.id.lv)).getChildAt(0);
        wash.findViewById(R.id.bt_add).performClick();
        wash.findViewById(R.id.bt_add).performClick();
        items.findViewById(R.id.bt_sure).performClick();

        PackageBillPriviewActivity preview = next(PackageBillPriviewActivity.class);
        // Two washes at the package price of 20.00 each make the 40.00 service fee; 30.00 is the
        // original unit price.
        assertEquals("返回 | 套餐卡开单 | 服务 | 精致洗车 | ￥20.00 | ￥30.00 | X 2 | 选择施工员 | 服务费 ￥ 40.00 | 商品材料费 ￥ 0.00"
                + " | 合计：￥ | 40.00 | 确定 |", texts(preview));
        ListView lines = (ListView) preview.findViewById(R.id.lv);
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.tv_worker_add).performClick();
        ChooseWorkerActivity workers = next(ChooseWorkerActivity.class);
        settle();
        tap((ListView) workers.findViewById(R.id.lv_worker), "李师傅");
        // The chooser's result is handed to the preview by hand, so the preview receives it
        // through its normal result callback.
        shadowOf(preview).receiveResult(workers.getIntent(), shadowOf(workers).getResultCode(), shadowOf(workers).getResultIntent());
        waitForText(preview, "李师傅");
        assertTrue(texts(preview).contains("X 2 | 李师傅 | 选择施工员"));

        click(preview, R.id.bt_sure);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Original 2 × 30 = 60, package discount 20, and 40 to collect.
        assertEquals("确认订单 | 原价： | ￥60.00 | 优惠： | -￥20.00 | 应收： | ￥40.00 | 取消 | 开单 | 开单并收款 |",
                texts(confirm.getWindow().getDecorView()));
        // This button bills without collecting: the app returns to the main screen with status 0
        // and clears the pending car number.
        confirm.findViewById(R.id.bt_sure).performClick();
        waitForToast("开单成功");
        assertEquals(0, started(MainFragmentActivity.class).getIntExtra("status", -1));
        assertEquals("", BillManager.getInstance().carno);

        JSONObject order = latest("orders");
        assertEquals("2", order.getString("orderstype"));
        JSONObject line = order.getJSONArray("details").getJSONObject(0);
        // Amounts are in fen: 6000 original, 2000 off and 4000 owed. Paystatus 1 means the order
        // is still unpaid.
        assertEquals("101 鄂A 12345 6000 2000 4000 1", order.getString("userid") + " " + order.getString("carno") + " " + order.get("payprice")
                + " " + order.get("preferentialprice") + " " + order.get("arrearsprice") + " " + order.getString("paystatus"));
        assertEquals("精致洗车 2.0 李师傅 2", line.getString("itemname") + " " + line.get("num") + " " + line.getString("servicername")
                + " " + line.get("servicer"));
        JSONObject wash9011 = one("userPackageItems", "id", "9011");
        // Billing reserves the 2 washes straight away: 8 left becomes num 6, with usednum 2.
        assertEquals("6 2", wash9011.get("num") + " " + wash9011.get("usednum"));
    }

    /** 开单并收款 opens the package payment with the saved order; paying with the member's password uses the counts up. */
    @Test
    public void collectingAPackageBillTakesTheUsedCountsOffTheCard() {
        Dialog items = packageItems(true);
        View wash = ((ListView) items.findViewById(R.id.lv)).getChildAt(0);
        wash.findViewById(R.id.bt_add).performClick();
        items.findViewById(R.id.bt_sure).performClick();
        PackageBillPriviewActivity preview = next(PackageBillPriviewActivity.class);
        click(preview, R.id.bt_sure);
        // Chooses 开单并收款, which saves the order and moves on to payment.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_bill_gain).performClick();

        PackageOrderGainActivity gain = next(PackageOrderGainActivity.class);
        // The preview closes once the payment screen takes over.
        assertTrue(preview.isFinishing());
        // The same stored object is read again after payment, so the checks below depend on the
        // server updating orders in place.
        JSONObject order = latest("orders");
        assertEquals(order.getString("guid"), gain.getIntent().getStringExtra("id"));
        // One wash: 30.00 at the original price, 10.00 taken off by the card, and 20.00 left to
        // collect.
        assertEquals("返回 | 收款 (鄂A 12345) | 订单金额： | ￥30.00 | 套餐卡抵扣： | -￥10.00 | 共优惠： | -￥10.00 | 应收： | ￥20.00"
                + " | 支付方式： | 套餐卡 (洗车年卡) | 确认收款 |", texts(gain));
        click(gain, R.id.bt_sure);
        Dialog pay = ShadowDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.et_pwd)).setText("123456");
        pay.findViewById(R.id.bt_sure).performClick();
        waitForToast("成功");

        // After payment by password, paystatus is 0 and the payment type is 6.
        assertEquals("0 6", order.getString("paystatus") + " " + order.getString("paytype"));
        MemberPackageDetailActivity detail = cardDetail("901", "13800000001");
        String shown = texts(detail);
        // The card's remaining washes drop from 8 to 7, and the new order appears in its usage
        // log.
        assertTrue(shown, shown.contains("包含次数10 | 剩余数量7 | 消费记录 | 订单号： " + order.getString("salesno")));
        assertTrue(shown, shown.contains("| 精致洗车 | x 1 |"));
    }

    /** 取消 closes the sheet; counts stay between 0 and what is left; nothing chosen closes it; a member with no usable card is told. */
    @Test
    public void packageItemCountsAndEmptyChoices() {
        Dialog items = packageItems(false);
        items.findViewById(R.id.bt_cancle).performClick();
        assertFalse(items.isShowing());
        // The same dialog is shown again, so the rest of the test reuses it after the cancel.
        items.show();
        View wash = ((ListView) items.findViewById(R.id.lv)).getChildAt(0);
        // Nine taps stop at 8, the number of washes left.
        for (int i = 0; i < 9; i++) wash.findViewById(R.id.bt_add).performClick();
        assertEquals("8", text(wash.findViewById(R.id.tv_num_edit)));
        for (int i = 0; i < 8; i++) wash.findViewById(R.id.bt_minus).performClick();
        // At zero the minus button and the count are hidden rather than removed.
        assertEquals(View.INVISIBLE, wash.findViewById(R.id.bt_minus).getVisibility());
        assertEquals(View.INVISIBLE, wash.findViewById(R.id.tv_num_edit).getVisibility());
        items.findViewById(R.id.bt_sure).performClick();
        assertFalse(items.isShowing());
        assertEquals("没有选择", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Member 104 has no usable cards, so the card chooser only shows a toast.
        IntentFactory.goPackageUse("104");
        next(PackageUseActivity.class);
        waitForToast("没有套餐卡");
    }

    // --- helpers of this class

    private static StorePackageActivity storePackages() {
        // The home screen shows the package shortcut; the test waits for it before tapping.
        MainFragmentActivity main = open(MainFragmentActivity.class, new Intent(app(), MainFragmentActivity.class));
        waitForText(main, "套餐卡");
        shadowOf(app()).clearNextStartedActivities();
        tap(main, "套餐卡");
        StorePackageActivity list = next(StorePackageActivity.class);
        waitForText(list, "洗车年卡");
        return list;
    }

    private static ActivityController<MemberDetailActivity> member(String mobile, String name) {
        // Only the mobile number is set; the detail screen loads the rest of the member, and the
        // wait for the name proves it did.
        UserBean user = new UserBean();
        user.mobile = mobile;
        ActivityController<MemberDetailActivity> detail = Robolectric.buildActivity(MemberDetailActivity.class,
                new Intent(app(), MemberDetailActivity.class).putExtra("user", user)).setup();
        waitForText(detail.get(), name);
        // Clears the starts made while loading, so next() in the callers finds the screen their
        // click opens.
        shadowOf(app()).clearNextStartedActivities();
        return detail;
    }

    private static MemberPackageDetailActivity cardDetail(String id, String mobile) {
        shadowOf(app()).clearNextStartedActivities();
        IntentFactory.goPackageDetail(id, mobile);
        MemberPackageDetailActivity detail = next(MemberPackageDetailActivity.class);
        // Waits for the items heading and then settles, so that later-loading parts such as the
        // usage log are in place before texts are read.
        waitForText(detail, "套餐内容");
        settle();
        return detail;
    }

    private static Dialog prolong(MemberPackageDetailActivity detail) {
        // The prolong dialog is the newest dialog once 延期 is clicked.
        click(detail, R.id.bt_moretime);
        return ShadowDialog.getLatestDialog();
    }

    /** 王小明's usable cards, from his car's reception info (or straight from the card chooser), and the items of 洗车年卡. */
    private static Dialog packageItems(boolean fromReception) {
        // From reception: the car screen, then billing, then the package button. The other path
        // opens the card chooser for member 101 directly.
        if (fromReception) {
            CarDetailActivity car = open(CarDetailActivity.class, new Intent(app(), CarDetailActivity.class)
                    .putExtra("carNo", "鄂A 12345").putExtra("motorId", "201").putExtra("userid", "101"));
            // Waiting for the car's data to appear ensures the screen has loaded before its bill
            // button is used.
            waitForText(car, "35000");
            shadowOf(app()).clearNextStartedActivities();
            click(car, R.id.bt_bill);
            click(next(OrderInfoActivity.class), R.id.bt_package);
        } else {
            IntentFactory.goPackageUse("101");
        }
        PackageUseActivity cards = next(PackageUseActivity.class);
        waitForText(cards, "洗车年卡");
        assertEquals("返回 | 选择套餐卡 | 洗车年卡 | 剩余 335 天 (至" + LocalDate.now().plusDays(334) + ") | ￥200.00 |", texts(cards));
        tap(list(cards), "洗车年卡");
        // The items dialog arrives after a load, so the wait covers both its showing and its list
        // view being present.
        waitFor("items", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.lv) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Scans the table and returns the first row whose field, read as a string, equals value, or
     * null if none does.
     */
    private static JSONObject one(String table, String key, String value) {
        for (Object o : server.table(table)) {
            if (value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
        }
        return null;
    }

    private static JSONObject latest(String table) {
        // The last row of the table, which is the newest one the server added; an empty table
        // makes this throw.
        return (JSONObject) server.table(table).get(server.table(table).size() - 1);
    }

    /**
     * Reads a view's text, assuming the view is a TextView; any other kind of view makes the cast
     * fail.
     */
    private static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return text(activity.findViewById(id));
    }
}
