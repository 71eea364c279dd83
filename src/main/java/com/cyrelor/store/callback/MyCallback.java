/*
 * Performs the same status-envelope handling as CommonCallback, but for the OkHttpUtils Callback.
 * parseNetworkResponse builds a Result from the body string. onResponse sends status "0" to
 * onSucess and any other status to onFail, then logs. onError infers the HTTP code by searching
 * the exception message. A loading dialog is created and shown in onBefore and dismissed in
 * onAfter, so one instance should serve one request at a time.
 */
package com.cyrelor.store.callback;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.cyrelor.store.R;
import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.bean.Result;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.manager.DialogFactory;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.utils.ToastUtil;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class MyCallback extends Callback<Result> {

	private Activity context;
	/**
	 * Created in onBefore; onAfter dismisses it without checking for null, so it relies on
	 * onBefore having run first.
	 */
	private Dialog loadingDialog;

	public MyCallback() {
	}

	public MyCallback(Activity context) {
		this.context = context;
	}

	@Override
	public Result parseNetworkResponse(final Response response, final int id)
			throws Exception {
		return new Result(response.body().string());
	}

	@Override
	public void onError(final Call call, final Exception e, final int id) {
		// Detection is textual: any message containing "403" clears the cookie and opens login,
		// and one containing "401" shows the no-permission toast. A null or empty message skips
		// every toast and is only logged.
		String msg = e.getMessage();
		if (!TextUtils.isEmpty(msg)) {
			if (msg.contains("403")) {
				AppConfig.clearCookie();
				IntentFactory.goLogin();
			} else if (msg.contains("401")) {
				ToastUtil.showShort(AppConfig.getContext(), R.string.no_perm);
			} else {
				ToastUtil.showShort(AppConfig.getContext(),
						R.string.net_error);
			}
		}
		LogUtil.logLzg("异常：" + e.toString());
		if (context == null) {
			LogUtil.logLzg("异常：" + e.toString());
		} else {
			LogUtil.logLzg(context.getClass(),
					context.getClass().getSimpleName() + "——异常："
							+ e.toString());
		}
	}

	@Override
	public void onResponse(final Result result, final int id) {
		final String status = result.status;
		if (TextUtils.equals("0", status)) {
			onSucess(result.data);
		} else {
			onFail(status, result.rtnInfo);
		}
		if (context == null) {
			LogUtil.logLzg("正常：" + result.toString());
		} else {
			LogUtil.logLzg(context.getClass(), context.getClass()
					.getSimpleName() + "——正常：" + result.toString());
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
	 * 如果没有特别的显示，也会吐司错误的消息
	 * 
	 * @param rtnInfo
	 */
	protected void showFailInfo(String rtnInfo) {
		// There is no empty check here, unlike CommonCallback, so every non-"0" status reaches the
		// toast even when rtnInfo is empty.
		ToastUtil.showShort(AppConfig.getContext(), rtnInfo);
	}

	@Override
	public void onBefore(final Request request, final int id) {
		super.onBefore(request, id);
		// The dialog is built with the application context from AppConfig, not the Activity passed
		// to the constructor.
		loadingDialog = DialogFactory.createLoadingDialog(
				AppConfig.getContext(), null);
		loadingDialog.show();
	}

	@Override
	public void onAfter(final int id) {
		super.onAfter(id);
		loadingDialog.dismiss();
	}
}
