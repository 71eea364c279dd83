/*
 * Shows the coupon-use record list with no filters. The intent's "id" is sent as keywords, pulling
 * down reloads from page 1, and scrolling to the end loads the next page. getData builds each
 * request from id and page. fillData merges the response into datas, clearing it on page 1 and
 * advancing page only when rows came back.
 */
package com.cyrelor.store.coupon;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.adapter.CouponRecordAdapter;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.CouponRecordBean;
import com.cyrelor.store.callback.CommonCallback;
import com.cyrelor.store.utils.ToastUtil;
import com.cyrelor.store.utils.Utils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.view.ClearEditText;
import com.view.pullrefreshview.PullToRefreshBase;
import com.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponRecordActivity1 extends TitleActivity  {
	@ViewInject(R.id.cet_search)
	private ClearEditText cet_search;
	@ViewInject(R.id.tv_search)
	private TextView tv_search;
	private String userid;
	private String keyword;
	@ViewInject(R.id.plv)
	private PullToRefreshListView plv;
	private CouponRecordAdapter adapter;
	/**
	 * The next page to request. Pull-down resets it to 1, and fillData increments it after each
	 * non-empty page.
	 */
	private int page = 1;
	
	/**
	 * The list the adapter is bound to, changed in place by fillData.
	 */
	List<CouponRecordBean> datas = new ArrayList<CouponRecordBean>();
 
	String id;
	@OnClick({ R.id.tv_search })
	private void onclick(View view) {
		switch (view.getId()) {
		case R.id.tv_search:
 
			break;

		}
	}
	
	@Override
	protected void setView() {
		setContentView(R.layout.act_coupon_record1);
		setTitle("领用记录");
		initPullView();
	}

	private void initPullView() {
		plv.setPullLoadEnabled(false);
		// Scrolling to the end fires onPullUpToRefresh, which keeps the current page value.
		plv.setScrollLoadEnabled(true);
		plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				plv.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
				page = 1;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				plv.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
				getData();
			}
		});
	}
	@Override
	protected void setData() {
		super.setData();
		// Read before getData, since every request sends it as keywords when it is non-empty.
		id=getIntent().getStringExtra("id");
		getData();
	}
	private void getData() {
		HttpParams params = new HttpParams();
		if (!TextUtils.isEmpty(id)) {
			params.put("keywords", id);
		}
		params.put("page", page);
		OkGo.get("http://www.store-service.example/admin/jk/useDetails").tag(this).params(params).execute(new CommonCallback(context) {
			@Override
			public void onSucess(String data) {
				try {
					fillData(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void fillData(String data) throws JSONException {
		JSONArray ja_data = new JSONArray(data);
		if (ja_data != null) {
			if (page == 1) {
				datas.clear();
			}
			// An empty page does not advance page. For example, page 2 returning [] shows "没有更多数据"
			// and the next scroll asks for page 2 again.
			if (ja_data.length() <= 0) {
				if (page == 1) {
					ToastUtil.showShort(this, "没有数据");
				} else {
					ToastUtil.showShort(this, "没有更多数据");
				}
			} else {
				page++;
			}
			datas.addAll(JSON.parseArray(data, CouponRecordBean.class));
			updateData();
		}
		// Stops the list's refresh or loading indicator once the response is handled.
		plv.finish(plv);
	}

	private void updateData() {
		// Built on the first load only. Later loads notify it because datas is changed in place.
		if (adapter == null) {
			adapter = new CouponRecordAdapter(context, R.layout.coupon_record_item, datas);
			plv.getRefreshableView().setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
