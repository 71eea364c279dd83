/*
 * Shows one service SKU handed over by the launching intent. The "title" extra becomes the screen
 * title, and the serializable "data" extra, cast to ServerDetail.ServerSkus, fills the
 * specification, price and remark text views.
 */
package com.cyrelor.store.bill;

import android.view.View;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.ServerDetail;
import com.cyrelor.store.manager.MyUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ServerSkuDetailActivity extends TitleActivity {

	@ViewInject(R.id.tv_specification)
	private TextView tv_specification;
	@ViewInject(R.id.tv_serverprice)
	private TextView tv_serverprice;
	@ViewInject(R.id.tv_remark)
	private TextView tv_remark;

	@OnClick({ R.id.btn_add_order })
	private void onclick(View v) {
		switch (v.getId()) {
		default:
			return;
		}
	}

	@Override
	protected void setView() {
		setContentView(R.layout.act_server_sku_detail);
	}

	@Override
	protected void setData() {
		super.setData();
		String title = getIntent().getStringExtra("title");
		setTitle(title);

		// The caller must put a ServerDetail.ServerSkus under "data"; if it is absent, bean is
		// null and the field reads below throw.
		ServerDetail.ServerSkus bean = (ServerDetail.ServerSkus) getIntent()
				.getSerializableExtra("data");
		tv_specification.setText(bean.manualskuvalues);
		// The raw serverprice goes through MyUtils.fenToYuan, and the result gets a currency-sign
		// prefix for display.
		tv_serverprice.setText("￥" + MyUtils.fenToYuan(bean.serverprice));
		tv_remark.setText(bean.skudescription);

	}

}
