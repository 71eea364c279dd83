// Stand-in for the store's server, which can't be had: members, cars, codes and the balance card.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

class MemberApi extends Api {

    private static final long CODE_MILLIS = 5 * 60 * 1000;
    private static final String[] CAR_FIELDS = {"licence", "brand", "series", "model", "brandid", "seriesid",
            "modelid", "logo", "vin", "enginenumber", "buydate", "year", "insuranceCompany", "frontwheel",
            "rearwheel", "countdownmiles", "errorcode", "lastcheckdate", "lastinsurancedate"};
    private final SecureRandom random = new SecureRandom();

    MemberApi(State s) {
        super(s);
    }

    /** By name, mobile or plate; totalCount and mcount count the whole store. */
    JSONObject list(Req r) {
        String k = r.p("keyword") == null ? "" : r.p("keyword").trim();
        List<JSONObject> found = new ArrayList<JSONObject>();
        int cars = 0;
        List<JSONObject> members = newest(mine(r, "members"), "regdate", "guid");
        for (JSONObject m : members) {
            List<JSONObject> own = s.all("cars", "userId", m.get("guid"));
            cars += own.size();
            boolean hit = k.isEmpty() || has(m.get("realname"), k) || has(m.get("mobile"), k);
            for (JSONObject c : own) hit |= plate(c.get("licence")).contains(plate(k));
            if (hit) found.add(m);
        }
        JSONArray data = new JSONArray();
        for (Object m : page(found, r)) data.add(memberView((JSONObject) m));
        JSONObject res = ok(data);
        res.put("totalCount", members.size());
        res.put("mcount", cars);
        return res;
    }

    JSONObject get(Req r) {
        return ok(memberView(find(r, "members", "mobile", r.p("mobile"), "会员不存在")));
    }

    /** A body with guid updates name, gender, company, remark and grade; otherwise a new member. */
    JSONObject add(Req r) {
        JSONObject b = r.json();
        if (!empty(b.getString("guid"))) {
            JSONObject m = member(r, b.getString("guid"));
            for (String k : new String[]{"realname", "gender", "companyname", "remark"}) {
                if (b.get(k) != null) m.put(k, b.getString(k));
            }
            String grade = b.getString("storegrade");
            JSONObject g = empty(grade) ? null : s.one("grades", "guid", grade);
            if (g == null && !empty(grade)) g = s.one("grades", "gradename", grade);
            if (g != null) m.put("grade", g.get("guid"));
            return ok("");
        }
        String mobile = b.getString("mobile");
        if (empty(mobile)) throw new Fail("请输入手机号");
        if (empty(b.getString("realname"))) throw new Fail("请输入姓名");
        exist(r, mobile);
        JSONObject m = new JSONObject();
        m.put("guid", s.id());
        m.put("storeid", r.storeid());
        m.put("realname", b.getString("realname"));
        m.put("mobile", mobile);
        m.put("gender", empty(b.getString("gender")) ? "1" : b.getString("gender"));
        m.put("companyname", nz(b.getString("companyname")));
        m.put("remark", nz(b.getString("remark")));
        m.put("avatar", "");
        m.put("grade", s.one("grades", "isdefault", "1").get("guid"));
        m.put("balance", 0L);
        m.put("tradeamountall", 0L);
        // The app never sets a first pay password: it is the mobile's last six digits.
        m.put("paypwd", mobile.substring(Math.max(0, mobile.length() - 6)));
        m.put("regdate", State.now());
        s.add("members", m);
        return ok(m.getString("guid"));
    }

    JSONObject grades(Req r) {
        return ok(mine(r, "grades"));
    }

    /** The old password, or a code from paypwdCode. */
    JSONObject paypwd(Req r) {
        JSONObject m = member(r, r.p("userId"));
        if (empty(r.p("newPwd"))) throw new Fail("请输入新密码");
        if (r.p("originPwd") != null) {
            if (!r.p("originPwd").equals(m.getString("paypwd"))) throw new Fail("原支付密码错误");
        } else {
            check("paypwd", m.getString("mobile"), r.p("verifyCode"));
        }
        m.put("paypwd", r.p("newPwd"));
        return ok("");
    }

    JSONObject paypwdCode(Req r) {
        JSONObject m = member(r, r.p("userId"));
        if (!m.getString("mobile").equals(r.p("mobile"))) throw new Fail("手机号与会员不符");
        issue("paypwd", m.getString("mobile"));
        return ok("");
    }

    /** status 0 when the mobile is not yet a member here. */
    JSONObject exist(Req r) {
        exist(r, r.p("mobile"));
        return ok("");
    }

    private void exist(Req r, String mobile) {
        for (JSONObject m : mine(r, "members")) {
            if (m.getString("mobile").equals(mobile)) throw new Fail("该手机号已是会员");
        }
    }

    /** The body is the bare mobile. */
    JSONObject joinCode(Req r) {
        String mobile = r.raw();
        if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        issue("joinStore", mobile);
        return ok("");
    }

    JSONObject joinCheck(Req r) {
        check("joinStore", r.p("mobile"), r.p("code"));
        return ok("");
    }

    /** A fresh 6-digit code for this mobile and purpose, valid five minutes; it stands in for the SMS. */
    private void issue(String purpose, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        s.codes.put(purpose + ":" + mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_MILLIS)});
        s.lastCodes.put(mobile, code);
    }

    private void check(String purpose, String mobile, String code) {
        String[] c = s.codes.get(purpose + ":" + mobile);
        if (c == null || !c[0].equals(code) || System.currentTimeMillis() > Long.parseLong(c[1])) {
            throw new Fail("验证码错误");
        }
        s.codes.remove(purpose + ":" + mobile);
    }

    /** balance += charge + gift, with a journal row for each and a payment for the charge. */
    JSONObject charge(Req r) {
        JSONObject m = member(r, r.p("userid"));
        long charge = money(r.p("rechargeamount")), give = money(r.p("giveamount"));
        if (charge <= 0) throw new Fail("请输入充值金额");
        if (give < 0 || give > charge) throw new Fail("赠送金额过高");
        String paytype = empty(r.p("paytype")) ? "1" : r.p("paytype");
        m.put("balance", m.getLongValue("balance") + charge);
        journal(r, m, "2", paytype, charge, "充值");
        if (give > 0) {
            m.put("balance", m.getLongValue("balance") + give);
            journal(r, m, "4", paytype, give, "充值赠送");
        }
        payment(r, "charge", m.get("guid"), paytype, charge);
        return ok("");
    }

    private void journal(Req r, JSONObject m, String tradetype, String paytype, long money, String remarks) {
        JSONObject j = new JSONObject();
        j.put("userid", m.get("guid"));
        j.put("storeid", r.storeid());
        j.put("tradetype", tradetype);
        j.put("paytype", paytype);
        j.put("journalmoney", money);
        j.put("userbalance", m.getLongValue("balance"));
        j.put("journaltime", State.now());
        j.put("remarks", remarks);
        s.add("journals", j);
    }

    /** type 0 spending by balance card, type 2 charges and gifts; "count" holds the totals. */
    JSONObject journals(Req r) {
        JSONObject m = member(r, r.p("userid"));
        boolean spending = !"2".equals(r.p("type"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        long sum = 0, save = 0;
        for (JSONObject j : newest(s.all("journals", "userid", m.get("guid")), "journaltime", "credentialsid")) {
            String t = j.getString("tradetype");
            if (spending ? !("0".equals(t) && "0".equals(j.getString("paytype"))) : !("2".equals(t) || "4".equals(t))) continue;
            found.add(j);
            if ("4".equals(t)) save += j.getLongValue("journalmoney");
            else sum += j.getLongValue("journalmoney");
        }
        JSONArray data = new JSONArray();
        for (Object x : page(found, r)) {
            JSONObject j = copy((JSONObject) x);
            JSONObject o = s.one("orders", "guid", j.get("credentialsid"));
            j.put("salesno", o == null ? "" : o.getString("salesno"));
            data.add(j);
        }
        JSONObject count = new JSONObject();
        count.put("sum", sum);
        count.put("save", save);
        count.put("count", found.size());
        count.put("userbalance", m.getLongValue("balance"));
        JSONObject res = ok(data);
        res.put("count", count);
        return res;
    }

    /** A JSON array of cars; one with a known guid is edited, others are added to userId. */
    JSONObject motors(Req r) {
        for (Object x : r.jsonArray()) {
            JSONObject b = (JSONObject) x;
            JSONObject car = empty(b.getString("guid")) ? null : s.one("cars", "guid", b.getString("guid"));
            if (empty(b.getString("licence"))) throw new Fail("请选择车牌号");
            if (empty(b.getString("brand"))) throw new Fail("请选择品牌");
            if (empty(b.getString("series"))) throw new Fail("请选择车系");
            for (JSONObject c : s.rows("cars")) {
                if (c != car && plate(c.get("licence")).equals(plate(b.get("licence")))) throw new Fail("该车牌已存在");
            }
            if (car == null) {
                JSONObject m = member(r, b.getString("userId"));
                car = new JSONObject();
                car.put("guid", s.id());
                car.put("userId", m.get("guid"));
                s.add("cars", car);
            }
            for (String k : CAR_FIELDS) {
                if (b.get(k) instanceof Number && k.endsWith("date")) {
                    car.put(k, new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(b.getLongValue(k))));
                } else if (b.containsKey(k)) {
                    car.put(k, b.getString(k));
                }
            }
            car.put("totalmile", digits(b.get("totalmile")));
            JSONObject brand = s.one("brands", "id", car.get("brandid"));
            if (empty(car.getString("logo")) && brand != null) car.put("logo", brand.get("logo"));
        }
        return ok("");
    }

    /** The car (by motorId, else plate) with its owner: "u" member, "c" walk-in, "n" unknown. */
    JSONObject customer(Req r) {
        String carNo = r.p("carNo"), motorId = r.p("motorId");
        JSONObject car = empty(motorId) ? null : s.one("cars", "guid", motorId);
        for (JSONObject c : s.rows("cars")) {
            if (car == null && plate(c.get("licence")).equals(plate(carNo))) car = c;
        }
        JSONObject owner = car == null ? null : s.one("members", "guid", car.get("userId"));
        JSONObject res = new JSONObject();
        JSONArray list = new JSONArray();
        JSONObject entry = new JSONObject();
        if (owner != null && owner.getLongValue("storeid") == r.storeid()) {
            res.put("userType", "u");
            entry.put("motor", carView(car));
            entry.put("user", memberView(owner));
            list.add(entry);
        } else {
            for (JSONObject c : mine(r, "customers")) {
                if (entry.isEmpty() && plate(c.get("carno")).equals(plate(carNo))) {
                    JSONObject motor = new JSONObject(), user = new JSONObject();
                    motor.put("licence", c.getString("carno"));
                    entry.put("motor", carView(motor));
                    user.put("realname", c.getString("name"));
                    user.put("mobile", c.getString("mobile"));
                    entry.put("user", user);
                    list.add(entry);
                }
            }
            res.put("userType", list.isEmpty() ? "n" : "c");
        }
        res.put("customers", list);
        return ok(res);
    }

    /** Plates containing the typed text, member cars and walk-ins. */
    JSONObject suggest(Req r) {
        String k = plate(nz(r.p("carNo")).trim());
        JSONArray data = new JSONArray();
        for (JSONObject m : mine(r, "members")) {
            for (JSONObject c : s.all("cars", "userId", m.get("guid"))) {
                if (!plate(c.get("licence")).contains(k)) continue;
                data.add(carUser(c.getString("licence"), m.getString("guid"), "", c.getString("guid"),
                        m.getString("realname"), m.getString("mobile")));
            }
        }
        for (JSONObject c : mine(r, "customers")) {
            if (!plate(c.get("carno")).contains(k)) continue;
            data.add(carUser(c.getString("carno"), "", c.getString("customerid"), "", c.getString("name"), c.getString("mobile")));
        }
        return ok(data);
    }

    private static JSONObject carUser(String carno, String userid, String customerid, String motorid, String name, String mobile) {
        JSONObject o = new JSONObject();
        o.put("carno", carno);
        o.put("userid", userid);
        o.put("customerid", customerid);
        o.put("motorid", motorid);
        o.put("name", name);
        o.put("mobile", mobile);
        return o;
    }
}
