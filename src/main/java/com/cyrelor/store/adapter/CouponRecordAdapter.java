/*
 * Shows the history of issued coupons: how each one was obtained, the member, the issue date, and
 * either its expiry or the order that used it. dealState then sets a status badge from the same
 * two inputs, the order and the end time.
 */
package com.cyrelor.store.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.bean.CouponRecordBean;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.utils.DateUtil;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class CouponRecordAdapter extends CommonAdapter<CouponRecordBean> {


	public CouponRecordAdapter(Context context, int layoutId,List<CouponRecordBean> datas) {
		super(context, layoutId, datas);
	}

	@Override
	public void convert(ViewHolder holder, final CouponRecordBean t) {
		TextView tv_expire = holder.getView(R.id.tv_expire);
		TextView tv_orderid = holder.getView(R.id.tv_orderid);
		TextView tv_way = holder.getView(R.id.tv_way);
		TextView tv_status = holder.getView(R.id.tv_status);
		
		// Only "0" means claimed by the member; any other value, null included, is shown as issued
		// with an order.
		if(TextUtils.equals("0", t.way)){
			tv_way.setText("会员领取");
		}else{
			tv_way.setText("开单赠送");
		}
		
		holder.setText(R.id.tv_user_name, t.user.realname);
		holder.setText(R.id.tv_user_mobile, MyUtils.formatPhoneNum(t.user.mobile));
		holder.setText(R.id.tv_createdate, DateUtil.getYMD(DateUtil.getTimestampFromDate(t.createDate)));
		
		// A null order marks the coupon unused, so the expiry line shows and the order line is
		// hidden; both branches set both visibilities because rows are recycled.
		if(t.order==null){
			tv_expire.setVisibility(View.VISIBLE);
			tv_orderid.setVisibility(View.GONE);
			tv_expire.setText("到期时间: "+t.end);
		}else{
			tv_expire.setVisibility(View.GONE);
			tv_orderid.setVisibility(View.VISIBLE);
			// The sales number is shown when present and the order guid otherwise; the tap always
			// opens the order by guid.
			if(TextUtils.isEmpty(t.order.salesno))
				tv_orderid.setText("订单编号： "+t.order.guid);
			else
				tv_orderid.setText("订单编号： "+t.order.salesno);
			tv_orderid.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IntentFactory.goOrderDetail(t.order.guid, 0);
				}
			});
		}

		dealState(tv_status,t);
	}

	private void dealState(TextView tv_status, CouponRecordBean t) {
		if(t.order!=null){
			tv_status.setText("已用");
			tv_status.setBackgroundResource(R.drawable.shape_rec_gray);
		}else{
			// An unused coupon counts as valid while MyUtils.getSurplusTime(end) is above zero,
			// and as expired at zero or below.
			if(MyUtils.getSurplusTime(t.end)>0){
				tv_status.setText("有效");
				tv_status.setBackgroundResource(R.drawable.shape_rec_green);
			}else{
				tv_status.setText("过期");
				tv_status.setBackgroundResource(R.drawable.shape_rec_red);
			}
		}
	}
}
