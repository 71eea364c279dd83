/*
 * Lists one member's charge records, type 2, page by page in a pull-to-refresh list, with two
 * totals above it. getData requests the current page for the userid held by the host activity.
 * CommonCallback hands the whole response to showBottomView for the totals and the data string to
 * parseData for the rows. The refresh listener and parseData share page and isRefresh: pull-down
 * restarts at page 1 and replaces the rows, while pull-up appends the next page.
 */
package com.cyrelor.store.cards.balancecard;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.R;
import com.cyrelor.store.adapter.BalanceDetailAdapter;
import com.cyrelor.store.base.BaseFragment;
import com.cyrelor.store.bean.Journal;
import com.cyrelor.store.callback.CommonCallback;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.utils.ToastUtil;
import com.cyrelor.store.utils.Utils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.view.pullrefreshview.PullToRefreshBase;
import com.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class BalanceChargeFragment extends BaseFragment {

	@ViewInject(R.id.tv_price_charge)
	private TextView tv_price_charge;

	@ViewInject(R.id.tv_price_give)
	private TextView tv_price_give;

	@ViewInject(R.id.plv)
	private PullToRefreshListView plv;
	private BalanceDetailAdapter adapter_charge;

	private int type = 2;

	private int page = 1;

	private boolean isRefresh = true;

	private List<Journal> datas_charge = new ArrayList<Journal>();

	@OnClick({ R.id.rb_used, R.id.rb_charge })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.rb_used:

			break;
		case R.id.rb_charge:

			break;
		}
	}

	@Override
	protected int setContentView() {
		return R.layout.fg_balance_charge;
	}

	@Override
	protected void initView() {
		
		initPullView();
		
	}

	
	@Override
	protected void initData() {
		getData();
	}


	/**
	 * Pull refresh and scroll loading are on while pull loading is off. Both callbacks stamp the
	 * label with the current time before requesting.
	 */
	protected void initPullView() {
		plv.setPullLoadEnabled(false);
		plv.setPullRefreshEnabled(true);
		plv.setScrollLoadEnabled(true);
		plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				plv.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
				isRefresh = true;
				page = 1;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				plv.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
				isRefresh = false;
				getData();
			}
		});

	}

	private void getData() {
		// The cast requires this fragment to be hosted by BalanceDetailActivity, whose userid must
		// already be set.
		OkGo.get("https://www.carstore.example/admin/mobile/log/list").params("userid", ((BalanceDetailActivity) context).userid).params("page", "" + page).params("type", type)
				.execute(new CommonCallback(context) {
					@Override
					public void onError(Call call, Response response, Exception e) {
						// The error and fail paths both end with plv.finish(plv), the same call
						// parseData makes after rows arrive, so every outcome reaches it.
						super.onError(call, response, e);
						plv.finish(plv);
					}

					@Override
					protected void onFail(String status, String rtnInfo) {
						super.onFail(status, rtnInfo);
						plv.finish(plv);
					}

					@Override
					public void onSuccess(String info, Call call, Response response) {
						super.onSuccess(info, call, response);

						showBottomView(info);

					}

					@Override
					public void onSucess(String data) {
						parseData(data);
					}
				});
	}

	protected void showBottomView(String info) {
		JSONObject jo = (JSONObject) JSON.parse(info);
		// The totals update only when status equals "0"; otherwise the labels keep their previous
		// text. sum and save come from the "count" object and are formatted by MyUtils.fenToYuan.
		if (TextUtils.equals("0", jo.getString("status"))) {
			JSONObject jo_count = (JSONObject) jo.get("count");

			Long sum = jo_count.getLong("sum");
			Long save = jo_count.getLong("save");
			tv_price_charge.setText("充值：￥" + MyUtils.fenToYuan(sum));
			tv_price_give.setText("赠送：￥" + MyUtils.fenToYuan(save));

		}
	}

	protected void parseData(String data) {
		List<Journal> datas = JSON.parseArray(data, Journal.class);
		// page advances only on a non-empty result. After page 1 returns rows, page becomes 2; if
		// page 2 comes back empty, a toast shows, page stays 2 and the next pull-up asks for page
		// 2 again.
		if (datas.size() > 0) {
			page++;
		} else {
			ToastUtil.showShort(context, "没有数据");
		}

		if (isRefresh) {
			datas_charge.clear();
		}
		datas_charge.addAll(datas);

		if (adapter_charge == null) {
			adapter_charge = new BalanceDetailAdapter(context, R.layout.balance_charge_item, datas_charge, type);
			plv.getRefreshableView().setAdapter(adapter_charge);
		} else {
			adapter_charge.update(datas_charge);
		}
		plv.finish(plv);
	}

}
