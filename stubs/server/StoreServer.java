// Stand-in for the store's server, which can't be had: a small working replacement on the JDK's
// HttpServer that keeps its state in memory, seeded from seed.json, and computes every answer from
// that state and from what the app sent. The app reaches it through the system property
// store.server (for example http://127.0.0.1:PORT).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

public class StoreServer {

    private static final String SEARCH = "/admin/trade/order/search";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private final HttpServer http;
    private final State state;
    private final HomeApi home;
    private final OrderApi orders;
    private final MemberApi members;
    private final CatalogueApi catalogue;
    private final CardApi cards;

    private StoreServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        state = new State(url());
        home = new HomeApi(state);
        orders = new OrderApi(state);
        members = new MemberApi(state);
        catalogue = new CatalogueApi(state);
        cards = new CardApi(state);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
    }

    /** A fresh server, with its own state from the seed, on a free loopback port. */
    public static StoreServer start() {
        try {
            return new StoreServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last verification code sent to this mobile (where the SMS would go), or null. */
    public String lastCode(String mobile) {
        synchronized (state) {
            return state.lastCodes.get(mobile);
        }
    }

    /** WeChat pay answers unpaid until a test turns it on. */
    public void setWechatPay(boolean on) {
        home.wechatPay = on;
    }

    /** A table of the state by its seed name (orders, members, payments, ...), live. */
    public JSONArray table(String kind) {
        return state.t(kind);
    }

    /** The one registry of paths. */
    private JSONObject dispatch(String path, Api.Req r, StringBuilder cookie) {
        switch (path) {
            case "/admin/mobile/login": return home.login(r, cookie);
            case "/appversion/getlatest": return home.version(r);
            case "/admin/mobile/count/get": return home.counts(r);
            case "/admin/mobile/link/get": return home.links(r);
            case "/admin/mobile/debitcard": return home.debitcard(r);
            case "/admin/users/am/list": return home.alerts(r);
            case "/admin/users/am/update": return home.alertUpdate(r);
            case "/api/pay/wechat/apppay": return home.wechatPay(r);

            case SEARCH: return orders.search(r);
            case "/admin/trade/order/getOrdersDetails": return orders.details(r);
            case "/admin/trade/order/update": return orders.update(r);
            case "/admin/trade/order/checkstoreuseraccount": return orders.balance(r);
            case "/admin/mobile/payOrder": return orders.pay(r);
            case "/admin/mobile/saveOrder": return orders.save(r);
            case "/admin/users/getDiscount": return orders.discount(r);

            case "/admin/mobile/user/list": return members.list(r);
            case "/admin/mobile/user/get": return members.get(r);
            case "/admin/users/add": return members.add(r);
            case "/admin/users/grades": return members.grades(r);
            case "/admin/users/paypwd": return members.paypwd(r);
            case "/admin/users/verifyCodeForPaypwd": return members.paypwdCode(r);
            case "/admin/users/exist": return members.exist(r);
            case "/admin/users/joinStore/verifyCode": return members.joinCode(r);
            case "/admin/users/joinStore/verifyCode/check": return members.joinCheck(r);
            case "/admin/users/chargeBalance": return members.charge(r);
            case "/admin/mobile/log/list": return members.journals(r);
            case "/admin/users/add/motors": return members.motors(r);
            case "/admin/users/customer": return members.customer(r);
            case "/admin/mobile/suggestCarNo": return members.suggest(r);

            case "/admin/common/getArea": return catalogue.areas(r);
            case "/admin/mobile/brand/list": return catalogue.brands(r);
            case "/admin/mobile/series/list": return catalogue.series(r);
            case "/admin/mobile/model/list": return catalogue.models(r);
            case "/admin/product/server/selectedonelevel": return catalogue.serviceCategories(r);
            case "/admin/public/category/goods": return catalogue.goodsCategories(r);
            case "/admin/product/server/list": return catalogue.services(r, false);
            case "/admin/product/goods/list": return catalogue.goods(r, false);
            case "/admin/mobile/getServerSkus": return catalogue.serviceSkus(r, false);
            case "/admin/mobile/getProductSkus": return catalogue.goodsSkus(r, false);
            case "/admin/product/server/getStencilServer": return catalogue.services(r, true);
            case "/admin/product/goods/getStencilProduct": return catalogue.goods(r, true);
            case "/admin/product/server/getStencilServerSkus": return catalogue.serviceSkus(r, true);
            case "/admin/product/goods/getStencilProductSkus": return catalogue.goodsSkus(r, true);
            case "/admin/m/product/goods/save": return catalogue.saveGoods(r);
            case "/admin/m/product/server/saveServer": return catalogue.saveService(r);
            case "/admin/member/employee/list": return catalogue.workers(r);

            case "/admin/package/search": return cards.packages(r, false);
            case "/admin/package/availabalepackage": return cards.packages(r, true);
            case "/admin/package/detailquery": return cards.packageItems(r);
            case "/admin/package/saleapackage": return cards.sell(r);
            case "/admin/package/getalluserpackagebyuserid": return cards.userPackages(r, false);
            case "/admin/package/getuserpackageitemlog": return cards.itemLog(r);
            case "/admin/package/incexpire": return cards.prolong(r);
            case "/admin/package/getuserpackagebyuserid": return cards.userPackages(r, true);
            case "/admin/package/getuserpackageitembyuserid": return cards.userPackageItems(r);
            case "/admin/jk/list": return cards.coupons(r);
            case "/admin/jk/changeStatus": return cards.changeStatus(r);
            case "/admin/jk/updatenum": return cards.updateNum(r);
            case "/admin/jk/useDetails": return cards.records(r);
            case "/admin/jk/getAvaCouponByUserID": return cards.available(r);
            case "/admin/jk/takeJKCouponById": return cards.give(r);
            case "/admin/jk/userjkcouponlistbyuserid": return cards.userCoupons(r);
            default: return null;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Api.Req r = new Api.Req();
        StringBuilder cookie = new StringBuilder();
        int code = 200;
        String type = "application/json;charset=utf-8";
        byte[] out;
        try {
            decode(ex.getRequestURI().getRawQuery(), r);
            r.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType == null || !contentType.contains("json")) {
                if (r.body.contains("=") && !r.body.trim().startsWith("{")) decode(r.body, r);
            }
            r.staff = session(ex.getRequestHeaders().get("Cookie"));
            if (path.startsWith("/img/")) {
                type = "image/png";
                out = PNG;
            } else if (path.startsWith("/app/")) {
                type = "text/html;charset=utf-8";
                out = home.page(path).getBytes(StandardCharsets.UTF_8);
            } else {
                JSONObject res;
                boolean open = path.equals("/admin/mobile/login") || path.equals("/appversion/getlatest");
                if (!open && r.staff == null) {
                    code = 403;
                    res = fail("403", "登录已失效");
                    // The order list reads data as an array before it looks at the status.
                    if (SEARCH.equals(path)) res.put("data", new JSONArray());
                } else {
                    synchronized (state) {
                        res = dispatch(path, r, cookie);
                    }
                    if (res == null) {
                        code = 404;
                        res = fail("404", "接口不存在");
                    }
                }
                out = JSON.toJSONString(res).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Api.Fail f) {
            out = JSON.toJSONString(fail("-1", f.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = JSON.toJSONString(fail("500", "服务器错误")).getBytes(StandardCharsets.UTF_8);
        }
        if (cookie.length() > 0) ex.getResponseHeaders().add("Set-Cookie", cookie.toString());
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static JSONObject fail(String status, String message) {
        JSONObject o = new JSONObject();
        o.put("status", status);
        o.put("rtnInfo", message);
        o.put("data", message);
        return o;
    }

    private JSONObject session(List<String> headers) {
        if (headers == null) return null;
        for (String header : headers) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().replace("\"", "").split("=", 2);
                if (kv.length == 2 && HomeApi.COOKIE.equals(kv[0]) && state.sessions.containsKey(kv[1])) {
                    return state.sessions.get(kv[1]);
                }
            }
        }
        return null;
    }

    private static void decode(String query, Api.Req r) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!k.isEmpty()) r.params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }
}
