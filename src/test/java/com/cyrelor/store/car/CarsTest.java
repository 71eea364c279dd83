/*
 * Covers adding a car to a member, editing it, the car detail screen with its fault codes and
 * history link, and the brand picker, all against the fake server's cars and brands tables. Before
 * each test the static manager field of CarModelChooseManager is cleared, because the brand,
 * series and model picked in the pickers are kept there between screens. The car detail is built
 * through a Robolectric ActivityController from the intent that a tap on the member detail starts.
 * Tests can then control its lifecycle and deliver new intents to make it reload. Helpers at the
 * end turn date wheels, touch the side bar and find server rows by plate.
 */
package com.cyrelor.store.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.AppTest;
import com.cyrelor.store.MainFragmentActivity;
import com.cyrelor.store.R;
import com.cyrelor.store.bean.CarBean;
import com.cyrelor.store.bean.CarBrandBean;
import com.cyrelor.store.bean.UserBean;
import com.cyrelor.store.manager.CarModelChooseManager;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.member.MemberDetailActivity;
import com.cyrelor.store.order.CarLicenceActivity;
import com.cyrelor.store.order.OrderSearchActivity;
import com.view.sortlistview.SideBar;
import com.view.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 39-41: add a car to a member, edit it, and the car detail with its fault codes and history. */
@Config(qualifiers = "h1200dp")
public class CarsTest extends AppTest {

    @Before
    public void loggedIn() throws Exception {
        // Setting the static to null drops any brand or series choice left over from an earlier
        // test, so get() starts fresh.
        setStatic(CarModelChooseManager.class, "manager", null);
        login();
    }

    @Test
    public void addsACarToAMemberThroughThePickers() {
        click(detail("13800000004", "孙丽"), R.id.bt_add_car);
        CarInfoActivity info = next(CarInfoActivity.class);
        assertEquals("输入车辆信息", text(info, R.id.text_title));

        click(info, R.id.ll_licence);
        CarLicenceActivity plate = next(CarLicenceActivity.class);
        assertEquals("选择车牌号", text(plate, R.id.text_title));
        // Five digits after the default 鄂A prefix make a full plate, and saving finishes the
        // screen and hands the plate back to the form.
        press(plate, "2", "4", "6", "8", "0");
        click(plate, R.id.bt_save);
        assertTrue(plate.isFinishing());
        assertEquals("鄂A 24680", text(info, R.id.tv_licence));

        click(info, R.id.ll_model);
        CarBrandActivity brands = next(CarBrandActivity.class);
        waitForText(brands, "热门品牌");
        tap(brands, "宝马");
        CarSeriesActivity series = next(CarSeriesActivity.class);
        waitForText(series, "3系");
        tap(series, "3系");
        CarModelActivity models = next(CarModelActivity.class);
        waitForText(models, "2020款 325Li M运动套装");
        tap(models, "2020款 325Li M运动套装");
        // Picking a model starts CarInfoActivity again, and the form that is already open shows
        // the chosen brand, series and model.
        started(CarInfoActivity.class);
        assertEquals("宝马 3系 2020款 325Li M运动套装", text(info, R.id.tv_brand) + " " + text(info, R.id.tv_series) + " " + text(info, R.id.tv_model));

        click(info, R.id.tv_year);
        // Month and day are given as calendar numbers; pickDate turns them into wheel indexes.
        pickDate(2016, 5, 20);
        assertEquals("2016-05-20", text(info, R.id.tv_year));
        type(info, R.id.tv_vin, "WBA8E1105GK123456");
        type(info, R.id.tv_engine, "B48B20A");
        type(info, R.id.tv_distance, "56000");
        click(info, R.id.bt_sure);
        waitForToast("提交成功");
        // A successful submit shows a toast and starts the main screen.
        started(MainFragmentActivity.class);

        JSONObject car = car("鄂A 24680");
        // The car is stored with the member's user id, the brand, series and model as ids, and the
        // typed VIN, engine number, mileage and date.
        assertEquals("104 5 51 511 WBA8E1105GK123456 B48B20A 56000 2016-05-20", car.get("userId") + " " + car.get("brandid") + " "
                + car.get("seriesid") + " " + car.get("modelid") + " " + car.get("vin") + " " + car.get("enginenumber") + " "
                + car.get("totalmile") + " " + car.get("buydate"));
        // Reopening the member's detail shows the new plate in the member's car list.
        waitForText(detail("13800000004", "孙丽"), "鄂A 24680");
    }

    /** The detail's rows open the edit; the plate stays; a series with no models goes on with none. */
    @Test
    public void editsACarFromItsDetail() {
        // setup() runs the whole lifecycle at once, since this test does not need clicks to happen
        // before the data loads.
        ActivityController<CarDetailActivity> shown = carDetail("13800000001", "鄂A 67890").setup();
        CarDetailActivity detail = shown.get();
        waitForText(detail, "卡罗拉");
        // For this car tv_num is hidden, and tapping the fault-code row starts nothing.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_num).getVisibility());
        click(detail, R.id.tv_error_code);
        assertNull(shadowOf(app()).getNextStartedActivity());

        click(detail, R.id.ll_vin);
        CarInfoActivity info = next(CarInfoActivity.class);
        assertEquals("更改车辆信息 修改", text(info, R.id.text_title) + " " + text(info, R.id.bt_sure));
        assertEquals("鄂A 67890 丰田 卡罗拉 2017款 1.2T CVT GL 12000 2017-09-10", text(info, R.id.tv_licence) + " "
                + text(info, R.id.tv_brand) + " " + text(info, R.id.tv_series) + " " + text(info, R.id.tv_model) + " "
                + text(info, R.id.tv_distance) + " " + text(info, R.id.tv_year));
        click(info, R.id.ll_licence);
        // In edit mode the plate row starts no screen, so the plate cannot be changed.
        assertNull(shadowOf(app()).getNextStartedActivity());

        click(info, R.id.ll_model);
        CarBrandActivity brands = next(CarBrandActivity.class);
        waitForText(brands, "别克");
        ListView list = (ListView) brands.findViewById(R.id.lv_car_brand);
        // The row is clicked by position instead of by text, and the series screen that follows is
        // 别克's.
        list.performItemClick(list.getChildAt(4), 4, 4);
        CarSeriesActivity series = next(CarSeriesActivity.class);
        waitForText(series, "英朗");
        tap(series, "英朗");
        // This series has no models: the model screen opens and then returns straight to the form,
        // which leaves the model empty; hence the trailing space in the expected text.
        next(CarModelActivity.class);
        started(CarInfoActivity.class);
        assertEquals("别克 英朗 ", text(info, R.id.tv_brand) + " " + text(info, R.id.tv_series) + " " + text(info, R.id.tv_model));
        type(info, R.id.tv_vin, "LSGPC54U9AF000001");
        type(info, R.id.tv_distance, "15000");
        click(info, R.id.bt_sure);
        waitForToast("提交成功");

        // The detail's next intent is delivered to the held controller, which reloads the car and
        // shows the edited values.
        shown.newIntent(started(CarDetailActivity.class));
        waitForText(detail, "LSGPC54U9AF000001");
        assertTrue(texts(detail).contains("别克 英朗\n"));
        assertTrue(texts(detail).contains("15000km"));
        JSONObject car = car("鄂A 67890");
        // The edit keeps the car's guid and owner. It saves brand and series both by name and by
        // id, and saves the empty model as an empty string.
        assertEquals("202 101 别克 6 英朗 61  LSGPC54U9AF000001 15000", car.get("guid") + " " + car.get("userId") + " " + car.get("brand") + " "
                + car.get("brandid") + " " + car.get("series") + " " + car.get("seriesid") + " " + car.get("model") + " " + car.get("vin") + " " + car.get("totalmile"));
    }

    @Test
    public void carDetailShowsTheCarAndOpensFaultCodesAndHistory() {
        // Only create() runs here, so the detail has no data yet, and the three clicks just below
        // start nothing.
        ActivityController<CarDetailActivity> controller = carDetail("13800000001", "鄂A 12345").create();
        CarDetailActivity detail = controller.get();
        click(detail, R.id.bt_bill);
        click(detail, R.id.ll_history_order);
        click(detail, R.id.ll_model);
        assertNull(shadowOf(app()).getNextStartedActivity());
        controller.start().resume().visible();
        waitForText(detail, "P0300");
        String shown = texts(detail);
        assertTrue(shown, shown.startsWith("返回 | 鄂A 12345 | 消费总额： | ￥40.00 | 未到店： | 0天 | 上次到店： | "));
        // The expected date of the last service is computed as 60 days before today, in the same
        // yyyy-MM-dd form that the screen shows.
        assertTrue(shown, shown.contains("历史订单： | 2笔 | 距下次保养： | 2000km | 故障码： | P0300  |  P0171   | 2 | > | 车型： | 大众 朗逸\n2015款 1.6L 自动舒适版"
                + " | 车架号： | LSVAM4187C2184841 | 发动机号： | CSS123456 | 购买日期： | 2015-06-01 | 行驶里程： | 35000km | 上次保养： | "
                + java.time.LocalDate.now().minusDays(60) + " | 保险公司： | 平安保险 | 保险到期： | "));
        assertTrue(shown, shown.endsWith(" | 前轮胎： | 205/55 R16 | 后轮胎： | 205/55 R16 | 开单 |"));

        click(detail, R.id.tv_error_code);
        ErrorCodeActivity codes = next(ErrorCodeActivity.class);
        waitForText(codes, "P0171");
        tap(codes, "P0171");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog for the tapped code shows only that code's category and text, not the other
        // code.
        assertNull(find(dialog.getWindow().getDecorView(), "P0300"));
        assertTrue(find(dialog.getWindow().getDecorView(), "分类：动力") != null && find(dialog.getWindow().getDecorView(), "系统过稀") != null);

        click(detail, R.id.ll_history_order);
        Intent history = started(OrderSearchActivity.class);
        // The history screen gets the member's id and the plate as string extras.
        assertEquals("101 鄂A 12345", history.getStringExtra("userid") + " " + history.getStringExtra("carNo"));

        // The fault codes are emptied in the server row, and a new intent makes the detail reload
        // from it.
        car("鄂A 12345").put("errorcode", "");
        controller.newIntent(new Intent());
        waitFor("the codes cleared", () -> !texts(detail).contains("P0300"));
        click(detail, R.id.tv_error_code);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** A short plate, a future date, and a form without plate, brand or series are refused; the date can be cleared. */
    @Test
    public void refusesAShortPlateAFutureDateAndAMissingPlateBrandOrSeries() {
        // Opens the form in add mode for member 104 with nothing filled in.
        IntentFactory.goCarInfo(1, "104");
        CarInfoActivity info = next(CarInfoActivity.class);
        click(info, R.id.bt_sure);
        assertEquals("请选择车牌号", ShadowToast.getTextOfLatestToast());
        click(info, R.id.ll_licence);
        CarLicenceActivity plate = next(CarLicenceActivity.class);
        // A four-digit plate is refused with a toast; the plate screen stays open and the form's
        // plate stays empty.
        press(plate, "2", "4", "6", "8");
        click(plate, R.id.bt_save);
        assertEquals("请输入正确车牌", ShadowToast.getTextOfLatestToast());
        assertFalse(plate.isFinishing());
        assertEquals("", text(info, R.id.tv_licence));
        press(plate, "0");
        click(plate, R.id.bt_save);
        // Once the plate is accepted the submit still fails, now with a different toast, because
        // no brand has been picked yet.
        click(info, R.id.bt_sure);
        assertEquals("请选择车牌", ShadowToast.getTextOfLatestToast());

        click(info, R.id.tv_year);
        pickDate(2016, 5, 20);
        // Setting a date shows the clear icon next to it.
        assertEquals(View.VISIBLE, info.findViewById(R.id.iv_clear).getVisibility());
        // The year wheel ends this year. Its last day is later than today, and refused, but on
        // 31 December, when it is today and taken.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String lastDay = year + "-12-31";
        // LocalDate's toString gives yyyy-MM-dd, which is also the text form of lastDay, so the
        // two are equal only on 31 December.
        boolean today = lastDay.equals(java.time.LocalDate.now().toString());
        click(info, R.id.tv_year);
        pickDate(year, 12, 31);
        assertEquals(today ? "请选择车牌" : "请选择正确时间", ShadowToast.getTextOfLatestToast()); // taken: no new toast
        assertEquals(today ? lastDay : "2016-05-20", text(info, R.id.tv_year));
        // Clearing empties the date and hides the icon again.
        click(info, R.id.iv_clear);
        assertEquals("", text(info, R.id.tv_year));
        assertEquals(View.GONE, info.findViewById(R.id.iv_clear).getVisibility());

        // An edit bean with a plate and a brand but no series gets past those two checks and is
        // refused at the series.
        CarBean noSeries = new CarBean();
        noSeries.licence = "鄂B 88888";
        noSeries.brand = "奥迪";
        IntentFactory.goCarInfo(2, noSeries);
        CarInfoActivity edit = next(CarInfoActivity.class);
        click(edit, R.id.bt_sure);
        assertEquals("请选择车系", ShadowToast.getTextOfLatestToast());
    }

    /** The list comes in letter order under the hot brands; the filter takes text or pinyin; the bar jumps to a letter. */
    @Test
    public void brandPickerFiltersJumpsToALetterAndForgetsTheChoiceOnBack() {
        IntentFactory.goCarBrand();
        CarBrandActivity brands = next(CarBrandActivity.class);
        waitForText(brands, "别克");
        // Hot brands come first and then letter sections, so a brand such as 本田 appears twice,
        // once in each part.
        assertEquals("返回 | 品牌设置 | 热门品牌 | 大众 | 丰田 | 本田 | 宝马 | A | 奥迪 | B | 本田 | 宝马 | 别克 | D | 大众 | F | 丰田 |", texts(brands));
        type(brands, R.id.filter_edit, "b");
        // Typing "b" keeps the brands whose pinyin starts with b under heading B, while the hot
        // brands stay listed above.
        waitFor("pinyin", () -> texts(brands).endsWith("宝马 | B | 本田 | 宝马 | 别克 |"));
        type(brands, R.id.filter_edit, "大");
        waitFor("text", () -> texts(brands).endsWith("宝马 | D | 大众 |"));
        type(brands, R.id.filter_edit, "");
        waitForText(brands, "F | 丰田");

        SideBar bar = (SideBar) brands.findViewById(R.id.sidebar);
        // Row 3 of the bar has no brands and gives the no-data toast. Row 2 selects the first
        // brand of its section, 本田.
        touch(bar, 3);
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
        touch(bar, 2);
        assertEquals("本田", ((CarBrandBean) ((ListView) brands.findViewById(R.id.lv_car_brand)).getSelectedItem()).brand);

        tap(brands, "宝马");
        // A tapped brand is held in CarModelChooseManager, and the back button clears it to an
        // empty string.
        assertEquals("宝马", CarModelChooseManager.get().brand);
        click(brands, R.id.button_backward);
        assertTrue(brands.isFinishing());
        assertEquals("", CarModelChooseManager.get().brand);
    }

    /** Brands whose first letters come in lower case still get their letter headings. */
    @Test
    public void lowerCaseFirstLettersStillHeadTheirBrands() {
        // Every brand's firstletter is lowered in the server table before the picker loads, and
        // the headings then show the lower-case letters.
        for (Object b : server.table("brands")) ((JSONObject) b).put("firstletter", ((JSONObject) b).getString("firstletter").toLowerCase());
        IntentFactory.goCarBrand();
        CarBrandActivity brands = next(CarBrandActivity.class);
        waitForText(brands, "别克");
        assertTrue(texts(brands).endsWith("宝马 | a | 奥迪 | b | 本田 | 宝马 | 别克 | d | 大众 | f | 丰田 |"));
    }

    // --- helpers of this class

    /** Touches the side bar on its row-th letter and lifts. */
    private static void touch(SideBar bar, int row) {
        long t = SystemClock.uptimeMillis();
        // The bar's height is split into 27 equal bands and the band's centre is touched; a
        // 270-pixel bar touched at row 2 gives y = 270 * 2.5 / 27 = 25.
        float y = bar.getHeight() * (row + 0.5f) / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        // The main looper is idled so that work posted by the touch runs before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * The member is looked up by mobile alone. The wait is for any shown text, a name or, as in
     * carDetail, a plate.
     */
    private static MemberDetailActivity detail(String mobile, String name) {
        UserBean user = new UserBean();
        user.mobile = mobile;
        MemberDetailActivity detail = open(MemberDetailActivity.class, new Intent(app(), MemberDetailActivity.class).putExtra("user", user));
        waitForText(detail, name);
        return detail;
    }

    private static ActivityController<CarDetailActivity> carDetail(String mobile, String plate) {
        MemberDetailActivity member = detail(mobile, plate);
        // Earlier started intents are cleared, so started() returns the intent from the tap on the
        // plate.
        shadowOf(app()).clearNextStartedActivities();
        tap(member, plate);
        // The controller is built without running any lifecycle step; callers choose setup() or
        // create().
        return Robolectric.buildActivity(CarDetailActivity.class, started(CarDetailActivity.class));
    }

    /** Turns the wheels of the open date dialog and confirms. */
    private static void pickDate(int year, int month, int day) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(year - 1980);
        ((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(month - 1);
        ((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(day - 1);
        dialog.findViewById(R.id.btn_datetime_sure).performClick();
        // After confirming, the looper is idled so the form shows the date or the refusal toast
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject car(String plate) {
        for (Object o : server.table("cars")) {
            // Returns the first car whose licence equals the plate, or null when none matches.
            if (plate.equals(((JSONObject) o).getString("licence"))) return (JSONObject) o;
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        // Reads a TextView's text by id as a String for the asserts.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
