// Stand-in for the store's server, which can't be had: orders, bills and payment.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class OrderApi extends Api {

    OrderApi(State s) {
        super(s);
        for (JSONObject o : s.rows("orders")) prepare(o);
    }

    /** Fills what the seed leaves out: number, snapshots, line and log keys. */
    private void prepare(JSONObject o) {
        JSONObject owner = s.one("staff", "isowner", "1");
        put(o, "userid", 0L, "customerid", 0L, "motorid", 0L, "totalmile", 0, "problem", "", "remark", "",
                "remarks", "", "carstatus", "", "extra", "", "paytype", "", "paytime", "", "completetime", "",
                "jKCouponId", "", "creator", owner.get("guid"), "creatorname", owner.get("realname"));
        if (!o.containsKey("salesno")) o.put("salesno", salesno(o));
        if (o.getLongValue("userid") != 0 && !o.containsKey("userinfo")) {
            snapshot(o, s.one("members", "guid", o.get("userid")), s.one("cars", "guid", o.get("motorid")));
        }
        int services = 0, products = 0;
        for (Object x : o.getJSONArray("details")) {
            JSONObject line = (JSONObject) x;
            put(line, "orderid", o.get("guid"), "parentid", 0L, "products", new JSONArray(), "defaultsku", false,
                    "originprice", line.get("price"), "allprice", Math.round(dbl(line.get("price")) * dbl(line.get("num"))));
            if (line.getLongValue("itemid") != 0) services++;
            for (Object y : line.getJSONArray("products")) {
                JSONObject p = (JSONObject) y;
                put(p, "orderid", o.get("guid"), "parentid", line.get("guid"), "products", new JSONArray(),
                        "defaultsku", false, "originprice", p.get("price"), "allprice", Math.round(dbl(p.get("price")) * dbl(p.get("num"))));
                products++;
            }
        }
        o.put("servercount", services);
        o.put("productcount", products);
        for (Object x : o.getJSONArray("orderlogs")) {
            put((JSONObject) x, "orderid", o.get("guid"), "operator", owner.get("guid"), "operatorname",
                    owner.get("realname"), "preid", 0L, "remark", "");
        }
    }

    /** Puts each key/value pair whose key is absent. */
    private static void put(JSONObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            if (!o.containsKey(kv[i])) o.put((String) kv[i], kv[i + 1]);
        }
    }

    private static String salesno(JSONObject o) {
        return o.getString("createtime").substring(0, 10).replace("-", "")
                + String.format("%04d", o.getLongValue("guid") % 10000);
    }

    /** Member and car as the order keeps them: userinfo and carinfo are JSON text. */
    private void snapshot(JSONObject o, JSONObject m, JSONObject car) {
        if (m == null) return;
        o.put("userinfo", memberBrief(m).toJSONString());
        o.put("carinfo", car == null ? "{}" : carView(car).toJSONString());
        if (car != null) {
            o.put("motorid", car.get("guid"));
            o.put("carmodel", (car.getString("brand") + " " + car.getString("series") + " "
                    + (car.get("model") == null ? "" : car.getString("model"))).trim());
        }
        if (empty(o.getString("username"))) o.put("username", m.getString("realname"));
        if (empty(o.getString("usermobile"))) o.put("usermobile", m.getString("mobile"));
    }

    private void log(Req r, JSONObject o, String type, String remark) {
        JSONObject l = new JSONObject();
        l.put("orderid", o.get("guid"));
        l.put("logtype", type);
        l.put("logtime", State.now());
        l.put("operator", r.staff.get("guid"));
        l.put("operatorname", r.staff.get("realname"));
        l.put("preid", 0L);
        l.put("remark", remark);
        o.getJSONArray("orderlogs").add(l);
    }

    private JSONObject order(Req r, String guid) {
        return find(r, "orders", "guid", guid, "抱歉!订单未找到!");
    }

    /** Tabs by status/paystatus and period (createtime2 is a prefix of createtime), search by keyword. */
    JSONObject search(Req r) {
        String status = r.p("status"), paystatus = r.p("paystatus"), time = r.p("createtime2");
        String keyword = r.p("keyword"), userid = r.p("userid");
        List<JSONObject> found = new ArrayList<JSONObject>();
        long p = 0, sv = 0, pref = 0;
        for (JSONObject o : newest(mine(r, "orders"), "createtime", "guid")) {
            if (!empty(status) && !status.equals(o.getString("status"))) continue;
            if (!empty(paystatus) && (!paystatus.equals(o.getString("paystatus")) || "4".equals(o.getString("status")))) continue;
            if (!empty(time) && !o.getString("createtime").startsWith(time.trim())) continue;
            if (!empty(userid) && !userid.equals(o.getString("userid"))) continue;
            if (!empty(keyword) && !matches(o, keyword.trim())) continue;
            found.add(o);
            p += o.getLongValue("psaleprice");
            sv += o.getLongValue("ssaleprice");
            pref += o.getLongValue("preferentialprice");
        }
        JSONArray data = new JSONArray();
        for (Object o : page(found, r)) data.add(copy((JSONObject) o, "details", "orderlogs"));
        JSONObject res = ok(data);
        res.put("totalCount", found.size());
        res.put("psalepriceAll", p);
        res.put("ssalepriceAll", sv);
        res.put("preferentialprice", pref);
        return res;
    }

    private boolean matches(JSONObject o, String k) {
        JSONObject m = s.one("members", "guid", o.get("userid"));
        return has(o.get("salesno"), k) || o.getString("guid").equals(k) || plate(o.get("carno")).contains(plate(k))
                || has(o.get("username"), k) || has(o.get("usermobile"), k)
                || (m != null && (has(m.get("realname"), k) || has(m.get("mobile"), k)));
    }

    JSONObject details(Req r) {
        return ok(copy(order(r, r.p("id"))));
    }

    /** Finish (2) from in service; close (4) while in service and unpaid, releasing package items. */
    JSONObject update(Req r) {
        JSONObject o = order(r, r.p("guid"));
        String to = r.p("status");
        boolean serving = "1".equals(o.getString("status")), unpaid = "1".equals(o.getString("paystatus"));
        if ("2".equals(to)) {
            if (!serving) throw new Fail("订单不在服务中，不能完工");
            o.put("status", "2");
            o.put("completetime", State.now().substring(0, 16));
            log(r, o, "1", "");
            if (!unpaid) log(r, o, "6", "");
        } else if ("4".equals(to)) {
            if (!serving || !unpaid) throw new Fail("订单已完工或已付款，不能关闭");
            o.put("status", "4");
            log(r, o, "4", "");
            for (JSONObject use : s.all("useLogs", "orderid", o.get("guid"))) {
                JSONObject item = s.one("userPackageItems", "id", use.get("userpackageitemid"));
                item.put("num", item.getIntValue("num") + use.getIntValue("usenum"));
                s.t("useLogs").remove(use);
            }
        } else {
            throw new Fail("不支持的订单状态");
        }
        return ok("");
    }

    /** The body is the bare order id; the answer is the member's balance in fen. */
    JSONObject balance(Req r) {
        JSONObject o = order(r, r.raw());
        JSONObject m = s.one("members", "guid", o.get("userid"));
        return ok(String.valueOf(m == null ? 0 : m.getLongValue("balance")));
    }

    /** due = payprice - bill discount - coupon - small discount. */
    JSONObject pay(Req r) {
        JSONObject o = order(r, r.p("guid"));
        if ("4".equals(o.getString("status"))) throw new Fail("订单已关闭");
        if (!"1".equals(o.getString("paystatus"))) throw new Fail("订单已付款");
        String paytype = r.p("paytype");
        if (empty(paytype)) throw new Fail("请选择支付方式");
        boolean pkg = "2".equals(o.getString("orderstype"));
        JSONObject m = o.getLongValue("userid") == 0 ? null : member(r, o.get("userid"));
        long small = money(r.p("preferentialprice")), bill = o.getLongValue("preferentialprice"), coupon = 0;
        JSONObject uc = null, c = null;
        JSONObject ref = r.json().getJSONObject("userJKCoupon");
        if (ref != null && !empty(ref.getString("id"))) {
            uc = s.one("userCoupons", "id", ref.getString("id"));
            c = uc == null ? null : s.one("coupons", "id", uc.get("couponid"));
            String today = State.day(0);
            if (c == null || m == null || !uc.getString("userid").equals(m.getString("guid")) || uc.get("orderid") != null
                    || today.compareTo(uc.getString("end")) > 0 || today.compareTo(uc.getString("start")) < 0
                    || c.getLongValue("conditionPrice") > o.getLongValue("payprice")) {
                throw new Fail("优惠券不可用");
            }
            if (!c.getBooleanValue("canMix") && small > 0) throw new Fail("该优惠券不能与小额减免同时使用");
            coupon = c.getLongValue("price");
        }
        long due = o.getLongValue("payprice") - bill - coupon - small;
        if (due < 0) throw new Fail("优惠价格过高");
        if ("0".equals(paytype) || "6".equals(paytype)) {
            if (m == null) throw new Fail("临客不能使用会员卡支付");
            if ("6".equals(paytype) && !pkg) throw new Fail("该订单不是套餐卡订单");
            if (!m.getString("paypwd").equals(r.p("paycode"))) throw new Fail("支付密码错误");
            if ("0".equals(paytype) && m.getLongValue("balance") < due) throw new Fail("储值卡余额不足");
        }

        if ("0".equals(paytype)) m.put("balance", m.getLongValue("balance") - due);
        if (pkg) consumePackageItems(o);
        if (uc != null) {
            uc.put("orderid", o.get("guid"));
            c.put("usedCount", c.getIntValue("usedCount") + 1);
            o.put("jKCouponId", uc.getString("id"));
        }
        JSONObject remark = new JSONObject(true);
        if (coupon > 0) remark.put("0", coupon);
        if (bill > 0 && !pkg) remark.put(o.getString("discounttype"), bill);
        if (small > 0) remark.put("99", small);
        o.put("paystatus", "0");
        o.put("actualprice", due);
        o.put("arrearsprice", 0L);
        o.put("preferentialprice", bill + coupon + small);
        o.put("paytype", paytype);
        o.put("paytime", State.now());
        o.put("remarks", nz(r.p("remarks")));
        log(r, o, "2", remark.isEmpty() ? "" : remark.toJSONString());
        if ("2".equals(o.getString("status"))) log(r, o, "6", "");

        payment(r, "order", o.get("guid"), paytype, due);
        if (m != null) {
            m.put("tradeamountall", m.getLongValue("tradeamountall") + due);
            if ("0".equals(paytype) || "6".equals(paytype)) {
                JSONObject j = new JSONObject();
                j.put("userid", m.get("guid"));
                j.put("storeid", r.storeid());
                j.put("tradetype", "0");
                j.put("paytype", paytype);
                j.put("journalmoney", due);
                j.put("userbalance", m.getLongValue("balance"));
                j.put("journaltime", State.now());
                j.put("credentialsid", o.get("guid"));
                j.put("remarks", "6".equals(paytype) ? "套餐卡消费" : "订单消费");
                s.add("journals", j);
            }
        }
        return ok("");
    }

    /** Reserved items of a package order become used; a package with nothing left is used up. */
    private void consumePackageItems(JSONObject o) {
        for (JSONObject use : s.all("useLogs", "orderid", o.get("guid"))) {
            if (!"0".equals(use.getString("status"))) continue;
            use.put("status", "1");
            JSONObject item = s.one("userPackageItems", "id", use.get("userpackageitemid"));
            item.put("usednum", item.getIntValue("usednum") + use.getIntValue("usenum"));
            boolean left = false;
            for (JSONObject i : s.all("userPackageItems", "userpackageid", item.get("userpackageid"))) {
                left |= i.getIntValue("oldnum") > i.getIntValue("usednum");
            }
            if (!left) s.one("userPackages", "id", item.get("userpackageid")).put("status", "1");
        }
    }

    /** The bill the app built (BillManager.packBillData / packBillDataForPackage). */
    JSONObject save(Req r) {
        JSONObject b = r.json();
        String userid = b.getString("userid");
        JSONObject m = empty(userid) || "0".equals(userid) ? null : member(r, userid);
        String type = empty(b.getString("orderstype")) ? (m == null ? "1" : "0") : b.getString("orderstype");
        String carno = nz(b.getString("carno"));
        JSONObject o = new JSONObject();
        o.put("guid", s.id());
        o.put("storeid", r.storeid());
        o.put("createtime", State.now());
        JSONArray details = b.getJSONArray("details") == null ? new JSONArray() : b.getJSONArray("details");
        long sv = 0, p = 0, pref;
        if ("2".equals(type)) {
            if (m == null) throw new Fail("请先选择会员");
            long[] sums = packageLines(r, o, m, details);
            sv = sums[0];
            p = sums[1];
            pref = sums[2];
        } else {
            List<Object[]> sold = new ArrayList<Object[]>();
            JSONArray lines = billLines(o, details, sold);
            double ds = 0, dp = 0;
            for (Object x : lines) {
                JSONObject line = (JSONObject) x;
                if (line.getLongValue("itemid") != 0) ds += line.getDoubleValue("price") * line.getDoubleValue("num");
                for (Object y : line.getJSONArray("products")) {
                    dp += ((JSONObject) y).getDoubleValue("price") * ((JSONObject) y).getDoubleValue("num");
                }
            }
            sv = (long) ds;
            p = (long) dp;
            long d = empty(b.getString("discount")) ? 100 : money(b.getString("discount"));
            String dt = empty(b.getString("discounttype")) ? "0" : b.getString("discounttype");
            pref = "1".equals(dt) ? sv * (100 - d) / 100 + p * (100 - d) / 100
                    : "3".equals(dt) ? sv * (100 - d) / 100
                    : "4".equals(dt) ? p * (100 - d) / 100
                    : "2".equals(dt) ? money(b.getString("preferentialprice")) : 0;
            if (pref < 0 || pref > sv + p) throw new Fail("优惠价格过高");
            o.put("discounttype", Long.parseLong(dt));
            o.put("discount", d);
            for (Object[] x : sold) {
                JSONObject sku = (JSONObject) x[0];
                if (sku.containsKey("serverprice")) {
                    sku.put("countorder", sku.getIntValue("countorder") + 1);
                    continue;
                }
                sku.put("skusalenum", String.valueOf(money(sku.get("skusalenum")) + Math.round((Double) x[1])));
                if (!empty(sku.getString("stock"))) {
                    sku.put("stock", String.valueOf(Math.max(0, money(sku.get("stock")) - Math.round((Double) x[1]))));
                }
            }
        }
        o.put("orderstype", type);
        o.put("status", "1");
        o.put("paystatus", "1");
        o.put("carno", carno);
        o.put("username", nz(b.getString("username")));
        o.put("usermobile", nz(b.getString("usermobile")));
        o.put("totalmile", empty(digits(b.get("totalmile"))) ? 0 : Integer.parseInt(digits(b.get("totalmile"))));
        o.put("problem", nz(b.getString("problem")));
        o.put("remark", nz(b.getString("remark")));
        o.put("ssaleprice", sv);
        o.put("psaleprice", p);
        o.put("payprice", sv + p);
        o.put("preferentialprice", pref);
        o.put("actualprice", 0L);
        o.put("arrearsprice", sv + p - pref);
        o.put("creator", r.staff.get("guid"));
        o.put("creatorname", r.staff.get("realname"));
        if (m != null) {
            o.put("userid", m.get("guid"));
            JSONObject car = empty(b.getString("motorGuid")) ? null : s.one("cars", "guid", b.getString("motorGuid"));
            for (JSONObject c : s.all("cars", "userId", m.get("guid"))) {
                if (car == null && plate(c.get("licence")).equals(plate(carno))) car = c;
            }
            snapshot(o, m, car);
        } else {
            o.put("customerid", customer(r, b, carno));
        }
        o.put("orderlogs", new JSONArray());
        s.add("orders", o);
        prepare(o);
        log(r, o, "0", "");
        return ok(copy(o));
    }

    /** The walk-in customer by id or plate, made when new; 0 when there is no plate. */
    private Object customer(Req r, JSONObject b, String carno) {
        JSONObject cu = empty(b.getString("customerid")) ? null : s.one("customers", "customerid", b.getString("customerid"));
        for (JSONObject c : mine(r, "customers")) {
            if (cu == null && !carno.isEmpty() && plate(c.get("carno")).equals(plate(carno))) cu = c;
        }
        if (cu == null && carno.isEmpty()) return 0L;
        if (cu == null) {
            cu = new JSONObject();
            cu.put("customerid", s.id());
            cu.put("storeid", r.storeid());
            cu.put("carno", carno);
            cu.put("name", "");
            cu.put("mobile", "");
            cu.put("createtime", State.now());
            s.add("customers", cu);
        }
        if (!empty(b.getString("username"))) cu.put("name", b.getString("username"));
        if (!empty(b.getString("usermobile"))) cu.put("mobile", b.getString("usermobile"));
        return cu.get("customerid");
    }

    /** Service lines (with their materials) and the goods line (itemid 0), checked against the SKUs. */
    private JSONArray billLines(JSONObject o, JSONArray details, List<Object[]> sold) {
        JSONArray lines = new JSONArray();
        for (Object x : details) {
            JSONObject d = (JSONObject) x, line = new JSONObject();
            line.put("guid", s.id());
            if (!empty(d.getString("guid"))) {
                boolean stencil = d.getBooleanValue("defaultsku");
                JSONObject sku = s.one(stencil ? "tserviceSkus" : "serviceSkus", "guid", d.getString("guid"));
                if (sku == null) throw new Fail("服务不存在");
                JSONObject service = s.one(stencil ? "tservices" : "services", "guid", sku.get("serverid"));
                line.put("itemid", sku.getLong("serverid"));
                line.put("itemskuid", sku.getLong("guid"));
                line.put("itemname", empty(d.getString("itemname")) ? service.getString("servername") : d.getString("itemname"));
                line.put("itemsku", sku.getString("manualskuvalues"));
                line.put("originprice", sku.getIntValue("serverprice"));
                sold.add(new Object[]{sku, 1d});
            } else {
                line.put("itemid", 0L);
                line.put("itemname", "卖商品服务");
            }
            line.put("itemtype", "0");
            line.put("price", dbl(d.get("price")));
            line.put("num", dbl(d.get("num")));
            line.put("servicername", nz(d.getString("servicername")));
            if (!empty(digits(d.get("servicerid")))) line.put("servicer", Long.parseLong(digits(d.get("servicerid"))));
            line.put("defaultsku", d.getBooleanValue("defaultsku"));
            JSONArray products = new JSONArray();
            JSONArray sent = d.getJSONArray("products") == null ? new JSONArray() : d.getJSONArray("products");
            for (Object y : sent) {
                JSONObject dp = (JSONObject) y, pl = new JSONObject();
                boolean stencil = dp.getBooleanValue("defaultsku");
                JSONObject sku = s.one(stencil ? "tproductSkus" : "productSkus", "guid", dp.getString("guid"));
                if (sku == null) throw new Fail("商品不存在");
                JSONObject product = s.one(stencil ? "tproducts" : "products", "guid", sku.get("productid"));
                pl.put("guid", s.id());
                pl.put("itemid", sku.getLong("productid"));
                pl.put("itemskuid", sku.getLong("guid"));
                pl.put("itemname", empty(dp.getString("productname")) ? product.getString("productname") : dp.getString("productname"));
                pl.put("itemsku", sku.getString("manualskuvalues"));
                pl.put("itemtype", "1");
                pl.put("price", dbl(dp.get("price")));
                pl.put("num", dbl(dp.get("num")));
                pl.put("originprice", sku.getIntValue("saleprice"));
                pl.put("defaultsku", stencil);
                products.add(pl);
                sold.add(new Object[]{sku, dbl(dp.get("num"))});
            }
            line.put("products", products);
            if (line.getLongValue("itemid") != 0 || !products.isEmpty()) lines.add(line);
        }
        if (lines.isEmpty()) throw new Fail("请选择商品或服务");
        o.put("details", lines);
        return lines;
    }

    /** Lines from the member's package items; the counts are reserved until the order is paid or closed. */
    private long[] packageLines(Req r, JSONObject o, JSONObject m, JSONArray details) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        List<Integer> nums = new ArrayList<Integer>();
        List<JSONObject> sent = new ArrayList<JSONObject>();
        for (Object x : details) {
            JSONObject d = (JSONObject) x;
            int n = (int) dbl(d.get("num"));
            if (n <= 0) continue;
            JSONObject item = s.one("userPackageItems", "id", d.getString("userpackageitemid"));
            JSONObject up = item == null ? null : s.one("userPackages", "id", item.get("userpackageid"));
            if (up == null || !up.getString("userid").equals(m.getString("guid"))) throw new Fail("套餐卡不存在");
            if (!usable(up)) throw new Fail("套餐卡已过期或已用完");
            if (item.getIntValue("num") < n) throw new Fail("套餐卡剩余次数不足");
            items.add(item);
            nums.add(n);
            sent.add(d);
        }
        if (items.isEmpty()) throw new Fail("没有选择");
        long sv = 0, p = 0, pref = 0;
        JSONArray lines = new JSONArray(), goods = new JSONArray();
        Set<String> names = new LinkedHashSet<String>();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.get(i), d = sent.get(i), line = new JSONObject();
            JSONObject up = s.one("userPackages", "id", item.get("userpackageid"));
            int n = nums.get(i);
            long price = item.getLongValue("price"), origin = item.getLongValue("originprice");
            if ("0".equals(item.getString("type"))) sv += origin * n;
            else p += origin * n;
            pref += (origin - price) * n;
            names.add(up.getString("packagename"));
            line.put("guid", s.id());
            line.put("itemid", item.getLong("objectid"));
            line.put("itemname", item.getString("name"));
            line.put("itemsku", "");
            line.put("itemtype", item.getString("type"));
            line.put("price", (double) price);
            line.put("originprice", origin);
            line.put("num", (double) n);
            line.put("servicername", nz(d.getString("servicername")));
            if (!empty(digits(d.get("servicerid")))) line.put("servicer", Long.parseLong(digits(d.get("servicerid"))));
            line.put("userpackageid", item.get("userpackageid"));
            line.put("userpackageitemid", item.get("id"));
            line.put("products", new JSONArray());
            ("0".equals(item.getString("type")) ? lines : goods).add(line);
            JSONObject use = new JSONObject();
            use.put("orderid", o.get("guid"));
            use.put("userpackageid", item.get("userpackageid"));
            use.put("userpackageitemid", item.get("id"));
            use.put("availablenum", item.getIntValue("num"));
            use.put("usenum", n);
            use.put("itemname", item.getString("name"));
            use.put("createdate", State.now());
            use.put("ordercreator", r.staff.getString("realname"));
            use.put("userid", m.get("guid"));
            use.put("status", "0");
            use.put("packagename", up.getString("packagename"));
            s.add("useLogs", use);
            item.put("num", item.getIntValue("num") - n);
        }
        if (!goods.isEmpty()) { // the goods line (itemid 0), as billLines gives it
            JSONObject line = new JSONObject();
            line.put("guid", s.id());
            line.put("itemid", 0L);
            line.put("itemname", "卖商品服务");
            line.put("itemtype", "0");
            line.put("price", 0d);
            line.put("num", 0d);
            line.put("products", goods);
            lines.add(line);
        }
        JSONObject extra = new JSONObject();
        extra.put("packagename", String.join("、", names));
        o.put("extra", extra.toJSONString());
        o.put("discounttype", 0L);
        o.put("discount", 100L);
        o.put("details", lines);
        return new long[]{sv, p, pref};
    }

    /** Not used up and not past its expiry. */
    static boolean usable(JSONObject up) {
        return "0".equals(up.getString("status"))
                && (empty(up.getString("expire")) || State.day(0).compareTo(up.getString("expire")) <= 0);
    }

    /** The percentage the member pays, by grade; always answered. */
    JSONObject discount(Req r) {
        JSONObject m = s.one("members", "guid", r.p("userid"));
        JSONObject g = m == null ? null : s.one("grades", "guid", m.get("grade"));
        return ok(g == null ? "100" : g.getString("discount"));
    }
}
