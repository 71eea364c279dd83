/*
 * Shows the details of one goods SKU. The SKU arrives as the Serializable "data" extra, together
 * with a "title" extra used as the screen title.
 */
package com.cyrelor.store.bill;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.GoodsDetail;
import com.cyrelor.store.callback.CommonCallback;
import com.cyrelor.store.manager.MyUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;

/**
 * 商品SKU详情
 */
public class GoodsSkuDetailActivity extends TitleActivity
{
	@ViewInject(R.id.tv_specification)
	private TextView tv_specification;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	@ViewInject(R.id.tv_stock)
	private TextView tv_stock;
	@ViewInject(R.id.tv_partscode)
	private TextView tv_partscode;
	@ViewInject(R.id.tv_skucode)
	private TextView tv_skucode;
	@ViewInject(R.id.tv_remark)
	private TextView tv_remark;

	@OnClick({ R.id.ll_back })
	private void onclick(View v)
	{
		switch (v.getId())
		{
			case R.id.ll_back:
				break;
		}
	}

	@Override
	protected void setView()
	{
		setContentView(R.layout.act_goods_sku_detail);

	}

	@Override
	protected void setData()
	{
		super.setData();
		String title = getIntent().getStringExtra("title");
		setTitle(title);

		// The caller must put a GoodsDetail.GoodsItems under "data", because it is cast and read
		// without checks.
		GoodsDetail.GoodsItems bean = (GoodsDetail.GoodsItems) getIntent().getSerializableExtra(
				"data");
		tv_specification.setText(bean.manualskuvalues);
		// The price is saleprice passed through MyUtils.fenToYuan and prefixed with the full-width
		// yuan sign.
		tv_price.setText("￥"+MyUtils.fenToYuan(bean.saleprice));
		// An empty or null stock shows the "unlimited" label. Any other value is shown as it is.
		if(TextUtils.isEmpty(bean.stock))
		tv_stock.setText("无限");
		else tv_stock.setText(bean.stock);
		tv_partscode.setText(bean.partscode);
		tv_skucode.setText(bean.skucode);
		tv_remark.setText(bean.skudescription);
	}

	private void getData()
	{
		OkGo.post("http://www.shop.example/admin/trade/order/update")
				.params("", "")
				.execute(new CommonCallback(context)
		{

			@Override
			public void onSucess(String data)
			{
			}
		});
	}
}
