// Stand-in for the store's server, which can't be had: login, the home screen, alerts, web pages.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

class HomeApi extends Api {

    static final String COOKIE = "STORESESSION";

    /** WeChat pay is a billing service: it answers unpaid unless a test turns it on. */
    boolean wechatPay;

    HomeApi(State s) {
        super(s);
    }

    /** Form fields username, password and storecode; a session cookie on success. */
    JSONObject login(Req r, StringBuilder cookie) {
        JSONObject store = null;
        for (JSONObject st : s.rows("stores")) {
            if (st.getString("storecode").equalsIgnoreCase(nz(r.p("storecode")).trim())) store = st;
        }
        if (store == null) throw new Fail("门店编码不存在");
        JSONObject staff = null;
        for (JSONObject st : s.all("staff", "storeid", store.get("id"))) {
            if (st.getString("username").equals(nz(r.p("username")).trim())) staff = st;
        }
        if (staff == null || !"1".equals(staff.getString("inservice"))) throw new Fail("用户不存在");
        if (!staff.getString("password").equals(r.p("password"))) throw new Fail("密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        s.sessions.put(token, staff);
        cookie.append(COOKIE).append('=').append(token).append("; Path=/; Max-Age=31536000");
        JSONObject v = staffView(staff);
        v.put("name", staff.get("realname"));
        v.put("storecode", store.get("storecode"));
        v.put("storename", store.get("storename"));
        v.put("avater", store.get("avater"));
        return ok(v);
    }

    JSONObject version(Req r) {
        return ok(s.t("version").getJSONObject(0));
    }

    /** Money taken (payments other than balance and package card), orders, customers, members. */
    JSONObject counts(Req r) {
        String today = State.day(0), yesterday = State.day(-1);
        JSONObject c = new JSONObject();
        long noPay = 0, inService = 0;
        for (JSONObject o : mine(r, "orders")) {
            if ("1".equals(o.getString("paystatus")) && !"4".equals(o.getString("status"))) noPay += o.getLongValue("arrearsprice");
            if ("1".equals(o.getString("status"))) inService++;
        }
        c.put("noPay", noPay);
        c.put("inService", inService);
        c.put("totalPayToday", taken(r, today));
        c.put("totalPayYesterday", taken(r, yesterday));
        c.put("placeOrderToday", (long) on(mine(r, "orders"), "createtime", today));
        c.put("placeOrderYesterday", (long) on(mine(r, "orders"), "createtime", yesterday));
        c.put("newCustomerToday", (long) on(mine(r, "customers"), "createtime", today));
        c.put("newCustomerYesterday", (long) on(mine(r, "customers"), "createtime", yesterday));
        c.put("newUserToday", (long) on(mine(r, "members"), "regdate", today));
        c.put("newUserYesterday", (long) on(mine(r, "members"), "regdate", yesterday));
        return ok(c);
    }

    private static int on(List<JSONObject> rows, String key, String day) {
        int n = 0;
        for (JSONObject o : rows) {
            if (nz(o.getString(key)).startsWith(day)) n++;
        }
        return n;
    }

    private long taken(Req r, String day) {
        long sum = 0;
        for (JSONObject p : mine(r, "payments")) {
            String t = p.getString("paytype");
            if (p.getString("time").startsWith(day) && !"0".equals(t) && !"6".equals(t)) sum += p.getLongValue("amount");
        }
        return sum;
    }

    JSONObject links(Req r) {
        return ok(s.t("links"));
    }

    /** Payments since the start of this day (0), week (1, from Monday), month (2) or year (3), by pay type. */
    JSONObject debitcard(Req r) {
        Calendar c = Calendar.getInstance();
        String type = nz(r.p("journaltime0"));
        if ("1".equals(type)) c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        if ("2".equals(type)) c.set(Calendar.DAY_OF_MONTH, 1);
        if ("3".equals(type)) c.set(Calendar.DAY_OF_YEAR, 1);
        String from = new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        long[] byType = new long[8];
        for (JSONObject p : mine(r, "payments")) {
            int t = Integer.parseInt(p.getString("paytype"));
            if (p.getString("time").compareTo(from) >= 0 && t >= 0 && t < 8) byType[t] += p.getLongValue("amount");
        }
        long gift = 0;
        for (JSONObject j : mine(r, "journals")) {
            if ("4".equals(j.getString("tradetype")) && j.getString("journaltime").compareTo(from) >= 0) gift += j.getLongValue("journalmoney");
        }
        JSONObject d = new JSONObject();
        d.put("cardOrCash", byType[1]);
        d.put("card", byType[5]);
        d.put("weixin", byType[3]);
        d.put("alipay", byType[2]);
        d.put("others", byType[7]);
        d.put("userAccount", byType[0]);
        d.put("gift", gift);
        d.put("totolMoney", byType[1] + byType[5] + byType[3] + byType[2] + byType[7]);
        return ok(d);
    }

    JSONObject alerts(Req r) {
        return ok(mine(r, "alerts"));
    }

    /** mobile "0" turns the SMS on, "1" off. */
    JSONObject alertUpdate(Req r) {
        String mobile = r.p("mobile");
        if (!"0".equals(mobile) && !"1".equals(mobile)) throw new Fail("参数错误");
        find(r, "alerts", "id", r.p("id"), "提醒不存在").put("mobile", Integer.parseInt(mobile));
        return ok("");
    }

    /** Success is status "1" with the order for the WeChat SDK. */
    JSONObject wechatPay(Req r) {
        if (!wechatPay) throw new Fail("暂不支持微信支付");
        JSONObject d = new JSONObject();
        d.put("partnerid", "1900000109");
        d.put("prepay_id", "wx" + s.id());
        d.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        d.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        d.put("_package", "Sign=WXPay");
        // The sign is the fixed text "0" and the prepay_id is made up here. With real WeChat Pay,
        // the prepay id comes from WeChat's order API. The signature is also computed over the
        // order fields with the merchant key. So this order cannot complete a real payment in the
        // WeChat SDK.
        d.put("sign", "0");
        d.put("redirectUrl", s.baseUrl + "/app/abouts?memberId=" + nz(r.p("memberId")));
        JSONObject res = ok(d);
        res.put("status", "1");
        return res;
    }

    /** The /app pages. */
    String page(String path) {
        JSONObject st = s.t("stores").getJSONObject(0), own = s.one("staff", "isowner", "1");
        String store = st.getString("storecode");
        String owner = own.getString("username");
        String body;
        if (path.startsWith("/app/register")) {
            body = "<h3>门店注册</h3><p>注册后即可使用门店管理。</p>"
                    + "<p><a href=\"appAction?act=apppay&memberId=" + own.get("guid") + "&storeId=" + st.get("id") + "\">微信支付开通</a></p>"
                    + "<p><a href=\"appAction?act=login&storecode=" + store + "&mobile=" + owner + "\">已注册，去登录</a></p>"
                    + "<p><a href=\"tel:4000000000\">客服电话</a></p>";
        } else if (path.startsWith("/app/experience")) {
            body = "<h3>免费体验</h3><p>体验门店：" + store + "</p>"
                    + "<p><a href=\"appAction?act=login&storecode=" + store + "&mobile=" + owner + "\">进入体验</a></p>";
        } else {
            body = "<h3>关于我们</h3><p>汽车服务门店管理。</p>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>门店</title></head><body>" + body + "</body></html>";
    }
}
