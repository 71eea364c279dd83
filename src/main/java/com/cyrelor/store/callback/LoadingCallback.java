/*
 * Adds a loading indicator on the hosting TitleActivity around a CommonCallback request. It is
 * shown in onBefore and hidden in onAfter, which OkGo runs after success or error.
 */
package com.cyrelor.store.callback;

import android.app.Activity;

import com.cyrelor.store.base.TitleActivity;
import com.lzy.okgo.request.BaseRequest;

public abstract class LoadingCallback extends CommonCallback {

	private TitleActivity activity;
	
	public LoadingCallback(Activity context) {
		super(context);
		// The passed Activity must be a TitleActivity or null; null turns the indicator off.
		activity = (TitleActivity) context;
	}
	
	@Override
	public void onBefore(BaseRequest request) {
		super.onBefore(request);
		if (activity != null)
			activity.showLoading(true);
	}
	
	@Override
	public void onAfter(String result, Exception e) {
		super.onAfter(result, e);
		if (activity != null)
			activity.showLoading(false);
	}

}
