/*
 * Lists a user's coupons and lets the user pick one. A tap stores the coupon in data and its index
 * in position and then redraws, and convert tints the row whose index matches. getCoupon hands the
 * pick to the caller and returns null until a tap; setLook turns picking off.
 */
package com.cyrelor.store.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.bean.UserJKCoupon;
import com.cyrelor.store.manager.MyUtils;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class CouponAdatper extends CommonAdapter<UserJKCoupon> {
	private List<UserJKCoupon> datas;
	private Context context;
	private UserJKCoupon data;
	/**
	 * -1 means nothing is picked, so no row is tinted.
	 */
	private int position = -1;
	private boolean look = false;
	
	public CouponAdatper(Context context, int layoutId,List<UserJKCoupon> datas) {
		super(context, layoutId, datas);
		this.context=context;
		this.datas=datas;
	}

	public void setLook(boolean look) {
		this.look = look;
	}
	
	public UserJKCoupon getCoupon(){
		return data;
	}

	@Override
	public void convert(ViewHolder holder, final UserJKCoupon t) {
		holder.setText(R.id.tv_name, t.getCoupon().getName());
		holder.setText(R.id.tv_date, "有效期："+t.getStart()+" 至 "+t.getEnd());
		holder.setText(R.id.tv_store, t.getCoupon().getStore().storename);
		holder.setText(R.id.tv_price,"￥"+MyUtils.fenToYuan(t.getCoupon().getPrice()));
		TextView tv_conditionPrice=holder.getView(R.id.tv_conditionPrice);
		tv_conditionPrice.setVisibility(View.VISIBLE);
		// A condition price of 0 means no minimum spend, so the coupon is simply marked usable.
		if(t.getCoupon().getConditionPrice()==0){
			tv_conditionPrice.setText("可用");
		}else{
			tv_conditionPrice.setText("满￥"+MyUtils.fenToYuan(t.getCoupon().getConditionPrice())+" 可用");
		}

		boolean canMix = t.getCoupon().isCanMix();
		if(canMix){
			holder.setText(R.id.tv_canmix,"与其他优惠同享");
		}else{
			holder.setText(R.id.tv_canmix,"不与其他优惠同享");
		}
		
		LinearLayout ll_item=holder.getView(R.id.ll_item);
		// indexOf returns the first match, so of two equal coupons only the first can be tinted.
		if(position==datas.indexOf(t)){
			ll_item.setBackgroundColor(context.getResources().getColor(R.color.gray_f0));
		}else{
			ll_item.setBackgroundColor(context.getResources().getColor(R.color.white));
		}

		// In look mode this bind sets no listener, so data and position keep their current values.
		if(!look){
			ll_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					data=t;
					position=datas.indexOf(t);
					notifyDataSetChanged();
				}
			});
		}
	}
}
