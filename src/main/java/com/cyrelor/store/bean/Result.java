package com.cyrelor.store.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本的数据返回类
 */
public class Result {

	public String status;
	public String rtnInfo;
	public String data;

	public Result() {
	}

	/**
	 * This parses into a fresh Result and copies its three fields, because an object cannot
	 * replace itself. An empty or null body leaves the three fields null.
	 */
	public void parseResult(String resultStr) {
		Result result = JSON.parseObject(resultStr, Result.class);
		if (result == null) result = new Result();
		this.status = result.status;
		this.rtnInfo = result.rtnInfo;
		this.data = result.data;
	}

	@Override
	public String toString() {
		return "Result [status=" + status + ", rtnInfo=" + rtnInfo + ", data="
				+ data + "]";
	}

	public String toJsonString() {
		return JSON.toJSONString(this);
	}

	/**
	 * optString yields an empty string for a missing key.
	 */
	public Result(String result_string) throws JSONException {
		JSONObject jo_result = new JSONObject(result_string);
		this.status = jo_result.optString("status");
		this.rtnInfo = jo_result.optString("rtnInfo");
		// data is read only when status is "0"; any other status leaves data null.
		if (TextUtils.equals("0", status)) {
			this.data = jo_result.optString("data");
		}
	}

}
