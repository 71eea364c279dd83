/*
 * Shows one order's details. setData reads the order id and flag from the launching intent, and
 * getOrderDetail posts that id. fillData parses the reply into bean, fills the header, prices and
 * bottom buttons, and hands the order to the three fragments declared in the layout. The buttons
 * do nothing until bean is set; after that they open the cancel, finish or payment flows with id
 * and flag. Events tagged 10001 or 10002 reload the order, so the activity registers on the
 * EventBus in setView and unregisters in onDestroy.
 */
package com.cyrelor.store.order.detail;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.Event;
import com.cyrelor.store.bean.OrderLog;
import com.cyrelor.store.bean.Orders;
import com.cyrelor.store.bean.UserBean;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.manager.DialogFactory;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.utils.GsonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailFragmentActivity extends TitleActivity {

	private OrderDetailItemFragment fg_item;
	private OrderDetailInfoFragment fg_info;
	private OrderDetaiTimeFragment fg_time;
	@ViewInject(R.id.cb_money)
	private CheckBox cb_money;
	@ViewInject(R.id.ll_money)
	private LinearLayout ll_money;
	@ViewInject(R.id.bt_cancle)
	private Button bt_cancle;
	@ViewInject(R.id.bt_finish)
	private Button bt_finish;
	@ViewInject(R.id.bt_gain)
	private Button bt_gain;
	@ViewInject(R.id.tv_creatorname)
	private TextView tv_creatorname;
	@ViewInject(R.id.tv_actualprice)
	private TextView tv_actualprice;
	@ViewInject(R.id.tv_arrearsprice)
	private TextView tv_arrearsprice;
	@ViewInject(R.id.ll_actualprice)
	private LinearLayout ll_actualprice;
	@ViewInject(R.id.ll_arrearsprice)
	private LinearLayout ll_arrearsprice;
	@ViewInject(R.id.tv_payprice)
	private TextView tv_payprice;
	@ViewInject(R.id.tv_id)
	private TextView tv_id;
	@ViewInject(R.id.tv_status)
	private TextView tv_status;
	@ViewInject(R.id.tv_paystatus)
	private TextView tv_paystatus;
	@ViewInject(R.id.tv_paytype)
	private TextView tv_paytype;
	@ViewInject(R.id.sv)
	private ScrollView sv;
	@ViewInject(R.id.tv_preferentialprice)
	private TextView tv_preferentialprice;
	@ViewInject(R.id.tv_coupon)
	private TextView tv_coupon;
	@ViewInject(R.id.tv_smallprice)
	private TextView tv_smallprice;
	@ViewInject(R.id.ll_bottom)
	private LinearLayout ll_bottom;

	private int flag;
	private String id;
	private Orders bean;

	@OnClick({ R.id.bt_cancle, R.id.bt_finish, R.id.bt_gain, R.id.ll_cb_money })
	private void onclick(View view) {
		switch (view.getId()) {
		case R.id.ll_cb_money:
			// Every action waits for bean, which is set only once the detail request succeeds.
			if (bean == null)
				return;
			// Toggles the money panel: if it is visible the box becomes checked, and the listener
			// set in setView then hides the panel; the reverse also holds.
			cb_money.setChecked(ll_money.getVisibility() == View.VISIBLE);
			break;
		case R.id.bt_cancle:// 取消订单
			if (bean != null) {
				DialogFactory.cancleOrder(context, id, flag);
			}
			break;
		case R.id.bt_finish:// 完工
			if (bean != null)
				DialogFactory.finishWork(context, id, flag);
			break;
		case R.id.bt_gain:// 收款
			if (bean != null) {
				String mobile = "";
				if (!TextUtils.isEmpty(bean.userinfo)) {
					// userinfo holds a JSON string. When it is absent or empty, mobile stays empty.
					UserBean userinfo = JSON.parseObject(bean.userinfo, UserBean.class);
					mobile = userinfo.mobile;
				}
				// Order type 2 goes to the package payment screen with a package name taken from
				// the extra field. Other types pass their type to the general payment screen.
				// Amounts are sent as strings built by concatenation.
				if (TextUtils.equals("2", bean.getOrderstype())) {
					String packageName = MyUtils.getPackageName(bean.getExtra());
					IntentFactory.goPackageOrderGain(id, "" + bean.getPayprice(), "" + bean.getArrearsprice(),
							"" + bean.getPreferentialprice(), flag, "0", bean.getCarno(), packageName,
							"" + bean.getUserid(), mobile);
				} else {
					IntentFactory.goOrderGain(id, bean.getOrderstype(), "" + bean.getPayprice(),
							"" + bean.getArrearsprice(), "" + bean.getPreferentialprice(), "" + bean.getUserid(), flag,
							"0", bean.getCarno(), mobile);
				}
			}
			break;
		}
	}

	@Override
	protected void setView() {
		setContentView(R.layout.act_order_detail_fg);
		ViewUtils.inject(this);
		setTitle("订单详情");
		// Paired with the unregister in onDestroy, so receiveMsg gets events only while the
		// activity lives.
		EventBus.getDefault().register(this);
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The three fragments are declared in the layout, so they exist after setContentView and
		// are looked up by id, not added.
		fg_item = (OrderDetailItemFragment) fragmentManager.findFragmentById(R.id.fg_orderdetailitem);
		fg_info = (OrderDetailInfoFragment) fragmentManager.findFragmentById(R.id.fg_orderdetailinfo);
		fg_time = (OrderDetaiTimeFragment) fragmentManager.findFragmentById(R.id.fg_orderdetailtime);
		cb_money.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked means collapsed: the money details are hidden.
				ll_money.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			}
		});
		cb_money.setChecked(true);
	}

	// eventbus接收消息
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveMsg(Event event) {
		int tag = event.getTag();
		// Other tags are ignored; these two reload the whole order so every view reflects the
		// change.
		if (tag == 10001 || tag == 10002) {
			getOrderDetail();
		}
	}

	@Override
	protected void setData() {
		super.setData();
		id = getIntent().getStringExtra("id");
		// flag defaults to 0 and is passed on unchanged to the cancel, finish and payment flows.
		flag = getIntent().getIntExtra("flag", 0);

		getOrderDetail();
	}

	// 获取订单详情
	private void getOrderDetail() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		JSONObject jsonObject = new JSONObject(params);
		// Sends {"id": id} as the JSON body. The DialogCallback success hook hands the raw reply
		// to fillData.
		OkGo.<String> post("https://www.store.example/admin/trade/order/getOrdersDetails").tag(this)
				.upJson(jsonObject.toString())
				.execute(new DialogCallback(context) {

					@Override
					public void onSucess(String data) {
						fillData(data);
					}
				});
	}

	protected void fillData(String data) {
		// bean is replaced on every load; showBottom and the click handlers read it afterwards.
		bean = GsonUtil.jsonToBean(data, Orders.class);
		// 设置订单状态
		formatStatus(bean.getStatus(), tv_status);
		formatPaystatus(bean.getPaystatus(), tv_paystatus);

		// Uses the sales number when there is one, otherwise the guid.
		if (TextUtils.isEmpty(bean.salesno)) {
			tv_id.setText("订单号： " + bean.getGuid());
		} else {
			tv_id.setText("订单号： " + bean.salesno);
		}

		tv_payprice.setText("￥" + MyUtils.fenToYuan(bean.getPayprice()));
		tv_arrearsprice.setText("￥" + MyUtils.fenToYuan(bean.getArrearsprice()));
		tv_actualprice.setText("￥" + MyUtils.fenToYuan(bean.getActualprice()));

		String paytype = bean.getPaytype();
		if (!TextUtils.isEmpty(paytype)) {
			// paytype must be numeric text, since Integer.parseInt throws on anything else. When
			// it is empty, the previous text stays.
			tv_paytype.setText(MyUtils.getPaytypeName(Integer.parseInt(paytype)) + "结算");
		}
		tv_creatorname.setText(bean.getCreatorname());

		// 底部按钮显示
		showBottom();

		// 商品列表
		if (bean.getDetails() != null) {
			// The item fragment is fed only when details exist. The info and timeline fragments
			// are always refreshed, and the timeline also accepts null logs.
			fg_item.parseDetailItem(bean.getDetails(), bean.getOrderstype());
		}

		fg_info.fillData(bean);
		List<OrderLog> logs = bean.orderlogs;
		fg_time.fillData(logs);

		// 计算优惠金额
		if (TextUtils.equals("2", bean.getOrderstype())) {
			tv_preferentialprice.setText("-￥" + MyUtils.fenToYuan(bean.getPreferentialprice()));
		} else {
			if (logs != null) {
				dealPreferPrice(logs);
			}
		}

		// 滑动到顶部
		sv.postDelayed(new Runnable() {

			@Override
			public void run() {
				sv.scrollTo(10, 10);
			}
		}, 100);
	}

	private void dealPreferPrice(List<OrderLog> logs) {
		// Uses the remark of the last payment log (type 2). If there is none, or its remark is
		// empty, the order's own preferential price is shown.
		String remark = "";
		for (int i = 0; i < logs.size(); i++) {
			if (TextUtils.equals("2", logs.get(i).getLogtype())) {
				remark = logs.get(i).getRemark();
			}
		}
		if (!TextUtils.isEmpty(remark)) {
			// 收款记录的备注为优惠金额 JSON：键 0 为优惠券，1~4 为其他优惠，99 为小额优惠
			try {
				// Example remark {"0":"500","1":100,"3":50,"99":"20"}: the coupon shows
				// fenToYuan("500"). The other discount shows 100+50 = 150, since missing keys read
				// as 0. The small discount shows fenToYuan("20"). The coupon and small labels are
				// left unchanged when their keys are absent.
				JSONObject jo = new JSONObject(remark);
				String price = jo.optString("0");

				if (!TextUtils.isEmpty(price)) {
					tv_coupon.setText("-￥" + MyUtils.fenToYuan(price));
				}
				long price_1 = jo.optLong("1");
				long price_2 = jo.optLong("2");
				long price_3 = jo.optLong("3");
				long price_4 = jo.optLong("4");
				long price_other = price_1 + price_2 + price_3 + price_4;

				tv_preferentialprice.setText("-￥" + MyUtils.fenToYuan(price_other));
				String price_small = jo.optString("99");
				if (!TextUtils.isEmpty(price_small)) {
					tv_smallprice.setText("-￥" + MyUtils.fenToYuan(price_small));
				}
			} catch (JSONException e) {
				// A remark that cannot be parsed shows a zero discount instead.
				tv_preferentialprice.setText("-￥0.00");
				e.printStackTrace();
			}
		} else {
			tv_preferentialprice.setText("-￥" + MyUtils.fenToYuan(bean.getPreferentialprice()));
		}
	}

	private void showBottom() {
		// Every button is made visible here; only the enabled state varies. Finish needs status 1.
		if (TextUtils.equals(bean.getStatus(), "1")) {// 服务中
			bt_finish.setVisibility(View.VISIBLE);
			bt_finish.setEnabled(true);
		} else {
			bt_finish.setVisibility(View.VISIBLE);
			bt_finish.setEnabled(false);
		}

		// Payment is enabled for pay status 1 and disabled for 0. Any other value leaves the
		// button as it was.
		if (TextUtils.equals(bean.getPaystatus(), "1")) {
			bt_gain.setVisibility(View.VISIBLE);
			bt_gain.setEnabled(true);
		} else if (TextUtils.equals(bean.getPaystatus(), "0")) {
			bt_gain.setVisibility(View.VISIBLE);
			bt_gain.setEnabled(false);
		}

		// Cancel needs both status 1 and pay status 1.
		if (TextUtils.equals(bean.getPaystatus(), "1") && (TextUtils.equals(bean.getStatus(), "1"))) {
			bt_cancle.setVisibility(View.VISIBLE);
			bt_cancle.setEnabled(true);
		} else {
			bt_cancle.setVisibility(View.VISIBLE);
			bt_cancle.setEnabled(false);
		}

		// Runs last, so a closed order overrides the enabled states set above.
		if (TextUtils.equals(bean.getStatus(), "4")) {// 关闭类型禁用底部按钮
			tv_paystatus.setVisibility(View.GONE);
			bt_gain.setEnabled(false);
			bt_finish.setEnabled(false);
			bt_cancle.setEnabled(false);
		}
	}

	// 格式化支付状态
	private void formatPaystatus(String paystatus, TextView tv) {
		// Pay status 0 shows the paid-amount row and hides the arrears row, and 1 does the
		// reverse. Any other value hides only the label and leaves both rows as they were.
		if (TextUtils.equals("0", paystatus)) {
			ll_arrearsprice.setVisibility(View.GONE);
			ll_actualprice.setVisibility(View.VISIBLE);
			tv.setTextColor(context.getResources().getColor(R.color.green_main));
			tv.setBackgroundResource(R.drawable.shape_rec_green_stroke);
			tv.setText("已收款");
		} else if (TextUtils.equals("1", paystatus)) {
			ll_arrearsprice.setVisibility(View.VISIBLE);
			ll_actualprice.setVisibility(View.GONE);

			tv.setTextColor(context.getResources().getColor(R.color.red_dark));
			tv.setBackgroundResource(R.drawable.shape_rec_red_stroke);
			tv.setText("未付款");
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	// 格式化订单状态
	private void formatStatus(String status, TextView tv) {
		// Statuses 2 and 3 share the finished label; unknown values hide the label.
		if (TextUtils.equals("1", status)) {
			tv.setTextColor(context.getResources().getColor(R.color.red_dark));
			tv.setBackgroundResource(R.drawable.shape_rec_red_stroke);
			tv.setText("服务中");
		} else if (TextUtils.equals("3", status) || TextUtils.equals("2", status)) {
			tv.setTextColor(context.getResources().getColor(R.color.green_main));
			tv.setBackgroundResource(R.drawable.shape_rec_green_stroke);
			tv.setText("已完工");
		} else if (TextUtils.equals("4", status)) {
			tv.setTextColor(context.getResources().getColor(R.color.gray_666));
			tv.setBackgroundResource(R.drawable.shape_rec_gray_stroke);
			tv.setText("已关闭");
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	// 获取订单log
	private void getOrderLog() {
		// Loads only the log list and redraws the timeline with it, leaving the rest of the page
		// unchanged.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		JSONObject jsonObject = new JSONObject(params);
		OkGo.<String> post("https://www.store.example/admin/trade/order/getOrderLog").tag(this)
				.upJson(jsonObject.toString())
				.execute(new DialogCallback(context) {

					@Override
					public void onSucess(String data) {
						LogUtil.logLzg("订单log: " + data);
						List<OrderLog> logs = JSON.parseArray(data, OrderLog.class);
						fg_time.fillData(logs);
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops EventBus from delivering events to a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
