/*
 * Adapts OkGo string responses to the app's status envelope. convertSuccess reads the whole body
 * as a string. onSuccess first hands that raw text to onResponseSucess, then parses it into
 * Result. Status "0" goes to the abstract onSucess with the data field, and any other status goes
 * to onFail with rtnInfo; the parsed result is logged last. onError turns HTTP failures into
 * either a cookie reset plus the login screen, or a toast. Subclasses implement onSucess and may
 * override onFail, showFailInfo or onResponseSucess.
 */
package com.cyrelor.store.callback;

import android.app.Activity;
import android.text.TextUtils;

import com.cyrelor.store.R;
import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.bean.Result;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.utils.ToastUtil;
import com.lzy.okgo.callback.AbsCallback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class CommonCallback extends AbsCallback<String> {

	/**
	 * Used only to tag log lines; it may be null, and then logging falls back to the untagged
	 * form.
	 */
	private Activity context;

	public CommonCallback(Activity context) {
		this.context = context;
	}

	@Override
	public String convertSuccess(Response response) throws Exception {
		return response.body().string();
	}

	@Override
	public void onSuccess(String info, Call call, Response response) {
		// Runs before status parsing and whatever the status is, so a subclass can read fields of
		// the raw JSON that never reach onSucess.
		onResponseSucess(info);
		Result result = new Result();
		result.parseResult(info);
		String status = result.status;
		// TextUtils.equals is null-safe, so an envelope with no status is not "0" and takes the
		// onFail path.
		if (TextUtils.equals("0", status)) {
			onSucess(result.data);
		} else {
			onFail(status, result.rtnInfo);
		}
		if (context != null) {
			LogUtil.logLzg(
					context.getClass(),
					context.getClass().getSimpleName() + "——正常：" + result.toJsonString());
		} else {
			LogUtil.logLzg("正常：" + result.toJsonString());
		}
	}

	@Override
	public void onError(Call call, Response response, Exception e) {
		super.onError(call, response, e);

		if (response != null) {
			int code = response.code();
			// 403 clears the stored cookie and opens the login screen; 401 and 500 get their own
			// toasts, and every other code gets the generic network toast.
			if (code == 403) {
				AppConfig.clearCookie();
				IntentFactory.goLogin();
			} else if (code == 401) {
				ToastUtil.showShort(AppConfig.getContext(), R.string.no_perm);
			} else if (code == 500) {
				ToastUtil.showShort(AppConfig.getContext(), R.string.server_error);
			} else {
				ToastUtil.showShort(AppConfig.getContext(), R.string.net_error);
			}
			LogUtil.logLzg("异常码：" + code);
		} else {
			// A null response means no HTTP reply arrived at all, so a plain check-your-network
			// message is shown.
			ToastUtil.showShort(AppConfig.getContext(), "请检查网络!");
		}
		if (context != null) {
			LogUtil.logLzg(
					context.getClass(),
					context.getClass().getSimpleName() + "——异常："
							+ e.toString());
		} else {
			LogUtil.logLzg("异常：" + e.toString());
		}
	}

	/** 正确的回调的放在这里面 */
	public abstract void onSucess(String data);

	/**
	 * 没有回调的地方用这个回调
	 * 
	 * @param status
	 * @param rtnInfo
	 */
	protected void onFail(String status, String rtnInfo) {
		showFailInfo(rtnInfo);
	}

	/**
	 * 没有回调的地方用这个回调
	 * 
	 * @param data
	 */
	private void onFail(String data) {
		showFailInfo(data);
	}

	/**
	 * 如果没有特别的显示，也会吐司错误的消息
	 * 
	 * @param rtnInfo
	 */
	protected void showFailInfo(String rtnInfo) {
		// Null or empty messages are skipped, so a failure without rtnInfo shows no blank toast.
		if (TextUtils.isEmpty(rtnInfo))
			return;
		ToastUtil.showShort(AppConfig.getContext(), rtnInfo);
	}

	/**
	 * 响应返回时，在解析状态之前会先进入到这个地方
	 * 
	 * @param info
	 */
	public void onResponseSucess(String info) {
	}
}
