/*
 * Drives the bill screens under Robolectric against the tables that AppTest's server holds. It
 * checks what the shared BillManager holds after each step and what the orders table receives on
 * save. Each test logs in first, then either walks the choose screens that IntentFactory opens, or
 * fills BillManager directly with wash and product and opens the preview. Data that loads
 * asynchronously is read only after settle(). Prices travel as whole fen in strings: 3000 is shown
 * as ￥30.00.
 */
package com.cyrelor.store.bill;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.AppTest;
import com.cyrelor.store.MainFragmentActivity;
import com.cyrelor.store.R;
import com.cyrelor.store.app.UserConfig;
import com.cyrelor.store.bean.Event;
import com.cyrelor.store.bean.BillItemBean;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.order.OrderGainActivity;
import com.cyrelor.store.order.OrdersTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15, 16 and 17: choose services, goods and materials, build the bill, discount and save. */
public class BillTest extends AppTest {

    /**
     * The BillManager instance that the screens write into. Tests read lines, workers and totals
     * back from it as well as from the views.
     */
    private BillManager bill;

    @Before
    public void newBill() {
        // This is the same instance the screens use, so lines a test adds here show up in the
        // preview it opens.
        bill = BillManager.getInstance();
        login();
    }

    @Test
    public void serviceLibraryAddsAServiceAndMaterialsGoUnderIt() {
        // Goes through the preview's add-service link, the way a user reaches the service chooser.
        click(preview(), R.id.tv_add_server);
        ChooseActivity services = next(ChooseActivity.class);
        assertEquals("服务库", text(services, R.id.text_title));
        // Settle first so the categories listed in the popup have arrived.
        settle();
        click(services, R.id.ll_top);
        pick(services, "洗车美容");
        assertEquals(2, list(services).getAdapter().getCount());
        tap(list(services), "精致洗车");
        Dialog sheet = sheet();
        // The sheet's texts read in order: the service name, each SKU followed by its price, then
        // the confirm button.
        assertEquals("精致洗车 | 小型车 | ￥30.00 | SUV | ￥40.00 | 确定 |", texts(sheet.getWindow().getDecorView()));
        tap((ListView) sheet.findViewById(R.id.lv_detail), "SUV");
        sheet.findViewById(R.id.bt_sure).performClick();
        // The second SKU is picked, not the first, so the total is SUV's ￥40.00 on one line.
        assertEquals("1 40.00", text(services, R.id.tv_bill_num) + " " + text(services, R.id.tv_price_total));

        click(services, R.id.bt_order_preview);
        // tv_add on the first service row opens the material chooser for that service line.
        row(next(BillPreviewActivity.class), R.id.lv_server).findViewById(R.id.tv_add).performClick();
        ChooseActivity materials = next(ChooseActivity.class);
        assertEquals("添加用料", text(materials, R.id.text_title));
        type(materials, R.id.cet_search, "滤清器");
        click(materials, R.id.tv_search);
        settle();
        tap(list(materials), "机油滤清器");
        sure();
        // Confirming a material closes its chooser and returns to the preview.
        assertTrue(materials.isFinishing());
        BillItemBean wash = bill.getServerbillitem().get(0);
        BillItemBean.Product filter = wash.products.get(0);
        // The filter is stored in the wash line's products, not as a separate goods line; prices
        // are fen (4000 for SUV, 3500 for the filter).
        assertEquals("精致洗车 SUV 4000 1.0 | 机油滤清器 通用 3500 1.0", wash.itemname + " " + wash.manualskuvalues + " "
                + wash.price + " " + wash.num + " | " + filter.productname + " " + filter.manualskuvalues + " " + filter.price + " " + filter.num);
    }

    @Test
    public void carSideLibraryAddsGoodsOfASubCategory() {
        click(preview(), R.id.tv_add_goods);
        ChooseActivity goods = next(ChooseActivity.class);
        assertEquals("商品库", text(goods, R.id.text_title));
        // button_forward on the goods library switches to the car-side library.
        click(goods, R.id.button_forward);
        ChooseSelfActivity self = next(ChooseSelfActivity.class);
        assertEquals("车边库", text(self, R.id.text_title));
        settle();
        click(self, R.id.ll_top);
        pick(self, "油品", "机油");
        assertEquals("机油", text(self, R.id.tv_type_name));
        assertEquals(1, list(self).getAdapter().getCount());
        tap(list(self), "极护 5W-30");
        sure();
        assertEquals("1 458.00", text(self, R.id.tv_bill_num) + " " + text(self, R.id.tv_price_total));
        BillItemBean.Product oil = bill.getGoodsbillitem().get(0);
        // The stored line carries guid 7011, item 701 and price 45800 fen, which matches the
        // ￥458.00 shown above.
        assertEquals("7011 701 45800 true", oil.guid + " " + oil.itemid + " " + oil.price + " " + oil.defaultsku);
    }

    @Test
    public void goodsCategoriesOpenedAgainStillShowTheirSubCategories() {
        // Opens the goods library directly; goChoose(1) opens services in the tests below.
        IntentFactory.goChoose(2);
        ChooseActivity goods = next(ChooseActivity.class);
        settle();
        click(goods, R.id.ll_top);
        pick(goods, "汽车精品");
        // The popup is reopened after a category with no second level was chosen. tv_type_name
        // reads 机油 only if 油品 still fills its sub-category list.
        click(goods, R.id.ll_top);
        pick(goods, "油品", "机油");
        assertEquals("机油", text(goods, R.id.tv_type_name));
    }

    /** A page that failed to load is asked for again; a reload after a quick add starts at page 1. */
    @Test
    public void failedPagesAreAskedForAgainAndReloadsStartAtPageOne() {
        for (String table : new String[] {"services", "tservices"}) {
            for (int i = 0; i < 10; i++) {
                // Ten extra rows with scateid1 '3' go into both services and tservices, so each
                // list needs more than one page.
                server.table(table).add(JSON.parseObject("{guid:" + (900 + i) + ",storeid:1,scateid1:'3',servername:'补胎',status:'1'}"));
            }
        }
        IntentFactory.goChoose(1);
        ChooseActivity services = next(ChooseActivity.class);
        nextPageAfterAFailure(services, "services");
        // Event 10011 reloads the list. A count of exactly 10 shows the reload replaced the rows
        // with page 1 rather than appending to them.
        EventBus.getDefault().post(new Event(10011));
        settle();
        assertEquals(10, list(services).getAdapter().getCount());
        // Opens the car-side library for services, which reads tservices.
        IntentFactory.goChooseSelf(1, false);
        nextPageAfterAFailure(next(ChooseSelfActivity.class), "tservices");
    }

    private static void nextPageAfterAFailure(Activity screen, String table) {
        settle();
        // While "broken" is in the table, the next-page request fails.
        server.table(table).add("broken");
        // Dragging up 400 pixels scrolls to the list's end and asks for the next page.
        drag(list(screen), -400);
        settle();
        server.table(table).remove("broken");
        // The second drag must ask for the same page again; more than 10 rows means it arrived.
        drag(list(screen), -400);
        settle();
        assertTrue(list(screen).getAdapter().getCount() > 10);
    }

    @Test
    public void chooserRetriesCategoriesAndRefusesEmptySearchesBillsAndPicks() {
        // The first category load fails because "broken" is in scates.
        server.table("scates").add("broken");
        IntentFactory.goChoose(1);
        ChooseActivity services = next(ChooseActivity.class);
        settle();
        server.table("scates").remove("broken");
        // Tapping the category bar after the failure shows 数据加载失败 and asks again. After settle,
        // the next tap opens the popup with 4 first-level categories.
        click(services, R.id.ll_top);
        waitForToast("数据加载失败");
        settle();
        click(services, R.id.ll_top);
        assertEquals(4, ((ListView) popup(services).findViewById(R.id.lv_category_first)).getAdapter().getCount());

        // An empty keyword is refused, and so is previewing an empty bill.
        click(services, R.id.tv_search);
        waitForToast("请输入关键字");
        click(services, R.id.bt_order_preview);
        waitForToast("没有订单");
        // Only a services row is added for 406. Its sheet reports 暂无数据, and confirming it adds
        // nothing.
        server.table("services").add(JSON.parseObject("{guid:406,storeid:1,scateid1:'3',servername:'补胎',status:'1'}"));
        type(services, R.id.cet_search, "补胎");
        click(services, R.id.tv_search);
        settle();
        tap(list(services), "补胎");
        waitForToast("暂无数据");
        sure();
        waitForToast("没有选择服务");

        IntentFactory.goChoose(2);
        ChooseActivity goods = next(ChooseActivity.class);
        settle();
        tap(list(goods), "车载香水");
        Dialog sheet = sheet();
        tap((ListView) sheet.findViewById(R.id.lv_detail), "清新柠檬");
        sheet.findViewById(R.id.bt_sure).performClick();
        // Confirming 清新柠檬 is refused with 没有选择商品, and the bill stays empty.
        waitForToast("没有选择商品");
        assertEquals(0, bill.getBillNum());
    }

    @Test
    public void previewAssignsAWorkerEditsPriceAndCountAndDeletesLines() {
        bill.addServerBill(wash());
        bill.addServerGoodsBill(0, product("5031", "3500"));
        bill.addGoodsBill(product("5051", "2900"));
        BillPreviewActivity preview = preview();
        assertEquals("服务费：￥30.00 商品材料费：￥64.00 94.00", totals(preview));

        row(preview, R.id.lv_server).findViewById(R.id.tv_worker_add).performClick();
        ChooseWorkerActivity workers = next(ChooseWorkerActivity.class);
        settle();
        ListView names = (ListView) workers.findViewById(R.id.lv_worker);
        // The seed has two workers in service.
        assertEquals(2, names.getAdapter().getCount());
        tap(names, "李师傅");
        assertTrue(workers.isFinishing());
        // The first argument 1 addresses service lines; 2 addresses the goods line in
        // billTotalsAndThePackedBill.
        assertEquals("李师傅 2", bill.getWorker(1, 0) + " " + bill.getWorkerId(1, 0));

        // button_forward starts editing, and bt_next pressed while editing is refused with 请完成编辑.
        click(preview, R.id.button_forward);
        click(preview, R.id.bt_next);
        waitForToast("请完成编辑");
        // The material row is the first row of the lv_goods list nested in the wash row.
        View wash = row(preview, R.id.lv_server), filter = row(wash, R.id.lv_goods);
        ((EditText) wash.findViewById(R.id.et_price)).setText("45");
        wash.findViewById(R.id.bt_add).performClick();
        // Minus on a count of 1.0 leaves it at 1.0.
        filter.findViewById(R.id.bt_minus).performClick();
        assertEquals("1.0", text(filter.findViewById(R.id.tv_num_edit)));
        click(preview, R.id.button_forward);
        // Leaving edit mode writes the edits back: 45 yuan becomes 4500.0 fen, and plus raised the
        // count to 2.0.
        assertEquals("4500.0 2.0", bill.getServerbillitem().get(0).price + " " + bill.getServerbillitem().get(0).num);
        // 45.00 × 2 = ￥90.00 for services, materials stay at 64.00, so the total is 154.00.
        assertEquals("服务费：￥90.00 商品材料费：￥64.00 154.00", totals(preview));
        assertEquals("李师傅", text(row(preview, R.id.lv_server).findViewById(R.id.tv_worker)));

        click(preview, R.id.button_forward);
        // Deleting the wash's material (3500) and the goods line (2900) brings materials to ￥0.00.
        row(row(preview, R.id.lv_server), R.id.lv_goods).findViewById(R.id.bt_delete).performClick();
        goodsRow(preview).findViewById(R.id.bt_delete).performClick();
        assertEquals("服务费：￥90.00 商品材料费：￥0.00 90.00", totals(preview));
        row(preview, R.id.lv_server).findViewById(R.id.bt_delete).performClick();
        assertEquals(0, bill.getBillNum());
        // Once the last line is gone, bt_next is refused.
        click(preview, R.id.bt_next);
        waitForToast("请选择商品或服务");
    }

    @Test
    public void previewKeepsAnEditedPriceInWholeFen() {
        bill.addServerBill(wash());
        BillPreviewActivity preview = preview();
        click(preview, R.id.button_forward);
        ((EditText) row(preview, R.id.lv_server).findViewById(R.id.et_price)).setText("19.99");
        click(preview, R.id.button_forward);
        // 19.99 yuan is stored as exactly 1999.0 fen.
        assertEquals("1999.0", bill.getServerbillitem().get(0).price);
    }

    @Test
    public void workerPickerWithNoWorkersAndItsCancelClearingTheWorker() {
        bill.addServerBill(wash());
        // A worker is set beforehand so the cancel below has something to clear.
        bill.addWorker(1, 0, "李师傅", "2");
        JSONArray staff = server.table("staff");
        // Both workers are marked out of service so the picker loads none. They are set back to
        // "1" once it has loaded.
        staff.getJSONObject(1).put("inservice", "0");
        staff.getJSONObject(2).put("inservice", "0");
        IntentFactory.goChooseWorker(1, 0);
        ChooseWorkerActivity workers = next(ChooseWorkerActivity.class);
        settle();
        staff.getJSONObject(1).put("inservice", "1");
        staff.getJSONObject(2).put("inservice", "1");
        waitForToast("暂无施工员");
        // button_forward cancels the picker and clears both the name and the id to empty strings.
        click(workers, R.id.button_forward);
        assertTrue(workers.isFinishing());
        assertEquals("", bill.getWorker(1, 0) + bill.getWorkerId(1, 0));
    }

    @Test
    public void savedBillIsClearedAndTheOrdersTabOpensOnTheNewOrder() {
        // MainFragmentActivity is built first and kept in its controller, so the intent started
        // after the save can be delivered to it with newIntent.
        ActivityController<MainFragmentActivity> main =
                Robolectric.buildActivity(MainFragmentActivity.class, new Intent(app(), MainFragmentActivity.class)).setup();
        settle();
        bill.carno = "鄂A 77777";
        bill.orderstype = "1";
        bill.addServerBill(wash());
        bill.addWorker(1, 0, "李师傅", "2");
        bill.addGoodsBill(product("5051", "2900"));
        click(preview(), R.id.bt_next);
        Dialog discounts = ShadowDialog.getLatestDialog();
        // The member-discount section is hidden here, and the price is 3000 + 2900 = ￥59.00.
        assertEquals(View.GONE, discounts.findViewById(R.id.ll_discount).getVisibility());
        assertEquals("￥59.00", text(discounts.findViewById(R.id.tv_price)));
        discounts.findViewById(R.id.bt_sure).performClick();
        waitForToast("开单成功");

        JSONObject order = lastOrder();
        // Paid 5900 fen, nothing off, 5900 owed.
        assertEquals("鄂A 77777 5900 0 5900", fields(order, "carno", "payprice", "preferentialprice", "arrearsprice"));
        // The worker travels into the first detail as servicername and servicer.
        assertEquals("李师傅 2", fields(order.getJSONArray("details").getJSONObject(0), "servicername", "servicer"));
        assertEquals(0, bill.getBillNum());
        Intent orders = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), orders.getComponent().getClassName());
        // Delivering the started intent switches the main screen to its orders.
        main.newIntent(orders);
        settle();
        // The seed's orders of today may come later in the day than now: look in the whole list.
        ListAdapter rows = OrdersTest.list(main.get()).getAdapter();
        StringBuilder plates = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) plates.append(JSON.toJSONString(rows.getItem(i)));
        assertTrue(plates.toString().contains("鄂A 77777"));
    }

    @Test
    public void memberDiscountOnGoodsOnlyThenPayment() {
        // User 101 with motor 201 gets a 9折 member discount in the seed data.
        UserConfig.setUserId("101");
        bill.carno = "鄂A 12345";
        bill.orderstype = "0";
        bill.motorGuid = "201";
        bill.addServerBill(wash());
        bill.addGoodsBill(product("5031", "3500"));
        BillPreviewActivity preview = preview();
        click(preview, R.id.bt_next);
        settle();
        Dialog discounts = ShadowDialog.getLatestDialog();
        TextView price = (TextView) discounts.findViewById(R.id.tv_price);
        // 3000 × 10% = 300 fen (￥3.00) off services, and 3500 × 10% = 350 fen (￥3.50) off goods.
        assertTrue(texts(discounts.getWindow().getDecorView()).contains("服务打折: -￥3.00 ( 9折 ) | 商品打折: -￥3.50 ( 9折 )"));
        // 6500 − 650 = 5850, shown as ￥58.50.
        assertEquals("￥58.50", text(price));
        discounts.findViewById(R.id.cb_server).performClick();
        // Unchecking services leaves only the goods discount: 6500 − 350 = 6150, shown as ￥61.50.
        assertEquals("￥61.50", text(price));
        discounts.findViewById(R.id.cb_goods).performClick();
        // Unchecking the last option is refused, and the goods box stays checked.
        waitForToast("至少选择一项打折方式");
        assertTrue(((CheckBox) discounts.findViewById(R.id.cb_goods)).isChecked());
        // bt_bill_gain saves the order, then opens the payment screen and closes the preview.
        discounts.findViewById(R.id.bt_bill_gain).performClick();

        OrderGainActivity gain = next(OrderGainActivity.class);
        assertTrue(preview.isFinishing());
        assertEquals("收款 (鄂A 12345)", text(gain, R.id.text_title));
        // A goods-only discount is saved as type 4 at 90: total 6500, 350 off, 6150 owed.
        assertEquals("4 90 6500 350 6150", fields(lastOrder(), "discounttype", "discount", "payprice", "preferentialprice", "arrearsprice"));
        assertEquals("6500 350", gain.getIntent().getStringExtra("payprice") + " " + gain.getIntent().getStringExtra("preferentialprice"));
    }

    @Test
    public void billIsSavedWithoutTheMemberDiscountWhenItCannotBeHad() {
        UserConfig.setUserId("101");
        bill.addServerBill(wash());
        // With "broken" in members the member lookup fails. The dialog hides the discount section
        // but saving still succeeds.
        server.table("members").add("broken");
        click(preview(), R.id.bt_next);
        settle();
        server.table("members").remove("broken");
        Dialog discounts = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, discounts.findViewById(R.id.ll_discount).getVisibility());
        discounts.findViewById(R.id.bt_sure).performClick();
        waitForToast("开单成功");
    }

    @Test
    public void refusedSaveOfAServiceOnlyDiscountCanBeRetriedOnBoth() {
        UserConfig.setUserId("101");
        BillItemBean wash = wash();
        bill.addServerBill(wash);
        bill.addGoodsBill(product("5031", "3500"));
        click(preview(), R.id.bt_next);
        settle();
        Dialog discounts = ShadowDialog.getLatestDialog();
        // Unchecking goods leaves a service-only discount.
        discounts.findViewById(R.id.cb_goods).performClick();
        // guid "1" makes the server refuse the save with 服务不存在. The guid is restored after the
        // refusal so the retry can succeed.
        wash.guid = "1";
        discounts.findViewById(R.id.bt_sure).performClick();
        waitForToast("服务不存在");
        wash.guid = "4011";
        discounts.findViewById(R.id.cb_goods).performClick();
        discounts.findViewById(R.id.bt_sure).performClick();
        waitForToast("开单成功");
        // Both discounts checked are saved as type 1.
        assertEquals("1 90", fields(lastOrder(), "discounttype", "discount"));
    }

    @Test
    public void manualDiscountMustBeGivenAndStayBelowTheTotal() {
        bill.addServerBill(wash());
        click(preview(), R.id.bt_next);
        Dialog discounts = ShadowDialog.getLatestDialog();
        EditText hand = (EditText) discounts.findViewById(R.id.et_hand);
        // ll_hand selects the manual discount.
        discounts.findViewById(R.id.ll_hand).performClick();
        // 30 equals the whole ￥30.00 total, so it is refused. The field is cut back to 3, and the
        // price shows 30 − 3 = ￥27.00.
        hand.setText("30");
        waitForToast("优惠价格过高");
        assertEquals("3 ￥27.00", hand.getText() + " " + text(discounts.findViewById(R.id.tv_price)));
        hand.setText("");
        discounts.findViewById(R.id.bt_sure).performClick();
        waitForToast("请输入优惠价格");
        // The toasts are reset so the next waitForToast must see a toast raised by this press.
        ShadowToast.reset();
        hand.setText("0");
        discounts.findViewById(R.id.bt_sure).performClick();
        waitForToast("请输入优惠价格");
        ShadowToast.reset();
        hand.setText(".");
        discounts.findViewById(R.id.bt_sure).performClick();
        waitForToast("请输入优惠价格");
        hand.setText("4.35");
        discounts.findViewById(R.id.bt_sure).performClick();
        waitForToast("开单成功");
        // A manual discount is type 2: 4.35 gives 435 fen off, and 3000 − 435 = 2565 owed.
        assertEquals("2 435 2565", fields(lastOrder(), "discounttype", "preferentialprice", "arrearsprice"));
    }

    /** Services carry their materials; the goods line comes last; the JSON is what saveOrder gets. */
    @Test
    public void billTotalsAndThePackedBill() {
        bill.addServerBill(wash());
        // A count of 2 doubles the service: 3000 × 2 = 6000 fen.
        bill.getServerbillitem().get(0).num = "2";
        bill.addServerGoodsBill(0, product("5031", "3500"));
        bill.addGoodsBill(product("5051", "2900"));
        // addWorker(2, 0) names the worker of the goods line.
        bill.addWorker(2, 0, "王师傅", "3");
        bill.carno = "鄂A 12345";
        bill.discounttype = "1";
        bill.discount = "90";
        bill.remark = "换机油";
        bill.motorGuid = "201";
        UserConfig.setUserId("101");
        // Goods are 3500 + 2900 = 6400, so the total is 12400 fen, shown as 124.00.
        assertEquals("6000 6400 124.00", bill.getTimePrice() + " " + bill.getAllGoodsPrice() + " " + bill.getTotalPrice());

        JSONObject packed = JSON.parseObject(bill.packBillData());
        assertEquals("101 鄂A 12345 1 90", fields(packed, "userid", "carno", "discounttype", "discount"));
        JSONArray details = packed.getJSONArray("details");
        assertEquals(2, details.size());
        // The detail keeps the unit price 3000 and sends the count separately.
        assertEquals("4011 3000 2", fields(details.getJSONObject(0), "guid", "price", "num"));
        assertEquals("5031", details.getJSONObject(0).getJSONArray("products").getJSONObject(0).get("guid"));
        // The goods line is packed last as a 卖商品服务 detail with count and price 0 that carries the
        // goods-line worker.
        assertEquals("卖商品服务 0 0 王师傅 3", fields(details.getJSONObject(1), "itemname", "num", "price", "servicername", "servicerid"));
        assertEquals("5051", details.getJSONObject(1).getJSONArray("products").getJSONObject(0).get("guid"));

        bill.clearBillItem();
        assertEquals(0, bill.getBillNum());
        // Clearing also empties the user id, the goods-line worker, the remark and motorGuid to
        // empty strings.
        assertEquals("", UserConfig.getUserId() + bill.getGoodsbill().servicername + bill.getGoodsbill().servicerid + bill.remark + bill.motorGuid);
    }

    /** The preview as reception info's "next" opens it. */
    private static BillPreviewActivity preview() {
        // Opens the preview with whatever the shared bill already holds.
        IntentFactory.goBillPreview();
        return next(BillPreviewActivity.class);
    }

    /** Picks a category, then a sub-category, in the category popup the screen shows. */
    static void pick(Activity screen, String... names) {
        View categories = popup(screen);
        tap((ListView) categories.findViewById(R.id.lv_category_first), names[0]);
        // Names past the second one are ignored. The popup closes after the tap, and settle lets
        // the chosen list load.
        if (names.length > 1) tap((ListView) categories.findViewById(R.id.lv_category_second), names[1]);
        settle();
    }

    /** The SKU sheet once its data has arrived. */
    static Dialog sheet() {
        // Settle first so the SKUs have filled the sheet before it is read.
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Confirms the SKU sheet. */
    private static void sure() {
        sheet().findViewById(R.id.bt_sure).performClick();
    }

    /** The first shown row of the list with this id. */
    private static View row(Activity activity, int list) {
        return row(activity.getWindow().getDecorView(), list);
    }

    private static View row(View parent, int list) {
        // Idles the main looper 50 ms so the ListView lays out its rows. getChildAt(0) returns
        // null when the list is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return ((ListView) parent.findViewById(list)).getChildAt(0);
    }

    /** The goods row of the preview (the service rows hold lists with the same id). */
    private static View goodsRow(Activity preview) {
        // Only siblings of lv_server are searched, so lv_goods lists nested inside service rows
        // are skipped.
        ViewGroup lists = (ViewGroup) preview.findViewById(R.id.lv_server).getParent();
        // The loop has no bound. If no sibling matches, getChildAt returns null and the call
        // throws.
        for (int i = 0; ; i++) {
            if (lists.getChildAt(i).getId() == R.id.lv_goods) return row(lists.getChildAt(i), R.id.lv_goods);
        }
    }

    private static String totals(Activity preview) {
        return text(preview, R.id.tv_price_server) + " " + text(preview, R.id.tv_price_goods) + " " + text(preview, R.id.tv_price_total);
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    static String fields(JSONObject o, String... keys) {
        StringBuilder out = new StringBuilder();
        // Values are joined with single spaces; a missing key appends "null".
        for (String key : keys) out.append(out.length() > 0 ? " " : "").append(o.get(key));
        return out.toString();
    }

    private static JSONObject lastOrder() {
        JSONArray orders = server.table("orders");
        // The order saved most recently is the last entry. An empty table makes the lookup throw.
        return orders.getJSONObject(orders.size() - 1);
    }

    /** A line of 精致洗车 小型车 as the SKU sheet makes it. */
    public static BillItemBean wash() {
        BillItemBean wash = new BillItemBean();
        wash.guid = "4011";
        wash.serverid = "401";
        wash.itemname = "精致洗车";
        // 3000 fen is ￥30.00, the 小型车 price on the sheet.
        wash.price = "3000";
        wash.num = "1.0";
        return wash;
    }

    /** A goods line of this SKU as the SKU sheet makes it. */
    private static BillItemBean.Product product(String guid, String price) {
        BillItemBean.Product p = new BillItemBean.Product();
        p.guid = guid;
        // The price is in fen, such as "3500" for ￥35.00. The count always starts at 1.0.
        p.price = price;
        p.num = "1.0";
        return p;
    }
}
