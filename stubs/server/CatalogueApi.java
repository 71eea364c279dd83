// Stand-in for the store's server, which can't be had: cars' reference data, services, goods, the car-side library, staff.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class CatalogueApi extends Api {

    CatalogueApi(State s) {
        super(s);
    }

    /** data and hot are both native arrays; data in the order of first letters, as the letter bar jumps in it. */
    JSONObject brands(Req r) {
        JSONArray hot = new JSONArray();
        List<JSONObject> all = s.rows("brands");
        for (JSONObject b : all) {
            if (b.getBooleanValue("hot")) hot.add(copy(b));
        }
        Collections.sort(all, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.getString("firstletter").compareTo(b.getString("firstletter"));
            }
        });
        JSONObject res = ok(all);
        res.put("hot", hot);
        return res;
    }

    JSONObject series(Req r) {
        return ok(s.all("series", "brandid", r.p("brandid")));
    }

    JSONObject models(Req r) {
        return ok(s.all("models", "seriesid", r.p("seriesid")));
    }

    JSONObject areas(Req r) {
        return ok(s.t("areas"));
    }

    /** One level, each with an empty items list. */
    JSONObject serviceCategories(Req r) {
        JSONArray a = new JSONArray();
        for (JSONObject c : s.rows("scates")) {
            JSONObject v = copy(c);
            v.put("items", new JSONArray());
            a.add(v);
        }
        return ok(a);
    }

    /** Top categories with their sub-categories in items. */
    JSONObject goodsCategories(Req r) {
        JSONArray a = new JSONArray();
        for (JSONObject top : s.all("gcates", "parentid", "0")) {
            JSONObject v = copy(top);
            JSONArray items = new JSONArray();
            for (JSONObject c : s.all("gcates", "parentid", top.get("id"))) {
                JSONObject cv = copy(c);
                cv.put("items", new JSONArray());
                items.add(cv);
            }
            v.put("items", items);
            a.add(v);
        }
        return ok(a);
    }

    /** Services by category or keyword, with the lowest SKU price. */
    JSONObject services(Req r, boolean stencil) {
        String status = r.p("status"), cate = r.p("scateid1"), k = r.p("keyword");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject sv : stencil ? s.rows("tservices") : mine(r, "services")) {
            if (!empty(status) && !status.equals(sv.getString("status"))) continue;
            if (!empty(k) ? !has(sv.get("servername"), k.trim()) && !has(sv.get("scatename1"), k.trim())
                    : !empty(cate) && !cate.equals(sv.getString("scateid1"))) continue;
            JSONObject v = new JSONObject();
            long min = -1;
            int count = 0;
            for (JSONObject sku : s.all(stencil ? "tserviceSkus" : "serviceSkus", "serverid", sv.get("guid"))) {
                long price = money(sku.get("serverprice"));
                if (min < 0 || price < min) min = price;
                count += sku.getIntValue("countorder");
            }
            for (String key : new String[]{"guid", "storeid", "scatename1", "servername", "createtime"}) v.put(key, sv.get(key));
            v.put("serverprice", String.valueOf(Math.max(min, 0)));
            v.put("countso", String.valueOf(count));
            found.add(v);
        }
        return ok(page(found, r));
    }

    /** Goods by sub-category or keyword, with the lowest price, stock and sales. */
    JSONObject goods(Req r, boolean stencil) {
        String remove = r.p("remove"), cate = r.p("pcateid2"), k = r.p("keyword");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject g : stencil ? s.rows("tproducts") : mine(r, "products")) {
            if (!empty(remove) && !remove.equals(g.getString("remove"))) continue;
            if (!empty(k) ? !has(g.get("productname"), k.trim()) && !has(g.get("brandname"), k.trim()) && !has(g.get("catename"), k.trim())
                    : !empty(cate) && !cate.equals(g.getString("pcateid2"))) continue;
            long min = -1, stock = 0, sold = 0;
            boolean unlimited = false;
            for (JSONObject sku : s.all(stencil ? "tproductSkus" : "productSkus", "productid", g.get("guid"))) {
                long price = money(sku.get("saleprice"));
                if (min < 0 || price < min) min = price;
                unlimited |= empty(sku.getString("stock"));
                stock += money(sku.get("stock"));
                sold += money(sku.get("skusalenum"));
            }
            JSONObject v = new JSONObject();
            for (String key : new String[]{"guid", "storeid", "unit", "productname", "catename", "createtime"}) v.put(key, g.get(key));
            v.put("cnname", g.get("brandname"));
            v.put("salepriceText", String.valueOf(Math.max(min, 0)));
            v.put("stock", unlimited ? "" : String.valueOf(stock));
            v.put("skusalenum", String.valueOf(sold));
            found.add(v);
        }
        return ok(page(found, r));
    }

    /** The service and its SKUs (no list when it has none), every field as text. */
    JSONObject serviceSkus(Req r, boolean stencil) {
        JSONObject sv = stencil ? s.one("tservices", "guid", r.p("id")) : find(r, "services", "guid", r.p("id"), "服务不存在");
        if (sv == null) throw new Fail("服务不存在");
        JSONObject v = text(sv);
        v.put("serverid", sv.getString("guid"));
        JSONArray skus = new JSONArray();
        for (JSONObject sku : s.all(stencil ? "tserviceSkus" : "serviceSkus", "serverid", sv.get("guid"))) {
            JSONObject k = text(sku);
            for (String key : new String[]{"countorder", "servertime", "status", "attrvalues", "createtime", "skudescription", "updatetime"}) {
                if (!k.containsKey(key)) k.put(key, "attrvalues".equals(key) ? "{}" : "status".equals(key) ? "1" : "");
            }
            skus.add(k);
        }
        if (!skus.isEmpty()) v.put("serverSkus", skus);
        return ok(v);
    }

    /** The product and its SKUs (no list when it has none), every field as text. */
    JSONObject goodsSkus(Req r, boolean stencil) {
        JSONObject g = stencil ? s.one("tproducts", "guid", r.p("id")) : find(r, "products", "guid", r.p("id"), "商品不存在");
        if (g == null) throw new Fail("商品不存在");
        JSONObject v = text(g);
        JSONArray items = new JSONArray();
        for (JSONObject sku : s.all(stencil ? "tproductSkus" : "productSkus", "productid", g.get("guid"))) {
            JSONObject k = text(sku);
            k.put("storeid", v.getString("storeid"));
            k.put("salenums", k.getString("skusalenum"));
            if (!k.containsKey("status")) k.put("status", "1");
            items.add(k);
        }
        if (!items.isEmpty()) v.put("items", items);
        return ok(v);
    }

    /** A copy whose values are all text, as the app's Gson beans need. */
    private static JSONObject text(JSONObject o) {
        JSONObject v = new JSONObject();
        for (String k : o.keySet()) v.put(k, o.get(k) == null ? null : o.getString(k));
        return v;
    }

    /** A product with its SKUs in the store's catalogue. */
    JSONObject saveGoods(Req r) {
        JSONObject b = r.json();
        String cate = empty(b.getString("pcateid2")) ? b.getString("pcateid1") : b.getString("pcateid2");
        JSONObject c = s.one("gcates", "id", cate);
        if (c == null) throw new Fail("请输入商品类目");
        if (empty(b.getString("productname"))) throw new Fail("请输入商品名称");
        JSONArray items = b.getJSONArray("items");
        if (items == null || items.isEmpty()) throw new Fail("请输入规格型号");
        JSONObject g = new JSONObject();
        g.put("guid", s.id());
        g.put("storeid", r.storeid());
        g.put("pcateid1", "0".equals(c.getString("parentid")) ? c.getString("id") : c.getString("parentid"));
        g.put("pcateid2", c.getString("id"));
        g.put("catename", c.getString("catename"));
        g.put("brandname", nz(b.getString("brandname")));
        g.put("productname", b.getString("productname"));
        g.put("unit", nz(b.getString("unit")));
        g.put("remove", "0");
        g.put("createtime", State.now());
        s.add("products", g);
        for (Object x : items) {
            JSONObject i = (JSONObject) x, sku = new JSONObject();
            sku.put("guid", s.id());
            sku.put("productid", g.get("guid"));
            sku.put("manualskuvalues", nz(i.getString("manualskuvalues")));
            sku.put("saleprice", money(i.get("saleprice")));
            sku.put("skudescription", nz(i.getString("skudescription")));
            sku.put("skucode", "");
            sku.put("partscode", "");
            sku.put("stock", "");
            sku.put("skusalenum", "0");
            s.add("productSkus", sku);
        }
        return ok("");
    }

    /** A service with its SKUs in the store's catalogue. */
    JSONObject saveService(Req r) {
        JSONObject b = r.json();
        JSONObject c = s.one("scates", "id", b.getString("scateid1"));
        if (c == null) throw new Fail("请输入服务类目");
        if (empty(b.getString("servername"))) throw new Fail("请输入服务名称");
        JSONArray skus = b.getJSONArray("serverSkus");
        if (skus == null || skus.isEmpty()) {
            skus = new JSONArray();
            skus.add(b);
        }
        JSONObject sv = new JSONObject();
        sv.put("guid", s.id());
        sv.put("storeid", r.storeid());
        sv.put("scateid1", c.getString("id"));
        sv.put("scatename1", c.getString("catename"));
        sv.put("servername", b.getString("servername"));
        sv.put("status", "1");
        sv.put("createtime", State.now());
        s.add("services", sv);
        for (Object x : skus) {
            JSONObject i = (JSONObject) x, sku = new JSONObject();
            sku.put("guid", s.id());
            sku.put("serverid", sv.get("guid"));
            sku.put("manualskuvalues", nz(i.getString("manualskuvalues")));
            sku.put("serverprice", money(i.get("serverprice")));
            sku.put("skudescription", nz(i.getString("skudescription")));
            sku.put("servertime", empty(i.getString("servertime")) ? "1.0" : i.getString("servertime"));
            sku.put("createtime", State.now());
            s.add("serviceSkus", sku);
        }
        return ok("");
    }

    /** Staff in service (inService=1), without the owner (excludeOwner=1). */
    JSONObject workers(Req r) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject w : mine(r, "staff")) {
            if ("1".equals(r.p("inService")) && !"1".equals(w.getString("inservice"))) continue;
            if ("1".equals(r.p("excludeOwner")) && "1".equals(w.getString("isowner"))) continue;
            found.add(staffView(w));
        }
        return ok(page(found, r));
    }
}
