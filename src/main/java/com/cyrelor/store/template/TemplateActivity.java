/*
 * Sets up a titled screen on the act_order_gain layout. It holds an order-update POST whose
 * success handler is empty, and a click handler for the back row whose case has no statements.
 */
package com.cyrelor.store.template;

import android.view.View;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.callback.CommonCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;

public class TemplateActivity extends TitleActivity {
	
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	
	@Override
	protected void setView() {
		setContentView(R.layout.act_order_gain);
		setTitle("示例店铺");
	}
	
	@Override
	protected void setData() {
		super.setData();
		
	}
	/**
	 * 修改订单状态
	 */
	private void getData() {
		// OkGo sends the POST asynchronously, and CommonCallback, built with this context, hands
		// the response string to onSucess.
		OkGo.post("http://www.shop.example/admin/trade/order/update").params("","")
		.execute(new CommonCallback(context) {
			@Override
			public void onSucess(String data) {
			}
		});
	}
	@OnClick({R.id.ll_back})
	private void onclick(View v){
		switch (v.getId()) {
		case R.id.ll_back:
			
			break;
		}
	}
}
