/*
 * Drives the store's coupon screens end to end against the fake server behind server.table,
 * reading results from the views' texts and from the server rows. The helpers couponList and
 * detail reach the list and a coupon's detail through the home shortcut, clearing earlier started
 * intents first so next finds the screen just opened. coupon and salesno look rows up in the
 * server tables, so a test can change the data before a screen loads and check what a screen's
 * action wrote. Every test logs in first, and toasts are reset before any wait whose text an
 * earlier step may already have shown.
 */
package com.cyrelor.store.coupon;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.AppTest;
import com.cyrelor.store.MainFragmentActivity;
import com.cyrelor.store.R;
import com.cyrelor.store.bean.JKCoupon;
import com.cyrelor.store.member.MemberDetailActivity;
import com.cyrelor.store.order.GainSuccessActivity;
import com.cyrelor.store.order.detail.OrderDetailFragmentActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 36-38: store coupons, a coupon's detail and its records, giving a coupon to a member. */
@Config(qualifiers = "h1200dp")
public class CouponsTest extends AppTest {

    /**
     * login() runs before every test, so no test opens a screen without it.
     */
    @Before
    public void logIn() {
        login();
    }


    @Test
    public void homeShortcutListsTheCouponsWithStateCountsAndTotals() {
        StoreCouponActivity list = couponList();
        // The header totals add up the rows: 领/赠总量 6 = 2+1+0+1+2 taken, and 使用总量 1 = 1+0+0+0+0
        // used. 限量50元券 reads 领完 because both of its 2 issued coupons are taken.
        assertEquals("返回 | 积客券 | 领/赠总量: 6张 | 使用总量: 1张"
                + " | 满100减10元 | 有效 | 发行  | 100 |   已领  | 2 |   已用  | 1"
                + " | 洗车立减5元 | 有效 | 发行  | 50 |   已领  | 1 |   已用  | 0"
                + " | 新客立减20元 | 停用 | 发行  | 20 |   已领  | 0 |   已用  | 0"
                + " | 国庆特惠30元 | 过期 | 发行  | 10 |   已领  | 1 |   已用  | 0"
                + " | 限量50元券 | 领完 | 发行  | 2 |   已领  | 2 |   已用  | 0 |", texts(list));
        // Tapping a row hands the detail screen the whole coupon as a serializable extra under
        // "data", checked here by its id.
        tap(list, "国庆特惠30元");
        assertEquals("1004", ((JKCoupon) started(StoreCouponDetailActivity.class).getSerializableExtra("data")).getId());
    }

    /** Stopped comes before all given out, all given out before the dates; a fixed window runs to the end of its last day. */
    @Test
    public void stateRulesAndAnEmptyList() {
        // 新客立减20元 now has as many taken as issued, yet it must still read 停用: stopped outranks all
        // given out.
        coupon("1003").put("sentCount", 20);
        // 限量50元券 ended yesterday but stays 领完: all given out outranks the dates.
        coupon("1005").put("end", LocalDate.now().minusDays(1).toString());
        // A coupon ending today still reads 有效, since the window runs to the end of its last day.
        coupon("1001").put("end", LocalDate.now().toString());
        // 洗车立减5元 keeps 有效 with an end long past; its detail shows a window counted from the day a
        // coupon is taken, so this end does not decide its state.
        coupon("1002").put("end", "2000-01-01");
        StoreCouponActivity list = couponList();
        String shown = texts(list);
        for (String row : new String[]{"满100减10元 | 有效", "洗车立减5元 | 有效", "新客立减20元 | 停用", "限量50元券 | 领完"}) {
            assertTrue(shown, shown.contains(row));
        }

        // Empties the coupon table and resets toasts, so the wait below can only pass on the
        // empty-list toast of this new screen.
        server.table("coupons").clear();
        ShadowToast.reset();
        open(StoreCouponActivity.class, new Intent(app(), StoreCouponActivity.class));
        waitForToast("没有积客券");
    }

    @Test
    public void detailShowsEveryFieldTheQrCodeAndShares() throws Exception {
        StoreCouponDetailActivity detail = detail("满100减10元");
        // 满100减10元's claim and use windows both run from ten days ago to twenty days ahead, so one
        // pair of dates fills both.
        String from = LocalDate.now().minusDays(10).toString(), to = LocalDate.now().plusDays(20).toString();
        assertEquals("返回 | 鄂城汽车服务中心 | 满100减10元 | 面额（元）： | 10 | 发行量： | 100 | 每人限领2张 | 满100.00元可用"
                + " | 与小额优惠同用： | 可以 | 全场通用 | 领取期限： | " + from + " 至 " + to + " | 使用期限： | " + from + " 至 " + to
                + " | 可用时段： | 周一、周二、周三、周四、周五、周六、周日 | 使用说明： | 全场通用，每单限用一张 | 启用 | 增发 | 二维码 | 分享 | 领用记录 |",
                texts(detail));
        // A checked cb_status means the coupon is enabled, which is status 1 on the server, as the
        // next test shows.
        assertTrue(((CheckBox) detail.findViewById(R.id.cb_status)).isChecked());

        // The QR code and the share text must both carry this link, built from the server's base
        // URL and the coupon id.
        String url = server.url() + "/app/coupon?id=1001";
        click(detail, R.id.bt_qr);
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        // Takes the QR image from the dialog's ImageView and copies its pixels into an ARGB int
        // array, row by row, with stride w.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        // ZXing turns the pixels into luminance, binarizes them and decodes; PURE_BARCODE tells
        // the reader the image holds only the code.
        BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals(url, new QRCodeReader().decode(read, Map.of(DecodeHintType.PURE_BARCODE, true)).getText());

        // Sharing goes through a chooser whose wrapped ACTION_SEND intent carries the name, the
        // store name and the link on three lines.
        click(detail, R.id.bt_share);
        Intent send = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("满100减10元\n鄂城汽车服务中心\n" + url, send.getStringExtra(Intent.EXTRA_TEXT));

        // Drops the intents started so far, so the lookup of the next started screen finds the
        // second detail and not the first.
        shadowOf(app()).clearNextStartedActivities();
        detail = detail("洗车立减5元");
        String shown = texts(detail);
        // This coupon is worth 5, allows one per person, needs no minimum spend, can't be combined
        // with other offers and applies only to washing and beauty. Its windows count from the day
        // taken, and it runs Monday to Friday.
        assertTrue(shown, shown.contains("洗车立减5元 | 面额（元）： | 5 | 发行量： | 50 | 每人限领1张 | 满0.00元可用 | 与小额优惠同用： | 不可"
                + " | 仅限洗车美容可用 | 领取期限： | 领取后30天有效 | 使用期限： | 领取后30天有效 | 可用时段： | 周一、周二、周三、周四、周五、 |"));
    }

    @Test
    public void enablingOrDisablingWaitsForTheConfirmAndTheServer() {
        StoreCouponDetailActivity detail = detail("满100减10元");
        CheckBox box = (CheckBox) detail.findViewById(R.id.cb_status);
        box.performClick();
        // Tapping the box first asks for a confirm; the box must not change before the confirm is
        // answered.
        assertEquals("确定停用？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Cancelling leaves both the box and the server's status at 1, so nothing is sent.
        answer("取消", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(box.isChecked());
        assertEquals(1, coupon("1001").getIntValue("status"));

        box.performClick();
        answer("确定", DialogInterface.BUTTON_POSITIVE);
        // Only after the server answers does the box turn off and the status become 0.
        waitForToast("停用成功");
        assertFalse(box.isChecked());
        assertEquals(0, coupon("1001").getIntValue("status"));

        box.performClick();
        assertEquals("确定启用？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer("确定", DialogInterface.BUTTON_POSITIVE);
        waitForToast("启用成功");
        assertTrue(box.isChecked());
        assertEquals(1, coupon("1001").getIntValue("status"));

        // With the row removed the next request fails, and the box must stay at its last accepted
        // state (checked) rather than show the refused change.
        server.table("coupons").remove(coupon("1001"));
        box.performClick();
        answer("确定", DialogInterface.BUTTON_POSITIVE);
        waitForToast("积客券不存在");
        assertTrue(box.isChecked());
    }

    @Test
    public void issuingMoreNeedsAPositiveNumberAndAddsToTheTotal() {
        StoreCouponDetailActivity detail = detail("满100减10元");
        click(detail, R.id.bt_edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Empty, zero, negative and a number beyond int range (9999999999 > 2147483647) must all
        // get the same toast, with the dialog kept open. The reset in each round makes sure every
        // toast checked is new.
        for (String num : new String[]{"", "0", "-5", "9999999999"}) {
            ShadowToast.reset();
            ((TextView) dialog.findViewById(R.id.et_num)).setText(num);
            dialog.findViewById(R.id.bt_sure).performClick();
            assertEquals(num, "请填写新增数量", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        ((TextView) dialog.findViewById(R.id.et_num)).setText("20");
        dialog.findViewById(R.id.bt_sure).performClick();
        assertFalse(dialog.isShowing());
        waitForToast("发行数量新增成功");
        assertEquals("120", ((TextView) detail.findViewById(R.id.tv_num)).getText().toString());
        assertEquals(120, coupon("1001").getIntValue("num"));

        // Clears the earlier success toast so the second wait can't pass on it. Adding 10 more
        // gives 130, which shows that each issue adds to the current total rather than to the
        // first one.
        ShadowToast.reset();
        click(detail, R.id.bt_edit);
        dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_num)).setText("10");
        dialog.findViewById(R.id.bt_sure).performClick();
        waitForToast("发行数量新增成功");
        assertEquals("130", ((TextView) detail.findViewById(R.id.tv_num)).getText().toString());
        assertEquals(130, coupon("1001").getIntValue("num"));
    }

    @Test
    public void recordsFilterByStatusAndWayAndOpenTheOrder() {
        // Records come newest first: 李芳's, used four days ago in an order, sits above 王小明's,
        // claimed five days ago and still valid. The used row shows the order's salesno, looked up
        // from the orders table.
        click(detail("满100减10元"), R.id.bt_record);
        CouponRecordActivity records = next(CouponRecordActivity.class);
        waitForText(records, "王小明");
        String day = LocalDate.now().minusDays(4).toString();
        assertEquals("返回 | 领用记录 | 状态 | 来源 | 李芳 | 138 0000 0002 | 已用 | 开单赠送 | " + day + " | 订单编号： " + salesno("3003")
                + " | 王小明 | 138 0000 0001 | 有效 | 会员领取 | " + LocalDate.now().minusDays(5) + " | 到期时间: " + LocalDate.now().plusDays(20) + " |",
                texts(records));

        // Picking 已用 hides 王小明's valid record and keeps 李芳's used one.
        pick(records, R.id.rb_status, "已用");
        waitFor("used only", () -> !texts(records).contains("王小明"));
        assertTrue(texts(records).contains("李芳"));
        // Picking a way clears the status filter: 王小明's valid record returns and the status header
        // reads 状态 again.
        pick(records, R.id.rb_way, "会员领取");
        waitFor("claimed only", () -> texts(records).contains("王小明") && !texts(records).contains("李芳"));
        assertTrue(texts(records).startsWith("返回 | 领用记录 | 状态 | 会员领取 |"));
        // A status pick likewise resets the way header to 来源; with no expired record, the list
        // shows a no-data toast and empties.
        pick(records, R.id.rb_status, "过期");
        waitForToast("没有数据");
        assertTrue(texts(records).startsWith("返回 | 领用记录 | 过期 | 来源 |"));
        assertFalse(texts(records).contains("王小明"));

        pick(records, R.id.rb_status, "全部");
        waitForText(records, "订单编号");
        // Tapping the order number opens the order by its guid 3003, not by the salesno shown.
        tap(records, "订单编号： " + salesno("3003"));
        Intent order = started(OrderDetailFragmentActivity.class);
        assertEquals("3003", order.getStringExtra("id"));
    }

    @Test
    public void recordsLoadPageByPage() {
        // Adds 12 expired, member-claimed records of coupon 1001 for member 104; with the coupon's
        // 2 existing records there are 14 in all.
        for (int i = 0; i < 12; i++) {
            JSONObject uc = new JSONObject();
            uc.put("id", 2100 + i);
            uc.put("couponid", 1001);
            uc.put("userid", 104);
            uc.put("start", "2000-01-01");
            uc.put("end", "2000-01-31");
            uc.put("way", "0");
            uc.put("createDate", "2000-01-01 10:00:00");
            uc.put("storeid", 1);
            server.table("userCoupons").add(uc);
        }
        CouponRecordActivity records = open(CouponRecordActivity.class,
                new Intent(app(), CouponRecordActivity.class).putExtra("id", "1001"));
        // Pages hold 10 rows: the first load shows 10, and dragging up at the bottom loads the
        // other 4.
        waitFor("page 1", () -> list(records).getAdapter() != null && list(records).getAdapter().getCount() == 10);
        drag(list(records), -400);
        waitFor("page 2", () -> list(records).getAdapter().getCount() == 14);
        // A way of "0" shows as 会员领取, and the window long past shows as 过期.
        assertTrue(texts(records).contains("孙丽 | 138 0000 0004 | 过期 | 会员领取"));
        ShadowToast.reset();
        // A third drag finds nothing more and leaves 14; the reset before it means only the
        // end-of-list toast can pass the wait.
        drag(list(records), -400);
        waitForToast("没有更多数据");
        assertEquals(14, list(records).getAdapter().getCount());
    }

    /** After payment, member 104 may take two coupons; giving one makes it the member's. */
    @Test
    public void paymentSuccessGivesACouponToTheMember() {
        // The payment success screen for member 104 shows a count of the two coupons this member
        // may take.
        GainSuccessActivity success = open(GainSuccessActivity.class,
                new Intent(app(), GainSuccessActivity.class).putExtra("userid", "104"));
        waitForText(success, "积客券 (2)");
        click(success, R.id.ll_coupon_many);
        CouponGiveActivity give = next(CouponGiveActivity.class);
        waitForText(give, "洗车立减5元");
        String shown = texts(give);
        assertTrue(shown, shown.contains("￥10.00 | 满￥100.00 可用 | 满100减10元 | 鄂城汽车服务中心 | 有效期："));
        assertTrue(shown, shown.contains("￥5.00 | 可用 | 洗车立减5元 | 鄂城汽车服务中心 | 领取后30天有效 | 不与其他优惠同享"));

        // With no coupon chosen, forward must do nothing: after the main looper's pending work
        // runs there is no toast and the screen stays open.
        ShadowToast.reset();
        click(give, R.id.button_forward);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(give.isFinishing());
        // Choosing 洗车立减5元 and then going forward gives it and closes the screen.
        tap(give, "洗车立减5元");
        click(give, R.id.button_forward);
        waitForToast("赠送成功");
        assertTrue(give.isFinishing());

        // The loop keeps the last userCoupons row of member 104.
        JSONObject taken = null;
        for (Object o : server.table("userCoupons")) {
            if (((JSONObject) o).getIntValue("userid") == 104) taken = (JSONObject) o;
        }
        // The new row is coupon 1002, given with way 1 (shown as 开单赠送), and it ends 29 days ahead:
        // a 30-day window counts today as its first day.
        assertEquals("1002 1 " + LocalDate.now().plusDays(29), taken.get("couponid") + " " + taken.get("way") + " " + taken.get("end"));
        // The coupon's taken count goes from 1 to 2.
        assertTrue(texts(couponList()).contains("洗车立减5元 | 有效 | 发行  | 50 |   已领  | 2"));
        CouponRecordActivity records = open(CouponRecordActivity.class,
                new Intent(app(), CouponRecordActivity.class).putExtra("id", "1002"));
        waitForText(records, "孙丽 | 138 0000 0004 | 有效 | 开单赠送");
        // The member's own coupon sheet must list the new coupon too.
        click(memberDetail("孙丽"), R.id.ll_ticket);
        waitFor("the member's coupon sheet", () -> {
            Dialog sheet = ShadowDialog.getLatestDialog();
            return sheet != null && sheet.isShowing() && find(sheet.getWindow().getDecorView(), "洗车立减5元") != null;
        });
    }

    /** Member 101 holds one of two 满100减10元 and the only 洗车立减5元 it may take. */
    @Test
    public void aMemberGetsNoMoreThanThePerUserLimit() {
        // The give list leaves out 洗车立减5元 (limit 1, already held) and offers 满100减10元 (limit 2,
        // one held).
        click(memberDetail("王小明"), R.id.bt_ticket);
        CouponGiveActivity give = next(CouponGiveActivity.class);
        waitForText(give, "满100减10元");
        assertFalse(texts(give).contains("洗车立减5元"));
        tap(give, "满100减10元");
        click(give, R.id.button_forward);
        waitForToast("赠送成功");
        // Giving it raises the coupon's taken count from 2 to 3.
        assertEquals(3, coupon("1001").getIntValue("sentCount"));

        ShadowToast.reset();
        // 王小明 now holds both coupons up to their limits, so the give screen finds nothing to
        // offer.
        open(CouponGiveActivity.class, new Intent(app(), CouponGiveActivity.class).putExtra("id", "101"));
        waitForToast("没有优惠券");
    }

    // --- helpers of this class

    private static StoreCouponActivity couponList() {
        // Opens home and waits for the 积客券 shortcut, then clears started intents so next returns
        // the list that this tap starts.
        MainFragmentActivity main = open(MainFragmentActivity.class, new Intent(app(), MainFragmentActivity.class));
        waitForText(main, "积客券");
        shadowOf(app()).clearNextStartedActivities();
        tap(main, "积客券");
        StoreCouponActivity list = next(StoreCouponActivity.class);
        // Waits for the header totals, so callers get a loaded list.
        waitForText(list, "领/赠总量");
        return list;
    }

    /**
     * Reaches the detail from the list, so every detail test passes through the same loaded list.
     */
    private static StoreCouponDetailActivity detail(String name) {
        StoreCouponActivity list = couponList();
        tap(list, name);
        return next(StoreCouponDetailActivity.class);
    }

    private static MemberDetailActivity memberDetail(String name) {
        // Goes through the members tab; clearing started intents before the tap keeps next from
        // returning an older screen.
        MainFragmentActivity main = open(MainFragmentActivity.class, new Intent(app(), MainFragmentActivity.class));
        click(main, R.id.rb_user);
        waitForText(main, name);
        shadowOf(app()).clearNextStartedActivities();
        tap(main, name);
        MemberDetailActivity member = next(MemberDetailActivity.class);
        waitForText(member, name);
        return member;
    }

    /** Opens a filter's popup and taps a choice. */
    private static void pick(CouponRecordActivity records, int filter, String choice) {
        // Takes the latest popup shown after the click; its rows may fill in later, hence the
        // wait.
        click(records, filter);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // The click then goes to the text's parent, the row view, rather than to the text itself.
        waitFor("popup row " + choice, () -> find(popup.getContentView(), choice) != null);
        ((View) find(popup.getContentView(), choice).getParent()).performClick();
    }

    /**
     * Linear search that reads each id as a string, so a numeric id in the row still matches
     * "1001"; returns null when no row has it.
     */
    private static JSONObject coupon(String id) {
        for (Object o : server.table("coupons")) {
            if (id.equals(((JSONObject) o).getString("id"))) return (JSONObject) o;
        }
        return null;
    }

    /**
     * Returns the salesno of the order whose guid matches, or null when there is none.
     */
    private static String salesno(String guid) {
        for (Object o : server.table("orders")) {
            if (guid.equals(((JSONObject) o).getString("guid"))) return ((JSONObject) o).getString("salesno");
        }
        return null;
    }
}
