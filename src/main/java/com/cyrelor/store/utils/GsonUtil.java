/*
 * Wraps one shared Gson instance to turn JSON text into typed objects, objects back into JSON, and
 * org.json arrays into typed lists.
 */
package com.cyrelor.store.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GsonUtil {
	static Gson gson = new Gson();
	/**
	 * 将json串转成实体类
	 * @param result
	 * @param clazz 实体类的字节码文件
	 * @return
	 */
	public static <T> T jsonToBean(String result, Class<T> clazz) {
		return gson.fromJson(result, clazz);
	}
	public static String bean2json(Object obj) {
		return gson.toJson(obj);
	}
	public static <T> List<T> jsonToBeans(JSONArray optJSONArray,Class<T> clazz) {
		// 逐个元素按 clazz 解析，避免泛型擦除导致元素变成 Map
		List<T> list = new ArrayList<>();
		// The org.json array is written back to text and reparsed by Gson, so each element can be
		// mapped to clazz on its own.
		for (JsonElement element : new JsonParser().parse(optJSONArray.toString()).getAsJsonArray()) {
			list.add(gson.fromJson(element, clazz));
		}
		return list;
	}
}
