/*
 * Shows a paged coupon-use record list with pull-to-refresh, filtered either by status or by
 * source. setData stores the intent "id" and builds the two fixed option lists, then loads page 1.
 * Tapping the status or source header opens a drop-down popup of options. Picking one sets that
 * filter, clears the other, resets page to 1 and reloads. Every load goes through getData and then
 * fillData, which share page and datas: page 1 replaces the rows, later pages append, and page
 * advances only after a page that returned rows.
 */
package com.cyrelor.store.coupon;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.adapter.CouponRecordAdapter;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.CouponRecordBean;
import com.cyrelor.store.bean.NameValueBean;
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
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponRecordActivity extends TitleActivity {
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
	 * The next page to request. Pull-down and filter picks reset it to 1, and fillData increments
	 * it after each non-empty page.
	 */
	private int page = 1;
	@ViewInject(R.id.rb_status)
	private TextView rb_status;
	@ViewInject(R.id.rb_way)
	private TextView rb_way;
	@ViewInject(R.id.rg_class)
	private RadioGroup rg_class;
	private List<NameValueBean> statuses;
	private List<NameValueBean> ways;
	/**
	 * Sent only when non-empty. After any pick, at most one of status and way is non-empty.
	 */
	private String status;
	private String way;
	/**
	 * The popup currently shown, kept so the option click handler can dismiss it.
	 */
	PopupWindow ppw;
	private String name_status;
	private String name_way;
	/**
	 * The single list the adapter is bound to. fillData clears and appends to it in place.
	 */
	List<CouponRecordBean> datas = new ArrayList<CouponRecordBean>();
	/**
	 * Set by the header click before the popup opens, so the option click knows whether the picked
	 * value is a status or a source.
	 */
	private boolean isStatus = true;
	/**
	 * The id of the last picked option, highlighted in the popup. Status ids are 0–3 and source
	 * ids 4–6, so one field covers both lists without clashes. The start value 0 matches the
	 * status option "全部".
	 */
	private int id_class = 0;
	String id;
	@OnClick({ R.id.tv_search, R.id.rb_status, R.id.rb_way })
	private void onclick(View view) {
		switch (view.getId()) {
		case R.id.rb_status:
			isStatus = true;
			showTypeDialog(statuses);
			break;
		case R.id.rb_way:
			isStatus = false;
			showTypeDialog(ways);
			break;
		case R.id.tv_search:

			break;

		}
	}
	
	@Override
	protected void setView() {
		setContentView(R.layout.act_coupon_record);
		setTitle("领用记录");
		initPullView();
	}

	private void initPullView() {
		// More rows load when the list scrolls to its end, not by pulling up. That path calls
		// getData without resetting page.
		plv.setPullLoadEnabled(false);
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
				// page is left as is, because fillData already advanced it past the last loaded
				// page.
				getData();
			}
		});
	}
	@Override
	protected void setData() {
		super.setData();
		id=getIntent().getStringExtra("id");
		// The option lists are built here, before any header can be tapped to open a popup.
		getTypeData();
		getData();
	}

	private void getTypeData() {
		statuses = new ArrayList<NameValueBean>();
		// Each option holds a display name, a request value and a unique id. An empty value leaves
		// the parameter out of the request, which means no filter.
		statuses.add(new NameValueBean("全部", "", 0));
		statuses.add(new NameValueBean("有效", "1", 1));
		statuses.add(new NameValueBean("过期", "2", 2));
		statuses.add(new NameValueBean("已用", "0", 3));
		ways = new ArrayList<NameValueBean>();
		ways.add(new NameValueBean("全部", "", 4));
		ways.add(new NameValueBean("会员领取", "0", 5));
		ways.add(new NameValueBean("开单赠送", "1", 6));
	}

	private void showTypeDialog(List<NameValueBean> datas) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_coupon_record_class, null);
		ListView lv_time_type = view.findViewById(R.id.lv_time_type);
		lv_time_type.setAdapter(new ClassAdapter(context, R.layout.coupon_record_class_item, datas));
		// Full width and wrapped height, dropped below rg_class.
		ppw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ppw.setFocusable(true);
		ppw.setOutsideTouchable(true);
		ppw.setTouchable(true);
		// A background drawable, together with outside-touchable, lets a tap outside the popup
		// close it.
		ppw.setBackgroundDrawable(new BitmapDrawable());
		ppw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
		ppw.showAsDropDown(rg_class);
	}

	private class ClassAdapter extends CommonAdapter<NameValueBean> {
		private List<NameValueBean> datas;

		public ClassAdapter(Context context, int layoutId, List<NameValueBean> datas) {
			super(context, layoutId, datas);
			this.datas = datas;
		}

		@Override
		public void convert(ViewHolder holder, final NameValueBean t) {
			TextView tv_name = holder.getView(R.id.tv_name);
			tv_name.setText(t.name);
			// Only the option whose id equals id_class is highlighted. For example, after "开单赠送"
			// (id 6) is picked, the status list shows no highlighted option.
			if (id_class == t.id) {
				tv_name.setTextColor(context.getResources().getColor(R.color.blue_main));
				tv_name.setBackgroundColor(context.getResources().getColor(R.color.white));
			} else {
				tv_name.setTextColor(context.getResources().getColor(R.color.gray_666));
				tv_name.setBackgroundColor(context.getResources().getColor(R.color.gray_f5));
			}
			holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ppw.dismiss();
					// Reset before getData, so fillData clears the old rows instead of appending.
					page = 1;
					if (isStatus) {
						status = t.value;
						// Picking a status clears way and puts the source header back to "来源", so
						// the two filters never combine.
						way = "";
						rb_status.setText(t.name);
						rb_way.setText("来源");
					} else {
						way = t.value;
						status = "";
						rb_way.setText(t.name);
						rb_status.setText("状态");
					}
					id_class = t.id;
					getData();
				}
			});

		}
	}

	private void getData() {
		HttpParams params = new HttpParams();
		// The id from the intent is sent as keywords. If it is null or empty, the parameter is
		// omitted.
		if (!TextUtils.isEmpty(id)) {
			params.put("keywords", id);
		}
		params.put("page", page);
		if (!TextUtils.isEmpty(status)) {
			params.put("status", status);
		}
		if (!TextUtils.isEmpty(way)) {
			params.put("way", way);
		}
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
			// The first page replaces whatever was shown, for example after a pull-down or a
			// filter change.
			if (page == 1) {
				datas.clear();
			}
			// An empty page leaves page unchanged, so the next scroll asks for the same page
			// again. For example, page 3 returning [] shows "没有更多数据" and page stays 3.
			if (ja_data.length() <= 0) {
				if (page == 1) {
					ToastUtil.showShort(this, "没有数据");
				} else {
					ToastUtil.showShort(this, "没有更多数据");
				}
			} else {
				page++;
			}
			// The same text is parsed again into beans. An empty array adds nothing but still
			// refreshes the adapter.
			datas.addAll(JSON.parseArray(data, CouponRecordBean.class));
			updateData();
		}
		// Ends the refresh or load-more indicator after the response is handled.
		plv.finish(plv);
	}

	private void updateData() {
		// The adapter is created once and bound to datas. Later loads change datas in place and
		// only notify.
		if (adapter == null) {
			adapter = new CouponRecordAdapter(context, R.layout.coupon_record_item, datas);
			plv.getRefreshableView().setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
