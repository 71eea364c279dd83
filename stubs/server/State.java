// Stand-in for the store's server, which can't be had: the data it keeps, in memory.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every kind of entity is one table (a JSONArray of JSONObjects) named as in seed.json; sessions
 * and verification codes are kept beside them.
 */
public class State {

    private static final String[] PER_STORE = {"staff", "grades", "members", "customers", "services",
            "products", "packages", "userPackages", "coupons", "userCoupons", "orders", "payments",
            "journals", "alerts"};

    final Map<String, JSONArray> tables = new HashMap<String, JSONArray>();
    /** cookie value → staff member */
    final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
    /** purpose + ":" + mobile → {code, expiry millis} */
    final Map<String, String[]> codes = new HashMap<String, String[]>();
    final Map<String, String> lastCodes = new HashMap<String, String>();
    final String baseUrl;
    private long seq = 100000;

    State(String baseUrl) {
        this.baseUrl = baseUrl;
        JSONObject seed = JSON.parseObject(readSeed());
        for (String kind : seed.keySet()) {
            if (seed.get(kind) instanceof JSONArray) {
                tables.put(kind, (JSONArray) resolve(seed.get(kind), baseUrl));
            }
        }
        Object store = t("stores").getJSONObject(0).get("id");
        for (String kind : PER_STORE) {
            for (JSONObject o : rows(kind)) {
                if (!o.containsKey("storeid")) o.put("storeid", store);
            }
        }
    }

    private static String readSeed() {
        try {
            InputStream in = State.class.getResourceAsStream("/server/seed.json");
            if (in == null) in = new FileInputStream("stubs/server/seed.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found", e);
        }
    }

    /** "@-1 10:00:00" becomes yesterday's date followed by " 10:00:00"; "~/x" becomes baseUrl + "/x". */
    private static Object resolve(Object v, String baseUrl) {
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.size(); i++) a.set(i, resolve(a.get(i), baseUrl));
        } else if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (String k : o.keySet()) o.put(k, resolve(o.get(k), baseUrl));
        } else if (v instanceof String) {
            String s = (String) v;
            if (s.matches("@[-+]?\\d+( .*)?")) {
                int sp = s.indexOf(' ');
                String days = sp < 0 ? s.substring(1) : s.substring(1, sp);
                return day(Integer.parseInt(days.replace("+", ""))) + (sp < 0 ? "" : s.substring(sp));
            }
            if (s.startsWith("~/")) return baseUrl + s.substring(1);
        }
        return v;
    }

    /** Today plus offset days, as yyyy-MM-dd. */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    JSONArray t(String kind) {
        JSONArray a = tables.get(kind);
        if (a == null) {
            a = new JSONArray();
            tables.put(kind, a);
        }
        return a;
    }

    List<JSONObject> rows(String kind) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object o : t(kind)) list.add((JSONObject) o);
        return list;
    }

    /** Rows whose key, compared as text, equals value. */
    List<JSONObject> all(String kind, String key, Object value) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject o : rows(kind)) {
            if (String.valueOf(o.get(key)).equals(String.valueOf(value))) list.add(o);
        }
        return list;
    }

    JSONObject one(String kind, String key, Object value) {
        List<JSONObject> list = all(kind, key, value);
        return list.isEmpty() ? null : list.get(0);
    }

    JSONObject add(String kind, JSONObject row) {
        t(kind).add(row);
        return row;
    }

    long id() {
        return ++seq;
    }
}
