/*
 * Lists every coupon with a status tag and its issued, claimed and used counts, plus claimed and
 * used totals above the list. Data reloads on every onStart, so coming back from the detail screen
 * shows fresh values. One request fetches page 1 with a page size of 1000. parseData then computes
 * the totals and sets a new adapter each time. Tapping a row opens that coupon's detail through
 * IntentFactory.
 */
package com.cyrelor.store.coupon;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.JKCoupon;
import com.cyrelor.store.callback.LoadingCallback;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.view.ClearEditText;
import com.view.pullrefreshview.PullToRefreshListView;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

/**
 * 积客券->列表
 */
public class StoreCouponActivity extends TitleActivity {

	@ViewInject(R.id.tv_used_count_all)
	private TextView tv_used_count_all;
	@ViewInject(R.id.tv_sent_count_all)
	private TextView tv_sent_count_all;

	@ViewInject(R.id.cet_search)
	private ClearEditText cet_search;
	@ViewInject(R.id.plv)
	private PullToRefreshListView plv;
	private String userid;

	private String id;

	@OnClick({ R.id.tv_search })
	private void onclick(View view) {
		switch (view.getId()) {
		case R.id.tv_search:
 
			break;

		}
	}

	@Override
	protected void onForward(View forwardView) {
		super.onForward(forwardView);
		showToast("说明");
	}

	@Override
	protected void setView() {
		setContentView(R.layout.act_coupon);
		// Pull-down is off, because the whole list arrives in one request and onStart reloads it.
		plv.setPullRefreshEnabled(false);
	}

	@Override
	protected void setData() {
		super.setData();
		setTitle("积客券");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each start, not once in setData, so the counts reflect changes made on other
		// screens.
		getData();
	}

	private void getData() {
		OkGo.get("http://www.store-service.example/admin/jk/list")
				.params("page", 1)
				.params("pageSize", 1000)
				.execute(new LoadingCallback(context) {
			@Override
			public void onSucess(String data) {
				parseData(data);
			}
		});
	}

	protected void parseData(String data) {
		final List<JKCoupon> datas = JSON.parseArray(data, JKCoupon.class);
		// Totals are computed before the empty check, so an empty response shows both totals as 0.
		parseTotalCount(datas);
		if (datas.size() > 0) {
			plv.getRefreshableView().setAdapter(new CommonAdapter<JKCoupon>(context, R.layout.store_coupon_item, datas) {
				@Override
				public void convert(ViewHolder holder, final JKCoupon t) {
					TextView tv_state = holder.getView(R.id.tv_state);
					int Status = t.getStatus();
					long num = t.getNum();
					long sentCount = t.getSentCount();
					long usedCount = t.getUsedCount();
					String state;
					// Status 0 means "停用" whatever the counts are. Otherwise stock is checked
					// first. For example, num 100 with sentCount 100 gives "领完" on red. num 100
					// with sentCount 40 goes on to the validity check.
					if (Status == 0) {
						state = "停用";
						tv_state.setBackgroundResource(R.drawable.shape_rec_gray);
					} else {
						if (num > sentCount) {// 未领完
							// With no validity days, the state comes from getSurplusTime(end)
							// alone. A positive result means "有效", and anything else means "过期".
							if (t.getAvailableDays() <= 0) {// 未设有效期(使用截至时间判断)
								if (MyUtils.getSurplusTime(t.getEnd()) > 0) {// 有效
									state = "有效";
									tv_state.setBackgroundResource(R.drawable.shape_rec_green);
								} else {// 过期
									state = "过期";
									tv_state.setBackgroundResource(R.drawable.shape_rec_gray);
								}
							} else {// 已设定有效期
								state = "有效";
								tv_state.setBackgroundResource(R.drawable.shape_rec_green);
							}
						} else {
							state = "领完";
							tv_state.setBackgroundResource(R.drawable.shape_rec_red);
						}
					}
					tv_state.setText(state);
					holder.setText(R.id.tv_name, t.getName());// 优惠券名称
					// Each long is turned into a string by concatenation before formatNum formats
					// it.
					holder.setText(R.id.tv_num, MyUtils.formatNum("" + num));// 优惠券数量
					holder.setText(R.id.tv_sentCount, MyUtils.formatNum("" + sentCount));// 优惠券已领取数量
					holder.setText(R.id.tv_usedCount, MyUtils.formatNum("" + usedCount));// 优惠券使用数量
					holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							IntentFactory.goStoreCouponDetail(t);
						}
					});
				}
			});
		} else {
			showToast("没有积客券");
		}
	}

	private void parseTotalCount(List<JKCoupon> datas) {
		// 领/赠总量
		long sentCountAll = 0;
		// 使用总量
		long usedCountAll = 0;
		// Adds up the claimed and used counts of all returned coupons in long accumulators. For
		// example, coupons with sentCount 40 and 60 give "领/赠总量: 100张".
		for (int i = 0; i < datas.size(); i++) {
			sentCountAll += datas.get(i).getSentCount();
			usedCountAll += datas.get(i).getUsedCount();
		}
		tv_sent_count_all.setText("领/赠总量: " + sentCountAll + "张");
		tv_used_count_all.setText("使用总量: " + usedCountAll + "张");
	}
}
