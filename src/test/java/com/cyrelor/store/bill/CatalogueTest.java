/*
 * Drives the quick-add screens for services and goods and the read-only catalogue through the UI.
 * Results are checked through toasts, list counts, bottom-sheet text and the rows that the fake
 * server's tables gain. Every test logs in first. The chooser helper opens the chooser for a type
 * and lets it settle before anything is clicked; the tests use type 1 for services and type 2 for
 * goods. Quick-add screens are opened from the chooser's add button, so after an add finishes the
 * chooser is still there and its list can be read again. Field reading, category picking and the
 * bottom sheet come from BillTest's static helpers.
 */
package com.cyrelor.store.bill;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.AppTest;
import com.cyrelor.store.MainFragmentActivity;
import com.cyrelor.store.R;
import com.cyrelor.store.manager.IntentFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.cyrelor.store.bill.BillTest.fields;
import static com.cyrelor.store.bill.BillTest.pick;
import static com.cyrelor.store.bill.BillTest.sheet;
import static com.cyrelor.store.bill.BillTest.text;

/** Jobs 30 and 31: quick-add of a service or a goods item, and the read-only catalogue. */
public class CatalogueTest extends AppTest {

    @Before
    public void staff() {
        // Every screen opened below needs a logged-in session, so the login runs before each test.
        login();
    }

    @Test
    public void serviceQuickAddedFromTheChooserIsListedInItsCategory() {
        ChooseActivity services = chooser(1);
        click(services, R.id.tv_add_fast);
        AddServerFastActivity add = next(AddServerFastActivity.class);
        assertEquals("快速新增服务", text(add, R.id.text_title));
        click(add, R.id.ll_class);
        // A service category is picked at one level; the goods test below picks two levels, a
        // category and then its sub-category.
        pick(add, "保养维修");
        type(add, R.id.et_name, "空调清洗");
        type(add, R.id.et_model, "标准");
        type(add, R.id.et_price, "66");
        type(add, R.id.et_msg, "含滤芯");
        click(add, R.id.button_forward);
        waitForToast("添加成功");
        // A successful add both shows the toast and finishes the quick-add screen, which leaves
        // the chooser underneath.
        assertTrue(add.isFinishing());

        // The chooser reloads after the add, so settle before counting. The count of 5 includes
        // the new service. Filtering to the chosen category leaves 2 rows, and the new service is
        // one of them, since it is tapped next.
        settle();
        assertEquals(5, list(services).getAdapter().getCount());
        click(services, R.id.ll_top);
        pick(services, "保养维修");
        assertEquals(2, list(services).getAdapter().getCount());
        tap(list(services), "空调清洗");
        // The sheet shows the typed price "66" formatted to two decimals with a currency sign,
        // followed by the confirm button's text.
        assertEquals("空调清洗 | 标准 | ￥66.00 | 确定 |", texts(sheet().getWindow().getDecorView()));
    }

    @Test
    public void goodsQuickAddedFromTheMyTabIsSavedInItsSubCategory() {
        MainFragmentActivity main = open(MainFragmentActivity.class, new Intent(app(), MainFragmentActivity.class));
        click(main, R.id.rb_my);
        settle();
        click(main, R.id.bt_add_product);
        AddProductFastActivity add = next(AddProductFastActivity.class);
        assertEquals("快速新增商品", text(add, R.id.text_title));
        click(add, R.id.ll_class);
        pick(add, "配件", "雨刮");
        type(add, R.id.et_brand, "博世");
        type(add, R.id.et_name, "有骨雨刮片");
        type(add, R.id.et_unit, "对");
        type(add, R.id.et_model, "22寸");
        type(add, R.id.et_price, "45.5");
        click(add, R.id.button_forward);
        waitForToast("添加成功");

        // The last row of each table is taken to be the one just added, which relies on the server
        // appending new rows.
        JSONObject wiper = last(server.table("products")), sku = last(server.table("productSkus"));
        // The two picked levels are saved by id in pcateid1 and pcateid2, next to the typed brand,
        // name and unit.
        assertEquals("20 22 博世 有骨雨刮片 对", fields(wiper, "pcateid1", "pcateid2", "brandname", "productname", "unit"));
        // The SKU points back to its product through the product's guid. The price is stored times
        // 100: "45.5" becomes 4550.
        assertEquals(wiper.get("guid") + " 22寸 4550", fields(sku, "productid", "manualskuvalues", "saleprice"));
    }

    @Test
    public void quickAddAsksForEachFieldAndForCategories() {
        // Each refusal is checked before its field is filled, so the order of the checks below
        // follows the order in which the screen validates its fields.
        AddServerFastActivity service = quickAdd(1, AddServerFastActivity.class);
        refuses(service, "请输入服务类目");
        click(service, R.id.ll_class);
        pick(service, "轮胎服务");
        refuses(service, "请输入服务名称");
        type(service, R.id.et_name, "补胎");
        refuses(service, "请输入规格");
        type(service, R.id.et_model, "标准");
        refuses(service, "请输入服务费");
        // Both "0" and a lone "." count as no price and get the same toast as an empty field.
        type(service, R.id.et_price, "0");
        refuses(service, "请输入服务费");
        type(service, R.id.et_price, ".");
        refuses(service, "请输入服务费");

        AddProductFastActivity goods = quickAdd(2, AddProductFastActivity.class);
        refuses(goods, "请输入商品类目");
        click(goods, R.id.ll_class);
        pick(goods, "汽车精品");
        refuses(goods, "请输入商品品牌");
        type(goods, R.id.et_brand, "3M");
        refuses(goods, "请输入商品名称");
        type(goods, R.id.et_name, "香薰");
        refuses(goods, "请输入商品单位");
        type(goods, R.id.et_unit, "瓶");
        refuses(goods, "请输入规格型号");
        type(goods, R.id.et_model, "海洋");
        refuses(goods, "请输入零售单价");
        type(goods, R.id.et_price, "0");
        refuses(goods, "请输入零售单价");
        type(goods, R.id.et_price, ".");
        refuses(goods, "请输入零售单价");

        // The rows are copied before the clear because clear() empties the very array that
        // server.table returns. They are put back before the click, so the failure toast comes
        // from what the screen loaded while the table was empty, not from the table's current
        // state.
        JSONArray saved = new JSONArray(), scates = server.table("scates");
        saved.addAll(scates);
        scates.clear();
        service = quickAdd(1, AddServerFastActivity.class);
        scates.addAll(saved);
        click(service, R.id.ll_class);
        waitForToast("数据加载失败");
    }

    @Test
    public void homeShortcutsBrowseTheCatalogueDownToSkuDetails() {
        MainFragmentActivity main = open(MainFragmentActivity.class, new Intent(app(), MainFragmentActivity.class));
        settle();
        // The home grid's shortcut opens the same chooser in browse mode. There the bottom bar is
        // hidden, and the detail sheet's bottom bar is hidden too.
        tap((AbsListView) main.findViewById(R.id.gv_function), "服务管理");
        ChooseActivity services = next(ChooseActivity.class);
        assertEquals("服务管理", text(services, R.id.text_title));
        assertEquals(View.GONE, services.findViewById(R.id.ll_bottom).getVisibility());
        settle();
        tap(list(services), "小保养工时");
        Dialog sheet = sheet();
        assertEquals(View.GONE, sheet.findViewById(R.id.ll_bottom).getVisibility());
        // Tapping a spec row in the sheet opens the SKU detail screen instead of adding to a bill.
        tap((ListView) sheet.findViewById(R.id.lv_detail), "标准");
        ServerSkuDetailActivity service = next(ServerSkuDetailActivity.class);
        assertTrue(texts(service).contains("小保养工时 | 规格： | 标准 | 服务费： | ￥100.00 | 说明： | 含机油机滤更换工时"));

        tap((AbsListView) main.findViewById(R.id.gv_function), "商品管理");
        ChooseActivity goods = next(ChooseActivity.class);
        assertEquals("商品管理", text(goods, R.id.text_title));
        settle();
        tap(list(goods), "喜力HX7");
        tap((ListView) sheet().findViewById(R.id.lv_detail), "1L");
        GoodsSkuDetailActivity sku = next(GoodsSkuDetailActivity.class);
        // Stock shows "无限" for this seeded SKU, and the part and product codes follow the price.
        assertTrue(texts(sku).contains("壳牌 喜力HX7 5W-40 | 规格： | 1L | 售价： | ￥78.00 | 库存： | 无限 | 配件编码： | 550041 | 商品编码： | SH-HX7-1"));
    }

    /**
     * Opens the chooser through IntentFactory and settles, so its list is loaded before the caller
     * counts or taps rows.
     */
    private static ChooseActivity chooser(int type) {
        IntentFactory.goChoose(type);
        ChooseActivity chooser = next(ChooseActivity.class);
        settle();
        return chooser;
    }

    /** The quick-add screen as the chooser's "快速新增" opens it. */
    private static <T extends Activity> T quickAdd(int type, Class<T> screen) {
        click(chooser(type), R.id.tv_add_fast);
        return next(screen);
    }

    /** "确定" is refused with this toast. */
    private static void refuses(Activity add, String toast) {
        // The same refusal text can appear several times in a row, as with the price checks.
        // Resetting first means each wait needs a toast from this click, not one left over from
        // the last.
        ShadowToast.reset();
        click(add, R.id.button_forward);
        waitForToast(toast);
    }

    private static JSONObject last(JSONArray table) {
        // Takes the row at size - 1; an empty table gives index -1 and the lookup fails.
        return table.getJSONObject(table.size() - 1);
    }
}
