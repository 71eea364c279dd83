/*
 * Lists one member's spending records, type 0, page by page in a pull-to-refresh list, and shows
 * their total, the balance and a record count. Control runs as in the charge tab: getData sends
 * userid from the host BalanceDetailActivity with page and type. showBottomView reads the totals
 * from the whole response, and parseUsedData adds the rows. isRefresh and page decide whether rows
 * are replaced from page 1 or appended.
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

public class BalanceUsedFragment extends BaseFragment {

	@ViewInject(R.id.tv_count)
	private TextView tv_count;

	@ViewInject(R.id.tv_price_used)
	private TextView tv_price_used;

	@ViewInject(R.id.tv_price)
	private TextView tv_price;

	@ViewInject(R.id.plv)
	private PullToRefreshListView plv;

	private BalanceDetailAdapter adapter_used;

	/**
	 * Sent as the "type" query parameter and passed to BalanceDetailAdapter together with the row
	 * layout balance_used_item.
	 */
	private int type = 0;

	private int page = 1;

	private boolean isRefresh = true;

	private List<Journal> datas_used = new ArrayList<Journal>();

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
		return R.layout.fg_balance_used;
	}

	@Override
	protected void initView() {
	
		initPullView();
		
	}

	
	@Override
	protected void initData() {
		getData();
	}


	protected void initPullView() {
		plv.setPullLoadEnabled(false);
		plv.setPullRefreshEnabled(true);
		plv.setScrollLoadEnabled(true);
		plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			// Pull-down resets page to 1 and sets isRefresh, so parseUsedData clears datas_used
			// before adding. Pull-up keeps page, so the next page is appended.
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
		// Requires hosting by BalanceDetailActivity. page is sent as a string, type as an int.
		OkGo.get("https://www.carstore.example/admin/mobile/log/list").params("userid", ((BalanceDetailActivity) context).userid).params("page", ""+page).params("type", type)
				.execute(new CommonCallback(context) {
					@Override
					public void onError(Call call, Response response, Exception e) {
						// Both failure paths end with plv.finish(plv), as parseUsedData does after
						// rows arrive.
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
						parseUsedData(data);
					}
				});
	}

	protected void showBottomView(String info) {
		JSONObject jo = (JSONObject) JSON.parse(info);
		// The labels change only when status is "0". The count field is shown as a plain number,
		// while sum and userbalance go through MyUtils.fenToYuan.
		if (TextUtils.equals("0", jo.getString("status"))) {
			JSONObject jo_count = (JSONObject) jo.get("count");

			Long sum = jo_count.getLong("sum");
			Long userbalance = jo_count.getLong("userbalance");
			Long count = jo_count.getLong("count");

			tv_price_used.setText("消费：￥" + MyUtils.fenToYuan(sum));
			tv_price.setText("余额：￥" + MyUtils.fenToYuan(userbalance));
			tv_count.setText("共" + count + "条");

		}
	}

	protected void parseUsedData(String data) {
		List<Journal> datas = JSON.parseArray(data, Journal.class);
		// An empty page shows a toast and leaves page unchanged, so repeated pull-ups keep asking
		// for the same page until rows appear; for example, page 3 stays 3.
		if (datas.size() > 0) {
			page++;
		} else {
			ToastUtil.showShort(context, "没有数据");
		}

		if (isRefresh) {
			datas_used.clear();
		}
		datas_used.addAll(datas);

		// The adapter wraps datas_used once; later pages reach it through update with that same
		// list.
		if (adapter_used == null) {
			adapter_used = new BalanceDetailAdapter(context, R.layout.balance_used_item, datas_used, type);
			plv.getRefreshableView().setAdapter(adapter_used);
		} else {
			adapter_used.update(datas_used);
		}
		plv.finish(plv);
	}

}
