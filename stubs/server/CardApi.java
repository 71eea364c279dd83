// Stand-in for the store's server, which can't be had: package cards and coupons (积客券).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class CardApi extends Api {

    CardApi(State s) {
        super(s);
    }

    /** The store's packages by status; the sellable list leaves out sold-out ones. */
    JSONObject packages(Req r, boolean sellable) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject p : mine(r, "packages")) {
            if (!empty(r.p("status")) && !r.p("status").equals(p.getString("status"))) continue;
            if (sellable && soldOut(p)) continue;
            found.add(p);
        }
        return ok(page(found, r));
    }

    private static boolean soldOut(JSONObject p) {
        return p.get("num") != null && p.getLongValue("soldnum") >= p.getLongValue("num");
    }

    JSONObject packageItems(Req r) {
        return ok(find(r, "packages", "id", r.p("packageID"), "套餐卡不存在").getJSONArray("packageItems"));
    }

    /** A user package with one item per package item; expire = today + days - 1, empty for none. */
    JSONObject sell(Req r) {
        JSONObject m = member(r, r.p("userid"));
        JSONObject p = find(r, "packages", "id", r.p("packageid"), "套餐卡不存在");
        if (!"1".equals(p.getString("status"))) throw new Fail("套餐卡已停售");
        if (soldOut(p)) throw new Fail("套餐卡已售罄");
        int days = empty(r.p("expireDay")) ? 0 : Integer.parseInt(r.p("expireDay").trim());
        String paytype = empty(r.p("paytype")) ? "1" : r.p("paytype");
        JSONObject up = new JSONObject();
        up.put("id", s.id());
        up.put("storeid", r.storeid());
        up.put("userid", m.get("guid"));
        up.put("username", m.get("mobile"));
        up.put("mobile", m.get("mobile"));
        up.put("realname", m.get("realname"));
        up.put("packageid", p.get("id"));
        up.put("memberid", p.get("memberid"));
        up.put("packagename", p.get("name"));
        up.put("createdate", State.now());
        up.put("expire", days > 0 ? State.day(days - 1) : "");
        up.put("expireDay", days > 0 ? days : null);
        up.put("creator", r.staff.get("realname"));
        up.put("status", "0");
        up.put("paytype", paytype);
        up.put("bak", nz(r.p("bak")));
        up.put("preferentialprice", money(r.p("preferentialprice")));
        up.put("price", p.get("price"));
        up.put("saleprice", p.get("price"));
        s.add("userPackages", up);
        for (Object x : p.getJSONArray("packageItems")) {
            JSONObject pi = (JSONObject) x, i = new JSONObject();
            i.put("id", s.id());
            i.put("userpackageid", up.get("id"));
            for (String k : new String[]{"objectid", "type", "name", "price", "originprice"}) i.put(k, pi.get(k));
            i.put("oldnum", pi.getIntValue("num"));
            i.put("usednum", 0);
            i.put("num", pi.getIntValue("num"));
            s.add("userPackageItems", i);
        }
        p.put("soldnum", p.getLongValue("soldnum") + 1);
        payment(r, "package", up.get("id"), paytype, p.getLongValue("price"));
        return ok("");
    }

    /** All of a member's packages; with usable, only those not used up or expired. */
    JSONObject userPackages(Req r, boolean usable) {
        JSONObject m = member(r, r.p("userid"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject up : newest(s.all("userPackages", "userid", m.get("guid")), "createdate", "id")) {
            if (!usable || OrderApi.usable(up)) found.add(userPackageView(up, m));
        }
        return ok(page(found, r));
    }

    private static JSONObject userPackageView(JSONObject up, JSONObject m) {
        JSONObject v = copy(up);
        v.put("username", m.get("mobile"));
        v.put("mobile", m.get("mobile"));
        v.put("realname", m.get("realname"));
        return v;
    }

    private JSONObject userPackage(Req r, String id) {
        return find(r, "userPackages", "id", id, "套餐卡不存在");
    }

    /** The package, its items and the uses of paid orders. */
    JSONObject itemLog(Req r) {
        JSONObject up = userPackage(r, r.p("userpackageid"));
        List<JSONObject> logs = new ArrayList<JSONObject>();
        for (JSONObject use : newest(s.all("useLogs", "userpackageid", up.get("id")), "createdate", "orderid")) {
            if (!"1".equals(use.getString("status"))) continue;
            JSONObject v = copy(use);
            JSONObject o = s.one("orders", "guid", use.get("orderid"));
            v.put("salesno", o == null ? "" : o.getString("salesno"));
            logs.add(v);
        }
        JSONObject data = new JSONObject();
        data.put("userpackage", userPackageView(up, s.one("members", "guid", up.get("userid"))));
        data.put("userpackageitem", s.all("userPackageItems", "userpackageid", up.get("id")));
        data.put("logs", logs);
        return ok(data);
    }

    /** From the expiry when it has not passed, else from today (today counting as day one). */
    JSONObject prolong(Req r) {
        JSONObject up = userPackage(r, r.p("id"));
        int days = empty(r.p("expireDay")) ? 0 : Integer.parseInt(r.p("expireDay").trim());
        if (days <= 0) throw new Fail("请输入延期天数");
        if ("1".equals(up.getString("status"))) throw new Fail("套餐卡已用完");
        String expire = up.getString("expire");
        if (empty(expire)) throw new Fail("套餐卡永久有效");
        up.put("expire", expire.compareTo(State.day(0)) >= 0 ? addDays(expire, days) : State.day(days - 1));
        return ok("");
    }

    private static String addDays(String day, int days) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(day));
            c.add(Calendar.DAY_OF_MONTH, days);
            return f.format(c.getTime());
        } catch (ParseException e) {
            throw new Fail("日期格式错误");
        }
    }

    /** The items of one of the member's packages; num is what is left to use. */
    JSONObject userPackageItems(Req r) {
        JSONObject up = userPackage(r, r.p("userpackageid"));
        if (!up.getString("userid").equals(r.p("userid"))) throw new Fail("套餐卡不存在");
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject i : s.all("userPackageItems", "userpackageid", up.get("id"))) {
            JSONObject v = copy(i);
            v.put("num_bill", 0);
            items.add(v);
        }
        return ok(items);
    }

    JSONObject coupons(Req r) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : mine(r, "coupons")) list.add(couponView(c));
        return ok(page(list, r));
    }

    private JSONObject coupon(Req r, String id) {
        return find(r, "coupons", "id", id, "积客券不存在");
    }

    JSONObject changeStatus(Req r) {
        String status = r.p("status");
        if (!"0".equals(status) && !"1".equals(status)) throw new Fail("状态错误");
        coupon(r, r.p("id")).put("status", Integer.parseInt(status));
        return ok("");
    }

    /** num is the new total, not below what is given out. */
    JSONObject updateNum(Req r) {
        JSONObject c = coupon(r, r.p("id"));
        int num = Integer.parseInt(r.p("num").trim());
        if (num < c.getIntValue("sentCount")) throw new Fail("发行数量不能小于已领数量");
        c.put("num", num);
        return ok("");
    }

    /** Issued coupons; keywords = coupon id, status 1 valid / 2 expired / 0 used, way 0 claimed / 1 given. */
    JSONObject records(Req r) {
        String couponId = r.p("keywords"), status = r.p("status"), way = r.p("way"), today = State.day(0);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject uc : newest(mine(r, "userCoupons"), "createDate", "id")) {
            boolean used = uc.get("orderid") != null, expired = !used && today.compareTo(uc.getString("end")) > 0;
            String state = used ? "0" : expired ? "2" : "1";
            if (!empty(couponId) && !couponId.equals(uc.getString("couponid"))) continue;
            if (!empty(status) && !status.equals(state)) continue;
            if (!empty(way) && !way.equals(uc.getString("way"))) continue;
            JSONObject v = userCouponView(uc);
            JSONObject m = s.one("members", "guid", uc.get("userid")), user = new JSONObject();
            user.put("guid", m.get("guid"));
            user.put("realname", m.get("realname"));
            user.put("mobile", m.get("mobile"));
            v.put("user", user);
            JSONObject o = used ? s.one("orders", "guid", uc.get("orderid")) : null;
            if (o != null) {
                JSONObject order = new JSONObject();
                order.put("guid", o.getString("guid"));
                order.put("salesno", o.getString("salesno"));
                v.put("order", order);
            }
            found.add(v);
        }
        return ok(page(found, r));
    }

    /** Why this member can't be given the coupon, or null. */
    private String refusal(JSONObject c, JSONObject m) {
        if (c.getIntValue("status") != 1) return "积客券已停用";
        if (c.getIntValue("sentCount") >= c.getIntValue("num")) return "积客券已领完";
        if (c.getIntValue("availableDays") <= 0 && State.day(0).compareTo(c.getString("end")) > 0) return "积客券已过期";
        int held = 0;
        for (JSONObject uc : s.all("userCoupons", "userid", m.get("guid"))) {
            if (uc.getString("couponid").equals(c.getString("id"))) held++;
        }
        return held >= c.getIntValue("numPerUser") ? "该会员已达领取上限" : null;
    }

    /** Coupons this member can still be given; none without a member. */
    JSONObject available(Req r) {
        JSONArray a = new JSONArray();
        String userid = r.p("userid");
        if (empty(userid) || "0".equals(userid)) return ok(a);
        JSONObject m = member(r, userid);
        for (JSONObject c : mine(r, "coupons")) {
            if (refusal(c, m) == null) a.add(couponView(c));
        }
        return ok(a);
    }

    /** Given by the store (way 1); a coupon valid N days runs from today for N days. */
    JSONObject give(Req r) {
        JSONObject m = member(r, r.p("userid"));
        JSONObject c = coupon(r, r.p("jKCouponId"));
        String why = refusal(c, m);
        if (why != null) throw new Fail(why);
        int days = c.getIntValue("availableDays");
        JSONObject uc = new JSONObject();
        uc.put("id", s.id());
        uc.put("storeid", r.storeid());
        uc.put("couponid", c.get("id"));
        uc.put("userid", m.get("guid"));
        uc.put("start", days > 0 ? State.day(0) : c.getString("start"));
        uc.put("end", days > 0 ? State.day(days - 1) : c.getString("end"));
        uc.put("way", "1");
        uc.put("createDate", State.now());
        uc.put("couponNum", "JK" + uc.get("id"));
        s.add("userCoupons", uc);
        c.put("sentCount", c.getIntValue("sentCount") + 1);
        return ok("");
    }

    /** The member's unused, unexpired coupons; none without a member. */
    JSONObject userCoupons(Req r) {
        JSONArray a = new JSONArray();
        if (empty(r.p("userid")) || "0".equals(r.p("userid"))) return ok(a);
        JSONObject m = member(r, r.p("userid"));
        for (JSONObject uc : usableCoupons(m.get("guid"))) a.add(userCouponView(uc));
        return ok(a);
    }
}
