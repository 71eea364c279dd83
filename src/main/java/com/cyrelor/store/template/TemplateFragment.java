/*
 * Supplies the fg_my layout to BaseFragment and injects one text view. Its lifecycle hooks are
 * empty, and a click on the ll_cb_info row falls straight to the default case.
 */
package com.cyrelor.store.template;

import android.view.View;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.base.BaseFragment;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的
 */
public class TemplateFragment extends BaseFragment {
	@ViewInject(R.id.tv_carno)
	private TextView tv_carno;
	
	@Override
	protected int setContentView() {
		return R.layout.fg_my;
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void initData() {
	}
	


	@OnClick({R.id.ll_cb_info})
	private void onclick(View v){
		switch (v.getId()) {
		
		default:
			break;
		}
	}
}
