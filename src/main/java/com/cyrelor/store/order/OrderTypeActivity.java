/*
 * Screen for choosing what kind of order to open. Its buttons open the choosing screen with type 1
 * for services or 2 for goods, or empty the bill held by the BillManager singleton.
 */
package com.cyrelor.store.order;

import android.view.View;

import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.IntentFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 选择开单类型
 */
public class OrderTypeActivity extends TitleActivity {

	@OnClick({ R.id.bt_order_service, R.id.bt_order_goods, R.id.bt_clear })
	private void onclick(View view) {
		switch (view.getId()) {
		case R.id.bt_order_service:// 服务
			IntentFactory.goChoose(1);
			break;
		case R.id.bt_order_goods:// 商品
			IntentFactory.goChoose(2);
			break;
		case R.id.bt_clear:// 清空
			BillManager.getInstance().clearBillItem();
			break;
		}
	}

	@Override
	protected void setView() {
		setContentView(R.layout.act_order_type);
		// Binds the @OnClick handler above, so the buttons only react after this call.
		ViewUtils.inject(this);
		setTitle("选择开单类型");
	}
}
