/*
 * Drives the members tab and the screens reached from it, reading results from view texts, toasts
 * and the server's members, cars and alerts rows. Every test starts on the members tab. The helper
 * detail walks from a list row to the member's detail, and info goes on to the info screen,
 * wrapped in an ActivityController so a test can hand it the intent an edit screen starts and
 * watch it reload. Screens that ask for a code take it from server.lastCode; fill types a password
 * form, and member and alert look up the rows a screen changed.
 */
package com.cyrelor.store.member;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.AppTest;
import com.cyrelor.store.MainFragmentActivity;
import com.cyrelor.store.R;
import com.cyrelor.store.bean.UserBean;
import com.cyrelor.store.my.AlertActivity;
import com.cyrelor.store.my.MsgSwitchActivity;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Semaphore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 22-29: the members tab, adding a member, detail, info, pay password, alerts and their switches. */
@Config(qualifiers = "h1200dp")
public class MembersTest extends AppTest {

    /**
     * The main screen, set to its members tab before each test.
     */
    private MainFragmentActivity main;

    @Before
    public void openMembersTab() {
        main = membersTab();
    }


    @Test
    public void listsAndSearchesMembersAndOpensTheDetail() {
        String list = texts(main);
        // List rows space the phone out as 3-4-4 and list each car plate, followed by the balance.
        assertTrue(list, list.contains("王小明 | 金卡会员 | 138 0000 0001 | 鄂A 12345 | 鄂A 67890  | ￥176.00"));
        assertTrue(list, list.contains("孙丽 | 普通会员 | 138 0000 0004 | ￥0.00"));
        assertTrue(list, list.contains("4位会员 | 4辆车"));

        // Search matches plates without the province sign or the space, names, and parts of
        // phones; its rows show the phone unspaced, and the total bar hides.
        search("A67890");
        waitFor("one row", () -> !texts(main).contains("孙丽"));
        assertTrue(texts(main).contains("王小明 | 金卡会员 | 13800000001 | 鄂A 12345 | 鄂A 67890"));
        assertEquals(View.GONE, main.findViewById(R.id.ll_ll_total).getVisibility());
        search("李");
        waitFor("by name", () -> texts(main).contains("李芳") && !texts(main).contains("王小明"));
        search("0003");
        waitFor("by phone", () -> texts(main).contains("赵强") && !texts(main).contains("李芳"));
        search("无此会员");
        waitForToast("没有数据");
        assertFalse(texts(main).contains("赵强"));
        // Clearing the field without pressing search brings back the whole list and the total bar.
        type(main, R.id.cet_search, "");
        waitForText(main, "王小明");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_ll_total).getVisibility());

        tap(main, "王小明");
        // The row hands the detail screen the member as a serializable UserBean, with guid 101.
        UserBean user = (UserBean) started(MemberDetailActivity.class).getSerializableExtra("user");
        assertEquals("101", user.guid);
    }

    @Test
    public void pullRefreshesAndScrollingLoadsTheNextPage() {
        // Adds 8 members whose guid is the mobile from index 7 on (13911111110 gives 1110), all
        // registered far in the future.
        for (int i = 10; i < 18; i++) addMember("会员" + i, "139111111" + i);
        // Pulling down refreshes the count to 4 + 8 = 12, though only the first 10 rows load;
        // dragging up then loads the last 2, ending with 李芳 at index 11.
        drag(main.findViewById(R.id.plv), 400);
        waitForText(main, "12位会员");
        assertEquals(10, list(main).getAdapter().getCount());
        drag(list(main), -400);
        waitFor("page 2", () -> list(main).getAdapter().getCount() == 12);
        assertEquals("李芳", ((UserBean) list(main).getAdapter().getItem(11)).realname);
    }

    @Test
    public void addsAMemberAfterTheCodeSentToThePhone() {
        tap(main, "新增会员");
        MemberVerifyActivity verify = next(MemberVerifyActivity.class);
        type(verify, R.id.et_phone, "13912345678");
        click(verify, R.id.bt_get_validatecode);
        waitForToast("验证码已发送");
        // After a code is sent the button counts down, and the code typed is the one the server
        // last sent to this phone.
        waitFor("countdown", () -> ((TextView) verify.findViewById(R.id.bt_get_validatecode)).getText().toString().endsWith("秒后再试"));
        type(verify, R.id.et_validatecode, server.lastCode("13912345678"));
        click(verify, R.id.bt_sure);
        waitForToast("验证成功");

        MemberInfoAddActivity add = next(MemberInfoAddActivity.class);
        type(add, R.id.et_name, "周杰");
        // Choosing rb_woman stores gender "0"; a later test shows that an untouched choice stores
        // "1".
        click(add, R.id.rb_woman);
        type(add, R.id.et_company, "汉口银行");
        type(add, R.id.et_msg, "新客");
        click(add, R.id.bt_save);
        waitForToast("添加成功");
        JSONObject m = member("13912345678");
        assertEquals("周杰 0 汉口银行 新客", m.get("realname") + " " + m.get("gender") + " " + m.get("companyname") + " " + m.get("remark"));
        // After saving, the dialog offers to add a car now, which opens the car screen in mode 1
        // for the new member's guid.
        answer("现在添加", DialogInterface.BUTTON_POSITIVE);
        Intent car = started(com.cyrelor.store.car.CarInfoActivity.class);
        assertEquals(1, car.getIntExtra("type", 0));
        assertEquals(m.getString("guid"), car.getStringExtra("id"));
    }

    /** Utils.isMobileNumber: 11 digits starting with 1; Utils.isValidCode: 4 to 6 digits. */
    @Test
    public void addingRefusesBadPhonesCodesMembersAndAnEmptyName() {
        MemberVerifyActivity verify = open(MemberVerifyActivity.class, new Intent(app(), MemberVerifyActivity.class));
        // Each phone breaks the rule above: empty, 10 digits, 12 digits, not starting with 1, or
        // containing a letter.
        for (String phone : new String[]{"", "1391234567", "139123456789", "23912345678", "1391234567a"}) {
            ShadowToast.reset();
            type(verify, R.id.et_phone, phone);
            click(verify, R.id.bt_get_validatecode);
            assertEquals(phone, "请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        }
        // An existing member's phone is refused by the server, and no code is sent.
        type(verify, R.id.et_phone, "13800000001");
        click(verify, R.id.bt_get_validatecode);
        waitForToast("该手机号已是会员");
        assertNull(server.lastCode("13800000001"));

        type(verify, R.id.et_phone, "13912345679");
        click(verify, R.id.bt_get_validatecode);
        waitForToast("验证码已发送");
        // Codes of the wrong form are refused on the screen, with no request.
        for (String code : new String[]{"", "123", "1234567", "12a4"}) {
            ShadowToast.reset();
            type(verify, R.id.et_validatecode, code);
            click(verify, R.id.bt_sure);
            assertEquals(code, "请输入验证码", ShadowToast.getTextOfLatestToast());
        }
        String sent = server.lastCode("13912345679");
        // Codes of the right form but the wrong value go to the server; the ternary picks a second
        // one that never equals the sent code.
        for (String code : new String[]{"1234", sent.equals("123456") ? "654321" : "123456"}) {
            ShadowToast.reset();
            type(verify, R.id.et_validatecode, code);
            click(verify, R.id.bt_sure);
            waitForToast("验证码错误");
        }
        type(verify, R.id.et_validatecode, sent);
        click(verify, R.id.bt_sure);
        waitForToast("验证成功");

        MemberInfoAddActivity add = next(MemberInfoAddActivity.class);
        // An empty name is refused at once, so no wait is needed.
        click(add, R.id.bt_save);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_name, "吴刚");
        click(add, R.id.bt_save);
        waitForToast("添加成功");
        assertEquals("1", member("13912345679").get("gender"));
        // Declining to add a car now returns to the main screen.
        answer("以后添加", DialogInterface.BUTTON_NEGATIVE);
        started(MainFragmentActivity.class);
    }

    @Test
    public void detailShowsTheMemberAndItsButtonsOpenTheirScreens() {
        MemberDetailActivity detail = detail("王小明");
        String shown = texts(detail);
        assertTrue(shown, shown.contains("王小明 | 金卡会员 | 138 0000 0001 | > | 500.00 | 储值卡余额 | 2 | 套餐卡 | 1 | 积客券"));
        assertTrue(shown, shown.contains("鄂A 12345 | 2 | 鄂A 67890 | 充值"));

        // Each started call takes the intent that the click before it launched; most carry guid
        // 101, under "id" or "userid" depending on the screen.
        click(detail, R.id.bt_call);
        assertEquals("tel:13800000001", started(Intent.ACTION_DIAL).getDataString());
        click(detail, R.id.bt_sms);
        assertEquals("smsto:13800000001", started(Intent.ACTION_SENDTO).getDataString());
        click(detail, R.id.bt_add_car);
        assertEquals("101", started(com.cyrelor.store.car.CarInfoActivity.class).getStringExtra("id"));
        click(detail, R.id.bt_recharge);
        started(com.cyrelor.store.cards.balancecard.ChargeBalanceActivity.class);
        click(detail, R.id.bt_package);
        assertEquals("101", started(com.cyrelor.store.cards.packagecard.StorePackageActivity.class).getStringExtra("userid"));
        click(detail, R.id.bt_ticket);
        assertEquals("101", started(com.cyrelor.store.coupon.CouponGiveActivity.class).getStringExtra("id"));
        click(detail, R.id.ll_item);
        started(MemberInfoActivity.class);
        click(detail, R.id.ll_recharge);
        assertEquals("101", started(com.cyrelor.store.cards.balancecard.BalanceDetailActivity.class).getStringExtra("id"));
        click(detail, R.id.ll_pakage);
        assertEquals("101", started(com.cyrelor.store.cards.packagecard.MemberPackageActivity.class).getStringExtra("id"));
        tap(detail, "鄂A 67890");
        Intent car = started(com.cyrelor.store.car.CarDetailActivity.class);
        // The car row passes its plate, motor id and owner.
        assertEquals("鄂A 67890 202 101", car.getStringExtra("carNo") + " " + car.getStringExtra("motorId") + " " + car.getStringExtra("userid"));

        click(detail, R.id.ll_ticket);
        waitFor("the coupon sheet", () -> {
            Dialog sheet = ShadowDialog.getLatestDialog();
            return sheet != null && sheet.isShowing() && find(sheet.getWindow().getDecorView(), "满100减10元") != null;
        });
    }

    /** A reload drops the rows of cars gone; the info page that from=1 asks for opens once, not on each return. */
    @Test
    public void detailReloadsDropGoneCarsAndOpenTheAskedInfoPageOnce() {
        tap(main, "王小明");
        // Rebuilds the detail from the started intent as a controller, so the test can send it a
        // new intent and run its lifecycle.
        ActivityController<MemberDetailActivity> detail = Robolectric.buildActivity(MemberDetailActivity.class,
                started(MemberDetailActivity.class)).setup();
        waitForText(detail.get(), "鄂A 67890");
        // Deletes the member's cars on the server; their rows key the owner as userId.
        server.table("cars").removeIf(c -> "101".equals(((JSONObject) c).getString("userId")));
        // A new intent with from=1 both opens the info page and reloads the detail, which drops
        // the car rows.
        detail.newIntent(new Intent().putExtra("from", "1"));
        started(MemberInfoActivity.class);
        waitFor("no cars", () -> !texts(detail.get()).contains("鄂A"));
        // Leaving and returning must not open the info page again; settle lets any reload finish
        // before the test checks that nothing was started.
        detail.pause().stop().restart().start().resume();
        settle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aMemberWithoutCouponsSaysSo() {
        MemberDetailActivity detail = detail("孙丽");
        click(detail, R.id.ll_ticket);
        waitForToast("没有优惠券");
    }

    @Test
    public void editsOneFieldAtATime() {
        ActivityController<MemberInfoActivity> info = info("王小明");
        assertTrue(texts(info.get()).contains("王小明 | 性别： | 男 | 手机： | 138 0000 0001 | 会员等级： | 金卡会员 | 单位： | 光谷科技 | 备注： | 老客户"));
        // Tapping the phone dials it.
        click(info.get(), R.id.et_phone);
        assertEquals("tel:13800000001", started(Intent.ACTION_DIAL).getDataString());

        click(info.get(), R.id.ll_name);
        MemberInfoUpdateActivity name = next(MemberInfoUpdateActivity.class);
        // An empty name is refused at once with a toast.
        type(name, R.id.et_name, "");
        click(name, R.id.button_forward);
        assertEquals("修改不能为空", ShadowToast.getTextOfLatestToast());
        type(name, R.id.et_name, "王大明");
        click(name, R.id.button_forward);
        waitForToast("修改成功");
        // The edit screen starts the info screen again; feeding that intent to the controller
        // makes the info screen reload and show the new value.
        info.newIntent(started(MemberInfoActivity.class));
        waitForText(info.get(), "王大明");

        click(info.get(), R.id.ll_gender);
        MemberInfoUpdateActivity gender = next(MemberInfoUpdateActivity.class);
        click(gender, R.id.rb_woman);
        ShadowToast.reset(); // the name's 修改成功 is still the latest toast
        click(gender, R.id.button_forward);
        waitForToast("修改成功");
        info.newIntent(started(MemberInfoActivity.class));
        waitForText(info.get(), "女");

        // The grades load from the server. Going forward with none picked is refused at once, so
        // the latest toast is that refusal and the success wait after it needs no reset.
        click(info.get(), R.id.ll_class);
        MemberInfoUpdateActivity grade = next(MemberInfoUpdateActivity.class);
        waitForText(grade, "钻石会员");
        click(grade, R.id.button_forward);
        assertEquals("请选择会员等级", ShadowToast.getTextOfLatestToast());
        tap(grade, "钻石会员");
        click(grade, R.id.button_forward);
        waitForToast("修改成功");
        info.newIntent(started(MemberInfoActivity.class));
        waitForText(info.get(), "钻石会员");
        JSONObject m = member("13800000001");
        // The stored values are the new name, gender "0" for woman, grade 4 for 钻石会员, and the
        // company untouched.
        assertEquals("王大明 0 4 光谷科技", m.get("realname") + " " + m.get("gender") + " " + m.get("grade") + " " + m.get("companyname"));
    }

    /** No stored gender shows 男, and saving it untouched stores 男. */
    @Test
    public void anUntouchedGenderIsSavedAsTheMaleShown() {
        // Removes gender, so the edit screen starts with nothing stored.
        member("13800000003").remove("gender");
        click(info("赵强").get(), R.id.ll_gender);
        click(next(MemberInfoUpdateActivity.class), R.id.button_forward);
        waitForToast("修改成功");
        assertEquals("1", member("13800000003").get("gender"));
    }

    @Test
    public void changesThePayPasswordWhenTheOldOneMatches() {
        ActivityController<MemberInfoActivity> info = info("李芳");
        click(info.get(), R.id.ll_pwd);
        MemberPwdChangeActivity change = next(MemberPwdChangeActivity.class);
        // Each row holds old, new, repeat and the expected toast. The checks run in that order and
        // stop at the first empty or mismatched field, and fill types only the first three values.
        String[][] steps = {{"", "", "", "请输入原密码"}, {"654321", "", "", "请输入新密码"},
                {"654321", "222222", "", "请再次输入新密码"}, {"654321", "222222", "222223", "新密码不一致"}};
        for (String[] s : steps) {
            fill(change, s);
            click(change, R.id.bt_sure);
            assertEquals(s[3], ShadowToast.getTextOfLatestToast());
        }
        // A wrong old password is refused by the server, and the stored one stays.
        fill(change, "123456", "222222", "222222");
        click(change, R.id.bt_sure);
        waitForToast("原支付密码错误");
        assertEquals("654321", member("13800000002").get("paypwd"));
        fill(change, "654321", "222222", "222222");
        click(change, R.id.bt_sure);
        waitForToast("支付密码修改成功");
        assertTrue(change.isFinishing());
        assertEquals("222222", member("13800000002").get("paypwd"));
    }

    @Test
    public void resetsAForgottenPayPasswordWithTheCodeSent() {
        ActivityController<MemberInfoActivity> info = info("赵强");
        click(info.get(), R.id.ll_pwd);
        MemberPwdChangeActivity change = next(MemberPwdChangeActivity.class);
        // 忘记密码 closes the change screen and opens the reset screen with the member's phone filled
        // in and locked.
        click(change, R.id.bt_forget_pwd);
        assertTrue(change.isFinishing());
        MemberPwdForgetActivity forget = next(MemberPwdForgetActivity.class);
        EditText phone = (EditText) forget.findViewById(R.id.et_phone);
        assertEquals("13800000003", phone.getText().toString());
        assertFalse(phone.isEnabled());

        click(forget, R.id.bt_get_validatecode);
        waitForToast("验证码已发送");
        String code = server.lastCode("13800000003");
        // The reset screen refuses a malformed code with 请输入正确验证码, a different text from the add
        // screen's message.
        String[][] steps = {{"12a4", "", "", "请输入正确验证码"}, {code, "", "", "请输入新密码"},
                {code, "333333", "", "请再次输入新密码"}, {code, "333333", "333334", "新密码不一致"}};
        for (String[] s : steps) {
            fill(forget, s);
            click(forget, R.id.bt_sure);
            assertEquals(s[3], ShadowToast.getTextOfLatestToast());
        }
        // A code that differs from the one sent is refused by the server.
        fill(forget, code.equals("123456") ? "654321" : "123456", "333333", "333333");
        click(forget, R.id.bt_sure);
        waitForToast("验证码错误");
        fill(forget, code, "333333", "333333");
        click(forget, R.id.bt_sure);
        waitForToast("支付密码修改成功");
        assertTrue(forget.isFinishing());
        assertEquals("333333", member("13800000003").get("paypwd"));
    }

    /** The phone comes from the caller (also GainDialog's 忘记密码); one that fails isMobileNumber gets no code. */
    @Test
    public void aResetWithoutAValidPhoneSendsNoCode() {
        // Starts the reset screen directly, with an empty mobile extra for member 103.
        Intent intent = new Intent(app(), MemberPwdForgetActivity.class).putExtra("id", "103").putExtra("mobile", "");
        MemberPwdForgetActivity forget = open(MemberPwdForgetActivity.class, intent);
        click(forget, R.id.bt_get_validatecode);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
    }

    /** The code screens' countdown task is static: a screen left lets go of it, and a code sent after starts nothing. */
    @Test
    public void codeScreensLeftKeepNoCountdownTask() throws Exception {
        // Starts a countdown on the verify screen and then destroys that screen, which must
        // release its task.
        ActivityController<MemberVerifyActivity> verify = Robolectric.buildActivity(MemberVerifyActivity.class,
                new Intent(app(), MemberVerifyActivity.class)).setup();
        type(verify.get(), R.id.et_phone, "13912345678");
        click(verify.get(), R.id.bt_get_validatecode);
        waitForToast("验证码已发送");
        verify.pause().stop().destroy();
        Semaphore replies = new Semaphore(0);
        // Holds every OkGo request until permits are released, so the reset screen's code request
        // is still waiting when that screen is destroyed below.
        OkGo.getInstance().addInterceptor(chain -> {
            replies.acquireUninterruptibly();
            return chain.proceed(chain.request());
        });
        ActivityController<MemberPwdForgetActivity> forget = Robolectric.buildActivity(MemberPwdForgetActivity.class,
                new Intent(app(), MemberPwdForgetActivity.class).putExtra("id", "103").putExtra("mobile", "13800000003")).setup();
        click(forget.get(), R.id.bt_get_validatecode);
        forget.pause().stop().destroy();
        // Lets up to 10 held requests through after the screen is gone, then settles so their
        // replies are handled.
        replies.release(10);
        settle();
        // Reads the field task of both screens by reflection; get(null) works because the field is
        // static, and it must be null.
        for (Class<?> screen : new Class<?>[]{MemberVerifyActivity.class, MemberPwdForgetActivity.class}) {
            Field task = screen.getDeclaredField("task");
            task.setAccessible(true);
            assertNull(screen.getSimpleName(), task.get(null));
        }
    }

    @Test
    public void alertsListShowsEachKindOnceWithItsSwitches() {
        click(main, R.id.rb_my);
        // The my tab's alert button exists only once the tab has loaded.
        waitFor("my tab", () -> main.findViewById(R.id.bt_alert) != null);
        click(main, R.id.bt_alert);
        AlertActivity alerts = next(AlertActivity.class);
        waitForText(alerts, "故障码提醒");
        // Alerts are grouped under their kinds, each kind heading shown once, and every alert
        // shows its SMS state and when it fires.
        assertEquals("返回 | 精准推送 | 保险提醒 | 保险到期提醒 | 短信 开 | 到期前30天 | 保养提醒 | 按时间保养提醒 | 短信 关 | 距上次保养180天"
                + " | 按里程保养提醒 | 短信 开 | 距上次保养5000公里 | 车机提醒 | 故障码提醒 | 短信 关 | 车机 开 | 检测到故障码时 |", texts(alerts));
        tap(alerts, "故障码提醒");
        MsgSwitchActivity terminal = next(MsgSwitchActivity.class);
        assertEquals("返回 | 开关设置 | 故障码提醒 | 检测到您的爱车有故障码，请尽快到店检查。 | 短信通知 | 车机推送 |", texts(terminal));
        // 故障码提醒 has SMS off and terminal push on.
        assertFalse(((CheckBox) terminal.findViewById(R.id.cb_mobile)).isChecked());
        assertTrue(((CheckBox) terminal.findViewById(R.id.cb_term)).isChecked());
    }

    @Test
    public void smsSwitchIsKeptOnlyWhenTheServerTakesItAndTheTerminalOneIsComingSoon() {
        click(main, R.id.rb_home);
        waitForText(main, "精准推送");
        tap(main, "精准推送");
        // The list is built as a controller so it can be stopped and restarted to reload.
        ActivityController<AlertActivity> alerts = Robolectric.buildActivity(AlertActivity.class, started(AlertActivity.class)).setup();
        waitForText(alerts.get(), "按时间保养提醒 | 短信 关");
        tap(alerts.get(), "按时间保养提醒");
        MsgSwitchActivity sw = next(MsgSwitchActivity.class);
        CheckBox sms = (CheckBox) sw.findViewById(R.id.cb_mobile);
        // The box does not change on the click itself; it turns on only when the server answers
        // 打开成功.
        sms.performClick();
        assertFalse(sms.isChecked());
        waitForToast("打开成功");
        assertTrue(sms.isChecked());
        // The server stores mobile 0 for on and 1 for off.
        assertEquals(0, alert("2").getIntValue("mobile"));
        // Restarting the list reloads it with the new state.
        alerts.stop().restart().start();
        waitForText(alerts.get(), "按时间保养提醒 | 短信 开");
        sms.performClick();
        waitForToast("关闭成功");
        assertFalse(sms.isChecked());
        assertEquals(1, alert("2").getIntValue("mobile"));
        // With the alert gone, the server refuses the change and the box stays off.
        server.table("alerts").remove(alert("2"));
        sms.performClick();
        waitForToast("提醒不存在");
        assertFalse(sms.isChecked());

        tap(alerts.get(), "故障码提醒");
        CheckBox term = (CheckBox) next(MsgSwitchActivity.class).findViewById(R.id.cb_term);
        // The terminal switch only shows a coming-soon toast and stays on.
        term.performClick();
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        assertTrue(term.isChecked());
    }

    // --- helpers of this class

    private static JSONObject alert(String id) {
        // Linear search by id; returns null when no alert matches.
        for (Object o : server.table("alerts")) {
            if (id.equals(((JSONObject) o).getString("id"))) return (JSONObject) o;
        }
        return null;
    }


    /**
     * Opens a member's detail from the list and waits until it shows the name.
     */
    private MemberDetailActivity detail(String name) {
        tap(main, name);
        MemberDetailActivity detail = next(MemberDetailActivity.class);
        waitForText(detail, name);
        return detail;
    }

    private ActivityController<MemberInfoActivity> info(String name) {
        // Goes from the detail's top row to the info screen, built as a controller so edits can be
        // fed back as new intents.
        click(detail(name), R.id.ll_item);
        ActivityController<MemberInfoActivity> info = Robolectric.buildActivity(MemberInfoActivity.class,
                started(MemberInfoActivity.class)).setup();
        return info;
    }

    private void search(String keyword) {
        type(main, R.id.cet_search, keyword);
        // Types the keyword and then presses search, since typing alone only reloads the list when
        // the field is emptied.
        click(main, R.id.tv_search);
    }

    private static void fill(Activity screen, String... values) {
        // The change screen takes old, new and repeat, and the reset screen takes code, new and
        // repeat; extra values, such as a step's expected toast, are ignored.
        int[] ids = screen instanceof MemberPwdChangeActivity
                ? new int[]{R.id.et_pwd_old, R.id.et_pwd_new, R.id.et_pwd_new_second}
                : new int[]{R.id.et_validatecode, R.id.et_pwd_new, R.id.et_pwd_new_second};
        for (int i = 0; i < ids.length; i++) type(screen, ids[i], values[i]);
    }

    private void addMember(String name, String mobile) {
        JSONObject m = new JSONObject();
        // The guid is the mobile's digits from index 7 on, so 13911111117 gives 1117.
        m.put("guid", Long.parseLong(mobile.substring(7)));
        m.put("realname", name);
        m.put("mobile", mobile);
        m.put("grade", 1);
        m.put("regdate", "2099-01-01 00:00:00");
        m.put("storeid", 1);
        server.table("members").add(m);
    }

    /**
     * Finds a member by mobile; returns null when none matches.
     */
    private static JSONObject member(String mobile) {
        for (Object o : server.table("members")) {
            if (mobile.equals(((JSONObject) o).getString("mobile"))) return (JSONObject) o;
        }
        return null;
    }
}
