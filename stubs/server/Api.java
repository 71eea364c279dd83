// Stand-in for the store's server, which can't be had: what the handlers share.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class Api {

    static final int PAGE_SIZE = 10;

    final State s;

    Api(State s) {
        this.s = s;
    }

    /** A refusal: answered with a non-zero status and the message in rtnInfo and data. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /** One request: query and form fields, the raw body, and the session's staff member. */
    static class Req {
        final Map<String, String> params = new HashMap<String, String>();
        String body = "";
        JSONObject staff;
        private Object json;

        long storeid() {
            return staff.getLongValue("storeid");
        }

        /** A query or form field, else a key of the JSON body. */
        String p(String key) {
            if (params.containsKey(key)) return params.get(key);
            JSONObject o = json();
            return o.get(key) == null ? null : o.getString(key);
        }

        JSONObject json() {
            Object j = parsed();
            return j instanceof JSONObject ? (JSONObject) j : new JSONObject();
        }

        JSONArray jsonArray() {
            Object j = parsed();
            return j instanceof JSONArray ? (JSONArray) j : new JSONArray();
        }

        /** The body as a bare value, e.g. 123 or "13800000000". */
        String raw() {
            return body.trim().replace("\"", "");
        }

        private Object parsed() {
            if (json == null) {
                String b = body.trim();
                json = b.startsWith("{") || b.startsWith("[") ? JSON.parse(b) : new JSONObject();
            }
            return json;
        }
    }

    static JSONObject ok(Object data) {
        JSONObject o = new JSONObject();
        o.put("status", "0");
        o.put("rtnInfo", "成功");
        o.put("data", data == null ? "" : data);
        return o;
    }

    static boolean empty(String v) {
        return v == null || v.trim().length() == 0 || "null".equals(v);
    }

    static String nz(String v) {
        return v == null ? "" : v;
    }

    /** Fen from a number or text such as "1250.0"; empty is 0. */
    static long money(Object v) {
        if (v == null || empty(v.toString())) return 0;
        return Math.round(Double.parseDouble(v.toString().trim()));
    }

    static double dbl(Object v) {
        return v == null || empty(v.toString()) ? 0 : Double.parseDouble(v.toString().trim());
    }

    /** Digits only: "1200km" gives "1200". */
    static String digits(Object v) {
        return v == null ? "" : v.toString().replaceAll("[^0-9]", "");
    }

    /** A plate without spaces, for comparing "鄂A 12345" with "鄂A12345". */
    static String plate(Object v) {
        return v == null ? "" : v.toString().replace(" ", "").toUpperCase();
    }

    static boolean has(Object field, String keyword) {
        return field != null && field.toString().contains(keyword);
    }

    /** A copy without the given keys. */
    static JSONObject copy(JSONObject o, String... drop) {
        JSONObject c = (JSONObject) JSON.parse(o.toJSONString());
        for (String k : drop) c.remove(k);
        return c;
    }

    /** Newest first by the given time key, then by id. */
    static List<JSONObject> newest(List<JSONObject> list, final String timeKey, final String idKey) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = String.valueOf(b.get(timeKey)).compareTo(String.valueOf(a.get(timeKey)));
                return c != 0 ? c : Long.compare(b.getLongValue(idKey), a.getLongValue(idKey));
            }
        });
        return list;
    }

    /** One page of a list: "page" is 1-based; "pageSize" is taken when sent. */
    static JSONArray page(List<JSONObject> list, Req r) {
        int page = empty(r.p("page")) ? 1 : Integer.parseInt(r.p("page").trim());
        int size = empty(r.p("pageSize")) ? PAGE_SIZE : Integer.parseInt(r.p("pageSize").trim());
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < list.size() && i < page * size; i++) a.add(list.get(i));
        return a;
    }

    /** The session store's rows of a kind. */
    List<JSONObject> mine(Req r, String kind) {
        return s.all(kind, "storeid", r.storeid());
    }

    /** Money taken (an order paid, a balance charged, a package sold), for the home counts and chart. */
    void payment(Req r, String kind, Object refid, Object paytype, long amount) {
        JSONObject pay = new JSONObject();
        pay.put("kind", kind);
        pay.put("refid", refid);
        pay.put("paytype", paytype);
        pay.put("amount", amount);
        pay.put("time", State.now());
        pay.put("storeid", r.storeid());
        s.add("payments", pay);
    }

    /** A row of the session's store, or a refusal with the message. */
    JSONObject find(Req r, String kind, String key, Object value, String missing) {
        for (JSONObject o : s.all(kind, key, value)) {
            if (!o.containsKey("storeid") || o.getLongValue("storeid") == r.storeid()) return o;
        }
        throw new Fail(missing);
    }

    JSONObject member(Req r, Object guid) {
        return find(r, "members", "guid", guid, "会员不存在");
    }

    JSONObject staffView(JSONObject staff) {
        return copy(staff, "password");
    }

    /** The member as the app reads UserBean: grade name, cars with their visit figures, counts. */
    JSONObject memberView(JSONObject m) {
        JSONObject v = copy(m, "paypwd");
        v.put("username", m.getString("mobile"));
        JSONObject grade = s.one("grades", "guid", m.get("grade"));
        v.put("storegrade", grade == null ? "" : grade.getString("gradename"));
        JSONArray cars = new JSONArray();
        for (JSONObject car : s.all("cars", "userId", m.get("guid"))) cars.add(carView(car));
        v.put("motor", cars);
        v.put("userPackageCount", s.all("userPackages", "userid", m.get("guid")).size());
        v.put("userJKCouponCount", String.valueOf(usableCoupons(m.get("guid")).size()));
        return v;
    }

    /** The member as snapshotted into an order's userinfo. */
    JSONObject memberBrief(JSONObject m) {
        JSONObject v = memberView(m);
        v.remove("motor");
        return v;
    }

    /** The car with accesscount, lastaccess, daysofnotaccess and expendamount from its orders. */
    JSONObject carView(JSONObject car) {
        JSONObject v = copy(car);
        int count = 0;
        long spent = 0;
        String last = "";
        for (JSONObject o : s.rows("orders")) {
            if (!plate(o.get("carno")).equals(plate(car.get("licence"))) || "4".equals(o.getString("status"))) continue;
            count++;
            if ("0".equals(o.getString("paystatus"))) spent += o.getLongValue("actualprice");
            String day = o.getString("createtime").substring(0, 10);
            if (day.compareTo(last) > 0) last = day;
        }
        v.put("accesscount", String.valueOf(count));
        v.put("expendamount", spent);
        v.put("lastaccess", last);
        v.put("daysofnotaccess", last.isEmpty() ? "0" : String.valueOf(daysSince(last)));
        return v;
    }

    static long daysSince(String day) {
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
            return (f.parse(State.day(0)).getTime() - f.parse(day).getTime() + 3600000L) / 86400000L;
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** A member's issued coupons that are not used and not past their end. */
    List<JSONObject> usableCoupons(Object userid) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject uc : s.all("userCoupons", "userid", userid)) {
            if (uc.get("orderid") == null && State.day(0).compareTo(uc.getString("end")) <= 0) list.add(uc);
        }
        return list;
    }

    /** The coupon as the app reads JKCoupon, with its store's name. */
    JSONObject couponView(JSONObject c) {
        JSONObject v = copy(c);
        JSONObject store = s.one("stores", "id", c.get("storeid"));
        JSONObject st = new JSONObject();
        st.put("storename", store == null ? "" : store.getString("storename"));
        v.put("store", st);
        v.put("qrcode", s.baseUrl + "/app/coupon?id=" + c.get("id"));
        return v;
    }

    /** The issued coupon with its coupon. */
    JSONObject userCouponView(JSONObject uc) {
        JSONObject v = copy(uc);
        v.put("coupon", couponView(s.one("coupons", "id", uc.get("couponid"))));
        return v;
    }
}
