/*
 * Shows the user's available coupons after a successful claim and lets them give one to
 * themselves. initView reads "from" and "userid" and hides every coupon panel. Each time the
 * screen starts, getData reveals one panel based on how many coupons came back, and stores them in
 * datas. The single-coupon card gives datas[0] through giveCoupon, which finishes through go like
 * the finish button does.
 */
package com.cyrelor.store.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.R;
import com.cyrelor.store.base.BaseActivity;
import com.cyrelor.store.bean.JKCoupon;
import com.cyrelor.store.callback.CommonCallback;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.manager.BillManager;
import com.cyrelor.store.manager.IntentFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;

import java.util.List;

/**
 * 领取成功
 */
public class GainSuccessActivity extends BaseActivity {
	/**
	 * A Bundle without a "from" key replaces this default with null, and go then only finishes the
	 * screen.
	 */
	private String from="0";

	@OnClick({ R.id.tv_finish, R.id.bt_go_main,R.id.bt_give_coupon,R.id.ll_coupon_many,R.id.fl_give_coupon })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.tv_finish:
			go();
			break;
		case R.id.bt_go_main:
			IntentFactory.goMainTopOrder(context, 0);
			break;
		case R.id.bt_give_coupon:
		case R.id.ll_coupon_many:
			IntentFactory.goCouponGive(userid);
			break;
		case R.id.fl_give_coupon://只有一张
			// Reached only when exactly one coupon was loaded, since only then is the card holding
			// this view shown.
			giveCoupon(datas.get(0).getId());
			break;
		default:
			break;
		}
	}

	@ViewInject(R.id.bt_go_main)
	private Button bt_go_main;// 首页
	@ViewInject(R.id.bt_give_coupon)
	private Button bt_give_coupon;// 赠送积客券
	@ViewInject(R.id.tv_coupon_no)
	private TextView tv_coupon_no;// 暂无可用积客券
	
	@ViewInject(R.id.ll_coupon_many)
	private LinearLayout ll_coupon_many;// 多数量积客券
	@ViewInject(R.id.tv_coupon_num)
	private TextView tv_coupon_num;// 积客券数量
	@ViewInject(R.id.ll_coupon_one)
	private LinearLayout ll_coupon_one;// 单张积客券

	@ViewInject(R.id.tv_price)
	private TextView tv_price;// 面额
	@ViewInject(R.id.tv_title)
	private TextView tv_title;// 标题说明
	@ViewInject(R.id.tv_date)
	private TextView tv_date;// 有效期

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.act_gain_success);
		ViewUtils.inject(this);
		bt_go_main.setVisibility(View.GONE);
		bt_give_coupon.setVisibility(View.GONE);
		tv_coupon_no.setVisibility(View.GONE);
		ll_coupon_many.setVisibility(View.GONE);
		ll_coupon_one.setVisibility(View.GONE);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Both values are read only when extras exist; without a userid, onStart sends no
			// request.
			from = bundle.getString("from");
			userid = bundle.getString("userid");
		}
	}
	private List<JKCoupon> datas;
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen fetches the coupon list again.
		if(!TextUtils.isEmpty(userid)){
			getData();
		}
	}

	// 返回时，把订单参数全部初始化
	private void go() {
		// For sources "1" and "2" the bill is cleared and the main order tab 0 is opened after
		// finishing; any other source just closes.
		finish();
		if (TextUtils.equals("1", from)) {
			BillManager.getInstance().clearBillItem();
			IntentFactory.goMainTopOrder(context, 0);
		}
		if (TextUtils.equals("2", from)) {
			BillManager.getInstance().clearBillItem();
			IntentFactory.goMainTopOrder(context, 0);
		}
	}

	private String userid;

	// 查询积客券信息
	private void getData() {
		OkGo.get("http://api.carstore.example/admin/jk/getAvaCouponByUserID").params("userid", userid).execute(new CommonCallback(context) {
			@Override
			public void onSucess(String data) {
				 datas = JSON.parseArray(data, JKCoupon.class);
				// Zero coupons show the empty notice, one shows its full card, and more than one
				// shows only a count, e.g. three gives "积客券 (3)".
				if (datas.size() <= 0) {
					tv_coupon_no.setVisibility(View.VISIBLE);
				} else if (datas.size() == 1) {//只有一张积客券
					ll_coupon_one.setVisibility(View.VISIBLE);
					fillData(datas.get(0));
				} else {//多张积客券
					ll_coupon_many.setVisibility(View.VISIBLE);
					tv_coupon_num.setText("积客券 (" + datas.size() + ")");
				}
			}
		});
	}

	// 填充数据
	private void fillData(JKCoupon ticket) {
		// The price is divided by 100 before display.
		tv_price.setText(ticket.getPrice() / 100 + "");
		tv_title.setText(ticket.getName());
		String voucherTime="";
		// An empty start date means the coupon runs a number of days from receipt; otherwise the
		// explicit start and end dates are shown.
		if(TextUtils.isEmpty(ticket.getStart())){
			voucherTime="领取后"+ticket.getAvailableDays()+"天有效";
		}else{
			voucherTime="有效期："+ticket.getStart()+" 至 "+ticket.getEnd();
		}
		tv_date.setText(voucherTime);
	}
	// 把积客券赠送给自己
	private void giveCoupon(String id) {
		// The request body holds the current userid and the chosen coupon id under "jKCouponId".
		JSONObject jo=new JSONObject();
		jo.put("userid", userid);
		jo.put("jKCouponId", id);
		String json = JSON.toJSONString(jo);
		OkGo.post("http://api.carstore.example/admin/jk/takeJKCouponById").upJson(json).execute(new DialogCallback(context, "正在提交...") {
			@Override
			public void onSucess(String data) {
				showToast("赠送成功");
				go();
			}
		});
	}
}
