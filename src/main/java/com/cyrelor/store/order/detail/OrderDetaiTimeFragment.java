/*
 * Draws an order's progress timeline. fillData builds fixed steps from getData and stamps each
 * with the time of the matching server log. It cuts the list at a closed step that has a time,
 * puts a created-order step first and orders the finish and payment steps by time. update then
 * binds the result to a new OrderTimeAdapter, which colours the reached steps and highlights the
 * latest one.
 */
package com.cyrelor.store.order.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.base.BaseFragment;
import com.cyrelor.store.bean.OrderLog;
import com.cyrelor.store.utils.DateUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.view.ListViewForScrollView;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderDetaiTimeFragment extends BaseFragment {

	private OrderTimeAdapter adapter;
	@ViewInject(R.id.lv_time)
	private ListViewForScrollView lv_time;

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	public void fillData(List<OrderLog> logs) {
		List<OrderLog> datas = new ArrayList<>();
		// 按固定顺序排列，已关闭时到关闭为止
		for (int i = 0; i < 5; i++) {
			OrderLog orderLog = getData(i, logs);
			datas.add(orderLog);
			if (TextUtils.equals("4", orderLog.getLogtype())) {// 如果是关闭情况，则关闭下面的收款完成不显示
				// 如果关闭时间为空，则移除此信息
				if (TextUtils.isEmpty(orderLog.getLogtime())) {
					// Nothing has been removed before this point, so the closed entry just added
					// sits at index i.
					datas.remove(i);
				} else {
					break;
				}
				
			}
		}
		// 把生成订单插入到第一个
		for (int i = 0; i < datas.size(); i++) {
			if (TextUtils.equals("0", datas.get(i).getLogtype())) {
				OrderLog orderLog = new OrderLog();
				orderLog.logtypename = "生成订单";
				orderLog.setLogtype("-1");
				orderLog.setLogtime(datas.get(i).getLogtime());
				datas.add(0, orderLog);
				break;
			}
		}
		// 第三条和第四条进行校验，如果第三条为空，第四条不空，则交换位置，都存在，根据时间先后交换位置
		if (datas.size() == 5) {
			if (TextUtils.isEmpty(datas.get(2).getLogtime()) && !TextUtils.isEmpty(datas.get(3).getLogtime())) {
				Collections.swap(datas, 2, 3);
			}
			if (!TextUtils.isEmpty(datas.get(2).getLogtime()) && !TextUtils.isEmpty(datas.get(3).getLogtime())) {
				String logtime2 = datas.get(2).getLogtime();
				String logtime3 = datas.get(3).getLogtime();
				long time2 = DateUtil.getTimeMillisFromDate(logtime2);
				long time3 = DateUtil.getTimeMillisFromDate(logtime3);
				if (time2 > time3) {
					Collections.swap(datas, 2, 3);
				}
				// With both times present, the done step takes the later of the two times, which
				// sits at index 3 after the comparison.
				datas.get(4).setLogtime(datas.get(3).getLogtime());
			}
		}

		update(datas);
	}

	/**
	 * Maps positions 0 to 4 to a fixed log type and label. If several logs share a type, the last
	 * one's time wins because the loop does not stop. Null logs leave every time empty.
	 */
	private OrderLog getData(int i, List<OrderLog> logs) {
		OrderLog orderLog = new OrderLog();
		switch (i) {
		case 0:
			orderLog.setLogtype("0");
			orderLog.logtypename = "服务中";
			break;
		case 1:
			orderLog.setLogtype("4");
			orderLog.logtypename = "关闭";
			break;
		case 2:
			orderLog.setLogtype("1");
			orderLog.logtypename = "完工";
			break;
		case 3:
			orderLog.setLogtype("2");
			orderLog.logtypename = "收款";
			break;
		case 4:
			orderLog.setLogtype("6");
			orderLog.logtypename = "完成";
			break;
		}
		if (logs != null) {
			for (int j = 0; j < logs.size(); j++) {
				if (TextUtils.equals(orderLog.getLogtype(), logs.get(j).getLogtype())) {
					orderLog.setLogtime(logs.get(j).getLogtime());
				}
			}
		}
		return orderLog;
	}

	private void update(List<OrderLog> logs) {
		adapter = new OrderTimeAdapter(context, R.layout.order_detail_time_item, logs);
		lv_time.setAdapter(adapter);
	}

	private class OrderTimeAdapter extends CommonAdapter<OrderLog> {
		/**
		 * Position of the latest reached step: the number of entries with a time, minus one.
		 * Example: created, in service and finished are stamped, so the index is 2. With nothing
		 * stamped it is -1 and no row is highlighted.
		 */
		int index = 0;

		public OrderTimeAdapter(Context context, int layoutId, List<OrderLog> datas) {
			super(context, layoutId, datas);
			for (int i = 0; i < datas.size(); i++) {
				if (!TextUtils.isEmpty(datas.get(i).getLogtime())) {
					index++;
				}
			}
			index--;
		}

		@Override
		public void convert(ViewHolder holder, OrderLog t) {
			TextView time = holder.getView(R.id.tv_time);
			TextView name = holder.getView(R.id.tv_name);
			ImageView iv_circle = holder.getView(R.id.iv_circle);
			View v_up = holder.getView(R.id.v_up);
			View v_down = holder.getView(R.id.v_down);

			time.setText(t.getLogtime());
			name.setText(t.logtypename);
			if (TextUtils.isEmpty(t.getLogtime())) {
				iv_circle.setBackgroundResource(R.drawable.shape_circle_gray);
			} else {
				iv_circle.setBackgroundResource(R.drawable.shape_circle_blue);
			}
			v_up.setVisibility(View.VISIBLE);
			v_down.setVisibility(View.VISIBLE);
			// The first row hides its upper connector and the last row its lower one, so the line
			// runs only between steps.
			if (mDatas.indexOf(t) == 0) {
				v_up.setVisibility(View.INVISIBLE);
				v_down.setVisibility(View.VISIBLE);
			}
			if (mDatas.indexOf(t) + 1 == mDatas.size()) {
				v_down.setVisibility(View.INVISIBLE);
			}
			// The latest step is blue, except a closed step, which stays gray like the rest.
			if (mDatas.indexOf(t) == index) {
				if (TextUtils.equals(t.getLogtype(), "4")) {
					time.setTextColor(mContext.getResources().getColor(R.color.gray_666));
					name.setTextColor(mContext.getResources().getColor(R.color.gray_666));
				} else {
					time.setTextColor(mContext.getResources().getColor(R.color.blue_main));
					name.setTextColor(mContext.getResources().getColor(R.color.blue_main));
				}
			} else {
				time.setTextColor(mContext.getResources().getColor(R.color.gray_666));
				name.setTextColor(mContext.getResources().getColor(R.color.gray_666));
			}
		}
	}

	@Override
	protected int setContentView() {
		return R.layout.fg_order_detail_time;
	}
}
