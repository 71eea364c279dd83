// Stand-in for OkGo 2.x's HttpParams: request parameters in insertion order, one value per key.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {

    private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    /** Replaces an earlier value of the key. */
    public void put(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void putAll(HttpParams params) {
        values.putAll(params.values);
    }

    public Map<String, String> getValues() {
        return values;
    }
}
