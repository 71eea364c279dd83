/*
 * Lets the user pick one available coupon and give it to the user whose id arrives in the intent
 * extra "id". setData stores that id and loads the user's available coupons into the list adapter.
 * The forward button ("确定") asks the adapter for the chosen coupon and posts it with the user id
 * as JSON. The screen closes after the server reports success.
 */
package com.cyrelor.store.coupon;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrelor.store.R;
import com.cyrelor.store.adapter.StoreCouponAdatper;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.JKCoupon;
import com.cyrelor.store.callback.CommonCallback;
import com.cyrelor.store.callback.DialogCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;

import java.util.List;

public class CouponGiveActivity extends TitleActivity {

	@ViewInject(R.id.lv)
	private ListView lv;
	private String userid;
	private StoreCouponAdatper adatper;

	@OnClick({ R.id.tv })
	private void onclick(View view) {
		switch (view.getId()) {
		case R.id.tv:
 
			break;


		}
	}

	@Override
	protected void onForward(View forwardView) {
		super.onForward(forwardView);
		// adatper stays null until the list request returns at least one coupon, so pressing
		// confirm before that does nothing.
		if(adatper!=null){
			JKCoupon coupon = adatper.getCoupon();
			// With no chosen coupon, no request is sent.
			if(coupon!=null){
				giveCoupon(coupon.getId());
			}
		}
	}

	@Override
	protected void setView() {
		setContentView(R.layout.act_coupon_give);
		setTitle("送券");
		showForwardView(true, "确定");
	}



	@Override
	protected void setData() {
		super.setData();
		// Must be set before getData, because both requests send userid.
		userid=getIntent().getStringExtra("id");
		getData();
	}
	private void getData() {
		OkGo.get("http://www.store-service.example/admin/jk/getAvaCouponByUserID")
				.params("userid", userid)
				.execute(new CommonCallback(context) {
			@Override
			public void onSucess(String data) {
				List<JKCoupon> datas = JSON.parseArray(data, JKCoupon.class);
				// On an empty result no adapter is created, so the confirm button keeps doing
				// nothing.
				if (datas.size() <= 0) {
					showToast("没有优惠券");
				} else {
					adatper = new StoreCouponAdatper(context, R.layout.coupon_item, datas);
					lv.setAdapter(adatper);
				}
			}
		});
		
	}
	private void giveCoupon(String id) {
		JSONObject jo = new JSONObject();
		jo.put("userid", userid);
		jo.put("jKCouponId", id);
		// The body is a JSON object with the keys userid and jKCouponId, sent through upJson.
		String json = JSON.toJSONString(jo);
		OkGo.post("http://www.store-service.example/admin/jk/takeJKCouponById").upJson(json).execute(new DialogCallback(context) {
			@Override
			public void onSucess(String data) {
				showToast("赠送成功");
				// The screen closes only in the success callback.
				finish();
			}
		});
		
	}
}
