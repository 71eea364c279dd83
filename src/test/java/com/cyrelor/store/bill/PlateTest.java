/*
 * Exercises the plate-entry screens and the reception-info screen that follows, checking what the
 * shared BillManager instance holds after each step. The bill is a singleton, so values written to
 * it by one screen, such as carno and customerid, are read back after that screen has moved on.
 * Typing three or more plate characters triggers a server lookup whose suggestions fill a list. A
 * walk-in suggestion leads straight to reception info; a member's suggestion leads through the car
 * detail first. The two paths record different order types at the preview. Helpers open the plate
 * screen from the main screen's bill button, read the keyboard's labels, find suggestion rows and
 * turn the prefix picker's wheels.
 */
package com.cyrelor.store.bill;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.AppTest;
import com.cyrelor.store.MainFragmentActivity;
import com.cyrelor.store.R;
import com.cyrelor.store.app.UserConfig;
import com.cyrelor.store.bean.BillItemBean;
import com.cyrelor.store.car.CarDetailActivity;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.order.CarLicenceActivity;
import com.cyrelor.store.order.CarLicenceActivity1;
import com.cyrelor.store.order.OrderInfoActivity;
import com.cyrelor.store.order.OrderTypeActivity;
import com.jungly.gridpasswordview.GridPasswordView;
import com.kw.lib.ui.keyboardview.XKeyboardView;
import com.lzy.okgo.OkGo;
import com.view.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13, 14 and 19: plate entry, reception info, and a bill without a plate. */
public class PlateTest extends AppTest {

    /**
     * The singleton bill that the screens under test write to; tests read and seed its fields
     * directly.
     */
    private BillManager bill;

    @Before
    public void newBill() {
        bill = BillManager.getInstance();
        login();
    }

    @Test
    public void walkInPlateOpensReceptionInfoThenPreview() {
        CarLicenceActivity plate = plateScreen();
        assertEquals("输入车牌号", title(plate));
        assertEquals(View.GONE, plate.findViewById(R.id.bt_save).getVisibility());
        // The entry starts with the 鄂A prefix, so three presses make a partial plate long enough
        // to be looked up.
        press(plate, "9", "9", "9");
        row(plate, "鄂A 99999 | 陈先生").performClick();

        OrderInfoActivity info = next(OrderInfoActivity.class);
        assertEquals("录入接车信息", title(info));
        // Choosing a suggestion copies its plate and customer id into the bill before reception
        // info is filled in.
        assertEquals("鄂A 99999", bill.carno);
        assertEquals("301", bill.customerid);
        type(info, R.id.tv_customer, "陈先生");
        type(info, R.id.tv_customer_mobile, "13700000001");
        type(info, R.id.tv_totalmile, "2000");
        type(info, R.id.tv_problem, "异响");
        type(info, R.id.et_remark, "下午取");
        click(info, R.id.bt_next);
        next(BillPreviewActivity.class);
        // The walk-in path records order type "1" once the preview opens.
        assertEquals("1", bill.orderstype);
        assertEquals("陈先生 13700000001 2000 异响 下午取",
                bill.username + " " + bill.usermobile + " " + bill.totalmile + " " + bill.problem + " " + bill.remark);
    }

    @Test
    public void memberPlateOpensCarDetailWhoseBillPrefillsReceptionInfo() {
        CarLicenceActivity plate = plateScreen();
        press(plate, "1", "2", "3");
        row(plate, "鄂A 12345 | 王小明").performClick();

        final CarDetailActivity car = next(CarDetailActivity.class);
        // The car detail loads over the network, so the test waits until the mileage shows before
        // pressing the bill button.
        waitFor("car detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(car).contains("35000");
            }
        });
        click(car, R.id.bt_bill);
        OrderInfoActivity info = next(OrderInfoActivity.class);
        // Reception info arrives filled in from the car's owner and mileage, and the car's id is
        // held in motorGuid.
        assertEquals("王小明", text(info, R.id.tv_customer));
        assertEquals("13800000001", text(info, R.id.tv_customer_mobile));
        assertEquals("35000", text(info, R.id.tv_totalmile));
        assertEquals("201", bill.motorGuid);
        click(info, R.id.bt_next);
        next(BillPreviewActivity.class);
        // The path through the member's car detail records order type "0", unlike the walk-in
        // path.
        assertEquals("0", bill.orderstype);
        assertEquals("鄂A 12345", bill.carno);
        assertEquals("101", UserConfig.getUserId());
    }

    /** The keyboard follows the cell being filled; each typed plate of three or more is looked up. */
    @Test
    public void keyboardFollowsPositionAndOnlyKnownPlatesAreSuggested() {
        CarLicenceActivity plate = plateScreen();
        // The entry opens with the default prefix already in its first two cells.
        assertEquals("鄂A", ((GridPasswordView) plate.findViewById(R.id.gpv)).getPassWord());
        // After the prefix the keyboard shows digits without 学. One delete shows letters and no
        // digits, and a second delete shows provinces. Once six characters are in, the last cell's
        // keyboard offers 学 as well.
        assertTrue(keys(plate).contains("1") && !keys(plate).contains("学"));
        press(plate, "删除");
        assertTrue(keys(plate).contains("Q") && !keys(plate).contains("1"));
        press(plate, "删除");
        assertTrue(keys(plate).contains("京"));
        press(plate, "湘", "D", "1", "2", "3", "4");
        assertTrue(keys(plate).contains("学"));
        press(plate, "5");
        assertEquals("湘D12345", ((GridPasswordView) plate.findViewById(R.id.gpv)).getPassWord());
        // The seventh character completes the plate and hides the keyboard.
        assertEquals(View.GONE, plate.findViewById(R.id.view_keyboard).getVisibility());
        waitFor("lookups", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the HTTP client has no running calls, so every plate lookup
                // triggered while typing has come back.
                return OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0;
            }
        });
        // Idling the main looper runs the lookups' callbacks. The list adapter is still null
        // afterwards, so the unknown plate got no suggestions.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ListView) plate.findViewById(R.id.lv)).getAdapter());
    }

    @Test
    public void suggestionWithoutSevenCharactersIsRefusedAndBackClearsTheBill() {
        // A customer whose plate has eight characters is added to the server so that it shows up
        // as a suggestion. The bill is seeded with a plate and a line, so the back press below has
        // something to clear.
        JSONObject car = new JSONObject();
        car.put("customerid", 309);
        car.put("storeid", 1);
        car.put("carno", "鄂A 12345D");
        car.put("name", "新能源");
        car.put("mobile", "");
        server.table("customers").add(car);
        bill.carno = "鄂A 99999";
        bill.addGoodsBill(goods());

        CarLicenceActivity plate = plateScreen();
        press(plate, "1", "2", "3");
        row(plate, "鄂A 12345D | 新能源").performClick();
        // Tapping the over-long suggestion gives a toast, starts no screen and leaves the bill's
        // plate as it was.
        waitForToast("请输入正确车牌");
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("鄂A 99999", bill.carno);

        // Leaving the plate screen with back finishes it and empties the bill: the plate becomes
        // "" and the item list becomes empty.
        click(plate, R.id.button_backward);
        assertTrue(plate.isFinishing());
        assertEquals("", bill.carno);
        assertTrue(bill.getBillItem().isEmpty());
    }

    /** A plate passed in with a six-digit number after its space fills the prefix and the number. */
    @Test
    public void plateWithASixDigitNumberFillsTheEntry() {
        for (Class<? extends Activity> screen : Arrays.asList(CarLicenceActivity.class, CarLicenceActivity1.class)) {
            // With type 2 and a licence extra, both plate screen variants split the value at its
            // space, showing the prefix and the six-digit number separately.
            Activity plate = open(screen, new Intent(app(), screen).putExtra("type", 2).putExtra("licence", "鄂A 123456"));
            assertEquals("鄂A 123456", text(plate, R.id.tv_province) + " " + text(plate, R.id.et_number));
        }
    }

    /** The prefix picker lists the server's areas; moving the province takes that province's first city. */
    @Test
    public void prefixPickerTakesTheCityOfTheChosenProvince() {
        for (Class<? extends Activity> screen : Arrays.asList(CarLicenceActivity.class, CarLicenceActivity1.class)) {
            Activity plate = open(screen, new Intent(app(), screen).putExtra("type", 2));
            settle();
            // The city wheel is turned first, row 2 giving 鄂C. Turning the province wheel
            // afterwards to row 1 resets the city, giving 湘A, so the order of these two calls is
            // what the test checks.
            assertEquals("鄂C", pickPrefix(plate, R.id.wv_city, 2));
            assertEquals("湘A", pickPrefix(plate, R.id.wv_province, 1));
        }
    }

    @Test
    public void receptionInfoRefusesABadMobileAndPackagesForAWalkIn() {
        // Opens reception info with an empty customer; for that walk-in the package button only
        // answers with a toast.
        IntentFactory.goOrderInfo("", 3);
        OrderInfoActivity info = next(OrderInfoActivity.class);
        click(info, R.id.bt_package);
        waitForToast("无套餐卡");
        // A seven-digit mobile is refused, and no next screen is started.
        type(info, R.id.tv_customer_mobile, "1370000");
        click(info, R.id.bt_next);
        waitForToast("请输入正确手机号");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void billWithoutPlateOpensChoosersAndClears() {
        // The bill is seeded so that the clear button further down has a plate and an item to
        // remove.
        bill.carno = "鄂A 99999";
        bill.addGoodsBill(goods());
        MainFragmentActivity main = open(MainFragmentActivity.class, new Intent(app(), MainFragmentActivity.class));
        click(main, R.id.rb_my);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.bt_get);
        OrderTypeActivity types = next(OrderTypeActivity.class);
        click(types, R.id.bt_order_service);
        // The order-type screen's service button starts the chooser with type 1, and its goods
        // button with type 2.
        assertEquals(1, next(ChooseActivity.class).getIntent().getIntExtra("type", 0));
        click(types, R.id.bt_order_goods);
        assertEquals(2, next(ChooseActivity.class).getIntent().getIntExtra("type", 0));
        click(types, R.id.bt_clear);
        assertEquals("", bill.carno);
        assertTrue(bill.getBillItem().isEmpty());
    }

    /** A goods line of the bill being built. */
    private static BillItemBean.Product goods() {
        // The bill item's fields are strings, as BillItemBean.Product declares them.
        BillItemBean.Product oil = new BillItemBean.Product();
        oil.productname = "机油";
        oil.price = "3500";
        oil.num = "1";
        return oil;
    }

    /** The plate screen as the main screen's bill button opens it. */
    private static CarLicenceActivity plateScreen() {
        MainFragmentActivity main = open(MainFragmentActivity.class, new Intent(app(), MainFragmentActivity.class));
        // The main screen's bill button opens the plate entry in the mode used for new bills, in
        // which the save button stays hidden.
        click(main, R.id.imb_bill);
        return next(CarLicenceActivity.class);
    }

    /** Opens the prefix picker, turns one wheel to the row and confirms; gives the prefix shown. */
    private static String pickPrefix(Activity plate, int wheel, int row) {
        click(plate, R.id.tv_province);
        // The latest dialog is the picker that the tap on the prefix just opened.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(wheel)).setCurrentItem(row);
        // Confirming writes the prefix back to tv_province, which is then read.
        picker.findViewById(R.id.btn_confirm).performClick();
        return text(plate, R.id.tv_province);
    }

    private static String keys(Activity activity) {
        StringBuilder labels = new StringBuilder();
        // The labels are joined with spaces, and the tests check for single keys with contains().
        for (Keyboard.Key k : ((XKeyboardView) activity.findViewById(R.id.view_keyboard)).getKeyboard().getKeys()) {
            labels.append(k.label).append(' ');
        }
        return labels.toString();
    }

    /** Waits for the suggestion row showing this text and returns its tappable view. */
    private static View row(Activity activity, final String shown) {
        final ListView lv = (ListView) activity.findViewById(R.id.lv);
        // A one-element array holds the match, because the anonymous Callable cannot assign to a
        // local variable.
        final View[] found = new View[1];
        waitFor("suggestion " + shown, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each row is built fresh with getView and a null convertView. The match is then
                // found whether or not the ListView has laid out its children. The loop also copes
                // with the adapter still being null while the lookup is pending.
                for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                    View row = lv.getAdapter().getView(i, null, lv);
                    String text = ((TextView) row.findViewById(R.id.tv_carno)).getText() + " | "
                            + ((TextView) row.findViewById(R.id.tv_name)).getText();
                    // The row's ll_item is returned because that is the view the test clicks, not
                    // the row root.
                    if (text.equals(shown)) found[0] = row.findViewById(R.id.ll_item);
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static String title(Activity activity) {
        return text(activity, R.id.text_title);
    }

    /**
     * A local helper that reads a TextView by id; it stands in for BillTest's text helper, which
     * this class does not import.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
