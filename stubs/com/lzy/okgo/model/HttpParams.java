// Stand-in for OkGo 2.x's HttpParams: request parameters in insertion order, one or more values per key.
package com.lzy.okgo.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpParams {

    private final LinkedHashMap<String, List<String>> values = new LinkedHashMap<String, List<String>>();

    /** Replaces earlier values of the key unless isReplace is given as false. */
    public void put(String key, String value, boolean... isReplace) {
        List<String> list = values.get(key);
        if (list == null) {
            list = new ArrayList<String>();
            values.put(key, list);
        } else if (isReplace.length == 0 || isReplace[0]) {
            list.clear();
        }
        list.add(value);
    }

    public void put(String key, int value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
    }

    public void put(String key, long value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
    }

    public void putAll(HttpParams params) {
        for (Map.Entry<String, List<String>> entry : params.values.entrySet()) {
            values.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
        }
    }

    public Map<String, List<String>> getValues() {
        return values;
    }
}
