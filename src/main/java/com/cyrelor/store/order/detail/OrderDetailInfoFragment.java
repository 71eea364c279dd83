/*
 * Shows the vehicle and customer details of one order in a collapsible block. Views are bound by
 * xUtils injection. The caller passes an Orders object to fillData, which decodes its JSON user
 * and car strings with fastjson and writes text into the views. The check box and its row both
 * toggle the block.
 */
package com.cyrelor.store.order.detail;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.base.BaseFragment;
import com.cyrelor.store.bean.CarBean;
import com.cyrelor.store.bean.Orders;
import com.cyrelor.store.bean.UserBean;
import com.cyrelor.store.manager.MyUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class OrderDetailInfoFragment extends BaseFragment{
	@ViewInject(R.id.tv_carno)
	private TextView tv_carno;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_mobile)
	private TextView tv_mobile;
	@ViewInject(R.id.tv_errorcode)
	private TextView tv_errorcode;
	@ViewInject(R.id.tv_model)
	private TextView tv_model;
	@ViewInject(R.id.tv_customer)
	private TextView tv_customer;
	@ViewInject(R.id.tv_customer_mobile)
	private TextView tv_customer_mobile;
	@ViewInject(R.id.tv_totalmile)
	private TextView tv_totalmile;
	@ViewInject(R.id.tv_problem)
	private TextView tv_problem;
	@ViewInject(R.id.tv_remark)
	private TextView tv_remark;
	@ViewInject(R.id.tv_carstatus)
	private TextView tv_carstatus;
	@ViewInject(R.id.tv_completetime)
	private TextView tv_completetime;
	@ViewInject(R.id.ll_info)
	private LinearLayout ll_info;
	@ViewInject(R.id.cb_info)
	private CheckBox cb_info;
	@ViewInject(R.id.ll_errorcode)
	private LinearLayout ll_errorcode;
	@Override
	protected int setContentView() {
		return R.layout.fg_order_detail_info;
	}

	@Override
	protected void initView() {
		// Checked means collapsed: the listener hides ll_info when the box is checked and shows it
		// when unchecked.
		cb_info.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ll_info.setVisibility(isChecked?View.GONE:View.VISIBLE);
			}
		});
		// This is called after the listener is attached so that a change of state runs it and the
		// block starts hidden.
		cb_info.setChecked(true);
	}

	@Override
	protected void initData() {
		
	}

	/**
	 * 向界面填充数据信息
	 * @param bean
	 */
	public void fillData(Orders bean) {
		tv_carno.setText(bean.getCarno());
		// With no user info the order is shown as a walk-in customer: the error-code row and the
		// model view are hidden, the name gets a fixed label, and tv_mobile is left as it was.
		if(TextUtils.isEmpty(bean.getUserinfo())){//临客
			ll_errorcode.setVisibility(View.GONE);
			tv_model.setVisibility(View.GONE);
			tv_name.setText("临客");
		}else{
			UserBean userBean = JSON.parseObject(bean.getUserinfo(), UserBean.class);
			// carBean is used directly, so whenever user info is present the car info must also
			// parse to an object.
			CarBean carBean = JSON.parseObject(bean.getCarinfo(), CarBean.class);
			tv_name.setText(userBean.realname);
			tv_mobile.setText(MyUtils.formatPhoneNum(userBean.mobile));
			tv_model.setText(bean.getCarmodel());
			tv_errorcode.setText(carBean.errorcode);
		}
		tv_customer.setText(bean.getUsername());
		tv_customer_mobile.setText(MyUtils.formatPhoneNum(bean.getUsermobile()));
		// Mileage is turned into text first. A blank value or "0" leaves the field empty, while
		// 1500 becomes "1500km".
		if(TextUtils.isEmpty(""+bean.getTotalmile())||TextUtils.equals("0", ""+bean.getTotalmile())){
			tv_totalmile.setText("");
		}else{
			tv_totalmile.setText(bean.getTotalmile()+"km");
		}
		tv_problem.setText(bean.getProblem());
		tv_carstatus.setText(bean.getCarstatus());
		tv_completetime.setText(bean.getCompletetime());
		tv_remark.setText(bean.getRemark());
	}
	
	@OnClick({R.id.ll_cb_info})
	private void onclick(View v){
		switch (v.getId()) {
		case R.id.ll_cb_info:
			// Passing the current visibility flips the state: a visible block checks the box,
			// which hides it, and a hidden block unchecks it, which shows it again.
			cb_info.setChecked(ll_info.getVisibility()==View.VISIBLE);
			break;

		default:
			break;
		}
	}


}
